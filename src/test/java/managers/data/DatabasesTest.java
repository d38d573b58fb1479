/*
 * Writes and reads song extras and lyrics through the singleton SongExtrasDatabase and
 * SongLyricsDatabase, before and after a version upgrade. setUp clears both singletons and sets
 * the extras version back to 3, since static fields outlive a test, so each test gets new
 * instances at version 3.
 */
package managers.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SongExtrasDatabase.instance = null;
        SongExtrasDatabase.DATABASE_VERSION = 3;
        SongLyricsDatabase.instance = null;
    }

    @Test
    public void allSixExtrasAreReadBackBeforeAndAfterAnUpgrade() {
        SongExtrasDatabase db = SongExtrasDatabase.getInstance(context);
        db.createSongExtra("7", "Alpha", "Ann", "First", "1", "art.png", "Jazz");
        // The read-back order is art, genre, title, artist, album and then the fifth argument, not
        // the order the arguments were passed in.
        assertArrayEquals(new String[]{"art.png", "Jazz", "Alpha", "Ann", "First", "1"}, db.getAllExtrasFromId("7"));
        try {
            // An all-null extra is rejected with IllegalArgumentException and must leave no open
            // transaction behind.
            db.createSongExtra("9", null, null, null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(db.getWritableDatabase().inTransaction());
        }

        db.close(); // as when an update opens the file anew
        db = SongExtrasDatabase.getInstance(context, 4);
        db.createSongExtra("7", "Alpha 2", "Ann", "First", "1", "art2.png", "Blues");
        assertArrayEquals(new String[]{"art2.png", "Blues", "Alpha 2", "Ann", "First", "1"}, db.getAllExtrasFromId("7"));
        // Writing id 7 again after the upgrade replaces the row: the songs table holds one row,
        // and an unknown id reads as two nulls.
        assertEquals(1, db.getReadableDatabase().query("songs", null, null, null, null, null, null).getCount());
        assertArrayEquals(new String[2], db.getExtraFromId("8"));
    }

    @Test
    public void lyricsAreReadBackAlsoAfterAnUpgradeAndUnknownIdReadsNull() {
        SongLyricsDatabase db = SongLyricsDatabase.getInstance(context);
        db.createSongExtra("7", "la la");
        // A second write for the same id replaces the lyrics; the second element of the read-back
        // stays null.
        db.createSongExtra("7", "la la la");
        assertArrayEquals(new String[]{"la la la", null}, db.getExtraFromId("7"));
        assertArrayEquals(new String[2], db.getExtraFromId("8"));

        db.onUpgrade(db.getWritableDatabase(), 1, 2); // as a raised version does
        db.createSongExtra("7", "la");
        assertArrayEquals(new String[]{"la", null}, db.getExtraFromId("7"));
    }
}
