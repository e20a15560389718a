package fm.fanfan.podcast.common.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import fm.fanfan.podcast.MainApplication;
import fm.fanfan.podcast.common.db.dao.DownLoadCompleteModelDao;
import fm.fanfan.podcast.common.db.dao.DownLoadDaoSession;
import fm.fanfan.podcast.common.db.dao.DownLoadModelDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store of the download module: queued downloads (DownloadItem) and finished ones
 * (CacheItem), one row per key. Lists come back in the order the rows were written. Every query
 * reads the database, since the session keeps no identity scope.
 */
public class DownloadDao {
    private static final String DB_NAME = "fan_download.db";
    private static final int DB_VERSION = 1;
    /**
     * T is the alias the query builder gives the table. insertOrReplace gives a replaced key a new
     * rowid, which is why its row moves to the end.
     */
    private static final String ROW_ORDER = "T.ROWID";
    /**
     * Made lazily. getInstance is synchronized, so only one session and database handle are ever
     * made.
     */
    private static DownloadDao instance;

    private DownLoadDaoSession session;

    public static synchronized DownloadDao getInstance() {
        if (instance == null) {
            instance = new DownloadDao();
        }
        return instance;
    }

    private DownloadDao() {
        // Needs MainApplication.onCreate to have run, since getAppContext reads the instance it
        // sets.
        open(MainApplication.getAppContext());
    }

    /** Opens the database; its tables are made when the file is first created. */
    private void open(Context context) {
        DatabaseOpenHelper helper = new DatabaseOpenHelper(context, DB_NAME, DB_VERSION) {
            @Override
            public void onCreate(Database db) {
                DownLoadModelDao.createTable(db, false);
                DownLoadCompleteModelDao.createTable(db, false);
            }
        };
        // Opened once here and kept for the life of the singleton.
        Database db = helper.getWritableDb();
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap = new HashMap<>();
        daoConfigMap.put(DownLoadModelDao.class, new DaoConfig(db, DownLoadModelDao.class));
        daoConfigMap.put(DownLoadCompleteModelDao.class, new DaoConfig(db, DownLoadCompleteModelDao.class));
        // With no identity scope, two reads of one key give separate objects, and edits to one
        // don't show in the other.
        session = new DownLoadDaoSession(db, IdentityScopeType.None, daoConfigMap);
    }

    private DownLoadModelDao downloads() {
        return session.getDownLoadModelDao();
    }

    private DownLoadCompleteModelDao caches() {
        return session.getDownLoadCompleteModelDao();
    }

    public List<DownloadItem> queryDownloads() {
        return downloads().queryBuilder().orderRaw(ROW_ORDER).list();
    }

    public List<DownloadItem> queryDownloadsByKey(String key) {
        // Key is the primary key, so the list holds at most one item.
        return downloads().queryBuilder().where(DownLoadModelDao.Properties.Key.eq(key)).list();
    }

    /** A key already stored is replaced, and its row moves to the end. */
    public void insertDownloads(List<DownloadItem> items) {
        downloads().insertOrReplaceInTx(items);
    }

    public void updateDownload(DownloadItem item) {
        // Matches by key. For a key not stored, no row changes.
        downloads().update(item);
    }

    public void updateDownloads(List<DownloadItem> items) {
        // All in one transaction.
        downloads().updateInTx(items);
    }

    /** Writes each item, adding the ones not stored. */
    public void saveDownloads(List<DownloadItem> items) {
        // The same call as insertDownloads, so here too a stored key's row moves to the end of the
        // list order.
        downloads().insertOrReplaceInTx(items);
    }

    public void deleteDownloads(List<String> keys) {
        // By primary key, in one transaction. Keys not stored are skipped.
        downloads().deleteByKeyInTx(keys);
    }

    public List<CacheItem> queryCaches() {
        return caches().queryBuilder().orderRaw(ROW_ORDER).list();
    }

    public List<CacheItem> queryCachesByKeys(List<String> keys) {
        return caches().queryBuilder().where(DownLoadCompleteModelDao.Properties.Key.in(keys))
                .orderRaw(ROW_ORDER).list();
    }

    /** A key downloaded again replaces its old row. */
    public void insertCache(CacheItem item) {
        caches().insertOrReplace(item);
    }

    public void deleteCaches(List<CacheItem> items) {
        // Rows are matched by each item's key, so only key needs to be right.
        caches().deleteInTx(items);
    }
}
