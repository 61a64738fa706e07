/*
 * Models one coin type row of the cointype table, identified by the pair id and subject_id,
 * together with its country, currency, nominal, year range, catalog code and two example image
 * URLs. getInstance builds an object from the cursors of getCointypes and getById, so its column
 * indexes depend on their SELECT lists. save inserts or updates the row after saving the country
 * and currency. update compares the row with a newer version and either moves the key (deleting
 * the old row and re-pointing its coins) or overwrites the fields, then calls save. Comments and
 * flags are read and written through Coin, with results cached in the comment and flags fields.
 */
package ru.pribeto.catalog.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.utils.MLog;

/**
 * Every read, update and delete here filters on both id and subject_id, so two rows may share an
 * id when their subject_id differs.
 */
public class Cointype implements Parcelable {

    static final String LOG_TAG = "Catalog:models:Cointype:";

    public static final String DB_TABLE = "cointype";

    /**
     * Together these two values form the row key. They change only in update, when a new version
     * carries a different key.
     */
    public long id, subject_id;
    public Country country;
    public String title, combined_title, nominal;
    /**
     * The numeric form of the nominal, used for filtering and ordering in getCointypes. It is a
     * Double so it may be null, and update compares it with Objects.equals.
     */
    public Double formatted_nominal;
    public Currency currency;
    public int start_year, end_year;
    public String km_code;          //номер монеты в каталоге km
    public String example1_url, example2_url;
    /**
     * When true, update stores the new version's two example URLs in swapped order. It is written
     * to the database as a boolean and read back as column 11 equal to 1.
     */
    public boolean example_rotated;
    /**
     * Neither constructor shown here nor getInstance fills this list. It is only carried through
     * the parcel.
     */
    public ArrayList<Coin> coins;

    /**
     * Copies each argument into its field. The coins, comment and flags fields stay null.
     */
    public Cointype(
            long id,
            long subject_id,
            Country country,
            String title,
            String combined_title,
            String nominal,
            Double formatted_nominal,
            Currency currency,
            int start_year,
            int end_year,
            String km_code,
            String example1_url,
            String example2_url,
            boolean example_rotated){

        this.id = id;
        this.subject_id = subject_id;
        this.country = country;
        this.title = title;
        this.combined_title = combined_title;
        this.nominal = nominal;
        this.formatted_nominal = formatted_nominal;
        this.currency = currency;
        this.start_year = start_year;
        this.end_year = end_year;
        this.km_code = km_code;
        this.example1_url = example1_url;
        this.example2_url = example2_url;
        this.example_rotated = example_rotated;
    }

    /**
     * Reads the row the cursor is currently on and does not move it, so the caller must position
     * the cursor first. Columns 12 to 14 become the Country and columns 15 to 17 the Currency,
     * each as id, subject_id and title. Column 11 is true only when it equals 1.
     */
    static public Cointype getInstance(Cursor cursor) {

        // column order follows the SELECT lists in getCointypes / getById
        Cointype cointype = new Cointype(
            cursor.getLong(0),
            cursor.getLong(1),
                new Country (
                    cursor.getLong(12),
                    cursor.getLong(13),
                    cursor.getString(14)),

            cursor.getString(2),
            cursor.getString(3),
            cursor.getString(4),
            cursor.getDouble(5),
            new Currency(
                    cursor.getLong(15),
                    cursor.getLong(16),
                    cursor.getString(17)),
            cursor.getInt(6),
            cursor.getInt(7),
            cursor.getString(8),
            cursor.getString(9),
            cursor.getString(10),
            cursor.getInt(11) == 1
        );
        return cointype;
    }

    /**
     * Logs a subset of fields. It reads country.id, so country must be set.
     */
    public void dump(){
        MLog.d(LOG_TAG, " ================ ");
        MLog.d(LOG_TAG, " id = " + id);
        MLog.d(LOG_TAG, " subject_id = " + subject_id);
        MLog.d(LOG_TAG, " country_id = " + country.id);
        MLog.d(LOG_TAG, " title = " + title);
        MLog.d(LOG_TAG, " combined_title = " +  combined_title);
        MLog.d(LOG_TAG, " nominal = " + nominal);
        MLog.d(LOG_TAG, " formatted_nominal = " + formatted_nominal);
        MLog.d(LOG_TAG, " example_rotated = " + example_rotated);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in exactly the order the private Parcel constructor reads them. Adding or
     * moving a field means changing both methods the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(subject_id);
        dest.writeParcelable(country, flags);
        dest.writeString(title);
        dest.writeString(combined_title);
        dest.writeString(nominal);
        dest.writeDouble(formatted_nominal);
        dest.writeParcelable(currency, flags);
        dest.writeInt(start_year);
        dest.writeInt(end_year);
        dest.writeString(km_code);
        dest.writeString(example1_url);
        dest.writeString(example2_url);
        dest.writeInt(example_rotated ? 1 : 0);

        // writeTypedList records a null list as a marker, and createTypedArrayList on the reading
        // side turns it back into null. A null coins list therefore stays null after the trip.
        dest.writeTypedList(coins);
    }

    private Cointype(Parcel in) {
        id = in.readLong();
        subject_id = in.readLong();
        country = in.readParcelable(Country.class.getClassLoader());
        title = in.readString();
        combined_title = in.readString();
        nominal = in.readString();
        formatted_nominal = in.readDouble();
        currency = in.readParcelable(Currency.class.getClassLoader());
        start_year = in.readInt();
        end_year = in.readInt();
        km_code = in.readString();
        example1_url = in.readString();
        example2_url = in.readString();
        // Turns the 1 or 0 written above back into the boolean.
        example_rotated = in.readInt() == 1;
        coins = in.createTypedArrayList(Coin.CREATOR);
    }

    public static final Parcelable.Creator<Cointype> CREATOR = new Parcelable.Creator<Cointype>() {
        public Cointype createFromParcel(Parcel in) {
            return new Cointype(in);
        }
        public Cointype[] newArray(int size) {
            return new Cointype[size];
        }
    };


    /**
     * Upsert by key. It first saves the country and currency through their own save, then checks
     * whether a row with this id and subject_id exists. If one exists it updates only the non-key
     * columns, and if not it inserts a new row including the key. It returns false when the update
     * changes no rows or the insert fails.
     */
    public boolean save(final DB db) {
        db.checkDBOpen();

        MLog.d(LOG_TAG, "save id=" + id);

        country.save(db);
        currency.save(db);


        ContentValues cv = new ContentValues();
        cv.put("country_id", country.id);
        cv.put("title", title);
        cv.put("combined_title", combined_title);
        cv.put("nominal", nominal);
        cv.put("formatted_nominal", formatted_nominal);
        cv.put("currency_id", currency.id);
        cv.put("start_year", start_year);
        cv.put("end_year", end_year);
        cv.put("km_code", km_code);
        cv.put("example1_url", example1_url);
        cv.put("example2_url", example2_url);
        cv.put("example_rotated", example_rotated);

        String whereC = "_id = ? AND subject_id = ?";
        String[] whereArgs = new String[] {String.valueOf(id), String.valueOf(subject_id)};

        // This query only tests whether the row exists. Its columns are not read.
        Cursor cursor = db.getWritableDatabase().query(DB_TABLE, null, whereC, whereArgs, null, null, null);

        boolean ret = true;

        if (cursor.moveToFirst()) {
            if(db.getWritableDatabase().update(DB_TABLE, cv, whereC, whereArgs) <= 0)
                ret = false;
        }
        else{
            // The key columns are added only for an insert. The update branch matches on them
            // through whereC and leaves them unchanged.
            cv.put("_id", id);
            cv.put("subject_id", subject_id);

            // SQLiteDatabase.insert returns the new row id, or -1 on error. Both -1 and 0 count as
            // failure here.
            if(db.getWritableDatabase().insert(DB_TABLE, null, cv) <= 0)
                ret = false;
        }
        cursor.close();

        return ret;
    }

    /**
     * Returns false without writing anything when this key is not in the table, or when the key is
     * the same and every compared field matches. Otherwise it copies the new values, calls save
     * and returns true. The result of save is not checked.
     */
    public boolean update(final DB db, final Cointype new_cointype){
        db.checkDBOpen();

        MLog.d(LOG_TAG, "update id=" + id+ " subject_id=" + subject_id);

        String whereC = "_id = ? AND subject_id = ?";
        String[] whereArgs = new String[] {String.valueOf(id), String.valueOf(subject_id)};

        Cursor cursor = db.getWritableDatabase().query(DB_TABLE, null, whereC, whereArgs, null, null, null);

        boolean ret_val = cursor.moveToFirst();
        cursor.close();

        if (!ret_val) return false;

        // The old row is removed before the coins are moved. The coins to move are those
        // Coin.getCoinsByFlag returns for flag -1 and this object's old key, since the key fields
        // still hold the old values at that point.
        if (id != new_cointype.id || subject_id != new_cointype.subject_id){
            //значит это другой тип, нам надо будет перепривязать к нему монеты
            delete(db);

            //получаю список монет которые нужно привязать к новой записи
            ArrayList<Coin> tmp_coins_list = Coin.getCoinsByFlag(db,-1, this);
            for (Coin tmp_coin : tmp_coins_list){
                // The coin takes the new key, cointype_id and subject_id, so joins on both find it.
                tmp_coin.cointype_id = new_cointype.id;
                tmp_coin.subject_id = new_cointype.subject_id;
                tmp_coin.save(db);
            }

            // The object takes the new key here, so the save at the end inserts under it. If a row
            // with that key already exists, save updates it instead.
            id = new_cointype.id;
            subject_id = new_cointype.subject_id;
        }
        else {
            // Country and currency are compared by id and by title. The URLs count as equal in
            // either order: an old (a, b) matches a new (a, b) or (b, a). When everything matches,
            // no write happens.
            if (country.id == new_cointype.country.id &&
                    compare(country.title, new_cointype.country.title) &&
                    compare(title, new_cointype.title) &&
                    compare(combined_title, new_cointype.combined_title) &&
                    compare(nominal, new_cointype.nominal) &&
                    compare(formatted_nominal, new_cointype.formatted_nominal) &&
                    currency.id == new_cointype.currency.id &&
                    compare(currency.title, new_cointype.currency.title) &&
                    start_year == new_cointype.start_year &&
                    end_year == new_cointype.end_year &&
                    example_rotated == new_cointype.example_rotated &&
                    compare(km_code, new_cointype.km_code) &&
                    (
                            ((compare(example1_url, new_cointype.example1_url) &&
                            compare(example2_url, new_cointype.example2_url)) ||
                            (compare(example1_url, new_cointype.example2_url) &&
                                    compare(example2_url, new_cointype.example1_url))
                            )
                    )
                    ) {
                return false;
            }
        }

        // The key fields stay as they are or as set above. The example_rotated flag is not copied,
        // and its current value decides the URL order below.
        country = new_cointype.country;
        title = new_cointype.title;
        combined_title = new_cointype.combined_title;
        nominal = new_cointype.nominal;
        formatted_nominal = new_cointype.formatted_nominal;
        currency = new_cointype.currency;
        start_year = new_cointype.start_year;
        end_year = new_cointype.end_year;
        km_code = new_cointype.km_code;
        // With rotation on, a new version holding (a, b) is stored as example1_url = b and
        // example2_url = a.
        if(example_rotated){
            example1_url = new_cointype.example2_url;
            example2_url = new_cointype.example1_url;
            MLog.d(LOG_TAG, "update need rotate images");
        }
        else {
            example1_url = new_cointype.example1_url;
            example2_url = new_cointype.example2_url;
        }


        // Writes under the current key, which is either the unchanged key or the one taken from
        // new_cointype above.
        save(db);

        return true;
    }

    /**
     * A null-safe string comparison: two nulls are equal, and null never equals a non-null string.
     */
    public  static boolean compare(String str1, String str2) {
        return (Objects.equals(str1, str2));
    }

    /**
     * This uses Double.equals, so two NaN values compare equal, and 0.0 does not equal -0.0. Two
     * nulls are equal.
     */
    public  static boolean compare(Double d1, Double d2) {
        return(Objects.equals(d1, d2));
    }

    /**
     * Cache for getComment. It is set back to null whenever update_comment runs.
     */
    public String comment;

    /**
     * str_comment must not be null, because isEmpty is called on it. An empty string deletes the
     * flag-0 coins and then deletes this cointype row unless Coin.getCount still finds flag -1
     * coins for it. In that case it returns true and keeps the row. A non-empty string saves this
     * row first, then writes the text to every flag-0 coin, or to a new Coin(0, this) when there
     * are none.
     */
    public boolean update_comment(final DB db, final String str_comment){

        if(str_comment.isEmpty()){
            MLog.d(LOG_TAG, "id=" + id + ", emtpy comment. need delete.");

            Coin.deleteCoins(db, 0, this);
            comment = null;

            if(Coin.getCount(db, -1, this)>0)
                return true;

            return delete(db);
        }

        // The cointype row must exist before coins pointing at it are saved. If save fails,
        // nothing else is written.
        if (!save(db)) return false;

        ArrayList<Coin> coins = Coin.getCoinsByFlag(db,0, this);
        if(coins.size()>0){
            for(Coin coin : coins){
                coin.comment = str_comment;
                coin.save(db);
            }
        }
        else {
            Coin new_coin = new Coin(0, this);
            new_coin.comment = str_comment;
            new_coin.save(db);
        }

        // Clears the cache so the next getComment reads the stored value through Coin.
        comment = null;
        return true;
    }

    /**
     * Deletes only the cointype row for this key; coins are not touched here. Returns true when at
     * least one row was removed.
     */
    public boolean delete(final DB db) {
        MLog.d(LOG_TAG, "delete id=" + id+ " subject_id=" + subject_id);

        db.checkDBOpen();

        String whereC = "_id = ? AND subject_id = ?";
        String[] whereArgs = new String[] {String.valueOf(id), String.valueOf(subject_id)};

        return db.getWritableDatabase().delete(DB_TABLE, whereC, whereArgs) > 0;
    }


    /**
     * Builds one SQL query from the fixed joins plus optional filters. It returns only coin types
     * that have at least one joined coin; GROUP BY merges several coins of the same type into one
     * row. When collection is not null, the match goes through coin_collection and flag_id is
     * ignored. A null country, nominal or kmcode, or a year of 0 or less, adds no filter.
     */
    static public ArrayList<Cointype> getCointypes(final DB db,
                                                   final int flag_id,
                                                   final long subject,
                                                   final Collection collection,
                                                   final Country country,
                                                   final Nominal nominal,
                                                   int year,
                                                   final String kmcode
    ){

        db.checkDBOpen();

        MLog.d(LOG_TAG, "flag_id=" + flag_id);
        MLog.d(LOG_TAG, "subject=" + subject);
        MLog.d(LOG_TAG, "country=" + ((country==null)?"null":country.id + "-" + country.title));
        MLog.d(LOG_TAG, "nominal=" + ((nominal==null)?"null":nominal.nominal + ", " + nominal.currency.id + "-" + nominal.currency.title));
        MLog.d(LOG_TAG, "year=" + year);
        MLog.d(LOG_TAG, "kmcode=" + kmcode);

        String coins_coll_table = "";
        String flags_query = "";

        // Arguments are added in the same order their placeholders are appended to flags_query.
        // The fixed WHERE part before it has no placeholders, so the two line up one to one.
        ArrayList<String> wherArray = new ArrayList<String>();
        if( collection != null ) {
            coins_coll_table = ", coin_collection ";
            flags_query += "  AND coin.subject_id = ? AND coin_collection.coin_id = coin._id AND coin_collection.collection_id = ?\n ";
            wherArray.add(String.valueOf(subject));
            wherArray.add(String.valueOf(collection.id));
        }
        else {
            flags_query += "  AND coin.flag_id = ? AND coin.subject_id = ?\n ";
            wherArray.add(String.valueOf(flag_id));
            wherArray.add(String.valueOf(subject));
        }

        if( country != null ){
            flags_query += "  AND cointype.country_id = ?\n ";
            wherArray.add(String.valueOf(country.id));
        }

        // Besides currency and formatted_nominal, each value from availableNominals gets its own
        // placeholder. For example, three values produce "cointype.nominal in (?,?,?)" and add
        // three arguments.
        if( nominal != null ) {
            flags_query += "  AND cointype.currency_id = ? AND cointype.formatted_nominal = ?\n";
            wherArray.add(String.valueOf(nominal.currency.id));
            wherArray.add(String.valueOf(nominal.formatted_nominal));

            ArrayList<String> availableNominals = nominal.availableNominals();
            if (availableNominals.size()>0) {
                StringBuilder inStr = new StringBuilder();
                inStr.append("  AND cointype.nominal in (");
                for (int i=0; i < availableNominals.size(); i++){
                    inStr.append((i==0) ? "?" : ",?");
                    wherArray.add(availableNominals.get(i));
                }
                inStr.append(")\n");
                flags_query += inStr.toString();
            }
        }

        // A type matches when the year falls within its range. Year 1995 matches start_year 1990
        // and end_year 2000, including the end points.
        if (year>0){
            flags_query += "  AND start_year <= ? AND end_year >= ?\n ";
            wherArray.add(String.valueOf(year));
            wherArray.add(String.valueOf(year));
        }

        // The first run of digits in kmcode is used, so "KM# 123a" gives 123. If that is above 0,
        // SQL LIKE '%123%' finds candidates and the pattern built here removes those where 123 is
        // part of a longer number. With no digits, or a value of 0, the raw kmcode must match
        // exactly. A digit run too large for an int makes parseInt throw.
        Pattern p_named_km_code = null;
        int int_km_code = 0;
        if(kmcode != null) {
            Pattern p = Pattern.compile("[^\\d]*([\\d]+)");
            Matcher m = p.matcher(kmcode);
            if (m.find()){
                int_km_code = Integer.parseInt(m.group(1));
                MLog.d(LOG_TAG, " km_code = " + int_km_code);
            }
            if(int_km_code > 0) {
                flags_query += "  AND km_code LIKE ?\n ";
                wherArray.add("%" + int_km_code + "%");
                p_named_km_code = Pattern.compile("(^|[^\\d])" + int_km_code + "($|[^\\d]+)");
            }
            else {
                flags_query += "  AND km_code = ?\n ";
                wherArray.add(kmcode);
            }
        }

        // The column order here is what getInstance's indexes rely on, 0 through 17.
        final String sql =
                "\nSELECT cointype._id, cointype.subject_id, cointype.title, cointype.combined_title,\n" +
                "  cointype.nominal, cointype.formatted_nominal, cointype.start_year, cointype.end_year, \n" +
                "  cointype.km_code, cointype.example1_url, cointype.example2_url, cointype.example_rotated,\n" +
                "  country._id, country.subject_id, country.title,\n" +
                "  currency._id, currency.subject_id, currency.title\n" +  // 17
                " FROM cointype, coin, country, currency" + coins_coll_table + "\n" +
                " WHERE coin.cointype_id = cointype._id AND coin.subject_id = cointype.subject_id\n" +
                "   AND country._id = cointype.country_id AND country.subject_id = cointype.subject_id\n" +
                "   AND currency._id = cointype.currency_id AND currency.subject_id = cointype.subject_id\n " +
                flags_query +
                " GROUP BY cointype._id\n" +
                " ORDER BY country.title, currency.title,  cointype.formatted_nominal, cointype.start_year, cointype.end_year\n ";
        MLog.d(LOG_TAG, " sql = " + sql);

        final ArrayList<Cointype> ret_list = new ArrayList<>();

        Cursor cursor = db.getWritableDatabase().rawQuery(sql , wherArray.toArray(new String[wherArray.size()]));

        try {
            while (cursor.moveToNext()) {
                // Column 8 is km_code. A row is kept only if the number has no digit right before
                // or after it, so "123" and "123a" pass while "1234" and "5123" are dropped.
                if (int_km_code>0 && !p_named_km_code.matcher(cursor.getString(8)).find()) continue;

                ret_list.add(getInstance(cursor));
            }
        }
        finally {
            // The cursor is closed in finally even if getInstance throws partway through.
            cursor.close();
        }
        return ret_list;
    }


    /**
     * Returns null for id 0 without querying, and also when no row matches. The LEFT JOINs keep
     * the cointype row when its country or currency row is absent; those columns then come back
     * NULL. If several rows come back, the last one wins.
     */
    static public Cointype getById(
            final DB db,
            final long subject,
            long id
    ){

        db.checkDBOpen();

        MLog.d(LOG_TAG, "id=" + id);

        if(id==0) return null;

        String[] selectionArgs = new String[] {String.valueOf(id), String.valueOf(subject)};
        Cointype res = null;

        String sql = "\n" +
        "SELECT cointype._id, cointype.subject_id, cointype.title, cointype.combined_title,\n" +
        "  cointype.nominal, cointype.formatted_nominal, cointype.start_year, cointype.end_year, \n" +
        "  cointype.km_code, cointype.example1_url, cointype.example2_url, cointype.example_rotated,\n" +
        "  country._id, country.subject_id, country.title,\n" +
        "  currency._id, currency.subject_id, currency.title\n" +
        " FROM cointype\n" +
        "  LEFT JOIN country ON country._id = cointype.country_id AND country.subject_id = cointype.subject_id\n" +
        "  LEFT JOIN currency ON currency._id = cointype.currency_id AND currency.subject_id = cointype.subject_id\n" +
        " WHERE cointype._id = ? AND cointype.subject_id = ? ";
        MLog.d(LOG_TAG, " sql = " + sql);


        Cursor cursor = db.getWritableDatabase().rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
               res = getInstance(cursor);
            }
        } finally {
            cursor.close();
        }
        return res;
    }

    /**
     * Loaded once from Coin.getFlags and returned afterwards without another query until the field
     * is set back to null.
     */
    public SparseBooleanArray flags;
    public SparseBooleanArray getFlags(final DB db){
        if(flags != null) return flags;
        flags = Coin.getFlags(db, this);
        return flags;
    }

    /**
     * Queries through Coin only while the cached value is null. update_comment resets it, so the
     * next call after that reloads.
     */
    public String getComment(final DB db){
        if (comment != null) return comment;
        comment = Coin.getComment(db, this);
        return comment;
    }


}
