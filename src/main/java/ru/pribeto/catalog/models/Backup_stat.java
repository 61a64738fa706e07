/*
 * Counts backed-up items as a total plus one counter per collection flag, together with the time
 * of the last change. Gson maps the flag_* JSON keys onto the shorter field names. The counts can
 * be logged or rendered as text, and the object can be sent through a Parcel in a fixed field
 * order.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import ru.pribeto.catalog.utils.MLog;

/**
 * Статистика бэкапа.
 */

public class Backup_stat implements Parcelable {

    static final String LOG_TAG = "Catalog:models:BackupStat:";

    public int total;
    @SerializedName("flag_collection") public int collection;
    @SerializedName("flag_want") public int want;
    @SerializedName("flag_sell") public int sell;
    @SerializedName("flag_exchange") public int exchange;
    @SerializedName("flag_neednot") public int neednot;
    /**
     * Milliseconds since the epoch, as passed to Date in changedTime.
     */
    public long changed;

    Backup_stat(int total, int collection, int want, int sell, int exchange, int neednot, long changed) {
        this.total = total;
        this.collection = collection;
        this.want = want;
        this.sell = sell;
        this.exchange = exchange;
        this.neednot = neednot;
        this.changed = changed;
    }

    public void dump() {
        MLog.d(LOG_TAG," total = " + total);
        MLog.d(LOG_TAG," collection = " + collection);
        MLog.d(LOG_TAG," want = " + want);
        MLog.d(LOG_TAG," sell = " + sell);
        MLog.d(LOG_TAG," exchange = " + exchange);
        MLog.d(LOG_TAG," neednot = " + neednot);
        MLog.d(LOG_TAG," changed = " + changedTime());
    }

    /**
     * Builds a newline-separated summary of the per-flag counters and the change time, leaving out
     * the total. Each line starts with a space and ends with a newline, including the last.
     */
    public String dump_string() {
        return " collection = " + collection + "\n" +
                " want = " + want + "\n" +
                " sell = " + sell + "\n" +
                " exchange = " + exchange + "\n" +
                " neednot = " + neednot + "\n" +
                " changed = " + changedTime() + "\n";
    }

    /**
     * Formats changed with a medium date and short time, using the default locale and the device's
     * default time zone. A changed value of 0 yields the epoch start shifted into that zone.
     */
    public String changedTime() {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        df.setTimeZone(TimeZone.getDefault());
        return df.format(new Date(changed));
    }

    /**
     * Only total is checked, so a stat whose total is 0 counts as empty even if a flag counter is
     * nonzero.
     */
    public boolean isEmpty() {
        return total == 0;
    }

    //  Parcelable region

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeInt(this.collection);
        dest.writeInt(this.want);
        dest.writeInt(this.sell);
        dest.writeInt(this.exchange);
        dest.writeInt(this.neednot);
        dest.writeLong(this.changed);
    }

    private Backup_stat(Parcel in) {
        this.total = in.readInt();
        this.collection = in.readInt();
        this.want = in.readInt();
        this.sell = in.readInt();
        this.exchange = in.readInt();
        this.neednot = in.readInt();
        this.changed = in.readLong();
    }

    public static final Creator<Backup_stat> CREATOR = new Creator<Backup_stat>() {
        @Override
        public Backup_stat createFromParcel(Parcel source) {
            return new Backup_stat(source);
        }

        @Override
        public Backup_stat[] newArray(int size) {
            return new Backup_stat[size];
        }
    };
}
