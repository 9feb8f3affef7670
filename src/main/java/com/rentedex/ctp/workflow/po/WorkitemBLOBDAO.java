/*
 * Extends WorkitemDAO with a raw byte-array copy of the item data; setting it deserializes the
 * bytes through WorkflowUtil.getObjectFromBlob and passes the resulting map to setItemDataMap,
 * which also fills logList and note.
 */
package com.rentedex.ctp.workflow.po;

import com.rentedex.ctp.workflow.util.WorkflowUtil;

import java.util.Map;

public class WorkitemBLOBDAO extends WorkitemDAO {

    private static final long serialVersionUID = 1L;
    
    private byte[] itemDataMap2;

    public byte[] getItemDataMap2() {
        return itemDataMap2;
    }

    /**
     * 设置BLOB数据，并解析为内部Map
     */
    public void setItemDataMap2(byte[] itemDataMap2) {
        this.itemDataMap2 = itemDataMap2;
        if (null != this.itemDataMap2) {
            Object object = WorkflowUtil.getObjectFromBlob(itemDataMap2);
            // Null bytes or a null result leave the map set earlier unchanged.
            if (object != null) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) object;
                // 保存内部map
                this.setItemDataMap(map);
            }
        }
    }
    
}
