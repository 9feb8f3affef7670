/*
 * Adds nothing to BaseHibernateDao and only fixes a typed common base for workflow data access.
 */
package com.rentedex.ctp.workflow.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;

public abstract class V3XWorkFlowBaseDao<T> extends BaseHibernateDao<T> {
}
