/*
 * Keeps the share links the user has received in the history_received table and turns each link's
 * stored server JSON into display data. add records a link: if the link is already stored it only
 * refreshes the row's moment, otherwise it inserts a new row and trims the table to the 25 newest
 * rows; either way it reports a sharing counter to YandexMetrica. The static readers build objects
 * through getInstance, which relies on a fixed column order. The instance accessors parse json on
 * first use with MainParser.parse_get_sharelink, cache the result in the shared DATA bundle, and
 * return an empty or default value unless that bundle reports success.
 */
package ru.pribeto.catalog.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.parsers.MainParser;
import ru.pribeto.catalog.utils.MLog;

public class History_received {
    static final String LOG_TAG = "Catalog:models:HRecieved:";
    static final String DB_TABLE = "history_received";

    /**
     * Public mirrors of the table columns; add always inserts unrecognized_id as 0, so only save
     * can store a different value.
     */
    public long id, cointype_id, subject_id, unrecognized_id, moment;
    public String link, json;

    private History_received(long id, long cointype_id, long unrecognized_id, long subject_id, String link, String json, long moment) {
        this.id = id;
        this.cointype_id = cointype_id;
        this.unrecognized_id = unrecognized_id;
        this.subject_id = subject_id;
        this.link = link;
        this.json = json;
        this.moment = moment;
    }

    /**
     * Reads columns by position, so the cursor must list _id, cointype_id, unrecognized_id,
     * subject_id, link, json, moment in that order; every query in this class builds sel_cols that
     * way, and a new query must do the same.
     */
    public static History_received getInstance(Cursor c) {
        return new History_received(
                c.getLong(0)
                , c.getLong(1)
                , c.getLong(2)
                , c.getLong(3)
                , c.getString(4)
                , c.getString(5)
                , c.getLong(6));
    }

    /**
     * The link is the lookup key: for a link already stored only moment changes, and the
     * cointype_id, subject_id and json passed in are ignored. Returns null when the insert fails,
     * because insert then gives -1 and getById(-1) finds no row.
     */
    public static History_received add(DB db, long cointype_id, long subject_id, String link, String json) {
        db.checkDBOpen();

        History_received result = null;

        ContentValues cv = new ContentValues();

        // обновляем moment
        cv.put("moment", System.currentTimeMillis());

        String sel_where = "link = ?", sel_args[] = { link };
        String sel_cols[] = {
                "_id"
                , "cointype_id"
                , "unrecognized_id"
                , "subject_id"
                , "link"
                , "json"
                , "moment"
        };
        // Reads the row for this link before any write, so the branch below can tell an update
        // from an insert.
        Cursor c = db.getWritableDatabase().query(DB_TABLE, sel_cols, sel_where, sel_args, null, null, null);

        if(c.moveToFirst()) { // если запись существует
            // Only the moment column is in cv at this point, so every row with this link gets a
            // new timestamp and nothing else changes.
            db.getWritableDatabase().update(DB_TABLE, cv, sel_where, sel_args);
            result = getInstance(c);
            MLog.d(LOG_TAG, "update history_received link=" + link);
        }
        else { // если записи нет
            // заполняем все данные
            cv.put("cointype_id", cointype_id);
            cv.put("unrecognized_id", 0);
            cv.put("subject_id", subject_id);
            cv.put("link", link);
            cv.put("json", json);
            cv.put("moment", System.currentTimeMillis());

            long id = db.getWritableDatabase().insert(DB_TABLE, null, cv);
            // Re-reads the inserted row so the returned object carries the _id that the database
            // assigned.
            result = getById(db, id);
            MLog.d(LOG_TAG, "insert history_received link=" + link);

            // удаляем все записи, кроме последних 25
            int max = 25;
            // Keeps the 25 rows with the largest moment and deletes the rest; for example, the
            // 26th insert removes the single oldest row. The update branch needs no trim because
            // the row count does not change there.
            String query = "DELETE FROM " + DB_TABLE + " WHERE _id NOT IN (SELECT _id FROM " + DB_TABLE + " ORDER BY moment DESC LIMIT ?)";
            db.getWritableDatabase().execSQL(query, new String[]{String.valueOf(max)});
        }
        c.close();

        // репорт в YandexMetrica
        UserProfile.Builder up_builder = UserProfile.newBuilder();
        // A subject_id of 2 bumps the BonsMySharing counter and any other value bumps
        // CoinsMySharing, by one per call, whether the row was inserted or updated.
        if(subject_id == 2)
            up_builder.apply(Attribute.customCounter("BonsMySharing").withDelta(1));
        else
            up_builder.apply(Attribute.customCounter("CoinsMySharing").withDelta(1));
        YandexMetrica.reportUserProfile(up_builder.build());

        return result;
    }

    /**
     * Writes every field back to the row whose _id equals id. Returns false when no such row
     * exists or the update touches nothing.
     */
    public boolean save(DB db) {
        db.checkDBOpen();

        boolean result;

        ContentValues cv = new ContentValues();
        cv.put("cointype_id", cointype_id);
        cv.put("unrecognized_id", unrecognized_id);
        cv.put("subject_id", subject_id);
        cv.put("link", link);
        cv.put("json", json);
        cv.put("moment", moment);

        String sel_where = "_id = ?", sel_args[] = { String.valueOf(id) };
        // This query only checks that the row exists before the update; none of its columns are
        // read.
        Cursor c = db.getWritableDatabase().query(DB_TABLE, null, sel_where, sel_args, null, null, null);
        if(c.moveToFirst()) { // если запись существует
            result = db.getWritableDatabase().update(DB_TABLE, cv, sel_where, sel_args) > 0;
        } else { // если записи нет
            result = false;
        }
        c.close();

        // The cache is cleared because json may have changed, so the next accessor parses the
        // saved text again instead of returning stale data.
        DATA = null;
        return result;
    }

    /**
     * Returns one "subject_cointype" string per distinct cointype_id above 0; for example, subject
     * 2 with cointype 57 gives "2_57".
     */
    public static String[] get_cointype_ids(DB db) {
        db.checkDBOpen();

        ArrayList<String> result = new ArrayList<>();

        String cols[] = { "subject_id", "cointype_id" };
        String where = "cointype_id > 0";
        // Groups by cointype_id only, so if rows with the same cointype differ in subject_id,
        // SQLite takes the subject_id from one of those rows.
        Cursor c = db.getWritableDatabase().query(DB_TABLE, cols, where, null, "cointype_id", null, null);
        while(c.moveToNext()) {
            String t = c.getLong(0) + "_" + c.getLong(1);
            result.add(t);
        }
        c.close();

        return result.toArray(new String[0]);
    }

    /**
     * Returns the row with this _id, or null if there is none.
     */
    public static History_received getById(DB db, long id) {
        db.checkDBOpen();

        History_received result = null;

        String sel_where = "_id=?", sel_args[] = { String.valueOf(id) };
        String sel_cols[] = {
                "_id"
                , "cointype_id"
                , "unrecognized_id"
                , "subject_id"
                , "link"
                , "json"
                , "moment"
        };
        Cursor c = db.getWritableDatabase().query(DB_TABLE, sel_cols, sel_where, sel_args, null, null, null);
        if(c.moveToFirst()) { // если запись существует
            result = getInstance(c);
        }
        c.close();
        return result;
    }

    /**
     * Returns only the first row matching the link, or null if none matches.
     */
    public static History_received getByLink(DB db, String link) {
        db.checkDBOpen();

        History_received result = null;

        String sel_where = "link=?", sel_args[] = { link };
        String sel_cols[] = {
                "_id"
                , "cointype_id"
                , "unrecognized_id"
                , "subject_id"
                , "link"
                , "json"
                , "moment"
        };
        Cursor c = db.getWritableDatabase().query(DB_TABLE, sel_cols, sel_where, sel_args, null, null, null);
        if(c.moveToFirst()) { // если запись существует
            result = getInstance(c);
        }
        c.close();
        return result;
    }

    /**
     * The query is limited to one row, so this only answers whether the table holds at least one
     * entry.
     */
    public static boolean exists(DB db) {
        db.checkDBOpen();

        Cursor c = db.getWritableDatabase().query(DB_TABLE, null, null, null, null, null, null, "1");
        boolean result = c.moveToFirst();
        c.close();

        return result;
    }

    /**
     * Loads every row, newest moment first.
     */
    public static ArrayList<History_received> getAll(DB db) {
        db.checkDBOpen();

        ArrayList<History_received> result = new ArrayList<>();

        String sel_cols[] = {
                "_id"
                , "cointype_id"
                , "unrecognized_id"
                , "subject_id"
                , "link"
                , "json"
                , "moment"
        };
        String sel_order = "moment DESC";
        Cursor c = db.getWritableDatabase().query(DB_TABLE, sel_cols, null, null, null, null, sel_order);
        while(c.moveToNext()) {
            result.add(getInstance(c));
        }
        c.close();

        return result;
    }

    /**
     * Shows only a short time for a moment that falls today, otherwise a medium date plus a short
     * time, in the device's default time zone.
     */
    public String momentTime() {
        DateFormat date_format;
        if(DateUtils.isToday(moment))
            date_format = DateFormat.getTimeInstance(DateFormat.SHORT);
        else
            date_format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        date_format.setTimeZone(TimeZone.getDefault());
        String date = date_format.format(new Date(moment));

        return date;
    }

    /**
     * Parsed form of json, filled on demand by whichever accessor runs first and then shared by
     * all of them. It is cleared only by save, so assigning json directly without saving leaves
     * the old parse in use.
     */
    private Bundle DATA = null;
    /**
     * True only for a successful tsl_ct2photo link that has at least one non-empty image1 or
     * image2 URL.
     */
    public boolean isImages() {
        if(json == null || json.isEmpty())
            return false;

        if(DATA == null) {
            MainParser main_parser = new MainParser();
            DATA = main_parser.parse_get_sharelink(json);
        }

        boolean result = false;
        if(DATA.getBoolean("success", false)) {
            String type = DATA.getString("type", "");
            if(type.equals("tsl_ct2photo")) { // если список монет на фото
                String url1 = DATA.getString("image1"),
                        url2 = DATA.getString("image2");
                if((url1 != null && !url1.isEmpty()) || (url2 != null && !url2.isEmpty()))
                    result = true;
            }
        }
        return result;
    }
    /**
     * Returns image1 for any successful link type, and an empty string when the key is missing.
     */
    public String side1_url() {
        if(json == null || json.isEmpty())
            return "";

        if(DATA == null) {
            MainParser main_parser = new MainParser();
            DATA = main_parser.parse_get_sharelink(json);
        }

        String url = "";

        if(DATA.getBoolean("success", false))
            url = DATA.getString("image1", "");

        return url;
    }
    /**
     * Same as side1_url, but for the image2 key.
     */
    public String side2_url() {
        if(json == null || json.isEmpty())
            return "";

        if(DATA == null) {
            MainParser main_parser = new MainParser();
            DATA = main_parser.parse_get_sharelink(json);
        }

        String url = "";

        if(DATA.getBoolean("success", false))
            url = DATA.getString("image2", "");

        return url;
    }

    /**
     * link_type is what the statistic and collection accessors test before reading their
     * type-specific keys.
     */
    public String link_type() {
        if(json == null || json.isEmpty())
            return "";

        if(DATA == null) {
            MainParser main_parser = new MainParser();
            DATA = main_parser.parse_get_sharelink(json);
        }

        String type = "";

        if(DATA.getBoolean("success", false))
            type = DATA.getString("type", "");

        return type;
    }

    /**
     * Returns the list stored under "coins"; it returns a new empty list when json is empty,
     * parsing failed, the key is missing or the stored value is null, so callers never get null.
     */
    public ArrayList<Coin> getCoins() {
        if(json == null || json.isEmpty())
            return new ArrayList<>();

        if(DATA == null) {
            MainParser main_parser = new MainParser();
            DATA = main_parser.parse_get_sharelink(json);
        }

        ArrayList<Coin> result = new ArrayList<>();

        if(DATA.getBoolean("success", false)) {
            if(DATA.containsKey("coins")) {
                result = DATA.getParcelableArrayList("coins");
                if (result == null)
                    result = new ArrayList<>();
            }
        }

        return result;
    }

    /**
     * Needs an activity context to resolve string resources and returns "" without one. Example:
     * subject 1, a flag with id 5 titled F, country C and nominal 100 of currency R give "<coin
     * tab label>. F. C. 100 R.".
     */
    public String getCollectionInfo(DB db) {
        if(json == null || json.isEmpty())
            return "";

        if(DATA == null) {
            MainParser main_parser = new MainParser();
            DATA = main_parser.parse_get_sharelink(json);
        }

        Context activityContext = UILApplication.getActivityContext();
        if(activityContext == null)
            return "";

        String result = "";

        if(DATA.getBoolean("success", false)) {
            if (link_type().equals("tsl_collection")) {
                // "монеты. Россия. Банк территории Индийского океана (BIOT). 135 000 000 песет"

                // монеты
                long subj_id = DATA.getLong("subject_id");
                result += activityContext.getString(subj_id == 2 ? R.string.tab_banknote : R.string.tab_coin); // коллекция

                // Россия
                Flag flag = DATA.getParcelable("flag");
                String collection = DATA.getString("collection", "");
                if(flag != null) {
                    // Flag id 103 is shown with the personal_collection string, followed by the
                    // collection name in parentheses when that name is not empty.
                    if(flag.id == 103) { // личная коллекция
                        result += ". " + activityContext.getString(R.string.personal_collection);
                        if (!collection.isEmpty())
                            result += " (" + collection + ")";
                    } else {
                        result += ". " + flag.localizedTitle();
                    }
                }

                // Банк территории Индийского океана (BIOT)
                Country country = DATA.getParcelable("country");
                if(country != null)
                    result += ". " + country.title;

                // 135 000 000 песет
                Nominal nominal = DATA.getParcelable("nominal");
                if(nominal != null)
                    result += ". " + nominal.nominal + " " + nominal.currency.title;

                // The final period is added only when something was built, and always is here
                // because the tab label comes first.
                if(!result.isEmpty())
                    result += ".";
            }
        }

        return result;
    }

    /**
     * Получить тип статистики (1 - стандартная, 2 - коллекция, 3 - серия).
     * Для других типов ссылок возвращает 0
     * @return тип статистики для ссылок tsl_statistic
     */
    public int getStatisticType() {
        // A missing stat_type also yields 0, just like a link that is not a statistic.
        if(json == null || json.isEmpty())
            return 0;

        if(DATA == null) {
            MainParser main_parser = new MainParser();
            DATA = main_parser.parse_get_sharelink(json);
        }

        int result = 0;
        if(DATA.getBoolean("success", false)) {
            if (link_type().equals("tsl_statistic")) {
                result = DATA.getInt("stat_type", 0);
            }
        }

        return result;
    }

    /**
     * Returns the statistic link's "url" value, and "" for every other link type.
     */
    public String getStatisticUrl() {
        if(json == null || json.isEmpty())
            return "";

        if(DATA == null) {
            MainParser main_parser = new MainParser();
            DATA = main_parser.parse_get_sharelink(json);
        }

        String result = "";
        if(DATA.getBoolean("success", false)) {
            if (link_type().equals("tsl_statistic")) {
                result = DATA.getString("url", "");
            }
        }

        return result;
    }

    /**
     * Example: subject 2 with stat_type 2, collection "X", country C and flag F gives "<banknote
     * tab label>. <statistic label>. <collection title label> "X". C (F)". A stat_type other than
     * 1 to 3 adds no type segment.
     */
    public String getStatisticInfo() {
        if(json == null || json.isEmpty())
            return "";

        if(DATA == null) {
            MainParser main_parser = new MainParser();
            DATA = main_parser.parse_get_sharelink(json);
        }

        Context activityContext = UILApplication.getActivityContext();
        if(activityContext == null)
            return "";

        String result = "";

        if(DATA.getBoolean("success", false)) {
            if (link_type().equals("tsl_statistic")) {
                // "монеты. Статистика. Серия. Россия (РФ)"

                // монеты
                long subj_id = DATA.getLong("subject_id");
                result += activityContext.getString(subj_id == 2 ? R.string.tab_banknote : R.string.tab_coin) + ". "; // метка вкладки

                // Статистика
                result += activityContext.getString(R.string.menu_statistic); // статистика

                // Серия
                int stat_type = DATA.getInt("stat_type");
                if(stat_type == 3) { // серия
                    result += ". " + activityContext.getString(R.string.statistic_series_title);
                } else if(stat_type == 2){ // коллекция
                    result += ". " + activityContext.getString(R.string.statistic_collection_title);
                    Collection collection = DATA.getParcelable("collection");
                    if(collection != null) {
                        result += " \"" + collection.title +  "\"";
                    }
                } else if(stat_type == 1) { // стандартная
                    result += ". " + activityContext.getString(R.string.statistic_standard_title);
                }

                // Россия (РФ)
                Country country = DATA.getParcelable("country");
                if(country != null)
                    result += ". " + country.title;
                Flag flag = DATA.getParcelable("flag");
                if(flag != null)
                    result += " (" + flag.title + ")";
            }
        }

        return result;
    }

    /**
     * Returns null unless a successful tsl_statistic link carries stat_data.
     */
    public Statistic.CollectionStat getStatData() {
        if(json == null || json.isEmpty())
            return null;

        if(DATA == null) {
            MainParser main_parser = new MainParser();
            DATA = main_parser.parse_get_sharelink(json);
        }

        Statistic.CollectionStat result = null;
        if(DATA.getBoolean("success", false)) {
            if (link_type().equals("tsl_statistic")) {
                if(DATA.containsKey("stat_data"))
                    result = DATA.getParcelable("stat_data");
            }
        }

        return result;
    }

    /**
     * Looks up the flag named by access_field and returns false when the key is missing or the
     * link is not a successful tsl_statistic link.
     */
    public boolean getStatAccess(String access_field) {
        if(json == null || json.isEmpty())
            return false;

        if(DATA == null) {
            MainParser main_parser = new MainParser();
            DATA = main_parser.parse_get_sharelink(json);
        }

        boolean result = false;
        if (DATA.getBoolean("success", false)) {
            if (link_type().equals("tsl_statistic")) {
                if (DATA.containsKey(access_field)) {
                    result = DATA.getBoolean(access_field);
                }
            }
        }
        return result;
    }

    /**
     * Returns null when map_data is missing. The cast succeeds only if the parser stored an array
     * whose runtime type is Statistic.ISOCode[].
     */
    public Statistic.ISOCode[] getMapData() {
        if(json == null || json.isEmpty())
            return null;

        if(DATA == null) {
            MainParser main_parser = new MainParser();
            DATA = main_parser.parse_get_sharelink(json);
        }

        Statistic.ISOCode[] result = null;
        if(DATA.getBoolean("success", false)) {
            if (link_type().equals("tsl_statistic")) {
                if(DATA.containsKey("map_data")) {
                    Parcelable[] tmp = DATA.getParcelableArray("map_data");
                    if (tmp != null)
                        result = (Statistic.ISOCode[]) tmp;
                }
            }
        }

        return result;
    }
}
