/*
 * Report design module plugged into the form designer. It supplies a fixed id, label key, page URL
 * and sort value, and it is offered only for non-dynamic forms other than govDocExchangeForm.
 * Before a field change on the editing form goes through, onFieldInfoChange checks that form's
 * reports for uses of the field that the new type or input type would break. On a conflict it
 * vetoes with "-11"; otherwise it defers to the base module's check. Display edits are passed on
 * to every report on the form.
 */
package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.modules.engin.design.impl.FormBaseModuleDesignManagerImpl;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.vo.FieldInfoChangeParamVO;
import com.rentedex.ctp.form.vo.FieldInfoChangeResultVO;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

/**
 * 表单统计运行设计器模块
 * 
 */
public class FormModuleDesign4Report extends FormBaseModuleDesignManagerImpl {
	
	/**
	 * Injected through setFormManager; supplies the form currently being edited.
	 */
	private FormManager formManager;

	@Override
	public String getId() {
		return "reportDesign";
	}

	@Override
	public String getModuleNameI18n() {
		return "form.pagesign.statconfig.label";
	}

	@Override
	public String getUrl() {
		return "report/reportDesign.do?method=index";
	}

	@Override
	public FieldInfoChangeResultVO onFieldInfoChange(FieldInfoChangeParamVO paramVO) throws BusinessException {
		// Result code "1" means no report objects; the first conflicting report sets "-11" and
		// ends the loop. Example: a DECIMAL field that a report uses under isInReport code 1 is
		// vetoed, while a null report list goes straight to the base check.
		FormBean fb = formManager.getEditingForm();
		FormFieldBean fieldBean = fb.getFieldBeanByName(paramVO.getFieldName());
		List<FormReportBean> reportList = fb.getFormReportList();
		String returnStr = "1";
		if (reportList != null) {
			for (FormReportBean frb : reportList) {
				// 是否引用了
				if (frb.isInReport(fieldBean, 3, 4, 5)) {
					returnStr = "-11";
					break;
				}
				
				// 时间 --> ？
				if("1".equals(returnStr) && (Enums.FieldType.DATETIME.getKey().equals(paramVO.getOldFieldType()) 
						|| Enums.FieldType.TIMESTAMP.getKey().equals(paramVO.getOldFieldType())
						|| Enums.FieldType.LONGTEXT.getKey().equals(paramVO.getFieldType())) 
							&& frb.isInReport(fieldBean, 2)) {
					returnStr = "-11";
					break;
				} 
				
				// 浮点型 --> ？
				if("1".equals(returnStr) && (Enums.FieldType.DECIMAL.getKey().equals(paramVO.getOldFieldType())
						|| Enums.FieldType.LONGTEXT.getKey().equals(paramVO.getFieldType())) 
							&& frb.isInReport(fieldBean, 1)) {
					returnStr = "-11";
					break;
				}
				
				// 从其他类型到文字
				String inputType = paramVO.getInputType();
				if("1".equals(returnStr) && (FormFieldComBean.FormFieldComEnum.HANDWRITE.getKey().equals(inputType) 						// 手写
						|| FormFieldComBean.FormFieldComEnum.EXTEND_DOCUMENT.getKey().equals(inputType)  					// 文档模板
						|| FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey().equals(inputType)  					// 附件
						|| FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey().equals(inputType) 						// 图片附件
						|| FormFieldComBean.FormFieldComEnum.MAP_LOCATE.getKey().equals(inputType) 							// 地图定位
						|| FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey().equals(inputType) 							// 地图模板
						|| FormFieldComBean.FormFieldComEnum.MAP_PHOTO.getKey().equals(inputType) 							// 地图图片
						|| FormFieldComBean.FormFieldComEnum.BARCODE.getKey().equals(inputType)                             // 条形码
						)
							&& frb.isInReport(fieldBean, 1, 2)) {
					returnStr = "-11";
					break;
				}	
				
				// 从其他类型到多值
				if("1".equals(returnStr) && (FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey().equals(inputType)    	// 多人员
						|| FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey().equals(inputType)    				// 多单位
						|| FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey().equals(inputType) 						// 附件
						|| FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey().equals(inputType) 				// 多部门
						|| FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_POST.getKey().equals(inputType) 						// 多岗位
						|| FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey().equals(inputType) 						// 多职务级别
						)
							&& frb.isInReport(fieldBean, 2)) {
					returnStr = "-11";
					break;
				}
			}
		}
		// A veto returns a failed result carrying the code and skips the base module's check
		// entirely.
		if(!"1".equals(returnStr)) {
			return new FieldInfoChangeResultVO(false, returnStr, null);
		}
		return super.onFieldInfoChange(paramVO);
	}
	
	@Override
	public void updateFormFieldChange(FieldInfoChangeParamVO paramVO) throws BusinessException {
		super.updateFormFieldChange(paramVO);
	}

	@Override
	public boolean canUse4FormType(Enums.FormType formType) {
		// Dynamic forms and the govDocExchangeForm type do not offer this module.
		return !formType.isDynamicForm() && Enums.FormType.govDocExchangeForm != formType;
	}
	
	@Override
	public void updateFormFieldDisplayChange(FormBean formBean, Map<String, String> editMap) throws BusinessException {
		// Each report on the form receives the edit map through getStaticsDate, and its return
		// value is not used; a null or empty list does nothing.
		List<FormReportBean> reqortList = formBean.getFormReportList();
		if (Strings.isNotEmpty(reqortList)) {
			for(FormReportBean formReportBean : reqortList) {
				formReportBean.getStaticsDate(editMap);
			}
		}
		return;
	}
	
	@Override
	public Integer getSort() {
		return 4;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	
}
