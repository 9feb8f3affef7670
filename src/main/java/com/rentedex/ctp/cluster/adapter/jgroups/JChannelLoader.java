/*
 * Builds JGroups channels from a configuration URL and supplies the fixed cluster name that every
 * channel joins.
 */
package com.rentedex.ctp.cluster.adapter.jgroups;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jgroups.JChannel;

class JChannelLoader {
	/** Logger */
	private static final Log logger = LogFactory.getLog(JChannelLoader.class);
	
	private static final String CTP_CLUSTER_NAME = "ctp.cluster";

	/**
	 * Returns null instead of throwing when the channel cannot be created.
	 */
	public static JChannel getJChannel(URL url) {
		JChannel channel = null;
		try {
			channel = new JChannel(url);
		} catch (Exception e) {
			logger.error("", e);
		}
		return channel;
	}
	
	public static  String getClusterName(){
		return CTP_CLUSTER_NAME;
	}
}
