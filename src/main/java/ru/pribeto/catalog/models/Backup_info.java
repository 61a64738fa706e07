/*
 * Describes one backup by its id, the source phone's id and model, a creation time and an optional
 * nested Backup_stat, and can be passed through a Parcel. dump logs the top-level fields, then
 * delegates to the nested stat only when one is present.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import ru.pribeto.catalog.utils.MLog;

public class Backup_info implements Parcelable {

    static final String LOG_TAG = "Catalog:models:BackupInfo:";

    public long id;
    public String phone_id;
    public String phone_model;
    public long created;
    public Backup_stat stat;

    public void dump() {
        MLog.d(LOG_TAG," id = " + id);
        MLog.d(LOG_TAG," phone_id = " + phone_id);
        MLog.d(LOG_TAG," phone_model = " + phone_model);
        MLog.d(LOG_TAG," created = " + created);
        if (stat != null) {
            stat.dump();
        }
    }

    //  Parcelable region

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.phone_id);
        dest.writeString(this.phone_model);
        dest.writeLong(this.created);
        // The nested stat is written as a Parcelable, so its class is recorded with its fields,
        // and a null stat round-trips as null.
        dest.writeParcelable(this.stat, flags);
    }

    private Backup_info(Parcel in) {
        this.id = in.readLong();
        this.phone_id = in.readString();
        this.phone_model = in.readString();
        this.created = in.readLong();
        // Uses this class's loader to resolve Backup_stat, which lives in the same package.
        this.stat = in.readParcelable(Backup_info.class.getClassLoader());
    }


    public static final Creator<Backup_info> CREATOR = new Creator<Backup_info>() {
        @Override
        public Backup_info createFromParcel(Parcel source) {
            return new Backup_info(source);
        }

        @Override
        public Backup_info[] newArray(int size) {
            return new Backup_info[size];
        }
    };
}
