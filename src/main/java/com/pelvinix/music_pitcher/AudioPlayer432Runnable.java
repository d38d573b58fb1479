package com.pelvinix.music_pitcher;

/**
 * The playback loop of a player, on the thread the service starts: it reports the progress until
 * the player stops.
 */
public abstract class AudioPlayer432Runnable implements Runnable {

    /**
     * True once the last started player has stopped, or before any player started.
     */
    public static volatile boolean stopped = true;
    protected volatile boolean released = false;

    @Override
    public void run() {
        while (!released) {
            reportProgress();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected abstract void reportProgress();
}
