package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.pribeto.catalog.utils.MLog;

/**
 * Структура приходящего результата распознавания изображения
 */
public class Recogn implements Parcelable {
    static final String LOG_TAG = "Catalog:models:Recogn:";

    public int success; // 1 - успешно
    public int authenticated; // 1 - авторизован
    public String error; // если ошибка есть то она здесь
    @SerializedName("mobile_result_id")
    public long result_id;
    /**
     * The server may send either key; both land in this field.
     */
    @SerializedName(value = "unrecognized_id", alternate = "personal_id")
    public long unrecognized_id;
    public ArrayList<Coins> coins;
    public ArrayList<Classify> classify;
    public String result_recognition;
    public long subject_id; // Идентификатор объекта

    public static final Parcelable.Creator<Recogn> CREATOR = new Parcelable.Creator<Recogn>() {
        @Override
        public Recogn createFromParcel(Parcel in) {
            return new Recogn(in);
        }

        @Override
        public Recogn[] newArray(int size) {
            return new Recogn[size];
        }
    };


    /**
     * Конструктор для получения объекта из parcel
     * Чтение полей НЕ ДОЛЖНО различаться с записью и идти в том же порядке!!
     */
    protected Recogn(Parcel in) {
        this.success = in.readInt();
        this.authenticated = in.readInt();
        this.error = in.readString();
        this.result_id = in.readLong();
        this.unrecognized_id = in.readLong();
        // Lists are rebuilt with their element CREATOR. A null list written by writeTypedList
        // comes back as null.
        this.coins = in.createTypedArrayList(Coins.CREATOR); // List
        this.classify = in.createTypedArrayList(Classify.CREATOR); // List
        this.result_recognition = in.readString();
        this.subject_id = in.readLong();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.success);
        dest.writeInt(this.authenticated);
        dest.writeString(this.error);
        dest.writeLong(this.result_id);
        dest.writeLong(this.unrecognized_id);
        dest.writeTypedList(this.coins); // List
        dest.writeTypedList(this.classify); // List
        dest.writeString(this.result_recognition);
        dest.writeLong(this.subject_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public void dump() {
        MLog.d(LOG_TAG, "success=" + this.success);
        MLog.d(LOG_TAG, "authenticated=" + this.authenticated);
        MLog.d(LOG_TAG, "error=" + this.error);
        MLog.d(LOG_TAG, "result_id=" + this.result_id);
    }


    /**
     * Return true if coins with new cointypes were added
     */
    public boolean add_coins(ArrayList<Coins> new_coins) {

        // Existing coins keep their order, and new coins are appended after them. The result is
        // true only if at least one coin was appended.
        boolean return_value = false;
        ArrayList<Coins> coins_local  = new ArrayList<Coins>();

        // - типы монет, которые уже есть
        LongSparseArray<Boolean> existedTypes = new LongSparseArray<Boolean>();

        // - добавляем существующие coins
        if (this.coins != null) {
            for(Coins c: this.coins) {
                coins_local.add(c);
                existedTypes.put(c.cointype.id, true);
            }
        }

        // - добавляем внешние coins
        for(Coins c: new_coins){
            // Only types already present before this call are checked. Two new coins of the same
            // type are both added.
            if (existedTypes.get(c.cointype.id, false) == false) {// если в текущем массиве их нет
                coins_local.add(c);
                return_value = true;
            }
        }

        // добавляем все в coins
        this.coins = coins_local;

        return return_value;
    }


}
