/*
 * Defines a router node that joins and splits its branches in mode 1 and works out how many
 * incoming branches must finish before it moves on. fromXML reads the start and parallelismNodeId
 * attributes, and toDBXML writes them back under the short keys p and o after the parent's
 * attributes. getFinishNumber weighs each incoming transition against the case's state, its logs
 * and the context, and getNextNodes walks the outgoing transitions to collect nodes of a wanted
 * type.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.log.BPMCaseLog;
import net.brirozo.bpm.engine.wapi.CaseDetailLog;
import net.brirozo.bpm.engine.wapi.NodeInfo;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

import org.dom4j.Element;

public class BPMAndRouter extends BPMActivity {
    /**
     * Selects the finish mode, true giving 0 and false giving 1; it stays true unless the XML
     * carries a non-blank start attribute.
     */
    private boolean startAnd = true;
    public BPMAndRouter(String id, String name) {
        super(id, name);
    }

    public int getBPMObjectType() {
        return 2;
    }

    public void fromXML(Element node) {
        super._fromXML(node);
        Map<String, String> nodeAttributeMap = WorkflowApiUtil.getNodeAttributes(node);
        String startValue = getValue(nodeAttributeMap,"start");
        // Boolean.parseBoolean reads anything but a case-insensitive true as false, so start="yes"
        // switches startAnd off, while a blank value keeps the current setting.
        if(Strings.isNotBlank(startValue)){
            this.startAnd = Boolean.parseBoolean(startValue);
        }
        this.parallelismNodeId = getValue(nodeAttributeMap, "parallelismNodeId");
    }

    public void toXML(StringXMLElement retRoot, BPMCase theCase) {
        toDBXML(retRoot, theCase, true);
    }

    public void toDBXML(StringXMLElement retRoot, BPMCase theCase,
            boolean needNull) {
        super._toDBXML(retRoot, theCase, needNull);
        addAttr(retRoot, "p", Boolean.toString(startAnd), needNull);
        addAttr(retRoot, "o", parallelismNodeId, needNull);
    }

    public int getJoinMode() {
        return 1;
    }

    public int getSplitMode() {
        return 1;
    }

    @Override
    public int getFinishMode() {
        return startAnd ? 0 : 1;
    }

    /**
     * Starts from the number of incoming transitions and takes one off for each source that is not
     * expected to arrive. The branches are tested in order and only the first matching one
     * applies, so with three incoming transitions, one discounted join source and one paused
     * source, the result is 2.
     */
    public int getFinishNumber(BPMCase theCase, WorkflowBpmContext context) {
        List ups = getUpTransitions();
        int finishNumber = ups.size();
        for (int i = 0; i < ups.size(); i++){
            BPMTransition up = (BPMTransition)ups.get(i);
            BPMAbstractNode from = up.getFrom();
            //如果此前节点，表单在这个时候修改掉，就出不来了，需要在此处单独考虑
            String isDelete = WorkflowApiUtil.getNodeConditionFromContext(context,from, "isDelete");
            if ("true".equalsIgnoreCase(isDelete) && !WorkflowApiUtil.isThisState(theCase, from.getId() , 0, 4)) {
                finishNumber --;
            } else if (ObjectName.isInformObject(from) && !WorkflowApiUtil.isThisStateInform(theCase, from , 0, 4)) {
                //如果是知会节点且不处于指定状态，那么finishNumber-1
                finishNumber --;
            }else if(from.getNodeType().equals(BPMAbstractNode.NodeType.join)&& !WorkflowApiUtil.isThisStateInform(theCase, from , 0, 4, 2)){
                finishNumber -- ;
            }else if(WorkflowApiUtil.isPauseNode(theCase,from.getId()) && !context.isPreSend()){//暂存待办(前置发起的时候也需要考虑暂存待办)
                continue;
            }else{
                List<BPMCaseLog> caseLogs = theCase.getCaseLogList();
				int state = 0;
                // Scans the detail frames of every log entry in list order for this source and
                // skips entries without frames; a source with no frames leaves state at 0 and
                // stays counted.
                for(BPMCaseLog step : caseLogs) {
                    List<CaseDetailLog> frames = step.getDetailLogList();
                    if(frames == null) {
                        continue;
                    }
                    for(CaseDetailLog frame : frames) {
                        String nodeId = frame.nodeId;
                        if (nodeId.equals(from.getId())  ) {
                            //取该节点最后记录的状态，状态6仅在遇到状态2时被覆盖
                            if(state != 6 || frame.getState() == 2) {
                                state = frame.getState();
                            }
                        }
                    }
                }
                if(state == 3 || state == 6) {
                    finishNumber--;
                }
            }
        }
        return finishNumber;
    }

    /**
     * Returns the raw count of incoming transitions without consulting any case state.
     */
    @Deprecated
    public int getFinishNumber() {
        List ups = getUpTransitions();
        int finishNumber = ups.size();
        return finishNumber;
    }

    public boolean isStartAnd() {
        return startAnd;
    }

    public void setStartAnd(boolean startAnd) {
        this.startAnd = startAnd;
    }

    /*
     * (non-Javadoc)
     *
     * @see net.brirozo.bpm.definition.BPMAbstractNode#getNextNodes(int,
     * java.util.List, int, java.util.List)
     */
    public void getNextNodes(int objectType, List list, int batch,
            List subProcessList) {
        List nextLink = getDownTransitions();
        if(nextLink == null || nextLink.size() == 0) {
            return;
        }
        for(int i = 0; i < nextLink.size(); i++) {
            BPMTransition link = (BPMTransition) nextLink.get(i);
            BPMAbstractNode nextNode = link.getTo();
            // A matching target is recorded with the caller's batch and not searched further; any
            // other target is asked for its own next nodes, so the search passes through nodes of
            // other types until it reaches the wanted one.
            if(nextNode.getBPMObjectType() == objectType) {
                NodeInfo node = new NodeInfo();
                node.id = nextNode.getId();
                node.name = nextNode.getName();
                node.desc = nextNode.getDesc();
                node.batch = batch;
                list.add(node);
            } else {
                nextNode.getNextNodes(objectType, list, batch, subProcessList);
            }
        }
    }

    public String getParallelismNodeId() {
        return parallelismNodeId;
    }

    public void setParallelismNodeId(String parallelismNodeId) {
        this.parallelismNodeId = parallelismNodeId;
    }

    private String parallelismNodeId = "";
    static final long serialVersionUID = 1;
    @Override
    public Map<String, String> getBpmObjectDefaultAttr(){
        Map<String, String> map = super.getBpmObjectDefaultAttr();
        // Empty defaults for the same p and o keys that toDBXML writes.
        map.put("p","");
        map.put("o","");
        return map;
    }
}
