/*
 * Stores MainProcessAwakenRequest records through DBAgent: saveOrUpdate writes one record by its
 * id, getAll loads every record, and deleteMainProcessAwakenRequestDao removes those matching a
 * main process and node.
 */
package com.rentedex.ctp.workflow.dao.impl;

import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.workflow.dao.MainProcessAwakenRequestDao;
import com.rentedex.ctp.workflow.po.MainProcessAwakenRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainProcessAwakenRequestDaoImpl implements MainProcessAwakenRequestDao {

    @Override
    public void saveOrUpdate(MainProcessAwakenRequest mainProcessAwakenRequest) {
        // Loads by id first, so an existing row is updated and an unknown id is inserted as a new
        // row.
        MainProcessAwakenRequest mainProcessAwakenRequest2 = DBAgent.get(MainProcessAwakenRequest.class,
                mainProcessAwakenRequest.getId());
        if (null != mainProcessAwakenRequest2) {
            DBAgent.update(mainProcessAwakenRequest);
        } else {
            DBAgent.save(mainProcessAwakenRequest);
        }
    }

    @Override
    public List<MainProcessAwakenRequest> getAll() {
        String sql = " from MainProcessAwakenRequest ";
        return DBAgent.find(sql);
    }

    @Override
    public void deleteMainProcessAwakenRequestDao(String processId, String nodeId) {
        // processId and nodeId bind to mainProcessId and mainNodeId, and every row matching both
        // is deleted in one statement.
        String sql = " delete from MainProcessAwakenRequest where mainProcessId=:mainProcessId and mainNodeId=:mainNodeId";
        Map<String, Object> nameParameters = new HashMap<String, Object>();
        nameParameters.put("mainProcessId", processId);
        nameParameters.put("mainNodeId", nodeId);
        DBAgent.bulkUpdate(sql, nameParameters);
    }

}
