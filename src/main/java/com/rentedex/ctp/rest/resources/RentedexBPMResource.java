/*
 * Exposes workflow operations as a JAX-RS resource under "bpm", answering in JSON or XML through
 * the inherited success, fail and ok helpers. Most POST endpoints follow one path:
 * checkNecessaryParams rejects missing keys, initParam fills a type-specific hand-param with the
 * app name, the current member and the "data" map, endpoint fields are copied in, and a
 * WorkflowInnerApiManager call returns a RentedexBPMHandResult whose handResult flag chooses fail
 * or success. The stop and repeal endpoints instead pass the raw map to a per-app handler from
 * RentedexBPMManager. Managers are looked up lazily from AppContext unless set through setters.
 * diagramImg renders a diagram into a temporary directory, streams it and deletes the directory.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.encrypt.CoderFactory;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.exception.BPMException;
import com.rentedex.ctp.workflow.manager.WorkflowInnerApiManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;

@Path("bpm")
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public class RentedexBPMResource extends BaseResource{
	// Key for the process instance id, used as a query parameter name and in missing-parameter
	// messages.
	private static final String CASE_ID = "caseId";

	// Key for the process definition id; it names the query parameter, the map key read from
	// request bodies and the key in getProcessId's result.
	private static final String PROCESS_ID = "processId";
	// Prefix of every missing-parameter message; checkNecessaryParams appends each missing key
	// followed by a comma, while other endpoints append a single key or a comma-joined list.
	private static final String NO_PARAMETER_OR_THE_VALUE_IS_NULL = "No parameter or the value is NULL :";

	private final static Log LOGGER = CtpLogFactory.getLog(RentedexBPMResource.class);

	// Null until the first getTemplateManager call; there is no setter for it, so it is always
	// resolved from AppContext.
	private TemplateManager templateManager = null;

	// Either injected through setOrgManager or resolved on first use by getOrgManager.
	private OrgManager orgManager = null;

	// Either injected through setWorkflowInnerApiManager or resolved on first use; every trans*
	// call in this class goes through its getter.
	private WorkflowInnerApiManager workflowInnerApiManager = null;

	// Injected by the JAX-RS runtime; only diagramImg uses it, writing headers and raw image bytes
	// directly instead of returning an entity.
	@Context
	private HttpServletResponse response;
	// Returns the cached manager, looking the bean up by the name "templateManager" only while the
	// field is still null; later calls reuse the field.
	private TemplateManager getTemplateManager() {
        if (null == this.templateManager) {
            this.templateManager = (TemplateManager) AppContext.getBean("templateManager");
        }
        return this.templateManager;
    }
	
	 // Same lazy lookup as getTemplateManager, but a value set through setOrgManager is used as is
	 // and never replaced.
	 private OrgManager getOrgManager() {
	        if (null == this.orgManager) {
	            this.orgManager = (OrgManager) AppContext.getBean("orgManager");
	        }
	        return this.orgManager;
	    }
	 
	 // Same lazy lookup; a manager injected through the setter takes precedence because the field
	 // is then non-null.
	 private WorkflowInnerApiManager getWorkflowInnerApiManager() {
	        if (null == this.workflowInnerApiManager) {
	            this.workflowInnerApiManager = (WorkflowInnerApiManager) AppContext.getBean("workflowInnerApiManager");
	        }
	        return this.workflowInnerApiManager;
	    }
	 
	 /**
	     *  构造通用参数
	     * @param reqDatas 原始参数
	     * @param param 通用参数实体
	     */
	@SuppressWarnings("unchecked")
	    private void initParam(Map<String, Object> reqDatas, RentedexBPMHandParam param) {
	        // Null input leaves the param untouched, so the handler receives no app name, user or
	        // data.
	        if (reqDatas == null || param == null) {
	            return;
	        }
	        // 初始化部分必要参数
	        param.setAppName((String) reqDatas.get("appName"));
	        // The current member is resolved on every call, so each hand-param carries the
	        // organization record of the caller of this request.
	        User user = AppContext.getCurrentUser();
	        try {
	            V3xOrgMember member = getOrgManager().getMemberById(user.getId());
	            param.setCurrentUser(member);
	        } catch (BusinessException e) {
	            LOGGER.error("rest接口初始化人员信息失败", e);
	            throw new IllegalStateException(e);
	        }
	        // Unchecked cast: a "data" value that is present but not a map throws
	        // ClassCastException here; an absent value leaves appData null.
	        param.setAppData((Map<String, Object>) reqDatas.get("data"));
	    }
	 
	 /**
	     * 检查必要参数是否为空
	     * @param keys
	     * @return
	     */
	@SuppressWarnings("unchecked")
	    private String checkNecessaryParams(Map<String, Object> params, String... keys) {
	        // Returns null when every key is present or no keys are given, otherwise the prefix
	        // plus the missing keys; callers test the result with Strings.isNotBlank.
	        String ret = null;
	        StringBuilder missKey = new StringBuilder();
	        if (keys == null || keys.length == 0) {
	            return ret;
	        }
	        // A null params map finds nothing missing and yields null, which is why stop, repeal
	        // and diagramImg2 also test params == null themselves.
	        if (params != null) {
	            for (String key : keys) {
	                // A key counts as missing when absent, mapped to null, or mapped to a blank
	                // String; non-String values are never checked for content. Example: {appName:"
	                // ", workitemId:5} with keys appName, workitemId gives "No parameter or the
	                // value is NULL :appName," because 5 is not a String.
	                if (!params.containsKey(key) || params.get(key) == null
	                        || (params.get(key) instanceof String && Strings.isBlank(params.get(key).toString()))) {
	                    missKey.append(key).append(",");
	                }
	            }
	        }
	        if (missKey.length() > 0) {
	            ret = NO_PARAMETER_OR_THE_VALUE_IS_NULL + missKey.toString();
	        }
	        return ret;
	    }
	 
	 /**
	     *  根据模板编号获得流程定义ID
	     */
	    @GET
	    @Path("template/workfolwId")
	    public Response getProcessId(@QueryParam("templateCode") String templateCode) throws BusinessException {
	        // An unknown template code or a template without a workflow id still answers success,
	        // with processId set to the empty string.
	        Map<String, String> ret = new HashMap<>();
	        String processId = "";
	        CtpTemplate template = getTemplateManager().getTempleteByTemplateNumber(templateCode);
	        if (template != null) {
	            Long workfolwId = template.getWorkflowId();
	            if (workfolwId != null) {
	            	processId = workfolwId.toString();
	            }
	        }
	        ret.put(PROCESS_ID, processId);
	        return success(ret);
	    }
	    
	    /**
	     * 根据模板编号获得流程定义源码
	     */
	    @GET
	    @Path("template/definition")
	    public Response getProcessDefinition(@QueryParam("templateCode") String templateCode) throws BusinessException {
	        Map<String, String> ret = new HashMap<>();
	        // Stays empty, and is returned as such, when the template or its workflow id is
	        // missing.
	        String processXml = "";
	        CtpTemplate template = getTemplateManager().getTempleteByTemplateNumber(templateCode);
	        if (template != null) {
	            Long workfolwId = template.getWorkflowId();
	            if (workfolwId != null) {
	            	try {
	            		// The template's workflow id, as a string, is what the workflow manager
	            		// uses to fetch the process definition XML.
	            		processXml = getWorkflowInnerApiManager().selectProcessTempateXml(String.valueOf(workfolwId));
	            	} catch(BPMException be) {
	            		// Logged with an empty message and rethrown, so the caller gets the
	            		// exception instead of a fail response.
	            		LOGGER.error("",be);
	            		throw be;
	            	} 
	            }
	        }
	        ret.put("processXml", processXml);
	        return success(ret);
	    }

	    @POST
	    @Path("process/status")
	    public Response getProcessStatus() throws BusinessException {
	    	// Answers a failure response with a fixed message on every call; no status is looked
	    	// up.
	    	return fail("The rest method is developing");
	    }

	    /**
	     * 启动流程
	     * 
	     * @param params
	     *            appName/流程分支app名称<br>
	     *            templateCode/模板编号<br>
	     *            data/业务数据<br>
	     *            draft/当前操作是否为保存待发<br>
	     * @return
	     * @throws BusinessException
	     */
	    @POST
	    @Path("process/start")
	    public Response startProcess(Map<String, Object> params) throws BusinessException {
	    	Map<String, Object> ret = null;
	        // Only appName is checked up front; templateCode is validated after initParam has
	        // filled the start param.
	        String checkRet = checkNecessaryParams(params, "appName");
	        if (Strings.isNotBlank(checkRet)) {
	            return fail(checkRet);
	        }
	        RentedexBPMHandParam4Start startParam = new RentedexBPMHandParam4Start();
	        initParam(params, startParam);
	        // Read through the start param rather than the request map, so its failure message is
	        // built here and has no trailing comma, unlike checkNecessaryParams messages.
	        String templateCode = startParam.getStringParam("templateCode");
	        if (Strings.isBlank(templateCode)) {
	            String returnMsg = NO_PARAMETER_OR_THE_VALUE_IS_NULL + "templateCode";
	            return fail(returnMsg);
	        }
	        LOGGER.info("******BPM startProcess begign******");
	        LOGGER.info("appName:=" + startParam.getAppName());
	        LOGGER.info("templateCode:=" + templateCode);
	        LOGGER.info("draft:=" + startParam.getStringParam("draft"));
	        // The start param carries the current member and business data from initParam; the
	        // handler result decides the response below.
	        RentedexBPMHandResult handRet = getWorkflowInnerApiManager().transStartProcess(startParam);
	        LOGGER.info("******BPM startProcess end******");
	        if (!handRet.isHandResult()) {
	            // The handler's error message and numeric code are passed through to the client
	            // unchanged.
	            return fail(handRet.getErrorMsg(), handRet.getErrorCodeIntValue());
	        }
	        ret = handRet.getDatas();
	        return success(ret);
		}
	    /**
	     * 处理工作项<br>
	     * 
	     * @param params
	     *            appName/流程分支app名称<br>
	     *            workitemId/工作项id<br>
	     *            data/业务数据<br>
	     * @return
	     * @throws BusinessException
	     */
	    @SuppressWarnings("unchecked")
		@POST
	    @Path("workitem/finish")
	    public Response finishWorkitem(Map<String, Object> params) throws BusinessException {
	    	Map<String, Object> ret = null;
	        String checkRet = checkNecessaryParams(params, "appName", "workitemId");
	        if (Strings.isNotBlank(checkRet)) {
	            return fail(checkRet);
	        }
	        RentedexBPMHandParam4Deal dealParam = new RentedexBPMHandParam4Deal();
	        initParam(params, dealParam);
	        // The work item id is copied separately because initParam only fills the app name,
	        // user and data.
	        dealParam.setWorkitemId(ParamUtil.getString(params, "workitemId"));
	        RentedexBPMHandResult handRet = getWorkflowInnerApiManager().transFinishOrZcdb(dealParam);
	        if (!handRet.isHandResult()) {
	            return fail(handRet.getErrorMsg(), handRet.getErrorCodeIntValue());
	        }
	        ret = handRet.getDatas();
	        return success(ret);
	    }

	    /**
	     * 终止流程
	     *
	     * @param params
	     *            appName/流程分支app名称<br>
	     *            workitemId/工作项id<br>
	     * @return
	     * @throws BusinessException
	     */
	    @POST
	    @Path("process/stop")
	    public Response stop(Map<String, Object> params) throws BusinessException {
	        Map<String, String> retMap = new HashMap<>();
	        String checkRet = checkNecessaryParams(params, "appName", "workitemId");
	        // params == null is tested because checkNecessaryParams returns null for a null map;
	        // fail then receives a null message.
	        if(Strings.isNotBlank(checkRet) || params == null){
	        	return fail(checkRet);
	        }
	        String appName = (String) params.get("appName");
	        LOGGER.info("******BPM stop begign******");
	        // The handler is chosen by appName and receives the whole request map rather than a
	        // hand-param built by initParam.
	        RentedexBPMAppHandler handler = RentedexBPMManager.getBPMHandler(appName);
	        if (handler != null) {
	            // The handler call returns nothing inspected here; when it completes without
	            // throwing, the endpoint answers success with the empty map.
	            handler.transStepStop(params);
	        } else {
	            // Recording the error in the map lets one check below produce the failure, always
	            // with error code 1.
	            retMap.put("errorMsg", "No BPM handler for appName :" + appName);
	        }
	        if (retMap.containsKey("errorMsg")) {
	            return fail(retMap.get("errorMsg"), 1);
	        }
	        return success(retMap);
	    }

	    /**
	     * 撤销流程<br>
	     *
	     * @param params
	     *            appName/流程分支app名称<br>
	     *            workitemId/工作项id<br>
	     * @return
	     * @throws BusinessException
	     */
	    @POST
	    @Path("process/repeal")
	    public Response repeal(Map<String, Object> params) throws BusinessException {
	        Map<String, String> retMap = new HashMap<>();
	        String checkRet = checkNecessaryParams(params, "appName", "workitemId");
	        // Same validation as stop, including the explicit null check that checkNecessaryParams
	        // does not perform.
	        if (Strings.isNotBlank(checkRet) || params == null) {
	            return fail(checkRet);
	        }
	        String appName = (String) params.get("appName");
	        LOGGER.info("******BPM stop begign******");
	        RentedexBPMAppHandler handler = RentedexBPMManager.getBPMHandler(appName);
	        if (handler != null) {
	            // Dispatched to the app handler with the raw request map; success follows with an
	            // empty map if no exception is thrown.
	            handler.transRepeal(params);
	        } else {
	            retMap.put("errorMsg", "No BPM handler for appName :" + appName);
	        }
	        if (retMap.containsKey("errorMsg")) {
	            return fail(retMap.get("errorMsg"), 1);
	        }
	        return success(retMap);
	    }

	    /**
	     * 取回<br>
	     *
	     * @param params
	     *            appName/流程分支app名称<br>
	     *            workitemId/当前工作项id缺省无<br>
	     * @return
	     * @throws BusinessException
	     */
	    @SuppressWarnings("unchecked")
		@POST
	    @Path("workitem/takeback")
	    public Response takeBack(Map<String, Object> params) throws BusinessException {
	    	// Stays empty: the take-back result's data is never copied in, so success always
	    	// answers an empty map.
	    	Map<String, Object> ret = new HashMap<>();
	        String checkRet = checkNecessaryParams(params, "appName", "workitemId");
	        if (Strings.isNotBlank(checkRet)) {
	            return fail(checkRet);
	        }
	        RentedexBPMHandParam4Tackback takeBackParam = new RentedexBPMHandParam4Tackback();
	        initParam(params, takeBackParam);
	        takeBackParam.setWorkitemId(ParamUtil.getString(params, "workitemId"));
	        // Only the handler's success flag is used; on failure its message and code go to the
	        // client.
	        RentedexBPMHandResult handRet = getWorkflowInnerApiManager().transTakeBack(takeBackParam);
	        if (!handRet.isHandResult()) {
	            return fail(handRet.getErrorMsg(), handRet.getErrorCodeIntValue());
	        }
	        return success(ret);
	    }

	    /**
	     * 回退<br>
	     *
	     * @param params
	     *            appName/流程分支app名称<br>
	     *            workitemId/当前工作项id 缺省无<br>
	     *            permissionAccount/缺省为空<br>
	     *            configCategory/缺省为空<br>
	     * @return
	     * @throws BusinessException
	     */
	    @POST
	    @Path("workitem/stepBack")
	    public Response stepBack(Map<String, Object> params) throws BusinessException {
	        String checkRet = checkNecessaryParams(params, "appName", "workitemId");
	        if (Strings.isNotBlank(checkRet)) {
	            return fail(checkRet);
	        }
	        RentedexBPMHandParam4StepBack stepBackParam = new RentedexBPMHandParam4StepBack();
	        initParam(params, stepBackParam);
	        stepBackParam.setWorkitemId(ParamUtil.getString(params, "workitemId"));
	        // Optional fields default to the empty string when the caller omits them.
	        stepBackParam.setPermissionAccount(ParamUtil.getString(params, "permissionAccount", ""));
	        stepBackParam.setConfigCategory(ParamUtil.getString(params, "configCategory", ""));
	        RentedexBPMHandResult handRet = getWorkflowInnerApiManager().transStepBack(stepBackParam);
	        if (!handRet.isHandResult()) {
	            return fail(handRet.getErrorMsg(), handRet.getErrorCodeIntValue());
	        }
	        // Unlike takeBack and specifyBack, this endpoint returns the handler's result data to
	        // the client.
	        return success(handRet.getDatas());
	    }

	    /**
	     * 指定回退<br>
	     *
	     * @param params
	     *            appName/流程分支app名称<br>
	     *            workitemId/当前工作项id<br>
	     *            stepbackStyle/回退方式<br>
	     *            targetNodeId/目标节点id<br>
	     *            permissionAccount/缺省为空<br>
	     *            configCategory/缺省为空<br>
	     * @return
	     * @throws BusinessException
	     */
	    @POST
	    @Path("workitem/specifyback")
	    public Response specifyBack(Map<String, Object> params) throws BusinessException {
	    	Map<String, Object> ret = new HashMap<>();
	        String checkRet = checkNecessaryParams(params, "appName", "workitemId");
	        if (Strings.isNotBlank(checkRet)) {
	            return fail(checkRet);
	        }
	        RentedexBPMHandParam4SpecifyBack backParam = new RentedexBPMHandParam4SpecifyBack();
	        initParam(params, backParam);
	        backParam.setWorkitemId(ParamUtil.getString(params, "workitemId"));
	        // stepbackStyle and targetNodeId are copied without defaults and are not part of the
	        // required-key check.
	        backParam.setStepbackStyle(ParamUtil.getString(params, "stepbackStyle"));
	        backParam.setTargetNodeId(ParamUtil.getString(params, "targetNodeId"));
	        backParam.setPermissionAccount(ParamUtil.getString(params, "permissionAccount", ""));
	        backParam.setConfigCategory(ParamUtil.getString(params, "configCategory", ""));
	        RentedexBPMHandResult handRet = getWorkflowInnerApiManager().transSpecifyBack(backParam);
	        if (!handRet.isHandResult()) {
	            return fail(handRet.getErrorMsg(), handRet.getErrorCodeIntValue());
	        }
	        // Answers the empty map on success; the handler's result data is not forwarded.
	        return success(ret);
	    }
	    
	    /**
	     * 新增动态节点<br>
	     *
	     * @param param
	     *            appName/流程分支app名称<br>
	     *            changeType/新增类型0-并发子节点 1-串行子节点 2-父节点 3-同级节点<br>
	     *            workitemId/工作项id<br>
	     *            submitType/调配类型<br>
	     *            data/业务数据<br>
	     * @return 
	     * @throws BusinessException
	     */
	    @SuppressWarnings("unchecked")
		@POST
	    @Produces(MediaType.APPLICATION_JSON)
	    @Path("process/addNode") 
	    public Response addNode(Map<String, Object> param) throws BusinessException {
	        Map<String, Object> ret = new HashMap<>();
	        // data and changeType are required here, on top of the keys most other endpoints
	        // check.
	        String checkRet = checkNecessaryParams(param, "appName", "workitemId", "data", "changeType");
	        if (Strings.isNotBlank(checkRet)) {
	            return fail(checkRet);
	        }
	        RentedexBPMHandParam4AddNode backParam = new RentedexBPMHandParam4AddNode();
	        initParam(param, backParam);
	        // Overwrites the app name initParam already set from the same key, this time read
	        // through ParamUtil.
	        backParam.setAppName(ParamUtil.getString(param, "appName"));
	        backParam.setWorkitemId(ParamUtil.getString(param, "workitemId"));
	        backParam.setChangeType(ParamUtil.getString(param, "changeType", "0"));//0-并发子节点 1-串行子节点 2-父节点 3-同级节点
	        // Per the inline note, 1 submits the change directly and 0 asks for the definition
	        // XML; the value decides the response below.
	        backParam.setSubmitType(ParamUtil.getString(param, "submitType", "1"));//调配类型 1直接提交,0获取定义xml
	       
	        
	        RentedexBPMHandResult handRet = getWorkflowInnerApiManager().transAddNode(backParam);
	        if (!handRet.isHandResult()) {
	            return fail(handRet.getErrorMsg(), handRet.getErrorCodeIntValue());
	        }
	        // With submitType "0" the handler's data is returned; otherwise, including when
	        // submitType is omitted and defaults to "1", an empty map is returned.
	        if ("0".equals(backParam.getSubmitType())) {
	        	return success(handRet.getDatas());
			}
	        return success(ret);
	    }
	    
	    /**
	     * 删除动态节点<br>
	     *
	     * @param param
	     *            appName/流程分支app名称<br>
	     *            workitemId/工作项id<br>
	     *            submitType/调配类型<br>
	     *            activityIdList/要删除的节点,逗号分隔<br>
	     *            data/业务数据<br>
	     * @return 
	     * @throws BusinessException
	     */
	    @SuppressWarnings({ "unchecked", "static-access" })
		@POST
	    @Produces(MediaType.APPLICATION_JSON)
	    @Path("process/deleteNode") 
	    public Response deleteNode(Map<String, Object> param) throws BusinessException {
	        Map<String, Object> ret = new HashMap<>();
	        String checkRet = checkNecessaryParams(param, "appName", "workitemId", "activityIdList");
	        if (Strings.isNotBlank(checkRet)) {
	            return fail(checkRet);
	        }
	        RentedexBPMHandParam4DeleteNode backParam = new RentedexBPMHandParam4DeleteNode();
	        initParam(param, backParam);
	        
	        backParam.setAppName(ParamUtil.getString(param, "appName"));
	        
	        // Required by the check above, so the empty-string default applies only if ParamUtil
	        // yields nothing for a present key.
	        String _activityIdList = ParamUtil.getString(param, "activityIdList", "");
			// Comma split: "a,b" gives [a, b], "a,,b" keeps an empty middle id, and a trailing
			// comma as in "a,b," is dropped by String.split.
			List<String> activityIdList = Strings.newArrayList(_activityIdList.split(","));
			backParam.setActivityIdList(activityIdList);
	        
	        backParam.setWorkitemId(ParamUtil.getString(param, "workitemId"));
	        backParam.setSubmitType(ParamUtil.getString(param, "submitType", "1"));//调配类型 1直接提交,0获取定义xml
	        
	        RentedexBPMHandResult handRet = getWorkflowInnerApiManager().transDeleteNode(backParam);
	        
	        if (!handRet.isHandResult()) {
	            return fail(handRet.getErrorMsg(), handRet.getErrorCodeIntValue());
	        }
	        // Same response rule as addNode: "0" returns handler data, anything else an empty map.
	        if ("0".equals(backParam.getSubmitType())) {
	        	return success(handRet.getDatas());
			}
	        return success(ret);
	    }

	    /**
	     * 替换节点<br>
	     *
	     * @param params
	     *            activityId/ 活动节点id<br>
	     *            caseId/流程实例Id<br>
	     *            processId/流程实例模板Id<br>
	     *            appName/流程分支app名称<br>
	     *            data/业务数据<br>
	     * @return
	     * @throws BusinessException
	     */ 
	    @SuppressWarnings({ "static-access", "unchecked" })
		@POST
	    @Produces(MediaType.APPLICATION_JSON)
	    @Path("process/freeReplaceNode") 
	    public Response freeReplaceNode(Map<String, Object> params) throws BusinessException {
	        Map<String, Object> ret = new HashMap<>();
	        // Unlike the work-item endpoints, this one identifies the node by activityId, caseId
	        // and processId; no workitemId is required.
	        String checkRet = checkNecessaryParams(params, "appName", "data", "activityId", "caseId", "processId");
	        if (Strings.isNotBlank(checkRet)) {
	            return fail(checkRet);
	        }
	        RentedexBPMHandParam4ReplaceNode backParam = new RentedexBPMHandParam4ReplaceNode();

	        initParam(params, backParam);
	        backParam.setActivityId(ParamUtil.getString(params, "activityId"));
	        backParam.setCaseId(ParamUtil.getString(params, "caseId"));
	        backParam.setProcessId(ParamUtil.getString(params, "processId"));
	        // The app name is set again after initParam, read through ParamUtil.
	        backParam.setAppName(ParamUtil.getString(params, "appName"));
	       
	        RentedexBPMHandResult handRet = getWorkflowInnerApiManager().transReplaceNode(backParam);
	        if (!handRet.isHandResult()) {
	            return fail(handRet.getErrorMsg(), handRet.getErrorCodeIntValue());
	        }
	        return success(ret); 
	    }

	    @POST
	    @Path("process/diagram")
	    public Response diagram(Map<String, Object> params) throws BusinessException {
	        // Returns null; under JAX-RS a null return value is sent as 204 No Content.
	        return null;
	    }

	    /**
	     * 改变规定节点的执行人<br>
	     *
	     * @param params
	     *            appName/流程分支app名称<br>
	     *            workitemId/工作项Id<br>
	     *            nextMemberId/新执行人Id<br>
	     *            data/业务数据<br>
	     * @return
	     * @throws BusinessException
	     */
	    @SuppressWarnings("unchecked")
		@POST
	    @Path("process/replaceItem")
	    public Response replaceItem(Map<String, Object> params) throws BusinessException {
	        Map<String, Object> ret = new HashMap<>();
	        // All three keys are required; a blank nextMemberId is rejected before any handler
	        // call.
	        String checkRet = checkNecessaryParams(params, "appName","workitemId","nextMemberId");
	        if (Strings.isNotBlank(checkRet)) {
	            return fail(checkRet);
	        }
	        RentedexBPMHandParam4ReplaceItem backParam = new RentedexBPMHandParam4ReplaceItem();
	        initParam(params, backParam);
	        backParam.setWorkitemId(ParamUtil.getString(params, "workitemId"));
	        backParam.setAppName(ParamUtil.getString(params, "appName"));
	        backParam.setNextMemberId(ParamUtil.getString(params, "nextMemberId"));        
	        // The new executor id is passed as a string; the handler does the member lookup and
	        // reassignment.
	        RentedexBPMHandResult handRet = getWorkflowInnerApiManager().replaceItem(backParam);
	        if (!handRet.isHandResult()) {
	            return fail(handRet.getErrorMsg(), handRet.getErrorCodeIntValue());
	        }
	        return success(ret);
	    }

	    @SuppressWarnings("static-access")
		@GET
	    @Produces(MediaType.APPLICATION_OCTET_STREAM)
	    @Path("process/diagramImg")
	    public Response diagramImg(@QueryParam("isRunning") boolean isRunning, @QueryParam(PROCESS_ID) String processId,
	            @QueryParam("workitemId") String workitemId, @QueryParam("caseId") String caseId)
	            throws BusinessException {
	        // Declared as a String so it can carry the missing-parameter message.
	        String ret = "";
	        List<String> blankParam = new ArrayList<String>();
	        // processId is always required, caseId only for a running process. Example:
	        // isRunning=true with both blank gives "No parameter or the value is NULL
	        // :processId,caseId", joined without a trailing comma.
	        if (Strings.isBlank(processId)) {
	            blankParam.add(PROCESS_ID);
	        }
	        if (isRunning && Strings.isBlank(caseId)) {
	            blankParam.add(CASE_ID);
	        }
	        if (Strings.isNotEmpty(blankParam)) {
	            ret = NO_PARAMETER_OR_THE_VALUE_IS_NULL + Strings.join(blankParam, ",");
	            return fail(ret);
	        }
	        // The output directory is the working directory's temp folder plus the current time in
	        // milliseconds, and mkdirs creates any missing parents.
	        String currentPath = (new File("")).getAbsolutePath() + "/temp";
	        long currentTime = System.currentTimeMillis();
	        File temp = new File(currentPath + "/" + currentTime);
	        temp.mkdirs();
	        // The image file name comes from the localized resource key, so it depends on the
	        // active locale.
	        String imagePath = temp.getAbsolutePath() + "/" + ResourceUtil.getString("workflow.export.file.image", new Object[0])
	                + ".png";
	        RentedexBPMHandParam4CreateImg createImgParam = new RentedexBPMHandParam4CreateImg();
	        createImgParam.setProcessId(processId);
	        createImgParam.setRunning(isRunning);
	        createImgParam.setWorkitemId(workitemId);
	        createImgParam.setPath(imagePath);
	        createImgParam.setCaseId(caseId);
	        RentedexBPMHandResult result = getWorkflowInnerApiManager().transCreateWorkflowImg(createImgParam);
	        if (!result.isHandResult()) {
	            // Removes the temporary directory before reporting the handler failure.
	            deleteDir(temp);
	            return fail(result.getErrorMsg(), result.getErrorCodeIntValue());
	        }
	        // The file to stream is the one the handler returns under "imageFile", not necessarily
	        // imagePath; when it is null or missing nothing is written and the method falls
	        // through to 204.
	        File imgFile = (File) result.getResultData("imageFile");
	        if (imgFile != null && imgFile.exists()) {

	            response.setContentType("application/octet-stream");
	            response.setHeader("Content-disposition", "attachment;filename=workflowImg.png");
	            FileInputStream inputStream = null;
	            try {
	                inputStream = new FileInputStream(imgFile);
	                // Content length comes from available() on the freshly opened stream; an
	                // IOException here is only logged and streaming still proceeds.
	                response.setContentLength(inputStream.available());
	            } catch (IOException e1) {
	                LOGGER.error("reset file size error", e1);
	            }
	            try {
	                // Any copy failure is wrapped in BusinessException, after the finally block
	                // has closed the stream and removed the directory.
	                CoderFactory.getInstance().download(inputStream, response.getOutputStream());
	            } catch (Exception e) {
	                throw new BusinessException(e);
	            } finally {
	                if (inputStream != null)
	                    try {
	                        inputStream.close();
	                    } catch (IOException e) {
	                        LOGGER.error("" + e.getLocalizedMessage(), e);
	                    }
	                deleteDir(temp);
	            }
	        }
	        // Reached after a successful stream too, when the directory is already gone; deleteDir
	        // then finds no children and the delete has no effect.
	        deleteDir(temp);
	        // When an image was streamed, its bytes are already in the servlet response; the 204
	        // built here only ends the request.
	        return Response.noContent().build();
	    }

	    // Depth-first delete: children are removed before their parent, because File.delete cannot
	    // remove a non-empty directory; listFiles returns null for plain files, which ends the
	    // recursion, and delete results are ignored.
	    private void deleteDir(File dir) {
	        File[] children = dir.listFiles();
	        if (children != null) {
	            for (File child : children) {
	                deleteDir(child);
	            }
	        }
	        dir.delete();
	    }

	    @POST
	    @Path("process/diagramImg2")
	    public Response diagramImg2(Map<String, Object> params) throws BusinessException {
	        String checkRet = "";
	        // Requires processId, isRunning and path; path is chosen by the caller and given to
	        // the image handler as the output location.
	        checkRet = checkNecessaryParams(params, PROCESS_ID,"isRunning","path");
	        if(Strings.isNotBlank(checkRet) || params == null){
	        	return fail(checkRet);
	        }
	        // String.valueOf makes Boolean true and the string "true" compare the same; any other
	        // value counts as not running.
	        String isRunning = String.valueOf(params.get("isRunning"));
	        String workitem = ParamUtil.getString(params, "workitemId");
	        // workitemId is required only for a running process, where diagramImg requires caseId
	        // instead.
	        if ("true".equals(isRunning) && Strings.isBlank(workitem)) {
	            checkRet = NO_PARAMETER_OR_THE_VALUE_IS_NULL + "workitemId";
	            return fail(checkRet);
	        }
	        RentedexBPMHandParam4CreateImg createImgParam = new RentedexBPMHandParam4CreateImg();
	        initParam(params, createImgParam);
	        createImgParam.setWorkitemId(ParamUtil.getString(params, "workitemId"));
	        createImgParam.setPath(ParamUtil.getString(params, "path"));
	        createImgParam.setProcessId(ParamUtil.getString(params, PROCESS_ID));
	        // An optional processXml from the request is passed along with the process id.
	        createImgParam.setProcessXml(ParamUtil.getString(params, "processXml"));
	        createImgParam.setRunning("true".equals(isRunning));
	        RentedexBPMHandResult handRet = getWorkflowInnerApiManager().transCreateWorkflowImg(createImgParam);
	        if (!handRet.isHandResult()) {
	            return fail(handRet.getErrorMsg(), handRet.getErrorCodeIntValue());
	        }
	        // The image is left at the requested path and not streamed; the client gets an empty
	        // OK response.
	        return ok("");
	    }
	    // Lets the container inject the organization manager so getOrgManager never consults
	    // AppContext.
	    public void setOrgManager(OrgManager orgManager) {
	    	this.orgManager = orgManager;
	    }
	    

	    // Injected manager takes precedence over the lazy AppContext lookup in
	    // getWorkflowInnerApiManager.
	    public void setWorkflowInnerApiManager(WorkflowInnerApiManager workflowInnerApiManager) {
	        this.workflowInnerApiManager = workflowInnerApiManager;
	    }
	}
