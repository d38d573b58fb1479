/*
 * Redraws every placed home-screen widget from the shared player state, using the notification's
 * layout. A system update and the player's events both go through updateWidgets, which builds one
 * RemoteViews for all widget ids at once. It sets the play or pause icon, shuffle, the three-way
 * repeat icon, title, album, bypass label, cover and an optional saved background colour. On EXIT
 * no song is used, so the texts are blank and the play icon shows.
 */
package com.pelvinix.music_pitcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import managers.UI.MusicUiManager;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

/**
 * The home-screen widget: the notification's big layout with its controls.
 */
public class PlayerWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidgets(context, Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue());
    }

    /**
     * Redraws every placed widget for a TYPE_CALLBACK action: the song, its cover, play state,
     * shuffle, repeat and bypass; the stopped state on EXIT.
     */
    public static void updateWidgets(Context context, int action) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, PlayerWidget.class));
        // With no widget placed, building views and decoding the cover are skipped.
        if (ids == null || ids.length == 0) {
            return;
        }
        boolean exit = action == Constants.TYPE_CALLBACK.EXIT.getValue();
        Song song = exit ? null : Constants.selectedSongToPlay;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        // Pause shows only while the service's player is actually playing; EXIT always shows play.
        boolean playing = !exit && MusicManagerService.player != null && MusicManagerService.player.isPlaying();
        views.setImageViewResource(R.id.notification_play, playing ? R.drawable.btn_pause : R.drawable.btn_play);
        views.setImageViewResource(R.id.notification_shuffle, Constants.isShuffle ? R.drawable.btn_shuffle_focused : R.drawable.btn_shuffle);
        // isRepeat 1 shows the one-song icon, 2 the focused repeat icon, and any other value the
        // plain one.
        views.setImageViewResource(R.id.notification_repeat, Constants.isRepeat == 1 ? R.drawable.img_btn_repeat_1
                : Constants.isRepeat == 2 ? R.drawable.btn_repeat_focused : R.drawable.btn_repeat);
        views.setTextViewText(R.id.notification_title, song != null ? song.getTitle() : "");
        views.setTextViewText(R.id.album_name, song != null ? song.getAlbum() : "");
        // Blank without a song; otherwise the string is chosen by the song's override flag.
        views.setTextViewText(R.id.notification_bypass, song == null ? ""
                : context.getString(song.isOverride432() ? R.string.bypass_440 : R.string.bypass_432));
        // A full update replaces the views, so the cover is drawn every time, not only on ALBUM_COVER
        Bitmap cover = song != null ? MusicUiManager.getCurrentSongBitmap(context, true) : null;
        // Without a cover nothing is set, and the layout's own image stays.
        if (cover != null) {
            views.setImageViewBitmap(R.id.notification_cover, cover);
        }
        // A stored 0 means no colour was saved, and the layout's background is kept.
        if (Constants.localDataBase != null && Constants.localDataBase.getInt("widget_primary_color") != 0) {
            views.setInt(R.id.notification_bg, "setBackgroundColor", Constants.localDataBase.getInt("widget_primary_color"));
        }
        // Button intents are attached on every call, since updateAppWidget replaces the whole view
        // set.
        IntentManager.setNotificationListeners(context, views, null);
        manager.updateAppWidget(ids, views);
    }
}
