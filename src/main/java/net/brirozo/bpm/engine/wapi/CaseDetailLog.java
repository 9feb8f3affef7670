/*
 * Records one node's action within a case log: the node id, a state code and two extra text
 * attributes. toString renders a readable line, with the state name looked up through MessageUtil.
 * toXML writes the same data as attributes of an F child element.
 */
package net.brirozo.bpm.engine.wapi;

import com.rentedex.ctp.workflow.util.MessageUtil;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.io.Serializable;

public class CaseDetailLog implements Serializable {
	public static final long serialVersionUID=1;
	public String nodeId;
	
	protected String attri_1;
	
	protected String attri_2;
	
	public String toString(){
		StringBuilder s = new StringBuilder();
		s.append("<节点动作").append(":");
		s.append("节点标识").append("=").append(nodeId).append(";");
		// The label presents attri_1 as the node name.
		s.append("节点名称").append(":").append(getAttri_1()).append(";");
		s.append("节点状态").append("=").append(getStateName());
		s.append(">");
		return s.toString();
	}
	
	/**
	 * Only seven codes have their own message key. Any other value, including STATE_NORMAL,
	 * STATE_NEEDREDO_TOME (41) and STATE_SUSPENDED (61), falls through to the STATE_NORMAL text.
	 */
	private String getStateName() {
		if(state == CaseDetailLog.STATE_READY){
			return MessageUtil.getString("CaseDetailLog.STATE_READY");
		}else	if(state == CaseDetailLog.STATE_FINISHED){
			return MessageUtil.getString("CaseDetailLog.STATE_FINISHED");
		}else	if(state == CaseDetailLog.STATE_CANCEL){
			return MessageUtil.getString("CaseDetailLog.STATE_CANCEL");
		}else	if(state == CaseDetailLog.STATE_RUN){
			return MessageUtil.getString("CaseDetailLog.STATE_RUN");
		}else	if(state == CaseDetailLog.STATE_STOP){
			return MessageUtil.getString("CaseDetailLog.STATE_STOP");
		}else	if(state == CaseDetailLog.STATE_ZCDB){
			return MessageUtil.getString("CaseDetailLog.STATE_ZCDB");
		}else	if(state == CaseDetailLog.STATE_INFORM){
			return MessageUtil.getString("CaseDetailLog.STATE_INFORM");
		}else{
			return MessageUtil.getString("CaseDetailLog.STATE_NORMAL");
		}
	}
	
	/**
	 * Starts as STATE_NORMAL, which is 1, until code in this package or a subclass changes it.
	 */
	protected int state = CaseDetailLog.STATE_NORMAL;
	
	public static final int STATE_NORMAL = 1;
	public static final int STATE_READY = 2;
	public static final int STATE_FINISHED = 3;
	public static final int STATE_CANCEL = 4;
	public static final int STATE_RUN = 5;
	public static final int STATE_STOP = 6;
	public static final int STATE_ZCDB = 7;
	public static final int STATE_INFORM = 8;
	public static final int STATE_NEEDREDO_TOME = 41;	
	public static final int STATE_SUSPENDED = 61; 

	
	public int getState() {
		return state;
	}
	
	public void toXML(StringXMLElement element){
		StringXMLElement retNode = element.addElement("F");
		retNode.addAttribute("N",nodeId);
		// S stores the raw code, for example "3" for STATE_FINISHED, and not the localized name.
		retNode.addAttribute("S",Integer.toString(state));
		retNode.addAttribute("A1",getAttri_1());
		retNode.addAttribute("A2",getAttri_2());	
}
	
	public String getAttri_1(){
		return attri_1;
	}
	
	public String getAttri_2(){
		return attri_2;
	}
}
