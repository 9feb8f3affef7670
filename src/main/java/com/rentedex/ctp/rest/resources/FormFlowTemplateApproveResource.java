/*
 * Exposes POST endpoints under templateApprove for template-approval workflows, each answering
 * with an envelope {status: true, message: …}. findDealWithInfo reads ids from the posted map,
 * loads the affair, and fetches processed approval data. If the affair exists, it marks the affair
 * read and adds display fields to that data. dealWithApproveWorkFlowInfo passes the whole posted
 * body to the approval manager and wraps its map.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.batch.bo.CtpTemplateVersionBO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.template.manager.TemplateApproveManager;
import com.rentedex.ctp.util.Datetimes;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("templateApprove")
@Produces({MediaType.APPLICATION_JSON})
public class FormFlowTemplateApproveResource extends BaseResource {
    private static Log LOGGER = LogFactory.getLog(FormFlowTemplateApproveResource.class);

    @Context
    private HttpServletRequest request;
    @Context
    private HttpServletResponse response;

    private TemplateApproveManager templateApproveManager;
    private AffairManager affairManager;

    // Both managers are fetched by bean name from the application context at construction rather
    // than injected by JAX-RS.
    public FormFlowTemplateApproveResource() {
        this.templateApproveManager = (TemplateApproveManager) AppContext.getBean("templateApproveManager");
        this.affairManager = (AffairManager) AppContext.getBean("affairManager");
    }

    /**
     * 获取流程数据
     */
    @POST
    @Path("findDealWithInfo")
    public Response findDealWithInfo(Map<String, String> pageMap) throws BusinessException {
        String objectId = pageMap.get("objectId");
        // affairId must be a numeric string, since Long.valueOf on a missing or non-numeric value
        // throws NumberFormatException before any lookup runs.
        String affairId = pageMap.get("affairId");
        // The posted formId is returned to the caller under the key approveId.
        String approveDetailsId = pageMap.get("formId");
        String templateId = pageMap.get("templateId");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("templateApproveId", objectId);
        String title = "";
        CtpAffair nowAffair = affairManager.get(Long.valueOf(affairId));
        // The approval query is keyed only by objectId, passed as templateApproveId; affairId and
        // templateId are not used to select it.
        Map<String, Object> result = templateApproveManager.findProcessedWorkFlowApprove(map);
        // State 3 is a default that survives only when the affair exists but updateAffairHaveRead
        // returns null; otherwise the refreshed affair's state replaces it.
        result.put("state", 3);
        // A missing affair returns early with isDelete true and a localized message, so subject,
        // version and the id echoes are absent from that response.
        if (nowAffair == null) {
            result.put("isDelete", true);
            result.put("error_msg", ResourceUtil.getString("approve.template.approver.version.deleteinfo.js"));
            Map<String, Object> deletedData = new HashMap<String, Object>();
            deletedData.put("status", true);
            deletedData.put("message", result);
            return ok(deletedData);
        } else {
            CtpAffair newAffair = templateApproveManager.updateAffairHaveRead(Long.valueOf(affairId));
            if (newAffair != null) {
                result.put("state", newAffair.getState());
            }
        }
        result.put("isDelete", false);
        // The manager's result must hold a CtpTemplateVersionBO under templateApprovePO; a missing
        // entry makes the next line throw NullPointerException.
        CtpTemplateVersionBO workBo = (CtpTemplateVersionBO) result.get("templateApprovePO");
        // The approve name is joined directly to the creation time formatted as yyyy-MM-dd HH:mm,
        // with no separator between them.
        title = workBo.getApproveName() + Datetimes.format(workBo.getCreateDate(), "yyyy-MM-dd HH:mm");
        result.put("subject", title);
        result.put("approveId", approveDetailsId);
        result.put("affairId", affairId);
        result.put("templateIdHistory", templateId);
        result.put("showSubject", true);
        result.put("version", workBo.getVersion());
        result.put("releaseTime", workBo.getReleaseTime());
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("status", true);
        data.put("message", result);
        return ok(data);
    }


    @POST
    @Path("dealWithApproveWorkFlowInfo")
    public Response dealWithApproveWorkFlowInfo(Map<String, Object> pageMap) throws BusinessException {
        // Any BusinessException from the manager propagates out of the resource instead of being
        // wrapped with status true.
        Map<String, Object> map = templateApproveManager.dealWithApproveWorkFlowInfo(pageMap);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("status", true);
        data.put("message", map);
        return ok(data);
    }

}
