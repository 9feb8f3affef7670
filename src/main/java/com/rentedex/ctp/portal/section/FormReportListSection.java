/*
 * Builds a chessboard portal section listing form reports for the current user: first recently
 * used reports, then the user's own saved reports and report definitions, up to the grid's page
 * size. projection reads the page size and layout from ChessboardTemplete, lets getMyRencetReport
 * fill the recent slots, and passes the remaining slot count to getMyReport. A shared set of ids
 * keeps a report from appearing twice across both lists. Candidates are dropped when their form is
 * disabled or is a plan form, and recent entries also need an id from the user's authorized report
 * list. Managers come from setters or, when unset, are looked up lazily by bean name.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.authenticate.domain.UserHelper;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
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
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * <p>Title       : 表单报表</p>
 * <p>Description : Chessboard</p>
 */
public class FormReportListSection extends BaseSectionImpl {

    private static final Log	    LOGGER       = CtpLogFactory.getLog(FormReportListSection.class);
    
    private FormCacheManager		   formCacheManager;
    
    private FormReportViewManager	 formReportViewManager;
    
    private ReportSaveManager	     reportSaveManager;
    
    private FormAuthManager formAuthManager;
    
    /**
     * Key under which UserHelper keeps this section's recently used list.
     */
    public static final String recent = "recent_FormReportListSection";
    
    /**
     * Ignores its argument and puts fixed entries into newLine2Column, mapping keys 2 to 7 and 10
     * each to 16. projection calls it with null on every render, and repeated calls only overwrite
     * the same keys.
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
    /**
     * Initialized at construction, so the map exists before setNewLine2Column runs even though it
     * is declared after that method.
     */
    private Map<Integer, Integer>	 newLine2Column = new HashMap<Integer, Integer>();
    
    @Override
    public final String getIcon() {
        return null;
    }

    public String getResolveFunction(Map<String, String> preference) {
        return ChessboardTemplete.RESOLVE_FUNCTION;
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
        // A blank columnsName falls back to the localized section label, the same text getBaseName
        // returns.
        String name = preference.get("columnsName");
        if (Strings.isBlank(name)) {
            return ResourceUtil.getString("form.report.section.label");
        } else {
            return name;
        }
    }

    // 无具体数量
    @Override
    public final Integer getTotal(Map<String, String> preference) {
        return null;
    }

    @Override
    public final BaseSectionTemplete projection(Map<String, String> preference) {
    	setNewLine2Column(null);
        ChessboardTemplete c = new ChessboardTemplete();
        // Element 0 of the returned array is the number of cells, and elements 1 and 2 are the row
        // and column counts used for the layout below.
        int[] chessBoardInfo = c.getPageSize(preference);
        
        int count = chessBoardInfo[0];
        
        int recentNum = 10;
        // A set recent preference replaces the default of 10 and is parsed with Integer.parseInt,
        // so a non-numeric value throws. The number is then capped at the page size; for example,
        // page size 8 and recent 12 give 8.
        if(!StringUtil.checkNull(preference.get("recent"))){
        	recentNum = Integer.parseInt(preference.get("recent"));
        }
        if(recentNum > count){
        	recentNum = count;
        }
        
        Set<Long> ids = new HashSet<Long>();
        List<ReportDefinition> list = getMyRencetReport(recentNum, ids);
        
        List<ReportDefinition> treeBeans = new ArrayList<ReportDefinition>();
        
        try {
        	// These are the slots left for the user's own reports; for example, page size 16 with
        	// 4 recent items leaves 12. A BusinessException from getMyReport is logged and leaves
        	// treeBeans empty.
        	count -= list.size();
        	if(count < 0){
        		count = 0;
        	}
        	
        	treeBeans = getMyReport(count, ids);
        } catch (BusinessException e) {
            LOGGER.error(e.getMessage(), e);
        }
        
        for (ReportDefinition formQueryBean : list) {
            ChessboardTemplete.Item item = c.addItem();
            item.setName(formQueryBean.getName());
            item.setTitle(formQueryBean.getName());
            item.setLink(getQueryLink(formQueryBean.getId()));
            item.setOpenType(BaseSectionTemplete.OPEN_TYPE.multiWindow);
            item.addExtIcon("recent_usage_statistics_16");
        }
        
        for (ReportDefinition formQueryBean : treeBeans) {
        	// getQueryLink takes a primitive long, so an entry without an id would throw
        	// NullPointerException on unboxing; such entries are skipped.
        	if(formQueryBean.getId() == null) {
        		continue;
			}
            ChessboardTemplete.Item item = c.addItem();
            item.setName(formQueryBean.getName());
            item.setTitle(formQueryBean.getName());
            item.setLink(getQueryLink(formQueryBean.getId()));
            item.setOpenType(BaseSectionTemplete.OPEN_TYPE.multiWindow);
            item.addExtIcon("statistics_16");
        }
        int row = 8;
        int column = 2;
        // The cell size is written back into the caller's preference map, so the caller sees it
        // after projection returns.
        preference.put(PortletPropertyContants.PropertyName.cellWidth.name(), c.getTdWidth() + "");
        preference.put(PortletPropertyContants.PropertyName.cellHeight.name(), c.getTdHeight() + "");
        // These overwrite the defaults 8 and 2 just above, so the layout always follows
        // getPageSize.
        row = chessBoardInfo[1];
        column = chessBoardInfo[2];
        
        // count here is the number of slots left after the recent items, not the total number of
        // items added.
        c.setDataNum(count);
        c.setLayout(row, column);
        c.addBottomButton("common_more_label", "/report/queryReport.do?method=index");
        return c;
    }

    private String getQueryLink(long bean) {
        // The report id is appended as the reportId parameter of the portal link.
        return "/report/queryReport.do?method=goIndexRight&&type=query&fromPortal=true&reportId=" + bean;
    }
    
    /**
     * 最近使用的
     */
    private List<ReportDefinition> getMyRencetReport(int recentNum, Set<Long> ids) {
    	// Recent entries are read in stored order. Each id is resolved first as a report
    	// definition and, when none exists, as a saved report, which is wrapped in a new
    	// ReportDefinition carrying the saved report's id and name.
    	List<ReportDefinition> list = new ArrayList<ReportDefinition>();
    	List<Map<String, String>> list1 = UserHelper.getRecentList(recent);
    	
    	// Ids of reports the current user is authorized for. A saved report is tested by its
    	// reportId, a definition by its own id.
    	List<Long> reportIds = getFormAuthManager().listAuthByReportIdAndUserId(AppContext.currentUserId());
    	
    	for (Map<String, String> map : list1) {
    		ReportDefinition rd;
    		try {
    			rd = getFormReportViewManager().getReportDefinition(Long.parseLong(map.get("id")));
    			if(null == rd){
    				ReportSave reportSave = getReportSaveManager().getReportSave(Long.parseLong(map.get("id")));
    				if(null != reportSave){
    					FormBean fb =  getFormCacheManager().getForm(reportSave.getFormId());
    					// A disabled form or a plan form drops the entry. A missing saved report
    					// leaves rd null, and the entry is dropped below.
    					if(!getFormCacheManager().isEnabled(fb)||fb.getFormType() == Enums.FormType.planForm.getKey()){
    						continue;
    					}
    					if(!reportIds.contains(reportSave.getReportId())){
    						continue;
    					}
    					rd = new ReportDefinition();
    					rd.setId(reportSave.getId());
    					rd.setName(reportSave.getName());
    				}
    			}else{
    				FormBean fb =  getFormCacheManager().getForm(rd.getFormId());
    				// A definition flagged as deleted (deleteFlag 1) is dropped as well.
    				if(rd.getDeleteFlag()==1||!getFormCacheManager().isEnabled(fb)||fb.getFormType() == Enums.FormType.planForm.getKey()){
    					continue;
    				}
    				if(!reportIds.contains(rd.getId())){
    					continue;
    				}
    			}
        	} catch (Exception e) {
    			// Any failure while resolving, such as a non-numeric or missing id, drops only
    			// this entry, not the whole list.
    			rd = null;
    		}
    		
    		if(null == rd) {
    			continue;
    		}
    		
    		// Collection stops once recentNum items are gathered. ids.add returns false for an id
    		// already seen, so duplicates take no slot, and the filled set keeps getMyReport from
    		// repeating these reports.
    		if(list.size() < recentNum) {
    			if(ids.add(rd.getId())) {
    				list.add(rd);
    			}
    		} else {
    			break;
    		}
		}
    	
    	return list;
    }
    
    
    /**
     * 我的报表
     * @throws BusinessException
     */
    private List<ReportDefinition> getMyReport(int count, Set<Long> ids) throws BusinessException {
    	List<ReportDefinition> list = new ArrayList<ReportDefinition>();
    	
    	Map<String, Object> map = new HashMap<String, Object>();
    	// AppContext.getCurrentUser must return a user, since its id and department id are read
    	// without a null check.
    	User user = AppContext.getCurrentUser();
    	map.put("createUser", user.getId());
    	map.put("deleteFlag", 0 );
    	//我引用的模板
    	List<ReportSave> reportSaves = getReportSaveManager().getMemberReporSaveAll(map);
    	for (ReportSave reportSave : reportSaves) {
    		// The guard is checked before each candidate, so the loop returns once count items are
    		// collected. For example, with count 3 the fourth iteration returns, and with count 0
    		// the first one does. The same guard repeats in the second loop.
    		if(list.size() != count) {
    			if(list.size() > count){
    				return list;
    			}
    		} else {
    			return list;
    		}
    		
    		// This is the same form filter as for the recent list, but no authorization list is
    		// consulted here.
    		FormBean fb =  getFormCacheManager().getForm(reportSave.getFormId());
			if(!getFormCacheManager().isEnabled(fb)||fb.getFormType() == Enums.FormType.planForm.getKey()){
				continue;
			}
			
			// Saved reports are converted as in the recent list. An id already listed, by a recent
			// item or earlier in this loop, is not added again.
			if(ids.add(reportSave.getId())){
				ReportDefinition definition = new ReportDefinition();
				definition.setId(reportSave.getId());
				definition.setName(reportSave.getName());
				list.add(definition);
			}
		}
    	// The criteria map is reused for the second query, so it is cleared first to keep
    	// createUser out of it.
    	map.clear();
    	//我创建的模板
    	map.put("Memberid", user.getId());
    	map.put("Departmentid", user.getDepartmentId());
    	map.put("deleteFlag", "0");
    	map.put("firstCategory", "2");
    	// The second source is report definitions matched by member id, department id, deleteFlag
    	// "0" and firstCategory "2". They only fill the slots the saved reports left.
    	List<ReportDefinition> temp = getFormReportViewManager().findSimpleFormReportDefinition(map);
    	for (ReportDefinition reportDefinition : temp) {
    		if(list.size() != count) {
    			if(list.size() > count){
    				return list;
    			}
    		} else {
    			return list;
    		}
    		
    		FormBean fb =  getFormCacheManager().getForm(reportDefinition.getFormId());
			if(!getFormCacheManager().isEnabled(fb)||fb.getFormType() == Enums.FormType.planForm.getKey()){
				continue;
			}
			
			if(ids.add(reportDefinition.getId())){
				list.add(reportDefinition);
			}
		}
    	return list;
    }
    
	@Override
	public boolean isAllowUsed() {
        // The section is available to administrators and to users holding the report view resource
        // code.
        return AppContext.isAdministrator() || AppContext.hasResourceCode("F08_reportviewindex");
	}
	
    public final FormCacheManager getFormCacheManager() {
		// When nothing was injected, the bean is fetched by name from AppContext on first use and
		// kept; the other manager getters follow the same pattern.
		if(formCacheManager == null){
			formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
		}
		return formCacheManager;
	}

    public final void setFormCacheManager(FormCacheManager manager) {
		this.formCacheManager = manager;
	}

    public final FormReportViewManager getFormReportViewManager() {
		if(formReportViewManager == null){
			formReportViewManager = (FormReportViewManager) AppContext.getBean("formReportViewManager");
		}
		return formReportViewManager;
	}

    public final void setFormReportViewManager(FormReportViewManager manager) {
		this.formReportViewManager = manager;
	}

    public final ReportSaveManager getReportSaveManager() {
		if(reportSaveManager == null){
			reportSaveManager = (ReportSaveManager) AppContext.getBean("reportSaveManager");
		}
		return reportSaveManager;
	}

    public final void setReportSaveManager(ReportSaveManager manager) {
		this.reportSaveManager = manager;
	}

	public final FormAuthManager getFormAuthManager() {
		if(formAuthManager == null){
			formAuthManager = (FormAuthManager) AppContext.getBean("formAuthManager");
		}
		return formAuthManager;
	}

}
