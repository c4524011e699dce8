/*
 * Reuses LandingActivityTest.launch to run the start-up and get the home intent, then builds
 * HomeActivity from that same intent.
 */
package com.soldatix.makeup;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as its host would: LandingActivity, then the HomeActivity it opens,
 * and prints the rows that the home list shows. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent next = LandingActivityTest.launch();
        System.out.println("LandingActivity started " + next.getComponent().getShortClassName());
        // Building from next keeps whatever the landing screen put on the intent; setup runs the
        // lifecycle through resume, so the adapter exists.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ListAdapter list = home.getListAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row view is made fresh with no recycled view, so the printed text is exactly
            // what the adapter binds for that position.
            View row = list.getView(i, null, home.getListView());
            System.out.println(((TextView) row.findViewById(android.R.id.text1)).getText() + " - "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText() + " likes");
        }
    }
}
