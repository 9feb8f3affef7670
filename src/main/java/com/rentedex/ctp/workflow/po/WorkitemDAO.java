/*
 * Extends WorkitemInfo so that its item data map also fills other fields: setItemDataMap stores
 * the map and copies its "logList" and "note" entries into the inherited fields. cloneWithNewId
 * copies through clone2 and then replaces id, process id and case id.
 */
package com.rentedex.ctp.workflow.po;

import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.wapi.WorkItem;
import net.brirozo.bpm.task.WorkitemInfo;

public class WorkitemDAO  extends WorkitemInfo{
    private static final long serialVersionUID = -7993503725402421392L;

    public Map getItemDataMap() {
        // An empty map reads as null, so callers cannot tell empty data from missing data.
        return (itemDataMap != null && !itemDataMap.isEmpty()) ? 
                itemDataMap : null;
    }
    
    @SuppressWarnings("rawtypes")
    @Override
    public WorkItem cloneWithNewId(long newId, String processId, long caseId) {
        WorkitemDAO item = new WorkitemDAO();
        clone2(item);
        item.id = newId;
        item.processId = processId;
        item.caseId = caseId;
        return item;
    }
    
    
    /**
     * 设置内部Map，并从中取出logList和note
     */
    public void setItemDataMap(Map itemDataMap) {
        this.itemDataMap = itemDataMap;
        if(null != itemDataMap){
            if(null!=itemDataMap.get("logList")){
                this.logList = (List) itemDataMap.get("logList");
                // Called only when a log list was just taken from the map.
                this.doActionState();
            }
            if(null!=itemDataMap.get("note")){
                this.note = (String)itemDataMap.get("note");
            }
        }
    }

}
