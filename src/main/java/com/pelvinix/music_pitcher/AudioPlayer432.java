/*
 * Wraps one prepared MediaPlayer for a single song. It plays at tempo as the speed and at
 * pitchSemi semitones converted to a pitch ratio, and reports start, pause, pitch changes,
 * progress, end and errors to the listener. The constructor prepares synchronously and marks the
 * player initialized; startPlaying, pause and setPitchOverride then act on it. stop releases it
 * for good, after which start, pause and progress calls leave the MediaPlayer alone. The inherited
 * run loop calls reportProgress every 500 ms on its own thread, so the state-changing methods are
 * synchronized on the instance, and the loop ends once stop sets released.
 */
package com.pelvinix.music_pitcher;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.smp.soundtouchandroid.OnPlayerProgressChangedListener;

import java.io.IOException;

/**
 * Plays a file at speed = tempo and pitch = 2^(pitchSemi / 12) through the platform's player, and
 * reports to an OnPlayerProgressChangedListener.
 */
public class AudioPlayer432 extends AudioPlayer432Runnable implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final int track;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private float tempo;
    private float pitchSemi;
    private OnPlayerProgressChangedListener listener;
    private boolean initialized;
    private boolean paused = true;

    /**
     * prepare() blocks until the file is ready and throws IOException if the path can't be opened,
     * so any constructed instance starts out initialized; clearing the shared stopped flag records
     * that a player is live.
     */
    public AudioPlayer432(int track, String path, float tempo, float pitchSemi) throws IOException {
        this.track = track;
        this.tempo = tempo;
        this.pitchSemi = pitchSemi;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();
        initialized = true;
        stopped = false;
    }

    public PlaybackParams getPlaybackParams() {
        // Pitch is a frequency ratio, and 12 semitones double it: pitchSemi -0.32 gives
        // 2^(-0.32/12) ≈ 0.9817, while 0 gives 1.0, the unchanged pitch.
        return new PlaybackParams().setSpeed(tempo).setPitch((float) Math.pow(2, pitchSemi / 12.0));
    }

    public synchronized void startPlaying(boolean restartSongsUI, boolean updateNotification) {
        if (!initialized) {
            return;
        }
        mediaPlayer.start();
        // The params are applied on every start, so a tempo or pitch set while paused takes effect
        // here.
        mediaPlayer.setPlaybackParams(getPlaybackParams());
        paused = false;
        if (listener != null) {
            listener.onTrackStarted(restartSongsUI, updateNotification);
        }
    }

    /**
     * Pauses playback; the listener hears of it when notify is true.
     */
    public synchronized void pause(boolean notify) {
        // Guarded so that a second pause, or a pause after stop, leaves the MediaPlayer alone; the
        // listener is still told whenever notify is set.
        if (initialized && !paused) {
            mediaPlayer.pause();
            paused = true;
        }
        if (notify && listener != null) {
            listener.onTrackPaused();
        }
    }

    /**
     * Changes tempo and pitch of the loaded song, as when its 432 bypass is toggled.
     */
    public synchronized void setPitchOverride(boolean override, float tempo, float pitchSemi, boolean updateNotification) {
        this.tempo = tempo;
        this.pitchSemi = pitchSemi;
        // While paused only the fields change, and startPlaying applies them on resume.
        if (isPlaying()) {
            mediaPlayer.setPlaybackParams(getPlaybackParams());
        }
        if (listener != null) {
            listener.onTrackPitchOverride(override, updateNotification);
        }
    }

    public synchronized void stop() {
        // released ends the progress loop in run; initialized is cleared before release, so later
        // calls skip the released MediaPlayer.
        released = true;
        stopped = true;
        if (initialized) {
            initialized = false;
            paused = true;
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        return initialized && !paused;
    }

    /**
     * The position in the song, in ms.
     */
    public synchronized long getPlayedDuration() {
        // Zero once stopped, since a released MediaPlayer may not be queried.
        return initialized ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void setWakeMode(Context context, int mode) {
        mediaPlayer.setWakeMode(context, mode);
    }

    public void setOnProgressChangedListener(OnPlayerProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected synchronized void reportProgress() {
        if (isPlaying() && listener != null) {
            long position = mediaPlayer.getCurrentPosition();
            listener.onTrackProgressChanged(track, 100.0 * position / Math.max(1, mediaPlayer.getDuration()), position);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        synchronized (this) {
            paused = true;
        }
        if (listener != null) {
            listener.onTrackEnd(track);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onExceptionThrown("Player error " + what + ", " + extra);
        }
        return true;
    }
}
