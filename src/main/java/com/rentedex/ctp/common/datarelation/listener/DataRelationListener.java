/*
 * Reacts to template save events by rewriting the data relation markers stored on workflow nodes,
 * then saving the matching configuration. The workflow id and module type come from the history
 * record when present, otherwise from the template itself, and plan templates are skipped. The
 * stored process XML is parsed, and every activity plus the start node is visited. Each node id is
 * collected, and each two-part DR marker is reduced and recorded. The rewritten XML is written
 * back before dataRelationManager.saveConfigs receives the marker map, node ids and workflow id.
 */
package com.rentedex.ctp.common.datarelation.listener;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.datarelation.manager.DataRelationManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateHistory;
import com.rentedex.ctp.common.template.event.TemplateSaveEvent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.ListenEvent;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.engine.execute.BPMCase;

/**
 * 数据关联 Listener
 * 
 */
public class DataRelationListener {

  /**
   * Injected through its setter and must be set before any event arrives.
   */
  private DataRelationManager dataRelationManager;

  private WorkflowApiManager wapi;

  @ListenEvent(event = TemplateSaveEvent.class)
  public void saveTemplateEvent(TemplateSaveEvent event) throws BusinessException {

    // Nothing to read when the event has neither a source nor a history.
    if (event.getSource() == null && event.getHistory() == null) { return; }

    Long workflowId = null;
    Integer moduleType = null;

    // History takes precedence over the template source when both are present.
    if (event.getHistory() != null) {
      CtpTemplateHistory history = event.getHistory();
      workflowId = history.getWorkflowId();
      moduleType = history.getModuleType();
    } else {
      CtpTemplate template = (CtpTemplate) event.getSource();
      workflowId = template.getWorkflowId();
      moduleType = template.getModuleType();
    }

    // 排除计划
    if (workflowId == null || Integer.valueOf(ApplicationCategoryEnum.plan.getKey()).equals(moduleType))
      return;

    // Without a stored process template, the event ends with no changes.
    ProcessTemplete processTemplate = wapi.selectProcessTemplateById(workflowId);

    if (processTemplate == null)
      return;

    Map<String, String> keyMap = new HashMap<String, String>();

    // 保存工作流上节点
    List<String> nodeIds = new ArrayList<String>();

    BPMProcess process = BPMProcess.fromXML(processTemplate.getWorkflow());

    List<BPMAbstractNode> nodes = new ArrayList<BPMAbstractNode>();
    nodes.addAll(process.getActivitiesList());
    // The start node is added so that its DR marker is handled too.
    nodes.add(process.getStart());

    if (Strings.isNotEmpty(nodes)) {
      for (BPMAbstractNode node : nodes) {
        // Every node id is collected, whether or not it carries a marker.
        nodeIds.add(node.getId());
        String dr = node.getRentedexPolicy().getDR();
        if (Strings.isNotEmpty(dr)) {
          // For "abc,xyz" the DR becomes "abc" and the map gets abc→xyz. For "abc,-1" the DR
          // becomes "" and the map gets abc→-1. Values without exactly two parts are left
          // untouched and not recorded.
          String[] _dr = dr.split(",");
          if (_dr.length == 2) {
            String dr2Process = _dr[0];
            if ("-1".equals(_dr[1])) {
              dr2Process = "";
            }
            node.getRentedexPolicy().setDR(dr2Process);

            // If two nodes share a first part, the later node's second part replaces the earlier
            // one.
            keyMap.put(_dr[0], _dr[1]);
          }
        }

      }
    }

    BPMCase theCase = null;
    processTemplate.setWorkflow(process.toDBXML(theCase, true));

    // The template is written back even when no marker changed.
    wapi.updateProcessTemplate(processTemplate);

    if (process != null) {
      // Runs only after the workflow update, so the configurations match the rewritten nodes.
      dataRelationManager.saveConfigs(keyMap, nodeIds, workflowId);
    }

  }

  /**
   * Must be called before events are handled, because saveTemplateEvent uses this field without a
   * null check.
   */
  public void setDataRelationManager(DataRelationManager dataRelationManager) {
    this.dataRelationManager = dataRelationManager;
  }

  public WorkflowApiManager getWapi() {
    return wapi;
  }

  public void setWapi(WorkflowApiManager wapi) {
    this.wapi = wapi;
  }

}
