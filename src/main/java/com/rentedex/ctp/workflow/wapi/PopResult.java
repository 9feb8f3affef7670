/*
 * Serializable bean of string fields: a result flag, node conditions, a message, dynamic form
 * master ids, sub-process JSON and two end-state markers. Its setters accept any value without
 * checks, and every field is a String, so flags are compared as text.
 */
package com.rentedex.ctp.workflow.wapi;

import java.io.Serializable;

public class PopResult implements Serializable{
  /**
   * Defaults to the text "false", so a result never set reads as "false" rather than null; compare
   * it with equals, not ==.
   */
  private String popResult="false";
  private String conditionsOfNodes;
  private String msg;
  private String dynamicFormMasterIds;
  private String oneSubProcessJson;
  private String last;
  private String currentNodeLast;
  
public String getPopResult() {
	return popResult;
}
/**
 * Accepts any string, including null, which replaces the "false" default.
 */
public void setPopResult(String popResult) {
	this.popResult = popResult;
}

public String getConditionsOfNodes() {
	return conditionsOfNodes;
}
public void setConditionsOfNodes(String conditionsOfNodes) {
	this.conditionsOfNodes = conditionsOfNodes;
}

public String getMsg() {
	return msg;
}
public void setMsg(String msg) {
	this.msg = msg;
}
public String getDynamicFormMasterIds() {
	return dynamicFormMasterIds;
}
public void setDynamicFormMasterIds(String dynamicFormMasterIds) {
	this.dynamicFormMasterIds = dynamicFormMasterIds;
}
public String getOneSubProcessJson() {
    return oneSubProcessJson;
}
public void setOneSubProcessJson(String oneSubProcessJson) {
    this.oneSubProcessJson = oneSubProcessJson;
}
/**
 * @return the last （1代表已结束最后待办是已结束状态，需要前端加载已结束）
 */
public String getLast() {
    return last;
}
/**
 * @param last the last to set
 */
public void setLast(String last) {
    this.last = last;
}
/**
 * @return the currentNodeLast （1代表当前待办是已结束最后待办是已结束状态，需要前端加载已结束）
 */
public String getCurrentNodeLast() {
    // Like last, this is a String, so code should test it with "1".equals(...) instead of parsing
    // it.
    return currentNodeLast;
}
/**
 * @param currentNodeLast the currentNodeLast to set
 */
public void setCurrentNodeLast(String currentNodeLast) {
    this.currentNodeLast = currentNodeLast;
}
  
}
