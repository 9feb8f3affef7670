/*
 * Reads and writes enumeration rows of the CTP_ENUM table and their member links. It uses HQL
 * through DBAgent against the CtpEnumPO and CtpEnumMember entities, and native named-parameter SQL
 * through JDBCAgent. The native finders build a WHERE clause from optional arguments or a
 * parameter map, run it through excuteSql, and turn each row map into a CtpEnumBean with
 * listToBOs. The index and relation finders keep only a few columns and reshape the rows into maps
 * keyed by id or by parent id. Each write to the member table is followed by updateEmpty on two
 * index caches obtained from CacheFactory, so those caches are touched only after the database
 * change.
 */
package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.ctpenumnew.CtpEnumUtil;
import com.rentedex.ctp.common.ctpenumnew.loader.EnumMemberIndexCacheMapLoader;
import com.rentedex.ctp.common.ctpenumnew.loader.MemberEnumIndexCacheMapLoader;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.ctpenumnew.po.EnumIndex;
import com.rentedex.ctp.common.dao.JDBCBaseDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumMember;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumPO;
import com.rentedex.ctp.component.cache.CacheFactory;
import com.rentedex.ctp.component.cache.IndexCacheMap;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;

public class EnumDAOImpl extends JDBCBaseDao implements EnumDAO {

	private static Log logger = CtpLogFactory.getLog(EnumDAOImpl.class);

    /**
     * Column list shared by the native finders. Every column gets a lowercase alias because
     * listToBOs reads the row maps back by exactly these keys, so renaming an alias here means
     * changing listToBOs too. The columns are prefixed with ce, so every query using this list
     * must name CTP_ENUM as ce.
     */
    public static final String ctpEnumBeanSql = "ce.ID as id,ce.ENUMTYPE  as enumtype,ce.SORTNUMBER  as sortnumber,ce.IFUSE  as ifuse,ce.ENUMSTATE  as enumstate,ce.DESCRIPTION  as description,ce.ORG_ACCOUNT_ID as orgaccountid,ce.PARENT_ID as parentid, ce.PROGRAM_CODE as programcode,ce.CATEGORY  as category,ce.CAN_EDIT as edit,ce.RULE_CTP as rulectp,ce.ENUMNAME  as enumname,ce.I18N  as i18n,ce.BELONG_MEMBER_ID as belongmemberid,ce.CREATE_MEMBER_ID as creatememberid ";
    
    /**
     * Copies each row map into a bean one field at a time, keeping the input row order. MapUtils
     * converts whatever type the driver returned and yields null when a key is absent or its value
     * cannot be converted, so a missing column leaves that field null instead of failing.
     */
    private List<CtpEnumBean> listToBOs(List<Map<String, Object>> list) {
        List<CtpEnumBean> bos = new ArrayList<CtpEnumBean>(list.size());
        for (Map<String, Object> map : list) {
            CtpEnumBean ctpEnum = new CtpEnumBean();
            ctpEnum.setId(MapUtils.getLong(map, "id"));
            ctpEnum.setEnumtype(MapUtils.getInteger(map, "enumtype"));
            ctpEnum.setSortnumber(MapUtils.getInteger(map, "sortnumber"));
            ctpEnum.setIfuse(MapUtils.getString(map, "ifuse"));
            ctpEnum.setEnumstate(MapUtils.getInteger(map, "enumstate"));
            ctpEnum.setDescription(MapUtils.getString(map, "description"));
            ctpEnum.setOrgAccountId(MapUtils.getLong(map, "orgaccountid"));
            ctpEnum.setParentId(MapUtils.getLong(map, "parentid"));
            ctpEnum.setProgramCode(MapUtils.getString(map, "programcode"));
            ctpEnum.setCategory(MapUtils.getInteger(map, "category"));
            ctpEnum.setEdit(MapUtils.getBoolean(map, "edit"));
            ctpEnum.setRuleCtp(MapUtils.getString(map, "rulectp"));
            ctpEnum.setEnumname(MapUtils.getString(map, "enumname"));
            ctpEnum.setI18n(MapUtils.getInteger(map, "i18n"));
            ctpEnum.setBelongMemberId(MapUtils.getLong(map, "belongmemberid"));
            ctpEnum.setCreateMemberId(MapUtils.getLong(map, "creatememberid"));
            bos.add(ctpEnum);
        }
        return bos;
    }

    /**
     * Keeps only the account id and program code of each enum, keyed by id, and reads them by the
     * lowercase keys orgaccountid and programcode; a repeated id keeps the values of its last row.
     */
    private Map<Long, EnumIndex> listToEnumIndexs(List<Map<String, Object>> list) {
        Map<Long, EnumIndex> bos = new HashMap<Long, EnumIndex>(list.size());
        for (Map<String, Object> map : list) {
            EnumIndex ctpEnum = new EnumIndex();
            ctpEnum.setOrgAccountId(MapUtils.getLong(map, "orgaccountid"));
            ctpEnum.setProgramCode(MapUtils.getString(map, "programcode"));
            bos.put(MapUtils.getLong(map, "id"), ctpEnum);
        }
        return bos;
    }
    /**
     * Indexes beans by id in a HashMap, so the caller loses the input order and a duplicate id
     * keeps the later bean.
     */
    private Map<Long, CtpEnumBean> listToEnums(List<CtpEnumBean> list) {
        Map<Long, CtpEnumBean> bos = new HashMap<Long, CtpEnumBean>(list.size());
        for (CtpEnumBean map : list) {
            bos.put(map.getId(), map);
        }
        return bos;
    }

    /**
     * Groups enum ids under their parent id, treating a null parent as 0 so that top-level entries
     * share the key 0. Example: rows (id 5, parent null), (6, 5), (7, 5) give {0=[5], 5=[6, 7]}.
     * Within each list the ids keep the row order of the result.
     */
    private Map<Long, ArrayList<Long>> listToEnumRelationMap(List<Map<String, Object>> list) {
        Map<Long, ArrayList<Long>> bos = new HashMap<Long, ArrayList<Long>>(list.size());
        Map<Long, EnumIndex> enumIndexs = new HashMap<Long, EnumIndex>();
        for (Map<String, Object> map : list) {
            Long parentId = MapUtils.getLong(map, "parentid");
            Long id = MapUtils.getLong(map, "id");
            if (parentId == null) {
                parentId = 0L;
            }
            ArrayList<Long> idList = bos.get(parentId);
            if (idList == null) {
                idList = new ArrayList<Long>();
                bos.put(parentId, idList);
            }
            idList.add(id);
        }
        return bos;
    }

    /**
     * Loads every enum as a bean with an HQL query over the CtpEnumPO entity, projected through
     * the bean select list in CtpEnumUtil; the parameter map stays empty because there is no
     * filter.
     */
    @Override
	@SuppressWarnings("unchecked")
    public List<CtpEnumBean> findAll() throws BusinessException {
        StringBuilder sql = new StringBuilder();
        Map<String, Object> params = new HashMap<String, Object>();
        sql.append(" select ").append(CtpEnumUtil.newCtpEnumBeanHql);
        sql.append(" from " + CtpEnumPO.class.getName() + " ce ");
        return (List<CtpEnumBean>) DBAgent.find(sql.toString(), params);
    }

    @Override
    public void save(CtpEnumPO po) {
        DBAgent.save(po);
    }

    @Override
    public void update(CtpEnumPO po) {
        DBAgent.update(po);
    }

    /**
     * Marks every given id as in use with one bulk HQL update, binding the whole collection as the
     * list parameter of the in clause.
     */
    @Override
    public void updateReference(Collection<Long> ids) throws BusinessException {
        String hql = "update " + CtpEnumPO.class.getName() + " f set f.ifuse = 'Y' where f.id in (:id) ";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", ids);
        DBAgent.bulkUpdate(hql, map);
    }

    /**
     * Sets the ifuse flag of a single enum to whatever value is passed, so unlike the collection
     * overload it can write values other than 'Y'.
     */
    @Override
    public void updateReference(Long id, String ifuse) throws BusinessException {
        String hql = "update " + CtpEnumPO.class.getName() + " f set f.ifuse = ? where f.id = ? ";
        DBAgent.bulkUpdate(hql, ifuse, id);
    }

    @Override
    public CtpEnumPO selectById(Long id) throws BusinessException {
    	return DBAgent.get(CtpEnumPO.class, id);
    }

    /**
     * Returns null rather than an empty list when none of the ids match, so callers must check for
     * null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<CtpEnumBean> selectByIds(List<Long> ids) throws BusinessException {
        String hql = " select "+ CtpEnumUtil.newCtpEnumBeanHql + "from " + CtpEnumPO.class.getName() + " f where f.id in (:ids)";

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ids", ids);
        List<CtpEnumBean> list = (List<CtpEnumBean>) DBAgent.find(hql, map);
        if (CollectionUtils.isNotEmpty(list)) {
            return list;
        }
        return null;
    }

    /**
     * Removes one enum row by id with a positional-parameter HQL delete.
     */
    @Override
    public void delete(Long id) throws BusinessException {
        String hql = "delete from " + CtpEnumPO.class.getName() + " f where f.id = ? ";
        DBAgent.bulkUpdate(hql, id);
    }

    /**
     * Lists type-0 enums under one parent for one account, ordered by SORTNUMBER. A null parentId
     * means top level (PARENT_ID = 0), and a null or zero accountId selects only rows with no
     * account rather than all accounts.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<CtpEnumBean> findAllEnumListByAccountId(String name,Long parentId, Long accountId) throws BusinessException {
    	
    	StringBuilder sql = new StringBuilder();
        Map<String, Object> p = new HashMap<String, Object>();

        sql.append(" select ").append(ctpEnumBeanSql).append(" ");
        sql.append(" from CTP_ENUM ce ");
        sql.append(" where ce.ENUMTYPE = 0");
        if (parentId != null) {
        	sql.append("and ce.PARENT_ID =:parentId ");
        	p.put("parentId", parentId);
        } else {
        	sql.append(" and ce.PARENT_ID = 0 ");
        }
        if(accountId != null && accountId != 0L){
        	sql.append(" and ce.ORG_ACCOUNT_ID = :accountId ");
        	p.put("accountId", accountId);
        }else{
        	sql.append(" and ce.ORG_ACCOUNT_ID is null");
        }
        // A null or empty name adds no name filter. In the subquery, i18n ids are turned into text
        // with JDBCAgent.toChar so they can be compared with ENUMNAME, and the single :enumname
        // parameter serves both branches.
        if(name != null && !"".equals(name)){
            // match the name itself or an i18n entry whose value is the name
        	sql.append(" and( ce.ENUMNAME = :enumname  OR  ce.ENUMNAME in( select  " + JDBCAgent.toChar("datai18n.id")
                    + " from CTP_DATA_I18N datai18n  where datai18n.I18N_VALUE = :enumname ))");
        	p.put("enumname", name);
        }
        sql.append(" ORDER BY ce.SORTNUMBER");
		
        // Failures inside excuteSql are logged and produce an empty list, the same result as no
        // matches.
        return excuteSql(sql, p);
    }

    /**
     * HQL lookup of child enums ordered by sortnumber. Here a null parentId drops the parent
     * filter entirely and returns every enum, unlike the native finders, which treat null as top
     * level. The ConcurrentHashMap rejects null keys and values, which is why only a non-null
     * parentId is ever put into it.
     */
    @Override
	@SuppressWarnings("unchecked")
    public List<CtpEnumBean> getEnumByParentId(Long parentId) throws BusinessException {
    	List<CtpEnumBean> result = new ArrayList<CtpEnumBean>();
    	StringBuilder sql = new StringBuilder();
        Map<String, Object> p = new ConcurrentHashMap<String, Object>();
        sql.append(" select ").append(CtpEnumUtil.newCtpEnumBeanHql);
        sql.append(" from " + CtpEnumPO.class.getName() + " ce ");
        sql.append(" where 1=1");
        if (parentId != null) {
        	sql.append("and ce.parentId =:parentId ");
        	p.put("parentId", parentId);
        }
        sql.append(" ORDER BY ce.sortnumber");
        result = (List<CtpEnumBean>)DBAgent.find(sql.toString(), p);
        return result;
    }

    /**
     * Wraps a non-blank name into a one-element list and delegates. A blank or null name becomes a
     * null list, which the list overload treats as no name filter.
     */
    @Override
    public List<CtpEnumBean> findEnumCategorys(String name, Long accountId, Integer category) throws BusinessException {
    	List<String> categroyNames = null;
    	if(Strings.isNotBlank(name)){
    		categroyNames = new ArrayList<String>(1);
    		categroyNames.add(name);
    	}
    	return this.findEnumCategorys(categroyNames, accountId, category);
    }

    /**
     * Native lookup of every enum with the given program code. There is no type, account or parent
     * filter and no ORDER BY, so the row order is whatever the database returns.
     */
    @Override
    public List<CtpEnumBean> findByProgramCode(String programCode) {
    	StringBuilder sql = new StringBuilder();
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("programCode", programCode);
        sql.append(" select ").append(ctpEnumBeanSql).append(" ");
        sql.append(" from CTP_ENUM ce ");
        sql.append(" where ce.program_code = :programCode ");
        return excuteSql(sql, p);
    }

    /**
     * Lists top-level enums of type 3 for one account, ordered by SORTNUMBER; a null or zero
     * accountId selects rows with no account. Names may match ENUMNAME directly or through the
     * i18n table, and a non-null category narrows the result further.
     */
    @Override
	@SuppressWarnings("unchecked")
	public List<CtpEnumBean> findEnumCategorys(List<String> categroyNames,
			Long accountId, Integer category) throws BusinessException {
    	StringBuilder sql = new StringBuilder();
        Map<String, Object> p = new HashMap<String, Object>();
    	
    	sql.append(" select ").append(ctpEnumBeanSql).append(" ");
    	sql.append(" from CTP_ENUM ce ");
    	sql.append(" where ce.ENUMTYPE = 3 and ce.PARENT_ID = 0 ");
    	
    	if(accountId != null && accountId != 0L){
    		sql.append(" and ce.ORG_ACCOUNT_ID = :accountId");
    		p.put("accountId", accountId);
    	} else {
    		sql.append(" and ce.ORG_ACCOUNT_ID is null");
    	}
    	
    	//添加过滤条件
        if(categroyNames != null && categroyNames.size() > 0){
        	// A null or empty name list adds no filter. The same list is bound to :showvalues for
        	// both the direct match and the i18n subquery.
        	sql.append(" and( ce.ENUMNAME in(:showvalues)  OR  ce.ENUMNAME in(select  " + JDBCAgent.toChar("datai18n.id")
                    + " from CTP_DATA_I18N datai18n  where datai18n.I18N_VALUE in(:showvalues) ))");
			p.put("showvalues", categroyNames);
        }
        if (category != null)
        {
        	sql.append(" and ce.CATEGORY = :category");
        	p.put("category", category);
        }
        sql.append(" ORDER BY ce.SORTNUMBER");
        
        return excuteSql(sql, p);
	}

    /**
     * Map-driven form of the native finder that recognises the keys enumType, parentId, accountId,
     * enumNames and category. A missing parentId means top level, and a missing or zero accountId
     * means rows with no account.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<CtpEnumBean> findEnumList(Map<String, Object> param) throws BusinessException {
    	
    	StringBuilder sql = new StringBuilder();
        Map<String, Object> p = new HashMap<String, Object>();

        sql.append(" select ").append(ctpEnumBeanSql).append(" ");
        sql.append(" from CTP_ENUM ce ");
        sql.append(" where 1=1 ");
        
        if(null != param.get("enumType")){
        	sql.append(" and ce.ENUMTYPE =:enumType ");
        	p.put("enumType", param.get("enumType"));
        }
        
        if(null != param.get("parentId")){
        	sql.append(" and ce.PARENT_ID =:parentId ");
        	p.put("parentId", param.get("parentId"));
        } else {
        	sql.append(" and ce.PARENT_ID = 0 ");
        }
        
        // accountId is read through toString and Long.parseLong, so it may be a Long or a numeric
        // String; both "0" and 0L fall through to the is-null branch. A non-numeric value throws
        // NumberFormatException here, before excuteSql, so it is not swallowed the way query
        // errors are.
        if (null != param.get("accountId") && Long.parseLong(param.get("accountId").toString()) != 0L) {
        	sql.append(" and ce.ORG_ACCOUNT_ID = :accountId ");
            p.put("accountId", param.get("accountId"));
        } else {
        	sql.append(" and ce.ORG_ACCOUNT_ID is null ");
        }
        
        if (null != param.get("enumNames")) {
        	// enumNames must be a List, and a value of any other type throws ClassCastException at
        	// this cast. An empty list adds no name filter.
        	List<String> enumNames = (List<String>)param.get("enumNames");
        	if (enumNames.size() > 0)
            {
        		sql.append(" and( ce.ENUMNAME in(:showvalues)  OR  ce.ENUMNAME in( select ");
        		sql.append( JDBCAgent.toChar("datai18n.id")).append(" from CTP_DATA_I18N datai18n where datai18n.I18N_VALUE in(:showvalues) ) )");
            	p.put("showvalues", enumNames);
            }
        }
        
        if (null != param.get("category")) {
        	sql.append(" and ce.CATEGORY =:category ");
            p.put("category", param.get("category"));
        }
        
        sql.append(" order by ce.SORTNUMBER");
        
        return excuteSql(sql, p);
    }
    
	/**
	 * Looser form of findEnumList. A missing parentId adds no parent filter, and a missing or zero
	 * accountId adds no account filter, so every account is returned. Names match ENUMNAME only,
	 * without the i18n lookup, and a programCode key is also accepted.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<CtpEnumBean> findEnumAllList(Map<String, Object> param) throws BusinessException {
		
		StringBuilder sql = new StringBuilder();
        Map<String, Object> p = new HashMap<String, Object>();

        sql.append(" select ").append(ctpEnumBeanSql).append(" ");
        sql.append(" from CTP_ENUM ce ");
        sql.append(" where 1=1 ");
        
        if(null != param.get("enumType")){
        	sql.append(" and ce.ENUMTYPE =:enumType ");
        	p.put("enumType", param.get("enumType"));
        }
        
        if(null != param.get("parentId")){
        	sql.append(" and ce.PARENT_ID =:parentId ");
        	p.put("parentId", param.get("parentId"));
        } 
        
        if (null != param.get("accountId") && Long.parseLong(param.get("accountId").toString()) != 0L) {
        	sql.append(" and ce.ORG_ACCOUNT_ID = :accountId ");
            p.put("accountId", param.get("accountId"));
        } 
        
        if (null != param.get("enumNames")) {
        	List<String> enumNames = (List<String>)param.get("enumNames");
        	if (enumNames.size() > 0)
            {
        		sql.append(" and ( ce.ENUMNAME in(:showvalues) )");
            	p.put("showvalues", enumNames);
            }
        }
        
        if (null != param.get("category")) {
        	sql.append(" and ce.CATEGORY =:category ");
            p.put("category", param.get("category"));
        }

		if(null != param.get("programCode")) {
			sql.append(" and ce.PROGRAM_CODE = :programCode ");
			p.put("programCode", param.get("programCode"));
		}
		
        sql.append(" order by ce.SORTNUMBER");

		logger.debug(sql + "     " + p.toString());
        
        return excuteSql(sql, p);
	}

	/**
	 * Runs named-parameter native SQL through a new JDBCAgent and maps the rows with listToBOs.
	 * Any exception is logged and swallowed, so an empty result and a failed query both return
	 * Collections.emptyList(), which is immutable and must not be added to. The agent is closed in
	 * finally whenever it was created.
	 */
	private List<CtpEnumBean> excuteSql(StringBuilder sql, Map<String, Object> p) {
		JDBCAgent jdbc = null;
		try{
			jdbc = new JDBCAgent();
			jdbc.executeNamedSql(sql.toString(), p);
			List<Map<String, Object>> list = jdbc.resultSetToList();
			if(CollectionUtils.isNotEmpty(list)){
				return listToBOs(list);
			}
		}catch(Exception e){
			logger.error("",e);
		}finally{
			if(jdbc != null){
				jdbc.close();
			}
		}
        // Reached when there are no rows or after a logged failure.
        return Collections.emptyList();
	}

    
    /**
     * Saves the member links in one batch, then fetches the index caches named
     * ctpEnumMemberIndexCache and ctpMemberEnumIndexCache, each with its loader, and calls
     * updateEmpty on both. The save runs first, so the caches are touched only once the rows are
     * written.
     */
    @Override
	public void saveAllMember(List<CtpEnumMember> authorizedMember) {
		DBAgent.saveAll(authorizedMember);
		
		IndexCacheMap<Long, ArrayList<Long>> advanceCtpEnumMemberIndexCache = CacheFactory.getInstance(EnumManager.class).createIndexMap("ctpEnumMemberIndexCache", new EnumMemberIndexCacheMapLoader());
		IndexCacheMap<Long, ArrayList<Long>> advanceCtpMemberEnumIndexCache = CacheFactory.getInstance(EnumManager.class).createIndexMap("ctpMemberEnumIndexCache", new MemberEnumIndexCacheMapLoader());
		advanceCtpEnumMemberIndexCache.updateEmpty();
		advanceCtpMemberEnumIndexCache.updateEmpty();
	}
    
    /**
     * Deletes every member link of one enum with a bulk HQL delete on the CtpEnumMember entity. It
     * then calls updateEmpty on the same two index caches as saveAllMember, a step that any new
     * writer to this table should repeat.
     */
    @Override
    public void deleteCtpEnumMemberByEnumId(Long enumId) throws BusinessException {
        String hql = "delete from CtpEnumMember  where enumId = ? ";
        DBAgent.bulkUpdate(hql, enumId);
		
		IndexCacheMap<Long, ArrayList<Long>> advanceCtpEnumMemberIndexCache = CacheFactory.getInstance(EnumManager.class).createIndexMap("ctpEnumMemberIndexCache", new EnumMemberIndexCacheMapLoader());
		IndexCacheMap<Long, ArrayList<Long>> advanceCtpMemberEnumIndexCache = CacheFactory.getInstance(EnumManager.class).createIndexMap("ctpMemberEnumIndexCache", new MemberEnumIndexCacheMapLoader());
		advanceCtpEnumMemberIndexCache.updateEmpty();
		advanceCtpMemberEnumIndexCache.updateEmpty();
    }
    
    /**
     * Loads every member link row with no filter.
     */
    @Override
    public List<CtpEnumMember> findAllCtpEnumMember() throws BusinessException {
    	return DBAgent.loadAll(CtpEnumMember.class);
    }

	/**
	 * Saves the enum list in one DBAgent.saveAll call; unlike saveAllMember, it touches no cache.
	 */
	@Override
	public void saveCtpEnums(List<CtpEnumPO> ctpEnums) throws BusinessException {
		DBAgent.saveAll(ctpEnums);
	}
	
	/**
	 * Builds an id-to-EnumIndex map from three columns. For category and orgAccountId, the string
	 * values "null" and "notNull" become IS NULL and IS NOT NULL tests, any other value is bound
	 * as an equality parameter, and a missing key adds no test. Example: orgAccountId "null" with
	 * enumType 0 keeps only type-0 rows that have no account.
	 */
	@Override
	public Map<Long, EnumIndex> findEnumIndexMap(Map<String, Object> param) throws BusinessException {
		
		StringBuilder sql = new StringBuilder();
        Map<String, Object> p = new HashMap<String, Object>();
        
        String ctpEnumIndexSql ="ce.ID as id,ce.ORG_ACCOUNT_ID as orgAccountId,ce.PROGRAM_CODE as programCode";
        sql.append(" select ").append(ctpEnumIndexSql).append(" ");
        sql.append(" from CTP_ENUM ce ");
        sql.append(" where 1=1 ");
        
        if(null != param.get("enumType")){
        	sql.append(" and ce.ENUMTYPE = :enumType ");
        	p.put("enumType", param.get("enumType"));
        }
        
        if(null != param.get("category")){
        	if("null".equals(param.get("category"))){
        		sql.append(" and ce.CATEGORY is null ");
        	}
        	else if("notNull".equals(param.get("category"))){
        		sql.append(" and ce.CATEGORY is not null ");
        	}
        	else{
        		sql.append(" and ce.CATEGORY = :category ");
            	p.put("category", param.get("category"));
        	}
        }
        
        if(null != param.get("orgAccountId")){
        	if("null".equals(param.get("orgAccountId"))){
        		sql.append(" and ce.ORG_ACCOUNT_ID is null ");
        	}
        	else if("notNull".equals(param.get("orgAccountId"))){
        		sql.append(" and ce.ORG_ACCOUNT_ID is not null ");
        	}
        	else{
        		sql.append(" and ce.ORG_ACCOUNT_ID = :orgAccountId ");
            	p.put("orgAccountId", param.get("orgAccountId"));
        	}
        }
        
        // exclude categories 1, -3 and -4
        if(null != param.get("notFormCategory")){
        	// Only the presence of notFormCategory matters, not its value. Because != against NULL
        	// is never true in SQL, these tests also drop rows whose CATEGORY is null.
        	sql.append(" and ce.CATEGORY != 1 ");
        	sql.append(" and ce.CATEGORY != -3 ");
        	sql.append(" and ce.CATEGORY != -4 ");
        }
        
        sql.append(" order by ce.SORTNUMBER ");
        
        // query comes from JDBCBaseDao rather than excuteSql, so the rows skip listToBOs and this
        // method does not catch errors.
        List<Map<String, Object>> result = query(sql.toString(), p);
        
        // The rows go into a HashMap, so the SORTNUMBER order of the query does not reach the
        // caller.
        Map<Long, EnumIndex> enumIndexMap = listToEnumIndexs(result);
        
		return enumIndexMap;
	}
	/**
	 * Applies the same filters as findEnumIndexMap, plus an optional ids list, but selects the
	 * full bean columns through excuteSql and returns beans keyed by id. A failed query therefore
	 * yields an empty map, and the ORDER BY is lost in the HashMap.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<Long, CtpEnumBean> findEnumMap(Map<String, Object> param) throws BusinessException {
		
		StringBuilder sql = new StringBuilder();
        Map<String, Object> p = new HashMap<String, Object>();

        sql.append(" select ").append(ctpEnumBeanSql).append(" ");
        sql.append(" from CTP_ENUM ce ");
        sql.append(" where 1=1 ");
        
        if(null != param.get("enumType")){
        	sql.append(" and ce.ENUMTYPE = :enumType ");
        	p.put("enumType", param.get("enumType"));
        }
        
        if(null != param.get("category")){
        	if("null".equals(param.get("category"))){
        		sql.append(" and ce.CATEGORY is null ");
        	}
        	else if("notNull".equals(param.get("category"))){
        		sql.append(" and ce.CATEGORY is not null ");
        	}
        	else{
        		sql.append(" and ce.CATEGORY = :category ");
            	p.put("category", param.get("category"));
        	}
        }
        
        if(null != param.get("orgAccountId")){
        	if("null".equals(param.get("orgAccountId"))){
        		sql.append(" and ce.ORG_ACCOUNT_ID is null ");
        	}
        	else if("notNull".equals(param.get("orgAccountId"))){
        		sql.append(" and ce.ORG_ACCOUNT_ID is not null ");
        	}
        	else{
        		sql.append(" and ce.ORG_ACCOUNT_ID = :orgAccountId ");
            	p.put("orgAccountId", param.get("orgAccountId"));
        	}
        }
        
        // exclude categories 1, -3 and -4
        if(null != param.get("notFormCategory")){
        	// As in findEnumIndexMap, these tests also drop rows with a null CATEGORY.
        	sql.append(" and ce.CATEGORY != 1 ");
        	sql.append(" and ce.CATEGORY != -3 ");
        	sql.append(" and ce.CATEGORY != -4 ");
        }
        
        if(null != param.get("ids")){
            List<Long> idList = (List<Long>)param.get("ids");
            sql.append(" and ce.id in ( :ids ) ");
            p.put("ids", idList);
        }
        
        sql.append(" order by ce.SORTNUMBER ");
        
        // Goes through excuteSql, unlike the index and relation finders, so errors are logged and
        // swallowed here.
        List<CtpEnumBean> result = excuteSql(sql, p);
        
        Map<Long, CtpEnumBean> enumIndexMap = listToEnums(result);
        
		return enumIndexMap;
	}
	
	/**
	 * Selects only id and parent id under the same type, category, account and notFormCategory
	 * filters.
	 */
	@Override
	public Map<Long, ArrayList<Long>> findEnumRelationMap(
			Map<String, Object> param) throws BusinessException {
		
		StringBuilder sql = new StringBuilder();
        Map<String, Object> p = new HashMap<String, Object>();
        String sqlProp ="ce.ID as id,ce.PARENT_ID as parentId ";
        sql.append(" select ").append(sqlProp).append(" ");
        sql.append(" from CTP_ENUM ce ");
        sql.append(" where 1=1 ");
        
        if(null != param.get("enumType")){
        	sql.append(" and ce.ENUMTYPE = :enumType ");
        	p.put("enumType", param.get("enumType"));
        }
        
        if(null != param.get("category")){
        	if("null".equals(param.get("category"))){
        		sql.append(" and ce.CATEGORY is null ");
        	}
        	else if("notNull".equals(param.get("category"))){
        		sql.append(" and ce.CATEGORY is not null ");
        	}
        	else{
        		sql.append(" and ce.CATEGORY = :category ");
            	p.put("category", param.get("category"));
        	}
        }
        
        if(null != param.get("orgAccountId")){
        	if("null".equals(param.get("orgAccountId"))){
        		sql.append(" and ce.ORG_ACCOUNT_ID is null ");
        	}
        	else if("notNull".equals(param.get("orgAccountId"))){
        		sql.append(" and ce.ORG_ACCOUNT_ID is not null ");
        	}
        	else{
        		sql.append(" and ce.ORG_ACCOUNT_ID = :orgAccountId ");
            	p.put("orgAccountId", param.get("orgAccountId"));
        	}
        }
        
        // exclude categories 1, -3 and -4
        if(null != param.get("notFormCategory")){
        	sql.append(" and ce.CATEGORY != 1 ");
        	sql.append(" and ce.CATEGORY != -3 ");
        	sql.append(" and ce.CATEGORY != -4 ");
        }
        
        List<Map<String, Object>> result = query(sql.toString(), p);
        
        // Groups child ids under their parent id, with a null parent filed under 0. There is no
        // ORDER BY, so the order of ids inside each list follows the database's row order.
        Map<Long, ArrayList<Long>> enumIndexMap = listToEnumRelationMap(result);
        
		return enumIndexMap;
		
	}
}
