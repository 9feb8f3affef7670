/*
 * Routes workflow management requests to WorkflowManageHandler beans chosen by module type, and
 * otherwise to the affair, template, workflow API and process log services. init fills the handler
 * map from the application context, and every dispatching method later resolves its handler
 * through getWorkflowManageHandler, so init must run first. The listing methods rewrite the
 * request map with form template ids and the total count setting before delegating, stop and
 * repeal first look up an affair id for the summary, and revival validates through the handler
 * before calling the workflow API and answering with JSON. Excel export turns rows of objects into
 * one DataRecord and hands it to the supplied FileToExcelManager.
 */
package com.rentedex.ctp.common.workflowmanage.manager;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.config.PerformanceConfig;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.excel.DataRecord;
import com.rentedex.ctp.common.excel.DataRow;
import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.manager.ProcessLogManager;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.workflowmanage.handler.WorkflowManageHandler;
import com.rentedex.ctp.dubbo.RefreshInterfacesAfterUpdate;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;

public class WorkflowManageManagerImpl implements WorkflowManageManager {
    /**
     * Handlers keyed by the module type each reports; written by init and read by
     * getWorkflowManageHandler, and a ConcurrentHashMap, so init may repopulate it while other
     * threads look handlers up.
     */
    private final Map<ModuleType, WorkflowManageHandler> workflowManageHandlerMap = new ConcurrentHashMap<ModuleType, WorkflowManageHandler>();
    private AffairManager affairManager;
    private TemplateManager templateManager;
    /**
     * Workflow API used by the two revival methods.
     */
    private WorkflowApiManager wapi;
    private CollaborationApi collaborationApi;
    private ProcessLogManager processLogManager;

    public AffairManager getAffairManager() {
        return affairManager;
    }

    public void setAffairManager(AffairManager affairManager) {
        this.affairManager = affairManager;
    }
    
    public TemplateManager getTemplateManager() {
		return templateManager;
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public void setProcessLogManager(ProcessLogManager processLogManager) {

		this.processLogManager = processLogManager;
	}


    @Override
    @RefreshInterfacesAfterUpdate(inface=WorkflowManageHandler.class)
    public void init() {
        // Every WorkflowManageHandler bean is registered under its getModuleType(); if two beans
        // report the same type, the one iterated later replaces the earlier. Entries are only
        // added or replaced, never removed.
        Map<String, WorkflowManageHandler> workflowManageHandlers = AppContext.getBeansOfType(WorkflowManageHandler.class);
        for(String key : workflowManageHandlers.keySet()){
            WorkflowManageHandler handler = workflowManageHandlers.get(key);
            workflowManageHandlerMap.put(handler.getModuleType(), handler);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public FlipInfo testPaging(FlipInfo fi, Map param) throws BusinessException {
    	// A missing or empty parameter map yields a fresh empty FlipInfo rather than the caller's
    	// fi.
    	if(param==null||param.size()==0){
    		return new FlipInfo();
    	}
    	// condition defaults to the collaboration category and is otherwise parsed as an integer,
    	// throwing NumberFormatException on non-numeric text.
    	String con = (String)param.get("condition");
		//协同
		int  condition = ApplicationCategoryEnum.collaboration.key();
		if(Strings.isNotBlank(con)){
			condition = Integer.parseInt(con);
		}
    	User user = AppContext.getCurrentUser();
    	//是否是表单管理员
    	String managerType = String.valueOf(param.get("managerType"));
    	// For a form administrator, the ids of the system form templates returned for the user's
    	// id are passed on as a List<Long> under formIdList; with none, the query is skipped and
    	// an empty FlipInfo returned.
    	if("formAdmin".equals(managerType)){
    		List<Long> formIdList=new ArrayList<Long>() ;
    		List<CtpTemplate>  formTemList= templateManager.getSystemFormTemplates(user.getId());
    		//如果没有表单模版，则不进行下面查询
    		if(!Strings.isNotEmpty(formTemList)){
    			return new FlipInfo();
    		}
    		for(CtpTemplate tem:formTemList){
    			formIdList.add(tem.getId());
    		}
    		param.put("formIdList", formIdList);
    	}
    	// A col.grid.total setting of "0" tells fi not to compute a total; any other value leaves
    	// fi as it came.
    	String isShowTotal = PerformanceConfig.getInstance().getConfig("col.grid.total");
    	 if("0".equals(isShowTotal)){
    		 fi.setNeedTotal(false);
    	 }
    	
         // Collaboration and form go to the collaboration handler, and the govdoc categories go to
         // the edoc handler with needOldEdoc set to "false". Any other category returns fi
         // unqueried.
         if(condition == ApplicationCategoryEnum.collaboration.key()
				|| condition == ApplicationCategoryEnum.form.key()) {
        	//查协同，表单数据.
        	WorkflowManageHandler handler = getWorkflowManageHandler(ModuleType.collaboration);
            fi = handler.selectPageWorkflowDataByCondition(param, fi);
        }else if(condition == ApplicationCategoryEnum.govdocSend.key()
				|| condition == ApplicationCategoryEnum.govdocRec.key()
				|| condition == ApplicationCategoryEnum.govdocSign.key()
				|| condition == ApplicationCategoryEnum.govdocSend.key()
				|| condition == ApplicationCategoryEnum.govdocRec.key()
				|| condition == ApplicationCategoryEnum.govdocSign.key()
				|| condition == ApplicationCategoryEnum.govdocExchange.key()) {
        	WorkflowManageHandler handler = getWorkflowManageHandler(ModuleType.edoc);
            param.put("needOldEdoc", "false");
        	fi = handler.selectPageWorkflowDataByCondition(param,fi);
        }
        return fi;
    }
    
    
    @SuppressWarnings("unchecked")
    @Override
    @AjaxAccess
	public FlipInfo getSuperviseListForOverDue(FlipInfo fi,Map param) throws BusinessException{
    	//流程类型
     	String con = (String)param.get("condition");
     	//协同
     	int  condition = ApplicationCategoryEnum.collaboration.key(); 
         
     	if(Strings.isNotBlank(con)){
     		condition = Integer.parseInt(con);
     	}
     	String managerType = String.valueOf(param.get("managerType"));
		User user = AppContext.getCurrentUser();
		//判断是否为表单管理员
		if("formAdmin".equals(managerType)){
			List<CtpTemplate>  formTemList= templateManager.getSystemFormTemplates(user.getId());
			//如果没有表单模版，则不进行下面查询
			if(!Strings.isNotEmpty(formTemList)){
				// With no form templates the caller's fi is returned unchanged, not a new empty
				// FlipInfo as in testPaging.
				return fi;
			}
			// Here formIdList is a comma-joined string, not a list: template ids 3 and 8 give
			// "3,8".
			StringBuffer buf = new StringBuffer();
			for(int i=0;i<formTemList.size();i++){
				if(i==0){
					buf.append(formTemList.get(i).getId());
				}else{
					buf.append(","+formTemList.get(i).getId());
				}
				
			}
			param.put("formIdList", buf.toString());
    	}
		
		//数据总量配置
    	String isShowTotal = PerformanceConfig.getInstance().getConfig("col.grid.total");
    	 if("0".equals(isShowTotal)){
    		 fi.setNeedTotal(false);
    	 }
    	 
    	 //从我的督办查询
    	if("mySupervise".equals(managerType)){
    		// mySupervise reads overdue supervised affairs; every other manager type, formAdmin
    		// included, goes through the affair manager's general condition query.
    		fi = affairManager.getOverDueSuperviseAffairList4Col(fi,param);
    	}else{    		
    		fi =affairManager.selectPageWorkflowDataByCondition(fi,param);
    	}

        return fi;
    }

    @Override
    public void exportToExcel(HttpServletResponse response, FileToExcelManager fileToExcelManager, String fileName,
            List<Object[]> data, String[] columnName, String title, String sheetName) throws BusinessException{
        DataRecord record = new DataRecord();
        DataRow row = null;
        DataRow[] rows = null;
        // Each Object[] becomes one DataRow, null cells turning into empty strings and others into
        // their toString(); with null or empty data the record carries only column names, plus
        // title and sheet name when they are non-null.
        if (data != null && !data.isEmpty()) {
            rows = new DataRow[data.size()];
            int i = 0;
            for (Object[] obj : data) {
                row = new DataRow();
                for(Object cell:obj){
                    row.addDataCell(cell== null ? "" : cell.toString(), 1);
                }
                rows[i]=row;
                i++;
            }
            record.addDataRow(rows);
        }
        record.setColumnName(columnName);
        if (title != null) {
            record.setTitle(title);
        }
        if (sheetName != null) {
            record.setSheetName(sheetName);
        }

        DataRecord[] records = { record };
        try {
            // The single record is saved through fileToExcelManager onto response; any exception
            // it throws is rethrown wrapped in BusinessException.
            fileToExcelManager.save(response, fileName, records);
        } catch (Exception e) {
           throw new BusinessException(e);
        }
    }

    @Override
    public String transRepal(Map<String, Object> map) throws BusinessException {
        String appName = (String) map.get("appName");
        String msg = null;
        
        String summaryIdStr = (String) map.get("summaryId");
        Long summaryId = null;
        
        if (Strings.isNotBlank(summaryIdStr)) {
            summaryId = Long.parseLong(summaryIdStr);
        }
        List<CtpAffair> affairs = null;
        WorkflowManageHandler handler = null;
        // appName is matched against enum constant names: collaboration and form use the
        // collaboration handler, anything else the edoc handler. The handler is resolved before
        // the summary is checked, so a missing handler throws even when there is no summary.
        if(ApplicationCategoryEnum.collaboration.name().equals(appName)
        		|| ApplicationCategoryEnum.form.name().equals(appName)){
        	handler = getWorkflowManageHandler(ModuleType.collaboration);
        }else{
        	handler = getWorkflowManageHandler(ModuleType.edoc);
        }
        if(summaryId != null){
        	 affairs = affairManager.getAffairs(summaryId, StateEnum.col_sent);
        }
        // Only the first col_sent affair of the summary is used; its id goes into map as a string
        // under affairId before map is handed to the handler. With a blank summaryId or no such
        // affair, null is returned.
        if(affairs != null && affairs.size() > 0) {
        	 CtpAffair affair = affairs.get(0);
             map.put("affairId", affair.getId().toString());
             msg = handler.transRepal(map);
        }
        
        return msg;
    }

    @Override
    public String transStepStop(Map<String, Object> map) throws BusinessException {

        String appName = (String) map.get("appName");
        String msg = "";
        String summaryIdStr = (String) map.get("summaryId");
        Long summaryId = null;
        if (summaryIdStr != null && summaryIdStr.trim().length() > 0) {
            summaryId = Long.parseLong(summaryIdStr);
        }
        List<CtpAffair> affairs = affairManager.getAffairs(summaryId,StateEnum.col_pending);
        // With no pending affair the localized workflow.stop.not.pending.alert.js text is returned
        // and no handler is called.
        if(Strings.isEmpty(affairs)){
        	msg = ResourceUtil.getString("workflow.stop.not.pending.alert.js");
        	return msg;
        }
        Long stopAffairId = null;
        if(affairs != null && affairs.size() > 0) {
        	CtpAffair affair = affairs.get(0);
        	// Prefers the current user's own pending affair; when the user holds none, the first
        	// pending affair is used.
        	Long userId = AppContext.currentUserId();
        	for(CtpAffair a : affairs) {
        		if(userId.equals(a.getMemberId())) {
        			affair = a;
        			break;
        		}
        	}
            stopAffairId = affair.getId();//流程终止的affairId
        } 
        // Falls back to the sender's affair id when no pending affair id was obtained.
        if(stopAffairId == null) {
        	CtpAffair senderAffair = affairManager.getSenderAffair(summaryId);
        	stopAffairId = senderAffair.getId();
        }
        // appName was read before this clear, so the handler receives a map holding only affairId.
        map.clear();
        map.put("affairId", stopAffairId.toString());
        WorkflowManageHandler handler = null;
        // Here appName is compared with the literal strings collaboration and form.
        if("collaboration".equals(appName) || "form".equals(appName)){
        	handler = getWorkflowManageHandler(ModuleType.collaboration);
        }else{
        	handler = getWorkflowManageHandler(ModuleType.edoc);
        }
        msg = handler.transStepStop(map);
        return msg;
    }

    @Override
    public WorkflowManageHandler getWorkflowManageHandler(ModuleType moduleType) throws BusinessException {
        WorkflowManageHandler handler = workflowManageHandlerMap.get(moduleType);
        // Throws BusinessException naming the module type when no handler is registered for it,
        // for example when init has not run.
        if(handler==null){
            throw new BusinessException("没有找到流程管理数据处理器："+moduleType);
        }
        return handler;
    }

    @Override
    @AjaxAccess//流程复活
    public String reliveProcess(Map<String, Object> map) throws BusinessException {

        String processId =(String) map.get("processId");
        String caseId = (String) map.get("caseId");
        String appName = (String) map.get("appName");
        String summaryId = (String) map.get("summaryId");
        WorkflowManageHandler handler = null;
        
        // Only collaboration and form flows can be revived; other apps get the localized
        // supervise.processTheResurrection.no text as a plain string, not the JSON built below.
        if("collaboration".equals(appName) || "form".equals(appName)){
        	handler = getWorkflowManageHandler(ModuleType.collaboration);
        }else{
        	return ResourceUtil.getString("supervise.processTheResurrection.no");
        }
    	
    	//校验是否可以流程复活
    	String validateResult = handler.validateReliveProcess(map);
    	Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("success", "false");
		// The handler's answer must be exactly "true" to proceed; any other answer is returned as
		// validateResult with success "false".
		if("true".equals(validateResult)){
	        // wapi.reliveProcess returns an array whose element 0 is "true" on success; otherwise
	        // element 1 is the message passed back. On success a resurgenceProcess log entry is
	        // written for the current user against processId, which must parse as a long.
	        String[] result = wapi.reliveProcess(appName, processId, caseId);
	        if("true".equals(result[0])){
	        	validateResult = ResourceUtil.getString("supervise.process.resurrection.success");
	        	//插入流程复活的应用日志
	        	processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(processId), -1l, ProcessLogAction.resurgenceProcess);
	        	resultMap.put("success", "true");
	        }else{
	        	validateResult = result[1];
	        }
		}
		resultMap.put("validateResult", validateResult);
		
        // The answer is JSON with two string fields, success and validateResult, for example
        // success "true" with the localized success text.
        return JSONUtil.toJSONString(resultMap);
    }

    public WorkflowApiManager getWapi() {
        return wapi;
    }

    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }

	public CollaborationApi getCollaborationApi() {
		return collaborationApi;
	}
	public void setCollaborationApi(CollaborationApi collaborationApi) {
		this.collaborationApi = collaborationApi;
	}
    @Override
    @AjaxAccess//流程复活前处理
    public String beforeReliveProcess(Map<String, Object> map) throws BusinessException {
        String processId =(String) map.get("processId");
        String caseId = (String) map.get("caseId");
        String appName = (String) map.get("appName");
        String summaryId = (String) map.get("summaryId");
        WorkflowManageHandler handler = null;
        
        if("collaboration".equals(appName) || "form".equals(appName)){
        	handler = getWorkflowManageHandler(ModuleType.collaboration);
        }else{
        	return ResourceUtil.getString("supervise.processTheResurrection.no");
        }
    	
    	//校验是否可以流程复活
    	String validateResult = handler.validateReliveProcess(map);
    	Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("success", "false");
    	if("true".equals(validateResult)){
    		// Same gating, validation and JSON shape as reliveProcess, but this calls
    		// wapi.beforeReliveProcess, returns its element 1 whether or not element 0 is "true",
    		// and writes no log.
    		String[] result = wapi.beforeReliveProcess(appName, processId, caseId);
	        if("true".equals(result[0])){
	        	validateResult = result[1];
	        	resultMap.put("success", "true");
	        }else{
	        	validateResult = result[1];
	        }
    	}
		
		resultMap.put("validateResult", validateResult);
		
        return JSONUtil.toJSONString(resultMap);
    }

}
