/*
 * Persists and queries WorkflowSuperNodeControl records, each tracking one call made to a service
 * node inside a workflow process. The insert method builds a record with its own generated key and
 * a pending type of 0, and returns that key, which the update methods then take to record the
 * return status, the pending type or the linked process instance. Every update is a bulk HQL
 * statement keyed on id, and lookups go by id, by workitem, by process and node, or by process
 * alone. String process and node ids are converted with Long.parseLong, so non-numeric or null
 * text fails with NumberFormatException before any database work.
 */
package com.rentedex.ctp.workflow.dao.impl;

import com.rentedex.ctp.workflow.dao.V3XWorkFlowBaseDao;
import com.rentedex.ctp.workflow.dao.WorkflowSuperNodeControlDao;
import com.rentedex.ctp.workflow.po.WorkflowSuperNodeControl;
import com.rentedex.ctp.workflow.util.DataUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowSuperNodeControlDaoImpl extends V3XWorkFlowBaseDao<WorkflowSuperNodeControl> implements WorkflowSuperNodeControlDao {

	@Override
	public Long insertWorkflowSuperNodeControl(Long processId, Long workitemId, String nodeId,
			String superNodeId, String superNodeName,
			int invokeFlag, Date invokeTime, int tmMode,
			int processMode, Long frontMemberId, String designatedMemberId,
			Long senderId, Long summaryId, Long caseId,
			Long formAppId, Long masterId, String appName) {

		// Copies every argument onto a new entity, saves it and hands back its key so later
		// updates can address this row.
		WorkflowSuperNodeControl superNode = new WorkflowSuperNodeControl();
		// The key is assigned here rather than by the database, so the value returned at the end
		// is known before the save runs.
		superNode.setId(DataUtil.getTableKey());// 主键id
		superNode.setProcessId(processId);// 流程id
		superNode.setWorkitemId(workitemId);// 首次调用服务节点代办事项id
		// nodeId arrives as text but is stored as a number; a null or non-numeric value throws
		// here, before anything is saved.
		superNode.setNodeId(Long.parseLong(nodeId));// 首次调用服务节点id
		superNode.setSuperNodeId(superNodeId);// 服务节点id
		superNode.setSuperNodeName(superNodeName);// 服务节点名称
		superNode.setInvokeFlag(invokeFlag);// 调用标识
		superNode.setInvokeTime(invokeTime);// 调用服务时间
		superNode.setTolerantModel(tmMode);// 容错模式
		superNode.setProcessMode(processMode);// 处理模式
		superNode.setFrontMemberId(frontMemberId);// 首次调用服务节点执行人员
		superNode.setDesignatedMemberId(designatedMemberId);// 指定人id
		superNode.setSenderId(senderId);// 流程发起人
		superNode.setSummaryId(summaryId);// 表单数据id
		superNode.setCaseId(caseId);// 流程实例id
		superNode.setFormAppId(formAppId);// 表单应用模板id
		superNode.setMasterId(masterId);// 主表数据id
		superNode.setAppName(appName);// 应用标识
		// 待办事项类型, 初始为0
		superNode.setPendingType(0);
		// The save must come after all setters, because later fields set on the entity would not
		// be part of this insert.
		super.save(superNode);
		return superNode.getId();
	}

	//====================================以下方法主动接口使用开始=========================

	/**
	 * 业务系统主动调用接口(用于更改服务节点返回状态)
	 * @param id
	 * @param returnFlag
	 * @param returnCode
	 * @param returnMsg
	 * @param returnTime
	 * @param dataId
	 * @param memberId
	 * @param memberName
	 */
	@Override
	public void updateWorkflowSuperNodeControl(Long id,
			int returnFlag, int returnCode, String returnMsg,
			Date returnTime,String dataId, Long memberId, String memberName) {
		// Writes the full result reported by the business system in one statement; a nonzero
		// returnFlag removes the row from the unanswered list below, and an id with no matching
		// row changes nothing.
		String hql = "update WorkflowSuperNodeControl set returnFlag=:returnFlag,returnCode=:returnCode, " +
				"returnTime=:returnTime,returnMsg=:returnMsg,dataId=:dataId,memberId=:memberId,memberName=:memberName where id=:id";
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		nameParameters.put("returnFlag", returnFlag);
		nameParameters.put("returnCode", returnCode);
		nameParameters.put("returnMsg", returnMsg);
		nameParameters.put("returnTime", returnTime);
		nameParameters.put("dataId", dataId);
		nameParameters.put("memberId", memberId);
		nameParameters.put("memberName", memberName);
		nameParameters.put("id", id);
		super.bulkUpdate(hql, nameParameters);
	}

	/**
	 * 更新待办事项类型
	 * @param id
	 * @param pendingType 待办事项类型
	 */
	@Override
	public void updateWorkflowSuperNodeControl(Long id, int pendingType) {
		// A pendingType other than 0 also drops the row from the unanswered list, whatever its
		// return flag.
		String hql = "update WorkflowSuperNodeControl set pendingType=:pendingType where id=:id";
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		nameParameters.put("pendingType", pendingType);
		nameParameters.put("id", id);
		super.bulkUpdate(hql, nameParameters);
	}

	//====================================以上方法主动接口使用结束=========================

	@Override
	public WorkflowSuperNodeControl getById(Long id) {
		// Primary key lookup through the base DAO.
		return super.get(id);
	}

	/**
	 * 业务系统主动调用接口(用于获取一条WorkflowSuperNodeControl数据)
	 * @param workitemId
	 * @return
	 */
	@Override
	public WorkflowSuperNodeControl getByWorkitemId(Long workitemId) {
		String hql = " from WorkflowSuperNodeControl where workitemId=:workitemId";
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		nameParameters.put("workitemId", workitemId);
		// findUnique assumes at most one record per workitem.
		return (WorkflowSuperNodeControl) super.findUnique(hql, nameParameters);
	}

	/**
	 * 业务系统主动调用接口(用于获取一条WorkflowSuperNodeControl数据)
	 * @param processId
	 * @param nodeId
	 * @return
	 */
	@Override
	public WorkflowSuperNodeControl getByProcessId(String processId, String nodeId) {
		String hql = " from WorkflowSuperNodeControl where processId=:processId and nodeId=:nodeId";
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		// Both values are parsed to Long to match the numeric columns; bad text throws before the
		// query runs.
		nameParameters.put("processId", Long.parseLong(processId));
		nameParameters.put("nodeId", Long.parseLong(nodeId));
		return (WorkflowSuperNodeControl) super.findUnique(hql, nameParameters);
	}

	/**
	 * 更新服务节点关联流程实例id
	 * @param id
	 * @param caseId
	 */
	@Override
	public void updateWorkflowSuperNodeControl(Long id, Long caseId) {
		// Links the record to a process instance once that instance id becomes known after the
		// insert.
		String hql = "update WorkflowSuperNodeControl set caseId=:caseId where id=:id";
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		nameParameters.put("caseId", caseId);
		nameParameters.put("id", id);
		super.bulkUpdate(hql, nameParameters);
	}

	/**
	 * 获取一组还没有回执的WorkflowSuperNodeControl对象
	 * @return
	 */
	@Override
	public List<WorkflowSuperNodeControl> getNonResponsedList() {
		// Matches rows with no return yet and still in the initial pending type; a row stays here
		// until either field is set to something other than 0.
		String hql = " from WorkflowSuperNodeControl where returnFlag=0 and pendingType=0 ";
		// Runs without parameters through the Hibernate template and casts the raw list.
		return (List<WorkflowSuperNodeControl>) super.getHibernateTemplate().find(hql);
	}

	/**
	 * 更改调用流程返回状态以及回执时间
	 * @param id
	 * @param returnFlag
	 * @param returnTime
	 */
	@Override
	public void updateWorkflowSuperNodeControlReturnFlag(Long id, int returnFlag, Date returnTime) {
		// Changes only the flag and time, leaving any return code, message and member fields as
		// they were.
		String hql = "update WorkflowSuperNodeControl set returnFlag=:returnFlag,returnTime=:returnTime where id=:id";
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		nameParameters.put("returnFlag", returnFlag);
		nameParameters.put("returnTime", returnTime);
		nameParameters.put("id", id);
		super.bulkUpdate(hql, nameParameters);
	}

	/**
	 * 业务系统主动调用接口(通过processId获取服务节点)
	 * @param processId
	 * @return
	 */
	@Override
	public List<WorkflowSuperNodeControl> getByProcessId(String processId) {
		String hql = " from WorkflowSuperNodeControl where processId=:processId ";
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		// A process can hold several service-node records, so this returns a list, which may be
		// empty.
		nameParameters.put("processId", Long.parseLong(processId));
		return super.find(hql, nameParameters);
	}

}
