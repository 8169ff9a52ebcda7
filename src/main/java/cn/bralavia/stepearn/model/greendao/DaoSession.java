/*
 * Per-session holder of the UserInfoDao. The constructor clones the master's config for that DAO,
 * gives the clone its own identity scope of the requested type, builds the DAO on it and registers
 * it for UserInfo so the base session's generic calls reach it.
 */
package cn.bralavia.stepearn.model.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.bralavia.stepearn.model.account.UserInfo;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userInfoDaoConfig;

    private final UserInfoDao userInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so this session's identity scope leaves the master's shared config untouched; a
        // missing registration makes get return null and this line fail.
        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);

        registerDao(UserInfo.class, userInfoDao);
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

}
