/*
 * Turns play, next and previous requests into playback actions on shared static state in
 * Constants: the current song, the play queue, the shuffle order and the song lists. playSong
 * either pauses or resumes when asked for the song already selected, or makes the song current,
 * starts the music service and records the play. nextCommand and previousCommand pick a song id
 * from one source in a fixed priority order through ArrayHelper, resolve it to a Song and hand it
 * to playSong. When no song can be chosen, or anything throws, they pause playback instead, and no
 * exception reaches the caller.
 */
package managers.data;

import android.content.Context;
import android.util.Log;

import com.pelvinix.music_pitcher.MediaHandler;

import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

public class MusicCommandsManager {

    private static String TAG = MusicCommandsManager.class.getName();

    // PLAY SELECTED SONG
    public static boolean playSong(Context context, Song selectedSong) {
        // The method returns false in every case. A null song throws at the first log call, and
        // the outer catch only prints it.
        try {
            Log.d(TAG, "playSong: " + selectedSong.getPath());
            // This runs before the same-song check, so the radio pause event fires even when the
            // current song is only being paused or resumed.
            MusicEventsManager.pauseRadioEvent(context);
            // play selected song
            try {
                Log.d(TAG, "playSong selectedSong - " + selectedSong.getTitle());
                Log.d(TAG, "playSong selectedSong - " + selectedSong.getId());
                // This runs before the branch below, so it also applies when the call only pauses
                // or resumes the current song.
                ArrayHelper.removeSongFromQueue(selectedSong);
                // Songs are matched by id, not by object, so a different Song instance for the
                // current track still toggles it. For example, with song "7" playing, a call with
                // id "7" pauses it, and a second call resumes it.
                if (Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.getId().equals(selectedSong.getId())) {
                    // same song
                    if (MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {
                        // music is playing this song - stop playback
                        Log.d(TAG, "pause - " + Constants.selectedSongToPlay.getTitle());
                        MusicEventsManager.pauseEvent(context, true, false);
                    } else {
                        // music is paused start playback
                        Log.d(TAG, "resume - " + Constants.selectedSongToPlay.getTitle());
                        MusicEventsManager.playEvent(context, true);
                    }
                } else {
                    // new song
                    Constants.selectedSongToPlay = selectedSong;
                    Log.d(TAG, "playSong selectedSongToPlay - " + Constants.selectedSongToPlay.getTitle());
                    Log.d(TAG, "playSong selectedSongToPlay - " + Constants.selectedSongToPlay.getId());
                    // start music service - play song
                    IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue());
                    // Recent tracks and the play count change only on the new-song path, never on
                    // a pause or resume.
                    StorageHelper.putRecentMusicTrack(context, Constants.selectedSongToPlay);
                    StorageHelper.addSongPlays();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // NEXT COMMAND
    public static void nextCommand(Context context, boolean isEnded) {
        // isEnded marks a call made because the track finished, and only then does repeat mode 1
        // replay the song. The sources are tried in this order: repeat, queue, shuffle, selected
        // list, current list, then the whole library.
        Log.d(TAG, "nextCommand");
        try {
            if (Constants.isRepeat == 1 && isEnded) {
                // repeat current song
                Song songToPlay = Constants.selectedSongToPlay;
                // Clearing the current song makes playSong treat the same song as new. It then
                // restarts through the music service instead of being paused by the same-id
                // toggle.
                Constants.selectedSongToPlay = null;
                playSong(context, songToPlay);
            } else if (Constants.songsList != null && (Constants.songsList.size() > 0)) {
                if (ArrayHelper.checkIfQueue()) {
                    Log.d(TAG, "nextCommand queue");
                    // The queue always takes priority over shuffle and the lists, and its head at
                    // index 0 is played.
                    Song song = ArrayHelper.getSongFromId(Constants.queueList.get(0));
                    playSong(context, song);
                } else if (ArrayHelper.checkIfShuffle() && (Constants.songsShuffle != null)) {
                    Log.d(TAG, "nextCommand shuffle");
                    // nextCommand passes true here, and previousCommand passes false for the same
                    // lookup.
                    int nextSongIndex = ArrayHelper.checkShuffleContains(true);
                    Song song = ArrayHelper.getSongFromId(Constants.songsShuffle.get(nextSongIndex));
                    playSong(context, song);
                } else if (ArrayHelper.checkIfSelectedList()) {
                    Log.d(TAG, "nextCommand selected");
                    Log.d(TAG, "nextCommand which fragment - " + Constants.whichFragment);
                    // A negative index means no song was found in this list, and that case pauses
                    // playback.
                    int nextSong = ArrayHelper.checkSelectedContains(true);
                    if (nextSong >= 0) {
                        Song newSong = ArrayHelper.getSongFromId(Constants.playingSongsList.get(nextSong));
                        playSong(context, newSong);
                    } else {
                        // OFF POSSIBILITY - ONE OR ALL SONGS ONLY
                        MediaHandler.handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
                        // Each pause fallback in this method first sets MediaHandler to the pause
                        // state and then fires the pause event.
                        MusicEventsManager.pauseEvent(context, true, false);
                    }
                } else if (ArrayHelper.checkIfCurrentList()) {
                    Log.d(TAG, "nextCommand current");
                    int nextSong = ArrayHelper.checkCurrentContains(true);
                    if (nextSong >= 0) {
                        Song newSong = ArrayHelper.getSongFromId(Constants.currentSongsList.get(nextSong));
                        playSong(context, newSong);
                    } else {
                        // OFF POSSIBILITY - ONE OR ALL SONGS ONLY
                        MediaHandler.handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
                        MusicEventsManager.pauseEvent(context, true, false);
                    }
                } else {
                    Log.d(TAG, "nextCommand all");
                    // null currentSongsList
                    if ((Constants.currentSongsList == null) || (Constants.currentSongsList.isEmpty())) {
                        Log.d(TAG, "nextCommand currentSongsList null");
                        // currentSongsList is rebuilt from the ids of songsList, which is
                        // non-empty in this branch, before checkAllContains runs.
                        Constants.currentSongsList = ArrayHelper.getIdsFromSongs(Constants.songsList);
                    }
                    int nextSong = ArrayHelper.checkAllContains(true);
                    if (nextSong >= 0) {
                        // Unlike the other branches, this index goes straight into songsList
                        // rather than being resolved from an id.
                        Song newSong = Constants.songsList.get(nextSong);
                        playSong(context, newSong);
                    } else {
                        // OFF POSSIBILITY - ONE OR ALL SONGS ONLY
                        MediaHandler.handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
                        MusicEventsManager.pauseEvent(context, true, false);
                    }
                }
            } else {
                // A null or empty library pauses playback instead of picking a song.
                try {
                    // OFF POSSIBILITY - ONE OR ALL SONGS ONLY
                    MediaHandler.handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
                    MusicEventsManager.pauseEvent(context, true, false);
                } catch (Exception e02) {
                    e02.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any exception from the branches above ends in the same pause. That pause is itself
            // guarded, so a second failure is only printed.
            e.printStackTrace();
            try {
                // OFF POSSIBILITY - ONE OR ALL SONGS ONLY
                MediaHandler.handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
                MusicEventsManager.pauseEvent(context, true, false);
            } catch (Exception e02) {
                e02.printStackTrace();
            }
        }
    }

    // PREVIOUS COMMAND
    public static void previousCommand(Context context) {
        // This mirrors nextCommand without the repeat, queue or current-list branches: shuffle,
        // selected list, then the whole library are tried. Its pause fallbacks call only
        // MusicEventsManager.pauseEvent, not MediaHandler.handlePlayState.
        Log.d(TAG, "previousCommand");
        try {
            if (Constants.songsList != null && (Constants.songsList.size() > 0)) {
                // Queue does not have previous
                if (ArrayHelper.checkIfShuffle() && (Constants.songsShuffle != null)) {
                    Log.d(TAG, "previousCommand shuffle");
                    int nextSongIndex = ArrayHelper.checkShuffleContains(false);
                    Song song = ArrayHelper.getSongFromId(Constants.songsShuffle.get(nextSongIndex));
                    playSong(context, song);
                } else if (ArrayHelper.checkIfSelectedList()) {
                    Log.d(TAG, "previousCommand selected");
                    Log.d(TAG, "previousCommand which fragment - " + Constants.whichFragment);
                    int previousSong = ArrayHelper.checkSelectedContains(false);
                    if (previousSong >= 0) {
                        Song newSong = ArrayHelper.getSongFromId(Constants.playingSongsList.get(previousSong));
                        playSong(context, newSong);
                    } else {
                        MusicEventsManager.pauseEvent(context, true, false);
                    }
                } else {
                    Log.d(TAG, "previousCommand all");
                    // Unlike the matching branch in nextCommand, this does not rebuild
                    // currentSongsList.
                    int nextSong = ArrayHelper.checkAllContains(false);
                    if (nextSong >= 0) {
                        Song song = Constants.songsList.get(nextSong);
                        playSong(context, song);
                    } else {
                        MusicEventsManager.pauseEvent(context, true, false);
                    }
                }
            } else {
                try {
                    // OFF POSSIBILITY - ONE OR ALL SONGS ONLY
                    MusicEventsManager.pauseEvent(context, true, false);
                } catch (Exception e02) {
                    e02.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // OFF POSSIBILITY - ONE OR ALL SONGS ONLY
                MusicEventsManager.pauseEvent(context, true, false);
            } catch (Exception e02) {
                e02.printStackTrace();
            }
        }
    }

}
