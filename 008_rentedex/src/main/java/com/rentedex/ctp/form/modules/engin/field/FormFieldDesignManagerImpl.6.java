package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.apps.ai.api.AIApi;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.cdp.CDPAgent;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormQueryBean4Phone;
import com.rentedex.ctp.form.bean.FormQueryIndicatorBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.biz.exception.BizException;
import com.rentedex.ctp.form.biz.manager.BizValidateManager;
import com.rentedex.ctp.form.biz.vo.BizValidateResultVO;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.manager.FormPermissionConfigManager;
import com.rentedex.ctp.form.modules.bind.FormBindDesignManager;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormResourceDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.event.FlowFormOtherSaveEvent;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormPermissionConfig;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;

import www.seeyon.com.biz.enums.BizOperationEnum;
import www.seeyon.com.utils.UUIDUtil;

/**
 * Implements FormFieldDesignManager. This part holds otherFormSave, which copies the form being
 * edited into a new draft form.
 */
public class FormFieldDesignManagerImpl implements FormFieldDesignManager {
	private static final Log LOGGER = CtpLogFactory.getLog(FormFieldDesignManagerImpl.class);

	private FormManager formManager;
    private FormCacheManager formCacheManager;
	private FormResourceDAO formResourceDAO;
	private WorkflowApiManager wapi;
	private TemplateManager templateManager;
	private AttachmentManager attachmentManager;
	private FormRelationManager formRelationManager;
	private AIApi aiApi;
	private EdocApi edocApi;
	private FileManager fileManager;
	private FormDataManager formDataManager;

	/**
	 * Copies the editing form into a new draft form, giving new ids to its tables, views, auths,
	 * triggers, queries, reports and templates. The outcome is returned as "success" and "msg"
	 * entries instead of being thrown, once the copy has started.
	 */
	@Override
	public Map<String, Object> otherFormSave(Map<String, String> formobj, Map<String, String> params) throws BusinessException {
		String formname = params.get("formnewname");
		Map<String, Object> result = new HashMap<String, Object>();
		formname = validateFormName(formname);// 校验标题是否重复
		// validateFormName returns "1" only for an unused title. Any other value, including null,
		// ends the save before anything is changed.
		if (!"1".equals(formname)) {// 校验标题是否重复
			result.put("success", false);
			result.put("msg", ResourceUtil.getString("form.othersave.titlethesame"));
			return result;
		}
		// A non-blank prepareForm marks a prefabricated form. For such forms the ownership check
		// is skipped, and below the copy is handed to the current user as an enabled process form.
		boolean notPrepareForm = true;// 是否为表单管理
		String prepareForm = formobj.get("prepareForm");// 前台传递的参数
		if (!StringUtil.checkNull(prepareForm)) {
			notPrepareForm = false;
		}
		FormBean fb = formManager.getEditingForm();
		if (notPrepareForm) {// 非预制表单时校验编辑权限
			long userId = AppContext.currentUserId();
			FormOwner formOwner = formCacheManager.getFormOwner(fb.getId());
			boolean hasRight = FormUtil.isRightEditForm(userId, formOwner);// 是否有编辑权限
			if (!hasRight) {
				result.put("success", false);
				result.put("msg", ResourceUtil.getString("form.edit.noright"));
				return result;
			}
		}

		// 判断表单类型是否允许另存为
		if (!Enums.FormType.canCreate(fb.getFormType())) {
			result.put("success", false);
			result.put("msg","您无权限另存此类型表单，请联系系统管理员！");
			return result;
		}

		// Capture the old id and the govdoc flag before setNewId replaces the id on the editing
		// form.
		Long oldFormId = fb.getId();
		boolean isGovdoc = fb.isGovDocForm();
		FormPermissionConfigManager formPermissionConfigManager = (FormPermissionConfigManager) AppContext.getBean("formPermissionConfigManager");
		FormPermissionConfig formPermissionConfig = formPermissionConfigManager.getConfigByFormId(oldFormId);

		fb.setNewId();
		// fb now points at the cached form under the old id, so every later lookup through fb
		// (formulas, templates, resources, attachments, custom functions) reads the source form.
		// The editing form is the one that was given the new id, and it is read again below as
		// fb_other.
		fb = formCacheManager.getForm(oldFormId);

		try {
		    formobj.put("isOtherSave", "true");
		    saveBaseInfo(formobj, true);
			Map<String, String> htTable = new HashMap<String, String>();
			Map<String, String> tableName = new HashMap<String, String>();
			Map<String, String> htAuthView = new HashMap<String, String>();

			FormBean fb_other = formManager.getEditingForm();
			// The permission config is copied only for govdoc forms. It gets a new id and the new
			// form id, and the old view and operation ids in its text are replaced below.
			if (isGovdoc && formPermissionConfig != null) {
				formPermissionConfig.setNewId();
				formPermissionConfig.setFormId(fb_other.getId());
			}

			// 设置基础信息
			fb_other.setState(Enums.FormStateEnum.draft.getKey());
			fb_other.setFormName(params.get("formnewname"));
			if (!notPrepareForm) {
				User user = AppContext.getCurrentUser();
				fb_other.setCreatorId(user.getId());
				fb_other.setOwnerId(user.getId());
				fb_other.setFormType(Enums.FormType.processesForm.getKey());
				fb_other.setUseFlag(Enums.FormUseFlagEnum.enabled.getKey());
                // The source category is matched by name in the current account. The first match
                // wins; with no match the source category id is kept.
                long srcCategoryId = fb_other.getCategoryId();
                long categoryId = srcCategoryId;
                CtpTemplateCategory ctpTemplateCategory = templateManager.getCtpTemplateCategory(srcCategoryId);
                if (ctpTemplateCategory != null) {
                    //根据分类名称查询当前单位的分类ID
                    List<CtpTemplateCategory> newCtpTemplateCategoryList = templateManager.getCategoryByName(ctpTemplateCategory.getName(),AppContext.currentAccountId());
                    if(newCtpTemplateCategoryList!=null&&!newCtpTemplateCategoryList.isEmpty()) {
                        categoryId = newCtpTemplateCategoryList.get(0).getId();
                    }
                }
                fb_other.setCategoryId(categoryId);
			}

			// 1.# 设置表单的表编号
			int count = fb_other.getSubTableBean().size() + 1;// 主表子表
			long num = formManager.getFormTableNumber(count);
			List<FormTableBean> tables = new ArrayList<FormTableBean>();

			// 设置主表#
			FormTableBean masterTableBean = fb_other.getMasterTableBean();
			masterTableBean.setNewId();

			// num is incremented before use, so the master takes the number after the one
			// returned. For example, if getFormTableNumber returns 41 and there are two
			// sub-tables, the master gets 42 and the sub-tables get 43 and 44, each formatted to
			// four digits.
			String tableNum = StringUtils.getFieldNumByCount(num += 1, 4);// 四位算法
			String name = Enums.TableType.MASTER.getTableSufName() + "_" + tableNum;
			// tableName maps the old table number (the name without its "<suffix>_" prefix) to the
			// new number, for formula references written as "{a<number>". htTable maps full old
			// names to full new names, for "table.field" references in views, queries, binds and
			// fill-back keys.
			tableName.put(masterTableBean.getTableName().replace(Enums.TableType.MASTER.getTableSufName() + "_", ""), tableNum);
			htTable.put(masterTableBean.getTableName(), name);
			masterTableBean.setTableName(name);
			List<FormFieldBean> fieldBeans = masterTableBean.getFields();// 主表字段
			List<FormRelation> relations = new ArrayList<FormRelation>();
			for (FormFieldBean formFieldBean : fieldBeans) {
				formFieldBean.setOwnerTableName(name);
				if (formFieldBean.getFormRelation() != null) {
					FormRelation fr = (FormRelation) formFieldBean.getFormRelation().clone();
					fr.setNewId();
					fr.setFromRelationObj(fb_other.getId());
					FormRelationEnums.ToRelationAttrType attrType = FormRelationEnums.ToRelationAttrType.getEnumByKey(fr.getToRelationAttrType());
					// Relations that target this same form through a data_relation type, other
					// than data_relation_field, are redirected to the new form. Other targets keep
					// pointing where they did.
					if (attrType != FormRelationEnums.ToRelationAttrType.data_relation_field && attrType.name().indexOf("data_relation") != -1) {
						fr.setToRelationObj(fb_other.getId());
					}
					// Only relations with a view condition formula are collected. Their formula
					// text is carried over from the source relation and rewritten once all tables
					// are renumbered.
					if (fr.getViewConditionId() != null && fr.getViewConditionId() != 0) {
						fr.putExtraAttr("formulaStr",(String)formFieldBean.getFormRelation().getExtraAttr("formulaStr"));
						relations.add(fr);
					}
					formFieldBean.setFormRelation(fr);
				}
                // 字段的条件配置同步到fb_other中
                if(Strings.isNotEmpty(formFieldBean.getFormConditionList())){
                	// A condition whose formula uses serial numbers is dropped instead of copied,
                	// in line with clearing serial-number defaults in the view auths.
                	if(!StringUtil.checkNull(getSerialNumberIds4Formula(formDataManager.getFormulaData(formFieldBean)))) {
                		formFieldBean.setFormConditionList(null);
                	} else {
                		List<FormConditionActionBean> formCoditionList = getFieldFormulaList(fb_other, formFieldBean,formDataManager.getFormulaData(formFieldBean));
                		formFieldBean.setFormConditionList(formCoditionList);
                	}
                }
				masterTableBean.addFormField(formFieldBean);
			}
			tables.add(masterTableBean);
			// 设置子表#
			List<FormTableBean> list_SubTableBean = fb_other.getSubTableBean();
			for (FormTableBean stb : list_SubTableBean) {
				stb.setNewId();
				tableNum = StringUtils.getFieldNumByCount(num += 1, 4);// 四位算法
				String new_name = Enums.TableType.SLAVE.getTableSufName() + "_" + tableNum;
				tableName.put(stb.getTableName().replace(Enums.TableType.SLAVE.getTableSufName() + "_", ""), tableNum);
				htTable.put(stb.getTableName(), new_name);
				stb.setTableName(new_name);
				// Sub-tables point at the renamed master, so this must stay after the master
				// rename above.
				stb.setOwnerTable(masterTableBean.getTableName());
				fieldBeans = stb.getFields();// 从表字段
				for (FormFieldBean formFieldBean : fieldBeans) {
					formFieldBean.setOwnerTableName(new_name);
					stb.addFormField(formFieldBean);
					if (formFieldBean.getFormRelation() != null) {
						FormRelation fr = (FormRelation) formFieldBean.getFormRelation().clone();
						fr.setNewId();
						fr.setFromRelationObj(fb_other.getId());
						FormRelationEnums.ToRelationAttrType attrType = FormRelationEnums.ToRelationAttrType.getEnumByKey(fr.getToRelationAttrType());
						if (attrType != FormRelationEnums.ToRelationAttrType.data_relation_field && attrType.name().indexOf("data_relation") != -1) {
							fr.setToRelationObj(fb_other.getId());
						}
						if (fr.getViewConditionId() != null && fr.getViewConditionId() != 0) {
							fr.putExtraAttr("formulaStr",(String)formFieldBean.getFormRelation().getExtraAttr("formulaStr"));
							relations.add(fr);
						}
						formFieldBean.setFormRelation(fr);
					}
                    // 明细字段的条件配置同步到fb_other中
                    if(Strings.isNotEmpty(formFieldBean.getFormConditionList())){
                    	if(!StringUtil.checkNull(getSerialNumberIds4Formula(formDataManager.getFormulaData(formFieldBean)))) {
                    		formFieldBean.setFormConditionList(null);
                    	} else {
                    		List<FormConditionActionBean> formCoditionList = getFieldFormulaList(fb_other, formFieldBean,formDataManager.getFormulaData(formFieldBean));
                    		formFieldBean.setFormConditionList(formCoditionList);
                    	}
                    }
				}
				tables.add(stb);
			}
			fb_other.setTableList(tables);

			// 关联公式 begin
			Map<Long, Long> relationIdMap = new HashMap<Long, Long>();
			// This runs after every table is renamed, so tableName is complete. relationIdMap
			// records old formula id to new id, so trigger conditions that share the formula get
			// the same new id.
			for (FormRelation formRelation : relations) {
				String formula = (String) formRelation.getExtraAttr("formulaStr");
				// A blank formulaStr is reloaded from the source form using the old view condition
				// id.
				if(Strings.isBlank(formula)){//formulaStr为空时重新加载公式
					FormFormulaBean formulaBean =  formCacheManager.loadFormFormulaBean(fb, formRelation.getViewConditionId());
					if(formulaBean!=null){
						formula = formulaBean.getFormulaForDisplay();
					}
				}
				for (Map.Entry<String, String> map : tableName.entrySet()) {
					// String.replace is literal, and the "{a" prefix limits it to table-number
					// references; e.g. "{a0012" becomes "{a0042" when table 0012 became 0042.
					formula = formula.replace("{a" + map.getKey(), "{a" + map.getValue());
				}
				Long newFormulaId = UUIDLong.longUUID();
				relationIdMap.put(formRelation.getViewConditionId(), newFormulaId);
				formRelation.setViewConditionId(newFormulaId);
				formRelation.putExtraAttr("formulaStr", formula);
			}
			// 关联公式 end

			// 视图 权限
			List<FormViewBean> list_FormViewBean = fb_other.getAllViewList();// 所有视图
			Map<Long, Long> viewMap = new HashMap<Long, Long>();
			// Every view and operation gets a new id here. viewMap collects old view id to new
			// view id so that cross-view references can be remapped once all views are renumbered.
			for (FormViewBean fvb : list_FormViewBean) {
				Long oldViewId = fvb.getId();
				fvb.setNewId();
				if (isGovdoc && formPermissionConfig != null) {
					// The id digits are replaced as text anywhere in the config string. The config
					// is saved once, after all views are handled.
					formPermissionConfig.setConfig(formPermissionConfig.getConfig().replace(oldViewId.toString(), fvb.getId().toString()));
				}
				fvb.setFormBeanId(fb_other.getId());
				viewMap.put(oldViewId, fvb.getId());
				// 操作权限
				List<FormAuthViewBean> list_FormAuthViewBean = fvb.getAllOperations();// 操作列表
				for (FormAuthViewBean favb : list_FormAuthViewBean) {
					Long oldAuthViewId = favb.getId();
					favb.setNewId();
					if (isGovdoc && formPermissionConfig != null) {
						formPermissionConfig.setConfig(formPermissionConfig.getConfig().replace(oldAuthViewId.toString(), favb.getId().toString()));
					}
					favb.setFormViewId(fvb.getId());
					// htAuthView maps "oldViewId.oldAuthId" to "newViewId.newAuthId". Trigger
					// rights, query shows-through, bind auth lists, archive settings, reports and
					// workflow cloning all look up old pairs here, so every operation and
					// condition operation must be registered before those steps run.
					htAuthView.put(oldViewId + "." + oldAuthViewId, fvb.getId() + "." + favb.getId());

					for (FormAuthViewFieldBean favfb : favb.getFormAuthorizationFieldList()) {
						favfb.setNewId();
						if (favfb.isSerialNumberDefaultValue()) {
							// 默认值为流水号时，另存后清空默认值
							favfb.setDefaultValueType(null);
							favfb.setDefaultValue(null);
						}
					}
					// Operations marked deleted keep their new id but lose all condition auths and
					// field condition auths.
					if (favb.isDelete()) {// 这个视图被删除了
						favb.setAuths(new LinkedHashMap<Long, FormAuthViewBean>());// 清空详细--权限
						favb.setFieldConditionAuths(new LinkedHashMap<String, List<FormAuthViewFieldBean>>());// 清空详细--字段权限
					} else {// 这个视图没有被删除
						// Condition operations are cloned with new ids and attached to the new
						// view, with this operation as parent. They are also registered in
						// htAuthView so references to them resolve too.
						if (!favb.isApartSetAuth()) {
							Map<Long, FormAuthViewBean> auths = new LinkedHashMap<Long, FormAuthViewBean>();
							for (FormAuthViewBean conditionfavb : favb.getConditionFormAuthViewBeanList()) {
								Long oldConAuthViewId = conditionfavb.getId();
								FormAuthViewBean tempViewBean = (FormAuthViewBean) conditionfavb.clone();
								tempViewBean.setNewId();
								tempViewBean.setFormViewId(fvb.getId());
								tempViewBean.setParentId(favb.getId());
								htAuthView.put(oldViewId + "." + oldConAuthViewId, fvb.getId() + "." + tempViewBean.getId());
								FormConditionActionBean conditionBean = getNewConditionActionBean(null,conditionfavb.getFormConditionActionBean(), fb_other, tempViewBean.getId()+ "");
								conditionBean.setActionId(tempViewBean.getId());
								tempViewBean.setFormConditionActionBean(conditionBean);
								for (FormAuthViewFieldBean favfb : tempViewBean.getFormAuthorizationFieldList()) {
									favfb.setNewId();
									if (favfb.isSerialNumberDefaultValue()) {
										// 默认值为流水号时，另存后清空默认值
										favfb.setDefaultValueType(null);
										favfb.setDefaultValue(null);
									}
								}
								auths.put(tempViewBean.getId(), tempViewBean);
							}
							favb.setAuths(auths);//重新设置
						} else {
							// Per-field condition auths are renumbered in place and re-keyed by
							// field name. Fields without conditions get no entry.
							List<FormAuthViewFieldBean> subFieldAuthConditionList = null;
							List<FormAuthViewFieldBean> newSubFieldAuthConditionList = null;
							Map<String, List<FormAuthViewFieldBean>> fieldConditionAuths = new LinkedHashMap<String, List<FormAuthViewFieldBean>>();
							for (FormAuthViewFieldBean favfb : favb.getFormAuthorizationFieldList()) {
								favfb.setNewId();
								if (favfb.isSerialNumberDefaultValue()) {
									// 默认值为流水号时，另存后清空默认值
									favfb.setDefaultValueType(null);
									favfb.setDefaultValue(null);
								}

								subFieldAuthConditionList = favb.getConditionFieldAuthList(favfb.getFieldName());// 根据表字段查询子字段
								if (subFieldAuthConditionList != null && subFieldAuthConditionList.size() > 0) {
									newSubFieldAuthConditionList = new ArrayList<FormAuthViewFieldBean>();
									for (FormAuthViewFieldBean subCondtionFieldAuth : subFieldAuthConditionList) {
										subCondtionFieldAuth.setNewId();
										FormConditionActionBean conditionBean = getNewConditionActionBean(null,subCondtionFieldAuth.getFormConditionActionBean(), fb_other, subCondtionFieldAuth.getId()+ "");
										subCondtionFieldAuth.setFormConditionActionBean(conditionBean);
										newSubFieldAuthConditionList.add(subCondtionFieldAuth);
									}
									fieldConditionAuths.put(favfb.getFieldName(), newSubFieldAuthConditionList);
								}
							}
							favb.setFieldConditionAuths(fieldConditionAuths);
						}
					}
				}
				// 替换视图内容中的表名
				Iterator<Map.Entry<String, String>> iter1 = htTable.entrySet().iterator();
				if (Strings.isNotBlank(fvb.getFormViewContent())) {
					while (iter1.hasNext()) {
						Map.Entry<String, String> entry = iter1.next();
						String oldname = (String) entry.getKey();
						String newname = (String) entry.getValue();
						if (fvb.isPc()) {
							fvb.setFormViewContent(fvb.getFormViewContent().replaceAll("id=\"" + oldname + "\"", "id=\"" + newname + "\""));
							fvb.setFormViewContent(fvb.getFormViewContent().replaceAll("name=\"" + oldname + "\"", "name=\"" + newname + "\""));
						} else if (fvb.isPhone()) {
							fvb.setFormViewContent(fvb.getFormViewContent().replaceAll(oldname, newname));
						}
					}
				}
			}
			// Saved after the loop so the config carries every view and operation id replacement.
			if (isGovdoc && null != formPermissionConfig) {
				formPermissionConfigManager.saveOrUpdate(formPermissionConfig);
			}

			// This is a second pass because a view may reference a view that was renumbered later
			// in the first loop. It relies on viewMap holding every view.
			if (!viewMap.isEmpty()) {
				for (FormViewBean viewBean : list_FormViewBean) {
					Long relViewId = viewBean.getRelViewId();
					if (relViewId != null && relViewId != 0L) {
						viewBean.setRelViewId(viewMap.get(relViewId));
					}
					List<FormAuthViewBean> authViewBeans = viewBean.getOperations();
					if (Strings.isNotEmpty(authViewBeans)) {
						for (FormAuthViewBean authViewBean : authViewBeans) {
							long phoneViewId = authViewBean.getPhoneViewId();
							if (phoneViewId != 0L) {
								authViewBean.setPhoneViewId(viewMap.get(phoneViewId));
							}
						}
					}
				}
			}
			// 視圖權限 end

			// 触发事件 begin
			List<FormTriggerBean> list_FormTriggerBean = fb_other.getTriggerList(true);
			Map<String, String> ht_FormTrigger = new HashMap<String, String>();
			if (fb_other.getFormType() != Enums.FormType.processesForm.getKey()) {
				// 获取triggerid以及newTriggerName
				for (int j = 0; j < list_FormTriggerBean.size(); j++) {
					String queryId = params.get("queryId" + j);
					String newQueryNames = params.get("newQueryNames" + j);
					ht_FormTrigger.put(queryId, newQueryNames);
				}
			}
			// Cleared so that only the clones added through addTriggerBean remain on the new form.
			fb_other.setTriggerConfigMap(new LinkedHashMap<>());//重置当前tiggerMap
			for (FormTriggerBean ftb : list_FormTriggerBean) {//表单->编辑-属性-触发事件集合
				FormTriggerBean ftbean = (FormTriggerBean) ftb.clone(fb_other);
				ftbean.setNewId();
				ftbean.setFormId(fb_other.getId());
				List<FormTriggerActionBean> list_FormTriggerActionBean = ftb.getActions();// 触发事件--动作集合
				// A trigger whose only action is BILATERAL_BACK is skipped and is not added to the
				// new form at all.
				if (list_FormTriggerActionBean.size() == 1 && Enums.TriggerType.BILATERAL_BACK.getKey().equals(list_FormTriggerActionBean.get(0).getType())) {
					continue;//排除回写特例
				}
				List<FormTriggerActionBean> newFormTriggerActionBean = new ArrayList<FormTriggerActionBean>();// 新动作集合
				List<FormFormulaBean> formFormulaBeans = new ArrayList<FormFormulaBean>();// 新公式集合
				for (FormTriggerActionBean ftab : list_FormTriggerActionBean) {
					FormTriggerActionBean newFtab = (FormTriggerActionBean) ftab.clone(ftb);
					newFtab.setNewId();
					newFtab.setFormTriggerBean(ftbean);
					newFormTriggerActionBean.add(newFtab);
					// The target-bill formula is copied from the source form text unchanged, while
					// the FormulaId formula below also has its table numbers rewritten.
					if (ftab.getParam().containsKey(FormTriggerBean.ParamType.TargetBill.getKey())) {
						String targetBill = String.valueOf((Object) ftab.getParam(FormTriggerBean.ParamType.TargetBill.getKey()));
						if (!StringUtil.checkNull(targetBill)) {
							Long formulaId = Long.parseLong(targetBill);
							FormFormulaBean formulaBean =  formCacheManager.loadFormFormulaBean(fb, formulaId);
							Long newFormulaId = UUIDLong.longUUID();
							ftbean.findAllFormulaList().remove(formulaBean);
							FormFormulaBean tffb = new FormFormulaBean(fb_other);
							String formula = formulaBean.getFormulaForDisplay();
							tffb.loadFromFormula(formula);
							tffb.setFormulaId(newFormulaId);
							// The new formula id is written into the params of the source action
							// ftab.
							ftab.addParam(FormTriggerBean.ParamType.TargetBill.getKey(), newFormulaId);
							formFormulaBeans.add(tffb);
						}
					}
					if (ftab.getParam().containsKey(FormTriggerBean.ParamType.FormulaId.getKey())) {
						String formulaIdStr = (String)ftab.getParam(FormTriggerBean.ParamType.FormulaId.getKey());
						if (Strings.isNotBlank(formulaIdStr)) {
							Long formulaId = Long.parseLong(formulaIdStr);
							FormFormulaBean formulaBean = formCacheManager.loadFormFormulaBean(fb, formulaId);
							Long newFormulaId = UUIDLong.longUUID();
							ftbean.findAllFormulaList().remove(formulaBean);
							FormFormulaBean tffb = new FormFormulaBean(fb_other);
							String formula = formulaBean.getFormulaForDisplay();
							for (Map.Entry<String, String> map : tableName.entrySet()) {
								formula = formula.replace("{a" + map.getKey(), "{a" + map.getValue());
							}
							tffb.loadFromFormula(formula);
							tffb.setFormulaId(newFormulaId);
							ftab.addParam(FormTriggerBean.ParamType.FormulaId.getKey(), newFormulaId);
							formFormulaBeans.add(tffb);
						}
					}
					List<Map<String, Object>> fillBackMap = (List<Map<String, Object>>) ftab.getParam(FormTriggerBean.ParamType.FillInBack.getKey());// 回写配置集合
					// Actions without fill-back config keep the params they were cloned with.
					if (Strings.isEmpty(fillBackMap)) {
						continue;
					}
					Map<String, Object> newParamMap = new HashMap<String, Object>(ftab.getParam());
					List<Map<String, Object>> newFillBackMap = new ArrayList<Map<String, Object>>();// 新回写集合
					for (Map<String, Object> map : fillBackMap) {
						Map<String, Object> newMap = new HashMap<String, Object>(map);// 复制
						String type = String.valueOf(newMap.get("type"));// 回写类型
						Object value = newMap.get("value");
						// RowCondition may hold a formula id string, looked up on fb_other, or a
						// formula bean. Either way it is replaced by a new formula with a fresh
						// id.
						if (newMap.containsKey("RowCondition")) {// 回写行
							Object rowCondition = newMap.get("RowCondition");// 回写行记录
							FormFormulaBean ffb = null;
							if (rowCondition instanceof String) {//FormulaBean--ID
								ffb = formCacheManager.loadFormFormulaBean(fb_other, Long.valueOf(Long.parseLong((String) rowCondition)));
							} else if (rowCondition instanceof FormFormulaBean) {//FormulaBean--对象
								ffb = (FormFormulaBean) rowCondition;
							}
							String formula = ffb.getFormulaForDisplay();
							FormFormulaBean formulaBean = new FormFormulaBean(fb_other);
							formulaBean.loadFromFormula(formula);
							formulaBean.setFormulaId(UUIDLong.longUUID());//全新
							formFormulaBeans.add(formulaBean);
							newMap.put("RowCondition", formulaBean);
						}
						// 公式回写
						if (FormTriggerBean.FillBackType.formula.getKey().equals(type)) {
							FormFormulaBean ffb = null;
							String formula = null;
							if (value instanceof String) {//FormulaBean--ID
								ffb = formCacheManager.loadFormFormulaBean(fb_other, Long.valueOf(Long.parseLong((String) value)));
							} else if (value instanceof FormFormulaBean) {//FormulaBean--对象
								ffb = (FormFormulaBean) value;
							}	
							formula = ffb.getFormulaForDisplay();
							for (Map.Entry<String, String> map1 : tableName.entrySet()) {
								formula = formula.replace("{a" + map1.getKey(), "{a" + map1.getValue());
							}
							FormFormulaBean formulaBean = new FormFormulaBean(fb_other);
							formulaBean.loadFromFormula(formula);
							formulaBean.setFormulaId(UUIDLong.longUUID());//全新
							formFormulaBeans.add(formulaBean);
							newMap.put("value", formulaBean);
							String key = String.valueOf(map.get("key"));//回写->条件字段
							for (Map.Entry<String, String> map1 : htTable.entrySet()) {
								key = key.replace(map1.getKey(), map1.getValue());
							}
							newMap.put("key", key);
						} else {
							newMap.put("type", type);
							String key = String.valueOf(map.get("key"));//回写->条件字段
							String v = (String) value;
							for (Map.Entry<String, String> map1 : htTable.entrySet()) {
								v = v.replace(map1.getKey(), map1.getValue());
								key = key.replace(map1.getKey(), map1.getValue());
							}
							newMap.put("key", key);
							newMap.put("value", v);
						}
						newFillBackMap.add(newMap);
					}
					// The repeat-row key holds table names too and is rewritten the same way.
					if (ftab.getParam().containsKey("repeatRowLoactionKey")) {
						String repeatRowLoactionKey = String.valueOf(ftab.getParam().get("repeatRowLoactionKey"));
						for (Map.Entry<String, String> map1 : htTable.entrySet()) {
							repeatRowLoactionKey = repeatRowLoactionKey.replace(map1.getKey(), map1.getValue());
						}
						newParamMap.put("repeatRowLoactionKey", repeatRowLoactionKey);
					}
					newParamMap.put(FormTriggerBean.ParamType.FillInBack.getKey(), newFillBackMap);
					newFtab.setParam(newParamMap);
				}
				ftbean.setActions(newFormTriggerActionBean);
				List<FormTriggerConditionBean> list_FormTriggerConditionBean = ftb.getConditions();// 触发事件-条件集合
				List<FormTriggerConditionBean> newFormTriggerConditionBean = new ArrayList<FormTriggerConditionBean>();
				for (FormTriggerConditionBean ftcb : list_FormTriggerConditionBean) {
					FormTriggerConditionBean nftcb = (FormTriggerConditionBean) ftcb.clone(ftbean);
					nftcb.setNewId();
					newFormTriggerConditionBean.add(nftcb);
					// Rights are "viewId.authId" pairs remapped through htAuthView. A pair not
					// found there becomes null.
					nftcb.setNewRight(htAuthView.get(ftcb.getNewRight()));
					nftcb.setModifyRight(htAuthView.get(ftcb.getModifyRight()));
					FormFormulaBean ffb = ftcb.getFormFormulaBean();
					// A condition with neither a formula bean nor a formula id that resolves on
					// the source form is kept without a formula.
					if (ffb == null) {
						if (StringUtil.checkNull(ftcb.getFormulaId())) {
							continue;
						}
						ffb =  formCacheManager.loadFormFormulaBean(fb, Long.valueOf(Long.parseLong(ftcb.getFormulaId())));
						if (ffb == null) {
							continue;
						}
					}
					// Reuse the new id already given to a relation formula with the same old id;
					// otherwise take a fresh id.
					Long newFormulaId = relationIdMap.get(ffb.getFormulaId()) == null ? UUIDLong.longUUID() : relationIdMap.get(ffb.getFormulaId());
					ftbean.findAllFormulaList().remove(ffb);
					FormFormulaBean tffb = new FormFormulaBean(fb_other);
					String formula = ffb.getFormulaForDisplay();
					// Only fillBackSet triggers have table numbers rewritten in their condition
					// formulas.
					if (FormTriggerBean.TriggerType.getEnumByKey(ftb.getType()) == FormTriggerBean.TriggerType.fillBackSet) {
						for (Map.Entry<String, String> map : tableName.entrySet()) {
							formula = formula.replace("{a" + map.getKey(), "{a" + map.getValue());
						}
					}
					tffb.loadFromFormula(formula);
					tffb.setFormulaId(newFormulaId);
					nftcb.setFormFormulaBean(tffb);
					formFormulaBeans.add(tffb);
				}
				ftbean.setConditions(newFormTriggerConditionBean);
				// The removes above run first. The list is then cleared and filled with the
				// formulas rebuilt for actions and conditions.
				ftbean.clearFormulaList();// 清空原公式列表
				ftbean.addFormula(formFormulaBeans);// 加入新的公式
				fb_other.addTriggerBean(ftbean);
			}
			// 触发事件 end

			// 业务关联  begin
			FormBindBean fbb = fb_other.getBind();
			fbb.setNewId();
			List<String> newlogFieldList = new ArrayList<String>();
			for (String log : fbb.getLogFieldList()) {
				// Log fields whose table is not in htTable are dropped. replaceAll treats the
				// table name as a regular expression and replaces every occurrence in the entry.
				if (htTable.get(log.split("[.]")[0]) != null) {
					log = log.replaceAll(log.split("[.]")[0],htTable.get(log.split("[.]")[0]));
					newlogFieldList.add(log);
				}
			}
			fbb.setLogFieldList(newlogFieldList);
			fbb.setFormCode(null);//置空
			// 快速查询 begin
			Map<String, String> oldAndNewQueryReportMap = new HashMap<String, String>();// 查询、报表的旧ID与新ID对应
			List<FormQueryBean> list_formQueryList = fb_other.getFormQueryList();
			Map<String, String> ht_FormQuery = new HashMap<String, String>();
			// New names arrive as parallel params queryId<j>/newQueryNames<j> for j from 0 to n-1.
			// Each query looks up its name by old id; a query with no posted name makes trim()
			// throw, which ends in the generic error result.
			for (int j = 0; j < list_formQueryList.size(); j++) {
				String queryId = params.get("queryId" + j);
				String newQueryNames = params.get("newQueryNames" + j);
				ht_FormQuery.put(queryId, newQueryNames);
			}
			for (FormQueryBean fqb : fb_other.getFormQueryList()) {
				fqb.setName(ht_FormQuery.get(fqb.getId() + "").trim());
				Long newId= UUIDLong.longUUID();
				// Old-to-new query and report ids are collected here and passed to workflow
				// cloning.
				oldAndNewQueryReportMap.put(fqb.getId().toString(), newId.toString());
				fqb.setId(newId);
				fqb.setFormBean(fb_other);
				fqb.setFormId(fb_other.getId());
				String oldname = "";
				for (SimpleObjectBean sob : fqb.getShowFieldList()) {
					oldname = sob.getName();
					if (htTable.get(oldname.split("[.]")[0]) != null) {
						sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
					}
				}
				for (SimpleObjectBean sob : fqb.getOrderByList()) {
					oldname = sob.getName();
					if (htTable.get(oldname.split("[.]")[0]) != null) {
						sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
					}
				}
				for (SimpleObjectBean sob : fqb.getSearchFieldList()) {
					oldname = sob.getName();
					if (htTable.get(oldname.split("[.]")[0]) != null) {
						sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
					}
				}
				// In shows-through entries the name is the view id and the value is the operation
				// id. Both are replaced from the matched pair; unmatched entries keep the old ids.
				for (SimpleObjectBean sob : fqb.getShowsThrough()) {
					oldname = sob.getName();
					String oldoper = sob.getValue();
					String newAuth = htAuthView.get(oldname + "." + oldoper);
					if (!StringUtil.checkNull(newAuth)) {
						sob.setName(newAuth.split("\\.")[0]);
						sob.setValue(newAuth.split("\\.")[1]);
					}
				}
				for (FormUserFieldBean fufb : fqb.getUserFieldList()) {
					fufb.setParentId(fqb.getId());
				}
				// System and user conditions are reparsed against the new form.
				FormFormulaBean sysFfb = fqb.getSystemCondition();
				if (sysFfb != null) {
					FormFormulaBean formulaBean = new FormFormulaBean(fb_other);
					formulaBean.loadFromFormula(sysFfb.getFormulaForDisplay());
					fqb.setSystemCondition(formulaBean);
					fqb.addFormula(formulaBean);
				}
				sysFfb = fqb.getUserCondition();
				if (sysFfb != null) {
					FormFormulaBean formulaBean = new FormFormulaBean(fb_other);
					formulaBean.loadFromFormula(sysFfb.getFormulaForDisplay());
					fqb.setUserCondition(formulaBean);
					fqb.addFormula(formulaBean);
				}
				for (FormModuleAuth fma : fqb.getModuleAuthList()) {
					fma.setNewId();
					fma.setFormId(fb_other.getId());
					fma.setModuleId(fqb.getId());
				}
				if (fqb.hasPhoneViewBean()) {
					FormQueryBean4Phone phoneView = fqb.getPhoneViewBean();
					phoneView.setQueryId(fqb.getId());
					phoneView.setQueryBean(fqb);
                    for(SimpleObjectBean sob : phoneView.getShowFieldList()){
                        oldname = sob.getName();
                        if(htTable.get(oldname.split("[.]")[0]) != null){
                            sob.setName(oldname.replaceAll(oldname.split("[.]")[0], htTable.get(oldname.split("[.]")[0])));
                        }
                    }
					List<FormQueryIndicatorBean> indicatorList = phoneView.getIndicatorList();
					if(indicatorList != null) {
						for (FormQueryIndicatorBean indicatorBean : indicatorList) {
							indicatorBean.setQueryBeanId(fqb.getId());
							oldname = indicatorBean.getIndicateField();
							if(Strings.isNotEmpty(oldname) && htTable.get(oldname.split("[.]")[0]) != null){
								indicatorBean.setIndicateField(oldname.replaceAll(oldname.split("[.]")[0], htTable.get(oldname.split("[.]")[0])));
							}
						}
					}
				}
			}
			// 快速查询 end

			// 报表 begin
			List<FormReportBean> list_formReportList = fb_other.getFormReportList();
			List<FormReportBean> newFormReportList = new ArrayList<FormReportBean>();
			Map<String, String> ht_FormReport = new HashMap<String, String>();
			for (int j = 0; j < list_formReportList.size(); j++) {
				String reportId = params.get("reportId" + j);
				String newReportNames = params.get("newReportNames" + j);
				ht_FormReport.put(reportId, newReportNames);
			}
			Map<String, Object> authMap = new HashMap<String, Object>();
			authMap.put("auth", htAuthView);
			for (FormReportBean frb : list_formReportList) {
				// Only reports with the enabled delete flag are copied, and the new list replaces
				// the old one, so the rest are not carried over. Names come from
				// reportId<j>/newReportNames<j>; a missing name makes trim() throw.
				if(frb.getReportDefinition().getDeleteFlag().equals(ReportDefinition.DELETE_FLAG_ENABLE)){
					Long oldReportId=frb.getReportDefinition().getId();
					FormReportBean newFormReportBean=(FormReportBean) frb.saveAsNewReport(fb_other.getId(),ht_FormReport.get(oldReportId + "").trim(), htTable, authMap);
					oldAndNewQueryReportMap.put(oldReportId.toString(), newFormReportBean.getReportDefinition().getId().toString());
					newFormReportList.add(newFormReportBean);
				}
			}
			fb_other.setFormReportList(newFormReportList);

			// 报表 end

			Map<String, FormBindAuthBean> new_templateMap = new LinkedHashMap<String, FormBindAuthBean>();
			Map<String, FormBindAuthBean> templateMap = null;
			// 表单绑定 begin
			if (fb_other.getFormType() == Enums.FormType.manageInfo.getKey() || fb_other.getFormType() == Enums.FormType.dynamicForm.getKey()) {
				templateMap = fbb.getUnFlowTemplateMap();
				String oldname = "";
				String newname = "";
				for (Map.Entry<String, FormBindAuthBean> et : templateMap.entrySet()) {
					// The name comes from newTemNames<old map key>; a missing one makes trim()
					// throw.
					String newTemNames = params.get("newTemNames" + et.getKey());
					FormBindAuthBean bindAuth = (FormBindAuthBean) et.getValue();
					bindAuth.setNewId();
					bindAuth.setName(newTemNames.trim());
					bindAuth.setFormId(fb_other.getId());
					bindAuth.setFormBindBean(fbb);
					if (bindAuth.getFormBindAuthBean4Phone() != null) {
						for (SimpleObjectBean sob : bindAuth.getFormBindAuthBean4Phone().getShowFieldList()) {
							oldname = sob.getName();
							if (htTable.get(oldname.split("[.]")[0]) != null) {
								sob.setName(oldname.replaceAll(oldname.split("[.]")[0], htTable.get(oldname.split("[.]")[0])));
							}
						}
						for (SimpleObjectBean sob : bindAuth.getFormBindAuthBean4Phone().getSearchFieldList()) {
							oldname = sob.getName();
							if (htTable.get(oldname.split("[.]")[0]) != null) {
								sob.setName(oldname.replaceAll(oldname.split("[.]")[0], htTable.get(oldname.split("[.]")[0])));
							}
						}
						for (SimpleObjectBean sob : bindAuth.getFormBindAuthBean4Phone().getOperationList()) {
							for (Map.Entry<String, String> entry : htAuthView.entrySet()) {
								oldname = entry.getKey();
								newname = entry.getValue();
								sob.setValue(sob.getValue().replace(oldname, newname));
							}
						}
					}
					List<SimpleObjectBean> searchFieldList = bindAuth.getSearchFieldList();
					for (SimpleObjectBean sob : searchFieldList) {
						oldname = sob.getName();
						if (htTable.get(oldname.split("[.]")[0]) != null) {
							sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
						}
					}
					List<SimpleObjectBean> orderByList = bindAuth.getOrderByList();
					for (SimpleObjectBean sob : orderByList) {
						oldname = sob.getName();
						if (htTable.get(oldname.split("[.]")[0]) != null) {
							sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
						}
					}
					List<SimpleObjectBean> showFieldList = bindAuth.getShowFieldList();
					for (SimpleObjectBean sob : showFieldList) {
						oldname = sob.getName();
						if (htTable.get(oldname.split("[.]")[0]) != null) {
							sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
						}
					}
					FormFormulaBean tempFormulaBean = bindAuth.getFormFormulaBean();
					if (null != tempFormulaBean) {
						FormFormulaBean formulaBean = new FormFormulaBean(fb_other);
						formulaBean.loadFromFormula(tempFormulaBean.getFormulaForDisplay());
						bindAuth.setFormFormulaBean(formulaBean);
					}
					List<SimpleObjectBean> authList = bindAuth.getAuthList();
					for (SimpleObjectBean sob : authList) {
						// ID entries get a fresh id and FORMULA entries get the new formula's id.
						// All other values have every old "viewId.authId" pair replaced with the
						// new one.
						if (FormBindAuthBean.AuthName.ID.getKey().equals(sob.getName())) {
							sob.setValue(UUIDUtil.getUUIDLong() + "");
							continue;
						}
						if (FormBindAuthBean.AuthName.FORMULA.getKey().equals(sob.getName())) {
							if (bindAuth.getFormFormulaBean() != null) {
								sob.setValue(bindAuth.getFormFormulaBean().getFormulaId().toString());
							}
							continue;
						}
						for (Map.Entry<String, String> entry : htAuthView.entrySet()) {
							oldname = entry.getKey();
							newname = entry.getValue();
							sob.setValue(sob.getValue().replace(oldname, newname));
						}
					}
					List<SimpleObjectBean> updateAuthList = bindAuth.getUpdateAuthList();
					for (SimpleObjectBean sob : updateAuthList) {
						for (Map.Entry<String, String> entry : htAuthView.entrySet()) {
							oldname = entry.getKey();
							newname = entry.getValue();
							sob.setValue(sob.getValue().replace(oldname, newname));
						}
					}
					// The batch-update auth holds table names and is rewritten through htTable.
					SimpleObjectBean sob = bindAuth.getAuthObjByName(FormBindAuthBean.AuthName.BATHUPDATE.getKey());
					if (sob != null && Strings.isNotBlank(sob.getValue())) {
						String auth = sob.getValue();
						for (Map.Entry<String, String> en : htTable.entrySet()) {
							auth = auth.replace(en.getKey(), en.getValue());
						}
						sob.setValue(auth);
					}
					for (FormModuleAuth fma : bindAuth.getModuleAuthList()) {
						fma.setNewId();
						fma.setFormId(fb_other.getId());
						fma.setModuleId(bindAuth.getId());
					}
					new_templateMap.put(bindAuth.getId() + "", bindAuth);
				}
				fbb.setUnFlowTemplateMap(new_templateMap);
			} else if (fb_other.getFormType() == Enums.FormType.baseInfo.getKey()) {
				templateMap = fbb.getUnFlowTemplateMap();
				String oldname = "";
				for (Map.Entry<String, FormBindAuthBean> formBindEntry : templateMap.entrySet()) {
					FormBindAuthBean bindAuth = (FormBindAuthBean) formBindEntry.getValue();
					bindAuth.setNewId();
					// Base-info binds take the new form name rather than a posted name.
					bindAuth.setName(fb_other.getFormName());
					bindAuth.setFormId(fb_other.getId());
					bindAuth.setFormBindBean(fbb);
					List<SimpleObjectBean> orderByList = bindAuth.getOrderByList();
					for (SimpleObjectBean sob : orderByList) {
						oldname = sob.getName();
						if (htTable.get(oldname.split("[.]")[0]) != null) {
							sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
						}
					}
					List<SimpleObjectBean> showFieldList = bindAuth.getShowFieldList();
					for (SimpleObjectBean sob : showFieldList) {
						oldname = sob.getName();
						if (htTable.get(oldname.split("[.]")[0]) != null) {
							sob.setName(oldname.replaceAll(oldname.split("[.]")[0],htTable.get(oldname.split("[.]")[0])));
						}
					}
					for (FormModuleAuth fma : bindAuth.getModuleAuthList()) {
						fma.setNewId();
						fma.setFormId(fb_other.getId());
						fma.setModuleId(bindAuth.getId());
					}
					new_templateMap.put(bindAuth.getId() + "", bindAuth);

                    if(bindAuth.getFormBindAuthBean4Phone() != null){
                        for(SimpleObjectBean sob : bindAuth.getFormBindAuthBean4Phone().getShowFieldList()){
                            oldname = sob.getName();
                            if(htTable.get(oldname.split("[.]")[0]) != null){
                                sob.setName(oldname.replaceAll(oldname.split("[.]")[0], htTable.get(oldname.split("[.]")[0])));
                            }
                        }
                        for(SimpleObjectBean sob : bindAuth.getFormBindAuthBean4Phone().getSearchFieldList()){
                            oldname = sob.getName();
                            if(htTable.get(oldname.split("[.]")[0]) != null){
                                sob.setName(oldname.replaceAll(oldname.split("[.]")[0], htTable.get(oldname.split("[.]")[0])));
                            }
                        }
                    }
				}
				fbb.setUnFlowTemplateMap(new_templateMap);
			} else if (fb_other.getFormType() == Enums.FormType.processesForm.getKey() || fb_other.getFormType() == Enums.FormType.planForm.getKey()) {
					Map<String, String> ht_formTemplate = new HashMap<String, String>();
					String newTemNames="";
					// Only system templates are copied. A posted newTemNames<templateId> wins,
					// otherwise the old subject is used. templateIdName is keyed by workflow id
					// because the clone result maps old workflow ids to the new ones used in
					// setWorkflowId below.
					List<CtpTemplate> templateList = formManager.getEditingForm().getBind().getFlowTemplateList();
					if(Strings.isEmpty(templateList)){//formManager.getEditingForm().getBind()缓存中获取的,可能为空
						templateList = templateManager.getCtpTemplates(fb.getId(), false);
					}
					List<CtpTemplate> newTemplateList = new ArrayList<CtpTemplate>();
					Map<Long, String> templateIdName = new HashMap<Long, String>();// 模板和模板名称的对应
					for (int i = 0, j=templateList.size(); i < j; i++) {
						CtpTemplate ctpTemplate = (CtpTemplate) templateList.get(i);
						if(ctpTemplate.isSystem()){//只处理系统模板
							newTemNames = params.get("newTemNames" + ctpTemplate.getId());
							if(StringUtil.checkNull(newTemNames)) {
								newTemNames = ctpTemplate.getSubject();
							}
							ht_formTemplate.put(ctpTemplate.getId() + "", newTemNames);
							templateIdName.put(ctpTemplate.getWorkflowId(), newTemNames);
							newTemplateList.add(ctpTemplate);
						}
					}
					fb_other.getBind().setFlowTemplateList(newTemplateList);
					if(newTemplateList.size()>0){
						fb_other.getBind().putExtraAttr("batchId", UUIDLong.longUUID());
					}
					Map<Long, Long> newFlowId = wapi.cloneWorkflowFormTemplateById(templateIdName, fb_other.getId(), htAuthView,oldAndNewQueryReportMap,1);// 模版name跟流程名字保持一致
					newTemplateList = new ArrayList<CtpTemplate>();
					// fbb is fb_other's bind, whose list was just set to the system templates, so
					// this loop sees only those.
					for (CtpTemplate template : fbb.getFlowTemplateList()) {
						if(!template.isSystem()){//只处理系统模板
							continue;
						}
						long oldId = template.getId();
				           //设置模板归属单位
		                template = templateManager.addOrgIntoTempalte(template);
						CtpTemplate newTemplate = template.clone();
						newTemplateList.add(newTemplate);
						newTemplate.setNewId();
						newTemplate.setCreateDate(new Date());
						newTemplate.setMemberId(AppContext.currentUserId());
						newTemplate.setOrgAccountId(AppContext.currentAccountId());
						newTemplate.setWorkflowId(newFlowId.get(template.getWorkflowId()));
						newTemplate.setModifyDate(new Date());
						newTemplate.setBody(fb_other.getId());
						newTemplate.setCategoryId(fb_other.getCategoryId());
						newTemplate.setSubject(ht_formTemplate.get(oldId+"")==null?"":ht_formTemplate.get(oldId+"").trim());
						// The copy starts in the invalidation state, with no template number and
						// version 1.
						newTemplate.setState(TemplateEnum.State.invalidation.ordinal());
						newTemplate.setModuleType(template.getModuleType());
						newTemplate.setDelete(false);
						newTemplate.setProjectId(template.getProjectId());
						newTemplate.setBodyType(template.getBodyType());
						newTemplate.setCategoryId(fb_other.getCategoryId());
						newTemplate.setColSubject(template.getColSubject()); // 协同标题.
						newTemplate.setStandardDuration(template.getStandardDuration()); // 处理时限.
						newTemplate.setType(template.getType()); // 流程类型
						newTemplate.setTempleteNumber(null);//note:置空,流水号
						newTemplate.setSystem(true);
						newTemplate.setCanSupervise(template.getCanSupervise());
						newTemplate.setFormAppId(fb_other.getId());//note:关联表单ID(fb_other的id)
						newTemplate.setVersion(1); // 设置 新转存为表单的版本一定是 1
						newTemplate.setTaohongTemplete(template.getTaohongTemplete());// 关联的套红模板
						ColSummary summary = null;
						//summary
						if(fb.isGovDocForm()){
							summary = edocApi.getColSummaryByEdocSummary(template.getSummary());
						}else{
							summary = (ColSummary) XMLCoder.decoder(template.getSummary());
						}
						summary.setFormid(fb_other.getId());
						summary.setTempleteId(newTemplate.getId());
						summary.setSubject(newTemplate.getColSubject());
						if (summary.getArchiveId() != null) {//关联归档
							Object obj = summary.getExtraAttr("archiverFormid");
							if(obj!=null){
								String archiverFormid=(String)obj;
								if(!StringUtil.checkNull(archiverFormid)) {
									// archiverFormid is a "|"-separated list of "viewId.authId"
									// pairs. Each pair found in htAuthView is replaced; blank or
									// unknown ones stay as they are.
									String[] arc = archiverFormid.split("\\|");
									for (String a : arc) {
										String viewAuth = htAuthView.get(a);
										//跳过为空的项
										if(!StringUtil.checkNull(a) &&  !StringUtil.checkNull(viewAuth) ) {
											archiverFormid=archiverFormid.replace(a, viewAuth);
										}
									}
									summary.putExtraAttr("archiverFormid", archiverFormid);
								}
							}
						}
						newTemplate.setSummary(XMLCoder.encoder(summary));
						newTemplate.putExtraAttr("summary", summary);
						// 督办信息复制
						FormBindDesignManager bindDesignManager = (FormBindDesignManager)AppContext.getBean("formBindDesignManager");
						newTemplate.putExtraAttr("superviseStr", XMLCoder.encoder(bindDesignManager.editFlowTemplate(template.getId() + "")));
						List<CtpTemplateAuth> authList = (List<CtpTemplateAuth>) template.getExtraAttr("authList");
						// Auths not cached on the template are read by template id and module
						// type. Relation auths are handled the same way below.
						if (Strings.isEmpty(authList)) {
							newTemplate.putExtraAttr("authList", templateManager.getCtpTemplateAuths(oldId, template.getModuleType()));
							authList = (List<CtpTemplateAuth>) newTemplate.getExtraAttr("authList");
						}
						
						Object authRelationObj = template.getExtraAttr("relationAuthList");
						if (authRelationObj == null) {
							authRelationObj = formRelationManager.getCtpTemplateRelationAuths(template.getId());
						}
						
						List<CtpTemplateRelationAuth> authRelationList=(List<CtpTemplateRelationAuth>) authRelationObj;
						List<CtpTemplateRelationAuth> newAuthRelationList = new ArrayList<CtpTemplateRelationAuth>();
						for (CtpTemplateRelationAuth auth : authRelationList) {
							CtpTemplateRelationAuth newAuth = (CtpTemplateRelationAuth) auth.clone();
							newAuth.setNewId();
							newAuth.setTemplateId(newTemplate.getId());
							newAuthRelationList.add(newAuth);
						}
						newTemplate.putExtraAttr("relationAuthList", newAuthRelationList);

						List<CtpTemplateAuth> auths = new ArrayList<CtpTemplateAuth>();
						for (CtpTemplateAuth templateAuth : authList) {
							CtpTemplateAuth newTemplateAuth = (CtpTemplateAuth) templateAuth.clone();
							newTemplateAuth.setNewId();
							newTemplateAuth.setModuleId(newTemplate.getId());
							auths.add(newTemplateAuth);
						}
						newTemplate.putExtraAttr("authList", auths);
						// A failed attachment copy aborts the whole save through the generic
						// catch.
						try {
							attachmentManager.copy(oldId, oldId, newTemplate.getId(), newTemplate.getId(), ApplicationCategoryEnum.collaboration.getKey());
						} catch (Exception e) {
							throw new BusinessException(e);
						}
						// 复制模板正文
						CtpContentAll  content =FormUtil.getNotFormContentByModuleId(oldId);
						if(null != content){
							// A non-HTML body stores a file id as its content. The file is copied
							// and its new id used, unless copyFileBeforeModify returns -1, in
							// which case the old id stays. HTML bodies are saved with their
							// content unchanged.
							if(content.getContentType().intValue() != MainbodyType.HTML.getKey()){
								if(!Strings.isBlank(content.getContent())){
									long contentFileId = Long.parseLong(content.getContent());
									long newContentFileId = fileManager.copyFileBeforeModify(contentFileId);
									if(newContentFileId != -1){
										content.setContent(String.valueOf(newContentFileId));
									}
								}else{
									content.setContent(content.getContent());
								}
							}
							content.setNewId();
							content.setModuleId(newTemplate.getId());
							content.setCreateId(AppContext.currentUserId());
							content.setCreateDate(new Date());
							content.setModifyDate(new Date());
							MainbodyService.getInstance().saveOrUpdateContentAll(content);
						}
						//复制智能监督设置
						if(CDPAgent.isEnabled()&&AppContext.hasPlugin("ai")){
							try {
								aiApi.copyProcessMonitor(oldId, newTemplate.getId(),newTemplate.getSubject(),fb_other.getId(),fb_other.getTableList().get(0).getTableName(),fb_other.getFormName());
							} catch (Exception e) {
								throw new BusinessException(e);
							}
						}
						//复制智能处理
						if(AppContext.hasPlugin("ai")){
							newTemplate.setCanAIProcessing(template.getCanAIProcessing());
							try {
								aiApi.copyAiDealSet(oldId, newTemplate.getId());
							} catch (Exception e) {
								throw new BusinessException(e);
							}
						}
					}
					// Both the new form's bind and the editing form's bind get the new template
					// list.
					fb_other.getBind().setFlowTemplateList(newTemplateList);
					fb_other.getBind().getExtraMap().remove("flowFormTemplatePGIdentify");
					formManager.getEditingForm().getBind().setFlowTemplateList(newTemplateList);
			}
			// 表单绑定 end
			
			List<FormCustomFunction> functionlist = fb.getCustomFunctionList();
			if(Strings.isNotEmpty(functionlist)){
				List<FormCustomFunction> newfunctionlist = new ArrayList<FormCustomFunction>();
				for (FormCustomFunction formCustomFunction : functionlist) {
					FormCustomFunction newFunction = (FormCustomFunction) formCustomFunction.clone();
					newFunction.setNewId();
					newFunction.setFormId(fb_other.getId());
					newfunctionlist.add(newFunction);
				}
				fb_other.setCustomFunctionList(newfunctionlist);
			}
		
			// 旧模式--infoPath模版设置
			List<FormResource> resourceList=formResourceDAO.selectByFormId(fb.getId());// 原表单的资源
			List<FormResource> infoPathList=(List<FormResource>)fb_other.getExtraAttr("infoPathResource");
			List<FormResource> resourceList_new=new ArrayList<FormResource>();
			FileManager filemanager=(FileManager)AppContext.getBean("fileManager");
			boolean hasXsn=false;
			// xsn resources from the cached form take precedence. Database resources are copied
			// only if none of the cached ones could be cloned. Missing files are logged and
			// skipped.
			if(Strings.isNotEmpty(infoPathList)){//缓存获取xsn
				for (FormResource fr : infoPathList) {
					FormResource resource = (FormResource)fr.clone();
					if (fr.getPropertyName().endsWith(".xsn")) {
						V3XFile v3x = null;
						try {
							v3x = filemanager.clone(fr.getId());
						} catch (FileNotFoundException e) {
							v3x=null;
							LOGGER.warn("infopath NotFound"+fr.getId(),e);
						}
						if(v3x!=null){
							resource.setId(v3x.getId());
							resource.setFormId(fb_other.getId());
							resourceList_new.add(resource);
							hasXsn=true;
						} 
					}
				}
			}
			if(!hasXsn){// 缓存中没有xsn时,获取DB资源进行复制
				for(FormResource fr:resourceList){
					FormResource resource=(FormResource)fr.clone();
					if(fr.getPropertyName().endsWith(".xsn")){
						V3XFile v3x = null;
						try {
							v3x=filemanager.clone(fr.getId());
						} catch (FileNotFoundException e) {
							v3x=null;
							LOGGER.warn("infopath NotFound"+fr.getId(),e);
						}
						if(v3x!=null){
							resource.setId(v3x.getId());
							resource.setFormId(fb_other.getId());
							resourceList_new.add(resource);
						} 
					}
				}
			}
			AttachmentManager attachmentManager = (AttachmentManager)AppContext.getBean("attachmentManager");
			// Only the first attachment referenced by the source form is checked. If its clone is
			// an .xsn file, it is added under a fixed name.
			List<Attachment> list=attachmentManager.getByReference(fb.getId());
			if(list!=null&&!list.isEmpty()){
				Attachment attachment=list.get(0);
				V3XFile v3x=null;
				try {
					v3x=filemanager.clone(attachment.getFileUrl());
				} catch (FileNotFoundException e) {
					v3x=null;
					LOGGER.warn("file NotFound"+attachment.getFileUrl(),e);
				}
				if(v3x!=null&&v3x.getFilename().endsWith(".xsn")){
					FormResource resource=new FormResource();
					resource.setContent("name.xsn");
					resource.setFormId(fb_other.getId());
					resource.setId(v3x.getId());
					resource.setPropertyName("name.xsn");
					resource.setPropertyType(0);
					resource.setResourceName("name.xsn");
					resourceList_new.add(resource);
				}
			}
			fb_other.putExtraAttr("infoPathResource", resourceList_new);//（最新xsn,相关参数）
			// 旧模式--infoPath模版设置---end

            // 复制Office模板文件
            if(fb_other.getTemplateFileId()!=null && fb_other.getTemplateFileName()!=null && fb_other.getSubReference()!=null){
            	Long oSubReference = UUIDUtil.getUUIDLong();
            	List<Attachment> attachments = formManager.saveOfficeContent(oldFormId, fb_other.getSubReference(), fb_other.getId(),oSubReference, "", false);
            	if (attachments != null && attachments.size() > 0) {
            		Attachment attachment = attachments.get(0);
	            	fb_other.setTemplateFileId(attachment.getFileUrl());
	            	fb_other.setTemplateFileName(attachment.getFilename());
	            	fb_other.setSubReference(attachment.getSubReference());
            	}
            }

            // Relations hold table names. After the rewrite, the relation bean map is rebuilt from
            // the new string.
            if(Strings.isNotBlank(fb_other.getRelations())) {
    			String relationStr = fb_other.getRelations();
    			for (Map.Entry<String, String> map : htTable.entrySet()) {
    				relationStr = relationStr.replaceAll(map.getKey(), map.getValue());
    		    }
    			fb_other.setRelations(relationStr);
    			fb_other.getRelationBeanMap().clear();
    			this.add2RelationBeanMap(relationStr, fb_other);
    		}
            // Only the form-library path checks the quota and persists the bean here. A failed
            // check throws BizException, which is caught below with showUnFlowFormList set.
            if (notPrepareForm) {//表单库另存校验
                BizValidateManager manager = BizValidateManager.getInstance();
                if (fb_other.needCheckTotalNum()) {
                    BizValidateResultVO vo = manager.validateBiz(BizOperationEnum.copy_form_save);
                    if (!vo.isSuccess()) {
                        throw new BizException(vo.getCode());
                    }
                }
                fb_other.setSourceStr(BizValidateManager.getEncodeString(manager.getCreateSourceType(BizOperationEnum.copy_form_save), fb_other.getId()));
                FormService.saveOrUpdateFormBean(fb_other);
            }
                
			// The event is fired only after every step has succeeded.
			FlowFormOtherSaveEvent event = new FlowFormOtherSaveEvent(this);
			event.setOrginalformDefinitionId(oldFormId);
			event.setNewFormDefinitionID(fb_other.getId());
			EventDispatcher.fireEvent(event);
			result.put("success", true);
			return result;
		} catch (BizException be) {
			result.put("success", false);
			result.put("msg", be.getMessage());
			result.put("showUnFlowFormList", true);
			return result;
		} catch (Exception e) {
			LOGGER.error("另存为表单异常：", e);
			result.put("success", false);
			result.put("msg", ResourceUtil.getString("form.othersave.error"));
			return result;
		}
	}


}
