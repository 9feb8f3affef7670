/*
 * Portal section that shows the current user's form reports as a grid of links. Recently used
 * reports come first and are marked with their own icon, then the user's saved reports and the
 * report definitions available to the user fill the remaining slots. projection calls
 * getMyRencetReport before getMyReport: both write into one id set, so a report already shown as
 * recent is not repeated. getMyReport is also asked only for the slots left after the recent ones.
 * The form cache, report view, report save and auth managers are supplied through setters and must
 * be set before projection runs.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.formreport.manager.FormAuthManager;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.formreport.manager.ReportSaveManager;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.ChessboardTemplete;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 表单统计组件
 */
public class FormReportListSection extends BaseSectionImpl {

	private static final Logger LOGGER = Logger.getLogger(FormReportListSection.class);
	private FormCacheManager formCacheManager;
	private FormReportViewManager formReportViewManager;
	private ReportSaveManager reportSaveManager;
	private FormAuthManager formAuthManager;
	private static final String CSS_FORM_STATISTICS = "<span class='ico16 statistics_16'></span> ";
	private static final String CSS_FORM_STATISTICS_RECENT = "<span class='ico16 recent_usage_statistics_16'></span> ";
	
	/**
	 * Key under which the current user's recently used reports are read.
	 */
	public static final String recent = "recent_FormReportListSection";
	
	private Map<Integer,Integer> newLine2Column = new HashMap<Integer,Integer>();
	
	/**
	 * The argument is ignored; the same fixed keys are always put, all mapping to 16, so repeated
	 * calls from projection leave the map unchanged after the first.
	 */
	public void setNewLine2Column(Map<String, String> newLine2Column) {
		this.newLine2Column.put(2, 16);
		this.newLine2Column.put(3, 16);
		this.newLine2Column.put(4, 16);
		this.newLine2Column.put(5, 16);
		this.newLine2Column.put(6, 16);
		this.newLine2Column.put(7, 16);
		this.newLine2Column.put(10, 16);
	}
	
	@Override
	public final String getIcon() {
		return null;
	}

	@Override
	public final String getBaseName(Map<String, String> preference) {
		return ResourceUtil.getString("form.report.section.label");
	}
	

	public void setFormAuthManager(FormAuthManager formAuthManager) {
        this.formAuthManager = formAuthManager;
    }

    @Override
	public final String getId() {
		return "singleBoardFormReportListSection";
	}

	@Override
	public final String getName(Map<String, String> preference) {
		// A custom "columnsName" preference overrides the localized default title.
		String name = preference.get("columnsName");
		if (Strings.isBlank(name)) {
			return ResourceUtil.getString("form.report.section.label");
		} else {
			return name;
		}
	}

	@Override
	public final Integer getTotal(Map<String, String> preference) {
		return null;
	}

	@Override
	public final BaseSectionTemplete projection(Map<String, String> preference) {
        this.setNewLine2Column(null);
        ChessboardTemplete c = new ChessboardTemplete();
		// 显示数
        int count = SectionUtils.getSectionCount(16, preference);
        // Recent items default to 8, or to the "recent" preference capped at the display count.
        // For example, "12" with a count of 10 gives 10. A non-numeric value makes
        // Integer.parseInt throw out of projection.
        int recentNum = 8;
        if(!StringUtil.checkNull(preference.get("recent"))){
            recentNum = Integer.parseInt(preference.get("recent"));
            if(recentNum>count){
                recentNum = count;
            }
        }
        c.setDataNum(count);
        Set<Long> ids = new HashSet<Long>();
        List<ReportDefinition> list = this.getMyRencetReport(recentNum,ids);  
        List<ReportDefinition> treeBeans = new ArrayList<ReportDefinition>();
        try {
            // Remaining slots for non-recent items. With a count of 16 and 5 recent reports,
            // getMyReport is asked for 11. The result is clamped at 0.
            count = count-list.size();
            if(count<0){
                count=0;
            }
            treeBeans = this.getMyReport(count,ids);
        } catch (BusinessException e) {
            LOGGER.error(e.getMessage(), e);
        }
        
        for (ReportDefinition formQueryBean : list) {
            ChessboardTemplete.Item item = c.addItem();
            item.setName(CSS_FORM_STATISTICS_RECENT + formQueryBean.getName());
            item.setTitle(formQueryBean.getName());
            item.setLink(getQueryLink(formQueryBean.getId()));
            item.setOpenType(BaseSectionTemplete.OPEN_TYPE.multiWindow);
        }
        
        for (ReportDefinition formQueryBean : treeBeans) {
        	// Entries without an id cannot produce a link and are skipped.
        	if(formQueryBean.getId() == null){
        		continue;
        	}
            ChessboardTemplete.Item item = c.addItem();
            item.setName(CSS_FORM_STATISTICS + formQueryBean.getName());
            item.setTitle(formQueryBean.getName());
            item.setLink(getQueryLink(formQueryBean.getId()));
            item.setOpenType(BaseSectionTemplete.OPEN_TYPE.multiWindow);
        } 
        c.setLayout(8, 2);
        c.addBottomButton("common_more_label", "/report/queryReport.do?method=index");

		return c;
	}

    /**
     * The parameter is a report id appended as reportId to the query page URL, which the items
     * open in a new window.
     */
    private String getQueryLink(long bean){
        return "/report/queryReport.do?method=goIndexRight&&type=query&fromPortal=true&reportId="+bean;
    }
    
    /**
     * Each recent entry's "id" is tried first as a report definition and then, if none exists, as
     * a saved report. A saved report becomes a minimal definition carrying only its id and name.
     * Any exception, such as a missing or non-numeric id or a form not in the cache, drops just
     * that entry.
     */
    private List<ReportDefinition> getMyRencetReport(int recentNum,Set<Long> ids){
    	List<ReportDefinition> list = new ArrayList<ReportDefinition>();
        List<Map<String,String>> list1 = AppContext.getCurrentUser().getRecentList(recent);
        ReportDefinition rd;
        for(Map<String,String> map : list1){
        	try {
        		rd = formReportViewManager.getReportDefinition(Long.parseLong(map.get("id")));
        		// If neither a definition nor a saved report exists, rd stays null and the entry
        		// is skipped below.
        		if(rd==null){
        			ReportSave reportSave = reportSaveManager.getReportSave(Long.parseLong(map.get("id")));
        			if(reportSave!=null){
        				FormBean fb = formCacheManager.getForm(reportSave.getFormId());
        				if(formCacheManager.isEnabled(fb)==false || fb.getFormType() == Enums.FormType.planForm.getKey()){
        					continue;
        				}
        				rd = new ReportDefinition();
        				rd.setId(reportSave.getId());
        				rd.setName(reportSave.getName());
        			}
        			
        		}else{
        			FormBean fb = formCacheManager.getForm(rd.getFormId());
        			
        			// A definition is dropped when it is marked deleted, its form is disabled or
        			// is a plan form, or the current user fails the report auth check.
        			if(rd.getDeleteFlag()==1 || formCacheManager.isEnabled(fb)==false || fb.getFormType() == Enums.FormType.planForm.getKey() ||
        					formAuthManager.checkUserReportAuth(AppContext.currentUserId(), rd.getId())==false){
            			continue;
            		}
        		}
			} catch (Exception e) {
				rd = null;
			}
			if(rd==null){
				continue;
			}
        	// The limit is checked only after an entry has passed validation, so invalid entries
        	// never use up a slot. With recentNum 0, the first valid entry ends the loop and the
        	// list stays empty.
        	if(list.size()>=recentNum){
        		break;
        	}
        	// Duplicates in the recent list are skipped without counting toward the limit.
        	if(ids.add(rd.getId())){
        		list.add(rd);
        	}
        }
        
        return list;
    }


    /**
     * 获取我的常用表单统计
     * @param count
     * @param ids
     * @return
     * @throws BusinessException
     */
    private List<ReportDefinition> getMyReport(int count, Set<Long> ids) throws BusinessException {

        // The user's own saved reports are taken first, then the definitions available by member
        // and department, each stopping once count entries are collected. Items already in ids,
        // including recent ones, are not added again.
        List<ReportDefinition> list = new ArrayList();
        Map<String ,Object> map = new HashMap();
        User user = AppContext.getCurrentUser();

        map.put("createUser", user.getId());
        map.put("deleteFlag", 0);
        List<ReportSave> reportSaves =  reportSaveManager.getMemberReporSaveAll(map);
        for(ReportSave reportSave :reportSaves){
            // Returning here ends both phases, so saved reports can fill every slot and leave no
            // room for definitions.
            if(list.size()==count){
                return list;
            }
            if(list.size()>count){
                return list;
            }

            // Saved reports on disabled forms or plan forms are excluded, the same rule applied to
            // recent items.
            FormBean fb = formCacheManager.getForm(reportSave.getFormId());
            if(formCacheManager.isEnabled(fb)==false || fb.getFormType() == Enums.FormType.planForm.getKey()){
                continue;
            }
            // Saved reports are turned into definitions carrying only id and name, which is all
            // the grid uses.
            if(ids.add(reportSave.getId())){
                ReportDefinition definition = new ReportDefinition();
                definition.setId(reportSave.getId());
                definition.setName(reportSave.getName());
                list.add(definition);
            }

        }
        // The criteria map is reused for the second query, so it is cleared first to drop the
        // createUser key.
        map.clear();
        map.put("Memberid", user.getId());
        map.put("Departmentid", user.getDepartmentId());
        map.put("deleteFlag", "0");
        map.put("firstCategory", "2");
        List<ReportDefinition> temp = formReportViewManager.findSimpleFormReportDefinition(map);
        for(ReportDefinition reportDefinition :temp){
            if(list.size()==count){
                return list;
            }
            if(list.size()>count){
                return list;
            }

            FormBean fb = formCacheManager.getForm(reportDefinition.getFormId());
            if(formCacheManager.isEnabled(fb)==false || fb.getFormType() == Enums.FormType.planForm.getKey()){
                continue;
            }
            if(ids.add(reportDefinition.getId())){
                list.add(reportDefinition);
            }
        }
        return list;
    }
	
	public boolean isAllowUsed() { 
		// The section is offered to administrators and to users holding the "F08_reportviewindex"
		// resource code.
		if(AppContext.isAdministrator() || AppContext.hasResourceCode("F08_reportviewindex")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final FormCacheManager getFormCacheManager() {
		return formCacheManager;
	}

	@Override
	public final void setFormCacheManager(FormCacheManager manager) {
		this.formCacheManager = manager;
	}

	public final FormReportViewManager getFormReportViewManager() {
		return formReportViewManager;
	}

	public final void setFormReportViewManager(FormReportViewManager manager) {
		this.formReportViewManager = manager;
	}

	public final ReportSaveManager getReportSaveManager() {
		return reportSaveManager;
	}

	public final void setReportSaveManager(ReportSaveManager manager) {
		this.reportSaveManager = manager;
	}
    
}
