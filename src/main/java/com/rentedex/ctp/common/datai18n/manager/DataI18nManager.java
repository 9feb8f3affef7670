/*
 * Declares the service layer for multilingual data. It repeats the DAO's save, update, delete and
 * lookup operations and adds deletes by String ids, locale-based lookups and maps built from one
 * id's rows. It also covers paged edit lists, string-parameter saves and copies. Most methods
 * throw BusinessException. DataI18nController holds an implementation through its setter and calls
 * getAllDataI18nValueMap and getAllLocales.
 */
package com.rentedex.ctp.common.datai18n.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.dataI18n.DataI18n;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface DataI18nManager{
    public void save(DataI18n dataI18n) throws BusinessException;
    public void saveAll(List<DataI18n> dataI18nList) throws BusinessException;
    public void update(DataI18n dataI18n) throws BusinessException;
    public void updateAll(List<DataI18n> dataI18nList) throws BusinessException;
    public void delete(Long id) throws BusinessException;
    /**
     * Deletion accepts a Long, a String, a Long collection or a String collection (deleteByIds),
     * matching whichever id type the caller holds.
     */
    public void delete(String id) throws BusinessException;
    public void delete(Collection<Long> ids) throws BusinessException;
    public void deleteByIds(Collection<String> ids) throws BusinessException;
    public DataI18n getDataI18n(Long id, Locale locale) throws BusinessException;

    public DataI18n getDataI18nWithCompensate(Long id, Locale locale) throws BusinessException;
    /**
     * Unlike most methods here, it declares no BusinessException, like getAllDataI18nValues and
     * copyAndSaveById.
     */
    public String getDataI18nValueWithCompensate(final Long id, final Locale locale);
    public DataI18n getDataI18nCurrentLocal(Long id) throws BusinessException;
    @AjaxAccess
    public Map<String, Object> getDataI18nInfo(String id) throws BusinessException;
    public List<DataI18n> getAllDataI18nList(Long id) throws BusinessException;
    public List<DataI18n> getIdListByValue(String value,String language,String category) throws BusinessException;
    public List<DataI18n> getIdListByFuzzyValue(String fuzzyValue,String language,String category) throws BusinessException;
    public List<String> getAllDataI18nValues(final String category);
    public Map<String, DataI18n> getAllDataI18nMap(Long id) throws BusinessException;
    /**
     * DataI18nController's singleSet serializes this map to JSON as existedLocales.
     * getAllDataI18nMap offers the same id's rows as entities instead of strings.
     */
    public Map<String, String> getAllDataI18nValueMap(Long id) throws BusinessException;
    /**
     * singleSet serializes the result to JSON as allLocales.
     */
    public Map<String, String> getAllLocales() throws BusinessException;
    /**
     * 分页查询多语种关联表
     * @param fi
     * @param params
     * @return
     * @throws BusinessException
     */
    @AjaxAccess
    public FlipInfo getEditList(FlipInfo fi, Map params) throws BusinessException;
    
    /**
     * 修改或者新增多语种
     * @param param
     * @return
     * @throws BusinessException
     */
    @AjaxAccess
    public String batchSave(String param) throws BusinessException;
    
    /**
     * 保存单个多语种
     * @param param
     * @return
     * @throws BusinessException
     */
    @AjaxAccess
    public Map<String, Object> saveSingleI18n(String param) throws BusinessException ;
    @AjaxAccess
    public Map<String, Object> updateSingleLanguage(Map<String, Object> params) throws BusinessException ;
    
    /**
     * 复制单个多语种
     * @param id
     * @return
     * @throws BusinessException
     */
    @AjaxAccess
    public Map<String, Object> copyById(String id) throws BusinessException;
    
    /**
     * 复制并保存多语种
     * @param id
     * @return
     */
    public String copyAndSaveById(String id);
    
    /**
     * 根据分类获取多语种
     * @param id
     * @param category
     * @return
     */
    public Map<String,StringBuilder> getAlli18nValueCategory(Long id,String category) throws BusinessException ;
}
