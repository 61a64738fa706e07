/*
 * Computes summary figures for one subject's coins with flag_id 1 from the local database and
 * caches them per instance. collection_stat runs two SQL queries, one for counts and weight and
 * one for prices grouped by currency, converts the prices into a single currency and fills a
 * CollectionStat. map_stat groups per-country coin counts by country code into ISOCode entries,
 * each holding its ISOCountry list. Both methods return the cached value on later calls, so a
 * Statistic object reflects the database as it was on its first call. The nested result types are
 * Parcelable so they can travel in a Parcel.
 */
package ru.pribeto.catalog.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;

public class Statistic {

    static final String LOG_TAG = "Catalog:models:Stat";
    DB mDB;
    long mSubjectId;

    /**
     * Cached result of collection_stat; null until its first call.
     */
    CollectionStat collectionStat;
    /**
     * Cached result of map_stat; null until its first call, then an array that may be empty.
     */
    ISOCode[] isoCodes;

    MainActivity mActivity;

    public static class ISOCountry implements Parcelable {
        public String title;
        public int count;

        public ISOCountry(String title, int count) {
            this.title = title;
            this.count = count;
        }

        public int describeContents() {return 0;}
        /**
         * Writes title then count; the Parcel constructor reads them back in this same order, so
         * both must change together.
         */
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(this.title);
            out.writeInt(this.count);
        }
        public static final Parcelable.Creator<ISOCountry> CREATOR = new Parcelable.Creator<ISOCountry>() {
            public ISOCountry createFromParcel(Parcel in) { return new ISOCountry(in); }
            public ISOCountry[] newArray(int size) { return new ISOCountry[size]; }
        };
        protected ISOCountry(Parcel in) {
            this.title = in.readString();
            this.count = in.readInt();
        }
    }
    public static class ISOCode implements Parcelable {
        public String code;
        public int count;
        public ISOCountry[] countries;

        public ISOCode(String code, int count, ISOCountry[] countries) {
            this.code = code;
            this.count = count;
            this.countries = countries;
        }

        public int describeContents() {return 0;}
        /**
         * The countries array is written as a typed array and rebuilt with ISOCountry.CREATOR in
         * the Parcel constructor; the field order must match there.
         */
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(this.code);
            out.writeInt(this.count);
            out.writeTypedArray(this.countries, flags);
        }
        public static final Parcelable.Creator<ISOCode> CREATOR = new Parcelable.Creator<ISOCode>() {
            public ISOCode createFromParcel(Parcel in) { return new ISOCode(in); }
            public ISOCode[] newArray(int size) { return new ISOCode[size]; }
        };
        protected ISOCode(Parcel in) {
            this.code = in.readString();
            this.count = in.readInt();
            this.countries = in.createTypedArray(ISOCountry.CREATOR);
        }
    }

    public Statistic(MainActivity activity, long subject_id) {
        this.mActivity = activity;
        this.mSubjectId = subject_id;
        // Only the database handle is taken from the activity, and both queries use it.
        this.mDB = activity.getDB();
    }

    public CollectionStat collection_stat() {
        if (this.collectionStat != null)
            return this.collectionStat;
        mDB.checkDBOpen();

        // The two arguments bind the subject_id and flag_id placeholders in both queries, so only
        // this subject's coins with flag_id 1 are counted.
        String[] sqlArgs = {String.valueOf(this.mSubjectId), String.valueOf(1)};

        CollectionStat result = new CollectionStat();
        // One aggregate row: coin_count sums amounts, type_count and country_count count distinct
        // ids, weight sums weight times amount, and weight_percent is the share of coin rows with
        // a positive weight.
        Cursor cur = mDB.getWritableDatabase().rawQuery(
                "    SELECT sum(coin.amount) as coin_count,\n" +
                        "      count(distinct coin.cointype_id) as type_count,\n" +
                        "      count(distinct cointype.country_id) as country_count,\n" +
                        "      sum(coin.weight * coin.amount) as weight,\n" +
                        "      sum(CASE WHEN coin.weight > 0 THEN 1 ELSE 0 END)*1.0 / count(coin._id) as weight_percent\n" +
                        "    FROM coin\n" +
                        "     LEFT JOIN cointype ON coin.cointype_id = cointype._id AND coin.subject_id = cointype.subject_id\n" +
                        "     LEFT JOIN country ON cointype.country_id = country._id  AND country.subject_id = cointype.subject_id\n" +
                        "     LEFT JOIN currency ON cointype.currency_id = currency._id AND currency.subject_id = cointype.subject_id\n" +
                        "    WHERE coin.subject_id = ?\n" +
                        "      AND coin.flag_id = ?\n", sqlArgs);
        if (cur.moveToFirst()) {
            result.items            = cur.getInt(0);
            result.types            = cur.getInt(1);
            result.countries        = cur.getInt(2);
            result.weight           = cur.getDouble(3);
            // The SQL fraction becomes a percentage: if 3 of 4 coin rows have a weight above zero,
            // 0.75 becomes 75.0.
            result.weight_percent   = cur.getDouble(4) * 100;
        }
        cur.close();

        // The app's currency code stands in for coins whose valuta is empty; RUR is mapped to RUB
        // so it matches the code the conversion branches test for.
        String currency = UILApplication.getCurrency_code().toUpperCase();
        if (currency.equals("RUR")) currency = "RUB";
        ExchangeRate exchangeRate = new ExchangeRate();
        // One row per valuta: price sums price times amount, cnt counts rows with a positive
        // price, total counts all rows, and amount sums the priced amounts. Ordering by cnt first
        // makes the first row the currency with the most priced coins.
        cur = mDB.getWritableDatabase().rawQuery(
                "    SELECT coin.valuta,\n" +
                        "      sum(coin.price * coin.amount) as price,\n" +
                        "      sum(CASE WHEN coin.price > 0 THEN 1 ELSE 0 END) as cnt,\n" +
                        "      count(coin._id) as total,\n" +
                        "      sum(CASE WHEN coin.price > 0 THEN coin.amount ELSE 0 END) as amount\n" +
                        "    FROM coin\n" +
                        "     LEFT JOIN cointype ON coin.cointype_id = cointype._id AND coin.subject_id = cointype.subject_id\n" +
                        "     LEFT JOIN country ON cointype.country_id = country._id  AND country.subject_id = cointype.subject_id\n" +
                        "     LEFT JOIN currency ON cointype.currency_id = currency._id AND currency.subject_id = cointype.subject_id\n" +
                        "    WHERE coin.subject_id = ?\n" +
                        "      AND coin.flag_id = ?\n" +
                        "    GROUP BY coin.valuta\n" +
                        "    ORDER BY cnt DESC, amount DESC, coin.valuta\n", sqlArgs);
        result.price_percent = 0.0;
        result.price = 0.0;
        // Reset here so that the first row of the loop picks the result currency.
        result.valuta = null;
        int positionSum = 0, totalSum = 0;
        while (cur.moveToNext()) {
            String cur_valuta = cur.getString(0).toUpperCase();
            if (cur_valuta.isEmpty())
                cur_valuta = currency;
            // Only the first row sets the target currency; every later group total is converted
            // into it.
            if (result.valuta == null)
                result.valuta = cur_valuta;
            double price = cur.getDouble(1);
            // The counters run over every currency group, so price_percent covers all coins and
            // not just the first currency.
            positionSum += cur.getInt(2);
            totalSum += cur.getInt(3);

            MLog.d(LOG_TAG, "valuta:" + cur_valuta + " result.valuta:" + result.valuta + " price:" + price + " cnt:" + cur.getInt(2));
            // Four cases: the same currency is added as is; a RUB target multiplies by the
            // source's rate; a RUB source divides by the target's rate; otherwise the price goes
            // through rubles as price * rate1 / rate2. For example, 100 at rate1 2.0 with rate2
            // 4.0 adds 50.0. Each rate is requested with the lower-case code against "rur".
            if (cur_valuta.equals(result.valuta)) {
                result.price += price;
                MLog.d(LOG_TAG, "valuta == currency rate=1.0 price="+price);
            } else if (result.valuta.equals("RUB")) {
                double rate = exchangeRate.rate(cur_valuta.toLowerCase(), "rur");
                result.price += price * rate;
                MLog.d(LOG_TAG, "currency = RUB rate="+rate+" price="+price*rate);
            } else if (cur_valuta.equals("RUB")) {
                double rate = exchangeRate.rate(result.valuta.toLowerCase(), "rur");
                result.price += price / rate;
                MLog.d(LOG_TAG, "currency = RUB rate="+rate+" price="+price / rate);
            } else {
                double rate1 = exchangeRate.rate(cur_valuta.toLowerCase(), "rur");
                double rate2 = exchangeRate.rate(result.valuta.toLowerCase(), "rur");
                MLog.d(LOG_TAG, "valuta != currency rate1="+rate1+" rate2="+rate2+" price="+price * rate1 / rate2);
                result.price += price * rate1 / rate2;
            }
            MLog.d(LOG_TAG, "result_price="+result.price);
        }
        // With no rows totalSum stays 0; using 1 keeps the division defined and gives 0.0.
        totalSum = totalSum == 0 ? 1 : totalSum;
        // Share of coin rows that have a price: 6 priced out of 8 rows gives 75.0.
        result.price_percent = positionSum * 100.0 / totalSum;
        MLog.d(LOG_TAG, "price_percent="+result.price_percent);

        cur.close();

        this.collectionStat = result;
        return result;
    }

    public ISOCode[] map_stat() {
        if (this.isoCodes != null)
            return this.isoCodes;
        mDB.checkDBOpen();

        String[] sqlArgs = {String.valueOf(this.mSubjectId), String.valueOf(1)};

        ArrayList<ISOCode> iso_codes = new ArrayList<ISOCode>();
        ArrayList<ISOCountry> countries = new ArrayList<ISOCountry>();
        // One row per country code and country, limited to rows whose country_code entry has a
        // country_id above zero. Ordering by code keeps the rows of one code next to each other,
        // which the grouping loop below relies on.
        Cursor cur = mDB.getWritableDatabase().rawQuery(
                "    SELECT country_code.code, country_code.country_id, sum(coin.amount) as cnt, country.title\n" +
                        "    FROM coin\n" +
                        "     LEFT JOIN cointype ON coin.cointype_id = cointype._id AND coin.subject_id = cointype.subject_id\n" +
                        "     LEFT JOIN country ON cointype.country_id = country._id  AND country.subject_id = cointype.subject_id\n" +
                        "     LEFT JOIN country_code ON country_code.country_id = country._id AND country_code.subject_id = country.subject_id\n" +
                        "    WHERE coin.subject_id = ?\n" +
                        "      AND coin.flag_id = ?\n" +
                        "      AND country_code.country_id > 0\n" +
                        "    GROUP BY country_code.code, country_code.country_id\n" +
                        "    ORDER BY country_code.code, country.title\n", sqlArgs);
        // prev_country_code and prev_country_cnt describe the group being built, and countries
        // holds its ISOCountry entries.
        String prev_country_code = null;
        int prev_country_cnt = 0;
        while (cur.moveToNext()) {
            String country_code = cur.getString(0);
            String title = cur.getString(3);
            int cnt = cur.getInt(2);
            MLog.d(LOG_TAG, country_code + " " + cnt + " " + title);

            // A new code, compared ignoring case, closes the previous group: its countries become
            // an ISOCode whose count is their sum. For example, rows DE/3, DE/2 and then FR/4
            // yield DE with count 5 and two countries once FR arrives.
            if (prev_country_code != null && !country_code.equalsIgnoreCase(prev_country_code)) {
                ISOCountry[] iso_countries = new ISOCountry[countries.size()];
                countries.toArray(iso_countries);
                iso_codes.add(new ISOCode(prev_country_code, prev_country_cnt, iso_countries));
                countries.clear();
                prev_country_cnt = 0;
            }

            prev_country_cnt += cnt;
            countries.add(new ISOCountry(title, cnt));
            prev_country_code = country_code;
        }

        // The loop flushes only when the code changes, so the last group is added here; with no
        // rows prev_country_code stays null and the result is an empty array.
        if (prev_country_code != null) {
            ISOCountry[] iso_countries = new ISOCountry[countries.size()];
            countries.toArray(iso_countries);
            iso_codes.add(new ISOCode(prev_country_code, prev_country_cnt, iso_countries));
        }

        cur.close();

        ISOCode[] result = new ISOCode[iso_codes.size()];
        iso_codes.toArray(result);
        this.isoCodes = result;
        return result;
    }

    /**
     * Result of collection_stat: items, types and countries are counts, weight is a total, price
     * is a total in valuta, and both percent fields range from 0 to 100.
     */
    static public class CollectionStat implements Parcelable {
        public int items, types, countries;
        public double price, weight, price_percent, weight_percent;
        public String valuta;

        public CollectionStat() {}

        public int describeContents() {return 0;}
        /**
         * Field order here must match the Parcel constructor, including valuta between price and
         * weight.
         */
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(this.items);
            out.writeInt(this.types);
            out.writeInt(this.countries);
            out.writeDouble(this.price);
            out.writeString(this.valuta);
            out.writeDouble(this.weight);
            out.writeDouble(this.price_percent);
            out.writeDouble(this.weight_percent);
        }
        public static final Parcelable.Creator<CollectionStat> CREATOR = new Parcelable.Creator<CollectionStat>() {
            @Override
            public CollectionStat createFromParcel(Parcel in) { return new CollectionStat(in); }
            @Override
            public CollectionStat[] newArray(int i) { return new CollectionStat[i]; }
        };
        protected CollectionStat(Parcel in) {
            this.items = in.readInt();
            this.types = in.readInt();
            this.countries = in.readInt();
            this.price = in.readDouble();
            this.valuta = in.readString();
            this.weight = in.readDouble();
            this.price_percent = in.readDouble();
            this.weight_percent = in.readDouble();
        }
    }
}
