/*
 * Defines the hooks an application module gives the workflow engine. These cover sending reminders
 * and supervision messages, and reporting a summary's subject, seal type and overdue state. They
 * also give node receive and handling times, configure the people-selection panel and the
 * node-policy and branch tabs of the designer, and expose form fields for building
 * branch-condition expressions. WorkFlowAppExtendAbstractManager implements all of them with empty
 * defaults, and WorkflowBranchValidateManager repeats the expression subset with identical
 * signatures.
 */
package com.rentedex.ctp.workflow.wapi;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.AffairData;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.workflow.vo.WorkflowOrgnazitionVO;

import java.util.List;
import java.util.Map;

public interface WorkFlowAppExtendManager {
	
	/**
	 * Operator tokens for branch-condition text. WorkflowBranchValidateManager declares the same
	 * five names with the same values, so a class implementing both interfaces must qualify them,
	 * since Java rejects an ambiguous inherited field used by its simple name.
	 */
	public static final String TextType_Equal = "==";
	public static final String TextType_NotEqual = "!=";
	public static final String TextType_Include = "include";
	public static final String TextType_Exclude = "exclude";
	public static final String TextType_Hand = "hand";
	/**
	 * 催办
	 */
	public String hasten(String processId, String activityId, List<Long> senders, String caseSupervisorId, String hastenContent);
	
	/**
	 * Takes primitive ids, so unlike checkUserSupervisorRight it can never be handed a null user.
	 */
	public boolean isCanSendPhoneMessage(long userId, long accountId);

	/**
	 * 催办
	 */
	public String hasten(String processId, String activityId, List<Long> senders, String caseSupervisorId, String hastenContent, boolean isHastenSendMessageToPhoneOrNot);
	
	/**
	 * 获取applicationCategoryEnum
	 */
	public ApplicationCategoryEnum getAppName();
	/**
	 * 
	 * @return 0:不盖章  1:单位章 10:个人章
	 */
	public int getSummaryVouch(String processId);
	/**
	 * 是否超期
	 */
	public boolean isOverTime(String processId,String activityId);
	
	/**
	 * 获得summary的subject
	 */
	public String getSummarySubject(String processId);
	/**
	 * 判断当前用户是否该应用的督办
	 */
	public boolean checkUserSupervisorRight(String processId,Long userId);
	
	/**
	 * 发送督办消息并且记录Application日志。
	 */
	public void sendSupervisorMsgAndRecordAppLog(String processId);
	
	public AffairData getAffairData(String processId);

	/**
	 * 得到节点的接收及处理时间
	 * @param processId
	 * @param activityId
	 * @return
	 */
	public String[] getNodeReceiveAndDealedTime(String processId, String activityId);
	
	/**
	 * The abstract base resolves this by forwarding to the two-argument form and ignoring
	 * isRealCost.
	 */
	public String[] getNodeReceiveAndDealedTime(String processId, String activityId, boolean isRealCost);
	
	/**
	 * The panel getters come in two sets, with and without appName. The base class implements each
	 * set separately, with no call from one set to the other.
	 */
	public String getSelectPeoplePanel(String appName);
	public String getSelectPeopleType(String appName);
	public String getSelectPeoplePanelTemplete(String appName);
	public String getSelectPeopleTypeTemplete(String appName);
	

	public String getSelectPeoplePanel();
	public String getSelectPeopleType();
	public String getSelectPeoplePanelTemplete();
	public String getSelectPeopleTypeTemplete();
	public boolean isNodePlicyEnable(String appName);
	/**
	 * 获得节点权限解释的url
	 * @param appName
	 * @return
	 */
	public String getNodePolicyExplainUrl(String appName);
	/**
	 * 公文专用功能是否显示节点权限中的解释
	 * @param appName
	 * @return
	 */
	  public boolean isShowNodePolicyExplain(String appName);
	  public boolean isShowNodeDeadLine(String appName);
	/**
	 * 是否显示分支配置信息的选项卡
	 */
	public boolean isShowBranchTab(String appName);
	/**
	 * 得到分支配置信息选项卡名字
	 */
	public String getBranchTabName(String appName);
	/**
	 * 得到分支配置信息选项卡对应的URL
	 * @param appName
	 * @param basePath
	 * @return
	 */
	public String getBranchTabUrl(String appName,String basePath);
  /**
   * 公文专用功能，查询有权限的分组
   * @param preNodeId 上一节点ID
   * @param formId 表单ID
   */
  public List<V3xOrgMember> findMatchedOrgMembers(String preNodeId,String formId);
  
  public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeId,String formId);

  /**
   * 公文专用功能，查询表单数据
   */
  public Map<String, Object> getFormData(String formId);
  
  /**公文专用功能，输出分支条件表达式  ----中间变量*/
  public String getHtmlText1();
  /**公文专用功能，输出分支条件表达式  ----中间变量*/
  public String getHtmlText2();
  /**公文专用功能，输出分支条件表达式  ----中间变量*/
  public String getHtmlText3(String id);
  /**公文专用功能，输出分支条件表达式  ----中间变量*/
  public String getDisplayByName(String name);
  /**公文专用功能，输出分支条件表达式  ----中间变量*/
  public String getNameByDisplay(String display);
  /**公文专用功能，输出分支条件表达式  ----中间变量
   * <p/>此方法作用不仅仅是判断字段是否存在
   * */
  public boolean isFieldExist(String display);
  /**公文专用功能，输出分支条件表达式  ----中间变量*/
  public FormFieldComBean.FormFieldComEnum getRealType(String display);
  /**公文专用功能，获取公文单元素  ----中间变量*/
  public List<FormFieldBean> getElementById(Long id);
  /**
   * Returns the form id as a String, the type that findMatchedOrgMembers, findMatchedOrgVo and
   * getFormData take, whereas getElementById takes a Long.
   */
  public String getFormIdByWorkflowId(String id);
}
