package com.rentedex.ctp.form.vo;

import com.rentedex.ctp.common.po.BasePO;

import java.util.List;

/**
 * Settings for one trigger or data relation, with its list of actions. Ids are primitive long, so
 * an unset id reads as 0, not null.
 */
public class FormTriggerSetVO extends BasePO {

	private String triggerName; // 触发器名称
	private String infoForm; // 信息表单以及名称
	private String creator; // 创建者
	private String relationField; // 关联字段
	private String relationForm; // 关联表单
	private String relationAttrbute; // 数据流向字段对 srcField-tarField&srcField-tarField
	private String relationCondition;// 关联条件如此格式【xxx】&【fddfa】
	private String relationDataFilter; // 数据过滤 格式如此【xxxx】&【fdfa】
	/**
	 * Holds the text prow or srow as described above. Nothing here checks it against type.
	 */
	private String relationChoiceType;// 相对于主表和从表之间数据过滤而言主主表行号prow,从表行号srow,主/从表行号
										// 1对1和n对1都是srow,n对n是 prow
										// 1对1,不存在什么过滤条件,对于n对1以及n对n而言
										
	private boolean flow; // 是否发起流程 ajax传递值时  true -》1 false -》0
	private boolean relationFlow; // 数据关联 是否需要发起流程 boolean值
	private boolean insertForm; // 是否插入表单 boolean值
	/**
	 * Bean property timeConditon, spelled as it stands; renaming breaks callers bound to that
	 * name.
	 */
	private boolean timeConditon;
	private String executePoint; // 执行点
	/**
	 * A String holding "0" or "1", not a boolean like flow.
	 */
	private String flowOwner;   // 是否启用 【0 1】
	private String flowTemplate; // 选择流程模板（引用模板，复制模板）
	private List<FormTriggerActionSetVO> actionList; // 动作模型集合
	private String actionType; // 动作类型 1 2
	/**
	 * 0 when unset; there is no separate flag for a missing form id.
	 */
	private long srcFormId;
	private long tarFormId;
	private long relationId; // 数据关联id
	private long triggerId; // 触发器id
	private String type;
	/**
	 * Set by callers, never derived from relationDataFilter in this class.
	 */
	private boolean hasDataFilter; //是否存在数据过滤，不一定是页面填写的，这里也需要做条件判断
	
	/**
	 * A single comma-separated String. Splitting into ids is left to callers.
	 */
	private String srcFormFildId; //联系人选中的信息表单字段，逗号隔开
	private List<String> relationConditionList; //1对1或者n对1时候，选择的关联字段集合
	private boolean stop; //是否需要停用选项框
	
    
	public boolean isTimeConditon() {
		return timeConditon;
	}



	public void setTimeConditon(boolean timeConditon) {
		this.timeConditon = timeConditon;
	}



	public boolean isStop() {
		return stop;
	}



	public void setStop(boolean stop) {
		this.stop = stop;
	}



	/**
	 * Returns the stored list itself, so changes by the caller change this object.
	 */
	public List<String> getRelationConditionList() {
		return relationConditionList;
	}



	/**
	 * Keeps the caller's list, not a copy; later changes to it show here.
	 */
	public void setRelationConditionList(List<String> relationConditionList) {
		this.relationConditionList = relationConditionList;
	}



	public String getSrcFormFildId() {
		return srcFormFildId;
	}



	public void setSrcFormFildId(String srcFormFildId) {
		this.srcFormFildId = srcFormFildId;
	}



	/**
	 * 获取触发信息表单
	 * @return
	 */
	public String getInfoForm() {
		return infoForm;
	}



	/**
	 * 设置触发器信息表单
	 * @param infoForm
	 */
	public void setInfoForm(String infoForm) {
		this.infoForm = infoForm;
	}



	/**
	 * 获取创建者
	 * @return
	 */
	public String getCreator() {
		return creator;
	}



	/**
	 * 设置创建者
	 * @param creator
	 */
	public void setCreator(String creator) {
		this.creator = creator;
	}



	/**
	 * 获取关联字段
	 * @return
	 */
	public String getRelationField() {
		return relationField;
	}



	/**
	 * 设置关联字段
	 * @param relationField
	 */
	public void setRelationField(String relationField) {
		this.relationField = relationField;
	}



	/**
	 * 获取关联表单 xxxx&fdasfads
	 * @return
	 */
	public String getRelationForm() {
		return relationForm;
	}



	/**
	 * 设置关联表单
	 * @param relationForm
	 */
	public void setRelationForm(String relationForm) {
		this.relationForm = relationForm;
	}



	/**
	 * 获取关联数据流向
	 * @return
	 */
	public String getRelationAttrbute() {
		return relationAttrbute;
	}



	/**
	 * 设置关联数据流向
	 * @param relationAttrbute
	 */
	public void setRelationAttrbute(String relationAttrbute) {
		this.relationAttrbute = relationAttrbute;
	}



	/**
	 * 获取关联流程
	 * @return
	 */
	public boolean isRelationFlow() {
		return relationFlow;
	}



	/**
	 * 设置关联流程
	 * @param relationFlow
	 */
	public void setRelationFlow(boolean relationFlow) {
		this.relationFlow = relationFlow;
	}



	/**
	 * 获取插入表单
	 * @return
	 */
	public boolean isInsertForm() {
		return insertForm;
	}



	/**
	 * 设置插入表单
	 * @param insertForm
	 */
	public void setInsertForm(boolean insertForm) {
		this.insertForm = insertForm;
	}



	/**
	 * 获取触发器名称
	 * @return
	 */
	public String getTriggerName() {
		return triggerName;
	}



	/**
	 * 设置触发器名称
	 * @param triggerName
	 */
	public void setTriggerName(String triggerName) {
		this.triggerName = triggerName;
	}



	/**
	 * 获取流程所属
	 * @return
	 */
	public String getFlowOwner() {
		return flowOwner;
	}



	/**
	 * 设置流程所属
	 * @param flowOwner
	 */
	public void setFlowOwner(String flowOwner) {
		this.flowOwner = flowOwner;
	}



	/**
	 * 获取流程模板
	 * @return
	 */
	public String getFlowTemplate() {
		return flowTemplate;
	}



	/**
	 * 设置流程模板
	 * @param flowTemplate
	 */
	public void setFlowTemplate(String flowTemplate) {
		this.flowTemplate = flowTemplate;
	}



	/**
	 * 获取动作模型集合
	 * @return
	 */
	public List<FormTriggerActionSetVO> getActionList() {
		// Returns the stored list itself, so adding or removing actions changes this trigger.
		return actionList;
	}



	/**
	 *设置 动作模型集合
	 * @param actionList
	 */
	public void setActionList(List<FormTriggerActionSetVO> actionList) {
		// Keeps the given list. A null list stays null, not empty.
		this.actionList = actionList;
	}



	/**
	 * 获取执行点
	 * @return
	 */
	public String getExecutePoint() {
		return executePoint;
	}



	/**
	 * 设置执行点
	 * @param executePoint
	 */
	public void setExecutePoint(String executePoint) {
		this.executePoint = executePoint;
	}



	/**
	 * 获取动作类型
	 * @return
	 */
	public String getActionType() {
		return actionType;
	}



	/**
	 * 设置动作类型
	 * @param actionType
	 */
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}



	/**
	 * 获取来源表单id
	 * @return
	 */
	public long getSrcFormId() {
		return srcFormId;
	}



	/**
	 * 设置来源表单id
	 * @param srcFormId
	 */
	public void setSrcFormId(long srcFormId) {
		this.srcFormId = srcFormId;
	}



	/**
	 * 获取目标表单id
	 * @return
	 */
	public long getTarFormId() {
		return tarFormId;
	}



	/**
	 * 设置目标表单id
	 * @param tarFormId
	 */
	public void setTarFormId(long tarFormId) {
		this.tarFormId = tarFormId;
	}



	/**
	 * 获取关联id
	 * @return
	 */
	public long getRelationId() {
		return relationId;
	}



	/**
	 * 设置关联id
	 * @param relationId
	 */
	public void setRelationId(long relationId) {
		this.relationId = relationId;
	}



	/**
	 * 获取关联类型
	 * @return
	 */
	public String getType() {
		return type;
	}



	/**
	 * 设置关联类型
	 * @param type  1对1 n对1 n对n
	 */
	public void setType(String type) {
		// Free text; the values 1对1, n对1 and n对n are not checked here.
		this.type = type;
	}



	/**
	 * 是否拥有数据过滤功能
	 * @return
	 */
	public boolean isHasDataFilter() {
		return hasDataFilter;
	}



	/**
	 * 设置是否拥有数据过滤功能
	 * @param hasDataFilter
	 */
	public void setHasDataFilter(boolean hasDataFilter) {
		this.hasDataFilter = hasDataFilter;
	}



	/**
	 * 获取 触发器id
	 * @return
	 */
	public long getTriggerId() {
		return triggerId;
	}



	/**
	 * 设置触发器id
	 * @param triggerId
	 */
	public void setTriggerId(long triggerId) {
		this.triggerId = triggerId;
	}



	/**
	 * 获取关联条件
	 * @return
	 */
	public String getRelationCondition() {
		return relationCondition;
	}



	/**
	 * 设置关联条件
	 * @param relationCondition
	 */
	public void setRelationCondition(String relationCondition) {
		this.relationCondition = relationCondition;
	}



	/**
	 * 获取数据过滤
	 * @return
	 */
	public String getRelationDataFilter() {
		return relationDataFilter;
	}



	/**
	 * 设置 数据过滤
	 * @param relationDataFilter
	 */
	public void setRelationDataFilter(String relationDataFilter) {
		this.relationDataFilter = relationDataFilter;
	}



	/**
	 * n对n下 数据流向标识
	 * @return
	 */
	public String getRelationChoiceType() {
		return relationChoiceType;
	}



	/**
	 * n对n下 数据流向标识
	 * @param relationChoiceType
	 */
	public void setRelationChoiceType(String relationChoiceType) {
		this.relationChoiceType = relationChoiceType;
	}



	/**
	 * 是否存在流程 跟前段传递
	 * @return
	 */
	public boolean isFlow() {
		// The ajax side sends this as 1 or 0. Here it is a plain boolean with default false.
		return flow;
	}



	/**
	 * 是否存在流程(前段传递的)
	 * @param flow
	 */
	public void setFlow(boolean flow) {
		this.flow = flow;
	}




	

	
	
	
	
	
	
	
	
}
