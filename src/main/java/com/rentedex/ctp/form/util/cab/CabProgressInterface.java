/*
 * Public callback that receives a phase, overall byte counts and parameters, and returns any
 * object.
 */
package com.rentedex.ctp.form.util.cab;

public interface CabProgressInterface {
    public Object progress( int ar_iPhase, long ar_lOverallBytes, long ar_lOverallTotalBytes, Object[] ar_aParams );
}
