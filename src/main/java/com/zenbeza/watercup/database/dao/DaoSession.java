/*
 * Builds one greenDAO session over an open SQLite database and gives it its own DrinkData and
 * DrinkPlan DAOs. Each DAO gets a cloned copy of the config from the shared map, with an identity
 * scope of the requested type. Registering both DAOs lets the session's generic entity calls find
 * the right DAO by entity class, and clear() empties the cached entities of both.
 */
package com.zenbeza.watercup.database.dao;

import android.database.sqlite.SQLiteDatabase;

import com.zenbeza.watercup.database.entity.DrinkData;
import com.zenbeza.watercup.database.entity.DrinkPlan;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DrinkDataDao drinkDataDao;
    private final DrinkPlanDao drinkPlanDao;

    private final DaoConfig drinkDataDaoConfig;
    private final DaoConfig drinkPlanDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up next local to this session instead of writing it
        // into the config held in the shared map.
        drinkDataDaoConfig = daoConfigMap.get(DrinkDataDao.class).clone();
        drinkDataDaoConfig.initIdentityScope(type);

        drinkPlanDaoConfig = daoConfigMap.get(DrinkPlanDao.class).clone();
        drinkPlanDaoConfig.initIdentityScope(type);

        drinkDataDao = new DrinkDataDao(drinkDataDaoConfig, this);
        drinkPlanDao = new DrinkPlanDao(drinkPlanDaoConfig, this);

        registerDao(DrinkData.class, drinkDataDao);
        registerDao(DrinkPlan.class, drinkPlanDao);
    }
    
    public void clear() {
        drinkDataDaoConfig.getIdentityScope().clear();
        drinkPlanDaoConfig.getIdentityScope().clear();
    }

    public DrinkDataDao getDrinkDataDao() {
        return drinkDataDao;
    }

    public DrinkPlanDao getDrinkPlanDao() {
        return drinkPlanDao;
    }

}
