/*
 * Drives the playing notification as a user would. setUp resets the shared host and plays the
 * first of three songs. Each test then taps a control through TestHost and checks two things: the
 * shared state in MusicManagerService and Constants, and the icons or texts of the redrawn
 * notification. The first test runs its steps in sequence, so each later check depends on the
 * state left by the earlier taps.
 */
package com.pelvinix.music_pitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import objects.Constants;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.playFirstOfThreeSongs();
    }

    /**
     * Fetches the notification again on every call because it is rebuilt after each action.
     */
    private static int icon(int id) {
        return TestHost.icon(TestHost.notificationView(), id);
    }

    @Test
    public void notificationControlsDoTheirActions() throws Exception {
        // While the player plays, the play button carries PAUSE_ACTION, so this tap pauses and the
        // button then shows the play icon.
        TestHost.tap(R.id.notification_play);
        assertTrue(MusicManagerService.player.isPaused());
        assertEquals(R.drawable.btn_play, icon(R.id.notification_play));
        TestHost.tap(R.id.notification_play);
        assertTrue(MusicManagerService.player.isPlaying());
        assertEquals(R.drawable.btn_pause, icon(R.id.notification_play));

        // Next moves from Alpha to Beta; the later prev tap goes back to Alpha.
        TestHost.tap(R.id.notification_next);
        assertEquals("Beta", Constants.selectedSongToPlay.getTitle());
        assertEquals("Beta", TestHost.text(TestHost.notificationView(), R.id.notification_title));
        TestHost.tap(R.id.notification_prev);
        assertEquals("Alpha", Constants.selectedSongToPlay.getTitle());

        // Shuffle is kept in Constants.isShuffle and also saved under the "shuffle" key.
        TestHost.tap(R.id.notification_shuffle);
        assertTrue(Constants.isShuffle);
        assertTrue(Constants.localDataBase.getBoolean("shuffle"));
        assertEquals(R.drawable.btn_shuffle_focused, icon(R.id.notification_shuffle));

        // Repeat starts at 0. The first tap gives 1, repeat the current song, and the second gives
        // 2, repeat the list, which is saved under "repeat".
        TestHost.tap(R.id.notification_repeat);
        assertEquals(R.drawable.img_btn_repeat_1, icon(R.id.notification_repeat));
        TestHost.tap(R.id.notification_repeat);
        assertEquals(2, Constants.localDataBase.getInt("repeat"));
        assertEquals(R.drawable.btn_repeat_focused, icon(R.id.notification_repeat));

        // BYPASS marks the current song override432, so the player's pitch returns to 1.0 and the
        // bypass label changes.
        TestHost.tap(R.id.notification_bypass);
        assertTrue(Constants.selectedSongToPlay.isOverride432());
        assertEquals(1.0f, MusicManagerService.player.getPlaybackParams().getPitch(), 1e-6);
        assertEquals("440 Hz (bypass)", TestHost.text(TestHost.notificationView(), R.id.notification_bypass));
    }

    @Test
    public void tappingTheNotificationOpensTheApp() throws Exception {
        // contentIntent is the tap on the notification's body; the test expects the next started
        // activity to be Main.
        TestHost.notification().contentIntent.send();
        TestHost.settle();
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void closeHidesTheNotificationAndPauses() throws Exception {
        // Sent as an intent directly because setNotificationListeners binds no button to
        // CLOSE_NOTIFICATION.
        TestHost.context().startService(new Intent(TestHost.context(), MusicManagerService.class)
                .putExtra("action", Constants.TYPE_CALLBACK.CLOSE_NOTIFICATION.getValue()));
        TestHost.settle();
        assertNull(TestHost.notification());
        assertTrue(MusicManagerService.player.isPaused());
    }

    @Test
    public void exitStopsThePlayerAndClearsTheNotification() throws Exception {
        // The reference is kept because exit sets the static field to null, and the old instance
        // is then checked for release.
        AudioPlayer432 player = MusicManagerService.player;
        TestHost.tap(R.id.notification_exit);
        assertNull(MusicManagerService.player);
        assertFalse(player.isInitialized());
        assertTrue(AudioPlayer432Runnable.stopped);
        assertNull(TestHost.notification());
    }
}
