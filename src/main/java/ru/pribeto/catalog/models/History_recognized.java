/*
 * Keeps a history of recognition results in the history_recognized table as Gson-serialized Recogn
 * objects keyed by result_id, with a moment timestamp for ordering. add writes a row with replace
 * and trims the table to the 25 newest rows. update rewrites only the json of rows matching a
 * result_id, so their place in the order is kept. get_recogns reads every row newest first and
 * rebuilds Recogn objects through MainParser.parse_recognition; getInstance and exists read single
 * rows, and momentTime formats the timestamp.
 */
package ru.pribeto.catalog.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.parsers.MainParser;
import ru.pribeto.catalog.utils.MLog;

public class History_recognized {
    static final String LOG_TAG = "Catalog:models:HRecognized:";
    static final String DB_TABLE = "history_recognized";

    public long id, result_id, moment;
    public String json;

    private History_recognized(long id, long result_id, String json, long moment) {
        this.id = id;
        this.result_id = result_id;
        this.json = json;
        this.moment = moment;
    }

    /**
     * serializeNulls keeps null fields in the stored JSON as explicit nulls instead of dropping
     * them.
     */
    public static void add(DB db, Recogn recogn) {
        db.checkDBOpen();

        Gson gson = new GsonBuilder().serializeNulls().create();
        // заполняем все данные
        ContentValues cv = new ContentValues();
        cv.put("result_id", recogn.result_id);
        cv.put("json", gson.toJson(recogn));
        cv.put("moment", System.currentTimeMillis());

        // replace returns -1 on failure, so the trim below runs only after a row was actually
        // written.
        long id = db.getWritableDatabase().replace(DB_TABLE, null, cv);
        MLog.d(LOG_TAG, "save history_recognized id=" + id);

        // удаляем все записи, кроме последних 25
        if(id > 0) {
            int max = 25;
            // Keeps the 25 rows with the largest moment; for example, writing a 26th row deletes
            // the oldest one.
            String query = "DELETE FROM " + DB_TABLE + " WHERE _id NOT IN (SELECT _id FROM " + DB_TABLE + " ORDER BY moment DESC LIMIT ?)";
            db.getWritableDatabase().execSQL(query, new String[]{String.valueOf(max)});
        }
    }

    /**
     * Leaves moment untouched, so an updated result keeps its position in the history. Returns
     * false when no row has this result_id.
     */
    public static boolean update(DB db, Recogn recogn) {
        db.checkDBOpen();

        Gson gson = new GsonBuilder().serializeNulls().create();

        String sel_where = "result_id=?", sel_args[] = { String.valueOf(recogn.result_id) };
        ContentValues cv = new ContentValues();
        cv.put("json", gson.toJson(recogn));
        return db.getWritableDatabase().update(DB_TABLE, cv, sel_where, sel_args) > 0;
    }

    /**
     * Rows whose json the parser does not report as successful are skipped, so the list can be
     * shorter than the table. The cursor is closed in finally even if parsing throws.
     */
    public static ArrayList<Recogn> get_recogns(DB db) {
        db.checkDBOpen();

        MainParser p = new MainParser();
        ArrayList<Recogn> result = new ArrayList<>();
        Bundle DATA;

        String cols[] = { "json" };
        String order_by = "moment DESC";
        Cursor c = db.getWritableDatabase().query(DB_TABLE, cols, null, null, "", "", order_by);
        try {
            while (c.moveToNext()) {
                DATA = p.parse_recognition(c.getString(0));
                if(DATA.getBoolean("success", false))
                    result.add((Recogn) DATA.getParcelable("recognition"));
            }
        }
        finally {
            c.close();
        }

        return result;
    }

    /**
     * Returns the first row with this result_id, or null if there is none.
     */
    public static History_recognized getInstance(DB db, long result_id) {
        db.checkDBOpen();

        History_recognized result = null;

        String sel_where = "result_id=?", sel_args[] = { String.valueOf(result_id) };
        String sel_cols[] = {
                "_id"
                , "result_id"
                , "json"
                , "moment"
        };
        Cursor c = db.getWritableDatabase().query(DB_TABLE, sel_cols, sel_where, sel_args, null, null, null);
        if(c.moveToFirst()) { // если запись существует
            result = new History_recognized(
                    c.getLong(0)
                    , c.getLong(1)
                    , c.getString(2)
                    , c.getLong(3));
        }
        c.close();
        return result;
    }

    /**
     * The query is limited to one row, so this only tells whether any history exists.
     */
    public static boolean exists(DB db) {
        db.checkDBOpen();

        Cursor c = db.getWritableDatabase().query(DB_TABLE, null, null, null, null, null, null, "1");
        boolean result = c.moveToFirst();
        c.close();

        return result;
    }

    /**
     * Shows a short time for a moment that falls today, otherwise a medium date plus a short time,
     * in the default time zone.
     */
    public String momentTime() {
        DateFormat date_format;
        if(DateUtils.isToday(moment))
            date_format = DateFormat.getTimeInstance(DateFormat.SHORT);
        else
            date_format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        date_format.setTimeZone(TimeZone.getDefault());
        String date = date_format.format(new Date(moment));

        return date;
    }
}
