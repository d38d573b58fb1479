package objects;

import android.graphics.Color;

import java.io.File;
import java.util.LinkedList;

/**
 * Shared state of the player, its lists and settings, and the codes that intents and broadcasts
 * carry.
 */
public class Constants {

    public static final String BROADCAST_INTENT_ACTION = "com.pelvinix.music_pitcher.INNER_BROADCAST";

    /**
     * Semitones from 440 Hz to 432 Hz tuning: 12 * log2(432 / 440).
     */
    public static final float pitch432hz = (float) (12 * Math.log(432.0 / 440.0) / Math.log(2));
    /**
     * Speed that lowers 440 Hz to 432 Hz when pitch follows tempo.
     */
    public static final float tempo432hz = 432f / 440f;

    // AVRCP extra keys, also used as the tags of the album and artist screens
    public static final String artistTag = "artist";
    public static final String albumTag = "album";
    public static final String artistAlbumTag = "artist_album";

    public static final int primaryColor = Color.parseColor("#00897B");
    public static int primaryWidgetColor;

    public static LocalDataBase localDataBase;
    public static File folder432File;
    public static File mainPath;
    public static boolean isInSD;
    public static long fileSizeFilter;

    public static LinkedList<Song> songsList;
    public static LinkedList<Song> songsPlayList;
    public static LinkedList<String> albumsList;
    public static LinkedList<String> albumsGrid;
    public static LinkedList<String> artistsList;
    public static LinkedList<String> artistsAlbumsGrid;
    public static LinkedList<String> artistsGrid;
    public static LinkedList<PlayList> playListsNames;

    // Lists of song ids: shuffled order, queue, the list playback started from and the one on screen
    public static LinkedList<String> songsShuffle;
    public static LinkedList<String> queueList;
    public static LinkedList<String> playingSongsList;
    public static LinkedList<String> currentSongsList;

    public static Song selectedSongToPlay;
    public static PlayList selectedPlayList;
    public static String currentlySelectedAlbum;
    public static String currentlySelectedArtist;
    public static String currentlySelectedAlbumInArtist;
    public static int whichFragment = TYPE_FRAGMENT.ALL_SONGS.getValue();

    public static boolean isScanning;
    public static boolean isShuffle;
    /**
     * 0 off, 1 repeat the current song, 2 repeat the list.
     */
    public static int isRepeat;
    public static boolean isActivityRunning;
    public static boolean isEarphonesPlugged;
    public static boolean isRadioON;

    public enum TYPE_FRAGMENT {
        ALL_SONGS(0), ALBUMS(1), ARTISTS(2), PLAYLISTS(3), FOLDERS(4),
        ALBUMS_INNER(10), ARTISTS_INNER(20), PLAYLISTS_INNER(30), ARTISTS_ALBUMS_INNER(200);

        private final int value;

        TYPE_FRAGMENT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Actions of the "action" extra that perform an event, and of the in-app broadcasts.
     */
    public enum TYPE_CALLBACK {
        HANDLE_PLAYER, UPDATE_ACTION, MAIN_ACTION, CLOSE_NOTIFICATION, STOP_FOREGROUND, START_FOREGROUND,
        PLAY_ACTION, PAUSE_ACTION, NEXT_ACTION, PREV_ACTION, SHUFFLE, REPEAT, BYPASS, ALBUM_COVER, EXIT,
        NEW_PLAYER, PROGRESS, TRACK_STARTED, TRACK_END, TRACK_PAUSED, TRACK_PITCH, RE_SCAN,
        RADIO_START, RADIO_STOP, RADIO_STARTED, RADIO_STOPPED, RADIO_PITCH;

        public int getValue() {
            return ordinal();
        }
    }

    /**
     * Actions of the "action" extra that only redraw the notification; distinct from TYPE_CALLBACK.
     */
    public enum TYPE_NOTIFICATION_UPDATE_CALLBACK {
        PLAY_ACTION, PAUSE_ACTION, SHUFFLE, REPEAT, BYPASS;

        public int getValue() {
            return 100 + ordinal();
        }
    }

    public enum ASYNC_TYPE {
        SONG_SCAN, PLAYLIST_SCAN, PLAYLIST_CREATION_SCAN, FILES_SCAN, SONG_SELECT, START_PLAYING_RADIO,
        RADIO_SCAN, LOAD_NEXT_SONG, SONG_LIST_PITCH, LYRICS_LOAD, LYRICS_UPDATE, LYRICS_SEARCH,
        ALBUM_ART_SEARCH, ALBUM_ART_UPDATE, RECENT_INSERT, COMBINE_ALBUM_ART;

        public int getValue() {
            return ordinal();
        }
    }

    public enum PLAY_STATE {
        PLAY, PAUSE;

        public int getValue() {
            return ordinal();
        }
    }
}
