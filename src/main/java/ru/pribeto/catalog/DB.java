/*
 * Builds and migrates the app's local SQLite catalogue and holds one writable connection to it. A
 * DB instance gets its connection from DbOpenHelper in open(), and other code reads it back
 * through getWritableDatabase() or checks it with isOpen() and checkDBOpen(). The static
 * create_tables drops and rebuilds every table at the current layout and seeds the fixed flag and
 * subject rows. The static update_tables brings an older file forward in steps keyed on
 * oldVersion, each step in its own transaction. Failures are reported by throwing java.lang.Error
 * with a localized message rather than a checked exception.
 */
package ru.pribeto.catalog;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.collection.LongSparseArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class DB {
    /**
     * File name handed to the platform for the database; changing it makes the app open a
     * different, empty file, so no upgrade path runs.
     */
    public static final String DATABASE_NAME = "catalog.sqlite";
    /**
     * The last step in update_tables tests oldVersion < 15, so raising this number needs a new
     * step there, and create_tables must already build the same final layout.
     */
    public static final int DATABASE_VERSION = 15;
    /**
     * Context used to get the helper; set once by a constructor and never replaced.
     */
    private final Context mCtx;
    /**
     * Helper obtained in open(); close() only checks it for null before logging.
     */
    private DbOpenHelper mDBHelper;
    /**
     * Live connection; null until open() succeeds, and every "is it open" check tests this field
     * alone.
     */
    private SQLiteDatabase mDB;

    /**
     * Stores the given context only; nothing is opened until open() is called.
     */
    public DB(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Falls back to the application-wide context, so this form can be used where no Activity or
     * Service is at hand.
     */
    public DB() {
        mCtx = UILApplication.getContext();
    }

    /**
     * True once open() has stored a connection; close() does not reset mDB, so this still returns
     * true after close().
     */
    public boolean isOpen(){
        return mDB != null;
    }

    /**
     * Must run before getWritableDatabase(), checkDBOpen() or the instance create_tables(); each
     * of those sees a null connection otherwise.
     */
    public void open(){
        // The helper is fetched through getInstance, which is also where opening the file may
        // trigger DbOpenHelper's create or upgrade logic.
        mDBHelper = DbOpenHelper.getInstance(mCtx);
        try{
            // May throw SQLException if the file cannot be opened or written; that is caught just
            // below.
            mDB = mDBHelper.getWritableDatabase();
        } catch(SQLException e){
            MLog.e(this.toString(), "Error while getting database");
            // Wraps the failure in an Error, which is not an Exception subclass, so callers
            // catching Exception will not stop it; the SQLException is kept as the cause.
            throw new Error(UILApplication.getContext().getString(R.string.db_open_error), e);
        }
        MLog.d("Catalog:", "Open DB");
    }

    /**
     * Returns the stored connection as is, which is null if open() was never called or failed.
     */
    public SQLiteDatabase getWritableDatabase(){
        return mDB;
    }

    /**
     * Guard for callers that need a live connection; it throws instead of returning false, and
     * Error is unchecked, so the throws clause is only documentation.
     */
    public void checkDBOpen() throws Error{
        if(mDB == null){
            MLog.e(this.toString(), "DB is not opened");
            throw new Error(UILApplication.getContext().getString(R.string.db_is_not_open));
        }
    }

    /**
     * Logs only when a helper was obtained; it does not release the connection or clear mDB or
     * mDBHelper.
     */
    public void close(){
        if (mDBHelper!= null) {
            MLog.d("Catalog:", "Close DB");
        }
    }


    /**
     * Runs the static rebuild on this instance's connection; if open() has not run, mDB is null
     * and the static method throws.
     */
    public void create_tables(){
        create_tables(mDB);
    }

    /**
     * Creates all tables of the database
     */
    public static void create_tables(SQLiteDatabase db){
        // The static entry point may be handed null by callers that skip open(), so it fails fast
        // with the same localized message as checkDBOpen().
        if(db == null){
            MLog.e("Catalog:", "DB is not opened");
            throw new Error(UILApplication.getContext().getString(R.string.db_is_not_open));
        }

        // country
        db.execSQL("DROP TABLE IF EXISTS country;");
        // The same _id can appear once per subject because the key is (_id, subject_id); for
        // example country 5 may exist both for subject 1 (coin) and subject 2 (banknote). The DROP
        // just before means this call wipes any existing rows.
        db.execSQL("CREATE TABLE country ("
                +"_id INTEGER NOT NULL, "
                +"subject_id INTEGER NOT NULL DEFAULT 1, "
                +"title VARCHAR NOT NULL, "
                + "PRIMARY KEY (_id, subject_id)"
                + " );");
        // Separate indexes serve filtering by subject and lookup or sorting by title; the
        // composite key already covers lookups by _id plus subject.
        db.execSQL("CREATE INDEX idx_country_subject ON country (subject_id);");
        db.execSQL("CREATE INDEX idx_country_title ON country (title);");


        // currency
        db.execSQL("DROP TABLE IF EXISTS currency;");
        // Same shape and keying as country, so currency ids are also scoped by subject_id.
        db.execSQL("CREATE TABLE currency ("
                +"_id INTEGER NOT NULL, "
                +"subject_id INTEGER NOT NULL DEFAULT 1, "
                +"title VARCHAR NOT NULL, "
                + "PRIMARY KEY (_id, subject_id)"
                + " );");
        db.execSQL("CREATE INDEX idx_currency_subject ON currency (subject_id);");
        db.execSQL("CREATE INDEX idx_currency_title ON currency (title);");


        // cointype
        // formatted_nominal, currency_id, and km_code can be null
        db.execSQL("DROP TABLE IF EXISTS cointype;");
        // Catalogue item types keyed by (_id, subject_id) like country; country_id and currency_id
        // hold ids of those tables, with currency_id, formatted_nominal and km_code left nullable,
        // and example_rotated defaulting to 0.
        db.execSQL("CREATE TABLE cointype ("
                +"_id INTEGER NOT NULL, "
                +"subject_id INTEGER NOT NULL DEFAULT 1, "
                +"title VARCHAR NOT NULL, "
                +"combined_title VARCHAR NOT NULL, "
                +"country_id INTEGER NOT NULL, "
                +"start_year INTEGER NOT NULL, "
                +"end_year INTEGER NOT NULL, "
                +"nominal VARCHAR NULL, "
                +"formatted_nominal DOUBLE NULL, "
                +"currency_id INTEGER NULL, "
                +"km_code VARCHAR NULL, "
                +"example1_url VARCHAR NULL, "
                +"example2_url VARCHAR NULL, "
                +"example_rotated BOOLEAN NOT NULL DEFAULT 0, "
                + "PRIMARY KEY (_id, subject_id)"
                + " );");
        // Indexes match the three usual filters: subject, country and currency.
        db.execSQL("CREATE INDEX idx_cointype_subject ON cointype (subject_id);");
        db.execSQL("CREATE INDEX idx_cointype_country ON cointype (country_id);");
        db.execSQL("CREATE INDEX idx_cointype_currency ON cointype (currency_id);");


        // flag
        db.execSQL("DROP TABLE IF EXISTS flag;");
        // Plain integer key here, not scoped by subject, so flag ids are the same for every
        // subject.
        db.execSQL("CREATE TABLE flag ("
                +"_id INTEGER PRIMARY KEY, "
                +"fixed BOOLEAN NOT NULL DEFAULT 0, "
                +"title VARCHAR NOT NULL"
                + "); ");
        db.execSQL("CREATE INDEX idx_flag_title ON flag (title);");
        // Seeds five fixed flags with ids 1 to 5; the version 10 step in update_tables uses the
        // same ids when it converts old boolean columns, so those numbers must stay stable.
        db.execSQL("INSERT INTO flag (_id, fixed, title) VALUES "
                +"(1, 1, 'flag_collection'),"
                +"(2, 1, 'flag_want'),"
                +"(3, 1, 'flag_sell'),"
                +"(4, 1, 'flag_exchange'),"
                +"(5, 1, 'flag_neednot');");


        // subject
        db.execSQL("DROP TABLE IF EXISTS subject;");
        // Subjects are the top-level split used by subject_id columns across the schema; their
        // default of 1 points at the first seeded row.
        db.execSQL("CREATE TABLE subject ("
                +"_id INTEGER PRIMARY KEY, "
                +"title VARCHAR NOT NULL"
                + "); ");
        db.execSQL("CREATE INDEX idx_subject_title ON subject (title);");
        // Seeds both subjects at once; an upgraded database only gets id 2 in the version 13 step,
        // so the two paths end with the same rows.
        db.execSQL("INSERT INTO subject (_id, title) VALUES "
                +"(1, 'coin'),"
                +"(2, 'banknote');");


        // unrecognized
        db.execSQL("DROP TABLE IF EXISTS unrecognized;");
        // Holds only an id and a subject; coin rows refer to it through unrecognized_id, and
        // AUTOINCREMENT keeps ids from being reused after deletes.
        db.execSQL("CREATE TABLE unrecognized ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"subject_id INTEGER NOT NULL DEFAULT 1"
                + ");");
        db.execSQL("CREATE INDEX idx_unrecognized_subject ON unrecognized (subject_id);");


        // coin
        db.execSQL("DROP TABLE IF EXISTS coin;");
        // Each row is one owned or flagged item; cointype_id and unrecognized_id both default to
        // 0, and the migration fills exactly one of them with a real id, using 0 to mean "not
        // linked". flag_id 0 is used by the migration for rows carrying only a comment.
        db.execSQL("CREATE TABLE coin ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"flag_id INTEGER NOT NULL DEFAULT 0, "
                +"cointype_id INTEGER NOT NULL DEFAULT 0, "
                +"unrecognized_id INTEGER NOT NULL DEFAULT 0, "
                +"subject_id INTEGER NOT NULL DEFAULT 1, "
                +"side1_uri VARCHAR NULL, "
                +"side2_uri VARCHAR NULL, "
                +"side1_src VARCHAR NULL, "
                +"side2_src VARCHAR NULL, "
                +"year INTEGER NULL, "
                +"quality VARCHAR NULL, "
                +"mint VARCHAR NULL, "
                +"valuta VARCHCAR NULL, "
                +"price DOUBLE NULL, "
                +"amount INTEGER NOT NULL DEFAULT 1, "
                +"comment TEXT NULL, "
                +"comment_public TEXT NULL, "
                +"weight DOUBLE NULL, "
                +"diameter DOUBLE NULL, "
                +"vert_size DOUBLE NULL, "
                +"changed INTEGER NULL, "

                +"pack_type_id INTEGER NOT NULL DEFAULT 0, "
                +"example_rotated BOOLEAN NOT NULL DEFAULT 0"
                + "); ");
        // One index per foreign-id column, matching the columns the version 12 year pass filters
        // and joins on.
        db.execSQL("CREATE INDEX idx_coin_flag ON coin (flag_id);");
        db.execSQL("CREATE INDEX idx_coin_cointype ON coin (cointype_id);");
        db.execSQL("CREATE INDEX idx_coin_unrecognized ON coin (unrecognized_id);");
        db.execSQL("CREATE INDEX idx_coin_subject ON coin (subject_id);");


        // history_viewed
        db.execSQL("DROP TABLE IF EXISTS history_viewed;");
        // Each row records when a catalogue item was viewed; moment is nullable and its unit is
        // set by the code that writes it.
        db.execSQL("CREATE TABLE history_viewed ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"cointype_id INTEGER NULL, "
                +"subject_id INTEGER NOT NULL DEFAULT 1, "
                +"moment INTEGER NULL"
                + ");");
        // Unique on (cointype_id, subject_id), so a type can hold only one history row per
        // subject; a second plain insert for the same pair fails.
        db.execSQL("CREATE UNIQUE INDEX idx_history_viewed_cointype ON history_viewed (cointype_id, subject_id);");
        db.execSQL("CREATE INDEX idx_history_viewed_subject ON history_viewed (subject_id);");


        // history_recognized
        db.execSQL("DROP TABLE IF EXISTS history_recognized;");
        // Stores recognition results as JSON text keyed by result_id.
        db.execSQL("CREATE TABLE history_recognized ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"result_id INTEGER NULL, "
                +"json TEXT NULL, "
                +"moment INTEGER NULL"
                + "); ");
        // Unique result_id allows at most one stored row per recognition result.
        db.execSQL("CREATE UNIQUE INDEX idx_history_recognized_result ON history_recognized (result_id);");


        // history_received
        db.execSQL("DROP TABLE IF EXISTS history_received;");
        // Rows point at either a catalogue type or an unrecognized item, scoped by subject, plus a
        // link and JSON payload.
        db.execSQL("CREATE TABLE history_received ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"cointype_id INTEGER NULL, "
                +"unrecognized_id INTEGER NULL, "
                +"subject_id INTEGER NOT NULL DEFAULT 1, "
                +"link VARCHAR NULL, "
                +"json VARCHAR NULL, "
                +"moment INTEGER NULL"
                + "); ");
        db.execSQL("CREATE INDEX idx_history_received_cointype ON history_received (cointype_id, subject_id);");
        db.execSQL("CREATE INDEX idx_history_received_unrecognized ON history_received (unrecognized_id, subject_id);");
        db.execSQL("CREATE INDEX idx_history_received_subject ON history_received (subject_id);");
        // Link must be unique across all subjects; SQLite lets several rows have a NULL link under
        // a unique index.
        db.execSQL("CREATE UNIQUE INDEX idx_history_received_link ON history_received (link);");


        // userrating
        db.execSQL("DROP TABLE IF EXISTS userrating;");
        // Has no subject column; it is not split by subject like the catalogue tables.
        db.execSQL("CREATE TABLE userrating ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"liked INTEGER NULL, "
                +"lieavedfeedback INTEGER NULL, "
                +"showeddate INTEGER NULL"
                + "); ");


        // slabs
        db.execSQL("DROP TABLE IF EXISTS slabs;");
        // organization_id holds an id of slab_orgs created just below; no foreign key is declared,
        // so nothing enforces it.
        db.execSQL("CREATE TABLE slabs ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"slab_id VARCHAR NULL, "
                +"quality INTEGER NULL, "
                +"organization_id INTEGER NULL"
                + "); ");

        // slab_orgs
        db.execSQL("DROP TABLE IF EXISTS slab_orgs;");
        // Lookup of organization names referenced by slabs.organization_id.
        db.execSQL("CREATE TABLE slab_orgs ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"name VARCHAR NULL "
                + "); ");


        // collection
        db.execSQL("DROP TABLE IF EXISTS collection;");
        // User-defined collections per subject; sort defaults to 0, and created is nullable.
        db.execSQL("CREATE TABLE collection ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"created INTEGER NULL, "
                +"subject_id INTEGER NOT NULL DEFAULT 1, "
                +"sort INTEGER NOT NULL DEFAULT 0, "
                +"title VARCHAR NULL, "
                +"description VARCHAR NULL "
                + "); ");
        // Composite index fits listing a subject's collections by title.
        db.execSQL("CREATE INDEX idx_collection_subject_title ON collection (subject_id, title);");


        // coin_collection
        db.execSQL("DROP TABLE IF EXISTS coin_collection;");
        // Link table between coin rows and collection rows; both ids default to 0 and neither is
        // enforced as a foreign key.
        db.execSQL("CREATE TABLE coin_collection ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"coin_id INTEGER NOT NULL DEFAULT 0, "
                +"collection_id INTEGER NOT NULL DEFAULT 0 "
                + "); ");
        // The pair is unique, so adding the same coin to the same collection twice fails; the
        // second index serves lookups by collection alone, which the leading column of the unique
        // index does not cover.
        db.execSQL("CREATE UNIQUE INDEX idx_coin_collection_unique ON coin_collection (coin_id, collection_id);");
        db.execSQL("CREATE INDEX idx_coin_collection_collection ON coin_collection (collection_id);");


        // country_code
        db.execSQL("DROP TABLE IF EXISTS country_code;");
        // Maps codes to countries within a subject; one country may have several code rows since
        // nothing here is unique.
        db.execSQL("CREATE TABLE country_code ("
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"subject_id INTEGER NOT NULL DEFAULT 1, "
                +"country_id INTEGER NOT NULL DEFAULT 0, "
                +"code VARCHAR NULL"
                + "); ");
        // Two indexes cover both directions: codes of a country and the country of a code, each
        // within a subject.
        db.execSQL("CREATE INDEX idx_country_code_country_subject ON country_code (country_id, subject_id);");
        db.execSQL("CREATE INDEX idx_country_code_code_subject ON country_code (code, subject_id);");


        // Logged only after every statement above has run; any failing execSQL throws before this
        // point and leaves the tables built so far in place.
        MLog.d("Catalog:", "DB create_tables");
    }
    
    /**
     * Updates the database structure to a new version
     */
    public static void update_tables(SQLiteDatabase db, int oldVersion, int newVersion){
        // Steps run in ascending order and each tests oldVersion only, so a file at version 9 runs
        // the 10, 12, 13 and 15 steps in turn; newVersion takes no part in choosing them.
        if(db == null){
            MLog.e("Catalog:", "DB is not opened");
            throw new Error(UILApplication.getContext().getString(R.string.db_is_not_open));
        }


        // before version 6: just recreate database
        if(oldVersion < 6){
            // For files older than 6 the full rebuild already yields the final layout, so
            // returning here skips the steps below, which would otherwise drop and recreate the
            // same tables again; all user data is lost on this path.
            create_tables(db);
            return;
        }


        // version 8: add tables for saving history of viewed items
        if(oldVersion < 8){
            // history_viewed
            db.execSQL("DROP TABLE IF EXISTS history_viewed;");
            // This layout has no subject_id; the version 13 step later rebuilds the table and adds
            // it. Existing rows are dropped because the table is recreated.
            db.execSQL("CREATE TABLE history_viewed ("
                    +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +"cointype_id INTEGER NULL, "
                    +"moment INTEGER NULL"
                    + "); ");
            // At this stage uniqueness is on cointype_id alone; version 13 widens it to
            // (cointype_id, subject_id).
            db.execSQL("CREATE UNIQUE INDEX idx_history_viewed_cointype ON history_viewed (cointype_id);");

            // history_recognized
            db.execSQL("DROP TABLE IF EXISTS history_recognized;");
            // Same layout as create_tables uses today, so later steps leave this table alone.
            db.execSQL("CREATE TABLE history_recognized ("
                    +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +"result_id INTEGER NULL, "
                    +"json TEXT NULL, "
                    +"moment INTEGER NULL"
                    + "); ");
            db.execSQL("CREATE UNIQUE INDEX idx_history_recognized_result ON history_recognized (result_id);");

            // history_received
            db.execSQL("DROP TABLE IF EXISTS history_received;");
            // Minimal form; the version 10 step copies it into a wider table, relying on
            // cointype_id being unique so the derived link values stay unique.
            db.execSQL("CREATE TABLE history_received ("
                    +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +"cointype_id INTEGER NULL, "
                    +"moment INTEGER NULL"
                    + "); ");
            // This unique index is what lets version 10 reuse cointype_id as the unique link
            // value.
            db.execSQL("CREATE UNIQUE INDEX idx_history_received_cointype ON history_received (cointype_id);");
        }


        // version 9: rebuild `personal` with field `changed`; add table `task`
        if(oldVersion < 9){
            // Wraps the copy-and-swap of personal so a failure rolls it back and leaves the old
            // table intact; the exception still propagates past finally.
            db.beginTransaction();
            try {
                db.execSQL("DROP TABLE IF EXISTS personal_new;");
                // A prior failed run may have left personal_new behind, hence the drop before
                // creating it.
                db.execSQL("CREATE TABLE personal_new ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +"cointype_id INTEGER NOT NULL DEFAULT 0, "
                        +"side1_uri VARCHAR NULL, "
                        +"side2_uri VARCHAR NULL, "
                        +"side1_src VARCHAR NULL, "
                        +"side2_src VARCHAR NULL, "
                        +"flag_collection INTEGER NULL, "
                        +"flag_want_buy INTEGER NULL, "
                        +"flag_want_sell INTEGER NULL, "
                        +"flag_want_exchange INTEGER NULL, "
                        +"flag_give_exchange INTEGER NULL, "
                        +"comment TEXT NULL, "
                        +"changed INTEGER NULL"
                        + "); ");
                // Copies every row, storing the old row's _id in cointype_id while new ids come
                // from AUTOINCREMENT; changed is stamped with the current time as whole
                // milliseconds since the Unix epoch, computed from julianday('now').
                db.execSQL("INSERT INTO personal_new "
                        +"   (cointype_id, side1_uri, side2_uri, side1_src, side2_src, "
                        +"   flag_collection, flag_want_buy, flag_want_sell, flag_want_exchange, "
                        +"   flag_give_exchange, comment, changed) "
                        +"SELECT _id as cointype_id, side1_uri, side2_uri, side1_src, side2_src, "
                        +"   flag_collection, flag_want_buy, flag_want_sell, flag_want_exchange, "
                        +"   flag_give_exchange, comment, "
                        +"   round((julianday('now')-2440587.5)*86400000) as changed "
                        +"FROM personal; ");
                // The swap order matters: the old table must be gone before the rename, or the
                // rename would clash with the existing name.
                db.execSQL("DROP TABLE personal;");
                db.execSQL("ALTER TABLE personal_new RENAME TO personal;");
                // Indexes are created after the rename so they attach to the table under its final
                // name.
                db.execSQL("CREATE INDEX idx_personal_cointype ON personal (cointype_id);");


                // task
                db.execSQL("DROP TABLE IF EXISTS task;");
                // Pending actions against personal rows with an error text; the version 10 step
                // drops it again.
                db.execSQL("CREATE TABLE task ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +"personal_id INTEGER NULL, "
                        +"action INTEGER NULL, "
                        +"error TEXT NULL"
                        + "); ");
                // One task per personal row at most.
                db.execSQL("CREATE UNIQUE INDEX idx_task_personal ON task (personal_id);");
                // Marks the transaction for commit; without this call endTransaction rolls
                // everything in the block back.
                db.setTransactionSuccessful();
            } finally{
                db.endTransaction();
            }
        }


        // version 10: replace `personal` by `unrecognized`+`coin`
        if(oldVersion < 10){
            // Converts each personal row into one or more coin rows and drops personal, all inside
            // one transaction so a failure keeps the old data.
            db.beginTransaction();
            try {

                // drop table `task`
                db.execSQL("DROP TABLE IF EXISTS task;");


                // flag
                db.execSQL("DROP TABLE IF EXISTS flag;");
                // Rebuilt and reseeded here because the coin rows inserted below use flag ids 1 to
                // 4 and 0 for comment-only rows.
                db.execSQL("CREATE TABLE flag ("
                        +"_id INTEGER PRIMARY KEY, "
                        +"fixed BOOLEAN NOT NULL DEFAULT 0, "
                        +"title VARCHAR NOT NULL"
                        + "); ");
                db.execSQL("CREATE INDEX idx_flag_title ON flag (title);");
                // Seeded ids line up with the flag_id constants used in the INSERT ... SELECT
                // statements below.
                db.execSQL("INSERT INTO flag (_id, fixed, title) VALUES "
                        +"(1, 1, 'flag_collection'),"
                        +"(2, 1, 'flag_want'),"
                        +"(3, 1, 'flag_sell'),"
                        +"(4, 1, 'flag_exchange'),"
                        +"(5, 1, 'flag_neednot');");


                // subject
                db.execSQL("DROP TABLE IF EXISTS subject;");
                db.execSQL("CREATE TABLE subject ("
                        +"_id INTEGER PRIMARY KEY, "
                        +"title VARCHAR NOT NULL"
                        + "); ");
                db.execSQL("CREATE INDEX idx_subject_title ON subject (title);");
                // Only the first subject is added now; version 13 adds the second.
                db.execSQL("INSERT INTO subject (_id, title) VALUES (1, 'coin');");


                // unrecognized
                db.execSQL("DROP TABLE IF EXISTS unrecognized;");
                // Holds just ids; the personal ids of unlinked rows are copied in below so
                // coin.unrecognized_id can point at them.
                db.execSQL("CREATE TABLE unrecognized ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT"
                        + "); ");


                // coin
                db.execSQL("DROP TABLE IF EXISTS coin;");
                // Same as the current coin layout minus example_rotated, which version 12 adds.
                db.execSQL("CREATE TABLE coin ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +"flag_id INTEGER NOT NULL DEFAULT 0, "
                        +"cointype_id INTEGER NOT NULL DEFAULT 0, "
                        +"unrecognized_id INTEGER NOT NULL DEFAULT 0, "
                        +"subject_id INTEGER NOT NULL DEFAULT 1, "
                        +"side1_uri VARCHAR NULL, "
                        +"side2_uri VARCHAR NULL, "
                        +"side1_src VARCHAR NULL, "
                        +"side2_src VARCHAR NULL, "
                        +"year INTEGER NULL, "
                        +"quality VARCHAR NULL, "
                        +"mint VARCHAR NULL, "
                        +"valuta VARCHCAR NULL, "
                        +"price DOUBLE NULL, "
                        +"amount INTEGER NOT NULL DEFAULT 1, "
                        +"comment TEXT NULL, "
                        +"comment_public TEXT NULL, "
                        +"weight DOUBLE NULL, "
                        +"diameter DOUBLE NULL, "
                        +"vert_size DOUBLE NULL, "
                        +"changed INTEGER NULL, "
                        +"pack_type_id INTEGER NOT NULL DEFAULT 0"
                        + "); ");
                db.execSQL("CREATE INDEX idx_coin_flag ON coin (flag_id);");
                db.execSQL("CREATE INDEX idx_coin_cointype ON coin (cointype_id);");
                db.execSQL("CREATE INDEX idx_coin_unrecognized ON coin (unrecognized_id);");
                db.execSQL("CREATE INDEX idx_coin_subject ON coin (subject_id);");


                // move data from `personal` to tables `coin` and `unrecognized`
                db.execSQL("INSERT INTO coin (flag_id, cointype_id, "
                        +"side1_uri, side2_uri, side1_src, side2_src, "
                        +"changed) "
                        +"SELECT 1 as flag_id, cointype_id, "
                        +"side1_uri, side2_uri, side1_src, side2_src, "
                        +"changed "
                        +"FROM personal "
                        +"WHERE flag_collection = 1 "
                        +"AND cointype_id > 0;");
                // The insert above this one made flag 1 rows with pictures from rows with
                // flag_collection = 1; this one maps want-buy or want-exchange to flag 2 and
                // copies no pictures. One personal row can yield several coin rows, one per set
                // flag.
                db.execSQL("INSERT INTO coin (flag_id, cointype_id, "
                        +"changed) "
                        +"SELECT 2 as flag_id, cointype_id, "
                        +"changed "
                        +"FROM personal "
                        +"WHERE (flag_want_buy = 1 OR flag_want_exchange = 1) "
                        +"AND cointype_id > 0;");
                // Want-sell becomes flag 3; pictures are again not copied for linked rows.
                db.execSQL("INSERT INTO coin (flag_id, cointype_id, "
                        +"changed) "
                        +"SELECT 3 as flag_id, cointype_id, "
                        +"changed "
                        +"FROM personal "
                        +"WHERE flag_want_sell = 1 "
                        +"AND cointype_id > 0;");
                // Give-exchange becomes flag 4, the last fixed flag used here; flag 5 is seeded
                // but not produced by this conversion.
                db.execSQL("INSERT INTO coin (flag_id, cointype_id, "
                        +"changed) "
                        +"SELECT 4 as flag_id, cointype_id, "
                        +"changed "
                        +"FROM personal "
                        +"WHERE flag_give_exchange = 1 "
                        +"AND cointype_id > 0;");
                // A non-empty comment gets its own flag 0 row; rows with a NULL or empty comment
                // and no flags produce no coin row at all. For example, flag_collection = 1 plus
                // comment "x" yields two coin rows, flags 1 and 0.
                db.execSQL("INSERT INTO coin (flag_id, cointype_id, "
                        +"comment, changed) "
                        +"SELECT 0 as flag_id, cointype_id, "
                        +"comment, changed "
                        +"FROM personal "
                        +"WHERE cointype_id > 0 "
                        +"AND comment IS NOT NULL AND comment <> '';");
                // Rows without a catalogue type keep their personal _id as the unrecognized id, so
                // the coin inserts below can reuse the same _id as unrecognized_id.
                db.execSQL("INSERT INTO unrecognized (_id) "
                        +"SELECT _id "
                        +"FROM personal "
                        +"WHERE cointype_id = 0;");
                // For unlinked rows every flag copy carries the pictures, unlike the linked branch
                // where only the flag 1 copy does.
                db.execSQL("INSERT INTO coin (flag_id, unrecognized_id, "
                        +"side1_uri, side2_uri, side1_src, side2_src, "
                        +"changed) "
                        +"SELECT 1 as flag_id, _id as unrecognized_id, "
                        +"side1_uri, side2_uri, side1_src, side2_src, "
                        +"changed "
                        +"FROM personal "
                        +"WHERE flag_collection = 1 "
                        +"AND cointype_id = 0;");
                db.execSQL("INSERT INTO coin (flag_id, unrecognized_id, "
                        +"side1_uri, side2_uri, side1_src, side2_src, "
                        +"changed) "
                        +"SELECT 2 as flag_id, _id as unrecognized_id, "
                        +"side1_uri, side2_uri, side1_src, side2_src, "
                        +"changed "
                        +"FROM personal "
                        +"WHERE (flag_want_buy = 1 OR flag_want_exchange = 1) "
                        +"AND cointype_id = 0;");
                db.execSQL("INSERT INTO coin (flag_id, unrecognized_id, "
                        +"side1_uri, side2_uri, side1_src, side2_src, "
                        +"changed) "
                        +"SELECT 3 as flag_id, _id as unrecognized_id, "
                        +"side1_uri, side2_uri, side1_src, side2_src, "
                        +"changed "
                        +"FROM personal "
                        +"WHERE flag_want_sell = 1 "
                        +"AND cointype_id = 0;");
                db.execSQL("INSERT INTO coin (flag_id, unrecognized_id, "
                        +"side1_uri, side2_uri, side1_src, side2_src, "
                        +"changed) "
                        +"SELECT 4 as flag_id, _id as unrecognized_id, "
                        +"side1_uri, side2_uri, side1_src, side2_src, "
                        +"changed "
                        +"FROM personal "
                        +"WHERE flag_give_exchange = 1 "
                        +"AND cointype_id = 0;");
                // Comment-only copy for unlinked rows; an unrecognized row still exists even when
                // none of these five inserts matches it.
                db.execSQL("INSERT INTO coin (flag_id, unrecognized_id, "
                        +"side1_uri, side2_uri, side1_src, side2_src, comment, "
                        +"changed) "
                        +"SELECT 0 as flag_id, _id as unrecognized_id, "
                        +"side1_uri, side2_uri, side1_src, side2_src, comment, "
                        +"changed "
                        +"FROM personal "
                        +"WHERE cointype_id = 0 "
                        +"AND comment IS NOT NULL AND comment <> '';");


                // delete table `personal`
                db.execSQL("DROP TABLE personal;");


                // userrating
                db.execSQL("DROP TABLE IF EXISTS userrating;");
                // Created empty.
                db.execSQL("CREATE TABLE userrating ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +"liked INTEGER NULL, "
                        +"lieavedfeedback INTEGER NULL, "
                        +"showeddate INTEGER NULL"
                        + "); ");


                // history_received
                db.execSQL("DROP TABLE IF EXISTS history_received_new;");
                // Rebuilt through a temporary table, as with personal, so existing rows survive
                // the layout change.
                db.execSQL("CREATE TABLE history_received_new ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +"cointype_id INTEGER NULL, "
                        +"unrecognized_id INTEGER NULL, "
                        +"link VARCHAR NULL, "
                        +"json VARCHAR NULL, "
                        +"moment INTEGER NULL"
                        + "); ");
                // Every old row gets unrecognized_id 0 and an empty json, and its cointype_id is
                // reused as link; because cointype_id was unique, the unique link index below
                // accepts the copied rows.
                db.execSQL("INSERT INTO history_received_new "
                        +"   (_id, cointype_id, unrecognized_id, link, json, "
                        +" moment) "
                        +"SELECT _id, cointype_id, 0 as unrecognized_id, "
                        +"cointype_id as link, '' as json, "
                        +" moment "
                        +"FROM history_received; ");
                // The old table is dropped before the rename so the name is free.
                db.execSQL("DROP TABLE history_received;");
                db.execSQL("ALTER TABLE history_received_new RENAME TO history_received;");
                db.execSQL("CREATE INDEX idx_history_received_cointype ON history_received (cointype_id);");
                db.execSQL("CREATE INDEX idx_history_received_unrecognized ON history_received (unrecognized_id);");
                // Created after the data copy; a duplicate link in the copied rows would make this
                // statement throw and roll back the whole step.
                db.execSQL("CREATE UNIQUE INDEX idx_history_received_link ON history_received (link);");


                // slabs
                db.execSQL("DROP TABLE IF EXISTS slabs;");
                // Created empty.
                db.execSQL("CREATE TABLE slabs ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +"slab_id VARCHAR NULL, "
                        +"quality INTEGER NULL, "
                        +"organization_id INTEGER NULL"
                        + "); ");

                // slab_orgs
                db.execSQL("DROP TABLE IF EXISTS slab_orgs;");
                // Created empty.
                db.execSQL("CREATE TABLE slab_orgs ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +"name VARCHAR NULL "
                        + "); ");

                // Commits the entire version 10 conversion; any earlier throw skips this and the
                // finally block rolls it all back.
                db.setTransactionSuccessful();
            } finally{
                db.endTransaction();
            }
        }

        // version 12: add fields to `cointype` and `coin`; set values of fields that were added in version 10
        if(oldVersion < 12){
            // Adds example_rotated to cointype and coin via copy-and-swap, then tries to fill
            // coin.year from comments, all in one transaction.
            db.beginTransaction();
            try {

                // cointype
                db.execSQL("DROP TABLE IF EXISTS cointype_new;");
                // Keyed by _id alone at this stage; version 13 rebuilds it again with subject_id
                // and a composite key.
                db.execSQL("CREATE TABLE cointype_new ("
                        +"_id INTEGER PRIMARY KEY, "
                        +"title VARCHAR NOT NULL, "
                        +"combined_title VARCHAR NOT NULL, "
                        +"country_id INTEGER NOT NULL, "
                        +"start_year INTEGER NOT NULL, "
                        +"end_year INTEGER NOT NULL, "
                        +"nominal VARCHAR NULL, "
                        +"formatted_nominal DOUBLE NULL, "
                        +"currency_id INTEGER NULL, "
                        +"km_code VARCHAR NULL, "
                        +"example1_url VARCHAR NULL, "
                        +"example2_url VARCHAR NULL, "
                        +"example_rotated BOOLEAN NOT NULL DEFAULT 0"
                        + "); ");
                // Copies every column and sets example_rotated to 0 for all existing rows.
                db.execSQL("INSERT INTO cointype_new "
                        +"   (_id, title, combined_title, country_id, start_year,  "
                        +"   end_year, nominal, formatted_nominal, currency_id,  "
                        +"   km_code, example1_url, example2_url, example_rotated) "
                        +"SELECT _id, title, combined_title, country_id, start_year,  "
                        +"   end_year, nominal, formatted_nominal, currency_id,  "
                        +"   km_code, example1_url, example2_url, 0 as example_rotated "
                        +"FROM cointype; ");
                // Swap order as before: drop, rename, then index.
                db.execSQL("DROP TABLE cointype;");
                db.execSQL("ALTER TABLE cointype_new RENAME TO cointype;");
                db.execSQL("CREATE INDEX idx_cointype_country ON cointype (country_id);");
                db.execSQL("CREATE INDEX idx_cointype_currency ON cointype (currency_id);");


                // coin
                db.execSQL("DROP TABLE IF EXISTS coin_new;");
                // Full current coin layout; the only new column is example_rotated.
                db.execSQL("CREATE TABLE coin_new ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +"flag_id INTEGER NOT NULL DEFAULT 0, "
                        +"cointype_id INTEGER NOT NULL DEFAULT 0, "
                        +"unrecognized_id INTEGER NOT NULL DEFAULT 0, "
                        +"subject_id INTEGER NOT NULL DEFAULT 1, "
                        +"side1_uri VARCHAR NULL, "
                        +"side2_uri VARCHAR NULL, "
                        +"side1_src VARCHAR NULL, "
                        +"side2_src VARCHAR NULL, "
                        +"year INTEGER NULL, "
                        +"quality VARCHAR NULL, "
                        +"mint VARCHAR NULL, "
                        +"valuta VARCHCAR NULL, "
                        +"price DOUBLE NULL, "
                        +"amount INTEGER NOT NULL DEFAULT 1, "
                        +"comment TEXT NULL, "
                        +"comment_public TEXT NULL, "
                        +"weight DOUBLE NULL, "
                        +"diameter DOUBLE NULL, "
                        +"vert_size DOUBLE NULL, "
                        +"changed INTEGER NULL, "

                        +"pack_type_id INTEGER NOT NULL DEFAULT 0, "
                        +"example_rotated BOOLEAN NOT NULL DEFAULT 0"
                        + "); ");
                // Keeps each row's _id so coin ids referenced elsewhere stay valid, and sets
                // example_rotated to 0.
                db.execSQL("INSERT INTO coin_new "
                        +"   (_id, flag_id, cointype_id, unrecognized_id, subject_id,  "
                        +"   side1_uri, side2_uri, side1_src, side2_src, year, quality, mint, valuta, price, amount,  "
                        +"   comment, comment_public, weight, diameter, vert_size, changed, pack_type_id, example_rotated) "
                        +"SELECT _id, flag_id, cointype_id, unrecognized_id, subject_id,  "
                        +"   side1_uri, side2_uri, side1_src, side2_src, year, quality, mint, valuta, price, amount,  "
                        +"   comment, comment_public, weight, diameter, vert_size, changed, pack_type_id, 0 as example_rotated "
                        +"FROM coin; ");
                // The new table takes the old name only after the old one is dropped.
                db.execSQL("DROP TABLE coin;");
                db.execSQL("ALTER TABLE coin_new RENAME TO coin;");
                // Indexes are recreated because dropping coin also dropped its indexes.
                db.execSQL("CREATE INDEX idx_coin_flag ON coin (flag_id);");
                db.execSQL("CREATE INDEX idx_coin_cointype ON coin (cointype_id);");
                db.execSQL("CREATE INDEX idx_coin_unrecognized ON coin (unrecognized_id);");
                db.execSQL("CREATE INDEX idx_coin_subject ON coin (subject_id);");


                // search for comments containing value of the year and try to use this for table `coin`
                if(!PrefUtils.getString("phone.status", "master").equals("slave")){

                    // prepare data
                    Cursor cursor;
                    // Runs unless the stored phone.status preference equals "slave"; an absent
                    // value counts as "master". The three maps are keyed by cointype id and filled
                    // from one query below.
                    LongSparseArray<Long> lst_cointype_coin = new LongSparseArray<Long>();
                    LongSparseArray<Integer> lst_cointype_start_year = new LongSparseArray<Integer>();
                    LongSparseArray<Integer> lst_cointype_end_year = new LongSparseArray<Integer>();
                    // Picks types with exactly one flagged coin row (flag_id > 0), so
                    // min(coin._id) is that single row's id; the LEFT JOIN plus "cointype._id is
                    // NOT NULL" keeps only types that still exist in cointype.
                    String qtext = "" +
                            "    SELECT coin.cointype_id, min(coin._id) as coin_id, cointype.start_year, cointype.end_year\n" +
                            "    FROM coin LEFT JOIN cointype ON coin.cointype_id = cointype._id\n" +
                            "    WHERE coin.flag_id > 0 AND coin.cointype_id > 0 AND cointype._id is NOT NULL\n" +
                            "    GROUP BY coin.cointype_id\n" +
                            "    HAVING COUNT(*) = 1\n" +
                            "";
                    // An empty String[] means no bound arguments; the query has no placeholders.
                    cursor = db.rawQuery(qtext, new String[0]);
                    // Fills the maps from each result row; a type missing from them later means it
                    // had zero or several flagged coins, or no cointype row.
                    while(cursor.moveToNext()){
                        long cointype_id, coin_id;
                        int start_year, end_year;
                        cointype_id = cursor.getLong(0);
                        coin_id = cursor.getLong(1);
                        start_year = cursor.getInt(2);
                        end_year = cursor.getInt(3);

                        // The three maps share keys, so a hit in one implies entries in the
                        // others.
                        lst_cointype_coin.put(cointype_id, coin_id);
                        lst_cointype_start_year.put(cointype_id, start_year);
                        lst_cointype_end_year.put(cointype_id, end_year);
                    }
                    // Closed before the second query reuses the cursor variable.
                    cursor.close();


                    // find year in comment
                    String regex = "[^\\d]*(\\d{4})[^\\d]*";
                    // Each find() matches one run of exactly four digits with surrounding
                    // non-digits; "bought 1998" finds one year, "1998 and 2001" finds two, and
                    // "12345" finds one match, 1234.
                    Pattern pt = Pattern.compile(regex);
                    // Tracks whether any row was updated, so the preference below is set only when
                    // data really changed.
                    boolean is_edited = false;
                    // Reads only comment-only rows (flag_id 0) that are linked to a type.
                    qtext = "" +
                            "    SELECT cointype_id, comment\n" +
                            "    FROM coin\n" +
                            "    WHERE flag_id = 0 AND cointype_id > 0\n" +
                            "";
                    // Each comment row is matched on its own, and the year it yields goes to the
                    // single flagged coin of the same type, not to the comment row.
                    cursor = db.rawQuery(qtext, new String[0]);
                    while(cursor.moveToNext()){
                        long cointype_id = cursor.getLong(0);
                        String comment = cursor.getString(1);
                        MLog.d("Catalog:", "cointype_id="+cointype_id);
                        MLog.d("Catalog:", "  comment="+comment);
                        // year keeps the last match and found counts them; only found == 1 is used
                        // below.
                        int year = 0;
                        int found = 0;
                        // Matcher.matcher needs a non-null input; every row from this query was
                        // inserted with a non-empty comment.
                        Matcher mc = pt.matcher(comment);
                        // find() resumes after the previous match, so every four-digit run is
                        // counted once.
                        while(mc.find()){
                            found ++;
                            year = Integer.parseInt(mc.group(1));
                            MLog.d("Catalog:", "  found: "+found+": "+mc.start()+"-"+mc.end()+" year="+year);
                        }
                        // Several dates in one comment make the choice ambiguous, so those
                        // comments are skipped.
                        if(found == 1){
                            // Null when this type had no single flagged coin in the first query.
                            Long coin_id = lst_cointype_coin.get(cointype_id);
                            if(coin_id != null){
                                // get with a default returns 0 when the key is missing, which the
                                // checks below treat as no known range.
                                int start_year = lst_cointype_start_year.get(cointype_id, 0);
                                int end_year = lst_cointype_end_year.get(cointype_id, 0);
                                MLog.d("Catalog:", "  year="+year+", "+start_year+"-"+end_year);
                                // With both bounds known the year must fall inside them; for a
                                // type minted 1990 to 1995, a comment year of 1993 is written and
                                // 1997 is ignored.
                                if(start_year > 0 && end_year > 0){
                                    // Both bounds are inclusive.
                                    if(year >= start_year && year <= end_year){
                                        MLog.d("Catalog:", "  update coin set year="+year+" where _id="+coin_id);
                                        // Bound arguments carry the values; changed is stamped the
                                        // same way as in the version 9 copy, so the row shows as
                                        // edited now.
                                        db.execSQL("UPDATE coin SET year=?, "
                                                +"changed=round((julianday('now')-2440587.5)*86400000) "
                                                +"WHERE _id=?", new String[]{String.valueOf(year), String.valueOf(coin_id)});
                                        is_edited = true;
                                    }
                                } else if(start_year > 0){
                                    // With only a start year known, the comment year must equal it
                                    // exactly.
                                    if(year == start_year){
                                        MLog.d("Catalog:", "  update coin set year="+year+" where _id="+coin_id);
                                        db.execSQL("UPDATE coin SET year=?, "
                                                +"changed=round((julianday('now')-2440587.5)*86400000) "
                                                +"WHERE _id=?", new String[]{String.valueOf(year), String.valueOf(coin_id)});
                                        is_edited = true;
                                    }
                                }
                            }
                        }
                    }
                    cursor.close();
                    // Sets the flag once if any row changed; the key is only ever turned on here,
                    // never cleared.
                    if(is_edited && !PrefUtils.getBoolean("is_edited", false)){
                        PrefUtils.putBoolean("is_edited", true);
                    }
                }


                // Commits the table rebuilds and any year updates together.
                db.setTransactionSuccessful();
            } finally{
                db.endTransaction();
            }
        }


        // version 13: add subjects (add 'banknote'); add subject to tables
        if(oldVersion < 13){
            // Adds subject_id to every subject-scoped table by copy-and-swap, tagging all existing
            // rows with subject 1, then adds the second subject.
            db.beginTransaction();
            try {

                // country
                db.execSQL("DROP TABLE IF EXISTS country_new;");
                // Key widens to (_id, subject_id), so old ids stay valid under subject 1.
                db.execSQL("CREATE TABLE country_new ("
                        +"_id INTEGER NOT NULL, "
                        +"subject_id INTEGER NOT NULL DEFAULT 1, "
                        +"title VARCHAR NOT NULL, "
                        + "PRIMARY KEY (_id, subject_id)"
                        + " );");
                // Every existing country becomes subject 1.
                db.execSQL("INSERT INTO country_new (_id, title, subject_id) "
                        +"SELECT _id, title, 1 as subject_id "
                        +"FROM country;");
                // Drop, rename, then index, as in the earlier rebuilds.
                db.execSQL("DROP TABLE country;");
                db.execSQL("ALTER TABLE country_new RENAME TO country;");
                db.execSQL("CREATE INDEX idx_country_subject ON country (subject_id);");
                db.execSQL("CREATE INDEX idx_country_title ON country (title);");


                // currency
                db.execSQL("DROP TABLE IF EXISTS currency_new;");
                db.execSQL("CREATE TABLE currency_new ("
                        +"_id INTEGER NOT NULL, "
                        +"subject_id INTEGER NOT NULL DEFAULT 1, "
                        +"title VARCHAR NOT NULL, "
                        + "PRIMARY KEY (_id, subject_id)"
                        + " );");
                db.execSQL("INSERT INTO currency_new (_id, title, subject_id) "
                        +"SELECT _id, title, 1 as subject_id "
                        +"FROM currency;");
                db.execSQL("DROP TABLE currency;");
                db.execSQL("ALTER TABLE currency_new RENAME TO currency;");
                db.execSQL("CREATE INDEX idx_currency_subject ON currency (subject_id);");
                db.execSQL("CREATE INDEX idx_currency_title ON currency (title);");


                // cointype
                db.execSQL("DROP TABLE IF EXISTS cointype_new;");
                // Final cointype layout, identical to the one in create_tables.
                db.execSQL("CREATE TABLE cointype_new ("
                        +"_id INTEGER NOT NULL, "
                        +"subject_id INTEGER NOT NULL DEFAULT 1, "
                        +"title VARCHAR NOT NULL, "
                        +"combined_title VARCHAR NOT NULL, "
                        +"country_id INTEGER NOT NULL, "
                        +"start_year INTEGER NOT NULL, "
                        +"end_year INTEGER NOT NULL, "
                        +"nominal VARCHAR NULL, "
                        +"formatted_nominal DOUBLE NULL, "
                        +"currency_id INTEGER NULL, "
                        +"km_code VARCHAR NULL, "
                        +"example1_url VARCHAR NULL, "
                        +"example2_url VARCHAR NULL, "
                        +"example_rotated BOOLEAN NOT NULL DEFAULT 0, "
                        + "PRIMARY KEY (_id, subject_id)"
                        + " );");
                // Keeps example_rotated values set or edited since version 12, and tags every row
                // with subject 1.
                db.execSQL("INSERT INTO cointype_new "
                        +"   (_id, subject_id, title, combined_title, country_id, start_year,  "
                        +"   end_year, nominal, formatted_nominal, currency_id,  "
                        +"   km_code, example1_url, example2_url, example_rotated) "
                        +"SELECT _id, 1 as subject_id, title, combined_title, country_id, start_year,  "
                        +"   end_year, nominal, formatted_nominal, currency_id,  "
                        +"   km_code, example1_url, example2_url, example_rotated "
                        +"FROM cointype; ");
                db.execSQL("DROP TABLE cointype;");
                db.execSQL("ALTER TABLE cointype_new RENAME TO cointype;");
                db.execSQL("CREATE INDEX idx_cointype_subject ON cointype (subject_id);");
                db.execSQL("CREATE INDEX idx_cointype_country ON cointype (country_id);");
                db.execSQL("CREATE INDEX idx_cointype_currency ON cointype (currency_id);");


                // unrecognized
                db.execSQL("DROP TABLE IF EXISTS unrecognized_new;");
                // AUTOINCREMENT is kept, so ids already handed out are not reused.
                db.execSQL("CREATE TABLE unrecognized_new ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +"subject_id INTEGER NOT NULL DEFAULT 1"
                        + ");");
                db.execSQL("INSERT INTO unrecognized_new (_id, subject_id) "
                        +"SELECT _id, 1 as subject_id "
                        +"FROM unrecognized;");
                db.execSQL("DROP TABLE unrecognized;");
                db.execSQL("ALTER TABLE unrecognized_new RENAME TO unrecognized;");
                db.execSQL("CREATE INDEX idx_unrecognized_subject ON unrecognized (subject_id);");


                // history_viewed
                db.execSQL("DROP TABLE IF EXISTS history_viewed_new;");
                // Adds subject_id to the history of viewed items.
                db.execSQL("CREATE TABLE history_viewed_new ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +"cointype_id INTEGER NULL, "
                        +"subject_id INTEGER NOT NULL DEFAULT 1, "
                        +"moment INTEGER NULL"
                        + ");");
                // Existing ids and moments are kept; each row gets subject 1.
                db.execSQL("INSERT INTO history_viewed_new (_id, cointype_id, subject_id, moment) "
                        +"SELECT _id, cointype_id, 1 as subject_id, moment "
                        +"FROM history_viewed;");
                db.execSQL("DROP TABLE history_viewed;");
                db.execSQL("ALTER TABLE history_viewed_new RENAME TO history_viewed;");
                // Uniqueness becomes (cointype_id, subject_id); all copied rows share subject 1
                // and were unique by cointype_id, so no conflict arises.
                db.execSQL("CREATE UNIQUE INDEX idx_history_viewed_cointype ON history_viewed (cointype_id, subject_id);");
                db.execSQL("CREATE INDEX idx_history_viewed_subject ON history_viewed (subject_id);");


                // history_received
                db.execSQL("DROP TABLE IF EXISTS history_received_new;");
                // Same final layout as in create_tables.
                db.execSQL("CREATE TABLE history_received_new ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +"cointype_id INTEGER NULL, "
                        +"unrecognized_id INTEGER NULL, "
                        +"subject_id INTEGER NOT NULL DEFAULT 1, "
                        +"link VARCHAR NULL, "
                        +"json VARCHAR NULL, "
                        +"moment INTEGER NULL"
                        + "); ");
                // Keeps link and json values as they were, adding subject 1 to each row.
                db.execSQL("INSERT INTO history_received_new "
                        +"   (_id, cointype_id, unrecognized_id, subject_id, link, json, moment) "
                        +"SELECT _id, cointype_id, unrecognized_id, 1 as subject_id, link, json, moment FROM history_received;");
                db.execSQL("DROP TABLE history_received;");
                db.execSQL("ALTER TABLE history_received_new RENAME TO history_received;");
                db.execSQL("CREATE INDEX idx_history_received_cointype ON history_received (cointype_id, subject_id);");
                db.execSQL("CREATE INDEX idx_history_received_unrecognized ON history_received (unrecognized_id, subject_id);");
                db.execSQL("CREATE INDEX idx_history_received_subject ON history_received (subject_id);");
                // Link stays unique across all subjects, not per subject.
                db.execSQL("CREATE UNIQUE INDEX idx_history_received_link ON history_received (link);");


                // subject
                db.execSQL("INSERT INTO subject (_id, title) VALUES "
                        +"(2, 'banknote');");


                // The banknote row was inserted just before; committing here applies it together
                // with all the subject rebuilds, or none of them.
                db.setTransactionSuccessful();
            } finally{
                db.endTransaction();
            }
        }


        // version 15: add collections and country codes
        if(oldVersion < 15){
            // Adds collections, their link table to coins and country codes; all three are dropped
            // first, so any rows in them are lost.
            db.beginTransaction();
            try {

                // collection
                db.execSQL("DROP TABLE IF EXISTS collection;");
                // Same definition as in create_tables.
                db.execSQL("CREATE TABLE collection ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +"created INTEGER NULL, "
                        +"subject_id INTEGER NOT NULL DEFAULT 1, "
                        +"sort INTEGER NOT NULL DEFAULT 0, "
                        +"title VARCHAR NULL, "
                        +"description VARCHAR NULL "
                        + "); ");
                db.execSQL("CREATE INDEX idx_collection_subject_title ON collection (subject_id, title);");


                // coin_collection
                db.execSQL("DROP TABLE IF EXISTS coin_collection;");
                // Link table between coin and collection, created empty.
                db.execSQL("CREATE TABLE coin_collection ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +"coin_id INTEGER NOT NULL DEFAULT 0, "
                        +"collection_id INTEGER NOT NULL DEFAULT 0 "
                        + "); ");
                // Each coin can join a given collection once.
                db.execSQL("CREATE UNIQUE INDEX idx_coin_collection_unique ON coin_collection (coin_id, collection_id);");
                db.execSQL("CREATE INDEX idx_coin_collection_collection ON coin_collection (collection_id);");


                // country_code
                db.execSQL("DROP TABLE IF EXISTS country_code;");
                // Created empty; filled by code that writes country codes.
                db.execSQL("CREATE TABLE country_code ("
                        +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +"subject_id INTEGER NOT NULL DEFAULT 1, "
                        +"country_id INTEGER NOT NULL DEFAULT 0, "
                        +"code VARCHAR NULL"
                        + "); ");
                db.execSQL("CREATE INDEX idx_country_code_country_subject ON country_code (country_id, subject_id);");
                db.execSQL("CREATE INDEX idx_country_code_code_subject ON country_code (code, subject_id);");


                // Commits the last step; its test matches DATABASE_VERSION.
                db.setTransactionSuccessful();
            } finally{
                db.endTransaction();
            }
        }


        // Reached only when no step threw; steps committed before a failure stay committed, since
        // each has its own transaction.
        MLog.d("Catalog:", "DB update_tables");
    }
    
}
