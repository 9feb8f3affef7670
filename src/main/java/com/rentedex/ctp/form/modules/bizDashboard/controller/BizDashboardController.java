/*
 * Serves the form-admin pages for business dashboards: creating and editing a dashboard, choosing
 * and configuring its sections, previews and help, and writing a dashboard's rendered HTML. Most
 * handlers return a ModelAndView for a JSP view name, filled from BizDashboardManager,
 * FormCacheManager, FormManager and OrgManager. These are set through the setters below and must
 * be present before requests arrive. Saving reads two JSON domains from the request and packs
 * per-section values into parallel arrays attached as extra attributes on a BizDashboard entity.
 * It also passes a new/update flag to the manager through the thread context. The HTML endpoint
 * tries a cached string keyed by dashboard id and data type before asking the manager to build it.
 */
package com.rentedex.ctp.form.modules.bizDashboard.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormQueryIndicatorBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardBean;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardSectionType;
import com.rentedex.ctp.form.modules.bizDashboard.SectionBaseBean;
import com.rentedex.ctp.form.modules.bizDashboard.SectionBean4FormReport;
import com.rentedex.ctp.form.modules.bizDashboard.manager.BizDashboardManager;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.po.BizDashboard;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 业务看板相关控制类
 */
@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin })
public class BizDashboardController extends BaseController {
	private final Log						LOGGER	= LogFactory.getLog(BizDashboardController.class);
	private BizDashboardManager				bizDashboardManager;
	private FormManager						formManager;
	private FormCacheManager				formCacheManager;
	// Only dealDashboardAuth2String uses this, so editing a dashboard with any auth entries needs
	// it set.
	private OrgManager                      orgManager;

	public FormManager getFormManager() {
		return formManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public BizDashboardManager getBizDashboardManager() {
		return bizDashboardManager;
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	public void setBizDashboardManager(BizDashboardManager bizDashboardManager) {
		this.bizDashboardManager = bizDashboardManager;
	}

	/**
	 * 业务看板列表页面
	 */
	public ModelAndView listBizDashboard(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		return new ModelAndView("ctp/form/bizDashboard/bizDashboardList");
	}

	/**
	 * 用于新建业务看板
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 */
	public ModelAndView newDashboard(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView modelAndView = new ModelAndView("ctp/form/bizDashboard/newBizDashboard");
		List<BizDashboardSectionType> sectionTypeList = bizDashboardManager.getSectionTypes();
		BizDashboardBean bizDashboardBean = new BizDashboardBean();
		// A fresh id is assigned before anything is saved, so the new-dashboard form starts with
		// an id of its own.
		bizDashboardBean.setId(UUIDLong.longUUID());
		bizDashboardBean.setCreateUser(AppContext.currentUserId());
		modelAndView.addObject("allSectionTypeList", sectionTypeList);
		modelAndView.addObject("bizDashboard", bizDashboardBean);
		modelAndView.addObject("createUserName", AppContext.currentUserName());
		// The same view serves new and edit; this flag tells it which, and editDashboard sends
		// "update" instead.
		modelAndView.addObject("type", "new");
		return modelAndView;
	}

	/**
	 * 用于编辑业务看板
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws BusinessException
	 */
	public ModelAndView editDashboard(HttpServletRequest request, HttpServletResponse response) throws BusinessException, IOException {
		ModelAndView modelAndView = new ModelAndView("ctp/form/bizDashboard/newBizDashboard");
		// boardId must be present and numeric: a missing parameter fails on toString, and a
		// non-number makes parseLong throw NumberFormatException.
		Long dashboardId = Long.parseLong(request.getParameter("boardId").toString());
		BizDashboardBean bizDashboard = bizDashboardManager.initBizDashboardBean(dashboardId);
		// A null bean means the dashboard no longer exists, so a script alert and back-navigation
		// are written straight to the response, and null is returned so no view is rendered.
		if (bizDashboard == null) {
			super.rendJavaScript(response, "alert('" + ResourceUtil.getString("biz.dashboard.has.deleted.controller.label") + "');parent.window.history.back();");
			return null;
		}
		modelAndView.addObject("bizDashboard", bizDashboard);
		modelAndView.addObject("sectionList", bizDashboard.getValidSections());
		List<BizDashboardSectionType> sectionTypeList = bizDashboardManager.getSectionTypes();
		modelAndView.addObject("allSectionTypeList", sectionTypeList);
		modelAndView.addObject("createUserName", AppContext.currentUserName());
		modelAndView.addObject("type", "update");
		// The two strings list the same auth entries in the same order: element 0 holds the ids
		// and element 1 the display names.
		String[] auth = dealDashboardAuth2String(bizDashboardManager.getBizDashboardAuth(bizDashboard.getId()));
		modelAndView.addObject("scopeIds", auth[0]);
		modelAndView.addObject("scopeNames", auth[1]);
		return modelAndView;
	}
	
	// Builds both strings in one pass over the auth list, resolving each entry's org type by key
	// and then loading the org entity for its name. For example, entries with type texts T1 and T2
	// and org ids 11 and 22 give "T1|11,T2|22" and "name1、name2". An empty list yields two empty
	// strings.
	private String[] dealDashboardAuth2String(List<FormModuleAuth> authList) throws BusinessException{
        String[] authArray = new String[2];
        StringBuilder authId = new StringBuilder();
        StringBuilder authName = new StringBuilder();
        int i = 0 ;
        for(FormModuleAuth formModuleAuth : authList){
        	Enums.FormModuleAuthOrgType orgTypeEnum = Enums.FormModuleAuthOrgType.getFormModuleAuthOrgTypeByKey(formModuleAuth.getOrgType());
        	V3xOrgEntity entity =  orgManager.getEntity(orgTypeEnum.getText(),formModuleAuth.getOrgId());
        	authName.append(entity.getName());
        	authId.append(orgTypeEnum.getText()).append("|").append(formModuleAuth.getOrgId());
        	// The separator goes only between entries, so neither string ends with a trailing
        	// comma or "、".
        	if(i < authList.size()-1){
        		authName.append("、");
        		authId.append(",");
        	}
        	i ++;
        }
        authArray[0] = authId.toString();
        authArray[1] = authName.toString();
        return authArray;
    }

	/**
	 * 保存业务看板
	 */
	public ModelAndView saveBizDashboard(HttpServletRequest request, HttpServletResponse response) throws BusinessException{
		ModelAndView modelAndView = new ModelAndView("ctp/form/bizDashboard/newBizDashBoard");
		//以实体类来保存业务看板。
		BizDashboard bizDashboard = new BizDashboard();
		/**
		 * 以数组来接收业务看板的各种属性
		 */
		// 这是因为有些看板下是没有板块的，所以要域节点的个数（也就是子板块的个数）来定该存放sourceType，sourceId等数组的数组长度。
		List<Map<String, String>> list = ParamUtil.getJsonDomainGroup("domain2");
		// sourceType
		String[] sourceTypeAry = new String[list.size()];
		// sourceId
		String[] sourceIdAry = new String[list.size()];
		// 表单id
		String[] formIdAry = new String[list.size()];
		// 看板内容
		String[] sectionContentAry = new String[list.size()];
		// 板块id
		String[] sectionIdAry = new String[list.size()];
		// Each entry of the domain2 group is one section, and index i of all five arrays describes
		// that same section. The arrays must stay aligned, because the manager receives them
		// separately.
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = list.get(i);
			sourceTypeAry[i] = map.get("sourceType");
			sourceIdAry[i] = map.get("sourceId");
			formIdAry[i] = map.get("formId");
			sectionContentAry[i] = map.get("sectionContent");
			sectionIdAry[i] = map.get("sectionId");
		}
		// In this case the loop above wrote nothing, so the arrays are rebuilt with length one
		// from domain2 read as a single object. The manager therefore always receives at least one
		// slot.
		if (Strings.isEmpty(list)) {//如果list为空。说明看板下并没有关联业务板块。
			Map<String, String> map = ParamUtil.getJsonDomain("domain2");
			sourceTypeAry = new String[1];
			sourceIdAry = new String[1];
			formIdAry = new String[1];
			sectionContentAry = new String[1];
			sectionIdAry = new String[1];
			sourceTypeAry[0] = map.get("sourceType");
			sourceIdAry[0] = map.get("sourceId");
			formIdAry[0] = map.get("formId");
			sectionContentAry[0] = map.get("sectionContent");
			sectionIdAry[0] = map.get("sectionId");
		}
		Map<String, String> map = ParamUtil.getJsonDomain("domain1");//得到看板的属性集合。
		String bizDashboardId = map.get("bizDashboardId");
		// A blank bizDashboardId leaves the entity's id unset. A non-blank one must parse as a
		// long, or Long.valueOf throws NumberFormatException.
		if (Strings.isNotBlank(bizDashboardId)) {// 供修改而用的。
			bizDashboard.setId(Long.valueOf(bizDashboardId));
		}
		bizDashboard.setName(map.get("bizDashBoardName"));
		String ownerId = map.get("ownerId");
		// A blank ownerId stores 0 as the create user. Otherwise ParamUtil.getLong reads it, with
		// 0 as its default.
		if(Strings.isBlank(ownerId)){
			bizDashboard.setCreateUser(0L);
		} else {
			bizDashboard.setCreateUser(ParamUtil.getLong(map, "ownerId", 0L));
		}
		String type = "";
		// Falls back to an empty string when domain1 has no type value.
		type = ParamUtil.getString(map, "type", type);//type指代的是，该操作是新建还是修改。
		AppContext.putThreadContext("isNew", type);    //将此属性存放到线程变量中，以便在下面的方法中使用。
		// The manager gets the section data only through these extra attributes, so these key
		// strings must match what it reads; all five arrays share one length and index order.
		bizDashboard.putExtraAttr("DASHBOARD_SOURCE_TYPE_ARRAY", sourceTypeAry);   
		bizDashboard.putExtraAttr("DASHBOARD_SOURCE_ID_ARRAY", sourceIdAry);
		bizDashboard.putExtraAttr("DASHBOARD_FORM_ID_ARRAY", formIdAry);
		bizDashboard.putExtraAttr("DASHBOARD_SECTIONCONTENT_ARRAY", sectionContentAry);
		bizDashboard.putExtraAttr("DASHBOARD_SECTION_ID", sectionIdAry);
		// The share scope is passed on as the raw string from domain1, not parsed here.
		bizDashboard.putExtraAttr("DASHBOARD_AUTHORITY_VALUE", map.get("shareScopeIds"));
		/**
		 * 将接收来的数据进行封装，保存业务看板的修改或者新建。
		 */
		bizDashboardManager.saveBizDashboard(bizDashboard);
		// Any exception from the save above propagates, so this view is returned only after a
		// successful save.
		return modelAndView;
	}

	/**
	 * 看板板块设置用Controller。根据sectionType的类型，初始化dom。从而进行各自的查找操作。
	 */
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.AccountAdministrator })
	public ModelAndView sectionTypeIndex(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView("ctp/form/bizDashboard/sectionTypeIndex");
		String type = request.getParameter("type");//得到type
		BizDashboardSectionType sectionType = bizDashboardManager.getSectionTypeById(type);//得到对象。
		// A section type with a supported search type gets the search page with the user's form
		// categories. Otherwise the same request is handed straight to sectionDataTree, which
		// renders the tree view instead.
		if (Strings.isNotBlank(sectionType.getSupportedSearchType())) {//如果查询类型存在。应该就是有查询框，而无树了。
			modelAndView.addObject("sectionType", sectionType);
			modelAndView.addObject("queryType", sectionType.getSupportedSearchType());
			List<CtpTemplateCategory> list = formManager.getFormCategoryListByMyAccount();
			modelAndView.addObject("categoryList", list);
			// The URL points back to this handler with the same type so the search page can reload
			// itself.
			modelAndView.addObject("url", "form/bizDashboard.do?method=sectionTypeIndex&type=" + type);
		} else {
			return sectionDataTree(request, response);
		}
		return modelAndView;
	}

	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.AccountAdministrator })
	public ModelAndView sectionDataTree(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView("ctp/form/bizDashboard/sectionDataTree");
		User user = AppContext.getCurrentUser();
		String type = request.getParameter("type");
		// searchType, condition and textfield come from the JSON parameters and are null when
		// absent.
		Map parma = ParamUtil.getJsonParams();
		String searchType = (String) parma.get("searchType");
		String condition = (String) parma.get("condition");
		String textfield = (String) parma.get("textfield");
		BizDashboardSectionType sectionType = bizDashboardManager.getSectionTypeById(type);
		boolean isAll = false;
		// Only the exact value "admin" turns on the isAll flag passed to getSections.
		if (Strings.isNotEmpty(searchType) && "admin".equals(searchType)) {
			isAll = true;
		}
		Long accountId = user.getLoginAccount();
		// Users who are not V5 members are queried under OrgHelper.getVJoinAllowAccount() instead
		// of their login account.
		if (!user.isV5Member()) {
			accountId = OrgHelper.getVJoinAllowAccount();
		}
		List<FormAppBO> allList = sectionType.getSections(user.getId(), accountId, isAll, condition, textfield);//得到该类型下可设置板块集合
		boolean needExpan = false;
		// A non-blank search condition sets needExpan so the view knows a filtered tree was
		// requested.
		if (Strings.isNotBlank(condition)) {
			needExpan = true;
		}
		modelAndView.addObject("needExpan", Boolean.valueOf(needExpan));
		// The section tree goes on a request attribute rather than into the model, so the view
		// reads it from the request.
		request.setAttribute("ffsectionTree", allList);
		return modelAndView;
	}

	/**
	 * 编辑设置通用板块
	 */
	public ModelAndView editGeneralSection(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView modelAndView = new ModelAndView("ctp/form/bizDashboard/editGeneralSection");
		// Show types are filtered by the general-section source type key; the query and report
		// editors below use their own keys.
		List<SectionBaseBean.DashboardSectionShowType> showTypeList = SectionBaseBean.DashboardSectionShowType.getShowType(Enums.SourceType.SOURCE_TYPE_GENERALSECTION.getKey());
		modelAndView.addObject("showTypeList", showTypeList);
		return modelAndView;
	}

	/**
	 * 编辑设置表单板块
	 */
	public ModelAndView editQuerySection(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView modelAndView = new ModelAndView("ctp/form/bizDashboard/editQuerySection");
		// sourceId must be present and numeric, or new Long throws NumberFormatException.
		Long queryId = new Long(request.getParameter("sourceId"));
		List<SectionBaseBean.DashboardSectionShowType> showTypeList = SectionBaseBean.DashboardSectionShowType.getShowType(Enums.SourceType.SOURCE_TYPE_QUERY.getKey());
		modelAndView.addObject("showTypeList", showTypeList);
		FormQueryBean formQueryBean = formCacheManager.getQuery(queryId);
		// The indicators, query bean and name are added only when the query is cached and has a
		// phone view. Otherwise the view receives just the show types.
		if ((formQueryBean != null) && (formQueryBean.hasPhoneViewBean())) {
			List<FormQueryIndicatorBean> list = formQueryBean.getPhoneViewBean().getIndicatorList();
			modelAndView.addObject("indicatorList", list);
			modelAndView.addObject("formQueryBean", formQueryBean);
			modelAndView.addObject("queryName", formQueryBean.getName());
		}
		return modelAndView;
	}

	/**
	 * 编辑设置表单统计板块
	 */
	public ModelAndView editReportSection(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView modelAndView = new ModelAndView("ctp/form/bizDashboard/editReportSection");
		Long reportId = new Long(request.getParameter("sourceId"));
		List<SectionBaseBean.DashboardSectionShowType> showTypeList = SectionBaseBean.DashboardSectionShowType.getShowType(Enums.SourceType.SOURCE_TYPE_REPORT.getKey());
		FormReportBean formReportBean = formCacheManager.getFormReportBean(reportId);
		// When the report is not cached, only the show types are sent and the chart and graph data
		// are skipped.
		if (formReportBean == null) {
			modelAndView.addObject("showTypeList", showTypeList);
			return modelAndView;
		}
		List<SectionBean4FormReport.GraphTypeEnum> graphList = SectionBean4FormReport.GraphTypeEnum.getAllEnum();
		List<Map<String, String>> chartCfgList = new ArrayList();
		// With no chart configurations the graph show type is removed from the list, so it cannot
		// be offered for this report.
		if (Strings.isEmpty(formReportBean.getReportCfg().getChartCfgList())) {
			showTypeList.remove(SectionBaseBean.DashboardSectionShowType.SectionGraph);
		} else {
			for (ChartCfg cfg : formReportBean.getReportCfg().getChartCfgList()) {
				Map<String, String> cfgMap = new HashMap();
				cfgMap.put("chartId", cfg.getChartId() + "");
				cfgMap.put("name", cfg.getName());
				// For example, a chart with 2 report columns gives "true" and one with a single
				// column gives "false".
				cfgMap.put("hasMultColumn", (cfg.getReportColumnList().size() > 1) + "");
				chartCfgList.add(cfgMap);
			}
		}
		modelAndView.addObject("chartCfgList", chartCfgList);
		modelAndView.addObject("showTypeList", showTypeList);
		modelAndView.addObject("formReportBean", formReportBean);
		modelAndView.addObject("reportName", formReportBean.getReportDefinition().getName());
		modelAndView.addObject("graphList", graphList);
		return modelAndView;
	}

	/**
	 * 查找此人有权限查看的业务看板。
	 */
	public ModelAndView selectBizDashboard(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		return new ModelAndView("ctp/form/bizDashboard/selectBizDashboard");
	}

	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.AccountAdministrator })
	public ModelAndView setLink(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView modelAndView = new ModelAndView("ctp/form/bizDashboard/setLink");//查找支持链接的板块类型。
		List<BizDashboardSectionType> sectionTypeList = new ArrayList();
		// Only section types whose getSuportLink() returns true are offered for linking.
		for (BizDashboardSectionType sectionType : bizDashboardManager.getSectionTypes()) {
			if (sectionType.getSuportLink()) {
				sectionTypeList.add(sectionType);
			}
		}
		modelAndView.addObject("sectionTypeList", sectionTypeList);
		return modelAndView;
	}

	public ModelAndView previewSection(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView modelAndView = new ModelAndView("ctp/form/bizDashboard/previewSection4Image");
		String type = request.getParameter("type");
		String imageName = "";
		// A missing or unknown type leaves imageName as an empty string.
		if ("generalSection".equals(type)) {
			imageName = "preview_general_1.jpg";
		} else if ("formQuery".equals(type)) {
			imageName = "preview_query_1.jpg";
		} else if ("formReport".equals(type)) {
			imageName = "preview_report_1.jpg";
		}
		modelAndView.addObject("imageName", imageName);
		return modelAndView;
	}

	public ModelAndView helpInfo(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		ModelAndView modelAndView = new ModelAndView("ctp/form/bizDashboard/bizDashboardInfo");
		FlipInfo fi = new FlipInfo();
		// The list call fills fi using an empty condition map; only its total is used, as the
		// dashboard count shown on the help page.
		bizDashboardManager.listBizDashboard(fi, new HashMap());
		modelAndView.addObject("size", Integer.valueOf(fi.getTotal()));
		return modelAndView;
	}

	// This replaces the class-level FormAdmin restriction with the NULL role type for this
	// endpoint.
	@CheckRoleAccess(roleTypes={ OrgConstants.Role_NAME.NULL})
	@RequestMapping(value = { "/getBizDashBoardHtmlStr" }, method = { RequestMethod.GET })
	@ResponseBody
	public void getBizDashBoardHtmlStr(HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html");
		PrintWriter out = null;
		try {
			// If getWriter fails, out stays null. Every print below is then skipped, though the
			// cache and manager lookups still run.
			out = response.getWriter();
		} catch (IOException e1) {
			LOGGER.error(e1.getMessage(), e1);
		}
		//1、将前台传递过来的参数进行接收。
		String bizDashBoardId = request.getParameter("bizDashBoardId");
		String commonDataType =request.getParameter("commonDataType");
		//2、从cacheManager里对象中获得该看板的view层字符串html。
		String htmlStr = this.formCacheManager.getBizDashboardHtml(bizDashBoardId+"_"+commonDataType).toString();
		//3、做个安全判断，判断字符串是不是blank。
		Map<String, Object> map =new HashMap();
		// The cache key is the id and data type joined by an underscore, e.g. "123_abc". A
		// non-blank cached string is written as is, without rebuilding.
		if (StringUtils.isNotBlank(htmlStr)) {
			if (out != null) {
				LOGGER.info("业务看板从  缓存   获取数据成功：id:" + bizDashBoardId + ",commonDataType:" + commonDataType + "，HTML字节数：" + htmlStr.length());
				out.print(htmlStr);
			}
		} else {
			try {
				// On a cache miss the manager builds a map keyed by the same "id_type" string, and
				// the HTML is read back with that key. bizDashBoardId must parse as a long here.
				map = this.bizDashboardManager.getBizDashBoardHtmlStr(Long.parseLong(bizDashBoardId), commonDataType);
				if (out != null) {
					LOGGER.info("业务看板  编译  获取数据成功：id:" + bizDashBoardId + ",commonDataType:" + commonDataType + "，HTML字节数：" + String.valueOf(map.get(bizDashBoardId + "_" + commonDataType)).length());
					out.print(String.valueOf(map.get(bizDashBoardId + "_" + commonDataType)));
				}
			} catch (BusinessException e) {
				LOGGER.error(e.getMessage(), e);
				if (out != null) {
					out.print(ResourceUtil.getString("biz.dashboard.s3.error.label1"));
				}
			}
		}
	}

    public OrgManager getOrgManager() {
        return orgManager;
    }

    // Provides the OrgManager that dealDashboardAuth2String uses to resolve auth entity names.
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

}
