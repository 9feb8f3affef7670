/*
 * Declares the contract for reading and changing configuration items, each identified either by
 * category, item name and account id, or by a numeric id. Overloads without an account id sit
 * beside account-specific ones, and ConfigManagerImpl maps the former to account 1. Some methods
 * reach only the in-memory copy or only the database, so the caller chooses which side a change
 * affects.
 */
package com.rentedex.ctp.common.config.manager;

import com.rentedex.ctp.common.po.config.ConfigItem;

import java.util.List;

public interface ConfigManager {

    /**
     * Without an account id, ConfigManagerImpl stores the item under account 1; the category-only
     * delete, single-item delete, lookup and listAllConfigByCategory overloads use account 1 the
     * same way.
     */
    public ConfigItem addConfigItem(String configCategory, String item, String configValue);

    public ConfigItem addConfigItem(String configCategory, String item, String configValue, String configDesp, String configType);

    public void deleteByConfigCategory(String configCategory);

    public void deleteConfigItem(String configCategory,String configItem);

    public void updateConfigItem(ConfigItem item);

    public void updateConfigItemOnlyInMemory(ConfigItem item);

    public void updateConfigItemOnlyInDB(ConfigItem item);
    public void deleteConfigItemOnlyInMemory(long id);

    /**
     * Unlike listAllConfigByCategory, this returns the matching items of every account, not of
     * one.
     */
    public List<ConfigItem> listAllAccountConfigByCategory(String configCategory);

    public List<ConfigItem> listAllConfigByCategory(String configCategory);

    public ConfigItem getConfigItem(String configCategory,String configItem);

    public void addConfigItem(ConfigItem item);
    public void addConfigItemOnlyInDB(ConfigItem item);

    public ConfigItem getConfigItem(Long id);

    public ConfigItem getConfigItemByCriteria(Long id);

    public void deleteCriteria(Long id);

    public ConfigItem addConfigItem(String configCategory, String item, String configValue, Long accountId);

    public ConfigItem addConfigItem(String configCategory, String item,
                                           String configValue, String configDesp,
                                           String configType, Long accountId);

    public void deleteByConfigCategory(String configCategory, Long accountId);

    public void deleteConfigItem(String configCategory,String configItem, Long accountId);

    public ConfigItem getConfigItem(String configCategory,String configItem, Long accountId);

    public List<ConfigItem> listAllConfigByCategory(String configCategory, Long accountId);
    
    public void saveInitCmpConfigData(String configCategory, Long accountId);
    
    public String getConfigValue(String configCategory,String configItem);
    
    /**
     * Queries the database directly, so it can see rows that the in-memory copy does not hold.
     */
    public ConfigItem getConfigItemFromDB(String configCategory,String configItem, Long acountId);
    
    /**
     * 返回 "zh_CN,en" 这样的字符串形式
     * @return
     */
    public String getSystemLocales();

}
