/*
 * Checks how MusicCommandsManager.playSong sets up the player and the notification for Alpha, with
 * no bookmark, and Beta, whose bookmark column holds OVERRIDE_432. Speed and pitch are read from
 * the player's PlaybackParams, text and cover from the notification's big view.
 */
package com.pelvinix.music_pitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.PlaybackParams;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import objects.Constants;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.addSong("Alpha", "Ann", "First", null);
        TestHost.addSong("Beta", "Bob", "Second", "OVERRIDE_432");
        TestHost.startService();
    }

    @Test
    public void playSongUsesItsModeAndShowsTheNotification() throws Exception {
        TestHost.playSong("Alpha");
        PlaybackParams params = MusicManagerService.player.getPlaybackParams();
        assertEquals(1.0f, params.getSpeed(), 1e-6);
        // Without an override the pitch is lowered by 432/440, about 0.9818, at normal speed, and
        // the notification reads 432 Hz.
        assertEquals(432f / 440f, params.getPitch(), 1e-4);
        assertTrue(MusicManagerService.player.isPlaying());
        View view = TestHost.notificationView();
        assertEquals("Alpha", TestHost.text(view, R.id.notification_title));
        assertEquals("First", TestHost.text(view, R.id.album_name));
        assertEquals("432 Hz", TestHost.text(view, R.id.notification_bypass));

        TestHost.playSong("Beta");
        params = MusicManagerService.player.getPlaybackParams();
        assertEquals(1.0f, params.getSpeed(), 1e-6);
        // Beta's OVERRIDE_432 bookmark leaves pitch at 1.0 and the notification reports the
        // bypass.
        assertEquals(1.0f, params.getPitch(), 1e-6);
        assertEquals("440 Hz (bypass)", TestHost.text(TestHost.notificationView(), R.id.notification_bypass));

        // With tempo_change set, a new player is built for Alpha and the 432/440 ratio moves from
        // pitch to speed.
        Constants.localDataBase.putBoolean("tempo_change", true);
        AudioPlayer432 before = MusicManagerService.player;
        TestHost.playSong("Alpha");
        assertNotSame(before, MusicManagerService.player);
        params = MusicManagerService.player.getPlaybackParams();
        assertEquals(432f / 440f, params.getSpeed(), 1e-6);
        assertEquals(1.0f, params.getPitch(), 1e-6);
    }

    /**
     * Playing the song that is already loaded toggles the same player object: the second call
     * pauses it, the third resumes it.
     */
    @Test
    public void sameSongAgainPausesThenResumes() throws Exception {
        TestHost.playSong("Alpha");
        AudioPlayer432 player = MusicManagerService.player;
        TestHost.playSong("Alpha");
        assertTrue(player.isPaused());
        TestHost.playSong("Alpha");
        assertTrue(player.isPlaying());
        assertFalse(player.isPaused());
    }

    private static Bitmap cover() {
        return ((BitmapDrawable) ((ImageView) TestHost.notificationView().findViewById(R.id.notification_cover)).getDrawable()).getBitmap();
    }

    @Test
    public void theAlbumArtOfASongIsItsCoverAndTheIconIsShownWithoutOne() throws Exception {
        // The album_art row is keyed by "First".hashCode() because TestHost.addSong stores that as
        // the album_id of Alpha's album; the stub media store opens the file that row's _data
        // names.
        File art = new File(TestHost.context().getCacheDir(), "First.png");
        try (FileOutputStream out = new FileOutputStream(art)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("album_id", "First".hashCode());
        values.put(MediaStore.Audio.Media.DATA, art.getPath());
        TestHost.context().getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), values);

        TestHost.playSong("Alpha");
        // The 400 by 300 art comes back scaled to 100 by 75, a quarter of each side, keeping the
        // 4:3 shape.
        assertEquals(100, cover().getWidth());
        assertEquals(75, cover().getHeight());

        TestHost.playSong("Beta");
        // Beta's album Second has no art row, so the cover falls back to the
        // player_icon_small_color bitmap, compared pixel by pixel.
        assertTrue(cover().sameAs(BitmapFactory.decodeResource(TestHost.context().getResources(), R.mipmap.player_icon_small_color)));
    }
}
