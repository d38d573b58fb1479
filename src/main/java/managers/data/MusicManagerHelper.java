/*
 * Keeps the app's shared playback plumbing in static state. It seeds the global lists and sort
 * preferences in Constants, starts the song scan, and holds one AudioManager, focus listener,
 * lock-screen RemoteControlClient and media-button receiver for every caller. initSongsService
 * should run first, because lockScreenControls, initBlueTooth and unregisterAudioManager
 * dereference mAudioManager and Constants.localDataBase, and their catch blocks swallow the
 * failure when either is null. Two flags record whether a focus change, rather than the user,
 * paused the song player or the radio, so a later focus gain resumes only that playback. The
 * remaining methods save and restore the last screen through LocalDataBase keys, open a file
 * passed in by URI, and write MediaStore rows.
 */
package managers.data;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicManagerService;
import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;
import java.util.List;

import managers.UI.PlayerUiHelper;
import managers.other.IntentManager;
import managers.other.PhysicalMediaButtonsReceiver;

import objects.Constants;
import objects.LocalDataBase;
import objects.PlayList;
import objects.Song;

import view.adapters.AdvancedArrayAdapter;

/**
 * All members are static, so the fields below live as long as the process and are shared by every
 * caller; nothing here is tied to one Context instance.
 */
public class MusicManagerHelper {

    private static String TAG = MusicManagerHelper.class.getName();

    /**
     * Public so other code can reach the same instance. It stays null until initAudioManager first
     * runs and is fetched again on each call with reFocus true.
     */
    public static AudioManager mAudioManager;
    /**
     * Kept so unregisterAudioManager can abandon focus with the same listener object that was
     * passed to requestAudioFocus.
     */
    private static AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;
    /**
     * Set only when a focus loss paused the song player. The gain branch resumes the player only
     * while it is true, so a pause made by the user is not undone. lockScreenControls and
     * lockControlsPlay pass it as reFocus, so a pending focus pause makes them request focus
     * again.
     */
    private static boolean pauseByFocusChanged = false;
    /**
     * Radio counterpart of pauseByFocusChanged. Only a transient loss sets it, so only a transient
     * loss leads to a radio restart on gain.
     */
    private static boolean pauseRadioByFocusChanged = false;

    /**
     * Built once in initBlueTooth and then reused, so the component that was registered is the
     * same one unregisterAudioManager unregisters.
     */
    private static ComponentName mBlueTooth;
    /**
     * Created lazily by initRemoteControllerClientIfNeeded. The lockControls methods do nothing
     * while it is still null.
     */
    private static RemoteControlClient mRemoteControlClient;
    /**
     * Holds the dynamically registered receiver, because unregisterReceiver needs the exact object
     * that was registered.
     */
    private static PhysicalMediaButtonsReceiver mMediaButtonReceiver;

    /**
     * Each list is created only when it is null, so calling this again keeps existing contents.
     * The preference store is created before any preference is read. Then the song scan starts,
     * and audio focus and the media-button component are set up last, because initBlueTooth uses
     * the mAudioManager that initAudioManager sets.
     */
    public static void initSongsService(Context applicationContext) {
        Log.d(TAG, "initSongsService");

        if (Constants.songsList == null) {
            Constants.songsList = new LinkedList<>();
        }

        if (Constants.songsPlayList == null) {
            Constants.songsPlayList = new LinkedList<>();
        }

        if (Constants.songsShuffle == null) {
            Constants.songsShuffle = new LinkedList<>();
        }

        if (Constants.albumsList == null) {
            Constants.albumsList = new LinkedList<>();
        }

        if (Constants.albumsGrid == null) {
            Constants.albumsGrid = new LinkedList<>();
        }

        if (Constants.artistsList == null) {
            Constants.artistsList = new LinkedList<>();
        }

        if (Constants.artistsAlbumsGrid == null) {
            Constants.artistsAlbumsGrid = new LinkedList<>();
        }

        if (Constants.artistsGrid == null) {
            Constants.artistsGrid = new LinkedList<>();
        }

        if (Constants.songsPlayList == null) {
            Constants.songsPlayList = new LinkedList<>();
        }

        if (Constants.queueList == null) {
            Constants.queueList = new LinkedList<>();
        }

        // Created once and kept; every preference read in this class goes through this instance.
        if (Constants.localDataBase == null)
            Constants.localDataBase = new LocalDataBase(applicationContext);

        // Any stored value that is not "name" when case is ignored is replaced, so sort_by is
        // forced back to name.
        if (!Constants.localDataBase.getString("sort_by").equalsIgnoreCase("name")) {
            Constants.localDataBase.putString("sort_by", "name");
        }

        // Keeps name, number or the album tag and resets anything else, such as an empty or
        // unknown value, to name. A null from getString would throw here, because equalsIgnoreCase
        // is called on the returned value.
        if (!Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("name") && !Constants.localDataBase.getString(
                "sort_inner_artist_by").equalsIgnoreCase("number") && !Constants.localDataBase.getString("sort_inner_artist_by")
                        .equalsIgnoreCase(Constants.albumTag)) {
            Constants.localDataBase.putString("sort_inner_artist_by", "name");
        }

        // The inner artist-album sort accepts only name and number; any other value falls back to
        // name.
        if (!Constants.localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("name") && !Constants.localDataBase
                .getString("sort_inner_artist_album_by").equalsIgnoreCase("number")) {
            Constants.localDataBase.putString("sort_inner_artist_album_by", "name");
        }

        // Same rule for the inner album sort: only name or number survive.
        if (!Constants.localDataBase.getString("sort_inner_album_by").equalsIgnoreCase("name") && !Constants.localDataBase
                .getString("sort_inner_album_by").equalsIgnoreCase("number")) {
            Constants.localDataBase.putString("sort_inner_album_by", "name");
        }

        // The log text marks 0 as filter off and the fixed value as filter on. Nothing in this
        // class reads fileSizeFilter; it is left for the scanning code to use.
        if (!Constants.localDataBase.getBoolean("filter_small_files")) {
            Log.d(TAG, "Size Filter OFF");
            Constants.fileSizeFilter = 0;
        } else {
            Log.d(TAG, "Size Filter ON");
            Constants.fileSizeFilter = 1048576;
        }

        // Shuffle is stored as a boolean and repeat as an int mode. Both are copied from the store
        // into Constants at setup.
        Constants.isShuffle = Constants.localDataBase.getBoolean("shuffle");
        Constants.isRepeat = Constants.localDataBase.getInt("repeat");

        Log.d(TAG, "Rescan in Create Service");
        // Starts the async song scan through IntentManager and passes null for both trailing
        // arguments. It runs after the preferences above are settled.
        IntentManager.startAsyncManager(applicationContext, Constants.ASYNC_TYPE.SONG_SCAN.getValue(), null, null);
        // With reFocus false, focus is requested only when no AudioManager is held yet, so a
        // second service init does not register a second listener.
        initAudioManager(applicationContext, false, false);
        // Must follow initAudioManager, because registering the media-button component
        // dereferences mAudioManager.
        initBlueTooth(applicationContext);
    }

    /**
     * Refreshes the lock-screen and Bluetooth metadata for Constants.selectedSongToPlay. It first
     * requests focus again if a focus loss had paused playback, then either fills the
     * RemoteControlClient or, when lockscreen_off is set, marks the client stopped. Any exception,
     * including one caused by a null selected song, is printed and swallowed, and the steps after
     * it are skipped.
     */
    public static void lockScreenControls(final Context applicationContext, final Bitmap lockScreenCover) {
        try {
            initAudioManager(applicationContext, pauseByFocusChanged, false);
            initBlueTooth(applicationContext);

            if (!Constants.localDataBase.getBoolean("lockscreen_off")) {
                Log.d(TAG, "Init Lockscreen Meta");

                initRemoteControllerClientIfNeeded(applicationContext);
                // Transport flags expose pause, next and previous only, combined as a bitmask the
                // lock screen reads.
                mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

                mRemoteControlClient.setTransportControlFlags(
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                                RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                                RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);

                // editMetadata(true) starts from empty metadata, so any field left out is cleared
                // rather than kept from the previous song. apply commits artist, album, title and
                // artwork together.
                mRemoteControlClient.editMetadata(true)
                        .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, Constants.selectedSongToPlay.getArtist())
                        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, Constants.selectedSongToPlay.getAlbum())
                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, Constants.selectedSongToPlay.getTitle())
                        .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, lockScreenCover)
                        .apply();

                // player may be null before playback starts. Only a running player leads to
                // lockControlsPlay, which also requests focus again while pauseByFocusChanged is
                // set.
                if (MusicManagerService.player != null && MusicManagerService.player.isPlaying()) {
                    MusicManagerHelper.lockControlsPlay(applicationContext);
                }
            } else {
                Log.d(TAG, "Clear Lockscreen Meta");
                // Only sets the stopped state on a client that already exists; no client is
                // created when the preference is off.
                MusicManagerHelper.lockControlsHide();
            }

            // The metadata broadcast goes out only while audio is routed over Bluetooth A2DP.
            if (mAudioManager.isBluetoothA2dpOn()) {
                Log.d("AudioManager", "isBluetoothA2dpOn() = true");
                onBluetoothTrackChanged(applicationContext,
                        Constants.selectedSongToPlay.getTitle(),
                        Constants.selectedSongToPlay.getArtist(),
                        Constants.selectedSongToPlay.getAlbum());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new receiver on every call and registers it at the highest system priority for
     * media-button broadcasts. The field keeps only the most recent receiver, and that is the one
     * unregisterPhysicalMediaButtons removes.
     */
    public static void registerPhysicalMediaButtons(Context applicationContext) {
        try {
            mMediaButtonReceiver = new PhysicalMediaButtonsReceiver();

            IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
            mediaFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            applicationContext.registerReceiver(mMediaButtonReceiver, mediaFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the stored receiver. The field is not cleared afterwards, so a second call
     * raises IllegalArgumentException, which the catch prints.
     */
    public static void unregisterPhysicalMediaButtons(Context applicationContext) {
        try {
            if (mMediaButtonReceiver != null) {
                applicationContext.unregisterReceiver(mMediaButtonReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the client only once. Its PendingIntent targets a media-button broadcast at
     * PhysicalMediaButtonsReceiver, so lock-screen buttons reach that receiver. It needs
     * mAudioManager to be set, which lockScreenControls arranges by calling initAudioManager
     * first.
     */
    private static void initRemoteControllerClientIfNeeded(Context applicationContext) {
        if (mRemoteControlClient == null) {

            ComponentName myEventReceiver = new ComponentName(applicationContext, PhysicalMediaButtonsReceiver.class.getName());
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(myEventReceiver);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(applicationContext, 0, mediaButtonIntent, 0);

            mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);

            mAudioManager.registerRemoteControlClient(mRemoteControlClient);
        }
    }

    /**
     * Requests focus again only when pauseByFocusChanged is true or no manager exists yet, then
     * marks an existing client as playing.
     */
    public static void lockControlsPlay(Context applicationContext) {
        try {
            initAudioManager(applicationContext, pauseByFocusChanged, false);

            if (mRemoteControlClient != null) {
                mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before lockScreenControls has created a client, this does nothing.
     */
    public static void lockControlsPause() {
        try {
            if (mRemoteControlClient != null) {
                mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stopped, unlike paused, is the state used when lock-screen metadata is turned off. Like the
     * other two, it does nothing without a client.
     */
    public static void lockControlsHide() {
        try {
            if (mRemoteControlClient != null) {
                mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts track, artist and album as extras of the metachanged action. The artist and album
     * extra keys come from Constants tags, while the track key is a literal.
     */
    private static void onBluetoothTrackChanged(Context applicationContext, String track, String artist, String album) {
        Intent avrcp = new Intent("com.android.music.metachanged");
        avrcp.putExtra("track", track);
        avrcp.putExtra(Constants.artistTag, artist);
        avrcp.putExtra(Constants.albumTag, album);
        applicationContext.sendBroadcast(avrcp);
    }

    /**
     * Fetches AudioManager and requests lasting focus on the music stream with a new listener. It
     * does this only when no manager is held yet or reFocus is true; otherwise it returns without
     * changes. The sticky_on preference chooses between a listener that pauses on loss and resumes
     * on gain, and one that resumes on every change.
     */
    public static void initAudioManager(final Context applicationContext, boolean reFocus, boolean fromPlayer) {
        try {
            if ((mAudioManager == null) || reFocus) {
                mAudioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);

                // Read each time the listener is rebuilt, so a changed preference takes effect on
                // the next refocusing call.
                if (!Constants.localDataBase.getBoolean("sticky_on")) {
                    mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                        @Override
                        public void onAudioFocusChange(int focusChange) {
                            // On transient loss the song player takes priority: the radio is
                            // paused only when no song is playing. The flag is set before pausing,
                            // so the later gain can tell a focus pause from a user pause.
                            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                                try {
                                    Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");

                                    if (MusicManagerService.player != null &&
                                            MusicManagerService.player.isPlaying() &&
                                            Constants.selectedSongToPlay != null) {

                                        pauseByFocusChanged = true;
                                        MusicEventsManager.pauseEvent(applicationContext, true, false);
                                    } else {
                                        if (MusicManagerService.radioPlayer != null && MusicManagerService.radioPlayer.isPlaying()) {
                                            pauseRadioByFocusChanged = true;
                                            MusicManagerService.radioPlayer.pause();
                                        }
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                                try {
                                    Log.d(TAG, "AUDIOFOCUS_GAIN");

                                    // Resumes only a song that a focus loss paused. For example,
                                    // if the user pauses and then a call ends and gain arrives,
                                    // the flag is still false and nothing restarts.
                                    if (MusicManagerService.player != null && MusicManagerService.player
                                            .isPaused() && pauseByFocusChanged && Constants.selectedSongToPlay != null) {

                                        // The flag is cleared before playEvent runs, so a repeated
                                        // gain callback does not resume playback a second time.
                                        pauseByFocusChanged = false;
                                        MusicEventsManager.playEvent(applicationContext, true);
                                    } else {
                                        // The radio restarts only when pauseRadioByFocusChanged is
                                        // set, and only the transient-loss branch sets it.
                                        if (MusicManagerService.radioPlayer != null && pauseRadioByFocusChanged) {
                                            pauseRadioByFocusChanged = false;
                                            MusicManagerService.radioPlayer.start();
                                        }
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }

                            } else if (focusChange == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                                try {
                                    // A failed request is only logged; playback is left as it is.
                                    Log.d(TAG, "AUDIOFOCUS_REQUEST_FAILED");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                                try {
                                    Log.d(TAG, "AUDIOFOCUS_LOSS");

                                    // A permanent loss pauses the song player the same way a
                                    // transient loss does, setting the flag so a later gain
                                    // resumes it. The radio, however, is stopped without setting
                                    // its flag, so gain does not restart it.
                                    if (MusicManagerService.player != null &&
                                            MusicManagerService.player.isPlaying() &&
                                            Constants.selectedSongToPlay != null) {

                                        pauseByFocusChanged = true;
                                        MusicEventsManager.pauseEvent(applicationContext, true, false);
                                    } else {
                                        if (MusicManagerService.radioPlayer != null && MusicManagerService.radioPlayer.isPlaying()) {
                                            MusicManagerService.radioPlayer.stop();
                                        }
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                } else {
                    // Sticky mode: every focus change resumes playback that was paused by a focus change
                    mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                        @Override
                        public void onAudioFocusChange(int focusChange) {
                            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                                try {
                                    Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");

                                    // In this listener the song resumes only when it is paused and
                                    // pauseByFocusChanged is set. Since no branch here sets the
                                    // flag, it must come from a pause made elsewhere.
                                    if (MusicManagerService.player != null &&
                                            MusicManagerService.player.isPaused() && pauseByFocusChanged &&
                                            Constants.selectedSongToPlay != null) {

                                        pauseByFocusChanged = false;
                                        // The flag is cleared before playEvent, as in the other
                                        // listener, so each focus pause leads to at most one
                                        // resume.
                                        MusicEventsManager.playEvent(applicationContext, true);
                                    } else {
                                        if (MusicManagerService.radioPlayer != null && MusicManagerService.radioPlayer.isPlaying()) {
                                            MusicManagerService.radioPlayer.start();
                                        }
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }


                            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                                try {
                                    Log.d(TAG, "AUDIOFOCUS_GAIN");

                                    if (MusicManagerService.player != null &&
                                            MusicManagerService.player.isPaused() && pauseByFocusChanged &&
                                            Constants.selectedSongToPlay != null) {

                                        pauseByFocusChanged = false;
                                        MusicEventsManager.playEvent(applicationContext, true);
                                    } else {
                                        if (MusicManagerService.radioPlayer != null && MusicManagerService.radioPlayer.isPlaying()) {
                                            MusicManagerService.radioPlayer.start();
                                        }
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }

                            } else if (focusChange == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                                try {
                                    Log.d(TAG, "AUDIOFOCUS_REQUEST_FAILED");
                                    if (MusicManagerService.player != null &&
                                            MusicManagerService.player.isPaused() && pauseByFocusChanged &&
                                            Constants.selectedSongToPlay != null) {

                                        pauseByFocusChanged = false;
                                        MusicEventsManager.playEvent(applicationContext, true);
                                    } else {
                                        if (MusicManagerService.radioPlayer != null && MusicManagerService.radioPlayer.isPlaying()) {
                                            MusicManagerService.radioPlayer.start();
                                        }
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                                try {
                                    Log.d(TAG, "AUDIOFOCUS_LOSS");

                                    if (MusicManagerService.player != null && MusicManagerService.player.isPaused() && pauseByFocusChanged &&
                                            Constants.selectedSongToPlay != null) {
                                        pauseByFocusChanged = false;
                                        MusicEventsManager.playEvent(applicationContext, true);
                                    } else {
                                        if (MusicManagerService.radioPlayer != null && MusicManagerService.radioPlayer.isPlaying()) {
                                            MusicManagerService.radioPlayer.start();
                                        }
                                    }
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                }

                // Sits inside the same guard as the listener setup, so focus is requested only on
                // first setup or on a refocusing call. Each such call installs a new listener
                // object, and the previous one is not abandoned here.
                mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives up focus using the stored listener. When fromMainPause is true, it also unregisters
     * the Bluetooth component and the dynamic media-button receiver. If mAudioManager is null the
     * call throws, and the catch prints it.
     */
    public static void unregisterAudioManager(Context applicationContext, boolean fromMainPause) {
        try {
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
            if (fromMainPause) {
                mAudioManager.unregisterMediaButtonEventReceiver(mBlueTooth);
                unregisterPhysicalMediaButtons(applicationContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The component is built only once, but registration runs on every call. It must come after
     * initAudioManager, because it uses mAudioManager.
     */
    public static void initBlueTooth(Context applicationContext) {
        try {
            if (mBlueTooth == null)
                mBlueTooth = new ComponentName(applicationContext, PhysicalMediaButtonsReceiver.class);

            mAudioManager.registerMediaButtonEventReceiver(mBlueTooth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current screen and selection to the store, each inside its own try so one failing
     * field does not stop the rest. Only non-null, non-empty values are written, so a null leaves
     * the previously stored value for that key in place.
     */
    public static void saveMusicState(Context context) {
        try {
            Log.i(TAG, "Save Last App State:");

            try {
                // This saved value is what loadMusicState switches on to choose which screen to
                // restore.
                Constants.localDataBase.putInt("which_fragment", Constants.whichFragment);
                Log.i(TAG, "which_fragment - " + Constants.whichFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (Constants.selectedPlayList != null) {
                    // The playlist id is what gets stored, although the log shows the name;
                    // loadMusicState matches on the id.
                    Constants.localDataBase.putString("playlist_id", Constants.selectedPlayList.getId());
                    Log.i(TAG, "playlist id - " + Constants.selectedPlayList.getName());
                }
            } catch (Exception e) {
            }

            try {
                if (Constants.currentlySelectedAlbum != null && Constants.currentlySelectedAlbum.length() > 0) {
                    Constants.localDataBase.putString("album_name", Constants.currentlySelectedAlbum);
                    Log.i(TAG, "album - " + Constants.currentlySelectedAlbum);
                }
            } catch (Exception e) {
            }

            try {
                if (Constants.currentlySelectedArtist != null && Constants.currentlySelectedArtist.length() > 0) {
                    Constants.localDataBase.putString("artist_name", Constants.currentlySelectedArtist);
                    Log.i(TAG, "artist - " + Constants.currentlySelectedArtist);
                }
            } catch (Exception e) {
            }

            try {
                if (Constants.currentlySelectedAlbumInArtist != null && Constants.currentlySelectedAlbumInArtist.length() > 0) {
                    Constants.localDataBase.putString("artist_album_name", Constants.currentlySelectedAlbumInArtist);
                    Log.i(TAG, "artist album - " + Constants.currentlySelectedAlbumInArtist);
                }
            } catch (Exception e) {
            }

            try {
                // The folder path and the isInSD flag are saved in the same step, so both are
                // written or neither is.
                if (Constants.mainPath != null) {
                    Constants.localDataBase.putString("last_folder_path", Constants.mainPath.getPath());
                    Constants.localDataBase.putBoolean("is_in_sd", Constants.isInSD);
                    Log.i(TAG, "last folder path - " + Constants.mainPath.getPath());
                }
            } catch (Exception e) {
            }

            try {
                if (Constants.selectedSongToPlay != null) {
                    // The song id is saved for the log in loadMusicState; clearMusicState leaves
                    // this key in place.
                    Constants.localDataBase.putString("song_id", Constants.selectedSongToPlay.getId());
                    Log.i(TAG, "song id - " + Constants.selectedSongToPlay.getId());
                }
            } catch (Exception e) {
            }

            try {
                if (Constants.selectedSongToPlay != null) {
                    // If player is null, the exception is swallowed silently and no duration is
                    // saved.
                    Constants.localDataBase.putLong("song_played_duration", MusicManagerService.player.getPlayedDuration());
                    Log.i(TAG, "song played duration - " + MusicManagerService.player.getPlayedDuration());
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches on the saved which_fragment value and moves Main's pager to the matching tab. For
     * album and artist screens, it puts the selection back into Constants before building the song
     * list. The folder and playlist cases always return true; the album and artist cases return
     * true only when the saved name is present. context must be Main; any other type raises
     * ClassCastException, which the outer catch turns into cleared state and false.
     */
    public static boolean loadMusicState(Context context) {
        try {
            Log.i(TAG, "Load Last App State:");
            if (Constants.localDataBase.getString("song_id") != null && Constants.localDataBase
                    .getString("song_id").length() > 0) {
                Log.i(TAG, "song id - " + Constants.localDataBase.getString("song_id"));
            }

            Log.i(TAG, "which_fragment - " + Constants.localDataBase.getInt("which_fragment"));

            switch (Constants.localDataBase.getInt("which_fragment")) {
                // The folder case only switches tabs. It returns true even when the path or the
                // fragment is missing, and it does not clear the saved state.
                case 4:
                    try {
                        Log.i(TAG, "last folder path - " + Constants.localDataBase
                                .getString("last_folder_path"));
                        if (((Main) context).pagerAdapter.getFoldersFragment() != null && Constants.localDataBase
                                .getString("last_folder_path") != null && Constants.localDataBase
                                .getString("last_folder_path").length() > 0) {
                            Log.i(TAG, "song found in folder - " + Constants.localDataBase.getString("last_folder_path"));
                            ((Main) context).fragmentPager.setCurrentItem(Constants.TYPE_FRAGMENT.FOLDERS.getValue());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                // On success the album case clears the saved keys, so the next launch takes the
                // default branch. whichFragment and the album global are set before the pager
                // moves and the list is built.
                case 10:
                    Log.i(TAG, "album - " + Constants.localDataBase.getString("album_name"));
                    try {
                        if (Constants.localDataBase.getString("album_name") != null && Constants.localDataBase.getString(
                                "album_name").length() > 0) {
                            Constants.currentlySelectedAlbum = Constants.localDataBase.getString("album_name");
                            Constants.whichFragment = Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue();

                            ((Main) context).fragmentPager.setCurrentItem(Constants.TYPE_FRAGMENT.ALBUMS.getValue());

                            PlayerUiHelper.initGridToListSongs(context, Constants.albumTag);
                            clearMusicState();
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                // The artist-album case restores both the artist and the album-in-artist, but only
                // artist_album_name is checked for emptiness.
                case 20:
                    try {
                        Log.i(TAG, "artist album - " + Constants.localDataBase
                                .getString("artist_album_name"));
                        if (Constants.localDataBase.getString("artist_album_name") != null && Constants.localDataBase
                                .getString("artist_album_name").length() > 0) {
                            Constants.currentlySelectedArtist = Constants.localDataBase.getString("artist_name");
                            Constants.currentlySelectedAlbumInArtist = Constants.localDataBase.getString("artist_album_name");
                            Constants.whichFragment = Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue();

                            ((Main) context).fragmentPager.setCurrentItem(Constants.TYPE_FRAGMENT.ARTISTS.getValue());

                            PlayerUiHelper.initGridToListSongs(context, Constants.artistAlbumTag);
                            clearMusicState();
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                // Reloads playlists first, then enters every playlist whose id matches the saved
                // one. The loop does not stop at the first match, so duplicate ids would each be
                // entered.
                case 30:
                    try {
                        Log.i(TAG, "playlist id - " + Constants.localDataBase.getString("playlist_id"));
                        if (((Main) context).pagerAdapter.getPlayListFragment() != null && Constants.localDataBase
                                .getString("playlist_id") != null && Constants.localDataBase.getString(
                                "playlist_id").length() > 0) {
                            PlayListsManager.getAllPlayLists(context);
                            for (PlayList item : Constants.playListsNames) {
                                if (item.getId().equals(Constants.localDataBase.getString("playlist_id"))) {
                                    Constants.selectedPlayList = item;
                                    ((Main) context).fragmentPager.setCurrentItem(Constants.TYPE_FRAGMENT.PLAYLISTS.getValue());

                                    Log.i(TAG, "song found in playlistFragment");
                                    PlayListsManager.enterPlaylist(context, ((Main) context).pagerAdapter.getPlayListFragment(),
                                            Constants.localDataBase.getString("playlist_id"));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                // The artist case restores the artist, opens the artist's albums screen, and
                // clears the saved state on success.
                case 200:
                    try {
                        Log.i(TAG, "artist - " + Constants.localDataBase.getString("artist_name"));
                        if (Constants.localDataBase.getString("artist_name") != null && Constants.localDataBase
                                .getString("artist_name").length() > 0) {
                            Constants.currentlySelectedArtist = Constants.localDataBase.getString("artist_name");
                            Constants.whichFragment = Constants.TYPE_FRAGMENT.ARTISTS_ALBUMS_INNER.getValue();

                            ((Main) context).fragmentPager.setCurrentItem(Constants.TYPE_FRAGMENT.ARTISTS.getValue());

                            PlayerUiHelper.initGridToListSongs(context, Constants.artistTag);
                            clearMusicState();
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                // Any other value, including the -1 written by clearMusicState, clears the state
                // again and returns false.
                default:
                    clearMusicState();
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearMusicState();
            return false;
        }
    }

    /**
     * Sets which_fragment to -1 and empties the selection keys. song_id, last_folder_path,
     * is_in_sd and song_played_duration are kept.
     */
    private static void clearMusicState() {
        try {
            Constants.localDataBase.putInt("which_fragment", -1);
            Constants.localDataBase.putString("playlist_id", "");
            Constants.localDataBase.putString("album_name", "");
            Constants.localDataBase.putString("artist_name", "");
            Constants.localDataBase.putString("artist_album_name", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a file passed in by URI. A content URI goes straight to a single-song load. A file URI
     * is matched against the songs list by path and played when found; otherwise the list is
     * emptied and the single file is loaded. Returns false for a null URI, any other scheme, a
     * null songsList, or an exception.
     */
    public static boolean initSpecificFileFromDevice(Context context, Uri mUri) {
        try {
            Log.e(TAG, "Try Play From Files Browser(scheme)");
            if (mUri == null) {
                Log.e(TAG, "Try Play From Files Browser - mUri = null");
                return false;
            }

            String fileToPlayPath = null;
            String foundSongID = null;

            String scheme = mUri.getScheme();

            Log.e(TAG, "Play From Files Browser(scheme):" + scheme);

            // getScheme returns null for a relative URI; equals then throws, and the method
            // returns false through the catch.
            if (scheme.equals("content")) {
                Log.e(TAG, "Play From Files Browser:" + mUri.getPath());
                SongsQueryManager.loadSingleSongFromContentURINoMediaScan(context, mUri);

                return true;
            } else if (scheme.equals("file")) {
                fileToPlayPath = mUri.getPath();

                Log.e(TAG, "Play From Files Browser:" + fileToPlayPath);
                if (Constants.songsList != null) {
                    if (!Constants.songsList.isEmpty()) {
                        for (Song item : Constants.songsList) {
                            // Paths are matched ignoring case, so /sdcard/Music/A.mp3 matches
                            // /SDCARD/music/a.mp3. The first match plays and the method returns.
                            if (item.getPath().equalsIgnoreCase(fileToPlayPath)) {
                                foundSongID = item.getId();
                                MusicCommandsManager.playSong(context, item);
                                return true;
                            }
                        }
                    }

                    // Reached only when nothing matched, because a match returns early. The list
                    // is emptied before the single-file load.
                    if (foundSongID == null) {
                        if (!Constants.songsList.isEmpty())
                            Constants.songsList.clear();

                        SongsQueryManager.loadSingleSongFromFoldersNoMediaScan(context, fileToPlayPath);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Toggles the 432 override on both the Song and its MediaStore row, storing the new state as a
     * text marker in the BOOKMARK column, then redraws the adapter row. The row is found by path
     * and updated by its _ID. If no row matches, nothing changes, not even the Song object.
     */
    public static void updateSongOverride(Context context, AdvancedArrayAdapter songAdapter, int position, Song songToUpdate) {
        try {
            String[] retCol = {MediaStore.Audio.Media._ID};
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor cur = SongsQueryManager.getSpecificSongCursor(context, uri, retCol, songToUpdate.getPath(), null);
            if (cur != null && cur.getCount() != 0) {
                cur.moveToFirst();
                // Only the first row is used when several share the path. The cursor is closed
                // before the update runs.
                int id = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media._ID));
                cur.close();

                Uri updateUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                ContentValues values = new ContentValues();

                // The marker written is the new state: a song that was overridden gets
                // DONT_OVERRIDE_432 and its flag flips to false, and the reverse for one that was
                // not.
                if (songToUpdate.isOverride432()) {
                    values.put(MediaStore.Audio.Media.BOOKMARK, "DONT_OVERRIDE_432");
                    songToUpdate.setOverride432(false);
                    try {
                        // A toast appears only when the toggled song is the one currently selected
                        // to play; the id comparison ignores case.
                        if (Constants.selectedSongToPlay != null && songToUpdate.getId().equalsIgnoreCase(Constants.selectedSongToPlay.getId())) {
                            PlayerUiHelper.showSpecialToast(context, context.getString(R.string.toast_bypass_off));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    values.put(MediaStore.Audio.Media.BOOKMARK, "OVERRIDE_432");
                    songToUpdate.setOverride432(true);
                    try {
                        if (Constants.selectedSongToPlay != null && songToUpdate.getId().equalsIgnoreCase(Constants.selectedSongToPlay.getId())) {
                            PlayerUiHelper.showSpecialToast(context, context.getString(R.string.toast_bypass_on));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                context.getContentResolver().update(updateUri, values, null, null);
                // notifyItemChanged redraws only the row at the given position, which the caller
                // must match to songToUpdate.
                songAdapter.notifyItemChanged(position);
            } else if (cur != null) {
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites DATE_ADDED of the matching MediaStore row with the time of play, in seconds as the
     * column holds. No row means no update.
     */
    public static void updateSongDate(Context context, String songPath) {
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // A null projection asks for all columns, which include the _ID read below.
            Cursor cur = SongsQueryManager.getSpecificSongCursor(context, uri, null, songPath, null);

            if (cur != null && cur.getCount() != 0) {
                cur.moveToFirst();
                int id = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media._ID));
                cur.close();

                Uri updateUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

                ContentValues values = new ContentValues();

                // Integer division drops the fraction, so for example 5,999 ms becomes 5 s.
                long datePlayed = System.currentTimeMillis() / 1000;
                values.put(MediaStore.Audio.Media.DATE_ADDED, datePlayed);

                context.getContentResolver().update(updateUri, values, null, null);
                Log.d(TAG, "updateSongDate - " + datePlayed);
            } else if (cur != null) {
                cur.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Constants flag is checked first; the task list is consulted only when the flag is false.
     */
    public static boolean checkIfAppOpened(Context context) {
        if (Constants.isActivityRunning) {
            return true;
        } else {
            return isRunning(context);
        }
    }

    /**
     * Scans running tasks for one whose base activity belongs to this package, comparing package
     * names ignoring case. Integer.MAX_VALUE asks for all tasks without a cap, although on newer
     * Android versions getRunningTasks returns only the caller's own tasks. Any exception leaves
     * the result false.
     */
    public static boolean isRunning(Context ctx) {
        boolean isActivityFound = false;

        try {
            ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);

            for (ActivityManager.RunningTaskInfo task : taskInfo) {
                if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())) {
                    isActivityFound = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return isActivityFound;
    }
}
