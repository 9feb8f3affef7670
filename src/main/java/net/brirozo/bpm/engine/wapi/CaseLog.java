package net.brirozo.bpm.engine.wapi;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 流程实例的一条日志：动作、时间、节点（标识、名称）、备注，以及该步各节点的明细（CaseDetailLog）。
 */
public class CaseLog implements Serializable {
	private static final long serialVersionUID = 1L;

	protected List<CaseDetailLog> detailLogList;
	protected int action;
	protected int caseId;
	protected Date datetime;
	protected String nodeId;
	protected String note;
	protected String nodeName;

	public List<CaseDetailLog> getDetailLogList() {
		return detailLogList;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getCaseId() {
		return caseId;
	}

	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}

	public Date getDatetime() {
		return datetime;
	}

	public void setDatetime(Date datetime) {
		this.datetime = datetime;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
}
