/*
 * Builds the section tree for document forms as three groups, each a root node, its leaf nodes and
 * a name-keyed map of the categories those leaves belong to. The groups are saved queries over the
 * four document form types, report tables, and report charts. Each group also gets the fixed send,
 * sign and receive categories and sorts its categories by their sort value. Each group is then
 * handed to FormSectionUtil.getCatgNode with its root and list, and the three lists are joined in
 * that order. Both report lookups are filtered by the current user.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.formreport.manager.FormReportViewManager;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.modules.query.FormQueryResultManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormSectionUtil;
import com.rentedex.ctp.portal.section.bo.SectionTreeNode;
import com.rentedex.ctp.portal.section.manager.BaseAbstractSectionSelector;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 版块选择器——表单单板，公文单板选择器，实现类
 *
 */

public class FormEdocSectionSelector extends BaseAbstractSectionSelector { //文单

	/**
	 * Injected collaborators; selectSectionTreeData dereferences all four, so every setter must
	 * have run before it is called.
	 */
	private TemplateManager templateManager;
	private FormQueryResultManager formQueryResultManager;
	private FormReportViewManager formReportViewManager;
	private FormCacheManager formCacheManager;
	/**
	 * 用于spring注入
	 * @param templateManager 模板配置类
	 */
	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	/**
	 * 用于spring注入
	 * @param formQueryResultManager
	 * */
	public void setFormQueryResultManager(
			FormQueryResultManager formQueryResultManager) {
		this.formQueryResultManager = formQueryResultManager;
	}
	/**
	 * 用于spring注入
	 * @param formReportViewManager
	 * */
	public void setFormReportViewManager(FormReportViewManager formReportViewManager) {
		this.formReportViewManager = formReportViewManager;
	}

	/**
	 * 用于spring注入
	 * @param formCacheManager
	 * */
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	/**
	 * 实现方法，查询单板
	 */
	@Override
	public List<SectionTreeNode> selectSectionTreeData(String spaceType, String spaceId) throws BusinessException {

		// The current user supplies the member id, department id, administrator flag and account
		// id used by the report lookups below.
		User user = AppContext.getCurrentUser();
		// ll collects the final result; ll1, ll3 and ll4 hold the query, table and chart groups,
		// each starting with its root node.
		List<SectionTreeNode> ll = new LinkedList<SectionTreeNode>();
		List<SectionTreeNode> ll1 = new LinkedList<SectionTreeNode>();
		List<SectionTreeNode> ll3 = new LinkedList<SectionTreeNode>();
		List<SectionTreeNode> ll4 = new LinkedList<SectionTreeNode>();
		SectionTreeNode bizNode1 = new SectionTreeNode();
		bizNode1.setId(UUIDLong.longUUID()+"");
		bizNode1.setSectionName("文单查询");
		ll1.add(bizNode1);
		SectionTreeNode bizNode3 = new SectionTreeNode();
		bizNode3.setId(UUIDLong.longUUID()+"");
		bizNode3.setSectionName(ResourceUtil.getString("formsection.homepage.statistic.table.edoc"));
		ll3.add(bizNode3);
		SectionTreeNode bizNode4 = new SectionTreeNode();
		bizNode4.setId(UUIDLong.longUUID()+"");
		bizNode4.setSectionName(ResourceUtil.getString("formsection.homepage.statistic.chart.edoc"));
		bizNode4.setIcon("flow");
		ll4.add(bizNode4);
		//获取文单的单位分类
		CtpTemplateCategory govdocSendCategory = templateManager.getCategorybyId((long)ModuleType.govdocSend.getKey());
		CtpTemplateCategory govdocSignCategory = templateManager.getCategorybyId((long)ModuleType.govdocSign.getKey());
		CtpTemplateCategory govdocRecCategory = templateManager.getCategorybyId((long)ModuleType.govdocRec.getKey());
    	//解决分类排序问题
    	Map<String,CtpTemplateCategory> catgMap1 = new LinkedHashMap<String,CtpTemplateCategory>();
    	List<CtpTemplateCategory> categorieListCatgMap1 = new ArrayList<CtpTemplateCategory>();
    	// 查询
		//区分事项类型，用于文单的查询
    	List<Map<String, Object>> maps1 = formQueryResultManager.getMyQueryList(Enums.FormType.govDocSignForm.getKey()+","+
    			Enums.FormType.govDocSendForm.getKey()+","+Enums.FormType.govDocExchangeForm.getKey()+","+
    			Enums.FormType.govDocReceiveForm.getKey());
    	// The type filter passed above is a comma-separated list of the sign, send, exchange and
    	// receive form type keys; each returned row becomes one query leaf.
    	for (Map<String, Object> map : maps1) {
			String sectionName = String.valueOf(map.get("queryName"));
			CtpTemplateCategory category = templateManager.getCategorybyId((Long)map.get("categoryId"));//分类
        	final SectionTreeNode myQueryNode = new SectionTreeNode();
			myQueryNode.setId(UUIDLong.longUUID()+"");
			// The parent id is the category name plus "query"; the suffixes "query", "report1" and
			// "report2" keep parent ids for the same category name distinct across the groups.
			myQueryNode.setParentId(category.getName()+"query");
			myQueryNode.setSectionName(sectionName);
			// The single-board id is the query id as text, and the section bean id names the
			// section that renders a query result.
			myQueryNode.setSingleBoardId(String.valueOf(map.get("queryId")));
			myQueryNode.setSectionBeanId("singleBoardformqueryResultSection");
			ll1.add(myQueryNode);
			// A category is added once per query, so duplicates occur here; they collapse when
			// keyed by name below.
			categorieListCatgMap1.add(category);
		}
    	categorieListCatgMap1.add(govdocSendCategory);
    	categorieListCatgMap1.add(govdocSignCategory);
    	categorieListCatgMap1.add(govdocRecCategory);

		// Sorts by getSort ascending; Collections.sort is stable, so equal sort values keep
		// insertion order, and a null on either side compares as equal. Example: A(3), B(1), A(3)
		// becomes B, A, A.
		Collections.sort(categorieListCatgMap1,new Comparator<CtpTemplateCategory>(){
			public int compare(CtpTemplateCategory category1,
					CtpTemplateCategory category2){
				if(category1 !=null && category2 != null){
					return new Integer(category1.getSort().intValue()).compareTo(new Integer(
							category2.getSort().intValue()));
				}else{
					return 0;
				}
			}
		});
		//单位排序完毕
		for (final CtpTemplateCategory ctpTemplateCategory : categorieListCatgMap1) {
			if(ctpTemplateCategory!=null){
				// LinkedHashMap keeps the position of a name's first insertion, so B, A, A yields
				// keys B then A; a later category with the same name replaces the value but keeps
				// the position.
				catgMap1.put(ctpTemplateCategory.getName(), ctpTemplateCategory);
			}
		}
		// temp is reused for both report lookups.
		List<ReportDefinition> temp = null;
    	//解决分类排序问题
    	Map<String,CtpTemplateCategory> catgMap3 = new LinkedHashMap<String,CtpTemplateCategory>();
    	List<CtpTemplateCategory> categorieListCatgMap3 = new ArrayList<CtpTemplateCategory>();
		//对于文单单板的查询，通过查询权限，选出表单及其对应的单位
		Map<String,Object> map1 = new HashMap<String,Object>();
		// Filter for findSimpleFormReportDefinition: the current member and department, a delete
		// flag of "0" and a first-category value of "2"; map2 below repeats the same entries for
		// the chart group.
		map1.put("Memberid", user.getId());
		map1.put("Departmentid", user.getDepartmentId());
		map1.put("deleteFlag", "0");
		map1.put("firstCategory", "2");
		//查询可用的报表
       	temp = null;
		temp = formReportViewManager.findSimpleFormReportDefinition(map1);//选出符合条件的报表
		// A null result gives the table group no leaves, leaving only the fixed categories in its
		// map.
		if(temp!=null){
			for (ReportDefinition formBean : temp) {
				String sectionName = formBean.getName();
				FormBean bean = FormService.getForm(formBean.getFormId());
				// isRightBean is true when the report must be skipped: its form is missing, is a
				// plan form, or is not enabled in the form cache. The null test comes first, so
				// the later calls never see a null bean.
				boolean isRightBean = (bean == null || bean.getFormType() == Enums.FormType.planForm.getKey() || !formCacheManager.isEnabled(bean));
				if(!isRightBean){
					final long catgId = bean.getCategoryId();
					CtpTemplateCategory category = templateManager.getCtpTemplateCategory(catgId);
					// Only forms whose category type is send, sign, receive or exchange give a
					// table leaf; any other category is kept out of both the list and the map.
					if(category.getType() == ApplicationCategoryEnum.govdocSend.getKey() || category.getType() == ApplicationCategoryEnum.govdocSign.getKey()||
							category.getType() == ApplicationCategoryEnum.govdocRec.getKey() || category.getType() == ApplicationCategoryEnum.govdocExchange.getKey()) {
						categorieListCatgMap3.add(category);
			        	final SectionTreeNode reporDefineNode = new SectionTreeNode();
			        	reporDefineNode.setId(UUIDLong.longUUID()+"");
			        	reporDefineNode.setParentId(category.getName()+"report1");//所添加列表的具体位置
			        	reporDefineNode.setSectionName(sectionName);
			        	// The single-board id is the report definition id, rendered by the table
			        	// result section.
			        	reporDefineNode.setSingleBoardId(formBean.getId()+"");
			        	reporDefineNode.setSectionBeanId("singleBoardFormReportResultTableSection");
			     		ll3.add(reporDefineNode);
					}
				}
			}
		}
     	categorieListCatgMap3.add(govdocSendCategory);
     	categorieListCatgMap3.add(govdocSignCategory);
     	categorieListCatgMap3.add(govdocRecCategory);
		Collections.sort(categorieListCatgMap3,new Comparator<CtpTemplateCategory>(){
			public int compare(CtpTemplateCategory category1,
					CtpTemplateCategory category2){
				if(category1 !=null && category2 != null){
					return new Integer(category1.getSort().intValue()).compareTo(new Integer(
							category2.getSort().intValue()));
				}else{
					return 0;
				}
			}
		});
		//单位排序完毕
		for (final CtpTemplateCategory ctpTemplateCategory : categorieListCatgMap3) {
			if(ctpTemplateCategory!=null){
				catgMap3.put(ctpTemplateCategory.getName(), ctpTemplateCategory);
			}
		}
    	//解决分类排序问题
    	Map<String,CtpTemplateCategory> catgMap4 = new LinkedHashMap<String,CtpTemplateCategory>();
    	List<CtpTemplateCategory> categorieListCatgMap4 = new ArrayList<CtpTemplateCategory>();
		Map<String,Object> map2 = new HashMap<String,Object>();
		map2.put("Memberid", user.getId());
		map2.put("Departmentid", user.getDepartmentId());
		map2.put("deleteFlag", "0");
		map2.put("firstCategory", "2");
		//查询可用的报表
		temp = null;
		temp = formReportViewManager.findSimpleFormReportDefinition(map2);//选出符合条件的报表
		// For administrators the account-wide report list replaces the member-filtered one, so the
		// first call's result is discarded.
		if(user.isAdministrator()){
			temp = formReportViewManager.findAccountFormReportDefinition(user.getAccountId());
		}
		if(temp!=null){
			for (ReportDefinition reportDef : temp) {
				FormBean formBean = FormService.getForm(reportDef.getFormId());
				ReportCfg reportCfg = formReportViewManager.getReportCfg(reportDef.getId());
				// chartCfgs starts empty so that isEmpty below is safe to call when no report
				// config exists.
				List<ChartCfg> chartCfgs = new ArrayList<ChartCfg>();				
				if(reportCfg != null){
					chartCfgs = reportCfg.getChartCfgList();
				}
				boolean isRightBean = (formBean == null || formBean.getFormType() == Enums.FormType.planForm.getKey() || !formCacheManager.isEnabled(formBean));
				// isReport is true when there is no report config or it has no charts; such
				// reports give no chart leaf.
				boolean isReport = (reportCfg == null || chartCfgs.isEmpty());
				//没有报表设置的不显示
				if(!isRightBean && !isReport){
					CtpTemplateCategory category = templateManager.getCtpTemplateCategory(formBean.getCategoryId());
					// One leaf per chart, and the category is added once per chart: a report with
					// three charts adds its category three times, which collapse by name later.
					for (ChartCfg chartCfg : chartCfgs) {
						if(category.getType() == ApplicationCategoryEnum.govdocSend.getKey() || category.getType() == ApplicationCategoryEnum.govdocSign.getKey()||
								category.getType() == ApplicationCategoryEnum.govdocRec.getKey() || category.getType() == ApplicationCategoryEnum.govdocExchange.getKey()) {
							categorieListCatgMap4.add(category);
							// The leaf name is the report name with the chart title in
							// parentheses, e.g. "Sales(Trend)"; the single-board id below joins
							// report id, chart id and title with "|", e.g. "12|3|Trend".
							String sectionName = reportDef.getName()+"("+chartCfg.getTitle()+")";
				        	final SectionTreeNode chartCfgNode = new SectionTreeNode();
				        	chartCfgNode.setId(UUIDLong.longUUID()+"");
				        	chartCfgNode.setParentId(category.getName()+"report2");//所添加列表的具体位置
				        	chartCfgNode.setSectionName(sectionName);
				        	chartCfgNode.setSingleBoardId(reportDef.getId()+"|"+chartCfg.getChartId()+"|"+chartCfg.getTitle());
				        	chartCfgNode.setSectionBeanId("singleBoardFormReportResultChartSection");
				     		// Chart leaves are appended to ll3 after the table leaves, while their
				     		// categories go to the chart group's list.
				     		ll3.add(chartCfgNode);
						}
					}
				}
			}
		}

     	categorieListCatgMap4.add(govdocSendCategory);
     	categorieListCatgMap4.add(govdocSignCategory);
     	categorieListCatgMap4.add(govdocRecCategory);
		Collections.sort(categorieListCatgMap4,new Comparator<CtpTemplateCategory>(){
			public int compare(CtpTemplateCategory category1,
					CtpTemplateCategory category2){
				if(category1 !=null && category2 != null){
					return new Integer(category1.getSort().intValue()).compareTo(new Integer(
							category2.getSort().intValue()));
				}else{
					return 0;
				}
			}
		});
		//单位排序完毕
		for (final CtpTemplateCategory ctpTemplateCategory : categorieListCatgMap4) {
			if(ctpTemplateCategory!=null){
				catgMap4.put(ctpTemplateCategory.getName(), ctpTemplateCategory);
			}
		}
 		// Each call gets the group's category map (passed twice), its root node and its node list.
 		FormSectionUtil.getCatgNode(catgMap1,bizNode1,ll1,catgMap1);
		FormSectionUtil.getCatgNode(catgMap3,bizNode3,ll3,catgMap3);
		FormSectionUtil.getCatgNode(catgMap4,bizNode4,ll4,catgMap4);
		// The result lists the query group, then the table group, then the chart group.
		ll.addAll(ll1);
		ll.addAll(ll3);
		ll.addAll(ll4);
		return ll;
	}
}
