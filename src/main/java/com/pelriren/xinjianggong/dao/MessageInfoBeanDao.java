/*
 * Maps MessageInfoBean to the MESSAGE_INFO_BEAN table. Each field's ordinal in Properties is at
 * once its column position in CREATE TABLE, its bind index minus one in bindValues, and its cursor
 * offset in readEntity, and these three must stay in step. On insert, the row id returned by
 * SQLite is written back as the entity's key through updateKeyAfterInsert. Nullable object fields
 * may be left unbound, but the primitives accountID and readed are always bound.
 */
package com.pelriren.xinjianggong.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.pelriren.xinjianggong.greendao.bean.MessageInfoBean;

/**
 * DAO for table "MESSAGE_INFO_BEAN", in the form greenDAO's generator gives.
 */
public class MessageInfoBeanDao extends AbstractDao<MessageInfoBean, Long> {

    public static final String TABLENAME = "MESSAGE_INFO_BEAN";

    /**
     * Properties of entity MessageInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, marked as the primary key; the column name _id matches the table SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UniqueId = new Property(1, String.class, "uniqueId", false, "UNIQUE_ID");
        /**
         * Typed long.class rather than Long because the field is primitive and the column is NOT
         * NULL.
         */
        public final static Property AccountID = new Property(2, long.class, "accountID", false, "ACCOUNT_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property CreateDate = new Property(5, String.class, "createDate", false, "CREATE_DATE");
        /**
         * Stored as INTEGER 0 or 1.
         */
        public final static Property Readed = new Property(6, boolean.class, "readed", false, "READED");
    }

    public MessageInfoBeanDao(DaoConfig config) {
        super(config);
    }

    public MessageInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS and is harmless
        // on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so a row inserted without an id gets
        // the next rowid; UNIQUE_ID is UNIQUE, so a second row with the same value violates the
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_INFO_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"UNIQUE_ID\" TEXT UNIQUE ," + // 1: uniqueId
                "\"ACCOUNT_ID\" INTEGER NOT NULL ," + // 2: accountID
                "\"TITLE\" TEXT," + // 3: title
                "\"CONTENT\" TEXT," + // 4: content
                "\"CREATE_DATE\" TEXT," + // 5: createDate
                "\"READED\" INTEGER NOT NULL );"); // 6: readed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_INFO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageInfoBean entity) {
        // Bindings are cleared first so that an unbound slot holds NULL, not a value left over
        // from the previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 as NULL, so SQLite assigns the rowid itself.
            stmt.bindLong(1, id);
        }
        String uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindString(2, uniqueId);
        }
        // Always bound, since accountID is a primitive long and its column is NOT NULL.
        stmt.bindLong(3, entity.getAccountID());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
        // true is bound as 1 and false as 0.
        stmt.bindLong(7, entity.getReaded() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageInfoBean entity) {
        // The same bindings for the platform statement type; both overloads must keep the same
        // slot order.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String uniqueId = entity.getUniqueId();
        if (uniqueId != null) {
            stmt.bindString(2, uniqueId);
        }
        stmt.bindLong(3, entity.getAccountID());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
        stmt.bindLong(7, entity.getReaded() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageInfoBean readEntity(Cursor cursor, int offset) {
        // Argument order must follow the ordinals, and columns 2 and 6 are read without a null
        // check because they are NOT NULL; any nonzero READED value reads as true.
        MessageInfoBean entity = new MessageInfoBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uniqueId
            cursor.getLong(offset + 2), // accountID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createDate
            cursor.getShort(offset + 6) != 0 // readed
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageInfoBean entity, int offset) {
        // Fills an existing entity in place, using the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUniqueId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccountID(cursor.getLong(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setReaded(cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MessageInfoBean entity, long rowId) {
        // The rowid from the insert becomes the id, so an entity inserted with a null id has its
        // key set afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageInfoBean entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageInfoBean entity) {
        // Reports whether an id is set; entity must not be null here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
