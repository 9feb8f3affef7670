/*
 * Records one case log entry, stamping the current time at construction and optionally handing
 * itself to a case through addCaseLog. Detail entries accumulate in detailLogList, which is
 * created on the first add. clearDetailLog rebuilds that list without the entries of a given node.
 * The setters write the inherited fields directly.
 */
package net.brirozo.bpm.engine.log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.engine.execute.BPMCase;
import net.brirozo.bpm.engine.wapi.CaseDetailLog;
import net.brirozo.bpm.engine.wapi.CaseLog;

public class BPMCaseLog extends CaseLog {
    public static final long serialVersionUID = 1L;

	public BPMCaseLog()
	{
		super();
		setDatetime(new Date());
	}
	
    public BPMCaseLog( BPMCase theCase)
    {
    	super();
    	setDatetime(new Date());
    	// Registers the entry with the case as the last constructor step, after the timestamp is
    	// set.
    	theCase.addCaseLog( this );
    }
    
    public void addDetailLog( CaseDetailLog detailLog ) 
    {
    	// Null details are ignored, so this method never adds a null entry.
    	if( detailLog  == null )
    		return;
    	if( detailLogList == null ){
    		detailLogList = new ArrayList<CaseDetailLog>();
    	}
    	detailLogList.add( detailLog );
    }	 	
    
	// set action type
	@Override
	public void setAction(int action)	
	{
		this.action = action;
	}
	/**
	 * @deprecated
	 */
	@Override
	@Deprecated
    public void setCaseId( int caseId )
    {
    	this.caseId = caseId;
    }
    
    @Override
    public void setDatetime( Date  date )
    {
    	this.datetime = date;
    }
    
    
	@Override
	public void setNodeId(String nodeId)	
	{
		this.nodeId = nodeId;
	}
	
    @Override
    public void setNote( String note)
    {
    	this.note = note;
    }
    
    @Override
    public void setNodeName( String nodeName )
    {
    	this.nodeName = nodeName;
    }
    
    public void clearDetailLog(BPMAbstractNode node){
    	if( detailLogList == null || detailLogList.size() == 0)
    		return;
    	// Builds a new list rather than removing in place. Entries whose nodeId differs from
    	// node.getId() are kept, so an entry with a null nodeId is kept too.
    	List<CaseDetailLog> detailLogListTmp = new ArrayList<CaseDetailLog>();
    	for( int i=0; i<detailLogList.size(); i++ ) 
    	{
    		CaseDetailLog detailLog = detailLogList.get(i);
    		String nodeId = detailLog.nodeId;
    		if( !node.getId().equals(nodeId) ) {
    		    detailLogListTmp.add(detailLog);
    		}
    	}
    	detailLogList = detailLogListTmp ;
    }

}
