/*
 * Binds government-document flow templates to a form design and keeps them consistent with field
 * edits. Before a field change is passed to the parent module, onFieldInfoChange scans the editing
 * form's templates. It rejects the change with a status code when the workflow XML, the summary's
 * archive field or an AI process-monitor entry refers to the field. updateFormFieldDisplayChange
 * and updateFormContentDelete rewrite each template's subject and archive attributes and store the
 * summary as a template extra attribute. Template lists are shared through the bind bean: a
 * batchId extra attribute marks the cached list as current, so a reload happens only while it is
 * absent.
 */
package com.rentedex.apps.govdoc.form.modules.bind;

import com.rentedex.apps.ai.api.AIApi;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.cdp.CDPAgent;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.modules.bind.FormModuleDesign4Bind;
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

/**
 * Listed under the i18n key below at sort position 5, and offered only for the four
 * government-document form types accepted by canUse4FormType.
 */
public class GovdocFormModuleDesign4FlowBind extends FormModuleDesign4Bind {

	private FormManager formManager;

	private WorkflowApiManager wapi;

	/**
	 * Used only when CDP is enabled and the ai plugin is present, and then only for templates that
	 * carry no stored process-monitor JSON.
	 */
	private AIApi aiApi;

	/**
	 * In the two update methods, a non-null edocApi decides that summaries are converted through
	 * it; when null they are XML-decoded instead. onFieldInfoChange chooses by form type instead.
	 */
	private EdocApi edocApi;

	public void setAiApi(AIApi aiApi) {
		this.aiApi = aiApi;
	}

	@Override
	public String getModuleNameI18n() {
		return "form.pagesign.appbind.label";
	}

	@Override
	public String getUrl() {
		return "govdoc/template.do?method=templateBeanList";
	}

	@Override
	public Integer getSort() {
		return 5;
	}

	@Override
	public FieldInfoChangeResultVO onFieldInfoChange(FieldInfoChangeParamVO paramVO) throws BusinessException {
		FormBean fb = this.formManager.getEditingForm();
		List<CtpTemplate> templateList = this.getTemplateList(fb);
		String returnStr = "1";
		if (templateList != null) {
			for (CtpTemplate ctpTemplate : templateList) {
				// The workflow id must be non-null because it is turned into text for the lookup.
				String woflowXml = wapi.selectWrokFlowTemplateXml(ctpTemplate.getWorkflowId().toString(), false);
				boolean isExist = wapi.isHaveFormFieldNodeByAttrAndProcessXML(paramVO.getFieldName(), woflowXml);
				if (isExist) {
					returnStr = "-6";
					break;
				}
				if (ctpTemplate.getSummary() != null) {
					ColSummary summary = null;
					if (fb.isGovDocForm()) {// 公文表单
						summary = edocApi.getColSummaryByEdocSummary(ctpTemplate.getSummary());// 公文
					} else {
						summary = (ColSummary) XMLCoder.decoder(ctpTemplate.getSummary());// 协同
					}
					String archiveField = (String) summary.getExtraAttr("archiveField");
					if (!StringUtil.checkNull(archiveField) && archiveField.equals(paramVO.getFieldName())) {
						returnStr = "-201";
						break;
					}
				}
				// The JSON stored on the template wins; the AI service is queried by template id
				// only when that attribute is blank.
				if (CDPAgent.isEnabled() && AppContext.hasPlugin("ai")) {
					String processMonitorJSON = (String) ctpTemplate
							.getExtraAttr("FLOW_TEMPLATE_EXT_PROCESS_MONITOR");
					List processMonitorList = null;
					if (Strings.isBlank(processMonitorJSON)) {
						processMonitorList = aiApi.getByTemplateId(ctpTemplate.getId().longValue());
					} else {
						processMonitorList = JSONUtil.parseJSONString(processMonitorJSON, List.class);
					}
					if (processMonitorList != null && !processMonitorList.isEmpty()) {
						for (Object obj : processMonitorList) {
							// Each entry is round-tripped through JSON so any element type can be
							// read as a map. Example: for field field0001, an entry with
							// noticeReceiver "field0001,field0002" and another fieldName yields
							// 722 via indexOf.
							Map<String, Object> monitorMap = JSONUtil.parseJSONString(JSONUtil.toJSONString(obj),
									Map.class);
							if (paramVO.getFieldName().equals(monitorMap.get("fieldName"))) {
								returnStr = "721";
								break;
							} else if (((String) monitorMap.get("noticeReceiver"))
									.indexOf(paramVO.getFieldName()) != -1) {
								returnStr = "722";
								break;
							}
						}
					}
				}
			}
		}

		// Any status other than 1 blocks the change, so the parent's own check runs only when no
		// template refers to the field.
		if (!"1".equals(returnStr)) {
			return new FieldInfoChangeResultVO(false, returnStr, null);
		}

		return super.onFieldInfoChange(paramVO);
	}

	@Override
	public boolean canUse4FormType(Enums.FormType formType) {
		if (Enums.FormType.govDocExchangeForm == formType || Enums.FormType.govDocReceiveForm == formType
				|| Enums.FormType.govDocSendForm == formType || Enums.FormType.govDocSignForm == formType)
			return true;
		else
			return false;
	}

	/**
	 * 在编辑表单时，将字段名称的更新同步到节点的信息当中
	 * 
	 * @param fb
	 * @param editMap
	 * @throws BusinessException
	 */
	@Override
	public void updateFormFieldDisplayChange(FormBean fb, Map<String, String> editMap) throws BusinessException {
		// Falls back to the form's system templates when the bind bean lists none. It also stamps
		// a fresh batchId so getTemplateList will not reload and overwrite the edited list.
		FormBindBean fbb = fb.getBind();
		if (fbb != null) {
			List<CtpTemplate> templates = fbb.getFlowTemplateList();
			if (Strings.isEmpty(templates)) {
				templates = FormService.getFormSystemTemplate(fb.getId().longValue());
			}
			if (Strings.isNotEmpty(templates)) {
				fb.getBind().putExtraAttr("batchId", UUIDLong.longUUID());
				for (CtpTemplate ctpTemplate : templates) {
					String flowSubject = ctpTemplate.getColSubject();
					// The rewritten subject goes into an extra attribute, not back into the
					// template's subject. It is written only when the subject is non-blank and
					// edits exist.
					if (Strings.isNotBlank(flowSubject) && !editMap.isEmpty()) {
						flowSubject = this.replaceFieldName(flowSubject, editMap);
						ctpTemplate.putExtraAttr("FLOW_TEMPLATE_EXT_SUBJECT", flowSubject);
					}
					ColSummary summary = null;

					if (edocApi != null) {
						summary = edocApi.getColSummaryByEdocSummary(ctpTemplate.getSummary());// 公文
					} else {
						summary = (ColSummary) XMLCoder.decoder(ctpTemplate.getSummary());// 协同
					}

					if (summary != null && summary.getArchiveId() != null) {
						// The archive text name is kept only for forms with a red template;
						// otherwise an empty value is written back.
						String archiveTextName = fb.hasRedTemplete()
								? attrText(summary.getExtraAttr("archiveTextName"))
								: "";
						String archiveKeyword = attrText(summary.getExtraAttr("archiveKeyword"));
						// 字段名称修改之后，影响归档信息
						archiveTextName = this.replaceFieldName(archiveTextName, editMap);
						archiveKeyword = this.replaceFieldName(archiveKeyword, editMap);
						summary.putExtraAttr("archiveTextName", archiveTextName);
						summary.putExtraAttr("archiveKeyword", archiveKeyword);
					}

					// Stored even when the summary is null or has no archive id, so every template
					// in the list gets this attribute.
					ctpTemplate.putExtraAttr("FLOW_TEMPLATE_EXT_SUMMARY", summary);
				}
				// Writing the list back matters when it came from the system-template fallback, so
				// later reads of the bind bean see the edited templates.
				fbb.setFlowTemplateList(templates);
			}
		}
	}

	/**
	 * 当表单关联字段(主表)删除时，删除关联模板的归档信息
	 */
	@Override
	public void updateFormContentDelete() throws BusinessException {
		// Clears archiveTextName and archiveText only on summaries with an archive id; templates
		// whose summary has none are not touched.
		FormBean fb = this.formManager.getEditingForm();
		List<CtpTemplate> templates = this.getTemplateList(fb);
		if (Strings.isNotEmpty(templates)) {
			ColSummary summary = null;
			for (CtpTemplate ctpTemplate : templates) {
				if (edocApi != null) {
					summary = edocApi.getColSummaryByEdocSummary(ctpTemplate.getSummary());// 公文
				} else {
					summary = (ColSummary) XMLCoder.decoder(ctpTemplate.getSummary());// 协同
				}
				if (summary != null && summary.getArchiveId() != null) {
					summary.putExtraAttr("archiveTextName", "");
					summary.putExtraAttr("archiveText", "");
					ctpTemplate.putExtraAttr("FLOW_TEMPLATE_EXT_SUMMARY", summary);
				}
			}
		}
	}

	/**
	 * Without a batchId, the system templates are reloaded, cached on the bind bean and stamped,
	 * so later calls return that same list. The bind bean must be non-null.
	 */
	private List<CtpTemplate> getTemplateList(FormBean fb) throws BusinessException {
		FormBindBean bindBean = fb.getBind();
		List<CtpTemplate> templateList = bindBean.getFlowTemplateList();
		// 尚无批次号时，重新加载表单的系统模板列表
		if (bindBean.getExtraAttr("batchId") == null) {
			templateList = FormService.getFormSystemTemplate(fb.getId().longValue());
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

	public void setEdocApi(EdocApi edocApi) {
		this.edocApi = edocApi;
	}

	/**
	 * Turns a possibly null attribute into text, e.g. null gives "" and 12 gives "12".
	 */
	private static String attrText(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

}
