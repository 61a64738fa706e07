/*
 * Pairs an operation string with the Coin it applied to under a numeric id, and carries the three
 * through a Parcel.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangeLog implements Parcelable {

    static final String LOG_TAG = "Catalog:models:ChangeLog:";

    public long id;
    public String operation;
    public Coin coin;

    //  Parcelable region

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.operation);
        // Coin is written as a nested Parcelable, so the constructor must read it back third,
        // after id and operation, using Coin's class loader.
        dest.writeParcelable(this.coin, flags);
    }

    protected ChangeLog(Parcel in) {
        this.id = in.readLong();
        this.operation = in.readString();
        this.coin = in.readParcelable(Coin.class.getClassLoader());
    }

    public static final Creator<ChangeLog> CREATOR = new Creator<ChangeLog>() {
        @Override
        public ChangeLog createFromParcel(Parcel source) {
            return new ChangeLog(source);
        }

        @Override
        public ChangeLog[] newArray(int size) {
            return new ChangeLog[size];
        }
    };
}
