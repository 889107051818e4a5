/*
 * Static helpers that save, change, delete and look up DrinkPlan rows through the DBManager
 * singleton's session. Batch inserts run in one transaction. The user query filters by the id
 * HealthyAccountHolder gives for the context and sorts latest start time first, and the id lookup
 * returns one plan or null.
 */
package com.zenbeza.watercup.database.proxy;

import android.content.Context;

import com.zenbeza.healthy.account.HealthyAccountHolder;
import com.zenbeza.watercup.database.dao.DrinkPlanDao;
import com.zenbeza.watercup.database.entity.DrinkPlan;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 喝水计划
 * 
 *          
 */
public class DrinkPlanProxy {
	/**
	 * 添加喝水计划
	 * 
	 * @param context
	 * @param drinkPlan
	 * @return
	 */
	public static long addDrinkPlan(Context context,DrinkPlan drinkPlan) {
		return DBManager.getInstance(context).mDaoSession.insertOrReplace(drinkPlan);
	}
	
	public static void addDrinkPlanList(Context context,final List<DrinkPlan> drinkPlanList) {
		final DrinkPlanDao dao = DBManager.getInstance(context).mDaoSession.getDrinkPlanDao();
		// A null or empty list returns after the DAO is fetched, so nothing is written.
		if(drinkPlanList==null||drinkPlanList.isEmpty()){
			return;
		}
		// All plans commit together or, if an insert throws, none are kept; a plan whose key
		// equals an existing row replaces that row.
		dao.getSession().runInTx(new Runnable() {
			@Override
			public void run() {
				for(int i=0;i<drinkPlanList.size();i++){
					DrinkPlan drinkPlan = drinkPlanList.get(i);
					dao.insertOrReplace(drinkPlan);
				}
			}
		});
		
	}
	/**
	 * 更新喝水计划
	 */
	public static void updateDrinkPlan(Context context,DrinkPlan drinkPlan) {
		DBManager.getInstance(context).mDaoSession.update(drinkPlan);
	}
	/**
	 * 删除喝水计划
	 */
	public static void delDrinkPlan(Context context,DrinkPlan drinkPlan) {
		DrinkPlanDao dao = DBManager.getInstance(context).mDaoSession.getDrinkPlanDao();
		dao.delete(drinkPlan);
	}
	/**
	 * 找出当前用户的所有计划，按开始时间倒序排列
	 * @return
	 */
	public static List<DrinkPlan> queryDrinkPlanByUserId(Context context) {
		DrinkPlanDao dao = DBManager.getInstance(context).mDaoSession.getDrinkPlanDao();
		QueryBuilder<DrinkPlan> qb = dao.queryBuilder(); 
		String userId = HealthyAccountHolder.getUserId(context);
		qb.where(DrinkPlanDao.Properties.UserId.eq(userId));
		qb.orderDesc(DrinkPlanDao.Properties.StartTime); // 按开始时间倒序排列
		return qb.list();
		
	}
	/**
	 * 通过id找出drinkPlan
	 * @param context
	 * @param id
	 * @return
	 */
	public static DrinkPlan queryDrinkPlanById(Context context,String id){
		DrinkPlanDao dao = DBManager.getInstance(context).mDaoSession.getDrinkPlanDao();
		QueryBuilder<DrinkPlan> qb = dao.queryBuilder();
		qb.where(DrinkPlanDao.Properties._id.eq(id));
		List<DrinkPlan> list = qb.list();
		// Takes the first row matching the id, or null when none matches, so callers must check
		// for null.
		return list!=null&&!list.isEmpty()?list.get(0):null;
	}
	
	
}
