/*
 * Maps CacheItem objects to rows of the finished-downloads table for greenDAO. createTable lays
 * out six columns. The two bindValues methods write an item's fields into an insert or update
 * statement by position, and the two readEntity methods build an item back from a cursor. The
 * Properties ordinal, the bind index minus one and the cursor offset must agree for every column,
 * so a new column has to be added in each of these places together. The key is the item's own
 * string, never a generated row id.
 */
package fm.fanfan.podcast.common.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import fm.fanfan.podcast.common.db.CacheItem;

/**
 * DAO for table "DOWN_LOAD_COMPLETE_MODEL": the finished downloads.
 */
public class DownLoadCompleteModelDao extends AbstractDao<CacheItem, String> {

    public static final String TABLENAME = "DOWN_LOAD_COMPLETE_MODEL";

    /**
     * Properties of entity CacheItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make KEY the primary key. The last argument is the column
         * name used in queries such as Key.in.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property ItemInfo = new Property(1, String.class, "itemInfo", false, "ITEM_INFO");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property TotalBytes = new Property(4, long.class, "totalBytes", false, "TOTAL_BYTES");
        public final static Property CachePath = new Property(5, String.class, "cachePath", false, "CACHE_PATH");
    }

    public DownLoadCompleteModelDao(DaoConfig config, DownLoadDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // DownloadDao passes false and calls this only from the open helper's onCreate, when the
        // file is new and no table exists yet.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOWN_LOAD_COMPLETE_MODEL\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"ITEM_INFO\" TEXT," + // 1: itemInfo
                "\"URL\" TEXT," + // 2: url
                "\"STATUS\" INTEGER NOT NULL ," + // 3: status
                "\"TOTAL_BYTES\" INTEGER NOT NULL ," + // 4: totalBytes
                "\"CACHE_PATH\" TEXT);"); // 5: cachePath
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CacheItem entity) {
        // Statements are reused, so the old values must be cleared first. Any field skipped below
        // then goes in as NULL instead of keeping the previous item's value.
        stmt.clearBindings();

        // A null key is left unbound, so the NOT NULL primary key rejects the row.
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        String itemInfo = entity.getItemInfo();
        if (itemInfo != null) {
            stmt.bindString(2, itemInfo);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        // Primitive columns are bound for every item, with 0 when they were never set.
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getTotalBytes());

        String cachePath = entity.getCachePath();
        if (cachePath != null) {
            stmt.bindString(6, cachePath);
        }
    }

    /**
     * Same binding for the platform statement type. A change to one version has to be made in the
     * other too.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CacheItem entity) {
        stmt.clearBindings();

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(1, key);
        }

        String itemInfo = entity.getItemInfo();
        if (itemInfo != null) {
            stmt.bindString(2, itemInfo);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getTotalBytes());

        String cachePath = entity.getCachePath();
        if (cachePath != null) {
            stmt.bindString(6, cachePath);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CacheItem readEntity(Cursor cursor, int offset) {
        CacheItem entity = new CacheItem();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * offset is where this entity's columns start in the row. With offset 0, KEY is column 0 and
     * CACHE_PATH is column 5.
     */
    @Override
    public void readEntity(Cursor cursor, CacheItem entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setItemInfo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // These columns are NOT NULL in the schema, so they are read without a null check.
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setTotalBytes(cursor.getLong(offset + 4));
        entity.setCachePath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * The row id SQLite assigns is ignored, and the item keeps its own string key.
     */
    @Override
    protected final String updateKeyAfterInsert(CacheItem entity, long rowId) {
        return entity.getKey();
    }

    @Override
    public String getKey(CacheItem entity) {
        if (entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /**
     * True as soon as a key is set, whether or not a row with that key exists yet.
     */
    @Override
    public boolean hasKey(CacheItem entity) {
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
