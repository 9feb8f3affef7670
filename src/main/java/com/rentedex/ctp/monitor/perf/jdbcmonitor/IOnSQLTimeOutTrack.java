/*
 * Callback receiving a timed-out statement item together with its tag path.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor;

import com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMTrackObjcet_SQLStatementItem;

public interface IOnSQLTimeOutTrack
{
	void onTrack( String[] aTags , JMTrackObjcet_SQLStatementItem aSQLItem );
}
