/*
 * Keeps one process-wide registry of SSOLoginContext beans, keyed by each bean's getName(). The
 * registry is filled from AppContext on the first getInstance() call, and later calls to
 * getSSOLoginContext read from it.
 */
package com.rentedex.ctp.portal.sso;

import com.rentedex.ctp.common.AppContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SSOLoginContextManager{

	private static final Log log = LogFactory.getLog(SSOLoginContextManager.class);
	private ClassPathXmlApplicationContext context;
	
	/**
	 * When two beans report the same name, the first one the loop reaches is kept and each later
	 * one is logged as a conflict and skipped.
	 */
	private Map<String, SSOLoginContext> SSOLoginContexts = 
		new HashMap<String, SSOLoginContext>();
	
	private static SSOLoginContextManager instance = null;
	
	private SSOLoginContextManager(){}
	
	/**
	 * Synchronized so that concurrent first calls create one instance. Callers wait on the lock
	 * until init has filled the map.
	 */
	public static synchronized SSOLoginContextManager getInstance(){
		if(instance == null){
			instance = new SSOLoginContextManager();
			instance.init();
		}
		
		return instance;
	}
	
	private synchronized void init(){
		Map<String, SSOLoginContext> beans = AppContext.getBeansOfType(SSOLoginContext.class);
		// A null bean map leaves the registry empty, so every lookup returns null.
		if(beans != null){
			for(String beanName : beans.keySet()){
				SSOLoginContext ssoLoginContext = beans.get(beanName);
				if(ssoLoginContext == null) {
					continue;
				}
				if(SSOLoginContexts.get(ssoLoginContext.getName()) != null){
					log.error("SSO单点登录配置冲突，" 
							+ ssoLoginContext.getName() + "已经存在。");
					continue;
				}
				SSOLoginContexts.put(ssoLoginContext.getName(), ssoLoginContext);
			}
		}
		log.info("初始化外部平台的SSO信息: " + SSOLoginContexts.keySet());
	}
	
	private void initSSOLoginConf(String path){
		try{
			this.context = new ClassPathXmlApplicationContext(path);
			
			if( this.context != null ) {
				String[] beanNames = this.context
						.getBeanNamesForType(SSOLoginContext.class);
				if( beanNames != null ) {
					for( String beanName : beanNames ) {
						SSOLoginContext ssoLoginContext = (SSOLoginContext)this.context
								.getBean(beanName);
						if( ssoLoginContext != null ) {
							if( this.SSOLoginContexts.get(ssoLoginContext.getName()) != null ) {
								SSOLoginContextManager.log.error("SSO单点登录配置冲突，"
										+ ssoLoginContext.getName() + "已经存在。");
								continue;
							}
							this.SSOLoginContexts.put(ssoLoginContext.getName(),
									ssoLoginContext);
						}
					}
				}
			}
		}catch(Exception e){
			log.error("加载SSO单点登录错误", e);
		}
	}
	
	/**
	 * Returns null for a name that was never registered. SSOLogoutServlet reports that case as an
	 * unavailable platform.
	 */
	public SSOLoginContext getSSOLoginContext(String SSOLoginContextName){
		return this.SSOLoginContexts.get(SSOLoginContextName);
	}
}
