/*
 * A work item record that stores whatever data map it is given, including null, and derives
 * logList and note from it. A debug log line is written on every set. An empty stored map reads
 * back as null.
 */
package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.List;
import java.util.Map;

import net.brirozo.bpm.task.WorkitemInfo;

import org.apache.commons.logging.Log;

public class HistoryWorkitemDAO extends WorkitemInfo
{
	private static final Log log = CtpLogFactory.getLog(HistoryWorkitemDAO.class);

	@Override
	public Map getItemDataMap() {
		return itemDataMap!=null && !itemDataMap.isEmpty() ? itemDataMap : null;
	}

	/**
	 * Unlike the His variants, null replaces the current map here. doActionState, inherited from
	 * WorkitemInfo, runs only when a non-null logList entry has just replaced logList, and it runs
	 * before note is read. A non-String note throws ClassCastException.
	 */
	@Override
	public void setItemDataMap(Map itemDataMap) {
		log.debug("setItemDataMap:=" + itemDataMap);
	    this.itemDataMap = itemDataMap;
	    if(itemDataMap != null){
	      if (null != itemDataMap.get("logList")) {
	        this.logList = (List) itemDataMap.get("logList");
	        this.doActionState();
	      }
	    	if(null != itemDataMap.get("note")){
				this.note = (String)itemDataMap.get("note");
			}
	    }
	}
}
