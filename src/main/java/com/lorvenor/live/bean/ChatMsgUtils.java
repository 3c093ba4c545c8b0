/*
 * Keeps chat lines in one SQLite table through SQLiteOpenHelper. insertMsg and insertMultMsg turn
 * a ChatMsgBean into column values with values(), and queryMsgByLessonIs reads the rows of one
 * class and lesson back into new beans. The table and its (classId, lessionId) index are made on
 * the first open at version 1. The reading code depends on COLUMNS keeping its order.
 */
package com.lorvenor.live.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The chat kept on the device, per class and lesson, in SQLite; lines come back in the order stored. */
public class ChatMsgUtils extends SQLiteOpenHelper {
    private static final String DB = "chat_msg.db";
    private static final String TABLE = "chat_msg";
    /**
     * Order matters: queryMsgByLessonIs reads cursor columns by index, so userId is 0 and isRead
     * is 14, and inserting a name here shifts every later read.
     */
    private static final String[] COLUMNS = {"userId", "nickname", "role", "avatar", "msgId", "content", "sendTime",
            "msgState", "type", "classId", "sendTo", "className", "lessionId", "lessionName", "isRead"};

    public ChatMsgUtils(Context context) {
        // The application context is passed, so the helper holds no reference to the caller's
        // activity.
        super(context.getApplicationContext(), DB, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id grows with each insert, and the query sorts by it, so lines come back in the order
        // they were stored, whatever their sendTime.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, nickname TEXT, role TEXT,"
                + " avatar TEXT, msgId TEXT, content TEXT, sendTime INTEGER, msgState INTEGER, type TEXT, classId TEXT,"
                + " sendTo TEXT, className TEXT, lessionId TEXT, lessionName TEXT, isRead INTEGER)");
        // Serves the classId-and-lessionId lookup in queryMsgByLessonIs.
        db.execSQL("CREATE INDEX chat_msg_lesson ON " + TABLE + " (classId, lessionId)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertMsg(ChatMsgBean bean) {
        // One row per call, committed on its own outside any transaction.
        getWritableDatabase().insert(TABLE, null, values(bean));
    }

    /** Stores all lines in one transaction. */
    public void insertMultMsg(List<ChatMsgBean> beans) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ChatMsgBean bean : beans) db.insert(TABLE, null, values(bean));
            // Without this mark, endTransaction in the finally block rolls back, so if anything in
            // the loop throws, none of the lines are kept; an empty list commits nothing.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The lines kept for this class and lesson, oldest first. */
    public List<ChatMsgBean> queryMsgByLessonIs(String classId, String lessonId) {
        List<ChatMsgBean> list = new ArrayList<>();
        // Null bind arguments are rejected with IllegalArgumentException, so both ids must be
        // non-null; a pair with no rows gives an empty list, and the cursor is closed by
        // try-with-resources.
        try (Cursor c = getReadableDatabase().query(TABLE, COLUMNS, "classId = ? AND lessionId = ?",
                new String[]{classId, lessonId}, null, null, "id")) {
            while (c.moveToNext()) {
                ChatMsgBean b = new ChatMsgBean();
                b.setUserId(c.getString(0));
                b.setNickname(c.getString(1));
                b.setRole(c.getString(2));
                b.setAvatar(c.getString(3));
                b.setMsgId(c.getString(4));
                b.setContent(c.getString(5));
                // Read as a long because microsecond stamps exceed the int range.
                b.setSendTime(c.getLong(6));
                b.setMsgState(c.getInt(7));
                b.setType(c.getString(8));
                b.setClassId(c.getString(9));
                b.setSendTo(c.getString(10));
                b.setClassName(c.getString(11));
                b.setLessionId(c.getString(12));
                b.setLessionName(c.getString(13));
                b.setIsRead(c.getInt(14));
                list.add(b);
            }
        }
        return list;
    }

    /**
     * Puts each field under its column name; a null string is stored as SQL NULL and comes back as
     * null from getString.
     */
    private static ContentValues values(ChatMsgBean b) {
        ContentValues v = new ContentValues();
        v.put("userId", b.getUserId());
        v.put("nickname", b.getNickname());
        v.put("role", b.getRole());
        v.put("avatar", b.getAvatar());
        v.put("msgId", b.getMsgId());
        v.put("content", b.getContent());
        v.put("sendTime", b.getSendTime());
        v.put("msgState", b.getMsgState());
        v.put("type", b.getType());
        v.put("classId", b.getClassId());
        v.put("sendTo", b.getSendTo());
        v.put("className", b.getClassName());
        v.put("lessionId", b.getLessionId());
        v.put("lessionName", b.getLessionName());
        v.put("isRead", b.getIsRead());
        return v;
    }
}
