/*
 * Models one record of the user's holdings: a coin or bon tied either to a catalogue type
 * (cointype_id) or to an unrecognized entry (unrecognized_id), with its flag, images, grading,
 * price and measurements. Rows are read from the coin table through getInstance, whose fixed
 * column order the explicit SELECTs in getCoinsForShare repeat. Rows are written by save and
 * delete, which also keep a preference-held image counter and the is_edited flag in step and queue
 * a profile statistics report on a shared single-thread executor. Image methods copy files into
 * the database directory and store only their names, and the collection methods keep the
 * coin_collection link rows and the in-memory collection_ids list together. The remaining static
 * helpers run counting, flag, comment and share queries, and SerializerForCoin writes JSON that
 * leaves out default-valued fields.
 */
package ru.pribeto.catalog.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pribeto.catalog.Config;
import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.utils.FileUtils;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * A coin in the user's records, linked to a Cointype or to an Unrecognized entry
 */
public class Coin implements Parcelable {
    /**
     * Tag prefix passed to every MLog call in this class.
     */
    static final String LOG_TAG = "Catalog:models:Coin:";

    /**
     * Currency codes offered for valuta; the leading empty string stands for no currency chosen,
     * matching the "" that init_empty stores.
     */
    public static final String[] VALUTA = {"", "USD", "EUR", "RUB", "GBP", "BRL", "INR", "UAH", "BYN", "CAD", "MXN", "KZT", "JPY", "CNY", "PEN", "CHF" };
    /**
     * Condition grades offered for quality; index 0 is the empty "not graded" choice, the same
     * value init_empty stores.
     */
    public static final String[] QUALITY = {"", "G", "VG", "F", "VF", "XF", "AU", "UNC", "BU", "Proof" };
    /**
     * Table that holds one row per Coin, keyed by _id; getInstance reads its columns by position.
     */
    public static final String DB_TABLE = "coin";
    /**
     * Link table pairing coin_id with collection_id; a coin may appear in several collections
     * through its rows.
     */
    public static final String DB_TABLE_REF_COLLECTION = "coin_collection";

    /**
     * One worker thread, so profile reports queued by save and delete run one at a time in the
     * order they were submitted, off the caller's thread.
     */
    private static final ExecutorService STAT_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Row _id in the coin table; 0 means not saved yet, and save inserts in that case, while
     * delete resets it to 0 after removing the row.
     */
    public long id;
    /**
     * Status flag; getStat counts 1 as collection, 2 want, 3 sell, 4 exchange and 5 neednot, and
     * getComment reads the row whose flag is 0.
     */
    public long flag_id;
    public long cointype_id;
    /**
     * Non-zero only for coins created from an Unrecognized entry; the share and statistics queries
     * treat unrecognized_id > 0 as the mark of such coins.
     */
    public long unrecognized_id;
    /**
     * Subject kind; the code reports subject 1 as coins and subject 2 as bons, and for 2
     * combined_title shows weight and diameter as one "WxD" pair.
     */
    public long subject_id;
    /**
     * Local image file names (or full paths when they contain "/"), resolved against the database
     * directory by side1_as_uri and side1_path.
     */
    public String side1_uri, side2_uri;
    /**
     * Source URLs the local images came from; side1_as_uri falls back to them when no local file
     * name is set.
     */
    public String side1_src, side2_src;
    public int year;
    public String quality;
    public String mint;
    public String valuta;
    public double price;
    /**
     * Number of pieces held; the main constructor and init_empty turn 0 into 1, and getStat sums
     * this column rather than counting rows.
     */
    public int amount;
    public String comment;
    public String comment_public;
    public double weight;
    public double diameter;
    public double vert_size;
    /**
     * Last-change time in epoch milliseconds; save stamps the current time unless told to keep
     * this value.
     */
    public long changed;
    public long pack_type_id;
    /**
     * Copied from the Cointype when a coin is created for it; stored as 1 or 0 in the row and in
     * parcels.
     */
    public boolean example_rotated;
    /**
     * Ids of the collections this coin belongs to; null until loadCollectionIds runs or the caller
     * sets it, and not written to parcels.
     */
    public ArrayList<Long> collection_ids;

    /**
     * Full constructor used by getInstance; the argument order follows the table's column order,
     * so a new column needs a matching slot here, in getInstance and in the parcel methods.
     */
    public Coin(long _id, long _flag_id, long _cointype_id, long _unrecognized_id, long _subject_id,
                String _side1_uri, String _side2_uri,
                String _side1_src, String _side2_src,
                int _year, String _quality, String _mint, String _valuta, double _price,
                int _amount,
                String _comment, String _comment_public,
                double _weight, double _diameter, double _vert_size,
                long _changed, long _pack_type_id, boolean _example_rotated
                ){
        this.id = _id;
        this.flag_id = _flag_id;
        this.cointype_id = _cointype_id;
        this.unrecognized_id = _unrecognized_id;
        this.subject_id = _subject_id;
        this.side1_uri = _side1_uri;
        this.side2_uri = _side2_uri;
        this.side1_src = _side1_src;
        this.side2_src = _side2_src;
        this.year = _year;
        this.quality = _quality;
        this.mint = _mint;
        this.valuta = _valuta;
        this.price = _price;
        // An amount of 0 becomes 1, so a row whose amount column holds 0 or NULL still loads as
        // one piece.
        this.amount = _amount == 0 ? 1 : _amount;
        this.comment = _comment;
        this.comment_public = _comment_public;
        this.changed = _changed;
        this.weight = _weight;
        this.diameter = _diameter;
        this.vert_size = _vert_size;
        this.pack_type_id = _pack_type_id;
        this.example_rotated = _example_rotated;
    }

    /**
     * Gives every descriptive field a non-null default so that save writes empty strings instead
     * of NULLs; it leaves the id fields alone, so callers set those first.
     */
    private void init_empty() {
        side1_uri = "";
        side2_uri = "";
        side1_src = "";
        side2_src = "";
        year = 0;
        quality = "";
        mint = "";
        valuta = "";
        price = 0;
        amount = 1;
        comment = "";
        comment_public = "";
        changed = 0;
        weight = 0;
        diameter = 0;
        vert_size = 0;
        pack_type_id = 0;
        example_rotated = false;
    }

    // Coin
    public Coin() {
        // Blank coin not linked to any type; subject_id defaults to 1 while the other ids stay 0
        // until the caller assigns them.
        this.id = 0;
        this.flag_id = 0;
        this.cointype_id = 0;
        this.unrecognized_id = 0;
        this.subject_id = 1L;

        init_empty();
    }

    // Coin Type
    public Coin(long _flag_id, Cointype cointype) {
        // Coin for a known catalogue type; it takes its type id and subject from the Cointype and
        // has no unrecognized link.
        this.id = 0;
        this.flag_id = _flag_id;
        this.cointype_id = cointype.id;
        this.unrecognized_id = 0;
        this.subject_id = cointype.subject_id;

        init_empty();
        // Must follow init_empty, which resets example_rotated to false; swapping these two lines
        // would lose the value copied from the Cointype.
        this.example_rotated = cointype.example_rotated;
    }

    // Only "Unrecognized Coin for SubjectType"
    public Coin(long _flag_id, Unrecognized unrecognized) {
        // Coin for an unrecognized entry; cointype_id stays 0, which getFlags(Unrecognized) and
        // the unrecognized branch of getCoinsForShare filter on.
        this.id = 0;
        this.flag_id = _flag_id;
        this.cointype_id = 0;
        this.unrecognized_id = unrecognized.id;
        this.subject_id = unrecognized.subject_id;

        init_empty();
    }

    /**
     * Builds a Coin from the row under the cursor by column position 0 to 22, so the cursor must
     * return the full coin column list in table order, as SELECT * on the coin table or the
     * explicit lists in getCoinsForShare do. Column 22 equal to 1 becomes example_rotated true.
     */
    public static Coin getInstance(Cursor cursor) {
        Coin coin = new Coin(
                cursor.getLong(0),cursor.getLong(1),cursor.getLong(2),cursor.getLong(3),cursor.getLong(4),
                cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8),
                cursor.getInt(9), cursor.getString(10),cursor.getString(11), cursor.getString(12), cursor.getDouble(13),
                cursor.getInt(14), cursor.getString(15),cursor.getString(16),
                cursor.getDouble(17), cursor.getDouble(18), cursor.getDouble(19),
                cursor.getLong(20), cursor.getLong(21), cursor.getInt(22) == 1
        );
        return coin;
    }

    /**
     * Logs the identifying and image fields of this coin for debugging; the grading, price and
     * size fields are not printed.
     */
    public void dump(){
        MLog.d(LOG_TAG, " ================ ");
        MLog.d(LOG_TAG, " id = " + id);
        MLog.d(LOG_TAG, " flag_id = " + flag_id);
        MLog.d(LOG_TAG, " subject_id = " + subject_id);
        MLog.d(LOG_TAG, " cointype_id = " + cointype_id);
        MLog.d(LOG_TAG, " unrecognized_id = " + unrecognized_id);
        MLog.d(LOG_TAG, " side1_uri = " + side1_uri);
        MLog.d(LOG_TAG, " side2_uri = " + side2_uri);
        MLog.d(LOG_TAG, " side1_src = " + side1_src);
        MLog.d(LOG_TAG, " side2_src = " + side2_src);
        MLog.d(LOG_TAG, " example_rotated = " + example_rotated);

    }

    /**
     * Builds a short comma-separated summary from whichever fields are set, for example year 1998
     * with mint "SPB", quality "XF" and amount 3 gives "1998 SPB, XF, 3". It returns "" when there
     * is no activity context, because the measurement units come from string resources.
     */
    public String combined_title(){
        ArrayList<String> combined_title = new ArrayList<String>();

        // ---------------- Context
        Context context = UILApplication.getActivityContext();
        if (context == null) {
            return "";
        }

        Resources resources = context.getResources();

        // ---------------- Year
        if (this.year > 0   &&  this.mint != null  &&  !this.mint.isEmpty()) {
            // Year and mint share one element, so they are separated by a space rather than a
            // comma; either one alone is used when the other is missing.
            combined_title.add(this.year + " " + this.mint);
        } else if (this.year > 0) {
            combined_title.add(this.year+"");
        } else if (this.mint != null  &&  !this.mint.isEmpty()) {
            combined_title.add(this.mint);
        }

        // ---------------- quality
        if (this.quality != null  &&  !this.quality.isEmpty()) {
            combined_title.add(this.quality);
        }

        // ---------------- Price
        if (this.price > 0) {
            // Price 0 or less is left out; the currency code is appended with no space after the
            // rounded price, and a null valuta adds nothing.
            String price_str = Config.round(this.price, 2) + (this.valuta == null ? "" : this.valuta);
            combined_title.add(price_str);
        }

        // ---------------- weight and diameter
        if (subject_id == 2L) {
            // For subject 2 the two sizes are truncated to whole numbers and joined, for example
            // weight 70.9 and diameter 150.2 give "70x150" followed by the diameter unit; a zero
            // in one of them still prints as 0 when the other is positive.
            if (this.weight > 0  ||  this.diameter > 0) {
                String s = String.format(Locale.US, "%dx%d",
                        (int) this.weight,
                        (int) this.diameter) + resources.getString(R.string.coin_diameter_meassure);
                combined_title.add(s);
            }

        } else {
            // Other subjects list weight and diameter as separate elements, each rounded to two
            // places and followed by its own unit string.
            if (this.weight > 0) {
                combined_title.add(Config.round(this.weight, 2) + resources.getString(R.string.coin_weight_meassure));
            }
            if (this.diameter > 0) {
                combined_title.add(Config.round(this.diameter, 2) + resources.getString(R.string.coin_diameter_meassure));
            }
        }


        // ---------------- Amount
        if (this.amount > 1) {
            // The amount is shown only when more than one piece is held, since 1 is the default.
            combined_title.add(this.amount+"");
        }

        // With no field set the list is empty and the result is "".
        String combined_title_str = TextUtils.join(", ", combined_title);
        return combined_title_str;
    }



    /**
     * Save an object to the Parcel
     * @param dest parcel
     * @param flags flags
     */
    public void writeToParcel(Parcel dest, int flags){
        // Fields are written in a fixed sequence that the Parcel constructor reads back in exactly
        // the same sequence; adding or reordering a field here without the same change there
        // corrupts every later value.
        dest.writeLong(this.id);
        dest.writeLong(this.flag_id);
        dest.writeLong(this.cointype_id);
        dest.writeLong(this.unrecognized_id);
        dest.writeLong(this.subject_id);
        dest.writeString(this.side1_uri);
        dest.writeString(this.side2_uri);
        dest.writeString(this.side1_src);
        dest.writeString(this.side2_src);
        dest.writeInt(this.year);
        dest.writeString(this.quality);
        dest.writeString(this.mint);
        dest.writeString(this.valuta);
        dest.writeDouble(this.price);
        dest.writeInt(this.amount);
        dest.writeString(this.comment);
        dest.writeString(this.comment_public);

        dest.writeDouble(this.weight);
        dest.writeDouble(this.diameter);
        dest.writeDouble(this.vert_size);
        dest.writeLong(this.changed);
        dest.writeLong(this.pack_type_id);
        // The boolean is written as an int because the constructor reads it back with readInt() ==
        // 1.
        dest.writeInt(this.example_rotated ? 1 : 0);
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

    /** Static field used to restore objects from a Parcel */
    public static final Parcelable.Creator<Coin> CREATOR = new Parcelable.Creator<Coin>() {
        // Restores through the private Parcel constructor, which mirrors writeToParcel field by
        // field.
        public Coin createFromParcel(Parcel source) {
            return new Coin(source);
        }

        public Coin[] newArray(int size) {
            return new Coin[size];
        }
    };

    /**
     * Constructor restores from a Parcel
     * @param source parcel
     */
    private Coin(Parcel source){
        // Reads in the same sequence writeToParcel writes; collection_ids is not in the parcel, so
        // a restored coin starts with it null and loadCollectionIds will query it again.
        this.id = source.readLong();
        this.flag_id = source.readLong();
        this.cointype_id = source.readLong();
        this.unrecognized_id = source.readLong();
        this.subject_id = source.readLong();
        this.side1_uri = source.readString();
        this.side2_uri = source.readString();
        this.side1_src = source.readString();
        this.side2_src = source.readString();
        this.year = source.readInt();
        this.quality = source.readString();
        this.mint = source.readString();
        this.valuta = source.readString();
        this.price = source.readDouble();
        this.amount = source.readInt();
        this.comment = source.readString();
        this.comment_public = source.readString();

        this.weight = source.readDouble();
        this.diameter = source.readDouble();
        this.vert_size = source.readDouble();
        this.changed = source.readLong();
        this.pack_type_id = source.readLong();
        // Only 1 restores true, matching the 1 or 0 that writeToParcel writes.
        this.example_rotated = source.readInt() == 1;
    }

    /**
     * Return the local image as a file URI, or the source URL if there is no local image.
     */
    public String side1_as_uri() {
        // With no local file name the source URL is returned as is, which may itself be empty or
        // null.
        if (this.side1_uri == null  ||  this.side1_uri.isEmpty()) {
            return this.side1_src;
        }

        String dir_path = FileUtils.getDBDir();

        // A name containing "/" is taken as a full path; a bare name such as "12_1_1_ab.jpg" is
        // placed in the database directory, giving that directory plus "/12_1_1_ab.jpg".
        String file_path = this.side1_uri.contains("/")
                ? this.side1_uri
                : dir_path + "/" + this.side1_uri;
        return Uri.decode(Uri.fromFile(new File(file_path)).toString());
    }

    /**
     * Return the local image as a file URI, or the source URL if there is no local image.
     */
    public String side2_as_uri() {
        // Same lookup as side1_as_uri for the second side: the local file under the database
        // directory first, the source URL otherwise.
        if (this.side2_uri == null  ||  this.side2_uri.isEmpty()) {
            return this.side2_src;
        }

        String dir_path = FileUtils.getDBDir();

        String file_path = this.side2_uri.contains("/")
                ? this.side2_uri
                : dir_path + "/" + this.side2_uri;
        return Uri.decode(Uri.fromFile(new File(file_path)).toString());
    }

    /**
     * Resolves the first side's local file path the same way side1_as_uri does, but without the
     * source fallback and without checking side1_uri for null or empty first.
     */
    public String side1_path() {
        String dir_path = FileUtils.getDBDir();

        String file_path = this.side1_uri.contains("/")
                ? this.side1_uri
                : dir_path + "/" + this.side1_uri;
        return file_path;
    }

    /**
     * Second-side counterpart of side1_path, resolved the same way and with the same lack of a
     * null or empty check.
     */
    public String side2_path() {
        String dir_path = FileUtils.getDBDir();

        String file_path = this.side2_uri.contains("/")
                ? this.side2_uri
                : dir_path + "/" + this.side2_uri;
        return file_path;
    }

    /**
     * True when either side has a local file name or a source URL, so a coin with only remote URLs
     * still counts as having images.
     */
    public boolean isImages(){
        return (this.side1_uri != null  &&  !this.side1_uri.isEmpty())
                ||  (this.side2_uri != null  &&  !this.side2_uri.isEmpty())
                ||  (this.side1_src != null  &&  !this.side1_src.isEmpty())
                ||  (this.side2_src != null  &&  !this.side2_src.isEmpty())
                ;
    }

    /**
     * Counts sides rather than fields, from 0 to 2: a side counts once if it has a local name or a
     * source URL. For example, side1 with both a name and a URL plus side2 with only a URL gives
     * 2.
     */
    public int cntImages(){
        int cnt = 0;
        if (this.side1_uri != null  &&  !this.side1_uri.isEmpty())
            cnt++;
        else if (this.side1_src != null  &&  !this.side1_src.isEmpty())
            cnt++;

        if (this.side2_uri != null  &&  !this.side2_uri.isEmpty())
            cnt++;
        else if (this.side2_src != null  &&  !this.side2_src.isEmpty())
            cnt++;

        return cnt;
    }

    /**
     * Reads the stored counter without changing it.
     */
    public static int imagesCounter() {
        return imagesCounter(0);
    }

    /**
     * Adds change to the counter held in preferences and returns the new value; while the key does
     * not exist it returns 0 and records nothing, so counting starts only after
     * calculateImagesCounter or resetImagesCounter creates the key.
     */
    public static int imagesCounter(int change) {
        if (!PrefUtils.isExists("images_counter")) {
            return 0;
        }

        int cnt = PrefUtils.getInt("images_counter", 0);
        if (change != 0) {
            cnt += change;
            // The counter never goes below zero: 3 with a change of -5 is stored as 0.
            if (cnt < 0) {
                cnt = 0;
            }

            PrefUtils.putInt("images_counter", cnt);
        }

        MLog.d(LOG_TAG, "imagesCounter="+cnt);
        return cnt;
    }

    /**
     * Sets the counter to 0 and so also creates the key that imagesCounter checks for.
     */
    public static void resetImagesCounter(){
        PrefUtils.putInt("images_counter", 0);
    }

    public static void calculateImagesCounter(final DB db, boolean force){
        // Skips the recount when both the limit and the counter are already stored, unless force
        // is set.
        if (PrefUtils.isExists("images_limit")
                && PrefUtils.isExists("images_counter")
                && !force) {
            return;
        }

        // The full table scan runs on its own new single-thread executor so the caller is not
        // blocked.
        Executors.newSingleThreadExecutor().execute(() -> {

                    int cnt = 0;
                    CoinIterator coinIterator = Coin.getIterator(db);
                    while (coinIterator.hasNext()) {
                        cnt += coinIterator.next().cntImages();
                    }

                    // Replaces the counter with the total from the scan, dropping any drift left
                    // by the incremental updates.
                    PrefUtils.putInt("images_counter", cnt);

                    // The limit is set only the first time; later recounts keep whatever limit is
                    // already stored.
                    if (!PrefUtils.isExists("images_limit")) {
                        int new_limit = 500;

                        if (cnt > 500 - 50) {
                            // Above 450 images the limit becomes the count plus 200, rounded to
                            // the nearest 50: 470 gives 670 / 50 = 13.4, which rounds to 13 and so
                            // 650; 451 also gives 650. At 450 or fewer the default 500 is kept.
                            new_limit = Math.round((cnt + 200f) / 50f) * 50;
                        }

                        PrefUtils.putInt("images_limit", new_limit);
                    }

                    // Reports the new counter and limit along with the coin statistics, still on
                    // this background thread.
                    SaveStat2YMProfile(db);

                });
    }

    /**
     * Saves and stamps changed with the current time.
     */
    public boolean save(DB db){
        return save(db, true);
    }

    /**
     * Inserts or updates this coin's row, then adjusts the image counter by the difference between
     * the stored row and this object. It returns true when a row was updated or an insert produced
     * an id.
     */
    public boolean save(DB db, boolean with_changed_date){
        MLog.d(LOG_TAG, "save cointype_id="+cointype_id+", unrecognized_id="+unrecognized_id);

        // Every write goes through the writable database, which must be open first.
        db.checkDBOpen();

        ContentValues newValues = new ContentValues();
        newValues.put("flag_id", flag_id);
        newValues.put("cointype_id", cointype_id);
        newValues.put("unrecognized_id", unrecognized_id);
        newValues.put("pack_type_id", pack_type_id);
        newValues.put("subject_id", subject_id);
        newValues.put("side1_uri", side1_uri);
        newValues.put("side2_uri", side2_uri);
        newValues.put("side1_src", side1_src);
        newValues.put("side2_src", side2_src);
        newValues.put("year", year);
        newValues.put("quality", quality);
        newValues.put("mint", mint);
        newValues.put("valuta", valuta);
        newValues.put("price", price);
        newValues.put("amount", amount);
        newValues.put("comment", comment);
        newValues.put("comment_public", comment_public);
        newValues.put("weight", weight);
        newValues.put("diameter", diameter);
        newValues.put("vert_size", vert_size);
        // with_changed_date false keeps the coin's own changed value; otherwise the current time
        // is stored.
        newValues.put("changed", with_changed_date ? System.currentTimeMillis() : changed);
        newValues.put("example_rotated", example_rotated);

        boolean is_ok = false;
        Coin old_coin = null;

        // A positive id is first looked up so the old row can be read for the image-counter
        // comparison before it is overwritten.
        if (this.id > 0) {
            String whereClause = "_id = ?";
            String[] whereArgs = {
                    String.valueOf(this.id),
            };
            Cursor cursor = db.getWritableDatabase().query(DB_TABLE, null, whereClause, whereArgs, null, null, null);
            if (cursor.moveToFirst()) {
                old_coin = Coin.getInstance(cursor);
                // The old state is read before the update, so old_coin.cntImages reflects what was
                // stored, not the new values.
                is_ok = db.getWritableDatabase().update(DB_TABLE, newValues, whereClause, whereArgs) > 0;
                MLog.d(LOG_TAG, "updated");

            } else {
                // If the id is set but no row exists, the row is inserted under that same id; with
                // an explicit _id, insert returns it, or -1 on failure.
                newValues.put("_id", this.id);
                this.id = db.getWritableDatabase().insert(DB_TABLE, null, newValues);
                is_ok = this.id > 0;
                MLog.d(LOG_TAG, "inserted id=" + this.id);

            }
            cursor.close();

        } else {
            // New coins get the id the database assigns; insert returns -1 on failure, leaving
            // is_ok false and id at -1.
            this.id = db.getWritableDatabase().insert(DB_TABLE, null, newValues);
            is_ok = this.id > 0;
            MLog.d(LOG_TAG, "inserted id="+this.id);
        }

        int diff_images = 0;
        if (old_coin != null) {
            MLog.d(LOG_TAG, "old_coin cntImages="+old_coin.cntImages());
            // Starts from minus the old image count so the sum below is the net change: 2 images
            // before and 1 after gives -2 + 1 = -1.
            diff_images = 0 - old_coin.cntImages();
        }
        MLog.d(LOG_TAG, "new_coin cntImages="+this.cntImages());
        // For a fresh insert there is no old row, so the whole image count of this coin is added.
        diff_images += this.cntImages();

        // The preference is touched only when the number of images changed.
        if (diff_images != 0) {
            MLog.d(LOG_TAG, "set imagesCounter="+diff_images);
            imagesCounter(diff_images);
        }

        // Only edits that stamp a new changed date mark the data as edited and refresh the profile
        // statistics. The report runs on a shared background executor because it queries the
        // database.
        if (with_changed_date) {
            if (!PrefUtils.getBoolean("is_edited", false)) {
                PrefUtils.putBoolean("is_edited", true);
            }

            STAT_EXECUTOR.execute(() ->
                SaveStat2YMProfile(db)
            );
        }

        return is_ok;
    }

    private static void SaveStat2YMProfile(final DB db) {
        // Builds one user profile with per-flag totals for subject 1 (coins) and subject 2 (bons),
        // each split into recognized-type totals and unrecognized-only totals. The counter and
        // limit are added when stored, the profile is sent, and collection counts are passed on to
        // Collection. Every query runs on the caller's thread, so callers queue this method on an
        // executor.
        UserProfile.Builder builder = UserProfile.newBuilder();
        Backup_stat stat;
        Backup_stat unrecognized_stat;

        // Coins
        stat = Coin.getStat(db, 1L);
        unrecognized_stat = Coin.getStatUnrecognized(db, 1L);

        builder.apply(Attribute.customNumber("coins").withValue(stat.total));
        builder.apply(Attribute.customNumber("CoinsMyCollection").withValue(stat.collection));
        builder.apply(Attribute.customNumber("CoinsToWant").withValue(stat.want));
        builder.apply(Attribute.customNumber("CoinsToSell").withValue(stat.sell));
        builder.apply(Attribute.customNumber("CoinsToChange").withValue(stat.exchange));
        builder.apply(Attribute.customNumber("CoinsToNeednot").withValue(stat.neednot));

        builder.apply(Attribute.customNumber("UnCoins").withValue(unrecognized_stat.total));
        builder.apply(Attribute.customNumber("UnCoinsMyCollection").withValue(unrecognized_stat.collection));
        builder.apply(Attribute.customNumber("UnCoinsToWant").withValue(unrecognized_stat.want));
        builder.apply(Attribute.customNumber("UnCoinsToSell").withValue(unrecognized_stat.sell));
        builder.apply(Attribute.customNumber("UnCoinsToChange").withValue(unrecognized_stat.exchange));
        builder.apply(Attribute.customNumber("UnCoinsToNeednot").withValue(unrecognized_stat.neednot));

        // Bons
        stat = Coin.getStat(db, 2L);
        unrecognized_stat = Coin.getStatUnrecognized(db, 2L);

        builder.apply(Attribute.customNumber("bons").withValue(stat.total));
        builder.apply(Attribute.customNumber("BonsMyCollection").withValue(stat.collection));
        builder.apply(Attribute.customNumber("BonsToWant").withValue(stat.want));
        builder.apply(Attribute.customNumber("BonsToSell").withValue(stat.sell));
        builder.apply(Attribute.customNumber("BonsToChange").withValue(stat.exchange));
        builder.apply(Attribute.customNumber("BonsToNeednot").withValue(stat.neednot));

        builder.apply(Attribute.customNumber("UnBons").withValue(unrecognized_stat.total));
        builder.apply(Attribute.customNumber("UnBonsMyCollection").withValue(unrecognized_stat.collection));
        builder.apply(Attribute.customNumber("UnBonsToWant").withValue(unrecognized_stat.want));
        builder.apply(Attribute.customNumber("UnBonsToSell").withValue(unrecognized_stat.sell));
        builder.apply(Attribute.customNumber("UnBonsToChange").withValue(unrecognized_stat.exchange));
        builder.apply(Attribute.customNumber("UnBonsToNeednot").withValue(unrecognized_stat.neednot));

        // Posted images
        if (PrefUtils.isExists("images_counter")) {
            // Image attributes are sent only once calculateImagesCounter or resetImagesCounter has
            // created the preference keys.
            int images_counter = PrefUtils.getInt("images_counter", 0);
            builder.apply(Attribute.customNumber("images").withValue(images_counter));
        }

        // Quota of posted images
        if (PrefUtils.isExists("images_limit")) {
            int images_limit = PrefUtils.getInt("images_limit", 0);
            builder.apply(Attribute.customNumber("images_limit").withValue(images_limit));
        }

        // Save
        UserProfile userProfile = builder.build();
        // The profile is sent once, after all attributes are applied to the builder.
        YandexMetrica.reportUserProfile(userProfile);

        // Collections
        Collection.CountItems2YMProfile(db);
    }

    /**
     * Deletes this coin and marks the data as edited.
     */
    public boolean delete(DB db){
        return delete(db, true);
    }

    /**
     * Removes the coin's collection links, its image files and its row; on success the image
     * counter is lowered and id reset to 0. Returns true only when the coin row was deleted.
     */
    public boolean delete(DB db, boolean with_changed_date) {
        MLog.d(LOG_TAG, "delete id=" + this.id);
        db.checkDBOpen();

        // collections
        String[] whereArgs_collection = { String.valueOf(this.id) };
        // Links go first, so no coin_collection row is left pointing at a deleted coin.
        db.getWritableDatabase().delete(Coin.DB_TABLE_REF_COLLECTION, "coin_id=?", whereArgs_collection);
        MLog.d(LOG_TAG, "delete "+Coin.DB_TABLE_REF_COLLECTION+" coin_id="+this.id+" all collections");

        // deleteImages clears the file names and calls save while the row still exists, and save's
        // before/after comparison lowers the image counter. Running it after the row delete would
        // make save insert the row again under the same id.
        if (this.isImages()) {
            this.deleteImages(db);
        }

        String[] whereArgs = { String.valueOf(this.id) };
        // Returns false when no row had this id, for example an unsaved coin with id 0.
        boolean is_ok = db.getWritableDatabase().delete(DB_TABLE, "_id=?", whereArgs) > 0;

        if (is_ok) {
            // Only sides still counted here are subtracted; local images were already taken off by
            // the save inside deleteImages, so what is left is a side that had only a source URL.
            imagesCounter(-this.cntImages());
            // Resetting id lets a later save insert this object as a new row instead of updating.
            this.id = 0;
        }

        // Same follow-up as save: mark edited and queue a profile report on the shared executor.
        if (with_changed_date) {
            if (!PrefUtils.getBoolean("is_edited", false)) {
                PrefUtils.putBoolean("is_edited", true);
            }

            STAT_EXECUTOR.execute(() ->
                    SaveStat2YMProfile(db)
            );
        }

        return is_ok;
    }

    /**
     * Deletes the coins of one unrecognized entry, optionally limited to one flag.
     */
    public static boolean deleteCoins(DB db, long unrecognized_flag_id, Unrecognized unrecognized) {
        return deleteCoins(db, unrecognized_flag_id, null, unrecognized);
    }

    /**
     * Deletes the coins of one catalogue type, optionally limited to one flag.
     */
    public static boolean deleteCoins(DB db, long delete_flag_id, Cointype cointype) {
        return deleteCoins(db, delete_flag_id, cointype, null);
    }

    /**
     * Loads each matching coin and deletes it through delete, so links, files and counters are
     * handled per coin and each deletion queues its own profile report. With both filters null
     * every coin, or every coin with the given flag, is removed. The return value is the result of
     * the last coin's delete, false when nothing matched.
     */
    public static boolean deleteCoins(DB db, long delete_flag_id, Cointype cointype, Unrecognized unrecognized) {
        db.checkDBOpen();

        // "1=1 " is an always-true start so each optional filter can be appended with "AND".
        String whereClause = "1=1 ";
        ArrayList<String> whereArgList = new ArrayList<String>();

        if (cointype != null) {
            whereClause += "AND cointype_id = ? AND subject_id = ? ";
            whereArgList.add(String.valueOf(cointype.id));
            whereArgList.add(String.valueOf(cointype.subject_id));

        }

        if (unrecognized != null) {
            whereClause += "AND unrecognized_id = ? AND subject_id = ? ";
            whereArgList.add(String.valueOf(unrecognized.id));
            whereArgList.add(String.valueOf(unrecognized.subject_id));

        }

        // A negative flag disables the flag filter; 0 is a real flag and is matched.
        if (delete_flag_id >= 0) {
            whereClause += "AND flag_id = ? ";
            whereArgList.add(String.valueOf(delete_flag_id));

        }

        Cursor cursor = db.getWritableDatabase().query(
                DB_TABLE,
                null,
                whereClause,
                (String[])whereArgList.toArray(new String[whereArgList.size()]),
                null, null, null);

        boolean is_ok = false;
        // The cursor is read while delete removes rows from the same table, one at a time.
        while (cursor.moveToNext()) {
            Coin coin = getInstance(cursor);
            is_ok = coin.delete(db);
        }
        cursor.close();
        return is_ok;
    }


    /**
     * Returns the coin with this row id, or null when none exists.
     */
    public static Coin getById(DB db, long _id) {
        db.checkDBOpen();
        String whereClause = "_id=?";
        String[] whereArgs = {String.valueOf(_id)};
        Cursor cursor = db.getWritableDatabase().query(DB_TABLE, null, whereClause, whereArgs, null, null, null);
        Coin coin = null;

        if (cursor.moveToFirst()) {
            coin = getInstance(cursor);

        }

        cursor.close();
        return coin;
    }

    /**
     * Copies both sides from the image cache; a failure on one side does not stop the other.
     */
    public void setImages(String side1_src_, String side2_src_) {
        this.setImage1(side1_src_);
        this.setImage2(side2_src_);
    }

    /**
     * Copies the cached download of the given URL into the database directory and stores the new
     * file name along with the source URL.
     */
    public void setImage1(String side1_src_) {
        // Looks up the file the image loader cached on disk for this URL.
        File src_file = ImageLoader.getInstance().getDiskCache().get(side1_src_);
        // A random suffix gives each copy a new file name, so a replaced image never overwrites a
        // file still named by another row.
        String random_part = Long.toHexString(Double.doubleToLongBits(Math.random()));

        String dir_path = FileUtils.getDBDir();
        // Produces names like "<cointype_id>_<subject_id>_1_<hex>.jpg"; only the bare name is
        // stored, and side1_as_uri and side1_path resolve it against the database directory.
        String file_path = dir_path + "/" + this.cointype_id + "_" + this.subject_id + "_1_" + random_part + ".jpg";
        File dest_file = new File(file_path);

        try {
            FileUtils.copyFileUsingChannel(src_file, dest_file);
            // The fields change only after a successful copy; on an IO or null-pointer failure
            // they keep their previous values and the error is reported.
            this.side1_uri = dest_file.getName();
            this.side1_src = side1_src_;

        } catch (IOException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);

        } catch (NullPointerException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
    }

    /**
     * Second-side counterpart of setImage1, with "_2_" in the file name; it writes only side2
     * fields.
     */
    public void setImage2(String side2_src_) {
        File src_file = ImageLoader.getInstance().getDiskCache().get(side2_src_);
        String random_part = Long.toHexString(Double.doubleToLongBits(Math.random()));

        String dir_path = FileUtils.getDBDir();
        String file_path = dir_path + "/" + this.cointype_id + "_" + this.subject_id + "_2_" + random_part + ".jpg";
        File dest_file = new File(file_path);

        try {
            FileUtils.copyFileUsingChannel(src_file, dest_file);
            this.side2_uri = dest_file.getName();
            this.side2_src = side2_src_;

        } catch (IOException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);

        } catch (NullPointerException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }
    }

    /**
     * For each side that has a source URL but no local file, copies the cached image and then
     * saves once. Returns true when at least one copy was attempted, even if the copy itself
     * failed.
     */
    public boolean saveImagesFromSrc(DB db) {
        MLog.d(LOG_TAG, "saveImages id="+this.id+" unrecognized="+this.unrecognized_id);
        boolean is_ok = false;
        if (this.side1_src != null  &&  !this.side1_src.isEmpty()) {
            // Sides that already have a local file are left alone, so calling this again does not
            // make duplicate copies.
            if (this.side1_uri == null || this.side1_uri.isEmpty()) {
                this.setImage1(this.side1_src);
                is_ok = true;
            }
        }

        if (this.side2_src != null  &&  !this.side2_src.isEmpty()) {
            if (this.side2_uri == null || this.side2_uri.isEmpty()) {
                this.setImage2(this.side2_src);
                is_ok = true;
            }
        }

        // Saving happens only when something was attempted, which also stamps changed and queues a
        // profile report.
        if (is_ok) {
            this.save(db);
        }

        return is_ok;
    }

    /**
     * Copies two files from local paths into the database directory and clears the source URLs,
     * since these images did not come from a download.
     */
    public void setLocalImages(String side1_path, String side2_path) {
        File src_file1 = new File(side1_path);
        File src_file2 = new File(side2_path);
        // Both copies share one random suffix; their names still differ by the "_1_" and "_2_"
        // parts.
        String random_part = Long.toHexString(Double.doubleToLongBits(Math.random()));

        String dir_path = FileUtils.getDBDir();
        String file_path1 = dir_path + "/" + this.cointype_id + "_" + this.subject_id + "_1_" + random_part + ".jpg";
        File dest_file1 = new File(file_path1);

        String file_path2 = dir_path + "/" + this.cointype_id + "_" + this.subject_id + "_2_" + random_part + ".jpg";
        File dest_file2 = new File(file_path2);

        // Both sides sit in one try: if the first copy fails neither side changes, and if only the
        // second fails side1 is already updated while side2 keeps its old values.
        try {
            FileUtils.copyFileUsingChannel(src_file1, dest_file1);
            this.side1_uri = dest_file1.getName();
            this.side1_src = "";

            FileUtils.copyFileUsingChannel(src_file2, dest_file2);
            this.side2_uri = dest_file2.getName();
            this.side2_src = "";

        } catch (IOException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);

        } catch (NullPointerException e) {
            e.printStackTrace();
            YandexMetrica.reportError("Error ", e);
        }


    }

    /**
     * Deletes the local image files of both sides, clears their names and source URLs, and saves
     * the row, which bumps changed and lets save lower the image counter.
     */
    public void deleteImages(DB db) {
        String dir_path = FileUtils.getDBDir();

        MLog.d(LOG_TAG, "deleteImages");

        if (this.side1_uri != null  &&  !this.side1_uri.isEmpty()) {
            MLog.d(LOG_TAG, "delete side1_uri");
            // Paths are resolved as in side1_as_uri: full path when the name contains "/",
            // otherwise inside the database directory.
            String file_path = this.side1_uri.contains("/")
                    ? this.side1_uri
                    : dir_path + "/" + this.side1_uri;
            File file = new File(file_path);
            file.delete();

            // The source URL is cleared along with the name only for sides that had a local file;
            // a side with only a URL keeps it.
            this.side1_uri = "";
            this.side1_src = "";
        }

        if (this.side2_uri != null  &&  !this.side2_uri.isEmpty()) {
            MLog.d(LOG_TAG, "delete side2_uri");
            String file_path = this.side2_uri.contains("/")
                    ? this.side2_uri
                    : dir_path + "/" + this.side2_uri;
            File file = new File(file_path);
            file.delete();

            this.side2_uri = "";
            this.side2_src = "";
        }

        // The save runs even when no side had a file, so changed is updated in every case.
        this.save(db);
    }

    /**
     * Formats changed in the device time zone: only the short time when it falls on today,
     * otherwise a medium date followed by a short time.
     */
    public String changedTime(){
        DateFormat dateFormat = DateUtils.isToday(changed)
                ? DateFormat.getTimeInstance(DateFormat.SHORT)
                : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        // Formats in the device's current zone, so the text matches what the user sees on the
        // clock.
        dateFormat.setTimeZone(TimeZone.getDefault());

        return dateFormat.format(new Date(changed));
    }

    /**
     * Iterator for Coins
     */
    public static final class CoinIterator implements Iterator<Coin>, Iterable<Coin> {
        /**
         * Holds the last coin returned by next; it is overwritten on each call.
         */
        private Coin coin;
        private final Cursor cursor;
        private final int total;

        CoinIterator(DB db) {
            db.checkDBOpen();
            // Opens one cursor over the entire coin table at construction time; it stays open
            // until hasNext reports the end.
            this.cursor = db.getWritableDatabase().query(Coin.DB_TABLE, null, null, null, null, null, null);
            // Row count captured at construction; count returns this even after rows change.
            this.total = this.cursor.getCount();
            this.coin = null;
        }

        /**
         * Returns the number of rows the query found, whatever the iteration position.
         */
        public int count() {
            return this.total;
        }

        public boolean hasNext() {
            // Peeks by stepping forward and back, leaving the position unchanged, so hasNext can
            // be called any number of times between next calls.
            if (this.cursor.moveToNext()) {
                this.cursor.moveToPrevious();
                return true;
            }
            // Reaching the end closes the cursor, so a while loop that runs to the end frees it;
            // stopping early leaves it open.
            this.cursor.close();
            return false;
        }

        /**
         * Removal is not supported; coins are removed with delete.
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }

        public Coin next() {
            // Checks for a next row itself, so next works without a prior hasNext and throws
            // NoSuchElementException at the end.
            if (hasNext()) {
                this.cursor.moveToNext();
                this.coin = Coin.getInstance(this.cursor);
                return this.coin;
            } else {
                throw new NoSuchElementException();
            }
        }

        /**
         * Returns itself, so the iterator can feed one for-each loop; a second loop finds it
         * already used up.
         */
        public Iterator<Coin> iterator() {
            return this;
        }
    }

    /**
     * Iterator for Coins
     */
    public static CoinIterator getIterator(DB db) {
        // Each call opens a new cursor over all coins.
        return new CoinIterator(db);
    }


    /**
     * Statistics for Coins
     */
    public static Backup_stat getStat(DB db) {
        // Subject 0 means all subjects.
        return getStat(db, 0);
    }

    /**
     * Totals the amount column per flag for one subject, or for all when subject_id is 0 or less,
     * and takes the latest changed time. For example flag 1 summing 5, flag 2 summing 2 and flag 0
     * summing 1 give collection 5, want 2 and total 8.
     */
    public static Backup_stat getStat(DB db, long subject_id){

        db.checkDBOpen();

        String whereClause = "1=1 ";
        ArrayList<String> whereArgList = new ArrayList<String>();
        if (subject_id > 0) {
            whereClause += "AND subject_id = ? ";
            whereArgList.add(String.valueOf(subject_id));
        }

        // -------------
        String[] columns = {"flag_id, SUM(amount) as cnt, MAX(changed) as changed"};
        // Grouping by flag_id returns one row per flag present, with that flag's summed amount and
        // latest change time.
        Cursor cursor = db.getWritableDatabase().query(
                DB_TABLE,
                columns,
                whereClause,
                (String[])whereArgList.toArray(new String[whereArgList.size()]),
                "flag_id", null, null);
        long   changed = 0;
        int    total = 0;
        int    collection = 0;
        int    want = 0;
        int    sell = 0;
        int    exchange = 0;
        int    neednot = 0;

        // An empty table leaves every count and changed at 0.
        while (cursor.moveToNext()) {
            long flag_id = cursor.getLong(0);
            int cnt = cursor.getInt(1);
            long row_changed = cursor.getLong(2);

            // Flags outside 1 to 5, such as 0, go into no bucket but are still added to total.
            if (flag_id == 1)
                collection += cnt;
            else if (flag_id == 2)
                want += cnt;
            else if (flag_id == 3)
                sell += cnt;
            else if (flag_id == 4)
                exchange += cnt;
            else if (flag_id == 5)
                neednot += cnt;

            total += cnt;

            // Keeps the latest change time across all flag groups.
            if (row_changed > changed) {
                changed = row_changed;
            }
        }

        cursor.close();

        Backup_stat stat = new Backup_stat(total, collection, want, sell, exchange, neednot, changed);
        return stat;
    }


    /**
     * Subject 0 means all subjects.
     */
    public static Backup_stat getStatUnrecognized(DB db) {
        return getStatUnrecognized(db, 0);
    }

    public static Backup_stat getStatUnrecognized(DB db, long subject_id) {

        db.checkDBOpen();

        // Same per-flag totals as getStat, but only for coins that have an unrecognized link.
        String whereClause = "unrecognized_id > 0 ";
        ArrayList<String> whereArgList = new ArrayList<String>();
        if (subject_id > 0) {
            whereClause += "AND subject_id = ? ";
            whereArgList.add(String.valueOf(subject_id));
        }

        // -------------
        String[] columns = {"flag_id, SUM(amount) as cnt, MAX(changed) as changed"};
        Cursor cursor = db.getWritableDatabase().query(
                DB_TABLE,
                columns,
                whereClause,
                (String[])whereArgList.toArray(new String[whereArgList.size()]),
                "flag_id", null, null);
        long   changed = 0;
        int    total = 0;
        int    collection = 0;
        int    want = 0;
        int    sell = 0;
        int    exchange = 0;
        int    neednot = 0;

        while (cursor.moveToNext()) {
            long flag_id = cursor.getLong(0);
            int cnt = cursor.getInt(1);
            long row_changed = cursor.getLong(2);

            if (flag_id == 1)
                collection += cnt;
            else if (flag_id == 2)
                want += cnt;
            else if (flag_id == 3)
                sell += cnt;
            else if (flag_id == 4)
                exchange += cnt;
            else if (flag_id == 5)
                neednot += cnt;

            total += cnt;

            if (row_changed > changed) {
                changed = row_changed;
            }
        }

        cursor.close();

        Backup_stat stat = new Backup_stat(total, collection, want, sell, exchange, neednot, changed);
        return stat;
    }


    /**
     * Return Coins Count, filtered by "flag_id", "subject_id"
     */
    public static int getCount(DB db, int flag_id, long subject_id) {
        db.checkDBOpen();
        String whereClause = "1=1 ";
        ArrayList<String> whereArgList = new ArrayList<String>();

        // Counts rows, not summed amounts, unlike getStat; a negative flag or subject leaves out
        // that filter.
        if (flag_id >= 0) {
            whereClause += "AND flag_id = ? ";
            whereArgList.add(String.valueOf(flag_id));
        }

        if (subject_id >= 0) {
            whereClause += "AND subject_id = ? ";
            whereArgList.add(String.valueOf(subject_id));
        }

        String[] columns = {"COUNT(*) as total"};
        Cursor cursor = db.getWritableDatabase().query(
                DB_TABLE,
                columns,
                whereClause,
                (String[])whereArgList.toArray(new String[whereArgList.size()]),
                null, null, null);
        // COUNT(*) always yields one row, so moving to the first row succeeds even when nothing
        // matches.
        cursor.moveToFirst();
        int cnt = cursor.getInt(0);

        cursor.close();
        return cnt;
    }

    /**
     * Sums the amounts of coins linked to the given collection through coin_collection, so a coin
     * held three times counts as three.
     */
    public static int getCount(DB db, Collection collection) {
        db.checkDBOpen();
        String sql =
                "    SELECT SUM(coin.amount)\n" +
                "    FROM coin_collection, coin\n" +
                "    WHERE coin_collection.coin_id = coin._id\n" +
                "      AND coin_collection.collection_id = ?\n";
        Cursor cursor = db.getWritableDatabase().rawQuery(
                sql,
                new String[]{String.valueOf(collection.id)});
        cursor.moveToFirst();
        int cnt = cursor.getInt(0);

        cursor.close();
        return cnt;

    }

    /**
     * Return Coins Count, filtered by "coinType", "flag_id"
     */
    public static int getCount(DB db, int flag_id, Cointype cointype) {
        // Counts rows of one catalogue type, matched on both id and subject, since a type is
        // identified by that pair.
        db.checkDBOpen();
        String whereClause = "";
        ArrayList<String> whereArgList = new ArrayList<String>();

        whereClause += "cointype_id = ? AND subject_id = ? ";
        whereArgList.add(String.valueOf(cointype.id));
        whereArgList.add(String.valueOf(cointype.subject_id));

        // A negative flag counts across all flags.
        if (flag_id >= 0) {
            whereClause += "AND flag_id = ? ";
            whereArgList.add(String.valueOf(flag_id));
        }

        String[] columns = {"COUNT(*) as total"};
        Cursor cursor = db.getWritableDatabase().query(
                DB_TABLE,
                columns,
                whereClause,
                (String[])whereArgList.toArray(new String[whereArgList.size()]),
                null, null, null);
        cursor.moveToFirst();
        int cnt = cursor.getInt(0);

        cursor.close();
        return cnt;
    }

    // Unrecognized
    public static int getCount(DB db, int flag_id, Unrecognized unrecognized) {
        // An unrecognized entry with id 0 has never been saved, so no coin can refer to it and the
        // query is skipped.
        if (unrecognized.id == 0) {
            return 0;

        }

        db.checkDBOpen();
        String whereClause = "";
        ArrayList<String> whereArgList = new ArrayList<String>();

        whereClause += "unrecognized_id = ? AND subject_id = ? ";
        whereArgList.add(String.valueOf(unrecognized.id));
        whereArgList.add(String.valueOf(unrecognized.subject_id));

        if (flag_id >= 0) {
            whereClause += "AND flag_id = ?";
            whereArgList.add(String.valueOf(flag_id));
        }

        String[] columns = {"COUNT(*) as total"};
        Cursor cursor = db.getWritableDatabase().query(
                DB_TABLE,
                columns,
                whereClause,
                (String[])whereArgList.toArray(new String[whereArgList.size()]),
                null, null, null);
        cursor.moveToFirst();
        int cnt = cursor.getInt(0);

        cursor.close();
        return cnt;
    }

    // return SparseBooleanArray(flag_id -> true/false) with only in case if Coins with the flag_id exists
    public static SparseBooleanArray getFlags(DB db, Unrecognized unrecognized) {
        db.checkDBOpen();
        // Only coins with no catalogue type are considered, besides matching the entry's id and
        // subject.
        String whereClause = "cointype_id = 0 AND unrecognized_id = ? AND subject_id = ?";
        String[] whereArgs = {String.valueOf(unrecognized.id), String.valueOf(unrecognized.subject_id) };
        String[] columns = {"flag_id, COUNT(*) as cnt"};
        SparseBooleanArray exists_flags = new SparseBooleanArray();

        Cursor cursor = db.getWritableDatabase().query(
                DB_TABLE,
                columns,
                whereClause, whereArgs, "flag_id", null, null);

        // The result holds only flags that have at least one coin; looking up any other flag in it
        // gives false.
        try {
            while (cursor.moveToNext()) {
                int flag_id = cursor.getInt(0);
                exists_flags.put(flag_id, true);

            }

        } finally {
            cursor.close();

        }

        return exists_flags;
    }

    // return SparseBooleanArray(flag_id -> true/false) with only in case if Coins with the flag_id exists
    public static SparseBooleanArray getFlags(DB db, Cointype cointype) {
        // Same flag set for a catalogue type, keyed on type id and subject.
        db.checkDBOpen();
        String whereClause = "cointype_id = ? AND subject_id = ?";
        String[] whereArgs = {String.valueOf(cointype.id), String.valueOf(cointype.subject_id) };
        String[] columns = {"flag_id, COUNT(*) as cnt"};
        SparseBooleanArray exists_flags = new SparseBooleanArray();

        Cursor cursor = db.getWritableDatabase().query(
                DB_TABLE,
                columns,
                whereClause, whereArgs, "flag_id", null, null);

        while (cursor.moveToNext()) {
            int flag_id = cursor.getInt(0);
            exists_flags.put(flag_id, true);

        }

        cursor.close();
        return exists_flags;
    }

    public static String getComment(DB db, Unrecognized unrecognized) {
        db.checkDBOpen();
        // Reads the comment stored on the flag 0 coin of this entry; returns "" when no such coin
        // exists.
        String whereClause = "unrecognized_id = ? AND subject_id = ? AND flag_id = 0";
        String[] whereArgs = {String.valueOf(unrecognized.id), String.valueOf(unrecognized.subject_id) };
        String[] columns = {"comment"};
        String comment = "";

        Cursor cursor = db.getWritableDatabase().query(
                DB_TABLE,
                columns,
                whereClause, whereArgs,
                null, null, null, "1");
        // The query is limited to one row, so when several flag 0 coins exist only one comment is
        // read.
        if (cursor.moveToFirst()) {
            comment = cursor.getString(0);
        }

        cursor.close();

        return comment;
    }


    public static String getComment(DB db, Cointype cointype) {
        db.checkDBOpen();
        // Comment of the flag 0 coin of a catalogue type, or "" when there is none.
        String whereClause = "cointype_id = ? AND subject_id = ? AND flag_id = 0";
        String[] whereArgs = {String.valueOf(cointype.id), String.valueOf(cointype.subject_id) };
        String[] columns = {"comment"};
        String comment = "";

        Cursor cursor = db.getWritableDatabase().query(
                DB_TABLE,
                columns,
                whereClause, whereArgs,
                null, null, null, "1");
        if (cursor.moveToFirst()) {
            comment = cursor.getString(0);
        }

        cursor.close();

        return comment;
    }

    //return Coins filtered by flag name
    public static ArrayList<Coin> getCoinsByFlag (DB db, long flag_id, Unrecognized unrecognized) {
        db.checkDBOpen();
        ArrayList<Coin> coins = new ArrayList<Coin>();

        // An unsaved entry with id 0 has no coins, so an empty list is returned without a query.
        if (unrecognized.id == 0) {
            return coins;
        }

        String whereClause;
        String[] whereArgs;
        // A negative flag returns coins of every flag.
        if (flag_id >= 0) {
            whereClause = "unrecognized_id = ? AND subject_id = ? AND flag_id = ?";
            whereArgs = new String[]{String.valueOf(unrecognized.id), String.valueOf(unrecognized.subject_id), String.valueOf(flag_id)};
        } else {
            whereClause = "unrecognized_id = ? AND subject_id = ?";
            whereArgs = new String[]{String.valueOf(unrecognized.id), String.valueOf(unrecognized.subject_id)};
        }
        MLog.d(LOG_TAG, "unrecognized.subject_id=" + unrecognized.subject_id);
        // Results come sorted by flag, then year, then mint.
        Cursor cursor = db.getWritableDatabase().query(
                DB_TABLE,
                null,
                whereClause, whereArgs,
                null, null, "flag_id, year, mint");

        while (cursor.moveToNext()) {
            coins.add(Coin.getInstance(cursor));

        }

        cursor.close();

        return coins;
    }

    //return Coins filtered by flag name
    public static ArrayList<Coin> getCoinsByFlag(DB db, long flag_id, Cointype cointype) {
        db.checkDBOpen();
        ArrayList<Coin> coins = new ArrayList<Coin>();

        // An unsaved type with id 0 has no coins; returns an empty list.
        if (cointype.id == 0) {
            return coins;
        }

        String whereClause;
        String[] whereArgs;
        if (flag_id >= 0){
            whereClause = "cointype_id = ? AND subject_id = ? AND flag_id = ?";
            whereArgs = new String[]{String.valueOf(cointype.id), String.valueOf(cointype.subject_id), String.valueOf(flag_id)};
        } else {
            whereClause = "cointype_id = ? AND subject_id = ?";
            whereArgs = new String[]{String.valueOf(cointype.id), String.valueOf(cointype.subject_id)};
        }
        Cursor cursor = db.getWritableDatabase().query(
                DB_TABLE,
                null,
                whereClause, whereArgs,
                null, null, "flag_id, year, mint");

        while (cursor.moveToNext()) {
            coins.add(Coin.getInstance(cursor));

        }

        cursor.close();

        return coins;

    }

    /**
     * True when at least one unrecognized coin of the subject exists, optionally limited to a flag
     * or to a collection. When a collection is given the flag is ignored, and a flag of 0 or less
     * matches any flag.
     */
    public static boolean isExistUnrecognized(DB db, int flag_id, long subject_id, Collection collection) {
        db.checkDBOpen();

        String sql = "";
        String[] whereArgs = null;
        if (collection == null) {
            if (flag_id > 0) {
                sql = "SELECT 1 FROM coin " +
                        "WHERE coin.unrecognized_id > 0 " +
                        "AND coin.flag_id = ? " +
                        "AND coin.subject_id = ? " +
                        "LIMIT 1";
                whereArgs = new String[]{String.valueOf(flag_id), String.valueOf(subject_id)};
            } else {
                sql = "SELECT 1 FROM coin " +
                        "WHERE coin.unrecognized_id > 0 " +
                        "AND coin.subject_id = ? " +
                        "LIMIT 1";
                whereArgs = new String[]{String.valueOf(subject_id)};
            }

        } else {
            // The collection is checked through its coin_collection link rows.
            sql = "SELECT 1 FROM coin, coin_collection " +
                    "WHERE coin.unrecognized_id > 0 " +
                    "AND coin.subject_id = ? " +
                    "AND coin_collection.coin_id = coin._id " +
                    "AND coin_collection.collection_id = ? " +
                    "LIMIT 1";
            whereArgs = new String[]{String.valueOf(subject_id), String.valueOf(collection.id)};
        }

        Cursor cursor = db.getWritableDatabase().rawQuery(sql, whereArgs);
        boolean result = cursor.moveToFirst();

        cursor.close();

        return result;
    }

    // return photos (side1_src, side2_src) from the first Coin in the collection which has images
    public static ArrayList<String> getPersonalPhoto(DB db, Cointype cointype) {
        String side1_src = "";
        String side2_src = "";

        // Only coins with flag 1 are searched, in the order getCoinsByFlag returns them.
        ArrayList<Coin> coins = Coin.getCoinsByFlag(db, 1L, cointype);
        for (Coin coin: coins) {
            // The first coin with any image wins, but only its source URLs are returned; a coin
            // whose images are only local files gives empty strings and still ends the search.
            if (coin.isImages()) {
                side1_src = coin.side1_src;
                side2_src = coin.side2_src;
                break;
            }
        }

        ArrayList<String> photos = new ArrayList<String>();
        photos.add(side1_src);
        photos.add(side2_src);
        return photos;
    }

    // return photos (side1_src, side2_src) from the first Coin, if it has images
    public static ArrayList<String> getPersonalPhoto(DB db, Unrecognized unrecognized) {
        String side1_src = "";
        String side2_src = "";

        // Takes the first coin of the entry in flag, year, mint order; if it has no images, later
        // coins are not checked.
        ArrayList<Coin> coins = Coin.getCoinsByFlag(db, -1, unrecognized);
        if (coins.size() > 0) {
            Coin coin = coins.get(0);
            if (coin.isImages()) {
                side1_src = coin.side1_src;
                side2_src = coin.side2_src;

            }

        }

        ArrayList<String> photos = new ArrayList<String>();
        photos.add(side1_src);
        photos.add(side2_src);
        return photos;
    }

    /**
     * Return Coins for share
     *
     * @param coin_flag_id - flag of Coins, used when no collection is given
     * @param coin_subject_id - subject
     * @param collection - for collections
     * @param country - filter by country, a country with id 0 returns only the unrecognized Coins
     * @param nominal - filter by nominal and currency
     * @param with_src - needs paths of images, because share local or downloaded from server images
     * @param with_unrecognized_in_cointype - also return Coins without a Cointype
     */
    public static ArrayList<Coin> getCoinsForShare(DB db, long coin_flag_id, long coin_subject_id, Collection collection, Country country, Nominal nominal, boolean with_src, boolean with_unrecognized_in_cointype) {
        // Collects the coins to share in two passes: unrecognized coins when requested, then coins
        // joined to their catalogue type with the optional country and nominal filters. With a
        // collection the flag is ignored; without one, flag and subject select the coins.
        db.checkDBOpen();
        ArrayList<Coin> coins = new ArrayList<Coin>();
        String sql = "", tbl_extra = "";
        ArrayList<String> filter_args = new ArrayList<String>();
        String where_clause = "";

        // filter_args is built in the same order as the "?" marks of where_clause; each later
        // filter appends both together so they stay in step.
        if (collection == null) {
            where_clause = "coin.flag_id = ? AND coin.subject_id = ?\n ";
            filter_args.add(String.valueOf(coin_flag_id));
            filter_args.add(String.valueOf(coin_subject_id));
        } else {
            where_clause = "coin.subject_id = ? AND coin_collection.coin_id = coin._id AND coin_collection.collection_id = ?\n ";
            filter_args.add(String.valueOf(coin_subject_id));
            filter_args.add(String.valueOf(collection.id));

            // The link table is added to the FROM list only when filtering by collection.
            tbl_extra += ", coin_collection ";
        }

        // Unrecognized coins are queried before the country and nominal filters are appended, so
        // those filters never apply to them.
        if (with_unrecognized_in_cointype) {
            // The column list matches the order getInstance reads, which the plain "coin.*" of a
            // join would not guarantee.
            sql += "\n" +
                    "SELECT coin._id, coin.flag_id, coin.cointype_id, coin.unrecognized_id, coin.subject_id,\n" +
                    "  coin.side1_uri, coin.side2_uri, coin.side1_src, coin.side2_src,\n" +
                    "  coin.year, coin.quality, coin.mint, coin.valuta, coin.price,\n" +
                    "  coin.amount, coin.comment, coin.comment_public, coin.weight, coin.diameter,\n" +
                    "  coin.vert_size, coin.changed, coin.pack_type_id, coin.example_rotated\n" +
                    " FROM coin" + tbl_extra + "\n" +
                    " WHERE coin.cointype_id == 0 AND unrecognized_id > 0\n" +
                    "   AND " + where_clause + "\n ";


            MLog.d(LOG_TAG, " sql = " + sql);

            Cursor cursor = db.getWritableDatabase().rawQuery(sql, filter_args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                Coin coin = Coin.getInstance(cursor);
                // Without with_src the image fields are set to null, so nothing about the images
                // is passed on.
                if (!with_src) {
                    coin.side1_uri = null;
                    coin.side2_uri = null;
                    coin.side1_src = null;
                    coin.side2_src = null;
                }

                coins.add(coin);
            }

            cursor.close();
        }

        if (country != null) {
            // A country with id 0 stops after the unrecognized pass, so it yields only
            // unrecognized coins, or an empty list when that pass was not requested.
            if (country.id == 0) {
                return coins;
            }

            // These filters use cointype columns, which is why they apply only to the joined query
            // below.
            where_clause += "  AND cointype.country_id = ?\n ";
            filter_args.add(String.valueOf(country.id));
        }

        if (nominal != null) {
            // A nominal matches on both the value and its currency id.
            where_clause += "  AND cointype.nominal = ? AND cointype.currency_id = ?\n ";
            filter_args.add(String.valueOf(nominal.nominal));
            filter_args.add(String.valueOf(nominal.currency.id));
        }

        // The join on both id and subject matches a coin only to its own type, since a type is
        // identified by that pair.
        sql = "\n" +
                "SELECT coin._id, coin.flag_id, coin.cointype_id, coin.unrecognized_id, coin.subject_id,\n" +
                "  coin.side1_uri, coin.side2_uri, coin.side1_src, coin.side2_src,\n" +
                "  coin.year, coin.quality, coin.mint, coin.valuta, coin.price,\n" +
                "  coin.amount, coin.comment, coin.comment_public, coin.weight, coin.diameter,\n" +
                "  coin.vert_size, coin.changed, coin.pack_type_id, coin.example_rotated\n" +
                " FROM coin, cointype" + tbl_extra + "\n" +
                " WHERE coin.cointype_id = cointype._id AND coin.subject_id = cointype.subject_id\n" +
                "   AND " + where_clause + "\n ";


        MLog.d(LOG_TAG, " sql = " + sql);

        // Results are appended after any unrecognized coins from the first pass.
        Cursor cursor = db.getWritableDatabase().rawQuery(sql, filter_args.toArray(new String[0]));
        while (cursor.moveToNext()) {
            Coin coin = Coin.getInstance(cursor);
            if (!with_src) {
                coin.side1_uri = null;
                coin.side2_uri = null;
                coin.side1_src = null;
                coin.side2_src = null;
            }

            coins.add(coin);
        }

        cursor.close();
        return coins;
    }

    /**
     * Remove all Coins from the Collection
     */
    public static void deleteCoinsFromCollection(DB db, Collection collection) {
        db.checkDBOpen();

        String whereClause = "collection_id = ?";
        String[] whereArgs = { String.valueOf(collection.id) };

        // Only the link rows are removed; the coins stay, and loaded collection_ids lists of coins
        // in memory are not changed.
        db.getWritableDatabase().delete(Coin.DB_TABLE_REF_COLLECTION, whereClause, whereArgs);
    }

    /**
     * For each Coin cache collection_ids
     */
    public void loadCollectionIds(final DB db){
        // Loads once: after the first call, or after a caller sets the list, the database is not
        // queried again.
        if (this.collection_ids != null) {
            return;
        }

        db.checkDBOpen();
        String whereClause = "coin_id=?";
        String[] whereArgs = { String.valueOf(this.id) };
        String[] columns = { "collection_id "};
        // The list is set before the query, so a coin with no links ends up with an empty list
        // rather than null.
        this.collection_ids = new ArrayList<>();

        Cursor cursor = db.getWritableDatabase().query(
                Coin.DB_TABLE_REF_COLLECTION,
                columns,
                whereClause, whereArgs, null, null, null);

        while (cursor.moveToNext()) {
            this.collection_ids.add(cursor.getLong(0));
        }

        cursor.close();
    }

    /**
     * Return collections for coins, from coin_collection
     */
    public ArrayList<Collection> getCollections(final DB db){
        db.checkDBOpen();
        // Ids are loaded first, since Collection.getCollections receives this coin.
        this.loadCollectionIds(db);
        return Collection.getCollections(db, this);
    }

    /**
     * Apply per-collection operations for the Coin in one transaction
     * and keep collection_ids in sync
     */
    public void saveCollections(final DB db, LongSparseArray<Integer> collection_status){
        // Operation
        // 0 - delete
        // 2 - add

        ArrayList<Long> delete_collection_ids = new ArrayList<Long>();
        // Applies the requested link changes in one transaction and mirrors them in
        // collection_ids. The list must already be loaded, since it is updated in place.
        ArrayList<Long> add_collection_ids = new ArrayList<Long>();

        // Each entry maps a collection id to an operation; values other than 0 and 2 are ignored.
        for (int i=0; i<collection_status.size(); i++){
            long collection_id = collection_status.keyAt(i);
            int operation = collection_status.valueAt(i);

            switch (operation) {
                case 0: delete_collection_ids.add(collection_id); break;
                case 2: add_collection_ids.add(collection_id); break;

            }
        }

        db.checkDBOpen();
        // The deletes, inserts and edited flag either all commit together or are all rolled back.
        db.getWritableDatabase().beginTransaction();

        try {
            if (delete_collection_ids.size() > 0){
                // All removals run as one delete with an IN list, for example coin 7 and
                // collections 3 and 9 give "coin_id = ? AND collection_id in (?,?)" with arguments
                // "7", "3", "9".
                StringBuilder whereClause = new StringBuilder("coin_id = ? AND collection_id in (");
                ArrayList<String> whereArgs = new ArrayList<String>(){{
                    add(String.valueOf(id));
                }};

                for (int i=0; i<delete_collection_ids.size(); i++) {
                    whereClause.append(i==0 ? "?" : ",?");
                    whereArgs.add(String.valueOf(delete_collection_ids.get(i)));
                }

                whereClause.append(")");

                db.getWritableDatabase().delete(Coin.DB_TABLE_REF_COLLECTION, whereClause.toString(), whereArgs.toArray(new String[0]));

                MLog.d(LOG_TAG, "delete collections from " + Coin.DB_TABLE_REF_COLLECTION + " by coin_id=" + this.id);

                // The in-memory list loses the same ids as the table.
                this.collection_ids.removeAll(delete_collection_ids);
            }

            if (add_collection_ids.size() > 0){
                for (long collection_id: add_collection_ids) {
                    ContentValues newValues = new ContentValues();
                    newValues.put("coin_id", this.id);
                    newValues.put("collection_id", collection_id);
                    // replace overwrites a row that conflicts on a unique key instead of failing
                    // on it.
                    db.getWritableDatabase().replace(Coin.DB_TABLE_REF_COLLECTION, null, newValues);
                }

                MLog.d(LOG_TAG, "save collections " + Coin.DB_TABLE_REF_COLLECTION + " by coin_id=" + this.id);
                // The list gains the added ids, matching the new link rows.
                this.collection_ids.addAll(add_collection_ids);
            }

            if (!PrefUtils.getBoolean("is_edited", false)) {
                PrefUtils.putBoolean("is_edited", true);
            }

            // Marked successful only after every step ran; an exception skips this, so
            // endTransaction rolls everything back.
            db.getWritableDatabase().setTransactionSuccessful();

        } finally {
            // endTransaction always runs, committing or rolling back.
            db.getWritableDatabase().endTransaction();

        }
    }

    /**
     * Rewrites all link rows from collection_ids: every existing link is removed, then each listed
     * id is written again. With collection_ids null the coin ends with no links. The steps do not
     * run in a transaction.
     */
    public void saveCollections(final DB db){
        db.checkDBOpen();

        // delete all old links
        String whereClause = "coin_id=?";
        String[] whereArgs = { String.valueOf(this.id) };
        // Removing every old link first means collections dropped from the list lose their row.
        db.getWritableDatabase().delete(Coin.DB_TABLE_REF_COLLECTION, whereClause, whereArgs);
        MLog.d(LOG_TAG, "delete "+Coin.DB_TABLE_REF_COLLECTION+" coin_id="+this.id+" all collections");

        // insert all new collections
        if (this.collection_ids != null) {
            // Each id in the list gets one link row for this coin.
            for (long collection_id: this.collection_ids) {
                ContentValues newValues = new ContentValues();
                newValues.put("coin_id", this.id);
                newValues.put("collection_id", collection_id);
                db.getWritableDatabase().replace(Coin.DB_TABLE_REF_COLLECTION, null, newValues);

                MLog.d(LOG_TAG, "save "+Coin.DB_TABLE_REF_COLLECTION+" coin_id="+this.id+" collection_id="+collection_id);
            }
        }
    }

    /**
     * Custom serializer for Coin.
     * Need to delete empty properties.
      */
    public static class SerializerForCoin implements JsonSerializer<Coin> {
        /**
         * Starts from the default serialization of all fields and then drops each one holding its
         * default value, keeping the JSON short.
         */
        public JsonElement serialize(Coin coin, Type typeOfSrc, JsonSerializationContext context) {
            // A plain Gson is used, not the context, so this serializer is not called again for
            // the same coin.
            JsonObject obj = (JsonObject) new Gson().toJsonTree(coin);

            // Zero ids mean no link, so the key is dropped.
            if (coin.cointype_id == 0) {
                obj.remove("cointype_id");
            }

            if (coin.unrecognized_id == 0) {
                obj.remove("unrecognized_id");
            }

            if (coin.pack_type_id == 0) {
                obj.remove("pack_type_id");
            }

            if (coin.side1_uri == null  ||  coin.side1_uri.isEmpty()) {
                obj.remove("side1_uri");
            }

            if (coin.side2_uri == null  ||  coin.side2_uri.isEmpty()) {
                obj.remove("side2_uri");
            }

            if (coin.side1_src == null  ||  coin.side1_src.isEmpty()) {
                obj.remove("side1_src");
            }

            if (coin.side2_src == null  ||  coin.side2_src.isEmpty()) {
                obj.remove("side2_src");
            }

            if (coin.year == 0) {
                obj.remove("year");
            }

            if (coin.quality == null  ||  coin.quality.isEmpty()) {
                obj.remove("quality");
            }

            if (coin.mint == null  ||  coin.mint.isEmpty()) {
                obj.remove("mint");
            }

            if (coin.valuta == null  ||  coin.valuta.isEmpty()) {
                obj.remove("valuta");
            }

            if (coin.price == 0) {
                obj.remove("price");
            }

            // Amount 1 is dropped like 0, since both load as 1 through the constructor.
            if (coin.amount == 0  ||  coin.amount == 1) {
                obj.remove("amount");
            }

            if (coin.comment == null  ||  coin.comment.isEmpty()) {
                obj.remove("comment");
            }

            if (coin.comment_public == null  ||  coin.comment_public.isEmpty()) {
                obj.remove("comment_public");
            }

            if (coin.changed == 0) {
                obj.remove("changed");
            }

            if (coin.weight == 0) {
                obj.remove("weight");
            }

            if (coin.diameter == 0) {
                obj.remove("diameter");
            }

            if (coin.vert_size == 0) {
                obj.remove("vert_size");
            }

            // Only true is written; false is left out.
            if (coin.example_rotated == false) {
                obj.remove("example_rotated");
            }

            // Null and empty lists are both left out, so a missing key means no collections.
            if (coin.collection_ids == null  ||  coin.collection_ids.isEmpty()) {
                obj.remove("collection_ids");
            }

            return obj;
        }
    }
}
