/*
 * Rewrites a workflow process definition in place when one organization element is swapped for
 * another, and reports beforehand where the old elements are still referenced. replaceNode
 * repoints the participant of matching human activities and clears the start node's participant.
 * replaceBranch rewrites branch condition expressions and titles, using the organization manager
 * to tell group-level posts and levels apart from unit-level ones. validateBeforeReplace builds a
 * single-line XML report in which each human node, link and circle link is marked by whether it
 * still contains an old element id. Both managers are static and shared by every call.
 */
package com.rentedex.ctp.workflow.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.config.BpmAppConfig;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.manager.WorkflowAjaxManager;
import com.rentedex.ctp.workflow.vo.WorkflowReplaceNodeVO;
import com.rentedex.ctp.workflow.vo.WorkflowReplaceVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMCircleTransition;
import net.brirozo.bpm.definition.BPMHumenActivity;
import net.brirozo.bpm.definition.BPMParticipant;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMTransition;

import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class WorkFlowNodeReplaceUtil{
	/**
	 * Class-wide logger; every failure in this class is logged and swallowed rather than rethrown.
	 */
	private static final Log	logger	= CtpLogFactory.getLog(WorkFlowNodeReplaceUtil.class);

	/**
	 * Looked up once from the application context when the class is initialized; all static
	 * methods share these two managers.
	 */
	private static ProcessOrgManager	orgManager	= (ProcessOrgManager) AppContext.getBean("processOrgManager");
	private static WorkflowAjaxManager ajaxManager = (WorkflowAjaxManager) AppContext.getBean("WFAjax");
	/**
	 * 节点匹配替换
	 * @param process
	 * @param vo
	 */
	public static boolean replaceNode(BPMProcess process, WorkflowReplaceVO vo) {
		// Becomes true once any node is repointed or the start participant is cleared.
		boolean result = false;
		// Without a process, an old-element list and a new element, nothing is touched and false
		// is returned.
		if(process != null && vo != null && !Strings.isEmpty(vo.getOldEleList()) && vo.getNewEle() != null) {
			List<BPMAbstractNode> nodeList = process.getActivitiesList();
			if(nodeList!=null && nodeList.size()>0){
				for (BPMAbstractNode abstractNode : nodeList) {
					// Only human activities carry a participant to replace; every other node type
					// is skipped.
					if(!abstractNode.getNodeType().equals(BPMAbstractNode.NodeType.humen)){
						continue;
					}
					BPMHumenActivity node = (BPMHumenActivity) abstractNode;
					// Only the first actor of each node is examined, so each human node is
					// expected to have at least one.
					BPMActor actor = (BPMActor) node.getActorList().get(0);
					BPMParticipant party = actor.getParty();
					String partyTypeId = party.getType().id;
					String partyId = party.getId();
					String newEleType = vo.getNewEle().getEleType();
					String oldEleType = vo.getEleType();
					
					// Old and new types of Member are both mapped to the participant type id
					// "user", which is the id people carry on a node.
					if(vo.getEleType().equals("Member")){
						newEleType = "user";
						oldEleType = "user";
					}
					
					// A type mismatch skips the node except for four cross pairs, in either
					// direction: Department_Post with Post, and Role with Node.
					if(!partyTypeId.equals(oldEleType)){

						if("Department_Post".equals(partyTypeId) && "Post".equals(oldEleType)){

						}else if("Post".equals(partyTypeId) && "Department_Post".equals(oldEleType)){

						}else if("Role".equals(partyTypeId) && "Node".equals(oldEleType)){

						}else if("Node".equals(partyTypeId) && "Role".equals(oldEleType)){

						}else{
							continue;
						}
					}
					String oldOrgId = partyId;
					// A Department_Post participant id joins department and post ids with an
					// underscore, so "123_456" yields the post id "456" for lookup against an old
					// Post.
					if("Department_Post".equals(partyTypeId) && "Post".equals(oldEleType)){//如果是部门岗位的，取岗位id
						String[] deptAndPostIds = partyId.split("[_]");
						oldOrgId = deptAndPostIds[1];
					}
					//获取要替换岗位/人员的原始对象对应的id
					WorkflowReplaceNodeVO oldVO = vo.getOldVO(oldOrgId);
					// The node's participant is not among the elements being replaced.
					if(oldVO==null){
						continue;
					}
					//执行替换
					result = replaceSameTypeNode(node,oldVO, vo.getNewEle(),newEleType);
					
					
				}
				
				//清空开始节点的参与者
				BPMAbstractNode start = process.getStart();
				// The start node's participant is emptied whenever it has an id, and its name
				// becomes the localized start-user label; this runs whether or not any activity
				// matched.
				BPMActor startActor = (BPMActor) start.getActorList().get(0);
				BPMParticipant startParty = startActor.getParty();
				if (startParty.getId() != null && !"".equals(startParty.getId())){					
					startParty.getType().id = "";
					startParty.setId("");
					startParty.setName("");
					startParty.setAccountId("");
					start.setName(ResourceUtil.getString("workflow.designer.startuser"));
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * 替换同类型节点
	 * @param node
	 * @param oldEle
	 * @param newEle
	 * @param newEleType
	 * @return
	 */
	private static boolean replaceSameTypeNode(BPMHumenActivity node, WorkflowReplaceNodeVO oldEle, WorkflowReplaceNodeVO newEle, String newEleType){
		// Always true for a non-null node; the caller relies on that to record a change.
		boolean result = false;

		if(node != null) {
			BPMActor actor = (BPMActor) node.getActorList().get(0);
			BPMParticipant party = actor.getParty();
			// Read before the type is overwritten below, because the post check needs the old
			// type.
			String oldPartyTypeId = party.getType().id;
			/**
			 * 替换成部门的特殊处理：部门没有子部门时，设置为包含下级
			 */
			if(OrgConstants.ORGENT_TYPE.Department.name().equals(newEleType)) {
				try {
					List<V3xOrgDepartment> childs = orgManager.getChildDepartments(Long.parseLong(newEle.getEleId()),true);
					if(childs == null || childs.size() == 0) {
						party.setIncludeChild(true);
					}
				} catch (NumberFormatException e) {
					logger.error("发生异常!", e);
				} catch (BPMException e) {
					logger.error("发生异常!", e);
				}
			}

			// Type, id, name and account all come from the new element; the node takes the new
			// name and its custom name is blanked so the new name is what shows.
			party.getType().id = newEleType;
			party.setId(newEle.getEleId());
			party.setName(newEle.getEleName());
			party.setAccountId(newEle.getAccountId());
			node.setName(newEle.getEleName());
			node.setCustomName("");
			
			result = true;

			// For a Post-to-Post swap, a post whose account is GROUPID counts as group-level; a
			// missing entity counts as not group-level.
			if("Post".equals(oldPartyTypeId) && "Post".equals(newEleType)){//岗位类型特殊处理
				//集团岗位与单位岗位互相替换时
				try {
					V3xOrgPost oldPost = (V3xOrgPost) orgManager.getEntity("Post|" + oldEle.getEleId());
					V3xOrgPost newPost = (V3xOrgPost) orgManager.getEntity("Post|" + newEle.getEleId());

					boolean oldIsGroup = false,newIsGroup = false;
					if(oldPost != null && OrgConstants.GROUPID.equals(oldPost.getOrgAccountId())){
						oldIsGroup = true;
					}
					if(newPost != null && OrgConstants.GROUPID.equals(newPost.getOrgAccountId())){
						newIsGroup = true;
					}
					// When exactly one side is group-level, any match scope other than 1, 3 or 6
					// is reset to 1; lookup failures are only logged.
					if(oldIsGroup != newIsGroup){
						//匹配范围不是以下情况：1,3,6
						String oldMatchScope = node.getRentedexPolicy().getMatchScope();
						if(!"1".equals(oldMatchScope) && !"3".equals(oldMatchScope) && !"6".equals(oldMatchScope))
							node.getRentedexPolicy().setMatchScope("1");//重置匹配范围为1
					}
				} catch (BPMException e) {
					logger.error("发生异常!", e);
				}
			}
			
			// Checked on the new id, so a role id containing this marker forces single-person
			// handling and include-children.
			if(party.getId().indexOf("ReciprocalRoleReporter") != -1){//如果包含ReciprocalRoleReporter角色的特殊处理
				node.getRentedexPolicy().setProcessMode("single");// 处理方式：单人处理
				party.setIncludeChild(true);// 是否包含下级单位
			}
		}

		return result;
	}

	/**
	 * 替换岗位节点
	 * @param node
	 * @param oldEle
	 * @param newEle
	 * @return
	 */
	private static boolean replacePostNode(BPMHumenActivity node, WorkflowReplaceNodeVO oldEle, WorkflowReplaceNodeVO newEle){
		// Copies the new element's own type, id, name and account onto the first actor's
		// participant and forces match scope 1; unlike replaceSameTypeNode it leaves the custom
		// name alone.
		boolean result = false;

		if(node != null) {
			BPMActor actor = (BPMActor) node.getActorList().get(0);
			BPMParticipant party = actor.getParty();
			party.getType().id = newEle.getEleType();
			party.setId(newEle.getEleId());
			party.setName(newEle.getEleName());
			party.setAccountId(newEle.getAccountId());
			node.setName(newEle.getEleName());

			//部门处理方式默认去掉兼岗
			node.getRentedexPolicy().setMatchScope("1");

			result = true;
		}

		return result;
	}

	/**
	 * 替换角色节点
	 * @param node
	 * @param oldEle
	 * @param newEle
	 * @return
	 */
	private static boolean replaceRoleNode(BPMHumenActivity node, WorkflowReplaceNodeVO oldEle, WorkflowReplaceNodeVO newEle){
		// Same participant copy as for posts; a new id of exactly "Sender" also switches the node
		// to single-person handling.
		boolean result = false;

		if(node != null) {
			BPMActor actor = (BPMActor) node.getActorList().get(0);
			BPMParticipant party = actor.getParty();
			party.getType().id = newEle.getEleType();
			party.setId(newEle.getEleId());
			party.setName(newEle.getEleName());
			party.setAccountId(newEle.getAccountId());
			node.setName(newEle.getEleName());
			//如果是Sender角色，替换为单人
			if("Sender".equals(newEle.getEleId())){
				node.getRentedexPolicy().setProcessMode("single");// 处理方式：单人处理
			}
			result = true;
		}

		return result;
	}

	/**
	 * 分支替换
	 * @param process
	 * @param vo
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static boolean replaceBranch(String appName,String workflowId,BPMProcess process, WorkflowReplaceVO vo) {
		// Plain links are processed first, then circle links, with both compiled patterns shared;
		// result is threaded through every call, so once any branch changes it stays true.
		boolean result = false;

		if(process != null && vo != null && !Strings.isEmpty(vo.getOldEleList()) && vo.getNewEle() != null) {
			List<BPMTransition> linkList = process.getLinks();
			//判断是否包含 主岗/兼岗 信息
			String reg = "(isPost)\\s*\\(\\s*(true|false)\\s*,\\s*(true|false)\\s*,\\s*(true|false)\\s*,\\s*(true|false)\\s*,\\s*(true|false)\\s*,\\s*('[-+]?\\d+')\\s*\\)";
			Pattern postPattern = Pattern.compile(reg);
			// Matches isLevel calls with four boolean flags: group 1 is the name, groups 2 to 5
			// the flags, group 6 the quoted id.
			String reg2 = "(isLevel)\\s*\\(\\s*(true|false)\\s*,\\s*(true|false)\\s*,\\s*(true|false)\\s*,\\s*(true|false)\\s*,\\s*('[-+]?\\d+')\\s*\\)";
			Pattern levelPattern = Pattern.compile(reg2);
			if(Strings.isNotEmpty(linkList)) {
				for (BPMTransition branch : linkList) {
					result = replaceBranch(appName, workflowId, process, vo, result, postPattern, levelPattern, branch);
				}
			}
			//循环分支
			List<BPMCircleTransition> clinkList = process.getClinks();
			if(Strings.isNotEmpty(clinkList)) {
				for (BPMCircleTransition branch : clinkList) {
					result = replaceBranch(appName, workflowId, process, vo, result, postPattern, levelPattern, branch);
				}
			}
		}

		return result;
	}
	/**
	 * Returns the incoming result unchanged unless some old id is found in a condition of type 1
	 * or 4.
	 */
	private static boolean replaceBranch(String appName, String workflowId,
			BPMProcess process, WorkflowReplaceVO vo, boolean result,
			Pattern postPattern, Pattern levelPattern, BPMTransition branch) {
		//其他类型分支暂时不做替换
		if(branch.getConditionType() == 1 || branch.getConditionType() == 4) {
			String condition = branch.getFormCondition();
			String title = branch.getConditionTitle();
			
			for (WorkflowReplaceNodeVO nv : vo.getOldEleList()) {
			    //类型不同、节点、部门岗位 不做替换
			    if(!(nv.getEleType().equals(vo.getNewEle().getEleType())) || ("Node".equals(nv.getEleType()) || "Department_Post".equals(vo.getEleType()))){
			        continue;
			    }
				String eleId = nv.getEleId();
				// A plain substring test on the condition text, so the id may sit anywhere in the
				// expression.
				if(condition.indexOf(eleId) > -1) {
					// 岗位处理主岗
					if("Post".equals(nv.getEleType()) && "Post".equals(vo.getNewEle().getEleType())) {
						try {
							V3xOrgEntity oldEntity = orgManager.getEntity("Post|" + nv.getEleId());
							V3xOrgEntity newEntity = orgManager.getEntity("Post|" + vo.getNewEle().getEleId());
							// Only a group-level old post swapped for a unit-level new post
							// rewrites isPost calls; every other case does a literal text swap.
							if(oldEntity != null && newEntity != null && oldEntity.getOrgAccountId().equals(OrgConstants.GROUPID) && !newEntity.getOrgAccountId().equals(OrgConstants.GROUPID)){
								Matcher m = postPattern.matcher(condition);
								StringBuffer sb = new StringBuffer("");
								while(m.find()){
									String isLoginFlag = m.group(6);
									// Calls naming the old id are rebuilt:
									// isPost(true,true,false,false,false,'5') with new id 9
									// becomes isPost(false,true,false,false,false,'9'), group and
									// login flags forced false.
									if (isLoginFlag != null && ("'" + eleId + "'").equals(m.group(7))){
										String functionName = m.group(1);
										String groupFlag = "false";
										String zhuFlag = "true";
										String fuFlag = "false";
										String jianFlag = "false";
										String loginFlag = "false";
										// Flags 3 to 5 are kept only when the original login flag
										// was false; otherwise they become true,false,false.
										if ("false".equals(isLoginFlag)){
											zhuFlag = m.group(3);
											fuFlag = m.group(4);
											jianFlag = m.group(5);
										}
										String id = "'" + vo.getNewEle().getEleId() + "'";
										String replacement = functionName + "(" + groupFlag + "," + zhuFlag + "," + fuFlag + "," + jianFlag + "," + loginFlag + "," + id + ")";
										m.appendReplacement(sb, replacement);
									}else{
										// Other isPost calls keep their flags, and the old id
										// inside the matched text is replaced, with the id used as
										// a pattern rather than quoted.
										m.appendReplacement(sb, m.group().replaceAll(eleId, vo.getNewEle().getEleId()));										
									}
								}
								// Copies the text after the last match; in this path, occurrences
								// of the old id outside isPost calls are left as they were.
								m.appendTail(sb);
								condition = sb.toString();
								branch.setFormCondition(condition);
								// The title is rewritten literally here, then regenerated further
								// down from the new condition.
								title = title.replaceAll(Pattern.quote(nv.getEleName()), Matcher.quoteReplacement(vo.getNewEle().getEleName()));
								branch.setConditionTitle(title);
							}else{
								condition = condition.replaceAll(Pattern.quote(eleId), Matcher.quoteReplacement(vo.getNewEle().getEleId()));
								// The old id and the old name are matched as literal text and
								// every occurrence in the text is replaced.
								title = title.replaceAll(Pattern.quote(nv.getEleName()), Matcher.quoteReplacement(vo.getNewEle().getEleName()));
								branch.setFormCondition(condition);
								branch.setConditionTitle(title);
							}
						} catch (BPMException e) {
							// When an organization lookup fails, the code falls back to a literal
							// swap of id and name.
							logger.warn("发生异常!", e);
							condition = condition.replaceAll(Pattern.quote(eleId), Matcher.quoteReplacement(vo.getNewEle().getEleId()));
							title = title.replaceAll(Pattern.quote(nv.getEleName()), Matcher.quoteReplacement(vo.getNewEle().getEleName()));
							branch.setFormCondition(condition);
							branch.setConditionTitle(title);
						}
					// 职务级别处理主职务
					}else if("Level".equals(nv.getEleType()) && "Level".equals(vo.getNewEle().getEleType())) {
						try {
							V3xOrgEntity oldEntity = orgManager.getEntity("Level|" + nv.getEleId());
							V3xOrgEntity newEntity = orgManager.getEntity("Level|" + vo.getNewEle().getEleId());
							if(oldEntity != null && newEntity != null && oldEntity.getOrgAccountId().equals(OrgConstants.GROUPID) && !newEntity.getOrgAccountId().equals(OrgConstants.GROUPID)){
								Matcher m = levelPattern.matcher(condition);
								StringBuffer sb = new StringBuffer("");
								while(m.find()){
									// Example: isLevel(true,true,false,false,'7') with new id 8
									// becomes isLevel(false,true,false,false,'8').
									String isLoginFlag = m.group(5);
									if (isLoginFlag != null && ("'" + eleId + "'").equals(m.group(6))){
										String functionName = m.group(1);
										String groupFlag = "false";
										String zhuFlag = "true";
										String jianFlag = "false";
										String loginFlag = "false";
										if ("false".equals(isLoginFlag)){
											zhuFlag = m.group(3);
											jianFlag = m.group(4);
										}
										String id = "'" + vo.getNewEle().getEleId() + "'";
										String replacement = functionName + "(" + groupFlag + "," + zhuFlag + "," + jianFlag + "," + loginFlag + "," + id + ")";
										m.appendReplacement(sb, replacement);
									}else{
										m.appendReplacement(sb, m.group().replaceAll(eleId, vo.getNewEle().getEleId()));										
									}
								}
								m.appendTail(sb);
								condition = sb.toString();
								branch.setFormCondition(condition);
								title = title.replaceAll(Pattern.quote(nv.getEleName()), Matcher.quoteReplacement(vo.getNewEle().getEleName()));
								branch.setConditionTitle(title);
							}else{
								condition = condition.replaceAll(Pattern.quote(eleId), Matcher.quoteReplacement(vo.getNewEle().getEleId()));
								title = title.replaceAll(Pattern.quote(nv.getEleName()), Matcher.quoteReplacement(vo.getNewEle().getEleName()));
								branch.setFormCondition(condition);
								branch.setConditionTitle(title);
							}							
						} catch (BPMException e) {
							logger.warn("发生异常!", e);
							condition = condition.replaceAll(Pattern.quote(eleId), Matcher.quoteReplacement(vo.getNewEle().getEleId()));
							title = title.replaceAll(Pattern.quote(nv.getEleName()), Matcher.quoteReplacement(vo.getNewEle().getEleName()));
							branch.setFormCondition(condition);
							branch.setConditionTitle(title);
						}
					}else{
						condition = condition.replaceAll(Pattern.quote(eleId), Matcher.quoteReplacement(vo.getNewEle().getEleId()));
						title = title.replaceAll(Pattern.quote(nv.getEleName()), Matcher.quoteReplacement(vo.getNewEle().getEleName()));
						branch.setFormCondition(condition);
						branch.setConditionTitle(title);
					}
					
					// Set once the old id was found in the condition, whichever rewrite path ran.
					result = true;
					//岗位/职务重新解析条件描述
					if(("Post".equals(nv.getEleType()) && "Post".equals(vo.getNewEle().getEleType())) 
							|| ("Level".equals(nv.getEleType()) && "Level".equals(vo.getNewEle().getEleType()))){
						try {
							 String[] tempResult = null;
							  // The form used for translation comes from the workflow id lookup
							  // when the app is configured that way, else from the start node's
							  // policy.
							  if(BpmAppConfig.isGetWendanIdByWorkflowId(appName)){
								  String wendanId = ajaxManager.getWendanIdByWorkflowId(workflowId,true);
								  tempResult = ajaxManager.branchTranslateBranchExpression(appName, wendanId,condition);  
							  }else{
								  tempResult = ajaxManager.branchTranslateBranchExpression(appName, process.getStart().getRentedexPolicy().getFormApp(),condition);
							  }
							  if(tempResult != null && tempResult.length > 3){
								  title = tempResult[3];
								  branch.setConditionTitle(title);
							  }
						} catch (Exception e) {
							logger.warn("发生异常!", e);
						}
					}
				}
			}
		}
		// True if this or any earlier branch changed.
		return result;
	}

	/**
	 * 替换前验证 - 结果xml形式：<vr s="isSuccess"><n s="" id=""><r0>true</r0><r0msg>信息</r0msg></n></vr>
	 * @param process
	 * @param vo
	 * @return
	 */
	public static String validateBeforeReplace(BPMProcess process, WorkflowReplaceVO vo) {
		// Returns an empty string when there are no old elements; otherwise returns the whole
		// report as one line of XML.
		String result = "";

		if(vo != null && vo.getOldEleList() != null && vo.getOldEleList().size() > 0) {

			Document document = DocumentHelper.createDocument();
			// The root's s attribute starts as true and is ANDed with each child's s by
			// addElement.
			Element root = DocumentHelper.createElement("vr");
			root.addAttribute("s", String.valueOf(true));
			List<BPMAbstractNode> nodes = process.getActivitiesList();
			if(nodes != null && nodes.size() > 0){
				Map<String, Boolean> eleIdMap = new HashMap<String, Boolean>(vo.getOldEleList().size());
				// Without the flag, a node fails only when its participant id equals an old id
				// exactly; with it, any participant id containing an old id fails, such as a
				// "dept_post" composite.
				if(!vo.getFlag()){
					for (WorkflowReplaceNodeVO nodeVO : vo.getOldEleList()) {
						eleIdMap.put(nodeVO.getEleId(), Boolean.TRUE);
					}
				}
				for (BPMAbstractNode node : nodes) {
					if(node.getNodeType().equals(BPMAbstractNode.NodeType.humen)){
						// Each human node becomes an n element with checks r0 to r2 and messages;
						// only r0 can fail, while r1 and r2 are fixed at true with empty messages.
						Element tempElement = DocumentHelper.createElement("n");
						boolean s = true;
						Element ele0 = DocumentHelper.createElement("r0");
						Element ele0msg = DocumentHelper.createElement("r0msg");
						String[] res0 = {"true", ""};
						//判断节点是否为选中元素
						BPMActor actor = (BPMActor) node.getActorList().get(0);
						BPMParticipant party = actor.getParty();
						String partyId = party.getId();
						if(vo.getFlag()){
							for(WorkflowReplaceNodeVO nodeVO : vo.getOldEleList()){
								if(partyId.indexOf(nodeVO.getEleId()) != -1){
									res0[0] = "false";
									res0[1] = ResourceUtil.getString("workflow.label.msg.checkError");
									break;
								}
							}
						}else{
							if(eleIdMap.get(partyId) != null){
								res0[0] = "false";
								res0[1] = ResourceUtil.getString("workflow.label.msg.checkError");
							}
						}
						if(!"true".equals(res0[0])){
							s = false;
						}
						ele0.addText(res0[0]);
						ele0msg.addText(res0[1]);
						tempElement.add(ele0);
						tempElement.add(ele0msg);
						Element ele1 = DocumentHelper.createElement("r1");
						Element ele1msg = DocumentHelper.createElement("r1msg");
						String[] res1 = {"true", ""};
						if(!"true".equals(res1[0])){
							s = false;
						}
						ele1.addText(res1[0]);
						ele1msg.addText(res1[1]);
						tempElement.add(ele1);
						tempElement.add(ele1msg);
						Element ele2 = DocumentHelper.createElement("r2");
						Element ele2msg = DocumentHelper.createElement("r2msg");
						String[] res2 = {"true", ""};
						if(!"true".equals(res2[0])){
							s = false;
						}
						ele2.addText(res2[0]);
						ele2msg.addText(res2[1]);
						tempElement.add(ele2);
						tempElement.add(ele2msg);
						tempElement.addAttribute("s", String.valueOf(s));
						// The node id lets the caller map the result back to the diagram.
						tempElement.addAttribute("id", node.getId());
						addElement(root, tempElement);
					}
				}

				List<BPMTransition> conditionLinkList = process.getLinks();
				if(conditionLinkList != null && conditionLinkList.size() > 0){
					for (BPMTransition link : conditionLinkList) {
						// Condition types 2 and 3 produce no element; every other link yields an l
						// element.
						if(link.getConditionType() != 2 && link.getConditionType() != 3){//跳过和默认分支不做处理
							Element tempElement = DocumentHelper.createElement("l");
							boolean s = true;
							String expression = link.getFormCondition();
							String conditionTitle = link.getConditionTitle();
							Element ele0 = DocumentHelper.createElement("r0");
							Element ele0msg = DocumentHelper.createElement("r0msg");
							String[] res0 = {"true", ""};
							// A blank expression or a blank title always passes; otherwise any old
							// id found in the expression fails the link.
							if(expression != null && !"".equals(expression.trim()) && conditionTitle != null && !"".equals(conditionTitle.trim())){
								for(WorkflowReplaceNodeVO nodeVO : vo.getOldEleList()){
									if(expression.indexOf(nodeVO.getEleId()) > -1){
										res0[0] = "false";
										s = false;
										res0[1] = ResourceUtil.getString("workflow.label.msg.wrrorBranchCondition");
										break;
									}
								}
							}
							ele0.addText(res0[0]);
							ele0msg.addText(res0[1]);
							tempElement.add(ele0);
							tempElement.add(ele0msg);
							tempElement.addAttribute("s", String.valueOf(s));
							tempElement.addAttribute("id", link.getId());
							addElement(root, tempElement);
						}
					}
				}
				//循环分支
				List<BPMCircleTransition> conditioncCLinkList = process.getClinks();
				if(conditioncCLinkList != null && conditioncCLinkList.size() > 0){
					for (BPMCircleTransition link : conditioncCLinkList) {
						if(link.getConditionType() != 2 && link.getConditionType() != 3){//跳过和默认分支不做处理
							// Circle links use the same test as plain links but are tagged cl.
							Element tempElement = DocumentHelper.createElement("cl");
							boolean s = true;
							String expression = link.getFormCondition();
							String conditionTitle = link.getConditionTitle();
							Element ele0 = DocumentHelper.createElement("r0");
							Element ele0msg = DocumentHelper.createElement("r0msg");
							String[] res0 = {"true", ""};
							if(expression != null && !"".equals(expression.trim()) && conditionTitle != null && !"".equals(conditionTitle.trim())){
								for(WorkflowReplaceNodeVO nodeVO : vo.getOldEleList()){
									if(expression.indexOf(nodeVO.getEleId()) > -1){
										res0[0] = "false";
										s = false;
										res0[1] = ResourceUtil.getString("workflow.label.msg.wrrorBranchCondition");
										break;
									}
								}
							}
							ele0.addText(res0[0]);
							ele0msg.addText(res0[1]);
							tempElement.add(ele0);
							tempElement.add(ele0msg);
							tempElement.addAttribute("s", String.valueOf(s));
							tempElement.addAttribute("id", link.getId());
							addElement(root, tempElement);
						}
					}

				}			
			}
			document.add(root);

			// Line breaks, with any carriage returns before them, are stripped so the report comes
			// back as one line.
			result = document.asXML().replaceAll("\r*\n", "");
		}

		return result;
	}

	/**
	 * 添加子元素
	 * @param parent
	 * @param child
	 */
	private static void addElement(Element parent, Element child) {
		// The parent's s becomes the AND of its own and the child's, so a single failing node or
		// link makes the root false.
		if("true".equals(parent.attributeValue("s")) && ("true".equals(child.attributeValue("s")))){
			parent.addAttribute("s", "true");
		}else{
			parent.addAttribute("s", "false");
		}
		if(child != null){
			parent.add(child);
		}
	}
}
