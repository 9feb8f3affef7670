/*
 * Loads tenant configuration at startup and keeps two static caches that other code reads. In suit
 * deploy mode it fires a single jdbc "add" TenantConfigEvent for the tenant named by the context
 * path. Otherwise it reads seven groups (PRODID, WEBURL, FS, PERMISSION, REDIS, JDBC, SYSPARAM)
 * from a MultiTenantConfClient and registers a Nacos listener for each, so the first value and
 * every pushed update both go through dealTenantConfigInfo to TenantConfigFactory. PRODID is read
 * first so the default tenant id is set before the other groups are handled. The caches change
 * only through the public put methods, and loading clears the config cache but not the domain
 * cache.
 */
package com.rentedex.ctp.tenant.config;

import com.alibaba.nacos.api.config.listener.AbstractListener;
import com.rentedex.cloud.nacos.client.MultiTenantConfClient;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.CTPConcurrentHashMap;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.boot.TenantInitializer;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.tenant.config.deal.TenantConfigFactory;
import com.rentedex.ctp.tenant.event.TenantConfigEvent;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 多租户信息初始化
 *
 */
public class MultiTenantConfigInitializer {

	private static final Log log = CtpLogFactory.getLog(MultiTenantConfigInitializer.class);
	
	/**
	 * Static and shared across the process; keys are plain strings with no tenant id in them, and
	 * the map is cleared each time configuration is loaded.
	 */
	private static Map<String,String> tenantConfigCache = new CTPConcurrentHashMap<String,String>();
	
	/**
	 * Two-way map from tenant id to domain name; putting a domain already mapped to another tenant
	 * removes the older entry, so put(t1,a) then put(t2,a) leaves getKey(a)=t2 and get(t1)=null.
	 */
	private static DualHashBidiMap<String, String> webUrlCache = new DualHashBidiMap<String, String>();

	private final static MultiTenantConfigInitializer instance = new MultiTenantConfigInitializer();
	
	public static MultiTenantConfigInitializer getInstance(){
		return instance;
	}
	
	public void initialize(){
		//加载租户配置信息
		loadMultiTenantConfigInfo();
	}
	
	private void loadMultiTenantConfigInfo(){
		tenantConfigCache.clear();
		// In suit mode the tenant id is the context path minus its first character, so "/abc"
		// gives "abc"; an empty path throws StringIndexOutOfBoundsException.
		if(SystemEnvironment.isSuitDeployMode()) {
			//suit部署模式: 以当前应用上下文路径作为租户id, 直接触发jdbc租户配置事件
			String tenantId = SystemEnvironment.getContextPath().substring(1);
			TenantConfigEvent tenantConfigEvent = new TenantConfigEvent(this, tenantId, "jdbc", "add");
			TenantInitializer.processTenantConfigEvent(tenantConfigEvent );
		}else {
			//读取dataId
			String uuid = System.getProperty("rentedex.app.uuid") == null ? "rentedex" :System.getProperty("rentedex.app.uuid");
			String contextPath = StringUtil.replace(SystemEnvironment.getContextPath(), "/", "");
			// The uuid defaults to "rentedex" when the system property is unset and is used only
			// in this log line.
			log.info("dataId0="+uuid+"-"+contextPath);
			MultiTenantConfClient nacosClient = MultiTenantConfClient.getInstance(StringUtil.replace(SystemEnvironment.getContextPath(), "/", ""));
			//PRODID
			String receivePRODID = nacosClient.getResourceConfItem("PRODID");
			log.info("receivePRODID0="+receivePRODID);
			// This runs only for the initial read; the PRODID listener below skips it, so a pushed
			// PRODID change does not reset the default tenant id.
			updateTenantIdDefault(receivePRODID);
			dealTenantConfigInfo("PRODID", receivePRODID, false);
			// The listener sends each pushed value through the same handler as the initial read,
			// where blank values are logged and ignored.
			nacosClient.registerResourceConfItem("PRODID",new AbstractListener() {
                @Override
                public void receiveConfigInfo(final String receivePRODID) {
        			log.info("receivePRODID="+receivePRODID);
        			dealTenantConfigInfo("PRODID", receivePRODID, false);
                }
            });
			//WEBURL
			String receiveWEBURL = nacosClient.getResourceConfItem("WEBURL");
			log.info("receiveWEBURL0="+receiveWEBURL);
			dealTenantConfigInfo("WEBURL", receiveWEBURL, false);
			nacosClient.registerResourceConfItem("WEBURL",new AbstractListener() {
                @Override
                public void receiveConfigInfo(final String receiveWEBURL) {
        			log.info("receiveWEBURL="+receiveWEBURL);
        			dealTenantConfigInfo("WEBURL", receiveWEBURL, false);
                }
            });
			
			//FS
			String receiveFS = nacosClient.getResourceConfItem("FS");
			log.info("receiveFS0="+receiveFS);
			dealTenantConfigInfo("FS", receiveFS, true);
			nacosClient.registerResourceConfItem("FS",new AbstractListener() {
                @Override
                public void receiveConfigInfo(final String receiveFS) {
        			log.info("receiveFS="+receiveFS);
        			dealTenantConfigInfo("FS", receiveFS, true);
                }
            });
			//PERMISSION
			String receivePERMISSION = nacosClient.getResourceConfItem("PERMISSION");
			log.info("receivePERMISSION0="+receivePERMISSION);
			dealTenantConfigInfo("PERMISSION", receivePERMISSION, true);
			nacosClient.registerResourceConfItem("PERMISSION",new AbstractListener() {
                @Override
                public void receiveConfigInfo(final String receivePERMISSION) {
        			log.info("receivePERMISSION="+receivePERMISSION);
        			dealTenantConfigInfo("PERMISSION", receivePERMISSION, true);
                }
            });
			//REDIS
			String receiveREDIS = nacosClient.getResourceConfItem("REDIS");
			log.info("receiveREDIS0="+receiveREDIS);
			dealTenantConfigInfo("REDIS", receiveREDIS, false);
			nacosClient.registerResourceConfItem("REDIS",new AbstractListener() {
                @Override
                public void receiveConfigInfo(final String receiveREDIS) {
        			log.info("receiveREDIS="+receiveREDIS);
        			dealTenantConfigInfo("REDIS", receiveREDIS, false);

                }
            });
			//JDBC
			String receiveJDBC = nacosClient.getResourceConfItem("JDBC");
			log.info("receiveJDBC0="+receiveJDBC);
			dealTenantConfigInfo("JDBC", receiveJDBC, true);
			nacosClient.registerResourceConfItem("JDBC",new AbstractListener() {
				@Override
				public void receiveConfigInfo(final String receiveJDBC) {
					log.info("receiveJDBC="+receiveJDBC);
					dealTenantConfigInfo("JDBC", receiveJDBC, true);
				}
			});
			//SYSPARAM
			String receiveSYSPARAM = nacosClient.getResourceConfItem("SYSPARAM");
			log.info("receiveSYSPARAM0="+receiveSYSPARAM);
			dealTenantConfigInfo("SYSPARAM", receiveSYSPARAM, false);
			nacosClient.registerResourceConfItem("SYSPARAM",new AbstractListener() {
               @Override
               public void receiveConfigInfo(final String receiveSYSPARAM) {
					log.info("receiveSYSPARAM="+receiveSYSPARAM);
					dealTenantConfigInfo("SYSPARAM", receiveSYSPARAM, false);
               }
			});
		}
	}
	/**
	 * 提前获取prodId设置到默认租户
	 */
	private void updateTenantIdDefault(String receivePRODID) {
		Map<String, Object> config = new HashMap<String, Object>();
		try {
			// A parse failure logs the error and returns, leaving the default tenant id unchanged;
			// on success the empty map above is replaced by the parse result.
			config = (Map<String, Object>) JSONUtil.parseJSONString(receivePRODID);
		}catch(Exception e) {
			log.error("租户配置信息json转换异常:"+receivePRODID, e);
			return;
		}
		// Expects {"resource": text, "body": [{"prodID": ...}, ...]}; a resource that is not a
		// String or a body that is not a list throws ClassCastException here, outside the try.
		String resource = (String) config.get("resource");
		List<Map<String, Object>> bodys = (List<Map<String, Object>>) config.get("body");
		if(StringUtils.isNotBlank(resource) && bodys!=null && !bodys.isEmpty()) {
			for(Map<String, Object> configInfos:bodys) {
				// String.valueOf turns a numeric prodID such as 42 into "42"; a missing key gives
				// null, which fails the blank check.
				String prodID = configInfos.get("prodID") == null ? null : String.valueOf(configInfos.get("prodID"));
				if(StringUtils.isNotBlank(prodID)) {
					// The default is set once per valid entry, so with several body entries the
					// last non-blank prodID wins: entries "p1" then "p2" leave "p2".
					AppContext.setDefaultTenantId(prodID);
				}else {
					log.error("！！！！！！租户ProdId配置信息不合法,无法设置 TENANT_ID_DEFAULT:"+configInfos);
				}
			}
		}else {
			log.error("nacos配置信息不合法：resource="+resource+", body="+bodys);
		}
	}
	/**
	 * 将读取到的租户配置信息交给 TenantConfigFactory 处理
	 */
	private void dealTenantConfigInfo(String configGroup,String configInfo,boolean mustOrg){
		// Null, empty and whitespace-only values are logged with the group name and skipped; any
		// other text goes to TenantConfigFactory unchanged.
		if(StringUtils.isBlank(configInfo)) {
			log.error("从nacos配置中心获取到的租户 "+configGroup+" 配置信息为空！！！");
			return ;
		}
		TenantConfigFactory.dealTenantConfig(configInfo);
	}
	
	/**
	 * 获取指定租户缓存中的配置信息
	 */
	public static String getTenantConfig(String key) {
		// Returns null for an unknown key; the current tenant id appears only in the log, not in
		// the lookup.
		String value = tenantConfigCache.get(key);
		log.info("traceLog0:tenantId="+AppContext.getCurrentTenantId() +",key="+key + ",value="+value);
		return value;
	}
	
	/**
	 * 缓存某个租户配置信息
	 */
	public static void putTenantConfig(String key,String config) {
		tenantConfigCache.put(key,config);
	}
	/**
	 * 由三级域名反获取租户id
	 */
	public static String getTenantIdByDomainName(String domainName) {
		// Reverse lookup through the two-way map; returns null when no tenant has that domain.
		return webUrlCache.getKey(domainName);
	}
	
	/**
	 * 由租户id获得其三级域名
	 */
	public static String getDomainNameByTenantId(String tenantId) {
		return webUrlCache.get(tenantId);
	}
	/**
	 * 缓存租户中的三级域名
	 */
	public static void putTenantDomainName(String tenantId, String webUrl) {
		webUrlCache.put(tenantId, webUrl);
	}

	@Deprecated
	public static String getTenantPermission(){
		return tenantConfigCache.get("PERMISSION");
	}

	@Deprecated
	public static String getProdId() {
		// The key "prodID" is case-sensitive and distinct from the "PRODID" group name.
		String prodId = tenantConfigCache.get("prodID");
		log.info("tenantId="+AppContext.getCurrentTenantId() + ",prodId="+prodId);
		return prodId;
	}
	
	

}
