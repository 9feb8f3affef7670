/*
 * A work item record whose data map arrives as a blob. setItemDataMap2 keeps the bytes and, when
 * they are non-null and WorkflowUtil returns a non-null object, casts that object to Map. It then
 * hands the map to the parent's setItemDataMap, which also picks out logList and note.
 */
package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.workflow.util.WorkflowUtil;

import java.util.Map;

public class HisHistoryWorkitemBLOBDAO extends HisHistoryWorkitemDAO
{
	private static final long serialVersionUID = 1L;

	private byte[] itemDataMap2;

	public byte[] getItemDataMap2() {
		return itemDataMap2;
	}

	public void setItemDataMap2(byte[] itemDataMap2) {
		this.itemDataMap2 = itemDataMap2;
		if(null != this.itemDataMap2){
		Object object = WorkflowUtil.getObjectFromBlob(itemDataMap2);
		if(null != object){
			Map map = (Map) object;
			this.setItemDataMap(map);
		}
		}
	}
}
