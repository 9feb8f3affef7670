/*
 * Serves the form designer's permission pages for the form currently being edited, which every
 * handler fetches from formManager.getEditingForm() rather than from the request. Most handlers
 * resolve a view id from the request, defaulting to the form's first view, and fill a ModelAndView
 * with that form, the view and enum keys read by page scripts. formDesignSaveAuth merges two JSON
 * request domains, passes them to formAuthDesignManager, and then either writes the returned
 * message as JSON or rebuilds the main page. rightSettingInfo, rightSetting and rightSettingAjax
 * share one FormPermissionConfig attached to the editing form, which holds JSON maps from flow
 * permission id to view/authorization pairs and to a show-content flag. rightSetting and
 * rightSettingAjax read that config without creating it, so they depend on rightSettingInfo having
 * attached it first.
 */
package com.rentedex.ctp.form.modules.engin.authorization;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.permission.manager.PermissionManager;
import com.rentedex.ctp.common.permission.vo.PermissionVO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.manager.FormPermissionConfigManager;
import com.rentedex.ctp.form.po.FormPermissionConfig;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.utils.ReqUtil;

/**
 * Class Description: 权限设计 
 */
public class FormAuthDesignController extends BaseController {
    /**
     * FormManager
     */
    private FormManager formManager;

    /**
	 * 权限设计主界面
	 */
    @CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.FormAdmin, OrgConstants.Role_NAME.AccountAdministrator, OrgConstants.Role_NAME.EdocManagement })
    public ModelAndView formDesignAuth(HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {

        ModelAndView modelAndView = new ModelAndView("ctp/form/design/authDesign/designAuth");
        // 从缓存取 表单数据
        FormBean fb = formManager.getEditingForm();

        // A missing formViewId falls back to the first view's id, so the form must have at least
        // one view or get(0) fails before any page is built.
        long currentViewId = ReqUtil.getLong(request, "formViewId", fb.getFormViewList().get(0).getId());// 视图id  

        // This flag decides how many leading operations the loop below marks as system entries:
        // three on the first view, two on any other view.
        boolean isFirstView = currentViewId == fb.getFormViewList().get(0).getId();

        if (isFirstView)
        {
            modelAndView.addObject("isFirstView", true);// 首视图标记，只影响权限区域
        }
        else
        {
            modelAndView.addObject("isFirstView", false);
        }

        // 以下为页面js用到的变量
        // 控件类型

        modelAndView.addObject("textarea", FormFieldComBean.FormFieldComEnum.TEXTAREA.getKey());// 文本域
        modelAndView.addObject("flowDealOption", FormFieldComBean.FormFieldComEnum.FLOWDEALOPITION.getKey());// 处理单
        modelAndView.addObject("outwrite", FormFieldComBean.FormFieldComEnum.OUTWRITE.getKey());// 外部应用
        modelAndView.addObject("externalwrite", FormFieldComBean.FormFieldComEnum.PREPAREWRITE.getKey());// 外部应用
        modelAndView.addObject("relationForm", FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey());// 重复表单（关联）
        modelAndView.addObject("linenumber", FormFieldComBean.FormFieldComEnum.LINE_NUMBER.getKey());
        // 操作权限

        modelAndView.addObject("browse", Enums.FieldAccessType.browse.getKey());
        modelAndView.addObject("add", Enums.FieldAccessType.add.getKey());
        modelAndView.addObject("edit", Enums.FieldAccessType.edit.getKey());
        modelAndView.addObject("hide", Enums.FieldAccessType.hide.getKey());
        modelAndView.addObject("isNotNull", 1);// 必填
        //授权类型
        modelAndView.addObject("formAuthorizationType", Enums.FormAuthorizationType.values());

        // formObj is placed on the request as "ffform" rather than on the model, so the page reads
        // the title and view id from request scope; the id is stored as a string.
        Map<String, String> formObj = new HashMap<String, String>();
        formObj.put("formTitle", fb.getFormName());
        formObj.put("viewId", currentViewId + "");

        // The id is expected to name a view of the editing form, since viewBean is used below
        // without a null check.
        FormViewBean viewBean = fb.getFormView(currentViewId);
        modelAndView.addObject("formBean", fb);

        modelAndView.addObject("viewBean", viewBean);
        modelAndView.addObject("formViewId", currentViewId);

        request.setAttribute("ffform", formObj);

        // Example: on the first view with five operations, indices 0–2 get the system label and
        // 3–4 the user label; on another view with five, only 0–1 are system. The labels are
        // stored as extra attributes on the FormAuthViewBean objects the view returns.
        List<FormAuthViewBean> auList = viewBean.getOperations();
        for (int i = 0; i < auList.size(); i++)
        {
            FormAuthViewBean fvb = auList.get(i);
            boolean isSys = false;// 是否为系统权限（不可删除的部分）

            if (isFirstView && i < 3)
            {
                isSys = true;
            }
            else if (!isFirstView && i < 2)
            {
                isSys = true;
            }
            fvb.putExtraAttr("sysName", isSys ?ResourceUtil.getString( "form.system.popedom.sort") : ResourceUtil.getString( "form.user.popedom.sort"));
            // fvb.getType() must match a FormAuthorizationType key, because the enum found by key
            // is dereferenced directly for its localized name.
            fvb.putExtraAttr("typeName", Enums.FormAuthorizationType.getEnumByKey(fvb.getType()).getI18nStr());
        }
        modelAndView.addObject("authList", auList);
        // isAdvanced tells the page whether the "formAdvanced" plugin is present.
        modelAndView.addObject("isAdvanced", AppContext.hasPlugin("formAdvanced"));
        return modelAndView;
    }

    /**
     * 保存权限设置
     */
    public ModelAndView formDesignSaveAuth(HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        // The content type is set first so that the JSON reply written through the writer below
        // uses UTF-8.
        response.setContentType("text/html;charset=UTF-8");
        // 处理字段权限
        Map params = ParamUtil.getJsonDomain("authFieldMap"); 
        // Entries from the "form" domain are copied over the field-permission map, so on a
        // duplicate key the "form" value wins.
        Map autuIdMap = ParamUtil.getJsonDomain("form");
        for(Object entryObj : autuIdMap.entrySet()){
            if(entryObj instanceof Map.Entry){
                Map.Entry entry = (Map.Entry) entryObj;
                params.put(entry.getKey(), entry.getValue());
            }
        }
        
        // A non-blank return is sent back as JSON under the key "test", and null is returned so
        // that no view is rendered.
        String ret = formAuthDesignManager.saveOrUpdateAuth(params);
        if(Strings.isNotBlank(ret)){
            PrintWriter out = response.getWriter();
            DataContainer dc = new DataContainer();
            dc.add("test", ret);
            out.print(dc.getJson());
            out.flush(); 
            out.close();
            return null;
        }
        
        // With a blank return, the main design page is rebuilt from the same request, so its
        // formViewId again selects the view shown.
        return formDesignAuth(request, response);
    }

    /**
     * 从表权限 设计
     */
    public ModelAndView formDesignAuthSlave(HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {

        // The slave-table page needs no model data; it only returns the view name.
        return new ModelAndView("ctp/form/design/authDesign/designAuthSlave");
    }

    public ModelAndView formDesignHighAuthSlave(HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        // Only the editing form is passed, under the key "fb".
        ModelAndView modelAndView = new ModelAndView("ctp/form/design/authDesign/designHighAuthSlave");
        // 从缓存取 表单数据
        FormBean fb = formManager.getEditingForm();
        modelAndView.addObject("fb", fb);
        return modelAndView;
    }

    /**
     * 权限设计-界面 默认值
     */
    public ModelAndView formDesignAuthDefault(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("ctp/form/design/authDesign/designAuthDefaultValue");
        String fieldName = ReqUtil.getString(request, "fieldName");
        // 从缓存取 表单数据
        FormBean fb = formManager.getEditingForm();
        // fieldName is looked up in the editing form, and the bean found is handed to the manager,
        // whose result map supplies all the page's default-value data.
        FormFieldBean ffb = fb.getFieldBeanByName(fieldName);
        Map<String, Object> returnMap = formAuthDesignManager.designAuthDefaultValue(ffb);
        modelAndView.addObject("formFieldBean", ffb);
        // Each entry is copied from the manager's result by key; a key the manager did not fill is
        // added as null.
        modelAndView.addObject("disableMap", returnMap.get("disableMap"));

        // 手工录入值
        modelAndView.addObject("data_handWork", returnMap.get("data_handWork"));
        // 系统值
        modelAndView.addObject("data_system", returnMap.get("data_system"));
        modelAndView.addObject("show_system", returnMap.get("show_system"));
        // 动态赋值
        modelAndView.addObject("isAllDisableMap", returnMap.get("isAllDisableMap"));
        return modelAndView;
    }

    /**
     * 分层权限
     */
    public ModelAndView highAuthDesign(HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {

        // This builds the same view flag and script keys as formDesignAuth, but it sends no
        // operation list and adds viewType and authId for the page.
        ModelAndView modelAndView = new ModelAndView("ctp/form/design/authDesign/highAuthDesign");

        FormBean fb = formManager.getEditingForm();

        long currentViewId = ReqUtil.getLong(request, "formViewId", fb.getFormViewList().get(0).getId());// 视图id  

        // The first-view check works as in formDesignAuth; only the page-level flag is set here.
        if (currentViewId == fb.getFormViewList().get(0).getId())
        {
            modelAndView.addObject("isFirstView", true);// 首视图标记，只影响权限区域
        }
        else
        {
            modelAndView.addObject("isFirstView", false);
        }

        // 以下为页面js用到的变量
        // 控件类型

        modelAndView.addObject("textarea", FormFieldComBean.FormFieldComEnum.TEXTAREA.getKey());// 文本域

        modelAndView.addObject("outwrite", FormFieldComBean.FormFieldComEnum.OUTWRITE.getKey());// 外部应用
        modelAndView.addObject("externalwrite", FormFieldComBean.FormFieldComEnum.PREPAREWRITE.getKey());// 外部应用
        modelAndView.addObject("linenumber", FormFieldComBean.FormFieldComEnum.LINE_NUMBER.getKey());
        // 操作权限

        modelAndView.addObject("browse", Enums.FieldAccessType.browse.getKey());
        modelAndView.addObject("add", Enums.FieldAccessType.add.getKey());
        modelAndView.addObject("edit", Enums.FieldAccessType.edit.getKey());
        modelAndView.addObject("hide", Enums.FieldAccessType.hide.getKey());
        modelAndView.addObject("isNotNull", 1);// 必填
        //授权类型
        modelAndView.addObject("formAuthorizationType", Enums.FormAuthorizationType.values());

        Map<String, String> formObj = new HashMap<String, String>();
        formObj.put("formTitle", fb.getFormName());
        formObj.put("viewId", currentViewId + "");

        modelAndView.addObject("fb", fb);
        modelAndView.addObject("formViewId", currentViewId);

        request.setAttribute("ffform", formObj);

        modelAndView.addObject("viewType", ReqUtil.getString(request, "viewType", "view"));
        // authId falls back to -1 when the request does not carry it.
        modelAndView.addObject("authId", ReqUtil.getLong(request, "authId", -1L));
        return modelAndView;
    }
    
    /**
     * 权限设计-点击设置打开弹出窗口
     */
    public ModelAndView fieldAuthDesign(HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // Same model as highAuthDesign plus the relation-form and flow-deal-option keys and a
        // parentId; note the key here is "flowdealoption", while formDesignAuth uses
        // "flowDealOption".
        ModelAndView modelAndView = new ModelAndView("ctp/form/design/authDesign/fieldAuthDesign");

        FormBean fb = formManager.getEditingForm();

        long currentViewId = ReqUtil.getLong(request, "formViewId", fb.getFormViewList().get(0).getId());// 视图id  

        if (currentViewId == fb.getFormViewList().get(0).getId()) {
            modelAndView.addObject("isFirstView", true);// 首视图标记，只影响权限区域
        } else {
            modelAndView.addObject("isFirstView", false);
        }

        // 以下为页面js用到的变量
        // 控件类型

        modelAndView.addObject("textarea", FormFieldComBean.FormFieldComEnum.TEXTAREA.getKey());// 文本域

        modelAndView.addObject("outwrite", FormFieldComBean.FormFieldComEnum.OUTWRITE.getKey());// 外部应用
        modelAndView.addObject("externalwrite", FormFieldComBean.FormFieldComEnum.PREPAREWRITE.getKey());// 外部应用
        modelAndView.addObject("relationForm", FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey());// 重复表单（关联）
        modelAndView.addObject("linenumber", FormFieldComBean.FormFieldComEnum.LINE_NUMBER.getKey());
        modelAndView.addObject("flowdealoption", FormFieldComBean.FormFieldComEnum.FLOWDEALOPITION.getKey());
        // 操作权限

        modelAndView.addObject("browse", Enums.FieldAccessType.browse.getKey());
        modelAndView.addObject("add", Enums.FieldAccessType.add.getKey());
        modelAndView.addObject("edit", Enums.FieldAccessType.edit.getKey());
        modelAndView.addObject("hide", Enums.FieldAccessType.hide.getKey());
        modelAndView.addObject("isNotNull", 1);// 必填
        //授权类型
        modelAndView.addObject("formAuthorizationType", Enums.FormAuthorizationType.values());

        Map<String, String> formObj = new HashMap<String, String>();
        formObj.put("formTitle", fb.getFormName());
        formObj.put("viewId", currentViewId + "");

        modelAndView.addObject("fb", fb);
        modelAndView.addObject("formViewId", currentViewId);

        request.setAttribute("ffform", formObj);

        modelAndView.addObject("viewType", ReqUtil.getString(request, "viewType", "view"));
        modelAndView.addObject("authId", ReqUtil.getLong(request, "authId", -1L));
        // parentId falls back to "authset" when absent.
        modelAndView.addObject("parentId", ReqUtil.getString(request, "parentId", "authset"));
        return modelAndView;
    }

    /**
     * 高级设置弹出页面
     */
    public ModelAndView highSet(HttpServletRequest request,
            HttpServletResponse response) {
        // The authorization is looked up on the editing form by authId; when none matches,
        // taskList and deeList are left out of the model.
        ModelAndView mav = new ModelAndView("ctp/form/design/authDesign/highSet");
        long authId = ReqUtil.getLong(request, "authId");
        FormBean fb = formManager.getEditingForm();
        FormAuthViewBean formAuthViewBean = fb.getAuthViewBeanById(authId);
        if (formAuthViewBean != null)
        {
            // Both lists come from the authorization bean: the bound operation events and the
            // bound DEE events.
            mav.addObject("taskList", formAuthViewBean.getOperationBindEvent());
            mav.addObject("deeList", formAuthViewBean.getDEEBindEvent());
        }
        if(fb != null){
        	// isGovForm lets the popup tell a government-document form apart from other forms.
        	mav.addObject("isGovForm", fb.isGovDocForm());
        }
        return mav;
    }

    /**
     * 字段高级设置，弹出框内容
     */
    public ModelAndView fieldAuthAdvanceSet(HttpServletRequest request,
            HttpServletResponse response)
    {
        // The field must exist in the editing form, since its name is used at once to find the
        // table that holds it.
        ModelAndView mav = new ModelAndView("ctp/form/design/authDesign/advanceFieldAuthSet");
        String fieldName = ReqUtil.getString(request, "fieldName");
        String viewType = ReqUtil.getString(request, "viewType");
        FormBean fb = formManager.getEditingForm();
        FormFieldBean ffb = fb.getFieldBeanByName(fieldName);
        FormTableBean ftb = fb.getFormTableBeanByFieldName(ffb.getName());
        
        // isCollectTable comes from the table that owns the field, not from the field itself.
        mav.addObject("isCollectTable",ftb.isCollectTable());
        mav.addObject("field", ffb);
        mav.addObject("textarea", FormFieldComBean.FormFieldComEnum.TEXTAREA.getKey());// 文本域
        mav.addObject("outwrite", FormFieldComBean.FormFieldComEnum.OUTWRITE.getKey());// 外部应用
        mav.addObject("externalwrite", FormFieldComBean.FormFieldComEnum.PREPAREWRITE.getKey());// 外部应用
        mav.addObject("relationForm", FormFieldComBean.FormFieldComEnum.RELATIONFORM.getKey());// 重复表单（关联）
        mav.addObject("linenumber", FormFieldComBean.FormFieldComEnum.LINE_NUMBER.getKey());
        // 操作权限
        mav.addObject("browse", Enums.FieldAccessType.browse.getKey());
        mav.addObject("add", Enums.FieldAccessType.add.getKey());
        mav.addObject("edit", Enums.FieldAccessType.edit.getKey());
        mav.addObject("hide", Enums.FieldAccessType.hide.getKey());
        mav.addObject("isNotNull", 1);// 必填
        
        // viewType is passed through unchanged and is null if the request omits it.
        mav.addObject("viewType", viewType);
        
        return mav;
        
    }
    
    /**
     * *****************************************************************
     * 		只为公文点，配置权限相关
     */
    
    /**
     * 权限设计-权限信息概览
     */
    public ModelAndView rightSettingInfo(HttpServletRequest request,
            HttpServletResponse response) throws BusinessException {

        // Builds the overview rows for government-document permissions: loads the flow permissions
        // for the form's document type, makes sure a FormPermissionConfig exists and covers each
        // permission, then turns the stored relations into readable view.authorization text.
        ModelAndView modelAndView = new ModelAndView("ctp/form/design/rightDesign/designRight");

        FormBean fb = formManager.getEditingForm();

        modelAndView.addObject("formBean", fb);

        // The permission manager is fetched from AppContext by bean name on each call; it is not
        // injected like formManager.
        PermissionManager permissionManager = (PermissionManager) AppContext.getBean("permissionManager");
        FlipInfo flipInfo = new FlipInfo();
        flipInfo.setPage(-1);
        flipInfo.setSize(-1);
        Map<String, String> params = new HashMap<String, String>();
        // The document type picks the permission category; if it matches none of the four types,
        // no configCategory is sent and only "from" goes with the query.
        Integer formType = fb.getGovDocFormType();
        if (formType == Enums.FormType.govDocSendForm.getKey()) {
            params.put("configCategory", EnumNameEnum.edoc_new_send_permission_policy.name());
        } else if (formType == Enums.FormType.govDocExchangeForm.getKey()) {
            params.put("configCategory", EnumNameEnum.edoc_new_change_permission_policy.name());
        } else if (formType == Enums.FormType.govDocReceiveForm.getKey()) {
            params.put("configCategory", EnumNameEnum.edoc_new_rec_permission_policy.name());
        } else if (formType == Enums.FormType.govDocSignForm.getKey()) {
            params.put("configCategory", EnumNameEnum.edoc_new_qianbao_permission_policy.name());
        }
        params.put("from", "formRightSetting");
        flipInfo = permissionManager.getPermissions(flipInfo,params);
        // p_list drives the seeding, back-fill and row building below, and each step keys on its
        // flow permission id as a string.
        List<PermissionVO> p_list = flipInfo.getData();
        modelAndView.addObject("p_list", p_list);
        
        // The config comes from the editing form first, then from storage by form id, and is
        // created with a fresh id as a last resort; either way it ends up attached to the form so
        // rightSetting and rightSettingAjax see the same object.
        FormPermissionConfig formPermissionConfig = fb.getFormPermissionConfig();
        Map<String, String> relations = null;
        List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
        if(formPermissionConfig ==null ){
        	FormPermissionConfigManager formPermissionConfigManager = (FormPermissionConfigManager) AppContext.getBean("formPermissionConfigManager");
        	formPermissionConfig = formPermissionConfigManager.getConfigByFormId(fb.getId());
        	if(formPermissionConfig == null){
        		formPermissionConfig = new FormPermissionConfig();
        		formPermissionConfig.setId(UUIDLong.longUUID());
        		formPermissionConfig.setFormId(fb.getId());
        		fb.setFormPermissionConfig(formPermissionConfig);
        	}else if(formPermissionConfig != null && fb.getFormPermissionConfig() == null ){
        		fb.setFormPermissionConfig(formPermissionConfig);
        	}
        }
        // An empty config is seeded with one relation per permission. Permissions named "niwen" or
        // "dengji" take the first operation of type "add"; every other permission takes the first
        // of type "readonly". Example: view 11 with operations 21 ("add") and 22 ("readonly")
        // yields "11.21.isDefault" for "niwen" and "11.22.isDefault" for the rest. If no view has
        // a match, null is stored.
        if (Strings.isBlank(formPermissionConfig.getConfig())) {
			Map<String, String> map = new HashMap<String, String>();
			for (PermissionVO permissionVO : p_list) {
				String  relation = null;
				for (FormViewBean formViewBean : fb.getAllViewList()) {
					// The inner break only leaves the operations loop, so this check stops the
					// view scan once a relation has been found.
					if(relation != null){
						break;
					}
					for (FormAuthViewBean formAuthViewBean : formViewBean.getAllOperations()) {
						if("niwen".equals(permissionVO.getName()) || "dengji".equals(permissionVO.getName())){
							   if("add".equals(formAuthViewBean.getType())){
								   relation = formViewBean.getId()+"."+formAuthViewBean.getId()+".isDefault";
								   break;
							   }
						   }else if("readonly".equals(formAuthViewBean.getType())){
							   relation = formViewBean.getId()+"."+formAuthViewBean.getId()+".isDefault";
							   break;
						   }
					}
				}
				map.put(permissionVO.getFlowPermId().toString(), relation);
			}
			formPermissionConfig.setConfig(JSONUtil.toJSONString(map));
		}
        	// The stored JSON is parsed into the working map that the back-fill and the row
        	// descriptions below both use.
        	relations = (Map<String, String>)JSONUtil.parseJSONString(formPermissionConfig.getConfig());
    	for (PermissionVO permissionVO : p_list) {
    		// A permission missing from the stored map gets the first "readonly" operation across
    		// all views, whatever its name, and the config JSON is rewritten after each addition.
    		if(!relations.keySet().contains(permissionVO.getFlowPermId().toString())){
    			String  relation = null;
    			for (FormViewBean formViewBean : fb.getAllViewList()) {
    				if(relation != null){
						break;
					}
    				for (FormAuthViewBean formAuthViewBean : formViewBean.getAllOperations()) {
     				   if(formAuthViewBean.getType().equals("readonly")){
     					   relation = formViewBean.getId()+"."+formAuthViewBean.getId()+".isDefault";
     					   break;
     				   }
    				}
				}
    			relations.put(permissionVO.getFlowPermId().toString(),relation );
    			formPermissionConfig.setConfig(JSONUtil.toJSONString(relations));
    		}
		}
            

		// When this parses to null, every row below gets a show-content flag of "true".
		Map<String,String> showContentConfig = (Map<String, String>)JSONUtil.parseJSONString(formPermissionConfig.getShowContentConfig());
        
        for (PermissionVO permissionVO : p_list) {
        	Map<String,Object> map = new HashMap<String,Object>();
        	map.put("id", permissionVO.getFlowPermId());
            map.put("name", permissionVO.getLabel());
            map.put("typeName", permissionVO.getTypeName());
            map.put("code", permissionVO.getName());
            
            if (null != showContentConfig){
            	// The flag defaults to "true" and is replaced by the entry whose key parses to the
            	// same long id, so the keys must be numeric strings or Long.valueOf throws.
            	String  showContentFalg="true";
            	for (String key : showContentConfig.keySet()) {
	                if(permissionVO.getFlowPermId().longValue()==Long.valueOf(key).longValue()){
	                	showContentFalg = showContentConfig.get(key);
	                	break;
	                }
				}
            	map.put("showContentConfig", showContentFalg);
            }else{
                map.put("showContentConfig", "true");
            }
            if (null != relations) {
                for (String key : relations.keySet()) {
                    if(permissionVO.getFlowPermId().longValue()==Long.valueOf(key).longValue()){
                        String value = relations.get(key);
                        // A permission seeded with no matching operation holds a null relation and
                        // gets no description.
                        if (value == null) {
                            continue;
                        }
                        // The relation value holds "_"-separated segments of the form
                        // viewId.authId, optionally followed by ".isDefault". Example:
                        // "11.21.isDefault_12.30" becomes "<name of view 11>.<name of auth
                        // 21>,<name of view 12>.<name of auth 30>".
                        String[] values = value.split("\\_");
                        // relationDesc starts null for each new row map, so the first resolved
                        // segment needs no leading comma.
                        String relationDesc = (String) map.get("relationDesc");
                        for (String string : values) {
                            if (Strings.isBlank(string)) {
                                continue;
                            }
                            String[] viewAndRight = string.split("\\.");
                            // Each segment needs at least two numeric parts; a shorter or
                            // non-numeric segment throws here.
                            Long viewId = Long.valueOf(viewAndRight[0]);
                            Long rightId = Long.valueOf(viewAndRight[1]);
                            FormViewBean formViewBean = fb.getFormView(viewId);
                            // A view or authorization that no longer exists is logged and skipped,
                            // so the description lists only the pairs that still resolve.
                            if(formViewBean != null){
	                            FormAuthViewBean formAuthViewBean = formViewBean.getAuthorizaton(rightId);
	                            if(formAuthViewBean != null){
		                            if(relationDesc ==null){
		                            	relationDesc = formViewBean.getFormViewName()+"."+formAuthViewBean.getName();
		                            }else{
		                            	relationDesc += ","+formViewBean.getFormViewName()+"."+formAuthViewBean.getName();
		                            }
	                            }else{
	                            	logger.info("公文单->权限设置展示，权限对应的操作设置不存在");
	                            }
                            }else{
                            	logger.info("公文单->权限设置展示，权限对应的视图不存在");
                            }
                        }
                        map.put("relationDesc", relationDesc);
                    }
                }
            }
            result.add(map);
		}

        // Each row holds id, name, typeName, code, showContentConfig and, when any pair resolves,
        // relationDesc.
        modelAndView.addObject("permissionList", result);
        return modelAndView;
    }

    
    /**
     * 权限设计-权限设置
     */
    public ModelAndView rightSetting(HttpServletRequest request,
            HttpServletResponse response) throws BusinessException {

        ModelAndView modelAndView = new ModelAndView("ctp/form/design/rightDesign/rightSetting");
        
        // permissionId is kept as the raw request string and matched as-is against the stored map
        // keys.
        String permissionId = request.getParameter("permissionId");
        // 从缓存取 表单数据
        FormBean fb = formManager.getEditingForm();
        // Only views of type RentedexForm are offered for binding.
        List<FormViewBean> list = fb.getFormViewList(Enums.ViewType.RentedexForm);
        modelAndView.addObject("viewList",list);
        FormPermissionConfig formPermissionConfig = fb.getFormPermissionConfig();
        Map<String, String> relations = null ;
        // The relations are parsed only when a non-blank config is present; otherwise no views or
        // rights are preselected.
        if(formPermissionConfig != null && Strings.isNotBlank(formPermissionConfig.getConfig())){
        	relations =(Map<String, String>)JSONUtil.parseJSONString(formPermissionConfig.getConfig());
        }
		// formPermissionConfig is dereferenced here, so this page expects the config that
		// rightSettingInfo attaches to the editing form.
		Map<String,String> showContentConfig = (Map<String, String>)JSONUtil.parseJSONString(formPermissionConfig.getShowContentConfig());
		String views ="";
		String rights ="";
		
		// The show-content flag defaults to "true" and takes the stored value only when a key
		// equals permissionId exactly.
		if(null != showContentConfig){
	    	String  showContentFalg="true";
	    	for(String key : showContentConfig.keySet()) {
	    		if(key.equals(permissionId)){
	    			showContentFalg = showContentConfig.get(key);
	    			break;
	    		}
			}
	    	modelAndView.addObject("showContentInfo", showContentFalg);
	    }else{
	    	modelAndView.addObject("showContentInfo", "true");
	    }
        
        if(null != relations){
        	for(String key : relations.keySet()) {
        		if(key.equals(permissionId)){
        			// Only the part before the first "@" carries relations. Example:
        			// "11.21.isDefault_12.30" gives views "11,12" and rights "21,30", and marks
        			// view 11 with right 21 as the default.
        			String value = relations.get(key).split("\\@")[0];
        			String[] values = value.split("\\_");
        			for (String string : values) {
        				if(Strings.isBlank(string)){
        					continue;
        				}
        				String[] viewAndRight = string.split("\\.");
        				Long viewId = Long.valueOf(viewAndRight[0]);
        				Long rightId = Long.valueOf(viewAndRight[1]);
        				// A segment with a third part marks the default pair; if several segments
        				// have one, the last one wins.
        				if(viewAndRight.length>2){
        					modelAndView.addObject("defaultViewId", viewId);
        					modelAndView.addObject("defalutRightId", rightId);
        				}
        				// Commas go only between entries, so a single segment yields a bare id.
        				if(views !=""){views +=",";}
        				views +=viewId;
        				if(rights !=""){rights +=",";}
        				rights +=rightId;
        			}
        		}
        	}
        }
        modelAndView.addObject("views",views);
        modelAndView.addObject("rights",rights);
        return modelAndView;
    }
    
    /**
     * 权限设计-权限设置保存
     */
    public void rightSettingAjax(HttpServletRequest request,
            HttpServletResponse response) throws BusinessException, IOException {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        try {
			// result arrives URL-encoded in the form "relations@flag", where the relations use the
			// same "_" and "." layout that rightSetting reads.
			String result = request.getParameter("result");
			if (Strings.isNotBlank(result)) {
				result = URLDecoder.decode(result,"UTF-8");
				String permissionId = request.getParameter("permissionId");
				FormBean fb = formManager.getEditingForm();
				FormPermissionConfig formPermissionConfig = fb.getFormPermissionConfig();
				Map<String, String> map = null;
				// New values are merged into the existing config maps, so only the entries for
				// permissionId change.
				if (formPermissionConfig.getConfig() != null) {
					map = (Map<String, String>) JSONUtil.parseJSONString(formPermissionConfig.getConfig());
				} else {
					map = new HashMap<String, String>();
				}
				// A blank relation part leaves any mapping already stored for this permission
				// unchanged.
				if (Strings.isNotBlank(result.split("\\@")[0])) {
					map.put(permissionId, result.split("\\@")[0]);
				}
				Map<String, String> contentShowMap = null;
				if (formPermissionConfig.getShowContentConfig() != null) {
					contentShowMap = (Map<String, String>) JSONUtil.parseJSONString(formPermissionConfig
									.getShowContentConfig());
				} else {
					contentShowMap = new HashMap<String, String>();
				}
				// The part after "@" is required; a result without it throws, which the catch
				// below turns into the reply "error".
				contentShowMap.put(permissionId, result.split("\\@")[1]);
				
				String[] allConfig = result.split("\\@");
				String[] value = allConfig[0].split("\\_");
				String relationDesc = "";
				// The reply text is built the same way as in rightSettingInfo. Example:
				// "11.21_12.30@false" returns "<name of view 11>.<name of auth 21>,<name of view
				// 12>.<name of auth 30>@false".
				for (String string : value) {
					String[] viewAndRight = string.split("\\.");
					if (!Strings.isBlank(string)) {
						Long viewId = Long.valueOf(viewAndRight[0]);
						Long rightId = Long.valueOf(viewAndRight[1]);
						FormViewBean formViewBean = fb.getFormView(viewId);
						FormAuthViewBean formAuthViewBean = formViewBean.getAuthorizaton(rightId);
						if (relationDesc != "") {
							relationDesc += ",";
						}
						relationDesc += formViewBean.getFormViewName() + "."+ formAuthViewBean.getName();
					} 	
				}
				// Only the exact text "true" gives "@true"; any other flag text gives "@false".
				if("true".equals(allConfig[1])){
					relationDesc +="@true";
				}else{
					relationDesc +="@false";
				}
				// Both configs are written back only after the description has been built, so an
				// exception while resolving names leaves the stored JSON as it was.
				formPermissionConfig.setConfig(JSONUtil.toJSONString(map));
				formPermissionConfig.setShowContentConfig(JSONUtil.toJSONString(contentShowMap));
				// The reply is plain text rather than JSON; a blank result sends an empty body.
				out.print(relationDesc);
			}
		}  catch (Exception e) {
			// Any failure is logged and answered with the literal "error", and the finally block
			// closes the writer in every case.
			logger.error(e);
			out.print("error");
		}finally {
			out.close();
		}   
    }

    public FormManager getFormManager() {
        return formManager;
    }

    /**
     * formManager is injected through this setter, and every handler uses it to reach the form
     * being edited.
     */
    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    /**
     * Description: 提供服务 manager
     */
    FormAuthDesignManager formAuthDesignManager;

    FileManager fileManager;


    public FileManager getFileManager() {
        return fileManager;
    }

    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    public FormAuthDesignManager getFormAuthDesignManager() {
        return formAuthDesignManager;
    }

    /**
     * formAuthDesignManager is injected through this setter; formDesignSaveAuth and
     * formDesignAuthDefault call it.
     */
    public void setFormAuthDesignManager(
            FormAuthDesignManager formAuthDesignManager) {
        this.formAuthDesignManager = formAuthDesignManager;
    }
}
