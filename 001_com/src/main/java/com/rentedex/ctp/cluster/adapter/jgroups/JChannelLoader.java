/*
 * Builds JGroups channels from a protocol-stack XML URL and supplies the fixed cluster name that
 * CNotificationServiceImpl joins. getJChannel logs any construction failure and returns null in
 * that case, and the caller checks for null.
 */
package com.rentedex.ctp.cluster.adapter.jgroups;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.jgroups.JChannel;

class JChannelLoader {

	private static final String CTP_CLUSTER_NAME = "ctp.cluster";

	private static final Log logger = CtpLogFactory.getLog(JChannelLoader.class);
	
	public static JChannel getJChannel(URL config){
		JChannel channel = null;
		try {
			channel = new JChannel(config);
		} catch (Exception e) {
			logger.error("",e);
		}
		return channel == null ? null : channel;
	} 
	
	public static String getClusterName(){
		return CTP_CLUSTER_NAME;
	}
}
