/*
 * Holds one recognition entry: a neuron number, a group id, a percent string, a list of
 * Ainet_cointype entries and an example URL. It is Parcelable and offers the cointype titles
 * either as a plain array or as HTML with one type highlighted.
 */
package ru.pribeto.catalog.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.pribeto.catalog.utils.MLog;

public class Top5 implements Parcelable {
    static final String LOG_TAG = "Catalog:models:Top5:";
    public int neuron, group_id;
    public String percent;
    public ArrayList<Ainet_cointype> ainet_cointypes;
    public String example_url;

    public int describeContents() {return 0;}
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.neuron);
        out.writeInt(this.group_id);
        out.writeString(this.percent);
        // The list is written as a typed list and rebuilt with Ainet_cointype.CREATOR in the
        // Parcel constructor, between percent and example_url.
        out.writeTypedList(this.ainet_cointypes);
        out.writeString(this.example_url);
    }
    public static final Parcelable.Creator<Top5> CREATOR = new Parcelable.Creator<Top5>() {
        @Override
        public Top5 createFromParcel(Parcel in) { return new Top5(in); }
        @Override
        public Top5[] newArray(int i) { return new Top5[i]; }
    };
    protected Top5(Parcel in) {
        this.neuron = in.readInt();
        this.group_id = in.readInt();
        this.percent = in.readString();
        this.ainet_cointypes = in.createTypedArrayList(Ainet_cointype.CREATOR);
        this.example_url = in.readString();
    }

    public void dump() {
        MLog.d(LOG_TAG,"neuron="+this.neuron);
        MLog.d(LOG_TAG,"group_id="+this.group_id);
        MLog.d(LOG_TAG,"percent="+this.percent);
        MLog.d(LOG_TAG,"example_url="+this.example_url);
        for (Ainet_cointype cointype : this.ainet_cointypes)
            cointype.dump();
    }

    /**
     * Builds one line per title and shows the title whose id equals type_id in lime. After the
     * sixth title "..." is added and the loop stops, so at most six titles appear.
     */
    public String type_as_html(int type_id) {
        int n= 0;
        String html = "";
        for (Ainet_cointype cointype : this.ainet_cointypes) {
            if (type_id == cointype.id)
                html += "<font color=\"lime\">" + cointype.title + "</font><br>";
            else
                html += cointype.title + "<br>";
            n++;
            if (n > 5) {
                html += "...<br>";
                break;
            }
        }
        // Drops the last four characters, the trailing "<br>", so no empty line follows the final
        // entry.
        html = html.substring(0, html.length() - 4);
        return html;
    }
    /**
     * Titles come back in list order, one per entry.
     */
    public String[] types() {
        String[] cointypes = new String[this.ainet_cointypes.size()];
        for (int i=0; i < this.ainet_cointypes.size(); i++)
            cointypes[i] = this.ainet_cointypes.get(i).title;
        return cointypes;
    }
}
