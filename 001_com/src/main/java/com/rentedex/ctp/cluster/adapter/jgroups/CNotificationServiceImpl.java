/*
 * A JGroups-backed notification service. init loads a channel from the cluster config folder,
 * attaches a receiver and joins the fixed cluster name. sendCNotification then broadcasts
 * messages, and the receiver dispatches incoming ones to handlers looked up by type in the
 * inherited registry. The receiver also treats the first member of the first view it sees as
 * master. When a later view lacks the master and the cluster.slaveOffline.enable property is on, a
 * background thread waits, fires SlaveStatusEvent events and may end the process. send and the
 * receiver use jgroupsChannel directly, so init must have created the channel first.
 */
package com.rentedex.ctp.cluster.adapter.jgroups;

import com.rentedex.ctp.cluster.event.SlaveStatusEvent;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.event.EventDispatcher;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;

class CNotificationServiceImpl extends AbstractCNotificationService{

	private static final Log logger = LogFactory.getLog(CNotificationServiceImpl.class);
	
	public  JChannel jgroupsChannel=null;
	
	/**
	 * The earliest time, in epoch millis, at which a failed send may be retried; the initial 0
	 * lets the first failure retry at once.
	 */
	private long cooldown = 0L;


	@Override
	public void init(String protocol) {
		logger.info("init jgroups channel:"+protocol);
	  
		URL url=null;
		try {
			// For protocol "tcp" this reads <cfgHome>/cluster/tcp2.xml. A malformed URL returns
			// early and leaves any existing channel untouched.
			url = new File(AppContext.getCfgHome().getAbsolutePath()+ "/cluster/" + protocol + "2.xml").toURL();
		} catch (MalformedURLException e1) {
			logger.error(e1.getLocalizedMessage(),e1);
			return;
		}
		// Closing the previous channel first lets init be called again without leaving the old
		// channel connected.
		if (jgroupsChannel != null) {
            jgroupsChannel.close();
        }
		jgroupsChannel = JChannelLoader.getJChannel(url);
		
		if (jgroupsChannel == null) {
			logger.error("channel is null:"+url);
		} else {
			ReceiveCallback recvCallback = new ReceiveCallback();
			jgroupsChannel.setReceiver(recvCallback);
			// JGroups drops this node's own broadcasts, so a node does not handle the
			// notifications it sent itself.
			jgroupsChannel.setDiscardOwnMessages(true);
		
			try {
				// A connect failure is only logged, which leaves a created but unconnected channel
				// in the field.
				jgroupsChannel.connect(JChannelLoader.getClusterName());
			} catch (Throwable e) {
                logger.error(e.getLocalizedMessage(),e);
			}

		}


	}

	/**
	 * 发送扩展通知
	 * @param notification
	 *
	 */
	@Override
	public void sendCNotification(CNotification notification) {
		try {
			jgroupsChannel.send(null,notification);
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(),e);
			// On failure, the same message is sent once more, but only if the 180000 ms window
			// (1000*60*3) since the last retry has passed. Failures inside that window are logged
			// and the message is dropped.
			long now = System.currentTimeMillis();
			if(this.cooldown < now){
				this.cooldown = now + ( 1000 * 60 * 3 );
				logger.info("连接出错，尝试重连");
				try {
					jgroupsChannel.send(null, notification);
				} catch (Exception e1) {
                    logger.error(e1.getLocalizedMessage(), e1);
				}
			}
		}
	}

	private class ReceiveCallback extends ReceiverAdapter{

		/**
		 * masterAddress is the first member of the first view received, and online records whether
		 * the latest view still contains it.
		 */
		private Address masterAddress;
		private boolean online = false;
		private Thread suicideThread;

		@Override
		public void receive(Message msg) {
			// A second guard alongside setDiscardOwnMessages: any message whose source equals this
			// node's address is ignored.
			if(jgroupsChannel.getAddress().equals( msg.getSrc())) {
				return;
			}
			logger.debug("receive message from remote " + msg.getSrc());
			if (logger.isDebugEnabled()) {
                logger.debug("receive message " + msg.getObject());
            }
			// The payload must be a CNotification. getHandler falls back to the -100 handler for
			// unknown types, so the warning below appears only when no fallback is registered
			// either.
			CNotification notification = (CNotification) msg.getObject();
			ICNotificationHandler handler = getHandler(notification.getType());
			if(handler != null){
				if (logger.isDebugEnabled()) {
                    logger.debug("handle notification:" + notification.getType() + " " + handler);
                }
				handler.handler(notification);
			}else{
				logger.warn("没有注册Handler:"+notification.getType());
			}

		}

        @Override
        public void viewAccepted(View view) {
            // On the first view, its first member becomes the master, and the watchdog thread is
            // created but not started.
            if(masterAddress == null){
                masterAddress = view.getMembers().get(0);
                online = true;
                this.initSuicideThread();
            }else{
                if(view.getMembers().contains(masterAddress)){
                    online = true;
                }else{
                    online = false;
                    if("on".equals(SystemProperties.getInstance().getProperty("cluster.slaveOffline.enable"))){
                        logger.warn("************ 从节点掉线 ... 启动自杀任务 ***********");
                        // A watchdog that is already running is not restarted, so repeated views
                        // without the master during its wait produce a single countdown.
                        if(! suicideThread.isAlive()){
                            this.initSuicideThread();
                            suicideThread.start();
                        }
                    }
                }
            }
        }

        /**
         * The watchdog timeline runs as follows. After 30 s, if online is true it stops; otherwise
         * it fires an offline event, waits 60 s more, then either fires an online event or exits
         * the JVM with status -1. For example, if the master is gone at t=0 and back at t=45 s,
         * the offline event fires at 30 s, the online event fires at 90 s, and the process does
         * not exit.
         */
        private void initSuicideThread(){
            suicideThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        logger.warn("************ 自杀任务开始执行，等待30秒检查连接是否修复 ***********");
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        logger.error(e.getLocalizedMessage(), e);
                    }
                    if(online){
                        logger.warn("************ 连接已修复，自杀任务取消 ***********");
                    }else{
                        logger.warn("************ 自杀任务通知相关用户，等待60秒确保正式发出通知消息 ***********");
                        notifySlaveStateChange(false);
                        try {
                            Thread.sleep(60000);
                        } catch (InterruptedException e) {
                            logger.error(e.getLocalizedMessage(), e);
                        }
                        if(online){
                            logger.warn("************ 连接已修复，通知相关用户连接已自动修复，自杀任务取消 ***********");
                            notifySlaveStateChange(true);
                        }else{
                            logger.warn("************ 确认从节点已经完全掉线，自杀任务停止服务... **********");
                            System.exit(-1);
                        }
                    }

                }
            });
        }

        /**
         * Builds the event with this receiver as its source and the given state, then hands it to
         * EventDispatcher.
         */
        private void notifySlaveStateChange(boolean online){
            SlaveStatusEvent ssEvent = new SlaveStatusEvent(this);
            ssEvent.setOnline(online);
            EventDispatcher.fireEvent(ssEvent);
        }
	}

	/**
	 * 获取本地节点
	 * @return
	 *
	 */
	@Override
	public String getLocalAddress() {
		// The channel is null before init or after channel creation failed.
		if(null == jgroupsChannel) {
            return null;
        }
		return jgroupsChannel.getAddress().toString();
	}

	@Override
	public JChannel getChannel() {
	    return jgroupsChannel;
    }
}
