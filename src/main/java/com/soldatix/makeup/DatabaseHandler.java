/*
 * Keeps a local SQLite store of feed records and notifications and fills the records table from
 * two remote sources. getListingFromService fetches a JSON array of category groups through AQuery
 * and inserts or updates each item by serverId, while fireVal reads a Firebase tree once and
 * writes each entry's likes count into the same rows. Both paths set the shared dbHelper field
 * before their callbacks run and read through query, which returns a cursor already on its first
 * row. After each fetched group, a message to a main-looper handler lets a LandingActivity context
 * know the feed arrived.
 */
package com.soldatix.makeup;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper run onUpgrade on databases created with the older
     * number.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "makeup";
    private static final String TAG = "Database Handler";
    /**
     * The message code getListingFromService sends and splashHandler reacts to.
     */
    private static final int CALLBACK = 0;
    Context _context;
    /**
     * Set to this by fireVal and getListingFromService before their asynchronous callbacks use it
     * to query, insert and update.
     */
    DatabaseHandler dbHelper;
    /**
     * Read for the "imageurl" prefix when building non-zero category feed URLs.
     */
    private Config config;

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        _context = context;
        config = new Config(_context);
        // Firebase needs the Android context set before any Firebase reference is created, so
        // fireVal relies on this constructor having run.
        Firebase.setAndroidContext(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // serverId ties a row to its remote item and is the key for every upsert; favourite,
        // userLikes, upload and likes start at 0 and created_on takes the date of insertion.
        String recordstableSQl = "CREATE TABLE IF NOT EXISTS " +
                "\"records\" (\"_id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL " +
                ",\"serverId\" INTEGER , \"seq\" INTEGER , \"title\" VARCHAR DEFAULT '', "+
                "\"textlong\" VARCHAR DEFAULT '', \"category\" INTEGER, \"favourite\" INTEGER DEFAULT 0, " +
                "\"userLikes\" INTEGER DEFAULT 0, \"upload\" INTEGER DEFAULT 0, \"likes\" INTEGER DEFAULT 0, " +
                "\"created_on\" DATETIME DEFAULT (current_date))";
        String notificationtableSQl = "CREATE TABLE IF NOT EXISTS \"notifications\" (\"_id\" INTEGER PRIMARY KEY  " +
                "AUTOINCREMENT  NOT NULL " +
                ",\"title\" VARCHAR DEFAULT 255, \"type\" INTEGER , \"text\" VARCHAR DEFAULT 255, " +
                "\"app_url\" VARCHAR DEFAULT 255, \"large_icon\" VARCHAR DEFAULT 255, \"showed\" INTEGER , " +
                "\"created_on\" DATETIME DEFAULT (current_date))";
        // IF NOT EXISTS lets onUpgrade call onCreate again without failing on the notifications
        // table it keeps.
        db.execSQL(recordstableSQl);
        db.execSQL(notificationtableSQl);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop the records table and recreate the tables
        db.execSQL("DROP TABLE IF EXISTS records");
        // Only records is dropped, so notification rows survive a version change while records are
        // refilled from the services.
        onCreate(db);
    }

    public long insert(String tablename, ContentValues content) {
        // Returns the new row id, or -1 if SQLite rejects the row.
        return this.getWritableDatabase().insert(tablename, null, content);
    }

    public long update(String tablename, ContentValues content, String criteria) {
        // criteria is used as a raw WHERE clause with no bound arguments; the result is the number
        // of rows changed.
        return this.getWritableDatabase().update(tablename, content, criteria, null);
    }

    /**
     * Returns the first column of the first result row as a string, for single-value queries such
     * as counts.
     */
    public String queryValue(String query) {
        String values = null;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = null;

        try {
            c = db.rawQuery(query, null);
        } catch (Exception e) {
        }
        c.moveToFirst();
        values = c.getString(0);
        c.close();
        return values;
    }

    /**
     * Works like queryValue but opens the database for reading only.
     */
    public String likesValue(String query) {
        String values = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;

        try {
            c = db.rawQuery(query, null);
        } catch (Exception e) {
        }
        c.moveToFirst();
        values = c.getString(0);
        c.close();
        return values;
    }

    /**
     * key and rowId are joined into the WHERE clause as given, so rowId must already be a valid
     * SQL literal; returns true when at least one row was removed.
     */
    public boolean deleteRow(String table, String key, String rowId) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(table, key + "=" + rowId, null) > 0;
    }

    public void fireVal(){
        dbHelper =  this;
        Firebase ref = new Firebase("https://app-database.firebaseio.example/");
        // A single-value listener reads the whole tree once and does not keep listening for later
        // changes.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // An empty tree yields a null value, in which case nothing is written.
                if (dataSnapshot!= null && dataSnapshot.getValue() != null) {
                    // Each child's key is taken as a serverId and only its "likes" child is copied
                    // locally.
                    for (DataSnapshot data: dataSnapshot.getChildren()) {
                        ContentValues values = new ContentValues();
                        values.put("serverId", data.getKey());
                        for (DataSnapshot child : data.getChildren()) {
                            if (child.getKey().equals("likes")) {
                                Log.e(TAG, " Child key " + child.getKey() + " Parent Key " + data.getKey() + " child value " + child.getValue());
                                // The value goes through toString before parsing, so both numeric
                                // and numeric-string values give the same integer.
                                values.put("likes", Integer.valueOf(child.getValue().toString()));
                                try {
                                    Cursor rs = dbHelper.query("select _id,likes from records where serverId=" + DatabaseUtils.sqlEscapeString(data.getKey()));
                                    // With no local row for this id, a new row holding only
                                    // serverId and likes is inserted and every other column takes
                                    // its default.
                                    if (rs.getCount() == 0) {
                                        Log.e(TAG, "Insert");
                                        dbHelper.insert("records", values);
                                    } else {
                                        Log.e(TAG, "update " + rs.getString(rs.getColumnIndex("likes")));
                                        // An existing row has only likes rewritten, so its title,
                                        // text, favourite and userLikes are kept.
                                        dbHelper.update("records", values, "serverId=" + DatabaseUtils.sqlEscapeString(values.getAsString("serverId")));

                                    }
                                    rs.close();
                                } catch (Exception e) {
                                    Log.e(TAG, "" + e.getMessage());
                                }
                            }


                             }
                        Log.e(TAG, "----Fire Map----" + values.get("serverId")+ "----"+values.get("likes"));


                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.e(TAG, "fire--- values " + firebaseError.getMessage());
            }
        });
    }



    /**
     * Logs the SQL, runs it and moves to the first row, so callers such as the upserts can read
     * row 0 at once after checking getCount.
     */
    public Cursor query(String query) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        Log.e(TAG, "DB Helper-Executing Query: " + query);
        try {
            database = this.getWritableDatabase();
            cursor = database.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(TAG, "DB Helper-Found SQL Error: " + query);
        }

        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Reports a click by sending a HEAD request to a URL built from the device ANDROID_ID, package
     * and type; the I/O is blocking, so Android requires this to run off the main thread.
     */
    public void gotClick(String packages,  String type) {
        HttpURLConnection urlConnection = null;
        String device_id = Settings.Secure.getString(_context.getContentResolver(),Settings.Secure.ANDROID_ID);
        String _url = "http://api.feed-network.example/1.2/click/YOUR_API_KEY/" + device_id + "/" + packages + "/" + type + "/";
        try
        {

            URL u = new URL(_url);
            // report the click with a HEAD request
            urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.setRequestMethod("HEAD");
            // Reading the response code is what actually sends the request; the code is only
            // printed.
            int code = urlConnection.getResponseCode();
            System.out.println(""+code);
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Disconnecting in finally frees the connection even after an IOException.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which makes the method return false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    AQuery aq;
    private ArrayList<HashMap<String, String>> rssItemList;


    /**
     * Category "0" always uses the fixed base URL; matches is a whole-string regex, so "00" or
     * "10" take the other branch. Other categories use the stored imageurl prefix when present,
     * e.g. prefix "P/" with Cat "3" gives "P/appfeed/YOUR_API_KEY/3/".
     */
    public void getListingFromService(String Cat) {
        String url = null;
        dbHelper = this;
        if (Cat.matches("0")) {
            url = "http://api.feed-network.example/1.2/appfeed/YOUR_API_KEY/" + Cat + "/";
            Log.e(TAG, "Zero Category " + url);
        } else {

            if(config.getLocal("imageurl")!=null){
                url = config.getLocal("imageurl") + "appfeed/YOUR_API_KEY/" + Cat + "/";
            }else {
                url = "http://api.feed-network.example/1.2/appfeed/YOUR_API_KEY/" + Cat + "/";
            }
        }
        Log.e(TAG, "Get feed from " + url);
        aq = new AQuery(_context);
        aq.ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                JSONObject jsonObject = null;
                // A failed request gives a null array and nothing is written.
                if (json != null) {
                    rssItemList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < json.length(); i++) {
                        try {
                            jsonObject = json.getJSONObject(i);
                            // Each top-level element holds an "item" array whose entries are
                            // upserted by their "id".
                            JSONArray itemArray = jsonObject.getJSONArray("item");
                            for (int j = 0; j < itemArray.length(); j++) {
                                JSONObject json_itemdata = itemArray.getJSONObject(j);

                                ContentValues values = new ContentValues();
                                values.put("serverId", json_itemdata.getString("id"));
                                values.put("title", json_itemdata.getString("title"));
                                values.put("textlong", json_itemdata.getString("text"));
                                values.put("category", json_itemdata.getString("category"));
                                values.put("seq", json_itemdata.getString("seq"));
                                // Failures on one item are swallowed so the remaining items still
                                // get written.
                                try {
                                    Cursor rs = dbHelper.query("select _id,likes from records where serverId=" + DatabaseUtils.sqlEscapeString(json_itemdata.getString("id")));
                                    if (rs.getCount() == 0) {
                                        Log.e(TAG, "insert");
                                        dbHelper.insert("records", values);
                                    } else {
                                        Log.e(TAG, "update " + rs.getString(rs.getColumnIndex("likes")));
                                        dbHelper.update("records", values, "serverId=" + DatabaseUtils.sqlEscapeString(values.getAsString("serverId")));
                                    }
                                    rs.close();
                                } catch (Exception e) {
                                }
                            }
                            // One message is sent per group after its items are stored, so
                            // feedCallback can run several times per fetch; a fresh Message is
                            // needed each time because one instance cannot be queued twice.
                            Message msg = new Message();
                            msg.what = CALLBACK;
                            splashHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });

    }

    /**
     * Bound to the main looper, so feedCallback runs on the UI thread whichever thread sent the
     * message.
     */
    @SuppressLint("HandlerLeak")
    private Handler splashHandler = new Handler(Looper.getMainLooper())
    {

        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case CALLBACK:
                    // The simple class name is checked before the cast, so any other context skips
                    // the callback.
                    if (_context.getClass().getSimpleName().matches("LandingActivity")) {
                        ((LandingActivity) _context).feedCallback();
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };
}
