/*
 * Represents a currency row, identified by its id together with subject_id, and can be passed as a
 * Parcelable. save upserts one row and deleteAll clears the table. getCurrencies lists only the
 * currencies that the subject's coins reach through cointype, sorted by title.
 */
package ru.pribeto.catalog.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.utils.MLog;

public class Currency implements Parcelable {

    final static String LOG_TAG = "Catalog:models:Currency:";

    public final static String DB_TABLE = "currency";

    /**
     * Used together with subject_id in every match, so the same id can exist once for each
     * subject.
     */
    public long id;
    public long subject_id;
    public String title;

    public Currency(long id, long subject_id, String title) {
        this.id = id;
        this.subject_id = subject_id;
        this.title = title;
    }

    public long getId() {return id;}
    public String getName() {return title;}

    public static Currency getInstance(Cursor c) {
        // Column order must be _id, subject_id, title. getCurrencies selects exactly these
        // columns.
        return new Currency(c.getLong(0), c.getLong(1), c.getString(2));
    }

    public void dump() {
        MLog.d(LOG_TAG, " id = " + this.id);
        MLog.d(LOG_TAG, " subject_id = " + this.subject_id);
        MLog.d(LOG_TAG, " title = " + this.title);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order must match the private Parcel constructor.
        parcel.writeLong(id);
        parcel.writeLong(subject_id);
        parcel.writeString(title);
    }

    private Currency(Parcel parcel) {
        this.id = parcel.readLong();
        this.subject_id = parcel.readLong();
        this.title = parcel.readString();
    }

    @SuppressWarnings("ConstantConditions")
    public boolean save(DB db) {
        // Same upsert as Country.save, without code handling. An existing row is rewritten only
        // when the compared stored column differs, and otherwise returns true. A missing row is
        // inserted under this object's own id and subject.
        db.checkDBOpen();
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("title", this.title);

        String[] args = {String.valueOf(id), String.valueOf(subject_id)};

        //проверяем, существует ли запись
        Cursor c = db.getWritableDatabase().query(DB_TABLE, null, "_id=? AND subject_id=?", args, null, null, null);
        if(c.moveToFirst()) {
            if(!title.equals(c.getString(1))) {
                int updCount = db.getWritableDatabase().update(DB_TABLE, values, "_id=? AND subject_id=?", args);
                result = updCount > 0;
            } else {
                result = true;
            }
        } else {
            values.put("_id", this.id);
            values.put("subject_id", this.subject_id);
            result = db.getWritableDatabase().insert(DB_TABLE, null, values) > 0;
        }
        c.close();
        return result;
    }

    public static boolean deleteAll(DB db) {
        db.checkDBOpen();
        // True when at least one row was removed.
        return db.getWritableDatabase().delete(DB_TABLE, null, null) > 0;
    }

    public static ArrayList<Currency> getCurrencies(DB db, long subjectId) {
        db.checkDBOpen();
        String[] args = {String.valueOf(subjectId)};
        ArrayList<Currency> list = new ArrayList<>();

        // Reaches currencies from the subject's coins through cointype.currency_id. DISTINCT keeps
        // one row per currency even when many coins share it.
        Cursor c = db.getWritableDatabase().rawQuery( "    SELECT DISTINCT currency._id, currency.subject_id, currency.title\n" +
                "    FROM cointype, coin, currency\n" +
                "    WHERE coin.cointype_id = cointype._id AND coin.subject_id = cointype.subject_id\n" +
                "      AND currency._id = cointype.currency_id  AND currency.subject_id = cointype.subject_id\n" +
                "      AND coin.subject_id = ?\n" +
                "    ORDER BY currency.title\n", args);

        while(c.moveToNext()) {
            list.add(Currency.getInstance(c));
        }
        c.close();

        return list;
    }

    public static final Creator<Currency> CREATOR = new Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel parcel) {
            return new Currency(parcel);
        }

        @Override
        public Currency[] newArray(int i) {
            return new Currency[i];
        }
    };
}
