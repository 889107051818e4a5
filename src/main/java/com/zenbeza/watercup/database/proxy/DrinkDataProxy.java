/*
 * Static helpers that save, change, delete and query DrinkData rows through the session held by
 * the DBManager singleton. Every call first fetches that singleton, which opens the database on
 * first use, then works either on the session's generic entity methods or on the DrinkData DAO.
 * Batch inserts run in one transaction, and the per-date queries sort records by start time,
 * latest first.
 */
package com.zenbeza.watercup.database.proxy;

import android.content.Context;

import com.zenbeza.watercup.database.dao.DrinkDataDao;
import com.zenbeza.watercup.database.entity.DrinkData;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.HashMap;
import java.util.List;

/**
 * 饮水信息
 * 
 *          
 */
public class DrinkDataProxy {
	/**
	 * 添加饮水信息
	 * 
	 * @param context
	 * @param drinkData
	 * @return
	 */
	public static long addDrinkData(Context context, DrinkData drinkData) {
		// insertOrReplace writes a new row or overwrites the row with the same key, and returns
		// the row id.
		return DBManager.getInstance(context).mDaoSession.insertOrReplace(drinkData);
	}

	public static void addDrinkDataList(Context context, final List<DrinkData> drinkDataList) {
		final DrinkDataDao dao = DBManager.getInstance(context).mDaoSession.getDrinkDataDao();
		// The DAO is fetched before this check, so even a null or empty list opens the database
		// once; nothing is written in that case.
		if (drinkDataList == null || drinkDataList.isEmpty()) {
			return;
		}
		// runInTx commits all rows together; if any insert throws, the transaction is not marked
		// successful and none of the batch is kept.
		dao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < drinkDataList.size(); i++) {
					DrinkData drinkData = drinkDataList.get(i);
					dao.insertOrReplace(drinkData);             
				}
			}
		});

	}

	/**
	 * 更新喝水信息
	 */
	public static void updateDrinkData(Context context,DrinkData drinkData) {
		DBManager.getInstance(context).mDaoSession.update(drinkData);
	}

	/**
	 * 删除饮水信息
	 */
	public static void delDrinkData(Context context,DrinkData drinkData) {
		DrinkDataDao dao = DBManager.getInstance(context).mDaoSession.getDrinkDataDao();
		dao.delete(drinkData);
	}

	/**
	 * 删除所有饮水信息
	 * 
	 */
	public static void delAllDrinkDataByDeviceId(Context context, String deviceId) {
		DrinkDataDao dao = DBManager.getInstance(context).mDaoSession.getDrinkDataDao();
		// Deletes the records of that device only, all in one transaction.
		dao.deleteInTx(dao.queryBuilder().where(DrinkDataDao.Properties.DeviceId.eq(deviceId)).list());
	}

	/**
	 * 查询所有喝水信息
	 * 
	 * @return
	 */
	public static List<DrinkData> queryAllDrinkData(Context context) {
		DrinkDataDao dao = DBManager.getInstance(context).mDaoSession.getDrinkDataDao();
		return dao.loadAll();

	}

	/**
	 * 获取所有喝水记录的时间
	 * 
	 * @return
	 */
	public static HashMap<String, String> getHasDrinkDataDateMap(Context context) {
		DrinkDataDao dao = DBManager.getInstance(context).mDaoSession.getDrinkDataDao();
		List<DrinkData> list = dao.loadAll();
		HashMap<String, String> map = new HashMap<String, String>();
		if (list != null && list.size() > 0) {
			for (DrinkData drinkData : list) {
				// Key and value are both the date string, so each distinct date appears once; an
				// empty table gives an empty map.
				if (!map.containsKey(drinkData.getDateTime())) {
					map.put(drinkData.getDateTime(), drinkData.getDateTime());
				}
			}
		}
		return map;
	}

	/**
	 * 通过日期查找喝水信息
	 * 
	 * @param dateTime
	 * @return
	 */
	public static List<DrinkData> queryDrinkDataByDate(Context context, String dateTime) {
		DrinkDataDao dao = DBManager.getInstance(context).mDaoSession.getDrinkDataDao();
		QueryBuilder<DrinkData> qb = dao.queryBuilder();
		qb.where(DrinkDataDao.Properties.DateTime.eq(dateTime));
		qb.orderDesc(DrinkDataDao.Properties.StartTime); // 按开始时间倒序排列
		return qb.list();
	}

	/**
	 * 通过日期查找当天的累计喝水量
	 * 
	 * @param dateTime
	 * @return
	 */
	public static int queryMaxDrinkDataByDate(Context context, String dateTime) {
		DrinkDataDao dao = DBManager.getInstance(context).mDaoSession.getDrinkDataDao();
		QueryBuilder<DrinkData> qb = dao.queryBuilder();
		qb.where(DrinkDataDao.Properties.DateTime.eq(dateTime));
		qb.orderDesc(DrinkDataDao.Properties.StartTime); // 按开始时间倒序排列
		List<DrinkData> list = qb.list();
		// Returns the amount of the record with the latest start time that day, not a sum: records
		// at 480 with 200 and at 600 with 350 give 350; a date with no records gives 0.
		if (list != null && list.size() > 0) {
			return list.get(0).getDrinkWaterCount();
		} else {
			return 0;
		}

	}

}
