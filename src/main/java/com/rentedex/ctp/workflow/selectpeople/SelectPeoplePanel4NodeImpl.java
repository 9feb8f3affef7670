/*
 * Builds the JSON for the Node tab of a select-people panel: a list of relative participant types
 * such as sender, node user and their superior departments, each optionally carrying the roles
 * that can be picked under it. getRelativeRoleTypes chooses the entries from the thread's
 * "extParameters" value and the group-version flag, and it refills customNodeMap and customRoleMap
 * from address-book metadata. getJsonString and buildRoleJson then read those maps, so
 * getRelativeRoleTypes must run first; getJsonString calls it before building.
 * getLastModifyTimestamp gives the replace mode and the default mode distinct timestamps.
 */
package com.rentedex.ctp.workflow.selectpeople;

import com.rentedex.apps.addressbook.manager.AddressBookManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.selectpeople.manager.AbstractSelectPeoplePanel;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.manager.WorkflowCustomRoleInvokeManager;
import com.rentedex.ctp.workflow.wapi.WorkflowCustomRoleManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class SelectPeoplePanel4NodeImpl extends AbstractSelectPeoplePanel {

	private static final Log	log = CtpLogFactory.getLog(SelectPeoplePanel4NodeImpl.class);

    private static final String WF_KEY_SEDNER            = "Sender";
    private static final String WF_KEY_NODEUSER          = "NodeUser";
    private static final String WF_KEY_BlankNode         = "BlankNode";
    private static final String WF_KEY_SUPERDEPT         = "SuperDept";
    private static final String WF_KEY_CURRENTUSER       = "CurrentNode";
    private static final String WF_KEY_SuperAccount      = "SuperAccount";
    /**
     * Metadata node keys are built as prefix + this flag + column id + MMNEOF, for example
     * "SenderMemberMetadataNode42MMNEOF", and getJsonString parses them back.
     */
    private static final String WF_KEY_METADATANODE_FLAG      = "MemberMetadataNode";
    private static final String WF_KEY_METADATANODE_FLAG_EOF  = "MMNEOF";
    /**
     * Prefix for role keys taken from metadata columns, for example "MemberMetadataRole42".
     */
    private static final String WF_KEY_METADATAROLE_FLAG      = "MemberMetadataRole";

    private ProcessOrgManager     processOrgManager;

    private JoinOrgManagerDirect joinOrgManagerDirect;

    public void setProcessOrgManager(ProcessOrgManager processOrgManager) {
        this.processOrgManager = processOrgManager;
    }

    public void setAddressBookManager(AddressBookManager addressBookManager) {
        this.addressBookManager = addressBookManager;
    }

    private AddressBookManager addressBookManager;

    /**
     * Column id to type-5 metadata column, refilled on each getRelativeRoleTypes call;
     * LinkedHashMap keeps the order in which the address book returned the columns.
     */
    private Map<Long, MetadataColumnBO> customNodeMap = new LinkedHashMap<Long, MetadataColumnBO>();
    /**
     * Column id to type-4 metadata column, refilled alongside customNodeMap and listed as roles by
     * buildRoleJson.
     */
    private Map<Long, MetadataColumnBO> customRoleMap = new LinkedHashMap<Long, MetadataColumnBO>();

    //元素：角色类型ID，是否附带角色列表，是否显示VJOIN角色
    public List<Object[]> getRelativeRoleTypes() {
        List<Object[]> relativeRoleTypes = new ArrayList<Object[]>(3);
        relativeRoleTypes.add(new Object[] { WF_KEY_SEDNER, true, true });
        relativeRoleTypes.add(new Object[] { WF_KEY_NODEUSER, true, true });
        // The value "replace" here switches to the replace mode's entry set; any other value,
        // including null, gives the default set.
        String type = (String) AppContext.getThreadContext("extParameters");
        boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();

        //维护人员元数据-选人对象
        customNodeMap = new LinkedHashMap<Long, MetadataColumnBO>();
        // The maps are replaced on every call, so they hold only the metadata read by the most
        // recent call.
        customRoleMap = new LinkedHashMap<Long, MetadataColumnBO>();
        try {
            List<MetadataColumnBO> metadataColumnList = addressBookManager.getCustomerAddressBookList();
            if (Strings.isNotEmpty(metadataColumnList)) {
                for (MetadataColumnBO metadataColumn : metadataColumnList) {
                    Integer columnType = metadataColumn.getType();
                    // Only columns flagged 1 for workflow display are considered.
                    if (metadataColumn.getIsShowinWorkflow() == 1) {
                        //类型4作为自定义角色
                        if (columnType == 4) {
                            customRoleMap.put(metadataColumn.getId(), metadataColumn);
                        }
                        //类型5作为自定义节点
                        if (columnType == 5) {
                            customNodeMap.put(metadataColumn.getId(), metadataColumn);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On failure the maps stay empty, so the fixed entries are still returned without
            // metadata entries.
            log.error("获取自定义人员元数据失败!", e);
        }

        // The replace mode adds current-node entries and omits BlankNode, ManageDep and LeaderDep.
        // All its added entries carry false for VJOIN, so only Sender and NodeUser show VJOIN
        // roles.
        if (Strings.isNotBlank(type) && "replace".equals(type)) {
            relativeRoleTypes.add(new Object[] { WF_KEY_CURRENTUSER, true, false });
            relativeRoleTypes.add(new Object[] { WF_KEY_SEDNER + WF_KEY_SUPERDEPT, true, false });
            relativeRoleTypes.add(new Object[] { WF_KEY_NODEUSER + WF_KEY_SUPERDEPT, true, false });
            relativeRoleTypes.add(new Object[] { WF_KEY_CURRENTUSER + WF_KEY_SUPERDEPT, true, false });

            if (isGroupVer) {
                relativeRoleTypes.add(new Object[] { WF_KEY_SEDNER + WF_KEY_SuperAccount, true, false });
                relativeRoleTypes.add(new Object[] { WF_KEY_NODEUSER + WF_KEY_SuperAccount, true, false });
                relativeRoleTypes.add(new Object[] { WF_KEY_CURRENTUSER + WF_KEY_SuperAccount, true, false });
            }

            // Each type-5 column adds two entries, one under the sender and one under the node
            // user.
            for (Long id : customNodeMap.keySet()) {
                relativeRoleTypes.add(new Object[] { WF_KEY_SEDNER + WF_KEY_METADATANODE_FLAG + id + WF_KEY_METADATANODE_FLAG_EOF, true, false });
                relativeRoleTypes.add(new Object[] { WF_KEY_NODEUSER + WF_KEY_METADATANODE_FLAG + id + WF_KEY_METADATANODE_FLAG_EOF, true, false });
            }

        } else {
            // BlankNode has false for the role list, so its JSON object gets no R field.
            relativeRoleTypes.add(new Object[] { WF_KEY_BlankNode, false, false });
            relativeRoleTypes.add(new Object[] { WF_KEY_SEDNER + WF_KEY_SUPERDEPT, true, false });
            relativeRoleTypes.add(new Object[] { WF_KEY_SEDNER + "ManageDep", true, false });
            relativeRoleTypes.add(new Object[] { WF_KEY_SEDNER + "LeaderDep", true, false });
            relativeRoleTypes.add(new Object[] { WF_KEY_NODEUSER + WF_KEY_SUPERDEPT, true, false });
            relativeRoleTypes.add(new Object[] { WF_KEY_NODEUSER + "ManageDep", true, false });
            relativeRoleTypes.add(new Object[] { WF_KEY_NODEUSER + "LeaderDep", true, false });

            if (isGroupVer) {
                relativeRoleTypes.add(new Object[] { WF_KEY_SEDNER + WF_KEY_SuperAccount, true, false });
                relativeRoleTypes.add(new Object[] { WF_KEY_NODEUSER + WF_KEY_SuperAccount, true, false });
            }

            for (Long id : customNodeMap.keySet()) {
                relativeRoleTypes.add(new Object[] { WF_KEY_SEDNER + WF_KEY_METADATANODE_FLAG + id + WF_KEY_METADATANODE_FLAG_EOF, true, false });
                relativeRoleTypes.add(new Object[] { WF_KEY_NODEUSER + WF_KEY_METADATANODE_FLAG + id + WF_KEY_METADATANODE_FLAG_EOF, true, false });
            }

        }

        return relativeRoleTypes;
    }

    private OrgManager orgManager;

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public String getType() {
        return "Node";
    }

    public Date getLastModifyTimestamp(Long accountId) throws BusinessException {
        String type = (String) AppContext.getThreadContext("extParameters");

        // Adds 1 ms in the replace mode and 2 ms otherwise; for example, a base of 1000 gives 1001
        // or 1002.
        return new Date(orgManager.getModifiedTimeStamp(accountId).getTime() + ("replace".equals(type) ? 1 : 2));
    }

    public String getJsonString(long memberId, long accountId, String extParameters) throws BusinessException {
        StringBuilder json = new StringBuilder();
        json.append("[");

        int i = 0;
        List<Object[]> relativeRoleTypes = getRelativeRoleTypes();
        for (Object[] relativeRole : relativeRoleTypes) {
            // The post-increment puts a comma before every entry except the first.
            if (i++ != 0) {
                json.append(",");
            }
            json.append("{");
            // The default label is looked up under "sys.role.rolename." + key.
            String showName = ResourceUtil.getString("sys.role.rolename." + relativeRole[0]);
            String nodeId = relativeRole[0].toString();
            int preIndex = nodeId.indexOf(WF_KEY_METADATANODE_FLAG);

            int afterIndex = nodeId.indexOf(WF_KEY_METADATANODE_FLAG_EOF);
            // The check is > 0 rather than >= 0 because metadata keys always start with Sender or
            // NodeUser. For example, "NodeUserMemberMetadataNode42MMNEOF" gives before "NodeUser"
            // and after "42", and the label is the localized NodeUser text plus the label of
            // column 42.
            if (preIndex > 0) {
                String before = nodeId.substring(0, preIndex);
                String after = nodeId.substring(preIndex + WF_KEY_METADATANODE_FLAG.length(), afterIndex);
                showName = ResourceUtil.getString("sys.role.rolename." + before) + customNodeMap.get(Long.valueOf(after)).getLabel();
            }
            // Property names K, N and R are unquoted, so the output is a JavaScript literal rather
            // than strict JSON. Only the name passes through escapeJavascript.
            json.append("K").append(":\"").append(relativeRole[0]).append("\"");
            json.append(",").append("N").append(":\"").append(Strings.escapeJavascript(showName)).append("\"");
            // Element 1 decides whether an R role list is attached, and element 2 decides whether
            // that list includes VJOIN roles. Roles are queried again for every entry that has the
            // flag.
            if ((Boolean) relativeRole[1]) {
                String roleJson = buildRoleJson(accountId, (Boolean) relativeRole[2]);
                json.append(",R : ").append(roleJson);
            }
            json.append("}");
        }
        json.append("]");
        return json.toString();
    }

    public Object[] getName(String id, Long accountId) {
        String name = null;
        try {
            // If the lookup throws, the error is logged and the name stays null; accountId is
            // returned alongside it either way.
            name = processOrgManager.getRoleShowNameByName(id, accountId);
        } catch (Exception e) {
            log.error("", e);
        }
        return new Object[] { name, accountId };
    }

    /**
     * Emits the roles in this order: DeptMember, department roles, account custom roles, metadata
     * roles, extension roles, then VJOIN roles. DeptMember is always first, so every later item
     * can simply be prefixed with a comma.
     */
    private String buildRoleJson(long accountId, boolean isShowVjoin) throws BusinessException {
        StringBuilder json = new StringBuilder();
        json.append("[");
        json.append("{");
        json.append("K").append(":\"").append("DeptMember").append("\"");
        json.append(",").append("N").append(":\"").append(Strings.escapeJavascript(ResourceUtil.getString("selectPeople.node.DeptMember"))).append("\"");
        json.append("}");

        List<V3xOrgRole> allRoles = orgManager.getAllDepRoles(accountId);
        for (V3xOrgRole role : allRoles) {
            //非客户化 角色不要
            if ((role.getType() == 1) && (role.getName().indexOf("_") > -1)) {
                continue;
            }
            // Only roles with status 1 are listed.
            if (role.getStatus() != 1) {
                continue;
            }

            json.append(",");
            role.toJsonString(json);
        }

        //单位自定义角色
        List<V3xOrgRole> accountCustomerRoles = orgManager.getAllRoles(accountId);
        if (null != accountCustomerRoles && accountCustomerRoles.size() > 0) {
            for (V3xOrgRole customerRole : accountCustomerRoles) {
                // Keeps only type-2 roles bound to the account with status 1.
                if (customerRole.getType() == 2 && customerRole.getBond() == OrgConstants.ROLE_BOND.ACCOUNT.ordinal() && customerRole.getStatus() == 1){
                    json.append(",");
                    customerRole.toJsonString(json);
                }
            }
        }

        //增加人员元数据维护的角色
        for (Long id : customRoleMap.keySet()) {
            MetadataColumnBO meta = customRoleMap.get(id);
            json.append(",{");
            json.append("K").append(":\"").append(WF_KEY_METADATAROLE_FLAG + meta.getId()).append("\"");
            json.append(",").append("N").append(":\"").append(Strings.escapeJavascript(meta.getLabel())).append("\"");
            json.append("}");
        }

        // 获取扩展接口
        List<WorkflowCustomRoleManager> customRoles = WorkflowCustomRoleInvokeManager.getAllManager();
        if (customRoles != null && !customRoles.isEmpty()) {
            for (WorkflowCustomRoleManager role : customRoles) {
                json.append(",{");
                json.append("K").append(":\"").append(role.getRoleName()).append("\"");
                json.append(",").append("N").append(":\"").append(Strings.escapeJavascript(role.getRoleText())).append("\"");
                json.append("}");
            }
        }

        // 增加VJOIN角色
        if (isShowVjoin && AppContext.hasPlugin("vjoin")) {
            List<V3xOrgRole> vjoinRoles = joinOrgManagerDirect.getAllRoles(null, null, null);
            if (null != vjoinRoles && vjoinRoles.size() > 0) {
                for (V3xOrgRole vjoinRole : vjoinRoles) {
                    // Keeps enabled department-bound roles whose external type is not Inner.
                    if (vjoinRole.getBond() == OrgConstants.ROLE_BOND.DEPARTMENT.ordinal() && vjoinRole.getEnabled() && vjoinRole.getExternalType() != OrgConstants.ExternalType.Inner.ordinal()) {
                        json.append(",");
                        vjoinRole.toVjoinJsonString(json);
                    }
                }
            }
        }

        json.append("]");
        return json.toString();
    }

    public void setJoinOrgManagerDirect(JoinOrgManagerDirect joinOrgManagerDirect) {
        this.joinOrgManagerDirect = joinOrgManagerDirect;
    }
}
