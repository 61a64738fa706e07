/*
 * Holds one coin type record with an id, title, side number, parser URL and image count. It logs
 * its fields through MLog for debugging and travels between Android components as a Parcelable,
 * whose write and read order must match field for field.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import ru.pribeto.catalog.utils.MLog;

public class Ainet_cointype implements Parcelable {

    static final String LOG_TAG = "Catalog:models:Ainet_cointype:";

    public int id;
    public String title;
    public int side;
    public String parser_url;
    public int cnt_images;

    public void dump() {
        MLog.d(LOG_TAG,"id=" + id);
        MLog.d(LOG_TAG,"tile=" + title);
        MLog.d(LOG_TAG,"side=" + side);
        MLog.d(LOG_TAG,"parser_url=" + parser_url);
        MLog.d(LOG_TAG,"cnt_images=" + cnt_images);
    }

    //  Parcelable region

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out as int, String, int, String, int. The Parcel constructor below reads them back
     * in exactly this order, so any added field must be placed at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.side);
        dest.writeString(this.parser_url);
        dest.writeInt(this.cnt_images);
    }

    protected Ainet_cointype(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.side = in.readInt();
        this.parser_url = in.readString();
        this.cnt_images = in.readInt();
    }

    public static final Parcelable.Creator<Ainet_cointype> CREATOR = new Parcelable.Creator<Ainet_cointype>() {
        @Override
        public Ainet_cointype createFromParcel(Parcel source) {
            return new Ainet_cointype(source);
        }

        @Override
        public Ainet_cointype[] newArray(int size) {
            return new Ainet_cointype[size];
        }
    };
}
