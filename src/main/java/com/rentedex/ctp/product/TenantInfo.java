/*
 * Turns a TenantInfoBean license payload into a tenant's limits, plugin ids, plugin parameters,
 * enabled flag and expiry, and publishes the parameters that are not excluded to SystemProperties.
 * The constructor walks each PluginInfo in order, so later entries overwrite the limits, end time,
 * tenant id and enabled flag set by earlier ones. The limit getters consult isExpired and report 0
 * once endTime has passed.
 */
package com.rentedex.ctp.product;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.util.Strings;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TenantInfo {

	private static final Log LOGGER = LogFactory.getLog(TenantInfo.class);
	/**
	 * 最大在线人数
	 */
	private int maxOnline = 10;
	/**
	 * 企业注册人数
	 */
	private int maxRegisterSize = 0;
	/**
	 * 开启的插件信息
	 */
	private Set<String> plugins;

	private String tenantId;
	/**
	 * 是否启用
	 */
	private boolean enabled;
	
	/**
	 * Milliseconds compared with System.currentTimeMillis; 0 means no expiry.
	 */
	private long endTime = 0;
	
	/**
	 * Keys are the plugin code, a dot and the parameter name; values build up across all entries.
	 */
	private Properties parameters = new Properties();

	public TenantInfo(TenantInfoBean tenantInfoBean) {
		List<PluginInfo> pluginInfos = tenantInfoBean.getBody();
		if (CollectionUtils.isEmpty(pluginInfos)) {
			return;
		}
		for (PluginInfo pi : pluginInfos) {
			Content content = pi.getContent();
			Register register = content.getRegister();
			if (register != null) {
				maxOnline = register.getConcurrent();
				maxRegisterSize = register.getMaxCount();
			}
			ValidDate validDate = content.getValidDate();
			if (validDate != null) {
				endTime = validDate.getEndTime();
			}
			List<Plugin> pl = content.getPlugin();
			if (!CollectionUtils.isEmpty(pl)) {
				plugins = new HashSet<String>();
				for (Plugin p : pl) {
					if ("1".equals(p.getType())) {
						plugins.add(p.getCode());
						
						String param = p.getParam();
						if (Strings.isNotBlank(param)) {
							try {
								// Parameters are semicolon-separated key=value pairs: code zx with
								// param "a=1;b=2" stores zx.a=1 and zx.b=2. A pair without = makes
								// kv[1] throw, which is logged with the raw param, and pairs
								// before it are kept.
								String[] pair = param.split(";");
								for (int i = 0; i < pair.length; i++) {
									String[] kv = pair[i].split("=");
									parameters.put(p.getCode() + "." + kv[0], kv[1]);
								}
							} catch (Exception e) {
								LOGGER.error(e.getLocalizedMessage()+" "+param,e);
							}
						}
						
					}
				}
			}
			this.tenantId = pi.getProdID();
			this.enabled = "1".equals(pi.getType());
			
			//系统参数
			Properties para = new Properties();
			// Runs once per entry with all parameters gathered so far; the listed keys are removed
			// from this copy only, so getPluginInfo still returns them but SystemProperties never
			// receives them.
			para.putAll(parameters);
			para.remove("zx.devkey");
			para.remove("zx.devsecret");
			para.remove("zx.productionkey");
			para.remove("zx.productionsecret");
			para.remove("zx.registerSize");
			para.remove("zx.media");
			para.remove("zx.mediaRegisterSize");
			para.remove("zx.overdate");
			para.remove("Mx.Mx1");
			para.remove("Mx.Mx2");
			para.remove("Mx.Mx4");
			SystemProperties.getInstance().putAll(para);
		}
	}

	public int getMaxOnline() {
		if (isExpired()) {
			return 0;
		}
		return maxOnline;
	}

	public int getMaxRegisterSize() {
		if (isExpired()) {
			return 0;
		}
		return maxRegisterSize;
	}

	
	public long getEndTime() {
		return endTime;
	}

	public boolean hasPlugin(String pluginId) {
		return plugins != null && plugins.contains(pluginId);
	}
	public String getTenantId() {
		return tenantId;
	}
	public boolean isEnabled() {
		return enabled;
	}
	
	public String getPluginInfo(String key) {
		return (String)parameters.get(key);
	}
	
	public Collection<String> getPluginIds() {
		if (plugins == null) {
			return new HashSet<String>();
		}
		// Returns a new set on each call, so callers cannot change the stored plugin ids.
		return new HashSet<String>(plugins);
	}

	public boolean isExpired() {
		if (endTime == 0l) {//默认无期限
			return false;
		}
		if (endTime < System.currentTimeMillis()) {
			return true;
		} else {
			return false;
		}
	}
}
