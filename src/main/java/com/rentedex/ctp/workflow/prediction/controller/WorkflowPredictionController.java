/*
 * Serves the workflow prediction page from a Spring MVC request. The prediction handler copies six
 * request parameters into a map, passes it to WorkflowPredictionManager.doPrediction, and puts the
 * result, serialized as JSON, into the showPredictionResult view under predictionProcessVO. The
 * managers are supplied through setters before requests arrive.
 */
package com.rentedex.ctp.workflow.prediction.controller;

import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.prediction.manager.WorkflowPredictionManager;
import com.rentedex.ctp.workflow.prediction.vo.WorkflowPredictionProcessVO;
import com.rentedex.ctp.workflow.simulation.manager.SimulationManager;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.v3x.worktimeset.manager.WorkTimeManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class WorkflowPredictionController extends BaseController {

    private SimulationManager simulationManager;

    private WorkflowApiManager wapi;

    private AffairManager affairManager;

    private OrgManager orgManager;

    private WorkTimeManager workTimeManager;

    private WorkflowPredictionManager workflowPredictionManager;

    public WorkflowPredictionManager getWorkflowPredictionManager() {
        return workflowPredictionManager;
    }

    public void setWorkflowPredictionManager(
            WorkflowPredictionManager workflowPredictionManager) {
        this.workflowPredictionManager = workflowPredictionManager;
    }

    public WorkTimeManager getWorkTimeManager() {
        return workTimeManager;
    }

    public void setWorkTimeManager(WorkTimeManager workTimeManager) {
        this.workTimeManager = workTimeManager;
    }

    public WorkflowApiManager getWapi() {
        return wapi;
    }

    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }

    public SimulationManager getSimulationManager() {
        return simulationManager;
    }

    public void setSimulationManager(SimulationManager simulationManager) {
        this.simulationManager = simulationManager;
    }

    public OrgManager getOrgManager() {
        return orgManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public AffairManager getAffairManager() {
        return affairManager;
    }

    public void setAffairManager(AffairManager affairManager) {
        this.affairManager = affairManager;
    }

    public ModelAndView prediction(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ModelAndView modelAndView = new ModelAndView(
                "common/workflow/prediction/showPredictionResult");
        // A parameter missing from the request comes back as null and is stored as a null value in
        // the map.
        String summaryId = request.getParameter("summaryId");
        String formDataId = request.getParameter("formDataId");
        String formId = request.getParameter("formId");
        String templateId = request.getParameter("templateId");
        String processId = request.getParameter("processId");
        String currentNodeId = request.getParameter("currentNodeId");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("summaryId", summaryId);
        params.put("formDataId", formDataId);
        params.put("formId", formId);
        params.put("templateId", templateId);
        params.put("processId", processId);
        params.put("currentNodeId", currentNodeId);

        // Any exception from the prediction propagates out of the handler, since the method
        // declares throws Exception.
        WorkflowPredictionProcessVO processVO = workflowPredictionManager
                .doPrediction(params);
        // The view gets a JSON string, not the object, so the page must parse it itself.
        modelAndView
                .addObject("predictionProcessVO", JSONUtil.toJSONString(processVO));
        return modelAndView;
    }
}
