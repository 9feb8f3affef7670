/*
 * Event raised with any source object; the template id is not passed in and stays null until
 * setTemplateId is called.
 */
package com.rentedex.ctp.common.template.event;

import com.rentedex.ctp.event.Event;

/**
 * 模板删除事件
 */
public class TemplateDeleteEvent extends Event {

  private static final long serialVersionUID = -1762345792487511435L;
  
  public TemplateDeleteEvent(Object source) {
		super(source);
	}
	
	private Long templateId;

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

}
