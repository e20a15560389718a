/*
 * A greenDAO session that gives download code its two DAOs. The constructor copies each DAO's
 * config from the supplied map and sets up its identity scope with the given type. It then builds
 * the DAOs and registers them by entity class: CacheItem goes to the completed-download DAO and
 * DownloadItem to the in-progress DAO. Callers reach them through the getters.
 */
package fm.fanfan.podcast.common.db.dao;

import fm.fanfan.podcast.common.db.CacheItem;
import fm.fanfan.podcast.common.db.DownloadItem;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 下载对所有数据库操作的对象
 */
public class DownLoadDaoSession extends AbstractDaoSession {

    /**
     * Config for the completed-download DAO. It is kept so that clearIdentityScopes can empty its
     * cache.
     */
    private final DaoConfig completeModelDaoConfig;

    //缓存Dao
    private final DownLoadCompleteModelDao completeModelDao;
    //下载Dao
    private final DownLoadModelDao modelDao;

    private final DaoConfig modelDaoConfig;

    /**
     * daoConfigMap must hold entries for both DAO classes, or get(...) returns null and clone()
     * throws NullPointerException.
     */
    public DownLoadDaoSession(Database db, IdentityScopeType type, Map<Class<?
            extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned, so the identity scope set up here belongs to this session's copy
        // and not to the shared map entry.
        completeModelDaoConfig = daoConfigMap.get(DownLoadCompleteModelDao.class).clone();
        completeModelDaoConfig.initIdentityScope(type);

        modelDaoConfig = daoConfigMap.get(DownLoadModelDao.class).clone();
        modelDaoConfig.initIdentityScope(type);



        completeModelDao = new DownLoadCompleteModelDao(completeModelDaoConfig, this);

        modelDao = new DownLoadModelDao(modelDaoConfig, this);





        // Registration lets the base session's generic entity calls find the right DAO by class.
        registerDao(CacheItem.class, completeModelDao);

        registerDao(DownloadItem.class, modelDao);

    }

    /**
     * Drops the cached entity instances of both DAOs, so later loads read fresh rows from the
     * database.
     */
    public void clearIdentityScopes() {
        completeModelDaoConfig.clearIdentityScope();
        modelDaoConfig.clearIdentityScope();
    }

    public DownLoadCompleteModelDao getDownLoadCompleteModelDao() {
        return completeModelDao;
    }

    public DownLoadModelDao getDownLoadModelDao() {
        return modelDao;
    }

}
