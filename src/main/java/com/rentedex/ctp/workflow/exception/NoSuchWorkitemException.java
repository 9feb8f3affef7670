package com.rentedex.ctp.workflow.exception;

/**
 * Operation on a workitem was not found.
 */
public class NoSuchWorkitemException extends BPMException {

	private static final long serialVersionUID = 5893480765119661931L;
	
    private String processId;
    private Long workitemId;
    
    /**
     * Constructs an instance of <code>NoSuchWorkitemException</code> with the
     * specified detail message.
     * @param msg the detail message.
     */
    public NoSuchWorkitemException(String msg) {
        super(msg);
    }
    
    /**
     * processId and workitemId stay null when only a message is given, and toString then prints
     * them as null.
     */
    public NoSuchWorkitemException(Throwable cause, String processId, Long workitemId) {
        super(cause);
        this.processId = processId;
        this.workitemId = workitemId;
    }

    public String getProcessId() {
        return processId;
    }

    public Long getWorkitemId() {
        return workitemId;
    }

    /**
     * Lists only the two ids; the message and cause from the superclass are left out of this text.
     */
    @Override
    public String toString() {
        return "NoSuchWorkitemException [processId=" + processId + ", workitemId="
                + workitemId + "]";
    }
    
}
