/*
 * Spring MVC controller for the data relation configuration screens of workflow nodes. Most
 * handlers only pick a view. dataRelationConfig builds a node's configuration page from saved
 * configs, the template and the form fields. chooseProject splits the user's projects into
 * selected and unselected lists, and functionDescription gathers the template, form, creator and
 * department names. Managers and APIs are injected by setters and used only per request, with no
 * shared mutable state.
 */
package com.rentedex.ctp.common.datarelation.controller;

import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.datarelation.manager.DataRelationManager;
import com.rentedex.ctp.common.datarelation.vo.BaseConfigVO;
import com.rentedex.ctp.common.exceptions.InfrastructureException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.security.SecurityHelper;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

public class DataRelationController extends BaseController {

	private DataRelationManager dataRelationManager;
	private ProjectApi projectApi;
	private FormApi4Cap3 formApi4Cap3;
	private TemplateManager templateManager;
	private OrgManager orgManager;
	private CAPFormManager capFormManager;
	private static Log log = LogFactory.getLog(DataRelationController.class);

	public ModelAndView dataRelationConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("apps/datarelation/dataRelationConfig");

		// The v parameter must verify against the current user's id through SecurityHelper;
		// otherwise an InfrastructureException stops the request before any data is read.
		if (!SecurityHelper.verify(AppContext.currentUserId() +"", request.getParameter("v"))) {
			throw new InfrastructureException("Illegal access");
		}

		String nodeIdList = request.getParameter("nodeIdList");

		// A missing nodeIdList is normalized to an empty string so the view always receives a
		// non-null value.
		if (Strings.isBlank(nodeIdList)) {
			nodeIdList = "";
		}
		// NumberUtils.toLong falls back to -1 for a missing or non-numeric value, so processId
		// "abc" becomes -1 and later counts as no process.
		Long processId = NumberUtils.toLong(request.getParameter("processId"), -1);
		String activityId = request.getParameter("activityId");
		String activityDataId = request.getParameter("activityDataId");
		Long formAppId = NumberUtils.toLong(request.getParameter("formAppId"), -1); // 表单ID

		List<BaseConfigVO> configList = dataRelationManager.findByTempIdAndActiveId(activityDataId, activityId);

		CtpTemplate template = templateManager.getTemplateByWorkflowId(processId);

		String templateSubject = "";
		// Without a template, or with processId -1, the title is just the activity name; otherwise
		// it is subject, dash, name, so template "Leave" and activity "Approve" give
		// "Leave-Approve", and only then is templateId put in the model.
		if(template == null || Long.valueOf(-1).equals(processId)){
			templateSubject = request.getParameter("activityName");

		}else{
			templateSubject = new StringBuilder(template.getSubject()).append("-").append(request.getParameter("activityName")).toString();
			mav.addObject("templateId", template.getId());
		}

		String title = "";
		String isNew = "false";

		// Saved configs decide the mode: the first config's title is reused, while an empty list
		// marks the page as new and falls back to templateSubject.
		if (Strings.isNotEmpty(configList)) {
			title = configList.get(0).getTitle();
		} else {
			isNew = "true";
			title = templateSubject;
		}

		List<Object> fieldBeans = new ArrayList<Object>();
		List<String> subFieldBean = new ArrayList<String>();
		// Both lists are created empty just above and are later sent as formFieldList and
		// subFieldBean, so their contents come only from this call.
		dataRelationManager.findFormBeanField(formAppId, activityId, fieldBeans,subFieldBean, false);

		Map<String, Object> jval = new HashMap<String, Object>();
		jval.put("formFieldList", fieldBeans);
		jval.put("configList", configList);
		jval.put("subFieldBean", subFieldBean);

		// The map is serialized to JSON and then escaped by Strings.escapeJson before it goes into
		// the view.
		mav.addObject("jval", Strings.escapeJson(JSONUtil.toJSONString(jval)));

		mav.addObject("configList", configList);
		mav.addObject("title", title);
		mav.addObject("isNew", isNew);
		mav.addObject("nodeIdList", nodeIdList);

		//判断是否是cap4表单
		boolean isCap4Form = false;
		// The CAP4 check runs only for a real form id; with the -1 default the page stays at
		// capType 3.
		if (null != formAppId && !Long.valueOf(-1).equals(formAppId)) {
			isCap4Form = capFormManager.isCAP4Form(formAppId);
		}
		// 流程来源
		String appName = request.getParameter("appName");
		boolean isEdoc = false;
		// Only the exact value edoc sets isEdoc; any other or absent appName leaves it false.
		if ("edoc".equals(appName)) {
			isEdoc = true;
		}
		mav.addObject("isEdoc", isEdoc);
		mav.addObject("isCap4Form", isCap4Form);
		// capType is set to 3 first and replaced by 4 under the same model key when the form is
		// CAP4.
		mav.addObject("capType", 3);
		if (isCap4Form) {
			mav.addObject("capType", 4);
		}
		return mav;
	}

	public ModelAndView formSelectWin(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("apps/datarelation/formSelectWin");
		// Builds one text/value pair per form category returned by getFormCategoryListByMyAccount,
		// with the name XML-escaped for display.
		List<CtpTemplateCategory> list = formApi4Cap3.getFormCategoryListByMyAccount();
		Map<String, Object> jval = new HashMap<String, Object>();
		List<Map<String, Object>> categoryList = new ArrayList<Map<String, Object>>();
		for (CtpTemplateCategory category : list) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", StringEscapeUtils.escapeXml(category.getName()));
			map.put("value", category.getId());

			categoryList.add(map);
		}
		jval.put("categoryList", categoryList);
		jval.put("name1", ResourceUtil.getString("formsection.config.template.name"));
		jval.put("name2", ResourceUtil.getString("formsection.config.template.category"));
		// capType is copied from the request as given, both inside the JSON and as a separate
		// model attribute.
		jval.put("capType", request.getParameter("capType"));

		mav.addObject("jval", Strings.escapeJson(JSONUtil.toJSONString(jval)));
		mav.addObject("capType", request.getParameter("capType"));
		return mav;
	}

	/**
	 * 弹框：显示字段
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView formShowColSetWin(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("apps/datarelation/formShowColSetWin");

		Map<String, Object> jval = new HashMap<String, Object>();

		// Sends the serialized form of an empty map; no request data is read.
		mav.addObject("jval", Strings.escapeJson(JSONUtil.toJSONString(jval)));
		return mav;
	}

	public ModelAndView chooseProject(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("apps/datarelation/chooseProject");
		String selectedIds = request.getParameter("selectedIds");
		User user = AppContext.getCurrentUser();

		// The user's own account id comes first, followed by each concurrent account id from
		// OrgManager, so the list always has at least one element.
		List<Long> accountIds = new ArrayList<Long>();
		accountIds.add(user.getAccountId());

		List<V3xOrgAccount> concurrentAccounts = orgManager.getConcurrentAccounts(user.getId());
		if (Strings.isNotEmpty(concurrentAccounts)) {
			for (V3xOrgAccount account : concurrentAccounts) {
				accountIds.add(account.getId());
			}
		}

		List<ProjectBO> pos = new ArrayList<ProjectBO>();
		List<ProjectBO> leftPoList = new ArrayList<ProjectBO>();
		List<ProjectBO> rightPoList = new ArrayList<ProjectBO>();

		if (Strings.isNotEmpty(accountIds)) {
			pos = projectApi.findProjectsByAccountIds(accountIds);
		}

		if (Strings.isNotEmpty(pos)) {
			// Selected ids are split on every run of characters other than digits and minus, so
			// "12,-5;7" yields 12, -5 and 7.
			List<String> selectedIdList = Arrays.asList(selectedIds.split("[^0-9-]+"));
			for (ProjectBO po : pos) {
				// Projects outside the login account get their own domain account's name appended
				// in parentheses, so "Alpha" becomes "Alpha(Branch)"; this renames the returned
				// ProjectBO objects in place.
				if (!user.getLoginAccount().equals(po.getDomainId())) {
					StringBuilder projectName = new StringBuilder(po.getProjectName());
					projectName.append("(").append(Functions.showOrgAccountName(po.getDomainId())).append(")");
					po.setProjectName(projectName.toString());
				}

				// Membership is tested on the decimal string of the id, so a project counts as
				// selected only if its exact id text appears among the split tokens.
				if (selectedIdList.contains(String.valueOf(po.getId()))) {
					rightPoList.add(po);
				} else {
					leftPoList.add(po);
				}
			}
		}

		// Unselected projects go out as pos and selected ones as existData.
		mav.addObject("pos", leftPoList);
		mav.addObject("existData", rightPoList);
		return mav;
	}

	public ModelAndView openCopyConfigWin(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("apps/datarelation/openCopyConfigWin");
		Map<String, Object> jval = new HashMap<String, Object>();

		// Unlike the other handlers, this one puts the empty map into the model as a map, not as a
		// JSON string.
		mav.addObject("jval", jval);
		return mav;
	}

	public ModelAndView openDocWin(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return new ModelAndView("apps/datarelation/openDocWin");
	}

	public ModelAndView templateSendConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return new ModelAndView("apps/datarelation/templateSendConfig");
	}

	public ModelAndView projectConfig(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return new ModelAndView("apps/datarelation/projectConfig");
	}

	/**
	 * 数据关联查看更多--待处理
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView templateDealMore(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return new ModelAndView("apps/datarelation/templateDealMore");
	}

	/**
	 * 数据关联查看更多--待发送
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView templateSendMore(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return new ModelAndView("apps/datarelation/templateSendMore");
	}

	/**
	 * 数据关联查看更多--已发送
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView selfCollMore(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return new ModelAndView("apps/datarelation/selfCollMore");
	}

    /**
     * 功能说明--流程流转说明
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView functionDescription(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("apps/datarelation/functionDescript");

        // Nothing is added to the model when templateId is blank; a non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        String templateId = request.getParameter("templateId");

        if(Strings.isNotBlank(templateId)){
            Long _templateId = Long.valueOf(templateId);
            CtpTemplate template = templateManager.getCtpTemplate(_templateId);
            String departName="";
            String formName="";
            String createMemberName="";
            String templateName="";
            // fb stays this empty FormBean when no form id is available or getForm throws.
            FormBean fb = new FormBean();

            if(template != null){
                templateName = template.getSubject();

                //获取流程对应的表单
                if(template.getFormParentid() != null){
                    // A template with a form parent takes its form from the parent template's
                    // formAppId; if the parent is missing or has no form id, fb stays empty, and
                    // getForm errors are only logged.
                    CtpTemplate parentTemplate = templateManager.getCtpTemplate(template.getFormParentid());
                    try {
                        if(parentTemplate != null && parentTemplate.getFormAppId() != null){
                            fb = formApi4Cap3.getForm(parentTemplate.getFormAppId());
                        }
                    } catch (Exception e) {
                        log.error("",e);
                    }
                }else{
                    templateName = template.getSubject();

                    try {
                        if(template.getFormAppId() != null){
                            fb = formApi4Cap3.getForm(template.getFormAppId());
                        }
                    } catch (Exception e) {
                        log.error("",e);
                    }
                }
                // A null result from getForm leaves formName as the empty string.
                if(fb != null){
                    formName = fb.getFormName();
                }

                //获取流程创建人部门信息
                V3xOrgMember member = orgManager.getMemberById(template.getMemberId());
                // The creator is looked up by the template's memberId; if building the name or
                // department path fails, the error is logged and whatever is still unset stays
                // empty.
                if(member != null){
                    try {
                        createMemberName = Functions.showMemberName(member);
                        departName = OrgHelper.showDepartmentFullPath(member.getOrgDepartmentId());
                    } catch (Exception e) {
                        log.error("",e);
                    }
                }
            }
            mav.addObject("templateName", templateName);
            mav.addObject("formName", formName);
            mav.addObject("createMemberName", createMemberName);
            mav.addObject("departName", departName);
            // The current locale goes out as local alongside the four names, all of which are
            // empty strings when the template is not found.
            mav.addObject("local", AppContext.getLocale());
        }
        return mav;
    }

    //查看流程图，显示数据关联配置过程
    public ModelAndView showTemplImg(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("apps/datarelation/showTemplImg");

        // Only the language code of the current locale is passed to the flow diagram view.
        mav.addObject("language", AppContext.getLocale().getLanguage());
        return mav;
    }

	public void setDataRelationManager(DataRelationManager dataRelationManager) {
		this.dataRelationManager = dataRelationManager;
	}

	public void setProjectApi(ProjectApi projectApi) {
		this.projectApi = projectApi;
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public CAPFormManager getCapFormManager() {
		return capFormManager;
	}

	public void setCapFormManager(CAPFormManager capFormManager) {
		this.capFormManager = capFormManager;
	}

	public FormApi4Cap3 getFormApi4Cap3() {
		return formApi4Cap3;
	}

	public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
		this.formApi4Cap3 = formApi4Cap3;
	}
}
