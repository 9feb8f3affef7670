/*
 * Dispatches workflow super node calls to action beans of type BaseSuperNodeAction, keyed by node
 * ID. init scans AppContext for these beans. It puts each into a static map from node ID to action
 * and adds an id/name SuperNodeBean to a static list; both are shared by all instances. Each
 * execute, confirm, cancel and URL method finds the action in that map by the bean's ID and passes
 * its arguments through. Calling init again overwrites map entries but appends duplicate entries
 * to the list.
 */
package com.rentedex.ctp.workflow.supernode.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.workflow.supernode.BaseSuperNodeAction;
import com.rentedex.ctp.workflow.supernode.ISuperNodeAction;
import com.rentedex.ctp.workflow.supernode.SuperNodeActionUrl;
import com.rentedex.ctp.workflow.supernode.SuperNodeResponse;
import com.rentedex.ctp.workflow.supernode.beans.SuperNodeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * class定义超级节点管理器
 * 
 *
 */
public class ClassDefSuperNodeManager extends AbstractSuperNodeManager {

  private static final Log logger = CtpLogFactory.getLog(ClassDefSuperNodeManager.class);
  
  
  //超级节点执行器
  private static Map<String,ISuperNodeAction> superNodeMap = new HashMap<String,ISuperNodeAction>();
  /**
   * getAll returns this list object itself, so a change made by any caller is seen by all.
   */
  private static List<SuperNodeBean>  superNodes = new ArrayList<SuperNodeBean>(10);
  
  public ClassDefSuperNodeManager() {
    
  }
  
  @Override
  public void init() {
    //查找超级节点
    Map<String,BaseSuperNodeAction> initMap = AppContext.getBeansOfType(BaseSuperNodeAction.class);
    Set<String> keys = initMap.keySet();
    for (String beanName: keys) {
      BaseSuperNodeAction superNodeAction = initMap.get(beanName);
      String superNodeId = superNodeAction.getNodeId();
      logger.info("加载 Class配置 超级节点执行类:"+superNodeId+", "+superNodeAction.getClass().getName());
      // If two beans report the same node ID, the later one replaces the first in the map, but
      // both stay in the list.
      superNodeMap.put(superNodeId, superNodeAction);
      
      SuperNodeBean superNode = new SuperNodeBean();
      superNode.setId(superNodeAction.getNodeId());
      superNode.setName(superNodeAction.getNodeName());
      superNodes.add(superNode);
    }
  }
  
  private ISuperNodeAction getBaseSuperNodeAction(String beanId) {
    ISuperNodeAction action = superNodeMap.get(beanId);
    // With assertions disabled an unknown ID returns null here, and the caller's next call on it
    // throws NullPointerException.
    assert action!=null;
    return action;
  }
  
 
  @Override
  public String getManagerName() {
    return "SpringConfigSuperNodeManager";
  }

  @Override
  public List<SuperNodeBean> getAll() {
    return superNodes;
  }
  
  @Override
  public SuperNodeBean get(String id){
    SuperNodeBean returnSuperNode = null;
    // Linear scan by ID that returns the first match. With nodes "a" and "b" loaded, get("c")
    // checks both and returns null.
    for (SuperNodeBean s:superNodes) {
      if (s.getId().equals(id)) {
        returnSuperNode = s;
        break;
      }
    }
    return returnSuperNode;
  }
  
  @Override
  public List<SuperNodeBean> findByFormId(Long formAppId) {
    // The form ID is ignored, so every form is offered all class-defined nodes.
    return getAll();
  }

  /**
   * 执行超级节点提交动作
   */
  @Override
  public SuperNodeResponse executeAction(SuperNodeBean superNode, String token, String activityId, Map<String, Object> params) {
    ISuperNodeAction action = getBaseSuperNodeAction(superNode.getId());
    return action.executeAction(token, activityId, params);
  }
  
  @Override
  public void executeCancleAction(SuperNodeBean superNode, String token, String activityId, Map<String, Object> params) {
    ISuperNodeAction action = getBaseSuperNodeAction(superNode.getId());
    action.cancelAction(token, activityId, params);
  }
  
  
  @Override
  public SuperNodeResponse confirmAction(SuperNodeBean superNode, String token, String activityId, Map<String, Object> params) {
    ISuperNodeAction action = getBaseSuperNodeAction(superNode.getId());
    return action.confirmAction(token, activityId, params);
  }
  
  @Override
  public void cancelAction(SuperNodeBean superNode, String token, String activityId, Map<String, Object> params) {
    ISuperNodeAction action = getBaseSuperNodeAction(superNode.getId());
    action.cancelAction(token, activityId, params);
  }

  @Override
  public SuperNodeActionUrl formatConfigURL(SuperNodeBean superNode, String activityId) {
    ISuperNodeAction action = getBaseSuperNodeAction(superNode.getId());
    // The config URL is built from the activity ID alone; the display URL below also gets the
    // token.
    return action.getActionConfigUrl(activityId);
  }

  @Override
  public SuperNodeActionUrl formatConfigDisplayURL(SuperNodeBean superNode, String token, String activityId) {
  
    ISuperNodeAction action = getBaseSuperNodeAction(superNode.getId());
    return action.getActionConfigDisplayUrl(token, activityId);
  }

 

 

}
