package managers.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

/**
 * This is a separate database file from SongExtrasDatabase, so its songs table does not clash with
 * the one there.
 */
public class SongLyricsDatabase extends SQLiteOpenHelper {

    private static final String TAG = SongLyricsDatabase.class.getName();

    public static final String DATABASE_NAME = "songs_lyrics_db";
    public static final int DATABASE_VERSION = 1;

    // method called once after installation
    private static final String CREATE_TABLE1 =
            "CREATE TABLE songs ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "audio_id TEXT, "
                    + "lyrics TEXT"
                    + ");";

    // called if database exists but new_version > old_version
    private static final String DROP_TABLE1 =
            "DROP TABLE IF EXISTS songs";

    public static final String UID = "_id"; // primary key , will auto-increment ( 1, 2, 3...)
    public static final String AUDIO_ID = "audio_id";
    public static final String LYRICS = "lyrics";

    private static final String TABLE1_NAME = "songs";

    private SongLyricsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static SongLyricsDatabase instance = null;

    public static SongLyricsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SongLyricsDatabase(context);
        }
        return instance;
    }

    //
    // Once
    //
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.compileStatement(CREATE_TABLE1).execute();
    }

    //
    // On version change after onCreate
    //
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops the table and creates it empty, so all stored lyrics are lost.
        sqLiteDatabase.compileStatement(DROP_TABLE1).execute();
        onCreate(sqLiteDatabase);
    }

    public void dropDB() {
        SQLiteDatabase db = this.getReadableDatabase(); // get db to get SQLiteStatement
        db.beginTransaction(); // batch DB run command
        SQLiteStatement statement = db.compileStatement(DROP_TABLE1);
        statement.execute();
        statement.clearBindings();
        db.setTransactionSuccessful();
        db.endTransaction(); // close transaction
    }

    // SQLINSERT1 = "INSERT INTO songs (audio_id) VALUES (?)";
    private static final String SQLINSERT1 =
            "INSERT INTO " + TABLE1_NAME + " (" + AUDIO_ID + ") " + "VALUES " + "(?)";

    // SELECT * FROM songs
    private static final String SELECT1 =
            "SELECT * FROM " + TABLE1_NAME;

    public String[] getExtraFromId(String audioId) {
        // Only slot 0 (lyrics) is ever filled; slot 1 is always null. Both stay null when no row
        // matches.
        String[] extra = new String[2];
        Cursor cursor = null;
        try {
            String selection = AUDIO_ID + " =? ";
            String[] args = {audioId};
            cursor = instance.getReadableDatabase().query(
                    TABLE1_NAME,  // Table to Query
                    null, // leaving "columns" null just returns all the columns.
                    selection, // cols for "where" clause
                    args, // values for "where" clause
                    null, // columns to group by
                    null, // columns to filter by row groups
                    null // sort order
            );

            if (cursor != null && cursor.moveToFirst()) {
                String lyrics = cursor.getString(cursor.getColumnIndex(LYRICS));
                extra[0] = lyrics;
            }
            cursor.close(); // always close the cursor
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return extra;
    }

    // ADD NEW
    public void createSongExtra(String audioId, String lyrics) {
        try {
            // songExists tests column 2, which here is lyrics, not title. A row holding a null
            // lyrics value therefore counts as missing, and the next call inserts another row with
            // the same audio_id.
            if (songExists(audioId)) {
                insertSongLyrics(audioId, lyrics);
                return;
            }
            Log.d(TAG, "createSongExtra:" + audioId);
            SQLiteDatabase db = instance.getWritableDatabase(); // open
            db.beginTransaction(); // batch DB run command
            try {
                SQLiteStatement statement = db.compileStatement(SQLINSERT1); // CREATE COMMAND CALL
                // A null audioId makes bindString throw IllegalArgumentException, which the
                // SQLException catch does not handle.
                statement.bindString(1, audioId);
                statement.execute();
                statement.clearBindings();

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction(); // close transaction
            }
            // add lyrics to db extras try
            insertSongLyrics(audioId, lyrics);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void insertSongLyrics(String audioId, String lyrics) {
        // Null lyrics skip the write, so a row just inserted keeps null lyrics.
        if (audioId != null && lyrics != null) {
            try {
                Log.d(TAG, "insertSongLyrics:" + audioId);
                Log.d(TAG, "insertSongLyrics:" + lyrics);
                SQLiteDatabase db = instance.getWritableDatabase(); // open
                db.beginTransaction(); // batch DB run command
                try {
                    ContentValues args = new ContentValues();
                    args.put(LYRICS, lyrics);
                    int rowsUpdated = db.update(TABLE1_NAME, args,
                            AUDIO_ID + " = ?", new String[]{audioId});
                    Log.d(TAG, "insertSongLyrics:" + (rowsUpdated > 0));
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction(); // close transaction
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean songExists(String audioId) {
        Log.d(TAG, "songExists? " + audioId);
        Cursor cursor = null;
        try {
            String selection = AUDIO_ID + " =? ";
            String[] args = {audioId};
            cursor = instance.getReadableDatabase().query(
                    TABLE1_NAME,  // Table to Query
                    null, // leaving "columns" null just returns all the columns.
                    selection, // cols for "where" clause
                    args, // values for "where" clause
                    null, // columns to group by
                    null, // columns to filter by row groups
                    null // sort order
            );

            if (cursor != null && cursor.moveToFirst()) {
                // Under CREATE_TABLE1 (_id, audio_id, lyrics), index 2 is the lyrics column.
                String lyrics = cursor.getString(2);
                boolean exists = lyrics != null;
                Log.d(TAG, "songExists:" + (exists));
                cursor.close();
                return exists;
            }
            cursor.close(); // always close the cursor
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }

        return false;
    }

    public boolean songExtraExists(String audioId) {
        Log.d(TAG, "songExtraExists? " + audioId);
        Cursor cursor = null;
        try {
            String selection = AUDIO_ID + " =? ";
            String[] args = {audioId};
            cursor = instance.getReadableDatabase().query(
                    TABLE1_NAME,  // Table to Query
                    null, // leaving "columns" null just returns all the columns.
                    selection, // cols for "where" clause
                    args, // values for "where" clause
                    null, // columns to group by
                    null, // columns to filter by row groups
                    null // sort order
            );

            // This is the same test as songExists, but it reads lyrics by column name rather than
            // by index 2.
            if (cursor != null && cursor.moveToFirst()) {
                Log.d(TAG, "songExtraExists title:" + cursor.getString(2));
                String lyrics = cursor.getString(cursor.getColumnIndex(LYRICS));
                Log.d(TAG, "songExtraExists lyrics:" + lyrics);
                boolean exists = lyrics != null;
                Log.d(TAG, "songExtraExists:" + exists);
                cursor.close();
                return exists;
            }
            cursor.close(); // always close the cursor
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }

        return false;
    }

    /**
     * Only checks that the static instance exists; nothing is opened.
     */
    public boolean dbValid() {
        boolean valid = false;
        try {
            if (instance != null) {
                valid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }

}
