/*
 * Bind design module that applies only to plan forms.
 */
package com.rentedex.ctp.form.modules.bind;

import com.rentedex.ctp.form.util.Enums;

public class FormModuleDesign4PlanBind extends FormModuleDesign4Bind {

	@Override
	public boolean canUse4FormType(Enums.FormType formType) {
		return formType.isPlanForm();
	}
}
