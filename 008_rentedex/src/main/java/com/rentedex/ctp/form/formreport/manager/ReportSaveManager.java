package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Map;

/**
 * 描述报表统计查询保存接口
 */
public interface ReportSaveManager {

    /**
     * 保存表单我的查询条件
     * @param reportSave
     * @return
     * @throws BusinessException
     */
    Object saveReportSave(ReportSave reportSave) throws BusinessException;

    /**
     * 更新表单我的查询
     * @param reportSave
     * @throws BusinessException
     */
    void updateReportSave(ReportSave reportSave) throws BusinessException;

    /**
     * 获取表单我的查询条件对象
     * @param reportSaveId
     * @return
     * @throws BusinessException
     */
    ReportSave getReportSave(Long reportSaveId) throws BusinessException;

    /**
     * 获取帐号下表单查询条件
     * @param contentMap
     * @return List<ReportSave>
     */
    List<ReportSave> getMemberReporSaveAll(Map contentMap);

    /**
     * 删除统计我的查询条件
     * @param reportSaveId
     */
    @AjaxAccess
    void deleteMyQuery(Long reportSaveId);

    /**
     * 删除统计我的查询条件根据统计ID
     * @param reportId
     */
    void deleteReportIdAll(Long reportId);

    /**
     * 修改时验证统计名称是否重复
     * @param contentMap (statId 统计ID;statName 统计名称)
     * @return true 重复  false 不重复
     */
    @AjaxAccess
    boolean existsMyReport(Map contentMap) throws BusinessException;
}
