/*
 * Event whose source is the saved template. Both constructors copy its id and workflow id into
 * templateId and processId; only the second also keeps the template and its auth list, so
 * getCtpTemplate and getCtpTemplateAuth return null for events built the first way. history has no
 * constructor argument and is set through setHistory.
 */
package com.rentedex.ctp.common.template.event;

import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;
import com.rentedex.ctp.event.Event;

import java.util.List;

/**
 * 模板保存事件
 *
 */
public class TemplateSaveEvent extends Event {

  private static final long serialVersionUID = -1762345792487511435L;
  
  /**
   * The template must be non-null, since its getters are called right after super.
   */
  public TemplateSaveEvent(CtpTemplate template) {
		super(template);
		this.templateId = template.getId();
		this.processId = template.getWorkflowId();
	}
  
  public TemplateSaveEvent(CtpTemplate ctpTemplates, List<CtpTemplateAuth> ctpTemplateAuth){
	  super(ctpTemplates);
		this.templateId = ctpTemplates.getId();
		this.processId = ctpTemplates.getWorkflowId();
	  this.CtpTemplateAuth= ctpTemplateAuth;
	  this.ctpTemplate=ctpTemplates;
  }
  private List<CtpTemplateAuth> CtpTemplateAuth;
  private CtpTemplate ctpTemplate;
	private Long templateId;
	
	private Long processId;

	private CtpTemplateHistory history;
	
	public List<CtpTemplateAuth> getCtpTemplateAuth() {
		return CtpTemplateAuth;
	}

	public CtpTemplate getCtpTemplate() {
		return ctpTemplate;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public CtpTemplateHistory getHistory() {
		return history;
	}

	public void setHistory(CtpTemplateHistory history) {
		this.history = history;
	}

	public Long getProcessId() {
		return processId;
	}
}
