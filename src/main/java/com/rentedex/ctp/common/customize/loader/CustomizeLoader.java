/*
 * Loads CtpCustomize rows through DBAgent for a Long-keyed second-level cache, grouping each
 * user's rows into a ConcurrentHashMap keyed by the row's ckey. loadAllDatasFromDB reads every
 * row, loadDatasFromDB reads a batch of user ids and loadDataFromDB reads one user. For each user,
 * a later row with the same ckey replaces an earlier one. hasIndex returns false, and
 * loadIndexData separately maps user ids to row ids.
 */
package com.rentedex.ctp.common.customize.loader;

import com.rentedex.ctp.common.po.customize.CtpCustomize;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Long;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;

public class CustomizeLoader implements L2CacheMapLoader_Long<Long, ConcurrentHashMap<String, CtpCustomize>, Long> {

	@Override
	public Map<Long, ConcurrentHashMap<String, CtpCustomize>> loadAllDatasFromDB() {
		Map<Long, ConcurrentHashMap<String, CtpCustomize>> result = new HashMap<Long, ConcurrentHashMap<String, CtpCustomize>>();
		List<CtpCustomize> customizes = DBAgent.find("from CtpCustomize");

		for (CtpCustomize item : customizes) {
			Long key = item.getUserId();
			// Reuses the user's map if an earlier row already created it; the put below then
			// stores the same map again, which changes nothing.
			ConcurrentHashMap<String, CtpCustomize> value = result.get(key);
			if (value == null) {
				value = new ConcurrentHashMap<String, CtpCustomize>();
			}
			value.put(item.getCkey(), item);
			result.put(key, value);
		}

		return result;
	}

	@Override
	public Map<Long, ConcurrentHashMap<String, CtpCustomize>> loadDatasFromDB(Long... aKeys) {
		Map<Long, ConcurrentHashMap<String, CtpCustomize>> result = new HashMap<Long, ConcurrentHashMap<String, CtpCustomize>>();

		Map<String, Object> params = new HashMap<String, Object>();
		// The whole varargs array binds to the :ids list parameter, so users with no rows are
		// simply absent from the result.
		params.put("ids", aKeys);
		List<CtpCustomize> customizes = DBAgent.find("from CtpCustomize c where c.userId in (:ids)", params);

		if (CollectionUtils.isNotEmpty(customizes)) {
			for (CtpCustomize item : customizes) {
				Long key = item.getUserId();
				ConcurrentHashMap<String, CtpCustomize> value = result.get(key);
				if (value == null) {
					value = new ConcurrentHashMap<String, CtpCustomize>();
				}
				value.put(item.getCkey(), item);
				result.put(key, value);
			}
		}
		return result;
	}

	@Override
	public ConcurrentHashMap<String, CtpCustomize> loadDataFromDB(Long memberId) {
		// Returns an empty map, never null, when the user has no rows.
		ConcurrentHashMap<String, CtpCustomize> result = new ConcurrentHashMap<String, CtpCustomize>();
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", memberId);
        List<CtpCustomize> customizes = DBAgent.find("from CtpCustomize where userId = :id", params);
        if (CollectionUtils.isNotEmpty(customizes)) {
            for (CtpCustomize item : customizes) {
                result.put(item.getCkey(), item);
            }
        }
		return result;
	}

	@Override
	public boolean hasIndex() {
		return false;
	}

	@Override
	public int getL2CacheSize() {
		return 100000;
	}

	public Map<Long, Long> loadIndexData() {
		Map<Long,Long> result = new HashMap<Long, Long>();
		// Maps each user id to a single row id, so a user with several rows keeps the id of
		// whichever row the query returns last.
		List<CtpCustomize> customizes = DBAgent.find("from CtpCustomize");
		for (CtpCustomize item : customizes) {
			result.put(item.getUserId(), item.getId());
		}
		return result;
	}
}
