/*
 * Carries a phone's id and model between Android components as a Parcelable, writing and reading
 * the two strings in the same order.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import ru.pribeto.catalog.utils.MLog;

public class Master implements Parcelable {
    static final String LOG_TAG = "Catalog:models:Master:";

    public String phone_id, phone_model;

    /**
     * Logs both fields, including nulls, for debugging.
     */
    public void dump() {
        MLog.d(LOG_TAG, " phone_id = " + phone_id);
        MLog.d(LOG_TAG, " phone_model = " + phone_model);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone_id);
        dest.writeString(phone_model);
    }

    public static final Creator<Master> CREATOR = new Creator<Master>() {
        @Override
        public Master createFromParcel(Parcel source) {
            return new Master(source);
        }

        @Override
        public Master[] newArray(int size) {
            return new Master[size];
        }
    };

    /**
     * Private, so instances come only from CREATOR. The reads must keep the order that
     * writeToParcel writes, phone_id then phone_model, or the two values swap.
     */
    private Master(Parcel in) {
        phone_id = in.readString();
        phone_model = in.readString();
    }
}
