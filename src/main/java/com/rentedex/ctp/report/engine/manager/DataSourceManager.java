package com.rentedex.ctp.report.engine.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.bean.FieldBean;
import com.rentedex.ctp.report.engine.api.bean.TableBean;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate;
import com.rentedex.ctp.report.engine.api.bo.PenetrateInfo;
import com.rentedex.ctp.report.engine.api.interfaces.ReportAppCategoryManager;
import com.rentedex.ctp.report.engine.bean.SimpleField;
import com.rentedex.ctp.report.engine.bean.Table;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 报表数据源管理相关接口
 * 
 */
public interface DataSourceManager {

    /**
     * 获取报表数据源对象
     * 
     * @param appCategory 报表应用类型
     * @param appCategoryId 报表应用ID
     * @return
     * @throws BusinessException
     */
    public List<TableBean> findTableList(String appCategory, String appCategoryId) throws BusinessException;

    /**
     * 获取数据表对应的字段列表
     * 
     * @param table
     * @return
     * @throws BusinessException
     */
    public List<FieldBean> findFieldList(TableBean table) throws BusinessException;

    /**
     * 根据报表应用类型获取对应的应用类型管理对象
     * 
     * @param appCategory 报表应用类型
     * @return 返回应用类型管理对象
     */
    public ReportAppCategoryManager getReportAppCategoryManager(String appCategory);

    /**
     * 根据数据表对象获取数据表穿透元数据
     * 
     * @param table
     * @return
     * @throws BusinessException
     */
    public TablePenetrate getTablePenetrate(TableBean table) throws BusinessException;

    /**
     * 获取数据表穿透对应条目信息
     * 
     * @param tables
     * @param tablePenet
     * @param params
     * @return
     * @throws BusinessException
     */
    public List<PenetrateInfo> getPenetrateInfos(Collection<Table> tables, TablePenetrate tablePenet, Map<String, Object> params) throws BusinessException;

    /**
     * 获取对应实体Id的数据源名称
     * 
     * @param appCategory 报表应用类型
     * @param entityIds
     * @return
     * @throws BusinessException
     */
    public String getDataSourceNames(String appCategory, String entityIds) throws BusinessException;

    /**
     * 判断数据表是否拥有数据，用于检查数据源的有效性
     *
     * @param table 数据表元对象
     * @return 是否存在数据
     */
    Boolean hasDataSource(TableBean table);

    /**
     * 获取数据表穿透默认字段
     * 
     * @param tables
     * @param tablePenet
     * @return
     */
    List<SimpleField> findDefaultPenetrateFields(Collection<Table> tables, TablePenetrate tablePenet);
}
