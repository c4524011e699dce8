/*
 * Entry screen that, when online, starts the feed download and the likes sync and then waits for
 * the callback; offline it goes straight to the home list.
 */
package com.soldatix.makeup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LandingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseHandler dbHelper = new DatabaseHandler(this);
        if (dbHelper.isNetworkAvailable()) {
            // DatabaseHandler calls feedCallback once the feed is stored
            dbHelper.getListingFromService("0");
            dbHelper.fireVal();
        } else {
            feedCallback();
        }
    }

    public void feedCallback() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing takes this screen off the back stack, so back from home leaves the app.
        finish();
    }
}
