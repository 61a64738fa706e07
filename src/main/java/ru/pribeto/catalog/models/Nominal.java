/*
 * Holds one coin denomination: its written form, its numeric value and its currency, read from a
 * database row or rebuilt from a Parcel. getInstance maps a cursor row and lets
 * Currency.getInstance read the currency from the same row. The two getNominals queries run a
 * DISTINCT select over coin types, then drop rows whose uniqueKey was already seen, so spellings
 * such as "1.000", "1 000" and "1000" count as one denomination. availableNominals turns a whole
 * value of 1000 or more into the spelling variants. writeToParcel and the Parcel constructor must
 * handle the fields in the same order.
 */
package ru.pribeto.catalog.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.utils.MLog;

public class Nominal implements Parcelable{
    static final String LOG_TAG = "Catalog:models:Nominal:";


    /**
     * Rebuilds instances through the private Parcel constructor, so it must stay in step with
     * writeToParcel.
     */
    public static final Parcelable.Creator<Nominal> CREATOR = new Parcelable.Creator<Nominal>() {
        @Override
        public Nominal createFromParcel(Parcel in) {
            return new Nominal(in);
        }

        @Override
        public Nominal[] newArray(int size) {
            return new Nominal[size];
        }
    };


    public String nominal;
    /**
     * Boxed value. availableNominals unboxes it whenever nominal is non-empty and has no '/', so
     * it must not be null there.
     */
    public Double formatted_nominal;
    public Currency currency;

    public Nominal(String nominal, Double formatted_nominal, Currency currency) {
        this.nominal = nominal;
        this.formatted_nominal = formatted_nominal;
        this.currency = currency;
    }


    /**
     * Expects columns 3 and 4 to hold nominal and formatted_nominal. Both getNominals queries
     * select the currency columns first (0 to 2), and Currency.getInstance reads those from the
     * same cursor.
     */
    public static Nominal getInstance(Cursor c) {
        return new Nominal(
                c.getString(3), // nominal
                c.getDouble(4), // formatted_nominal
                Currency.getInstance(c)
        );
    }

    /**
     * Получение названия номинала вместе с названием валюты
     */
    public String getName() {

        // Without an activity context the name cannot be localized, so an empty string is
        // returned.
        Context ctx = UILApplication.getActivityContext();
        if (ctx == null) return "";


        // A missing written form is shown as the localized "unknown nominal" text followed by the
        // currency name.
        if (this.nominal==null || this.nominal.isEmpty()) {
            return ctx.getString(R.string.unknown_nominal)+ ' ' + this.currency.getName();
        }

        return this.nominal + ' ' + this.currency.getName();

    }

    public void dump() {
        MLog.d(this.LOG_TAG, " nominal = "+this.nominal);
        MLog.d(this.LOG_TAG, " formatted_nominal = "+this.formatted_nominal);
        // Logs only the currency title, not the whole Currency.
        MLog.d(this.LOG_TAG, " currency = "+this.currency.title);
    }


    /**
     * Реализация стандартного интерфейса Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.nominal);
        // Written as Serializable rather than writeDouble, so a null Double survives the round
        // trip.
        dest.writeSerializable(this.formatted_nominal); // Double!
        dest.writeParcelable(this.currency, flags); // Currency

    }

    /**
     * Конструктор для получения объекта из parcel
     * Чтение полей НЕ ДОЛЖНО различаться с записью и идти в том же порядке!!
     */
    private Nominal(Parcel in) {

        // The order of reads matches writeToParcel: string, serializable Double, then Parcelable
        // Currency.
        this.nominal = in.readString();
        this.formatted_nominal = (Double) in.readSerializable();
        this.currency = in.readParcelable(Currency.class.getClassLoader());

    }


    /**
     * Расчет уникального значения для номинала вида
     * [id валюты_]formatted_nominal_nominal
     *
     * @param useCurrencyId - true=ключ начинается с id валюты, false=без валюты
     *
     */
    public String uniqueKey(Boolean useCurrencyId) {

        // Builds the key as the optional currency id, then the value printed as a Double (e.g.
        // "1000.0"), then a normalized nominal. For example "1.000", "1 000" and "1000" with value
        // 1000 all give "1000.0_1000", or "5_1000.0_1000" for currency id 5.
        String str = "";

        str += (useCurrencyId ? this.currency.id + "_" : "");
        str += this.formatted_nominal + "_";

        // разберемся с версиями номиналов в поле nominals
        if (this.nominal == null || this.nominal.isEmpty()) {
            // With no written form, the key is only the prefix, e.g. "1000.0_".
            return str;

        } else if (this.nominal.contains("/")) {
            //  2 / 1 мунгу, 4 динга - оставляем номинал как есть, с пробелами
            return str + this.nominal;

        } else if (this.nominal.contains(".")) {
            // Counts the dots to tell thousands separators from a decimal point.
            int count = 0;
            for(int i = 0; i < this.nominal.length(); i++ ) {
                if( this.nominal.charAt(i) == '.' ) count++;
            }

            // Two or more dots can only be grouping, e.g. "1.908.100" becomes "1908100". With one
            // dot, exactly three digits after it are also treated as grouping.
            if (count > 1){
                // 1.908.100 пул, 1.207.100 Р в качестве заполнителя - переводим в целое число
                return str + this.nominal.replace(".", "");

            } else if (this.nominal.split("\\.")[1].length() == 3 ){
                // 1.908 пул, 1.207 Р в качестве заполнителя - переводим в целое число
                return str + this.nominal.replace(".", "");

            } else {
                //0.003 Р, 0.05 $ - оставляем номинал как есть
                return str + this.nominal;
            }

        } else {
            // убираем пробелы
            str += this.nominal.replace(" ", "");
        }

        // Reached only by the no-dot, no-slash branch, where spaces have been removed, e.g. "1
        // 000" becomes "1000".
        return str;
    }


    /**
     * Варианты записи текущего номинала (как есть, с пробелами, с точками, без разделителей)
     */
    public ArrayList<String> availableNominals(){

        // An empty nominal gives an empty list. Otherwise the original spelling always comes
        // first, and the list is not deduplicated, so an original such as "1000" can appear twice.
        ArrayList<String> array = new ArrayList<String>();

        //обрабатываем текущий формат номинала
        if ( this.nominal==null || this.nominal.isEmpty() ){
            return array;
        }

        //добавляем полное представление номинала
        array.add(this.nominal);


        // Fractions such as "2 / 1" are not regrouped.
        if (this.nominal.contains("/")) {
            return array;
        }

        // Non-whole values (e.g. 0.05) get no grouped variants.
        if (this.formatted_nominal != Math.floor(this.formatted_nominal)) {
            return array;
        }

        // Values below 1000 have no grouping, so only the original is returned.
        if (this.formatted_nominal < 1000) {
            return array;
        }


        long rest = this.formatted_nominal.longValue();
        String key_space = ""; // расчитывается в конце
        String key_dot = ""; // расчитывается в конце
        // Peels off three digits at a time, prepending each group. For 1234567: q=567, rest=1234;
        // then q=234, rest=1; the loop ends with key_space "234 567 ". %03d keeps inner zeros, so
        // 1005000 gives "005 000 ".
        while (rest >= 1000){
            long q = rest % 1000;
            rest= rest / 1000;
            key_space = String.format("%03d", q) + " " + key_space; //обратный порядок цифр !
            key_dot = String.format("%03d", q) + "." + key_dot; //обратный порядок цифр !
        }

        // Prepends the leading group without padding, giving "1 234 567 " and "1.234.567." for the
        // example.
        key_space = rest + " " + key_space;
        key_dot = rest + "." + key_dot;

        // Drops the single trailing separator left by the loop.
        key_space = key_space.replaceFirst("\\s$", "");
        key_dot = key_dot.replaceFirst("\\.$", "");

        array.add(key_space);
        array.add(key_dot);
        // Adds the plain digits, "1234567" in the example, as the last variant.
        array.add(String.format("%d", this.formatted_nominal.longValue()));

        MLog.d(LOG_TAG, "" + array);

        return array;

    }


    /**
     * With col null, it lists denominations of coins with the given flag in subject_id and country
     * ctr. Otherwise it lists those in collection col, and flag is ignored. ctr must be non-null
     * in both cases. Rows come ordered by currency title, then value, and for each key the first
     * row wins.
     */
    static public ArrayList<Nominal> getNominals(DB db, int flag, long subject_id, Collection col, Country ctr) {
        String sql;
        String[] args;

        db.checkDBOpen();
        // Keys include the currency id, so the same value in two currencies stays as two entries.
        Boolean uniqueCurrency = true;

        if (col == null) {
            // все коины
            args = new String[]{
                    String.valueOf(flag),
                    String.valueOf(subject_id),
                    String.valueOf(ctr.id)
            };

            sql = "    SELECT DISTINCT currency._id, currency.subject_id, currency.title, cointype.nominal, cointype.formatted_nominal\n" +
                    "    FROM cointype, coin, currency\n" +
                    "    WHERE coin.cointype_id = cointype._id AND coin.subject_id = cointype.subject_id\n" +
                    "      AND currency._id = cointype.currency_id  AND currency.subject_id = cointype.subject_id\n" +
                    "      AND coin.flag_id = ? AND coin.subject_id = ? AND cointype.country_id = ?\n" +
                    "    ORDER BY currency.title, cointype.formatted_nominal\n";
        } else {
            // только для коллекции
            args = new String[]{
                    String.valueOf(subject_id),
                    String.valueOf(ctr.id),
                    String.valueOf(col.id)
            };

            sql = "    SELECT DISTINCT currency._id, currency.subject_id, currency.title, cointype.nominal, cointype.formatted_nominal\n" +
                    "    FROM cointype, coin, currency, coin_collection\n" +
                    "    WHERE coin.cointype_id = cointype._id AND coin.subject_id = cointype.subject_id\n" +
                    "      AND currency._id = cointype.currency_id  AND currency.subject_id = cointype.subject_id\n" +
                    "      AND coin_collection.coin_id = coin._id\n" +
                    "      AND coin.subject_id = ? AND cointype.country_id = ?\n" +
                    "      AND coin_collection.collection_id = ?\n" +
                    "    ORDER BY currency.title, cointype.formatted_nominal\n";
        }

        // Used only as a set of keys already seen; the stored Boolean is never read.
        Map<String, Boolean> nominalsUnique = new HashMap<String, Boolean>();
        ArrayList<Nominal> data = new ArrayList<Nominal>();
        // Values are bound through the ? placeholders in the order of args.
        Cursor c = db.getWritableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) {
            Nominal nom = Nominal.getInstance(c);
            String n = nom.uniqueKey(uniqueCurrency);
            if (! nominalsUnique.containsKey(n) ) {
                nominalsUnique.put(n, uniqueCurrency);
                data.add(nom);
            }
        }
        // The cursor is closed only after the whole loop has run.
        c.close();

        return data;
    }

    /**
     * Получение уникального списка номиналов для фильтра по subject_id
     * Уникальность определяется через Nominal.uniqueKey(false)
     */


    static public ArrayList<String> getNominals(DB db, long subject_id) {
        // Returns only the nominal strings. Because uniqueKey(false) ignores the currency, the
        // same spelling under different currencies collapses to the first one in value order. A
        // row with an empty or null nominal still adds one entry.
        String sql;
        String[] args;

        db.checkDBOpen();

        args = new String[]{
                String.valueOf(subject_id)
        };

        sql = "    SELECT DISTINCT currency._id, currency.subject_id, currency.title, cointype.nominal, cointype.formatted_nominal\n" +
                "    FROM cointype, coin, currency\n" +
                "    WHERE coin.cointype_id = cointype._id AND coin.subject_id = cointype.subject_id\n" +
                "      AND currency._id = cointype.currency_id  AND currency.subject_id = cointype.subject_id\n" +
                "      AND coin.subject_id = ?\n" +
                "    ORDER BY cointype.formatted_nominal, cointype.nominal\n";

        Map<String, Boolean> nominalsUnique = new HashMap<String, Boolean>();
        ArrayList<String> data = new ArrayList<String>();
        Cursor c = db.getWritableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) {
            Nominal nom = Nominal.getInstance(c);
            String n = nom.uniqueKey(false);
            if (! nominalsUnique.containsKey(n) ) {
                nominalsUnique.put(n, true);
                data.add(nom.nominal);
            }
        }
        c.close();

        return data;
    }
}
