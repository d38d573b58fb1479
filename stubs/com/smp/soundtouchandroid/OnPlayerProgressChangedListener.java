// Stand-in for the listener interface of the SoundTouch Android player library, which no registry
// serves: the six callbacks that MusicManagerService overrides.
package com.smp.soundtouchandroid;

public interface OnPlayerProgressChangedListener {
    void onTrackStarted(boolean restartSongsUI, boolean updateNotification);

    void onTrackPaused();

    void onTrackPitchOverride(boolean override, boolean updateNotification);

    void onTrackProgressChanged(int track, double currentPercentage, long position);

    void onTrackEnd(int track);

    void onExceptionThrown(String string);
}
