/*
 * Renders a form statistics report as a portal table section, taking the report id from the
 * singleBoardId preference. getBaseName and getName resolve a display name from the cached report
 * definition or, failing that, from a saved query, while isAllowUserUsed only checks report
 * permission. projection delegates to gridSectionTemplete, which rechecks permission, resolves a
 * saved query to its underlying report, builds state and right parameters from the form type, runs
 * the report and copies the headers, charts and at most count rows into the table template.
 */
package com.rentedex.ctp.form.formreport.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.formreport.manager.ReportSaveManager;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.form.formreport.utils.FormReportUtils;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.portal.section.BaseSectionImpl;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.FormStatisticsGridSectionTemplete;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.data.bo.DataObject;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.ShowDetailCfg;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.common.security.AccessControlBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Portal section that shows a form statistics report as a table. Access checks and projection read
 * the report id before any "|" in singleBoardId. The names append any text after "|" unchanged.
 */
public class FormStatisticsGridSection extends BaseSectionImpl {
    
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

    /**
     * 取栏目预设名称，访问在栏目管理界面
     */
    @Override
    public String getBaseName(Map<String, String> preference) {
        String singleBoardId = preference.get(PortletPropertyContants.PropertyName.singleBoardId.name());
        if(Strings.isNotBlank(singleBoardId)) {
        	// Long.valueOf on the first segment is outside the try, so a non-numeric id throws out
        	// of this method.
        	FormReportBean definition = this.formCacheManager.getFormReportBean(Long.valueOf(singleBoardId.split("\\|")[0]));
        	String name = "";
        	if(definition == null) {
        		try {
					ReportSave save = this.reportSaveManager.getReportSave(Long.valueOf(singleBoardId.split("\\|")[0]));
					name = save.getName();
				} catch (Exception e) {
					log.error("表单统计栏目，找不到统计ID:" + singleBoardId.split("\\|")[0], e);
					return null;
				}
        	}else{
        		name = definition.getReportDefinition().getName();
        	} 
            // Only the second segment is appended, raw: "12|Sales|X" gives "Name(Sales)".
            if(singleBoardId.split("\\|").length > 1) {
                name = new StringBuilder(name).append("(").append(singleBoardId.split("\\|")[1]).append(")").toString();
            }
            return name;
        }
        return null;
    }

    @Override
    public String getName(Map<String, String> preference) {
        // A user-set column name wins; otherwise the lookup and suffix mirror getBaseName.
        String name = preference.get("columnsName");
        if(Strings.isBlank(name)){
        	String singleBoardId = preference.get(PortletPropertyContants.PropertyName.singleBoardId.name());
            if(Strings.isNotBlank(singleBoardId)) {
            	FormReportBean definition = this.formCacheManager.getFormReportBean(Long.valueOf(singleBoardId.split("\\|")[0]));
            	if(definition == null) {
            		try {
						ReportSave save = this.reportSaveManager.getReportSave(Long.valueOf(singleBoardId.split("\\|")[0]));
						name = save.getName();
					} catch (Exception e) {
						log.error("表单统计栏目，找不到统计ID:" + singleBoardId.split("\\|")[0], e);
						return null;	
					}
            	}else{
            		name = definition.getReportDefinition().getName();
            	} 
            	if(singleBoardId.split("\\|").length > 1) {
                    name = new StringBuilder(name).append("(").append(singleBoardId.split("\\|")[1]).append(")").toString();
            	}
            }
        }
        return name;
    }

    @Override
    public boolean isAllowUsed() {
        return AppContext.isAdministrator();
    }

    /**
     * 获取用户权限控制情况
     */
    @Override
    public boolean isAllowUserUsed(String singleBoardId) {
        //如果链接有问题，直接屏蔽
        boolean temp = true;
        // Administrators are always allowed; for others the result is whatever the auth check
        // returns.
        if(!AppContext.getCurrentUser().isAdmin()){
            try {
                // Only the part before "|" is the id. toLong gives 0 for a blank or non-numeric id,
                // and the auth check then decides. Only an exception from the check hides the section.
                Long reportId = NumberUtils.toLong(StringUtils.substringBefore(singleBoardId, "|"));
                //个人权限
                temp = this.formReportViewManager.checkFormReportAuth(AppContext.currentUserId(), reportId, false);
            } catch(Exception e) {
                log.info("===统计表格栏目权限获取出错，隐藏栏目。singleBoardId=" + singleBoardId);
                temp = false;
            }
        }
        return temp;
    }

    @Override
    public Integer getTotal(Map<String, String> arg0) {
        return null;
    }

    @Override
    public BaseSectionTemplete projection(Map<String, String> preference) {
    	// The panel preference defaults to "true" and is passed on as frozenColumn.
    	String frozenColumn = ParamUtil.getString(preference,"panel","true");
    	// The id is the part before any "|"; a missing or non-numeric id becomes -1.
    	Long reportId = NumberUtils.toLong(StringUtils.substringBefore(preference.get(PortletPropertyContants.PropertyName.singleBoardId.name()), "|"), -1);
    	FormStatisticsGridSectionTemplete f = new FormStatisticsGridSectionTemplete();
    	try {
			 // A null result means the user lacks permission; f becomes null and that null is what
			 // this method returns. If gridSectionTemplete throws, f keeps the empty template
			 // created above, with no frame settings or more button.
			 f = gridSectionTemplete(reportId.toString(),frozenColumn,"1",preference);
			if (f==null) {
				log.error("您无权限操作，请联系表单管理员");
			}else{
				//不带边框
				f.setFrameborder("0");
				f.setScrolling("auto");
				f.setHeight(getHeight(preference) + "");
				f.addBottomButton("common_more_label", "javascript:window.open('" +  SystemEnvironment.getContextPath() +  
						"/report/queryReport.do?method=goIndexRight&reportId=" + reportId + "&fromPortal=true','_blank')", "_blank");
			}
		} catch (Exception e) {
			log.error("", e);
		}  
    	return f;
    }

	public void setReportSaveManager(ReportSaveManager reportSaveManager) {
		this.reportSaveManager = reportSaveManager;
	}

	public void setFormReportViewManager(FormReportViewManager formReportViewManager) {
        this.formReportViewManager = formReportViewManager;
    }
    
	public void setFormCacheManager(FormCacheManager formCacheManager)
	{
		this.formCacheManager = formCacheManager;
	}
   
	
	private FormStatisticsGridSectionTemplete gridSectionTemplete(String reportId,String frozenColumn,String fromPortal, Map<String, String> preference) throws Exception{
	    FormStatisticsGridSectionTemplete f = new FormStatisticsGridSectionTemplete();
		f.setFromPortal("1");
		String stateCon = null;
		String userCondition = null;
		String hasUserCondition = "false";
		// Permission is checked against the id from the preference, before any saved-query
		// resolution.
		if(!this.formReportViewManager.checkFormReportAuth(AppContext.currentUserId(), Long.valueOf(reportId), false)) {
			return null;
        }
		ReportCfg reportCfg = this.formReportViewManager.getReportCfg(Long.valueOf(reportId));
        Report report = null;
        Map<String, Object> params = new HashMap<String, Object>();
        if(reportCfg == null) { //非模式
        	// No config means the id names a saved query; reportId is rebound to the underlying
        	// report, so access control and the template below use that id, not the saved one.
        	ReportSave reportSave = this.reportSaveManager.getReportSave(Long.valueOf(reportId));
            reportId = reportSave.getReportId().toString();
            reportCfg = this.formReportViewManager.getReportCfg(reportSave.getReportId());
            // reportInfo splits on "@" into user condition, state condition, a third part and an
            // optional fourth, which feed getStatistics; hasUserCondition tells the template a
            // user condition applies.
            String[] strs = reportSave.getReportInfo().split("@");
            hasUserCondition = "true";
            userCondition = strs[0];
            stateCon = strs[1];
            FormBean formBean = this.formReportViewManager.getFormByReportCfg(reportCfg);
            params = FormReportUtils.getStatistics(strs[1], strs[0], strs[2], strs.length == 4 ? strs[3] : null,reportCfg);
            params.put("formType",formBean.getFormType());
            // A BusinessException here only logs; report stays null and the template is returned
            // with only fromPortal set.
            try {
				report = this.formReportViewManager.getReport(Long.valueOf(reportId), params);
			} catch (BusinessException e1) {
				log.error("#report#获取单表统计数据异常!", e1);
			}
        } else {
        	
        	FormBean formBean = this.formReportViewManager.getFormByReportCfg(reportCfg);
        	stateCon = "";
        	
            params.put("formType",formBean.getFormType());

            // The master table config name holds the form id as a number; Long.valueOf throws if
            // it is not, and projection then logs and keeps its empty template.
            long formId = Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg().getName());

            // rightId joins each detail's viewId.displayId with "_": details (11,21) and (12,22)
            // give "11.21_12.22"; an empty detail list leaves it empty.
            StringBuilder rightId = new StringBuilder();
            List<ShowDetailCfg> listdetailCfg = reportCfg.getFormShowDetailCfg().getShowDetailList();
            for (int i = 0; i < listdetailCfg.size(); i++) {
                ShowDetailCfg showDetailCfg = listdetailCfg.get(i);
                rightId.append(showDetailCfg.getViewId().toString() + "." + showDetailCfg.getDisplayId().toString());

                if (i < listdetailCfg.size() - 1) {
                    rightId.append("_");
                }
            }

	            // The builder itself, not its string, is stored in params.
	            params.put("rightId",rightId);
	            params.put("formId", formId);
	        
	        // Type 1 forms, and the four govDoc types when the govdoc plugin is present, take
	        // their state filters from the report's system condition formula; if that yields none,
	        // the defaults below set state "1,2,3", ratifyflag "0,1,2" and finishedflag "0,1,3".
	        if(formBean.getFormType() == 1 || (AppContext.hasPlugin("govdoc") && 
	        		  (formBean.getFormType() == Enums.FormType.govDocReceiveForm.getKey()
	        		   || formBean.getFormType() == Enums.FormType.govDocExchangeForm.getKey()
	        		   || formBean.getFormType() == Enums.FormType.govDocSendForm.getKey()
	        		   || formBean.getFormType() == Enums.FormType.govDocSignForm.getKey()))){
	            //如果报表存在系统条件，流程结束，并且是当前状态
	            FormFormulaBean ffbsys = new FormFormulaBean(formBean);
	            if (null != reportCfg.getSystemConditionCfg().getFormulaXml()){
	                ffbsys.loadFromXml(reportCfg.getSystemConditionCfg().getFormulaXml());
	            }
	            Map<String, String> stateMap =  FormulaUtil.getFormDataState(ffbsys.getExecuteFormulaForSQL(false));
	            
	            if (stateMap.isEmpty()) {
	                stateMap.put("state", "1,2,3");
	                stateMap.put("ratifyflag", "0,1,2");
	                stateMap.put("finishedflag", "0,1,3");
	            }
	            params.putAll(stateMap);
	            report = this.formReportViewManager.getReport(Long.valueOf(reportId), params);
	        }else {
	            // Type 4 overwrites formType with the string "4"; any other type only adds state
	            // "1,2,3".
	            if(formBean.getFormType() == 4) {//协同表单
		            params.put("formType","4");
		            report = this.formReportViewManager.getReport(Long.valueOf(reportId), params);
	            }else{
	                //业务表单
	            	params.put("state", "1,2,3");
		            report = this.formReportViewManager.getReport(Long.valueOf(reportId), params);
	            }
	        }
        }
        if(null != report) {
        	// The count preference, default 50, caps the rows: with 120 rows and count 50, rows 0
        	// to 49 are kept through a subList view of the original list; a count of 0 keeps none.
        	Integer count = MapUtils.getInteger(preference, "count",50);
        	if(report.getDataSet().getDataObjectList().size() > count){
        		List<List<DataObject>> resultList = report.getDataSet().getDataObjectList().subList(0, count);
        		report.getDataSet().setDataObjectList(resultList); 
        	}
        	// Access is granted on reportId, which for a saved query is the underlying report id
        	// set above.
        	AccessControlBean.getInstance().addAccessControl(ApplicationCategoryEnum.form, reportId.toString(), AppContext.currentUserId());
        	f.setReportId(reportId);
	        f.setDataHeadList(report.getDataSet().getDataHeadList());
	        f.setDataObjecList(report.getDataSet().getDataObjectList());
	        f.setChartList(report.getChartList());
	        f.setHasUserCondition(hasUserCondition);
	        f.setUserCondition(userCondition);
	        f.setStateCon(stateCon);
	        f.setHeadSize(report.getReportCfg().getReportHeadCfg().getNoCrossColumns().size());
        }else{
            // A null report still returns the template, with only fromPortal set.
            log.error("gridSectionTemplete查询出的Report为空");
        }
		return f;
	}

	public String getResolveFunction(Map<String, String> preference) {
        return "formStatisticsGridSectionTemplete";
    }
    
}
