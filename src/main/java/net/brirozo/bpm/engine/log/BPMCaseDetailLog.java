/*
 * Builds a case detail log entry by writing inherited fields: the constructor records node id and
 * state, and the attribute setters may follow.
 */
package net.brirozo.bpm.engine.log;

import net.brirozo.bpm.engine.wapi.CaseDetailLog;

public class BPMCaseDetailLog extends CaseDetailLog {
	public static final long serialVersionUID = 1L;

	/**
	 * attri_1 and attri_2 stay null until set.
	 */
	public BPMCaseDetailLog(String nodeId, int state) {
		// Assigns through the public setters, so a subclass overriding them also runs here.
		setNodeId(nodeId);
		setState(state);
	}
	
	public void setNodeId(String value) {
		this.nodeId = value;
	}
	
	public void setState(int value) {
		this.state = value;
	}
	
	public void setAttri_1(String value){
		this.attri_1 = value;
	}
	
	public void setAttri_2(String value){
		this.attri_2 = value;
	}
}
