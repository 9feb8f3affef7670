/*
 * Serves the mobile REST endpoints under /collaboration for working on a pending collaboration
 * task (an affair). One endpoint checks whether a form view has required fields. preSubmit runs
 * workflow checks in client-chosen steps "0", "1" and "2". Step "0" validates the affair, locks
 * the form and the process, and saves the form content. submit finishes the work item, and zcdb
 * calls the manager's transDoZcdb; both save posted content first and call colDelLock in a finally
 * block. Manager beans come from AppContext, the servlet objects are injected per request, and
 * request JSON is also placed in the thread context under THREAD_CONTEXT_JSONSTR_KEY.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.apps.collaboration.manager.ColManager;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.collaboration.util.ColUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.affair.AffairManager;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.content.mainbody.MainbodyManager;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.manager.WorkflowAjaxManager;
import com.rentedex.ctp.workflow.vo.CPMatchResultVO;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/collaboration")
@Produces({"application/json", "application/xml"})
public class CollaborationResource extends BaseResource{

    // A single static logger is shared by every instance. It records save failures, workflow
    // errors and the request headers written by checkHttpParamValid.
    private static Log log = LogFactory.getLog(CollaborationResource.class);
    // Injected per request. submit, zcdb and checkHttpParamValid set its content type to text/html
    // with UTF-8 before building a reply.
    @Context
    private HttpServletResponse response;
    // Injected per request. submit and zcdb read the needCheckRule parameter from it, and
    // checkHttpParamValid walks its headers.
    @Context
    private HttpServletRequest request; 
    // These manager beans are looked up once, when the resource is constructed. preSubmit looks
    // them up again before it uses them.
    private MainbodyManager ctpMainbodyManager = (MainbodyManager) AppContext.getBean("ctpMainbodyManager");
    private ColManager colManager = (ColManager) AppContext.getBean("colManager");
    private AffairManager affairManager = (AffairManager) AppContext.getBean("affairManager");
    // Stays null until preSubmit assigns it from the "wapi" bean, and only preSubmit calls it.
    private WorkflowApiManager workflowApiManager;
    // Stays null until preSubmit assigns it from the "WFAjax" bean; only step "0" of preSubmit
    // uses it, to run the before event.
    private WorkflowAjaxManager workflowAjaxManager;
    private OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");

    // Used for form definitions, form locks and lock acquisition by canDealWithForm, preSubmit and
    // zcdb.
    private FormManager formManager = (FormManager)AppContext.getBean("formManager"); 
    
    
    /**
     * 是否可以处理表单
     * @param formOperationId
     * @param formAppId
     */
    @GET
    @Path("form/canDeal/{formOperationId}/{formAppId}")
    @Consumes({"application/xml", "application/json"})
    public Response canDealWithForm(@PathParam("formOperationId")Long formOperationId,@PathParam("formAppId")Long formAppId){
        // Loads the form definition by its app id and picks the authorization view for the given
        // operation. Both ids must exist for the following calls to work.
        FormBean fb = formManager.getForm(formAppId);
        FormAuthViewBean fvb = fb.getAuthViewBeanById(formOperationId);
        //存在必填字段时不可处理
        boolean hasNotNullable = fvb.hasNotNullableField();
        if(hasNotNullable){
            return ok("false");
        }
        return ok("true");
    }
    
    
    /**
     * 流程内部操作之前调用的接口
     */
    @POST
   	@Path("presubmit")
    @Consumes({"application/xml", "application/json"})
    public Response preSubmit(Map<String, Object> param) throws Exception{

        // The payload must contain _json_params with a "context" entry, because the context is
        // read without a check. The null guard only decides whether contentData gets published to
        // the thread context.
        Map jsonStr = (Map)param.get("_json_params");
        if(jsonStr != null && jsonStr.get("contentData") != null){
            // Stores the raw content JSON in the thread context under a fixed key, for code that
            // later runs on this request thread.
            AppContext.putThreadContext("THREAD_CONTEXT_JSONSTR_KEY", jsonStr.get("contentData").toString());
        }
        // "context" arrives as a JSON string and is parsed into a Map. Each value is cast to
        // String, so the client must send ids as strings. formData carries the form app id and
        // mastrid carries the form record id.
        Map context = JSONUtil.parseJSONString(jsonStr.get("context").toString(),Map.class);
        String affairId = (String)context.get("affairId");
        String step = (String)jsonStr.get("step");
        String needCheckRule = (String)jsonStr.get("needCheckRule");
        String processId = (String)context.get("processId");
        String caseId = (String)context.get("caseId");
        String formAppId = (String)context.get("formData");
        String masterId = (String)context.get("mastrid");
        String currentActivityId = (String)context.get("currentActivityId");
        String appName = (String)context.get("appName");
        String processXml = (String) context.get("processXml");
        String event = (String) context.get("event");
        String contentType  = (String)context.get("contentType");
        // The branch-matching result from the client arrives as a JSON string. Steps "0" and "1"
        // read its node sets.
        CPMatchResultVO cpMatchResult1 = JSONUtil.parseJSONString((String)jsonStr.get("cpMatchResult"), CPMatchResultVO.class);
        
        colManager = (ColManager) AppContext.getBean("colManager");
        ctpMainbodyManager = (MainbodyManager) AppContext.getBean("ctpMainbodyManager");
        workflowApiManager = (WorkflowApiManager) AppContext.getBean("wapi");
        workflowAjaxManager = (WorkflowAjaxManager) AppContext.getBean("WFAjax");
        affairManager = (AffairManager) AppContext.getBean("affairManager");
        
        // The reply starts as a non-form request that succeeded. Each failure branch below
        // overwrites success with "false" and returns early.
        DataContainer dc = new DataContainer();
        dc.put("isForm",  "false");
        dc.add("success", "true");
        
        CtpAffair currentAffair = null;
        // Step "0" is the first call of a submit. It checks that the affair can still be handled,
        // then takes the locks and saves the form data.
        if("0".equals(step)){
            currentAffair = affairManager.get(Long.parseLong(affairId));
            // A non-blank result means the affair can no longer be processed. It is sent back as
            // affairStatus with success "false".
            String validate = colManager.checkAffairValid(affairId);
            if(com.rentedex.ctp.util.Strings.isNotBlank(validate)){
                dc.put("affairStatus", validate);
                dc.add("success", "false");
                return ok(dc);
            }
            // contentType must be numeric, because Integer.valueOf throws on anything else. The
            // boxed value is unboxed to compare with the form key.
            if(MainbodyType.FORM.getKey() == Integer.valueOf(contentType)){
                //检查表单是否被其他人锁定
                Lock lock = formManager.getLock(Long.parseLong(masterId));
                // The form must already be locked by the affair's own member. A lock owned by
                // someone else is reported with that member's name.
                if(lock != null && lock.getOwner() != currentAffair.getMemberId().longValue()){
                    V3xOrgMember sender = orgManager.getMemberById(lock.getOwner());
                    String errorMsg = sender.getName() + "正在对表单进行编辑!";
                    dc.add("errorMsg", errorMsg);
                    dc.add("success", "false");
                    return ok(dc);
                }else if(lock == null) {
                    String errorMsg = "其他人可能修改了表单数据,请重新打开处理!";
                    dc.add("errorMsg", errorMsg);
                    dc.add("success", "false");
                    return ok(dc);
                }
                
                // 给表单上锁
                formManager.lockFormData(Long.parseLong(masterId), currentAffair.getMemberId(), "WXT");
            }
            /**
             * 给流程上锁
             */
            String[] processLockResult = workflowApiManager.lockWorkflowProcess(processId, currentAffair.getMemberId().toString(), 14, "WXT");
            if("false".equals(processLockResult[0])){
                dc.add("errorMsg", processLockResult[1]);
                dc.add("success", "false");
                return ok(dc);
            }
            
            // The form lock is checked again after the process lock has been taken. A missing lock
            // at this point is reported as a lock timeout.
            if(MainbodyType.FORM.getKey() == Integer.valueOf(contentType)){
                //检查表单是否被其他人锁定
                Lock lock = formManager.getLock(Long.parseLong(masterId));
                if(lock != null && lock.getOwner() != currentAffair.getMemberId().longValue()){
                    V3xOrgMember sender = orgManager.getMemberById(lock.getOwner());
                    String errorMsg = sender.getName() + "正在对表单进行编辑!";
                    dc.add("errorMsg", errorMsg);
                    dc.add("success", "false");
                    return ok(dc);
                }else if(lock == null) {
                    String errorMsg = "表单锁超时,请重新打开表单再提交处理!";
                    dc.add("errorMsg", errorMsg);
                    dc.add("success", "false");
                    return ok(dc);
                }
                
                // 给表单上锁
                // 保存表单数据
                formManager.lockFormData(Long.parseLong(masterId), currentAffair.getMemberId(), "WXT");
                dc.put("isForm",  "true");
                CtpContentAllBean contentAll = null;
                try {
                    // The _currentDiv domain names the active body div. Its value selects the data
                    // domain to read, for example "0" gives "mainbodyDataDiv_0".
                    Map<String, String> div = ParamUtil.getJsonDomain("_currentDiv");
                    String curDiv = div.get("_currentDiv");
                    contentAll  = (CtpContentAllBean)ParamUtil.mapToBean(ParamUtil.getJsonDomain("mainbodyDataDiv_" + curDiv), CtpContentAllBean.class, true);
                    // needCheckRule is taken from _json_params here, while submit and zcdb read it
                    // from the request parameters.
                    if(needCheckRule != null){
                        contentAll.putExtraMap("needCheckRule", needCheckRule);
                    }
                    // Saves the form body. The content is blanked afterwards so that the reply
                    // carries only the metadata, with the title escaped for JSON.
                    ctpMainbodyManager.transContentSaveOrUpdate(contentAll);
                    contentAll.setContent("");
                    CtpContentAll c = contentAll.toContentAll();
                    c.setTitle(Strings.escapeJson(c.getTitle()));
                    dc.add("contentAll", c);
                    dc.add("sn", (DataContainer)contentAll.getAttr("sn"));
                }catch (Exception e) {
                    log.error("表单数据预提交失败!", e);
                    dc.add("success", "false");
                    if(contentAll != null){
                        contentAll.setContent("");
                        CtpContentAll c = contentAll.toContentAll();
                        c.setTitle(Strings.escapeJson(c.getTitle()));
                        dc.add("contentAll", c);
                    }
                    String errorMsg = "";
                    if(e.getMessage() != null){
                        errorMsg = e.getMessage().toString().trim();
                    }
                    dc.add("errorMsg", errorMsg);
                    return ok(dc);
                }
            }
        }
        // The workflow context is filled only for steps "0" to "2". Any other step value skips
        // every workflow call and returns the initial reply unchanged.
        WorkflowBpmContext wfContext = new WorkflowBpmContext();
        if("0".equals(step)|| "1".equals(step) || "2".equals(step)){
            // The affair has already been loaded only in step "0". Steps "1" and "2" load it here.
            if(currentAffair == null){
                currentAffair = affairManager.get(Long.parseLong(affairId));
            }
            V3xOrgMember member = orgManager.getMemberById(currentAffair.getMemberId());
            // The handling member's organization account is returned to the client and also
            // becomes the context's current account.
            Long accountId = member.getOrgAccountId();
            dc.add("accountId", String.valueOf(accountId));
            wfContext.setProcessId(processId);                                       //流程ID
            wfContext.setCaseId(Long.valueOf(caseId));      //caseId
            wfContext.setCurrentActivityId(currentActivityId);
            wfContext.setCurrentWorkitemId(currentAffair.getSubObjectId());
            wfContext.setFormData(formAppId);                                       //formAppId
            wfContext.setMastrid(masterId);                                  //formRecordId
            wfContext.setAppName(appName);
            wfContext.setStartUserId(String.valueOf(currentAffair.getSenderId()));            //发起人
            wfContext.setCurrentUserId(String.valueOf(currentAffair.getMemberId()));            //当前人  
            wfContext.setCurrentAccountId(accountId.toString());
            wfContext.setBussinessId(String.valueOf(currentAffair.getObjectId()));   //summmaryId
            wfContext.setProcessXml(processXml);                                    //processXml
        }
        
        if("0".equals(step) || "1".equals(step)){
            // Only step "0" runs the workflow before event. A non-blank result is an error message
            // that stops the submit.
            if("0".equals(step ) ){ //流程事件(前事件) 
                String event_result = workflowAjaxManager.executeWorkflowBeforeEvent(event, wfContext); 
                if(Strings.isNotBlank(event_result)){
                    dc.put("errorMsg", event_result); 
                    dc.put("success", "false");  
                    return ok(dc);
                }  
            }
            Set<String> allNotSelectNodes = cpMatchResult1.getAllNotSelectNodes();
            Set<String> allSelectInformNodes = cpMatchResult1.getAllSelectInformNodes();
            Set<String> allSelectNodes = cpMatchResult1.getAllSelectNodes();
            Set<String> currentSelectInformNodes = cpMatchResult1.getCurrentSelectInformNodes();
            Set<String> currentSelectNodes = cpMatchResult1.getCurrentSelectNodes();
            // Only the five node sets are copied from the client's result into a new object. Any
            // other field the client sent is not passed to transBeforeInvokeWorkFlow.
            CPMatchResultVO cpMatchResult = new CPMatchResultVO();
            cpMatchResult.setAllNotSelectNodes(allNotSelectNodes);
            cpMatchResult.setAllSelectInformNodes(allSelectInformNodes);
            cpMatchResult.setAllSelectNodes(allSelectNodes);
            cpMatchResult.setCurrentSelectInformNodes(currentSelectInformNodes);
            cpMatchResult.setCurrentSelectNodes(currentSelectNodes);
            CPMatchResultVO cpMatchResult2 = workflowApiManager.transBeforeInvokeWorkFlow(wfContext, cpMatchResult);
            // The returned match result is marked with the token "WORKFLOW" before it goes back to
            // the client.
            cpMatchResult2.setToken("WORKFLOW");
            dc.put("cpMatchResult", cpMatchResult2); 
        }   
        // Step "2" checks whether the branch node the user selected is valid. Each of the four
        // sets must be present, because new HashSet on null throws NullPointerException.
        if("2".equals(step)){
            String checkedNodeId = (String)jsonStr.get("checkedNodeId");
            Set<String> allNotSelectNodes = (Set<String>)JSONUtil.parseJSONString((String)jsonStr.get("allNotSelectNodes"), Set.class);
            Set<String> allSelectInformNodes = (Set<String>)JSONUtil.parseJSONString((String)jsonStr.get("allSelectInformNodes"), Set.class);
            Set<String> allSelectNodes = (Set<String>)JSONUtil.parseJSONString((String)jsonStr.get("allSelectNodes"), Set.class);
            Set<String> currentSelectInformNodes = (Set<String>)JSONUtil.parseJSONString((String)jsonStr.get("currentSelectInformNodes"), Set.class); 
            
            boolean result = workflowApiManager.transCheckBrachSelectedWorkFlow(wfContext,checkedNodeId,new HashSet(allSelectNodes),new HashSet(allNotSelectNodes),new HashSet(allSelectInformNodes),new HashSet(currentSelectInformNodes)); 
            // The boolean outcome is returned as the string "true" or "false" under step2Result.
            dc.put("step2Result", String.valueOf(result));
        }    
        
        return ok(dc);
    }
    
    /**
     * 处理协同
     */
    @POST
    @Path("submit")
    @Consumes({"application/xml", "application/json"})
    public Response submit(Map<String, Object> param) throws Exception {
        response.setContentType("text/html;charset=UTF-8");

        Map jsonStr = (Map)param.get("_json_params");
        
        // Sets the thread flag isIphone to "1" before any manager call on this request.
        AppContext.putThreadContext("isIphone", "1");
        if(jsonStr != null){
            // When _json_params is present, contentData must be present too, because toString is
            // called on it without a check.
            AppContext.putThreadContext("THREAD_CONTEXT_JSONSTR_KEY", jsonStr.get("contentData").toString());
        }
	    // Unlike preSubmit, the context here is parsed straight into a workflow context object,
	    // and the affair id is read from it.
	    WorkflowBpmContext context = JSONUtil.parseJSONString(jsonStr.get("context").toString(),WorkflowBpmContext.class);
	    String _affairId = context.getAffairId();
        String contentType  = (String)jsonStr.get("contentType");
		String viewState = (String)jsonStr.get("viewState");
        
        DataContainer dc = new DataContainer();

		CtpContentAllBean contentAll = null;
        // The body is saved when viewState is "1" or the body is a form. contentType must still
        // parse as a number in every case.
        if(String.valueOf(1).equals(viewState) || MainbodyType.FORM.getKey() == Integer.valueOf(contentType)){
            try {
                Map<String, String> div = ParamUtil.getJsonDomain("_currentDiv");
                String curDiv = div.get("_currentDiv");
                contentAll  = (CtpContentAllBean)ParamUtil.mapToBean(ParamUtil.getJsonDomain("mainbodyDataDiv_" + curDiv), CtpContentAllBean.class, true);
                String needCheckRule = request.getParameter("needCheckRule");
                if(needCheckRule != null){
                    contentAll.putExtraMap("needCheckRule", needCheckRule);
                }
                // Saves the posted body before the work item is finished. A failure returns right
                // away, so the finish step never runs with unsaved content.
                ctpMainbodyManager.transContentSaveOrUpdate(contentAll);
                contentAll.setContent("");
                dc.add("success", "true");
                CtpContentAll c = contentAll.toContentAll();
                c.setTitle(Strings.escapeJson(c.getTitle()));
                dc.add("contentAll", c);
                dc.add("sn", (DataContainer)contentAll.getAttr("sn"));
            }catch (Exception e) {
                dc.add("success", "false");
                if(contentAll != null){
                    contentAll.setContent("");
                    CtpContentAll c = contentAll.toContentAll();
                    c.setTitle(Strings.escapeJson(c.getTitle()));
                    dc.add("contentAll", c);
                }
                String errorMsg = "";
                if(e.getMessage() != null){
                    errorMsg = e.getMessage().toString().trim();
                }
                dc.add("errorMsg", errorMsg);
                log.error(e.getMessage(), e);
                return ok(dc);
            }
        }
        
        AppContext.getCurrentUser();
        // A blank affair id falls back to 0.
        Long affairId = Strings.isBlank(_affairId)?0L:Long.parseLong(_affairId);

        // A non-blank result means the client sent no workflow data. It is returned as
        // integrityCheckErro and nothing is processed.
        String integrityCheck = checkHttpParamValid(request, response);
        if(Strings.isNotBlank(integrityCheck)){
            dc.add("integrityCheckErro", integrityCheck);
            return ok(dc);
        }

        CtpAffair affair = affairManager.get(affairId);
        // A missing affair, or one no longer pending, stops the request only when ColUtil produces
        // a non-blank message for it. Otherwise processing continues with this affair.
        if (affair == null || affair.getState().intValue() != StateEnum.col_pending.key()) {
        	String msg = ColUtil.getErrorMsgByAffair(affair);
            if (Strings.isNotBlank(msg)) {
            	dc.add("illegalAffairErro", msg);
            	return ok(dc);
            }
        }
        Long summaryId = affair.getObjectId();
        ColSummary summary = colManager.getSummaryById(summaryId);
        
        //代理校验
        String agentMsg = ColUtil.ajaxCheckAgent(affair.getMemberId(), affair.getSubject(), com.rentedex.ctp.common.ModuleType.collaboration);
        if (Strings.isNotBlank(agentMsg)) {
            dc.add("agentMsg", agentMsg);
            return ok(dc);
        }
        // Finishing the work item advances the workflow. A failure is logged and reported as
        // success "false" instead of being thrown.
        try {
		    colManager.transFinishWorkItem(summary, affair);
		} catch (Exception e) {
		    log.error("****移动端处理协同错误：",e);
		    dc.add("success", "false");
		}finally{
		    // colDelLock runs whether finishing succeeded or failed, so the locks taken for this
		    // summary and affair are released.
		    colManager.colDelLock(summary,affair);
		}
		return ok(dc);
    }

    
    /**
     * 暂存待办接口
     * @param param
     */
    @POST
    @Path("zcdb")
    @Consumes({"application/xml", "application/json"})
    public Response zcdb(Map<String, Object> param) throws Exception {
        response.setContentType("text/html;charset=UTF-8");

        Map jsonStr = (Map)param.get("_json_params");
        
        if(jsonStr != null){
            AppContext.putThreadContext("THREAD_CONTEXT_JSONSTR_KEY", jsonStr.get("contentData").toString());
        }
        WorkflowBpmContext context = JSONUtil.parseJSONString(jsonStr.get("context").toString(),WorkflowBpmContext.class);
        String masterId = context.getMastrid();
        String _affairId = context.getAffairId();
        // The affair is loaded up front because the form-lock check below compares the lock owner
        // with its member.
        CtpAffair currentAffair = affairManager.get(Long.parseLong(_affairId));
        String contentType  = (String)jsonStr.get("contentType");
        String viewState = (String)jsonStr.get("viewState");
        DataContainer dc = new DataContainer();
        
        CtpContentAllBean contentAll = null;
        if(String.valueOf(1).equals(viewState) || MainbodyType.FORM.getKey() == Integer.valueOf(contentType)){
            // Form bodies are checked for a lock before saving, as in step "0" of preSubmit. A
            // missing lock or one owned by someone else stops the request.
            if(MainbodyType.FORM.getKey() == Integer.valueOf(contentType)){
                //检查表单是否被其他人锁定
                Lock lock = formManager.getLock(Long.parseLong(masterId));
                if(lock != null && lock.getOwner() != currentAffair.getMemberId().longValue()){
                    V3xOrgMember sender = orgManager.getMemberById(lock.getOwner());
                    String errorMsg = sender.getName() + "正在对表单进行编辑!";
                    dc.add("errorMsg", errorMsg);
                    dc.add("success", "false");
                    return ok(dc);
                }else if(lock == null) {
                    String errorMsg = "其他人可能修改了表单数据,请重新打开处理!";
                    dc.add("errorMsg", errorMsg);
                    dc.add("success", "false");
                    return ok(dc);
                }
                
                // 给表单上锁
                formManager.lockFormData(Long.parseLong(masterId), currentAffair.getMemberId(), "WXT");
            }
            try {
                Map<String, String> div = ParamUtil.getJsonDomain("_currentDiv");
                String curDiv = div.get("_currentDiv");
                contentAll  = (CtpContentAllBean)ParamUtil.mapToBean(ParamUtil.getJsonDomain("mainbodyDataDiv_" + curDiv), CtpContentAllBean.class, true);
                String needCheckRule = request.getParameter("needCheckRule");
                if(needCheckRule != null){
                    contentAll.putExtraMap("needCheckRule", needCheckRule);
                }
                // Saves the posted body. The content is then cleared and the title escaped before
                // the metadata is returned.
                ctpMainbodyManager.transContentSaveOrUpdate(contentAll);
                contentAll.setContent("");
                dc.add("success", "true");
                CtpContentAll c = contentAll.toContentAll();
                c.setTitle(Strings.escapeJson(c.getTitle()));
                dc.add("contentAll", c);
                dc.add("sn", (DataContainer)contentAll.getAttr("sn"));
            }catch (Exception e) {
                dc.add("success", "false");
                if(contentAll != null){
                    contentAll.setContent("");
                    CtpContentAll c = contentAll.toContentAll();
                    c.setTitle(Strings.escapeJson(c.getTitle()));
                    dc.add("contentAll", c);
                }
                String errorMsg = "";
                if(e.getMessage() != null){
                    errorMsg = e.getMessage().toString().trim();
                }
                dc.add("errorMsg", errorMsg);
                log.error(e.getMessage(), e);
                return ok(dc);
            }
        }
        
        Long affairId = Strings.isBlank(_affairId)?0L:Long.parseLong(_affairId);
        // The affair is read again by id for the pending-state and agent checks that follow.
        CtpAffair affair = affairManager.get(affairId);

        if (affair == null || affair.getState().intValue() != StateEnum.col_pending.key()) {
        	String msg = ColUtil.getErrorMsgByAffair(affair);
            if (Strings.isNotBlank(msg)) {
            	dc.add("illegalAffairErro", msg);
                return ok(dc);
            }
        }
        Long summaryId = affair.getObjectId();
        ColSummary summary = colManager.getSummaryById(summaryId);

        //代理校验
        String agentMsg = ColUtil.ajaxCheckAgent(affair.getMemberId(), affair.getSubject(), com.rentedex.ctp.common.ModuleType.collaboration);
        if (Strings.isNotBlank(agentMsg)) {
            dc.add("agentMsg", agentMsg);
           return ok(dc); 
        }
        try {        
            // Calls transDoZcdb for the summary and affair. Errors are logged and reported as
            // success "false", and colDelLock always releases the locks afterwards.
            colManager.transDoZcdb(summary, affair);
        } catch (Exception e) {
            log.error("****移动端暂存待办错误：",e);
            dc.add("success", "false");
        }finally{
            colManager.colDelLock(summary, affair);
        }
        return ok(dc);
    }
    /**
     * @param request
     * @param response
     */
    private String checkHttpParamValid(HttpServletRequest request, HttpServletResponse response) {
        response.setContentType("text/html;charset=UTF-8");
        String result = "";
        // Reads the workflow_definition JSON domain. Its workflow_data_flag shows whether the
        // client actually posted workflow data.
        Map<String, String> wfdef = ParamUtil.getJsonDomain("workflow_definition");
        String workflow_data_flag = wfdef.get("workflow_data_flag");
        // A blank flag, or the literal "undefined" or "null" after trimming, counts as missing.
        // For example, " undefined " trims to "undefined" and fails the check.
        if(Strings.isBlank(workflow_data_flag) || "undefined".equals(workflow_data_flag.trim()) || "null".equals(workflow_data_flag.trim())){
            try {
                // The user-facing message is escaped for JavaScript because the caller returns it
                // as integrityCheckErro.
                result = StringEscapeUtils.escapeJavaScript("从前端获取数据失败，请重试！");
            } catch (Exception e) {
                log.error("", e);
            }
            //前端数据缺失时记录请求头信息(不含凭据类请求头)
            Enumeration es = request.getHeaderNames();
            StringBuilder stringBuffer = new StringBuilder();
            if(es != null){
                while(es.hasMoreElements()){
                    Object name = es.nextElement();
                    String headerName = name.toString();
                    if("cookie".equalsIgnoreCase(headerName) || "authorization".equalsIgnoreCase(headerName)){
                        continue;
                    }
                    String header = request.getHeader(headerName);
                    stringBuffer.append(name + ":=" + header + ",");
                }
                log.warn("request header---"+stringBuffer.toString());
                return result;
            }
            
        }
        // Returns an empty string when the flag is present. Callers treat any non-blank value as a
        // failed check.
        return result;
    }
}
