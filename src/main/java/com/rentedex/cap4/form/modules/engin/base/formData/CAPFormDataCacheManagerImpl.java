package com.rentedex.cap4.form.modules.engin.base.formData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * The form data cache (bean capFormDataCacheManager, read by DataCacheUtil): each cached record is kept as the table-data
 * map of its loader (CAPFormDataCacheLoadManager), keyed by data id; a record that is not cached is read through the
 * loader and cached. CAP3 data is read by FormDataCacheLoadManagerCap3Impl; the build has no CAP4 loader.
 */
public class CAPFormDataCacheManagerImpl implements CAPFormDataCacheManager {

	private static final Log LOGGER = CtpLogFactory.getLog(CAPFormDataCacheManagerImpl.class);

	private CacheMap<Long, HashMap<String, Object>> dataCache;

	private CAPFormDataCacheLoadManager<com.rentedex.ctp.form.bean.FormDataMasterBean> cap3Loader;

	public void setCap3Loader(CAPFormDataCacheLoadManager<com.rentedex.ctp.form.bean.FormDataMasterBean> cap3Loader) {
		this.cap3Loader = cap3Loader;
	}

	@Override
	public void init() throws Exception {
		CacheAccessable cacheFactory = CacheFactory.getInstance(CAPFormDataCacheManagerImpl.class);
		dataCache = cacheFactory.createMap("formDataCache");
	}

	@Override
	public FormDataMasterBean get4Data(Long formId, Long dataId) {
		throw new UnsupportedOperationException("CAPFormDataCacheManagerImpl.get4Data");
	}

	@Override
	public com.rentedex.ctp.form.bean.FormDataMasterBean get3Data(Long formId, Long dataId) {
		if (formId == null || dataId == null) {
			return null;
		}
		HashMap<String, Object> cached = dataCache.get(dataId);
		if (cached != null) {
			return cap3Loader.jsonMap2Object(new HashMap<String, Object>(cached));
		}
		com.rentedex.ctp.form.bean.FormDataMasterBean bean = cap3Loader.getData(dataId, formId);
		if (bean != null) {
			Map<String, Object> map = cap3Loader.object2JsonMap(bean);
			if (map != null) {
				dataCache.put(dataId, new HashMap<String, Object>(map));
			}
		}
		return bean;
	}

	@Override
	public void remove(Long dataId) {
		if (dataId != null) {
			dataCache.remove(dataId);
		}
	}

	@Override
	public void remove(String[] dataIds) {
		if (dataIds == null) {
			return;
		}
		for (String dataId : dataIds) {
			try {
				remove(Long.valueOf(dataId));
			} catch (NumberFormatException e) {
				LOGGER.warn("form data id is not a number: " + dataId);
			}
		}
	}

	@Override
	public void removeByFormId(Long formId) {
		if (formId == null) {
			return;
		}
		List<Long> ids = new ArrayList<Long>();
		for (Map.Entry<Long, HashMap<String, Object>> entry : dataCache.toMap().entrySet()) {
			if (String.valueOf(formId).equals(String.valueOf(entry.getValue().get("formId")))) {
				ids.add(entry.getKey());
			}
		}
		dataCache.removeAll(ids);
	}
}
