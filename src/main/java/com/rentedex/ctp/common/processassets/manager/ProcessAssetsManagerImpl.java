/*
 * Manages process-asset grants and builds the process tree of templates, grouped either by
 * template category or by organisation unit (account and department). The tree endpoints (getTree,
 * getAllTemplateIds, listProcessAssets) all go through getTreeNodes. It gates on the current
 * user's roles and grants, builds a raw tree with createTree, and prunes it by first marking nodes
 * with a keep/drop flag and then removing the dropped ones in createNewTree. It then merges
 * same-named siblings and computes counts and depth. Grant writes (save, update, delete) persist a
 * ProcessAssets row and its ACL rows, then call updatePrivAuth to sync the ProcessAssets role. The
 * caller's parameter map is mutated along the way (type, templateIds, categoryId, isLeaf), and
 * list endpoints filter and page in memory.
 */
package com.rentedex.ctp.common.processassets.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.processassets.constants.ProcessAssetsConstant;
import com.rentedex.ctp.common.processassets.dao.ProcessAssetsDao;
import com.rentedex.ctp.common.processassets.po.ProcessAssets;
import com.rentedex.ctp.common.processassets.po.ProcessAssetsAcl;
import com.rentedex.ctp.common.processassets.vo.ProcessAssetsVO;
import com.rentedex.ctp.common.processassets.vo.ProcessCategory;
import com.rentedex.ctp.common.processassets.vo.ProcessListVO;
import com.rentedex.ctp.common.processassets.vo.ProcessSectionVO;
import com.rentedex.ctp.common.processassets.vo.ProcessTreeVO;
import com.rentedex.ctp.common.processassets.vo.ProcessVO;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.template.manager.TemplateCategoryManager;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.organization.manager.RoleManager;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

public class ProcessAssetsManagerImpl implements ProcessAssetsManager {

    /**
     * Only createCategories writes to this logger, when building a department node throws.
     */
    private final static Log log = CtpLogFactory.getLog(ProcessAssetsManagerImpl.class);

    /**
     * Collaborators are injected through the setters at the end of the class; a method that uses
     * one before its setter has run meets a null field.
     */
    private TemplateManager templateManager;

    private OrgManager orgManager;

    private ProcessAssetsDao processAssetsDao;

    private AppLogManager appLogManager;

    private OrgManagerDirect orgManagerDirect;

    private RoleManager roleManager;

    private TemplateCategoryManager templateCategoryManager;

    private PortalApi portalApi;
    
    private CustomizeManager customizeManager;

    /**
     * 流程资产挂连树，点击修改树结构，后台重新构造流程资产树
     *
     * @param params 参数集（查询条件中的字段，根据分类和节点过滤的字段）
     * @return ProcessTreeVO 树结构
     * @throws BusinessException
     */
    @Override
    @AjaxAccess
    public ProcessTreeVO getTree(Map<String, String> params) throws BusinessException {
        // getTreeNodes returns an empty list when the user has no grant, no qualifying role and is
        // not an administrator or group administrator; the wrapper is still built and returned in
        // that case.
        List<ProcessVO> processVos = getTreeNodes(params);
        ProcessTreeVO treeVos = new ProcessTreeVO(processVos, params.get("type"));
        // Only the organisation tree gets an account name passed to setN. The root id "1" is
        // resolved to the group account on group versions and to the single account otherwise. Any
        // other id is parsed as an account id, so it must be numeric.
        if ("org".equals(params.get("type"))) {
            if ("1".equals(treeVos.getId())) {
                if ((boolean) SysFlag.sys_isGroupVer.getFlag()) {
                    treeVos.setN(orgManager.getAccountById(OrgConstants.GROUPID).getName());
                }
                else {
                    treeVos.setN(orgManager.getAccountById(OrgConstants.ACCOUNTID).getName());
                }
            }
            else {
                treeVos.setN(orgManager.getAccountById(Long.valueOf(treeVos.getId())).getName());
            }
        }
        return treeVos;
    }

    /**
     * 下拉框（所属员工）
     *
     * @return List<Map<String, String>> key:memberId value:memberName
     * @throws BusinessException
     */
    @Override
    public List<Map<String, String>> getBelong() throws BusinessException {
        // Keyed by member id so that each person appears once. Options come in first-seen order:
        // template owners first, then account administrators not already listed.
        Map<Long, Object> belong = new HashMap<Long, Object>();
        // An empty parameter map is passed, so no request filter reaches the template query from
        // here.
        List<CtpTemplate> templates = templateManager.getCtpTemplate(new HashMap<String, String>());
        List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
        for (CtpTemplate template : templates) {
            if (belong.get(template.getMemberId()) == null) {
                Map<String, String> memberMap = new HashMap<String, String>();
                memberMap.put("memberId", template.getMemberId().toString());
                V3xOrgMember member = orgManager.getMemberById(template.getMemberId());
                // Display names go through Strings.toHTML before reaching the dropdown.
                memberMap.put("memberName", Strings.toHTML(Functions.showMemberName(member)));
                resultList.add(memberMap);
                belong.put(template.getMemberId(), memberMap);
            }
        }
        // Administrators of the current account are added even if they own no template, so the
        // dropdown can offer them as well.
        List<V3xOrgMember> accountAdmin = orgManager.getMembersByRole(AppContext.currentAccountId(), OrgConstants.Role_NAME.AccountAdmin.name());
        for (V3xOrgMember member : accountAdmin) {
            if (belong.get(member.getId()) == null) {
                Map<String, String> memberMap = new HashMap<String, String>();
                memberMap.put("memberId", member.getId().toString());
                memberMap.put("memberName", Strings.toHTML(Functions.showMemberName(member)));
                resultList.add(memberMap);
                belong.put(member.getId(), memberMap);
            }
        }
        return resultList;
    }

    /**
     * 保存授权信息
     *
     * @param params 参数集（scopeType 授权范围类型；scopeId作用范围（分类或模板）的ID集合；authId 被授权人的ID集合）
     * @throws BusinessException
     */
    @Override
    @AjaxAccess
    public void save(Map<String, String> params) throws BusinessException {
        ProcessAssets assets = new ProcessAssets();
        // The same generated id becomes the row id here and the assetsId of every ACL row written
        // by saveAcls.
        Long assetsId = UUIDLong.longUUID();
        assets.setId(assetsId);
        // params must hold scopeType, scopeId, authId, authName and scopeName. A missing key fails
        // with NullPointerException at toString, before anything is saved.
        assets.setScopeType(params.get("scopeType").toString());
        assets.setScopeId(params.get("scopeId").toString());
        Date date = new Date();
        assets.setCreateDate(date);
        assets.setUpdateDate(date);
        assets.setCreateUserId(AppContext.currentUserId());
        assets.setUpdateUserId(AppContext.currentUserId());
        assets.setAccountId(AppContext.currentAccountId());
        // authIds keeps the raw "Type|id" list, e.g. "Member|11,Department|22,Department|23|1".
        // saveAcls, updatePrivAuth and analyzeEntity all parse this format later.
        assets.setAuthIds(params.get("authId").toString());
        processAssetsDao.save(assets);
        saveAcls(assets.getAuthIds(), assetsId);//转换被授权范围，保存日志明细表
        // The old-grant argument is empty on create, so updatePrivAuth only adds people to the
        // ProcessAssets role and removes nobody.
        updatePrivAuth("", assets.getAuthIds());//将被授权人加到流程资产管理员角色
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        // The log records the acting user's display name together with the grantee and scope names
        // sent by the page, not names re-read from the database.
        appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Process_acl_save, Functions.showMemberName(member), params.get("authName").toString(), params.get("scopeName").toString());
    }

    /**
     * 修改授权信息
     *
     * @param params 参数集
     * @throws BusinessException
     */
    @Override
    @AjaxAccess
    public void update(Map<String, String> params) throws BusinessException {
        // Loads the stored row, so the create date, creator and accountId are kept and only the
        // scope, grantees and update stamp change. An unknown id gives whatever the DAO returns
        // for a missing row.
        ProcessAssets assets = processAssetsDao.get(Long.valueOf(params.get("id").toString()));
        assets.setScopeType(params.get("scopeType").toString());
        assets.setScopeId(params.get("scopeId").toString());
        assets.setUpdateDate(new Date());
        assets.setUpdateUserId(AppContext.currentUserId());
        assets.setAuthIds(params.get("authId").toString());
        processAssetsDao.save(assets);
        // Old ACL rows are dropped by assetsId and rebuilt from the new authIds rather than
        // diffed. This must run before saveAcls, or the fresh rows would be deleted too.
        processAssetsDao.deleteAssetsAclByAssetsId(assets.getId());
        saveAcls(assets.getAuthIds(), assets.getId());
        // Runs after the asset row is saved, so that the all-grants lookup inside updatePrivAuth
        // sees the new authIds. A person listed in oldAuthIds keeps the role if any saved grant
        // still reaches them.
        updatePrivAuth(params.get("oldAuthIds").toString(), assets.getAuthIds());
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Process_acl_update, Functions.showMemberName(member)
                , params.get("oldAuthName").toString(), params.get("oldScopeName").toString()
                , params.get("authName").toString(), params.get("scopeName").toString());
    }

    /**
     * 删除授权
     *
     * @param params 参数集
     * @throws BusinessException
     */
    @Override
    @AjaxAccess
    public void delete(Map<String, Object> params) throws BusinessException {
        // deleteRows holds one map per selected grid row with authName and scopeName. These maps
        // are used only to write one log entry per row.
        List<Object> list = (List<Object>) params.get("deleteRows");
        String deleteIds = params.get("deleteIds").toString();
        List<Long> lIds = new ArrayList<Long>();
        // deleteIds is a comma-separated id list, e.g. "5,7" gives [5, 7]. An empty or non-numeric
        // piece throws NumberFormatException before any delete runs.
        String[] arrIds = deleteIds.split(",");
        for (String id : arrIds) {
            lIds.add(Long.valueOf(id));
        }
        // Asset rows and their ACL rows are removed with the same id list, so both tables stay
        // aligned.
        processAssetsDao.deleteAssetsByIds(lIds);
        processAssetsDao.deleteAssetsAclByIds(lIds);
        // The key "menberIds" carries the grantees of the deleted rows. With an empty new list
        // nobody is added, and each listed person loses the role only if no remaining grant still
        // covers them.
        updatePrivAuth(params.get("menberIds").toString(), "");
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        for (Object obj : list) {
            Map<String, String> map = (Map<String, String>) obj;
            appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Process_acl_delete, Functions.showMemberName(member)
                    , map.get("authName"), map.get("scopeName"));
        }
    }

    /**
     * 查询授权
     *
     * @param flipInfo 翻页信息
     * @param params 参数集（查询条件参数）
     * @return FlipInfo 翻页信息
     * @throws BusinessException
     */
    @Override
    @AjaxAccess
    public FlipInfo getProcessAssets(FlipInfo flipInfo, Map<String, String> params) throws BusinessException {
        // The DAO returns every matching row. Names are resolved per row first, because the text
        // filters in filterAssets match on display names. Paging then runs in memory over what
        // survives.
        List<ProcessAssetsVO> result = processAssetsDao.getProcessAssets(params);
        for (ProcessAssetsVO vo : result) {
            vo.setAuthName(analyzeEntity(vo.getAuthIds()));
            // A category scope is rendered from "C_id|flag" and template ids, and an account scope
            // from "Type|id" entries. Any other scopeType leaves scopeName as the DAO supplied it.
            if ("category".equals(vo.getScopeType())) {
                vo.setScopeName(analyzeScope(vo.getScopeId()));
            }
            else if ("account".equals(vo.getScopeType())) {
                vo.setScopeName(analyzeEntity(vo.getScopeId()));
            }
            // Two member lookups per row. A large result set costs that many organisation lookups
            // before paging trims it.
            V3xOrgMember updateMember = orgManager.getMemberById(vo.getUpdateUserId());
            vo.setUpdateUserName(Functions.showMemberName(updateMember));
            V3xOrgMember createrMember = orgManager.getMemberById(vo.getCreateUserId());
            vo.setCreateUserName(Functions.showMemberName(createrMember));
        }
        filterAssets(result, params);
        DBAgent.memoryPaging(result, flipInfo);
        return flipInfo;
    }

    /**
     * 根据ID获取流程资产信息
     *
     * @param id 流程资产的ID
     * @return ProcessAssetsVO 流程资产信息
     * @throws BusinessException
     */
    @Override
    public ProcessAssetsVO getProcessAssetsById(Long id) throws BusinessException {
        // Reuses the list query with only an id filter and takes the first row. An unknown id
        // yields an empty list, and get(0) then throws IndexOutOfBoundsException.
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        List<ProcessAssetsVO> listAssets = processAssetsDao.getProcessAssets(params);
        ProcessAssetsVO vo = listAssets.get(0);
        vo.setAuthName(analyzeEntity(vo.getAuthIds()));
        if ("category".equals(vo.getScopeType())) {
            vo.setScopeName(analyzeScope(vo.getScopeId()));
        }
        else if ("account".equals(vo.getScopeType())) {
            vo.setScopeName(analyzeEntity(vo.getScopeId()));
        }
        return vo;
    }

    /**
     * 获取流程树中，所有模板的ID
     *
     * @return List<Long> 模板的ID集合
     * @throws BusinessException
     */
    @Override
    public List<Long> getAllTemplateIds() throws BusinessException {
        // type "template" with isLeaf "true" keeps template leaves in the tree. Without isLeaf,
        // getTreeNodes would strip every leaf through searchTree and no template id would be
        // collected.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "template");
        params.put("isLeaf", "true");
        List<ProcessVO> processVos = getTreeNodes(params);
        List<Long> ids = getAllTemplateIds(processVos);
        return ids;
    }

    /**
     * 展示区域-展示指定模板，ID过滤，之后查询分页
     *
     * @param flipInfo 翻页信息
     * @param params 参数集
     * @return FlipInfo
     * @throws BusinessException
     */
    @Override
    @AjaxAccess
    public FlipInfo showSection(FlipInfo flipInfo, Map<String, String> params) throws BusinessException {
        // fragmentId and ordinal identify a portal section instance. Its stored preference
        // "processUrl_value" holds the template ids chosen for that section.
        Long fragmentId = Long.parseLong(params.get("fragmentId"));
        String ordinal = params.get("ordinal");
        Map<String, String> preference = portalApi.getPropertys(fragmentId, ordinal);
        String templateIds = preference.get("processUrl_value");
        // With no ids configured, flipInfo goes back exactly as received and no template query
        // runs.
        if (Strings.isBlank(templateIds)) {
            return flipInfo;
        }
        // The configured ids travel in params under templateIds, so the template query in the
        // overload below receives them together with any other request filters.
        params.put("templateIds", templateIds);
        List<ProcessSectionVO> sectionVos = showSection(params);
        // Filters apply after conversion, because they match on resolved names (account, category,
        // owner, owning unit) that only the view objects carry.
        filterSectionVo(sectionVos, params);
        DBAgent.memoryPaging(sectionVos, flipInfo);
        return flipInfo;
    }

    /**
     * 展示区域-根据ID查询模板
     *
     * @param params 参数集（查询条件，用于过滤）
     * @return List<ProcessSectionVO>
     * @throws BusinessException
     */
    @Override
    public List<ProcessSectionVO> showSection(Map<String, String> params) throws BusinessException {
        // Templates are enriched through addOrgIntoTempalte before conversion, so owning-unit data
        // is present when covertTemplateToVo reads getBelongOrg.
        List<CtpTemplate> templates = templateManager.getCtpTemplate(params);
        templates = templateManager.addOrgIntoTempalte(templates);
        return covertTemplateToVo(templates);
    }

    /**
     * 校验模板是否存在或已删除
     *
     * @param templateId 模板ID
     * @param moduleType 模板类别
     * @return 空字符串 可用；否则为提示信息
     * @throws BusinessException
     */
    @Override
    @AjaxAccess
    public String checkAuth(String templateId, String moduleType) throws BusinessException {
        // Outcomes: a missing or deleted template returns the deleted-template message. An enabled
        // one returns "". A disabled one returns the message only when it is a system template;
        // otherwise it returns "". templateId must parse as a long.
        String checkResult = "";
        User user = AppContext.getCurrentUser();
        CtpTemplate template = templateManager.getCtpTemplate(Long.valueOf(templateId));
        if (template == null) {
            return ResourceUtil.getString("collaboration.send.fromSend.templeteDelete");
        }
        boolean isEnable = templateManager.isTemplateEnabled(template, user.getId());
        boolean isSystem = template.isSystem();
        boolean isDelete = template.isDelete();
        if (isDelete) {
            checkResult = ResourceUtil.getString("collaboration.send.fromSend.templeteDelete");
        }
        else {
            if (isEnable) {
                checkResult = "";
            }
            else {
                if (isSystem) {
                    checkResult = ResourceUtil.getString("collaboration.send.fromSend.templeteDelete");
                }
                else {
                    checkResult = "";
                }
            }
        }
        return checkResult;
    }

    /**
     * 对已经授权的人进行提示
     *
     * @param authId 授权人ID集合，格式：类型|ID,类型|ID,
     * @param OldAuthId 原授权人ID集合，格式：类型|ID,类型|ID,
     * @return String 空字符串 没有已授权人；否则返回授权提示
     * @throws BusinessException
     */
    @Override
    @AjaxAccess
    public String alreadyGrantAuth(String authId, String OldAuthId) throws BusinessException {
        // Each entry is "Type|id" and only the id part is kept, e.g. "Member|11,Team|22" gives
        // [11, 22]. authId must be non-blank, since every piece needs a second segment.
        String msg = "";
        List<Long> authIds = new ArrayList<Long>();
        String[] arrAuthId = authId.split(",");
        for (String str : arrAuthId) {
            authIds.add(Long.valueOf(str.split("[|]")[1]));
        }
        List<Long> oldAuthIds = new ArrayList<Long>();
        // A blank OldAuthId (a new grant) leaves the old list empty, so only the new ids are
        // compared against existing grants.
        if (Strings.isNotBlank(OldAuthId)) {
            String[] arrOldAuthId = OldAuthId.split(",");
            for (String str : arrOldAuthId) {
                oldAuthIds.add(Long.valueOf(str.split("[|]")[1]));
            }
        }
        List<Long> aleradyAuth = processAssetsDao.getAlreadyAuthIds(authIds, oldAuthIds);
        if (Strings.isEmpty(aleradyAuth)) {
            return msg;
        }
        StringBuilder sb = new StringBuilder();
        // Each id is tried as a member, then a team, then a department, and the first hit supplies
        // the name. An id matching none of them is skipped without a name.
        for (Long aleradyAuthId : aleradyAuth) {
            V3xOrgMember member = orgManager.getMemberById(aleradyAuthId);
            if (member != null) {
                sb.append(Functions.showMemberName(member) + ",");
                continue;
            }
            V3xOrgTeam team = orgManager.getTeamById(aleradyAuthId);
            if (team != null) {
                sb.append(team.getName() + ",");
                continue;
            }
            V3xOrgDepartment v3xOrgDepartment = orgManager.getDepartmentById(aleradyAuthId);
            if (v3xOrgDepartment != null) {
                sb.append(v3xOrgDepartment.getName() + ",");
            }
        }
        // The trailing comma is cut, e.g. "Alice,Sales," becomes "Alice,Sales", and the tip text
        // follows after a space. If no id resolved to a name, the result is a space plus the tip.
        int size = sb.toString().length();
        if (size > 0) {
            msg = sb.toString().substring(0, size - 1);
        }
        msg += " " + ResourceUtil.getString("processAssetsCenter.tip.alreadyAuth");
        return msg;
    }

    /**
     * 流程列表页面数据获取
     *
     * @param flipInfo 翻页信息
     * @param params 参数集（查询条件，包括上部分查询和ID等条件）
     * @return FlipInfo
     * @throws BusinessException
     */
    @Override
    @AjaxAccess
    public FlipInfo listProcessAssets(FlipInfo flipInfo, Map<String, String> params) throws BusinessException {
        List<ProcessListVO> list = listProcessAssets(params);
        DBAgent.memoryPaging(list, flipInfo);
        return flipInfo;
    }

    /**
     * 流程列表页面数据获取
     *
     * @param params 参数集
     * @return List<ProcessListVO> 流程列表集合
     * @throws BusinessException
     */
    @Override
    public List<ProcessListVO> listProcessAssets(Map<String, String> params) throws BusinessException {
        //模板名称及分类过滤
        Map<String, String> filterParams = new HashMap<String, String>();
        // c_categoryName is moved out of params, so the tree is built without category pruning.
        // The name is then matched per template in addToListProcessVO against that template's own
        // category.
        filterParams.put("c_categoryName", params.get("c_categoryName"));//展示区域有这2个参数会用于过滤，所以过滤掉
        params.put("c_categoryName", null);
        // Clearing templateIds drops any id restriction the caller's map may carry. isLeaf "true"
        // keeps the template leaves that the list needs.
        params.put("templateIds", "");
        params.put("isLeaf", "true");
        // c_belongName also stays in params, so createTree already drops templates whose
        // account-plus-member name lacks it. addToListProcessVO checks it again against the
        // displayed member name.
        filterParams.put("c_belongName", params.get("c_belongName"));
        List<ProcessVO> processVos = getTreeNodes(params);
        List<ProcessListVO> list = analyzeToListProcessVO(processVos, filterParams);
        // ProcessListVO doubles as its own Comparator, so the sort order is whatever its compare
        // method defines.
        Comparator<ProcessListVO> com1 = new ProcessListVO();
        Collections.sort(list, com1);
        return list;
    }
    
    @AjaxAccess
    @Override
    public void saveShowTreeTypeXustomize(String treeType, String showType) throws BusinessException {
    	// A template tree maps to the "processAssetsTemplateType" key and any other treeType to
    	// "processAssetsOrgType".
    	String customizeType = "";
    	if(ProcessAssetsConstant.TreeType.template.name().equals(treeType)){
    		customizeType = "processAssetsTemplateType";
    	}else{
    		customizeType = "processAssetsOrgType";
    	}
    	String showTreeType = "";
    	// Only an exact "horizontal" is stored as horizontal. Any other value, including null, is
    	// stored as vertical, so the saved value is always one of the two.
    	if(ProcessAssetsConstant.ShowTreeType.horizontal.name().equals(showType)){
    		showTreeType = ProcessAssetsConstant.ShowTreeType.horizontal.name();
    	}else{
    		showTreeType = ProcessAssetsConstant.ShowTreeType.vertical.name();
    	}
    	// The preference is stored per current user, not per account.
    	customizeManager.saveOrUpdateCustomize(AppContext.currentUserId(), customizeType, showTreeType);
    }

	@Override
	public String getShowTreeTypeXustomize(String treeType) throws BusinessException {
		String customizeType = "";
    	if(ProcessAssetsConstant.TreeType.template.name().equals(treeType)){
    		customizeType = "processAssetsTemplateType";
    	}else{
    		customizeType = "processAssetsOrgType";
    	}
    	// Reads the same per-user key chosen by treeType as the save method above.
    	String showTreeType = customizeManager.getCustomizeValue(AppContext.currentUserId(), customizeType);
    	// With nothing stored, the template tree defaults to horizontal and the organisation tree
    	// to vertical.
    	if(Strings.isBlank(showTreeType)){
    		if(ProcessAssetsConstant.TreeType.template.name().equals(treeType)){
    			showTreeType = ProcessAssetsConstant.ShowTreeType.horizontal.name();
    		}else{
    			showTreeType = ProcessAssetsConstant.ShowTreeType.vertical.name();
    		}
    	}
    	return showTreeType;
	}

    /**
     * 流程列表页面数据获取
     *
     * @param processVos 流程树结构
     * @param params 参数集
     * @return List<ProcessListVO> 流程列表集合
     * @throws BusinessException
     */
    private List<ProcessListVO> analyzeToListProcessVO(List<ProcessVO> processVos, Map<String, String> params) throws BusinessException {
        // Only the children of each top-level node are examined. A top-level node is never turned
        // into a row itself, even if it is a template.
        List<ProcessListVO> list = new ArrayList<ProcessListVO>();
        for (ProcessVO vo : processVos) {
            addToListProcessVO(list, vo, params);
        }
        return list;
    }

    /**
     * 流程列表页面数据获取，限定为子节点才是需要的数据
     *
     * @param list 流程列表集合
     * @param vo 流程树节点，限定了是非叶子节点
     * @param params 参数集
     * @throws BusinessException
     */
    private void addToListProcessVO(List<ProcessListVO> list, ProcessVO vo, Map<String, String> params) throws BusinessException {
        // Template children become rows. Any other child is recursed into, so templates at any
        // depth below the top level are flattened into the one list.
        for (ProcessVO chVo : vo.getChildren()) {
            if ("template".equals(chVo.getType())) {
                ProcessListVO listVo = new ProcessListVO(chVo);
                // One category lookup per template. The category name is needed both for display
                // and for the c_categoryName filter.
                CtpTemplateCategory category = templateCategoryManager.get(chVo.getCategoryId());
                listVo.setCategoryName(category.getName());
                // A null filter means no category filter. An empty string would match every name,
                // because contains("") is true.
                if (params.get("c_categoryName") != null) {
                    if (category.getName().contains(params.get("c_categoryName"))) {
                        ;
                    }
                    else {
                        continue;
                    }
                }
                // The owning-unit name is filled only when the unit id resolves. Otherwise it
                // stays unset.
                if (chVo.getBlongUnit() != null) {
                    V3xOrgUnit belongOrg = orgManager.getUnitById(chVo.getBlongUnit());
                    if (belongOrg != null) {
                        listVo.setBelongOrgName(belongOrg.getName());
                    }
                }
                V3xOrgMember member = orgManager.getMemberById(chVo.getMemberId());
                listVo.setBelongName(Functions.showMemberName(member));
                // Owner filtering is a substring test on the displayed member name. The row is
                // added only when it matches, or when no owner filter is given.
                if (StringUtils.isNotEmpty(params.get("c_belongName"))) {
                    if (listVo.getBelongName().indexOf(params.get("c_belongName")) > -1) {
                        list.add(listVo);
                    }
                }
                else {
                    list.add(listVo);
                }
            }
            else {
                addToListProcessVO(list, chVo, params);
            }
        }
    }

    /**
     * 根据参数构造流程树，一个方法实现过滤权限、模板查询、分类查询
     *
     * @param params 参数集
     * @return List<ProcessVO> 流程树（含模板节点）
     * @throws BusinessException
     */
    private List<ProcessVO> getTreeNodes(Map<String, String> params) throws BusinessException {
        // Permission gate: role flags and granted scopes are computed first. The tree is built
        // only if the user has a grant, holds one of the six role flags, or is an administrator or
        // group administrator. Everyone else gets an empty list.
        Map<String, Boolean> defaultAuthMap = initRoleAuth();
        Map<String, Object> authMap = getScopeByMemberId(AppContext.currentUserId(), defaultAuthMap);
        if (filterAuth(authMap, defaultAuthMap) || AppContext.isAdministrator() || AppContext.isGroupAdmin()) {
            ;// 有权限
        }
        else {
            return new ArrayList<ProcessVO>();// 无权限，返回空
        }
        List<ProcessVO> processVos = new ArrayList<ProcessVO>();
        // Maps node id to node, each node carrying a delete flag ("0" keep, "1" drop) that
        // createNewTree reads. The map is shared by the pruning passes and cleared before each
        // category pass, so flags from one pass do not leak into the next.
        Map<String, ProcessVO> markTreeNodes = new HashMap<String, ProcessVO>();
        // The template tree is built directly. Any category-name filtering happens inside
        // createTree through filterProcessCategory and again in the category pass below.
        if ("template".equals(params.get("type"))) {
            processVos = createTree(params);
        }
        else {
            if (!filterCategory(params)) {
                processVos = createTree(params);// 2.无分类过滤条件参数，直接查
            }
            else {
                params.put("type", "template");
                processVos = createTree(params);// 3.有分类过滤条件参数,存在分类下没有满足的模板的情况
                markTreeNodes.clear();
                markTreeMapByCategory(processVos, markTreeNodes, params);
                createNewTree(processVos, markTreeNodes);
                StringBuilder templateIds = new StringBuilder();
                List<Long> lTemplateIds = getAllTemplateIds(processVos);
                if (Strings.isNotEmpty(lTemplateIds)) {
                    for (Long templateId : lTemplateIds) {
                        templateIds.append(templateId + ",");
                    }
                    // The ids are joined with commas, e.g. [3, 8] gives "3,8". type is switched
                    // back to "org" only on this branch.
                    params.put("templateIds", templateIds.toString().substring(0, templateIds.toString().length() - 1));
                    params.put("type", "org");
                    processVos = createTree(params);
                }
                else {
                    // When no template survives the category pruning, the result is empty and
                    // params keep type "template", which callers reading the map afterwards will
                    // see.
                    processVos = new ArrayList<ProcessVO>();
                }
            }
        }
        // Grant-based pruning runs only for users holding a grant or role. An administrator with
        // neither keeps the whole tree.
        if (filterAuth(authMap, defaultAuthMap)) {
            markTreeMapByAuth(processVos, markTreeNodes, authMap, defaultAuthMap);
            createNewTree(processVos, markTreeNodes);
        }
        // The category pass is skipped for "org", because that tree was already limited by
        // template ids above. markTreeNodes is cleared so that flags left by the auth pass are not
        // reused.
        if (filterCategory(params) && !"org".equals(params.get("type"))) {
            markTreeNodes.clear();
            markTreeMapByCategory(processVos, markTreeNodes, params);
            createNewTree(processVos, markTreeNodes);
        }
        // Merging runs before counting, so the counts of merged siblings include the children of
        // every merged copy.
        mergeTree(processVos);
        addCount(processVos, new HashMap<String, ProcessVO>());
        if ("true".equals(params.get("isLeaf"))) {
            // A nodeId other than blank or "1" narrows the result to that node's subtree. The
            // result is an empty list when the id is not in the tree.
            if (Strings.isNotBlank(params.get("nodeId")) && !"1".equals(params.get("nodeId"))) {//展示区域切到分类标签，点击分类，展现其和其子模板
                ProcessVO po = searchTreeNode(processVos, params.get("nodeId"));
                processVos = new ArrayList<ProcessVO>();
                if (po != null) {
                    processVos.add(po);
                }
            }
        }
        else {
            // Without isLeaf the caller wants only structure nodes, so every node flagged as a
            // leaf (createTree flags all templates) is removed at every depth.
            searchTree(processVos);// 只要非模板节点
        }
        return processVos;
    }

    /**
     * 根据条件过滤分类和机构
     *
     * @param processVos 流程树（含节点）
     * @return List<ProcessVO> 流程树（不含节点）
     */
    private List<ProcessVO> searchTree(List<ProcessVO> processVos) {
        // A removed node's children are still visited, but that subtree is already detached from
        // the returned list.
        Iterator<ProcessVO> its = processVos.iterator();
        while (its.hasNext()) {
            ProcessVO po = its.next();
            if (po.getIsLeaf()) {
                its.remove();
            }
            if (po.getChildren().size() > 0) {
                searchTree(po.getChildren());
            }
        }
        return processVos;
    }

    /**
     * 根据ID从树中查询某个节点
     *
     * @param processVos 流程树（含节点）
     * @param id 节点的ID
     * @return ProcessVO 节点数据
     */
    private ProcessVO searchTreeNode(List<ProcessVO> processVos, String id) {
        // Depth-first and pre-order: a node is checked before its children, and the first match
        // wins. The method returns null when the id occurs nowhere.
        ProcessVO getNodes = null;
        for (ProcessVO po : processVos) {
            if (id.equals(po.getId())) {
                getNodes = po;
                break;
            }
            if (po.getChildren().size() <= 0) {
                continue;
            }
            getNodes = searchTreeNode(po.getChildren(), id);
            if (getNodes != null) {
                break;
            }
        }
        return getNodes;
    }

    /**
     * 按模板方式查询时，根据分类名称过滤分类，并补回其父分类
     *
     * @param filterList 分类集合
     * @param params 查询条件参数
     * @return List<ProcessCategory> 过滤后的分类
     */
    private List<ProcessCategory> filterProcessCategory(List<ProcessCategory> filterList, Map<String, String> params) {
        // Runs only for the template tree when a category filter is present. Any other call gets
        // the list back unchanged.
        if (filterCategory(params) && "template".equals(params.get("type")) && filterList != null) {
            Iterator<ProcessCategory> it = filterList.iterator();
            // Every category is recorded before any removal, so ancestors rejected by the name
            // test can still be restored below.
            HashMap<String, ProcessCategory> map = new HashMap<String, ProcessCategory>(filterList.size());
            String c_cate = params.get("c_categoryName");
            String cate = params.get("categoryName");
            while (it.hasNext()) {
                ProcessCategory obj = it.next();
                map.put(obj.getId(), obj);
                // When both categoryName and c_categoryName are given, a category must contain
                // both as substrings to survive.
                if (Strings.isNotBlank(cate) && obj.getName().indexOf(cate) <= -1) {
                    it.remove();
                    continue;
                }
                if (Strings.isNotBlank(c_cate) && obj.getName().indexOf(c_cate) <= -1) {
                    it.remove();
                }
            }
            // Rebuilds the result as each surviving category plus its full ancestor chain. Keying
            // by id collapses shared ancestors, so e.g. survivors 5 and 6 under parent 2 give {5,
            // 6, 2}.
            HashMap<String, ProcessCategory> nowMap = new HashMap<String, ProcessCategory>(filterList.size());
            for (ProcessCategory obj : filterList) {
                nowMap.put(obj.getId(), obj);
                getFatherProcessCategory(obj, map, nowMap);
            }
            // The list is refilled in place in HashMap order, so callers holding the same list see
            // the new contents, and the original order is not kept.
            filterList.clear();
            filterList.addAll(nowMap.values());
        }
        return filterList;
    }

    /**
     * 递归将所有的父分类都加入到结果中
     *
     * @param obj 流程分类
     * @param map 原分类数据，包括待加入节点的父节点
     * @param nowMap 待加入到流程树的分类数据
     */
    private void getFatherProcessCategory(ProcessCategory obj, HashMap<String, ProcessCategory> map, HashMap<String, ProcessCategory> nowMap) {
        // Walks up through parents known to the original map. It stops when a parent is unknown,
        // or when the grandparent is already in nowMap, so chains already restored are not walked
        // twice.
        ProcessCategory father = map.get(obj.getParentId());
        if (father != null) {
            nowMap.put(obj.getParentId(), father);
            if (map.containsKey(father.getParentId()) && !nowMap.containsKey(father.getParentId())) {
                getFatherProcessCategory(father, map, nowMap);
            }
        }

    }

    /**
     * 根据参数构造流程树，先构造分类和按机构构造，再构造模板节点然后放入流程树
     *
     * @param params 参数集
     * @return List<ProcessVO> Processvo 节点数据的包装类
     * @throws BusinessException
     */
    private List<ProcessVO> createTree(Map<String, String> params) throws BusinessException {
        List<ProcessCategory> categories = createCategories(params);
        if ("template".equals(params.get("type"))) {
            categories = filterProcessCategory(categories, params);
            // Category ids are put as a categoryId filter only when there are between 1 and 99
            // categories. With none, or 100 or more, no categoryId is put, and templates are not
            // narrowed by category at this point.
            if (categories != null && categories.size() < 100 && categories.size() > 0) {
                StringBuilder sb = new StringBuilder(200);
                for (ProcessCategory cateGory : categories) {
                    sb.append(cateGory.getId() + ",");
                }
                if (sb.length() > 1) {
                    String cateIds = sb.toString();
                    // The trailing comma is cut, e.g. categories 4 and 9 give "4,9". The value
                    // stays in params after the call.
                    cateIds = cateIds.substring(0, cateIds.length() - 1);
                    params.put("categoryId", cateIds);
                }
            }
        }
        // The full, possibly mutated params drive the template query, including templateIds and
        // categoryId set earlier.
        List<CtpTemplate> templates = templateManager.getCtpTemplate(params);
        templates = templateManager.addOrgIntoTempalte(templates);
        Map<String, ProcessVO> allNodes = new HashMap<String, ProcessVO>();
        List<ProcessVO> processVos = new ArrayList<ProcessVO>();
        for (CtpTemplate template : templates) {
            ProcessVO processVo = new ProcessVO(template);
            processVo.setIsLeaf(true);
            // For the template tree a template hangs under its category. For the organisation tree
            // it hangs under its owning unit, and templates with no owning unit are left out.
            if ("template".equals(params.get("type"))) {
                processVo.setParentId(String.valueOf(template.getCategoryId()));
            }
            else if ("org".equals(params.get("type"))) {
                if (template.getBelongOrg() != null) {
                    processVo.setParentId(String.valueOf(template.getBelongOrg()));
                }
                else {
                    continue;
                }
            }
            // The owner filter matches the account name and the member name joined with no
            // separator, e.g. "HQ" + "Alice" gives "HQAlice", so a term spanning both, such as
            // "QAl", also matches.
            if (isContinue("c_belongName", Functions.showOrgAccountNameByMemberid(template.getMemberId()) + Functions.showMemberNameOnly(template.getMemberId()), params)) {
                continue;
            }
            String belongOrgName = "";
            if (template.getBelongOrg() != null) {
                V3xOrgUnit belongOrg = orgManager.getUnitById(template.getBelongOrg());
                if (belongOrg != null) {
                    belongOrgName = belongOrg.getName();
                }
            }
            // A template whose owning unit is missing or unresolved has a blank name, so any
            // non-blank c_belongUnitName filter drops it.
            if (isContinue("c_belongUnitName", belongOrgName, params)) {
                continue;
            }
            V3xOrgUnit account = orgManager.getUnitById(template.getOrgAccountId());
            if (isContinue("c_createAccountName", account.getName(), params)) {
                continue;
            }
            // Surviving templates are attached, and only the categories or units above them are
            // created. Branches with no matching template therefore never appear.
            addToTree(processVos, allNodes, categories, processVo);
        }
        return processVos;
    }

    /**
     * 根据查询条件进行判断
     *
     * @param key 查询条件键
     * @param value 待查询的具体值
     * @param params 参数集
     * @return boolean true-不满足条件，跳过；false-满足条件
     */
    private boolean isContinue(String key, String value, Map<String, String> params) {
        // Returns true (skip) only when the filter is non-blank and the value is blank or lacks it
        // as a substring. E.g. filter "Sales" with value "Sales East" keeps the item, while value
        // "" skips it.
        if (Strings.isNotBlank(params.get(key))) {
            if (Strings.isBlank(value) || value.indexOf(params.get(key)) == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据查询条件过滤模板
     *
     * @param sectionVos 展示区域的模板包装类
     * @param params 查询条件
     * @throws BusinessException
     */
    private void filterSectionVo(List<ProcessSectionVO> sectionVos, Map<String, String> params) throws BusinessException {
        // Filters are AND-ed: the first non-blank filter that a row fails removes it. All checks
        // are substring tests on resolved names.
        Iterator<ProcessSectionVO> it = sectionVos.iterator();
        while (it.hasNext()) {
            ProcessSectionVO vo = it.next();
            if (Strings.isNotBlank(params.get("c_createAccountName"))) {
                V3xOrgAccount account = orgManager.getAccountById(vo.getOrgAccountId());
                if (!account.getName().contains(params.get("c_createAccountName"))) {
                    it.remove();
                    continue;
                }
            }
            if (Strings.isNotBlank(params.get("c_categoryName"))) {
                if (!vo.getCategoryName().contains(params.get("c_categoryName"))) {
                    it.remove();
                    continue;
                }
            }
            if (Strings.isNotBlank(params.get("c_belongName"))) {
                if (!vo.getBelongName().contains(params.get("c_belongName"))) {
                    it.remove();
                    continue;
                }
            }
            if (Strings.isNotBlank(params.get("c_belongUnitName"))) {
                // A row with no owning-unit name is removed whenever an owning-unit filter is
                // given.
                if (vo.getBelongOrgName() == null || !vo.getBelongOrgName().contains(params.get("c_belongUnitName"))) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 把模板转化成其包装类，展示区域加载使用
     *
     * @param templates 模板集合
     * @return List<ProcessSectionVO> 模板包装类集合
     * @throws BusinessException
     */
    private List<ProcessSectionVO> covertTemplateToVo(List<CtpTemplate> templates) throws BusinessException {
        // Each template costs a category lookup, a unit lookup and a member lookup, so the cost
        // grows with the number of configured templates.
        List<ProcessSectionVO> mainVos = new ArrayList<ProcessSectionVO>();
        for (CtpTemplate template : templates) {
            ProcessSectionVO vo = new ProcessSectionVO();
            vo.setTemplateId(template.getId());
            vo.setOrgAccountId(template.getOrgAccountId());
            vo.setTemplateName(template.getSubject());
            vo.setBelongId(template.getMemberId());
            vo.setModuleType(template.getModuleType());
            CtpTemplateCategory category = templateCategoryManager.get(template.getCategoryId());
            vo.setCategoryName(category.getName());
            if (template.getBelongOrg() != null) {
                V3xOrgUnit belongOrg = orgManager.getUnitById(template.getBelongOrg());
                if (belongOrg != null) {
                    vo.setBelongOrgName(belongOrg.getName());
                }
            }
            V3xOrgMember member = orgManager.getMemberById(template.getMemberId());
            vo.setBelongName(Functions.showMemberName(member));
            // Responsible, auditor, consultant and inform values are turned into comma lists by
            // getName.
            vo.setResponsibleName(getName(template.getResponsible()));
            vo.setAuditorName(getName(template.getAuditor()));
            vo.setConsultantName(getName(template.getConsultant()));
            vo.setInformName(getName(template.getInform()));
            // The publish time is shown to the minute in "yyyy-MM-dd HH:mm" form.
            vo.setPublishTime(Datetimes.format(template.getPublishTime(), "yyyy-MM-dd HH:mm"));
            mainVos.add(vo);
        }
        return mainVos;
    }

    /**
     * 获取流程树中，所有模板的ID
     *
     * @param vos 流程树（含节点）
     * @return List<Long> 模板的ID集合
     */
    private List<Long> getAllTemplateIds(List<ProcessVO> vos) {
        // Only nodes typed "category" are descended into. Subtrees under any other non-template
        // type add nothing, so this suits the template-typed tree.
        List<Long> ids = new ArrayList<Long>();
        for (ProcessVO vo : vos) {
            if ("category".equals(vo.getType())) {
                ids.addAll(getAllTemplateIds(vo.getChildren()));
            }
            else if ("template".equals(vo.getType())) {
                ids.add(Long.valueOf(vo.getId()));
            }
        }
        return ids;
    }

    /**
     * 根据当前登录，得到其权限
     *
     * @return Map<String, Boolean> key：1.isDepManager；2.isDepLeader；3.ownEdocManagement；4.ownFormAdmin；5.ownTtempletManager；6.ownBusinessDesigner
     * @throws BusinessException
     */
    private Map<String, Boolean> initRoleAuth() throws BusinessException {
        // Six role flags for the current user in the current account. filterAuth,
        // markTreeMapByAuth and analyzeScopeByTtempletManager rely on all six keys being present,
        // since they unbox the values.
        Long userId = AppContext.currentUserId();
        Long accountId = AppContext.currentAccountId();
        Map<String, Boolean> defaultAuthMap = new HashMap<String, Boolean>();
        defaultAuthMap.put("isDepManager", orgManager.isRole(userId, accountId, OrgConstants.Role_NAME.DepManager.name()));
        defaultAuthMap.put("isDepLeader", orgManager.isRole(userId, accountId, OrgConstants.Role_NAME.DepLeader.name()));
        defaultAuthMap.put("ownEdocManagement", orgManager.isRole(userId, accountId, OrgConstants.Role_NAME.EdocManagement.name()));
        defaultAuthMap.put("ownFormAdmin", orgManager.isRole(userId, accountId, OrgConstants.Role_NAME.FormAdmin.name()));    //表单管理员
        defaultAuthMap.put("ownTtempletManager", orgManager.isRole(userId, accountId, OrgConstants.Role_NAME.TtempletManager.name()));
        defaultAuthMap.put("ownBusinessDesigner", orgManager.isRole(userId, accountId, OrgConstants.Role_NAME.BusinessDesigner.name()));
        // Department managers and leaders also take on the edoc, form-admin, template-manager and
        // business-designer flags from any member of the departments they manage. isDepManager and
        // isDepLeader themselves are never lifted.
        if (defaultAuthMap.get("isDepManager") || defaultAuthMap.get("isDepLeader")) {
            // Returns early when the user already holds all four of those roles, which skips the
            // department member scan.
            if (defaultAuthMap.get("ownEdocManagement") && defaultAuthMap.get("ownFormAdmin") && defaultAuthMap.get("ownTtempletManager") && defaultAuthMap.get("ownBusinessDesigner")) {
                return defaultAuthMap;
            }
            List<V3xOrgMember> members = analyzeDepartmentRole(userId);
            for (V3xOrgMember member : members) {
                if (!defaultAuthMap.get("ownEdocManagement")) {
                    defaultAuthMap.put("ownEdocManagement", orgManager.isRole(member.getId(), accountId, OrgConstants.Role_NAME.EdocManagement.name()));
                }
                if (!defaultAuthMap.get("ownFormAdmin")) {
                    defaultAuthMap.put("ownFormAdmin", orgManager.isRole(member.getId(), accountId, OrgConstants.Role_NAME.FormAdmin.name()));
                }
                if (!defaultAuthMap.get("ownTtempletManager")) {
                    defaultAuthMap.put("ownTtempletManager", orgManager.isRole(member.getId(), accountId, OrgConstants.Role_NAME.TtempletManager.name()));
                }
                if (!defaultAuthMap.get("ownBusinessDesigner")) {
                    defaultAuthMap.put("ownBusinessDesigner", orgManager.isRole(member.getId(), accountId, OrgConstants.Role_NAME.BusinessDesigner.name()));
                }
                // The scan stops as soon as all four flags are true, since nothing more can
                // change.
                if (defaultAuthMap.get("ownEdocManagement") && defaultAuthMap.get("ownFormAdmin") && defaultAuthMap.get("ownTtempletManager") && defaultAuthMap.get("ownBusinessDesigner")) {
                    break;
                }
            }
        }
        return defaultAuthMap;
    }

    /**
     * 判断授权范围或者系统默认权限有无可以授权的数据
     *
     * @param authMap 所拥有的授权参数范围
     * @param defaultAuthMap 当前登录的权限集
     * @return boolean true-有数据可以授权；false-无数据授权
     * @throws BusinessException
     */
    private boolean filterAuth(Map<String, Object> authMap, Map<String, Boolean> defaultAuthMap) throws BusinessException {
        // True when any grant set is non-empty or any of the six role flags is set. getTreeNodes
        // uses this both as the access gate and to decide whether grant-based pruning runs.
        if (Strings.isNotEmpty((Set<Long>) authMap.get("template")) || Strings.isNotEmpty((List<Object[]>) authMap.get("category")) || Strings.isNotEmpty((Set<Long>) authMap.get("account"))) {
            return true;
        }
        else if (defaultAuthMap.get("isDepManager") || defaultAuthMap.get("isDepLeader") || defaultAuthMap.get("ownEdocManagement") || defaultAuthMap.get("ownFormAdmin") || defaultAuthMap.get("ownTtempletManager") || defaultAuthMap.get("ownBusinessDesigner")) {
            return true;
        }
        return false;
    }

    /**
     * 1.根据被授权人ID集合的改变，将变动的人加入到或者去除流程资产授权roles中
     * 2.当前登录是管理员时，确保本单位存在流程资产管理员角色
     *
     * @param deleteAuths 被授权人ID集合；只有修改或删除时使用，新增为空值,
     * 格式：Member|ID,Department|ID,Department|ID|ID,Team|ID
     * @param newAuths 被授权人ID集合，规格同上
     * @throws BusinessException
     */
    private void updatePrivAuth(String deleteAuths, String newAuths) throws BusinessException {
        // An administrator's own account is given the ProcessAssets role first, whether or not
        // anyone is added below.
        if (AppContext.isAdministrator()) {
            addRole(AppContext.currentAccountId());
        }
        // Everyone reachable from every saved grant, read after the current save or delete. This
        // is the rule deciding who keeps the role.
        Set<Long> allAuths = analyzeAuthToMember();
        Set<Long> setDeleteAuths = analyzeAuthToMember(deleteAuths);
        // A removed person loses the role only if no remaining grant covers them. E.g. Member|7 is
        // dropped while Team|3, which contains 7, is still granted, so 7 keeps it.
        for (Long memberId : setDeleteAuths) {
            if (!allAuths.contains(memberId)) {
                roleManager.delRole2Entity(OrgConstants.Role_NAME.ProcessAssets.name(), AppContext.currentAccountId(), "Member|" + memberId);
            }
        }
        // Caches the role id per account, so addRole runs once per account even when many grantees
        // share one.
        Map<Long, Long> addedRole = new HashMap<Long, Long>();
        Set<Long> setNewAuths = analyzeAuthToMember(newAuths);
        for (Long memberId : setNewAuths) {
            V3xOrgMember member = orgManager.getMemberById(memberId);
            if (member == null) {
                continue;
            }
            // The role is looked up or created in the grantee's own account.
            Long accountId = member.getOrgAccountId();
            if (addedRole.get(accountId) == null) {
                addedRole.put(accountId, addRole(accountId));
            }
            // The role id comes from the grantee's account, while the binding is recorded with the
            // current account id. Members already holding the role are skipped, so it is not bound
            // twice.
            if (!orgManager.isRole(memberId, accountId, OrgConstants.Role_NAME.ProcessAssets.name())) {
                V3xOrgEntity entity = orgManager.getEntity("Member|" + memberId);
                orgManagerDirect.addRole2Entity(addedRole.get(accountId), AppContext.currentAccountId(), entity);
            }
        }
    }

    /**
     * 添加流程资产管理员角色（不存在时从通用角色复制出来）
     *
     * @param accountId 单位ID
     * @return Long 流程资产管理员角色ID
     * @throws BusinessException
     */
    private Long addRole(Long accountId) throws BusinessException {
        // When the account has no ProcessAssets role, the role returned for a null account is
        // given this account, a fresh id and that id as its code, and is then added.
        V3xOrgRole role = orgManager.getRoleByName(OrgConstants.Role_NAME.ProcessAssets.name(), accountId);
        if (role == null) {
            role = orgManager.getRoleByName(OrgConstants.Role_NAME.ProcessAssets.name(), null);
            role.setOrgAccountId(accountId);
            role.setId(UUIDLong.longUUID());
            role.setCode(String.valueOf(role.getId()));
            orgManagerDirect.addRole(role);
        }
        return role.getId();
    }

    /**
     * 分析DB所有授权的人，彼此不重复
     *
     * @return Set<Long> 授权的人ID的集合
     * @throws BusinessException
     */
    private Set<Long> analyzeAuthToMember() throws BusinessException {
        // Reads every grant row on each call and unions the people each reaches, so the cost grows
        // with the whole table.
        Set<Long> set = new HashSet<Long>();
        List<ProcessAssetsVO> assetsVos = processAssetsDao.getAllProcessAssets();
        for (ProcessAssetsVO vo : assetsVos) {
            set.addAll(analyzeAuthToMember(vo.getAuthIds()));
        }
        return set;
    }

    /**
     * 根据字符串解析授权成被授权人，团队成员，部门下所有人
     *
     * @param authIds 被授权人ID集合,
     * 格式：Member|ID,Department|ID,Department|ID|ID,Team|ID
     * @return Set<Long>被授权人ID集合
     * @throws BusinessException
     */
    private Set<Long> analyzeAuthToMember(String authIds) throws BusinessException {
        // A blank string gives an empty set. Otherwise each "Type|id" entry must have a numeric
        // second part, or Long.valueOf throws.
        Set<Long> set = new HashSet<Long>();
        if (Strings.isBlank(authIds)) {
            return set;
        }
        String[] arrAuthIds = authIds.split(",");
        for (String authId : arrAuthIds) {
            String[] arrAuthId = authId.split("[|]");
            String type = arrAuthId[0];
            Long id = Long.valueOf(arrAuthId[1]);
            // Member adds the id itself, and Team adds the team's members. Department calls
            // getMembersByDepartment with false for two-part entries and with true for three-part
            // ones. Other types, such as Account, add no one.
            if ("Member".equals(type)) {
                set.add(id);
            }
            else if ("Team".equals(type)) {
                List<V3xOrgMember> members = orgManager.getMembersByTeam(id);
                for (V3xOrgMember member : members) {
                    set.add(member.getId());
                }
            }
            else if ("Department".equals(type)) {
                List<V3xOrgMember> members;
                if (arrAuthId.length == 2) {
                    members = orgManager.getMembersByDepartment(id, false);
                }
                else {
                    members = orgManager.getMembersByDepartment(id, true);
                }
                for (V3xOrgMember member : members) {
                    set.add(member.getId());
                }
            }
        }
        return set;
    }

    /**
     * 响应权限标记待删除的树节点
     *
     * @param listVos 流程树（不含节点）
     * @param markTreeNodes 待删除的节点
     * @param authMap 拥有的授权范围
     * @param defaultAuthMap 拥有的授权类型
     */
    private void markTreeMapByAuth(List<ProcessVO> listVos, Map<String, ProcessVO> markTreeNodes, Map<String, Object> authMap, Map<String, Boolean> defaultAuthMap) {
        // Each node is registered and flagged drop before its rules run, so structure nodes stay
        // dropped unless a kept template below them flips them back through markParentTreeMap.
        Long accountId = AppContext.currentAccountId();
        List<Object[]> category = (List<Object[]>) authMap.get("category");
        Set<Long> template = (Set<Long>) authMap.get("template");
        Set<Long> account = (Set<Long>) authMap.get("account");
        for (ProcessVO vo : listVos) {
            markTreeNodes.put(vo.getId(), vo);
            vo.setDelete("1");
            if ("template".equals(vo.getType())) {
                // Keep rules for a template are tried in order, and any one suffices: template id
                // granted, template's account granted, a category grant, the edoc rule, or the
                // form rule.
                if ("1".equals(vo.getDelete()) && Strings.isNotEmpty(template)) {
                    if (template.contains(Long.valueOf(vo.getId()))) {
                        vo.setDelete("0");
                    }
                }
                if ("1".equals(vo.getDelete()) && Strings.isNotEmpty(account)) {
                    if (account.contains(vo.getOrgAccountId())) {
                        vo.setDelete("0");
                    }
                }
                if ("1".equals(vo.getDelete()) && Strings.isNotEmpty(category)) {
                    // Each category entry is {accountId or null, set of category ids}. A null
                    // account (template-manager grants) matches any template in those categories.
                    for (Object[] arrObj : category) {
                        if (arrObj[0] == null) {
                            Set<Long> categoryIds = (Set<Long>) arrObj[1];
                            if (categoryIds.contains(vo.getCategoryId())) {
                                vo.setDelete("0");
                                break;
                            }
                        }
                        else {
                            Set<Long> categoryIds = (Set<Long>) arrObj[1];
                            if (!categoryIds.contains(vo.getCategoryId())) {
                                continue;
                            }
                            Long authAccountId = (Long) arrObj[0];
                            // For the three govdoc category ids, an account-scoped grant applies
                            // only if it was made at group level or in the template's own account.
                            // Other categories match by id alone.
                            if (Long.valueOf(ModuleType.govdocSend.getKey()).equals(vo.getCategoryId()) //公文 
                                    || Long.valueOf(ModuleType.govdocRec.getKey()).equals(vo.getCategoryId()) //公文
                                    || Long.valueOf(ModuleType.govdocSign.getKey()).equals(vo.getCategoryId())) {//公文
                                if (OrgConstants.GROUPID.equals(authAccountId)) {
                                    vo.setDelete("0");
                                    break;
                                }
                                if (authAccountId.equals(vo.getOrgAccountId())) {
                                    vo.setDelete("0");
                                    break;
                                }
                            }
                            else {
                                if (categoryIds.contains(vo.getCategoryId())) {
                                    vo.setDelete("0");
                                    break;
                                }
                            }
                        }
                    }
                }
                // Edoc managers keep govdoc-module templates only from the account they are logged
                // into.
                if ("1".equals(vo.getDelete()) && defaultAuthMap.get("ownEdocManagement")) {
                    if (Integer.valueOf(ModuleType.govdocSend.getKey()).equals(vo.getModuleType()) //公文 
                            || Integer.valueOf(ModuleType.govdocRec.getKey()).equals(vo.getModuleType()) //公文
                            || Integer.valueOf(ModuleType.govdocSign.getKey()).equals(vo.getModuleType())) { //公文
                        if (accountId.equals(vo.getOrgAccountId())) { // 当前登录的单位ID等于模板所在的单位ID
                            vo.setDelete("0");
                        }
                    }
                }
                // Form admins and business designers keep only the matching templates that they
                // own themselves.
                if ("1".equals(vo.getDelete()) && (defaultAuthMap.get("ownFormAdmin") || defaultAuthMap.get("ownBusinessDesigner"))) {
                    if (vo.getModuleType().equals(1)      //协同
                            && "20".equals(vo.getBodyType())                    //表单
                            && vo.getMemberId().equals(AppContext.currentUserId())) {          //表单归属人
                        vo.setDelete("0");
                    }
                }
                // Ancestors are flipped to keep, which works because parents were registered
                // before their children were visited.
                if ("0".equals(vo.getDelete())) {//需要将为0的父Id全给获取到，否则可能父节点会没有，递归
                    markParentTreeMap(vo.getParentId(), markTreeNodes);
                }
                // Templates are leaves here, so there are no children to recurse into.
                continue;
            }
            markTreeMapByAuth(vo.getChildren(), markTreeNodes, authMap, defaultAuthMap);
        }
    }

    /**
     * 查询当前登录人所授权的范围
     * @param userId 当前登录人的ID
     * @param defaultAuthMap 当前登录人的权限
     * @return Map<String, Object> key:1. category；2.template；3.account；value:1.List<Object[]>；2.Set<Long>
     * @throws BusinessException
     */
    private Map<String, Object> getScopeByMemberId(Long userId, Map<String, Boolean> defaultAuthMap) throws BusinessException {
        // Administrators and group administrators get empty grant sets. They pass the gate in
        // getTreeNodes through isAdministrator and isGroupAdmin instead.
        if (AppContext.getCurrentUser().isAdministrator() || AppContext.getCurrentUser().isGroupAdmin()) {//管理员及集团管理员不查
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("category", new ArrayList<Object[]>());
            map.put("template", new HashSet<Long>());
            map.put("account", new HashSet<Long>());
            return map;
        }
        // Grants are looked up for the user's own ids and for those of every member of the
        // departments the user manages or leads, so those members' grants also apply to the user.
        List<Long> authIds = getAuthIdsByMemberId(userId);
        List<ProcessAssetsVO> assetsVos = processAssetsDao.getProcessAssetsByAuthIds(authIds);
        List<Object[]> listsCategory = new ArrayList<Object[]>();
        Set<Long> template = new HashSet<Long>();
        Set<Long> account = new HashSet<Long>();
        for (ProcessAssetsVO vo : assetsVos) {
            String scopeType = vo.getScopeType();
            String scopeId = vo.getScopeId();
            // Account scopes are "Type|id" entries, and only the ids are kept.
            if ("account".equals(scopeType)) {
                String[] arrScopeId = scopeId.split(",");
                for (String id : arrScopeId) {
                    account.add(Long.valueOf(id.split("[|]")[1]));
                }
            }
            else if ("category".equals(scopeType)) {
                Set<Long> category = new HashSet<Long>();
                String[] arrScopeId = scopeId.split(",");
                for (String id : arrScopeId) {
                    // Category scopes mix "C_<id>|<flag>" entries and bare template ids. E.g.
                    // "C_12|1,C_15|0,301" gives category 12 with all descendants, category 15
                    // alone, and template 301.
                    if (id.startsWith("C_")) {
                        String categoryStr = id.split("C_")[1];
                        String categoryType = categoryStr.split("[|]")[1];
                        String categoryId = categoryStr.split("[|]")[0];
                        if ("1".equals(categoryType)) {
                            category.addAll(getChildrenCtegoryId(Long.valueOf(categoryId)));
                        }
                        else if ("0".equals(categoryType)) {
                            category.add(Long.valueOf(categoryId));
                        }
                    }
                    else {
                        template.add(Long.valueOf(id));
                    }
                }
                // Categories are kept together with the grant's accountId, which the govdoc rule
                // in markTreeMapByAuth needs.
                if (Strings.isNotEmpty(category)) {
                    Object[] arrObj = new Object[]{vo.getAccountId(), category};
                    listsCategory.add(arrObj);
                }
            }
        }
        List<Long> templateManagerCategory = analyzeScopeByTtempletManager(defaultAuthMap);
        if (Strings.isNotEmpty(templateManagerCategory)) {
            // Template-manager categories are stored with a null account, so they match templates
            // in any account.
            Object[] arrObj = new Object[]{null, new HashSet<Long>(templateManagerCategory)};
            listsCategory.add(arrObj);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("category", listsCategory);
        map.put("template", template);
        map.put("account", account);
        return map;
    }

    /**
     * 模板管理员的授权数据
     *
     * @param defaultAuthMap 登录人权限集
     * @return List<Long> 模板管理员的授权数据
     * @throws BusinessException
     */
    private List<Long> analyzeScopeByTtempletManager(Map<String, Boolean> defaultAuthMap) throws BusinessException {
        Set<Long> set = new HashSet<Long>();
        // Gathers the user and any managed member who holds TtempletManager in the current
        // account, then reads their template auths.
        if (defaultAuthMap.get("ownTtempletManager")) {
            UniqueList<Long> adminAuthIds = new UniqueList<Long>();
            Long userId = AppContext.currentUserId();
            Long accountId = AppContext.currentAccountId();
            List<V3xOrgMember> members = analyzeDepartmentRole(userId);
            for (V3xOrgMember member : members) {
                if (orgManager.isRole(member.getId(), accountId, OrgConstants.Role_NAME.TtempletManager.name())) {
                    adminAuthIds.add(member.getId());
                }
            }
            if (orgManager.isRole(userId, accountId, OrgConstants.Role_NAME.TtempletManager.name())) {
                adminAuthIds.add(userId);
            }
            List<CtpTemplateAuth> auths = templateManager.getCtpTemplateAuths(adminAuthIds);
            for (CtpTemplateAuth auth : auths) {
                // Only auths whose module type is -1 are used. Their moduleId is expanded into a
                // category and all its descendants.
                if (auth.getModuleType().intValue() == -1) {
                    set.addAll(getChildrenCtegoryId(auth.getModuleId()));
                }
            }
        }
        return new ArrayList<Long>(set);
    }

    /**
     * 获取当前人及其所管部门人员的所有授权ID集合
     *
     * @param userId 当前人的ID
     * @return List<Long> 当前人所有的授权ID（根据团队、部门、被授权人为条件）
     * @throws BusinessException
     */
    private List<Long> getAuthIdsByMemberId(Long userId) throws BusinessException {
        // The list is not deduplicated across members, so the same team or department id can
        // appear more than once in the DAO query.
        List<Long> authIds = new ArrayList<Long>();
        authIds.addAll(getAuthIdsByMemberId1(userId));
        List<V3xOrgMember> members = analyzeDepartmentRole(userId);
        for (V3xOrgMember member : members) {
            authIds.addAll(getAuthIdsByMemberId1(member.getId()));
        }
        return authIds;
    }

    /**
     * 根据人的ID获得授权范围
     *
     * @param userId 人的ID
     * @return List<Long> 基础为团队、部门、被授权人为条件
     * @throws BusinessException
     */
    private List<Long> getAuthIdsByMemberId1(Long userId) throws BusinessException {
        Set<Long> authIds = new HashSet<Long>();
        // Teams are looked up in the current account, and the member's own id is added along with
        // them.
        List<V3xOrgTeam> allTeams = orgManager.getTeamsByMember(userId, AppContext.currentAccountId());
        for (V3xOrgTeam team : allTeams) {
            authIds.add(team.getId());
        }
        authIds.add(AppContext.getCurrentUser().getDepartmentId());
        authIds.add(userId);
        return new ArrayList<Long>(authIds);
    }

    /**
     * 获取当前人作为部门主管或分管领导所管部门的人员
     *
     * @param userId 当前登录人ID
     * @return List<V3xOrgMember> 所管部门对应的所有人
     * @throws BusinessException
     */
    private List<V3xOrgMember> analyzeDepartmentRole(Long userId) throws BusinessException {
        // Departments are gathered only for the roles the user actually holds. Members come from
        // getMembersByDepartment with false, collected in a HashSet before conversion.
        Long accountId = AppContext.currentAccountId();
        Set<V3xOrgMember> set = new HashSet<V3xOrgMember>();
        Set<V3xOrgDepartment> depts = new HashSet<V3xOrgDepartment>();
        if (orgManager.isRole(userId, accountId, OrgConstants.Role_NAME.DepManager.name())) {
            depts.addAll(orgManager.getDeptsByManager(userId, accountId));
        }
        if (orgManager.isRole(userId, accountId, OrgConstants.Role_NAME.DepLeader.name())) {
            depts.addAll(orgManager.getDeptsByDeptLeader(userId, accountId));
        }
        for (V3xOrgDepartment department : depts) {
            List<V3xOrgMember> members = orgManager.getMembersByDepartment(department.getId(), false);
            set.addAll(members);
        }
        return new ArrayList<V3xOrgMember>(set);
    }

    /**
     * 获取分类及其所有子分类的ID
     *
     * @param categoryId 分类的ID
     * @return List<Long> 当前分类＋子类的ID
     * @throws BusinessException
     */
    private List<Long> getChildrenCtegoryId(Long categoryId) throws BusinessException {
        // The root id comes first, followed by getAllCascadeChildrens. E.g. category 4 with
        // descendants 7 and 9 gives [4, 7, 9].
        List<Long> categoryIds = new ArrayList<Long>();
        categoryIds.add(categoryId);
        CtpTemplateCategory rootCategory = templateCategoryManager.get(categoryId);
        List<CtpTemplateCategory> childrenCategory = rootCategory.getAllCascadeChildrens();
        if (Strings.isNotEmpty(childrenCategory)) {
            for (CtpTemplateCategory c : childrenCategory) {
                categoryIds.add(c.getId());
            }
        }
        return categoryIds;
    }

    /**
     * 按查询条件过滤
     *
     * @param assets 流程资产数据
     * @param params 查询条件
     */
    private void filterAssets(List<ProcessAssetsVO> assets, Map<String, String> params) {
        // authName, scopeName and updateUserName are AND-ed substring filters on the resolved
        // names. A blank filter is ignored.
        Iterator<ProcessAssetsVO> it = assets.iterator();
        while (it.hasNext()) {
            ProcessAssetsVO vo = it.next();
            if (Strings.isNotBlank(params.get("authName"))) {
                if (vo.getAuthName().indexOf(params.get("authName")) == -1) {
                    it.remove();
                    continue;
                }
            }
            if (Strings.isNotBlank(params.get("scopeName"))) {
                if (vo.getScopeName().indexOf(params.get("scopeName")) == -1) {
                    it.remove();
                    continue;
                }
            }
            if (Strings.isNotBlank(params.get("updateUserName"))) {
                if (vo.getUpdateUserName().indexOf(params.get("updateUserName")) == -1) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 存储被授权范围
     *
     * @param authIds 被授权范围
     * @param id 流程资产的ID
     * @throws BusinessException
     */
    private void saveAcls(String authIds, Long id) throws BusinessException {
        List<ProcessAssetsAcl> acls = new ArrayList<ProcessAssetsAcl>();
        // One ACL row per entry. A two-part Department entry also gets one row per child
        // department from getChildDepartments(authId, false). E.g. "Department|22" with children
        // 23 and 24 yields three rows.
        String[] strAcls = authIds.split(",");
        for (String acl : strAcls) {
            String[] arrAcl = acl.split("[|]");
            String authType = arrAcl[0];
            Long authId = Long.valueOf(arrAcl[1]);
            ProcessAssetsAcl processAssetsAcl = new ProcessAssetsAcl();
            processAssetsAcl.setId(UUIDLong.longUUID());
            processAssetsAcl.setAssetsId(id);
            processAssetsAcl.setAuthType(authType);
            processAssetsAcl.setAuthId(authId);
            acls.add(processAssetsAcl);
            if ("Department".equals(authType) && arrAcl.length == 2) {
                List<V3xOrgDepartment> childDepartments = orgManager.getChildDepartments(authId, false);
                for (V3xOrgDepartment department : childDepartments) {
                    ProcessAssetsAcl processAssetsAcl0 = new ProcessAssetsAcl();
                    processAssetsAcl0.setId(UUIDLong.longUUID());
                    processAssetsAcl0.setAssetsId(id);
                    processAssetsAcl0.setAuthType(authType);
                    processAssetsAcl0.setAuthId(department.getId());
                    acls.add(processAssetsAcl0);
                }
            }
        }
        // All rows are saved in one batch, after parsing, so a malformed entry throws before
        // anything is written.
        processAssetsDao.save(acls);
    }

    /**
     * 对被授权范围数据转换
     *
     * @param strs 被授权范围
     * @return String 展示结果
     * @throws BusinessException
     */
    private String analyzeEntity(String strs) throws BusinessException {
        // Turns each "Type|id" entry into a display name joined by commas, in the input order.
        // Types other than the four handled add nothing.
        StringBuilder sb = new StringBuilder();
        String[] entities = strs.split(",");
        for (String entity : entities) {
            String[] arrEntity = entity.split("[|]");
            String type = arrEntity[0];
            String id = arrEntity[1];
            if ("Member".equals(type)) {
                V3xOrgMember member = orgManager.getMemberById(Long.valueOf(id));
                sb.append(Functions.showMemberName(member)).append(",");
            }
            else if ("Team".equals(type)) {
                sb.append(Functions.getTeamName(Long.valueOf(id))).append(",");
            }
            else if ("Department".equals(type)) {
                if (arrEntity.length == 2) {
                    sb.append(Functions.showDepartmentName(Long.valueOf(id))).append(",");
                }
                else {
                    // Three-part Department entries get the no-child-department tip appended to
                    // the name.
                    sb.append(Functions.showDepartmentName(Long.valueOf(id))).append("(" + ResourceUtil.getString("processAssetsCenter.tip.childDepartment.no") + ")").append(",");
                }
            }
            else if ("Account".equals(type)) {
                // An Account entry holding the group id shows the group prefix label instead of an
                // account name.
                if (OrgConstants.GROUPID.toString().equals(id)) {
                    sb.append(ResourceUtil.getString("common.org.prefix")).append(",");
                }
                else {
                    sb.append(Functions.showOrgAccountName(Long.valueOf(id))).append(",");
                }
            }
        }
        // The trailing comma is cut, so the string needs at least one rendered name.
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * 对分类授权数据进行转换
     * 如果作用范围是不包含子分类的分类，则追加不包含子分类的提示
     *
     * @param strs 分类授权数据
     * @return String 转换的结果
     * @throws BusinessException
     */
    private String analyzeScope(String strs) throws BusinessException {
        // The first pass splits ids into categories and templates and records each category's
        // flag, so names can be fetched in two bulk queries instead of one per id.
        Map<String, String> allScopeIds = new HashMap<String, String>();
        List<Long> categoryIds = new ArrayList<Long>();
        List<Long> templateIds = new ArrayList<Long>();
        String[] ids = strs.split(",");
        String categoryId = "";
        for (String id : ids) {
            if (id.startsWith("C_")) {
                categoryId = id.split("C_")[1];
                // "C_12|0" yields categoryId "12|0", so id 12 is recorded with flag "0". A
                // template id is recorded with an empty flag.
                categoryIds.add(Long.valueOf(categoryId.split("[|]")[0]));
                allScopeIds.put(categoryId.split("[|]")[0], categoryId.split("[|]")[1]);
            }
            else {
                templateIds.add(Long.valueOf(id));
                allScopeIds.put(id, "");
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        List<CtpTemplateCategory> categories = templateManager.getTemplateCategoryListByIds(categoryIds);
        for (CtpTemplateCategory category : categories) {
            map.put(category.getId().toString(), ResourceUtil.getString(category.getName()));//系统国际化
        }
        List<CtpTemplate> templates = templateManager.getCtpTemplateListByIdsWithSub(templateIds);
        for (CtpTemplate template : templates) {
            map.put(template.getId().toString(), template.getSubject());
        }
        Map<String, String> mapOnlyOne = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (id.startsWith("C_")) {
                // Strips the "C_" prefix and the two-character "|flag" suffix, e.g. "C_12|0" gives
                // "12". This matches the keys of map and allScopeIds.
                id = id.substring(2, id.length() - 2);
            }
            // Entries are deduplicated by display name, so two scopes with the same name are shown
            // once, in first-seen order.
            if (mapOnlyOne.get(map.get(id)) == null) {
                // Flag "0" marks a category granted without its subcategories, and the tip text is
                // appended for it.
                if ("0".equals(allScopeIds.get(id))) {
                    sb.append(map.get(id)).append("(" + ResourceUtil.getString("processAssetsCenter.tip.childrenCategory.no") + ")").append(",");
                }
                else {
                    sb.append(map.get(id)).append(",");
                }
            }
            mapOnlyOne.put(map.get(id), "");
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * 合并机构树，如果同级，层级有相同则合并
     *
     * @param processVos 流程树
     */
    private void mergeTree(List<ProcessVO> processVos) {
        // Siblings with the same name are merged into the first one met. The ids are joined with
        // "_", e.g. two accounts named "HQ" with ids 10 and 11 become "10_11", and the children
        // are moved across and re-parented.
        Map<String, ProcessVO> mapVo = new HashMap<String, ProcessVO>();
        Iterator<ProcessVO> it = processVos.iterator();
        while (it.hasNext()) {
            ProcessVO vo = it.next();
            if (mapVo.get(vo.getName()) != null) {
                ProcessVO processVo = mapVo.get(vo.getName());
                processVo.setId(processVo.getId() + "_" + vo.getId());
                processVo.getChildren().addAll(vo.getChildren());
                for (ProcessVO chVo : processVo.getChildren()) {
                    chVo.setParentId(processVo.getId());
                }
                it.remove();
            }
            else {
                mapVo.put(vo.getName(), vo);
            }
        }
        // Recursion runs after the merge, so the children collected from all merged copies are
        // themselves merged by name.
        it = processVos.iterator();
        while (it.hasNext()) {
            ProcessVO vo = it.next();
            mergeTree(vo.getChildren());
        }
    }

    /**
     * 判断查询条件中是否需要过滤分类
     *
     * @param params 查询条件
     * @return boolean true-存在；false-无
     */
    private boolean filterCategory(Map<String, String> params) {
        // A filter is present if either the tree search field (categoryName) or the list search
        // field (c_categoryName) is non-blank.
        if (Strings.isNotBlank(params.get("categoryName"))) {
            return true;
        }
        if (Strings.isNotBlank(params.get("c_categoryName"))) {
            return true;
        }
        return false;
    }

    /**
     * 标识流程树，在模板查找时根据分类
     *
     * @param processVos 流程树
     * @param markTreeNodes 已标识的节点
     * @param params 查询条件
     */
    private void markTreeMapByCategory(List<ProcessVO> processVos, Map<String, ProcessVO> markTreeNodes, Map<String, String> params) {
        // Templates are registered but not flagged here, because their flag comes from their
        // parent category. Parents are processed before children.
        for (ProcessVO vo : processVos) {
            markTreeNodes.put(vo.getId(), vo);
            if ("template".equals(vo.getType())) {
                continue;
            }
            vo.setDelete("1");
            // A category is kept if its name contains either search term as a substring.
            if ("1".equals(vo.getDelete()) && Strings.isNotBlank(params.get("categoryName"))) {
                String categoryName = params.get("categoryName").toString();
                if (vo.getName().indexOf(categoryName) != -1) {
                    vo.setDelete("0");
                }
            }
            if ("1".equals(vo.getDelete()) && Strings.isNotBlank(params.get("c_categoryName"))) {
                String categoryName = params.get("c_categoryName").toString();
                if (vo.getName().indexOf(categoryName) != -1) {
                    vo.setDelete("0");
                }
            }
            // A matching category keeps its direct templates and its ancestors. A non-matching one
            // drops its direct templates, even if a matching descendant later flips that category
            // itself back to keep.
            if ("0".equals(vo.getDelete())) {
                for (ProcessVO chVo : vo.getChildren()) {
                    if ("template".equals(chVo.getType())) {
                        chVo.setDelete("0");
                    }
                }
                markParentTreeMap(vo.getParentId(), markTreeNodes);
            }
            else {
                for (ProcessVO chVo : vo.getChildren()) {
                    if ("template".equals(chVo.getType())) {
                        chVo.setDelete("1");
                    }
                }
            }
            markTreeMapByCategory(vo.getChildren(), markTreeNodes, params);
        }
    }

    /**
     * 父节点标识（需保留标识）
     *
     * @param parentId 父Id
     * @param markTreeNodes 标识范围
     */
    private void markParentTreeMap(String parentId, Map<String, ProcessVO> markTreeNodes) {
        // Walks up through registered nodes and sets each to keep. It stops at the first parent id
        // not present in the map.
        ProcessVO parentProcssVo = markTreeNodes.get(parentId);
        if (parentProcssVo != null) {
            parentProcssVo.setDelete("0");
            markParentTreeMap(parentProcssVo.getParentId(), markTreeNodes);
        }
    }

    /**
     * 根据生成已经标识的数据，进而进行过滤
     *
     * @param processVos 待过滤的数据
     * @param markTreeNodes 生成已经标识的数据
     */
    private void createNewTree(List<ProcessVO> processVos, Map<String, ProcessVO> markTreeNodes) {
        // A registered node flagged "0" is kept and its children are pruned. One flagged "1" is
        // removed with its whole subtree.
        Iterator<ProcessVO> it = processVos.iterator();
        while (it.hasNext()) {
            ProcessVO vo = it.next();
            ProcessVO node = markTreeNodes.get(vo.getId());
            if (node != null) {
                if ("0".equals(node.getDelete())) {
                    createNewTree(vo.getChildren(), markTreeNodes);
                }
                else {
                    it.remove();
                }
            }
            // An unregistered node under a registered parent is removed. A node with neither
            // itself nor its parent registered is left untouched.
            ProcessVO parentNode = markTreeNodes.get(vo.getParentId());
            if (node == null && parentNode != null) {
                it.remove();
            }
        }
    }

    /**
     * 根据实际有内容的节点生成树结构
     *
     * @param listVos 最终树结构
     * @param allNodes 所有有调整的节点
     * @param categories 所有原始的类别信息
     * @param processVo 待加入到树的节点
     * @throws BusinessException
     */
    private void addToTree(List<ProcessVO> listVos, Map<String, ProcessVO> allNodes, List<ProcessCategory> categories, ProcessVO processVo) throws BusinessException {
        // A template whose parent is already in the tree is attached directly. Otherwise
        // addCategory creates the missing ancestors.
        ProcessVO parentProcessVo = allNodes.get(processVo.getParentId());// 寻找父类
        if (parentProcessVo != null) {
            parentProcessVo.getChildren().add(processVo);
            allNodes.put(processVo.getId(), processVo);
        }
        else {
            addCategory(listVos, allNodes, categories, processVo);
        }
    }

    /**
     * 根据实际有内容的节点生成树结构,进入的节点已经是最顶级的节点，在其上添加符合条件的父节点，递归
     *
     * @param listVos 最终树结构
     * @param allNodes 所有有调整的节点
     * @param categories 所有原始的类别信息
     * @param currentProcessVo 待加入到树的节点
     */
    private void addCategory(List<ProcessVO> listVos, Map<String, ProcessVO> allNodes, List<ProcessCategory> categories, ProcessVO currentProcessVo) {
        // Finds the category matching the node's parent id. If that parent node already exists,
        // the node is attached to it; if not, a node is created from the category, added as a new
        // top-level node, and the walk continues upward.
        for (ProcessCategory category : categories) {
            if (category.getId().equals(currentProcessVo.getParentId())) {
                ProcessVO parentProcessVo = allNodes.get(currentProcessVo.getParentId());
                if (parentProcessVo != null) {
                    parentProcessVo.getChildren().add(currentProcessVo);
                    // The removal detaches a node that was temporarily top-level now that its
                    // parent has been found. For a template on its first call this is a no-op.
                    listVos.remove(currentProcessVo);
                    allNodes.put(currentProcessVo.getId(), currentProcessVo);
                }
                else {
                    ProcessVO vo = new ProcessVO(category);
                    vo.getChildren().add(currentProcessVo);
                    listVos.add(vo);
                    listVos.remove(currentProcessVo);
                    allNodes.put(vo.getId(), vo);
                    addCategory(listVos, allNodes, categories, vo);
                }
                // Only the first category with that id is used. A template whose parent id matches
                // no category is not added anywhere.
                break;
            }
        }
    }

    /**
     * 获取流程树中的各个机构或流程分类
     *
     * @param params 查询条件
     * @return List<ProcessCategory> 流程分类的数据
     * @throws BusinessException
     */
    private List<ProcessCategory> createCategories(Map<String, String> params) throws BusinessException {
        // "template" loads template categories. "org" builds accounts and departments. Any other
        // type gives an empty list, so no template can be attached.
        List<ProcessCategory> list = new ArrayList<ProcessCategory>();
        if ("template".equals(params.get("type"))) {
            List<CtpTemplateCategory> categories = templateManager.getCtpTemplateListByCategory(params);
            for (CtpTemplateCategory category : categories) {
                list.add(new ProcessCategory(category));
            }
        }
        else if ("org".equals(params.get("type"))) {
            // The first pass maps each non-group account's path and its department paths (disabled
            // ones included) to ids. ProcessCategory can then resolve a unit's parent from its
            // path in the second pass.
            Map<String, Long> pathIdMap = new HashMap<String, Long>();
            List<V3xOrgAccount> allAccount = orgManager.getAllAccounts();
            for (V3xOrgAccount account : allAccount) {
                if (account.isGroup()) {
                    continue;
                }
                pathIdMap.put(account.getPath(), account.getId());
                List<V3xOrgDepartment> allDepartment = orgManager.getAllDepartmentsWidthDisable(account.getId());
                for (V3xOrgDepartment department : allDepartment) {
                    pathIdMap.put(department.getPath(), department.getId());
                }
            }
            for (V3xOrgAccount account : allAccount) {
                if (account.isGroup()) {
                    continue;
                }
                list.add(new ProcessCategory(account, pathIdMap));
                List<V3xOrgDepartment> allDepartment = orgManager.getAllDepartmentsWidthDisable(account.getId());
                if (Strings.isNotEmpty(allDepartment)) {
                    for (V3xOrgDepartment department : allDepartment) {
                        // A department whose node cannot be built is logged and skipped, so one
                        // bad unit does not fail the whole tree.
                        try {
                            list.add(new ProcessCategory(department, pathIdMap));
                        }
                        catch (Exception e) {
                            log.info("创建机构信息节点异常，异常原因：", e);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * 统计节点的尾部数量和层级
     *
     * @param processVos 需要操作的节点数据
     * @param allNodes 已经操作过的数据
     */
    private void addCount(List<ProcessVO> processVos, Map<String, ProcessVO> allNodes) {
        // allNodes fills in pre-order, so every ancestor is registered before its leaves are
        // reached. Any childless node, template or not, counts as 1.
        for (ProcessVO vo : processVos) {
            allNodes.put(vo.getId(), vo);
            if (vo.getChildren().size() == 0) {
                addCount(allNodes, vo, 1);
                addLevel(allNodes, allNodes.get(vo.getId()));
            }
            else {
                addCount(vo.getChildren(), allNodes);
            }
        }
    }

    /**
     * 递归统计
     *
     * @param allNodes 已经操作过的节点
     * @param currentProcessVo 当前节点，向其父节点累加
     * @param num 统计的增加数
     */
    private void addCount(Map<String, ProcessVO> allNodes, ProcessVO currentProcessVo, Integer num) {
        // Adds num to each ancestor up the chain. E.g. category A containing B containing one
        // template gives B count +1 and A count +1.
        ProcessVO parentProcessVo = allNodes.get(currentProcessVo.getParentId());
        if (parentProcessVo != null) {
            parentProcessVo.setCount(parentProcessVo.getCount() + num);
            addCount(allNodes, parentProcessVo, num);
        }
    }

    /**
     * 递归计算父节点的层级
     *
     * @param allNodes 已经操作过的节点
     * @param currentProcessVo 当前节点
     */
    private void addLevel(Map<String, ProcessVO> allNodes, ProcessVO currentProcessVo) {
        // Sets each ancestor's level to at least one more than the child on the path, so a parent
        // ends up one above its deepest descendant.
        if (currentProcessVo == null) {
            return;
        }
        ProcessVO parentListVo = allNodes.get(currentProcessVo.getParentId());
        if (parentListVo != null) {
            if (currentProcessVo.getLevel() + 1 > parentListVo.getLevel()) {
                parentListVo.setLevel(currentProcessVo.getLevel() + 1);
            }
            addLevel(allNodes, parentListVo);
        }
    }

    /**
     * 通过ID获取名称
     *
     * @param strIds ID集合以Member_ID(Team_ID/Organization_ID/)|形式分割
     * @return String 名称集合，分割样式：名字1,名字2,名字3
     */
    private String getName(String strIds) {
        // Each "|"-separated part gives the text after its first "_", so e.g. "A_x|B_y" gives
        // "x,y". Each part needs a "_", or indexing [1] throws.
        if (Strings.isBlank(strIds)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String[] arrIds = strIds.split("[|]");
        for (int i = 0; i < arrIds.length; i++) {
            sb.append(arrIds[i].split("_")[1]);
            if (i != (arrIds.length - 1)) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
    
    /**
     * 根据单位ID 查询流程模板数量
     *
     * @param accountId  单位ID
     * @return Integer 流程模板数量
     */
	@Override
	public Integer getAllProcessCountByAccountId(Long accountId){
		// Same DAO call as the overdue count, with the flag set to false.
		return processAssetsDao.getAllProcessCountByAccountId(accountId,false);
	}
	
	/**
     * 根据单位ID 查询逾期流程模板数量
     *
     * @param accountId 单位ID
     * @return Integer 逾期流程模板数量
     */
	@Override
	public Integer getAllOverDueProcessCountByAccountId(Long accountId){
		// Same DAO call as the total count, with the flag set to true.
		return processAssetsDao.getAllProcessCountByAccountId(accountId,true);
	}

    /**
     * Setter injection. None of these setters checks its argument, so the wiring must supply every
     * collaborator.
     */
    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }

    public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
        this.orgManagerDirect = orgManagerDirect;
    }

    public void setRoleManager(RoleManager roleManager) {
        this.roleManager = roleManager;
    }

    public void setTemplateCategoryManager(TemplateCategoryManager templateCategoryManager) {
        this.templateCategoryManager = templateCategoryManager;
    }

    public void setProcessAssetsDao(ProcessAssetsDao processAssetsDao) {
        this.processAssetsDao = processAssetsDao;
    }

    public void setPortalApi(PortalApi portalApi) {
        this.portalApi = portalApi;
    }

	public void setCustomizeManager(CustomizeManager customizeManager) {
		this.customizeManager = customizeManager;
	}
    
}
