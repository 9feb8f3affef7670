/*
 * Mutable bag of workflow state passed to each IWorkflowEventListener callback, which receives it
 * as its only argument. It holds case and process ids, the current work item or items, node,
 * deadline and user details, and a free-form businessData map. Apart from the businessData key
 * methods, every member is a plain field accessor. Most reference fields start as null, but some
 * Strings start as "" or "0" and some collections start empty, so null checks differ by field.
 */
package com.rentedex.ctp.workflow.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.wapi.WorkItem;

public class EventDataContext {

    /**
     * Nothing inside this class reads these constants; they are shared names for the code that
     * fills or reads the context.
     */
    public static final String CTP_FORM_DATA = "CTP_FORM_DATA";
    public static final String CTP_FORM_DATA_DEF = "CTP_FORM_DATA_DEF";
    
    public static final String CTP_AFFAIR_DATA = "CTP_AFFAIR_DATA";
    public static final String CTP_AFFAIR_OPERATION_TYPE = "CTP_AFFAIR_OPERATION_TYPE";
    //触发事件的按钮标识：回退cancel、终止stop、删除delete、转发send_forward、取回subtractAndReturn、
    //送审deal_transform、暂存待发tempSave、返回上一节点goPrev、加签addForward

    public static final String CTP_COMMON_LISTENER = "ctp_common_workflow_listener";
    public static final String CTP_SUB_WORKFLOW_CAN_VIEW_BY_MAIN_FLOW = "CTP_SUB_WORKFLOW_CAN_VIEW_BY_MAIN_FLOW";
    public static final String CTP_WORKFLOW_MAIN_PROCESSID = "CTP_WORKFLOW_MAIN_PROCESSID";//主流程ID
    /**
     * Unlike the constants above, whose values equal their names, this value is the camelCase
     * string isSubProcessSkipFSender, which matches the flag field declared below.
     */
    public static final String CTP_WORKFLOW_SUBPROCESS_SKIP_FSENDER = "isSubProcessSkipFSender";
    public static final String ORDEREXECUTE_MEMBER_NODE = "ORDEREXECUTE_MEMBER_NODE";
    
    /**
     * A primitive, so getCaseId returns 0 until setCaseId is called.
     */
    private long caseId;
    private String processId;
    private String appName = null;
    /**
     * Both flags start false and are exposed through isSendMessage and isSubProcess.
     */
    private boolean isSendMessage = false;
    private boolean isSubProcess = false;

    // workItems
    // => WorkItem for assignment, WorkItemDaoForTeam/WorkItemDaoForOR for
    // finish
    private WorkItem workItem = null;
    /**
     * Null until set, so readers get null rather than an empty list.
     */
    private List<WorkItem> workitemLists = null;
    /**
     * Element type is unchecked, so readers must cast each element themselves.
     */
    private List<?> workitemDaoList = null;

    // activity
    private String nodeId = null;
    private String nodeName = null;
    private String policyId = null;

    // 指定的节点数据(如系统分配,加签,会签等)
    private String addedFromId = null;
    private String addedFromType = null;

    // timeout
    private String dealTerm = null;
    private String dealTermType = null;
    private String dealTermUserId = null;
    private String dealTermUserName = null;
    private String remindTerm = null;
    
    /**
     * Starts as an empty string, unlike most String fields here, which start null.
     */
    private String messageRule = "";
    
    private String formApp = null;
    private String formViewOperation = null;
    
    /**
     * Read and written only through getfR and setfR; getfR returns "0" until setfR replaces it.
     */
    private String resultFlag = "0";

    private String processMode = null;
    private Object appObject = null;
    /**
     * Starts as an empty HashMap. setBusinessData(Map) can replace it with any map, including
     * null. The single-key get and put methods need it to be non-null.
     */
    private Map<String, Object> businessData = new HashMap<String,Object>();

    private String conditionBase = null;
    private String startUserId = null;//发起者ID
    private String startUserName = null;//发起者名称
    
    private String currentUserId = null;//当前处理人ID
    /**
     * Boxed Long, so it can be null when unset, unlike the primitive caseId.
     */
    private Long currentWorkitemId=null;//当前处理事项ID
    private String currentUserName = null;//当前处理人名称
    private String startAccountId =null;//发起者账号id
    
    /**
     * Starts as an empty list. The setter swaps the reference, so passing null makes the getter
     * return null.
     */
    private List<String> normalStepBackTargetNodes=new ArrayList<String>();
    /**
     * Both condition strings default to "" rather than null.
     */
    private String queryIds = "";//查询相关条件
    private String statisticsIds = "";//统计相关条件

    private boolean isSelectPeople = false;//是否是手动增加节点
    private boolean systemAdd=false;//系统分配
    private boolean isSubProcessSkipFSender = false;//子流程中节点自动跳过发起者
    private String mergeDealType;
    /**
     * Getter and setter for currentUserName sit between the field declarations, but they behave
     * like the other accessors.
     */
    public String getCurrentUserName() {
		return currentUserName;
	}

	public void setCurrentUserName(String currentUserName) {
		this.currentUserName = currentUserName;
	}

	private String submitStyleAfterStepback=null;//回退后的提交方式
    private String mainCaseId = null;//主流程的caseId

    /**
     * Null until set; no empty list is created for it.
     */
    private List<Long> mainNextNodeIds = null;
    private String finishedType;
    private String finishedValue;
    private boolean isAddFirstNode =false;//是否是增加首节点
    /**
     * A primitive; it reads 0 until set.
     */
    private long subProcessRunningId;

    private String selectTargetNodeId;//选择的目标节点ID
    private String selectTargetNodeName;//选择的目标节点名称

    /**
     * This flag defaults to false. deliveryRule starts null and is exposed through getDR and
     * setDR. goNextMsg starts as an empty string.
     */
    private boolean isModifyWorkflowModel;
    private String deliveryRule;
    private String goNextMsg= "";
    public String getFinishedType() {
        return finishedType;
    }

    public void setFinishedType(String finishedType) {
        this.finishedType = finishedType;
    }

    public String getFinishedValue() {
        return finishedValue;
    }

    public void setFinishedValue(String finishedValue) {
        this.finishedValue = finishedValue;
    }

    public boolean isSubProcessSkipFSender() {
        return isSubProcessSkipFSender;
    }

    public void setSubProcessSkipFSender(boolean isSubProcessSkipFSender) {
        this.isSubProcessSkipFSender = isSubProcessSkipFSender;
    }

    /**
     * Returns deliveryRule unchanged.
     */
    public String getDR() {
        return deliveryRule;
    }

    public void setDR(String deliveryRule) {
        this.deliveryRule = deliveryRule;
    }

    public boolean isModifyWorkflowModel() {
        return isModifyWorkflowModel;
    }

    public void setModifyWorkflowModel(boolean isModifyWorkflowModel) {
        this.isModifyWorkflowModel = isModifyWorkflowModel;
    }

    public String getStartAccountId() {
        return startAccountId;
    }

    
    
    public void setStartAccountId(String startAccountId) {
        this.startAccountId = startAccountId;
    }

    public String getSelectTargetNodeName() {
        return selectTargetNodeName;
    }

    public void setSelectTargetNodeName(String selectTargetNodeName) {
        this.selectTargetNodeName = selectTargetNodeName;
    }

    public String getSelectTargetNodeId() {
        return selectTargetNodeId;
    }

    public void setSelectTargetNodeId(String selectTargetNodeId) {
        this.selectTargetNodeId = selectTargetNodeId;
    }

    public long getSubProcessRunningId() {
		return subProcessRunningId;
	}

	public void setSubProcessRunningId(long subProcessRunningId) {
		this.subProcessRunningId = subProcessRunningId;
	}

	public boolean isAddFirstNode() {
        return isAddFirstNode;
    }

    public void setAddFirstNode(boolean isAddFirstNode) {
        this.isAddFirstNode = isAddFirstNode;
    }

	public String getMainCaseId() {
		return mainCaseId;
	}

	public void setMainCaseId(String mainCaseId) {
		this.mainCaseId = mainCaseId;
	}

    public List<Long> getMainNextNodeIds() {
        return mainNextNodeIds;
    }

    public void setMainNextNodeIds(List<Long> mainNextNodeIds) {
        this.mainNextNodeIds = mainNextNodeIds;
    }

    /**
     * Declared among the accessors rather than with the other fields; it starts null like them.
     */
    private String processTemplateId = null;//流程模板ID

	public String getProcessTemplateId() {
		return processTemplateId;
	}

	public void setProcessTemplateId(String processTemplateId) {
		this.processTemplateId = processTemplateId;
	}

	public String getSubmitStyleAfterStepback() {
		return submitStyleAfterStepback;
	}

	public void setSubmitStyleAfterStepback(String submitStyleAfterStepback) {
		this.submitStyleAfterStepback = submitStyleAfterStepback;
	}

	public String getCurrentUserId() {
		return currentUserId;
	}

	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}

	public String getStartUserId() {
		return startUserId;
	}

	public void setStartUserId(String startUserId) {
		this.startUserId = startUserId;
	}

	/**
	 * Returns 0 for a context whose case id was never set.
	 */
	public long getCaseId() {
		return caseId;
	}

	public String getConditionBase() {
		return conditionBase;
	}

	public void setConditionBase(String conditionBase) {
		this.conditionBase = conditionBase;
	}

	public void setCaseId(long caseId) {
		this.caseId = caseId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public boolean isSendMessage() {
		return isSendMessage;
	}

	public void setSendMessage(boolean isSendMessage) {
		this.isSendMessage = isSendMessage;
	}

	public WorkItem getWorkItem() {
		return workItem;
	}

	public void setWorkItem(WorkItem workItem) {
		this.workItem = workItem;
	}

	public List<WorkItem> getWorkitemLists() {
		return workitemLists;
	}

	public void setWorkitemLists(List<WorkItem> workitemLists) {
		this.workitemLists = workitemLists;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getDealTerm() {
		return dealTerm;
	}

	public void setDealTerm(String dealTerm) {
		this.dealTerm = dealTerm;
	}

	public String getDealTermType() {
		return dealTermType;
	}

	public void setDealTermType(String dealTermType) {
		this.dealTermType = dealTermType;
	}

	public String getDealTermUserId() {
		return dealTermUserId;
	}

	public void setDealTermUserId(String dealTermUserId) {
		this.dealTermUserId = dealTermUserId;
	}

	public String getDealTermUserName() {
		return dealTermUserName;
	}

	public void setDealTermUserName(String dealTermUserName) {
		this.dealTermUserName = dealTermUserName;
	}

	public String getRemindTerm() {
		return remindTerm;
	}

	public void setRemindTerm(String remindTerm) {
		this.remindTerm = remindTerm;
	}

	public String getFormApp() {
		return formApp;
	}

	public void setFormApp(String formApp) {
		this.formApp = formApp;
	}

	public String getProcessMode() {
		return processMode;
	}

	public void setProcessMode(String processMode) {
		this.processMode = processMode;
	}

	public boolean isSubProcess() {
		return isSubProcess;
	}

	public void setSubProcess(boolean isSubProcess) {
		this.isSubProcess = isSubProcess;
	}

	public Object getAppObject() {
		return appObject;
	}

	public void setAppObject(Object appObject) {
		this.appObject = appObject;
	}

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getAddedFromId() {
        return addedFromId;
    }

    public void setAddedFromId(String addedFromId) {
        this.addedFromId = addedFromId;
    }

    /**
     * Returns the live map, so entries added through it appear in getBusinessData(name).
     */
    public Map<String, Object> getBusinessData() {
        return businessData;
    }
    
    /**
     * Returns null both for a missing name and for a name stored with a null value.
     */
    public Object getBusinessData(String name) {
        return businessData.get(name);
    }

    
    /**
     * A second call with the same name overwrites the earlier value.
     */
    public void setBusinessData(String name, Object obj) {
    	businessData.put(name, obj);
    }

    /**
     * Stores the caller's map reference without copying it, so later single-key puts also change
     * the map the caller still holds.
     */
    public void setBusinessData(Map<String, Object> businessData) {
        this.businessData = businessData;
    }

    public String getAddedFromType() {
        return addedFromType;
    }

    public void setAddedFromType(String addedFromType) {
        this.addedFromType = addedFromType;
    }

    public String getStartUserName() {
        return startUserName;
    }

    public void setStartUserName(String startUserName) {
        this.startUserName = startUserName;
    }

    /**
     * Returns the resultFlag field, "0" by default.
     */
    public String getfR() {
        return resultFlag;
    }

    public void setfR(String resultFlag) {
        this.resultFlag = resultFlag;
    }

    public List<?> getWorkitemDaoList() {
        return workitemDaoList;
    }

    public void setWorkitemDaoList(List<?> workitemDaoList) {
        this.workitemDaoList = workitemDaoList;
    }

    /**
     * Keeps the caller's list reference; later changes to that list show through the getter.
     */
    public void setNormalStepBackTargetNodes(List<String> nodeIdList) {
		this.normalStepBackTargetNodes = nodeIdList;
	}
    
    public List<String> getNormalStepBackTargetNodes() {
        return normalStepBackTargetNodes;
    }

	/**
	 * Null when no current work item was set.
	 */
	public Long getCurrentWorkitemId() {
		return currentWorkitemId;
	}

	public void setCurrentWorkitemId(Long currentWorkitemId) {
		this.currentWorkitemId = currentWorkitemId;
	}

	public String getQueryIds() {
		return queryIds;
	}

	public void setQueryIds(String queryIds) {
		this.queryIds = queryIds;
	}

    public String getStatisticsIds() {
        return statisticsIds;
    }

    public void setStatisticsIds(String statisticsIds) {
        this.statisticsIds = statisticsIds;
    }

	public boolean isSelectPeople() {
		return isSelectPeople;
	}

	public void setSelectPeople(boolean isSelectPeople) {
		this.isSelectPeople = isSelectPeople;
	}

	public boolean isSystemAdd() {
		return systemAdd;
	}

	public void setSystemAdd(boolean systemAdd) {
		this.systemAdd = systemAdd;
	}
	
	public String getFormViewOperation() {
    return formViewOperation;
  }

  public void setFormViewOperation(String formViewOperation) {
    this.formViewOperation = formViewOperation;
  }

  public String getMergeDealType() {
		return mergeDealType;
	}

	public void setMergeDealType(String mergeDealType) {
		this.mergeDealType = mergeDealType;
	}

	public String getGoNextMsg() {
		return goNextMsg;
	}

	public void setGoNextMsg(String goNextMsg) {
		this.goNextMsg = goNextMsg;
	}

	public String getMessageRule() {
		return messageRule;
	}

	public void setMessageRule(String messageRule) {
		this.messageRule = messageRule;
	}

}
