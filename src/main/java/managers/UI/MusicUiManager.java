/*
 * Static helpers that tell the rest of the app about playback and scan events, through in-process
 * broadcasts and widget or service intents. Event methods each pick a constant from Constants and
 * pass it to sendInnerBroadcast or to one of the sendAsyncInnerBroadcast overloads. All of these
 * build an Intent with the same action, Constants.BROADCAST_INTENT_ACTION, and send it through
 * LocalBroadcastManager, so receivers tell the two families apart by the extra key. Playback and
 * song-art helpers read shared static state: Constants.selectedSongToPlay, Constants.songsList,
 * Constants.selectedPlayList and MusicManagerService.player. The widget methods near the end go to
 * IntentManager and can also notify the music service.
 */
package managers.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelvinix.music_pitcher.MusicManagerService;
import com.pelvinix.music_pitcher.R;
import com.glidebitmappool.GlideBitmapFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import managers.data.MusicManagerHelper;
import managers.data.StorageHelper;
import managers.other.IntentManager;

import objects.Constants;
import objects.MediaFolder;
import objects.Song;

/**
 * Holds no instance state; every member is static and is called straight on the class.
 */
public class MusicUiManager {

    /**
     * Log tag taken from the class's canonical name, so every message here is filtered under one
     * tag.
     */
    private static final String TAG = MusicUiManager.class.getCanonicalName();

    /**
     * The widget helper first gets PLAY_ACTION and BYPASS from newPlayerUI, and then ALBUM_COVER.
     * If the player is not ready, only the ALBUM_COVER request is sent.
     */
    public static void continuePlayerUI(Context context) {
        newPlayerUI(context);
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.ALBUM_COVER.getValue());
    }

    /**
     * Returns null when no song is selected or when any step throws. Otherwise it returns the
     * song's art, possibly downscaled, or a 50x50 app icon when the song has no art.
     */
    public static Bitmap getCurrentSongBitmap(Context context, boolean dataSaving){
        try {
            Bitmap bitmap = null;
            if (Constants.selectedSongToPlay != null) {
                // Uses the bitmap the song already holds before touching storage.
                bitmap = Constants.selectedSongToPlay.getAlbumArtBitmap();
                if (bitmap == null) {
                    // A failure while loading from the URI is swallowed here, so the method falls
                    // through to the fallback icon instead of returning null.
                    try {
                        Uri uri = Constants.selectedSongToPlay.getAlbumArtUri();
                        bitmap = StorageHelper.getBitmap(context, context.getContentResolver(), uri, dataSaving);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    // A single halving of width and height cuts the byte count to about a quarter.
                    // For example, 200x200 at 4 bytes per pixel is 160000 bytes, which becomes
                    // 100x100 and 40000 bytes. Larger art such as 400x400 (640000 bytes) is still
                    // over the limit after one halving, because only one pass is made.
                    if (bitmap.getByteCount() > 75000) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2, true);
                        Log.d(TAG,"Song Art Part Down Sample");
                    }
                    Log.d(TAG,"Song Art - " + bitmap.getByteCount());
                } else {
                    // Fallback art is decoded at a fixed 50x50, so it never needs the downscale
                    // step above.
                    bitmap = GlideBitmapFactory.decodeResource(context.getResources(), R.mipmap.player_icon_small_color, 50, 50);
                }
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes duplicates from the shared song list, keeping the first occurrence of each song in
     * its original order. This uses Song's equals and hashCode. The cleaned list replaces
     * Constants.songsList even when no broadcast follows.
     */
    public static void songScanUIBroadcast(Context context) {
        Log.i(TAG, "songScanUIBroadcast");
        try {
            // If Constants.songsList is null, this constructor throws, the catch below logs it,
            // and neither the list nor the UI changes.
            LinkedHashSet <Song> songsSet = new LinkedHashSet<>(Constants.songsList);
            Constants.songsList = new LinkedList<>(songsSet);

            // The SONG_SCAN broadcast carries no payload and is sent only when MusicManagerHelper
            // reports the app as opened.
            if(MusicManagerHelper.checkIfAppOpened(context)){
                sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.SONG_SCAN.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends nothing unless a playlist is selected and the given list has at least one song.
     * Duplicates are removed from a new list, so the caller's list and Constants.songsList are
     * left untouched.
     */
    public static void playlistSongScanUIBroadcast(Context context, LinkedList<Song> songs){
        Log.i(TAG, "playlistSongScanUIBroadcast");
        try {
            if(Constants.selectedPlayList != null && songs != null && !songs.isEmpty()) {
                LinkedHashSet<Song> songsSet = new LinkedHashSet<>(songs);
                LinkedList<Song> songsList = new LinkedList<>(songsSet);

                if (MusicManagerHelper.checkIfAppOpened(context)) {
                    sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.PLAYLIST_SCAN.getValue(), songsList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list is replaced with an empty one, so receivers always get an array extra. Passing
     * null straight to the list overload would throw inside new ArrayList and no broadcast would
     * go out. Unlike the playlist scan, this sends whether or not the app is open, and no
     * duplicates are removed.
     */
    public static void playlistCreationSongScanUIBroadcast(Context context, LinkedList<Song> songs){
        Log.d(TAG, "playlistCreationSongScanUIBroadcast");
        if(songs == null){
            songs = new LinkedList<>();
        }
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.PLAYLIST_CREATION_SCAN.getValue(), songs);
    }

    /**
     * Both lists get the same null-to-empty step, so the broadcast always carries both arrays.
     */
    public static void filesSongScanUIBroadcast(Context context, LinkedList<Song> songs, LinkedList<MediaFolder> mediaFolders){
        Log.d(TAG, "filesSongScanUIBroadcast");
        if(songs == null){
            songs = new LinkedList<>();
        }
        if(mediaFolders == null){
            mediaFolders = new LinkedList<>();
        }
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.FILES_SCAN.getValue(), songs, mediaFolders);
    }

    /**
     * The position travels as the int extra, with no range check here.
     */
    public static void selectSongUIBroadcast(Context context, int position){
        Log.d(TAG, "selectSongUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.SONG_SELECT.getValue(), position);
    }

    public static void startRadioBroadcast(Context context){
        Log.d(TAG, "startRadioBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.START_PLAYING_RADIO.getValue());
    }

    public static void radioScanUIBroadcast(Context context){
        Log.d(TAG, "radioScanUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.RADIO_SCAN.getValue());
    }

    public static void playlistScanUIBroadcast(Context context){
        Log.d(TAG, "playlistScanUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.PLAYLIST_SCAN.getValue());
    }

    /**
     * The location string is passed as is under the string extra, and may be null.
     */
    public static void nextSongUIBroadcast(Context context, String location){
        Log.d(TAG, "nextSongUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.LOAD_NEXT_SONG.getValue(), location);
    }

    /**
     * The boolean goes under the boolean extra key.
     */
    public static void updateSongListPitchUIBroadcast(Context context, boolean isFileList){
        Log.d(TAG, "updateSongListPitchUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.SONG_LIST_PITCH.getValue(), isFileList);
    }

    public static void lyricsScanUIBroadcast(Context context, String text){
        Log.d(TAG, "lyricsScanUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.LYRICS_LOAD.getValue(), text);
    }

    public static void lyricsUpdateUIBroadcast(Context context, String text){
        Log.d(TAG, "lyricsUpdateUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.LYRICS_UPDATE.getValue(), text);
    }

    public static void lyricsSearchUIBroadcast(Context context, String text){
        Log.d(TAG, "lyricsSearchUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.LYRICS_SEARCH.getValue(), text);
    }

    public static void artSearchUIBroadcast(Context context, String finalText){
        Log.d(TAG, "artSearchUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.ALBUM_ART_SEARCH.getValue(), finalText);
    }

    public static void artUpdateUIBroadcast(Context context){
        Log.d(TAG, "artUpdateUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.ALBUM_ART_UPDATE.getValue());
    }

    /**
     * When the stored "hide_recent" setting is true, or the list is null, the method returns
     * without sending. The settings lookup sits outside any try, so an exception from it reaches
     * the caller.
     */
    public static void scanRecentUIBroadcast(Context context, LinkedList<Song> songs){
        if(Constants.localDataBase.getBoolean("hide_recent")){
            return;
        }
        if(songs != null) {
            Log.d(TAG, "scanRecentUIBroadcast");
            sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.RECENT_INSERT.getValue(), songs);
        }
    }

    /**
     * The byte array goes out unchanged under the bytes extra.
     */
    public static void combinedPlaylistAlbumsUIBroadcast(Context context, byte[] bitmapByteArray){
        Log.d(TAG, "combinedPlaylistAlbumsUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.COMBINE_ALBUM_ART.getValue(), bitmapByteArray);
    }

    /**
     * Acts only when the service's player exists and reports itself initialized. It then asks the
     * widget helper for PLAY_ACTION, then BYPASS.
     */
    public static void newPlayerUI(Context context){
        try {
            if (MusicManagerService.player != null && MusicManagerService.player.isInitialized()) {
                // If no song is selected, getTitle throws here. The catch logs it and neither
                // widget request is sent.
                Log.i(TAG, "Play Song in Service - " + Constants.selectedSongToPlay.getTitle());
                IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
                IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.BYPASS.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The methods from here to restartBroadcast each send one TYPE_CALLBACK value with no payload,
     * through sendInnerBroadcast.
     */
    public static void newPlayerBroadcast(Context context){
        Log.d(TAG, "newPlayerBroadcast");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.NEW_PLAYER.getValue());
    }

    public static void exitBroadcast(Context context){
        Log.d(TAG, "exitBroadcast");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.EXIT.getValue());
    }

    public static void playBroadcast(Context context){
        Log.d(TAG, "playBroadcast");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
    }

    public static void pauseBroadcast(Context context){
        Log.d(TAG, "pauseBroadcast");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());
    }

    public static void bypassBroadcast(Context context){
        Log.d(TAG, "bypassBroadcast");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.BYPASS.getValue());
    }

    public static void repeatBroadcast(Context context){
        Log.d(TAG, "repeatBroadcast");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.REPEAT.getValue());
    }

    public static void shuffleBroadcast(Context context){
        Log.d(TAG, "shuffleBroadcast");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.SHUFFLE.getValue());
    }

    public static void startTrack(Context context){
        Log.d(TAG, "startTrack");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.TRACK_STARTED.getValue());
    }

    public static void stopTrack(Context context){
        Log.d(TAG, "stopTrack");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.TRACK_END.getValue());
    }

    public static void pauseTrack(Context context){
        Log.d(TAG, "pauseTrack");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.TRACK_PAUSED.getValue());
    }

    public static void pitchTrack(Context context){
        Log.d(TAG, "pitchTrack");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.TRACK_PITCH.getValue());
    }

    public static void startRadio(Context context){
        Log.d(TAG, "startRadio");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_START.getValue());
    }

    public static void stopRadio(Context context){
        Log.d(TAG, "stopRadio");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_STOP.getValue());
    }

    public static void startedRadio(Context context){
        Log.d(TAG, "startedRadio");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_STARTED.getValue());
    }

    public static void stoppedRadio(Context context){
        Log.d(TAG, "stoppedRadio");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_STOPPED.getValue());
    }

    public static void pitchRadio(Context context){
        Log.d(TAG, "pitchRadio");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_PITCH.getValue());
    }

    public static void progressBroadcast(Context context){
        Log.d(TAG, "progressBroadcast");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.PROGRESS.getValue());
    }

    public static void restartBroadcast(Context context){
        Log.d(TAG, "restartBroadcast");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RE_SCAN.getValue());
    }

    /**
     * Inner Broadcast
     */
    public static void sendInnerBroadcast(Context context, int flags) {
        try {
            Log.d(TAG, "sendInnerBroadcast - " + flags);
            // Every broadcast here shares this one action, so one registered receiver gets both
            // families and reads the extras to tell them apart.
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_callback_action", flags);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The async family stores its type under "inner_async_callback_action". The overloads below
     * add at most two payload extras, each under its own key for that payload type.
     */
    public static void sendAsyncInnerBroadcast(Context context, int flags) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + flags);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_async_callback_action", flags);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The int payload goes under "inner_async_callback_int". SONG_SELECT uses it for a list
     * position.
     */
    public static void sendAsyncInnerBroadcast(Context context, int flags, int number) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + flags);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_async_callback_action", flags);
            intent.putExtra("inner_async_callback_int", number);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The string payload goes under "inner_async_callback_string" and is shared by the lyrics,
     * art-search and next-song events.
     */
    public static void sendAsyncInnerBroadcast(Context context, int flags, String text) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + flags);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_async_callback_action", flags);
            intent.putExtra("inner_async_callback_string", text);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean payload goes under "inner_async_callback_boolean".
     */
    public static void sendAsyncInnerBroadcast(Context context, int flags, boolean value) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + flags);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_async_callback_action", flags);
            intent.putExtra("inner_async_callback_boolean", value);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The raw bytes go under "inner_async_callback_bytes".
     */
    public static void sendAsyncInnerBroadcast(Context context, int flags, byte[] bytes) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + flags);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_async_callback_action", flags);
            intent.putExtra("inner_async_callback_bytes", bytes);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is copied into an ArrayList because putParcelableArrayListExtra only takes that
     * type. This also means Song must be Parcelable. A null list makes the copy throw, and the
     * catch then drops the broadcast.
     */
    public static void sendAsyncInnerBroadcast(Context context, int flags, LinkedList<Song> songs) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + flags);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_async_callback_action", flags);
            intent.putParcelableArrayListExtra("inner_async_callback_array", new ArrayList<>(songs));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Songs go under "inner_async_callback_array" and folders under
     * "inner_async_callback_second_array". Either list being null throws during the copy and the
     * broadcast is dropped, which is why filesSongScanUIBroadcast replaces nulls first.
     */
    public static void sendAsyncInnerBroadcast(Context context, int flags, LinkedList<Song> songs, LinkedList<MediaFolder> mediaFolders) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + flags);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_async_callback_action", flags);
            intent.putParcelableArrayListExtra("inner_async_callback_array", new ArrayList<>(songs));
            intent.putParcelableArrayListExtra("inner_async_callback_second_array", new ArrayList<>(mediaFolders));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Widgets and notification updates
     */
    public static void playWidgets(Context context, boolean updateNotificationManager){
        Log.d(TAG,"playWidgets");
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
        if(updateNotificationManager){
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PLAY_ACTION.getValue());
        }
    }

    /**
     * Widgets always get PAUSE_ACTION. If the service is running, its notification gets a pause
     * update and closeNotification is ignored. Only when it is not running does closeNotification
     * send CLOSE_NOTIFICATION, which comes from TYPE_CALLBACK rather than the notification-update
     * enum. When both flags are false, only the widgets change.
     */
    public static void pauseWidgets(Context context, boolean serviceRunning, boolean closeNotification){
        Log.d(TAG,"pauseWidgets");
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());
        if(serviceRunning){
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PAUSE_ACTION.getValue());
        } else if(closeNotification){
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_CALLBACK.CLOSE_NOTIFICATION.getValue());
        }
    }

    public static void bypassWidgets(Context context, boolean updateNotificationManager){
        Log.d(TAG,"bypassWidgets");
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.BYPASS.getValue());
        if(updateNotificationManager){
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.BYPASS.getValue());
        }
    }

    public static void shuffleWidgets(Context context, boolean updateNotificationManager){
        Log.d(TAG,"shuffleWidgets");
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.SHUFFLE.getValue());
        if(updateNotificationManager){
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.SHUFFLE.getValue());
        }
    }

    public static void repeatWidgets(Context context, boolean updateNotificationManager){
        Log.d(TAG,"repeatWidgets");
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.REPEAT.getValue());
        if(updateNotificationManager){
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.REPEAT.getValue());
        }
    }
}
