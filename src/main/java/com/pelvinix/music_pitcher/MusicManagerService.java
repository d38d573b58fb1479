/*
 * Runs audio playback in the background and keeps an ongoing media notification in step with it.
 * onStartCommand reads an integer "action" extra: HANDLE_PLAYER stops the shared static player and
 * starts a new one for Constants.selectedSongToPlay, while any other action goes to
 * doActionOnNotification. Main, close and stop-foreground actions run straight away; the rest are
 * sent as Message.arg1 to a NotificationHandler on a background HandlerThread, which fires the
 * matching playback event and then rebuilds or refreshes the RemoteViews notification under id
 * 101. State is shared through static fields here and in Constants, and the service registers as
 * the player's listener so its track callbacks drive widgets, lock-screen controls and
 * auto-advance. performRealExit releases the player, radio, receiver and notification, and is
 * reached from STOP_FOREGROUND or from onDestroy.
 */
package com.pelvinix.music_pitcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.glidebitmappool.GlideBitmapPool;
import com.smp.soundtouchandroid.OnPlayerProgressChangedListener;

import managers.UI.MusicUiManager;
import managers.data.ArrayHelper;
import managers.data.MusicCommandsManager;
import managers.data.MusicEventsManager;
import managers.data.MusicManagerHelper;
import managers.data.StorageHelper;
import managers.other.EarPhonesReceiver;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

/**
 * A started, unbound service that also receives the audio player's track callbacks through
 * OnPlayerProgressChangedListener.
 */
public class MusicManagerService extends Service implements OnPlayerProgressChangedListener {

    /**
     * Set to true only by the STOP_FOREGROUND action; onTaskRemoved calls the superclass method
     * only while it is true.
     */
    public boolean destroyService = false;
    public static String TAG = MusicManagerService.class.getName();
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Static so other classes can reach the current player; playAfterStop replaces it for each
     * song, and handlePlayer and performRealExit set it to null after stopping it.
     */
    public static AudioPlayer432 player;
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Set true in onCreate and false in onDestroy; while it is false, onStartCommand runs
     * initServiceEssentials again.
     */
    public static boolean isServiceActive = false;
    private EarPhonesReceiver earReceiver;
    private RemoteViews notificationLayout;
    private RemoteViews notificationSmallLayout;
    /**
     * Only stopped and released here, in performRealExit, inside its own try so an exception there
     * (a null player included) does not skip the rest of the exit.
     */
    public static MediaPlayer radioPlayer;
    /**
     * Background thread whose looper NotificationHandler runs on, so notification building happens
     * off the thread that calls onStartCommand.
     */
    private HandlerThread notificationHandlerThread;
    private Handler notificationHandler;
    public static PowerManager.WakeLock mWakeLock = null;
    /**
     * Song whose cover art was last put into the notification; buildNotification compares ids
     * against it so art is loaded only when the song changes.
     */
    private Song lastPlayedSong;
    /**
     * Drawable ids for the play, shuffle and repeat buttons; decideNotificationButtons fills them
     * and setNotificationViews reads them, so decide must run first.
     */
    private int play;
    private int shuffle;
    private int repeat;
    /**
     * Loaded once from string resources by initServiceEssentials; a null value also tells
     * onStartCommand that setup has not run yet.
     */
    public static String bypassText;
    public static String noBypassText;


    public MusicManagerService() {
    }

    /**
     * Service cannot be bound
     *
     * @param intent
     * @return null
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.d(TAG, "Service Started");

            if (!Constants.isScanning) {
                Log.d(TAG, "not scanning");
            }

            if (Constants.songsList == null) {
                Log.d(TAG, "Constants.songsList is null");
            }

            if (Constants.songsList != null && Constants.songsList.isEmpty()) {
                Log.d(TAG, "Constants.songsList is empty");
            }

            if (Constants.folder432File == null) {
                Log.d(TAG, "Constants.folder432File is null");
            }

            if (!isServiceActive) {
                Log.d(TAG, "service not active");
            }

            if (bypassText == null) {
                Log.d(TAG, "bypass text is null");
            }
            // Since && binds tighter than ||, setup runs when (not scanning and the song list is
            // null or empty or folder432File is null), or bypassText is null, or the service is
            // inactive. For example, with a scan running and an empty list, setup runs only if one
            // of the last two checks holds.
            if (!Constants.isScanning &&
                    (Constants.songsList == null || Constants.songsList.isEmpty() || Constants.folder432File == null) ||
                    bypassText == null ||
                    !isServiceActive) {
                initServiceEssentials();
                Log.d(TAG, "Service Started - initServiceEssentials()");
            }

            // -1 is the no-action value; a null intent arrives when the system restarts this
            // sticky service, and then nothing is dispatched.
            if (intent != null && intent.getIntExtra("action", -1) != -1) {
                // HANDLE_PLAYER goes straight to handlePlayer on this thread; every other value,
                // notification button codes included, goes to doActionOnNotification.
                if (intent.getIntExtra("action", -1) == Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue()) {
                    // Each dispatched action empties the bitmap pool first.
                    GlideBitmapPool.clearMemory();
                    handlePlayer();
                } else {
                    GlideBitmapPool.clearMemory();
                    doActionOnNotification(intent.getIntExtra("action", -1));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent is handled above.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service Created");
        // Marked active before setup so the flag already holds when setup and media-button
        // registration run.
        isServiceActive = true;
        initServiceEssentials();
        MusicManagerHelper.registerPhysicalMediaButtons(this);
        // Cancels notifications left from an earlier run and shuts down the bitmap pool before any
        // new notification is built.
        removeNotification();
        initMusicServiceHandlerThread();

    }

    /**
     * Handler Thread used for building the Notification
     */
    private void initMusicServiceHandlerThread() {
        // The thread is rebuilt when missing or dead, but the handler is only created when it is
        // null, so an existing handler keeps the looper it was built with.
        if (notificationHandlerThread == null || !notificationHandlerThread.isAlive() || notificationHandler == null) {
            Log.d(TAG, "initMusicServiceHandlerThread");
            // Background priority keeps notification work below the audio thread, which
            // playAfterStop starts at MAX_PRIORITY.
            notificationHandlerThread = new HandlerThread("Notification Thread", Process.THREAD_PRIORITY_BACKGROUND);
            notificationHandlerThread.start();
            if (notificationHandler == null) {
                notificationHandler = new NotificationHandler(notificationHandlerThread.getLooper());
            }
        }
    }

    /**
     * Initialize the basic main stuff for the service
     */
    private void initServiceEssentials() {
        Log.d(TAG, "initServiceEssentials");
        StorageHelper.createFolders(MusicManagerService.this);
        // The texts are static, so they are read from resources only once per process;
        // setNotificationViews still falls back to the resources if they are null.
        if (bypassText == null) {
            bypassText = getString(R.string.bypass_440);
            noBypassText = getString(R.string.bypass_432);
        }
        MusicManagerHelper.initSongsService(MusicManagerService.this);
        // A failure to register the receiver is logged here and does not reach onCreate or
        // onStartCommand.
        try {
            initEarphonesReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcast events to the player
     */
    public void initEarphonesReceiver() {
        try {
            // Headset plug and the music metadata, play-state, completion and queue broadcasts all
            // go to the same EarPhonesReceiver.
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.HEADSET_PLUG");
            filter.addAction("com.android.music.metachanged");
            filter.addAction("com.android.music.playstatechanged");
            filter.addAction("com.android.music.playbackcomplete");
            filter.addAction("com.android.music.queuechanged");
            // Registered once per service instance; without this check, each repeated
            // initServiceEssentials call from onStartCommand would register another receiver.
            if (earReceiver == null) {
                earReceiver = new EarPhonesReceiver();
                registerReceiver(earReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initial preparation before playing a new song
     */
    public synchronized void handlePlayer() {
        // The old player is stopped only if it is initialized and its runnable is not already
        // marked stopped; it is paused, stopped, cleared and the equalizer stopped, in that order.
        try {
            if (player != null && player.isInitialized() && !AudioPlayer432Runnable.stopped) {
                player.pause(true);
                player.stop();
                player = null;
                MusicEventsManager.stopEqualizer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in a separate try so a failure while tearing down the old player still lets the new
        // song start.
        try {
            playAfterStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new player instance to play the audio
     */
    public synchronized void playAfterStop() {

        // With no selected song or an empty path nothing is created, and since handlePlayer has
        // already cleared the old player, playback stays stopped.
        final String path = Constants.selectedSongToPlay != null ? Constants.selectedSongToPlay.getPath() : null;
        if (Constants.selectedSongToPlay != null && path != null && path.length() > 0) {

            try {
                // Override songs get 1.0f and 0.0f unchanged; otherwise the saved tempo_change
                // flag decides whether Constants.pitch432hz goes in the fourth argument or
                // Constants.tempo432hz in the third.
                if (Constants.selectedSongToPlay.isOverride432())
                    player = new AudioPlayer432(0, path, 1.0f, 0.0f);
                else if (!Constants.localDataBase.getBoolean("tempo_change"))
                    player = new AudioPlayer432(0, path, 1.0f, Constants.pitch432hz);
                else player = new AudioPlayer432(0, path, Constants.tempo432hz, 0.0f);

                player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
                // Registering this service is what makes the onTrack callbacks below fire for this
                // player.
                player.setOnProgressChangedListener(this);

                MusicUiManager.progressBroadcast(this);

                // The player is a Runnable run on its own thread at top priority; the thread is
                // started before startPlaying is called on it.
                Thread playerThread = new Thread(player);
                playerThread.setPriority(Thread.MAX_PRIORITY);
                playerThread.start();
                player.startPlaying(true, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Message the Handler Thread to build the Notification.
     * Main, close and stop foreground actions are handled directly.
     */
    public void doActionOnNotification(final int notificationAction) {
        try {
            Log.i(TAG, "doActionOnNotification in thread - " + notificationAction);

            // The main action opens the main activity from scratch if the app is not running,
            // otherwise brings it to the front.
            if (notificationAction == Constants.TYPE_CALLBACK.MAIN_ACTION.getValue()) {
                Log.i(TAG, "Clicked Main");
                if (!MusicManagerHelper.isRunning(MusicManagerService.this)) {
                    IntentManager.startMainActivityFromScratch(MusicManagerService.this);
                } else {
                    IntentManager.moveMainActivityToFront(MusicManagerService.this);
                }
            } else if (notificationAction == Constants.TYPE_CALLBACK.CLOSE_NOTIFICATION.getValue()) {
                Log.i(TAG, "Received Close Notification Intent from Radio");
                stopForeground(true);
                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                if (player != null && !player.isPaused())
                    player.pause(true);
            } else if (notificationAction == Constants.TYPE_CALLBACK.STOP_FOREGROUND.getValue()) {
                Log.i(TAG, "Received Stop Foreground Intent");
                // The flag is set before the exit so a later onTaskRemoved calls the superclass
                // method.
                destroyService = true;
                performRealExit();
            } else {
                // Any other action is handed to the notification thread with its code in arg1; the
                // thread is set up first if the handler is missing.
                if (notificationHandler == null)
                    initMusicServiceHandlerThread();
                Message msg = notificationHandler.obtainMessage();
                msg.arg1 = notificationAction;
                notificationHandler.sendMessage(msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler Thread used for the actions from Notification
     */
    public class NotificationHandler extends Handler {

        /**
         * Bound to the HandlerThread's looper, so handleMessage runs on that background thread.
         */
        public NotificationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reads back the action code that doActionOnNotification stored in arg1.
            int notificationAction = msg.arg1;
            createNotification(notificationAction);
        }
    }

    /**
     * Handle the different Notification actions
     */
    private void createNotification(int notificationAction) {
        try {

            if (notificationLayout == null) {
                notificationLayout = new RemoteViews(getPackageName(), R.layout.notification_layout);
            }
            if (notificationSmallLayout == null) {
                notificationSmallLayout = new RemoteViews(getPackageName(), R.layout.notification_layout_small);
            }
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
            // Without a selected song and title there is nothing to show, so the notification is
            // left unchanged.
            if (Constants.selectedSongToPlay == null || Constants.selectedSongToPlay.getTitle() == null) {
                return;
            }
            // TYPE_CALLBACK codes come from the notification's own buttons, so the event is fired
            // with false before redrawing; TYPE_NOTIFICATION_UPDATE_CALLBACK codes only redraw
            // because the change was already made elsewhere. Play and pause rebuild fully, while
            // shuffle, repeat, bypass and start-foreground only refresh the existing notification.
            if (notificationAction == Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue() || notificationAction == Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue()) {
                Log.i(TAG, "Received Start Foreground");
                buildNotification();
            } else if (notificationAction == Constants.TYPE_CALLBACK.PLAY_ACTION.getValue()) {
                Log.i(TAG, "Clicked Play, From Notification");
                MusicEventsManager.playEvent(MusicManagerService.this, false);
                buildNotification();
            } else if (notificationAction == Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PLAY_ACTION.getValue()) {
                Log.i(TAG, "Clicked Play");
                buildNotification();
            } else if (notificationAction == Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue()) {
                Log.i(TAG, "Clicked Pause, From Notification");
                MusicEventsManager.pauseEvent(MusicManagerService.this, false, false);
                buildNotification();
            } else if (notificationAction == Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PAUSE_ACTION.getValue()) {
                Log.i(TAG, "Clicked Pause");
                buildNotification();
            } else if (notificationAction == Constants.TYPE_CALLBACK.NEXT_ACTION.getValue()) {
                Log.i(TAG, "Clicked Next, From Notification");
                MusicCommandsManager.nextCommand(MusicManagerService.this, false);
            } else if (notificationAction == Constants.TYPE_CALLBACK.PREV_ACTION.getValue()) {
                Log.i(TAG, "Clicked Previous");
                MusicCommandsManager.previousCommand(MusicManagerService.this);
            } else if (notificationAction == Constants.TYPE_CALLBACK.SHUFFLE.getValue()) {
                Log.i(TAG, "Clicked Shuffle, From Notification");
                MusicEventsManager.shuffleEvent(MusicManagerService.this, false);
                updateNotification();
            } else if (notificationAction == Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.SHUFFLE.getValue()) {
                Log.i(TAG, "Clicked Shuffle");
                updateNotification();
            } else if (notificationAction == Constants.TYPE_CALLBACK.REPEAT.getValue()) {
                Log.i(TAG, "Clicked Repeat, From Notification");
                MusicEventsManager.repeatEvent(MusicManagerService.this, false);
                updateNotification();
            } else if (notificationAction == Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.REPEAT.getValue()) {
                Log.i(TAG, "Clicked Repeat");
                updateNotification();
            } else if (notificationAction == Constants.TYPE_CALLBACK.BYPASS.getValue()) {
                Log.i(TAG, "Clicked Bypass, From Notification");
                MusicEventsManager.bypassEvent(MusicManagerService.this, false);
                updateNotification();
            } else if (notificationAction == Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.BYPASS.getValue()) {
                Log.i(TAG, "Clicked Bypass");
                updateNotification();
            } else if (notificationAction == Constants.TYPE_CALLBACK.START_FOREGROUND.getValue()) {
                Log.i(TAG, "Received Start Foreground");
                updateNotification();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Notification
     */
    private void buildNotification() {
        Log.d(TAG, "buildNotification");
        // Order matters: createNotificationBase builds the notification and calls startForeground,
        // then button drawables are chosen, the views are filled, listeners attached, and notify
        // re-posts under id 101 with those views.
        createNotificationBase();
        decideNotificationButtons();
        setNotificationViews();
        IntentManager.setNotificationListeners(MusicManagerService.this, notificationLayout, notificationSmallLayout);
        notificationManager.notify(101, notification);
        // only reload the cover art when the song has changed
        if (Constants.selectedSongToPlay != null && (lastPlayedSong == null || !lastPlayedSong.getId().equals(Constants.selectedSongToPlay.getId())))
            setNotificationImage();
    }

    /**
     * Updates the Notification
     */
    private void updateNotification() {
        // Re-posts the notification object from the last createNotificationBase with refreshed
        // button and text views; it does not rebuild it or call startForeground.
        Log.d(TAG, "updateNotification");
        decideNotificationButtons();
        setNotificationViews();
        notificationManager.notify(101, notification);
    }

    /**
     * Preparing Notification layouts, Notification Builder
     * and Notification itself
     */
    private void createNotificationBase() {
        try {
            Log.d(TAG, "createNotificationBase - " + Constants.selectedSongToPlay.getTitle());
            // Layouts and manager are created lazily here as well, since this method does not rely
            // on createNotification having run.
            if (notificationLayout == null) {
                notificationLayout = new RemoteViews(getPackageName(), R.layout.notification_layout);
            }
            if (notificationSmallLayout == null) {
                notificationSmallLayout = new RemoteViews(getPackageName(), R.layout.notification_layout_small);
            }
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }

            // A new builder and notification are created on every full rebuild.
            notificationBuilder = new NotificationCompat.Builder(MusicManagerService.this);
            // Ongoing with auto-cancel off, so tapping the notification does not dismiss it; the
            // content intent carries the MAIN_ACTION value.
            notificationBuilder.setSmallIcon(R.drawable.notification_icon_empty_small)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setColor(Constants.primaryColor)
                    .setContentTitle("432 Player Now Playing:")
                    .setContentIntent(IntentManager.createPendingIntent(MusicManagerService.this, Constants.TYPE_CALLBACK.MAIN_ACTION.getValue()))
                    .setAutoCancel(false)
                    .setOngoing(true);

            notificationBuilder.setContentText(Constants.selectedSongToPlay.getTitle());
            // The full layout is used when expanded and the small layout when collapsed.
            notificationBuilder.setCustomBigContentView(notificationLayout);
            notificationBuilder.setCustomContentView(notificationSmallLayout);

            notification = notificationBuilder.build();


            // Uses id 101, the same id as every notify call here, so each later notify replaces
            // this notification.
            startForeground(101, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run checks to determine which buttons to display (play/pause, shuffle, repeat)
     */
    private void decideNotificationButtons() {
        try {
            Log.d(TAG, "MusicManagerService.player.isPaused() - " + (player != null && player.isPaused()));
            // With no player or a paused one the button shows play; while audio is playing it
            // shows pause.
            if (player == null || player.isPaused()) {
                Log.d(TAG, "Play in foreground is - Make Play");
                play = R.drawable.btn_play;
            } else {
                Log.d(TAG, "Play in foreground is - Make Pause");
                play = R.drawable.btn_pause;
            }
            if (Constants.isShuffle) {
                Log.d(TAG, "Shuffle in foreground is - Enabled");
                shuffle = R.drawable.btn_shuffle_focused;
            } else {
                Log.d(TAG, "Shuffle in foreground is - Disabled");
                shuffle = R.drawable.btn_shuffle;
            }

            // 1 picks the repeat-once icon, 2 the active repeat icon, and any other value, such as
            // 0, the plain icon.
            if (Constants.isRepeat == 1) {
                Log.d(TAG, "Repeat in foreground is - Repeat Once");
                repeat = R.drawable.img_btn_repeat_1;
            } else if (Constants.isRepeat == 2) {
                Log.d(TAG, "Repeat in foreground is - Enabled");
                repeat = R.drawable.btn_repeat_focused;
            } else {
                Log.d(TAG, "Repeat in foreground is - Disabled");
                repeat = R.drawable.btn_repeat;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the buttons' images, song name, album name, bypass text
     * and the background color.
     */
    private void setNotificationViews() {
        try {
            if (notificationLayout == null) {
                notificationLayout = new RemoteViews(getPackageName(), R.layout.notification_layout);
            }
            if (notificationSmallLayout == null) {
                notificationSmallLayout = new RemoteViews(getPackageName(), R.layout.notification_layout_small);
            }
            // The small layout only gets the play button; repeat and shuffle icons are set on the
            // large layout only.
            notificationLayout.setImageViewResource(R.id.notification_play, play);
            notificationSmallLayout.setImageViewResource(R.id.btn_play_small, play);
            notificationLayout.setImageViewResource(R.id.notification_repeat, repeat);
            notificationLayout.setImageViewResource(R.id.notification_shuffle, shuffle);

            Log.d(TAG, "Bypass = " + Constants.selectedSongToPlay.isOverride432());
            // Override songs show bypassText, others noBypassText, on both layouts; when a static
            // text is null the matching string resource is read directly.
            if (Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.isOverride432()) {
                if (bypassText != null)
                    notificationLayout.setTextViewText(R.id.notification_bypass, bypassText);
                else notificationLayout.setTextViewText(R.id.notification_bypass, getString(R.string.bypass_440));
                if (bypassText != null)
                    notificationSmallLayout.setTextViewText(R.id.bypass_note_small, bypassText);
                else
                    notificationSmallLayout.setTextViewText(R.id.bypass_note_small, getString(R.string.bypass_440));
            } else if (Constants.selectedSongToPlay != null && !Constants.selectedSongToPlay.isOverride432()) {
                if (noBypassText != null)
                    notificationLayout.setTextViewText(R.id.notification_bypass, noBypassText);
                else
                    notificationLayout.setTextViewText(R.id.notification_bypass, getString(R.string.bypass_432));
                if (noBypassText != null)
                    notificationSmallLayout.setTextViewText(R.id.bypass_note_small, noBypassText);
                else
                    notificationSmallLayout.setTextViewText(R.id.bypass_note_small, getString(R.string.bypass_432));
            }
            if (Constants.selectedSongToPlay != null) {
                notificationLayout.setTextViewText(R.id.notification_title, Constants.selectedSongToPlay.getTitle());
                notificationSmallLayout.setTextViewText(R.id.song_name_small, Constants.selectedSongToPlay.getTitle());
            }
            if (Constants.selectedSongToPlay != null) {
                notificationLayout.setTextViewText(R.id.album_name, Constants.selectedSongToPlay.getAlbum());
                notificationSmallLayout.setTextViewText(R.id.album_name_small, Constants.selectedSongToPlay.getAlbum());
            }

            try {

                // The widget color is read from storage on every refresh; 0 counts as unset and
                // leaves the layout backgrounds as they are.
                Constants.primaryWidgetColor = Constants.localDataBase.getInt("widget_primary_color");
                if (Constants.primaryWidgetColor != 0) {
                    Log.d(TAG, "Constants.primaryWidgetColor - " + Constants.primaryWidgetColor);
                    notificationLayout.setInt(R.id.notification_bg, "setBackgroundColor", Constants.primaryWidgetColor);
                    notificationSmallLayout.setInt(R.id.notification_bg, "setBackgroundColor", Constants.primaryWidgetColor);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the notification cover image using the current song's Bitmap
     */
    private void setNotificationImage() {
        try {
            // Recorded before the bitmap is loaded, so a song whose art is null or fails to load
            // is not tried again until the selected song changes.
            lastPlayedSong = Constants.selectedSongToPlay;
            Bitmap thisSongArt = MusicUiManager.getCurrentSongBitmap(MusicManagerService.this, true);
            // The notification is only re-posted when a bitmap was found; otherwise the previous
            // cover stays.
            if (thisSongArt != null) {
                notificationLayout.setImageViewBitmap(R.id.notification_cover, thisSongArt);
                notificationSmallLayout.setImageViewBitmap(R.id.notification_cover_small, thisSongArt);
                notificationManager.notify(101, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismiss the Notification
     */
    private void removeNotification() {
        try {
            // Uses a local manager so this works in onCreate, before the field is set by
            // createNotification.
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            GlideBitmapPool.shutDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The closest thing to Destroy, wrapper for many dismissal of resources
     */
    private void performRealExit() {

        try {
            // Only a playing player is stopped and cleared; a paused one is left in place.
            if (player != null && !player.isPaused()) {
                player.pause(true);
                player.stop();
                player = null;
            }
            // EXIT goes both to in-app listeners and to the widget helper so each can reset its
            // UI.
            MusicUiManager.sendInnerBroadcast(MusicManagerService.this, Constants.TYPE_CALLBACK.EXIT.getValue());
            IntentManager.startWidgetUiHelper(MusicManagerService.this, Constants.TYPE_CALLBACK.EXIT.getValue());

            try {
                Constants.isRadioON = false;

                radioPlayer.stop();
                radioPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Skipped when the receiver was never registered.
            if (earReceiver != null) {
                unregisterReceiver(earReceiver);
            }
            MusicManagerHelper.unregisterAudioManager(MusicManagerService.this, true);
            stopForeground(true);
            removeNotification();
            // Clears the song data, and the notification field is nulled, which onDestroy reads.
            ArrayHelper.clearSongs(this);
            notification = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must Override Method
     * Called when service destroyed, not Activity
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroy");
        // A full exit runs only if there is no player, no selected song or no notification; for
        // example, with a player, a song and a built notification, this step is skipped.
        if (player == null
                || Constants.selectedSongToPlay == null
                || notification == null) {
            performRealExit();
        }
        // quitSafely lets messages already queued finish before the notification thread's looper
        // stops.
        notificationHandlerThread.quitSafely();
        // Resets the shown fragment to the all-songs screen for the next start.
        Constants.whichFragment = Constants.TYPE_FRAGMENT.ALL_SONGS.getValue();
        isServiceActive = false;
        super.onDestroy();
    }

    /**
     * Must override method override to perform special operations on dismissing App from App Manager
     *
     * @param rootIntent
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved");
        // Unless STOP_FOREGROUND has run, removing the task from recents does not pass through to
        // the superclass method.
        if (destroyService) {
            super.onTaskRemoved(rootIntent);
        }
    }

    /**
     * Callback from the audio player to trigger UI changes when track starts playing
     * @param restartSongsUI
     * @param updateNotification
     */
    @Override
    public void onTrackStarted(boolean restartSongsUI, boolean updateNotification) {
        // Widgets are updated on every start; the song screen and lock-screen controls with
        // current cover art only when restartSongsUI is true.
        MusicUiManager.playWidgets(MusicManagerService.this, updateNotification);
        if (restartSongsUI) {
            MusicUiManager.continuePlayerUI(MusicManagerService.this);
            MusicManagerHelper.lockScreenControls(MusicManagerService.this, MusicUiManager.getCurrentSongBitmap(MusicManagerService.this, true));
        }
    }

    /**
     * Callback from the audio player to apply physical media logic when track is paused
     */
    @Override
    public void onTrackPaused() {

        // Pausing only updates the lock-screen and media-button controls here.
        MusicManagerHelper.lockControlsPause();

    }

    /**
     * Callback from the audio player to change UI when settings changed
     * @param override
     * @param updateNotification
     */
    @Override
    public void onTrackPitchOverride(boolean override, boolean updateNotification) {
        // The override value itself is not used; the widgets refresh their bypass state.
        MusicUiManager.bypassWidgets(MusicManagerService.this, updateNotification);
    }

    @Override
    public void onTrackProgressChanged(int track, double currentPercentage, long position) {

    }

    /**
     * Callback from the audio player to handle end of track events
     *
     * @param track
     */

    @Override
    public void onTrackEnd(int track) {
        // The open app moves on when it hears TRACK_END.
        MusicUiManager.stopTrack(MusicManagerService.this);
        // Advances only when the app is not open and a player still exists; nextCommand gets true
        // here, while the notification's Next passes false.
        if (!MusicManagerHelper.checkIfAppOpened(MusicManagerService.this) && MusicManagerService.player != null) {
            MusicCommandsManager.nextCommand(MusicManagerService.this, true);
        }
    }

    @Override
    public void onExceptionThrown(String string) {

    }
}
