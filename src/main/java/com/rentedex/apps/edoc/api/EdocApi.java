package com.rentedex.apps.edoc.api;

import java.util.List;
import java.util.Map;

import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.edoc.bo.EdocElementBO;
import com.rentedex.apps.edoc.constants.EdocConstant;
import com.rentedex.apps.edoc.bo.EdocOptionBO;
import com.rentedex.apps.edoc.bo.EdocSummaryBO;
import com.rentedex.apps.edoc.bo.GovdocTemplateBO;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;

/**
 * What other modules read of the official documents (公文, bean "edocApi", plug-in "edoc").
 */
public interface EdocApi {

    /** whether the application category (ApplicationCategoryEnum key) is one of the official documents */
    boolean isEdoc(Integer appType) throws BusinessException;

    EdocSummaryBO getEdocSummary(Long summaryId) throws BusinessException;

    /** sends a document from a template for the sender, with the form record as its data and body */
    void transSendColl(EdocConstant.SendType sendType, Long templateId, Long senderId, Long formRecordId,
            Long parentSummaryId, Long contentId) throws BusinessException;

    /** the flow settings of a document template, read from the template's summary XML */
    ColSummary getColSummaryByEdocSummary(String summaryXml) throws BusinessException;

    List<EdocElementBO> findAllEdocElements(Long accountId) throws BusinessException;

    /** the name of a document element shown to the user */
    String getGovDocElementName(String i18nKey, String code) throws BusinessException;

    List<GovdocTemplateBO> findTemplateByType(Integer type) throws BusinessException;

    List<Map<String, Object>> findDepAuthListByTemplateId(Long templateId) throws BusinessException;

    List<Map<String, Object>> getGovdocContentType(ModuleType moduleType) throws BusinessException;

    Map<String, Object> getEdocOpinionsMap(EdocOptionBO option) throws BusinessException;

    List<String> getEdocPermissions(CtpAffair affair) throws BusinessException;

    List<Map<String, Object>> getFormMarkList(Map<String, Object> params) throws BusinessException;

    Map<String, Object> getFormMarkDisplayValue(Map<String, Object> params) throws BusinessException;

    /** whether documents sent to a unit may be edited, for that unit */
    boolean isEdocSendToUnitEdit(Long accountId);

    /** the unit ids under an organisation team */
    String[] getOrgTeamPuisneAccount(Long teamId);

    void saveGovdocExtendAndSort() throws BusinessException;
}
