/*
 * Feeds the service system events and checks the shared player and the selected song after each.
 * The events are audio focus changes, headset plug broadcasts, media keys and the lock screen's
 * playback state. Every event goes through a helper that fires it and then settles the host, so
 * queued work finishes before the assertions. setUp seeds two songs, Alpha then Beta.
 */
package com.pelvinix.music_pitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import managers.data.MusicManagerHelper;
import managers.other.PhysicalMediaButtonsReceiver;
import objects.Constants;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private final Context context = TestHost.context();
    private final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.addSong("Alpha", "Ann", "First", null);
        TestHost.addSong("Beta", "Bob", "Second", null);
    }

    private void start() throws Exception {
        TestHost.startService();
        TestHost.playSong("Alpha");
    }

    /**
     * Calls the listener of the most recent focus request, as the system would. start or
     * initAudioManager must have run first so that a request exists.
     */
    private void focus(int change) throws Exception {
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(change);
        TestHost.settle();
    }

    private void broadcast(Intent intent) throws Exception {
        context.sendBroadcast(intent);
        TestHost.settle();
    }

    /**
     * The system hands a media key to the manifest's receiver, as the lock screen's client asks.
     */
    private void key(int code) throws Exception {
        // Only the key-up event is sent, straight to the receiver's onReceive, without going
        // through the system's dispatch.
        new PhysicalMediaButtonsReceiver().onReceive(context, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code)));
        TestHost.settle();
    }

    @Test
    public void focusLossPausesAndGainResumesOnlyThatPause() throws Exception {
        start();
        // A transient focus loss pauses, and the next gain resumes only because the focus loss
        // caused that pause.
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(MusicManagerService.player.isPaused());
        focus(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(MusicManagerService.player.isPlaying());

        // Playing the current song again pauses it by the user's choice, so the following gain
        // must leave it paused.
        TestHost.playSong("Alpha");
        focus(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(MusicManagerService.player.isPaused());
    }

    @Test
    public void stickyFocusKeepsPlaying() throws Exception {
        TestHost.startService();
        // The setting is stored before initAudioManager is called again, so the new focus request
        // is made with it in place. A full loss then does not stop playback.
        Constants.localDataBase.putBoolean("sticky_on", true);
        MusicManagerHelper.initAudioManager(context, true, false);
        TestHost.playSong("Alpha");
        focus(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(MusicManagerService.player.isPlaying());
    }

    @Test
    public void headsetUnplugPausesAndPlugResumes() throws Exception {
        start();
        // Both flags are set before the broadcasts. The "state" extra of ACTION_HEADSET_PLUG is 0
        // for unplugged and 1 for plugged.
        Constants.isActivityRunning = true;
        Constants.localDataBase.putBoolean("listen_earphones", true);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue(MusicManagerService.player.isPaused());
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(MusicManagerService.player.isPlaying());
        assertTrue(Constants.isEarphonesPlugged);
    }

    @Test
    public void mediaKeysControlThePlayer() throws Exception {
        start();
        // Two hook presses in a row do different things: the first pauses, the second moves on to
        // Beta.
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(MusicManagerService.player.isPaused());
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals("Beta", Constants.selectedSongToPlay.getTitle());
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Alpha", Constants.selectedSongToPlay.getTitle());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(MusicManagerService.player.isPaused());
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Beta", Constants.selectedSongToPlay.getTitle());
        key(KeyEvent.KEYCODE_MEDIA_STOP);
        assertTrue(MusicManagerService.player.isPaused());
    }

    /**
     * Reads private fields by reflection: the helper's static mRemoteControlClient and the
     * platform's mPlaybackState. get(null) works because the helper's field is static.
     */
    private static int lockScreenState() throws Exception {
        Field client = MusicManagerHelper.class.getDeclaredField("mRemoteControlClient");
        client.setAccessible(true);
        Field state = RemoteControlClient.class.getDeclaredField("mPlaybackState");
        state.setAccessible(true);
        return state.getInt(client.get(null));
    }

    @Test
    public void lockScreenFollowsPlayAndPauseAndTrackInfoGoesToBluetooth() throws Exception {
        // Bluetooth A2DP is switched on before playback starts, and the test then expects track
        // metadata broadcasts.
        audioManager.setBluetoothA2dpOn(true);
        start();
        assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, lockScreenState());
        // Playing Alpha again pauses it, so the lock screen must switch to PLAYSTATE_PAUSED.
        TestHost.playSong("Alpha");
        assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, lockScreenState());

        Intent avrcp = null;
        // Scans every broadcast sent so far and keeps the last "com.android.music.metachanged", so
        // the check sees the newest track info.
        for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.music.metachanged".equals(intent.getAction())) {
                avrcp = intent;
            }
        }
        // The extra keys "artist" and "album" are the same strings as Constants.artistTag and
        // albumTag.
        assertEquals("Alpha", avrcp.getStringExtra("track"));
        assertEquals("Ann", avrcp.getStringExtra("artist"));
        assertEquals("First", avrcp.getStringExtra("album"));
    }
}
