/*
 * Keeps per-song metadata (art, genre, title, artist, album, track) in a SQLite table named songs,
 * keyed by the audio_id text column, through one shared helper held in the static instance field.
 * Rows are created by createSongExtra, which inserts audio_id and title and then writes each field
 * with its own update call and transaction. The update methods by themselves never create a row.
 * Reads return fixed-size String arrays whose slots stay null when no row matches or the query
 * fails. Every data method works through the static instance rather than this, so getInstance must
 * have run before any of them.
 */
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
 * Opens/ helps manage SQLite database
 */
public class SongExtrasDatabase extends SQLiteOpenHelper {

    private static final String TAG = SongExtrasDatabase.class.getName();

    /**
     * Both getInstance methods open this same file name, so asking for a new version reopens the
     * same file rather than a separate one.
     */
    public static final String DATABASE_NAME = "songs_db";
    /**
     * The constructor overwrites this with the version each instance was opened with, and
     * getInstance(context) reuses it. CREATE_TABLE1 has no artist, album or track columns;
     * onCreate adds them through onUpgrade, and onUpgrade adds them to an older file.
     */
    public static int DATABASE_VERSION = 3;

    // method called once after installation
    private static final String CREATE_TABLE1 =
            "CREATE TABLE songs ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "audio_id TEXT, "
                    + "title TEXT, "
                    + "art TEXT, "
                    + "genre TEXT"
                    + ");";

    private static final String DROP_TABLE1 =
            "DROP TABLE IF EXISTS songs";

    public static final String UID = "_id"; // primary key , will auto-increment ( 1, 2, 3...)
    /**
     * These are the column names used in queries and ContentValues. The artist, album and track
     * columns exist only after onUpgrade has added them.
     */
    public static final String AUDIO_ID = "audio_id";
    public static final String ART = "art";
    public static final String GENRE = "genre";
    public static final String TITLE = "title";
    public static final String ARTIST = "artist";
    public static final String ALBUM = "album";
    public static final String TRACK = "track";
    public static final String PATH = "path";

    /**
     * This table name is shared by every query, update and statement here.
     */
    private static final String TABLE1_NAME = "songs";

    /**
     * The constructor is private, so helpers come only from getInstance. SQLiteOpenHelper opens
     * the file lazily, on the first getReadableDatabase or getWritableDatabase call. At that point
     * it compares the stored version with this one to choose onCreate or onUpgrade.
     */
    private SongExtrasDatabase(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
        // Recording the version lets getInstance(context, version) tell whether a later request
        // differs from the helper it currently holds.
        DATABASE_VERSION = version;
    }

    /**
     * Every query below goes through this field, and getInstance(context, version) may replace it
     * at any time.
     */
    public static SongExtrasDatabase instance = null;

    /**
     * The helper is created once, with whichever version was last recorded. After that, the
     * context argument is ignored.
     */
    public static SongExtrasDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SongExtrasDatabase(context, DATABASE_VERSION);
        }
        return instance;
    }

    public static SongExtrasDatabase getInstance(Context context, int version) {
        // The held helper is replaced whenever the version differs. For example, with 3 held, a
        // call with 4 builds a helper at 4 and records 4, and a second call with 4 returns that
        // same helper.
        if (instance == null || version != DATABASE_VERSION) {
            instance = new SongExtrasDatabase(context, version);
        }
        return instance;
    }

    //
    // Once
    //
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Passing 0 as the old version forces the oldVersion < 4 branch. A freshly created table
        // therefore gets the artist, album and track columns in the same step.
        sqLiteDatabase.compileStatement(CREATE_TABLE1).execute();
        onUpgrade(sqLiteDatabase, 0, DATABASE_VERSION);
    }

    //
    // On version change after onCreate
    //
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade");
        Log.d(TAG, "oldVersion: " + oldVersion);
        Log.d(TAG, "newVersion: " + newVersion);
        // check if new columns do not exist and add them
        if (oldVersion < 4) { // adding new columns into the columns of db
            // Each column is checked before it is added, because ALTER TABLE ADD COLUMN fails on a
            // column that already exists. For example, a file with artist but no album or track
            // gets only the album and track ALTERs. Upgrades starting from version 4 or later skip
            // this block entirely.
            boolean artistCol = existsColumnInTable(sqLiteDatabase, TABLE1_NAME, ARTIST);
            boolean albumCol = existsColumnInTable(sqLiteDatabase, TABLE1_NAME, ALBUM);
            boolean trackCol = existsColumnInTable(sqLiteDatabase, TABLE1_NAME, TRACK);
            if (!artistCol) {
                Log.d(TAG, "ADD ARTIST");
                sqLiteDatabase.execSQL("ALTER TABLE songs ADD COLUMN artist TEXT");
            }
            if (!albumCol) {
                Log.d(TAG, "ADD ALBUM");
                sqLiteDatabase.execSQL("ALTER TABLE songs ADD COLUMN album TEXT");
            }
            if (!trackCol) {
                Log.d(TAG, "ADD TRACK");
                sqLiteDatabase.execSQL("ALTER TABLE songs ADD COLUMN track TEXT");
            }
        }
    }

    /**
     * This drops the songs table in one transaction and does not recreate it. Afterwards, the read
     * methods here catch the failing query and return empty results, and the insert in
     * createSongExtra fails with an SQLException that it prints.
     */
    public void dropDB() {
        SQLiteDatabase db = this.getReadableDatabase(); // get db to get SQLiteStatement
        db.beginTransaction(); // batch DB run command
        SQLiteStatement statement = db.compileStatement(DROP_TABLE1);
        statement.execute();
        statement.clearBindings();
        db.setTransactionSuccessful();
        db.endTransaction(); // close transaction
    }


    // SQLINSERT1 = "INSERT INTO songs (audio_id, title) VALUES (?, ?)";
    private static final String SQLINSERT1 =
            "INSERT INTO " + TABLE1_NAME + " (" + AUDIO_ID + ", " + TITLE + ") " + "VALUES " + "(?, ?)";
    private static final String SQLINSERT2 =
            "INSERT INTO " + TABLE1_NAME + " (" + AUDIO_ID + ", " + TITLE + ", " + ART + ") " + "VALUES " + "(?, ?, ?)";
    private static final String SQLINSERT3 =
            "INSERT INTO " + TABLE1_NAME + " (" + AUDIO_ID + ", " + TITLE + ", " + GENRE + ") " + "VALUES " + "(?, ?, ?)";
    private static final String SQLINSERT4 =
            "INSERT INTO " + TABLE1_NAME + " (" + AUDIO_ID + ", " + TITLE + ") " + "VALUES " + "(?, ?)";
    // SELECT * FROM songs
    private static final String SELECT1 =
            "SELECT * FROM " + TABLE1_NAME;

    /**
     * Returns {art, genre} from the first row whose audio_id matches. Both slots stay null when no
     * row matches or the query throws.
     */
    public String[] getExtraFromId(String audioId) {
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
                // Both reads happen before either assignment, so if either read throws, the array
                // comes back with both slots null.
                String art = cursor.getString(cursor.getColumnIndex(ART));
                String genre = cursor.getString(cursor.getColumnIndex(GENRE));
                extra[0] = art;
                extra[1] = genre;
            }
            cursor.close(); // always close the cursor
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This second close covers the path where an exception skipped the close inside the try.
        if (cursor != null) {
            cursor.close();
        }
        return extra;
    }

    //
    // 0 - ART
    // 1 - GENRE
    // 2 - TITLE
    // 3 - ARTIST
    // 4 - ALBUM
    // 5 - TRACK
    //
    public String[] getAllExtrasFromId(String audioId) {
        // This is the same lookup as getExtraFromId, but it fills six slots in the order listed
        // above.
        String[] extra = new String[6];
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
                // All six reads happen before any assignment, so an exception on any one of them
                // leaves every slot null rather than giving a partial result.
                String title = cursor.getString(cursor.getColumnIndex(TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(ARTIST));
                String album = cursor.getString(cursor.getColumnIndex(ALBUM));
                String track = cursor.getString(cursor.getColumnIndex(TRACK));
                String genre = cursor.getString(cursor.getColumnIndex(GENRE));
                String art = cursor.getString(cursor.getColumnIndex(ART));
                extra[0] = art;
                extra[1] = genre;
                extra[2] = title;
                extra[3] = artist;
                extra[4] = album;
                extra[5] = track;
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
    public void createSongExtra(String id, String title, String artist, String album, String track, String art, String genre) {
        // songExists counts a row only if its title is non-null. A matching row with a null title
        // therefore leads to a further insert with the same audio_id, and the updates that follow
        // then write to every row with that id.
        try {
            // An existing row is only updated. Each update method skips a null value, so passing
            // null keeps the stored field.
            if (songExists(id)) {
                insertSongTitle(id, title);
                insertSongArtist(id, artist);
                insertSongAlbum(id, album);
                insertSongTrack(id, track);
                insertSongGenre(id, genre);
                insertSongArt(id, art);
                return;
            }
            Log.d(TAG, "createSongExtra:" + title);
            // The insert stores only audio_id and title. The other fields are written by the
            // separate updates below, each committed on its own, so a failure partway leaves the
            // row with only the fields written so far.
            SQLiteDatabase db = instance.getWritableDatabase(); // open
            db.beginTransaction(); // batch DB run command
            try {
                SQLiteStatement statement = db.compileStatement(SQLINSERT1); // CREATE COMMAND CALL
                // bindString throws IllegalArgumentException for a null id or title. The
                // SQLException catch below does not handle it, so it reaches the caller after
                // endTransaction runs.
                statement.bindString(1, id);
                statement.bindString(2, title);
                statement.execute();
                statement.clearBindings();

                // Marking the transaction successful is what lets endTransaction commit the
                // insert; without it, endTransaction rolls the insert back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction(); // close transaction
            }
            // add track to db extras try
            insertSongTitle(id, title);
            insertSongArtist(id, artist);
            insertSongAlbum(id, album);
            insertSongTrack(id, track);
            insertSongGenre(id, genre);
            insertSongArt(id, art);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the art column of every row with this audio_id and never inserts. With no matching
     * row, nothing is written and the log shows false, and a null id or art returns without
     * touching the database.
     */
    public void insertSongArt(String audioId, String art) {
        if (audioId != null && art != null) {
            try {
                Log.d(TAG, "insertSongArt:" + audioId);
                Log.d(TAG, "insertSongArt:" + art);
                SQLiteDatabase db = instance.getWritableDatabase(); // open
                db.beginTransaction(); // batch DB run command
                try {
                    ContentValues args = new ContentValues();
                    args.put(ART, art);
                    int rowsUpdated = db.update(TABLE1_NAME, args,
                            AUDIO_ID + " = ?", new String[]{audioId});
                    Log.d(TAG, "insertSongArt:" + (rowsUpdated > 0));
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction(); // close transaction
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same update-only pattern as insertSongArt for the genre column, without logging the
     * row count.
     */
    public void insertSongGenre(String audioId, String genre) {
        if (audioId != null && genre != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase(); // open
                db.beginTransaction(); // batch DB run command
                try {
                    ContentValues args = new ContentValues();
                    args.put(GENRE, genre);
                    db.update(TABLE1_NAME, args,
                            AUDIO_ID + " = ?", new String[]{audioId});
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction(); // close transaction
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same pattern for the title column. createSongExtra calls it even right after
     * inserting that title.
     */
    public void insertSongTitle(String audioId, String title) {
        if (audioId != null && title != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase(); // open
                db.beginTransaction(); // batch DB run command
                try {
                    ContentValues args = new ContentValues();
                    args.put(TITLE, title);
                    db.update(TABLE1_NAME, args,
                            AUDIO_ID + " = ?", new String[]{audioId});
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction(); // close transaction
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same pattern for the artist column, which exists only after onUpgrade.
     */
    public void insertSongArtist(String audioId, String artist) {
        if (audioId != null && artist != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase(); // open
                db.beginTransaction(); // batch DB run command
                try {
                    ContentValues args = new ContentValues();
                    args.put(ARTIST, artist);
                    db.update(TABLE1_NAME, args,
                            AUDIO_ID + " = ?", new String[]{audioId});
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction(); // close transaction
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same pattern for the album column.
     */
    public void insertSongAlbum(String audioId, String album) {
        if (audioId != null && album != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase(); // open
                db.beginTransaction(); // batch DB run command
                try {
                    ContentValues args = new ContentValues();
                    args.put(ALBUM, album);
                    db.update(TABLE1_NAME, args,
                            AUDIO_ID + " = ?", new String[]{audioId});
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction(); // close transaction
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same pattern for the track column.
     */
    public void insertSongTrack(String audioId, String track) {
        if (audioId != null && track != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase(); // open
                db.beginTransaction(); // batch DB run command
                try {
                    ContentValues args = new ContentValues();
                    args.put(TRACK, track);
                    db.update(TABLE1_NAME, args,
                            AUDIO_ID + " = ?", new String[]{audioId});
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction(); // close transaction
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Index 2 is the title column in the CREATE_TABLE1 layout (_id, audio_id, title, ...). This
     * returns true only when the first matching row has a non-null title, and no row, a null title
     * or a failed query all give false.
     */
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
                String title = cursor.getString(2);
                boolean exists = title != null;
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

    /**
     * Reports only whether the static instance field is set; it does not open or query the
     * database.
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

    /**
     * Returns false on any error as well as on an absent column, and in both cases onUpgrade then
     * attempts the ALTER for that column.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        Cursor mCursor = null;
        try {
            // Query no rows, only the columns
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            if (mCursor.getColumnIndex(columnToCheck) != -1)
                return true;
            else
                return false;
        } catch (Exception e) {
            // Something went wrong. Missing the database? The table?
            return false;
        } finally {
            // The finally block also runs after both returns above, so the cursor is closed on
            // every path.
            if (mCursor != null) mCursor.close();
        }
    }

}
