/*
 * Drives MusicCommandsManager's next and previous commands from a fresh service with Alpha, Beta
 * and Gamma and Alpha playing, checking which song each step selects. Each command is followed by
 * TestHost.settle so the work it starts has run before asserting; the tests set static lists and
 * flags in Constants directly, and setUp's TestHost.reset clears them.
 */
package com.pelvinix.music_pitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import managers.data.MusicCommandsManager;
import objects.Constants;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private final Context context = TestHost.context();

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.playFirstOfThreeSongs();
    }

    /**
     * An unknown title fails the test through the AssertionError that TestHost.song throws.
     */
    private static LinkedList<String> ids(String... titles) {
        LinkedList<String> ids = new LinkedList<>();
        for (String title : Arrays.asList(titles)) {
            ids.add(TestHost.song(title).getId());
        }
        return ids;
    }

    private void next() throws Exception {
        MusicCommandsManager.nextCommand(context, false);
        TestHost.settle();
    }

    private void previous() throws Exception {
        MusicCommandsManager.previousCommand(context);
        TestHost.settle();
    }

    private static String playing() {
        assertTrue(MusicManagerService.player.isPlaying());
        return Constants.selectedSongToPlay.getTitle();
    }

    @Test
    public void nextAndPreviousWalkQueueShuffleSelectedAndCurrentLists() throws Exception {
        // A one-song queue wins over the other lists and is consumed: Gamma plays and the queue is
        // left empty.
        Constants.queueList = ids("Gamma");
        next();
        assertEquals("Gamma", playing());
        assertTrue(Constants.queueList.isEmpty());

        Constants.playingSongsList = ids("Gamma", "Alpha");
        next();
        assertEquals("Alpha", playing());
        previous();
        assertEquals("Gamma", playing());

        Constants.playingSongsList = new LinkedList<>();
        Constants.currentSongsList = ids("Gamma", "Beta");
        next();
        assertEquals("Beta", playing());

        // With shuffle on, songsShuffle decides the order: from Beta, next gives Gamma and
        // previous returns to Beta.
        Constants.isShuffle = true;
        Constants.songsShuffle = ids("Beta", "Gamma", "Alpha");
        next();
        assertEquals("Gamma", playing());
        previous();
        assertEquals("Beta", playing());
    }

    @Test
    public void allSongsPauseAtTheEndUnlessRepeatAll() throws Exception {
        // With no list set, all songs are walked: previous from Alpha, the first, pauses on Alpha;
        // after isRepeat 2 it wraps to Gamma and next wraps back to Alpha.
        previous();
        assertTrue(MusicManagerService.player.isPaused());
        assertEquals("Alpha", Constants.selectedSongToPlay.getTitle());

        Constants.isRepeat = 2;
        previous();
        assertEquals("Gamma", playing());
        next();
        assertEquals("Alpha", playing());

        Constants.isRepeat = 0;
        Constants.playingSongsList = ids("Beta", "Alpha");
        next();
        assertTrue(MusicManagerService.player.isPaused());
    }

    @Test
    public void repeatOneRestartsTheSongThatEnded() throws Exception {
        Constants.isRepeat = 1;
        AudioPlayer432 first = MusicManagerService.player;
        // With isRepeat 1, a true second argument builds a new player that plays Alpha again.
        MusicCommandsManager.nextCommand(context, true);
        TestHost.settle();
        assertNotSame(first, MusicManagerService.player);
        assertEquals("Alpha", playing());
    }

    @Test
    public void songThatEndsWithTheAppClosedPlaysTheNext() throws Exception {
        // Songs are registered as 3000 ms long, so 3.5 s of main-looper time ends Alpha and Beta
        // follows.
        TestHost.play(Duration.ofMillis(3500));
        assertEquals("Beta", playing());
    }
}
