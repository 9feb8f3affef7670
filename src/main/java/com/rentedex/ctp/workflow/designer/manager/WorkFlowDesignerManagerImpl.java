/*
 * The class serves a workflow designer page. It turns stored templates and running or historical
 * processes into text the page can show, and it checks a copied or imported process against the
 * current organisation and form before it is saved. Loading runs through getProcessXml, which may
 * call validateTemplete and then repairProcessData before escaping. Validation runs from
 * validateTemplete through validateTemplateXml into validateNode and its per-rule checks, and
 * addElement folds each result into one pass flag on the root. Collaborators arrive through
 * setters, and only enumManagerNew is null-checked before use, so the others must be injected
 * before the methods that need them run.
 */
package com.rentedex.ctp.workflow.designer.manager;

import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;
import com.rentedex.ctp.workflow.po.WorkflowSuperNodeControl;
import com.rentedex.ctp.workflow.manager.WorkflowSuperNodeControlManager;
import com.rentedex.ctp.workflow.bo.NodeBindFormViewBO;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.metadata.manager.MetadataColumnManager;
import com.rentedex.ctp.common.permission.bo.Permission;
import com.rentedex.ctp.common.permission.manager.PermissionManager;
import com.rentedex.ctp.common.permission.vo.PermissionVO;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.bo.WorkflowFormFieldBO;
import com.rentedex.ctp.workflow.config.BpmAppConfig;
import com.rentedex.ctp.workflow.engine.enums.ProcessStateEnum;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.CaseManager;
import com.rentedex.ctp.workflow.manager.ProcessManager;
import com.rentedex.ctp.workflow.manager.ProcessOrgManager;
import com.rentedex.ctp.workflow.manager.ProcessTemplateManager;
import com.rentedex.ctp.workflow.manager.SubProcessManager;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.manager.WorkFlowMatchUserManager;
import com.rentedex.ctp.workflow.manager.WorkflowAjaxManager;
import com.rentedex.ctp.workflow.manager.WorkflowFormDataMapInvokeManager;
import com.rentedex.ctp.workflow.po.HisProcessInRunningDAO;
import com.rentedex.ctp.workflow.po.ProcessInRunningDAO;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.po.SubProcessRunning;
import com.rentedex.ctp.workflow.po.SubProcessSetting;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.util.condition.ConditionValidateUtil;
import com.rentedex.ctp.workflow.vo.NodeAuthorityVO;
import com.rentedex.ctp.workflow.vo.NodeDeadlineTimeVO;
import com.rentedex.ctp.workflow.vo.NodeRemindTimeVO;
import com.rentedex.ctp.workflow.vo.User;
import com.rentedex.ctp.workflow.vo.WorkflowMatchLogVO;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMCircleTransition;
import net.brirozo.bpm.definition.BPMParticipant;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMRentedexPolicy;
import net.brirozo.bpm.definition.BPMStatus;
import net.brirozo.bpm.definition.BPMTransition;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.execute.BPMCaseInfo;
import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.engine.wapi.WorkItemManager;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;
import net.brirozo.bpm.task.BPMWorkItemList;

import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Backs the workflow designer. It loads process XML for each scene, validates copied or imported
 * templates into a "vr" result document, and formats subprocess and deadline data for display.
 */
public class WorkFlowDesignerManagerImpl implements WorkFlowDesignerManager {
  /**
   * Many failures caught below are only logged here, so the caller gets a default value instead of
   * an exception.
   */
  private static final Log logger = CtpLogFactory.getLog(WorkFlowDesignerManagerImpl.class);
  private ProcessManager processManager = null;
  private ProcessTemplateManager processTemplateManager = null;
  private CaseManager caseManager = null;
  /**
   * Work item source for getWorkItemList and getHistoryWorkItemList; both use it without a null
   * check.
   */
  private BPMWorkItemList itemlist = null;
  /**
   * Used to finish work items and, during validation, to check FormField and WFDynamicForm
   * participants against a form.
   */
  private WorkflowApiManager wapi = null;
  private WorkFlowHastenManager workFlowHastenManager;
  private WorkItemManager workItemManager = null;
  /**
   * When it is unset, getDealTime and getRemindTime return the "nothing" label for every input.
   */
  private EnumManager enumManagerNew;
  private ProcessOrgManager processOrgManager;
  /**
   * Backs getCanotAutoSkipMsgList, which wraps its single log entry in a list.
   */
  private WorkFlowMatchUserManager workflowMatchUserManager;
  
  public void setEnumManagerNew(EnumManager enumManager) {
      this.enumManagerNew = enumManager;
  }

  public ProcessOrgManager getProcessOrgManager() {
    return this.processOrgManager;
  }
  public void setProcessOrgManager(ProcessOrgManager processOrgManager) {
    this.processOrgManager = processOrgManager;
  }
  private PermissionManager permissionManager = null;
  private SubProcessManager subProcessManager;
  public PermissionManager getPermissionManager() {
    return this.permissionManager;
  }
  public void setPermissionManager(PermissionManager permissionManager) {
    this.permissionManager = permissionManager;
  }
  public WorkItemManager getWorkItemManager() {
    return workItemManager;
  }
  public void setWorkItemManager(WorkItemManager workItemManager) {
    this.workItemManager = workItemManager;
  }

  /**
   * Options offered for node deadlines: each key becomes an option value and each value is a
   * resource key resolved to its label. It starts as an empty insertion-ordered map and
   * setDeadLineMap replaces it whole, so list order is whatever the injected map iterates in.
   */
  private Map<String, String> deadLineMap = new LinkedHashMap();
  /**
   * Same layout as deadLineMap, for remind-time options; getNodeRemindTimeList reads it on each
   * call, so a map set later takes effect on the next call.
   */
  private Map<String, String> remindTimeMap = new LinkedHashMap<String, String>();

  public Map<String, String> getRemindTimeMap() {
    return remindTimeMap;
  }

  public WorkFlowHastenManager getWorkFlowHastenManager() {
    return workFlowHastenManager;
  }

  public void setWorkFlowHastenManager(WorkFlowHastenManager workFlowHastenManager) {
    this.workFlowHastenManager = workFlowHastenManager;
  }
    
  /**
   * Stores the caller's map reference itself, so later changes the caller makes to that map show
   * up in the remind-time list.
   */
  public void setRemindTimeMap(Map<String, String> remindTimeMap)
  {
    this.remindTimeMap = remindTimeMap;
  }
  public Map<String, String> getDeadLineMap() {
    return this.deadLineMap;
  }
  public void setDeadLineMap(Map<String, String> deadLineMap) {
    this.deadLineMap = deadLineMap;
  }
  public SubProcessManager getSubProcessManager() {
    return subProcessManager;
  }
  public void setSubProcessManager(SubProcessManager subProcessManager) {
    this.subProcessManager = subProcessManager;
  }
  public BPMWorkItemList getItemlist() {
    return itemlist;
  }
  public void setItemlist(BPMWorkItemList itemlist) {
    this.itemlist = itemlist;
  }
  public CaseManager getCaseManager() {
    return caseManager;
  }
  
  public void setCaseManager(CaseManager caseManager) {
    this.caseManager = caseManager;
  }
  public ProcessTemplateManager getProcessTemplateManager() {
    return processTemplateManager;
  }
  public void setProcessTemplateManager(ProcessTemplateManager processTemplateManager) {
    this.processTemplateManager = processTemplateManager;
  }
  /**
   * Returns seven strings: [0] the JavaScript-escaped process XML, [1] "true" only for a finished
   * process, [2] the workflow rule, [3] the validation XML, [4] the form app id, [5] the form view
   * operation, [6] whether there are swimlanes. Scenes "0" and "2" read the template. Scene "1"
   * prefers the running process and falls back to the template. All other scenes read the running
   * process, then the history record.
   */
  @Override
  public String[] getProcessXml(String appName, String categoryName, String processId, String scene,String isvalidate,String formApp, BPMCase theCase,boolean isHistoryFlag)throws BPMException
  {
    // Each output starts as a default that the scene branches below may overwrite: empty strings
    // for the text values and "false" for the two flags. So an unknown id yields empty XML with
    // endFlag "false".
    String processXml = "";
    String endFlag = "false";
    String workflowRule = "";
    String verifyResultXml = "";
    String formAppId ="";
    String formViewOperation ="";
    String hasSwimlane ="false";
    BPMProcess process = null;
    
    // Scenes "0", "1" and "2" read design-time data; "3" to "6" and any other value read run-time
    // data. For example, scene "4" with a running process id returns that process serialised
    // together with theCase, while scene "0" with a template id returns the template.
    if ("0".equals(scene) || "2".equals(scene) || "1".equals(scene))
    {
      // In scenes "0" and "1" a blank processId leaves every value empty; scene "2" still goes on
      // to the lookup.
      if ((!WorkflowUtil.isBlank(processId)) || ((!"0".equals(scene)) && (!"1".equals(scene))))
      {
        if (("0".equals(scene)) || ("2".equals(scene)))
        {
          // Here processId is used as a template id; a missing template leaves every output at its
          // default.
          ProcessTemplete processTemplate = this.processTemplateManager.selectProcessTempate(processId);
          if (null != processTemplate) {
            // The rule text is copied out as [2] even when the XML is blank, but parsing and
            // start-node clearing happen only for non-blank XML.
            processXml = processTemplate.getWorkflow();

            workflowRule = processTemplate.getWorkflowRule();
            if (WorkflowUtil.isNotBlank(processXml)){

              // Validation runs only for scene "0" with isvalidate "true". A failure is logged and
              // leaves [3] empty instead of stopping the load.
              if (("0".equals(scene)) && ("true".equals(isvalidate)))
              {
                try {
                  verifyResultXml = validateTemplete(appName, categoryName, processTemplate, formApp);
                }
                catch (Throwable e)
                {
                  logger.warn(e.getMessage(), e);
                }
              }
              // The template XML is parsed after validation, so validation sees the stored XML and
              // not the cleared start node.
              process = BPMProcess.fromXML(processXml);
              
              BPMAbstractNode start = process.getStart();
              BPMActor actor = (BPMActor) start.getActorList().get(0);
              // The start node's concrete sender is cleared and renamed "发起者", so a template never
              // returns a fixed person on its start node.
              if ((start != null) && (Strings.isNotBlank(actor.getParty().getId()))){
                start.setName("发起者");
                actor.getParty().setId("");
                actor.getParty().getType().id = "";
                actor.getParty().setAccountId("");
              }
              // Re-serialised without a case, so the cleared sender is part of the returned text.
              // The parsed object is kept for the form-app and swimlane steps below.
              processXml = process.toXML(null, true);
            }
          }
        }
        else if ( "1".equals(scene))
        {	
          // Scene "1" sets neither endFlag nor the form values here, and it writes the running
          // process without theCase even when one is given.
          ProcessInRunningDAO processInRunningDao = this.processManager.getProcessInRunningDAO(processId,isHistoryFlag);
          if (null != processInRunningDao)
          {
            processXml = processInRunningDao.getProcess().toXML(null, true);
          }
          else
          {
            // Fallback when no running process exists: the id is treated as a template id, the XML
            // is normalised by a parse and re-serialise, and the rule text is returned. Unlike
            // scenes "0" and "2", the start node keeps its sender.
            ProcessTemplete processTemplate = this.processTemplateManager.selectProcessTempate(processId);
            if (null != processTemplate) {
              processXml = processTemplate.getWorkflow();
              if (WorkflowUtil.isNotBlank(processXml)) {
                process = BPMProcess.fromXML(processXml);
                processXml = process.toXML(null, true);
              }

              workflowRule = processTemplate.getWorkflowRule();
            }
          }
        }
      }
    }
    else if (("3".equals(scene)) || ("6".equals(scene)) || ("4".equals(scene)) || ("5".equals(scene)) )
    {      
        // isHistoryFlag is passed through unchanged to the lookup, and the record found is
        // serialised with theCase.
        ProcessInRunningDAO processInRunningDao = this.processManager.getProcessInRunningDAO(processId,isHistoryFlag);
  
        if (null != processInRunningDao)	  
        {          
          processXml = processInRunningDao.getProcess().toXML(theCase, true);
          // The finished check compares the stored state with the enum ordinal, so it depends on
          // the declaration order of ProcessStateEnum.processState.
          if(processInRunningDao.getState() == ProcessStateEnum.processState.finished.ordinal()) endFlag = "true";
          try{              	          
            // The process object is kept so the start-node policy can give [4] and [5], and later
            // steps reuse it without parsing again. A failure while reading the policy is only
            // logged; any value read before it stays.
            process = processInRunningDao.getProcess(); 
            BPMStatus startNode= process.getStart();   	
           	BPMRentedexPolicy startPolicy=startNode.getRentedexPolicy();			  
           	formAppId=startPolicy.getFormApp();
           	formViewOperation=startPolicy.getFormViewOperation();    
		      }catch (Throwable e) {
			        logger.warn(e.getMessage(), e);
		      }
        }
        else
        {
          // Reached only when no running record exists. The history record is serialised the same
          // way, but process stays null and [4] and [5] are left to the later formApp step.
          HisProcessInRunningDAO processInRunningDao1 = this.processManager.getHisProcessInRunningDAO(processId,isHistoryFlag);
          if (null != processInRunningDao1)
          {
            processXml = processInRunningDao1.getProcess().toXML(theCase, true);
            if(processInRunningDao1.getState() == ProcessStateEnum.processState.finished.ordinal()) endFlag = "true";
          }
        }
  
    }
    else
    {
        // Any other scene, including null, behaves like the run-time scenes but never reads the
        // start policy at this point.
        ProcessInRunningDAO processInRunningDao = this.processManager.getProcessInRunningDAO(processId,isHistoryFlag);
        if (null != processInRunningDao)
        {
          processXml = processInRunningDao.getProcess().toXML(theCase, true);
          if(processInRunningDao.getState() == ProcessStateEnum.processState.finished.ordinal()) endFlag = "true";
        }
        else
        {
          HisProcessInRunningDAO processInRunningDao1 = this.processManager.getHisProcessInRunningDAO(processId,isHistoryFlag);
          if (null != processInRunningDao1)
          {
            processXml = processInRunningDao1.getProcess().toXML(theCase, true);
            if(processInRunningDao1.getState() == ProcessStateEnum.processState.finished.ordinal()) endFlag = "true";
          }
        }
    }
    
    //流程中有数据源的节点名称问题，需要转换一下
    String newProcessXml = WorkflowUtil.changeFormFieldNodeName(theCase, process, null);
    // The converted XML replaces the loaded text only when it is non-blank, so a blank result
    // keeps what was loaded above.
    if(WorkflowUtil.isNotBlank(newProcessXml)){
    	processXml = newProcessXml;
    }

    // When the caller gives no numeric formApp, [4] and [5] are taken from the start node's
    // policy. This overrides anything read above and parses the XML if no process object was kept.
    if((WorkflowUtil.isBlank(formApp) || !WorkflowUtil.isLong(formApp))){
    	// If processXml is still empty here, for example for an unknown id, the parse is attempted
    	// on that empty text. With a parsed process, the start node's policy decides [4] and [5].
    	if(null == process){
    		 process = BPMProcess.fromXML(processXml);
    	}
    	if(process!=null){
	    	BPMStatus startNode= process.getStart();    
			BPMRentedexPolicy startPolicy=startNode.getRentedexPolicy();	
			 formAppId=startPolicy.getFormApp();
		      formViewOperation=startPolicy.getFormViewOperation();  	
    	}
    }
    // Repair parses the XML, so it must come before escaping. It runs only when there is a case
    // and the XML is non-blank.
    if (WorkflowUtil.isNotBlank(processXml) && null != theCase){       
        //修复流程数据
        processXml = this.repairProcessData(theCase, processXml, processId);
    }
    // Escaping must stay the last step; the escaped text is no longer meant to be parsed as
    // process XML.
    processXml = WorkflowUtil.escapeJavascript(processXml);
     
    // Exactly seven slots are filled in the order given in the method's Javadoc; [6] is filled
    // last because it depends on whether a process object exists.
    String[] result = new String[7];
    result[0] = processXml;
    result[1] = endFlag;
    result[2] = workflowRule;
    result[3] = verifyResultXml;
    result[4] = formAppId;
    result[5]= formViewOperation;  
    // [6] is "false" whenever no process object was built, for example on the running-process
    // paths.
    if(process!=null){
    	hasSwimlane=String.valueOf(process.hasSwimlane());
    }
    result[6]= hasSwimlane;    
    return result;
  }

  /**
   * 修复流程数据：分支的子节点全部删除时，对分支及对应的合并节点设置删除标记
   */
  @Override
  public String repairProcessData(BPMCase theCase,String processXml,String processId){
    // theCase must be non-null because getDataMap is called on it directly; getProcessXml only
    // calls this with a case. The repair is driven by a flag in the case's data map, not by
    // inspecting the XML.
    Map dataMap = theCase.getDataMap();
    boolean isNeedRepair = false;
    // The flag must be the exact string "true". A value that is not a String makes the cast throw.
    if(null != dataMap && null != dataMap.get("isNeedRepair")){
        String isNeedRepairStr = (String)dataMap.get("isNeedRepair");
        if(WorkflowUtil.isNotBlank(isNeedRepairStr) && "true".equals(isNeedRepairStr)){
            isNeedRepair = true;
        }
    }
    //增加对流程数据修复
    if(isNeedRepair){
      // The flag is removed before the case is saved, so a stored case is not repaired again on
      // the next load.
      theCase.getDataMap().remove("isNeedRepair");
      logger.info("需要进行数据修复" + processId);
      WorkflowBpmContext context = new WorkflowBpmContext();
      // The context must be loaded from the case before the child checks, because isAllChildDelete
      // reads it. It is copied back into the case once all nodes are marked.
      WorkflowUtil.putCaseToWorkflowBPMContext(theCase, context);
  
      // The caller's XML is parsed into a new object, so the marks below reach the caller only
      // through the returned text.
      BPMProcess p1 = BPMProcess.fromXML(processXml);
      List<BPMAbstractNode> activitys = p1.getActivitiesList();
      //取出分支与合并节点的对应关系
      Map<String, String> splitJoinMap = WorkflowUtil.findSplitJoinMap(p1);
      for (BPMAbstractNode node : activitys)
      {
        //对所有的分支判断分支的所有子节点是否全部都删除
          if(WorkflowUtil.isSplit(node) && WorkflowUtil.isAllChildDelete(node, theCase, context)){
              //对分支设置删除属性  同时相对应匹配的合并也要进行删除操作
              node.getRentedexPolicy().setIsDelete("true");
              WorkflowUtil.putNodeConditionToContext(context, node, "isDelete", "true");
  
              // The join is found through the map and marked like the split. Both marks go into
              // the node policy for the XML and into the context for the case.
              String joinNodeId = splitJoinMap.get(node.getId());
              BPMAbstractNode joinNode = p1.getActivityById(joinNodeId);
              joinNode.getRentedexPolicy().setIsDelete("true");
              WorkflowUtil.putNodeConditionToContext(context, joinNode, "isDelete", "true");
          }
      }
      // Copies the context, now holding the isDelete conditions, back into the case before it is
      // saved below.
      WorkflowUtil.putWorkflowBPMContextToCase(context, theCase);
  
      try {
          // The case is written only when it already exists in storage. A save failure is logged
          // and the marked XML is still returned.
          BPMCase dbCase = this.caseManager.getCase(theCase.getId());
          if (null != dbCase) {
              this.caseManager.updateCaseOnly(theCase);
          }
      }
      catch (BPMException e) {
          logger.error("需要进行数据修复异常!",e);
      }
  
      // Serialised with the case, unlike the template paths in getProcessXml.
      String processXml1 = p1.toXML(theCase, true);
  
      return processXml1;
    }
    // Without the flag, the input XML is returned unchanged and the case is neither modified nor
    // saved.
    return processXml;
  }
  
  @Override
  public String[] getCaseLogXml(BPMCase theCase) throws BPMException {
    // Passes straight through; unlike getCaseWorkItemLogXml, the returned strings are not escaped
    // here.
    return this.caseManager.getCaseLogXml(theCase);
  }

  @Override
  public String getCaseWorkItemLogXml(String caseId, boolean isHistoryFlag)throws BPMException {
    // The log XML is escaped the same way as the process XML in getProcessXml.
    String caseWorkItemLogXml = workItemManager.getCaseWorkItemLogXml(caseId, isHistoryFlag);
    return WorkflowUtil.escapeJavascript(caseWorkItemLogXml);
  }

  @Override
  public String[] getSubProcessNodeIds(String processId, String caseId, boolean isCanViewSubFlow) throws BPMException
  {
    // Every id is followed by a comma after the leading one, so ids "n1" and "n2" give ",n1,n2,".
    // A node with two visible subprocesses appears twice, and with no visible record the text is
    // just ",".
    StringBuilder buffer = new StringBuilder(",");
    Map<String, List<SubProcessRunning>> subProcessMap = new HashMap<String, List<SubProcessRunning>>();

    // The process is first treated as a main process. Only when it has no subprocess records at
    // all is it treated as a subprocess below, so a process that is both reports only its
    // children.
    List<SubProcessRunning> subProcessList = this.subProcessManager.getSubProcessRunningListByMainProcessId(processId, null, Boolean.valueOf(true), Boolean.valueOf(false));
    if ((subProcessList != null) && (subProcessList.size() > 0)){
      for (SubProcessRunning sub : subProcessList) {
        // A record is hidden unless the main flow may view it or the caller may view subflows.
        if ((!sub.getIsCanViewByMainFlow()) && (!isCanViewSubFlow)) {
          continue;
        }
        buffer.append(sub.getMainNodeId());
        buffer.append(",");
        List<SubProcessRunning> nodeSubList = subProcessMap.get(sub.getMainNodeId());
        if (nodeSubList == null) {
          nodeSubList = new ArrayList<SubProcessRunning>();
          subProcessMap.put(sub.getMainNodeId(), nodeSubList);
        }
        nodeSubList.add(sub);
      }
    }
    else
    {
      // Every visible record here is grouped under the key "start", matching the "start," entry
      // added to the id list.
      List<SubProcessRunning> mainProcessList = this.subProcessManager.getSubProcessRunningListBySubProcessId(processId, true, false);
      // Whether "start," is emitted depends only on the first record's flag; each record is then
      // filtered on its own.
      if ((mainProcessList != null) && (mainProcessList.size() > 0) && (
        (mainProcessList.get(0).getIsCanViewMainFlow()) || (isCanViewSubFlow))) {
        buffer.append("start,");
      }

      for (SubProcessRunning sub : mainProcessList) {
        if ((!sub.getIsCanViewMainFlow()) && (!isCanViewSubFlow)) {
          continue;
        }
        List<SubProcessRunning> nodeSubList = subProcessMap.get("start");
        if (nodeSubList == null) {
          nodeSubList = new ArrayList<SubProcessRunning>();
          subProcessMap.put("start", nodeSubList);
        }
        nodeSubList.add(sub);
      }
    }
    String[] subProcessArray = new String[2];
    subProcessArray[0] = buffer.toString();
    // [1] is a JSON object keyed by main node id, or by "start", each holding the list of records
    // for that node.
    subProcessArray[1] = JSONUtil.toJSONString(subProcessMap);
    return subProcessArray; }

  @Override
  public List<ProcessTemplete> getProcessTemplateList() throws BPMException {
    return this.processTemplateManager.selectProcessTemplateList();
  }

  @Override
  public List<ProcessTemplete> getProcessTemplateList(boolean formFlag, Long appId) throws BPMException {
    return this.processTemplateManager.selectProcessTemplateList(formFlag, appId);
  }

  @Override
  public List<BPMCaseInfo> getProcessCaseList() throws BPMException {
    return this.caseManager.getProcessCaseList();
  }

  @Override
  public String insertProcessTemplate(String process_name, String process_xml, String process_subsetting, String createUser, long formId, String process_rulecontent)
  throws BPMException
  {
    // Returns the new template id as text. The name, XML, rule content, creator, form id and
    // subprocess setting are passed through, with fixed values for the remaining arguments.
    long templateId = this.processTemplateManager.insertProcessTemplate(null,process_name, process_xml,process_rulecontent, createUser,
      formId, 0L, 1, process_subsetting);
    return String.valueOf(templateId);
  }

  @Override
  public void importProcessTemplate(String process_name, Long templateId, String process_xml, String process_subsetting, String createUser, long formId, String process_rulecontent)
  throws BPMException
  {
    // Saves under the given template id instead of generating one, with the same fixed extra
    // arguments as insertProcessTemplate.
    this.processTemplateManager.saveImportedProcessTemplate(null, templateId, process_name, process_xml, process_rulecontent, createUser, formId, 0L, 1, process_subsetting);
  }

  @Override
  public List<WorkItem> getWorkItemList(String caseId, String processId) throws BPMException {
    // caseId must be numeric or Long.parseLong throws. Three lookups with different state codes
    // are concatenated in this order, and a null result from any of them is skipped.
    List list0 = this.itemlist.getWorkItemList(Long.valueOf(Long.parseLong(caseId)),null,processId, null, 7);
    List list02 = this.itemlist.getWorkItemList(Long.valueOf(Long.parseLong(caseId)),null,processId, null, 41);
    List list2 = this.itemlist.getWorkItemList(Long.valueOf(Long.parseLong(caseId)),null, processId, null, 6);
    List returnList = new ArrayList();
    if (null != list0){
      returnList.addAll(list0);
    }

    if (null != list02) {
      returnList.addAll(list02);
    }

    if (null != list2) {
      returnList.addAll(list2);
    }

    return returnList;
  }

  @Override
  public void finishWorkItem(String workitemId) throws BPMException
  {
    // Only the work item id is set on the new context; workitemId must be numeric or Long.valueOf
    // throws before the API is called.
    WorkflowBpmContext context = new WorkflowBpmContext();
    context.setCurrentWorkitemId(Long.valueOf(workitemId));
    this.wapi.finishWorkItem(context);
  }
  public WorkflowApiManager getWapi() {
    return this.wapi;
  }
  public void setWapi(WorkflowApiManager wapi) {
    this.wapi = wapi;
  }
  public ProcessManager getProcessManager() {
    return this.processManager;
  }
  public void setProcessManager(ProcessManager processManager) {
    this.processManager = processManager;
  }
  

  @Override
  public List<NodeAuthorityVO> getNodeAuthorityList(String appName, String NPS, String currentNodePolicyName, String flowPermAccountId, String currentNodeId, boolean isRemoveStop, boolean isTemplete, Long formAppId)
  {
    List list = new ArrayList();
    try {
      // The permission category comes from the app name and NPS, and flowPermAccountId must be
      // numeric. Any failure is caught below and logged.
      String categoryName = BpmAppConfig.getBpmNodePermissionCategory(appName,NPS);
      List<Permission> result = this.permissionManager.getPermissions4WFNodeProperties(appName,categoryName, currentNodePolicyName, Long.parseLong(flowPermAccountId), isTemplete, formAppId);
      NodeAuthorityVO vo1;
      for (Permission permission : result) {
        // With isRemoveStop, permissions whose enabled flag is 0 are dropped; otherwise they are
        // listed and carry that flag in the VO.
        if ((permission.getIsEnabled().longValue() == 0L) && (isRemoveStop))
          continue;
        Integer location = permission.getLocation();

        // Permissions located anywhere but the start node are always listed. Start-node
        // permissions are listed only when currentNodeId, trimmed, is "start": a start-only
        // permission is left out for node "n5" and kept for " start ".
        if (!location.equals(Permission.Node_Location_Start)) {
          vo1 = new NodeAuthorityVO();
          vo1.setValue(permission.getName());
          vo1.setName(permission.getLabel());
          vo1.setIsEnabled(permission.getIsEnabled());
          list.add(vo1);
        }
        else {
          if ((null == currentNodeId) || (!"start".equals(currentNodeId.trim()))) {
            continue;
          }
          vo1 = new NodeAuthorityVO();
          vo1.setValue(permission.getName());
          vo1.setName(permission.getLabel());
          vo1.setIsEnabled(permission.getIsEnabled());
          list.add(vo1);
        }
      }
    }
    catch (Throwable e) {
      // A failure part way keeps the entries added so far, so the list can be partial rather than
      // empty.
      logger.error(e.getMessage(),e);
    }

    // An empty list is replaced by createDefaultNodeAuthorityVO, which is itself empty.
    if ((null == list) || (list.size() <= 0)) {
      list = createDefaultNodeAuthorityVO();
    }
    return list;
  }

  /**
   * Returns a new, empty, mutable list.
   */
  private List<NodeAuthorityVO> createDefaultNodeAuthorityVO() {
    return new ArrayList();
  }

  /**
   * Entries follow the map's iteration order; the default LinkedHashMap keeps insertion order. Map
   * values are resource keys and are resolved to labels.
   */
  @Override
  public List<NodeDeadlineTimeVO> getNodeDeadlineTimeList(String appName, Long caseId)
  {
    // appName and caseId do not affect the result; every call returns one VO per key of
    // deadLineMap.
    Set<String> keys = this.deadLineMap.keySet();
    List list = new ArrayList();
    for (String value : keys) {
      NodeDeadlineTimeVO vo = new NodeDeadlineTimeVO();
      vo.setValue(value);

      vo.setName(ResourceUtil.getString(this.deadLineMap.get(value), new Object[0]));
      list.add(vo);
    }
    return list;
  }

  @Override
  public List<NodeRemindTimeVO> getNodeRemindTimeList(String appName, Long caseId) {
    // Built the same way as the deadline list, from remindTimeMap; appName and caseId are not
    // used.
    Set<String> keys = this.remindTimeMap.keySet();
    List list = new ArrayList();
    for (String value : keys) {
      NodeRemindTimeVO vo = new NodeRemindTimeVO();
      vo.setValue(value);
      vo.setName(ResourceUtil.getString(this.remindTimeMap.get(value), new Object[0]));
      list.add(vo);
    }
    return list;
  }

  @Override
  public boolean isGroupVersion(String string) {
    // The argument is ignored; the answer comes from the system-wide group-version flag.
    return ((Boolean)SysFlag.sys_isGroupVer.getFlag()).booleanValue();
  }

  @Override
  public boolean isRootPost(String account, String partyType, String partyId)throws BPMException
  {
    // Delegated unchanged to the organisation manager.
    return this.processOrgManager.isRootPost(account, partyType, partyId);
  }

  @Override
  public String getFormFieldOptionString(String formField, String formApp, boolean isExternalType) {
    // Always asks the "form" data-map manager, whatever the caller's app is.
    return WorkflowFormDataMapInvokeManager.getAppManager("form").getFormFieldOptionString(formField, formApp, isExternalType);
  }

  @Override
  public String getAppNameForSelectPeople(String appName, String scene, String formApp, String formName, String processId)
  {
    // Only scene "0" changes the name. For example, "collaboration" with formApp "123" and
    // formName "x" gives "collaboration_template_form"; a blank or "-1" form gives
    // "collaboration_template".
    String form = "";
    // The form suffix needs formApp and formName both present, non-blank after trimming and not
    // "-1". For example, formApp "123" with formName "-1" gives no suffix.
    if ((null != formApp) && (!"".equals(formApp.trim())) && (null != formName) && (!"".equals(formName.trim())) && (!"-1".equals(formApp.trim())) && (!"-1".equals(formName.trim()))) {
      form = "_form";
    }
    if ("0".equals(scene)) {
      return appName + "_template" + form;
    }
    if ("3".equals(scene)) {
      return appName;
    }
    if ("4".equals(scene)) {
      return appName;
    }
    if ("5".equals(scene)) {
      return appName;
    }
    if ("1".equals(scene)) {
      return appName;
    }
    if ("2".equals(scene)) {
      return appName;
    }

    return appName;
  }

  @Override
  public String getDealTime(String dealTime) {
    // Null, empty and "undefined" in any case become "0", which yields the "nothing" label below.
    if ((dealTime == null) || ("".equals(dealTime)) || ("undefined".equalsIgnoreCase(dealTime))) dealTime = "0";
    Long value = null;
    try {
      // A non-numeric value is swallowed and leaves value null, so "abc" gives the same "nothing"
      // label as "0".
      value = Long.parseLong(dealTime);
    }
    catch (Throwable e) {}
    if ((value == null) || (value.longValue() == 0L)) {
        return ResourceUtil.getString("collaboration.project.nothing.label");
    }

    if (this.enumManagerNew == null) {
        return ResourceUtil.getString("collaboration.project.nothing.label");
    }
    // The number is the key into the collaboration deadline enum: "3" returns the resolved label
    // of item "3", or the "nothing" label when there is no such item.
    CtpEnumItem cei = this.enumManagerNew.getEnumItem(EnumNameEnum.collaboration_deadline, value.toString());
    if (cei == null) {
      return ResourceUtil.getString("collaboration.project.nothing.label");
    }
    return ResourceUtil.getString(cei.getLabel());
  }

  @Override
  public String getRemindTime(String remindTime)
  {
      // Unlike getDealTime, missing input becomes "-1" and the value is never parsed. A
      // non-numeric string therefore goes to the enum lookup as is, and only "0" and "-1"
      // short-cut to the "nothing" label.
      if ((remindTime == null) || ("".equals(remindTime)) || ("undefined".equalsIgnoreCase(remindTime))) remindTime = "-1";
      if ((remindTime == null) || ("0".equals(remindTime)) || ("-1".equals(remindTime))) {
          return ResourceUtil.getString("collaboration.project.nothing.label");
      }

      if (this.enumManagerNew == null) {
          return ResourceUtil.getString("collaboration.project.nothing.label");
      }
      // The item's label is itself a resource key and is resolved before return.
      CtpEnumItem cei = this.enumManagerNew.getEnumItem(EnumNameEnum.common_remind_time, remindTime);

      if (cei == null) {
          return ResourceUtil.getString("collaboration.project.nothing.label");
      }
      return ResourceUtil.getString(cei.getLabel());
  }

  @Override
  public boolean isOverTime(String appName, String processId, String activityId)
  {
    // The start node is never overdue.
    if ("start".equals(activityId)) {
      return false;
    }
    // workFlowHastenManager must be set for any activity other than "start".
    return this.workFlowHastenManager.isOverTime(appName, processId, activityId);
  }

  @Override
  public String getSubProcessSettingJson(String processId, String scene, String isvalidateSub,String formApp)throws BPMException
  {
    // A blank processId returns "{}" before any lookup, whatever the scene.
    Object result = "{}";
    if (WorkflowUtil.isBlank(processId)) {
      return (String)result;
    }
    if (("0".equals(scene)) || ("2".equals(scene)) || ("1".equals(scene)))
    {
      if ((!WorkflowUtil.isBlank(processId)) || ((!"0".equals(scene)) && (!"1".equals(scene))))
      {
        // Scene "1" passes the checks above but matches neither branch here, so it always returns
        // "{}". Scenes other than "0", "1" and "2" never enter the block.
        if (("0".equals(scene)) || ("2".equals(scene)))
        {
          // Settings are read by template id; an empty or missing list gives "{}".
          List<SubProcessSetting> subList = this.subProcessManager.getAllSubProcessSettingByTemplateId(processId, null);
          if ((subList != null) && (subList.size() > 0)) {
            Map map = new HashMap();
            // With no numeric formApp, the form app is taken from the template's start node. It is
            // needed to resolve field display names and conditions.
            if((WorkflowUtil.isBlank(formApp) || !WorkflowUtil.isLong(formApp))){
		    	String processXml=processTemplateManager.selectProcessTempateXml(processId);
		    	if(WorkflowUtil.isNotBlank(processXml)){
		    		BPMProcess process = BPMProcess.fromXML(processXml);
		    		formApp= process.getStart().getRentedexPolicy().getFormApp();
		    	}
	    	}
            
            // The field map may be looked up with a blank formApp when neither the caller nor the
            // template supplied one. It feeds the sender rewrite and the optional validation
            // below.
            Map fieldMap=WorkflowFormDataMapInvokeManager.getAppManager("form").getFormFieldMap(formApp);
            
            // The WFAjax bean may be absent; condition titles are then left as stored.
            WorkflowAjaxManager wfajax = (WorkflowAjaxManager)AppContext.getBean("WFAjax");
            for (SubProcessSetting sub : subList) {
              String newflowSender = sub.getNewflowSender();
              String senderName = newflowSender;
              
              if(wfajax != null){
			        // Only an array with at least four entries and "true" first replaces the
			        // condition title, with entry 3; any other result keeps the stored title.
			        String[] tempTrans = wfajax.branchTranslateBranchExpression("form",formApp,sub.getTriggerCondition());
			      	if(tempTrans!=null && tempTrans.length>=4 && "true".equals(tempTrans[0]))
			      	{
				  		sub.setConditionTitle(tempTrans[3]);
			      	}
	      	  }
              
              // Null, "CurrentNode" and "CurrentSender" are shown as they are; a null sender
              // leaves senderName null.
              if ((newflowSender == null) ||(
            		  "CurrentNode".equals(newflowSender)) || 
            		  ("CurrentSender".equals(newflowSender)) || 
            		  (newflowSender.startsWith("FormField")))
              {
            	if(null!=newflowSender && newflowSender.startsWith("FormField")){              	
                    // The sender splits on '|', '@' and '#'. "FormField@f1#Old" gives 3 parts.
                    // "FormField|x@f1#Old" gives 4. "FormField|x@f1#Old#DeptMember" gives 5, with
                    // the role last.
                    String[] elements = newflowSender.split("[|@#]");
            		if(elements!=null && elements.length >0){
            			// Short forms keep their last part with no field lookup: "FormField" gives
            			// "FormField", and "FormField@f1" gives "f1".
            			if(elements.length==1){
            				senderName=elements[0];
            			}else if(elements.length==2){
            				senderName=elements[1];
            			}else if(elements.length==3){ 
            				senderName=elements[2];
            				// In the three-part form the field name is the middle part.
            				// "FormField@f1#Old" looks up "f1" and, if found, is stored as
            				// "FormField@f1#" plus the field's current display name.
            				String fieldName = elements[1];
            				WorkflowFormFieldBO field = (WorkflowFormFieldBO)fieldMap.get(fieldName);
            				// When the field still exists, the stored sender is rebuilt with the
            				// same delimiters and the field's current display name, so a renamed
            				// field is reflected in the setting.
            				if(field!=null){
            					senderName = field.getDisplay();
            					newflowSender=elements[0]+"@"+elements[1]+"#"+field.getDisplay();
            					sub.setNewflowSender(newflowSender);
            				}
            			}else if(elements.length==4){
            				// In the four-part form the field name is third and the stored display
            				// fourth; "FormField|x@f1#Old" shows "Old" unless field "f1" exists.
            				senderName=elements[3];
            				String fieldName = elements[2];
            				WorkflowFormFieldBO field = (WorkflowFormFieldBO)fieldMap.get(fieldName);
	                		if(field!=null){
	                			senderName=field.getDisplay();
	                			newflowSender=elements[0]+"|"+elements[1]+"@"+elements[2]+"#"+field.getDisplay();
	                			sub.setNewflowSender(newflowSender);
	                		}
	            		}else if(elements.length==5){
	                        // The five-part form shows the field display, or the stored fourth
	                        // part, followed by the role's display name;
	                        // "FormField|x@f1#Old#DeptMember" adds a parenthesised label after
	                        // that.
	                        senderName=elements[3];
	                        String fieldName = elements[2];
				            WorkflowFormFieldBO field = (WorkflowFormFieldBO)fieldMap.get(fieldName);
				            if(field!=null){
				            	senderName=field.getDisplay();
				            }
	                        
	            			//构造组织模型代表值
	            			String roleIdOrName = elements[4];
	      				  	// The role name is resolved in the current user's account, not the
	      				  	// template's.
	      				  	Long accountId = AppContext.currentAccountId();
	      				  	String roleName = getRoleShowName(roleIdOrName,accountId);
	      				  	// In the five-part form, the sender is rewritten only when the role
	      				  	// resolves to a non-blank name. If the field is gone, an empty display
	      				  	// is written.
	      				  	if(roleName!=null && !"".equals(roleName.trim())){//异常数据不予显示
	              				senderName=senderName+roleName;
		      					if("DeptMember".equals(roleIdOrName)){
		      						// Only the DeptMember role gets the extra label in
		      						// parentheses.
		      						senderName=senderName+"("+ResourceUtil.getString("selectPeople.excludeChildDepartment")+")";
		      					}  
		      					String display = "";
			            		if(field!=null){
			            			display=field.getDisplay();
			            		}
		      					newflowSender=elements[0]+"|"+elements[1]+"@"+elements[2]+"#"+display+"#"+elements[4];
			          			sub.setNewflowSender(newflowSender);
	      				  	}
	            		}
            		}
            	}else{
                    senderName = newflowSender;
            	}
            		
              }
              else
              {
                //组织模型发起者，取其显示名称
                if ((!newflowSender.startsWith("Department_Post")) && (!newflowSender.startsWith("Department_Role"))) {
                  // A three-part "Department|a|b" keeps only the first and last parts. For
                  // example, "Department|x|123" becomes "Department|123".
                  if (newflowSender.startsWith("Department")) {
                    // Among organisation senders, only those with the Department prefix are
                    // reshaped; Account, Team and the others are looked up as stored.
                    String[] params = newflowSender.split("[|]");
                    if (params != null && params.length == 3) {
                      newflowSender = params[0] + "|" + params[2];
                    }
                  }
                  // When no entity is found, the raw sender string stays as the shown name.
                  V3xOrgEntity entity = this.processOrgManager.getEntity(newflowSender);
                  if (entity != null) {
                    senderName = entity.getName();
                  }
                } else {
                  List<V3xOrgEntity> entityList = this.processOrgManager.getEntityByDepartmentPostorRole(newflowSender);
                  // Department_Post and Department_Role senders are shown as "first-second" only
                  // when exactly two entities come back. Otherwise the raw sender string is shown.
                  if (entityList != null && entityList.size() == 2) {
                    senderName = entityList.get(0).getName() + "-" + entityList.get(1).getName();
                  }
                }
              }
              // senderName is added after the setting is converted, so it reflects the rewrites
              // above, and the rewritten sender is already on the setting.
              Map tempMap = WorkflowUtil.subSettingToMap(sub);
              if(null!=tempMap){
            	  tempMap.put("senderName", senderName);
              }
              // Settings that map to null or to an empty map are left out of the JSON. The others
              // are grouped per node id in the order the settings were returned.
              if ((tempMap != null) && (tempMap.size() > 0)) {
                if ("true".equals(isvalidateSub))
                  tempMap.putAll(validateSubFlowShow(ApplicationCategoryEnum.collaboration.name(), sub,formApp,fieldMap));
                if (map.get(sub.getNodeId()) != null)
                {
                  ((List)map.get(sub.getNodeId())).add(tempMap);
                }
                else
                {
                  List tempSubList = new ArrayList();
                  tempSubList.add(tempMap);
                  map.put(sub.getNodeId(), tempSubList);
                }
              }
            }
            // The JSON object maps each node id to an array of setting maps.
            result = JSONUtil.toJSONString(map);
          } else {
            result = "{}";
          }
        }
      }
    }
    return (String)result; }

  @Override
  public int getProcessState(String processId, String scene, boolean isHistoryFlag) throws BPMException
  {
    // The scene argument is not used; only processId and isHistoryFlag reach the lookup.
    return this.processManager.getProcessState(processId, isHistoryFlag);
  }
  
  @Override
  public String validateTemplete(String appName, String categoryName, String templateId, String formApp)throws BPMException
  {
    // templateId must be numeric. The template is loaded by id, and its settings are read by the
    // same id as text.
    Long id = Long.valueOf(Long.parseLong(templateId));
    ProcessTemplete templete =this.processTemplateManager.selectProcessTemplateById(id);
  
    List<SubProcessSetting> subSettingList = this.subProcessManager.getAllSubProcessSettingByTemplateId(templateId, null);
  
    String[] result = validateTemplateXml(appName, categoryName, templete.getWorkflow(), formApp, subSettingList);
  
    // Only [1], the validation document text, is returned; the overall flag in [0] and the
    // adjusted process XML in [2] are discarded.
    return ((result != null) && (result.length > 1)) ? result[1] : "";
  }

  @Override
  public String validateTemplete(String appName, String categoryName, ProcessTemplete templete, String formApp) throws BPMException {
    // Same as the overload above, but it takes an already loaded template, so no id parsing is
    // needed.
    List subSettingList = this.subProcessManager.getAllSubProcessSettingByTemplateId(String.valueOf(templete.getId()), null);
  
    String[] result = validateTemplateXml(appName, categoryName, templete.getWorkflow(), formApp, subSettingList);
  
    return ((result != null) && (result.length > 1)) ? result[1] : "";
  }
  
  /**
   * The parent's "s" stays "true" only while it and every added child are "true". The root starts
   * at "true", so the result is the AND of all node and link checks.
   */
  private static void addElement(Element parent, Element child)
  {
    if ((("true".equals(parent.attributeValue("s"))) && ("true".equals(child.attributeValue("s")))))
      parent.addAttribute("s", "true");
    else {
      parent.addAttribute("s", "false");
    }
    if (child != null)
      parent.add(child);
  }

  @Override
  public String[] validateTemplateXml(String appName, String categoryName, String process_xml, String formDocumentId, List<SubProcessSetting> subSettingList, boolean isPolicyDefault)
  throws BPMException
  {
    // Validates the start node and treats the form as different, so the organisation and deadline
    // checks run.
    return validateTemplateXml(true, appName, categoryName,process_xml, formDocumentId, subSettingList, isPolicyDefault, false);
  }

  @Override
  public String[] validateTemplateXml(String appName, String categoryName, String process_xml, String formDocumentId, List<SubProcessSetting> subSettingList)
  throws BPMException
  {
    // Default-policy replacement is off, so an unknown policy fails r1 instead of being rewritten.
    return validateTemplateXml(appName, categoryName, process_xml,formDocumentId, subSettingList, false);
  }

  private Element validateNode(String appName, String categoryName, BPMAbstractNode node, boolean validatePolicy, SubProcessSetting subSetting, Element element, String newFormApp, Map<String,WorkflowFormFieldBO> fieldMap, boolean isPolicyDefault, boolean isSameForm)
          throws BPMException
  {
    // Each "n" element carries its node id so a result can be tied back to the node.
    element.addAttribute("id", node.getId());

    boolean s = true;

    // Children are appended as r0 and r0msg, then r5 and r5msg when the forms differ, then r1 to
    // r4 each followed by its message. Each result element holds "true" or "false", and each msg
    // element holds the failure text.
    Element element0 = DocumentHelper.createElement("r0");
    Element element0Msg = DocumentHelper.createElement("r0msg");
    String[] res0 = { "true", "" };
    // When the form is the same, the organisation check is skipped and r0 is written as passed.
    if (!isSameForm) {
        res0 = validateOrganisation(node, newFormApp);
    }
    String text0 = res0[0];
    if (!"true".equals(text0))
      s = false;
    element0.addText(text0);
    element0Msg.addText(res0[1]);
    element.add(element0);
    element.add(element0Msg);
    if (!isSameForm) {
        Element elementDeadline = DocumentHelper.createElement("r5");
        Element elementDeadlineMsg = DocumentHelper.createElement("r5msg");
        String[] resDeadline = { "true", "" };
        if (!isSameForm) {
            resDeadline = validateNodeDeadLine(node, newFormApp);
        }
        String textDeadline = resDeadline[0];
        if (!"true".equals(textDeadline))
          s = false;
        elementDeadline.addText(textDeadline);
        elementDeadlineMsg.addText(resDeadline[1]);
        element.add(elementDeadline);
        element.add(elementDeadlineMsg);
    }    
    Element element11 = DocumentHelper.createElement("r1");
    Element element1Msg = DocumentHelper.createElement("r1msg");
    // The start node is passed with validatePolicy false, so its r1 is always "true".
    if (validatePolicy) {
      String[] res1 = validatePolicy(appName, categoryName, node, newFormApp, isPolicyDefault);
      String text1 = res1[0];
      if (!"true".equals(text1))
        s = false;
      element11.addText(res1[0]);
      element1Msg.addText(res1[1]);
    }
    else {
      element11.addText("true");
      element1Msg.addText("");
    }
    element.add(element11);
    element.add(element1Msg);

    Element element21 = DocumentHelper.createElement("r2");
    Element element2Msg = DocumentHelper.createElement("r2msg");
    // Runs for every node. For a non-start node with no subprocess setting, the result depends
    // only on the policy's NF value.
    String[] res2 = validateSubFlow(appName, node, subSetting, newFormApp, fieldMap);
    String text2 = res2[0];
    if (!"true".equals(text2))
      s = false;
    element21.addText(res2[0]);
    element2Msg.addText(res2[1]);
    element.add(element21);
    element.add(element2Msg);

    Element element31 = DocumentHelper.createElement("r3");
    Element element3Msg = DocumentHelper.createElement("r3msg");
    String[] res3 = null;  
    // The form-operation check applies only to the "form" and "collaboration" apps; other apps
    // pass r3.
    if(!"form".equals(appName) && !"collaboration".equals(appName)){//如果不是从表单操作打开的
    	res3 = new String[] { "true", "" };    	
    }else{
    	res3 = validateFormOperation(node, newFormApp);    	
    }    
    String text3 = res3[0];
    if (!"true".equals(text3))
      s = false;
    element31.addText(res3[0]);
    element3Msg.addText(res3[1]);
    element.add(element31);
    element.add(element3Msg);	

	Element element41 = DocumentHelper.createElement("r4");
    Element element4Msg = DocumentHelper.createElement("r4msg");
    // Runs for every node, including the start node and same-form copies.
    String[] res4 = validateFormFieldMatchScope(node,newFormApp);
    String text4 = res4[0];
    if (!"true".equals(text4))
      s = false;
    element41.addText(res4[0]);
    element4Msg.addText(res4[1]);
    element.add(element41);
    element.add(element4Msg);

    // The node's flag is false if any result written above is not exactly "true".
    element.addAttribute("s", String.valueOf(s));
	
    return element;
  }

  public String[] validateFormFieldMatchScope(BPMAbstractNode node, String newFormApp) throws BPMException
  {
    // Defaults to passed; a blank newFormApp skips the check entirely.
    String[] result = { "true", "" };
    if (WorkflowUtil.isNotBlank(newFormApp)) {
      List actors = node.getActorList();
      // The node must have at least one actor; only the first actor's participant type is
      // examined.
      BPMActor actor = (BPMActor)actors.get(0);
      BPMParticipant party = actor.getParty();
      String partyTypeId = party.getType().id;
      // Only Post participants with match scope "4" are checked. Results 0 and -1 fail with the
      // same message; any other value passes.
      if (("4".equals(node.getRentedexPolicy().getMatchScope())) && (partyTypeId.equals("Post"))){
        
        String fieldName =node.getRentedexPolicy().getFormField();
        int temp1 = ConditionValidateUtil.canBePostMatcherByFormField(newFormApp, fieldName);
        if (temp1 == 0) {
          result[0] = Boolean.FALSE.toString();
          result[1] = ResourceUtil.getString("workflow.flowCopyValidate.4", new Object[] { node.getName() });
        }
        else if (temp1 == -1) {
          result[0] = Boolean.FALSE.toString();
          result[1] = ResourceUtil.getString("workflow.flowCopyValidate.4", new Object[] { node.getName() });
        }
      }
    }
    return result;
  }

  public String[] validateFormOperation(BPMAbstractNode node,String newFormApp) throws BPMException{
	  	String[] result = { "true", "" };
	    // This runs only when newFormApp is a long other than "-1". A blank view operation fails
	    // at once with message 10.
	    if (WorkflowUtil.isNotBlank(newFormApp) && (!"-1".equals(newFormApp)) && (WorkflowUtil.isLong(newFormApp))) {
	    	// The view operation and form app come from the node's own policy. newFormApp decides
	    	// only whether the check runs and which form the queries and statistics are checked
	    	// against.
	    	String formViewOperation = node.getRentedexPolicy().getFormViewOperation();//节点非起草节点，其业务操作应该不为空	    	
	    	String formAppString=node.getRentedexPolicy().getFormApp();	    	
	    	if(WorkflowUtil.isBlank(formViewOperation)){
	    		result[0]=Boolean.FALSE.toString();
	    		result[1]= ResourceUtil.getString("workflow.flowCopyValidate.10", new Object[] { node.getName() });
	    		return result;
	    	}	    	
	    	Long formApp=null;
	    	if(WorkflowUtil.isLong(formAppString)){
	    		formApp=Long.parseLong(formAppString);
	    	}
	    	
	    	// The bound form option supplies the two values for the existence check. It is
	    	// evaluated even when formApp is null, but the null case is reported first.
	    	String[] bindView = node.getRentedexPolicy().getBindFormOption();
	    	boolean operationAndFormNameExist=WorkflowFormDataMapInvokeManager.getAppManager("form").isFormOperationExist(formAppString,bindView[0],bindView[1]);//校验是否范围外
	    	
		    String nodeName = ResourceUtil.getString("workflow.branch.sender");
		    // The node's own form app must be numeric and its bound operation must exist. The
		    // start node reports with the sender label, other nodes with their own name.
		    if(formApp==null){
		    	result[0] = Boolean.FALSE.toString();
	    		if("start".equals(node.getId())){  //发起者 	    			
	    			result[1] = ResourceUtil.getString("workflow.flowCopyValidate.1", new Object[] { nodeName });
	    		}else{
	    			result[1] = ResourceUtil.getString("workflow.flowCopyValidate.12", new Object[] { node.getName() });
	    		}
	    	}else if (!operationAndFormNameExist){
	    		result[0] = Boolean.FALSE.toString();
	    		if("start".equals(node.getId())){  //发起者 	    			
	    			result[1] = ResourceUtil.getString("workflow.flowCopyValidate.1", new Object[] { nodeName });
	    		}else{
	    			result[1] = ResourceUtil.getString("workflow.flowCopyValidate.12", new Object[] { node.getName() });
	    		}	    		
	    	}
	    	
	    	// Queries are checked against newFormApp first. Statistics are checked only if the
	    	// queries pass, and either failure replaces the earlier message.
	    	if(!"start".equals(node.getId())){//对非发起节点的查询或者统计进行校验
	    		//校验节点查询
	    		String queryIds = node.getRentedexPolicy().getQueryIds();
	    		// newFormApp is known to be a long here because the enclosing check required it.
	    		boolean queryResult=WorkFlowAppExtendInvokeManager.validateFormQueryStatistics("query",Long.parseLong(newFormApp),queryIds);
	    		if(!queryResult){
	    			result[0] = Boolean.FALSE.toString();
	        		result[1] = ResourceUtil.getString("workflow.flowCopyValidate.18", new Object[] { node.getName() });	
	    		}else{
	    			//校验节点统计
	    			String statisticsIds = node.getRentedexPolicy().getStatisticsIds();
	        		boolean statisticsResult=WorkFlowAppExtendInvokeManager.validateFormQueryStatistics("statistics",Long.parseLong(newFormApp),statisticsIds);
	        		if(!statisticsResult){
	        			result[0] = Boolean.FALSE.toString();
		        		result[1] = ResourceUtil.getString("workflow.flowCopyValidate.19", new Object[] { node.getName() });		        			        		
	        		}
	    		}
	    	}
    		
	    }	    
	    return result;
  }
  
  private String[] validateNodeDeadLine(BPMAbstractNode node, String newFormApp)
    throws BPMException
  {
    String[] result = { "true", "" };

    BPMRentedexPolicy rentedexPolicy = node.getRentedexPolicy();
    // A term starting with "field" is passed whole, with newFormApp, to canBeDeadline; any other
    // term passes without a check.
    String dealTerm = rentedexPolicy.getdealTerm();
    // Only deal terms that start with "field" are checked, and only a return of 1 passes.
    if (dealTerm.startsWith("field")){
      int ret = ConditionValidateUtil.canBeDeadline(newFormApp, dealTerm);
      if (ret != 1) {
        result[0] = Boolean.FALSE.toString();
        result[1] = ResourceUtil.getString("workflow.flowCopyValidate.21", new Object[] { node.getName() });
      }
    }
    return result;
  }

  @Override
  public String[] validateOrganisation(BPMAbstractNode node, String newFormApp) throws BPMException
  {
    String[] result = { "true", "" };
    // The start node passes here, and its account id is not rewritten either.
    if ("start".equals(node.getId()))
    {
      return result;
    }
  
    // A node with no actors passes and is not rewritten.
    List actors = node.getActorList();
    if ((actors != null) && (actors.size() > 0)) {
      BPMActor actor = (BPMActor)actors.get(0);
      BPMParticipant party = actor.getParty();
      String partyId = party.getId();
      String partyTypeId = party.getType().id;
      User user = null;
      V3xOrgEntity entity = null;
      // Both "user" and "Member" types look up the party id as a user; a missing user fails with
      // message 2.
      if (("user".equals(partyTypeId)) || (partyTypeId.equals("Member"))) {
        user = this.processOrgManager.getUserById(partyId, false);
        if (user == null) {
          result[0] = Boolean.FALSE.toString();
          result[1] = ResourceUtil.getString("workflow.flowCopyValidate.2", new Object[] { node.getName(), partyId });
        }
      }
      else if ((partyTypeId.equals("Account")) || (partyTypeId.equals("Department")) || (partyTypeId.equals("Level")) || (partyTypeId.equals("Team")) || (partyTypeId.equals("Post")) )
      {
        try
        {
          // A non-numeric id for these types is logged and treated as a missing entity.
          Long partyIdLong = Long.parseLong(partyId);
          entity = this.processOrgManager.getEntity(partyTypeId, partyIdLong);
        }
        catch (NumberFormatException e) {
          logger.info("Workflow导入校验异常：partyId不是long类型，partyId=" + partyId + ",partyTypeId=" + partyTypeId);
          entity = null;
        }
        if ((entity == null) || (!entity.isValid())) {
          result[0] = Boolean.FALSE.toString();
          result[1] = ResourceUtil.getString("workflow.flowCopyValidate.3", new Object[] { node.getName(), partyId });
        }
      }
      else if (partyTypeId.equals("Department_Post")) {
        // The type and id are joined with '|' before the lookup. No entities gives message 5, and
        // any null or invalid entity gives message 3.
        List<V3xOrgEntity> entityList = this.processOrgManager.getEntityByDepartmentPostorRole(partyTypeId + "|" + partyId);
        if ((entityList == null) || (entityList.size() == 0)) {
          result[0] = Boolean.FALSE.toString();
          result[1] = ResourceUtil.getString("workflow.flowCopyValidate.5", new Object[] { node.getName(), partyId });
        }
        else {
          for (V3xOrgEntity e : entityList) {
            if (null == e || (!e.isValid())) {
              result[0] = Boolean.FALSE.toString();
              result[1] = ResourceUtil.getString("workflow.flowCopyValidate.3", new Object[] { node.getName(), partyId });
              break;
            }
          }
    
        }
      }
      else if ((partyTypeId.equals("Department_Role")) || (partyTypeId.equals("BusinessDepartment_BusinessRole")) || (partyTypeId.equals("Account_Role")) ) {
        // Department_Role resolves its unit as a Department; BusinessDepartment_BusinessRole and
        // Account_Role resolve it as an Account.
        String unitType = partyTypeId.equals("Department_Role") ? "Department" : "Account";
        Long roleId = null;
        V3xOrgRole role = null;
        // The partyId is "unitId_roleIdOrName". For example, "111_222" looks up role id 222, while
        // "111_Manager" looks up the role named Manager in unit 111's account.
        String roleIdorName = partyId.split("_")[1];
        // partyId must contain '_' with a numeric first part; otherwise the split or parse throws
        // and the exception leaves this method.
        V3xOrgUnit unit = (V3xOrgUnit)this.processOrgManager.getEntity(unitType, Long.valueOf(Long.parseLong(partyId.split("_")[0])));
    
        if ((null != unit) && (unit.isValid())) {
          try {
            roleId = Long.valueOf(Long.parseLong(roleIdorName));
            role = this.processOrgManager.getRoleById(roleId);
          }
          catch (NumberFormatException e) {
            if (unit != null) {
              role = this.processOrgManager.getRoleByName(roleIdorName, unit.getOrgAccountId());
            }
          }
          // A role that is missing, invalid or has status 0 fails with message 5. An invalid unit
          // fails earlier with message 3, before any role lookup.
          if ((role == null) || (!role.isValid()) || (role.getStatus().equals(Integer.valueOf(0)))) {
            result[0] = Boolean.FALSE.toString();
            result[1] = ResourceUtil.getString("workflow.flowCopyValidate.5", new Object[] { node.getName(), partyId });
          }
        }
        else {
          result[0] = Boolean.FALSE.toString();
          result[1] = ResourceUtil.getString("workflow.flowCopyValidate.3", new Object[] { node.getName(), partyId });
        }
      } else if ((partyTypeId.equals("Role")) || (partyTypeId.equals("Node")) )
      {
        // Trace: "SenderSuperDeptManager" loses "Sender" here and "SuperDept" below, and "Manager"
        // is then looked up by name in the current account.
        String roleIdorName = partyId;
        // Longer prefixes are tested before shorter ones because "Sender" is itself a prefix of
        // "SenderSuperAccount" and "NodeUser" of "NodeUserSuperAccount". For example,
        // "SenderSuperAccount123" becomes "123", not "SuperAccount123".
        if (partyId.startsWith("SenderSuperAccount"))
          roleIdorName = partyId.substring("SenderSuperAccount".length());
        else if (partyId.startsWith("NodeUserSuperAccount"))
          roleIdorName = partyId.substring("NodeUserSuperAccount".length());
        else if (partyId.startsWith("Sender"))
          roleIdorName = partyId.substring("Sender".length());
        else if (partyId.startsWith("NodeUser")) {
          roleIdorName = partyId.substring("NodeUser".length());
        }
        // The "SVjoin" prefix is stripped only when the rest parses as a long. Otherwise the whole
        // value, prefix included, is looked up as a role name.
        if (roleIdorName.startsWith("SVjoin")) {
          String roleIdTemp = roleIdorName.substring("SVjoin".length());
          if (WorkflowUtil.isLong(roleIdTemp)) {
        	  roleIdorName = roleIdTemp;
          }
        }
        // Set when the value names a member metadata column instead of a role; this switches to
        // the metadata check below.
        boolean isMemberBaseProperty = false;
        V3xOrgRole role = null;
        if (WorkflowUtil.isNotBlank(roleIdorName) && roleIdorName.startsWith("SuperDept")){
          roleIdorName = roleIdorName.substring("SuperDept".length());
        } else if (WorkflowUtil.isNotBlank(roleIdorName) && roleIdorName.startsWith("ManageDep")){
          roleIdorName = roleIdorName.substring("ManageDep".length());
        } else if (WorkflowUtil.isNotBlank(roleIdorName) && roleIdorName.startsWith("LeaderDep")){
          roleIdorName = roleIdorName.substring("LeaderDep".length());
        } else if (Strings.isNotBlank(roleIdorName) && roleIdorName.startsWith("MemberMetadataRole")) {
          isMemberBaseProperty = true;
          roleIdorName = roleIdorName.substring("MemberMetadataRole".length());
        }
        // Blank, "BlankNode", "DeptMember", "SuperManager" and "ReciprocalRoleReporter" are
        // accepted without any lookup.
        if ((!WorkflowUtil.isBlank(roleIdorName)) && (!"BlankNode".equals(roleIdorName)) && (!"DeptMember".equals(roleIdorName)) && (!"SuperManager".equals(roleIdorName)))
        {
          if (!"ReciprocalRoleReporter".equals(roleIdorName))
          {
            if (isMemberBaseProperty){              
              try
              {
                // The metadata column manager is fetched from the application context on each
                // call. A failure to parse the id is caught by the same handler and gives message
                // 5.
                MetadataColumnManager metadataColumnManager = (MetadataColumnManager)AppContext.getBean("metadataColumnManager");
                Long metadataId = Long.parseLong(roleIdorName);
                MetadataColumnBO metadataColumn = metadataColumnManager.getCtpMetadataColumnById(metadataId);
                // This fails unless the metadata column exists and its isEnable is 1. A missing,
                // deleted or disabled column gives message 5, and so does any exception while
                // parsing or looking it up.
                if ((metadataColumn == null) || (metadataColumn.getIsEnable().intValue() != 1))
                {
                  if ((metadataColumn != null) && (!Integer.valueOf(1).equals(metadataColumn.getIsDelete())))
                  {
                    if (!Integer.valueOf(1).equals(metadataColumn.getIsEnable()))
                    {
                      result[0] = Boolean.FALSE.toString();
                      result[1] = ResourceUtil.getString("workflow.flowCopyValidate.5", new Object[] { node.getName(), partyId });                          
                    }
                  }
                  else
                  {
                    result[0] = Boolean.FALSE.toString();
                    result[1] = ResourceUtil.getString("workflow.flowCopyValidate.5", new Object[] { node.getName(), partyId });
                  }
                }
              }
              catch (Throwable ex)
              {
                result[0] = Boolean.FALSE.toString();
                result[1] = ResourceUtil.getString("workflow.flowCopyValidate.5", new Object[] { node.getName(), partyId });
              }
            }
            else {
              // A numeric value is looked up as a role id. Otherwise it is looked up by name in
              // the current account, then by code through joinOrgManagerDirect.
              try {
                Long partyIdLong = Long.parseLong(roleIdorName);
                role = this.processOrgManager.getRoleById(partyIdLong);
              }
              catch (NumberFormatException e) {
                try {
                  Long accountId = AppContext.currentAccountId();
                  role = this.processOrgManager.getRoleByName(roleIdorName,accountId);
	            	  if(null == role){
	            		  // Used only when no role with that name exists in the current account.
	            		  JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect)AppContext.getBean("joinOrgManagerDirect");
	            		  role = joinOrgManagerDirect.getRoleByCode(roleIdorName,null);
	            	  }
                }
                catch (Throwable ex) {
                  logger.warn("roleIdorName不正确" + roleIdorName, e);
                }
              }
              // This fails when no role was found. A role that is invalid or has status 0 fails
              // only when its external type is Inner; other external types pass.
              if (((role == null) || (!role.isValid()) || (role.getStatus().equals(Integer.valueOf(0)))) && (null == role || role.getExternalType().intValue() == OrgConstants.ExternalType.Inner.ordinal())){
                result[0] = Boolean.FALSE.toString();
                result[1] = ResourceUtil.getString("workflow.flowCopyValidate.5", new Object[] { node.getName(), partyId });
              }
            }
          }
        }
      }
      else if ("FormField".equals(partyTypeId))
      {
        // Statuses 0, -1 and -2 fail with messages 7, 8 and 5; any other status passes. This is
        // checked only when newFormApp is a long.
        if (("FormField".equals(partyTypeId)) && (partyId != null) && (WorkflowUtil.isNotBlank(newFormApp)) && (WorkflowUtil.isLong(newFormApp)))
        {
          // The returned map must hold an Integer under "tempStatus".
          Map statusMap = this.wapi.checkNodeStatus4FormField(node, newFormApp);
      
          Integer tempStatus = (Integer)statusMap.get("tempStatus");
      
          if (tempStatus.intValue() == 0) {
            result[0] = Boolean.FALSE.toString();
            result[1] = ResourceUtil.getString("workflow.flowCopyValidate.7", new Object[] { node.getName() });
          }
          else if (tempStatus.intValue() == -1) {
            result[0] = Boolean.FALSE.toString();
            result[1] = ResourceUtil.getString("workflow.flowCopyValidate.8", new Object[] { node.getName() });
          }
          else if (tempStatus.intValue() == -2) {
            result[0] = Boolean.FALSE.toString();
            result[1] = ResourceUtil.getString("workflow.flowCopyValidate.5", new Object[] { node.getName(), partyId });
          }
        }
      }
      else if (("WFDynamicForm".equals(partyTypeId)) && 
        (WorkflowUtil.isNotBlank(newFormApp)) && (WorkflowUtil.isLong(newFormApp)) && (partyId != null)) {
        // Only the part of partyId before the first '@' is checked against the form.
        String[] s = partyId.split("@");
        // A partyId with no '@' is checked whole.
        boolean hasCfgDynamicForm = this.wapi.isCurrentFormConfigDynamicForm(newFormApp, s[0]);
        if (!hasCfgDynamicForm) {
          result[0] = Boolean.FALSE.toString();
          result[1] = ResourceUtil.getString("workflow.flowCopyValidate.20", new Object[] { node.getName() });
        }
      }

      // This runs only after a passing check. A participant whose account id does not resolve is
      // rewritten to the current account. The change is made on the node itself, so it shows up in
      // the process XML that validateTemplateXml returns.
      if ("true".equals(result[0]))
      {
        // The account is checked for every participant type that passed; an account that resolves
        // is left unchanged.
        V3xOrgAccount roleAccount = this.processOrgManager.getAccountById(party.getAccountId());
        if (null == roleAccount) {
          party.setAccountId(String.valueOf(AppContext.currentAccountId()));
        }
      }
    }

    return result;
  }

  private String getRoleShowName(String roleIdorName,Long accountId) throws BPMException
  {
    // Only NumberFormatException is caught, and it gives null; other exceptions reach the caller.
    // A null result means the five-part sender in getSubProcessSettingJson is not rewritten.
    String result = null;
    try {
      result =this.processOrgManager.getRoleShowNameByName(roleIdorName, accountId);
    }
    catch (NumberFormatException e) {
      logger.error("", e);
    }
    return result;
  }

  private String[] validatePolicy(String appName, String NPS, BPMAbstractNode node, String newFormApp, boolean isPolicyDefault) throws BPMException
  {
    String[] result = { "true", "" };
    List actors = node.getActorList();
    if ((actors != null) && (actors.size() > 0)) {
      BPMActor actor = (BPMActor)actors.get(0);
      BPMParticipant party = actor.getParty();
      String partyId = party.getId();

      // BlankNode participants pass without a policy check.
      if (!"BlankNode".equals(partyId)) {
        String policyId = node.getRentedexPolicy().getId();
        // The configured value is tested with String.contains, so a policy id found anywhere in
        // that string skips the check and passes.
        String notValidatePolicyIds = BpmAppConfig.getBpmNodePermissionCategory(appName, NPS);
        if ((policyId == null) || ("".equals(policyId.trim())) || (!notValidatePolicyIds.contains(policyId.trim()))) {
          List<Permission> permissions = null;
          String categoryName = BpmAppConfig.getBpmNodePermissionCategory(appName, NPS);
          if ((policyId == null) || ("".equals(policyId.trim()))) {
            result[0] = "false";
            result[1] = ResourceUtil.getString("workflow.flowCopyValidate.9", new Object[] { node.getName() });
          } else {
        	  try {
            	  Long formAppId = null;
            	  // A non-numeric newFormApp throws NumberFormatException here; it is logged,
            	  // permissions stays null, and the node passes r1.
            	  if (Strings.isNotBlank(newFormApp)) {
                    formAppId = Long.valueOf(newFormApp);
            	  }
            	  permissions = this.permissionManager.getPermissions4WFNodeProperties(appName,categoryName, policyId, AppContext.currentAccountId(), true, formAppId);
              }
              catch (NumberFormatException e) {
                logger.error("", e);
              }
              catch (BusinessException e) {
                logger.error("", e);
              }

              // A null or empty permission list leaves the result at passed; only a non-empty list
              // is searched.
              if ((permissions != null) && (permissions.size() > 0)) {
                boolean falg = false;
                boolean enableFlag = false;
                // An enabled permission with the same name passes. A disabled one only records
                // that a match existed.
                for (Permission permission : permissions) {
                  if ((permission != null) && (policyId.equals(permission.getName()))) {
                    if (!permission.getIsEnabled().equals(Integer.valueOf(0)))
                    {
                      falg = true;
                      break;
                    }
                    enableFlag = true;
                  }
                }

                if (falg)
                {
                  result[0] = "true";
                  result[1] = "";
                }
                else if (isPolicyDefault) {
                  // With isPolicyDefault the node passes and its policy is replaced by the
                  // category's default permission. The change is made on the node, so it appears
                  // in the process XML from validateTemplateXml.
                  result[0] = "true";
                  result[1] = "";
                  try {
                    // When no default is configured, the collaborate policy id is used for both
                    // the id and the name.
                    PermissionVO permissionVO = this.permissionManager.getDefaultPermissionByConfigCategory(categoryName,null);
                    if (permissionVO == null) {
                      node.getRentedexPolicy().setId(BPMRentedexPolicy.RENTEDEX_POLICY_COLLABORATE.getId());
                      node.getRentedexPolicy().setName(BPMRentedexPolicy.RENTEDEX_POLICY_COLLABORATE.getId());
                    } else {
                      node.getRentedexPolicy().setId(permissionVO.getName());
                      node.getRentedexPolicy().setName(permissionVO.getLabel());
                    }
                  }
                  catch (BusinessException e) {
                    logger.error("", e);
                  }
                } else {
                  result[0] = "false";
                  // Message 17 means the policy exists but is disabled; message 9 means it was not
                  // found.
                  if (enableFlag) {
                    result[1] = ResourceUtil.getString("workflow.flowCopyValidate.17", new Object[] { node.getName() });
                  } else {
                    result[1] = ResourceUtil.getString("workflow.flowCopyValidate.9", new Object[] { node.getName() });
                  }
                }
              }
            }
          }
        }
      }
  
  
      return result; }

  private Element validateCondition(String appName, BPMTransition link, Element element, String newFormApp,Map<String,WorkflowFormFieldBO> fieldMap)
          throws BPMException
  {
    boolean s = true;

    // Both plain and circle links come through here, since validateTemplateXml passes circle links
    // too.
    String expression = link.getFormCondition();
    String conditionTitle = link.getConditionTitle();
    Element element0 = DocumentHelper.createElement("r0");
    Element element0Msg = DocumentHelper.createElement("r0msg");
    String text = "true";
    String msg = "";

    // A condition link fails when either its expression or its title is blank.
    if ((expression == null) || ("".equals(expression.trim())) || (conditionTitle == null) || ("".equals(conditionTitle.trim()))) {
      text = "false";
      s = false;
      msg = ResourceUtil.getString("workflow.flowCopyValidate.14");
    } else {
      // The map should hold "success" and "msg"; a missing "success" counts as a failure for the
      // flag.
      Map<String, String> res2 = ConditionValidateUtil.validateOrgOfCondition(appName, expression, newFormApp,fieldMap);
  
      text = res2.get("success");
      msg = res2.get("msg");
      if (!"true".equals(text)) s = false;
    }
    element0.addText(text);
    element0Msg.addText(msg);
    element.add(element0);
    element.add(element0Msg);
  
    // Only r0, r0msg and the flag are written here; the caller adds the link id afterwards.
    element.addAttribute("s", String.valueOf(s));
  
    return element; }

  private String[] validateSubFlow(String appName, BPMAbstractNode node, SubProcessSetting subSetting, String newFormApp, Map<String,WorkflowFormFieldBO> fieldMap)
  throws BPMException
  {
    String[] result = { "true", "" };
    if ("start".equals(node.getId()))
      return result;
    if (subSetting != null)
    {
      // A null sender throws at the startsWith test below, so each setting needs one.
      String newflowSender = subSetting.getNewflowSender();
      List peoples = new ArrayList();
      // CurrentNode, CurrentSender and any FormField sender are not checked, and prefixes not
      // listed below also pass.
      if ((!"CurrentNode".equals(newflowSender)) && (!"CurrentSender".equals(newflowSender)) && (!newflowSender.startsWith("FormField")))
      {
        // Department_Post and Department_Role must be tested before the plain "Department" prefix,
        // which would also match them.
        if ((newflowSender.startsWith("Department_Post")) || (newflowSender.startsWith("Department_Role")))
        {
          List entityList = this.processOrgManager.getEntityByDepartmentPostorRole(newflowSender);
          if ((entityList == null) || (entityList.size() == 0)) {
            result[0] = Boolean.FALSE.toString();
            result[1] = ResourceUtil.getString("workflow.flowCopyValidate.15", new Object[] { node.getName(), newflowSender });
          }

        }
        else if ((newflowSender.startsWith("Account")) || (newflowSender.startsWith("Department")) || (newflowSender.startsWith("Level")) || (newflowSender.startsWith("Team")) || (newflowSender.startsWith("Account_Role")) || (newflowSender.startsWith("Post")))
        {
          V3xOrgEntity entity = null;
          try {
              // A sender that cannot be parsed to an id is logged and treated like a missing
              // entity, which gives message 15.
              entity = this.processOrgManager.getEntity(newflowSender);
          }
          catch (NumberFormatException e) {
              logger.info("子流程校验异常：发起者所代表的组织模型查不出来，newflowSender=" + newflowSender);
              entity = null;
          }
          if (entity == null) {
              result[0] = Boolean.FALSE.toString();
              result[1] = ResourceUtil.getString("workflow.flowCopyValidate.15", new Object[] { node.getName(), newflowSender });
          }
        }
        else if (newflowSender.startsWith("Member")) {
          // A Member sender with no resolved people returns at once with the missing-creator
          // message, so its trigger condition is not checked.
          peoples = this.processOrgManager.getMembersByTypeAndIds(newflowSender);
          if ((peoples == null) || (peoples.size() == 0)) {
            result[0] = Boolean.FALSE.toString();
            result[1] = ResourceUtil.getString("workflow.label.msg.missingCreator", new Object[] { newflowSender });
            return result;
          }

        }

      }

      // The condition check replaces both result entries, including any sender failure message set
      // above.
      if ((subSetting.getTriggerCondition() != null) && (!"".equals(subSetting.getTriggerCondition().trim()))) {
        Map<String, String> res2 = ConditionValidateUtil.validateOrgOfCondition(appName, subSetting.getTriggerCondition(), newFormApp,fieldMap);
  
        result[0] = res2.get("success");
        result[1] = res2.get("msg");
      }
    } else if ("1".equals(node.getRentedexPolicy().getNF())) {
      result[0] = Boolean.FALSE.toString();
      result[1] = ResourceUtil.getString("workflow.flowCopyValidate.16", new Object[] { node.getName() });
    } else {
      result[0] = Boolean.TRUE.toString();
      result[1] = "";
    }
    return result; }

  @Override
  public String[] getAcountExcludeElements() {
    // Any failure is logged and gives two empty strings.
    try {
      return this.processOrgManager.getAcountExcludeElements();
    }
    catch (Throwable e)
    {
      logger.error("", e);
    }return new String[] { "", "" };
  }

  @Override
  public String[] getNodeReceiveAndDealedTime(String appName, String processId,String nodeId, boolean isHistoryFlag)
  {
    // The start node has no receive or deal times, so four blanks are returned.
    if ("start".equals(nodeId)) {
      return new String[] { "", "", "", "" };
    }

    // "form" is looked up as "collaboration" and "sendInfo" as "info".
    if ("form".equals(appName)){
      appName = "collaboration";
    } else if ("sendInfo".equals(appName)) {
      appName = "info";
    }
    // Delegated with the mapped app name; workFlowHastenManager must be set.
    return this.workFlowHastenManager.getNodeReceiveAndDealedTime(appName, processId, nodeId, isHistoryFlag);
  }
  /**
   * 是否有添加节点权限分配项
   * @param appName 应用名
   * @param subAppName 子应用
   */
  @Override
  public String isNodePlicyEnable(String appName,String subAppName){
	  try{
		  	// Returns "disabled" only when the app's extension manager exists and reports false; a
		  	// missing manager or any failure gives "".
		  	WorkFlowAppExtendManager workflowAppExtendManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
			if(null == workflowAppExtendManager){
				logger.warn("应用"+appName+"没实现工作流的WorkFlowAppExtendManager接口!");
				return "";
			}
			boolean isEnable = workflowAppExtendManager.isNodePlicyEnable(subAppName);
			if(isEnable){
				return "";
			}else{
				return "disabled";
			}
	  }catch(Throwable e){
		  logger.warn(e.getMessage(), e);
	  }
	  return "";
  }
  
  @Override
  public boolean isShowNodePolicyExplain(String appName,String subAppName){
	  try{
		  	// Defaults to true when the app has no extension manager or the call fails.
		  	WorkFlowAppExtendManager workflowAppExtendManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
			if(null != workflowAppExtendManager){
				return workflowAppExtendManager.isShowNodePolicyExplain(subAppName);
			}
			logger.warn("应用"+appName+"没实现工作流的WorkFlowAppExtendManager接口!");		
	  }catch(Throwable e){
		  logger.warn(e.getMessage(), e);
	  }
	  return true;
  }
  
  @Override
  public String getNodePolicyExplainUrl(String appName,String subAppName){
	  try{
		  	// Falls back to the designer's built-in policy explanation address when the app has no
		  	// extension manager or the call fails.
		  	WorkFlowAppExtendManager workflowAppExtendManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
			if(null != workflowAppExtendManager){
				return workflowAppExtendManager.getNodePolicyExplainUrl(subAppName);
			}
			logger.warn("应用"+appName+"没实现工作流的WorkFlowAppExtendManager接口!");		
	  }catch(Throwable e){
		  logger.warn(e.getMessage(), e);
	  }
	  return "/workflow/designer.do?method=policyExplain";
  }
  
  @Override
  public boolean isShowBranchTab(String appName,String subAppName){
	  try{
		  	// Defaults to false when the app has no extension manager or the call fails.
		  	WorkFlowAppExtendManager workflowAppExtendManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
			if(null != workflowAppExtendManager){
				return workflowAppExtendManager.isShowBranchTab(subAppName);
			}
			logger.warn("应用"+appName+"没实现工作流的WorkFlowAppExtendManager接口!");		    
	  }catch(Throwable e){
		  logger.warn(e.getMessage(), e);
	  }
	  return false;
  }
  
  @Override
  public String getBranchTabName(String appName,String subAppName){
	  try{
		  	// Returns null when the app has no extension manager or the call fails;
		  	// getBranchTabUrl below does the same.
		  	WorkFlowAppExtendManager workflowAppExtendManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
			if(null != workflowAppExtendManager){
				return workflowAppExtendManager.getBranchTabName(subAppName);
			}
			logger.warn("应用"+appName+"没实现工作流的WorkFlowAppExtendManager接口!");		   
	  }catch(Throwable e){
		  logger.warn(e.getMessage(), e);
	  }
	  return null;
  }
  
  @Override
  public String getBranchTabUrl(String appName,String subAppName,String urlParams){
	  try{
		  	// urlParams is passed through to the app's extension manager unchanged.
		  	WorkFlowAppExtendManager workflowAppExtendManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
			if(null != workflowAppExtendManager){
				return workflowAppExtendManager.getBranchTabUrl(subAppName,urlParams);
			}
			logger.warn("应用"+appName+"没实现工作流的WorkFlowAppExtendManager接口!");		   
	  }catch(Throwable e){
		  logger.warn(e.getMessage(), e);
	  }
	  return null;
  }
  
  /**
   * Runs the same sender and condition checks as validateSubFlow, but keeps the two results apart.
   * vs covers the sender and vc the condition. An exception is logged and leaves whatever was
   * already set.
   */
  private Map<String, Object> validateSubFlowShow(String appName, SubProcessSetting subSetting, String newFormApp,Map<String,WorkflowFormFieldBO> fieldMap)
  throws BPMException
  {
    // Unlike validateSubFlow, the start node and the NF flag are not considered, and both results
    // stay passed when subSetting is null.
    Map result = new HashMap();
    boolean vs = true;
    boolean vc = true;

    String vsMsg ="";
    String vcMsg ="";
    try {
      if (subSetting != null)
      {
        String newflowSender = subSetting.getNewflowSender();
        List peoples = new ArrayList();
        if ((!"CurrentNode".equals(newflowSender)) && (!"CurrentSender".equals(newflowSender)) && (!newflowSender.startsWith("FormField")))
        {
          if ((newflowSender.startsWith("Department_Post")) || (newflowSender.startsWith("Department_Role")))
          {
            List entityList = this.processOrgManager.getEntityByDepartmentPostorRole(newflowSender);
            if ((entityList == null) || (entityList.size() == 0)) {
              vs = false;
              // Every sender failure here uses the missing-creator message, including the
              // Department_Post and Department_Role case that validateSubFlow reports with message
              // 15.
              vsMsg = ResourceUtil.getString("workflow.label.msg.missingCreator", new Object[] { newflowSender });
            }
  
          }
          else if ((newflowSender.startsWith("Account")) || (newflowSender.startsWith("Department")) || (newflowSender.startsWith("Level")) || (newflowSender.startsWith("Team")) || (newflowSender.startsWith("Account_Role")) || (newflowSender.startsWith("Post")))
          {
            V3xOrgEntity entity = null;
            try {
                entity = this.processOrgManager.getEntity(newflowSender);
            }
            catch (NumberFormatException e) {
                logger.info("子流程校验异常：发起者所代表的组织模型查不出来，newflowSender=" + newflowSender);
                entity = null;
            }
            if (entity == null) {
                vs = false;
                vsMsg = ResourceUtil.getString("workflow.label.msg.missingCreator", new Object[] { newflowSender });
            }
          }
          else if (newflowSender.startsWith("Member")) {
            // A Member failure does not return early here, so the trigger condition is still
            // checked and vc is set.
            peoples = this.processOrgManager.getMembersByTypeAndIds(newflowSender);
            if ((peoples == null) || (peoples.size() == 0)) {
              vs = false;
              vsMsg = ResourceUtil.getString("workflow.label.msg.missingCreator", new Object[] { newflowSender });
            }
  
          }
  
        }
  
      
        if ((subSetting.getTriggerCondition() != null) && (!"".equals(subSetting.getTriggerCondition().trim()))) {
          Map<String, String> res2 = ConditionValidateUtil.validateOrgOfCondition(appName, subSetting.getTriggerCondition(), newFormApp,fieldMap);
    
          // Boolean.valueOf gives false for a null success value or any value other than "true"
          // (ignoring case).
          vc = Boolean.valueOf(res2.get("success")).booleanValue();
          vcMsg = res2.get("msg");
        }
      }
    }
    catch (Throwable e) {
      logger.error("", e);
    }

    // getSubProcessSettingJson merges these four keys into each setting map.
    result.put("vs", Boolean.valueOf(vs));
    result.put("vc", Boolean.valueOf(vc));
    result.put("vsMsg", vsMsg);
    result.put("vcMsg", vcMsg);

    return result;
  }
  @Override
  public String[] validateTemplateXml(boolean isValidateStartNode, String appName, String categoryName,String process_xml, String formDocumentId,List<SubProcessSetting> subSettingList, boolean isPolicyDefault, boolean isSameForm) 
          throws BPMException
  {
    // The document holds one "vr" root. Each validated node adds an "n" child, each condition link
    // an "l" and each condition circle link a "cl", in that order.
    Document document = DocumentHelper.createDocument();
    Element root = DocumentHelper.createElement("vr");
    root.addAttribute("s", String.valueOf(true));
    // A null process_xml returns "true", a vr document with no children, and null as the third
    // value.
    if (process_xml != null) {
        // The parsed process is the object the checks may change, and its serialisation becomes
        // the third value.
        BPMProcess process = BPMProcess.fromXML(process_xml);
        BPMStatus start = process.getStart();
        if (start == null) {
            throw new BPMException(ResourceUtil.getString("workflow.label.msg.importNoCreator"));
        }
        Map<String,WorkflowFormFieldBO> fieldMap = new HashMap<String, WorkflowFormFieldBO>();
        // Without an extension manager for appName, or when it returns null, fieldMap stays empty
        // and the start node is not validated.
        WorkFlowAppExtendManager validateManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
        if (validateManager != null) {
            fieldMap = validateManager.getFormFieldsDefinition(appName, formDocumentId,null, null,null);
            if (null == fieldMap) {
                fieldMap = new HashMap<String,WorkflowFormFieldBO>();
            }
        }
        // Each human node whose first participant is not BlankNode gets one "n" element. For
        // example, three human nodes, one of them BlankNode, plus one type-1 link give two "n"
        // elements and one "l", and also a start element when it is validated.
        List<BPMAbstractNode> nodes = process.getActivitiesList();
        Map<String, SubProcessSetting> subSettingMap = new HashMap<String, SubProcessSetting>();
        // Only one setting per node is kept; a later setting for the same node replaces an earlier
        // one.
        if ((subSettingList != null) && (subSettingList.size() > 0)) {
            for (SubProcessSetting sub : subSettingList) {
                subSettingMap.put(sub.getNodeId(), sub);
            }
        }
        // The start node is validated only when requested and when the app reports form fields.
        if (isValidateStartNode && !fieldMap.isEmpty()) {
            Element startElement = DocumentHelper.createElement("n");
            startElement = validateNode(appName, categoryName, process.getStart(), false, null, startElement,
                    formDocumentId, fieldMap, isPolicyDefault, isSameForm);
            addElement(root, startElement);
        }
        if ((nodes != null) && (nodes.size() > 0)) {
            for (BPMAbstractNode node : nodes) {
                // Only human nodes are validated, and a BlankNode participant is skipped. A
                // process with no activities throws.
                if (!node.getNodeType().equals(BPMAbstractNode.NodeType.humen)) {
                    continue;
                }
                List actors = node.getActorList();
                // Each human node must have at least one actor.
                BPMActor actor = (BPMActor) actors.get(0);
                boolean isBlankNode = "BlankNode".equals(actor.getParty().getId());
                if (!isBlankNode) {
                    Element tempElement = DocumentHelper.createElement("n");
                    tempElement = validateNode(appName, categoryName, node, true,
                            subSettingMap.get(node.getId()), tempElement, formDocumentId, fieldMap,
                            isPolicyDefault, isSameForm);
                    addElement(root, tempElement);
                }
            }
        } else {
            throw new BPMException(ResourceUtil.getString("workflow.label.msg.importNodeWrong"));
        }
        List<BPMTransition> conditionLinkList = process.getLinks();
        if ((conditionLinkList != null) && (conditionLinkList.size() > 0)) {
            for (BPMTransition link : conditionLinkList) {
                // Only links with condition type 1 or 4 are validated: plain links as "l", circle
                // links as "cl".
                if ((link.getConditionType() != 1)
                        && (link.getConditionType() != 4)) {
                    continue;
                }
                Element tempElement = DocumentHelper.createElement("l");
                tempElement = validateCondition(appName, link, tempElement, formDocumentId,fieldMap);
                // The id is set after validateCondition, which writes only the results and the
                // flag.
                tempElement.addAttribute("id", link.getId());
                addElement(root, tempElement);
            }
        }
        List<BPMCircleTransition> conditionCircleLinkList = process.getClinks();
        if ((conditionCircleLinkList != null) && (conditionCircleLinkList.size() > 0)) {
            for (BPMCircleTransition link : conditionCircleLinkList) {
                if ((link.getConditionType() != 1)
                        && (link.getConditionType() != 4)) {
                    continue;
                }
                Element tempElement = DocumentHelper.createElement("cl");
                tempElement = validateCondition(appName, link, tempElement, formDocumentId,fieldMap);
                tempElement.addAttribute("id", link.getId());
                addElement(root, tempElement);
            }
        }
        // Serialised without a case and with the second flag false, and carrying any account ids
        // and default policies set during validation.
        process_xml = process.toXML(null, false);
    }
    // The returned array holds [0] the root's overall flag, [1] the document text without
    // newlines, and [2] the possibly adjusted process XML.
    document.add(root);
    // The regex removes each newline together with any carriage returns before it; for example
    // "a\r\nb" becomes "ab".
    return new String[] { root.attributeValue("s"), document.asXML().replaceAll("\r*\n", ""),process_xml };
  }

    @Override
    public String[] getDealTermUserName(String dealTermType, String id)
    {
        String[] resultValue = { "", "" };
        try {
            // A numeric id is treated as a member; anything else is treated as a node role name.
            if (WorkflowUtil.isLong(id)) {
                User user = this.processOrgManager.getUserById(id, false);
                // An unknown member gives two empty strings.
                if (user==null) return resultValue;
                String name = user.getName();
                resultValue[0] = name;
                resultValue[1] = ("Member|" + id);
            } else {
                // An exception here or in the lookup is logged, and entries not yet set stay
                // empty.
                Long accountId=AppContext.getCurrentUser().getAccountId();
                String name = this.processOrgManager.getRoleShowNameByName(id, accountId);
                resultValue[0] = name;
                // The DeptMember flag is changed only when it does not start the id.
                // "SenderDeptMember|1" becomes "Node|SenderDeptMember", and "SenderDeptMember|0"
                // becomes "Node|SenderDeptMember|1".
                if (id.indexOf("DeptMember|1") > 0) {
                    resultValue[1] = ("Node|" + id.replace("DeptMember|1", "DeptMember"));
                } else if (id.indexOf("DeptMember|0") > 0) {
                    resultValue[1] = ("Node|" + id.replace("DeptMember|0", "DeptMember|1"));
                } else {
                    resultValue[1] = ("Node|" + id);
                }
            } 
        }
        catch (Throwable e) {
            logger.info("", e);
        }
        return resultValue;
    }

    @Override
    public List<WorkflowMatchLogVO> getCanotAutoSkipMsgList(String key,String nodeId){
        // The lookup yields one entry at most, so the list holds zero or one item.
        WorkflowMatchLogVO workflowMatchLogVO = this.workflowMatchUserManager.getWorkflowMatchLogList(key,nodeId);
        List<WorkflowMatchLogVO> msgList = new ArrayList<WorkflowMatchLogVO>();
        if(null != workflowMatchLogVO){
            msgList.add(workflowMatchLogVO);
        }
        return msgList;
    }

    public WorkFlowMatchUserManager getWorkflowMatchUserManager() {
        return this.workflowMatchUserManager;
    }

    public void setWorkflowMatchUserManager(WorkFlowMatchUserManager workflowMatchUserManager) {
        this.workflowMatchUserManager = workflowMatchUserManager;
    }

    private WorkflowSuperNodeControlManager workflowSuperNodeControlManager;
    private FormManager formManager;

    public void setWorkflowSuperNodeControlManager(WorkflowSuperNodeControlManager workflowSuperNodeControlManager) {
        this.workflowSuperNodeControlManager = workflowSuperNodeControlManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    @Override
    public String[] getSelectPeopleParamerterValues(String appName, String subAppName, String scene, String formApp, String formName) {
        // the configuration id is what getAppNameForSelectPeople adds to the application name
        // ("template", "template_form"), else "default"
        String name = getAppNameForSelectPeople(appName, scene, formApp, formName, null);
        // The id is the part of the name after appName and its separator.
        // "collaboration_template_form" with appName "collaboration" (13 characters) is cut at 14
        // to give "template_form", while a name equal to appName gives "default".
        String id = name != null && appName != null && name.length() > appName.length() + 1 ? name.substring(appName.length() + 1) : "default";
        String[] selectPeople = BpmAppConfig.getBpmAppSelectPeople(appName, id);
        // Missing configuration gives two empty strings.
        if (selectPeople == null) {
            return new String[] { "", "" };
        }
        return selectPeople;
    }

    @Override
    public WorkflowSuperNodeControl getWorkflowSuperNodeControl(String processId, String nodeId) {
        return this.workflowSuperNodeControlManager.getWorkflowSuperNodeControl(processId, nodeId);
    }

    @Override
    public List getHistoryWorkItemList(String caseId, String processId) throws BPMException {
        // A non-numeric caseId returns an empty list without a lookup.
        if (!WorkflowUtil.isLong(caseId)) {
            return new ArrayList();
        }
        return this.itemlist.getHistoryWorkitemList(null, null, processId, Long.valueOf(caseId), null, null);
    }

    @Override
    public FormBean getCurrentEditingForm(String formApp) {
        // The editing form is fetched first and returned when formApp is blank, even if it is
        // null.
        FormBean editingForm = this.formManager.getEditingForm();
        if (Strings.isBlank(formApp)) {
            return editingForm;
        }
        // The comparison uses the id as text, so "123" matches a form whose id is 123.
        if (editingForm != null && editingForm.getId().toString().equals(formApp)) {
            return editingForm;
        }
        // Otherwise the form is loaded by id, so formApp must be numeric here.
        return this.formManager.getForm(Long.parseLong(formApp));
    }

    @Override
    public List<NodeBindFormViewBO> getNodeBindFormViewList(String appName, Long caseId, String formName, String nodeId, String formApp,
            Map<Long, NodeBindFormViewBO> nodeBindMutiFormViewMap, List<FormViewBean> views) {
        List<NodeBindFormViewBO> result = new ArrayList<NodeBindFormViewBO>();
        FormBean form = getCurrentEditingForm(formApp);
        if (form == null) {
            return result;
        }
        if (form.getFormViewList() != null) {
            for (FormViewBean view : form.getFormViewList()) {
                // Every view is also appended to the caller's views list, which serves as a second
                // output.
                views.add(view);
                NodeBindFormViewBO bo = new NodeBindFormViewBO();
                bo.setId(view.getId());
                bo.setFormName(view.getFormViewName());
                result.add(bo);
            }
        }
        // When the form data-map manager is absent, the caller's map is left untouched.
        WorkflowFormDataMapManager formDataManager = WorkflowFormDataMapInvokeManager.getAppManager("form");
        List<NodeBindFormViewBO> withOperations = formDataManager == null ? null : formDataManager.getNodeBindFormViewBOs(formApp, nodeId);
        if (withOperations != null) {
            for (NodeBindFormViewBO bo : withOperations) {
                // Entries are keyed by view id; a later entry with the same id replaces an earlier
                // one.
                nodeBindMutiFormViewMap.put(bo.getId(), bo);
            }
        }
        return result;
    }
}
