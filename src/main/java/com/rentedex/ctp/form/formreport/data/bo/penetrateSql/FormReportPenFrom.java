/*
 * Drill-through FROM builder with no logic of its own. refresh delegates to FormReportFromSQL, so
 * the drill-through query gets the same joins.
 */
package com.rentedex.ctp.form.formreport.data.bo.penetrateSql;

import com.rentedex.ctp.form.formreport.data.bo.sql.FormReportFromSQL;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;

public class FormReportPenFrom extends FormReportFromSQL{
	
	private static final long serialVersionUID = -2071786151226124974L;

	public FormReportPenFrom(FormReportCfg formReportCfg){
		super(formReportCfg);
	}
	public void refresh() {
		super.refresh();
	}
	
	
	
	
}
