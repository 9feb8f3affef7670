/*
 * Declares stepping an affair back with a reason and prior state, and listing maps of parent nodes
 * for a node in a process; both throw BPMException.
 */
package com.rentedex.ctp.workflow.process.manager;

import com.rentedex.ctp.workflow.exception.BPMException;

import java.util.List;
import java.util.Map;

public interface WorkFlowProcessManager {

    public String stepBack(String affairId, String processId, String caseId, String appName, String backReason, String originalState) throws BPMException;
    
    public List<Map<String,String>> getAllParentNodes(String sourceNodeId,String processId) throws BPMException;
}
