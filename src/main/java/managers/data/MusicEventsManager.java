package managers.data;

import android.content.Context;
import android.util.Log;

import com.pelvinix.music_pitcher.MusicManagerService;

import managers.UI.MusicUiManager;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

import view.adapters.AdvancedArrayAdapter;

/**
 * Player events from the app, the notification, the widget, media keys, headset and audio focus.
 * Each one updates the widgets, and the notification when asked.
 */
public class MusicEventsManager {

    private static String TAG = MusicEventsManager.class.getName();

    /**
     * Resumes a paused player, or starts the selected song when there is no player.
     */
    public static void playEvent(Context context, boolean updateNotification) {
        Log.d(TAG, "playEvent");
        if (MusicManagerService.player != null && MusicManagerService.player.isInitialized()) {
            if (MusicManagerService.player.isPaused()) {
                MusicManagerService.player.startPlaying(false, updateNotification);
                MusicManagerHelper.lockControlsPlay(context);
            }
        } else if (Constants.selectedSongToPlay != null) {
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue());
        }
    }

    public static void pauseEvent(Context context, boolean updateNotification, boolean closeNotification) {
        Log.d(TAG, "pauseEvent");
        if (MusicManagerService.player != null && MusicManagerService.player.isPlaying()) {
            MusicManagerService.player.pause(true);
        }
        MusicUiManager.pauseWidgets(context, updateNotification, closeNotification);
    }

    public static void nextEvent(Context context) {
        MusicCommandsManager.nextCommand(context, false);
    }

    public static void previousEvent(Context context) {
        MusicCommandsManager.previousCommand(context);
    }

    public static void shuffleEvent(Context context, boolean updateNotification) {
        Constants.isShuffle = !Constants.isShuffle;
        Constants.localDataBase.putBoolean("shuffle", Constants.isShuffle);
        ArrayHelper.shuffleSongs();
        MusicUiManager.shuffleWidgets(context, updateNotification);
    }

    /**
     * Steps repeat through off, one song and all songs.
     */
    public static void repeatEvent(Context context, boolean updateNotification) {
        Constants.isRepeat = (Constants.isRepeat + 1) % 3;
        Constants.localDataBase.putInt("repeat", Constants.isRepeat);
        MusicUiManager.repeatWidgets(context, updateNotification);
    }

    /**
     * Toggles the current song's 432 bypass in the media store, and the playing song follows.
     */
    public static void bypassEvent(Context context, boolean updateNotification) {
        Song song = Constants.selectedSongToPlay;
        if (song == null) {
            return;
        }
        // No list is on screen here: a detached adapter takes the changed-row notice.
        MusicManagerHelper.updateSongOverride(context, new AdvancedArrayAdapter(context, Constants.songsList, null), 0, song);
        if (MusicManagerService.player != null && MusicManagerService.player.isInitialized()) {
            boolean tempoChange = Constants.localDataBase.getBoolean("tempo_change");
            float tempo = song.isOverride432() || !tempoChange ? 1.0f : Constants.tempo432hz;
            float pitch = song.isOverride432() || tempoChange ? 0.0f : Constants.pitch432hz;
            MusicManagerService.player.setPitchOverride(song.isOverride432(), tempo, pitch, updateNotification);
        } else {
            MusicUiManager.bypassWidgets(context, updateNotification);
        }
    }

    /**
     * This version has no radio: only a radio player that is playing is paused.
     */
    public static void pauseRadioEvent(Context context) {
        if (MusicManagerService.radioPlayer != null && MusicManagerService.radioPlayer.isPlaying()) {
            MusicManagerService.radioPlayer.pause();
        }
    }

    /**
     * Called when a player is torn down. This version attaches no equalizer, so nothing is held.
     */
    public static void stopEqualizer() {
        Log.d(TAG, "stopEqualizer - no equalizer attached");
    }
}
