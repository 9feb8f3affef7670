/*
 * Holds the state of one node inside a case log: the node id, two free attributes and an integer
 * state code from the constants below. toString and getStateName give a readable label through
 * MessageUtil message keys. toXML writes the entry as an F element with N, S, A1 and A2
 * attributes, and asks the case whether the node is paused so that the stored state can be
 * overridden.
 */
package net.brirozo.bpm.engine.wapi;

import com.rentedex.ctp.workflow.util.MessageUtil;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.io.Serializable;

import net.brirozo.bpm.engine.execute.BPMCase;

public class CaseDetailLog implements Serializable{
	public static final long serialVersionUID = 1L;
    public String nodeId;
    protected String attri_1;
    protected String attri_2;
    /**
     * New entries start as STATE_NORMAL until setState is called.
     */
    protected int state = STATE_NORMAL;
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
	
    @Override
    public String toString()
    {
    	return "<节点动作:节点标识="+nodeId+";节点名称:" + this.getAttri_1() +";节点状态="+this.getStateName()+">";
    }
    /**
     * Maps each known code to its message key. Codes with no branch, such as STATE_NEEDREDO_TOME
     * (41) or STATE_SUSPENDED (61), get the STATE_NORMAL label.
     */
    private String getStateName(){
    	if(state == STATE_READY){
    		return MessageUtil.getString("CaseDetailLog.STATE_READY");
    	}else if(state == STATE_FINISHED){
    		return MessageUtil.getString("CaseDetailLog.STATE_FINISHED");
    	}else if(state == STATE_CANCEL){
    		return MessageUtil.getString("CaseDetailLog.STATE_CANCEL");
    	}else if(state == STATE_RUN){
    		return MessageUtil.getString("CaseDetailLog.STATE_RUN");
    	}else if(state == STATE_STOP){
    		return MessageUtil.getString("CaseDetailLog.STATE_STOP");
    	}else if(state == STATE_ZCDB){
    		return MessageUtil.getString("CaseDetailLog.STATE_ZCDB");
    	}else if(state == STATE_INFORM){
    		return MessageUtil.getString("CaseDetailLog.STATE_INFORM");
    	}else{
    		return MessageUtil.getString("CaseDetailLog.STATE_NORMAL");
    	}
    }
	
	public int getState(){
		return this.state;
	}
	
	public void toXML( BPMCase theCase,StringXMLElement element )
    {
    	StringXMLElement retNode = element.addElement("F");
        retNode.addAttribute("N", this.nodeId);
        // The pause check wins over the stored state, so a paused node with state 3 is written as
        // S="99" instead of "3".
        if(WorkflowApiUtil.isPauseNode(theCase, this.nodeId)){
        	retNode.addAttribute("S", "99"); // 挂起状态
        }else{
        	retNode.addAttribute("S",Integer.toString(state));
        }
        // Both attributes are written even when their values are null.
        retNode.addAttribute("A1",this.getAttri_1());
        retNode.addAttribute("A2",this.getAttri_2());
    }
	
	
	public String getAttri_1()
	{
		return this.attri_1;
	}
	
	public String getAttri_2()
	{
		return this.attri_2;
	}	
	
	public void setNodeId( String nodeId )
	{
		this.nodeId = nodeId;
	}
	
	public void setAttri_1(String attri_1){
		this.attri_1 = attri_1;
	}
	
	public void setAttri_2(String attri_2){
		this.attri_2 = attri_2;
	}
	
	public void setState( int state ){
		this.state = state;
	}
}
