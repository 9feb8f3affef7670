/*
 * A work item record that hides empty data maps from readers and, on each non-null map it is
 * given, copies the logList and note entries into their inherited fields.
 */
package com.rentedex.ctp.workflow.po;

import java.util.List;
import java.util.Map;

import net.brirozo.bpm.task.WorkitemInfo;

public class HisWorkitemDAO extends WorkitemInfo {

  private static final long serialVersionUID = -817555726059262469L;

  /**
   * An empty map reads back as null, the same as a map that was never set.
   */
  @Override
  public Map getItemDataMap() {
	  return itemDataMap != null && !itemDataMap.isEmpty() ? itemDataMap : null;
  }

  /**
   * Passing null keeps the current map and fields. A missing or null logList or note entry also
   * leaves that field's previous value in place.
   */
  @Override
  public void setItemDataMap(Map itemDataMap) {
	  if(itemDataMap != null){
		 this.itemDataMap = itemDataMap;
		 if(null != itemDataMap.get("logList")){
			 this.logList = (List)itemDataMap.get("logList");
		 }
		 if(null != itemDataMap.get("note")){
			 this.note = (String)itemDataMap.get("note");
		 }
	  }
  }

}
