/*
 * Holds a user's own record for one coin type: image URIs and sources for both sides, five yes/no
 * flags, a comment and a change time. getInstance reads thirteen cursor columns in a fixed order,
 * with flags stored as integers where only 1 means true. writeToParcel and the Parcel constructor
 * carry the same fields in the same order, again writing each boolean as 1 or 0.
 */
package ru.pribeto.catalog.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import ru.pribeto.catalog.utils.MLog;

public class Personal implements Parcelable {
    /**
     * Name of the database table these records belong to.
     */
    public static final String DB_TABLE = "personal";
    static final String LOG_TAG = "Catalog:models:Personal:";

    /**
     * Rebuilds instances through the private Parcel constructor, so it must stay in step with
     * writeToParcel.
     */
    public static final Creator<Personal> CREATOR = new Creator<Personal>() {
        @Override
        public Personal createFromParcel(Parcel in) {
            return new Personal(in);
        }

        @Override
        public Personal[] newArray(int size) {
            return new Personal[size];
        }
    };

    public long id;
    public long cointype_id;
    public String side1_uri;
    public String side2_uri;
    public String side1_src;
    public String side2_src;
    /**
     * Flags are true only when the stored integer is exactly 1, both in the cursor and in the
     * Parcel.
     */
    public boolean flag_collection;
    public boolean flag_want_buy;
    public boolean flag_want_sell;
    public boolean flag_want_exchange;
    public boolean flag_give_exchange;
    public String comment;
    public long changed; //TimeStamp

    public Personal(long id, long cointype_id, String side1_uri, String side2_uri, String side1_src, String side2_src,
                    boolean flag_collection, boolean flag_want_buy, boolean flag_want_sell, boolean flag_want_exchange,
                    boolean flag_give_exchange, String comment, long changed) {
        this.id = id;
        this.cointype_id = cointype_id;
        this.side1_uri = side1_uri; // URI
        this.side2_uri = side2_uri; // URI
        this.side1_src = side1_src; // source
        this.side2_src = side2_src; // source
        this.flag_collection = flag_collection;
        this.flag_want_buy = flag_want_buy;
        this.flag_want_sell = flag_want_sell;
        this.flag_want_exchange = flag_want_exchange;
        this.flag_give_exchange = flag_give_exchange;
        this.comment = comment;
        this.changed = changed;
    }

    public static Personal getInstance(Cursor c) {

        // The caller's query must list the columns as id, cointype_id, the four image strings, the
        // five flags, comment and changed. A shift in that order would assign values to the wrong
        // fields without any error.
        Personal pers = new Personal(
                c.getLong(0),   //id,
                c.getLong(1),   //cointype_id,
                c.getString(2), //side1_uri
                c.getString(3), //side2_uri
                c.getString(4), //side1_src
                c.getString(5), //side2_src
                c.getInt(6) == 1,     //flag_collection,
                c.getInt(7) == 1,  //flag_want_buy,
                c.getInt(8) == 1,  //flag_want_sell,
                c.getInt(9) == 1,  //flag_want_exchange,
                c.getInt(10) == 1, //flag_give_exchange,
                c.getString(11),   //comment,
                c.getLong(12)     //changed
        );

        return pers;
    }


    /**
     * Logs the identifiers, flags, comment and side URIs; the sources and changed are not logged.
     */
    public void dump() {
        String LOG = this.LOG_TAG;
        MLog.d(LOG, " ================ ");
        MLog.d(LOG, " id = " + this.id);
        MLog.d(LOG, " cointype_id = " + this.cointype_id);
        MLog.d(LOG, " flag_collection = " + this.flag_collection);
        MLog.d(LOG, " flag_want_buy = " + this.flag_want_buy);
        MLog.d(LOG, " flag_want_sell = " + this.flag_want_sell);
        MLog.d(LOG, " flag_want_exchange = " + this.flag_want_exchange);
        MLog.d(LOG, " flag_give_exchange = " + this.flag_give_exchange);
        MLog.d(LOG, " comment = " + this.comment);
        MLog.d(LOG, " side1_uri = " + this.side1_uri);
        MLog.d(LOG, " side2_uri = " + this.side2_uri);

    }


    /**
     * Реализация стандартного интерфейса Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order of writes that the Parcel constructor must reproduce exactly: two longs, four
        // strings, five flag ints, comment, then changed.
        dest.writeLong(this.id);
        dest.writeLong(this.cointype_id);
        dest.writeString(this.side1_uri);
        dest.writeString(this.side2_uri);
        dest.writeString(this.side1_src);
        dest.writeString(this.side2_src);
        dest.writeInt(this.flag_collection ? 1 : 0);
        dest.writeInt(this.flag_want_buy ? 1 : 0);
        dest.writeInt(this.flag_want_sell ? 1 : 0);
        dest.writeInt(this.flag_want_exchange ? 1 : 0);
        dest.writeInt(this.flag_give_exchange ? 1 : 0);
        dest.writeString(this.comment);
        dest.writeLong(this.changed);
    }

    /**
     * Конструктор для получения объекта из parcel
     * Чтение полей НЕ ДОЛЖНО различаться с записью и идти в том же порядке!!
     */
    private Personal(Parcel in) {
        this.id = in.readLong();
        this.cointype_id = in.readLong();
        this.side1_uri = in.readString();
        this.side2_uri = in.readString();
        this.side1_src = in.readString();
        this.side2_src = in.readString();
        // Any int other than 1 reads back as false, matching the 1/0 written by writeToParcel.
        this.flag_collection = in.readInt() == 1;
        this.flag_want_buy = in.readInt() == 1;
        this.flag_want_sell = in.readInt() == 1;
        this.flag_want_exchange = in.readInt() == 1;
        this.flag_give_exchange = in.readInt() == 1;
        this.comment = in.readString();
        this.changed = in.readLong();
    }

}
