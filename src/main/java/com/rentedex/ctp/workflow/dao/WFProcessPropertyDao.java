/*
 * Declares storage for process property records, found by a record id or by a process id, with
 * single and list forms of insert and update.
 */
package com.rentedex.ctp.workflow.dao;

import com.rentedex.ctp.workflow.po.WFProcessProperty;

import java.util.List;

public interface WFProcessPropertyDao {

    public void insertProcessProperty(WFProcessProperty wfProcessProperty);

    public void insertProcessProperty(List<WFProcessProperty> wfProcessProperties);

    public void deleteProcessPropertyById(Long id);

    /**
     * Deletes by the owning process id rather than by the record's own id, so it may remove
     * several records.
     */
    public void deleteProcessPropertyByProcessId(Long processId);

    public void deleteProcessProperty(WFProcessProperty wfProcessProperty);

    public void updateProcessProperty(WFProcessProperty wfProcessProperty);

    public void updateProcessProperty(List<WFProcessProperty> wfProcessProperties);

    public WFProcessProperty getProcessPropertyById(Long id);

    /**
     * May return several records for one process id, unlike the two single-record lookups that
     * follow.
     */
    public List<WFProcessProperty> findProcessPropertyByProcessId(Long processId);

    public WFProcessProperty getTemplateProcessPropertyByProcessId(Long processId);

    public WFProcessProperty getCaseProcessPropertyByProcessId(Long processId);

}
