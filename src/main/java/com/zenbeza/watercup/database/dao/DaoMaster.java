/*
 * greenDAO master for the app's SQLite schema of drink records and drink plans. It creates or
 * drops both tables and registers both DAOs. It also opens sessions that share the DAO
 * configurations built here. The open helpers tie the database file to SCHEMA_VERSION, and the dev
 * helper rebuilds all tables when that version rises.
 */
package com.zenbeza.watercup.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the app's schema: creates its tables and opens sessions on them.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes an existing database run onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists true, an existing table is left untouched.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DrinkDataDao.createTable(db, ifNotExists);
        DrinkPlanDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DrinkDataDao.dropTable(db, ifExists);
        DrinkPlanDao.dropTable(db, ifExists);
    }

    /**
     * Leaves onUpgrade to subclasses and only creates the tables on a new database.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false, because on a new database the tables cannot exist yet.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on an upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // All stored drinks and plans are lost on every version rise.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which every session is built from.
        registerDaoClass(DrinkDataDao.class);
        registerDaoClass(DrinkPlanDao.class);
    }

    public DaoSession newSession() {
        // The Session scope gives back the same object for the same key within one session.
        return newSession(IdentityScopeType.Session);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
