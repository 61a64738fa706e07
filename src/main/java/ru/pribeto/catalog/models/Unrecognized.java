package ru.pribeto.catalog.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import java.util.ArrayList;

import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.utils.MLog;

// Нераспознанная монета
public class Unrecognized implements Parcelable {
    static final String LOG_TAG = "Catalog:models:Unrecognized:";
    public static final String DB_TABLE = "unrecognized";

    public long id, subject_id;
    public String comment;
    /**
     * flags and comment are filled lazily from the coins and are not parceled. After unparceling
     * they are read again from the database.
     */
    public SparseBooleanArray flags;
    public ArrayList<Coin> coins;

    public Unrecognized(long id, long subject_id) {
        this.id = id;
        this.subject_id = subject_id;
    }

    // Создание модели из строки БД
    public static Unrecognized getInstance(Cursor cur) {
        // Column 0 must be _id and column 1 subject_id. The query in getUnrecognizedArray selects
        // them in this order.
        Unrecognized unrecognized = new Unrecognized(
                cur.getLong(0),
                cur.getLong(1)
        );
        return unrecognized;
    }

    public void dump() {
        MLog.d(LOG_TAG, "id=" + this.id);
        MLog.d(LOG_TAG, "subject_id=" + this.subject_id);
        MLog.d(LOG_TAG, "comment=" + this.comment);
    }

    public int describeContents() {return 0;}
    /**
     * Writes only id, subject_id and coins. The Parcel constructor reads the same three in the
     * same order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeLong(this.subject_id);
        out.writeTypedList(this.coins);
    }
    public static final Parcelable.Creator<Unrecognized> CREATOR = new Parcelable.Creator<Unrecognized>() {
        public Unrecognized createFromParcel(Parcel in) { return new Unrecognized(in); }
        public Unrecognized[] newArray(int size) { return new Unrecognized[size]; }
    };
    private Unrecognized(Parcel in) {
        this.id = in.readLong();
        this.subject_id = in.readLong();
        this.coins = in.createTypedArrayList(Coin.CREATOR);
    }

    // Загрузка нераспознанной монеты из БД по ключу _id (ключ есть в Coin.unrecognized_id).
    public static Unrecognized getById(DB db, long unrecognized_id) {
        db.checkDBOpen();
        MLog.d(LOG_TAG, "id="+unrecognized_id);
        // Id 0 means there is no unrecognized record. The method returns null here, and also when
        // no row matches.
        if (unrecognized_id==0) return null;

        Unrecognized unrecognized = null;

        String[] sqlArgs = {String.valueOf(unrecognized_id)};
        Cursor cur = db.getWritableDatabase().query(Unrecognized.DB_TABLE, null,
                "_id = ?", sqlArgs, null, null, null);
        // If several rows matched, the last one read is returned.
        while (cur.moveToNext()) {
            unrecognized = Unrecognized.getInstance(cur);
        }
        cur.close();
        return unrecognized;
    }

    // Обновление комментария нераспознанной монеты.
    // Если комментарий пуст - при id = 0 ничего не делает, иначе пытается удалить из БД
    public boolean update_comment(DB db, String comment) {
        boolean result = false;

        // Нераспознанная без комментария не пишем в БД
        if (comment.isEmpty()) {
            // Если id = 0, значит просто ничего не делаем, иначе удаляем из БД (если была создана ранее)
            if (this.id == 0) {
                return false;
            } else {
                MLog.d(LOG_TAG, "id="+this.id+", emtpy comment. need delete.");
                // Удаление связанных монет
                Coin.deleteCoins(db, 0, this);
                // Cleared so that getComment reads the value from the database again.
                this.comment = null;
                // Возможно ещё есть неудаленные монеты
                if (Coin.getCount(db, -1, this) > 0)
                    return true;
                // Удаление из БД
                result = this.delete(db);
                return result;
            }
        }

        // Уже имеем id или указываем обновленный коммент
        result = this.save(db);
        if (!result) return false;

        // Пытаемся сначала поменять коммент во всех монетах с флагом 0, если таковые есть
        ArrayList<Coin> coins = Coin.getCoinsByFlag(db, 0, this);
        if (coins.size()>0) {
            for (Coin coin : coins) {
                coin.comment = comment;
                coin.save(db);
            }
        } else {
            // Иначе создаём новую монету с этим комментарием
            Coin coin = new Coin(0, this);
            coin.comment = comment;
            coin.save(db);
        }
        this.comment = null;

        return true;
    }

    // Пишем в БД не монету, а её нераспознанное состояние
    public boolean save(DB db) {
        db.checkDBOpen();
        MLog.d(LOG_TAG, "save id=" + this.id + " subject_id=" + this.subject_id);
        boolean success = false;

        ContentValues cv = null;
        Cursor cur = null;
        if (this.id > 0) {
            // Если уже нам указали id нераспознанной монеты, работаем с ним
            String[] sqlArgs = {String.valueOf(this.id)};
            cur = db.getWritableDatabase().query(Unrecognized.DB_TABLE, null, "_id = ?", sqlArgs, null, null, null);
            if (cur.moveToFirst()) {
                success = true;
                MLog.d(LOG_TAG, "already in DB");
            } else {
                cv = new ContentValues();
                // Reuses the given id as _id so coins that already hold this unrecognized_id stay
                // linked.
                cv.put("_id", this.id);
                cv.put("subject_id", this.subject_id);
                this.id = db.getWritableDatabase().insert(Unrecognized.DB_TABLE, null, cv);
                if (this.id > 0) {
                    success = true;
                }
                MLog.d(LOG_TAG, "inserted id=" + this.id);
            }
            cur.close();
        } else {
            // А если не указали, то вставляем в БД с новым авто ключом
            cv = new ContentValues();
            cv.put("subject_id", this.subject_id);
            this.id = db.getWritableDatabase().insert(Unrecognized.DB_TABLE, null, cv);
            if (this.id > 0) {
                success = true;
            }
            MLog.d(LOG_TAG, "insert id=" + this.id);
        }

        return success;
    }

    // Удаление из БД нераспознанной монеты
    public boolean delete(DB db) {
        MLog.d(LOG_TAG, "delete id=" + this.id);
        db.checkDBOpen();
        String[] sqlArgs = {String.valueOf(this.id)};
        boolean success = db.getWritableDatabase().delete(Unrecognized.DB_TABLE, "_id=?", sqlArgs) > 0;

        if (success) {
            Coin.deleteCoins(db, -1, this);
            this.id = 0;
        }

        return success;
    }

    // Получение флагов нераспознанной монеты. Эти флаги должны сохраняться перед добавлением в коллекцию.
    public SparseBooleanArray getFlags(DB db) {
        // Если флаги уже взяли, выдаём их
        if (this.flags != null) return this.flags;

        // Мы сразу уже имеем id нераспознанной
        if (this.id > 0) {
            this.flags = Coin.getFlags(db, this);
        } else {
            // Это монета не из БД, т.к. id = 0
            // просто вернем пустой набор
            return new SparseBooleanArray();
        }

        return this.flags;
    }

    // Получение комментария нераспознанной монеты
    public String getComment(DB db) {
        // Если комментарий уже взяли, выдаём его
        if (this.comment != null) return this.comment;

        // Мы сразу уже имеем id нераспознанной
        if (this.id > 0)
            this.comment = Coin.getComment(db, this);

        return this.comment;
    }

    // Загрузка массива нераспознанных монет из БД.
    // collection - коллекция для отбора, может быть null
    public static ArrayList<Unrecognized> getUnrecognizedArray(
            DB db,
            int flag_id,
            long subject_id,
            Collection collection
    ) {
        db.checkDBOpen();
        MLog.d(LOG_TAG, "flag_id="+flag_id+" subject_id="+subject_id);
        ArrayList<String> sqlArgs = new ArrayList<String>();

        // Для генерации условий отбора
        String sql =
                "SELECT unrecognized._id, unrecognized.subject_id, MAX(coin.changed) as changed\n" +
                        " FROM coin, unrecognized";
        String sqlCond = "";

        if (collection != null) {
            sql += ", coin_collection ";
            // Each condition starts with AND because it is appended after "coin.unrecognized_id >
            // 0 ". The trailing space of that fragment is needed.
            sqlCond = "AND coin.subject_id = ? AND coin_collection.coin_id = coin._id" +
                    " AND coin_collection.collection_id = ?\n ";
            sqlArgs.add(String.valueOf(subject_id));
            sqlArgs.add(String.valueOf(collection.id));
        } else {
            if (flag_id > 0) {
                sqlCond = "AND coin.flag_id = ? AND coin.subject_id = ?\n ";
                sqlArgs.add(String.valueOf(flag_id));
                sqlArgs.add(String.valueOf(subject_id));
            } else {
                sqlCond = "AND coin.subject_id = ?\n ";
                sqlArgs.add(String.valueOf(subject_id));
            }
        }

        sql +=
                "\n" +
                        " WHERE coin.unrecognized_id = unrecognized._id\n" +
                        "   AND coin.unrecognized_id > 0 " + sqlCond +
                        "GROUP BY unrecognized._id, unrecognized.subject_id\n" +
                        " ORDER BY changed DESC\n ";
        MLog.d(LOG_TAG, "sql="+sql);

        ArrayList<Unrecognized> unrecognizeds = new ArrayList<Unrecognized>();
        // Arguments are added in the same order as the ? placeholders in sqlCond.
        Cursor cur = db.getWritableDatabase().rawQuery(sql, (String[]) sqlArgs.toArray(new String[sqlArgs.size()]));
        while (cur.moveToNext()) {
            Unrecognized unrecognized = Unrecognized.getInstance(cur);
            unrecognizeds.add(unrecognized);
        }
        cur.close();
        return unrecognizeds;
    }
}
