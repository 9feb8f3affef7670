package com.rentedex.ctp.report.engine.api.interfaces;

import com.rentedex.cap4.template.constant.CAPBusinessEnum;
import com.rentedex.cap4.template.po.CAPBusinessTemplate;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.util.DBAgent;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;

/**
 * The custom templates of a report design: the CAP4 business templates (CAP_BUSINESS_TEMPLATE) whose path is the
 * design id, one a client (PC, MOBILE). As the report engine calls it, the third argument of hasCustomTemplate and
 * the second of getReportTemplateConfig carry the design type (QUERY: query template, any other: statistics
 * template), and the fourth of hasCustomTemplate the client.
 */
public class CapTemplateApiImpl implements CapTemplateApi {

    @Override
    public boolean hasCustomTemplate(Long appId, Long templateId, String platform, String interactSystemFlag) {
        String hql = "select count(*) from CAPBusinessTemplate where pathId = :pathId and templateType = :templateType"
                + " and client = :client and state = :state";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pathId", templateId);
        params.put("templateType", templateType(platform));
        params.put("client", CAPBusinessEnum.Platform.valueOf(interactSystemFlag).getType());
        params.put("state", CAPBusinessEnum.State.ENABLE.getState());
        return DBAgent.count(hql, params) > 0;
    }

    /** copies the templates of the design templateId to the design saved as new (its id comes third) */
    @Override
    public void reportTemplateSaveAsNew(Long appId, Long templateId, Long userId, String newName) throws BusinessException {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (CAPBusinessTemplate template : templates(templateId)) {
            CAPBusinessTemplate copy = new CAPBusinessTemplate();
            BeanUtils.copyProperties(template, copy);
            copy.setNewId();
            copy.setPathId(userId);
            copy.setCreateMember(AppContext.currentUserId());
            copy.setCreateDate(now);
            copy.setModifyMember(null);
            copy.setModifyDate(null);
            DBAgent.save(copy);
        }
    }

    /** goodId: the goods of the PC template of the design, mGoodId: of its mobile template */
    @Override
    public Map<String, Object> getReportTemplateConfig(Long moduleId, String platform) throws BusinessException {
        Map<String, Object> config = new HashMap<String, Object>();
        for (CAPBusinessTemplate template : templates(moduleId)) {
            if (template.getTemplateType() != null && template.getTemplateType().intValue() == templateType(platform)) {
                boolean mobile = template.getClient() != null && template.getClient().intValue() == CAPBusinessEnum.Platform.MOBILE.getType();
                config.put(mobile ? "mGoodId" : "goodId", template.getGoodId());
            }
        }
        return config;
    }

    private static int templateType(String designType) {
        return ReportConstants.DesignType.QUERY.name().equals(designType) ? CAPBusinessEnum.TemplateType.TP_QUERY.getType()
                : CAPBusinessEnum.TemplateType.TP_CACL.getType();
    }

    @SuppressWarnings("unchecked")
    private static List<CAPBusinessTemplate> templates(Long pathId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pathId", pathId);
        return DBAgent.find("from CAPBusinessTemplate where pathId = :pathId", params);
    }
}
