/*
 * Serves a JSON POST endpoint that returns the report templates under one category. The categoryId
 * path value goes to the template manager. The manager's list of maps is wrapped under the key
 * templateReports and returned through the inherited ok helper.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.manager.RentedexReportTemplateManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * <p/>
 * 
 * 报表相关
 * 
 * <p/>
 */
@Path("report")
@Produces(MediaType.APPLICATION_JSON)
public class ReportResource extends BaseResource {
	private RentedexReportTemplateManager rentedexReportTemplateManager;
	
	@POST
	@Path("reportShow/{categoryId}")
	public Response getReportTemplates(@PathParam("categoryId") long categoryId)
			throws BusinessException {
	  List<Map<String, Object>> treeVo = this.getRentedexReportTemplateManager().getReportTemplateByPid(categoryId);
	  Map<String, Object> result = new HashMap<String, Object>();
        result.put("templateReports", treeVo);
		return ok(result);
	}
	
	public RentedexReportTemplateManager getRentedexReportTemplateManager() {
		if(rentedexReportTemplateManager == null){
			// The manager bean is looked up on first call and cached in the field, so later calls
			// skip the context lookup.
			rentedexReportTemplateManager = (RentedexReportTemplateManager)AppContext.getBean("rentedexReportTemplateManager");
		}
		return rentedexReportTemplateManager;
	}
}
