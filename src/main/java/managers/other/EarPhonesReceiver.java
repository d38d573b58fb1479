/*
 * Records whether a headset is plugged in and, when the app is open, pauses or resumes playback as
 * the headset is unplugged or plugged. The plug state is stored in the shared
 * Constants.isEarphonesPlugged flag. PhysicalMediaButtonsReceiver reads that flag to decide which
 * media keys it acts on. Playback only changes when the stored "listen_earphones" setting is true,
 * and it goes through MusicEventsManager.
 */
package managers.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvinix.music_pitcher.MusicManagerService;

import managers.data.MusicEventsManager;
import managers.data.MusicManagerHelper;

import objects.Constants;

public class EarPhonesReceiver extends BroadcastReceiver {

    public static String TAG = EarPhonesReceiver.class.getName();

    @Override
    public void onReceive(final Context context, Intent intent) {

        if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

            // The plug broadcast reports 0 for unplugged and 1 for plugged. If the extra is
            // missing, the -1 default falls through to the default branch.
            final int state = intent.getIntExtra("state", -1);

            // When the app is not open, nothing runs at all, so the shared flag is not updated
            // either.
            if (MusicManagerHelper.checkIfAppOpened(context)) {

                switch (state) {

                    case 0:
                        try {
                            Constants.isEarphonesPlugged = false;
                            if (Constants.localDataBase.getBoolean("listen_earphones")) {
                                // It only pauses when something is actually playing. A null or
                                // idle player leaves the playback state untouched.
                                if (MusicManagerService.player != null && MusicManagerService.player.isPlaying()) {
                                    Log.d(TAG, "Headset is unplugged");
                                    MusicEventsManager.pauseEvent(context, true, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            Constants.isEarphonesPlugged = true;
                            if (Constants.localDataBase.getBoolean("listen_earphones")) {
                                // It resumes only a player that is paused. A stopped or absent
                                // player is not started just because a headset was plugged in.
                                if (MusicManagerService.player != null && MusicManagerService.player.isPaused()) {
                                    Log.d(TAG, "Headset is plugged");
                                    MusicEventsManager.playEvent(context, true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        Log.d(TAG, "I have no idea what the headset state is");
                }
            }
        }
    }
}
