/*
 * Holds one form view permission: access settings per field, operation flags per table,
 * conditional per-field entries, and a tree of child permissions kept in an active map and a
 * deleted map. Changes to form structure, such as adding a table, removing fields or tables, or
 * renaming a table, are applied to this bean and then repeated on every child in both maps so they
 * stay aligned with the base. Serialization for the database and for export walks the same maps
 * and recurses into children through getJsonObj4Db. setDefaultAuth fills blank field access from
 * the permission type and pushes the result down to active children and conditional entries. Both
 * clone variants rebuild every map from copied entries.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.cap4.form.util.Enums.FieldAccessType;
import com.rentedex.cap4.form.util.Enums.FormType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * 表单高级权限
 */
public class FormAuthViewBean extends BasePO {
	private static final long serialVersionUID = 5173908699787183486L;

	private static final Log LOGGER = CtpLogFactory.getLog(FormAuthViewBean.class);

	/**
	 * Id of the view this permission belongs to; getViewBean resolves it against a FormBean.
	 */
	private long formViewId;

	private String name;

	private String fileName;

	/**
	 * Key parsed by Enums.FormAuthorizationType.getEnumByKey in setDefaultValue, where the add,
	 * update and show cases choose the default access.
	 */
	private String type;

	/**
	 * Field access entries keyed by field name. Insertion order is kept, so the JSON lists and
	 * getFormAuthorizationFieldList return fields in the order they were added.
	 */
	private Map<String, FormAuthViewFieldBean> fields = new LinkedHashMap<String, FormAuthViewFieldBean>();

	/**
	 * Lists of conditional field entries, keyed by field name. Each entry carries its own
	 * condition. These are used as the condition source when advanceAuthType is 1.
	 */
	private Map<String, List<FormAuthViewFieldBean>> fieldConditionAuths = new LinkedHashMap<String, List<FormAuthViewFieldBean>>();

	/**
	 * Table flags keyed by name. Subtable keys are "my:" plus the table display name.
	 * getSubTableAuth and removeFormAuthorizationTable add that prefix themselves, while allowAdd,
	 * allowDelete and hasOperation use the key exactly as given.
	 */
	private Map<String, FormAuthorizationTableBean> tables = new LinkedHashMap<String, FormAuthorizationTableBean>();

	/**
	 * Condition under which this permission applies. When it is null, toJSON writes conditionId -1
	 * and the db/export maps write 0.
	 */
	private FormConditionActionBean formConditionActionBean;

	/**
	 * Active child permissions keyed by id.
	 */
	private Map<Long, FormAuthViewBean> auths = new LinkedHashMap<>();

	/**
	 * Child permissions marked deleted. They are still serialized and still receive table and
	 * field structure changes.
	 */
	private Map<Long, FormAuthViewBean> deleteHighAuths = new LinkedHashMap<>();

	/**
	 * A parentId of 0 marks a base permission; see isBaseAuth.
	 */
	private Long parentId = 0l; // 该权限的父的id

	/**
	 * Can also be switched on by the FORM_AUTH_DELETE_FLAG extra attribute; see isDelete.
	 */
	private boolean delete = false; // 是否被删除
	
	private boolean defaultAuth = false; // 是否是默认权限

	private boolean containInitNull = false;

	/**
	 * -1 by default. Only the value 1 makes isApartSetAuth true, which switches
	 * getFormConditionActionBeanList to read conditions from fieldConditionAuths.
	 */
	private int advanceAuthType = -1;
	
	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	@Override
	public String toJSON() {
		// Builds JSON for the client. id and parentId are unboxed with longValue, so both must be
		// non-null. Only active children are included as conditionFormAuthViews; deleted ones are
		// left out.
		DataContainer dc = new DataContainer();
		dc.add("id", id.longValue());
		dc.add("formViewId", formViewId);
		dc.add("name", name);
		dc.add("type", type);
		dc.add("conditionId", formConditionActionBean == null ? -1l : formConditionActionBean.getConditionId().longValue());
		dc.add("parentId", parentId.longValue());
		dc.add("advanceAuthType", advanceAuthType);
		dc.add("formAuthorizationFields",
				this.getFormAuthorizationFieldList());
		dc.add("formAuthorizationTables",
				this.getFormAuthorizationTableList());
		dc.add("conditionFormAuthViews",
				this.getConditionFormAuthViewBeanList());
		return dc.getJson();
	}

	/**
	 * 权限值转json对象，用于存db
	 */
	public Map<String, Object> getJsonObj4Db() {
		// Uses the same key set as getJson4export but keeps raw ids. The delete value comes from
		// isDelete, so the extra-attribute flag counts. Children from both auths and
		// deleteHighAuths are serialized recursively.
		Map<String, Object> authViewBeanObj = new HashMap<String, Object>();
		authViewBeanObj.put("id", id);
		authViewBeanObj.put("formViewId", formViewId);
		authViewBeanObj.put("name", name);
		authViewBeanObj.put("type", type);
		authViewBeanObj.put("parentId", parentId);
		authViewBeanObj.put("delete", this.isDelete());
		authViewBeanObj.put("defaultAuth", defaultAuth);
		authViewBeanObj.put("advanceAuthType", advanceAuthType);
		authViewBeanObj.put("fields", getFieldsJsonList());
		authViewBeanObj.put("fieldConditionAuths", getFieldConditionAuthJsonList());
		authViewBeanObj.put("tables", getTableAuthJsonList());

		// Writes the condition's own id (getId), not getConditionId as toJSON does, and writes 0
		// rather than -1 when there is no condition.
		authViewBeanObj.put("conditionId", formConditionActionBean == null ? 0l : formConditionActionBean.getId());
		authViewBeanObj.put("auths", getHighAuthJsonList());
		authViewBeanObj.put("deleteHighAuths", getDeleteAuthJsonList());
		return authViewBeanObj;
	}

	public Map<String, Object> getJson4export(BusinessDataBean businessDataBean) {
		Map<String, Object> operationMap = new HashMap<String, Object>();
		// Only this bean's id, formViewId and parentId are mapped through getRealId4Export and
		// turned into strings. Nested fields, tables and children use getJsonObj4Db, so their ids
		// stay unmapped.
		operationMap.put("id", businessDataBean.getRealId4Export(id) + "");
		operationMap.put("formViewId", businessDataBean.getRealId4Export(formViewId) +"");
		operationMap.put("name",name);
		operationMap.put("type", type);
		operationMap.put("parentId", businessDataBean.getRealId4Export(parentId) + "");
		operationMap.put("delete", this.isDelete());
		operationMap.put("defaultAuth", defaultAuth);
		operationMap.put("advanceAuthType", advanceAuthType);
		operationMap.put("fields", getFieldsJsonList());
		operationMap.put("fieldConditionAuths", getFieldConditionAuthJsonList());
		operationMap.put("tables", getTableAuthJsonList());
		operationMap.put("conditionId", formConditionActionBean == null ? 0l : formConditionActionBean.getId());
		operationMap.put("auths", getHighAuthJsonList());
		operationMap.put("deleteHighAuths", getDeleteAuthJsonList());
		return operationMap;
	}
	
	/* 字段权限集合直接转json对象 */
	private List<Map<String, Object>> getFieldsJsonList() {
		// One map per field entry, in insertion order.
		List<Map<String, Object>> fieldJsonList = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, FormAuthViewFieldBean> map : fields.entrySet()) {
			fieldJsonList.add(map.getValue().getJsonObj4Db());
		}
		return fieldJsonList;
	}
	
	/* 条件字段权限集合直接转json对象 */
	private List<Map<String, Object>> getFieldConditionAuthJsonList() {
		// Flattens every per-field list into one list. The order follows map insertion order
		// first, then the order within each list.
		List<Map<String, Object>> conditionAuthList = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<FormAuthViewFieldBean>> map : fieldConditionAuths.entrySet()) {
			for (FormAuthViewFieldBean tempBean : map.getValue()) {
				conditionAuthList.add(tempBean.getJsonObj4Db());
			}
		}
		return conditionAuthList;
	}

	/* 表格权限集合直接转json对象 */
	private List<Map<String, Object>> getTableAuthJsonList() {
		List<Map<String, Object>> tableAuthJsonList = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, FormAuthorizationTableBean> map : tables.entrySet()) {
			tableAuthJsonList.add(map.getValue().getJsonObj4Db());
		}
		return tableAuthJsonList;
	}
	

	/* 高级权限集合直接转json对象 */
	private List<Map<String, Object>> getHighAuthJsonList() {
		// Each child's getJsonObj4Db in turn serializes that child's own children, so the whole
		// subtree is written.
		List<Map<String, Object>> hignAuthJsonList = new ArrayList<Map<String, Object>>();
		for (Map.Entry<Long, FormAuthViewBean> map : auths.entrySet()) {
			hignAuthJsonList.add(map.getValue().getJsonObj4Db());
		}
		return hignAuthJsonList;
	}
	
	/* 已删除的高级权限集合直接转json对象 */
	private List<Map<String, Object>> getDeleteAuthJsonList() {
		List<Map<String, Object>> deleteAuthJsonList = new ArrayList<Map<String, Object>>();
		for (Map.Entry<Long, FormAuthViewBean> map : deleteHighAuths.entrySet()) {
			deleteAuthJsonList.add(map.getValue().getJsonObj4Db());
		}
		return deleteAuthJsonList;
	}

	/**
	 * 获取表单视图
	 * 
	 * @return FormViewBean 应用视图信息
	 */
	public FormViewBean getViewBean(FormBean formBean) {
		// Looks up the stored formViewId in the given form.
		return formBean.getFormView(formViewId);
	}

	public long getFormViewId() {
		return formViewId;
	}

	public void setFormViewId(long formViewId) {
		this.formViewId = formViewId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public boolean isDelete() {
		// A non-blank FORM_AUTH_DELETE_FLAG attribute sets the delete field to true. Clearing the
		// attribute later does not reset it. setAuths sets this attribute on children it moves to
		// deleteHighAuths.
		String deleteFlag = (String) this.getExtraAttr("FORM_AUTH_DELETE_FLAG");
		if(Strings.isNotBlank(deleteFlag)) {
			this.delete = true;
		}
		return delete;
	}

	/**
	 * 判断该权限中的子权限中是否有非空权限
	 * 
	 * @return
	 */
	public boolean hasNotNullableField() {
		// True if any of these is required: a field in fields that is not a line-number field, any
		// conditional entry for a field name present in fields, or any active child, checked
		// recursively. Conditional lists for names missing from fields are never looked at, and
		// deleted children are not consulted.
		boolean result = false;
		for (FormAuthViewFieldBean fvfb : fields.values()) {
			FormFieldBean thisFormFieldBean = fvfb.getFormFieldBean();
			boolean isLineNumber=false;
            // A field whose FormFieldBean is null is not treated as a line number, so its own
            // required flag still counts here.
            if(thisFormFieldBean!=null){
            	//流水号字段默认就是非空
            	if(FormFieldComEnum.LINE_NUMBER == thisFormFieldBean.getInputTypeEnum()){
            		isLineNumber=true;
            	}
            }
            if (fvfb.isNotNullable()&&!isLineNumber){
            	result = true;
    			// Leaves the field loop at once. The child loop below still runs but cannot change
    			// a true result.
    			break;
            }
			
			List<FormAuthViewFieldBean> tempSubAuths = fieldConditionAuths.get(fvfb.getFieldName());
			if (tempSubAuths != null) {
				// Conditional entries are checked even for line-number fields.
				for (FormAuthViewFieldBean a : tempSubAuths) {
					if (a.isNotNullable()) {
						result = true;
						// This break only leaves the inner list loop; the check after it leaves
						// the field loop.
						break;
					}
				}
			}
			if (result) {
				break;
			}
		}

		for (FormAuthViewBean favb : auths.values()) {
			if(favb.hasNotNullableField()) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * 获取该权限中的子权限中非空权限
	 * 
	 * @return
	 */
	public Set<String> notNullableField() {
		// Defaults to display labels rather than internal field names.
		return notNullableField(false);
	}

	/**
	 * 获取该权限中的子权限中非空权限
	 * 
	 * @param needFieldName
	 * @return
	 */
	public Set<String> notNullableField(boolean needFieldName) {
		// A set is used, so a field that is required both directly and through a condition is
		// added once. For example, field "field0001" displayed as "Amount" and required gives
		// {"Amount"}, or {"field0001"} when needFieldName is true.
		Set<String> result = new HashSet<>();
		for (FormAuthViewFieldBean fvfb : fields.values()) {
			FormFieldBean thisFormFieldBean = fvfb.getFormFieldBean();
			// Unlike hasNotNullableField, a field with no FormFieldBean is logged and skipped
			// entirely, including its conditional entries.
			if(thisFormFieldBean==null) {
				LOGGER.info("判断是否有必填字段时候字段为空了，字段name："+fvfb.getFieldName());
				continue;
			}
			boolean isLineNumber=false;
    		if(FormFieldComEnum.LINE_NUMBER == thisFormFieldBean.getInputTypeEnum()){
    			isLineNumber=true;
    		}
			if (fvfb.isNotNullable()&&!isLineNumber) {
				if(needFieldName) {
					result.add(thisFormFieldBean.getName());
				} else {
					result.add(thisFormFieldBean.getDisplay());
				}
			}

			// A required conditional entry reports the parent field's name or label. This applies
			// even to line-number fields.
			List<FormAuthViewFieldBean> tempSubAuths = fieldConditionAuths.get(fvfb.getFieldName());
			if (tempSubAuths != null) {
				for (FormAuthViewFieldBean a : tempSubAuths) {
					if (a.isNotNullable()) {
						if(needFieldName) {
							result.add(thisFormFieldBean.getName());
						} else {
							result.add(thisFormFieldBean.getDisplay());
						}						
					}
				}
			}
		}

		// Merges the results of active children recursively, using the same needFieldName.
		for (FormAuthViewBean favb : auths.values()) {
			result.addAll(favb.notNullableField(needFieldName));
		}

		return result;
	}

	public FormConditionActionBean getFormConditionActionBean() {
		return formConditionActionBean;
	}

	public void setFormConditionActionBean(FormConditionActionBean formConditionActionBean) {
		this.formConditionActionBean = formConditionActionBean;
	}

	/**
	 * 添加权限数据
	 * 
	 * @param fieldName
	 *            字段名称
	 * @param formAuthorizationFieldBean
	 *            权限信息
	 */
	public void addFormAuthorizationField(String fieldName, FormAuthViewFieldBean formAuthorizationFieldBean) {
		// Replaces any existing entry for the name. LinkedHashMap keeps the key's original
		// position when it is replaced.
		fields.put(fieldName, formAuthorizationFieldBean);
	}

	private void removeFormAuthorizationField(String fieldName) {
		fields.remove(fieldName);
	}

	/**
	 * 获取权限数据
	 * 
	 * @param fieldName
	 *            字段名称
	 * @return FormAuthorizationFieldBean 字段权限信息
	 */
	public FormAuthViewFieldBean getFormAuthorizationField(String fieldName) {
		// Does not read fields directly. The lookup is delegated to the formApi4Cap4 bean from
		// AppContext, with this bean and a null third argument. setDefaultValue treats a null
		// result as "no entry yet".
		FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
		return formApi4Cap4.getFormAuthorizationField(this, fieldName, null);
	}

	public Map<String, FormAuthViewFieldBean> getFields() {
		// Returns the live map, so callers' changes affect this bean.
		return fields;
	}
	
	public List<FormAuthViewFieldBean> getFormAuthorizationFieldList() {
		// A new list holding the field entries in insertion order; toJSON serializes it.
		List<FormAuthViewFieldBean> list = new ArrayList<FormAuthViewFieldBean>();
		Iterator<Map.Entry<String, FormAuthViewFieldBean>> iter = fields.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, FormAuthViewFieldBean> entry = iter.next();
			FormAuthViewFieldBean bean = entry.getValue();
			list.add(bean);
		}
		return list;
	}

	/**
	 * 新增表格权限
	 * 
	 * @param tableName
	 *            表名
	 * @param allowAdd
	 *            是否新增
	 * @param allowDelete
	 *            是否删除
	 */
	public void addFormAuthorizationTable(String tableName, boolean allowAdd, boolean allowDelete) {
		// The key is stored as given; subtable callers pass names that already carry "my:". Any
		// existing entry is replaced by a new bean built from only these two flags.
		tables.put(tableName, new FormAuthorizationTableBean(tableName, allowAdd, allowDelete));
	}

	/**
	 * 新增表格权限
	 * 
	 * @param tableName
	 *            表名
	 * @param add
	 *            是否新增
	 * @param copy
	 *            是否复制
	 * @param delete
	 *            是否删除
	 * @param deleteAll
	 *            是否全部删除
	 * @param importData
	 *            是否导入
	 * @param exportData
	 *            是否导出
	 */
	public void addFormAuthorizationTable(String tableName, boolean add, boolean copy, boolean delete,
			boolean deleteAll,boolean importData,boolean exportData) {
		// Takes the full flag set. clone and changeTableAuth use it to copy an entry exactly.
		tables.put(tableName, new FormAuthorizationTableBean(tableName, add, copy, delete, deleteAll,importData, exportData));
	}

	/**
	 * 用于新增表的时候，同时添加high视图权限
	 * @param tableName
	 * @param allowAdd
	 * @param allowDelete
	 */
	public void addFormAUthorizationTable4All(String tableName, boolean allowAdd, boolean allowDelete) {
		// Adds the table to this bean and to every child in both maps, so deleted children keep
		// the same table set as the base.
		this.addFormAuthorizationTable(tableName, allowAdd, allowDelete);
		for (Map.Entry<Long, FormAuthViewBean> temp : auths.entrySet()) {
			FormAuthViewBean tempAuth = temp.getValue();
			tempAuth.addFormAuthorizationTable(tableName, allowAdd, allowDelete);
		}
		for (Map.Entry<Long, FormAuthViewBean> temp : deleteHighAuths.entrySet()) {
			FormAuthViewBean tempAuth = temp.getValue();
			tempAuth.addFormAuthorizationTable(tableName, allowAdd, allowDelete);
		}
	}

	private void removeFormAuthorizationTable(String tableName) {
		// Adds the "my:" prefix itself, so callers pass the bare display name.
		tables.remove("my:" + tableName);
	}

	public boolean allowAdd(String tableName) {
		// Uses the key without a prefix, unlike getSubTableAuth. A missing table gives false.
		FormAuthorizationTableBean tableAuth = tables.get(tableName);
		if (null != tableAuth) {
			return tableAuth.add;
		}
		return false;
	}

	public boolean hasOperation(String tableName, String operation) {
		FormAuthorizationTableBean tableAuth = tables.get(tableName);
		if (null != tableAuth) {
			// operation must be a key whose value in the table bean's db map is a Boolean. The
			// cast result is unboxed to boolean on return.
			return (Boolean)tableAuth.getJsonObj4Db().get(operation);
		}
		return false;
	}
	
	public boolean allowDelete(String tableName) {
		FormAuthorizationTableBean tableAuth = tables.get(tableName);
		if (null != tableAuth) {
			return tableAuth.delete;
		}
		return false;
	}

	public FormAuthorizationTableBean getSubTableAuth(String tableName) {
		// Adds "my:", so the argument is the bare table display name.
		return tables.get("my:" + tableName);
	}

	public List<FormAuthorizationTableBean> getFormAuthorizationTableList() {
		List<FormAuthorizationTableBean> list = new ArrayList<FormAuthorizationTableBean>();
		Iterator<Map.Entry<String, FormAuthorizationTableBean>> iter = tables.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, FormAuthorizationTableBean> entry = iter.next();
			FormAuthorizationTableBean bean = entry.getValue();
			list.add(bean);
		}
		return list;
	}

	public void addConditonFormAuthViewBean(Long id, FormAuthViewBean formAuthViewBean) {
		// Where the child goes depends on isDelete, which also honours the extra-attribute flag.
		// An entry with the same id in the other map is left in place.
		if(formAuthViewBean.isDelete()){
			deleteHighAuths.put(id, formAuthViewBean);
		}else {
			auths.put(id, formAuthViewBean);
		}
	}

	public FormAuthViewBean getConditonFormAuthViewBean(Long id) {
		// Searches active children first, then deleted ones.
		FormAuthViewBean temp = auths.get(id);
		if(temp==null){
			temp = deleteHighAuths.get(id);
		}
		return temp;
	}

	public List<FormAuthViewBean> getConditionFormAuthViewBeanList() {
		// Lists active children only.
		List<FormAuthViewBean> list = new ArrayList<FormAuthViewBean>();
		Iterator<Map.Entry<Long, FormAuthViewBean>> iter = auths.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Long, FormAuthViewBean> entry = iter.next();
			FormAuthViewBean bean = entry.getValue();
			list.add(bean);
		}
		return list;
	}

	public List<FormConditionActionBean> getFormConditionActionBeanList() {
		List<FormConditionActionBean> list = new ArrayList<FormConditionActionBean>();
		
		// With per-field setting (advanceAuthType 1), conditions come from each conditional field
		// entry. Otherwise they come from each active child, and a child without a condition adds
		// null.
		if (this.isApartSetAuth()) {
			// 权限分别设置时
			Iterator<Map.Entry<String, List<FormAuthViewFieldBean>>> fieldIter = fieldConditionAuths.entrySet()
					.iterator();
			while (fieldIter.hasNext()) {
				Map.Entry<String, List<FormAuthViewFieldBean>> entry = fieldIter.next();
				List<FormAuthViewFieldBean> fieldList = entry.getValue();
				if (fieldList != null && fieldList.size() > 0) {
					for (FormAuthViewFieldBean favfb : fieldList) {
						list.add(favfb.getFormConditionActionBean());
					}
				}
			}
		} else {
			Iterator<Map.Entry<Long, FormAuthViewBean>> iter = auths.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Long, FormAuthViewBean> entry = iter.next();
				FormAuthViewBean bean = entry.getValue();
				list.add(bean.getFormConditionActionBean());
			}
		}

		return list;
	}

	/**
	 * 判断是否存在可编辑字段
	 * 
	 * @return
	 */
	public boolean hasCanEditField() {
		// A field counts as editable when its access is neither the hide nor the browse key,
		// compared without case. Conditional entries and children are not checked.
		boolean result = false;
		for (Map.Entry<String, FormAuthViewFieldBean> entry : fields.entrySet()) {
			FormAuthViewFieldBean auth = entry.getValue();
			if (!auth.getAccess().equalsIgnoreCase(FieldAccessType.hide.getKey())
					&& !auth.getAccess().equalsIgnoreCase(FieldAccessType.browse.getKey())) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		FormAuthViewBean cloneBean = (FormAuthViewBean) super.clone();
		cloneBean.setId(id);
		// Field entries are cloned one by one. Table entries are rebuilt with all six flags under
		// the same keys.
		for (Map.Entry<String, FormAuthViewFieldBean> entry : fields.entrySet()) {
			cloneBean.addFormAuthorizationField(entry.getKey(), (FormAuthViewFieldBean) entry.getValue().clone());
		}
		for (Entry<String, FormAuthorizationTableBean> entry : tables.entrySet()) {
			FormAuthorizationTableBean formAuthorizationTableBean = entry.getValue();
			cloneBean.addFormAuthorizationTable(entry.getKey(), formAuthorizationTableBean.isAdd(),
					formAuthorizationTableBean.isCopy(), formAuthorizationTableBean.isDelete()
					,formAuthorizationTableBean.isDeleteAll(),formAuthorizationTableBean.isImportData(),formAuthorizationTableBean.isExportData());
		}

		// Active children are rebuilt in the same key order from recursive clones, then passed
		// through setAuths.
		Map<Long, FormAuthViewBean> auths = new LinkedHashMap<Long, FormAuthViewBean>();
		for (Entry<Long, FormAuthViewBean> et : this.auths.entrySet()) {
			auths.put(et.getKey(), (FormAuthViewBean) et.getValue().clone());
		}
		cloneBean.setAuths(auths);
		
		// The local map is reused for deleted children and assigned directly to the field, which
		// bypasses setAuths.
		auths = new LinkedHashMap<Long, FormAuthViewBean>();
		for (Entry<Long, FormAuthViewBean> et : this.deleteHighAuths.entrySet()) {
			auths.put(et.getKey(), (FormAuthViewBean) et.getValue().clone());
		}
		cloneBean.setFieldConditionAuths(this.cloneConditionFieldAuthMap());
		cloneBean.deleteHighAuths = auths;
				
		if (null != this.formConditionActionBean) {
			cloneBean.setFormConditionActionBean((FormConditionActionBean) formConditionActionBean.clone());
		}

		return cloneBean;
	}

	/**
	 * Same steps as clone(), but formBean is passed to every nested clone. Here the conditional
	 * map is copied last.
	 */
	public Object clone(FormBean formBean) throws CloneNotSupportedException {
		FormAuthViewBean cloneBean = (FormAuthViewBean) super.clone();
		cloneBean.setId(id);
		for (Map.Entry<String, FormAuthViewFieldBean> entry : fields.entrySet()) {
			cloneBean.addFormAuthorizationField(entry.getKey(), (FormAuthViewFieldBean) entry.getValue().clone(formBean));
		}
		for (Entry<String, FormAuthorizationTableBean> entry : tables.entrySet()) {
			FormAuthorizationTableBean formAuthorizationTableBean = entry.getValue();
			cloneBean.addFormAuthorizationTable(entry.getKey(), formAuthorizationTableBean.isAdd(),
					formAuthorizationTableBean.isCopy(), formAuthorizationTableBean.isDelete()
					,formAuthorizationTableBean.isDeleteAll(),formAuthorizationTableBean.isImportData(),formAuthorizationTableBean.isExportData());
		}

		Map<Long, FormAuthViewBean> auths = new LinkedHashMap<Long, FormAuthViewBean>();
		for (Entry<Long, FormAuthViewBean> et : this.auths.entrySet()) {
			auths.put(et.getKey(), (FormAuthViewBean) et.getValue().clone(formBean));
		}
		cloneBean.setAuths(auths);
		
		auths = new LinkedHashMap<>();
		for (Entry<Long, FormAuthViewBean> et : this.deleteHighAuths.entrySet()) {
			auths.put(et.getKey(), (FormAuthViewBean) et.getValue().clone(formBean));
		}
		cloneBean.deleteHighAuths = auths;

		if (null != this.formConditionActionBean) {
			cloneBean.setFormConditionActionBean((FormConditionActionBean) formConditionActionBean.clone(formBean));
		}
		cloneBean.setFieldConditionAuths(this.cloneConditionFieldAuthMap(formBean));
		return cloneBean;
	}
	
	/**
	 * Null lists are dropped rather than copied. Each copied list is a new LinkedList of cloned
	 * entries.
	 */
	private Map<String, List<FormAuthViewFieldBean>> cloneConditionFieldAuthMap(FormBean formBean) throws CloneNotSupportedException {
		Map<String, List<FormAuthViewFieldBean>> cloneAuthFieldMap = new LinkedHashMap<>();
		
		for (Entry<String, List<FormAuthViewFieldBean>> fieldMap : fieldConditionAuths.entrySet()) {
			List<FormAuthViewFieldBean> subMap =  fieldMap.getValue();
			if (subMap != null) {
				List<FormAuthViewFieldBean> newSubMap = new LinkedList<>();
				for (FormAuthViewFieldBean currentSubM : subMap) {
					newSubMap.add((FormAuthViewFieldBean) currentSubM.clone(formBean));
				}
				
				cloneAuthFieldMap.put(fieldMap.getKey(), newSubMap);
			}
		}
		
		return cloneAuthFieldMap;
	}
	
	private Map<String, List<FormAuthViewFieldBean>> cloneConditionFieldAuthMap() throws CloneNotSupportedException {
		Map<String, List<FormAuthViewFieldBean>> cloneAuthFieldMap = new LinkedHashMap<>();
		
		for (Entry<String, List<FormAuthViewFieldBean>> fieldMap : fieldConditionAuths.entrySet()) {
			List<FormAuthViewFieldBean> subMap =  fieldMap.getValue();
			if (subMap != null) {
				List<FormAuthViewFieldBean> newSubMap = new LinkedList<>();
				for (FormAuthViewFieldBean currentSubM : subMap) {
					newSubMap.add((FormAuthViewFieldBean) currentSubM.clone());
				}
				
				cloneAuthFieldMap.put(fieldMap.getKey(), newSubMap);
			}
		}
		
		return cloneAuthFieldMap;
	}

	/**
	 * 根据页面状态，获取当前的field的权限
	 * @param formAuthViewFieldBean
	 * @param viewState -1、1、4则不设置，其余按照对应的状态设置不同的值
	 * @return
	 * @throws CloneNotSupportedException 
	 */
	public FormAuthViewFieldBean getFormFieldAuthByViewState(FormAuthViewFieldBean formAuthViewFieldBean, int viewState) throws CloneNotSupportedException {
		// viewState -1, 1 and 4 return the same instance unchanged. Any other value works on a
		// clone, so the stored entry is never altered. 2 and 5 give browse, 3 gives design, and
		// any other value falls back to browse.
		if (viewState == -1
				|| viewState == 1
				|| viewState == 4) {
			return formAuthViewFieldBean;
		} else {
			FormAuthViewFieldBean result = (FormAuthViewFieldBean) formAuthViewFieldBean.clone();
			FieldAccessType type = Enums.FieldAccessType.browse;
			if (viewState == 5||viewState == 2) {
				type = Enums.FieldAccessType.browse;
			} else if (viewState == 3) {
				type = Enums.FieldAccessType.design;
			}
			// A hidden field stays hidden unless the target is design. For example, viewState 3
			// turns an edit field into design, while viewState 2 leaves a hide field as hide.
			if (!Enums.FieldAccessType.hide.getKey().equals(formAuthViewFieldBean.getAccess())) {
				result.setAccess(type.getKey());
			} else if (Enums.FieldAccessType.hide.getKey().equals(formAuthViewFieldBean.getAccess())
					&& Enums.FieldAccessType.design.getKey().equalsIgnoreCase(type.getKey())) {
				//设计时期，隐藏的字段也要能显示字段显示的名称
				result.setAccess(type.getKey());
			}
			return result;
		}
	}


	/**
	 * Collects serial-number ids only from direct field entries that report
	 * isSerialNumberDefaultValue.
	 */
	public List<Long> getSerialNumberIds(){
		List<Long> list = new ArrayList<Long>();
		Iterator<Map.Entry<String, FormAuthViewFieldBean>> iter = fields.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, FormAuthViewFieldBean> entry = iter.next();
			FormAuthViewFieldBean bean = entry.getValue();
			if(bean.isSerialNumberDefaultValue()){
				list.add(bean.getSerialNumberId());
			}
		}
		return list;
	}

	public Map<Long, FormAuthViewBean> getAuths() {
		return auths;
	}

	public void setAuths(Map<Long, FormAuthViewBean> newAuths) {
		//之前是有权限设置 后来变没了，需要把以前的变成删除权限逻辑
		if((newAuths==null||newAuths.isEmpty())&&!auths.isEmpty()){
			for (Entry<Long, FormAuthViewBean> entry : auths.entrySet()) {
				entry.getValue().putExtraAttr("FORM_AUTH_DELETE_FLAG", "true");
			}
			deleteHighAuths.putAll(auths);
		}
		// The given map is kept by reference, and null becomes an empty map.
		this.auths = newAuths == null ? new LinkedHashMap<Long, FormAuthViewBean>() : newAuths;
	}

	public void removeConditionFormAuthViewBean(Long id) {
		// The child is moved without its delete flag being set, so isDelete may still report
		// false. An id not present in auths stores null under that id in deleteHighAuths.
		FormAuthViewBean temp = auths.get(id);
		deleteHighAuths.put(id, temp);
		auths.remove(id);
	}

	public void setDefaultAuth(FormBean fb) throws BusinessException {
		// Applies defaults table by table across every table of the form.
		List<FormTableBean> tableBeans = fb.getTableList();

		for (FormTableBean tableBean : tableBeans) {
			setDefaultValue(fb, tableBean);
		}
	}

	private void setDefaultValue(FormBean formBean, FormTableBean tableBean) {
		List<FormFieldBean> formFieldBeans = tableBean.getFields();
		boolean hasEditAuth = false;
		for (FormFieldBean formFieldBean : formFieldBeans) {
			// The entry is looked up through formApi4Cap4. When none is found, a new one is
			// created and added before defaults are applied.
			FormAuthViewFieldBean authViewFieldBean = this.getFormAuthorizationField(formFieldBean.getName());
			if (authViewFieldBean == null) {
				authViewFieldBean = new FormAuthViewFieldBean(formFieldBean, null);
				this.addFormAuthorizationField(formFieldBean.getName(), authViewFieldBean);
			}
			this.setDefaultValue(formBean, tableBean, formFieldBean, authViewFieldBean);
			// Once one field of the table ends up editable, hasEditAuth stays true.
			if(!hasEditAuth){
				hasEditAuth = authViewFieldBean.isEditAuth();
			}
		}
		
		// Subtables only. A missing entry is added, with add and delete both set to hasEditAuth,
		// on this bean and all children. An existing entry is overwritten with false/false only
		// when no field is editable, and only on this bean. For example, a subtable whose fields
		// are all browse loses add and delete.
		if(!tableBean.isMainTable()){
			FormAuthorizationTableBean tableAuth = this.getSubTableAuth(tableBean.getDisplay());
			if(tableAuth==null){
				this.addFormAUthorizationTable4All("my:" + tableBean.getDisplay(), hasEditAuth, hasEditAuth);
			}else{
				if(!hasEditAuth){
					this.addFormAuthorizationTable("my:"+tableBean.getDisplay(),false,false);
				}
			}
		}
	}

	private void setDefaultValue(FormBean formBean, FormTableBean tableBean, FormFieldBean formFieldBean,
			FormAuthViewFieldBean authViewFieldBean) {
		// The permission type picks the default access below.
		Enums.FormAuthorizationType type = Enums.FormAuthorizationType.getEnumByKey(this.type);
		//默认值是空的时候才重新设置值
		if (Strings.isBlank(authViewFieldBean.getAccess())) {
			authViewFieldBean.setIsNotNull(0);
			// add gives edit, except process-opinion and line-number fields, which get browse.
			// update gives browse, or edit for unflow forms, with line-number fields forced back
			// to browse. show gives browse. Other types leave access blank.
			switch (type) {
			case add:
				authViewFieldBean.setAccess(FieldAccessType.edit.getKey());
				//流程处理意见为默认不可操作
				if(FormFieldComEnum.FLOWDEALOPITION == formFieldBean.getInputTypeEnum()){
					authViewFieldBean.setAccess(FieldAccessType.browse.getKey());
				}
				//流水号默认为只读
				if(FormFieldComEnum.LINE_NUMBER == formFieldBean.getInputTypeEnum()){
					authViewFieldBean.setAccess(FieldAccessType.browse.getKey());
				}
				break;

			case update:
				authViewFieldBean.setAccess(FieldAccessType.browse.getKey());
				// 虽然修改权限的默认值是不可操作，但是对于自由表单的类型，表单的可以修改的，所以手动赋值为可操作
				if (formBean.getFormType() == FormType.unFlowForm.getKey()) {
					authViewFieldBean.setAccess(FieldAccessType.edit.getKey());
				}
				//流水号默认为只读
				if(FormFieldComEnum.LINE_NUMBER == formFieldBean.getInputTypeEnum()){
					authViewFieldBean.setAccess(FieldAccessType.browse.getKey());
				}
				break;

			case show:
				authViewFieldBean.setAccess(FieldAccessType.browse.getKey());
				break;
			default:				
				break;
			}
			// Runs after the access is decided, and copies it to active children and conditional
			// entries.
			this.setDefaultValue(authViewFieldBean, tableBean);
		}
		//重置计算字段的默认值
		if (formFieldBean.isCalcField()) {
			authViewFieldBean.resetDefaultValue();
		}
	}

	private void setDefaultValue(FormAuthViewFieldBean baseFieldAuth, FormTableBean tableBean) {
		// Only active children are updated. A child with no entry for the field gets a clone of
		// the base entry with a new id. An existing entry has its access and required flag
		// overwritten. If cloning fails, the error is logged and that child gets no entry.
		for (Entry<Long, FormAuthViewBean> et : auths.entrySet()) {
			FormAuthViewBean authViewBean = et.getValue();
			
			FormAuthViewFieldBean highFieldAuth = authViewBean.getFormAuthorizationField(baseFieldAuth.getFieldName());
			if (highFieldAuth == null) {
				try {
					highFieldAuth = (FormAuthViewFieldBean) baseFieldAuth.clone();
					highFieldAuth.setNewId();
					authViewBean.addFormAuthorizationField(baseFieldAuth.getFieldName(), highFieldAuth);
				} catch (CloneNotSupportedException e) {
					LOGGER.error(baseFieldAuth.getFieldName() +"设置字段默认权限时，克隆权限对应时异常,对应字段权限设置失败！", e);
				}
			} else {
				highFieldAuth.setAccess(baseFieldAuth.getAccess());
				highFieldAuth.setIsNotNull(baseFieldAuth.getIsNotNull());
			}

		}

		// Conditional entries for the same field take the base access and required flag.
		List<FormAuthViewFieldBean> viewFieldBeanList = fieldConditionAuths.get(baseFieldAuth.getFieldName());
		if (Strings.isNotEmpty(viewFieldBeanList)) {
			for (FormAuthViewFieldBean auth : viewFieldBeanList) {
				auth.setAccess(baseFieldAuth.getAccess());
				auth.setIsNotNull(baseFieldAuth.getIsNotNull());
			}
		}
	}
	
	public void removeTableAuth(List<String> deletedTable) {
		// Each name is bare, since the prefix is added inside. It is removed from this bean and
		// from every child in both maps.
		for (String tableName : deletedTable) {
			this.removeFormAuthorizationTable(tableName);
			for (Entry<Long, FormAuthViewBean> temp : auths.entrySet()) {
				FormAuthViewBean tempAuth = temp.getValue();
				tempAuth.removeFormAuthorizationTable(tableName);
			}
			for (Entry<Long, FormAuthViewBean> temp : deleteHighAuths.entrySet()) {
				FormAuthViewBean tempAuth = temp.getValue();
				tempAuth.removeFormAuthorizationTable(tableName);
			}
		}
	}
	
	public void changeTableAuth(Map<String, String> renameTable) {
		List<String>  needRemoveTableAuth = new ArrayList<>();
		// Keys are old bare display names and values are new ones. For example, {"Detail" ->
		// "Items"} copies "my:Detail" to "my:Items" with all flags. Tables with no base entry are
		// skipped.
		for (Entry<String, String> map : renameTable.entrySet()) {
			FormAuthorizationTableBean tableAuth = this.getSubTableAuth(map.getKey());
			if (tableAuth != null) {
				needRemoveTableAuth.add(map.getKey());
				this.addFormAuthorizationTable("my:" + map.getValue(), tableAuth.isAdd(), 
						tableAuth.isCopy(), tableAuth.isDelete(),tableAuth.isDeleteAll(),tableAuth.isImportData(),tableAuth.isExportData());
				for (Entry<Long, FormAuthViewBean> temp : auths.entrySet()) {
					FormAuthViewBean tempAuth = temp.getValue();
					// Every child is expected to hold an entry for the old name, since the result
					// is read without a null check.
					FormAuthorizationTableBean tableHighAuth = tempAuth.getSubTableAuth(map.getKey());
					tempAuth.addFormAuthorizationTable("my:" + map.getValue(), tableHighAuth.isAdd(), 
							tableHighAuth.isCopy(), tableHighAuth.isDelete(),tableHighAuth.isDeleteAll(),tableHighAuth.isImportData(),tableHighAuth.isExportData());
				}
				for (Entry<Long, FormAuthViewBean> temp : deleteHighAuths.entrySet()) {
					FormAuthViewBean tempAuth = temp.getValue();
					FormAuthorizationTableBean tableHighAuth = tempAuth.getSubTableAuth(map.getKey());
					tempAuth.addFormAuthorizationTable("my:" + map.getValue(), tableHighAuth.isAdd(), 
							tableHighAuth.isCopy(), tableHighAuth.isDelete(),tableHighAuth.isDeleteAll(),tableHighAuth.isImportData(),tableHighAuth.isExportData());
				}
			}
		}
		// Old entries are removed only after every copy is made, so the children can still be read
		// under their old names. Removal goes through removeTableAuth with the old bare names.
		removeTableAuth(needRemoveTableAuth);
	}
	
	public void removeFormAuthorizationField(List<String> deletedField) {
		// Each field is removed from this bean and from every child in both maps. Only this bean's
		// own conditional list is removed; children's conditional lists are not touched.
		for (String fieldName : deletedField) {
			this.removeFormAuthorizationField(fieldName);
			for (Entry<Long, FormAuthViewBean> temp : auths.entrySet()) {
				FormAuthViewBean tempAuth = temp.getValue();
				tempAuth.removeFormAuthorizationField(fieldName);
			}
			for (Entry<Long, FormAuthViewBean> temp : deleteHighAuths.entrySet()) {
				FormAuthViewBean tempAuth = temp.getValue();
				tempAuth.removeFormAuthorizationField(fieldName);
			}
			fieldConditionAuths.remove(fieldName);
		}
	}

	public boolean isContainInitNull() {
		return containInitNull;
	}

	public void setContainInitNull(boolean containInitNull) {
		this.containInitNull = containInitNull;
	}

	public boolean isDefaultAuth() {
		return defaultAuth;
	}

	public void setDefaultAuth(boolean defaultAuth) {
		this.defaultAuth = defaultAuth;
	}

	public int getAdvanceAuthType() {
		return advanceAuthType;
	}

	public void setAdvanceAuthType(int advanceAuthType) {
		this.advanceAuthType = advanceAuthType;
	}
	
	public boolean isApartSetAuth() {
		// Only the value 1 means settings are made per field.
		if (this.advanceAuthType == 1) {
			return true;
		}
		
		return false;
	}
	
	public boolean isBaseAuth(){
	   // True only when parentId is 0.
	   return this.parentId.longValue() == 0L;
	}

	public Map<String, List<FormAuthViewFieldBean>> getFieldConditionAuths() {
		return fieldConditionAuths;
	}

	public void setFieldConditionAuths(Map<String, List<FormAuthViewFieldBean>> fieldConditionAuths) {
		// Stores the given map by reference.
		this.fieldConditionAuths = fieldConditionAuths;
	}
	
	public List<FormAuthViewFieldBean> getConditionFieldAuthList(String fieldName) {
		return fieldConditionAuths.get(fieldName);
	} 	
	
	public void addConditionAuthFieldBean(FormAuthViewFieldBean conditionAuthField) {
		// Appends to the existing list, or to a new LinkedList when the field has none. Storing
		// the list again is harmless when it already exists.
		List<FormAuthViewFieldBean> authFieldList = fieldConditionAuths.get(conditionAuthField.getFieldName());
		if (authFieldList == null) {
			authFieldList = new LinkedList<>();
		}
		
		authFieldList.add(conditionAuthField);
		
		fieldConditionAuths.put(conditionAuthField.getFieldName(), authFieldList);
	}
	
	public void addConditionAuthFieldBean(String fieldName, List<FormAuthViewFieldBean> authFieldList) {
		// Replaces the whole list for that field.
		fieldConditionAuths.put(fieldName, authFieldList);
	}

	/**
	 * 字段设置且选择分别设置权限时
	 * 获取某个字段的高级权限json对象
	 * @param fieldName
	 * @return 
	 * @throws BusinessException 
	 */
	public String getHighFieldAuthJson(String fieldName) throws BusinessException {
		// Each non-null entry becomes a JSON object with id, formulaValue, access and isNotNull.
		// formulaValue is read from the entry's condition, so each entry must have one.
		List<FormAuthViewFieldBean> fieldAuthList = fieldConditionAuths.get(fieldName);
        List<String> linkList = new LinkedList<String>();
		if (fieldAuthList != null && fieldAuthList.size() > 0) {
			for (FormAuthViewFieldBean favfb : fieldAuthList) {
				if (favfb != null) {
					Map<String, Object> dc = new HashMap<String, Object>();
			        dc.put("id",favfb.getId());
					dc.put("formulaValue",favfb.getFormConditionActionBean().getConditionFormula());
					dc.put("access",favfb.getAccess());
					dc.put("isNotNull",favfb.getIsNotNull());
					linkList.add(JSONUtil.toJSONString(dc));
				}
			}
		}
		
		// Returns "" when the list is absent or empty. Otherwise List.toString joins the JSON
		// strings as "[{...}, {...}]", which reads as a JSON array.
		return linkList.size() == 0 ? "" : linkList.toString();
	}

}
