package com.rentedex.ctp.workflow.designer.manager;

import java.util.Map;
import com.rentedex.ctp.workflow.po.WorkflowSuperNodeControl;
import com.rentedex.ctp.workflow.bo.NodeBindFormViewBO;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.po.SubProcessSetting;
import com.rentedex.ctp.workflow.vo.NodeAuthorityVO;
import com.rentedex.ctp.workflow.vo.NodeDeadlineTimeVO;
import com.rentedex.ctp.workflow.vo.NodeRemindTimeVO;
import com.rentedex.ctp.workflow.vo.WorkflowMatchLogVO;

import java.util.List;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.execute.BPMCaseInfo;
import net.brirozo.bpm.engine.wapi.WorkItem;

/**
 * 工作流程设计与监控相关接口.
 */
public interface WorkFlowDesignerManager {
	
	/**
	 * 获取流程的信息
	 * @param templateId  模板ID
	 * @param caseId	流程实例ID
	 * @param affairId  事项ID
	 * @param userId	用户ID
	 * @param appName	模块名
	 * @param formId	表单ID
	 * @param processCase	BPMCase流程实例对象
	 * @param readonly	是否只读
	 * @return 如果为表单协同返回 String[] 0-流程xml 1-当前人工节点意见权限xml  2-表单xml  3-当前节点授权代理授权的详细日志信息  4-业务流程 character数据  
	 * 		   如果为公文/文档返回 String[] 0-流程xml 1-当前人工节点意见权限xml  2-当前节点授权代理授权的详细日志信息 
	 * @throws BPMException
	 */
	public abstract String[] getProcessXml(String templateId, String caseId
			, String affairId, String userId, String appName, String formId
			, BPMCase processCase, boolean readonly)throws BPMException;
	
	/**
	 * 根据流程实例获取流程使用情况信息
	 * @param processCase
	 * @return xml 格式数据, 如果为公文 /文档 返回的String[] 0-流程使用情况xml 1-公文/文档Id 2-模板ID
	 * @throws BPMException
	 */
	public abstract String[] getCaseLogXml(BPMCase processCase)throws BPMException;
	
	/**
	 * 获取具体流程节点工作项情况信息xml数据
	 * @param caseId
	 * @param includeCaseLog
	 * @return
	 * @throws BPMException
	 */
	public abstract String getCaseWorkItemLogXml(String caseId,boolean includeCaseLog)throws BPMException;
	
	/**
	 * 获取子流程未发起的节点列表
	 * @param id	temlate id
	 * @param nodeId		节点id
	 * @return
	 * @throws BPMException
	 */
	public abstract String[] getSubProcessNodeIds(String id,String nodeId,boolean isSpecial)throws BPMException;
	
	/**
	 * 获取查询权限的流程模板列表
	 * @return
	 * @throws BPMException
	 */
	public abstract List<ProcessTemplete> getProcessTemplateList()throws BPMException;
	
	/**
	 * Overload of the no-argument getProcessTemplateList that takes optSysOrgAcc and a userId.
	 */
	public abstract List<ProcessTemplete> getProcessTemplateList(boolean optSysOrgAcc,Long userId)throws BPMException;
	
	/**
	 * 获取流程监控列表信息
	 * @return
	 * @throws BPMException
	 */
	public abstract List<BPMCaseInfo> getProcessCaseList()throws BPMException;
	
	/**
	 * 保存流程信息到数据库中.
	 * @param processName
	 * @param processDiagram
	 * @param processXml 
	 * @param userName
	 * @param orgAccountId
	 * @param type 1--流程， 0-子流程
	 * @return
	 * @throws BPMException
	 */
	public abstract String insertProcessTemplate(String processName,
			String processDiagram, String processXml, String userName,
			long orgAccountId,String type) throws BPMException;

	/*
	 * 导入流程 
	 * */
	public abstract void importProcessTemplate(String caseID, Long orgAccountId,String xml,String appName, String type, long id,String processName)throws BPMException;

	/**
	 * Takes an id and a caseid, both as strings, and returns the case's WorkItem list.
	 */
	public abstract List<WorkItem> getWorkItemList(String id,String caseid)throws BPMException;
	
	/**
	 * 结束轨迹
	 * @param wiId 工作项id
	 * @throws BPMException
	 */
	public abstract void finishWorkItem(String wiId)throws BPMException;
	
	/**
	 * Unlike most methods here, this one declares no BPMException. isTemplate is passed as a
	 * String, not a boolean.
	 */
	public List<NodeAuthorityVO> getNodeAuthorityList(String isTemplate,String processId,String appName,String formId, String typeRole,boolean isUsedForInsert,boolean isInput, Long orgAccountId); 
	/**
	 * 获取节点处理期限
	 * @param id
	 * @param orgAccountId
	 * @return
	 */
	public List<NodeDeadlineTimeVO> getNodeDeadlineTimeList(String id,Long orgAccountId);
	/**
	 * Takes the same id and orgAccountId arguments as getNodeDeadlineTimeList above.
	 */
	public List<NodeRemindTimeVO> getNodeRemindTimeList(String id,Long orgAccountId);
	
	/**判断是否是集团版流程 */
	public boolean isGroupVersion(String id);
	
	/**判断是否是虚拟岗位 */
	public boolean isRootPost(String roleName, String appName, String roleId) throws BPMException;
	/**获取流程字段选项 */
	public String getFormFieldOptionString(String id, String flag, boolean isTemplate);
	
	/**
	 * 获取左侧选人界面显示人员和单位信息
	 * @param type ： 模式
	 * @param typeRole : 角色名称
	 * @param processXML : 流程信息
	 * @param user
	 * @param postId
	 * @return appName=单位名称, typeRole=本单位人员
	 */
	public abstract String getAppNameForSelectPeople(String type,String typeRole,String processXML, String user, String postId);
	
	/**
	 * @param dateStr
	 * @return
	 */
	public String getDealTime(String dateStr) ;
	
	/**
	 * Takes a date string like getDealTime above.
	 */
	public String getRemindTime(String dateStr);

	/**
	 * 
	 * <判断是否回退草稿时 开始时间设置出问题>
	 *
	 * @param caseId
	 * @param nodeId
	 * @param cId
	 * @return
	 */
	public boolean isOverTime(String caseId,String nodeId,String cId);

	/**
	 * 获取子流程设置的详细描述的json字符串
	 * @param templateId 模板ID
	 * @param processXML 流程XML
	 * @param caseId 流程实例ID
	 * @param nodeId 节点id
	 * @return
	 */
	public String getSubProcessSettingJson(String templateId, String processXML, String caseId, String nodeId)
			throws BPMException;
	
	/**
	 * 获取流程状态.
	 */
	public int getProcessState(String id,String templateID, boolean isFormId) throws BPMException;

	/**
	 * 校验流程数据的唯一性
	 * @param subject 标题
	 * @param processXml 流程XML字符串数据
	 * @param isSystem 是否系统模板
	 * @param alone 是否以及发起过一次
	 */
	public String validateTemplete(String subject, String processXml,String isSystem, String alone) throws BPMException;
	/**
	 * Overload that takes a ProcessTemplete object and an orgAccountId instead of the isSystem and
	 * alone flags.
	 */
	public String validateTemplete(String caseId, String processXml, ProcessTemplete processTemplete,String orgAccountId) throws BPMException;

	/**
	 * Fullest validateTemplateXml overload. The two shorter ones leave out isSystem, onlyCheckRoot
	 * and, in one case, is71.
	 */
	public String[] validateTemplateXml(boolean isSystem,String caseId, String sentProcessXml,String userName,
			String userOrgAccountId, List<SubProcessSetting> subSettings, boolean onlyCheckRoot, boolean is71) throws BPMException;
	public String[] validateTemplateXml(String caseId, String sentProcessXml,String userName,
			String userOrgAccountId, List<SubProcessSetting> subSettings)throws BPMException ;
	
	public String[] getAcountExcludeElements();
	public String[] getNodeReceiveAndDealedTime(String caseId, String userName, String accountId,boolean operator);
	public String[] validateOrganisation(BPMAbstractNode bpmn, String accountID) throws BPMException;
	/**
	 * The node policy and branch tab methods below all take the same appName and nodeId pair;
	 * getBranchTabUrl also takes the branch value.
	 */
	public String isNodePlicyEnable(String appName, String nodeId);
	public boolean isShowNodePolicyExplain(String appName, String nodeId);
	public String getNodePolicyExplainUrl(String appName, String nodeId);
	public boolean isShowBranchTab(String appName, String nodeId);
	public String getBranchTabName(String appName, String nodeId);
	public String getBranchTabUrl(String appName, String nodeId,
			String branchValue);
    public String[] validateTemplateXml(String caseId, String sentProcessXml, String userName,
                   String userOrgAccountId, List<SubProcessSetting> subSettings, boolean is71) throws BPMException; 
    /**
     * Returns a String, and declares no BPMException, unlike the other BPMCase methods here.
     */
    public String  repairProcessData(BPMCase bpmCase,String caseId, String userId);
    
    /**
     * @param caseId
     * @param nodeId
     * @return 节点处理人信息
     */
	public String[] getDealTermUserName(String caseId, String nodeId);
	
	/**
	 * 获取不能自动选中的路由参数信息
	 * @param processId
	 * @param nodeIds
	 * @return List<WorkflowMatchLogVO>
	 */
	public List<WorkflowMatchLogVO> getCanotAutoSkipMsgList(String processId,String nodeIds);

	/**
	 * 选人界面的页签与可选类型：[0] 页签，[1] 类型，按应用的流程配置（BpmAppConfig）取。
	 */
	public String[] getSelectPeopleParamerterValues(String appName, String subAppName, String scene, String formApp, String formName);

	/** 流程 processId 的超级节点 nodeId 的调用记录 */
	public WorkflowSuperNodeControl getWorkflowSuperNodeControl(String processId, String nodeId);

	/** 流程实例已处理（历史表）的事项 */
	public List getHistoryWorkItemList(String caseId, String processId) throws BPMException;

	/** 表单 formApp：正在编辑的是它时取编辑中的；formApp 为空时取正在编辑的表单 */
	public FormBean getCurrentEditingForm(String formApp);

	/**
	 * 节点可绑定的表单视图；views 收到表单的视图，nodeBindMutiFormViewMap 收到各视图（以视图 id 为键）下节点可用的权限。
	 */
	public List<NodeBindFormViewBO> getNodeBindFormViewList(String appName, Long caseId, String formName, String nodeId, String formApp,
			Map<Long, NodeBindFormViewBO> nodeBindMutiFormViewMap, List<FormViewBean> views);
}
