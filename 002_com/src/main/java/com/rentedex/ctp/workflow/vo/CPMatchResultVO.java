/*
 * Holds, as a mutable bean, the outcome of checking a workflow step before it is submitted. It
 * keeps submit flags, the ids of the process, case and work item, condition and sub-process
 * results keyed by string, and several sets of node ids. Some flags are Strings that hold "true"
 * or "false" text rather than booleans. Collection getters return the stored reference and setters
 * keep the argument as given, so all holders of the object see the same changes.
 */
package com.rentedex.ctp.workflow.vo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CPMatchResultVO {

    /**
     * The submit flags are String-typed. canSubmit starts as "true" and alreadyChecked as "false",
     * so a new result allows submission with an empty message until a caller sets otherwise.
     */
    private String canSubmit = "true";
    private String cannotSubmitMsg = "";
    private String alreadyChecked = "false";
    private String token = "";
    /**
     * Starts empty rather than "true" or "false", so a reader testing for either text matches
     * neither until setLast is called.
     */
    private String isLast = "";
    private boolean  isPop = false;
    private boolean  isBackgroundPop = false;
    
    public boolean isBackgroundPop() {
        return isBackgroundPop;
    }

    public void setBackgroundPop(boolean isBackgroundPop) {
        this.isBackgroundPop = isBackgroundPop;
    }

    private boolean  hasSubProcess = false;
    private String  processId = null;
    private String  caseId = null;
    private String  workItemId = null;
    /**
     * Values are ConditionMatchResultVO and SubProcessMatchResultVO objects. Both maps start null,
     * so callers must check for null before iterating or adding entries.
     */
    private Map<String,ConditionMatchResultVO> condtionMatchMap = null;
    private Map<String,SubProcessMatchResultVO> subProcessMatchMap = null;
    /**
     * All five node-id sets start null and are kept by reference. A caller that changes a set
     * after passing it to setAllSelectNodes, for example, changes what this result reports.
     */
    private Set<String>  allSelectInformNodes = null;
    private Set<String> allSelectNodes = null;
    private Set<String> allNotSelectNodes = null;
    private Set<String> currentSelectNodes = null;
    private Set<String> currentSelectInformNodes = null;
    private boolean isNeedSelectBranch = false;
    private String hst = "0";//branch hidden
    private String hstv = "0";//branch hidden value
    public boolean isNeedSelectBranch() {
        return isNeedSelectBranch;
    }
    public void setNeedSelectBranch(boolean isNeedSelectBranch) {
        this.isNeedSelectBranch = isNeedSelectBranch;
    }

    
    /**
     * This map is created at construction, unlike the other collections, so a new object returns
     * an empty HashMap instead of null. Nothing keeps it in step with invalidateActivityMapStr,
     * which must be set separately.
     */
    private Map<String, String> invalidateActivityMap = new HashMap<String,String>();
    private String invalidateActivityMapStr  ="";
    public String getInvalidateActivityMapStr() {
        return invalidateActivityMapStr;
    }
    public void setInvalidateActivityMapStr(String invalidateActivityMapStr) {
        this.invalidateActivityMapStr = invalidateActivityMapStr;
    }
    public Map<String, String> getInvalidateActivityMap() {
        return invalidateActivityMap;
    }
    public void setInvalidateActivityMap(Map<String, String> invalidateActivityMap) {
        this.invalidateActivityMap = invalidateActivityMap;
    }
    public String getProcessId() {
        return processId;
    }
    public void setProcessId(String processId) {
        this.processId = processId;
    }
    public String getCaseId() {
        return caseId;
    }
    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }
    public Set<String> getAllSelectNodes() {
        return allSelectNodes;
    }
    public void setAllSelectNodes(Set<String> allSelectNodes) {
        this.allSelectNodes = allSelectNodes;
    }
    public Set<String> getAllNotSelectNodes() {
        return allNotSelectNodes;
    }
    public void setAllNotSelectNodes(Set<String> allNotSelectNodes) {
        this.allNotSelectNodes = allNotSelectNodes;
    }
    public Map<String, ConditionMatchResultVO> getCondtionMatchMap() {
        return condtionMatchMap;
    }
    public void setCondtionMatchMap(
            Map<String, ConditionMatchResultVO> condtionMatchMap) {
        this.condtionMatchMap = condtionMatchMap;
    }
    public boolean isPop() {
        return isPop;
    }
    public void setPop(boolean isPop) {
        this.isPop = isPop;
    }
    public Set<String> getAllSelectInformNodes() {
        return allSelectInformNodes;
    }
    public void setAllSelectInformNodes(Set<String> allSelectInformNodes) {
        this.allSelectInformNodes = allSelectInformNodes;
    }
    public Set<String> getCurrentSelectNodes() {
        return currentSelectNodes;
    }
    public void setCurrentSelectNodes(Set<String> currentSelectNodes) {
        this.currentSelectNodes = currentSelectNodes;
    }
    public Set<String> getCurrentSelectInformNodes() {
        return currentSelectInformNodes;
    }
    public void setCurrentSelectInformNodes(Set<String> currentSelectInformNodes) {
        this.currentSelectInformNodes = currentSelectInformNodes;
    }
    public String getWorkItemId() {
        return workItemId;
    }
    /**
     * Named isHasSubProcess, so bean-based mapping exposes the property as hasSubProcess.
     */
    public boolean isHasSubProcess() {
        return hasSubProcess;
    }
    public void setHasSubProcess(boolean hasSubProcess) {
        this.hasSubProcess = hasSubProcess;
    }
    public void setWorkItemId(String workItemId) {
        this.workItemId = workItemId;
    }
    public Map<String, SubProcessMatchResultVO> getSubProcessMatchMap() {
        return subProcessMatchMap;
    }
    public void setSubProcessMatchMap(
            Map<String, SubProcessMatchResultVO> subProcessMatchMap) {
        this.subProcessMatchMap = subProcessMatchMap;
    }
    public String getHst() {
        return hst;
    }
    public void setHst(String hst) {
        this.hst = hst;
    }
    public String getHstv() {
        return hstv;
    }
    public void setHstv(String hstv) {
        this.hstv = hstv;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    
    /**
     * isLast() and getLast() return the same field. Because the type is String, JavaBeans
     * introspection treats only getLast() as the reader of property last, and isLast() is a plain
     * method.
     */
    public String isLast() {
        return isLast;
    }
    public String getLast() {
        return isLast;
    }
    public void setLast(String last) {
        this.isLast = last;
    }
    /**
     * Any string can be set here with no validation. Callers compare the text with "true" instead
     * of reading a boolean.
     */
    public String getCanSubmit() {
        return canSubmit;
    }
    public void setCanSubmit(String canSubmit) {
        this.canSubmit = canSubmit;
    }
    public String getCannotSubmitMsg() {
        return cannotSubmitMsg;
    }
    public void setCannotSubmitMsg(String cannotSubmitMsg) {
        this.cannotSubmitMsg = cannotSubmitMsg;
    }
    public String getAlreadyChecked() {
        return alreadyChecked;
    }
    public void setAlreadyChecked(String alreadyChecked) {
        this.alreadyChecked = alreadyChecked;
    }
}
