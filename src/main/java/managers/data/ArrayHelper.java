package managers.data;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import objects.Constants;
import objects.Song;

/**
 * The song lists that next and previous walk: queue, shuffle, selected list, current list and all
 * songs. An index is the current song's position plus or minus one; past an end it is -1, unless
 * the list repeats (isRepeat 2), where it wraps.
 */
public class ArrayHelper {

    public static boolean checkIfQueue() {
        return Constants.queueList != null && !Constants.queueList.isEmpty();
    }

    public static void removeSongFromQueue(Song song) {
        if (Constants.queueList != null) {
            Constants.queueList.remove(song.getId());
        }
    }

    public static boolean checkIfShuffle() {
        return Constants.isShuffle;
    }

    /**
     * Fills songsShuffle with the ids of all songs in a new random order.
     */
    public static void shuffleSongs() {
        Constants.songsShuffle = getIdsFromSongs(Constants.songsList);
        Collections.shuffle(Constants.songsShuffle);
    }

    public static int checkShuffleContains(boolean next) {
        if (Constants.songsShuffle.isEmpty()) {
            shuffleSongs();
        }
        return step(Constants.songsShuffle, next);
    }

    public static boolean checkIfSelectedList() {
        return containsCurrent(Constants.playingSongsList);
    }

    public static int checkSelectedContains(boolean next) {
        return step(Constants.playingSongsList, next);
    }

    public static boolean checkIfCurrentList() {
        return containsCurrent(Constants.currentSongsList);
    }

    public static int checkCurrentContains(boolean next) {
        return step(Constants.currentSongsList, next);
    }

    /**
     * An index into songsList.
     */
    public static int checkAllContains(boolean next) {
        return step(getIdsFromSongs(Constants.songsList), next);
    }

    private static boolean containsCurrent(List<String> ids) {
        return ids != null && Constants.selectedSongToPlay != null && ids.contains(Constants.selectedSongToPlay.getId());
    }

    private static int step(List<String> ids, boolean next) {
        int index = Constants.selectedSongToPlay == null ? -1 : ids.indexOf(Constants.selectedSongToPlay.getId());
        index += next ? 1 : -1;
        if (index >= 0 && index < ids.size()) {
            return index;
        }
        if (Constants.isRepeat == 2 && !ids.isEmpty()) {
            return next ? 0 : ids.size() - 1;
        }
        return -1;
    }

    public static Song getSongFromId(String id) {
        for (Song song : Constants.songsList) {
            if (song.getId().equals(id)) {
                return song;
            }
        }
        return null;
    }

    public static LinkedList<String> getIdsFromSongs(List<Song> songs) {
        LinkedList<String> ids = new LinkedList<>();
        for (Song song : songs) {
            ids.add(song.getId());
        }
        return ids;
    }

    /**
     * Empties the lists and the selected song on exit, so the next start scans again.
     */
    public static void clearSongs(Context context) {
        for (List<?> list : new List<?>[]{Constants.songsList, Constants.songsShuffle, Constants.queueList,
                Constants.playingSongsList, Constants.currentSongsList}) {
            if (list != null) {
                list.clear();
            }
        }
        Constants.selectedSongToPlay = null;
    }
}
