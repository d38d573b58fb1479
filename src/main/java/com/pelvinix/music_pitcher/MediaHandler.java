package com.pelvinix.music_pitcher;

import objects.Constants;

/**
 * The play state the player shows: PLAY_STATE.PLAY or PLAY_STATE.PAUSE.
 */
public class MediaHandler {

    public static int playState = Constants.PLAY_STATE.PAUSE.getValue();

    public static void handlePlayState(int state) {
        playState = state;
    }
}
