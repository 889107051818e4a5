package com.zenbeza.watercup.database.proxy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenbeza.watercup.database.dao.DaoMaster;
import com.zenbeza.watercup.database.dao.DaoSession;

/**
 * 管理整个应用的所有数据库操作对象
 * 
 * 
 */
public class DBManager {

	/**
	 * Opening the database either gives this session or throws; the proxies use it without a check.
	 */
	public DaoSession mDaoSession = null;

	private static final String DATABASE_NAME = "cup";
	private static String DB_PREFIX = "water_";
	public final static int DB_MODE_WRITE = 1;
	public final static int DB_MODE_READ = 2;
	private static DBManager mInstance = null;

	/**
	 * The first Context passed opens the database. Later calls return the same instance and ignore
	 * their argument.
	 */
	public static DBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBManager(context);
		}
		return mInstance;
	}

	/**
	 * 此构造函数为获取默认用户的操作数据库对象
	 * 
	 * @param context
	 */
	public DBManager(Context context) {
		if (mDaoSession == null) {
			// Opens "cup" without DB_PREFIX. This is a different file from
			// getDBDaoWritable(context, "cup", null), which opens "water_cup".
			mDaoSession = DBManager.getDaoDataBase(context, DATABASE_NAME, null,
					DB_MODE_WRITE);
		}
	}

	/**
	 * 获取DaoSession，用户操作数据库
	 * 
	 * @param context
	 *            　
	 * @param name
	 *            　数据库名称 可自定义
	 * @param factory
	 *            　可为null
	 * @param dbMode
	 *            可读可写数据库
	 * @return　DaoSession对象
	 */
	public static DaoSession getDaoDataBase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int dbMode) {

		// An exception while opening the database is rethrown with its cause.
		DaoSession daoSession = null;
		try {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, name,
					factory);

			SQLiteDatabase db = null;
			// Any mode other than DB_MODE_READ or DB_MODE_WRITE returns null before the database
			// is opened.
			if (DB_MODE_READ == dbMode)
				db = helper.getReadableDatabase();
			else if (DB_MODE_WRITE == dbMode)
				db = helper.getWritableDatabase();
			else
				return null;

			DaoMaster daoMaster = new DaoMaster(db);
			daoSession = daoMaster.newSession();
		} catch (Exception e) {
			throw new IllegalStateException("can't open database " + name, e);
		}

		return daoSession;
	}

	/**
	 * 获取DaoSession，用户操作数据库（权限为可写）
	 * 
	 * @param context
	 *            Context对象
	 * @param name
	 *            　数据库名称，实际名称为DB_PREFIX + name
	 * @param factory
	 * @return　DaoSession对象
	 */
	public static DaoSession getDBDaoWritable(Context context, String name,
			SQLiteDatabase.CursorFactory factory) {

		return DBManager.getDaoDataBase(context, DB_PREFIX + name, factory,
				DB_MODE_WRITE);
	}

	/**
	 * 获取DaoSession，用户操作数据库（权限为可读）
	 * 
	 * @param context
	 *            Context对象
	 * @param name
	 *            　数据库名称，实际名称为DB_PREFIX + name
	 * @param factory
	 * @return　DaoSession对象
	 */
	public static DaoSession getDBDaoReadable(Context context, String name,
			SQLiteDatabase.CursorFactory factory) {
		return DBManager.getDaoDataBase(context, DB_PREFIX + name, factory,
				DB_MODE_READ);
	}
}
