/*
 * Models a subject row with an id and a title, built from a database cursor or from a Parcel, with
 * a debug dump to the log.
 */
package ru.pribeto.catalog.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import ru.pribeto.catalog.utils.MLog;

// Предмет описания. Для каталогов это подгруппы типа "Монеты", "Купюры" и т.п.
public class Subject implements Parcelable {
    public static final String DB_TABLE = "subject";

    static final String LOG_TAG = "Catalog:models:Subject:";
    public static final long COIN = 1;
    public static final long BANKNOTE = 2;

    public long id;
    public String title;

    public Subject(long id, String title) {
        this.id = id;
        this.title = title;
    }

    // Создание модели из строки БД
    public static Subject getInstance(Cursor cur) {
        // Column 0 is read as the id and column 2 as the title; column 1 is skipped, so the
        // cursor's columns must keep this layout.
        Subject subject = new Subject(
                cur.getLong(0),
                cur.getString(2)
        );
        return subject;
    }

    public void dump() {
        MLog.d(LOG_TAG, " id = "+this.id);
        MLog.d(LOG_TAG, " title = "+this.title);
    }

    public int describeContents() {return 0;}
    /**
     * Writes id then title; the private Parcel constructor reads them back in the same order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.title);
    }
    public static final Parcelable.Creator<Subject> CREATOR = new Parcelable.Creator<Subject>() {
        public Subject createFromParcel(Parcel in) { return new Subject(in); }
        public Subject[] newArray(int size) { return new Subject[size]; }
    };
    private Subject(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
    }
}
