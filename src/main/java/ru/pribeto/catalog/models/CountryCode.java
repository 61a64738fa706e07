/*
 * Stores ISO code strings in the "country_code" table, each linked to a country by country_id and
 * subject_id. Codes are always replaced rather than merged. The first saveCodes clears and
 * rewrites one country's codes, and Country.save uses it. The second clears and rewrites every
 * code of a subject inside one transaction and records the update time in preferences. exists
 * checks whether a subject has any codes stored.
 */
package ru.pribeto.catalog.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class CountryCode implements Parcelable {

    final static String LOG_TAG = "Catalog:models:CountryCode:";

    public final static String DB_TABLE = "country_code";

    public long id;
    public long subject_id;
    public long country_id;
    public String code;

    public CountryCode(long id, long subject_id, long country_id, String code) {
        this.id = id;
        this.subject_id = subject_id;
        this.country_id = country_id;
        this.code = code;
    }

    public long getId() {return id;}

    public static CountryCode getInstance(Cursor c) {
        // Column order must be _id, subject_id, country_id, code.
        return new CountryCode(c.getLong(0), c.getLong(1), c.getLong(2), c.getString(3));
    }

    public void dump() {
        MLog.d(LOG_TAG, " id = " + this.id);
        MLog.d(LOG_TAG, " subject_id = " + this.subject_id);
        MLog.d(LOG_TAG, " country_id = " + this.country_id);
        MLog.d(LOG_TAG, " code = " + this.code);
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order must match the private Parcel constructor.
        parcel.writeLong(id);
        parcel.writeLong(subject_id);
        parcel.writeLong(country_id);
        parcel.writeString(code);

    }

    private CountryCode(Parcel parcel) {
        this.id = parcel.readLong();
        this.subject_id = parcel.readLong();
        this.country_id = parcel.readLong();
        this.code = parcel.readString();
    }

    /**
     * Deletes this country's codes, then inserts the new ones, without a transaction of its own.
     * An empty list therefore just clears the country's codes.
     */
    public static void saveCodes(DB db, long subjectId, long countryId, ArrayList<String> codes) {
        db.checkDBOpen();

        String[] args = {String.valueOf(countryId), String.valueOf(subjectId)};
        db.getWritableDatabase().delete(DB_TABLE, "country_id=? AND subject_id=?", args);

        for(String code : codes) {
            ContentValues cv = new ContentValues();
            cv.put("subject_id", subjectId);
            cv.put("country_id", countryId);
            cv.put("code", code);
            // No _id is supplied, so the database assigns one for each code.
            db.getWritableDatabase().insert(DB_TABLE, null, cv);
        }
    }

    public static boolean exists(DB db, long subjectId) {
        db.checkDBOpen();
        String[] args = {String.valueOf(subjectId)};
        boolean exists = false;
        // The limit of "1" stops after the first match. One stored code for the subject is enough
        // to return true.
        Cursor c = db.getWritableDatabase().query(DB_TABLE, null, "subject_id=?", args, null, null, null, "1");
        if(c.moveToFirst()) {
            exists = true;
        }
        c.close();
        return exists;
    }

    /**
     * Replaces every code of the subject as one transaction. Countries with a null or empty
     * iso_codes list end up with no codes.
     */
    public static void saveCodes(DB db, long subjectId, ArrayList<Country> countries) {
        db.checkDBOpen();
        db.getWritableDatabase().beginTransaction();

        try {
            String[] args1 = {String.valueOf(subjectId)};
            db.getWritableDatabase().delete(DB_TABLE, "subject_id=?", args1);

            for(Country country : countries) {
                if(country.iso_codes != null && country.iso_codes.size() > 0) {
                    for(String code : country.iso_codes) {
                        ContentValues cv = new ContentValues();
                        cv.put("subject_id", subjectId);
                        cv.put("country_id", country.id);
                        cv.put("code", code);
                        db.getWritableDatabase().insert(DB_TABLE, null, cv);
                    }
                }
            }

            // Until this point, an exception thrown by any insert makes endTransaction roll back
            // the delete as well.
            db.getWritableDatabase().setTransactionSuccessful();

            // The timestamp key depends on the subject: 2 uses the banknote key, and any other
            // value uses the coin key. It is written only once the transaction is marked
            // successful.
            PrefUtils.putLong((subjectId == 2L) ? "iso_codes.last_update.banknote" : "iso_codes.last_update.coin", System.currentTimeMillis());
        } finally {
            db.getWritableDatabase().endTransaction();
        }

    }

    public static final Creator<CountryCode> CREATOR = new Creator<CountryCode>() {
        @Override
        public CountryCode createFromParcel(Parcel parcel) {
            return new CountryCode(parcel);
        }

        @Override
        public CountryCode[] newArray(int i) {
            return new CountryCode[i];
        }
    };
}
