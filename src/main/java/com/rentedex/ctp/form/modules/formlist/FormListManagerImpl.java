package com.rentedex.ctp.form.modules.formlist;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.form.po.GovdocFormDefault;
import com.rentedex.ctp.form.vo.FormTreeNode;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.util.FlipInfo;
import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import org.dom4j.Element;
import java.util.HashMap;
import java.util.ArrayList;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.service.FormManager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.engin.manager.FormDefinitionManager;
import com.rentedex.ctp.form.modules.engin.manager.FormOwnerManager;
import com.rentedex.ctp.form.modules.engin.manager.FormResourceManager;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormOwnerDAO;
import com.rentedex.ctp.form.service.FormCache.FormCacheType;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormUpgradeManager;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;

/**
 * The form list of the designers ("formListManager"): the forms (form_definition with their form_owner row) of
 * the current user ("myForm") or unit ("accountForm"), filtered as FormDefinitionDAO.selectByFlipInfo reads, and
 * the form categories of the login unit as a tree (id, pId, name) for the unit's form list; dropping forms and
 * handing them to another owner; over ajax the form upgrade (transUpgrade), reloading cached forms (updateFormCache)
 * and the sub table lines a form shows at once (setOnceShowSubLineSize, kept in the form's extensions).
 * The other methods throw UnsupportedOperationException naming the method: their callers by name are other
 * receivers (getFlowTemplateList, isFormOwner, saveFormDatasetAuth), methods nothing calls (getUnFlowFormBindList
 * of FormManager; govdovForm, setDefaultGovdocForm of FormApi4Cap3Impl and FormCacheManager's official-document
 * forms; transUpgrade of a chosen version, of which only the V5 upgrade is in the build), or the preset form
 * packages of PrepareFormSystemInitializer (handleForm, readPakParamXml), of which none ship.
 */
public class FormListManagerImpl implements FormListManager {

    private FormDefinitionDAO formDefinitionDAO;
    private FormManager formManager;

    public void setFormDefinitionDAO(FormDefinitionDAO formDefinitionDAO) {
        this.formDefinitionDAO = formDefinitionDAO;
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    private FormOwnerManager formOwnerManager;
    private FormResourceManager formResourceManager;
    private FormDefinitionManager formDefinitionManager;
    private FormCacheManager formCacheManager;
    private TemplateManager templateManager;
    private WorkflowApiManager wapi;
    private AppLogManager appLogManager;
    private FormOwnerDAO formOwnerDAO;
    private FormUpgradeManager formUpgradeManager;

    public void setFormUpgradeManager(FormUpgradeManager formUpgradeManager) {
        this.formUpgradeManager = formUpgradeManager;
    }

    public void setFormOwnerDAO(FormOwnerDAO formOwnerDAO) {
        this.formOwnerDAO = formOwnerDAO;
    }

    public void setFormOwnerManager(FormOwnerManager formOwnerManager) {
        this.formOwnerManager = formOwnerManager;
    }

    public void setFormResourceManager(FormResourceManager formResourceManager) {
        this.formResourceManager = formResourceManager;
    }

    public void setFormDefinitionManager(FormDefinitionManager formDefinitionManager) {
        this.formDefinitionManager = formDefinitionManager;
    }

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }

    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }

    @Override
    public FlipInfo designFormshow(FlipInfo flipInfo, Map<String, Object> query) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : query.entrySet()) {
            if (e.getValue() != null && !"property".equals(e.getKey())) {
                params.put(e.getKey(), e.getValue());
            }
        }
        Object property = query.get("property");
        if ("myForm".equals(property)) {
            params.put("ownerId", AppContext.currentUserId());
        } else if ("accountForm".equals(property)) {
            params.put("orgAccountId", AppContext.currentAccountId());
        }
        flipInfo.setData(formDefinitionDAO.selectByFlipInfo(flipInfo, params));
        return flipInfo;
    }

    @Override
    public void govdovForm(V3xOrgMember orgMember) throws BusinessException {
        throw new UnsupportedOperationException("govdovForm");
    }

    @Override
    public String checkForm(String formId) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("checkForm");
    }

    @Override
    public boolean hasGovdocFormByAccountId(Long accountId) throws BusinessException {
        throw new UnsupportedOperationException("hasGovdocFormByAccountId");
    }

    @Override
    public boolean setDefaultGovdocForm(GovdocFormDefault defaultForm) throws BusinessException {
        throw new UnsupportedOperationException("setDefaultGovdocForm");
    }

    @Override
    public Map<String, Object> govdovForm(V3XFile auditFormFile, File verfiyInfopathFile, long currentAccount, String info2, long insPkg, String packagePath, int policy, long userId) throws BusinessException {
        throw new UnsupportedOperationException("govdovForm");
    }

    @Override
    public String[] getInfopath(Long formId) throws BusinessException {
        throw new UnsupportedOperationException("getInfopath");
    }

    @Override
    public String[] exportForm(String formid) throws Exception {
        throw new UnsupportedOperationException("exportForm");
    }

    @Override
    public Map<String, Object> importForm(Long fileId, String formName) throws BusinessException {
        throw new UnsupportedOperationException("importForm");
    }

    @Override
    public Element readPakParamXml(File paramXMLFile, File pakFile) throws Exception {
        throw new UnsupportedOperationException("readPakParamXml");
    }

    @Override
    public Map<String, Object> handleForm(File paramFile, Element root, String packPath, boolean isOverride) throws BusinessException {
        throw new UnsupportedOperationException("handleForm");
    }

    @Override
    public Map<String, Object> checkInfopath(Long fileId, String info2, int importPolicy, long currentAccount) throws BusinessException {
        throw new UnsupportedOperationException("checkInfopath");
    }

    @Override
    public List<FormTreeNode> getUnFlowFormBindList(Map<String, Object> query) throws BusinessException {
        throw new UnsupportedOperationException("getUnFlowFormBindList");
    }

    @Override
    public List<Map<String, Object>> getFormCategoryListByMyAccount(Map<String, String> query) throws BusinessException {
        List<Map<String, Object>> tree = new ArrayList<Map<String, Object>>();
        for (CtpTemplateCategory category : formManager.getFormCategoryListByMyAccount()) {
            Map<String, Object> node = new HashMap<String, Object>();
            node.put("id", String.valueOf(category.getId()));
            node.put("pId", String.valueOf(category.getParentId()));
            node.put("name", category.getName());
            tree.add(node);
        }
        return tree;
    }

    /**
     * Hands the forms of ids (comma separated) to ownerId of unit accountId (the order both callers pass them in):
     * their form_owner rows and the cached forms. "true", or "false" when a form of ids is nowhere.
     */
    @Override
    public String changeOwner(String ids, Long accountId, Long ownerId) throws BusinessException {
        boolean all = true;
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            Long formId = Long.valueOf(id.trim());
            List<FormOwner> owners = formOwnerDAO.selectByFormId(formId);
            FormBean form = formCacheManager.getForm(formId);
            if ((owners == null || owners.isEmpty()) && form == null) {
                all = false;
                continue;
            }
            if (owners != null) {
                for (FormOwner owner : owners) {
                    owner.setOwnerId(ownerId);
                    owner.setOrgAccountId(accountId);
                }
                formOwnerDAO.update(owners);
            }
            if (form != null) {
                form.setOwnerId(ownerId);
                form.setOwnerAccountId(accountId);
                formCacheManager.addFormBean(formId, form);
            }
        }
        return String.valueOf(all);
    }

    @Override
    public FlipInfo getFlowTemplateList(FlipInfo fInfo, Map<String, Object> queryMap) throws BusinessException {
        throw new UnsupportedOperationException("getFlowTemplateList");
    }

    @Override
    public boolean checkCategorys(Long categoryId) throws BusinessException {
        return !formDefinitionDAO.selectByCategoryId(categoryId).isEmpty();
    }

    /**
     * Drops the forms of ids (comma separated) as the form list's deleteForm does: owner row, resources and
     * definition, the cached form, its templates with their auths and workflows, and one log line a form.
     */
    @Override
    public boolean deleteForms(String ids) throws BusinessException {
        User user = AppContext.getCurrentUser();
        List<FormDefinition> definitions = new ArrayList<FormDefinition>();
        List<String[]> labels = new ArrayList<String[]>();
        List<Long> formIds = new ArrayList<Long>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            Long formId = Long.valueOf(id.trim());
            formIds.add(formId);
            formOwnerManager.deleteOwnerByFormId(formId);
            formResourceManager.deleteByFormId(formId);
            FormDefinition definition = formDefinitionManager.selectById(formId);
            if (definition != null) {
                definitions.add(definition);
            }
            FormBean form = formCacheManager.getForm(formId);
            labels.add(new String[] {user.getName(), form == null ? String.valueOf(formId) : form.getFormName()});
        }
        formDefinitionManager.delete(definitions);
        appLogManager.insertLogs(user, AppLogAction.Form_Delete, labels);
        for (Long formId : formIds) {
            formCacheManager.removeFormBean(formId);
            List<CtpTemplate> templates = templateManager.getCtpTemplates(formId, false);
            if (templates == null) {
                continue;
            }
            for (CtpTemplate template : templates) {
                templateManager.deleteCtpTemplate(template.getId());
                List<CtpTemplateAuth> auths = templateManager.getCtpTemplateAuths(template.getId(), ModuleType.collaboration.getKey());
                if (auths != null) {
                    for (CtpTemplateAuth auth : auths) {
                        templateManager.deleteCtpTemplateAuth(auth);
                    }
                }
                wapi.deleteWorkflowTemplate(template.getWorkflowId());
            }
        }
        return true;
    }

    @Override
    public boolean disableForms(String ids) throws BusinessException {
        throw new UnsupportedOperationException("disableForms");
    }

    @Override
    public boolean releaseForms(String ids) throws BusinessException {
        throw new UnsupportedOperationException("releaseForms");
    }

    @Override
    public String ableForms(String ids) throws BusinessException {
        throw new UnsupportedOperationException("ableForms");
    }

    @Override
    public boolean isFormOwner(String ids) throws BusinessException {
        throw new UnsupportedOperationException("isFormOwner");
    }

    @Override
    public void saveFormDataset(List datasets) throws BusinessException {
        throw new UnsupportedOperationException("saveFormDataset");
    }

    @Override
    public List<String> checkFormDatasetExists(List fields) throws BusinessException {
        throw new UnsupportedOperationException("checkFormDatasetExists");
    }

    @Override
    public List<String> checkFormDatasetExistsAuth(List fields) throws BusinessException {
        throw new UnsupportedOperationException("checkFormDatasetExistsAuth");
    }

    @Override
    public void saveFormDatasetAuth(List addFields, List updateFields) throws BusinessException {
        throw new UnsupportedOperationException("saveFormDatasetAuth");
    }

    @Override
    public FlipInfo getUnflowList(FlipInfo fInfo, Map<String, Object> query) throws BusinessException {
        throw new UnsupportedOperationException("getUnflowList");
    }

    @Override
    public String beforeViewOneRecord(Long id) throws BusinessException {
        throw new UnsupportedOperationException("beforeViewOneRecord");
    }

    @Override
    public void transUpgrade() throws Exception {
        formUpgradeManager.transUpgrade();
    }

    @Override
    public void transUpgrade(int selVersion) throws Exception {
        throw new UnsupportedOperationException("transUpgrade");
    }

    @Override
    public Map<String, Object> transUpdateCustomName(Map<String, Object> nameMap, boolean includingMasterTable) throws Exception {
        throw new UnsupportedOperationException("transUpdateCustomName");
    }

    @Override
    public Map<String, Object> transUpdateCustomName(String type, String serverId, boolean includingMasterTable) throws Exception {
        throw new UnsupportedOperationException("transUpdateCustomName");
    }

    @Override
    public void updateFormCache(String formids) throws BusinessException {
        for (String formId : formids.split(",")) {
            formCacheManager.initForm(Long.parseLong(formId.trim()));
        }
    }

    @Override
    public Map<String, Object> getDataDictionary(Long formId) throws BusinessException {
        throw new UnsupportedOperationException("getDataDictionary");
    }

    @Override
    public Map<String, Object> workflowExport(String processId, String caseId) throws BusinessException, SQLException {
        throw new UnsupportedOperationException("workflowExport");
    }

    @Override
    public Map<String, Object> setOnceShowSubLineSize(String formCode, String size) throws BusinessException {
        int lineSize = Integer.parseInt(size);
        for (String formId : formCode.split(",")) {
            FormBean form = formCacheManager.getForm(Long.parseLong(formId.trim()));
            if (form != null) {
                form.setOnceShowSubLineSize(lineSize);
                FormDefinition definition = formDefinitionDAO.selectById(form.getId());
                definition.setExtensionsInfo(form.getExtendInfo());
                formDefinitionDAO.update(definition);
            }
        }
        Map<String, Object> changed = new HashMap<String, Object>();
        changed.put("size", lineSize);
        changed.put("formIds", formCode);
        formCacheManager.sendNotification(changed, FormCacheType.Change_showSubLineSize);
        return changed;
    }

    @Override
    public boolean setDefaultGovdocForm(String formAppid, int formtypes,String fileUrl, String accountId) throws BusinessException {
        throw new UnsupportedOperationException("setDefaultGovdocForm");
    }

    @Override
    public boolean setDefaultGovdocForm(String userId,int formType,String accountId,String formSubType,Integer sort) throws BusinessException {
        throw new UnsupportedOperationException("setDefaultGovdocForm");
    }
}
