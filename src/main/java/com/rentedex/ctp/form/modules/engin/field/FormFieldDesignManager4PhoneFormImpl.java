/*
 * Converts between a mobile form designer's JSON and HTML design and the stored form model. For
 * phone-only forms, convertDesign2FormBean parses the design into a FormViewStyleBean and either
 * clones an existing FormBean or builds a new one. It gives designer controls real table and field
 * names, records every rename in an old-to-new map that resetStyleBean later applies to the style,
 * then validates and saves through formManager. For a PC form held as the editing form,
 * convertFormViewBean2Design and convertDesign2FormViewBean read and write a phone view linked to
 * a PC view, either through the view's relViewId or through an authorization's phoneViewId;
 * deletePhoneView4PCForm removes that link, and saveFastMaking builds a style from a flat field
 * list and passes it to convertDesign2FormViewBean. The three managers are injected through
 * setters and must be set before any public method runs.
 */
package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormAuthorizationTableBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldStyle;
import com.rentedex.ctp.form.bean.FormStyleBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.bean.FormViewStyleBean;
import com.rentedex.ctp.form.modules.engin.design.FormDesignManager;
import com.rentedex.ctp.form.modules.engin.design.FormModuleDesignManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

import www.seeyon.com.utils.json.JSONUtils;

public class FormFieldDesignManager4PhoneFormImpl implements FormFieldDesignManager4PhoneForm {
	private static final Log LOGGER = CtpLogFactory.getLog(FormFieldDesignManager4PhoneFormImpl.class);

	/**
	 * Loads forms by id, hands out table numbers, holds the form currently being edited and saves
	 * forms in convertDesign2FormBean.
	 */
	private FormManager formManager;
	/**
	 * Used in this class only to check the form name in validateFormBean.
	 */
	private FormFieldDesignManager formFieldDesignManager;
	/**
	 * Supplies the module design managers for a form type; changRelationColumnName tells each of
	 * them about changed field titles.
	 */
	private FormDesignManager formDesignManager;

	/**
	 * Builds the configuration that opens the phone designer. The design map must hold
	 * "inputStatus", "formType" as a numeric String and "formId", where "0" means a new form. For
	 * an existing form, the style and HTML of its first view are merged into the data. The result
	 * always has success true.
	 */
	public Map<String, Object> getParam4PhoneView(Map<String, Object> design) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("inputStatus", design.get("inputStatus"));

		// The key is derived from the input status, so inputStatus "update" yields "updateCfg";
		// its value says which component types are shown for this form type.
		data.put(design.get("inputStatus") + "Cfg", this.getFieldInputType4PhoneView(Enums.FormType.getEnumByKey(Integer.valueOf((String) design.get("formType")))));

		data.put("fieldTitleRule", "validateFieldName");
		data.put("formNameRule", "validateFormName");
		data.put("cancelRule", "cancelFunction");

		// Any id other than "0" must name a loadable form with at least one view, because the
		// first view is taken as the phone view without a check.
		if (!"0".equals(design.get("formId"))) {
			Long formId = Long.valueOf(design.get("formId").toString());
			FormBean fb = formManager.getForm(formId);
			FormViewBean viewBean = fb.getAllViewList().get(0);
			data.putAll(this.convertPhoneView2Design(viewBean, fb));
		}

		// Two buttons whose click rules are nextFunction and cancelFunction, matching the
		// cancelRule set above.
		List<Map<String, Object>> buttons = new ArrayList<Map<String, Object>>();
		buttons.add(this.getButton("下一步", "nextFunction", ""));
		buttons.add(getButton("取消", "cancelFunction", ""));
		data.put("buttons", buttons);

		Map<String, Object> result = new HashMap<String, Object>();
		result.put("success", Boolean.TRUE);
		result.put("data", data);

		return result;
	}

	/**
	 * Saves a phone designer result as a form. The design map carries "data" (style JSON), "html",
	 * "formId" ("0" for a new form) and "formType". Both branches rename designer controls to
	 * model names, rewrite the style with those names and store it as view content, then run
	 * validateFormBean; only when that passes is the form saved. The returned map echoes the
	 * received JSON under "data", or holds success false and a msg.
	 */
	public Map<String, Object> convertDesign2FormBean(Map<String, Object> design) throws CloneNotSupportedException, BusinessException {
		String data = (String) design.get("data");
		String html = (String) design.get("html");
		FormViewStyleBean styleBean = (FormViewStyleBean) JSONUtils.parseJsonToObject(data, FormViewStyleBean.class);
		// The saved style always allows the form name to be changed later, whatever the client
		// sent.
		styleBean.getFormCfg().setCanUpdateFormName(true);
		styleBean.setViewHTML(html);
		// Collects, for each table key, the model field names produced during conversion;
		// resetStyleBean later puts it in place of the style's own table lists.
		Map<String, List<String>> newTables = new HashMap<String, List<String>>();// 新的表
		// Maps designer names (update_ placeholders, sub table keys, original field names) to the
		// names used in the model, so later steps can translate lists and map keys.
		Map<String, String> old2new = new HashMap<String, String>();
		FormBean fb = null;
		if (!"0".equals(design.get("formId"))) {// 不等于0则是修改
			Long formId = Long.valueOf((String) design.get("formId"));
			fb = formManager.getForm(formId);
			// All later edits in this branch are made on the object returned by clone(), which is
			// also the one saved.
			fb = (FormBean) fb.clone();
			// Maps each changed field's previous display title to its new one; it is stored as
			// oldFieldNameMap and passed to changRelationColumnName.
			Map<String, String> updateFields = new HashMap<String, String>();
			List<String> newFieldList = new ArrayList<String>();// 更新字段时新产生的字段
			fb.setFormName(styleBean.getFormCfg().getFormName());
			Map<String, List<String>> tables = styleBean.getTables();
			// Requests numbers for as many tables as the design has beyond the form's current
			// count; each new sub table takes ++num, formatted to length 4, so if the call returns
			// 12 the first new sub table is built with getFieldNumByCount(13, 4).
			long num = formManager.getFormTableNumber(tables.size() - fb.getTableList().size());
			// Base number for naming added controls; it is not advanced in the loop, so every new
			// control restarts the search in getFieldName from this number, and distinct names
			// depend on fb already knowing the fields added in earlier iterations.
			int fieldSize = fb.getAllFieldBeans().size();
			for (Map.Entry<String, List<String>> ets : tables.entrySet()) {
				// The designer always calls the master table "formmain_0", whatever the model's
				// master table is really named.
				boolean isMainTable = "formmain_0".equals(ets.getKey());
				List<String> fields = ets.getValue();
				FormTableBean tableBean = isMainTable ? fb.getMasterTableBean() : fb.getTableByTableName(ets.getKey());
				// fillFormBean creates the table and names all its fields; marking it isNew and
				// collecting its translated field names lets fillFormBeanAuth add authorizations
				// for them.
				if (tableBean == null) {// 肯定是新的从表
					tableBean = this.fillFormBean(fb, fb.getMasterTableBean(), ets.getKey(), getFieldNumByCount(++num, 4), ets.getValue(), styleBean, newTables, old2new);
					tableBean.putExtraAttr("isNew", "true");
					// Must run after fillFormBean, which is what records these designer names in
					// old2new.
					newFieldList.addAll(this.replaceList(ets.getValue(), old2new));
				} else {
					for (String field : fields) {
						String fieldName = field;

						// The style is looked up before anything else, so every listed name must
						// have a style entry in the design.
						FormFieldStyle fieldStyle = styleBean.getFieldStyle(fieldName);
						if (fieldStyle.isSubTable()) {
							// 跳过子面板
							continue;
						}
						// The update_ name exists only on the client; a free fieldNNNN-style name
						// is generated and the control is built into the table under it.
						if (field.startsWith("update_")) {// 新增的控件，放入update_的控件后缀为了计算fieldName
							fieldName = this.getFieldName(fb, this.getFieldName(fieldSize), fieldSize);
							newFieldList.add(fieldName);
							old2new.put(field, fieldName);// 将前端用户修改配置文件时新增的控件换新的名字

							fieldStyle.convert2FormFieldBean(fb, tableBean, fieldName);
						} else {// 修改原有的控件--仅改变名字
							// Only the display title of an existing field changes. A name with no
							// field bean is neither renamed nor mapped, yet it is still added to
							// newTables below.
							FormFieldBean fieldBean = fb.getFieldBeanByName(fieldName);
							if (fieldBean != null) {
								// Keyed by the old title, so two fields that shared a title leave
								// only the last change in this map.
								updateFields.put(fieldBean.getDisplay(), fieldStyle.getFieldTitle());
								fieldBean.setDisplay(fieldStyle.getFieldTitle());
								old2new.put(fieldName, fieldBean.getName());
							}
						}
						Strings.addToMap(newTables, isMainTable ? "formmain_0" : tableBean.getTableName(), fieldName);
					}
				}
			}
			// The rename map and the list of new fields travel with the form bean for code that
			// runs when it is saved.
			fb.getExtraMap().put("oldFieldNameMap", updateFields);
			fb.putExtraAttr("newFieldList", newFieldList);
			// Gives every operation of every view an authorization entry for each new field, and a
			// table entry when that table had none.
			this.fillFormBeanAuth(fb, newFieldList);

			// Skipped when no title changed; otherwise the form type's module managers are told
			// the old and new titles.
			changRelationColumnName(fb, updateFields);

			// Must run after the whole table loop, because it needs the complete old2new and
			// newTables maps to rewrite names in the style.
			this.resetStyleBean(styleBean, newTables, old2new);

			// The first view is treated as the phone view and gets the rewritten style as its
			// content.
			fb.getAllViewList().get(0).setFormViewContent(styleBean.toViewContent());
		} else {// 新建
			fb = new FormBean();
			FormStyleBean formStyle = styleBean.getFormCfg();
			// The stored style of a new form carries inputStatus "update" rather than what the
			// client sent.
			formStyle.setInputStatus("update");

			fb.setNewId();
			Long currentUserId = AppContext.currentUserId();
			fb.setOwnerId(currentUserId);
			fb.setCreatorId(currentUserId);
			fb.setFormName(formStyle.getFormName());
			// A new form starts in state 0, owned and created by the current user.
			fb.setState(0);
			fb.setFormType(Integer.parseInt(design.get("formType").toString()));

			Map<String, List<String>> tables = styleBean.getTables();
			// One number is reserved per table in the design; the master takes the first ++num and
			// each sub table the next.
			long num = formManager.getFormTableNumber(tables.size());
			// The master table has to be built first because each sub table is created against
			// fb.getMasterTableBean(); the design must contain a "formmain_0" list, since its
			// fields are iterated directly.
			this.fillFormBean(fb, null, null, getFieldNumByCount(++num, 4), tables.get("formmain_0"), styleBean, newTables, old2new);

			for (Map.Entry<String, List<String>> ets : tables.entrySet()) {
				if (!"formmain_0".equals(ets.getKey())) {
					this.fillFormBean(fb, fb.getMasterTableBean(), ets.getKey(), getFieldNumByCount(++num, 4), ets.getValue(), styleBean, newTables, old2new);
				}
			}

			this.resetStyleBean(styleBean, newTables, old2new);

			// The new form gets one phone view, named like the form, with a fixed file name and
			// the rewritten style as content.
			FormViewBean viewBean = new FormViewBean(Enums.ViewType.Phone.getText());
			viewBean.setNewId();
			viewBean.setFormBeanId(fb.getId());
			viewBean.setFormViewFileName("PHONE_VIEW_NAME");
			viewBean.setFormViewName(fb.getFormName());
			viewBean.setFormViewContent(styleBean.toViewContent());
			fb.addFormView(viewBean);

			// Three default operations (add, update, show) are created and attached to the new
			// view; createFormAuthViewBean grants sub table access only to the add type.
			FormAuthViewBean fav = this.createFormAuthViewBean(Enums.FormAuthorizationType.add.getKey(), Enums.FormAuthorizationType.add.getI18nName(), fb);
			fav.setFormViewId(viewBean.getId());
			viewBean.addAuthorizaton(fav);

			fav = this.createFormAuthViewBean(Enums.FormAuthorizationType.update.getKey(), Enums.FormAuthorizationType.update.getI18nName(), fb);
			fav.setFormViewId(viewBean.getId());
			viewBean.addAuthorizaton(fav);

			fav = this.createFormAuthViewBean(Enums.FormAuthorizationType.show.getKey(), Enums.FormAuthorizationType.show.getI18nName(), fb);
			fav.setFormViewId(viewBean.getId());
			viewBean.addAuthorizaton(fav);
		}
		Map<String, Object> result = new HashMap<String, Object>();
		// A failed check leaves success false and a msg in result, and the form is not saved.
		if (!this.validateFormBean(fb, result)) {
			return result;
		}
		formManager.addEditForm(fb);
		result.put("success", Boolean.TRUE);
		result.put("data", data);
		return result;
	}

	/**
	 * Adds one table and its fields to formBean. With a null masterTableBean it creates the master
	 * table and tableName is not read; otherwise the style entry named tableName is converted into
	 * a sub table of the master. Every field except sub panels is built with a generated name,
	 * recorded under the table key in newTables and mapped from its designer name in old2new.
	 * Returns the table.
	 */
	private FormTableBean fillFormBean(FormBean formBean, FormTableBean masterTableBean, String tableName, String tableNum, List<String> fields, FormViewStyleBean styleBean, Map<String, List<String>> newTables,
			Map<String, String> old2new) {
		FormTableBean tableBean = null;
		String tableKey = null;
		if (masterTableBean == null) {
			tableBean = new FormTableBean();
			tableBean.setNewId();
			// The master table name is the MASTER suffix, an underscore and tableNum, which
			// callers pass as getFieldNumByCount(++num, 4).
			tableBean.setTableName(Enums.TableType.MASTER.getTableSufName() + "_" + tableNum);
			tableBean.setTableType(Enums.TableType.MASTER.getKey());
			tableBean.setFormId(formBean.getId());
			tableBean.setDisplay(null);
			tableBean.setOwnerTable(null);
			tableBean.setOwnerField(null);
			formBean.addTable(tableBean);

			// Master fields are grouped under the designer's fixed key, matching the key
			// resetStyleBean reads.
			tableKey = "formmain_0";
		} else {
			FormFieldStyle tableStyle = styleBean.getFieldStyle(tableName);
			tableBean = tableStyle.convert2FormTableBean(formBean, masterTableBean, tableNum);
			tableKey = tableBean.getTableName();
			// The designer's sub table key maps to the model table name, so resetFieldStyle can
			// rename detailform entries that point at it.
			old2new.put(tableName, tableBean.getTableName());
		}
		// Computed once before the loop, so every field's name search starts here; with 10
		// existing fields it starts at 11.
		int size = formBean.getAllFieldBeans().size() + 1;
		for (String field : fields) {
			FormFieldStyle fieldStyle = styleBean.getFieldStyle(field);
			// 过滤子面板
			if (!fieldStyle.isSubTable()) {
				FormFieldBean fieldBean = fieldStyle.convert2FormFieldBean(formBean, tableBean, this.getFieldName(formBean, this.getFieldName(size), size));
				Strings.addToMap(newTables, tableKey, fieldBean.getName());
				old2new.put(field, fieldBean.getName());
			}
		}
		return tableBean;
	}

	/**
	 * Checks the form name first, passing the form loaded under the same id, and only the result
	 * "-4" fails. Then each table is checked in list order; one Set of titles is shared by all
	 * tables, so a title used in two tables is rejected. The first failure stops the check and
	 * leaves its message in result.
	 */
	private boolean validateFormBean(FormBean formBean, Map<String, Object> result) throws BusinessException {
		// validate formName
		String res = formFieldDesignManager.validateFormName(formBean.getFormName(), formManager.getForm(formBean.getId()));
		if ("-4".equals(res)) {
			result.put("success", Boolean.FALSE);
			result.put("msg", ResourceUtil.getString("form.base.formname.label") + "（" + formBean.getFormName() + ResourceUtil.getString("form.base.dataform.formname.error.label"));
			return false;
		}
		List<FormTableBean> tableBeans = formBean.getTableList();
		Set<String> fieldNames = new HashSet<String>();
		for (FormTableBean tableBean : tableBeans) {
			if (!this.validateFormTableBean(formBean, tableBean, result, fieldNames)) {
				return false;
			}
		}
		return true;
	}

	// 检查单个表格
	private boolean validateFormTableBean(FormBean formBean, FormTableBean tableBean, Map<String, Object> result, Set<String> fieldNames) {
		result.put("success", Boolean.FALSE);
		List<FormFieldBean> fieldBeans = tableBean.getFieldsByName();
		// A table with no fields fails; the sub table message includes that table's display name.
		if (tableBean.isMainTable()) {
			if (Strings.isEmpty(fieldBeans)) {
				result.put("msg", ResourceUtil.getString("form.viewstyle.validate.fielderror"));
				return false;
			}
		} else {
			if (Strings.isEmpty(fieldBeans)) {
				result.put("msg", ResourceUtil.getString("form.viewstyle.validate.dataerror", tableBean.getDisplay()));
				return false;
			}
		}
		for (FormFieldBean fieldBean : fieldBeans) {
			if (!this.validateFormFieldBean(formBean, tableBean, fieldBean, result, fieldNames)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rejects a blank display title, and a title already added to fieldNames by any earlier field
	 * of any table.
	 */
	private boolean validateFormFieldBean(FormBean formBean, FormTableBean tableBean, FormFieldBean fieldBean, Map<String, Object> result, Set<String> fieldNames) {
		result.put("success", Boolean.FALSE);
		if (Strings.isBlank(fieldBean.getDisplay())) {
			result.put("msg", ResourceUtil.getString("form.field.design.validate.nameempty"));
			return false;
		}

		if (!fieldNames.add(fieldBean.getDisplay())) {
			result.put("msg", ResourceUtil.getString("form.field.design.validate.samename"));
			return false;
		}
		result.put("success", Boolean.TRUE);
		return true;
	}

	/**
	 * Writes a designed phone view into the form being edited, for a PC view. "viewId" must be a
	 * numeric string, and "rightId" defaults to 0, meaning the view itself rather than one of its
	 * authorizations. After the form, view and authorization checks and the style's own field
	 * check, the phone view is created or updated in memory; no save happens here.
	 */
	public Map<String, Object> convertDesign2FormViewBean(Map<String, Object> design) {
		String data = (String) design.get("data");
		String html = (String) design.get("html");
		String viewId = (String) design.get("viewId");
		Long rightId = ParamUtil.getLong(design, "rightId", 0L);

		Map<String, Object> result = new HashMap<String, Object>();
		result.put("success", Boolean.TRUE);

		FormBean formBean = formManager.getEditingForm();
		if (formBean == null) {// 编辑状态下从不存在的表单
			result.put("success", Boolean.FALSE);
			result.put("msg", ResourceUtil.getString("form.field.design.formnotexist.label"));
			return result;
		}
		FormViewBean viewBean = formBean.getFormView(Long.parseLong(viewId));
		// Returns the failure message when the form is missing, the view id is unknown or rightId
		// names no authorization of this view.
		if (!this.validateFormBean(formBean, viewBean, rightId, result)) {
			return result;
		}

		FormViewStyleBean styleBean = (FormViewStyleBean) JSONUtils.parseJsonToObject(data, FormViewStyleBean.class);
		// The style bean's own check against the form can stop the write and leave its message in
		// result.
		if (!styleBean.validateFieldSet(result, formBean)) {
			return result;
		}
		styleBean.setViewHTML(html);

		// rightId 0 targets the view's own phone view; any other value targets the phone view of
		// that authorization.
		if (rightId == 0) {
			this.convertDesign2FormViewBean4View(formBean, styleBean, viewBean);
		} else {
			this.convertDesign2FormViewBean4Auth(formBean, styleBean, viewBean, rightId);
		}

		return result;
	}

	/**
	 * The authorization is known to exist because the caller validated rightId. When no view is
	 * found for its phoneViewId, a new phone view is created, linked back to the PC view and
	 * recorded on the authorization; otherwise only its content is replaced.
	 */
	private void convertDesign2FormViewBean4Auth(FormBean formBean, FormViewStyleBean styleBean, FormViewBean viewBean, Long rightId) {
		FormAuthViewBean authViewBean = viewBean.getAuthorizaton(rightId);
		FormViewBean phoneView = formBean.getFormView(authViewBean.getPhoneViewId());
		if (phoneView == null) {
			phoneView = this.createViewBean(formBean, styleBean, viewBean);
			authViewBean.setPhoneViewId(phoneView.getId());
			formBean.addFormView(phoneView);
		} else {
			phoneView.setFormViewContent(styleBean.toViewContent());
		}
	}

	/**
	 * Same as the authorization case, but the link is the PC view's relViewId; the new phone
	 * view's own relViewId points back, so the two views reference each other.
	 */
	private void convertDesign2FormViewBean4View(FormBean formBean, FormViewStyleBean styleBean, FormViewBean viewBean) {
		FormViewBean phoneView = formBean.getFormView(viewBean.getRelViewId());
		if (phoneView == null) {
			phoneView = this.createViewBean(formBean, styleBean, viewBean);
			viewBean.setRelViewId(phoneView.getId());
			formBean.addFormView(phoneView);
		} else {
			phoneView.setFormViewContent(styleBean.toViewContent());
		}
	}

	/**
	 * Builds an unsaved phone view whose view name and file name come from UUIDLong.longUUID(),
	 * related to the given PC view and holding the style's content.
	 */
	private FormViewBean createViewBean(FormBean formBean, FormViewStyleBean styleBean, FormViewBean viewBean) {
		FormViewBean phoneView = new FormViewBean();
		phoneView.setNewId();
		phoneView.setFormBeanId(formBean.getId());
		phoneView.setFormViewName(UUIDLong.longUUID() + "");
		phoneView.setFormViewType(Enums.ViewType.Phone.getText());
		phoneView.setRelViewId(viewBean.getId());
		phoneView.setFormViewContent(styleBean.toViewContent());
		phoneView.setFormViewFileName(UUIDLong.longUUID() + "_phone");
		return phoneView;
	}

	/**
	 * Opens the designer for a view of the editing form. A PC view yields the PC designer data for
	 * rightId. A phone view is swapped for the form's first view, whose relViewId must name the
	 * phone view to load. Any other view type returns null.
	 */
	public Map<String, Object> convertFormViewBean2Design(Long viewId, Long rightId) {
		Map<String, Object> result = new HashMap<String, Object>();
		FormBean formBean = formManager.getEditingForm();
		if (formBean == null) {// 编辑状态下从不存在的表单
			result.put("success", Boolean.FALSE);
			result.put("msg", ResourceUtil.getString("form.field.design.formnotexist.label"));
			return result;
		}
		FormViewBean viewBean = formBean.getFormView(viewId);
		if (!this.validateFormBean(formBean, viewBean, rightId, result)) {
			return result;
		}

		if (viewBean.isPc()) {
			return this.convertFormViewBean2Design4PCView(formBean, viewBean, rightId);
		} else if (viewBean.isPhone()) {
			viewBean = formBean.getAllViewList().get(0);
			return convertFormViewBean2Design4PhoneView(formBean, viewBean);
		}
		return null;
	}

	/**
	 * Unlinks and deletes the phone view of a PC view or of one of its authorizations. The id is
	 * read before the link is reset to 0, and deleteView then removes the view from the form. A
	 * missing form is caught by validateFormBean.
	 */
	public Map<String, Object> deletePhoneView4PCForm(Long viewId, Long rightId) {
		FormBean formBean = formManager.getEditingForm();

		FormViewBean viewBean = formBean == null ? null : formBean.getFormView(viewId);

		Map<String, Object> result = new HashMap<String, Object>();
		if (!this.validateFormBean(formBean, viewBean, rightId, result)) {
			return result;
		}

		long phoneId;
		if (rightId != 0) {
			FormAuthViewBean authViewBean = viewBean.getAuthorizaton(rightId);
			phoneId = authViewBean.getPhoneViewId();
			authViewBean.setPhoneViewId(0L);
		} else {
			phoneId = viewBean.getRelViewId();
			viewBean.setRelViewId(0L);
		}

		formBean.deleteView(phoneId);
		result.put("success", Boolean.TRUE);
		return result;
	}

	@Override
	public Map<String, Object> getFastBoradForOtherInfo(String fieldTitle, String inputType, String name, String parentName, boolean isRoot) {
		return "linespace".equals(inputType) ? getJSON4PhoneForm(ResourceUtil.getString("form.fastmaking.inputType.linespace"), "linespace", null, "other", false) : getJSON4PhoneForm(ResourceUtil.getString("form.fastmaking.inputType.textnote"), "textnotes", null, null, "other", false, true);
	}

	/**
	 * Builds update-mode designer data from the phone view named by viewBean's relViewId; that
	 * view must exist, because its style is read without a check.
	 */
	private Map<String, Object> convertFormViewBean2Design4PhoneView(FormBean formBean, FormViewBean viewBean) {
		FormViewBean phoneView = formBean.getFormView(viewBean.getRelViewId());
		FormViewStyleBean styleBean = phoneView.getViewStyleBean();

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("inputStatus", "update");
		data.put("html", styleBean.getViewHTML());
		data.put("design", styleBean);

		data.put("updateCfg", this.getFieldInputType4PhoneView(Enums.FormType.getEnumByKey(formBean.getFormType())));
		data.put("fieldTitleRule", "validateFieldName");
		data.put("formNameRule", "validateFormName");

		Map<String, Object> result = new HashMap<String, Object>();
		result.put("success", Boolean.TRUE);
		result.put("data", data);
		return result;
	}

	/**
	 * For each component type, isShow reflects whether the type can be used for this form type;
	 * "detailform" is added last and always shown.
	 */
	private Map<String, Object> getFieldInputType4PhoneView(Enums.FormType formType) {
		Map<String, Object> result = new HashMap<String, Object>();
		for (FormFieldComBean.FormFieldComEnum comEnum : FormFieldComBean.FormFieldComEnum.values()) {
			result.put(comEnum.getKey(), this.getFieldInputType4PhoneView(comEnum, formType));
		}

		Map<String, Object> temp = new HashMap<String, Object>();
		temp.put("isShow", true);
		result.put("detailform", temp);

		return result;
	}

	private Map<String, Object> getFieldInputType4PhoneView(FormFieldComBean.FormFieldComEnum comEnum, Enums.FormType formType) {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("isShow", Boolean.valueOf(comEnum.canUse(formType)));

		return map;
	}

	/**
	 * Builds get-mode designer data for a PC view. An authorization's phone view is preferred;
	 * when its id is 0 the view's own phone view is used, so an authorization with no view of its
	 * own opens its view's design. An existing phone view has its controls refreshed from the form
	 * with every title made editable; otherwise an empty style with only the form name is sent.
	 */
	private Map<String, Object> convertFormViewBean2Design4PCView(FormBean formBean, FormViewBean viewBean, Long rightId) {
		Map<String, Object> result = new HashMap<String, Object>();

		if (!this.validateFormBean(formBean, viewBean, rightId, result)) {
			return result;
		}

		Long phoneViewId;
		if (rightId != 0) {
			FormAuthViewBean authViewBean = viewBean.getAuthorizaton(rightId);
			phoneViewId = authViewBean.getPhoneViewId();
			// Because of this fallback, a save with that rightId finds no view under the
			// authorization's id 0 and creates a separate phone view for the authorization.
			if (phoneViewId == 0) {
				phoneViewId = viewBean.getRelViewId();
			}
		} else {
			phoneViewId = viewBean.getRelViewId();
		}

		FormViewBean phoneView = formBean.getFormView(phoneViewId);

		Map<String, Object> data = new HashMap<String, Object>();

		data.put("inputStatus", "get");

		if (null != phoneView) {// 已经修改
			FormViewStyleBean styleBean = phoneView.getViewStyleBean();
			styleBean.resetFormFieldInfo(formBean);// 重新设置一下控件

			Map<String, FormFieldStyle> map = styleBean.getControlls();
			for (Map.Entry<String, FormFieldStyle> ffsMap : map.entrySet()) {
				FormFieldStyle ffs = ffsMap.getValue();
				ffs.setCanUpdateFieldTitle(true);// 手机端可以修改字段名称
			}

			data.put("html", styleBean.getViewHTML());
			data.put("design", styleBean);
		} else {// 第一次新建
			FormViewStyleBean styleBean = new FormViewStyleBean();
			FormStyleBean formStyleBean = new FormStyleBean();
			formStyleBean.setFormName(formBean.getFormName());
			formStyleBean.setInputStatus("get");

			styleBean.setFormCfg(formStyleBean);

			data.put("html", styleBean.getViewHTML());
			data.put("design", styleBean);
		}

		// getCfg is the palette: one group per table plus the separator and text note group.
		data.put("getCfg", this.getJSON4PhoneForm(formBean, viewBean));
		data.put("cancelRule", "cancelFunction");

		List<Map<String, Object>> buttons = new ArrayList<Map<String, Object>>();
		// Save and delete buttons, whose click rules are saveFunction and deleteFunction.
		buttons.add(this.getButton(ResourceUtil.getString("form.lightForm.design.save"), "saveFunction", ""));
		buttons.add(this.getButton(ResourceUtil.getString("form.lightForm.design.delete"), "deleteFunction", ""));
		data.put("buttons", buttons);

		result.put("success", Boolean.TRUE);
		result.put("data", data);
		return result;
	}

	@Override
	public void saveFastMaking(FormBean formBean, FormViewBean viewBean, List<Map<String, Object>> fields, String showType, String rightId) throws BusinessException {
		Map<String, Object> data = new HashMap<String, Object>(), result = new HashMap<String, Object>();
		Map<String, List<String>> tables = this.getTables4FastMaking(formBean, fields);
		List<String> tableNamelist = formBean.getAllTableName();
		Map<String, Object> tableNameMap = new HashMap<String, Object>();// 存储表名称
		int detailNum = 0;
		// Each table name has the form "name|type". Master tables map to the MASTER key and sub
		// tables to the sub table label plus a running count, so entries "A|<master>", "B|x" and
		// "C|y" give A to the MASTER key, B to label+1 and C to label+2.
		for (int i = 0; i < tableNamelist.size(); i++) {
			String[] names = tableNamelist.get(i).split("\\|");
			if (Enums.TableType.MASTER.getKey().equals(names[1])) {
				tableNameMap.put(names[0], names[1]);
			} else {
				detailNum++;
				tableNameMap.put(names[0], ResourceUtil.getString("formoper.dupform.label") + detailNum);
			}
		}
		List<String> controllNames = new ArrayList<String>();
		FormViewStyleBean styleBean = new FormViewStyleBean();
		Map<String, FormFieldStyle> formFieldStyles = new HashMap<String, FormFieldStyle>();
		// Index of the last master field found by a scan; a single-token entry is only attached in
		// the backward scan when its index is greater than this.
		int reset = 0;
		for (int i = 0; i < fields.size(); i++) {
			Map<String, Object> fieldMap = fields.get(i);
			String inputType = String.valueOf(fieldMap.get("inputType"));
			String title = String.valueOf(fieldMap.get("text"));
			String[] splitName = String.valueOf(fieldMap.get("key")).split("\\.");
			String tableName = "";
			String fieldname = "";
			boolean isMaster = false;
			boolean isOtherField = false;
			if (splitName.length == 2) {
				tableName = splitName[0];
				fieldname = splitName[1];
				if (Enums.TableType.MASTER.getKey().equals(tableNameMap.get(tableName))) {
					isMaster = true;
				}
				// Shortens the displayed text to the field title: "Order (Amount)" becomes
				// "Amount", and "[Main]Amount" becomes "Amount". With neither a "(" after position
				// 0 nor a "]", indexOf returns -1 and the whole text is kept.
				if (title.indexOf("(") > 0) {
					title = title.substring(title.indexOf("(") + 1, title.indexOf(")"));
				} else {
					title = title.substring(title.indexOf("]") + 1, title.length());
				}
			} else if (splitName.length == 1) {
				fieldname = String.valueOf(fieldMap.get("key"));
				isOtherField = true;
			}
			if (fieldname.length() > 0) {
				controllNames.add(fieldname);
			}
			// Every entry, including empty names, is added to the field list in input order.
			styleBean.getFieldList().add(fieldname);
			FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldname);
			FormFieldStyle fieldStyle = null;
			// Reuses a style that a forward scan already created for this master field, so its
			// before list survives the assignments below.
			if (null != formFieldStyles.get(fieldname)) {
				fieldStyle = formFieldStyles.get(fieldname);
			} else {
				fieldStyle = new FormFieldStyle();
			}
			// Defaults for every control; getDefucaltStylePhone then replaces them for known input
			// types.
			fieldStyle.setFieldStyle("color:#101010;font-size:16px;font-family:Microsoft YaHei;font-weight:normal;border:none;border-color:#e0e0e0;border-bottom:1px solid #e0e0e0;height:34px");
			fieldStyle.setFieldTitleStyle("color:#8f8f8f;font-size:16px;font-family:Microsoft YaHei;font-weight:normal");
			// Control ids are 1-based positions in the input list.
			fieldStyle.setControllId(i + 1 + "");
			fieldStyle.setShowType(showType);
			fieldStyle.setName(fieldname);
			fieldStyle.setFieldTitle(title);
			if (null != fieldBean) {
				this.getDefucaltStylePhone(fieldBean, fieldStyle);
				if (fieldname.contains("linespace")) {
					fieldStyle.setFieldTitle("&nbsp;");
				}
			}
			fieldStyle.setControllStyle("");
			// A single-token first entry starts a forward scan. It and every following
			// single-token entry are collected into a before list, up to the first master field;
			// that field gets a new style holding the list. Sub table markers in the list also get
			// detailform styles.
			if (i == 0 && splitName.length == 1) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				Map<String, Object> subFormField = new HashMap<String, Object>();
				subFormField.put("fieldTitle", title);
				this.getBeforeOrAfterStyle(tableNameMap, i, fieldname, subFormField, isOtherField);
				list.add(subFormField);
				for (int j = i + 1; j < fields.size(); j++) {
					Map<String, Object> map = new HashMap<String, Object>();
					Map<String, Object> nextFiled = fields.get(j);
					map.put("showType", showType);
					// Only two-part keys are looked up by their field part; single tokens look up
					// an empty name.
					FormFieldBean fb = formBean.getFieldBeanByName(String.valueOf(nextFiled.get("key")).split("\\.").length == 2 ? String.valueOf(nextFiled.get("key")).split("\\.")[1] : "");
					if (null != fb && fb.isMasterField()) {
						reset = j;
						FormFieldStyle masterfieldStyle = new FormFieldStyle();
						masterfieldStyle.setBefore(list);
						formFieldStyles.put(fb.getName(), masterfieldStyle);
						// A sub table marker in first place has its own style replaced by a
						// detailform style titled from tableNameMap.
						if (!inputType.contains("textnotes") && !inputType.contains("linespace")) {
							fieldStyle = this.getSubBeanStyle4FastMaking(String.valueOf(tableNameMap.get(fieldname)), i + 1);
							fieldStyle.setName(fieldname);
						}
						break;
					} else if (String.valueOf(nextFiled.get("key")).split("\\.").length == 1) {
						String nextTitle = String.valueOf(nextFiled.get("text"));
						String nextInputType = String.valueOf(nextFiled.get("inputType"));
						if (!nextInputType.contains("textnotes") && !nextInputType.contains("linespace")) {
							map.put("fieldTitle", nextTitle);
							this.getBeforeOrAfterStyle(tableNameMap, j, String.valueOf(nextFiled.get("key")).split("\\.")[0], map, false);
						} else {
							map.put("fieldTitle", nextTitle);
							this.getBeforeOrAfterStyle(tableNameMap, j, nextInputType, map, true);
						}
						if (!nextInputType.contains("textnotes") && !nextInputType.contains("linespace")) {
							fieldStyle = this.getSubBeanStyle4FastMaking(String.valueOf(tableNameMap.get(String.valueOf(nextFiled.get("key")))), j + 1);
							fieldStyle.setName(fieldname);
							formFieldStyles.put(String.valueOf(nextFiled.get("key")), fieldStyle);
						}
						list.add(map);
					}

				}
			} else if (splitName.length == 1 && i > reset) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int j = i - 1; j >= 0; j--) {
					Map<String, Object> map = new HashMap<String, Object>();
					Map<String, Object> nextFiled = fields.get(j);
					map.put("showType", showType);
					FormFieldBean fb = formBean.getFieldBeanByName(String.valueOf(nextFiled.get("key")).split("\\.").length == 2 ? String.valueOf(nextFiled.get("key")).split("\\.")[1] : "");
					if (null != fb && fb.isMasterField()) {
						// reset moves to that master field's index, so only single-token entries
						// after it take this branch in later iterations.
						reset = j;
						if (!inputType.contains("textnotes") && !inputType.contains("linespace")) {

							map.put("fieldTitle", title);
							this.getBeforeOrAfterStyle(tableNameMap, i, fieldname, map, false);
						} else {

							map.put("fieldTitle", title);
							this.getBeforeOrAfterStyle(tableNameMap, i, inputType, map, true);

						}
						list.add(map);
						FormFieldStyle masterfieldStyle = formFieldStyles.get(fb.getName());
						// The first entry attached to a master field sets its after list; later
						// ones are appended to it.
						if (null != masterfieldStyle.getAfter()) {
							masterfieldStyle.getAfter().add(map);
						} else {
							masterfieldStyle.setAfter(list);
						}

						if (!inputType.contains("textnotes") && !inputType.contains("linespace")) {
							fieldStyle = this.getSubBeanStyle4FastMaking(String.valueOf(tableNameMap.get(fieldname)), i + 1);
							fieldStyle.setName(fieldname);
							formFieldStyles.put(fieldname, fieldStyle);
						}

						break;
					}
				}

			} else {
				// Table fields, and single tokens not handled above, take their input type from
				// the field bean when one exists.
				if (null != fieldBean) {
					fieldStyle.setInputType(fieldBean.getInputType());
				}
			}
			// Only the first style per name is kept; text notes, separators and empty names never
			// become controls of their own, only before or after entries.
			if (!fieldname.contains("textnotes") && !fieldname.contains("linespace") && fieldname.length() > 0 && null == formFieldStyles.get(fieldname)) {
				formFieldStyles.put(fieldname, fieldStyle);
			}
		}
		// Form-level settings are fixed for fast-made views, and here the form name cannot be
		// edited.
		FormStyleBean formStyleBean = new FormStyleBean();
		formStyleBean.setFormName(formBean.getFormName());
		formStyleBean.setInputStatus("get");
		formStyleBean.setShowLogo("0");
		formStyleBean.setShowCutLine("no");
		formStyleBean.setShowBorderLine("1");
		formStyleBean.setNew(false);
		formStyleBean.setFieldBgColor("#F4F4F4");
		formStyleBean.setCanUpdateFormName(false);
		formStyleBean.setControllSpace("0px");
		formStyleBean.setControllStyle("margin-top:0px;margin-bottom:0px;background-color:#FFFFFF;border-bottom-color:#e0e0e0;border-bottom:none");
		formStyleBean.setDetailFormStyle("font-size:14px;font-weight:normal;font-family:Microsoft YaHei");
		formStyleBean.setFieldBgColor("#F4F4F4");
		styleBean.setControlls(formFieldStyles);
		styleBean.setControllNames(controllNames);
		styleBean.setFormCfg(formStyleBean);
		styleBean.resetFormFieldInfo(formBean);
		// Table lists come from the input fields, with the master table under the designer key
		// "formmain_0".
		styleBean.setTables(tables);
		data.put("tables", styleBean.getTables());
		data.put("controllNames", styleBean.getControllNames());
		data.put("controlls", styleBean.getControlls());
		data.put("formCfg", styleBean.getFormCfg());
		// Shaped like a designer request: the data is serialized because
		// convertDesign2FormViewBean parses it back, the HTML is empty and the view id is a string
		// so it can be parsed as a long.
		result.put("data", JSONUtils.toJSON(data));
		result.put("viewId", viewBean.getId() + "");
		result.put("html", "");
		// A blank rightId becomes 0, which targets the view's own phone view.
		result.put("rightId", StringUtils.isNotBlank(rightId) ? rightId : 0);
		this.convertDesign2FormViewBean(result);

	}

	/**
	 * Builds a text note style when name is "textnotes" and a separator style for any other name,
	 * with controllId i.
	 */
	private FormFieldStyle getOtherFieldStyle(String name, int i) {
		FormFieldStyle fieldStyle = new FormFieldStyle();
		if ("textnotes".equals(name)) {
			fieldStyle.setFieldTitleStyle("color: #8f8f8f;font-size: 16px;font-family: Microsoft YaHei;font-weight: normal;display: block;text-align: center;width: 100%;max-width: 100%;line-height: 130%");
			fieldStyle.setInputType("textnotes");
		} else {
			fieldStyle.setFieldTitleStyle("height: 7px;color: #8f8f8f;font-weight: normal;display: block");
			fieldStyle.setInputType("linespace");
		}
		fieldStyle.setControllId(i + "");
		return fieldStyle;
	}

	/**
	 * Style of a sub table header control: input type detailform, repeated display, the given
	 * title and controllId i.
	 */
	private FormFieldStyle getSubBeanStyle4FastMaking(String fieldTitle, int i) {
		FormFieldStyle fieldStyle = new FormFieldStyle();
		fieldStyle.setInputType("detailform");
		fieldStyle.setFieldTitle(fieldTitle);
		fieldStyle.setFieldTitleStyle("color: #FFFFFF;font-size: 16px;font-family: Microsoft YaHei;font-weight: normal;display: block");
		fieldStyle.setControllStyle("background-color: #38ADFF;border-bottom-color: #e0e0e0;border-bottom: none");
		fieldStyle.setRepeatShow("yes");
		fieldStyle.setControllId(i + "");
		return fieldStyle;
	}

	/**
	 * Separators get the title "&nbsp;". Sub table entries take their title from tableNameMap,
	 * that is, the label plus its running count.
	 */
	private void getBeforeOrAfterStyle(Map<String, Object> tableNameMap, int i, String fieldname, Map<String, Object> map, boolean isOtherField) {
		// With isOtherField, "textnotes" gives a text note entry and any other name a separator;
		// otherwise a detailform entry for the sub table fieldname. controllId is i + 1, stored as
		// an Integer. The text note branch leaves the caller's fieldTitle in place.
		if (isOtherField) {
			if ("textnotes".equals(fieldname)) {
				map.put("fieldTitleStyle", "color: #8f8f8f;font-size: 16px;font-family: Microsoft YaHei;font-weight: normal;display: block;text-align: center;width: 100%;max-width: 100%;line-height: 130%");
				map.put("controllStyle", "margin-top: 0px;margin-bottom: 0px;background-color: #FFFFFF;border-bottom-color: #e0e0e0;border-bottom: none");
				map.put("controllId", (i + 1));
				map.put("inputType", "textnotes");
				map.put("name", fieldname);
			} else {
				map.put("fieldTitleStyle", "height: 7px;color: #8f8f8f;font-weight: normal;display: block");
				map.put("controllStyle", "background-color: #CCCCCC;margin-top: 0px;margin-bottom: 0px;border-bottom-color: #e0e0e0;border-bottom: none");
				map.put("controllId", (i + 1));
				map.put("inputType", "linespace");
				map.put("name", fieldname);
				map.put("fieldTitle", "&nbsp;");
			}
		} else {
			map.put("fieldTitleStyle", "color:#FFFFFF;font-size:16px;font-family:Microsoft YaHei;font-weight:normal;display:block");
			map.put("controllStyle", "background-color:#38ADFF;border-bottom-color:#e0e0e0;border-bottom:none");
			map.put("controllId", (i + 1));
			map.put("repeatShow", "yes");
			map.put("inputType", "detailform");
			map.put("name", fieldname);
			// Null when fieldname is not a table name in the map.
			map.put("fieldTitle", tableNameMap.get(fieldname));
		}
	}

	/**
	 * Groups the fast-making keys by table. Two-part keys of the master table go under
	 * "formmain_0", other two-part keys under their table name, linespace and textnotes keys are
	 * dropped, and any other single token goes into the master list. Keys "m.f1", "s1.f2", "s1"
	 * and "linespace" with m the master give {"formmain_0": [f1, s1], "s1": [f2]}.
	 */
	private Map<String, List<String>> getTables4FastMaking(FormBean formBean, List<Map<String, Object>> fields) {
		List<String> tableNamelist = formBean.getAllTableName();
		Map<String, List<String>> tables = new HashMap<String, List<String>>();
		// Stays "formmain_0" when no table name has the MASTER type.
		String main_table_name = "formmain_0";
		for (String tableName : tableNamelist) {
			String[] names = tableName.split("\\|");
			if (Enums.TableType.MASTER.getKey().equals(names[1])) {// 如果是主表
				main_table_name = names[0];
				break;
			}
		}

		tables.put("formmain_0", new ArrayList<String>());
		for (int i = 0; i < fields.size(); i++) {
			String[] tempField = fields.get(i).get("key").toString().split("\\.");
			if (main_table_name.equals(tempField[0])) {// 主表字段
				tables.get("formmain_0").add(tempField[1]);
			} else if ("linespace".equals(fields.get(i).get("key").toString()) || "textnotes".equals(fields.get(i).get("key").toString())) {// 分割线、文本说明不放入表

			} else {
				if (tempField.length == 2) {// 子表字段
					if (null != tables.get(tempField[0])) {
						tables.get(tempField[0]).add(tempField[1]);
					} else {
						List<String> t = new ArrayList<String>();
						t.add(tempField[1]);
						tables.put(tempField[0], t);
					}
				} else {// 其他字段
					tables.get("formmain_0").add(tempField[0]);
				}
			}
		}
		return tables;
	}

	/**
	 * 设置默认值
	 * 
	 * @param formFieldBean
	 * @param fieldStyle
	 */
	private void getDefucaltStylePhone(FormFieldBean formFieldBean, FormFieldStyle fieldStyle) {
		// Picks title and field styles by input type group. Select fields also get repeatShow
		// "yes", and barcode and map fields have their control style cleared. Types in no group
		// keep the styles already set by the caller.
		if (formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.TEXT) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.TEXTAREA) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.OUTWRITE)) {
			fieldStyle.setFieldStyle("color:#101010;font-size:16px;font-family:Microsoft YaHei;font-weight:normal;border:none;border-color:#e0e0e0;border-bottom:1px solid #e0e0e0;height:34px");
			fieldStyle.setFieldTitleStyle("color:#8f8f8f;font-size:16px;font-family:Microsoft YaHei;font-weight:normal");
		} else if (formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.CHECKBOX)) {
			fieldStyle.setFieldTitleStyle("color:#8f8f8f;font-size:16px;font-family:Microsoft YaHei;font-weight:normal");
			fieldStyle.setFieldStyle("");
		} else if (formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.SELECT)) {
			fieldStyle.setFieldTitleStyle("color:#8f8f8f;font-size:16px;font-family:Microsoft YaHei;font-weight:normal");
			fieldStyle.setFieldStyle("color:#000000;font-size:16px;font-family:Microsoft YaHei;font-weight:normal;border:none;border-color:#e0e0e0;border-bottom:1px solid #e0e0e0;height:34px");
			fieldStyle.setRepeatShow("yes");
		} else if (formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.RADIO)) {
			fieldStyle.setFieldTitleStyle("color:#8f8f8f;font-size:16px;font-family:Microsoft YaHei;font-weight:normal");
			fieldStyle.setFieldStyle("color:#000000;font-size:16px;font-family:Microsoft YaHei;font-weight:normal;display:inline-block;border-color:#e0e0e0");
		} else if (formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.LABLE) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.HANDWRITE)) {
			fieldStyle.setFieldTitleStyle("color:#8f8f8f;font-size:16px;font-family:Microsoft YaHei;font-weight: normal");
			fieldStyle.setFieldStyle("color:#000000;font-size:16px;font-family:Microsoft YaHei;font-weight:normal;border:none;border-color:#e0e0e0;border-bottom:1px solid #e0e0e0;height:34px");
		} else if (formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.BARCODE) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.MAP_MARKED) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.MAP_LOCATE) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.MAP_PHOTO)) {
			fieldStyle.setFieldTitleStyle("color: #8f8f8f;font-size: 16px;font-family: Microsoft YaHei;font-weight: normal");
			fieldStyle.setControllStyle("");
			fieldStyle.setFieldStyle("");
		} else if (formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_DATE) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.FLOWDEALOPITION) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER)
				|| formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_ACCOUNT) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_DEPARTMENT) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT)
				|| formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_LEVEL) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_LEVEL)) {
			fieldStyle.setFieldTitleStyle("color:#8f8f8f;font-size:16px;font-family:Microsoft YaHei;font-weight:normal");
			fieldStyle.setFieldStyle("color:#101010;font-size:16px;font-family:Microsoft YaHei;font-weight:normal;border:none;border-color:#e0e0e0;border-bottom:1px solid #e0e0e0;height:34px");
		} else if (formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_DOCUMENT) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE)) {
			fieldStyle.setFieldTitleStyle("color: #8f8f8f;font-size: 16px;font-family: Microsoft YaHei;font-weight: normal");
			fieldStyle.setFieldStyle("");
		} else if (formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_EXCHANGETASK) || formFieldBean.getInputTypeEnum().equals(FormFieldComBean.FormFieldComEnum.EXTEND_QUERYTASK)) {
			fieldStyle.setFieldTitleStyle("color: #8f8f8f;font-size: 16px;font-family: Microsoft YaHei;font-weight: normal");
			fieldStyle.setFieldStyle("color: #101010;font-size: 16px;font-family: Microsoft YaHei;font-weight: normal;border:none;border-color: #e0e0e0;border-bottom: 1px solid#e0e0e0;height: 34px");
		}
	}

	/**
	 * Shared check for the PC view operations: the form must exist, the view must be found, and a
	 * non-zero rightId must name an authorization of that view. rightId is unboxed, so it must not
	 * be null.
	 */
	private boolean validateFormBean(FormBean formBean, FormViewBean viewBean, Long rightId, Map<String, Object> result) {
		if (formBean == null) {// 编辑状态下从不存在的表单
			result.put("success", Boolean.FALSE);
			result.put("msg", ResourceUtil.getString("form.field.design.formnotexist.label"));
			return false;
		}
		if (viewBean == null) {
			result.put("success", Boolean.FALSE);
			result.put("msg", ResourceUtil.getString("form.field.design.forminfoerror.label"));
			return false;
		}
		if (rightId != 0 && viewBean.getAuthorizaton(rightId) == null) {
			result.put("success", Boolean.FALSE);
			result.put("msg", ResourceUtil.getString("form.field.design.forminfoerror.label"));
			return false;
		}

		return true;
	}

	/**
	 * Refreshes the style's controls from the form before returning its HTML and style.
	 */
	private Map<String, Object> convertPhoneView2Design(FormViewBean phoneViewBean, FormBean formBean) {
		Map<String, Object> data = new HashMap<String, Object>();
		FormViewStyleBean styleBean = phoneViewBean.getViewStyleBean();
		styleBean.resetFormFieldInfo(formBean);// 重新设置一下控件
		data.put("html", styleBean.getViewHTML());
		data.put("design", styleBean);

		return data;
	}

	/**
	 * Builds the designer palette: one entry per table in the form's table list, then an "other"
	 * root group holding a separator and a text note entry.
	 */
	private List<Map<String, Object>> getJSON4PhoneForm(FormBean formBean, FormViewBean viewBean) {
		List<FormTableBean> tableBeans = formBean.getTableList();
		List<Map<String, Object>> tables = new ArrayList<Map<String, Object>>();
		for (FormTableBean tableBean : tableBeans) {// 给前端构建格式
			tables.add(this.getJSON4PhoneForm(tableBean, formBean, viewBean));
		}

		Map<String, Object> otherMap = this.getJSON4PhoneForm(ResourceUtil.getString("form.fastmaking.leftDownTitle"), null, "other", null, true);
		List<Map<String, Object>> otherFields = new ArrayList<Map<String, Object>>();
		otherMap.put("controlls", otherFields);

		Map<String, Object> temp = this.getJSON4PhoneForm(ResourceUtil.getString("form.fastmaking.inputType.linespace"), "linespace", null, "other", false);
		otherFields.add(temp);
		temp = this.getJSON4PhoneForm(ResourceUtil.getString("form.fastmaking.inputType.textnote"), "textnotes", null, null, "other", false, true);
		otherFields.add(temp);

		tables.add(otherMap);
		return tables;
	}

	/**
	 * A sub table lists the view's fields for its table name; the master table lists the view's
	 * master fields instead. With no fields, the map holds only an empty controlls list and no
	 * title. A sub table's list starts with a detailform control whose name and parent are the
	 * table name.
	 */
	private Map<String, Object> getJSON4PhoneForm(FormTableBean tableBean, FormBean formBean, FormViewBean viewBean) {
		List<FormFieldBean> fieldBeans = viewBean.getFieldBeanList(formBean, tableBean.getTableName());
		if (tableBean.isMainTable()) {
			fieldBeans = viewBean.getMasterFieldList(formBean);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
		if (Strings.isNotEmpty(fieldBeans)) {
			map.put("fieldTitle", tableBean.isMainTable() ? ResourceUtil.getString("form.base.mastertable.label") : ResourceUtil.getString("formoper.dupform.label") + tableBean.getTableIndex());
			map.put("name", tableBean.getTableName());// 表名即是字段名
			map.put("isRoot", true);

			if (!tableBean.isMainTable()) {
				fields.add(this.getJSON4PhoneForm(ResourceUtil.getString("formoper.dupform.label") + tableBean.getTableIndex(), "detailform", null, tableBean.getTableName(), tableBean.getTableName(), false, true));// 生成从表
			}

			for (FormFieldBean fieldBean : fieldBeans) {
				fields.add(this.getJSON4PhoneForm(fieldBean, Boolean.TRUE));
			}
		}
		map.put("controlls", fields);
		return map;
	}

	/**
	 * Palette entry for one field, with its display title, input type, field type text, name and
	 * owner table.
	 */
	private Map<String, Object> getJSON4PhoneForm(FormFieldBean fieldBean, Boolean canUpdateFieldTitle) {
		return this.getJSON4PhoneForm(fieldBean.getDisplay(), fieldBean.getInputType(), Enums.FieldType.getEnumByKey(fieldBean.getFieldType()).getText(), fieldBean.getName(), fieldBean.getOwnerTableName(), false, canUpdateFieldTitle);
	}

	/**
	 * Overload that leaves fieldType null and canUpdateFieldTitle false.
	 */
	private Map<String, Object> getJSON4PhoneForm(String fieldTitle, String inputType, String name, String parentName, boolean isRoot) {
		return this.getJSON4PhoneForm(fieldTitle, inputType, null, name, parentName, isRoot);
	}

	/**
	 * Overload that sets canUpdateFieldTitle to false.
	 */
	private Map<String, Object> getJSON4PhoneForm(String fieldTitle, String inputType, String fieldType, String name, String parentName, boolean isRoot) {

		return this.getJSON4PhoneForm(fieldTitle, inputType, fieldType, name, parentName, isRoot, Boolean.FALSE);

	}

	/**
	 * Every palette entry has all seven keys, with null where no value is given.
	 */
	private Map<String, Object> getJSON4PhoneForm(String fieldTitle, String inputType, String fieldType, String name, String parentName, boolean isRoot, boolean canUpdateFieldTitle) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fieldTitle", fieldTitle);
		map.put("inputType", inputType);
		map.put("fieldType", fieldType);
		map.put("name", name);
		map.put("parentName", parentName);
		map.put("isRoot", isRoot);
		map.put("canUpdateFieldTitle", canUpdateFieldTitle);
		return map;
	}

	/**
	 * Delegates numbering to the project StringUtils with length l; used for table numbers and
	 * generated field names.
	 */
	public String getFieldNumByCount(long i, int l) {
		return com.rentedex.ctp.form.util.StringUtils.getFieldNumByCount(i, l);
	}

	/**
	 * 创建权限
	 * 
	 * @param type
	 * @param name
	 * @param fb
	 * @return
	 */
	private FormAuthViewBean createFormAuthViewBean(String type, String name, FormBean fb) {
		// Builds one default operation with random id and file name, a field entry for every field
		// of the form and a "my:"+display entry for each sub table. Read and write access on sub
		// tables is granted only for the add type.
		FormAuthViewBean formAuthViewBean = new FormAuthViewBean();
		formAuthViewBean.setId(UUIDLong.longUUID());
		formAuthViewBean.setType(type);
		formAuthViewBean.setName(name);
		formAuthViewBean.setDefaultAuth(true);
		formAuthViewBean.setFileName(UUIDLong.longUUID() + ".xml");
		boolean slaveTableAccess = false;
		if (Enums.FormAuthorizationType.add.getKey().equals(type)) {
			slaveTableAccess = true;
		}
		List<FormFieldBean> fieldList = fb.getAllFieldBeans();
		for (FormFieldBean formFieldBean : fieldList) {
			this.createFormAuthViewFieldBean(formFieldBean, formAuthViewBean);
		}
		List<FormTableBean> slaveBean = fb.getSubTableBean();
		for (FormTableBean formTableBean : slaveBean) {
			formAuthViewBean.addFormAuthorizationTable("my:" + formTableBean.getDisplay(), slaveTableAccess, slaveTableAccess);
		}
		return formAuthViewBean;
	}

	/**
	 * Applies the new fields to every operation of every view of the form.
	 */
	private void fillFormBeanAuth(FormBean fb, List<String> addFields) {
		List<FormViewBean> viewBeans = fb.getAllViewList();
		for (FormViewBean viewBean : viewBeans) {
			this.fillFormViewBean(fb, viewBean, addFields);
		}
	}

	private void fillFormViewBean(FormBean fb, FormViewBean viewBean, List<String> addFields) {
		List<FormAuthViewBean> authViewBeans = viewBean.getAllOperations();
		for (FormAuthViewBean authViewBean : authViewBeans) {
			this.fillFormAuthViewBean(fb, authViewBean, addFields);
		}
	}

	/**
	 * Each name in addFields must resolve to a field bean and its owner table, as both are used
	 * without a check. A table entry is added only when missing, with full access for the add type
	 * and none otherwise.
	 */
	private void fillFormAuthViewBean(FormBean fb, FormAuthViewBean authViewBean, List<String> addFields) {
		if (Strings.isNotEmpty(addFields)) {
			for (String field : addFields) {
				FormFieldBean fieldBean = fb.getFieldBeanByName(field);
				this.createFormAuthViewFieldBean(fieldBean, authViewBean);
				FormTableBean tableBean = fb.getTableByTableName(fieldBean.getOwnerTableName());
				FormAuthorizationTableBean tableAuth = authViewBean.getFormAuthorizationTableBeanByTableName("my:" + tableBean.getDisplay());
				if (tableAuth == null) {
					if (authViewBean.getType().equals(Enums.FormAuthorizationType.add.getKey())) {
						authViewBean.addFormAuthorizationTable("my:" + tableBean.getDisplay(), true, true);
					} else {
						authViewBean.addFormAuthorizationTable("my:" + tableBean.getDisplay(), false, false);
					}
				}
			}
		}
	}

	/**
	 * Registers the field under its own name on the operation.
	 */
	private FormAuthViewFieldBean createFormAuthViewFieldBean(FormFieldBean formFieldBean, FormAuthViewBean formAuthViewBean) {
		FormAuthViewFieldBean formAuthViewFieldBean = new FormAuthViewFieldBean();
		formAuthViewFieldBean.setFieldName(formFieldBean.getName());
		formAuthViewFieldBean.setFormFieldBean(formFieldBean);
		formAuthViewBean.addFormAuthorizationField(formFieldBean.getName(), formAuthViewFieldBean);
		return formAuthViewFieldBean;
	}

	/**
	 * Returns fieldName when the form has no field by that name; otherwise retries with generated
	 * names. With baseNo 5 and the names for 5 and 6 taken, it checks 5, checks 5 again, then 6,
	 * and returns the name for 7.
	 */
	private String getFieldName(FormBean formBean, String fieldName, int baseNo) {
		FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);
		if (fieldBean == null) {
			return fieldName;
		}
		return this.getFieldName(formBean, this.getFieldName(baseNo), baseNo + 1);
	}

	/**
	 * The name is "field" plus baseNo formatted to length 4.
	 */
	private String getFieldName(int baseNo) {
		return "field" + this.getFieldNumByCount(baseNo, 4);
	}

	/**
	 * Rewrites the style after conversion. Control names are translated through old2new; the
	 * tables map takes the translated master list from the style's own tables and then replaces
	 * the style's tables, so the master list follows the designer's order. Control styles are
	 * re-keyed under their new names, and detailform entries in before and after lists are
	 * renamed.
	 */
	private void resetStyleBean(FormViewStyleBean styleBean, Map<String, List<String>> tables, Map<String, String> old2new) {
		List<String> names = styleBean.getControllNames();
		styleBean.setControllNames(this.replaceList(names, old2new));

		Map<String, List<String>> oldTables = styleBean.getTables();
		List<String> fields = oldTables.get("formmain_0");
		// Replaces whatever was collected under "formmain_0" during conversion, so a name absent
		// from the style's original master list does not appear there.
		tables.put("formmain_0", this.replaceList(fields, old2new));
		styleBean.setTables(tables);

		Map<String, FormFieldStyle> oldStyleMap = styleBean.getControlls();
		Map<String, FormFieldStyle> newStyleMap = new HashMap<String, FormFieldStyle>();
		for (Map.Entry<String, FormFieldStyle> et : oldStyleMap.entrySet()) {
			if (old2new.containsKey(et.getKey())) {
				newStyleMap.put(old2new.get(et.getKey()), et.getValue());
			} else {
				newStyleMap.put(et.getKey(), et.getValue());
			}

			// The style objects are changed in place, so the re-keyed map holds the renamed
			// entries.
			this.resetFieldStyle(et.getValue().getAfter(), et.getValue(), old2new);
			this.resetFieldStyle(et.getValue().getBefore(), et.getValue(), old2new);
		}
		styleBean.setControlls(newStyleMap);
	}

	/**
	 * Renames only detailform entries, whose name points at a sub table; names without a mapping
	 * are kept.
	 */
	private void resetFieldStyle(List<Map<String, Object>> beforORAfter, FormFieldStyle fieldStyle, Map<String, String> old2new) {
		if (Strings.isNotEmpty(beforORAfter)) {
			for (Map<String, Object> map : beforORAfter) {
				if ("detailform".equals(map.get("inputType"))) {
					String name = (String) map.remove("name");
					if (old2new.containsKey(name)) {
						name = old2new.get(name);
					}
					map.put("name", name);
				}
			}
		}
	}

	/**
	 * Returns a new list in the same order, with each mapped name translated and every other name
	 * kept.
	 */
	private List<String> replaceList(List<String> strs, Map<String, String> old2new) {
		List<String> newNames = new ArrayList<String>();
		for (String name : strs) {
			if (old2new.containsKey(name)) {
				newNames.add(old2new.get(name));
			} else {
				newNames.add(name);
			}
		}
		return newNames;
	}

	private FormBean changRelationColumnName(FormBean fb, Map<String, String> editMap) throws BusinessException {
		// Returns at once when no title changed; otherwise every module manager for the form type
		// receives the old-to-new title map.
		if (editMap != null && fb != null && editMap.isEmpty()) {
			return fb;
		}
		List<FormModuleDesignManager> designManagers = formDesignManager.get(fb.getFormType());
		for (FormModuleDesignManager manager : designManagers) {
			manager.updateFormFieldDisplayChange(fb, editMap);
		}
		return fb;
	}

	/**
	 * Button descriptor for the designer: label, name of the client function run on click, and CSS
	 * class.
	 */
	private Map<String, Object> getButton(String name, String functionName, String className) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("clickRule", functionName);
		map.put("cls", className);
		return map;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public void setFormFieldDesignManager(FormFieldDesignManager formFieldDesignManager) {
		this.formFieldDesignManager = formFieldDesignManager;
	}

	public void setFormDesignManager(FormDesignManager formDesignManager) {
		this.formDesignManager = formDesignManager;
	}

}
