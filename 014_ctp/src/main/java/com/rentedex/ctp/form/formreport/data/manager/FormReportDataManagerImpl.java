/*
 * Runs form-based statistical reports and the drill-down ("penetrate") queries behind them, as a
 * report data manager for the shared report framework. For a report, getResultFromDataSource
 * builds SQL through the injected FormReportSQLManager, runs row-count and column-count guard
 * queries unless the caller passes isContinue=true, executes the main query and renames result
 * keys to configured column titles. getDataSetFromResult then turns those rows into header, value
 * and DataObject lists with drill-down links, sorts rows by a formula column if one is configured,
 * and formats display values from the form's field definitions. getPenetrateData expands the
 * request parameters, builds the drill-down SQL, fills a paged FlipInfo and masks or converts each
 * field according to the form view rights taken from the report's detail configuration.
 */
package com.rentedex.ctp.form.formreport.data.manager;

import com.rentedex.ctp.common.AppContext;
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
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Depends on setter injection: formCacheManager, formReportSQLManager, sqlReportDataDao and
 * formManager must all be set before any report or drill-down call, because none of them is
 * checked for null.
 */
public class FormReportDataManagerImpl extends ReportDataManagerImpl implements FormReportPenetrateManager{

    /**
     * Used for SQL tracing at info level, limit warnings and swallowed display-conversion failures
     * at error level.
     */
    private Log logger = LogFactory.getLog(FormReportDataManagerImpl.class);
    /**
     * 自定义条件前缀
     */
    public static final String customCondition = "customCondition";
    public static final String customConditionAll = "customConditionAll";
    /**
     * 用户定义字段的前缀
     */
    public static final String userFastCondition = "userFastCondition";

    /**
     * System property holding the row limit read by checkMaxResult; its value must parse as an
     * integer or Integer.valueOf throws NumberFormatException.
     */
    private static final String MAX_RESULT_KEY = "report.result.maximum";

    private FormCacheManager formCacheManager;

    public void setFormCacheManager(FormCacheManager formCacheManager) {
      this.formCacheManager = formCacheManager;
    }

    /**
     * Defaults to true; when false, addInfoLog4Result and the column-limit message in
     * checkMaxColumn log nothing, while error logging stays on.
     */
    private boolean debugEnable = true;

    public void setDebugEnable(boolean debugEnable) {
        this.debugEnable = debugEnable;
    }

    private FormReportSQLManager formReportSQLManager;

    public void setFormReportSQLManager(FormReportSQLManager formReportSQLManager) {
      this.formReportSQLManager = formReportSQLManager;
    }
    private SQLReportDataDao sqlReportDataDao;
    public void setSqlReportDataDao(SQLReportDataDao sqlReportDataDao) {
        this.sqlReportDataDao = sqlReportDataDao;
    }

    private FormManager formManager;

  public void setFormManager(FormManager formManager) {
    this.formManager = formManager;
  }
    /**
     * 根据参数来获取表的数据
     */
    @Override
    protected List<Map> getResultFromDataSource(ReportCfg reportCfg,
            Map params) throws BusinessException {
      // The FormReportCfg wraps the report config with its cached form, and the SQL manager needs
      // the form manager set on it before it is called.
      FormReportCfg formReportCfg =initFormReportCfg(reportCfg);
      formReportCfg.setFormManager(formManager);

        //获取SQL语句
        Object[] result = formReportSQLManager.getFormReportSQL(formReportCfg,params);

        //1.检测查询的结果"行数"是否超大
        String countSql = String.valueOf(result[2]);
        // The SQL manager returns six slots: 0 and 1 are the main SQL and its bound values, 2 and
        // 3 the row-count SQL and values, 4 and 5 the cross-column count SQL and values.
        List countParam = result[3] != null ? (List) result[3] : null;
        addInfoLog4Result(countSql, countParam);
        // isContinue is read through String.valueOf, so a missing key becomes the text "null",
        // which still runs the check but without the "continue execution" hint that is added only
        // for "false".
        if(!"true".equals(String.valueOf(params.get("isContinue")))){//如果有上次结果超过限制用户还想继续执行就跳过，否则按正常情况执行
            checkMaxResult(countSql, countParam,String.valueOf(params.get("isContinue")));
        }

        //2.检测查询的结果"列数"在不在范围内
        if(!"true".equals(String.valueOf(params.get("isContinue")))){//如果有上次结果超过限制用户还想继续执行就跳过，否则按正常情况执行
            // Both guards run before the main query, so a report that is too large fails fast with
            // FormReportCountException or FormReportColumnBigException instead of loading the
            // rows.
            String countAcrossSql = String.valueOf(result[4]);
            List countAcrossParam = result[5] != null ? (List) result[5] : null;
            checkMaxColumn(countAcrossSql, countAcrossParam,formReportCfg,String.valueOf(params.get("isContinue")));
        }

        // When the user chose to continue past a limit, the run is logged with the current user's
        // name and the report name.
        if ("true".equals(String.valueOf(params.get("isContinue"))) && logger.isInfoEnabled()) {
        	logger.info(MessageFormat.format("#report#:用户\"{0}\"执行了超出限制的统计\"{1}\"", AppContext.getCurrentUser().getName(),reportCfg.getName()));
        }
        //3.执行查询
        String sql = String.valueOf(result[0]);
        // A null parameter slot is passed on as null, and getSQLDebugger then prints no
        // parameters.
        List sqlParam = result[1] != null ? (List) result[1] : null;
        // The main SQL is logged before it runs, so a failing query can be traced alongside the
        // error log in findReportResultBySql.
        addInfoLog4Result(sql, sqlParam);
        //获取表单统计结果集
        List<Map> resultDatas = findReportResultBySql(sql, sqlParam);
        //转换成报表的配置名称
        return transTitle(reportCfg, resultDatas);
    }
    /**
     * 打印SQL 解构父类方法
     * @param sql
     * @param sqlParam
     * @return
     * @throws FormReportSQLException
     */
    private List<Map> findReportResultBySql(String sql,List sqlParam) throws FormReportSQLException{
            try{
                return sqlReportDataDao.findReportList(sql, sqlParam);
            }catch(Exception e){
                addErrorLog4Result(sql, sqlParam,e);
                throw new FormReportSQLException(sql);
            }
    }
    /**
     * 检查结果列数,如果列数>100，就自动中断执行 ，并弹出提示框（友好处理）
     * @param countAcrossSql
     * @param param
     * @param formReportCfg
     * @throws FormReportCountException
     * @throws FormReportSQLException
     * @throws FormReportColumnBigException
     */
    private void checkMaxColumn(String countAcrossSql, List param,FormReportCfg formReportCfg,String isContinue) throws FormReportCountException,
            FormReportSQLException, FormReportColumnBigException{
        // Computes the number of columns the report will display and throws when it exceeds 100.
        // For a cross report the across count comes from the database; for example 3 header
        // columns (one being the cross column), 4 show-data columns of which 2 are cross columns,
        // and 10 distinct cross values give (3-1) + 2*(10+4-2) = 26.
        Integer totals = null;
        // A cross report spreads each cross-type show-data column over every distinct cross value,
        // so its width depends on the data and needs the extra count query.
        if(formReportCfg.isAcrossReport()){//交叉表获取列数与行数 行列互转
            int totalAcross = 0;
            try {
                totalAcross = sqlReportDataDao.getReportCount(countAcrossSql, param);
            }
            catch (BusinessException e) {
                addErrorLog4Result(countAcrossSql, param,e);
                throw new FormReportSQLException(countAcrossSql);
            }
            ReportCfg reportCfg = formReportCfg.getReportCfg();
            int reportHeadSize = reportCfg.getReportHeadCfg().getHeadList().size()-1;//去掉交叉行/列
            int reportShowDataSize = reportCfg.getShowDataList().size();//统计列数字段数组
            int setAcrossColumnSize = reportCfg.filterShowDataAsCrossList().size();////设置为交叉行/列的字段数组
            // Each cross field is multiplied by the number of cross values plus the plain
            // show-data columns; with the numbers in the comment above this is 2 + 2*12 = 26.
            totals= reportHeadSize+setAcrossColumnSize*(totalAcross+reportShowDataSize-setAcrossColumnSize);
        }else{
            // Without crossing the width is fixed by configuration: header columns plus show-data
            // columns, for example 3 + 4 = 7.
            totals = formReportCfg.getReportCfg().getReportHeadCfg().getHeadList().size()+formReportCfg.getReportCfg().getShowDataList().size();//非交叉表
        }
        // The column limit is fixed at 100 here, unlike the row limit, which comes from a system
        // property.
        Integer maxResult = 100;
        if(totals > maxResult){
        	String msg = ResourceUtil.getString("report.results.columns.toobig",totals);
        	// Only an explicit "false" adds the hint that the user may choose to continue, which
        	// the next call answers with isContinue=true.
        	if("false".equals(isContinue)){
        		msg+=ResourceUtil.getString("report.results.continue.execution");
        	}
          if (debugEnable && logger.isInfoEnabled()) {
              logger.info(MessageFormat.format("#report#执行统计：《{0}》,有{1}列，超过默认列数，可能照成性能问题。",formReportCfg.getReportCfg().getName(),totals));
          }
            throw new FormReportColumnBigException(msg);
        }

    }
    /**
     * 功能：检查统计结果数是否超过系统允许统计的最大行数
     * @param countSql 将进行的统计SQL
     * @param param 查询参数
     * @throws FormReportCountException 结果超大异常
     * @throws FormReportSQLException 异常
     */
    private void checkMaxResult(String countSql, List param,String isContinue)
            throws FormReportCountException, FormReportSQLException {
        // Runs the count SQL and compares its result with the configured maximum; a DAO failure is
        // logged and turned into FormReportSQLException carrying the count SQL.
        Integer totals = null;
        try {
            totals = sqlReportDataDao.getReportCount(countSql, param);
        }
        catch (BusinessException e) {
            addErrorLog4Result(countSql, param,e);
            throw new FormReportSQLException(countSql);
        }
        Integer maxResult = Integer.valueOf(AppContext.getSystemProperty(MAX_RESULT_KEY));
        // The check is strictly greater than, so a result exactly equal to the maximum is allowed.
        if (totals > maxResult.intValue()) {
        	String msg = ResourceUtil.getString("report.results.rows.toobig",totals);
        	if("false".equals(isContinue)){
        		msg+=ResourceUtil.getString("report.results.continue.execution");
        	}
            throw new FormReportCountException(msg);
        }
    }
    /**
     * 在开发者调试模式下输出SQL和SQL参数
     * @param sql SQL语句
     * @param sqlParam SQL参数
     */
    private void addInfoLog4Result(String sql, List sqlParam) {
        // Both flags must hold; building the debug strings is skipped entirely when info logging
        // is off.
        if (debugEnable && logger.isInfoEnabled()) {
            // 获取sql调试信息 -- start
            String[] debugger = getSQLDebugger(sql,sqlParam);
            logger.info(MessageFormat.format("#report#拼接表单统计SQL为：{0}#report#拼接表单统计参数为：{1}",debugger[0],debugger[1]));
        }
    }
    /**
     * 在系统报错时输出SQL和SQL参数
     * @param sql SQL语句
     * @param sqlParam SQL参数
     */
    private void addErrorLog4Result(String sql, List sqlParam,Exception e) {
        // The original exception is passed to the logger so its stack trace is kept, even though
        // the rethrown exception carries only the SQL.
        if (logger.isErrorEnabled()) {
            // 获取sql调试信息 -- start
            String[] debugger = getSQLDebugger(sql,sqlParam);
            logger.error(MessageFormat.format("#report#拼接表单统计SQL为：{0}#report#拼接表单统计参数为：{1}",debugger[0],debugger[1]),e);
        }
    }
    /**
     *  获取sql调试信息
     * @param sql SQL语句
     * @param sqlParam SQL参数
     */
    private String[] getSQLDebugger(String sql,List sqlParam){
            // Formats the bound values as bracketed tokens after the SQL, for example values 5 and
            // "abc" give " [5] [abc]", so they cannot be mistaken for the "?" placeholders in the
            // SQL text. Each value's toString is called directly, so a null element throws
            // NullPointerException.
            StringBuilder sbParams = new StringBuilder(100);
            if (sqlParam != null) {
                for (Object object : sqlParam) {
                    sbParams.append(" [").append(object.toString()).append("]");//避免 “?” 参数冲突
                }
            }
            String[] debugger = new String[2];
            debugger[0]=sql;
            debugger[1]=sbParams.toString();
            return debugger;
    }


    /**
     * 组装FormReportCfg
     * @param reportCfg
     * @return
     */
    private FormReportCfg initFormReportCfg(ReportCfg reportCfg){
        // setReportCfg must come before getFormId, since the form id is read back from the wrapped
        // report config.
        FormReportCfg formReportCfg =new FormReportCfg();
        formReportCfg.setReportCfg(reportCfg);
        // The form comes from the cache manager, so the SQL manager sees the cached FormBean for
        // this report's form.
        FormBean formBean = formCacheManager.getForm(formReportCfg.getFormId());
        formReportCfg.setFormBean(formBean);
        return formReportCfg;
    }
    /*
     *
     * 根据查询的结果集获得报表实体，以便于显示
     */
    @Override
    protected DataSet getDataSetFromResult(ReportCfg reportCfg, Map params,
            List<Map> list) throws BusinessException {
        // Builds the displayable data set from the renamed result rows; when there are no rows,
        // only the header is produced from the configured titles.
        DataSet dataSet = new DataSet();
        boolean dataHeadOk = false;
        if(list.isEmpty()){//返回空数据，需要重组报表数据列
            // A LinkedHashSet keeps header titles first and then show-data titles in configured
            // order and drops a title that appears in both lists.
            Set<String> headTitleSet = new LinkedHashSet<String>();
            for(ColumnCfg column:reportCfg.getReportHeadCfg().getHeadList()){
                headTitleSet.add(column.getTitle());
            }
            for(ColumnCfg column:reportCfg.getShowDataList()){
                headTitleSet.add(column.getTitle());
            }
            dataSet.setDataHeadList(PerformanceAndReportUtils.getDataHeadList(reportCfg, headTitleSet));
        }else {
            //处理传递的过滤条件，如果用户存在着查询，那么就要在传递过来的默认条件上加上
            Map paramsMap = new HashMap();
            if(params!=null){

              for(Map.Entry<String,Object> entryIn:(Set<Map.Entry>) params.entrySet()){
                  String titleIn = entryIn.getKey().toString();
                  String valueIn = entryIn.getValue()==null?"":entryIn.getValue().toString();

                  ParamMapCfg paramMapCfg = reportCfg.getReportShowDetailCfg().getParamMapCfgByTitle(titleIn);
                  // show_data_list and customCondition are skipped, and so are blank values, so an
                  // empty filter never reaches the link conditions.
                  if(!"show_data_list".equals(titleIn) && !"customCondition".equals(titleIn) && !StringUtil.checkNull(valueIn)){//不是自定义和查询项的忽略 空值忽略
                      if(paramMapCfg!=null ){
                          paramsMap.put(paramMapCfg.getVar(), StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(valueIn)));
                      }else{
                          paramsMap.put(titleIn, StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(valueIn)));
                      }
                  }
              }
            }
            for (Map map : list) {
                // The header is built only once, from the first row, and is independent of the
                // row's contents.
                if (!dataHeadOk) {
                    dataSet.setDataHeadList(getDataHeadList(reportCfg));
                    dataHeadOk = true;
                }
                List<String> dataInList = new ArrayList<String>();
                List<DataObject> dataObjectInList = new ArrayList<DataObject>();
                //组装报表配置列集合
                List<ColumnCfg> colList = new ArrayList<ColumnCfg>();
                // Walking the configured columns in order, instead of the row map, fixes the
                // output column order whatever order the SQL result keys come in.
                colList.addAll(reportCfg.getReportHeadCfg().getHeadList());
                colList.addAll(reportCfg.getShowDataList());
                for(ColumnCfg column:colList){
                    for(Map.Entry<String,Object> entry:(Set<Map.Entry>) map.entrySet()){
                        String title = entry.getKey().toString();
                        // Titles are matched exactly here, while the inner condition loop below
                        // compares titles case-insensitively.
                        if (column.getTitle().equals(title)) {//控制取的数据就控制显示的顺序
                            dataInList.add(entry.getValue() == null ? "" : entry.getValue().toString());
                            // A report-wide penetrate configuration overrides any per-title link,
                            // so when it exists every cell uses its URL.
                            PenetrateCfg wholePenetrate =reportCfg.getReportShowDetailCfg().getWholePenetrate();
                            PenetrateCfg penetrateIn=null;
                            // DataObjects are created only for show-data or header titles; every
                            // matching title still contributes a plain string to dataInList.
                            if(reportCfg.isInShowDataTitle(title) || reportCfg.isReportHead(title)){
                                String value = entry.getValue() == null ? "" : entry.getValue().toString();
                                DataObject dataObject = new DataObject();
                                dataObject.setTitle(title);
                                dataObject.setValue(value);
                                dataObject.setDisplay(value);
                                // "##0" is only a placeholder format; transDisplayValue replaces
                                // it for cross show-data columns.
                                dataObject.setFormat("##0");//设置显示格式
                                DataPenetrate dataPenetrate = new DataPenetrate();
                                if (wholePenetrate != null) {
                                    penetrateIn = wholePenetrate;
                                    dataPenetrate.setUrl(wholePenetrate.getUrl());
                                } else {
                                    penetrateIn = reportCfg.getReportShowDetailCfg().getPenetrateByTitle(title);// 获得标题对应的超链接
                                    if (penetrateIn != null) { // 普通超链接
                                        dataPenetrate.setUrl(penetrateIn.getUrl());
                                    }
                                }
                                dataPenetrate.setTitle(title);
                                // 将默认查询配置的参数放入
                                dataPenetrate.getConditions().putAll(paramsMap);
                                /**
                                 * 处理通用的参数（如表头条件、状态）
                                 */
                                for (Map.Entry<String, Object> entryIn : (Set<Map.Entry>) map.entrySet()) {
                                    String titleIn = entryIn.getKey().toString();
                                    String valueIn = entryIn.getValue() == null ? "" : entryIn.getValue().toString();
                                    if (!reportCfg.isInShowDataTitle(titleIn)// 统计列取出
                                            && !titleIn.equalsIgnoreCase(title)) {// 过滤超链接的title

                                      ParamMapCfg paramMapCfg =  reportCfg.getReportShowDetailCfg().getParamMapCfgByTitle(titleIn);

                                      if(paramMapCfg!=null){
                                        dataPenetrate.getConditions().put(paramMapCfg.getVar(), valueIn);
                                      }else{
                                        dataPenetrate.getConditions().put(titleIn, valueIn);
                                      }
                                    }
                                }
                                // A value of "-" never gets a link, and links are added only when
                                // detail display is enabled.
                                if(reportCfg.getReportShowDetailCfg().isEnable() &&!"-".equals(value)){
                                    if(reportCfg.getReportShowDetailCfg().isCustomPenetrate()){//自定义穿透
                                        if(penetrateIn!=null){
                                            // With a custom penetrate, a zero cell is linked only
                                            // if the link's penetrateZeroNumber property is
                                            // "true"; any other value is linked whenever a link
                                            // configuration was found.
                                            if("0".equals(value)){
                                                if(Boolean.valueOf(penetrateIn.getProperties().getProperty("penetrateZeroNumber", "false"))){
                                                    dataObject.setDataPenetrate(dataPenetrate);
                                                }
                                            }else{
                                                dataObject.setDataPenetrate(dataPenetrate);
                                            }
                                        }
                                    }else{//默认穿透平台
                                        //取个明细穿透
                                        if(reportCfg.isInShowDataTitle(title)){//穿透统计列
                                            dataObject.setDataPenetrate(dataPenetrate);
                                        }
                                    }
                                }
                                // 加入穿透
                                if (reportCfg.getFormShowDetailCfg().isEnable()) {
                                    // Form detail display overrides the link with one whose URL
                                    // carries the conditions as a JSON string, again only for
                                    // statistic cells.
                                    if(reportCfg.isInShowDataTitle(title)){//穿透统计列
                                        String urlCondition = dataPenetrate.getConditionsJSONStr();
                                        dataPenetrate.setUrlWithConditionsStr(urlCondition);
                                        dataObject.setDataPenetrate(dataPenetrate);
                                    }
                                }
                                dataObjectInList.add(dataObject);
                            }
                        }
                    }
                    // A column that is not a cross type, has no table code but has a code is a
                    // formula column, computed from the row by ReportCountUtils rather than read
                    // from the SQL result.
                    if(!column.getIsCrossType() && StringUtil.checkNull(column.getTableCode()) && !StringUtil.checkNull(column.getCode())) {//获取动态列
                        DataObject dataObject = new DataObject();
                        try{
                            // A formula that cannot be evaluated fails the whole report with
                            // BusinessException instead of leaving an empty cell.
                            BigDecimal countResult = ReportCountUtils.countColumn(reportCfg, map, column);
                            dataInList.add(String.valueOf(countResult));
                            dataObject.setTitle(column.getTitle());
                            dataObject.setValue(countResult.toString());
                            dataObject.setDisplay(countResult.toString());
                            // The type holds the column code so that sortColumnMethod can locate
                            // this cell in each row.
                            dataObject.setType(column.getCode());//用来排序辨识
                        } catch (Exception e) {
                            logger.error("#report# 公式列公式设置不合法！", e);
                            throw new BusinessException(e);
                        }
                        dataObjectInList.add(dataObject);
                    }
                }
                dataSet.getDataObjectList().add(dataObjectInList);
                dataSet.getDataList().add(dataInList);
            }
            // The chart data is read from the last row's "chartList" entry.
            dataSet.setCharList((List)list.get(list.size()-1).get("chartList"));
        }
        /**
         * 排序行：纵向列排序
         */
        List<List<DataObject>> listValue = sortColumnMethod(dataSet,reportCfg);
        if (CollectionUtils.isNotEmpty(listValue)){
          dataSet.getDataObjectList().clear();
          dataSet.setDataObjectList(listValue);
        }
        //转换DataObject为页面显示数据
        transDisplayValue(reportCfg, dataSet);
        dataSet.setRawDataList(list);
        //XSS漏洞对list中map value处理
        for(Map pMap : dataSet.getRawDataList()){
            for(Map.Entry<String,Object> entryIn:(Set<Map.Entry>) pMap.entrySet()){
                entryIn.setValue(StringEscapeUtils.escapeHtml(entryIn.getValue()==null?"":entryIn.getValue().toString()));
            }
        }
        return dataSet;
    }
    //实现报表DataManager的抽象方法

    @Override
    protected List<Map> getPenetrateResultFromDataSource(ReportCfg reportCfg,
            Map params) {
        // Required by the parent class; returns null here, while getPenetrateData builds its
        // drill-down data directly with FlipInfo paging.
        return null;
    }

    @Override
    protected DataSet getPenetrateDataSetFromResult(ReportCfg reportCfg,
            Map params, List<Map> datalist) {
        // Required by the parent class; returns null here.
        return null;
    }
    /**
     * 获得穿透的数据
     *
     * @param flipInfo
     * @param params
     * @return
     * @throws BusinessException
     */
    @Override
    public FlipInfo getPenetrateData(FlipInfo flipInfo, Map<String, Object> params)
            throws BusinessException {
        // Must run first, because the "reportid" and header title values read below may arrive
        // packed inside "mapinfo".
        convertMapInfo(params);
        // A missing reportid fails with NullPointerException, and a non-numeric one with
        // NumberFormatException.
        Long reportId = Long.valueOf(params.get("reportid").toString());
        FormReportBean formReportBean = formCacheManager.getFormReportBean(reportId);
        ReportCfg reportCfg = formReportBean.getReportCfg();

        List<ColumnCfg> columns = reportCfg.getReportHeadCfg().getHeadList();
        Map reportHeadParams = new HashMap();
        // Copies the value sent for each header column under its title, null when absent, so the
        // SQL manager can filter the detail to the clicked group.
        for (ColumnCfg column : columns) {
            reportHeadParams.put(column.getTitle(), params.get(column.getTitle()));
        }
        params.put("reportHeadParams", reportHeadParams);
       //解析自定义信息 如 用户自定条件

        convertCondition(params);

        // formId, rightId and the parsed conditions are all read from params by
        // getFormReportPenetrateSQL, so they must be set before it is called.
        params.put("formId", formReportBean.getReportDefinition().getFormId());
        reportCfg.getReportHeadCfg();
        // The same rights string both filters the SQL and decides below which fields are shown or
        // masked.
        String rightId = convertFormRight(reportCfg);
        params.put("rightId", rightId);
        //获取SQL语句
        FormReportCfg formReportCfg =initFormReportCfg(reportCfg);
        formReportCfg.setFormManager(formManager);

        Object[] result = formReportSQLManager.getFormReportPenetrateSQL(formReportCfg, params);

        //3.执行查询
        String sql = result[0] != null ? String.valueOf(result[0]) : "";
        List paramObj = result[1] != null ? (List) result[1] : null;
        addInfoLog4Result(sql, paramObj);
        try {
            // The DAO pages the query through flipInfo, and the page rows are read back with
            // flipInfo.getData below.
            sqlReportDataDao.findReportList(sql, paramObj, flipInfo);
        } catch (BusinessException e) {
            addErrorLog4Result(sql, paramObj,e);
            throw new FormReportSQLException(MessageFormat.format("#report#表单统计穿透异常：{0}", sql));
        }
        // title names the show-data column whose cell was clicked; it picks the column used for
        // the value field and its display label.
        String title = params.get("title").toString();
        // The master form table's name holds a form id, so it must parse as a long.
        FormBean formBean = formCacheManager.getForm(Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().
                getMasterFormTableCfg().getName()));
        List datas = transField4FlipinfoByTitle(reportCfg, formBean,flipInfo.getData(),title,rightId);
        flipInfo.setData(datas);

        LinkedHashMap keys = null;
        // keys is passed as null and getDisplayAndName does not read it.
        params.put("curList", getDisplayAndName(reportCfg, title, keys));
        return flipInfo;
    }

  /**
   * Rewrites each drill-down row for display. "id" is copied unchanged; a key that matches a
   * header short title keeps its name; any other key is treated as the clicked show-data column
   * and renamed "r" plus the header count, for example "r2" with two header columns, to match the
   * last name built by getDisplayAndName.
   */
  private List transField4FlipinfoByTitle(ReportCfg reportCfg, FormBean formBean, List<Map> listMap, String title,String rightStr) {
      List newListMap = new ArrayList();
      for (Map map : listMap) {
          Map newMap = new LinkedHashMap();
          for (Map.Entry<String, Object> entryIn : (Set<Map.Entry>) map.entrySet()) {
              String key = String.valueOf(entryIn.getKey());
              Object value = entryIn.getValue();
              ColumnCfg columnCfg = reportCfg.getHeadColumnCfgByshortTitle(key);

              if (!"id".equalsIgnoreCase(key)) {
                  if (columnCfg == null) {
                      columnCfg = reportCfg.getColumnCfgByShowDataTitle(title);
                      key = new StringBuilder("r").append(reportCfg.getReportHeadCfg().getHeadList().size()).toString();
                  }

                  // Fields are resolved by column code; a code with no matching field bean leaves
                  // the value untouched.
                  FormFieldBean fieldBean = formBean.getFieldBeanByName(columnCfg.getCode());

                  if (fieldBean != null) {
                      String filedAuth = FormUtil.getFieldAnthString(formBean, fieldBean, rightStr);
                      // Only fields with browse access are converted to their display value;
                      // fields with any other access level are shown as "*".
                      if (filedAuth.equals(Enums.FieldAccessType.browse.getKey())) {
                          try {
                              if(value!=null){//增加null判断
                                  Object[] objs =  fieldBean.findRealFieldBean().getDisplayValue(value, false);
                                  // The display text is taken from slot 1 of the returned array
                                  // and is used only when it is non-blank; otherwise the stored
                                  // value stays.
                                  if (objs != null && objs[1] != null && !StringUtil.checkNull(objs[1].toString())) {
                                      value = objs[1];
                                  }
                              }
                          } catch (Exception e) {
                              // A failed conversion is logged and the raw value is kept, so one
                              // bad field does not fail the page.
                              logger.error("#report#转换为表单展示值异常", e);
                          }
                      } else {
                          value = "*";
                      }
                  }
              }
              newMap.put(key, value);
          }
          newListMap.add(newMap);
      }
      return newListMap;
  }
    /**
     * 将自定义信息设定到params中
     * @param params
     */
    private void convertCondition(Map<String,Object> params){
        // userCondition wins when both are present; userFastCondition is used only when
        // userCondition is blank.
        String userCondition = ParamUtil.getString(params, "userCondition", "");

        String userFastCondition = ParamUtil.getString(params, "userFastCondition", "");

        String stateCon = ParamUtil.getString(params, "stateCon", "");

        if (StringUtils.isNotBlank(userCondition)) {// 拼用户定义的SQL【求并集的条件】
            params.putAll(FormReportUtils.getStatistics(stateCon, userCondition,null,null,null));//解析
        } else if (StringUtils.isNotBlank(userFastCondition)) {//同上
            //拼快速查询 处理用户定义的字段查询【求交集的条件】
            List<Map<String, Object>> userFastCon = (List<Map<String, Object>>) JSONUtil.parseJSONString(userFastCondition);
            if (CollectionUtils.isNotEmpty(userFastCon)) {
                Map<String, String> m = new HashMap<String, String>();
                for (Map<String, Object> mo : userFastCon) {
                    m.put("["+mo.get("user_fieldName").toString()+"]", (String) Strings.escapeNULL(mo.get("fieldValue"), ""));
                }
                params.put("userFastCon", m);
            } else {
                // An empty parsed list still stores the key, with a null value.
                params.put("userFastCon", null);
            }
            // The parsed field conditions from ReportDesignUtils are merged into params whether or
            // not the list was empty.
            params.putAll(ReportDesignUtils.getUserFieldConditionMap(userFastCondition, stateCon));
        }
      }

  private String convertFormRight(ReportCfg reportCfg) {
    // Joins viewId.displayId pairs with "|", for example entries (v1,d1) and (v3,d3) give
    // "v1.d1|v3.d3"; entries with a blank viewId are skipped. Whether a separator follows an entry
    // depends only on its position in the list.
    StringBuilder rightId = new StringBuilder();
    List<ShowDetailCfg> listdetailCfg = reportCfg.getFormShowDetailCfg().getShowDetailList();
    for (int i = 0; i < listdetailCfg.size(); i++) {
        ShowDetailCfg showDetailCfg = listdetailCfg.get(i);
        if(StringUtils.isNotBlank(showDetailCfg.getViewId())){
            rightId.append(showDetailCfg.getViewId().toString() + "." + showDetailCfg.getDisplayId().toString());
            if(i<(listdetailCfg.size()-1)){
                rightId.append("|");
            }
        }
    }
    return rightId.toString();
  }
    /**
     * 解析stateCon传过来的参数
     * @param params
     */
  private void convertMapInfo(Map<String,Object> params){

    // Expands the packed "mapinfo" string into separate params entries and then removes it. Java
    // escapes are undone first and the "=singiequates=" token becomes a single quote. Pairs are
    // split on ", " and then on "=sepiratior="; for example "a=sepiratior=x=singiequates=y" gives
    // a -> x''y, because escapeSql doubles the quote.
    String mapinfo = params.get("mapinfo")==null?"":params.get("mapinfo").toString();
    mapinfo = StringEscapeUtils.unescapeJava(mapinfo);
    mapinfo = mapinfo.replaceAll("=singiequates=", "'");
    String[] strs = mapinfo.split(", ");
    String key = null;

    for (int i = 0; i < strs.length; i++) {
        String value = "";
        String[] itemstrs = strs[i].split("=sepiratior=");
        key = itemstrs[0];
        // A pair without the separator stores its key with an empty value; a later duplicate key
        // overwrites an earlier one.
        if(itemstrs.length>1){
            value = StringEscapeUtils.escapeSql(itemstrs[1]);
        }

        params.put(key, value);
    }
    params.remove("mapinfo");
  }

  private List<String> getDisplayAndName(ReportCfg reportCfg, String title, LinkedHashMap keys) {
      // Returns two comma-separated lists of the same length, internal names then labels. With
      // header titles A and B and clicked title T they are "id,r0,r1,r2" and "id,A,B,T", matching
      // the keys written by transField4FlipinfoByTitle.
      List<String> cur = new ArrayList<String>(2);
      StringBuilder sDisplay = new StringBuilder();
      StringBuilder sName = new StringBuilder();
      sDisplay.append("id,");
      sName.append("id,");
      int size = reportCfg.getReportHeadCfg().getHeadList().size();
      ColumnCfg columnCfg;
      for (int i = 0; i < size; i++) {
          columnCfg = reportCfg.getReportHeadCfg().getHeadList().get(i);
          sName.append(MessageFormat.format("r{0},", i));
          sDisplay.append(MessageFormat.format("{0},", columnCfg.getTitle()));
      }

      sDisplay.append(title);
      sName.append(MessageFormat.format("r{0},", size));
      // Removes the trailing comma left after "r{size},"; the display list gets no trailing comma
      // because the title is appended last without one.
      sName.deleteCharAt(sName.length() - 1);

      cur.add(sName.toString());
      cur.add(sDisplay.toString());

      return cur;
  }


    /**
     * 根据title获取所属的报表列
     * @param linkTitle
     * @return
     */
    private ColumnCfg getLinkColumn(ReportCfg reportCfg,String linkTitle){
        // Returns the first ColumnCfg object of the first link whose title matches
        // case-insensitively, and sets that object's title to linkTitle before returning it;
        // returns null when nothing matches.
        ColumnCfg columnCfg =null;
        for(LinkCfg linkCfg:reportCfg.getQuerySourceCfg().getLinkList()){
            if(linkCfg.getTitle().equalsIgnoreCase(linkTitle)){
                for(Object object:linkCfg.getObjectList()){
                    if(object instanceof ColumnCfg){
                        columnCfg = (ColumnCfg)object;
                        columnCfg.setTitle(linkTitle);
                        return columnCfg;
                    }
                }
            }
        }
        return columnCfg;
    }
    private List<List<DataObject>> sortColumnMethod(DataSet dataSet,ReportCfg reportCfg){
        // Only the last sort entry whose calc type is "column" takes effect; its code is matched
        // against the type that getDataSetFromResult set on formula cells.
        List<ColumnCfg> sortList = reportCfg.getSortList();
        String sortColumn = "";
        boolean isColumnCount =false;
        List<List<DataObject>> list = new ArrayList<List<DataObject>>();
        String order_by = "";
        if(!CollectionUtils.isEmpty(sortList)){
            for(ColumnCfg cfg :sortList){
                if("column".equals(cfg.getCalcType())){
                    sortColumn = cfg.getCode();
                    order_by = cfg.getProperties().getProperty("order_by");
                    isColumnCount = true;
                }
            }
        }
        if(isColumnCount){
            List<List<DataObject>> dataObjectInList= dataSet.getDataObjectList();
            // index is declared outside the row loop, so a row with no matching cell reuses the
            // previous row's index, or 0 for the first row.
            Integer index = 0;
            List<DataSortList> s = new ArrayList<DataSortList>();
            for(int i=0;i<dataObjectInList.size();i++){
                List<DataObject> dataList = dataObjectInList.get(i);
                for(int j=0;j<dataList.size();j++){
                    if(sortColumn.equals(dataList.get(j).getType())){
                        index = j;
                        break;
                    }
                }
                DataSortList sl = new DataSortList();
                sl.setDataList(dataList);
                sl.setCompareIndex(index.toString());
                sl.setSortType(order_by);
                s.add(sl);
            }
            // The order comes from DataSortList's comparison on the cell at compareIndex, using
            // the order_by property as sort type.
            Collections.sort(s);
            for(int i = 0;i<s.size();i++){
                list.add(s.get(i).getDataList());
            }
            return list;
        }
        return null;
    }
    /**
     * Renames each row's keys from short titles to configured column titles, keeping keys with no
     * matching column. For date-typed columns the literal text of the date format (every piece
     * that is not a DataEnum) is joined, and a value equal to exactly that text is stored as null;
     * for example format pieces YEAR, "-", MONTH give "-".
     */
    private List transTitle(ReportCfg reportCfg,List<Map> list) throws BusinessException {
        List newList = new ArrayList();
        StringBuilder connectionStr = new StringBuilder();
        for(Map map:list){
            Map newMap = new LinkedHashMap();
            for (Map.Entry<String, Object> entryIn : (Set<Map.Entry>) map.entrySet()) {
                ColumnCfg columnCfg = reportCfg.getColumnCfgByshortTitle(entryIn.getKey());
                if(columnCfg==null){
                    newMap.put(entryIn.getKey(), entryIn.getValue());
                }else{
                    if(!StringUtil.checkNull(columnCfg.getDateType())){//过滤多列日期精度
                        ArrayList<Object> format = DataFormat.getDataFormat(columnCfg);
                        for(Object o:format){
                            if(!(o instanceof DataEnum)){
                                connectionStr.append(o);
                            }
                        }
                    }
                    if(entryIn.getValue()!=null && entryIn.getValue().toString().equals(connectionStr.toString())) {
                        newMap.put(columnCfg.getTitle(), null);
                    }else{
                        newMap.put(columnCfg.getTitle(), entryIn.getValue());
                    }
                }
                // Clears the joined literal text after each entry, so one column's date format
                // never affects the next.
                connectionStr.setLength(0);
            }
            newList.add(newMap);
        }
        return newList;
    }


    /**
     * 处理要显示的值,如枚举值代表的含义、日期显示格式等
     * @param reportCfg
     * @param dataSet
     */
    private void transDisplayValue(ReportCfg reportCfg,DataSet dataSet) throws BusinessException{
        //通过报表配置获取表单基础信息
        FormBean form = null;
        // num is the largest decimal count among shown columns and stays 0 when the report has no
        // master form table.
        Integer num = 0;
        TableCfg masterFormTableCfg = reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg();
        if(masterFormTableCfg != null){
          form = formCacheManager.getForm(Long.valueOf(masterFormTableCfg.getName()));
            //获得显示列中小数位数的最大值
            num = ReportUtils.getMaxNum(form, reportCfg.filterShowDataList());
        }
        // i is the cell position within each row; it runs across the header columns and then
        // continues across the cross show-data columns, matching the order in which
        // getDataSetFromResult built each row's DataObjects.
        int i = 0;
        for (ColumnCfg columnHead : reportCfg.getReportHeadCfg().getHeadList()) {
            ColumnCfg columnCfg = columnHead;
            if(columnCfg.isLink()){
                // A linked header column is replaced by the column from its link definition, whose
                // code names the form field.
                columnCfg = getLinkColumn(reportCfg,columnCfg.getCode());//如果是关联项就找到该关联项
            }
            FormFieldBean fieldBean = form.getFieldBeanByName(columnCfg.getCode());
            for (int j = 0; j < dataSet.getDataObjectList().size(); j++) {
                List<DataObject> dataObjList = (List<DataObject>) dataSet.getDataObjectList().get(j);
                String value = dataObjList.get(i).getValue();
                try {
                    if(checkValueNotNull(columnCfg, fieldBean, value)){
                        if(!StringUtil.checkNull(value.trim())){
                                Object[] objs =  fieldBean.findRealFieldBean().getDisplayValue(value, false);
                                if (objs != null && objs[1] != null && !StringUtil.checkNull(objs[1].toString())) {
                                    String newValue = objs[1].toString();
                                    // The value list keeps the raw number for a decimal field with
                                    // no enum, while the DataObject display still gets the
                                    // converted text.
                                    if(!(fieldBean.getEnumId()==(0L) && Enums.FieldType.DECIMAL.getKey().equalsIgnoreCase(fieldBean.getFieldType()))){//过滤为连接数字类型
                                      ((List<String>) dataSet.getDataList().get(j)).set(i, newValue);
                                    }
                                    ((DataObject)((List<DataObject>)dataSet.getDataObjectList().get(j)).get(i)).setDisplay(newValue);
                                }
                        }
                    }
                } catch (Exception e) {
                    // Conversion errors are logged per cell and the loop continues, leaving that
                    // cell's previous value.
                    logger.error("#report#转换为表单展示值异常", e);
                }
            }
            i++;
        }
        for (ColumnCfg columnShowData : reportCfg.filterShowDataAsCrossList()) {
            ColumnCfg columnCfg = columnShowData;
            if(columnCfg.isLink()){
                columnCfg = getLinkColumn(reportCfg, columnCfg.getCode());
            }

            // Columns whose calc type is change or count are left with the display set when the
            // row was built.
            if(!ReportEnums.CalcOperatorOtherEnum.change.getKey().equals(columnCfg.getCalcType()) && !CalcOperatorEnum.count.getValue().equalsIgnoreCase(columnCfg.getCalcType())){//过滤掉关联项 过滤掉公式列
                for (int j = 0; j < dataSet.getDataObjectList().size(); j++) {
                    List<DataObject> dataObjList = (List<DataObject>) dataSet.getDataObjectList().get(j);
                    String value = dataObjList.get(i).getValue();
                    if (value != null) {
                        String format;
                        String newValue = value;
                        if(SumTypeEnum.column.getValue().equals(columnCfg.getType())){
                            // A column summary that is a count is always shown as a whole number,
                            // while other column summaries use the widest decimal count of the
                            // report.
                            if(ReportEnums.CalculationType.count.getKey().equals(columnCfg.getCode())){//列汇总特殊处理计数不带小数位
                                format ="##0";
                            }else{
                                format = ReportUtils.getColumFormat(columnCfg, num);
                            }
                        }else{
                            // 获取字段的尺寸大小
                            FormFieldBean fieldBean = form.getFieldBeanByName(columnCfg.getCode());
                            // Otherwise the field's own decimal places drive the format; the digit
                            // count must parse as an integer.
                            format = ReportUtils.getColumFormat(columnCfg, Integer.parseInt(fieldBean.getDigitNum()));
                            if("%".equalsIgnoreCase(fieldBean.findRealFieldBean().getFormatType()) || "##,###,###0".equalsIgnoreCase(fieldBean.findRealFieldBean().getFormatType())){//添加百分比 、数字三位分割的格式
                                if("%".equalsIgnoreCase(fieldBean.findRealFieldBean().getFormatType())){//百分比
                                    // For a percent field the last two characters are replaced by
                                    // "%": if the format were "##0.00" it becomes "##0.%", and the
                                    // check below then strips the dot to give "##0%".
                                    format =format.substring(0, format.length()-2)+"%";
                                }else if("##,###,###0".equalsIgnoreCase(fieldBean.findRealFieldBean().getFormatType())){//数字三位分割的格式
                                    // Prefixing "," turns on grouping in DecimalFormat, so 1234567
                                    // prints as 1,234,567.
                                    format = ","+format;
                                }
                                if(format.endsWith(".%")){
                                    format = format.replace(".", "");
                                }
                            }

                        }
                        //设置显示格式
                        dataObjList.get(i).setFormat(format);
                        DecimalFormat df = new DecimalFormat(format);
                        try{
                            // A value that does not parse as a double keeps its raw text as
                            // display, and the error is logged.
                            newValue = df.format(Double.valueOf(value)).toString();
                        }catch(Exception e){
                          logger.error("#report#列汇总转换为表单展示值异常", e);
                        }
                        dataObjList.get(i).setDisplay(newValue);
                    }
                }
            }
            i++;
        }
    }
    /**
     * 判断值是否为空
     * @param columnCfgIn
     * @param fieldBean
     * @param valuei
     * @return
     */
    private boolean checkValueNotNull(ColumnCfg columnCfgIn,FormFieldBean fieldBean,String valuei){
        // Conversion applies only when a field bean exists, the column is not flagged by
        // isNotDayColumn, and the value is non-null.
        if(fieldBean!=null && !columnCfgIn.isNotDayColumn() && valuei!=null){
            return true;
        }
        return false;
    }
    private List<List<DataHead>> getDataHeadList(ReportCfg reportCfg){
        // Builds a single header row with every cell spanning one row and one column; x positions
        // run 0, 1, 2 and so on across header columns and then show-data columns.
        List<List<DataHead>> dataHeadList = new ArrayList<List<DataHead>>();
        List<DataHead> dataHeadInList = new ArrayList<DataHead>();
        int i = 0;
        for (ColumnCfg columnCfg : reportCfg.getReportHeadCfg().getHeadList()) {
          DataHead dataHead = new DataHead();
          dataHead.setColSpan(1);
          dataHead.setRowSpan(1);
          dataHead.setyPosition(0);
          dataHead.setxPosition(i++);
          dataHead.setTitle(columnCfg.getTitle());
          dataHeadInList.add(dataHead);
        }
        for (ColumnCfg columnCfg :reportCfg.getShowDataList()) {
          DataHead dataHead = new DataHead();
          dataHead.setColSpan(1);
          dataHead.setRowSpan(1);
          dataHead.setyPosition(0);
          dataHead.setxPosition(i++);
          dataHead.setTitle(columnCfg.getTitle());
          dataHeadInList.add(dataHead);
        }
        // The outer list holds header rows; only one is ever added here.
        dataHeadList.add(dataHeadInList);
        return dataHeadList;
    }

}
