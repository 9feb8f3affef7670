package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.po.PortalHotSpotControl;
import com.rentedex.ctp.portal.po.PortalTemplateChoiceControl;
import com.rentedex.ctp.portal.po.PortalTemplateSetting;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads and writes portal permission flags at two levels: a "group" row keyed by
 * OrgConstants.GROUPID and "account" rows keyed by the login account. A missing group row counts
 * as allowed (1). A missing account row takes the group value. Results are hand-built JSON strings
 * with every value quoted.
 */
public class PortalTemplateManagerImpl implements PortalTemplateManager {
    private static final Log log = LogFactory.getLog(PortalTemplateManagerImpl.class);
    private PortalTemplateSettingManager portalTemplateSettingManager;

    /**
     * Returns parentAllowCustomize and selfAllowCustomize for the hotspots of one template, as
     * seen from the caller's role.
     */
    @Override 
    @AjaxAccess
    public String getAllowHotSpotCustomize(Long templateId) throws BusinessException { 
        boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
        User user = AppContext.getCurrentUser();
        long currentAccountId = user.getLoginAccount();
        
        // Group-level branch: group admins, and in a non-group edition also administrators and
        // system admins, act on the group row. In a group edition an administrator falls to the
        // account branch instead.
        if (user.isGroupAdmin() || (!isGroupVer && 
                (user.isAdministrator() || user.isSystemAdmin()))) {
            String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            List<PortalHotSpotControl> results = DBAgent.find(hql, params);
            if (results!=null&&results.size()!=0) {
                // Parent is always "1" at group level. Only the first matching row is read.
                return "{\"parentAllowCustomize\":\"1\", \"selfAllowCustomize\":\"" + results.get(0).getAllowCustomize() + "\"}";
            }
            return "{\"parentAllowCustomize\":\"1\", \"selfAllowCustomize\":\"1\"}";
        }else if (user.isAdministrator()) {
            String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            Integer groupCustomize = 0;
            List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                groupCustomize = lst1.get(0).getAllowCustomize();
            }else{
                groupCustomize = 1;
            }
            
            params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityType", "account");
            params.put("entityId", currentAccountId);
            List<PortalHotSpotControl> lst2 = DBAgent.find(hql, params);
            Integer accountAllowCustomize = 0;
            if (lst2!=null&&lst2.size()!=0) {
                accountAllowCustomize = lst2.get(0).getAllowCustomize();
            }else{
                accountAllowCustomize = groupCustomize.intValue();
            }
            return "{\"parentAllowCustomize\":\"" + groupCustomize + "\", \"selfAllowCustomize\":\"" + accountAllowCustomize +"\"}";
        }
        
        // Everyone else gets the account's effective value as parent and can never customize (self
        // is always "0"). Example: group row 1 and account row 0 gives parent "0". No rows at all
        // gives parent "1".
        String hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
        
        Map<String, Object> params = new HashMap<String, Object>();
        
        params.put("templateId", templateId);
        params.put("entityType", "group");
        params.put("entityId", OrgConstants.GROUPID);
        
        Integer groupCustomize = 0;
        List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
        if (lst1!=null&&lst1.size()!=0) {
            groupCustomize = lst1.get(0).getAllowCustomize();
        }else{
            groupCustomize = 1;
        }
        
        params = new HashMap<String, Object>();
        params.put("templateId", templateId);
        params.put("entityType", "account");
        params.put("entityId", currentAccountId);
        
        List<PortalHotSpotControl> lst2 = DBAgent.find(hql, params);
        Integer accountAllowCustomize = 0;
        if (lst2!=null&&lst2.size()!=0) {
            accountAllowCustomize = lst2.get(0).getAllowCustomize();
        }else{
            accountAllowCustomize = groupCustomize.intValue();
        }
        
        return "{\"parentAllowCustomize\":\"" + accountAllowCustomize + "\", \"selfAllowCustomize\":\"0\"}";
    }
    
    /**
     * Returns the choose flags, the parent's chosen template id and the caller's own template id,
     * as seen from the caller's role.
     */
    @Override 
    @AjaxAccess
    public String getAllowPortalTemplateChoose() throws BusinessException { 
        boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
        User user = AppContext.getCurrentUser();
        long currentAccountId = user.getLoginAccount();
        
        if (user.isGroupAdmin() || (!isGroupVer && 
                (user.isAdministrator() || user.isSystemAdmin()))) {
            String hql = "from PortalTemplateChoiceControl where entityType = :entityType and entityId = :entityId";
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            List<PortalTemplateChoiceControl> results = DBAgent.find(hql, params);
            
            // Entity 0 in account 0 supplies the parent template at group level. Rows with
            // entityId 0 are also spared by every delete in this class.
            PortalTemplateSetting sysSetting = portalTemplateSettingManager.getPortalSettingBy(0L, 0L);
            PortalTemplateSetting selfSetting = portalTemplateSettingManager.getSelfPortalSetting(OrgConstants.GROUPID, OrgConstants.GROUPID);
            // -1 in selfPortalTemplateId means no own setting exists.
            long selfPortalTemplateId = -1;
            if (selfSetting!=null) {
                selfPortalTemplateId = selfSetting.getTemplateId();
            }
            
            if (results!=null&&results.size()!=0) {
                return "{\"parentAllowChoose\":\"1\", \"selfAllowChoose\":\"" + results.get(0).getAllowChoose() 
                                    + "\", \"parentChoosedTemplateId\":\"" + sysSetting.getTemplateId() + "\", \"selfPortalTemplateId\":\"" + selfPortalTemplateId +"\"}";
            }
            return "{\"parentAllowChoose\":\"1\", \"selfAllowChoose\":\"1\", \"parentChoosedTemplateId\":\"" + sysSetting.getTemplateId()
                                + "\", \"selfPortalTemplateId\":\"" + selfPortalTemplateId +"\"}";
        }else if (user.isAdministrator()) {
            String hql = "from PortalTemplateChoiceControl where entityType = :entityType and entityId = :entityId";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            Integer groupAllowChoose = 0;
            List<PortalTemplateChoiceControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                groupAllowChoose = lst1.get(0).getAllowChoose();
            }else{
                groupAllowChoose = 1;
            }
            
            params = new HashMap<String, Object>();
            params.put("entityType", "account");
            params.put("entityId", currentAccountId);
            List<PortalTemplateChoiceControl> lst2 = DBAgent.find(hql, params);
            Integer accountAllowChoose = 0;
            if (lst2!=null&&lst2.size()!=0) {
                accountAllowChoose = lst2.get(0).getAllowChoose();
            }else{
                accountAllowChoose = groupAllowChoose.intValue();
            }
            
            // The group's setting is the parent choice for account administrators. The account's
            // own setting becomes selfPortalTemplateId.
            PortalTemplateSetting groupSetting = portalTemplateSettingManager.getPortalSettingBy(OrgConstants.GROUPID, OrgConstants.GROUPID);
            PortalTemplateSetting selfSetting = portalTemplateSettingManager.getSelfPortalSetting(currentAccountId, currentAccountId);
            long selfPortalTemplateId = -1;
            if (selfSetting!=null) {
                selfPortalTemplateId = selfSetting.getTemplateId();
            }
            
            
            return "{\"parentAllowChoose\":\"" + groupAllowChoose + "\", \"selfAllowChoose\":\"" + accountAllowChoose 
                                + "\", \"parentChoosedTemplateId\":\"" + groupSetting.getTemplateId() + "\", \"selfPortalTemplateId\":\"" + selfPortalTemplateId +"\"}";
        }else {
            // The account's setting is the parent choice for ordinary users.
            PortalTemplateSetting setting = portalTemplateSettingManager.getPortalSettingBy(currentAccountId, currentAccountId);
            
            String hql = "from PortalTemplateChoiceControl where entityType = :entityType and entityId = :entityId";
            
            Map<String, Object> params = new HashMap<String, Object>();
            
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            Integer groupAllowChoose = 0;
            List<PortalTemplateChoiceControl> lst1 = DBAgent.find(hql, params);
            
            if (lst1!=null&&lst1.size()!=0) {
                groupAllowChoose = lst1.get(0).getAllowChoose();
            }else{
                groupAllowChoose = 1;
            }
            
            params = new HashMap<String, Object>();
            
            params.put("entityType", "account");
            params.put("entityId", currentAccountId);
            
            List<PortalTemplateChoiceControl> lst2 = DBAgent.find(hql, params);
            Integer accountAllowChoose = 0;
            if (lst2!=null&&lst2.size()!=0) {
                accountAllowChoose = lst2.get(0).getAllowChoose();
            }else{
                accountAllowChoose = groupAllowChoose.intValue();
            }
            
            // Ordinary users look up their own setting by user id within the login account.
            PortalTemplateSetting selfSetting = portalTemplateSettingManager.getSelfPortalSetting(user.getId(), currentAccountId);
            long selfPortalTemplateId = -1;
            if (selfSetting!=null) {
                selfPortalTemplateId = selfSetting.getTemplateId();
            }
            
            // Parent here is the account's effective flag (account row or group fallback). Self is
            // always "0".
            return "{\"parentAllowChoose\":\"" + accountAllowChoose + "\", \"selfAllowChoose\":\"0\", \"parentChoosedTemplateId\":\"" + setting.getTemplateId() 
                        + "\", \"selfPortalTemplateId\":\"" + selfPortalTemplateId +"\"}";
        }
    }
    
    /**
     * Stores the hotspot choose flag for one template at the caller's level. Storing "0" also
     * clears choices stored below that level.
     */
    @Override 
    @AjaxAccess
    public void transAllowHotSpotChoose(Long templateId, String allowHotSpotChoose) throws BusinessException { 
        boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
        User user = AppContext.getCurrentUser();
        long currentAccountId = user.getLoginAccount();
        String hql = "";
        
        if (user.isGroupAdmin() || (!isGroupVer && 
                (user.isAdministrator() || user.isSystemAdmin()))) {
            hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                PortalHotSpotControl phc = lst1.get(0);
                // Integer.valueOf runs before update or save, so non-numeric input leaves the
                // stored row unchanged.
                phc.setAllowChoose(Integer.valueOf(allowHotSpotChoose));
                DBAgent.update(phc);
            }else{
                PortalHotSpotControl phc = new PortalHotSpotControl();
                phc.setNewId();
                phc.setTemplateId(templateId);
                phc.setEntityId(OrgConstants.GROUPID);
                phc.setEntityType("group");
                phc.setAllowChoose(Integer.valueOf(allowHotSpotChoose));
                // A new control row allows customizing by default. Only the choose flag comes from
                // the input.
                phc.setAllowCustomize(1);
                DBAgent.save(phc);
            }
            
            // The cascade is keyed on the exact string "0". A value such as "00" is stored as 0 by
            // Integer.valueOf but does not run the cascade.
            if (allowHotSpotChoose.equals("0")) {
                hql = "update from PortalHotSpotControl set allowChoose = :allowChoose where templateId = :templateId and entityType = :entityType";
                
                params = new HashMap<String, Object>();
                params.put("templateId", templateId);
                params.put("entityType", "account");
                params.put("allowChoose", Integer.valueOf(allowHotSpotChoose));
                DBAgent.bulkUpdate(hql, params);
                
                // Clears skin choices for this template on every entity except entityId 0 and the
                // group's own row.
                hql = "delete from PortalSkinChoice where templateId = :templateId and entityId != 0 and entityId != :entityId";
                params = new HashMap<String, Object>();
                params.put("templateId", templateId);
                params.put("entityId", OrgConstants.GROUPID);
                DBAgent.bulkUpdate(hql, params);
            }
        }else if (user.isAdministrator()) {
            
            hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityType", "account");
            params.put("entityId", currentAccountId);
            
            List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                PortalHotSpotControl phc = lst1.get(0);
                phc.setAllowChoose(Integer.valueOf(allowHotSpotChoose));
                DBAgent.update(phc);
            }else{
                PortalHotSpotControl phc = new PortalHotSpotControl();
                phc.setNewId();
                phc.setTemplateId(templateId);
                phc.setEntityId(currentAccountId);
                phc.setEntityType("account");
                phc.setAllowChoose(Integer.valueOf(allowHotSpotChoose));
                phc.setAllowCustomize(1);
                DBAgent.save(phc);
            }
            
            if (allowHotSpotChoose.equals("0")) {
                // Scoped to this account through currentAccountid. It keeps entityId 0, the
                // group's row and the account's own row. Account control rows are not touched
                // here.
                hql = "delete from PortalSkinChoice where templateId = :templateId and entityId != 0 and entityId != " + OrgConstants.GROUPID 
                            + " and entityId != :entityId and currentAccountid = :currentAccountid";
                
                params = new HashMap<String, Object>();
                params.put("templateId", templateId);
                params.put("entityId", currentAccountId);
                params.put("currentAccountid", currentAccountId);
                DBAgent.bulkUpdate(hql, params);
            }
        }else {
            // Callers without an admin role change nothing and get no error.
            return;
        }
    }
    
    /**
     * Stores the hotspot customize flag for one template at the caller's level. Storing "0" also
     * removes module 1 hotspots stored below that level.
     */
    @Override 
    @AjaxAccess
    public void transAllowHotSpotCustomize(Long templateId, String allowHotSpotCustomize) throws BusinessException { 
        boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
        User user = AppContext.getCurrentUser();
        long currentAccountId = user.getLoginAccount();
        String hql = "";
        if (user.isGroupAdmin() || (!isGroupVer && 
                (user.isAdministrator() || user.isSystemAdmin()))) {
            hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                PortalHotSpotControl phc = lst1.get(0);
                phc.setAllowCustomize(Integer.valueOf(allowHotSpotCustomize));
                DBAgent.update(phc);
            }else{
                PortalHotSpotControl phc = new PortalHotSpotControl();
                phc.setNewId();
                phc.setTemplateId(templateId);
                phc.setEntityType("group");
                phc.setEntityId(OrgConstants.GROUPID);
                // A new control row allows choosing by default. Only the customize flag comes from
                // the input.
                phc.setAllowChoose(1);
                phc.setAllowCustomize(Integer.valueOf(allowHotSpotCustomize));
                DBAgent.save(phc);
            }
            
            if (allowHotSpotCustomize.equals("0")) {
                // Unlike template choice, account rows are kept and forced to 0. An account with
                // no row for this template still reads 0 through the group fallback.
                hql = "update from PortalHotSpotControl set allowCustomize = :allowCustomize where templateId = :templateId and entityType = :entityType";
                
                params = new HashMap<String, Object>();
                params.put("templateId", templateId);
                params.put("entityType", "account");
                params.put("allowCustomize", Integer.valueOf(allowHotSpotCustomize));
                DBAgent.bulkUpdate(hql, params);
                
                // Removes module 1 hotspots for this template on every entity except 0 and the
                // group.
                hql = "delete from PortalHotspot where module = 1 and templateid = :templateId and entityId != 0 and entityId != :entityId";
                params = new HashMap<String, Object>();
                params.put("templateId", templateId);
                params.put("entityId", OrgConstants.GROUPID);
                DBAgent.bulkUpdate(hql, params);
                
                log.info("transAllowHotSpotCustomize, templateId:"+templateId);
            }
        }else if (user.isAdministrator()) {
            hql = "from PortalHotSpotControl where templateId = :templateId and entityType = :entityType and entityId = :entityId";
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("templateId", templateId);
            params.put("entityType", "account");
            params.put("entityId", currentAccountId);
            
            List<PortalHotSpotControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                PortalHotSpotControl phc = lst1.get(0);
                phc.setAllowCustomize(Integer.valueOf(allowHotSpotCustomize));
                DBAgent.update(phc);
            }else{
                PortalHotSpotControl phc = new PortalHotSpotControl();
                phc.setNewId();
                phc.setTemplateId(templateId);
                phc.setEntityType("account");
                phc.setEntityId(currentAccountId);
                phc.setAllowChoose(1);
                phc.setAllowCustomize(Integer.valueOf(allowHotSpotCustomize));
                DBAgent.save(phc);
            }
            
            if (allowHotSpotCustomize.equals("0")) {
                // ext4 holds the account id as text, so the parameter must be
                // String.valueOf(currentAccountId) to match.
                hql = "delete from PortalHotspot where module = 1 and templateid = :templateId and entityId != 0 and entityId != " + OrgConstants.GROUPID
                            + " and entityId != :entityId and ext4 = :ext4";
                
                params = new HashMap<String, Object>();
                params.put("templateId", templateId);
                params.put("entityId", currentAccountId);
                params.put("ext4", String.valueOf(currentAccountId));
                DBAgent.bulkUpdate(hql, params);
                
                log.info("transAllowHotSpotCustomize, templateId, currentAccountId:"+templateId+","+currentAccountId);
            }
        }else{
            return;
        }
    }
    
    /**
     * Stores the portal template choose flag at the caller's level. Storing 0 also removes
     * personal template settings below that level.
     */
    @Override 
    @AjaxAccess
    public void transAllowPortalTemplateChoose(String allowTemplateChoose) throws BusinessException { 
        boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
        User user = AppContext.getCurrentUser();
        long currentAccountId = user.getLoginAccount();
        String hql = "";
        // Parsed before the role check, so a non-numeric or null value throws
        // NumberFormatException for every caller. That includes callers who would otherwise return
        // without change.
        int allowChoose = Integer.valueOf(allowTemplateChoose);
        if (user.isGroupAdmin() || (!isGroupVer && 
                (user.isAdministrator() || user.isSystemAdmin()))) {
            hql = "from PortalTemplateChoiceControl where entityType = :entityType and entityId = :entityId";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("entityType", "group");
            params.put("entityId", OrgConstants.GROUPID);
            
            List<PortalTemplateChoiceControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                PortalTemplateChoiceControl control = lst1.get(0);
                control.setAllowChoose(allowChoose);
                DBAgent.update(control);
            }else{
                // The first save at group level creates the row. Later calls update only the first
                // matching row.
                PortalTemplateChoiceControl control = new PortalTemplateChoiceControl();
                control.setNewId();
                control.setEntityType("group");
                control.setEntityId(OrgConstants.GROUPID);
                control.setAllowChoose(allowChoose);
                DBAgent.save(control);
            }
            
            if (allowChoose==0) {
                // Account rows are deleted rather than set to 0, so every account then falls back
                // to the group value of 0 when read in getAllowPortalTemplateChoose.
                hql = "delete from PortalTemplateChoiceControl where entityType = :entityType";
                params = new HashMap<String, Object>();
                params.put("entityType", "account");
                DBAgent.bulkUpdate(hql, params);
                
                // Deletes templateType 1 settings of every entity except system (0) and the group.
                hql = "delete from PortalTemplateSetting where templateType = 1 and entityId != 0 and entityId != :entityId";
                params = new HashMap<String, Object>();
                params.put("entityId", OrgConstants.GROUPID);
                DBAgent.bulkUpdate(hql, params);
            }
        }else if (user.isAdministrator()) {
            hql = "from PortalTemplateChoiceControl where entityType = :entityType and entityId = :entityId";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("entityType", "account");
            params.put("entityId", currentAccountId);
            
            List<PortalTemplateChoiceControl> lst1 = DBAgent.find(hql, params);
            if (lst1!=null&&lst1.size()!=0) {
                PortalTemplateChoiceControl control = lst1.get(0);
                control.setAllowChoose(allowChoose);
                DBAgent.update(control);
            }else{
                PortalTemplateChoiceControl control = new PortalTemplateChoiceControl();
                control.setNewId();
                control.setEntityType("account");
                control.setEntityId(currentAccountId);
                control.setAllowChoose(allowChoose);
                DBAgent.save(control);
            }
            
            if (allowChoose==0) {
                // Deletes templateType 1 settings of other entities in this account. It keeps the
                // system, group and account rows.
                hql = "delete from PortalTemplateSetting where templateType = 1 and entityId != 0 and entityId != " + OrgConstants.GROUPID
                            + " and entityId != :entityId and currentAccountid = :currentAccountid";
                params = new HashMap<String, Object>();
                params.put("currentAccountid", currentAccountId);
                params.put("entityId", currentAccountId);
                DBAgent.bulkUpdate(hql, params);
            }
        }else{
            // Ordinary users cannot change the flag. They return without error once the value has
            // parsed.
            return;
        }
    }
}
