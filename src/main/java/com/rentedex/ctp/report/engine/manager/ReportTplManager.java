/*
 * Declares a template lookup by id, the CSS and JS lists for given report parameters, and a String
 * paired with a zip File for a template id.
 */
package com.rentedex.ctp.report.engine.manager;

import com.rentedex.ctp.report.engine.api.bo.RptParams;
import com.rentedex.ctp.report.engine.po.ReportTpl;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public interface ReportTplManager {
	Pair<List<String>, List<String>> getCssAndJs(RptParams params);
	
	ReportTpl get(Long id);
	
	
	Pair<String, File> getZipFile(Long id);
	
}
