/*
 * Reacts to organization events through the ListenEvent annotation, with each handler registered
 * as asynchronous. When an account is added, the handler passes the new account's id to the
 * injected TemplateManager to create default template categories. The TemplateManager must be set
 * before events arrive.
 */
package com.rentedex.ctp.common.template.listener;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.organization.event.AddAccountEvent;
import com.rentedex.ctp.organization.event.AddMemberEvent;
import com.rentedex.ctp.organization.event.UpdateMemberEvent;
import com.rentedex.ctp.organization.event.UpdateTeamEvent;
import com.rentedex.ctp.util.annotation.ListenEvent;

public class TemplateListener {

	/**
	 * Set through the setter, not a constructor; a handler that fires while this is still null
	 * would throw NullPointerException.
	 */
	private TemplateManager templateManager;
	 
	public TemplateManager getTemplateManager() {
		return templateManager;
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	@ListenEvent(event=AddAccountEvent.class, async=true)
	public void onAddAccount(AddAccountEvent evt) throws BusinessException{
		templateManager.saveDefaultCategoryOnAddAccount(evt.getAccount().getId());
	}
	
	@ListenEvent(event = AddMemberEvent.class, async = true)
	public void onAddMember(AddMemberEvent evt) throws BusinessException { 

	}

	
	@ListenEvent(event = UpdateMemberEvent.class, async = true)
	public void onUpdateMember(UpdateMemberEvent evt) throws BusinessException {

	}
	
	
	@ListenEvent(event = UpdateTeamEvent.class, async = true)
	public void onUpdateTeam(UpdateTeamEvent evt) throws BusinessException {

	}
}
