/*
 * Holds a series id and title and carries them across a Parcel. writeToParcel and the private
 * constructor must keep the same order, long id then string title, or reading back mixes the
 * fields.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

// A coin series; Cointype_info reads it from "nseries".
public class Series implements Parcelable {

    public long id;
    public String title;

    public int describeContents() {return 0;}
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.title);
    }
    public static final Parcelable.Creator<Series> CREATOR = new Parcelable.Creator<Series>() {
        public Series createFromParcel(Parcel in) { return new Series(in); }
        public Series[] newArray(int size) { return new Series[size]; }
    };
    private Series(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
    }
}
