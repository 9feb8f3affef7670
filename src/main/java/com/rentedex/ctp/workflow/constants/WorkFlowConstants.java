/*
 * Gathers shared workflow constants in one interface, so its fields are implicitly public static
 * final and can be used by static reference or by implementing it. They cover a fixed character
 * encoding name, pairs of XML escape text and raw characters, string names for step-back counts,
 * paused nodes, circular lines and node condition changes, organization entity type names, role
 * metadata keys with matching message keys, and role names. There are no methods, and every value
 * is a compile-time constant.
 */
package com.rentedex.ctp.workflow.constants;

public interface WorkFlowConstants {

	/**
	 * A charset name string, usable wherever Java APIs take a charset name, such as
	 * String.getBytes(String).
	 */
	public static final String ENCODING = "UTF-8";//固定使用UTF-8
	
	public static final String xmlSpecialChar_angleBrackets = "><";
	/**
	 * Matches a '>' followed by one or more whitespace characters up to the next '<'. Replacing
	 * matches with the "><" above strips whitespace between tags, so "<a>\n  <b>" becomes
	 * "<a><b>". Since \s never matches '<', the lazy quantifier still consumes the whole gap, and
	 * "><" with no gap is left unchanged. Whitespace-only text between two tags is removed as
	 * well.
	 */
	public static final String regExp_angleBrackets = ">\\s+?<";
	/**
	 * Each entity is the XML numeric reference for the control character in the regExp_ constant
	 * just below it. A "\r\n" pair therefore maps to two entities, "&#x0D;&#x0A;".
	 */
	public static final String xmlSpecialChar_Tab = "&#x09;";//xml特殊字符
	/**
	 * These regExp_ values are single raw characters with no regex meaning, so they work both as
	 * String.replaceAll patterns and as String.replace targets.
	 */
	public static final String regExp_Tab = "\t";//Java制表符Tab
	public static final String xmlSpecialChar_Enter = "&#x0D;";//xml特殊字符
	public static final String regExp_Enter = "\r";//Java回车
	public static final String xmlSpecialChar_Newline = "&#x0A;";//xml特殊字符
	public static final String regExp_Newline = "\n";//Java换行符

	/**
	 * 回退步骤数
	 */
	public static final String STEPBACK_COUNT = "stepback_count";

	/**
	 * 暂停解析过程中的节点集合
	 */
	public static final String PAUSE_NODES = "pause_nodes";
	
	/**
	 * A bare key "appName", without the wf_ prefix that several keys below use.
	 */
	public static final String SYSDATA_APPNAME = "appName";

	//界面判断是否有环节点
	public static final String WF_CIRCLR_LINES="wf_circle_lines";
	//退回到开始节点
	public static final String TO_STARTNODE_ACTIVITYID="to_startnode_activityid";
	//多选条件
	public static final String WF_NODE_ASSIST_KEY = "wf_node_assist_key";
	//节点的条件变化;格式{"removed":["Member|-8398278665527900313"],"added":["Member|4078297811124778450"]}
	public static final String WF_NODE_ADDITION_KEY = "wf_node_addition_key";
	//节点的条件变化，newConditionBase为手动选择授权等
	public static final String WF_NODE_ADDITION_DEPTID = "deptId";
	/**
	 * Like deptId above, this and the next value are bare names ("postId", "accountId") rather
	 * than wf_-prefixed keys.
	 */
	public static final String WF_NODE_ADDITION_POSTID = "postId";
	public static final String WF_NODE_ADDITION_ACCOUNTID = "accountId";
	

	//多人员条件; 格式[{"removed":["Member|-8398278665527900313"],"added":["Member|4078297811124778450"]},{"removed":["Member|-8398278665527900313"],"added":["Member|4078297811124778450"]}]
	public static final String WF_NODE_RADDITION_KEY = "wf_node_raddition_key";
	//节点条件改变; 格式  {"path1_node1":{"removed":["Member|-8398278665527900313"],"added":["Member|4078297811124778450"]},"path2_Merge":{"removed":["Member|-8398278665527900313"],"added":["Member|4078297811124778450"]}}
	public static final String WF_NODE_CONDITION_CHANGE_KEY = "wf_node_condition_change_key";
	/**
	 * The value repeats the constant's own name in upper case, unlike the lower-case keys above.
	 */
	public static final String WF_DYNAMIC_FORM_KEY = "WF_DYNAMIC_FORM_KEY";
	
	/**
	 * Entity type names; "Member" matches the text before '|' in the entries shown in the
	 * condition-change formats above.
	 */
	public static final String ORGENT_TYPE_MEMBER="Member";
	public static final String ORGENT_TYPE_ROLE="Role";
	public static final String ORGENT_TYPE_DEPARTMENT="Department";
	public static final String VJOIN="SVjoin";
	//代码中个性化节点角色元数据关键字
	public static final String ORGENT_META_KEY_CURRENT_NODE = "CurrentNode";//此节点权限中设置 显示名称：本节点权限设置人员（<部门人员>）
	public static final String ORGENT_META_KEY_CURRENT_NODE_SENDERSUPERDEPT = "CurrentNodeSuperDept";//此节点权限中设置 分两种 <"2.1 本节点所属部门的上级部门""2.2 指定部门的上级部门"> ,格式为"节点权限名称（本节点部门员工的上级部门）"或"节点权限名称（）"
	public static final String ORGENT_META_KEY_SEDNER = "Sender";//起草人   显示名称：流程发起人
	/**
	 * Most _I18N_KEY constants add the prefix "sys.role.rolename." to their base value, as
	 * "Sender" gives "sys.role.rolename.Sender"; the DeptMember and department exchange keys below
	 * differ.
	 */
	public static final String ORGENT_META_KEY_SEDNER_I18N_KEY = "sys.role.rolename.Sender";
	public static final String ORGENT_META_KEY_NODE = "Node";//综合移动后界面显示：流程经转人
	public static final String ORGENT_META_KEY_NODEUSER = "NodeUser";//上一节点处理人
	public static final String ORGENT_META_KEY_NODEUSER_I18N_KEY = "sys.role.rolename.NodeUser";
	public static final String ORGENT_META_KEY_BlankNode = "BlankNode";//流程中空节点
	public static final String ORGENT_META_KEY_BlankNode_I18N_KEY = "sys.role.rolename.BlankNode";
	public static final String ORGENT_META_KEY_DepManager = "DepManager";//主管部门负责人  集团、单位、部门、内部机构负责人   内部机构负责人该？
	public static final String ORGENT_META_KEY_DepManager_I18N_KEY = "sys.role.rolename.DepManager";
	public static final String ORGENT_META_KEY_DepLeader = "DepLeader";//主管领导
	public static final String ORGENT_META_KEY_DepLeader_I18N_KEY = "sys.role.rolename.DepLeader";
	public static final String ORGENT_META_KEY_MANAGEDEPTMEMBER = "ManageDep";//主管部门人员    集团、单位、部门、内部机构负责人    集团？
	public static final String ORGENT_META_KEY_DepAdmin = "DepAdmin";//主管部门文员   集团、单位、部门文员
	public static final String ORGENT_META_KEY_DepAdmin_I18N_KEY = "sys.role.rolename.DepAdmin";
	public static final String ORGENT_META_KEY_ADMINDEPTMEMBER = "LeaderDep";//分管部门员工
	public static final String ORGENT_META_KEY_SENDERSUPERDEPT = "SenderSuperDept";//起草人所在部门的上级部门  集团、单位、部门、内部机构负责人    部门？
	public static final String ORGENT_META_KEY_SENDERSUPERDEPT_I18N_KEY = "sys.role.rolename.SenderSuperDept";//起草人所在部门的上级部门  集团、单位、部门、内部机构负责人    部门？
	public static final String ORGENT_META_KEY_NODEUSERSUPERDEPT = "NodeUserSuperDept";//上一节点处理人所在部门的上级部门 集团、单位、部门、内部机构负责人    部门？
	public static final String ORGENT_META_KEY_NODEUSERSUPERDEPT_I18N_KEY = "sys.role.rolename.NodeUserSuperDept";
	public static final String ORGENT_META_KEY_SENDERMANAGEDEPTMEMBER = "SenderManageDep";//起草人主管部门人员   集团、单位、部门、内部机构负责人  不能设置单位部门？
	public static final String ORGENT_META_KEY_SENDERMANAGEDEPTMEMBER_I18N_KEY = "sys.role.rolename.SenderManageDep";//起草人主管部门人员   集团、单位、部门、内部机构负责人  不能设置单位部门？
	public static final String ORGENT_META_KEY_SENDERLEADERDEPTMEMBER = "SenderLeaderDep";//起草人分管部门员工
	public static final String ORGENT_META_KEY_SENDERLEADERDEPTMEMBER_I18N_KEY = "sys.role.rolename.SenderLeaderDep";//起草人分管部门员工
	public static final String ORGENT_META_KEY_NODEUSERMANAGEDEPTMEMBER = "NodeUserManageDep";//上一节点处理人主管部门人员    集团、单位、部门、内部机构负责人    不能设置单位部门？
	public static final String ORGENT_META_KEY_NODEUSERMANAGEDEPTMEMBER_I18N_KEY = "sys.role.rolename.NodeUserManageDep";//上一节点处理人主管部门人员    集团、单位、部门、内部机构负责人    不能设置单位部门？
	public static final String ORGENT_META_KEY_NODEUSERLEADERDEPTMEMBER = "NodeUserLeaderDep";//上一节点处理人分管部门员工
	public static final String ORGENT_META_KEY_NODEUSERLEADEREPTMEMBER_I18N_KEY = "sys.role.rolename.NodeUserLeaderDep";
	/**
	 * Has the same value as ORGENT_META_KEY_SUPER below, so string comparisons treat the two
	 * constants as one key.
	 */
	public static final String ORGENT_META_KEY_SUPERDEPT = "SuperDept";//部门
	public static final String ORGENT_META_KEY_CURRENT_NODE_SUPERACCOUNT = "CurrentNodeSuperAccount";//本节点权限单位的上级单位，格式为"节点权限名称（本节点所属单位的上级单位）"或"节点权限名称（）"
	public static final String ORGENT_META_KEY_SENDERSUPERACCOUNT = "SenderSuperAccount";//起草人所在单位的上级单位
	public static final String ORGENT_META_KEY_NODEUSERSUPERACCOUNT = "NodeUserSuperAccount";//上一节点处理人所在单位的上级单位
	public static final String ORGENT_META_KEY_SUPERACCOUNT = "SuperAccount";//单位
	public static final String ORGENT_META_KEY_SENDERMEMBERMETADATANODE = "SenderMemberMetadataNode";//起草人所选择的交旁路授权的员工
	public static final String ORGENT_META_KEY_NODEUSERMEMBERMETADATANODE = "NodeUserMemberMetadataNode";//上一节点处理人员所选择的交旁路授权的员工
	public static final String ORGENT_META_KEY_MEMBERMETADATA_NODE_EOF = "MMNEOF";//元数据节点的结束符
	public static final String ORGREL_TYPE_ACCOUNT_ROLE = "Account_Role";
	/**
	 * The only int constant here; all the others are Strings.
	 */
	public static final int TEAM_TYPE_PERSONAL = 1;
	public static final String ORGENT_META_KEY_SUPERDEPMANAGER = "SuperManager";
	public static final String ORGENT_META_KEY_SUPER = "SuperDept";
	public static final String ORGENT_META_KEY_DEPMEMBER = "DeptMember";
	/**
	 * Breaks the sys.role.rolename. pattern used by the other message keys here.
	 */
	public static final String ORGENT_META_KEY_DEPMEMBER_I18N_KEY = "guestbook.leaveword.departmentpeople";
	public static final String ReciprocalRoleReporter="ReciprocalRoleReporter";//后台数据中的主管领导
	public static final String AccountEdocAdminRoleName = "AccountEdocAdmin";//单位公文考核员
	public static final String acountExchangeRoleName = "account_exchange";//单位公文收发员
	public static final String departmentExchangeRoleName = "departmentexchange";//部门公文收发员
	/**
	 * Differs from departmentExchangeRoleName in the case of its first letter after the prefix;
	 * String.equals is case-sensitive, so each value must be used exactly as written.
	 */
	public static final String departmentExchangeRoleName_I18N_KEY = "sys.role.rolename.Departmentexchange";
	public static final String departmentGovdocSendRoleName = "DepartmentGovdocSend";//部门发文管理员
	public static final String departmentGovdocRecRoleName = "DepartmentGovdocRec";//部门收文管理员
	public static final String accountEdocCreateRoleName = "account_edoccreate";//单位公文管理员
	public static final String MemberMetadataRole="MemberMetadataRole";

}
