/*
 * Serves the form designer's field-design pages. Each public handler builds a ModelAndView for one
 * view from request parameters and, in most cases, from the form returned by
 * formManager.getEditingForm(), so an earlier step must already have placed that form in the
 * cache. baseInfo is the largest handler: it walks every field, writes derived display data into
 * each field's extra attributes, groups the allowed input types by category and renders
 * template-category options. datamatch and changeFormField work on an uploaded InfoPath file.
 * datamatch lists which fields match, disappear or are new; changeFormField applies the renames
 * and additions and stores the rebuilt form as the editing form. Managers arrive through setters.
 */
package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.ctpenumnew.Enums.EnumTabType;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FieldRelationObj;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormFieldExtendBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.dee.design.DeeDesignManager;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.manager.FormPermissionConfigManager;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager;
import com.rentedex.ctp.form.modules.engin.design.FormDesignManager;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ViewAttrValue;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormPermissionConfig;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.Enums.FlowDealOptionsType;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.Matchdata;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.form.util.infopath.ElementUtil;
import com.rentedex.ctp.form.util.infopath.ElementUtil.GovDocElement;
import com.rentedex.ctp.form.util.infopath.InfoPathObject;
import com.rentedex.ctp.form.util.infopath.InfoPath_xsd;
import com.rentedex.ctp.form.util.infopath.InfopathManager;
import com.rentedex.ctp.form.util.infopath.InfopathUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.OrgConstants.Role_NAME;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.springframework.web.servlet.ModelAndView;

import www.seeyon.com.utils.ReqUtil;
import www.seeyon.com.utils.UUIDUtil;

/**
 * Every handler in the class is gated by this annotation to the FormAdmin, EdocManagement and
 * AccountAdministrator roles, whatever page it renders.
 */
@CheckRoleAccess(roleTypes = { Role_NAME.FormAdmin, Role_NAME.EdocManagement, Role_NAME.AccountAdministrator })
public class FormFieldDesignController extends BaseController {
	// Cache of form beans, used here for lookups by form id, form owners, the new-form check and
	// loading formula beans for relation view conditions.
	private FormCacheManager formCacheManager;
	// Exposed through the accessor pair below; no handler in this class calls it directly.
	private FormApi4Cap3 formApi4Cap3;
	
	// Source of the form being edited (getEditingForm), of form category lists and HTML, and the
	// place changeFormField stores the rebuilt form through addEditForm.
	private FormManager formManager;
	// Public getter for the data manager, whose field is declared further down with its setter.
	public FormDataManager getFormDataManager() {
		return formDataManager;
	}

	public FormApi4Cap3 getFormApi4Cap3() {
		return formApi4Cap3;
	}

	public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
		this.formApi4Cap3 = formApi4Cap3;
	}

	// Supplies reference-field collection, the text limit, the form-data check and relation field
	// lists for the design pages.
	private FormFieldDesignManager formFieldDesignManager;
	private FileManager fileManager;
	// Resolves enum beans by id and reports whether an enum has items below its first level; used
	// by baseInfo and bindOutWriteEnum.
	private EnumManager enumManagerNew;
	private OrgManager orgManager;
	private TemplateManager templateManager;
	// Builds the option data for relation fields: reference-attribute options and
	// reference-input-name options.
	private FormRelationManager formRelationManager;
	private WorkflowApiManager wapi;
	private DeeDesignManager deeDesignManager;
	private FormDesignManager formDesignManager;
	private AttachmentManager attachmentManager;
	private FormPermissionConfigManager formPermissionConfigManager;
	// Turns a check rule's condition into its formula text for getCheckRuleFormulaData and
	// getCheckRuleNormalFormula.
	private FormDataManager formDataManager;
    // Gives designMappingField the localized name of each government-document element from its
    // i18n key and code.
    private EdocApi edocApi;
	public void setFormDataManager(FormDataManager formDataManager) {
		this.formDataManager = formDataManager;
	}
	// Receives the list of fields whose input type is no longer offered, and the stack traces of
	// InfoPath parsing failures.
	private static final Log LOGGER = CtpLogFactory.getLog(FormFieldDesignController.class);

	// Lists government-document mapping elements, optionally filtered by a search type and value
	// taken from the request.
	public ModelAndView designMappingField(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("ctp/form/design/designMappingField");
		ElementUtil.GovDocElement[] lists = ElementUtil.GovDocElement.values();
		String conditionType = request.getParameter("conditionType");
		String conditionValue = request.getParameter("conditionValue");
		List<GovDocElement> list = null;
		//设置公文多语言
		for(GovDocElement govDocElement:lists){
            govDocElement.setName(edocApi.getGovDocElementName(govDocElement.getI18nStr(), govDocElement.getCode()));//多语言化
		}
		// Filtering needs both parameters to be non-blank. The match is a case-sensitive substring
		// test: with type elementfieldName and value "date", only elements whose code contains
		// "date" are kept. Any other type value leaves the list empty.
		if (Strings.isNotBlank(conditionType) && Strings.isNotBlank(conditionValue)) {
			list = new ArrayList<ElementUtil.GovDocElement>();
			for (GovDocElement govDocElement : lists) {
				if ("elementName".equals(conditionType)) {
					if (govDocElement.getName().indexOf(conditionValue) >= 0) {
						list.add(govDocElement);
					}
				} else if ("elementfieldName".equals(conditionType)) {
					if (govDocElement.getCode().indexOf(conditionValue) >= 0) {
						list.add(govDocElement);
					}
				}

			}
		}
		// A non-null list means a filter was requested, so even an empty result is shown as empty
		// and the search terms are echoed back to the page. Otherwise the full array is shown.
		if (list != null) {
			mav.addObject("lists", list);
			mav.addObject("conditionType", conditionType);
			mav.addObject("conditionValue", conditionValue);
		} else {
			mav.addObject("lists", lists);
		}
		return mav;
	}

	/**
	 * 获取公式之间的所有连接数据
	 * @param formBean
	 * @return
	 */
	private String getCheckRuleFormulaData(FormBean formBean) throws BusinessException
	{
		// Serializes every check rule into the string {"data":[...]} and returns an empty string
		// when the form has no rules. This JSON feeds the checkRuleData extra attribute read by
		// the base-info page.
		List<FormConditionActionBean> checkRuleList = formBean.getCheckRuleList();
		if(checkRuleList!=null&&checkRuleList.size()>0){
			StringBuilder sb = new StringBuilder();
			String start = "{\"data\":[";
			String data = "";
			String[] dataArray = new String[checkRuleList.size()];
			for(int i=0;i<checkRuleList.size();i++){
				FormConditionActionBean conditionBean = checkRuleList.get(i);
				// Each rule becomes an object whose values are all quoted strings. Condition,
				// result and description go through escapeJson, while keyword, sort and forceCheck
				// are inserted as they are. For example, keyword k with sort 0 gives
				// {"keyword":"k",...,"sort":"0",...}.
				data = "{\"keyword\":\""+conditionBean.getKeyword()+
						"\",\"condition\":\""+Strings.escapeJson(formDataManager.getConditionFormula(conditionBean))+
						"\",\"result\":\""+Strings.escapeJson(conditionBean.getResultFormula())+
						"\",\"sort\":\""+conditionBean.getSortNumber()+
						"\",\"desc\":\""+Strings.escapeJson(conditionBean.getActionFormulaBean()!=null&&conditionBean.getActionFormulaBean().getFormulaDescription()!=null?conditionBean.getActionFormulaBean().getFormulaDescription():"") +
						"\",\"forceCheck\":\""+conditionBean.getForceCheck()+
						"\"},";
				// Rules are placed by their sort number rather than by list position, so the
				// output comes out in sort order. This requires the sort numbers to be distinct
				// values from 0 to size-1; a sort number outside that range throws
				// ArrayIndexOutOfBoundsException.
				dataArray[conditionBean.getSortNumber().intValue()] = data;
			}
			
			for(int j=0;j<dataArray.length;j++){
				sb.append(dataArray[j]);
			}
			String end = "]}";
			String dataStr = sb.toString(); 
			// Every entry ends with a comma, so the last one is cut off. For two rules, "{a},{b},"
			// becomes "{a},{b}", and the method returns {"data":[{a},{b}]}.
			if(!"".equals(dataStr)&&dataStr.endsWith(",")){
				dataStr = dataStr.substring(0, dataStr.length()-1);
			} 
			return start+dataStr+end;
		
		}
		return "";
	}
	/**
	 * 表单基本信息设置
	 * 
	 */
	public ModelAndView baseInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("ctp/form/design/fieldDesign/designBaseInfo");
		// 从formManager中获得正在编辑的表单
		FormBean formBean = formManager.getEditingForm();
		if (formBean == null) {
			// The cache entry can disappear, for example after a page refresh during editing, and
			// every later step needs the form, so the handler fails early with a message asking
			// the user to reselect the form.
			throw new BusinessException("表单缓存信息已经被移除，请重新选择表单进行编辑（正在编辑表单的时候请不要刷新页面）");
		}
		mav.addObject("newEdocShelf", "no");
		if (formBean.isGovDocForm()) {
			mav.addObject("newEdocShelf", "newEdocShelf");
		}
		//rediect到外面页面的时候用到
		if(formBean.getExtraAttr("linkUrl")==null){
			String linkUrl = URLDecoder.decode(ReqUtil.getString(request, "listPage", ""), "UTF-8");
			String bussName = URLEncoder.encode(ReqUtil.getString(request, "bussName", ""), "UTF-8");
			formBean.putExtraAttr("linkUrl", linkUrl+bussName);
		}
		
		mav.addObject("canCreate", Enums.FormType.canCreate(formBean.getFormType()));
		// 获得表单所有者id
		Long ownerId = formBean.getOwnerId();
		// An ownerId stored in the extra attributes takes precedence over the bean's own owner id.
		mav.addObject("ownerId", formBean.getExtraAttr("ownerId") == null ? ownerId : formBean.getExtraAttr("ownerId"));
		AppContext.currentUserId();
		// The prepareForm flag is kept as an extra attribute and parsed from its string form; when
		// it is missing, it counts as false.
		boolean prepareForm = formBean.getExtraAttr("prepareForm") == null ? false : Boolean.valueOf(formBean.getExtraAttr("prepareForm").toString());
		FormOwner formOwner = formCacheManager.getFormOwner(formBean.getId());
		// The owner account is chosen in this order: the current account when the cache has no
		// FormOwner; otherwise an explicit ownerAccountId extra attribute; otherwise the current
		// account for a prepare form, or the owner's account for any other form.
		mav.addObject("ownerAccountId", formOwner==null?Long.valueOf(AppContext.currentAccountId()): 
				formBean.getExtraAttr("ownerAccountId") == null ? (Long.valueOf(prepareForm? AppContext.currentAccountId() : formOwner.getOrgAccountId()))
				: formBean.getExtraAttr("ownerAccountId"));

		// The four government-document form types keep their category, and their category tree is
		// built further down. Every other form gets a category from getNewCategory for the current
		// account.
		if (formBean.getGovDocFormType() == Enums.FormType.govDocSendForm.getKey()
				|| formBean.getGovDocFormType() == Enums.FormType.govDocReceiveForm.getKey()
				|| formBean.getGovDocFormType() == Enums.FormType.govDocExchangeForm.getKey()
				|| formBean.getGovDocFormType() == Enums.FormType.govDocSignForm.getKey()) {// 公文的构造特殊模板分类树
		} else {// 普通表单分类
			long categoryId = formManager.getNewCategory(formBean, AppContext.currentAccountId());
			formBean.setCategoryId(categoryId);
		}

		// Holds the display names of fields that changeFormField added from an uploaded template.
		// It is null when no template change has happened.
		Object object = formBean.getExtraAttr("newFieldList");
		List<String> newFieldList = (List<String>) object;

		List<String> tables = new ArrayList<String>();

		List<FormFieldBean> outWriteFields = new ArrayList<FormFieldBean>();
		List<FormFieldBean> refFields = new ArrayList<FormFieldBean>();

		String productId = SystemProperties.getInstance().getProperty("system.ProductId");

		boolean isHasDeeField = false;
		List<FormFieldBean> allNeedInitField = new ArrayList<FormFieldBean>();
		if (formBean != null) {

			// Copies the form's state text and check-rule settings into extra attributes so the
			// page reads them from one place. checkRule is filled only when there is exactly one
			// rule, while checkRuleData holds all rules.
			formBean.putExtraAttr("state", Enums.FormStateEnum.getEnumByKey(formBean.getState()).getText());
			formBean.putExtraAttr("forceCheck", formBean.getForceCheck());
			formBean.putExtraAttr("advanceCheckRule", formBean.getAdvanceCheckRule());
			formBean.putExtraAttr("checkRule", getCheckRuleNormalFormula(formBean));
			formBean.putExtraAttr("checkRuleData", getCheckRuleFormulaData(formBean));
			formBean.putExtraAttr("description", formBean.getCheckRuleDesc());
			// 国家公文模板
			if (Strings.isNotBlank(formBean.getTemplateFileName())) {
				Attachment attachment = attachmentManager.getAttachmentByFileURL(formBean.getTemplateFileId());
				mav.addObject("attachmentsJSON", JSONUtil.toJSONString(attachment));
				mav.addObject("subReference", formBean.getSubReference());
			}else{
				mav.addObject("subReference", UUIDUtil.getUUIDLong());
			}
			// Fills refFields with the form's reference fields. The list is passed later to
			// getRefInputNameOptions for every relation field.
			formFieldDesignManager.getCollectRefInputNames(formBean, refFields);

			FormFieldBean ffb = null;
			List<FormFieldBean> needInitField = new ArrayList<FormFieldBean>();

			List<FormFieldBean> allFieldList = formBean.getAllFieldBeans();
			
			CtpEnumBean fieldBindEnum = null;
			// One pass per field, in the form's field order. Every value written here goes into
			// the field's extra attributes or into the per-field JSON that the page reads.
			for (int fieldKey = 0; fieldKey < allFieldList.size(); fieldKey++) {
				ffb = allFieldList.get(fieldKey);
				String ownerTable;
				Long enumId;

				// The target form is looked up in the cache. When it is missing but the relation
				// points at the form being edited, the editing bean itself is used, so
				// self-relations still resolve.
				FormRelation fr = ffb.getFormRelation();
				if (fr != null && fr.getToRelationObj() != null) {
					FormBean fb = formCacheManager.getForm(fr.getToRelationObj());
					if (fb == null) {
						if (formBean.getId().longValue() == fr.getToRelationObj().longValue())
							fb = formBean;
					}
					// Flow-name and form-content targets have no single target field, so
					// relationFieldType is set to "true" and the target's master table is used.
					// Every other target is described by the named target field.
					if (FormRelationEnums.ViewAttrValue.flowName.getKey().equals(fr.getToRelationAttr())) {
						if (fb != null) {
							fr.putExtraAttr("toRelationObj",
									fb.getFormName() + "-" + FormRelationEnums.ViewAttrValue.flowName.getText());
						}
						fr.putExtraAttr("relationFieldType", "true");
						fr.putExtraAttr("tableName", fb == null ? "" : fb.getMasterTableBean().getTableName());
					} else if (FormRelationEnums.ViewAttrValue.formContent.getKey().equals(fr.getToRelationAttr())) {
						if (fb != null) {
							fr.putExtraAttr("toRelationObj",
									fb.getFormName() + "-" + FormRelationEnums.ViewAttrValue.formContent.getText());
						}
						fr.putExtraAttr("relationFieldType", "true");
						fr.putExtraAttr("tableName", fb == null ? "" : fb.getMasterTableBean().getTableName());
					} else {
						// 3、其余类型
						FormFieldBean relationField = (fb == null) ? null : fb.getFieldBeanByName(fr.getToRelationAttr());
						String viewStr = relationField == null ? "" : relationField.getDisplay();
						if (fb != null) {
							fr.putExtraAttr("toRelationObj", fb.getFormName() + "-" + viewStr);
						}
						fr.putExtraAttr("relationFieldType", (relationField == null ? "" : String.valueOf(relationField.isMasterField())));
						fr.putExtraAttr("tableName", (relationField == null) ? "" : String.valueOf(relationField.getOwnerTableName()));
						fr.putExtraAttr("toRelationInputType", (relationField == null) ? "text" : relationField.getInputType());
						// A DEE data relation marks the page as having DEE fields and copies the
						// target attribute into the field's refInputName.
						if(fr.getToRelationAttrType() != null 
								&& fr.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.data_relation_dee.getKey()){
							isHasDeeField = true;
							ffb.setRefInputName(fr.getToRelationAttr());
						}
						if (fb != null) {
							ffb.putExtraAttr("refAttrOptions",
									formRelationManager.getRefInputAttrOptions(ffb, fb));// 生成引用属性选择信息
						}
					}
				}

				// Owner tables are collected without duplicates in first-seen order, then sent to
				// the page as JSON.
				ownerTable = ffb.getOwnerTableName();
				if (!tables.contains(ownerTable)) {
					tables.add(ownerTable);
				}

				enumId = ffb.getEnumId();
				// A null or zero enum id means the field has no enum. Defaults are written, and
				// fieldBindEnum is cleared so the image-enum test below uses only this field's
				// enum.
				if (enumId == null || enumId == 0) {
					fieldBindEnum = null;
					ffb.putExtraAttr("enumName", "");
					ffb.putExtraAttr("enumType", -1);
					ffb.putExtraAttr("maxlevel", 0);
					ffb.putExtraAttr("hasmorelevel", false);
				} else {

					// 设置urgent_level枚举ID固定值
					if ("urgent_level".equals(ffb.getMappingField())) {
						enumId = 404l;
					} else if ("secret_level".equals(ffb.getMappingField())) {
						enumId = 403l;
					}
					ffb.setEnumId(enumId);

					fieldBindEnum = enumManagerNew.getEnum(enumId);
                    // For system enums, enumname is treated as an i18n key and resolved through
                    // ResourceUtil. Other enums show their stored name as it is.
                    if (fieldBindEnum != null && fieldBindEnum.getEnumtype() != null
                            && EnumTabType.SYSTEMENUM.getKey() == fieldBindEnum.getEnumtype()) {
                        ffb.putExtraAttr("enumName", fieldBindEnum == null ? "" : (fieldBindEnum.getEnumname() == null ? "" : ResourceUtil.getString(fieldBindEnum.getEnumname())));
                    } else {
                        ffb.putExtraAttr("enumName", fieldBindEnum == null ? "" : (fieldBindEnum.getEnumname() == null ? "" : fieldBindEnum.getEnumname()));
                    }
					ffb.putExtraAttr("enumType", fieldBindEnum == null ? -1 : (fieldBindEnum.getEnumtype() == null ? -1 : fieldBindEnum.getEnumtype().intValue()));
					ffb.putExtraAttr("maxlevel", fieldBindEnum == null ? 0 : (fieldBindEnum.getMaxDepth() == null ? 0 : fieldBindEnum.getMaxDepth().intValue()));
					ffb.putExtraAttr("hasmorelevel", enumManagerNew.hasMoreLevelEnumItem(enumId));
				}

				// Fields listed in newFieldList have no stored data yet, so the page skips the
				// data-structure check for them.
				if (newFieldList != null && newFieldList.contains(ffb.getDisplay())) {
					// 新添加字段不需要校验表单数据结构。
					ffb.putExtraAttr("needCheckData", false);
				} else {
					ffb.putExtraAttr("needCheckData", true);
				}

				// Lists the field types this input type can be converted to, taken from the input
				// type's enum entry.
				ffb.putExtraAttr("fieldTypeArray",
						Arrays.asList(FormFieldComBean.FormFieldComEnum.getEnumByKey(ffb.getInputType()).getFieldType()));// 生成可以转换的类型

				FieldRelationObj[] fieldRelationObjArray
				= FormFieldComBean.FormFieldComEnum.getEnumByKey(ffb.getInputType()).getFieldRelationObjArray();

				// Finds the first relation entry whose field type equals the field's type and
				// derives the length, formula and format switches from it. The break keeps any
				// later entry with the same type from overriding the result.
				for (int relationObjIndex = 0; relationObjIndex < fieldRelationObjArray.length; relationObjIndex++) {
					if (fieldRelationObjArray[relationObjIndex].getFieldType().getKey().equals(ffb.getFieldType())) {
						ffb.putExtraAttr("disLength",
								Boolean.parseBoolean(fieldRelationObjArray[relationObjIndex].getIsCanInput().getKey()));

						// A barcode field whose format is text always gets disFormula true,
						// whatever the relation entry says.
						boolean barcodeDisFormula = FormFieldComBean.FormFieldComEnum.BARCODE.getKey().equals(ffb.getFinalInputType(true))
						        && "text".equals(ffb.getFormatType());
						ffb.putExtraAttr("disFormula", barcodeDisFormula ? true : Boolean.parseBoolean(fieldRelationObjArray[relationObjIndex].getIsFormula().getKey()));

						// Only inner (non-external) fields get format options; external fields get
						// an empty format value.
						if (ffb.getExternalType() == OrgConstants.ExternalType.Inner.ordinal()) {
							ffb.putExtraAttr("disFormat",
									getFormatTypeOptions(ffb, fieldRelationObjArray[relationObjIndex].getFormatType().getText()));
						} else {
							ffb.putExtraAttr("disFormat", "");
						}
						break;
					}
				}

				// Enum types 4 and 8 get image-enum handling for select and radio fields.
				// fieldBindEnum is assigned in both branches above on every pass, so it always
				// belongs to the current field.
				boolean isImageEnum = fieldBindEnum==null?false:fieldBindEnum.getEnumtype() == 4||fieldBindEnum.getEnumtype() == 8;
				// 图片枚举特殊处理
				if ((FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(ffb.getInputType()) || FormFieldComBean.FormFieldComEnum.RADIO.getKey().equals(ffb
						.getInputType())) && isImageEnum) {
				
					// A calculated field receives the formula variant of the image-enum format
					// options.
					if (ffb.isCalcField()) {
						/*计算字段特殊处理*/
						ffb.putExtraAttr("disFormat", Enums.FormatType.FORMAT4IMAGEENUMFORMULAOPTION.getText());
					} else {
						ffb.putExtraAttr("disFormat", Enums.FormatType.FORMAT4IMAGEENUMOPTION.getText());
					}
					
				}

				// Converts the field's comma-separated deal-option keys into display text through
				// transFlowDealOption.
				if (FormFieldComBean.FormFieldComEnum.FLOWDEALOPITION.getKey().equals(ffb.getInputType())) {
					ffb.putExtraAttr("flowFormatShow", transFlowDealOption(ffb.getFormatType()));
				}
				//文本和多行文本的varchar字段可设置urlPage格式
				if (Enums.FieldType.VARCHAR.getKey().equals(ffb.getFieldType()) && (FormFieldComBean.FormFieldComEnum.TEXT.getKey().equals(ffb.getInputType()) || FormFieldComBean.FormFieldComEnum.TEXTAREA.getKey().equals(ffb.getInputType()))) {
					ffb.putExtraAttr("disFormat", Enums.FormatType.FORMAT4URLPAGE.getText());//强制写urlPage
					if("urlPage".equals(ffb.getFormatType())){
						ffb.putExtraAttr("disFormula", false);
					}
				}
				// Output fields of decimal type are collected for the outWriteFieldList that both
				// the page and the form's extra attributes receive.
				if (FormFieldComBean.FormFieldComEnum.OUTWRITE.getKey().equals(ffb.getInputType())
						&& Enums.FieldType.DECIMAL.getKey().equals(ffb.getFieldType()))/*计算字段特殊处理*/ {
					outWriteFields.add(ffb);
				}

				// The options for a relation field are built from refFields, which
				// getCollectRefInputNames filled before the loop.
				if (FormFieldComBean.FormFieldComEnum.RELATION.getKey().equals(ffb.getInputType())) {
					ffb.putExtraAttr("refOptions", formRelationManager.getRefInputNameOptions(ffb, refFields, formBean));
				}

				// Bundles the field's binding settings into one JSON string stored as
				// bindSetAttrValue. Every relation-based value falls back to an empty string when
				// the field has no relation.
				DataContainer dc = new DataContainer();
				dc.put("selectType", ffb.getFormRelation() != null?ffb.getFormRelation().getViewSelectType() : "");
				dc.put("enumId", ffb.getEnumId());
				dc.put("isFinalChild", ffb.getIsFinalChild());
				
				dc.put("bindObjId", (ffb.getFormRelation()!=null?ffb.getFormRelation().getToRelationObj():""));
				dc.put("bindAttr", (ffb.getFormRelation()!=null?ffb.getFormRelation().getViewAttr():""));
				dc.put("viewCondition", (ffb.getFormRelation()!=null?ffb.getFormRelation().getExtraAttr("formulaStr") : ""));
				dc.put("viewAttr", (ffb.getFormRelation()!=null?ffb.getFormRelation().getViewAttr() : ""));
				dc.put("tableName", (ffb.getFormRelation()!=null?ffb.getFormRelation().getExtraAttr("tableName") : ""));
				dc.put("isMaster", (ffb.getFormRelation()!=null?ffb.getFormRelation().getExtraAttr("relationFieldType") : ""));
				dc.put("relObjId", (ffb.getFormRelation()!=null?ffb.getFormRelation().getToRelationObj() : ""));
				dc.put("relationAttrType", (ffb.getFormRelation()!=null?ffb.getFormRelation().getToRelationAttrType() : ""));
				
				//输出型:下拉格式时可以选择级别和终点级
				ffb.putExtraAttr("showName", false);
				ffb.putExtraAttr("showLevel", false);
				if(FormFieldComBean.FormFieldComEnum.OUTWRITE.getKey().equals(ffb.getInputType()) && 
						FormFieldComBean.FormFieldComEnum.SELECT.getKey().equals(ffb.getFormatType())){
					long formatEnumId = ffb.getFormatEnumId();
					CtpEnumBean ceb =null;
					// A format enum id of 0 means no enum is bound, so no lookup is made and the
					// name stays empty. hasMoreLevelEnumItem is still called with that id.
					if(formatEnumId!=0){
					    ceb = enumManagerNew.getEnum(formatEnumId);
					}
					ffb.putExtraAttr("formatEnumName", ceb==null?"":(ceb.getEnumname()==null?"":ceb.getEnumname()));
					boolean hasMoreLevel = enumManagerNew.hasMoreLevelEnumItem(formatEnumId);
					if(ceb!=null){
						ffb.putExtraAttr("showName", true);
					}
					// The level choice appears only for a multi-level enum that is not limited to
					// its final-level items.
					if(hasMoreLevel && !ffb.isFormatEnumIsFinalChild()){
						ffb.putExtraAttr("showLevel", true);
					}
					
					int formatEnumLevel = ffb.getFormatEnumLevel();
					dc.put("formatEnumId", formatEnumId);
					dc.put("formatEnumIsFinalChild", ffb.isFormatEnumIsFinalChild());
					dc.put("formatEnumLevel", formatEnumLevel);
					dc.put("imageEnumFormat", ffb.getImageEnumFormat());
					
				}
				ffb.putExtraAttr("bindSetAttrValue", dc.getJson());
				// Only the first 101 fields, at indexes 0 to 100, go into needInitField for
				// initial rendering. Every field goes into allNeedInitField for the input-type
				// check. A form with 150 fields gives 101 and 150 entries.
				if (fieldKey < 101) {
					needInitField.add(ffb);
				}
				allNeedInitField.add(ffb);
			}
			mav.addObject("needInitField",needInitField);//设置需要初始化的字段
			mav.addObject("formType_processesForm", Enums.FormType.processesForm.getKey());
			mav.addObject("formBean", formBean);
			mav.addObject("fieldListSize", allFieldList.size());
			List<List<String>> uniqueList = formBean.getUniqueFieldList();
			String uniqueStr = "";
			// Each unique-field group is joined with commas and ended with a semicolon:
			// [[a,b],[c]] becomes "a,b;c;".
			for (List<String> anUniqueList : uniqueList) {
				uniqueStr += Strings.join(anUniqueList, ",") + ";";
			}

			mav.addObject("uniquedatafield", uniqueStr);
		}
		

		// The government-document form type selects the input types when it is non-zero; otherwise
		// the ordinary form type does.
		List<FormFieldComEnum> inputTypeList = FormFieldComBean.FormFieldComEnum.getAllInputType(formBean.getGovDocFormType() == 0? formBean.getFormType() : formBean.getGovDocFormType());
		// With type=govDocForm, barcode is always removed. When the government-document form type
		// is above 5, flowdealoption is also removed.
		if(Strings.isNotBlank(request.getParameter("type")) && request.getParameter("type").equals("govDocForm")){
			List<FormFieldComEnum> inputTypeList2 = new ArrayList<FormFieldComEnum>();
			for (int i = 0; i < inputTypeList.size(); i++) {
				FormFieldComEnum formFieldComEnum = inputTypeList.get(i);
				if(!"barcode".equals(formFieldComEnum.getKey())){
					if(formBean.getGovDocFormType() > 5){
						if(!"flowdealoption".equals(formFieldComEnum.getKey())){
							inputTypeList2.add(formFieldComEnum);
						}
					}else{
						inputTypeList2.add(formFieldComEnum);
					}
				}
			}
			inputTypeList = inputTypeList2;
		}
		
		/*
		 * 将所有控件按分类（category）组织成Map<String,List<FormFieldComEnum>>，
		 * key为分类名称，value为该分类下的控件，分类的对应关系等条件在此控制。
		 */

		Map<String, List<FormFieldComEnum>> inputTypeMap = new LinkedHashMap<String, List<FormFieldComEnum>>();
		Set<String> inputTypeSet = new HashSet<String>();
		// The LinkedHashMap keeps categories in the order they first appear. Input types in the
		// GOVDOC category are kept only when the government-document form type is 6 or more.
		// inputTypeSet gathers the keys that are actually offered.
		for (FormFieldComEnum inputType : inputTypeList) {
			String categoryText = inputType.getCategory().getText();
			if (formBean.getGovDocFormType() >= 6 || inputType.getCategory() != Enums.InputTypeCategory.GOVDOC) {
				Strings.addToMap(inputTypeMap, categoryText, inputType);
				inputTypeSet.add(inputType.getKey());
			}
		}
		// Must run after inputTypeSet is complete, because any field whose input type is missing
		// from the set is reported as changed.
		dealFieldTypeChange(mav, allNeedInitField, inputTypeSet);
		mav.addObject("inputTypeMap", inputTypeMap);
		// 生成关联表单选择隐藏的下拉选
		List<ViewAttrValue> list = FormRelationEnums.ViewAttrValue.getAllViewAttrValue();
		List<ViewAttrValue> viewAttrValueList = new ArrayList<FormRelationEnums.ViewAttrValue>();
		String[] hrAttrVal = { "IDcard", "workStartingDate", "specialty", "edulevel", "position", "marriage",
				"birthplace" };
		List<String> hrAttrList = Arrays.asList(hrAttrVal);
		// HR attributes are dropped when the hr plugin is absent. Flow name and form content are
		// never offered as relation-form attributes.
		for (ViewAttrValue attrVal : list) {
			//人力资源插件
			if (!AppContext.hasPlugin("hr") && hrAttrList.contains(attrVal.getKey())) {
				continue;
			}
			//流程名称和表单内容不允许做关联表单属性
			if (FormRelationEnums.ViewAttrValue.flowName.getKey().equals(attrVal.getKey())||
					FormRelationEnums.ViewAttrValue.formContent.getKey().equals(attrVal.getKey()))
				continue;
			viewAttrValueList.add(attrVal);
		}
		mav.addObject("viewAttrValueList", viewAttrValueList);
		mav.addObject("departmentViewAttrList", FormRelationEnums.DepartmentViewAttrValue.getAllViewAttrValue());
		mav.addObject("mapViewAttrList", FormRelationEnums.MapViewAttrValue.getAllViewAttrValue());
		mav.addObject("projectViewAttrList", FormRelationEnums.ProjectViewAttrValue.getAllViewAttrValue());
		mav.addObject("accountViewAttrList", FormRelationEnums.AccountViewAttrValue.getAllViewAttrValue());
		mav.addObject("accountDepartmentViewAttrList",
				FormRelationEnums.AccountDepartmentViewAttrValue.getAllViewAttrValue());
		// The same list goes both to the page and into the form's extra attributes, so later steps
		// of the design flow can read it.
		formBean.putExtraAttr("outWriteFieldList",outWriteFields);
		mav.addObject("outWriteFieldList",outWriteFields);
		// 获取textLimit
		int textLimit = formFieldDesignManager.getTextLimit();
		mav.addObject("textLimit", textLimit);
		// A form still marked as new cannot have stored data, so the data query runs only for
		// existing forms.
		boolean isHasData = formCacheManager.isNewForm(formBean.getId())?false:formFieldDesignManager.isHasFormData(formBean);
		mav.addObject("isHasData",isHasData);
		mav.addObject("isHasDeeField",isHasDeeField);
		mav.addObject("tables", JSONUtil.toJSONString(tables));
		// 将构造的发文模板树显示在页面上。
		//发文 start
		Long edocSendType=Long.parseLong(String.valueOf(ModuleType.govdocSend.getKey()));
		CtpTemplateCategory govdocSendNode=new CtpTemplateCategory(edocSendType,"发文模板",Long.parseLong(String.valueOf(ModuleType.edoc.getKey())));
		List<CtpTemplateCategory> templeteCategories = new ArrayList<CtpTemplateCategory>();
		templeteCategories.add(govdocSendNode);
		List<ModuleType> intList=new ArrayList<ModuleType>();
		intList.add(ModuleType.govdocSend);
		List<CtpTemplateCategory> templeteCategorielist = templateManager.getCategorys(AppContext.getCurrentUser().getLoginAccount(), intList);
		templeteCategories.addAll(templeteCategorielist);
		StringBuffer categoryHTML=new StringBuffer();
		for(int i=0;i<templeteCategories.size();i++){
			categoryHTML.append("<option value='"+templeteCategories.get(i).getId()+"' title='"+Strings.toHTML(templeteCategories.get(i).getName().trim())+"'");
			categoryHTML.append(">");
			if(i!=0){
				categoryHTML.append("&nbsp;&nbsp;&nbsp;&nbsp;");
			}
			categoryHTML.append(Strings.toHTML(templeteCategories.get(i).getName().trim())+"</option>\n");
		}
		//发文 end
		//收文 start
		if(formBean.getGovDocFormType() == Enums.FormType.govDocSendForm.getKey()){	
			mav.addObject("formTemplateCategorys", categoryHTML);
		}else if(formBean.getGovDocFormType() == Enums.FormType.govDocReceiveForm.getKey()){
			Long govdocRecType=Long.parseLong(String.valueOf(ModuleType.govdocRec.getKey()));
			CtpTemplateCategory govdocRecNode=new CtpTemplateCategory(govdocRecType,"收文模板",Long.parseLong(String.valueOf(ModuleType.edoc.getKey())));
			List<CtpTemplateCategory> templeteCategories1 = new ArrayList<CtpTemplateCategory>();
			templeteCategories1.add(govdocRecNode);
			List<ModuleType> intList1=new ArrayList<ModuleType>();
			intList1.add(ModuleType.govdocRec);
			List<CtpTemplateCategory> templeteCategorielist1 = templateManager.getCategorys(AppContext.getCurrentUser().getLoginAccount(), intList1);
			templeteCategories1.addAll(templeteCategorielist1);
			StringBuffer categoryHTML1=new StringBuffer();
			for(int i=0;i<templeteCategories1.size();i++){
				categoryHTML1.append("<option value='"+templeteCategories1.get(i).getId()+"' title='"+Strings.toHTML(templeteCategories1.get(i).getName().trim())+"'");
				categoryHTML1.append(">");
				if(i!=0){
					categoryHTML1.append("&nbsp;&nbsp;&nbsp;&nbsp;");
				}
				categoryHTML1.append(Strings.toHTML(templeteCategories1.get(i).getName().trim())+"</option>\n");
			}
			mav.addObject("formTemplateCategorys", categoryHTML1);
		}else if(formBean.getGovDocFormType() == Enums.FormType.govDocSignForm.getKey()){
			Long govdocSignType=Long.parseLong(String.valueOf(ModuleType.govdocSign.getKey()));
			CtpTemplateCategory govdocSignNode=new CtpTemplateCategory(govdocSignType,"签报模板",Long.parseLong(String.valueOf(ModuleType.edoc.getKey())));
			List<CtpTemplateCategory> templeteCategories1 = new ArrayList<CtpTemplateCategory>();
			templeteCategories1.add(govdocSignNode);
			List<ModuleType> intList1=new ArrayList<ModuleType>();
			intList1.add(ModuleType.govdocSign);
			List<CtpTemplateCategory> templeteCategorielist1 = templateManager.getCategorys(AppContext.getCurrentUser().getLoginAccount(), intList1);
			templeteCategories1.addAll(templeteCategorielist1);
			StringBuffer categoryHTML1=new StringBuffer();
			for(int i=0;i<templeteCategories1.size();i++){
				categoryHTML1.append("<option value='"+templeteCategories1.get(i).getId()+"' title='"+Strings.toHTML(templeteCategories1.get(i).getName().trim())+"'");
				categoryHTML1.append(">");
				if(i!=0){
					categoryHTML1.append("&nbsp;&nbsp;&nbsp;&nbsp;");
				}
				categoryHTML1.append(Strings.toHTML(templeteCategories1.get(i).getName().trim())+"</option>\n");
			}
			mav.addObject("formTemplateCategorys", categoryHTML1);
		}
		else{
			String categoryHTMLStr = formManager.getCategory2HTML(AppContext.currentAccountId(), null, false).toString();
			mav.addObject("formTemplateCategorys", categoryHTMLStr);
		}
		//收文 end

		mav.addObject("isAdvanced", AppContext.hasPlugin("formAdvanced"));
		mav.addObject("advanceOffice", AppContext.hasPlugin("advanceOffice"));// 是否启用高级office插件

		mav.addObject("productId", productId);

		mav.addObject("subTableSize", 1);
		// When the parameter is missing, the page gets 0. The enum id parameter falls back to the
		// marker noSeeworkBusinessEnum.
		mav.addObject("isSeeworkBusinessEnum", ReqUtil.getString(request, "isSeeworkBusinessEnum")==null?0:ReqUtil.getString(request, "isSeeworkBusinessEnum"));
        String seeworkBusinessEnumId = ReqUtil.getString(request, "seeworkBusinessEnumId")==null?"noSeeworkBusinessEnum":ReqUtil.getString(request, "seeworkBusinessEnumId");
        mav.addObject("seeworkBusinessEnumId", seeworkBusinessEnumId);
		return mav;
	}
	/**
	 * 处理类型可以变更的字段
	 * @param mav
	 * @param allNeedInitField
	 * @param inputTypeSet
	 */
	private void dealFieldTypeChange(ModelAndView mav,List<FormFieldBean> allNeedInitField,Set<String> inputTypeSet){
		boolean disabledFormfieldBean = false;//控件是否被禁用
		StringBuilder disabledFormfieldBeanName = new StringBuilder(); //控件被禁用的控件名字
		for (FormFieldBean fieldBean : allNeedInitField) {
			if (!inputTypeSet.contains(fieldBean.getInputType())) {
				disabledFormfieldBean = true;
				disabledFormfieldBeanName.append(fieldBean.getDisplay()).append(",");
			}
		}
	
		if (disabledFormfieldBean) {
			LOGGER.warn("这些控件类型 可能被重置:"+disabledFormfieldBeanName.toString());
			String tipStr = disabledFormfieldBeanName.toString();
			// The tip keeps at most 29 characters and then cuts back to the last comma, so a
			// partial name never shows. "alpha,beta,gamma,delta,epsilon," becomes
			// "alpha,beta,gamma,delta,epsilo" and then "alpha,beta,gamma,delta". A short list only
			// loses its trailing comma. A single name longer than 29 characters with no comma
			// keeps its first 29 characters.
			if(tipStr.length()>30){
				tipStr = tipStr.substring(0, 29);
			}
			int commaIndex = tipStr.lastIndexOf(',');
			if (commaIndex >= 0) {
				tipStr = tipStr.substring(0, commaIndex);
			}
			
			// The i18n message holds a {1} placeholder, which receives the shortened name list.
			String i18nTipStr =ResourceUtil.getString("form.field.inputtype.changed.page.tips");
			i18nTipStr = i18nTipStr.replace("{1}", tipStr);
			mav.addObject("disabledFormfieldBeanName", i18nTipStr);
		}
		// The flag is always set, so the page can test it even when every input type is still
		// offered.
		mav.addObject("disabledFormfieldBean", disabledFormfieldBean);
	}
	/**
	 * 获取当前公式的表达式
	 * @param formBean
	 * @return
	 */
	public String getCheckRuleNormalFormula(FormBean formBean) throws BusinessException {
		
		// Returns one formula only when the form has exactly one check rule: its condition
		// formula, or its result formula when the condition is empty. With zero or several rules
		// it returns an empty string, and the multi-rule data travels through
		// getCheckRuleFormulaData instead.
		List<FormConditionActionBean> checkRuleList = formBean.getCheckRuleList();
		if(checkRuleList!=null && checkRuleList.size()==1){
			// 获取条件
			String formulaStr = formDataManager.getConditionFormula(checkRuleList.get(0));
			// 条件为空时取结果公式
			if(Strings.isEmpty(formulaStr)){
				formulaStr = checkRuleList.get(0).getResultFormula();
			}
			return formulaStr;
		}
		return "";
	}

	/**
	 * 将以逗号分隔的处理意见类型转化为显示文本
	 * 
	 * @param formatStr
	 * @return
	 */
	private String transFlowDealOption(String formatStr) {
		// Splits the format on commas and skips blank parts, unknown keys and types that
		// canShowText rejects. The names of the remaining types are joined with no separator. Null
		// or empty input gives an empty string.
		String result = "";
		if (!StringUtil.checkNull(formatStr)) {
			String[] formats = formatStr.split(",");
			for (String str : formats) {
				if (!StringUtil.checkNull(str)) {
					FlowDealOptionsType type = FlowDealOptionsType.getEnumItemByKey(str);
					if (type != null && FlowDealOptionsType.canShowText(type.getKey())) {
						result += type.getName();
					}
				}
			}
		}
		return result;
	}

	/**
	 * 获取格式化信息
	 * @param ffb
	 * @param backgroundFormat
	 * @return
	 * @throws BusinessException
	 */
	private String getFormatTypeOptions(FormFieldBean ffb, String backgroundFormat) throws
	        BusinessException {
		// The result is always the relation entry's format text; an empty format returns the empty
		// string straight away.
		if ("".equals(backgroundFormat)) {
			return "";
		}
		String returnStr = backgroundFormat;

		return returnStr;
	}

	/**
	 * 获取枚举
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView bindOutWriteEnum(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Shows the output-enum binding dialog for the enum id given in the request. A blank id
		// counts as 0, which means no enum.
		ModelAndView mav = new ModelAndView("ctp/form/design/fieldDesign/bindOutWriteEnum");

		String formatEnumIdStr = request.getParameter("formatEnumId");
		Long formatEnumId = 0l;
		if (!StringUtil.checkNull(formatEnumIdStr)) {
			// A non-numeric id makes Long.valueOf throw NumberFormatException.
			formatEnumId = Long.valueOf(formatEnumIdStr);
		}
		CtpEnumBean ceb = null;
		String formatEnumName = "";
		if (formatEnumId != 0) {
			ceb = enumManagerNew.getEnum(formatEnumId);
			if (ceb != null) {
				formatEnumName = ceb.getEnumname();
			}
		}
		// The level count is the enum's depth plus one, capped at 7. Depth 2 gives 3, depth 6
		// gives 7, depth 9 gives 7, and a missing enum or missing depth gives 0.
		int maxLevel = (ceb == null ? 0
				: (ceb.getMaxDepth() == null ? 0 : (ceb.getMaxDepth() >= 6 ? 7 : ceb.getMaxDepth() + 1)));
		int enumType = (ceb == null ? 0 : ceb.getEnumtype());
		boolean hasMoreLevel = enumManagerNew.hasMoreLevelEnumItem(formatEnumId);
		mav.addObject("formatEnumName", formatEnumName);
		mav.addObject("maxLevel", maxLevel);
		mav.addObject("hasMoreLevel", hasMoreLevel);
		// The page receives the same two enum type values that baseInfo treats as image enums, so
		// it can compare them with enumType.
		mav.addObject("imageEnumType", 4);
		mav.addObject("businessImageEnumType", 8);
		mav.addObject("enumType", enumType);
		mav.addObject("imageEnumFormatOpHtml", Enums.FormatType.FORMAT4IMAGEENUMFORMULAOPTION.getText());
		return mav;
	}

	/**
	 * 设置其他属性
	 * 
	 */
	public ModelAndView formohterPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Shows the other-settings page for a form. It lists system flow templates or custom bind
		// entries, the enabled reports and the queries, together with a proposed new form name.
		ModelAndView mav = new ModelAndView("ctp/form/design/formotherpage");
		FormBean fb = null;
		Long formId = ReqUtil.getLong(request, "formId");
		String formnewname = null;
		// A missing or zero formId means the editing form. Its proposed name is the current name
		// with 1 appended, so "Leave" becomes "Leave1". A stored form keeps its current name.
		if (formId == null || formId == 0) {
			fb = formManager.getEditingForm();
			formnewname = fb.getFormName() + 1;
		} else {
			fb = formManager.getForm(formId);
			formnewname = fb.getFormName();
		}

		int formType = fb.getFormType();
		
		List<CtpTemplate> templateList = null;
		List<FormBindAuthBean> temList = new ArrayList<FormBindAuthBean>();
		List<FormReportBean> reportList = fb.getFormReportList();
		List<FormQueryBean> queryList = fb.getFormQueryList();
		FormBindAuthBean fbab = new FormBindAuthBean();
		FormBindBean fbb = fb.getBind();
		// 流程表单
		if (formType == Enums.FormType.processesForm.getKey() || formType == Enums.FormType.planForm.getKey()) {
			templateList = fb.getBind().getFlowTemplateList();
			if (fb.getBind().getExtraAttr("batchId") == null) {
				templateList = templateManager.getCtpTemplates(fb.getId(), false);
			}
			// 模板
			for (int i = templateList.size() - 1; i >= 0; i--) {
				if (templateList.get(i).isSystem()) {
					fbab = new FormBindAuthBean();
					fbab.setId(templateList.get(i).getId());
					fbab.setName(templateList.get(i).getSubject());
					temList.add(fbab);
				}
			}

		} else {
			// Manage-info and dynamic forms list the values of the bind's non-flow template map;
			// other form types list no templates.
			if (formType == Enums.FormType.manageInfo.getKey() || formType == Enums.FormType.dynamicForm.getKey()) {// 非流程表单
				// 模板
				Map<String, FormBindAuthBean> unFlowTemplateMap = fbb.getUnFlowTemplateMap();// 只有非流程表单和管理信息表单的授权形式可以自定义
				for (Entry<String, FormBindAuthBean> formBindEntry : unFlowTemplateMap.entrySet()) {
					FormBindAuthBean bindAuth = formBindEntry.getValue();
					temList.add(bindAuth);
				}

			}
		}
		List<FormReportBean> list =new ArrayList<FormReportBean>();
		// A report is kept when its delete flag is null or equals the enabled value.
		if(Strings.isNotEmpty(reportList)){
			for (FormReportBean formReportBean : reportList) {
				Integer deleteFlag = formReportBean.getReportDefinition().getDeleteFlag();
				if(deleteFlag==null || ReportDefinition.DELETE_FLAG_ENABLE.equals(deleteFlag)){
					list.add(formReportBean);
				}
			}
		}
		
		mav.addObject("formBean", fb);
		mav.addObject("temList", temList);
		// An empty query list is passed as null. The report test uses the unfiltered list, so if
		// every report is filtered out the page gets an empty list rather than null.
		mav.addObject("queryList", queryList.size() == 0 ? null : queryList);
		mav.addObject("reportList", reportList.size() == 0 ? null : list);
		mav.addObject("formType", formType);

		mav.addObject("formname", fb.getFormName());
		mav.addObject("formnewname", formnewname);
		// Compares the form's use flag with the prepare-form key.
		mav.addObject("isPrepareForm", fb.getUseFlag() == Enums.FormUseFlagEnum.prepareForm.getKey());
		mav.addObject("formId", fb.getId());

		mav.addObject("actionForm", ReqUtil.getString(request, "actionForm"));
		mav.addObject("actionUrl", ReqUtil.getString(request, "actionUrl"));
		return mav;
	}

	/**
	 * 关联表单设置
	 * 
	 */
	public ModelAndView setRelationForm(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Shows the relation-form dialog for one field of the editing form, prefilled from that
		// field's existing relation when it targets a form.
		ModelAndView mav = new ModelAndView("ctp/form/design/fieldDesign/setRelationForm");
		mav.addObject("hasBizPlugin",""+AppContext.hasPlugin("formBiz"));
		// isCanChange defaults to "true" when the parameter is absent.
		String isCanChange = request.getParameter("isCanChange") == null?"true":request.getParameter("isCanChange");
		mav.addObject("isCanChange", isCanChange);
		FormBean formBean = formManager.getEditingForm();
		if (formBean != null) {
			mav.addObject("formBean", formBean);
			mav.addObject("hasRepeatTable", !(formBean.getSubTableBean() == null || formBean.getSubTableBean().size() <= 0));
			
			String fieldName = request.getParameter("fieldName");
			// RelationForceDelete is a map from field name to a setting. Only the value "on"
			// becomes relationDelRepeatTableData 1; anything else gives 0.
			Object objTem = formBean.getExtraMap().get("RelationForceDelete"); 
			String relationDelRepeatTableData = null;
			if(objTem instanceof Map){
				Map<String,String> relationMap =(Map<String,String>)objTem;
				relationDelRepeatTableData = relationMap.get(fieldName);
			}
			
			if (Strings.isNotBlank(fieldName)) {
				FormFieldBean ffb = formBean.getFieldBeanByName(fieldName);
				if (ffb != null) {
					mav.addObject("fromField", ffb);
					Map<String, String> formObj = new HashMap<String, String>();
					formObj.put("toFieldName", fieldName);
					FormRelation fr = ffb.getFormRelation();
					// The relation details are filled only for the three form-relation attribute
					// types and only when the target form is in the cache.
					if (null != fr && null != fr.getToRelationObj() && null != fr.getToRelationAttrType() && 
							(fr.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.form_relation_field.getKey() || 
							fr.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.form_relation_flow.getKey() || fr.getToRelationAttrType() == FormRelationEnums.ToRelationAttrType.form_relation_formContent.getKey())) {
						Long formId = fr.getToRelationObj();
						FormBean fb = formCacheManager.getForm(formId);
						if (null != fb) {
							mav.addObject("relForm", fb);
							mav.addObject("toRelationAttr", formFieldDesignManager.getRelationFormField(formId));
							formObj.put("relFormId", "" + fb.getId());
							formObj.put("relFormName", "" + fb.getFormName());
							// The user and system entries both carry the relation's view select
							// type.
							formObj.put("user", "" + fr.getViewSelectType());
							formObj.put("system", "" + fr.getViewSelectType());
							// These switches are normalized to 0 or 1. A null or 0 view type gives
							// 0 and any other value 1; synchronization follows the same rule; a
							// null or 1 showView gives 1 and anything else 0.
							formObj.put("viewType", "" + ((fr.getViewType()==null || fr.getViewType()==0)?0:1));
							formObj.put("refreshRelation", ""	+ ((fr.getSybchronized()==null || fr.getSybchronized()==0)?0:1));
							formObj.put("showView", ""+ ((fr.getShowView()==null || fr.getShowView()==1)?1:0));
							formObj.put("relationDelRepeatTableData", "" + ("on".equals(relationDelRepeatTableData)?1:0));
							formObj.put("refInputAttr", ""+fr.getToRelationAttr());
							mav.addObject("refInputAttr", ""+fr.getToRelationAttr());

							formObj.put("viewConditionId", fr.getViewConditionId() == null ? "" : "" + fr.getViewConditionId());
							String formula="";
							// A formula string already stored on the relation wins. Otherwise the
							// view condition id, if any, is loaded as a formula bean and its
							// display form is used.
							if(fr.getExtraAttr("formulaStr")==null){
								if(fr.getViewConditionId() != null){
									FormFormulaBean formulab = formCacheManager.loadFormFormulaBean(formBean, fr.getViewConditionId());
									if (formulab != null) {
										formula=formulab.getFormulaForDisplay();
									}
								}	
							}else{
								formula=(String)fr.getExtraAttr("formulaStr");
							}
							if(Strings.isNotBlank(formula)){
								// For the system select type, the formula is sent as condition
								// JSON; for any other type, it is sent as plain text.
								if(fr.getViewSelectType()==FormRelationEnums.ViewSelectType.system.getKey()){
									mav.addObject("formulaJson", FormUtil.getConditionJson(formula));
								}else{
									mav.addObject("formulaStr",formula);
								}
								
							}
						}
					}
					// ffrtable is set for any field that exists. Without a matching relation it
					// holds only toFieldName.
					request.setAttribute("ffrtable", formObj);
				}

			}
		}
		return mav;
	}

	/**
	 * 关联表单配置
	 * 
	 */
	public ModelAndView relationFormList(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Lists the form categories of the current user's account for the relation-form picker.
		ModelAndView modelAndView = new ModelAndView("ctp/form/design/fieldDesign/relationFormList");

		List<CtpTemplateCategory> formTemplateCategorys = formManager.getFormCategoryListByMyAccount();// 获得本单位表单的分类

		modelAndView.addObject("formTemplateCategorys", formTemplateCategorys);
		return modelAndView;
	}

	/**
	 * 从外部添加字段或者删除字段后修改内部表单信息
	 * 
	 */
	public ModelAndView changeFormField(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Applies an uploaded InfoPath template to a cached form. It renames fields, adds new
		// ones, stores the rebuilt form as the editing form and redirects to the design page. The
		// noequalvalue and addvalue parameters must be present; an empty string means none.
		Map params = ParamUtil.getJsonParams();
		// An empty formId becomes -1, which the cache does not return a form for, so the method
		// goes straight to the redirect.
		long formId = "".equals(params.get("formId")) ? -1 : Long.parseLong(params.get("formId") + "");

		FormBean fb = formCacheManager.getForm(formId);
		if (fb != null) {
			// Works on a clone, with its own copy of the relation map, so the cached bean stays as
			// it was until addEditForm replaces the editing form.
			FormBean fBean = (FormBean) fb.clone();
			copyExtraMap4Relation(fb,fBean);
			fBean.setEditFlag(1);

			long fileId = "".equals(params.get("fileId")) ? -1 : Long.parseLong(params.get("fileId") + "");
			if (fileId == -1) {
				throw new BusinessException(ResourceUtil.getString("form.fielddesign.cantfindfileid"));
			}

			File file = fileManager.getFile(fileId, DateUtil.currentDate());

			try {

				Map<String, String> ht_edit = new LinkedHashMap<String, String>();
				Map<String, String> ht_new = new LinkedHashMap<String, String>();
				List<String> newFieldList = new ArrayList<String>();
				// 先处理名称不一致的字段
				String noequalvalue = (String) params.get("noequalvalue");
				if (!"".equals(noequalvalue)) {
					String[] str1 = noequalvalue.split(",");
					for (int j = 0; j < str1.length; j++) {
						String field = str1[j].substring(str1[j].indexOf("/") + 1);
						String oldfield = field.substring(field.indexOf("↗") + 1);
						String newfield = field.substring(0, field.indexOf("↗"));
						ht_edit.put(newfield, oldfield);
					}
				}

				// 再在处理新增字段
				String addvalue = (String) params.get("addvalue");
				if (!"".equals(addvalue)) {
					String[] str1 = addvalue.split(",");
					for (int j = 0; j < str1.length; j++) {
						String field = str1[j].substring(str1[j].indexOf("↗") + 1);
						String table = str1[j].substring(0, str1[j].indexOf("↗"));
						newFieldList.add(field);
						ht_new.put(field, table);
					}
				}

				// Parses the uploaded XSN and lets getFormBeanByEdit build the replacement form
				// from the clone and the two maps.
				InfopathManager im = new InfopathManager();
				im.setFileManager(fileManager);
				im.setRootPath(request.getContextPath());
				InfoPathObject xsf = im.parseXSN(file);
				FormBean fb_new = im.getFormBeanByEdit(xsf, fBean, ht_edit, ht_new);// 核心方法，生成替换后模板的信息。

				// 重新设置infopath模板信息
				fileManager.getV3XFile(fileId);

				// The extra attribute must already hold a list, because the InfoPath resource for
				// the uploaded file is appended to it.
				List<FormResource> resourceList = (List<FormResource>) fb_new.getExtraAttr("infoPathResource");
				FormResource fr = new FormResource();
				fr.setId(fileId);
				fr.setFormId(fb_new.getId());
				fr.setResourceName("name.xsn");
				fr.setPropertyType(Enums.FormResourcePropertyTypeEnum.InfoPath.getKey());
				fr.setPropertyName("name.xsn");
				fr.setContent("name.xsn");
				resourceList.add(fr);

				fb_new.putExtraAttr("infoPathResource", resourceList);
				// baseInfo reads this list to skip the stored-data check for these fields.
				fb_new.putExtraAttr("newFieldList", newFieldList);
				// The permission config of the cached form is attached to the clone fBean.
				FormPermissionConfig formPermissionConfig = formPermissionConfigManager.getConfigByFormId(fb.getId());
				fBean.setFormPermissionConfig(formPermissionConfig);
				// After this call, getEditingForm returns fb_new, which is the form baseInfo
				// renders after the redirect.
				formManager.addEditForm(fb_new);// 将更新后的模板放入缓存中，相当于将缓存重新初始化。
			} catch (BusinessException e) {
				LOGGER.error(e.getMessage(), e);
				throw e;
			}
		}
		// The redirect is committed here, so the method returns null instead of a view. It runs
		// even when no form was found.
		response.sendRedirect(formDesignManager.getDesignUrl(request.getContextPath())+Functions.csrfSuffix());
		return null;
	}
	// Copies the RelationForceDelete entries into a new HashMap on the target bean, so changes
	// made through the clone's map do not reach the original. If the attribute is absent or not a
	// Map, nothing is copied.
	private void copyExtraMap4Relation(FormBean oldFormBean, FormBean newFormBean) {
		//复制FormBean中ExtraMap中的部分属性
		Object objTem = oldFormBean.getExtraAttr("RelationForceDelete");
		if(objTem instanceof Map){
			Map<String, String> newFieldMap = new HashMap<String,String>();
			Map<String, String> oldFieldMap = (Map<String, String>)objTem;
			Iterator<Entry<String, String>> it = oldFieldMap.entrySet().iterator();
			while(it.hasNext()){
				Entry<String, String> fieldNode = it.next();
				newFieldMap.put(fieldNode.getKey(), fieldNode.getValue());
			}
			newFormBean.getExtraMap().put("RelationForceDelete", newFieldMap);
		}
	}

	// Compares the fields of an uploaded InfoPath file with the cached form. It returns matched,
	// removed and new fields, with errorsign "error" or "false".
	public ModelAndView datamatch(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String directry = "";
		List newtablefieldlst = null;
		List tablefieldlst = null;
		ModelAndView mav = new ModelAndView("ctp/form/design/fieldDesign/changeFormField");
		List<Matchdata> newlist = new ArrayList<Matchdata>();
		List matchlist = new ArrayList();// 名称相同的字段。
		List delelist = new ArrayList();// 名称不存在的字段。
		FormBean fBean = null;

		try {

			long formId = ReqUtil.getLong(request, "formId", -1);

			FormBean fb = formCacheManager.getForm(formId);

			if (fb != null) {

				// The clone is cached under the current user id before any parsing, so it becomes
				// that user's editing copy even if a later step fails.
				fBean = (FormBean) fb.clone();
				fBean.setEditFlag(1);
				Long userId = AppContext.currentUserId();
				copyExtraMap4Relation(fb,fBean);
				formCacheManager.addFormBean(userId, fBean);
			}

			// Any exception in the block, including a missing file id or a form that is not in the
			// cache, ends in the same error view through the outer catch.
			long fileId = ReqUtil.getLong(request, "fileId", -1);

			InfopathManager im = new InfopathManager();
			if (fileId == -1) {
				throw new BusinessException(ResourceUtil.getString("form.fielddesign.cantfindfileid"));
			}

			File file = fileManager.getFile(fileId, DateUtil.currentDate());

			InfoPathObject xsf;
			try {
				xsf = im.parseXSN(file);
			} catch (BusinessException e) {
				LOGGER.error(e.getMessage(), e);
				throw e;
			}
			InfoPath_xsd xsd = xsf.getIntoxsd();
			List masterlst = xsd.getMasternamelst();
			List slave = xsd.getSlavelst();
			xsd.getNamespace();
			List newtablst = xsd.getTablst();
			String tablst = fb.getMasterTableBean().getTableName();
			// The first returned field's table is taken as the master table. Fields of any other
			// table are treated as detail-table fields.
			newtablefieldlst = im.parsenewName(masterlst, slave, tablst, newtablst);

			List newmasterlst = new ArrayList();
			List newslavelst = new ArrayList();
			String tablename = null;
			String mastername = null;
			
			Map<String, String> groupSubTableNameMap = InfopathUtil.getGroupSubTableNameMap(formId, formCacheManager);
			// 原表单的主表和明细表信息
			List oldmasterlst = fb.getMasterTableBean().getFields();
			List oldmasterlst1 = new ArrayList();
			List oldslavelst = fb.getSubTableBean();
			List oldslavelst1 = new ArrayList();
			// Master entries are stored as table↗field. A detail table's display name is turned
			// into its stored table name, and the group sub-table map is the fallback when the
			// display name is not found, so keys match the old form's owner table names.
			for (int i = 0; i < newtablefieldlst.size(); i++) {
				FormFieldBean tem = (FormFieldBean) newtablefieldlst.get(i);
				String table = tem.getOwnerTableName();
				String field = tem.getName();
				if (i == 0) {
					tablename = table;
					mastername = table;
				}
				if (mastername.equals(table)) {
					newmasterlst.add(table + "↗" + field);
				}
				if (!tablename.equals(table)) {
					FormTableBean ftb = fb.getTableByTableDisplay(table);
					if (ftb != null) {
						table = ftb.getTableName();
					} else {
						// 如果扩展的表单是分组的表单，分组的表单设置主表的 被打包成分组表单之后会出现表名未能找到的错误，此处增加获取分组表单名称的逻辑
						table = groupSubTableNameMap.get(table);
					}
					newslavelst.add(table + "↗" + field);
				}
			}
			// 匹配主表字段
			for (int i = 0; i < oldmasterlst.size(); i++) {
				FormFieldBean match = (FormFieldBean) oldmasterlst.get(i);
				String tabname = match.getOwnerTableName();
				String fiename = match.getDisplay();
				Matchdata obj = new Matchdata();// 用来存储字段信息。
				if (newmasterlst.contains(tabname + "↗" + fiename)) {
					obj.setValue(fiename);
					obj.setTableName(tabname);
					matchlist.add(obj);
				} else {
					obj.setValue(fiename);
					obj.setTableName(tabname);
					delelist.add(obj);// 存储该字段。
				}
				oldmasterlst1.add(tabname + "↗" + fiename);
			}
			// 匹配明细表字段
			for (int i = 0; i < oldslavelst.size(); i++) {
				FormTableBean ftb = (FormTableBean) oldslavelst.get(i);
				List list = ftb.getFields();
				for (int j = 0; j < list.size(); j++) {
					FormFieldBean match = (FormFieldBean) list.get(j);
					String tabname = match.getOwnerTableName();
					String fiename = match.getDisplay();
					Matchdata obj = new Matchdata();
					if (newslavelst.contains(tabname + "↗" + fiename)) {
						obj.setValue(fiename);
						obj.setTableName(tabname);
						matchlist.add(obj);
					} else {
						obj.setValue(fiename);
						obj.setTableName(tabname);
						delelist.add(obj);
					}
					oldslavelst1.add(tabname + "↗" + fiename);
				}
			}

			// New keys that are absent from the old key list become new fields. Each is split back
			// into its table and field through StringUtils.
			for (int k = 0; k < newmasterlst.size(); k++) {

				Object newcreate = newmasterlst.get(k);
				Matchdata obj = new Matchdata();
				if (!oldmasterlst1.contains(newcreate)) {
					String matchs = (String) newcreate;
					String tabname = StringUtils.AddTableName(matchs);
					String fiename = StringUtils.AddFieldName(matchs);
					obj.setValue(fiename);
					obj.setTableName(tabname);
					newlist.add(obj);
				}
			}
			// 明细表新增字段
			for (int i = 0; i < newslavelst.size(); i++) {
				Object match = newslavelst.get(i);
				Matchdata obj = new Matchdata();
				if (!oldslavelst1.contains(match)) {
					String matchs = (String) match;
					String tabname = StringUtils.AddTableName(matchs);
					String fiename = StringUtils.AddFieldName(matchs);
					obj.setValue(fiename);
					obj.setTableName(tabname);
					newlist.add(obj);
				}
			}
			//判断新增字段是否与系统变量重名，或存在仅大小写不同的重名
			
			boolean hasFlag = false;
			boolean caseFlag = false;
			for(int i=0;i<newlist.size();i++)
			{
				Matchdata obj = newlist.get(i);
				if(FormulaUtil.isSystemVarByText(obj.getValue()))
				{
					hasFlag = true;
					break;
				}
				for(int j=newlist.size()-1;j>i;j--)
				{
					
					Matchdata tObj = newlist.get(j);
					if(obj.getValue().equalsIgnoreCase(tObj.getValue()))
					{
						caseFlag = true;
						break;
					}
				}
				if(caseFlag)
				{
					break;
				}
			}
			// Both failures produce the same error view with the three lists, so the page shows
			// the conflict without saving.
			if(hasFlag)
			{
				List retlst = new ArrayList();
				mav.addObject("errorsign","error");
				mav.addObject("selefieldlst", matchlist);
				mav.addObject("newselelst",newlist);
				mav.addObject("deleselelst",delelist);
				return mav;
			}
			if(caseFlag)
			{
				List retlst = new ArrayList();
				mav.addObject("errorsign","error");
				mav.addObject("selefieldlst", matchlist);
				mav.addObject("newselelst",newlist);
				mav.addObject("deleselelst",delelist);
				return mav;
			}

		} catch (Exception e) {
			mav.addObject("errorsign","error");
			mav.addObject("selefieldlst", matchlist);
			mav.addObject("newselelst",newlist);
			mav.addObject("deleselelst",delelist);
			return mav;
		}
		// Reached only when every check passed; errorsign "false" tells the page the match
		// succeeded.
		mav.addObject("selefieldlst", matchlist);
		mav.addObject("newselelst",newlist);
		mav.addObject("deleselelst",delelist);
		mav.addObject("errorsign","false");
		return mav;
	}

	public ModelAndView setOwner(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Offers the members of the current account who hold the FormAdmin role as owner choices.
		ModelAndView mav = new ModelAndView("ctp/form/design/fieldDesign/setOwner");
		mav.addObject("formAdminList",
				orgManager.getMembersByRole(AppContext.currentAccountId(), Role_NAME.FormAdmin.name()));
		return mav;
	}

	/**
	 * 唯一性标识实现
	 * 
	 */
	public ModelAndView formUniqueMarkedSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Opens the unique-field setup page with a fixed subTableSize of 6.
		ModelAndView mav = new ModelAndView("ctp/form/design/fieldDesign/uniqueMarkedSet");
		mav.addObject("subTableSize", 6);
		return mav;
	}

	/**
	 * 获取公式设置页面。
	 * 
	 */
	public ModelAndView formulaAdvanceSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Passes fieldType, formId and receiverId from the request to the formula page as they
		// are.
		ModelAndView mav = new ModelAndView("ctp/form/design/fieldDesign/advanceSet");
		mav.addObject("fieldType", request.getParameter("fieldType"));
		mav.addObject("formId", request.getParameter("formId"));
		mav.addObject("receiverId", request.getParameter("receiverId"));
		return mav;
	}

	/**
	 * 设置自定义特殊控件
	 * 
	 */
	public ModelAndView setCustomControl(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Lists the custom field extensions the page may offer, filtered by formType, along with
		// the current extension of the named field.
		ModelAndView mav = new ModelAndView("ctp/form/design/fieldDesign/designCustomControl");
		Map<String, FormFieldExtendBean> allExtendBeans = FormFieldCustomExtendUtil.getAllExtendBeans();
		Map<String, FormFieldExtendBean> showExtendBeans = new HashMap<String, FormFieldExtendBean>();
		
		String _formType = request.getParameter("formType"); 
		// When formType is not "5": key 351000 is shown only when formType is "1" and it is
		// enabled, key 34999 is never shown, and every other key is shown when enabled. An empty
		// extension map leaves allCustomExtend unset.
		if(!"5".equals(_formType)){
			if (!allExtendBeans.isEmpty()){
				// 定制菜单过滤 
				Set<String> keySet = allExtendBeans.keySet();
				for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
					String _key = it.next();
					if("351000".equals(_key) || "34999".equals(_key)){
						if("1".equals(_formType) && "351000".equals(_key) && allExtendBeans.get(_key).getCustomManager().isEnabled()){
							showExtendBeans.put(_key, allExtendBeans.get(_key));
						}
					}else if(allExtendBeans.get(_key).getCustomManager().isEnabled()){
						showExtendBeans.put(_key, allExtendBeans.get(_key));
					}
				}
				mav.addObject("allCustomExtend", showExtendBeans);
			}
		}else{
			// When formType is "5": all extensions are shown when there is only one. With more
			// than one, only an enabled 34999 remains, and the map may end up empty.
			mav.addObject("allCustomExtend", allExtendBeans);
			//角色定制
			if (allExtendBeans.size() > 1) {//字段扩展类型只有1种的情况下，不需要过滤
				Map<String, FormFieldExtendBean> roleExtendBeans = new HashMap<String, FormFieldExtendBean>();
				Set<String> roleKey = allExtendBeans.keySet();
				for (Iterator<String> it = roleKey.iterator(); it.hasNext();) {
					String _key = it.next();
					if ("34999".equals(_key)) {
						if (allExtendBeans.get(_key).getCustomManager().isEnabled()) {
							roleExtendBeans.put(_key, allExtendBeans.get(_key));
						}
					}
				}
				mav.addObject("allCustomExtend", roleExtendBeans);
			}
		}
		// Requires an editing form that contains the named field.
		FormBean formBean = formManager.getEditingForm();
		String fieldName = request.getParameter("fieldName");
		FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName);
		FormFieldExtendBean fieldExtendBean = formFieldBean.getFormFieldExtend();
		Map<String,String> formObj = new HashMap<String,String>();
		// The key and extendParam are sent only when the field has an extension, with a blank
		// parameter sent as an empty string. fieldName is always sent.
		if(fieldExtendBean != null){
			formObj.put("key", fieldExtendBean.getKey());
			String extendParam = fieldExtendBean.getExtendParam();
			if(Strings.isNotBlank(extendParam)){
				formObj.put("extendParam", extendParam);
			}else{
				formObj.put("extendParam", "");
			}
		}
		formObj.put("fieldName", fieldName);
		mav.addObject("fieldExtend", formObj);
		return mav;
	}

	/**
	 * 流程处理意见字段格式的设置窗口
	 * 
	 */
	public ModelAndView setFlowdealoptionFormat(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Offers every deal-option type. hasSetted tells the page whether a format string came
		// with the request.
		ModelAndView mav = new ModelAndView("ctp/form/design/fieldDesign/setFlowdealoptionsFormat");
		String formatStr = request.getParameter("formatStr");
		List<FlowDealOptionsType> opinionTypes = new ArrayList<FlowDealOptionsType>();
		for (FlowDealOptionsType entity : FlowDealOptionsType.values()) {
			opinionTypes.add(entity);
		}
		mav.addObject("formatStr", formatStr);
		mav.addObject("hasSetted", Strings.isNotBlank(formatStr));
		mav.addObject("opinionTypes", opinionTypes);
		return mav;
	}

	/**
	 * 打开取数关系设置窗口，如果step==2则直接打开数据关系设置
	 * 
	 */
	public ModelAndView subTableRelationSet(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Opens the sub-table relation page. With step "2" and an editing form, it switches to the
		// data-relation view and sends the field lists of the named source and target tables.
		ModelAndView mav = new ModelAndView("ctp/form/design/fieldDesign/subTableRelationSet");
		String step = request.getParameter("step");
		FormBean fb = formManager.getEditingForm();
		if ("2".equals(step) && fb != null) {
			mav = new ModelAndView("ctp/form/design/fieldDesign/dataRelationSet");
			String fromSub = request.getParameter("fromSub");
			String toSub = request.getParameter("toSub");
			mav.addObject("fromSub", fromSub);
			mav.addObject("toSub", toSub);
			FormTableBean fromTable = fb.getTableByTableName(fromSub);
			FormTableBean toTable = fb.getTableByTableName(toSub);
			mav.addObject("fromFieldList", fromTable.getFields());
			mav.addObject("toFieldList", toTable.getFields());
		}
		// The list of detail tables goes to whichever view was chosen, whenever an editing form
		// exists.
		if(fb!=null){
			mav.addObject("subTables", fb.getSubTableBean());
		}
		return mav;
	}
	/**
	 * 高级校验规则设置
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView advanceCheckRuleSet(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Passes only the form id through to the advanced check-rule page.
		ModelAndView mav = new ModelAndView("ctp/form/design/fieldDesign/advanceCheckRuleSet");
		mav.addObject("formId", request.getParameter("formId"));
		return mav;
	}
	
	// These accessors are the injection points for the managers the handlers above use. Several
	// managers have only setters.
	public FormManager getFormManager() {
		return formManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public FileManager getFileManager() {
		return fileManager;
	}

	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	public FormFieldDesignManager getFormFieldDesignManager() {
		return formFieldDesignManager;
	}

	public void setFormFieldDesignManager(FormFieldDesignManager formFieldDesignManager) {
		this.formFieldDesignManager = formFieldDesignManager;
	}

	public FormCacheManager getFormCacheManager() {
		return formCacheManager;
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public TemplateManager getTemplateManager() {
		return templateManager;
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public void setEnumManagerNew(EnumManager enumManagerNew) {
		this.enumManagerNew = enumManagerNew;
	}

	public WorkflowApiManager getWapi() {
		return wapi;
	}

	public void setWapi(WorkflowApiManager wapi) {
		this.wapi = wapi;
	}

	public FormRelationManager getFormRelationManager() {
		return formRelationManager;
	}

	public void setFormRelationManager(FormRelationManager formRelationManager) {
		this.formRelationManager = formRelationManager;
	}

	public DeeDesignManager getDeeDesignManager() {
		return deeDesignManager;
	}

	public void setDeeDesignManager(DeeDesignManager deeDesignManager) {
		this.deeDesignManager = deeDesignManager;
	}

	public void setFormDesignManager(FormDesignManager formDesignManager) {
		this.formDesignManager = formDesignManager;
	}

	public AttachmentManager getAttachmentManager() {
		return attachmentManager;
	}

	public void setAttachmentManager(AttachmentManager attachmentManager) {
		this.attachmentManager = attachmentManager;
	}

	public void setFormPermissionConfigManager(FormPermissionConfigManager formPermissionConfigManager) {
		this.formPermissionConfigManager = formPermissionConfigManager;
	}
    public void setEdocApi(EdocApi edocApi) {
        this.edocApi = edocApi;
    }
}
