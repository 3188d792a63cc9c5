/*
 * Builds one greenDAO session over a database. The constructor copies each entity's DaoConfig from
 * the shared map and gives the copy an identity scope of the requested type. It then creates the
 * DAO on that copy and registers the DAO under its entity class, so the session's generic entity
 * calls reach the right DAO. The configs and DAOs live as long as the session, and clear() empties
 * both scopes.
 */
package com.pelnevo.farmer.http.dao;

import com.pelnevo.farmer.bean.DBZManager;
import com.pelnevo.farmer.http.download.BookDownModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * description：greenDAO 会话，持有各实体的 DAO（greenDAO 生成器的写法）
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookDownModelDaoConfig;
    private final DaoConfig dBZManagerDaoConfig;

    private final BookDownModelDao bookDownModelDao;
    private final DBZManagerDao dBZManagerDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Configs are looked up by DAO class; a missing map entry makes get return null, and the
        // clone call then throws.
        bookDownModelDaoConfig = daoConfigMap.get(BookDownModelDao.class).clone();
        bookDownModelDaoConfig.initIdentityScope(type);

        dBZManagerDaoConfig = daoConfigMap.get(DBZManagerDao.class).clone();
        dBZManagerDaoConfig.initIdentityScope(type);

        bookDownModelDao = new BookDownModelDao(bookDownModelDaoConfig, this);
        dBZManagerDao = new DBZManagerDao(dBZManagerDaoConfig, this);

        // Registering by entity class lets the inherited session methods find the DAO from an
        // entity object.
        registerDao(BookDownModel.class, bookDownModelDao);
        registerDao(DBZManager.class, dBZManagerDao);
    }

    /**
     * Empties both identity scopes, so entities loaded afterwards are read from the database again
     * instead of coming from the session cache.
     */
    public void clear() {
        bookDownModelDaoConfig.clearIdentityScope();
        dBZManagerDaoConfig.clearIdentityScope();
    }

    public BookDownModelDao getBookDownModelDao() {
        return bookDownModelDao;
    }

    public DBZManagerDao getDBZManagerDao() {
        return dBZManagerDao;
    }

}
