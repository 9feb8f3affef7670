/*
 * Holds the layout settings of one form-designer control and turns them into the form's field and
 * table definitions. convert2FormFieldBean builds a FormFieldBean from the control's input type
 * and title, registers it on the given table, and sets this control's name, delete flag and title
 * flag to match. convert2FormTableBean instead creates a slave table under a master table,
 * registers it on the FormBean and locks this control. reset4FieldChange clears the styling when
 * the control is bound to another field, taking the new input type from that field. Both convert
 * methods change their arguments as well as this object.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.util.Enums;

import java.util.List;
import java.util.Map;

public class FormFieldStyle extends BasePO {
	
	/**
	 * Used as the display text of the field bean or table that the convert methods create.
	 */
	private String fieldTitle;
	
	/** 文本框样式 **/
	private String showType;
	
	/** 标题样式 **/
	private String fieldTitleStyle;
	
	/** 字段描述样式 **/
	private String fieldDescription;
	
	/** 字段标签样式 **/
	private String fieldStyle;
	
	/** 控件格式 **/
	private String inputType;
	
	/** 控件id **/
	private String controllId;
	
	/** 控件name **/
	private String name;
	
	/** detail值 **/
	private String detailId;
	
	/** detail名称 **/
	private String detailName;
	
	/** 控件上方规则**/
	private List<Map<String, Object>> before;
	
	/** 控件下方规则**/
	private List<Map<String, Object>> after;
	
	/** 控件样式 **/
	private String controllStyle;
	
	/** 是否可以修改字段标题 **/
	private boolean canUpdateFieldTitle;
	
	/** 是否可以删除 **/
	private boolean canDelete;
	
	/**是否是子表**/
	public boolean isSubTable(){
		// A control counts as a sub-table only when its input type is exactly "detailform"; a null
		// input type gives false.
		return "detailform".equals(this.inputType);
	}
	
	/**
	 * Uses the control's current name as the field name and delegates to the three-argument
	 * overload.
	 */
	public FormFieldBean convert2FormFieldBean(FormBean fb, FormTableBean tableBean)
	{
		return this.convert2FormFieldBean(fb , tableBean, this.getName());
	}
	
	/**
	 * Builds a new field whose type and length come from the first entries of the arrays on the
	 * input type's FormFieldComEnum, so those arrays must not be empty. The field is added to
	 * tableBean, and this control takes fieldName as its name.
	 */
	public FormFieldBean convert2FormFieldBean(FormBean fb, FormTableBean tableBean, String fieldName){
		FormFieldBean fieldBean = new FormFieldBean();
		// The enum is chosen by this control's input type, and the field bean's input type is then
		// set from that enum's key.
		FormFieldComBean.FormFieldComEnum comEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(this.getInputType());
		fieldBean.setNewId();
		fieldBean.setName(fieldName);
		fieldBean.setDisplay(this.getFieldTitle());
		fieldBean.setOwnerTableName(tableBean.getTableName());
		fieldBean.setFieldType(comEnum.getFieldType()[0].getKey());
		// The length is stored as text, so a length of 255 becomes "255".
		fieldBean.setFieldLength(comEnum.getFieldRelationObjArray()[0].getFieldLength() + "");
		fieldBean.setInputType(comEnum.getKey());
		// A plain field control keeps an editable title, but deletion is turned off.
		this.setCanUpdateFieldTitle(true);
		this.setCanDelete(false);
		// For a field on a non-main table, detailName records the owning table's name.
		if(!tableBean.isMainTable()){
			this.setDetailName(tableBean.getTableName());
		}
		tableBean.addFormField(fieldBean);
		// This brings the control's name in line with the field name, which matters when the
		// overload is called with a name other than getName().
		this.setName(fieldName);
		return fieldBean;
	}

	/**
	 * Creates a slave table for this sub-table control. It is named from the SLAVE suffix and
	 * tableNum (tableNum "3" gives the suffix followed by "_3"), typed SLAVE, linked back to
	 * masterTableBean through the formmain_id owner field, and titled with this control's title.
	 * The table is added to fb and returned.
	 */
	public FormTableBean convert2FormTableBean(FormBean fb, FormTableBean masterTableBean , String tableNum)
	{
		FormTableBean tableBean = new FormTableBean();
		tableBean.setNewId();
		tableBean.setTableName(Enums.TableType.SLAVE.getTableSufName() + "_" + tableNum);
		tableBean.setTableType(Enums.TableType.SLAVE.getKey());
		tableBean.setFormId(fb.getId());
		tableBean.setDisplay(this.getFieldTitle());
		tableBean.setOwnerTable(masterTableBean.getTableName());
		tableBean.setOwnerField(Enums.SubTableField.formmain_id.getKey());
		// When the new table is not a main table, the control takes the table's name, and both its
		// delete flag and its title-edit flag are turned off.
		if(!tableBean.isMainTable()){
			this.setName(tableBean.getTableName());
			this.setCanDelete(false);
			this.setCanUpdateFieldTitle(false);
		}
		fb.addTable(tableBean);
		return tableBean;
	}

	/**
	 * Called when the control is bound to a different field: styles go back to their defaults and
	 * the input type follows the new field.
	 */
	public void reset4FieldChange(FormFieldBean fieldBean)
	{
		this.setShowType("0"); //将文本输入框样式重置为缺省值。
		// The show type is judged from getOutwriteFieldInputType, while the input type stored
		// further down comes from getInputType.
		if(FormFieldComBean.FormFieldComEnum.RADIO == fieldBean.getOutwriteFieldInputType() || FormFieldComBean.FormFieldComEnum.TEXTAREA == fieldBean.getOutwriteFieldInputType())
		{
			this.setShowType("1"); //如果是单选或多行文本输入框，则文本输入框样式默认为双行
		}
		this.setFieldTitleStyle(null); //将标题样式重置为未定义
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

}
