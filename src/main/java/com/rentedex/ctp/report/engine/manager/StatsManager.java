package com.rentedex.ctp.report.engine.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.bean.AbstractStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.OrderField;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.bean.UserConditions;
import com.rentedex.ctp.report.engine.sql.SQLCriterion;

import java.util.List;
import java.util.Map;

/**
 * Builds SQL criteria from a statistics design and user conditions, and returns the statistics
 * results. A plain result comes back as a list of row maps, and a cross table comes back as an
 * Object array. Totals are computed separately from the rows. The rank-section query takes the
 * display-limit fields, descending order fields, the limit and the total rows.
 */
public interface StatsManager {

    /**
     * 根据统计设计对象、用户选择的条件取得SQL条件
     * @param statsDesignBean - 统计设计对象
     * @param conditions - 用户选择的条件
     * @return - 根据统计设计对象、用户选择的条件取得的SQL条件
     *
     * @throws BusinessException
     */
    SQLCriterion getSQLCriterion(StatsDesignBean statsDesignBean, UserConditions conditions) throws BusinessException;

    /**
     * 获取排名区间数据
     * @param statsDesignBean
     * @param viewLimitList
     * @param desc
     * @param viewLimit
     * @param dataTotal
     * @return
     * @throws BusinessException
     */
    List<Map<String,Object>> findRankSectionData(StatsDesignBean statsDesignBean, List<DisplayField> viewLimitList, List<OrderField> desc, int viewLimit, List<Map<String, Object>> dataTotal)  throws BusinessException;

    /**
     * 获取统计结果合计
     * @param statsDesignBean 统计项设计对象
     * @param conditions 用户从页面设定的查询条件
     * @return
     * @throws BusinessException
     */
    Map<String, Object> getStatsTotalResult(StatsDesignBean statsDesignBean, UserConditions conditions) throws BusinessException;

    /**
     * 获取统计结果集
     *
     *
     * @param statsDesignBean
     * @param params
     * @return
     * @throws BusinessException
     */
    List<Map<String, Object>> getStatsData(AbstractStatsDesignBean statsDesignBean, ReportQueryParams params) throws BusinessException;

    /**
     * 获取交叉表统计结果集
     *
     * @param statsDesignBean
     * @param params
     * @return 交叉表结果集
     * @throws BusinessException
     */
    public Object[] getCrossStatsData(AbstractStatsDesignBean statsDesignBean, ReportQueryParams params) throws BusinessException;

}
