/*
 * Turns a form-based report definition into display data. It builds SQL through the SQL generator,
 * checks that the row and column counts stay within limits, runs the query and renames short
 * column keys to titles. It then shapes the rows into a DataSet with penetration links,
 * formula-column values, optional single-column sorting and form display values. A second path,
 * getPenetrateData, decodes the clicked cell's parameters, builds the drill-down SQL and fills a
 * paging FlipInfo with rows whose field values are converted or masked by form rights. Both paths
 * resolve the form through the cache manager in initFormReportCfg, and all SQL goes through the
 * same DAO and logging helpers.
 */
package com.rentedex.ctp.form.formreport.data.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.PerformanceConfig;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.format.DataEnum;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.format.DataFormat;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.form.formreport.exception.FormReportColumnBigException;
import com.rentedex.ctp.form.formreport.exception.FormReportCountException;
import com.rentedex.ctp.form.formreport.exception.FormReportSQLException;
import com.rentedex.ctp.form.formreport.utils.FormReportUtils;
import com.rentedex.ctp.form.formreport.utils.ReportDesignUtils;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.report.data.bo.DataHead;
import com.rentedex.ctp.report.data.bo.DataObject;
import com.rentedex.ctp.report.data.bo.DataPenetrate;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.data.bo.DataSortList;
import com.rentedex.ctp.report.data.dao.SQLReportDataDao;
import com.rentedex.ctp.report.data.manager.ReportDataManagerImpl;
import com.rentedex.ctp.report.design.enums.CalcOperatorEnum;
import com.rentedex.ctp.report.design.enums.ReportEnums;
import com.rentedex.ctp.report.design.enums.SumTypeEnum;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.LinkCfg;
import com.rentedex.ctp.report.design.po.ParamMapCfg;
import com.rentedex.ctp.report.design.po.PenetrateCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.ShowDetailCfg;
import com.rentedex.ctp.report.design.po.TableCfg;
import com.rentedex.ctp.report.utils.PerformanceAndReportUtils;
import com.rentedex.ctp.report.utils.ReportCountUtils;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Plugs form reports into the generic report data manager by overriding its result and data-set
 * hooks. The injected collaborators are used without null checks, so every setter has to be called
 * before a query method runs.
 */
public class FormReportDataManagerImpl extends ReportDataManagerImpl implements FormReportPenetrateManager {
	private static final Log logger = LogFactory.getLog(FormReportDataManagerImpl.class);
	//自定义条件使用的参数key
	public static final String customCondition = "customCondition";	//当前数据
	public static final String customConditionAll = "customConditionAll";	//全部数据
	public static final String userFastCondition = "userFastCondition";	//快捷条件
	/*
	 * 缓存
	 */
    private FormCacheManager formCacheManager;
    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }
    /*
     * 输出查询日志标志
     */
    private boolean debugEnable=true;
    public void setDebugEnable(boolean debugEnable) {
        this.debugEnable = debugEnable;
    }
    /*
     * SQL生成器
     */
    private FormReportSQLManager formReportSQLManager;
    public void setFormReportSQLManager(FormReportSQLManager formReportSQLManager) {
        this.formReportSQLManager = formReportSQLManager;
    }
    /*
     * SQL执行
     */
    private SQLReportDataDao sqlReportDataDao;
	public void setSqlReportDataDao(SQLReportDataDao sqlReportDataDao) {
		this.sqlReportDataDao = sqlReportDataDao;
	}
	private FormManager formManager;
	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
	/**
	 * Key looked up in PerformanceConfig by checkMaxResult to get the row limit. An empty setting
	 * falls back to 1000.
	 */
	private static final String MAX_RESULT_KEY = "report.result.maximum";
	/**
	 * 执行表单统计查询结果
	 * @throws BusinessException 
	 */
    @SuppressWarnings({ "unused", "rawtypes" })
	@Override
    protected List<Map> getResultFromDataSource(ReportCfg reportCfg, Map params) throws BusinessException {
	    // Wraps the report definition together with its cached form bean, and attaches the form
	    // manager so the wrapper carries it into SQL generation.
	    FormReportCfg formReportCfg = initFormReportCfg(reportCfg);
		formReportCfg.setFormManager(formManager);
		//根据统计定义SQL,生成本次查询的SQL
		Object[] result = formReportSQLManager.getFormReportSQL(formReportCfg, params);
		//sql统计结果条数
		String countSql = String.valueOf(result[2]);
		// The result array is positional. Slots 0 and 1 hold the data SQL and its parameters, 2
		// and 3 the row-count SQL and its parameters, and 4 and 5 the cross-column count SQL and
		// its parameters. A null parameter slot stays null.
		List countParam = result[3]!=null?(List)result[3]:null;
		//日志
		addInfoLog4Result(countSql,countParam);
		//条数过大，跳出验证
		if(!"true".equals(String.valueOf(params.get("isContinue")))){
			// Any isContinue other than "true" runs both limit checks, including a missing value,
			// which String.valueOf turns into "null". Each check throws to stop the query, and
			// sending isContinue=true skips both.
			checkMaxResult(countSql,countParam,String.valueOf(params.get("isContinue")));
		}
		//列过大，跳出验证
		if(!"true".equals(String.valueOf(params.get("isContinue")))){
			String countAcrossSql = String.valueOf(result[4]);
			List countAcrossParam = result[5]!=null?(List)result[5]:null;
			checkMaxColumn(countAcrossSql,countAcrossParam,formReportCfg,String.valueOf(params.get("isContinue")));
		}
		//记录日志
		if("true".equals(String.valueOf(params.get("isContinue"))) && logger.isInfoEnabled()){
		    // Reached only on a run that skipped the limit checks, so the log records who ran a
		    // report past its limits.
		    logger.info(MessageFormat.format("#report#:用户\"{0}\"执行了超出限制的统计\"{1}\"", new Object[]{AppContext.getCurrentUser().getName(),reportCfg.getName()}));
		}
		String sql = String.valueOf(result[0]);
		List sqlParam = result[1]!=null?(List)result[1]:null;
		//日志
		addInfoLog4Result(sql,sqlParam);
		//统计查询
        List<Map> resultDatas = findReportResultBySql(sql,sqlParam);
        //转换字段标题
        return transTitle(reportCfg, resultDatas);
	}

	/**
	 * Any DAO failure, checked or unchecked, is logged with its SQL and parameters. It is rethrown
	 * as FormReportSQLException carrying the SQL text, and the cause goes only to the log.
	 */
	private List<Map> findReportResultBySql(String sql,List sqlParam) throws FormReportSQLException{
		try {
			return sqlReportDataDao.findReportList(sql,sqlParam);
		} catch (Exception e) {
			//日志
			addErrorLog4Result(sql, sqlParam, e);
			throw new FormReportSQLException(sql);
		}
	}
	/**
	 * 校验最大列数是否超限
	 * @throws FormReportColumnBigException 
	 * @throws FormReportSQLException 
	 * @throws FormReportCountException 
	 */
	@SuppressWarnings("rawtypes")
	private void checkMaxColumn(String countAcrossSql,List param,FormReportCfg formReportCfg,String isContinue) throws FormReportCountException, FormReportSQLException, FormReportColumnBigException {
		Integer totals=null;
		// For cross reports the column count depends on how many distinct cross values the count
		// SQL reports, so that query runs first. Its failures are logged and turned into
		// FormReportSQLException.
		if(formReportCfg.isAcrossReport()){
			int totalAcross = 0;
			try {
				totalAcross = sqlReportDataDao.getReportCount(countAcrossSql,param);
			} catch (BusinessException e) {
				//日志
				addErrorLog4Result(countAcrossSql, param, e);
				throw new FormReportSQLException(countAcrossSql);
			}
			//列数定义（列标题+列值+动态列）
			ReportCfg reportCfg = formReportCfg.getReportCfg();
			int reportHeadSize = reportCfg.getReportHeadCfg().getHeadList().size()-1;//列标题消耗一列
			int reportShowDataSize = reportCfg.getShowDataList().size();//列值数
			int setAcrossColumnSize = reportCfg.filterShowDataAsCrossList().size();//设置为动态列的列值数
			// Worked example: 3 head columns and 4 show-data columns, 2 of them cross columns,
			// with the count SQL returning 10. That gives (3-1) + 2*(10+4-2) = 2 + 24 = 26
			// columns.
			totals=reportHeadSize+setAcrossColumnSize*(totalAcross+reportShowDataSize-setAcrossColumnSize);
		}else{
			// Without cross columns each head and show-data column is one output column, e.g. 3 +
			// 4 = 7.
			totals=formReportCfg.getReportCfg().getReportHeadCfg().getHeadList().size()
				+formReportCfg.getReportCfg().getShowDataList().size();
		}
		// The column limit is fixed at 100 rather than read from PerformanceConfig. A report with
		// 101 columns throws FormReportColumnBigException, and one with 100 passes.
		Integer maxResult=100;
		if(totals>maxResult){
			String msg = ResourceUtil.getString("report.results.columns.toobig", totals);
			// Only the exact string "false" adds the continue hint to the message. A missing
			// isContinue, seen as "null", gets the bare message.
			if("false".equals(isContinue)){
			    msg = msg+ResourceUtil.getString("report.results.continue.execution");
			}
			if(debugEnable && logger.isInfoEnabled()){
				logger.info(MessageFormat.format("#report#执行统计：《{0}》,有{1}列，超过默认列数，可能照成性能问题。",new Object[]{formReportCfg.getReportCfg().getName(),totals}));
			}
			throw new FormReportColumnBigException(msg);
		}
	}

	private void checkMaxResult(String countSql, List countParam, String isContinue) throws FormReportCountException, FormReportSQLException {
		Integer totals=null;
		try {
			// Count query failures become FormReportSQLException before any limit comparison takes
			// place.
			totals = sqlReportDataDao.getReportCount(countSql,countParam);
		} catch (BusinessException e) {
			//日志
			addErrorLog4Result(countSql, countParam, e);
			throw new FormReportSQLException(countSql);
		}
		String maxRow = PerformanceConfig.getInstance().getConfig(MAX_RESULT_KEY);
		if(StringUtils.isEmpty(maxRow)){
			maxRow = "1000";
		}
		Integer maxResult=Integer.valueOf(maxRow);
		// Example: with no configured limit, a count of 1001 throws FormReportCountException while
		// a count of 1000 passes.
		if(totals>maxResult){
			String msg = ResourceUtil.getString("report.results.rows.toobig", totals);
			if("false".equals(isContinue)){
                msg = msg+ResourceUtil.getString("report.results.continue.execution");
            }
			throw new FormReportCountException(msg);
		}
	}

	/**
	 * Logs the SQL and its bound parameters at info level only when debugEnable is on and info
	 * logging is active.
	 */
	private void addInfoLog4Result(String sql,List sqlParam) {
		if (debugEnable && logger.isInfoEnabled()) {
			// Parameters are logged after the SQL as " [p1] [p2]", so the logged query can be
			// matched against its bind values.
			String[] debugger = getSQLDebugger(sql,sqlParam);
			logger.info(MessageFormat.format("#report#拼接表单统计SQL为：{0}#report#拼接表单统计参数为：{1}", new Object[]{debugger[0], debugger[1]}));
		}
	}
	/**
	 * Runs before each FormReportSQLException is thrown, so the failing SQL, its parameters and
	 * the original exception reach the error log.
	 */
	private void addErrorLog4Result(String sql,List sqlParam,Exception e) {
		if (logger.isErrorEnabled()) {
			String[] debugger = getSQLDebugger(sql,sqlParam);
			logger.error(MessageFormat.format("#report#拼接表单统计SQL为：{0}#report#拼接表单统计参数为：{1}",new Object[]{debugger[0], debugger[1]}),e);
		}
	}
	@SuppressWarnings("rawtypes")
	private String[] getSQLDebugger(String sql,List sqlParam){
		StringBuilder sbParams = new StringBuilder(100);
		if (sqlParam != null) {
			for (Object object : sqlParam) {
				sbParams.append(" [").append(String.valueOf(object)).append("]");
			}
		}
		String[] debugger=new String[2];
		debugger[0]=sql;
		debugger[1]=sbParams.toString();
		return debugger;
	}

	private FormReportCfg initFormReportCfg(ReportCfg reportCfg){
	    FormReportCfg formReportCfg = new FormReportCfg();
	    formReportCfg.setReportCfg(reportCfg);
        // getFormId is read from the wrapper after setReportCfg, so the report config has to be
        // set before the form lookup.
        FormBean formBean = formCacheManager.getForm(formReportCfg.getFormId());
        formReportCfg.setFormBean(formBean);
        return formReportCfg;
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected DataSet getDataSetFromResult(ReportCfg reportCfg, Map params, List<Map> list) throws BusinessException {
	    DataSet dataSet = new DataSet();
	    // The header row list is built once, when the first data row is handled.
	    boolean dataHeadOk = false;
	    if(list.isEmpty()){
			// The LinkedHashSet keeps head titles before show-data titles and drops any title that
			// repeats.
			Set<String> headTitleSet = new LinkedHashSet<String>();
			for(ColumnCfg column: reportCfg.getReportHeadCfg().getHeadList()){
				headTitleSet.add(column.getTitle());
			}
			for(ColumnCfg column:reportCfg.getShowDataList()){
				headTitleSet.add(column.getTitle());
			}
			dataSet.setDataHeadList(PerformanceAndReportUtils.getDataHeadList(reportCfg, headTitleSet));
		}else{
			// Request parameters become the base conditions of every penetration link. A key that
			// has a ParamMapCfg is stored under that config's var instead of its title.
			Map paramsMap = new HashMap();//参数列表
			if(params!=null){
				for (Entry entryIn : (Set<Entry>) params.entrySet()) {
					String titleIn = entryIn.getKey().toString();
					String valueIn = entryIn.getValue()==null?"":entryIn.getValue().toString();
					ParamMapCfg paramMapCfg = reportCfg.getReportShowDetailCfg().getParamMapCfgByTitle(titleIn);
					// Skips the show-data list key, the custom condition key and empty values,
					// which include null values already turned into "".
					if("show_data_list".equals(titleIn)||customCondition.equals(titleIn) || StringUtils.isEmpty(valueIn)){
						continue;
					}
					if (paramMapCfg != null) {
						//js 及html字符转译
						paramsMap.put(paramMapCfg.getVar(),StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(valueIn)));
						continue;
					}
					//js 及html字符转译
					paramsMap.put(titleIn, StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(valueIn)));
				}
			}
			for(Map map:list) {

				if(!dataHeadOk){
					dataSet.setDataHeadList(getDataHeadList(reportCfg));
					dataHeadOk = true;
				}
				List<String> dataInList = new ArrayList<String>();
				List<DataObject> dataObjectInList = new ArrayList<DataObject>();
				// Cells follow the configured column order, head columns first and then show data,
				// not the order of keys in the row map.
				List<ColumnCfg> colList = new ArrayList<ColumnCfg>();
				colList.addAll(reportCfg.getReportHeadCfg().getHeadList());
				colList.addAll(reportCfg.getShowDataList());
				for (ColumnCfg column : colList) {

					// Each column rescans the whole row. Only an entry whose key equals the column
					// title produces a cell, so a title missing from the row adds nothing.
					for (Entry entry : (Set<Entry>) map.entrySet()) {
						String title = entry.getKey().toString();
						if(column.getTitle().equals(title)) {
						    dataInList.add(entry.getValue()==null?"":entry.getValue().toString());
						}else{
						    continue;
						}
						// Whole-report penetration, when configured, overrides any per-title
						// penetration config.
						PenetrateCfg wholePenetrate = reportCfg.getReportShowDetailCfg().getWholePenetrate();
						PenetrateCfg penetrateIn = null;
						if (reportCfg.isInShowDataTitle(title) || reportCfg.isReportHead(title)) {
							String value = entry.getValue()==null?"":entry.getValue().toString();
							DataObject dataObject = new DataObject();
							dataObject.setTitle(title);
							dataObject.setValue(value);
							dataObject.setDisplay(value);
							// "##0" is only a default here. transDisplayValue later sets a real
							// format for the non-count cross show-data columns it handles.
							dataObject.setFormat("##0");
							DataPenetrate dataPenetrate = new DataPenetrate();
							if(wholePenetrate!=null) {
								penetrateIn = wholePenetrate;
								dataPenetrate.setUrl(wholePenetrate.getUrl());
							}else{
								penetrateIn = reportCfg.getReportShowDetailCfg().getPenetrateByTitle(title);
								if(penetrateIn!=null) {
									dataPenetrate.setUrl(penetrateIn.getUrl());
								}
							}
							dataPenetrate.setTitle(title);
							// Conditions start from the escaped request parameters. Every other
							// non-show-data value of the same row is then added unescaped, keyed
							// by its ParamMapCfg var when one exists.
							dataPenetrate.getConditions().putAll(paramsMap);
							for (Entry entryIn : (Set<Entry>) map.entrySet()) {
								String titleIn = entryIn.getKey().toString();
								String valueIn = entryIn.getValue()==null?"":entryIn.getValue().toString();
								if(reportCfg.isInShowDataTitle(titleIn) || titleIn.equalsIgnoreCase(title)) {
									continue;
								}
								ParamMapCfg paramMapCfg = reportCfg.getReportShowDetailCfg().getParamMapCfgByTitle(titleIn);
								if (paramMapCfg != null) {
									dataPenetrate.getConditions().put(paramMapCfg.getVar(), valueIn);
									continue;
								}
								dataPenetrate.getConditions().put(titleIn, valueIn);
							}
							// Guests and "-" cells never get a link. With custom penetration, only
							// titles with their own config get one, and zero values only when
							// penetrateZeroNumber is "true". penetrateIn is the whole-report
							// penetration when there is one.
							if(reportCfg.getReportShowDetailCfg().isEnable() && !AppContext.getCurrentUser().isGuest()&&!"-".equals(value)){
								if (reportCfg.getReportShowDetailCfg().isCustomPenetrate()){
									if (penetrateIn != null) {
										if ("0".equals(value)) {
											if (Boolean.valueOf(penetrateIn.getProperties().getProperty("penetrateZeroNumber","false"))) {
												dataObject.setDataPenetrate(dataPenetrate);
											}
										} else {
											dataObject.setDataPenetrate(dataPenetrate);
										}
									}
								} else if (reportCfg.isInShowDataTitle(title)) {
									dataObject.setDataPenetrate(dataPenetrate);
								}
							}
							// Form detail viewing also attaches the penetration to show-data cells
							// and serialises the conditions into the URL. It runs after the report
							// rule above, so it can attach a link that rule withheld.
							if(reportCfg.getFormShowDetailCfg().isEnable() && !AppContext.getCurrentUser().isGuest()
							        && reportCfg.isInShowDataTitle(title)){
								String urlCondition = dataPenetrate.getConditionsJSONStr();
								dataPenetrate.setUrlWithConditionsStr(urlCondition);
								dataObject.setDataPenetrate(dataPenetrate);
							}
							dataObjectInList.add(dataObject);
						} else {
							continue;
						}
					}
					//非透视的公式列计算值
					if(!column.getIsCrossType() && StringUtils.isEmpty(column.getTableCode()) && StringUtils.isNotEmpty(column.getCode())) {
						DataObject dataObject = new DataObject();
                        try {
                            BigDecimal countResult = ReportCountUtils.countColumn(reportCfg, map, column);
                            dataInList.add(String.valueOf(countResult));
                            dataObject.setTitle(column.getTitle());
                            dataObject.setValue(countResult.toString());
                            dataObject.setDisplay(countResult.toString());
                            // The type is set to the column code, which sortColumnMethod compares
                            // with a "column" sort config's code to find the cell to sort on.
                            dataObject.setType(column.getCode());
                        } catch (Exception e) {
                            logger.info("#report# 公式列公式设置不合法！" + e.getMessage());
                            // A formula that cannot be evaluated aborts the whole data set, not
                            // just the one cell.
                            throw new BusinessException(e);
                        }
						dataObjectInList.add(dataObject);
					}
				}
				dataSet.getDataObjectList().add(dataObjectInList);
				dataSet.getDataList().add(dataInList);
			}
			// Chart data is taken only from the "chartList" key of the last row.
			dataSet.setCharList((List)list.get(list.size()-1).get("chartList"));
		}
		//排序方式:单列排序
		List<List<DataObject>> listValue= sortColumnMethod(dataSet, reportCfg);

		// A null result means no "column" sort config applies, so rows keep their query order.
		if(CollectionUtils.isNotEmpty(listValue)){
			List<List<DataObject>> oldObjectList = new ArrayList<List<DataObject>>(dataSet.getDataObjectList());
			List oldDataList = new ArrayList(dataSet.getDataList());
			dataSet.getDataObjectList().clear();
			dataSet.setDataObjectList(listValue);
			((List)dataSet.getDataList()).clear();
			// The sorted rows are the same list objects as before, so an identity comparison finds
			// each row's old position. The matching string row is moved with it, keeping dataList
			// aligned with dataObjectList.
			for(List<DataObject> row : listValue){
				for(int k=0;k<oldObjectList.size();k++){
					if(oldObjectList.get(k)==row){
						((List)dataSet.getDataList()).add(oldDataList.get(k));
						break;
					}
				}
			}
		}
		// Display conversion runs after sorting, so the sort sees values before any display
		// formatting is applied.
		transDisplayValue(reportCfg, dataSet);
		dataSet.setRawDataList(list);
		// The raw rows are kept as the query returned them, then each value is HTML-escaped in
		// place, with null stored as "".
		for(Map map:dataSet.getRawDataList()){
			for (Entry entryIn : (Set<Entry>) map.entrySet()) {
				//html字符转译
				entryIn.setValue(StringEscapeUtils.escapeHtml(entryIn.getValue()==null?"":entryIn.getValue().toString()));
			}
		}
		return dataSet;
	}

	 @Override
    protected List<Map> getPenetrateResultFromDataSource(ReportCfg reportCfg, Map params) {
        return null;
    }

    @Override
    protected DataSet getPenetrateDataSetFromResult(ReportCfg reportCfg, Map params, List<Map> datalist) {
        return null;
    }

    /**
	 * 报表透视执行方法
	 */
	@Override
	public FlipInfo getPenetrateData(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException {
        // Decodes mapinfo into params first, so keys it carries, such as reportid, title and
        // head-column values, are available to the steps below.
        convertMapInfo(params);
        //1。取得统计
        Long reportId = Long.valueOf(params.get("reportid").toString());
        FormReportBean formReportBean = formCacheManager.getFormReportBean(reportId);
        ReportCfg reportCfg = formReportBean.getReportCfg();
        //2。表头列的值放入参数map
        List<ColumnCfg> columns = reportCfg.getReportHeadCfg().getHeadList();
        Map reportHeadParams = new HashMap();
        // Head-column values of the clicked row are grouped under reportHeadParams for use by the
        // drill-down SQL.
        for(ColumnCfg column: columns){
        	reportHeadParams.put(column.getTitle(), params.get(column.getTitle()));
        }
        params.put("reportHeadParams", reportHeadParams);

        //3。处理查询条件-{条件，快捷条件，权限}
        convertCondition(params);
        params.put("formId", formReportBean.getReportDefinition().getFormId());
        reportCfg.getReportHeadCfg();
        // The right string built from the detail-view settings is passed to the SQL generator and
        // reused below to mask fields.
        String rightId = convertFormRight(reportCfg);
        params.put("rightId", rightId);

		FormReportCfg formReportCfg = initFormReportCfg(reportCfg);
		formReportCfg.setFormManager(formManager);

		Object[] result = formReportSQLManager.getFormReportPenetrateSQL(formReportCfg, params);
        // A null SQL slot becomes "", while a null parameter slot stays null.
        String sql = result[0]!=null?String.valueOf(result[0]):"";
        List paramObj = result[1]!=null?(List)result[1]:null;

        addInfoLog4Result(sql, paramObj);
        try {
            // The DAO fills flipInfo with the requested page of rows, and that data is read back
            // and converted below.
            sqlReportDataDao.findReportList(sql, paramObj, flipInfo);
        } catch (BusinessException e) {
            addErrorLog4Result(sql, paramObj, e);
            throw new FormReportSQLException(MessageFormat.format("#report#表单统计穿透异常：{0}", sql));
        }
        String title = params.get("title").toString();
		// The master form table's name is parsed as a Long form id to fetch the form used for
		// display conversion.
		FormBean formBean = formCacheManager.getForm(Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg().getName()));
		params.put("formType", formBean.getFormType());
		@SuppressWarnings("unchecked")
		List<Map> datas=transField4FlipinfoByTitle(reportCfg,formBean,flipInfo.getData(),title,rightId);
		flipInfo.setData(datas);
		LinkedHashMap keys=null;
		//当前透视词条
		params.put("curList", getDisplayAndName(reportCfg, title, keys));
		return flipInfo;
	}

	@SuppressWarnings("unchecked")
	private List transField4FlipinfoByTitle(ReportCfg reportCfg,FormBean formBean,List<Map> listMap,String title,String rightStr){
		List newListMap=new ArrayList();
		for(Map map:listMap){
			Map newMap=new LinkedHashMap();
			for (Entry entryIn : (Set<Entry>) map.entrySet()) {
				String key=String.valueOf(entryIn.getKey());
				Object value=entryIn.getValue();
				ColumnCfg columnCfg= reportCfg.getHeadColumnCfgByshortTitle(key);
				if(key.matches("^[r]\\d+")){
					if(null==columnCfg){
						columnCfg= reportCfg.getColumnCfgByShowDataTitle(title);
						key="r"+reportCfg.getReportHeadCfg().getHeadList().size();
					}
					FormFieldBean fieldBean = formBean.getFieldBeanByName(columnCfg.getCode());
					if(null!=fieldBean){
					   // Fields whose access is browse get their form display value, and any other
					   // access level shows "*". Null values and conversion errors keep the stored
					   // value.
					   String filedAuth =FormUtil.getFieldAnthString(formBean, fieldBean, rightStr);
					   if(filedAuth.equals(Enums.FieldAccessType.browse.getKey())){
						    try {
						    	 if(null!=value){
							    	    Object[] objs = fieldBean.findRealFieldBean().getDisplayValue(value,false);
							    		//enum-refenum
										if (objs != null && objs[1] != null && StringUtils.isNotEmpty(objs[1].toString())) {
											value = objs[1];
										}
								 }
							} catch (Exception e) {
								logger.info("#report#转换为表单展示值异常" + e.getMessage());
							}
					   }else{
						  value="*";
					   }
					}
				}
				newMap.put(key,value);
			}
			newListMap.add(newMap);
		}
		return newListMap;
	}
	/**
	 * A non-blank full user condition takes precedence, and fast conditions are read only when it
	 * is blank. Any previous userFastCon entry is removed first.
	 */
	private void convertCondition(Map<String, Object> params){
		 String userCondition = ParamUtil.getString(params, "userCondition","");
		 String userFastCondition = ParamUtil.getString(params, "userFastCondition","");
		 String stateCon=ParamUtil.getString(params, "stateCon","");
		 params.remove("userFastCon");
		 if(StringUtils.isNotBlank(userCondition)){
			 params.putAll(FormReportUtils.getStatistics(stateCon, userCondition, null, null, null));
		 }else if(StringUtils.isNotBlank(userFastCondition)){
			 List<Map<String, Object>> userFastCon =((List<Map<String, Object>>)JSONUtil.parseJSONString(userFastCondition));
			 if(CollectionUtils.isNotEmpty(userFastCon)){
				 Map<String,String > m=new HashMap<String,String>();
				 for(Map<String, Object> mo:userFastCon){
					 // Each fast condition value is keyed by its field name in square brackets,
					 // e.g. "[amount]" mapping to "100". A null value becomes "".
					 m.put("["+mo.get("user_fieldName").toString()+"]", (String)Strings.escapeNULL(mo.get("fieldValue"),""));
				 }
				 params.put("userFastCon",m);
			 }else{
				 // An empty fast condition list stores an explicit null under userFastCon.
				 params.put("userFastCon",null);
			 }
			 params.putAll(ReportDesignUtils.getUserFieldConditionMap(userFastCondition, stateCon));
		 }
	}
	/**
	 * Joins the viewId.displayId pairs of the form detail views with "_", e.g. "11.21_12.22".
	 * Views with a blank viewId add no pair.
	 */
	private String convertFormRight(ReportCfg reportCfg){
		StringBuilder rightId=new StringBuilder();
		List<ShowDetailCfg> listdetailCfg=reportCfg.getFormShowDetailCfg().getShowDetailList();
		for(int i=0;i<listdetailCfg.size();i++){
			ShowDetailCfg showDetailCfg=listdetailCfg.get(i);
			if(StringUtils.isNotBlank(showDetailCfg.getViewId())){
				rightId.append(showDetailCfg.getViewId().toString()+"."+showDetailCfg.getDisplayId().toString());
				if(i<listdetailCfg.size()-1){
					rightId.append("_");
				}
			}
		}
		return rightId.toString();
	}
	/**
	 * mapinfo is Java-unescaped and split on ", " into items, and each item is split on
	 * "=sepiratior=" into a key and an encoded value. An item without a value part stores "", and
	 * the mapinfo key itself is removed at the end.
	 */
	private void convertMapInfo(Map<String, Object> params){
		String mapinfo=params.get("mapinfo")==null?"":params.get("mapinfo").toString();
		 mapinfo=StringEscapeUtils.unescapeJava(mapinfo);
		 String[] strs=mapinfo.split(", ");
		 String key=null;
		 for(int i=0;i<strs.length;i++){
			 String value="";
			 String[] itemstrs=strs[i].split("=sepiratior=");
			 key=itemstrs[0];
			 if(itemstrs.length>1){
				 value=DataPenetrate.byteString2string(itemstrs[1]);
			 }
			 params.put(key, value);
		 }
		 params.remove("mapinfo");
	}
	/**
	 * Returns [names, displays]. For head columns titled A and B and the clicked title T, names
	 * are "id,r0,r1,r2" and displays are "id,A,B,T", matching the keys produced by
	 * transField4FlipinfoByTitle.
	 */
	private List<String> getDisplayAndName(ReportCfg reportCfg,String title,LinkedHashMap keys){
		List<String> cur=new ArrayList<String>(2);
	    StringBuilder sDisplay = new StringBuilder();
	    StringBuilder sName = new StringBuilder();
	    sDisplay.append("id,");
	    sName.append("id,");
	    int size = reportCfg.getReportHeadCfg().getHeadList().size();
        for (int i = 0; i < size; i++) {
            ColumnCfg columnCfg = reportCfg.getReportHeadCfg().getHeadList().get(i);
            sName.append(MessageFormat.format("r{0},", new Object[] {i}));
            sDisplay.append(MessageFormat.format("{0},", columnCfg.getTitle()));
        }
        sDisplay.append(title);
        sName.append(MessageFormat.format("r{0},", new Object[] {size}));
        // Only the names need the trailing comma removed, since the displays end with the title.
        sName.deleteCharAt(sName.length()-1);
        cur.add(sName.toString());
        cur.add(sDisplay.toString());
        return cur;
	}
	/**
	 * Returns the first ColumnCfg inside a link whose title matches linkTitle ignoring case, after
	 * setting that object's title to linkTitle. Returns null when nothing matches.
	 */
	private ColumnCfg getLinkColumn(ReportCfg reportCfg,String linkTitle){
	    ColumnCfg columnCfg = null;
	    for(LinkCfg linkCfg : reportCfg.getQuerySourceCfg().getLinkList()){
	        if(linkCfg.getTitle().equalsIgnoreCase(linkTitle)){
	            for(Object object : linkCfg.getObjectList()){
	                if(object instanceof ColumnCfg){
	                    columnCfg = (ColumnCfg) object;
	                    columnCfg.setTitle(linkTitle);
	                    return columnCfg;
	                }
	            }
	        }
	    }
	    return columnCfg;
	}
	/**
	 * 单列排序方法
	 */
	private List<List<DataObject>> sortColumnMethod(DataSet dataSet,ReportCfg reportCfg) {
		// Only sort configs with calc type "column" are used, and when several exist the last
		// one's code and order_by win.
		List<ColumnCfg> sortList = reportCfg.getSortList();
		String sortColumn="";
		boolean isColumnCount=false;
		List<List<DataObject>> list = new ArrayList<List<DataObject>>();
		String order_by = "";
		if(!CollectionUtils.isEmpty(sortList)){
			for(ColumnCfg cfg : sortList){
				if("column".equals(cfg.getCalcType())){
					sortColumn=cfg.getCode();
					order_by=cfg.getProperties().getProperty("order_by");
					isColumnCount=true;
				}
			}
		}
		if(isColumnCount){
			List<List<DataObject>> dataObjectInList = dataSet.getDataObjectList();
			Integer index = 0;
			List<DataSortList> dataSortList = new ArrayList<DataSortList>();
			for(int i=0 ;i < dataObjectInList.size(); i++){//row
				List<DataObject> dataList = dataObjectInList.get(i);
				for(int j=0; j < dataList.size(); j++){
					// The sort cell is the one whose type equals the sort code, which only formula
					// cells set.
					if(sortColumn.equals(dataList.get(j).getType())){
						index = j;
						break;
					}
				}
				DataSortList sl = new DataSortList();
				sl.setDataList(dataList);
				sl.setCompareIndex(index.toString());
				sl.setSortType(order_by);
				dataSortList.add(sl);
			}
			// Ordering comes from DataSortList, using the compare index and order_by set on each
			// row. Collections.sort is stable, so equal rows keep their query order.
			Collections.sort(dataSortList);
			for(int i=0 ;i < dataSortList.size(); i++){//row
				list.add(dataSortList.get(i).getDataList());
			}
			return list;
		}
		// Null tells the caller that no column sort applies.
		return null;

	}

	/**
	 * 校验值是否为空
	 */

	private boolean checkValueNotNull(ColumnCfg columnCfgIn,FormFieldBean fieldBean,String valuei){
		// True only when the field exists, the column is not flagged by isNotDayColumn and the
		// value is non-empty.
		return null != fieldBean && !columnCfgIn.isNotDayColumn() && StringUtils.isNotEmpty(valuei);
	}

	@SuppressWarnings("rawtypes")
	private List transTitle(ReportCfg reportCfg,List<Map> list) throws BusinessException{

	    List newList = new ArrayList();
	    StringBuilder connectionStr=new StringBuilder();
	    for(Map map : list){
	        Map newMap = new LinkedHashMap();
	        for(Object entryIn : map.entrySet()){
	            ColumnCfg columnCfg = reportCfg.getColumnCfgByshortTitle((String)((Entry)entryIn).getKey());
	            if(columnCfg == null){
	                newMap.put(((Entry)entryIn).getKey(), ((Entry)entryIn).getValue());
	            }else {
	            	//日期拼接格式
	            	if(StringUtils.isNotEmpty(columnCfg.getDateType())){
						ArrayList<Object> format=DataFormat.getDataFormat(columnCfg);
						for(Object o:format){
							if(!(o instanceof DataEnum)){
								connectionStr.append(o);
							}
						}
					}
            	   if(((Entry)entryIn).getValue()!=null&&((Entry)entryIn).getValue().toString().equals(connectionStr.toString())){
            		  newMap.put(columnCfg.getTitle(), null);
            	   }else{
            		  newMap.put(columnCfg.getTitle(), ((Entry)entryIn).getValue());
            	   }
	            }
	            // Reset after every entry so one column's date literals never carry into the next
	            // comparison.
	            connectionStr.setLength(0);
	        }
	        newList.add(newMap);
	    }
	    return newList;
	}

	/**
	 * Converts DataSet values to form display text in place. It walks the head columns and then
	 * the cross show-data columns, using one running index i as each column's cell position in
	 * every row.
	 */
	private void transDisplayValue(ReportCfg reportCfg,DataSet dataSet) throws BusinessException{
	    FormBean form=null;
	    Integer num=0;
	    TableCfg masterFormTableCfg=reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg();
        if(masterFormTableCfg!=null){
            form=formCacheManager.getForm(Long.valueOf(masterFormTableCfg.getName()));
            // num is passed to getColumFormat for show-data columns whose type is a column sum.
            // The form is looked up only when a master form table is configured.
            num=ReportUtils.getMaxNum(form,reportCfg.filterShowDataList());
        }

        int i=0;
	    for(ColumnCfg columnHead : reportCfg.getReportHeadCfg().getHeadList()){
	        ColumnCfg columnCfg = columnHead;
	        if(null==columnCfg)continue;
	        if(columnCfg.isLink()){
	            columnCfg = getLinkColumn(reportCfg, columnCfg.getCode());
	        }
	        // Date columns keep their values exactly as the query produced them.
	        if(StringUtils.isEmpty(columnCfg.getDateType())){
				FormFieldBean fieldBean = form.getFieldBeanByName(columnCfg.getCode());
				for(int j=0;j<dataSet.getDataObjectList().size();j++){
					List<DataObject> dataObjList=dataSet.getDataObjectList().get(j);
					String value=dataObjList.get(i).getValue();
					try {
						//根据每列的值与表单字段bean转为表单展示的真实值
						if (checkValueNotNull(columnCfg,fieldBean,value)&&StringUtils.isNotEmpty(value.trim())) {
							Object[] objs = fieldBean.findRealFieldBean().getDisplayValue(value,false);
							//enum-refenum
							if (objs != null&&objs[1] != null && StringUtils.isNotEmpty(objs[1].toString())) {
								String newValue=objs[1].toString();
								dataSet.getDataObjectList().get(j).get(i).setDisplay(newValue);
								// Enum fields and non-decimal fields also replace the string row
								// value. Decimal fields keep the raw number there and change only
								// the display.
								if(fieldBean.getEnumId()!=0l|| !Enums.FieldType.DECIMAL.getKey().equalsIgnoreCase(fieldBean.getFieldType())){
									//枚举或非小数字段才替换list的值，否则保留原number值
									dataSet.getDataList().get(j).set(i,newValue);
								}
							}
						}
					} catch (Exception e) {
						logger.info("#report#转换为表单展示值异常" + e.getMessage());
					}
				}
			}
	        i++;
	    }
        for(ColumnCfg columnShowData : reportCfg.filterShowDataAsCrossList()){
            ColumnCfg columnCfg = columnShowData;
            if(null==columnCfg)continue;
            if(columnCfg.isLink()){
                columnCfg = getLinkColumn(reportCfg, columnCfg.getCode());
            }
            // Still advances i, so the columns that follow keep their cell positions.
            if(null==columnCfg){i++;continue;}
            // Change and count columns keep their values and display unchanged.
            if(ReportEnums.CalcOperatorOtherEnum.change.getKey().equals(columnCfg.getCalcType()) || CalcOperatorEnum.count.getValue().equalsIgnoreCase(columnCfg.getCalcType())){
            }else{
				for(int j=0;j<dataSet.getDataObjectList().size();j++) {
					List<DataObject> dataObjList = dataSet.getDataObjectList().get(j);
					String value = dataObjList.get(i).getValue();
					String format = "##0";
					String newValue = value;
					if (SumTypeEnum.column.getValue().equals(columnCfg.getType())) {
						format = ReportUtils.getColumFormat(columnCfg, num);
					} else {
						FormFieldBean fieldBean = form.getFieldBeanByName(columnCfg.getCode());
						int digitNum=null==fieldBean.getDigitNum()?0:Integer.valueOf(fieldBean.getDigitNum());
						format = ReportUtils.getColumFormat(columnCfg, digitNum);
						if("%".equalsIgnoreCase(fieldBean.findRealFieldBean().getFormatType())
								||"##,###,###0".equalsIgnoreCase(fieldBean.findRealFieldBean().getFormatType())) {
							if ("%".equalsIgnoreCase(fieldBean.findRealFieldBean().getFormatType())) {
								// Worked example: if the format were "##0.00", dropping the last
								// two characters gives "##0.", adding "%" gives "##0.%", and
								// removing the dot gives "##0%".
								format = format.substring(0, format.length() - 2) + "%";
							}else if("##,###,###0".equalsIgnoreCase(fieldBean.findRealFieldBean().getFormatType())){
								// The thousands format type prefixes a comma to the pattern.
								format =","+format;
							}
							if (format.endsWith(".%")) {
								format = format.replace(".", "");
							}
						}
					}
					dataObjList.get(i).setFormat(format);
					DecimalFormat df = new DecimalFormat(format);
					// Empty values keep the display set earlier. A value that does not parse as a
					// number is logged and displayed unchanged.
					if (!StringUtils.isEmpty(value)) {
						try {
							newValue = df.format(Double.valueOf(value));
						} catch (Exception e) {
							logger.info("#report#列汇总转换为表单展示值异常" + value);
						}
						dataObjList.get(i).setDisplay(newValue);
					}
				}
            }
        	i++;
        }
	}

	/**
	 * Builds a single header row of one-cell heads, with x positions running 0 to n-1 over the
	 * head columns and then the show-data columns.
	 */
	private List<List<DataHead>> getDataHeadList(ReportCfg reportCfg){
		List<List<DataHead>> dataHeadList = new ArrayList<List<DataHead>>();
		List<DataHead> dataHeadInList = new ArrayList<DataHead>();
		int i=0;
		for(ColumnCfg columnCfg:reportCfg.getReportHeadCfg().getHeadList()){
			DataHead dataHead = new DataHead();
			dataHead.setColSpan(1);
			dataHead.setRowSpan(1);
			dataHead.setyPosition(0);
			dataHead.setxPosition(i++);
			dataHead.setTitle(columnCfg.getTitle());
			dataHeadInList.add(dataHead);
		}
		for(ColumnCfg columnCfg:reportCfg.getShowDataList()){
			DataHead dataHead = new DataHead();
			dataHead.setColSpan(1);
			dataHead.setRowSpan(1);
			dataHead.setyPosition(0);
			dataHead.setxPosition(i++);
			dataHead.setTitle(columnCfg.getTitle());
			dataHeadInList.add(dataHead);
		}
		dataHeadList.add(dataHeadInList);
		return dataHeadList;
	}

}
