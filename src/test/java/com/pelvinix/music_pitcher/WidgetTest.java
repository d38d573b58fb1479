package com.pelvinix.music_pitcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;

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

    private static int playIcon(View widget) {
        return shadowOf(((ImageView) widget.findViewById(R.id.notification_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void widgetShowsTheSongAndPlayState() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(TestHost.context()));
        int id = widgets.createWidget(PlayerWidget.class, R.layout.notification_layout);
        TestHost.playSong("Alpha");
        View widget = widgets.getViewFor(id);
        assertEquals("Alpha", TestHost.text(widget, R.id.notification_title));
        assertEquals(R.drawable.btn_pause, playIcon(widget));
        TestHost.playSong("Alpha");
        assertEquals(R.drawable.btn_play, playIcon(widgets.getViewFor(id)));
    }
}
