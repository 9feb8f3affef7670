/*
 * Translates a report's visible text in place, using ResourceUtil lookups keyed with the
 * "performanceReport." prefix. It covers column titles, plain text cells, data object displays,
 * and chart index and series names. A translation replaces the text only when the lookup returns
 * something other than the key itself, so text without a differing result stays as it was. The
 * whole pass is skipped unless the report configuration's i18n property reads "true", and a
 * missing property counts as "true".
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

    /**
     * 导出报表文档
     */
    @Override
    public void export(OutputStream out, Report report, int fileType) throws BusinessException {

    }

    /**
     * 对报表整体名称、列名等所有字段进行国际化&解转义
     * 默认开启，需要关闭的话将配置文件中i18n配置为false
     *
     * @param report  --报表实体
     * @throws BusinessException
     */
    @Override
    public void i18n(Report report) throws BusinessException {
        // Prefix for every lookup key; for example, a title "Total" is looked up as
        // "performanceReport.Total".
        String pluginId = "performanceReport.";

        //判断(国际化/解转义)功能是否开启
        if (!Boolean.valueOf(report.getReportCfg().getProperties().getProperty("i18n", "true"))) {
            return;
        }

        //整个报表所有列名
        for (List<DataHead> dataHeads : report.getDataSet().getDataHeadList()) {
            for (DataHead dataHead : dataHeads) {
                String i18nTitle = ResourceUtil.getString(pluginId + dataHead.getTitle());
                // Only a result that differs from the key is applied, so a lookup that returns the
                // key leaves the title unchanged.
                if (!i18nTitle.equals(pluginId + dataHead.getTitle())) {
                    dataHead.setTitle(i18nTitle);
                }
            }
        }

        //整个报表文字形式
        for (List<String> datas : report.getDataSet().getDataList()) {
            // An index loop is used so the translated string can be written back into the same
            // slot of the row list with set.
            for (int i = 0; i < datas.size(); i++) {
                String data = datas.get(i);
                String i18nTitle = ResourceUtil.getString(pluginId + data);
                if (!i18nTitle.equals(pluginId + data)) {
                    datas.set(i, i18nTitle);
                }
            }
        }

        //整个报表数据值
        for (List<DataObject> dataObjects : report.getDataSet().getDataObjectList()) {
            for (DataObject dataObject : dataObjects) {
                // The display is HTML-unescaped only to build the key, so "a&amp;b" is looked up
                // as "performanceReport.a&b". Untranslated displays keep their escaped form.
                String i18nTitle = ResourceUtil.getString(pluginId + StringEscapeUtils.unescapeHtml(dataObject.getDisplay()));
                if (!i18nTitle.equals(pluginId + StringEscapeUtils.unescapeHtml(dataObject.getDisplay()))) {
                    dataObject.setDisplay(i18nTitle);
                }
            }
        }

        // The index and series lists are checked with CollectionUtils.isEmpty, so a chart whose
        // list is null or empty is skipped for that list.
        for (Chart chart : report.getChartList()) {

            //索引国际化
            if (!CollectionUtils.isEmpty(chart.getIndexNames())) {
                // Index names are replaced in place under the same rule: the key is prefix plus
                // name, and the result is applied only when it differs from the key.
                for (int i = 0; i < chart.getIndexNames().size(); i++) {
                    String i18nIndexName = ResourceUtil.getString(pluginId + chart.getIndexNames().get(i));
                    if (!i18nIndexName.equals(pluginId + chart.getIndexNames().get(i))) {
                        chart.getIndexNames().set(i, i18nIndexName);
                    }
                }
            }

            //主体国际化
            if (!CollectionUtils.isEmpty(chart.getSeriesNames())) {
                for (int i = 0; i < chart.getSeriesNames().size(); i++) {
                    String i18nSeriesName = ResourceUtil.getString(pluginId + chart.getSeriesNames().get(i));
                    if (!i18nSeriesName.equals(pluginId + chart.getSeriesNames().get(i))) {
                        chart.getSeriesNames().set(i, i18nSeriesName);
                    }
                }
            }
        }

    }
}
