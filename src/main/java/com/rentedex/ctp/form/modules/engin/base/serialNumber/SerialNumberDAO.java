/*
 * Declares the storage operations for FormSerialNumber definitions: saving normally or with a
 * forced flush, full and version-filtered listing, lookup by id or ids, deletion, paged search,
 * binding serial numbers to a form and unbinding them, and reading form definitions' id and name.
 * Every operation declares BusinessException for failures.
 */
package com.rentedex.ctp.form.modules.engin.base.serialNumber;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface SerialNumberDAO {
    /**
     * 增加或更新
     *
     * @param formSerialNumberPO
     * @throws com.rentedex.ctp.common.exceptions.BusinessException
     */
    public void saveOrUpdate(FormSerialNumber formSerialNumberPO) throws BusinessException;

    /**
     * Saves without the partial-update path that saveOrUpdate can take in SerialNumberDAOImpl.
     */
    public void saveForceFlush(FormSerialNumber formSerialNumberPO) throws BusinessException;

    /**
     * 查询全量流水号
     *
     * @return
     * @throws com.rentedex.ctp.common.exceptions.BusinessException
     */
    public List<FormSerialNumber> selectAll() throws BusinessException;

    /**
     * 根据版本获取全量流水号
     *
     * @param version 版本
     * @return
     * @throws BusinessException
     */
    public List<FormSerialNumber> selectAllByVersion(String version) throws BusinessException;

    /**
     * Returns null when no row has the given id.
     */
    public FormSerialNumber selectById(Long id) throws BusinessException;

    public List<FormSerialNumber> selectByIds(List<Long> idList) throws BusinessException;

    /**
     * Two delete overloads: one removes every id in the array in a single statement, the other
     * removes one id.
     */
    public void delete(long[] ids) throws BusinessException;

    public void delete(Long id) throws BusinessException;

    /**
     * 分页查询
     *
     * @param fi     分页对象
     * @param params 查询条件
     * @return
     * @throws com.rentedex.ctp.common.exceptions.BusinessException
     */
    public List<Map<String, Object>> selectByFlipInfo(FlipInfo fi, Map<String, Object> params) throws BusinessException;

    /**
     * 批量更新流水号的表单和状态
     *
     * @param fsnList
     * @param formId
     * @param state
     * @throws BusinessException
     */
    public void updateByList(List<Long> fsnList, Long formId, int state) throws BusinessException;

    /**
     * 解除表单绑定的流水号
     *
     * @param formId
     * @throws BusinessException
     */
    void updateUnBindSerialNumberByForm(long formId) throws BusinessException;

    /**
     * Finds serial numbers whose state is the one updateUnBindSerialNumberByForm assigns,
     * optionally narrowed by variable name and account.
     */
    public List<FormSerialNumber> findSerialNumberByNameAccount(String name, Long accountId) throws BusinessException;

    public List<FormSerialNumber> findByFormId(Long formId) throws BusinessException;

    /**
     * Returns id and name maps read from cap_form_definition for the given form ids.
     */
    public List<Map<String, Object>> findCAP4FormBeanInfo(List<Long> formIds) throws BusinessException;
}
