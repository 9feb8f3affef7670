/*
 * Records the progress of one BPMCase into a single BPMCaseLog and echoes each change to the debug
 * log. Most on* methods append a BPMCaseDetailLog holding a node or link id and a numeric code, so
 * entries build up in call order. The case and activity methods instead overwrite the log's
 * action, node id and node name, so only the last such call's values remain on this object.
 * clearLogDetail is the one method that also changes the logs kept on the case itself.
 */
package com.rentedex.ctp.workflow.engine.log;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.List;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActivity;
import net.brirozo.bpm.definition.BPMStatus;
import net.brirozo.bpm.definition.BPMTransition;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.log.BPMCaseDetailLog;
import net.brirozo.bpm.engine.log.BPMCaseLog;

import org.apache.commons.logging.Log;

public class Recorder
{
  private static Log log = CtpLogFactory.getLog(Recorder.class);

  /**
   * Created from the case in the constructor and changed by the recording methods below.
   */
  private BPMCaseLog caseLog;
  private static int id = 0;
  private BPMCase theCase;

  public Recorder(BPMCase theCase) {
    this.caseLog = new BPMCaseLog(theCase);
    this.theCase = theCase;
    id += 1;
  }

  public void onNodeReady(BPMAbstractNode node)
  {
    // Detail code 2. onNodeTakeBack writes the same code, so entries from the two methods look
    // alike in the detail list.
    BPMCaseDetailLog detailLog = new BPMCaseDetailLog(node.getId(), 
      2);
    this.caseLog.addDetailLog(detailLog);
    log.debug(this.caseLog.toString() + " -- " + detailLog.toString()); }

  public void onNodeRun(BPMAbstractNode node) {
    BPMCaseDetailLog detailLog = new BPMCaseDetailLog(node.getId(), 
      5);
    this.caseLog.addDetailLog(detailLog);
    log.debug(this.caseLog.toString() + " -- " + detailLog.toString()); }

  public void onNodeFinished(BPMAbstractNode node) {
    BPMCaseDetailLog detailLog = new BPMCaseDetailLog(node.getId(), 
      3);
    this.caseLog.addDetailLog(detailLog);
    log.debug(this.caseLog.toString() + " -- " + detailLog.toString()); }


  /**
   * 会签 需要判断会签完成 （标准）
   * @param node
   */
  public void onNodeInformFinished(BPMAbstractNode node) {
      BPMCaseDetailLog detailLog = new BPMCaseDetailLog(node.getId(), 
        8);
      this.caseLog.addDetailLog(detailLog);
      log.debug(this.caseLog.toString() + " -- " + detailLog.toString());
  }

  @Deprecated
  public void onNodeRemoved(BPMAbstractNode node)
  {
  }
  
  public void onNodeStoped(BPMAbstractNode node)
  {
      // A null node is ignored, with nothing added and nothing logged.
      if(node!=null){
        BPMCaseDetailLog detailLog = new BPMCaseDetailLog(node.getId(),
                6);
        this.caseLog.addDetailLog(detailLog);
        log.debug(this.caseLog.toString() + " -- " + detailLog.toString()); 
      }
  }
  
  public void onNodeZcdb(BPMAbstractNode node)
  {
      BPMCaseDetailLog detailLog = new BPMCaseDetailLog(node.getId(),
              7);
      this.caseLog.addDetailLog(detailLog);
      log.debug(this.caseLog.toString() + " -- " + detailLog.toString());
    
  }

  
  public void onNodeTakeBack(BPMAbstractNode node)
  {
    // Same code 2 as onNodeReady.
    BPMCaseDetailLog detailLog = new BPMCaseDetailLog(node.getId(),
           2);
    this.caseLog.addDetailLog(detailLog);
    log.debug(this.caseLog.toString() + " -- " + detailLog.toString()); 
  }

  public void clearLogDetail(BPMAbstractNode node) {
    // Removes the node's entries first from this recorder's log, then from each log in the case's
    // list. A null list is skipped.
    this.caseLog.clearDetailLog(node);
    List<BPMCaseLog> list = this.theCase.getCaseLogList();
    if (list != null) {
      for (int i = 0; i < list.size(); ++i) {
        BPMCaseLog l = list.get(i);
        l.clearDetailLog(node);
      }
    }
  }

  public void onTransition(BPMTransition link) {
    // The entry is keyed by the link id, not a node id, and uses code 5 like onNodeRun. The debug
    // message reads both endpoints, so a link without a from or to node throws
    // NullPointerException after the entry has been added.
    BPMCaseDetailLog detailLog = new BPMCaseDetailLog(link.getId(), 5);
    this.caseLog.addDetailLog(detailLog);
    BPMAbstractNode fromNode = link.getFrom();
    BPMAbstractNode toNode = link.getTo();

    log.debug("连线(" + link.getId() + ")迁移动作:从节点" + 
      fromNode.getId() + "-" + fromNode.getName() + "," + 
      "迁移到节点" + toNode.getId() + "-" + toNode.getName());
  }

  public void CaseFinished(BPMAbstractNode node)
  {
    // Node id and name are set to empty strings, so the record points at no node.
    this.caseLog.setAction(9);
    this.caseLog.setNodeId("");
    this.caseLog.setNodeName("");
    log.debug(this.caseLog.toString() + " -- " + "Case Finished");
  }

  public void StartCase(String startUserId, BPMStatus status, String linkId) {
    this.caseLog.setAction(1);
    // Node id and name come from the start status.
    this.caseLog.setNodeId(status.getId());
    this.caseLog.setNodeName(status.getName());

    log.debug(this.caseLog.toString());
  }

  public void FinishActivity(BPMActivity activity, String statusId, String userId) {
    // Picks the action from the activity's object type: 6 gives 8, 5 gives 7, 10 gives 6, 12 gives
    // 5, and any other type gives 2. For example, type 10 records action 6. userId is then stored
    // as the note.
    if (activity.getBPMObjectType() == 6)
      this.caseLog.setAction(8);
    else if (activity.getBPMObjectType() == 5)
      this.caseLog.setAction(7);
    else if (activity.getBPMObjectType() == 10)
      this.caseLog.setAction(6);
    else if (activity.getBPMObjectType() == 12)
      this.caseLog.setAction(5);
    else {
      this.caseLog.setAction(2);
    }
    this.caseLog.setNodeId(activity.getId());
    this.caseLog.setNodeName(activity.getName());
    this.caseLog.setNote(userId);
    log.debug(this.caseLog.toString());
  }

  public void CancelActivity(BPMActivity activity) {
    this.caseLog.setAction(3);
    this.caseLog.setNodeId(activity.getId());
    this.caseLog.setNodeName(activity.getName());

    log.debug(this.caseLog.toString());
  }  
  public void StopActivity(BPMAbstractNode activity) {
    this.caseLog.setAction(10);
    // Action 10 is set even for a null activity. In that case node id and name keep the values
    // from the previous call.
    if(activity!=null){
        this.caseLog.setNodeId(activity.getId());
        this.caseLog.setNodeName(activity.getName());
    }
    log.debug(this.caseLog.toString());
  }
  public void zcdbActivity(BPMActivity activity){
      this.caseLog.setAction(11);
      this.caseLog.setNodeId(activity.getId());
      this.caseLog.setNodeName(activity.getName());

      log.debug(this.caseLog.toString());
  }
  @Deprecated
  public void _takeBackActivity(BPMActivity activity) {
    this.caseLog.setAction(12);
    this.caseLog.setNodeId(activity.getId());
    this.caseLog.setNodeName(activity.getName());

    log.debug(this.caseLog.toString());
  }

  public void SetReadyNode(BPMActivity activity, String nextNodeId)
  {
    // Unlike the other action setters, this writes no debug line.
    this.caseLog.setAction(4);
    this.caseLog.setNodeId(activity.getId());
    this.caseLog.setNodeName(activity.getName());
  }

  public void onNodeToMeReady(BPMAbstractNode node) {
    // Detail code 41, which no other method here uses.
    BPMCaseDetailLog detailLog = new BPMCaseDetailLog(node.getId(), 41);
    this.caseLog.addDetailLog(detailLog);
    log.debug(this.caseLog.toString() + " -- " + detailLog.toString());
  }
  
  public void onNodeSuspend(BPMAbstractNode node){
    BPMCaseDetailLog detailLog = new BPMCaseDetailLog(node.getId(), 61);
    this.caseLog.addDetailLog(detailLog);
    log.debug(this.caseLog.toString() + " -- " + detailLog.toString()); 
  }
}
