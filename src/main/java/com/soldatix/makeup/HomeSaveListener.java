/*
 * Logs the result of a Firebase write started from HomeActivity, using its TAG: the written node's
 * key every time, and the error message when the save failed.
 */
package com.soldatix.makeup;

import android.util.Log;

import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

class HomeSaveListener implements Firebase.CompletionListener {

    final HomeActivity activity;

    HomeSaveListener(final HomeActivity activity) {
            this.activity = activity;
            }

            @Override
            public void onComplete(FirebaseError firebaseError, Firebase firebase) {
            // Logged before the error check, so the key shows up even for a failed write.
            Log.e(activity.TAG, "Data key saved. " + firebase.getKey());
            if (firebaseError != null) {
                    Log.e(activity.TAG, "Data could not be saved. " + firebaseError.getMessage());
                    }
            }
    }
