/*
 * Exposes a JSON REST endpoint under "worklfowcomponent" that forwards workflow prediction
 * requests to WorkflowPredictionManager and wraps its result with success(). The manager is looked
 * up from AppContext on first use and then kept in an instance field.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.workflow.prediction.manager.WorkflowPredictionManager;
import com.rentedex.ctp.workflow.prediction.vo.WorkflowPredictionProcessVO;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("worklfowcomponent")
@Produces({ MediaType.APPLICATION_JSON })
public class WorkfowComponentResource extends BaseResource {
	
	private WorkflowPredictionManager workflowPredictionManager;
	
	// Fetches the bean on the first call only; later calls return the stored instance.
	private WorkflowPredictionManager getWorkflowPredictionManager() {
		if(workflowPredictionManager == null) {
			workflowPredictionManager = (WorkflowPredictionManager)AppContext.getBean("workflowPredictionManager");
		}
		return workflowPredictionManager;
	}
	
	
	/**
	 * REST 工作流审核预测
	 * @param summaryId:协同ID
	 * @param formDataId:数据ID
	 * @param formId:表单Id
	 * @param templateId:模板ID
	 * @param currentNodeId:当前节点ID
	 * @return WorkflowPredictionProcessVO 
	 * @throws BusinessException 
	 */
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("prediction")
    public Response prediction(@QueryParam("summaryId") String summaryId,@QueryParam("formDataId") String formDataId,
    		@QueryParam("formId") String formId,@QueryParam("templateId") String templateId,@QueryParam("currentNodeId") String currentNodeId) throws BusinessException {

		// Absent query parameters arrive as null and are passed on as null values, under keys
		// matching the query parameter names.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("summaryId", summaryId);
		params.put("formDataId", formDataId);
		params.put("formId", formId);
		params.put("templateId", templateId);
		params.put("currentNodeId", currentNodeId);
		// A BusinessException from the manager is not caught here and propagates to the JAX-RS
		// layer.
		WorkflowPredictionProcessVO processVO = getWorkflowPredictionManager().doPrediction(params);
		
		return success(processVO);
    }
}
