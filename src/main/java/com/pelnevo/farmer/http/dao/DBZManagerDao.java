/*
 * Maps DBZManager entities to rows of the DBZMANAGER table for greenDAO, in the same way as
 * BookDownModelDao. Properties fixes five columns at indexes 0 to 4, the bind methods write them
 * at parameters 1 to 5, and the read methods rebuild an entity from a cursor, starting at an
 * offset. Only the id and dbzFilePath can be null. userId and the two indexes are int fields
 * stored in NOT NULL columns.
 */
package com.pelnevo.farmer.http.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelnevo.farmer.bean.DBZManager;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * description：表 "DBZMANAGER" 的 DAO（greenDAO 生成器的写法）
 */
public class DBZManagerDao extends AbstractDao<DBZManager, Long> {

    public static final String TABLENAME = "DBZMANAGER";

    /**
     * Properties of entity DBZManager.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * userId is an int here, stored as INTEGER, while BookDownModelDao stores its user id as
         * text.
         */
        public final static Property UserId = new Property(1, int.class, "userId", false, "USER_ID");
        public final static Property DbzFilePath = new Property(2, String.class, "dbzFilePath", false, "DBZ_FILE_PATH");
        public final static Property CurrentPageIndex = new Property(3, int.class, "currentPageIndex", false, "CURRENT_PAGE_INDEX");
        public final static Property CurrentSceneIndex = new Property(4, int.class, "currentSceneIndex", false, "CURRENT_SCENE_INDEX");
    }


    public DBZManagerDao(DaoConfig config) {
        super(config);
    }

    public DBZManagerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true turns the statement into CREATE TABLE IF NOT EXISTS; with false, SQLite
        // fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the Properties ordinals. A NULL _id on insert lets SQLite
        // assign a new id.
        db.execSQL("CREATE TABLE " + constraint + "\"DBZMANAGER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"DBZ_FILE_PATH\" TEXT," + // 2: dbzFilePath
                "\"CURRENT_PAGE_INDEX\" INTEGER NOT NULL ," + // 3: currentPageIndex
                "\"CURRENT_SCENE_INDEX\" INTEGER NOT NULL );"); // 4: currentSceneIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBZMANAGER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBZManager entity) {
        // Clearing first means a null dbzFilePath binds as NULL, not as a value left from an
        // earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound every time, widened from int to long; e.g. userId 42 binds as
        // 42L at parameter 2.
        stmt.bindLong(2, entity.getUserId());

        String dbzFilePath = entity.getDbzFilePath();
        if (dbzFilePath != null) {
            stmt.bindString(3, dbzFilePath);
        }
        stmt.bindLong(4, entity.getCurrentPageIndex());
        stmt.bindLong(5, entity.getCurrentSceneIndex());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBZManager entity) {
        // Does the same binding as above, for the raw SQLiteStatement; the two must stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());

        String dbzFilePath = entity.getDbzFilePath();
        if (dbzFilePath != null) {
            stmt.bindString(3, dbzFilePath);
        }
        stmt.bindLong(4, entity.getCurrentPageIndex());
        stmt.bindLong(5, entity.getCurrentSceneIndex());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBZManager readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset + 4. Only id and dbzFilePath are checked for NULL, since
        // the int columns are NOT NULL.
        DBZManager entity = new DBZManager( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dbzFilePath
            cursor.getInt(offset + 3), // currentPageIndex
            cursor.getInt(offset + 4) // currentSceneIndex
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBZManager entity, int offset) {
        // Refreshes an existing entity from the row, using the same offsets as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getInt(offset + 1));
        entity.setDbzFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCurrentPageIndex(cursor.getInt(offset + 3));
        entity.setCurrentSceneIndex(cursor.getInt(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(DBZManager entity, long rowId) {
        // Writes the row id that SQLite assigned back into the entity, so a later update or delete
        // finds the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBZManager entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBZManager entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
