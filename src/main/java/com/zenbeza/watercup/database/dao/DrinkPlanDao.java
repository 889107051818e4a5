/*
 * Maps DrinkPlan objects to rows of the DRINK_PLAN SQLite table through greenDAO's AbstractDao,
 * which calls these hooks from its generic insert, load and update paths. The column order in
 * Properties (ordinals 0 to 4) is the contract shared by createTable, bindValues, readKey and both
 * readEntity methods. Statement bind positions are that ordinal plus one, and cursor positions are
 * the ordinal plus the caller's offset. The key is the entity's own String id rather than the
 * SQLite rowid.
 */
package com.zenbeza.watercup.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zenbeza.watercup.database.entity.DrinkPlan;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DRINK_PLAN: one row a DrinkPlan, keyed by its String _id.
 */
public class DrinkPlanDao extends AbstractDao<DrinkPlan, String> {

    public static final String TABLENAME = "DRINK_PLAN";

    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag make this the key column. Each ordinal must match the
         * column's position in the CREATE TABLE statement and the offset used in readEntity.
         */
        public final static Property _id = new Property(0, String.class, "_id", true, "_ID");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property DeviceId = new Property(2, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property StartTime = new Property(3, int.class, "startTime", false, "START_TIME");
        public final static Property DrinkWaterCount = new Property(4, int.class, "drinkWaterCount", false, "DRINK_WATER_COUNT");
    }

    public DrinkPlanDao(DaoConfig config) {
        super(config);
    }

    public DrinkPlanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The two int columns are NOT NULL because bindValues always binds them, while the three
        // text columns may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "'DRINK_PLAN' (" +
                "'_ID' TEXT PRIMARY KEY, " +
                "'USER_ID' TEXT, " +
                "'DEVICE_ID' TEXT, " +
                "'START_TIME' INTEGER NOT NULL, " +
                "'DRINK_WATER_COUNT' INTEGER NOT NULL);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DRINK_PLAN'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DrinkPlan entity) {
        // The statement is reused across entities and a null field skips its bind, so without this
        // clear a value left from the previous entity would be written instead of NULL.
        stmt.clearBindings();
        String _id = entity.get_id();
        if (_id != null) {
            stmt.bindString(1, _id);
        }
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(3, deviceId);
        }
        // The primitive ints are always bound as longs, which satisfies the NOT NULL columns.
        stmt.bindLong(4, entity.getStartTime());
        stmt.bindLong(5, entity.getDrinkWaterCount());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset points at the _ID column, and a NULL id gives a null key.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public DrinkPlan readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row. Constructor arguments
        // follow the column order: id, userId, deviceId, startTime, drinkWaterCount.
        return new DrinkPlan(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, DrinkPlan entity, int offset) {
        // Refills an existing instance in place, overwriting all five fields.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartTime(cursor.getInt(offset + 3));
        entity.setDrinkWaterCount(cursor.getInt(offset + 4));
    }

    @Override
    protected String updateKeyAfterInsert(DrinkPlan entity, long rowId) {
        // The rowId is ignored because the key is the text id the caller set before insert.
        return entity.get_id();
    }

    @Override
    public String getKey(DrinkPlan entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.get_id() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
