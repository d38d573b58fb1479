/*
 * Builds Song objects from media store rows and keeps the shared song list. scanSongs replaces
 * songsList with every music row larger than the size filter, sorted by title, then broadcasts
 * that the scan ended. The two single-file loaders add one song to that list, play it, and send
 * the same broadcast so the screen redraws. All readers share one projection, which lets
 * songFromCursor read columns by position.
 */
package managers.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.LinkedList;

import managers.UI.MusicUiManager;

import objects.Constants;
import objects.Song;

/**
 * Reads songs from the media store.
 */
public class SongsQueryManager {

    /**
     * Base for album art; each song's album id is appended to it.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * The order is fixed: songFromCursor reads columns 0 to 6 by index, with ALBUM_ID at 4 and
     * BOOKMARK at 6, so any change here must be matched there.
     */
    private static final String[] PROJECTION = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.BOOKMARK};

    /**
     * Replaces Constants.songsList with the music of the media store above the size filter, then
     * tells the screen.
     */
    public static void scanSongs(Context context) {
        // isScanning is true only while the query runs; the finally block clears it and stores the
        // list even if the query throws.
        Constants.isScanning = true;
        LinkedList<Song> songs = new LinkedList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.SIZE + " > ?",
                new String[]{String.valueOf(Constants.fileSizeFilter)}, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext()) {
                songs.add(songFromCursor(cursor));
            }
        } finally {
            // If the query throws, the songs read so far, possibly none, still replace the list,
            // and the broadcast below is skipped as the exception leaves.
            Constants.songsList = songs;
            Constants.isScanning = false;
        }
        MusicUiManager.songScanUIBroadcast(context);
    }

    private static Song songFromCursor(Cursor cursor) {
        // A song is marked overridden only when its BOOKMARK column holds exactly OVERRIDE_432;
        // null or any other value gives false.
        return new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(5), ContentUris.withAppendedId(ALBUM_ART_URI, cursor.getLong(4)),
                "OVERRIDE_432".equals(cursor.getString(6)));
    }

    /**
     * The media store row whose DATA is the path.
     */
    public static Cursor getSpecificSongCursor(Context context, Uri uri, String[] projection, String path, String sortOrder) {
        // An exact match on DATA, with the path passed as a bound argument.
        return context.getContentResolver().query(uri, projection, MediaStore.Audio.Media.DATA + " = ?",
                new String[]{path}, sortOrder);
    }

    /**
     * Plays the file at the path: its media store row when it has one, else the file by its name.
     */
    public static void loadSingleSongFromFoldersNoMediaScan(Context context, String path) {
        Song song;
        // A null cursor or a missing row falls through to the file-only song.
        try (Cursor cursor = getSpecificSongCursor(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, path, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                song = songFromCursor(cursor);
            } else {
                // The path serves as both id and path, the file name as title, with no album art
                // and no override.
                song = new Song(path, new File(path).getName(), "", "", path, null, false);
            }
        }
        playSingleSong(context, song);
    }

    /**
     * Plays the media store row that a content uri points at.
     */
    public static void loadSingleSongFromContentURINoMediaScan(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Nothing plays when the uri has no row.
                playSingleSong(context, songFromCursor(cursor));
            }
        }
    }

    private static void playSingleSong(Context context, Song song) {
        // Added to songsList so that lookups by id, such as getSongFromId, find it.
        Constants.songsList.add(song);
        MusicCommandsManager.playSong(context, song);
        // The broadcast makes Main redraw the all-songs page with the added song.
        MusicUiManager.songScanUIBroadcast(context);
    }
}
