/*
 * Checks that PlayerWidget follows playback: after Alpha is played the widget shows its title and
 * a pause button, and after playing Alpha again, which pauses it, a play button.
 */
package com.pelvinix.music_pitcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        TestHost.addSong("Alpha", "Ann", "First", null);
        TestHost.startService();
    }

    @Test
    public void widgetShowsTheSongAndPlayState() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(TestHost.context()));
        // The widget is inflated from notification_layout, so its views share the notification's
        // ids.
        int id = widgets.createWidget(PlayerWidget.class, R.layout.notification_layout);
        TestHost.playSong("Alpha");
        View widget = widgets.getViewFor(id);
        assertEquals("Alpha", TestHost.text(widget, R.id.notification_title));
        assertEquals(R.drawable.btn_pause, TestHost.icon(widget, R.id.notification_play));
        TestHost.playSong("Alpha");
        assertEquals(R.drawable.btn_play, TestHost.icon(widgets.getViewFor(id), R.id.notification_play));
    }
}
