/*
 * Reads and writes enum items, the rows of CTP_ENUM_ITEM mapped to CtpEnumItemPO, along two paths.
 * HQL run through DBAgent selects the columns in CtpEnumUtil.newCtpEnumItemHql straight into
 * CtpEnumItem objects. Native named SQL, run through JDBCAgent or the inherited query helper,
 * returns row maps keyed by column alias, and private converters turn those into CtpEnumItem
 * lists, index maps or id lists. Name searches match the literal name together with the ids of
 * translations from the injected DataI18nDao for the current user's locale, so that DAO must be
 * set before they run. The relation loaders group item ids by parent id or by owning enum id, and
 * a null key becomes 0.
 */
package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.CtpEnumUtil;
import com.rentedex.ctp.common.ctpenumnew.po.EnumItemIndex;
import com.rentedex.ctp.common.dao.JDBCBaseDao;
import com.rentedex.ctp.common.datai18n.dao.DataI18nDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItemPO;
import com.rentedex.ctp.common.po.dataI18n.DataI18n;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;
import org.springframework.util.StopWatch;

public class EnumItemDAOImpl extends JDBCBaseDao implements EnumItemDAO {

	private static Log logger = CtpLogFactory.getLog(EnumItemDAOImpl.class);
	
	/**
	 * Column list shared by the native SQL queries; each alias is the key that listToBOs reads
	 * back, and the EXT1 column is exposed as imageid.
	 */
	public static final String ctpEnumItemsql = "f.ID as id,f.REF_ENUMID as refenumid,f.SHOWVALUE as showvalue,f.ENUMVALUE as enumvalue,f.CODE as enumItemCode,f.SORTNUMBER as sortnumber,f.STATE as state,f.OUTPUT_SWITCH as outputswitch,f.ORG_ACCOUNT_ID as orgaccountid,f.PARENT_ID as parentid,f.ROOT_ID as rootId,f.LEVEL_NUM as levelnum,f.DESCRIPTION as description,f.IFUSE as ifuse,f.I18N as i18n,f.EXT1 as imageid ";
	
	/**
	 * Turns each row map into a CtpEnumItem, field by field, through MapUtils, so a key missing
	 * from the row leaves that field null. The output keeps the row order and has one item per
	 * row.
	 */
	private List<CtpEnumItem> listToBOs(List<Map<String,Object>> list) {
		List<CtpEnumItem> bos = new ArrayList<CtpEnumItem>(list.size());
		for (Map<String,Object> map : list) {
			CtpEnumItem ctpEnum = new CtpEnumItem();
			ctpEnum.setId(MapUtils.getLong(map, "id"));
			ctpEnum.setRefEnumid(MapUtils.getLong(map, "refenumid"));
			ctpEnum.setShowvalue(MapUtils.getString(map, "showvalue"));
			ctpEnum.setEnumvalue(MapUtils.getString(map, "enumvalue"));
			ctpEnum.setSortnumber(MapUtils.getLong(map, "sortnumber"));
			ctpEnum.setState(MapUtils.getInteger(map, "state"));
			ctpEnum.setOutputSwitch(MapUtils.getInteger(map, "outputswitch"));
			ctpEnum.setOrgAccountId(MapUtils.getLong(map, "orgaccountid"));
			ctpEnum.setParentId(MapUtils.getLong(map, "parentid"));
			ctpEnum.setRootId(MapUtils.getLong(map, "rootId"));
			ctpEnum.setLevelNum(MapUtils.getInteger(map, "levelnum"));
			ctpEnum.setDescription(MapUtils.getString(map, "description"));
			ctpEnum.setIfuse(MapUtils.getString(map, "ifuse"));
			ctpEnum.setI18n(MapUtils.getInteger(map, "i18n"));
			ctpEnum.setImageId(MapUtils.getLong(map, "imageid"));
			ctpEnum.setEnumItemCode(MapUtils.getString(map, "enumItemCode"));
			bos.add(ctpEnum);
		}
		return bos;
	}

	
	/**
	 * Set through the setter and used only by the two name-search methods, which look up
	 * translation ids matching a display name.
	 */
	DataI18nDao dataI18nDao;


	public DataI18nDao getDataI18nDao() {
		return dataI18nDao;
	}


	public void setDataI18nDao(DataI18nDao dataI18nDao) {
		this.dataI18nDao = dataI18nDao;
	}

	@Override
	public List<CtpEnumItem> findAll() throws BusinessException {
		// Has no filter and no ORDER BY, so the row order is whatever the database returns.
		String hql = " select "+CtpEnumUtil.newCtpEnumItemHql + "from " + CtpEnumItemPO.class.getName() + " f ";
		return DBAgent.find(hql);
	}

	/**
	 * 根据根节点ID查询其下所有枚举项
	 */
	@Override
	public List<CtpEnumItem> findChildByRoot(List<Long> rootIds) throws BusinessException{
		// For null or empty input it returns null rather than an empty list, so callers must check
		// for null; this also keeps an empty IN clause from being sent.
		if(rootIds != null  && !rootIds.isEmpty()){
			String hql = " select "+CtpEnumUtil.newCtpEnumItemHql + "from " + CtpEnumItemPO.class.getName() + " f where f.rootId in (:ids) ";
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("ids", rootIds);
			return DBAgent.find(hql, map);
		}
		return null;
	}
	
	@Override
	public List<CtpEnumItem> findChildByParentIds(List<Long> parentids) throws BusinessException {
		// Same guard as findChildByRoot: a null or empty list returns null without running a
		// query.
		if(parentids != null  && !parentids.isEmpty()){
			String hql = " select "+CtpEnumUtil.newCtpEnumItemHql + "from " + CtpEnumItemPO.class.getName() + " f where f.parentId in (:ids) ";
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("ids", parentids);
			return DBAgent.find(hql, map);
		}
		return null;
	}
	
	/**
	 * 根据parentId查找子对象
	 */
	@Override
	public List<CtpEnumItem> findChildByParentId(Long parentid) throws BusinessException {
		// Matches direct children only; grandchildren are not included.
		String hql = " select "+CtpEnumUtil.newCtpEnumItemHql + "from " + CtpEnumItemPO.class.getName() + " f where f.parentId = :parentId";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("parentId", parentid);
		return DBAgent.find(hql, map);
	}

	/**
	 * 将枚举项标记为已使用(Y)
	 */
	@Override
	public void updateRefValue(Long id) throws BusinessException {
		// Sets the used flag to the fixed value 'Y'; no other column changes.
		String hql = "update " + CtpEnumItemPO.class.getName() + " f set f.ifuse = 'Y' where f.id = :id";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("id", id);
		DBAgent.bulkUpdate(hql, map);
	}

	/**
	 * 将多个枚举项标记为已使用(Y)
	 */
	@Override
	public void updateRefValue(Collection<Long> ids) throws BusinessException {		
		// The whole collection is bound to one IN parameter, so every listed id is flagged in a
		// single statement.
		String hql = "update " + CtpEnumItemPO.class.getName() + " f set f.ifuse = 'Y' where f.id in (:id)";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("id", ids);
		DBAgent.bulkUpdate(hql, map);
	}

	@Override
	public void updateRefValue(Long id, String ifuse) throws BusinessException {
		// Unlike the two overloads above, this writes whatever flag value the caller passes.
		String hql = "update " + CtpEnumItemPO.class.getName() + " f set f.ifuse = :ifuse where f.id = :id";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("id", id);
		map.put("ifuse", ifuse);
		DBAgent.bulkUpdate(hql, map);
	}
	
	/**
	 * 物理删除
	 */
	@Override
	public void deleteByEnumId(Long enumId) throws BusinessException{
		// Uses a positional parameter and removes every item of the enum at all levels in one bulk
		// statement.
		String hql = "delete from " + CtpEnumItemPO.class.getName() + " f where f.refEnumid = ? ";
		DBAgent.bulkUpdate(hql, enumId);
	}
	
	@Override
	public CtpEnumItem findById(Long id) throws BusinessException {
		String hql = " select "+CtpEnumUtil.newCtpEnumItemHql+"from " + CtpEnumItemPO.class.getName() + " f where f.id=:id";
		Map<String, Long> map = new HashMap<String, Long>();
		map.put("id", id);
		// The raw list holds CtpEnumItem rows; only the first is returned, and an empty result
		// gives null.
		List list = DBAgent.find(hql,map);
		if (CollectionUtils.isNotEmpty(list)) {
			return (CtpEnumItem) list.get(0);
		}
		return null;
	}

	@Override
	public List<CtpEnumItem> findByIds(Collection<Long> ids) throws BusinessException {
		String hql = " select "+CtpEnumUtil.newCtpEnumItemHql+"from " + CtpEnumItemPO.class.getName() + " f where f.id in (:ids)";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ids", ids);
		// An empty result gives null, not an empty list.
		List list = DBAgent.find(hql,map);
		if (CollectionUtils.isNotEmpty(list)) {
			return list;
		}
		return null;
	}
	
	@Override
	public List<CtpEnumItem> findByEnumId(Long enumId) throws BusinessException {
		// Items come back in ascending sortnumber order within the one enum.
		String hql = " select "+CtpEnumUtil.newCtpEnumItemHql+"from " + CtpEnumItemPO.class.getName() + " f where f.refEnumid=:enumId  order by f.sortnumber";
		Map<String, Long> map = new HashMap<String, Long>();
		map.put("enumId", enumId);
		return DBAgent.find(hql,map);
	}
	
	@Override
	public List<CtpEnumItem> findAllBySort() throws BusinessException{
		// Ordered by enum first and sort number second, so the items of each enum sit together in
		// display order.
		String hql = " select "+CtpEnumUtil.newCtpEnumItemHql+"from " + CtpEnumItemPO.class.getName() + " f order by f.refEnumid, f.sortnumber ";
		return (List<CtpEnumItem>) DBAgent.find(hql);
	}

	@Override
	public void saveOrUpdate(CtpEnumItemPO CtpEnumItem) throws BusinessException {
		DBAgent.saveOrUpdate(CtpEnumItem);
	}
	
	@Override
	public void delete(long id) {	
		// Removes only the row with this id; rows that point to it through parentId are not
		// touched by this statement.
		String hql = "delete from " + CtpEnumItemPO.class.getName() + " f where f.id = ? ";
		DBAgent.bulkUpdate(hql, id);
	}
	
	@Override
	public List<Object> findAllMaxDepth() throws BusinessException {
		// Each element is an Object[] pair of enum id and its deepest level, for example {12, 3}
		// when enum 12 has items down to level 3.
		String hql = "select f.refEnumid , max(f.levelNum)"+ " as levelNum from " + CtpEnumItemPO.class.getName() + " f group  by f.refEnumid ";
		return (List<Object>) DBAgent.find(hql);
	}
	
	@Override
	public List<CtpEnumItem> findEnumItemByName(String name,Long enumId,Long parentId,String itemValue,Long accountId) throws BusinessException {
		// A null name leaves likeNames null, and findList then applies no name filter at all.
		List<String> likeNames = null;
		if(null != name){
			likeNames = new ArrayList<String>();
			likeNames.add(name);

			// Needs a logged-in user, because the translation lookup uses that user's locale.
			String language = I18nUtil.getLocalAsString(AppContext.getCurrentUser().getLocale());
			List<DataI18n> dataI18ns = this.getDataI18nDao().getIdListByValue(name,language,null);
			if(CollectionUtils.isNotEmpty(dataI18ns)){
				for(DataI18n dataI18n : dataI18ns){
					// Translation ids are added as strings because findList compares every entry
					// with SHOWVALUE. An item whose SHOWVALUE holds the id of a matching
					// translation is then found along with one that holds the literal name.
					likeNames.add(dataI18n.getId().toString());
				}
			}
		}
		return findList(likeNames, enumId, parentId, itemValue, accountId);
	}
	
	
	@Override
	public CtpEnumItem findEnumItemByNames(List<String> likeNames, Long targetEnumId, Long parentId, String itemValue,
			Long accountId) {
		// Appends the translation ids to the caller's own likeNames, so that list must be
		// modifiable and comes back longer. An empty or null list is left alone and gives no name
		// filter.
		if(CollectionUtils.isNotEmpty(likeNames)){
			// 逐个名称查询国际化数据，最多取1000条
			String language = I18nUtil.getLocalAsString(AppContext.getCurrentUser().getLocale());
			List<DataI18n> dataI18ns = new ArrayList<DataI18n>();
			for(String name : likeNames){
				List<DataI18n> resultByName = this.getDataI18nDao().getIdListByValue(name,language,null);
				if(CollectionUtils.isNotEmpty(resultByName)){
					dataI18ns.addAll(resultByName);
				}
			}
			if(CollectionUtils.isNotEmpty(dataI18ns)){
				// Caps the translation ids at 1000. For example, 1500 hits keep the first 1000,
				// and the literal names still remain in the list as well.
				if (dataI18ns.size() > 1000) {
					dataI18ns = dataI18ns.subList(0, 1000);
				}
				for(DataI18n dataI18n : dataI18ns){
					likeNames.add(dataI18n.getId().toString());
				}
			}
		}
		// findList never returns null; a failed query also comes back as an empty list.
		List ds =  findList(likeNames, targetEnumId, parentId, itemValue, accountId);
		if(ds.size() == 0){
			return null;
		}
		// There is no ORDER BY, so when several items match, which one comes first is up to the
		// database.
		return (CtpEnumItem) ds.get(0);
	}
	
	/**
	 * 按枚举项编号查询当前单位（含无单位）下的枚举项，可排除指定枚举项
	 * @param excludeEnumItemId
	 * @param enumItemCode
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public List<CtpEnumItem> findCurrOrgEnumItemByCode(Long excludeEnumItemId,String enumItemCode,Long accountId) throws BusinessException {
		Map<String,Object> map = new HashMap<String,Object>();
		// A blank code returns null before any query is built.
		if(Strings.isBlank(enumItemCode)){
			return null;
		}
		String hql = " select "+CtpEnumUtil.newCtpEnumItemHql+" from " + CtpEnumItemPO.class.getName() + " f  where f.enumItemCode =:enumItemCode ";
		map.put("enumItemCode", enumItemCode);
		if(null != accountId) {
			// With an account given, items with no org at all also match, together with that
			// account's own items.
			hql = hql + " and (f.orgAccountId is null or f.orgAccountId = :accountId) ";
			map.put("accountId", accountId);
		}
		if(excludeEnumItemId!=null) {
			// Leaves the given item out of the result, so only other items that share the code are
			// returned.
			hql = hql + " and f.id != :enumItemId ";
			map.put("enumItemId", excludeEnumItemId);
		}
		hql = hql + " order by f.refEnumid, f.sortnumber ";
		
		return DBAgent.find(hql,map);
	}
	/**
	 * Builds native SQL where "1=1" lets each optional filter start with "and". With all arguments
	 * null it returns every item in the table.
	 */
	private List findList(List<String> likeNames,Long targetEnumId,Long parentId,String itemValue,Long accountId){
		StringBuilder sql = new StringBuilder();
		Map<String,Object> map = new HashMap<String, Object>();
		sql.append(" select ").append(ctpEnumItemsql).append(" ");
		sql.append(" from CTP_ENUM_ITEM f ");
		sql.append(" where 1=1 ");
		//按显示名称匹配
		if(null != likeNames && likeNames.size() > 0){
			sql.append(" and ( f.SHOWVALUE in (:showvalues) ) ");
			map.put("showvalues", likeNames);
		}
		if(null != targetEnumId){
			sql.append(" and f.REF_ENUMID =:refEnumid");
			map.put("refEnumid", targetEnumId);
		}
		if(null != parentId){
			sql.append(" and f.PARENT_ID =:parentId");
			map.put("parentId", parentId);
		}
		// An empty itemValue counts as no filter, the same as null.
		if(null != itemValue && !"".equals(itemValue)){
			sql.append(" and f.ENUMVALUE =:enumvalue");
			map.put("enumvalue", itemValue);
		}
		// This is an exact org match; unlike findCurrOrgEnumItemByCode, items with a null org are
		// not included.
		if(null != accountId){
			sql.append(" and f.ORG_ACCOUNT_ID =:orgAccountId");
			map.put("orgAccountId", accountId);
		}
		
		return excuteSql(sql,map);
	}
	
	/**
	 * Opens a fresh JDBCAgent for each call and closes it in finally, even when the query throws.
	 * Exceptions are logged and not rethrown, so a failure returns the same immutable empty list
	 * as no match, and callers cannot add to that list.
	 */
	private List<CtpEnumItem> excuteSql(StringBuilder sql,Map<String,Object> p){
		JDBCAgent jdbc = null;
		try {
			jdbc = new JDBCAgent();
			jdbc.executeNamedSql(sql.toString(), p);
			List<Map<String,Object>> list = jdbc.resultSetToList();
			if (CollectionUtils.isNotEmpty(list)) {
				return listToBOs(list);
			}
		} catch (Exception e) {
			logger.error("", e);
		} finally {
			if (jdbc != null) {
				jdbc.close();
			}
		}
		return Collections.emptyList();
	}


	@Override
	public void saveCtpEnumItems(List<CtpEnumItemPO> ctpEnumItems) throws BusinessException{
		// Merges the whole list through DBAgent in one call, so it handles both new and existing
		// items.
		DBAgent.mergeAll(ctpEnumItems);
	}

	@Override
	public Map<Long, EnumItemIndex> findEnumItemIndexMap() throws BusinessException {
		StringBuilder sql = new StringBuilder();
		Map<String,Object> p = new HashMap<String, Object>();
		// Reads only the id, org, enum and code of every item; the "1=1" clause has no further
		// conditions after it.
		String ctpEnumIndexSql = "ce.ID as id,ce.ORG_ACCOUNT_ID as orgAccountId,ce.REF_ENUMID as refEnumid,ce.CODE as code";
		sql.append(" select ").append(ctpEnumIndexSql).append(" ");
		sql.append(" from CTP_ENUM_ITEM ce ");
		sql.append(" where 1=1 ");
		List<Map<String,Object>> result = query(sql.toString(),p);
		return listToEnumItemIndexs(result);
	}
	@Override
	public Map<Long, ArrayList<Long>> findEnumItemRelationMap() throws BusinessException {
		// The StopWatch times the query and the grouping as separate phases and logs them only at
		// debug level.
		StopWatch sw=new StopWatch("findEnumItemRelationMap");
		sw.start("sql");
		StringBuilder sql = new StringBuilder();
		Map<String,Object> p = new HashMap<String, Object>();
		String sqlProp = "ce.ID as id,ce.PARENT_ID as parentId ";
		sql.append(" select ").append(sqlProp).append(" ");
		sql.append(" from CTP_ENUM_ITEM ce ");
		List<Map<String,Object>> result = query(sql.toString(),p);
		sw.stop();
		
		sw.start("listToEnumRelationMap");
		// The keys are parent ids, with 0 for top-level items, and each value lists that parent's
		// direct children.
		Map<Long, ArrayList<Long>> enumIndexMap = listToEnumRelationMap(result);
		sw.stop();
		logger.debug(sw.prettyPrint());
		logger.debug("EnumItemRefCacheMapLoader.loadAllDatasFromDB sql:" + sql + " ; param:" + p.toString());
		return enumIndexMap;
	}
	
	/**
	 * 返回所有枚举项ID与其父ID的映射
	 * 
	 * @return Map<Long, Long> key:枚举项Id value:父id（无父id时为0）
	 * @throws BusinessException
	 */
	@Override
	public Map<Long,Long> findAllIdAndParentIdMap() throws BusinessException {
		// Runs the same query as findEnumItemRelationMap but keeps one entry per item instead of
		// grouping the items.
		StopWatch sw=new StopWatch("findEnumItemRelationMap");
		sw.start("sql");
		StringBuilder sql = new StringBuilder();
		Map<String,Object> p = new HashMap<String, Object>();
		String sqlProp = "ce.ID as id,ce.PARENT_ID as parentId ";
		sql.append(" select ").append(sqlProp).append(" ");
		sql.append(" from CTP_ENUM_ITEM ce ");
		List<Map<String,Object>> result = query(sql.toString(),p);
		sw.stop();
		
		sw.start("listToEnumRelationMap");
		Map<Long,Long> enumIndexMap = listToIdAndParentIdMap(result);
		sw.stop();
		logger.debug(sw.prettyPrint());
		return enumIndexMap;
	}
	
	@Override
	public ArrayList<Long> findChildListByParentId(Long parentId) throws BusinessException {
		StopWatch sw=new StopWatch("findEnumItemRelationMap");
		sw.start("sql");
		StringBuilder sql = new StringBuilder();
		Map<String,Object> p = new HashMap<String, Object>();
		p.put("parentId", parentId);
		String sqlProp = "ce.ID as id";
		sql.append(" select ").append(sqlProp).append(" ");
		sql.append(" from CTP_ENUM_ITEM ce where ce.PARENT_ID =:parentId");
		List<Map<String,Object>> result = query(sql.toString(),p);
		sw.stop();
		
		sw.start("listToEnumRelationMap");
		ArrayList<Long> enumIndexMap = listToEnumAndItemChildsRelationList(result);
		sw.stop();
		logger.debug(sw.prettyPrint());
		return enumIndexMap;
	}
	@Override
	public Map<Long, ArrayList<Long>> findEnumAndItemChildsRelationMap() throws BusinessException {
		StopWatch sw=new StopWatch("findEnumAndItemChildsRelationMap");
		sw.start("sql");
		StringBuilder sql = new StringBuilder();
		Map<String,Object> p = new HashMap<String, Object>();
		String sqlProp = "ce.ID as id,ce.REF_ENUMID as refenumid ";
		sql.append(" select ").append(sqlProp).append(" ");
		sql.append(" from CTP_ENUM_ITEM ce ");
		List<Map<String,Object>> result = query(sql.toString(),p);
		sw.stop();
		
		sw.start("listToEnumAndItemChildsRelationMap");
		Map<Long, ArrayList<Long>> enumIndexMap = listToEnumAndItemChildsRelationMap(result);
		sw.stop();
		logger.debug(sw.prettyPrint());
		logger.debug("sql:" + sql.toString() + " param:" + p.toString());
		return enumIndexMap;
	}
	
	@Override
	public Map<Long, ArrayList<Long>> findEnumAndItemChildrenRelationMap(Collection<Long> ids) throws BusinessException {
		StopWatch sw=new StopWatch("findEnumAndItemChildsRelationMap1");
		sw.start("sql");
		StringBuilder sql = new StringBuilder();
		Map<String,Object> p = new HashMap<String, Object>();
		p.put("ids", ids);
		String sqlProp = "ce.ID as id,ce.REF_ENUMID as refenumid ";
		sql.append(" select ").append(sqlProp).append(" ");
		sql.append(" from CTP_ENUM_ITEM ce ");
		sql.append(" where REF_ENUMID in (:ids)");
		List<Map<String,Object>> result = query(sql.toString(),p);
		sw.stop();
		
		sw.start("listToEnumAndItemChildsRelationMap");
		Map<Long, ArrayList<Long>> enumIndexMap = listToEnumAndItemChildsRelationMap(result);
		sw.stop();
		logger.debug(sw.prettyPrint());
		logger.debug("sql:" + sql.toString() + " param:" + p.toString());
		return enumIndexMap;
	}
	
	@Override
	public ArrayList<Long> findEnumAndItemChildsRelationMap(Long enumId) throws BusinessException {
		StringBuilder sql = new StringBuilder();
		Map<String,Object> p = new HashMap<String, Object>();
		p.put("enumId", enumId);
		String sqlProp = "ce.ID as id ";
		sql.append(" select ").append(sqlProp).append(" ");
		sql.append(" from CTP_ENUM_ITEM ce ");
		sql.append(" where ce.REF_ENUMID = :enumId");
		List<Map<String,Object>> result = query(sql.toString(),p);
		return listToEnumAndItemChildsRelationList(result);
	}
	
	/**
	 * Keyed by item id, so two rows with the same id would leave only the last one in the map.
	 */
	private Map<Long, EnumItemIndex> listToEnumItemIndexs(List<Map<String,Object>> list) {
		Map<Long, EnumItemIndex> bos = new HashMap<Long, EnumItemIndex>(list.size());
		for (Map<String,Object> map : list) {
			EnumItemIndex ctpEnum = new EnumItemIndex();
			ctpEnum.setOrgAccountId(MapUtils.getLong(map, "orgaccountid"));
			ctpEnum.setCode(MapUtils.getString(map, "code"));
			ctpEnum.setRefEnumid(MapUtils.getLong(map, "refenumid"));
			bos.put(MapUtils.getLong(map, "id"), ctpEnum);
		}
		return bos;
	}
	
	/**
	 * Groups ids under their parent. For example, rows (5, null), (6, 5) and (7, 5) give {0: [5],
	 * 5: [6, 7]}, and within each list the ids keep the row order.
	 */
	private Map<Long, ArrayList<Long>> listToEnumRelationMap(List<Map<String,Object>> list) {
		Map<Long, ArrayList<Long>> bos = new HashMap<Long, ArrayList<Long>>(list.size());
		Map<Long, Long> tempBos = new HashMap<Long, Long>();
		for (Map<String,Object> map : list) {
			Long parentId = MapUtils.getLong(map, "parentid");
			Long id = MapUtils.getLong(map, "id");
			if(parentId==null){
				parentId=0L;
			}
			ArrayList<Long> idList = bos.get(parentId);
			if(idList==null){
				idList=new ArrayList<Long>();
				bos.put(parentId, idList);
			}
			idList.add(id);
		}
		return bos;
	}
	
	/**
	 * One entry per item. For example, rows (5, null) and (6, 5) give {5: 0, 6: 5}.
	 */
	private Map<Long,Long> listToIdAndParentIdMap(List<Map<String,Object>> list) {
		Map<Long, Long> bos = new HashMap<Long, Long>(list.size());
		for (Map<String,Object> map : list) {
			Long parentId = MapUtils.getLong(map, "parentid");
			Long id = MapUtils.getLong(map, "id");
			if(parentId==null){
				parentId=0L;
			}
			bos.put(id, parentId);
		}
		return bos;
	}
	
	/**
	 * Same grouping as listToEnumRelationMap but keyed by enum id, so items with a null enum id
	 * collect under 0.
	 */
	private Map<Long, ArrayList<Long>> listToEnumAndItemChildsRelationMap(List<Map<String,Object>> list) {
		Map<Long, ArrayList<Long>> bos = new HashMap<Long, ArrayList<Long>>(list.size());
		Map<Long, Long> tempBos = new HashMap<Long, Long>();
		for (Map<String,Object> map : list) {
			Long refenumid = MapUtils.getLong(map, "refenumid");
			Long id = MapUtils.getLong(map, "id");
			if(refenumid==null){
				refenumid=0L;
			}
			ArrayList<Long> idList = bos.get(refenumid);
			if(idList==null){
				idList=new ArrayList<Long>();
				bos.put(refenumid, idList);
			}
			idList.add(id);
		}
		return bos;
	}
	
	/**
	 * Keeps the row order and skips any row whose id is null.
	 */
	private ArrayList<Long> listToEnumAndItemChildsRelationList(List<Map<String,Object>> list) {
		ArrayList<Long> bos = new ArrayList<Long>(list.size());
		Map<Long, Long> tempBos = new HashMap<Long, Long>();
		if(list != null) {
			for (Map<String,Object> map : list) {
				Long id = MapUtils.getLong(map, "id");
				if(id != null) {
					bos.add(id);
				}
			}
		}
		return bos;
	}
	
	@Override
	public boolean hasContaintIfUse(Long enumId) throws BusinessException{
		StringBuilder sql = new StringBuilder();
		Map<String,Object> p = new HashMap<String, Object>();
		p.put("enumId", enumId);
		p.put("ifUse", "Y");
		String sqlProp = "ce.ID as id";
		sql.append(" select ").append(sqlProp).append(" ");
		sql.append(" from CTP_ENUM_ITEM ce where ce.REF_ENUMID = :enumId and ce.IFUSE = :ifUse");
		List<Map<String,Object>> result = query(sql.toString(),p);
		return CollectionUtils.isEmpty(result);
	}
	
	@Override
	public List<CtpEnumItem> findContaintValue(Long enumId,String itemValue,int levelNum)throws BusinessException{
		StringBuilder sql = new StringBuilder();
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("enumId", enumId);
		map.put("itemValue", itemValue);
		map.put("levelNum", levelNum);
		sql.append(" select ").append(ctpEnumItemsql).append(" ");
		sql.append(" from CTP_ENUM_ITEM f ");
		sql.append(" where  f.REF_ENUMID = :enumId and f.ENUMVALUE = :itemValue AND f.LEVEL_NUM = :levelNum");
		return excuteSql(sql, map);
	}
	
	@Override
	public boolean hasContaintValue(Long enumId,Long currentId,String itemValue) throws BusinessException{
		StringBuilder sql = new StringBuilder();
		Map<String,Object> p = new HashMap<String, Object>();
		String sqlProp = "ce.ID as id";
		sql.append(" select ").append(sqlProp).append(" ");
		sql.append(" from CTP_ENUM_ITEM ce where 1=1 ");
		if(enumId != null){
			sql.append(" and ce.REF_ENUMID = :enumId ");
			p.put("enumId", enumId);
		}
		if(itemValue != null){
			sql.append(" and ce.ENUMVALUE = :itemValue ");
			p.put("itemValue", itemValue);
		}
		if(currentId != null){
			sql.append(" AND ce.ID != :currentId");
			p.put("currentId", currentId);
		}
		List<Map<String,Object>> result = query(sql.toString(),p);
		return CollectionUtils.isEmpty(result);
	}
	@Override
	public boolean hasContaintValue(List<Long> enumIds, Long currentId, String itemValue)
			throws BusinessException {
		StringBuilder sql = new StringBuilder();
		Map<String,Object> p = new HashMap<String, Object>();
		String sqlProp = "ce.ID as id";
		sql.append(" select ").append(sqlProp).append(" ");
		sql.append(" from CTP_ENUM_ITEM ce where 1=1 and parent_id = 0 ");
		if(CollectionUtils.isNotEmpty(enumIds)){
			String enumIdStr = "";
			for(Long enumId : enumIds){
				enumIdStr += ","  +enumId;
			}
			sql.append(" and ce.REF_ENUMID in ( :enumId )");
			p.put("enumId", enumIds);
		}
		if(itemValue != null){
			sql.append(" and ce.ENUMVALUE = :itemValue ");
			p.put("itemValue", itemValue);
		}
		if(currentId != null){
			sql.append(" AND ce.ID != :currentId");
			p.put("currentId", currentId);
		}
		List<Map<String,Object>> result = query(sql.toString(),p);
		return CollectionUtils.isNotEmpty(result);
	}
	
	@Override
	public List<CtpEnumItem> findEnumItemList(Map<String,Object> param) throws BusinessException{
		StringBuilder sql = new StringBuilder();
		Map<String,Object> p = new HashMap<String, Object>();
		sql.append(" select ").append(ctpEnumItemsql).append(" ");
		sql.append(" from CTP_ENUM_ITEM f ");
		sql.append(" where 1=1 ");
		if (null != param.get("parentId")) {//父Id
			sql.append(" and f.PARENT_ID =:parentId ");
			p.put("parentId", param.get("parentId"));
		}
		
		if (null != param.get("accountId") && Long.parseLong(param.get("accountId").toString()) != 0) {//单位Id
			sql.append(" and f.ORG_ACCOUNT_ID = :accountId ");
			p.put("accountId", param.get("accountId"));
		}
		if (null != param.get("showValue")){//展示名称
			sql.append(" and ( f.SHOWVALUE = :showValue)");
			p.put("showValue", param.get("showValue"));
		}
		sql.append(" order by f.SORTNUMBER");
		return excuteSql(sql, p);
	}
}
