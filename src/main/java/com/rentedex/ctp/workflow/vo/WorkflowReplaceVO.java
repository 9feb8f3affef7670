/*
 * Describes one replace or delete request in a workflow: the elements being replaced, an index of
 * them by id, and the element that replaces them, along with the result flag and filter settings.
 * The array constructor and setOldEleList both keep the list, the id map and eleType in step.
 * getOldVO then looks up a replaced element by its id.
 */
package com.rentedex.ctp.workflow.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * eleType is taken from the first old element. It is not checked against the types of the other
 * elements.
 */
public class WorkflowReplaceVO {
	private String eleType;
    private boolean flag = false;// 判断是否替换/删除成功
    private List<WorkflowReplaceNodeVO> oldEleList;
    /**
     * Index of oldEleList keyed by element id. It is rebuilt whenever the list is set, and is null
     * when the list is null or empty.
     */
    private Map<String ,WorkflowReplaceNodeVO> oldMapIdKey;
    private List<String> formIds;
    private WorkflowReplaceNodeVO newEle;
    private String appName;          //表单Id列表对应的应用名称
    private String searchModule;             //用于刷选标志，表示哪个模块会查找流程
    private boolean needAll = false;
    /**
     * Starts as an empty string rather than null.
     */
    private String openFrom = "";

    public WorkflowReplaceVO() {
    }

    /**
     * 按数组构造被替换对象列表和新对象，eleType 取第一个被替换对象的类型
     * @param types
     * @param oldIds
     * @param oldNames
     * @param accountIds
     * @param accountShortNames
     * @param newType
     * @param newId
     * @param newName
     * @param newAccountId
     * @param accountShortName
     */
    public WorkflowReplaceVO(String[] types,String[] oldIds, String[] oldNames, String[] accountIds, String[] accountShortNames,
                             String newType, String newId, String newName, String newAccountId, String accountShortName) {

        // With null or empty types, the list, the map and eleType stay null, but newEle is still
        // built.
        if(types != null && types.length>0) {
            oldEleList = new ArrayList<WorkflowReplaceNodeVO>(types.length);
            oldMapIdKey = new HashMap<String, WorkflowReplaceNodeVO>();
            int len = types.length;
            // The five arrays are parallel, read by position, and each must be at least as long as
            // types. Extra entries are ignored, and shorter arrays throw
            // ArrayIndexOutOfBoundsException.
            for (int i=0;i<len;i++){
                String oldType = types[i];
                String oldId = oldIds[i];
                String oldName = oldNames[i];
                String oldAccountId = accountIds[i];
                String oldAccountShortName = accountShortNames[i];
                WorkflowReplaceNodeVO oldVO = new WorkflowReplaceNodeVO(oldType,oldId,oldName,oldAccountId,oldAccountShortName);
                oldEleList.add(oldVO);
                // With duplicate ids the list keeps every entry but the map keeps the last. For
                // example, ids {"1","2","1"} give a list of 3 and a map of 2, where "1" points to
                // the third element.
                oldMapIdKey.put(oldId,oldVO);
            }
            eleType = types[0];
        }

        newEle = new WorkflowReplaceNodeVO(newType,newId,newName,newAccountId,accountShortName);
    }


    public List<WorkflowReplaceNodeVO> getOldEleList() {
        return oldEleList;
    }

    public void setOldEleList(List<WorkflowReplaceNodeVO> oldEleList) {
        this.oldEleList = oldEleList;
        //根据替换列表重新建立 oldMapIdKey 的值。
        if(oldEleList!=null && oldEleList.size()>0){
            // The field is read directly from the first element.
            this.eleType = oldEleList.get(0).eleType;
            oldMapIdKey = new HashMap<String, WorkflowReplaceNodeVO>();
            for(WorkflowReplaceNodeVO oldVO : oldEleList){
                oldMapIdKey.put(oldVO.getEleId(),oldVO);
            }
        } else {
            // eleType keeps its previous value here, and only the index is cleared.
            oldMapIdKey = null;
        }
    }

    public WorkflowReplaceNodeVO getOldVO(String oldId){
        // Returns null when the id is unknown or no old list has been set.
        WorkflowReplaceNodeVO result = null;
        if(oldMapIdKey!=null){
            result = oldMapIdKey.get(oldId);
        }
        return result;
    }

    public WorkflowReplaceNodeVO getNewEle() {
        return newEle;
    }

    public void setNewEle(WorkflowReplaceNodeVO newEle) {
        this.newEle = newEle;
    }

    public String getEleType() {
        return eleType;
    }

    public void setEleType(String eleType) {
        this.eleType = eleType;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public List<String> getFormIds() {
        return formIds;
    }

    public void setFormIds(List<String> formIds) {
        this.formIds = formIds;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSearchModule() {
        return searchModule;
    }

    public void setSearchModule(String searchModule) {
        this.searchModule = searchModule;
    }

	public boolean isNeedAll() {
		return needAll;
	}

	public void setNeedAll(boolean needAll) {
		this.needAll = needAll;
	}

	public String getOpenFrom() {
		return openFrom;
	}

	public void setOpenFrom(String openFrom) {
		this.openFrom = openFrom;
	}


}
