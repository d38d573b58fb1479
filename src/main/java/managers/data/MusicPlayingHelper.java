package managers.data;

import android.util.Log;

import com.pelvinix.music_pitcher.MusicManagerService;

import objects.Song;

public class MusicPlayingHelper {

    /**
     * True when a song is selected and the player, which plays the selected song, is playing.
     */
    public static boolean isSomethingPlaying(Song song, String tag) {
        boolean playing = song != null && MusicManagerService.player != null && MusicManagerService.player.isPlaying();
        Log.d(tag, "isSomethingPlaying - " + playing);
        return playing;
    }
}
