/*
 * Gives one lazily created access point to the DBZManager table in the database file dbz_db,
 * opened writable through the generated open helper on first use. Lookups match both user id and
 * file path, while deletion matches the path alone.
 */
package com.pelnevo.farmer.utils;

import com.pelnevo.farmer.bean.DBZManager;
import com.pelnevo.farmer.http.dao.DBZManagerDao;
import com.pelnevo.farmer.http.dao.DaoMaster;

/**
 * description：DBZ 图书阅读进度（DBZManager）的数据库存取，按用户和文件地址保存
 */
public class DBZManagerUtil {
    private static final String dbName = "dbz_db";

    private static DBZManagerUtil instance;

    private final DBZManagerDao dao;

    /**
     * Needs AppUtils.init to have run, because the helper is built on AppUtils.getApp().
     */
    private DBZManagerUtil() {
        DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(AppUtils.getApp(), dbName);
        dao = new DaoMaster(openHelper.getWritableDatabase()).newSession().getDBZManagerDao();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance and open the
     * database once.
     */
    public static synchronized DBZManagerUtil getInstance() {
        if (instance == null) {
            instance = new DBZManagerUtil();
        }
        return instance;
    }

    /**
     * 查询该用户该文件的记录，没有则返回 null
     */
    public DBZManager queryDBZManagerBy(int userId, String dbzFilePath) {
        // limit(1) lets unique() see at most one row, so duplicate rows for the same user and path
        // return one record instead of failing.
        return dao.queryBuilder().where(DBZManagerDao.Properties.UserId.eq(userId), DBZManagerDao.Properties.DbzFilePath.eq(dbzFilePath)).limit(1).unique();
    }

    public void save(DBZManager manager) {
        dao.save(manager);
    }

    public void update(DBZManager manager) {
        dao.update(manager);
    }

    /**
     * 删除该文件所有用户的记录
     */
    public void deleteDBZManagerByFilePath(String dbzFilePath) {
        // Loads every matching row first, then deletes them all in one transaction; an empty match
        // deletes nothing.
        dao.deleteInTx(dao.queryBuilder().where(DBZManagerDao.Properties.DbzFilePath.eq(dbzFilePath)).list());
    }
}
