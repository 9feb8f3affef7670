/*
 * A mall BO whose PO and JSON imports do nothing; its JSON comes from the inherited
 * exportToMallMap(1) and clear resets only inherited mall attributes.
 */
package com.rentedex.cap4.template.bo;

import com.rentedex.cap4.template.po.CAPBusinessCustomCtrl;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

public class CAPBusinessCustomCtrlBO extends AbstractMallBO<CAPBusinessCustomCtrl> {

	@Override
	public void importFromPO(CAPBusinessCustomCtrl capBusinessCustomCtrl) throws BusinessException {
		
	}

	@Override
	public void importFromJSon(Map<String, Object> jsonObject) {
		
	}

	@Override
	public Map<String, Object> exportToJSon() {
		return this.exportToMallMap(1);
	}

	@Override
	public void clear() {
		this.clearMallAttr();
	}

}
