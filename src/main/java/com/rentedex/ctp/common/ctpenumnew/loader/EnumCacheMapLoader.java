/*
 * Loads enum records from the database for an L2 cache, in two shapes: EnumIndex maps from
 * loadIndexData, and CtpEnumBean maps from loadDataFromDB, loadDatasFromDB and loadAllDatasFromDB.
 * Every path splits the comma-separated type field into keys and compares each key with the
 * EnumTabType keys. The helper that matches runs its queries, and the results are merged into one
 * HashMap keyed by id. Each helper fetches the newEnumDAO bean from AppContext and runs one to
 * three queries built from parameter maps, merging them with putAll, so a later query wins on
 * shared ids. Type must be set through the constructor or setter first, because a blank type gives
 * empty results.
 */
package com.rentedex.ctp.common.ctpenumnew.loader;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.Enums;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumDAO;
import com.rentedex.ctp.common.ctpenumnew.po.EnumIndex;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.component.cache.redis.L2CacheMapLoader_Long;
import com.rentedex.ctp.util.Strings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.logging.Log;
import org.springframework.util.StopWatch;

//枚举缓存加载器
@SuppressWarnings({"unchecked","rawtypes"})
public class EnumCacheMapLoader implements L2CacheMapLoader_Long<Long, CtpEnumBean, EnumIndex>{
	
	private static Log logger = CtpLogFactory.getLog(EnumCacheMapLoader.class);
	// Every load method reads this value again, so a setType call changes what the next load
	// returns. Each entry goes straight to Integer.valueOf, so an entry must be a bare integer: "
	// 3" or an empty entry from "1,,3" throws NumberFormatException.
	String type = null;//要加载的枚举类型，多个以逗号分隔，为空时不加载
	
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public EnumCacheMapLoader(String type){
		this.type = type;
	}
	
	// Leaves type null, so every load returns an empty map until setType is called.
	public EnumCacheMapLoader() {
	}


	// Builds the id-to-EnumIndex map for every listed type and logs the elapsed time at debug
	// level.
	public Map loadIndexData() {
		StopWatch sw = new StopWatch("loadIndexData");
		sw.start();
		Map<Long, EnumIndex> result  = new HashMap<Long, EnumIndex>();
		//按类型进行缓存enumType
		
		if(Strings.isNotBlank(type)){
			// For example, "1,3" gives two keys, each handled in turn. Trailing empty strings are
			// dropped by split, but a leading or inner empty entry is kept.
			String[] typeArray = type.split(",");
			for(String currType:typeArray){
				// Only BusinessException is caught here, so a NumberFormatException from a
				// non-numeric entry escapes and aborts the whole load.
				try {
					// The branches are tested in order and the first match wins. A key that
					// matches no EnumTabType key adds nothing and is skipped without any log.
					if(Integer.valueOf(currType) == Enums.EnumTabType.SYSTEMENUM.getKey()){
						// When two listed types return the same id, the type that appears later in
						// the string overwrites the earlier entry.
						result.putAll(getSystemIndex());//系统枚举的索引缓存
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.BUSINESSENUM.getKey()){
						result.putAll(getBusinesEnumIndex());//业务枚举的索引缓存
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()){
						result.putAll(getBusinesImgEnumIndex());//业务枚举图标的索引缓存
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.UNITIMAGEENUM.getKey()){
						result.putAll(getUnitImgEnumIndex());//单位图标枚举索引缓存
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.UNITSEEWORKENUM.getKey()){
						result.putAll(getSeeworkIndex());//同事枚举缓存
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.PUBLICENUM.getKey()){
						result.putAll(getPublicIndex());//公共枚举缓存
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.ORGENUM.getKey()){
						result.putAll(getUnitIndex());//单位枚举缓存
					}
				} catch (BusinessException e) {
					// The error is logged and the loop goes on, so the returned map still holds
					// the types loaded before and after the failing one.
					logger.error("error:", e);
				}
			}
		}
		sw.stop();
		logger.debug(sw.shortSummary());
		return result;
	}
	
	
	// Single query with enumType 1 and no other filter.
	private Map<Long, EnumIndex> getSystemIndex() throws BusinessException{
		// The bean is looked up on each call rather than held in a field.
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long, EnumIndex> result  = new HashMap<Long, EnumIndex>();
		int enumType = 1;
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		Map<Long, EnumIndex> enumIndexMap = enumDAO.findEnumIndexMap(param);
		// Copies the DAO result into a fresh map, which the caller then merges.
		result.putAll(enumIndexMap);
		return result;
	}
	
	// Single query with enumType 5.
	private Map<Long, EnumIndex> getSeeworkIndex() throws BusinessException{
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long, EnumIndex> result  = new HashMap<Long, EnumIndex>();
		int enumType = 5;
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		Map<Long, EnumIndex> enumIndexMap = enumDAO.findEnumIndexMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	// Runs three queries, all with orgAccountId set to the text "null": first enumType 3 with
	// notFormCategory, then enumType 3 with category "null", then enumType 0. Because they are
	// merged in that order, the enumType 0 rows win on any shared id. This differs from
	// getUnitIndex only in the orgAccountId value and in the merge order.
	private Map<Long, EnumIndex> getPublicIndex() throws BusinessException{
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long, EnumIndex> result  = new HashMap<Long, EnumIndex>();
		// This value feeds the third query, not the first two, which set enumType 3 directly.
		int enumType = 0;
		//属性表单枚举
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("notFormCategory", true);//非统计假
		// Sent as the string "null", not as a Java null. getUnitIndex sends "notNull" in the same
		// position.
		param2.put("orgAccountId", "null");
		Map<Long, EnumIndex> enumIndex2Map = enumDAO.findEnumIndexMap(param2);
		result.putAll(enumIndex2Map);
		//统计假的枚举
		Map<String,Object> param3 = new HashMap<String,Object>();
		param3.put("enumType", 3);
		// Category is also passed as the string "null".
		param3.put("category", "null");
		param3.put("orgAccountId", "null");
		Map<Long, EnumIndex> enumIndex3Map = enumDAO.findEnumIndexMap(param3);
		
		result.putAll(enumIndex3Map);
		//其他公共枚举
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		param.put("orgAccountId", "null");
		Map<Long, EnumIndex> enumIndexMap = enumDAO.findEnumIndexMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	// Runs the same three queries as getPublicIndex but with orgAccountId "notNull". The category
	// query is merged last, after the enumType 0 rows, so its rows win on a shared id.
	private Map<Long, EnumIndex> getUnitIndex() throws BusinessException{
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long, EnumIndex> result  = new HashMap<Long, EnumIndex>();
		int enumType = 0;
		//属性表单枚举
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("notFormCategory", true);//非统计假
		param2.put("orgAccountId", "notNull");
		Map<Long, EnumIndex> enumIndex2Map = enumDAO.findEnumIndexMap(param2);
		result.putAll(enumIndex2Map);
		//统计假的单位枚举 
		Map<String,Object> param3 = new HashMap<String,Object>();
		param3.put("enumType", 3);
		param3.put("category", "null");
		param3.put("orgAccountId", "notNull");
		// Fetched here but held back until after the enumType 0 query is merged, which gives it
		// the final say.
		Map<Long, EnumIndex> enumIndex3Map = enumDAO.findEnumIndexMap(param3);
		
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		param.put("orgAccountId", "notNull");
		Map<Long, EnumIndex> enumIndexMap = enumDAO.findEnumIndexMap(param);
		result.putAll(enumIndexMap);
		
		// Merged last, so the order of these two putAll calls decides which row survives for a
		// duplicated id.
		result.putAll(enumIndex3Map);
		return result;
	}
	
	// Merges the enumType 3 rows with category 1 first and the enumType 4 rows second, so enumType
	// 4 wins on a shared id.
	private Map<Long, EnumIndex> getUnitImgEnumIndex() throws BusinessException{
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long, EnumIndex> result  = new HashMap<Long, EnumIndex>();
		int enumType = 4;
		//枚举图标
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("category", 1);
		Map<Long, EnumIndex> enumIndex2Map = enumDAO.findEnumIndexMap(param2);
		result.putAll(enumIndex2Map);
		//属性表单枚举
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		Map<Long, EnumIndex> enumIndexMap = enumDAO.findEnumIndexMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	// Same pattern with category -4 followed by enumType 8.
	private Map<Long, EnumIndex> getBusinesImgEnumIndex() throws BusinessException{
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long, EnumIndex> result  = new HashMap<Long, EnumIndex>();
		int enumType = 8;
		//枚举图标
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("category", -4);
		Map<Long, EnumIndex> enumIndex2Map = enumDAO.findEnumIndexMap(param2);
		result.putAll(enumIndex2Map);
		//业务枚举图标
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		Map<Long, EnumIndex> enumIndexMap = enumDAO.findEnumIndexMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	// Same pattern with category -3 followed by enumType 7.
	private Map<Long, EnumIndex> getBusinesEnumIndex() throws BusinessException{
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long, EnumIndex> result  = new HashMap<Long, EnumIndex>();
		int enumType = 7;
		//后台枚举管理
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("category", -3);
		Map<Long, EnumIndex> enumIndex2Map = enumDAO.findEnumIndexMap(param2);
		result.putAll(enumIndex2Map);
		//属性表单枚举
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		Map<Long, EnumIndex> enumIndexMap = enumDAO.findEnumIndexMap(param);
		result.putAll(enumIndexMap);
		return result;
	}

	/**
	 * 根据ID列表和枚举类型，获取枚举的map
	 * @param type
	 * @param ids
	 * @return
	 */
	private Map<Long, CtpEnumBean> getDataMapByTypeAndIds(String type,List<Long> ids) {
		// Uses the same dispatch as loadIndexData, but each matched type runs its ById helper with
		// the whole id list. With two listed types, both helpers receive every id and their
		// results are merged. This method logs no timing.
		Map<Long, CtpEnumBean> result  = new HashMap<Long, CtpEnumBean>();
		if(Strings.isNotBlank(type)){
			String[] typeArray = type.split(",");
			for(String currType:typeArray){
				try {
					if(Integer.valueOf(currType) == Enums.EnumTabType.SYSTEMENUM.getKey()){
						result.putAll(getSystemByIds(ids));//系统枚举
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.BUSINESSENUM.getKey()){
						result.putAll(getBusinesEnumByIds(ids));//业务枚举
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()){
						result.putAll(getBusinesImgEnumByIds(ids));//业务枚举图标
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.UNITIMAGEENUM.getKey()){
						result.putAll(getUnitImgEnumByIds(ids));//单位图标枚举
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.UNITSEEWORKENUM.getKey()){
						result.putAll(getSeeworkByIds(ids));//同事枚举
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.PUBLICENUM.getKey()){
						result.putAll(getPublicByIds(ids));//公共枚举
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.ORGENUM.getKey()){
						result.putAll(getUnitByIds(ids));//单位枚举
					}
				} catch (BusinessException e) {
					// A failing type is logged and skipped, so a lookup can return only part of
					// what the other types hold.
					logger.error("error:", e);
				}
			}
		}
		return result;
	}
	/**
	 * 根据枚举类型，获取该类型全部枚举的map
	 * @param type
	 * @return
	 */
	private Map<Long, CtpEnumBean> getDataMapByType(String type) {
		// Uses the same dispatch again but calls the helpers without ids, so each matched type
		// loads its full set of records.
		Map<Long, CtpEnumBean> result  = new HashMap<Long, CtpEnumBean>();
		if(Strings.isNotBlank(type)){
			String[] typeArray = type.split(",");
			for(String currType:typeArray){
				try {
					if(Integer.valueOf(currType) == Enums.EnumTabType.SYSTEMENUM.getKey()){
						result.putAll(getSystem());//系统枚举
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.BUSINESSENUM.getKey()){
						result.putAll(getBusinesEnum());//业务枚举
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()){
						result.putAll(getBusinesImgEnum());//业务枚举图标
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.UNITIMAGEENUM.getKey()){
						result.putAll(getUnitImgEnum());//单位图标枚举
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.UNITSEEWORKENUM.getKey()){
						result.putAll(getSeework());//同事枚举
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.PUBLICENUM.getKey()){
						result.putAll(getPublic());//公共枚举
					}else if(Integer.valueOf(currType) == Enums.EnumTabType.ORGENUM.getKey()){
						result.putAll(getUnit());//单位枚举
					}
				} catch (BusinessException e) {
					logger.error("error:", e);
				}
			}
		}
		return result;
	}
	
	@Override
	public CtpEnumBean loadDataFromDB(Long id) {
		// Times a single-id lookup and logs the summary at debug level, as loadIndexData does.
		StopWatch sw = new StopWatch("loadDataFromDB");
		sw.start();
		Map<Long, CtpEnumBean> result  = new HashMap<Long, CtpEnumBean>();
		//按类型进行缓存enumType
		result = getDataMapByTypeAndIds(type,Arrays.asList(id));
		sw.stop();
		logger.debug(sw.shortSummary());
		// Returns null when none of the listed types has a record with this id.
		return result.get(id);
	}

	@Override
	public boolean hasIndex() {
		// Always false, whatever type holds.
		return false;
	}
	
	@Override
	public int getL2CacheSize() {
		// Fixed value that does not depend on type or on how many rows load.
		return 200000;
	}
	
	@Override
	public Map<Long, CtpEnumBean> loadDatasFromDB(Long... ids) {
		Map<Long, CtpEnumBean> result  = new HashMap<Long, CtpEnumBean>();
		// Raw list from the varargs array, needed because ListUtils.partition is called through
		// the raw List type.
		List idList = Arrays.asList(ids);
		// For example, 2500 ids give sublists of 1000, 1000 and 500, so getDataMapByTypeAndIds
		// runs three times and every listed type is queried once per batch. Zero ids give no
		// sublists and an empty map with no database access.
		List<List<Long>> idsList = ListUtils.partition(idList, 1000);//按每批1000个分批查询
		for(List<Long> tempIds : idsList){
			// Batches never share ids with each other, so merging them loses nothing unless the
			// input repeats an id.
			result.putAll(getDataMapByTypeAndIds(type,tempIds));
		}
		return result;
	}

	@Override
	public Map<Long, CtpEnumBean> loadAllDatasFromDB() {
		// No batching and no timing. Every record of every listed type is loaded in one pass per
		// type.
		return getDataMapByType(type);
	}

	// Full-table form of getSystemIndex: the same enumType 1 filter, but it returns CtpEnumBean
	// values through findEnumMap.
	private Map<Long,CtpEnumBean> getSystem() throws BusinessException{
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long,CtpEnumBean> result  = new HashMap<Long,CtpEnumBean>();
		int enumType = 1;
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		Map<Long, CtpEnumBean> enumIndexMap = enumDAO.findEnumMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	// Full-table form of getSeeworkIndex with enumType 5.
	private Map<Long,CtpEnumBean> getSeework() throws BusinessException{
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long, CtpEnumBean> result  = new HashMap<Long, CtpEnumBean>();
		int enumType = 5;
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		Map<Long, CtpEnumBean> enumIndexMap = enumDAO.findEnumMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	// Uses the same three queries and the same merge order as getPublicIndex, so the enumType 0
	// rows win on shared ids.
	private Map<Long,CtpEnumBean> getPublic() throws BusinessException{
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long,CtpEnumBean> result  = new HashMap<Long,CtpEnumBean>();
		int enumType = 0;
		//属性表单枚举
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("notFormCategory", true);//非统计假
		param2.put("orgAccountId", "null");
		Map<Long, CtpEnumBean> enumIndex2Map = enumDAO.findEnumMap(param2);
		result.putAll(enumIndex2Map);
		//统计假的枚举
		Map<String,Object> param3 = new HashMap<String,Object>();
		param3.put("enumType", 3);
		param3.put("category", "null");
		param3.put("orgAccountId", "null");
		Map<Long, CtpEnumBean> enumIndex3Map = enumDAO.findEnumMap(param3);
		
		result.putAll(enumIndex3Map);
		//其他公共枚举
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		param.put("orgAccountId", "null");
		Map<Long, CtpEnumBean> enumIndexMap = enumDAO.findEnumMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	// Uses the same three queries and the same merge order as getUnitIndex, so the category query,
	// merged last, wins on shared ids.
	private Map<Long,CtpEnumBean> getUnit() throws BusinessException{
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long,CtpEnumBean> result  = new HashMap<Long,CtpEnumBean>();
		int enumType = 0;
		//属性表单枚举
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("notFormCategory", true);//非统计假
		param2.put("orgAccountId", "notNull");
		Map<Long, CtpEnumBean> enumIndex2Map = enumDAO.findEnumMap(param2);
		result.putAll(enumIndex2Map);
		//统计假的单位枚举 
		Map<String,Object> param3 = new HashMap<String,Object>();
		param3.put("enumType", 3);
		param3.put("category", "null");
		param3.put("orgAccountId", "notNull");
		// Held until after the enumType 0 merge below, matching the order in getUnitIndex.
		Map<Long, CtpEnumBean> enumIndex3Map = enumDAO.findEnumMap(param3);
		
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		param.put("orgAccountId", "notNull");
		Map<Long, CtpEnumBean> enumIndexMap = enumDAO.findEnumMap(param);
		result.putAll(enumIndexMap);
		
		result.putAll(enumIndex3Map);
		return result;
	}
	
	// Category 1 rows first, then enumType 4 rows, which win on overlap.
	private Map<Long,CtpEnumBean> getUnitImgEnum() throws BusinessException{
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long,CtpEnumBean> result  = new HashMap<Long,CtpEnumBean>();
		int enumType = 4;
		//枚举图标
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("category", 1);
		Map<Long, CtpEnumBean> enumIndex2Map = enumDAO.findEnumMap(param2);
		result.putAll(enumIndex2Map);
		//属性表单枚举
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		Map<Long, CtpEnumBean> enumIndexMap = enumDAO.findEnumMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	// Category -4 rows first, then enumType 8 rows, which win on overlap.
	private Map<Long,CtpEnumBean> getBusinesImgEnum() throws BusinessException{
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long,CtpEnumBean> result  = new HashMap<Long,CtpEnumBean>();
		int enumType = 8;
		//枚举图标
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("category", -4);
		Map<Long, CtpEnumBean> enumIndex2Map = enumDAO.findEnumMap(param2);
		result.putAll(enumIndex2Map);
		//业务枚举图标
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		Map<Long, CtpEnumBean> enumIndexMap = enumDAO.findEnumMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	// Category -3 rows first, then enumType 7 rows, which win on overlap.
	private Map<Long,CtpEnumBean> getBusinesEnum() throws BusinessException{
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long,CtpEnumBean> result  = new HashMap<Long,CtpEnumBean>();
		int enumType = 7;
		//后台枚举管理
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("category", -3);
		Map<Long, CtpEnumBean> enumIndex2Map = enumDAO.findEnumMap(param2);
		result.putAll(enumIndex2Map);
		//属性表单枚举
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		Map<Long, CtpEnumBean> enumIndexMap = enumDAO.findEnumMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	
	
	/********************************* 根据id列表获取 *****************************/
	private Map<Long,CtpEnumBean> getSystemByIds(List<Long> ids) throws BusinessException{
		// CollectionUtils.isEmpty is true for null as well as for an empty list. In both cases no
		// DAO lookup or query runs, and a new empty map is returned.
		if(CollectionUtils.isEmpty(ids)){
			return new HashMap<Long,CtpEnumBean>();
		}
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long,CtpEnumBean> result  = new HashMap<Long,CtpEnumBean>();
		int enumType = 1;
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		// Adds the ids filter to the same enumType 1 query that getSystem runs.
		param.put("ids", ids);
		Map<Long, CtpEnumBean> enumIndexMap = enumDAO.findEnumMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	private Map<Long,CtpEnumBean> getSeeworkByIds(List<Long> ids) throws BusinessException{
		// The same empty-or-null guard as getSystemByIds, so an empty batch never reaches the DAO.
		if(CollectionUtils.isEmpty(ids)){
			return new HashMap<Long,CtpEnumBean>();
		}
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long, CtpEnumBean> result  = new HashMap<Long, CtpEnumBean>();
		int enumType = 5;
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		param.put("ids", ids);
		Map<Long, CtpEnumBean> enumIndexMap = enumDAO.findEnumMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	// Adds the ids filter to each of the three getPublic queries and keeps the same merge order.
	private Map<Long,CtpEnumBean> getPublicByIds(List<Long> ids) throws BusinessException{
		if(CollectionUtils.isEmpty(ids)){
			return new HashMap<Long,CtpEnumBean>();
		}
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long,CtpEnumBean> result  = new HashMap<Long,CtpEnumBean>();
		int enumType = 0;
		//属性表单枚举
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("notFormCategory", true);//非统计假
		param2.put("orgAccountId", "null");
		// The same list goes to all three queries, so an id can come back from more than one of
		// them, and the later putAll keeps the last one.
		param2.put("ids", ids);
		Map<Long, CtpEnumBean> enumIndex2Map = enumDAO.findEnumMap(param2);
		result.putAll(enumIndex2Map);
		//统计假的枚举
		Map<String,Object> param3 = new HashMap<String,Object>();
		param3.put("enumType", 3);
		param3.put("category", "null");
		param3.put("orgAccountId", "null");
		param3.put("ids", ids);
		Map<Long, CtpEnumBean> enumIndex3Map = enumDAO.findEnumMap(param3);
		
		result.putAll(enumIndex3Map);
		//其他公共枚举
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		param.put("orgAccountId", "null");
		param.put("ids", ids);
		Map<Long, CtpEnumBean> enumIndexMap = enumDAO.findEnumMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	// Adds the ids filter to each of the three getUnit queries. The category query is still merged
	// last.
	private Map<Long,CtpEnumBean> getUnitByIds(List<Long> ids) throws BusinessException{
		if(CollectionUtils.isEmpty(ids)){
			return new HashMap<Long,CtpEnumBean>();
		}
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long,CtpEnumBean> result  = new HashMap<Long,CtpEnumBean>();
		int enumType = 0;
		//属性表单枚举
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("notFormCategory", true);//非统计假
		param2.put("orgAccountId", "notNull");
		param2.put("ids", ids);
		Map<Long, CtpEnumBean> enumIndex2Map = enumDAO.findEnumMap(param2);
		result.putAll(enumIndex2Map);
		//统计假的单位枚举 
		Map<String,Object> param3 = new HashMap<String,Object>();
		param3.put("enumType", 3);
		param3.put("category", "null");
		param3.put("orgAccountId", "notNull");
		param3.put("ids", ids);
		// Held back like its counterpart in getUnit so that it overwrites the enumType 0 rows for
		// any shared id.
		Map<Long, CtpEnumBean> enumIndex3Map = enumDAO.findEnumMap(param3);
		
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		param.put("orgAccountId", "notNull");
		param.put("ids", ids);
		Map<Long, CtpEnumBean> enumIndexMap = enumDAO.findEnumMap(param);
		result.putAll(enumIndexMap);
		
		result.putAll(enumIndex3Map);
		return result;
	}
	
	// The ids-filtered form of getUnitImgEnum.
	private Map<Long,CtpEnumBean> getUnitImgEnumByIds(List<Long> ids) throws BusinessException{
		if(CollectionUtils.isEmpty(ids)){
			return new HashMap<Long,CtpEnumBean>();
		}
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long,CtpEnumBean> result  = new HashMap<Long,CtpEnumBean>();
		int enumType = 4;
		//枚举图标
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("category", 1);
		param2.put("ids", ids);
		Map<Long, CtpEnumBean> enumIndex2Map = enumDAO.findEnumMap(param2);
		result.putAll(enumIndex2Map);
		//属性表单枚举
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		param.put("ids", ids);
		Map<Long, CtpEnumBean> enumIndexMap = enumDAO.findEnumMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	// The ids-filtered form of getBusinesImgEnum.
	private Map<Long,CtpEnumBean> getBusinesImgEnumByIds(List<Long> ids) throws BusinessException{
		if(CollectionUtils.isEmpty(ids)){
			return new HashMap<Long,CtpEnumBean>();
		}
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long,CtpEnumBean> result  = new HashMap<Long,CtpEnumBean>();
		int enumType = 8;
		//枚举图标
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("category", -4);
		param2.put("ids", ids);
		Map<Long, CtpEnumBean> enumIndex2Map = enumDAO.findEnumMap(param2);
		result.putAll(enumIndex2Map);
		//业务枚举图标
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		param.put("ids", ids);
		Map<Long, CtpEnumBean> enumIndexMap = enumDAO.findEnumMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	// The ids-filtered form of getBusinesEnum.
	private Map<Long,CtpEnumBean> getBusinesEnumByIds(List<Long> ids) throws BusinessException{
		if(CollectionUtils.isEmpty(ids)){
			return new HashMap<Long,CtpEnumBean>();
		}
		EnumDAO enumDAO = (EnumDAO)AppContext.getBean("newEnumDAO");
		Map<Long,CtpEnumBean> result  = new HashMap<Long,CtpEnumBean>();
		int enumType = 7;
		//后台枚举管理
		Map<String,Object> param2 = new HashMap<String,Object>();
		param2.put("enumType", 3);
		param2.put("category", -3);
		param2.put("ids", ids);
		Map<Long, CtpEnumBean> enumIndex2Map = enumDAO.findEnumMap(param2);
		result.putAll(enumIndex2Map);
		//属性表单枚举
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("enumType", enumType);
		param.put("ids", ids);
		Map<Long, CtpEnumBean> enumIndexMap = enumDAO.findEnumMap(param);
		result.putAll(enumIndexMap);
		return result;
	}
	
	
}
