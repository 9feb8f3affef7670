package com.rentedex.apps.m1.common.bo.workflow;

import com.rentedex.apps.m1.common.vo.workflow.MFlowNodeItem;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.permission.manager.PermissionManager;
import com.rentedex.ctp.organization.manager.OrgManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMProcess;

/**
 * Turns a flow into the nodes the mobile client (M1) draws.
 */
public class MWorkFlowUtils {

    /**
     * The nodes of the flow for the mobile client: the start, the activities, the end. The state of
     * an activity comes from nodesStatus (activity id to state) when the case runs.
     */
    public static List<MFlowNodeItem> getListNodeItem(String policyCategory, BPMProcess process, Long accountId,
            boolean isWaitSend, Map nodesStatus, Map nodesItemsStatus, PermissionManager permissionManager,
            OrgManager orgManager) {
        List<MFlowNodeItem> nodes = new ArrayList<MFlowNodeItem>();
        if (process == null) {
            return nodes;
        }
        nodes.add(item(process.getStart() == null ? "start" : process.getStart().getId(),
                process.getStart() == null ? null : process.getStart().getName(), "start", null));
        List activities = process.getActivitiesList();
        if (activities != null) {
            for (Object o : activities) {
                BPMAbstractNode node = (BPMAbstractNode) o;
                Object state = isWaitSend || nodesStatus == null ? null : nodesStatus.get(node.getId());
                nodes.add(item(node.getId(), node.getName(), "activity", state == null ? null : String.valueOf(state)));
            }
        }
        nodes.add(convertEndNode(null));
        return nodes;
    }

    /** the start node of a new flow, named after the current user */
    public static MFlowNodeItem convertNewStartNode(OrgManager orgManager) {
        User user = AppContext.getCurrentUser();
        return item("start", user == null ? null : user.getName(), "start", null);
    }

    /** the end node; a null name gives the plain end node */
    public static MFlowNodeItem convertEndNode(String name) {
        return item("end", name, "end", null);
    }

    private static MFlowNodeItem item(String id, String name, String type, String state) {
        MFlowNodeItem item = new MFlowNodeItem();
        item.setId(id);
        item.setName(name);
        item.setType(type);
        item.setState(state);
        return item;
    }
}
