/*
 * Describes how one control is laid out on a form: its title, layout mode, title and field styles,
 * description, input type, the names linking it to a field or detail table, extension fragments
 * shown before and after it, and edit and delete flags. The FormFieldBean constructor seeds a
 * style from an existing field. The two convert methods go the other way: they create a new field
 * or a new sub table from the style, register it on the given table or form, and rename the style
 * to match. reset4FieldChange clears per-control styling when the field behind the control
 * changes.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.util.Enums;

import java.util.List;
import java.util.Map;

public class FormFieldStyle extends BasePO {

	// FormFieldBo的属性
	private String fieldTitle; // 字段显示名称
	/**
	 * Layout mode held as a string flag; this class sets "1" for new styles and for radio or
	 * textarea outwrite fields, and "0" in all other reset cases.
	 */
	private String showType;// 记录样式的排列方式
	private String fieldTitleStyle; // 控件名称的样式
	private String fieldStyle; // 字段类型样式
	private String fieldDescription; // 字段描述
	private String inputType; // 样式类型
	private String controllId; // 控件对应FormFieldBo的id

	private String name; // 控件对应FormFieldBo name
	private String detailId; // 该控件对应的id
	private String detailName; // 该控件对应的tableName

	private List<Map<String, Object>> before; // 扩展组件前半部分
	private List<Map<String, Object>> after; // 扩展组件后半部分
	private String controllStyle; // 控件的样式

	private boolean canUpdateFieldTitle; // 可编辑字段
	private boolean canDelete; // 可删除字段

	private String repeatShow; //记录重复显示次数 
	/**
	 *Constructor. 
	 */
	public FormFieldStyle() {
		
	}
	
	/**
	 *Constructor. 
	 */
	public FormFieldStyle(FormFieldBean formFieldBean) {
		this.setName(formFieldBean.getName());
		this.setFieldTitle(formFieldBean.getDisplay());
		
		// Relation and outwrite controls take their final input type from getFinalInputType(true);
		// every other control keeps its own input type.
		if(FormFieldComBean.FormFieldComEnum.RELATION == formFieldBean.getInputTypeEnum() || FormFieldComBean.FormFieldComEnum.OUTWRITE == formFieldBean.getInputTypeEnum()){
			this.setInputType(formFieldBean.getFinalInputType(true));
		}else{
			this.setInputType(formFieldBean.getInputType());
		}
		this.setShowType("1");
	}

	public boolean isSubTable() {
		// Only an input type of exactly "detailform" counts as a sub table; a null input type
		// gives false.
		return "detailform".equals(inputType);
	}
	
	public FormFieldBean convert2FormFieldBean(FormBean fb,FormTableBean tableBean) {
		// Reuses the style's current name as the name of the new field.
		return convert2FormFieldBean(fb, tableBean,getName());
	}
	public FormFieldBean convert2FormFieldBean(FormBean fb,FormTableBean tableBean,String fieldName) {
		FormFieldBean fieldBean = new FormFieldBean();
		// The component enum is looked up from this style's input type; its first field type and
		// first relation length set the new field's column type and length.
		FormFieldComBean.FormFieldComEnum comEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(getInputType());
		
		fieldBean.setNewId();
		fieldBean.setName(fieldName);
		fieldBean.setDisplay(getFieldTitle());
		fieldBean.setOwnerTableName(tableBean.getTableName());
		fieldBean.setFieldType(comEnum.getFieldType()[0].getKey());
		// The length is stored as a string; for example, a length of 255 becomes "255".
		fieldBean.setFieldLength(comEnum.getFieldRelationObjArray()[0].getFieldLength()+"");
		fieldBean.setInputType(comEnum.getKey());
		
		// A style turned into a field has an editable title and cannot be deleted.
		this.setCanUpdateFieldTitle(true); // 可编辑字段
		this.setCanDelete(false); // 不可以删除的 
		
		// Only fields placed on a sub table record its table name as detailName; fields on the
		// main table leave detailName unchanged.
		if(!tableBean.isMainTable()){
			this.setDetailName(tableBean.getTableName()); // 明细表名称
		}
		// The field is already registered on the table when it is returned, so callers do not add
		// it again.
		tableBean.addFormField(fieldBean);
		
		// The style is renamed to fieldName, which differs from the old name only in the
		// three-argument form.
		this.setName(fieldName);
		return fieldBean;
	}
	public FormTableBean convert2FormTableBean(FormBean fb,FormTableBean masterTableBean,String tableNum) {
		FormTableBean tableBean = new FormTableBean();
		tableBean.setNewId();
		// The name is the SLAVE suffix, an underscore and tableNum; for example, tableNum "2"
		// gives the suffix followed by "_2".
		tableBean.setTableName(Enums.TableType.SLAVE.getTableSufName() + "_" + tableNum);
		tableBean.setTableType(Enums.TableType.SLAVE.getKey());
		tableBean.setFormId(fb.getId());
		tableBean.setDisplay(this.getFieldTitle());
		tableBean.setOwnerTable(masterTableBean.getTableName());
		// The sub table is joined to its master through the formmain_id column, the same key that
		// FormDataSubBean rows hold.
		tableBean.setOwnerField(Enums.SubTableField.formmain_id.getKey());
		
		// For a non-main table the style takes the table name and is locked against deletion and
		// title edits.
		if(!tableBean.isMainTable()){
			this.setName(tableBean.getTableName());
			
			this.setCanDelete(false);
			this.setCanUpdateFieldTitle(false);
		}
		// The table is registered on the form before it is returned.
		fb.addTable(tableBean);
		return tableBean;
	}
	
	public void reset4FieldChange(FormFieldBean fieldBean) {
		// The layout resets to "0" and changes to "1" only when the outwrite input type is radio
		// or textarea.
		this.setShowType("0"); 
		if(FormFieldComBean.FormFieldComEnum.RADIO == fieldBean.getOutwriteFieldInputType() || FormFieldComBean.FormFieldComEnum.TEXTAREA == fieldBean.getOutwriteFieldInputType()){// 单选、多行文本使用多列显示
			this.setShowType("1"); 
		}
		// Title style, field style, description and control style are cleared so that settings
		// made for the old field are dropped, and the input type is taken from the new field.
		this.setFieldTitleStyle(null);
		this.setFieldStyle(null);
		this.setFieldDescription(null);
		this.setInputType(fieldBean.getInputType());
		this.setControllStyle(null);
	}

	public String getFieldTitle() {
		return fieldTitle;
	}

	public void setFieldTitle(String fieldTitle) {
		this.fieldTitle = fieldTitle;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getFieldTitleStyle() {
		return fieldTitleStyle;
	}

	public void setFieldTitleStyle(String fieldTitleStyle) {
		this.fieldTitleStyle = fieldTitleStyle;
	}

	public String getFieldStyle() {
		return fieldStyle;
	}

	public void setFieldStyle(String fieldStyle) {
		this.fieldStyle = fieldStyle;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getControllId() {
		return controllId;
	}

	public void setControllId(String controllId) {
		this.controllId = controllId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public String getDetailName() {
		return detailName;
	}

	public void setDetailName(String detailName) {
		this.detailName = detailName;
	}

	public List<Map<String, Object>> getBefore() {
		return before;
	}

	public void setBefore(List<Map<String, Object>> before) {
		this.before = before;
	}

	public List<Map<String, Object>> getAfter() {
		return after;
	}

	public void setAfter(List<Map<String, Object>> after) {
		this.after = after;
	}

	public String getControllStyle() {
		return controllStyle;
	}

	public void setControllStyle(String controllStyle) {
		this.controllStyle = controllStyle;
	}

	public boolean isCanUpdateFieldTitle() {
		return canUpdateFieldTitle;
	}

	public void setCanUpdateFieldTitle(boolean canUpdateFieldTitle) {
		this.canUpdateFieldTitle = canUpdateFieldTitle;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public String getFieldDescription() {
		return fieldDescription;
	}

	public void setFieldDescription(String fieldDescription) {
		this.fieldDescription = fieldDescription;
	}

	public String getRepeatShow() {
		return repeatShow;
	}

	public void setRepeatShow(String repeatShow) {
		this.repeatShow = repeatShow;
	}

}
