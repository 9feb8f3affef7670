/*
 * Implements the multilingual data DAO on top of BaseDao, using HQL over the DataI18n entity.
 * Writes go to the base class, and the batch update drops null entries first. Reads bind named
 * parameters, match a locale through the string form from I18nUtil, and return null for a null id
 * or locale without querying. The paged read goes through DBAgent with the caller's FlipInfo.
 */
package com.rentedex.ctp.common.datai18n.dao.impl;

import com.rentedex.ctp.common.dao.BaseDao;
import com.rentedex.ctp.common.datai18n.dao.DataI18nDao;
import com.rentedex.ctp.common.i18n.util.I18nUtil;
import com.rentedex.ctp.common.po.dataI18n.DataI18n;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class DataI18nDaoImpl extends BaseDao<DataI18n> implements DataI18nDao {

    @Override
    public void save(DataI18n dataI18n) {
        super.save(dataI18n);
    }

    @Override
    public void saveAll(List<DataI18n> entryVersionList) {
        super.savePatchAll(entryVersionList) ;
    }

    @Override
    public void update(DataI18n dataI18n) {
        super.update(dataI18n);
    }

    @Override
    public void updateAll(List<DataI18n> entryVersionList) {
        // A null or empty list does nothing, and null elements are skipped so the batch update
        // receives only entities.
        if (CollectionUtils.isNotEmpty(entryVersionList)) {
            List<Object> tempList = new ArrayList<Object>(entryVersionList.size()) ;
            
            for (DataI18n obj : entryVersionList) {
                if (null == obj) {
                    continue;
                }
                tempList.add(obj) ;
            }
            
            super.updatePatchAll(tempList) ;
        }
    }

    @Override
    public void delete(Long id) {
        super.delete(id);
    }

    @Override
    public DataI18n getDataI18n(Long id, Locale locale) {
        // The language column stores the locale's string form, so the locale is converted before
        // binding. The id and language pair is read as at most one row.
        if (null == id || null == locale) {
            return null;
        }
        
        Map<String, Object> namedParameter = new HashMap<String, Object>();
        String hql =  " from DataI18n where id=:id and language=:language";
        namedParameter.put("id", id);
        namedParameter.put("language", I18nUtil.getLocalAsString(locale));
        Object obj = super.findUnique(hql, namedParameter, Collections.EMPTY_LIST) ;
        return null == obj ? null : (DataI18n)obj;
    }
    
    /**
     * Returns every language row stored under this id.
     */
    public List<DataI18n> getAllDataI18nList(Long id){
    	if (null == id) {
            return null;
        }
    	
    	Map<String, Object> namedParameter = new HashMap<String, Object>();
    	
    	String hql =  " from DataI18n where id=:id";
    	namedParameter.put("id", id);
    	List<DataI18n> List = super.find(hql, -1, -1, namedParameter, Collections.EMPTY_LIST);
    	return List;
    }
    
    public List<DataI18n> getAlli18nValueCategory(String category){
    	Map<String, Object> namedParameter = new HashMap<String, Object>();	
    	String hql =  " from DataI18n where category=:category";
    	namedParameter.put("category", category);
    	List<DataI18n> List = super.find(hql, -1, -1, namedParameter, Collections.EMPTY_LIST);
    	return List;
    }

    @Override
    public List<DataI18n> getDataI18n(FlipInfo fi) {
        // Ordering by id keeps page boundaries stable between requests.
        String hql = " from DataI18n order by id";
        return DBAgent.find( hql, null, fi);
    }

}
