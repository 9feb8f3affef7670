package com.rentedex.ctp.form.modules.engin.authorization;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.util.Enums;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Persistence contract for FormModuleAuth rows. Each row grants one organisation (orgId) access to
 * a module, described by moduleType, moduleId and moduleName, on a form (formId). In the lookups
 * that take an org list, an empty list means "no org filter". The list itself must not be null,
 * because the implementation calls isEmpty() on it.
 */
public interface FormAuthModuleDAO {

    /**
     * 返回所有表单模块权限
     *
     * @return List 表单模块权限列表
     * @throws BusinessException
     */
    List<FormModuleAuth> selectAll() throws BusinessException;

    /**
     * 根据id查询表单模块权限
     *
     * @param id
     * @return
     * @throws BusinessException
     */
    FormModuleAuth selectById(Long id) throws BusinessException;

    /**
     * 根据id的集合查询表单模块权限
     *
     * @param formModuleAuthIds
     * @return
     * @throws BusinessException
     */
    List<FormModuleAuth> selectByIds(List<Long> formModuleAuthIds) throws BusinessException;

    /**
     * 查询授权的模块
     *
     * @param orgId   组织id
     * @param forType 表单类型
     * @return
     * @throws BusinessException
     */
    List<Map<String, Object>> selectModuleAuthByOrg(List<Long> orgId, int moduleType, String forType) throws BusinessException;
    
    /**
     * 查询单位下授权的模块
     *
     * @param accountId 单位id
     * @param forType 表单类型
     * @return
     * @throws BusinessException
     */
    List<Map<String, Object>> selectModuleAuthByAccount(Long accountId, int moduleType, String forType) throws BusinessException;

    

    /**
     * 修改或保存表单模块权限
     *
     * @param formModuleAuth
     * @return
     * @throws BusinessException
     */
    Long saveOrUpdate(FormModuleAuth formModuleAuth) throws BusinessException;

    /**
     * 修改或保存表单模块权限
     *
     * @param formModuleAuths
     * @return
     * @throws BusinessException
     */
    List<Long> saveOrUpdate(List<FormModuleAuth> formModuleAuths) throws BusinessException;

    /**
     * 根据formId和moduleType查询表单模块权限
     *
     * @param formId
     * @param moduleName
     * @return
     * @throws BusinessException
     */
    List<FormModuleAuth> selectByFormIdAndModuleType(Long formId, Integer moduleName) throws BusinessException;

    /**
     * 根据formId集合和moduleType查询表单模块权限
     *
     * @param formIds
     * @param moduleType
     * @return
     * @throws BusinessException
     */
    List<FormModuleAuth> selectByFormIdsAndModuleType(List<Long> formIds, Integer moduleType) throws BusinessException;

    /**
     * 根据id删除表单模块权限
     *
     * @param id
     * @throws BusinessException
     */
    void deleteById(Long id) throws BusinessException;

    /**
     * 根据formId和moduleType删除表单模块权限
     *
     * @param formId
     * @param moduleName
     * @throws BusinessException
     */
    void deleteByFormIdAndModuleType(Long formId, Integer moduleName) throws BusinessException;

    /**
     * 根据formId删除表单模块权限
     *
     * @param formId
     * @throws BusinessException
     */
    void deleteByFormId(long formId) throws BusinessException;

    /**
     * 根据获得数据来删除表单模块权限
     *
     * @param formModuleAuth
     * @throws BusinessException
     */
    void delete(FormModuleAuth formModuleAuth) throws BusinessException;

    /**
     * 根据获得数据来删除表单模块权限
     *
     * @param formModuleAuths
     * @throws BusinessException
     */
    void delete(List<FormModuleAuth> formModuleAuths) throws BusinessException;
    /**
     * 根据moduleId查询授权信息列表
     *
     * @param moduleId
     *            模块id
     * @return
     * @throws BusinessException
     */
    List<FormModuleAuth> selectByModuleId(Long moduleId) throws BusinessException;
    /**
     * 根据模块Id来更新模块授权（先根据moduleId删除数据，再保存数据）
     *
     * @param moduleId
     *            模块id
     * @param formModuleAuthList
     *            模块授权列表
     * @throws BusinessException
     */
    void saveOrUpdateByModuleId(Long moduleId, List<FormModuleAuth> formModuleAuthList) throws BusinessException;

    /**
     * 根据模块Id删除权限
     *
     * @param moduleId
     *            模块id
     * @throws BusinessException
     */
    void deleteByModuleId(Long moduleId) throws BusinessException;

    /**
     * Deletes every row whose moduleId is in the list in one bulk statement. deleteByModuleId
     * instead loads the rows first and deletes them as entities.
     */
    void deleteByModuleIds(List<Long> moduleId) throws BusinessException;
    /**
     * 根据组织id查询模块id
     *
     * @param mType
     *            模块类型
     * @param orgIds
     *            组织Id，为空时不按组织过滤
     * @return
     * @throws BusinessException
     */
    List<Long> selectModuleIdByOrgList(Enums.FormModuleAuthModuleType mType,List<Long> orgIds) throws BusinessException;
    /**
     * 根据组织id查询模块id
     *
     * @param mType
     *            模块类型集合
     * @param orgIds
     *            组织Id，为空时不按组织过滤
     * @return
     * @throws BusinessException
     */
    EnumMap<Enums.FormModuleAuthModuleType,List<Long>> selectModuleIdByOrgList(Enums.FormModuleAuthModuleType[] mType,List<Long> orgIds) throws BusinessException;

    /**
     * 根据组织Id查询模块权限
     *
     * @param mType
     *            模块类型
     * @param orgIds
     *            组织Id，为空时不按组织过滤
     * @return
     * @throws BusinessException
     */
    List<FormModuleAuth> selectModuleAuthByOrgList(Enums.FormModuleAuthModuleType mType, List<Long> orgIds) throws BusinessException;


    /**
     * 查询该模块授权的数量
     *
     * @param orgs
     * @param moduleType
     * @return
     * @throws BusinessException
     */
    public int selectAuthCountByOrgAndModuleId(List<Long> orgs, int moduleType, long moduleId) throws BusinessException;
}
