package com.rentedex.ctp.workflow;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.form.util.Enums.FormAuthorizationType;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;
import java.util.ArrayList;
import java.util.List;

public class WorkflowFormDataMapManagerImpl implements WorkflowFormDataMapManager {

	/**
	 * @see com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager#getFinalFieldBean(com.rentedex.ctp.form.bean.FormFieldBean,
	 * com.rentedex.ctp.form.bean.FormBean)
	 */
	@Override
	public FormFieldBean[] getFinalFieldBean(FormFieldBean fb, FormBean formBean) {
		FormFieldBean targetField = null;
		FormFieldBean viewField = null;
		if(fb != null){
			boolean needLoop = false;
			FormFieldBean sourceField = fb;
			FormBean sourceForm = formBean;
			// Each pass follows one relation link. The loop stops at the first field that is not a
			// relation, or when the linked form or field cannot be found; that field becomes the
			// target.
			do {
				// This must be reset on every pass, or an earlier link would keep the loop running
				// after reaching a non-relation field.
				needLoop = false;
				switch (sourceField.getInputTypeEnum()) {
				case RELATION:
					Long strToFormID = sourceField.getFormRelation().getToRelationObj();
					String strToFieldName = sourceField.getFormRelation().getToRelationAttr();
					String strViewFieldName = sourceField.getFormRelation().getViewAttr();
					FormBean strToFormBean = null;

					// A relation into the same form follows the relation attribute, and only this
					// case records the relation field as the view field. A relation into another
					// form follows the view attribute instead and leaves the view field unchanged.
					if(sourceForm!=null&&sourceForm.getId().equals(strToFormID)){
						strToFormBean = sourceForm;
						FormFieldBean strToField = getFormFieldBean(strToFormBean,strToFieldName);
						if(strToField!=null){
							needLoop = true;
							viewField = sourceField;
							sourceField = strToField;
						}else{
							targetField = sourceField;
						}
					}else{
						strToFormBean = FormService.getForm(strToFormID);

						if (strToFormBean != null) {
							FormFieldBean strViewField = getFormFieldBean(strToFormBean,strViewFieldName);

							if(strViewField!=null){
								needLoop = true;
								sourceField = strViewField;
								sourceForm = strToFormBean;
							}else{
								targetField = sourceField;
							}
						}else{
							targetField = sourceField;
						}
					}

					break;
				case RELATIONFORM:
					Long strRelativeFormID = sourceField.getFormRelation().getToRelationObj();
					String strRelativeFieldName = sourceField.getFormRelation().getToRelationAttr();
					FormBean strRelationFormBean = FormService.getForm(strRelativeFormID);

					if(strRelationFormBean!=null){
						FormFieldBean strRelativeField = getFormFieldBean(strRelationFormBean,strRelativeFieldName);
						if(strRelativeField!=null){
							needLoop = true;
							sourceField = strRelativeField;
							sourceForm = strRelationFormBean;
						}else{
							targetField = sourceField;
						}
					}else{
						targetField = sourceField;
					}
					break;
				default:
					targetField = sourceField;
				}
			} while (needLoop);
		}
		// The result is always two elements: the target field, then the view field. Either may be
		// null, and both are null when fb is null.
		return new FormFieldBean[]{targetField,viewField};
	}

	public boolean isFormOperationReadOnly(Long formAppId,Long operationId) {

		//默认不为只读表单
		boolean isFormReadonly = false;
		FormBean formBean = FormService.getForm(formAppId);
		List<FormAuthViewBean> opertationList = formBean.getAllFormAuthViewBeans();
		for (FormAuthViewBean operation :opertationList){
			// The operation counts as read-only only when its id matches and its type is the show
			// key. If no operation matches, the result is false.
			if (operation.getId().equals(operationId) && operation.getType().equals(FormAuthorizationType.show.getKey())){
				isFormReadonly = true;
				break;
			}
		}

		return isFormReadonly;
	}
	public boolean isFormOperationReadOnly(Long formAppId,String formViewOperation) {

		//默认不为只读表单
		boolean isFormReadonly = false;

		return isFormReadonly;
	}
	/**
	 * 获取同一张表中与指定字段同种类型的其他字段
	 * 1、文本类字段（单行文本框、多行文本框、标签、关联）
	 * 2、处理意见框
	 * @param flowFormFieldBeanList
	 * @param fb
	 * @param currentFormBean
	 * @return
	 */
	public List<FormFieldBean> getTheSameTypeFormField(List<FormFieldBean> flowFormFieldBeanList, FormFieldBean fb, FormBean currentFormBean){
		List<FormFieldBean> theSameTypeFormField = new java.util.ArrayList<FormFieldBean>();
		if (flowFormFieldBeanList!=null && flowFormFieldBeanList.size()>0){
			for (FormFieldBean _fb : flowFormFieldBeanList){
				// Fields with the same name as fb are skipped, so fb itself is never returned.
				if (!_fb.getName().equals(fb.getName())){
					//只取同一张表的字段
					if (_fb.getOwnerTableName().equals(fb.getOwnerTableName())){
							FormFieldComEnum fbRealEnumType = getRealType(_fb,currentFormBean);
							// Text-like fields only match when stored as VARCHAR or LONGTEXT. Flow
							// opinion fields match whatever their storage type. The stored type is
							// upper-cased before it is compared.
							if(((Enums.FieldType.VARCHAR.getKey().equals(_fb.getFieldType().toUpperCase())
									|| Enums.FieldType.LONGTEXT.getKey().equals(_fb.getFieldType().toUpperCase())
							)&&
									(FormFieldComEnum.TEXT.equals(fbRealEnumType)
									|| FormFieldComEnum.TEXTAREA.equals(fbRealEnumType)
									|| FormFieldComEnum.LABLE.equals(fbRealEnumType)
									|| FormFieldComEnum.RELATION.equals(fbRealEnumType)))
									|| FormFieldComEnum.FLOWDEALOPITION.equals(fbRealEnumType)){
								theSameTypeFormField.add(_fb);
							}
					}
				}
			}
		}

		return theSameTypeFormField;

	}

	/**
	 * 获取需要我们显示的表单字段
	 * @param flowFormFieldBeanList
	 * @return
	 */
	public List<String[]> getDisplayFormField(List<FormFieldBean> flowFormFieldBeanList, FormBean currentFormBean){
		List<String[]> ls = new java.util.ArrayList<String[]>();
		if (flowFormFieldBeanList!=null && flowFormFieldBeanList.size()>0){
			FormFieldComEnum realType = null;
			for (FormFieldBean fdb : flowFormFieldBeanList){
				// This is cleared for each field so a value from the previous field cannot carry
				// over.
				realType = null;
				if(fdb!=null&&fdb.getInputTypeEnum()!=null){
					FormFieldComEnum myFormFileComEnum  = fdb.getInputTypeEnum();
					// A relation whose final input type is known is handled as that type. A blank
					// final type keeps RELATION and falls into the RELATION branch below.
					if (myFormFileComEnum.equals(FormFieldComEnum.RELATION)) {
						String finalInputType = fdb.getFinalInputType(true);
						if (Strings.isNotBlank(finalInputType)) {
							myFormFileComEnum = FormFieldComEnum.getEnumByKey(finalInputType);
						}
					}
					switch (myFormFileComEnum) {
					case EXTEND_EXCHANGETASK:
					case EXTEND_QUERYTASK:
						String finalTypeExt = FormFieldComEnum.TEXT.getKey();//接口数据字段、数据更新任务结果中的未知类型也按照text处理
						if(FieldType.TIMESTAMP.getKey().equals(fdb.getFieldType())){
							finalTypeExt = FormFieldComEnum.EXTEND_DATE.getKey();//未知类型, 日期类型按照日期处理
						}else if(FieldType.DATETIME.getKey().equals(fdb.getFieldType())){
							finalTypeExt = FormFieldComEnum.EXTEND_DATETIME.getKey();//未知类型,日期时间类型按照日期时间处理
						}
						// Setting the relation and realType extras changes the caller's field
						// beans. Excluded types and CUSTOM_CONTROL fields never receive these
						// extras.
						fdb.putExtraAttr("relation", "");
						fdb.putExtraAttr("realType",finalTypeExt );
						ls.add(this.createFormDisplay(fdb));
						break;
					case RELATIONFORM:
						String toFieldName = fdb.getFormRelation().getToRelationAttr();
						fdb.putExtraAttr("relation", "relationForm");
						realType = getRealType(fdb,currentFormBean);
						fdb.putExtraAttr("realType",realType.getKey() );
						switch (realType) {
						case OUTWRITE:
						case HANDWRITE:
						case EXTEND_ATTACHMENT:
						case EXTEND_DOCUMENT:
						case EXTEND_IMAGE:
						case PREPAREWRITE:
						case CUSTOM_PLAN:
							break;
						case CUSTOM_CONTROL:
							//关联表单控件，计算公式只显示数字类型
							if(isNumberFormField(fdb,currentFormBean)){
								ls.add(this.createFormDisplay(fdb));
							}
							break;
						default:
							// Relation-form fields that point at the flow name are left out of the
							// list.
							if(!FormRelationEnums.ViewAttrValue.flowName.getKey().equals(toFieldName)){
								ls.add(this.createFormDisplay(fdb));
							}
						}
						break;
					case RELATION:
						realType = getRealType(fdb,currentFormBean);
						fdb.putExtraAttr("relation", "relation");
						fdb.putExtraAttr("realType",realType.getKey() );
						switch (realType) {
						case OUTWRITE:
						case HANDWRITE:
						case EXTEND_ATTACHMENT:
						case EXTEND_DOCUMENT:
						case EXTEND_IMAGE:
						case PREPAREWRITE:
						case CUSTOM_PLAN:
							break;
						case CUSTOM_CONTROL:
							//表单关联表单控件，计算公式只显示数字类型
							if(isNumberFormField(fdb,currentFormBean)){
								ls.add(this.createFormDisplay(fdb));
							}
							break;
						default:
							ls.add(this.createFormDisplay(fdb));
						}
						break;
					case BASE_MARK:
					case BASE_INNER_MARK:
					case BASE_SIGN_MARK:
					case HANDWRITE:
					case OUTWRITE:
					case EXTEND_ATTACHMENT:
					case EXTEND_DOCUMENT:
					case PREPAREWRITE:
					case CUSTOM_PLAN:
					case EXTEND_IMAGE:
					case MAP_MARKED:
					case MAP_LOCATE:
					case MAP_PHOTO:
					case BARCODE:
					case EDOCFLOWDEALOPITION:
					case EXTEND_ACCOUNT_DEPARTMENT:
					case LINE_NUMBER:
						break;
					case CUSTOM_CONTROL:
						//表单控件，计算公式只显示数字类型
						if(isNumberFormField(fdb,currentFormBean)){
							ls.add(this.createFormDisplay(fdb));
						}
						break;
					default:
						fdb.putExtraAttr("relation", "");
						fdb.putExtraAttr("realType",myFormFileComEnum.getKey() );
						ls.add(this.createFormDisplay(fdb));
					}
				}
			}
		}
		return ls;
	}

	private String[] createFormDisplay(FormFieldBean fb){
		String[] sa = new String[2];
		// Each entry holds the display label followed by the field name.
		sa[0] = getFieldDisplayLabel(fb);
		sa[1] = fb.getName();
		return sa;
	}

	private String getFieldDisplayLabel(FormFieldBean fb){
		String masterTableLabel = ResourceUtil.getString("form.base.mastertable.label");
		String slaveTableLabel = ResourceUtil.getString("formoper.dupform.label");

		StringBuilder sb = new StringBuilder();
		Object flag = fb.getExtraAttr("NotMasterTableFlag");
		// Detail fields without this flag get the slave-table label with nothing appended.
		if(flag == null)flag = "";
		sb.append('[');
		if(fb.isMasterField()){
			sb.append(masterTableLabel);
		}else{
			sb.append(slaveTableLabel).append(flag);
		}
		sb.append(']');
		// The label looks like "[table label]display(type)", for example
		// "[Master]Amount(Decimal)".
		sb.append(fb.getDisplay());
		sb.append('(');
		sb.append(this.getInputType(fb));
		sb.append(')');
		return sb.toString();
	}

	private String getInputType(FormFieldBean fb){
		String result = "";
		if(fb!=null&&fb.getInputTypeEnum()!=null){
			switch (fb.getInputTypeEnum()) {
			case TEXT:
			case TEXTAREA:
			case LABLE:
				// Text, textarea and label controls show their storage type instead of the control
				// type.
				result = this.getFieldType(fb.getFieldType());
				break;
			default:
				result = fb.getInputTypeEnum().getText(fb);
			}
		}
		return result;
	}

	private String getFieldType(String type){
		String result = "";
		if(FieldType.VARCHAR.getKey().equals(type)){
			result = FieldType.VARCHAR.getText();
		}else if(FieldType.DECIMAL.getKey().equals(type)){
			result = FieldType.DECIMAL.getText();
		}else if(FieldType.TIMESTAMP.getKey().equals(type)){
			result = FieldType.TIMESTAMP.getText();
		}else if(FieldType.DATETIME.getKey().equals(type)){
			result = FieldType.DATETIME.getText();
		}else if(FieldType.LONGTEXT.getKey().equals(type)){
			result = FieldType.LONGTEXT.getText();
		}
		// A type not listed here gives an empty string.
		return result;
	}

}
