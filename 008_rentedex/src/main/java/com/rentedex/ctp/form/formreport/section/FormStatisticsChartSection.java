/*
 * Renders one chart of a form statistics report as a portal section, addressed by the
 * singleBoardId preference, which is split on "|" into a report id, a chart id and, for
 * getBaseName, an optional third label. getBaseName and getName look the id up first as a cached
 * report definition and, failing that, as a saved query whose own report id points at the
 * definition. isAllowUserUsed and projection both read the chart id segment; when it is missing
 * the index fails, which isAllowUserUsed turns into false and projection only logs. projection
 * builds the query parameters, runs the report and copies the matching chart's JSON into an
 * ECharts template.
 */
package com.rentedex.ctp.form.formreport.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.formreport.manager.ReportSaveManager;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.form.formreport.utils.FormReportUtils;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.portal.section.BaseSectionImpl;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.PCEchartsTemplete;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.report.chart.bo.AnyChart;
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.chart.enums.ChartTypeEnum;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.exception.SimpleReportException;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormStatisticsChartSection extends BaseSectionImpl {
    
    private static Log log = LogFactory.getLog(FormStatisticsChartSection.class);
    private ReportSaveManager reportSaveManager;
    private FormReportViewManager formReportViewManager;
    private FormCacheManager formCacheManager;
    
    public void setFormCacheManager(FormCacheManager formCacheManager)
	{
		this.formCacheManager = formCacheManager;
	}

	public void setReportSaveManager(ReportSaveManager reportSaveManager) {
		this.reportSaveManager = reportSaveManager;
	}

	public void setFormReportViewManager(FormReportViewManager formReportViewManager) {
        this.formReportViewManager = formReportViewManager;
    }

    @Override
    public String getIcon() {
        return null;
    }

    @Override
    public String getId() {
        return "singleBoardFormReportResultChartSection";
    }

    /**
     * 取栏目预设名称，访问在栏目管理界面
     */
    @Override
    public String getBaseName(Map<String, String> preference) {
        String singleBoardId = preference.get(PortletPropertyContants.PropertyName.singleBoardId.name());
        if(Strings.isNotBlank(singleBoardId)) {
        	// Only the first segment is the id; Long.valueOf here sits outside the try, so a
        	// non-numeric id throws out of this method.
        	FormReportBean definition = this.formCacheManager.getFormReportBean(Long.valueOf(singleBoardId.split("\\|")[0]));
        	String name = "";
        	if(definition == null) {
        		try {
					// No cached definition means the id is treated as a saved query and its own
					// name is used; a failed lookup logs and returns null.
					ReportSave save = this.reportSaveManager.getReportSave(Long.valueOf(singleBoardId.split("\\|")[0]));
					name = save.getName();
				} catch (Exception e) {
					log.error("表单统计栏目，找不到统计ID:" + singleBoardId.split("\\|")[0], e);
					return null;
				}
        	}else{
        		name = definition.getReportDefinition().getName();
        	} 
            // The label comes from the third segment, so "12|34|Sales" gives "Name(Sales)", while
            // "12|34" keeps the plain name.
            if(singleBoardId.split("\\|").length > 2) {
            	name = new StringBuilder(name).append("(").append(singleBoardId.split("\\|")[2]).append(")").toString();
            }
            return name;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
	@Override
    public String getName(Map<String, String> preference) {
        // A user-set column name wins; the lookups below run only when it is blank.
        String name = preference.get("columnsName");
        if(Strings.isBlank(name)) {
            String singleBoardId = preference.get(PortletPropertyContants.PropertyName.singleBoardId.name());
            if(Strings.isNotBlank(singleBoardId)) {
            	FormReportBean definition = this.formCacheManager.getFormReportBean(Long.valueOf(singleBoardId.split("\\|")[0]));
            	if(definition == null) {
            		try {
						ReportSave save = this.reportSaveManager.getReportSave(Long.valueOf(singleBoardId.split("\\|")[0]));
						name = save.getName();
						// For a saved query the definition is reloaded from the report it points
						// at, so the chart list below can be searched.
						definition = this.formCacheManager.getFormReportBean(save.getReportId());
					} catch (Exception e) {
						log.error("表单统计栏目，找不到统计ID:" + singleBoardId.split("\\|")[0], e);
						return null;	
					}
            	}else{
            		name = definition.getReportDefinition().getName();
            	} 
            	// The chart's configured name, not the raw segment, is appended: for "12|34" the
            	// chart config with id 34 supplies the text; if no id matches the name stays
            	// plain, and if several match each is appended in turn.
            	if(singleBoardId.split("\\|").length > 1) {
            		for(ChartCfg chartCfg : definition.getReportCfg().getChartCfgList()) {
            			if(String.valueOf(chartCfg.getChartId()).equals(singleBoardId.split("\\|")[1])) {
			                name = new StringBuilder(name).append("(").append(chartCfg.getName()).append(")").toString();
            			}
            		}
            	}
            }
        }
        return name;
    }

    @Override
    public boolean isAllowUsed() {
        return AppContext.isAdministrator();
    }

    @Override
    public boolean isAllowUserUsed(String singleBoardId) {
        // Administrators skip every check below.
        if(AppContext.getCurrentUser().isAdmin()) return true;
        // A non-numeric id becomes -1 and is left for the auth check to decide.
        Long reportId = NumberUtils.toLong(singleBoardId.split("\\|")[0], -1);
        try {
            //个人权限
            if(!this.formReportViewManager.checkFormReportAuth(AppContext.currentUserId(), reportId, false)) {
                //无权限
                log.info(AppContext.currentUserLoginName() + "无权访问的表单统计图栏目：" + reportId);
                // SimpleReportException is only a signal here: the catch below turns it into false
                // without an error log.
                throw new SimpleReportException();
            }
            FormReportBean definition = this.formCacheManager.getFormReportBean(reportId);
        	if(definition == null) {
        		try {
					ReportSave save = this.reportSaveManager.getReportSave(reportId);
					definition = this.formCacheManager.getFormReportBean(save.getReportId());
				} catch (Exception e) {
					//可能已经被删除了
					log.error("表单统计栏目，找不到统计ID:" + singleBoardId.split("\\|")[0], e);
					throw new SimpleReportException();	
				}
        	}
            List<ChartCfg> chartCfgList = definition.getReportCfg().getChartCfgList();
            // With no "|" in singleBoardId this index throws, and the generic catch hides the
            // section.
            String chartId = singleBoardId.split("\\|")[1];
            // Access needs both report permission and a chart id that still exists in the
            // definition, so a chart removed from the config hides the section even for a
            // permitted user.
            if(CollectionUtils.isNotEmpty(chartCfgList)){
            	for(ChartCfg chartCfg : chartCfgList){
            		if(chartId.equals(chartCfg.getChartId().toString())){
            			return true;
            		}
            	}
            }
            
            log.info("无权访问的表单统计栏目：" + reportId + ";singleBoardId：" + singleBoardId);
            throw new SimpleReportException();
        } catch(SimpleReportException e) {
            return false;
        }catch(Exception e){
            log.error("#report#统计图表栏目权限获取出错，隐藏栏目。singleBoardId=" + singleBoardId, e);
            return false;
        }
        
    }

    @Override
    public Integer getTotal(Map<String, String> arg0) {
        return null;
    }

    @Override
    public BaseSectionTemplete projection(Map<String, String> preference) {
    	String reportIdAndChartName = preference.get(PortletPropertyContants.PropertyName.singleBoardId.name());
        // Chart type defaults to column unless the chartType preference is non-blank.
        String chartType = ChartTypeEnum.column.getValue();
        if(!StringUtils.isBlank(preference.get("chartType"))){
        	chartType = preference.get("chartType");
        }
        Long reportId = NumberUtils.toLong(reportIdAndChartName.split("\\|")[0], -1);
        String chartId = reportIdAndChartName.split("\\|")[1];
        PCEchartsTemplete h = new PCEchartsTemplete();
        //不带边框
        h.setFrameborder("0");
        h.setScrolling("auto");
        h.setHeight(getHeight(preference) + "");
        
        Report report = null;
        Map<String, Object> params = new HashMap<String,Object>();
        try{
        	ReportCfg reportCfg = formReportViewManager.getReportCfg(reportId);
            // No report config under this id means it names a saved query: its reportInfo is split
            // on "@" into user condition, state condition, a third part and an optional fourth,
            // and the statistics params built from these run the underlying report.
            if(reportCfg == null) { //非模式
            	ReportSave reportSave = this.reportSaveManager.getReportSave(reportId);
                 reportCfg = this.formReportViewManager.getReportCfg(reportSave.getReportId());
                 String[] strs = reportSave.getReportInfo().split("@");
                 String userCondition = strs[0];
                 String stateCon = strs[1];
                 params = FormReportUtils.getStatistics(stateCon, userCondition, strs[2], strs.length == 4 ? strs[3] : null, reportCfg);
                 report = this.formReportViewManager.getReport(reportSave.getReportId(), params);
            } else {
            	FormBean formBean = this.formReportViewManager.getFormByReportCfg(reportCfg);
                params.put("formType", String.valueOf(formBean.getFormType()));
                Integer[] govdocFormEnum = new Integer[]{Enums.FormType.govDocSendForm.getKey(), Enums.FormType.govDocReceiveForm.getKey(), Enums.FormType.govDocSignForm.getKey(),Enums.FormType.govDocExchangeForm.getKey()};//公文定义
                // Type 1 and the four govDoc types get finishedflag, state and ratifyflag; of the
                // other types, 6 to 9 get only finishedflag and the rest run with formType alone.
                if (formBean.getFormType() != 1 && !ArrayUtils.contains(govdocFormEnum, formBean.getFormType())) {
                    if (formBean.getFormType() == 6 || formBean.getFormType() == 7||formBean.getFormType() == 8||formBean.getFormType()==9) {
                        params.put("finishedflag", "0,1,3");
                    }
                } else {
                    params.put("finishedflag", "0,1,3");
                    params.put("state", "1,2,3");
                    params.put("ratifyflag", "0,1,2");
                }
                report = this.formReportViewManager.getReport(reportId, params);
            }
            boolean hasChart = false;
            // Only the first chart whose id matches is considered, and its JSON is used only when
            // it is an AnyChart; a matching chart of another kind leaves hasChart false.
            for(Chart chartIn : report.getChartList()){
            	if(chartId.equals(chartIn.getId().toString())){
            		if(chartIn instanceof AnyChart){
                		hasChart = true;
            			h.setJson(chartIn.getChartJSON());
                	}
                	break;
            	}
            }
            if(!hasChart){
            	// This throw, like any failure above, lands in the catch below, so the template is
            	// still returned without JSON or chart type but with the more button.
            	throw new BusinessException("图表栏目找不到指定图表ID："+chartId);
            }
            h.setChartType(chartType);
        } catch (Exception e) {
            log.error("", e);
        }
        // The link uses the id parsed from the preference, so for a saved query it carries the
        // saved id rather than the underlying report id.
        h.addBottomButton("common_more_label", "javascript:window.open('" +  SystemEnvironment.getContextPath() +  
				"/report/queryReport.do?method=goIndexRight&reportId=" + reportId + "&fromPortal=true','_blank')", "_blank");
        return h;
    }
    
    public String getResolveFunction(Map<String, String> preference) {
        return "pcEchartsTemplete";
    }
    
   
}
