/*
 * Default implementation of WorkFlowAppExtendManager that application extensions subclass,
 * overriding only the hooks they need. Most methods return null, false, 0 or an empty string, and
 * the void hooks do nothing. A few defaults switch features on: node policies count as enabled,
 * the policy explanation and the node deadline are shown, and the explanation URL is a fixed
 * designer path. getFormDefinitionMap returns a new empty HashMap instead of null, and the
 * three-argument getNodeReceiveAndDealedTime calls the two-argument form, so overriding the latter
 * changes both.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

/**
 * WorkFlowAppExtendManager 的默认空实现
 * 
 */
public abstract class  WorkFlowAppExtendAbstractManager implements WorkFlowAppExtendManager{

	/**
	 * Parameter names here differ from the interface's (summaryId, currentNodeId, idList,
	 * activityIds, content); an override is bound by position and type, so these names carry no
	 * meaning to callers.
	 */
	@Override
	public boolean hasten(String subject, String userInfoString, List<Long> memberIds, String workflowInfo,
			String messageContent) {
		return false;
	}
	
	/**
	 * The interface names these memberId and accountId; returning false means phone messages are
	 * never allowed unless a subclass overrides this.
	 */
	@Override
	public boolean isCanSendPhoneMessage(long id,long id2) {
		return false;
	}

	/**
	 * Returns null rather than a status string, so callers of this six-argument overload must
	 * handle null.
	 */
	@Override
	public String hasten(String subject, String userInfoString, List<Long> memberIds, String workflowInfo, String messageContent,boolean flag) {
		return null;
	}

	@Override
	public ApplicationCategoryEnum getAppName() {
		return null;
	}
	
	/**
	 * Not declared in WorkFlowAppExtendManager, so callers reach it only through this class or its
	 * subclasses, not through the interface type.
	 */
	public List<WorkflowFormFieldBO> getWorkflowBranchFormFieldVOListById(Long templateNumberId){
		return null;
	}

	@Override
	public int getSummaryVouch(String subject) {
		return 0;
	}
	
	@Override
	public boolean getSummaryHasAudit(String subject) {
		return false;
	}

	@Override
	public boolean isOverTime(String subject, String workflowInfo) {
		return false;
	}

	@Override
	public String getSummarySubject(String subject) {
		return null;
	}

	@Override
	public boolean checkUserSupervisorRight(String workflowInfo, Long memeberId) {
		return false;
	}

	@Override
	public void sendSupervisorMsgAndRecordAppLog(String workflowInfo) {
	}

	@Override
	public AffairData getAffairData(String subject) {
		return null;
	}

	@Override
	public String[] getNodeReceiveAndDealedTime(String subject, String userInfoString) {
		return null;
	}

	/**
	 * Ignores isHistoryFlag and calls the two-argument form, so a subclass that overrides only
	 * that form answers history requests the same way.
	 */
	@Override
	public String[] getNodeReceiveAndDealedTime(String subject, String userInfoString,boolean isHistoryFlag) {
		return getNodeReceiveAndDealedTime(subject, userInfoString);
	}

	/**
	 * True for any type string, so every node policy counts as enabled unless a subclass narrows
	 * it.
	 */
	@Override
	public boolean isNodePlicyEnable(String type) {
		return true;
	}

	/**
	 * The same relative URL for every type; the parameter is not used.
	 */
	@Override
	public String getNodePolicyExplainUrl(String type) {
		return "/workflow/designer.do?method=policyExplain";
	}

	@Override
	public boolean isShowNodePolicyExplain(String type) {
		return true;
	}

	/**
	 * The branch tab is hidden by default, which pairs with the null tab name and URL returned
	 * below.
	 */
	@Override
	public boolean isShowBranchTab(String type) {
		return false;
	}

	@Override
	public String getBranchTabName(String type) {
		return null;
	}

	@Override
	public String getBranchTabUrl(String type, String panelFormIds) {
		return null;
	}

	/**
	 * Returns null rather than an empty list, so callers that loop over the result need a null
	 * check.
	 */
	@Override
	public List<V3xOrgMember> findMatchedOrgMembers(String elementValue, String inputField) {
		return null;
	}

	/**
	 * Null by default; code reading form values must handle a missing map.
	 */
	@Override
	public Map<String, Object> getFormValueMap(WorkflowBpmContext context,String formApp) {
		return null;
	}

	@Override
	public String getHtmlText1() {
		return null;
	}

	@Override
	public String getHtmlText2() {
		return null;
	}
	
	@Override
	public String getHtmlText3(String formId) {
		return null;
	}

	@Override
	public String getDisplayByName(String fieldName) {
		return null;
	}

	@Override
	public String getNameByDisplay(String field) {
		return null;
	}

	@Override
	public boolean isFieldExist(String fieldDisplay) {
		return false;
	}

	@Override
	public WorkflowFormFieldComEnum getRealType(String fieldDisplay) {
		return null;
	}

	@Override
	public String getFormIdByWorkflowId(String templateId) {
		return null;
	}

	@Override
	public WorkflowOrgnazitionVO findMatchedOrgVo(String elementValue, String inputField) {
		return null;
	}

	/**
	 * The deadline is shown by default, for any template id.
	 */
	@Override
	public boolean isShowNodeDeadLine(String type) {
		return true;
	}

	/**
	 * A no-op, so node changes raise no app-side work unless this is overridden.
	 */
	@Override
	public void processNodesChanged(String addNodeType,Object obj, List<Map<String,String>> orgAccountNames) {
	}

	@Override
	public Map<String, WorkflowFormFieldBO> getFormFieldsDefinition(String appCategoryId, String processType, List<String> formFilterTypes,
			String selectedMasterData, List<String> blankDisplayForms) {
		return null;
	}
	
    /**处理RE任务、RE任务后续流程*/
    @Override
    public void transReMeToReGo(WorkflowBpmContext cx) throws BusinessException {
    }

	@Override
	public boolean hasWFDynamicForm(String mainboardId, String forrowId) {
		return false;
	}

	@Override
	public User getUser(String id, String parentid,
			String applicationName) {
		return null;
	}
	
	@Override
    public void onSuperNodeWaitHumanHandle(Long workitemId, Long memberId, 
                                                String superNodeWaitHumanHandleType){
	}

	@Override
    public void onSuperNodeBackHandle(Long affairId, Long nodeType, String callbacks){
	}
	
	@Override
    public void onSuperNodeHumanHandled(Long affairId){
	}

	@Override
	public CtpAffair getCtpAffairBySubObjectId(Long subObjectId) {
		return null;
	}
	
	@Override
    public void transDoSomethingAffterProcessFinish(long processTemplateId, WorkflowBpmContext wfcontext)
            throws BusinessException{
	}

	@Override
	public void policyNodesChanged(String processId, Object obj, Map<String, String> policyNames) {
	}

	/**
	 * Returns a new empty map on every call, unlike the other lookups, so callers may iterate it
	 * or put into it without a null check.
	 */
	@Override
	public Map<String, WorkflowFormFieldBO> getFormDefinitionMap(String caseProcessXML) {
		return new HashMap<String, WorkflowFormFieldBO>();
	}

	@Override
	public String getDefaultPolicyId4InsertNode(Long templetId, String nodeId) {
		return null;
	}

	@Override
	public boolean canCopyHistoryTemplate(Long templetId) {
		return false;
	}
	
	@Override
	public String getAddedFirstNodePolicyId(Long accountId, String processXml){
		return null;
	}
	
	/**
	 * 根据表单字段名称获取字段显示值
	 * @param formAppId
	 * @param fieldName
	 * @return
	 */
	@Override
	public String getFormFieldDisplay(Long formAppId, String fieldName) {
		// An empty string, not null, as with getNodePolicyName and getFormMasterId, so string
		// calls on the result are safe from NullPointerException.
		return "";
	}

	@Override
	public String getNodePolicyName(String policyId, Long accountId) {
		return "";
	}
	
	@Override
	public String getFormMasterId(Long formId) {
		return "";
	}

	@Override
    public Date getSummaryStartDate(String processId) {
        return null;
    }
	
	/**
	 * A no-op, so bug-report messages are not sent unless a subclass overrides this.
	 */
	@Override
	public void sendMsgForWorkflowBugReport(Map<String, Object> bodyTemp) {
		
	}
	
	/**
	 * Declares BusinessException but never throws it here; overriding methods may.
	 */
	@Override
	public void unLockBugReport(Long affairId) throws BusinessException {
		
	}

	@Override
	public Map<String, Object> getFormData(String formId) {
		return null;
	}

	/** 公文单元素：公文的扩展覆盖它，其他应用没有 */
	@Override
	public List<FormFieldBean> getElementById(Long id) {
		return null;
	}
}
