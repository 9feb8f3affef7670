/*
 * Resolves the participants of a workflow node from one row of an approval-path dynamic table,
 * which is a separate base form. The party id packs the base form id, a control type and a field
 * name with its display name. getMatchedUsers first checks that the base form exists and is
 * enabled. It then reuses a row id already recorded in the context, or else queries with the
 * current form data and requires exactly one row. Each comma-separated id in the field goes to the
 * injected matcher for its type, and the method builds a readable match log. A row found by a
 * fresh query is added to the returned master list, so later matches against the same base form
 * take the direct-id path.
 */
package com.rentedex.ctp.workflow.dynamicform.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.dynamicform.capAdapter.CapFormAdapter;
import com.rentedex.ctp.workflow.dynamicform.capAdapter.SimpleForm;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;
import com.rentedex.ctp.workflow.wapi.HumenNodeMatchAbstract;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;
import com.rentedex.ctp.workflow.wapi.WorkflowNodeUsersMatchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.execute.DynamicFormMasterInfo;

import org.apache.commons.logging.Log;

/**
 * 基于审批路径动态表的匹配
 */
public class WFDynamicFormMatchImpl extends HumenNodeMatchAbstract {
	public static final Log LOG = CtpLogFactory.getLog(WFDynamicFormMatchImpl.class);
	private OrgManager orgManager;
	private WFDynamicFormManager wFDynamicFormManager;
	/**
	 * Per-type matchers that getMatchedUsers hands each field id to. They are injected through the
	 * setters below and must be set before a row of the matching type is processed.
	 */
	private HumenNodeMatchAbstract roleMatchImpl;
	private HumenNodeMatchAbstract postMatchImpl;
	private HumenNodeMatchAbstract departmentMatchImpl;
	private HumenNodeMatchAbstract accountMatchImpl;
	private HumenNodeMatchAbstract memberMatchImpl;
	private HumenNodeMatchAbstract levelMatchImpl;
	/**
	 * Supplies the form value map used by findMatchedOrgVo and the member-name strings written
	 * into the match log.
	 */
	private WorkflowApiManager wapi;
	
	/**
	 * 分类
	 * @return
	 */
	public String getCatagory()
	{
		return "default";
	}
	
	/**
	 * 唯一ID
	 * @return
	 */
	public String getTypeId() {
		return "WFDynamicForm";
	}

	/**
	 * 名称
	 * @return
	 */
	public String getTypeName() {
		// Besides naming the match type, this value is used as the node org type of every result
		// and as the prefix of the match log.
		return "审批路径动态表";
	}
	
	/**
	 * 顺序
	 * @return
	 */
	public int getOrder() {
		return 0;
	}
	
	/**
	 * preNodeId格式：基础表单ID@控件类型@字段名#显示名
	 * 部门控件时根据masterId查询动态表中该字段的值，返回部门类型的VO；部门值为空时返回null
	 * @param preNodeType 
	 * @param preNodeId 
	 */
	public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeType, String preNodeId,Map<String, Object> formDataMap,String masterId){
		// preNodeId needs at least three '@' parts, or the indexing below throws. For example
		// "123@department@field0001#Dept" yields base form "123", type "department" and field
		// "field0001"; the part after '#' is ignored here.
		String[] s = preNodeId.split("@");
		String baseFormAppId = s[0];
		String entityType = s[1];
		String[] fields = s[2].split("#");
		String fieldName = fields[0];
		if("department".equalsIgnoreCase(entityType) || "multidepartment".equalsIgnoreCase(entityType)){
			String departmentIds = "";
			// The stored row is read only when a master id is given; a blank masterId leaves
			// departmentIds empty, so the method returns null.
			if(Strings.isNotBlank(masterId)){
				WorkflowFormDataMapManager formDataMapManager = wapi.getWorkflowFormDataMapManager("form");
				// Both ids are parsed as longs, so a non-numeric base form id or master id throws
				// NumberFormatException.
				Map<String, Object> valueMap = formDataMapManager.getFormValueMap(Long.parseLong(baseFormAppId), Long.parseLong(masterId));
				// The raw field value is kept as one string. For a multi-department control it may
				// hold several comma-separated ids, and all of them become the VO id.
				departmentIds = (String)valueMap.get(fieldName);
			}
			if(departmentIds != null && !"".equals(departmentIds)){
				WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
				vo.setId(departmentIds);
				if("department".equalsIgnoreCase(entityType)){
					vo.setRealTypeName("部门控件");
				}else{
					vo.setRealTypeName("多部门控件");
				}
				vo.setType(OrgConstants.ORGENT_TYPE.Department);
				return vo;
			}
			// Reached when there is no master id or the department field is empty.
			return null;
		}
		//非部门控件，只显示控件类型就行了
		WorkflowOrgnazitionVO vo = new WorkflowOrgnazitionVO();
		// Non-department controls get no lookup: the whole preNodeId becomes the id, typed as
		// Member.
		vo.setId(preNodeId);
		vo.setRealTypeName("非部门控件");
		vo.setType(OrgConstants.ORGENT_TYPE.Member);
		return vo;
	}

	/**
	 * 获取匹配的人员
	 * partyId格式：基础表单ID@控件类型@字段名#显示名
	 * matchContext条件
	 *  	formAppId 当前表单的模版ID
	 *  	CTP_FORM_DATA 当前表单数据
	 *  	WF_DYNAMIC_FORM_KEY 已匹配到的动态表数据（JSON数组）
	 *  	nodeId 节点ID
	 */
	@Override
	public WorkflowNodeUsersMatchResult getMatchedUsers(String partyId,Map<String, Object> matchContext) throws BusinessException {
		LOG.info("开始动态匹配,partyId:"+partyId);
		WorkflowNodeUsersMatchResult matchResult = new WorkflowNodeUsersMatchResult();
		StringBuilder matchLog = new StringBuilder();
		String[] s = partyId.split("@");
		// The context's formAppId must be a numeric string; a missing value makes Long.valueOf
		// throw NumberFormatException.
		long currentFormAppId = Long.valueOf((String)matchContext.get("formAppId"));
		String entityType = s[1];
		String[] entityIdNameStr = s[2].split("#");
		String entityIdName = entityIdNameStr[0];
		// The party id must contain '#' after the field name, or this index throws.
		String entityIdDisplay = entityIdNameStr[1];
		long baseFormAppId = Long.valueOf(s[0]);
		SimpleForm bfb = CapFormAdapter.getCapForm(baseFormAppId);
		// A deleted base form ends the match with an alert and an empty member list.
		if(bfb == null){//基础表单被删除
			String alertDelete = ResourceUtil.getString("wfdynamicform.submit.match.alert.delete",entityIdDisplay,baseFormAppId);
			matchResult.setHumenNodeMatchAlertMsg(alertDelete);
			return matchResult;
		}
		String bfbName = bfb.getName();
		// useFlag is compared as an Integer against the disabled key; a disabled form also ends
		// the match with only an alert.
		if(Integer.valueOf(Enums.FormUseFlagEnum.disabled.getKey()).equals(bfb.getUseFlag())){//基础表单被停用
			String alertUnUse = ResourceUtil.getString("wfdynamicform.submit.match.alert.unused",entityIdDisplay,bfbName);
			matchResult.setHumenNodeMatchAlertMsg(alertUnUse);
			return matchResult;
		}
		Map<String, Object> formData = (Map<String, Object>) matchContext.get("CTP_FORM_DATA");
		// Only the single configured field is requested from the base form rows.
		List<String> list = Strings.newArrayList(entityIdName);
		String wfDynamicFormMasters = (String)matchContext.get("WF_DYNAMIC_FORM_KEY");
		Long masterId = null;
		String nodeId = (String)matchContext.get("nodeId");
		List<DynamicFormMasterInfo> retDynamicFomMasterInfos = new ArrayList<DynamicFormMasterInfo>();
		// WF_DYNAMIC_FORM_KEY is a JSON array of earlier dynamic-form master records. Text that
		// fails to parse is logged and treated as if no records existed.
		if(Strings.isNotBlank(wfDynamicFormMasters)){
				List dynamicFomMasterInfos = null;
				try{
					dynamicFomMasterInfos = JSONUtil.parseJSONString(wfDynamicFormMasters, List.class);
				}catch (Throwable e) {
					LOG.error("动态表匹配异常，wfDynamicFormMasters："+wfDynamicFormMasters, e);
				}
				if(Strings.isNotEmpty(dynamicFomMasterInfos)){
					for(Object o : dynamicFomMasterInfos){
						// Non-map elements are dropped; every map element is carried into the
						// returned list, whether or not it concerns this base form.
						if(o instanceof Map){
							DynamicFormMasterInfo dfmi = new DynamicFormMasterInfo();
							ParamUtil.mapToBean((Map<String, Object>) o, dfmi, false);
							// Entries are matched on the base form id as a string, and only the
							// first master id of an entry is used. If several entries match, the
							// last one wins.
							if(dfmi.getFormAppId().equals(String.valueOf(baseFormAppId))){//当前节点的动态表已有数据
								List masterIds = dfmi.getMasterIds();
								if(Strings.isNotEmpty(masterIds)){
									masterId = Long.valueOf(dfmi.getMasterIds().get(0));
								}
							}
							retDynamicFomMasterInfos.add(dfmi);
						}
					}
				}
		}
		// Becomes true only on the fresh-query path when exactly one row is found. It triggers
		// recording that row for later nodes.
		boolean isFirstQueryData = false;//首次查询数据(审批路径动态表有且只能有一条数据)
		List<Map<String, Object>> pos = null;
		StringBuilder queryLog = new StringBuilder();
		
		//记录下首次数据的ID，供后续使用
		String queryBasedMasterId = "";
		if(masterId != null){
			long t = System.currentTimeMillis();
			// With a recorded master id, that row is fetched directly by id instead of matching on
			// the current form data.
			pos = CapFormAdapter.findMatchBaseFormDatasByIds(baseFormAppId,masterId,list);
			LOG.info("用户"+AppContext.currentUserName()+"=ID=解析数据库数据耗费时间："+(System.currentTimeMillis()-t)+",baseFormAppId:"+baseFormAppId+",bfbName"+bfbName+",masterId:"+masterId + ",pos:"+(pos == null ? 0 : pos.size()));
			queryLog.append("，查询审批路径动态表["+bfbName+"](ID").append(masterId).append(")");
		}
		// Runs when no id was recorded or the recorded row returned nothing. The manager matches
		// on the current form data and appends its query description to queryLog.
		if(Strings.isEmpty(pos)){
			//从formData里取值匹配
			long t = System.currentTimeMillis();
			pos = wFDynamicFormManager.findMatchBaseFormDatas(currentFormAppId,baseFormAppId, formData,list,queryLog);
			LOG.info("用户"+AppContext.currentUserName()+"=首次=解析数据库数据耗费时间："+(System.currentTimeMillis()-t)+",baseFormAppId:"+baseFormAppId);
			int queryDBsize = pos.size();
			// No matching row: the node gets an alert and no members, so the flow cannot continue
			// past it.
			if(queryDBsize == 0){//没有找到数据
				String alertNone = ResourceUtil.getString("wfdynamicform.submit.match.alert.none",entityIdDisplay,bfbName);
				matchResult.setHumenNodeMatchAlertMsg(alertNone);
				LOG.info("节点：["+entityIdDisplay+"],没有在审批路径动态表["+bfbName+"]中找到数据，"+",baseFormAppId:"+baseFormAppId+"流程不能向下进行流转,nodeId:"+nodeId+queryLog.toString());
				return matchResult;
			}
			else if(queryDBsize > 1){//数据不止一条
				List<String> allIds = new ArrayList<String>();
				for(Map<String, Object> m : pos){
					allIds.add(String.valueOf(m.get("id")));
				}
				//超过10条时只记录前5条
				if(allIds.size()> 10){
					allIds = allIds.subList(0, 5);
				}
				String alertGtOne = ResourceUtil.getString("wfdynamicform.submit.match.alert.gtone",entityIdDisplay,bfbName);
				matchResult.setHumenNodeMatchAlertMsg(alertGtOne);
				LOG.info("节点：【"+entityIdDisplay+"】,在审批路径动态表["+bfbName+"]中找到不止一条数据，流程不能向下进行流转,nodeId:"+nodeId+",allMasterIds:"+Strings.join(allIds, ",")+queryLog.toString());
				return matchResult;
			}
			// Only a size of exactly 1 gets past the two returns above, so this is always true on
			// this path.
			isFirstQueryData = pos.size() == 1;
		}
		List<V3xOrgMember> members = new UniqueList<V3xOrgMember>();
			
		// The log begins as "type name<display name"; getMatchLog appends the control-type label
		// and the closing '>'.
		matchLog.append(getTypeName()).append("<").append(entityIdDisplay);
		StringBuilder typeLog = getMatchLog(entityType);
		matchLog.append(typeLog);
		List<String> baseFormIds = new ArrayList<String>();
		if(Strings.isNotEmpty(pos)){
			for(Map<String, Object> m : pos){
				baseFormIds.add(String.valueOf(m.get("id")));
				// Ends holding the id of the last row; on the fresh-query path that is the single
				// row recorded below.
				queryBasedMasterId = String.valueOf(m.get("id"));
			}
			StringBuilder idlog = new StringBuilder();
			// Row ids are listed only for a fresh query; on the direct path queryLog already names
			// the master id.
			if(masterId == null){
				idlog.append("，数据ID为").append(Strings.join(baseFormIds,","));
			}
			matchLog.append("，在审批路径动态表[").append(bfbName).append("]中找到数据").append(idlog).append(queryLog.toString());
			List<String> entityValues = null;
			for(Map<String, Object> m : pos){
				// The field value is split on commas, so "11,22" gives the two ids "11" and "22".
				// A blank value leaves the list empty.
				String _s = (String)m.get(entityIdName);
				entityValues = new ArrayList<String>();
				if(Strings.isNotBlank(_s)){//逗号分隔的多个ID
					entityValues = Arrays.asList(_s.split(","));
				}
				if(Strings.isNotEmpty(entityValues)){
					// Control types are normalised to ORGENT_TYPE names, and the rewritten
					// entityType stays in effect for later rows. Other values such as "Node" pass
					// through unchanged to the role branch.
					if("account".equalsIgnoreCase(entityType) || "multiaccount".equalsIgnoreCase(entityType)){
						entityType = OrgConstants.ORGENT_TYPE.Account.name();
					}
					else if("member".equalsIgnoreCase(entityType) || "multimember".equalsIgnoreCase(entityType)){
						entityType = OrgConstants.ORGENT_TYPE.Member.name();
						matchLog.append("，").append("人员");
					}
					else if("department".equalsIgnoreCase(entityType) || "multidepartment".equalsIgnoreCase(entityType)){
						entityType = OrgConstants.ORGENT_TYPE.Department.name();
					}
					else if("level".equalsIgnoreCase(entityType) || "multilevel".equalsIgnoreCase(entityType)){
						entityType = OrgConstants.ORGENT_TYPE.Level.name();
					}
					else if("post".equalsIgnoreCase(entityType) || "multipost".equalsIgnoreCase(entityType)){
						entityType = OrgConstants.ORGENT_TYPE.Post.name();
					}
					List<V3xOrgMember> tempList = new ArrayList<V3xOrgMember>();
					StringBuilder memberLog = new StringBuilder();
					// Counts ids so that the "，" separator is written only before the first
					// department, account, level or post entry; later entries follow without a
					// separator.
					int comma = 0;//逗号
					for(String memberIdString : entityValues){
						comma++;
						try{
							if(OrgConstants.ORGENT_TYPE.Department.name().equalsIgnoreCase(entityType)){
								// This flag is written into the shared context map, so it stays
								// set for later delegate calls and for the caller.
								matchContext.put("includeChild", false);//部门控件不取下级部门
								WorkflowNodeUsersMatchResult departmentResult = departmentMatchImpl.getMatchedUsers(memberIdString, matchContext);
								List<V3xOrgMember> memberlist = departmentResult.getMembers();
								tempList.addAll(memberlist);
								// The department is looked up only to put its name in the log; a
								// null lookup throws, and that id is then skipped by the catch
								// below.
								V3xOrgDepartment department = orgManager.getDepartmentById(Long.parseLong(memberIdString));
								if(comma == 1){
									matchLog.append("，");
								}
								matchLog.append("部门["+department.getName()+"]的人员匹配结果为"+wapi.getMemberNames(memberlist));
							}
							else if(OrgConstants.ORGENT_TYPE.Account.name().equalsIgnoreCase(entityType)){
								WorkflowNodeUsersMatchResult accountResult = accountMatchImpl.getMatchedUsers(memberIdString, matchContext);
								List<V3xOrgMember> memberlist = accountResult.getMembers();
								tempList.addAll(memberlist);
								V3xOrgAccount account = orgManager.getAccountById(Long.valueOf(memberIdString));
								if(comma == 1){
									matchLog.append("，");
								}
								matchLog.append("单位["+account.getName()+"]的人员匹配结果为"+wapi.getMemberNames(memberlist));
							}
							else if(OrgConstants.ORGENT_TYPE.Member.name().equalsIgnoreCase(entityType)){
								WorkflowNodeUsersMatchResult memberResult = memberMatchImpl.getMatchedUsers(memberIdString, matchContext);
								List<V3xOrgMember> ml = memberResult.getMembers();
								tempList.addAll(ml);
								V3xOrgMember member = null;
								if(Strings.isNotEmpty(ml)){
									// Only the first returned member's name is logged; an empty
									// result adds an empty name to the list.
									member = ml.get(0);
								}
								if(memberLog.length() > 0){
									memberLog.append("、");
								}
								memberLog.append(member == null ? "" : member.getName());
							}
							else if(OrgConstants.ORGENT_TYPE.Level.name().equalsIgnoreCase(entityType)){
								WorkflowNodeUsersMatchResult levelResult = levelMatchImpl.getMatchedUsers(memberIdString, matchContext);
								List<V3xOrgMember> memberlist = levelResult.getMembers();
								tempList.addAll(memberlist);
								V3xOrgLevel level = orgManager.getLevelById(Long.valueOf(memberIdString));
								if(comma == 1){
									matchLog.append("，");
								}
								matchLog.append("职务["+level.getName()+"]的人员匹配结果为"+wapi.getMemberNames(memberlist));
							}
							else if(OrgConstants.ORGENT_TYPE.Post.name().equalsIgnoreCase(entityType)){
								V3xOrgPost post = orgManager.getPostById(Long.valueOf(memberIdString));
								// A post owned by the group gets matchScope "2" in the shared
								// context. The value is never removed, so it also applies to later
								// ids in this call.
								if(OrgConstants.GROUPID.equals(post.getOrgAccountId()))
								{
									matchContext.put("matchScope", "2");//集团岗位标记为2
								}
								WorkflowNodeUsersMatchResult postResult = postMatchImpl.getMatchedUsers(memberIdString, matchContext);
								List<V3xOrgMember> memberlist = postResult.getMembers();
								tempList.addAll(memberlist);
								if(comma == 1){
									matchLog.append("，");
								}
								matchLog.append("岗位["+post.getName()+"]的人员匹配结果为"+wapi.getMemberNames(memberlist));
							}
							else if("Node".equalsIgnoreCase(entityType)){//角色
								matchContext.put("rScope", "4");
								WorkflowNodeUsersMatchResult roleResult = roleMatchImpl.getMatchedUsers(memberIdString, matchContext);
								tempList.addAll(roleResult.getMembers());
								matchLog.append("，");
								matchLog.append(roleResult.getMatchRuleMsg());
							}
							else{
								LOG.error("unKownType:---------------------------,entityType:"+entityType);
							}
							// Runs after each id over the whole temporary list and removes members
							// that are non-null but invalid; null entries are kept.
							if(tempList != null && tempList.size() > 0){//过滤无效人员
								Iterator<V3xOrgMember> it = tempList.iterator();
								while(it.hasNext()){
									V3xOrgMember member = it.next();
									if(member != null && !member.isValid()){
										it.remove();
									}
								}
							}
							
						}catch (Exception e) {
							LOG.error("",e);
						}
					}
					if(memberLog.length() > 0){
						// Member names are wrapped in red font markup, so the match log is meant
						// to be shown as HTML.
						matchLog.append("<font color='red'>").append(memberLog).append("。</font>");
					}
					members.addAll(tempList);
				}
				else{
					// A row whose field is empty adds only a log note and no members.
					matchLog.append("，在").append(getTypeName()).append("中的字段["+entityIdDisplay+"]值为空");
				}
			}
			
		}
		else{
			matchLog.append("，没有找到审批路径动态表数据").append(queryLog.toString());
		}
		matchResult.setMembers(members);
		matchResult.setNodeOrgType(getTypeName());
		matchResult.setMatchRuleMsg(matchLog.toString());
		LOG.info(matchLog.toString());
		//首次查询到数据时记录
		if(isFirstQueryData){
			DynamicFormMasterInfo newInfo = new DynamicFormMasterInfo();
			newInfo.setFormAppId(String.valueOf(baseFormAppId));
			List<String> nl = new ArrayList<String>();
			nl.add(queryBasedMasterId);
			newInfo.setMasterIds(nl);
			List<String> nodeIds = new ArrayList<String>();
			nodeIds.add(String.valueOf(matchContext.get("nodeId")));
			newInfo.setNodeIds(nodeIds);
			retDynamicFomMasterInfos.add(newInfo);
		}
		// The returned list holds every earlier record from the context plus the new one, if any.
		matchResult.setDynamicFormMasters(retDynamicFomMasterInfos);
		return matchResult;
	}
	
	/**
	 * 根据类型获取对应的拼装字符串信息
	 * @param entityType
	 * @return
	 */
	private StringBuilder getMatchLog(String entityType){
		// Only account, member and department types get a label; every other type yields just ">".
		// For example "multidepartment" yields the multi-department label followed by ">".
		StringBuilder matchLog = new StringBuilder();
		if("account".equalsIgnoreCase(entityType) || "multiaccount".equalsIgnoreCase(entityType)){
			if("account".equalsIgnoreCase(entityType)){
				matchLog.append("(类型：单位控件)");
			}
			else if("multiaccount".equalsIgnoreCase(entityType)){
				matchLog.append("(类型：多单位控件)");
			}
		}
		else if("member".equalsIgnoreCase(entityType) || "multimember".equalsIgnoreCase(entityType)){
			if("member".equalsIgnoreCase(entityType)){
				matchLog.append("(类型：人员控件)");
			}
			else if("multimember".equalsIgnoreCase(entityType)){
				matchLog.append("(类型：多人控件)");
			}
		}
		else if("department".equalsIgnoreCase(entityType) || "multidepartment".equalsIgnoreCase(entityType)){
			if("department".equalsIgnoreCase(entityType)){
				matchLog.append("(类型：部门控件)");
			}
			else if("multidepartment".equalsIgnoreCase(entityType)){
				matchLog.append("(类型：多部门控件)");
			}
		}
		matchLog.append(">");
		return matchLog;
	}
	
	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}


	public WFDynamicFormManager getwFDynamicFormManager() {
		return wFDynamicFormManager;
	}

	public void setwFDynamicFormManager(WFDynamicFormManager wFDynamicFormManager) {
		this.wFDynamicFormManager = wFDynamicFormManager;
	}
	
	public HumenNodeMatchAbstract getRoleMatchImpl() {
		return roleMatchImpl;
	}

	public void setRoleMatchImpl(HumenNodeMatchAbstract roleMatchImpl) {
		this.roleMatchImpl = roleMatchImpl;
	}
	
	public HumenNodeMatchAbstract getPostMatchImpl() {
		return postMatchImpl;
	}

	public void setPostMatchImpl(HumenNodeMatchAbstract postMatchImpl) {
		this.postMatchImpl = postMatchImpl;
	}
	
	public HumenNodeMatchAbstract getDepartmentMatchImpl() {
		return departmentMatchImpl;
	}

	public void setDepartmentMatchImpl(HumenNodeMatchAbstract departmentMatchImpl) {
		this.departmentMatchImpl = departmentMatchImpl;
	}
	
	public HumenNodeMatchAbstract getAccountMatchImpl() {
		return accountMatchImpl;
	}

	public void setAccountMatchImpl(HumenNodeMatchAbstract accountMatchImpl) {
		this.accountMatchImpl = accountMatchImpl;
	}
	
	public HumenNodeMatchAbstract getMemberMatchImpl() {
		return memberMatchImpl;
	}

	public void setMemberMatchImpl(HumenNodeMatchAbstract memberMatchImpl) {
		this.memberMatchImpl = memberMatchImpl;
	}
	
	public HumenNodeMatchAbstract getLevelMatchImpl() {
		return levelMatchImpl;
	}

	public void setLevelMatchImpl(HumenNodeMatchAbstract levelMatchImpl) {
		this.levelMatchImpl = levelMatchImpl;
	}

	/**
	 * wapi must be set before findMatchedOrgVo runs with a master id and before any department,
	 * account, level or post result is logged.
	 */
	public void setWapi(WorkflowApiManager wapi) {
		this.wapi = wapi;
	}
}
