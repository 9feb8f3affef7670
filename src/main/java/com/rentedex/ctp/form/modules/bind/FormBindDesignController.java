/*
 * Serves the binding-design pages of the form that is currently being edited. Each handler reads
 * that form from formManager.getEditingForm(), builds view data from its bind settings, fields and
 * tables, and then either returns a JSP view or writes JSON to the response. Two save handlers
 * pass JSON request parameters to formBindDesignManager and redirect back to index with the CSRF
 * suffix. The editing form is state shared across requests: index fills in a batchId and the flow
 * template list on its bind, and editFlowTemplate and editFrame later look those templates up by
 * id and read their "govdocContentAll" extra attribute. The collaborators are injected through
 * setters.
 */
package com.rentedex.ctp.form.modules.bind;

import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.apps.edoc.bo.GovdocTemplateBO;
import com.rentedex.apps.edoc.enums.EdocEnum;
import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.permission.manager.PermissionManager;
import com.rentedex.ctp.common.permission.vo.PermissionVO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class FormBindDesignController extends BaseController{
	/**
	 * These collaborators are set through the setters at the end of the class, and every handler
	 * uses them without a null check, so each one must be injected before any request arrives.
	 */
	private FormManager	formManager;
	private FormBindDesignManager formBindDesignManager;
	private ProjectApi projectApi;
	private PermissionManager permissionManager;
	private EdocApi edocApi;
	
	/**
	 * Chooses the page by form type. Process, plan and the four official-document form types get a
	 * flow-binding page, and plan forms get their own variant of it. All other types get the
	 * non-flow authorization page, which receives authorization keys and the joined log-field
	 * strings.
	 */
	public ModelAndView index(HttpServletRequest request,HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("ctp/form/design/bindDesign/bindDesign");
		FormBean fb=formManager.getEditingForm();
		// The conditions compare int keys, so the form type must match one of these six keys
		// exactly to take the flow branch.
		if(fb.getFormType()==Enums.FormType.processesForm.getKey()||
				fb.getFormType()==Enums.FormType.planForm.getKey()||
				fb.getFormType() == Enums.FormType.govDocSendForm.getKey()||
				fb.getFormType() == Enums.FormType.govDocReceiveForm.getKey()||
				fb.getFormType() == Enums.FormType.govDocSignForm.getKey()||
				fb.getFormType() == Enums.FormType.govDocExchangeForm.getKey()){
			//流程绑定信息增加特殊处理
			mav=new ModelAndView("ctp/form/design/bindDesign/flowFormBindDesign");
			if(fb.getFormType()==Enums.FormType.planForm.getKey()){
				mav = new ModelAndView("ctp/form/design/bindDesign/planTemplateBind");
			}
			
			// A missing batchId means that this editing session has not yet prepared the bind.
			// Only then is a new id generated and, if the bind has no flow templates, the system
			// templates are loaded with their department authorization list and non-form content
			// attached to each one. On later visits the list already on the bind is kept.
			if(fb.getBind().getExtraAttr("batchId")==null){
				fb.getBind().putExtraAttr("batchId", UUIDLong.longUUID());
				if(Strings.isEmpty(fb.getBind().getFlowTemplateList())){
					List<CtpTemplate>  templateList = FormService.getFormSystemTemplate(fb.getId());
					for(CtpTemplate t: templateList){
						t.putExtraAttr("depAuthList",edocApi.findDepAuthListByTemplateId(t.getId()));
						t.putExtraAttr("govdocContentAll", FormUtil.getNotFormContentByModuleId(t.getId()));
					}
					fb.getBind().setFlowTemplateList(templateList);
					fb.getBind().getFlowTemplateList();
				}
			}
			// These defaults stay in place when govDocFormType matches none of the four
			// official-document types, as with a process or plan form. In that case subApp is -1,
			// and the policy id and name come from a freshly created PermissionVO.
			int subApp = -1;
			PermissionVO defaultPermission = new PermissionVO();
			//按公文类型取子应用和当前单位的默认节点权限
			if(Integer.valueOf(fb.getGovDocFormType()).equals(Enums.FormType.govDocSendForm.getKey())){
				subApp = 1;
				defaultPermission = permissionManager.getDefaultPermissionByConfigCategory(EnumNameEnum.edoc_new_send_permission_policy.name(), AppContext.currentAccountId());
			}else if(new Integer(fb.getGovDocFormType()).equals(Enums.FormType.govDocReceiveForm.getKey())){
				subApp = 2;
				defaultPermission = permissionManager.getDefaultPermissionByConfigCategory(EnumNameEnum.edoc_new_rec_permission_policy.name(), AppContext.currentAccountId());
			} else if(new Integer(fb.getGovDocFormType()).equals(Enums.FormType.govDocExchangeForm.getKey())){
				subApp = 4;
				defaultPermission = permissionManager.getDefaultPermissionByConfigCategory(EnumNameEnum.edoc_new_change_permission_policy.name(), AppContext.currentAccountId());
			} else if(new Integer(fb.getGovDocFormType()).equals(Enums.FormType.govDocSignForm.getKey())){
				subApp = 3;
				defaultPermission = permissionManager.getDefaultPermissionByConfigCategory(EnumNameEnum.edoc_new_qianbao_permission_policy.name(), AppContext.currentAccountId());
			}
			
			// The flag is true only when the property is exactly the string "true". A missing
			// property gives false.
			boolean exchangeTemplateDepOrg = "true".equals(SystemProperties.getInstance().getProperty("govdocConfig.exchangeTemplateDepOrg"));
			mav.addObject("exchangeTemplateDepOrg",exchangeTemplateDepOrg);
			
			FormAuthViewBean startAuth = fb.getNewFormAuthViewBean();
			// Needs at least one update/show authorization view on the form, because get(0) on an
			// empty list throws IndexOutOfBoundsException.
			FormAuthViewBean nomorlAuth = fb.getUpdateAndShowFormAuthViewBeans().get(0);
			mav.addObject("startOperation", startAuth.getId());
			mav.addObject("nomorlOperation", nomorlAuth.getId());
			
			String defaultPolicyId = "col_flow_perm_policy";
			permissionManager.getDefaultPermissionByConfigCategory(defaultPolicyId, AppContext.currentAccountId());
	    	
			// The default policy id and name sent to the page come from the permission chosen
			// above for the official-document type.
			mav.addObject("defaultPolicyId",defaultPermission.getName());
			mav.addObject("defaultPolicyName", defaultPermission.getLabel());
			
			mav.addObject("subApp", subApp);
			//项目列表
			List<ProjectBO> projectSummaries = new ArrayList<ProjectBO>();
			// The project list stays empty unless the project plugin is installed.
			if(AppContext.hasPlugin("project")){
				projectSummaries = projectApi.findProjectsByAccountId(AppContext.currentAccountId());
			}
			mav.addObject("project",projectSummaries);
			mav.addObject("productId",SystemProperties.getInstance().getProperty("system.ProductId"));
			mav.addObject("formBean", fb);
			mav.addObject("redTemplete", fb.hasRedTemplete());
			mav.addObject("contentTypeList", edocApi.getGovdocContentType(ModuleType.govdoc));
			// Loads only official-document templates of the content type, so the page can offer
			// them for selection.
			List<GovdocTemplateBO> docTemplates=edocApi.findTemplateByType(EdocEnum.TempleteType.content.getKey());
			mav.addObject("docTemplates",docTemplates);
			mav.addObject("fbid",fb.getId());
		}else{
			mav.addObject("add",Enums.FormAuthorizationType.add.getKey());
			mav.addObject("browse", Enums.FormAuthorizationType.show.getKey());
			mav.addObject("update", Enums.FormAuthorizationType.update.getKey());
			mav.addObject("baseInfo", Enums.FormType.baseInfo.getKey());
			mav.addObject("manageInfo", Enums.FormType.manageInfo.getKey());
			mav.addObject("dynamicForm", Enums.FormType.dynamicForm.getKey());
			mav.addObject("processesForm", Enums.FormType.processesForm.getKey());
			// Each log entry is taken as "table.field", and the text after the first dot is looked
			// up as a field name. For example, "t1.f1" and "t1.f2" give logsId "t1.f1,t1.f2," and
			// logs holding their two display names. An entry without a dot is looked up whole, and
			// each name must resolve to a field bean.
			List<String> logFieldList = fb.getBind().getLogFieldList();
			String logs="",logsId="";
			for (String log : logFieldList) {
				logsId+=log+",";
				logs+=fb.getFieldBeanByName(log.substring(log.indexOf(".")+1)).getDisplay()+",";
			}
			// For base-info forms, only the first entry yielded by the non-flow template map's
			// iterator is checked. issetPhone tells the page whether that binding has a phone
			// authorization configuration, and it is not set when the map is null or empty.
			if(fb.getFormType() == Enums.FormType.baseInfo.getKey()){
				FormBindBean fbb = fb.getBind();
				if(fbb != null){
					Map<String,FormBindAuthBean> m = fbb.getUnFlowTemplateMap();
					if(m != null && m.size()>0){
						Iterator<Map.Entry<String, FormBindAuthBean>> iter = m.entrySet().iterator();
						if(iter.hasNext()){
							Map.Entry<String, FormBindAuthBean> ob = iter.next();
							mav.addObject("issetPhone", ob.getValue().getFormBindAuthBean4Phone() != null);
						}
					}
				}
			}
			// Removes the trailing comma added in the loop above. An empty string stays empty, so
			// substring is never called with a length of -1.
			mav.addObject("logsId",logsId.equals("")?"":logsId.substring(0, logsId.length()-1));
			mav.addObject("logs",logs.equals("")?"":logs.substring(0, logs.length()-1));
			mav.addObject("formBean", fb);
			mav.addObject("redTemplete", fb.hasRedTemplete());
		}
		return mav;
	}
	
	/**
	 * Lists the form's collect tables for the authorization page as names joined by commas,
	 * keeping the trailing comma (for example "t2,t3,"). The string is empty when the form has no
	 * collect table.
	 */
	public ModelAndView bindAuthDesign(HttpServletRequest request,HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("ctp/form/design/bindDesign/bindAuthDesign");
		FormBean fb=formManager.getEditingForm();
		mav.addObject("add",Enums.FormAuthorizationType.add.getKey());
		mav.addObject("browse", Enums.FormAuthorizationType.show.getKey());
		mav.addObject("update", Enums.FormAuthorizationType.update.getKey());
		String tables="";
		for (FormTableBean ftb : fb.getTableList()) {
			if(ftb.getIsCollectTable()){
				tables+=ftb.getTableName()+",";
			}
		}
		mav.addObject("collectTables",tables);
		mav.addObject("formBean", fb);
		return mav;
	}
	
	/**
	 * Saves the authorization binding from the JSON parameters, then redirects to index. It
	 * returns null because the redirect has already produced the response.
	 */
	public ModelAndView bindAuthDesignSave(HttpServletRequest request,HttpServletResponse response) throws Exception {
		new ModelAndView("ctp/form/design/bindDesign/bindAuthDesign");
		Map<String,String> params = ParamUtil.getJsonParams();
		formBindDesignManager.saveOrupdateAuthBind(params);
		response.sendRedirect("../form/bindDesign.do?method=index"+Functions.csrfSuffix());
		return null;
	}
	
	/**
	 * Saves the code and log settings from the JSON parameters. It neither redirects nor renders a
	 * view, so the response body stays empty.
	 */
	public ModelAndView bindLogsAndCodeSave(HttpServletRequest request,HttpServletResponse response) throws Exception {
		Map<String,String> params = ParamUtil.getJsonParams();
		formBindDesignManager.saveOrUpdateCodeAndLogs(params);
		return null;
	}
	
	/**
	 * Template names come from the "templateNameSet" JSON domain, and per-template file rows come
	 * from the "fileArea" group. Both are handed to the manager together, and the browser is then
	 * sent back to index.
	 */
	public ModelAndView saveFlowTemplate(HttpServletRequest request,HttpServletResponse response) throws Exception {
		//获取模板名称集合
		Map<String,String> params = ParamUtil.getJsonDomain("templateNameSet");
		//获取模板内容集合
		List<Map<String,String>> fileList = ParamUtil.getJsonDomainGroup("fileArea");
		formBindDesignManager.saveOrUpdateFlowTemplate(params, fileList);
		response.sendRedirect("../form/bindDesign.do?method=index"+Functions.csrfSuffix());
		return null;
	}
	
	/**
	 * Writes the manager's data for one flow template as JSON. When that template carries a
	 * "govdocContentAll" object, its content type and content value are added as contentType and
	 * contentFileId. The id must parse as a Long and name a template on the editing form's bind,
	 * because the template is used without a null check.
	 */
	public ModelAndView editFlowTemplate(HttpServletRequest request,HttpServletResponse response) throws Exception{
		response.setContentType("text/html;charset=UTF-8");
		String id = ReqUtil.getString(request,"id");
		DataContainer dc = new DataContainer();
		dc.putAll(formBindDesignManager.editFlowTemplate(id));
		CtpTemplate template=formManager.getEditingForm().getBind().getFlowTemplate(Long.valueOf(id));
		Object object=template.getExtraAttr("govdocContentAll");
		if(null!=object){
			CtpContentAll contentAll=(CtpContentAll) object;
			dc.put("contentType",contentAll.getContentType());
			dc.put("contentFileId",contentAll.getContent());
		}
		String result = dc.getJson();
		response.getWriter().println(result);
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}
	
	/**
	 * Prepares the advanced filing page. It offers the master-table fields that can drive filing
	 * and falls back to appName "2" when the parameter is blank or missing.
	 */
	public ModelAndView advancePigeonhole(HttpServletRequest request,HttpServletResponse response) throws Exception{
		ModelAndView mav= new ModelAndView("ctp/form/design/bindDesign/advancePigeonhole");
		FormBean fb=formManager.getEditingForm();
		
		String appName = request.getParameter("appName");		
		if(Strings.isBlank(appName)){
			appName = "2";
		}
		
		List<FormFieldBean> tempList = fb.getAllFieldBeans();
		List<FormFieldBean> fieldList = new ArrayList<FormFieldBean>();
		// Master fields qualify when their real input type is radio, select, account, department
		// or project. Outer-write fields are judged instead by the format type of the field they
		// point to, and the outer-write field itself is added when that format type qualifies.
		for (FormFieldBean f : tempList) {
			//筛选主表下单选、下拉、复选人员组织元素及者的外部控件
			if(f.isMasterField()){
				if (FormFieldComBean.FormFieldComEnum.RADIO.getKey().equals(f.getRealInputType()) ||
						FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(f.getRealInputType()) ||
						FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(f.getRealInputType()) ||
						FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(f.getRealInputType())||
						FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(f.getRealInputType())
						) {
					fieldList.add(f);
				}else if(FormFieldComBean.FormFieldComEnum.OUTWRITE.getKey().equals(f.getRealInputType())){
					FormFieldBean realFieldBean=f.findRealFieldBean();
					if(FormFieldComBean.FormFieldComEnum.RADIO.getKey().equals(realFieldBean.getFormatType()) ||
							FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(realFieldBean.getFormatType()) ||
							FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT.getKey().equals(realFieldBean.getFormatType()) ||
							FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT.getKey().equals(realFieldBean.getFormatType())||
							FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(realFieldBean.getFormatType())	
							){
						fieldList.add(f);
					}
				}
			}
		}
		
		// Official-document forms file against official-document templates. Every other form files
		// through template management.
		if(fb.isGovDocForm())
			mav.addObject("pigeonholeType", "govdoctemplate");
		else
			mav.addObject("pigeonholeType", "fromTempleteManage");
		
		mav.addObject("formBean", fb);
		mav.addObject("fieldList", fieldList);
		mav.addObject("redTemplete", fb.hasRedTemplete());
		mav.addObject("appName", appName);
		return mav;
	}
	
	//周期性数据设置页面
	public ModelAndView cycleSetting(HttpServletRequest request,HttpServletResponse response) throws Exception{
		return new ModelAndView("ctp/form/design/bindDesign/cycleSetting");
	}
	
	//绑定权限部分手机权限设置页面
	public ModelAndView viewSetting4Phone(HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Lists the operations that this binding authorization grants on the PC page, attaches
		// phone operation ids and labels to them, and filters the PC show fields for the phone
		// page.
		ModelAndView mav = new ModelAndView("ctp/form/design/bindDesign/viewSetting4Phone");
		String id = request.getParameter("bindAuthId");
		FormBean  formBean = formManager.getEditingForm();
		FormBindBean fbb = formBean.getBind();
		List<SimpleObjectBean> sobs = new ArrayList<SimpleObjectBean>();
		List<SimpleObjectBean> phoneList = new ArrayList<SimpleObjectBean>();
		if(fbb != null){
			FormBindAuthBean fbab = fbb.getFormBindAuthBean(id);
			if(fbab != null){
				SimpleObjectBean sob = fbab.getAuthObjByName(FormBindAuthBean.AuthName.ADD.getKey());
				// The add operation is listed only when its value is non-empty, while delete and
				// lock are listed only when their value is exactly "true". Custom authorizations
				// and lock are considered only for manage-info forms.
				if(sob != null && !"".equals(sob.getValue())){
					sobs.add(sob);
				}
				sobs.addAll(fbab.getUpdateAuthList());
				if(formBean.getFormType() == Enums.FormType.manageInfo.getKey()){
					sobs.addAll(fbab.getCustomAuthList());
				}
				sob = fbab.getAuthObjByName(FormBindAuthBean.AuthName.ALLOWDELETE.getKey());
				if(sob != null && "true".equals(sob.getValue())){
					sobs.add(sob);
				}
				if(formBean.getFormType() == Enums.FormType.manageInfo.getKey()){
					sob = fbab.getAuthObjByName(FormBindAuthBean.AuthName.ALLOWLOCK.getKey());
					if(sob != null && "true".equals(sob.getValue())){
						sobs.add(sob);
					}
				}
				
				// Phone data is added to the view only when this binding has a phone
				// configuration. Without one, the page gets no phoneDatas and phoneList stays
				// empty.
				if(fbab.getFormBindAuthBean4Phone() != null){
					Map<String,Object> map = new HashMap<String, Object>();
					FormUtil.setMapList4SimpleObject("phoneShowFields", "phoneShow", 
							fbab.getFormBindAuthBean4Phone().getShowFieldList(), map, formBean);
					FormUtil.setMapList4SimpleObject("phoneQueryFields", "phoneQuery" , 
							fbab.getFormBindAuthBean4Phone().getSearchFieldList(), map,formBean);
					
					// Builds one input type per phone show field, in the same order. For a name
					// such as "t1.f1", the text after the dot is looked up and its final input
					// type is used. A name with no dot, or with the dot at position 0, adds
					// "undefined". So "t1.f1" followed by "creator" gives "<type of
					// f1>,undefined".
					String inputTypes = "";
					for (SimpleObjectBean simpleObjectBean : fbab.getFormBindAuthBean4Phone().getShowFieldList()) {
						if(simpleObjectBean.getName().indexOf(".") >0){
							FormFieldBean   ffb = formBean.getFieldBeanByName(simpleObjectBean.getName().split(("[.]"))[1]);
							inputTypes  += ffb.getFinalInputType() + ",";
						}else{
							inputTypes  += "undefined,";
						}
					}
					map.put("phoneShowInputType","".equals(inputTypes)?"":inputTypes.substring(0,inputTypes.length() - 1));
					
					// The string starts with a comma and gets one comma-terminated entry per
					// operation. On manage-info forms each entry is name plus id, after an id is
					// assigned if the operation has none, and the operation is kept in phoneList.
					// On other forms each entry is "phone" plus name, so operations A and B give
					// ",phoneA,phoneB,".
					String  providedOperations = ",";
					for (SimpleObjectBean  operation : fbab.getFormBindAuthBean4Phone().getOperationList()) {
						if(formBean.getFormType() == Enums.FormType.manageInfo.getKey()){
							operation.setIdIfNew();
							providedOperations += operation.getName()+operation.getId()+",";
							phoneList.add(operation);
							
						}else{
							providedOperations += "phone"+operation.getName()+",";
						}
					}
					map.put("providedOperations", providedOperations); 
					
					mav.addObject("phoneDatas",map);
				}
				
			}
		}
		List<SimpleObjectBean> allSob = new ArrayList<SimpleObjectBean>();
		
		// The id and display changes below are made on the object returned by clone(), and the
		// page receives those clones.
		for (SimpleObjectBean simpleObjectBean : sobs) {
			SimpleObjectBean sobClone = (SimpleObjectBean) simpleObjectBean.clone();
			allSob.add(sobClone);
			// A clone takes the id of the first phone operation that matches it on value, display
			// and name. Because phoneList is filled only for manage-info forms, clones on other
			// forms keep the id they were cloned with.
			for (SimpleObjectBean phoneObj : phoneList) {
				if(sobClone.getValue().equals(phoneObj.getValue())
						&& sobClone.getDisplay().equals(phoneObj.getDisplay())
						&& sobClone.getName().equals(phoneObj.getName())){
					sobClone.setId(phoneObj.getId());
					break;
				}
			}
			// The display is HTML-escaped first. Delete and lock operations then have it replaced
			// by fixed localized labels.
			sobClone.setDisplay(Strings.toHTML(sobClone.getDisplay(), false));
			if(FormBindAuthBean.AuthName.ALLOWDELETE == FormBindAuthBean.AuthName.getEnumByKey(sobClone.getName())){
				sobClone.setDisplay(ResourceUtil.getString("common.toolbar.delete.label"));
			}else if(FormBindAuthBean.AuthName.ALLOWLOCK == FormBindAuthBean.AuthName.getEnumByKey(sobClone.getName())){
				sobClone.setDisplay(ResourceUtil.getString("form.bind.lockedAndUnLock.label"));
			}
		}
		
		// The PC binding data holds showFieldList (display names) and showFieldNameList (field
		// names) as comma strings whose entries match by position. The loop below relies on that
		// alignment.
		Map<String,Object > pcDatas  = formBindDesignManager.editBindAuth(id, true);
		
		//手机端自定义展示项过滤掉图片类型
		String showFieldList=String.valueOf(pcDatas.get("showFieldList"));
		String showFieldNameList=String.valueOf(pcDatas.get("showFieldNameList"));
		String[] showFieldListArray=showFieldList.split(",");
		String[] showFieldNameListArray=showFieldNameList.split(",");
		StringBuilder newShowFieldListSB = new StringBuilder();
		StringBuilder newShowFieldNameListSB = new StringBuilder();
		int i=0;
		// The counter i keeps the two arrays aligned, so the display array must have at least as
		// many entries as the name array. Base-info and manage-info forms keep every entry. Other
		// forms drop image fields: for names "t1.f1,t1.f2" and displays "A,B" where f2 is an
		// image, the result is "t1.f1" and "A".
		for (String field : showFieldNameListArray) {
			String fieldName=field;
			if(fieldName.contains(".")){
				// Strips the table prefix before the lookup. The index comes from the same string,
				// so "t1.f1" becomes "f1".
				fieldName=fieldName.substring(field.indexOf(".")+1);
			}
			FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName,true);
			//基础信息/单据管理设置的自定义展示项是主表字段可以添加图片元素
			if((Enums.FormType.baseInfo.getKey()==formBean.getFormType())||
					(Enums.FormType.manageInfo.getKey()==formBean.getFormType())){
				newShowFieldListSB.append(showFieldListArray[i]).append(",");
				newShowFieldNameListSB.append(showFieldNameListArray[i]).append(",");
			}else{
				// On these form types every name must resolve to a field bean, because its final
				// input type is read without a null check.
				if(!FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey().equals(formFieldBean.getFinalInputType(true))){
					newShowFieldListSB.append(showFieldListArray[i]).append(",");
					newShowFieldNameListSB.append(showFieldNameListArray[i]).append(",");
				}
			}			
			i++;
		}
		
		String newShowFieldList=newShowFieldListSB.toString();
		// Removes the trailing comma. If every entry was filtered out, the value becomes an empty
		// string.
		if(newShowFieldList.endsWith(",")){
			newShowFieldList=newShowFieldList.substring(0,newShowFieldList.length()-1);
		}
		pcDatas.put("showFieldList", newShowFieldList);
		
		String newShowFieldNameList=newShowFieldNameListSB.toString();
		if(newShowFieldNameList.endsWith(",")){
			newShowFieldNameList=newShowFieldNameList.substring(0,newShowFieldNameList.length()-1);
		}
		pcDatas.put("showFieldNameList", newShowFieldNameList);
		
		mav.addObject("sobs",allSob);
		mav.addObject("pcDatas",pcDatas);
		mav.addObject("formBean", formBean);
		return mav;
	}
	
	public ModelAndView showSetting4Phone(HttpServletRequest request,HttpServletResponse response) throws Exception{
		// A flag of "1" builds the show-field page. Any other flag builds the search-field page,
		// which uses the search lists on manage-info forms and the show lists on other forms.
		ModelAndView mav = new ModelAndView("ctp/form/design/bindDesign/showSetting4Phone");
		String id = request.getParameter("bindAuthId");
		String flag = request.getParameter("flag");
		FormBean  fb = formManager.getEditingForm();
		Map<String,Object > map = formBindDesignManager.editBindAuth(id, true);
		List<FormFieldBean> tempList = fb.getAllFieldBeans();
		String imageFields = "";
		if("1".equals(flag)){
			String showFieldNameList = (String)map.get("showFieldNameList");
			String showFieldListDisplay = (String) map.get("showFieldList");
			String[] showFieldNames = new String[]{};
			String[] showFiledDisplay = new String[]{};
			if(Strings.isNotBlank(showFieldNameList)){
				showFieldNames = showFieldNameList.split(",");
			}
			if(Strings.isNotBlank(showFieldListDisplay)){
				showFiledDisplay = showFieldListDisplay.split(",");
			}
			List<FormFieldBean> showFieldList = new ArrayList<FormFieldBean>();
			List<FormulaEnums.SystemDataField> showSystemVarList = new ArrayList<FormulaEnums.SystemDataField>();
			List<String> showSysKeys = new ArrayList<String>();
			int i = 0;
			for (String fieldName : showFieldNames) {
				// Displays are read by position from the parallel display list. A blank display
				// list leaves an empty array, so any field name would then go past its end.
				String display = showFiledDisplay[i];
				i++;
				// The creator, create date and modify date keys are collected once each, in
				// first-seen order, and are turned into SystemDataField values after the loop.
				// Every other name must be "table.field", because fn[1] is read.
				if(!fieldName.equals(FormulaEnums.SystemDataField.creator.getKey()) && !fieldName.equals(FormulaEnums.SystemDataField.createDate.getKey()) && !fieldName.equals(FormulaEnums.SystemDataField.modify_date.getKey())){
					String[] fn = fieldName.split("\\.");
					for (FormFieldBean f : tempList) {
						if(f.getName().equals(fn[1])){
							// Image fields and master barcode fields are skipped here because every
							// master image and barcode field is appended after this loop. They
							// therefore always come last, whether or not they were chosen.
							if(!FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey().equals(f.getFinalInputType(true))
									&& !(f.isMasterField() && FormFieldComBean.FormFieldComEnum.BARCODE.getKey().equals(f.getFinalInputType(true)))){
								// When a display contains "(", it is set on a clone of the field.
								// The bean taken from getAllFieldBeans is not given the changed
								// display.
								if(display.contains("(")){
									FormFieldBean cloneBean = (FormFieldBean)f.clone();
									cloneBean.setDisplay(display);
									showFieldList.add(cloneBean);
								}else{
									showFieldList.add(f);
								}
							}
							break;
						}
					}
				}else{
					if(!showSysKeys.contains(fieldName)){
						showSysKeys.add(fieldName);
					}
				}
			}
			// Appends every master image and barcode field, and records each one as "table.field"
			// in imageFields. The joined value has its trailing comma removed when it is passed to
			// the view.
			for (FormFieldBean f : tempList) {
				if(f.isMasterField()&&(FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey().equals(f.getFinalInputType(true)) ||
						FormFieldComBean.FormFieldComEnum.BARCODE.getKey().equals(f.getFinalInputType(true)))){
					showFieldList.add(f);
					imageFields += f.getOwnerTableName() + "." + f.getName() + ",";
				}
			}
			for (String sysName : showSysKeys) {
				showSystemVarList.add(FormulaEnums.SystemDataField.getEnumByKey(sysName));
			}
			mav.addObject("imageFields", ("".equals(imageFields)?"":imageFields.substring(0, imageFields.length() - 1)));
			mav.addObject("showSystemVarList", showSystemVarList);
			mav.addObject("showFieldList", showFieldList);
			mav.addObject("flag", flag);
		}else{
			// Manage-info forms have separate search lists, while other forms search on their show
			// lists.
			boolean flag1 = fb.getFormType() == Enums.FormType.manageInfo.getKey();
			String searchFieldNameList = (String)map.get(flag1?"searchFieldNameList":"showFieldNameList");
			String searchFiledListDisplay = (String) map.get(flag1?"searchFieldList":"showFieldList");
			String[] searchFieldNames = new String[]{};
			String[] searchFieldDisplay = new String[]{};
			if(Strings.isNotBlank(searchFieldNameList)){
				searchFieldNames = searchFieldNameList.split(",");
			}
			if(Strings.isNotBlank(searchFiledListDisplay)){
				searchFieldDisplay = searchFiledListDisplay.split(",");
			}
			List<FormFieldBean> searchFieldList = new ArrayList<FormFieldBean>();
			List<FormulaEnums.SystemDataField> searchSystemVarList = new ArrayList<FormulaEnums.SystemDataField>();
			List<String> searchSysKeys = new ArrayList<String>();
			int i = 0;
			for (String fieldName : searchFieldNames) {
				String display = searchFieldDisplay[i];
				i++;
				if(!fieldName.equals(FormulaEnums.SystemDataField.creator.getKey()) && !fieldName.equals(FormulaEnums.SystemDataField.createDate.getKey()) && !fieldName.equals(FormulaEnums.SystemDataField.modify_date.getKey())){
					String[] fn = fieldName.split("\\.");
					for (FormFieldBean f : tempList) {
						if(f.getName().equals(fn[1])){
							if(display.contains("(")){
								FormFieldBean cloneBean = (FormFieldBean)f.clone();
								cloneBean.setDisplay(display);
								searchFieldList.add(cloneBean);
							}else{
								searchFieldList.add(f);
							}
							break;
						}
					}
				}else{
					if(!searchSysKeys.contains(fieldName)){
						searchSysKeys.add(fieldName);
					}
				}
				
			}
			// In this branch, image and barcode fields go only into imageFields and are never
			// added to searchFieldList.
			for (FormFieldBean f : tempList) {
				if(f.isMasterField() && (FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey().equals(f.getFinalInputType(true)) ||
						FormFieldComBean.FormFieldComEnum.BARCODE.getKey().equals(f.getFinalInputType(true)))){
					imageFields += f.getOwnerTableName() + "." + f.getName() + ",";
				}
			}
			
			for (String sysName : searchSysKeys) {
				searchSystemVarList.add(FormulaEnums.SystemDataField.getEnumByKey(sysName) );
			}
			mav.addObject("imageFields", ("".equals(imageFields)?"":imageFields.substring(0, imageFields.length() - 1)));
			mav.addObject("searchSystemVarList", searchSystemVarList);
			mav.addObject("searchFieldList", searchFieldList);
			mav.addObject("flag", flag);
		}
		return mav;
	}
	
	public ModelAndView showCustomSetHelp(HttpServletRequest request,HttpServletResponse response) throws Exception{
		return new ModelAndView("ctp/form/design/bindDesign/showCustomSetHelp");
	}
	
	//编辑表单套红框架
	public ModelAndView editFrame(HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Prepares the red-header frame editor. editType starts as "1,0" and becomes "4,0" when no
		// template id is given. When fbid is blank, the view returns early with only editType,
		// connotEdit and any contentType given in the request.
		ModelAndView mav= new ModelAndView("ctp/form/design/bindDesign/editFrame");
		String fbid = request.getParameter("fbid");
		String id = request.getParameter("id");
		CtpContentAll content=null;
		mav.addObject("editType", "1,0");
		mav.addObject("connotEdit", request.getParameter("connotEdit"));
		//第一次在模板管理中对绑定的模板设置套红模板 ；内容类型
		String newGovdocBodyType=request.getParameter("govdocBodyType");
		if(null!=newGovdocBodyType){
			mav.addObject("contentType", newGovdocBodyType);
		}
		if(null == fbid || "".equals(fbid))
			return mav;
		if(null==id||"".equals(id)){
			//首次设置,回显
			content=FormUtil.getNotFormContentByModuleId(Long.valueOf(fbid));
			mav.addObject("editType", "4,0");
		}else{
			CtpTemplate template=formManager.getEditingForm().getBind().getFlowTemplate(Long.valueOf(id));
			Object obj=template.getExtraAttr("govdocContentAll");
			if(null!=obj){
				content=(CtpContentAll) obj;
			}
		}
		if(null !=content){
			mav.addObject("govdocContentCreateTime",content.getCreateDate());
			String govdocBodyType="";
			// Maps the stored numeric content type to a main-body type name as listed here. Any
			// code not listed falls back to OfficeWord.
			if(content.getContentType()==10){
				govdocBodyType=MainbodyType.HTML.name();
			}else if(content.getContentType()==41){
				govdocBodyType=MainbodyType.OfficeWord.name();
			}else if(content.getContentType()==42){
				govdocBodyType=MainbodyType.OfficeExcel.name();
			}else if(content.getContentType()==43){
				govdocBodyType=MainbodyType.WpsWord.name();
			}else if(content.getContentType()==44){
				govdocBodyType=MainbodyType.WpsExcel.name();
			}else if(content.getContentType()==45){
				govdocBodyType=MainbodyType.Pdf.name();
			}else if(content.getContentType()==46){
				govdocBodyType=MainbodyType.Ofd.name();
			}else{
				govdocBodyType=MainbodyType.OfficeWord.name();
			}
			
			//第一次在模板管理中对绑定的模板设置套红模板 ；内容类型
			if(null==newGovdocBodyType || (null !=newGovdocBodyType&&newGovdocBodyType.equals(govdocBodyType))){
				if(!"-1".equals(content.getContent())){
					mav.addObject("content", content.getContent());
				}
				mav.addObject("govdocContentType", content.getContentType());
				mav.addObject("contentType", govdocBodyType);
			}
		
			
		}
		return mav;
	}

	/**
	 * Getters and setters let the container inject the collaborators used by the handlers above.
	 * Only formManager and formBindDesignManager also have getters.
	 */
	public FormManager getFormManager() {
		return formManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public FormBindDesignManager getFormBindDesignManager() {
		return formBindDesignManager;
	}

	public void setFormBindDesignManager(FormBindDesignManager formBindDesignManager) {
		this.formBindDesignManager = formBindDesignManager;
	}

	public void setProjectApi(ProjectApi projectApi) {
		this.projectApi = projectApi;
	}

	public void setPermissionManager(PermissionManager permissionManager) {
		this.permissionManager = permissionManager;
	}

	public void setEdocApi(EdocApi edocApi) {
		this.edocApi = edocApi;
	}
	
}
