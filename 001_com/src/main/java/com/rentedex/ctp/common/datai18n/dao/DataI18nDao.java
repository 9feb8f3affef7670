/*
 * Persistence contract for multilingual data rows, where one id carries a row per language. It
 * covers single and batch save and update, delete by id, and lookups by id and locale, by id
 * across all languages, by category, or one page at a time.
 */
package com.rentedex.ctp.common.datai18n.dao;

import com.rentedex.ctp.common.po.dataI18n.DataI18n;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Locale;

public interface DataI18nDao {
    
    void save(DataI18n dataI18n);
    
    void saveAll(List<DataI18n> dataI18nList);
    
    void update(DataI18n dataI18n);
    
    void updateAll(List<DataI18n> dataI18nList);
	
    void delete(Long id);
    
    /**
     * 根据主键和语种获取数据多语对象
     * 
     * @param id
     * @return
     */
    DataI18n getDataI18n(Long id, Locale locale);
    
    /**
     * 获取指定主键的数据多语对象List
     * 
     * @param id
     * @return
     */
    List<DataI18n> getAllDataI18nList(Long id);
    
    /**
     * 获取指定类目的数据多语对象List
     * 
     * @param category
     * @return
     */
    List<DataI18n> getAlli18nValueCategory(String category);
    
    List<DataI18n> getDataI18n(FlipInfo fi);
}
