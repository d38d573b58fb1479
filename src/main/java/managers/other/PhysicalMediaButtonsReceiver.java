/*
 * Turns hardware media-button broadcasts into playback actions through MusicEventsManager, reading
 * the player state from MusicManagerService.player. The headset hook button is handled at all
 * times, and a quick second press skips to the next track. The other media keys act only while
 * Constants.isEarphonesPlugged is false. Key releases that reach the switch return early, so the
 * broadcast is left to other receivers. Every other path, including key presses going down, falls
 * through and aborts an ordered broadcast.
 */
package managers.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.pelvinix.music_pitcher.MusicManagerService;

import managers.data.MusicEventsManager;

import objects.Constants;

public class PhysicalMediaButtonsReceiver extends BroadcastReceiver {
    private final static String TAG = PhysicalMediaButtonsReceiver.class.getName();

    /**
     * This is reassigned on every broadcast. It stays null when the intent carries no key event,
     * and then nothing is dispatched.
     */
    private KeyEvent event;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG, "onReceive - PhysicalMediaButtonsReceiver");

        try {
            event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String action = intent.getAction();

        if (action != null) {

            if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {

                Log.i(TAG, "onReceive - Intent.ACTION_MEDIA_BUTTON");

                try {
                    // Only releases are handled, so one physical press triggers one action instead
                    // of one for the down event and one for the up event.
                    if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                        final int actionKey = event.getKeyCode();
                        // Handled key events return without aborting the broadcast
                        switch (actionKey) {
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                                Log.i(TAG, "onReceive - KEYCODE_HEADSETHOOK");
                                // The first press of a double press has already toggled play or
                                // pause on its own. The second press, within 800 ms, then moves to
                                // the next track.
                                if (detectDoubleClickOnMedia()) {
                                    Log.i(TAG, "onReceive - detectDoubleClickOnMedia");
                                    MusicEventsManager.nextEvent(context);
                                } else {
                                    // If there is no player or it is not playing, playEvent is
                                    // called, even when the player is null.
                                    if (MusicManagerService.player != null && MusicManagerService.player.isPlaying()) {
                                        Log.i(TAG, "onReceive - pause");
                                        MusicEventsManager.pauseEvent(context, true, false);
                                    } else {
                                        Log.i(TAG, "onReceive - play");
                                        MusicEventsManager.playEvent(context, true);
                                    }
                                }
                                return;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                Log.i(TAG, "onReceive - KEYCODE_MEDIA_NEXT");
                                // While a headset is plugged in, this key and the ones below it
                                // are ignored. They still return, so the broadcast is not aborted.
                                if(!Constants.isEarphonesPlugged) {
                                    MusicEventsManager.nextEvent(context);
                                }
                                return;
                            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                                Log.i(TAG, "onReceive - KEYCODE_MEDIA_FAST_FORWARD");
                                if(!Constants.isEarphonesPlugged) {
                                    MusicEventsManager.nextEvent(context);
                                }
                                return;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                Log.i(TAG, "onReceive - KEYCODE_MEDIA_PREVIOUS");
                                if(!Constants.isEarphonesPlugged) {
                                    MusicEventsManager.previousEvent(context);
                                }
                                return;
                            case KeyEvent.KEYCODE_MEDIA_REWIND:
                                Log.i(TAG, "onReceive - KEYCODE_MEDIA_REWIND");
                                if(!Constants.isEarphonesPlugged) {
                                    MusicEventsManager.previousEvent(context);
                                }
                                return;
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                Log.i(TAG, "onReceive - KEYCODE_MEDIA_PLAY_PAUSE");
                                // Unlike the headset hook, this does nothing when no player
                                // exists.
                                if(!Constants.isEarphonesPlugged) {
                                    if (MusicManagerService.player != null && MusicManagerService.player.isPlaying()) {
                                        MusicEventsManager.pauseEvent(context, true, false);
                                    } else if (MusicManagerService.player != null) {
                                        MusicEventsManager.playEvent(context, true);
                                    }
                                }
                                return;
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                                Log.i(TAG, "onReceive - KEYCODE_MEDIA_STOP");
                                if(!Constants.isEarphonesPlugged) {
                                    MusicEventsManager.pauseEvent(context, true, false);
                                }
                                return;
                            case KeyEvent.ACTION_DOWN:
                                Log.i(TAG, "onReceive - ACTION_DOWN");
                                if(Constants.isEarphonesPlugged) {
                                    if (MusicManagerService.player != null && MusicManagerService.player.isPlaying()) {
                                        MusicEventsManager.pauseEvent(context, true, false);
                                    } else {
                                        MusicEventsManager.playEvent(context, true);
                                    }
                                }
                                return;
                            case KeyEvent.ACTION_UP:
                                Log.i(TAG, "onReceive - ACTION_UP");
                                return;
                            // Unrecognised keys are only logged. Returning here still leaves the
                            // broadcast unaborted.
                            default:
                                Log.i(TAG, "onReceive - " + actionKey);
                                return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // This is reached for a null or non-media-button action, a missing key event, a key-down
        // event, or a caught exception. Aborting an ordered broadcast keeps lower-priority
        // receivers from seeing it.
        try {
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This is static, so it is shared by every receiver instance. Because it starts at 0, the
     * first press after process start always counts as a single press.
     */
    private static long lastClickTime = 0;
    /**
     * Compares the current press with the previous one and records the current time in either
     * case. For example, a previous press at 10,000 ms and a current one at 10,500 ms give a delta
     * of 500, which counts as a double press. A current press at 11,000 ms gives 1,000, which does
     * not. A third press within 800 ms of the second also counts as a double press.
     */
    private synchronized boolean detectDoubleClickOnMedia() {
        final long DOUBLE_CLICK_TIME_DELTA = 800;//milliseconds

        long clickTime = System.currentTimeMillis();

        Log.d(TAG, "clickTime - " + clickTime);
        Log.d(TAG, "lastClickTime - " + lastClickTime);
        long delta = clickTime - lastClickTime;
        Log.d(TAG, "delta - " + delta);
        boolean doubleClick = false;

        // The limit is inclusive, so a gap of exactly 800 ms still counts as a double press.
        if (delta <= DOUBLE_CLICK_TIME_DELTA) {
            lastClickTime = clickTime;
            doubleClick = true;
        } else {
            lastClickTime = clickTime;
        }
        return doubleClick;
    }

}
