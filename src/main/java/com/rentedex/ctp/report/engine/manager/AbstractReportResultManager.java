package com.rentedex.ctp.report.engine.manager;

import com.rentedex.ctp.common.config.PerformanceConfig;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.api.bo.ReportResult;
import com.rentedex.ctp.report.engine.api.manager.ReportApiImpl;
import com.rentedex.ctp.report.engine.bean.AbstractStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.util.ResultUtil;

import java.util.List;
import java.util.Map;

/**
 * Builds a report result from a report design by delegating data loading to four abstract hooks
 * supplied by subclasses. findResult first asks designManager whether all of the design's data
 * sources exist. It then builds the stats bean and loads cross or plain data depending on the
 * bean. Row and column counts are checked against the performance limits before the data is
 * converted by ResultUtil. The managers are injected through the setters at the end.
 */
public abstract class AbstractReportResultManager implements ReportApiImpl.ReportResultManager {
    protected DataSourceManager dataSourceManager;
    protected DesignManager designManager;

    /**
     * 创建根据报表设计对应的报表配置对象
     *
     * @param design
     * @return
     * @throws BusinessException
     */
    public abstract AbstractStatsDesignBean getStatsDesignBean(ReportDesign design) throws BusinessException;

    /**
     * 获取报表对应的统计结果
     *
     * @param statsbean
     * @param queryParams
     * @return
     * @throws BusinessException
     */
    public abstract List<Map<String, Object>> getStatsData(AbstractStatsDesignBean statsbean, ReportQueryParams queryParams)throws BusinessException;
    /**
     * 获取报表对应的交叉统计结果
     * @param statsbean
     * @param queryParams
     * @return
     * @throws BusinessException
     */
    public abstract Object[]  getCrossStatsData( AbstractStatsDesignBean statsbean, ReportQueryParams queryParams) throws BusinessException;
    /**
     * 获取报表对应的图表数据
     * @param statsChartBean
     * @param queryParams
     * @return
     * @throws BusinessException
     */
    public abstract Map<String,Object>  getChartData( AbstractStatsDesignBean statsChartBean, ReportQueryParams queryParams) throws BusinessException;
    /**
     * Any refusal comes back as a ReportResult with canShow false and a message. Only when every
     * check passes is the result replaced by the converted data.
     */
    @Override
    public ReportResult findResult(ReportDesign design, ReportQueryParams queryParams) throws BusinessException {
        ReportResult reportResult = new ReportResult();
        // The returned map must hold a Boolean under success; on failure, msg and msg2 are
        // concatenated into the message.
        Map<String,Object> ret = designManager.hasAllDataSource(design);
        if(!(Boolean)ret.get("success")){
            reportResult.put("canShow",false);
            reportResult.put("message",ret.get("msg").toString()+ret.get("msg2"));
        }else {
            AbstractStatsDesignBean statsbean = getStatsDesignBean(design);
            // Both limits are read and parsed from PerformanceConfig on every call, so changed
            // values apply to the next request.
            int maxRows = Integer.valueOf(PerformanceConfig.getInstance().getConfig("report.result.maximum"));
            int maxColumns = Integer.valueOf(PerformanceConfig.getInstance().getConfig("report.result.maxcolumn"));
            if (statsbean.isCross()) {
                // For cross data, index 0 holds the cross values that spread into columns and
                // index 1 holds the body rows.
                Object[] datas = getCrossStatsData(statsbean, queryParams);
                List<Map<String, Object>> bodyData = (List<Map<String, Object>>) datas[1];
                List<Object> crossList = (List<Object>) datas[0];
                // Each stats field is repeated once per cross value. For example, 2 row headers, 3
                // stats fields and 4 cross values give 2 + 3 * 4 = 14 columns.
                int columns = statsbean.getRowHeaders().size() + statsbean.getStatsFields().size() * crossList.size();
                List<DisplayField> showFields = statsbean.getStatsFields(false);
                // With column merge, each shown field not excluded from merging adds one more
                // column. In the example above, 3 shown fields with 1 excluded raise 14 to 16.
                if (statsbean.isColumnMerge()) {
                    for (DisplayField displayField : showFields) {
                        if (!statsbean.isExcludeMerge(displayField)) {
                            columns++;
                        }
                    }
                }
                // Rows are checked before columns, so when both limits are exceeded only the row
                // message is reported.
                if (bodyData.size() > maxRows) {
                    reportResult.put("canShow",false);
                    reportResult.put("message",ResourceUtil.getString("reportengine.result.exceeds.rows.msg",maxRows,bodyData.size()));
                } else if (columns > maxColumns) {
                    reportResult.put("canShow",false);
                    reportResult.put("message",ResourceUtil.getString("reportengine.result.exceeds.columns.msg",maxColumns,columns));
                } else {
                    reportResult = ResultUtil.covertCrossData(statsbean, datas);
                }
            } else {
                List<Map<String, Object>> bodyData = getStatsData(statsbean, queryParams);
                // Without cross data the column count is just row headers plus stats fields.
                int columns = statsbean.getRowHeaders().size() + statsbean.getStatsFields().size();
                if (bodyData.size() > maxRows) {
                    reportResult.put("canShow",false);
                    reportResult.put("message",ResourceUtil.getString("reportengine.result.exceeds.rows.msg",maxRows,bodyData.size()));
                } else if (columns > maxColumns) {
                    reportResult.put("canShow",false);
                    reportResult.put("message",ResourceUtil.getString("reportengine.result.exceeds.columns.msg",maxColumns,columns));
                } else {
                    reportResult = ResultUtil.covertNoCrossData(statsbean, bodyData);
                }
            }
        }
        return reportResult;
    }

    public void setDataSourceManager(DataSourceManager dataSourceManager) {
        this.dataSourceManager = dataSourceManager;
    }

    public void setDesignManager(DesignManager designManager) {
        this.designManager = designManager;
    }
}
