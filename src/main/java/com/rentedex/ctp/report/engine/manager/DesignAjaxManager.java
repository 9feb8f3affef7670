/*
 * Declares the Ajax operations of the report designer: listing, saving, loading and deleting
 * report designs; looking up table fields, enums, drill-through (penetrate) data and formula
 * variables; binding a template; and resolving accounts and organisation names for display. Each
 * of the twelve methods carries @AjaxAccess and may throw BusinessException. Results come back
 * either wrapped in Result or as plain lists of maps.
 */
package com.rentedex.ctp.report.engine.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.bean.FieldBean;
import com.rentedex.ctp.report.engine.api.bean.TableBean;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate;
import com.rentedex.ctp.report.engine.api.bo.Result;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;
import java.util.Map;

/**
 * Saves, enum and formula queries and template binding take loosely typed maps from the page. The
 * keys the implementation reads from them (such as isNew, id, title, reportCategory, hideAuth,
 * designId, platform) form the contract with the client.
 */
public interface DesignAjaxManager {

	/**
     * 查询当前用户的报表设计列表
     * 
     * @param category
     * @param categoryId
     * @param params
     */
    @AjaxAccess
    public List<Map<String, Object>> findMenuList(String category, String categoryId, Map<String, Object> params) throws BusinessException;	

    /**
     * 保存报表设计
     * 
     * @param params
     */
    @AjaxAccess
    public Result saveDesign(Map<String, Object> params) throws BusinessException;

    /**
     * 
     * 获取当前设计的信息
     * 
     * @param id
     */
    @AjaxAccess
    public Result getDesign(Long id) throws BusinessException;
    
    /**
     * 
     * 删除当前设计
     * @param id
     */
    @AjaxAccess
    public Result removeDesign(Long id) throws BusinessException;
    
    /**
     * 查询数据表字段
     * 
     * @param table
     */
    @AjaxAccess
    public List<FieldBean> findFieldList(TableBean table) throws BusinessException;

    /**
     * 查询枚举类
     * 
     * @param params
     */
    @AjaxAccess
    public Result findEnums(Map<String, Object> params) throws BusinessException;

    /**
     * 返回指定类型的报表列表
     * 
     * @param type
     */
    @AjaxAccess
    public List<Map<String, Object>> findDesign(String category, String categoryId, String type) throws BusinessException;

    /**
     * 获取表的穿透信息
     * 
     * @param table
     */
    @AjaxAccess
    public TablePenetrate getTablePenetrate(TableBean table) throws BusinessException;
    
    /**
     * 获取表达式变量信息
     * 
     * @param params
     */
    @AjaxAccess
    public Result findFormulaVar(Map<String, Object> params) throws BusinessException;

    /** 绑定模板 */
    @AjaxAccess
    public Result bindTpl(Map<String, Object> params) throws BusinessException;

    /**
     * 获取能仿真的单位
     * @param memberId
     */
    @AjaxAccess
    public Result getSimulationAcount(Long memberId) throws BusinessException;

    /**
     * 获取组织的名字
     * @param id
     */
    @AjaxAccess
    public Result showOrgNames(String id) throws BusinessException;
}
