/*
 * Keeps per-template skin (style) choices and resolves which one applies to a user by falling back
 * from user to unit to group to system-level records. Records are told apart by the pair entityId
 * and currentAccountid: a user record pairs a user id with its unit id, a unit record repeats the
 * unit id in both, a group record repeats OrgConstants.GROUPID, and system records use 0 and 0.
 * The lookups fetch every candidate for a template in one query, index them in a map keyed by
 * those ids, and probe the keys in fixed order. transInitPortalSkinChoice rewrites the
 * system-level 0/0 rows, and the preset manager supplies default records that are merged with
 * stored ones in the portal-aware lookup and in getAllPortalSkinChoice.
 */
package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.manager.PortalPresetDataManager;
import com.rentedex.ctp.portal.po.PortalSkinChoice;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 换肤信息Manager接口实现类
 */
public class PortalSkinChoiceManagerImpl implements PortalSkinChoiceManager {
    private static Log log = LogFactory.getLog(PortalSkinChoiceManagerImpl.class);
    
    /**
     * Injected through the setter below; it must be set before the four-argument
     * getPortalSkinChoiceBy or getAllPortalSkinChoice runs, because both call it without a null
     * check.
     */
    private PortalPresetDataManager portalPresetDataManager;

    public void setPortalPresetDataManager(PortalPresetDataManager portalPresetDataManager) {
        this.portalPresetDataManager = portalPresetDataManager;
    }

    @Override
    public void transInitPortalSkinChoice() throws BusinessException {
    	// The product id is compared with ProductEditionEnum ordinals, so it must be stored as the
    	// ordinal of the edition, not as any other code.
    	int productId = SystemProperties.getInstance().getIntegerProperty("system.ProductId");
        boolean isEnterpriseVer = (Boolean) SysFlag.sys_isEnterpriseVer.getFlag();
        boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
    	
    	JDBCAgent jdbcAgent = new JDBCAgent();
		try {
			// Removes every system-level row (entity 0, account 0) before the inserts below write
			// their fixed IDs, so rerunning the initialisation does not add a second copy of the
			// same rows; user, unit and group rows are left alone.
			jdbcAgent.execute("delete from Portal_Skin_Choice where ENTITY_ID = 0 and CURRENT_ACCOUNTID = 0");
			
			// Only the first matching branch runs. The two edition flags are consulted only when
			// no product id matches, and if nothing matches at all the delete still runs and no
			// system-level rows are written. Every branch inserts the same two rows and differs
			// only in the SKINSTYLE value.
			if (ProductEditionEnum.a6s.ordinal() == productId) {
				jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (4319773333047458034, 141322537970846464, 'group', 0, 0, 'wisdom')");
				jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (7635392781559415314, 8950558293947007546, 'group', 0, 0, 'wisdom')");
			} else if (ProductEditionEnum.a6p.ordinal() == productId || ProductEditionEnum.a6.ordinal() == productId) {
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
				jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (4319773333047458034, 141322537970846464, 'group', 0, 0, 'harmony')");
				jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (7635392781559415314, 8950558293947007546, 'group', 0, 0, 'harmony')");
			} else if (isGroupVer) {
				jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (4319773333047458034, 141322537970846464, 'group', 0, 0, 'harmony')");
				jdbcAgent.execute("INSERT INTO Portal_Skin_Choice (ID, TEMPLATE_ID, ENTITY_TYPE, ENTITY_ID, CURRENT_ACCOUNTID, SKINSTYLE) VALUES (7635392781559415314, 8950558293947007546, 'group', 0, 0, 'harmony')");
			}
			
		} catch (Exception e) {
			// Failures are logged and rethrown, so callers see the error. A failure after
			// the delete can leave the system defaults missing.
			log.error("", e);
			throw new RuntimeException(e);
		} finally {
			// Runs on every path, including after an exception.
			jdbcAgent.close();
		}
    }
    
        @Override
        @AjaxAccess
        public PortalSkinChoice getPortalSkinChoiceBy(long templateId, long entityId, long currentAccountId)
                throws BusinessException {
            // Fetches all four fallback levels for the template in one query. Records with any
            // portalId, or none, match here, because this version does not filter on portal.
            StringBuilder hql = new StringBuilder("from PortalSkinChoice where templateId = :templateId and (");
            hql.append("(entityId = :entityId and currentAccountid = :currentAccountid) or ");
            hql.append("(entityId = :currentAccountid and currentAccountid = :currentAccountid) or ");
            hql.append("(entityId = :groupId and currentAccountid = :groupId) or ");
            hql.append("(entityId = :zero and currentAccountid = :zero)");
            hql.append(")");
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityId", entityId);  // 人员id
            // The same key is reused with different values: currentAccountid appears both as the
            // user's unit and as the entity of a unit-level record.
            params.put("groupId", OrgConstants.GROUPID);// 取集团id
            params.put("zero", 0L);
            params.put("currentAccountid", currentAccountId); // 人员所在单位id
            
            List<PortalSkinChoice> choices = (List<PortalSkinChoice>) DBAgent.find(hql.toString(), params);
            
            Map<String, PortalSkinChoice> settingMap = new HashMap<String, PortalSkinChoice>();
            // Keys ignore portalId, so two records that differ only in portal share a key and the
            // one iterated last wins; which that is depends on the order the query returns them.
            for (PortalSkinChoice sc : choices) {
                settingMap.put(sc.getEntityId() + "_" + sc.getCurrentAccountid(), sc);
            }
            
            // Example: user 5 in unit 9 probes "5_9", then "9_9", then GROUPID_GROUPID, then "0_0"
            // and returns the first hit. If the user id equals the unit id, the first two probes
            // are the same key. Returns null when no level has a record.
            PortalSkinChoice choice = settingMap.get(entityId+"_"+currentAccountId);
            if(choice == null) {
                // 取当前单位匹配记录
                choice = settingMap.get(currentAccountId+"_"+currentAccountId);
                if(choice == null) {
                    // 取集团匹配
                    choice = settingMap.get(OrgConstants.GROUPID+"_"+OrgConstants.GROUPID);
                    if(choice == null) {
                        // 取零匹配
                        choice = settingMap.get("0_0");
                    }
                }
            }
            
            return choice;
        }
        
        @Override
        @AjaxAccess
        public PortalSkinChoice getSelfSkinChoiceBy(long portalTemplateId, long userId, long accountId)
                throws BusinessException {
            // Matches only the user's own record for the template, with no fallback and no portal
            // filter, so a portal-specific record can be returned as well as a portal-less one.
            StringBuilder hql = new StringBuilder("from PortalSkinChoice where templateId = :templateId and entityId = :entityId and currentAccountid = :currentAccountid");
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", portalTemplateId);
            params.put("entityId", userId);  // 人员id
            params.put("currentAccountid", accountId); // 人员所在单位id
            
            List<PortalSkinChoice> choices = (List<PortalSkinChoice>) DBAgent.find(hql.toString(), params);
            // When several rows match, the first in query order is returned. null means the user
            // has no own record.
            if(choices !=null&&choices.size()>0) {
                return choices.get(0);
            }else {
                return null;
            }
            
        }
        
        @Override
        public PortalSkinChoice getPortalSkinChoiceBy(Long templateId, Long portalId, Long entityId,
                Long currentAccountId) throws BusinessException {
            
            StringBuilder hql = new StringBuilder("from PortalSkinChoice where templateId = :templateId and (");
            hql.append("(entityId = :entityId and currentAccountid = :currentAccountid) or ");
            hql.append("(entityId = :currentAccountid and currentAccountid = :currentAccountid) or ");
            hql.append("(entityId = :groupId and currentAccountid = :groupId) or ");
            hql.append("(entityId = :zero and currentAccountid = :zero)");
            hql.append(")");
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityId", entityId);  // 人员id
            params.put("groupId", OrgConstants.GROUPID);// 取集团id
            params.put("zero", 0L);
            params.put("currentAccountid", currentAccountId); // 人员所在单位id
            
            // Stored records are added after the preset defaults, so a stored record with the same
            // map key overwrites the default, assuming both lists are appended in order.
            List<PortalSkinChoice> skinChoices = (List<PortalSkinChoice>) DBAgent.find(hql.toString(), params);
            List<PortalSkinChoice> defaultPortalSkinChoices =  portalPresetDataManager.getDefaultPortalSkinChoiceList();
            List<PortalSkinChoice> choices = new ArrayList<PortalSkinChoice>();
            Strings.addAllIgnoreEmpty(choices, defaultPortalSkinChoices);
            Strings.addAllIgnoreEmpty(choices, skinChoices);
            
            Map<String, PortalSkinChoice> settingMap = new HashMap<String, PortalSkinChoice>();
            for (PortalSkinChoice sc : choices) {
                // equals on the boxed Long filters the merged list by template. The query already
                // filters stored rows, so this mainly drops preset defaults for other templates. A
                // default with a null templateId would throw here.
                if(sc.getTemplateId().equals(templateId)){
                    // Portal-specific records get a three-part key and portal-less records a
                    // two-part key, so both kinds can sit in the map at once and the fallback
                    // below can try the portal key before the general one at each level.
                    if(sc.getPortalId()!=null){
                        //把默认门户的和用户自己的换肤信息都放入，用于获取
                        //哪种换肤信息，要放入下面列出的规则中
                        settingMap.put(sc.getPortalId() + "_" + sc.getEntityId() + "_" + sc.getCurrentAccountid(), sc);
                    }else{
                        settingMap.put(sc.getEntityId() + "_" + sc.getCurrentAccountid(), sc);
                    }       
                }
            }
            // Example with portal 3, user 5, unit 9: "3_5_9", "3_9_9", "9_9", "3_G_G", "G_G",
            // "3_0_0", "0_0", where G is OrgConstants.GROUPID. At the unit level there is no plain
            // user fallback: a portal-less "5_9" record is never consulted on this path.
            if(portalId!=null){
                //获得当前传入门户
                //第一步：取当前门户，当前用户，用户所属单位的设置，
                //第二步：取当前门户，和当前单位对应的设置
                //第三步：取当前单位的换肤设置
                //第四步：取当前门户，集团对应的设置
                //第五步：取当前门户，系统级的换肤信息；
                
                PortalSkinChoice choice = settingMap.get(portalId+"_"+entityId+"_"+currentAccountId);
                if(choice == null) {
                    choice = settingMap.get(portalId+"_"+currentAccountId+"_"+currentAccountId);
                    // The portal-less unit key is tried before any group key, so a general unit
                    // setting outranks a portal-specific group setting.
                    if(choice == null) {
                        // 取当前单位匹配记录
                        choice = settingMap.get(currentAccountId+"_"+currentAccountId);
                    }
                    if(choice == null) {
                        // 取集团匹配记录
                        choice = settingMap.get(portalId+"_"+OrgConstants.GROUPID+"_"+OrgConstants.GROUPID);
                        if(choice == null){
                            choice = settingMap.get(OrgConstants.GROUPID+"_"+OrgConstants.GROUPID);
                        }
                    }
                    if(choice == null) {
                        // 取系统级
                        choice = settingMap.get(portalId+"_"+0+"_"+0);
                        if(choice == null){
                            choice = settingMap.get("0_0");
                        }
                    }
                }
                return choice;
            }else{
                //门户Id为null时，依次按人员、单位、集团、系统级匹配
                PortalSkinChoice choice = settingMap.get(entityId+"_"+currentAccountId);
                if(choice == null) {
                    // 取当前单位匹配记录
                    choice = settingMap.get(currentAccountId+"_"+currentAccountId);
                    if(choice == null) {
                        // 取集团匹配记录
                        choice = settingMap.get(OrgConstants.GROUPID+"_"+OrgConstants.GROUPID);
                        if(choice == null){
                            choice = settingMap.get("0_0");
                        }
                    }
                }
                return choice;
                
                
            }
            
            
        }

        @Override
        public PortalSkinChoice getSelfSkinChoiceBy(Long portalTemplateId, Long portalId,Long userId, Long accountId)
                throws BusinessException {
            
            // Unlike the three-argument version, this one separates portal records: a portalId
            // must match exactly, and a null portalId selects only records stored without a
            // portal.
            StringBuilder hql = new StringBuilder("from PortalSkinChoice where templateId = :templateId and entityId = :entityId and currentAccountid = :currentAccountid");
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", portalTemplateId);
            params.put("entityId", userId);  // 人员id
            params.put("currentAccountid", accountId); // 人员所在单位id
            
            if(portalId!=null){
                hql.append(" and portalId=:portalId");
                params.put("portalId", portalId);
                
            }else{
                // A separate "is null" clause is needed because an equality against a null
                // parameter does not match null columns in HQL, so portal-less records would never
                // be found.
                hql.append(" and portalId is null");
            }
            
            // Only the user's own record is returned, with no fallback to unit, group or system
            // levels. If several rows match, the first in query order wins.
            List<PortalSkinChoice> choices = (List<PortalSkinChoice>) DBAgent.find(hql.toString(), params);
            if(choices !=null&&choices.size()>0) {
                return choices.get(0);
            }else {
                return null;
            }
             
        }

        @Override
        public void saveSkinChoice(PortalSkinChoice sc) throws BusinessException {
            // Each of these three methods hands the entity to DBAgent unchanged. Nothing here
            // checks for an existing record with the same template, portal, entity and account
            // before saving.
            DBAgent.save(sc);
        }

        @Override
        public void updateSkinChoice(PortalSkinChoice sc) throws BusinessException {
            DBAgent.update(sc);
        }

        @Override
        public void deleteSkinChoice(PortalSkinChoice sc) throws BusinessException {
            DBAgent.delete(sc);
        }
        
        
        @Override
        public void deleteSkinChoice(Long templateId,Long portalId,  Long entityId, Long currentAccountId) throws BusinessException {
            // Deletes by key in one statement rather than loading an entity. Every row matching
            // the template, entity, account and portal condition is removed, so duplicates are
            // removed together.
            StringBuilder hql = new StringBuilder("delete from PortalSkinChoice where templateId = :templateId and entityId = :entityId and currentAccountid = :currentAccountid");
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityId", entityId);  // 人员id
            params.put("currentAccountid", currentAccountId); // 人员所在单位id
            
            
            // Same null handling as getSelfSkinChoiceBy: a null portalId deletes only portal-less
            // rows and leaves portal-specific rows for the same user in place.
            if(portalId!=null){
                hql.append(" and portalId=:portalId");
                params.put("portalId", portalId);
            }else{
                hql.append(" and portalId is null");
            }
            
            DBAgent.bulkUpdate(hql.toString(), params);
        }

		@Override
		public List<PortalSkinChoice> getAllPortalSkinChoice() throws BusinessException {
            StringBuilder hql = new StringBuilder(" from PortalSkinChoice ");
            // Unfiltered: returns every stored record for every template, portal and level.
            List<PortalSkinChoice> skinChoices = (List<PortalSkinChoice>) DBAgent.find(hql.toString());
            List<PortalSkinChoice> defaultPortalSkinChoices =  portalPresetDataManager.getDefaultPortalSkinChoiceList();
            List<PortalSkinChoice> choices = new ArrayList<PortalSkinChoice>();
            // Preset defaults come first, then stored records. The list is not deduplicated, so a
            // default and a stored record with the same keys both appear, and callers that build a
            // map from it see the stored one last.
            Strings.addAllIgnoreEmpty(choices, defaultPortalSkinChoices);
            Strings.addAllIgnoreEmpty(choices, skinChoices);
            return choices;
		}
}
