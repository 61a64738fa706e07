/*
 * Describes one candidate coin match with an index pair, a percent string and the matched
 * Ainet_cointype. It also holds a catalog Cointype (mapped from the catalog_cointype JSON key) and
 * two example image URLs. It logs itself, renders its type title as HTML and travels through a
 * Parcel.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ru.pribeto.catalog.utils.MLog;

public class Coins implements Parcelable {

    static final String LOG_TAG = "Catalog:models:Coins:";

    public int[] index;
    public String percent;
    public Ainet_cointype ainet_cointype;
    @SerializedName("catalog_cointype")
    public Cointype cointype;
    public String example1_url;
    public String example2_url;

    public void dump() {
        // Expects index to hold at least two entries, since the first two are read directly.
        MLog.d(LOG_TAG,"index=[" + index[0] + "," + index[1] + "]");
        MLog.d(LOG_TAG,"percent=" + percent);
        MLog.d(LOG_TAG,"example1_url=" + example1_url);
        MLog.d(LOG_TAG,"example2_url=" + example2_url);
    }

    /**
     * Returns the ainet_cointype title, wrapped in a lime font tag when ainet_type equals its id;
     * ainet_cointype must be non-null. For example, with id 7 and title "X", ainet_type 7 gives
     * <font color="lime">X</font> and ainet_type 3 gives plain X.
     */
    public String type_as_html(int ainet_type) {
            String s;

            if (ainet_type == ainet_cointype.id) {
                s = "<font color=\"lime\">" + ainet_cointype.title + "</font><br>";
            } else {
                s = ainet_cointype.title + "<br>";
            }

            // strip the trailing "<br>"
            return s.substring(0, s.length() - 4);
    }

    //  Parcelable region

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createIntArray in the constructor restores the array written here, including its length.
        dest.writeIntArray(this.index);
        dest.writeString(this.percent);
        dest.writeParcelable(this.ainet_cointype, flags);
        dest.writeParcelable(this.cointype, flags);
        dest.writeString(this.example1_url);
        dest.writeString(this.example2_url);
    }

    protected Coins(Parcel in) {
        this.index = in.createIntArray();
        this.percent = in.readString();
        this.ainet_cointype = in.readParcelable(Ainet_cointype.class.getClassLoader());
        this.cointype = in.readParcelable(Cointype.class.getClassLoader());
        this.example1_url = in.readString();
        this.example2_url = in.readString();
    }

    public static final Parcelable.Creator<Coins> CREATOR = new Parcelable.Creator<Coins>() {
        @Override
        public Coins createFromParcel(Parcel source) {
            return new Coins(source);
        }

        @Override
        public Coins[] newArray(int size) {
            return new Coins[size];
        }
    };
}
