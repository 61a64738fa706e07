/*
 * Carries a recognition result: its id (read from the recognition_id JSON key), an upload URL and
 * a list of Top5 entries. The result can be logged and sent through a Parcel.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.pribeto.catalog.utils.MLog;

public class Classify implements Parcelable {

    static final String LOG_TAG = "Catalog:models:Classify:";

    @SerializedName("recognition_id")
    public int id;
    public String upload_url;
    public ArrayList<Top5> top5;

    public void dump() {
        MLog.d(LOG_TAG,"id=" + id);
        MLog.d(LOG_TAG,"upload_url=" + upload_url);

        // Expects top5 to be non-null; each entry logs itself after the id and URL.
        for (Top5 li : top5) {
            li.dump();
        }
    }

    //  Parcelable region

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.upload_url);
        // The list is written as a typed list, which the constructor rebuilds with Top5.CREATOR,
        // so Top5 must be Parcelable and keep its own write and read order in step.
        dest.writeTypedList(this.top5);
    }

    protected Classify(Parcel in) {
        this.id = in.readInt();
        this.upload_url = in.readString();
        this.top5 = in.createTypedArrayList(Top5.CREATOR);
    }

    public static final Parcelable.Creator<Classify> CREATOR = new Parcelable.Creator<Classify>() {
        @Override
        public Classify createFromParcel(Parcel source) {
            return new Classify(source);
        }

        @Override
        public Classify[] newArray(int size) {
            return new Classify[size];
        }
    };
}
