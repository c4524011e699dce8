/*
 * Shows the stored records as a two-line list of title and like count in seq order, and toggles a
 * like when a row is tapped. A tap flips userLikes, moves likes by one, writes both to the records
 * table, sends the new count to the Firebase likes child of the row's serverId, then swaps in a
 * fresh cursor so the list redraws.
 */
package com.soldatix.makeup;

import android.app.ListActivity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.firebase.client.Firebase;

public class HomeActivity extends ListActivity {

    public static final String TAG = "HomeActivity";
    /**
     * The adapter needs the _id column, and serverId and userLikes are selected because the click
     * handler reads them from the row.
     */
    private static final String RECORDS = "select _id,serverId,title,likes,userLikes from records order by seq";
    DatabaseHandler dbHelper;
    SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DatabaseHandler(this);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, dbHelper.query(RECORDS),
                new String[]{"title", "likes"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor row = (Cursor) adapter.getItem(position);
        boolean liked = row.getInt(row.getColumnIndex("userLikes")) == 1;
        // Example: likes 3 with userLikes 0 becomes 4 with userLikes 1, and a second tap returns
        // it to 3 with 0.
        int likes = row.getInt(row.getColumnIndex("likes")) + (liked ? -1 : 1);
        ContentValues values = new ContentValues();
        values.put("likes", likes);
        values.put("userLikes", liked ? 0 : 1);
        dbHelper.getWritableDatabase().update("records", values, "_id=?", new String[]{String.valueOf(id)});
        Firebase ref = new Firebase("https://app-database.firebaseio.example/")
                .child(row.getString(row.getColumnIndex("serverId"))).child("likes");
        if (liked) {
            ref.setValue(likes, new HomeSaveListenerTwo(this));
        } else {
            ref.setValue(likes, new HomeSaveListener(this));
        }
        // changeCursor closes the old cursor, so row must not be read after this line.
        adapter.changeCursor(dbHelper.query(RECORDS));
    }
}
