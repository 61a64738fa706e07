/*
 * Represents one row of the flag table (id, fixed switch, title) and keeps a process-wide cache of
 * all flags in two static collections: FLAGS in id order and DICT_FLAGS keyed by id. getFlags
 * fills both from the database on first use and returns the cached list afterwards, and
 * getTitleFlags and getFlagById read through it. save writes a single flag back as an update or an
 * insert and leaves the cache as it is.
 */
package ru.pribeto.catalog.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.utils.MLog;

public class Flag implements Parcelable {

	static final String LOG_TAG = "Catalog:models:Flag:";
	public final static String DB_TABLE = "flag";

	public long id;
	public boolean fixed;
	public String title;

	/**
	 * Static caches shared by every caller; both stay null until getFlags runs and are reused
	 * until reassigned.
	 */
	public static ArrayList<Flag> FLAGS;
	public static SparseArray<Flag> DICT_FLAGS;

	public Flag(long id, boolean fixed, String title) {
		this.id = id;
		this.fixed = fixed;
		this.title = title;
	}

	/**
	 * Expects the cursor's first three columns to be the id, fixed stored as 1 for true, and the
	 * title.
	 */
	public static Flag getInstance(Cursor cursor) {
		return new Flag(cursor.getLong(0), cursor.getInt(1) == 1 ? true : false, cursor.getString(2));
	}

	public void dump() {
		MLog.d(LOG_TAG, " id = " + this.id);
		MLog.d(LOG_TAG, " fixed = " + this.fixed);
		MLog.d(LOG_TAG, " title = " + this.title);
	}

	/**
	 * Ids 1 to 5 get localized menu labels and any other id keeps its stored title; with no
	 * activity context the result is an empty string.
	 */
	public String localizedTitle() {
		Context context = UILApplication.getActivityContext();
		if (context == null)
			return "";

		switch ((int)this.id)
		{
		case 1:
			return context.getString(R.string.menu_collection);
		case 2:
			return context.getString(R.string.menu_want);
		case 3:
			return context.getString(R.string.menu_sell);
		case 4:
			return context.getString(R.string.menu_exchange);
		case 5:
			return context.getString(R.string.menu_neednot);
		}
		return this.title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeInt(this.fixed ? 1 : 0);
		dest.writeString(this.title);
	}

	/**
	 * Must read in the order writeToParcel writes: id, fixed as an int, then title.
	 */
	private Flag(Parcel src) {
		this.id = src.readLong();
		this.fixed = src.readInt() == 1;
		this.title = src.readString();
	}

	/**
	 * Updates the row when one with this id exists, otherwise inserts it with the same explicit
	 * _id. On insert the id is replaced by the returned row id, which is -1 on failure, and that
	 * turns the result false.
	 */
	public boolean save(DB db) {
		boolean result = true;
		db.checkDBOpen();
		ContentValues initialValues = new ContentValues();
		initialValues.put("fixed", this.fixed);
		initialValues.put("title", this.title);

		String[] args = { String.valueOf(this.id) };
		Cursor cursor = db.getWritableDatabase().query(
                Flag.DB_TABLE, null,
                "_id=?", args,
                null, null, null
        );
		if (cursor.moveToFirst()) {
			int n = db.getWritableDatabase().update(
					Flag.DB_TABLE, initialValues,
					"_id=?", args
			);
			if (n <= 0) { result = false;}
		} else {
			initialValues.put("_id", this.id);
			this.id = db.getWritableDatabase().insert(Flag.DB_TABLE, null, initialValues);
			if (this.id <= 0) { result = false; }//return -1 if failed.
		}
		cursor.close();
		return result;
	}

	public static ArrayList<Flag> getFlags(DB db) {
		// A cache hit needs both collections to be set.
		if (FLAGS != null && DICT_FLAGS != null)
			return FLAGS;

		db.checkDBOpen();
		FLAGS = new ArrayList<>();
		DICT_FLAGS = new SparseArray<>();
		Cursor cursor = db.getWritableDatabase().query(
				DB_TABLE, null,
				null, null,
				"",
				"",
				"_id ASC"
		);
		while (cursor.moveToNext()) {
			Flag flag = getInstance(cursor);
			FLAGS.add(flag);
			DICT_FLAGS.put((int)flag.id, flag);
		}
		cursor.close();
		return FLAGS;
	}
	
	public static ArrayList<String> getTitleFlags(DB db) {
		ArrayList<String> list = new ArrayList<String>();
		getFlags(db);
		for (Flag flag : FLAGS)
			list.add(flag.localizedTitle());
		
		return list;
	}

	public static Flag getFlagById(DB db, long id) {
		// Returns null for an id that no flag has; the id is cast to int to serve as the
		// SparseArray key.
		if (DICT_FLAGS == null)
			getFlags(db);
		return DICT_FLAGS.get((int) id);
	}

	public static final Parcelable.Creator<Flag> CREATOR = new Creator<Flag>() {

		@Override
		public Flag createFromParcel(Parcel source) {
			return new Flag(source);
		}

		@Override
		public Flag[] newArray(int size) {
			return new Flag[size];
		}
	};
}
