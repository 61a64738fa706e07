/*
 * Holds the settings of one export and passes them between Android components as a Parcelable, or
 * serializes them to JSON with Gson. The settings are the file format, the photo and
 * unrecognized-coin switches, one is_* switch per output column, a year range, and lists of flag,
 * country, nominal, currency and collection filters. getExportFields and getExportFlags supply the
 * default choices a screen can show. countExport turns the filters into a SQL count of the coins
 * an export with these settings would match.
 */
package ru.pribeto.catalog.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.utils.MLog;

public class Export implements Parcelable {

	static final String LOG_TAG = "Catalog:models:Export:";
	public String format_file;
	public boolean with_photo;
	public boolean unrecognized_include;
	public boolean is_title;
	public boolean is_country;
	public boolean is_code;
	public boolean is_nominal;
	public boolean is_currency;
	public boolean is_start_year;
	public boolean is_end_year;
	public boolean is_year;
	public boolean is_series;
	public boolean is_themes;
	public boolean is_composition;
	public boolean is_mint;
	public boolean is_weight;
	public boolean is_diameter;
	public boolean is_quality;
	public boolean is_price;
	public boolean is_amount;
	public boolean is_collection;
	public boolean is_private_collections;
	public boolean is_comment;
	public boolean is_year_bc;
	/**
	 * Year bounds; countExport treats a value of 0 or less as an unused bound.
	 */
	public int start_year;
	public int end_year;
	/**
	 * countExport calls isEmpty on all five filter lists, so they must be non-null before it runs;
	 * an empty flag_ids makes the count 0.
	 */
	public ArrayList<Long> flag_ids;
	public ArrayList<Long> country_ids;
	public ArrayList<String> nominals;
	public ArrayList<Long> currency_ids;
	public ArrayList<Long> collection_ids;

	public Export() {}

	/**
	 * Gson serializes the instance fields through reflection; serializeNulls keeps null fields in
	 * the output as JSON nulls instead of dropping them.
	 */
	public String getAsJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.serializeNulls();
		Gson gson = gsonBuilder.create();
		JsonElement jsonObj = gson.toJsonTree(this);
		return jsonObj.toString();
	}
	
    /**
     * Pairs a flag with whether it starts selected in an export choice list.
     */
    public static class ExportFlag {
    	public Flag flag;
    	public boolean is_checked;
    	
    	ExportFlag(Flag flag, boolean is_checked) {
    		this.flag = flag;
    		this.is_checked = is_checked;
    	}
    }

	/**
	 * One selectable column: key names the matching is_* field of Export, and resource_id is its
	 * label string.
	 */
	public static class ExportField {
		public String key;
		public int resource_id;
		public boolean is_checked;

		ExportField(String key, int resource_id, boolean is_checked) {
			this.key = key;
			this.resource_id = resource_id;
			this.is_checked = is_checked;
		}
	}

    public static final Parcelable.Creator<Export> CREATOR = new Creator<Export>() {
	    
	    @Override
	    public Export createFromParcel(Parcel source) {
	            return new Export(source);
	    }
	    
	    @Override
	    public Export[] newArray(int size) {
	            return new Export[size];
	    }
	};
    
    /**
     * Reads values in exactly the order writeToParcel writes them: the format string, 23 boolean
     * ints, the two years, then five lists. Adding or moving a field means changing both methods
     * in step.
     */
    public Export(Parcel source) {
    	format_file = source.readString();
    	// Booleans travel as ints; 1 reads back as true and any other value as false.
    	with_photo = source.readInt() == 1;
    	unrecognized_include = source.readInt() == 1;
    	is_title = source.readInt() == 1;
    	is_country = source.readInt() == 1;
    	is_code = source.readInt() == 1;
    	is_nominal = source.readInt() == 1;
    	is_currency = source.readInt() == 1;
    	is_start_year = source.readInt() == 1;
    	is_end_year = source.readInt() == 1;
    	is_year = source.readInt() == 1;
    	is_series = source.readInt() == 1;
    	is_themes = source.readInt() == 1;
    	is_composition = source.readInt() == 1;
    	is_mint = source.readInt() == 1;
    	is_weight = source.readInt() == 1;
    	is_diameter = source.readInt() == 1;
    	is_quality = source.readInt() == 1;
    	is_price = source.readInt() == 1;
    	is_amount = source.readInt() == 1;
    	is_collection = source.readInt() == 1;
    	is_private_collections = source.readInt() == 1;
    	is_comment = source.readInt() == 1;
    	is_year_bc = source.readInt() == 1;
    	start_year = source.readInt();
    	end_year = source.readInt();
    	// readArrayList returns a raw list, so the elements come back as whatever types writeList
    	// stored.
    	flag_ids = source.readArrayList(Long.class.getClassLoader());
    	country_ids = source.readArrayList(Long.class.getClassLoader());
    	nominals = source.readArrayList(String.class.getClassLoader());
    	currency_ids = source.readArrayList(Long.class.getClassLoader());
    	collection_ids = source.readArrayList(Long.class.getClassLoader());
    }

	@Override
    public int describeContents() {
            return 0;
    }

	/**
	 * Booleans become 1 or 0, and the write order must mirror the Parcel constructor field for
	 * field.
	 */
	@Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(format_file);
		dest.writeInt(with_photo ? 1 : 0);
		dest.writeInt(unrecognized_include ? 1 : 0);
		dest.writeInt(is_title ? 1 : 0);
		dest.writeInt(is_country ? 1 : 0);
		dest.writeInt(is_code ? 1 : 0);
		dest.writeInt(is_nominal ? 1 : 0);
		dest.writeInt(is_currency ? 1 : 0);
		dest.writeInt(is_start_year ? 1 : 0);
		dest.writeInt(is_end_year ? 1 : 0);
		dest.writeInt(is_year ? 1 : 0);
		dest.writeInt(is_series ? 1 : 0);
		dest.writeInt(is_themes ? 1 : 0);
		dest.writeInt(is_composition ? 1 : 0);
		dest.writeInt(is_mint ? 1 : 0);
		dest.writeInt(is_weight ? 1 : 0);
		dest.writeInt(is_diameter ? 1 : 0);
		dest.writeInt(is_quality ? 1 : 0);
		dest.writeInt(is_price ? 1 : 0);
		dest.writeInt(is_amount ? 1 : 0);
		dest.writeInt(is_collection ? 1 : 0);
		dest.writeInt(is_private_collections ? 1 : 0);
		dest.writeInt(is_comment ? 1 : 0);
		dest.writeInt(is_year_bc ? 1 : 0);
		dest.writeInt(start_year);
		dest.writeInt(end_year);
		dest.writeList(flag_ids);
		dest.writeList(country_ids);
		dest.writeList(nominals);
		dest.writeList(currency_ids);
		dest.writeList(collection_ids);
    }

	/**
	 * Every field starts checked. Only the labels of is_mint, is_weight and is_diameter depend on
	 * the subject: subject 2 shows banknote labels (paper, length, width), and any other id shows
	 * the coin labels.
	 */
	public static ArrayList<ExportField> getExportFields(long subject_id) {
		return new ArrayList<ExportField>() {{
			add(new ExportField("is_title", R.string.coin_title, true));
			add(new ExportField("is_country", R.string.coin_country, true));
			add(new ExportField("is_code", R.string.export_field_kmcode, true));
			add(new ExportField("is_nominal", R.string.coin_nominal, true));
			add(new ExportField("is_currency", R.string.coin_currency, true));
			add(new ExportField("is_start_year", R.string.coin_start_year, true));
			add(new ExportField("is_end_year", R.string.coin_end_year, true));
			add(new ExportField("is_year", R.string.export_field_year, true));
			add(new ExportField("is_series", R.string.info_series, true));
			add(new ExportField("is_themes", R.string.info_theme, true));
			add(new ExportField("is_composition", R.string.info_composition, true));
			if (subject_id == 2) {
				add(new ExportField("is_mint", R.string.banknote_param_paper, true));
				add(new ExportField("is_weight", R.string.banknote_param_length, true));
				add(new ExportField("is_diameter", R.string.banknote_param_width, true));
			} else {
				add(new ExportField("is_mint", R.string.coin_param_mint, true));
				add(new ExportField("is_weight", R.string.coin_param_weight, true));
				add(new ExportField("is_diameter", R.string.coin_param_diameter, true));
			}
			add(new ExportField("is_quality", R.string.coin_param_quality, true));
			add(new ExportField("is_price", R.string.coin_param_price, true));
			add(new ExportField("is_amount", R.string.coin_param_amount, true));
			add(new ExportField("is_collection", R.string.export_field_flags, true));
			add(new ExportField("is_private_collections", R.string.export_field_collections, true));
			add(new ExportField("is_comment", R.string.export_field_comment, true));
		}};
	}
	
	/**
	 * The order follows Flag.getFlags, which sorts by id; only the flag with id 1 starts checked.
	 */
	public static ArrayList<ExportFlag> getExportFlags(DB db) {
		ArrayList<ExportFlag> list = new ArrayList<ExportFlag>();
		for (Flag flag : Flag.getFlags(db))
			list.add(new ExportFlag(flag, flag.id == 1 ? true : false ));
		
		return list;
	}
	
	/**
	 * Builds a parameterized count of distinct coins in the subject that match the filters.
	 * Placeholders and params are appended in the same sequence (subject, flags, collections,
	 * countries, currencies, nominals, years), so a new clause must add its params at the point
	 * where its ? marks appear.
	 */
	public int countExport(DB db, final long subject_id) {
		db.checkDBOpen();
		ArrayList<String> params = new ArrayList<String>(){{add(String.valueOf(subject_id));}};
		String sql_from = "";
		String sql_where = "";
		// With no flag selected nothing can match, so the query is skipped.
		if (flag_ids.isEmpty())
			return 0;
		// Adds one ? per id: flag_ids [1, 3] gives "AND coin.flag_id in (?,?)" with params "1" and
		// "3".
		StringBuilder sb = new StringBuilder("AND coin.flag_id ").append("in (");
		for (int i = 0; i < flag_ids.size(); i++) {
			sb.append(i != 0 ? ",?" : "?");
			params.add(String.valueOf(flag_ids.get(i)));			
		}
		sql_where = "coin.subject_id = ? \n" + sb.append(")\n").toString();
		// The collection filter adds coin_collection to FROM as a comma join tied to the coin by
		// coin_id. The DISTINCT in the count keeps a coin that belongs to several chosen
		// collections from being counted more than once.
		if (!collection_ids.isEmpty()) {
			sb = new StringBuilder("AND coin_collection.coin_id = coin._id ").append("AND coin_collection.collection_id ").append("in (");
			for (int i = 0; i < collection_ids.size(); i++) {
				sb.append(i == 0 ? "?" : ",?");
				params.add(String.valueOf(collection_ids.get(i)));			
			}
			sql_where += sb.append(")\n").toString();
			sql_from = ", coin_collection ";
		}
		// The country, currency and nominal filters each let coins with a nonzero unrecognized_id
		// pass regardless of the type's value.
		if (!country_ids.isEmpty()) {
			sb = new StringBuilder("AND (cointype.country_id ").append("in (");
			for (int i = 0; i < country_ids.size(); i++) {
				sb.append(i == 0 ? "?" : ",?");
				params.add(String.valueOf(country_ids.get(i)));			
			}
			sql_where += sb.append(") OR coin.unrecognized_id <> 0)\n").toString();
		}
		if (!currency_ids.isEmpty()) {
			sb = new StringBuilder("AND (cointype.currency_id ").append("in (");
			for (int i = 0; i < currency_ids.size(); i++) {
				sb.append(i == 0 ? "?" : ",?");
				params.add(String.valueOf(currency_ids.get(i)));			
			}
			sql_where += sb.append(") OR coin.unrecognized_id <> 0)\n").toString();
		}
		if (!nominals.isEmpty()) {
			sb = new StringBuilder("AND (cointype.nominal ").append("in (");
			for (int i = 0; i < nominals.size(); i++) {
				sb.append(i == 0 ? "?" : ",?");
				params.add(nominals.get(i));			
			}
			sql_where += sb.append(") OR coin.unrecognized_id <> 0)\n").toString();
		}
		// With both bounds, a coin without its own year (year 0) matches when its type's range
		// overlaps the bounds, or when an open-ended type's single known year lies inside them. A
		// dated coin matches when its year lies inside. Example: bounds 1990 to 2000 accept a type
		// from 1985 to 1995 and a coin dated 1998. Params alternate end, start to fit the pairs of
		// <= and >= marks.
		if (start_year > 0 && end_year > 0) {
			sql_where += "AND ((coin.year == 0 AND ( " +
								"(cointype.start_year <= ? AND cointype.end_year >= ?) OR " +
								" (cointype.end_year == 0 AND cointype.start_year <= ? AND cointype.start_year >= ?) OR "+ 
								" (cointype.start_year == 0 AND cointype.end_year <= ? AND cointype.end_year >= ?)" +
								"))" +
							" OR (coin.year <= ? AND coin.year >= ?)" +
							")" + 
							" \n";
			params.add(String.valueOf(end_year));
			params.add(String.valueOf(start_year));
			params.add(String.valueOf(end_year));
			params.add(String.valueOf(start_year));
			params.add(String.valueOf(end_year));
			params.add(String.valueOf(start_year));
			params.add(String.valueOf(end_year));
			params.add(String.valueOf(start_year));
		} else if (start_year > 0) {
			sql_where += "AND ((coin.year == 0 AND ( " +
								"(cointype.start_year <= ? AND cointype.end_year >= ?) OR " +
								"(cointype.end_year == 0 AND cointype.start_year == ?) OR "+ 
								" (cointype.start_year == 0 AND cointype.end_year == ?)" +
							")) OR (coin.year = ?)) \n";
			params.add(String.valueOf(start_year));
			params.add(String.valueOf(start_year));
			params.add(String.valueOf(start_year));
			params.add(String.valueOf(start_year));
			params.add(String.valueOf(start_year));
		} else if (end_year > 0) {
			sql_where += "AND ((coin.year == 0 AND ( " +
								"(cointype.start_year <= ? AND cointype.end_year >= ?) OR " +
								"(cointype.end_year == 0 AND cointype.start_year == ?) OR "+ 
								" (cointype.start_year == 0 AND cointype.end_year == ?)" +
							")) OR (coin.year = ?)) \n";
			params.add(String.valueOf(end_year));
			params.add(String.valueOf(end_year));
			params.add(String.valueOf(end_year));
			params.add(String.valueOf(end_year));
			params.add(String.valueOf(end_year));
		}
		
		// The LEFT JOINs keep coins without a matching type row, and each join also requires a
		// matching subject_id. When unrecognized coins are excluded, the closing condition drops
		// them even where the OR branches above let them through.
		String sql = "SELECT count(DISTINCT coin._id)\nFROM coin\n"
				+ " LEFT JOIN cointype ON coin.cointype_id = cointype._id AND coin.subject_id = cointype.subject_id\n"
				+ " LEFT JOIN country ON cointype.country_id = country._id  AND country.subject_id = cointype.subject_id\n"
				+ " LEFT JOIN currency ON cointype.currency_id = currency._id AND currency.subject_id = cointype.subject_id\n" 
				+ sql_from
				+ "WHERE "
				+ (!unrecognized_include ? sql_where + "AND coin.unrecognized_id = 0 \n" : sql_where);
		MLog.d(LOG_TAG, " sql = " + sql);
		MLog.d(LOG_TAG, " params = " + params.toString());
		// An aggregate without GROUP BY returns exactly one row, so moveToFirst and getInt(0) have
		// a value to read.
		Cursor cursor = db.getWritableDatabase().rawQuery(sql, params.toArray(new String[0]));
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
}
