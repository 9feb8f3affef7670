/*
 * Defines a workflow-engine business exception that carries a symbolic error code and optional
 * message arguments rather than fixed message text. Callers pass one of the code constants,
 * optionally with arguments, and getMessage resolves the code through MessageUtil each time the
 * message is read. When no code was set, as with the Throwable-wrapping constructor, it falls back
 * to the superclass message.
 */
package com.rentedex.ctp.workflow.exception;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.workflow.util.MessageUtil;

/**
 * RAP引擎异常
 * 
 */
public class BPMException extends BusinessException
{

    /**
     * Null only when the exception was built from a Throwable; that decides which branch
     * getMessage takes.
     */
    private String exceptionCode;
    /**
     * Stays null when only a code is given, which makes getMessage use the plain lookup instead of
     * formatting.
     */
    private Object args[];
    /**
     * Each constant's value is the key handed to MessageUtil, so changing a value changes which
     * message text is found.
     */
    public static final String EXCEPTION_CODE_DATABASE_ERROR = "DATABASE_ERROR";
    public static final String EXCEPTION_CODE_DATABASE_NOT_EXSIT = "DATABASE_NOT_EXSIT";
    public static final String EXCEPTION_CODE_TABLE_NOT_EXSIT = "TABLE_NOT_EXSIT";
    public static final String EXCEPTION_CODE_DATABASE_MAP_ERROR = "DATABASE_MAP_ERROR";
    public static final String EXCEPTION_CODE_NEED_DATABASE = "NEED_DATABASE";
    public static final String EXCEPTION_CODE_SYSTEM_ERROR = "SYSTEM_ERROR";
    public static final String EXCEPTION_CODE_PROCESS_EXITE = "PROCESS_EXITE";
    public static final String EXCEPTION_CODE_CASE_NOT_EXITE = "CASE_NOT_EXITE";
    public static final String EXCEPTION_CODE_STATUS_NOT_EXITE_IN_PROCESS = "STATUS_NOT_EXITE_IN_PROCESS";
    public static final String EXCEPTION_CODE_DATAFIELD_NOT_EXITE_IN_PROCESS = "DATAFIELD_NOT_EXITE_IN_PROCESS";
    public static final String EXCEPTION_CODE_READYACTIVITY_NOT_EXITE_IN_CASE = "READYACTIVITY_NOT_EXITE_IN_CASE";
    public static final String EXCEPTION_CODE_PROCESS_NOT_EXITE_IN_RUN = "PROCESS_NOT_EXITE_IN_RUN";
    public static final String EXCEPTION_CODE_ACCESS_DENY = "ACCESS_DENY";
    public static final String EXCEPTION_CODE_START_PROCESS_NOT_FOUND = "START_PROCESS_NOT_FOUND";
    public static final String EXCEPTION_CODE_XML_ERROR = "XML_ERROR";
    public static final String EXCEPTION_CODE_NEED_INPUT_DATA = "NEED_INPUT_DATA";
    public static final String EXCEPTION_CODE_NEED_OUTPUT_DATA = "NEED_OUTPUT_DATA";
    public static final String EXCEPTION_CODE_ACTION_ERROR = "ACTION_ERROR";
    public static final String EXCEPTION_CODE_IO_ERROR = "IO_ERROR";
    public static final String EXCEPTION_CODE_WORKITEM_NOT_EXITE = "WORKITEM_NOT_EXITE";
    public static final String EXCEPTION_CODE_LINK_NOT_EXITE = "LINK_NOT_EXITE";
    public static final String EXCEPTION_CODE_SESSIONFLOW_NEED_DATAMAP = "SESSIONFLOW_NEED_DATAMAP";
    public static final String EXCEPTION_CODE_ENGINE_DOMAIN_NOT_EXIST = "ENGINE_DOMAIN_NOT_EXIST";
    public static final String EXCEPTION_CODE_INVALID_CLASS = "INVALID_CLASS";
    public static final String EXCEPTION_CODE_DATATYPE_NOT_EXITE = "DATATYPE_NOT_EXITE";
    public static final String EXCEPTION_CODE_DATATYPE_NOT_DATABASE = "DATATYPE_NOT_DATABASE";
    public static final String EXCEPTION_CODE_DATA_FORMAT_ERROR = "DATA_FORMAT_ERROR";
    public static final String EXCEPTION_CODE_TIMER_ERROR = "TIMER_ERROR";
    public static final String EXCEPTION_CODE_MESSAGE_ERROR = "MESSAGE_ERROR";
    public static final String EXCEPTION_CODE_WORKITEM_NOT_READY_STATE = "WORKITEM_NOT_READY_STATE";
    public static final String EXCEPTION_CODE_COMPILE_ERROR = "COMPILE_ERROR";
    public static final String EXCEPTION_CODE_NEED_EVENT = "NEED_EVENT";
    public static final String EXCEPTION_CODE_WORKITEM_STATE_ERROR = "WORKITEM_STATE_ERROR";
    
    /**
     * No code is stored here, so getMessage and getExceptionCode fall back to the wrapped cause's
     * message and null.
     */
    public BPMException(Throwable exception)
    {
        super(exception);
    }

    public BPMException(String exceptionCode)
    {
    	this.exceptionCode = exceptionCode;
    }

    /**
     * A literal null as the second argument selects this overload, since Object[] is more specific
     * than Object, leaving args null.
     */
    public BPMException(String exceptionCode, Object args[])
    {
    	this.exceptionCode = exceptionCode;
        this.args = args;
    }

    /**
     * A single value is wrapped into a one-element array; passing "P1" stores args as {"P1"}.
     */
    public BPMException(String exceptionCode, Object args)
    {
        this.exceptionCode = exceptionCode;
        this.args = (new Object[] {
            args
        });
    }

    public Object[] getArgs()
    {
        return args;
    }

    public String getMessage()
    {
        if(exceptionCode != null)
        {
            // Even an empty non-null array goes to format rather than getString.
            if(args == null)
                return MessageUtil.getString(exceptionCode);
            else
                return MessageUtil.format(exceptionCode, args);
        } else
        {
            return super.getMessage();
        }
    }

    /**
     * Returns null for exceptions built from a Throwable.
     */
    public String getExceptionCode()
    {
        return exceptionCode;
    }


}
