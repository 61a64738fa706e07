/*
 * Represents a user's own collection, stored as one row of the "collection" table, and can be
 * passed between components as a Parcelable. Instances come from cursor rows through getInstance,
 * or are built with id 0 and then inserted by save. save, delete and updateSorting set the shared
 * "is_edited" preference. save and delete also queue a user-profile report on one static
 * background thread, and that report counts collections per subject. The read helpers fill lists
 * ordered by sort, then by newest created, and getCollections(db, subject_id) also adds a
 * per-collection item count in amount.
 */
package ru.pribeto.catalog.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class Collection implements Parcelable {

    final static String LOG_TAG = "Catalog:models:Collection:";

    public final static String DB_TABLE = "collection";

    /**
     * One worker thread shared by every instance, so reports queued from save and delete run one
     * at a time, in the order they were submitted.
     */
    private static final ExecutorService STAT_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 0 marks an unsaved collection, and save then inserts a new row. delete resets it to 0 after
     * a successful removal. After a failed insert it holds the value returned by insert (-1).
     */
    public long id;
    /**
     * Milliseconds timestamp. getCollections uses it as the second ordering key, newest first.
     */
    public long created;
    public long subject_id;
    /**
     * New rows are inserted with 0, and updateSorting numbers rows from 1. With ordering "sort,
     * created DESC", unsorted new collections therefore come before reordered ones, for example
     * sort 0 ahead of sort 1.
     */
    public int sort;
    public String title;
    public String description;

    /** Кол-во монет/банкнот в коллекции. Для текущего subject_id */
    public int amount;

    /**
     * Arguments follow the table's column order, which getInstance relies on.
     */
    public Collection(long id, long created, long subject_id, int sort, String title, String description) {
        this.id = id;
        this.created = created;
        this.subject_id = subject_id;
        this.sort = sort;
        this.title = title;
        this.description = description;
    }

    /**
     * For a collection not yet in the database. id 0 sends save down its insert path, which sets
     * created and sort itself.
     */
    public Collection(long subject_id, String title, String description) {
        this.id = 0;
        this.created = 0;
        this.subject_id = subject_id;
        this.sort = 0;
        this.title = title;
        this.description = description;
    }

    /**
     * Reads columns by position, so it expects the row order _id, created, subject_id, sort,
     * title, description. Every query here passes null columns to get that full order. amount
     * stays 0.
     */
    public static Collection getInstance(Cursor c) {
        return new Collection(c.getLong(0), c.getLong(1), c.getLong(2), c.getInt(3), c.getString(4), c.getString(5));
    }

    public void dump() {
        MLog.d(LOG_TAG, " id = " + this.id);
        MLog.d(LOG_TAG, " subject_id = " + this.subject_id);
        MLog.d(LOG_TAG, " title = " + this.title);
    }

    @Override
    public int describeContents() {return 0;}

    /**
     * The field order must match the private Parcel constructor. amount is not written, so a
     * collection passed through a Parcel arrives with amount 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeLong(created);
        parcel.writeLong(subject_id);
        parcel.writeInt(sort);
        parcel.writeString(title);
        parcel.writeString(description);
    }

    private Collection(Parcel parcel) {
        this.id = parcel.readLong();
        this.created = parcel.readLong();
        this.subject_id = parcel.readLong();
        this.sort = parcel.readInt();
        this.title = parcel.readString();
        this.description = parcel.readString();
    }

    @SuppressWarnings("ConstantConditions")
    public boolean save(DB db) {
        // Counts as a user edit: it sets the preference and may queue the profile report.
        return save(db, true);
    }

    @SuppressWarnings("ConstantConditions")
    public boolean save(DB db, boolean compareIsEdited) {
        db.checkDBOpen();
        boolean result = false;
        boolean changed = false;
        ContentValues values = new ContentValues();
        values.put("title", this.title);
        values.put("description", this.description);

        // One argument array serves both the existence query and the update.
        String[] args = {String.valueOf(id)};

        //проверяем, существует ли запись
        if(id > 0) {
            // A positive id is looked up first. If the row exists, only title and description are
            // updated. If it does not, a row is inserted under this same id with every column.
            Cursor c = db.getWritableDatabase().query(DB_TABLE, null, "_id=?", args, null, null, null);
            if(c.moveToFirst()) {
                int updCount = db.getWritableDatabase().update(DB_TABLE, values, "_id=?", args);
                result = updCount > 0;
            } else {
                changed = true;
                values.put("_id", this.id);
                // With compareIsEdited false, the created value already held in the object is kept
                // instead of the current time.
                values.put("created", compareIsEdited ? System.currentTimeMillis() : this.created);
                values.put("subject_id", this.subject_id);
                values.put("sort", this.sort);
                // insert returns -1 on failure, so id becomes -1 and result is false.
                this.id = db.getWritableDatabase().insert(DB_TABLE, null, values);
                result = this.id > 0;
            }
            c.close();
        } else {
            // For an id of 0 or below, SQLite assigns the new id. The row gets the current time
            // and sort 0, whatever this.sort holds.
            changed = true;
            values.put("created", System.currentTimeMillis());
            values.put("subject_id", this.subject_id);
            values.put("sort", 0);
            this.id = db.getWritableDatabase().insert(DB_TABLE, null, values);
            result = id > 0;
        }

        // The preference is read first so the flag is written only once, the first time it is
        // still false.
        if(compareIsEdited && !PrefUtils.getBoolean("is_edited", false)) {
            PrefUtils.putBoolean("is_edited", true);
        }

        // Only inserts change the number of collections, so a plain title or description update
        // queues no report.
        if(compareIsEdited && changed) {
            // Runs on a shared single-thread executor so the count queries and the report stay off
            // the caller's thread.
            STAT_EXECUTOR.execute(() -> CountCollections2YMProfile(db));
        }

        // The profile report may still be pending when this returns, because it runs on
        // STAT_EXECUTOR.
        return result;
    }

    /**
     * Удаление из таблицы  и из сохраненных связей в coin_collection.
     */
    public boolean delete(DB db) {
        // Counts as a user edit and always queues the profile report.
        return delete(db, true);
    }

    /**
     * Удаление из таблицы  и из сохраненных связей в coin_collection.
     */
    public boolean delete(DB db, boolean compareIsEdited) {
        // The coin links are removed before the collection row, so no coin_collection entry points
        // at a deleted collection. This holds even when the row delete then matches nothing.
        MLog.d(LOG_TAG, "delete id=" + this.id);
        db.checkDBOpen();
        //Удаляем связку
        Coin.deleteCoinsFromCollection(db, this);

        //Удаляем из таблицы
        String[] args = {String.valueOf(this.id)};
        // True only if a row with this id was removed.
        boolean result = db.getWritableDatabase().delete(DB_TABLE, "_id=?", args) > 0;
        if(result) {
            // An id of 0 makes a later save on this object insert a fresh row.
            this.id = 0; //обнуляем id
        }

        if(compareIsEdited && !PrefUtils.getBoolean("is_edited", false)) {
            PrefUtils.putBoolean("is_edited", true);
        }

        // Unlike save, the report is queued whether or not a row was actually deleted.
        if(compareIsEdited) {
            STAT_EXECUTOR.execute(() -> CountCollections2YMProfile(db));
        }

        return result;
    }

    /**
     * Counts collections for subject 1 and subject 2 and sends both as numeric attributes in a
     * single user-profile report. save and delete run it on STAT_EXECUTOR, and it opens two count
     * queries through getCount.
     */
    public static void CountCollections2YMProfile(DB db) {
        UserProfile.Builder profile = UserProfile.newBuilder();

        int coinCount = getCount(db, 1L);
        profile.apply(Attribute.customNumber("PersonalCollectionsCoins").withValue(coinCount));

        int bonCount = getCount(db, 2L);
        profile.apply(Attribute.customNumber("PersonalCollectionsBons").withValue(bonCount));

        YandexMetrica.reportUserProfile(profile.build());
    }

    /**
     * Same pattern as CountCollections2YMProfile, but the values are item sums from getCountItems
     * for subjects 1 and 2.
     */
    public static void CountItems2YMProfile(DB db) {
        UserProfile.Builder profile = UserProfile.newBuilder();

        int coinCount = getCountItems(db, 1L);
        profile.apply(Attribute.customNumber("CoinsInPersonalCollections").withValue(coinCount));

        int bonCount = getCountItems(db, 2L);
        profile.apply(Attribute.customNumber("BonsInPersonalCollections").withValue(bonCount));

        YandexMetrica.reportUserProfile(profile.build());
    }

    /**
     * Returns null when no row has this id. amount is left at 0.
     */
    public static Collection getById(DB db, long id) {
        db.checkDBOpen();
        Collection collection = null;
        String[] args = {String.valueOf(id)};
        Cursor c = db.getWritableDatabase().query(DB_TABLE, null, "_id=?", args, null, null, null);
        if(c.moveToFirst()) {
            collection = Collection.getInstance(c);
        }
        c.close();
        return collection;
    }

    /**
     * Существует ли В БД коллекция с таким названием в заданном направлении.
     * @param db - DB
     * @param subject_id - 1 (монеты) или 2 (банкноты)
     * @param nameTitle - имя
     * @param excludedCollection - игнорируемая коллекция
     * @return boolean
     */
    @SuppressWarnings("ConstantConditions")
    public static boolean isExists(DB db, long subject_id, String nameTitle, Collection excludedCollection) {
        // Passing the collection being edited excludes its own row. For example, renaming
        // collection 5 to a title it already has finds no duplicate, while another collection with
        // that title does.
        db.checkDBOpen();
        String where;
        String[] args;

        if(excludedCollection != null) {
            args = new String[] {String.valueOf(subject_id), nameTitle, String.valueOf(excludedCollection.id)};
            where = "subject_id = ? AND title = ? AND _id <> ?";
        } else {
            args = new String[] {String.valueOf(subject_id), nameTitle};
            where = "subject_id = ? AND title = ?";
        }

        boolean result = false;
        Cursor c = db.getWritableDatabase().query(DB_TABLE, null, where, args, null, null, null);
        // The loop walks every match, but any single row is enough to make the result true.
        while(c.moveToNext()) {
            result = true;
        }
        c.close();
        return result;
    }

    /**
     * Each returned collection's amount is filled by Coin.getCount, which costs one extra query
     * per row.
     */
    public static ArrayList<Collection> getCollections(DB db, long subject_id) {
        db.checkDBOpen();
        ArrayList<Collection> collections = new ArrayList<>();
        String[] args = {String.valueOf(subject_id)};
        // Rows never reordered (sort 0) come first, newest first among rows with equal sort. This
        // matches the order updateSorting later writes back.
        Cursor c = db.getWritableDatabase().query(DB_TABLE, null, "subject_id = ?", args, null, null, "sort, created DESC");
        while(c.moveToNext()) {
            Collection col = Collection.getInstance(c);
            col.amount = Coin.getCount(db, col);
            collections.add(col);
        }
        c.close();
        return collections;
    }

    /**
     * Возвращает коллекции, в которых находится заданная монета.
     * @param db - DB
     * @param coin - Coin
     * @return ArrayList<Collection>
     */
    public static ArrayList<Collection> getCollections(DB db, Coin coin) {
        db.checkDBOpen();
        ArrayList<Collection> collections = new ArrayList<>();

        //collection._id in (?,?,?)
        StringBuilder where = new StringBuilder("_id in (");
        // Builds one placeholder per id. For example, collection_ids [3, 7] gives "_id in (?,?)"
        // with parameters {"3", "7"}. amount is not filled here.
        int length = coin.collection_ids.size();
        String[] parameters = new String[length];
        for (int i = 0; i < length; i++) {
            where.append(i == 0 ? "?" : ",?");
            parameters[i] = String.valueOf(coin.collection_ids.get(i));
        }
        where.append(")");

        Cursor c = db.getWritableDatabase().query(DB_TABLE, null, where.toString(), parameters, null, null, "sort, created DESC");
        while(c.moveToNext()) {
            Collection col = Collection.getInstance(c);
            collections.add(col);
        }
        c.close();
        return collections;
    }

    /**
     * Все коллекции, независимо от направления.
     * @param db - DB
     * @return ArrayList<Collection>
     */
    public static ArrayList<Collection> getAllCollections(DB db) {
        db.checkDBOpen();
        ArrayList<Collection> collections = new ArrayList<>();
        // No filter and no ORDER BY, so row order is whatever the database returns, and amount
        // stays 0.
        Cursor c = db.getWritableDatabase().query(DB_TABLE, null, null, null, null, null, null);
        while(c.moveToNext()) {
            collections.add(Collection.getInstance(c));
        }
        c.close();
        return collections;
    }

    /**
     * Обновляет в БД сортировку переданных коллекций.
     * @param db - DB
     * @param collections - ArrayList<Collection>
     */
    public static void updateSorting(DB db, ArrayList<Collection> collections) {
        db.checkDBOpen();
        // The transaction writes all new sort values or none of them when an update throws,
        // because endTransaction then rolls back.
        db.getWritableDatabase().beginTransaction();
        try {
            int i = 0;
            String[] args = {"0"};
            // One ContentValues object and one argument array are reused. Each pass only replaces
            // the sort value and the id.
            ContentValues values = new ContentValues();

            for(Collection collection : collections) {
                // The list position becomes the stored sort, starting at 1. For a list [A, B, C],
                // A gets 1, B gets 2 and C gets 3.
                values.put("sort", ++i);
                args[0] = String.valueOf(collection.id);
                db.getWritableDatabase().update(DB_TABLE, values, "_id=?", args);
            }
            db.getWritableDatabase().setTransactionSuccessful();

            // The preference is set only after every update has run without throwing.
            if(!PrefUtils.getBoolean("is_edited", false)) {
                PrefUtils.putBoolean("is_edited", true);
            }
        } finally {
            db.getWritableDatabase().endTransaction();
        }
    }

    /**
     * Возвращает, отличается ли текущий порядок от переданного.
     */
    public static boolean isDifferentOrder(List<Collection> orderList, List<Collection> list) {
        // Lists of different sizes always count as a different order. Otherwise the ids are
        // compared position by position.
        if(orderList.size() != list.size()) {
            return true;
        }
        Iterator<Collection> orderListIterator = orderList.iterator();
        Iterator<Collection> listIterator = list.iterator();
        Collection collection, order;
        while(orderListIterator.hasNext()) {
            order = orderListIterator.next();
            // The sizes were checked equal above, so listIterator still has an element whenever
            // orderListIterator does.
            collection = listIterator.next();
            if(order.id != collection.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Кол-во коллекций в заданном направлении.
     */
    public static int getCount(DB db, long subject_id) {
        db.checkDBOpen();
        // COUNT(*) always returns exactly one row, even when it is 0, so moveToFirst and getInt(0)
        // always have a value to read.
        String[] columns = {"COUNT(*) as total"};
        String[] args = {String.valueOf(subject_id)};
        Cursor c = db.getWritableDatabase().query(Collection.DB_TABLE, columns, "subject_id = ?", args, null, null, null);
        c.moveToFirst();
        int total = c.getInt(0);
        c.close();
        return total;
    }

    /**  Кол-во монет/банкнот в коллекциях заданного направления.*/
    public static int getCountItems(DB db, long subject_id) {
        db.checkDBOpen();

        // Joins links to coins and collections, then sums coin.amount. A coin with amount 3 adds
        // 3, and a coin linked to two collections of the subject is counted in both. When nothing
        // matches, SQL SUM yields NULL.
        String query = "    SELECT SUM(coin.amount)\n" +
                "    FROM coin_collection, coin, collection\n" +
                "    WHERE coin_collection.coin_id = coin._id\n" +
                "      AND coin_collection.collection_id = collection._id\n" +
                "      AND collection.subject_id = ?\n";
        Cursor cursor = db.getWritableDatabase().rawQuery(query, new String[] {String.valueOf(subject_id)});

        cursor.moveToFirst();
        int total = cursor.getInt(0);
        MLog.d(LOG_TAG, "getCountItems: " + total);
        cursor.close();

        return total;
    }

    /**
     * Rebuilds instances through the private Parcel constructor, so every field except amount is
     * restored.
     */
    public static final Creator<Collection> CREATOR = new Creator<Collection>() {
        @Override
        public Collection createFromParcel(Parcel parcel) {
            return new Collection(parcel);
        }

        @Override
        public Collection[] newArray(int i) {
            return new Collection[i];
        }
    };
}
