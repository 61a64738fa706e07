package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.utils.MLog;

/**
 * Статус телефона - мастер/слейв + информация о резервной копии
 */
public class Phone_status implements Parcelable {
    static final String LOG_TAG = "Catalog:models:PhoneStatus:";

    /**
     * The JSON key is "phone_status".
     */
    @SerializedName("phone_status")
    public String status;
    public Master master;
    public Backup_info backup;
    public boolean exist_changes;
    public int tariff_id;
    public long tariff_expired;
    public boolean tariff_pro12;
    public int images_limit;


    /**
     * Проверка является ли телефон мастером
     */
    public boolean is_master() {
        return status.equals("master");
    }

    /**
     * Проверка является ли телефон слейвом (не мастером)
     */
    public boolean is_slave() {
        // Any status other than "master", including an unknown value, counts as slave.
        return !status.equals("master");
    }

    /**
     * Это мы делали резервную копию ?
     */
    public boolean is_my_backup() {
        // When no backup info arrives, the backup is treated as this device's.
        boolean yes = true;
        if (this.backup != null) {
            // если информация о бэкапе пришла, проверяем на кого телефон
            yes = this.backup.phone_id.equals(UILApplication.getDeviceID());
        }
        return yes;
    }


    /**
     * Просрочена ли резервная копия
     */
    public boolean backup_expired() {
        boolean yes = false;
        if (this.backup == null) {
            return yes;
        }

        // резервная копия старше суток считается просроченной
        if ((System.currentTimeMillis() - this.backup.created) > (86400 * 1000)) {
            yes = true;
        }

        return yes;

    }


    /**
     * Проверка не просто содержит ли бэкап какие-то данные, но и осмысленные данные,
     * содержащие Stat.
     */
    public boolean backupIsEmpty() {
        // A missing backup, missing stat or empty stat all count as empty.
        return (this.backup == null || this.backup.stat == null || this.backup.stat.isEmpty());
    }

    public void dump() {
        MLog.d(LOG_TAG, " status = " + this.status);
        if (this.master != null) {
            this.master.dump();
        }
        if (this.backup != null) {
            this.backup.dump();
        }
    }


    public static final Parcelable.Creator<Phone_status> CREATOR = new Parcelable.Creator<Phone_status>() {
        @Override
        public Phone_status createFromParcel(Parcel in) {
            return new Phone_status(in);
        }

        @Override
        public Phone_status[] newArray(int size) {
            return new Phone_status[size];
        }
    };


    /**
     * Реализация стандартного интерфейса Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        // master and backup may be null. writeParcelable writes a null marker that readParcelable
        // turns back into null.
        dest.writeParcelable(this.master, flags);
        dest.writeParcelable(this.backup, flags);
        dest.writeInt(this.exist_changes ? 1 : 0);
        dest.writeInt(this.tariff_id); // int
        dest.writeLong(this.tariff_expired); // long
        dest.writeInt(this.tariff_pro12 ? 1 : 0); // boolean
        dest.writeInt(this.images_limit); // int

    }

    /**
     * Конструктор для получения объекта из parcel
     * Чтение полей НЕ ДОЛЖНО различаться с записью и идти в том же порядке!!
     */
    private Phone_status(Parcel in) {
        this.status = in.readString();
        this.master = in.readParcelable(Master.class.getClassLoader());
        this.backup = in.readParcelable(Master.class.getClassLoader());
        this.exist_changes = in.readInt() == 1;
        this.tariff_id = in.readInt();
        this.tariff_expired = in.readLong();
        this.tariff_pro12 = in.readInt() == 1;
        this.images_limit = in.readInt();
    }


}
