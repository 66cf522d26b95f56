/*
 * Stores received push notifications in a one-table SQLite database and reads them back for
 * display. addNotification() inserts a row flagged unread, getAllNotifications() maps every row
 * into a NotificationItem in arrival order, getNotificationCount() counts rows, and markAsRead()
 * flips one row's flag by id. The read flag is kept as the text "false" or "true", not as a
 * number.
 */
package com.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.model.NotificationItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pushes this device has received, kept in the database "notificationDatabaseManager.db" so
 * the notification list can show them. Each row starts unread ("false") and is marked read
 * ("true") when the list shows it.
 */
public class NotificationDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "notificationDatabaseManager.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "notifications";

    public NotificationDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ids are AUTOINCREMENT, so they only grow and ordering by id gives arrival order.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT,"
                + " type TEXT, target_id TEXT, read_status TEXT NOT NULL DEFAULT 'false')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so stored notifications are lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Keeps a push that arrived: its title and text, and from its data the "activity" type and "id". */
    public void addNotification(String title, String message, JSONObject additionalData) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", message);
        // Without additional data, type and target_id stay null; a missing "activity" or "id" key
        // also stores null.
        if (additionalData != null) {
            values.put("type", additionalData.optString("activity", null));
            values.put("target_id", additionalData.optString("id", null));
        }
        // Set explicitly, although the column default is the same "false".
        values.put("read_status", "false");
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** Every stored notification, oldest first. */
    public List<NotificationItem> getAllNotifications() {
        List<NotificationItem> items = new ArrayList<NotificationItem>();
        // All columns, ascending id; an empty table gives an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id ASC");
        try {
            while (cursor.moveToNext()) {
                NotificationItem item = new NotificationItem();
                // getColumnIndexOrThrow throws when a column is missing; the finally block still
                // closes the cursor.
                item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                item.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
                item.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                item.setTargetId(cursor.getString(cursor.getColumnIndexOrThrow("target_id")));
                item.setReadStatus(cursor.getString(cursor.getColumnIndexOrThrow("read_status")));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public int getNotificationCount() {
        // Counts every row, read or unread; the long count is narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    public void markAsRead(int id) {
        ContentValues values = new ContentValues();
        values.put("read_status", "true");
        // The id is bound as a parameter; an id with no row updates nothing.
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }
}
