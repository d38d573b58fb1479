package com.pelvinix.music_pitcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import managers.data.MusicCommandsManager;
import managers.data.MusicManagerHelper;
import managers.other.IntentManager;
import managers.other.PhysicalMediaButtonsReceiver;
import mediastore.MediaStoreProvider;
import objects.Constants;
import objects.Song;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host around the app in tests: the media store with songs, the service the app starts, and
 * the threads and intents that pass between them.
 */
public class TestHost {

    public static ServiceController<MusicManagerService> service;

    /**
     * Static state lives on between tests in one sandbox: back to a new install.
     */
    public static void reset() throws Exception {
        if (MusicManagerService.player != null) {
            MusicManagerService.player.stop();
        }
        for (Class<?> type : new Class<?>[]{Constants.class, MusicManagerHelper.class, MusicManagerService.class,
                PhysicalMediaButtonsReceiver.class}) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getName().equals("TAG")) {
                    field.setAccessible(true);
                    Class<?> t = field.getType();
                    field.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null);
                }
            }
        }
        AudioPlayer432Runnable.stopped = true;
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        service = null;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A song in the media store, as the media scanner would add it, 3 s long.
     */
    public static long addSong(String title, String artist, String album, String bookmark) {
        String path = "/sdcard/Music/" + title + ".mp3";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, album.hashCode());
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.SIZE, 4_000_000);
        values.put(MediaStore.Audio.Media.BOOKMARK, bookmark);
        addMediaFile(path);
        return Long.parseLong(context().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
    }

    public static void addMediaFile(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Starts the service as the host would, then runs all that follows.
     */
    public static MusicManagerService startService() throws Exception {
        context().startService(new Intent(context(), MusicManagerService.class));
        settle();
        return service.get();
    }

    /**
     * Runs background jobs, the main and notification threads, and hands every started-service
     * intent to the service, until nothing is left.
     */
    public static void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int quiet = 0; quiet < 2; ) {
            IntentManager.asyncExecutor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
            if (service != null) {
                Field thread = MusicManagerService.class.getDeclaredField("notificationHandlerThread");
                thread.setAccessible(true);
                shadowOf(((HandlerThread) thread.get(service.get())).getLooper()).idle();
            }
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                quiet++;
                continue;
            }
            quiet = 0;
            if (service == null) {
                service = Robolectric.buildService(MusicManagerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 0);
        }
    }

    /**
     * Lets the player run for that long, then runs all that follows.
     */
    public static void play(Duration duration) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    public static Notification notification() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(101);
    }

    /**
     * The notification's big view, as the system would show it.
     */
    public static View notificationView() {
        return notification().bigContentView.apply(context(), null);
    }

    /**
     * Taps a control of the notification's big view, then runs all that follows.
     */
    public static void tap(int id) throws Exception {
        notificationView().findViewById(id).performClick();
        settle();
    }

    public static Song song(String title) {
        for (Song song : Constants.songsList) {
            if (song.getTitle().equals(title)) {
                return song;
            }
        }
        throw new AssertionError(title);
    }

    public static void playSong(String title) throws Exception {
        MusicCommandsManager.playSong(context(), song(title));
        settle();
    }

    /**
     * Three songs in the media store, the service started and the first song playing.
     */
    public static void playFirstOfThreeSongs() throws Exception {
        addSong("Alpha", "Ann", "First", null);
        addSong("Beta", "Bob", "Second", null);
        addSong("Gamma", "Gil", "Third", null);
        startService();
        playSong("Alpha");
    }

    /**
     * The drawable resource an image view of the root shows.
     */
    public static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
