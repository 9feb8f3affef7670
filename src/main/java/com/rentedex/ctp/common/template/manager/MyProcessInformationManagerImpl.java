/*
 * Builds the current user's process views: workflow nodes the user can act on, grouped as audit,
 * deal and inform by permission id; templates the user supervises; and templates that name the
 * user in a RACI role. The audit, deal and inform paths all start from findAllHasMeTemplate,
 * filter by the lists from getPolicys, and pass through covertBoToVo, which drops nodes without a
 * usable template and removes duplicates. Supervision merges two DAO queries per template name,
 * and RACI matches the user's organisation domain ids inside each template's role strings.
 * allTypeCount and processAuthorityCountByType reuse these paths to return only counts.
 */
package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.dao.MyProcessInformationDao;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.util.TemplateUtil;
import com.rentedex.ctp.common.template.vo.MyProcessInformationVO;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.workflow.bo.ProcessTemplateNodeSimpleBO;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no per-user state. Every method reads the current user and account from AppContext at call
 * time, and the fields only hold collaborators set through the setters below.
 */
public class MyProcessInformationManagerImpl implements MyProcessInformationManager {

    private TemplateManager        templateManager;

    /**
     * Workflow API that loads node summaries, either by organisation ids or by workflow ids. It is
     * set through setWapi.
     */
    private WorkflowApiManager     wapi;

    private OrgManager             orgManager;

    /**
     * Source of the two supervision queries used by findTemplateInMeSupervise.
     */
    private MyProcessInformationDao myProcessInformationDao;

    /**
     * Used only by isTemplateEnabled, to check whether a template's form application is enabled.
     */
    private CAPFormManager         capFormManager;

    /**
     * Logs under the interface's class name, so entries appear under MyProcessInformationManager
     * rather than this implementation.
     */
    private static final Log       LOGGER = LogFactory.getLog(MyProcessInformationManager.class);

    /**
     * Returns counts keyed audit, deal, inform, supervise, R, A, C and I. The first three count
     * view objects after covertBoToVo, so a node without a usable template, or a duplicate of an
     * earlier node, is not counted. When the user has no related nodes at all, the method returns
     * an empty map at once, with no supervise or RACI keys.
     */
    @Override
    public Map<String, Integer> allTypeCount() throws BusinessException {
        Map<String, Integer> allTypeCount = new HashMap<String, Integer>();
        List<ProcessTemplateNodeSimpleBO> list = findAllHasMeTemplate();
        if (Strings.isEmpty(list)) {
            return allTypeCount;
        }
        // One scratch list is reused for each category. It is cleared before each new filter so
        // that earlier matches don't leak into the next count.
        List<ProcessTemplateNodeSimpleBO> tempList = new ArrayList<ProcessTemplateNodeSimpleBO>();
        List<MyProcessInformationVO> tempVos = null;
        List<String> policys = null;

        policys = getPolicys("audit");
        for (ProcessTemplateNodeSimpleBO bo : list) {
            if (policys.contains(bo.getPermissionId())) {
                tempList.add(bo);
            }
        }
        tempVos = covertBoToVo(tempList);
        allTypeCount.put("audit", tempVos.size());

        tempList.clear();
        // Deal is the inverse filter: a node counts when its permission id is not in the deal
        // list, the same rule findTemplateMeDeal applies.
        policys = getPolicys("deal");
        for (ProcessTemplateNodeSimpleBO bo : list) {
            if (!policys.contains(bo.getPermissionId())) {
                tempList.add(bo);
            }
        }
        tempVos = covertBoToVo(tempList);
        allTypeCount.put("deal", tempVos.size());

        tempList.clear();
        policys = getPolicys("inform");
        for (ProcessTemplateNodeSimpleBO bo : list) {
            if (policys.contains(bo.getPermissionId())) {
                tempList.add(bo);
            }
        }
        tempVos = covertBoToVo(tempList);
        allTypeCount.put("inform", tempVos.size());

        // Supervise reuses the list query with a fresh FlipInfo and takes its total from the
        // FlipInfo filled there.
        FlipInfo flipInfo = findTemplateInMeSupervise(new FlipInfo(), new HashMap<String, String>());
        allTypeCount.put("supervise", flipInfo.getTotal());

        //查询raci
        List<Long> domainIds = orgManager.getUserDomainIDs(AppContext.currentUserId(), AppContext.currentAccountId(),
                new String[] { OrgConstants.ORGENT_TYPE.Member.name(), OrgConstants.ORGENT_TYPE.Department.name(),
                        OrgConstants.ORGENT_TYPE.Account.name(), OrgConstants.ORGENT_TYPE.Post.name(), OrgConstants.ORGENT_TYPE.Level.name() });
        // The domain ids are turned into strings because getTemplateByRACI takes string ids.
        List<String> strDomainIds = new ArrayList<String>();
        for (Long domainId : domainIds) {
            strDomainIds.add(String.valueOf(domainId));
        }
        List<CtpTemplate> templates = templateManager.getTemplateByRACI(strDomainIds);
        templates = templateManager.addOrgIntoTempalte(templates);
        int RCount = 0;
        int ACount = 0;
        int CCount = 0;
        int ICount = 0;
        // Each template adds at most one to each letter, however many of the user's domain ids
        // appear in the same role string. For example, if domain ids 5 and 8 are both found in a
        // template's responsible field, tempRCount stays 1, so R grows by 1.
        for (CtpTemplate template : templates) {
            int tempRCount = 0;
            int tempACount = 0;
            int tempCCount = 0;
            int tempICount = 0;
            for (Long domainId : domainIds) {
                // Matching is a substring test on the stored role string, and a blank role string
                // never matches.
                if (Strings.isNotBlank(template.getResponsible()) && template.getResponsible().contains(domainId.toString())) {
                    tempRCount = 1;
                }
                if (Strings.isNotBlank(template.getAuditor()) && template.getAuditor().contains(domainId.toString())) {
                    tempACount = 1;
                }
                if (Strings.isNotBlank(template.getConsultant()) && template.getConsultant().contains(domainId.toString())) {
                    tempCCount = 1;
                }
                if (Strings.isNotBlank(template.getInform()) && template.getInform().contains(domainId.toString())) {
                    tempICount = 1;
                }
            }
            RCount = RCount + tempRCount;
            ACount = ACount + tempACount;
            CCount = CCount + tempCCount;
            ICount = ICount + tempICount;
        }
        allTypeCount.put("R", RCount);
        allTypeCount.put("A", ACount);
        allTypeCount.put("C", CCount);
        allTypeCount.put("I", ICount);

        return allTypeCount;
    }

    /**
     * Returns one count as a string for the given type: supervise, deal, or any other value used
     * as a getPolicys key. An unknown type yields an empty policy list, so no node matches and the
     * result is "0". Lookup and conversion failures are logged, not thrown.
     */
    @Override
    public String processAuthorityCountByType(String authorityType) {
        List<ProcessTemplateNodeSimpleBO> list = null;
        try {
            list = findAllHasMeTemplate();
        } catch (BusinessException e) {
            LOGGER.error("需要我审批的 、需要我处理的流程 、知会我的流程数据异常", e);
        }
        // Except for supervise, a lookup failure leaves the list null and also yields "0", the same as having no nodes.
        if (Strings.isEmpty(list) && !"supervise".equals(authorityType)) {
            return "0";
        }
        List<ProcessTemplateNodeSimpleBO> tempList = new ArrayList<ProcessTemplateNodeSimpleBO>();
        // If the supervise query throws, the error is logged. Control then falls through to the
        // conversion below with an empty tempList, which returns "0".
        if ("supervise".equals(authorityType)) {//督办流程单独走查询
            try {
                FlipInfo flipInfo = findTemplateInMeSupervise(new FlipInfo(), new HashMap<String, String>());
                return String.valueOf(flipInfo.getTotal());
            } catch (BusinessException e) {
                LOGGER.error("需要我督办的的流程数据异常", e);
            }
        } else if ("deal".equals(authorityType)) {
            // As in allTypeCount, deal keeps the nodes whose permission id is absent from the deal
            // list.
            List<String> policys = getPolicys(authorityType);
            for (ProcessTemplateNodeSimpleBO bo : list) {
                if (!policys.contains(bo.getPermissionId())) {
                    tempList.add(bo);
                }
            }
        } else {
            List<String> policys = getPolicys(authorityType);
            for (ProcessTemplateNodeSimpleBO bo : list) {
                if (policys.contains(bo.getPermissionId())) {
                    tempList.add(bo);
                }
            }
        }
       
        List<MyProcessInformationVO> tempVos = null;
        try {
            tempVos = covertBoToVo(tempList);
        } catch (BusinessException e) {
            LOGGER.error("将bo对象转换成页面显示的vo对象异常",e);
        }
        // This covers both an empty filter result and a conversion failure, where tempVos stays
        // null.
        if (Strings.isEmpty(tempVos)) {
            return "0";
        }
        return String.valueOf(tempVos.size());
    }

    /**
     * Maps a workflow id to its template id as a string. It returns "" when the id is blank or no
     * template is found. The id must be a decimal number, otherwise Long.valueOf throws
     * NumberFormatException.
     */
    @AjaxAccess
    @Override
    public String getTemplateIdByWorkflowId(String workflowId) throws BusinessException {
        if(Strings.isBlank(workflowId)){
            return "";
        }
        CtpTemplate template = templateManager.getCtpTemplateByWorkFlowId(Long.valueOf(workflowId));
        if(template != null){
            return template.getId().toString();
        }
        return "";
    }
    
    /**
     * Lists the nodes whose permission id is in the audit list, as one page of view objects.
     * Removal goes through the iterator because the list is filtered in place while it is walked;
     * removing through the list itself would throw ConcurrentModificationException.
     */
    @AjaxAccess
    @Override
    public FlipInfo findTemplateMeAudit(FlipInfo flipInfo, Map<String, String> params) throws BusinessException {
        List<ProcessTemplateNodeSimpleBO> list = findAllHasMeTemplate();
        if (Strings.isNotEmpty(list)) {
            List<String> policys = getPolicys("audit");
            Iterator<ProcessTemplateNodeSimpleBO> it = list.iterator();
            while (it.hasNext()) {
                ProcessTemplateNodeSimpleBO bo = it.next();
                if (!policys.contains(bo.getPermissionId())) {
                    it.remove();
                }
            }
        }
        // Runs even when no nodes were found. covertBoToVo then returns an empty list and paging
        // yields an empty page.
        List<MyProcessInformationVO> vos = covertBoToVo(list);
        DBAgent.memoryPaging(vos,flipInfo);
        return flipInfo;
    }

    /**
     * Same shape as findTemplateMeAudit but inverted: nodes whose permission id is in the deal
     * list are removed, so the remaining nodes carry any other permission id.
     */
    @AjaxAccess
    @Override
    public FlipInfo findTemplateMeDeal(FlipInfo flipInfo, Map<String, String> params) throws BusinessException {
        List<ProcessTemplateNodeSimpleBO> list = findAllHasMeTemplate();
        if (Strings.isNotEmpty(list)) {
            List<String> policys = getPolicys("deal");
            Iterator<ProcessTemplateNodeSimpleBO> it = list.iterator();
            while (it.hasNext()) {
                ProcessTemplateNodeSimpleBO bo = it.next();
                if (policys.contains(bo.getPermissionId())) {
                    it.remove();
                }
            }
        }
        List<MyProcessInformationVO> vos = covertBoToVo(list);
        DBAgent.memoryPaging(vos,flipInfo);
        return flipInfo;
    }

    /**
     * Keeps only the nodes whose permission id is inform or zhihui, the two entries of the inform
     * list.
     */
    @AjaxAccess
    @Override
    public FlipInfo findTemplateInformMe(FlipInfo flipInfo, Map<String, String> params) throws BusinessException {
        List<ProcessTemplateNodeSimpleBO> list = findAllHasMeTemplate();
        if (Strings.isNotEmpty(list)) {
            List<String> policys = getPolicys("inform");
            Iterator<ProcessTemplateNodeSimpleBO> it = list.iterator();
            while (it.hasNext()) {
                ProcessTemplateNodeSimpleBO bo = it.next();
                if (!policys.contains(bo.getPermissionId())) {
                    it.remove();
                }
            }
        }
        List<MyProcessInformationVO> vos = covertBoToVo(list);
        DBAgent.memoryPaging(vos,flipInfo);
        return flipInfo;
    }

    /**
     * Lists the templates the current user supervises, one entry per template name. The candidates
     * are the templates the user may use through the ACL for collaboration, form and the three
     * edoc module types. settingRole returns role-based supervision rows for them, and
     * supervisorIsUser returns rows that name the user directly. Rows for the same template name
     * are merged by joining their role labels with commas.
     */
    @AjaxAccess
    @Override
    public FlipInfo findTemplateInMeSupervise(FlipInfo flipInfo, Map<String, String> params) throws BusinessException {
        Long userId = AppContext.currentUserId();
        List<ModuleType> moduleTypes = new ArrayList<ModuleType>();
        moduleTypes.add(ModuleType.collaboration);
        moduleTypes.add(ModuleType.form);
        moduleTypes.add(ModuleType.edocSend);
        moduleTypes.add(ModuleType.edocRec);
        moduleTypes.add(ModuleType.edocSign);
        List<CtpTemplate> templates = templateManager.getSystemTemplatesByAcl(userId, moduleTypes);
        List<Long> templateIds = new ArrayList<Long>();
        for (Iterator<CtpTemplate> it = templates.iterator(); it.hasNext();) {
            CtpTemplate template = it.next();
            templateIds.add(template.getId());
        }
        // Rows granted to the sender's department manager apply only when the current user holds
        // the DepManager role in the current account.
        boolean isDepManager = orgManager.isRole(userId, AppContext.currentAccountId(), OrgConstants.Role_NAME.DepManager.name(), new OrgConstants.MemberPostType[0]);

        List<MyProcessInformationVO> superviseByRole = myProcessInformationDao.settingRole(templateIds);
        Map<String, MyProcessInformationVO> map = new HashMap<String, MyProcessInformationVO>();
        for (MyProcessInformationVO vo : superviseByRole) {
            if ("senderDepManager".equals(vo.getRoleName()) && !isDepManager) {
                continue;
            }
            // Only sender and senderDepManager get a localized label; any other role name becomes
            // an empty string.
            String currentRoleName = "";
            if ("sender".equals(vo.getRoleName())) {
                currentRoleName = ResourceUtil.getString("sys.role.rolename.Sender");
            } else if ("senderDepManager".equals(vo.getRoleName())) {
                currentRoleName = ResourceUtil.getString("sys.role.rolename.SenderDepManager");
            }
            // Merging keeps the newest row object and carries the earlier label forward. For
            // example, a sender row followed by a senderDepManager row for the same template name
            // ends with the second row, whose role name is the sender label, a comma, then the
            // department manager label.
            MyProcessInformationVO informationVO = map.get(vo.getTemplateName());
            if (informationVO != null) {
                currentRoleName = informationVO.getRoleName() + "," + currentRoleName;
            }
            vo.setRoleName(currentRoleName);
            // The stored supervision time is a day count and is turned into a display string here;
            // see covertDayToShowTime.
            vo.setSupervisorTime(covertDayToShowTime(vo.getSupervisorTime()));
            map.put(vo.getTemplateName(), vo);
        }
        // Direct supervision rows are merged after the role rows, so the user's name comes after
        // any role labels for the same template.
        List<MyProcessInformationVO> superviseByUser = myProcessInformationDao.supervisorIsUser(userId);
        for (MyProcessInformationVO vo : superviseByUser) {
            String currentRoleName = AppContext.currentUserName();
            MyProcessInformationVO informationVO = map.get(vo.getTemplateName());
            if (informationVO != null) {
                currentRoleName = informationVO.getRoleName() + "," + AppContext.currentUserName();
            }
            vo.setRoleName(currentRoleName);
            vo.setSupervisorTime(covertDayToShowTime(vo.getSupervisorTime()));
            map.put(vo.getTemplateName(), vo);
        }
        // The page order follows HashMap iteration, not the order of either query.
        List<MyProcessInformationVO> result = new ArrayList<MyProcessInformationVO>(map.values());
        DBAgent.memoryPaging(result,flipInfo);
        return flipInfo;
    }

    /**
     * Lists the templates where any of the user's member, department, account, post or level
     * domain ids appears in the responsible, auditor, consultant or inform strings. Each entry
     * gets display names from getName, the owning organisation's name, and raciTypes holding each
     * matching letter once.
     */
    @AjaxAccess
    @Override
    public FlipInfo findTemplateRACIMe(FlipInfo flipInfo, Map<String, String> params) throws BusinessException {
        List<MyProcessInformationVO> raci = new ArrayList<MyProcessInformationVO>();
        List<Long> domainIds = orgManager.getUserDomainIDs(AppContext.currentUserId(), AppContext.currentAccountId(),
                new String[] { OrgConstants.ORGENT_TYPE.Member.name(), OrgConstants.ORGENT_TYPE.Department.name(),
                        OrgConstants.ORGENT_TYPE.Account.name(), OrgConstants.ORGENT_TYPE.Post.name(), OrgConstants.ORGENT_TYPE.Level.name() });
        List<String> strDomainIds = new ArrayList<String>();
        for (Long domainId : domainIds) {
            strDomainIds.add(String.valueOf(domainId));
        }
        List<CtpTemplate> templates = templateManager.getTemplateByRACI(strDomainIds);
        templates = templateManager.addOrgIntoTempalte(templates);
        for (Iterator<CtpTemplate> it = templates.iterator(); it.hasNext();) {
            CtpTemplate template = it.next();
            MyProcessInformationVO vo = new MyProcessInformationVO();
            vo.setTemplateId(template.getId());
            vo.setTemplateName(template.getSubject());
            vo.setResponsibleName(getName(template.getResponsible()));
            vo.setAuditorName(getName(template.getAuditor()));
            vo.setConsultantName(getName(template.getConsultant()));
            vo.setInformName(getName(template.getInform()));
            // belongOrg may hold either a department or an account id, so the department is tried
            // first and the account second. If neither is found, the name is left unset.
            V3xOrgDepartment department = orgManager.getDepartmentById(template.getBelongOrg());
            if (department == null ) {
                V3xOrgAccount account = orgManager.getAccountById(template.getBelongOrg());
                if(account != null){
                    vo.setBelongOrgName(account.getName());
                }
            }else{
                vo.setBelongOrgName(department.getName());
            }
            String responsible = template.getResponsible();
            String auditor = template.getAuditor();
            String consultant = template.getConsultant();
            String inform = template.getInform();
            // Letters are added in the order they first match while walking the domain ids. With
            // ids 3 then 9, where 3 appears only in inform and 9 only in responsible, raciTypes
            // becomes IR rather than RI. The contains check keeps each letter to one occurrence.
            for (Long domainId : domainIds) {
                if (Strings.isNotBlank(responsible) && responsible.contains(domainId.toString()) && !vo.getRaciTypes().contains("R")) {
                    vo.setRaciTypes(vo.getRaciTypes() + "R");
                }
                if (Strings.isNotBlank(auditor) && auditor.contains(domainId.toString()) && !vo.getRaciTypes().contains("A")) {
                    vo.setRaciTypes(vo.getRaciTypes() + "A");
                }
                if (Strings.isNotBlank(consultant) && consultant.contains(domainId.toString()) && !vo.getRaciTypes().contains("C")) {
                    vo.setRaciTypes(vo.getRaciTypes() + "C");
                }
                if (Strings.isNotBlank(inform) && inform.contains(domainId.toString()) && !vo.getRaciTypes().contains("I")) {
                    vo.setRaciTypes(vo.getRaciTypes() + "I");
                }
            }
            raci.add(vo);
        }
        DBAgent.memoryPaging(raci,flipInfo);
        return flipInfo;
    }

    /*
     * 从缓存中查询出 与我相关的流程
     */
    private List<ProcessTemplateNodeSimpleBO> findAllHasMeTemplate() throws BusinessException {
        // Collects the node summaries related to the current user from two sources: nodes found by
        // the user's organisation ids, and nodes of the templates the user may use through the
        // ACL. The two are concatenated without deduplication, which covertBoToVo handles later.
        // Callers filter the returned list in place with iterator removal, so the list from wapi
        // must accept addAll and remove.
        long userId = AppContext.currentUserId();
        // Passes VIRTUAL_ACCOUNT_ID as the account, unlike the RACI and supervise paths, which use
        // AppContext.currentAccountId().
        List<Long> ids = getDomainIdsByMemberIdAndAccountId(userId, V3xOrgEntity.VIRTUAL_ACCOUNT_ID);
        List<String> orgList = new ArrayList<String>();
        if (Strings.isNotEmpty(ids)) {
            for (Long id : ids) {
                orgList.add(String.valueOf(id));
            }
        }
        List<ProcessTemplateNodeSimpleBO> cacheList = wapi.getProcessTemplateNodeSimpleBOsByOrgIds(orgList);
        //增加权限的判断

        List<ModuleType> moduleTypes = getColAndEdocModuleTypes();
        List<CtpTemplate> templates = templateManager.getSystemTemplatesByAcl(Long.valueOf(userId), moduleTypes);
        if (Strings.isNotEmpty(templates)) {
            List<Long> workflowIds = new ArrayList<Long>();
            for (CtpTemplate template : templates) {
                workflowIds.add(template.getWorkflowId());
            }
            // Node summaries for the ACL templates are loaded by their workflow ids, scoped to the
            // current user and account.
            List<ProcessTemplateNodeSimpleBO> aclBOList = wapi.getProcessTemplateNodeSimpleBOsByIds(AppContext.currentUserId(),
                    AppContext.currentAccountId(), workflowIds);
            cacheList.addAll(aclBOList);
        }
        return cacheList;
    }

    /**
     * Returns the domain ids used to find a member's nodes. A null accountId becomes
     * VIRTUAL_ACCOUNT_ID. Internal members get member, department, account, team, post and level
     * ids in that account. Members flagged isV5External get only member, department and team ids,
     * and they are looked up in their own org account rather than in accountId.
     */
    private List<Long> getDomainIdsByMemberIdAndAccountId(Long memberId, Long accountId) throws BusinessException {
        List<Long> domainIds = null;
        if (accountId == null) {
            accountId = V3xOrgEntity.VIRTUAL_ACCOUNT_ID;
        }

        V3xOrgMember member = orgManager.getMemberById(memberId);
        if (!member.isV5External()) {
            domainIds = orgManager.getUserDomainIDs(memberId, accountId,
                    new String[] { OrgConstants.ORGENT_TYPE.Member.name(), OrgConstants.ORGENT_TYPE.Department.name(), OrgConstants.ORGENT_TYPE.Account.name(),
                            OrgConstants.ORGENT_TYPE.Team.name(), OrgConstants.ORGENT_TYPE.Post.name(), OrgConstants.ORGENT_TYPE.Level.name() });
        } else {
            domainIds = orgManager.getUserDomainIDs(memberId, member.getOrgAccountId(), new String[] { OrgConstants.ORGENT_TYPE.Member.name(),
                    OrgConstants.ORGENT_TYPE.Department.name(), OrgConstants.ORGENT_TYPE.Team.name() });
        }
        return domainIds;
    }

    /**
     * Module types for the ACL lookup in findAllHasMeTemplate. This list includes edoc and the
     * three govdoc types, while findTemplateInMeSupervise builds its own list with edocSend,
     * edocRec and edocSign.
     */
    private List<ModuleType> getColAndEdocModuleTypes() {
        List<ModuleType> moduleTypes = new ArrayList<ModuleType>();
        moduleTypes.add(ModuleType.collaboration);
        moduleTypes.add(ModuleType.form);
        moduleTypes.add(ModuleType.edoc);
        moduleTypes.add(ModuleType.govdocRec);
        moduleTypes.add(ModuleType.govdocSend);
        moduleTypes.add(ModuleType.govdocSign);
        return moduleTypes;
    }

    /**
     * Turns node summaries into view objects. It keeps a node only when its id, used here as a
     * workflow id, maps to a template that TemplateUtil.isSelf rejects, that isTemplateEnabled
     * accepts and that isOldDoc rejects. It returns a new list, empty for empty input, so callers
     * can take its size as a count.
     */
    private List<MyProcessInformationVO> covertBoToVo(List<ProcessTemplateNodeSimpleBO> bos) throws BusinessException {
        List<MyProcessInformationVO> result = new ArrayList<MyProcessInformationVO>();
        if (com.rentedex.ctp.util.Strings.isEmpty(bos)) {
            return result;
        }
        List<Long> workflowIds = new ArrayList<Long>();
        for (ProcessTemplateNodeSimpleBO bo : bos) {
            workflowIds.add(bo.getId());
        }
        List<CtpTemplate> templates = templateManager.getCtpTemplateByWorkFlowIds(workflowIds);
        Map<Long, CtpTemplate> mapTemplate = new HashMap<Long, CtpTemplate>();
        for (CtpTemplate template : templates) {
            if (template != null) {
                boolean  isSelf = TemplateUtil.isSelf(template);
                if (!isSelf && isTemplateEnabled(template) && !isOldDoc(template)) {
                    mapTemplate.put(template.getWorkflowId(), template);
                }
            }
        }
        // Set of keys already seen, built from process name, node name and permission id. Only the
        // first node with a given key is kept, so a node reached by both lookups in
        // findAllHasMeTemplate appears once.
        Map<String, String> map = new HashMap<String, String>();
        for (ProcessTemplateNodeSimpleBO bo : bos) {
            // 没有模板的   流程  或者是已经作废的模板下流程不用显示    升级的表单也不用显示
            if (mapTemplate.get(bo.getId()) == null) {
                continue;
            }
            // Example: process P, node N and permission approve give the key P_N_approve. A second
            // node with the same three values is skipped even if its workflow id differs.
            String key = bo.getProcessName() + "_" + bo.getNodeName() + "_" + bo.getPermissionId();
            if (Strings.isNotBlank(map.get(key))) {
                continue;
            }
            map.put(key, key);
            MyProcessInformationVO vo = new MyProcessInformationVO();
            vo.setWorkflowId(bo.getId());
            vo.setNodeName(bo.getNodeName());
            vo.setPermissionName(bo.getPermissionName());
            vo.setNodeDeadLine(covertMinuteToShowTime(bo.getNodeDeadLine()));
            vo.setTemplateName(bo.getProcessName());
            vo.setPermissionName(bo.getPermissionName());
            result.add(vo);
        }
        return result;
    }

    /**
     * A template is enabled only when its delete flag is present and false and its state is not
     * the invalidation state. When it has a form application, CAPFormManager must also report that
     * application as enabled. A null delete flag counts as disabled.
     */
    private boolean isTemplateEnabled(CtpTemplate template) {
        if (template == null || template.isDelete() == null || template.isDelete() == true) {
            return false;
        }
        // State is stored as the enum's ordinal, so it is compared with invalidation.ordinal()
        // boxed as an Integer.
        if (Integer.valueOf(TemplateEnum.State.invalidation.ordinal()).equals(template.getState())) {
            return false;
        }
        if (template.getFormAppId() != null) {
            boolean templateEnable = capFormManager.isEnabled(template.getFormAppId());
            if (!templateEnable) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for templates whose module type key is edocSend, edocRec or edocSign; covertBoToVo
     * drops these templates.
     */
    private boolean isOldDoc(CtpTemplate template) {
        if (template == null) {
            return false;
        }
        if (ModuleType.edocSend.getKey() == template.getModuleType() || ModuleType.edocRec.getKey() == template.getModuleType()
                || ModuleType.edocSign.getKey() == template.getModuleType()) {
            return true;
        }
        return false;
    }

    /**
     * Formats a node deadline given in minutes as a count plus a localized unit. It returns "-"
     * for blank, zero, non-digit or unlisted values. Only fixed values are mapped: 60 to 420 in
     * hours, 1440 to 14400 in days, 10080 to 30240 in weeks, 21600 as the half-month label, and
     * 43200 to 129600 in 30-day months. For example, 2880 gives 2880 / 1440 = 2 plus the day
     * label, and 86400 gives 86400 / 43200 = 2 plus the month label.
     */
    private String covertMinuteToShowTime(String minutes) {
        if (com.rentedex.ctp.util.Strings.isBlank(minutes) || "0".equals(minutes) || !com.rentedex.ctp.util.Strings.isDigits(minutes)) {
            return "-";
        }
        Integer iMinutes = Integer.valueOf(minutes);
        switch (iMinutes) {
            case 60:
            case 120:
            case 180:
            case 240:
            case 300:
            case 360:
            case 420:
                return (iMinutes / 60) + ResourceUtil.getString("common.time.hour");
            case 1440:
            case 2880:
            case 4320:
            case 5760:
            case 7200:
            case 8640:
            case 14400:
                return (iMinutes / (24 * 60)) + ResourceUtil.getString("common.time.day");
            case 10080:
            case 20160:
            case 30240:
                return (iMinutes / (7 * 24 * 60)) + ResourceUtil.getString("label.week");
            case 21600:
                return ResourceUtil.getString("collaboration.deadline.half.month");
            case 43200:
            case 86400:
            case 129600:
                return (iMinutes / (30 * 24 * 60)) + ResourceUtil.getString("common.time.month");
            default:
                return "-";
        }
    }

    /**
     * Formats a supervision time given in days: 1 to 6 as days, 7, 14 and 21 as weeks, and 30, 60
     * and 90 as months. It returns "" for blank input, the literal string null, or any other
     * number. For example, 14 gives 14 / 7 = 2 plus the week label. Any other non-blank text must
     * be a decimal integer, because Integer.valueOf runs before the switch.
     */
    private String covertDayToShowTime(String days) {
        if (com.rentedex.ctp.util.Strings.isBlank(days) || "null".equals(days)) {
            return "";
        }
        Integer iDays = Integer.valueOf(days);
        switch (iDays) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return iDays + ResourceUtil.getString("common.time.day");
            case 7:
            case 14:
            case 21:
                return (iDays / 7) + ResourceUtil.getString("label.week");
            case 30:
            case 60:
            case 90:
                return (iDays / 30) + ResourceUtil.getString("common.time.month");
            default:
                return "";
        }
    }

    /**
     * Builds display names from a role string whose entries are separated by |. From each entry it
     * takes the text between the first and second underscore, and joins the results with commas;
     * for example, a_x|b_y gives x,y. Each entry is expected to contain an underscore followed by
     * text. Blank input gives "".
     */
    private String getName(String strIds) throws BusinessException {
        if (Strings.isBlank(strIds)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The brackets make | a literal in the regex; a bare | would match the empty string and
        // split between every character.
        String[] arrIds = strIds.split("[|]");
        for (int i = 0; i < arrIds.length; i++) {
            sb.append(arrIds[i].split("_")[1]);
            if (i != arrIds.length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /*
     * 过滤条件
     */
    private List<String> getPolicys(String type) {
        // Permission id lists for the three node categories. Deal holds the audit entries plus
        // inform and zhihui, and callers use it as an exclusion list. Any other type returns an
        // empty list. A new list is built on each call, so callers may change it.
        List<String> policys = new ArrayList<String>();
        if ("audit".equals(type)) {
            policys.add("approve");
            policys.add("formaudit");
            policys.add("newsaudit");
            policys.add("bulletionaudit");
            policys.add("vouch");
            policys.add("shenpi");
            policys.add("shenhe");
            policys.add("qianfa");
        } else if ("deal".equals(type)) {
            policys.add("approve");
            policys.add("formaudit");
            policys.add("newsaudit");
            policys.add("bulletionaudit");
            policys.add("inform");
            policys.add("vouch");
            policys.add("shenpi");
            policys.add("shenhe");
            policys.add("zhihui");
            policys.add("qianfa");
        } else if ("inform".equals(type)) {
            policys.add("inform");
            policys.add("zhihui");
        }
        return policys;
    }

    /********** spring注入 **********************/
    
    /**
     * 注入 TemplateManager 对象.
     * 
     * @param templateManager
     */
    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    /**
     * 注入 OrgManager 对象.
     * 
     * @param orgManager
     */
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    /**
     * 注入 MyProcessInformationDao 对象.
     * 
     * @param myProcessInformationDao
     */
    public void setMyProcessInformationDao(MyProcessInformationDao myProcessInformationDao) {
        this.myProcessInformationDao = myProcessInformationDao;
    }

    /**
     * 注入 CAPFormManager 对象.
     * 
     * @param capFormManager
     */
    public void setCapFormManager(CAPFormManager capFormManager) {
        this.capFormManager = capFormManager;
    }

    public WorkflowApiManager getWapi() {
        return wapi;
    }

    /**
     * The workflow API is the only collaborator with a getter; the others have setters only.
     */
    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }

}
