/*
 * Adds nothing to WorkitemInfo except its own serialVersionUID.
 */
package com.rentedex.ctp.workflow.po;

import net.brirozo.bpm.task.WorkitemInfo;

public class WorkitemInfoDAO extends WorkitemInfo{

    private static final long serialVersionUID = 1L;
    
}
