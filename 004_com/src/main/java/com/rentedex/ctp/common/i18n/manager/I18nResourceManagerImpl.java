/*
 * Keeps translation entries in the shared cache from I18nResourceCacheHolder and serves paged
 * queries over them. A loader reports entries through resourceLoaded, which buckets them by locale
 * and key. loadFinished then logs per-locale counts from ResourceLoader and from this cache. Each
 * query copies one or all locale buckets into a list, filters it with a PageUtil predicate,
 * records totals in the PageParameter, sorts by key and cuts out the requested page.
 * saveResourceInfo updates this cache, then ResourceLoader's cache, then CustomSaver, in that
 * order.
 */
package com.rentedex.ctp.common.i18n.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.i18n.ResourceLoader;
import com.rentedex.ctp.common.i18n.domain.ResourceInfo;
import com.rentedex.ctp.common.i18n.expand.CustomSaver;
import com.rentedex.ctp.common.i18n.pager.PageParameter;
import com.rentedex.ctp.common.i18n.pager.PageResult;
import com.rentedex.ctp.common.i18n.pager.PageUtil;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class I18nResourceManagerImpl implements I18nResourceManager {

	private static final Logger log = Logger.getLogger(I18nResourceManagerImpl.class);

	/**
	 * All state lives in the static holder map, so every caller sees the same entries.
	 */
	private Map<Locale, Map<String, ResourceInfo>> getResInfoMap() {
		return I18nResourceCacheHolder.getResInfoMap();
	}

	public void resourceLoaded(Locale locale, String levelType, String filePath, String relativePath, String key, String value) {
		// An entry missing a locale, level type, file path, key or value, or with a blank one, is
		// dropped with only a debug message; relativePath may be blank or null.
		if ((locale != null) && StringUtils.isNotBlank(levelType) && StringUtils.isNotBlank(filePath) && StringUtils.isNotBlank(key)
				&& StringUtils.isNotBlank(value)) {
			ResourceInfo resourceInfo = new ResourceInfo();
			resourceInfo.setKey(key);
			resourceInfo.setValue(value);
			resourceInfo.setLocale(locale);
			resourceInfo.setLevelType(levelType);
			resourceInfo.setFilePath(filePath);
			resourceInfo.setRelativePath(relativePath);

			// Creates the per-locale bucket the first time an entry for that locale arrives.
			if (!getResInfoMap().containsKey(locale)) {
				getResInfoMap().put(locale, new ConcurrentHashMap<String, ResourceInfo>());
			}
			// A later entry with the same key in the same locale replaces the earlier one, so the
			// last one loaded wins.
			getResInfoMap().get(locale).put(key, resourceInfo);

			log.isDebugEnabled();
		} else {
			log.debug("resource info is absence");
		}
	}

	public void loadFinished() {
		if (log.isDebugEnabled()) {
			log.debug("resource load finished---->>>>>> ");
		}

		if (log.isDebugEnabled()) {
			log.debug("cache:");
		}
		// The first pass logs the sizes of ResourceLoader's own per-locale maps and the second the
		// sizes of this cache, so the two counts can be compared in the log.
		Collection<Locale> localeCol = LocaleContext.getAllLocales();
		for (Locale locale : localeCol) {
			Map<String, String> resMap = ResourceLoader.getResources(locale);
			if (log.isDebugEnabled()) {
				log.debug(locale.toString() + ":" + resMap.size());
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("resInfoMap:");
		}
		localeCol = getResInfoMap().keySet();
		for (Locale locale : localeCol) {
			Map<String, ResourceInfo> resMap = getResInfoMap().get(locale);
			if (log.isDebugEnabled()) {
				log.debug(locale.toString() + ":" + resMap.size());
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("-----------------");
		}

	}

	/**
	 * Chooses the query from params "condition": "leveltype", "keyinfo" or "valueinfo" pick the
	 * matching lookup with params "value", and anything else lists entries.
	 */
	public FlipInfo findALLResource(FlipInfo flipInfo, Map params) {
		try {
			String localStr = (String) params.get("locale");

			Locale locale = null;
			// With a blank locale, locale stays null; the key, value and level-type lookups then
			// give an empty page, while the fallback listing spans every locale.
			if (StringUtils.isNotBlank(localStr)) {
				locale = LocaleContext.parseLocale(localStr);
			}

			// A missing condition or value becomes the text "null" through String.valueOf, not a
			// Java null.
			String condition = String.valueOf(params.get("condition"));
			String value = String.valueOf(params.get("value"));

			PageResult<ResourceInfo> pageResult = null;
			if (StringUtils.equals(condition, "leveltype")) {
				pageResult = queryResourceInfoByLevelType(locale, value, new PageParameter(flipInfo.getPage(), flipInfo.getSize()));
			}// Category: Operate
			else if (StringUtils.equals(condition, "keyinfo")) {
				pageResult = queryResourceInfoByKey(locale, value, new PageParameter(flipInfo.getPage(), flipInfo.getSize()));
			}// Key: Operate
			else if (StringUtils.equals(condition, "valueinfo")) {
				pageResult = queryResourceInfoByValue(locale, value, new PageParameter(flipInfo.getPage(), flipInfo.getSize()));
			}// Value: Operate
			else {
				pageResult = listResourceInfo(locale, null, new PageParameter(flipInfo.getPage(), flipInfo.getSize()));
			}// Stored entries

			// A locale of "custom" replaces whatever page the condition produced with a listing
			// across all locales filtered to level type "custom".
			if (StringUtils.equals(localStr, "custom")) {
				pageResult = listResourceInfo(null, "custom", new PageParameter(flipInfo.getPage(), flipInfo.getSize()));
			}// Customize entry

			flipInfo.setData(pageResult.getDataList());
			// The total is the filtered count the query stored in the PageParameter, not the size
			// of the returned page.
			flipInfo.setTotal(pageResult.getParameter().getTotalSize());
		} catch (BusinessException e) {
			// On BusinessException the error is only logged, and flipInfo comes back without data
			// or total set by this call.
			log.error(e);
		}

		return flipInfo;
	}

	/**
	 * A null locale merges every bucket; a locale with no bucket leaves the list empty, which
	 * still yields a page with total zero.
	 */
	public PageResult<ResourceInfo> listResourceInfo(Locale locale, String levelType, PageParameter parameter) throws BusinessException {
		
		List<ResourceInfo> dataList = new ArrayList<ResourceInfo>();
		if (locale == null) {
			for (Locale l : getResInfoMap().keySet()) {
				dataList.addAll(getResInfoMap().get(l).values());
			}
		} else if (getResInfoMap().containsKey(locale)) {
			dataList.addAll(getResInfoMap().get(locale).values());

			dataList = PageUtil.selectDataList(dataList, PageUtil.newResourceInfoPredicate_All());
		}

		if (StringUtils.isNotBlank(levelType)) {
			dataList = PageUtil.selectDataList(dataList, PageUtil.newResourceInfoPredicate_LevelType(levelType));
		}

		// Totals are counted on the filtered list before it is cut. Sorting comes before the cut,
		// so every page is taken from the same key order. Example: 25 matches, page 3 of size 10
		// gives totalSize 25, totalPage 3 and the last 5 entries by key.
		PageUtil.updatePageParameter(dataList, parameter);
		PageUtil.sortDataList(dataList);
		dataList = PageUtil.limitDataList(parameter, dataList);

		PageResult<ResourceInfo> result = new PageResult<ResourceInfo>(dataList, parameter);
		return result;
	}

	/**
	 * Exact, case-sensitive key match within one locale; a null or unknown locale gives an empty
	 * page whose parameter totals are left as passed in.
	 */
	public PageResult<ResourceInfo> queryResourceInfoByKey(Locale locale, String key, PageParameter parameter) throws BusinessException {
		
		List<ResourceInfo> dataList = new ArrayList<ResourceInfo>();
		if (locale != null && getResInfoMap().containsKey(locale)) {
			dataList.addAll(getResInfoMap().get(locale).values());

			dataList = PageUtil.selectDataList(dataList, PageUtil.newResourceInfoPredicate_Key(key));
			PageUtil.updatePageParameter(dataList, parameter);
			PageUtil.sortDataList(dataList);
			dataList = PageUtil.limitDataList(parameter, dataList);
		}

		PageResult<ResourceInfo> result = new PageResult<ResourceInfo>(dataList, parameter);
		return result;
	}

	public PageResult<ResourceInfo> queryResourceInfoByValue(Locale locale, String value, PageParameter parameter) throws BusinessException {
		
		List<ResourceInfo> dataList = new ArrayList<ResourceInfo>();
		if (locale != null && getResInfoMap().containsKey(locale)) {
			dataList.addAll(getResInfoMap().get(locale).values());

			// Keeps entries whose value contains the given text; an empty string matches every
			// entry.
			dataList = PageUtil.selectDataList(dataList, PageUtil.newResourceInfoPredicate_Value(value));
			PageUtil.updatePageParameter(dataList, parameter);
			PageUtil.sortDataList(dataList);
			dataList = PageUtil.limitDataList(parameter, dataList);
		}

		PageResult<ResourceInfo> result = new PageResult<ResourceInfo>(dataList, parameter);
		return result;
	}

	/**
	 * Prefix match on relativePath. This lookup has no explicit null check on locale, and
	 * ConcurrentHashMap.containsKey throws NullPointerException for a null key.
	 */
	public PageResult<ResourceInfo> queryResourceInfoByPath(Locale locale, String relativePath, PageParameter parameter) throws BusinessException {
		
		List<ResourceInfo> dataList = new ArrayList<ResourceInfo>();
		if (getResInfoMap().containsKey(locale)) {
			dataList.addAll(getResInfoMap().get(locale).values());

			dataList = PageUtil.selectDataList(dataList, PageUtil.newResourceInfoPredicate_Path(relativePath));
			PageUtil.updatePageParameter(dataList, parameter);
			PageUtil.sortDataList(dataList);
			dataList = PageUtil.limitDataList(parameter, dataList);
		}

		PageResult<ResourceInfo> result = new PageResult<ResourceInfo>(dataList, parameter);
		return result;
	}

	/**
	 * Exact match on level type within one locale; a null or unknown locale gives an empty page.
	 */
	public PageResult<ResourceInfo> queryResourceInfoByLevelType(Locale locale, String levelType, PageParameter parameter) throws BusinessException {
		
		List<ResourceInfo> dataList = new ArrayList<ResourceInfo>();
		if (locale != null && getResInfoMap().containsKey(locale)) {
			dataList.addAll(getResInfoMap().get(locale).values());

			dataList = PageUtil.selectDataList(dataList, PageUtil.newResourceInfoPredicate_LevelType(levelType));
			PageUtil.updatePageParameter(dataList, parameter);
			PageUtil.sortDataList(dataList);
			dataList = PageUtil.limitDataList(parameter, dataList);
		}

		PageResult<ResourceInfo> result = new PageResult<ResourceInfo>(dataList, parameter);
		return result;
	}

	public void saveResourceInfo(ResourceInfo info) throws BusinessException {
		// Spring's Assert throws IllegalArgumentException here before any cache is touched.
		Assert.notNull(info, "can not save resource: params is null");
		Assert.notNull(info.getLocale(), "can not save resource: locale is null");
		Assert.notNull(info.getKey(), "can not save resource: key is null");
		Assert.notNull(info.getValue(), "can not save resource: value is null");

		// The locale bucket must already exist from loading, because get returns null for a locale
		// never loaded; the entry replaces any with the same key.
		getResInfoMap().get(info.getLocale()).put(info.getKey(), info);

		// If this or the CustomSaver step throws, the updates made before it stay in place.
		ResourceLoader.updateResourcesCache(info.getLocale(), info.getKey(), info.getValue());

		CustomSaver.getInstance().save(info.getLocale(), info.getKey(), info.getValue(), info);

		log.debug("i18n resource saved: " + info.getKey());
	}

	private static I18nResourceManager instance = null;

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	public static I18nResourceManager getInstance() {
		if (instance == null) {
			instance = new I18nResourceManagerImpl();
		}
		return instance;
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private I18nResourceManagerImpl() {
	}

}
