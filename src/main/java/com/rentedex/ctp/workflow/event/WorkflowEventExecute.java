/*
 * Dispatches a workflow engine event to the event beans configured for the process or for the
 * current node. execute drops free flows, simulation runs, blank events and an empty event
 * registry. It then loads the process property: Start and BeforeStart read the template, and Start
 * also copies it into an instance record; other events try the case cache first and fall back to
 * the template. It parses the property, fills a WorkflowEventData from the context, and passes
 * process-level or activity-level settings to executeEvent. executeEvent calls each matching
 * bean's on+event method by reflection and returns the first non-blank alert message.
 * setWfProcessPropertyManager must run before any event reaches the property lookup.
 */
package com.rentedex.ctp.workflow.event;

import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.manager.WFProcessPropertyManager;
import com.rentedex.ctp.workflow.po.WFProcessProperty;
import com.rentedex.ctp.workflow.util.WorkflowEventConstants;
import com.rentedex.ctp.workflow.util.WorkflowUtil;
import com.rentedex.ctp.workflow.vo.WFPropertyBean;

import java.lang.reflect.Method;
import java.util.Map;

import net.brirozo.bpm.engine.wapi.WorkflowBpmContext;

import org.apache.log4j.Logger;
import org.springframework.aop.support.AopUtils;

/**
 * 工作流事件执行工具
 * 
 */
public class WorkflowEventExecute {
    
    private static final Logger LOGGER = Logger.getLogger(WorkflowEventExecute.class);
    
    /**
     * Shared by every call to execute; it stays null until setWfProcessPropertyManager runs, and
     * execute calls it whenever a process id is present.
     */
    private static WFProcessPropertyManager wfProcessPropertyManager;
    
    /**
     * A static setter, so a bean-style configuration step can fill the static field that the
     * static methods use.
     */
    public static void setWfProcessPropertyManager(WFProcessPropertyManager wfProcessPropertyManager) {
        WorkflowEventExecute.wfProcessPropertyManager = wfProcessPropertyManager;
    }

    /**
     * Returns the alert message of the first called bean that gives a non-blank one, otherwise "";
     * any exception is logged and also ends in "".
     */
    public static String execute(String event, WorkflowBpmContext context){
        
        if(context.isFreeFlow()){//协同自由流程
            return "";
        }
        
        // With no beans registered there is nothing to call, so this returns before any cache or
        // database lookup.
        if(WorkflowEventManager.isEmptyEventMangerMap()) {
            LOGGER.info("no event config.");
            return "";
        }
        
        long beginTime = System.currentTimeMillis();
        
        LOGGER.info("事件："+event);
        try {
            if(Strings.isBlank(event)){
                return "";
            }
            if(Strings.isNotBlank(context.getSimulationId())){//仿真运行，不执行事件
                return "";
            }
            
            String processId = null;
            //根据事件判断
            boolean isStart = false;
            // Start and BeforeStart look up by template id, because the instance property is only
            // created further down during Start; every other event uses the running process id.
            if(WorkflowEventConstants.WorkflowEventEnum.Start.name().equals(event) || WorkflowEventConstants.WorkflowEventEnum.BeforeStart.name().equals(event)) {

                processId = context.getProcessTemplateId();
                isStart = true;
            }else {

                processId = context.getProcessId();
            }
            
            // A blank id skips all lookups and reaches the elapsed-time log, then returns "".
            if(Strings.isNotBlank(processId)) {
                
                WFProcessProperty processProperty = null;
                if(isStart) {
                    
                    // A non-numeric id makes Long.parseLong throw NumberFormatException; the outer
                    // catch logs it and the method returns "".
                    processProperty = wfProcessPropertyManager.getTemplateProcessPropertyByProcessId(Long.parseLong(processId));
                    
                    //复制模板流程扩展属性到实例
                    if(processProperty != null && WorkflowEventConstants.WorkflowEventEnum.Start.name().equals(event) ) {
                        
                        // Only Start, not BeforeStart, copies the template property: the clone
                        // gets a fresh id, type 1 and the running process id, so later events can
                        // find it through the case lookup.
                        WFProcessProperty tempProcessProperty = (WFProcessProperty) processProperty.clone();
                        tempProcessProperty.setIdIfNew();
                        tempProcessProperty.setType(1);
                        tempProcessProperty.setProcessId(Long.parseLong(context.getProcessId()));

                        wfProcessPropertyManager.insertProcessProperty(tempProcessProperty);
                    }
                    
                    LOGGER.info("find start event result " + (processProperty != null));
                } else {
                    
                    // The cache is keyed by the request token and the process id; on a miss the
                    // template property is read instead.
                    processProperty = wfProcessPropertyManager.getCaseProcessPropertyFromCache(context.getMatchRequestToken(), processId);

                    if(processProperty == null){
                    	
                    	//实例中未找到时按模板流程属性查找
                    	processProperty = wfProcessPropertyManager.getTemplateProcessPropertyByProcessId(Long.parseLong(processId));
                        
                        //复制模板流程扩展属性到实例
                        if(processProperty != null && WorkflowEventConstants.WorkflowEventEnum.Start.name().equals(event) ) {
                            
                            WFProcessProperty tempProcessProperty = (WFProcessProperty) processProperty.clone();
                            tempProcessProperty.setIdIfNew();
                            tempProcessProperty.setType(1);
                            tempProcessProperty.setProcessId(Long.parseLong(context.getProcessId()));

                            wfProcessPropertyManager.insertProcessProperty(tempProcessProperty);
                    	}
                    }
                    
                    LOGGER.info("find center node event result " + (processProperty != null));
                }
                
                // Neither an instance nor a template property exists, so nothing is configured for
                // this process.
                if(processProperty == null){
                   
                    LOGGER.info("cannot find process property config, the process id is '" + processId + "'");
                    return "";
                }

                WFPropertyBean propertyBean = new WFPropertyBean();
                // The stored JSON value holds both the process-level and the per-activity event
                // settings.
                propertyBean.fromJson(processProperty.getValue());
                
                WorkflowEventData workflowEventData = new WorkflowEventData();
                // A blank business or affair id becomes -1, for example "" gives -1 and "123"
                // gives 123; a non-numeric id throws and is caught below.
                workflowEventData.setSummaryId(Strings.isBlank(context.getBussinessId()) ? -1 : Long.parseLong(context.getBussinessId()));
                workflowEventData.setAffairId(Strings.isBlank(context.getAffairId()) ? -1 : Long.parseLong(context.getAffairId()));
                workflowEventData.setCurrentActivityId(context.getCurrentActivityId());
                //getFormAppId可能为Null
                if(Strings.isNotBlank(context.getFormAppId())) {
                    //appId
                    workflowEventData.setFormApp(context.getFormAppId());
                } else {
                    //formData
                    workflowEventData.setFormApp(context.getFormData());
                }
                workflowEventData.setFormViewOperation(context.getFormViewOperation());
                
                // Form data cached in the context is reused; if it is absent,
                // doInitFormDataForCache is called with an empty rightId and the key is read
                // again, and the result may still be null.
                Map<String, Object> formMap = (Map<String, Object>)context.getBusinessData("CTP_FORM_DATA");
                if(formMap == null){
                    String rightId = "";
                    WorkflowUtil.doInitFormDataForCache(context, context.getFormAppId(),rightId);
                    formMap = (Map<String, Object>)context.getBusinessData("CTP_FORM_DATA");
                }
                workflowEventData.setBusinessData(formMap);
                //业务对象
                workflowEventData.setSummaryObj(context.getAppObject()); 
                workflowEventData.addExtData("EVENT_DATA", processProperty.getEventExt());
                workflowEventData.addBusinessData("attribute", context.getBusinessData("attribute"));
                workflowEventData.addBusinessData("commentContent", context.getBusinessData("commentContent"));
                workflowEventData.setCurrentNodeLast(context.getCurrentNodeLast());

                
                // These eight events are process-level and use the process settings; any other
                // event name is treated as a node event.
                if(WorkflowEventConstants.WorkflowEventEnum.Start.name().equals(event) || 
                    WorkflowEventConstants.WorkflowEventEnum.BeforeStart.name().equals(event) ||
                    WorkflowEventConstants.WorkflowEventEnum.Stop.name().equals(event) ||
                    WorkflowEventConstants.WorkflowEventEnum.BeforeStop.name().equals(event) ||
                    WorkflowEventConstants.WorkflowEventEnum.Cancel.name().equals(event) ||
                    WorkflowEventConstants.WorkflowEventEnum.BeforeCancel.name().equals(event) ||
                    WorkflowEventConstants.WorkflowEventEnum.ProcessFinished.name().equals(event) || 
                    WorkflowEventConstants.WorkflowEventEnum.BeforeProcessFinished.name().equals(event)) {//流程级别处理

                    Map<String, Object> p = propertyBean.getProcessProps();
                    // Returning here skips the elapsed-time log below, which only runs on paths
                    // that call no executeEvent.
                    return executeEvent(event, workflowEventData, p);
                    
                } else {//节点级别处理
                    String activityId = context.getCurrentActivityId();
                    
                    // Activity settings are keyed by the current activity id; a node with no entry
                    // has no events and falls through to "".
                    Map<String, Object> p = propertyBean.getActivityProps().get(activityId);
                    if(p != null){
                    	LOGGER.info("begin to execute node event, node id is " + activityId);
                        return executeEvent(event, workflowEventData, p);
                    }
                }
            }
            
            long endTime = System.currentTimeMillis();
            LOGGER.info("执行外部接口\"on"+event+"\"耗时:" + (endTime - beginTime) + "ms");
        
        }catch (Exception e) {
            
            // Lookup, parsing and number errors all end here, so a failing event never stops the
            // workflow step; the caller just gets "".
            LOGGER.error("执行外部接口出错！", e);
        }
        
        return "";
    }

    /**
     * 按配置调用事件bean的on+event方法，返回第一个非空提示信息
     * @param event
     * @param workflowEventData
     * @param p 
     */
    private static String executeEvent(String event, WorkflowEventData workflowEventData, Map<String, Object> p) {
        // The event name maps straight to a bean method, for example "BeforeStop" gives
        // "onBeforeStop".
        String methodName = "on" + event;
        // The "WorkflowEvent" entry is a JSON string that maps event bean ids to comma-separated
        // lists of event names.
        String workflowEventStr = (String)p.get("WorkflowEvent"); 
        
        // A missing or unparsable configuration gives a null map, and no bean is called.
        Map<String,String> workflowEventMap = (Map<String,String>)JSONUtil.parseJSONString(workflowEventStr);
        if(workflowEventMap == null){
        	return "";
        }

        // Entries are tried in the parsed map's iteration order, and the first non-blank alert
        // message stops the loop, so later beans are not called.
        for(Map.Entry<String,String> entry : workflowEventMap.entrySet()) {
            
            String workflowEventId = entry.getKey();
            
            //高级开发，名称+属性key+顺序
            String[] ids = workflowEventId.split("[_]");
            // For a key such as "TestB34DEE_7_ext1" the base id is "TestB34DEE" and the advance id
            // is "7"; a key with no underscore gives a one-element array holding the whole key.
            String originalEventId = ids[0];
            //高级设置
            if(ids.length >= 3){
                // workflowEventId_advanceId_ext+time   advanceId 用于在后面判断是否需要打开高级设置
                // data中保存advanceId值 通过此值获取advance信息
                workflowEventData.setAdvanceCfgId(ids[1]);
            }
            // The advance id stays set on the shared data object for later entries unless another
            // three-part key overwrites it.
            String workflowEventValue = entry.getValue();
            // The match below is exact and case-sensitive with no trimming, so in "BeforeStop,
            // Stop" only "BeforeStop" can match.
            String[] workflowEventArray = workflowEventValue.split(",");
            for(String workflowEvent : workflowEventArray) {
                
                if(event.equals(workflowEvent)) {
                    
                    // The bean is looked up by the base id first and by the full key only when
                    // that fails.
                    AbstractWorkflowEvent obj = WorkflowEventManager.getEventManager(originalEventId);
                    if(obj == null){
                        LOGGER.info("cannot find spring bean named " + originalEventId + ", and try to find bean named " + workflowEventId);
                        obj = WorkflowEventManager.getEventManager(workflowEventId);
                    }
                    

                    if(obj != null) {
                        try {
                            
                            Method method = null;
                            // Only a public method with exactly one WorkflowEventData parameter
                            // matches.
                            Class[] args = new Class[] {WorkflowEventData.class};

                            // For a CGLIB proxy the method is resolved on the target class but
                            // invoked on the proxy, which subclasses that target, so any advice on
                            // the proxy still applies.
                            if(AopUtils.isCglibProxy(obj)) {
                                
                                method = AopUtils.getTargetClass(obj).getMethod(methodName, args);
                            } else {
                                
                                method = obj.getClass().getMethod(methodName, args);
                            }
                            
                            //事前事件可返回提示信息
                            Object returnValue = method.invoke(obj, workflowEventData);
                            // Only a WorkflowEventResult with a non-blank alert message ends
                            // dispatch; a null result or an empty message lets the loop go on to
                            // the next bean.
                            if(returnValue != null && returnValue instanceof WorkflowEventResult){
                            
                                WorkflowEventResult result = (WorkflowEventResult)returnValue;
                                String alertMessage = result.getAlertMessage();
                                if(Strings.isNotBlank(alertMessage)){
                                    return alertMessage;
                                }
                            }
                            
                        } catch (NoSuchMethodException e) {
                        	
                            // A bean without the method is logged and skipped; the loop goes on.
                            LOGGER.error("Can not find the method [" + methodName + "]", e);
                        } 
                        catch (Exception e) {
                        	
                            LOGGER.error("Execution method [" + methodName + "] failure!", e);
                        }
                    } else {
                        
                        // Neither id resolved to a bean; this is logged and the loop goes on with
                        // the next entry.
                        LOGGER.error("can not find spring bean to execute event."
                        		+ "originalEventId："+originalEventId
                        		+",workflowEventId:"+ workflowEventId);
                    }
                }
                
            }
        }
        
        // No called bean gave a non-blank alert message.
        return "";
    }
}
