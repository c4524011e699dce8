/*
 * Checks the like toggle end to end: a seeded record is tapped twice in the home list, and after
 * each tap the table, the bound row text, the save listener's log and the value read back from the
 * record's Firebase likes node must all agree.
 */
package com.soldatix.makeup;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * A separate handler on the same application sees the rows HomeActivity writes, because both
     * open the same database.
     */
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void tapLikesARowAndASecondTapUnlikesIt() throws Exception {
        ContentValues record = new ContentValues();
        record.put("serverId", 7001);
        record.put("title", "Glitter");
        record.put("likes", 3);
        db.insert("records", record);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Starting from 3 likes and userLikes 0, the first tap gives 4,1 and the second returns to
        // 3,0.
        tap(home, 4, 1);
        tap(home, 3, 0);
    }

    private void tap(HomeActivity home, long likes, int userLikes) throws Exception {
        // Clearing the log first lets the size check below count only this tap's listener output.
        ShadowLog.clear();
        // The id passed is the row's _id, which onListItemClick uses as the key of its update.
        home.getListView().performItemClick(null, 0, home.getListAdapter().getItemId(0));
        // The single row's two columns are joined by SQL concatenation, so after the first tap the
        // result is "4,1".
        assertEquals(likes + "," + userLikes, db.queryValue("select likes || ',' || userLikes from records"));
        TextView shown = home.getListAdapter().getView(0, null, home.getListView()).findViewById(android.R.id.text2);
        assertEquals(String.valueOf(likes), shown.getText().toString());

        // the save listener logs once the stand-in has taken the write
        DatabaseHandlerTest.idleUntil(() -> !ShadowLog.getLogsForTag(HomeActivity.TAG).isEmpty());
        assertEquals("Data key saved. likes", ShadowLog.getLogsForTag(HomeActivity.TAG).get(0).msg);
        // Exactly one entry shows that one tap triggers one save, whichever listener the tap
        // chose.
        assertEquals(1, ShadowLog.getLogsForTag(HomeActivity.TAG).size());
        AtomicReference<Object> stored = new AtomicReference<>();
        // Reading the node back through a separate listener confirms the count reached the remote
        // store, not just the local table.
        new Firebase("https://app-database.firebaseio.example/7001/likes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                stored.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(FirebaseError error) {
                stored.set(error);
            }
        });
        DatabaseHandlerTest.idleUntil(() -> stored.get() != null);
        // likes is boxed to Long, the type Firebase returns for whole numbers, so the two values
        // compare equal.
        assertEquals(likes, stored.get());
    }
}
