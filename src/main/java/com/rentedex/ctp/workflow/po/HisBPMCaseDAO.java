/*
 * Serializable BPMCase subclass with a fixed serialVersionUID and no members of its own.
 */
package com.rentedex.ctp.workflow.po;

import java.io.Serializable;

import net.brirozo.bpm.engine.execute.BPMCase;

public class HisBPMCaseDAO extends BPMCase implements Serializable {
    /** @serial */
    public static final long serialVersionUID = 6159098060913698656L;
   
}
