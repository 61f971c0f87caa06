/*
 * Holds the message DAO for one session. Its constructor clones the DAO config from the master's
 * map, so the identity scope set here belongs to this session alone. It then registers the DAO
 * under the entity class, so generic session calls can find it.
 */
package com.pelriren.xinjianggong.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.pelriren.xinjianggong.greendao.bean.MessageInfoBean;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig messageInfoBeanDaoConfig;

    private final MessageInfoBeanDao messageInfoBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned rather than shared, so each session gets its own identity cache even when several
        // come from the same DaoMaster.
        messageInfoBeanDaoConfig = daoConfigMap.get(MessageInfoBeanDao.class).clone();
        messageInfoBeanDaoConfig.initIdentityScope(type);

        messageInfoBeanDao = new MessageInfoBeanDao(messageInfoBeanDaoConfig, this);

        registerDao(MessageInfoBean.class, messageInfoBeanDao);
    }

    public void clear() {
        // Drops the cached entities, so later loads read rows from the database instead of
        // returning earlier objects.
        messageInfoBeanDaoConfig.clearIdentityScope();
    }

    public MessageInfoBeanDao getMessageInfoBeanDao() {
        return messageInfoBeanDao;
    }

}
