package cybemex.project.common.db.gen;

import java.util.Map;

import cybemex.project.common.db.entity.BlackListLightEntity;
import cybemex.project.common.db.entity.UserPayOrderEntity;

import org.greenrobot.greendao.c_2;
import org.greenrobot.greendao.d.a_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends c_2 {

    private final a_2 blackListLightEntityDaoConfig;
    private final a_2 userPayOrderEntityDaoConfig;

    private final BlackListLightEntityDao blackListLightEntityDao;
    private final UserPayOrderEntityDao userPayOrderEntityDao;

    public DaoSession(org.greenrobot.greendao.c.a_2 db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.a_2<?, ?>>,
            a_2> daoConfigMap) {
        super(db);

        // Entity BlackListLightEntity
        blackListLightEntityDaoConfig = daoConfigMap.get(BlackListLightEntityDao.class).a();
        // The session's scope type is applied to each config before any DAO is built from it.
        blackListLightEntityDaoConfig.a(type);

        // Entity UserPayOrderEntity
        userPayOrderEntityDaoConfig = daoConfigMap.get(UserPayOrderEntityDao.class).a();
        userPayOrderEntityDaoConfig.a(type);

        // Both DAOs are built only after both configs are prepared, and each receives this
        // session.
        blackListLightEntityDao = new BlackListLightEntityDao(blackListLightEntityDaoConfig, this);
        userPayOrderEntityDao = new UserPayOrderEntityDao(userPayOrderEntityDaoConfig, this);

        // Register the DAOs for their entity classes
        registerDao(BlackListLightEntity.class, blackListLightEntityDao);
        // A new entity type needs its config, DAO, registration and a line in clear added in the
        // same way.
        registerDao(UserPayOrderEntity.class, userPayOrderEntityDao);
    }

    /**
     * Calls c() on every entity config; leaving a config out here skips it.
     */
    public void clear() {
        blackListLightEntityDaoConfig.c();
        userPayOrderEntityDaoConfig.c();
    }

    public BlackListLightEntityDao getBlackListLightEntityDao() {
        return blackListLightEntityDao;
    }

    public UserPayOrderEntityDao getUserPayOrderEntityDao() {
        return userPayOrderEntityDao;
    }

}
