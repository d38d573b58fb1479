/*
 * Seeds three songs, the second flagged with "OVERRIDE_432" in its last argument, and launches
 * Main with a launcher intent. It then prints the rows of page 0, taps the first row and prints
 * the notification's title and bypass text. The results are printed, not asserted.
 */
package com.pelvinix.music_pitcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, as the launcher would, with a few songs in the media
 * store: prints the all-songs page, taps the first song and prints the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.reset();
        TestHost.addSong("Morning Raga", "Ravi", "Dawn", null);
        TestHost.addSong("Ocean Drift", "Mira", "Tides", "OVERRIDE_432");
        TestHost.addSong("Slow Light", "Ann", "Dawn", null);

        // setup() takes the activity through create, start, resume and becoming visible before the
        // songs are read.
        Main main = Robolectric.buildActivity(Main.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        TestHost.settle();
        // Idling the main looper lets the RecyclerView lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Page 0 is ALL_SONGS, whose TYPE_FRAGMENT value is 0.
        RecyclerView list = (RecyclerView) main.pagerAdapter.getFragment(0).getView();
        System.out.println("All songs:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
        }

        // The click goes through the adapter's listener; the settle that follows lets the
        // resulting service work finish before the notification is read.
        list.getChildAt(0).performClick();
        TestHost.settle();
        View notification = TestHost.notificationView();
        System.out.println("Tapped the first song. Notification: "
                + TestHost.text(notification, R.id.notification_title) + " | "
                + TestHost.text(notification, R.id.notification_bypass));
    }
}
