/*
 * Holds one session's DAOs for the two entity tables, each built from its own clone of the
 * master's DaoConfig so that identity caching is per session. The constructor clones and
 * initializes the configs before it creates the DAOs that use them. It then registers each DAO
 * under its entity class for the base session's class-keyed operations.
 */
package cybemex.project.common.db.gen;

import java.util.Map;

import cybemex.project.common.db.entity.BlackListLightEntity;
import cybemex.project.common.db.entity.UserPayOrderEntity;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are session-owned config copies, and clear() empties their identity scopes.
     */
    private final DaoConfig blackListLightEntityDaoConfig;
    private final DaoConfig userPayOrderEntityDaoConfig;

    private final BlackListLightEntityDao blackListLightEntityDao;
    private final UserPayOrderEntityDao userPayOrderEntityDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Entity BlackListLightEntity
        blackListLightEntityDaoConfig = daoConfigMap.get(BlackListLightEntityDao.class).clone();
        // The IdentityScopeType passed in decides how this session's DAO caches loaded entities by
        // key.
        blackListLightEntityDaoConfig.initIdentityScope(type);

        // Entity UserPayOrderEntity
        userPayOrderEntityDaoConfig = daoConfigMap.get(UserPayOrderEntityDao.class).clone();
        userPayOrderEntityDaoConfig.initIdentityScope(type);

        // Each DAO is built after initIdentityScope, so it sees its config's scope.
        blackListLightEntityDao = new BlackListLightEntityDao(blackListLightEntityDaoConfig, this);
        userPayOrderEntityDao = new UserPayOrderEntityDao(userPayOrderEntityDaoConfig, this);

        // Register the DAOs for their entity classes
        registerDao(BlackListLightEntity.class, blackListLightEntityDao);
        registerDao(UserPayOrderEntity.class, userPayOrderEntityDao);
    }

    /**
     * Calls clearIdentityScope() on every entity config; leaving a config out here skips it.
     */
    public void clear() {
        blackListLightEntityDaoConfig.clearIdentityScope();
        userPayOrderEntityDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the same DAO instance on every call for this session.
     */
    public BlackListLightEntityDao getBlackListLightEntityDao() {
        return blackListLightEntityDao;
    }

    public UserPayOrderEntityDao getUserPayOrderEntityDao() {
        return userPayOrderEntityDao;
    }

}
