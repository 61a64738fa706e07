/*
 * Holds one coin posted to a channel, linked by channel and coin type ids, with its descriptive
 * properties as strings, two image sources and the time it was added. Besides moving through a
 * Parcel in a fixed order, it reports whether any side image is present. It also formats the add
 * time as a short time for today, or as a date and time otherwise.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import ru.pribeto.catalog.utils.MLog;

public class ChannelCoin implements Parcelable {

    static final String LOG_TAG = "Catalog:models:ChannelCoin:";

    public long id;
    public long channel_id;
    public long cointype_id;
    public String title;
    public String mintage;
    public String quality;
    public String composition;
    public String fineness;
    public String weight;
    public String net_weight;
    public String diameter;
    public String thickness;
    public String edge;
    public String mint;
    public String side1_src;
    public String side2_src;
    public long add_time;    /* milliseconds */

    /**
     * The parameters put mint before edge, while the fields, the Parcel and the assignments below
     * list edge before mint. Callers must therefore pass mint as the 13th argument and edge as the
     * 14th.
     */
    public ChannelCoin(long id, long channel_id,
                       long cointype_id, String title, String mintage,
                       String quality, String composition, String fineness,
                       String weight, String net_weight, String diameter,
                       String thickness, String mint, String edge,
                       String side1_src, String side2_src, long add_time) {
        this.id = id;
        this.channel_id = channel_id;
        this.cointype_id = cointype_id;
        this.title = title;
        this.mintage = mintage;
        this.quality = quality;
        this.composition = composition;
        this.fineness = fineness;
        this.weight = weight;
        this.net_weight = net_weight;
        this.diameter = diameter;
        this.thickness = thickness;
        this.edge = edge;
        this.mint = mint;
        this.side1_src = side1_src;
        this.side2_src = side2_src;
        this.add_time = add_time;
    }

    /**
     * Logs a separator line followed by id, channel_id and title only.
     */
    public void dump() {
        MLog.d(LOG_TAG, " ================ ");
        MLog.d(LOG_TAG, " id = " + id);
        MLog.d(LOG_TAG, " channel_id = " + channel_id);
        MLog.d(LOG_TAG, " title = " + title);
    }

    //  Parcelable region

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes three longs, then thirteen strings, then add_time; the private constructor reads the
     * same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.channel_id);
        dest.writeLong(this.cointype_id);
        dest.writeString(this.title);
        dest.writeString(this.mintage);
        dest.writeString(this.quality);
        dest.writeString(this.composition);
        dest.writeString(this.fineness);
        dest.writeString(this.weight);
        dest.writeString(this.net_weight);
        dest.writeString(this.diameter);
        dest.writeString(this.thickness);
        dest.writeString(this.edge);
        dest.writeString(this.mint);
        dest.writeString(this.side1_src);
        dest.writeString(this.side2_src);
        dest.writeLong(this.add_time);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. Reordering either side would silently
     * shift values into the wrong string fields, since most of them share the String type.
     */
    private ChannelCoin(Parcel in) {
        this.id = in.readLong();
        this.channel_id = in.readLong();
        this.cointype_id = in.readLong();
        this.title = in.readString();
        this.mintage = in.readString();
        this.quality = in.readString();
        this.composition = in.readString();
        this.fineness = in.readString();
        this.weight = in.readString();
        this.net_weight = in.readString();
        this.diameter = in.readString();
        this.thickness = in.readString();
        this.edge = in.readString();
        this.mint = in.readString();
        this.side1_src = in.readString();
        this.side2_src = in.readString();
        this.add_time = in.readLong();
    }

    public static final Parcelable.Creator<ChannelCoin> CREATOR = new Parcelable.Creator<ChannelCoin>() {
        @Override
        public ChannelCoin createFromParcel(Parcel source) {
            return new ChannelCoin(source);
        }

        @Override
        public ChannelCoin[] newArray(int size) {
            return new ChannelCoin[size];
        }
    };

    /*
     * Check coin have images or not.
     */
    public boolean isImages() {
        // Returns false only when both sides are null or empty. For example, side1_src null with
        // side2_src "b.jpg" gives true.
        if (side1_src == null || side1_src.isEmpty()) {
            if (side2_src == null ||  side2_src.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    public String addTime() {
        DateFormat df;

        // DateUtils.isToday checks add_time against the current day. A coin added today shows only
        // a short time, and an older one shows a medium date with a short time.
        if (DateUtils.isToday(add_time)) {
            df = DateFormat.getTimeInstance(DateFormat.SHORT);
        } else {
            df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        }
        // Both formats are rendered in the device's default time zone.
        df.setTimeZone(TimeZone.getDefault());
        return df.format(new Date(add_time));
    }
}
