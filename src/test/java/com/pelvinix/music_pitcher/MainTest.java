/*
 * Launches Main over three seeded songs: Alpha in album First, Beta in Second and Gamma in Third.
 * The tests check what each page lists and what taps and long presses do to playback and to the
 * media store. They also check how a saved screen is restored and how VIEW intents from other apps
 * are played. Helpers build and settle the activity, seed the saved screen straight into
 * SharedPreferences, and read a pager page's rows as strings.
 */
package com.pelvinix.music_pitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import objects.Constants;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private final Context context = TestHost.context();
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.addSong("Alpha", "Ann", "First", null);
        TestHost.addSong("Beta", "Bob", "Second", null);
        TestHost.addSong("Gamma", "Bob", "Third", null);
    }

    /**
     * Each call builds a new activity and replaces controller and main, so later helpers act on
     * the newest launch.
     */
    private void launch(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(Main.class, intent).setup();
        main = controller.get();
        TestHost.settle();
    }

    /**
     * Writes to the same "local_data_base" file that LocalDataBase reads. commit, unlike apply,
     * finishes the write before returning, so the saved screen is stored before launch.
     */
    private void saveScreen(int whichFragment, String key, String value) {
        context.getSharedPreferences("local_data_base", Context.MODE_PRIVATE).edit()
                .putInt("which_fragment", whichFragment).putString(key, value).commit();
    }

    private RecyclerView list(int page) {
        // Idling the main looper lets any pending layout run before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (RecyclerView) main.pagerAdapter.getFragment(page).getView();
    }

    private List<String> rows(int page) {
        RecyclerView list = list(page);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void scannedSongsAppearAndATapPlaysOne() throws Exception {
        launch(null);
        // No song is bypassed yet, so every row ends in "432 Hz".
        assertEquals(Arrays.asList("Alpha  -  432 Hz", "Beta  -  432 Hz", "Gamma  -  432 Hz"), rows(0));
        list(0).getChildAt(1).performClick();
        TestHost.settle();
        assertEquals("Beta", Constants.selectedSongToPlay.getTitle());
        assertEquals(true, MusicManagerService.player.isPlaying());
        // Also checks that Beta's DATE_ADDED column holds a positive number after the tap.
        assertTrue(Long.parseLong(column("Beta", MediaStore.Audio.Media.DATE_ADDED)) > 0);
    }

    /**
     * Returns the requested column of the first row whose TITLE equals the given title, read as a
     * string.
     */
    private String column(String title, String column) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{column}, MediaStore.Audio.Media.TITLE + " = ?", new String[]{title}, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void longPressTogglesTheBypassInTheMediaStoreAndOnTheRow() throws Exception {
        launch(null);
        // A long press on the third row, Gamma, turns its bypass on. The row relabels to 440 Hz
        // and its BOOKMARK column holds "OVERRIDE_432", the same marker StartApp passes to
        // addSong.
        list(0).getChildAt(2).performLongClick();
        assertEquals("Gamma  -  440 Hz (bypass)", rows(0).get(2));
        assertEquals("OVERRIDE_432", column("Gamma", MediaStore.Audio.Media.BOOKMARK));
    }

    @Test
    public void savedAlbumScreenIsRestoredOnEachLaunchAndAnUnknownOneIsNot() throws Exception {
        // 10 is ALBUMS_INNER. The pager opens at index 1 (ALBUMS), which lists only Beta, the one
        // song in album Second.
        saveScreen(10, "album_name", "Second");
        for (int run = 0; run < 2; run++) {
            launch(null);
            assertEquals(Constants.TYPE_FRAGMENT.ALBUMS.getValue(), main.fragmentPager.getCurrentItem());
            assertEquals(Arrays.asList("Beta  -  432 Hz"), rows(1));
            // While the activity runs, the saved screen reads -1; destroying the activity writes
            // 10 back. The loop runs twice to show that the restore also happens on the next
            // launch.
            assertEquals(-1, Constants.localDataBase.getInt("which_fragment"));
            controller.pause().stop().destroy();
            assertEquals(10, Constants.localDataBase.getInt("which_fragment"));
        }

        TestHost.reset();
        // 77 matches no TYPE_FRAGMENT value, so the pager stays on page 0, yet the key is still
        // reset to -1.
        saveScreen(77, "album_name", "Second");
        launch(null);
        assertEquals(0, main.fragmentPager.getCurrentItem());
        assertEquals(-1, Constants.localDataBase.getInt("which_fragment"));
    }

    @Test
    public void savedPlaylistScreenIsRestored() throws Exception {
        ContentValues playlist = new ContentValues();
        playlist.put(MediaStore.Audio.Playlists.NAME, "Mix");
        String id = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist).getLastPathSegment();
        // The members are audio ids 3 and 1 with play orders 0 and 1. Ids follow the seeding order
        // (id 3 is Gamma, as the content URI test shows), so the page lists Gamma before Alpha.
        long[] members = {3, 1};
        for (int i = 0; i < members.length; i++) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, members[i]);
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            context.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(id)), member);
        }
        // 30 is PLAYLISTS_INNER; the pager opens at index 3, PLAYLISTS, and restores the playlist
        // named "Mix".
        saveScreen(30, "playlist_id", id);
        launch(null);
        assertEquals(Constants.TYPE_FRAGMENT.PLAYLISTS.getValue(), main.fragmentPager.getCurrentItem());
        assertEquals(Arrays.asList("Gamma  -  432 Hz", "Alpha  -  432 Hz"), rows(3));
        assertEquals("Mix", Constants.selectedPlayList.getName());
    }

    /**
     * A null string gives a VIEW intent with no data.
     */
    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri));
    }

    @Test
    public void filesFromOtherAppsArePlayed() throws Exception {
        // A file path matching a seeded song plays that song.
        launch(view("file:///sdcard/Music/Beta.mp3"));
        assertEquals("Beta", Constants.selectedSongToPlay.getTitle());
        assertEquals(true, MusicManagerService.player.isPlaying());

        TestHost.reset();
        // A file added without song tags is played with its file name as the title and becomes the
        // only entry of songsList.
        TestHost.addMediaFile("/sdcard/Download/Other.mp3");
        launch(view("file:///sdcard/Download/Other.mp3"));
        assertEquals("Other.mp3", Constants.selectedSongToPlay.getTitle());
        assertEquals(1, Constants.songsList.size());
        assertEquals(true, MusicManagerService.player.isPlaying());

        TestHost.reset();
        // A content URI ending in 3 selects the third seeded song, Gamma.
        launch(view("content://media/external/audio/media/3"));
        assertEquals("Gamma", Constants.selectedSongToPlay.getTitle());
    }

    @Test
    public void aFileOpenedWhileTheAppIsOpenIsPlayed() throws Exception {
        launch(null);
        // newIntent delivers the VIEW intent to the Main that is already running instead of
        // launching another.
        controller.newIntent(view("file:///sdcard/Music/Beta.mp3"));
        TestHost.settle();
        assertEquals("Beta", Constants.selectedSongToPlay.getTitle());
        assertEquals(true, MusicManagerService.player.isPlaying());
    }

    @Test
    public void aMissingUriOrAnUnknownSchemeDoesNothing() throws Exception {
        // Neither launch plays anything: the first intent has no data, and the second has an http
        // scheme, which is neither file nor content.
        launch(view(null));
        launch(view("http://example.invalid/song.mp3"));
        assertNull(Constants.selectedSongToPlay);
        assertNull(MusicManagerService.player);
    }

    @Test
    public void aSongThatEndsWhileTheAppIsOpenPlaysTheNext() throws Exception {
        launch(null);
        list(0).getChildAt(0).performClick();
        TestHost.settle();
        // Advances playback by 3.5 s, long enough for Alpha to finish, so its completion starts
        // Beta.
        TestHost.play(Duration.ofMillis(3500));
        assertEquals("Beta", Constants.selectedSongToPlay.getTitle());
        assertEquals(true, MusicManagerService.player.isPlaying());
    }
}
