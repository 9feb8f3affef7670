/*
 * Holds one case log entry, stamped with the current time when built; the second constructor also
 * attaches the entry to the given case. Detail logs go into the inherited list, which is created
 * on first use, and can be dropped per node.
 */
package net.brirozo.bpm.engine.log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.CaseDetailLog;
import net.brirozo.bpm.engine.wapi.CaseLog;

public class BPMCaseLog extends CaseLog{
	
	public static final long serialVersionUID=1;
	
	public BPMCaseLog(){
		setDatetime(new Date());
	}
	
	public BPMCaseLog(BPMCase theCase) {
		setDatetime(new Date());
		// Runs after the timestamp is set, so the case receives an entry that already has its
		// time; theCase must not be null.
		theCase.addCaseLog(this);
	}
	public void addDetailLog(CaseDetailLog detailLog){
		if (detailLog == null) return;
		if(detailLogList == null){
			detailLogList = new ArrayList();
		}
		detailLogList.add(detailLog);
	}
	
	public void setAction(int action) {
		this.action = action;
	}
	@Deprecated
	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}
	public void setDatetime(java.util.Date datetime) {
		this.datetime = datetime;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * Builds a filtered list and swaps it in, so a list fetched earlier stays unchanged. Entries
	 * with a null nodeId are kept, and node must not be null.
	 */
	public void clearDetailLog(BPMAbstractNode node) {
		if(detailLogList == null || detailLogList.size() == 0){
			return;
		}
		List<CaseDetailLog> detailLogListTmp = new ArrayList();
		for(int i=0;i<detailLogList.size();i++){
			CaseDetailLog detailLog = detailLogList.get(i);
			String nodeId = detailLog.nodeId;
			if(!node.getId().equals(nodeId)){
				detailLogListTmp.add(detailLog);
			}
		}
		detailLogList = detailLogListTmp;

	}

}
