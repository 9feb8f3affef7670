/*
 * Turns a persisted MessageRule into a view object for display. The constructor copies the stored
 * fields, then derives display text: a type label from MessageRuleEnum, a mode label listing the
 * enabled reminder channels, a title cut to 45 characters, and a subject. The sms and email labels
 * also depend on the messageRuleManager bean from AppContext reporting a matching pipeline, so
 * construction needs a running application context whenever messageMode is non-blank. The
 * remaining members are getters and setters.
 */
package com.rentedex.ctp.workflow.messageRule.bo;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.messageRule.manager.MessageRuleManager;
import com.rentedex.ctp.workflow.messageRule.po.MessageRule;
import com.rentedex.ctp.workflow.messageRule.ruleEnum.MessageRuleEnum;

import java.util.Date;

public class MessageRuleVO {

	/**
	 * rule must be non-null; every field is read from it, and the derived values rely on the
	 * fields copied before them.
	 */
	public MessageRuleVO(MessageRule rule) {
		this.id = rule.getId();
		this.messageCondition = rule.getMessageCondition();
		this.messageTemplate = rule.getMessageTemplate();
		this.orgAccountId = rule.getOrgAccountId();
		this.isSystem = rule.getIsSystem();
		this.isDelete = rule.getIsDelete();
		this.extInfo = rule.getExtInfo();
		this.createDate = rule.getCreateDate();
		this.creater = rule.getCreater();
		this.modifier = rule.getModifier();
		this.modifyDate = rule.getModifyDate();
		this.messageType = rule.getMessageType();
		this.formAppId = rule.getFormAppId();
		this.remindMoment = rule.getRemindMoment();
		this.isRepeat = rule.getIsRepeat();
		this.remindTime = rule.getRemindTime();
		// Reads the messageType field assigned a few lines above; moving this line earlier would
		// pass the default 0.
		this.messageTypeShow = MessageRuleEnum.MessageRuleType.getRuleTypeShow(messageType);
		this.receivers = rule.getReceivers();
		// True when extInfo is non-blank or the creator id is 1, e.g. creater 1 with blank extInfo
		// still gives true.
		this.hasRef = Strings.isNotBlank(rule.getExtInfo()) || Long.valueOf("1").equals(this.creater);
		//设置提醒方式的名称显示
		this.messageMode = rule.getMessageMode();
		// A blank mode leaves messageModeShow and messageTitle null rather than empty.
		if (Strings.isNotBlank(messageMode)) {
			String modeShow = "";
			
			MessageRuleManager ruleManager = (MessageRuleManager)AppContext.getBean("messageRuleManager");
			
			// Plain substring tests, so "pc" matches anywhere in the mode string; labels are
			// always added in pc, sms, email order regardless of their order in messageMode.
			if (messageMode.indexOf("pc") > -1 ) {
				modeShow += ResourceUtil.getString("message.rule.pc.label") + "、";
			}
			//判断短信是否扩展绑定
			boolean hasSms = ruleManager.hasMessagePipelineByName("sms");
			// The sms label needs both the mode keyword and a registered sms pipeline; with no
			// pipeline it is silently left out.
			if (messageMode.indexOf("sms") > -1 && hasSms) {
				modeShow += ResourceUtil.getString("message.rule.sms.label") + "、";
			}
			//判断邮件是否扩展绑定
			boolean hasEmail = ruleManager.hasMessagePipelineByName("email");
			if (messageMode.indexOf("email") > -1 && hasEmail) {
				modeShow += ResourceUtil.getString("message.rule.email.label") + "、";
			}
			// Each label is appended with a trailing "、"; this drops the last one, e.g. pc and
			// email enabled gives "<pc label>、<email label>".
			if (Strings.isNotBlank(modeShow)) {
				modeShow = modeShow.substring(0, modeShow.length() - 1);
			}
			this.messageModeShow = modeShow;
			// Titles over 45 characters keep the first 45 and get "..." appended, e.g. a
			// 50-character label becomes 48 characters.
			if (modeShow.length() > 45) {
				this.messageTitle = modeShow.substring(0, 45) + "...";
			}else {
				this.messageTitle = modeShow;
			}
		}
		// Runs last, after receivers, remindMoment and remindTime are available on the rule.
		setMessageSubject(rule);
	}

	/**
	 * Generated subjects apply only to system rules created by id 1; every other rule keeps its
	 * stored subject.
	 */
	private void setMessageSubject(MessageRule rule) {
		//设置关联流程的默认计时提醒
		if (rule.getIsSystem() && Long.valueOf("1").equals(rule.getCreater())) {
			//系统默认计时提醒的主题自动生成
			if ("defaultMember".equals(rule.getReceivers())) {
				//以流程启动的前后
				String prefix = ResourceUtil.getString("message.rule.subject.prefix.before");
				// remindMoment 1 selects the "after" prefix; any other value keeps "before".
				if (rule.getRemindMoment() == 1) {
					prefix = ResourceUtil.getString("message.rule.subject.prefix.after");
				}
				// A null remindTime becomes 0, which matches no listed value and keeps the lable0
				// subject.
				int time = 0;
				if (rule.getRemindTime() != null) {
					time = rule.getRemindTime().intValue();
				}
				String subject = ResourceUtil.getString("message.rule.subject.lable0");
				// Values 5 to 30 are passed unchanged with lable1, 60 to 480 divided by 60 with
				// lable2, 720 to 4320 divided by 1440 with lable3 (720 gives 0.5), and 10080 as 1
				// with lable4; any unlisted value keeps lable0.
				if (5 == time) {
					subject = ResourceUtil.getString("message.rule.subject.lable1", prefix, time);
				}else if (10 == time) {
					subject = ResourceUtil.getString("message.rule.subject.lable1", prefix, time);
				}else if (15 == time) {
					subject = ResourceUtil.getString("message.rule.subject.lable1", prefix, time);
				}else if (30 == time) {
					subject = ResourceUtil.getString("message.rule.subject.lable1", prefix, time);
				}else if (60 == time) {
					subject = ResourceUtil.getString("message.rule.subject.lable2",prefix, 1);
				}else if (120 == time) {
					subject = ResourceUtil.getString("message.rule.subject.lable2",prefix, 2);
				}else if (180 == time) {
					subject = ResourceUtil.getString("message.rule.subject.lable2",prefix, 3);
				}else if (240 == time) {
					subject = ResourceUtil.getString("message.rule.subject.lable2",prefix, 4);
				}else if (480 == time) {
					subject = ResourceUtil.getString("message.rule.subject.lable2",prefix, 8);
				}else if (720 == time) {
					subject = ResourceUtil.getString("message.rule.subject.lable3",prefix, 0.5D);
				}else if (1440 == time) {
					subject = ResourceUtil.getString("message.rule.subject.lable3",prefix, 1);
				}else if (2880 == time) {
					subject = ResourceUtil.getString("message.rule.subject.lable3",prefix, 2);
				}else if (4320 == time) {
					subject = ResourceUtil.getString("message.rule.subject.lable3",prefix, 3);
				}else if (10080 == time) {
					subject = ResourceUtil.getString("message.rule.subject.lable4",prefix, 1);
				}
				this.messageSubject = subject;
			}else if ("nextNode".equals(rule.getReceivers())){
				this.messageSubject = ResourceUtil.getString("message.rule.subject.nextNode");
			}else if ("currentNode".equals(rule.getReceivers())) {
				this.messageSubject = ResourceUtil.getString("message.rule.subject.currentNode");
			}else {
				this.messageSubject = rule.getMessageSubject();
			}
		}else {//默认计时提醒 更改主题
			this.messageSubject = rule.getMessageSubject();
		}
	}
	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	/**
	 * True for the same three receiver keywords that setMessageSubject gives generated subjects.
	 */
	public boolean isDefault(){
		if ("currentNode".equals(this.getReceivers()) 
				|| "nextNode".equals(this.getReceivers())
				|| "defaultMember".equals(this.getReceivers())) {
			return true;
		}
		return false;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getMessageSubject() {
		return messageSubject;
	}
	/**
	 * Public overload taking text; the private setMessageSubject(MessageRule) derives the value
	 * instead.
	 */
	public void setMessageSubject(String messageSubject) {
		this.messageSubject = messageSubject;
	}
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	
	public String getReceivers() {
		return receivers;
	}
	public void setReceivers(String receivers) {
		this.receivers = receivers;
	}
	public String getMessageCondition() {
		return messageCondition;
	}
	public void setMessageCondition(String messageCondition) {
		this.messageCondition = messageCondition;
	}
	public String getMessageTemplate() {
		return messageTemplate;
	}
	public void setMessageTemplate(String messageTemplate) {
		this.messageTemplate = messageTemplate;
	}
	public String getMessageMode() {
		return messageMode;
	}
	public void setMessageMode(String messageMode) {
		this.messageMode = messageMode;
	}
	
	public Long getCreater() {
		return creater;
	}
	public void setCreater(Long creater) {
		this.creater = creater;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public Long getModifier() {
		return modifier;
	}
	public void setModifier(Long modifier) {
		this.modifier = modifier;
	}
	public Date getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}
	public String getExtInfo() {
		return extInfo;
	}
	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}
	public Boolean getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}
	public Boolean getIsSystem() {
		return isSystem;
	}
	public void setIsSystem(Boolean isSystem) {
		this.isSystem = isSystem;
	}
	public Long getOrgAccountId() {
		return orgAccountId;
	}
	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}
	public String getMessageTypeShow() {
		return messageTypeShow;
	}
	public void setMessageTypeShow(String messageTypeShow) {
		this.messageTypeShow = messageTypeShow;
	}
	public String getReceiversShow() {
		return receiversShow;
	}
	public void setReceiversShow(String receiversShow) {
		this.receiversShow = receiversShow;
	}
	public String getMessageModeShow() {
		return messageModeShow;
	}
	public void setMessageModeShow(String messageModeShow) {
		this.messageModeShow = messageModeShow;
	}
	private Long id;
	private String messageTitle;
	private String messageSubject;
	private int messageType;
	private String messageTypeShow;
	private String receivers;
	/**
	 * Not set by the constructor; it stays null until a caller fills it through its setter.
	 */
	private String receiversShow;
	private String messageCondition;
	private String messageTemplate;
	private String messageMode;
	private String messageModeShow;
	private Long creater;
	private Date createDate;
	private Long modifier;
	private Date modifyDate;
	private String extInfo;
	/**
	 * Both defaults are replaced in the constructor by the rule's values, which may be null.
	 */
	private Boolean isDelete=false;
	private Boolean isSystem=false;
	private Long orgAccountId;
	//以下为计时提醒所需字段
	private Long formAppId;
	/**
	 * Read by setMessageSubject: 1 picks the "after" prefix.
	 */
	private int remindMoment;
	private Boolean isRepeat;
	/**
	 * Compared against a fixed set of values to choose the generated subject.
	 */
	private Long remindTime;
	/**
	 * Not set by the constructor; filled only through setMessagepc.
	 */
	private String messagepc;
	private String createrShow;
	
	public Long getFormAppId() {
		return formAppId;
	}
	public void setFormAppId(Long formAppId) {
		this.formAppId = formAppId;
	}
	public int getRemindMoment() {
		return remindMoment;
	}
	public void setRemindMoment(int remindMoment) {
		this.remindMoment = remindMoment;
	}
	public Boolean getIsRepeat() {
		return isRepeat;
	}
	public void setIsRepeat(Boolean isRepeat) {
		this.isRepeat = isRepeat;
	}
	public Long getRemindTime() {
		return remindTime;
	}
	public void setRemindTime(Long remindTime) {
		this.remindTime = remindTime;
	}
	//是否需要建引用
	private boolean hasRef = false;
	
	public String getMessagepc() {
		return messagepc;
	}

	public void setMessagepc(String messagepc) {
		this.messagepc = messagepc;
	}

	public String getCreaterShow() {
		return createrShow;
	}

	public void setCreaterShow(String createrShow) {
		this.createrShow = createrShow;
	}

	public boolean isHasRef() {
		return hasRef;
	}

	public void setHasRef(boolean hasRef) {
		this.hasRef = hasRef;
	}
}
