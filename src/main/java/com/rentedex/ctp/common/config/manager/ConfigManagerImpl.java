/*
 * Keeps every configuration row in three shared cache maps: items by id, id sets by category plus
 * account, and one id by category plus item plus account. init loads these maps from the DAO and
 * must run before any other method, because the maps are unset until then. Writes go to the DAO
 * first and then re-index the caches through updataCatchConfig, while reads are served from the
 * caches. Keys are plain string concatenations, so category "mail", item "host" and account 1 give
 * "mail1" and "mailhost1". getSystemLocales reads the locale row over JDBC and sets the system
 * default locale as a side effect.
 */
package com.rentedex.ctp.common.config.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.config.dao.ConfigDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.config.ConfigItem;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.json.JSONUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

@ProcessInDataSource(name=DataSourceName.BASE)
public class ConfigManagerImpl implements ConfigManager {

	private static Log log = CtpLogFactory.getLog(ConfigManagerImpl.class);

	private ConfigDAO configDao;

	public void setConfigDao(ConfigDAO configDao) {
		this.configDao = configDao;
	}

	/**
	 * 将配置信息放入内存中,将id作为key
	 */
	private CacheMap<Long, ConfigItem> fConfigMap;
	/**
	 * configCategory+accountId作为key，id的set集合作为value
	 */
    private CacheMap<String, HashSet<Long>> category2Config;
    /**
     * 以configcategory+configItem+accountId 作为key，id作为value
     */
    private CacheMap<String, Long> categoryAndItem2Config;
	/**
	 * Reuses a named map if the cache already has it, so instances built on the same cache share
	 * one copy. Existing entries are not cleared; the full reload puts over them.
	 */
	public void init() {
		long startTime = System.currentTimeMillis();
		String cacheName = "fConfigMap";
		CacheAccessable c = CacheFactory.getInstance(ConfigManagerImpl.class);

		if (c.isExist(cacheName)) {
			fConfigMap = c.getMap(cacheName);
		} else {
			fConfigMap = c.createMap(cacheName);
		}
		if(c.isExist("category2Config")){
		    category2Config = c.getMap("category2Config");
		}else{
		    category2Config = c.createMap("category2Config");
		}
		if(c.isExist("categoryAndItem2Config")){
		    categoryAndItem2Config = c.getMap("categoryAndItem2Config");
		}else{
		    categoryAndItem2Config = c.createMap("categoryAndItem2Config");
		}

		// The criteria has no restriction, so every row of every account is loaded and indexed.
		DetachedCriteria criteria = DetachedCriteria.forClass(ConfigItem.class);
		List<ConfigItem> list = configDao.searchByCriteria(criteria);
		for (ConfigItem item : list) {
			fConfigMap.put(item.getId(), item);
			String key = item.getConfigCategory() + item.getOrgAccountId();
			// The id set is put back after each change, as every writer in this class does,
			// instead of relying on in-place mutation of the cached value.
			HashSet<Long> tempItems = category2Config.get(key);
            if(tempItems == null){
                tempItems = new HashSet<Long>();
            }
            tempItems.add(item.getId());
            category2Config.put(key, tempItems);
            String key1 = item.getConfigCategory() + item.getConfigItem() + item.getOrgAccountId();
            categoryAndItem2Config.put(key1, item.getId());
		}
		log.info("加载所有CONFIG数据. 耗时：" + (System.currentTimeMillis() - startTime) + " MS");
	}

	/**
	 * Account 1 is the default account for all overloads that take no account id.
	 */
	public ConfigItem addConfigItem(String configCategory, String item, String configValue) {
		return addConfigItem(configCategory,item,configValue,Long.valueOf(1));
	}

	public ConfigItem addConfigItem(String configCategory,String item,
			String configValue, String configDesp, String configType) {
		return addConfigItem(configCategory,item,configValue,configDesp,configType,Long.valueOf(1));
	}

	public void deleteByConfigCategory(String configCategory) {
		deleteByConfigCategory(configCategory,Long.valueOf(1));
	}

	public void deleteConfigItem(String configCategory, String configItem) {
		deleteConfigItem(configCategory,configItem,Long.valueOf(1));
	}

	public ConfigItem getConfigItem(String configCategory,String configItem) {
		return getConfigItem(configCategory,configItem,Long.valueOf(1));
	}

	public List<ConfigItem> listAllConfigByCategory(String configCategory) {
		return listAllConfigByCategory(configCategory,Long.valueOf(1));
	}

	/**
	 * Scans all cached items of every account; it returns an empty list when nothing matches and
	 * throws NullPointerException if configCategory is null.
	 */
	public List<ConfigItem> listAllAccountConfigByCategory(String configCategory) {

        Collection<ConfigItem> templst = fConfigMap.values();
        List<ConfigItem> returnlst = new ArrayList<ConfigItem>();
        for (ConfigItem cfi : templst) {
            if(configCategory.equals(cfi.getConfigCategory())){
                returnlst.add(cfi);
            }
        }
        return returnlst;
	}

	/**
	 * Stamps the modify date, persists the item, then re-indexes it so that key lookups reflect
	 * any change of category, item or account.
	 */
	public void updateConfigItem(ConfigItem item) {
		Date date = new java.util.Date();
		java.sql.Timestamp stamp = new java.sql.Timestamp(date.getTime());
		item.setModifyDate(stamp);
		configDao.update(item);
		updataCatchConfig(item);
	}

	/**
	 * Uses the cached old version to drop index entries under the old keys before adding the new
	 * ones. If item 7 moves from "mail"+"host" to "mail"+"port", the id leaves "mailhost1" and is
	 * added under "mailport1". The old item key is removed only while it still maps to this id, so
	 * another item that has since taken that key keeps it.
	 */
	private void updataCatchConfig(ConfigItem item) {
		ConfigItem old = fConfigMap.get(item.getId());
		if(null != old){
			HashSet<Long> oldList = category2Config.get(old.getConfigCategory() + old.getOrgAccountId());
			if(null != oldList && oldList.remove(item.getId())){
				category2Config.put(old.getConfigCategory() + old.getOrgAccountId(), oldList);
			}
			String oldKey = old.getConfigCategory() + old.getConfigItem() + old.getOrgAccountId();
			if(item.getId().equals(categoryAndItem2Config.get(oldKey))){
				categoryAndItem2Config.remove(oldKey);
			}
		}
		// New items reach this point with no old version, so only the adding half runs.
		fConfigMap.put(item.getId(), item);
		String key0 = item.getConfigCategory() + item.getOrgAccountId();
		HashSet<Long> list = category2Config.get(key0);
		if(null == list){
			list = new HashSet<Long>();
		}
		list.add(item.getId());
		category2Config.put(key0, list);
		String key = item.getConfigCategory() + item.getConfigItem() + item.getOrgAccountId();
		categoryAndItem2Config.put(key, item.getId());
	}
	public void updateConfigItemOnlyInDB(ConfigItem item) {
		Date date = new java.util.Date();
		java.sql.Timestamp stamp = new java.sql.Timestamp(date.getTime());
		item.setModifyDate(stamp);
		configDao.update(item);
		updataCatchConfig(item);
	}

	/**
	 * Only fConfigMap is replaced; both indexes stay as they are, so key lookups find this item
	 * only under the keys it had when it was last indexed.
	 */
	public void updateConfigItemOnlyInMemory(ConfigItem item) {
		Date date = new java.util.Date();
        java.sql.Timestamp stamp = new java.sql.Timestamp(date.getTime());
        item.setModifyDate(stamp);
		fConfigMap.put(item.getId(), item);
	}

	/**
	 * Expects the id to be cached: if it is not, item is null and building the key throws
	 * NullPointerException. Unlike updataCatchConfig, the item key is removed without checking
	 * which id it maps to.
	 */
	public void deleteConfigItemOnlyInMemory(long id) {

		ConfigItem item = fConfigMap.get(id);
		fConfigMap.remove(id);
		HashSet<Long> list = category2Config.get(item.getConfigCategory() + item.getOrgAccountId());
		if(null != list){
			if(list.remove(id)){
				category2Config.put(item.getConfigCategory() + item.getOrgAccountId(), list);
			}
		}
		String key = item.getConfigCategory() + item.getConfigItem() + item.getOrgAccountId();
		categoryAndItem2Config.remove(key);
	}

	public void addConfigItem(ConfigItem item) {
		configDao.save(item);
		updataCatchConfig(item);
	}

	/**
	 * The cache is not touched, so the new row is visible to cached reads only after init loads it
	 * again.
	 */
	public void addConfigItemOnlyInDB(ConfigItem item) {
		configDao.save(item);
	}

	public ConfigItem getConfigItem(Long id) {
		return fConfigMap.get(id);
	}

	public ConfigItem getConfigItemByCriteria(Long id) {
		return fConfigMap.get(id);
	}

	/**
	 * The cached copy is read before the row is removed, because its category, item and account
	 * are needed to rebuild the index keys. The database delete runs even when the id is not
	 * cached.
	 */
	public void deleteCriteria(Long id) {
		ConfigItem item = fConfigMap.get(id);
		configDao.removeById(id);
		if(null == item){
			return;
		}
		fConfigMap.remove(id);
		HashSet<Long> list = category2Config.get(item.getConfigCategory() + item.getOrgAccountId());
		if(CollectionUtils.isNotEmpty(list)){
			if(list.remove(id)){
				category2Config.put(item.getConfigCategory() + item.getOrgAccountId(), list);
			}
		}
		categoryAndItem2Config.remove(item.getConfigCategory() + item.getConfigItem() + item.getOrgAccountId());
	}

	@Override
    public ConfigItem addConfigItem(String configCategory, String item,
            String configValue, Long accountId) {

    	// The id must be set before addConfigItem(ConfigItem) runs, since updataCatchConfig keys
    	// every map by getId().
    	ConfigItem configItem = new ConfigItem();
        configItem.setIdIfNew();
        configItem.setConfigCategory(configCategory);
        configItem.setConfigItem(item);
        configItem.setConfigValue(configValue);
        java.sql.Timestamp stamp = new java.sql.Timestamp(System.currentTimeMillis());
        configItem.setCreateDate(stamp);
        configItem.setOrgAccountId(accountId);
        addConfigItem(configItem);
        return configItem;
    }

	@Override
    public ConfigItem addConfigItem(String configCategory, String item,
            String configValue, String configDesp, String configType,
            Long accountId) {
    	ConfigItem configItem = new ConfigItem();
        configItem.setConfigCategory(configCategory);
        configItem.setConfigItem(item);
        configItem.setConfigValue(configValue);
        configItem.setConfigDescription(configDesp);
        configItem.setConfigType(configType);
        Date date = new java.util.Date();
        java.sql.Timestamp stamp = new java.sql.Timestamp(date.getTime());
        configItem.setCreateDate(stamp);
        configItem.setIdIfNew();
        configItem.setOrgAccountId(accountId);
        addConfigItem(configItem);
        return configItem;
    }

	@Override
    public void deleteByConfigCategory(String configCategory, Long accountId) {
        // Deletes the rows in the database by category and account, then removes the matching
        // cached items and their index entries.
        configDao.delete(new Object[][] { { "configCategory", configCategory }, {"orgAccountId",accountId} });

        Set<Long> removeIds = new HashSet<Long>();
        Set<String> type2Remove = new HashSet<String>();
        Collection<ConfigItem> clt = fConfigMap.values();
        Iterator<ConfigItem> iter = clt.iterator();
        while(iter.hasNext()){
            ConfigItem cfi =  iter.next();
            // Compares account ids by value; a null accountId or a cached item with no account id
            // throws NullPointerException.
            if(cfi.getOrgAccountId().longValue() == accountId.longValue()
                    && configCategory.equals(cfi.getConfigCategory())){
                fConfigMap.remove(cfi.getId());
                removeIds.add(cfi.getId());
                type2Remove.add(configCategory + cfi.getConfigItem() + accountId);
            }

        }
        HashSet<Long> list = category2Config.get(configCategory + accountId);
        if(null != list){
            if(list.removeAll(removeIds)){
                category2Config.put(configCategory + accountId, list);
            }
        }
        // type2Remove holds the item keys built during the scan, so every cached item of that
        // category and account loses its key entry.
        categoryAndItem2Config.removeAll(type2Remove);
    }

	@Override
    public void deleteConfigItem(String configCategory, String configItem,
            Long accountId) {
	    // The item is found through the cache, so a row that exists only in the database is
	    // neither found nor deleted.
	    ConfigItem config = getConfigItem(configCategory,configItem,accountId);
	    if(config == null)
	        return;
        configDao.removeObject(config);
        fConfigMap.remove(config.getId());
        HashSet<Long> list = category2Config.get(configCategory + accountId);
        if(CollectionUtils.isNotEmpty(list)){
            if(list.remove(config.getId())){
                category2Config.put(configCategory + accountId, list);
            }
        }
        categoryAndItem2Config.remove(configCategory + configItem + accountId);
    }

	@Override
    public ConfigItem getConfigItem(String configCategory, String configItem,
            Long accountId) {
        // Two cache reads: the combined key gives the id, and the id gives the item.
        Long itemId = categoryAndItem2Config.get(configCategory + configItem + accountId);
        return fConfigMap.get(itemId);
    }
    
	@Override
    public ConfigItem getConfigItemFromDB(String configCategory,String configItem, Long acountId) {
		DetachedCriteria criteria = DetachedCriteria.forClass(ConfigItem.class)
				.add(Restrictions.eq("configCategory", configCategory))
				.add(Restrictions.eq("configItem", configItem))
				.add(Restrictions.eq("orgAccountId", acountId));
		Collection<ConfigItem> templst = configDao.searchByCriteria(criteria);
		// Only the first row returned is used; null means that no row matched.
		for (Iterator iterator = templst.iterator(); iterator.hasNext();) {
			ConfigItem cfi = (ConfigItem) iterator.next();
			
			return cfi;
		}
		return null;
	}

	@Override
    public List<ConfigItem> listAllConfigByCategory(String configCategory,
            Long accountId) {
        List<ConfigItem> returnList = new ArrayList<ConfigItem>();
        // The result follows the id set, whose iteration order is not defined; ids with no cached
        // item are skipped.
        HashSet<Long> itemIds = category2Config.get(configCategory + accountId);
        if(null != itemIds){
            for(Long id : itemIds){
                ConfigItem item = fConfigMap.get(id);
                if(item != null){
                    returnList.add(item);
                }
            }
        }
        return returnList;
    }

	/**
	 * 对于新增加的单位需要将系统数据中基础cmp模块的配置信息初始化
	 */
	@Override
	public void saveInitCmpConfigData(String configCategory, Long accountId) {
		List<ConfigItem> configItems = listAllConfigByCategory(configCategory,accountId);
		if(configItems != null && configItems.size()>0){
			return;
		}
		Long groupAccountId = Long.valueOf(1);
		configItems = listAllConfigByCategory(configCategory,groupAccountId);
		Map<Long, ConfigItem> temp = new HashMap<Long, ConfigItem>();
		// Each copy gets a new id and the target account, and keeps every other field, including
		// the create and modify dates of the source.
		for(ConfigItem cf : configItems){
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
		    configDao.save(ncf);
		    temp.put(ncf.getId(), ncf);
		    // Both indexes are updated item by item, while fConfigMap receives all copies in one
		    // putAll after the loop.
		    String key0 = configCategory + accountId;
			HashSet<Long> list = category2Config.get(key0);
			if(null == list){
				list = new HashSet<Long>();
			}
			list.add(ncf.getId());
			category2Config.put(key0, list);
			String key = configCategory + ncf.getConfigItem() + accountId;
			categoryAndItem2Config.put(key, ncf.getId());
		}
		fConfigMap.putAll(temp);
	}

    @Override
    public String getConfigValue(String configCategory,String configItem) {
        // Reads account 1 from the cache; it returns null when no such item is cached.
        ConfigItem item = this.getConfigItem(configCategory, configItem, Long.valueOf(1));
        if(item != null){
            return item.getConfigValue();
        }
        return null;

    }

    /**
     * Returns the comma-joined keys of the enabled entries in the JSON array stored as
     * config_value. For example, [{"key":"zh_CN"},{"key":"en","stopped":true}] gives "zh_CN".
     * Business and SQL errors are logged, and whatever was built so far is returned, which is
     * empty if nothing was read.
     */
    @Override
    public String getSystemLocales() {
        StringBuilder sb = new StringBuilder();
        JDBCAgent agent = null;
        try {
            agent = new JDBCAgent(true);
            // The query has no account condition, and only the value and type columns are read.
            agent.execute("select config_value,config_type from ctp_config where 1=1 and config_category = 'system_locale' and config_item ='system_locale'");
            Map<String, String> map = agent.resultSetToMap();
            boolean isInternationalVersion = AppContext.hasPlugin("international");
            if(map != null && map.size() > 0){
                String configValue = map.get("config_value");
                String configType = map.get("config_type");
                // config_value must parse to a JSON array; any other JSON value makes the cast
                // throw ClassCastException, which is not caught here.
                List array = (List)JSONUtil.parseJSONString(configValue);
                if(array != null){
                    boolean defaultSet = false;
                    for(int i=0;i<array.size();i++){
                        // Each array element is read as a map that holds "key" and, optionally,
                        // "stopped" and "whetherDefault".
                        Map jsonObj = (Map)array.get(i);
                        if(null != jsonObj.get("stopped") && (Boolean)jsonObj.get("stopped")){//忽略禁用的语言
                            continue;
                        }
                        Boolean isGov = (Boolean)SysFlag.sys_isGovVer.getFlag();
                        // The default is "en" when the type is "0", the international plugin is
                        // present and the government flag is off. Otherwise it is the key of the
                        // enabled entry marked whetherDefault; any other enabled entry sets
                        // "zh_CN" only while no default entry has been set yet.
                        if("0".equals(configType) && isInternationalVersion && !isGov){
                            LocaleContext.setSysDefaultLocale("en");
                        }else {
                            if(null != jsonObj.get("whetherDefault") && (Boolean)jsonObj.get("whetherDefault")){
                                LocaleContext.setSysDefaultLocale(jsonObj.get("key").toString());
                                defaultSet = true;
                            }else if(!defaultSet){
                                LocaleContext.setSysDefaultLocale("zh_CN");
                            }
                        }
                        // The separator is added only before the second and later keys, so the
                        // result has no leading comma.
                        if(sb.length()==0){
                            sb.append(jsonObj.get("key"));
                        }else{
                            sb.append("," + jsonObj.get("key"));
                        }
                    }
                }
            }
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
        } catch (SQLException e) {
            log.error(e.getLocalizedMessage(), e);
        }finally{
            // The JDBC agent is closed on every path, including after a caught exception.
            if(agent != null){
                agent.close();
            }
        }
        return sb.toString();
    }
}
