/*
 * Stores a history snapshot of a template together with the id of the template it belongs to. It
 * copies itself into a new history object or into a CtpTemplate through the inherited
 * cloneProperty.
 */
package com.rentedex.ctp.common.po.template;

public class CtpTemplateHistory extends AbstractTemplate {
	
	private static final long serialVersionUID = 1807645177345851896L;
	private Long templateId;
	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}
	public Long getTemplateId() {
		return templateId;
	}
	
	/**
	 * 模板克隆
	 */
	@Override
	public CtpTemplateHistory clone(){
		CtpTemplateHistory template = new CtpTemplateHistory();
		
		cloneProperty(template);
		
		// Substate and version are set explicitly only on this path; the other two copy methods
		// rely on cloneProperty alone.
		template.setSubstate(getSubstate());
		template.setVersion(getVersion());
		
		return template;
	}
	
	public CtpTemplate clone2Tempate(){
		
		CtpTemplate template = new CtpTemplate();
		
		cloneProperty(template);
		
		return template;
	}
	
	public void cloneProperty2ThsTemplate(CtpTemplate t){
		cloneProperty(t);
	}
	
	
}
