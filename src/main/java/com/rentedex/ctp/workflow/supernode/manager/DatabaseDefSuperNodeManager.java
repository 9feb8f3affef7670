/*
 * Serves super nodes whose definitions are rows read through WorkflowDBSuperNodeManager and whose
 * logic lives in BaseDBSuperNodeAction beans keyed by action ID. init fills a static map of those
 * beans, shared by all instances. Each action call reloads the row by its numeric ID, reads its
 * action ID and takes the bean from the map. Lookups turn rows into SuperNodeBean through
 * transDBAction, and list lookups skip deleted rows. Config URLs come from JSON stored on the row
 * and are marked as coming from the database. The row manager must be set before any method reads
 * rows.
 */
package com.rentedex.ctp.workflow.supernode.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.engine.enums.BPMRentedexPolicySetting;
import com.rentedex.ctp.workflow.supernode.BaseDBSuperNodeAction;
import com.rentedex.ctp.workflow.supernode.ISuperNodeAction;
import com.rentedex.ctp.workflow.supernode.SuperNodeActionUrl;
import com.rentedex.ctp.workflow.supernode.SuperNodeResponse;
import com.rentedex.ctp.workflow.supernode.beans.SuperNodeBean;
import com.rentedex.ctp.workflow.supernode.enums.SuperNodeEnums;
import com.rentedex.ctp.workflow.supernode.po.WorkflowDBSuperNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * 数据库配置超级节点管理器
 * 
 *
 */
public class DatabaseDefSuperNodeManager extends AbstractSuperNodeManager {
  
  /**
   * Null until the setter runs; every method that reads rows throws NullPointerException before
   * that.
   */
  private WorkflowDBSuperNodeManager workflowDBSuperNodeManager;
  
  private static final Log logger = CtpLogFactory.getLog(DatabaseDefSuperNodeManager.class);
  
  //超级节点执行器
  private static Map<String,BaseDBSuperNodeAction> dbSuperNodeAction = new HashMap<String,BaseDBSuperNodeAction>();
  
  
   public void setWorkflowDBSuperNodeManager(WorkflowDBSuperNodeManager workflowDBSuperNodeManager) {
    this.workflowDBSuperNodeManager = workflowDBSuperNodeManager;
  }
  
  private SuperNodeBean transDBAction(WorkflowDBSuperNode node) {
    SuperNodeBean bean = new SuperNodeBean();
    bean.setId(String.valueOf(node.getId()));
    bean.setName(node.getNodeName());
    bean.setNodeDesc(node.getNodeDesc());
    // A row with no process mode is treated as unblocking.
    bean.setProcessMode(node.getProcessMode()==null?SuperNodeEnums.BlockModel.UNBLOCK.key():node.getProcessMode().intValue());
    bean.setInterveneMemberId(node.getInterveneMemberId());
    bean.setShowSort(node.getShowSort());
    bean.setConfigURL(node.getConfigURL());
    bean.setConfigDisplayURL(node.getConfigDisplayURL());
    bean.setDelete(node.getDelete());
    if(node.getTolerantModel()!=null){
        bean.setTolerantModel(Integer.valueOf(node.getTolerantModel()));
    }
    if(node.getWfNodeAttr()!=null){
      // The node attributes are stored as a JSON object, and only its stepBackType entry is read.
      Map<String,String> nodeAttr = (Map<String,String>) JSONUtil.parseJSONString(node.getWfNodeAttr(), Map.class);
      String stepBackFlag = nodeAttr.get("stepBackType");
      // Comparing from the constant side lets a missing stepBackType, which is null, pass without
      // error. Any value other than the cannot-back code leaves canStepBack at the bean's own
      // default.
      if(BPMRentedexPolicySetting.StepBackType.CANNOT_BACK.getCode().equals(stepBackFlag)){
        bean.setCanStepBack(false);
      }
    }
    return bean;
  }
  
  private ISuperNodeAction getDbAction(SuperNodeBean superNode) {
    String superNodeId = superNode.getId();
    // The node ID must parse as a long, or Long.valueOf throws NumberFormatException. A missing
    // row throws NullPointerException on the next line. An action ID with no registered bean gives
    // null.
    WorkflowDBSuperNode dbSuperNode =  workflowDBSuperNodeManager.get(Long.valueOf(superNodeId));
    String actionId =  dbSuperNode.getActionId();
    return dbSuperNodeAction.get(actionId);
  }
   
  @Override
  public void init() {
    Map<String,BaseDBSuperNodeAction> dbMap = AppContext.getBeansOfType(BaseDBSuperNodeAction.class);
    // A null or empty bean map leaves the registry empty, so every later action lookup returns
    // null.
    if(dbMap != null && !dbMap.isEmpty()){
        for(BaseDBSuperNodeAction action : dbMap.values()){
            logger.info("加载 DB 超级节点执行类:"+action.getActionId()+", "+action.getClass().getName());
            // Beans with the same action ID overwrite each other, and the last one loaded wins.
            dbSuperNodeAction.put(action.getActionId(), action);
        }
    }
  }

  @Override
  public String getManagerName() {
    return "DatabaseDefSuperNodeManager";
  }

  @Override
  public List<SuperNodeBean> getAll() {
    return this.findByFormId(null);
  }

  @Override
  public SuperNodeBean get(String id) {
    SuperNodeBean bean = null;
    // Returns null for an unknown numeric ID; a non-numeric ID throws NumberFormatException.
    WorkflowDBSuperNode dbSuperNode =  workflowDBSuperNodeManager.get(Long.valueOf(id));
    if(dbSuperNode != null){
      bean = transDBAction(dbSuperNode);
    }
    return bean;
  }

  @Override
  public List<SuperNodeBean> findByFormId(Long formAppId) {
    List<SuperNodeBean> superNodes = null;
    List<WorkflowDBSuperNode> dbNodes = workflowDBSuperNodeManager.findDBSuperNodes(formAppId);
    if(Strings.isNotEmpty(dbNodes)){
      superNodes = new ArrayList<SuperNodeBean>(dbNodes.size());
      for(WorkflowDBSuperNode node : dbNodes){
        // A null delete flag counts as not deleted. With three rows of which one has delete true,
        // the result holds two beans.
        if(node.getDelete() != null && node.getDelete()){
          continue;
        }
        superNodes.add( transDBAction(node));
      }
    }
    if(superNodes == null){
      // The empty list is immutable, so callers must not add to the result when no rows were
      // found.
      superNodes = Collections.emptyList();
    }
    return superNodes;
  }

  @Override
  public SuperNodeResponse executeAction(SuperNodeBean superNode, String token, String activityId, Map<String, Object> params) {
    ISuperNodeAction action =  getDbAction(superNode);
    String actionExt = null;
    WorkflowDBSuperNode node =  workflowDBSuperNodeManager.get(Long.valueOf(superNode.getId()));
    if(node != null){
      actionExt = node.getActionExt();
    }
    // Writes the row's extension data into the caller's params map, replacing any value already
    // under that key, so the map must accept put.
    params.put(SuperNodeEnums.ActionParam.ACTIONEXT.key(), actionExt);
    return action.executeAction( token,  activityId, params);
  }
  
  @Override
  public void executeCancleAction(SuperNodeBean superNode, String token, String activityId, Map<String, Object> params) {
    ISuperNodeAction action =  getDbAction(superNode);
    String actionExt = null;
    WorkflowDBSuperNode node =  workflowDBSuperNodeManager.get(Long.valueOf(superNode.getId()));
    if(node != null){
      actionExt = node.getActionExt();
    }
    // Cancel gets the same extension data as execute; confirmAction and cancelAction below pass
    // params on without it.
    params.put(SuperNodeEnums.ActionParam.ACTIONEXT.key(), actionExt);
    action.cancelAction( token,  activityId, params);
  }
  
  @Override
  public SuperNodeResponse confirmAction(SuperNodeBean superNode, String token, String activityId, Map<String, Object> params) {
    ISuperNodeAction action =  getDbAction(superNode);
    return  action.confirmAction( token,  activityId, params);
  }
  
  @Override
  public void cancelAction(SuperNodeBean superNode, String token, String activityId, Map<String, Object> params) {
    ISuperNodeAction action =  getDbAction(superNode);
     action.cancelAction( token,  activityId, params);
  }
  
  @Override
  public SuperNodeActionUrl formatConfigURL(SuperNodeBean superNode, String activityId) {
    // The row must exist or this throws NullPointerException. A blank stored URL makes the method
    // return null, and the activity ID is not used.
    WorkflowDBSuperNode node =  workflowDBSuperNodeManager.get(Long.valueOf(superNode.getId()));
    String url = node.getConfigURL();
    SuperNodeActionUrl actionURL = null;
    if(Strings.isNotBlank(url)){
      actionURL = JSONUtil.parseJSONString(url, SuperNodeActionUrl.class);
    }
    if(actionURL != null){
      actionURL.setDBActionURL(true);//数据库配置的URL数据
    }
    return actionURL;
  }
  @Override
  public SuperNodeActionUrl formatConfigDisplayURL(SuperNodeBean superNode,String token, String activityId) {
    WorkflowDBSuperNode node =  workflowDBSuperNodeManager.get(Long.valueOf(superNode.getId()));
    // Same as formatConfigURL but reads the display URL column; the token and the activity ID are
    // not used.
    String url = node.getConfigDisplayURL();
    SuperNodeActionUrl actionURL = null;
    if(Strings.isNotBlank(url)){
      actionURL = JSONUtil.parseJSONString(url, SuperNodeActionUrl.class);
    }
    if(actionURL != null){
      actionURL.setDBActionURL(true);//数据库配置的URL数据
    }
    return actionURL;
  }

}
