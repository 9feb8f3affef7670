/*
 * Runs a scheduled job that starts a flow from a form template automatically, once for each chosen
 * sender. execute reads templateId, formId and cycleSender from the job parameters, checks the
 * template, its grants and the form, and then finds members named both by cycleSender and by the
 * template grants. For each valid member, transSendColl builds and saves a new form record and
 * then sends it as a collaboration. The manager fields are looked up from AppContext on first use,
 * except appLogManager, which is set only through its setter.
 */
package com.rentedex.ctp.form.modules.bind;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.constants.ColConstant;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.quartz.QuartzJob;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.serialNumber.SerialCalRecordManager;
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormBindQuartzJob implements QuartzJob {
    private static final Log log = LogFactory.getLog(FormBindQuartzJob.class);
    private AppLogManager appLogManager;//日志管理
    private FormManager formManager;
    private FormDataManager formDataManager;
    private FormCacheManager formCacheManager;
    private TemplateManager templateManager;
    private OrgManager orgManager;
    private CollaborationApi collaborationApi;
    private WorkflowApiManager wapi;
	private FormRelationManager relationManager;

    /**
     * Steps run in a fixed order: build the record, refresh its computed values, check it, save
     * it, and only then send it, because the send call receives the saved record's id. Office
     * content, serial records and relation records are written after the send. Any exception stops
     * the rest for this sender and reaches execute's per-member catch.
     */
    private void transSendColl(Long senderId, CtpTemplate template, FormBean formBean) throws Exception {

        // The sender is registered first, so that trigger code run while the record is built and
        // saved sees this member as the current user.
        FormTriggerUtil.addCurrentUser4TriggerAction(senderId);//补充当前登录人信息

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put(Enums.MasterTableField.start_member_id.getKey(), senderId);
        dataMap.put(Enums.MasterTableField.modify_member_id.getKey(), senderId);
        dataMap.put(Enums.MasterTableField.start_date.getKey(), DateUtil.currentTimestamp());

        // Long.parseLong throws if the start node's operation id isn't numeric. The exception
        // reaches the catch inside execute's member loop, so only this member gets nothing.
        String operationId = FormUtil.parseOperationId(getWapi().getNodeFormOperationName(template.getWorkflowId(), null));
        FormAuthViewBean formAuthViewBean = formBean.getAuthViewBeanById(Long.parseLong(operationId));
        // The thread flag is set only around newInstance and removed right after, so later code on
        // the same thread does not see it. The bean itself keeps the isNew mark as an extra
        // attribute instead.
        AppContext.putThreadContext("isNew", true);//新建默认值标识
        FormDataMasterBean formDataMasterBean = FormDataMasterBean.newInstance(formBean, formAuthViewBean);
        AppContext.removeThreadContext("isNew");
        formDataMasterBean.putExtraAttr("isNew", true);//是否为新建的数据
        formDataMasterBean.addFieldValue(dataMap);
        formDataMasterBean.setStartMemberId(senderId);
        formDataMasterBean.setModifyMemberId(senderId);
        // The start date is read back from dataMap, so the field value and the bean property hold
        // the same timestamp.
        formDataMasterBean.setStartDate((Date) dataMap.get(Enums.MasterTableField.start_date.getKey()));
        getFormManager().putSessioMasterDataBean(formBean, formDataMasterBean, false, false);//放到session中

        //写入流水号的值
        FormTriggerUtil.procDefaultValue4TriggerSerialNumber(formBean, formDataMasterBean, formAuthViewBean);

        formDataMasterBean.putExtraAttr("needProduceValue", "true");//保存表单数据，保存默认值 or 输入限制规则的值
        // moduleId is the new record's own id, which is the same value passed as the last argument
        // to refreshFormData.
        formDataMasterBean.putExtraAttr("moduleId", formDataMasterBean.getId().longValue());
        //标记为触发计算
        AppContext.putThreadContext("CALC_FROM_TRIGGER","CALC_FROM_TRIGGER");
        // The finally block removes the trigger flag even when refresh, check or save throws, so
        // the flag never outlives this call on a pooled scheduler thread.
        try {
            getFormManager().refreshFormData(formBean.getId(), formDataMasterBean, formAuthViewBean,true, true, true, formDataMasterBean.getId(),true);//刷新控件值

            formDataMasterBean.checkData(formBean);//检查数据
            getFormDataManager().insertOrUpdateMasterData(formDataMasterBean);//保存表单数据
        } finally {
            AppContext.removeThreadContext("CALC_FROM_TRIGGER");
        }
        // The send uses the auto send type, and the record id is passed twice, in the fourth and
        // sixth arguments.
        getColPubManager().transSendColl(ColConstant.SendType.auto, template.getId(), senderId, formDataMasterBean.getId(), null
                , formDataMasterBean.getId());

        FormTriggerUtil.saveOfficeContent(formBean, formDataMasterBean);

        //保存流水号计算记录
        List<FormSerialCalculateRecord> serialRecordList = (List<FormSerialCalculateRecord>) formDataMasterBean.getExtraAttr("serialCalRecords");

        // Serial records are saved only when Strings.isNotEmpty holds for the list taken from the
        // bean's extra attributes.
        if (Strings.isNotEmpty(serialRecordList)) {
            // The serial manager is looked up from AppContext on each call rather than cached in a
            // field.
            SerialCalRecordManager serialCalRecordManager = (SerialCalRecordManager) AppContext.getBean("serialCalRecordManager");
            serialCalRecordManager.save(serialRecordList);
        }

		//处理数据关联
		getRelationManager().updateRelationRecord(formDataMasterBean);
	}

    @Override
    public synchronized void execute(Map<String, String> parms) {
        log.info("表单模板自动发起-定时任务执行********************");

        try {
            Long templateId = NumberUtils.toLong(parms.get("templateId"));
            CtpTemplate template = getTemplateManager().getCtpTemplate(templateId);
            if(template == null ||  template.isDelete()){
                log.warn("表单模板自动发起：template is null");
                return;
            }
            //模板已失效
            if(template != null && template.getState() == TemplateEnum.State.invalidation.ordinal()){
            	// The log text depends on publish time: a publish time earlier than now selects
            	// the unpublished resource string, and any other case, including no publish time,
            	// selects the not-in-use string.
            	if(template.getPublishTime() != null && template.getPublishTime().getTime() < new Date().getTime()){//模板未发布
            		appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Coll_New, new String[] { AppContext.getCurrentUser().getName(),ResourceUtil.getString("collaboration.templete.unpublished") });
            	}else{//模板停用
            		appLogManager.insertLog(AppContext.getCurrentUser(), AppLogAction.Coll_New, new String[] { AppContext.getCurrentUser().getName(), ResourceUtil.getString("collaboration.templete.notuse") });
            	}
            	return;
            }
            List<CtpTemplateAuth> templateAuths = getTemplateManager().getCtpTemplateAuths(template.getId(), template.getModuleType());

            if (Strings.isEmpty(templateAuths)) {
                log.warn("表单模板自动发起：templateAuth is empty");
                return;
            }

            Long formId = NumberUtils.toLong(parms.get("formId"));

            FormBean formBean = FormService.getForm(formId);
            // The job stops whenever the cache manager does not report the form as enabled.
            if(!getFormCacheManager().isEnabled(formBean)) {
                log.warn("表单模板自动发起：formBean is null");
                return;
            }

            // Each grant becomes "type|id", and the entries are joined with commas. For example,
            // grants (A,12) and (B,7) give "A|12,B|7", which is the format getMembersByTypeAndIds
            // reads here for both strings.
            UniqueList<String> authBuffer = new UniqueList<String>();
            for (CtpTemplateAuth ta : templateAuths) {
                authBuffer.add(ta.getAuthType() + "|" + ta.getAuthId());
            }
            String templateAuthStr = StringUtils.join((Collection) authBuffer, ",");

            //cycleSender设置的发起人生效
            String cycleSender = parms.get("cycleSender");
            if(Strings.isNotBlank(cycleSender) && Strings.isNotBlank(templateAuthStr)){
                Set<V3xOrgMember> members1 = this.getOrgManager().getMembersByTypeAndIds(cycleSender);
                Set<V3xOrgMember> members2 = this.getOrgManager().getMembersByTypeAndIds(templateAuthStr);
                // Only members found in both sets are used, so a sender outside the template
                // grants is never used to start a record.
                List<V3xOrgMember> members = Strings.getIntersection(members1, members2);
                if(Strings.isNotEmpty(members)) {
                    for(V3xOrgMember member : members){
                        // Null or invalid members are skipped without a log entry.
                        if(member != null && member.isValid()) {
                            Long senderId = member.getId();
                            // Each sender has its own catch, so a failure for one member does not
                            // stop the loop for the others.
                            try {
                                transSendColl(senderId, template, formBean);
                            } catch (Exception e) {
                                log.error("表单模板自动发起：" + senderId, e);
                            }
                        }
                    }
                }else{
                    log.warn("设置的发起人不在授权范围内，不执行，发起人：" + cycleSender+", 授权："+templateAuthStr);
                }
            }else{
                log.warn("发起人或者授权为空，不执行，发起人：" + cycleSender+", 授权："+templateAuthStr);
            }

        } catch (Exception e) {
            log.error("表单模板自动发起：", e);
        }
    }

    /**
     * Each getter fetches its bean from AppContext by name on first call and reuses the cached
     * field after that.
     */
    public FormManager getFormManager() {
        if (formManager == null) {
            formManager = (FormManager) AppContext.getBean("formManager");
        }
        return formManager;
    }

    public FormDataManager getFormDataManager() {
        if (formDataManager == null) {
            formDataManager = (FormDataManager) AppContext.getBean("formDataManager");
        }
        return formDataManager;
    }

    public FormCacheManager getFormCacheManager() {
        if (formCacheManager == null) {
            formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
        }
        return formCacheManager;
    }

    public TemplateManager getTemplateManager() {
        if (templateManager == null) {
            templateManager = (TemplateManager) AppContext.getBean("templateManager");
        }
        return templateManager;
    }

    public OrgManager getOrgManager() {
        if (orgManager == null) {
            orgManager = (OrgManager) AppContext.getBean("orgManager");
        }
        return orgManager;
    }

    /**
     * Despite its name, this returns the bean registered as collaborationApi.
     */
    public CollaborationApi getColPubManager() {
        if (collaborationApi == null) {
            collaborationApi = (CollaborationApi) AppContext.getBean("collaborationApi");
        }
        return collaborationApi;
    }

    public WorkflowApiManager getWapi() {
        if (wapi == null) {
            wapi = (WorkflowApiManager) AppContext.getBean("wapi");
        }
        return wapi;
    }

	public FormRelationManager getRelationManager() {
		if (relationManager == null){
			relationManager = (FormRelationManager) AppContext.getBean("formRelationManager");
		}
		return relationManager;
	}

	public void setAppLogManager(AppLogManager appLogManager) {this.appLogManager = appLogManager;}
}
