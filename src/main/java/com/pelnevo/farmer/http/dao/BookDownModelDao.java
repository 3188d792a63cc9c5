/*
 * Maps BookDownModel entities to rows of the BOOK_DOWN_MODEL table for greenDAO. Properties fixes
 * each field's column index and name; createTable and dropTable issue the DDL; the two bindValues
 * methods write an entity into an insert or update statement; and the readEntity methods rebuild
 * an entity from a cursor. All of these share the column order 0 to 11, so adding or moving a
 * field means changing every method and the table together. After an insert, the new row id is
 * written back into the entity.
 */
package com.pelnevo.farmer.http.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelnevo.farmer.http.download.BookDownModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * description：表 "BOOK_DOWN_MODEL" 的 DAO（greenDAO 生成器的写法）
 */
public class BookDownModelDao extends AbstractDao<BookDownModel, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "BOOK_DOWN_MODEL";

    /**
     * Properties of entity BookDownModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in the cursor, the fourth marks the primary
         * key, and the last is the SQL column name. The key column is named _id, the name
         * Android's CursorAdapter requires.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DownloadId = new Property(1, Long.class, "downloadId", false, "DOWNLOAD_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property BookIcon = new Property(3, String.class, "bookIcon", false, "BOOK_ICON");
        public final static Property BookId = new Property(4, String.class, "bookId", false, "BOOK_ID");
        public final static Property BookName = new Property(5, String.class, "bookName", false, "BOOK_NAME");
        public final static Property BookUrl = new Property(6, String.class, "bookUrl", false, "BOOK_URL");
        public final static Property BookPath = new Property(7, String.class, "bookPath", false, "BOOK_PATH");
        public final static Property BookType = new Property(8, String.class, "bookType", false, "BOOK_TYPE");
        public final static Property StartBytes = new Property(9, Long.class, "startBytes", false, "START_BYTES");
        public final static Property TotalBytes = new Property(10, Long.class, "totalBytes", false, "TOTAL_BYTES");
        /**
         * Declared int rather than Integer, so its column is NOT NULL and the value is always
         * bound.
         */
        public final static Property StateInte = new Property(11, int.class, "stateInte", false, "STATE_INTE");
    }


    public BookDownModelDao(DaoConfig config) {
        super(config);
    }

    public BookDownModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table exists. With false, SQLite fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here must match the Properties ordinals and the bind and read indexes.
        // AUTOINCREMENT means SQLite assigns a fresh id, never reused, when _id is bound as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_DOWN_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DOWNLOAD_ID\" INTEGER," + // 1: downloadId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"BOOK_ICON\" TEXT," + // 3: bookIcon
                "\"BOOK_ID\" TEXT," + // 4: bookId
                "\"BOOK_NAME\" TEXT," + // 5: bookName
                "\"BOOK_URL\" TEXT," + // 6: bookUrl
                "\"BOOK_PATH\" TEXT," + // 7: bookPath
                "\"BOOK_TYPE\" TEXT," + // 8: bookType
                "\"START_BYTES\" INTEGER," + // 9: startBytes
                "\"TOTAL_BYTES\" INTEGER," + // 10: totalBytes
                "\"STATE_INTE\" INTEGER NOT NULL );"); // 11: stateInte
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true adds IF EXISTS, so dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_DOWN_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookDownModel entity) {
        // A statement may still hold values from an earlier entity. Clearing it means each null
        // field skipped below binds as NULL, not the old value.
        stmt.clearBindings();

        Long id = entity.getId();
        // The bind index is the property ordinal plus one, because SQL parameters count from 1. A
        // null id leaves _id NULL, so SQLite assigns one on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long downloadId = entity.getDownloadId();
        if (downloadId != null) {
            stmt.bindLong(2, downloadId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String bookIcon = entity.getBookIcon();
        if (bookIcon != null) {
            stmt.bindString(4, bookIcon);
        }

        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(5, bookId);
        }

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(6, bookName);
        }

        String bookUrl = entity.getBookUrl();
        if (bookUrl != null) {
            stmt.bindString(7, bookUrl);
        }

        String bookPath = entity.getBookPath();
        if (bookPath != null) {
            stmt.bindString(8, bookPath);
        }

        String bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindString(9, bookType);
        }

        Long startBytes = entity.getStartBytes();
        if (startBytes != null) {
            stmt.bindLong(10, startBytes);
        }

        Long totalBytes = entity.getTotalBytes();
        if (totalBytes != null) {
            stmt.bindLong(11, totalBytes);
        }
        // stateInte is a primitive, so it is bound every time, as its NOT NULL column needs.
        stmt.bindLong(12, entity.getStateInte());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookDownModel entity) {
        // Does the same binding as the method above, but for the raw Android SQLiteStatement
        // rather than greenDAO's Database wrapper; the two must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long downloadId = entity.getDownloadId();
        if (downloadId != null) {
            stmt.bindLong(2, downloadId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String bookIcon = entity.getBookIcon();
        if (bookIcon != null) {
            stmt.bindString(4, bookIcon);
        }

        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(5, bookId);
        }

        String bookName = entity.getBookName();
        if (bookName != null) {
            stmt.bindString(6, bookName);
        }

        String bookUrl = entity.getBookUrl();
        if (bookUrl != null) {
            stmt.bindString(7, bookUrl);
        }

        String bookPath = entity.getBookPath();
        if (bookPath != null) {
            stmt.bindString(8, bookPath);
        }

        String bookType = entity.getBookType();
        if (bookType != null) {
            stmt.bindString(9, bookType);
        }

        Long startBytes = entity.getStartBytes();
        if (startBytes != null) {
            stmt.bindLong(10, startBytes);
        }

        Long totalBytes = entity.getTotalBytes();
        if (totalBytes != null) {
            stmt.bindLong(11, totalBytes);
        }
        stmt.bindLong(12, entity.getStateInte());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is this entity's first column, at offset; a NULL reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BookDownModel readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 for a plain query, or later
        // when the row is joined with other columns. The arguments are passed in column order, 0
        // to 11.
        BookDownModel entity = new BookDownModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // downloadId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bookIcon
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bookId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bookName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bookUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // bookPath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bookType
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // startBytes
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // totalBytes
            cursor.getInt(offset + 11) // stateInte
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BookDownModel entity, int offset) {
        // Overwrites every field of an existing entity from the row, with the same offsets and
        // null handling as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDownloadId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBookIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBookId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBookName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBookUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBookPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBookType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStartBytes(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setTotalBytes(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setStateInte(cursor.getInt(offset + 11));
     }

    @Override
    protected final Long updateKeyAfterInsert(BookDownModel entity, long rowId) {
        // Called after an insert. E.g. an entity inserted with a null id that SQLite stores as row
        // 7 gets id 7 here, and hasKey then returns true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BookDownModel entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookDownModel entity) {
        // Returns true once the entity has an id, whether it was set by hand or by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
