/*
 * Holds a search response: the subject the query was made for, the matching coin type ids (read
 * from the JSON key "cointypes") and tokens. count and get_cointype_ids let callers page through
 * the ids. The Parcel constructor reads the fields in the same order writeToParcel writes them.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import ru.pribeto.catalog.utils.MLog;

/**
 * Результат поиска
 */
public class Search_result implements Parcelable {
    static final String LOG_TAG = "Catalog:models:Search:";

    public long subject_id; // атрибут самого запроса

    @SerializedName("cointypes")
    public long[] cointype_ids;
    public String[] tokens;


    public static final Creator<Search_result> CREATOR = new Creator<Search_result>() {
        @Override
        public Search_result createFromParcel(Parcel in) {
            return new Search_result(in);
        }

        @Override
        public Search_result[] newArray(int size) {
            return new Search_result[size];
        }
    };


    /**
     * Reads subject_id, the id array and the tokens in the order writeToParcel writes them.
     */
    protected Search_result(Parcel in) {
        this.subject_id = in.readLong();
        this.cointype_ids = in.createLongArray();
        this.tokens = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.subject_id);
        dest.writeLongArray(this.cointype_ids);
        dest.writeStringArray(this.tokens);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Запрашиваем количество найденных монет (результатов)
     */
    public int count (){
        return this.cointype_ids.length;
    }


    /**
     * Получаем заданный диапазон массива id типов монет
     */
    public long[] get_cointype_ids (int from, int count){
        // Clamps the requested window to the array bounds, so paging past the end gives a shorter
        // or empty array. With 10 ids, from=8 and count=5 give ids 8 and 9; from=12 gives
        // from=to=10 and an empty result.
        int fromPos = from;
        int toPos = from + count;

        //это на случай если такого диапазона нет
        if (fromPos >= this.cointype_ids.length) {
            fromPos = this.cointype_ids.length;
        }
        if (toPos >= this.cointype_ids.length) {
            toPos = this.cointype_ids.length;
        }
        if (toPos < fromPos) {
            toPos = fromPos;
        }

        MLog.d(LOG_TAG, "l="+this.cointype_ids.length+" from="+fromPos+" to="+toPos);

        // Returns a new array, so changing the result does not touch cointype_ids.
        return Arrays.copyOfRange(this.cointype_ids, fromPos, toPos);
    }


}
