/*
 * Hibernate-backed DAO for UserMessageConfig. getAll and delete are inherited from
 * BaseHibernateDao, and save only forwards to the base class save.
 */
package com.rentedex.ctp.common.usermessage.config;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.po.usermessage.UserMessageConfig;

public class UserMessageFilterConfigDaoImpl extends BaseHibernateDao<UserMessageConfig> implements UserMessageFilterConfigDao  {

	@Override
	public void save(UserMessageConfig o) {
		super.save(o);
	}

}
