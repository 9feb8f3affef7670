/*
 * Manages configuration items stored through ConfigDAO and mirrored in a ConfigCache, keyed by
 * category, item name and organisation account. Reads go to the cache first and fall back to
 * database queries, caching what they find. Writes go to the database and then sync the cache
 * through updataCatchConfig, with separate variants that touch only the database or only the
 * cache. Overloads without an account id use account 1, which saveInitCmpConfigData also treats as
 * the group account whose items it copies to other accounts. init runs its one-time cleanup under
 * a lock and is reached lazily from the delete and seeding methods, while getSystemLocales reads
 * its row directly over JDBC and sets the system default locale as a side effect.
 */
package com.rentedex.ctp.common.config.manager;

import com.google.common.base.Joiner;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.config.dao.ConfigDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.commons.logging.Log;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

/**
 * 配置管理类
 * 
 */
public class ConfigManagerImpl implements ConfigManager {
	private static Log             log           = CtpLogFactory.getLog(ConfigManagerImpl.class);
	private ConfigDAO              configDao;
	
	/**
	 * Holds the in-memory copy that most reads are served from; it is set by injection or through
	 * setConfigCache.
	 */
	@Inject
	private ConfigCache            configCache;
	
	/**
	 * Guarded by the synchronized init, so the one-time cleanup runs at most once per instance
	 * even when several threads make their first call at the same time.
	 */
	private boolean                initialized = false;

	public void setConfigDao(ConfigDAO configDao) {
		this.configDao = configDao;
	}

	public void setConfigCache(ConfigCache configCache) {
		this.configCache = configCache;
	}

	/**
	 * Idempotent: the first call does the cleanup and sets the flag, and later calls return at
	 * once. It is also reached from deleteByConfigCategory, deleteConfigItem and
	 * saveInitCmpConfigData through initializeIfNecessary.
	 */
	public synchronized void init() {
		if (initialized) {
			return;
		}
		
		if (!SystemEnvironment.isSuitDeployMode()) {
			// outside suite deploy mode, drop the fixed record with this id
			configDao.removeById(4029228995486633895l);
		}
		
		initialized = true;
		log.info("ConfigManager Init Finished.");
	}
	
	private void initializeIfNecessary() {
		init();
	}
	
	/**
	 * Overloads without an account id delegate with account 1, the group account that
	 * saveInitCmpConfigData copies from.
	 */
	public ConfigItem addConfigItem(String configCategory, String item, String configValue) {
		return this.addConfigItem(configCategory, item, configValue, 1L);
	}

	public ConfigItem addConfigItem(String configCategory, String item, String configValue, String configDesp, String configType) {
		return this.addConfigItem(configCategory, item, configValue, configDesp, configType, 1L);
	}

	public void deleteByConfigCategory(String configCategory) {
		deleteByConfigCategory(configCategory, 1L);
	}

	public void deleteConfigItem(String configCategory, String configItem) {
		deleteConfigItem(configCategory, configItem, 1L);
	}

	public ConfigItem getConfigItem(String configCategory, String configItem) {
		return getConfigItem(configCategory, configItem, 1L);
	}

	public List<ConfigItem> listAllConfigByCategory(String configCategory) {
		return listAllConfigByCategory(configCategory, 1L);
	}

	/**
	 * Unlike the cached listAllConfigByCategory, this queries the database and filters on category
	 * only, so it returns items of every account.
	 */
	@Override
	public List<ConfigItem> listAllAccountConfigByCategory(String configCategory) {
		DetachedCriteria criteria = DetachedCriteria.forClass(ConfigItem.class).add(
				Restrictions.eq("configCategory", configCategory));

		Collection<ConfigItem> templst = this.configDao.searchByCriteria(criteria);

		List<ConfigItem> returnlst = new ArrayList<ConfigItem>();

		// Re-checks the category in Java, so an item passes only when its stored category equals
		// the argument exactly.
		for (ConfigItem cfi : templst) {
			if (configCategory.equals(cfi.getConfigCategory())) {
				returnlst.add(cfi);
			}
		}

		return returnlst;
	}

	/**
	 * Stamps modifyDate with the current time, writes the row, then syncs the cache so later
	 * cached reads see the change.
	 */
	public void updateConfigItem(ConfigItem item) {
		Date date = new Date();
		Timestamp stamp = new Timestamp(date.getTime());
		item.setModifyDate(stamp);
		this.configDao.update(item);
		updataCatchConfig(item);
	}

	/**
	 * Replaces the cached entry that has the same id when one exists; otherwise it adds the item
	 * as new.
	 */
	private void updataCatchConfig(ConfigItem item) {
		ConfigItem oldConfigItem = configCache.getById(item.getId());
		if (oldConfigItem != null) {
			configCache.update(item, oldConfigItem);
		} else {
			configCache.add(item);
		}
	}

	public void updateConfigItemOnlyInDB(ConfigItem item) {
		Date date = new Date();
		Timestamp stamp = new Timestamp(date.getTime());
		item.setModifyDate(stamp);
		this.configDao.update(item);
		updataCatchConfig(item);
	}

	/**
	 * Changes only the cache, so the database row keeps its old values and the two differ until a
	 * database write. Readers going through getConfigItem see the new values at once.
	 */
	public void updateConfigItemOnlyInMemory(ConfigItem item) {
		Date date = new Date();
		Timestamp stamp = new Timestamp(date.getTime());
		item.setModifyDate(stamp);
		ConfigItem oldConfigItem = configCache.getById(item.getId());
		if (oldConfigItem != null) {
			configCache.update(item, oldConfigItem);
		} else {
			configCache.add(item);
		}
	}
	
	@Override
	public void deleteConfigItemOnlyInMemory(long id) {
		ConfigItem oldConfigItem = configCache.getById(id);
		if (oldConfigItem != null) {
			configCache.remove(oldConfigItem);
		} else {
			log.warn("configItem not found, id : " + id);
		}
	}
	

	/**
	 * Saves first and caches only after save returns, so a save that throws leaves the cache
	 * untouched.
	 */
	public void addConfigItem(ConfigItem item) {
		print(item);
		this.configDao.save(item);
		updataCatchConfig(item);
	}

	/**
	 * Leaves the cache as it is, so getConfigItem sees the item only after a cache miss loads it
	 * from the database, and listAllConfigByCategory does not see it.
	 */
	@Override
	public void addConfigItemOnlyInDB(ConfigItem item) {
		print(item);
		this.configDao.save(item);
	}

	/**
	 * Serialises the item even when debug is off. With debug on, it logs the JSON and a throwaway
	 * exception whose stack trace shows the caller. Serialisation errors are logged and swallowed
	 * so the save still goes ahead.
	 */
	private void print(ConfigItem item) {
		try {
			String itemJson = JSONUtil.toJSONString(item);
			if(log.isDebugEnabled()) {
				log.debug("print CtpConfig:" + itemJson);
				log.debug(new Exception("CtpConfig"));
			}
		} catch (Exception e) {
			log.error("", e);
		}
	}

	/**
	 * Both id lookups read the cache only and have no database fallback.
	 */
	public ConfigItem getConfigItem(Long id) {
		return this.configCache.getById(id);
	}

	public ConfigItem getConfigItemByCriteria(Long id) {
		return this.configCache.getById(id);
	}

	/**
	 * Deletes the row by id, then removes the cached copy fetched with the same id.
	 */
	public void deleteCriteria(Long id) {
		this.configDao.removeById(id);
		ConfigItem configItem = this.configCache.getById(id);
		this.configCache.remove(configItem);
	}
	
	public ConfigItem addConfigItem(String configCategory, String item, String configValue, Long accountId) {
		ConfigItem configItem = new ConfigItem();
		configItem.setIdIfNew();
		configItem.setConfigCategory(configCategory);
		configItem.setConfigItem(item);

		// For item x_frame_options_white_order the value goes into extConfigValue and configValue
		// stays unset. item must be non-null, or equals throws.
		if (item.equals("x_frame_options_white_order")) {
			configItem.setExtConfigValue(configValue);
		} else {
			configItem.setConfigValue(configValue);
		}

		java.sql.Timestamp stamp = new java.sql.Timestamp(System.currentTimeMillis());
		configItem.setCreateDate(stamp);
		configItem.setOrgAccountId(accountId);

		// Persists and caches the item through addConfigItem(ConfigItem); the returned instance
		// carries the id assigned above.
		this.addConfigItem(configItem);
		return configItem;
	}
	
	@Override
	public ConfigItem addConfigItem(String configCategory, String item, String configValue, String configDesp, String configType, Long accountId) {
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
		this.addConfigItem(configItem);
		return configItem;
	}
	

	/**
	 * Reads the matching rows before the bulk delete, because afterwards the query would find
	 * nothing left to evict from the cache.
	 */
	public void deleteByConfigCategory(String configCategory, Long accountId) {
		initializeIfNecessary();
		Collection<ConfigItem> clt = getListItemFromDB(configCategory, accountId);
		// Deletes by both category and account, so items of other accounts in the same category
		// stay.
		this.configDao.delete(new Object[][] { { "configCategory", configCategory }, { "orgAccountId", accountId } });

		for (ConfigItem item : clt) {
			configCache.remove(item);
		}
	}

	public void deleteConfigItem(String configCategory, String configItem, Long accountId) {
		initializeIfNecessary();
		
		// Resolves the item through the cached lookup, so when the item is missing the call ends
		// without touching the database.
		ConfigItem config = this.getConfigItem(configCategory, configItem, accountId);
		if (config == null)
			return;
		this.configDao.removeObject(config);
		configCache.remove(config);
	}

	/**
	 *  Looks up the cache first and falls back to the database, caching what it finds.
	 */
	public ConfigItem getConfigItem(String configCategory, String configItem, Long accountId) {
		// A blank category or item returns null without consulting the cache or the database.
		if(!Strings.isBlank(configCategory) && !Strings.isBlank(configItem)) {
			ConfigItem item = configCache.findByCategoryAndItemAndAccountId(configCategory, configItem, accountId);
			if(item == null){
				// Only hits are cached, so a missing item is queried from the database again on
				// every call.
				item = getConfigItemFromDB(configCategory, configItem, accountId);
				if(item != null)
					configCache.add(item);
			}
			return item;
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the first match in the DAO's iteration order, or null when nothing matches; any
	 * further matches are ignored.
	 */
	public ConfigItem getConfigItemFromDB(String configCategory, String configItem, Long accountId) {
		DetachedCriteria criteria = DetachedCriteria.forClass(ConfigItem.class)
				.add(Restrictions.eq("configCategory", configCategory))
				.add(Restrictions.eq("configItem", configItem))
				.add(Restrictions.eq("orgAccountId", accountId));
		Collection<ConfigItem> templst = this.configDao.searchByCriteria(criteria);

		for (Iterator iterator = templst.iterator(); iterator.hasNext();) {
			ConfigItem cfi = (ConfigItem) iterator.next();
			return cfi;
		}
		return null;
	}

	/**
	 * Served from the cache alone, so items saved with addConfigItemOnlyInDB are absent until
	 * something caches them.
	 */
	public List<ConfigItem> listAllConfigByCategory(String configCategory, Long accountId) {
		return configCache.findByCategoryAndAccountId(configCategory, accountId);
	}

	/**
	 * Seeds an account with copies of the group account's items in a category, but only when the
	 * account has none there yet. Example: if account 5 has nothing in category c and account 1
	 * has three items there, three new rows are created for account 5, each with a fresh id and
	 * all other fields copied.
	 */
	public void saveInitCmpConfigData(String configCategory, Long accountId) {
		initializeIfNecessary();
		
		List<ConfigItem> configItems = this.listAllConfigByCategory(configCategory, accountId);
		if (configItems != null && configItems.size() > 0) {
			return;
		}
		// This is the source account for the copies, so a call with accountId 1 for an empty
		// category copies nothing.
		Long groupAccountId = 1L;
		
		configItems = this.listAllConfigByCategory(configCategory, groupAccountId);
		
		Map<String, ConfigItem> configItemMap = new HashMap<String, ConfigItem>();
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
			ncf.setSort(cf.getSort());

			// Each copy is written to the database and then added to the cache, so the next call
			// for this account finds items and returns early.
			this.configDao.save(ncf);
			print(ncf);
			this.configCache.add(ncf);
		}

	}
	
	@Override
	public String getConfigValue(String configCategory, String configItem){
		// Returns configValue of the account-1 item only; extConfigValue is not read.
		ConfigItem item = this.getConfigItem(configCategory, configItem, 1L);
		if(item != null){
			return item.getConfigValue();
		}else{
			return null ;
		}
	}
	
	
	/**
	 * Reads the system_locale row directly over JDBC, bypassing the cache and the DAO.
	 * config_value holds a JSON array of objects with key, stopped and whetherDefault.
	 */
	@Override
	public String getSystemLocales() {
	    List<String> localList = new ArrayList<String>();
	    JDBCAgent agent = null;
	    try {
	        agent = new JDBCAgent(true);
	        agent.execute("select config_value,config_type from ctp_config where 1=1 and config_category = 'system_locale' and config_item ='system_locale'");
	        Map<String, String> map = agent.resultSetToMap();
	        if(map != null && map.size() > 0) {
	            String configValue = map.get("config_value");
	            String configType = map.get("config_type");
                List array = (List) JSONUtil.parseJSONString(configValue);
	            if(array != null){
	                boolean defaultSet = false;
	                for(int i = 0;i<array.size();i++){
	                    Map jsonObj = (Map) array.get(i);
	                    // An entry counts as enabled when stopped is missing or false, and only
	                    // enabled entries set the default locale and join the result.
	                    if(null==jsonObj.get("stopped")||(Boolean)jsonObj.get("stopped")==false){
	                        Boolean isGov=(Boolean)SysFlag.sys_isGovVer.getFlag();
	                        // An enabled whetherDefault entry sets its own key; any other enabled
	                        // entry sets zh_CN only while no default entry has been set yet.
	                        if (null!= jsonObj.get("whetherDefault")&&   (Boolean)jsonObj.get("whetherDefault") ) {                            
	                            // Example: [{key:en_US},{key:zh_TW,whetherDefault:true},{key:ja}]
	                            // sets zh_CN, then zh_TW, then leaves zh_TW in place, and the
	                            // method returns "en_US,zh_TW,ja".
	                            LocaleContext.setSysDefaultLocale(jsonObj.get("key").toString());
	                            defaultSet = true;
	                        }else if (!defaultSet) {
	                            LocaleContext.setSysDefaultLocale("zh_CN");
                            }
	                        localList.add(jsonObj.get("key").toString());
	                    }
	                }
	            }
	        }
        } catch (BusinessException | SQLException e) {
            // SQL and business failures are logged, and the keys collected so far are still
            // returned; with no row the result is an empty string.
            log.error(e.getLocalizedMessage(), e);
        } finally {
            // The agent is closed whether or not the query succeeded.
            if (agent != null) {
                agent.close();
            }
        }
	    
	    return Joiner.on(',').join(localList);
	}
	
	/**
	 * Database query on category and account that deleteByConfigCategory uses to learn which
	 * cached items to evict.
	 */
	private Collection<ConfigItem> getListItemFromDB(String configCategory, Long accountId) {
		DetachedCriteria criteria = DetachedCriteria.forClass(ConfigItem.class)
				.add(Restrictions.eq("configCategory", configCategory))
				.add(Restrictions.eq("orgAccountId", accountId));
		return this.configDao.searchByCriteria(criteria);
	}

}
