/*
 * Builds an index from enum id to related ids for the enum tab types listed in a comma-separated
 * string given to the constructor. loadIndexData parses each token and picks the matching get*
 * method. That method runs one to three findEnumRelationMap queries with fixed parameters, and
 * mergeListMap folds every result into one map. A BusinessException skips only the type whose
 * query failed, and results already merged for other types are kept.
 */
package com.rentedex.ctp.common.ctpenumnew.loader;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.Enums;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.component.cache.redis.L2IndexCacheMapLoader_Long;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.logging.Log;

/**
 * 枚举下枚举项关联的子枚举项的cacheMap
 * 需要注意：key:枚举id ： value:该枚举下所属的所有枚举项值的id（保证不重复）
 *
 */
public class EnumIndexCacheMapLoader implements L2IndexCacheMapLoader_Long {
	private static Log logger = CtpLogFactory.getLog(EnumIndexCacheMapLoader.class);
	
	/**
	 * Comma-separated tab type keys; when this is blank, loadIndexData returns an empty map.
	 */
	String enumType = "";
	
	public EnumIndexCacheMapLoader(String enumType) {
		this.enumType = enumType;
	}
	
	/**
	 * For each key of target, joins source's list with target's using ListUtils.sum, which
	 * subtracts one copy of each shared element from the concatenation; for example, source
	 * 10→[1,2] and target 10→[2,3] give 10→[1,2,3]. A null map on either side does nothing. A key
	 * whose target list is null still gets an empty list in source. Lists already in source are
	 * replaced, not modified.
	 */
	private void mergeListMap(Map<Long, ArrayList<Long>> source, Map<Long, ArrayList<Long>> target) {
		if (target != null && source != null) {
			Set<Long> keyset = target.keySet();
			for (Long key : keyset) {
				List<Long> values = source.get(key);
				if (values == null) {
					values = new ArrayList<Long>();
					source.put(key, (ArrayList<Long>) values);	
				}
				List<Long> targetValues = target.get(key);
				if (targetValues != null) {
					values = ListUtils.sum(values, targetValues);
				}
				source.put(key, (ArrayList<Long>) values);
			}
		}
	}
	
	/**
	 * Merges the enumType 3 / category -3 query with the enumType 7 query; getBusinessImg has the
	 * same shape with category -4 and type 8.
	 */
	private Map getBusiness() throws BusinessException {
		Map<Long, ArrayList<Long>> result = new HashMap<Long, ArrayList<Long>>();
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<String, Object> param2 = new HashMap<String, Object>();
		param2.put("enumType", 3);
		param2.put("category", -3);
		Map<Long, ArrayList<Long>> enumIndex2Map = enumDAO.findEnumRelationMap(param2);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("enumType", 7);
		Map<Long, ArrayList<Long>> enumIndexMap = enumDAO.findEnumRelationMap(param);
		mergeListMap(result, enumIndex2Map);
		mergeListMap(result, enumIndexMap);
		return result;
	}
	
	private Map getBusinessImg() throws BusinessException {
		Map<Long, ArrayList<Long>> result = new HashMap<Long, ArrayList<Long>>();
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<String, Object> param2 = new HashMap<String, Object>();
		param2.put("enumType", 3);
		param2.put("category", -4);
		Map<Long, ArrayList<Long>> enumIndex2Map = enumDAO.findEnumRelationMap(param2);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("enumType", 8);
		Map<Long, ArrayList<Long>> enumIndexMap = enumDAO.findEnumRelationMap(param);
		mergeListMap(result, enumIndex2Map);
		mergeListMap(result, enumIndexMap);
		return result;
	}
	
	private Map getUnitImg() throws BusinessException {
		Map<Long, ArrayList<Long>> result = new HashMap<Long, ArrayList<Long>>();
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<String, Object> param2 = new HashMap<String, Object>();
		param2.put("enumType", 3);
		param2.put("category", 1);
		Map<Long, ArrayList<Long>> enumIndex2Map = enumDAO.findEnumRelationMap(param2);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("enumType", 4);
		Map<Long, ArrayList<Long>> enumIndexMap = enumDAO.findEnumRelationMap(param);
		// putAll places the type 4 lists first, so merging the same map again adds nothing; for
		// example, 7→[4,5] becomes sum([4,5],[4,5]), which is [4,5].
		result.putAll(enumIndexMap);
		mergeListMap(result, enumIndex2Map);
		mergeListMap(result, enumIndexMap);
		return result;
	}
	
	private Map getSystem() throws BusinessException {
		Map<Long, ArrayList<Long>> result = new HashMap<Long, ArrayList<Long>>();
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("enumType", 1);
		Map<Long, ArrayList<Long>> enumIndexMap = enumDAO.findEnumRelationMap(param);
		mergeListMap(result, enumIndexMap);
		return result;
	}
	
	private Map getSeework() throws BusinessException {
		Map<Long, ArrayList<Long>> result = new HashMap<Long, ArrayList<Long>>();
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("enumType", 5);
		Map<Long, ArrayList<Long>> enumIndexMap = enumDAO.findEnumRelationMap(param);
		mergeListMap(result, enumIndexMap);
		return result;
	}
	
	/**
	 * Merges three queries limited by the orgAccountId marker "null": type 3 with notFormCategory
	 * 1, type 3 with category "null", and type 0. getUnit repeats the same three queries with
	 * "notNull".
	 */
	private Map getPublic() throws BusinessException {
		Map<Long, ArrayList<Long>> result = new HashMap<Long, ArrayList<Long>>();
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<String, Object> param2 = new HashMap<String, Object>();
		param2.put("enumType", 3);
		param2.put("notFormCategory", 1);
		param2.put("orgAccountId", "null");
		Map<Long, ArrayList<Long>> enumIndex2Map = enumDAO.findEnumRelationMap(param2);
		Map<String, Object> param3 = new HashMap<String, Object>();
		param3.put("enumType", 3);
		param3.put("category", "null");
		param3.put("orgAccountId", "null");
		Map<Long, ArrayList<Long>> enumIndex3Map = enumDAO.findEnumRelationMap(param3);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("enumType", 0);
		param.put("orgAccountId", "null");
		Map<Long, ArrayList<Long>> enumIndexMap = enumDAO.findEnumRelationMap(param);
		mergeListMap(result, enumIndex2Map);
		mergeListMap(result, enumIndex3Map);
		mergeListMap(result, enumIndexMap);
		return result;
	}
	
	private Map getUnit() throws BusinessException {
		Map<Long, ArrayList<Long>> result = new HashMap<Long, ArrayList<Long>>();
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<String, Object> param2 = new HashMap<String, Object>();
		param2.put("enumType", 3);
		param2.put("notFormCategory", 1);
		param2.put("orgAccountId", "notNull");
		Map<Long, ArrayList<Long>> enumIndex2Map = enumDAO.findEnumRelationMap(param2);
		Map<String, Object> param3 = new HashMap<String, Object>();
		param3.put("enumType", 3);
		param3.put("category", "null");
		param3.put("orgAccountId", "notNull");
		Map<Long, ArrayList<Long>> enumIndex3Map = enumDAO.findEnumRelationMap(param3);
		
		int enumType = 0;
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("enumType", enumType);
		param.put("orgAccountId", "notNull");
		Map<Long, ArrayList<Long>> enumIndexMap = enumDAO.findEnumRelationMap(param);
		mergeListMap(result, enumIndex2Map);
		mergeListMap(result, enumIndex3Map);
		mergeListMap(result, enumIndexMap);
		return result;
	}

	@SuppressWarnings("unchecked")
	public Map loadIndexData() {
		String type = this.enumType;
		Map<Long, ArrayList<Long>> result = new HashMap<Long, ArrayList<Long>>();
		if (Strings.isNotBlank(type)) {
			String[] types = type.split(",");
			// Each token goes through Integer.valueOf, so a token with spaces or non-digits throws
			// NumberFormatException, which this loop does not catch. Tokens that match no tab type
			// are ignored. Listing a type twice changes nothing, because sum of equal lists gives
			// back the same contents.
			for (String currType : types) {
				try {
					if (Integer.valueOf(currType) == Enums.EnumTabType.SYSTEMENUM.getKey()) {
						mergeListMap(result, this.getSystem());
					} else if (Integer.valueOf(currType) == Enums.EnumTabType.BUSINESSENUM.getKey()) {
						mergeListMap(result, this.getBusiness());
					} else if (Integer.valueOf(currType) == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()) {
						mergeListMap(result, this.getBusinessImg());
					} else if (Integer.valueOf(currType) == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
						mergeListMap(result, this.getUnitImg());
					} else if (Integer.valueOf(currType) == Enums.EnumTabType.UNITSEEWORKENUM.getKey()) {
						mergeListMap(result, this.getSeework());
					} else if (Integer.valueOf(currType) == Enums.EnumTabType.PUBLICENUM.getKey()) {
						mergeListMap(result, this.getPublic());
					} else if (Integer.valueOf(currType) == Enums.EnumTabType.ORGENUM.getKey()) {
						mergeListMap(result, this.getUnit());
					}
				} catch (BusinessException e) {
					// The failing get* method's local map is discarded along with any partial
					// results it held, and the loop moves on to the next token.
					logger.error("error:", e);
				}
			}
		}
		return result;		
	}
}
