/*
 * When notifications are enabled, sets up cluster support at startup in a fixed order. It first
 * starts the listeners held by the notificationListenerRegistry bean, then creates the login-lock
 * singleton, and only then switches CacheFactory into cluster mode. When notifications are
 * disabled, nothing happens, and destroy does nothing at all.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.authenticate.LockLoginInfoFactory;
import com.rentedex.ctp.common.cache.CacheFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClusterCacheSystemInitialition implements SystemInitializer {
	private final static Log log = LogFactory.getLog(ClusterCacheSystemInitialition.class);

	private void initSingleton() {
		LockLoginInfoFactory.getInstance();
	}
	
	@Override
	public void destroy() {

	}

	@Override
	public void initialize() {
	    if(NotificationManager.getInstance().isEnabled()){
	    	// 首先启动消息监听器
	    	NotificationListenerRegistry registry = (NotificationListenerRegistry)AppContext.getBean("notificationListenerRegistry");
	    	registry.init();
	    	try {
	    	    // 再初始化单例对象
	    		initSingleton();
	    	} catch (Throwable e) {
	    		log.error(e.getLocalizedMessage(), e);
	    	}
	    	// 缓存工厂此时才开启集群
	    	CacheFactory.setClusterEnabled(true);
	    }
	}

}
