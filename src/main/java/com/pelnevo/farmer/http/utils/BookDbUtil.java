/*
 * Keeps one process-wide greenDAO open helper for the "book_db" database and runs single-record
 * writes and filtered queries on the BookDownModel table. The instance is built lazily by
 * getInstance from the application context. Each operation wraps the helper's readable or writable
 * SQLiteDatabase in a new DaoMaster and DaoSession and uses that session's BookDownModelDao, so no
 * session or entity cache is shared between calls. Writes use insert, save, update and delete.
 * Lookups filter by user id, book name, book type or download state.
 */
package com.pelnevo.farmer.http.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelnevo.farmer.http.dao.BookDownModelDao;
import com.pelnevo.farmer.http.dao.DaoMaster;
import com.pelnevo.farmer.http.dao.DaoSession;
import com.pelnevo.farmer.http.download.BookDownModel;
import com.pelnevo.farmer.http.download.DownState;
import com.pelnevo.farmer.utils.AppUtils;

import java.util.List;

public class BookDbUtil {
    /**
     * Database file name given to the helper; changing it opens a different database, and records
     * stored under the old name are no longer read.
     */
    private static final String dbName = "book_db";

    /**
     * Single shared instance; it holds the Context from AppUtils.getApp(), which is why the
     * static-field lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static BookDbUtil db;

    private Context context;

    /**
     * Created in the constructor; both database getters rebuild it if it is ever null.
     */
    private DaoMaster.DevOpenHelper openHelper;

    private BookDbUtil() {
        context = AppUtils.getApp();
        openHelper = new DaoMaster.DevOpenHelper(context, dbName);
    }

    /**
     * Builds the instance on first use; the second null check inside the class lock stops a thread
     * that waited on the lock from building a second instance.
     */
    public static BookDbUtil getInstance() {
        if (db == null) {
            synchronized (BookDbUtil.class) {
                if (db == null) {
                    db = new BookDbUtil();
                }
            }
        }
        return db;
    }

    /**
     * 获取可读数据库
     */
    private SQLiteDatabase getReadableDatabase() {
        // Rebuilds the helper on demand so callers never receive a null database.
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName);
        }
        return openHelper.getReadableDatabase();
    }

    /**
     * 获取可写数据库
     */
    private SQLiteDatabase getWritableDatabase() {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName);
        }
        return openHelper.getWritableDatabase();
    }

    /**
     * 插入一条记录
     *
     * @param downModel
     */
    public void insertData(BookDownModel downModel) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        BookDownModelDao bookDownModelDao = daoSession.getBookDownModelDao();
        // Plain insert; unlike save it does not fall back to an update when the entity already has
        // a key.
        bookDownModelDao.insert(downModel);
    }

    /**
     * 保存一条记录
     *
     * @param downModel
     */
    public void saveData(BookDownModel downModel) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        BookDownModelDao bookDownModelDao = daoSession.getBookDownModelDao();
        // greenDAO save inserts when the entity has no key and updates the existing row otherwise.
        bookDownModelDao.save(downModel);
    }

    /**
     * 删除一条记录
     *
     * @param downModel
     */
    public void deleteData(BookDownModel downModel) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        BookDownModelDao bookDownModelDao = daoSession.getBookDownModelDao();
        bookDownModelDao.delete(downModel);
    }

    /**
     * 删除所有记录
     */
    public void deleteAllData() {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        BookDownModelDao bookDownModelDao = daoSession.getBookDownModelDao();
        bookDownModelDao.deleteAll();
    }

    /**
     * 更新一条记录
     *
     * @param downModel
     */
    public void updateData(BookDownModel downModel) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        BookDownModelDao bookDownModelDao = daoSession.getBookDownModelDao();
        // Updates the row matching the entity's key.
        bookDownModelDao.update(downModel);
    }

    /**
     * 根据用户、名称和类型查询记录，如果表内有多个相同的纪录则返回null
     *
     * @param bookName
     * @return
     */
    public BookDownModel queryBookDown(String userId, String bookName, String bookType) {
        BookDownModel model = null;
        try {
            DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
            DaoSession daoSession = daoMaster.newSession();
            BookDownModelDao bookDownModelDao = daoSession.getBookDownModelDao();
            // unique() throws when more than one row matches. The catch turns that, like any other
            // failure, into the null return, so two rows for the same user, name and type read the
            // same as no row.
            model = bookDownModelDao.queryBuilder().where(BookDownModelDao.Properties.UserId.eq(userId), BookDownModelDao.Properties.BookName.eq(bookName), BookDownModelDao.Properties.BookType.eq(bookType)).unique();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 查询所有正在下载的列表
     *
     * @return
     */
    public List<BookDownModel> queryBookDowningAll() {
        List<BookDownModel> list = null;
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        BookDownModelDao bookDownModelDao = daoSession.getBookDownModelDao();
        // Only rows whose stored state integer equals DOWN's value match; greenDAO returns an
        // empty list when none do.
        list = bookDownModelDao.queryBuilder().where(BookDownModelDao.Properties.StateInte.eq(DownState.DOWN.getState())).list();
        return list;
    }

    /**
     * 根据书籍名称查询该用户下所有种类的图书下载记录
     *
     * @return
     */
    public List<BookDownModel> queryAllBookDownInfoByUser(String userId, String bookName) {
        List<BookDownModel> list = null;
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        BookDownModelDao bookDownModelDao = daoSession.getBookDownModelDao();
        // No type filter, so each type's record for this user and book name is returned.
        list = bookDownModelDao.queryBuilder().where(BookDownModelDao.Properties.UserId.eq(userId), BookDownModelDao.Properties.BookName.eq(bookName)).list();
        return list;
    }
}
