/*
 * Holds one participant entry of a workflow node definition: a role id, a BPMParticipant party
 * (type, id, account, addition texts, child-department flag), a condition code and its own flags.
 * fromXML fills it from a dom4j element's attributes, and toXML/toDBXML write it back under short
 * attribute keys. getNodeInfo builds the display name and foreign-account short name written into
 * that output, using OrgManager, WorkflowApiManager and MetadataColumnManager beans that are
 * fetched lazily and shared by all instances. The no-arg constructor leaves party null, so fromXML
 * or another constructor must run before anything that reads the party.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.metadata.manager.MetadataColumnManager;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.util.MessageUtil;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.WorkItem;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

public class BPMActor extends BPMObject {
    static final long serialVersionUID = 1L;
    private final static Log log = CtpLogFactory.getLog(BPMActor.class);
    private String roleId;
    private BPMParticipant party;
    private boolean isConstant;
    /**
     * Actor-level flag, read from the "includeChild" attribute and written as "i"; it is separate
     * from the party's own includeChild flag, which drives the "h" attribute and the exclude-child
     * suffixes in getNodeInfo.
     */
    private boolean includeChild = true; //是否包含子部门，默认包含

    /**
     * 动态参与者串方法对象
     */
    private Method actorMethod;
    private String actorMethodName;

    /**
     * 人工选择的参与者
     */
    private String manualSelect;
    /**
     * Both manual-select fields are read by fromXML and carried over by the copy constructor, but
     * toDBXML writes neither of them.
     */
    private String selectData;

    /**
     * getConditionName maps these three codes to labels; fromXML accepts any integer, and
     * getConditionName gives the unknown label for a value outside 0..2.
     */
    public static final int CONDITION_AND = 0;
    public static final int CONDITION_OR = 1;
    public static final int CONDITION_NOT = 2;
    private int condition = CONDITION_AND;
    /**
     * Static, so one looked-up instance serves every actor in the JVM.
     */
    private static OrgManager orgManager;

    /**
     * Looks the bean up on first use; any Throwable is swallowed and leaves the field null, so
     * callers get null while the context cannot supply it, and the next call tries again.
     */
    public static OrgManager getOrgManager() {
        if (orgManager == null) {
            try {
                orgManager = (OrgManager) AppContext.getBean("orgManager");
            } catch (Throwable e) {
            }
        }
        return orgManager;
    }

    private static WorkflowApiManager wapi;

    /**
     * Same lazy lookup as getOrgManager, for the "wapi" bean; a failed lookup returns null and is
     * retried on the next call.
     */
    public static WorkflowApiManager getWapi() {
        if (wapi == null) {
            try {
                wapi = (WorkflowApiManager) AppContext.getBean("wapi");
            } catch (Throwable e) {
            }
        }
        return wapi;
    }

    private static MetadataColumnManager metadataColumnManager;

    /**
     * Same lazy lookup, for the bean used by getMetadataName to resolve metadata column labels.
     */
    public static MetadataColumnManager getMetadataColumnManager() {
        if (metadataColumnManager == null) {
            try {
                metadataColumnManager = (MetadataColumnManager) AppContext.getBean("metadataColumnManager");
            } catch (Throwable e) {
            }
        }
        return metadataColumnManager;
    }

    /**
     * Leaves party null; getType, setType, toDBXML and getNodeInfo dereference it and would throw
     * until fromXML sets it.
     */
    public BPMActor() {
        super("", "");
    }

    /**
     * The party gets the same id and name as the actor; condition and includeChild go on the
     * actor, and the party's child-department flag is left as BPMParticipant sets it by default.
     */
    public BPMActor(String id, String name, BPMParticipantType type, String roleId, int condition, boolean includeChild, String accountId) {
        super(id, name);
        this.condition = condition;
        this.includeChild = includeChild;
        party = new BPMParticipant(id, name);
        party.setType(type);
        party.setAccountId(accountId);
        this.roleId = roleId;
    }

    /**
     * The party is a new object, so later changes to this copy's party leave the source actor's
     * party unchanged. Only the party id, name, type, addition, raddition, child-department flag
     * and account id are copied onto it.
     */
    public BPMActor(BPMActor actor) {
        super(actor.getId(), actor.getName());

        this.isConstant = actor.isConstant;

        this.party = new BPMParticipant(actor.party.getId(), actor.party.getName());
        this.party.setType(actor.party.getType());
        this.party.setAddition(actor.party.getAddition());
        this.party.setRaddition(actor.party.getRaddition());
        this.party.setIncludeChild(actor.party.isIncludeChild());
        this.party.setAccountId(actor.party.getAccountId());
        this.manualSelect = actor.manualSelect;
        this.selectData = actor.selectData;
        this.roleId = actor.roleId;
        this.condition = actor.condition;
        // actorMethod, actorMethodName and the party's vJoin are not carried over, so they start
        // null in the copy.
        setIncludeChild(actor.includeChild);
    }

    @Override
    public void fromXML(org.dom4j.Element node) {
        // The long names read here pair with toDBXML's short keys: role/k, condition/c, const/j,
        // includeChild/i, partyId/f, partyType/g, partyExcludeChildDepartment/h, addition/l,
        // raddition/m, accountId/b.
        Map<String, String> attibutes = WorkflowApiUtil.getNodeAttributes(node);
        this.roleId = getValue(attibutes, "role");
        String tempCondition = getValue(attibutes, "condition");
        // A blank condition keeps the current value (CONDITION_AND for a new object); non-numeric
        // text makes Integer.parseInt throw NumberFormatException out of fromXML.
        if (Strings.isNotBlank(tempCondition)) {
            this.condition = Integer.parseInt(tempCondition);
        }
        String partyType = getValue(attibutes, "partyType");
        String partyId = getValue(attibutes, "partyId");
        // Builds a fresh party each time, replacing any earlier one, so settings made on the old
        // party are dropped.
        party = new BPMParticipant(partyId, getValue(attibutes, "partyIdName"));
        BPMParticipantType type = new BPMParticipantType(partyType);
        party.setType(type);
        String addition = getValue(attibutes, "addition");
        String raddition = getValue(attibutes, "raddition");
        party.setAddition(addition);
        party.setRaddition(raddition);
        this.manualSelect = getValue(attibutes, "manual-select");
        this.selectData = getValue(attibutes, "select-data");
        String value = getValue(attibutes, "const");
        // Absent, empty or "false" in any case gives false; any other text, including "0" or "no",
        // gives true.
        if (value == null || "".equals(value) || "false".equalsIgnoreCase(value)) {
            this.isConstant = false;
        } else {
            this.isConstant = true;
        }
        value = getValue(attibutes, "includeChild");
        // Same rule as const: only absent, empty or "false" turn the actor-level flag off.
        if (value == null || "".equals(value) || "false".equalsIgnoreCase(value)) {
            setIncludeChild(false);
        } else {
            setIncludeChild(true);
        }

        String accountId = getValue(attibutes, "accountId");
        this.party.setAccountId(accountId);

        //获取是否包含子部门的选择属性
        value = getValue(attibutes, "partyExcludeChildDepartment");
        // Inverted on purpose: the attribute names exclusion, so absent or "false" means the party
        // includes child departments and "true" means it does not, matching the negation toDBXML
        // writes as "h".
        if (value == null || "".equals(value) || "false".equalsIgnoreCase(value)) {
            party.setIncludeChild(true);
        } else {
            party.setIncludeChild(false);
        }

        String vj = getValue(attibutes, "vj");
        this.party.setvJoin(vj);
    }

    public void toXML(StringXMLElement retRoot, BPMCase theCase, String nodeId) {
        // Passes needNull as true, so it is toDBXML called with that choice fixed.
        this.toDBXML(retRoot, theCase, nodeId, true);
    }

    public void toDBXML(StringXMLElement retRoot, BPMCase theCase, String nodeId, boolean needNull) {
        //角色
        addAttr(retRoot, "k", roleId, needNull);
        //条件
        addAttr(retRoot, "c", Integer.toString(condition), needNull);

        // Booleans are written as the text "true" or "false".
        addAttr(retRoot, "j", Boolean.valueOf(isConstant).toString(), needNull);
        addAttr(retRoot, "i", Boolean.valueOf(includeChild).toString(), needNull);

        //参与者ID
        addAttr(retRoot, "f", party.getId(), needNull);
        //参与者类型
        addAttr(retRoot, "g", party.getType().id, needNull);
        //默认是包含子部门的，那么excludeChild就是false,所以要取反
        addAttr(retRoot, "h", Boolean.valueOf(!party.isIncludeChild()).toString(), needNull);

        // getNodeInfo does organization lookups; result[1] stays null unless the party's account
        // differs from the current user's, and is passed on as is.
        String[] nodeInfo = getNodeInfo();
        //节点名称
        addAttr(retRoot, "d", nodeInfo[0], needNull);
        // Per-case addition texts take precedence; the party's own values are used only when the
        // case gives a blank, e.g. case "" and party "agree" writes "agree".
        String addition = WorkflowApiUtil.getNodeAdditionFromCase(theCase, nodeId, party, "addition");
        String raddition = WorkflowApiUtil.getNodeAdditionFromCase(theCase, nodeId, party, "raddition");
        if(Strings.isBlank(addition)){
        	addition = party.getAddition();
        }
        if(Strings.isBlank(raddition)){
        	raddition = party.getRaddition();
        }
        //节点操作信息
        addAttr(retRoot, "l", addition, needNull);
        //撤销时使用
        addAttr(retRoot, "m", raddition, needNull);
        //单位信息
        addAttr(retRoot, "b", party.getAccountId(), needNull);
        //单位简称
        addAttr(retRoot, "a", nodeInfo[1], needNull);
        // Written even though fromXML reads "vj", so this key matches in both directions.
        addAttr(retRoot, "vj", party.getvJoin(), needNull);
    }

    @Override
    public int getBPMObjectType() {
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

    /**
     * Changes the shared party in place, which affects the "g" attribute and the branch
     * getNodeInfo takes.
     */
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

    public static String getConditionName(int conditionValue) {
        if (conditionValue == CONDITION_AND) {
            return MessageUtil.getString("Condition.And");
        } else if (conditionValue == CONDITION_OR) {
            return MessageUtil.getString("Condition.Or");
        } else if (conditionValue == CONDITION_NOT) {
            return MessageUtil.getString("Condition.Not");
        } else
            return MessageUtil.getString("Condition.Unkonw");
    }

    /**
     * Walks up through single incoming transitions, skipping AND routers recursively; more than
     * one incoming transition or a BPMStatus source gives null, any other source node is returned.
     */
    private static BPMAbstractNode findPreviousNode(long caseId, BPMAbstractNode node) {
        if (node.getUpTransitions().size() > 1)
            return null;
        BPMTransition tran = (BPMTransition) node.getUpTransitions().get(0);
        BPMAbstractNode previouNode = tran.getFrom();
        if (previouNode instanceof BPMAndRouter) {
            return findPreviousNode(caseId, previouNode);
        } else if (previouNode instanceof BPMStatus) {
            return null;
        } else {
            return previouNode;
        }
    }

    /**
     * 传递的nodeId已確定是唯一節點
     *
     * @param caseId
     * @param workitemId
     * @param node
     * @param orgManager
     * @return
     */
    private static String[] findWorkitemMemberId(long caseId, Long workitemId, BPMAbstractNode node, OrgManager orgManager) {
        // Only human activities have a performer to look up; other node kinds give null.
        if ((node instanceof BPMHumenActivity) == false)
            return null;

        String previouNodeType = null;
        String previouNodeId = null;
        // Only the first actor of the node decides the result, even when the node has several.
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
                    // A team qualifies only if its type is not 1 and its depId does not resolve to
                    // an account; otherwise control falls to the performer lookup below.
                    if (team.getType() != 1) {
                        if (depId != null && orgManager.getAccountById(depId) == null) {
                            previouNodeType = "Department";
                            previouNodeId = depId.toString();
                            hasDepartment = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Lookup errors are logged and leave hasDepartment false, so the performer path
                // below still runs.
                log.error("", e);
            }
        }
        if (hasDepartment == false) {
            try {
                String performer = null;
                // -1 means no workitem is known; then, or when the workitem has no performer, the
                // case's last performer of this activity is used.
                if (workitemId != -1) {
                    WorkItem workitem = getWorkItemById(workitemId);
                    if (workitem != null)
                        performer = workitem.getPerformer();
                }
                if (performer == null) {
                    performer = getWapi().getLastPerformerOfActivity(caseId, node.getId());
                    log.warn("无法确定workitem，根据case判断最后处理人");
                }
                // No performer from either source returns null rather than a Member pair.
                if (performer == null)
                    return null;
                previouNodeType = "Member";
                previouNodeId = performer;
            } catch (BPMException e) {
                // On BPMException the types stay null, so the result is an array of two nulls
                // rather than null.
                log.error("", e);
            }
        }
        return new String[]{previouNodeType, previouNodeId};
    }

    private static WorkItem getWorkItemById(long workitemId) {
        WorkItem wi = null;
        try {
            // Failures are logged and give null, which findWorkitemMemberId treats as no
            // performer.
            wi = getWapi().getWorkItemById("", workitemId);
        } catch (BPMException ex) {
            log.error("", ex);
        }
        return wi;
    }

    public Method getActorMethod() {
        return actorMethod;
    }

    public void setActorMethod(Method method) {
        this.actorMethod = method;
    }

    public String getActorMethodName() {
        return actorMethodName;
    }

    public void setActorMethodName(String methodName) {
        this.actorMethodName = methodName;
    }

    private void setIncludeChild(boolean includeChild) {
        this.includeChild = includeChild;
    }

    public boolean isIncludeChild() {
        return includeChild;
    }

    /**
     * Returns the display name in [0] and, only for a party in another account, that account's
     * short name in [1]; every branch returns this array, and the outer catch keeps whatever was
     * set before a failure.
     */
    public String[] getNodeInfo() {
        //节点名字全路径String[0] 参与者单位简称 String[1]
        String[] result = new String[2];
        result[0] = getName();

        if (Strings.isBlank(result[0])) {
            // Falls back to the party name only when the actor's own name is blank; this value is
            // what early returns below leave in place.
            result[0] = party.getName();
        }

        String type = party.getType().id;
        String id = party.getId();

        try {
            User currentUser = AppContext.getCurrentUser();
            Long accountId = null;
            if (currentUser != null) {
                // Role names are looked up in the current user's account unless the party's
                // account resolves to an existing account, which then replaces it.
                accountId = currentUser.getAccountId();
            }
            // The start node and "user" type go through the generic path below as Member, which
            // also switches personAccountId to the member's own account.
            if ("start".equals(getId()) || "user".equals(type)) {
                type = "Member";
            }

            if ("WF_SUPER_NODE".equals(type)) {
                // Returns early only if the name is still blank after the party-name fallback;
                // otherwise the generic path below builds the name.
                if (Strings.isBlank(result[0])) {
                    result[0] = party.getName();
                    return result;
                }
            }

            //表单字段（包含角色）
            if ("FormField".equals(type)) {
                // Example: id "a@b#Amount#DeptManager" has '@' and two different '#', so the field
                // is "Amount" and the role "DeptManager"; "a@b#Amount" gives just "Amount";
                // "f|Amount" with no '@' or '#' gives "Amount".
                int index = id.indexOf("|");
                int firstIndex = id.indexOf("@");
                int sencondIndex = id.indexOf("#");
                int thirdIndex = id.lastIndexOf("#");
                String fieldDisplayName = id;
                String role = null;
                if (firstIndex > -1 && sencondIndex > -1) {
                    if (sencondIndex == thirdIndex) {
                        fieldDisplayName = id.substring(sencondIndex + 1);
                    } else {
                        fieldDisplayName = id.substring(sencondIndex + 1, thirdIndex);
                        role = id.substring(thirdIndex + 1);
                    }
                } else if (index > -1) {
                    fieldDisplayName = id.substring(index + 1);
                }
                String roleName = "";
                if (Strings.isNotBlank(role)) {
                    if (WorkflowApiUtil.isLong(party.getAccountId())) {
                        Long roleAccountId1 = Long.parseLong(party.getAccountId());
                        V3xOrgAccount roleAccount = getOrgManager().getAccountById(roleAccountId1);
                        if (null != roleAccount) {
                            accountId = roleAccount.getId();
                        }
                    }
                    roleName = getWapi().getRoleShowNameByName(role, accountId);
                    // An unresolvable role falls back to the actor's own name, possibly blank.
                    if(Strings.isBlank(roleName)){
                        result[0]= super.getName();
                        return result;
                    }
                    String preName = "";
                    // Only numeric role ids are looked up as org roles to get a prefix; named
                    // roles have none.
                    if (Strings.isDigits(role)) {
                        V3xOrgRole role1 = getOrgManager().getRoleById(Long.parseLong(role));
                        if (null != role1) {
                            preName = role1.getPreName();
                        }
                    }
                    if ("DeptMember".equals(role)) {
                        roleName += "(" + MessageUtil.getString("common.selectPeople.excludechilddepartment") + ")";
                    }
                    fieldDisplayName += roleName;
                    // Combined as prefix + field + role name, e.g. "" + "Amount" + "Department
                    // Manager".
                    result[0] = preName + fieldDisplayName;
                } else {
                    result[0] = fieldDisplayName;
                }
                return result;
                //表单字段
            } else if ("WFDynamicForm".equals(type)) {
                // Takes the text after the first '#'; with no '#', indexOf gives -1 and the whole
                // id is used.
                int nameIndex = id.indexOf("#");
                String name = id.substring(nameIndex + 1);
                result[0] = name;
                return result;
            }

            //基础角色
            if (type.equals("Role") || type.equals("Node")) {
                if (WorkflowApiUtil.isLong(party.getAccountId())) {
                    Long roleAccountId = Long.parseLong(party.getAccountId());
                    V3xOrgAccount roleAccount = getOrgManager().getAccountById(roleAccountId);
                    if (null != roleAccount) {
                        accountId= roleAccount.getId();
                    }
                }
                // Metadata-based ids are tried first; the workflow API's show name is used only
                // when that gives a blank.
                String roleName = getMetadataName(id, accountId);

                if (Strings.isBlank(roleName)) {
                    roleName = getWapi().getRoleShowNameByName(id, accountId);
                }

                // The resolved name is used only when it is non-empty and differs from the raw id;
                // otherwise the actor's own name wins, or the resolved name if the actor name is
                // empty.
                if (null != roleName && !id.equals(roleName) && !"".equals(id) && !"".equals(roleName)) {
                    //默认选中的部门不包含子部门，需要更名称上附加（不包含子部门）
                    if (!party.isIncludeChild()) {
                        roleName += "(" + MessageUtil.getString("common.selectPeople.excludechilddepartment") + ")";
                    }
                    result[0] = roleName;
                } else {
                    result[0] = "".equals(super.getName()) ? roleName : super.getName();
                }

                //如果是集团版，则不是本单位的要附上其前缀
                if ((Boolean) SysFlag.sys_isGroupVer.getFlag() && Strings.isNotBlank(party.getAccountId()) && null != currentUser) {
                    if (!currentUser.getLoginAccount().toString().equals(party.getAccountId())) {
                        try {
                            V3xOrgAccount account = getOrgManager().getAccountById(Long.parseLong(party.getAccountId()));
                            if (account != null) {
                                result[1] = account.getShortName();
                            }
                        } catch (Exception e) {
                            log.error("BPMActor toXML 获取单位简称异常:", e);
                        }
                    }
                }
                return result;
            }

            // Composite types pair with ids by position, e.g. type "Department_Role" with id
            // "5_DeptManager" gives "<name of department 5>-<role show name>"; a count mismatch
            // returns the name set earlier.
            String[] types = type.split("_");
            String[] ids = id.split("_");
            if (types.length != ids.length)
                return result;

            String name = "";
            Long personAccountId = null;
            try {
                // A missing or non-numeric party account leaves personAccountId null, which turns
                // off the short-name step at the end.
                personAccountId = Long.parseLong(party.getAccountId());
            } catch (Exception e) {

            }
            for (int i = 0; i < types.length; i++) {
                String t = types[i];
                // Role segments are names, not numeric ids, so they are resolved by name and skip
                // the entity lookup.
                if (t.equals("Role")) {
                    if (i != 0)
                        name += "-";

                    if (WorkflowApiUtil.isLong(party.getAccountId())) {
                        Long roleAccountId = Long.parseLong(party.getAccountId());
                        V3xOrgAccount roleAccount = getOrgManager().getAccountById(roleAccountId);
                        if (null != roleAccount) {
                            accountId = roleAccount.getId();
                        }
                    }
                    //根据roleId取名称
                    String roleName = getWapi().getRoleShowNameByName(ids[i], accountId);
                    // An unresolvable role segment abandons the composite name and returns the
                    // actor's own name.
                    if (Strings.isBlank(roleName)) {
                        result[0] = super.getName();
                        return result;
                    } else {
                        name += roleName;
                    }
                    continue;
                }

                // Any other segment must be a numeric id; a non-numeric one or a missing entity
                // returns the name set earlier.
                if (!WorkflowApiUtil.isLong(ids[i])) {
                    return result;
                }

                V3xOrgEntity entity = getOrgManager().getEntity(t, Long.parseLong(ids[i]));
                if (entity == null)
                    return result;
                if (i != 0) {
                    name += "-";
                }
                name += entity.getName();

                // For members the member's own account replaces the party's account when deciding
                // on the short name below.
                if ("start".equals(getId()) || "Member".equals(type)) {
                    personAccountId = entity.getOrgAccountId();

                    if (null != personAccountId && null != currentUser) {
                        if (currentUser.getLoginAccount().longValue() != personAccountId.longValue()) {
                            //兼用人员单位跟节点权限单位不符情况
                            log.info("ids[i]:" + ids[i] + ", entity.getOrgAccountId():" + entity.getOrgAccountId());
                        }
                    }
                }

                // The exclude-child suffix applies only to internal departments, and only when the
                // party excludes child departments.
                if ((t.equals("Department") || t.equals("BusinessDepartment")) && !party.isIncludeChild()) {
                    V3xOrgDepartment department = (V3xOrgDepartment) entity;
                    if (department.getIsInternal()) {
                        name += "(" + ResourceUtil.getString("common.selectPeople.excludechilddepartment") + ")";
                    }
                }
            }

            //不是本单位的要附上单位简称
            if (null != personAccountId && null != currentUser) {
                if (currentUser.getLoginAccount().longValue() != personAccountId.longValue()) {
                    try {
                        V3xOrgAccount account = getOrgManager().getAccountById(personAccountId);
                        if (account != null) {
                            log.info("当前人员Id：" + currentUser.getId() + ",当前人员单位ID：" + currentUser.getLoginAccount() + ",personAccountId:" + personAccountId);
                            result[1] = account.getShortName();
                        }

                    } catch (Exception e) {
                        log.error("BPMActor toXML 获取单位简称异常:", e);
                    }
                }
            }
            // Only reached when every segment resolved; the hyphen-joined name replaces the
            // fallback set earlier.
            result[0] = name;

        } catch (Throwable e) {
            log.error(e.getLocalizedMessage(), e);
        }

        return result;
    }

    @Override
    public Map<String, String> getBpmObjectDefaultAttr() {
        Map<String,String> defaultAttr = new HashMap<String,String>();
        defaultAttr.put("k", "");
        defaultAttr.put("c", "");
        defaultAttr.put("j", "");
        defaultAttr.put("i", "");
        defaultAttr.put("f", "");
        defaultAttr.put("g", "");
        defaultAttr.put("h", "");
        defaultAttr.put("d", "");
        defaultAttr.put("l", "");
        defaultAttr.put("m", "");
        defaultAttr.put("b", "");
        defaultAttr.put("a", "");
        defaultAttr.put("vj", "0");
        return defaultAttr;
    }

    /**
     * Two id forms are recognized, e.g. "SenderMemberMetadataRole123" gives the sender label plus
     * the label of metadata column 123, and "NodeUserMemberMetadataNode77MMNEOFDeptManager" gives
     * the node-user label, column 77's label and the show name of role "DeptManager"; other ids
     * give "". A non-numeric column part makes Long.valueOf throw, which getNodeInfo's catch
     * absorbs.
     */
    private String getMetadataName(String id, Long roleAccountId) throws BusinessException {
        String roleName = "";
        if (id.contains("MemberMetadataRole")) {
            int index = id.indexOf("MemberMetadataRole");
            String before = id.substring(0, index);
            String after = id.substring(index + "MemberMetadataRole".length());
            if ("Sender".equals(before)) {
                roleName = ResourceUtil.getString("sys.role.rolename.Sender");
            } else if ("NodeUser".equals(before)) {
                roleName = ResourceUtil.getString("sys.role.rolename.NodeUser");
            }
            MetadataColumnBO metadataColumn = getMetadataColumnManager().getCtpMetadataColumnById(Long.valueOf(after));
            if (metadataColumn != null) {
                roleName += metadataColumn.getLabel();
            }
        }

        // Resets roleName so this form's result does not build on the first form's.
        if (id.contains("MMNEOF")) {
            roleName = "";
            int index = id.indexOf("MMNEOF");
            String middle = "";
            String after = "";
            if (id.startsWith("SenderMemberMetadataNode")) {
                roleName = ResourceUtil.getString("sys.role.rolename.Sender");
                middle = id.substring("SenderMemberMetadataNode".length(), index);
            } else if (id.startsWith("NodeUserMemberMetadataNode")) {
                roleName = ResourceUtil.getString("sys.role.rolename.NodeUser");
                middle = id.substring("NodeUserMemberMetadataNode".length(), index);
            }
            MetadataColumnBO metadataColumn = getMetadataColumnManager().getCtpMetadataColumnById(Long.valueOf(middle));
            if (metadataColumn != null) {
                roleName += metadataColumn.getLabel();
            }

            after = id.substring(index + "MMNEOF".length());
            roleName += getWapi().getRoleShowNameByName(after, roleAccountId);
        }
        return roleName;
    }

}
