/*
 * Holds one price record for a coin type in seven currencies, plus the name of the parser that
 * produced it, the date it was added and lists of image and preview URLs. It passes between
 * Android components as a Parcelable. getPriceByCode selects one of the price fields by currency
 * code.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.pribeto.catalog.utils.MLog;

public class Cointype_price implements Parcelable {
    static final String LOG_TAG = "Catalog:m:Ct_price:";

    public long id;
    public double price_rub, price_usd, price_euro, price_gbp, price_uah, price_brl, price_mxn;
    public String parser, date_add_db;
    /**
     * Both URL lists start out empty and not null, so dump and writeToParcel work on a freshly
     * built object.
     */
    public ArrayList<String> image_urls = new ArrayList<>();
    public ArrayList<String> preview_urls = new ArrayList<>();


    /**
     * Leaves every price at 0.0, parser and date_add_db null, and both URL lists empty.
     */
    public Cointype_price(){}

    public void dump(){
        MLog.d(LOG_TAG, "id=" + id);
        MLog.d(LOG_TAG, "price_rub=" + price_rub);
        MLog.d(LOG_TAG, "price_usd=" + price_usd);
        MLog.d(LOG_TAG, "price_euro=" + price_euro);
        MLog.d(LOG_TAG, "price_gbp=" + price_gbp);
        MLog.d(LOG_TAG, "price_uah=" + price_uah);
        MLog.d(LOG_TAG, "price_brl=" + price_brl);
        MLog.d(LOG_TAG, "price_mxn=" + price_mxn);
        MLog.d(LOG_TAG, "parser=" + parser);
        MLog.d(LOG_TAG, "date_add_db=" + date_add_db);
        MLog.d(LOG_TAG, "image_url=" + image_urls);
        MLog.d(LOG_TAG, "preview_urls=" + preview_urls);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor exactly: id, seven prices, parser, date,
     * then the two string lists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeDouble(price_rub);
        dest.writeDouble(price_usd);
        dest.writeDouble(price_euro);
        dest.writeDouble(price_gbp);
        dest.writeDouble(price_uah);
        dest.writeDouble(price_brl);
        dest.writeDouble(price_mxn);
        dest.writeString(parser);
        dest.writeString(date_add_db);
        dest.writeStringList(image_urls);
        dest.writeStringList(preview_urls);
    }

    private Cointype_price(Parcel in) {
        id = in.readLong();
        price_rub = in.readDouble();
        price_usd = in.readDouble();
        price_euro = in.readDouble();
        price_gbp = in.readDouble();
        price_uah = in.readDouble();
        price_brl = in.readDouble();
        price_mxn = in.readDouble();
        parser = in.readString();
        date_add_db = in.readString();
        image_urls = in.createStringArrayList();
        preview_urls = in.createStringArrayList();
    }

    public static final Parcelable.Creator<Cointype_price> CREATOR = new Parcelable.Creator<Cointype_price>() {
        public Cointype_price createFromParcel(Parcel in) {
            return new Cointype_price(in);
        }

        public Cointype_price[] newArray(int size) {
            return new Cointype_price[size];
        }
    };

    /**
     * Matching is exact and case-sensitive: "EUR" returns price_euro, while "eur" or "JPY" return
     * 0. Rubles use the code "RUR". A price that was never set is also 0, so 0 does not tell an
     * unknown code apart from a missing price. A null code throws when the switch runs.
     */
    public double getPriceByCode(String code){
        switch (code){
            case "RUR": return price_rub;
            case "USD": return price_usd;
            case "EUR": return price_euro;
            case "GBP": return price_gbp;
            case "UAH": return price_uah;
            case "BRL": return price_brl;
            case "MXN": return price_mxn;
        }
        return  0;
    }
}
