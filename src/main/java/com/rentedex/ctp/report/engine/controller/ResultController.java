/*
 * Serves the report result pages: showing a report, drilling from a query or statistics cell into
 * detail data, and exporting to Excel. Each handler reads request parameters, loads the
 * ReportDesign through designManager, and hands work to the injected managers and APIs. It then
 * fills a ModelAndView whose view name depends on design type, category and permissions. The
 * collaborators are set only through setters, so all must be injected before any handler runs.
 * Simulation state and access grants are written to the session context or the access-control
 * singleton as side effects of rendering.
 */
package com.rentedex.ctp.report.engine.controller;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.engine.api.ReportConstants.DesignType;
import com.rentedex.ctp.report.engine.api.ReportConstants.PenetrateMode;
import com.rentedex.ctp.report.engine.api.ReportUtil;
import com.rentedex.ctp.report.engine.api.bean.TablePenetrate;
import com.rentedex.ctp.report.engine.api.bo.FilterFieldBO;
import com.rentedex.ctp.report.engine.api.bo.PenetrateInfo;
import com.rentedex.ctp.report.engine.api.bo.Result;
import com.rentedex.ctp.report.engine.api.bo.RptParams;
import com.rentedex.ctp.report.engine.api.interfaces.CapTemplateApi;
import com.rentedex.ctp.report.engine.api.interfaces.ReportAppCategoryManager;
import com.rentedex.ctp.report.engine.api.manager.ReportApi;
import com.rentedex.ctp.report.engine.api.manager.ReportResultApi;
import com.rentedex.ctp.report.engine.bean.DisplayField;
import com.rentedex.ctp.report.engine.bean.MultStatsDesignBean;
import com.rentedex.ctp.report.engine.bean.PenetrateBean;
import com.rentedex.ctp.report.engine.bean.SimpleField;
import com.rentedex.ctp.report.engine.bean.StatsDesignBean;
import com.rentedex.ctp.report.engine.manager.DataSourceManager;
import com.rentedex.ctp.report.engine.manager.DesignManager;
import com.rentedex.ctp.report.engine.manager.ResultManager;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.report.engine.util.StatsUtil;
import com.rentedex.ctp.util.HttpSessionUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.common.security.AccessControlBean;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.web.servlet.ModelAndView;

public class ResultController extends BaseController {

    /**
     * Format arguments are the page type ("report" or "query"), the template path id, the design
     * id as appId and the current time in milliseconds; with type "query", path 0 and design 5 it
     * yields /common/cap4/template/display/pc/query/0/dist/index.html?appId=5&_t_= followed by the
     * time.
     */
    private static final String          urlTpl = "/common/cap4/template/display/pc/%s/%d/dist/index.html?appId=%d&_t_=%d";

    /**
     * Collaborator fields stay null until the matching setters below are called; no constructor
     * fills them.
     */
    private DesignManager                designManager;

    private CapTemplateApi               capTemplateApi;

    private ResultManager                resultManager;

    private ReportResultApi              reportResultApi;

    private DataSourceManager            dataSourceManager;

    private ReportApi                    reportApi;

    public ResultController() {

    }

    public void setReportResultApi(ReportResultApi reportResultApi) {

        this.reportResultApi = reportResultApi;
    }

    public void setCapTemplateApi(CapTemplateApi capTemplateApi) {

        this.capTemplateApi = capTemplateApi;
    }

    public void setDesignManager(DesignManager designManager) {

        this.designManager = designManager;
    }

    public void setResultManager(ResultManager resultManager) {

        this.resultManager = resultManager;
    }

    public void setDataSourceManager(DataSourceManager dataSourceManager) {

        this.dataSourceManager = dataSourceManager;
    }

    public void setReportApi(ReportApi reportApi) {

        this.reportApi = reportApi;
    }

    /**
     * 获取结果<br/>
     * 显示结果
     * 
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView showResult(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Missing ids fall back to -1, which later checks treat as "not supplied".
        Long designId = ReqUtil.getLong(request, "designId", -1L);
        Long schlogId = ReqUtil.getLong(request, "schlogId", -1L);
        String viewModel = ReqUtil.getString(request, "viewModel", "view");
        Long conditionId = ReqUtil.getLong(request, "conditionId", -1L);

        // Starts on the no-auth view so every early return below shows that page.
        ModelAndView mav = new ModelAndView("ctp/report/engine/result/showReportNoAuth");
        ReportDesign design = designManager.getReportDesign(designId);

        if (design == null) {
            return mav;
        }

        if ("simulation".equals(viewModel)) {

            Long simulationUserId = ReqUtil.getLong(request, "simulationUserId", -1L);
            Long simulationAccoutId = ReqUtil.getLong(request, "simulationAccoutId", -1L);

            // Only the design's creator may preview it as another user.
            if (!design.getCreateMember().equals(AppContext.currentUserId())) {
                return mav;
            }

            Map<String, Object> queryParams = Maps.newHashMap();
            queryParams.put("designId", designId);
            // Lists the designs the simulated user can reach, restricted to this design id.
            List<ReportDesign> designs = designManager.find(simulationUserId, queryParams);

            // Denies only when the simulated user has no such design and is someone other than the
            // current user, so simulating yourself passes even with an empty list.
            if (CollectionUtils.isEmpty(designs) && !simulationUserId.equals(AppContext.currentUserId())) {
                return mav;
            }

            HashMap<String, Object> simulationInfo = Maps.newHashMap();
            simulationInfo.put("simulationUserId", simulationUserId);
            simulationInfo.put("simulationAccoutId", simulationAccoutId);
            // The ids are concatenated directly, so design 12 and user 345 give "rpt_sl_12345".
            String simulationToken = "rpt_sl_" + designId + simulationUserId;
            mav.addObject("simulationToken", simulationToken);
            // Stores the simulated user and account under the token so later requests carrying the
            // token can find them.
            AppContext.putSessionContext(simulationToken, simulationInfo);

        } else {
            // 权限效验
            if (!reportApi.checkAuth(designId, AppContext.currentUserId())) {
                // A failed permission check on a normal view also falls back to the no-auth page.
                return mav;
            }
        }

        // Business-app reports outside simulation go to a bridge page that loads a template URL
        // instead of rendering the report here.
        if (ApplicationCategoryEnum.cap4biz.name().equalsIgnoreCase(design.getCategory()) && !"simulation".equals(viewModel)) {

            mav.setViewName("ctp/report/engine/result/bridge");
            String designType = design.getDesignType();
            // Long.parseLong throws NumberFormatException if the category id is not numeric.
            Long bussId = Long.parseLong(design.getCategoryId());
            // DesignType.valueOf throws IllegalArgumentException for a design type name that has
            // no enum constant.
            mav.addObject("designType", ResourceUtil.getString(DesignType.valueOf(design.getDesignType()).getI18n()));
            String type = "report";
            if (DesignType.QUERY.name().equalsIgnoreCase(designType)) {
                type = "query";
            }

            // Path id 0 selects the shared template directory; it becomes the design id only when
            // a custom PC template exists, and a failing lookup is logged and keeps 0.
            Long pathId = 0L;
            try {
                if (capTemplateApi.hasCustomTemplate(bussId, designId, designType, "PC")) {
                    pathId = designId;
                }
            } catch (Exception e) {
                logger.error("判断是否有报表模版出错：", e);
            }

            // A supplied schedule log id is both put in the model and appended to the URL as an
            // extra query parameter.
            if (!schlogId.equals(-1L)) {
                mav.addObject("schlogId", schlogId);
                mav.addObject("url", String.format(urlTpl, type, pathId, designId, new Date().getTime()) + "&schlogId=" + schlogId);
            } else {
                mav.addObject("url", String.format(urlTpl, type, pathId, designId, new Date().getTime()));
            }

        } else {

            String filterValue = ReqUtil.getString(request, "filterValue", null);
            RptParams params = RptParams.empty().add("designId", designId).add("mobile", false);
            // A non-blank filter value wins; the condition id is sent only when no filter value
            // was given and it is not -1.
            if (Strings.isNotBlank(filterValue)) {
                params.add("filterValue", filterValue);
            } else if (ObjectUtils.notEqual(conditionId, -1L)) {
                params.add("conditionId", conditionId);
            }

            Result rptRs = reportResultApi.getReportConfig(params);

            // A failed config lookup keeps the no-auth view.
            if (!rptRs.isSuccess()) { return mav; }

            Map<String, Object> rs = rptRs.dataAsMap();

            mav.setViewName("ctp/report/engine/result/showReport");

            mav.addObject("csses", rs.get("csses"));
            mav.addObject("jses", rs.get("jses"));
            List<FilterFieldBO> filterFields = (List<FilterFieldBO>) rs.get("filterFields");
            // The page always receives a JSON array string, "[]" when there are no filter fields,
            // with useFilter telling it whether to show the filter area.
            if (CollectionUtils.isNotEmpty(filterFields)) {
                mav.addObject("filterFields", JSONUtil.toJSONString(rs.get("filterFields")));
                mav.addObject("useFilter", true);
            } else {
                mav.addObject("filterFields", "[]");
                mav.addObject("useFilter", false);

            }
            mav.addObject("designType", design.getDesignType());
            mav.addObject("dataSourceNames", rs.get("dataSourceNames"));
            if (!schlogId.equals(-1L)) {
                mav.addObject("schlogId", schlogId);
            }

            mav.addObject("appProperties", rptRs.getData("appProperties"));
            mav.addObject("appPropertiesStr", JSONUtil.toJSONString(rptRs.getData("appProperties")));
            mav.addObject("schStatsList", rptRs.getData("schStatsList"));
        }
        // Runs for both branches; the condition SQL is whatever the session context holds under
        // the current HTTP session id.
        String sessionId = HttpSessionUtil.getSessionId(request);
        mav.addObject("conditionSql", AppContext.getSessionContext(sessionId));
        mav.addObject("viewModel", viewModel);
        mav.addObject("title", design.getTitle());
        mav.addObject("designId", designId);
        return mav;
    }

    /**
     * 报表穿透
     * 
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView reportPenetrate(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // ReqUtil.getLong is called without a default here; a design id with no design makes
        // reportDesign null and the type check below throws.
        Long rptDesignId = ReqUtil.getLong(request, "rptDesignId");
        ModelAndView mav = null;
        ReportDesign reportDesign = designManager.getReportDesign(rptDesignId);
        Map<String, Object> params = Maps.newHashMap();
        // Query designs can open several drill targets, so every penetrate info is returned as a
        // link.
        if (DesignType.QUERY.name().equals(reportDesign.getDesignType())) {
            List<Map<String, Object>> urls = Lists.newArrayList();
            params.put("extendParams", ReqUtil.getString(request, "extendParams"));
            List<PenetrateInfo> penetInfos = resultManager.getPenetrateInfos(reportDesign, params);
            for (PenetrateInfo penetInfo : penetInfos) {
                String baseUrl = MapUtils.getString(penetInfo, "baseUrl");
                // Appends the source design id as a further query parameter, so baseUrl is
                // expected to carry a query string already.
                baseUrl += "&designId=" + rptDesignId;
                penetInfo.put("baseUrl", baseUrl);
                urls.add(penetInfo);
            }
            mav = new ModelAndView("ctp/report/engine/result/queryPenetrate");
            mav.addObject("urls", urls);
        } else if (DesignType.STATISTICS.name().equals(reportDesign.getDesignType()) || DesignType.MULTSTATS.name().equals(reportDesign.getDesignType())) {
            // Statistics drill-downs pass the clicked item and field so the manager can resolve
            // one target; only the first info is used, and get(0) throws on an empty list.
            params.put("statisticItem", ReqUtil.getString(request, "statisticItem"));
            params.put("statsField", ReqUtil.getString(request, "statsField"));
            PenetrateInfo penetInfo = resultManager.getPenetrateInfos(reportDesign, params).get(0);
            mav = new ModelAndView("ctp/report/engine/result/statsPenetrate");
            mav.addAllObjects(penetInfo);
        }
        // For any other design type mav is still null, and null is returned.
        return mav;
    }

    /**
     * 显示定时统计报表
     * 
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView schstatsReport(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Scheduled statistics reports reuse the whole showResult flow with the same request.
        return showResult(request, response);
    }

    /**
     * 统计穿透</br>
     * 统计穿透点击后打开的统计设计穿透配置的列表，</br>
     * 穿透模式为查询穿透时，生成穿透信息并转到查询穿透页面</br>
     * 否则复用已有的穿透逻辑取第一个表穿透生成穿透信息，将穿透显示字段也同时放置请求中</br>
     * 
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView statsPenetrate(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Default view for table-mode drill-down; the query-mode branches replace it and return
        // early.
        ModelAndView mav = new ModelAndView("ctp/report/engine/result/statsPenetrate2");
        Long designId = ReqUtil.getLong(request, "designId");
        ReportDesign reportDesign = designManager.getReportDesign(designId);
        String designType = reportDesign.getDesignType();
        if (DesignType.STATISTICS.name().equals(designType)) {
            StatsDesignBean statsBean = designManager.getStatsDesignBean(reportDesign);
            PenetrateBean penet = statsBean.getPenetrate();
            // With penetration disabled, only the show fields, design id and app properties are
            // added.
            if (penet.isEnable()) {
                if (PenetrateMode.query.name().equals(penet.getMode())) {
                    // Grants the current user access to the target query design before opening it,
                    // and this early return skips the app properties and form access grant at the
                    // end of the method.
                    reportApi.addAccessControl(penet.getDesignId(), AppContext.currentUserId());
                    mav = new ModelAndView("ctp/report/engine/result/statsPenetrateQuery");
                    Map<String, Object> params = Maps.newHashMap();
                    params.put("statisticItem", ReqUtil.getString(request, "statisticItem"));
                    params.put("statsField", ReqUtil.getString(request, "statsField"));
                    PenetrateInfo penetInfo = resultManager.getPenetrateInfos(reportDesign, params).get(0);
                    mav.addObject("designId", penetInfo.get("designId"));
                    mav.addObject("headFieldMaps", JSONUtil.toJSONString(penetInfo.get("headFieldMaps")));
                    mav.addObject("filterFieldMaps", JSONUtil.toJSONString(penetInfo.get("filterFieldMaps")));
                    return mav;
                }

                // The loop breaks after its first element, so only the first table penetration is
                // used, and only the first info it yields; an empty info list makes get(0) throw.
                for (Iterator iterator = penet.getTablePenetList().iterator(); iterator.hasNext();) {
                    TablePenetrate tp = (TablePenetrate) iterator.next();
                    List<PenetrateInfo> statsPenetInfos = dataSourceManager.getPenetrateInfos(statsBean.getTables().values(), tp, new HashMap<>());
                    // addAllObjects copies every key of the penetrate info map into the model.
                    mav.addAllObjects(statsPenetInfos.get(0));
                    break;
                }
            }

            // Each show field becomes a map with "display" (the alias display text) and "key",
            // serialized as a JSON array for the page.
            List<Map<String, String>> showFields = Lists.newArrayList();
            List<DisplayField> displayFields = StatsUtil.getPenetrateShowField(statsBean);

            Map<String, String> map = null;
            for (DisplayField displayField : displayFields) {
                map = Maps.newHashMap();
                map.put("display", displayField.getAliasDisplay());
                map.put("key", displayField.key());
                showFields.add(map);
            }
            mav.addObject("showFields", JSONUtil.toJSONString(showFields));
        } else if (DesignType.MULTSTATS.name().equals(designType)) {
            MultStatsDesignBean multstatsBean = designManager.getMultstatsDesignBean(reportDesign);
            String statsField = ReqUtil.getString(request, "statsField");
            // The clicked statistics field is matched against the multi-statistics display fields
            // to find which sub statistics it belongs to.
            DisplayField field = multstatsBean.getDisplayField(multstatsBean.getDisplayFields(true), SimpleField.create(statsField));
            // The field's alias table name selects the sub statistics bean, whose penetration
            // settings then drive the same flow as the single-statistics branch.
            StatsDesignBean statsBean = multstatsBean.getStatsBean(field.getAliasTableName());
            PenetrateBean penet = statsBean.getPenetrate();
            if (penet.isEnable()) {

                if (PenetrateMode.query.name().equals(penet.getMode())) {
                    reportApi.addAccessControl(penet.getDesignId(), AppContext.currentUserId());
                    mav = new ModelAndView("ctp/report/engine/result/statsPenetrateQuery");
                    Map<String, Object> params = Maps.newHashMap();
                    params.put("statisticItem", ReqUtil.getString(request, "statisticItem"));
                    params.put("statsField", ReqUtil.getString(request, "statsField"));
                    PenetrateInfo penetInfo = resultManager.getPenetrateInfos(reportDesign, params).get(0);
                    mav.addObject("designId", penetInfo.get("designId"));
                    mav.addObject("headFieldMaps", JSONUtil.toJSONString(penetInfo.get("headFieldMaps")));
                    mav.addObject("filterFieldMaps", JSONUtil.toJSONString(penetInfo.get("filterFieldMaps")));
                    return mav;
                }

                for (Iterator iterator = penet.getTablePenetList().iterator(); iterator.hasNext();) {
                    TablePenetrate tp = (TablePenetrate) iterator.next();
                    List<PenetrateInfo> statsPenetInfos = dataSourceManager.getPenetrateInfos(statsBean.getTables().values(), tp, new HashMap<>());
                    mav.addAllObjects(statsPenetInfos.get(0));
                    break;
                }
            }

            List<Map<String, String>> showFields = Lists.newArrayList();
            List<DisplayField> displayFields = StatsUtil.getPenetrateShowField(statsBean);

            Map<String, String> map = null;
            for (DisplayField displayField : displayFields) {
                map = Maps.newHashMap();
                map.put("display", displayField.getAliasDisplay());
                map.put("key", displayField.key());
                showFields.add(map);
            }
            mav.addObject("showFields", JSONUtil.toJSONString(showFields));
            // Only this branch echoes statsField back, since the page needs it to address the sub
            // statistics.
            mav.addObject("statsField", statsField);
        }

        // Put after the branch code, so it replaces any designId key copied in by addAllObjects
        // with the requested design's id.
        mav.addObject("designId", designId);

        // App properties come from the manager registered for the design's category and go to the
        // page as a JSON string.
        ReportAppCategoryManager appCategoryManager = dataSourceManager.getReportAppCategoryManager(reportDesign.getCategory());
        Map<String, Object> appProperties = appCategoryManager.getAppProperties();

        mav.addObject("appPropertiesStr", JSONUtil.toJSONString(appProperties));
        // Grants the current user form-category access keyed by this design's id.
        AccessControlBean.getInstance().addAccessControl(ApplicationCategoryEnum.form, reportDesign.getId().toString(), AppContext.currentUserId());
        return mav;
    }

    /**
     * 导出Excel
     * 
     * @param req
     * @param resp
     * @return
     * @throws BusinessException
     */
    public ModelAndView exportExcel(HttpServletRequest req, HttpServletResponse resp) throws BusinessException {

        // Parameters come from the JSON request body via ParamUtil, not from servlet request
        // parameters.
        Map<String, Object> params = ParamUtil.getJsonParams();
        Long designId = MapUtils.getLong(params, "designId");

        ReportDesign reportDesign = designManager.getReportDesign(designId);
        String title = reportDesign.getTitle();

        Workbook excel = reportResultApi.exportExcel(params);

        // Scheduled statistics exports take their file name from the first sheet of the generated
        // workbook; all other types use the design title.
        if (DesignType.SCHEDULEDSTATS.name().equals(reportDesign.getDesignType())) {
            title = excel.getSheetName(0);
        }

        ReportUtil.downloadExcel(excel, title, resp);
        // The workbook has already been written to the response, so no view is returned.
        return null;
    }
}
