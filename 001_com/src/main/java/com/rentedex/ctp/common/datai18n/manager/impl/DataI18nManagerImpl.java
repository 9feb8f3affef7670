/*
 * Keeps per-id, per-language translations of stored data values in an LRU cache in front of a DAO,
 * and serves lookups, edits and audit logging for them. At start-up, initialize preloads up to 20
 * pages of 500 rows; after that, misses are filled from the DAO one id at a time. Each id maps to
 * a list holding one row per language. Every write goes to the DAO first and then evicts the
 * touched ids, so the next read reloads them. Creates, edits and deletes driven by a user are
 * recorded through the app log manager as "language:value" pairs joined by commas.
 */
package com.rentedex.ctp.common.datai18n.manager.impl;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.datai18n.DataI18nInitializer;
import com.rentedex.ctp.common.datai18n.dao.DataI18nDao;
import com.rentedex.ctp.common.datai18n.manager.DataI18nManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.i18n.expand.ResourceConsts;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.dataI18n.DataI18n;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;

/**
 * Runs against the BASE data source and takes part in system initialization, so initialize fills
 * the cache before normal lookups begin.
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class DataI18nManagerImpl extends AbstractSystemInitializer implements DataI18nManager {
	/**
	 * Injected through its setter; saveAll, delete and the edit paths call it to write audit
	 * entries for the current user.
	 */
	private AppLogManager appLogManager;

	public void setAppLogManager(AppLogManager appLogManager) {
		this.appLogManager = appLogManager;
	}

	/**
	 * Sort order reported to the initializer framework for this component.
	 */
	@Override
	public int getSortOrder() {
		return -1;
	}

	private static Log logger = CtpLogFactory.getLog(DataI18nManagerImpl.class);
	/**
	 * Injected through setDataI18nDao; it is the only source for cache misses and the target of
	 * every write.
	 */
	private DataI18nDao dataI18nDao;
	/**
	 * 国际化内容最大长度
	 */
	private static int i18nMaXLength = 500;
	private static int maxCacheSize = 50000;


	/**
	 * Keyed by data id; each value lists that id's rows, one per language. Reach it only through
	 * getCache, which creates it lazily.
	 */
	private CacheMap<Long, ArrayList<DataI18n>> cache;

	/**
	 * Double-checked creation under a class-level lock, so threads that arrive together on first
	 * use build only one LRU map named "DataI18nCache".
	 */
	private CacheMap<Long, ArrayList<DataI18n>> getCache() {
		if (cache == null) {
			synchronized (DataI18nManagerImpl.class) {
				if (cache == null) {
					CacheAccessable factory = CacheFactory.getInstance(DataI18nManagerImpl.class);
					cache = factory.createLRUMap("DataI18nCache");
				}
			}
		}
		return cache;
	}

	@Override
	public void initialize() {
		initDataI18n();
	}

	/**
	 * 分页加载国际化数据到缓存，最多加载 loadMaxPage 页
	 */
	private void initDataI18n() {
		logger.info("Start load data i18n ......");
		Date startTime = new Date();
		int currentPage = 1;
		int pageSize = 500;
		int pages = 0;
		int totalNum = 0;
		// Caps the preload at 20 × 500 = 10,000 rows; anything beyond that is loaded on demand by
		// getFromCache.
		int loadMaxPage = 20;
		do {
			try {
				logger.info("Load data i18n, currentPage：" + currentPage);
				FlipInfo fi = new FlipInfo(currentPage, pageSize);
				fi.setNeedTotal(true);
				logger.info("Load data i18n, query：" + Datetimes.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
				List<DataI18n> pageData = dataI18nDao.getDataI18n(fi);
				logger.info("Load data i18n, put cache start：" + Datetimes.format(new Date(), "yyyy-MM-dd HH:mm:ss") + ". data number：" + pageData.size());
				putPageData2Cache(pageData);
				logger.info("Load data i18n, put cache end：" + Datetimes.format(new Date(), "yyyy-MM-dd HH:mm:ss") + ". data number：" + pageData.size());
				// Page count and total come only from the first query. Example: 12,000 rows give
				// 24 pages, but the loop stops once currentPage reaches 21, so the final log
				// reports 20 pages.
				if (currentPage == 1) {
					pages = fi.getPages();
					totalNum = fi.getTotal();
				}
			} catch (Exception e) {
				logger.error("Load data i18n exception, currentPage：" + currentPage, e);
			}
		} while (++currentPage <= pages && currentPage <= loadMaxPage);

		Date endTime = new Date();
		logger.info("Load data i18n end, Load total pages：" + (currentPage - 1) + ", Load total number：" + totalNum + "，Total time-consuming：" + (endTime.getTime() - startTime.getTime()) + " MS");
	}

	/**
	 * 关联数据缓存.
	 */
	private void putPageData2Cache(List<DataI18n> pageData) {
		if (Strings.isEmpty(pageData)) {
			return;
		}
		// Rows for the same id may arrive as separate entries. Each one is appended to that id's
		// list, and the list is put back so an id seen for the first time gets stored.
		for (DataI18n dataI18n : pageData) {
			List<DataI18n> cacheList = getCache().get(dataI18n.getId());
			if (null == cacheList) {
				cacheList = new ArrayList<DataI18n>();
			}
			cacheList.add(dataI18n);
			getCache().put(dataI18n.getId(), (ArrayList<DataI18n>) cacheList);
		}
	}

	private List<DataI18n> getFromCache(Long id) {
		// Ids strictly between -999,999,999 and 999,999,999 are treated as having no translations
		// and never reach the cache or the DAO. For example, 12345 yields an empty list.
		if (id > -999999999 && id < 999999999) {
			return Collections.emptyList();
		}
		List<DataI18n> result = getCache().get(id);
		if (result == null) {
			result = getDataI18nDao().getAllDataI18nList(id);
			// An empty DAO result is not cached, so a later lookup of the same id queries the DAO
			// again.
			if (Strings.isNotEmpty(result)) {
				getCache().put(id, (ArrayList<DataI18n>) result);
			}
		}
		// Returns a copy, so callers can change the list without altering the cached one.
		return new ArrayList<>(result);
	}

	private void removeFromCache(Long id) {
		getCache().remove(id);
	}

	private void removeAllFromCache(Collection ids) {
		getCache().removeAll(ids);
	}

	@Override
	public DataI18n getDataI18n(Long id, Locale locale) throws BusinessException {
		List<DataI18n> data = getFromCache(id);
		if (data != null) {
			String lang = I18nUtil.getLocalAsString(locale);
			for (DataI18n dataI18n : data) {
				if (lang.equals(dataI18n.getLanguage())) {
					return dataI18n;
				}
			}
		}
		return null;
	}

	@Override
	public DataI18n getDataI18nWithCompensate(Long id, Locale locale) throws BusinessException {
		List<DataI18n> dataI18ns = getAllDataI18nList(id);
		if (Strings.isNotEmpty(dataI18ns)) {
			if (locale == null) {
				locale = LocaleContext.getSysSetDefaultLocale();
			}
			String currentLocaleName = I18nUtil.getLocalAsString(locale);
			for (DataI18n data : dataI18ns) {
				// 第一优先级 当前语言
				if (currentLocaleName.equals(data.getLanguage()) && Strings.isNotBlank(data.getI18nValue())) {
					return data;
				}
			}
			// 第二优先级 系统默认语言
			locale = LocaleContext.getSysSetDefaultLocale();
			String sysLocaleName = I18nUtil.getLocalAsString(locale);
			// The default-locale pass runs only when the default differs from the requested
			// locale, since a matching row was already checked above.
			if (!sysLocaleName.equals(currentLocaleName)) {
				for (DataI18n data : dataI18ns) {
					if (sysLocaleName.equals(data.getLanguage()) && Strings.isNotBlank(data.getI18nValue())) {
						return data;
					}
				}
			}
			// 最后 其他语言 取有值
			List<Locale> allLocales = LocaleContext.getAllLocales();
			for (Locale l : allLocales) {
				String localeName = I18nUtil.getLocalAsString(l);
				// Both locales already tried are skipped so they are not scanned twice.
				if (currentLocaleName.equals(localeName) || sysLocaleName.equals(localeName)) {
					continue;
				}
				for (DataI18n data : dataI18ns) {
					if (localeName.equals(data.getLanguage()) && Strings.isNotBlank(data.getI18nValue())) {
						return data;
					}
				}
			}
		}

		return null;
	}

	@Override
	public String getDataI18nValueWithCompensate(Long id, Locale locale) {
		if (id == null) {
			return "";
		}
		String i18n = null;
		try {
			DataI18n dataI18n = getDataI18nWithCompensate(id, locale);
			if (dataI18n != null) {
				i18n = dataI18n.getI18nValue();
			} else {
				i18n = id.toString();
			}
		} catch (BusinessException e) {
			logger.error("No i18n data:" + id);
		} catch (Exception e) {
			logger.error("No i18n data:", e);
		}
		return i18n;
	}

	@Override
	public DataI18n getDataI18nCurrentLocal(Long id) throws BusinessException {
		return getDataI18n(id, AppContext.getLocale());
	}

	@Override
	public Map<String, Object> getDataI18nInfo(String i18nValue) throws BusinessException {
		//判断开关
		Map<String, Object> result = new HashMap<>(5);
		result.put("dataI18nSwitch", SystemEnvironment.functionSwitch("dataI18n"));
		result.put("internationalized", false);
		if (!Strings.isLong(i18nValue)) {
			result.put("showText", ResourceUtil.getString(i18nValue));
			return result;
		}
		Long id = Long.parseLong(i18nValue);
		Map<String, String> i18nMap = getAllDataI18nValueMap(id);
		// An id without rows shows its own numeric text and leaves internationalized false.
		if (MapUtils.isEmpty(i18nMap)) {
			//没有国际化数据
			result.put("showText", i18nValue);
		} else {
			result.put("internationalized", true);
			//有国际化
			String currentLanguage = I18nUtil.getLocalAsString(AppContext.getLocale());
			result.put("currentLanguage", currentLanguage);
			//处理资源替换
			result.put("showText", ResourceUtil.getString(id));
			result.put("allLanguageValue", i18nMap);
		}

		return result;
	}

	@Override
	public List<DataI18n> getAllDataI18nList(Long id) throws BusinessException {
		return getFromCache(id);
	}

	@Override
	public List<String> getAllDataI18nValues(String id) {
		List<String> ret = null;
		boolean returnDefault = true;
		if (Strings.isLong(id)) {
			List<DataI18n> datas;
			try {
				datas = getAllDataI18nList(Long.valueOf(id));
			} catch (BusinessException e) {
				// The checked BusinessException is wrapped because this method declares no checked
				// exceptions.
				throw new RuntimeException("获取字段国际话数据异常", e);
			}
			if (Strings.isNotEmpty(datas)) {
				returnDefault = false;
				ret = new ArrayList<>(datas.size());
				for (DataI18n data : datas) {
					if (Strings.isNotBlank(data.getI18nValue())) {
						ret.add(data.getI18nValue());
					}
				}
			}
		}
		if (returnDefault) {
			ret = new ArrayList<>(1);
			ret.add(id);
		}
		return ret;
	}

	@Override
	public Map<String, DataI18n> getAllDataI18nMap(Long id) throws BusinessException {
		List<DataI18n> result = getAllDataI18nList(id);
		Map<String, DataI18n> resultMap;
		if (CollectionUtils.isNotEmpty(result)) {
			resultMap = new HashMap<>(result.size());
			for (DataI18n dataI18n : result) {
				resultMap.put(dataI18n.getLanguage(), dataI18n);
			}
		} else {
			resultMap = Collections.emptyMap();
		}
		return resultMap;
	}

	@Override
	public Map<String, String> getAllDataI18nValueMap(Long id) throws BusinessException {
		List<DataI18n> result = getAllDataI18nList(id);
		Map<String, String> resultMap;
		if (CollectionUtils.isNotEmpty(result)) {
			Map<String, String> dataI18nMap = new HashMap<>(result.size());
			for (DataI18n dataI18n : result) {
				dataI18nMap.put(dataI18n.getLanguage(), dataI18n.getI18nValue());
			}
			List<Locale> allLocales = LocaleContext.getAllLocales();
			resultMap = new LinkedHashMap<>(result.size());
			for (int i = 0; i < allLocales.size(); i++) {
				String locale = I18nUtil.getLocalAsString(allLocales.get(i));
				if (dataI18nMap.containsKey(locale)) {
					resultMap.put(locale, dataI18nMap.get(locale));
				}
			}
		} else {
			resultMap = Collections.emptyMap();
		}
		return resultMap;
	}

	@Override
	public void save(DataI18n dataI18n) throws BusinessException {
		Date d = new Date();
		dataI18n.setCreateDate(d);
		dataI18n.setUpdateDate(d);
		DataI18nInitializer.removeOrphanByValue(dataI18n.getCategory(), dataI18n.getLanguage(), dataI18n.getI18nValue());
		getDataI18nDao().save(dataI18n);
		removeFromCache(dataI18n.getId());
	}

	@Override
	public void saveAll(List<DataI18n> dataI18nList) throws BusinessException {
		// Null entries get no timestamps or orphan handling, but the whole list, nulls included,
		// is still passed to the DAO.
		if (CollectionUtils.isNotEmpty(dataI18nList)) {
			Date d = new Date();
			StringBuilder newi18n = new StringBuilder(20);
			String category = "";
			Set<Long> ids = new HashSet<>();
			for (int i = 0; i < dataI18nList.size(); i++) {
				DataI18n dataI18n = dataI18nList.get(i);
				if (null != dataI18n) {
					dataI18n.setCreateDate(d);
					dataI18n.setUpdateDate(d);
					newi18n.append(dataI18n.getLanguage()).append(":").append(dataI18n.getI18nValue()).append(",");
					// The log category is taken from the first non-null entry; it is replaced only
					// while it is still the empty string.
					if ("".equals(category)) {
						category = dataI18n.getCategory();
					}
					ids.add(dataI18n.getId());
					DataI18nInitializer.removeOrphanByValue(dataI18n.getCategory(), dataI18n.getLanguage(), dataI18n.getI18nValue());
				}
			}
			getDataI18nDao().saveAll(dataI18nList);
			removeAllFromCache(ids);

			User user = AppContext.getCurrentUser();
			// The trailing comma is removed from the "language:value," list. This needs a current
			// user in AppContext.
			appLogManager.insertLog(user, AppLogAction.DataI18n_new, user.getName(), category, newi18n.substring(0, newi18n.length() - 1));
		}
	}

	@Override
	public void update(DataI18n dataI18n) throws BusinessException {
		dataI18n.setUpdateDate(new Date());
		DataI18nInitializer.removeOrphanByValue(dataI18n.getCategory(), dataI18n.getLanguage(), dataI18n.getI18nValue());
		getDataI18nDao().update(dataI18n);
		removeFromCache(dataI18n.getId());
	}

	@Override
	public void updateAll(List<DataI18n> dataI18nList) throws BusinessException {
		// Every touched id is evicted after the batch DAO update, so the next read of each one
		// reloads from the DAO.
		Set<Long> ids = new HashSet<>();
		if (CollectionUtils.isNotEmpty(dataI18nList)) {
			Date d = new Date();
			for (DataI18n dataI18n : dataI18nList) {
				if (null == dataI18n) {
					continue;
				}
				dataI18n.setUpdateDate(d);
				ids.add(dataI18n.getId());
				DataI18nInitializer.removeOrphanByValue(dataI18n.getCategory(), dataI18n.getLanguage(), dataI18n.getI18nValue());
			}
			getDataI18nDao().updateAll(dataI18nList);
			removeAllFromCache(ids);
		}
	}

	@Override
	public void delete(Long id) throws BusinessException {
		// Rows are read before the delete so the audit log can record what was removed. No log
		// entry is written when the id had no rows.
		List<DataI18n> dataI18ns = getAllDataI18nList(id);
		getDataI18nDao().delete(id);
		removeFromCache(id);
		if (CollectionUtils.isNotEmpty(dataI18ns)) {
			StringBuilder i18nLog = new StringBuilder(10);
			String category = "";
			for (DataI18n i18n : dataI18ns) {
				if ("".equals(category)) {
					category = i18n.getCategory();
				}
				i18nLog.append(i18n.getLanguage()).append(":").append(i18n.getI18nValue()).append(",");

			}
			User user = AppContext.getCurrentUser();
			appLogManager.insertLog(user, AppLogAction.DataI18n_delete, user.getName(), category, i18nLog.substring(0, i18nLog.length() - 1));
		}
	}

	@Override
	public void delete(String id) throws BusinessException {
		// Blank or non-numeric strings are ignored without error.
		if (Strings.isBlank(id) || !Strings.isLong(id)) {
			return;
		}
		delete(Long.parseLong(id));
	}

	@Override
	public void delete(Collection<Long> ids) throws BusinessException {
		if (CollectionUtils.isNotEmpty(ids)) {
			for (Long id : ids) {
				delete(id);
			}
		}
	}

	@Override
	public void deleteByIds(Collection<String> ids) throws BusinessException {
		if (CollectionUtils.isEmpty(ids)) {
			return;
		}
		Set<Long> idSet = new HashSet<Long>(ids.size());
		for (String id : ids) {
			if (Strings.isLong(id)) {
				idSet.add(Long.parseLong(id));
			}
		}
		delete(idSet);
	}

	@Override
	public Map<String, String> getAllLocales() throws BusinessException {
		List<Locale> allLocales = LocaleContext.getAllLocales();
		Map<String, String> locales = new HashMap<String, String>(allLocales.size());
		for (Locale l : allLocales) {
			String strLocale = I18nUtil.getLocalAsString(l);
			locales.put(strLocale, ResourceConsts.getLanguageName(strLocale));
		}
		return locales;
	}

	@Override
	@AjaxAccess
	public FlipInfo getEditList(FlipInfo fi, Map params) throws BusinessException {
		List<Map> rellist = new ArrayList<Map>();
		List<Locale> allLocales = LocaleContext.getAllLocales();
		User user = AppContext.getCurrentUser();
		String userLocal = I18nUtil.getLocalAsString(user.getLocale());
		if (params.get("params") != null) {
			String data = params.get("params").toString();
			if (Strings.isNotBlank(data)) {
				Map map = (Map) JSONUtil.parseJSONString(data);
				List<Map> list = (List<Map>) JSONUtil.parseJSONString(map.get("jsonData").toString());
				for (Map item : list) {
					String key = "";
					Map m = new HashMap();
					if (item.get("text") != null && !Strings.isBlank(item.get("text").toString())) {
						// A numeric key loads the stored value for every configured locale, using
						// "" where no row exists.
						if (item.get("key") != null && Strings.isNotBlank(item.get("key").toString()) && Strings.isLong(item.get("key").toString())) {
							key = item.get("key").toString();
							for (int i = 0; i < allLocales.size(); i++) {
								DataI18n dataI18n = getDataI18n(Long.valueOf(key), allLocales.get(i));
								if (dataI18n != null) {
									m.put(I18nUtil.getLocalAsString(allLocales.get(i)), dataI18n.getI18nValue());
								} else {
									m.put(I18nUtil.getLocalAsString(allLocales.get(i)), "");
								}
							}
						} else {
							//没有有效的key 生成新的key
							key = String.valueOf(UUIDLong.negativeLongUUID());
							for (int i = 0; i < allLocales.size(); i++) {
								String local = I18nUtil.getLocalAsString(allLocales.get(i));
								if (userLocal.equals(local)) {
									m.put(local, item.get("text"));
								} else {
									m.put(local, "");
								}
							}
						}
						m.put("text", item.get("text"));
						//最大长度
						int maxLength = i18nMaXLength;
						if (item.get("maxLength") != null) {
							maxLength = Integer.valueOf(item.get("maxLength").toString());
						}
						if (item.get("title") != null && !Strings.isBlank(item.get("title").toString())) {
							m.put("title", item.get("title"));
						} else {
							//多行文本框的提示
							m.put("title", item.get("text"));
						}
						m.put("id", key);
						m.put("name", item.get("name"));
						m.put("category", item.get("category"));
						m.put("maxLength", maxLength);
						rellist.add(m);
					}
				}
			}
		}
		fi.setData(rellist);
		return fi;
	}


	@Override
	@AjaxAccess
	public String batchSave(String content) throws BusinessException {
		List<Map> result = new ArrayList<Map>();
		if (Strings.isNotBlank(content)) {
			List<Locale> allLocales = LocaleContext.getAllLocales();
			List<DataI18n> saveResourse = new ArrayList<DataI18n>();
			List<DataI18n> updateResourse = new ArrayList<DataI18n>();
			Locale locale = AppContext.getLocale();
			String currentLanauage = I18nUtil.getLocalAsString(locale);
			List<Map> list = (List<Map>) JSONUtil.parseJSONString(content);
			StringBuilder oldi18n = new StringBuilder(10);
			StringBuilder newi18n = new StringBuilder(10);

			String category = "";
			for (Map item : list) {
				/**
				 * 传入数据：id、name、category、text，以及各语言的值（超过最大长度截断）
				 * 例如 {"id":"key","name":"name","category":"100","text":"AAAA","zh_CN":"AAAA","en_US":"BBB"}
				 * 返回值 ：[{"key":"key","name":"name","text":"AAAA"}]
				 * */

				Long id = Long.valueOf(item.get("id").toString());
				String name = item.get("name").toString();
				category = item.get("category").toString();
				String text = item.get("text").toString();
				for (Locale local : allLocales) {
					String lanauage = I18nUtil.getLocalAsString(local);
					String value = item.get(lanauage).toString();
					if (value.length() > i18nMaXLength) {
						value = value.substring(0, i18nMaXLength);
					}
					// An existing row is updated in place and its old and new values are recorded
					// for the edit log. A missing row is queued for creation.
					DataI18n dataI18n = getDataI18n(id, local);
					if (dataI18n != null) {
						oldi18n.append(dataI18n.getLanguage()).append(":").append(dataI18n.getI18nValue()).append(",");
						newi18n.append(dataI18n.getLanguage()).append(":").append(value).append(",");
						dataI18n.setUpdateDate(new Date());
						dataI18n.setI18nValue(value);
						updateResourse.add(dataI18n);
					} else {
						//需要新增
						dataI18n = new DataI18n();
						dataI18n.setId(id);
						dataI18n.setCategory(category);
						dataI18n.setLanguage(lanauage);
						dataI18n.setI18nValue(value);
						dataI18n.setCreateDate(new Date());
						saveResourse.add(dataI18n);
					}
					// The returned text becomes the value submitted for the caller's current
					// language.
					if (currentLanauage.equals(lanauage)) {
						text = value;
					}
				}
				Map map = new HashMap();
				map.put("name", name);
				//根据当前的语言 取值
				map.put("text", text);
				map.put("key", id.toString());
				result.add(map);
			}
			// New rows go through saveAll, which writes its own create log. The edit log is
			// written only when something was updated. category holds the last item's value.
			this.saveAll(saveResourse);
			updateAll(updateResourse);
			if (CollectionUtils.isNotEmpty(updateResourse)) {
				insertUpdateAppLog(category, oldi18n, newi18n);
			}
		}
		return JSONUtil.toJSONString(result);
	}

	@Override
	public Map<String, Object> saveSingleI18n(String content) throws BusinessException {
		/*
		保存单个多语言数据
		 */
		Map<String, Object> resultMap = new HashMap<>(5);
		Map submitMap = checkSubmitInfo(content);
		Long id = Long.parseLong(submitMap.get("id").toString());
		String category = submitMap.get("category").toString();
		// Used here only to size the two lists.
		String[] locales = getLocals();
		List<Locale> allLocales = LocaleContext.getAllLocales();
		List<DataI18n> addList = new ArrayList<>(locales.length);
		List<DataI18n> updateList = new ArrayList<>(locales.length);
		//供返回前端显示值
		Map<String, Object> allLanguageValue = new HashMap<>(allLocales.size());
		StringBuilder oldi18n = new StringBuilder(10);
		StringBuilder newi18n = new StringBuilder(10);

		for (Locale local : allLocales) {
			String language = I18nUtil.getLocalAsString(local);
			Object i18nObj = submitMap.get(language);
			String i18nStr = i18nObj == null ? null : i18nObj.toString();
			DataI18n dataI18n = this.getDataI18n(id, local);
			if (null == dataI18n) {
				//新增
				if (Strings.isBlank(i18nStr)) {
					continue;
				}
				dataI18n = new DataI18n();
				dataI18n.setId(id);
				dataI18n.setLanguage(language);
				dataI18n.setCategory(category);
				dataI18n.setI18nValue(i18nStr);
				addList.add(dataI18n);

			} else {
				//修改
				oldi18n.append(dataI18n.getLanguage()).append(":").append(dataI18n.getI18nValue()).append(",");
				newi18n.append(dataI18n.getLanguage()).append(":").append(i18nStr).append(",");
				dataI18n.setI18nValue(i18nStr);
				updateList.add(dataI18n);
			}
			allLanguageValue.put(language, i18nStr);
		}
		this.saveAll(addList);
		this.updateAll(updateList);
		if (CollectionUtils.isNotEmpty(updateList)) {
			insertUpdateAppLog(category, oldi18n, newi18n);
		}
		String currentLanguage = I18nUtil.getLocalAsString(AppContext.getLocale());
		resultMap.put("currentLanguage", currentLanguage);
		resultMap.put("allLanguageValue", allLanguageValue);

		return resultMap;
	}

	/**
	 * Callers must ensure both builders are non-empty, because the trailing comma is cut with
	 * length - 1.
	 */
	private void insertUpdateAppLog(String category, StringBuilder oldi18n, StringBuilder newi18n) {
		User user = AppContext.getCurrentUser();
		appLogManager.insertLog(user, AppLogAction.DataI18n_edit, user.getName(), category, oldi18n.substring(0, oldi18n.length() - 1),
				newi18n.substring(0, newi18n.length() - 1));
	}

	/**
	 * 单语言变化 只处理单语言 不需要前端重新渲染
	 *
	 * @param content
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public Map<String, Object> updateSingleLanguage(Map<String, Object> content) throws BusinessException {
		Map<String, Object> resultMap = new HashMap<>(5);
		Long id = MapUtils.getLong(content, "id", null);
		if (id == null) {
			return resultMap;
		}
		String language = MapUtils.getString(content, "language");
		String languageValue = MapUtils.getString(content, "languageValue");
		if (language != null && languageValue != null) {
			DataI18n dataI18n = this.getDataI18n(id, I18nUtil.parseLocale(language));
			String oldi18n = "";
			String newI18n = "";
			if (null == dataI18n) {
				return resultMap;
			}
			oldi18n += dataI18n.getLanguage() + ":" + dataI18n.getI18nValue();
			newI18n += dataI18n.getLanguage() + ":" + languageValue;
			dataI18n.setI18nValue(languageValue);
			this.update(dataI18n);
			User user = AppContext.getCurrentUser();
			appLogManager.insertLog(user, AppLogAction.DataI18n_edit, user.getName(), dataI18n.getCategory(), oldi18n, newI18n);

			return resultMap;
		} else {
			return resultMap;
		}
	}

	/**
	 * Throws a BusinessException with the localized "data.i18n.error.param" message when content
	 * does not parse to a map or lacks id or category.
	 */
	private Map checkSubmitInfo(String content) throws BusinessException {
		Map submitMap = JSONUtil.parseJSONString(content, Map.class);
		Object idObj = submitMap == null ? null : submitMap.get("id");
		Object categoryObj = submitMap == null ? null : submitMap.get("category");
		if (null == submitMap || null == idObj || null == categoryObj) {
			logger.info("dataI18n：" + content);
			throw new BusinessException(ResourceUtil.getString("data.i18n.error.param"));
		}
		return submitMap;
	}

	/**
	 * 拷贝数据
	 * - 将原数据I18n数据拷贝一份出来
	 *
	 * @param id
	 * @return Map 0 newId 1 newI18nList
	 */
	@Override
	public Map<String, Object> copyById(String id) throws BusinessException {
		if (!Strings.isLong(id)) {
			return null;
		}
		if (id == null) {
			return Collections.emptyMap();
		}
		List<DataI18n> origList = this.getAllDataI18nList(Long.valueOf(id));
		if (Strings.isEmpty(origList)) {
			return Collections.emptyMap();
		}
		Long newId = UUIDLong.longUUID();
		List<DataI18n> addList = new ArrayList<>(origList.size());
		for (DataI18n dataI18n : origList) {
			DataI18n temp = new DataI18n();
			temp.setId(newId);
			temp.setLanguage(dataI18n.getLanguage());
			temp.setCategory(dataI18n.getCategory());
			temp.setI18nValue(dataI18n.getI18nValue());
			temp.setCategory(dataI18n.getCategory());
			addList.add(temp);
		}
		this.saveAll(addList);
		Map<String, Object> resultMap = new HashMap<>(2);
		resultMap.put("newId", newId);
		resultMap.put("newI18nList", addList);
		return resultMap;
	}

	@Override
	public String copyAndSaveById(String id) {

		if (!Strings.isLong(id)) {
			return id;
		}
		try {
			Map<String, Object> ret = this.copyById(id);
			if (ret == null || ret.get("newId") == null) {
				return id;
			} else {
				return ret.get("newId").toString();
			}
		} catch (BusinessException e) {
			logger.error("拷贝国际化数据错误", e);
			return id;
		}
	}

	/**
	 * 按分类查询国际化数据（排除指定id），按语言拼接各值
	 *
	 * @param category
	 * @throws BusinessException
	 */
	@Override
	public Map<String, StringBuilder> getAlli18nValueCategory(Long id, String category) throws BusinessException {
		List<DataI18n> i18nData = dataI18nDao.getAlli18nValueCategory(category);
		//存 国际化结果集
		Map<String, StringBuilder> i18nMap = new LinkedHashMap<>();
		for (DataI18n dataI18n : i18nData) {
			//去除本 id
			if (dataI18n.getId().longValue() == id.longValue()) {
				continue;
			}
			StringBuilder sb = i18nMap.get(dataI18n.getLanguage());
			if (sb == null){
				sb = new StringBuilder();
			}
			sb.append(dataI18n.getI18nValue());
			sb.append(",");
			i18nMap.put(dataI18n.getLanguage(),sb);
		}
		return i18nMap;
	}

	/**
	 * Returns locale strings in the same order as LocaleContext.getAllLocales.
	 */
	private static String[] getLocals() {
		List<Locale> allLocales = LocaleContext.getAllLocales();
		int localSize = allLocales.size();
		String[] locales = new String[localSize];
		for (int i = 0; i < allLocales.size(); i++) {
			locales[i] = I18nUtil.getLocalAsString(allLocales.get(i));
		}
		return locales;
	}

	public DataI18nDao getDataI18nDao() {
		return dataI18nDao;
	}

	public void setDataI18nDao(DataI18nDao dataI18nDao) {
		this.dataI18nDao = dataI18nDao;
	}


}
