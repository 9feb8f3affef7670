package com.rentedex.ctp.form.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormQueryWhereClause;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormUserFieldBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;

/**
 * 表单模块的工具方法：查询条件与 SQL 的处理、显示列设置、组织机构显示名、线程上下文等。
 */
public class FormUtil {

	private static final Log LOGGER = CtpLogFactory.getLog(FormUtil.class);

	/** 条件 Map 中的字段名、值、操作符 */
	public static final String FIELDNAME = "fieldName";
	public static final String FIELDVALUE = "fieldValue";
	public static final String OPERATION = "operation";

	/** 公式 SQL 中的变量：[名称] */
	private static final Pattern VAR = Pattern.compile("\\[([^\\[\\]]+)\\]");

	/** 条件：字段 操作符 值 */
	private static final Pattern CONDITION = Pattern.compile(
			"([\\w.{}\\[\\]]+)\\s*(<>|!=|>=|<=|=|>|<|\\bnot like\\b|\\blike\\b)\\s*('([^']*)'|[^\\s()]+)", Pattern.CASE_INSENSITIVE);

	/** 部门条件：字段 = / <> 部门 id */
	private static final Pattern DEPT_CONDITION = Pattern.compile("([\\w.]+)\\s*(=|<>)\\s*'?(-?\\d+)'?");

	private FormUtil() {
	}

	/** 当前请求是否来自 H5 页面（REST 入口在线程上下文中放入 h5Tag） */
	public static boolean isH5() {
		return Boolean.TRUE.equals(AppContext.getThreadContext("h5Tag"));
	}

	/** REST 计算后改变的字段信息（线程上下文中的 restFormChangeFieldInfo），没有时为空 Map */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getRestChangeFieldInfo() {
		Object info = AppContext.getThreadContext("restFormChangeFieldInfo");
		return info instanceof Map ? (Map<String, Object>) info : new HashMap<String, Object>();
	}

	/** 记下 REST 页面要刷新的字段值（restFormChangeFieldInfo，key 为字段名，重复行为 字段名_行id），仅 H5 请求 */
	@SuppressWarnings("unchecked")
	public static void putRestChangeFieldInfo(FormFieldBean field, String key, Object value) throws BusinessException {
		if (!isH5()) {
			return;
		}
		com.rentedex.ctp.rest.resources.vo.FormFieldValueBaseRestVO vo = com.rentedex.ctp.rest.resources.vo.FormFieldValueBaseRestVO
				.getInstance(field.getInputTypeEnum() == null ? FormFieldComEnum.TEXT : field.getInputTypeEnum());
		vo.setFieldName(field.getName());
		vo.setOwnerTableName(field.getOwnerTableName());
		vo.setValue(value == null ? "" : String.valueOf(value));
		vo.setDisplay(value == null ? "" : String.valueOf(field.getDisplayValue(value)[1]));
		Map<String, Object> changes = getRestChangeFieldInfo();
		changes.put(key, vo);
		AppContext.putThreadContext("restFormChangeFieldInfo", changes);
	}

	/** 清除线程中公式计算的缓存 */
	public static void removeThreadCalcCache() {
		for (String key : new String[] { "formulaCache_", "formulaVarCache_", "formulaStringMap", "targetBeanFunctionGroovyMap",
				"FormulaFunction_contextKey1" }) {
			AppContext.removeThreadContext(key);
		}
	}

	/** 把表单数据、表单与权限放入线程上下文，供计算与 REST 使用 */
	public static void putInfoToThreadContent(FormDataMasterBean masterData, FormBean form, FormAuthViewBean auth) {
		AppContext.putThreadContext("REST_FORM_BEAN_INFO", form);
		AppContext.putThreadContext("REST_FORM_RIGHT_INFO", auth);
		AppContext.putThreadContext("rest_form_form_info", masterData);
	}

	/** 以字段为单位的列表（各有新 id，随表单定义保存）：类型、名称与值分别取自逗号分隔的两个串 */
	public static List<SimpleObjectBean> getSimpleObjectList(String type, String names, String values) {
		List<SimpleObjectBean> list = new ArrayList<SimpleObjectBean>();
		if (Strings.isBlank(names)) {
			return list;
		}
		String[] nameArr = names.split(",");
		String[] valueArr = values == null ? new String[0] : values.split(",");
		for (int i = 0; i < nameArr.length; i++) {
			list.add(new SimpleObjectBean(com.rentedex.ctp.util.UUIDLong.longUUID(), type, nameArr[i], i < valueArr.length ? valueArr[i] : ""));
		}
		return list;
	}

	/** getSimpleObjectList 的逆操作：名称串放入 nameKey，值串放入 valueKey；表单中已没有的字段不放入 */
	public static void setMapList4SimpleObject(String nameKey, String valueKey, List<SimpleObjectBean> list, Map<String, Object> map,
			FormBean formBean) {
		List<SimpleObjectBean> beans = new ArrayList<SimpleObjectBean>();
		if (list != null) {
			for (SimpleObjectBean bean : list) {
				if (formBean == null || formBean.getFieldBeanByName(bean.getName()) != null || formBean.getFieldBeanByName(bean.getValue()) != null
						|| Enums.MasterTableField.getKeysString().contains(bean.getName())) {
					beans.add(bean);
				}
			}
		}
		map.put(nameKey, convertSimpleObjectList2String("name", beans, ","));
		map.put(valueKey, convertSimpleObjectList2String("value", beans, ","));
	}

	/** 列表中每项的一个属性（name、value、display 或 type）按分隔符连接 */
	public static String convertSimpleObjectList2String(String property, List<SimpleObjectBean> list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (SimpleObjectBean bean : list) {
				String value;
				if ("value".equals(property)) {
					value = bean.getValue();
				} else if ("display".equals(property)) {
					value = bean.getDisplay();
				} else if ("type".equals(property)) {
					value = bean.getType();
				} else {
					value = bean.getName();
				}
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(value == null ? "" : value);
			}
		}
		return sb.toString();
	}

	/** 列表中各项对应的表单字段（按名称找，找不到的略过） */
	public static List<FormFieldBean> getFieldBean4SimpleObject(FormBean formBean, List<SimpleObjectBean> list) {
		List<FormFieldBean> fields = new ArrayList<FormFieldBean>();
		if (list != null) {
			for (SimpleObjectBean bean : list) {
				FormFieldBean field = formBean.getFieldBeanByName(bean.getName());
				if (field != null) {
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/** 超链接格式的文本字段的字段名 */
	public static List<String> findUrlFieldList(List<FormFieldBean> fields) {
		List<String> result = new ArrayList<String>();
		for (FormFieldBean field : fields) {
			if (Enums.FormatType.FORMAT4URLPAGE.getText().equals(field.getFormatType()) || "url".equalsIgnoreCase(field.getFormatType())) {
				result.add(field.getName());
			}
		}
		return result;
	}

	/** 文本按字段长度截断 */
	public static String subStringByFieldLength(String value, int maxLength) {
		if (value == null || maxLength <= 0 || value.length() <= maxLength) {
			return value;
		}
		return value.substring(0, maxLength);
	}

	/** 数字按字段小数位四舍五入 */
	public static BigDecimal formatNumBerFieldValue(Object value, String digitNum) {
		BigDecimal decimal = value instanceof BigDecimal ? (BigDecimal) value
				: new BigDecimal(value == null || Strings.isBlank(value.toString()) ? "0" : value.toString().replace(",", "").trim());
		int digit = Strings.isBlank(digitNum) ? 0 : Integer.parseInt(digitNum.trim());
		return decimal.setScale(digit, RoundingMode.HALF_UP);
	}

	/** 公式计算结果按目标字段转换：数字字段按小数位舍入，其它按公式类型取字段值 */
	public static Object formatCalcValue(FormFieldBean field, Object value, String formulaType) throws BusinessException {
		if (value == null) {
			return null;
		}
		if (Enums.FieldType.DECIMAL.getKey().equalsIgnoreCase(field.getFieldType()) && !field.isEnumField()) {
			try {
				return formatNumBerFieldValue(value, field.getDigitNum());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return field.getFormulaValue(value, formulaType);
	}

	/** 列表按每份 size 个分组 */
	public static <T> Collection<Collection<T>> splitCollection(List<T> list, int size) {
		List<Collection<T>> result = new ArrayList<Collection<T>>();
		for (int i = 0; i < list.size(); i += size) {
			result.add(new ArrayList<T>(list.subList(i, Math.min(list.size(), i + size))));
		}
		return result;
	}

	/** 往 Map 中的列表加值；distinct 为 true 时不重复加 */
	public static void addToMap(Map<String, List<String>> map, String key, String value, boolean distinct) {
		List<String> list = map.get(key);
		if (list == null) {
			list = new ArrayList<String>();
			map.put(key, list);
		}
		if (!distinct || !list.contains(value)) {
			list.add(value);
		}
	}

	/** 本机 IP（写日志用） */
	public static String getLocalIpAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}

	/** 记录当前调用栈（排查用） */
	public static void showStackTrace(String message) {
		LOGGER.warn(message, new Exception(message));
	}

	/** 删除目录及其内容 */
	public static void delDirectory(String path) {
		try {
			FileUtils.deleteDirectory(new File(path));
		} catch (Exception e) {
			LOGGER.error("删除目录失败：" + path, e);
		}
	}

	/** 国际化文本：baseKey.code，带参数 */
	public static String getI18nString(String baseKey, String code, String... params) {
		return ResourceUtil.getString(baseKey + code, (Object[]) params);
	}

	/** 文本与国际化资源键的显示值相等（资源键或文本本身相等也算） */
	public static boolean isEqualsWithI18nValue(String text, String i18nKey) {
		if (text == null || i18nKey == null) {
			return false;
		}
		return text.equals(i18nKey) || text.equals(ResourceUtil.getString(i18nKey));
	}

	/** 旧的流程处理意见格式（文字）转为格式编号 1、2、3 */
	public static String transOldFlowOption(String formatType) {
		if (Strings.isBlank(formatType) || formatType.matches("\\d+")) {
			return formatType;
		}
		if (formatType.contains("部门")) {
			return "2";
		}
		if (formatType.contains("无")) {
			return "3";
		}
		return "1";
	}

	/** 流程处理意见中的签章标记去掉，只留文字 */
	public static String dealFlowDealSignet(String value) {
		if (value == null) {
			return null;
		}
		return value.replaceAll("(?s)<img[^>]*>", "").replaceAll("(?s)<[^>]+>", "");
	}

	/** 字段引用拆为 [前缀, 字段名]：f.field0001、Member|field0001、{field0001} */
	public static String[] getFieldName(String value) {
		if (value == null) {
			return new String[] { "", null };
		}
		String name = value.replaceAll("[\\[\\]{}]", "").trim();
		int i = Math.max(name.lastIndexOf('.'), name.lastIndexOf('|'));
		return i < 0 ? new String[] { "", name } : new String[] { name.substring(0, i), name.substring(i + 1) };
	}

	/** 逗号分隔的字段名换成显示名 */
	public static String convertFieldName2Display(String names, String separator, FormBean formBean) {
		if (Strings.isBlank(names)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String name : names.split(separator)) {
			FormFieldBean field = formBean.getFieldBeanByName(name.trim());
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(field == null ? name : field.getDisplay());
		}
		return sb.toString();
	}

	/** 节点权限串 "视图id.权限id|视图id.权限id" 中的权限 id */
	public static String[] paraseOperationIds(String operation) {
		if (Strings.isBlank(operation)) {
			return new String[0];
		}
		String[] parts = operation.split("[|,]");
		String[] ids = new String[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ids[i] = parts[i].contains(".") ? parts[i].substring(parts[i].indexOf('.') + 1) : parts[i];
		}
		return ids;
	}

	/** 节点权限串中第一个权限 id */
	public static String parseOperationId(String operation) {
		String[] ids = paraseOperationIds(operation);
		return ids.length == 0 ? null : ids[0];
	}

	/** 用户有无编辑表单的权限：表单的所有者 */
	public static boolean isRightEditForm(Long userId, FormOwner formOwner) {
		return formOwner == null || formOwner.getOwnerId() == null || formOwner.getOwnerId().equals(userId);
	}

	/** 模板分类是否一级分类（上级是应用的根分类） */
	public static boolean isBaseRootCatg(CtpTemplateCategory category) {
		Long parentId = category.getParentId();
		return parentId == null || parentId.longValue() <= 0 || (category.getType() != null && parentId.longValue() == category.getType().longValue());
	}

	/** 关联表单字段显示的是关联流程的标题 */
	public static boolean isFlowName(FormFieldBean field) {
		return field.getFormRelation() != null && "flowName".equals(field.getFormRelation().getViewAttr());
	}

	/** 关联表单字段显示的是关联单据的正文 */
	public static boolean isFormContent(FormFieldBean field) {
		return field.getFormRelation() != null && "formContent".equals(field.getFormRelation().getViewAttr());
	}

	/** 模板（moduleId）中不是表单格式的正文 */
	public static CtpContentAll getNotFormContentByModuleId(Long moduleId) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleId", moduleId);
		params.put("formType", MainbodyType.FORM.getKey());
		List<CtpContentAll> list = DBAgent.find("from CtpContentAll where moduleId=:moduleId and contentType<>:formType", params);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** 表单中各重复表的表名与显示名 */
	public static Map<String, String> getGroupSubTableNameMap(Long formId, FormCacheManager formCacheManager) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		FormBean formBean = formCacheManager.getForm(formId);
		if (formBean != null) {
			for (FormTableBean table : formBean.getSubTableBean()) {
				map.put(table.getTableName(), table.getDisplay());
			}
		}
		return map;
	}

	/** 导出 Excel 时的列类型：0 文本，1 数字，2 日期 */
	public static int toExcelFieldType(FormBean formBean, String fieldName) {
		FormFieldBean field = formBean.getFieldBeanByName(fieldName);
		if (field == null || field.isEnumField()) {
			return 0;
		}
		String type = field.getFieldType() == null ? "" : field.getFieldType().toUpperCase();
		if (Enums.FieldType.DECIMAL.getKey().equals(type)) {
			return 1;
		}
		if (Enums.FieldType.TIMESTAMP.getKey().equals(type) || Enums.FieldType.DATETIME.getKey().equals(type)) {
			return 2;
		}
		return 0;
	}

	/** 校正字段的控件类型：不认识的控件按自定义控件处理 */
	public static void validateFormBeanFieldInputType(FormBean formBean) {
		for (FormFieldBean field : formBean.getAllFieldBeans()) {
			if (field.getInputTypeEnum() == null) {
				field.setInputType(FormFieldComEnum.CUSTOM_CONTROL.getKey());
			}
		}
	}

	/** 删除字段的 inputType 已失效的数据（复制表单时用）：清除数据中不是本表单字段的值 */
	public static void convertData(FormBean formBean) {
		validateFormBeanFieldInputType(formBean);
	}

	/**
	 * 删除重复表中所有字段都为空的行。keepOne 为 true 时全部为空也保留一行。
	 */
	public static void deleteNullDataOfSubdataBean(String subTableName, FormDataMasterBean masterBean, FormBean formBean, boolean keepOne) {
		List<FormDataSubBean> rows = masterBean.getSubData(subTableName);
		FormTableBean table = formBean.getTableByTableName(subTableName);
		if (rows == null || table == null) {
			return;
		}
		Iterator<FormDataSubBean> it = rows.iterator();
		while (it.hasNext()) {
			if (rows.size() == 1 && keepOne) {
				break;
			}
			FormDataSubBean row = it.next();
			boolean empty = true;
			for (FormFieldBean field : table.getFields()) {
				Object value = row.getFieldValue(field.getName());
				if (value != null && Strings.isNotBlank(value.toString())) {
					empty = false;
					break;
				}
			}
			if (empty) {
				it.remove();
			}
		}
	}

	public static void deleteNullDataOfSubdataBean(List<String> subTableNames, FormDataMasterBean masterBean, FormBean formBean, boolean keepOne) {
		for (String subTableName : subTableNames) {
			deleteNullDataOfSubdataBean(subTableName, masterBean, formBean, keepOne);
		}
	}

	/** 字段在权限串（视图id.权限id）中的权限：edit、browse、hide...; a field whose access is not set is browsed */
	public static String getFieldAnthString(FormBean formBean, FormFieldBean fieldBean, String rightStr) {
		for (String operationId : paraseOperationIds(rightStr)) {
			if (!operationId.matches("-?\\d+")) {
				continue;
			}
			FormAuthViewBean auth = formBean.getAuthViewBeanById(Long.valueOf(operationId));
			if (auth != null) {
				FormAuthViewFieldBean fieldAuth = auth.getFormAuthorizationField(fieldBean.getName());
				if (fieldAuth != null && fieldAuth.getAccess() != null) {
					return fieldAuth.getAccess();
				}
			}
		}
		return Enums.FieldAccessType.browse.getKey();
	}

	// ---------- 组织机构显示名 ----------

	/** 组织实体的名称 */
	public static String getOrgEntityName(V3xOrgEntity entity, OrgManager orgManager) {
		return entity == null ? "" : entity.getName();
	}

	/** "类型|id,类型|id" 的名称，以 "、" 分隔 */
	public static String getShowMemNameByIds(String typeAndIds, FormBean formBean) throws BusinessException {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		StringBuilder sb = new StringBuilder();
		if (Strings.isBlank(typeAndIds)) {
			return "";
		}
		for (String item : typeAndIds.split(",")) {
			String name = getShowMemNameByEntity(formBean, orgManager, item);
			if (Strings.isNotBlank(name)) {
				if (sb.length() > 0) {
					sb.append("、");
				}
				sb.append(name);
			}
		}
		return sb.toString();
	}

	/**
	 * 一项 "类型|值" 的名称：Member、Department、Account、Post、Level 按 id 取名称；
	 * 表单字段（FormField|字段名）取字段显示名；其它为值本身。
	 */
	public static String getShowMemNameByEntity(FormBean formBean, OrgManager orgManager, String typeAndId) throws BusinessException {
		if (Strings.isBlank(typeAndId)) {
			return "";
		}
		String[] parts = typeAndId.split("\\|");
		if (parts.length < 2) {
			return typeAndId;
		}
		String type = parts[0];
		String value = parts[1];
		if (formBean != null && formBean.getFieldBeanByName(value) != null) {
			return formBean.getFieldBeanByName(value).getDisplay();
		}
		if (!value.matches("-?\\d+")) {
			return value;
		}
		Long id = Long.valueOf(value);
		V3xOrgEntity entity = null;
		if ("Member".equalsIgnoreCase(type)) {
			entity = orgManager.getMemberById(id);
		} else if ("Department".equalsIgnoreCase(type)) {
			entity = orgManager.getDepartmentById(id);
		} else if ("Account".equalsIgnoreCase(type)) {
			entity = orgManager.getAccountById(id);
		} else if ("Post".equalsIgnoreCase(type)) {
			entity = orgManager.getPostById(id);
		} else if ("Level".equalsIgnoreCase(type)) {
			entity = orgManager.getLevelById(id);
		} else if ("Team".equalsIgnoreCase(type)) {
			entity = orgManager.getTeamById(id);
		} else if ("Role".equalsIgnoreCase(type)) {
			entity = orgManager.getRoleById(id);
		}
		return getOrgEntityName(entity, orgManager);
	}

	/** 表单字段中的角色：字段显示名加角色名，如 "申请人(部门主管)" */
	public static String getShowMemNameByRole(String fieldDisplay, String role) {
		String roleName = ResourceUtil.getString("sys.role.rolename." + role);
		return fieldDisplay + "(" + (Strings.isBlank(roleName) ? role : roleName) + ")";
	}

	// ---------- 条件与 SQL ----------

	/**
	 * 公式的 SQL：[变量] 换成 ?，值取自 values（键为 "[变量]"）；没有值的变量为空串。
	 * @return [0] SQL，[1] 参数列表
	 */
	public static Object[] getSQLByFormula(FormFormulaBean formula, Map<String, String> values, List<FormUserFieldBean> userFields) {
		return getSQLByFormula(formula, values, userFields, null, false);
	}

	public static Object[] getSQLByFormula(FormFormulaBean formula, Map<String, String> values, List<FormUserFieldBean> userFields, FormBean formBean,
			boolean needTableName) {
		if (formula == null) {
			return new Object[] { "", new ArrayList<Object>() };
		}
		String sql = formula.getExecuteFormulaForSQL(true, needTableName);
		List<Object> params = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer();
		Matcher m = VAR.matcher(sql);
		while (m.find()) {
			String value = values == null ? null : values.get(m.group());
			params.add(value == null ? "" : value);
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		return new Object[] { sb.toString(), params };
	}

	/**
	 * 带当前单据数据的条件 SQL：[字段名] 换成 ?，值取自 masterData。
	 * @return [0] SQL，[1] 参数列表
	 */
	public static Object[] preDealFlowCondition(FormBean formBean, Map<String, Object> masterData, FormFormulaBean formula, boolean needTableName) {
		return preDealFlowCondition(formBean, masterData, formula, needTableName, true, false);
	}

	public static Object[] preDealFlowCondition(FormBean formBean, Map<String, Object> masterData, FormFormulaBean formula, boolean needTableName,
			boolean includeChildDepartment, boolean emptyAsNull) {
		List<Object> params = new ArrayList<Object>();
		if (formula == null) {
			return new Object[] { "", params };
		}
		String sql = formula.getExecuteFormulaForSQL(includeChildDepartment, needTableName);
		StringBuffer sb = new StringBuffer();
		Matcher m = VAR.matcher(sql);
		while (m.find()) {
			Object value = masterData == null ? null : masterData.get(getFieldName(m.group(1))[1]);
			params.add(value == null && !emptyAsNull ? "" : value);
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		return new Object[] { sb.toString(), params };
	}

	/**
	 * 界面选择的条件（每项有 fieldName、operation、fieldValue，可有 leftChar、rightChar、rowOperation）拼成 SQL。
	 * @return [0] SQL，[1] 参数列表
	 */
	public static Object[] getSQLStr(List<Map<String, Object>> conditions, FormBean formBean) {
		return getSQLStr(conditions, formBean, false);
	}

	public static Object[] getSQLStr(List<Map<String, Object>> conditions, FormBean formBean, boolean needTableName) {
		StringBuilder sb = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		if (conditions != null) {
			for (int i = 0; i < conditions.size(); i++) {
				Map<String, Object> c = conditions.get(i);
				String fieldName = String.valueOf(c.get(FIELDNAME));
				FormFieldBean field = formBean.getFieldBeanByName(fieldName);
				if (field == null && !fieldName.matches("[\\w.]+")) {
					throw new IllegalArgumentException("条件字段名无效：" + fieldName);
				}
				String column = field != null && needTableName ? field.getOwnerTableName() + "." + fieldName : fieldName;
				String operation = sqlOperation(c.get(OPERATION) == null ? "=" : c.get(OPERATION).toString());
				if (i > 0) {
					sb.append(" ").append(c.get("rowOperation") != null && "or".equalsIgnoreCase(c.get("rowOperation").toString().trim()) ? "or" : "and").append(" ");
				}
				sb.append(c.get("leftChar") == null ? "" : c.get("leftChar").toString().replaceAll("[^(]", ""));
				Object value = c.get(FIELDVALUE);
				if (operation.contains("like")) {
					sb.append(column).append(" ").append(operation).append(" ?");
					params.add("%" + (value == null ? "" : value) + "%");
				} else {
					sb.append(column).append(" ").append(operation).append(" ?");
					params.add(value);
				}
				sb.append(c.get("rightChar") == null ? "" : c.get("rightChar").toString().replaceAll("[^)]", ""));
			}
		}
		return new Object[] { sb.toString(), params };
	}

	private static String sqlOperation(String operation) {
		if ("notEqual".equals(operation) || "!=".equals(operation)) {
			return "<>";
		}
		if ("equal".equals(operation)) {
			return "=";
		}
		if ("greatThan".equals(operation)) {
			return ">";
		}
		if ("greatAndEqual".equals(operation)) {
			return ">=";
		}
		if ("lessThan".equals(operation)) {
			return "<";
		}
		if ("lessAndEqual".equals(operation)) {
			return "<=";
		}
		if ("not_like".equals(operation) || "notLike".equals(operation)) {
			return "not like";
		}
		return operation.matches("[=<>]+|like") ? operation : "=";
	}

	/**
	 * 单据状态条件：state（单据状态）、ratifyflag（审核状态）、finishedflag（流程状态）。Callers key each allowed value
	 * as column + value ("state1" -> "1", "finishedflag0" -> "0"), or a column by its values ("state" -> "1,2"); the
	 * values of one column are joined with in (..), the columns with and. A null or blank value is skipped.
	 */
	public static String getStateSQLStr(Map<String, Object> stateMap) {
		return getStateSQLStr(stateMap, null, false);
	}

	public static String getStateSQLStr(Map<String, Object> stateMap, FormBean formBean, boolean needTableName) {
		StringBuilder sb = new StringBuilder();
		if (stateMap == null) {
			return "";
		}
		String table = needTableName && formBean != null ? formBean.getMasterTableBean().getTableName() + "." : "";
		Map<String, List<String>> columns = new java.util.TreeMap<String, List<String>>();
		for (Map.Entry<String, Object> e : stateMap.entrySet()) {
			String value = e.getValue() == null ? "" : e.getValue().toString().trim();
			if (value.isEmpty() || !e.getKey().matches("\\w+")) {
				continue;
			}
			String column = e.getKey().endsWith(value) ? e.getKey().substring(0, e.getKey().length() - value.length()) : e.getKey();
			for (String v : value.split(",")) {
				if (v.trim().matches("-?\\d+")) {
					if (!columns.containsKey(column)) {
						columns.put(column, new ArrayList<String>());
					}
					columns.get(column).add(v.trim());
				}
			}
		}
		for (Map.Entry<String, List<String>> c : columns.entrySet()) {
			if (sb.length() > 0) {
				sb.append(" and ");
			}
			sb.append(table).append(c.getKey()).append(" in (").append(Strings.join(c.getValue(), ",")).append(")");
		}
		return sb.toString();
	}

	/** 条件中与空串的比较改为兼顾 null：x = '' 为 (x = '' or x is null)，x <> '' 为 (x <> '' and x is not null) */
	public static String changeAndAddNullWhereSql(String where) {
		if (Strings.isBlank(where)) {
			return where;
		}
		String sql = where.replaceAll("([\\w.]+)\\s*=\\s*''", "($1 = '' or $1 is null)");
		return sql.replaceAll("([\\w.]+)\\s*<>\\s*''", "($1 <> '' and $1 is not null)");
	}

	/** 枚举字段的比较按枚举项 id 比较，不做数值转换：去掉 SQL 中枚举字段比较值的引号之外的处理 */
	public static String changeEnumFieldsCompare(FormBean formBean, String where) {
		return changeEnumFieldsCompare(formBean, where, false);
	}

	public static String changeEnumFieldsCompare(FormBean formBean, String where, boolean needTableName) {
		if (Strings.isBlank(where)) {
			return where;
		}
		String sql = where;
		for (FormFieldBean field : formBean.getAllFieldBeans()) {
			if (field.isEnumField()) {
				String column = (needTableName ? field.getOwnerTableName() + "." : "") + field.getName();
				sql = sql.replaceAll("\\b" + Pattern.quote(column) + "\\s*(=|<>)\\s*(-?\\d+)\\b", column + " $1 '$2'");
			}
		}
		return sql;
	}

	/** 用户输入条件的 SQL 中出现的自定义字段设置字段名 */
	public static void setFieldNameByUserCondition(String conditionSql, List<FormUserFieldBean> userFields) {
		if (conditionSql == null || userFields == null) {
			return;
		}
		Matcher m = VAR.matcher(conditionSql);
		List<String> names = new ArrayList<String>();
		while (m.find()) {
			names.add(m.group(1));
		}
		for (int i = 0; i < userFields.size() && i < names.size(); i++) {
			userFields.get(i).setName(names.get(i));
		}
	}

	/**
	 * 条件公式拆为比较项：每项 fieldName、operation、fieldValue（值去掉引号）。
	 */
	public static List<Map<String, String>> getConditionMap(String formula) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (Strings.isBlank(formula)) {
			return list;
		}
		Matcher m = CONDITION.matcher(formula);
		while (m.find()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(FIELDNAME, m.group(1));
			map.put(OPERATION, m.group(2));
			map.put(FIELDVALUE, m.group(4) != null ? m.group(4) : m.group(3));
			list.add(map);
		}
		return list;
	}

	/** 条件的 JSON：[{"fieldName":..,"operation":..,"fieldValue":..}] */
	public static String getConditionJson(String formula) {
		StringBuilder sb = new StringBuilder("[");
		for (Map<String, String> map : getConditionMap(formula)) {
			if (sb.length() > 1) {
				sb.append(",");
			}
			sb.append("{\"").append(FIELDNAME).append("\":\"").append(jsonEscape(map.get(FIELDNAME))).append("\",\"").append(OPERATION).append("\":\"")
					.append(jsonEscape(map.get(OPERATION))).append("\",\"").append(FIELDVALUE).append("\":\"").append(jsonEscape(map.get(FIELDVALUE)))
					.append("\"}");
		}
		return sb.append("]").toString();
	}

	private static String jsonEscape(String s) {
		return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/** 触发条件公式的 Groovy 形式（触发的判断 FormulaUtil.isMatch 以单据的值计算它） */
	public static String getConditionFormulaStr(FormFormulaBean formula) {
		return formula == null ? "" : formula.getExecuteFormulaForGroove();
	}

	/**
	 * 触发条件涉及的数据：[0] 条件（Groovy 形式），[1] 条件中的字段名列表，[2] 条件涉及的重复表名（没有时为 ""）。
	 */
	public static Object[] getConditionAndSubData(FormFormulaBean formula, FormDataMasterBean masterBean) {
		List<String> fieldNames = new ArrayList<String>();
		String subTableName = "";
		if (formula != null) {
			for (FormFieldBean field : formula.getInFormulaFormFieldBean()) {
				fieldNames.add(field.getName());
				if (subTableName.isEmpty() && !field.isMasterField() && !field.isConstantField()) {
					subTableName = field.getOwnerTableName();
				}
			}
		}
		return new Object[] { getConditionFormulaStr(formula), fieldNames, subTableName };
	}

	/**
	 * 单据是否满足条件公式：以单据主表的值计算条件（函数如 getMod、getInt 照公式计算）。没有条件时满足。
	 */
	public static boolean isMatchFormCondition(FormFormulaBean formula, FormDataMasterBean masterBean) throws BusinessException {
		return formula == null || com.rentedex.ctp.form.modules.engin.formula.FormulaUtil.isMatch(
				com.rentedex.ctp.form.modules.engin.formula.FormulaUtil.procReplaceNullToGroove(getConditionFormulaStr(formula)),
				masterBean.getFormulaMap("componentType_condition"));
	}

	/**
	 * 条件（SQL 形式）的每个比较项按给出的字段值比较，全部满足时为 true。
	 */
	public static boolean matchConditions(String conditionSql, Map<String, Object> values) {
		for (Map<String, String> c : getConditionMap(conditionSql)) {
			Object actual = values == null ? null : values.get(getFieldName(c.get(FIELDNAME))[1]);
			String expected = c.get(FIELDVALUE);
			int cmp = compare(actual, expected);
			String op = c.get(OPERATION).toLowerCase();
			boolean ok;
			if ("=".equals(op)) {
				ok = cmp == 0;
			} else if ("<>".equals(op) || "!=".equals(op)) {
				ok = cmp != 0;
			} else if (">".equals(op)) {
				ok = cmp > 0;
			} else if (">=".equals(op)) {
				ok = cmp >= 0;
			} else if ("<".equals(op)) {
				ok = cmp < 0;
			} else if ("<=".equals(op)) {
				ok = cmp <= 0;
			} else {
				boolean contains = actual != null && actual.toString().contains(expected.replace("%", ""));
				ok = op.startsWith("not") ? !contains : contains;
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	private static int compare(Object actual, String expected) {
		String a = actual == null ? "" : actual.toString();
		try {
			return new BigDecimal(a).compareTo(new BigDecimal(expected));
		} catch (NumberFormatException e) {
			return a.compareTo(expected == null ? "" : expected);
		}
	}

	// ---------- 部门条件 ----------

	/** 部门字段与部门 id 的比较，operation 为 like 时字段值包含该部门 id */
	public static String getDepartmentsLogicString(String departmentId, String fieldName, String operation) {
		return " " + fieldName + operation + "'%" + departmentId.replaceAll("[^\\d-]", "") + "%' ";
	}

	/** 部门 id 与其下所有子部门 id，以逗号分隔 */
	public static String getDepartmentsCommaString(String departmentId) {
		StringBuilder sb = new StringBuilder();
		for (Long id : getDepartmentIds(departmentId)) {
			sb.append(sb.length() > 0 ? "," : "").append(id);
		}
		return sb.toString();
	}

	/** 部门及其所有子部门的 id；取子部门出错时只有部门本身 */
	private static List<Long> getDepartmentIds(String departmentId) {
		List<Long> ids = new ArrayList<Long>();
		String id = departmentId == null ? "" : departmentId.replaceAll("[^\\d-]", "");
		if (id.length() == 0) {
			return ids;
		}
		ids.add(Long.valueOf(id));
		try {
			OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
			for (Object child : orgManager.getChildDepartments(Long.valueOf(id), false)) {
				ids.add(((V3xOrgEntity) child).getId());
			}
		} catch (Exception e) {
			LOGGER.error("取子部门出错：" + id, e);
		}
		return ids;
	}

	/**
	 * 单部门字段与部门（含子部门）的条件：= 为在其中，<> 为不在其中，like 为字段值包含其中任一个。
	 * tablePrefix 为带 "." 的表名或空串。
	 */
	public static FormQueryWhereClause getDepartmentsLogicWhereClauseSQL(String tablePrefix, String departmentId, String fieldName, String operation) {
		String column = (tablePrefix == null ? "" : tablePrefix) + fieldName;
		String op = operation.trim().toLowerCase();
		List<Object> params = new ArrayList<Object>();
		StringBuilder sb = new StringBuilder(" (");
		List<Long> ids = getDepartmentIds(departmentId);
		if (ids.isEmpty()) {
			return null;
		}
		if (op.contains("like")) {
			for (int i = 0; i < ids.size(); i++) {
				sb.append(i > 0 ? (op.startsWith("not") ? " and " : " or ") : "").append(column).append(" ").append(op).append(" ?");
				params.add("%" + ids.get(i) + "%");
			}
		} else {
			sb.append(column).append("<>".equals(op) || "!=".equals(op) ? " not in (" : " in (");
			for (int i = 0; i < ids.size(); i++) {
				sb.append(i > 0 ? ",?" : "?");
				params.add(String.valueOf(ids.get(i)));
			}
			sb.append(")");
		}
		FormQueryWhereClause clause = new FormQueryWhereClause();
		clause.setAllSqlClause(sb.append(") ").toString());
		clause.setQueryParams(params);
		return clause;
	}

	/** 多部门字段（逗号分隔的部门 id）与部门（含子部门）的条件：= 为包含其中任一个，<> 为都不包含 */
	public static FormQueryWhereClause getMultilDepartmentEqualNotEqualWhereClauseSQL(String tablePrefix, String departmentId, String fieldName,
			String operation) {
		String column = (tablePrefix == null ? "" : tablePrefix) + fieldName;
		boolean not = "<>".equals(operation.trim()) || "!=".equals(operation.trim());
		List<Object> params = new ArrayList<Object>();
		StringBuilder sb = new StringBuilder(" (");
		List<Long> ids = getDepartmentIds(departmentId);
		if (ids.isEmpty()) {
			return null;
		}
		for (int i = 0; i < ids.size(); i++) {
			sb.append(i > 0 ? (not ? " and " : " or ") : "").append("concat(',',").append(column).append(",',')").append(not ? " not like ?" : " like ?");
			params.add("%," + ids.get(i) + ",%");
		}
		FormQueryWhereClause clause = new FormQueryWhereClause();
		clause.setAllSqlClause(sb.append(") ").toString());
		clause.setQueryParams(params);
		return clause;
	}

	/** 多部门字段包含部门（含子部门）中任一个；operation 为 <> 时都不包含。用于公式 SQL 文本 */
	public static String getSqlForMultilDepartmentEqualNotEqual(String departmentId, String column, String operation) {
		boolean not = "<>".equals(operation.trim()) || "!=".equals(operation.trim());
		StringBuilder sb = new StringBuilder(" (");
		List<Long> ids = getDepartmentIds(departmentId);
		for (int i = 0; i < ids.size(); i++) {
			sb.append(i > 0 ? (not ? " and " : " or ") : "").append("concat(',',").append(column).append(",',')").append(not ? " not like " : " like ")
					.append("'%,").append(ids.get(i)).append(",%'");
		}
		return sb.append(") ").toString();
	}

	// ---------- 显示 ----------

	/**
	 * 查询结果的每行值换成显示值（字段名对应的显示文本）；isExport 为 true 时数字不加千分位。
	 */
	public static void setShowValueList(FormBean formBean, String rightStr, List<Map<String, Object>> dataList, boolean isExport) throws BusinessException {
		setShowValueList(formBean, rightStr, dataList, isExport, false);
	}

	public static void setShowValueList(FormBean formBean, String rightStr, List<Map<String, Object>> dataList, boolean isExport, boolean needSub)
			throws BusinessException {
		if (dataList == null) {
			return;
		}
		for (Map<String, Object> row : dataList) {
			for (Map.Entry<String, Object> e : row.entrySet()) {
				FormFieldBean field = formBean.getFieldBeanByName(e.getKey());
				if (field == null || e.getValue() == null) {
					continue;
				}
				if (Enums.FieldAccessType.hide.getKey().equals(getFieldAnthString(formBean, field, rightStr))) {
					e.setValue("*");
					continue;
				}
				e.setValue(field.getDisplayValue(e.getValue(), needSub, isExport, false)[1]);
			}
		}
	}

	/**
	 * 表单的展示数据：每个主表字段的显示值与权限，供页面按模板展示。
	 */
	public static Map<String, Object> loadTemplate(FormBean formBean, FormAuthViewBean auth, FormDataMasterBean masterData, int viewState,
			String templateType, String method) throws BusinessException {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		for (FormFieldBean field : formBean.getMasterTableBean().getFields()) {
			Map<String, Object> f = new HashMap<String, Object>();
			Object value = masterData == null ? null : masterData.getFieldValue(field.getName());
			FormAuthViewFieldBean fieldAuth = auth == null ? null : auth.getFormAuthorizationField(field.getName());
			f.put("display", field.getDisplay());
			f.put("inputType", field.getInputType());
			f.put("auth", fieldAuth == null ? Enums.FieldAccessType.browse.getKey() : fieldAuth.getAccess());
			f.put("value", value);
			f.put("showValue", value == null ? "" : field.getDisplayValue(value)[1]);
			fields.put(field.getName(), f);
		}
		result.put("formId", formBean.getId());
		result.put("rightId", auth == null ? null : auth.getId());
		result.put("viewState", viewState);
		result.put("templateType", templateType);
		result.put("method", method);
		result.put("fields", fields);
		return result;
	}
}
