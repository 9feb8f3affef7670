/*
 * Lazily creates one CNotificationServiceImpl on the first call, initialised with "tcp", and
 * reuses it afterwards.
 */
package com.rentedex.ctp.cluster.adapter.jgroups;

public class CNotificationServiceFactory {
	
	private static ICNotificationService cns = null;

	public static ICNotificationService getCNotificationService() {
		if (cns == null) {
			cns = new CNotificationServiceImpl();
			cns.init("tcp");
		}
		return cns;
	}

}
