package com.rentedex.ctp.report.collector.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.collector.enums.RptTypeEnum;
import com.rentedex.ctp.report.collector.po.RptCollectorLog;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 报表处理日志
 * 
 */
public interface RptCollectorLogManager {

    /**
     * 保存一条日志
     * 
     * @param log 报表处理日志实例
     * @throws BusinessException
     */
    void save(RptCollectorLog log) throws BusinessException;

    /**
     * 判断给定日志分类下在指定年月时间维度内是否存在日志
     * 
     * @param category 日志分类
     * @param year 指定年
     * @param month 指定月
     * @return 如果存在日志在返回true，如果不存在返回false
     * @throws BusinessException
     */
    boolean checkExistLogByCategory(String category, int year, int month) throws BusinessException;
    
    /**
     * 判断给定日志分类下在指定年月时间维度内是否存在日志
     * 
     * @param params category,year,month,day  (queryState=1)
     * @return
     * @throws BusinessException
     */
    boolean checkExistLogByCategory(Map<String,Object> params) throws BusinessException;
    
    /**
     * 根据条件分页查询日志
     * 
     * @param categorys 日志分类
     * @param rptType 报表维度
     * @param year 年份
     * @param month 月份
     * @param currentPage 当前页数
     * @param pageSize 页面大小
     * @param ordersInfoBean 排序信息
     * @return
     * @throws BusinessException
     */
    List<RptCollectorLog> find(List<String> categorys, RptTypeEnum rptType, Integer year, Integer month, int currentPage, int pageSize, String... ordersInfoBean) throws BusinessException;

    /**
     * 根据条件查询日志，不分页
     * 
     * @param categorys 日志分类
     * @param rptType 报表维度
     * @param year 年份
     * @param month 月份
     * @return
     * @throws BusinessException
     */
    List<RptCollectorLog> find(List<String> categorys, RptTypeEnum rptType, Integer year, Integer month) throws BusinessException;

    /**
     * 根据报表维度查询日志
     * 
     * @param categorys 日志分类
     * @param rptType 报表维度
     * @return
     * @throws BusinessException
     */
    List<RptCollectorLog> findByType(List<String> categorys, RptTypeEnum rptType, int year, int month) throws BusinessException;

    /**
     * 检测指定分类的季度情况
     * 
     * @param category
     * @param beginTime
     * @return
     */
    boolean checkQuartResultByCategory(String category, Date beginTime);

    /**
     * 根据日志分类和报表维度查询最新的一条日志
     * 
     * @param category 日志分类
     * @param rptType 报表维度
     * @return
     * @throws BusinessException
     */
    RptCollectorLog getLatestLog(String category, RptTypeEnum rptType) throws BusinessException;

    /**
     * 根据时间和分类删除日志
     * 
     * @param year 年
     * @param month 月
     * @param day 日期
     * @param category 日志分类
     */
    void deleteLog(int year, int month, int day, List<String> category);

}
