/*
 * Models one participant entry of a workflow definition: a BPMParticipant (type, id, name,
 * addition strings, account id, child-department flag) plus a role id, an AND/OR/NOT condition
 * code, a constant flag and an include-children flag. fromXML fills these from a dom4j element's
 * attributes, and toXML writes them back under single-letter attribute names, preferring addition
 * values held by the running case. getNodeInfo builds the display name and, in group mode, an
 * account short name, using organization and role lookups through lazily fetched static manager
 * beans. Private static helpers walk a node's incoming transitions and resolve a workitem's
 * performer or department.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.util.MessageUtil;
import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.lang.reflect.Method;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WAPIFactory;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkItemManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class BPMActor extends BPMObject {
    static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(BPMActor.class);

    /**
     * Stays null until a constructor, fromXML or setRoleId supplies it; toXML writes it as
     * attribute "k".
     */
    private String roleId = null;

    /**
     * Must be built by fromXML or a non-default constructor before getType, setType, toXML or
     * getNodeInfo run, because each of those dereferences it.
     */
    private BPMParticipant party;

    /**
     * Read from the "const" attribute, where any non-empty value other than "false" (in any case)
     * makes it true.
     */
    private boolean isConstant = false;

    /**
     * 包含下级
     */
    private boolean includeChild = true;

    /**
     * Only stored and returned through its accessors; nothing in this class invokes it, and the
     * copy constructor does not copy it.
     */
    private Method actorMethod;

    private String actorMethodName;

    /**
     * Filled by fromXML from "manual-select" and copied by the copy constructor, but toXML does
     * not write it; selectData below is handled the same way.
     */
    private String manualSelect;

    private String selectData;

    /**
     * Condition codes kept in the condition field; getConditionName maps each of the three to a
     * localized label and any other value to the "Condition.Unkonw" message key.
     */
    public static final int CONDITION_AND = 0;

    public static final int CONDITION_OR = 1;

    public static final int CONDITION_NOT = 2;

    private int condition = CONDITION_AND;

    /**
     * Shared by all instances; it stays null if the bean lookup fails, so the next call to
     * getProcessOrgManager tries again.
     */
    private static ProcessOrgManager processOrgManager = null;

    private static OrgManager orgManager;

    /**
     * Leaves party null; fromXML is expected to run next and create it.
     */
    public BPMActor() {
        super("", "");

    }

    /**
     * Any Throwable from the bean lookup is swallowed, so callers can receive null, and the lookup
     * is retried on each later call until it succeeds.
     */
    public static ProcessOrgManager getProcessOrgManager() {
        if (processOrgManager == null) {
            try {
                processOrgManager = (ProcessOrgManager) AppContext.getBean("processOrgManager");
            } catch (Throwable e) {
            }
        }
        return processOrgManager;
    }

    /**
     * The same id and name serve both the actor and its new participant; type and accountId go to
     * the participant, while roleId, condition and includeChild stay on the actor.
     */
    public BPMActor(String id, String name, BPMParticipantType type, String roleId,
            int condition, boolean includeChild, String accountId) {
        super(id, name);
        this.condition = condition;
        this.includeChild = includeChild;
        party = new BPMParticipant(id, name);
        party.setType(type);
        party.setAccountId(accountId);
        this.roleId = roleId;
    }

    /**
     * Builds a new BPMParticipant instead of sharing the other actor's, so later changes to one
     * party do not reach the other; actorMethod and actorMethodName are not copied.
     */
    public BPMActor(BPMActor actor) {
        super(actor.getId(), actor.getName());
        isConstant = actor.isConstant;
        party = new BPMParticipant(actor.party.getId(), actor.party.getName());
        party.setType(actor.party.getType());
        party.setAddition(actor.party.getAddition());
        party.setRaddition(actor.party.getRaddition());
        party.setIncludeChild(actor.party.isIncludeChild());
        party.setAccountId(actor.party.getAccountId());
        manualSelect = actor.manualSelect;
        selectData = actor.selectData;
        roleId = actor.roleId;
        condition = actor.condition;
        this.setIncludeChild(actor.includeChild);
    }

    @Override
    public void fromXML(Element node) {
        // Every field below is read from this attribute map, and the participant is rebuilt from
        // scratch, replacing any earlier one.
        Map<String, String> attibutes = Utils.getNodeAttributes(node);
        roleId = Utils.getAttr(attibutes, "role");
        // parseInt throws NumberFormatException unless the "condition" attribute holds a decimal
        // integer.
        condition = Integer.parseInt(Utils.getAttr(attibutes, "condition"));
        String partyType = Utils.getAttr(attibutes, "partyType");
        String partyId = Utils.getAttr(attibutes, "partyId");
        party = new BPMParticipant(partyId, Utils.getAttr(attibutes, "partyIdName"));
        BPMParticipantType type = new BPMParticipantType(partyType);
        party.setType(type);
        String addition = Utils.getAttr(attibutes, "addition");
        String raddition = Utils.getAttr(attibutes, "raddition");
        party.setAddition(addition);
        party.setRaddition(raddition);

        manualSelect = Utils.getAttr(attibutes, "manual-select");
        selectData = Utils.getAttr(attibutes, "select-data");
        String value = Utils.getAttr(attibutes, "const");
        if (value == null || value.equals("") || value.equalsIgnoreCase("false")) {
            this.isConstant = false;
        } else {
            this.isConstant = true;
        }

        // Unlike the field's initial value of true, a missing or empty "includeChild" attribute
        // here gives false.
        value = Utils.getAttr(attibutes, "includeChild");
        if (value == null || value.equals("") || value.equalsIgnoreCase("false")) {
            this.setIncludeChild(false);
        } else {
            this.setIncludeChild(true);
        }
        String accountId = Utils.getAttr(attibutes, "accountId");
        party.setAccountId(accountId);
        // The sense is inverted: a true "partyExcludeChildDepartment" sets the participant's
        // include-child flag to false, and a missing, empty or "false" value keeps child
        // departments included.
        value = Utils.getAttr(attibutes, "partyExcludeChildDepartment");
        if (value == null || value.equals("") || value.equalsIgnoreCase("false")) {
            party.setIncludeChild(true);
        } else {
            party.setIncludeChild(false);
        }
    }

    /**
     * nodeId picks the node inside theCase whose stored addition values, when present, take
     * precedence over the definition's own.
     */
    public void toXML(StringXMLElement retRoot, BPMCase theCase, String nodeId) {
        retRoot.addAttribute("k", roleId);
        retRoot.addAttribute("c", Integer.toString(this.condition));
        retRoot.addAttribute("j", Boolean.valueOf(this.isConstant).toString());
        retRoot.addAttribute("i", Boolean.valueOf(this.includeChild).toString());
        retRoot.addAttribute("f", party.getId());
        retRoot.addAttribute("g", party.getType().id);
        // "h" holds the negation of the participant's include-child flag, the same sense as the
        // partyExcludeChildDepartment attribute read by fromXML.
        retRoot.addAttribute("h", Boolean.valueOf(!party.isIncludeChild()).toString());

        // Computed once: element 0 (display name) goes to "d" and element 1 (account short name,
        // null unless group mode shows one) goes to "a".
        String[] nodeInfo = getNodeInfo();
        retRoot.addAttribute("d", nodeInfo[0]);

        // A case value is used only when non-blank; otherwise the definition's addition or
        // raddition is written, which may itself be blank.
        String addition = Utils.getNodeAdditionFromCase(theCase, nodeId, party, "addition");
        String raddition = Utils.getNodeAdditionFromCase(theCase, nodeId, party, "raddition");
        if (Strings.isBlank(addition))
            addition = party.getAddition();
        if (Strings.isBlank(raddition))
            raddition = party.getRaddition();

        retRoot.addAttribute("l", addition);
        retRoot.addAttribute("m", raddition);

        retRoot.addAttribute("b", party.getAccountId());

        retRoot.addAttribute("a", nodeInfo[1]);
    }

    @Override
    public int getBPMObjectType() {
        // Fixed type code for this object kind; BPMActors reports 14.
        return 13;
    }

    public boolean isConstant() {
        return isConstant;
    }

    public String getRoleId() {
        return roleId;
    }

    public BPMParticipantType getType() {
        return party.getType();
    }

    public void setConstant(boolean constant) {
        isConstant = constant;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setType(BPMParticipantType type) {
        party.setType(type);
    }

    public BPMParticipant getParty() {
        return party;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    /**
     * For example, CONDITION_OR (1) yields the "Condition.Or" message, while 5 falls through to
     * "Condition.Unkonw".
     */
    public static String getConditionName(int condition) {
        if (condition == CONDITION_AND) {
            return MessageUtil.getString("Condition.And");
        } else if (condition == CONDITION_OR) {
            return MessageUtil.getString("Condition.Or");
        } else if (condition == CONDITION_NOT) {
            return MessageUtil.getString("Condition.Not");
        } else {
            return MessageUtil.getString("Condition.Unkonw");
        }
    }
    
    /**
     * 查找唯一的上一个节点，遇到与路由时继续向上查找
     * 
     * @param caseId
     * @param node
     * @return
     */
    private static BPMAbstractNode findPreviousNode(long caseId, BPMAbstractNode node) {
        // A node with several incoming transitions has no single predecessor, so null is returned;
        // get(0) below assumes at least one transition exists.
        if (node.getUpTransitions().size() > 1) {
            return null;
        }

        BPMTransition tran = (BPMTransition) node.getUpTransitions().get(0);
        BPMAbstractNode previouNode = tran.getFrom();

        // AND routers are skipped by recursing from the router itself, so a chain of routers is
        // climbed until a non-router node or a fork in incoming transitions is met.
        if (previouNode instanceof net.brirozo.bpm.definition.BPMAndRouter) {
            return findPreviousNode(caseId, previouNode);
        }

        // Reaching a BPMStatus node means there is no real predecessor activity, so null is
        // returned.
        if (previouNode instanceof BPMStatus) {
            return null;
        }

        return previouNode;
    }

    /**
     * 返回节点处理人所在部门或处理人本身的类型和id
     */
    private static String[] findWorkitemMemberId(long caseId, Long workitemId, BPMAbstractNode node,
            OrgManager orgManager) {
        // Only human activities have actors and workitems to inspect; any other node gives null.
        if (!(node instanceof BPMHumenActivity)) {
            return null;
        }
        WorkItemManager wim = null;
        try {
            wim = WAPIFactory.getWorkItemManager("Task_1");
        } catch (BPMException e) {
            log.error("", e);
        }
        String previouNodeType = null;
        String previouNodeId = null;
        // Only the first actor of the node decides the result.
        String preNodeType = ((BPMActor) node.getActorList().get(0)).getType().id;
        String preNodeId = ((BPMActor) node.getActorList().get(0)).getParty().getId();
        boolean hasDepartment = false;
        if (preNodeType.equals("Department")) {
            previouNodeType = preNodeType;
            previouNodeId = preNodeId;
            hasDepartment = true;
        } else if (preNodeType.equals("Department_Post") || preNodeType.equals("Department_Role")) {
            previouNodeType = "Department";
            previouNodeId = preNodeId.split("_")[0];
            hasDepartment = true;
        } else if (preNodeType.equals("Team")) {
            V3xOrgTeam team = null;
            try {
                team = orgManager.getTeamById(Long.parseLong(preNodeId));
                if (team != null) {
                    Long depId = team.getDepId();
                    // The team maps to a department only when its type is not 1, it has a
                    // department id, and that id does not resolve to an account.
                    if (team.getType() != 1 && depId != null && orgManager.getAccountById(depId) == null) {
                        previouNodeType = "Department";
                        previouNodeId = depId.toString();
                        hasDepartment = true;
                    }
                }
            } catch (Exception e) {
                log.error("", e);
            }
        }
        // Without a department the performer is used: first from the given workitem unless its id
        // is -1, then the last performer of this activity in the case, and null overall when
        // neither is found.
        if (!hasDepartment) {
            try {
                String performer = null;
                if (workitemId.longValue() != -1L) {
                    WorkItem workitem = getWorkItemById(workitemId);
                    performer = workitem.getPerformer();
                }
                if (performer == null) {
                    performer = wim.getLastPerformerOfActivity(caseId, node.getId());
                    log.warn("无法确定workitem，根据case判断最后处理人");
                }
                if (performer == null) {
                    return null;
                }
                previouNodeType = "Member";
                previouNodeId = performer;
            } catch (BPMException e) {
                log.error("", e);
            }
        }
        // If the performer lookup throws BPMException, both entries of the returned array are null
        // rather than the method returning null.
        return new String[] { previouNodeType, previouNodeId };
    }

    /**
     * Returns null when the manager is unavailable or the lookup throws BPMException, which is
     * logged.
     */
    private static WorkItem getWorkItemById(long workitemId) {
        WorkItem workItem = null;
        try {
            WorkItemManager wim = WAPIFactory.getWorkItemManager("Task_1");
            if (wim != null) {
                workItem = wim.getWorkItemOrHistory(workitemId);
            }
        } catch (BPMException ex) {
            log.error("", ex);
        }
        return workItem;
    }

    public Method getActorMethod() {
        return actorMethod;
    }

    public void setActorMethod(Method method) {
        actorMethod = method;
    }

    public String getActorMethodName() {
        return actorMethodName;
    }

    public void setActorMethodName(String actorMethodName) {
        this.actorMethodName = actorMethodName;
    }

    /**
     * Private, so includeChild changes only through constructors and fromXML.
     */
    private void setIncludeChild(boolean includeChild) {
        this.includeChild = includeChild;
    }

    public boolean isIncludeChild() {
        return includeChild;
    }

    /**
     * Cached lazily like getProcessOrgManager, but without catching exceptions from the bean
     * lookup.
     */
    public static OrgManager getOrgManager() {
        if (orgManager == null)
            orgManager = (OrgManager) AppContext.getBean("orgManager");
        return orgManager;
    }

    public String[] getNodeInfo() {
        // Element 0 starts as the actor's own name, so every early return or caught failure below
        // still yields at least that name.
        String[] result = new String[2];
        result[0] = getName();
        String type = party.getType().id;
        String id = party.getId();
        try {
            // The start node and the "user" type are both shown as members.
            if ("start".equals(this.getId()) || "user".equals(type)) {
                type = "Member";
            }

            //表单字段类型节点的显示名称
            if ("FormField".equals(type)) {
                // Example ids: "p@x#Field" shows "Field"; "p@x#Field#DeptMember" shows "Field"
                // with role "DeptMember"; "form|Field" shows "Field"; any other shape shows the
                // raw id.
                int index = id.indexOf("|");
                int firstIndex = id.indexOf("@");
                int sencondIndex = id.indexOf("#");
                int thirdIndex = id.lastIndexOf("#");
                String fieldDisplayName = id;
                String role = null;
                if (firstIndex > -1 && sencondIndex > -1) {
                    String procDefId = id.substring(0, firstIndex);
                    if (sencondIndex == thirdIndex) {
                        fieldDisplayName = id.substring(sencondIndex + 1);
                    } else {
                        fieldDisplayName = id.substring(sencondIndex + 1, thirdIndex);
                        role = id.substring(thirdIndex + 1);
                    }
                } else if (index > -1) {
                    String formId = id.substring(0, index);
                    fieldDisplayName = id.substring(index + 1);
                }
                String roleName = "";
                if (Strings.isNotBlank(role)) {
                    // The role is resolved in the current user's account unless the participant's
                    // accountId parses as a long and names an existing account.
                    Long roleAccountId = AppContext.getCurrentUser().getAccountId();
                    if (Utils.isLong(party.getAccountId())) {
                        Long parsedAccountId = Long.parseLong(party.getAccountId());
                        V3xOrgAccount roleAccount = getOrgManager().getAccountById(parsedAccountId);
                        if (roleAccount != null) {
                            roleAccountId = roleAccount.getId();
                        }
                    }
                    roleName = getProcessOrgManager().getRoleShowNameByName(role, roleAccountId);
                    // An unresolvable role falls back to the actor's name instead of showing a
                    // bare field name.
                    if (Strings.isBlank(roleName)) {
                        result[0] = super.getName();
                        return result;
                    } else {
                        //部门成员角色追加"不包含下级部门"标识
                        if ("DeptMember".equals(role)) {
                            roleName = roleName
                                    + "("
                                    + MessageUtil
                                            .getString("common.selectPeople.excludechilddepartment")
                                    + ")";
                        }

                        fieldDisplayName += roleName;
                        result[0] = fieldDisplayName;
                        return result;
                    }
                } else {
                    result[0] = fieldDisplayName;
                    return result;
                }
            }

            User currentUser = null;
            try {
                //可能取不到当前用户
                currentUser = AppContext.getCurrentUser();
            } catch (Throwable t) {}
            if (type.equals("Role") || type.equals("Node")) {
                // This call is not guarded like the one above; if it throws, the outer catch
                // returns the actor's name.
                Long roleAccountId = AppContext.getCurrentUser().getAccountId();
                if (Utils.isLong(party.getAccountId())) {
                    Long parsedAccountId = Long.parseLong(party.getAccountId());
                    V3xOrgAccount roleAccount = getOrgManager().getAccountById(parsedAccountId);
                    if (roleAccount != null) {
                        roleAccountId = roleAccount.getId();
                    }
                }
                String roleName = getProcessOrgManager().getRoleShowNameByName(id, roleAccountId);
                // The actor's name is used when no display name is found, the name is empty, the
                // id is empty, or the lookup just echoes the id back.
                if (roleName == null || id.equals(roleName) || id.equals("")
                        || roleName.equals("")) {
                    result[0] = super.getName();
                } else {
                    //不包含下级部门时追加标识
                	if(!party.isIncludeChild()){
                		roleName = roleName + "("+ MessageUtil.getString("common.selectPeople.excludechilddepartment") +")";
                	}
                    result[0] = roleName;
                }
                //显示所属单位
                if ((Boolean) SysFlag.sys_isGroupVer.getFlag() && !Strings.isBlank(party.getAccountId())
                        && currentUser != null
                        && !currentUser.getLoginAccount().toString().equals(party.getAccountId())) {
                    // The account short name is added only in group mode, when the participant
                    // names an account different from the user's login account.
                    try {
                        V3xOrgAccount account = getOrgManager().getAccountById(
                                Long.parseLong(party.getAccountId()));
                        if (account != null) {
                            result[1] = account.getShortName();
                        }
                    } catch (Exception e) {
                        log.error("BPMActor toXML 获取单位简称异常:", e);
                    }
                }
                return result;
            } else {
                // Compound types pair with underscore-separated ids, e.g. type "Department_Post"
                // with id "12_34" gives two names joined by "-"; a segment count mismatch returns
                // only the actor's name.
                String[] types = type.split("_");//Role_Member_Member
                String[] ids = id.split("_");
                if (types.length != ids.length) {
                    return result;
                } else {
                    String name = "";
                    // A non-numeric accountId throws here, which the outer catch turns into
                    // returning the actor's name.
                    Long personAccountId = Long.parseLong(party.getAccountId());
                    for (int i = 0; i < types.length; i++) {
                        String t = types[i];
                        if (t.equals("Role")) {
                            if (i != 0) {
                                name = name + "-";
                            }
                            Long roleAccountId = AppContext.getCurrentUser().getAccountId();
                            if (Utils.isLong(party.getAccountId())) {
                                Long parsedAccountId = Long.parseLong(party.getAccountId());
                                V3xOrgAccount roleAccount = getOrgManager().getAccountById(
                                        parsedAccountId);
                                if (roleAccount != null) {
                                    roleAccountId = roleAccount.getId();
                                }
                            }
                            String roleName = getProcessOrgManager().getRoleShowNameByName(ids[i],
                                    roleAccountId);
                            // A single unresolvable role segment discards the partly built name
                            // and shows the actor's name.
                            if (Strings.isBlank(roleName)) {
                                result[0] = super.getName();
                                return result;
                            } else {
                                name += roleName;
                            }
                        } else {
                            // Other segments are looked up by their type string and numeric id; a
                            // missing entity stops the build and leaves the actor's name in place.
                            V3xOrgEntity entity = getOrgManager().getEntity(t,
                                    Long.valueOf(Long.parseLong(ids[i])));
                            if (entity == null) {
                                return result;
                            }
                            if (i != 0) {
                                name = name + "-";
                            }
                            name += entity.getName();
                            // For the start node or a plain Member, the account used below is the
                            // entity's own rather than the participant's.
                            if ("start".equals(this.getId())
                                    || "Member".equals(type)) {
                                personAccountId = entity.getOrgAccountId();
                            }
                            // The exclusion suffix is added only for internal departments when the
                            // participant excludes child departments.
                            if (t.equals("Department") && !party.isIncludeChild()) {
                                V3xOrgDepartment department = (V3xOrgDepartment) entity;
                                if (department.getIsInternal()) {
                                    name += "(" + ResourceUtil.getString("common.selectPeople.excludechilddepartment") + ")";
                                }
                            }
                        }
                    }
                    //显示所属单位
                    if ((Boolean) SysFlag.sys_isGroupVer.getFlag() && personAccountId != null
                            && currentUser != null
                            && currentUser.getLoginAccount().longValue() != personAccountId
                                    .longValue()) {
                        // Same group-mode rule as for roles, but comparing against
                        // personAccountId, which may come from the member entity.
                        try {
                            V3xOrgAccount account = getOrgManager().getAccountById(personAccountId);
                            if (account != null) {
                                result[1] = account.getShortName();
                            }
                        } catch (Exception e) {
                            log.error("BPMActor toXML 获取单位简称异常:", e);
                        }
                    }
                    result[0] = name;
                }
                return result;
            }
        } catch (Throwable e) {
            // Any failure, including a failed lookup or a missing current user, returns whatever
            // the array holds so far.
            return result;
        }
    }
}
