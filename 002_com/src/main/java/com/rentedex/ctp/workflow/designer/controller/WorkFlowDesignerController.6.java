package com.rentedex.ctp.workflow.designer.controller;

import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.workflow.designer.WorkFlowBaseController;
import com.rentedex.ctp.workflow.manager.WorkFlowAppExtendInvokeManager;
import com.rentedex.ctp.workflow.util.FormFieldDisplayUtil;
import com.rentedex.ctp.workflow.wapi.WorkFlowAppExtendManager;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.RedirectView;

/**
 * 流程设计器后台页面
 * 
 */
public class WorkFlowDesignerController extends WorkFlowBaseController {
    
    private FormManager formManager;

    private WorkflowApiManager wapi = null;
    
    private EnumManager enumManagerNew = null;
    
    
    /**
     * 跳转：获取数值字段
     */
    public ModelAndView getMod(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/wfGetMod");
        /* 参数 */
        Long formApp = ReqUtil.getLong(request, "formApp", -1L);// 表单id
        String formsonId = ReqUtil.getString(request, "formsonId", "");// 子表id
        String formShortName = ReqUtil.getString(request, "formShortName", "");//名字前缀
        String fieldName = ReqUtil.getString(request, "fieldName", "");
        /*end*/
    	FormBean formBean = formManager.getEditingForm();  //取得编辑中的表单
    	if(formBean==null){
    	    formBean = FormService.getForm(formApp); //取得已保存的表单    		
    	}
        List<FormFieldBean> slaveFieldList = null;
        List<String[]> slaveFieldDisplayList = null;
        if (formBean != null) {
            List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
            FormFieldBean targetFieldBean = formBean.getFieldBeanByName(fieldName);
            slaveFieldList = FormFieldDisplayUtil.getNumberField(fieldList, targetFieldBean, formBean);
            slaveFieldDisplayList = FormFieldDisplayUtil.getDisplayFormField(slaveFieldList, formBean);
        }
        String appName = request.getParameter("appName");
        String textType = ReqUtil.getString(request, "textType");
        mav.addObject("textType", textType);
        mav.addObject("appName", appName);
        mav.addObject("formBean", formBean);
        mav.addObject("fieldList", slaveFieldDisplayList);
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(slaveFieldList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        mav.addObject("formBean", formBean);
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("formApp", formApp);
        mav.addObject("formsonId", formsonId);
        mav.addObject("formShortName", formShortName);
        return mav;
    }
    
    /**
     * 跳转：获取日期
     */
    public ModelAndView getDate(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/wfGetDate");
        /* 参数 */
        Long formApp = ReqUtil.getLong(request, "formApp", -1L);// 表单id
        String formsonId = ReqUtil.getString(request, "formsonId", "");// 子表id
        String formShortName = ReqUtil.getString(request, "formShortName", "");//名字前缀
        String fieldName = ReqUtil.getString(request, "fieldName", "");
        /*end*/
        
    	FormBean formBean = formManager.getEditingForm();  //取得编辑中的表单
		if(formBean==null){
		    formBean = FormService.getForm(formApp); //取得已保存的表单			
		}

        List<FormFieldBean> slaveFieldList = null;
        List<String[]> slaveFieldDisplayList = null;
        if (formsonId != null && formBean != null) {
            List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
            FormFieldBean targetFieldBean = formBean.getFieldBeanByName(fieldName);
            String targetName = targetFieldBean.getName();
            slaveFieldList = new ArrayList<FormFieldBean>();
            boolean isMain = formsonId == null || "".equals(formsonId.trim());
            String ownerTableName = targetFieldBean.getOwnerTableName();
            for (FormFieldBean field : fieldList) {
                if (field.getName().equals(targetName)) { //跳过自身字段
                	
                }else{
                	com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum fieldRealType = FormFieldDisplayUtil.getRealType(field, formBean);
                    if (com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum.EXTEND_DATE.equals(fieldRealType)) {
                        if (isMain && field.isMasterField()) {
                            slaveFieldList.add(field);
                        } else if (field.getOwnerTableName().equals(ownerTableName)) { //同一张子表
                            slaveFieldList.add(field);
                        }
                    }
                }
            }
            slaveFieldDisplayList = FormFieldDisplayUtil.getDisplayFormField(slaveFieldList, formBean);
        }     
		
        String appName = request.getParameter("appName");
        String textType = ReqUtil.getString(request, "textType");
        mav.addObject("textType", textType);
        mav.addObject("appName", appName);
        mav.addObject("formBean", formBean);
        mav.addObject("fieldList", slaveFieldDisplayList);
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(slaveFieldList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        mav.addObject("formBean", formBean);
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("formApp", formApp);
        mav.addObject("formsonId", formsonId);
        mav.addObject("formShortName", formShortName);
        return mav;
    }
    
    /**
     * 跳转：其它类型转为字符串
     */
    public ModelAndView otherTypeToStringType(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/wfOtherTypeToStringType");
        /* 参数 */
        Long formApp = ReqUtil.getLong(request, "formApp", -1L);// 表单id
        String formsonId = ReqUtil.getString(request, "formsonId", "");// 子表id
        String formShortName = ReqUtil.getString(request, "formShortName", "");//名字前缀
        String fieldName = ReqUtil.getString(request, "fieldName", "");
        /*end*/
        
    	FormBean formBean = formManager.getEditingForm();  //取得编辑中的表单
    	if(formBean==null){
    	    formBean = FormService.getForm(formApp); //取得已保存的表单    		
    	}
    	
    	List<FormFieldBean> slaveFieldList = null;
        List<String[]> slaveFieldDisplayList = null;
        if (formsonId != null && formBean != null) {
            List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
            FormFieldBean targetFieldBean = formBean.getFieldBeanByName(fieldName);
            slaveFieldList = FormFieldDisplayUtil.getTheSameTypeFormField(fieldList, targetFieldBean, formBean);
            slaveFieldDisplayList = FormFieldDisplayUtil.getDisplayFormField(slaveFieldList, formBean);
        }
        String appName = request.getParameter("appName");
        String textType = ReqUtil.getString(request, "textType");
        mav.addObject("textType", textType);
        mav.addObject("appName", appName);
        mav.addObject("formBean", formBean);
        mav.addObject("fieldList", slaveFieldDisplayList);
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(slaveFieldList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        mav.addObject("formBean", formBean);
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("formApp", formApp);
        mav.addObject("formsonId", formsonId);
        mav.addObject("formShortName", formShortName);
        return mav;
    }
    
    /**
     * 跳转：流程表单分支（除某些函数外）
     */
    public ModelAndView showWorkflowFormBranchInExcludeFunction(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowFormBranchIExcludeFunction");
        /* 参数 */
        Long formApp = ReqUtil.getLong(request, "formApp", -1L);// 表单id
        String formsonId = ReqUtil.getString(request, "formsonId", "");// 子表id
        String formShortName = ReqUtil.getString(request, "formShortName", "");//名字前缀
        String fieldName = ReqUtil.getString(request, "fieldName", "");
        /*end*/
        
    	FormBean formBean = formManager.getEditingForm();  //取得编辑中的表单
    	if(formBean==null){
    	    formBean = FormService.getForm(formApp); //取得已保存的表单    		
    	}
        List<FormFieldBean> slaveFieldList = null;
        List<String[]> slaveFieldDisplayList = null;
        if (formsonId != null && formBean != null) {
            List<FormFieldBean> fieldList = formBean.getAllFieldBeans();
            FormFieldBean targetFieldBean = formBean.getFieldBeanByName(fieldName);
            slaveFieldList = FormFieldDisplayUtil.getTheSameTypeFormField(fieldList, targetFieldBean, formBean);
            slaveFieldDisplayList = FormFieldDisplayUtil.getDisplayFormField(slaveFieldList, formBean);
        }
        String appName = request.getParameter("appName");
        String textType = ReqUtil.getString(request, "textType");
        mav.addObject("textType", textType);
        mav.addObject("appName", appName);
        mav.addObject("formBean", formBean);
        mav.addObject("fieldList", slaveFieldDisplayList);
        String fieldJSON = FormFieldDisplayUtil.formFieldBeanListToJSON(slaveFieldList);
        if (fieldJSON == null || "".equals(fieldJSON.trim())) {
            fieldJSON = "[]";
        }
        mav.addObject("formBean", formBean);
        mav.addObject("fieldJSON", fieldJSON);
        mav.addObject("formApp", formApp);
        mav.addObject("formsonId", formsonId);
        mav.addObject("formShortName", formShortName);
        return mav;
    }

    /**
	 * 退回操作
	 */
    public ModelAndView stepBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String workitemId = request.getParameter("workitemId");
		String caseId = request.getParameter("caseId");
		String processId = request.getParameter("processId");
		String currentUserId = request.getParameter("currentUserId");
		String currentAccountId = request.getParameter("currentAccountId");
		String appName = request.getParameter("appName");
		
		String selectTargetNodeId = request.getParameter("theStepBackNodeId");
		String submitStyle = request.getParameter("submitStyle");
		String currentActivityId = request.getParameter("activityId");
		  
		WorkflowBpmContext context = new WorkflowBpmContext();
		context.setCurrentWorkitemId(Long.parseLong(workitemId));
		context.setCaseId(Long.parseLong(caseId));
		context.setProcessId(processId);
		context.setCurrentUserId(currentUserId);
		context.setCurrentAccountId(currentAccountId);
		context.setCurrentActivityId(currentActivityId);
		context.setAppName(appName);
		// 设置跳转节点
		context.setSelectTargetNodeId(selectTargetNodeId);
		context.setSubmitStyleAfterStepBack(submitStyle);
		wapi.stepBack(context);
		
		RedirectView rv = new RedirectView(request.getContextPath()+"/workflow/designer.do?method=showWorkitemList&caseId="+caseId+"&processId="+processId+"&isTemplate=false");
		ModelAndView mav = new ModelAndView(rv);
		return mav;
	}
    
    /**
	 * 修改工作项状态为已读
	 */
	public ModelAndView readWorkItem(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String workitemId = request.getParameter("workitemId"); // 工作项ID
		String caseId = request.getParameter("caseId");
		String processId = request.getParameter("processId");
		
		wapi.readWorkItem(Long.parseLong(workitemId));
		RedirectView rv = new RedirectView(request.getContextPath()+"/workflow/designer.do?method=showWorkitemList&caseId="+caseId+"&processId="+processId+"&isTemplate=false");
		ModelAndView mav = new ModelAndView(rv);
		return mav;
	}
	
	/**
	 * 流程条件（已选）的扩展
	 */
	public ModelAndView wfextend (HttpServletRequest request, HttpServletResponse response) throws Exception{
	    ModelAndView mav = new ModelAndView("ctp/workflow/wfextend");
	    /** 参数 */
	    boolean isShowRadio = false;//是否展示单选框
	    boolean isShowSameType = false;//是否展示同类字段
	    boolean isShowDisignerByUser = false;//是否展示自定义
	    boolean isShowOperation = true; //是否展示操作符
	    boolean isHasOtherNotEqualOperator = false;//是否包含其它不等操作符
        boolean isHasLevelOperator = false;//是否包含级别操作符
        boolean isCanSetByExtend = true;//是否可以通过扩展设置流程条件
	    String type = "";//字段类型
	    String typeText = ""; //字段类型文本
	    String inputType = ReqUtil.getString(request, "inputType", "text");// 输入类型
	    String textType = ReqUtil.getString(request, "textType", "eqneq");// 操作符类型; eq 等于,neq不等于,include 包含,exclude不包含,hand 手动输入
	    String appName = ReqUtil.getString(request, "appName", "office"); // 模块应用名
	    /** end */
	    
	    FormFieldComBean.FormFieldComEnum inputTypeEnum = null;
	    if ("text".equals(inputType)) {
	        inputTypeEnum = FormFieldComBean.FormFieldComEnum.TEXT;
	    } else if ("select".equals(inputType)) {
	        inputTypeEnum = FormFieldComBean.FormFieldComEnum.SELECT;
	    } else if ("member".equals(inputType)) {
	        inputTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER;
	    } else if ("department".equals(inputType)) {
	        inputTypeEnum = FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT;
	    }
	    List<CtpEnumItem> enumList = null;
	    if(inputTypeEnum != null){
	        type = inputTypeEnum.getKey();
	        typeText = inputTypeEnum.getText();
	    }
	    WorkFlowAppExtendManager validateManager = WorkFlowAppExtendInvokeManager.getAppManager(appName);
	    String first = "当前元素";
	    String second = "操作符";
	    String third = "表单域";
	    switch (inputTypeEnum) {
            case TEXT:
                isCanSetByExtend = true;
                isShowDisignerByUser = true;
                if("eq".equals(textType) || "==".equals(textType)){
                    textType = "==";
                    isShowOperation = false;
                    typeText = "等于设置";
                }else if("neq".equals(textType) || "!=".equals(textType)){
                    textType = "!=";
                    isShowOperation = false;
                    typeText = "不等于设置";
                }else if("include".equals(textType)){
                    isShowOperation = false;
                    typeText = "包含设置";
                }else if("exclude".equals(textType)){
                    isShowOperation = false;
                    typeText = "不包含设置";
                }
                break;
            case SELECT:
                textType = "hand";
                isCanSetByExtend = true;
                isShowDisignerByUser = true;
                Long enumId = ReqUtil.getLong(request, "enumId", -1L);
                if(enumId != null && !enumId.equals(-1L)){ //有枚举设置元素
                    enumList = enumManagerNew.getFirstLevelItemsByEmumId(enumId);
                }
                break;
            case EXTEND_MEMBER:
                textType = "hand";
                isCanSetByExtend = true;
                isShowDisignerByUser = true;
                break;
            case EXTEND_DEPARTMENT:
                textType = "hand";
                isCanSetByExtend = true;
                isShowDisignerByUser = true;
                break;
            default:
                textType = "hand";
                isCanSetByExtend = false;
                break;
            }
	    
	    if(validateManager != null){
	        first = validateManager.getHtmlText1();
	        second = validateManager.getHtmlText2();
	        third = validateManager.getHtmlText3(textType);
	    }
	    mav.addObject("first", first);//当前元素
	    mav.addObject("second", second);//操作符
	    mav.addObject("third", third); //表单域
	    mav.addObject("enumList", enumList);
	    mav.addObject("textType", textType);
	    mav.addObject("isShowRadio", isShowRadio);
	    mav.addObject("isShowSameType", isShowSameType);
	    mav.addObject("isShowDisignerByUser", isShowDisignerByUser);
	    mav.addObject("isShowOperation", isShowOperation);
	    mav.addObject("isHasOtherNotEqualOperator", isHasOtherNotEqualOperator);
	    mav.addObject("isHasLevelOperator", isHasLevelOperator);
        mav.addObject("isCanSetByExtend", isCanSetByExtend);
	    
	    mav.addObject("type", type);
	    mav.addObject("typeText", typeText);
	    return mav;
	}
}
