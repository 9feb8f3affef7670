package com.rentedex.ctp.workflow.manager.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.User;
import com.rentedex.ctp.workflow.vo.ValidateResultVO;
import com.rentedex.ctp.workflow.vo.WFMoreSignSelectPerson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMTransition;

/**
 * ProcessOrgManager 的实现：流程（模板校验、节点人员状态、选人）经组织模型（orgManager）查组织实体。
 * branchTranslate* 给条件中的组织函数（isRole、isDep 等）取标题，流程设计器 showDiagram 显示子流程触发条件时用。
 * 以下方法抛 UnsupportedOperationException：getNameByEntity、
 * findMoreSignPersons 由流程内部接口自己回答或无人调用；getCurrentUser、getUserById(String, boolean, boolean)
 * 等无调用者（调用的是同名的其他接收者或重载）。
 */
public class ProcessOrgManagerImpl implements ProcessOrgManager {

    private OrgManager orgManager;

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    /** 全部下级部门；includeDisabled 为 false 时只留启用的 */
    @Override
    public List<V3xOrgDepartment> getChildDepartments(Long departmentId, boolean includeDisabled) throws BPMException {
        List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
        try {
            for (V3xOrgDepartment d : orgManager.getChildDepartments(departmentId, false)) {
                if (includeDisabled || d.isValid()) {
                    result.add(d);
                }
            }
        } catch (BusinessException e) {
            throw new BPMException(e);
        }
        return result;
    }

    /** 角色的显示名，多个（逗号分隔）以逗号连接；单位里没有的角色保留原名 */
    @Override
    public String getRoleShowNameByName(String roleIds, Long accountId) throws BPMException {
        if (roleIds == null) {
            return null;
        }
        StringBuilder names = new StringBuilder();
        for (String roleName : roleIds.split(",")) {
            if (names.length() > 0) {
                names.append(",");
            }
            V3xOrgRole role = getRoleByName(roleName, accountId);
            names.append(role != null && role.getShowName() != null ? role.getShowName() : roleName);
        }
        return names.toString();
    }

    @Override
    public V3xOrgEntity getEntity(String type, Long id) throws BPMException {
        try {
            return orgManager.getEntity(type, id);
        } catch (BusinessException e) {
            throw new BPMException(e);
        }
    }

    /** "类型|id" 形式的实体 */
    @Override
    public V3xOrgEntity getEntity(String elementType) throws BPMException {
        try {
            return orgManager.getEntity(elementType);
        } catch (BusinessException e) {
            throw new BPMException(e);
        }
    }

    /**
     * "Department_Post|部门id_岗位id" 或 "Department_Role|部门id_角色id或角色名"：部门和岗位（角色）两个实体，
     * 查不到的位置为 null；部门下没有该岗位时岗位位置为 null。格式不对时为空表。
     */
    @Override
    public List<V3xOrgEntity> getEntityByDepartmentPostorRole(String id) throws BPMException {
        List<V3xOrgEntity> result = new ArrayList<V3xOrgEntity>();
        String[] typeAndId = id == null ? new String[0] : id.split("[|]");
        if (typeAndId.length != 2) {
            return result;
        }
        String[] types = typeAndId[0].split("_");
        String[] ids = typeAndId[1].split("_");
        if (types.length != 2 || ids.length != 2 || !WorkflowUtil.isLong(ids[0])) {
            return result;
        }
        Long departmentId = Long.valueOf(ids[0]);
        V3xOrgEntity department = getEntity(types[0], departmentId);
        result.add(department);
        V3xOrgEntity second;
        if ("Post".equals(types[1])) {
            second = WorkflowUtil.isLong(ids[1]) && getDeptAndPostRelation(departmentId, Long.valueOf(ids[1]))
                    ? getEntity("Post", Long.valueOf(ids[1])) : null;
        } else if (WorkflowUtil.isLong(ids[1])) {
            second = getRoleById(Long.valueOf(ids[1]));
        } else {
            second = department == null ? null : getRoleByName(ids[1], department.getOrgAccountId());
        }
        result.add(second);
        return result;
    }

    @Override
    public V3xOrgRole getRoleById(Long id) throws BPMException {
        try {
            return orgManager.getRoleById(id);
        } catch (BusinessException e) {
            throw new BPMException(e);
        }
    }

    @Override
    public V3xOrgRole getRoleByName(String typeId, Long i) throws BPMException {
        try {
            return orgManager.getRoleByName(typeId, i);
        } catch (BusinessException e) {
            throw new BPMException(e);
        }
    }

    /** 人员；type 为 false 时只取有效（启用、未删除）的人员 */
    @Override
    public User getUserById(String user, boolean type) throws BPMException {
        if (!WorkflowUtil.isLong(user)) {
            return null;
        }
        V3xOrgMember member = getMember(Long.valueOf(user));
        if (member == null || (!type && !member.isValid())) {
            return null;
        }
        return toUser(member);
    }

    @Override
    public V3xOrgAccount getAccountById(String accountId) throws BPMException {
        if (!WorkflowUtil.isLong(accountId)) {
            return null;
        }
        try {
            return orgManager.getAccountById(Long.valueOf(accountId));
        } catch (BusinessException e) {
            throw new BPMException(e);
        }
    }

    /** "类型|id,类型|id" 所指的全部人员 */
    @Override
    public List<User> getMembersByTypeAndIds(String value) throws BPMException {
        List<User> users = new ArrayList<User>();
        try {
            for (V3xOrgMember member : orgManager.getMembersByTypeAndIds(value)) {
                users.add(toUser(member));
            }
        } catch (BusinessException e) {
            throw new BPMException(e);
        }
        return users;
    }

    /** 岗位是否集团（根单位）的岗位 */
    @Override
    public boolean isRootPost(String postType, String level, String userPost) throws BPMException {
        if (!"Post".equals(level) || !WorkflowUtil.isLong(userPost)) {
            return false;
        }
        try {
            V3xOrgEntity post = orgManager.getEntity("Post", Long.valueOf(userPost));
            V3xOrgAccount root = orgManager.getRootAccount();
            return post != null && root != null && root.getId().equals(post.getOrgAccountId());
        } catch (BusinessException e) {
            throw new BPMException(e);
        }
    }

    /** 部门下有没有这个岗位 */
    @Override
    public boolean getDeptAndPostRelation(Long departId, Long postId) {
        try {
            for (V3xOrgPost post : orgManager.getDepartmentPost(departId)) {
                if (post.getId().equals(postId)) {
                    return true;
                }
            }
        } catch (BusinessException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    private V3xOrgMember getMember(Long id) throws BPMException {
        try {
            return orgManager.getMemberById(id);
        } catch (BusinessException e) {
            throw new BPMException(e);
        }
    }

    private static User toUser(V3xOrgMember member) {
        User user = new User();
        user.setId(member.getId());
        user.setName(member.getName());
        user.setAccountId(member.getOrgAccountId());
        user.setMatchDepartmentId(member.getOrgDepartmentId());
        user.setMatchPostId(member.getOrgPostId());
        return user;
    }

    @Override
    public String[] getNodePerformerInfo(String processId, String nodeId) {
        // as the work items' log passes them: the performer's member id and the item's name; [name, state (left the
        // unit or disabled, else ""), short name of the unit], null for an unknown performer (its items are left out)
        try {
            V3xOrgMember member = processId == null || !processId.matches("-?\\d+") ? null : orgManager.getMemberById(Long.valueOf(processId));
            if (member == null) {
                return null;
            }
            String state = "";
            if (Integer.valueOf(OrgConstants.MEMBER_STATE.RESIGN.ordinal()).equals(member.getState())) {
                state = "离职";
            } else if (!member.isValid()) {
                state = "停用";
            }
            V3xOrgAccount account = member.getOrgAccountId() == null ? null : orgManager.getAccountById(member.getOrgAccountId());
            return new String[] { member.getName(), state, account == null ? "" : account.getShortName() };
        } catch (BusinessException e) {
            return null;
        }
    }

    /**
     * 节点人员的状态，如流程节点（isValid）所传：第一个参数为空，第二个为人员 id。
     * 不存在或已删除为 delete，离职为 dimission，停用为 truce，未分配为 unassign，否则 normal
     */
    @Override
    public String getPersonStatus(String userId, String partTimePostEntityIdType) throws BPMException {
        String id = WorkflowUtil.isLong(partTimePostEntityIdType) ? partTimePostEntityIdType : userId;
        V3xOrgMember member = WorkflowUtil.isLong(id) ? getMember(Long.valueOf(id)) : null;
        if (member == null || Boolean.TRUE.equals(member.getIsDeleted())) {
            return "delete";
        }
        if (Integer.valueOf(OrgConstants.MEMBER_STATE.RESIGN.ordinal()).equals(member.getState())) {
            return "dimission";
        }
        if (Boolean.FALSE.equals(member.getEnabled())) {
            return "truce";
        }
        return Boolean.FALSE.equals(member.getIsAssigned()) ? "unassign" : "normal";
    }

    @Override
    public String[] getNameByEntity(String type, String ids, String accountId) throws BPMException {
        throw new UnsupportedOperationException("ProcessOrgManager.getNameByEntity");
    }

    @Override
    public String getProcessModifyUserId(String templeteId) throws BPMException {
        throw new UnsupportedOperationException("ProcessOrgManager.getProcessModifyUserId");
    }

    @Override
    public User getUserById(String aim, boolean useDemission, boolean useDismiss) throws BPMException {
        throw new UnsupportedOperationException("ProcessOrgManager.getUserById(String, boolean, boolean)");
    }

    @Override
    public String[] getElementNames(String[] array, String[] array2) throws BPMException {
        throw new UnsupportedOperationException("ProcessOrgManager.getElementNames");
    }

    @Override
    public String getUserTypeByField(String condiBase) throws BPMException {
        throw new UnsupportedOperationException("ProcessOrgManager.getUserTypeByField");
    }

    @Override
    public String branchTranslateAccount(String valueKey, String accountId, String user) throws BPMException {
        return title(1, "Account", valueKey, user);
    }

    @Override
    public String branchTranslateLoginAccount(String condiBase, String accountId) throws BPMException {
        return title(1, "Account", condiBase, accountId);
    }

    @Override
    public String branchTranslateLevel(String valueKey, String accountId, String user) throws BPMException {
        return title(3, "Level", valueKey, user);
    }

    @Override
    public String branchTranslateCompareLevel(String valueKey, Map<String, WorkflowFormFieldBO> conditionMap) throws BPMException {
        return title(3, "Level", valueKey, " ");
    }

    @Override
    public String branchTranslateDepartment(String valueKey, String attributeId, String user) throws BPMException {
        return title(2, "Department", valueKey, user);
    }

    @Override
    public String branchTranslatePost(String valueKey, String attributeId, String user) throws BPMException {
        return title(4, "Post", valueKey, user);
    }

    @Override
    public String branchTranslateRole(String valueKey, String attributeId, String user) throws BPMException {
        return title(5, "Role", valueKey, user);
    }

    @Override
    public String branchTranslateTeam(String valueKey, String attributeId, String user) throws BPMException {
        return title(6, "Team", valueKey, user);
    }

    /**
     * 条件中组织函数的标题（函数把函数文本、前缀、比较符传进来）：实体类别 + 比较符 + 括号内的参数，布尔参数与类型名略去，
     * "id|是否含子部门" 取 id，id 换成实体名称，查不到的（如 DepLeader 等固定角色、表单域、比较符）原样
     */
    private String title(int kind, String type, String text, String operator) throws BPMException {
        StringBuilder names = new StringBuilder();
        for (String arg : text.substring(text.indexOf('(') + 1, text.lastIndexOf(')')).replace("'", "").split(",")) {
            String id = arg.split("[|]")[0].trim();
            if (!"true".equals(id) && !"false".equals(id) && !type.equalsIgnoreCase(id)) {
                V3xOrgEntity entity = WorkflowUtil.isLong(id) ? getEntity(type, Long.valueOf(id)) : null;
                names.append(names.length() > 0 ? "、" : "").append(entity != null ? entity.getName() : id);
            }
        }
        return ResourceUtil.getString("workflow.branchGroup." + kind) + operator + names;
    }

    @Override
    public User getCurrentUser() throws BPMException {
        throw new UnsupportedOperationException("ProcessOrgManager.getCurrentUser");
    }

    @Override
    public List<WFMoreSignSelectPerson> findMoreSignPersons(String processId) {
        throw new UnsupportedOperationException("ProcessOrgManager.findMoreSignPersons");
    }

    @Override
    public boolean isCurrentLockUserEffective(String userId) {
        throw new UnsupportedOperationException("ProcessOrgManager.isCurrentLockUserEffective");
    }

    /**
     * 单位的数据隔离（流程设计器选人时排除的元素）：当前人员不可访问的单位，["Account|id,...", "单位名,..."]；
     * 可访问全部单位时为 ["", ""]
     */
    @Override
    public String[] getAcountExcludeElements() {
        StringBuilder elements = new StringBuilder();
        StringBuilder names = new StringBuilder();
        try {
            List<Long> accessable = new ArrayList<Long>();
            for (V3xOrgAccount a : orgManager.accessableAccounts(AppContext.currentUserId())) {
                accessable.add(a.getId());
            }
            for (V3xOrgAccount a : orgManager.getAllAccounts()) {
                if (!accessable.contains(a.getId())) {
                    elements.append(elements.length() > 0 ? "," : "").append("Account|").append(a.getId());
                    names.append(names.length() > 0 ? "," : "").append(a.getName());
                }
            }
        } catch (BusinessException e) {
            throw new IllegalStateException(e);
        }
        return new String[] { elements.toString(), names.toString() };
    }

    @Override
    public List<ValidateResultVO> validateLinkCondition(String processId, String nodeId, String processXML,
            List<BPMTransition> linkToList) {
        throw new UnsupportedOperationException("ProcessOrgManager.validateLinkCondition");
    }

    @Override
    public List<ValidateResultVO> validateNodeInfo(String processId, String nodeId, String processXML,
            List<BPMAbstractNode> nodeList) {
        throw new UnsupportedOperationException("ProcessOrgManager.validateNodeInfo");
    }

    @Override
    public String branchTranslateRelationMemberAttribute(String valueKey, String processXML) throws BPMException {
        return title(7, "Member", valueKey, " ");
    }
}
