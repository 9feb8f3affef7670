/*
 * Portal section that shows one chart of a form report in an iframe, configured by a singleBoardId
 * preference of the form report id|chart id|custom name. The report id may name a report
 * definition in the form cache or, failing that, a saved query whose reportId leads back to the
 * definition. getName and getBaseName build the title from these names, and isAllowUserUsed hides
 * the section unless the user has report permission and the chart id exists in the report's chart
 * configuration. projection builds the iframe URL from the same id parts, and the three managers
 * arrive through setters.
 */
package com.rentedex.ctp.form.formreport.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.formreport.manager.ReportSaveManager;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.portal.section.bridge.GenericIframeSection;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.IframeTemplete;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.report.chart.enums.ChartTypeEnum;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.report.exception.SimpleReportException;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormStatisticsChartSection extends GenericIframeSection{
	
	private static Log log = LogFactory.getLog(FormStatisticsChartSection.class);
	
	private FormCacheManager formCacheManager;
	
	private ReportSaveManager reportSaveManager;
	
	private FormReportViewManager formReportViewManager;

	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public String getId() {
		return "singleBoardFormReportResultChartSection";
	}

	@Override
	public String getBaseName(Map<String, String> preference) {
		String singleBoardId = preference.get(PortletPropertyContants.PropertyName.singleBoardId.name());
		if (Strings.isNotBlank(singleBoardId)) { //   报表ID|图表ID|自定义的名称
			// Only the first id part is parsed. A missing definition falls back to a saved query
			// with that id; when that lookup returns null, reading its name throws, and the catch
			// turns this into a null name.
			FormReportBean definition = formCacheManager.getFormReportBean(Long.valueOf(singleBoardId.split("\\|")[0]));
			String name = "";
			if(definition==null){
				try {
					ReportSave save = reportSaveManager.getReportSave(Long.valueOf(singleBoardId.split("\\|")[0]));
					name = save.getName();
				} catch (Exception e) {
					log.error("表单统计栏目，找不到统计ID:"+singleBoardId.split("\\|")[0], e);
					return null;
				}
			}else{
				name = definition.getReportDefinition().getName();
			}
			// The third part, when present, is appended in parentheses, e.g. "12|3|Q1" for report
			// Sales gives "Sales(Q1)".
			if(singleBoardId.split("\\|").length > 2){
				name = new StringBuilder(name).append("(").append(singleBoardId.split("\\|")[2]).append(")").toString();
			}
			
			return name;
		}
		
		return null;
	}
	
	@Override
	public String getName(Map<String, String> preference) {
		String name = preference.get("columnsName");// 优先使用栏目自定义名称
		
		if (Strings.isBlank(name)) {
			String singleBoardId = preference.get(PortletPropertyContants.PropertyName.singleBoardId.name());
			if (Strings.isNotBlank(singleBoardId)) {
				FormReportBean definition = formCacheManager.getFormReportBean(Long.valueOf(singleBoardId.split("\\|")[0]));
				if(definition==null){
					try {
						ReportSave save = reportSaveManager.getReportSave(Long.valueOf(singleBoardId.split("\\|")[0]));
						name = save.getName();
						// For a saved query the title keeps the save's own name, but the chart
						// lookup below uses the definition of the report it was saved from.
						definition = formCacheManager.getFormReportBean(save.getReportId());
					} catch (Exception e) {
						log.error("表单统计栏目，找不到统计ID:"+singleBoardId.split("\\|")[0], e);
						return null;
					}
				}else{
					name = definition.getReportDefinition().getName();
				}
				// The second part is matched against each chart id as a string, and each match
				// appends that chart's name, e.g. "12|3" with chart 3 named Trend gives
				// "Sales(Trend)".
				if (definition != null && singleBoardId.split("\\|").length > 1) {
					List<ChartCfg> chartCfgList = definition.getReportCfg().getChartCfgList();
					for(ChartCfg chartCfg : chartCfgList){
						if(String.valueOf(chartCfg.getChartId()).equals(singleBoardId.split("\\|")[1])){
							 name =new StringBuilder(name).append("(").append(chartCfg.getName()).append(")").toString();
						}
					}
				}
			}
		}
		return name;
	}
	
	@Override
	public boolean isAllowUsed() {
		return !AppContext.isAdministrator();
	}

	public boolean isAllowUsed(Long singleBoardId) {
		return isAllowUserUsed(String.valueOf(singleBoardId));
	}
	
	@Override
	public boolean isAllowUserUsed(String singleBoardId) {

		// An unparsable id becomes -1 and goes to the permission check as it is.
		Long reportId = NumberUtils.toLong(singleBoardId.split("\\|")[0], -1L);
		try {
			
			if (!formReportViewManager.checkFormReportAuth(AppContext.currentUserId(), reportId,false)) {
				log.info(AppContext.currentUserLoginName() + "无权访问的表单统计图栏目：" + reportId);
				// SimpleReportException only marks a denial; its catch returns false without the
				// error log kept for unexpected failures.
				throw new SimpleReportException();
			}
			FormReportBean definition = formCacheManager.getFormReportBean(reportId);
			if(definition==null){
				try {
					ReportSave save = reportSaveManager.getReportSave(reportId);
					definition = formCacheManager.getFormReportBean(save.getReportId());
				} catch (Exception e) {
					log.error("表单统计栏目，找不到统计ID:"+singleBoardId.split("\\|")[0], e);
					throw new SimpleReportException();
				}
			}
			
			List<ChartCfg> chartCfgList = definition.getReportCfg().getChartCfgList();
			// An id with no "|" throws ArrayIndexOutOfBoundsException here, and a definition still
			// null after the fallback throws NullPointerException above; the generic catch turns
			// both into false.
			String chartId = singleBoardId.split("\\|")[1];
			if(CollectionUtils.isNotEmpty(chartCfgList)){
				for(ChartCfg chartCfg : chartCfgList){
					if(chartId.equals(chartCfg.getChartId().toString())){
						return true;
					}
				}
			}
			log.info("无权访问的表单统计栏目：" + reportId);
			throw new SimpleReportException();
			
		}catch (SimpleReportException e){
			return false;
		} 
		catch (Exception e) {
			log.error("#report#统计图表栏目权限获取出错，隐藏栏目。singleBoardId="+singleBoardId,e);
			return false;
		}
	}

	@Override
	public Integer getTotal(Map<String, String> preference) {
		return null;
	}
	
	@Override
	public BaseSectionTemplete projection(Map<String, String> preference) {
		String reportIdAndChartName = preference.get(PortletPropertyContants.PropertyName.singleBoardId.name());
		// Without a chartType preference the column chart type is used; without a height
		// preference the iframe is 208 high.
		String chartType = ChartTypeEnum.column.getValue();
		if(!StringUtils.isBlank(preference.get("chartType"))){
			chartType = preference.get("chartType");
		}
		String chartHeight = preference.get("height");
		Long reportId = NumberUtils.toLong(reportIdAndChartName.split("\\|")[0], -1L); 
		String chartId = reportIdAndChartName.split("\\|")[1];
		
		String baseUrl = AppContext.getRawRequest().getContextPath();
		IframeTemplete h = new IframeTemplete(this);
        h.setFrameborder("0");
        h.setScrolling("auto");
        if (Strings.isNotBlank(chartHeight)) {
			h.setHeight(chartHeight);
		} else {
			h.setHeight("208");
		}
        // The URL carries the parsed report id, so an unparsable id is sent as -1.
        h.setUrl(baseUrl+"/report/queryReport.do?method=showFormReportChart&reportId="+reportId+"&chartId="+chartId+"&chartType="+chartType);
        h.addBottomButton(ResourceUtil.getString("collaboration.newcoll.more"), "/report/queryReport.do?method=goIndexRight&reportId="+reportId+"&fromPortal=true");
        return h;
	}

	
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
	
	public void setReportSaveManager(ReportSaveManager reportSaveManager) {
		this.reportSaveManager = reportSaveManager;
	}
	
	public void setFormReportViewManager(FormReportViewManager formReportViewManager) {
		this.formReportViewManager = formReportViewManager;
	}
}
