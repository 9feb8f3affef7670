/*
 * Turns a workflow node's relative-role party id into the concrete members who should handle the
 * node, together with a readable explanation of how they were found. getMatchedUsers unpacks the
 * match context and calls getUserListNode, which reads the party id prefix to pick a subject
 * (sender, current member or previous-node handlers) and a role. It then collects related
 * departments or organization units through the private helpers and gathers each role holder into
 * one list of member posts. Custom roles, external (vjoin) roles and metadata-driven roles take
 * their own paths. The org, process, join-org, metadata and address-book managers are injected
 * through setters and must all be set before matching.
 */
package com.rentedex.ctp.workflow.usermatch;

import com.rentedex.apps.addressbook.manager.AddressBookCustomerFieldInfoManager;
import com.rentedex.apps.addressbook.manager.AddressBookManager;
import com.rentedex.apps.addressbook.po.AddressBook;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.metadata.manager.MetadataColumnManager;
import com.rentedex.ctp.organization.OrgConstants.ExternalType;
import com.rentedex.ctp.organization.OrgConstants.MemberPostType;
import com.rentedex.ctp.organization.OrgConstants.ORGENT_TYPE;
import com.rentedex.ctp.organization.OrgConstants.ROLE_BOND;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.manager.WorkflowCustomRoleInvokeManager;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;
import com.rentedex.ctp.workflow.wapi.HumenNodeMatchAbstract;
import com.rentedex.ctp.workflow.wapi.WorkflowCustomRoleManager;
import com.rentedex.ctp.workflow.wapi.WorkflowNodeUsersMatchResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/***
 * 匹配相对角色人员，如发起人的部门管理员
 */
public class RoleMatchImpl extends HumenNodeMatchAbstract{

	public final static Logger log = Logger.getLogger(RoleMatchImpl.class);
	/**
	 * Main source for members, departments, accounts and roles; nearly every lookup in this class
	 * goes through it.
	 */
	private OrgManager orgManager;
	/**
	 * Used only for external (vjoin) roles: resolving a role by code and finding role holders
	 * inside external units.
	 */
	private JoinOrgManagerDirect joinOrgManagerDirect;
	/**
	 * Supplies the display name of a role, resolved against the role's account, for the match
	 * message.
	 */
	private ProcessOrgManager processOrgManager ;
	/**
	 * Loads the metadata column named by a "MemberMetadataRole" or "...MemberMetadataNode" party
	 * id; the other branches do not use it.
	 */
	private MetadataColumnManager metadataColumnManager;
	/**
	 * Gives getMetadataOrgEntity the member's address-book record, whose custom field holds the
	 * linked member or department id.
	 */
	private AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager;
	/**
	 * Supplies the reflective getter for a metadata column name, so the field value can be read
	 * from the address-book record.
	 */
	protected AddressBookManager addressBookManager;
	
	public void setMetadataColumnManager(MetadataColumnManager metadataColumnManager) {
		this.metadataColumnManager = metadataColumnManager;
	}

	public void setAddressBookCustomerFieldInfoManager(AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager) {
		this.addressBookCustomerFieldInfoManager = addressBookCustomerFieldInfoManager;
	}

	public void setAddressBookManager(AddressBookManager addressBookManager) {
		this.addressBookManager = addressBookManager;
	}

	/**
	 * Category key of this matcher; always "default".
	 */
	public String getCatagory() {
		return "default";
	}

	/**
	 * Comma-separated type ids this matcher answers to: node parties and role parties.
	 */
	public String getTypeId() {
		return "Node,Role";
	}

	/**
	 * Localized label of this match type; it is stamped on every result as the node org type and
	 * used in error messages.
	 */
	public String getTypeName() {
		return ResourceUtil.getString("workflow.match.log.matchType.relativeRole");
	}

	/**
	 * Fixed order value 0 for this matcher.
	 */
	public int getOrder() {
		return 0;
	}

	/**
	 * Ignores the form data and master id and only wraps the previous node id as an org VO of type
	 * Role.
	 */
	public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType,String preNodeId, Map<String, Object> formDataMap,
			String baseMasterId) {
		WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
		vo.setId(preNodeId) ;
		vo.setType(ORGENT_TYPE.Role) ;
		return vo;
	}


	/**
	 * Entry point for matching: reads typed values out of matchContext and delegates to
	 * getUserListNode. Any Throwable raised inside the try, including ClassCastException from a
	 * context value of the wrong type, is logged and returned as a result carrying only an error
	 * message. No members are set on that result, and the exception is not rethrown.
	 */
	@SuppressWarnings("unchecked")
	public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId, Map<String, Object> matchContext) throws BusinessException {
		try {
			Long startUserId = (Long)matchContext.get("startUserId");
			Long startAccountId = (Long)matchContext.get("startAccountId");
			Long currentUserId = (Long)matchContext.get("currentUserId");
			Long currentAccountId = (Long)matchContext.get("currentAccountId");
			String partyTypeId = (String)matchContext.get("partyTypeId");
			// Unboxing a missing "rup" or "includeChild" entry throws NullPointerException, which
			// the catch below turns into an error result.
			boolean rup = (Boolean)matchContext.get("rup");
			boolean includeChild = (Boolean)matchContext.get("includeChild");
			String prePartyType = (String)matchContext.get("prePartyType");
			String prePartyRealTypeName = (String)matchContext.get("prePartyRealTypeName");
			String prePartyId = (String)matchContext.get("prePartyId");
			// Ids of every handler of the previous node; when present and non-empty, the helpers
			// match each of them in turn instead of the single prePartyId.
			List<String> allPrePartyId = (List<String>)matchContext.get("allPrePartyId");
			// Form data stored under "CTP_FORM_DATA" is handed through only to custom-role
			// managers.
			Map<String,Object> formFiledValueMap = (Map<String,Object>)matchContext.get("CTP_FORM_DATA");
			// Post scope string; its digits select main ("1"), second ("2"), concurrent ("3") or
			// all ("4") posts, as read by getUserPostByRoleScope and the leader/manager department
			// helpers.
			String rScope = (String)matchContext.get("rScope");
			WorkflowNodeUsersMatchResult result = this.getUserListNode(startUserId, startAccountId, currentUserId, currentAccountId, partyTypeId, partyId, rup, includeChild, prePartyType, prePartyId,allPrePartyId, formFiledValueMap,rScope,prePartyRealTypeName);
           
			result.setNodeOrgType(this.getTypeName());
			return result;
		} catch (Throwable e) {
			WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
			String matchMsg = ResourceUtil.getString("workflow.match.log.matchError",e.getMessage(),this.getTypeName());
			result.setMatchRuleMsg(matchMsg);
			log.error(matchMsg, e);
			result.setNodeOrgType(this.getTypeName());
			return result;
		}
	}
	

	/**
	 * Core resolver. One long if/else chain on the partyId prefix fills the subject
	 * (preNodeType/preNodeId), the role name, the account, several flags and the related
	 * departments or accounts. The shared tail then either delegates to a custom-role manager,
	 * walks the departments and accounts to gather role holders, or takes the external (vjoin)
	 * path. Early returns happen for disabled metadata, the plain "Sender" party, the "Role" party
	 * type and custom roles.
	 */
	private WorkflowNodeUsersMatchResult getUserListNode(Long startUserId,
			Long startAccountId, Long currentUserId, Long currentAccountId,
			String partyTypeId, String partyId, boolean rup,
			boolean includeChild, String prePartyType, String prePartyId,
			List<String>allPrePartyId,Map<String, Object> formDataMap, String rScope, String prePartyRealTypeName) throws BusinessException {
		WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
		List<MemberPost> memberPosts = null;
		Long accountId = null;
		String preNodeType = null;
		String preNodeId = null;
		String role = null;
		// Flags read by the message tail: isSender/isNodeUser/isCurrenter pick the prefix label;
		// isManagerDep/isAdminDep choose the exact-department lookup; isDeptRole/isAccountRole
		// pick the role-type wording.
		boolean isNodeUser = false;
		boolean isSender = false;
		boolean isManagerDep = false;
		boolean isAdminDep = false;
		boolean isCurrenter = false;
		boolean isDeptRole = false;
		boolean isAccountRole = false;
		boolean isVjoinRole = false;
		boolean businessRole = false;//是否是“当前成员本人的兼职部门”逻辑
		
		// Accumulates the whole human-readable explanation; it becomes the result's match rule
		// message.
		StringBuilder allMatchMsg = new StringBuilder("");
		
		// Starting as empty lists lets branches that gather nothing skip the department and
		// account loops.
		List<V3xOrgDepartment> relationDepartments = new ArrayList<V3xOrgDepartment>();
		List<V3xOrgAccount> relationAccounts = new ArrayList<V3xOrgAccount>();
		// Localized name of the relation (department, organization unit, superior department and
		// so on) placed between the subject and the department names in the message.
		String middleName = "";
		StringBuilder middleDesc = new StringBuilder();
		StringBuilder superMiddleDesc = new StringBuilder();//处理存在不同上级部门的情况
		
		// Prefix name of a business-division role's account; it is prepended to middleName, so the
		// message names the division's department.
		String accountName = ""; 
		// Maps three shorthand ids onto the super-department form with role "DepManager". For
		// example "SenderSuperManager" becomes "SenderSuperDeptDepManager" and is then handled by
		// the "SenderSuperDept" branch. Any other id containing "SuperManager" passes through
		// unchanged.
		if(partyId.indexOf("SuperManager") != -1){
			log.warn("partyId1:="+partyId);
			if("SenderSuperManager".equals(partyId)){
				partyId = "SenderSuperDeptDepManager";
			}else if("NodeUserSuperManager".equals(partyId)){
				partyId = "NodeUserSuperDeptDepManager";
			}else if("CurrentNodeSuperManager".equals(partyId)){
				partyId = "CurrentNodeSuperDeptDepManager";
			}
			log.warn("partyId2:="+partyId);
		}
		// Branch order matters: the longer "CurrentNodeSuperDept" and "CurrentNodeSuperAccount"
		// prefixes must be tested before plain "CurrentNode", because startsWith would otherwise
		// send them to the wrong branch.
		if(partyId.startsWith("CurrentNodeSuperDept")){//当前人的上级部门的某角色
			preNodeType = "Member";
			preNodeId = currentUserId.toString();
			// The role is whatever follows the prefix, e.g. "CurrentNodeSuperDept123" gives role
			// "123".
			role = partyId.substring("CurrentNodeSuperDept".length());
			accountId = currentAccountId;
			isSender = false;
			isNodeUser = true;
			isCurrenter = true;
			// A signed all-digit role is a role id; a value too long for a long makes parseLong
			// throw, which getMatchedUsers turns into an error result.
			if(role.matches("-?\\d+")){//自定义角色
				Long roleId = Long.parseLong(role);
				V3xOrgRole v3xorgrole = orgManager.getRoleById(roleId);
				// For a business-division role, the lookup account becomes the role's own account,
				// and accountName takes its prefix name for the message.
				if(v3xorgrole != null && v3xorgrole.getExternalType().intValue() == ExternalType.Interconnect4.ordinal()){//事业部角色
					businessRole = true;
					accountId = v3xorgrole.getOrgAccountId();
					accountName = v3xorgrole.getPreName();
				}
			}
			// getSuperDepartments re-checks the business-division case itself, so passing the
			// adjusted accountId and the role is enough here.
			relationDepartments = this.getSuperDepartments(preNodeType, preNodeId, rScope, accountId,role);
			middleName = ResourceUtil.getString("sys.role.rolename.SuperDept");	
			isDeptRole = true;
		}else if(partyId.startsWith("CurrentNodeSuperAccount")){//上级组织单位
			preNodeType = "Member";
			preNodeId = currentUserId.toString();
			role = partyId.substring("CurrentNodeSuperAccount".length());
			accountId = currentAccountId;
			isSender = false;
			isNodeUser = true;
			isCurrenter = true;
			// A null account makes getSuperAccounts start from the member's main and concurrent
			// accounts rather than from currentAccountId.
			relationAccounts = this.getSuperAccounts(preNodeType, preNodeId, null);
			middleName = ResourceUtil.getString("org.account_form.superior.label");
			isAccountRole = true;
		}else if(partyId.startsWith("CurrentNode")){//当前成员本人的某个角色
			//partyId=CurrentNode8668960505028814755
			preNodeType = "Member";
			preNodeId = currentUserId.toString();
			role = partyId.substring("CurrentNode".length());
			accountId = currentAccountId;
			isSender = false;
			isNodeUser = true;
			isCurrenter = true;
			// After "MemberMetadataRole" comes a metadata column id; Long.valueOf throws on
			// non-digits, and that failure ends in the catch of getMatchedUsers.
			if(role.startsWith("MemberMetadataRole")){
				isAccountRole = false;
				isDeptRole = false;
				String metadataId = role.substring("MemberMetadataRole".length());
				MetadataColumnBO metadataColumn = this.metadataColumnManager.getCtpMetadataColumnById(Long.valueOf(metadataId));
				//元数据已删除或者已停用，返回提示信息
				if(metadataColumn == null || metadataColumn.getIsEnable() !=1){
					String metadataColumnName = "";
					if(metadataColumn !=null){
						metadataColumnName = metadataColumn.getLabel();
					}
					allMatchMsg.append(ResourceUtil.getString("workflow.label.msg.member.metadata.disable", metadataColumnName));
					// Returns at once with only the message set, so no member posts or members are
					// produced for a disabled or deleted column.
					result.setMatchRuleMsg(allMatchMsg.toString());
					return result;
				}
				middleName = metadataColumn.getLabel();
				// The column is expected to reference a member, because the entity found is cast
				// to V3xOrgMember.
				V3xOrgEntity entity = this.getMetadataOrgEntity(preNodeId, metadataColumn);
				if(entity != null){
					// With memberPosts already non-null, the tail does not replace it with an
					// empty UniqueList, and no departments are gathered, so this single main post
					// reaches the final result.
					memberPosts = new ArrayList<MemberPost>();
					memberPosts.add(MemberPost.createMainPost((V3xOrgMember)entity));
					result.setMemberPosts(memberPosts);
				}
			}else{
				if(role.matches("-?\\d+")){//自定义角色
					Long roleId = Long.parseLong(role);
					V3xOrgRole v3xorgrole = orgManager.getRoleById(roleId);
					if(v3xorgrole != null && v3xorgrole.getExternalType().intValue() == ExternalType.Interconnect4.ordinal()){//事业部角色
						businessRole = true;
						accountId = v3xorgrole.getOrgAccountId();
						accountName = v3xorgrole.getPreName();
					}
				}
				// A business-division role takes the member's business departments in that account
				// rather than filtering posts by rScope.
				if(businessRole){
					relationDepartments = this.getMyDepartments(preNodeType, preNodeId, rScope, accountId,true);
					middleName = ResourceUtil.getString("workflow.branchGroup.2");//部门 [部门负责人,当前人]
					isDeptRole = true;
				}else{
					// Picks between account-bound and department-bound handling by the role's bond
					// in the resolved account.
					isAccountRole = this.isAccountRole(role, accountId,currentAccountId);
					if(isAccountRole){
						relationAccounts = this.getMyAccounts(preNodeType, preNodeId,accountId);	
						middleName = ResourceUtil.getString("workflow.branchGroup.1");//组织单位
					}else{
						relationDepartments = this.getMyDepartments(preNodeType, preNodeId, rScope, accountId,false);
						middleName = ResourceUtil.getString("workflow.branchGroup.2");//部门
						isDeptRole = true;
					}
				}
			}
		}else if (partyId.startsWith("SenderSuperDept")) {//发起人的上级部门的某角色
			preNodeType = "Member";
			preNodeId = startUserId.toString();
			role = partyId.substring("SenderSuperDept".length());
			accountId = startAccountId;
			isSender = true;
			isNodeUser = false;
			if(role.matches("-?\\d+")){//自定义角色
				Long roleId = Long.parseLong(role);
				V3xOrgRole v3xorgrole = orgManager.getRoleById(roleId);
				if(v3xorgrole != null && v3xorgrole.getExternalType().intValue() == ExternalType.Interconnect4.ordinal()){//事业部角色
					businessRole = true;
					accountId = v3xorgrole.getOrgAccountId();
					accountName = v3xorgrole.getPreName();
				}
			}
			relationDepartments = this.getSuperDepartments(preNodeType, preNodeId, rScope, accountId,role);
			middleName = ResourceUtil.getString("sys.role.rolename.SuperDept");	
			isDeptRole = true;
		} else if(partyId.startsWith("NodeUserSuperDept")){//上一节点人的上级部门的某角色
			preNodeType = prePartyType;
			preNodeId = prePartyId;
			role = partyId.substring("NodeUserSuperDept".length());
			isSender = false;
			isNodeUser = true;
			if(role.matches("-?\\d+")){//自定义角色
				Long roleId = Long.parseLong(role);
				V3xOrgRole v3xorgrole = orgManager.getRoleById(roleId);
				if(v3xorgrole != null && v3xorgrole.getExternalType().intValue() == ExternalType.Interconnect4.ordinal()){//事业部角色
					businessRole = true;
					accountId = v3xorgrole.getOrgAccountId();
					accountName = v3xorgrole.getPreName();
				}
			}
			relationDepartments = this.getNodeUserSuperDepts(allPrePartyId, rScope, preNodeType, preNodeId, role);
			middleName = ResourceUtil.getString("sys.role.rolename.SuperDept");	
			isDeptRole = true;
		}else if(partyId.startsWith("SenderManageDep")){//发起人的管理部门
			isSender = true;
			isNodeUser = false;
			isManagerDep = true;
			preNodeType = "Member";
			preNodeId = startUserId.toString();
			// "SenderSuperDept" and "SenderManageDep" are both 15 characters, so this substring
			// yields the role after the "SenderManageDep" prefix.
			role = partyId.substring("SenderSuperDept".length());//前缀与SenderManageDep等长
			accountId = startAccountId;
			// A blank scope defaults to "4", so departments managed in every post are included.
			if("".equals(rScope.trim())){
				rScope = "4";
			}
			if(role.matches("-?\\d+")){//自定义角色
				Long roleId = Long.parseLong(role);
				V3xOrgRole v3xorgrole = orgManager.getRoleById(roleId);
				if(v3xorgrole != null && v3xorgrole.getExternalType().intValue() == ExternalType.Interconnect4.ordinal()){//事业部角色
					businessRole = true;
					accountId = v3xorgrole.getOrgAccountId();
					accountName = v3xorgrole.getPreName();	
					// A business-division role always uses scope "4", so all managed departments
					// in the role's account are considered.
					rScope = "4";
				}
			}
			// getManagerDepartments returns null when the subject id is not numeric; the
			// department loop below skips a null list.
			relationDepartments = this.getManagerDepartments(preNodeType, preNodeId, rScope, accountId);
			middleName = ResourceUtil.getString("sys.role.rolename.ManageDep");	
			isDeptRole = true;
		}else if(partyId.startsWith("SenderLeaderDep")){//发起人的领导部门
			isSender = true;
			isNodeUser = false;
			isAdminDep = true;
			preNodeType = "Member";
			preNodeId = startUserId.toString();
			// "SenderLeaderDep" is also 15 characters long, the same length as "SenderSuperDept",
			// so the role after the prefix is taken correctly.
			role = partyId.substring("SenderSuperDept".length());//前缀与SenderLeaderDep等长
			accountId = startAccountId;
			if("".equals(rScope.trim())){
				rScope = "4";
			}
			if(role.matches("-?\\d+")){//自定义角色
				Long roleId = Long.parseLong(role);
				V3xOrgRole v3xorgrole = orgManager.getRoleById(roleId);
				if(v3xorgrole != null && v3xorgrole.getExternalType().intValue() == ExternalType.Interconnect4.ordinal()){//事业部角色
					businessRole = true;
					accountId = v3xorgrole.getOrgAccountId();
					accountName = v3xorgrole.getPreName();	
				}
			}
			 relationDepartments = this.getLeadDepartments(preNodeType, preNodeId, rScope, accountId);
			middleName = ResourceUtil.getString("sys.role.rolename.LeaderDep");	
			isDeptRole = true;	
		}else if(partyId.startsWith("NodeUserManageDep")){//前节点人的管理部门
			isSender = false;
			isNodeUser = true;
			isManagerDep = true;
			preNodeType = "Member";
			// A current user id of -1 means there is no current handler, so the sender stands in
			// as the subject.
			preNodeId = currentUserId.longValue() == -1L?startUserId.toString():currentUserId.toString();
			role = partyId.substring("NodeUserManageDep".length());
			accountId = null;
			// A blank scope becomes "13": in getManagerDepartments, "13" has no "4" but contains
			// both "1" and "3". Departments managed in the main-post account and in every other
			// concurrent account are therefore gathered.
			if("".equals(rScope.trim())){
				rScope = "13";//当前节点人的管理部门
			}
			if (role.matches("-?\\d+")) {// 自定义角色
				Long roleId = Long.parseLong(role);
				V3xOrgRole v3xorgrole = orgManager.getRoleById(roleId);
				if (v3xorgrole != null && v3xorgrole.getExternalType().intValue() == ExternalType.Interconnect4.ordinal()) {// 事业部角色
					businessRole = true;
					accountId = v3xorgrole.getOrgAccountId();
					accountName = v3xorgrole.getPreName();
					rScope = "4";
				}
			}
			// Each previous handler's managed departments are collected when allPrePartyId is
			// filled; otherwise only the current or sender id set above is used.
			relationDepartments = this.getNodeUserManageDeps(allPrePartyId, rScope, accountId, preNodeType, preNodeId);
			middleName = ResourceUtil.getString("sys.role.rolename.ManageDep");	
			isDeptRole = true;
		}else if(partyId.startsWith("NodeUserLeaderDep")){//前节点人的领导部门
			isSender = false;
			isNodeUser = true;
			isAdminDep = true;
			preNodeType = "Member";
			preNodeId = currentUserId.longValue() == -1L?startUserId.toString():currentUserId.toString();
			role = partyId.substring("NodeUserLeaderDep".length());
			accountId = null;
			if("".equals(rScope.trim())){
				rScope = "13";//当前节点人的领导部门
			}
			if (role.matches("-?\\d+")) {// 自定义角色
				Long roleId = Long.parseLong(role);
				V3xOrgRole v3xorgrole = orgManager.getRoleById(roleId);
				if (v3xorgrole != null && v3xorgrole.getExternalType().intValue() == ExternalType.Interconnect4.ordinal()) {// 事业部角色
					businessRole = true;
					accountId = v3xorgrole.getOrgAccountId();
					accountName = v3xorgrole.getPreName();
					rScope = "4";
				}
			}
			// Same collection as the manage-department case, but through getLeadDepartments for
			// departments the subject leads.
			relationDepartments = this.getNodeUserLeaderDeps(allPrePartyId, rScope, accountId, preNodeType, preNodeId);
			middleName = ResourceUtil.getString("sys.role.rolename.LeaderDep");//领导部门
			isDeptRole = true;
		}
		else if(partyId.startsWith("SenderSuperAccount")){//发起人的上级组织单位
			preNodeType = "Member";
			preNodeId = startUserId.toString();
			role = partyId.substring("SenderSuperAccount".length());
			accountId = startAccountId;
			// Passing startAccountId limits the result to the parent unit of that single account,
			// unlike the current-member variant, which passes null.
			relationAccounts = this.getSuperAccounts(preNodeType, preNodeId, accountId);
			isNodeUser = false;
			isSender = true;
			middleName = ResourceUtil.getString("org.account_form.superior.label");	
			isAccountRole = true;
		}else if(partyId.startsWith("NodeUserSuperAccount")){//前节点人的上级组织单位
			preNodeType = prePartyType;
			preNodeId = prePartyId;
			isNodeUser = true;
			isSender = false;
			role = partyId.substring("NodeUserSuperAccount".length());
			// The empty relationAccounts passed in is replaced by the helper's list whichever path
			// it takes.
			relationAccounts = this.getNodeUserSuperAccounts(allPrePartyId, preNodeType, preNodeId, relationAccounts);
			middleName = ResourceUtil.getString("org.account_form.superior.label");	
			isAccountRole = true;
		}else if(partyId.equals("Sender")){
			memberPosts = this.getSender(startUserId);
			result.setMemberPosts(memberPosts);
			result.setMatchRuleMsg(WorkflowUtil.getMemberNamesByMemberPost(memberPosts).toString());
			return result;
		}else if(partyId.startsWith("SenderMemberMetadataNode")){
			preNodeType = "Member";
			preNodeId = startUserId.toString();
			int preIndex = partyId.indexOf("SenderMemberMetadataNode");
			int afterIndex = partyId.indexOf("MMNEOF");
			String metadataId = partyId.substring(preIndex+"SenderMemberMetadataNode".length(), afterIndex);
			MetadataColumnBO metadataColumn = this.metadataColumnManager.getCtpMetadataColumnById(Long.valueOf(metadataId));
			//元数据已删除或者已停用，返回提示信息
			if(metadataColumn == null || metadataColumn.getIsEnable() !=1){
				String metadataColumnName = "";
				if(metadataColumn !=null){
					metadataColumnName = metadataColumn.getLabel();
				}
				allMatchMsg.append(ResourceUtil.getString("workflow.label.msg.member.metadata.disable", metadataColumnName));
				result.setMatchRuleMsg(allMatchMsg.toString());
				return result;
			}
			middleName = metadataColumn.getLabel();
			V3xOrgEntity entity = this.getMetadataOrgEntity(preNodeId, metadataColumn);
			if(entity != null){
				relationDepartments = new ArrayList<V3xOrgDepartment>();
				// The column is expected to reference a department, because the entity is cast to
				// V3xOrgDepartment and used as the only related department.
				relationDepartments.add((V3xOrgDepartment)entity);
			}
			// When nothing follows the marker, role stays null.
			if(!partyId.endsWith("MMNEOF")){
				role = partyId.substring(afterIndex + "MMNEOF".length());
			}
			accountId = startAccountId;
			isSender = true;
			isNodeUser = false;
			isDeptRole = true;
		}else if(partyId.startsWith("NodeUserMemberMetadataNode")){
			preNodeType = prePartyType;
			preNodeId = prePartyId;
			int preIndex = partyId.indexOf("NodeUserMemberMetadataNode");
			int afterIndex = partyId.indexOf("MMNEOF");
			String metadataId = partyId.substring(preIndex + "NodeUserMemberMetadataNode".length(), afterIndex);
			MetadataColumnBO metadataColumn = this.metadataColumnManager.getCtpMetadataColumnById(Long.valueOf(metadataId));
			//元数据已删除或者已停用，返回提示信息
			if(metadataColumn == null || metadataColumn.getIsEnable() !=1){
				String metadataColumnName = "";
				if(metadataColumn !=null){
					metadataColumnName = metadataColumn.getLabel();
				}
				allMatchMsg.append(ResourceUtil.getString("workflow.label.msg.member.metadata.disable", metadataColumnName));
				result.setMatchRuleMsg(allMatchMsg.toString());
				return result;
			}
			middleName = metadataColumn.getLabel();
			V3xOrgEntity entity = this.getMetadataOrgEntity(preNodeId, metadataColumn);
			if(entity != null){
				relationDepartments = new ArrayList<V3xOrgDepartment>();
				relationDepartments.add((V3xOrgDepartment)entity);
			}
			if(!partyId.endsWith("MMNEOF")){
				role = partyId.substring(afterIndex + "MMNEOF".length());
			}
			isSender = false;
			isNodeUser = true;
			isDeptRole = true;
		}else if(partyId.startsWith("Sender")||partyId.startsWith("NodeUser")){
			preNodeType = "Member";
			preNodeId = startUserId.toString();
			role = partyId.substring("Sender".length());
			accountId = startAccountId;
			isSender = true;
			isNodeUser = false;
			if(partyId.startsWith("NodeUser")){
				accountId = null;
				isSender = false;
				isNodeUser = true; 
				preNodeType = prePartyType;
				preNodeId = prePartyId;
				role = partyId.substring("NodeUser".length());
			}
			//partyId=SVjoin77171  /绑定到角色
			if(role.startsWith("SVjoin")){
				String roleIdTemp = role.substring("SVjoin".length());
				if(WorkflowUtil.isLong(roleIdTemp)){
					role = roleIdTemp;
				}
			}
			// The role is resolved in accountId when set, else in currentAccountId. A current
			// account of -1 falls back to startAccountId, so a NodeUser party with no current
			// account resolves roles in the sender's account.
			Long roleAccountId = null==accountId?currentAccountId:accountId;
			if(roleAccountId == -1L){
				roleAccountId = startAccountId;
			}
			// Unlike the current-member metadata branch, this path also fills the result's member
			// list directly.
			if(role.startsWith("MemberMetadataRole")){
				isAccountRole = false;
				isDeptRole = false;
				String metadataId = role.substring("MemberMetadataRole".length());
				MetadataColumnBO metadataColumn = this.metadataColumnManager.getCtpMetadataColumnById(Long.valueOf(metadataId));
				//元数据已删除或者已停用，返回提示信息
				if(metadataColumn == null || metadataColumn.getIsEnable() !=1){
					String metadataColumnName = "";
					if(metadataColumn !=null){
						metadataColumnName = metadataColumn.getLabel();
					}
					allMatchMsg.append(ResourceUtil.getString("workflow.label.msg.member.metadata.disable", metadataColumnName));
					result.setMatchRuleMsg(allMatchMsg.toString());
					return result;
				}
				middleName = metadataColumn.getLabel();
				V3xOrgEntity entity = this.getMetadataOrgEntity(preNodeId, metadataColumn);
				if(entity != null){
					memberPosts = new ArrayList<MemberPost>();
					memberPosts.add(MemberPost.createMainPost((V3xOrgMember)entity));
					result.setMemberPosts(memberPosts);
					List<V3xOrgMember> members = new ArrayList<V3xOrgMember>();
					members.add((V3xOrgMember)entity);
					result.setMembers(members);
				}
			}else if(this.isVjoinRole(role,roleAccountId)){//角色为外部人员和互联单位时 直接按多叉树向下查找外部人员
				isAccountRole = false;
				isDeptRole = false;
				middleName = ResourceUtil.getString("sys.role.rolename.vjoinOuterAccount");//外部组织单位
				isVjoinRole = true;
			}else{
				// Apart from metadata and external roles, this mirrors the current-member branch,
				// but through the get-relation helpers, which also iterate allPrePartyId.
				if(role.matches("-?\\d+")){//自定义角色
					Long roleId = Long.parseLong(role);
					V3xOrgRole v3xorgrole = orgManager.getRoleById(roleId);
					if(v3xorgrole != null && v3xorgrole.getExternalType().intValue() == ExternalType.Interconnect4.ordinal()){//事业部角色
						businessRole = true;
						accountId = v3xorgrole.getOrgAccountId();
						accountName = v3xorgrole.getPreName();
					}
				}
				if(businessRole){
					relationDepartments = this.getRelationDepartments(allPrePartyId, rScope, accountId, preNodeType, preNodeId,true);
					middleName = ResourceUtil.getString("workflow.branchGroup.2");//部门 [部门负责人,当前人]
					isDeptRole = true;
				}else{
					isAccountRole = this.isAccountRole(role, accountId,currentAccountId);
					if(isAccountRole){
						relationAccounts = this.getRelationAccounts(allPrePartyId, accountId, preNodeType, preNodeId);	
						middleName = ResourceUtil.getString("workflow.branchGroup.1");//组织单位
					}else{
						relationDepartments = this.getRelationDepartments(allPrePartyId, rScope, accountId, preNodeType, preNodeId,false);
						middleName = ResourceUtil.getString("workflow.branchGroup.2");//部门 [部门负责人,当前人]
						isDeptRole = true;
					}
				}
			}
		}else{
			// Any other id with party type "Role" returns all holders of that role directly. Other
			// types continue below with no departments or accounts gathered.
			if("Role".equals(partyTypeId)){
				memberPosts = orgManager.getMemberPostByType(partyTypeId, partyId);
				result.setMemberPosts(memberPosts);
				return result;
			}
		}
		/**************************************非外部人员角色处理，外部人员角色走多叉树向下查询********************************************/
		if(!isVjoinRole){ 
			boolean isExternal = false;//判断前一结点的值是否存在外部人员
			// Only member-type subjects are checked for being external; department subjects never
			// mark the subject external.
			if (Strings.isNotBlank(preNodeType) && !"Department".equals(preNodeType)) {
				isExternal = isExternalMember(preNodeId);
			}
			String prefixName = "";
			StringBuilder prefixDesc = new StringBuilder("");
			if(isSender){
				prefixName = ResourceUtil.getString("workflow.branch.sender");//发起人
				// The prefix names the sender and marks an external sender with the
				// collaborating-member label.
				prefixDesc.append(orgManager.getMemberById(startUserId).getName());
				if(isExternal){
					prefixDesc.append("("+ResourceUtil.getString("org.JoinMember.label")+")");//协作员工
				}
			}else {
				if(isNodeUser){
					if(isCurrenter){
						prefixName = ResourceUtil.getString("sys.role.rolename.CurrentNode");//当前成员本人
					}else{
						prefixName = ResourceUtil.getString("workflow.sys.role.rolename.nodeuser");//上一节点人
					}
				}
			}
			
			// Recomputes the role's account with the same rule as in the generic branch, because
			// that earlier variable is scoped to its branch.
			Long roleAccountId = null==accountId?currentAccountId:accountId;
			if(roleAccountId == -1L){
				roleAccountId = startAccountId;
			}
			String roleDisplayName = this.processOrgManager.getRoleShowNameByName(role, roleAccountId);//角色名称
			// Adds the role kind (fixed, relative or user) in brackets when getRoleTypeName finds
			// one.
			String roleType = this.getRoleTypeName(role, accountId, currentAccountId);//角色类型[相对角色/固定角色]
			if(Strings.isNotBlank(roleType)){
				roleDisplayName += "("+roleType+")";
			}
			// For a department-type previous node, preNodeId may be a comma-separated list of
			// department ids, and each is shown with its prefix name, separated by "、".
			if(null != preNodeType && isNodeUser){
				if(!"Member".equals(preNodeType)){//上一节点为部门
					prefixDesc.append(ResourceUtil.getString("workflow.branchGroup.2")+":");//部门
					String[] deptIds = preNodeId.split(",");
					for (int i = 0; i < deptIds.length; i++) {
						V3xOrgDepartment department = orgManager.getDepartmentById(Long.parseLong(deptIds[i]));
						if(i>0){
							prefixDesc.append("、");
						}
						prefixDesc.append(department.getPreName() + department.getName());
					}
				}else{
					// With several previous handlers, the prefix shows the "all" label rather than
					// listing names.
					if(allPrePartyId != null && !allPrePartyId.isEmpty()){//所有人
						prefixDesc.append(ResourceUtil.getString("workflow.label.matchUpType.all"));//所有人
					}else{
						V3xOrgMember member = orgManager.getMemberById(Long.parseLong(preNodeId));
						prefixDesc.append(ResourceUtil.getString("workflow.label.msg.lastHandler")+":").append(member.getName());//上一节点处理人
						if(isExternal){
							prefixDesc.append(ResourceUtil.getString("workflow.match.log.outerStaff"));//协作人员
						}
					}
				}
			}
			/**************************************自定义角色处理********************************************/
			WorkflowCustomRoleManager customRole = WorkflowCustomRoleInvokeManager.getManagerByRoleName(role);
			// A registered custom-role manager takes over matching entirely and returns early; the
			// department and account gathering below is skipped for it.
			if(customRole != null){//自定义角色
				List<V3xOrgMember> customMembers = null;
				if(allPrePartyId != null && !allPrePartyId.isEmpty()){
					//上一节点的所有处理人去重后逐人匹配，每个人的结果都汇总进来
					List<String> uniqueMember = new ArrayList<String>(allPrePartyId.size());
					List<V3xOrgMember> allMembers = new ArrayList<V3xOrgMember>();
					for(String mId : allPrePartyId){
						if(uniqueMember.contains(mId)){
							continue;
						}else{
							uniqueMember.add(mId);
						}
						
						List<V3xOrgMember> tempMembers = customRole.getMatcherMember(mId, preNodeType, accountId, rup,startAccountId.toString(), startUserId.toString(), currentUserId.toString(), formDataMap);
						if(tempMembers != null){
							allMembers.addAll(tempMembers);
						}
					}
					customMembers = allMembers;
				}else{
					customMembers = customRole.getMatcherMember(preNodeId, preNodeType, accountId, rup,startAccountId.toString(), startUserId.toString(), currentUserId.toString(), formDataMap);
				}
				memberPosts = WorkflowUtil.convertMembersToMemberPosts(customMembers);
				result.setMemberPosts(memberPosts);
				
				StringBuilder preString = new StringBuilder(prefixName);
				// The custom-role message shows the subject label, then either "empty" or the
				// bracketed subject description.
				if(Strings.isBlank(prefixDesc.toString())){
					preString.append(ResourceUtil.getString("workflow.label.empty"));//空
				}else{
					preString.append("[").append(prefixDesc).append("]");
				}
				allMatchMsg.append(ResourceUtil.getString("workflow.match.log.formFiledMatchRet",preString.toString(),WorkflowUtil.getMemberNamesByMemberPost(memberPosts),1,roleDisplayName));
				result.setMatchRuleMsg(allMatchMsg.toString());
				return result;
			}
			// "DeptMember" means every member of the department, not holders of a named role.
			boolean isDepMember = "DeptMember".equals(role);//是否是部门成员
			if(null == memberPosts){
				memberPosts = new UniqueList<MemberPost>(); //有些项目部存在重复的人员
			}
			List<V3xOrgMember> myDepartmentMemberList = new ArrayList<V3xOrgMember>();
			List<V3xOrgMember> otherDepartmentMemberList = new ArrayList<V3xOrgMember>();
			// k counts the distinct superior departments named in superMiddleDesc; when it is
			// positive, the message splits own-department and superior-department holders.
			int k = 0;
			Set<Long> myDeptIds = new HashSet<Long>();//部门ID（我的部门）
			// When the subject is a single external member, no departments or accounts are
			// searched, so memberPosts stays empty while the message is still built.
			if (!(isExternal&&(allPrePartyId == null || allPrePartyId.isEmpty()))) {
			/**************************************[部门]********************************************/
			if(relationDepartments != null && !relationDepartments.isEmpty()){
				int j = 0;
				// Departments can repeat when several previous handlers share one, because the
				// helpers concatenate per-handler lists; each department id is processed once.
				List<Long> uniqueDep = new ArrayList<Long>(); 
				
				for (V3xOrgDepartment dep : relationDepartments) {
					if(uniqueDep.contains(dep.getId())){
						continue;
					}else{
						uniqueDep.add(dep.getId());
					}
					
					Long depId = dep.getId();
					 dep.getOrgAccountId();
					List<MemberPost> tempMembers = null;
					if (isDepMember) {
						// Passes the negation of includeChild to the department member lookup.
						tempMembers = orgManager.getMemberPostByDepartment(depId, !includeChild);
						if(Strings.isNotEmpty(tempMembers)){
							addTOUnqiueList(memberPosts, tempMembers);
						}
					} else {
						// Only when the subject is the sender or a previous node user and the
						// branch is manage or leader department is the role read strictly in that
						// department. Every other case goes through getMembersByDepartmentRole,
						// which honours rup.
						if(!(isSender || isNodeUser) || !(isManagerDep || isAdminDep)){
							tempMembers = getMembersByDepartmentRole(depId, role, rup);
						}else{
							tempMembers = orgManager.getMemberPostByDepartmentRole(depId, role);//在本部门中查当前(上一节点/发起者)人的管理角色的人放入
						}
						if(Strings.isNotEmpty(tempMembers)){
							addTOUnqiueList(memberPosts, tempMembers);
						}
					}
					
					if (j > 0) {
						middleDesc.append(",");
					}
					middleDesc.append(dep.getPreName() + dep.getName());
					// With rup, holders can come from ancestor departments. Each holder is checked
					// to see whether the role is held in this department or in an ancestor, so the
					// message can group them separately.
					if(rup && null != tempMembers && !tempMembers.isEmpty()){//上溯需要处理上级部门领导合并一块展示效果
						//1、查找所有上级部门
						//2、查找当前部门是否有/上级部门是否有
						List<V3xOrgDepartment> allParentDept = orgManager.getAllParentDepartments(depId);
						Map<Long,V3xOrgDepartment> allParentDeptMap = new HashMap<Long,V3xOrgDepartment>();
						if(null != allParentDept){
							for (V3xOrgDepartment v3xOrgDepartment : allParentDept) {
								allParentDeptMap.put(v3xOrgDepartment.getId(), v3xOrgDepartment);
							}
						}
						for (MemberPost memberPost : tempMembers) {
							V3xOrgMember v3xOrgMember = orgManager.getMemberById(memberPost.getMemberId());
							//从members中判断人是当前部门还是上级部门的
							Long myDeptId = v3xOrgMember.getOrgDepartmentId();//只能获取到当前人所在的部门暂无法区分是主岗还是兼岗的部门信息，口径是兼岗不处理该情况
							V3xOrgDepartment myDept = null;
							//先判断是否是当前部门的领导
							boolean isThisDeptRole = orgManager.isRole(v3xOrgMember.getId(), depId,role,new MemberPostType[]{});
							if(!isThisDeptRole){
								//暂只处理主岗所在部门是上级部门
								if(!allParentDeptMap.isEmpty()){
									for (V3xOrgDepartment v3xOrgDepartment : allParentDept) {
										boolean isSuperThisDeptRole = orgManager.isRole(v3xOrgMember.getId(), v3xOrgDepartment.getId(), role,new MemberPostType[]{});
										if(isSuperThisDeptRole){//有多个上级部门时，有可能是其他部门的
											myDeptId = v3xOrgDepartment.getId();;
											myDept = v3xOrgDepartment;
											break;
										}
									}
								}else{
									myDeptId = depId;
								}
							}else{
								myDeptId = depId;
							}
							// Example: department D under parent P, where holder M has the role
							// only in P. myDeptId becomes P, not D, so M goes to the
							// other-department list and P is named in superMiddleDesc.
							if(depId.longValue() == myDeptId.longValue()){
								myDepartmentMemberList.add(v3xOrgMember);
							}else{
								// Each superior department is named once. The first opens the
								// localized superior-department label and "[", and later ones are
								// joined with "、".
								if(!myDeptIds.contains(myDeptId)){
									if(null == myDept){
										myDept = orgManager.getDepartmentById(myDeptId);
									}
									if(k == 0){
										superMiddleDesc.append(ResourceUtil.getString("sys.role.rolename.SuperDept")+"[");
				    					superMiddleDesc.append(myDept.getPreName() + myDept.getName());
									}else{
										superMiddleDesc.append("、").append(myDept.getPreName() + myDept.getName());
									}
			    					k++;
			    					myDeptIds.add(myDeptId);
								}
								otherDepartmentMemberList.add(v3xOrgMember);
							}
						}
					}
					j ++;
				}
				// Closes the bracket only if at least one superior department was written.
				if(k>0){
					superMiddleDesc.append("]");
				}
			}
			/**************************************[组织单位]********************************************/
			if(relationAccounts != null && !relationAccounts.isEmpty()){
				int j = 0;
				List<Long> uniqueAccount = new ArrayList<Long>();
				for (V3xOrgAccount v3xOrgAccount : relationAccounts) {
					if(uniqueAccount.contains(v3xOrgAccount.getId())){
						continue;
					}else{
						uniqueAccount.add(v3xOrgAccount.getId());
					}
					Long parentUnitId = v3xOrgAccount.getId();
					boolean isAccountRole1 = false;
					// The role name is mapped to the unit's equivalent role, which may come back
					// as an id or as a name.
					String roleId = orgManager.getRoleByOtherBenchmarkRole(role, parentUnitId);
					if(null != roleId && !"".equals(roleId)){
						V3xOrgRole r = roleId.matches("-?\\d+") ? orgManager.getRoleById(Long.valueOf(roleId)) : orgManager.getRoleByName(roleId, parentUnitId);
						if(null != r){
							if(r.getBond()==ROLE_BOND.ACCOUNT.ordinal()){
								isAccountRole1 = true;
							}
						}
					}
					if(isAccountRole1){
						List<MemberPost> temp = this.getMembersByAccountRole(parentUnitId, role, rup);
						this.addTOUnqiueList(memberPosts, temp);
					}
					if(j>0){
						middleDesc.append(",");
					}
					middleDesc.append(v3xOrgAccount.getName());
					j++;
				}
			}
			}
			// The message is assembled as: prefix[subject] of relation[names] of role type[role
			// name] is members. Metadata roles end with the member result label instead of the
			// role type.
			String roleTypeName = "";//固定角色/相对角色/自定义角色/类型绑定
			String roleTypeDesc = "";//补充描述：部门名称/单位名称
			if(isDeptRole){//部门相关角色补充描述部门名称
				if(isDepMember){
					roleTypeName = (ResourceUtil.getString("workflow.sys.role.rolename.deptmember"));//部门成员
					if(!includeChild){
						roleTypeName += "("+ResourceUtil.getString("workflow.branchGroup.2.5")+")";//不包括子部门
					}
				}else{
					roleTypeName = (ResourceUtil.getString("workflow.match.log.matchType.deptRole"));//部门相关角色
				}
				// Only named roles append the display name; "DeptMember" is already fully
				// described by its type label.
				if(!isDepMember){ 
					roleTypeDesc = roleDisplayName;//如：发起人的直接上级[直接上级]
				}
			}else if(isAccountRole){
				roleTypeName = ResourceUtil.getString("workflow.match.log.matchType.accountRole");//组织单位角色
				roleTypeDesc = roleDisplayName;
			}
			StringBuilder membersBuilder = WorkflowUtil.getMemberNamesByMemberPost(memberPosts);
			allMatchMsg.append(prefixName);//前缀人名称
			if(Strings.isBlank(prefixDesc.toString())){
				allMatchMsg.append(ResourceUtil.getString("workflow.label.empty2"));//空
			}else{
				 allMatchMsg.append("[").append(prefixDesc).append("]");
			}
			if(Strings.isNotBlank(middleName)){
				// For a business-division role, the division's prefix name is placed before the
				// relation label.
				middleName = accountName + middleName;
				allMatchMsg.append(ResourceUtil.getString("workflow.label.msg.of"));
				// Metadata roles name the linked relation without a bracketed department list.
				if(role != null && role.startsWith("MemberMetadataRole")){
					allMatchMsg.append(middleName);//如：某人的 部门
				}else{
					allMatchMsg.append(middleName).append("[");//如：事业部角色[
					if(Strings.isNotBlank(middleDesc.toString())){
						allMatchMsg.append(middleDesc);//部门名称
					}else{
						allMatchMsg.append(ResourceUtil.getString("workflow.label.empty2"));//空
					}
					allMatchMsg.append("]");
				}
			}
			if(role != null && role.startsWith("MemberMetadataRole")){
				allMatchMsg.append(ResourceUtil.getString("workflow.label.msg.of"));
				allMatchMsg.append(ResourceUtil.getString("workflow.match.user.result"));//人员结果
			}else{
				allMatchMsg.append(ResourceUtil.getString("workflow.label.msg.of"));
				allMatchMsg.append(roleTypeName);
				
				if(Strings.isNotBlank(roleTypeDesc.toString())){
					allMatchMsg.append("[");
					allMatchMsg.append(roleTypeDesc);
					allMatchMsg.append("]");
				}
				
				allMatchMsg.append(ResourceUtil.getString("workflow.label.msg.is"));
			}
			// When superior-department holders exist, own-department holders are listed first,
			// then the superior departments with the role wording again, then the other holders.
			// The combined name list is not used in that case.
			if(k>0){
				allMatchMsg.append(WorkflowUtil.getMemberNames(myDepartmentMemberList));
				allMatchMsg.append(superMiddleDesc).append(ResourceUtil.getString("workflow.label.msg.of"));//的
				
				allMatchMsg.append(roleTypeName);
				if(Strings.isNotBlank(roleTypeDesc.toString())){
					allMatchMsg.append("[");
					allMatchMsg.append(roleTypeDesc);
					allMatchMsg.append("]");
				}
				allMatchMsg.append(ResourceUtil.getString("workflow.label.msg.is"));//是
				allMatchMsg.append(WorkflowUtil.getMemberNames(otherDepartmentMemberList));
			}else{
				allMatchMsg.append(membersBuilder);
			}
			
		}else{
			// The external path gets holders from getVjoinMembers and writes a single formatted
			// result line.
			memberPosts = getVjoinMembers(rup, preNodeType, preNodeId, role);
			this.analyticVjoinProcessLogDetails(memberPosts, allMatchMsg);//扁平多叉树向下查找，人员的解析过程日志
		}
		
		// Every path that reaches the end stores posts, the member list derived from them, and the
		// message.
		result.setMemberPosts(memberPosts);
		List<V3xOrgMember>members = WorkflowUtil.convertMemberPostToMember(memberPosts);//后处理
		result.setMembers(members);
		result.setMatchRuleMsg(allMatchMsg.toString());
		return result;
	}

	/**
	 * Merges new posts into memberPosts, keyed by member id, so a member already present is not
	 * added again even under another post. The id map is built only before the loop, so two posts
	 * of one member within the same batch both reach memberPosts.add.
	 */
	private void addTOUnqiueList(List<MemberPost> memberPosts,List<MemberPost> newMemberPosts){
		if(memberPosts == null){
			memberPosts = new UniqueList<MemberPost>(); //有些项目部存在重复的人员
		}
		Map<Long,MemberPost> exsitMap = new HashMap<Long, MemberPost>();
		for(MemberPost mPost: memberPosts){
			exsitMap.put(mPost.getMemberId(), mPost);
		}
		if (Strings.isNotEmpty(newMemberPosts)) {
			for(MemberPost newMp : newMemberPosts){
				MemberPost exsit = exsitMap.get(newMp.getMemberId());
				if(exsit == null){
					memberPosts.add(newMp);
				}
			}
		}
		
	}
	
	/**
	 * With previous handlers listed, the superior units of each non-external handler are
	 * concatenated, and duplicates are removed later in the account loop. Otherwise the single
	 * preNodeId is used; both calls pass a null account.
	 */
	private List<V3xOrgAccount> getNodeUserSuperAccounts(List<String>allPrePartyId,String preNodeType,String preNodeId,List<V3xOrgAccount> relationAccounts) throws BusinessException{
		if(allPrePartyId != null && !allPrePartyId.isEmpty()){
			relationAccounts = new ArrayList<V3xOrgAccount>();
			for(String prePartId:allPrePartyId){
				if(this.isExternalMember(prePartId)){//针对上一节点为外部人员的，放过后续处理，外部人员暂时无直接上级，无法向上查找
					continue;
				}
				List<V3xOrgAccount> tempList = this.getSuperAccounts(preNodeType, prePartId,null);
				if(tempList != null){
					relationAccounts.addAll(tempList);
				}
			}
		}else{
			relationAccounts = this.getSuperAccounts(preNodeType, preNodeId,null);
		}
		return relationAccounts;
	}
	
	/**
	 * Leader departments of each non-external previous handler, concatenated. Without a handler
	 * list, it uses the single preNodeId; a null from getLeadDepartments is returned as is.
	 */
	private List<V3xOrgDepartment> getNodeUserLeaderDeps(List<String>allPrePartyId,String rScope,Long accountId,String preNodeType,String preNodeId) throws BusinessException{
		List<V3xOrgDepartment> relationDepartments;
		if(allPrePartyId != null && !allPrePartyId.isEmpty()){
			relationDepartments = new ArrayList<V3xOrgDepartment>();
			for(String prePartId:allPrePartyId){
				if(this.isExternalMember(prePartId)){//针对上一节点为外部人员的，放过后续处理，外部人员暂时不参与计算
					continue;
				}
				List<V3xOrgDepartment> tempList = this.getLeadDepartments(preNodeType, prePartId,rScope,accountId);
				if(tempList != null){
					relationDepartments.addAll(tempList);
				}
			}
		}else{
			relationDepartments = this.getLeadDepartments(preNodeType, preNodeId,rScope,accountId);
		}
		return relationDepartments;
	}
	
	/**
	 * Managed departments of each non-external previous handler are concatenated in the same way,
	 * with the single-id fallback when allPrePartyId is empty.
	 */
	private List<V3xOrgDepartment> getNodeUserManageDeps(List<String>allPrePartyId,String rScope,Long accountId,String preNodeType,String preNodeId) throws BusinessException{
		List<V3xOrgDepartment> relationDepartments;
		if(allPrePartyId != null && !allPrePartyId.isEmpty()){
			relationDepartments = new ArrayList<V3xOrgDepartment>();
			for(String prePartId:allPrePartyId){
				if(this.isExternalMember(prePartId)){//针对上一节点为外部人员的，放过后续处理，外部人员暂时不参与计算
					continue;
				}
				List<V3xOrgDepartment> tempList = this.getManagerDepartments(preNodeType, prePartId,rScope,accountId);
				if(tempList != null){
					relationDepartments.addAll(tempList);
				}
			}
		}else{
			relationDepartments = this.getManagerDepartments(preNodeType, preNodeId,rScope,accountId);
		}
		return relationDepartments;
	}
	
	/**
	 * Superior departments of each non-external previous handler; accountId is passed as null, so
	 * getSuperDepartments uses the member's posts across accounts unless a business-division role
	 * supplies one.
	 */
	private List<V3xOrgDepartment> getNodeUserSuperDepts(List<String>allPrePartyId,String rScope,String preNodeType,String preNodeId,String role) throws BusinessException{
		List<V3xOrgDepartment> relationDepartments;
		if(allPrePartyId != null && !allPrePartyId.isEmpty()){
			relationDepartments = new ArrayList<V3xOrgDepartment>();
			for(String prePartId:allPrePartyId){
				if(this.isExternalMember(prePartId)){//针对上一节点为外部人员的，放过后续处理，外部人员暂时不参与计算
					continue;
				}
				List<V3xOrgDepartment> tempList = this.getSuperDepartments(preNodeType, prePartId,rScope,null,role);
				if(tempList != null){
					relationDepartments.addAll(tempList);
				}
			}
		}else{
			relationDepartments = this.getSuperDepartments(preNodeType, preNodeId,rScope,null,role);
		}
		return relationDepartments;
	}
	
	
	/**
	 * Organization units of each non-external previous handler, or of the single preNodeId when no
	 * list is given.
	 */
	private List<V3xOrgAccount> getRelationAccounts(List<String>allPrePartyId,Long accountId,String preNodeType,String preNodeId) throws BusinessException{
		List<V3xOrgAccount> relationAccounts;
		if(allPrePartyId != null && !allPrePartyId.isEmpty()){
			relationAccounts = new ArrayList<V3xOrgAccount>();
			for(String prePartId:allPrePartyId){
				if(this.isExternalMember(prePartId)){//针对上一节点为外部人员的，放过后续处理，外部人员暂时不参与计算
					continue;
				}
				List<V3xOrgAccount> tempList = this.getMyAccounts(preNodeType, prePartId,accountId);
				if(tempList != null){
					relationAccounts.addAll(tempList);
				}
			}
		}else{
			relationAccounts = this.getMyAccounts(preNodeType, preNodeId,accountId);
		}
		return relationAccounts;
	}
	
	/**
	 * Departments of each non-external previous handler, or of the single preNodeId. The
	 * business-division flag chooses business departments over scope-filtered posts.
	 */
	private List<V3xOrgDepartment> getRelationDepartments(List<String>allPrePartyId,String rScope,Long accountId,String preNodeType,String preNodeId,boolean isBusinessRole) throws BusinessException{
		List<V3xOrgDepartment> relationDepartments;
		if(allPrePartyId != null && !allPrePartyId.isEmpty()){
			relationDepartments = new ArrayList<V3xOrgDepartment>();
			for(String prePartId:allPrePartyId){
				if(this.isExternalMember(prePartId)){//针对上一节点为外部人员的，放过后续处理，外部人员暂时不参与计算
					continue;
				}
				List<V3xOrgDepartment> tempList = this.getMyDepartments(preNodeType, prePartId,rScope,accountId,isBusinessRole);
				if(tempList != null){
					relationDepartments.addAll(tempList);
				}
			}
		}else{
			relationDepartments = this.getMyDepartments(preNodeType, preNodeId,rScope,accountId,isBusinessRole);
		}
		return relationDepartments;
	}
	
	
	/**
	 * 结点人员解析过程日志解析
	 * @param memberPosts
	 * @param allMatchMsg 
	 */
	private void analyticVjoinProcessLogDetails(List<MemberPost> memberPosts,StringBuilder allMatchMsg) {
		// Formats the holders' names with the external relative-role label into one result line
		// appended to allMatchMsg.
		StringBuilder membersBuilder = WorkflowUtil.getMemberNamesByMemberPost(memberPosts);
		allMatchMsg.append(ResourceUtil.getString("workflow.match.log.matchRet",membersBuilder,ResourceUtil.getString("sys.role.rolename.vjoinRelativeRole")));
	}
	
	/**
	 * Returns null when the subject is an internal entity. For a department, the unit searched is
	 * the department itself; for a member, it is the member's department. With rup the search
	 * climbs through the unit's ancestor levels.
	 */
	private List<MemberPost> getVjoinMembers(boolean rup,String preNodeType,String preNodeId,String role) throws BusinessException{
		List<MemberPost> memberPost = null;
		V3xOrgEntity entity = orgManager.getEntity(preNodeType, Long.valueOf(Long.parseLong(preNodeId)));
		if(entity.getExternalType().intValue() != ExternalType.Inner.ordinal()){//外部人员部门
			Long unitId = null;
			if("Department".equals(preNodeType)){
				unitId = entity.getId();
			}else if("Member".equals(preNodeType)){
				V3xOrgMember member = (V3xOrgMember)entity;
				unitId = member.getOrgDepartmentId();
			}
			if(rup){
				memberPost = joinOrgManagerDirect.getMemberPostByDepartmentRoleOfUp(unitId, role);// 在各层中查询，将查到的人放入
			}else{
				memberPost = joinOrgManagerDirect.getMemberPostByRoleNameOrId(unitId, role);
			}
		}
		return memberPost;
	}
	
	/**
	 * Looks the role up by numeric id first, then by code in the given account. It answers true
	 * only for a role whose external type is neither Inner nor the business-division type; any
	 * lookup error is logged and treated as false.
	 */
	private boolean isVjoinRole(String role,Long accountId){
		V3xOrgRole r = null;
		try{
		if(role.matches("-?\\d+")){
			r = orgManager.getRoleById(Long.valueOf(role));
		}
		if(null == r){
			r = joinOrgManagerDirect.getRoleByCode(role, accountId);
		}
		if(null != r 
				&& r.getExternalType() != ExternalType.Inner.ordinal()
				&& r.getExternalType() != ExternalType.Interconnect4.ordinal()){
			return true;
		}else{
			return false;
		}
		}catch(Throwable e){
			log.error("",e);
			return false;
		}
	}
	
	/**
	 * "DeptMember" and "ReciprocalRoleReporter" never count as account roles. Otherwise the role
	 * is mapped to the account's equivalent role (by id or name), and it is an account role only
	 * when its bond is ACCOUNT.
	 */
	private boolean isAccountRole(String role,Long accountId,Long currentAccountId) throws BusinessException{
		boolean isAccountRole = false;
		if(!"DeptMember".equals(role) && !"ReciprocalRoleReporter".equals(role)){
			String roleId = orgManager.getRoleByOtherBenchmarkRole(role, null==accountId?currentAccountId:accountId);
			if(null != roleId && !"".equals(roleId)){
				V3xOrgRole r = null;
				if(roleId.matches("-?\\d+")){
					r = orgManager.getRoleById(Long.valueOf(roleId));
				}else{
					r = orgManager.getRoleByName(roleId, null==accountId?currentAccountId:accountId);
				}
				if(null != r){
					if(r.getBond()==ROLE_BOND.ACCOUNT.ordinal()){
						isAccountRole = true;
					}
				}
			}
		}
		return isAccountRole;
	}
	/**
	 * Resolves the role the same way as isAccountRole, then maps type 1, 2 and 3 to localized
	 * fixed, relative and user role labels. Any other type, an unresolved role, or the two
	 * excluded roles yield "".
	 */
	private String getRoleTypeName(String role,Long accountId,Long currentAccountId) throws BusinessException{
		String roleTypeName = "";
		if(!"DeptMember".equals(role) && !"ReciprocalRoleReporter".equals(role)){
			String roleId = orgManager.getRoleByOtherBenchmarkRole(role, null==accountId?currentAccountId:accountId);
			if(null != roleId && !"".equals(roleId)){
				V3xOrgRole r = null;
				if(roleId.matches("-?\\d+")){
					r = orgManager.getRoleById(Long.valueOf(roleId));
				}else{
					r = orgManager.getRoleByName(roleId, null==accountId?currentAccountId:accountId);
				}
				
				if(r==null){
				    return roleTypeName;
				}
				
				if(r.getType() == 1){
					roleTypeName = ResourceUtil.getString("workflow.match.log.RoleType.FixRole");
				}else if(r.getType() == 2){
					roleTypeName = ResourceUtil.getString("workflow.match.log.RoleType.RelativeRole");
				}else if(r.getType() == 3){
					roleTypeName = ResourceUtil.getString("workflow.match.log.RoleType.UserRole");
				}
			}
		}
		return roleTypeName;
	}
	/**
	 * 当前部门/当前人的组织单位
	 * @param preNodeType
	 * @param preNodeId
	 * @param accountId
	 * @return
	 * @throws BusinessException 
	 */
	private List<V3xOrgAccount> getMyAccounts(String preNodeType, String preNodeId,Long accountId) throws BusinessException {
		// UniqueList keeps each unit once when several departments or posts share one. Department
		// ids that resolve to nothing are skipped.
		List<V3xOrgAccount> allAccount = new UniqueList<V3xOrgAccount>();
		if(Strings.isNotBlank(preNodeType) && Strings.isNotBlank(preNodeId)){
			if("Department".equals(preNodeType)){
				String[] deptIds = preNodeId.split(",");
				for (String deptId : deptIds) {
					V3xOrgDepartment department = orgManager.getDepartmentById(Long.parseLong(deptId));
					if(null != department){
						V3xOrgAccount ownerAccount = orgManager.getAccountById(department.getOrgAccountId());
						allAccount.add(ownerAccount);
					}
				}
			}else{
				Long memberId = Long.parseLong(preNodeId);
				// For a member, each post's own unit is added, so concurrent posts contribute
				// their units too.
				List<MemberPost> memberPosts = orgManager.getMemberPosts(accountId, memberId);
				for (MemberPost memberPost : memberPosts) {
					allAccount.add(orgManager.getAccountById(memberPost.getOrgAccountId()));
				}
			}
		}
		return allAccount;
		
	}
	
	/**
	 * 当前部门/当前人的上级组织单位
	 * @param preNodeType
	 * @param preNodeId
	 * @param accountId
	 * @return
	 * @throws BusinessException 
	 */
	private List<V3xOrgAccount> getSuperAccounts(String preNodeType, String preNodeId,Long accountId) throws BusinessException {
		// Collects starting units from the given account, or from the departments' units or the
		// member's main and concurrent units, then maps each to its parent.
		List<V3xOrgAccount> lastNodeDeps = new UniqueList<V3xOrgAccount>();
		List<V3xOrgAccount> allAccount = new ArrayList<V3xOrgAccount>();
		if(null == accountId){
			if(Strings.isNotBlank(preNodeType) && Strings.isNotBlank(preNodeId)){
				if("Department".equals(preNodeType)){
					String[] deptIds = preNodeId.split(",");
					for (String deptId : deptIds) {
						V3xOrgDepartment department = orgManager.getDepartmentById(Long.parseLong(deptId));
						if(null != department){
							V3xOrgAccount ownerAccount = orgManager.getAccountById(department.getOrgAccountId());
							allAccount.add(ownerAccount);
						}
					}
				}else{
					V3xOrgMember member = orgManager.getMemberById(Long.parseLong(preNodeId));
					V3xOrgAccount ownerAccount = orgManager.getAccountById(member.getOrgAccountId());//主岗所在组织单位
					List<V3xOrgAccount> concurrentAccounts = orgManager.getConcurrentAccounts(member.getId());//兼岗所在组织单位
					allAccount.add(ownerAccount);
					allAccount.addAll(concurrentAccounts);
				}
			}
		}else{
			V3xOrgAccount ownerAccount = orgManager.getAccountById(accountId);
			allAccount.add(ownerAccount);
		}
		for (V3xOrgAccount v3xOrgAccount : allAccount) {
			V3xOrgUnit parentUnit = orgManager.getParentUnitById(v3xOrgAccount.getId());
			//只取不是集团的上级单位
			if(null != parentUnit && !parentUnit.getIsGroup()){
				lastNodeDeps.add((V3xOrgAccount)parentUnit);
			}
		}
		return lastNodeDeps;
		
	}
	
	/**
	 * 人的领导部门
	 * @param preNodeType
	 * @param preNodeId
	 * @param rScope 范围
	 * @param accountId 账户
	 * @return
	 * @throws BusinessException
	 */
	private List<V3xOrgDepartment> getLeadDepartments(String preNodeType, String preNodeId,String rScope,Long accountId) throws BusinessException{
		// Returns null, not an empty list, when the subject id is not numeric, such as ids from
		// external-system forms; callers check for null.
		List<V3xOrgDepartment> lastNodeDeps = new UniqueList<V3xOrgDepartment>();
		if(Strings.isNotBlank(preNodeType) && Strings.isNotBlank(preNodeId)){
			Long currentOrLastNodeId = null;
			try{//针对外部系统来的人员表单
				currentOrLastNodeId = Long.parseLong(preNodeId);
			}catch(Exception e){
				log.warn("",e);
				return null;
			}
//			  1、当前节点是兼岗：1）选了主岗，选中的对象是【主岗所在部门的领导】；
//					2）选了兼岗，选中的对象是【兼岗所在部门的领导】。
//					3）选了所有岗位，选中的对象是【所有岗位所在部门的领导】。 一个领导管多部门
			V3xOrgMember m = orgManager.getMemberById(currentOrLastNodeId);
			// Scope "4" takes every department the member leads in accountId. Otherwise each
			// account from concurrentAccount is checked: the main-post account counts only if the
			// scope contains "1", and other accounts only if it contains "3". "2" has no effect
			// here.
			if(rScope.contains("4")){ //所有
				List<V3xOrgDepartment> temp = orgManager.getDeptsByDeptLeader(currentOrLastNodeId,accountId);
				if(temp != null && !temp.isEmpty()){
					lastNodeDeps.addAll(temp);
				}
			}else{
				List<V3xOrgAccount> conaccout = orgManager.concurrentAccount(currentOrLastNodeId);
				if (conaccout != null && !conaccout.isEmpty()) {
					for(V3xOrgAccount acc : conaccout){ 
						if(acc.getId().equals(m.getOrgAccountId())){ 
							// 是主岗的单位
							if(rScope.contains("1")){//主岗
								List<V3xOrgDepartment> temp = orgManager.getDeptsByDeptLeader(currentOrLastNodeId,acc.getId());
								if(temp != null && !temp.isEmpty()){
									lastNodeDeps.addAll(temp);
								}
							}
						}else{ //兼岗是跟领导主岗单位不一样的对象
							if(rScope.contains("3")){//兼岗
								List<V3xOrgDepartment> temp = orgManager.getDeptsByDeptLeader(currentOrLastNodeId,acc.getId());	
								if(temp != null && !temp.isEmpty()){
									lastNodeDeps.addAll(temp);
								}
							}
						}
					}
				}
			}
		}
		return lastNodeDeps;
		
	}
	
	
	/**
	 * 人的管理部门
	 * @param preNodeType
	 * @param preNodeId
	 * @param rScope 范围
	 * @param accountId 账户
	 * @return
	 * @throws BusinessException
	 */
	private List<V3xOrgDepartment> getManagerDepartments(String preNodeType, String preNodeId,String rScope,Long accountId) throws BusinessException{
		// Same rules as getLeadDepartments, but for departments the member manages: a non-numeric
		// id returns null, and the scope digits pick the accounts.
		List<V3xOrgDepartment> lastNodeDeps = new UniqueList<V3xOrgDepartment>();
		if(Strings.isNotBlank(preNodeType) && Strings.isNotBlank(preNodeId)){
			Long currentOrLastNodeId = null;
			try{//针对外部系统来的人员表单
				currentOrLastNodeId = Long.parseLong(preNodeId);
			}catch(Exception e){
				log.warn("",e);
				return null;
			}
			//  1、当前节点是兼岗：1）选了主岗，选中的对象是【主岗所在部门】；
			//						2）选了兼岗，选中的对象是【兼岗所在部门】。
			//						3）选了所有岗位，选中的对象是【所有岗位所在部门】。
			V3xOrgMember m = orgManager.getMemberById(currentOrLastNodeId);
			// Scope "4" queries every managed department in accountId in one call; "13" instead
			// walks the accounts and keeps both main and concurrent ones.
			if(rScope.contains("4")){
				List<V3xOrgDepartment> temp = orgManager.getDeptsByManager(currentOrLastNodeId,accountId);
				if(temp != null && !temp.isEmpty()){
					lastNodeDeps.addAll(temp);
				}
			}else{
				List<V3xOrgAccount> conaccout = orgManager.concurrentAccount(currentOrLastNodeId);
				if (conaccout != null && !conaccout.isEmpty()) {
					for(V3xOrgAccount acc : conaccout){
						if(acc.getId().equals(m.getOrgAccountId())){
							// 是主岗的单位
							if(rScope.contains("1")){//主岗
								List<V3xOrgDepartment> temp = orgManager.getDeptsByManager(currentOrLastNodeId,acc.getId());
								if(temp != null && !temp.isEmpty()){
									lastNodeDeps.addAll(temp);
								}
							}
						}else{ //兼岗是跟主岗单位不一样的对象
							if(rScope.contains("3")){//兼岗
								List<V3xOrgDepartment> temp = orgManager.getDeptsByManager(currentOrLastNodeId,acc.getId());	
								if(temp != null && !temp.isEmpty()){
									lastNodeDeps.addAll(temp);
								}
							}
						}
					}
				}
			}
		}
		return lastNodeDeps;
		
	}
	
	/**
	 * 当前部门/人的部门
	 * @param preNodeType 处理节点类型[部门/人]
	 * @param preNodeId 处理节点ID
	 * @param rScope 范围
	 * @param accountId 账户
	 * @param isBusinessRole 是否事业部角色
	 * @return 部门[]
	 * @throws BusinessException 
	 */
	private List<V3xOrgDepartment> getMyDepartments(String preNodeType, String preNodeId,String rScope,Long accountId,boolean isBusinessRole) throws BusinessException {
		// A department-type subject returns the listed departments themselves; a member returns
		// business departments or the departments of scope-filtered posts.
		List<V3xOrgDepartment> lastNodeDeps = new UniqueList<V3xOrgDepartment>();
		if (Strings.isNotBlank(preNodeType) && Strings.isNotBlank(preNodeId)) {
			if (Strings.isNotBlank(preNodeType) && "Department".equals(preNodeType)) {//部门
				String[] deptIds = preNodeId.split(",");
				for (String deptId : deptIds) {
					lastNodeDeps.add(orgManager.getDepartmentById(Long.valueOf(Long.parseLong(deptId))));//部门本身ID
				}
			} else {
				if(Strings.isNotBlank(preNodeId)){
					if(isBusinessRole){
						List<V3xOrgDepartment> departments = orgManager.getBusinessDeptsByMemberId(Long.parseLong(preNodeId), accountId,true);
						lastNodeDeps.addAll(departments);
					}else{
						List<MemberPost> mPosts = getUserPostByRoleScope(preNodeId, rScope,accountId);
						for (MemberPost memberPost : mPosts) {
							lastNodeDeps.add(orgManager.getDepartmentById(memberPost.getDepId()));//部门ID
						}
					}
				}
			}
		}
		return lastNodeDeps;
	}
	
	/**
	 * 获取角色部门的上级部门
	 * 					当前部门/人员的主岗部门 或  兼岗部门的上级部门 
	 * @param preNodeType 处理节点类型[部门/人]
	 * @param preNodeId 处理节点ID
	 * @param rScope 范围
	 * @param accountId 
	 * @param role 角色
	 * @return
	 * @throws BusinessException
	 */
	private List<V3xOrgDepartment> getSuperDepartments(String preNodeType, String preNodeId,String rScope,Long accountId,String role) throws BusinessException{
		// Maps each starting department to its parent, skipping departments without one.
		// "DeptMember" starts from all the member's posts in accountId, ignoring rScope. Other
		// roles use business departments for a business-division role, or else scope-filtered
		// posts.
		List<V3xOrgDepartment> lastNodeDeps = new UniqueList<V3xOrgDepartment>();
		if(Strings.isNotBlank(preNodeType) && Strings.isNotBlank(preNodeId)){
			//部门成员的逻辑走进这个分支
			if("DeptMember".equals(role)){
				if("Department".equals(preNodeType)){
					String[] deptIds = preNodeId.split(",");
					for (String deptId : deptIds) {
						V3xOrgDepartment superDept = orgManager.getParentDepartment(Long.parseLong(deptId));
						if(superDept!=null){
							lastNodeDeps.add(superDept);
						}
					}
				}else{
					List<MemberPost> memberPosts = orgManager.getMemberPosts(accountId, Long.parseLong(preNodeId));
					for (MemberPost memberPost : memberPosts) {
						V3xOrgDepartment superDept = orgManager.getParentDepartment(memberPost.getDepId());
						if(superDept!=null){
							lastNodeDeps.add(superDept);
						}
					}
				}
			}else{
				if("Department".equals(preNodeType)){
					String[] deptIds = preNodeId.split(",");
					for (String deptId : deptIds) {
						V3xOrgDepartment superDept = orgManager.getParentDepartment(Long.parseLong(deptId));
						if(superDept!=null){
							lastNodeDeps.add(superDept);
						}
					}
				}else{
					boolean isBusinessRole = false;
					if(role.matches("-?\\d+")){
						V3xOrgRole role1 = orgManager.getRoleById(Long.parseLong(role));
						if(null != role1){
							if(role1.getExternalType() == ExternalType.Interconnect4.ordinal()){//事业部角色
								// For a business-division role, the account passed in is replaced
								// by the role's own account before business departments are looked
								// up.
								accountId = role1.getOrgAccountId();
								isBusinessRole = true;
							}
						}
					}
					if(isBusinessRole){
						List<V3xOrgDepartment> departments = orgManager.getBusinessDeptsByMemberId(Long.parseLong(preNodeId), accountId,true);
						for (V3xOrgDepartment v3xOrgDepartment : departments) {
							V3xOrgDepartment superDept = orgManager.getParentDepartment(v3xOrgDepartment.getId());
							if(superDept!=null){
								lastNodeDeps.add(superDept);
							}
						}
					}else{
						List<MemberPost> mPosts = getUserPostByRoleScope(preNodeId, rScope,accountId);
						for (MemberPost memberPost : mPosts) {
							V3xOrgDepartment superDept = orgManager.getParentDepartment(memberPost.getDepId());
							if(superDept!=null){
								lastNodeDeps.add(superDept);
							}
						}
					}
				}
			}
		}
		return lastNodeDeps;
		
	}
	
	
	/**
	 * 发起人本人
	 */
	private List<MemberPost> getSender(Long startUserId) throws BusinessException{
		// Returns the sender's main post only when the member exists, is not deleted, has a state
		// other than 2, and is assigned and enabled; otherwise null.
		List<MemberPost> members = null;
		V3xOrgMember member = orgManager.getMemberById(startUserId);
		if (member != null && !member.getIsDeleted() && member.getState().intValue() != 2 && member.getIsAssigned()	&& member.getEnabled()) {
			members = new ArrayList<MemberPost>(1);
			members.add(MemberPost.createMainPost(member));
		}
		return members;
	}
	
	/**
	 * 根据部门ID与角色找出成员
	 * 
	 * @param departmentId 部门ID
	 * @param role 角色
	 * @param rup 是否向上级部门查找
	 * @return
	 * @throws BusinessException 
	 */
	private List<MemberPost> getMembersByDepartmentRole(long departmentId,String role,boolean rup) throws BusinessException{
		// rup chooses between searching up through ancestor departments and searching only the
		// given one.
		List<MemberPost> members = null;
		if(rup){
			members = orgManager.getMemberPostByDepartmentRoleOfUp(departmentId, role);// 在各层中查询，将查到的人放入
		}else{
			members = orgManager.getMemberPostByDepartmentRole(departmentId, role);// 只在本部门查询
		}
		return members;
	}
	
	/**
	 * 判断是否存在外部人
	 * @param memberId
	 * @return
	 */
	private boolean isExternalMember(String memberId) {
		// Blank ids, unknown members and unparsable ids all count as internal. Lookup errors are
		// logged and answered with false.
		if(WorkflowUtil.isNotBlank(memberId)){
			try {
				V3xOrgMember m = orgManager.getMemberById(Long.parseLong(memberId));
				if(null == m){
					return false;
				}
				return !m.getIsInternal();
			} catch (Throwable e) {
				log.warn("",e);
			}
		}
		return false;
	}
	
	/**
	 * 根据用户信息判断 是 主岗/兼职/所有岗位
	 * @param preNodeId 人员ID
	 * @param rScope 角色范围
	 * @param accountId 账户
	 * @return
	 * @throws BusinessException 
	 */
	private List<MemberPost> getUserPostByRoleScope(String preNodeId,String rScope,Long accountId) throws BusinessException{
		// Scope blank or containing "4" keeps every post in accountId. Otherwise posts are read
		// across all accounts and filtered by type. For example "13" keeps main ("1") and
		// concurrent ("3") posts and drops second posts ("2"). rScope must not be null.
		if(Strings.isBlank(preNodeId)){
			return null;
		}
		Long memberId = Long.parseLong(preNodeId);
		boolean toAddAllPost = false;
		Long queryAccountId = accountId;
		if("".equals(rScope.trim()) || rScope.contains("4")){//所有岗位
			toAddAllPost = true;
		}else{
			queryAccountId = null;
		}
		List<MemberPost> memberPosts = orgManager.getMemberPosts(queryAccountId, memberId);
		List<MemberPost> mPosts = new ArrayList<MemberPost>();
		if(toAddAllPost){
			mPosts.addAll(memberPosts);
		}else{
			V3xOrgMember member = orgManager.getMemberById(memberId);
			for (MemberPost memberPost : memberPosts) {
				if(MemberPostType.Main.equals(memberPost.getType())){//主岗
					if(rScope.contains("1")){
						mPosts.add(memberPost);
					}
				}else if(MemberPostType.Second.equals(memberPost.getType())){//副岗
					if(rScope.contains("2")){
						mPosts.add(memberPost);
					}
				}else{//兼职
					if(rScope.contains("3")){
						mPosts.add(memberPost);
					}
				}
			}
		}
		return mPosts;
	}
	
	/**
	 * With rup the role name goes straight to the climbing query. Without it, the role is resolved
	 * in the account, and holders are returned only for an account-bound role; otherwise the
	 * result is null.
	 */
	private List<MemberPost> getMembersByAccountRole(long accountId,String role,boolean rup) throws BusinessException{
		List<MemberPost> members = null;
		if(rup){
			members = orgManager.getMemberPostByAccountRoleOfUp(accountId, role);// 在各层中查询，将查到的人放入
		}else{
			String roleId = orgManager.getRoleByOtherBenchmarkRole(role, accountId);
			if(null != roleId && !"".equals(roleId)){
				V3xOrgRole r = roleId.matches("-?\\d+") ? orgManager.getRoleById(Long.valueOf(roleId)) : orgManager.getRoleByName(roleId, accountId);
				if(null != r){
					if(r.getBond()==ROLE_BOND.ACCOUNT.ordinal()){
						members = orgManager.getMemberPostByRole(accountId, r.getId());
					}
				}
			}
		}
		return members;
	}
	
	
	 /**
     * 获取人员元数据关联的组织机构实体信息(人员，部门)，如果人员无效、用户附表不存在，或者元数据信息错误，则返回null
     *
     * @param memberId 当前人员ID
     * @param metadata 元数据信息
     * @return 如果找到该属性对应的组织机构实体信息，则返回该具体的组织机构实体信息，否则返回null。
     * @throws BusinessException
     */
	private V3xOrgEntity getMetadataOrgEntity(String memberId,MetadataColumnBO metadata) throws BusinessException{
		// Returns null for an invalid member or a missing address-book record. The column's getter
		// is found by name and invoked reflectively. The value is read as a member id for column
		// type 4 and a department id for type 5; any other type leaves null. Reflection or parse
		// errors are logged and give null.
		V3xOrgEntity o = null;
		V3xOrgMember member = orgManager.getMemberById(Long.valueOf(memberId));
		if(member == null || !member.isValid()){
			return o;
		}
        AddressBook addressBook  = this.addressBookCustomerFieldInfoManager.getByMemberId(Long.valueOf(memberId));
        if (addressBook == null){
            return o;
        }
        try {
            Method method = addressBookManager.getGetMethod(metadata.getColumnName());
            Object value = method.invoke(addressBook);
            if(value == null){
            	return o;
            }
            Integer type = metadata.getType();
            if(type == 4){ //人员
                o = this.orgManager.getMemberById(Long.valueOf(value.toString()));
            }
            if(type == 5){ //部门
                o = this.orgManager.getDepartmentById(Long.valueOf(value.toString()));
            }
        }
        catch (Exception e) {
        	log.error("获取人员主数据失败!", e);
        }
        return o;
    }
	

	/**
	 * 获取组织机构管理Manager
	 */
	public OrgManager getOrgManager() {
		return orgManager;
	}


	/**
	 * 设置组织机构管理Manager
	 */
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	
	/**
	 * 设置人员解析业务Manager
	 */
	public void setProcessOrgManager(ProcessOrgManager processOrgManager) {
		this.processOrgManager = processOrgManager;
	}

	/**
	 * Needed only by the external (vjoin) role helpers.
	 */
	public void setJoinOrgManagerDirect(JoinOrgManagerDirect joinOrgManagerDirect) {
		this.joinOrgManagerDirect = joinOrgManagerDirect;
	}
	
}
