/*
 * Drives LandingActivity through its two paths, online with the feed download and likes sync, and
 * offline, and checks that both end by opening HomeActivity and finishing the landing screen.
 */
package com.soldatix.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    // starts LandingActivity and returns the intent of the HomeActivity it opens
    static Intent launch() throws Exception {
        LandingActivity activity = Robolectric.setupActivity(LandingActivity.class);
        ShadowActivity landing = shadowOf(activity);
        // Online, HomeActivity is started only from the feed callback, so the main looper is
        // pumped until a started activity appears.
        DatabaseHandlerTest.idleUntil(() -> landing.peekNextStartedActivity() != null);
        Intent next = landing.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // finish must already have been called, so the landing screen does not stay behind home.
        assertTrue(activity.isFinishing());
        return next;
    }

    @Test
    public void downloadsTheFeedAndLikesThenOpensHome() throws Exception {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        launch();
        // The title is present as soon as home opens, because the callback runs only after the
        // feed is stored.
        assertEquals("Red lipstick", db.queryValue("select title from records where serverId=101"));
        // Likes come separately from fireVal and may land later, so they are awaited; 4 is the
        // count the sync is expected to give serverId 101.
        DatabaseHandlerTest.idleUntil(() -> "4".equals(db.queryValue("select likes from records where serverId=101")));
        launch();
        // After a second launch over the same table there are still three records with seq set, so
        // fetching the feed again does not duplicate rows.
        assertEquals("3", db.queryValue("select count(*) from records where seq is not null"));
    }

    @Test
    public void goesStraightHomeWithoutANetwork() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Offline, no download runs, so the table stays empty.
        assertEquals("0", db.queryValue("select count(*) from records"));
    }
}
