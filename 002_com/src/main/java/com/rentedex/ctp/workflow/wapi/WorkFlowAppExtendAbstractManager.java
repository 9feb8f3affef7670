/*
 * Gives every WorkFlowAppExtendManager method a do-nothing default, so a subclass overrides only
 * what its application supports. Most queries answer null, false or 0, which callers must read as
 * "not provided". Three designer switches default to true, and the policy-explain URL is a fixed
 * path. The only call between methods is the three-argument getNodeReceiveAndDealedTime, which
 * forwards to the two-argument form.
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

public abstract class WorkFlowAppExtendAbstractManager implements WorkFlowAppExtendManager{

	/**
	 * The six-argument hasten does not call the five-argument one. A subclass that overrides only
	 * one overload still gets null from the other.
	 */
	@Override
	public String hasten(String processId, String activityId, List<Long> senders, String caseSupervisorId, String hastenContent, boolean isHastenSendMessageToPhoneOrNot) {
		return null;
	}

	@Override
	public boolean isCanSendPhoneMessage(long userId, long accountId) {
		return false;
	}

	@Override
	public String hasten(String processId, String activityId, List<Long> senders, String caseSupervisorId, String hastenContent) {
		return null;
	}
	
	@Override
	public ApplicationCategoryEnum getAppName() {
		return null;
	}

	@Override
	public int getSummaryVouch(String processId) {
		return 0;
	}

	@Override
	public boolean isOverTime(String processId, String nodeId) {
		return false;
	}

	@Override
	public String getSummarySubject(String processId) {
		return null;
	}

	@Override
	public boolean checkUserSupervisorRight(String processId, Long userId) {
		return false;
	}

	@Override
	public void sendSupervisorMsgAndRecordAppLog(String processId) {
		
	}
	
	public AffairData getAffairData(String processId){
		return null;
	}
	
	/**
	 * Returning null here also makes the three-argument overload return null, because that
	 * overload only forwards to this one.
	 */
	public String[] getNodeReceiveAndDealedTime(String processId,String nodeId){
		return null;
	}
	
	/**
	 * isRealCost is dropped. A subclass that needs it must override this overload, while one that
	 * overrides only the two-argument method serves both calls.
	 */
	@Override
	public String[] getNodeReceiveAndDealedTime(String processId, String activityId, boolean isRealCost) {
		return this.getNodeReceiveAndDealedTime(processId, activityId);
	}

	public String getSelectPeoplePanel(String appName){
		return null;
	}
	public String getSelectPeopleType(String appName){
		return null;
	}
	public String getSelectPeoplePanelTemplete(String appName){
		return null;
	}
	public String getSelectPeopleTypeTemplete(String appName){
		return null;
	}
	
	public String getSelectPeoplePanel(){
		return null;
	}
	public String getSelectPeopleType(){
		return null;
	}
	public String getSelectPeoplePanelTemplete(){
		return null;
	}
	public String getSelectPeopleTypeTemplete(){
		return null;
	}
	
	public boolean isNodePlicyEnable(String appName){
		return true;
	}
	@Override
	public String getNodePolicyExplainUrl(String appName) {
		return "/workflow/designer.do?method=policyExplain";
	}
	
	@Override
	public boolean isShowNodePolicyExplain(String appName) {
		return true;
	}
	
	/**
	 * Hidden by default, which matches getBranchTabName and getBranchTabUrl both returning null
	 * below. A subclass that shows the tab needs to override all three.
	 */
	@Override
	public boolean isShowBranchTab(String appName){
		return false ;
	}
	@Override
	public boolean isShowNodeDeadLine(String appName){
	    return true ;
	}
	@Override
	public String getBranchTabName(String appName) {
		return null;
	}
	@Override
	public String getBranchTabUrl(String appName,String url) {
		return null;
	}
  /**
   * Returns null rather than an empty list, so a caller that iterates the result must check for
   * null first.
   */
  @Override
  public List<V3xOrgMember> findMatchedOrgMembers(String preNodeId,String formId) {
    return null;
  }
  
  @Override
  public Map<String, Object> getFormData(String formId){
    return null;
  }
  
  @Override
  public String getHtmlText1(){
    return null;
  }
  
  @Override
  public String getHtmlText2(){
      return null;
    }
  @Override
  public String getHtmlText3(String type){
    return null;
  }
  @Override
  public String getDisplayByName(String name) {
    return null;
  }
  @Override
  public String getNameByDisplay(String display) {
    return null;
  }
  @Override
  public boolean isFieldExist(String field) {
    return false;
  }
  @Override
  public FormFieldComBean.FormFieldComEnum getRealType(String display) {
    return null;
  }
  @Override
  public List<FormFieldBean> getElementById(Long formId) {
      return null;
  }
  @Override
  public String getFormIdByWorkflowId(String workflowId) {
    return null;
  }

  @Override
  public WorkflowOrgnazitionVO findMatchedOrgVo(String preNodeId, String formId) {
    return null;
  }
  
}
