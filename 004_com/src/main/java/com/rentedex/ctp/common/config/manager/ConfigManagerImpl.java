/*
 * Keeps every configuration item in a named cache map that init fills from the database, and
 * serves all lookups and listings by scanning that cache. Writes go to ConfigDAO first and then to
 * the cache. The two OnlyInMemory methods are the exception and touch the cache alone. init must
 * run before any other method, because until then the cache field is null. Overloads without an
 * account id pass account 1, which is also the account saveInitCmpConfigData copies from.
 */
package com.rentedex.ctp.common.config.manager;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.config.dao.ConfigDAO;
import com.rentedex.ctp.common.po.config.ConfigItem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.criterion.DetachedCriteria;

public class ConfigManagerImpl implements ConfigManager {
	private static Log log = LogFactory.getLog(ConfigManagerImpl.class);

	private ConfigDAO configDao;

	private CacheMap<Long, ConfigItem> fConfigMap;

	public void setConfigDao(ConfigDAO configDao) {
		this.configDao = configDao;
	}

	// 启动时加载全部数据
	public void init() {
		long startTime = System.currentTimeMillis();

		// Reusing a cache map that already exists under this name keeps the items it holds, and
		// rows loaded below overwrite entries with the same id.
		String cacheName = "fConfigMap";
		CacheAccessable c = CacheFactory.getInstance(this.getClass());
		if (c.isExist(cacheName)) {
			fConfigMap = c.getMap(cacheName);
		} else {
			fConfigMap = c.createMap(cacheName);
		}

		// A criteria with no restrictions selects every ConfigItem row, across all accounts and
		// categories.
		DetachedCriteria criteria = DetachedCriteria.forClass(ConfigItem.class);
		List<ConfigItem> list = this.configDao.searchByCriteria(criteria);
		for (ConfigItem item : list) {
			fConfigMap.put(item.getId(), item);
		}

		log.info("加载所有CONFIG数据. 耗时：" + (System.currentTimeMillis() - startTime) + " MS");
	}

	@Override
	public ConfigItem addConfigItem(String configCategory, String item, String configValue) {
		return addConfigItem(configCategory, item, configValue, 1L);
	}

	@Override
	public ConfigItem addConfigItem(String configCategory, String item, String configValue, String configDesp,
			String configType) {
		return addConfigItem(configCategory, item, configValue, configDesp, configType, 1L);
	}

	@Override
	public void deleteByConfigCategory(String configCategory) {
		deleteByConfigCategory(configCategory, 1L);
	}

	@Override
	public void deleteConfigItem(String configCategory, String configItem) {
		deleteConfigItem(configCategory, configItem, 1L);
	}

	@Override
	public ConfigItem getConfigItem(String configCategory, String configItem) {
		return getConfigItem(configCategory, configItem, 1L);
	}

	@Override
	public List<ConfigItem> listAllConfigByCategory(String configCategory) {
		return listAllConfigByCategory(configCategory, 1L);
	}

	/**
	 * Unlike listAllConfigByCategory, this ignores the account and returns the matching items of
	 * every account in the cache's iteration order, or an empty list when none match.
	 */
	@Override
	public List<ConfigItem> listAllAccountConfigByCategory(String configCategory) {
		Collection<ConfigItem> templst = fConfigMap.values();
		List<ConfigItem> returnlst = new ArrayList();
		for (ConfigItem cfi : templst) {
			if (configCategory.equals(cfi.getConfigCategory())) {
				returnlst.add(cfi);
			}
		}
		return returnlst;
	}

	/**
	 * The cache entry is replaced only after update returns, so an update that throws leaves the
	 * cache as it was.
	 */
	@Override
	public void updateConfigItem(ConfigItem item) {
		Date date = new Date();
		Timestamp stamp = new Timestamp(date.getTime());
		item.setModifyDate(stamp);
		this.configDao.update(item);
		fConfigMap.put(item.getId(), item);

	}

	/**
	 * Changes only the cache, and the database keeps its old values; the next init overwrites this
	 * entry with the stored row.
	 */
	@Override
	public void updateConfigItemOnlyInMemory(ConfigItem item) {
		Date date = new Date();
		Timestamp stamp = new Timestamp(date.getTime());
		item.setModifyDate(stamp);
		fConfigMap.put(item.getId(), item);
	}

	@Override
	public void deleteConfigItemOnlyInMemory(long id) {
		fConfigMap.remove(id);
	}

	/**
	 * The item is cached under the id it has after save, so it needs an id that is either set
	 * beforehand or assigned by save.
	 */
	@Override
	public void addConfigItem(ConfigItem item) {
		this.configDao.save(item);
		fConfigMap.put(item.getId(), item);
	}

	@Override
	public ConfigItem getConfigItem(Long id) {
		return fConfigMap.get(id);
	}

	@Override
	public ConfigItem getConfigItemByCriteria(Long id) {
		return fConfigMap.get(id);
	}

	@Override
	public void deleteCriteria(Long id) {
		this.configDao.removeById(id);
		fConfigMap.remove(id);
	}

	/**
	 * setIdIfNew runs before save so that the id used as the cache key is known; this overload
	 * leaves the description and type unset.
	 */
	@Override
	public ConfigItem addConfigItem(String configCategory, String item, String configValue, Long accountId) {
		ConfigItem configItem = new ConfigItem();
		configItem.setIdIfNew();
		configItem.setConfigCategory(configCategory);
		configItem.setConfigItem(item);
		configItem.setConfigValue(configValue);
		Timestamp stamp = new Timestamp(System.currentTimeMillis());
		configItem.setCreateDate(stamp);
		configItem.setOrgAccountId(accountId);

		this.configDao.save(configItem);
		fConfigMap.put(configItem.getId(), configItem);
		return configItem;
	}

	@Override
	public ConfigItem addConfigItem(String configCategory, String item, String configValue, String configDesp,
			String configType, Long accountId) {
		ConfigItem configItem = new ConfigItem();
		configItem.setConfigCategory(configCategory);
		configItem.setConfigItem(item);
		configItem.setConfigValue(configValue);
		configItem.setConfigDescription(configDesp);
		configItem.setConfigType(configType);
		Date date = new Date();
		Timestamp stamp = new Timestamp(date.getTime());
		configItem.setCreateDate(stamp);
		configItem.setIdIfNew();
		configItem.setOrgAccountId(accountId);

		this.configDao.save(configItem);
		fConfigMap.put(configItem.getId(), configItem);
		return configItem;
	}

	@Override
	public void deleteByConfigCategory(String configCategory, Long accountId) {
		// The property pairs restrict the database delete to rows whose category and account both
		// match, the same filter applied to the cache below.
		this.configDao.delete(new Object[][] { { "configCategory", configCategory }, { "orgAccountId", accountId } });

		Collection<ConfigItem> clt = fConfigMap.values();
		Iterator<ConfigItem> iter = clt.iterator();
		while (iter.hasNext()) {
			ConfigItem cfi = iter.next();
			// Account ids are compared after unboxing, so accountId and every cached item's
			// account id must be non-null.
			if ((cfi.getOrgAccountId().longValue() == accountId.longValue())
					&& (configCategory.equals(cfi.getConfigCategory()))) {
				fConfigMap.remove(cfi.getId());
			}

		}

	}

	@Override
	public void deleteConfigItem(String configCategory, String configItem, Long accountId) {
		// The item is looked up in the cache, not the database, so a row that is absent from the
		// cache is never deleted here.
		ConfigItem config = getConfigItem(configCategory, configItem, accountId);

		if (config == null) {
			return;
		}

		this.configDao.removeObject(config);
		fConfigMap.remove(config.getId());

	}

	@Override
	public ConfigItem getConfigItem(String configCategory, String configItem, Long accountId) {
		// Scans all cached items in turn; when several match, the first in the cache's iteration
		// order is returned, and null is returned when none match.
		Collection<ConfigItem> templst = fConfigMap.values();
		for (ConfigItem cfi : templst) {
			if ((cfi.getOrgAccountId().longValue() == accountId.longValue())
					&& (configCategory.equals(cfi.getConfigCategory())) && (configItem.equals(cfi.getConfigItem()))) {
				return cfi;
			}
		}
		return null;
	}

	@Override
	public List<ConfigItem> listAllConfigByCategory(String configCategory, Long accountId) {
		Collection<ConfigItem> templst = fConfigMap.values();
		List<ConfigItem> returnlst = new ArrayList();
		for (ConfigItem cfi : templst) {
			if ((cfi.getOrgAccountId().longValue() == accountId.longValue())
					&& (configCategory.equals(cfi.getConfigCategory()))) {
				returnlst.add(cfi);
			}
		}

		return returnlst;
	}

	@Override
	public void saveInitCmpConfigData(String configCategory, Long accountId) {
		// Any existing item for this account in the category stops the copy, so repeated calls
		// create no duplicates.
		List<ConfigItem> configItems = listAllConfigByCategory(configCategory, accountId);
		if ((configItems != null) && (configItems.size() > 0)) {
			return;
		}

		// Copies are saved one by one but added to the cache together after the loop, so if a save
		// throws, the copies saved before it are not cached.
		Map<Long, ConfigItem> temp = new HashMap();
		Long groupAccountId = Long.valueOf(1L);
		// Example: if account 1 holds three items in the category and account 42 holds none, three
		// new items are saved with fresh ids and account 42.
		configItems = listAllConfigByCategory(configCategory, groupAccountId);
		for (ConfigItem cf : configItems) {
			ConfigItem ncf = new ConfigItem();
			ncf.setIdIfNew();
			ncf.setConfigCategory(cf.getConfigCategory());
			ncf.setConfigCategoryName(cf.getConfigCategoryName());
			ncf.setConfigDescription(cf.getConfigDescription());
			ncf.setConfigItem(cf.getConfigItem());
			ncf.setConfigType(cf.getConfigType());
			ncf.setConfigValue(cf.getConfigValue());
			ncf.setCreateDate(cf.getCreateDate());
			ncf.setExtConfigValue(cf.getExtConfigValue());
			ncf.setModifyDate(cf.getModifyDate());
			ncf.setOrgAccountId(accountId);
			this.configDao.save(ncf);
			temp.put(ncf.getId(), ncf);
		}
		fConfigMap.putAll(temp);
	}

	@Override
	public String getConfigValue(String configCategory, String configItem) {
		// Reads only account 1's item and returns null when no such item is cached.
		ConfigItem item = this.getConfigItem(configCategory, configItem, Long.valueOf(1L));
		if (null != item) {
			return item.getConfigValue();
		} else {
			return null;
		}
	}
}
