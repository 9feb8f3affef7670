/*
 * Extension contract through which an application supplies workflow-related data and is told of
 * workflow events. It groups reminders (two hasten overloads and a phone-message check), lookups
 * keyed by summary id, node-policy and branch-tab display settings, translation between form field
 * names and display values, form data and organization matching, and callbacks for super nodes,
 * node changes and process end, several of which take the BPM engine's WorkflowBpmContext.
 * WorkFlowAppExtendAbstractManager gives every method a default, so an implementation can extend
 * it and override selectively.
 */
package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.AffairData;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.vo.User;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

public interface WorkFlowAppExtendManager {

  /**
   * 催办接口
   * @return
   */
  public boolean hasten(String summaryId,String currentNodeId,List<Long> idList,String activityIds,String content);

  /**
   * 判断是否可以发手机短信
   * @param memberId
   * @param accountId
   * @return
   */
  public boolean isCanSendPhoneMessage(long memberId, long accountId);
  /**
   * 催办接口
   * @param summaryId
   * @param currentNodeId
   * @param idList
   * @param activityIds
   * @param content
   * @param flag false 站内信、短信 true 微信
   * @return
   */
  public String hasten(String summaryId,String currentNodeId,List<Long> idList,String activityIds,String content,boolean flag);
  
  /**
   * Operator tokens for text matching: the first two are comparison symbols and the rest are
   * words; as String constants they should be matched with equals.
   */
  public static final String TextType_Equal = "==";
  public static final String TextType_NotEqual = "!=";
  public static final String TextType_Include = "include";//包含
  public static final String TextType_Exclude = "exclude";//排除
  public static final String TextType_Hand = "hand";//手动

  /**
   * Names the application category this extension serves; the default implementation returns null,
   * so callers must handle a missing category.
   */
  public ApplicationCategoryEnum getAppName();

  /**
   * 获取签章信息
   * @param summaryId
   * @return
   */
  public int getSummaryVouch(String summaryId);
  
  /**
   * 判断协同是否流程中有审核
   * @param summaryId
   * @return
   */
  public boolean getSummaryHasAudit(String summaryId);
  
  /**
   * 协同是否超期
   * @param summaryId
   * @param affairId
   * @return
   */
  public boolean isOverTime(String summaryId, String affairId);
  
  /**
   * 获取协同标题
   * @param summaryId
   * @return
   */
  public String getSummarySubject(String summaryId);
  /**
   * Both supervisor methods take the same workflow info string; the check returns a boolean, while
   * the other sends messages and records a log and returns nothing.
   */
  public boolean checkUserSupervisorRight(String wfInfo, Long userId);
  public void sendSupervisorMsgAndRecordAppLog(String wfInfo);
  
  public String[] getNodeReceiveAndDealedTime(String summaryId, String userInfoString);
  /**
   * Adds isHistoryFlag to the two-argument form; the default implementation ignores the flag and
   * calls the two-argument form.
   */
  public String[] getNodeReceiveAndDealedTime(String summaryId, String userInfoString,boolean isHistoryFlag);
  public AffairData getAffairData(String part);
  /**
   * The default implementation returns true for every input string.
   */
  public boolean isNodePlicyEnable(String string);
  /** 是否显示节点权限的说明（每种权限都包含很多权限点，每个权限具体点的含义） */
  public boolean isShowNodePolicyExplain(String templateProcessId);
  /** 获取节点权限说明的URL（一个URL可能会跳到具体解释操作页面也可能是一个解释性文件） */
  public String getNodePolicyExplainUrl(String nodePolicyid);
  /** 是否显示分支TAB */
  public boolean isShowBranchTab(String nodePolicyid);
  /** 分支TAB的名称 */
  public String getBranchTabName(String templateProcessId);
  /** 在设计流程的时候获取分支TAB的URL */
  public String getBranchTabUrl(String processId,String jsonData);
  /** 根据匹配节点值找到匹配的人员 */
  public List<V3xOrgMember> findMatchedOrgMembers(String partyId, String formData);
  /** 根据流程和formAppId返回Map格式的表单数据 */
  public Map<String, Object> getFormValueMap(WorkflowBpmContext context, String formRight);
  
  public String getHtmlText1();
  
  public String getHtmlText2();

  public String getHtmlText3(String type);
  
  /** 根据表单字段名称获取字段显示值 */
  public String getDisplayByName(String string);
  
  /** 根据表单字段显示值获取字段名称 */
  public String getNameByDisplay(String string);
  
  /** 判断表单字段是否存在 */
  public boolean isFieldExist(String string);

  /** 获取表单字段的真实类型 */
  public WorkflowFormFieldComEnum getRealType(String displayValue);
  
  /**
   * 获取formAppId
   * @param templateId
   * @return
   */
  public String getFormIdByWorkflowId(String templateId);
  
  /**
   * Finds an organization VO from an original value and its type; HumenNodeMatchInterface declares
   * a four-argument variant with the same return type.
   */
  public WorkflowOrgnazitionVO findMatchedOrgVo(String orginalValue, String orginalType);

  /**
   * The default implementation returns true for every template id.
   */
  public boolean isShowNodeDeadLine(String templateId);
  
  /**
   * Passes an action type, an untyped object and a list of string maps of account names; a
   * receiver must cast the object itself.
   */
  public void processNodesChanged(String actionType,Object orgObject, List<Map<String,String>> orgAccountNames);
  /**
   * 获取表单字段
   * 
   * @param appCategoryId			类型
   * @param formappid				formappid
   * @param formFilterTypes			formFilterTypes
   * @param selectedMasterData		selectedMasterData
   * @param blankDisplayForms		blankDisplayForms			
   * @return
   */
  public Map<String, WorkflowFormFieldBO> getFormFieldsDefinition(String appCategoryId, String formappid, List<String> formFilterTypes,
          String selectedMasterData, List<String> blankDisplayForms);
  
  /**
   * 处理RE任务后续流转
   */
  public void transReMeToReGo(WorkflowBpmContext context) throws BusinessException;
  
  /**
   * 重复表单下发时判断是否存在表单数据
   */
  public boolean hasWFDynamicForm(String formData,String nodeId);
  
  /**
   * Resolves a workflow User from a user id, account id and application name; the default returns
   * null.
   */
  public User getUser(String userId,String accountId,String applicationName);

  /**
   * In the default implementation these parameters are named workitemId, memberId and
   * superNodeWaitHumanHandleType; only position and type tie the two together.
   */
  public void onSuperNodeWaitHumanHandle(Long appType, Long sourceObjectId, String defaultSuperNodeExecuteResultStatus);
  
  /**
   * 超级节点终止退回的时候 恢复状态
   */
  public void onSuperNodeBackHandle(Long appType, Long sourceObjectId, String defaultSuperNodeExecuteResultStatus);
  
  /**
   * 超级节点终止退回的流程已经完成了 恢复状态
   * @param affairId
   */
  public void onSuperNodeHumanHandled(Long affairId);
  /**
   * Maps a sub-object id to its affair; the default returns null, so callers must handle no match.
   */
  public CtpAffair getCtpAffairBySubObjectId(Long subObjectId);
 
  /**
   * Takes a primitive long, so passing a null Long fails with NullPointerException on unboxing;
   * the default names this parameter processTemplateId.
   */
  public void transDoSomethingAffterProcessFinish(long caseId, WorkflowBpmContext context) throws BusinessException;

	public void policyNodesChanged(String currentOperator, Object inputObject, Map<String, String> orgAccountNames);
	
	/**
	 * Builds field definitions from a process XML string; the default returns an empty map, never
	 * null.
	 */
	public Map<String, WorkflowFormFieldBO> getFormDefinitionMap(String xml);
	
	/**
	 * 插入节点的时候获取默认权限点，这个方法只能在多模板模式中调用
	 * @param accountId
	 * @param tempnleteId
	 * @return
	 */
	public String getDefaultPolicyId4InsertNode(Long accountId, String tempnleteId);
	
	/**
	 * 当前单位是否可以复制历史模版
	 * @param currentAccount
	 * @return
	 */
	public boolean canCopyHistoryTemplate(Long currentAccount);
	
	/**
	 * Returns the policy id for a node added first to a template, given the account and the
	 * template's process XML; the default returns null.
	 */
	public String getAddedFirstNodePolicyId(Long accountId, String templeteProcessXml);
	
	/**
	 * 根据表单字段名称获取字段显示值
	 * @param formAppId
	 * @param fieldName
	 * @return
	 */
	public String getFormFieldDisplay(Long formAppId, String fieldName);
	
	/**
	 * Looks up a policy's display name within an account; the default returns an empty string, not
	 * null.
	 */
	public String getNodePolicyName(String policyId, Long accountId);
	
	/**
	 * 根据表ID取masterId
	 * @param formId
	 * @return
	 */
	public String getFormMasterId(Long formId);

    /**
     * The default returns null, so callers must handle a missing start date.
     */
    public Date getSummaryStartDate(String summaryId);
    
    /**
     * 发送流程报错消息到指定人员
     * @param bugDataMap
     */
    public void sendMsgForWorkflowBugReport(Map<String, Object> bugDataMap);
    
    /**
     * 解锁待办事项
     * @param affairId
     * @throws BusinessException
     */
    public void unLockBugReport(Long affairId) throws BusinessException;

    /**
     * 公文专用功能，查询表单数据
     */
    public Map<String, Object> getFormData(String formId);

	/**公文专用功能，获取公文单元素  ----中间变量*/
	public List<FormFieldBean> getElementById(Long id);
}
