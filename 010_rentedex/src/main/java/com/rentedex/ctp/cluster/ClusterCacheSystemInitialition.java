/*
 * At startup, compares the plugin ids now installed with the list saved under the key "last" in
 * conf/plugininfo.properties, saves the current list back, and fires a PluginAddEvent carrying
 * only the ids that were not in the saved list. After that, and only when NotificationManager
 * reports notifications enabled, it initializes the notificationListenerRegistry bean and creates
 * the ServiceManager and LockLoginInfoFactory singletons. Plugin checking runs first and
 * regardless of the notification setting. destroy does nothing.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.authenticate.LockLoginInfoFactory;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.plugin.PluginAddEvent;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.services.security.ServiceManager;
import com.rentedex.ctp.util.PropertiesUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class ClusterCacheSystemInitialition implements SystemInitializer {
	private static final Log log = LogFactory.getLog(ClusterCacheSystemInitialition.class);
	
	/**
	 * Each getInstance result is discarded; the calls exist only to get both singletons built
	 * during startup.
	 */
	private void initSingleton() {
		ServiceManager.getInstance();
		LockLoginInfoFactory.getInstance();
	}

	@Override
	public void destroy() {
	}

	@Override
	public void initialize() {
		this.checkPlugins();
		if(NotificationManager.getInstance().isEnabled()){
			NotificationListenerRegistry registry = (NotificationListenerRegistry)AppContext.getBean("notificationListenerRegistry");
			registry.init();
			
			// Throwable is caught so a failure while building the singletons is logged and does
			// not abort initialize.
			try{
				initSingleton();
			}catch (Throwable e) {
				log.error(e.getLocalizedMessage(), e);
			}
		}
	}
	
	
	/**
	 * 检查并重新记录最新的插件列表，当插件列表增加时触发补偿机制。
	 */
	private void checkPlugins(){
		log.info("开始插件补偿：");
		Collection<String> lastPluginIds = new ArrayList<String>();
		Collection<String> pluginIds = SystemEnvironment.getPluginIds();

		// The full current list is serialized here, before removeAll below shrinks pluginIds, so
		// "last" always stores every current id rather than just the new ones.
		String current = JSONUtil.toJSONString(pluginIds);
		log.info("current:" + current);

		CtpLocalFile file = new CtpLocalFile(SystemEnvironment
				.getBaseFolder()
				+ "/conf/plugininfo.properties");
		Properties prop = new Properties();
		// When the file is missing an empty file is created and prop stays empty, so "last" is
		// absent and every current plugin counts as newly added.
		if (file.exists()) {
			prop = PropertiesUtil.getFromFile(file);
		} else {
			try {
				
				if(!file.getParentFile().exists()){
					file.getParentFile().mkdir();
				}
				file.createNewFile();
			} catch (IOException e) {
				log.error("创建插件记录文件失败。" + e.getLocalizedMessage(), e);
			}
		}
		String property = prop.getProperty("last");
		
		if(!Strings.isBlank(property)){
			lastPluginIds = (Collection<String>)JSONUtil.parseJSONString(property);
			log.info("last:" + property);
		}
		
		// Example: current [a, b, c] and last [a, b] leave pluginIds as [c]. Plugins present last
		// time but gone now are not reported.
		pluginIds.removeAll(lastPluginIds);
		
		// The new list is written before the event fires, so the same additions are not reported
		// again on the next start.
		prop.setProperty("last", current);
		PropertiesUtil.saveToFile(prop, file, "");
		
		if(pluginIds.size() > 0){
			log.info("发现插件增加，触发补偿：" + pluginIds);
			EventDispatcher.fireEvent(new PluginAddEvent(new HashSet<String>(pluginIds), this));
		}
	}
	

}
