/*
 * Starts MusicManagerService over stored preferences, a media store and a notification prepared
 * beforehand, then checks what the start leaves behind: settings rewritten, the song list scanned
 * and filtered, the storage folder made, the old notification gone, audio focus requested and
 * receivers registered.
 */
package com.pelvinix.music_pitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import objects.Constants;

@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    @Test
    public void startNormalisesSettingsScansSongsAndRegistersReceivers() throws Exception {
        Context context = TestHost.context();
        // Settings go into the same local_data_base preferences file before the service reads
        // them; sort_by and sort_inner_album_by hold values that the start replaces with name,
        // while album for the inner artist sort is kept.
        context.getSharedPreferences("local_data_base", Context.MODE_PRIVATE).edit()
                .putString("sort_by", "size").putString("sort_inner_artist_by", "album")
                .putString("sort_inner_album_by", "year").putBoolean("filter_small_files", true)
                .putBoolean("shuffle", true).putInt("repeat", 2).commit();
        TestHost.addSong("Alpha", "Ann", "First", null);
        // A 20,000-byte row with only title and size; with filter_small_files on, the filter is
        // 1048576 bytes, so only Alpha, at 4,000,000 bytes, is listed.
        ContentValues small = new ContentValues();
        small.put(MediaStore.Audio.Media.TITLE, "Ringtone");
        small.put(MediaStore.Audio.Media.SIZE, 20_000);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, small);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 101 is posted first so the test can show that starting the service removes
        // it.
        notifications.notify(101, new Notification());

        TestHost.startService();

        assertEquals("name", Constants.localDataBase.getString("sort_by"));
        assertEquals("album", Constants.localDataBase.getString("sort_inner_artist_by"));
        assertEquals("name", Constants.localDataBase.getString("sort_inner_album_by"));
        assertEquals(1048576, Constants.fileSizeFilter);
        assertTrue(Constants.isShuffle);
        assertEquals(2, Constants.isRepeat);
        assertEquals(1, Constants.songsList.size());
        assertEquals("Alpha", Constants.songsList.get(0).getTitle());
        assertTrue(Constants.folder432File.isDirectory());
        assertEquals("432 Hz", MusicManagerService.noBypassText);
        assertNull(TestHost.notification());
        // Audio focus is requested at start, before any song is played.
        assertNotNull(shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON)));
    }
}
