/*
 * Records which functional modules are switched off and reports them back. updateMenu starts from
 * a default set of disabled module ids, which depends on the available plugins, and applies the
 * request's "off" and other values to it. It then adds the linked modules and writes the
 * broadcast, salary and document-conversion switches through systemConfig. Last, it joins the set
 * with commas, saves it as config item disabled_plugin/disabled_ids, and logs the change by
 * comparing it with the value stored before. showList reads that same item from the database and
 * returns each stored id as a key.
 */
package com.rentedex.ctp.portal.plugin.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.config.SystemConfig;
import com.rentedex.ctp.common.config.manager.ConfigManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.privilege.manager.PrivilegeMenuManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;

/***
 * 功能视图的设置
 * 
 * 
 */
@AjaxAccess
public class FunctionalModuleManagerImpl implements FunctionalModuleManager {

	/**
	 * Holds the disabled_plugin/disabled_ids item, which is the state shared by updateMenu
	 * (writer) and showList (reader).
	 */
	private ConfigManager configManager;

	/**
	 * Receives the derived on/off switches: broadcast_enable, salary_enable and
	 * office_transform_enable.
	 */
	private SystemConfig systemConfig;
	private PrivilegeMenuManager privilegeMenuManager;

	/**
	 * Writes the audit entries: event 1043 for modules newly disabled and 1044 for modules enabled
	 * again.
	 */
	private AppLogManager appLogManager;

	public void setAppLogManager(AppLogManager appLogManager) {
		this.appLogManager = appLogManager;
	}

	public void setSystemConfig(SystemConfig systemConfig) {
		this.systemConfig = systemConfig;
	}

	public void setConfigManager(ConfigManager configManager) {
		this.configManager = configManager;
	}

	@Override
	@AjaxAccess
	public Long updateMenu(Map map) throws BusinessException {

        // The available plugin ids only decide the defaults below; a request entry can still
        // change them.
        Collection<String> pluginIds = SystemEnvironment.getAvailablePluginIds();

		Set<String> disabled = new HashSet<String>();

		// With the hr plugin present, attendance and salary start disabled and stay so unless the
		// request map sends them with a value other than "off".
		if (pluginIds.contains("hr")) {
			disabled.add("attendance");
			disabled.add("salary");
		}

		if (pluginIds.contains("performanceReport")) {
			disabled.add("sysdata");
		}
				
		// office_enable starts disabled on every call, so document conversion is enabled only when
		// the request explicitly sends office_enable with a non-"off" value.
		disabled.add("office_enable");

		// Any value other than exactly "off", including null, enables the key. Example with hr
		// present and a request of {salary:"on", zx:"off"}: the set starts as {attendance, salary,
		// office_enable} and ends as {attendance, office_enable, zx}.
		for (Iterator<Entry<String, String>> it = map.entrySet().iterator(); it.hasNext();) {
			Entry<String, String> entry = it.next();
			String s = entry.getKey();
			String string = entry.getValue();
			if ("off".equals(string)) {
				disabled.add(s);
			} else {
				disabled.remove(s);
			}
		}

		// 项目（任务管理）联动
		if (disabled.contains("taskmanage")) {
			// These links are added after the request loop, so while taskmanage is off a request
			// cannot turn project, plan, calendar or taskProject back on.
			disabled.add("taskProject");
			disabled.add("taskmanage");
			disabled.add("project");
			disabled.add("plan");
			disabled.add("calendar");
		}
		// zx关闭时广播不能使用
		if (disabled.contains("zx")) {
			disabled.add("zx");
			disabled.add("broadcast");
		}
		// 广播
		if (disabled.contains("zx")) {
			// Broadcast is switched off when either zx or broadcast itself is disabled. The
			// earlier block already put broadcast into the set when zx is disabled, so that module
			// is also logged and stored.
			systemConfig.update("broadcast_enable", "disable");
		} else if (disabled.contains("broadcast")) {
			systemConfig.update("broadcast_enable", "disable");
		} else {
			systemConfig.update("broadcast_enable", "enable");
		}
		// This runs after the request loop, so disabling sysdata always takes performanceReport
		// with it, even when the request enabled performanceReport.
		if (disabled.contains("sysdata")) {
			disabled.add("performanceReport");
    	}

		// 薪酬管理开关
		if (disabled.contains("salary")) {
			systemConfig.update("salary_enable", "disable");
		} else {
			systemConfig.update("salary_enable", "enable");
		}		
		
		// 公文格式转换开关
		if (disabled.contains("office_enable")) {
			systemConfig.update("office_transform_enable", "disable");
		} else {
			systemConfig.update("office_transform_enable", "enable");
		}
		// 设置关闭功能模块
		String disabledStr = Strings.join(",", disabled.toArray(new String[disabled.size()]));

		// Builds the comma-separated localized names for the first-save log entry the same way
		// buildI18nString does; the names follow HashSet order, so their order is not fixed.
		StringBuilder buf = new StringBuilder();
		int i = 0;
		for (String str : disabled) {
			if ("office_enable".equals(str)) {
				buf.append(ResourceUtil.getString("plugin.name." + "officetrans"));
			} else {
				buf.append(ResourceUtil.getString("plugin.name." + str));
			}
			buf.append(",");
			i++;
		}
		// The guard keeps an empty set as an empty string instead of deleting a character that is
		// not there.
		if (i > 0) {
			buf.deleteCharAt(buf.length() - 1);
		}

		// No stored item means this is the first save: the item is created with a new id, added
		// and then updated in the database, and every disabled module is logged as newly disabled.
		ConfigItem configItem = configManager.getConfigItem("disabled_plugin", "disabled_ids");
		if (configItem == null) {
			configItem = new ConfigItem();
			configItem.setIdIfNew();
			configItem.setConfigCategory("disabled_plugin");
			configItem.setConfigItem("disabled_ids");
			configItem.setConfigValue(disabledStr);
			configManager.addConfigItemOnlyInDB(configItem);
			configManager.updateConfigItemOnlyInDB(configItem);
			appLogManager.insertLog(AppContext.getCurrentUser(), 1043, new String[] { buf.toString() });
		} else {
			// A later save compares the old comma list with the new set, so only the modules that
			// changed get logged.
			String lastDisabled = configItem.getConfigValue();

			Set<String> lds = new HashSet<String>();
			// An empty or blank old value gives an empty old set, so every module in the new set
			// is logged as newly disabled.
			if (Strings.isNotEmpty(lastDisabled)) {
				lds.addAll(Arrays.asList(lastDisabled.split(",")));
			}

			// Example: old value "zx,broadcast" and new set {broadcast, salary} give nds =
			// {salary}, logged as disabled, and enabled = {zx}, logged as enabled.
			Set<String> nds = new HashSet<String>();
			nds = new HashSet<String>(disabled);
			nds.removeAll(lds);// 支持上次被禁用功能后面被启用之后的禁用

			Set<String> enabled = new HashSet<String>(lds);
			enabled.removeAll(disabled);

			// 启用
			if (!enabled.isEmpty()) {
				appLogManager.insertLog(AppContext.getCurrentUser(), 1044, new String[] { buildI18nString(enabled).toString() });
			}
			// 禁用功能模块
			if (!nds.isEmpty()) {
				appLogManager.insertLog(AppContext.getCurrentUser(), 1043, new String[] { buildI18nString(nds).toString() });
            }
			configItem.setId(configItem.getId());
			configItem.setConfigCategory("disabled_plugin");
			configItem.setConfigItem("disabled_ids");
			configItem.setConfigValue(disabledStr);
			configManager.updateConfigItemOnlyInDB(configItem);
		}

		// The return value carries nothing; callers get null on every path.
		return null;
	}

	/**
	 * Turns each id into its "plugin.name." resource text, with office_enable mapped to the
	 * officetrans key, and joins the texts with commas. An empty set yields an empty builder.
	 */
	private StringBuilder buildI18nString(Set<String> enabled) {
		StringBuilder buf1 = new StringBuilder();
		int j = 0;
		for (String str : enabled) {

			if ("office_enable".equals(str)) {
				buf1.append(ResourceUtil.getString("plugin.name." + "officetrans"));
			} else {
				buf1.append(ResourceUtil.getString("plugin.name." + str));
			}
			buf1.append(",");
			j++;
		}
		if (j > 0) {
			buf1.deleteCharAt(buf1.length() - 1);
		}
		return buf1;
	}

	@Override
	@AjaxAccess
	public Map showList() throws BusinessException {
		Map<String, Object> showlist = new HashMap<String, Object>();
		String disabledPlugins = "";
		// Reads straight from the database with the extra argument 1L, not from the cached
		// getConfigItem lookup that updateMenu uses.
		ConfigItem configItem = this.configManager.getConfigItemFromDB("disabled_plugin", "disabled_ids", Long.valueOf(1L));
		if (configItem != null) {
			disabledPlugins = String.valueOf(configItem.getConfigValue());
		}

		// StringTokenizer skips empty tokens, so an empty value or stray commas such as ",,"
		// produce no keys and an empty map.
		StringTokenizer tokenizer = new StringTokenizer(disabledPlugins, ",");

		while (tokenizer.hasMoreElements()) {
			showlist.put(tokenizer.nextToken(), "diabled");
		}

		return showlist;
	}

	public PrivilegeMenuManager getPrivilegeMenuManager() {
		return privilegeMenuManager;
	}

	public void setPrivilegeMenuManager(PrivilegeMenuManager privilegeMenuManager) {
		this.privilegeMenuManager = privilegeMenuManager;
	}

}
