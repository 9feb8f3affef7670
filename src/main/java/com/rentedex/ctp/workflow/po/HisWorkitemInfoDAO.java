/*
 * Declares no members, so it behaves exactly like WorkitemInfo under a separate type name.
 */
package com.rentedex.ctp.workflow.po;

import net.brirozo.bpm.task.WorkitemInfo;

public class HisWorkitemInfoDAO extends WorkitemInfo {

}
