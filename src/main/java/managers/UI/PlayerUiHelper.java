/*
 * Fills the albums or artists page with the songs picked by the shared selection in Constants, and
 * shows short toasts.
 */
package managers.UI;

import android.content.Context;
import android.widget.Toast;

import com.pelvinix.music_pitcher.Main;

import java.util.LinkedList;

import managers.data.ArrayHelper;

import objects.Constants;
import objects.Song;

public class PlayerUiHelper {

    /**
     * Shows the songs of the selected album (albumTag), artist (artistTag) or album of the
     * artist (artistAlbumTag) on the albums or artists page.
     */
    public static void initGridToListSongs(Context context, String tag) {
        // albumTag compares the album with currentlySelectedAlbum, artistTag compares only the
        // artist, and any other tag needs both the artist and currentlySelectedAlbumInArtist; a
        // song with a null album or artist never matches the test that uses it.
        LinkedList<Song> songs = new LinkedList<>();
        for (Song song : Constants.songsList) {
            boolean albumMatch = song.getAlbum() != null && song.getAlbum().equals(tag.equals(Constants.albumTag)
                    ? Constants.currentlySelectedAlbum : Constants.currentlySelectedAlbumInArtist);
            boolean artistMatch = song.getArtist() != null && song.getArtist().equals(Constants.currentlySelectedArtist);
            if (tag.equals(Constants.albumTag) ? albumMatch
                    : tag.equals(Constants.artistTag) ? artistMatch : albumMatch && artistMatch) {
                songs.add(song);
            }
        }
        // These ids become currentSongsList, the list that next and previous walk while the
        // playing song is in it.
        Constants.currentSongsList = ArrayHelper.getIdsFromSongs(songs);
        // Only albumTag picks the albums page; any other tag, artistAlbumTag included, fills the
        // artists page.
        int page = tag.equals(Constants.albumTag) ? Constants.TYPE_FRAGMENT.ALBUMS.getValue() : Constants.TYPE_FRAGMENT.ARTISTS.getValue();
        ((Main) context).pagerAdapter.getFragment(page).setSongs(songs);
    }

    public static void showSpecialToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
