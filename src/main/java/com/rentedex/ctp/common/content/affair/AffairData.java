/*
 * Mutable holder for data about an affair being created or sent. It carries the sender and account
 * ids, a list of CtpAffair rows, body content and dates, workflow and template ids, form ids,
 * state values, forwarding details and a free-form businessData map. Its methods are plain getters
 * and setters, plus three that read the map, return it or add one entry; no method checks or
 * derives a value. Reference fields start null, while the primitive long fields start at 0 and the
 * SMS flag at false, so callers must tell unset ids from real ones themselves.
 */
package com.rentedex.ctp.common.content.affair;

import com.rentedex.ctp.common.po.affair.CtpAffair;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AffairData {
	
	private static final long serialVersionUID = -7260394588126825678L;
	/**
	 * Primitive, so an unset sender reads as 0 rather than null; the same holds for moduleId and
	 * perssionAccountId.
	 */
	private long			sender;				//基础信息start  

	private long			perssionAccountId;  // 模版权限判断单位，模版单位
	
	private long    		moduleId;
	private Date    		createDate;
	
	/**
	 * The list is stored and returned as given, so the caller and this object share it.
	 */
	private List<CtpAffair> affairList;			//基础信息end 
	/**
	 * 是否发短消息，自己刷新页面，发送避免重复发消息
	 */
	private Boolean			isSendMessage;
	
	private String 			contentType;		//正文类型
	private String 			bodyContent;		//正文内容
	private Date 			bodyCreateDate;		
	/**
	 * Boxed Long, so callers can tell an absent case id from a set one by null.
	 */
	private Long 			caseId;				//正文表单里会出现
	private String			processId; 			//流程节点id  
	private Long 			summaryAccountId; 
	private Long 			templateId;			//模板-预发起的时候需要传递模板的ID信息(其它地方传递,本相应的affairData也需要带过来)
	
	private Integer 		state;					
	private Integer     	subState;

	private String 			subject;			//标题
	
	
	private Integer 		moduleType;
	private Integer 		subModuleType;     //这两个参数预留字段 edoc新建中传递参数
	private Integer			importantLevel;
	
	//转发参数
	private Integer resentTime;
	/**
	 * Stored with resentTime as given; nothing here checks the two against each other.
	 */
	private String  forwardMember;
		
	private Long			formAppId;			
	
	private Long 			formId;
	private Long 			formRecordId;
	
	private Long			formOperationId;	
	private Boolean			isHasAttachment;    //是否含有附件
	private String          bodyType;
	/**
	 * Starts as an empty HashMap so that getBusinessData(key) and addBusinessData work without a
	 * prior setter call. After setBusinessData(null), both throw NullPointerException.
	 */
	private Map<String,Object> businessData = new HashMap<String, Object>();
	private Long memberId;//模板应用单位单位
	/**
	 * The duration and the deadline datetime are stored separately and not kept in step; setting
	 * one leaves the other unchanged.
	 */
	private Long processDeadline;//代办实效
	private Date processDeadlineDatetime;//代办时效截止时间
	private Long orgAccountId;//代办计算人员单位使用
	
	private String formViewOperation;
	
	//是否短信提醒
	private boolean  isSmsAlert;
	
	//多单位情况下使用的被授权人
    private Long currentMemberId;
	
	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	public Long getFormOperationId() {
		return formOperationId;
	}

	public void setFormOperationId(Long formOperationId) {
		this.formOperationId = formOperationId;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public Long getFormId() {
		return formId;
	}

	public void setFormId(Long formId) {
		this.formId = formId;
	}

	public List<CtpAffair> getAffairList() {
		return affairList;
	}

	public void setAffairList(List<CtpAffair> affairList) {
		this.affairList = affairList;
	}

	/**
	 * Returns the boxed flag, which is null until set; unboxing it directly in a caller would
	 * throw NullPointerException.
	 */
	public Boolean getIsSendMessage() {
		return isSendMessage;
	}

	public void setIsSendMessage(Boolean isSendMessage) {
		this.isSendMessage = isSendMessage;
	}

	public long getSender() {
		return sender;
	}

	public void setSender(long sender) {
		this.sender = sender;
	}
	
	public Long getCaseId() {
		return caseId;
	}

	public void setCaseId(Long caseId) {
		this.caseId = caseId;
	}

	public String getBodyContent() {
		return bodyContent;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}
	
	public Date getBodyCreateDate() {
		return bodyCreateDate;
	}

	public void setBodyCreateDate(Date bodyCreateDate) {
		this.bodyCreateDate = bodyCreateDate;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Long getSummaryAccountId() {
		return summaryAccountId;
	}

	public void setSummaryAccountId(Long summaryAccountId) {
		this.summaryAccountId = summaryAccountId;
	}

	public long getModuleId() {
		return moduleId;
	}

	public void setModuleId(long moduleId) {
		this.moduleId = moduleId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getSubState() {
		return subState;
	}

	public void setSubState(Integer subState) {
		this.subState = subState;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Integer getModuleType() {
		return moduleType;
	}

	public void setModuleType(Integer moduleType) {
		this.moduleType = moduleType;
	}

	public Integer getSubModuleType() {
		return subModuleType;
	}

	public void setSubModuleType(Integer subModuleType) {
		this.subModuleType = subModuleType;
	}
	
	public Integer getImportantLevel() {
		return importantLevel;
	}

	public void setImportantLevel(Integer importantLevel) {
		this.importantLevel = importantLevel;
	}

	public Integer getResentTime() {
		return resentTime;
	}

	public void setResentTime(Integer resentTime) {
		this.resentTime = resentTime;
	}

	public String getForwardMember() {
		return forwardMember;
	}

	public void setForwardMember(String forwardMember) {
		this.forwardMember = forwardMember;
	}

	public Long getFormAppId() {
		return formAppId;
	}

	public void setFormAppId(Long formAppId) {
		this.formAppId = formAppId;
	}
	
	/**
	 * Boxed Boolean, so callers must handle null when no attachment flag was set.
	 */
	public Boolean getIsHasAttachment() {
		return isHasAttachment;
	}

	public void setIsHasAttachment(Boolean isHasAttachment) {
		this.isHasAttachment = isHasAttachment;
	}

	/**
	 * 直接访问businessData Map的接口方法
	 * @return
	 */
	public Map<String, Object> getBusinessData() {
		// Returns the live map, so entries a caller adds or removes change this object's data.
		return businessData;
	}
	
	public Object getBusinessData(String key){
		return businessData.get(key);
	}

	/**
	 * businessData是用于传输公文发文单发送需要的业务数据 必须保存的内容都存在该Map中
	 * @param businessData
	 */
	public void setBusinessData(Map<String, Object> businessData) {
		// Replaces the map reference itself, so later addBusinessData calls write into the
		// caller's map.
		this.businessData = businessData;
	}
	public void addBusinessData(String key,Object value){
		// An existing key is overwritten with the new value.
		this.businessData.put(key, value);
	}

	/**
	 * Getter method
	 * @return the memberId
	 */
	public Long getMemberId() {
		return memberId;
	}

	/**
	 * Setter method
	 * @param memberId the memberId to set
	 */
	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public Long getFormRecordId() {
		return formRecordId;
	}

	public void setFormRecordId(Long formRecordId) {
		this.formRecordId = formRecordId;
	}

	/**
	 * Setter method
	 * 
	 * @param ProcessDeadline the ProcessDeadline to set
	 */
	public void setProcessDeadline(Long ProcessDeadline) {
		// The parameter is capitalised, but the assignment still targets the lowercase field.
		this.processDeadline = ProcessDeadline;
	}
	
	/**
	 *  Getter method
	 * @return ProcessDeadline the ProcessDeadline to get
	 */
	public Long getProcessDeadline() {
		return this.processDeadline;
	}
	
	/**
	 * Getter method
	 * @return the processDeadlineDatetime
	 */
	public Date getProcessDeadlineDatetime() {
		return processDeadlineDatetime;
	}
	/** Setter method 
	 * @param processDeadlineDateTime the processDeadlineDatetime to set
	 */
	public void setProcessDeadlineDatetime(Date processDeadlineDateTime) {
		// No "this." is needed: the parameter spelling (DateTime) differs in case from the field
		// (Datetime), so the name on the left resolves to the field.
		processDeadlineDatetime = processDeadlineDateTime;
	}
	
	public long getPerssionAccountId() {
		return perssionAccountId;
	}

	public void setPerssionAccountId(long perssionAccountId) {
		this.perssionAccountId = perssionAccountId;
	}
	
	public String getFormViewOperation() {
		return formViewOperation;
	}

	public void setFormViewOperation(String formViewOperation) {
		this.formViewOperation = formViewOperation;
	}

	/**
	 * @return the processId
	 */
	public String getProcessId() {
		return processId;
	}

	/**
	 * @param processId the processId to set
	 */
	public void setProcessId(String processId) {
		this.processId = processId;
	}

	/**
	 * @return the smsAlert
	 */
	public boolean isSmsAlert() {
		// The getter and setter use the bean property name "smsAlert" rather than the field name;
		// the flag is false until set.
		return isSmsAlert;
	}

	/**
	 * @param isSmsAlert the smsAlert to set
	 */
	public void setSmsAlert(boolean isSmsAlert) {
		this.isSmsAlert = isSmsAlert;
	}

	/**
	 * @return the currentMemberId
	 */
	public Long getCurrentMemberId() {
		// Null until set; nothing here ties it to memberId or sender.
		return currentMemberId;
	}

	/**
	 * @param currentMemberId the currentMemberId to set
	 */
	public void setCurrentMemberId(Long currentMemberId) {
		this.currentMemberId = currentMemberId;
	}

}
