/*
 * Represents a channel with its title, links, language code, coin and subscriber counts and three
 * user flags. It logs a subset of those fields and moves through a Parcel, where each boolean is
 * encoded as an int.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import ru.pribeto.catalog.utils.MLog;

public class Channel implements Parcelable {

    static final String LOG_TAG = "Catalog:models:Channel:";

    public long id;
    public String title;
    public String url;
    public String avatar;
    public String lang_code;
    public int count_new_coins;
    public int count_subscribers;
    public boolean muted;
    public boolean subscribed;
    public boolean first_unsubscribed;

    /**
     * Logs only id, title, the two counts, muted and subscribed; url, avatar, lang_code and
     * first_unsubscribed are left out.
     */
    public void dump() {
        MLog.d(LOG_TAG, "id=" + id);
        MLog.d(LOG_TAG, "title=" + title);
        MLog.d(LOG_TAG, "count_new_coins=" + count_new_coins);
        MLog.d(LOG_TAG, "count_subscribers=" + count_subscribers);
        MLog.d(LOG_TAG, "muted=" + muted);
        MLog.d(LOG_TAG, "subscribed=" + subscribed);
    }

    //  Parcelable region

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.avatar);
        dest.writeString(this.lang_code);
        dest.writeInt(this.count_new_coins);
        dest.writeInt(this.count_subscribers);
        // Each flag is stored as 1 for true and 0 for false. The constructor turns it back by
        // testing for 1, so any other stored value reads as false.
        dest.writeInt(this.muted ? 1 : 0);
        dest.writeInt(this.subscribed ? 1 : 0);
        dest.writeInt(this.first_unsubscribed ? 1 : 0);
    }

    /**
     * Reads in the same order as writeToParcel: the long id, four strings, two counts, then muted,
     * subscribed and first_unsubscribed.
     */
    private Channel(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.url = in.readString();
        this.avatar = in.readString();
        this.lang_code = in.readString();
        this.count_new_coins = in.readInt();
        this.count_subscribers = in.readInt();
        this.muted = in.readInt() == 1;
        this.subscribed = in.readInt() == 1;
        this.first_unsubscribed = in.readInt() == 1;
    }

    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
