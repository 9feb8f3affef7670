/*
 * A state node in a process definition that keeps the base node's XML handling and reports fixed
 * join and split modes of 0 and object type 9. createStatus copies its id, name and description
 * into an API Status. getNextNodes walks downstream transitions and collects the nearest
 * successors of a requested object type, recursing through nodes of other types.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.util.List;

import net.brirozo.bpm.engine.wapi.NodeInfo;
import net.brirozo.bpm.engine.wapi.Status;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * 表示状态的节点
 */
public class BPMStatus extends BPMAbstractNode {
    static Log log = LogFactory.getLog(BPMStatus.class);

    static final long serialVersionUID = 1L;

    public BPMStatus(String id, String name) {
        super(id, name);
    }

    public void fromXML(Element node) {
        super.fromXML(node);
    }

    public void toXML(StringXMLElement retRoot) {
        super.toXML(retRoot);
    }

    public int getJoinMode() {
        return 0;
    }

    public int getSplitMode() {
        return 0;
    }

    public int getBPMObjectType() {
        return 9;
    }

    /**
     * 生成状态的 API 表现
     * 
     * @return
     */
    public Status createStatus() {
        // A new Status on every call, holding only id, name and description.
        Status status = new Status();
        status.id = this.getId();
        status.name = this.getName();
        status.desc = this.getDesc();
        return status;
    }

    public String getReturnPageTemplate() {
        return "";
    }

    public String getStartPageTemplate() {
        return "";
    }

    /**
     * 沿下行连线查找指定类型的后续节点
     * @param objectType 要获取的下一节点是角色节点还是人员节点
     * @param list 传出参数，返回查找的node
     * @param batch 从第几层开始找
     */
    public void getNextNodes(int objectType, List list, int batch, List subProcessList) {
        List nextLink = this.getDownTransitions();
        // No downstream transitions means nothing is added; list is left as passed in.
        if (nextLink == null || nextLink.size() == 0) {
            return;
        }

        for (int i = 0; i < nextLink.size(); i++) {
            BPMTransition link = (BPMTransition) nextLink.get(i);
            BPMAbstractNode nextNode = (BPMAbstractNode) link.getTo();
            // 看下一节点是不是所要类型的节点。
            if (nextNode.getBPMObjectType() == objectType) {
                NodeInfo node = new NodeInfo();
                node.id = nextNode.getId();
                node.name = nextNode.getName();
                node.desc = nextNode.getDesc();
                // batch is passed unchanged through the recursion, so every node found carries the
                // caller's batch value.
                node.batch = batch;
                list.add(node);
            } else {
                // Non-matching nodes continue the search with their own getNextNodes, so the walk
                // passes through intermediate nodes of other types.
                nextNode.getNextNodes(objectType, list, batch, subProcessList);
            }
        }
    }

}
