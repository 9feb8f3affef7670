/*
 * Serves the grid variant of the form report portal section. Titles come from the cached report
 * definition or, failing that, a saved query with the same id; the permission check asks
 * FormReportViewManager about the current user, and projection points the iframe at the grid page.
 * Unlike the chart section, access depends only on report permission, with no check of the part
 * after "|".
 */
package com.rentedex.ctp.form.formreport.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.formreport.manager.ReportSaveManager;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.portal.section.bridge.GenericIframeSection;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.IframeTemplete;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.Strings;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Portal section that shows a form report as a grid in an iframe. Permission and URL use the
 * id part of singleBoardId. Naming also accepts "id|label" and shows the label.
 */
public class FormStatisticsGridSection extends GenericIframeSection{
	
	private static Log log = LogFactory.getLog(FormStatisticsGridSection.class);
	
	private FormCacheManager formCacheManager;
	
	private ReportSaveManager reportSaveManager;
	
	private FormReportViewManager formReportViewManager;

	@Override
	public String getIcon() {
		return null;
	}

	@Override
	public String getId() {
		return "singleBoardFormReportResultTableSection";
	}

	@Override
	public String getBaseName(Map<String, String> preference) {
		String singleBoardId = preference.get(PortletPropertyContants.PropertyName.singleBoardId.name());
		if (Strings.isNotBlank(singleBoardId)) {
			// A definition missing from the cache falls back to a saved query with the same id;
			// when that lookup returns null, reading the name throws, the catch logs it and the
			// result is null.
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
			// Here the second part is the label itself, e.g. "12|Q1" for report Sales gives
			// "Sales(Q1)".
			if(singleBoardId.split("\\|").length > 1){
				name = new StringBuilder(name).append("(").append(singleBoardId.split("\\|")[1]).append(")").toString();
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
				// This runs only when no custom column name is set, so a custom name is returned
				// unchanged with no label added.
				FormReportBean definition = formCacheManager.getFormReportBean(Long.valueOf(singleBoardId.split("\\|")[0]));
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
				if (singleBoardId.split("\\|").length > 1) {
					
					name = new StringBuilder(name).append("(").append(singleBoardId.split("\\|")[1]).append(")").toString();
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
		// The Long id has no "|" part, so the whole value is checked as the report id.
		return isAllowUserUsed(String.valueOf(singleBoardId));
	}
	
	@Override
	public boolean isAllowUserUsed(String singleBoardId) {
		// The initial true is always replaced, either by the permission result or by false when
		// any exception is thrown.
		boolean temp = true;
		try {
			// Only the part before "|" is used, e.g. "12|Q1" checks report 12. No default is
			// given, so a non-numeric value parses to 0.
			Long reportId = NumberUtils.toLong(StringUtils.substringBefore(singleBoardId, "|"));
			temp = formReportViewManager.checkFormReportAuth(AppContext.currentUserId(), reportId,false);
		} catch (Exception e) {
			log.info("===统计表格栏目权限获取出错，隐藏栏目。singleBoardId="+singleBoardId);
			// Any failure, including a lookup or parse error, hides the section and is logged only
			// at info level.
			temp = false;
		}
		return temp;
	}

	@Override
	public Integer getTotal(Map<String, String> preference) {
		return null;
	}
	
	@Override
	public BaseSectionTemplete projection(Map<String, String> preference) {
		String height = preference.get("height");
		// Here an unparsable id becomes -1, unlike the 0 used by the permission check, and that
		// value goes into both the iframe URL and the more button link.
		Long reportId = NumberUtils.toLong(StringUtils.substringBefore(preference.get(PortletPropertyContants.PropertyName.singleBoardId.name()), "|"), -1L);
		
		String baseUrl = AppContext.getRawRequest().getContextPath();
        String url = baseUrl+"/report/queryReport.do?method=showReportGridFromPortal&reportId="+reportId+"&fromPortal=1";
        
		IframeTemplete h = new IframeTemplete(this);
        h.setUrl(url);
        h.setFrameborder("0");
        h.setScrolling("auto");
		if (Strings.isNotBlank(height)) {
			h.setHeight(height);
		} else {
			// With no height preference the iframe is 208 high.
			h.setHeight("208");
		}
        h.addBottomButton("common_more_label", "/report/queryReport.do?method=goIndexRight&reportId="+reportId+"&fromPortal=true");
        
        return h;
	}
	
	public void setReportSaveManager(ReportSaveManager reportSaveManager) {
		this.reportSaveManager = reportSaveManager;
	}
	public void setFormReportViewManager(FormReportViewManager formReportViewManager) {
		this.formReportViewManager = formReportViewManager;
	}
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
	
}
