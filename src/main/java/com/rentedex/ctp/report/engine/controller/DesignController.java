/*
 * Serves the report designer's web pages and downloads: each public handler reads request
 * parameters, consults the injected managers or beans fetched from AppContext, and either fills a
 * ModelAndView for a view under ctp/report/engine/design or writes straight to the response and
 * returns null. The only state shared between handlers is the five managers injected through the
 * setters. index builds the category drop-down by grouping categories by parent and walking them
 * with recursionTree and getText. performanceReport runs a design and compares its row count,
 * column count and elapsed time with configured limits. exportSQL, downloadTemplate and
 * systemReportXML stream SQL text, a zip template and design XML.
 */
package com.rentedex.ctp.report.engine.controller;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.PerformanceConfig;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.encrypt.CoderFactory;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.report.category.manager.ReportCategoryHelper;
import com.rentedex.ctp.report.category.manager.ReportCategoryManager;
import com.rentedex.ctp.report.category.po.ReportCategory;
import com.rentedex.ctp.report.engine.api.ReportConstants.DesignType;
import com.rentedex.ctp.report.engine.api.bean.TableBean;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.api.bo.ReportResult;
import com.rentedex.ctp.report.engine.api.interfaces.ReportAppCategoryManager;
import com.rentedex.ctp.report.engine.api.manager.ReportApi;
import com.rentedex.ctp.report.engine.bean.AbstractStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.Field;
import com.rentedex.ctp.report.engine.bean.MultStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.QueryDesignBean;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.bean.StatsField;
import com.rentedex.ctp.report.engine.bean.SystemReportDesign;
import com.rentedex.ctp.report.engine.dao.SQLDao.SQLEntity;
import com.rentedex.ctp.report.engine.enums.CalcType;
import com.rentedex.ctp.report.engine.enums.SystemFlag;
import com.rentedex.ctp.report.engine.manager.AbstractReportResultManager;
import com.rentedex.ctp.report.engine.manager.DataSourceManager;
import com.rentedex.ctp.report.engine.manager.DesignManager;
import com.rentedex.ctp.report.engine.manager.QueryManager;
import com.rentedex.ctp.report.engine.manager.ReportIndexManager;
import com.rentedex.ctp.report.engine.manager.ReportTplManager;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.po.ReportIndex;
import com.rentedex.ctp.report.engine.util.StatsUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.SetContentType;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.logging.Log;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every handler dereferences the injected managers without null checks, so all setters must have
 * been called before any request is handled.
 */
public class DesignController extends BaseController {

    /**
     * Used by the two download handlers; systemReportXML logs through the inherited logger
     * instead.
     */
    private static final Log LOG = CtpLogFactory.getLog(DesignController.class);

    /**
     * Resolves the per-category ReportAppCategoryManager (permissions, source types, app
     * properties) and the table lists for data-source pages.
     */
    private DataSourceManager dataSourceManager;

    /**
     * Loads ReportDesign records and parses them into query, stats or multi-stats design beans.
     */
    private DesignManager designManager;

    /**
     * Used only by updateSummary to load the summary index being edited.
     */
    private ReportIndexManager reportIndexManager;

    /**
     * Used only by index to fetch the account's category tree.
     */
    private ReportCategoryManager reportCategoryManager;

    /**
     * Used only by downloadTemplate to resolve a template id to a display name and zip file.
     */
    private ReportTplManager reportTplManager;

    public void setDataSourceManager(DataSourceManager dataSourceManager) {
        this.dataSourceManager = dataSourceManager;
    }

    public void setReportTplManager(ReportTplManager reportTplManager) {
        this.reportTplManager = reportTplManager;
    }

    public void setDesignManager(DesignManager designManager) {
        this.designManager = designManager;
    }

    public void setReportIndexManager(ReportIndexManager reportIndexManager) {
        this.reportIndexManager = reportIndexManager;
    }

    public void setReportCategoryManager(ReportCategoryManager reportCategoryManager) {
        this.reportCategoryManager = reportCategoryManager;
    }

    /**
     * Shows the designer home page only when the category's app manager grants report authority
     * for categoryId; otherwise it returns the noauth view.
     */
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {

        String category = request.getParameter("category");
        String categoryId = request.getParameter("categoryId");
        ModelAndView mv = null;
        //判断当前用户是否含有权限
        ReportAppCategoryManager reportApp = dataSourceManager.getReportAppCategoryManager(category);
        Boolean hasAuth = reportApp.hasReportAuth(categoryId, AppContext.getCurrentUser());
        // A null answer from hasReportAuth is treated the same as false.
        if (null != hasAuth && hasAuth) {
            mv = new ModelAndView("ctp/report/engine/design/index");
            //先获取report目录树
            List<ReportCategory> list = reportCategoryManager.findReportCategoryByAccountId(AppContext.currentAccountId());
            StringBuilder sb = new StringBuilder();
            // Groups categories by parentId, and the linked map keeps the order of the query; for
            // example categories 1(root child), 2(parent 1), 3(parent 1) give {ROOT_ID:[1],
            // 1:[2,3]}.
            Map<Long, List<ReportCategory>> map = Maps.newLinkedHashMap();
            for (ReportCategory vReportCategory : list) {
                Long parentId = vReportCategory.getParentId();
                List<ReportCategory> tmp = map.get(parentId);
                if (tmp == null) {
                    tmp = Lists.newArrayList();
                    map.put(parentId, tmp);
                }
                tmp.add(vReportCategory);
            }
            // Only children of ROOT_ID start the tree, so a category whose chain of parents never
            // reaches the root is never rendered; with no root children the options string stays
            // empty and reportCategory is not set.
            List<ReportCategory> level2 = map.get(ReportCategory.ROOT_ID);
            if (CollectionUtils.isNotEmpty(level2)) {
                int len = level2.size();
                for (int i = 0; i < len; i++) {
                    ReportCategory vReportCategory = level2.get(i);
                    // The first top-level category becomes the default value the page selects.
                    if (i == 0) {
                        mv.addObject("reportCategory", vReportCategory.getId());
                    }
                    sb.append(String.format("<option value=\"%s\" title=\"%s\">%s</option>",
                        vReportCategory.getId(), Strings.toHTML(ReportCategoryHelper.showReportCategoryName(vReportCategory)),
                        getText(vReportCategory, 0)));
                    // Passing null as the selected id means an option gets the selected attribute
                    // only if its id equals null.
                    recursionTree(vReportCategory, sb, map, null, 1);
                }
            }

            mv.addObject("showModules", reportApp.getDesignShowModules());
            mv.addObject("options", sb.toString());
            mv.addObject("simulationEnable", false);
            // Both flags are true only when the category parameter equals "cap4biz", ignoring
            // case.
            mv.addObject("useCap4Tpl", "cap4biz".equalsIgnoreCase(category));
            mv.addObject("cap4Hidden", "cap4biz".equalsIgnoreCase(category));
            mv.addObject("appProperties", dataSourceManager.getReportAppCategoryManager(category).getAppProperties());
        }else{
            mv = new ModelAndView("ctp/report/engine/design/noauth");
        }
        return mv;
    }

    /**
     * Appends options depth-first in preorder, so each category's option is followed directly by
     * its descendants, indented by level; e.g. root child A, its child B and B's child C render at
     * levels 0, 1 and 2.
     */
    private void recursionTree(ReportCategory current, StringBuilder sb, Map<Long, List<ReportCategory>> map, Long parentId, int level) {
        // Categories with no children have no map entry, which ends the recursion.
        if (!map.containsKey(current.getId())) {
            return;
        }
        List<ReportCategory> children = map.get(current.getId());
        for (ReportCategory category : children) {
            // The one child whose id equals parentId is marked as the selected option.
            if (ObjectUtils.equals(category.getId(), parentId)) {
                sb.append(String.format("<option value=\"%s\" title=\"%s\" selected>%s</option>", category.getId(),
                    Strings.toHTML(ReportCategoryHelper.showReportCategoryName(category)), getText(category, level)));
            } else {
                sb.append(String.format("<option value=\"%s\" title=\"%s\">%s</option>", category.getId(),
                    Strings.toHTML(ReportCategoryHelper.showReportCategoryName(category)), getText(category, level)));
            }
            recursionTree(category, sb, map, parentId, level + 1);
        }
    }

    /**
     * Prefixes four non-breaking spaces per level before the HTML-escaped name; level 2 gives
     * eight, level 0 none.
     */
    private String getText(ReportCategory category, int level) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; i++) {
            sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
        }
        sb.append(Strings.toHTML(ReportCategoryHelper.showReportCategoryName(category)));
        return sb.toString();
    }

    /**
     * Maps the module and page parameters onto the view path
     * ctp/report/engine/design/{module}/{page}; missing parameters default to "" and so yield an
     * empty path segment.
     */
    public ModelAndView bridge(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String module = ReqUtil.getString(request, "module", "");
        String page = ReqUtil.getString(request, "page", "");
        // Any module or page containing ".." is rejected with a BusinessException before the view
        // name is built.
        if (module.contains("..") || page.contains("..")) {
            throw new BusinessException("非法请求！");
        }
        return new ModelAndView(String.format("ctp/report/engine/design/%s/%s", module, page));
    }

    /**
     * Passes the category's table list as JSON and its source types to the query data-source page.
     */
    public ModelAndView queryDataSource(HttpServletRequest req, HttpServletResponse resp) throws BusinessException {
        ModelAndView mav = new ModelAndView("ctp/report/engine/design/query/queryDataSource");
        String category = req.getParameter("category");
        String categoryId = req.getParameter("categoryId");
        mav.addObject("tables",
            JSONUtil.toJSONString(dataSourceManager.findTableList(category, categoryId)));
        mav.addObject("sourceTypes", dataSourceManager.getReportAppCategoryManager(category).getReportAppSourceType());
        return mav;
    }

    /**
     * Passes the tables both as JSON and as an entityId-to-name map in list order; duplicate
     * entity ids collapse to the last name in the map while the JSON keeps every table.
     */
    public ModelAndView statsDataSource(HttpServletRequest req, HttpServletResponse resp) throws BusinessException {
        ModelAndView mav = new ModelAndView("ctp/report/engine/design/stats/statsDataSource");
        String category = req.getParameter("category");
        String categoryId = req.getParameter("categoryId");
        List<TableBean> tables = dataSourceManager.findTableList(category, categoryId);
        Map<Long, String> map = new LinkedHashMap<Long, String>();
        for(TableBean table : tables){
            map.put(table.getEntityId(), table.getEntityName());
        }
        mav.addObject("map", map);
        mav.addObject("tables", JSONUtil.toJSONString(tables));
        mav.addObject("sourceTypes", dataSourceManager.getReportAppCategoryManager(category).getReportAppSourceType());
        return mav;
    }

    /**
     * Lists the ordinary, multi-dimensional and scheduled stats designs of a category for batch
     * summary creation, each with id, title, type and, when its bean parses, its stats fields.
     */
    public ModelAndView newSummaryBatch(HttpServletRequest req, HttpServletResponse resp) throws BusinessException {
        ModelAndView mav = new ModelAndView("ctp/report/engine/design/summary/newSummaryBatch");
        String category = req.getParameter("category");
        String categoryId = req.getParameter("categoryId");
        //查询普通的统计，多维透视表统计和定时刷新统计
        List<ReportDesign> designList = designManager.findDesignByType(category, categoryId, DesignType.STATISTICS.name()
            , DesignType.MULTSTATS.name(), DesignType.SCHEDULEDSTATS.name());
        List<Map<String, Object>> result = Lists.newArrayList();
        Map<DesignType, Map<String, Object>> designTypes = new EnumMap<DesignType, Map<String, Object>>(DesignType.class);
        for (ReportDesign rd : designList) {
            Map<String, Object> map = Maps.newHashMap();
            map.put("id", rd.getId());
            map.put("title", rd.getTitle());
            AbstractStatsDesignBean sbean = null;
            // The stored type string is converted with valueOf, which throws for a name that is
            // not a DesignType constant.
            DesignType designType = DesignType.valueOf(rd.getDesignType());
            if (DesignType.STATISTICS.equals(designType)) {
                sbean = designManager.getStatsDesignBean(rd);
            } else if (DesignType.MULTSTATS.equals(designType) || DesignType.SCHEDULEDSTATS.equals(designType)) {
                sbean = designManager.getMultstatsDesignBean(rd);
            }
            // A design whose bean comes back null is still listed, only without statsFields and
            // without contributing a type option.
            if (sbean != null) {
                map.put("statsFields", sbean.getStatsFields(true));
                // The first design of each type adds a value/name option; being an EnumMap,
                // designTypes.values() follows enum declaration order, not the order of the
                // designs.
                if (!designTypes.containsKey(designType)) {
                    Map<String, Object> element = Maps.newHashMap();
                    element.put("value", designType.name());
                    element.put("name", ResourceUtil.getString(designType.getI18n()));
                    designTypes.put(designType, element);
                }
            }
            map.put("designType", designType);
            result.add(map);
        }
        mav.addObject("result", JSONUtil.toJSONString(result));
        mav.addObject("designTypes", JSONUtil.toJSONString(designTypes.values()));
        return mav;
    }

    /**
     * Opens the edit page of a saved summary index; a missing or non-numeric rptIndexId makes
     * Long.valueOf throw before any lookup.
     */
    public ModelAndView updateSummary(HttpServletRequest req, HttpServletResponse resp) throws BusinessException {
        ModelAndView mav = new ModelAndView("ctp/report/engine/design/summary/updateSummary");
        String rptIndexId = req.getParameter("rptIndexId");
        ReportIndex reportIndex = reportIndexManager.getReportIndex(Long.valueOf(rptIndexId));
        if (reportIndex != null) {
            // Only the member who created the index may edit it; anyone else gets the page with
            // just a refusal message.
            if (AppContext.currentUserId() == reportIndex.getCreateMember().longValue()) {
                ReportDesign reportDesign = designManager.getReportDesign(reportIndex.getReportDesignId());
                mav.addObject("rptDesignId", reportIndex.getReportDesignId());
                mav.addObject("rptDesignTitle", reportDesign.getTitle());
                mav.addObject("designType", reportDesign.getDesignType());
                mav.addObject("indexTitle", reportIndex.getTitle());
                mav.addObject("indexFieldInfo", reportIndex.getIndexFieldInfo());
                String conStyle = reportIndex.getConStyle();
                // A blank stored style falls back to "[]", so the page always receives a JSON
                // array.
                mav.addObject("conStyle", StringUtils.isNotBlank(conStyle) ? conStyle : "[]");
                DesignType designType = DesignType.valueOf(reportDesign.getDesignType());
                // Both branches build fieldMap the same way, from the stats fields of the parsed
                // bean.
                if (DesignType.STATISTICS.equals(designType)) {
                	StatsDesignBean sbean = designManager.getStatsDesignBean(reportDesign);
                	List<DisplayField> statsFields = sbean.getStatsFields(true);
                    Map<String,Field> fields = new HashMap<String, Field>();
                    for(DisplayField displayField : statsFields){
                        if(displayField instanceof StatsField){
                            StatsField statsField = (StatsField) displayField;
                            String calcType = statsField.getCalcType();
                            // Only stats fields computed with earliest, latest, tmax or tmin get
                            // their source Field added to fieldMap, keyed by the display field's
                            // key.
                            if(CalcType.earliest.name().equals(calcType) || CalcType.latest.name().equals(calcType)
                                    || StringUtils.equals(CalcType.tmax.name(),calcType) || StringUtils.equals(CalcType.tmin.name(),calcType)){
                                Field field = sbean.getField(displayField);
                                fields.put(displayField.key(),field);
                            }
                        }
                    }
                    mav.addObject("fieldMap", JSONUtil.toJSONString(fields));
                    mav.addObject("statsFields", JSONUtil.toJSONString(statsFields));
                } else {
                    MultStatsDesignBean multBean = designManager.getMultstatsDesignBean(reportDesign);
                    List<DisplayField> statsFields = multBean.getStatsFields(true);
                    Map<String,Field> fields = new HashMap<String, Field>();
                    for(DisplayField displayField : statsFields){
                        if(displayField instanceof StatsField){
                            StatsField statsField = (StatsField) displayField;
                            String calcType = statsField.getCalcType();
                            if(CalcType.earliest.name().equals(calcType) || CalcType.latest.name().equals(calcType)
                                    || StringUtils.equals(CalcType.tmax.name(),calcType) || StringUtils.equals(CalcType.tmin.name(),calcType)){
                                Field field = multBean.getField(displayField);
                                fields.put(displayField.key(),field);
                            }
                        }
                    }
                    mav.addObject("fieldMap", JSONUtil.toJSONString(fields));
                    mav.addObject("statsFields", JSONUtil.toJSONString(multBean.getStatsFields(true)));
                }
                mav.addObject("cap4Hidden", "cap4biz".equalsIgnoreCase(reportIndex.getCategory()));
            } else {
                mav.addObject("msg", "你没有修改权限！");
            }
        } else {
            mav.addObject("msg", "获取报表定义信息为空：" + rptIndexId);
        }
        return mav;
    }

    /**
     * Runs a design once and reports its row count, column count and elapsed milliseconds; the
     * timing spans design loading and data fetching, and an unrecognised design type leaves rows
     * and columns at 0.
     */
    public ModelAndView performanceReport(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        ModelAndView mav = new ModelAndView("ctp/report/engine/design/common/performanceReport");
        long start = System.currentTimeMillis();
        Long designId = ReqUtil.getLong(request, "designId");
        ReportDesign reportDesign = designManager.getReportDesign(designId);
        if (null == reportDesign) {
            throw new BusinessException(ResourceUtil.getString("reportengine.design.has.not.exist"));
        }
        int rows = 0;
        int columns = 0;
        if (DesignType.QUERY.name().equals(reportDesign.getDesignType())) {
            ReportQueryParams queryParams = new ReportQueryParams();
            // Page 0 with size 1 and needTotal asks for the total count while fetching a single
            // row, and rows is read from the result's "total" entry.
            queryParams.put("page",0);
            queryParams.put("size",1);
            queryParams.put("needTotal",true);
            queryParams.put("designId",designId);
            queryParams.put("userId",AppContext.currentUserId());
            ReportApi reportApi = (ReportApi) AppContext.getBean("reportApi");
            ReportResult result = reportApi.findResult(queryParams);
            rows = MapUtils.getInteger(result, "total");
            QueryDesignBean queryDesignBean = designManager.getQueryDesignBean(reportDesign);
            // For query designs the column count is simply the number of display fields.
            columns = queryDesignBean.getDisplayFields().size();
        } else if (DesignType.STATISTICS.name().equals(reportDesign.getDesignType())) {
            StatsDesignBean statsDesignBean = designManager.getStatsDesignBean(reportDesign);
            ReportQueryParams queryParams = new ReportQueryParams();
            AbstractReportResultManager resultManager = (AbstractReportResultManager) AppContext.getBean("statsManager");
            // In cross mode result[0] holds the column-header values and result[1] the data rows;
            // columns = visible row headers + stats fields × header values, e.g. 2 + 3 × 4 = 14.
            if (statsDesignBean.isCross()) {
                Object[] result = resultManager.getCrossStatsData(statsDesignBean, queryParams);
                columns = StatsUtil.filterHide(statsDesignBean.getRowHeaders()).size();
                List<DisplayField> showFields = statsDesignBean.getStatsFields(false);
                columns += showFields.size() * ((List<String>) result[0]).size();
                // 需要合并的列 +1
                if (statsDesignBean.isColumnMerge()) {
                    // With column merge on, each stats field not excluded from merging adds one
                    // more column, so two such fields in the example above give 16.
                    for (DisplayField displayField : showFields) {
                        if (!statsDesignBean.isExcludeMerge(displayField)) {
                            columns ++;
                        }
                    }
                }
                rows = ((List<List<String>>) result[1]).size();
            } else {
                // In flat mode every row header counts, hidden or not, plus one column per stats
                // field.
                List<Map<String, Object>> list = resultManager.getStatsData(statsDesignBean, queryParams);
                rows = list.size();
                columns = statsDesignBean.getRowHeaders().size();
                columns += statsDesignBean.getStatsFields(false).size();
            }
        } else if (DesignType.MULTSTATS.name().equals(reportDesign.getDesignType()) || DesignType.SCHEDULEDSTATS.name().equals(reportDesign.getDesignType())) {
            // Scheduled stats are measured exactly like multi-dimensional stats, through the
            // multstatsManager bean.
            MultStatsDesignBean multstatsDesignBean = designManager.getMultstatsDesignBean(reportDesign);
            AbstractReportResultManager resultManager = (AbstractReportResultManager) AppContext.getBean("multstatsManager");
            ReportQueryParams queryParams = new ReportQueryParams();
            if (multstatsDesignBean.isCross()) {
                Object[] result = resultManager.getCrossStatsData(multstatsDesignBean, queryParams);
                columns = StatsUtil.filterHide(multstatsDesignBean.getRowHeaders()).size();
                List<DisplayField> showFields = multstatsDesignBean.getStatsFields(false);
                columns += showFields.size() * ((List) result[0]).size();
                // 需要合并的列 +1
                if (multstatsDesignBean.isColumnMerge()) {
                    for (DisplayField displayField : showFields) {
                        if (!multstatsDesignBean.isExcludeMerge(displayField)) {
                            columns ++;
                        }
                    }
                }
                rows = ((List<Map<String, Object>>) result[1]).size();
            } else {
                List<Map<String, Object>> list = resultManager.getStatsData(multstatsDesignBean, queryParams);
                rows = list.size();
                columns = multstatsDesignBean.getRowHeaders().size();
                columns += multstatsDesignBean.getStatsFields(false).size();
            }
        }
        long totalTimes = System.currentTimeMillis() - start;
        mav.addObject("rows", rows);
        mav.addObject("columns", columns);
        mav.addObject("totalTimes", totalTimes);
        SystemProperties properties = SystemProperties.getInstance();
        // The row and column limits are read as strings and parsed, so a missing or non-numeric
        // value makes Integer.valueOf throw.
        int maxRows = Integer.valueOf(PerformanceConfig.getInstance().getConfig("report.result.maximum"));
        int maxColumns = Integer.valueOf(PerformanceConfig.getInstance().getConfig("report.result.maxcolumn"));
        // maxTime is compared with totalTimes, which is in milliseconds.
        int maxTime = properties.getIntegerProperty("report.result.maxtime");
        mav.addObject("maxRows", maxRows);
        mav.addObject("maxColumns", maxColumns);
        mav.addObject("maxTime", maxTime);
        // The alert is raised only when a value strictly exceeds its limit; a value equal to the
        // limit does not trigger it.
        mav.addObject("alert", rows > maxRows || columns > maxColumns || totalTimes > maxTime);
        mav.addObject("designId", designId);
        return mav;
    }

    @SetContentType
    public ModelAndView exportSQL(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        Long designId = ReqUtil.getLong(request, "designId");
        ReportDesign reportDesign = designManager.getReportDesign(designId);
        if (null == reportDesign) {
            throw new BusinessException(ResourceUtil.getString("reportengine.design.has.not.exist"));
        }
        String designType = reportDesign.getDesignType();
        List<String> list = Lists.newArrayList();
        // An empty parameter set is passed, so the SQL is generated with no request-specific
        // filters.
        ReportQueryParams queryParams = new ReportQueryParams();
        if (DesignType.QUERY.name().equals(designType)) {
            QueryManager queryManager = (QueryManager) AppContext.getBean("queryManager");
            List<SQLEntity> sqlEntitis = queryManager.findSQLEntity(reportDesign, queryParams);
            for (SQLEntity sqlEntity : sqlEntitis) {
                list.add(sqlEntity.getSql());
            }
        } else if (DesignType.STATISTICS.name().equals(designType)) {
            AbstractReportResultManager resultManager = (AbstractReportResultManager) AppContext.getBean("statsManager");
            List<SQLEntity> sqlEntities = resultManager.findSQLEntity(reportDesign, queryParams);
            for (SQLEntity sqlEntity : sqlEntities) {
                list.add(sqlEntity.getSql());
            }
        } else if (DesignType.MULTSTATS.name().equals(designType) || DesignType.SCHEDULEDSTATS.name().equals(designType)) {
            AbstractReportResultManager resultManager = (AbstractReportResultManager) AppContext.getBean("multstatsManager");
            List<SQLEntity> sqlEntities = resultManager.findSQLEntity(reportDesign, queryParams);
            for (SQLEntity sqlEntity : sqlEntities) {
                list.add(sqlEntity.getSql());
            }
        }
        try {
            response.setContentType("application/octet-stream;charset=UTF-8");
            // The file name is title_date, URL-encoded as UTF-8 (spaces become "+"), with ".sql"
            // appended after encoding.
            response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(reportDesign.getTitle() + "_" + DateUtil.format(new Date()), "UTF-8") + ".sql");
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(response.getOutputStream())));
            for (String sql : list) {
                writer.print(sql);
                writer.print(";");
                writer.println();
            }
            // The writer is flushed but not closed, and null is returned because the response body
            // has already been written.
            writer.flush();
        } catch (Exception e) {
            // Errors whose class simple name is ClientAbortException are treated as the client
            // leaving and are not logged.
            if(!"ClientAbortException".equals(e.getClass().getSimpleName())){
                LOG.error("导出SQL出现致命错误！", e);
            }
        }
        return null;
    }

    @SetContentType
    public ModelAndView downloadTemplate(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        Long templateId = ReqUtil.getLong(request, "templateId");
        FileInputStream in = null;
        OutputStream out = null;
        try {
            Pair<String, File> fileInfo = reportTplManager.getZipFile(templateId);
            response.setContentType("application/octet-stream;charset=UTF-8");
            response.addHeader("Content-Disposition",
                "attachment;filename=" + URLEncoder.encode(fileInfo.getLeft(), "UTF-8") + ".zip");
            in = new FileInputStream(fileInfo.getRight());
            out = response.getOutputStream();
            CoderFactory.getInstance().download(in, out);
        } catch (Exception e) {
            if ("ClientAbortException".equals(e.getClass().getSimpleName())) {
                // Returning from the catch block still runs the finally block, so both streams are
                // closed in every path.
                return null;
            }
            LOG.error("导出模版错误！", e);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        return null;
    }

    /**
     * Only returns the simulation view; no data is attached.
     */
    public ModelAndView simulation(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        return new ModelAndView("ctp/report/engine/design/common/simulation");
    }

    /**
     * 获取系统预设报表定义 xml;
     */
    public ModelAndView systemReportXML(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
        // Renders the listed designs as system preset definitions in one XML document; designId is
        // a comma-separated id list, and a blank value gets a plain-text message and no XML.
        String designIds = ReqUtil.getString(request, "designId", "");
        if(Strings.isBlank(designIds)){
            try {
                super.rendText(response, "designId不能为空!");
            } catch (IOException e) {
                logger.error("", e);
            }
            return null;
        }
        // An empty segment such as in "1,,2" makes Long.valueOf throw, while a value of only ","
        // splits to an empty array and produces no output at all.
        String[] idArr = designIds.split(",");
        if(ArrayUtils.isNotEmpty(idArr)){
            List<Long> idList = new ArrayList<Long>();
            for(String id : idArr){
                idList.add(Long.valueOf(id));
            }
            List<ReportDesign> designList = designManager.findReportDesign(idList);
            // A null or empty lookup result is reported as a count mismatch of 0.
            if (!CollectionUtils.isNotEmpty(designList)) {
                throw new BusinessException("数据库中报表数量0与参数中报表id数量" + idList.size() + "不匹配！");
            }
            // Fewer designs than requested ids, for instance an unknown id, aborts the export with
            // both counts in the message.
            if(designList.size() < idList.size()){
                throw new BusinessException("数据库中报表数量" + designList.size() + "与参数中报表id数量" + idList.size() + "不匹配！");
            }
            StringBuilder xml = new StringBuilder();
            xml.append("<beans default-autowire=\"byName\">");
            for(ReportDesign reportDesign : designList){
                // Each design is converted, stripped of creator and updater, flagged as a system
                // report, and its XML appended inside one beans element whose default autowiring
                // is byName.
                SystemReportDesign system = new SystemReportDesign();
                system.toSystemReportDesign(reportDesign);
                system.setCreateMember(null);
                system.setUpdateMember(null);
                system.setSystemFlag(SystemFlag.system.getValue());
                xml.append(system.toXML());
            }
            xml.append("</beans>");
            try {
                // The whole document is built in memory before anything is written, so a failing
                // conversion leaves the response untouched.
                response.setContentType("text/xml;charset=UTF-8");
                PrintWriter out = response.getWriter();
                out.write(xml.toString());
                out.close();
            } catch (IOException e) {
                logger.error("", e);
            }
        }
        return null;
    }

}
