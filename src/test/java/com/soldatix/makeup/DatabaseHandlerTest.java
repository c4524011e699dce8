/*
 * Exercises DatabaseHandler on Robolectric: plain insert, query, update and delete on records, the
 * network check, the category feed download, the likes sync and the click report. The asynchronous
 * jobs call back on the main looper, so those tests pump it with idleUntil, then check the table
 * and that every cursor query handed out was closed.
 */
package com.soldatix.makeup;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Cursor> cursors = new ArrayList<>();
    // records each cursor that query hands out, to check that the jobs close them
    private final DatabaseHandler db = new DatabaseHandler(context) {
        @Override
        public Cursor query(String query) {
            Cursor cursor = super.query(query);
            cursors.add(cursor);
            return cursor;
        }
    };

    // runs the main looper, where AQuery and Firebase call back, until done or 10 s have passed
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Idling runs only what is queued now; the sleep gives background network threads time to
        // post results before the next round.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checking once more after the loop makes a timeout fail the test instead of falling
        // through.
        assertTrue(done.getAsBoolean());
    }

    private void assertCursorsClosed() {
        // An empty list would pass the loop below vacuously, so at least one cursor must have been
        // handed out.
        assertFalse(cursors.isEmpty());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void storesReadsUpdatesAndDeletesARecord() {
        ContentValues record = new ContentValues();
        record.put("serverId", 5);
        record.put("title", "Blush");
        long id = db.insert("records", record);

        // The cursor is read without moveToFirst, so query must return it already on its first
        // row.
        Cursor row = db.query("select title,likes from records where _id=" + id);
        assertEquals("Blush", row.getString(0));
        // likes was not given on insert, yet it reads as 0.
        assertEquals(0, row.getInt(1));
        record.put("likes", 3);
        // update returns the number of rows changed, here 1 for the matching _id.
        assertEquals(1, db.update("records", record, "_id=" + id));
        // likesValue returns the stored value as text, so 3 comes back as "3".
        assertEquals("3", db.likesValue("select likes from records where _id=" + id));
        assertTrue(db.deleteRow("records", "_id", String.valueOf(id)));
        // The second delete finds no row and returns false, so deleteRow reports whether anything
        // was removed.
        assertFalse(db.deleteRow("records", "_id", String.valueOf(id)));
        assertEquals("0", db.queryValue("select count(*) from records"));
    }

    @Test
    public void networkCheckFollowsTheActiveNetwork() {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        assertTrue(db.isNetworkAvailable());
        // Clearing the active network info makes the check report offline; LandingActivityTest
        // uses the same switch for its offline path.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(db.isNetworkAvailable());
    }

    @Test
    public void categoryFeedComesFromTheConfiguredBaseUrl() throws Exception {
        // Nothing is stored under imageurl at first, so getLocal returns null.
        assertNull(new Config(context).getLocal("imageurl"));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("imageurl", "http://localhost/1.2/").commit();
        assertEquals("http://localhost/1.2/", new Config(context).getLocal("imageurl"));
        db.getListingFromService("2");
        // The test expects category 2 to yield exactly one record, the one with serverId 103.
        idleUntil(() -> db.queryValue("select count(*) from records").equals("1"));
        assertEquals("Nude nails", db.queryValue("select title from records where serverId=103"));
        assertCursorsClosed();
    }

    @Test
    public void fireValUpdatesStoredLikesAndInsertsNewOnes() throws Exception {
        ContentValues record = new ContentValues();
        record.put("serverId", 102);
        record.put("title", "Smoky eyes");
        db.insert("records", record);
        // fireVal returns before its work is done; waiting for the new serverId 201 row shows the
        // sync has run.
        db.fireVal();
        idleUntil(() -> db.queryValue("select count(*) from records where serverId=201").equals("1"));
        // Row 102 already existed, so its likes become 7 while its title stays; 201 had no row and
        // is inserted with 9 likes.
        assertEquals("7", db.queryValue("select likes from records where serverId=102"));
        assertEquals("Smoky eyes", db.queryValue("select title from records where serverId=102"));
        assertEquals("9", db.queryValue("select likes from records where serverId=201"));
        assertCursorsClosed();
    }

    @Test
    public void gotClickReachesTheClickService() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // gotClick prints the status of its request to System.out, so output is captured and
            // compared with 200; the finally block restores the real stream even if the call
            // throws.
            db.gotClick("com.example.app", "1");
        } finally {
            System.setOut(out);
        }
        assertEquals("200", printed.toString().trim());
    }
}
