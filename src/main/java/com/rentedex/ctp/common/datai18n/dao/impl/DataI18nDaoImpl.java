/*
 * Implements DataI18nDao with HQL queries over the DataI18n entity, mostly through BaseDao
 * helpers. One id may have one row per language. Lookups therefore filter by id and language for a
 * single row and by id alone for all languages. Search methods build their HQL from whichever
 * optional filters are non-blank.
 */
package com.rentedex.ctp.common.datai18n.dao.impl;

import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.common.datai18n.dao.DataI18nDao;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.po.dataI18n.DataI18n;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class DataI18nDaoImpl extends BaseDao<DataI18n> implements DataI18nDao {
    
    /**
     * 保存多语种关联
     * @param dataI18n
     */
    @Override
    public void save(DataI18n dataI18n) {
        super.save(dataI18n);
    }
    
    /**
     * 保存多语种关联
     * @param dataI18nList
     */
    @Override
    public void saveAll(List<DataI18n> dataI18nList) {
        super.savePatchAll(dataI18nList);
    }
    
    /**
     * 更新多语种关联
     * 
     * @param dataI18n
     */
    @Override
    public void update(DataI18n dataI18n) {
        super.update(dataI18n);
    }

    @Override
    public void updateAll(List<DataI18n> dataI18nList) {
        // A null or empty list does nothing. Null elements are dropped before the batch update, so
        // the batch never receives them.
        if (CollectionUtils.isNotEmpty(dataI18nList)) {
            List<DataI18n> tempList = new ArrayList<DataI18n>(dataI18nList.size());
            for(DataI18n dataI18n : dataI18nList){
                if(null == dataI18n) {//跳过空元素
                    continue;
                }
                tempList.add(dataI18n);
            }
            super.updatePatchAll(tempList);
        }
    }
    
    /**
     * 删除多语种关联
     * @param id
     */
    @Override
    public void delete(Long id) {
        super.delete(id);
    }

    /**
     * 根据id和语言 取出多语种关联表
     * @param id
     * @param locale
     * @return
     */
    @Override
    public DataI18n getDataI18n(Long id, Locale locale) {
        // A null id or locale returns null without running a query.
        if(null == id || null == locale){
            return null;
        }
        Map map = new HashMap();
        String hql = " from DataI18n where id=:id and language=:language";
        map.put("id", id);
        map.put("language", I18nUtil.getLocalAsString(locale));
        // findUnique expects at most one row per id and language. A missing row yields null.
        Object result = super.findUnique(hql,map,Collections.EMPTY_LIST);
        return null == result ? null : (DataI18n)result;
    }
    
    /**
     * 根据id取出所有该key的多语种关联表
     * @param id
     * @return
     */
    @Override
    public List<DataI18n> getAllDataI18nList(Long id) {
    	// Returns null, not an empty list, for a null id, so callers must check for null before
    	// iterating.
    	if(null == id){
            return null;
        }
        Map map = new HashMap();
        String hql = " from DataI18n where id=:id";
        map.put("id", id);
        return super.find(hql, -1, -1, map, Collections.EMPTY_LIST);
    }

    @Override
    public List<DataI18n> getAllDataI18nList(Long... ids) {
        // Only a null array returns null. The whole array is bound to the in-list parameter.
        if(null == ids){
            return null;
        }
        Map map = new HashMap();
        String hql = " from DataI18n where id in (:id)";
        map.put("id", ids);
        return super.find(hql, -1, -1, map, Collections.EMPTY_LIST);
    }
    
    /**
     * 根据分类取出对应的多语种i18nValue
     * @param category
     * @return
     */
    @Override
    public List<DataI18n> getAlli18nValueCategory(String category) {
        Map map = new HashMap();
        String hql = " from DataI18n where category=:category";
        map.put("category", category);
        return super.find(hql, -1, -1, map, Collections.EMPTY_LIST);
    }

    /**
     * 获取多语种关联表中所存储的所有对象编辑列表
     */
    @Override
    public List<DataI18n> getDataI18n(FlipInfo fi) {
    	// Paging comes from the FlipInfo argument through DBAgent. Ordering by id keeps the
    	// language rows of one id together across pages.
    	String hql = " from DataI18n order by id";
    	return DBAgent.find(hql, null, fi);
    }
    
    /**
     * 根据模糊查询条件获取多语种id列表
     */
	@Override
	public List<DataI18n> getIdListByFuzzyValue(String fuzzyValue,String language,String category) {
		Map map = new HashMap();
        // The constant 1=1 lets each optional filter append with a leading "and". If every filter
        // is blank, every row is returned. For example, fuzzyValue "abc", a blank language and
        // category "x" give "where 1=1 and i18nValue like :fuzzyValue and category=:category" with
        // the parameter "%abc%". Whole rows are returned, not only ids.
        String hql = " from DataI18n where 1=1";
        if(Strings.isNotBlank(fuzzyValue)){
        	hql += " and i18nValue like  :fuzzyValue ";
        	// Wildcards are added on both sides, so the value matches anywhere in i18nValue.
        	map.put("fuzzyValue", "%"+fuzzyValue+"%");
        }
        if(Strings.isNotBlank(language)){
        	hql += " and language=:language ";
        	map.put("language", language);
        }
        if(Strings.isNotBlank(category)){
        	hql += " and category=:category ";
        	map.put("category", category);
        }
        return super.find(hql, -1, -1, map, Collections.EMPTY_LIST);
	}
	
	 /**
     * 根据查询条件获取多语种id列表
     */
	@Override
	public List<DataI18n> getIdListByValue(String value,String language,String category) {
		Map map = new HashMap();
        String hql = " from DataI18n where 1=1";
        if(Strings.isNotBlank(value)){
        	// Same filter building as the fuzzy search, but i18nValue must equal the value
        	// exactly.
        	hql += " and i18nValue =  :value ";
        	map.put("value", value);
        }
        if(Strings.isNotBlank(language)){
        	hql += " and language=:language ";
        	map.put("language", language);
        }
        if(Strings.isNotBlank(category)){
        	hql += " and category=:category ";
        	map.put("category", category);
        }
        return super.find(hql, -1, -1, map, Collections.EMPTY_LIST);
	}
	
	/**
     * 获取全部id
     * 
     * @return
     */
	@Override
	public List<Long> getAllId() {
        // distinct is needed because each id has one row per language.
        String hql = "SELECT distinct id FROM DataI18n";
        return DBAgent.find(hql);
    }
}
