package com.rentedex.ctp.common.config.dao;

import com.rentedex.ctp.common.config.po.MessageDelset;
import com.rentedex.ctp.common.dao.BaseHibernateDao;

import java.util.List;

/** The message clean-up setting in table ctp_message_delset: the first row, if any. */
public class MessageDelsetDaoImpl extends BaseHibernateDao<MessageDelset> implements MessageDelsetDao {

	@SuppressWarnings("unchecked")
	public MessageDelset get() {
		List<MessageDelset> rows = (List<MessageDelset>) getHibernateTemplate().find("from MessageDelset order by id");
		return rows.isEmpty() ? null : rows.get(0);
	}
}
