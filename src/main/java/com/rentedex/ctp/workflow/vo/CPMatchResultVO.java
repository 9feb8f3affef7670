/*
 * Collects the outcome of matching a workflow submission: whether it can be submitted and why not,
 * pop-up and sub-process flags, condition and sub-process match maps, sets of selected, unselected
 * and inform node ids, and invalidated activities. Most members are plain getters and setters, and
 * several booleans have both an isX and a getIsX reader. equals compares a chosen subset of
 * fields, with private helpers for sizes and unordered containment. It treats node collections as
 * unordered and matches sub-process results by value whatever their key. hashCode uses only the
 * plain string and boolean fields among that subset.
 */
package com.rentedex.ctp.workflow.vo;

import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CPMatchResultVO implements Serializable {

    /**
     * Defaults to an empty string and takes no part in equals or hashCode.
     */
    private String problemType = "";
    /**
     * Kept as a string flag rather than a boolean. It starts as "true", so a new result allows
     * submission until setCanSubmit changes it.
     */
    private String canSubmit = "true"; // 是否可以提交
    private String cannotSubmitMsg = "";
    /**
     * String flag that starts as "false". It is compared in equals and included in hashCode.
     */
    private String alreadyChecked = "false";
    private String token = "";
    private String isLast = ""; // 是否最后一个节点
    private String isCurrentNodeLast = ""; // 当前节点是否是最后一个节点
    private boolean isPop = false; // 是否流程弹出
    /**
     * Starts as an empty list. equals compares it with the other result's list regardless of
     * order, using BPMCircleBackNodeVO.equals for each element.
     */
    private List<BPMCircleBackNodeVO> circleNodes = new ArrayList<BPMCircleBackNodeVO>();
    private String isInSpecialStepBackStatus = "false";
    private boolean isBackgroundPop = false; // 是否后台弹出
    private boolean hasSubProcess = false; // 是否含有子流程
    /**
     * processId, caseId and workItemId start null and take no part in equals or hashCode.
     */
    private String processId = null;
    private String caseId = null;
    private String workItemId = null;
    /**
     * Null until set. In equals, a null map and a non-null map are unequal even when the non-null
     * one is empty, because isMapSameSize checks only for null.
     */
    private Map<String, ConditionMatchResultVO> condtionMatchMap = null;
    /**
     * Compared in equals by value only. Each value here must equal some value in the other map,
     * whatever key it sits under.
     */
    private Map<String, SubProcessMatchResultVO> subProcessMatchMap = null;
    private String oneSubProcessJson = "";
    /**
     * These node-id sets start null. equals compares each pair as unordered collections through
     * isCollectionEquals.
     */
    private Set<String> allSelectInformNodes = null;
    private Set<String> allSelectNodes = null;
    private Set<String> allNotSelectNodes = null;
    /**
     * 选人界面中指定节点集
     */
    private Set<String> currentSelectNodes = null;

    /**
     * Not compared in equals. Being a list, it keeps entries in the order they were set.
     */
    private List<String> sortPopIds = null;
    /**
     * 指定知会节点
     */
    private Set<String> currentSelectInformNodes = null;

    private boolean isNeedSelectBranch = false;
    
    /**
     * hst and hstv both default to "0". They are compared as strings in equals and are part of
     * hashCode.
     */
    private String hst = "0";
    private String hstv = "0";

    /**
     * Unlike the match maps, this starts as an empty map. equals compares it key by key and then
     * compares invalidateActivityMapStr separately, so the map and its string form are both
     * checked.
     */
    private Map<String, String> invalidateActivityMap = new HashMap<String, String>();

    private String invalidateActivityMapStr = "";

	/**
	 * Neither equals nor hashCode reads the fields from here down to isBranchCompute. Two results
	 * that differ only in these fields therefore compare equal.
	 */
	private boolean isToReGo;
	
	private String matchResultMsg;
	
	private String matchRequestToken;
	
	private String dynamicFormMasterIds;
	
	private String humenNodeMatchAlertMsg;
	
	private String submitConfirmMsg;

	private boolean isNodeMatch;
	
	private boolean isBranchCompute;
	
	public boolean isNodeMatch() {
		return isNodeMatch;
	}
	public void setNodeMatch(boolean isNodeMatch) {
		this.isNodeMatch = isNodeMatch;
	}
	public boolean isBranchCompute() {
		return isBranchCompute;
	}
	public void setBranchCompute(boolean isBranchCompute) {
		this.isBranchCompute = isBranchCompute;
	}
	public String getMatchRequestToken() {
		return matchRequestToken;
	}
	public void setMatchRequestToken(String matchRequestToken) {
		this.matchRequestToken = matchRequestToken;
	}
		
	public String getDynamicFormMasterIds() {
		return dynamicFormMasterIds;
	}
	
	public void setDynamicFormMasterIds(String dynamicFormMasterIds) {
		this.dynamicFormMasterIds = dynamicFormMasterIds;
	}
	/**
	 * Reports whether two collections agree in size. Identical references, including two nulls,
	 * return true at once. Otherwise the emptiness tests of Strings decide the cases where one or
	 * both sides are empty, before size() is called.
	 */
	private <T> boolean isCollectionSameSize(Collection<T> c1, Collection<T> c2) {
        boolean ret = true;
        
        if(c1 == c2) {
            return true;
        }
        if(Strings.isEmpty(c1) && Strings.isNotEmpty(c2)) {
            ret = false;
        }
        else if(Strings.isEmpty(c2) && Strings.isNotEmpty(c1)) {
            ret = false;
        }
        else if(Strings.isEmpty(c2) && Strings.isEmpty(c1)) {
            ret = true;
        }
        else {
            // Reached only after the emptiness tests have not decided the result. For example,
            // sizes 3 and 3 give true, and sizes 3 and 2 give false.
            ret = (c1.size() == c2.size());
        }
        
        return ret;
    }
	
	/**
	 * Works like isCollectionSameSize but tests only for null, not emptiness. For example, (null,
	 * null) is true through the reference check, (null, empty map) is false, and two non-null maps
	 * compare by size().
	 */
	private boolean isMapSameSize(Map<?, ?> m1, Map<?, ?> m2) {
	    boolean ret = true;
        
        if(m1 == m2) {
            return true;
        }
        if(m1 == null && m2 != null) {
            ret = false;
        }
        else if(m1 != null && m2 == null) {
            ret = false;
        }
        else {
            // Both maps are non-null here, since the reference check already handled two nulls.
            ret = (m1.size() == m2.size());
        }
        
        return ret;
	}
	
	/**
	 * Treats the collections as unordered. After the size check, each element of c1 must equal, by
	 * its own equals, at least one element of c2. For example, [x, y] and [y, x] are equal, while
	 * [x, y] and [x, z] fail once y finds no match.
	 */
	private <T> boolean isCollectionEquals(Collection<T> c1, Collection<T> c2) {
	    boolean ret = isCollectionSameSize(c1, c2);
	    if(ret && Strings.isNotEmpty(c1)) {
            /* c1 所有元素都存在于c2中 */
            Iterator<T> c1t = c1.iterator();
            // The outer loop ends at the first c1 element that has no match in c2.
            while(ret && c1t.hasNext()) {
                T t1 = c1t.next();
                boolean isEqual = false;
                Iterator<T> c2t = c2.iterator();
                T t2 = null;
                // The inner scan starts over c2 for every c1 element and stops at the first match.
                while(!isEqual && c2t.hasNext()) {
                    t2 = c2t.next();
                    isEqual = t1.equals(t2);
                }
                if(!isEqual) {
                    ret = false;
                }
            }
        }
	    return ret;
	}
	
	/**
	 * Compares a fixed list of fields and stops at the first mismatch through the && chain. When a
	 * field is added here, hashCode should only gain fields that equals compares directly.
	 */
	@Override
	public boolean equals(Object obj){
		boolean ret = false;
        if(obj != null && obj instanceof CPMatchResultVO) {
            CPMatchResultVO c = (CPMatchResultVO)obj;
           
            // The same instance is equal at once, which skips every field comparison.
            ret = (this == c);
            if(!ret) {
                ret = Strings.equals(canSubmit, c.canSubmit);
                ret = ret && Strings.equals(cannotSubmitMsg, c.cannotSubmitMsg);
                ret = ret && Strings.equals(alreadyChecked, c.alreadyChecked);
                ret = ret && Strings.equals(token, c.token);
                ret = ret && Strings.equals(isLast, c.isLast);
                ret = ret && Strings.equals(isPop, c.isPop);
                ret = ret && isCollectionEquals(circleNodes, c.circleNodes);
                ret = ret && Strings.equals(isInSpecialStepBackStatus, c.isInSpecialStepBackStatus);
                ret = ret && Strings.equals(isBackgroundPop, c.isBackgroundPop);
                ret = ret && Strings.equals(hasSubProcess, c.hasSubProcess);

                // Condition results are matched by key. Each key here is looked up in the other
                // map, and a key missing there gives v2 as null, which then meets v1 in
                // Strings.equals.
                ret = ret && isMapSameSize(condtionMatchMap, c.condtionMatchMap);
                if(ret && condtionMatchMap != null) {
                    Set<String> keys = condtionMatchMap.keySet();
                    for(String key : keys) {
                        ConditionMatchResultVO v1 = condtionMatchMap.get(key);
                        ConditionMatchResultVO v2 = c.condtionMatchMap.get(key);
                        // This overwrites ret, which is true on entry to the loop, and the break
                        // keeps the first mismatch.
                        ret = Strings.equals(v1, v2);
                        if(!ret) {
                            break;
                        }
                    }
                }
                
                // Sub-process results ignore keys: each value here must equal some value in the
                // other map. For example, {a: P} and {b: P} are equal when the two P values are
                // equal under Strings.equals.
                ret = ret && isMapSameSize(subProcessMatchMap, c.subProcessMatchMap);
                if(ret && subProcessMatchMap != null) {
                    Set<String> keys = subProcessMatchMap.keySet();
                    for(String key : keys) {
                        SubProcessMatchResultVO v1 = subProcessMatchMap.get(key);
                        boolean isEqual = false;
                        Set<String> keys2 = c.subProcessMatchMap.keySet();
                        for(String key2 : keys2) {
                            SubProcessMatchResultVO v2 = c.subProcessMatchMap.get(key2);
                            isEqual = Strings.equals(v1, v2);
                            if(isEqual) {
                                break;
                            }
                        }
                        
                        // No value in the other map matched v1, so the maps differ.
                        if(!isEqual) {
                            ret = false;
                            break;
                        }
                    }
                }
                
                // Each node-id set is compared as an unordered collection, in the listed order,
                // and evaluation stops once ret is false.
                ret = ret && isCollectionEquals(allSelectInformNodes, c.allSelectInformNodes);
                ret = ret && isCollectionEquals(allSelectNodes, c.allSelectNodes);
                ret = ret && isCollectionEquals(allNotSelectNodes, c.allNotSelectNodes);
                ret = ret && isCollectionEquals(currentSelectNodes, c.currentSelectNodes);
                ret = ret && isCollectionEquals(currentSelectInformNodes, c.currentSelectInformNodes);
                
                ret = ret && Strings.equals(isNeedSelectBranch, c.isNeedSelectBranch);
                ret = ret && Strings.equals(hst, c.hst);
                ret = ret && Strings.equals(hstv, c.hstv);
                
                // Matched key by key in the same way as condtionMatchMap, with the values compared
                // as strings.
                ret = ret && isMapSameSize(invalidateActivityMap, c.invalidateActivityMap);
                if(ret && invalidateActivityMap != null) {
                    Set<String> keys = invalidateActivityMap.keySet();
                    for(String key : keys) {
                        String v1 = invalidateActivityMap.get(key);
                        String v2 = c.invalidateActivityMap.get(key);
                        ret = Strings.equals(v1, v2);
                        if(!ret) {
                            break;
                        }
                    }
                }
                
                ret = ret && Strings.equals(invalidateActivityMapStr, c.invalidateActivityMapStr);
            }
        }
        
        return ret;
    }
	/**
	 * Built only from the plain string and boolean fields that equals compares directly, so
	 * objects that equals judges equal share a hash code. Blank strings hash as null, as
	 * Strings.equals treats them as equal.
	 */
	@Override
	public int hashCode() {
		// The booleans are autoboxed here. Arrays.hashCode combines the entries in array order, so
		// reordering them changes the hash value but not equals.
		Object[] parts = { canSubmit, cannotSubmitMsg, alreadyChecked, token, isLast,
				isPop, isInSpecialStepBackStatus, isBackgroundPop, hasSubProcess, isNeedSelectBranch,
				hst, hstv, invalidateActivityMapStr };
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] instanceof String && Strings.isBlank((String) parts[i])) {
				parts[i] = null;
			}
		}
		return Arrays.hashCode(parts);
	}
	/**
	 * isNeedSelectBranch and getIsNeedSelectBranch read the same field. The isX and getIsX pairs
	 * for isBackgroundPop, isPop and hasSubProcess do the same.
	 */
	public boolean isNeedSelectBranch() {
		return isNeedSelectBranch;
	}
	public boolean getIsNeedSelectBranch() {
		return isNeedSelectBranch;
	}
	public void setNeedSelectBranch(boolean isNeedSelectBranch) {
		this.isNeedSelectBranch = isNeedSelectBranch;
	}

	public String getInvalidateActivityMapStr() {
		return invalidateActivityMapStr;
	}

    public String getOneSubProcessJson() {
        return oneSubProcessJson;
    }

    public void setOneSubProcessJson(String oneSubProcessJson) {
        this.oneSubProcessJson = oneSubProcessJson;
    }

    public void setInvalidateActivityMapStr(String invalidateActivityMapStr) {
		this.invalidateActivityMapStr = invalidateActivityMapStr;
	}

	/**
	 * Returns the stored map itself, so changes a caller makes to it are seen by equals.
	 */
	public Map<String, String> getInvalidateActivityMap() {
		return invalidateActivityMap;
	}

	public boolean isBackgroundPop() {
		return isBackgroundPop;
	}
	public boolean getIsBackgroundPop() {
		return isBackgroundPop;
	}
	public String getIsInSpecialStepBackStatus() {
		return isInSpecialStepBackStatus;
	}
	public void setIsInSpecialStepBackStatus(String isInSpecialStepBackStatus) {
		this.isInSpecialStepBackStatus = isInSpecialStepBackStatus;
	}
	public void setBackgroundPop(boolean isBackgroundPop) {
		this.isBackgroundPop = isBackgroundPop;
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

	public void setCondtionMatchMap(Map<String, ConditionMatchResultVO> condtionMatchMap) {
		this.condtionMatchMap = condtionMatchMap;
	}

	public boolean isPop() {
		return isPop;
	}
	public boolean getIsPop() {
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

	public boolean isHasSubProcess() {
		return hasSubProcess;
	}

	public boolean getHasSubProcess() {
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

	public void setSubProcessMatchMap(Map<String, SubProcessMatchResultVO> subProcessMatchMap) {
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
	 * The isLast field is exposed as last through setLast and getLast.
	 */
	public void setLast(String last) {
		this.isLast = last;
	}

	public String getLast() {
		return isLast;
	}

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

	/**
	 * Builds a new list from the condition map's keys, in the map's iteration order. It returns an
	 * empty list, not null, when the map is null.
	 */
	public List<String> getCondtionMatchMapKeyList(){
		List<String> keyList = new ArrayList<String>();
		if(null != this.condtionMatchMap) {
			for(String key : this.condtionMatchMap.keySet()) {
				keyList.add(key);
			}
		}
		return keyList;
	}
	public void setAlreadyChecked(String alreadyChecked) {
		this.alreadyChecked = alreadyChecked;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it are seen by equals.
	 */
	public List<BPMCircleBackNodeVO> getCircleNodes() {
		return circleNodes;
	}

	public void setCircleNodes(List<BPMCircleBackNodeVO> circleNodes) {
		this.circleNodes = circleNodes;
	}

	public List<String> getSortPopIds() {
		return sortPopIds;
	}

	public void setSortPopIds(List<String> sortPopIds) {
		this.sortPopIds = sortPopIds;
	}


	public boolean isToReGo() {
		return isToReGo;
	}

	public void setToReGo(boolean isToReGo) {
		this.isToReGo = isToReGo;
	}

	public String getMatchResultMsg() {
		return matchResultMsg;
	}

	public void setMatchResultMsg(String matchResultMsg) {
		this.matchResultMsg = matchResultMsg;
	}

	public String getHumenNodeMatchAlertMsg() {
		return humenNodeMatchAlertMsg;
	}

	public void setHumenNodeMatchAlertMsg(String humenNodeMatchAlertMsg) {
		this.humenNodeMatchAlertMsg = humenNodeMatchAlertMsg;
	}
	/**
	 * @return isCurrentNodeLast
	 */
	public String getCurrentNodeLast() {
		return isCurrentNodeLast;
	}

	/**
	 * isCurrentNodeLast is a separate field from isLast and is not part of equals or hashCode.
	 */
	public void setCurrentNodeLast(String isCurrentNodeLast) {
		this.isCurrentNodeLast = isCurrentNodeLast;
	}
	
	public String getSubmitConfirmMsg() {
		return submitConfirmMsg;
	}
	public void setSubmitConfirmMsg(String submitConfirmMsg) {
		this.submitConfirmMsg = submitConfirmMsg;
	}
	/**
	 * problemType is left out of equals, so results that differ only in it compare equal.
	 */
	public String getProblemType() {
		return problemType;
	}
	public void setProblemType(String problemType) {
		this.problemType = problemType;
	}
}
