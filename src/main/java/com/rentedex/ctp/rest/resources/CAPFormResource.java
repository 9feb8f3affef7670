/*
 * Serves the form REST endpoints under the capForm path, used by the H5 and PC form clients. They
 * cover loading form content and templates, merging posted field values into a cached master data
 * bean, rerunning formulas and relations, adding or removing sub-table rows, barcodes, data-link
 * (DEE) lookups, query and report trees, and dashboard sections. Most write endpoints follow one
 * order: putRequestFromTag marks the thread, doMergeFormData folds the posted values into the
 * cached bean, a formManager or formDataManager call works out the changes, and the reply is built
 * from the result or from FormUtil.getRestChangeFieldInfo. removeThreadContext then clears the
 * per-request thread keys. Data is shared across requests through the cached master bean, looked
 * up by its id, and within one request through AppContext thread context keys.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.apps.edoc.bo.EdocOptionBO;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.barCode.manager.BarCodeManager;
import com.rentedex.ctp.common.barCode.vo.ResultVO;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.content.mainbody.MainbodyManager;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormQueryBean4Phone;
import com.rentedex.ctp.form.bean.FormQueryIndicatorBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.dee.bean.DeeSlaveHtmlBean;
import com.rentedex.ctp.form.dee.design.DeeDataManager;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardBean;
import com.rentedex.ctp.form.modules.bizDashboard.SectionBaseBean;
import com.rentedex.ctp.form.modules.bizDashboard.SectionBean4FormQuery;
import com.rentedex.ctp.form.modules.bizDashboard.SectionBean4General;
import com.rentedex.ctp.form.modules.bizDashboard.manager.BizDashboardManager;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.index.FormIndex4UnFlow;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormMainbodyHandler;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormQueryReportUtil;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.vo.FormTreeNode;
import com.rentedex.ctp.rest.resources.vo.FormFieldBeanRestVO;
import com.rentedex.ctp.rest.resources.vo.FormFieldValueBaseRestVO;
import com.rentedex.ctp.rest.resources.vo.FormMasterBeanRestVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportConditionVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportTreeItemVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportTreeVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryReportVO;
import com.rentedex.ctp.rest.resources.vo.FormQueryViewParamsVO;
import com.rentedex.ctp.rest.resources.vo.FormTableBeanRestVO;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.v3x.common.security.AccessControlBean;
import com.rentedex.v3x.system.signet.manager.SignetManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;

import www.seeyon.com.utils.StringUtil;

/**
 * 单位OA 表单相关rest
 */
@Path("capForm")
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Produces(MediaType.APPLICATION_JSON)
public class CAPFormResource extends BaseResource {
    
    private static final Log LOGGER = CtpLogFactory.getLog(CAPFormResource.class);
    
    // Each collaborator is looked up by bean name in AppContext when this resource is
    // instantiated, so the application context must already hold these beans at that point. The
    // fields are then reused by every request this instance serves.
    private FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
    private FormManager formManager = (FormManager) AppContext.getBean("formManager");
    private FormDataManager formDataManager = (FormDataManager) AppContext.getBean("formDataManager");
    private MainbodyManager ctpMainbodyManager = (MainbodyManager) AppContext.getBean("ctpMainbodyManager");
    private BarCodeManager barCodeManager = (BarCodeManager) AppContext.getBean("barCodeManager");
    private DeeDataManager deeDataManager = (DeeDataManager) AppContext.getBean("deeDataManager");
    private FormRelationManager formRelationManager = (FormRelationManager) AppContext.getBean("formRelationManager");
    private BizDashboardManager bizDashboardManager = (BizDashboardManager) AppContext.getBean("bizDashboardManager");
    private AffairManager affairManager = (AffairManager) AppContext.getBean("affairManager");
    private EdocApi edocApi = (EdocApi) AppContext.getBean("edocApi");
    private CAPFormManager capFormManager = (CAPFormManager) AppContext.getBean("capFormManager");
    
    // Shorthand for endpoints that have no posted data to store and no form to convert: it only
    // logs and sets the h5Tag flag.
    private void putRequestFromTag() {
        putRequestFromTag(null, null);
    }
    
    // Marks the current thread as an H5 form request. It stores params under REST_FORM_COMMIT_DATA
    // when they are non-null, runs FormUtil.convertData on fb when it is non-null, and sets h5Tag
    // to true in every case. Callers are expected to pair it with removeThreadContext before
    // returning.
    private void putRequestFromTag(Map<String, Object> params, FormBean fb) {
        LOGGER.info("request from h5form");
        if (params != null) {
            AppContext.putThreadContext("REST_FORM_COMMIT_DATA", params);
            
        }
        if (fb != null) {
            FormUtil.convertData(fb);
        }
        AppContext.putThreadContext("h5Tag", true);
    }
    
    // Clears the per-request keys that the form engine and this class rely on, including the h5Tag
    // flag. Only these five keys are removed; other keys this class puts, such as
    // REST_FORM_COMMIT_DATA, REST_FORM_BEAN_INFO or openFrom, are left as they are.
    private void removeThreadContext() {
        AppContext.removeThreadContext("restFormChangeFieldInfo");
        AppContext.removeThreadContext("rest_form_form_info");
        AppContext.removeThreadContext("REST_FORM_RIGHT_INFO");
        AppContext.removeThreadContext("h5Tag");
        AppContext.removeThreadContext("REST_FORM_RELATION_DELETE_SUB_DATA");
    }
    

	/**
	 * 表单接口，当前直接返回空结果
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("form")
	public Response form(Map<String, Object> params) throws BusinessException {
		// Ignores params and replies with an empty ok body.
		return  ok(null);
	}

	/**
	 * 计算。
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("calculate")
	public Response calculate(Map<String, Object> params) throws BusinessException {
		// These ids are read from fixed keys; note that this endpoint takes the master id from
		// formMasterId, while mergeFormData reads it from formDataId.
		long formMasterId = ParamUtil.getLong(params, "formMasterId");
		long formId = ParamUtil.getLong(params, "formId");
		long rightId = ParamUtil.getLong(params, "rightId");
		String fieldName = ParamUtil.getString(params, "fieldName");
		long recordId = ParamUtil.getLong(params, "recordId");
		long moduleId = ParamUtil.getLong(params, "moduleId");
		String calcAll = ParamUtil.getString(params, "calcAll");
		String calcSysRel = ParamUtil.getString(params, "calcSysRel");
		// resultMap receives the raw output of calc, and dc is the response container that wraps
		// it for the client.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		DataContainer dc = new DataContainer();
		// 合并
		doMergeFormData(formId, moduleId, formMasterId, rightId, params);
		// 计算
		calc(formId, formMasterId, rightId, fieldName, recordId, calcAll, calcSysRel, resultMap);
		// The reply shape depends on viewType. pcForm clients get calc's result map plus the id of
		// the view right that calc published to REST_FORM_RIGHT_INFO. All other clients get the
		// change-field info collected in thread context during the merge and calculation.
		String viewType = ParamUtil.getString(params, "viewType");
		if ("pcForm".equals(viewType)) {
			FormAuthViewBean currentAuth = (FormAuthViewBean) AppContext.getThreadContext("REST_FORM_RIGHT_INFO");
			dc.add("viewRight",String.valueOf(currentAuth.getId()));
			// 因为DataContainer中自带"success"属性，这个属性在PC端代表是否是同步，所以再套一层
			DataContainer trans = null;
            // When calc produced a "datas" entry, the entry is moved into a new DataContainer
            // together with the remaining results. For example {datas:[...], f1:x} becomes trans
            // {datas:[...], f1:x}. Without "datas", resultMap is sent unchanged under "results".
            if (resultMap.containsKey("datas")) {
                trans = new DataContainer();
                trans.put("datas", resultMap.get("datas"));
                resultMap.remove("datas");
                trans.putAll(resultMap);
            }
            dc.put("results", trans == null ? resultMap : trans);
		} else {
		    Map<String, Object> resultVoInfo = FormUtil.getRestChangeFieldInfo();
		    dc.put("results", resultVoInfo);
		}
		// success is added as the string "true" and the thread keys are cleared only on this
		// normal path; an exception from the merge or from calc leaves the method before this
		// line.
		dc.add("success", "true");
		removeThreadContext();
        return ok(dc);
	}

	/**
	 * 合并表单数据到缓存
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("mergeFormData")
	public Response mergeFormData(Map<String, Object> params) throws BusinessException {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// The master id comes from formDataId here, unlike calculate, which reads it from
		// formMasterId.
		long formMasterId = ParamUtil.getLong(params, "formDataId");
		long formId = ParamUtil.getLong(params, "formId");
		long rightId = ParamUtil.getLong(params, "rightId");
		long moduleId = ParamUtil.getLong(params, "moduleId");
		// This is true whenever doMergeFormData returns, because that method reports failure by
		// throwing rather than by returning false.
		boolean success = doMergeFormData(formId, moduleId, formMasterId, rightId, params);
		resultMap.put("success", success);
		removeThreadContext();
        return ok(resultMap);
	}

	/**
     * @param formId
     * @param moduleId
     * @param masterId
     * @param rightId
     * @param params
     * @return
     * @throws BusinessException 
     */
    private boolean doMergeFormData(Long formId, Long moduleId, Long masterId, Long rightId, Map<String, Object> params) throws BusinessException {
        // Loads the form definition from the form cache and tags the thread with the posted
        // params. The form is also passed through FormUtil.convertData before the merge, so the
        // merge sees the converted form.
        FormBean formBean = formCacheManager.getForm(formId);
        putRequestFromTag(params, formBean);
        boolean success = true;
        // A missing moduleId is normalised to -1. Together with 0, that value is treated below as
        // having no module.
        if (moduleId == null)
        {
            LOGGER.info("=========合并缓存的时候，传入的moduleId为null");
            moduleId = -1L;
        }

        try
        {
            // procFormParam builds a bean holding the front-end values for this form, master id
            // and right. Its id selects the session-cached bean that those values are merged into.
            FormDataMasterBean frontMasterBean = formManager.procFormParam(formBean, masterId, rightId);
            FormDataMasterBean cacheMasterData = formManager.getSessioMasterDataBean(frontMasterBean.getId());
            // Only real module ids are stored on the cached bean. A client sending 0 or -1 leaves
            // any moduleId stored on it earlier untouched.
            if (moduleId != -1L && moduleId != 0)
            {
                cacheMasterData.putExtraAttr("moduleId", moduleId);
            }
            // The merge must run before saveAttachments, which receives both the cached bean and
            // the front-end bean with the normalised moduleId.
            formManager.mergeFormData(frontMasterBean, cacheMasterData, formBean);

            formDataManager.saveAttachments(formBean, cacheMasterData, frontMasterBean, moduleId, true);
        }
        catch (Exception e1)
        {
            LOGGER.error("更新缓存数据异常：" + e1.getMessage() + ">>>>>>数据Id：" + masterId, e1);
            throw new BusinessException(e1.getMessage());
        }
        // Stays true; the exception path above is the only way failure is reported.
        return success;
    }
	
		
	/**
	 * 计算
	 * @param formId
	 * @param dataId
	 * @param rightId
	 * @param fieldName
	 * @param recordId
	 * @param calcAll
	 * @param calcSysRel
	 * @param resultMap
	 * @throws BusinessException 
	 */
	private void calc(Long formId,Long dataId,Long rightId,String fieldName,Long recordId,String calcAll,String calcSysRel, Map<String, Object> resultMap) throws BusinessException {
		// The form is published under REST_FORM_BEAN_INFO, where getFieldInfoFormEdoc later reads
		// it to serialise the reply. The values being calculated are the session-cached master
		// data for dataId, which the caller has just merged.
		FormBean form = formCacheManager.getForm(formId);
		AppContext.putThreadContext("REST_FORM_BEAN_INFO", form);
		// 获取输入的字段
		FormFieldBean fieldBean = form.getFieldBeanByName(fieldName);

		// 从缓存取数据
		FormDataMasterBean cacheMasterData = formManager.getSessioMasterDataBean(dataId);
		// 获取权限
		FormAuthViewBean authViewBean = null;
		// A viewRight stored on the cached data takes precedence over the rightId sent by the
		// client. rightId is used only when no stored right exists.
		if(cacheMasterData.getExtraMap().containsKey("viewRight")) {
			authViewBean = (FormAuthViewBean) cacheMasterData.getExtraAttr("viewRight");
		}
		if(authViewBean == null) {
			authViewBean = form.getAuthViewBeanById(rightId);
		}
		// When calcAll is "true", the whole form is recalculated and the map returned by calcAll
		// goes into resultMap. calcSysRel equal to "true" sets the final flag of that call.
		if ("true".equals(calcAll)){
			resultMap.putAll(formDataManager.calcAll(form,cacheMasterData,authViewBean,true,false,"true".equals(calcSysRel)));
		} else {
			// Otherwise only the effects of the changed field are computed. A field that is
			// neither in a formula nor in a condition adds nothing to resultMap. hasCalc records
			// whether the formula pass ran, because when it did, the separate system-relation pass
			// below is skipped.
			boolean hasCalc = false;
			// 计算公式
			if (fieldBean.isInCalculate()){
				hasCalc = true;
				formDataManager.calcAllWithFieldIn(form,fieldBean,cacheMasterData,recordId,resultMap,authViewBean,true,true);
			}
			
			if (fieldBean.isInCondition()){
				// A non-zero recordId means the change came from a sub-table row, so
				// isTriggerFromSubLine is set for the relation and right handling that follows.
				if (recordId != 0 ){
					AppContext.putThreadContext("isTriggerFromSubLine","true");
				}
				// 表单带出
				if(!hasCalc) {
					// System relations ("表单带出") run only when no formula calculation ran for this
					// field. Form-right changes are merged into resultMap in both cases.
					resultMap.putAll(formDataManager.dealSysRelation(form,cacheMasterData,fieldBean,authViewBean,recordId,false,null,true));
				}
				// 表单权限
				resultMap.putAll(formDataManager.dealFormRightChangeResult(form,authViewBean,cacheMasterData));
			}
		}
		
		// Publishes the view right currently held on the cached data under REST_FORM_RIGHT_INFO,
		// where calculate's pcForm branch reads its id.
		if(null != cacheMasterData.getExtraAttr("viewRight")) {
			FormAuthViewBean currentAuth = (FormAuthViewBean) cacheMasterData.getExtraAttr("viewRight");
			AppContext.putThreadContext("REST_FORM_RIGHT_INFO", currentAuth);
		}
	}
		
	/**
	 * 保存或更新单位OA 表单
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("saveOrUpdate")
	public Response saveOrUpdate(Map<String, Object> params) throws BusinessException {
		// Saves the form's main body (content) from the posted content map and reports the outcome
		// in the body of an ok response rather than through the HTTP status.
		putRequestFromTag();
		DataContainer dc = new DataContainer();
		CtpContentAllBean contentAll = null;
		try
		{
            // Stored here explicitly because the no-argument putRequestFromTag above does not
            // store params.
            AppContext.putThreadContext("REST_FORM_COMMIT_DATA", params);
			// createDate and modifyDate may arrive as strings of epoch milliseconds. They are
			// turned into Date objects before bean mapping; for example "1000" becomes the instant
			// one second after the epoch. Values that are not strings are left for mapToBean as
			// they are.
			Map<String, Object> content = (Map<String, Object>) params.get("content");
			Object createDate = content.get("createDate");
			if(createDate instanceof String) {
				content.put("createDate", new Date(Long.valueOf((String) createDate)));
			}
			Object modifyDate = content.get("modifyDate");
			if(modifyDate instanceof String) {
				content.put("modifyDate", new Date(Long.valueOf((String) modifyDate)));
			}
			// This maps the same content map that was just modified, so the converted dates are
			// what the bean receives.
			contentAll = (CtpContentAllBean) ParamUtil.mapToBean((Map<String, Object>) params.get("content"), CtpContentAllBean.class, true);
			// needSn is passed through the bean's extra map to the save call; the serial number
			// the save produces is read back below from the "sn" attribute.
			contentAll.getExtraMap().put("needSn", params.get("needSn"));
			ctpMainbodyManager.transContentSaveOrUpdate(contentAll);
			// The saved body text is held aside and the field is blanked, so the contentAll copy
			// placed in the response carries no body; the text is put back on the bean once the
			// response entry is built.
			String contentid = "";
			if (StringUtil.isNotEmpty(contentAll.getContent())){
                contentid = contentAll.getContent();
			}

            contentAll.setContent("");
			dc.add("success", "true");

			// The response gets a converted CtpContentAll whose title is JSON-escaped.
			CtpContentAll c = contentAll.toContentAll();
			c.setTitle(Strings.escapeJson(c.getTitle()));

			dc.add("contentAll", c);
            dc.add("sn", (DataContainer)contentAll.getAttr("sn"));
            contentAll.setContent(contentid);
			// Signatures are saved only on a formal submit from an H5 client. Each map in the
			// signatures list goes to saveSignets in list order. formalSubmit must be a Boolean or
			// absent, because it is cast directly.
			Boolean formalSubmit = (Boolean) params.get("formalSubmit");
            if (formalSubmit != null && formalSubmit && FormUtil.isH5()) {
                List<Map<String, Object>> signatures = (List<Map<String, Object>>) params.get("signatures");
                if (signatures != null) {
                    SignetManager signetManager = (SignetManager) AppContext.getBean("signetManager");
                    for (Map<String, Object> s : signatures) {
                        signetManager.saveSignets(s);
                    }
                }
            }
		}
		catch (Exception e)
		{
            // Any failure is reported as success "false" with the trimmed exception message (empty
            // when there is none). The content bean is also returned without its body text when
            // mapping got far enough to create it.
            dc.add("success", "false");
            if (contentAll != null)
            {
                contentAll.setContent("");
                CtpContentAll c = contentAll.toContentAll();
                c.setTitle(Strings.escapeJson(c.getTitle()));

                dc.add("contentAll", c);
            }
            String errorMsg = "";
            if (e.getMessage() != null)
            {
                errorMsg = e.getMessage().toString().trim();
            }
            dc.add("errorMsg", errorMsg);
            LOGGER.error(e.getMessage(), e);
		}
		removeThreadContext();
		return ok(dc);
	}

    /**
     * 验证当前的数据在缓存中是否存在，是否被删除
     * 
     * @param formMasterId
     * @return
     * @throws BusinessException
     */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("checkSessionMasterDataExists")
	public Response checkSessionMasterDataExists(@QueryParam("formMasterId") String formMasterId) throws BusinessException {
        // A blank message from checkSessioMasterDataExists means the cached data is present, which
        // gives success true. Any other text becomes msg and sets success to false.
        putRequestFromTag();
		String result = formManager.checkSessioMasterDataExists(formMasterId);
		Map<String, Object> ret = new HashMap<String, Object>();
		ret.put("success", Strings.isBlank(result));
		ret.put("msg", result);
		removeThreadContext();
        return ok(ret);
	}

    /**
     * 删除表单数据在session中的缓存数据bean
     * 
     * @param masterId
     * @return
     */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("removeSessionMasterDataBean/{masterId}")
	public Response removeSessionMasterDataBean(@PathParam("masterId") Long masterId){
	    // Removes the cached bean for masterId under the current user and always reports success.
	    // This endpoint does not tag the thread.
	    LOGGER.info("remove session data from h5,id = " + masterId);
        formManager.removeSessionMasterDataBean(masterId, AppContext.currentUserId());
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("success", true);
        return ok(resultMap);
	}

	/*******************************************************************************
	 ******************************************************************************* 
	 *******************************基础表单操作*************************************
	 ******************************************************************************* 
	 ******************************************************************************/
	/**
	 * 处理表单返回结果的公用方法
	 * @param resultJson
	 * @param resultMap
	 * @param params
	 * @throws BusinessException 
	 */
	private void dealRestRelationResult(String resultJson, Map<String, Object> resultMap,Map<String, Object> params) throws BusinessException{
		// Reshapes a manager's JSON result into the reply. For pcForm, the parsed results map is
		// combined with resultMap, and resultMap's entries win on equal keys: results {a:0,b:2}
		// and resultMap {a:1} give {a:1,b:2}. resultMap is then replaced by success, viewRight and
		// that combined map. The datas list is copied only when isAddOrDelete is "true" and the
		// list is non-empty.
		String viewType = ParamUtil.getString(params, "viewType");
		if("pcForm".equals(viewType)){
			DataContainer dc = JSONUtil.parseJSONString(resultJson, DataContainer.class);
			Map<String, Object> map = (Map<String, Object>) dc.get("results");
			if (map == null) {
			    map = new HashMap<String, Object>();
			}
			map.putAll(resultMap);
			resultMap.clear();
			resultMap.put("success",dc.get("success"));
			resultMap.put("viewRight",dc.get("viewRight"));
			resultMap.put("results",map);
			String isAddOrDelete = ParamUtil.getString(params, "isAddOrDelete");
			if("true".equals(isAddOrDelete)){
				List<DataContainer>  datas = (List<DataContainer>)dc.get("datas");
				if(datas != null && !datas.isEmpty()){
					resultMap.put("datas",datas);
				}
			}
		} else {
		    // For every other viewType, both resultJson and the earlier contents of resultMap are
		    // discarded. They are replaced by the change-field info gathered in thread context.
		    resultMap.clear();
		    resultMap.putAll(FormUtil.getRestChangeFieldInfo());
		}
	}

	
	/**
	 * 下拉菜单选择触发关联关系。
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("dealMultiEnumRelation")
	public Response dealMultiEnumRelation(Map<String, Object> params) throws BusinessException {
		// 合并数据
		doMergeFormData(ParamUtil.getLong(params,"formId"), 
				ParamUtil.getLong(params,"moduleId"), 
				ParamUtil.getLong(params,"formMasterId"), 
				ParamUtil.getLong(params,"rightId"), 
				params);
		// The posted values are merged (reading the id from formMasterId) before the relation is
		// evaluated, so the manager works on the client's current values.
		Map<String, Object> ret = new HashMap<String, Object>();
		String result = formManager.dealMultiEnumRelation(params);
		dealRestRelationResult(result,ret,params);
		removeThreadContext();
        return ok(ret);
	}

	/**
	 * 关联项目关联关系。
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("dealProjectFieldRelation")
	public Response dealProjectFieldRelation(Map<String, Object> params) throws BusinessException {
        // This endpoint and the other relation endpoints below read the master id from formDataId.
        Long formId = ParamUtil.getLong(params, "formId");
        Long formDataId = ParamUtil.getLong(params, "formDataId");
        Long rightId = ParamUtil.getLong(params, "rightId");
        Long recordId = ParamUtil.getLong(params, "recordId");
        String fieldName = ParamUtil.getString(params, "fieldName");
        Long moduleId = ParamUtil.getLong(params, "moduleId");
        doMergeFormData(formId, moduleId, formDataId, rightId, params);
		Map<String, Object> ret = new HashMap<String, Object>();
		String result;
		try
		{
		    // After the project relation is applied, calc runs for the changed field with calcAll
		    // empty, so only formulas and conditions tied to fieldName are evaluated. Its output
		    // lands in ret before dealRestRelationResult reshapes it.
		    result = formManager.dealProjectFieldRelation(params);
            calc(formId, formDataId, rightId, fieldName, recordId, "", "", ret);
            dealRestRelationResult(result, ret, params);
		}
		catch (Exception e)
		{
		    LOGGER.error("关联项目异常 " + e.getMessage(), e);
		    // The original exception is wrapped as the cause. The finally block clears the thread
		    // keys on both the success and the failure path.
		    throw new BusinessException(e);
		}
		finally {
	        removeThreadContext();
        }

		return ok(ret);
	}

	
	/**
	 * 关联地图标注关联关系。
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("dealLbsFieldRelation")
	public Response dealLbsFieldRelation(Map<String, Object> params) throws BusinessException {
		// Merges the posted values before the map-marker relation is evaluated; no separate calc
		// step follows here.
		doMergeFormData(ParamUtil.getLong(params,"formId"), 
				ParamUtil.getLong(params,"moduleId"), 
				ParamUtil.getLong(params,"formDataId"), 
				ParamUtil.getLong(params,"rightId"), 
				params);
		Map<String, Object> ret = new HashMap<String, Object>();
		String result;
        try
        {
            result = formManager.dealLbsFieldRelation(params);
            dealRestRelationResult(result, ret, params);
        }
        catch (Exception e)
        {
            LOGGER.error("关联地图标注异常 " + e.getMessage(), e);
            throw new BusinessException(e);
        }
        finally {
            removeThreadContext();
        }
		return ok(ret);
	}

	
	/**
	 * 关联组织机构关联关系。
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("dealOrgFieldRelation")
	public Response dealOrgFieldRelation(Map<String, Object> params) throws BusinessException {
        // Same flow as the project relation but without the calc step: merge, evaluate the
        // organisation relation, then reshape the result.
        Long formId = ParamUtil.getLong(params, "formId");
        Long formDataId = ParamUtil.getLong(params, "formDataId");
        Long rightId = ParamUtil.getLong(params, "rightId");
        Long recordId = ParamUtil.getLong(params, "recordId");
        String fieldName = ParamUtil.getString(params, "fieldName");
        Long moduleId = ParamUtil.getLong(params, "moduleId");
        doMergeFormData(formId, moduleId, formDataId, rightId, params);
		Map<String, Object> ret = new HashMap<String, Object>();
		String result;
        try
        {
            result = formManager.dealOrgFieldRelation(params);
            dealRestRelationResult(result, ret, params);
        }
        catch (Exception e)
        {
            LOGGER.error("关联组织机构异常 " + e.getMessage(), e);
            throw new BusinessException(e);
        }
        finally {
            removeThreadContext();
        }
		return ok(ret);
	}

	
   	/**
	 * 触发子表计算公式。
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("addOrDelDataSubBean")
	public Response addOrDelDataSubBean(Map<String, Object> params) throws BusinessException {
        // Adds or deletes one sub-table row without merging posted values first. type selects the
        // operation, tableName and recordId locate the row, and data holds the row values; an
        // empty map is used when data is absent.
        putRequestFromTag();
		Long formMasterId = ParamUtil.getLong(params, "formMasterId");
		Long formId = ParamUtil.getLong(params, "formId");
		Long rightId = ParamUtil.getLong(params, "rightId");
		String tableName = ParamUtil.getString(params, "tableName");
		String type = ParamUtil.getString(params, "type");
		Long recordId = ParamUtil.getLong(params, "recordId");
		Map<String, Object> data;
		if(params.get("data") == null){
			data = new HashMap<String, Object>();
		}else{
			data = (Map<String, Object>) params.get("data");
		}
		Map<String, Object> result = new HashMap<String, Object>();
		StringBuilder sb = formManager.addOrDelDataSubBean(formMasterId,formId, rightId,tableName,type,recordId,data);
		// Forces isAddOrDelete so that, for pcForm clients, dealRestRelationResult copies the
		// added rows from "datas" into the reply.
		params.put("isAddOrDelete", "true");
		dealRestRelationResult(sb.toString(), result, params);
		removeThreadContext();
        return ok(result);
	}
	
	/**
	 * 重复表去重计算公式。
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("delAllRepeat")
	public Response delAllRepeat(Map<String, Object> params) throws BusinessException {
		// Removes duplicate sub-table rows as described by params. The reply is the change-field
		// info alone, with no success flag.
		putRequestFromTag();
		formManager.delAllRepeat(params);
		Map<String, Object> result = FormUtil.getRestChangeFieldInfo();
		removeThreadContext();
        return ok(result);
	}
	
	/**
	 * 处理表单关联模板的查询数据
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("showFormRelationRecord")
	public Response showFormRelationRecord(Map<String, Object> params) throws BusinessException {
		// Passes the params straight to the relation manager and returns its container; this
		// endpoint does not tag the thread.
		DataContainer dc = formRelationManager.transFormRelationRecordMap(params);
		return ok(dc);
	}
	
	/**
	 * 获取表单数据及正文信息。
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("showFormData")
	public Response showFormData(Map<String, Object> params) throws BusinessException {
		// Loads a form's content for display or for a new record. The params are stored as commit
		// data, and the options read below are placed in thread context for the mainbody and form
		// managers.
		putRequestFromTag(params,null);
		DataContainer content = new DataContainer();
		try {
		    //判断是否为新建数据
		    String isNew = ParamUtil.getString(params, "isNew", false);
            long moduleId = ParamUtil.getLong(params, "moduleId", -1L, true);
		    int moduleType = ParamUtil.getInt(params, "moduleType", true);
		    String openFrom = ParamUtil.getString(params,"openFrom", false);
		    String templateId = ParamUtil.getString(params,"templateId","");
		    AppContext.putThreadContext("openFrom", openFrom);
		    AppContext.putThreadContext("templateId", templateId);
		    String templateType = ParamUtil.getString(params,"templateType","");
		    AppContext.putThreadContext("templateType", templateType);
		    String contentDataId = ParamUtil.getString(params, "contentDataId","");
            String formRecordid = ParamUtil.getString(params, "formRecordid","");
		    Long _summaryId = ParamUtil.getLong(params, "summaryId",-1L, false);
		    AppContext.putThreadContext("contentDataId", contentDataId);
		    AppContext.putThreadContext("_summaryId", _summaryId);
            AppContext.putThreadContext("needContent", params.get("needContent"));
		    /* 验证是否来自于报表 start */
	        String isFromFrReport = ParamUtil.getString(params, "isFromFrReport", false);
            // onLyGenList is true only for a non-empty value equal to "true", ignoring case.
            String onlyGenListStr = ParamUtil.getString(params, "onlyGenList");
            boolean onLyGenList = false;
            if (!com.rentedex.ctp.util.StringUtil.checkNull(onlyGenListStr) && "true".equalsIgnoreCase(onlyGenListStr))
            {
                onLyGenList = true;
            }
	        // When isFromFrReport is present with any value, the moduleId param is read as a
	        // content data id. The first content row found supplies the real moduleId and
	        // moduleType, and an empty result aborts the request.
	        if(isFromFrReport != null){
	            //验证数据
	            Map p = new HashMap();
	            p.put("contentDataId", moduleId);
	            List<CtpContentAll> contentList = MainbodyService.getInstance().getContentList(p);
	            if(contentList != null && contentList.size() > 0){
	                CtpContentAll tempContent = contentList.get(0);
	                moduleId = tempContent.getModuleId();
	                moduleType = tempContent.getModuleType();
	            }else{
	                throw new BusinessException("帆软报表穿透失败，未找到内容，内容ID：" + moduleId);
	            }
	        }
	        /* 验证是否来自于报表 end */
		    String style = ParamUtil.getString(params,"style");
		    AppContext.putThreadContext("style", style);
		    // The moduleType, whether from the request or from the content row above, must map to
		    // a ModuleType.
		    ModuleType mType = ModuleType.getEnumByKey(moduleType);
	        if (mType == null) {
	            throw new BusinessException("moduleType is not validate!");
	        }
	        /* 获取传入的参数 end */
	        
	        /* 业务参数的处理 start */
	        String rightId = ParamUtil.getString(params, "rightId", "",false);
	        Integer indexParam = ParamUtil.getInt(params, "indexParam", 0);
	        int viewState = ParamUtil.getInt(params, "viewState", 2);
	        Long fromCopy = ParamUtil.getLong(params, "fromCopy", -1L, false);
	        //如果打开方式是关联查询，查询到对应的关联表单
	        if(Strings.isNotBlank(formRecordid) && "dataRelation".equals(openFrom)){
	            List<CtpContentAll> contentList = ctpMainbodyManager.getContentListByContentDataIdAndModuleType(ModuleType.collaboration.getKey(), Long.valueOf(formRecordid));
	            if (!contentList.isEmpty()) {
	                fromCopy = contentList.get(0).getId();
	            }
	        }
	        /* 业务参数的处理 end */
	        
	        /* 返回值的处理 start */
	        List<CtpContentAllBean> contentList = null;
	        CtpContentAllBean contentAll = null;
	        // New content needs a valid contentType and yields a one-element list. Viewing
	        // existing content needs a non-empty list, of which only the first element drives the
	        // checks below.
	        if (isNew != null && !"false".equals(isNew.trim())) {
	            int contentType = ParamUtil.getInt(params, "contentType", true);
	            MainbodyType cType = MainbodyType.getEnumByKey(contentType);
	            if (cType == null) {
	                throw new BusinessException("contentType is not validate!");
	            }
                contentAll = ctpMainbodyManager.transContentNewResponse(mType, moduleId, cType, rightId);
	            contentList = new ArrayList<CtpContentAllBean>();
	            contentList.add(contentAll);
	        } else {
	            contentList = ctpMainbodyManager.transContentViewResponse(mType, moduleId, viewState, rightId, indexParam,fromCopy, onLyGenList);
	            if (contentList == null || contentList.size() == 0) {
	                throw new BusinessException("该正文不存在,moduleId=" + moduleId);
	            }
	            contentAll = contentList.get(0);
	        }
	        /* 返回值的处理 end */
	        if(contentAll.getContentType() == 20 && contentAll.getViewState() != 5
	        		&& contentAll.getViewState() != 4 && contentAll.getViewState() != 2){
	        	//校验rightId是否被修改
	        	formManager.checkRightId(contentAll);
	        }
	        /* 业务逻辑 start */
	        //扫描录入
	        if("scanInput".equals(openFrom)){
	            // Scan-input access is allowed when the access-control table already grants the
	            // form module to the user, or else when the mainbody handler's right check passes.
	            // If both fail, the form data is unlocked before the exception, so the lock taken
	            // while loading is released.
	            FormMainbodyHandler formMainbodyHandler = (FormMainbodyHandler)AppContext.getBean("formMainbodyHandler");
	            boolean success = false;
	            //先判断是否已有访问权限
	            if(AccessControlBean.getInstance().isAccess(ApplicationCategoryEnum.form, String.valueOf(moduleId), AppContext.currentUserId())){
	                success = true;
	            }
	            if(!success){
	                contentAll.putExtraMap("openFrom", openFrom);
	                success = formMainbodyHandler.checkRight(contentAll);
	            }
	            if(!success){
	                //退出时解锁表单
                    formManager.unlockFormData(contentAll.getContentDataId());
	                throw new BusinessException("您无权查看该主题!");
	            }
	        }
	      //如果是待办穿透处理
            long affairId = ParamUtil.getLong(params, "affairId", -1L);
            CtpAffair affair = affairManager.get(affairId);
            Map<String, Object> resultVoInfo = null;
            // For an affair of the edoc application category, the node name is kept in session
            // context keyed by the form record id. Opinions, permissions and seal marks are
            // fetched and combined with the field info by getFieldInfoFormEdoc. Every other
            // request uses the plain change-field info.
            if (affair != null && affair.getApp().intValue() == ApplicationCategoryEnum.edoc.getKey()){
                AppContext.putSessionContext(String.valueOf(affair.getFormRecordid()), affair.getNodeName());
                //公文事项取意见、权限及图章信息，与fieldInfo一起返回
                EdocOptionBO optionBO = new EdocOptionBO();
                optionBO.setOpenFrom(openFrom);
                optionBO.setFormAppid(affair.getFormAppId() != null ? affair.getFormAppId().toString() : "");
                optionBO.setAffairId(affairId + "");
                Map<String, Object> edocOpinions = edocApi.getEdocOpinionsMap(optionBO);
                List<String> permissions = edocApi.getEdocPermissions(affair);

                Map<String, Object> signMarkParams = new HashMap<String, Object>();
                signMarkParams.put("markType", "2");//正文标识
                signMarkParams.put("userId", AppContext.currentUserId());
                signMarkParams.put("domainId", AppContext.currentAccountId());
                signMarkParams.put("summaryId", moduleId);//事项id
                signMarkParams.put("templateId", contentAll.getContentTemplateId());
                //图章数据
                List<Map<String, Object>> signMarks = edocApi.getFormMarkList(signMarkParams);
                resultVoInfo = getFieldInfoFormEdoc(edocOpinions, permissions, signMarks);
            }else{
                resultVoInfo = FormUtil.getRestChangeFieldInfo();
            }
            // A CALC_FROM_USER_OPERATION_TIP message left in thread context while loading aborts
            // the request. The key is removed and the message is thrown as a BusinessException,
            // which the catch below logs and rethrows.
            Object obj = AppContext.getThreadContext("CALC_FROM_USER_OPERATION_TIP");
            if (null != obj) {
                AppContext.removeThreadContext("CALC_FROM_USER_OPERATION_TIP");
                content.put("results", obj.toString());
                throw new BusinessException(obj.toString());
            }
            content.put("results", resultVoInfo);
	        /* 业务逻辑 end */
	        //读取
	        style = (String)AppContext.getThreadContext("style");
	        if (com.rentedex.ctp.util.StringUtil.checkNull(style)) {//没有传递style时默认为1
	            style = "1";
	        }
	        content.add("openFrom", openFrom);
	        content.add("viewState", viewState);
            content.add("contentList", contentList);
	        content.add("indexParam", indexParam.intValue());
	        content.add("isNew", isNew);
	        content.add("style", style);
	        // Only style "4" is reported as "phone"; every other value is reported as "pc".
	        content.add("styleName", "4".equals(style) ? "phone" : "pc");
	        @SuppressWarnings("unchecked")
			Map<String,String> map = AppContext.getCurrentUser().getCustomizeJson("form_stype", Map.class);
	        String rememberStyle = null;
	        if (map != null) {
	            rememberStyle = map.get(String.valueOf(contentAll.getContentTemplateId()));
	        }
	        content.add("rememberStyle", rememberStyle != null);
		}catch(BusinessException be){
		    LOGGER.error(be.getMessage(), be);
		    throw new BusinessException(be.getMessage());
		}finally {
		    removeThreadContext();
		}
        return ok(content);
	}

	/**
	 * 从公文打开的取值方式
	 * @param edocOpinions
	 * @param permissions
	 * @param signMarks
	 */
	public static Map<String, Object> getFieldInfoFormEdoc(Map<String, Object> edocOpinions, List<String> permissions
			,List<Map<String, Object>> signMarks) throws BusinessException  {
	    // Builds the reply for government-document affairs from thread context: metadata comes
	    // from rest_form_form_info and field values from restFormChangeFieldInfo. When there are
	    // no changed fields, the result holds at most the metadata.
	    Map<String, Object> result = new HashMap<String, Object>();
    	FormTableBeanRestVO vo = (FormTableBeanRestVO) AppContext.getThreadContext("rest_form_form_info");
    	if(vo != null){
    	    result.put("metadata", vo);
    	}
    	Map<String, FormFieldValueBaseRestVO> changeInfo = (Map<String, FormFieldValueBaseRestVO>)AppContext.getThreadContext("restFormChangeFieldInfo");
        if (changeInfo == null || changeInfo.size() == 0) {
            return result;
        }
        FormFieldBeanRestVO formVo = null; 
        FormFieldValueBaseRestVO restVO = null;
        String key = null;
        String inputType = ""; 
        List<FormFieldValueBaseRestVO> masterVOList = new java.util.ArrayList<FormFieldValueBaseRestVO>();
		Map<String,Map<Long,List<FormFieldValueBaseRestVO>>> subVoMap = new HashMap<String, Map<Long,List<FormFieldValueBaseRestVO>>>();
        List<FormFieldValueBaseRestVO> subVOList = null;
        Map<Long,List<FormFieldValueBaseRestVO>> subMap = null;
        Long recordId;
        
        
        // A key containing "_" is a sub-table cell. The text after the first underscore is parsed
        // as the row id, so "field3_12345" goes to row 12345 of its owner table; a non-numeric
        // suffix throws NumberFormatException. Rows and tables keep the order in which they are
        // first met. Keys without "_" are master fields.
        for(Map.Entry<String, FormFieldValueBaseRestVO> map : changeInfo.entrySet()) {
        	key = map.getKey();
        	restVO = map.getValue();
        	if(key.contains("_")){
        		recordId = Long.parseLong(key.substring(key.indexOf("_")+1));
        		subMap = subVoMap.get(restVO.getOwnerTableName());
        		if(subMap==null){
        			subMap = new LinkedHashMap<Long, List<FormFieldValueBaseRestVO>>();
        			subVoMap.put(restVO.getOwnerTableName(), subMap);
        		}
        		subVOList = subMap.get(recordId);
        		if(subVOList==null){
        			subVOList = new ArrayList<FormFieldValueBaseRestVO>();
        			subMap.put(recordId, subVOList);
        		}
        		subVOList.add(restVO);
        	}else{
				// The field's inputType comes from the metadata's field info. A field with no
				// entry there gets an empty inputType, so none of the inputType checks below match
				// it.
				formVo = vo.getFieldInfo().get(restVO.getFieldName());
				inputType = formVo!=null?formVo.getInputType():"";
            	// For a field that has an opinion, the plain display is blanked and the opinion
            	// text (empty for null) plus the htmlSign value go into extMap. Both branches then
            	// apply the same rules: an opinion-type field becomes browse-only unless
            	// permissions contain "HtmlSign", and an editable seal-mark field receives the
            	// signMarks list.
            	if(edocOpinions !=null && edocOpinions.containsKey(restVO.getFieldName())){ 
            		restVO.setDisplay("");
            		
            		restVO.getExtMap().put("htmlSign",edocOpinions.get("htmlSign"));

            		restVO.getExtMap().put("display", String.valueOf(edocOpinions.get(restVO.getFieldName()) == null ? "" : edocOpinions.get(restVO.getFieldName())));
            		if(restVO!= null && inputType.contains(FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION.getKey()) && !permissions.contains("HtmlSign")){
            			restVO.setAuth("browse");
            		}
            		if(restVO!= null && inputType.contains(FormFieldComBean.FormFieldComEnum.BASE_SIGN_MARK.getKey())){
            			if(restVO.getAuth().equals("edit")){//可编辑
            				restVO.getExtMap().put(FormFieldComBean.FormFieldComEnum.BASE_SIGN_MARK.getKey(), signMarks);
            			}
            		}
            	}else{
            		if(restVO!= null && inputType.contains(FormFieldComBean.FormFieldComEnum.EDOCFLOWDEALOPITION.getKey()) && !permissions.contains("HtmlSign")){
            			restVO.setAuth("browse");
            		}
            		if(restVO!= null && inputType.contains(FormFieldComBean.FormFieldComEnum.BASE_SIGN_MARK.getKey())){
            			if(restVO.getAuth().equals("edit")){//可编辑
            				restVO.getExtMap().put(FormFieldComBean.FormFieldComEnum.BASE_SIGN_MARK.getKey(), signMarks);
            			}
            		}
            	}
            	masterVOList.add(restVO);
        	}
        }
        
        // When the form data is in thread context, each table's rows are reordered to match the
        // master bean's sub-data order, and rows the bean does not contain are dropped. For
        // example, cells for rows {9, 4} with sub data [4, 7] keep only row 4. A table with no
        // matching rows is kept as an empty map.
        FormDataMasterBean formDataMasterBean = (FormDataMasterBean) AppContext.getThreadContext("rest_form_data");
        if(formDataMasterBean != null){
            DataContainer unShowSubDataIdMap = new DataContainer();
            //过滤正常显示的从表数据
            Map<String,Map<Long,List<FormFieldValueBaseRestVO>>> newSubVoMap = new HashMap<String, Map<Long,List<FormFieldValueBaseRestVO>>>();
            Map<Long,List<FormFieldValueBaseRestVO>> tableData = null;
            List<FormDataSubBean> subBeanList = null;
            Map<Long,List<FormFieldValueBaseRestVO>> newTableData = null;
            for(Map.Entry<String, Map<Long,List<FormFieldValueBaseRestVO>>> tableMap : subVoMap.entrySet()){
                String subTableName = tableMap.getKey();   
                subBeanList = formDataMasterBean.getSubData(subTableName);
                tableData = tableMap.getValue();
                newTableData = new LinkedHashMap<Long,List<FormFieldValueBaseRestVO>>();
                if(!(Strings.isEmpty(subBeanList))){
                    for(FormDataSubBean subBean : subBeanList){
                        List<FormFieldValueBaseRestVO> list = tableData.get(subBean.getId());
                        if(list != null){
                            newTableData.put(subBean.getId(), list);
                        }
                    }
                }
                newSubVoMap.put(subTableName,newTableData);
                
                //将不显示从表数据ID放到返回map中
                List<Long> notShowSubDataId = formDataMasterBean.getNotShowSubDataIds(subTableName);
                if(notShowSubDataId != null){
                    unShowSubDataIdMap.add(subTableName, notShowSubDataId);
                }
            }
            if(!newSubVoMap.isEmpty()){
                subVoMap = newSubVoMap;
            }
            
            result.put("unShowSubDataIdMap", unShowSubDataIdMap);
            
            // hasNotNullField falls back to an empty map, so the key is always present whenever
            // form data was available.
            result.put("hasNotNullField", (AppContext.getThreadContext("hasNotNullField") == null) ? new HashMap<String, Object>() : AppContext.getThreadContext("hasNotNullField") );
            AppContext.removeThreadContext("rest_form_data");
        }
		
		// The form stored by calc or elsewhere under REST_FORM_BEAN_INFO is passed to toJsonMap to
		// serialise the master and sub values.
		FormBean fb = (FormBean) AppContext.getThreadContext("REST_FORM_BEAN_INFO");
        FormMasterBeanRestVO restVO2 = new FormMasterBeanRestVO(masterVOList,subVoMap);
        result.put("data", restVO2.toJsonMap(fb));
		return result;
    }
    
    /**
	 * 获取模板
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("loadTemplate")
	public Response loadTemplate(Map<String, Object> params) throws BusinessException {
	    // Builds the template metadata for one form, data record and right. Every exit by
	    // exception below clears the thread keys before throwing.
	    putRequestFromTag(params,null);
		Long formId = ParamUtil.getLong(params, "formId", 0L);
		Long dataId = ParamUtil.getLong(params, "contentDataId", 0L);
		String templateType  = ParamUtil.getString(params, "templateType");
		
		// rightId may list several rights joined by "_", with indexParam choosing one, and each
		// right may carry a "." prefix, which is dropped. For example "11.22_33.44" with
		// indexParam 1 gives "33.44" and then 44. An index past the list end throws
		// ArrayIndexOutOfBoundsException.
		String rightItStr = ParamUtil.getString(params, "rightId", "0");
		Integer indexParam = ParamUtil.getInt(params, "indexParam", 0);
		if(rightItStr.contains("_")){
		    String strs[] = rightItStr.split("_");
		    rightItStr = strs[indexParam];
		}
		if(rightItStr.contains(".")){
		    rightItStr = rightItStr.substring(rightItStr.indexOf(".")+1);
		}
		Long rightId = Long.valueOf(rightItStr);
		int viewState = ParamUtil.getInt(params, "viewState", 2);
		long moduleId = ParamUtil.getLong(params, "moduleId", -1L, true);

		// 根据模板Id获取模板
		FormBean formBean = formCacheManager.getForm(formId);
		// 根据数据Id 获取到数据对象
		FormDataMasterBean formDataMasterBean = formManager.getSessioMasterDataBean(dataId);

		// infopath模板在viewState为2时读取保存在数据库中的表单数据
		if (2 == viewState && Enums.TemplateType.infopath.getKey().equals(templateType)) {
			// For this template type in view state 2, the cached data is replaced by a fresh read
			// from the database, with moduleId stored on it. An SQLException becomes a message
			// asking whether the data was deleted.
			try {
				formDataMasterBean = formManager.getDataMasterBeanById(dataId, formBean, null);
				if (formDataMasterBean != null) {
					formDataMasterBean.putExtraAttr("moduleId", moduleId);
				}
			}
			catch (SQLException e1) {
			    removeThreadContext();
				throw new BusinessException("查询数据异常，请检查数据是否被删除！");
			}
		}
		// infopath模板数据不存在时报错
		if (formDataMasterBean == null && Enums.TemplateType.infopath.getKey().equals(templateType)) {
			// For that template type, missing data is reported as deleted data in view state 2 and
			// as a lost cache entry in any other state.
			if (2 == viewState) {
				LOGGER.info("数据不存在了，数据Id：" + dataId);
				removeThreadContext();
				throw new BusinessException(ResourceUtil.getString("form.exception.formdatadelete"));
			}
			else {
				LOGGER.info("数据缓存不存在了，数据Id：" + dataId);
				removeThreadContext();
				throw new BusinessException(ResourceUtil.getString("form.cache.data.delete.label"));
			}
		}
		//获取当前用户的权限
		FormAuthViewBean formAuthViewBean = formBean.getAuthViewBeanById(rightId);
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("metadata",
					FormUtil.loadTemplate(formBean, formAuthViewBean, formDataMasterBean, viewState, templateType, "loadTemplate"));
		removeThreadContext();
        return ok(resultMap);
	}
	
	/**
	 * 表单关联
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("dealFormRelation")
	public Response dealFormRelation(Map<String, Object> params) throws BusinessException {
		// 合并数据
		doMergeFormData(ParamUtil.getLong(params,"fromFormId"), 
				ParamUtil.getLong(params,"moduleId"), 
				ParamUtil.getLong(params,"fromDataId"), 
				ParamUtil.getLong(params,"rightId"), 
				params);
		
		// The posted values are merged into the source form's data, read from fromFormId and
		// fromDataId, before the relation is carried out.
		String resultJson = formManager.dealFormRelation(params);
		Map<String, Object> ret = new HashMap<String, Object>();
		dealRestRelationResult(resultJson, ret, params);
		removeThreadContext();
        return ok(ret);
	}
    
    // Returns one level of the query tree (aListType 1) or the report tree (aListType 2, the
    // default), or search matches in that tree. Any other aListType leaves the list and caption
    // unset.
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("getFormQueryTree")
    public Response getFormQueryTree(Map<String, Object> params) throws BusinessException {
        FormQueryReportTreeVO formQueryReportTreeVO = new FormQueryReportTreeVO();
        int aListType = params.get("aListType") != null ? Integer.valueOf(String.valueOf(params.get("aListType"))) : 2;
        String aId = ParamUtil.getString(params,"aId");
		if (null != aId){
			try {
				// aId arrives URL-encoded. If decoding fails, the error is logged and the raw
				// value is kept.
				aId = URLDecoder.decode(aId,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				LOGGER.error("getFormQueryTree转码错误" + String.valueOf(ParamUtil.getString(params, "aId")));
			}
		}
        String aSearchValue = ParamUtil.getString(params,"aSearchValue");
        String caption = null;
        //说明用户进行了查询请求
        boolean isQuery = false;
        // A non-empty search value switches to search mode and drops aId, so matches are taken
        // from the whole tree rather than from one parent.
        if (aSearchValue != null && !"".equals(aSearchValue))
        {
            isQuery = true;
            //清空查询的parentID
            aId = null;
        }
        
        formQueryReportTreeVO.setId(aId);
        //aListType=1，获取查询工作列表tree数据
        if (aListType == 1){
            Map<String, String> queryList4TreeParams = new HashMap<String, String>();
            // The query tree is searched by query name across the listed form types, using the
            // search value as the data.
            queryList4TreeParams.put("formType", "1,2,3,6,7,8,9");
            queryList4TreeParams.put("condition", "queryName");
            queryList4TreeParams.put("data", aSearchValue);
            // 获取所有的树形节点，此处需要最新的查询数据list
            List<FormTreeNode> formTreeNodeList = formManager.getQueryList4Tree(queryList4TreeParams);
            formQueryReportTreeVO.setList(FormQueryReportUtil.getTreeItemListByParentId(formTreeNodeList, aId, isQuery));
            // The caption is the generic query label at the root and the decoded aId otherwise.
            caption = (aId == null || "".equals(aId)) ? ResourceUtil.getString("form.bizmap.link.tab.formQuery.label") : aId;
        }
        //aListType=2，获取表单统计报表tree数据
        if (aListType == 2){
            List<FormQueryReportTreeItemVO> list = FormQueryReportUtil.getFormReportTree(aId, aSearchValue, caption);
            formQueryReportTreeVO.setList(list);
            // When a parent was given and the report list is non-empty, the list's last element
            // carries the caption rather than a child. Its title (or the generic label when null)
            // becomes the caption and the element is removed. For example [A, B, P] yields caption
            // P's title and the list [A, B].
            if(aId == null || "".equals(aId) || list == null || list.isEmpty()) {
            	caption = ResourceUtil.getString("form.formstat.label");
            }else {
            	caption = list.get(list.size()-1).getTitle() == null ? ResourceUtil.getString("form.formstat.label") : list.get(list.size()-1).getTitle();
            	list.remove(list.size()-1);//取出后在移除
            }
        }
        formQueryReportTreeVO.setCaption(caption);
        return ok(formQueryReportTreeVO);
    }
    
    // Runs a form query (aListType 1) or a report (aListType 2) and returns the filled VO as JSON.
    // aId defaults to -1, aListType to -1, and isMobile is true unless it equals "false".
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("searchForm")
    public Response searchForm(Map<String, Object> params) throws BusinessException {
        Long queryReportId = Long.valueOf(String.valueOf(params.get("aId")!=null?params.get("aId"):"-1"));
        String srcFrom = params.get("srcFrom") == null ? "" : params.get("srcFrom").toString();
        List<Map<String, Object>> aSearchConditons = (List<Map<String, Object>>)params.get("aSearchConditons");//该map键值对:cname + cvalue
        //orderby字段
        List<Map<String, Object>> userOrderBy = (List<Map<String, Object>>)params.get("userOrderBy");
        boolean isMobile = params.get("isMobile") == null ? true :  (!"false".equals(params.get("isMobile").toString()));
        int aListType = Integer.valueOf(String.valueOf(params.get("aListType") != null ? params.get("aListType") : "-1"));
        FormQueryReportVO formQueryReportVO = new FormQueryReportVO();
        formQueryReportVO.setId(queryReportId);
        formQueryReportVO.setListtype(aListType);
        //获取查询
        if(aListType == 1){
            // The query needs the user's query right. Once it is granted, access to the query id
            // is recorded for the user in the access-control table.
            if(!FormService.checkRight(Enums.FormModuleAuthModuleType.Query, queryReportId, Long.valueOf(AppContext.currentUserId()))) {
                throw new BusinessException(ResourceUtil.getString("bizconfig.use.authorize.forbidden"));
            }
            AccessControlBean.getInstance().addAccessControl(ApplicationCategoryEnum.form,  String.valueOf(queryReportId), AppContext.currentUserId());
            // 根据查询ID获取对应的查询模板
            FormQueryBean formQueryBean = formCacheManager.getQuery(queryReportId);
            FormBean formBean = formQueryBean.getFormBean();
            formQueryReportVO.setCaption(formQueryBean.getName());//查询名称
            //获取当前查询模板的查询条件
            FormFormulaBean userCondition = formQueryBean.getUserCondition();
            List<FormUserFieldBean> userFieldList = formQueryBean.getUserFieldList();
            //获取查询参数
            Map<String, Object> queryParams = new HashMap<String, Object>();
            queryParams.put("queryBeanId", queryReportId);
            queryParams.put("isMobile", isMobile);
            // Paging defaults to page 1 with 300 rows.
            int page = ParamUtil.getInt(params, "pageNo", 1);
            int size = ParamUtil.getInt(params, "pageSize", 300);
            FlipInfo flipInfo = new FlipInfo(page, size);
            queryParams.put("flipInfo", flipInfo);
          //排序字段
            formQueryReportVO.setSortFields(FormQueryReportUtil.setSortField4Query(formQueryBean.getOrderByList(), formQueryBean.getFormBean()));
            //需要过滤条件的查询
            if (aSearchConditons != null && !aSearchConditons.isEmpty()) {
                List<Map<String, Object>> userFastConList = new ArrayList<Map<String,Object>>();
                for(Map<String, Object> map : aSearchConditons){
                    Map<String, Object> userFastConMap = new HashMap<String, Object>();
                    userFastConMap.put("user_fieldName" , map.get("cname"));
                    userFastConMap.put("fieldValue", FormQueryReportUtil.parserParams(String.valueOf(map.get("cvalue"))));
                    userFastConList.add(userFastConMap);
                }
                queryParams.put("userFastCon", userFastConList);
                //排序
                queryParams.put("userOrderBy", userOrderBy);
                // 查询数据
                formQueryReportVO.setCondition(FormQueryReportUtil.getUserCondition(formBean,formQueryBean,aSearchConditons));
                formQueryReportVO.setData(FormQueryReportUtil.formQuery(formManager,queryParams,formQueryBean));
            }else {//没有输入过滤条件的查询
            	// Without posted conditions, a query whose user condition yields a non-empty
            	// condition list returns only those conditions and no data, so the client can fill
            	// them in. Any other query runs at once with an empty condition list.
            	boolean needQuery = true;
                //处理查询条件
            	if(userCondition != null && userFieldList != null && !userFieldList.isEmpty()){
            		List<FormQueryReportConditionVO> conditionVOs = FormQueryReportUtil.getUserCondition(formBean,formQueryBean,null);
            		if (!Strings.isEmpty(conditionVOs)) {
            			needQuery = false;
            			formQueryReportVO.setCondition(conditionVOs);
            		}
            	}
            	//没有设置查询条件，则将查询条件的List设置为空。
            	if (needQuery) {
                	queryParams.put("userOrderBy", userOrderBy);
                    queryParams.put("userFastCon", new ArrayList<Map<String, Object>>());
                    // 查询数据
                    formQueryReportVO.setData(FormQueryReportUtil.formQuery(formManager,queryParams, formQueryBean));
                    formQueryReportVO.setCondition(new ArrayList<FormQueryReportConditionVO>());
				}
            }
        }
        //获取报表
        if(aListType == 2){
            // formReport fills the VO itself from the report id, the posted conditions and
            // srcFrom.
            FormQueryReportUtil.formReport(formQueryReportVO, queryReportId, aSearchConditons, srcFrom);
        }
        return ok(toJSON(formQueryReportVO));
    }

    // Builds the parameters needed to open one record found by a query. aId and aQueryId must both
    // be present, since a missing value becomes "null" and fails Long.valueOf. A query id of 0, or
    // an id with no cached query, leaves the VO empty.
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("getFormQueryViewParams")
    public Response getFormQueryViewParams(Map<String, Object> params) throws BusinessException {
        Long dataId = Long.valueOf(String.valueOf(params.get("aId")));
        Long queryBeanId = Long.valueOf(String.valueOf(params.get("aQueryId")));
        FormQueryViewParamsVO formQueryViewParamsVO = new FormQueryViewParamsVO();
        if(queryBeanId != null && queryBeanId != 0){
            FormQueryBean formQueryBean = formCacheManager.getQuery(queryBeanId);
            String moduleId = "";
            if(formQueryBean != null ){
                FormBean formBean = formManager.getForm(formQueryBean.getFormId());
                formQueryViewParamsVO.setModuleType(formBean.getFormType());
                // Process forms: the summary id is the module id of the first collaboration
                // content for this record whose template is this form, whose type is FORM and
                // whose module template id is null or not -1. The right string has its "|"
                // separators turned into "_", so "1|2" becomes "1_2".
                if(formBean.getFormType() == Enums.FormType.processesForm.getKey()){
                    //根据formRecordId获取到contentID
                    List<CtpContentAll> ctpContentAllList = ctpMainbodyManager.getContentListByContentDataIdAndModuleType(ModuleType.collaboration.getKey(), dataId);
                    if(ctpContentAllList != null && !ctpContentAllList.isEmpty()){
                        for(CtpContentAll ctpContentAll:ctpContentAllList){
                            if(ctpContentAll.getContentTemplateId().longValue() == formBean.getId().longValue() && ctpContentAll.getContentType()==MainbodyType.FORM.getKey() && (ctpContentAll.getModuleTemplateId()==null||ctpContentAll.getModuleTemplateId()!=-1)){
                                moduleId = String.valueOf(ctpContentAll.getModuleId());
                                break;
                            }
                        }
                    }
                    //表单权限判断
                    if(formQueryBean.getRightStr() == null || "".equals(formQueryBean.getRightStr().trim())) { 
                        throw new BusinessException(ResourceUtil.getString("form.rest.query.penetration.error"));
                    }
                    formQueryViewParamsVO.setOperationID(formQueryBean.getRightStr().replaceAll("[|]", "_"));
                    formQueryViewParamsVO.setSummaryID(moduleId);
                    formQueryViewParamsVO.setFrom(17);
                    
                } else if(formBean.getFormType() != Enums.FormType.govDocSendForm.getKey() &&
                        formBean.getFormType() != Enums.FormType.govDocExchangeForm.getKey() &&
                        formBean.getFormType() != Enums.FormType.govDocReceiveForm.getKey() &&
                        formBean.getFormType() != Enums.FormType.govDocSignForm.getKey()){
                    // Unflow forms get a module type from their form type: basic info and
                    // management info map to their unflow module types, and other types keep the
                    // form type set above. The record is then addressed by form id, data id and
                    // query id.
                    if(formBean.getFormType() == Enums.FormType.baseInfo.getKey()){
                        formQueryViewParamsVO.setModuleType(ModuleType.unflowBasic.getKey());
                    } else if(formBean.getFormType() == Enums.FormType.manageInfo.getKey()){
                        formQueryViewParamsVO.setModuleType(ModuleType.unflowInfo.getKey());
                    } else if(formBean.getFormType() == Enums.FormType.planForm.getKey()){
                    }
                    //表单权限判断
                    if(formQueryBean.getRightStr() == null || "".equals(formQueryBean.getRightStr().trim())) { 
                        throw new BusinessException(ResourceUtil.getString("form.rest.query.penetration.error"));
                    }
                    formQueryViewParamsVO.setRightID(formQueryBean.getRightStr().replaceAll("[|]", "_"));
                    formQueryViewParamsVO.setFormID(String.valueOf(formQueryBean.getFormId()));
                    formQueryViewParamsVO.setModuleID(String.valueOf(dataId));
                    formQueryViewParamsVO.setFrom(17);
                    formQueryViewParamsVO.setRelObjId(String.valueOf(formQueryBean.getId()));
                } else {
                    //穿透收发文,根据formRecordId获取到使用对象
                    List<CtpContentAll> ctpContentAllList = ctpMainbodyManager.getContentListByContentDataIdAndModuleType(ModuleType.edoc.getKey(), dataId);
                    if(ctpContentAllList != null && !ctpContentAllList.isEmpty()){
                        for(CtpContentAll ctpContentAll:ctpContentAllList){
                            if(ctpContentAll.getContentTemplateId().longValue() == formBean.getId().longValue() && ctpContentAll.getContentType() == MainbodyType.FORM.getKey() && (ctpContentAll.getModuleTemplateId()==null||ctpContentAll.getModuleTemplateId()!=-1)){
                                moduleId = String.valueOf(ctpContentAll.getModuleId());
                                break;
                            }
                        }
                    }
                    //表单权限判断
                    if(formQueryBean.getRightStr() == null || "".equals(formQueryBean.getRightStr().trim())) { 
                        throw new BusinessException(ResourceUtil.getString("form.rest.query.penetration.error"));
                    }
                    formQueryViewParamsVO.setOperationID(formQueryBean.getRightStr().replaceAll("[|]", "_"));
                    formQueryViewParamsVO.setModuleID(String.valueOf(moduleId));
                    formQueryViewParamsVO.setSummaryID(moduleId);
                    formQueryViewParamsVO.setFrom(17);
                    formQueryViewParamsVO.setModuleType(ModuleType.edoc.getKey());
                }
            }
        }
        return ok(formQueryViewParamsVO);
    }
  
	/**
	 * 触发重复表计算公式。
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("generateSubData")
	public Response generateSubData(Map<String, Object> params) throws BusinessException {
		// Merges inline like doMergeFormData but skips its moduleId normalisation, then runs the
		// sub-table relation calculation for tableName.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Long formMasterId = ParamUtil.getLong(params, "formDataId");
		Long formId = ParamUtil.getLong(params, "formId");
		Long rightId = ParamUtil.getLong(params, "rightId");
		Long moduleId = ParamUtil.getLong(params, "moduleId");
		String tableName = ParamUtil.getString(params, "tableName");
		
		FormBean form = formCacheManager.getForm(formId);
		putRequestFromTag(params,form);
		FormDataMasterBean cacheMasterData = null;
		// 更新数据
		try {
		    FormDataMasterBean frontMasterBean = formManager.procFormParam(form, formMasterId, rightId);
			cacheMasterData = formManager.getSessioMasterDataBean(frontMasterBean.getId());
			formManager.mergeFormData(frontMasterBean, cacheMasterData, form);
			formDataManager.saveAttachments(form, cacheMasterData, frontMasterBean, moduleId,true);
		}
		catch (Exception e) {
			// A failure in the merge clears the thread keys and is rethrown as a BusinessException
			// carrying only its message.
			LOGGER.error(e.getMessage(), e);
			removeThreadContext();
			throw new BusinessException(e.getMessage());
		}
		// The right is resolved as in calc: a viewRight stored on the cached data first, then
		// rightId.
		FormAuthViewBean authViewBean = null;
		if(cacheMasterData.getExtraMap().containsKey("viewRight")) {
			authViewBean = (FormAuthViewBean) cacheMasterData.getExtraAttr("viewRight");
		}
		if(authViewBean == null) {
			authViewBean = form.getAuthViewBeanById(rightId);
		}
		boolean success = true;
		String msg = "";
		try {
			//获取重复表的计算公式执行结果
		    List<FormDataSubBean> newSubDatas = formDataManager.calcRelationSubTable(form, cacheMasterData,tableName,authViewBean, resultMap,true);
		    if(null != cacheMasterData.getExtraAttr("viewRight")) {
                authViewBean = (FormAuthViewBean) cacheMasterData.getExtraAttr("viewRight");
            }
			//处理获取到新增的从表数据，对从表中的新增行进行动态加行
		    formDataManager.getSubDataLineContainer(form, authViewBean, cacheMasterData,new LinkedHashSet<FormDataSubBean>(newSubDatas) ,resultMap);
			//将表单数据信息放入线程上下文
            FormUtil.putInfoToThreadContent(cacheMasterData, form, authViewBean);
			Map<String, Object> resultVoInfo = FormUtil.getRestChangeFieldInfo();
			resultMap.put("results", resultVoInfo);
		} catch (Exception e) {
			success = false;
			msg = e.getMessage();
			LOGGER.error("重复表间关系计算失败，" + e.getMessage(), e);
		}
		resultMap.put("success", success);
		resultMap.put("msg", msg);
		removeThreadContext();
        return ok(resultMap);
    }
	
	/**
     * 条形码和二维码图片生成
     * 
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("generateBarCode")
    public Response generateBarCode(Map<String, Object> params) throws BusinessException {
        // getBarcodeParams splits the request into the code parameters and the custom parameters.
        // A successful generation returns the attachment under "attr" when one exists, and a
        // failed one returns the manager's message.
        putRequestFromTag();
        Map<String, Object> resultMap = new HashMap<String, Object>();
        Map<String, Object> finalMap = formManager.getBarcodeParams(params);
        Map<String, Object> codeParam = (Map<String, Object>) finalMap.get("paramMap");
        Map<String, Object> customParam = (Map<String, Object>) finalMap.get("customMap");
        ResultVO vo = barCodeManager.getBarCodeAttachment(codeParam, customParam);
        resultMap.put("success", vo.isSuccess());
        if (vo.isSuccess()) {
            Attachment attachment = vo.getAttachment();
            if (attachment != null) {
                resultMap.put("attr", attachment);
            }
        } else {
            resultMap.put("msg", vo.getMsg());
        }
        removeThreadContext();
        return ok(resultMap);
    }
	
	/**
     * 对二维码/条形码内容解码
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("decodeBarCode")
    public Response decodeBarCode(Map<String, Object> params) throws BusinessException {
        // Decodes barcode content for a form. A blank content string gives success false with a
        // fixed message, and no decoding is attempted.
        Long formId = ParamUtil.getLong(params, "formId");
        FormBean fb = formCacheManager.getForm(formId);
        putRequestFromTag(params,fb);
        
        DataContainer dc = new DataContainer();
        String content = ParamUtil.getString(params, "content", "");
        boolean success = false;
        String msg = "";
        if (Strings.isNotBlank(content)) {
            Object result = null;
            try {
                result = barCodeManager.decodeBarCode("form", content, params);
                // A ResultVO that reports failure becomes a BusinessException, which is rethrown
                // after the thread keys are cleared. Any other exception is reported as success
                // false with its message.
                if (result instanceof ResultVO) {
                    ResultVO vo = (ResultVO) result;
                    if (!vo.isSuccess()) {
                        throw new BusinessException(vo.getMsg());
                    }
                } 
                success = true;
                // The decoded result's string form is parsed as JSON, and a non-blank "tips" value
                // is passed on to the client.
                DataContainer resultDc = JSONUtil.parseJSONString(String.valueOf(result), DataContainer.class);
                if (resultDc != null && Strings.isNotBlank(resultDc.get("tips")==null?"":String.valueOf(resultDc.get("tips")))) {
                    dc.add("tips", String.valueOf(resultDc.get("tips")));
                }
            } catch (BusinessException be) {
                removeThreadContext();
                throw new BusinessException(be.getMessage());
            } catch (Exception e) {
                success = false;
                msg = e.getMessage() == null ? "" : e.getMessage();
                LOGGER.error("解析二维码内容异常。" + e.getMessage(), e);
            }
        } else {
            msg = "没有读取到内容";
        }
        Map<String, Object> resultVoInfo = FormUtil.getRestChangeFieldInfo();
        dc.add("success", success);
        dc.add("msg", msg);
        dc.put("results", resultVoInfo);
        removeThreadContext();
        return ok(dc);
    }
	
    /**
     * 扫描二维码解码unflow信息
     * @param params
     * @return
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("decodeUnflowURL")
    public Response decodeUnflowURLBarCode(Map<String, Object> params) throws BusinessException {
        // Decodes a QR payload for an unflow record. codeStr must be a JSON object whose "content"
        // string begins with the five-character prefix "a2oa,". The text after that prefix is
        // parsed as JSON carrying formId and moduleId.
        String codeStr = ParamUtil.getString(params, "codeStr");
        DataContainer dc = new DataContainer();
        Object map = JSONUtil.parseJSONString(codeStr);
        if(map == null || !(map instanceof Map)){
            // A payload that is not a JSON object, or that names an unknown form, is rejected with
            // code 600.
            return fail(ResourceUtil.getString("collaboration.barcode.error.notOASystemData"),600);
        }
        Map<String, Object> contentMap = (Map<String, Object>)map;
        //获取到content String
        String content = (String)contentMap.get("content");
        //去掉前缀a2oa,
        String pattern = "a2oa,";
        content = content.substring(pattern.length());
        //转换成json object
        Object json = JSONUtil.parseJSONString(content);
        Map<String, Object> urlContent = (Map<String, Object>)json;
        //获取formId
        Long formId = ParamUtil.getLong(urlContent, "formId", 0L);
        FormBean formBean = formCacheManager.getForm(formId);
        if (formBean == null) {
        	return fail(ResourceUtil.getString("form.unFlow.data.view.forbidden.tips.label"),600);
        }
        // The module type is derived from the form type's enum entry, and moduleId is echoed back
        // as text.
        dc.add("moduleType", Enums.FormType.getEnumByKey(formBean.getFormType()).getModuleType().getKey());
        dc.add("name", formBean.getFormName());
        dc.add("moduleId",urlContent.get("moduleId").toString());
        dc.add("formId", formId+"");
        
        // Only the first unflow binding authorised for the current user is used. Its browse right
        // and the update rights have "|" replaced by "_", so an empty binding list is rejected
        // with code 600.
        List<FormBindAuthBean> authList = formBean.getBind().getUnflowFormBindAuthByUserId(AppContext.currentUserId());
        if (Strings.isEmpty(authList)) {
        	return fail(ResourceUtil.getString("bizconfig.use.authorize.forbidden"), 600);
        }
        FormBindAuthBean formBindAuthBean = authList.get(0);
        String rightId = formBindAuthBean.getAuthByName(FormBindAuthBean.AuthName.BROWSE.getKey());
        dc.add("formTemplateId", formBindAuthBean.getId()+"");
        dc.add("rightId", rightId.replaceAll("[|]", "_"));
        dc.add("viewState", 2);
        
        List<Map<String,Object>> convertUpdateAuth = new ArrayList<Map<String,Object>>();
        List<SimpleObjectBean> updateAuthList = formBindAuthBean.getUpdateAuthList();
        Map<String,Object> authMap = null; 
        for (SimpleObjectBean temp : updateAuthList) {
        	authMap = new HashMap<String,Object>();
        	authMap.put("rightId", temp.getValue().replaceAll("[|]", "_"));
        	authMap.put("modifyShowDeal", temp.isModifyShowDeal());
        	authMap.put("displayName", temp.getDisplay());
        	convertUpdateAuth.add(authMap);
        }
        dc.add("updateAuthList", convertUpdateAuth);
        return success(dc);
    }
	
	/**
	 * 关联表单的数据列表查询
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("flowFormList")
	public Response relationFlowFormList(Map<String, Object> params) throws BusinessException {
	    // Lists records of the target form for a relation picker, 20 per page on page 1 by
	    // default.
	    putRequestFromTag();
        int page = ParamUtil.getInt(params, "pageNo", 1);
        int size = ParamUtil.getInt(params, "pageSize", 20);
        Long toFromId = ParamUtil.getLong(params, "formId");
        FormBean toFormBean = formCacheManager.getForm(toFromId);
        
        //权限过滤
        List<FormBindAuthBean> formBindAuthBeans = toFormBean.getBind().getUnflowFormBindAuthByUserId(AppContext.getCurrentUser().getId());
        // Every right in each of the user's unflow bindings is registered in the session through
        // addRightIdTOSession before the records are listed.
        for(FormBindAuthBean fb : formBindAuthBeans) {
            List<SimpleObjectBean> simpleObjectBeans = fb.getAuthList();
            formManager.addRightIdTOSession(simpleObjectBeans,toFormBean);
        }
      
        FlipInfo flipInfo = new FlipInfo(page, size);
        Map<String, Object> resultMap = new HashMap<String, Object>();
        flipInfo = formRelationManager.getRelationAffairs(flipInfo, params);
        //处理FormBean
        Map<String, Object> formP = new HashMap<String, Object>();
        
        // The target form's id and table names are returned as a JSON string under toFormBean.
        formP.put("id", toFormBean.getId());
        formP.put("tableList", toFormBean.getAllTableName());
        resultMap.put("toFormBean", JSONUtil.toJSONString(formP));
        resultMap.put("success", true);
        resultMap.put("flipInfo", flipInfo);
        removeThreadContext();
        return ok(resultMap);
	}
	
	/**
	 * 列表接口
	 *
	 * @param params
	 * @return 列表数据
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("getDeeDataList")
	public Response getDeeDataList(Map<String, Object> params) throws BusinessException {
        // Lists data-link master rows a page at a time (defaults: page 1, size 20). Each row is
        // flagged with whether it has sub rows. Each row's "id" must hold a Long, because it is
        // cast directly.
        putRequestFromTag();
        int page = ParamUtil.getInt(params, "pageNo", 1);
        int size = ParamUtil.getInt(params, "pageSize", 20);

        FlipInfo flipInfo = new FlipInfo(page,size);
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // 传进来的参数
        Long contentDataId = ParamUtil.getLong(params, "contentDataId");
        String formId = ParamUtil.getString(params, "formId");
        Long recordId = ParamUtil.getLong(params, "recordId", 0L);
        String fieldName = ParamUtil.getString(params, "fieldName");

        flipInfo = deeDataManager.getDeeMasterDataListByMasterId(flipInfo, params);

        List<Map<String, Object>> formDataList = flipInfo.getData();
        for(Map<String, Object> lineValues : formDataList){
			Long mastetId = (Long) lineValues.get("id");
			boolean hasSubData = deeDataManager.hasSubDeeData(mastetId);
			lineValues.put("hasSubData", hasSubData);
		}
        resultMap.put("success", true);
        resultMap.put("flipInfo", flipInfo);
        removeThreadContext();
        return ok(resultMap);
    }
	
	/**
	 * 关联查询
	 * 
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("dealDeeRelation")
	public Response dealDeeRelation(Map<String, Object> params) throws BusinessException {
        // Fills form fields from the chosen data-link rows, then reshapes the result as the
        // relation endpoints do.
        putRequestFromTag();
        Map<String, Object> ret = new HashMap<String, Object>();
        // 回填 + 计算
        Long contentDataId = ParamUtil.getLong(params, "contentDataId");
        Long formId = ParamUtil.getLong(params, "formId");
        Long recordId = ParamUtil.getLong(params, "recordId", 0L);
        String fieldName = ParamUtil.getString(params, "fieldName");
        Long rightId = ParamUtil.getLong(params, "rightId");
        String masterId = ParamUtil.getString(params, "masterId", "0");
        String detailRows = ParamUtil.getString(params, "detailRows", "");
        String resultJson = "";
        // masterId may list several ids joined by "|", for example "5|7", and then the array form
        // of deeDataFill4Form is used. Otherwise the value (default "0") is parsed as a single
        // Long.
        if (masterId.indexOf("|") != -1) {
            String[] masterIds = masterId.split("\\|");
            resultJson = deeDataManager.deeDataFill4Form(formId, fieldName, contentDataId, rightId, recordId, masterIds, detailRows);
        }else {
            resultJson = deeDataManager.deeDataFill4Form(formId, fieldName, contentDataId, rightId, recordId, Long.valueOf(masterId), detailRows);
        }
        dealRestRelationResult(resultJson, ret, params);
        removeThreadContext();
        return ok(ret);
	}
	
	/**
     * 获取数据连接信息
     * 
     * @param params
     * @return
     * @throws BusinessException
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("getDeeInfo")
    public Response getDeeInfo(Map<String, Object> params) throws BusinessException {
        // Returns the data-link field info for one field of one record; recordId defaults to 0.
        putRequestFromTag();
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // 传进来的参数
        Long contentDataId = ParamUtil.getLong(params, "contentDataId");
        String formId = ParamUtil.getString(params, "formId");
        Long recordId = ParamUtil.getLong(params, "recordId", 0L);
        String fieldName = ParamUtil.getString(params, "fieldName");
        Map fieldInfo = deeDataManager.selectDeeDeeDataList(formId, fieldName, contentDataId, recordId);
        resultMap.put("success", true);
        resultMap.put("fieldInfo", fieldInfo);
        removeThreadContext();
        return ok(resultMap);
    }

   /**
     * /dee/field/initData获取数据连接关联字段初始化数据
     * @param params fieldNames formId contentDataId recordId rightId
	 * @return 获取数据连接关联字段初始化数据信息fieldsData
     */
	@POST
    @Produces(MediaType.APPLICATION_JSON)
    @Path("dee/field/initData")
    public Response getDeeFieldInitData(Map<String, Object> params) throws BusinessException {
        // Returns the initial data-link values for the listed fields through success rather than
        // ok. This endpoint does not tag the thread.
        String formId = ParamUtil.getString(params, "formId");
        String fieldNames = ParamUtil.getString(params, "fieldNames");
        Long contentDataId = ParamUtil.getLong(params, "contentDataId");
        Long rightId = ParamUtil.getLong(params, "rightId");
        Long recordId = ParamUtil.getLong(params, "recordId");

        String fieldsData = deeDataManager.getDeeFormFieldData(formId, fieldNames, contentDataId, recordId, rightId);
        return success(fieldsData);
    }
	

	/**
	 * 数据连接从表数据接口
	 *
	 * @param params
	 * @return 从表数据
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("getDeeSubData")
	public Response getDeeSubData(Map<String, Object> params) throws BusinessException {
        // Returns the data-link sub rows for one master id of the given field.
        putRequestFromTag();
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // 传进来的参数
        Long formId = ParamUtil.getLong(params, "formId");
        String fieldName = ParamUtil.getString(params, "fieldName");
        String masterId = ParamUtil.getString(params, "masterId");
        
        List<DeeSlaveHtmlBean> fieldInfo = deeDataManager.selectSubDeeDataList(formId, fieldName, masterId);
        resultMap.put("success", true);
        resultMap.put("fieldInfo", fieldInfo);
        removeThreadContext();
        return ok(resultMap);
    }

	/**
	 * 分布分析处理
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("showMore")
	public Response showMore(Map<String, Object> params) throws BusinessException {
	    // A manager failure is reported as success false with its message and an empty result
	    // string. pcForm clients receive the manager's string, and other clients the change-field
	    // info.
	    putRequestFromTag();
		Map<String, Object> resultMap = new HashMap<String, Object>();
		boolean success = true;
		String viewType = ParamUtil.getString(params,"viewType");
		String msg = "";
		String resultStr = "";
		try{
			resultStr = formManager.showMore(params);
		}catch(Exception e){
			success = false;
			msg = e.getMessage();
			LOGGER.info("处理分析发生异常" + e.getMessage(), e);
		}
		if("pcForm".equals(viewType)){
			resultMap.put("results", resultStr);
		}else{
			resultMap.put("results", FormUtil.getRestChangeFieldInfo());
		}
		resultMap.put("success", success);
		resultMap.put("msg", msg);
		removeThreadContext();
        return ok(resultMap);
	}
	
	/**
	 * 通过权限ID获取权限信息，并返回权限的基础字段值
	 * @param rightId
	 * @return
	 * @throws BusinessException
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("getOperationById")
	public Response getOperationById(@QueryParam("rightId")String rightId) throws BusinessException {
		// Returns the manager's text for the right id unchanged under "results".
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String authStr = formManager.getOperationById(rightId);
		resultMap.put("results", authStr);
        return ok(resultMap);
	}
	
	/**
	 * 通过事项ID或者summaryId获取业务数据
	 * @param summaryOrAffairId
	 * @return
	 * @throws BusinessException
	 * @throws SQLException 
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("selectDataBySummaryIdOrAffairId")
	public Response selectDataBySummaryIdOrAffairId(@QueryParam("summaryOrAffairId")String summaryOrAffairId) throws BusinessException, SQLException {
		// Looks up master data by a summary id or an affair id and returns it as a JSON string.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		FormDataMasterBean masterBean = formManager.selectDataBySummaryIdOrAffairId(summaryOrAffairId);
		String masterDataJson = masterBean.getDataJsonString();
		resultMap.put("results", masterDataJson);
        return ok(resultMap);
	}
	
	/**
	 * 处理查询 段落数据的接口
	 * @param params
	 * @return 
	 * @throws BusinessException 
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("searchDashboardData4QuerySection")
	public Response searchDashboardData4Section(Map<String, Object> params) throws BusinessException {
		// Builds the data for one dashboard section. The dashboard and section ids default to "0"
		// when absent. The reply's "success" is the string "false" on a failed query check, the
		// boolean false on a missing section or an exception, and the string "true" otherwise.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		boolean isSuccessFlag = true;
		try {
			String dashboardId = params.get("dashboardId") == null ? "0" : String.valueOf(params.get("dashboardId"));
			String sectionId = params.get("sectionId") == null ? "0" : String.valueOf(params.get("sectionId"));
			//获取段落
			BizDashboardBean dashboard = bizDashboardManager.getBizDashboard(Long.valueOf(dashboardId));
			if(dashboard != null) {
				SectionBaseBean sectionBean = dashboard.getSectionBeanByID(Long.valueOf(sectionId));
				if(sectionBean != null){
					// For a query section, the query id comes from the section's indicator when
					// one exists and from the section source otherwise. A missing query, or a
					// failed right check, returns at once with error "1".
					if (sectionBean.getSourceType() == Enums.SourceType.SOURCE_TYPE_QUERY.getKey()) {
						SectionBean4FormQuery querySection = (SectionBean4FormQuery) (Object) sectionBean;
						FormQueryIndicatorBean indicatorBean = querySection.getIndicator();
						Long queryId = sectionBean.getSourceId();
						if(indicatorBean!=null){
							queryId = indicatorBean.getQueryBeanId();
						}
						// 验证权限
						FormQueryBean queryBean = formCacheManager.getQuery(queryId);
						if(queryBean==null){
							resultMap.put("error","1");
							resultMap.put("success", "false");
							return ok(resultMap);
						}
						if(!FormService.checkRight(Enums.FormModuleAuthModuleType.Query, queryId, null,Long.valueOf(queryBean.getFormId()))) {
							resultMap.put("error","1");
							resultMap.put("success", "false");
							return ok(resultMap);
						}
						resultMap.put("error","0");
						//处理数据
						List<SimpleObjectBean> showFieldList = null;
						boolean showPhone = false;
						// The detail-with-indicator show type uses the phone view's fields and
						// phone data. Every other show type uses the query's regular field list.
						if(querySection.getShowType().equals(SectionBaseBean.DashboardSectionShowType.SectionDetailInd.getKey())){
							showFieldList = queryBean.getPhoneViewBean().getShowFieldList();
							showPhone = true;
						}else{
							showFieldList = queryBean.getShowFieldList();
						}
										
						//处理域的返回
						List<Map<String, Object>> fieldTitleList = new ArrayList<Map<String,Object>>();
						for(SimpleObjectBean field : showFieldList) {
							Map<String, Object> fieldTitleMap = new HashMap<String, Object>();
							// Field names keep only the part after the first "." ("table.field1"
							// gives "field1"). Titles keep only the text between the first "(" and
							// the next ")" ("Amount(Sum)" gives "Sum").
							fieldTitleMap.put("name", field.getName().split("\\.").length >=2 ? field.getName().split("\\.")[1] : field.getName());
							//只保留括号中的内容
							String title = field.getValue();
							if(title.contains("(")){
								title = title.substring(title.indexOf("(")+1, title.indexOf(")"));
							}
							fieldTitleMap.put("title", title);
							fieldTitleList.add(fieldTitleMap);
						}
						resultMap.put("fields",fieldTitleList);
						//处理数据
						FlipInfo flipInfo = new FlipInfo();
						// Exactly one page of the section's configured row count is fetched, and a
						// null data list is returned as an empty list.
						flipInfo.setSize(querySection.getRows());
						Map<String, Object> queryParams = new HashMap<String, Object>();
						queryParams.put("queryBeanId", queryId);
						queryParams.put("showPhone", showPhone);
						formManager.getQuerySectionData4Phone(flipInfo,queryParams);
						List<Map<String, Object>> resultList = (List<Map<String, Object>>) flipInfo.getData();
						resultMap.put("datas",resultList == null ? new ArrayList<Map<String, Object>>() : resultList);
						if(querySection.getShowType().equals(SectionBaseBean.DashboardSectionShowType.SectionDetailInd.getKey()) && indicatorBean != null){
							// 处理指标
							Map<Long,Object> indicatorMap = formManager.selectData4PhoneIndicator(queryBean.getFormId(),queryId,indicatorBean.getId());
							Map<String,Object> indicatorInfo = new HashMap<String, Object>();
							indicatorInfo.put("id", indicatorBean.getId());
							indicatorInfo.put("name", indicatorBean.getShowTitle());
							// An indicator whose lookup map is null is shown as "***" with error
							// "1". Otherwise its value is normalised by
							// changeValueByIndicatorType.
							indicatorInfo.put("value", indicatorMap == null ? "***" : changeValueByIndicatorType(indicatorMap.get(indicatorBean.getId()),indicatorBean.getType()));
							indicatorInfo.put("error", indicatorMap == null ? "1" : "0");
							resultMap.put("indicator", indicatorInfo);
						}
					}else if(sectionBean.getSourceType() == Enums.SourceType.SOURCE_TYPE_GENERALSECTION.getKey()) {
						SectionBean4General generalSection = (SectionBean4General) (Object) sectionBean;
						FormQueryIndicatorBean mainIndicator = generalSection.getMainIndicator();
						if (mainIndicator != null) {
							FormQueryBean queryBean = formCacheManager.getQuery(mainIndicator.getQueryBeanId());
							Map<Long,Object> indicatorMap = formManager.selectData4PhoneIndicator(queryBean.getFormId(),mainIndicator.getQueryBeanId(),mainIndicator.getId());

							Map<String,Object> indicatorInfo = new HashMap<String, Object>();
							indicatorInfo.put("id", mainIndicator.getId());
							indicatorInfo.put("name", mainIndicator.getShowTitle());
							indicatorInfo.put("value", indicatorMap == null ? "***" : changeValueByIndicatorType(indicatorMap.get(mainIndicator.getId()),mainIndicator.getType()));
							indicatorInfo.put("error", indicatorMap == null ? "1" : "0");
							resultMap.put(String.valueOf(mainIndicator.getId()), indicatorInfo);
						}
						
						List<FormQueryIndicatorBean> subIndicators = generalSection.getSubIndicators();
						if (Strings.isNotEmpty(subIndicators)) {
							List<Map<String,Object>> subIndList = new ArrayList<Map<String,Object>>();
							for (FormQueryIndicatorBean indicator : subIndicators) {
								FormQueryBean queryBean = formCacheManager.getQuery(indicator.getQueryBeanId());
								Map<Long,Object> subIndValue = formManager.selectData4PhoneIndicator(queryBean.getFormId(),indicator.getQueryBeanId(),indicator.getId());
								Map<String,Object> indicatorInfo = new HashMap<String, Object>();
								indicatorInfo.put("id", indicator.getId());
								indicatorInfo.put("name", indicator.getShowTitle());
								indicatorInfo.put("value",subIndValue==null ?  "***" : changeValueByIndicatorType(subIndValue.get(indicator.getId()),indicator.getType()));
								indicatorInfo.put("error", subIndValue==null ?  "1" : "0");
								subIndList.add(indicatorInfo);
							}
							resultMap.put("subIndicatorMap", subIndList);
						}
					}
				}else {
					isSuccessFlag = false;
				}
			}else {
				isSuccessFlag = false;
			}
			if (!isSuccessFlag) {
                resultMap.put("success", false);
                resultMap.put("errorMsg","看板或者栏目或者其对应的查询设置、指标被删除，查询数据为空！");
			}
		}catch (Exception e) {
			resultMap.put("success", false);
            resultMap.put("errorMsg",e.getMessage());
		}
		// success is set to the string "true" only when no earlier step has set it.
		if (!resultMap.containsKey("success")) {
			resultMap.put("success","true");
		}
		return ok(resultMap);
	}
	
	// Replaces a null or blank indicator value with "" for the earliest and latest indicator types
	// and with "0" for all others. Any other value is returned unchanged.
	private Object changeValueByIndicatorType(Object value,String indicatorType){
		Object val = value;
		if(val==null  || Strings.isBlank(val.toString())){
			if(FormQueryBean4Phone.IndicatorType.IndicatorEarliest.getKey().equals(indicatorType) ||
					FormQueryBean4Phone.IndicatorType.IndicatorLatest.getKey().equals(indicatorType)){
				val = "";
			}else{
				val = "0";
			}
		}
		
		return val;
	}
	
	/**
	 * 根据主题Id获取到对应的单位OA表单信息（快速检索使用）
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@Path("findSourceInfo4Index")
	public Response findSourceInfo4Index(Map<String, Object> params) throws BusinessException {
		// sourceId defaults to 0, and a zero id skips the lookup. An empty result in either case
		// raises a data-not-exist exception.
		Long moduleId = ParamUtil.getLong(params, "sourceId",0L);
		Map<String, Object> resultMap = new HashMap<String, Object>();
		FormIndex4UnFlow formIndex = (FormIndex4UnFlow)AppContext.getBean("formIndex4UnFlow");
		if(moduleId != null && moduleId != 0L){
			Map<String, Object>  indexMap = formIndex.findSourceInfo(moduleId);
			if(indexMap != null && indexMap.size() != 0){
				// The moduleType enum in the index map is replaced by its key, so the client
				// receives a plain value.
				ModuleType type = (ModuleType)indexMap.get("moduleType");
				indexMap.put("moduleType", type.getKey());
			}
			if(indexMap != null){
				resultMap.putAll(indexMap);
			}
		}
		if(resultMap.size() == 0){
			throw new BusinessException(ResourceUtil.getString("form.exception.datanotexit"));
		}
		return ok(resultMap);
	}
	
	/**
	 * 获得当前用户对看板的使用权限
	 * @param bizDashboardId
	 * @return
	 * @throws BusinessException
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("checkBizDashboardAuth/{bizDashboardId}")
	public Response checkBizDashboardAuth(@PathParam("bizDashboardId") Long bizDashboardId) throws BusinessException{
		// success is true only when the current user holds the dashboard right; otherwise msg
		// carries the forbidden message.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		boolean success = false;
		String msg = "";
		if(FormService.checkRight(Enums.FormModuleAuthModuleType.BIZDASHBOARD, Long.valueOf(bizDashboardId),Long.valueOf(AppContext.currentUserId()))) {
			success = true;
		}else{
			msg = ResourceUtil.getString("bizconfig.use.authorize.forbidden");
		}
		resultMap.put("success", success);
		resultMap.put("msg", msg);
		return ok(resultMap);
	}
	

}
