/*
 * Records which catalog items, each a subject_id and cointype_id pair, the user has viewed, in the
 * history_viewed table ordered by moment. add writes a row with replace and trims the table to the
 * 25 newest rows. get_cointype_ids returns the history newest first as "subject_cointype" strings.
 * getInstance looks up one pair, exists tells whether any row exists, and momentTime formats a
 * row's timestamp.
 */
package ru.pribeto.catalog.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.utils.MLog;

public class History_viewed {
    static final String LOG_TAG = "Catalog:models:HViewed:";
    static final String DB_TABLE = "history_viewed";

    public long id, cointype_id, subject_id, moment;

    private History_viewed(long id, long cointype_id, long subject_id, long moment) {
        this.id = id;
        this.cointype_id = cointype_id;
        this.subject_id = subject_id;
        this.moment = moment;
    }

    public static void add(DB db, long cointype_id, long subject_id) {
        db.checkDBOpen();

        // заполняем все данные
        ContentValues cv = new ContentValues();
        cv.put("cointype_id", cointype_id);
        cv.put("subject_id", subject_id);
        cv.put("moment", System.currentTimeMillis());

        // replace returns -1 on failure, and the trim below is skipped in that case.
        long id = db.getWritableDatabase().replace(DB_TABLE, null, cv);
        MLog.d(LOG_TAG, "save history_viewed id=" + id);

        // удаляем все записи, кроме последних 25
        if(id > 0) {
            int max = 25;
            // Deletes every row outside the 25 with the largest moment; for example, a 26th view
            // removes the oldest row.
            String query = "DELETE FROM " + DB_TABLE + " WHERE _id NOT IN (SELECT _id FROM " + DB_TABLE + " ORDER BY moment DESC LIMIT ?)";
            db.getWritableDatabase().execSQL(query, new String[]{String.valueOf(max)});
        }
    }

    /**
     * Example entry: subject 1 with cointype 340 gives "1_340". Newest views come first, and the
     * try-with-resources block closes the cursor even on error.
     */
    public static String[] get_cointype_ids(DB db) {
        db.checkDBOpen();

        ArrayList<String> result = new ArrayList<>();

        String cols[] = { "subject_id", "cointype_id" };
        String order_by = "moment DESC";
        try (Cursor c = db.getWritableDatabase().query(DB_TABLE, cols, null, null, "", "", order_by)) {
            while (c.moveToNext()) {
                String t = c.getLong(0) + "_" + c.getLong(1);
                result.add(t);
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * Matches on both cointype_id and subject_id and returns the first such row, or null if there
     * is none.
     */
    public static History_viewed getInstance(DB db, long cointype_id, long subject_id) {
        db.checkDBOpen();

        History_viewed result = null;

        String sel_where = "cointype_id = ? AND subject_id = ?", sel_args[] = { String.valueOf(cointype_id), String.valueOf(subject_id) };
        String sel_cols[] = {
                "_id"
                , "cointype_id"
                , "subject_id"
                , "moment"
        };
        Cursor c = db.getWritableDatabase().query(DB_TABLE, sel_cols, sel_where, sel_args, null, null, null);
        if(c.moveToFirst()) { // если запись существует
            result = new History_viewed(
                    c.getLong(0)
                    , c.getLong(1)
                    , c.getLong(2)
                    , c.getLong(3));
        }
        c.close();
        return result;
    }

    /**
     * Limited to one row, so this only answers whether the viewed history is non-empty.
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
