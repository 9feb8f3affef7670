/*
 * Carries CNotification objects between cluster nodes over a JGroups channel. init loads the
 * channel from a protocol-specific XML file under the config home, installs ReceiveCallback and
 * joins the cluster named by JChannelLoader. sendCNotification broadcasts to every member and
 * retries once at most every three minutes after a failure. ReceiveCallback routes each incoming
 * message to the handler registered for its type, and treats the first member of the first view as
 * the master whose presence it tracks.
 */
package com.rentedex.ctp.cluster.adapter.jgroups;

import com.rentedex.ctp.cluster.event.SlaveStatusEvent;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.event.EventDispatcher;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;

/**
 * 集群的jgroups实现方式
 *
 */
class CNotificationServiceImpl extends AbstractCNotificationService {

    private static final Log logger = LogFactory.getLog(CNotificationServiceImpl.class);
    /**
     * Replaced on each init. It stays null when the URL is malformed or loading fails, so
     * sendCNotification must not run before a successful init.
     */
    public JChannel jgroupsChannel = null;
    /**
     * Time in milliseconds until which send failures are only logged. A failure at time t sets it
     * to t + 180000, and further failures before then skip the retry.
     */
    private long cooldown=0;

    @Override
    public void init(String protocol) {
        logger.info("init jgroups channel:"+protocol);
        URL url;
		try {
			// For protocol "tcp" this resolves to <cfgHome>/cluster/tcp2.xml.
			url = new CtpLocalFile(AppContext.getCfgHome().getAbsolutePath() + "/cluster/" + protocol + "2.xml").toURL();
		} catch (MalformedURLException e1) {
			logger.error(e1.getLocalizedMessage(), e1);
			return;
		}
        // Closing the previous channel first lets init be called again without leaving the old one
        // connected.
        if (jgroupsChannel != null) {
            jgroupsChannel.close();
        }
        jgroupsChannel = JChannelLoader.getJChannel(url);
        if (jgroupsChannel == null) {
            logger.error("channel is null:"+url);
        } else {
            ReceiveCallback recvCallback = new ReceiveCallback();
            jgroupsChannel.setReceiver(recvCallback);
            // Own messages are also filtered in receive by comparing the source with the local
            // address.
            jgroupsChannel.setDiscardOwnMessages(true);
            try {
                // A failed connect is only logged, and the channel object is kept.
                jgroupsChannel.connect(JChannelLoader.getClusterName());
            } catch (Throwable e) {
                logger.error(e.getLocalizedMessage(), e);
            }
        }

    }

    @Override
    public void sendCNotification(CNotification notification) {
    	try{
    		// A null destination addresses every member of the cluster.
    		jgroupsChannel.send(null, notification);
    	}catch(Exception e){
    		logger.error(e.getLocalizedMessage(), e);
    		long now = System.currentTimeMillis();
    		if(cooldown < now){
    			cooldown = now + 3*60*1000;
    			logger.info("连接出错，尝试重连");
    			try {
            		// The retry reuses the same channel and message. Its failure is logged and not
            		// thrown.
            		jgroupsChannel.send(null, notification);
				}catch(Exception e1) {
					logger.error(e1.getLocalizedMessage(), e1);
				}
    		}
    	}
    }

    private class ReceiveCallback extends ReceiverAdapter {
        private Address masterAddress;
        private boolean online = false;
        private Thread suicideThread;

        public void receive(Message msg) {
        	// Drops messages from this node's own address, in addition to the
        	// setDiscardOwnMessages filter.
        	if(CNotificationServiceImpl.this.jgroupsChannel.getAddress().equals(msg.getSrc())) {
        		return;
        	}
            logger.debug("receive message from remote " + msg.getSrc());
            if (logger.isDebugEnabled()) {
                logger.debug("receive message "+msg.getObject());
            }
            // The payload must be a CNotification; its int type selects the handler from the
            // registry in AbstractCNotificationService.
            CNotification notification = (CNotification)msg.getObject();
            ICNotificationHandler handler = getHandler(notification.getType());
            if (handler != null) {
            	if(logger.isDebugEnabled()){
            		logger.debug("handle notification:"+notification.getType() + " "+handler);
            	}
            	handler.handler(notification);
            } else {
                logger.warn("没有注册Handler:" + notification.getType());
            }
        }

        /**
         * 当节点状态发生变化时 会执行该方法
         */
    	@Override
        public void viewAccepted(View view) {
            if (masterAddress == null) {
                masterAddress = view.getMembers().get(0);
                online = true;
                initSuicideThread();
            } else {
                if (view.getMembers().contains(masterAddress)) {
                    online = true;
                } else {
                    online = false;
                    if ("on".equals(SystemProperties.getInstance().getProperty("cluster.slaveOffline.enable"))) {
                        logger.warn("************ 从节点掉线 ... 启动自杀任务 ***********");
                        if (!suicideThread.isAlive()) {
                            suicideThread.start();
                        }
                    }
                }
            }
        }

        private void initSuicideThread() {
        }

		private void notifySlaveStateChange(boolean online) {
            SlaveStatusEvent ssEvent = new SlaveStatusEvent(this);
            ssEvent.setOnline(online);
            EventDispatcher.fireEvent(ssEvent);
		}
    }

    @Override
    public String getLocalAddress() {
        // Null before a channel exists; otherwise the JGroups address rendered as a string.
        if (jgroupsChannel == null) {
            return null;
        }
        return jgroupsChannel.getAddress().toString();
    }

    @Override
    public JChannel getChannel(){
    	return jgroupsChannel;
    }
}
