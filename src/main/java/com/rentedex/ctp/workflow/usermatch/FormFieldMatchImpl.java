/*
 * Resolves the workflow participants for a node whose assignee comes from a form field. The node's
 * partyId names an entity type, a field and optionally a role, and the field's runtime value lists
 * organisation ids. getMatchedUsers unpacks the match context and delegates to
 * getMemberListFormField, which parses the partyId with parseFormField, reads the field value and
 * turns it into an id array. It then lets a custom role manager or one of three builders
 * (getEntityNameMsgBuilder, getEntityNameMsgBuilderVjoin, getEntityNameMsgBuilderMemberMetadata)
 * append valid members to a shared list and return a readable label that becomes the match
 * message. The org, process, v-join, edoc, metadata and address-book managers are injected through
 * setters and must be set before matching.
 */
package com.rentedex.ctp.workflow.usermatch;

import com.rentedex.apps.addressbook.manager.AddressBookCustomerFieldInfoManager;
import com.rentedex.apps.addressbook.manager.AddressBookManager;
import com.rentedex.apps.addressbook.po.AddressBook;
import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.metadata.manager.MetadataColumnManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.OrgConstants.ExternalType;
import com.rentedex.ctp.organization.OrgConstants.ORGENT_TYPE;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.manager.WorkflowCustomRoleInvokeManager;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;
import com.rentedex.ctp.workflow.wapi.HumenNodeMatchAbstract;
import com.rentedex.ctp.workflow.wapi.WorkflowCustomRoleManager;
import com.rentedex.ctp.workflow.wapi.WorkflowNodeUsersMatchResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FormFieldMatchImpl extends HumenNodeMatchAbstract {
	
	public static final Logger log = Logger
			.getLogger(FormFieldMatchImpl.class);
	
	/**
	 * Main source for the member, department, account and role lookups in every builder.
	 */
	private OrgManager orgManager;
	
	private ProcessOrgManager processOrgManager;
	
	/**
	 * Used only for v-join roles: isVjoinRole resolves a role by code through it, and
	 * getEntityNameMsgBuilderVjoin lists a unit's members by role through it.
	 */
	private JoinOrgManagerDirect joinOrgManagerDirect;
	
	/**
	 * Expands OrgTeam entries of AccountAndDepartment values into account ids.
	 */
	private EdocApi edocApi;
	
	/**
	 * Looks up MemberMetadataRole columns by the numeric id that follows that prefix in the role
	 * string.
	 */
	private MetadataColumnManager metadataColumnManager;
	
	/**
	 * Works with addressBookManager to read a member's address-book record and the getter for a
	 * metadata column; the getter's value is taken as another member's id.
	 */
	private AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager;
	private AddressBookManager addressBookManager;
	public void setMetadataColumnManager(MetadataColumnManager metadataColumnManager) {
        this.metadataColumnManager = metadataColumnManager;
    }
	public void setAddressBookCustomerFieldInfoManager(
            AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager) {
        this.addressBookCustomerFieldInfoManager = addressBookCustomerFieldInfoManager;
    }
    public void setAddressBookManager(AddressBookManager addressBookManager) {
        this.addressBookManager = addressBookManager;
    }
	
	/**
	 * @param edocApi : edocApi to set
	 */
	public void setEdocApi(EdocApi edocApi) {
		this.edocApi = edocApi;
	}

	@Override
	public String getCatagory() {
		return "default";
	}

	@Override
	public String getTypeId() {

		return "FormField";
	}

	@Override
	public String getTypeName() {
		return ResourceUtil.getString("workflow.match.log.matchType.formField");
	}

	@Override
	public int getOrder() {
		return 0;
	}
	
	/**
	 * 返回以节点id为标识、类型为人员的组织对象
	 */
	@Override
	public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType,
			String preNodeId, Map<String, Object> formDataMap,
			String baseMasterId) {
		String[] formFieldParse = parseFormField(preNodeId);

		String entityType = formFieldParse[0];
		String fieldDisplayName = formFieldParse[1];
		
		// The VO does not depend on formDataMap: it carries preNodeId unchanged as its id, is
		// always typed Member and uses the fixed not-a-department-field label.
		WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
		vo.setId(preNodeId);
		vo.setRealTypeName(ResourceUtil.getString("workflow.match.log.matchType.notFormDeptField"));
		vo.setType(ORGENT_TYPE.Member);
		return vo;
	}

	
	/**
	 * @param partyId : partyId
	 * @param matchContext : matchContext
	 * @return WorkflowNodeUsersMatchResult
	 * @throws BusinessException : BusinessException
	 */
	@Override
	public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,
			Map<String, Object> matchContext) throws BusinessException {
		WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
		// rup is unboxed directly and rScope is trimmed, so the caller must supply both keys. A
		// blank rScope falls back to "1", which in getEntityNameMsgBuilder limits post scanning to
		// the member's main department.
		boolean rup = (Boolean) matchContext.get("rup");
        String rScope = (String) matchContext.get("rScope");
        if("".equals(rScope.trim())){
        	rScope ="1";
        }
		Long startAccountId = (Long) matchContext.get("startAccountId");
		Long startUserId = (Long) matchContext.get("startUserId");
		Long currentAccountId = (Long) matchContext.get("currentAccountId");
		Long currentUserId = (Long) matchContext.get("currentUserId");
		String nodeName = (String) matchContext.get("nodeName");
		// CTP_FORM_DATA maps field keys to values (a String or a List); CTP_FORM_DATA_DEF maps
		// field keys to definitions and is used only for the fallback display name.
		Map<String, Object> formFiledValueMap = (Map<String, Object>) matchContext.get("CTP_FORM_DATA");
		Map<String,WorkflowFormFieldBO> formFiledValueDefMap = (Map<String,WorkflowFormFieldBO>)matchContext.get("CTP_FORM_DATA_DEF");//缓存中的字段对象
		result = getMemberListFormField(startAccountId, currentAccountId,
				startUserId, currentUserId, partyId, formFiledValueMap,formFiledValueDefMap, rup, rScope, nodeName);
		// The node-org type label is set after delegation, so results from the early returns in
		// getMemberListFormField carry it as well.
		result.setNodeOrgType(getTypeName());
		return result;
	}
	
	
	/**
	 * @param startAccountId : startAccountId
	 * @param currentAccountId : currentAccountId
	 * @param startUserId : startUserId
	 * @param currentUserId : currentUserId
	 * @param matchMesssage : partyId
	 * @param formFiledValueMap : formFiledValueMap
	 * @param formFiledValueDefMap : formFiledValueDefMap
	 * @param rup : rup
	 * @param rScope : rScope
	 * @param nodeName : nodeName
	 * @return WorkflowNodeUsersMatchResult
	 */
	public WorkflowNodeUsersMatchResult getMemberListFormField(Long startAccountId,
			Long currentAccountId, Long startUserId, Long currentUserId,
			String matchMesssage,
			Map<String, Object> formFiledValueMap,Map<String, WorkflowFormFieldBO> formFiledValueDefMap,
			boolean rup, String rScope, String nodeName) {
		WorkflowNodeUsersMatchResult result = new WorkflowNodeUsersMatchResult();
		List<V3xOrgMember> members = null;
		StringBuilder matchMsgBuilder = new StringBuilder();
		log.info("get user from form field, partyId='" + matchMesssage + "'");
		// parseFormField yields {entityType, fieldDisplayName, role, formFieldName}; for example
		// "member@Applicant#field0001#Manager" gives member, Applicant and role Manager, while a
		// value with only one '#' leaves role null.
		String[] formFieldParse = parseFormField(matchMesssage);
		//分割字符串获得实体类型 如 Account,Dept,Member,角色
		String entityType = formFieldParse[0];
		String fieldDisplayName = formFieldParse[1];
		String role = formFieldParse[2];
		
		// Fallback label used when the value yields no ids: the node name, or the field's display
		// text if its definition is cached under the same key.
		String fieldDisplayNameBak = nodeName;
		if(null!=formFiledValueDefMap && null!=formFiledValueDefMap.get(fieldDisplayName)){
			fieldDisplayNameBak = formFiledValueDefMap.get(fieldDisplayName).getDisplay();
		}
		// Hyphens in the field key are replaced by a fixed digit string before the form-value
		// lookup below, so keys in CTP_FORM_DATA must follow the same replacement; the definition
		// lookup above uses the key before replacement.
		fieldDisplayName = fieldDisplayName.replaceAll("-", "6525302505919040842");
		
		// Single and multi variants both collapse onto the ORGENT_TYPE names. Any other type, such
		// as AccountAndDepartment, is left as parsed and is compared case-insensitively later.
		if ("account".equalsIgnoreCase(entityType) || "multiaccount".equalsIgnoreCase(entityType)) {
			entityType = ORGENT_TYPE.Account.name();
		} else if ("member".equalsIgnoreCase(entityType) || "multimember".equalsIgnoreCase(entityType)) {
			entityType = ORGENT_TYPE.Member.name();
		} else if ("department".equalsIgnoreCase(entityType) || "multidepartment".equalsIgnoreCase(entityType)) {
			entityType = ORGENT_TYPE.Department.name();
		}
		
		//获取自定义角色
		WorkflowCustomRoleManager customRole = null;
		// A non-null custom role manager takes over member resolution completely further down.
		if(Strings.isNotBlank(role)){
			customRole = WorkflowCustomRoleInvokeManager.getManagerByRoleName(role);
		}
		
		//获取角色显示名称
		String roleDisplayName = "";
		// roleDisplayName only feeds the message. DeptMember uses a fixed label and
		// MemberMetadataRole<id> uses the metadata column label. Other roles ask processOrgManager
		// in the current account, or in the start account when no current account is given, and a
		// digits-only role also gets the role's prefix name prepended. Lookup failures are logged
		// and leave the name empty or unprefixed.
		if (WorkflowUtil.isNotBlank(role)) {
			if ("DeptMember".equals(role)) {
				roleDisplayName = ResourceUtil
						.getString("workflow.match.log.matchType.deptMember", 1);
			}else if(role.startsWith("MemberMetadataRole")){
				String metadataId = role.substring("MemberMetadataRole".length());
				try {
                    MetadataColumnBO metadataColumn = metadataColumnManager.getCtpMetadataColumnById(Long.valueOf(metadataId));
                    if(metadataColumn != null){
                        roleDisplayName = metadataColumn.getLabel();
                    }
                } catch (Exception e) {
                    log.warn("",e);
                }
			}
			else {
				try {
					roleDisplayName = processOrgManager.getRoleShowNameByName(
							role, null == currentAccountId ? startAccountId
									: currentAccountId);
					if (Strings.isDigits(role)) {
						Long roleId = Long.parseLong(role);
						try {
							V3xOrgRole role1 = orgManager.getRoleById(roleId);
							if (null != role1) {
								roleDisplayName = role1.getPreName()
										+ roleDisplayName;
							}
						} catch (BusinessException e) {
							//没有对应的角色
							log.warn("", e);
						}
					}
				} catch (BPMException e) {
					//得不到角色名称
					log.warn("", e);
				}
			}
		}
		
		if (formFiledValueMap != null) {//表单值
			String entityIdStrings = null;
			List<String> slaveDataList = null;
			// Only a String or a List value is read; a list is joined with commas, and any other
			// type is treated like an empty field.
			Object obj = formFiledValueMap.get(fieldDisplayName);
			if (null != obj) {
				if (obj instanceof String) {
					entityIdStrings = (String) obj;
				} else if (obj instanceof List) {
					slaveDataList = (List) obj;
				}
			}
			if (slaveDataList != null && !slaveDataList.isEmpty()) {
				entityIdStrings = StringUtils.join(slaveDataList, ",");
			}
			if (entityIdStrings != null && entityIdStrings.length() > 0) {
				String fieldValueNames = null;
				List<String> curlList = new ArrayList<>();
				//公文单位，包含关联单位处理
				if(ORGENT_TYPE.AccountAndDepartment.name().equalsIgnoreCase(entityType)){
					if(entityIdStrings.contains("hiddenValue")){
						String[] idArrays = entityIdStrings.split("hiddenValue");
						fieldValueNames = idArrays[0];
					}
					String[] idArray = entityIdStrings.split(",");
					for (String temp : idArray) {
						if(temp.indexOf("OrgTeam")>-1){
							Long teamId = Long.valueOf(temp.split("\\|")[1]);
							String[] ids = edocApi.getOrgTeamPuisneAccount(teamId);
							if(ids!=null){
								curlList.addAll(Arrays.asList(ids));
							}
						}else{
							curlList.add(temp);
						}
					}
				}
				// curlList is only filled in the AccountAndDepartment branch, so values of other
				// types keep their joined string untouched.
				if(Strings.isNotEmpty(curlList)){
					entityIdStrings = "";
					entityIdStrings = StringUtils.join(curlList, ",");
				}
				
				//值可能为 显示名hiddenValue id列表 的格式
				String[] idArray = null;
				if(entityIdStrings.contains("hiddenValue")){
					String[] idArrays = entityIdStrings.split("hiddenValue");
					idArray = idArrays[1].split(",");
				}else{
					idArray = entityIdStrings.split(",");
				}
				// A whitespace-only value yields no ids, so the message falls back to
				// fieldDisplayNameBak and members stays null.
				if (Strings.isBlank(entityIdStrings)) {
					idArray = null;
				}
				String entityNameMsg = null;
				if (idArray != null && idArray.length > 0) {
					members = new UniqueList();
					// The custom role manager receives the raw joined value and returns the
					// members itself. The builder is then called with findMember false only to
					// label the ids, and the method returns early without the member-count log.
					if(customRole!=null){
						StringBuilder entityNameMsgBuilder = new StringBuilder("");
						members = customRole.getMatcherMember(entityIdStrings,entityType,currentAccountId,rup,startAccountId.toString(),startUserId.toString(),currentUserId.toString(),formFiledValueMap);
						
						//设置返回的缓存成员
						result.setMembers(members);
						//只生成显示信息，不再查找人员
						entityNameMsgBuilder = getEntityNameMsgBuilder(false,members, role, idArray, entityType, rScope, rup);
						
						int choice = 0;
						if(Strings.isNotBlank(roleDisplayName)){
							choice = 1;
						}
						matchMsgBuilder.append(ResourceUtil.getString("workflow.match.log.formFiledMatchRet",
								entityNameMsgBuilder.toString(), WorkflowUtil.getMemberNames(members), choice, roleDisplayName));
						result.setMatchRuleMsg(matchMsgBuilder.toString());
						return result;
					}
					
					//去掉v-join角色的SVjoin前缀
					if (Strings.isNotBlank(role) && role.startsWith("SVjoin")) {
						String roleIdTemp = role.substring("SVjoin".length());
						if (WorkflowUtil.isLong(roleIdTemp)) {
							role = roleIdTemp;
						}
					}
					// The metadata builder reports a disabled or missing column by returning text
					// that starts with "error:". Those six characters are cut off, the rest
					// becomes the whole match message, and it is returned with whatever members
					// were collected so far.
					if(Strings.isNotBlank(role) && role.startsWith("MemberMetadataRole")){
						//根据表字段查 到成员
						String metadataId = role.substring("MemberMetadataRole".length());
						entityNameMsg = getEntityNameMsgBuilderMemberMetadata(true,members, metadataId, idArray, entityType, rScope, rup).toString();
						if(entityNameMsg.indexOf("error:")==0){
							result.setMatchRuleMsg(entityNameMsg.substring(6));
							result.setMembers(members);
							return result;
						}
					}else if (isVjoinRole(role)) {
						entityNameMsg = getEntityNameMsgBuilderVjoin(true,members,role, idArray, entityType, rScope, rup).toString();
					} else {
						entityNameMsg = getEntityNameMsgBuilder(true,members,role, idArray, entityType, rScope, rup).toString();
						// For AccountAndDepartment values, the readable names captured before
						// hiddenValue replace the built labels in the message.
						if(Strings.isNotBlank(fieldValueNames)){
							entityNameMsg = fieldValueNames;
						}
					}
				} else {
					entityNameMsg = fieldDisplayNameBak;
				}
				// choice is 1 only when a role display name exists, and it is passed to the result
				// template together with that name.
				int choice= 0;
				if(Strings.isNotBlank(roleDisplayName)){
					choice = 1;
				}
				matchMsgBuilder.append(ResourceUtil.getString("workflow.match.log.formFiledMatchRet",
						entityNameMsg, WorkflowUtil.getMemberNames(members), choice, roleDisplayName));
			} else {
				//表单控件为空
				matchMsgBuilder.append(ResourceUtil.getString("workflow.match.log.formFieldNull"));
			}
		} else {
			//表单控件为空
			matchMsgBuilder.append(ResourceUtil.getString("workflow.match.log.formFieldNull"));
		}
		
		result.setMatchRuleMsg(matchMsgBuilder.toString());
		result.setMembers(members);
		
		int memberSize = 0;
		if(members!=null){
			memberSize = members.size();
		}
		log.info("get user form filed, member size is " + memberSize);
		return result;
	}
	
	/**
	 * 判断角色是否为v-join角色（非内部角色且非业务角色）
	 * @param role : role
	 * @return boolean
	 */
	private boolean isVjoinRole(String role){
		// A numeric role is looked up by id first; when that finds nothing, or the role is not
		// numeric, it is looked up by code through the v-join manager. Missing roles, inner roles
		// and Interconnect4 (business) roles are not v-join, and any throwable is logged and
		// treated as false.
		try {
			if (Strings.isBlank(role)){
				return false;
			}
			
			V3xOrgRole r = null;
			if(role.matches("-?\\d+")){
				r = orgManager.getRoleById(Long.valueOf(role));
			}
			if(null == r){
				r = joinOrgManagerDirect.getRoleByCode(role, null);
			}
			
			if(null == r || r.getExternalType().intValue() == ExternalType.Inner.ordinal() || r.getExternalType().intValue() == ExternalType.Interconnect4.ordinal()){
				return false;
			}
			
			return true;
		}catch (Throwable e) {
			log.error("", e);
			return false;
		}
	}
	
	/**
	 * 按v-join角色查找人员并生成显示信息
	 * @param role : role
	 * @param idArray : idArray
	 * @param entityType : entityType
	 * @return StringBuilder
	 */
	private StringBuilder getEntityNameMsgBuilderVjoin(boolean findMember,List<V3xOrgMember> members, String role,
			String[] idArray, String entityType, String rScope, boolean rup) {
		// Builds one label per id. When findMember is true it also adds the valid members that
		// hold the role in the matching external unit to the caller's list.
		StringBuilder entityNameMsgBuilder = new StringBuilder("");
		int i = 0;
		String disableDesc = ResourceUtil.getString("workflow.match.log.disabled");//已停用
		String invalidateDesc = ResourceUtil.getString("workflow.match.log.illegalVal");//非法值
		for (String memberIdString : idArray) {
			memberIdString = memberIdString.trim();
			int dotIndex = memberIdString.indexOf(".");
			if(dotIndex > -1){//处理张三.member.1002
				memberIdString = memberIdString.substring(dotIndex );
			}
			// Only the text after the first "|" is kept, so "member|1002" becomes "1002". Anything
			// still non-numeric is labelled as empty or illegal and is not looked up.
			int separator = memberIdString.indexOf("|");
			if (separator > -1) {//处理为Member|张三.members|1002的列表后保存的id字符串，如果是流程中直接取的控件值，一般是member|1002
				memberIdString = memberIdString.substring(separator + 1);
			}
			String entityName = "";
			if (!memberIdString.matches("-?\\d+")) {
				log.warn("memberIdString:=" + memberIdString);
				if (Strings.isBlank(memberIdString)) {
					entityName = "[" + ResourceUtil.getString("workflow.match.log.emptyVal")//空值
							+ "]";
				} else {
					entityName = "[" + memberIdString + invalidateDesc + "]";
				}
			} else {
				entityName = memberIdString + disableDesc;
				try {
					List<V3xOrgMember> tempList = null;
					if (ORGENT_TYPE.Department.name().equalsIgnoreCase(
							entityType)) {//部门
						V3xOrgDepartment department = orgManager
								.getDepartmentById(Long
										.parseLong(memberIdString));
						String departmentName = "";
						// A department that cannot be found keeps the Inner default, so it gets no
						// member lookup and is labelled both disabled and inner.
						int departmentExternalType = ExternalType.Inner.ordinal();
						Long unitId = null;
						if (null != department) {
							departmentName = department.getName();
							departmentExternalType = department.getExternalType();
							unitId = department.getId();
						} else {
							departmentName = memberIdString + disableDesc;
						}
						// Members are fetched only for non-inner departments, using the department
						// id as the unit.
						if (departmentExternalType != ExternalType.Inner.ordinal()) {
							if(findMember){
								tempList = joinOrgManagerDirect.getMembersByRoleNameOrId(unitId, role);
							}
						} else {
							departmentName = departmentName+ ResourceUtil.getString("workflow.match.log.innerDept");//内部部门
						}
						entityName = "[" + departmentName + "]";
					} else if (!ORGENT_TYPE.Account.name().equalsIgnoreCase(entityType)) {
						V3xOrgMember member = orgManager.getMemberById(Long.parseLong(memberIdString));
						if(member!=null && member.isValid()){
							entityName = member.getName();
						}else if(null!=member && !member.isValid()) {
							entityName = member.getName()+ disableDesc;
						}
						//内部人员或者已停用的人员不操作
						if(member!=null && member.isValid()
								&& member.getExternalType().intValue()!= ExternalType.Inner.ordinal()){
							String departmentName = "";
							if (!"DeptMember".equals(role)) {
								Long unitId = member.getOrgDepartmentId();
								V3xOrgDepartment department = orgManager
										.getDepartmentById(unitId);
								//单位类型，组织
								String departmentNameType = ResourceUtil.getString("group.control.accountDept");
								if(null!=department){
									departmentName = departmentName+department.getName();
									
									if(department.getExternalType().intValue()== ExternalType.Interconnect1.ordinal()){
										departmentNameType = ResourceUtil.getString("workflow.match.log.matchType.organization");
									}else if(department.getExternalType().intValue()== ExternalType.Interconnect2.ordinal()){
										departmentNameType = ResourceUtil.getString("group.control.groupAccount");
									}
								}
								
								if(findMember){
									tempList = joinOrgManagerDirect.getMembersByRoleNameOrId(unitId, role);
								}
								entityName = ResourceUtil.getString("workflow.match.log.of",//{0}的{1}
										"["+entityName+"]", departmentNameType+"["+departmentName+"]");
							}
						}else{
							// Inner or disabled members are only labelled, and inner ones get the
							// inner-staff suffix.
							if(null!=member && member.getExternalType().intValue()== ExternalType.Inner.ordinal()){
								entityName = entityName+ ResourceUtil.getString("workflow.match.log.innerStaff");//内部人员
							}
							entityName = "["+entityName+"]";
						}
					} 
					// Only non-null, valid members reach the shared list, so disabled users
					// returned by a lookup are dropped.
					if(findMember && tempList!=null && tempList.size()>0){
						for (V3xOrgMember m : tempList) {
							if (m != null && m.isValid()) {
								members.add(m);
							}
						}
					}
					
				} catch (Exception e) {
					log.error("", e);
				}
			}
			// Labels are joined with ", " in id order, for example "[Alice], [Dept A]".
			if(i>0){
				entityNameMsgBuilder.append(", ").append(entityName);
			}
			else{
				entityNameMsgBuilder.append(entityName);
			}
			i++;
		}
		return entityNameMsgBuilder;
	}
	
	
	/**
     * 根据表字段查到人员
     * @param role : role
     * @param idArray : idArray
     * @param entityType : entityType
     * @return StringBuilder
     */
    private StringBuilder getEntityNameMsgBuilderMemberMetadata(boolean findMember,List<V3xOrgMember> members, String role,
            String[] idArray, String entityType, String rScope, boolean rup) {
        // Here role carries the metadata column id. Only Member-type entries are expanded; ids of
        // other types keep the id-plus-disabled label.
        StringBuilder entityNameMsgBuilder = new StringBuilder("");
        int i = 0;
        String disableDesc = ResourceUtil.getString("workflow.match.log.disabled");//已停用
        String invalidateDesc = ResourceUtil.getString("workflow.match.log.illegalVal");//非法值
        for (String memberIdString : idArray) {
            memberIdString = memberIdString.trim();
            String entityName = "";
            if (memberIdString.matches("-?\\d+")) {
                entityName = memberIdString + disableDesc;
                List<V3xOrgMember> tempList = new ArrayList<>();
                try {
                    if (ORGENT_TYPE.Member.name().equalsIgnoreCase(entityType)) {
                        V3xOrgMember member = orgManager.getMemberById(Long.parseLong(memberIdString));
                        if(member!=null && member.isValid() ){
                            entityName = member.getName();
                        }else if(null!=member && !member.isValid()) {
                            entityName = member.getName()+ disableDesc;
                        }
                        //非有效外部人员时按表字段查人员
                        if(member==null || !member.isValid()
                                || member.getExternalType().intValue() == ExternalType.Inner.ordinal()){
                            String roleDisplayName = "";
                            MetadataColumnBO metadataColumn = null;
                            try {
                                metadataColumn = metadataColumnManager.getCtpMetadataColumnById(Long.valueOf(role));
                                if(metadataColumn == null || metadataColumn.getIsEnable() != 1){//不可用
                                    String metadataColumnName= "";
                                    if(metadataColumn != null){
                                        metadataColumnName = metadataColumn.getLabel();
                                    }
                                    entityNameMsgBuilder.append("error:"+ResourceUtil.getString("workflow.label.msg.member.metadata.disable",metadataColumnName));
                                    return entityNameMsgBuilder;
                                }else{
                                    roleDisplayName = metadataColumn.getLabel();
                                }
                            } catch (Exception e) {
                                log.warn("",e);
                            }
                            // The column name selects a getter on the member's address-book
                            // record, called by reflection, and its value is parsed as a member
                            // id, so a value of 2001 adds member 2001 if that member is valid.
                            // Reflection or parsing failures are logged by the outer catch and
                            // leave this id without members.
                            if(findMember && metadataColumn != null && member != null){
                                String columnName = metadataColumn.getColumnName();
                                AddressBook addressBook = addressBookCustomerFieldInfoManager.getByMemberId(member.getId());
                                Method method = addressBookManager.getGetMethod(columnName);
                                Object value = method.invoke(addressBook);//为对应的id
                                if (value != null) {
                                    tempList.add(orgManager.getMemberById(Long.valueOf(value.toString())));
                                }
                            }
                            entityName = ResourceUtil.getString("workflow.match.log.of",//{0}的{1}
                                    "["+entityName+"]", "["+roleDisplayName+"]");
                        }
                    }
                    if(findMember && tempList!=null && tempList.size()>0){
                        for (V3xOrgMember m : tempList) {
                            if (m != null && m.isValid()) {
                                members.add(m);
                            }
                        }
                    }
                    
                } catch (Exception e) {
                    log.error("", e);
                }
            }else {
                log.warn("memberIdString:=" + memberIdString);
                if (Strings.isBlank(memberIdString)) {
                    entityName = "[" + ResourceUtil.getString("workflow.match.log.emptyVal")//空值
                            + "]";
                } else {
                    entityName = "[" + memberIdString + invalidateDesc + "]";
                }
            }
            if(i>0){
                entityNameMsgBuilder.append(", ").append(entityName);
            }
            else{
                entityNameMsgBuilder.append(entityName);
            }
            i++;
        }
        return entityNameMsgBuilder;
    }

	/**
	 * @param findMember : findMember
	 * @param role :role
	 * @param idArray : idArray
	 * @param entityType : entityType
	 * @return StringBuilder
	 */
	private StringBuilder getEntityNameMsgBuilder(boolean findMember,List<V3xOrgMember> members, String role,
			String[] idArray, String entityType, String rScope, boolean rup) {
		// The general path labels each id and, when findMember is true, collects members by entity
		// type and role. Department and Account entries use getMembersFromDepartment and
		// getMembersFromAccount, and AccountAndDepartment entries choose by the prefix before "|".
		// Anything else is treated as a member id whose role is resolved against that member's
		// department or account.
		StringBuilder entityNameMsgBuilder = new StringBuilder("");
		int i = 0;
		String disableDesc = ResourceUtil.getString("workflow.match.log.disabled");//已停用
		String invalidateDesc = ResourceUtil.getString("workflow.match.log.illegalVal");//非法值
		for (String memberIdString : idArray) {
			memberIdString = memberIdString.trim();
			int dotIndex = memberIdString.indexOf(".");
			if(dotIndex > -1){//封装处理张三.member.1002
				memberIdString = memberIdString.substring(dotIndex );
			}
			int separator = memberIdString.indexOf("|");
			String entyType = null;
			// The prefix before "|" is kept as entyType, so "Department|300" gives entyType
			// Department and id 300; only the AccountAndDepartment branch reads it.
			if (separator > -1) {//处理为Member|张三.members|1002的列表后保存的id字符串
				entyType = memberIdString.substring(0, separator);
				memberIdString = memberIdString.substring(separator + 1);
			}
			String entityName = "";
			if (!memberIdString.matches("-?\\d+")) {
				log.warn("memberIdString:=" + memberIdString);
				if (Strings.isBlank(memberIdString)) {
					entityName = "[" + ResourceUtil.getString("workflow.match.log.emptyVal")//空值
							+ "]";
				} else {
					entityName = "[" + memberIdString + invalidateDesc + "]";
				}
			} else {
				entityName = memberIdString + disableDesc;
				try {
					List<V3xOrgMember> tempList = null;
					if (ORGENT_TYPE.Department.name().equalsIgnoreCase(
							entityType)) {
						if(findMember){
							tempList = getMembersFromDepartment(role, Long.valueOf(memberIdString), rup);
						}
						V3xOrgDepartment department = orgManager
								.getDepartmentById(Long
										.parseLong(memberIdString));
						String departmentName = "";
						if (null != department) {
							departmentName = department.getName();
						} else {
							departmentName = memberIdString + disableDesc;
						}
						entityName = "[" + departmentName + "]";
					} else if (ORGENT_TYPE.Account.name().equalsIgnoreCase(
							entityType)) {
						if(findMember){
							tempList = getMembersFromAccount(role, memberIdString, entityType, rup);
						}
						V3xOrgAccount account = orgManager
								.getAccountById(Long.parseLong(memberIdString));
						String accountName = "";
						if (null != account) {
							accountName = account.getName();
						} else {
							accountName = memberIdString + disableDesc;
						}
						entityName = "[" + accountName + "]";
					} else if (ORGENT_TYPE.AccountAndDepartment.name().equalsIgnoreCase(
							entityType)) {//公文单位
						// For AccountAndDepartment the role must be a numeric role id, and its
						// code serves as the benchmark. For a department entry, "Account" in the
						// code is swapped for "Department", so an account-level code maps to its
						// department counterpart before the department role is looked up.
						String temRole = "";
						V3xOrgRole r = null;
						if(Strings.isNotBlank(role)){
							r = orgManager.getRoleById(Long.parseLong(role));
							if(r != null){
								temRole = r.getCode();
							}
						}
						if (ORGENT_TYPE.Department.name().equalsIgnoreCase(entyType)) {
							V3xOrgDepartment dep = null;
							try {
								dep = orgManager.getEntityById(
										V3xOrgDepartment.class, Long.parseLong(memberIdString));
							} catch (Exception e) {
							}
							// A department entry whose id is not a department gets no members and
							// keeps the default label.
							if(dep != null){//部门为空可能是单位
								if(Strings.isNotBlank(temRole)){
									temRole = temRole.replace("Account", "Department");
									if ("DeptMember".equals(temRole)) {
										tempList = orgManager.getMembersByDepartment(Long.parseLong(memberIdString), true);
									}else{
										String roleId = orgManager.getRoleByOtherBenchmarkRole(temRole,Long.parseLong(memberIdString));
										tempList = orgManager.getMembersByDepartmentRole(Long.parseLong(memberIdString), roleId);
									}
								}else{
									tempList = orgManager.getMembersByDepartment(Long.parseLong(memberIdString), true);
								}
								V3xOrgDepartment department = orgManager
									.getDepartmentById(Long
											.parseLong(memberIdString));
								String departmentName = "";
								if (null != department) {
									departmentName = department.getName();
								} else {
									departmentName = memberIdString + disableDesc;
								}
								entityName = "[" + departmentName + "]";
							}
						}else if (ORGENT_TYPE.Account.name().equalsIgnoreCase(entyType)) {
							// Account entries take the members holding the benchmark role in that
							// account, or the members getMembersByType returns for the account
							// when no role is set.
							if(Strings.isNotBlank(temRole)){
								String roleId = orgManager.getRoleByOtherBenchmarkRole(temRole,Long.parseLong(memberIdString));
								tempList = orgManager.getMembersByRole(Long.valueOf(Long.parseLong(memberIdString)),roleId);
							}else{
								tempList = orgManager.getMembersByType(ORGENT_TYPE.Account.name(), memberIdString);
							}
							V3xOrgAccount account = orgManager.getAccountById(Long
									.parseLong(memberIdString));
							String accountName = "";
							if (null != account) {
								accountName = account.getName();
							} else {
								accountName = memberIdString + disableDesc;
							}
							entityName = "[" + accountName + "]";
						}else if ("ExchangeAccount".equalsIgnoreCase(entyType)) {

						}
					}
					else {
						// Valid internal members show their name, disabled ones get the disabled
						// suffix and external ones get the outer-staff suffix; a missing member
						// keeps the id-plus-disabled text.
						V3xOrgMember member = orgManager.getMemberById(Long.parseLong(memberIdString));
						if(member!=null && member.isValid() && member.getIsInternal()){
							entityName = member.getName();
						}
						else if(null!=member && !member.isValid()) {
							entityName = member.getName()+ disableDesc;
						}
						else if(null!=member && !member.getIsInternal()){
							entityName = member.getName()+ ResourceUtil.getString("workflow.match.log.outerStaff");//外部人员
						}
						if(WorkflowUtil.isNotBlank(role)){
							if(member!=null && member.getIsInternal()){//内部部门
								String departmentName = "";
								// DeptMember collects all members of the member's main department
								// and labels the entry as that member's department.
								if ("DeptMember".equals(role)) {
									if(findMember){
										tempList = orgManager.getMembersByDepartment(member.getOrgDepartmentId(), true);
									}
									V3xOrgDepartment department = orgManager.getDepartmentById(member.getOrgDepartmentId());
									if(null!=department){
										departmentName = department.getName();
									}else{
										departmentName = member.getOrgDepartmentId() + disableDesc;
									}
									entityName = ResourceUtil.getString("workflow.match.log.detpDest1",//{0}的{1}部门
											"["+entityName+"]", "["+departmentName+"]");
								}else{
									boolean isAccountRole = false;//是否为单位级别角色
									if(findMember){
										// The role is mapped to its counterpart for the member's
										// main department. A department-bound role takes members
										// from departments, and any other role, including one that
										// cannot be resolved, goes through the account-level path.
										// A blank mapping skips both, leaving a department label
										// with an empty name.
										String deptRoleId = orgManager.getRoleByOtherBenchmarkRole(role, member.getOrgDepartmentId());
										log.info("currentuser:"+AppContext.currentUserName()+",role:"+role+",member.getOrgDepartmentId()"+member.getOrgDepartmentId()+",memberId.id:"+member.getId()+",deptRoleId:"+deptRoleId+",rscope:"+rScope);
										if(Strings.isNotBlank(deptRoleId)){
											
											V3xOrgRole r = null;
							                boolean isBusinessRole = false;
											if(deptRoleId.matches("-?\\d+")){
											    r = orgManager.getRoleById(Long.valueOf(deptRoleId));
											    if(null == r){
				                                    r = orgManager.getRoleByName(deptRoleId, null);
				                                }
							                }else{
							                    r = orgManager.getRoleByName(deptRoleId, null);
							                }
							                //Interconnect4 类型为业务角色
							                if(null!=r && r.getExternalType().intValue()== ExternalType.Interconnect4.ordinal()){
							                    isBusinessRole = true;
							                }
							                
											if(null!=r && r.getBond() == OrgConstants.ROLE_BOND.DEPARTMENT.ordinal()){
											    //按照业务角色情况处理兼职和借调
											    if(isBusinessRole){
											        int j = 0;
                                                    tempList = new UniqueList();
                                                    List<V3xOrgDepartment> departments = orgManager.getBusinessDeptsByMemberId(member.getId(),r.getOrgAccountId(),true);
                                                    for(V3xOrgDepartment department : departments){
                                                        if(j == 0){
                                                            departmentName = departmentName+department.getPreName()+department.getName();
                                                        }
                                                        else{
                                                            departmentName = departmentName+ResourceUtil.getString("common.separator.label")+department.getPreName()+department.getName();
                                                        }
                                                        j++;
                                                        List<V3xOrgMember> temp = getMembersFromDepartment(deptRoleId, department.getId(),rup);
                                                        if(Strings.isNotEmpty(temp)){
                                                            tempList.addAll(temp);
                                                        }
                                                    }
                                                    
                                                }
                                                else{
    												// For an ordinary department role, the member's
    												// posts are filtered by rScope digits: "1" keeps
    												// posts in the main department, "2" keeps posts in
    												// other departments of the same account, and "3"
    												// keeps posts in other accounts. rScope "12" keeps
    												// both of the first two kinds, and each kept post
    												// adds its department name to the label.
    												List<MemberPost> memberPosts = orgManager.getMemberPosts(null, member.getId());
    												List<MemberPost> mPosts = new ArrayList<MemberPost>();
    												int j = 0;
    												for(MemberPost memberPost : memberPosts){
    													if(memberPost.getDepId().equals(member.getOrgDepartmentId())){
    														if(rScope.contains("1")){
    															mPosts.add(memberPost);
    															V3xOrgDepartment department = orgManager.getDepartmentById(member.getOrgDepartmentId());
    															if(null!=department){
    																if(j == 0){
    																	departmentName = departmentName+department.getName();
    																}
    																else{
    																	departmentName = departmentName+ResourceUtil.getString("common.separator.label")+department.getName();
    																}
    															}else{
    																if(j == 0){
    																	departmentName = departmentName+member.getOrgDepartmentId()+ disableDesc;
    																}
    																else{
    																	departmentName = departmentName+ResourceUtil.getString("common.separator.label")+member.getOrgDepartmentId()+ disableDesc;
    																}
    															}
    															j++;
    														}

    													}else if(memberPost.getOrgAccountId().equals(member.getOrgAccountId())){
    														if(rScope.contains("2")){
    															mPosts.add(memberPost);
    															V3xOrgDepartment department = orgManager.getDepartmentById(memberPost.getDepId());
    															if(null!=department){
    																if(j == 0){
    																	departmentName = departmentName+department.getName();
    																}
    																else{
    																	departmentName = departmentName+ResourceUtil.getString("common.separator.label")+department.getName();
    																}
    															}else{
    																if(j == 0){
    																	departmentName = departmentName+memberPost.getDepId()+ disableDesc;
    																}
    																else{
    																	departmentName = departmentName+ResourceUtil.getString("common.separator.label")+memberPost.getDepId()+ disableDesc;
    																}
    															}
    															j++;
    														}

    													}else{
    														if(rScope.contains("3")){
    															mPosts.add(memberPost);
    															V3xOrgDepartment department = orgManager.getDepartmentById(memberPost.getDepId());
    															if(null!=department){
    																if(j == 0){
    																	departmentName = departmentName+department.getName();
    																}
    																else{
    																	departmentName = departmentName+ResourceUtil.getString("common.separator.label")+department.getName();
    																}
    															}else{
    																if(j == 0){
    																	departmentName = departmentName+memberPost.getDepId()+ disableDesc;
    																}
    																else{
    																	departmentName = departmentName+ResourceUtil.getString("common.separator.label")+memberPost.getDepId()+ disableDesc;
    																}
    															}
    															j++;
    														}
    													}									
    												}
    												// Members are then gathered per kept post's
    												// department with the department role id, so a
    												// member with two kept posts yields the role holders
    												// of both departments combined.
    												if(findMember){
    													//处理借调兼职的情况
    													tempList = new UniqueList();
    													for(MemberPost memberPost : mPosts){
    														List<V3xOrgMember> temp = getMembersFromDepartment(deptRoleId, memberPost.getDepId(),rup);
    														if(Strings.isNotEmpty(temp)){
    															tempList.addAll(temp);
    														}
    														log.info("currentuser:"+AppContext.currentUserName()+",memberPost.getDepId():"+memberPost.getDepId()+",deptRoleId:"+deptRoleId+",temp.size:"+temp.size());
    													}
                                                    }
                                                }
											}else{
												isAccountRole = true;
											}
										}
										// On the account-level path, the role is mapped for the
										// member's account and accepted only if it is
										// account-bound. With rup the unmapped role name goes to
										// getMembersByAccountRoleOfUp; otherwise holders of the
										// resolved role id are fetched. The account name, or the
										// id with a disabled or no-role suffix, fills the label.
										if(isAccountRole){//单位级别角色
											String accountRoleId = orgManager.getRoleByOtherBenchmarkRole(role, member.getOrgAccountId());
											if(Strings.isNotBlank(accountRoleId)){
												try {
													V3xOrgRole r = getRoleByIdOrName(member.getOrgAccountId(),
															accountRoleId);
													if(null!=r && r.getBond() == OrgConstants.ROLE_BOND.ACCOUNT.ordinal()){//成员所属单位的单位级角色
														if(findMember){
															if(rup){
																tempList = orgManager.getMembersByAccountRoleOfUp(member.getOrgAccountId(), role);
																log.info("memberIdString:"+memberIdString+",role:"+role+","+
																		(tempList==null?0:tempList.size()));
															}else{
																tempList = orgManager.getMembersByRole(member.getOrgAccountId(),r.getId());
															}
														}
													}
													
												} catch (Exception e) {
													log.error(e.getLocalizedMessage(), e);
												}
												V3xOrgAccount account = orgManager.getAccountById(member.getOrgAccountId());
												if(null!=account){
													departmentName = departmentName+ account.getName();
												}else{
													departmentName = departmentName+ member.getOrgAccountId()+ disableDesc;
												}
											}else{
												departmentName = departmentName+ member.getOrgAccountId() + ResourceUtil.getString("workflow.match.log.noCorrespondingRole");//无对应角色
											}
										}
										// The label template depends on the role level: detpDest2
										// for account roles and detpDest1 for department roles.
										if(isAccountRole){
											entityName = ResourceUtil.getString("workflow.match.log.detpDest2",//{0}的{1}单位
													"["+entityName+"]", "["+departmentName+"]");
										}else{
											entityName = ResourceUtil.getString("workflow.match.log.detpDest1",//{0}的{1}部门
													"["+entityName+"]", "["+departmentName+"]");
										}
									}else{
										// Display-only calls skip all role resolution, so the
										// label is just the bracketed name.
										entityName = "["+entityName+"]";
									}
								}
							}else{
								entityName = "["+entityName+"]";
							}
						}else{
							if(findMember){
								// Without a role, members come from getMembersByType with the
								// field's entity type and the id.
								tempList = orgManager.getMembersByType(entityType, memberIdString);
							}
							entityName = "["+entityName+"]";
						}
					}
					if(findMember && tempList!=null && tempList.size()>0){
						for (V3xOrgMember m : tempList) {
							if (m != null && m.isValid()) {
								members.add(m);
							}
						}
					}
					
				} catch (Exception e) {
					log.error("", e);
				}
			}
			if(i>0){
				entityNameMsgBuilder.append(", ").append(entityName);
			}
			else{
				entityNameMsgBuilder.append(entityName);
			}
			i++;
		}
		return entityNameMsgBuilder;
	}
	
	/**
	 * 兼容纯id和角色名
	 * @param accountId : accountId
	 * @param accountRoleId : accountRoleId
	 */
	private V3xOrgRole getRoleByIdOrName(Long accountId,String accountRoleId ) throws BusinessException{
		V3xOrgRole r = null;
		// A digits-only string is taken as a role id; anything else is looked up by name within
		// accountId.
		if (Strings.isDigits(accountRoleId)){
			r = orgManager.getRoleById(Long.valueOf(accountRoleId));
		}else{
			r = orgManager.getRoleByName(accountRoleId, accountId);
		}
		return r;
	}
	
	private List<V3xOrgMember> getMembersFromAccount(String role,
			String accountId, String entityType, boolean rup) throws Exception, BusinessException {
		List<V3xOrgMember> tempList = null;
		// With a role, the role is first mapped to the account's counterpart, and a null or empty
		// mapping returns null, so the id contributes no members. rup passes the unmapped role
		// name to the up-level lookup; otherwise a digits-only mapping is used as a role id and
		// any other as a role name. Lookup exceptions are logged and also yield null.
		if (WorkflowUtil.isNotBlank(role)) {
			String roleIdOrName = orgManager.getRoleByOtherBenchmarkRole(role,
					Long.parseLong(accountId));
			if (null != roleIdOrName && !"".equals(roleIdOrName)) {
				try {
					if(rup){
						tempList = orgManager.getMembersByAccountRoleOfUp(Long.valueOf(accountId), role);
						log.info("memberIdString:"+accountId+",role:"+role+","+
								(tempList==null?0:tempList.size()));
					}
					else{
						if(Strings.isDigits(roleIdOrName)){
							tempList = orgManager.getMembersByRole(Long
									.valueOf(Long.parseLong(accountId)), Long.valueOf(roleIdOrName));
						}else{
							tempList = orgManager.getMembersByRole(Long
									.valueOf(Long.parseLong(accountId)), roleIdOrName);
						}
					}
				} catch (Exception e) {
					log.error(e.getLocalizedMessage(), e);
				}
			}
		} else {
			tempList = orgManager.getMembersByType(entityType, accountId);
		}
		return tempList;
	}

	private List<V3xOrgMember> getMembersFromDepartment(String role,
			Long departmentId, boolean rup) throws NumberFormatException,
			BusinessException {
		List<V3xOrgMember> tempList = null;
		// DeptMember and a blank role both return the department's members. Any other role is
		// mapped to its department counterpart, but with rup the query uses the unmapped role name
		// instead of the mapped id.
		if (WorkflowUtil.isNotBlank(role)) {
			if ("DeptMember".equals(role)) {
				tempList = orgManager.getMembersByDepartment(departmentId, true);
			} else {
				String roleId = orgManager.getRoleByOtherBenchmarkRole(role,
						departmentId);
                if(rup){
                    tempList = orgManager.getMembersByDepartmentRoleOfUp(departmentId, role);
                }else{
                    tempList = orgManager.getMembersByDepartmentRole(departmentId,
							roleId);
                }
			}
		} else {
			tempList = orgManager.getMembersByDepartment(departmentId, true);
		}
		return tempList;
	}

	/**
	 * 功能: 把字符串 按照"|"或"@"、"#"拆分
	 * 
	 * @param partyId : partyId
	 * @return String[]
	 */
	private String[] parseFormField(String partyId) {
		// The '@'/'#' form takes precedence over '|'. For "member@Applicant#field0001#Manager",
		// entityType is member, the display name is Applicant, formFieldName is
		// "field0001#Manager" and role is the text after the last '#', Manager. For
		// "Account|field0003" the type is Account, the field is field0003 and role is null. With
		// neither marker the type defaults to Member and the whole partyId is the field name.
		int index = partyId.indexOf("|");//类型|字段
		int firstIndex = partyId.indexOf("@");//V3X_college_universities|单选对话框@单位#单位#法律相关#formmain_0504.field0001
		int sencondIndex = partyId.indexOf("#");
		int thirdIndex = partyId.lastIndexOf("#");
		String role = null;
		String entityType = "Member";//默认为人员
		String fieldDisplayName = partyId;
		String formFieldName = fieldDisplayName;
		if (firstIndex > -1 && sencondIndex > -1) {
			entityType = partyId.substring(0, firstIndex);//类型V3X_college_universities
			fieldDisplayName = partyId.substring(firstIndex + 1, sencondIndex);//单位
			formFieldName = partyId.substring(sencondIndex + 1);
			if (sencondIndex != thirdIndex) {
				role = partyId.substring(thirdIndex + 1);//法律相关或者角色id
			}
		} else if (index > -1) {
			entityType = partyId.substring(0, index);
			fieldDisplayName = partyId.substring(index + 1);
		}
		return new String[] { entityType, fieldDisplayName, role, formFieldName };
	}

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setProcessOrgManager(ProcessOrgManager processOrgManager) {
		this.processOrgManager = processOrgManager;
	}
	
	public JoinOrgManagerDirect getJoinOrgManagerDirect() {
		return joinOrgManagerDirect;
	}

	public void setJoinOrgManagerDirect(JoinOrgManagerDirect joinOrgManagerDirect) {
		this.joinOrgManagerDirect = joinOrgManagerDirect;
	}


}
