package com.obtarel.lcx.android.nativeplugin.core.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * SQLite store for the user events and SDK internal logs the game sends in batches. Each type has
 * its own table; rows are kept in insertion order until the game deletes them by request id.
 */
public class EventCache {

    private static final String TAG = "EventCache";

    private static final String DATABASE_NAME = "lcx_event_cache.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_USER_EVENT = "user_event";
    private static final String TABLE_SDK_INTERNAL_LOG = "sdk_internal_log";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_REQUEST_ID = "request_id";
    private static final String COLUMN_EVENT_CATEGORY = "event_category";
    private static final String COLUMN_EVENT_ID = "event_id";
    private static final String COLUMN_PAYLOAD = "payload";
    private static final String COLUMN_PLAYER_STATE = "player_state";
    private static final String COLUMN_CATEGORY = "category";

    /**
     * One helper per process. It is set only in getDatabase, under its lock.
     */
    private static DatabaseHelper databaseHelper;

    private EventCache() {
    }

    /**
     * Request ids are not unique. Every row with the same id is kept, and delete removes them all.
     */
    public static void putUserEvent(
            Context context, String requestId, String eventCategory, String eventId, String payload,
            String playerState
    ) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_REQUEST_ID, requestId);
        values.put(COLUMN_EVENT_CATEGORY, eventCategory);
        values.put(COLUMN_EVENT_ID, eventId);
        values.put(COLUMN_PAYLOAD, payload);
        values.put(COLUMN_PLAYER_STATE, playerState);
        getDatabase(context).insert(TABLE_USER_EVENT, null, values);
    }

    public static void putSDKInternalLog(Context context, String requestId, String category, String payload) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_REQUEST_ID, requestId);
        values.put(COLUMN_CATEGORY, category);
        values.put(COLUMN_PAYLOAD, payload);
        getDatabase(context).insert(TABLE_SDK_INTERNAL_LOG, null, values);
    }

    /**
     * @return the oldest {@code count} records of the type, oldest first. A user event has the keys
     * requestId, eventCategory, eventId, payload and playerState; an SDK internal log has
     * requestId, category and payload. A null column leaves its key out.
     */
    public static JSONArray get(Context context, int count, LCXEventType type) {
        JSONArray records = new JSONArray();
        Cursor cursor;
        if (type == LCXEventType.USER_EVENT) {
            // AUTOINCREMENT ids only grow, so ordering by _id gives insertion order, even after
            // deletes. A count of 0 returns an empty array.
            cursor = getDatabase(context).rawQuery(
                    "SELECT " + COLUMN_REQUEST_ID + ", " + COLUMN_EVENT_CATEGORY + ", " + COLUMN_EVENT_ID + ", "
                            + COLUMN_PAYLOAD + ", " + COLUMN_PLAYER_STATE
                            + " FROM " + TABLE_USER_EVENT + " ORDER BY " + COLUMN_ID + " LIMIT ?",
                    new String[]{String.valueOf(count)});
        } else {
            cursor = getDatabase(context).rawQuery(
                    "SELECT " + COLUMN_REQUEST_ID + ", " + COLUMN_CATEGORY + ", " + COLUMN_PAYLOAD
                            + " FROM " + TABLE_SDK_INTERNAL_LOG + " ORDER BY " + COLUMN_ID + " LIMIT ?",
                    new String[]{String.valueOf(count)});
        }
        try {
            // The cursor column indices follow the SELECT list order.
            while (cursor.moveToNext()) {
                JSONObject record = new JSONObject();
                if (type == LCXEventType.USER_EVENT) {
                    record.put("requestId", cursor.getString(0));
                    record.put("eventCategory", cursor.getString(1));
                    record.put("eventId", cursor.getString(2));
                    record.put("payload", cursor.getString(3));
                    record.put("playerState", cursor.getString(4));
                } else {
                    record.put("requestId", cursor.getString(0));
                    record.put("category", cursor.getString(1));
                    record.put("payload", cursor.getString(2));
                }
                records.put(record);
            }
        } catch (JSONException e) {
            // put only fails for a null key or a non-finite number, which string columns never give.
            LCXLog.e(TAG, "get: " + e.getMessage());
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * Deletes the records of the type whose request id is in the list; the other type's table is
     * left alone.
     */
    public static void delete(Context context, List<String> requestIds, LCXEventType type) {
        // Any type other than USER_EVENT goes to the log table.
        String table = (type == LCXEventType.USER_EVENT) ? TABLE_USER_EVENT : TABLE_SDK_INTERNAL_LOG;
        SQLiteDatabase database = getDatabase(context);
        // One transaction commits all the deletes together: either every listed id is removed or
        // none is. An empty list commits nothing.
        database.beginTransaction();
        try {
            for (String requestId : requestIds) {
                database.delete(table, COLUMN_REQUEST_ID + " = ?", new String[]{requestId});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private static synchronized SQLiteDatabase getDatabase(Context context) {
        if (databaseHelper == null) {
            // Keeps the application context, so the shared helper never holds the caller's
            // activity.
            databaseHelper = new DatabaseHelper(context.getApplicationContext());
        }
        // The first call opens the database and creates the tables; later calls return the same
        // open database.
        return databaseHelper.getWritableDatabase();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT stops the ids of deleted rows from being reused, which keeps ORDER BY
            // _id in insertion order.
            db.execSQL("CREATE TABLE " + TABLE_USER_EVENT + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_REQUEST_ID + " TEXT, "
                    + COLUMN_EVENT_CATEGORY + " TEXT, "
                    + COLUMN_EVENT_ID + " TEXT, "
                    + COLUMN_PAYLOAD + " TEXT, "
                    + COLUMN_PLAYER_STATE + " TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_SDK_INTERNAL_LOG + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_REQUEST_ID + " TEXT, "
                    + COLUMN_CATEGORY + " TEXT, "
                    + COLUMN_PAYLOAD + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }
}
