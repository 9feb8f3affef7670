/*
 * Declares storage for main-process awaken requests: save or update one, read all, and delete one
 * by its main and sub process ids.
 */
package com.rentedex.ctp.workflow.dao;

import com.rentedex.ctp.workflow.po.MainProcessAwakenRequest;

import java.util.List;

public interface MainProcessAwakenRequestDao {
    public void saveOrUpdate(MainProcessAwakenRequest mainProcessAwakenRequest);

    public List<MainProcessAwakenRequest> getAll();

    public void deleteMainProcessAwakenRequestDao(String mainProcessId, String subProcessId);
}
