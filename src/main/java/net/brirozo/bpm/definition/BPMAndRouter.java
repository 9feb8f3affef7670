/*
 * Defines an AND-router workflow node. It reads a start flag and a parallelism node id from XML,
 * writes them back as attributes "p" and "o", and reports fixed type, join and split codes. The
 * case-aware getFinishNumber counts the incoming transitions, then subtracts branches whose source
 * node is flagged isDelete, is an inform or join node outside the required states, or whose logged
 * state ends at 3 or 6. getNextNodes walks the outgoing transitions, collecting nodes of the
 * requested type and recursing through the others.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.Utils;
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
     * Defaults to true, and fromXML resets it to true when the start attribute is missing or
     * empty.
     */
    private boolean startAnd = true;

    /**
     * Starts empty, but fromXML assigns the raw attribute value without the missing-or-empty
     * handling that start gets.
     */
    private String parallelismNodeId = "";

    static final long serialVersionUID = 1L;

    public BPMAndRouter(String id, String name) {
        super(id, name);
    }

    @Override
    public int getBPMObjectType() {
        return 2;
    }
    
    @Override
    public void fromXML( Element node) {
        // The base class parses the shared node attributes before the router-specific ones are
        // read.
        super._fromXML(node);

        Map<String, String> nodeAttributeMap = Utils.getNodeAttributes(node);
        
        // A missing or empty value means true. Otherwise only "true" (any case) is true.
        String value = Utils.getAttr(nodeAttributeMap, "start");
        if (value != null && !"".equals(value)) {
            this.startAnd = Boolean.parseBoolean(value);
        } else {
            this.startAnd = true;
        }
        
        this.parallelismNodeId = Utils.getAttr(nodeAttributeMap, "parallelismNodeId");
    }

    @Override
    public void toXML(StringXMLElement retRoot, BPMCase theCase) {
        super._toXML(retRoot, theCase);
        // Written as p and o, which are not the start and parallelismNodeId names that fromXML
        // reads.
        retRoot.addAttribute("p", Boolean.toString(startAnd));
        retRoot.addAttribute("o", parallelismNodeId);
    }

    @Override
    public void toDBXML(StringXMLElement retRoot, BPMCase theCase, boolean needNull) {
        super._toDBXML(retRoot, theCase, needNull);
        // The database form uses the same p and o attributes as toXML.
        retRoot.addAttribute("p", Boolean.toString(startAnd));
        retRoot.addAttribute("o", parallelismNodeId);
    }

    @Override
    public int getJoinMode() {
        // Fixed at 1 whatever the value of startAnd.
        return 1;
    }

    @Override
    public int getSplitMode() {
        return 1;
    }

    /**
     * 0 when startAnd, otherwise 1.
     */
    @Override
    public int getFinishMode() {
        if (isStartAnd()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 计算需要完成的上游分支数，跳过已删除、知会、合并节点中未处于相应状态的分支，
     * 以及最终状态为3或6的分支
     *
     * @param theCase
     * @param context
     * @return
     */
    public int getFinishNumber(BPMCase theCase, WorkflowBpmContext context) {
        // Starts from all incoming branches and subtracts those that need not finish. For example,
        // 3 incoming with one deleted and one logged in state 3 gives 1.
        List<BPMTransition> ups = getUpTransitions();
        int finishNumber = ups.size();

        for(BPMTransition up : ups) {
            BPMAbstractNode from = up.getFrom();
            // The flag comes from the context for the source node, not from the case logs.
            String isDelete = Utils.getNodeConditionFromContext(context, from, "isDelete");
            // A branch flagged isDelete in the context counts only while its node is in state 0 or
            // 4.
            if ("true".equalsIgnoreCase(isDelete) && !Utils.isThisState(theCase, from.getId(), 0, 4)) {
                finishNumber--;
                continue;
            } else if (ObjectName.isInformObject(from) && !Utils.isThisStateInform(theCase, from, 0, 4)) {
                finishNumber--;
                continue;
            } else if (from.getNodeType().equals(BPMAbstractNode.NodeType.join) && !Utils.isThisStateInform(theCase, from, 0, 4, 2)) {
                finishNumber--;
                continue;
            }
            List<BPMCaseLog> caseLogs = theCase.getCaseLogList();
            // Stays 0 when the case logs never mention the source node, so such a branch keeps
            // counting.
            int state = 0;
            for (BPMCaseLog step : caseLogs) {
                List<CaseDetailLog> frames = step .getDetailLogList();
                // Case logs without detail entries contribute nothing.
                if (frames == null) {
                    continue;
                }
                for (CaseDetailLog frame : frames) {
                    String nodeId = frame.nodeId;
                    // The node's last logged state wins, but once it is 6, only a later state 2
                    // replaces it.
                    if (nodeId.equals(from.getId()) && (state != 6 || frame.getState() == 2)) {
                        // Example: logged states 2, 6, 3, 2 give 2 then 6. The 3 is ignored and
                        // the final 2 replaces the 6, so the branch still counts.
                        state = frame.getState();
                    }
                }
            }
            // Only the final resolved state matters. Earlier 3 or 6 entries that were later
            // overwritten do not reduce the count.
            if (state == 3 || state == 6) {
                finishNumber--;
            }
        }
        return finishNumber;
    }

    /**
     * <b>注意：</b><br>
     * 返回全部上游连线数，不过滤任何节点；
     * 需要过滤时使用 getFinishNumber(BPMCase, WorkflowBpmContext)
     * @return
     */
    @Override
    @Deprecated
    public int getFinishNumber() {
        // Counts every incoming transition, whatever the state of its source node.
        return getUpTransitions().size();
    }

    public boolean isStartAnd() {
        return startAnd;
    }

    public void setStartAnd(boolean startAnd) {
        this.startAnd = startAnd;
    }

    @Override
    public void getNextNodes(int objectType, List list, int batch, List subProcessList) {
        NodeInfo node;
        List nextLink = this.getDownTransitions();

        // With no outgoing transitions, the list is left untouched.
        if (nextLink == null || nextLink.size() == 0) {
            return;
        }

        //类型匹配的下游节点放入列表，否则继续向下查找
        for (int i = 0; i < nextLink.size(); i++) {
            BPMTransition link;
            BPMAbstractNode nextNode;
            link = (BPMTransition) nextLink.get(i);
            nextNode = link.getTo();

            // Matching nodes are added with the caller's batch. Non-matching nodes pass the same
            // list downward, so results from every depth collect in it.
            if (nextNode.getBPMObjectType() == objectType) {
                node = new NodeInfo();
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
}
