/*
 * Describes the bind design module of the form designer, giving its id, label key, page URL and
 * sort position. Field-change callbacks simply delegate to the base class, and subclasses narrow
 * which form types the module applies to.
 */
package com.rentedex.ctp.form.modules.bind;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.design.impl.FormBaseModuleDesignManagerImpl;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.vo.FieldInfoChangeParamVO;
import com.rentedex.ctp.form.vo.FieldInfoChangeResultVO;

/**
 * 表单绑定关系
 */
public class FormModuleDesign4Bind extends FormBaseModuleDesignManagerImpl {
	@Override
	public String getId() {
		return "bindDesign";
	}

	@Override
	public String getModuleNameI18n() {
		return "form.pagesign.appbind.label";
	}

	@Override
	public String getUrl() {
		return "form/bindDesign.do?method=index";
	}

	@Override
	public FieldInfoChangeResultVO onFieldInfoChange(FieldInfoChangeParamVO paramVO) throws BusinessException {
		return super.onFieldInfoChange(paramVO);
	}

	@Override
	public void updateFormFieldChange(FieldInfoChangeParamVO paramVO) throws BusinessException {
		super.updateFormFieldChange(paramVO);
	}

	@Override
	public Integer getSort() {
		return 5;
	}

	@Override
	public boolean canUse4FormType(Enums.FormType formType) {
		// Returns true for every form type except the four government-document types tested here.
		if (Enums.FormType.govDocExchangeForm != formType && Enums.FormType.govDocReceiveForm != formType && Enums.FormType.govDocSendForm != formType
				&& Enums.FormType.govDocSignForm != formType) {
			return true;
		}
		return false;
	}
}
