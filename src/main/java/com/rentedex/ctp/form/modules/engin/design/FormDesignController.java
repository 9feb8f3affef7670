/*
 * Loads a form into the current user's editing cache, renders the form designer, and saves the
 * designed form. index builds the editing form in one of two ways: by parsing an uploaded InfoPath
 * package into a new FormBean, or by cloning a saved form from formCacheManager. It then hands off
 * to design. design and dynamicForm read that editing form back through formManager.getEditingForm
 * and pass it, with the module managers from formDesignManager, to their views. save4design takes
 * the same editing form, checks rights, name uniqueness, creation limits and formula cycles, and
 * persists it through FormService. When a check fails it replies with a JavaScript alert that
 * navigates back; on success it redirects. A form must therefore be placed with addEditForm before
 * design or save4design runs.
 */
package com.rentedex.ctp.form.modules.engin.design;

import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.biz.exception.BizException;
import com.rentedex.ctp.form.biz.manager.BizValidateManager;
import com.rentedex.ctp.form.biz.vo.BizValidateResultVO;
import com.rentedex.ctp.form.dee.design.DeeDesignManager;
import com.rentedex.ctp.form.modules.engin.field.FormFieldDesignManager;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.infopath.InfoPathObject;
import com.rentedex.ctp.form.util.infopath.InfopathManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.biz.enums.BizOperationEnum;
import www.seeyon.com.utils.ReqUtil;

public class FormDesignController extends BaseController {
    private static final Log LOGGER = CtpLogFactory.getLog(FormDesignController.class);
    /**
     * Collaborators are injected through the setters at the end of the class. deeDesignManager and
     * edocApi may stay null, and save4design checks both before calling them.
     */
    private FileManager fileManager;
    private FormManager formManager;
    private FormCacheManager formCacheManager;
    /**
     * Used only by index, to delete junk workflow-template data once a saved form has been put
     * into the editing cache.
     */
    private WorkflowApiManager wapi;
    private FormDesignManager formDesignManager;
    private DeeDesignManager deeDesignManager;
    private FormFieldDesignManager formFieldDesignManager;

    private EdocApi edocApi;

    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // A missing formId defaults to -1, which selects the new-form path that parses an InfoPath
        // file named by fileId.
        long formId = ReqUtil.getLong(request, "formId", -1);

        if (formId == -1) {
            // A missing fileId also defaults to -1 and is rejected, so the new-form path needs one
            // of formId or fileId.
            long fileId = ReqUtil.getLong(request, "fileId", -1);//文件ID

            if (fileId == -1) {
                throw new BusinessException(ResourceUtil.getString("form.fielddesign.cantfindfileid"));
            }

            // The physical file is used for parsing, and the V3XFile record supplies the uploaded
            // filename used as the form name below.
            File file = fileManager.getFile(fileId, DateUtil.currentDate());
            V3XFile v3 = this.fileManager.getV3XFile(fileId);
            InfopathManager im = new InfopathManager();
            im.setFileManager(this.fileManager);
            im.setRootPath(request.getContextPath());

            try {
                // With no formType parameter, the form is designed as a process form.
                int formType = ReqUtil.getInt(request, "formType", Enums.FormType.processesForm.getKey());

                InfoPathObject xsf = im.parseXSN(file);

                // Base-info forms may have only one view. For example, a package with two views
                // and formType equal to the baseInfo key is rejected here.
                if ((xsf.getViewList().size() > 1) && (formType == Enums.FormType.baseInfo.getKey())) {
                    throw new BusinessException(ResourceUtil.getString("form.fielddesign.baseolnyallowsigleview"));
                }

                // checkInfopath returns an empty string when no field name collides with the
                // reserved list; any other value is an error message and becomes the exception
                // text.
                String check = checkInfopath(xsf);

                if (!"".equals(check)) {
                    throw new BusinessException(check);
                }

                //获取表单结构
                FormBean fb = im.getFormBean(xsf);
                String fileName = v3.getFilename();
                // Strips the extension: "order.xsn" becomes "order". The filename must contain a
                // dot, otherwise lastIndexOf gives -1 and substring throws.
                fb.setFormName(fileName.substring(0, fileName.lastIndexOf(".")));
                fb.setFormType(formType);

                //添加xsn到附件
                List<FormResource> resourceList = (List<FormResource>) fb.getExtraAttr("infoPathResource");

                FormResource fr = new FormResource();
                fr.setId(fileId);
                fr.setFormId(fb.getId());
                fr.setContent("" + fileId);
                fr.setResourceName("name.xsn");
                fr.setPropertyType(Enums.FormResourcePropertyTypeEnum.InfoPath.getKey());
                fr.setPropertyName("name.xsn");
                fr.setContent("name.xsn");
                resourceList.add(fr);
                fb.putExtraAttr("infoPathResource", resourceList);
                // Marks this as a regular design rather than a pre-layout form; save4design reads
                // this flag to decide whether the owner check applies.
                fb.putExtraAttr("prepareForm", false);
                //设置缓存
                formManager.addEditForm(fb);
            } catch (BusinessException e) {
                // Only BusinessException is logged here, with its stack, before being rethrown;
                // other exceptions propagate without this log line.
                LOGGER.error(e.getMessage(), e);
                throw e;
            }
        } else if (!"true".equals(ReqUtil.getString(request, "forsaveother", "false"))) {
            // If the form is not in the saved-form cache, nothing is added and design works with
            // whatever editing form already exists.
            FormBean fb = formCacheManager.getForm(formId); //表单保存成功后的缓存实例

            if (fb != null) {
                //添加到编辑缓存中
                FormBean fBean = (FormBean) fb.clone();
                long userId = AppContext.currentUserId();

                // For a form that is not a prepare form, edit flag 1 is set and the current user
                // must pass isRightEditForm against the owner. A prepare form is treated as new
                // (flag 0), skips the right check, and takes the current user as its owner.
                if (Enums.FormUseFlagEnum.prepareForm.getKey() != fBean.getUseFlag()) {
                    fBean.setEditFlag(1); //编辑
                    FormOwner formOwner = formCacheManager.getFormOwner(formId);
                    boolean hasRight = FormUtil.isRightEditForm(userId, formOwner);

                    if (!hasRight) {
                        throw new BusinessException(ResourceUtil.getString("form.edit.noright"));
                    }

                    fBean.putExtraAttr("prepareForm",false);

                } else {
                    fBean.putExtraAttr("prepareForm", true);
                    fBean.setEditFlag(0); //新建
                    fBean.setOwnerId(userId);
                }

                // Gives the clone its own HashMap of RelationForceDelete entries built from fb's
                // map.
                this.copyExtraMap4Relation(fb, fBean);

                formManager.addEditForm(fBean);

                // 处理设计表单原先流程里面无应用的垃圾数据
                wapi.deleteJunkDataOfWorkflowTemplates(fBean.getId());
            }
        }

        return design(request, response);
    }

    /**
     * 对表单进行覆盖，需要覆盖引用关系的扩展信息
     *
     * @param fb
     * @param fBean
     */
    @SuppressWarnings("unchecked")
    private void copyExtraMap4Relation(FormBean fb, FormBean fBean) {
        // Only a Map value is copied; anything else, including null, leaves fBean's extra map as
        // it came from the clone.
        Object objTem = fb.getExtraAttr("RelationForceDelete");
        if (objTem instanceof Map) {
            Map<String, String> newFieldMap = new HashMap<String, String>();

            Map<String, String> oldFieldMap = (Map<String, String>) objTem;
            Iterator<Map.Entry<String, String>> it = oldFieldMap.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> fieldNode = it.next();
                newFieldMap.put(fieldNode.getKey(), fieldNode.getValue());
            }

            // Key and value references are copied one by one into the new map, so later puts or
            // removes on either map do not affect the other.
            fBean.getExtraMap().put("RelationForceDelete", newFieldMap);
        }
    }

    /**
     * 表单编辑界面
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView design(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Expects formManager.getEditingForm to return the form index placed in the cache;
        // formBean is dereferenced without a null check.
        ModelAndView mav = new ModelAndView("ctp/form/design/formDesign");
        Boolean tableFlag = ReqUtil.getBoolean(request, "tableFlag");

        List<FormModuleDesignManager> managers = formDesignManager.get();
        FormBean formBean = formManager.getEditingForm();
        // tableFlag reaches the view only when the request carries it, whereas isGovDocForm is
        // always set to true or false.
        if (null != tableFlag) {
            mav.addObject("tableFlag", tableFlag);
        }
        if (formBean.isGovDocForm()){
            mav.addObject("isGovDocForm", true);
        }else {
            mav.addObject("isGovDocForm", false);
        }
        //如果不需要根据模块来处理逻辑，那这里传递manager列表用于界面遍历处理即可

        mav.addObject("managers", managers);
        mav.addObject("formBean", formBean);
        mav.addObject("canCreate", Enums.FormType.canCreate(formBean.getFormType())); //是否可以新建表单关联
        mav.addObject("subTableSize", formBean.getSubTableBean().size());
        //是否启用高级插件
        mav.addObject("isAdvanced", AppContext.hasPlugin("formAdvanced"));
        return mav;
    }

    /**
     * 动态表单编辑界面
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView dynamicForm(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Builds the same model as design except isGovDocForm, and renders a different view.
        ModelAndView mav = new ModelAndView("ctp/form/design/dynamicForm");
        Boolean tableFlag = ReqUtil.getBoolean(request, "tableFlag");

        List<FormModuleDesignManager> managers = formDesignManager.get();
        FormBean formBean = formManager.getEditingForm();
        if (null != tableFlag) {
            mav.addObject("tableFlag", tableFlag);
        }

        //如果不需要根据模块来处理逻辑，那这里传递manager列表用于界面遍历处理即可

        mav.addObject("formBean", formBean);
        mav.addObject("managers", managers);
        mav.addObject("canCreate", Enums.FormType.canCreate(formBean.getFormType())); //是否可以新建表单关联
        mav.addObject("subTableSize", formBean.getSubTableBean().size());
        //是否启用高级插件
        mav.addObject("isAdvanced", AppContext.hasPlugin("formAdvanced"));
        return mav;
    }
    /**
     * 执行表单设计保存
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ModelAndView save4design(HttpServletRequest request, HttpServletResponse response) throws Exception {
        /**
         * state是保存的表单状态
         */
        String state = ReqUtil.getString(request, "state");
        // With no editing form, nothing is saved and no view or redirect is produced.
        FormBean fb = formManager.getEditingForm();

        if (fb == null) {
            return null;
        }

        // A blank state or the literal string "null" keeps the form's current state. Any other
        // value must be an integer, or parseInt throws NumberFormatException.
        if (Strings.isNotBlank(state) && !"null".equals(state)) {
            fb.setState(Integer.parseInt(state));
        }

        //保存设计前，公文表单需要做一些预处理
        if (edocApi != null) {
            // Government-document preprocessing runs before any right or name check, whenever
            // edocApi was injected.
            edocApi.saveGovdocExtendAndSort();
        }

        long userId = AppContext.currentUserId();
        FormOwner formOwner = formCacheManager.getFormOwner(fb.getId());
        boolean hasRight = FormUtil.isRightEditForm(userId, formOwner);
        //预排版表单的处理
        boolean prepareForm ;
        // The flag is read through toString, so Boolean true or the string "true" both count. A
        // missing attribute counts as false.
        prepareForm = fb.getExtraAttr("prepareForm") == null ? false : Boolean.valueOf(fb.getExtraAttr("prepareForm").toString());
        // Prepare forms bypass the owner check. On save they take the current user as owner and
        // are switched to the enabled use flag.
        if(!hasRight && !prepareForm){
            throw new BusinessException(ResourceUtil.getString("form.edit.noright"));
        }
        if(prepareForm){
            fb.setOwnerId(userId);
            fb.setUseFlag(Enums.FormUseFlagEnum.enabled.getKey());
        }

        if(deeDesignManager != null){
            deeDesignManager.setDeeTask4FormField(fb);
        }

        // 校验表单模板名称是否重复 start
        String retVal = formFieldDesignManager.validateFormNameRepeat(fb.getFormName(),String.valueOf(fb.getCategoryId()));

        // When the name validator returns "-4", the user sees an alert and is sent back.
        // Backslashes and single quotes in the name are escaped to fit the single-quoted script
        // literal: O'Neil becomes O\'Neil.
        if("-4".equals(retVal)){
            String safeFormName = String.valueOf(fb.getFormName()).replace("\\", "\\\\").replace("'", "\\'");
            super.rendJavaScript(response, "alert('" + ResourceUtil.getString("form.base.formname.label") + "(" + safeFormName  + ResourceUtil.getString("form.base.dataform.formname.error.label") + "');parent.window.history.back();");
            return null;
        }
        // 校验表单模板名称是否重复 end
        
        try{
            // 1.任务创建数量限制.2.表单重组承载数据量校验 start
            
        	BizValidateManager manager = BizValidateManager.getInstance();
        	
        	// Only new forms are checked against the creation limit, and only when
        	// needCheckTotalNum asks for it. A failure raises BizException, caught below and shown
        	// as an alert. New forms also get an encoded source string built from the
        	// create-source type and the form id.
        	if(formCacheManager.isNewForm(fb.getId())){
        		if(fb.needCheckTotalNum()){
        			BizValidateResultVO resultVO = manager.validateBiz(BizOperationEnum.create_form_save);
        			if(!resultVO.isSuccess()){
        				throw new BizException(resultVO.getCode());
        			}
        		}
        		fb.setSourceStr(BizValidateManager.getEncodeString(manager.getCreateSourceType(BizOperationEnum.create_form_save),fb.getId()));
        	}  	
            // 任务创建数量限制 end
            
        	FormService.saveOrUpdateFormBean(fb);
            
            // 循环公式校验 start
            
            HashMap<String, Object> calcResult = formFieldDesignManager.validateFormulaCyclic(fb, true);
            
            // The cycle check runs after saveOrUpdateFormBean has already been called, so a
            // detected loop only changes the response to an alert.
            Boolean hasLoop = (Boolean) calcResult.get("result");
            
            if (hasLoop){
            	
                HashMap<String, String> recursivePathList = (HashMap<String, String>) calcResult.get("recursivePath");
                
                Set<String> nameSet = recursivePathList.keySet();
                
                //[{控件名1}控件, 死循环路径:父节点->子节点..]
                String alterString = ResourceUtil.getString("form.formula.Dead.cycle");
                // Each loop is numbered from 1. Two cyclic controls a and b give the prefix
                // followed by "1、[{a}控件,死循环路径:…]   2、[{b}控件,…]". Single quotes are then removed so
                // the text fits the script literal.
                int i = 0;
                for(String name : nameSet){
                    String path = recursivePathList.get(name);
                    i+=1;
                    alterString += i +"、[{"+name +"}控件,死循环路径:"+path+"]   ";
                }
                alterString = alterString.replace("'", "");
                super.rendJavaScript(response, "alert('" + alterString +"');parent.window.history.back();");
                return null;
            }
            
            // 循环公式校验 end
        }catch(BizException be ){
        	// The BizException code is looked up as a resource key for the alert text.
        	super.rendJavaScript(response, "alert('" + ResourceUtil.getString(be.getErrorCode()) +"');parent.window.history.back();");
        	return null;
        }catch(BusinessException e){
			// Only a BusinessException whose cause message contains "65535" is turned into the
			// total-length alert. One without a cause, or with any other cause message, is
			// rethrown.
			if(e.getCause()!=null){
				if(e.getCause().getMessage() != null && e.getCause().getMessage().contains("65535")){
					super.rendJavaScript(response, "alert('" + ResourceUtil.getString("form.baseinfo.totalLength.formDesignSave.error") +"');parent.window.history.back();");
   	        		return null;
				}else{
					throw e;
				}
			}else{
				throw e;
			}
		}
        
        // The CSRF suffix from Functions is appended to the manager's redirect URL.
        response.sendRedirect(formDesignManager.getSaveAllRedirectURL(fb) + Functions.csrfSuffix()) ;
        return null;
    }

    /**
     * 验证InfoPath有没有使用系统关键字
     *
     * @param xsf
     * @return
     */
    private String checkInfopath(InfoPathObject xsf) {
        // The reserved list is one string. A field name matches only when commas surround it in
        // that string: with ",id,name," the field "id" matches but "i" does not.
        String checks = ResourceUtil.getString("form.fielddesign.fieldcheck");//提示信息从国际化文件读取

        // Main-table field names are checked first. The first hit returns the system-keyword
        // message at once, so later fields are not examined.
        for (int i = 0; i < xsf.getIntoxsd().getMasternamelst().size(); i++) {
            if (checks.contains("," + xsf.getIntoxsd().getMasternamelst().get(i) + ",")) {

                return ResourceUtil.getString("form.system.check");
            }
        }
        for (int i = 0; i < xsf.getIntoxsd().getTablst().size(); i++) {
            // For each index of getTablst, the map at the same position of getSlavelst is read,
            // and all of its values are tested against the reserved list.
            Map ht = (HashMap<String, String>) xsf.getIntoxsd().getSlavelst().get(i);

            Object[] ob = ht.values().toArray();

            for (int j = 0; j < ob.length; j++) {

                if (checks.contains("," + ob[j] + ",")) {

                    return ResourceUtil.getString("form.system.check");
                }

            }

        }

        // An empty string means no field name collides; index relies on this exact value.
        return "";
    }

    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }

    public void setFormDesignManager(FormDesignManager formDesignManager) {
        this.formDesignManager = formDesignManager;
    }

    public void setDeeDesignManager(DeeDesignManager deeDesignManager) {
        this.deeDesignManager = deeDesignManager;
    }

    public void setFormFieldDesignManager(FormFieldDesignManager formFieldDesignManager) {
        this.formFieldDesignManager = formFieldDesignManager;
    }

    public void setEdocApi(EdocApi edocApi) {
        this.edocApi = edocApi;
    }

}
