// Stand-in for the device's media store (content authority "media"), which the host has and
// Robolectric lacks: audio rows, playlists, playlist members and album art in its own SQLite tables,
// under MediaStore's column names. Selections and their arguments are passed through to SQLite.
// An album's art is opened as the file that its album_art row names.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT, "
                        + "album TEXT, album_id INTEGER, _data TEXT, _size INTEGER, is_music INTEGER DEFAULT 1, "
                        + "bookmark, date_added INTEGER, duration INTEGER, mime_type TEXT)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT)");
                db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, "
                        + "audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Maps external/audio/media[/id], external/audio/playlists[/id], external/audio/albumart[/album_id]
     * and external/audio/playlists/id/members[/id] to a table and the row condition the path gives.
     */
    private static class Target {
        String table;
        String where;
        String[] args = new String[0];

        Target(Uri uri) {
            List<String> path = uri.getPathSegments();
            if (path.size() >= 5 && path.get(4).equals("members")) {
                table = "members";
                where = "playlist_id = ?";
                args = new String[]{path.get(3)};
                if (path.size() == 6) {
                    where += " AND _id = ?";
                    args = new String[]{path.get(3), path.get(5)};
                }
            } else if (path.size() > 2 && path.get(2).equals("albumart")) {
                table = "album_art";
                if (path.size() == 4) {
                    where = "album_id = ?";
                    args = new String[]{path.get(3)};
                }
            } else {
                // Any other path, including an unknown one or a volume other than external, lands
                // on the audio table, whereas the real media store keeps volumes apart and rejects
                // unknown URIs.
                table = path.size() > 2 && path.get(2).equals("playlists") ? "playlists" : "audio";
                if (path.size() == 4) {
                    where = "_id = ?";
                    args = new String[]{path.get(3)};
                }
            }
        }

        String selection(String selection) {
            return DatabaseUtils.concatenateWhere(where, selection);
        }

        String[] args(String[] selectionArgs) {
            return selectionArgs == null ? args : DatabaseUtils.appendSelectionArgs(args, selectionArgs);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = new Target(uri);
        return helper.getReadableDatabase().query(target.table, projection, target.selection(selection),
                target.args(selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = new Target(uri);
        ContentValues row = new ContentValues(values);
        if (target.table.equals("members")) {
            row.put("playlist_id", target.args[0]);
        }
        long id = helper.getWritableDatabase().insert(target.table, null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        return helper.getWritableDatabase().update(target.table, values, target.selection(selection),
                target.args(selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        return helper.getWritableDatabase().delete(target.table, target.selection(selection),
                target.args(selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            // With no art row this throws, whereas the real media store can extract art from the
            // album's audio files.
            if (!cursor.moveToFirst() || cursor.getString(0) == null) {
                throw new FileNotFoundException("No art for " + uri);
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike the real media store, which gives MIME types for its audio and
        // playlist URIs.
        return null;
    }
}
