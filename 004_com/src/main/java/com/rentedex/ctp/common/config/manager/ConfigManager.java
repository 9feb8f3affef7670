/*
 * Declares the configuration-item operations: add, look up, list, update and delete items
 * identified by a category and an item name, with overloads that take an account id and overloads
 * that leave it out.
 */
package com.rentedex.ctp.common.config.manager;

import com.rentedex.ctp.common.po.config.ConfigItem;

import java.util.List;

public abstract interface ConfigManager {
	public abstract ConfigItem addConfigItem(String paramString1, String paramString2, String paramString3);

	public abstract ConfigItem addConfigItem(String paramString1, String paramString2, String paramString3,
			String paramString4, String paramString5);

	public abstract void deleteByConfigCategory(String paramString);

	public abstract void deleteConfigItem(String paramString1, String paramString2);

	public abstract void updateConfigItem(ConfigItem paramConfigItem);

	/**
	 * Unlike updateConfigItem, the two in-memory methods change only the cached copy and leave the
	 * stored data as it was.
	 */
	public abstract void updateConfigItemOnlyInMemory(ConfigItem paramConfigItem);

	public abstract void deleteConfigItemOnlyInMemory(long paramLong);

	public abstract List<ConfigItem> listAllAccountConfigByCategory(String paramString);

	public abstract List<ConfigItem> listAllConfigByCategory(String paramString);

	public abstract ConfigItem getConfigItem(String paramString1, String paramString2);

	public abstract void addConfigItem(ConfigItem paramConfigItem);

	public abstract ConfigItem getConfigItem(Long paramLong);

	/**
	 * In ConfigManagerImpl this performs the same cache lookup by id as getConfigItem(Long).
	 */
	public abstract ConfigItem getConfigItemByCriteria(Long paramLong);

	public abstract void deleteCriteria(Long paramLong);

	public abstract ConfigItem addConfigItem(String paramString1, String paramString2, String paramString3,
			Long paramLong);

	public abstract ConfigItem addConfigItem(String paramString1, String paramString2, String paramString3,
			String paramString4, String paramString5, Long paramLong);

	public abstract void deleteByConfigCategory(String paramString, Long paramLong);

	public abstract void deleteConfigItem(String paramString1, String paramString2, Long paramLong);

	public abstract ConfigItem getConfigItem(String paramString1, String paramString2, Long paramLong);

	public abstract List<ConfigItem> listAllConfigByCategory(String paramString, Long paramLong);

	/**
	 * Copies a category's items from account 1 to the given account, but only when that account
	 * has none in the category yet.
	 */
	public abstract void saveInitCmpConfigData(String paramString, Long paramLong);

	public abstract String getConfigValue(String configCategory, String configItem);
}
