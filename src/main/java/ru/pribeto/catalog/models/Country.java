/*
 * Represents a catalog country row, identified by its id together with subject_id, and can be
 * passed as a Parcelable. save upserts the row and hands any ISO code list to
 * CountryCode.saveCodes. The static helpers build country lists for filtering. They join coin,
 * cointype and country, optionally restricted to one collection's coins. addUnknown can put a
 * placeholder with id 0 at the front of such a list.
 */
package ru.pribeto.catalog.models;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.utils.MLog;

public class Country implements Parcelable {

    final static String LOG_TAG = "Catalog:models:Country:";

    public final static String DB_TABLE = "country";

    /**
     * Every query and update matches on id together with subject_id, so the same id can appear
     * once for each subject.
     */
    public long id;
    public long subject_id;
    public String title;
    /**
     * Stays null unless a caller sets it. Rows read by getInstance do not load it. save rewrites
     * stored codes only when this is non-null, so null leaves existing codes untouched.
     */
    public ArrayList<String> iso_codes;

    public Country(long id, long subject_id, String title) {
        this.id = id;
        this.subject_id = subject_id;
        this.title = title;
    }

    public long getId() {return id;}
    public String getName() {return title;}

    public static Country getInstance(Cursor c) {
        // Column order must be _id, subject_id, title. The getCountries queries select exactly
        // these three columns in that order.
        return new Country(c.getLong(0), c.getLong(1), c.getString(2));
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
        // The order must match the private Parcel constructor, including the list written last.
        parcel.writeLong(id);
        parcel.writeLong(subject_id);
        parcel.writeString(title);
        parcel.writeList(iso_codes);
    }

    private Country(Parcel parcel) {
        this.id = parcel.readLong();
        this.subject_id = parcel.readLong();
        this.title = parcel.readString();
        this.iso_codes = parcel.readArrayList(String.class.getClassLoader());

        UILApplication.getActivityContext();
    }

    @SuppressWarnings("ConstantConditions")
    public boolean save(DB db) {
        // Upserts by id and subject. An existing row is rewritten only when the stored column
        // compared below differs, and otherwise counts as success without a write. A missing row
        // is inserted under this object's own id.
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

        // Codes are replaced after the row write, whatever the row result was. An empty list
        // clears the stored codes for this country.
        if(this.iso_codes != null) {
            CountryCode.saveCodes(db, this.subject_id, this.id, this.iso_codes);
        }

        c.close();
        return result;
    }


    /**
     * Добавляет в начало списка «неизвестную страну», если в БД есть нераспознанные записи.
     */
    public static void addUnknown(Resources resources,
                                  DB db,
                                  int mainIndexFlagId,
                                  long subjectId,
                                  Collection collection,
                                  ArrayList<Country> countryList) {

        // The list changes only when Coin.isExistUnrecognized reports matching records. The
        // placeholder is inserted at index 0, ahead of the title order.
        if(Coin.isExistUnrecognized(db, mainIndexFlagId, subjectId, collection)) {
            // Subject 2 selects the banknote name. Any other subject falls back to the coin name.
            String nameCountry = resources.getString(subjectId == 2L ? R.string.unknown_country_banknotes : R.string.unknown_country_coins);
            countryList.add(0, new Country(0L, subjectId, nameCountry));
        }
    }

    /**
     * возвращает стран для SUBJECT_ID и FLAG = mainIndexFlagId
     */
    public static ArrayList<Country> getCountries(DB db, int mainIndexFlagId, long subject_id, Collection collection) {
        // Picks one of three queries. Without a collection, a flag of 0 or more filters coins by
        // flag_id, and a negative flag drops the flag filter. With a collection, mainIndexFlagId
        // is not used, and only coins linked to that collection count. DISTINCT collapses a
        // country used by many coins into one row, sorted by title.
        db.checkDBOpen();
        String[] args;
        String sql;
        if(collection == null) {
            if(mainIndexFlagId >= 0) {
                args = new String[] {String.valueOf(mainIndexFlagId), String.valueOf(subject_id)};
                sql = "   SELECT DISTINCT country._id, country.subject_id, country.title\n" +
                        "   FROM cointype, coin, country\n" +
                        "   WHERE coin.cointype_id = cointype._id AND coin.subject_id = cointype.subject_id\n" +
                        "     AND country._id = cointype.country_id AND country.subject_id = cointype.subject_id\n" +
                        "     AND coin.flag_id = ? AND coin.subject_id = ?\n" +
                        "   ORDER BY country.title\n";
            } else {
                args = new String[] {String.valueOf(subject_id)};
                sql = "   SELECT DISTINCT country._id, country.subject_id, country.title\n" +
                        "   FROM cointype, coin, country\n" +
                        "   WHERE coin.cointype_id = cointype._id AND coin.subject_id = cointype.subject_id\n" +
                        "     AND country._id = cointype.country_id AND country.subject_id = cointype.subject_id\n" +
                        "     AND coin.subject_id = ?\n" +
                        "   ORDER BY country.title\n";
            }

        } else {
            args = new String[] {String.valueOf(subject_id), String.valueOf(collection.id)};
            sql = "    SELECT DISTINCT country._id, country.subject_id, country.title\n" +
                    "    FROM cointype, coin, country, coin_collection\n" +
                    "    WHERE coin.cointype_id = cointype._id AND coin.subject_id = cointype.subject_id\n" +
                    "      AND country._id = cointype.country_id AND country.subject_id = cointype.subject_id\n" +
                    "      AND coin_collection.coin_id = coin._id\n" +
                    "      AND coin.subject_id = ?\n" +
                    "      AND coin_collection.collection_id = ?\n" +
                    "    ORDER BY country.title\n";
        }
        ArrayList<Country> list = new ArrayList<>();
        // The selected column order matches what getInstance reads.
        Cursor c = db.getWritableDatabase().rawQuery(sql, args);
        while(c.moveToNext()) {
            list.add(Country.getInstance(c));
        }
        c.close();

        return list;
    }

    public static boolean deleteAll(DB db) {
        db.checkDBOpen();
        // True when at least one row was removed. Stored country codes are not touched.
        return db.getWritableDatabase().delete(DB_TABLE, null, null) > 0;
    }

    public static Comparator<Country> getCompByTitle() {
        // Compares titles ignoring case.
        return (one, two) -> one.title.compareToIgnoreCase(two.title);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel parcel) {
            return new Country(parcel);
        }

        @Override
        public Country[] newArray(int i) {
            return new Country[i];
        }
    };
}
