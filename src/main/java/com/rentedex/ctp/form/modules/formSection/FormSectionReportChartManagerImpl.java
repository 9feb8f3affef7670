/*
 * Builds the chart part of the portal section picker tree. It starts with a localized chart root
 * and, when the edoc plugin is present, an official-document root. It then adds one leaf per chart
 * configuration found in the user's saved reports and in the report definitions visible to the
 * user or to an account. Each leaf points at a parent id made from the category name plus
 * "report2", and the categories used are gathered into two maps that are handed to
 * FormSectionUtil.getCatgNode with the matching root. All four collaborators are injected through
 * setters and must be set before getTreeNodeList runs.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.formreport.manager.ReportSaveManager;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormSectionUtil;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormSectionReportChartManagerImpl implements FormSectionBaseManager {

    /**
     * Space types this manager is offered for; set through setSpaceTypes and returned as the same
     * array reference by getSpaceTypes.
     */
    private String[] spaceTypes;
    
	private TemplateManager templateManager;
	private FormCacheManager formCacheManager;
	private FormReportViewManager formReportViewManager;
	private ReportSaveManager reportSaveManager;
	
	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}
	
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}	
	
	public void setFormReportViewManager(FormReportViewManager formReportViewManager) {
		this.formReportViewManager = formReportViewManager;
	}	
	
	public void setReportSaveManager(ReportSaveManager reportSaveManager) {
		this.reportSaveManager = reportSaveManager;
	}
	
	
	/**
	 * True when the current user holds the F08_reportviewindex resource code or is an
	 * administrator.
	 */
	public boolean isEnableUsed() {
		return (AppContext.hasResourceCode("F08_reportviewindex") || AppContext.isAdministrator());
	}

    /**
     * Overload with no search key and no account id, so the per-user definition query below is
     * used.
     */
    public List<?> getTreeNodeList(String parentId) throws BusinessException {
        return this.getTreeNodeList(parentId, null, null);
    }
    
	@Override
	public List<?> getTreeNodeList(String parentId, String searchKey, Long accountId) throws BusinessException {

		User user = AppContext.getCurrentUser();
		List<SectionTreeNode> nodes = new ArrayList<SectionTreeNode>();
		Map<String, Object> pramsMap = new HashMap<String, Object>();
		pramsMap.put("createUser", user.getId());
		pramsMap.put("deleteFlag", 0);
		// Saves are looked up by creator id and a deleteFlag of 0, so only the current user's
		// undeleted saves feed the first loop.
		List<ReportSave> reportSaves = this.reportSaveManager.getMemberReporSaveAll(pramsMap);
		// catgMap collects categories for the form chart root and catgMap1 for the
		// official-document root; both are keyed by category name, so two categories with the same
		// name keep only the last one put.
		Map<String, CtpTemplateCategory> catgMap = new HashMap<String, CtpTemplateCategory>();
		Map<String, CtpTemplateCategory> catgMap1 = new HashMap<String, CtpTemplateCategory>();
		
		/** 表单报表 */
		SectionTreeNode bizNode = new SectionTreeNode();
		// Node ids are fresh random longs on every call, so the same report gets a different node
		// id each time the tree is built.
		bizNode.setId(""+UUIDLong.longUUID());
		bizNode.setSectionName(ResourceUtil.getString("formsection.homepage.statistic.chart"));
		bizNode.setParentId(parentId);
		bizNode.setIcon("flow");
		nodes.add(bizNode);
		/** 公文报表 */
		SectionTreeNode bizNode1 = new SectionTreeNode();
		// bizNode1 is created either way, but it is only added to the list, and later only given
		// categories, when the edoc plugin is present.
		if(AppContext.hasPlugin("edoc")){
		    bizNode1.setId(""+UUIDLong.longUUID());
		    bizNode1.setSectionCategory(String.valueOf(ApplicationCategoryEnum.govdocSend.getKey()));
		    bizNode1.setSectionName(ResourceUtil.getString("formsection.homepage.statistic.chart.edoc"));
		    bizNode1.setParentId(parentId);
		    nodes.add(bizNode1);
		}
		
		// 1.加载收藏的统计图
		for (ReportSave reportSave : reportSaves) {
			ReportDefinition reportDefinitiontemp = this.formReportViewManager.getReportDefinition(reportSave.getReportId());
			FormBean formBean = FormService.getForm(reportDefinitiontemp.getFormId());
			// A save whose form can't be loaded is skipped before any chart configuration is read.
			if(formBean == null){
				continue;
			}

			ReportCfg reportCfg = this.formReportViewManager.getReportCfg(reportDefinitiontemp.getId());
			// A missing ReportCfg counts as an empty chart list, which the check below then skips.
			List<ChartCfg> chartCfgs = reportCfg == null ? new ArrayList<ChartCfg>() : reportCfg.getChartCfgList();

			// 如果有审批表单或者是不启动表单缓存的，不允许使用报表
			boolean isRightBean = (false || (formBean.getFormType()==Enums.FormType.planForm.getKey()) || (!formCacheManager.isEnabled(formBean)));
			
			// A save yields leaves only when its form is neither a planForm nor has form caching
			// disabled, and it has at least one chart.
			if (!isRightBean && !chartCfgs.isEmpty()) {
				CtpTemplateCategory category = this.templateManager.getCtpTemplateCategory(formBean.getCategoryId());
				boolean hasMyChartData = false;
				for(ChartCfg chartCfg: chartCfgs) {
					// The leaf label joins save name and chart title, e.g. save Sales with chart
					// Monthly gives Sales(Monthly).
					String sectionName = reportSave.getName()+"("+chartCfg.getTitle()+")";
					// Search is a case-sensitive substring test on that label; a blank key lets
					// every chart through.
					boolean isSearch = (Strings.isNotBlank(searchKey) && sectionName.indexOf(searchKey) == -1);
					if(isSearch) {
						continue;
					}
					hasMyChartData = true;
					SectionTreeNode chartNode = new SectionTreeNode();
					chartNode.setId(""+UUIDLong.longUUID());
					// Saved-report leaves get no section category and register only in catgMap, so
					// they sit under the form chart root whatever the category type.
					chartNode.setParentId(category.getName()+"report2");
					chartNode.setSectionName(sectionName);
		            // The single-board id joins save id, chart id and chart title with |
		            // separators, e.g. 12|3|Monthly.
		            chartNode.setSingleBoardId(reportSave.getId()+"|"+chartCfg.getChartId()+"|"+chartCfg.getTitle());
		            chartNode.setSectionBeanId("singleBoardFormReportResultChartSection");
		            nodes.add(chartNode);
				}
				// A category is registered only if at least one of its charts passed the search,
				// so a search adds no category for a save with no matching chart.
				if(hasMyChartData) {
					catgMap.put(category.getName(), category);
				}
			}
		}
		
		// 2.加载系统配置的统计图
		Map<String, Object> map = new HashMap<String, Object>();
		// Filters for the per-user definition query: member, department, undeleted rows and
		// firstCategory 2.
		map.put("Memberid", user.getId());
		map.put("Departmentid", user.getDepartmentId());
		map.put("deleteFlag", "0");
		map.put("firstCategory", "2");
		List<ReportDefinition> temp = null;
		/**
		 * 查询表单统计图1.加载有权限的统计图 2.加载登陆单位的统计图
		 */
		if(accountId == null) {
		    // With no account id, the member and department query runs first; for an administrator
		    // its result is then replaced by every definition of the user's own account.
		    temp = formReportViewManager.findSimpleFormReportDefinition(map);
		    if(user.isAdministrator()){
		        temp = formReportViewManager.findAccountFormReportDefinition(user.getAccountId());
		    }
		}else {
		    // An explicit account id lists all definitions of that account, independent of the
		    // current user's member and department.
		    temp = formReportViewManager.findAccountFormReportDefinition(accountId);
		}
		for(ReportDefinition reportDefinition: temp) {
			FormBean formBean = FormService.getForm(reportDefinition.getFormId());
			ReportCfg reportCfg = this.formReportViewManager.getReportCfg(reportDefinition.getId());
			List<ChartCfg> chartCfgs = new ArrayList<ChartCfg>();
			if(reportCfg!=null) {
				chartCfgs = reportCfg.getChartCfgList();
			}
			
			// 如果有审批表单或者是不启动表单缓存的，不允许使用报表
			boolean isRightBean = (formBean==null || (formBean.getFormType()==Enums.FormType.planForm.getKey()) || (!formCacheManager.isEnabled(formBean)));
			// Definitions with no ReportCfg or an empty chart list produce no leaves.
			boolean isReport =  (reportCfg==null || chartCfgs.isEmpty());
			
			if (!isRightBean && !isReport) {
				CtpTemplateCategory category = this.templateManager.getCtpTemplateCategory(formBean.getCategoryId());
				for(ChartCfg chartCfg: chartCfgs) {
					String sectionName = reportDefinition.getName()+"("+chartCfg.getTitle()+")";
					boolean isSearch = (Strings.isNotBlank(searchKey) && sectionName.indexOf(searchKey) == -1);
					if(isSearch) {
						continue;
					}
					// Categories of any of the four government-document types go to the document
					// root and catgMap1; every other type goes to the form chart root and catgMap,
					// and both kinds are tagged with their category type.
					if(category.getType() == ApplicationCategoryEnum.govdocSend.getKey() 
					        || category.getType() == ApplicationCategoryEnum.govdocSign.getKey()
					        || category.getType() == ApplicationCategoryEnum.govdocRec.getKey()
					        || category.getType() == ApplicationCategoryEnum.govdocExchange.getKey()){
					    //公文
					    if(!AppContext.hasPlugin("edoc")){
					        // Without the edoc plugin, document charts are dropped rather than
					        // placed under the form root.
					        continue;
					    }
					    SectionTreeNode chartCfgNode = new SectionTreeNode();
	                    chartCfgNode.setId(""+UUIDLong.longUUID());
	                    chartCfgNode.setParentId(category.getName()+"report2");
	                    chartCfgNode.setSectionName(sectionName);
	                    chartCfgNode.setSingleBoardId(reportDefinition.getId()+"|"+chartCfg.getChartId()+"|"+chartCfg.getTitle());
	                    chartCfgNode.setSectionBeanId("singleBoardFormReportResultChartSection");
	                    chartCfgNode.setSectionCategory(category.getType()+"");
	                    nodes.add(chartCfgNode);
	                    catgMap1.put(category.getName(), category);
					} else {
					    //非公文
					    SectionTreeNode chartCfgNode = new SectionTreeNode();
	                    chartCfgNode.setId(""+UUIDLong.longUUID());
	                    chartCfgNode.setParentId(category.getName()+"report2");
	                    chartCfgNode.setSectionName(sectionName);
	                    chartCfgNode.setSingleBoardId(reportDefinition.getId()+"|"+chartCfg.getChartId()+"|"+chartCfg.getTitle());
	                    chartCfgNode.setSectionBeanId("singleBoardFormReportResultChartSection");
	                    chartCfgNode.setSectionCategory(category.getType()+"");
	                    nodes.add(chartCfgNode);
	                    catgMap.put(category.getName(), category);
					}
				}
			}
		}

		// Category maps are passed on only after both loops, once every leaf's category is known;
		// the same map fills both map arguments.
		FormSectionUtil.getCatgNode(catgMap, bizNode, nodes,catgMap);
		if(AppContext.hasPlugin("edoc")){
		    FormSectionUtil.getCatgNode(catgMap1, bizNode1, nodes,catgMap1);
		}
		
		// If a search leaves only the root nodes, nothing is returned rather than empty roots.
		if(Strings.isNotBlank(searchKey) && nodes.size() == (AppContext.hasPlugin("edoc") ? 2 : 1)){
			nodes.clear();
		}
		
		return nodes;
	}

    /**
     * Sort key for this manager; the table manager returns 3.
     */
    public Integer getSort() {
        return 4;
    }

    @Override
    public String[] getSpaceTypes() {
        return spaceTypes;
    }

    public void setSpaceTypes(String[] spaceTypes) {
        this.spaceTypes = spaceTypes;
    }

}
