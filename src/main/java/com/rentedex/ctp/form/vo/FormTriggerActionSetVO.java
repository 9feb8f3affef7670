package com.rentedex.ctp.form.vo;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 表单触发器动作VO
 *
 */
public class FormTriggerActionSetVO extends BasePO {


	/**
	 * One action of a trigger; FormTriggerSetVO holds a list of these. No field has a default, so
	 * strings start null and booleans start false.
	 */
	private String actionType;
	/**
	 * 信息表单
	 */
	private String infoForm;
	/**
	 * 创建人
	 */
	private String creator;
	/**
	 * 重新生成
	 */
	private boolean regenerate;
	
	/**
	 * 消息接受人
	 */
	private String messageReceiver;
	
	/**
	 * 消息内容 长字符串
	 */
	private String messageContent;
	
	/**
	 * 重复行
	 */
	private String repeatRow;
	
	/**
	 * 流程号
	 */
	private String flowMumber;
	
	/**
	 * 流程模板
	 */
	private String flowTemplate;
		
	/**
	 * 源字段
	 */
	private String srcField;
	
	/**
	 * 目标字段
	 */
	private String tarField;
	
	/**
	 * 子表行过滤条件 格式如此： 文本框-formSon0001.field0029@equal@<a>1</a>!<a>2</a>&文本框-formSon0001.field0032@equal@<a>1</a>!<a>2</a>
	 */
	private String rowConditon;
	
	/**
	 * 子表数据条件
	 */
    private boolean hasCondition;

    private String actionId;
    
    /**
     * Accessors isDataCoyp and setDataCoyp make the bean property dataCoyp. Renaming the field or
     * the accessors changes the name callers bind to.
     */
    private boolean dataCoyp;

    
    
	public boolean isDataCoyp() {
		return dataCoyp;
	}



	public void setDataCoyp(boolean dataCoyp) {
		this.dataCoyp = dataCoyp;
	}



	/**
	 * 获取ID
	 * @return
	 */
	public String getActionId() {
		return actionId;
	}
	
	/**
	 * 设置ID
	 * @param actionId
	 */
	public void setActionId(String actionId) {
		this.actionId = actionId;
	}
	
	/**
	 * Like dataCoyp, the property is named hasCondition through isHasCondition.
	 */
	public boolean isHasCondition() {
		return hasCondition;
	}

	public void setHasCondition(boolean hasCondition) {
		this.hasCondition = hasCondition;
	}




	/**
	 * 获取源字段
	 * @return
	 */
	public String getSrcField() {
		return srcField;
	}




	/**
	 * 设置源字段
	 * @param srcField
	 */
	public void setSrcField(String srcField) {
		this.srcField = srcField;
	}




	/**
	 * 获取目标字段
	 * @return
	 */
	public String getTarField() {
		return tarField;
	}




	/**
	 * 设置目标字段
	 * @param tarField
	 */
	public void setTarField(String tarField) {
		this.tarField = tarField;
	}




	/**
	 * 子表行过滤条件
	 * @return
	 */
	public String getRowConditon() {
		return rowConditon;
	}




	/**
	 * 设置子表行过滤条件
	 * 子表行过滤条件 格式如此： 文本框-formSon0001.field0029@equal@<a>1</a>!<a>2</a>&文本框-formSon0001.field0032@equal@<a>1</a>!<a>2</a>
	 * @param rowConditon
	 */
	public void setRowConditon(String rowConditon) {
		// Stored as given. The format shown above is neither parsed nor checked here.
		this.rowConditon = rowConditon;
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
	 * 获取信息表单
	 * @return
	 */
	public String getInfoForm() {
		return infoForm;
	}




	/**
	 * 设置信息表单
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
	 * 获取生成
	 * @return
	 */
	public boolean isRegenerate() {
		return regenerate;
	}




	/**
	 * 设置生成
	 * @param regenerate
	 */
	public void setRegenerate(boolean regenerate) {
		this.regenerate = regenerate;
	}




	/**
	 * 获取接受人
	 * @return
	 */
	public String getMessageReceiver() {
		return messageReceiver;
	}




	/**
	 * 设置接受人
	 * @param messageReceiver
	 */
	public void setMessageReceiver(String messageReceiver) {
		this.messageReceiver = messageReceiver;
	}




	/**
	 * 获取重复行
	 * @return
	 */
	public String getRepeatRow() {
		return repeatRow;
	}




	/**
	 * 设置重复行
	 * @param repeatRow
	 */
	public void setRepeatRow(String repeatRow) {
		this.repeatRow = repeatRow;
	}




	/**
	 * 获取流程号
	 * @return
	 */
	public String getFlowMumber() {
		return flowMumber;
	}




	/**
	 * 设置流程号
	 * @param flowMumber
	 */
	public void setFlowMumber(String flowMumber) {
		// The bean property keeps the spelling flowMumber.
		this.flowMumber = flowMumber;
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
	 * 获取消息内容
	 * @return
	 */
	public String getMessageContent() {
		return messageContent;
	}




	/**
	 * 设置消息内容
	 * @param messageContent
	 */
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}




	
	
}
