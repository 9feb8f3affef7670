/*
 * Serializable subclass of BPMCase that adds no fields or behavior of its own.
 */
package com.rentedex.ctp.workflow.po;

import java.io.Serializable;

import net.brirozo.bpm.engine.execute.BPMCase;

public class BPMCaseDAO extends BPMCase implements Serializable{

	private static final long serialVersionUID = 1L;

}
