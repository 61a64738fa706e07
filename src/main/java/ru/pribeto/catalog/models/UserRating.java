/*
 * Persists a user-rating record (liked flag, left-feedback flag and the time the rating prompt was
 * shown) in the "userrating" table and passes it between components as a Parcelable. Instances are
 * built from a Parcel, from a cursor row or by the app itself, then written with save and removed
 * with delete. The static helpers keep shared state in preferences instead of the table: the last
 * time the prompt was shown, the install date, an "already rated" flag and a running recognition
 * counter. can_show reads all of these to decide whether the prompt may appear now.
 */
package ru.pribeto.catalog.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class UserRating implements Parcelable {

	public static final String DB_TABLE = "userrating";
	/**
	 * Row key in DB_TABLE; 0 or below means the record has no row yet, and delete resets it to 0.
	 */
	private long id;

	private boolean mLiked = false;
	private boolean mLieavedFeedback = false;
	private long mShowedDate = 0;

	static final String LOG_TAG = "Catalog:models:UserRating:";

	public static final Parcelable.Creator<UserRating> CREATOR = new Creator<UserRating>() {

		@Override
		public UserRating createFromParcel(Parcel source) {
			return new UserRating(source);
		}

		@Override
		public UserRating[] newArray(int size) {
			return new UserRating[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later value.
	 */
	private UserRating(Parcel in) {
		id = in.readLong();
		mLiked = (in.readInt() == 1) ? true : false;
		mLieavedFeedback = (in.readInt() == 1) ? true : false;
		mShowedDate = in.readLong();
	}

	/*
	 * показ сейчас?
	 */
	public UserRating(boolean show_now) {
		if (show_now) {
			mShowedDate = System.currentTimeMillis();
			PrefUtils.putLong("last.showed.userrate", mShowedDate);
		}
	}

	public UserRating(long id, boolean liked, boolean lieaved_feedback,
			long show_showed_date) {

		this.id = id;
		mLiked = liked;
		mLieavedFeedback = lieaved_feedback;
		mShowedDate = show_showed_date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt((mLiked ? 1 : 0));
		dest.writeInt((mLieavedFeedback ? 1 : 0));
		dest.writeLong(mShowedDate);
	}

	/**
	 * Returns true when a row was updated or inserted. With a positive id it first looks the row
	 * up, updating it if found and inserting it if not; with id of 0 or less it inserts directly.
	 * After an insert, id holds the new row id; SQLiteDatabase.insert returns -1 on failure, so
	 * res is false then.
	 */
	public boolean save(DB db) {

		MLog.d(LOG_TAG, "save id=" + id);

		db.checkDBOpen();

		ContentValues cv = new ContentValues();

		cv.put("liked", mLiked);
		cv.put("lieavedfeedback", mLieavedFeedback);
		cv.put("showeddate", mShowedDate);

		String[] args = { String.valueOf(id) };

		boolean res = false;
		if (id > 0) {
			Cursor c = db.getWritableDatabase().query(DB_TABLE, null, "_id=?",
					args, null, null, null);
			// The lookup cursor is closed only after the update or insert has run, on both
			// branches.
			if (c.moveToFirst()) {

				res = (db.getWritableDatabase().update(DB_TABLE, cv, "_id=?",
						args) > 0);
			} else {
				id = db.getWritableDatabase().insert(DB_TABLE, null, cv);
				res = id > 0;
			}
			c.close();
		} else {
			id = db.getWritableDatabase().insert(DB_TABLE, null, cv);
			res = id > 0;
		}

		MLog.d(LOG_TAG, "save afrer  id=" + id);

		return res;
	}

	/**
	 * Expects the cursor on a row whose columns are ordered id, liked, feedback flag, shown date,
	 * which matches a full-row query such as getRatings; booleans are read back as 1 for true.
	 */
	public static UserRating getInstance(Cursor cursor) {

		return new UserRating(cursor.getLong(0), (cursor.getInt(1) == 1),
				(cursor.getInt(2) == 1), cursor.getLong(3));

	}

	public boolean delete(DB db) {
		db.checkDBOpen();
		MLog.d(LOG_TAG, "delete id=" + id);
		String[] args = { String.valueOf(id) };
		// Clearing id on success makes a later save insert a fresh row instead of updating the
		// deleted one.
		boolean res = (db.getWritableDatabase()
				.delete(DB_TABLE, "_id=?", args) > 0);
		if (res)
			id = 0;

		return res;
	}

	/**
	 * Shows only the short time when the prompt was shown today, otherwise a medium date plus
	 * short time, in the device time zone.
	 */
	public String showedDate() {
		DateFormat formatter;
		if (DateUtils.isToday(mShowedDate)) {
			formatter = DateFormat.getTimeInstance(DateFormat.SHORT);
		} else {
			formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
					DateFormat.SHORT);
		}

		formatter.setTimeZone(TimeZone.getDefault());
		Date d = new Date(mShowedDate);
		String value = formatter.format(d);

		return value;
	}

	public void likeMaktun(boolean liked) {
		mLiked = liked;
	}

	public boolean isLiked() {
		return mLiked;
	}

	public void liveFeedback(boolean lieaved) {
		mLieavedFeedback = lieaved;
	}

	/*
	 * Служебные методы
	 */
	public void dump() {
		MLog.d(LOG_TAG, "mLiked=" + mLiked);
		MLog.d(LOG_TAG, "mLieavedFeedback=" + mLieavedFeedback);
		MLog.d(LOG_TAG, "mShowedDate=" + UserRating.getDateString(mShowedDate));
	}

	/**
	 * All four checks must pass. The prompt is refused if the user already rated, if it was
	 * already shown today, or if more than 24 hours have passed since the stored install date.
	 * Last, the recognition count must be at least 11 and end in 1, so it passes on 11, 21, 31 and
	 * so on, but not on 1 or 20.
	 */
	public static boolean can_show() {
		MLog.d(LOG_TAG, "can_show");
		// если уже оценивали - не показываем

		if (PrefUtils.getBoolean("fb.rate.already", false)) {
			MLog.d(LOG_TAG, "already rated");
			return false;
		}

		// если сегодня уже показывали - не показываем

		long lastShowed = PrefUtils.getLong("last.showed.userrate", 0);
		if (DateUtils.isToday(lastShowed)) {
			MLog.d(LOG_TAG, "today showed");
			return false;
		}

		long addInstallData = PrefUtils.getLong("install.date", 0);

		// если с установки прошло больше суток - не показываем
		if (addInstallData + (1000 * 60 * 60 * 24) < System
				.currentTimeMillis()) {
			MLog.d(LOG_TAG,
					"false 1:" + UserRating.getDateString(addInstallData));
			return false;
		}

		int recognitions = get_recogn();
		int modlf = recognitions % 10;

		

		// показываем, если распознаваний не меньше 11 и остаток от деления на 10 равен 1
		if (!(recognitions >= 11 && modlf == 1)) {
			MLog.d(LOG_TAG, "false 2:" + recognitions);
			return false;
		}

		return true;
	}

	/**
	 * Increments the shared counter that can_show reads and returns the new value; the read and
	 * write are separate preference calls.
	 */
	public static int add_recogn() {

		int recognitions = PrefUtils.getInt("user.rating.recognition.count", 0);
		recognitions++;
		PrefUtils.putInt("user.rating.recognition.count", recognitions);

		return recognitions;
	}

	public static int get_recogn() {
		return PrefUtils.getInt("user.rating.recognition.count", 0);
	}

	public static String getDateString(long date) {

		DateFormat formatter = DateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.SHORT);
		formatter.setTimeZone(TimeZone.getDefault());
		Date d = new Date(date);
		String value = formatter.format(d);

		return value;
	}

	/**
	 * Loads every row of the table in query order, each built through getInstance; an empty table
	 * gives an empty list.
	 */
	public static ArrayList<UserRating> getRatings(DB db) {

		db.checkDBOpen();

		ArrayList<UserRating> list = new ArrayList<UserRating>();

		Cursor cursor = db.getWritableDatabase().query(DB_TABLE, null, null,
				null, "", "", "");

		while (cursor.moveToNext()) {

			list.add(getInstance(cursor));

		}
		cursor.close();

		return list;
	}

}
