/*
 * Queries the media store for playlists and for the songs of one playlist. getAllPlayLists stores
 * every playlist's id and name, sorted by name, in Constants.playListsNames. enterPlaylist maps
 * the members, in play order, to songs already scanned into songsList and shows them on the given
 * page.
 */
package managers.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelvinix.music_pitcher.Main;

import java.util.LinkedList;


import objects.Constants;
import objects.PlayList;
import objects.Song;

/**
 * Reads the media store's playlists.
 */
public class PlayListsManager {

    public static void getAllPlayLists(Context context) {
        LinkedList<PlayList> playLists = new LinkedList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null,
                MediaStore.Audio.Playlists.NAME)) {
            // A null cursor leaves the list empty rather than throwing.
            while (cursor != null && cursor.moveToNext()) {
                playLists.add(new PlayList(cursor.getString(0), cursor.getString(1)));
            }
        }
        // Assigned even when empty, so it replaces the previous names.
        Constants.playListsNames = playLists;
    }

    /**
     * Shows the playlist's songs in the playlists page's fragment.
     */
    public static void enterPlaylist(Context context, Main.SongsFragment fragment, String playlistId) {
        LinkedList<Song> songs = new LinkedList<>();
        // playlistId must be numeric, as the _ID values stored by getAllPlayLists are; parseLong
        // throws otherwise.
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistId)),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER)) {
            while (cursor != null && cursor.moveToNext()) {
                Song song = ArrayHelper.getSongFromId(cursor.getString(0));
                // Members missing from songsList, such as files at or below the size filter, are
                // dropped.
                if (song != null) {
                    songs.add(song);
                }
            }
        }
        // Records that the inner playlist screen is shown, and makes this playlist the list that
        // next and previous walk.
        Constants.whichFragment = Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue();
        Constants.currentSongsList = ArrayHelper.getIdsFromSongs(songs);
        fragment.setSongs(songs);
    }
}
