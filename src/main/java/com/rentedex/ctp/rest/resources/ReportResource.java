package com.rentedex.ctp.rest.resources;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.mainbody.MainbodyManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.api.bo.FilterFieldBO;
import com.rentedex.ctp.report.engine.api.bo.ReportConfig;
import com.rentedex.ctp.report.engine.api.bo.ReportQueryParams;
import com.rentedex.ctp.report.engine.api.bo.ReportResult;
import com.rentedex.ctp.report.engine.api.bo.Result;
import com.rentedex.ctp.report.engine.api.bo.RptParams;
import com.rentedex.ctp.report.engine.api.interfaces.CustomEnumHandler;
import com.rentedex.ctp.report.engine.api.manager.ReportApi;
import com.rentedex.ctp.report.engine.api.manager.ReportResultApi;
import com.rentedex.ctp.report.engine.manager.ReportIndexManager;
import com.rentedex.ctp.report.engine.po.ReportIndex;
import com.rentedex.ctp.report.engine.result.QueryTableResultManager;
import com.rentedex.ctp.seeyonreport.manager.RentedexReportTemplateManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.FlipPageInfo;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;

@Path("report")
@Consumes({"application/json"})
@Produces({"application/json"})
public class ReportResource extends BaseResource {
    private static Log logger = CtpLogFactory.getLog(ReportResource.class);
    // These four fields start null and are filled by the getters below; reportApi is also read
    // directly in getReportConfig, which works only because checkAuth there went through
    // getReportApi first.
    private ReportApi reportApi;
    private ReportIndexManager reportIndexManager;
    private ReportResultApi reportResultApi;
    private MainbodyManager ctpMainbodyManager;

    // Each getter fetches its bean by name on the first call and returns the cached instance
    // afterwards.
    private ReportResultApi getReportResultApi() {
        if (this.reportResultApi == null) {
            this.reportResultApi = (ReportResultApi)AppContext.getBean("reportResultApi");
        }

        return this.reportResultApi;
    }

    private ReportApi getReportApi() {
        if (this.reportApi == null) {
            this.reportApi = (ReportApi)AppContext.getBean("reportApi");
        }

        return this.reportApi;
    }

    private ReportIndexManager getReportIndexManager() {
        if (this.reportIndexManager == null) {
            this.reportIndexManager = (ReportIndexManager)AppContext.getBean("reportIndexManager");
        }

        return this.reportIndexManager;
    }

    private MainbodyManager getCtpMainbodyManager() {
        if (null == ctpMainbodyManager){
            ctpMainbodyManager = (MainbodyManager)AppContext.getBean("ctpMainbodyManager");
        }
        return ctpMainbodyManager;
    }

    // Denial goes through fail rather than ok(Result.fail), the same as in findResult and
    // findRptIndexsResult.
    @GET
    @Path("{designId}")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.0SP2"
    )
    public Response getReportById(@PathParam("designId") Long designId) throws BusinessException {
        return this.getReportApi().checkAuth(designId, AppContext.currentUserId()) ? this.ok(this.getReportApi().getReport(designId)) : this.fail("无权查看报表");
    }

    @POST
    @Path("result")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.0SP2"
    )
    public Response findResult(Map<String, Object> params) throws BusinessException {
        // A missing designId defaults to 0, which is passed to checkAuth like any other id.
        Long designId = MapUtils.getLong(params, "designId", 0L);
        long userId = AppContext.currentUserId();
        if (this.getReportApi().checkAuth(designId, userId)) {
            ReportConfig reportConfig = this.getReportApi().getReport(designId);
            ReportResult reportResult = null;
            ReportQueryParams queryParams = new ReportQueryParams();
            queryParams.putAll(params);
            // Put after putAll, so the session's user id replaces any userId sent in the body.
            queryParams.put("userId", userId);
            // designType is compared by enum name; a scheduled-stats design reads stored results
            // via findSchStats and leaves reportResult null when "exist" is false, while other
            // types are computed by findResult.
            if (ReportConstants.DesignType.SCHEDULEDSTATS.name().equals(reportConfig.get("designType").toString())) {
                Map<String, Object> schResult = this.getReportApi().findSchStats(queryParams);
                if ((Boolean)schResult.get("exist")) {
                    reportResult = (ReportResult)schResult.get("data");
                }
            } else {
                reportResult = this.getReportApi().findResult(queryParams);
            }

            // Config and result return together, and reportResult may be null.
            Map<String, Object> ret = new HashMap();
            ret.put("reportConfig", reportConfig);
            ret.put("reportResult", reportResult);
            return this.ok(ret);
        } else {
            return this.fail("无权查看报表");
        }
    }

    @POST
    @Path("indexsResult")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.0SP2"
    )
    public Response findRptIndexsResult(Map<String, Object> params) throws BusinessException {
        // Without an indexIds key the call fails; with it, access is decided by membership in the
        // user's design ids instead of checkAuth.
        if (params.containsKey("indexIds")) {
            List<Long> designIds = Lists.newArrayList();
            Map<String, Object> queryParams = new HashMap();
            queryParams.put("userId", AppContext.currentUserId());
            // Collects the id of every design findDesign returns for the current user.
            List<Map<String, Object>> designMaps = this.getReportApi().findDesign(queryParams);
            Iterator designIterator = designMaps.iterator();

            while(designIterator.hasNext()) {
                Map<String, Object> map = (Map)designIterator.next();
                designIds.add(MapUtils.getLong(map, "designId"));
            }

            // indexIds arrive as strings, each parsed with Long.valueOf, so a non-numeric entry
            // throws NumberFormatException.
            List<String> ids = (List)params.get("indexIds");
            List<Long> indexIds = new ArrayList();
            Iterator iterator = ids.iterator();

            while(iterator.hasNext()) {
                String indexId = (String)iterator.next();
                indexIds.add(Long.valueOf(indexId));
            }

            // keep only indexes whose report the user may see
            List<ReportIndex> reportIndexs = this.getReportIndexManager().findReportIndex(indexIds);
            // For example visible designs [5, 7] and indexes 11 (design 5) and 12 (design 9) keep
            // only 11; ids findReportIndex does not return simply drop out.
            List<Long> hasAuthIds = new ArrayList();
            iterator = reportIndexs.iterator();

            while(iterator.hasNext()) {
                ReportIndex reportIndex = (ReportIndex)iterator.next();
                if (designIds.contains(reportIndex.getReportDesignId())) {
                    hasAuthIds.add(reportIndex.getId());
                }
            }

            return this.ok(this.getReportApi().findReportIndexResult(hasAuthIds));
        } else {
            return this.fail("无报表指标。");
        }
    }

    @POST
    @Path("result/config")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.1"
    )
    public Response getReportConfig(Map<String, Object> queryParams) throws BusinessException {
        // A missing designId gives null here, unlike the -1 default of the other result endpoints.
        Long designId = MapUtils.getLong(queryParams, "designId");
        if (!this.getReportApi().checkAuth(designId, AppContext.currentUserId())) {
            return this.ok(Result.fail("无权查看报表"));
        } else {
            // Boolean.valueOf yields true only for "true" in any case, and false for null or
            // anything else; mobile is always true.
            String isCmp = MapUtils.getString(queryParams, "cmp");
            RptParams params = RptParams.empty().add("designId", designId).add("mobile", true).add("cmp", Boolean.valueOf(isCmp));
            if (queryParams.containsKey("filterValue")) {
                // filterValue is forwarded re-serialized as a JSON string, not as the parsed
                // object.
                params.put("filterValue", JSONUtil.toJSONString(queryParams.get("filterValue")));
            }

            // -1 marks an absent conditionId, so only a supplied id is forwarded.
            Long conditionId = MapUtils.getLong(queryParams, "conditionId", -1L);
            if (conditionId != -1L) {
                params.put("conditionId", conditionId);
            }

            Result config = this.getReportResultApi().getReportConfig(params);
            Map<String, Object> data = config.dataAsMap();
            List<FilterFieldBO> filterFields = (List)data.get("filterFields");
            // Rebuilds filterFields in order: select, image-enum, radio and custom-enum fields
            // become maps with an added enumItems list, every other field stays a FilterFieldBO,
            // so the new list mixes both forms.
            if (CollectionUtils.isNotEmpty(filterFields)) {
                List<Object> newFilterFields = new ArrayList(filterFields.size());
                Iterator iterator = filterFields.iterator();

                while(iterator.hasNext()) {
                    FilterFieldBO filterFieldBO = (FilterFieldBO)iterator.next();

                    try {
                        if (!ReportConstants.FieldComType.SELECT.getComName().equals(filterFieldBO.getFieldComType()) && !ReportConstants.FieldComType.IMAGEENUM.getComName().equals(filterFieldBO.getFieldComType()) && !ReportConstants.FieldComType.RADIO.getComName().equals(filterFieldBO.getFieldComType()) && !ReportConstants.FieldComType.CUSTOMENUM.getComName().equals(filterFieldBO.getFieldComType())) {
                            newFilterFields.add(filterFieldBO);
                        } else {
                            // enum-like fields are sent as maps carrying their enum items
                            Map<String, Object> properties = JSONUtil.parseJSONString(JSONUtil.toJSONString(filterFieldBO), Map.class);
                            List<CustomEnumHandler.ReportEnum> enums = reportApi.findEnums(properties);
                            properties.put("enumItems", enums);
                            newFilterFields.add(properties);
                        }
                    } catch (Exception e) {
                        // A field whose conversion or enum lookup throws is logged and left out of
                        // the list instead of failing the request.
                        logger.error("bean to map 出错", e);
                    }
                }

                data.put("filterFields", newFilterFields);
            }

            return this.ok(config);
        }
    }

    @POST
    @Path("result/query")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.1"
    )
    public Response getQueryResult(Map<String, Object> queryParams) throws BusinessException {
        // designId defaults to -1 when absent and is written back into the body, so the table
        // query receives the same Long that was checked.
        Long designId = MapUtils.getLong(queryParams, "designId", -1L);
        if (!this.getReportApi().checkAuth(designId, AppContext.currentUserId())) {
            return this.ok(Result.fail("无权查看报表"));
        } else {
            queryParams.put("designId", designId);
            // A null table result becomes a no-data failure; otherwise page, pages, size and total
            // plus the rows and field definitions are copied into the Result.
            QueryTableResultManager.TableResult ts = (QueryTableResultManager.TableResult)this.getReportResultApi().queryTableResult(queryParams);
            Result rs;
            if (ts != null) {
                rs = Result.ok();
                rs.putData("page", ts.getPage());
                rs.putData("pages", ts.getPages());
                rs.putData("size", ts.getSize());
                rs.putData("total", ts.getTotal());
                rs.putData("data", ts.getData());
                rs.putData("fields", ts.getFields());
                return this.ok(rs);
            } else {
                rs = Result.fail("暂无数据");
                return this.ok(rs);
            }
        }
    }

    @POST
    @Path("result/query/penetrate")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.1"
    )
    public Response getQueryPenetrate(Map<String, Object> queryParams) throws BusinessException {
        Long designId = MapUtils.getLong(queryParams, "designId", -1L);
        if (!this.getReportApi().checkAuth(designId, AppContext.currentUserId())) {
            return this.ok(Result.fail("无权查看报表"));
        }
        // Works on a copy, so adding rptDesignId leaves the incoming body unchanged.
        Map<String, Object> penetParams = new HashMap();
        penetParams.putAll(queryParams);
        penetParams.put("rptDesignId", designId);
        List<Map<String, Object>> penetrateList = this.getReportApi().getQueryPenetrate(penetParams);
        Result rs = Result.ok();
        rs.putData("penetrateList", penetrateList);
        return this.ok(rs);
    }

    @POST
    @Path("result/statsbar")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.1"
    )
    public Response getStatsBarResult(Map<String, Object> params) throws BusinessException {
        // The chart endpoints below share this shape: check access with designId defaulting to -1,
        // then pass the whole body unchanged to the matching ReportResultApi method and return its
        // object as is.
        Long designId = MapUtils.getLong(params, "designId", -1L);
        if (!this.getReportApi().checkAuth(designId, AppContext.currentUserId())) {
            return this.ok(Result.fail("无权查看报表"));
        } else {
            Object ret = this.getReportResultApi().getStatsBarResult(params);
            return this.ok(ret);
        }
    }

    @POST
    @Path("result/statsline")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.1"
    )
    public Response getStatsLineResult(Map<String, Object> params) throws BusinessException {
        Long designId = MapUtils.getLong(params, "designId", -1L);
        if (!this.getReportApi().checkAuth(designId, AppContext.currentUserId())) {
            return this.ok(Result.fail("无权查看报表"));
        } else {
            // Same check-and-delegate pattern, for line charts.
            Object ret = this.getReportResultApi().getStatsLineResult(params);
            return this.ok(ret);
        }
    }

    @POST
    @Path("result/statspie")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.1"
    )
    public Response getStatsPieResult(Map<String, Object> params) throws BusinessException {
        Long designId = MapUtils.getLong(params, "designId", -1L);
        if (!this.getReportApi().checkAuth(designId, AppContext.currentUserId())) {
            return this.ok(Result.fail("无权查看报表"));
        } else {
            // Same check-and-delegate pattern, for pie charts.
            Object ret = this.getReportResultApi().getStatsPieResult(params);
            return this.ok(ret);
        }
    }

    @POST
    @Path("result/statsradar")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.1"
    )
    public Response getStatsRadarResult(Map<String, Object> params) throws BusinessException {
        Long designId = MapUtils.getLong(params, "designId", -1L);
        if (!this.getReportApi().checkAuth(designId, AppContext.currentUserId())) {
            return this.ok(Result.fail("无权查看报表"));
        } else {
            // Same check-and-delegate pattern, for radar charts.
            Object ret = this.getReportResultApi().getStatsRadarResult(params);
            return this.ok(ret);
        }
    }

    @POST
    @Path("result/stats")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.1"
    )
    public Response getStatsResult(Map<String, Object> params) throws BusinessException {
        Long designId = MapUtils.getLong(params, "designId", -1L);
        if (!this.getReportApi().checkAuth(designId, AppContext.currentUserId())) {
            return this.ok(Result.fail("无权查看报表"));
        } else {
            // Table statistics go through statsTableResult; the body is passed unchanged.
            Object ret = this.getReportResultApi().statsTableResult(params);
            return this.ok(ret);
        }
    }

    @POST
    @Path("result/stats/penetrate")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.1"
    )
    public Response getStatsPenetrate(Map<String, Object> params) throws BusinessException {
        Long designId = MapUtils.getLong(params, "designId", -1L);
        if (!this.getReportApi().checkAuth(designId, AppContext.currentUserId())) {
            return this.ok(Result.fail("无权查看报表"));
        } else {
            // The penetration info uses only rptDesignId and statsField, while the detail query
            // below receives the full body.
            Map<String, Object> penetParams = Maps.newHashMap();
            penetParams.put("rptDesignId", designId);
            penetParams.put("statsField", params.get("statsField"));
            Map<String, Object> penetMap = this.getReportApi().getStatsPenetrate(penetParams);
            // getIntValue falls back to page 1 and size 20 when a value is missing or not numeric.
            int page = MapUtils.getIntValue(params, "page", 1);
            int size = MapUtils.getIntValue(params, "size", 20);
            FlipInfo fi = new FlipPageInfo(page, size);
            // The returned FlipInfo, not the one passed in, is read for the paging values and
            // rows.
            fi = this.getReportResultApi().findStatsPenetrateDetails(fi, params);
            Map<String, Object> rs = new HashMap();
            rs.put("page", fi.getPage());
            rs.put("pages", fi.getPages());
            rs.put("size", fi.getSize());
            rs.put("total", fi.getTotal());
            rs.put("data", fi.getData());
            rs.put("penetrateInfo", penetMap);
            // Unlike the Result-based endpoints, this builds a plain map and sets success itself.
            rs.put("success", true);
            return this.ok(rs);
        }
    }

    @POST
    @Path("result/stats/penetrateinfo")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.1"
    )
    public Response getStatsPenetrateInfo(Map<String, Object> params) throws BusinessException {
        Long designId = MapUtils.getLong(params, "designId", -1L);
        if (!this.getReportApi().checkAuth(designId, AppContext.currentUserId())) {
            return this.ok(Result.fail("无权查看报表"));
        } else {
            // Same lookup as in getStatsPenetrate, without the paged details.
            Map<String, Object> penetParams = Maps.newHashMap();
            penetParams.put("rptDesignId", designId);
            penetParams.put("statsField", params.get("statsField"));
            Map<String, Object> penetMap = this.getReportApi().getStatsPenetrate(penetParams);
            return this.ok(penetMap);
        }
    }

    @POST
    @Path("result/statsfunnel")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.1"
    )
    public Response getStatsFunnelResult(Map<String, Object> params) throws BusinessException {
        Long designId = MapUtils.getLong(params, "designId", -1L);
        if (!this.getReportApi().checkAuth(designId, AppContext.currentUserId())) {
            return this.ok(Result.fail("无权查看报表"));
        } else {
            // Same check-and-delegate pattern, for funnel charts.
            Object ret = this.getReportResultApi().getStatsFunnelResult(params);
            return this.ok(ret);
        }
    }

    @POST
    @Path("result/penetrate/content")
    @RestInterfaceAnnotation(
            OpenExternal = RestInterfaceAnnotation.External.NO,
            StartVersion = "V7.1"
    )
    public Response getPenetrateContent(Map<String, Object> params) throws BusinessException {
        // formType defaults to the process-form key, so a body without it looks up collaboration
        // content; dataId defaults to -1.
        int formType = MapUtils.getInteger(params, "formType", Enums.FormType.processesForm.getKey());
        Long dataId = MapUtils.getLong(params, "dataId", -1L);
        List<CtpContentAll> ctpContentAllList = null;
        // Process forms map to the collaboration module and the four government-document form
        // types to the edoc module; any other formType leaves the list null and ends in the
        // failure reply.
        if (formType == Enums.FormType.processesForm.getKey()){
            ctpContentAllList = getCtpMainbodyManager().getContentListByContentDataIdAndModuleType(ModuleType.collaboration.getKey(),dataId);
        } else if (formType == Enums.FormType.govDocSendForm.getKey()
                || formType == Enums.FormType.govDocExchangeForm.getKey()
                || formType == Enums.FormType.govDocReceiveForm.getKey()
                || formType == Enums.FormType.govDocSignForm.getKey()){
            ctpContentAllList = getCtpMainbodyManager().getContentListByContentDataIdAndModuleType(ModuleType.edoc.getKey(),dataId);
        }
        // the module id of the first content decides the target
        String moduleId = null;
        // A null or empty list leaves moduleId null, which is answered with the same message used
        // for denied access.
        if (null != ctpContentAllList && !ctpContentAllList.isEmpty()){
            for (CtpContentAll ctpContentAll : ctpContentAllList) {
                moduleId = String.valueOf(ctpContentAll.getModuleId());
                break;
            }
        }
        if (null == moduleId){
            return this.ok(Result.fail("无权查看报表"));
        }
        Result rs = Result.ok();
        rs.putData("moduleId", moduleId);
        return this.ok(rs);
    }

    /** The templates of the outside report server under a category (the resource of the 014 copy of this class). */
    @POST
    @Path("reportShow/{categoryId}")
    public Response getReportTemplates(@PathParam("categoryId") long categoryId) throws BusinessException {
        // Unlike the other services, this bean is looked up on every call rather than cached; the
        // path category id is passed as the parent id, and the list returns under templateReports.
        List<Map<String, Object>> treeVo = ((RentedexReportTemplateManager) AppContext.getBean("rentedexReportTemplateManager"))
                .getReportTemplateByPid(categoryId);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("templateReports", treeVo);
        return ok(result);
    }
}
