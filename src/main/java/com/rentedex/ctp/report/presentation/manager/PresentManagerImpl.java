/*
 * Translates a report's display texts in place: data head titles, data list cells, data object
 * displays, and chart index and series names. Each text is looked up under the key
 * "performanceReport." plus the text, and is replaced only when the lookup returns something other
 * than that key. The report configuration's i18n property can switch off the whole pass.
 */
package com.rentedex.ctp.report.presentation.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.data.bo.DataHead;
import com.rentedex.ctp.report.data.bo.DataObject;

import java.io.OutputStream;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class PresentManagerImpl implements PresentManager {

	@Override
	public void export(OutputStream out, Report report, int fileType) throws BusinessException {

	}

	@Override
	public void i18n(Report report) throws BusinessException {
		// Prefix shared by every lookup key, so a head titled "Total" is looked up as
		// "performanceReport.Total".
		String pluginId = "performanceReport.";
		// 当report.reportCfg.properties中i18n==false时不处理国际化
		if (!Boolean.valueOf(report.getReportCfg().getProperties().getProperty("i18n", "true"))) {
			// A missing i18n property defaults to "true". Any value other than "true" (ignoring
			// case), such as "yes", parses to false and skips all translation.
			return;
		}
		//基础数据国际化：DataHead的title
		for (List<DataHead> dataHeads : report.getDataSet().getDataHeadList()) {
			for (DataHead dataHead : dataHeads) {
				String i18nTitle = ResourceUtil.getString(new StringBuilder(pluginId).append(dataHead.getTitle()).toString());
				// A result equal to the key itself counts as no translation, so the original title
				// is kept rather than overwritten with the prefixed key.
				if(!i18nTitle.equals(new StringBuilder(pluginId).append(dataHead.getTitle()).toString())) {
					dataHead.setTitle(i18nTitle);
				}
			}
		}
		//基础数据国际化：dataList
		for (List<String> datas : report.getDataSet().getDataList()) {
			// The loop goes by index so that set can replace the cell inside the same row list; an
			// enhanced for could not write back.
			for (int i = 0; i < datas.size(); i++) {
				String data = datas.get(i);
				String i18nTitle = ResourceUtil.getString(new StringBuilder(pluginId).append(data).toString());
				if(!i18nTitle.equals(new StringBuilder(pluginId).append(data).toString())) {
					datas.set(i, i18nTitle);
				}
			}
		}
		for (List<DataObject> dataObjects : report.getDataSet().getDataObjectList()) {
			for (DataObject dataObject : dataObjects) {
				// The key is built from the HTML-unescaped display, e.g. "R&amp;D" looks up
				// "performanceReport.R&D", but on no match the escaped display stays as it was.
				String i18nTitle = ResourceUtil.getString(new StringBuilder(pluginId).append(StringEscapeUtils.unescapeHtml(dataObject.getDisplay())).toString());
				if(!i18nTitle.equals(new StringBuilder(pluginId).append(StringEscapeUtils.unescapeHtml(dataObject.getDisplay())).toString())) {
					dataObject.setDisplay(i18nTitle);
				}
			}
		}
		
		//chart国际化（图形）
		for (Chart chart : report.getChartList()) {
			// Charts whose index name list is null or empty are skipped here, and the same applies
			// to series names below.
			if(!CollectionUtils.isEmpty(chart.getIndexNames())){
				for(int i=0; i<chart.getIndexNames().size(); i++){
					String i18nIndexName = ResourceUtil.getString(new StringBuilder(pluginId).append(chart.getIndexNames().get(i)).toString());
					if(!i18nIndexName.equals(new StringBuilder(pluginId).append(chart.getIndexNames().get(i)).toString())){
						// Writes back by index into the list returned by getIndexNames.
						chart.getIndexNames().set(i, i18nIndexName);
					}
				}
			}
			if(!CollectionUtils.isEmpty(chart.getSeriesNames())){
				for(int i=0; i<chart.getSeriesNames().size(); i++){
					String i18nSeriesName = ResourceUtil.getString(new StringBuilder(pluginId).append(chart.getSeriesNames().get(i)).toString());
					if(!i18nSeriesName.equals(new StringBuilder(pluginId).append(chart.getSeriesNames().get(i)).toString())){
						chart.getSeriesNames().set(i, i18nSeriesName);
					}
				}
			}
		}
		
	}

}
