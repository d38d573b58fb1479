/*
 * Collects static helpers that send intents. They start the music service with an integer "action"
 * extra, build PendingIntents that do the same later, bind the notification buttons to those, open
 * the main screen in two ways, queue background jobs on one worker thread, and ask the widget to
 * redraw. startMusicServiceWithExtra and createPendingIntent put the action under the same
 * "action" key, so the service reads one extra whichever path sent it. The play button's action
 * comes from MusicManagerService.player at the moment of binding. A PendingIntent keeps the action
 * it was built with, so the layouts must be bound again after the play state changes.
 */
package managers.other;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicManagerService;
import com.pelvinix.music_pitcher.PlayerWidget;
import com.pelvinix.music_pitcher.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import managers.data.SongsQueryManager;

import objects.Constants;

/**
 * Starts the service, the screen, background jobs and the widget update.
 */
public class IntentManager {

    /**
     * Runs background jobs one at a time, off the main thread.
     */
    public static final ExecutorService asyncExecutor = Executors.newSingleThreadExecutor();

    /**
     * Sends the action now, as the "action" extra of an intent to MusicManagerService, for example
     * NEXT_ACTION as its ordinal 8.
     */
    public static void startMusicServiceWithExtra(Context context, int action) {
        context.startService(new Intent(context, MusicManagerService.class).putExtra("action", action));
    }

    /**
     * A PendingIntent that starts the service with the action; the action is its request code.
     */
    public static PendingIntent createPendingIntent(Context context, int action) {
        // The action is used as the request code so that each action keeps its own PendingIntent.
        // Intents that differ only in extras match, so with one shared code FLAG_UPDATE_CURRENT
        // would overwrite the extra of the earlier one. NEXT_ACTION (8) and PREV_ACTION (9), for
        // example, stay distinct.
        return PendingIntent.getService(context, action,
                new Intent(context, MusicManagerService.class).putExtra("action", action), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Binds the controls of the two layouts to their service actions. Play shows pause while the
     * player plays.
     */
    public static void setNotificationListeners(Context context, RemoteViews layout, RemoteViews smallLayout) {
        // A null player counts as not playing, so the button sends PLAY_ACTION (6). A playing
        // player makes it send PAUSE_ACTION (7).
        int play = (MusicManagerService.player != null && MusicManagerService.player.isPlaying()
                ? Constants.TYPE_CALLBACK.PAUSE_ACTION : Constants.TYPE_CALLBACK.PLAY_ACTION).getValue();
        layout.setOnClickPendingIntent(R.id.notification_play, createPendingIntent(context, play));
        layout.setOnClickPendingIntent(R.id.notification_next, createPendingIntent(context, Constants.TYPE_CALLBACK.NEXT_ACTION.getValue()));
        layout.setOnClickPendingIntent(R.id.notification_prev, createPendingIntent(context, Constants.TYPE_CALLBACK.PREV_ACTION.getValue()));
        layout.setOnClickPendingIntent(R.id.notification_shuffle, createPendingIntent(context, Constants.TYPE_CALLBACK.SHUFFLE.getValue()));
        layout.setOnClickPendingIntent(R.id.notification_repeat, createPendingIntent(context, Constants.TYPE_CALLBACK.REPEAT.getValue()));
        layout.setOnClickPendingIntent(R.id.notification_bypass, createPendingIntent(context, Constants.TYPE_CALLBACK.BYPASS.getValue()));
        layout.setOnClickPendingIntent(R.id.notification_exit, createPendingIntent(context, Constants.TYPE_CALLBACK.STOP_FOREGROUND.getValue()));
        // The small layout is optional; when it is null, only the large layout gets its controls.
        if (smallLayout != null) {
            smallLayout.setOnClickPendingIntent(R.id.btn_play_small, createPendingIntent(context, play));
            smallLayout.setOnClickPendingIntent(R.id.btn_next_small, createPendingIntent(context, Constants.TYPE_CALLBACK.NEXT_ACTION.getValue()));
            smallLayout.setOnClickPendingIntent(R.id.bypass_note_small, createPendingIntent(context, Constants.TYPE_CALLBACK.BYPASS.getValue()));
        }
    }

    /**
     * NEW_TASK lets a non-activity context such as the service start Main. CLEAR_TASK removes the
     * task's existing activities first, so Main starts fresh.
     */
    public static void startMainActivityFromScratch(Context context) {
        context.startActivity(new Intent(context, Main.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * REORDER_TO_FRONT brings an existing Main forward instead of stacking a new copy on top.
     */
    public static void moveMainActivityToFront(Context context) {
        context.startActivity(new Intent(context, Main.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Runs the job of the ASYNC_TYPE off the main thread; the callback, when given, gets its
     * result.
     */
    public static void startAsyncManager(final Context context, final int type, final MusicCallback callback, final String extra) {
        // The executor has a single thread, so jobs run in the order they were queued. A job
        // queued after a scan therefore sees the scan's results.
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only SONG_SCAN is acted on here; any other ASYNC_TYPE value makes the job
                    // return without work.
                    if (type == Constants.ASYNC_TYPE.SONG_SCAN.getValue()) {
                        SongsQueryManager.scanSongs(context);
                        // The callback runs on the executor thread, not the main thread, and gets
                        // the shared Constants.songsList after scanSongs has filled it.
                        if (callback != null) {
                            callback.continueLoad(type, Constants.songsList);
                        }
                    }
                } catch (Exception e) {
                    // The exception is printed and not rethrown, so a failed scan skips the
                    // callback.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Redraws every placed widget for the action.
     */
    public static void startWidgetUiHelper(Context context, int action) {
        PlayerWidget.updateWidgets(context, action);
    }
}
