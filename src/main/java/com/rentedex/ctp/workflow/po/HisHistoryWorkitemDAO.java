/*
 * A work item record that treats an empty item data map like a missing one and pulls logList and
 * note out of the map whenever a non-null map is set.
 */
package com.rentedex.ctp.workflow.po;

import java.util.List;
import java.util.Map;

import net.brirozo.bpm.task.WorkitemInfo;

public class HisHistoryWorkitemDAO extends WorkitemInfo
{
	private static final long serialVersionUID = -2920158044778256001L;

	/**
	 * Returns null for both a null map and an empty map, so callers only need one check.
	 */
	@Override
	public Map getItemDataMap() {
		return itemDataMap != null && !itemDataMap.isEmpty()? itemDataMap : null;
	}

	/**
	 * A null argument is ignored and the previous map stays. A non-null note value that is not a
	 * String makes the cast throw ClassCastException.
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
