/*
 * Stand-in for the official-document application (公文, plug-in "edoc"), which is not in this build: the bean
 * "edocApi" that the form designer and the form, workflow and portal code ask. It holds no documents, document
 * elements, templates or opinions, so its look-ups answer none; an element's name is its language resource, the
 * official-document categories are those of ApplicationCategoryEnum, and sending a document is refused.
 */
package com.rentedex.apps.edoc.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.edoc.bo.EdocElementBO;
import com.rentedex.apps.edoc.bo.EdocOptionBO;
import com.rentedex.apps.edoc.bo.EdocSummaryBO;
import com.rentedex.apps.edoc.bo.GovdocTemplateBO;
import com.rentedex.apps.edoc.constants.EdocConstant;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.XMLCoder;

public class EdocApiImpl implements EdocApi {

    @Override
    public boolean isEdoc(Integer appType) {
        if (appType == null) {
            return false;
        }
        ApplicationCategoryEnum app = ApplicationCategoryEnum.valueOf(appType.intValue());
        return app != null && (app.name().startsWith("edoc") || app.name().startsWith("govdoc"));
    }

    @Override
    public EdocSummaryBO getEdocSummary(Long summaryId) {
        return null;
    }

    @Override
    public void transSendColl(EdocConstant.SendType sendType, Long templateId, Long senderId, Long formRecordId,
            Long parentSummaryId, Long contentId) throws BusinessException {
        throw new BusinessException("the official-document application is not installed");
    }

    @Override
    public ColSummary getColSummaryByEdocSummary(String summaryXml) {
        if (Strings.isBlank(summaryXml)) {
            return null;
        }
        Object summary = XMLCoder.decoder(summaryXml);
        return summary instanceof ColSummary ? (ColSummary) summary : null;
    }

    @Override
    public List<EdocElementBO> findAllEdocElements(Long accountId) {
        return new ArrayList<EdocElementBO>();
    }

    @Override
    public String getGovDocElementName(String i18nKey, String code) {
        return Strings.isBlank(i18nKey) ? code : ResourceUtil.getString(i18nKey);
    }

    @Override
    public List<GovdocTemplateBO> findTemplateByType(Integer type) {
        return new ArrayList<GovdocTemplateBO>();
    }

    @Override
    public List<Map<String, Object>> findDepAuthListByTemplateId(Long templateId) {
        return new ArrayList<Map<String, Object>>();
    }

    @Override
    public List<Map<String, Object>> getGovdocContentType(ModuleType moduleType) {
        return new ArrayList<Map<String, Object>>();
    }

    @Override
    public Map<String, Object> getEdocOpinionsMap(EdocOptionBO option) {
        return Collections.emptyMap();
    }

    @Override
    public List<String> getEdocPermissions(CtpAffair affair) {
        return new ArrayList<String>();
    }

    @Override
    public List<Map<String, Object>> getFormMarkList(Map<String, Object> params) {
        return new ArrayList<Map<String, Object>>();
    }

    @Override
    public Map<String, Object> getFormMarkDisplayValue(Map<String, Object> params) {
        return Collections.emptyMap();
    }

    @Override
    public boolean isEdocSendToUnitEdit(Long accountId) {
        return false;
    }

    @Override
    public String[] getOrgTeamPuisneAccount(Long teamId) {
        return new String[0];
    }

    @Override
    public void saveGovdocExtendAndSort() {
    }
}
