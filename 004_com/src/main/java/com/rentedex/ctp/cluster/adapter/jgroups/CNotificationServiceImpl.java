/*
 * Connects a JGroups channel, broadcasts CNotification objects over it, and dispatches received
 * ones to handlers kept in the parent class. init builds the channel from a config file and
 * attaches a ReceiveCallback. sendCNotification multicasts, and on failure it rebuilds the channel
 * once and retries. Messages this node sent itself are dropped on receipt.
 */
package com.rentedex.ctp.cluster.adapter.jgroups;

import com.rentedex.ctp.common.AppContext;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;

class CNotificationServiceImpl extends AbstractCNotificationService {
    private static final Log	logger			= LogFactory.getLog(CNotificationServiceImpl.class);
    
	public JChannel jgroupsChannel = null;
	
	public void init(String protocol) {
	    logger.info("init jgroups channel:" + protocol);
        URL url;
        try {
            // For protocol "tcp" this resolves to cluster/tcp2.xml under the configuration home.
            url = new File(AppContext.getCfgHome().getAbsolutePath() 
                    + "/cluster/" + protocol + "2.xml").toURL();
        } catch (MalformedURLException e1) {
            logger.error(e1.getLocalizedMessage(), e1);
            return;
        }

        jgroupsChannel = JChannelLoader.getJChannel(url);
        ReceiveCallback recvCallback = new ReceiveCallback();
        // If the loader fails, the channel stays null and no receiver is attached; a failed
        // connect is only logged and the channel is kept.
        if (jgroupsChannel == null) {
            logger.error("channel is null:" + url);
        } else {
            jgroupsChannel.setReceiver(recvCallback);
            try {
                jgroupsChannel.connect(JChannelLoader.getClusterName());
            }catch(Throwable e){
                logger.error(e.getLocalizedMessage(),e);
            }
        }
	}
	
	public void sendCNotification(CNotification notification) {
		try{
			// A null destination sends to every member of the cluster.
			jgroupsChannel.send(null, notification);
		}catch(Exception e){
			logger.error(e.getLocalizedMessage(), e);
			// 尝试重新建立集群
			logger.info("连接出错，尝试重连");
			if(jgroupsChannel != null){
				jgroupsChannel.close();
			}
			// The rebuild always uses "tcp", whatever protocol the first init was given, and the
			// send is retried only once.
			init("tcp");
			try{
				jgroupsChannel.send(null, notification);
			}catch(Exception e1){
				logger.error(e1.getLocalizedMessage(),e1);
			}
		}
	}
	
	private class ReceiveCallback extends ReceiverAdapter {
		
        public void receive(Message msg) {
        	// Skips this node's own broadcasts by comparing the sender with the local channel
        	// address.
        	if(jgroupsChannel.getAddress().equals(msg.getSrc())) return;
        	logger.debug("receive message from remote " + msg.getSrc());
        	if(logger.isDebugEnabled()){
        		logger.debug("receive message " + msg.getObject());
        	}
        	CNotification notification = (CNotification)msg.getObject();
        	// Unregistered types fall back to the UNKOWN_TYPE handler; a warning is logged only
        	// when that handler is missing too.
        	ICNotificationHandler handler = getHandler(notification.getType());
        	if(handler != null){
        		if(logger.isDebugEnabled()){
        			logger.debug("handle notification:" + notification.getType() + " " + handler);
        		}
        		handler.handler(notification);
        	}else{
        		logger.warn("没有注册Handler:" + notification.getType());
        	}
        }
    }
	
	public String getLocalAddress(){
		return jgroupsChannel.getAddress().toString();
	}
	
	public JChannel getChannel(){
		return this.jgroupsChannel;
	}
}
