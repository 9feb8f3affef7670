/*
 * Seeds and reads per-template skin styles in Portal_Skin_Choice. transInitPortalSkinChoice
 * replaces the default rows (entity 0, account 0) with two rows whose style depends on the product
 * edition and system flags. getPortalSkinChoiceBy fetches all candidate rows in one query and
 * returns the most specific one, falling back to those defaults. getSelfSkinChoiceBy returns only
 * the exact row, with no fallback. The init must have run for lookups to reach the default level.
 */
package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.po.PortalSkinChoice;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalSkinChoiceManagerImpl implements PortalSkinChoiceManager {
	/**
	 * Runs one delete and at most two inserts through a single JDBCAgent. The productId chain is
	 * tested first, so the edition flags read below only matter when the id matches none of the
	 * listed editions.
	 */
	@Override
	public void transInitPortalSkinChoice() throws BusinessException, SQLException {
		// productId is compared with enum ordinals, so it must hold the ordinal of a
		// ProductEditionEnum constant. For example, an id equal to a6s.ordinal() selects 'wisdom'.
		int productId = SystemProperties.getInstance().getIntegerProperty(
				"system.ProductId");

		boolean isEnterpriseVer = (Boolean) SysFlag.sys_isEnterpriseVer
				.getFlag();
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();

		JDBCAgent jdbcAgent = new JDBCAgent();
		
		//先清空默认数据
		jdbcAgent.execute("delete from Portal_Skin_Choice where ENTITY_ID = 0 and CURRENT_ACCOUNTID = 0");
		
		// The delete above removes only the rows with ENTITY_ID 0 and CURRENT_ACCOUNTID 0. Choices
		// saved for real entities or accounts survive a re-run, and re-inserting the same two
		// fixed IDs does not collide with the old rows.
		if (ProductEditionEnum.a6s.ordinal() == productId) {
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (4319773333047458034, 141322537970846464, 'group', 0, 0, 'wisdom')");
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (7635392781559415314, 8950558293947007546, 'group', 0, 0, 'wisdom')");
		} else if (ProductEditionEnum.a6.ordinal() == productId) {
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (4319773333047458034, 141322537970846464, 'group', 0, 0, 'peaceful')");
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (7635392781559415314, 8950558293947007546, 'group', 0, 0, 'peaceful')");
		} else if (ProductEditionEnum.a6u8.ordinal() == productId) {
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (4319773333047458034, 141322537970846464, 'group', 0, 0, 'peaceful')");
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (7635392781559415314, 8950558293947007546, 'group', 0, 0, 'peaceful')");
		} else if (ProductEditionEnum.government.ordinal() == productId) {
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (4319773333047458034, 141322537970846464, 'group', 0, 0, 'GOV_red3')");
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (7635392781559415314, 8950558293947007546, 'group', 0, 0, 'GOV_red3')");
		} else if (ProductEditionEnum.governmentgroup.ordinal() == productId) {
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (4319773333047458034, 141322537970846464, 'group', 0, 0, 'GOV_red3')");
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (7635392781559415314, 8950558293947007546, 'group', 0, 0, 'GOV_red3')");
		} else if (ProductEditionEnum.enterprise.ordinal() == productId) {
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (4319773333047458034, 141322537970846464, 'group', 0, 0, 'harmony')");
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (7635392781559415314, 8950558293947007546, 'group', 0, 0, 'harmony')");
		} else if (ProductEditionEnum.a8u8.ordinal() == productId) {
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (4319773333047458034, 141322537970846464, 'group', 0, 0, 'harmony')");
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (7635392781559415314, 8950558293947007546, 'group', 0, 0, 'harmony')");
		} else if (ProductEditionEnum.entgroup.ordinal() == productId) {
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (4319773333047458034, 141322537970846464, 'group', 0, 0, 'harmony')");
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (7635392781559415314, 8950558293947007546, 'group', 0, 0, 'harmony')");
		} else if (isEnterpriseVer) {
			// This branch is reached only when productId matches no edition above. Enterprise is
			// tested before group, so if both flags are true, this branch wins.
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (4319773333047458034, 141322537970846464, 'group', 0, 0, 'harmony')");
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (7635392781559415314, 8950558293947007546, 'group', 0, 0, 'harmony')");
		} else if (isGroupVer) {
			// If this flag is also false, nothing is inserted after the delete, and
			// getPortalSkinChoiceBy has no default row to fall back to.
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (4319773333047458034, 141322537970846464, 'group', 0, 0, 'harmony')");
			jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (7635392781559415314, 8950558293947007546, 'group', 0, 0, 'harmony')");
		}
		jdbcAgent.close();
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@AjaxAccess
	@Override
	public PortalSkinChoice getPortalSkinChoiceBy(long templateId,
			long entityId, long currentAccountId) {
		//exception: entityId = currentId = 0
		//normal1: entityId = currentAccountId
		//normal2: entityId != 0 and entityId != currentAccountId
		StringBuilder hql = new StringBuilder("from PortalSkinChoice where templateId = :templateId and (");
		// One query fetches all four candidate levels. The :currentAccountid parameter is reused
		// in this clause and the next.
		hql.append("(entityId = :entityId and currentAccountid = :currentAccountid) or ");
		// This is the account-level row, which an account stores with entityId equal to its own
		// id.
		hql.append("(entityId = :currentAccountid and currentAccountid = :currentAccountid) or ");
		// This is the group-level row. The group id constant is concatenated into the text rather
		// than bound as a parameter.
		hql.append("(entityId = " + OrgConstants.GROUPID + " and currentAccountid = " + OrgConstants.GROUPID + ") or ");
		//默认数据
		hql.append("(entityId = 0 and currentAccountid = 0)");
		// The closing parenthesis keeps the whole OR chain under the templateId condition. Without
		// it, AND binds tighter, and default rows of every template would match.
		hql.append(")");
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("templateId", templateId);
		params.put("entityId", entityId);
		params.put("currentAccountid", currentAccountId);
		
		List<PortalSkinChoice> choices = DBAgent.find(hql.toString(), params);
		
		//取出返回( priority: entity - self - group - all)
		Map<String,PortalSkinChoice> settingMap = new HashMap<String,PortalSkinChoice>();
		// Rows are keyed by entityId_accountId. If two rows share a key, the later one in the list
		// replaces the earlier one.
		for (PortalSkinChoice choice : choices) {
			settingMap.put(choice.getEntityId() + "_" + choice.getCurrentAccountid(), choice);
		}
		
		// Example: entityId 5 with currentAccountId 9 tries 5_9, then 9_9, then the group pair,
		// then 0_0. When entityId equals currentAccountId, the first two keys are identical.
		PortalSkinChoice choice = settingMap.get(entityId + "_" + currentAccountId);
		if (choice == null) {
			choice = settingMap.get(currentAccountId + "_" + currentAccountId);
			if (choice == null) {
				choice = settingMap.get(OrgConstants.GROUPID + "_" + OrgConstants.GROUPID);
				
				if (choice == null)
					choice = settingMap.get("0_0");
			}
		}
		
		// Returns null when no level matched, including when the init inserted no defaults.
		return choice;
	}

	/**
	 * Unlike getPortalSkinChoiceBy, this matches only the exact template, entity and account, so
	 * an account, group or default row is never substituted.
	 */
	@SuppressWarnings("unchecked")
	@AjaxAccess
	@Override
	public PortalSkinChoice getSelfSkinChoiceBy(long templateId, long entityId,
			long currentAccountId) {
		StringBuilder hql = new StringBuilder("from PortalSkinChoice where templateId = :templateId and entityId = :entityId and currentAccountid = :currentAccountid");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("templateId", templateId);
		params.put("entityId", entityId);
		params.put("currentAccountid", currentAccountId);
		List<PortalSkinChoice> choices = DBAgent.find(hql.toString(), params);
		// If several rows match, the first in query order is returned. Returns null when there is
		// no match or find returns null.
		if (choices != null && choices.size() > 0)
			return choices.get(0);
		else
			return null;
	}
}
