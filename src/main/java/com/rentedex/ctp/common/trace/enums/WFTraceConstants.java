/*
 * Defines four string keys for workflow trace data; each key equals its own constant name.
 */
package com.rentedex.ctp.common.trace.enums;

public class WFTraceConstants {
    public final static String WFTRACE_AFFAIRIDS="WFTRACE_AFFAIRIDS";
    public final static String WFTRACE_TYPE="WFTRACE_TYPE";
    public final static String  WFTRACE_CLONENEW_AFFAIRID = "WFTRACE_CLONENEW_AFFAIRID";
    public final static String  WFTRACE_CLONENEW_SUMMARYID = "WFTRACE_CLONENEW_SUMMARYID";
}
