package com.bralerix.pushmsg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralerix.application.AppContext;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The push messages waiting for their trigger, in a small SQLite table: one row per pubId, with
 * the trigger condition as a column and the whole message as JSON.
 */
public class PushMessageDao {

    private static final String DB_NAME = "push_messages.db";
    private static final String TABLE = "push_message";
    private static final String COL_PUB_ID = "pub_id";
    private static final String COL_TRIG = "trig_condition";
    private static final String COL_JSON = "json";

    private static PushMessageDao sInstance;

    private final SQLiteOpenHelper helper;
    private final Gson gson = new Gson();

    private PushMessageDao(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + COL_PUB_ID + " INTEGER PRIMARY KEY, "
                        + COL_TRIG + " INTEGER, " + COL_JSON + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized PushMessageDao getInstance() {
        if (sInstance == null) {
            sInstance = new PushMessageDao(AppContext.getContext());
        }
        return sInstance;
    }

    /** Stores the message, replacing a stored one with the same pubId. */
    public synchronized boolean insert(PushMessageEntity message) {
        ContentValues values = new ContentValues();
        values.put(COL_PUB_ID, message.pubId);
        values.put(COL_TRIG, message.trigCondition);
        values.put(COL_JSON, gson.toJson(message));
        return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** True when a row was deleted. */
    public synchronized boolean deleteById(int pubId) {
        return helper.getWritableDatabase().delete(TABLE, COL_PUB_ID + "=?",
                new String[]{String.valueOf(pubId)}) > 0;
    }

    /** The stored message, or null. */
    public synchronized PushMessageEntity queryById(int pubId) {
        List<PushMessageEntity> found = query(COL_PUB_ID + "=?", String.valueOf(pubId));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The stored messages of a trigger condition, oldest pubId first; empty when there are none. */
    public synchronized List<PushMessageEntity> queryByType(int trigCondition) {
        return query(COL_TRIG + "=?", String.valueOf(trigCondition));
    }

    private List<PushMessageEntity> query(String selection, String arg) {
        List<PushMessageEntity> messages = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{COL_JSON}, selection,
                new String[]{arg}, null, null, COL_PUB_ID);
        try {
            while (cursor.moveToNext()) {
                messages.add(gson.fromJson(cursor.getString(0), PushMessageEntity.class));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }
}
