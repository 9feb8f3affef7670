package net.brirozo.bpm.engine.wapi;

import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.io.Serializable;
import java.util.List;

/**
 * 流程实例中一个工作事项的日志（流程图上查看处理过程用）：事项、节点、处理人、批次、状态、
 * 事项的创建与更新时间（毫秒）和事项的处理日志。
 */
public class CaseWorkItemLog implements Serializable {

    private static final long serialVersionUID = 6616360564617451962L;

    protected long caseId;
    protected Long workitemId;
    protected String workitemName;
    protected long workitemSort;
    protected String nodeId;
    protected long batch;
    protected String actionState;
    protected long itemCreateDate;
    protected long itemUpdateDate;
    protected List logList;
    private String performer;

    public long getCaseId() {
        return caseId;
    }

    public Long getWorkitemId() {
        return workitemId;
    }

    public String getWorkitemName() {
        return workitemName;
    }

    public long getWorkitemSort() {
        return workitemSort;
    }

    public String getNodeId() {
        return nodeId;
    }

    public long getBatch() {
        return batch;
    }

    public String getActionState() {
        return actionState;
    }

    public long getItemCreateDate() {
        return itemCreateDate;
    }

    public long getItemUpdateDate() {
        return itemUpdateDate;
    }

    public List getLogList() {
        return logList;
    }

    public String getPerformer() {
        return performer;
    }

    public void setPerformer(String performer) {
        this.performer = performer;
    }

    /**
     * 写成 root 下的一个 item 元素，日志为其下的 log 元素（动作、时间毫秒、说明）。
     */
    public void toXML(StringXMLElement root) {
        StringXMLElement item = root.addElement("item");
        item.addAttribute("caseId", caseId);
        item.addAttribute("workitemId", workitemId == null ? "" : String.valueOf(workitemId));
        item.addAttribute("name", workitemName == null ? "" : workitemName);
        item.addAttribute("nodeId", nodeId == null ? "" : nodeId);
        item.addAttribute("performer", performer == null ? "" : performer);
        item.addAttribute("batch", batch);
        item.addAttribute("sort", workitemSort);
        item.addAttribute("actionState", actionState == null ? "" : actionState);
        item.addAttribute("createDate", itemCreateDate);
        item.addAttribute("updateDate", itemUpdateDate);
        if (logList != null) {
            for (Object o : logList) {
                if (o instanceof WorkItemLog) {
                    WorkItemLog l = (WorkItemLog) o;
                    StringXMLElement e = item.addElement("log");
                    e.addAttribute("action", l.getAction());
                    e.addAttribute("datetime", l.getDatetime() == null ? 0L : l.getDatetime().getTime());
                    e.addAttribute("note", l.getNote() == null ? "" : l.getNote());
                }
            }
        }
    }
}
