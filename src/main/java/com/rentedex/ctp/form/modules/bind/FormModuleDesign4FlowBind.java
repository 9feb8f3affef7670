/*
 * Bind design module for flow forms. Before a field changes, it checks each flow template of the
 * edited form for references in the workflow XML, the archive field and AI process-monitor
 * entries, and returns an error code instead of calling the base check when it finds one. On
 * display-name changes and content deletion, it rewrites template subjects and archive settings in
 * template extra attributes. getTemplateList loads the templates once per bind bean and marks the
 * bean with batchId.
 */
package com.rentedex.ctp.form.modules.bind;

import com.rentedex.apps.ai.api.AIApi;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.cdp.CDPAgent;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.vo.FieldInfoChangeParamVO;
import com.rentedex.ctp.form.vo.FieldInfoChangeResultVO;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class FormModuleDesign4FlowBind extends FormModuleDesign4Bind {
    private FormManager formManager;
    private WorkflowApiManager wapi;
	private TemplateManager templateManager;
	private AIApi aiApi;
	public void setAiApi(AIApi aiApi) {
		this.aiApi = aiApi;
	}

	private EdocApi edocApi;

	@Override
	public String getUrl() {
		return "template/template.do?method=templateBeanFormBindFrame";
	}

	@SuppressWarnings("rawtypes")
	@Override
	public FieldInfoChangeResultVO onFieldInfoChange(FieldInfoChangeParamVO paramVO) throws BusinessException {
		FormBean fb = formManager.getEditingForm();

        //字段如果被流程模板引用，不能修改
        List<CtpTemplate> templateList = getTemplateList(fb);
        // "1" means no reference was found. Any other value is returned as the failure code, and
        // the base checks are then skipped.
        String returnStr = "1";
        if(templateList != null){
            for(CtpTemplate ctpTemplate : templateList){
                // A field named by any node in this template's workflow XML gives -6 and ends the
                // template loop.
                String woflowXml = wapi.selectWrokFlowTemplateXml(ctpTemplate.getWorkflowId().toString(), false);
                boolean isExist = this.wapi.isHaveFormFieldNodeByAttrAndProcessXML(paramVO.getFieldName(), woflowXml);
                if(isExist){
					returnStr = "-6";
					break;
                }
                //判断公文归档子流程使用主表字段限制
                if(ctpTemplate.getSummary() != null){
					ColSummary summary = null;
					// Government-document forms decode the summary through the document API, and
					// other forms decode it from XML.
					if(fb.isGovDocForm()){
						summary = edocApi.getColSummaryByEdocSummary(ctpTemplate.getSummary());
					}else{
						summary = (ColSummary) XMLCoder.decoder(ctpTemplate.getSummary());
					}
					String archiveField = (String) summary.getExtraAttr("archiveField");
                    if(!StringUtil.checkNull(archiveField) && archiveField.equals(paramVO.getFieldName())){
                    	returnStr = "-201";//该字段已被引用,不能添加
                    	break;
					}
                }
                // The monitor check runs only when the CDP agent is enabled and the ai plugin is
                // present.
                if(CDPAgent.isEnabled() && AppContext.hasPlugin("ai")){//智能流程监控节点
					String processMonitorJSON = (String) ctpTemplate.getExtraAttr("FLOW_TEMPLATE_EXT_PROCESS_MONITOR");
					List processMonitorList = null;
					// JSON stored on the template takes priority, and the AI API is queried only
					// when that attribute is blank.
					if(Strings.isBlank(processMonitorJSON)){
						processMonitorList = aiApi.getByTemplateId(ctpTemplate.getId());
					}else{
						processMonitorList= JSONUtil.parseJSONString(processMonitorJSON, List.class);
					}
					if(processMonitorList != null && !processMonitorList.isEmpty()){
						Map<String, Object> monitorMap;
						for(Object obj : processMonitorList){
							// Each entry is converted to JSON and back, so that it can be read as
							// a Map whatever type it had.
							monitorMap = JSONUtil.parseJSONString(JSONUtil.toJSONString(obj), Map.class);
							if(paramVO.getFieldName().equals(monitorMap.get("fieldName"))){
								returnStr = "721";//该字段已被引用,不能添加
								// This break ends only the monitor loop, so the template loop goes
								// on, and a later template that matches can replace this code.
								break;
							}
							// This is a substring test: for a field named f1, a noticeReceiver
							// text containing f12 also matches.
							if(monitorMap.get("noticeReceiver") != null && ((String)monitorMap.get("noticeReceiver")).indexOf(paramVO.getFieldName()) != -1){
								returnStr = "722";//该字段已被引用,不能添加
								break;
							}
						}
					}
				}
            }
        }

        if(!"1".equals(returnStr)) {
            return new FieldInfoChangeResultVO(false,returnStr,null);
        }


		return super.onFieldInfoChange(paramVO);
	}


	@Override
	public boolean canUse4FormType(Enums.FormType formType) {
		return formType.isFlowForm();
	}

	@Override
	public void updateFormFieldDisplayChange(FormBean fb, final Map<String, String> editMap) throws BusinessException {
		//流程更新显示名称
		FormBindBean fbb = fb.getBind();
		if(fbb != null){
			List<CtpTemplate> templates = fbb.getFlowTemplateList();
			// If the bind bean holds no templates, the system templates of the form are loaded
			// instead.
			if(Strings.isEmpty(templates)){
				//取最新的模板数据
				templates = FormService.getFormSystemTemplate(fb.getId());
			}
            if(Strings.isNotEmpty(templates)) {

                // Setting batchId marks the list as loaded, so getTemplateList returns this list
                // and does not reload it.
                fb.getBind().putExtraAttr("batchId", UUIDLong.longUUID());
                for (CtpTemplate ctpTemplate : templates) {
                    String flowSubject = ctpTemplate.getColSubject();
                    if (Strings.isNotBlank(flowSubject) && !editMap.isEmpty()) {
                        flowSubject = this.replaceFieldName(flowSubject, editMap);
                        ctpTemplate.putExtraAttr("FLOW_TEMPLATE_EXT_SUBJECT", flowSubject);
                    }
                    ColSummary summary = ctpTemplate.getSummary() == null ? null : (fb.isGovDocForm() ? edocApi.getColSummaryByEdocSummary(ctpTemplate.getSummary()) : (ColSummary) XMLCoder.decoder(ctpTemplate.getSummary()));

                    if (summary != null && summary.getArchiveId() != null) {
                        //有红版的时候才需要替换全文名的指标
                        String archiveTextName = fb.hasRedTemplete() && summary.getExtraAttr("archiveTextName") != null ? String.valueOf(summary.getExtraAttr("archiveTextName")) : "";
                        String archiveKeyword = summary.getExtraAttr("archiveKeyword") != null ? String.valueOf(summary.getExtraAttr("archiveKeyword")) : "";
                        archiveTextName = this.replaceFieldName(archiveTextName, editMap);
                        archiveKeyword = this.replaceFieldName(archiveKeyword, editMap);
                        summary.putExtraAttr("archiveTextName", archiveTextName);
                        summary.putExtraAttr("archiveKeyword", archiveKeyword);
                    }
                    if (summary != null) {
                        ctpTemplate.putExtraAttr("FLOW_TEMPLATE_EXT_SUMMARY", summary);
                    }
                }

                fbb.setFlowTemplateList(templates);
            }
		}
	}

	@Override
	public void updateFormContentDelete() throws BusinessException{
		FormBean fb = formManager.getEditingForm();
		List<CtpTemplate> templates = getTemplateList(fb);
		if(Strings.isNotEmpty(templates)){
			for (CtpTemplate ctpTemplate : templates) {
				//更新归档配置
				ColSummary summary = (ColSummary) XMLCoder.decoder(ctpTemplate.getSummary());
				if(summary.getArchiveId() != null){
					summary.putExtraAttr("archiveTextName", "");
					summary.putExtraAttr("archiveText", "");
					ctpTemplate.putExtraAttr("FLOW_TEMPLATE_EXT_SUMMARY", summary);
				}
			}
		}
	}

	/**
	 * batchId marks that the bind bean's template list is already loaded. The first call loads the
	 * system templates and caches them; later calls return that list as is. Returns null when
	 * fb.getBind() is null.
	 */
	private List<CtpTemplate> getTemplateList(FormBean fb) throws BusinessException {
		FormBindBean bindBean = fb.getBind();
		if(bindBean == null){
			return null;
		}
		List<CtpTemplate> templateList = bindBean.getFlowTemplateList();
		if(bindBean.getExtraAttr("batchId") == null){
			templateList = FormService.getFormSystemTemplate(fb.getId());
			bindBean.putExtraAttr("batchId", UUIDLong.longUUID());
			bindBean.setFlowTemplateList(templateList);
		}
		return templateList;
	}
	
	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public void setWapi(WorkflowApiManager wapi) {
		this.wapi = wapi;
	}
	
	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public void setEdocApi(EdocApi edocApi) {
		this.edocApi = edocApi;
	}
}
