package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.mainbody.MainbodyManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseTemplateRole;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.BusinessConfigBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormOwnerDAO;
import com.rentedex.ctp.form.modules.engin.base.serialNumber.SerialNumberDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaConditionDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaDAO;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.util.Strings;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import www.seeyon.com.utils.json.JSONUtils;

/**
 * Exports a business configuration, with its forms, templates, reports and
 * related data, to XML.
 */
public class BizDataManagerImpl implements BizDataManager {

    private static final Log LOGGER = CtpLogFactory.getLog(BizDataManagerImpl.class);
    private BusinessManager businessManager;
    private TemplateManager templateManager;
    private FormRelationManager formRelationManager;
    private FormCacheManager formCacheManager;
    private FormOwnerDAO formOwnerDAO;
    private FormulaDAO formulaDAO;
    private FormulaConditionDAO formulaConditionDAO;
    private SerialNumberDAO serialNumberDAO;
    private SerialNumberManager serialNumberManager;
    private SuperviseManager superviseManager;
    private BizMapManager bizMapManager;

    /**
     * 将业务数据导出为xml的方法
     */
    @Override
    public String exportBiz4Xml(BizConfigBean bizConfig, BusinessConfigBean bizDataBean) throws Exception {
        Document document = DocumentHelper.createDocument();
        document.setXMLEncoding("utf-8");
        Element rootElement = document.addElement("egg");
        List<Long> formIds = new ArrayList<Long>();
        //获取业务数据的信息
        exportBizObject(rootElement, bizConfig, formIds, bizDataBean);
        // formIds is filled only from items whose form is enabled and found in the cache, or from
        // business maps. If none qualify, the export is rejected before any form data is built.
        if (Strings.isEmpty(formIds)) {
            throw new BusinessException(ResourceUtil.getString("bizconfig.export.noform"));
        }
        //获取表单模板的数据信息
        Element formRootElement = DocumentHelper.createElement("Form-list");
        Set<FormBean> exportRelationForms = new LinkedHashSet<FormBean>();
        for (Long formId : formIds) {
            FormBean fb = formCacheManager.getForm(formId);
            if (fb != null) {
                exportRelationForms.addAll(businessManager.getRelationFormBeans(fb, true, true, true, 1, 5, null));
            }
        }
        List<Long> needExportIds = new ArrayList<Long>();
        List<Long> notReplaceIds = new ArrayList<Long>();
        for (FormBean fb : exportRelationForms) {
            Long exportId = (Long) fb.getId();
            // The LinkedHashSet keeps first-seen order, but this id check is what makes sure each
            // form gets exactly one Form element.
            if (!needExportIds.contains(exportId)) {
                needExportIds.add(exportId);
                Element formElement = DocumentHelper.createElement("Form");
                exportFormObject(formElement, fb, bizDataBean);
                formRootElement.add(formElement);
            }
            // This check runs for every FormBean, including ones already written, so the same id
            // can be added to notReplaceIds more than once.
            if (fb.needCheckTotalNum()) {
                notReplaceIds.add(exportId);
            }
        }
        bizDataBean.addNotReplaceId(notReplaceIds);
        // Enums and categories are written only after every form has been exported.
        // exportFormObject and exportTemplate4Xml record their enum, category and workflow ids in
        // bizDataBean as they run, so moving these calls earlier would leave those ids out.
        exportEnum4xml(rootElement, bizDataBean);
        exportCategory4xml(rootElement, bizDataBean);
        // formIds is replaced with the deduplicated, relation-expanded list. bizDataBean then sees
        // every form actually written, not just the forms that the items name directly.
        formIds.clear();
        formIds.addAll(needExportIds);
        bizDataBean.setNeedExportFormIds(formIds);
        rootElement.add(formRootElement);
        // The return value is the XML text with a BIZNOREPLACEIDSPRE block holding a JSON id list
        // appended after the root element closes. Any reader has to split off that suffix before
        // parsing the rest as XML.
        return document.asXML()+getNotReplaceIds(bizConfig,bizDataBean);
    }
    
    private String getNotReplaceIds(CtpBizConfig bizConfig, BusinessConfigBean bizDataBean){
        return "<BIZNOREPLACEIDSPRE>"+JSONUtils.toJSON(getNotReplaceList(bizConfig, bizDataBean))+"</BIZNOREPLACEIDSPRE>"; 
    }
    
    private List<Long> getNotReplaceList(CtpBizConfig bizConfig, BusinessConfigBean bizDataBean){
        List<Long> ids = new ArrayList<Long>();  //不需要替换数据的ID
        ids.addAll(bizDataBean.getNotNeedReplaceIds());
        return ids;
    }
    
    /**
     * 导出业务配置及其配置项
     */
    private void exportBizObject(Element rootElement, BizConfigBean bizConfig, List<Long> formList, BusinessConfigBean bizDataBean)
            throws BusinessException {
        Element bizElement = BizConvertXmlUtil.createCDATAElement("CtpBizConfig", bizConfig.getConfig().toJSONnoAttr(), bizConfig.getId());
        rootElement.add(bizElement);
        List<CtpBizConfigItem> bizConfigItems = bizConfig.getItems();
        Element bizConfigListElement = BizConvertXmlUtil.createElement("CtpBizConfigItem-list");
        if (null != bizConfigItems) {
            List<Long> bizMapImgIds = new ArrayList<Long>();
            List<Long> bizMapIdTem = new ArrayList<Long>();
            for (CtpBizConfigItem ctpConfig : bizConfigItems) {
                Enums.SourceType type = Enums.SourceType.getEnumByKey(ctpConfig.getSourceType());
                // Source types that are unknown (getEnumByKey returns null) or not marked
                // isNeedImport are dropped without notice.
                if (type != null && type.isNeedImport()) {
                    // Items other than categories and business maps are skipped entirely when
                    // their form is disabled. They get no item element, and their form is not
                    // queued for export.
                    if (type != Enums.SourceType.SOURCE_TYPE_CATG && type != Enums.SourceType.SOURCE_TYPE_BIZMAP && !formCacheManager.isEnabled(ctpConfig.getFormAppmainId())) {
                        continue;
                    }
                    Element bizItemElement = BizConvertXmlUtil.createElement("CtpBizConfigItem-element");
                    bizItemElement.add(BizConvertXmlUtil.createCDATAElement("CtpBizConfigItem", ctpConfig.toJSONnoAttr(), ctpConfig.getId()));
                    // A form id is queued only once, and only if the cache returns a form for it.
                    // An id with no cached form never reaches the form export.
                    if (!formList.contains(ctpConfig.getFormAppmainId())) {
                        FormBean fb = formCacheManager.getForm(ctpConfig.getFormAppmainId());
                        if (fb != null) {
                            formList.add(ctpConfig.getFormAppmainId());
                        }
                    }
                    bizConfigListElement.add(bizItemElement);
                    if (type == Enums.SourceType.SOURCE_TYPE_BIZMAP) {
                        long mapId = ctpConfig.getSourceId();
                        CtpBizMap bizMapBean = bizMapManager.getBizMap(mapId);
                        // Business map elements go straight under the root, in item order and
                        // before CtpBizConfigItem-list, which is added at the end. Image ids and
                        // map ids build up across all map items in the two shared lists.
                        exportBizMap4xml(rootElement, formList, bizMapBean, bizMapImgIds, bizMapIdTem);
                    }
                }
            }
            // When the item list is null, this is never reached: no item list element is written
            // and bizMapImgIds is left as it was.
            bizDataBean.setBizMapImgIds(bizMapImgIds);
            rootElement.add(bizConfigListElement);
        }
    }

    /**
     * 导出表单
     */
    private void exportFormObject(Element rootElement, FormBean formBean, BusinessConfigBean bizDataBean) throws BusinessException {
        Long formId = formBean.getId();
        FormDefinition formDefinition = formBean.toFormDefinition();
        Element formDefinitionElement = BizConvertXmlUtil.createCDATAElement("FormDefinition", formDefinition.toJSONnoAttr(), formDefinition.getId());
        rootElement.add(formDefinitionElement);
        List<Long> needExportCategoryIds = bizDataBean.getNeedExportCategoryIds();
        if (needExportCategoryIds == null) {
            needExportCategoryIds = new ArrayList<Long>();
        }
        // Category ids build up in bizDataBean across all forms and templates, without repeats.
        // exportCategory4xml reads the finished list.
        if (!needExportCategoryIds.contains(formDefinition.getCategoryId())) {
            needExportCategoryIds.add(formDefinition.getCategoryId());
        }
        bizDataBean.setNeedExportCategoryIds(needExportCategoryIds);
        List<FormResource> resourceList = formCacheManager.getFormResourceDAO().selectByFormId(formId); //propertyType为0的资源只保留xsn、xsf、xml文件
        List<FormResource> newResourceList = new ArrayList<FormResource>();
        if (resourceList != null) {
            for (FormResource formResource : resourceList) {
                if (formResource == null) {
                    continue;
                }
                // Resources are kept if they have no name or a propertyType other than 0. For type
                // 0, only names ending in .xsn, .xsf or .xml are kept. endsWith is case-sensitive,
                // so "a.xml" is kept and "a.XML" is dropped.
                if (formResource.getResourceName() == null
                        || formResource.getPropertyType() != 0
                        || formResource.getResourceName().endsWith(".xsn")
                        || formResource.getResourceName().endsWith(".xsf")
                        || formResource.getResourceName().endsWith(".xml")) {
                    newResourceList.add(formResource);
                }
            }
        }
        Element resourceListElements = BizConvertXmlUtil.createNodeElement(newResourceList, "FormResource");
        if (null != resourceListElements) {
            rootElement.add(resourceListElements);
        }
        List<FormOwner> formOwnerList = formOwnerDAO.selectByFormId(formId);
        Element formOwnerListElements = BizConvertXmlUtil.createNodeElement(formOwnerList, "FormOwner");
        if (null != formOwnerListElements) {
            rootElement.add(formOwnerListElements);
        }

        List<CtpFormula> formulaList = formulaDAO.selectByModuleId(formId);
        Element formulaListElements = BizConvertXmlUtil.createNodeElement(formulaList, "CtpFormula");
        if (null != formulaListElements) {
            rootElement.add(formulaListElements);
        }
        List<CtpFormulaCondition> conditionList = formulaConditionDAO.selectByModuleId(formId);
        Element conditionListElements = BizConvertXmlUtil.createNodeElement(conditionList, "CtpFormulaCondition");
        if (null != conditionListElements) {
            rootElement.add(conditionListElements);
        }
        List<FormCustomFunction> functionList = formBean.getCustomFunctionList();
        Element functionListElements = BizConvertXmlUtil.createNodeElement(functionList, "FormCustomFunction");
        if (null != functionListElements) {
            rootElement.add(functionListElements);
        }
        List<FormRelation> relationList = formBean.getRelationList();
        Element relationListElements = BizConvertXmlUtil.createNodeElement(relationList, "FormRelation");
        if (null != relationListElements) {
            rootElement.add(relationListElements);
        }
        List<Long> serialId = serialNumberManager.getSerialNumber4FormBean(formBean);
        // selectByIds is called only when the form has at least one serial number, so it is never
        // given an empty list.
        if(null != serialId && serialId.size() > 0){
            List<FormSerialNumber> fsnList = serialNumberDAO.selectByIds(serialId);
            Element serialNumberListElements = BizConvertXmlUtil.createNodeElement(fsnList, "FormSerialNumber");
            if (null != serialNumberListElements) {
                rootElement.add(serialNumberListElements);
            }    
        }
        //导出枚举
        List<FormFieldBean> ffblist = formBean.getAllFieldBeans();
        if (null != ffblist) {
            Set<Long> needExportEnumIds = bizDataBean.getNeedExportEnumIds();
            if (needExportEnumIds == null) {
                needExportEnumIds = new LinkedHashSet<Long>();
            }
            needExportEnumIds.addAll(formBean.getAllEnumIds());
            if (bizDataBean.getNeedExportEnumIds() != null) {
                needExportEnumIds.addAll(bizDataBean.getNeedExportEnumIds());
            }
            bizDataBean.setNeedExportEnumIds(needExportEnumIds);
        }
        //导出关联模板
        List<CtpTemplate> listCtpTemplate = FormService.getFormSystemTemplate(formBean.getId());
        if (listCtpTemplate != null) {
            for (CtpTemplate template : listCtpTemplate) {
                if (template != null && template.getId() != null) {
                    // Each system template of the form is exported as a flow template. When the
                    // template no longer exists, null comes back and nothing is added.
                    Element templateElement = exportTemplate4Xml(Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey(), template.getId(), bizDataBean);
                    if (null != templateElement) {
                        rootElement.add(templateElement);
                    }
                }
            }
        }
        //导出表单授权
        List<FormModuleAuth> moduleAuthList = getAllModuleAuthList(formBean);
        if (null != moduleAuthList) {
            Element moduleAuthListElements = BizConvertXmlUtil.createNodeElement(moduleAuthList, "FormModuleAuth");
            rootElement.add(moduleAuthListElements);
        }
        //导出表单报表
        List<FormReportBean> reportList = formBean.getFormReportList();
        exportFormReport4Xml(rootElement, reportList);
        
        //导出表名
        List<FormTableBean> tableList = formBean.getTableList();
        if(tableList!=null) {
            StringBuffer sb = new StringBuffer("");
            for(FormTableBean table : tableList) {
                sb.append(table.getTableName()).append(",");
            }
            // Table names are joined with a trailing comma, so tables A and B give "A,B,". An
            // empty table list gives an empty FormTable element.
            Element tableElement = BizConvertXmlUtil.createCDATAElement("FormTable", sb.toString(), null);
            rootElement.add(tableElement);
        }
    }

    /**
     * 导出表单报表
     */
    private void exportFormReport4Xml(Element rootElement, List<FormReportBean> reportList) {
        if (reportList != null) {
            Element reportListEle = BizConvertXmlUtil.createElement("FormReport-list");
            for (FormReportBean reportBean : reportList) {
                Element reportParent = BizConvertXmlUtil.createElement("FormReport");
                ReportDefinition reportDefi = reportBean.getReportDefinition();
                // Null ReportAuth entries are skipped, and a ReportAuthDetail element is added
                // only when the detail list has entries.
                reportParent.add(BizConvertXmlUtil.createCDATAElement("ReportDefinition", reportDefi.toJSONnoAttr(), reportDefi.getId()));
                List<ReportAuth> reportAuthList = reportBean.getReportAuthList();
                if (reportAuthList != null) {
                    Element reportAuthParent = BizConvertXmlUtil.createElement("ReportAuth-list");
                    for (ReportAuth reportAuth : reportAuthList) {
                        if (reportAuth == null) {
                            continue;
                        }
                        Element reportAuthElement = BizConvertXmlUtil.createElement("ReportAuth-element");
                        reportAuthElement.add(BizConvertXmlUtil.createCDATAElement("ReportAuth", reportAuth.toJSONnoAttr(), reportAuth.getId()));
                        List<ReportAuthDetail> detailList = reportAuth.getReportAuthDetail();
                        if (detailList != null && detailList.size() > 0) {
                            reportAuthElement.add(BizConvertXmlUtil.createNodeElement(detailList, "ReportAuthDetail"));
                        }
                        reportAuthParent.add(reportAuthElement);
                    }
                    reportParent.add(reportAuthParent);
                }
                reportListEle.add(reportParent);
            }
            rootElement.add(reportListEle);

        }
    }

    /**
     * Builds the XML element for one template source and records its category and workflow ids in
     * bizDataBean. Returns null when there is nothing to add.
     */
    private Element exportTemplate4Xml(int sourceType, Long sourceId, BusinessConfigBean bizDataBean) throws BusinessException {
        Element returnElement = null;

        if (sourceType == Enums.SourceType.SOURCE_TYPE_FLOWTEMPLATE.getKey()) {
            CtpTemplate ctpTemplate = templateManager.getCtpTemplate(sourceId);
            // When the template is missing, the method returns before the template's category or
            // workflow is recorded.
            if (ctpTemplate == null) {
                return null;
            }
            Element flowElement = BizConvertXmlUtil.createElement("FlowTemplate");
            List<Long> needExportCategoryIds = bizDataBean.getNeedExportCategoryIds();
            if (needExportCategoryIds == null) {
                needExportCategoryIds = new ArrayList<Long>();
            }
            if (!needExportCategoryIds.contains(ctpTemplate.getCategoryId())) {
                needExportCategoryIds.add(ctpTemplate.getCategoryId());
            }
            bizDataBean.setNeedExportCategoryIds(needExportCategoryIds);
            if (null != ctpTemplate) {
                flowElement.add(BizConvertXmlUtil.createCDATAElement("CtpTemplate", ctpTemplate.toJSONnoAttr(), ctpTemplate.getId()));
                CtpSuperviseDetail superviseDetail = (CtpSuperviseDetail) superviseManager.getSupervise(ctpTemplate.getId());
                if (null != superviseDetail) {
                    flowElement.add(BizConvertXmlUtil.createCDATAElement("CtpSuperviseDetail", superviseDetail.toJSONnoAttr(), superviseDetail.getId()));
                    List<CtpSupervisor> supervisors = (List<CtpSupervisor>) superviseManager.getSupervisors(superviseDetail.getId());
                    if (supervisors != null) {
                        flowElement.add(BizConvertXmlUtil.createNodeElement(supervisors, "CtpSupervisor"));
                    }
                    List<CtpSuperviseTemplateRole> roleList = superviseManager.findRoleByTemplateId(ctpTemplate.getId());
                    if (roleList != null) {
                        flowElement.add(BizConvertXmlUtil.createNodeElement(roleList, "CtpSuperviseTemplateRole"));
                    }
                }
                MainbodyManager mainbodyMan = (MainbodyManager) AppContext.getBean("ctpMainbodyManager");
                // The template body is read as collaboration module content keyed by the template
                // id.
                List<CtpContentAll> ctpConList = mainbodyMan.getContentListByModuleIdAndModuleType(ModuleType.collaboration, ctpTemplate.getId());
                if (null != ctpConList) {
                    flowElement.add(BizConvertXmlUtil.createNodeElement(ctpConList, "CtpContentAll"));
                }
                List<CtpTemplateRelationAuth> relationAuths = formRelationManager.getCtpTemplateRelationAuths(ctpTemplate.getId());
                if (null != relationAuths) {
                    flowElement.add(BizConvertXmlUtil.createNodeElement(relationAuths, "CtpTemplateRelationAuth"));
                }
                List<CtpTemplateAuth> ctpTemAuthList = templateManager.getCtpTemplateAuths(ctpTemplate.getId(), ctpTemplate.getModuleType());
                if (null != ctpTemAuthList) {
                    flowElement.add(BizConvertXmlUtil.createNodeElement(ctpTemAuthList, "CtpTemplateAuth"));
                }
                List<String> needExportWorkFlowIds = bizDataBean.getNeedExportWorkFlowIds();
                if (needExportWorkFlowIds == null) {
                    needExportWorkFlowIds = new ArrayList<String>();
                }
                // The workflow id is stored as a string. It is skipped when it is null, when its
                // string form is empty, or when it is already listed.
                if (null != ctpTemplate.getWorkflowId()
                        && !"".equals(ctpTemplate.getWorkflowId().toString())
                        && !needExportWorkFlowIds.contains(ctpTemplate.getWorkflowId().toString())) {
                    needExportWorkFlowIds.add(ctpTemplate.getWorkflowId().toString());
                }
                bizDataBean.setNeedExportWorkFlowIds(needExportWorkFlowIds);
                returnElement = flowElement;
            }
        } else if (sourceType == Enums.SourceType.SOURCE_TYPE_BASEDATA.getKey() || sourceType == Enums.SourceType.SOURCE_TYPE_INFOMANAGE.getKey()) {
            Element unFlowElement = BizConvertXmlUtil.createElement("UnFlowTemplate");
            MainbodyManager mainbodyMan = (MainbodyManager) AppContext.getBean("ctpMainbodyManager");
            // BASEDATA maps to unflowBasic and INFOMANAGE maps to unflowInfo. No other source type
            // reaches this branch.
            ModuleType mType = (sourceType == Enums.SourceType.SOURCE_TYPE_BASEDATA.getKey() ? ModuleType.unflowBasic : ModuleType.unflowInfo);
            try {
                List<CtpContentAll> ctpConList = mainbodyMan.getContentList(mType, sourceId, "-1");
                unFlowElement.add(BizConvertXmlUtil.createNodeElement(ctpConList, "CtpContentAll"));
                returnElement = unFlowElement;
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }

        } else if ((sourceType == Enums.SourceType.SOURCE_TYPE_REPORT.getKey()) || (sourceType == Enums.SourceType.SOURCE_TYPE_QUERY.getKey())) {
            //报表、查询类型不生成元素
        }
        return returnElement;
    }

 
}
