/*
 * Holds the inputs for predicting a workflow's path. These are the process id, the current node
 * id, the form id and form data id as strings, the template, the acting user, and the affairs
 * still open. All fields start null and are only set and read through the accessors, with no value
 * checked, copied or derived here.
 */
package com.rentedex.ctp.workflow.simulation.manager;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;

import java.util.List;

public class WorkflowPreditionParam {
private String processId=null;
  private String currentId =null;
  private String formId=null;
  private String formDataId =null;
  private CtpTemplate template;
  private User user;
  
  public void setTemplate(CtpTemplate template) {
	this.template = template;
}

public CtpTemplate getTemplate() {
	return template;
}

/**
   * 流程推演时，应该考虑未结束的affair
   */
  private List<CtpAffair> unfinishAffair=null;
  
  
  
public String getCurrentId() {
	return currentId;
}

public void setCurrentId(String currentId) {
	this.currentId = currentId;
}

public String getFormId() {
	return formId;
}

public void setFormId(String formId) {
	this.formId = formId;
}

public String getFormDataId() {
	return formDataId;
}

public void setFormDataId(String formDataId) {
	this.formDataId = formDataId;
}

public User getUser() {
	return user;
}

public void setUser(User user) {
	this.user = user;
}

public String getProcessId() {
	return processId;
}

public void setProcessId(String processId) {
	this.processId = processId;
}

public List<CtpAffair> getUnfinishAffair() {
	return unfinishAffair;
}

public void setUnfinishAffair(List<CtpAffair> unfinishAffair) {
	this.unfinishAffair = unfinishAffair;
}




}
