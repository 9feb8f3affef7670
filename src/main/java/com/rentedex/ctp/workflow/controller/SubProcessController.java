/*
 * Serves three sub-process pages of the workflow designer. Each one fills a ModelAndView from
 * request parameters and from lists fetched through the injected SubProcessManager, which must be
 * set through its setter before any handler runs. editSubProcessSetting and selectTemplate both
 * load the templates of one form: the first only counts them, while the second filters and renames
 * them for display. viewRelateFlow lists the sub-processes running under one node of a main
 * process and also hands that list to the page as JSON.
 */
package com.rentedex.ctp.workflow.controller;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.designer.WorkFlowBaseController;
import com.rentedex.ctp.workflow.manager.SubProcessManager;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.po.SubProcessRunning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class SubProcessController extends WorkFlowBaseController {

    private SubProcessManager subProcessManager;

    /**
     * formId is parsed with Long.parseLong, so a missing or non-numeric value ends in
     * NumberFormatException. A blank oldProcessTemplateId falls back to templateId, which is 0
     * when absent.
     */
    public ModelAndView editSubProcessSetting(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("ctp/workflow/workflowEditSubProcess");
        String formId = request.getParameter("formId");
        Long templateId = ReqUtil.getLong(request, "templateId", 0L);
        String oldProcessTemplateId = ReqUtil.getString(request, "oldProcessTemplateId", "");
        if(Strings.isBlank(oldProcessTemplateId)){
        	oldProcessTemplateId = String.valueOf(templateId);
        }
        mav.addObject("oldProcessTemplateId", oldProcessTemplateId);
        mav.addObject("formId", formId);
        List<ProcessTemplete> teList = subProcessManager.getProcessTemplateList(true, Long.valueOf(Long.parseLong(formId)));
        // This count is passed to the page. It is 1 when no templates exist, the full count when
        // templateId is 0, one fewer when templateId matches a listed template, and still 1
        // otherwise. For example, with 4 templates and a matching templateId the result is 3.
        int maxNewflowNum = 1;
        if (teList != null && teList.size() > 0) {
            if (templateId.equals(0L)) {
                maxNewflowNum = teList.size();
            } else {
                for (ProcessTemplete template : teList) {
                    if (template.getId().equals(templateId)) {
                        maxNewflowNum = teList.size() - 1;
                        break;
                    }
                }
            }
        }
        mav.addObject("maxNewflowNum", maxNewflowNum);
        return mav;
    }

    public ModelAndView selectTemplate(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("ctp/workflow/workflowSelectTemplate");
        String formIdString = request.getParameter("formId");
        String oldProcessTemplateId = ReqUtil.getString(request, "oldProcessTemplateId", "");
        
        String currentFormTempleteId = request.getParameter("currentFormTempleteId");
        // A blank request value falls back to the session attribute of the same name, which may
        // itself be null.
        if (currentFormTempleteId == null || "".equals(currentFormTempleteId.trim())) {
            currentFormTempleteId = (String) request.getSession().getAttribute("currentFormTempleteId");
        }
        String subProcessTempleteId = request.getParameter("subProcessTempleteId");
        List<ProcessTemplete> templateList = subProcessManager.getProcessTemplateList(true, Long.valueOf(Long.parseLong(formIdString)));
        if (templateList != null && templateList.size() > 0) {
        	List<ProcessTemplete> oldList = templateList;
        	templateList = new  LinkedList<ProcessTemplete>();
            Map<Long, ProcessTemplete> templeteMap = new HashMap<Long, ProcessTemplete>(oldList.size());
            // These are the ids to hide: the template being edited and, if that template records
            // an older template id, that older one too.
            Set<String> myRelationIds = new HashSet<String>();
            myRelationIds.add(oldProcessTemplateId);
            for(ProcessTemplete templete : oldList) {
            	if(oldProcessTemplateId.equals(templete.getId().toString())) {
            		if(templete.getOldTemplateId() != null) {
            			myRelationIds.add(String.valueOf(templete.getOldTemplateId()));
            		}
            	}
            }
        	for(ProcessTemplete templete : oldList) {
        		String temId = templete.getId().toString();
        		if(myRelationIds.contains(temId)) {
        			continue;
        		}
        		templeteMap.put(templete.getId(), templete);
        		templateList.add(templete);
        	}
        	// A template that points at a kept template through getOldTemplateId is folded into
        	// it: the kept entry takes the newer name and the newer entry leaves the list. For
        	// example, A(id 1), B(id 2, old 1) and C(id 3) with oldProcessTemplateId 3 keep A and
        	// B, then A takes B's name and B is dropped, leaving [A].
        	for(ProcessTemplete templete : oldList) {
            	ProcessTemplete old = templeteMap.get(templete.getOldTemplateId());
            	if(old != null) {
            		old.setProcessName(templete.getProcessName());
            		templateList.remove(templete);
            	}
            	// Templates in state 2 are removed regardless of the step above; remove does
            	// nothing if the template is no longer listed.
            	if(templete.getState() == 2) {
            		templateList.remove(templete);
            	}
            }
        }
        modelAndView.addObject("currentFormTempleteId", currentFormTempleteId);
        modelAndView.addObject("subProcessTempleteId", subProcessTempleteId);
        modelAndView.addObject("templateList", templateList);
        return modelAndView;
    }

    public ModelAndView viewRelateFlow(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView("ctp/workflow/workflowViewRelateFlow");
        String nodeId = request.getParameter("nodeId");
        String processId = request.getParameter("processId");
        String appName = ReqUtil.getString(request, "appName");
        boolean isHistoryFlag = ReqUtil.getBoolean(request, "isHistoryFlag", false);
        List<SubProcessRunning> subList = null;
        List<String> nodeIdList = new ArrayList<String>(1);
        nodeIdList.add(nodeId);
        // The single node id is wrapped in a one-element list because the manager call takes a
        // list of node ids.
        subList = subProcessManager.getSubProcessRunningListByMainProcessId(processId, nodeIdList, true,false);
        modelAndView.addObject("processId", processId);
        modelAndView.addObject("subList", subList);
        modelAndView.addObject("appName", appName);
        String subListJson = JSONUtil.toJSONString(subList);
        // An empty serialization becomes "[]", so the page gets an empty array literal instead of
        // blank text.
        if (subListJson == null || "".equals(subListJson.trim())) {
            subListJson = "[]";
        }
        modelAndView.addObject("commonTrue", ResourceUtil.getString("common.true"));
        modelAndView.addObject("commonFalse", ResourceUtil.getString("common.false"));
        modelAndView.addObject("subListJson", subListJson);
        modelAndView.addObject("isHistoryFlag", String.valueOf(isHistoryFlag));
        return modelAndView;
    }

    public SubProcessManager getSubProcessManager() {
        return subProcessManager;
    }

    public void setSubProcessManager(SubProcessManager subProcessManager) {
        this.subProcessManager = subProcessManager;
    }
}
