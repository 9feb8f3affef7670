/*
 * Moves the flow templates bound to a flow form through an application export and import.
 * exportData reads each template with its org rows, supervision, attachments, body content,
 * authorizations, workflow XML and sub-process settings, gives them export ids, and writes them
 * with two redirect maps into the "bindinfo" entry. importData parses that entry, assigns new ids,
 * renames clashing subjects and rewrites workflow XML, then stores the result per form as template
 * info; saveImportData persists it and rollBackImportData deletes it. redirectForm turns recorded
 * org and node-policy references into entries for the user to remap. mergeRedirectData and
 * mergeNodePolicy write the chosen values back into templates, sub-process settings and stored
 * workflow XML, and clearData deletes a form's templates with their related rows.
 */
package com.rentedex.ctp.common.template.manager;

import com.alibaba.fastjson.JSONObject;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.modules.importandexport.AbstractBusinessFormExportManager;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessEnums;
import com.rentedex.cap4.form.modules.importandexport.BusinessEnums.AuthorizationDetailKey;
import com.rentedex.cap4.form.modules.importandexport.BusinessEnums.OrgRedirectOrgType;
import com.rentedex.cap4.form.modules.importandexport.BusinessEnums.RedirectCategory;
import com.rentedex.cap4.form.modules.importandexport.BusinessRedirectDataBean;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.util.FormDesignUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyManager;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.permission.bo.Permission;
import com.rentedex.ctp.common.permission.manager.PermissionManager;
import com.rentedex.ctp.common.permission.vo.PermissionVO;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseTemplateRole;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateOrg;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.common.template.enums.Approve;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.vo.BusinessRedirectResultBean4FlowTemplate;
import com.rentedex.ctp.common.template.vo.BusinessRedirectResultBean4FlowTemplate.FromTable;
import com.rentedex.ctp.common.template.vo.BusinessRedirectResultBean4FlowTemplate.LocationDetail;
import com.rentedex.ctp.common.template.vo.FormExportWorkflowTemplateVO;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.po.ProcessTemplete;
import com.rentedex.ctp.workflow.po.SubProcessSetting;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brirozo.bpm.definition.BPMAbstractNode;
import net.brirozo.bpm.definition.BPMActor;
import net.brirozo.bpm.definition.BPMCircleTransition;
import net.brirozo.bpm.definition.BPMParticipant;
import net.brirozo.bpm.definition.BPMProcess;
import net.brirozo.bpm.definition.BPMRentedexPolicy;
import net.brirozo.bpm.definition.BPMTransition;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;

/**
 * 表单导入导出中流程表单绑定的流程模板的处理：<br/>
 * 导出模板及其关联数据，导入时生成新ID，并收集需要跳转的组织模型和节点权限。
 */
@SuppressWarnings("unchecked")
public class BusinessFormExportManager4WorkFlowTemplateBind extends AbstractBusinessFormExportManager {

    private static final Log logger = CtpLogFactory.getLog(BusinessFormExportManager4WorkFlowTemplateBind.class);

    /**
     * Collaborators are assigned only through the setters at the end of the class. The export,
     * import, merge and clear methods call them without null checks, so each must be set before
     * those methods run.
     */
    private TemplateManager templateManager;
    private WorkflowApiManager wapi;
    private SuperviseManager superviseManager;
    private MainbodyManager ctpMainbodyManager;
    private OrgManager orgManager;
    private PermissionManager permissionManager;
    private AttachmentManager attachmentManager;
    private FileManager fileManager;
    private ProjectApi projectApi;

    /**
     * Suffix appended by directTemplateName each time a subject clashes, so a taken "Leave"
     * becomes "Leave1", and a taken "Leave1" becomes "Leave11".
     */
    private static final String RENAMEPLUSONE = "1";
    /**
     * Sub-folder name shared by both directions: exportData queues template attachment files under
     * it, and importTemplateAttachmentFile reads files back from the folder of this name inside
     * the import's attachment folder.
     */
    private static final String TEMPLATE_ATTR_FLODER = "TEMPLATE_ATTR_FLODER";

    public String getKey() {
        return null;
    }

    /**
     * Runs only for the APPLICATION export type, and only for flow forms with at least one
     * template. Each template becomes one FormExportWorkflowTemplateVO whose rows carry
     * getRealId4Export ids. Every org, member, role or node reference met on the way is recorded
     * in orgIdRedirectMap under its org id, and every node policy is recorded in
     * nodePolicyRedirectMap under its policy id, so that the import side can ask the user to remap
     * them. The VO list, both maps and one batch id go into formDataMap under "bindinfo".
     */
    @Override
    public void exportData(FormBean formBean, BusinessDataBean businessDataBean,
                           Map<String, Object> formDataMap) throws BusinessException {
        BusinessEnums.ExportType exportType = businessDataBean.getExportType();
        List<FormExportWorkflowTemplateVO> exportWorkflowTemplateVOs = new ArrayList<>();
        // Key is the referenced org id as a string. The value lists every place in this export
        // that points at that id, so one remapping choice on import can be applied to all of them.
        Map<String, List<BusinessRedirectResultBean4FlowTemplate>> orgIdRedirectMap = new HashMap<String, List<BusinessRedirectResultBean4FlowTemplate>>();
        // Key is the node policy id. Each map in the list describes one node that uses the policy:
        // export template id, export process template id, display name, system id and node name.
        Map<String, List<Map<String, Object>>> nodePolicyRedirectMap = new HashMap<String, List<Map<String, Object>>>();
        if (BusinessEnums.ExportType.APPLICATION.getKey().equals(exportType.getKey())) {
            if (!formBean.isFlowForm()) {
                // 不是流程表单不用关注流程模版的导出
                return;
            }
            List<CtpTemplate> templates = templateManager.getCtpTemplates(formBean.getId().longValue(), false);
            if (Strings.isEmpty(templates)) {
                return;
            }
            // Builds a string copy of the export id mapping for replaceWorkflowXmlId, e.g. an
            // entry 101L → 9001L becomes "101" → "9001". It stays empty when the bean has no
            // mapping, and the workflow XML rewrite further down is then skipped.
            Map<Long, Long> mapping4Export = businessDataBean.getIdMapping4Export();
            Map<String, String> mapping4ExportString = new HashMap<String, String>();
            if (mapping4Export != null && !mapping4Export.isEmpty()) {
                for (Map.Entry<Long, Long> entry : mapping4Export.entrySet()) {
                    Long key = entry.getKey();
                    Long value = entry.getValue();
                    mapping4ExportString.put(String.valueOf(key), String.valueOf(value));
                }
            }
            Long realFormId = businessDataBean.getRealId4Export(formBean.getId());
            // One batch id is generated per export call. It is stamped on every exported process
            // template and also travels in bindinfo, so that import can reuse the same value.
            long batchId = UUIDLong.longUUID();
            // The loaded templates are evicted before the loop, which then mutates them in place
            // with export ids and the export form id.
            DBAgent.evict(templates);
            for (CtpTemplate template : templates) {
                FormExportWorkflowTemplateVO workflowTemplateVO = new FormExportWorkflowTemplateVO();
                workflowTemplateVO.setCtpTemplate(template);
                // Export-side id of this template. Every redirect bean and every child row below
                // is pointed at this value rather than at the stored id.
                Long realTemplateId = businessDataBean.getRealId4Export(template.getId());
                // 获取模板绑定的所有组织模型
                templateManager.addOrgIntoTempalte(template);
                List<CtpTemplateOrg> ctpTemplateOrgs = templateManager.bulidCtpTemplateOrgList(template);
                //所属单位 也需要处理
                if (null != template.getBelongOrg()) {
                    // The owning org is resolved strictly as a Department. When that lookup finds
                    // nothing, no redirect entry is recorded for it.
                    V3xOrgEntity v3xOrgEntity = getOrgEntityByIdAndType(template.getBelongOrg() + "", "Department");
                    if (v3xOrgEntity != null) {
                        BusinessRedirectResultBean4FlowTemplate bean4FlowTemplate = new BusinessRedirectResultBean4FlowTemplate(realTemplateId + "", realTemplateId + "", FromTable.CTP_TEMPLATE.name(), LocationDetail.BE_LONG_ORG.getKey(), v3xOrgEntity);
                        addOrgIdRedirectMap(v3xOrgEntity.getId() + "", bean4FlowTemplate, orgIdRedirectMap);
                    }
                }


                // 关于周期触发成员的ID，也要在这里处理
                String summaryXml = template.getSummary();
                // The summary XML is decoded into a ColSummary to reach the cycleSender extra
                // attribute, a comma-separated list of entity ids. Each id is resolved with a
                // blank type, so a numeric id goes through getEntityAnyType.
                ColSummary summary = (ColSummary) XMLCoder.decoder(summaryXml);
                String cycleSender = (String) summary.getExtraAttr("cycleSender");
                if (Strings.isNotBlank(cycleSender)) {
                    String[] cycleSenderEntityId = cycleSender.split(",");
                    for (String entityId : cycleSenderEntityId) {
                        V3xOrgEntity v3xOrgEntity = getOrgEntityByIdAndType(entityId, "");
                        if (v3xOrgEntity != null) {
                            BusinessRedirectResultBean4FlowTemplate bean4FlowTemplate = new BusinessRedirectResultBean4FlowTemplate(realTemplateId + "", realTemplateId + "", FromTable.CTP_TEMPLATE.name(), LocationDetail.CYCLE_SENDER.getKey(), v3xOrgEntity);
                            addOrgIdRedirectMap(v3xOrgEntity.getId() + "", bean4FlowTemplate, orgIdRedirectMap);
                        }
                    }
                }

                // Each org row gets the export template id and its own export id before the zero
                // check. Rows with org id "0" are therefore still rewritten and stay in the
                // exported list; they only get no redirect entry.
                if (Strings.isNotEmpty(ctpTemplateOrgs)) {
                    DBAgent.evict(ctpTemplateOrgs);
                    for (CtpTemplateOrg org : ctpTemplateOrgs) {
                        org.setTemplateId(realTemplateId);
                        org.setId(businessDataBean.getRealId4Export(org.getId()));
                        // ctp_template_org中取出来的orgid为0的时候是没用的需要去掉
                        if ("0".equals(org.getOrgId())) {
                            continue;
                        }
                        // The detail defaults to core-use org, and the row's data type ordinal
                        // picks one of four other details. For example, a row whose data type
                        // equals DataType.A's ordinal is recorded as TEMPLATE_AUDITOR.
                        String locationDeatil = LocationDetail.TEMPLATE_COREUSEORG.getKey();
                        if (TemplateEnum.DataType.R.ordinal() == org.getDataType()) {
                            locationDeatil = LocationDetail.TEMPLATE_RESPONSIBLE.getKey();
                        } else if (TemplateEnum.DataType.A.ordinal() == org.getDataType()) {
                            locationDeatil = LocationDetail.TEMPLATE_AUDITOR.getKey();
                        } else if (TemplateEnum.DataType.C.ordinal() == org.getDataType()) {
                            locationDeatil = LocationDetail.TEMPLATE_CONSULTANT.getKey();
                        } else if (TemplateEnum.DataType.I.ordinal() == org.getDataType()) {
                            locationDeatil = LocationDetail.TEMPLATE_INFORM.getKey();
                        }
                        // This bean is filled from the row itself rather than from a resolved
                        // entity. The redirect key is the stored orgId string, and the shown and
                        // system values come straight from the row, so no org lookup is made here.
                        BusinessRedirectResultBean4FlowTemplate bean4FlowTemplate = new BusinessRedirectResultBean4FlowTemplate();
                        bean4FlowTemplate.setSubSourceId(org.getId() + "");
                        bean4FlowTemplate.setLocation(FromTable.CTP_TEMPLATE_ORG.name());
                        bean4FlowTemplate.setTemplateId(realTemplateId + "");
                        bean4FlowTemplate.setDetail(locationDeatil);
                        bean4FlowTemplate.setOldValue4Show(org.getOrgName());
                        bean4FlowTemplate.setOldValue4System(org.getOrgId());
                        bean4FlowTemplate.setOrgName(org.getOrgName());
                        bean4FlowTemplate.setOrgType(org.getOrgType());
                        addOrgIdRedirectMap(org.getOrgId(), bean4FlowTemplate, orgIdRedirectMap);
                    }
                    workflowTemplateVO.setCtpTemplateOrgList(ctpTemplateOrgs);
                }

                // 获取督办
                CtpSuperviseDetail superviseDetail = superviseManager.getSupervise(template.getId());
                // Supervision is exported only when the template has a detail row. Its supervisors
                // and roles are looked up by the stored detail id and template id and re-pointed
                // at export ids.
                if (null != superviseDetail) {
                    DBAgent.evict(superviseDetail);
                    // Computed before the child loops so that each supervisor can point at the
                    // detail's export id. The detail row itself is rewritten only after both child
                    // lists are done.
                    Long superviseDetailId = businessDataBean.getRealId4Export(superviseDetail.getId());
                    List<CtpSupervisor> supervisors = superviseManager.getSupervisors(superviseDetail.getId());
                    if (Strings.isNotEmpty(supervisors)) {
                        DBAgent.evict(supervisors);
                        for (CtpSupervisor ctpSupervisor : supervisors) {
                            // The member id is read before setId rewrites the row. The supervisor
                            // is then resolved strictly as a Member and recorded with its export
                            // row id as sub-source.
                            Long supervisorId = ctpSupervisor.getSupervisorId();
                            ctpSupervisor.setId(businessDataBean.getRealId4Export(ctpSupervisor.getId()));
                            ctpSupervisor.setSuperviseId(superviseDetailId);
                            V3xOrgEntity v3xOrgEntity = getOrgEntityByIdAndType(supervisorId + "", "Member");
                            if (null != v3xOrgEntity) {
                                BusinessRedirectResultBean4FlowTemplate bean4FlowTemplate = new BusinessRedirectResultBean4FlowTemplate(ctpSupervisor.getId() + "", realTemplateId + "", FromTable.CTP_SUPERVISOR.name(), LocationDetail.CTP_SUPERVISOR.getKey(), v3xOrgEntity);
                                addOrgIdRedirectMap(v3xOrgEntity.getId() + "", bean4FlowTemplate, orgIdRedirectMap);
                            }
                        }
                        workflowTemplateVO.setSupervisors(supervisors);
                    }

                    List<CtpSuperviseTemplateRole> roleList = superviseManager.findRoleByTemplateId(template.getId());
                    if (Strings.isNotEmpty(roleList)) {
                        DBAgent.evict(roleList);
                        for (CtpSuperviseTemplateRole ctpSuperviseTemplateRole : roleList) {
                            ctpSuperviseTemplateRole.setId(businessDataBean.getRealId4Export(ctpSuperviseTemplateRole.getId()));
                            ctpSuperviseTemplateRole.setSuperviseTemplateId(realTemplateId);
                        }
                        workflowTemplateVO.setCtpSuperviseTemplateRoles(roleList);
                    }
                    superviseDetail.setId(superviseDetailId);
                    superviseDetail.setEntityId(realTemplateId);
                    workflowTemplateVO.setCtpSuperviseDetail(superviseDetail);
                }

                //转模板附件
                List<Attachment> attachments = attachmentManager.getByReference(template.getId());
                if (Strings.isNotEmpty(attachments)) {
                    //把附件导出到统一的文件夹中，导入的时候再处理
                    DBAgent.evict(attachments);
                    for (Attachment attachment : attachments) {
                        businessDataBean.addUnifiedExportAttachment(TEMPLATE_ATTR_FLODER, attachment.getFileUrl());
                        businessDataBean.putAttNameMapping(attachment.getFileUrl() + "", attachment.getFilename());
                        //key 是fileUrl + 来源表的key，value 是原引用ID
                        businessDataBean.putAttNameMapping(attachment.getFileUrl() + BusinessRedirectResultBean4FlowTemplate.FromTable.CTP_TEMPLATE.getKey(), attachment.getReference() + "");
                    }
                }


                // 获取模版正文
                List<CtpContentAll> ctpConList = ctpMainbodyManager.getContentListByModuleIdAndModuleType(ModuleType.collaboration, template.getId());
                if (Strings.isNotEmpty(ctpConList)) {
                    DBAgent.evict(ctpConList);
                    for (CtpContentAll ctpContentAll : ctpConList) {
                        ctpContentAll.setId(businessDataBean.getRealId4Export(ctpContentAll.getId()));
                        ctpContentAll.setContentTemplateId(businessDataBean.getRealId4Export(ctpContentAll.getContentTemplateId()));
                        ctpContentAll.setModuleId(realTemplateId);
                    }
                    workflowTemplateVO.setCtpContentAllList(ctpConList);
                }

                // 获取模版授权
                List<CtpTemplateAuth> ctpTemAuthList = templateManager.getCtpTemplateAuths(template.getId(), template.getModuleType());
                // Authorizations are looked up by stored template id and module type. Each one is
                // resolved with its own authType as the org type.
                if (Strings.isNotEmpty(ctpTemAuthList)) {
                    DBAgent.evict(ctpTemAuthList);
                    for (CtpTemplateAuth ctpTemplateAuth : ctpTemAuthList) {
                        ctpTemplateAuth.setId(businessDataBean.getRealId4Export(ctpTemplateAuth.getId()));
                        ctpTemplateAuth.setModuleId(realTemplateId);
                        V3xOrgEntity v3xOrgEntity = getOrgEntityByIdAndType(ctpTemplateAuth.getAuthId() + "", ctpTemplateAuth.getAuthType());
                        if (null != v3xOrgEntity) {
                            BusinessRedirectResultBean4FlowTemplate bean4FlowTemplate = new BusinessRedirectResultBean4FlowTemplate(ctpTemplateAuth.getId() + "", realTemplateId + "", FromTable.CTP_TEMPLATE_AUTH.name(), LocationDetail.CTP_TEMPLATE_AUTH.getKey(), v3xOrgEntity);
                            addOrgIdRedirectMap(v3xOrgEntity.getId() + "", bean4FlowTemplate, orgIdRedirectMap);
                        }
                    }
                    workflowTemplateVO.setCtpTempleteAuthList(ctpTemAuthList);
                }

                // The process template is looked up by the template's workflow id. When it is
                // missing or has no XML, the whole process section is skipped, but sub-process
                // settings below are still exported.
                ProcessTemplete processTemplete = wapi.selectProcessTemplateById(template.getWorkflowId());
                DBAgent.evict(processTemplete);

                // Matches a digit, '|' or '-' followed by at least one digit. In "a=12345 or
                // b=-678" it finds "12345" and "-678". Used to pull candidate ids out of link
                // conditions and sub-process trigger conditions.
                Pattern pattern = Pattern.compile("[\\d|-]\\d+");
                if (null != processTemplete && Strings.isNotBlank(processTemplete.getWorkflow())) {
                    Long realProcessTempalteId = businessDataBean.getRealId4Export(processTemplete.getId());
                    String processXml = processTemplete.getWorkflow();

                    // Blanks DR values of two or more characters made of digits with an optional
                    // leading '-' or '|', e.g. DR="-42" becomes DR="". A single-digit DR="5" does
                    // not match and stays. The cleaned XML is both stored and parsed below.
                    String regex = "DR=\"[\\d|-]\\d+\"";//节点上的DR
                    processXml = processXml.replaceAll(regex, "DR=\"\"");

                    processTemplete.setWorkflow(processXml);
                    BPMProcess process = BPMProcess.fromXML(processXml);
                    // Only human nodes, in process order, are scanned; end, split, join and blank
                    // nodes are skipped. For each remaining node only the first actor's party is
                    // recorded.
                    List<BPMAbstractNode> activity = wapi.getHumenNodeInOrderFromProcess(process);
                    for (BPMAbstractNode bpmActivity : activity) {
                        //不查找虚拟节点
                        if (BPMAbstractNode.NodeType.end.name().equals(bpmActivity.getNodeType().name())
                            || BPMAbstractNode.NodeType.split.name().equals(bpmActivity.getNodeType().name())
                            || BPMAbstractNode.NodeType.join.name().equals(bpmActivity.getNodeType().name())
                            || wapi.isBlankNode(bpmActivity)) {
                            continue;
                        }
                        BPMParticipant party = ((BPMActor) bpmActivity.getActorList().get(0)).getParty();
                        String partyTypeId = party.getType().id;
                        String partyId = party.getId();
                        // Nodes whose party type is WF_SUPER_NODE produce no redirect entry and no
                        // node-policy entry, because the loop continues before both.
                        if ("WF_SUPER_NODE".equals(partyTypeId)) {
                            continue;
                        }
                        BusinessRedirectResultBean4FlowTemplate bean4FlowTemplate = new BusinessRedirectResultBean4FlowTemplate();
                        // The sub-source is the export process template id, because this reference
                        // lives inside that template's XML rather than in a row of its own.
                        bean4FlowTemplate.setSubSourceId(realProcessTempalteId + "");
                        bean4FlowTemplate.setLocation(FromTable.WF_PROCESS_TEMPLATE.name());
                        bean4FlowTemplate.setTemplateId(realTemplateId + "");
                        bean4FlowTemplate.setDetail(LocationDetail.WF_PROCESS_NODE.getKey());
                        bean4FlowTemplate.setOldValue4Show(bpmActivity.getBPMAbstractNodeName());
                        bean4FlowTemplate.setOldValue4System(partyId);
                        bean4FlowTemplate.setOrgName(bpmActivity.getBPMAbstractNodeName());
                        bean4FlowTemplate.setOrgType(partyTypeId);
                        addOrgIdRedirectMap(partyId, bean4FlowTemplate, orgIdRedirectMap);

                        //节点权限
                        BPMRentedexPolicy bpmRentedexPolicy = bpmActivity.getRentedexPolicy();
                        // A node with a policy records its policy id for node-policy remapping.
                        // The policy's deal-term user, when it resolves to an entity, is recorded
                        // as a separate org redirect.
                        if (null != bpmRentedexPolicy) {
                            Map<String, Object> nodePolicy = new HashMap<String, Object>();
                            nodePolicy.put("templateId", realTemplateId);
                            nodePolicy.put("processTemplateId", realProcessTempalteId);
                            String rentedexPolicyId = bpmRentedexPolicy.getId();
                            String rentedexPolicyName = BPMRentedexPolicy.getShowName(rentedexPolicyId);
                            nodePolicy.put("oldValue4Show", rentedexPolicyName);
                            nodePolicy.put("oldValue4System", rentedexPolicyId);
                            nodePolicy.put("nodeName", bpmActivity.getName());
                            addNodePolicyRedirectMap(rentedexPolicyId, nodePolicy, nodePolicyRedirectMap);
                            String dealTermUserId = bpmRentedexPolicy.getDealTermUserId();//处理期限人员的ID也需要跳转
                            V3xOrgEntity v3xOrgEntity = getOrgEntityByIdAndType(dealTermUserId, "");//这个可能是用户自己的id 可能是Current_id 这种形式的
                            if (v3xOrgEntity != null) {
                                BusinessRedirectResultBean4FlowTemplate bean4FlowTemplateDealUser = new BusinessRedirectResultBean4FlowTemplate();
                                bean4FlowTemplateDealUser.setSubSourceId(realProcessTempalteId + "");
                                bean4FlowTemplateDealUser.setLocation(FromTable.WF_PROCESS_TEMPLATE.name());
                                bean4FlowTemplateDealUser.setTemplateId(realTemplateId + "");
                                bean4FlowTemplateDealUser.setDetail(LocationDetail.WF_PROCESS_NODE_POLICY.getKey());
                                bean4FlowTemplateDealUser.setOldValue4Show(bpmRentedexPolicy.getDealTermUserName());
                                // Ids starting with Current, Sender or Node are kept verbatim with
                                // type Node, so the redirect keeps the relative form. Other ids
                                // take the resolved entity's id, name and type. Either way the
                                // entry is keyed by the raw dealTermUserId.
                                if (dealTermUserId.startsWith("Current") || dealTermUserId.startsWith("Sender") || dealTermUserId.startsWith("Node")) {
                                    bean4FlowTemplateDealUser.setOldValue4System(dealTermUserId);
                                    bean4FlowTemplateDealUser.setOrgName(bpmRentedexPolicy.getDealTermUserName());
                                    bean4FlowTemplateDealUser.setOrgType("Node");
                                } else {
                                    bean4FlowTemplateDealUser.setOldValue4System(v3xOrgEntity.getId() + "");
                                    bean4FlowTemplateDealUser.setOrgName(v3xOrgEntity.getName());
                                    bean4FlowTemplateDealUser.setOrgType(v3xOrgEntity.getEntityType());
                                }
                                addOrgIdRedirectMap(dealTermUserId, bean4FlowTemplateDealUser, orgIdRedirectMap);
                            }

                        }
                    }
                    //link上的form条件
                    List<BPMTransition> links = process.getLinks();
                    // In link form conditions, matches shorter than five characters are skipped:
                    // "-678" (four characters) is ignored, while "12345" is looked up. Matches
                    // that resolve to no entity add nothing.
                    for (BPMTransition trans : links) {
                        if (Strings.isNotBlank(trans.getFormCondition())) {
                            Matcher m = pattern.matcher(trans.getFormCondition());
                            while (m.find()) {
                                String id = m.group();
                                if (id.length() < 5) {
                                    continue;
                                }
                                V3xOrgEntity v3xOrgEntity = getOrgEntityByIdAndType(id, "");
                                if (null != v3xOrgEntity) {
                                    BusinessRedirectResultBean4FlowTemplate bean4FlowTemplate = new BusinessRedirectResultBean4FlowTemplate(realProcessTempalteId + "", realTemplateId + "", FromTable.WF_PROCESS_TEMPLATE.name(), LocationDetail.WF_PROCESS_LINK.getKey(), v3xOrgEntity);
                                    addOrgIdRedirectMap(v3xOrgEntity.getId() + "", bean4FlowTemplate, orgIdRedirectMap);
                                }
                            }
                        }
                    }

                    //环形link上的form条件
                    List<BPMCircleTransition> clinks = process.getClinks();
                    // In circle-link conditions, each pattern match is passed to the lookup as it
                    // stands and recorded only when it resolves to an entity.
                    for (BPMCircleTransition trans : clinks) {
                        if (Strings.isNotBlank(trans.getFormCondition())) {
                            Matcher m = pattern.matcher(trans.getFormCondition());
                            while (m.find()) {
                                V3xOrgEntity v3xOrgEntity = getOrgEntityByIdAndType(m.group(), "");
                                if (null != v3xOrgEntity) {
                                    BusinessRedirectResultBean4FlowTemplate bean4FlowTemplate = new BusinessRedirectResultBean4FlowTemplate(realProcessTempalteId + "", realTemplateId + "", FromTable.WF_PROCESS_TEMPLATE.name(), LocationDetail.WF_PROCESS_CIRCLE_LINK.getKey(), v3xOrgEntity);
                                    addOrgIdRedirectMap(v3xOrgEntity.getId() + "", bean4FlowTemplate, orgIdRedirectMap);
                                }
                            }
                        }
                    }

                    // Ids are replaced only after the scan. The redirect beans above already carry
                    // realProcessTempalteId, so both sides refer to the same export id.
                    processTemplete.setId(realProcessTempalteId);
                    processTemplete.setAppId(realFormId);
                    processTemplete.setBatchId(batchId);
                    String xml = processTemplete.getWorkflow();
                    // replaceWorkflowXmlId runs on the DR-cleaned XML and maps stored ids to
                    // export ids through mapping4ExportString.
                    if (!mapping4ExportString.isEmpty()) {
                        xml = wapi.replaceWorkflowXmlId(xml, mapping4ExportString);
                    }
                    processTemplete.setWorkflow(xml);
                    workflowTemplateVO.setProcessTemplete(processTemplete);
                }
                //input [流程ID]  output subProcessSetting
                List<SubProcessSetting> subProcessSettings = wapi.getAllSubProcessSettingByNewflowTempleteId(template.getWorkflowId() + "");
                if (Strings.isNotEmpty(subProcessSettings)) {
                    DBAgent.evict(subProcessSettings);
                    // Each setting's own id, its template id and its new-flow template id are
                    // mapped to export ids. Sender and trigger-condition references are then
                    // recorded under WF_SUBPROCESS_SETTING, with the setting's export id as
                    // sub-source.
                    for (SubProcessSetting subProcessSetting : subProcessSettings) {
                        subProcessSetting.setId(businessDataBean.getRealId4Export(subProcessSetting.getId()));
                        subProcessSetting.setTempleteId(businessDataBean.getRealId4Export(subProcessSetting.getTempleteId()));
                        subProcessSetting.setNewflowTempleteId(businessDataBean.getRealId4Export(subProcessSetting.getNewflowTempleteId()));
                        String newFlowSender = subProcessSetting.getNewflowSender();
                        //形如 Department|id|true，去掉后面的标记
                        if (Strings.isNotBlank(newFlowSender) && newFlowSender.startsWith("Department")) {
                            // For example, "Department|55|true" becomes "Department|55". That
                            // string is not numeric, so it is resolved through
                            // orgManager.getEntity(String).
                            newFlowSender = newFlowSender.replace("|true", "");
                            newFlowSender = newFlowSender.replace("|false", "");
                        }
                        V3xOrgEntity v3xOrgEntity = getOrgEntityByIdAndType(newFlowSender, "");
                        if (null != v3xOrgEntity) {
                            BusinessRedirectResultBean4FlowTemplate bean4FlowTemplate = new BusinessRedirectResultBean4FlowTemplate(subProcessSetting.getId() + "", realTemplateId + "", FromTable.WF_SUBPROCESS_SETTING.name(), LocationDetail.WF_SUBPROCESS_SETTING_SENDER.getKey(), v3xOrgEntity);
                            addOrgIdRedirectMap(v3xOrgEntity.getId() + "", bean4FlowTemplate, orgIdRedirectMap);
                        }
                        String triggerCondition = subProcessSetting.getTriggerCondition();
                        if (Strings.isNotBlank(triggerCondition)) {
                            Matcher m = pattern.matcher(triggerCondition);
                            while (m.find()) {
                                V3xOrgEntity v3xOrgEntity2 = getOrgEntityByIdAndType(m.group(), "");
                                if (null != v3xOrgEntity2) {
                                    BusinessRedirectResultBean4FlowTemplate bean4FlowTemplate = new BusinessRedirectResultBean4FlowTemplate(subProcessSetting.getId() + "", realTemplateId + "", FromTable.WF_SUBPROCESS_SETTING.name(), LocationDetail.WF_SUBPROCESS_SETTING_CONDITION.getKey(), v3xOrgEntity2);
                                    addOrgIdRedirectMap(v3xOrgEntity2.getId() + "", bean4FlowTemplate, orgIdRedirectMap);
                                }
                            }
                        }
                    }
                    workflowTemplateVO.setSubProcessSettingList(subProcessSettings);
                }

                // The template id is replaced last. Every lookup above used the stored template
                // id, so moving this earlier would make those queries use the export id instead.
                template.setId(realTemplateId);
                template.setFormAppId(realFormId);
                template.setBody(businessDataBean.getRealId4Export(template.getBody()));//这个只是个临时数据
                exportWorkflowTemplateVOs.add(workflowTemplateVO);

            }
            Map<String, String> bindInfo = new HashMap<String, String>();
            // Each value is itself a JSON string, and the whole map is serialised again.
            // importData therefore parses bindinfo first and then each inner entry.
            bindInfo.put("exportWorkflowTemplateVOs", JSONUtil.toJSONString(exportWorkflowTemplateVOs));
            bindInfo.put("orgIdRedirectMap", JSONUtil.toJSONString(orgIdRedirectMap));
            bindInfo.put("nodePolicyRedirectMap", JSONUtil.toJSONString(nodePolicyRedirectMap));
            bindInfo.put("batchId", batchId + "");
            formDataMap.put("bindinfo", JSONUtil.toJSONString(bindInfo));
        }
    }


    /**
     * Reverses exportData for APPLICATION imports of flow forms that carry bindinfo. For every
     * exported template it assigns new ids, passing a conflict flag when a row with the old id
     * already exists. It makes the subject unique, and resets owner, dates, version and state to
     * the importing user and account. All rows are collected into maps, then process XML and
     * sub-process settings are rewritten with an old-to-new string id map. Everything is stored as
     * template info under the form id for saveImportData, rollBackImportData and redirectForm.
     */
    @Override
    public void importData(FormBean formBean, BusinessDataBean businessDataBean,
                           Map<String, Object> dataMap) throws BusinessException {
        BusinessEnums.ExportType exportType = businessDataBean.getExportType();
        if (BusinessEnums.ExportType.APPLICATION.getKey().equals(exportType.getKey())) {
            // Nothing is imported for non-flow forms or when bindinfo is absent. exportData leaves
            // bindinfo out when the form had no templates.
            if (!formBean.isFlowForm() || dataMap == null || dataMap.get("bindinfo") == null) {
                return;
            }
            Map<String, List<BusinessRedirectResultBean4FlowTemplate>> reMap = new HashMap<String, List<BusinessRedirectResultBean4FlowTemplate>>();
            Map<String, List<Map<String, Object>>> nodePolicyRedictMap = new HashMap<String, List<Map<String, Object>>>();
            Map<String, String> bindInfo = (Map<String, String>) JSONUtil.parseJSONString(dataMap.get("bindinfo").toString());
            // redirectForm later reads these entries as maps and turns each one into a bean with
            // mapToBean.
            reMap = (Map<String, List<BusinessRedirectResultBean4FlowTemplate>>) JSONUtil.parseJSONString(bindInfo.get("orgIdRedirectMap"));
            nodePolicyRedictMap = (Map<String, List<Map<String, Object>>>) JSONUtil.parseJSONString(bindInfo.get("nodePolicyRedirectMap"));
            // The VO list is parsed with fastjson into typed FormExportWorkflowTemplateVO objects.
            // An empty list ends the import for this form.
            List<FormExportWorkflowTemplateVO> formExportWorkflowTemplateVOs = JSONObject.parseArray(bindInfo.get("exportWorkflowTemplateVOs").toString(), FormExportWorkflowTemplateVO.class);
            if (Strings.isEmpty(formExportWorkflowTemplateVOs)) {
                return;
            }
            // These maps are keyed by the new id of their row, except processTempleteMap, whose
            // key is taken before its process template receives a new id.
            Map<Long, CtpTemplate> templateMap = new HashMap<Long, CtpTemplate>();//key是newId
            Map<Long, CtpSuperviseDetail> superviseDetailMap = new HashMap<Long, CtpSuperviseDetail>();//key是newId
            Map<Long, CtpSupervisor> supervisorMap = new HashMap<Long, CtpSupervisor>();//key是newId
            Map<Long, CtpSuperviseTemplateRole> superviseTemplateRoleMap = new HashMap<Long, CtpSuperviseTemplateRole>();//key是newId
            Map<Long, CtpContentAll> contentAllMap = new HashMap<Long, CtpContentAll>();//key是newId
            Map<Long, CtpTemplateRelationAuth> templateRelationAuthMap = new HashMap<Long, CtpTemplateRelationAuth>();//key是newId
            Map<Long, CtpTemplateAuth> templeteAuthMap = new HashMap<Long, CtpTemplateAuth>();//key是newId
            Map<Long, CtpTemplateOrg> templateOrgMap = new HashMap<Long, CtpTemplateOrg>();//key是newId
            Map<Long, ProcessTemplete> processTempleteMap = new HashMap<Long, ProcessTemplete>();//key是newId
            Map<Long, SubProcessSetting> subProcessSettingMap = new HashMap<Long, SubProcessSetting>();//key是newId
            Map<String, String> orgNameIdMap = new HashMap<String, String>();
            Map<Long, String> oldName2NewNameMap = new HashMap<Long, String>();
            Map<String, String> oldId2NewIdStringMap = new HashMap<String, String>();


            // 需要所有的模板进行重名判断，重复的则模版名称加1
            List<CtpTemplate> directedTemplate = (List<CtpTemplate>) businessDataBean.getExtraAttr("directedTemplate");
            if (Strings.isEmpty(directedTemplate)) {
                directedTemplate = new ArrayList<CtpTemplate>();
            }

            //新模板ID和导出数据的对应关系
            Map<Long, FormExportWorkflowTemplateVO> templateExportWorkflowMap = new HashMap<Long, FormExportWorkflowTemplateVO>();
            //旧单位ID，后面替换成当前单位
            String oldOrgAccountId = "";
            for (FormExportWorkflowTemplateVO formExportWorkflowTemplateVO : formExportWorkflowTemplateVOs) {
                CtpTemplate ctpTemplate = formExportWorkflowTemplateVO.getCtpTemplate();
                oldOrgAccountId = ctpTemplate.getOrgAccountId() != null ? ctpTemplate.getOrgAccountId().toString() : "";
                boolean conflict = templateManager.getCtpTemplate(ctpTemplate.getId()) != null;
                // The new template id is produced before directTemplateName runs, because that
                // method tells templates apart by id when it compares subjects.
                ctpTemplate.setId(businessDataBean.genNewIdByOldId(ctpTemplate.getId(), conflict, false));

                String templateName = directTemplateName(directedTemplate, ctpTemplate, ctpTemplate.getCategoryId(), ctpTemplate.getSubject());
                ctpTemplate.setSubject(templateName);
                directedTemplate.add(ctpTemplate);
                // Keyed by the exported workflow id before it is regenerated on the next lines.
                // The process template loop later finds the new subject through this key.
                oldName2NewNameMap.put(ctpTemplate.getWorkflowId(), templateName);

                // Workflow id and body id each get a new id, with a conflict flag from a lookup of
                // the old id. The form app and category are then taken from the importing form.
                conflict = wapi.getTemplateProcess(ctpTemplate.getWorkflowId()) != null;
                ctpTemplate.setWorkflowId(businessDataBean.genNewIdByOldId(ctpTemplate.getWorkflowId(), conflict, false));
                conflict = ctpMainbodyManager.getContentById(ctpTemplate.getBody()) != null;
                ctpTemplate.setBody(businessDataBean.genNewIdByOldId(ctpTemplate.getBody(), conflict, false));
                ctpTemplate.setFormAppId(formBean.getId());
                ctpTemplate.setCategoryId(formBean.getCategoryId());
                ctpTemplate.setCreateDate(new Date());
                ctpTemplate.setModifyDate(new Date());
                ctpTemplate.setMemberId(AppContext.currentUserId());
                ctpTemplate.setModifyMember(AppContext.currentUserId());

                ctpTemplate.setOrgAccountId(AppContext.currentAccountId());
                ctpTemplate.setTempleteNumber("");
                ctpTemplate.setVersion(1);
                ctpTemplate.setPublishTime(null);
                // A null substate or toBeReleased becomes haveReleased, and toBeReleased also sets
                // the state to normal. haveReleased stays as it is, and any other substate is set
                // to draft.
                Integer subState = ctpTemplate.getSubstate();
                if (subState == null) {
                    ctpTemplate.setSubstate(Approve.ApproveType.haveReleased.getKey());
                } else if (Approve.ApproveType.valueOf(subState).equals(Approve.ApproveType.toBeReleased)) {
                    ctpTemplate.setSubstate(Approve.ApproveType.haveReleased.getKey());
                    ctpTemplate.setState(TemplateEnum.State.normal.ordinal());
                } else if (!Approve.ApproveType.valueOf(subState).equals(Approve.ApproveType.haveReleased)) {
                    ctpTemplate.setSubstate(Approve.ApproveType.draft.getKey());
                }

                Long projectId = ctpTemplate.getProjectId();
                //projectId不为空且project插件已安装
                if (null != projectId && AppContext.hasPlugin("project")) {
                    List<Long> projectIds = new ArrayList<>();
                    projectIds.add(projectId);
                    // The project id survives only when the project plugin is installed and a
                    // project with that id exists here. Otherwise it is cleared.
                    List<ProjectBO> projects = projectApi.findProjectByIds(projectIds);
                    if (Strings.isEmpty(projects)) {
                        ctpTemplate.setProjectId(null);
                    }
                } else {
                    ctpTemplate.setProjectId(null);//没有项目或者没有安装项目插件则需要清空
                }

                // The summary is decoded, pointed at the new template id, stripped of archive
                // settings, and encoded back into the template.
                ColSummary summary = (ColSummary) XMLCoder.decoder(ctpTemplate.getSummary());
                summary.setTempleteId(ctpTemplate.getId());
                summary.setAttachmentArchiveId(null);
                summary.setArchiveId(null);
                //归档数据清空
                summary.putExtraAttr("archiverFormid", "");
                summary.putExtraAttr("archiveText", "");
                summary.putExtraAttr("archiveTextName", "");
                summary.putExtraAttr("archiveKeyword", "");
                summary.putExtraAttr("archiveField", "");
                summary.putExtraAttr("archiveIsCreate", "");
                //提前归档数据清空
                summary.setAdvancePigeonhole(null);
                ctpTemplate.setSummary(XMLCoder.encoder(summary));
                templateMap.put(ctpTemplate.getId(), ctpTemplate);
                List<CtpTemplateOrg> ctpTemplateOrgList = formExportWorkflowTemplateVO.getCtpTemplateOrgList();
                if (Strings.isNotEmpty(ctpTemplateOrgList)) {
                    // Each org row gets a new id and a template id through the one-argument
                    // genNewIdByOldId, and is then keyed by its new id.
                    for (CtpTemplateOrg ctpTemplateOrg : ctpTemplateOrgList) {
                        conflict = ctpMainbodyManager.getContentById(ctpTemplate.getBody()) != null;
                        ctpTemplateOrg.setId(businessDataBean.genNewIdByOldId(ctpTemplateOrg.getId()));
                        ctpTemplateOrg.setTemplateId(businessDataBean.genNewIdByOldId(ctpTemplateOrg.getTemplateId()));
                        templateOrgMap.put(ctpTemplateOrg.getId(), ctpTemplateOrg);
                    }
                }

                //督办
                CtpSuperviseDetail superviseDetail = formExportWorkflowTemplateVO.getCtpSuperviseDetail();
                if (superviseDetail != null) {
                    // The supervise detail gets a new id, with a conflict flag from a lookup of
                    // the old id, and a template id through the one-argument form.
                    conflict = superviseManager.get(superviseDetail.getId()) != null;
                    superviseDetail.setId(businessDataBean.genNewIdByOldId(superviseDetail.getId(), conflict, false));
                    superviseDetail.setTempleteId(businessDataBean.genNewIdByOldId(superviseDetail.getTempleteId()));
                    superviseDetailMap.put(superviseDetail.getId(), superviseDetail);
                }

                List<CtpSupervisor> ctpSupervisors = formExportWorkflowTemplateVO.getSupervisors();
                if (Strings.isNotEmpty(ctpSupervisors)) {
                    for (CtpSupervisor ctpSupervisor : ctpSupervisors) {
                        conflict = Strings.isNotEmpty(superviseManager.getSupervisors(ctpSupervisor.getId()));
                        ctpSupervisor.setId(businessDataBean.genNewIdByOldId(ctpSupervisor.getId(), conflict, false));
                        ctpSupervisor.setSuperviseId(businessDataBean.genNewIdByOldId(ctpSupervisor.getSuperviseId()));
                        supervisorMap.put(ctpSupervisor.getId(), ctpSupervisor);
                    }
                }

                List<CtpSuperviseTemplateRole> superviseTemplateRoles = formExportWorkflowTemplateVO.getCtpSuperviseTemplateRoles();
                if (Strings.isNotEmpty(superviseTemplateRoles)) {
                    for (CtpSuperviseTemplateRole ctpSuperviseTemplateRole : superviseTemplateRoles) {
                        conflict = Strings.isNotEmpty(superviseManager.findRoleByTemplateId(ctpTemplate.getId()));
                        ctpSuperviseTemplateRole.setId(businessDataBean.genNewIdByOldId(ctpSuperviseTemplateRole.getId(), conflict, false));
                        ctpSuperviseTemplateRole.setSuperviseTemplateId(businessDataBean.genNewIdByOldId(ctpSuperviseTemplateRole.getSuperviseTemplateId()));
                        superviseTemplateRoleMap.put(ctpSuperviseTemplateRole.getId(), ctpSuperviseTemplateRole);
                    }
                }


                // Body rows get new ids, a module template id of -1, a module id taken from the
                // old module id, and the current user and time as creator and modifier.
                List<CtpContentAll> ctpContentAlls = formExportWorkflowTemplateVO.getCtpContentAllList();
                if (Strings.isNotEmpty(ctpContentAlls)) {
                    for (CtpContentAll ctpContentAll : ctpContentAlls) {
                        ctpContentAll.setId(businessDataBean.genNewIdByOldId(ctpContentAll.getId()));
                        ctpContentAll.setContentTemplateId(businessDataBean.genNewIdByOldId(ctpContentAll.getContentTemplateId()));
                        ctpContentAll.setModuleTemplateId(-1L);
                        ctpContentAll.setModuleId(businessDataBean.genNewIdByOldId(ctpContentAll.getModuleId()));
                        ctpContentAll.setCreateId(AppContext.currentUserId());
                        ctpContentAll.setModifyId(AppContext.currentUserId());
                        ctpContentAll.setCreateDate(new Date());
                        ctpContentAll.setModifyDate(new Date());
                        contentAllMap.put(ctpContentAll.getId(), ctpContentAll);
                    }
                }

                //templateAuth
                List<CtpTemplateAuth> ctpTemplateAuths = formExportWorkflowTemplateVO.getCtpTempleteAuthList();
                if (Strings.isNotEmpty(ctpTemplateAuths)) {
                    for (CtpTemplateAuth ctpTemplateAuth : ctpTemplateAuths) {
                        // Each authorization's conflict flag comes from looking up its old id. Its
                        // module id goes through the one-argument form.
                        conflict = templateManager.getCtpTemplateAuth(ctpTemplateAuth.getId()) != null;
                        ctpTemplateAuth.setId(businessDataBean.genNewIdByOldId(ctpTemplateAuth.getId(), conflict, false));
                        ctpTemplateAuth.setModuleId(businessDataBean.genNewIdByOldId(ctpTemplateAuth.getModuleId()));
                        templeteAuthMap.put(ctpTemplateAuth.getId(), ctpTemplateAuth);
                    }
                }
                List<CtpTemplateRelationAuth> templateRelationAuths = formExportWorkflowTemplateVO.getCtpTemplateRelationAuths();
                if (Strings.isNotEmpty(templateRelationAuths)) {
                    for (CtpTemplateRelationAuth ctpTemplateRelationAuth : templateRelationAuths) {
                        ctpTemplateRelationAuth.setId(businessDataBean.genNewIdByOldId(ctpTemplateRelationAuth.getId()));
                        ctpTemplateRelationAuth.setTemplateId(businessDataBean.genNewIdByOldId(ctpTemplateRelationAuth.getTemplateId()));
                        templateRelationAuthMap.put(ctpTemplateRelationAuth.getId(), ctpTemplateRelationAuth);
                    }
                }

                // Only templates with a process template enter templateExportWorkflowMap, and
                // redirectForm skips templates missing from it. Sub-process settings are collected
                // only in that case too.
                ProcessTemplete processTemplete = formExportWorkflowTemplateVO.getProcessTemplete();
                if (null != processTemplete) {
                    List<SubProcessSetting> subProcessSettingList = formExportWorkflowTemplateVO.getSubProcessSettingList();
                    processTempleteMap.put(processTemplete.getId(), processTemplete);
                    if (Strings.isEmpty(subProcessSettingList)) {
                        templateExportWorkflowMap.put(ctpTemplate.getId(), formExportWorkflowTemplateVO);
                        continue;
                    }
                    for (SubProcessSetting subProcessSetting : subProcessSettingList) {
                        subProcessSettingMap.put(subProcessSetting.getId(), subProcessSetting);
                    }
                    templateExportWorkflowMap.put(ctpTemplate.getId(), formExportWorkflowTemplateVO);
                }
            }

            // Builds the string id map used for XML and condition rewrites. Null values and keys 0
            // and -1 are skipped, so 123 → 456 becomes "123" → "456" while 0 → 789 is dropped.
            Map<Long, Long> old2NewIdMap = businessDataBean.getOld2NewIdMap();
            for (Map.Entry<Long, Long> oldId : old2NewIdMap.entrySet()) {
                Long key = oldId.getKey();
                Long value = oldId.getValue();
                if (null != value && key != null && !Long.valueOf(0).equals(key) && !Long.valueOf(-1).equals(key)) {
                    oldId2NewIdStringMap.put(String.valueOf(key), String.valueOf(value));
                }
            }

            //旧单位ID替换成当前单位ID
            if (Strings.isNotBlank(oldOrgAccountId)) {
                // Put after the id entries, so it overrides any entry with the same key. Enum
                // entries added next override both.
                oldId2NewIdStringMap.put(oldOrgAccountId, AppContext.currentAccountId() + "");
            }

            //枚举ID的替换
            oldId2NewIdStringMap.putAll(businessDataBean.getEnumMapOld2New());


            //此时业务要对流程重新赋值
            List<Long> willImportTempleteIdList = new ArrayList<Long>();
            Collection<ProcessTemplete> processTemplates = processTempleteMap.values();
            if (Strings.isNotEmpty(processTemplates)) {
                for (ProcessTemplete processTemplete : processTemplates) {
                    //流程名称用模板的新名称
                    processTemplete.setProcessName(oldName2NewNameMap.get(processTemplete.getId()));
                    processTemplete.setId(businessDataBean.genNewIdByOldId(processTemplete.getId()));
                    processTemplete.setAppId(businessDataBean.genNewIdByOldId(processTemplete.getAppId()));
                    String xml = processTemplete.getWorkflow();
                    // The XML is rewritten in this order: ids through the string map, super nodes
                    // removed, DR values blanked as on export, then each ae="1" turned into
                    // ae="0".
                    xml = wapi.replaceWorkflowXmlId(xml, oldId2NewIdStringMap);
                    //去除流程中的超级节点
                    xml = wapi.deleteSuperNodeInProcess(xml);
                    //节点上的DR也去掉
                    String regex = "DR=\"[\\d|-]\\d+\"";
                    xml = xml.replaceAll(regex, "DR=\"\"");

                    xml = xml.replaceAll("ae=\"1\"", "ae=\"0\"");//不能自动结束

                    processTemplete.setWorkflow(xml);
                    processTemplete.setCreateDate(DateUtil.currentTimestamp());
                    processTemplete.setCreateUser(String.valueOf(AppContext.currentUserId()));
                    //保存时用来判断流程模版是否重复导入
                    willImportTempleteIdList.add(processTemplete.getId());
                }
            }
            Collection<SubProcessSetting> subProcessSettings = subProcessSettingMap.values();
            if (Strings.isNotEmpty(subProcessSettings)) {
                for (SubProcessSetting subProcessSetting : subProcessSettings) {
                    // Sub-process settings get a new id with a conflict flag. The subject follows
                    // the renamed template when oldName2NewNameMap has a non-blank name for the
                    // new-flow template id.
                    boolean conflict = wapi.getSubProcessSettingById(subProcessSetting.getId()) != null;
                    subProcessSetting.setId(businessDataBean.genNewIdByOldId(subProcessSetting.getId(), conflict, false));
                    //修改名称
                    if (Strings.isNotBlank(oldName2NewNameMap.get(subProcessSetting.getNewflowTempleteId()))) {
                        subProcessSetting.setSubject(oldName2NewNameMap.get(subProcessSetting.getNewflowTempleteId()));
                    }
                    // The template and new-flow template ids are replaced only when
                    // genNewIdByOldId returns a non-null value; otherwise the exported ids remain.
                    if (null != businessDataBean.genNewIdByOldId(subProcessSetting.getTempleteId())) {
                        subProcessSetting.setTempleteId(businessDataBean.genNewIdByOldId(subProcessSetting.getTempleteId()));
                    }
                    if (null != businessDataBean.genNewIdByOldId(subProcessSetting.getNewflowTempleteId())) {
                        subProcessSetting.setNewflowTempleteId(businessDataBean.genNewIdByOldId(subProcessSetting.getNewflowTempleteId()));
                    }
                    String triggerCondition = subProcessSetting.getTriggerCondition();
                    // Each old id in the trigger condition is replaced by its new id: with "123" →
                    // "456", a condition containing 123 ends up containing 456. The keys are used
                    // as regular expressions by replaceAll.
                    if (null != oldId2NewIdStringMap && Strings.isNotBlank(triggerCondition)) {
                        Set<String> oldIds = oldId2NewIdStringMap.keySet();
                        for (String oldId : oldIds) {
                            triggerCondition = triggerCondition.replaceAll(oldId, oldId2NewIdStringMap.get(oldId));
                        }
                    }
                    subProcessSetting.setTriggerCondition(triggerCondition);
                }
            }
            // Everything that saveImportData, rollBackImportData and redirectForm need is bundled
            // here under fixed key strings, which those methods read back by the same names.
            Map<String, Object> templateInfo = new HashMap<String, Object>();
            templateInfo.put("templateMap", templateMap);
            templateInfo.put("templateOrgMap", templateOrgMap);
            templateInfo.put("superviseDetailMap", superviseDetailMap);
            templateInfo.put("supervisorMap", supervisorMap);
            templateInfo.put("superviseTemplateRoleMap", superviseTemplateRoleMap);
            templateInfo.put("contentAllMap", contentAllMap);
            templateInfo.put("templateRelationAuthMap", templateRelationAuthMap);
            templateInfo.put("templeteAuthMap", templeteAuthMap);
            templateInfo.put("processTempleteMap", processTempleteMap);
            templateInfo.put("subProcessSettingMap", subProcessSettingMap);
            templateInfo.put("orgNameIdMap", orgNameIdMap);
            templateInfo.put("willImportTempleteIdList", willImportTempleteIdList);
            templateInfo.put("reMap", reMap);
            templateInfo.put("nodePolicyRedictMap", nodePolicyRedictMap);
            templateInfo.put("templateExportWorkflowMap", templateExportWorkflowMap);
            //传入上一步批次号
            Object batchId = bindInfo.get("batchId");
            if (batchId == null) {
                // When bindinfo carries no batch id, a fresh one is generated so the template info
                // and the form always get one.
                batchId = UUIDLong.longUUID();
            }
            templateInfo.put("batchId", batchId);
            //存储当前批次号
            formBean.putExtraAttr("batchId", batchId.toString());
            // Stored under the form id as a string; redirectForm finds its form's info with the
            // same key.
            businessDataBean.putTemplateInfo(formBean.getId() + "", templateInfo);
            businessDataBean.putExtraAttr("directedTemplate", directedTemplate);
        }
    }

    /**
     * 保存导入之后的数据
     */
    @Override
    public void saveImportData(BusinessDataBean businessDataBean) throws BusinessException {
        // Merges the template info of every imported form. Templates and org rows are saved first,
        // then attachments and body content, and finally process templates with their sub-process
        // settings.
        Map<String, Object> infoMap = businessDataBean.getTemplateInfoMap();
        if (null == infoMap || infoMap.isEmpty()) {
            return;
        }
        List<CtpTemplate> templates = new ArrayList<CtpTemplate>();
        List<CtpTemplateOrg> templateOrgs = new ArrayList<CtpTemplateOrg>();
        List<CtpContentAll> ctpContentAlls = new ArrayList<CtpContentAll>();
        List<CtpTemplateAuth> templateAuths = new ArrayList<CtpTemplateAuth>();
        List<CtpTemplateRelationAuth> templateRelationAuths = new ArrayList<CtpTemplateRelationAuth>();
        Map<Long, ProcessTemplete> processTemplateMap = new HashMap<Long, ProcessTemplete>();
        Map<Long, SubProcessSetting> subProcessSettingMap = new HashMap<Long, SubProcessSetting>();
        List<Long> willImportTempleteIdList = new ArrayList<Long>();
        for (Map.Entry<String, Object> entry : infoMap.entrySet()) {
            Map templateInfoMap = (Map) entry.getValue();
            Map<Long, CtpTemplate> templateMap = (Map<Long, CtpTemplate>) templateInfoMap.get("templateMap");
            if (templateMap != null && Strings.isNotEmpty(templateMap.values())) {
                templates.addAll(templateMap.values());
            }

            Map<Long, CtpTemplateOrg> ctpTemplateOrgMap = (Map<Long, CtpTemplateOrg>) templateInfoMap.get("templateOrgMap");
            if (ctpTemplateOrgMap != null && Strings.isNotEmpty(ctpTemplateOrgMap.values())) {
                templateOrgs.addAll(ctpTemplateOrgMap.values());
            }

            Map<Long, CtpContentAll> contentAllMap = (Map<Long, CtpContentAll>) templateInfoMap.get("contentAllMap");
            if (contentAllMap != null && Strings.isNotEmpty(contentAllMap.values())) {
                ctpContentAlls.addAll(contentAllMap.values());
            }

            Map<Long, CtpTemplateAuth> templateAuthMap = (Map<Long, CtpTemplateAuth>) templateInfoMap.get("templeteAuthMap");
            if (templateAuthMap != null && Strings.isNotEmpty(templateAuthMap.values())) {
                templateAuths.addAll(templateAuthMap.values());
            }

            Map<Long, CtpTemplateRelationAuth> templateRelationAuthMap = (Map<Long, CtpTemplateRelationAuth>) templateInfoMap.get("templateRelationAuthMap");
            if (templateRelationAuthMap != null && Strings.isNotEmpty(templateRelationAuthMap.values())) {
                templateRelationAuths.addAll(templateRelationAuthMap.values());
            }
            processTemplateMap.putAll((Map<Long, ProcessTemplete>) templateInfoMap.get("processTempleteMap"));
            subProcessSettingMap.putAll((Map<Long, SubProcessSetting>) templateInfoMap.get("subProcessSettingMap"));
            willImportTempleteIdList.addAll((List<Long>) templateInfoMap.get("willImportTempleteIdList"));
        }

        // Templates and org rows are saved in bulk before attachments and content.
        if (Strings.isNotEmpty(templates)) {
            templateManager.saveCtpTemplates(templates);
        }
        if (Strings.isNotEmpty(templateOrgs)) {
            templateManager.saveCtpTemplateOrgs(templateOrgs);
        }

        //模板附件
        importTemplateAttachmentFile(businessDataBean);

        //MainBody
        if (Strings.isNotEmpty(ctpContentAlls)) {
            for (CtpContentAll ctpContentAll : ctpContentAlls) {
                // Creator and dates are set again at save time, overriding the values set during
                // import.
                ctpContentAll.setCreateId(AppContext.currentUserId());
                ctpContentAll.setCreateDate(new Date());
                ctpContentAll.setModifyDate(new Date());
                MainbodyService.getInstance().saveOrUpdateContentAll(ctpContentAll);
            }
        }

        //保存流程模板和子流程设置
        if (processTemplateMap != null && !Strings.isEmpty(processTemplateMap.values())) {
            Collection<ProcessTemplete> processTemplates = processTemplateMap.values();
            List<ProcessTemplete> processTempleteList = null;
            if (Strings.isNotEmpty(processTemplates)) {
                processTempleteList = new ArrayList<ProcessTemplete>();
                for (ProcessTemplete processTemplete : processTemplates) {
                    // oldTemplateId is cleared on each process template before saving.
                    processTemplete.setOldTemplateId(null);
                    processTempleteList.add(processTemplete);
                }
                //判断流程模板是不是已经存在了
                List<ProcessTemplete> oldTemplateList = wapi.selectProcessTemplateByIdList(willImportTempleteIdList);
                boolean success = true;
                if (Strings.isNotEmpty(oldTemplateList)) {
                    success = false;
                    String msg = ResourceUtil.getString("workflow.label.msg.repeatImport");
                    logger.error(msg);
                }
                if (success) {
                    try {
                        wapi.saveImportedProcessTemplate("collaboration", processTempleteList);
                        Collection<SubProcessSetting> subProcessSettings = subProcessSettingMap.values();
                        if (Strings.isNotEmpty(subProcessSettings)) {
                            List<SubProcessSetting> subProcessSettingList = new ArrayList<SubProcessSetting>();
                            for (SubProcessSetting subProcessSetting : subProcessSettings) {
                                subProcessSettingList.add(subProcessSetting);
                            }
                            wapi.saveSubProcessSetting(subProcessSettingList);
                        }
                    } catch (Exception e) {
                        success = false;
                        String msg = ResourceUtil.getString("workflow.label.msg.errorWhenSave");
                        logger.error(msg, e);
                        throw new BusinessException(msg);
                    }
                }
            }

        }
    }

    /**
     * 导入模板附件
     */
    private void importTemplateAttachmentFile(BusinessDataBean businessDataBean) throws BusinessException {
        // Reads files from the TEMPLATE_ATTR_FLODER sub-folder of the import attachment folder.
        // Nothing happens when either folder is missing, is not a directory or is empty.
        File attachmentFolder = businessDataBean.getAttachmentFolder();
        if (attachmentFolder == null) return;
        if (attachmentFolder.isDirectory() && attachmentFolder.listFiles().length > 0) {
            File templateAttachmentFile = new File(attachmentFolder.getAbsolutePath() + File.separator + TEMPLATE_ATTR_FLODER);
            if (templateAttachmentFile != null && templateAttachmentFile.isDirectory() && templateAttachmentFile.listFiles().length > 0) {
                File files[] = templateAttachmentFile.listFiles();
                Map<String, String> attNameMapping = businessDataBean.getAttNameMapping();
                List<Attachment> attachments = new ArrayList<Attachment>();
                for (File file : files) {

                    // 保存附件
                    String oldFileName = file.getName();
                    // A file is imported only if an original reference id was recorded for its
                    // name; files without one are skipped.
                    String oldReference = attNameMapping.get(oldFileName + BusinessRedirectResultBean4FlowTemplate.FromTable.CTP_TEMPLATE);
                    if (Strings.isBlank(oldReference)) {
                        continue;
                    }
                    // The stored display name is used when mapped; otherwise the file's own name
                    // is kept.
                    String newName = attNameMapping.get(oldFileName);
                    if (Strings.isBlank(newName)) {
                        newName = oldFileName;
                    }
                    V3XFile v3xFile = fileManager.save(file, ApplicationCategoryEnum.collaboration, newName, new Date(), true);
                    if (null != v3xFile) {
                        Attachment att = new Attachment(v3xFile);
                        // The old reference id is mapped to its new id, which becomes both
                        // reference and sub-reference. All attachments are created together in one
                        // call after the loop.
                        Long newReferenceId = businessDataBean.getNewIdByOldId(Long.valueOf(oldReference));
                        att.setReference(newReferenceId);
                        att.setSubReference(newReferenceId);
                        attachments.add(att);
                    }
                }
                if (Strings.isNotEmpty(attachments)) {
                    attachmentManager.create(attachments);
                }
            }
        }
    }


    @Override
    public void rollBackImportData(BusinessDataBean businessDataBean) throws BusinessException {
        // Collects templates, org rows, content, authorizations, relation authorizations, process
        // templates and sub-process settings from every form's template info, and removes them
        // with one deleteAll call.
        Map<String, Object> templateInfoMaps = businessDataBean.getTemplateInfoMap();
        List<Object> deleteList = new ArrayList<Object>();
        for (Object templateInfo : templateInfoMaps.values()) {
            Map<String, Object> infoMap = (Map<String, Object>) templateInfo;
            Map<Long, CtpTemplate> templateMap = (Map<Long, CtpTemplate>) infoMap.get("templateMap");
            if (templateMap != null && Strings.isNotEmpty(templateMap.values())) {
                deleteList.addAll(templateMap.values());
            }

            Map<Long, CtpTemplateOrg> ctpTemplateOrgMap = (Map<Long, CtpTemplateOrg>) infoMap.get("templateOrgMap");
            if (null != ctpTemplateOrgMap && Strings.isNotEmpty(ctpTemplateOrgMap.values())) {
                deleteList.addAll(ctpTemplateOrgMap.values());
            }
            Map<Long, CtpContentAll> contentAllMap = (Map<Long, CtpContentAll>) infoMap.get("contentAllMap");
            if (contentAllMap != null && Strings.isNotEmpty(contentAllMap.values())) {
                deleteList.addAll(contentAllMap.values());
            }

            Map<Long, CtpTemplateAuth> templateAuthMap = (Map<Long, CtpTemplateAuth>) infoMap.get("templeteAuthMap");
            if (templateAuthMap != null && Strings.isNotEmpty(templateAuthMap.values())) {
                deleteList.addAll(templateAuthMap.values());
            }
            Map<Long, CtpTemplateRelationAuth> templateRelationAuthMap = (Map<Long, CtpTemplateRelationAuth>) infoMap.get("templateRelationAuthMap");
            if (templateRelationAuthMap != null && Strings.isNotEmpty(templateRelationAuthMap.values())) {
                deleteList.addAll(templateRelationAuthMap.values());
            }

            Map<Long, ProcessTemplete> processTemplate = (Map<Long, ProcessTemplete>) infoMap.get("processTempleteMap");
            if (processTemplate != null && Strings.isNotEmpty(processTemplate.values())) {
                deleteList.addAll(processTemplate.values());
            }
            Map<Long, SubProcessSetting> subProcessSettingMap = (Map<Long, SubProcessSetting>) infoMap.get("subProcessSettingMap");
            if (subProcessSettingMap != null && Strings.isNotEmpty(subProcessSettingMap.values())) {
                deleteList.addAll(subProcessSettingMap.values());
            }
        }
        DBAgent.deleteAll(deleteList);
    }


    /**
     * 组装需要用户跳转修改的数据
     */
    @Override
    public void redirectForm(FormBean formBean, BusinessRedirectDataBean businessRedirectDataBean, BusinessDataBean businessDataBean) throws BusinessException {
        // Builds the remapping list shown to the user for this form: org references from reMap
        // grouped by type and name, node policies that are missing or disabled here, and the
        // form's active non-start node policies. It then attaches org lists, authorizations,
        // supervision string, decoded summary and process template JSON to the templates' extra
        // attributes, and adds each template to the form bind, where mergeRedirectData reads them.
        Map<String, Object> templateInfo = businessDataBean.getTemplateInfoMap();
        if (formBean.isFlowForm() && templateInfo != null && !templateInfo.isEmpty()) {
            Map<String, Object> infoMap = (Map<String, Object>) templateInfo.get(formBean.getId() + "");
            if (null == infoMap) {
                logger.info("表单" + formBean.getFormName() + " " + formBean.getId() + "导入的时候模板找不到。");
                return;
            }

            Map<Long, CtpTemplate> templateMap = (Map<Long, CtpTemplate>) infoMap.get("templateMap");
            Map<Long, FormExportWorkflowTemplateVO> templateExportWorkflowMap = (Map<Long, FormExportWorkflowTemplateVO>) infoMap.get("templateExportWorkflowMap");
            Map<String, List<Map<String, Object>>> reMap = (Map<String, List<Map<String, Object>>>) infoMap.get("reMap");
            Map<String, List<Map<String, Object>>> nodePolicyRedictMap = (Map<String, List<Map<String, Object>>>) infoMap.get("nodePolicyRedictMap");

            //key是orgId，value是需要跳转的数据
            Set<String> orgIds = reMap.keySet();
            for (String orgId : orgIds) {
                List<Map<String, Object>> bean4FlowTemplateMaps = reMap.get(orgId);
                if (!Strings.isEmpty(bean4FlowTemplateMaps)) {

                    if ("0".equals(orgId)) continue;//orgId为0的数据无用
                    for (Map<String, Object> redirectResultBean4FlowTemplateMap : bean4FlowTemplateMaps) {
                        BusinessRedirectResultBean4FlowTemplate redirectResultBean4FlowTemplate = BusinessRedirectResultBean4FlowTemplate.mapToBean(redirectResultBean4FlowTemplateMap);
                        String orgType = redirectResultBean4FlowTemplate.getOrgType();
                        // Stored user types become Member before the redirect check; the rest of
                        // the type mapping comes after it.
                        if (orgType.equals("user")) {
                            orgType = OrgRedirectOrgType.Member.getKey();
                        }
                        String locationDetail = redirectResultBean4FlowTemplate.getDetail();
                        //不需要跳转的直接跳过
                        boolean needRedirect = FormDesignUtil.validateTriggerMember2Redirect(orgType, orgId);
                        if (!needRedirect) {
                            continue;
                        }
                        // Types are normalised for display. "_Post" and "_Role" become department
                        // post and role, and FormField becomes Role. Node types depend on where
                        // they came from, and a plain "Role" becomes department role only for link
                        // and sub-process conditions. For example, a Node entry from a process
                        // node is shown as Role.
                        if (orgType.contains("_Post")) {
                            orgType = OrgRedirectOrgType.DepartmentPost.getKey();
                        } else if (orgType.contains("_Role")) {
                            orgType = OrgRedirectOrgType.DepartmentRole.getKey();
                        } else if (orgType.contains("FormField")) {
                            orgType = OrgRedirectOrgType.Role.getKey();
                        } else if (orgType.contains("Node")) {
                            if (LocationDetail.TEMPLATE_AUDITOR.getKey().equals(locationDetail)
                                || LocationDetail.TEMPLATE_INFORM.getKey().equals(locationDetail)
                                || LocationDetail.TEMPLATE_CONSULTANT.getKey().equals(locationDetail)
                                || LocationDetail.TEMPLATE_RESPONSIBLE.getKey().equals(locationDetail)) {
                                orgType = OrgRedirectOrgType.NodeRoleExcludeNode.getKey();
                            } else if (LocationDetail.WF_PROCESS_NODE.getKey().equals(locationDetail)) {
                                orgType = OrgRedirectOrgType.Role.getKey();
                            } else if (LocationDetail.WF_PROCESS_NODE_POLICY.getKey().equals(locationDetail)) {
                                orgType = OrgRedirectOrgType.NodeRole.getKey();
                            }
                        } else if (orgType.equals("Role")) {
                            if (LocationDetail.WF_SUBPROCESS_SETTING_CONDITION.getKey().equals(locationDetail)
                                || LocationDetail.WF_PROCESS_LINK.getKey().equals(locationDetail)
                                || LocationDetail.WF_PROCESS_CIRCLE_LINK.getKey().equals(locationDetail)) {
                                orgType = OrgRedirectOrgType.DepartmentRole.getKey();
                            }
                        }
                        String redirectCategory = RedirectCategory.TEMPLATE.getKey();
                        // Entries with the same type and org name share one key, so a single user
                        // choice covers all of them.
                        String key = BusinessRedirectDataBean.createKey(orgType, redirectResultBean4FlowTemplate.getOrgName());
                        //这里获取的都是旧的，需要转化成新key
                        redirectResultBean4FlowTemplate.setSourceId(formBean.getId());
                        // Sub-source and template ids recorded at export are mapped to the new
                        // import ids. The template lookup just below depends on this, because
                        // templateMap is keyed by new id.
                        redirectResultBean4FlowTemplate.setSubSourceId(businessDataBean.getNewIdByOldId(Long.valueOf(redirectResultBean4FlowTemplate.getSubSourceId())) + "");
                        redirectResultBean4FlowTemplate.setTemplateId(businessDataBean.getNewIdByOldId(Long.valueOf(redirectResultBean4FlowTemplate.getTemplateId())) + "");
                        businessRedirectDataBean.addResultBean(key, redirectResultBean4FlowTemplate);
                        Map<String, String> map = new HashMap<String, String>();
                        CtpTemplate template = templateMap.get(Long.valueOf(redirectResultBean4FlowTemplate.getTemplateId()));
                        //授权的显示授权项、类型和位置，其他的显示模板的详情
                        if (FromTable.CTP_TEMPLATE_AUTH.name().equals(redirectResultBean4FlowTemplate.getLocation())) {
                            map.put(AuthorizationDetailKey.AUTH_ITEM.getKey(), template.getSubject());
                            map.put(AuthorizationDetailKey.TYPE.getKey(), "流程模版(" + formBean.getFormName() + ")");
                            map.put(AuthorizationDetailKey.LOCATION.getKey(), "授权明细");
                            redirectCategory = RedirectCategory.AUTHORIZATION.getKey();
                        } else {
                            map.put("formName", formBean.getFormName());
                            map.put("formType", Enums.FormType.processesForm.getValue());
                            map.put("templateName", template.getSubject());
                            String location = redirectResultBean4FlowTemplate.getLocation();
                            //就是table的名
                            String showLocation = FromTable.valueOf(location).getI18nShowName();
                            map.put("location", showLocation);
                            String detailKey = redirectResultBean4FlowTemplate.getDetail();
                            String detail = LocationDetail.valueOfKey(detailKey).getShowName();
                            map.put("detail", detail);
                            map.put("detailKey", detailKey);
                        }
                        businessRedirectDataBean.addRedirectDetail(key, redirectCategory, map);
                    }
                }
            }


            //节点权限的处理
            Map<String, PermissionVO> permissionMap = new HashMap<String, PermissionVO>();
            //用来返回当前表单对应的流程的节点权限
            List<Map<String, Object>> currentNodePolicy = new ArrayList<Map<String, Object>>();
            // Fetches the node policies configured for this form. Start-location and inactive ones
            // are left out of both the lookup map and the list returned to the UI.
            Map<String, String> policyParam = new HashMap<String, String>();
            policyParam.put("configCategory", EnumNameEnum.col_flow_perm_policy.name());
            policyParam.put("from", "formRightSetting");
            policyParam.put("formAppId", formBean.getId() + "");
            FlipInfo fi = new FlipInfo();
            fi = permissionManager.getPermissions(fi, policyParam);
            List<PermissionVO> permissions = fi.getData();//这里返回的是当前表单的所有节点权限
            for (PermissionVO permission : permissions) {
                if (Permission.Node_Location_Start.equals(permission.getLocation()) || Permission.Node_isNotActive.equals(permission.getIsEnabled())) {
                    continue;
                }
                permissionMap.put(permission.getName(), permission);
                Map<String, Object> policy = new HashMap<String, Object>();
                policy.put("showLabel", permission.getLabel());
                policy.put("systemName", permission.getName());
                currentNodePolicy.add(policy);
            }
            Set<String> nodePolicys = nodePolicyRedictMap.keySet();
            for (String nodePolicy : nodePolicys) {
                PermissionVO permission = permissionMap.get(nodePolicy);
                List<Map<String, Object>> redirectMap = nodePolicyRedictMap.get(nodePolicy);
                //newCol 和当前存在且启用的节点权限不需要跳转
                if ("newCol".equals(nodePolicy) || (null != permission && !permission.getIsEnabled().equals(0))) {
                    continue;
                }
                if (null != redirectMap && !redirectMap.isEmpty()) {
                    CtpTemplate template = null;
                    for (Map<String, Object> map : redirectMap) {
                        // Template and process template ids in each entry are mapped to new ids,
                        // and the entry gains form and template names. It is then added under a
                        // key made of a fixed prefix and the old display name.
                        template = templateMap.get(businessDataBean.getNewIdByOldId(Long.valueOf((String) map.get("templateId"))));
                        Long newProcessTemplateId = businessDataBean.getNewIdByOldId(Long.valueOf((String) map.get("processTemplateId")));
                        map.put("templateName", template.getSubject());
                        map.put("processTemplateId", newProcessTemplateId.toString());
                        map.put("formId", formBean.getId());
                        map.put("formName", formBean.getFormName());
                        map.put("location", "流程制作");
                        businessRedirectDataBean.addNodePolicy("[节点权限]" + (map.get("oldValue4Show")), map);
                    }
                }
            }
            //返回当前表单对应的流程的节点权限
            businessRedirectDataBean.setCurrentNodePolicy(currentNodePolicy);

            //把模板上需要修改的数据组装到模板的扩展属性中
            Collection<CtpTemplate> templates = templateMap.values();
            if (Strings.isEmpty(templates)) {
                return;
            }
            // Only templates that also appear in templateExportWorkflowMap, that is, those
            // exported with a process template, get extra attributes and are added to the bind.
            for (CtpTemplate ctpTemplate : templates) {
                FormExportWorkflowTemplateVO exportWorkflowTemplateVO = templateExportWorkflowMap.get(ctpTemplate.getId());
                if (null == exportWorkflowTemplateVO) {
                    continue;
                }
                if (Strings.isNotEmpty(exportWorkflowTemplateVO.getCtpTemplateOrgList())) {
                    templateManager.addOrgIntoTempalte(ctpTemplate);
                    ctpTemplate.putExtraAttr("orgList", exportWorkflowTemplateVO.getCtpTemplateOrgList());
                }
                if (Strings.isNotEmpty(exportWorkflowTemplateVO.getCtpTempleteAuthList())) {
                    ctpTemplate.putExtraAttr("authList", exportWorkflowTemplateVO.getCtpTempleteAuthList());
                }
                if (Strings.isNotEmpty(exportWorkflowTemplateVO.getCtpTemplateRelationAuths())) {
                    ctpTemplate.putExtraAttr("relationAuthList", exportWorkflowTemplateVO.getCtpTemplateRelationAuths());
                }
                //督办部分
                CtpSuperviseDetail ctpSuperviseDetail = exportWorkflowTemplateVO.getCtpSuperviseDetail();
                List<CtpSupervisor> supervisors = exportWorkflowTemplateVO.getSupervisors();
                List<CtpSuperviseTemplateRole> superviseTemplateRoles = exportWorkflowTemplateVO.getCtpSuperviseTemplateRoles();
                // Supervision data is flattened into an XML string, so mergeRedirectData can swap
                // ids and names in it by plain string replacement.
                String superviseStr = getSuperviseStr(ctpSuperviseDetail, supervisors, superviseTemplateRoles);
                ctpTemplate.putExtraAttr("superviseStr", superviseStr);

                //summary
                ctpTemplate.putExtraAttr("summary", (ColSummary) XMLCoder.decoder(ctpTemplate.getSummary()));
                if (null != exportWorkflowTemplateVO.getProcessTemplete()) {
                    ctpTemplate.putExtraAttr("processTemplate", JSONUtil.toJSONString(exportWorkflowTemplateVO.getProcessTemplete()));
                }
                formBean.getBind().addFlowTemplate(ctpTemplate);
            }
            // The batch id from the template info is put on the bind as a string.
            formBean.getBind().putExtraAttr("batchId", infoMap.get("batchId").toString());

        }
    }


    /**
     * 把用户修改后的跳转数据合并到模板和流程中
     */
    @Override
    public void mergeRedirectData(Map<String, List<Map<String, Object>>> redirectData, FormBean formBean) throws BusinessException {
        // Applies the user's choices. Each entry names a table through its location and gives a
        // sub-source id, a template id, and old and new system and display values. Depending on
        // the table, it rewrites stored workflow XML, a stored sub-process setting, or the
        // template's extra attributes and display fields. The template is then added to the form
        // bind again.
        List<CtpTemplate> templates = formBean.getBind().getFlowTemplateList();
        if (Strings.isEmpty(templates)) {
            return;
        }
        Map<Long, CtpTemplate> templateMap = new HashMap<Long, CtpTemplate>();
        for (CtpTemplate template : templates) {
            templateMap.put(template.getId(), template);
        }
        for (Map.Entry<String, List<Map<String, Object>>> entry : redirectData.entrySet()) {
            List<Map<String, Object>> tempList = entry.getValue();
            if (Strings.isEmpty(tempList)) {
                continue;
            }
            for (Map<String, Object> map : tempList) {
                String location = map.get("location").toString();

                FromTable fromTable = FromTable.valueOfName(location);
                // Entries whose location is not a known FromTable name are ignored.
                if (fromTable == null) continue;

                Long subSourceId = Long.valueOf(map.get("subSourceId").toString());
                Long templateId = Long.valueOf(map.get("templateId").toString());
                String oldValue4System = map.get("oldValue4System").toString();
                String oldValue4Show = map.get("oldValue4Show").toString();
                String oldOrgType = map.get("orgType").toString();
                String detailKey = map.get("detail").toString();
                String newValue4System = map.get("newValue4System").toString();
                String newValue4Show = "";
                if (map.get("newValue4Show") != null) {
                    newValue4Show = map.get("newValue4Show").toString();
                }

                //组织类型为null就沿用原来的
                String newOrgType = "";
                if (map.get("newOrgType") != null) {
                    newOrgType = map.get("newOrgType").toString();
                } else {
                    newOrgType = oldOrgType;
                }
                //转回流程xml中使用的组织类型
                CtpTemplate template = templateMap.get(templateId);
                // Converts the chosen type back to the one used in workflow XML. A new value
                // "111_222" with type Role gives Department_Role, a value containing Sender gives
                // Node, and type Member gives user; in the Member case the old type is treated as
                // user as well.
                String newRealOrgType = newOrgType;
                if (newValue4System.contains("Sender")) {
                    newRealOrgType = "Node";
                } else if (newValue4System.contains("field")) {
                    newRealOrgType = "FormField";
                } else if (newValue4System.contains("_") && "Role".equals(newOrgType)) {
                    newRealOrgType = "Department_Role";
                } else if (newValue4System.contains("_") && "Post".equals(newOrgType)) {
                    newRealOrgType = "Department_Post";
                } else if ("Member".equals(newOrgType)) {
                    newRealOrgType = "user";
                    oldOrgType = "user";
                }

                switch (fromTable) {
                    case WF_PROCESS_TEMPLATE:
                    {
                        // The process template is loaded from storage by the sub-source id, edited
                        // and updated there directly. The template cases below change only
                        // in-memory attributes.
                        ProcessTemplete processTemplete = wapi.selectProcessTemplateById(subSourceId);
                        String xml = processTemplete.getWorkflow();
                        //修改节点 f是匹配的id，g是组织类型
                        String nodeRegex = "<a[^<]+?f=\"" + Pattern.quote(oldValue4System) + "\".+?g=\"" + Pattern.quote(oldOrgType) + "\".+?/>";
                        Pattern nodePattern = Pattern.compile(nodeRegex);
                        Matcher nodeMatch = nodePattern.matcher(xml);
                        //<a b="节点职责" c="" d="" e="应用模式" f="PreviousNode" g="Node" h="9" i="" ae="0" av="" bt="0" />
                        while (nodeMatch.find()) {
                            String oldGroup = nodeMatch.group();
                            String newGroup = oldGroup.replace(oldValue4System, newValue4System).replace(oldValue4Show, newValue4Show).replace("g=\"" + oldOrgType + "\"", "g=\"" + newRealOrgType + "\"");
                            xml = xml.replace(oldGroup, newGroup);
                        }


                        //link上的条件直接替换id
                        String replaceNewLinkValue = newValue4System;
                        // For Department_Role on links and circle links, only the part after '_'
                        // is written, so "111_222" replaces the old id with "222". The replaceAll
                        // covers every remaining occurrence in the XML, conditions included.
                        if ("Department_Role".equals(newRealOrgType) && (LocationDetail.WF_PROCESS_CIRCLE_LINK.getKey().equals(detailKey) || LocationDetail.WF_PROCESS_LINK.getKey().equals(detailKey))) {
                            String[] newValue = newValue4System.split("[_]");
                            replaceNewLinkValue = newValue[1];
                        }
                        xml = xml.replaceAll(oldValue4System, replaceNewLinkValue);

                        processTemplete.setWorkflow(xml);
                        wapi.updateProcessTemplate(processTemplete);
                    }
                    break;
                    case WF_SUBPROCESS_SETTING:
                    {
                        SubProcessSetting subProcessSetting = wapi.getSubProcessSettingById(subSourceId);
                        //1、触发的发起人，直接修改
                        String flowSender = subProcessSetting.getNewflowSender();
                        flowSender = flowSender.replaceAll(oldValue4System, newValue4System);
                        subProcessSetting.setNewflowSender(flowSender);
                        //2、触发条件换数据
                        String triggerCondition = subProcessSetting.getTriggerCondition();
                        if (Strings.isNotBlank(triggerCondition)) {

                            // As for links, a Department_Role choice puts only the part after '_'
                            // into the condition.
                            if ("Department_Role".equals(newRealOrgType) && LocationDetail.WF_SUBPROCESS_SETTING_CONDITION.getKey().equals(detailKey)) {
                                String[] newValue = newValue4System.split("[_]");
                                triggerCondition = triggerCondition.replaceAll(oldValue4System, newValue[1]);
                            } else {
                                triggerCondition = triggerCondition.replaceAll(oldValue4System, newValue4System);
                            }
                            subProcessSetting.setTriggerCondition(triggerCondition);
                        }
                        //3、条件标题里有名称显示
                        String conditionTitle = subProcessSetting.getConditionTitle();
                        if (Strings.isNotBlank(conditionTitle)) {
                            conditionTitle = conditionTitle.replace(oldValue4Show, newValue4Show);
                            subProcessSetting.setConditionTitle(conditionTitle);
                        }
                        wapi.updateSubProcessSetting(subProcessSetting);
                    }
                    break;
                    case CTP_SUPERVISE_TEMPLATE_ROLE:
                    case CTP_SUPERVISOR:
                    {
                        //督办部分都在superviseStr里，替换后再存进去
                        String superviseStr = template.getExtraAttr("superviseStr").toString();
                        superviseStr = superviseStr.replaceAll(oldValue4System, newValue4System).replace(oldValue4Show, newValue4Show);
                        template.putExtraAttr("superviseStr", superviseStr);
                    }
                    break;
                    case CTP_TEMPLATE_AUTH:{
                    	// Only the authorization whose id equals the sub-source id gets the new
                    	// auth id, parsed as a Long from the new system value.
                    	List<CtpTemplateAuth> authList = (List<CtpTemplateAuth>) template.getExtraAttr("authList");
                    	if(Strings.isEmpty(authList)){
                    		break;
                    	}
                    	for(CtpTemplateAuth ctpTemplateAuth : authList){
                    		if(ctpTemplateAuth.getId().equals(subSourceId)){
                    			ctpTemplateAuth.setAuthId(Long.valueOf(newValue4System));
                    		}
                    	}
                    	template.putExtraAttr("authList", authList);
                    }
                    break;
                    case CTP_TEMPLATE_RELATION_AUTH:{
                    	List<CtpTemplateRelationAuth> relationAuthList = (List<CtpTemplateRelationAuth>) template.getExtraAttr("relationAuthList");
                    	if(Strings.isEmpty(relationAuthList)){
                    		break;
                    	}
                    	for(CtpTemplateRelationAuth templateRelationAuth : relationAuthList){
                    		if(templateRelationAuth.getId().equals(subSourceId)){
                    			templateRelationAuth.setAuthValue(newValue4System);
                    		}
                    	}
                    	template.putExtraAttr("relationAuthList", relationAuthList);
                    }
                    break;
                    case CTP_TEMPLATE_ORG:
                    {
                        //删除关联表数据，再修改模板上的人员显示字段
                        templateManager.deleteCtpTemplateOrgById(subSourceId);
                        String responsible = template.getResponsible();
                        if (Strings.isNotBlank(responsible)) {
                            responsible = responsible.replaceAll(oldValue4System + "_", newValue4System + "_").replace("_" + oldValue4Show + "_", "_" + newValue4Show + "_");
                            template.setResponsible(responsible);
                        }
                        String auditor = template.getAuditor();
                        if (Strings.isNotBlank(auditor)) {
                            auditor = auditor.replaceAll(oldValue4System + "_", newValue4System + "_").replace("_" + oldValue4Show + "_", "_" + newValue4Show + "_");
                            template.setAuditor(auditor);
                        }
                        String consultant = template.getConsultant();
                        if (Strings.isNotBlank(consultant)) {
                            consultant = consultant.replaceAll(oldValue4System + "_", newValue4System + "_").replace("_" + oldValue4Show + "_", "_" + newValue4Show + "_");
                            template.setConsultant(consultant);
                        }
                        String inform = template.getInform();
                        if (Strings.isNotBlank(inform)) {
                            inform = inform.replaceAll(oldValue4System + "_", newValue4System + "_").replace("_" + oldValue4Show + "_", "_" + newValue4Show + "_");
                            template.setInform(inform);
                        }
                        String coreUseOrg = template.getCoreUseOrg();
                        if (Strings.isNotBlank(coreUseOrg)) {
                            coreUseOrg = coreUseOrg.replaceAll(oldValue4System + "_", newValue4System + "_").replace("_" + oldValue4Show + "_", "_" + newValue4Show + "_");
                            template.setCoreUseOrg(coreUseOrg);
                        }
                    }
                    break;
                    case CTP_TEMPLATE:
                    {
	                    if(LocationDetail.BE_LONG_ORG.getKey().equals(detailKey)){
	                    	// The owning org is replaced by the new value, parsed as a Long.
	                    	template.setBelongOrg(Long.valueOf(newValue4System));
	                    }
	                    if(LocationDetail.CYCLE_SENDER.getKey().equals(detailKey)){
	                    	String summaryXml = template.getSummary();
	                    	ColSummary summary = (ColSummary) XMLCoder.decoder(summaryXml);
                    		// A summary already held in the extra attributes takes precedence over
                    		// decoding the template XML again, so several cycle-sender changes on
                    		// one template build on each other.
                    		if(template.getExtraAttr("summary") != null){
                    			summary = (ColSummary) template.getExtraAttr("summary");
                    		}
                    		String cycleSender = (String) summary.getExtraAttr("cycleSender");
                            if (Strings.isNotBlank(cycleSender)) {
                                cycleSender = cycleSender.replace(oldValue4System, newValue4System);
                            }
                            summary.putExtraAttr("cycleSender", cycleSender);
                    		template.putExtraAttr("summary", summary);
	                    }
                    }
                    default:
                    	break;

                }
                formBean.getBind().addFlowTemplate(template);
            }
        }
    }

    @Override
    public void mergeNodePolicy(List<FormBean> formBeanList, Map<String, List<Map<String, Object>>> redirectData) throws BusinessException {
        // Each redirect entry names a process template and an old and a new policy id. The stored
        // workflow XML has every match of the old id replaced and is updated immediately.
        if (redirectData == null || redirectData.isEmpty()) {
            return;
        }
        for (Map.Entry<String, List<Map<String, Object>>> redirectDataEntry : redirectData.entrySet()) {

            List<Map<String, Object>> redirect = redirectDataEntry.getValue();
            if (Strings.isEmpty(redirect)) {
                continue;
            }
            for (Map<String, Object> map : redirect) {
                String processTemplateId = map.get("processTemplateId").toString();
                String oldValue4System = map.get("oldValue4System").toString();
                String newValue4System = map.get("newValue4System").toString();

                ProcessTemplete processTemplete = wapi.selectProcessTemplateById(Long.parseLong(processTemplateId));
                String xml = processTemplete.getWorkflow();
                processTemplete.setWorkflow(xml.replaceAll(oldValue4System, newValue4System));
                wapi.updateProcessTemplate(processTemplete);
            }
        }
    }

    @Override
    public Integer getSort() {
        return 4;
    }


    /**
     * Finds a subject unused both in storage and among the templates already named in this run. A
     * name found by checkCtpTemplateName gets "1" appended and the check restarts. Otherwise the
     * list is scanned, ignoring the template with the same id. With "Leave" stored and another
     * "Leave1" already in the list, "Leave" becomes "Leave1" and then "Leave11".
     */
    private String directTemplateName(List<CtpTemplate> list, CtpTemplate template, Long categoryId, String name) {
        String returnName = name;
        boolean isSame = checkCtpTemplateName(name);
        if (isSame) {
            returnName = name + RENAMEPLUSONE;
            return directTemplateName(list, template, categoryId, returnName);
        }
        //和传入的这批模板比较名称
        boolean hasSame = false;
        for (CtpTemplate temp : list) {
            if (!temp.getId().equals(template.getId()) && temp.getSubject().equals(returnName)) {
                returnName = name + RENAMEPLUSONE;
                hasSame = true;
                break;
            }
        }
        if (hasSame) {
            return directTemplateName(list, template, categoryId, returnName);
        }
        return returnName;
    }

    /**
     * True when a template query by subject alone returns any template.
     */
    private boolean checkCtpTemplateName(String name) {
        boolean isSame = false;
        List<CtpTemplate> cList = templateManager.getCtpTemplates(null, name, null, null);
        if (Strings.isNotEmpty(cList)) {
            isSame = true;
        }
        return isSame;
    }

    private String getOrgName(String orgId, String type) throws BusinessException {
        V3xOrgEntity v3xOrgEntity = getOrgEntityByIdAndType(orgId, type);
        return getOrgName(v3xOrgEntity);
    }

    /**
     * Formats a resolved entity as type|name, e.g. "Department|Sales". An entity that did not
     * resolve gives an empty string.
     */
    private String getOrgName(V3xOrgEntity v3xOrgEntity) throws BusinessException {
        if (v3xOrgEntity == null) {
            return "";
        } else {
            return v3xOrgEntity.getEntityType() + "|" + v3xOrgEntity.getName();
        }
    }

    /**
     * Resolves an id string to an org entity; blank ids and "null" give null. Type Role or Node,
     * or an id starting with Sender or Node, takes the role path. Everything else goes to
     * orgManager by type and numeric id, by numeric id of any type, or by the raw string. Errors
     * are logged, and whatever was found so far is returned.
     */
    private V3xOrgEntity getOrgEntityByIdAndType(String orgId, String type) throws BusinessException {
        Object o = null;
        if (Strings.isBlank(orgId) || "null".equalsIgnoreCase(orgId)) {
            return (V3xOrgEntity) o;
        }
        try {
            //角色、节点类型或Sender、Node开头的，按角色解析
            if ("Role".equals(type) || "Node".equals(type)
                || orgId.startsWith("Sender") || orgId.startsWith("Node")) {

                String roleIdorName = "";
                // Prefixes are stripped longest first, because SenderSuperAccount also starts with
                // Sender. "SenderSuperDept123" becomes "SuperDept123", then "123", which
                // getRoleById resolves. An id reaching this branch without one of the four
                // prefixes, such as "NodeManager", keeps an empty role id and yields null.
                if (orgId.startsWith("SenderSuperAccount")) {
                    roleIdorName = orgId.substring("SenderSuperAccount".length());
                } else if (orgId.startsWith("NodeUserSuperAccount")) {
                    roleIdorName = orgId.substring("NodeUserSuperAccount".length());
                } else if (orgId.startsWith("Sender")) {
                    roleIdorName = orgId.substring("Sender".length());
                } else if (orgId.startsWith("NodeUser")) {
                    roleIdorName = orgId.substring("NodeUser".length());
                }
                // SVjoin is removed only when digits follow it, so "SVjoin456" becomes "456".
                // Otherwise the whole text stays as it is and is treated as a name.
                if (roleIdorName.startsWith("SVjoin")) {
                    String roleIdTemp = roleIdorName.substring("SVjoin".length());
                    if (Strings.isDigits(roleIdTemp)) {//表示还有可能是其他
                        roleIdorName = roleIdTemp;
                    }
                }

                V3xOrgRole role = null;
                if (Strings.isNotBlank(roleIdorName) && roleIdorName.startsWith("SuperDept")) {
                    roleIdorName = roleIdorName.substring("SuperDept".length());
                } else if (Strings.isNotBlank(roleIdorName) && roleIdorName.startsWith("ManageDep")) {
                    roleIdorName = roleIdorName.substring("ManageDep".length());
                } else if (Strings.isNotBlank(roleIdorName) && roleIdorName.startsWith("LeaderDep")) {
                    roleIdorName = roleIdorName.substring("LeaderDep".length());
                }

                //节点角色处理
                if (Strings.isBlank(roleIdorName) || "BlankNode".equals(roleIdorName) || "DeptMember".equals(roleIdorName)
                    || "SuperManager".equals(roleIdorName) || "ReciprocalRoleReporter".equals(roleIdorName)) {
                    ;
                } else {
                    try {
                        // A numeric id goes to getRoleById. Text that fails to parse is tried as a
                        // role name in the current account, then as a code through the
                        // joinOrgManagerDirect bean, with failures logged.
                        Long partyIdLong = Long.parseLong(roleIdorName);
                        role = orgManager.getRoleById(partyIdLong);
                    } catch (NumberFormatException e) {
                        try {
                            Long accountId = AppContext.currentAccountId();
                            role = orgManager.getRoleByName(roleIdorName, accountId);
                            if (null == role) {
                                JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect) AppContext.getBean("joinOrgManagerDirect");
                                role = joinOrgManagerDirect.getRoleByCode(roleIdorName, null);
                            }
                        } catch (Throwable ex) {
                            logger.error("roleIdorName不正确" + roleIdorName, ex);
                        }
                    }
                    o = role;
                }
            }
            //按类型和ID取组织实体
            else {
                // NumberUtils.isNumber also accepts forms such as "1.5", for which Long.valueOf
                // throws; the outer catch logs that case and null is returned.
                if (Strings.isNotBlank(type) && NumberUtils.isNumber(orgId)) {
                    o = orgManager.getEntity(type, Long.valueOf(orgId));
                } else if (NumberUtils.isNumber(orgId)) {
                    o = orgManager.getEntityAnyType(Long.valueOf(orgId));
                } else {
                    o = orgManager.getEntity(orgId);
                }
            }

        } catch (Exception e) {
            logger.error("解析人员出错", e);
        }
        return (V3xOrgEntity) o;
    }

    /**
     * Joins supervisor ids and roles with commas and encodes them to XML together with the
     * detail's supervisor names and date terminal; supervisors 11 and 12 give supervisorIds
     * "11,12". A missing detail gives an empty string.
     */
    private String getSuperviseStr(CtpSuperviseDetail ctpSuperviseDetail, List<CtpSupervisor> supervisors, List<CtpSuperviseTemplateRole> superviseTemplateRoles) {
        String superviseStr = "";
        List<Long> supervisorIds = new ArrayList<Long>();
        List<String> supervisorRoles = new ArrayList<String>();
        Map<String, Object> superviseMap = new HashMap<String, Object>();
        if (ctpSuperviseDetail == null) {
            return superviseStr;
        }
        if (Strings.isNotEmpty(supervisors)) {
            for (CtpSupervisor supervisor : supervisors) {
                supervisorIds.add(supervisor.getSupervisorId());
            }
        }
        if (Strings.isNotEmpty(superviseTemplateRoles)) {
            for (CtpSuperviseTemplateRole ctpSuperviseTemplateRole : superviseTemplateRoles) {
                supervisorRoles.add(ctpSuperviseTemplateRole.getRole());
            }
        }
        superviseMap.put("supervisorIds", Strings.join(supervisorIds, ","));
        superviseMap.put("supervisorNames", ctpSuperviseDetail.getSupervisors());
        superviseMap.put("role", Strings.join(supervisorRoles, ","));
        superviseMap.put("templateDateTerminal", ctpSuperviseDetail.getTemplateDateTerminal() + "");
        superviseStr = XMLCoder.encoderMap(superviseMap);
        return superviseStr;
    }

    /**
     * Turns "type|name" into "[type]name", so "Department|Sales" becomes "[Department]Sales".
     * Blank input gives an empty string.
     */
    private String getShowOldName(String name) {
        if (Strings.isBlank(name)) {
            return "";
        }
        String orgIdNameArray[] = name.split("[|]");
        return "[" + orgIdNameArray[0] + "]" + orgIdNameArray[1];
    }

    /**
     * Appends the bean to the list under orgId, creating the list on first use, so two references
     * to org "100" end up as one key with two entries. Blank ids and null beans are dropped.
     */
    public void addOrgIdRedirectMap(String orgId, BusinessRedirectResultBean4FlowTemplate value, Map<String, List<BusinessRedirectResultBean4FlowTemplate>> orgIdRedirectMap) {
        if (Strings.isNotBlank(orgId) && value != null) {
            List<BusinessRedirectResultBean4FlowTemplate> bean4FlowTemplates = orgIdRedirectMap.get(orgId);
            if (Strings.isEmpty(bean4FlowTemplates)) {
                bean4FlowTemplates = new ArrayList<BusinessRedirectResultBean4FlowTemplate>();
            }
            bean4FlowTemplates.add(value);
            orgIdRedirectMap.put(orgId, bean4FlowTemplates);
        }
    }

    /**
     * Groups node-policy entries the same way, keyed by policy id. A blank key or a null or empty
     * entry is dropped.
     */
    public void addNodePolicyRedirectMap(String key, Map<String, Object> nodePolicyRedirect, Map<String, List<Map<String, Object>>> nodePolicyRedirectMap) {
        if (Strings.isNotBlank(key) && nodePolicyRedirect != null && !nodePolicyRedirect.isEmpty()) {
            List<Map<String, Object>> nodePolicy = nodePolicyRedirectMap.get(key);
            if (Strings.isEmpty(nodePolicy)) {
                nodePolicy = new ArrayList<Map<String, Object>>();
            }
            nodePolicy.add(nodePolicyRedirect);
            nodePolicyRedirectMap.put(key, nodePolicy);
        }
    }


    /**
     * 清理表单绑定的流程模板及其关联数据
     */
    @Override
    public void clearData(List<FormBean> formBeanList) {
        // Deletes the templates of the given forms with their related rows. A form whose template
        // query fails is logged and skipped. Deletion then runs content, workflow templates,
        // sub-process settings, org rows, authorizations and finally the templates; the first
        // failing step is logged and the remaining steps do not run.
        List<CtpTemplate> needDeteleTemplates = new ArrayList<CtpTemplate>();
        //最后将所有的ID都拿出来，再去删除
        List<Long> formAppIds = new ArrayList<Long>();
        List<Long> workflowIds = new ArrayList<Long>();
        List<Long> templateIds = new ArrayList<Long>();
        for (FormBean formBean : formBeanList) {
            try {
                List<CtpTemplate> templates = templateManager.getCtpTemplates(formBean.getId().longValue());
                if (Strings.isNotEmpty(templates)) {
                    needDeteleTemplates.addAll(templates);
                }
                formAppIds.add(formBean.getId());
            } catch (BusinessException e) {
                logger.error("", e);
            }
        }
        if (Strings.isEmpty(needDeteleTemplates)) {
            return;
        }
        for (CtpTemplate template : needDeteleTemplates) {
            workflowIds.add(template.getWorkflowId());
            templateIds.add(template.getId());
        }
        try {
            // 正文
            ctpMainbodyManager.deleteContentAllByMoudleTemplateIds(templateIds);

            //工作流
            wapi.deleteWorkflowTemplateByIds(workflowIds);
            // Sub-process settings are deleted by workflow id, using the same list as the workflow
            // templates.
            wapi.deleteSubProcessSettingByTemplateIds(workflowIds);

            // 模板的组织和授权关系
            templateManager.deleteCtpTemplateOrgByTemplateIds(templateIds);
            templateManager.deleteCtpTemplateAuthByTemplateIds(templateIds);

            //模板本身
            DBAgent.deleteAll(needDeteleTemplates);
        } catch (Exception e) {
            logger.error("", e);
        }
    }

    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public WorkflowApiManager getWapi() {
        return wapi;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public void setWapi(WorkflowApiManager wapi) {
        this.wapi = wapi;
    }

    public SuperviseManager getSuperviseManager() {
        return superviseManager;
    }

    public MainbodyManager getCtpMainbodyManager() {
        return ctpMainbodyManager;
    }

    public void setSuperviseManager(SuperviseManager superviseManager) {
        this.superviseManager = superviseManager;
    }

    public void setCtpMainbodyManager(MainbodyManager ctpMainbodyManager) {
        this.ctpMainbodyManager = ctpMainbodyManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public void setAttachmentManager(AttachmentManager attachmentManager) {
        this.attachmentManager = attachmentManager;
    }

    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    public void setProjectApi(ProjectApi projectApi) {
        this.projectApi = projectApi;
    }

}
