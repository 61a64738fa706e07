/*
 * Holds descriptive details of a coin type as strings: distribution, mint, descriptions,
 * composition, edge, shape, measurements and mintage, plus its series and a list of themes. It
 * passes between Android components as a Parcelable. Gson's @SerializedName maps the JSON key
 * "nseries" onto series, and the other fields keep their own names. Besides the Parcel constructor
 * it declares no constructor.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Cointype_info implements Parcelable {
    static final String LOG_TAG = "Catalog:models:Cointype_info:";

    public long id;
    /**
     * Gson fills this from the "nseries" key, not from "series".
     */
    @SerializedName("nseries") public Series series;
    public String distribution, mint, description, translated_description, composition, composition_details,
            edge, orientation, shape, rim, weight, diameter, thickness, mintage;
    public ArrayList<Theme> themes;
    public String printer;

    public String size;

    /**
     * Write order must match the Parcel constructor field for field: id, series, the fourteen
     * strings, themes, printer, size.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(series, flags);
        dest.writeString(distribution);
        dest.writeString(mint);
        dest.writeString(description);
        dest.writeString(translated_description);
        dest.writeString(composition);
        dest.writeString(composition_details);
        dest.writeString(edge);
        dest.writeString(orientation);
        dest.writeString(shape);
        dest.writeString(rim);
        dest.writeString(weight);
        dest.writeString(diameter);
        dest.writeString(thickness);
        dest.writeString(mintage);
        // A null themes list is written as a marker, and createTypedArrayList returns null for it
        // on the reading side.
        dest.writeTypedList(themes);
        dest.writeString(printer);
        dest.writeString(size);
    }

    /**
     * Private, so apart from CREATOR it can be reached only from inside the class. It reads in the
     * same order writeToParcel wrote.
     */
    private Cointype_info(Parcel in) {
        id = in.readLong();
        series = in.readParcelable(Series.class.getClassLoader());
        distribution = in.readString();
        mint = in.readString();
        description = in.readString();
        translated_description = in.readString();
        composition = in.readString();
        composition_details = in.readString();
        edge = in.readString();
        orientation = in.readString();
        shape = in.readString();
        rim = in.readString();
        weight = in.readString();
        diameter = in.readString();
        thickness = in.readString();
        mintage = in.readString();
        themes = in.createTypedArrayList(Theme.CREATOR);
        printer = in.readString();
        size = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Cointype_info> CREATOR = new Parcelable.Creator<Cointype_info>() {
        public Cointype_info createFromParcel(Parcel in) {
            return new Cointype_info(in);
        }

        public Cointype_info[] newArray(int size) {
            return new Cointype_info[size];
        }
    };


}
