/*
 * Registers the right-setting-info step of the form designer under id rightDesign at sort position
 * 3, pointing at the rightSettingInfo action of authDesign.do.
 */
package com.rentedex.ctp.form.modules.engin.authorization;

import com.rentedex.ctp.form.modules.engin.design.impl.FormBaseModuleDesignManagerImpl;
import com.rentedex.ctp.form.util.Enums;

public class FormModuleDesign4RightSettingInfo extends FormBaseModuleDesignManagerImpl {

	@Override
	public String getId() {
		return "rightDesign";
	}
	@Override
	public String getModuleNameI18n(){
		return "form.pagesign.rightSettingInfo.label";
	}
	@Override
	public String getUrl() {
		return "form/authDesign.do?method=rightSettingInfo";
	}
	@Override
	public Integer getSort() {
		return 3;
	}
	@Override
	public boolean canUse4FormType(Enums.FormType formType) {
		// Offered only for the four government document form types (exchange, receive, send and
		// sign); every other type gets false.
		if(Enums.FormType.govDocExchangeForm == formType
				|| Enums.FormType.govDocReceiveForm == formType
				|| Enums.FormType.govDocSendForm == formType
				|| Enums.FormType.govDocSignForm == formType){
			return true;
		}
		
		return false;
	}

}
