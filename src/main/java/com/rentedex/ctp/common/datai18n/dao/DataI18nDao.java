/*
 * Declares persistence for DataI18n rows, where one id groups the rows for several languages. It
 * covers single and batch writes, deletion by id, lookup by id and language, and lookup by one or
 * many ids. It also offers search by category, exact value or fuzzy value, a paged listing, and
 * the list of distinct ids.
 */
package com.rentedex.ctp.common.datai18n.dao;

import com.rentedex.ctp.common.po.dataI18n.DataI18n;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Locale;

public interface DataI18nDao {
    public void save(DataI18n dataI18n);
    public void saveAll(List<DataI18n> dataI18nList);
    public void update(DataI18n dataI18n);
    public void updateAll(List<DataI18n> dataI18nList);
    public void delete(Long id);
    public DataI18n getDataI18n(Long id, Locale locale);
    public List<DataI18n> getAllDataI18nList(Long id);
    public List<DataI18n> getAllDataI18nList(Long... ids);
    public List<DataI18n> getAlli18nValueCategory(String category);
    public List<DataI18n> getDataI18n(FlipInfo fi);
    
    public List<DataI18n> getIdListByFuzzyValue(String fuzzyValue,String language,String category);
    public List<DataI18n> getIdListByValue(String value,String language,String category);
    public List<Long> getAllId();
}
