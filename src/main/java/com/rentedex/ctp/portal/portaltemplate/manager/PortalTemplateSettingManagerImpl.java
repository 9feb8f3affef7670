/*
 * Keeps the rows that decide which portal template applies to which owner. A startup routine
 * resets the system default row through raw JDBC. Two simple calls pass straight to the injected
 * DAO, and the other lookups query PortalTemplateSetting through DBAgent with HQL. The two
 * fallback lookups (login uses template type 0, portal uses type 1) fetch all candidate rows in
 * one query and key them by entityId_currentAccountid. They then probe from the most specific
 * owner down to the 0_0 default.
 */
package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;
import com.rentedex.ctp.portal.portaltemplate.dao.PortalTemplateSettingDao;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalTemplateSettingManagerImpl implements PortalTemplateSettingManager {
	/**
	 * Set through the setter below and used only by deleteSetting and the four-argument
	 * selectSetting, so a missing injection shows up only in those two methods.
	 */
	private PortalTemplateSettingDao portalTemplateSettingDao;
	
	public void setPortalTemplateSettingDao(PortalTemplateSettingDao portalTemplateSettingDao) {
		this.portalTemplateSettingDao = portalTemplateSettingDao;
	}
	
	/**
	 * Rewrites the default portal row (ENTITY_ID 0, CURRENT_ACCOUNTID 0, TEMPLATE_TYPE 1). The
	 * delete always runs first, so running this again replaces the row instead of adding a second
	 * one. The edition is found by comparing the configured system.ProductId with enum ordinals,
	 * so reordering ProductEditionEnum changes which branch matches.
	 */
	@Override
	public void transInitPortalTemplateSetting() throws BusinessException, SQLException {
        //初始化默认主页
    	int productId = SystemProperties.getInstance().getIntegerProperty("system.ProductId"); 
        // These flags are read before any SQL runs, but they are consulted only when productId
        // matches none of the listed editions.
        boolean isEnterpriseVer = (Boolean) SysFlag.sys_isEnterpriseVer.getFlag();
        boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
        // The agent is closed in the finally block, so the connection is released even when a
        // statement throws; the SQLException still reaches the caller.
        JDBCAgent jdbcAgent = new JDBCAgent();
        try {
        // Removes exactly the shape of row that the inserts below write.
        jdbcAgent.execute("delete from portal_template_setting where ENTITY_ID = 0 and CURRENT_ACCOUNTID = 0 and TEMPLATE_TYPE = 1");
        // Every edition branch runs the same INSERT, with the same fixed ID and TEMPLATE_ID and
        // ENTITY_TYPE 'group', so the branch that matches does not change the row written.
        if (ProductEditionEnum.a6s.ordinal() == productId) {
        	jdbcAgent.execute("INSERT INTO PORTAL_TEMPLATE_SETTING (ID, TEMPLATE_ID, TEMPLATE_TYPE, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID) VALUES (-7261067628406159694, 8950558293947007546, 1, 'group', 0, 0)");
        } else if (ProductEditionEnum.a6p.ordinal() == productId || ProductEditionEnum.a6.ordinal() == productId) {
        	jdbcAgent.execute("INSERT INTO PORTAL_TEMPLATE_SETTING (ID, TEMPLATE_ID, TEMPLATE_TYPE, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID) VALUES (-7261067628406159694, 8950558293947007546, 1, 'group', 0, 0)");
        } 
        else if 
    	(ProductEditionEnum.a6u8.ordinal() == productId) {
    	jdbcAgent.execute("INSERT INTO PORTAL_TEMPLATE_SETTING (ID, TEMPLATE_ID, TEMPLATE_TYPE, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID) VALUES (-7261067628406159694, 8950558293947007546, 1, 'group', 0, 0)");
	    }
    	else 
    	if (ProductEditionEnum.government.ordinal() == productId) {//政务版-单位版
    	jdbcAgent.execute("INSERT INTO PORTAL_TEMPLATE_SETTING (ID, TEMPLATE_ID, TEMPLATE_TYPE, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID) VALUES (-7261067628406159694, 8950558293947007546, 1, 'group', 0, 0)");
    	}
    	else 
    	if (ProductEditionEnum.governmentgroup.ordinal() == productId) {//政务版-集团版
    	jdbcAgent.execute("INSERT INTO PORTAL_TEMPLATE_SETTING (ID, TEMPLATE_ID, TEMPLATE_TYPE, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID) VALUES (-7261067628406159694, 8950558293947007546, 1, 'group', 0, 0)");
    	}
    	else if (ProductEditionEnum.enterprise.ordinal() == productId) {//单位版
        	jdbcAgent.execute("INSERT INTO PORTAL_TEMPLATE_SETTING (ID, TEMPLATE_ID, TEMPLATE_TYPE, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID) VALUES (-7261067628406159694, 8950558293947007546, 1, 'group', 0, 0)");
        }
    	else if (ProductEditionEnum.a8u8.ordinal()==productId  ) {
        	jdbcAgent.execute("INSERT INTO PORTAL_TEMPLATE_SETTING (ID, TEMPLATE_ID, TEMPLATE_TYPE, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID) VALUES (-7261067628406159694, 8950558293947007546, 1, 'group', 0, 0)");
    	}
        else if(ProductEditionEnum.entgroup.ordinal()==productId){
        	jdbcAgent.execute("INSERT INTO PORTAL_TEMPLATE_SETTING (ID, TEMPLATE_ID, TEMPLATE_TYPE, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID) VALUES (-7261067628406159694, 8950558293947007546, 1, 'group', 0, 0)");
        }
    	else { 
        	// When no edition matches and both flags are false, the delete stands and no default
        	// row remains; getPortalSettingBy then finds nothing under 0_0 and can return null.
        	if (isEnterpriseVer) {//单位版
        		jdbcAgent.execute("INSERT INTO PORTAL_TEMPLATE_SETTING (ID, TEMPLATE_ID, TEMPLATE_TYPE, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID) VALUES (-7261067628406159694, 8950558293947007546, 1, 'group', 0, 0)");
        	} else if (isGroupVer) {//集团版
        		jdbcAgent.execute("INSERT INTO PORTAL_TEMPLATE_SETTING (ID, TEMPLATE_ID, TEMPLATE_TYPE, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID) VALUES (-7261067628406159694, 8950558293947007546, 1, 'group', 0, 0)");
        	}
        }
        } finally {
        jdbcAgent.close();
        }
	}

	/**
	 * Passes straight to the DAO with no checks of its own.
	 */
	@Override
	public void deleteSetting(int templateType, long entityId, long accountId) {
		portalTemplateSettingDao.deleteSetting(templateType, entityId, accountId);
	}

	/**
	 * Passes straight to the DAO; the HQL overload further down takes a template id instead of a
	 * type.
	 */
	@Override
	public PortalTemplateSetting selectSetting(int templateType, String entityType, long entityId, long currentAccountId) {
		return portalTemplateSettingDao.selectSetting(templateType, entityType, entityId, currentAccountId);
	}

	/**
	 * Resolves the login setting (template type 0). The query fetches the account's own 'account'
	 * row, the group row and the 0/0 default; unlike getPortalSettingBy, it has no member clause.
	 */
	@Override
	public PortalTemplateSetting getLoginSettingBy(long entityId, long currentAccountId) {
		//登录  模板类型为0 设置默认主页
		StringBuilder hql = new StringBuilder("from PortalTemplateSetting");
		// The type is bound as Integer 0 through :zero, while the id columns use Long 0 through
		// :entityZero.
		hql.append(" where templateType = :zero and (");
		// Only this clause checks entityType; the group and default clauses match on the ids
		// alone.
		hql.append("(entityType = 'account' and entityId = :currentAccountid and currentAccountid = :currentAccountid) or ");
		hql.append("(entityId = :groupId and currentAccountid = :groupId) or ");
		hql.append("(entityId = :entityZero and currentAccountid = :entityZero)");
		hql.append(")");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("currentAccountid", currentAccountId);
		params.put("groupId", OrgConstants.GROUPID);
		params.put("zero", 0);
		params.put("entityZero", 0l);
		
		List<PortalTemplateSetting> results = DBAgent.find(hql.toString(), params);
		// Example: entityId 5 and account 7 probe 5_7, then 7_7, then GROUPID_GROUPID, then 0_0.
		// The first hit wins, and null comes back when none of them exists.
		Map<String, PortalTemplateSetting> settingMap = new HashMap<String, PortalTemplateSetting>();
		for (PortalTemplateSetting setting : results) {
			// Rows that share a key overwrite one another, and the query has no ORDER BY, so which
			// duplicate survives is not fixed.
			settingMap.put(setting.getEntityId() + "_" + setting.getCurrentAccountid(), setting);
		}
		//优先取自身，如果没有则依次取自己所在的单位的公用所属、集团公用所属、PORTAL默认
		PortalTemplateSetting targetSetting = settingMap.get(entityId + "_" + currentAccountId);
		//自身配置
		if (targetSetting == null) {
			//所在的单位公用所属
			targetSetting = settingMap.get(currentAccountId + "_" + currentAccountId);
			if (targetSetting == null) {
				//集团公用所属
				targetSetting = settingMap.get(OrgConstants.GROUPID + "_" + OrgConstants.GROUPID);
				// If currentAccountId equals GROUPID, this probe repeats the account probe; the
				// chain still ends at 0_0.
				if (targetSetting == null) {
					//系统默认
					targetSetting = settingMap.get("0_0");
				}
			}
		}
		// Can be null when none of the four keys is present.
		return targetSetting;
	}


	/**
	 * Uses the same four-step fallback as getLoginSettingBy, but for template type 1. It adds a
	 * 'member' clause, so the user's own row can win the first probe.
	 */
	@Override
	public PortalTemplateSetting getPortalSettingBy(long entityId, long currentAccountId) {
		//门户 模板类型为1
		StringBuilder hql = new StringBuilder("from PortalTemplateSetting");
		hql.append(" where templateType = :one and (");
		hql.append("(entityType = 'member' and entityId = :entityId and currentAccountid = :currentAccountid) or ");
		hql.append("(entityType = 'account' and entityId = :currentAccountid and currentAccountid = :currentAccountid) or ");
		hql.append("(entityId = :groupId and currentAccountid = :groupId) or ");
		hql.append("(entityId = :zero and currentAccountid = :zero)");
		hql.append(")");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("entityId", entityId);
		params.put("currentAccountid", currentAccountId);
		params.put("groupId", OrgConstants.GROUPID);
		// Here :zero is a Long for the id columns, and the type is bound separately as Integer 1
		// through :one.
		params.put("zero", 0l);
		params.put("one", 1);
		
		List<PortalTemplateSetting> results = DBAgent.find(hql.toString(), params);
		Map<String, PortalTemplateSetting> settingMap = new HashMap<String, PortalTemplateSetting>();
		for (PortalTemplateSetting setting : results) {
			// Keys are built the same way as in getLoginSettingBy, so duplicates behave the same.
			settingMap.put(setting.getEntityId() + "_" + setting.getCurrentAccountid(), setting);
		}
		//优先取自身，如果没有则依次取自己所在的单位的公用所属、集团公用所属、PORTAL默认
		PortalTemplateSetting targetSetting = settingMap.get(entityId + "_" + currentAccountId);
		//自身配置
		if (targetSetting == null) {
			//所在的单位公用所属
			targetSetting = settingMap.get(currentAccountId + "_" + currentAccountId);
			if (targetSetting == null) {
				//集团公用所属
				targetSetting = settingMap.get(OrgConstants.GROUPID + "_" + OrgConstants.GROUPID);
				if (targetSetting == null) {
					//系统默认
					targetSetting = settingMap.get("0_0");
				}
			}
		}
		// Null when no member, account, group or default row exists.
		return targetSetting;
	}
	

	/**
	 * Returns only the caller's own type-1 row, with no fallback and no entityType check. When
	 * several rows match, the first is taken in unspecified order.
	 */
	@Override
	public PortalTemplateSetting getSelfPortalSetting(long currentUserId, long currentAccountId) {
		//门户 模板类型为1
		StringBuilder hql = new StringBuilder("from PortalTemplateSetting");
		hql.append(" where templateType = 1 and entityId = :entityId and currentAccountid = :currentAccountid");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("entityId", currentUserId);
		params.put("currentAccountid", currentAccountId);
		List<PortalTemplateSetting> results = DBAgent.find(hql.toString(), params);
		// Covers both a null result and an empty list from DBAgent.
		if (null != results && results.size() > 0) {
			return results.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Unlike the overload above, this one queries through HQL rather than the DAO and does not
	 * filter by template type.
	 */
	@Override
	public PortalTemplateSetting selectSetting(long portalTemplateId, long currentUserId, long currentAccountId) {
		StringBuilder hql = new StringBuilder("from PortalTemplateSetting");
		hql.append(" where templateId = :templateId and entityId = :entityId and currentAccountid = :currentAccountid");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("templateId", portalTemplateId);
		params.put("entityId", currentUserId);
		params.put("currentAccountid", currentAccountId);
		List<PortalTemplateSetting> results = DBAgent.find(hql.toString(), params);
		if (null != results && results.size() > 0) {
			return results.get(0);
		} else {
			return null;
		}
	}



}
