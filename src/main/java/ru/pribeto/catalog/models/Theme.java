/*
 * Holds a theme's id and title, can log them with dump, and is Parcelable so it can be passed
 * between Android components.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import ru.pribeto.catalog.utils.MLog;

// Описание для какой-то темы.
public class Theme implements Parcelable {
    static final String LOG_TAG = "Catalog:models:Theme:";

    public long id;
    public String title;

    public Theme(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public void dump() {
        MLog.d(LOG_TAG, " id = "+this.id);
        MLog.d(LOG_TAG, " title = "+this.title);
    }

    public int describeContents() {return 0;}
    /**
     * id is written before title, matching the read order in the private Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.title);
    }
    public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {
        public Theme createFromParcel(Parcel in) { return new Theme(in); }
        public Theme[] newArray(int size) { return new Theme[size]; }
    };
    private Theme(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
    }
}
