/*
 * Serves form-based reports. It lists report definitions filtered by the state and category of
 * their owning form, and builds the report navigation tree. It loads report configurations from
 * stored XML and turns them into rendered reports, Excel records, chart data, or a document handed
 * to a DEE client, and it checks whether a user may view a report. Collaborators are injected
 * through setters, and the methods assume they are set before use. Most listing methods first
 * query a DAO and then drop reports whose form is missing or disabled, consulting the form manager
 * once per report. Saved "my report" entries are handled alongside definitions because an id may
 * refer to either.
 */
package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.report.enums.ReportTypeEnums;
import com.rentedex.apps.template.manager.CollaborationTemplateManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.excel.DataCell;
import com.rentedex.ctp.common.excel.DataRecord;
import com.rentedex.ctp.common.excel.DataRow;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.dao.ReportDefinitionDao;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.po.ReportSave;
import com.rentedex.ctp.form.formreport.utils.FormReportUtils;
import com.rentedex.ctp.form.formreport.utils.ReportDesignUtils;
import com.rentedex.ctp.form.formreport.vo.ReportTreeBean;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.auth.dao.ReportAuthDao;
import com.rentedex.ctp.report.auth.dao.ReportAuthDetailDao;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.core.manager.ReportManager;
import com.rentedex.ctp.report.data.bo.DataHead;
import com.rentedex.ctp.report.data.bo.DataObject;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.manager.DesignManager;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.TableCfg;
import com.rentedex.ctp.report.design.po.UserConditionCfg;
import com.rentedex.ctp.report.design.po.ValueCfg;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.v3x.dee.DEEClient;
import com.rentedex.v3x.dee.Document;
import com.rentedex.v3x.dee.Parameters;
import com.rentedex.v3x.dee.TransformFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**   
 * 
 * 表单报表管理接口实现
 * 
 */

public class FormReportViewManagerImpl implements FormReportViewManager {

	private Log log = LogFactory.getLog(FormReportViewManagerImpl.class);

	/**
	 * Source of persisted report definitions; both listing queries and single lookups by id go
	 * through it.
	 */
	private ReportDefinitionDao reportDefinitionDao;

	private ReportAuthDao reportAuthDao;

	private DesignManager reportDesignManager;

	private FormManager formManager;

	private ReportManager reportManager;
	
	private FormDefinitionDAO formDefinitionDAO;
	
    private TemplateManager templateManager;
    
	//报表权限DAO
	private ReportAuthDetailDao reportAuthDetailDao;
	
    /**
     * Loads the current user's saved reports ("my reports") and single saved entries by id.
     */
    private ReportSaveManager reportSaveManager;
    
    /**
     * Resolves a category's root ancestor when reports are grouped by top-level category.
     */
    private CollaborationTemplateManager collaborationTemplateManager;
    
    /**
     * Supplies cached report beans for getReportCfg and a second enabled check on forms in
     * findReportList.
     */
    private FormCacheManager formCacheManager;
    
    
	public ReportSaveManager getReportSaveManager() {
		return reportSaveManager;
	}

	public void setReportSaveManager(ReportSaveManager reportSaveManager) {
		this.reportSaveManager = reportSaveManager;
	}

	public void setReportDefinitionDao(ReportDefinitionDao reportDefinitionDao) {
		this.reportDefinitionDao = reportDefinitionDao;
	}

	/**
	 * 设置规则引擎
	 * 
	 * @param reportDesignManager
	 *            规则引擎
	 */
	public void setReportDesignManager(DesignManager reportDesignManager) {
		this.reportDesignManager = reportDesignManager;
	}

	/**
	 * 设置报表实际操作对象
	 * 
	 * @param reportManager
	 *            报表实际操作对象
	 */
	public void setReportManager(ReportManager reportManager) {
		this.reportManager = reportManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
	
    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

	public List<ReportDefinition> findSimpleFormReportDefinition(Map<String, Object> params)
			throws BusinessException {
		
        // The DAO result is returned as is unless TemplateCategoryId is present, so without that
        // key, reports of disabled forms stay in the result.
        List<ReportDefinition> reportDefinitionList = reportDefinitionDao.findSimpleFormReportDefinition(params);
		if(params.containsKey("TemplateCategoryId")){//展现类型
		     List<ReportDefinition> reportDefinitionListByTemplateCategory = new ArrayList<ReportDefinition>();

		     for(ReportDefinition reportDefinition : reportDefinitionList){
		            FormBean form = formManager.getForm(reportDefinition.getFormId());
		            // 表单停用之后该表单下的报表停用
			        if(form != null){
			            if(formManager.isEnabled(form)){
			                // The key's value must be a String, since it is compared with
			                // String.valueOf of the form's category id; a Long 12 never equals
			                // "12".
			                if(String.valueOf(form.getCategoryId()).equals(params.get("TemplateCategoryId"))){
			                    reportDefinitionListByTemplateCategory.add(reportDefinition);
			                }
			            }
			        }
		     }
		     
		     return reportDefinitionListByTemplateCategory;
		 }
		return reportDefinitionList;
	}

	// 查询表单报表和我的报表的集合，表单停用之后该表单下的报表停用
	public List<ReportDefinition> findReportList(Map<String, Object> params)
			throws BusinessException {
		List<ReportDefinition> reportDefinitionList = reportDefinitionDao.findReportList(params);
        List<ReportDefinition> reportDefinitionListByTemplateCategory = new ArrayList<ReportDefinition>(); 
        for (ReportDefinition reportDefinition : reportDefinitionList) {
        	FormBean form = formManager.getForm(reportDefinition.getFormId());
            // A report is kept only when its form exists and both the form manager and the form
            // cache report it enabled; the category filter then applies only if TemplateCategoryId
            // is given, matched as a String as in findSimpleFormReportDefinition.
            if (form != null && formManager.isEnabled(form) && formCacheManager.isEnabled(form)) {
            	 if(!params.containsKey("TemplateCategoryId") ){
            		 reportDefinitionListByTemplateCategory.add(reportDefinition);
            	 }else if(String.valueOf(form.getCategoryId()).equals(params.get("TemplateCategoryId"))){//展现类型
            		 reportDefinitionListByTemplateCategory.add(reportDefinition);
            	 }
            }
        }	
		return reportDefinitionListByTemplateCategory;
	}
	
	public List<CtpTemplateCategory> findFormReportTopTemplateCategory(Map<String, Object> params)
			throws BusinessException {

		// A null or empty map is replaced by a default query for the current user's undeleted
		// reports with firstCategory "2"; a non-empty map is used as given.
		if(params == null || params.size() == 0){
			params = new LinkedHashMap<String, Object>();
			params.put("Memberid",String.valueOf(AppContext.currentUserId()));
			params.put("deleteFlag", "0");
			params.put("firstCategory", "2");
		}
		List<CtpTemplateCategory> resultTemplateCategoryList = new ArrayList<CtpTemplateCategory>();
		List<ReportDefinition> reportDefinitionList = findReportList(params);
		
		// Root categories are keyed by id so each appears once, in the order its first report is
		// met; reports under categories 5 and 6 that share root 1 yield one entry for root 1.
		Map<Long,Object> findCategoryMap = new HashMap<Long,Object>();
		for(ReportDefinition reportDefinition : reportDefinitionList){
			FormBean form = formManager.getForm(reportDefinition.getFormId());
			if(form != null){
	            if(formManager.isEnabled(form)){
					Long categoryId = form.getCategoryId();
					CtpTemplateCategory rootTemplateCategory = collaborationTemplateManager.findRootParent(templateManager.getCtpTemplateCategory(categoryId));
					if(findCategoryMap.get(rootTemplateCategory.getId()) == null){
						resultTemplateCategoryList.add(rootTemplateCategory);
						findCategoryMap.put(rootTemplateCategory.getId(), rootTemplateCategory);
					}
	            }
	        }
		}
		
		return resultTemplateCategoryList;
	}	
	
	/**
	 * 说明：根据报表ID获得报表信息
	 * @param reportId
	 * @return
	 * @throws BusinessException
	 */
	public Report getReport(Long reportId) throws BusinessException {
		// Reads the definition from the DAO rather than the form cache used by getReportCfg; an
		// unknown id returns null instead of throwing.
		ReportDefinition definition = reportDefinitionDao.get(reportId);
		if (definition == null){ 
			return null;
		}
		
		Report result;
		try{
			ReportCfg reportCfg = reportDesignManager.loadFromXML(definition.definitionToCfgXML());
			result = reportManager.getReport(reportCfg);
		}
		catch(BusinessException e){
			// The parse failure is logged with the report id and then rethrown unchanged to the
			// caller.
			log.error("解析ReportCfg异常，reportId:" + reportId, e);
			throw e;
		}
		
		return result;
	}
	
	/**
	 * 说明：根据报表ID获得报表数据（不控制权限）
	 * @param reportId
	 * @return
	 * @throws BusinessException
	 */
	public Report getReport(Long reportId, Map params) throws BusinessException {
		// The configuration comes from the form cache, and no permission check happens on this
		// path.
		return reportManager.getReport(this.getReportCfg(reportId), params);
	}
	
	/**
	 * 说明：根据报表ID获得报表展现规则
	 * @param reportId
	 * @return
	 * @throws BusinessException
	 */
	public ReportCfg getReportCfg(Long reportId) throws BusinessException {
        FormReportBean formReportBean = formCacheManager.getFormReportBean(reportId);
		// A report missing from the cache yields null rather than an exception.
		if (formReportBean != null){
			return reportDesignManager.loadFromXML(formReportBean.getReportDefinition().definitionToCfgXML());
		}
		return null;
	}	
	
	public List<ReportDefinition> findReportListByFormType(int formType, Map<String, Object> params)
			throws BusinessException {
		// Swaps the argument order to reach the varargs overload with a single form type.
		return findReportListByFormType(params, formType);
	}

	
	public List<ReportTreeBean> findSingleReportListTree(Map<String, Object> params)
	throws BusinessException{
		//先按权限过滤，再按条件过滤，没有分页
		Object categoryName = params.remove("categoryName");
		// These keys are removed so they are not passed on to the definition query; formType is
		// read as a string of bracketed types such as "<1><2>".
		String categoryId = (String)params.remove("categoryId");
		String formType = (String)params.remove("formType");
		//报表数
		Integer reportCount = 0;
		List<ReportTreeBean> reportTreeList = new ArrayList<ReportTreeBean>();
		// Node id 1 is the root for form reports and id 2, added later, the root for saved
		// reports; the merge passes below use these two ids as parent ids.
		reportTreeList.add(new ReportTreeBean(Long.valueOf(1), ResourceUtil.getString("report.queryReport.tree.formReport"), Long.valueOf(0), true));
		
		List<ReportDefinition> lstDefinition = findSimpleFormReportDefinition(params);//找到所有表单报表，包括停用的表单
		Map<Long,Object> findCategoryMap = new HashMap<Long,Object>();
		// The selected category is resolved once and compared with each form's category by name,
		// not by id.
		CtpTemplateCategory ctpCategoryId = templateManager.getCtpTemplateCategory(categoryId);
		String ctpCategoryIdStr = ctpCategoryId.getName();
		for(int i=0;i<lstDefinition.size();i++){
			ReportDefinition definition = lstDefinition.get(i);
			Long formid = definition.getFormId();

			
			FormBean form = formManager.getForm(formid);
			String ctpFormCategoryIdStr = "";
			if(form != null){
				CtpTemplateCategory ctpFormCategoryId = templateManager.getCtpTemplateCategory(Long.valueOf(form.getCategoryId()));
				ctpFormCategoryIdStr = ctpFormCategoryId.getName();
			}
			// Since form must be non-null, a report passes when categoryId is "1" or its form's
			// category name equals the selected one; the form must then be enabled and its type
			// must appear in brackets, so type 2 matches "<1><2>" through "<2>".
			if(("1".equals(categoryId) || form == null || ctpCategoryIdStr.equals(ctpFormCategoryIdStr)) && form != null){//展现类型
			        if(formManager.isEnabled(form)){
				       	  if(formType.indexOf("<"+form.getFormType()+">")>=0){//表单类型
					    		// Only this call updates reportCount, so the count node appended
					    		// later counts form reports and not saved ones.
					    		reportCount = FormReportUtils.generateReportTree(form,templateManager,formType,categoryName,findCategoryMap,
						    	 		reportTreeList,definition.getId(),definition.getName(), reportCount,null,null,null);
					    	}
			        }
				}
		}
		
		//查询我的报表
		List<ReportTreeBean> myReportTreeList = new ArrayList<ReportTreeBean>();
		// The saved-report query is limited to the current user's undeleted entries and reuses the
		// name filter if one was given.
		Map<String,Object> myQueryparams = new HashMap<String,Object>();
		myQueryparams.put("createUser",AppContext.currentUserId());
		myQueryparams.put("deleteFlag", 0);
		if(params.get("name")!=null)
			myQueryparams.put("name", params.get("name"));
		
		List<ReportSave> listReportSave = reportSaveManager.getMemberReporSaveAll(myQueryparams);
		// The category map is cleared so categories already placed under the form report root are
		// built again under the saved-report root.
		findCategoryMap.clear();
		Map<Long,Object> findDefinitionMap = new HashMap<Long,Object>();
		
		for(int i=0;i<listReportSave.size();i++){
			ReportSave reportSave = listReportSave.get(i);
			FormBean form = formManager.getForm(reportSave.getFormId());
				// Saved entries are not filtered by form state here; the utility also receives the
				// definition DAO and the linked report id.
				FormReportUtils.generateReportTree(form,templateManager,formType,categoryName,findCategoryMap,
					myReportTreeList,reportSave.getId(),reportSave.getName(),null,findDefinitionMap,reportSave.getReportId(),reportDefinitionDao);
		}
		
		// Root node 2 is added only when at least one saved entry produced a node, so an empty
		// saved-report branch never appears.
		if(CollectionUtils.isNotEmpty(myReportTreeList)){
			myReportTreeList.add(new ReportTreeBean(Long.valueOf(2), ResourceUtil.getString("report.queryReport.tree.myReport"), Long.valueOf(0), true));
			reportTreeList.addAll(myReportTreeList);
		}
		// A final node with null id and parent carries the report count as its name.
		reportTreeList.add(new ReportTreeBean(null, String.valueOf(reportCount), null));
		
		List<ReportTreeBean> reportTreeListTemp = new ArrayList<ReportTreeBean>();
		// Merges nodes directly under root 1 that share a name. Each other node with the same name
		// and a different id under root 1 is marked for removal, and its children move to the
		// first node. For example, if category nodes 10 and 20 are both named "Sales", node 20 is
		// dropped and children with parent 20 get parent 10.
		for(ReportTreeBean reportTreeBean : reportTreeList){
			// Skipping nodes already marked keeps a dropped duplicate from later taking back the
			// children of the node it was merged into.
			if(reportTreeListTemp.contains(reportTreeBean) || reportTreeBean.getParentId() == null || !(1L  == (reportTreeBean.getParentId()))){
				continue;
			}

			for(ReportTreeBean reportTreeBeanIn : reportTreeList){
				if(reportTreeBeanIn.getName().equals(reportTreeBean.getName()) && !(reportTreeBeanIn.getId().equals(reportTreeBean.getId()))){
					if(!(1L  == (reportTreeBeanIn.getParentId())))
						continue;
					
					reportTreeListTemp.add(reportTreeBeanIn);
					for(ReportTreeBean reportTreeBean2 : reportTreeList){
						if(reportTreeBean2.getParentId() != null && reportTreeBean2.getParentId().equals(reportTreeBeanIn.getId())){
							reportTreeBean2.setParentId(reportTreeBean.getId());
						}
					}
				}
			}
		}
        // Marked nodes are removed only after the pass, so the list is not changed while it is
        // being iterated.
        reportTreeList.removeAll(reportTreeListTemp);
        
        // Same merge for nodes under root 2, run on the list already cleaned by the first pass;
        // the marked list keeps its earlier entries, so those nodes are still skipped.
        for(ReportTreeBean reportTreeBean : reportTreeList){
			if(reportTreeListTemp.contains(reportTreeBean) || reportTreeBean.getParentId() == null || !(2L  == (reportTreeBean.getParentId()))){
				continue;
			}

			for(ReportTreeBean reportTreeBeanIn : reportTreeList){
				if(reportTreeBeanIn.getName().equals(reportTreeBean.getName()) && !(reportTreeBeanIn.getId().equals(reportTreeBean.getId()))){
					if(!(2L  == (reportTreeBeanIn.getParentId())))
						continue;
					
					reportTreeListTemp.add(reportTreeBeanIn);
					for(ReportTreeBean reportTreeBean2 : reportTreeList){
						if(reportTreeBean2.getParentId() != null && reportTreeBean2.getParentId().equals(reportTreeBeanIn.getId())){
							reportTreeBean2.setParentId(reportTreeBean.getId());
						}
					}
				}
			}
		}
        reportTreeList.removeAll(reportTreeListTemp);
		return reportTreeList;
	}
	
	
	/**
	 * 说明：根据规则引擎获得自定义报表字段
	 * @param reportCfg
	 * @return
	 * @throws BusinessException
	 */
	public List<FormFieldBean> findCustomReportListField(ReportCfg reportCfg)
	throws BusinessException{
		List<FormFieldBean> fieldList = new ArrayList<FormFieldBean>();		
		
		// The first table's name holds the form id as digits; a non-numeric name makes
		// Long.valueOf throw NumberFormatException.
		Long formId = Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().get(0).getName());
		
		List<ColumnCfg> lstReportColumns = reportCfg.getCustomReportList();
		for(ColumnCfg column : lstReportColumns){
    		FormFieldBean field = null;
    		
    		// Column codes that name a system data field get a synthesized field, because such
    		// fields are not looked up on the form.
    		FormulaEnums.SystemDataField systemDataField = FormulaEnums.SystemDataField.getEnumByKey(column.getCode());
    		    		    		
    		if (systemDataField != null) {
    			field = new FormFieldBean();
    			
    			field.setName(systemDataField.getKey());
    			field.setDisplay(systemDataField.getText());
    			
	            // creator is typed as a member field stored as varchar, createDate as a datetime,
	            // and every other system field as plain text.
	            switch (systemDataField) {
	            case creator:
	            	field.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey());
	            	field.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER);
	            	field.setFieldType(Enums.FieldType.VARCHAR.getKey());
	            	break;
	            case createDate:
	            	field.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey());
	            	field.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME);
	            	field.setFieldType(Enums.FieldType.DATETIME.getKey());
	            	break;
	            	
				default:
	            	field.setInputType(FormFieldComBean.FormFieldComEnum.TEXT.getKey());
	            	field.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.TEXT);
	            	field.setFieldType(Enums.FieldType.VARCHAR.getKey());
	            	break;
	            }

    		}
    		else{
    			// Other codes are looked up on the form; a code with no field gives null, and the
    			// column is left out, so the result can be shorter than the column list.
    			field = formManager.getForm(formId).getFieldBeanByName(column.getCode());
    		}
    		if(field != null){
    			fieldList.add(field);
    		}
		}
		
		return fieldList;
	}	
	
	
	/**
	 * 说明：根据规则引擎获得自定义报表字段真实名称
	 * @param reportCfg
	 * @param fields
	 * @return
	 * @throws BusinessException
	 */
	public Map<String,String> findCustomReportTrueNameField(ReportCfg reportCfg,List<FormFieldBean> fields)
	throws BusinessException{
		Map<String,String> map = new HashMap<String,String>();		
				
		List<ColumnCfg> lstReportColumns = reportCfg.getCustomReportList();
		for(ColumnCfg column : lstReportColumns){
    		for(FormFieldBean fb : fields){
    			// For each column, the first field whose name equals the column code decides the
    			// entry.
    			if(fb.getName().equals(column.getCode())){
    				String colTitle = column .getTitle();
    				// A title equal to the field's display name needs no mapping; continue moves
    				// to the next field instead of ending the search.
    				if(fb.getDisplay().equals(colTitle))
    					continue;
    				if(!StringUtil.checkNull(colTitle)){
    					// The text after the last "(" without the final character is stored, so
    					// title "Total(Amount)" maps to "Amount"; a title without "(" adds
    					// nothing.
    					if(colTitle.lastIndexOf("(") != -1){
    						map.put(fb.getName(), colTitle.substring(colTitle.lastIndexOf("(") + 1, colTitle.length() - 1));
    					}
    				}
    				break;
    			}
    		}
		}
		
		return map;
	}		
	
	/*
	*根据报表定义，找到对应的表单定义
	 */
	@Override
	public FormBean getFormByReportCfg(ReportCfg reportCfg)
			throws BusinessException {
		// Like findCustomReportListField, takes the form id from the name of the first table in
		// the query source.
		return formManager.getForm(Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().get(0).getName()));
	}

	public List<FormReportBean> findFormReportBeanByFormId(long formId)
			throws BusinessException {
		Map<String,Object> params = new HashMap<String,Object>();
		// Only undeleted definitions of the given form are loaded, straight from the DAO.
		params.put("formId", formId);
		params.put("deleteFlag", ReportDefinition.DELETE_FLAG_ENABLE);
		List<ReportDefinition> reportList = reportDefinitionDao.findReportList(params);
		
		List<FormReportBean> formReportBeanList = new ArrayList<FormReportBean>();
		if(!CollectionUtils.isEmpty(reportList))
		{
			for(ReportDefinition reportDefinition:reportList)
			{
				// Each definition is built inside its own try, so one whose XML fails to load is
				// logged and skipped while the rest are still returned.
				try {
					FormReportBean formReportBean = new FormReportBean();
					formReportBean.setReportDefinition(reportDefinition);
					// Parses getReportInfo directly, whereas getReport goes through
					// definitionToCfgXML.
					ReportCfg reportCfg = reportDesignManager.loadFromXML(reportDefinition.getReportInfo());
					formReportBean.setReportCfg(reportCfg);
					formReportBean.setUserFieldList(reportCfg.getUserFieldList());
					
					Map<String,Object> authParams = new HashMap<String, Object>();
					authParams.put("reportId", reportDefinition.getId());
					List<ReportAuth> reportAuthList = reportAuthDao.findByReportId(null, authParams);
					
					// Only the first authorization record gets its detail list attached; any
					// further records are returned without details.
					if(!CollectionUtils.isEmpty(reportAuthList)){
						List<ReportAuthDetail> authDetail = reportAuthDetailDao.getDetailListByAuth(reportAuthList.get(0).getId(), null);
						reportAuthList.get(0).setReportAuthDetail(authDetail);
					}
						
					formReportBean.setReportAuthList(reportAuthList);
					formReportBeanList.add(formReportBean);
				} catch (Exception e) {
					log.error("获取报表数据错误，报表ID="+reportDefinition.getId(),e);
				}
			}
			return formReportBeanList;
		}
		return formReportBeanList;
	}
	
	
	/**
	 * 说明：判断字符串是否为数字
	 * @param str
	 * @return
	 */
    private boolean isNumeric(String str)
    { 
    	// Scans from the last character down, accepting a non-digit only at index 0 and only when
    	// it is '-'. "12" and "-12" pass and "1-2" fails. Both "" and "-" return true, which is
    	// why findFormReportBeanByIds also checks length and rejects "-".
    	int i = str.length(); 
    	while (--i >=0)
    	{ 
    		if (!Character.isDigit(str.charAt(i)))
    		{
    			//判断首字母
    			if(i == 0){
    				if(str.charAt(i) != '-')
    					return false; 
    			}
    			else
    				return false; 
    		}
    	} 
    	
    	return true; 
    } 
	
	/**
	 * 说明：根据报表ID获取对应的报表bean
	 * @param ids  报表的ID
	 * @return
	 * @throws BusinessException
	 */	
	public List<FormReportBean> findFormReportBeanByIds(String ids) throws BusinessException{
		List<FormReportBean> formReportBeanList = new ArrayList<FormReportBean>();
		
		// Ids are split on commas without trimming, so " 5" fails the numeric check and is
		// skipped; a digit string beyond the long range passes the check and makes Long.valueOf
		// throw NumberFormatException.
		String[] idArray = ids.split(",");  
		for(String id : idArray){
			if(isNumeric(id) && id.length() > 0 && !"-".equals(id)){
				FormReportBean formReportBean = new FormReportBean();
				ReportDefinition reportDefinition = reportDefinitionDao.get(Long.valueOf(id));
				// Ids with no stored definition are skipped instead of failing the whole call.
				if(reportDefinition == null){
					continue;
				}
				formReportBean.setReportDefinition(reportDefinition);
				ReportCfg reportCfg = reportDesignManager.loadFromXML(reportDefinition.getReportInfo());
				formReportBean.setReportCfg(reportCfg);
				// User fields are derived from the configuration's user conditions and appended to
				// the bean's own list, unlike findFormReportBeanByFormId, which sets them from
				// getUserFieldList.
				for(UserConditionCfg userCondition : reportCfg.getUserConditionList()){
					 formReportBean.getUserFieldList().add(
							 ReportDesignUtils.getUserFieldByUserConditionCfg(userCondition));
				}
				// Authorization comes from findReportAuth here, without the detail lists that
				// findFormReportBeanByFormId attaches.
				List<ReportAuth> reportAuthList = reportAuthDao.findReportAuth(Long.valueOf(id));
				formReportBean.setReportAuthList(reportAuthList);
				formReportBeanList.add(formReportBean);
			}
		}
		return formReportBeanList;
	}

	/**
	 * 说明：按reportID获取报表标题和图表数据
	 * @param reportId  报表的ID
	 * @return
	 * @throws BusinessException
	 */	
	public List<Object> findDrawData(String reportId) throws BusinessException{

		List<Object> list = new ArrayList<Object>();
		Report report = this.getReport(Long.parseLong(reportId));	
		// The list is positional: index 0 holds the title. When at least one chart exists, indexes
		// 1 to 3 hold the first chart's series names, data list and index names, and later charts
		// are ignored.
		list.add(report.getTitle());
		if(report.getChartList().size()>0){
			Chart chart = report.getChartList().get(0);
			list.add(chart.getSeriesNames());
			list.add(chart.getDataList());
			list.add(chart.getIndexNames());
		}
		return list;
	}

	public ReportAuthDao getReportAuthDao() {
		return reportAuthDao;
	}

	public void setReportAuthDao(ReportAuthDao reportAuthDao) {
		this.reportAuthDao = reportAuthDao;
	}

	public ReportDefinitionDao getReportDefinitionDao() {
		return reportDefinitionDao;
	}

	public DesignManager getReportDesignManager() {
		return reportDesignManager;
	}

	public FormManager getFormManager() {
		return formManager;
	}

	public ReportManager getReportManager() {
		return reportManager;
	}

	public FormDefinitionDAO getFormDefinitionDAO() {
		return formDefinitionDAO;
	}

	public void setFormDefinitionDAO(FormDefinitionDAO formDefinitionDAO) {
		this.formDefinitionDAO = formDefinitionDAO;
	}

	public TemplateManager getTemplateManager() {
		return templateManager;
	}

	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}

	public List<Chart> getDrawData(String reportId) throws BusinessException {
		Report report = this.getReport(Long.parseLong(reportId));	
		// Returns the whole chart list, or null rather than an empty list when there are no
		// charts.
		if(report.getChartList().size()>0){
			return report.getChartList();
		}
		return null;
	}
	
	public DataRecord exportToExcelData(Long reportId) throws BusinessException {
		
		// Loads the definition straight from the DAO and renders it the same way as
		// getReport(Long).
		ReportDefinition definition = reportDefinitionDao.get(reportId);
		ReportCfg reportCfg = reportDesignManager.loadFromXML(definition.definitionToCfgXML());
		Report report = reportManager.getReport(reportCfg);
		
		DataRecord dataRecord = new DataRecord();
		
	    if (report != null)	{
	    	DataSet ds = report.getDataSet();
	    	if (ds != null)
	    	{
	    		List<List<DataHead>> dataHeadList = ds.getDataHeadList();	    		
	    		if (!CollectionUtils.isEmpty(dataHeadList)) //如果有表头
	    		{
	    			
	    			// A header of more than one row is kept, with its column and row spans, as a
	    			// grid of cells; a single header row becomes a plain array of column names.
	    			if (dataHeadList.size() > 1)
	    			{
	    				for(List<DataHead> dataHeads : dataHeadList){
	    					List<DataCell> dataCells=new ArrayList<DataCell>();
	    					
	    					for(DataHead dataHead : dataHeads){	    			
	    						DataCell dataCell = new DataCell();
	    						dataCell.setColSpan(dataHead.getColSpan());
	    						dataCell.setRowSpan(dataHead.getRowSpan());
	    						dataCell.setContent(dataHead.getTitle());
	    						dataCells.add(dataCell);
	    					}
	    					
	    					dataRecord.getDataHeadList().add(dataCells);
	    				}
	    				
	    			}
	    			else
	    			{
	    				List<DataHead> dhlist = dataHeadList.get(0);
	    				
	    				if (!CollectionUtils.isEmpty(dhlist)){
	    					String[] columnNames = new String[dhlist.size()];
	    					
	    					for(int j = 0; j < dhlist.size(); j++){
	    						DataHead dh = dhlist.get(j);
	    						columnNames[j] = dh.getTitle();
	    					}
	    					
	    					dataRecord.setColumnName(columnNames); 
	    				}				
	    			}
	    		}
	    				
	    		// Title and sheet name are set only when the report has a dataset; otherwise an
	    		// empty record is returned.
	    		dataRecord.setTitle(report.getTitle());
	    		dataRecord.setSheetName("sheet1");
	    		
	    		List<List<String>> dataList = ds.getDataList();
	    		
	    		if (!CollectionUtils.isEmpty(dataList)){
	    			
	    			// The array has one slot per data row; a row with no values leaves its slot
	    			// without a DataRow.
	    			DataRow[] rows = new DataRow[dataList.size()];
	    			
	    			for(int i = 0; i < dataList.size(); i ++){
	    				if (!CollectionUtils.isEmpty(dataList)){
	    					List<String> dList = dataList.get(i);
	    					if (!CollectionUtils.isEmpty(dList)){
	    						DataRow row = new DataRow();
	    						for(int j = 0; j < dList.size(); j ++){
	    							// 整数按数值类型写入，其余按文本写入
	    							if(ReportUtils.getDecimalDigits(dList.get(j)) == 0){
	    								row.addDataCell(dList.get(j), 7); 
	    							}else {
	    								row.addDataCell(dList.get(j), 0);
	    							}
	    						}				
	    						
	    						rows[i] = row;	
	    					}
	    				}
	    			}
	    			
	    			dataRecord.addDataRow(rows);	    			
	    		}
	    	}
	    }
		return dataRecord;
	}

	public CollaborationTemplateManager getCollaborationTemplateManager() {
		return collaborationTemplateManager;
	}

	public void setCollaborationTemplateManager(CollaborationTemplateManager collaborationTemplateManager) {
		this.collaborationTemplateManager = collaborationTemplateManager;
	}
	
	public ReportDefinition getReportDefinition(Long reportId) throws BusinessException{
		return reportDefinitionDao.get(reportId);
	};
    
	public void updateRecentReport(Long reportId) throws BusinessException{
		if (reportId != null)
		{
			Long id = null;
			String name = null;
			// The id may belong to a report definition or to a saved report; the definition is
			// tried first, and the saved report is used when no definition exists.
			ReportDefinition report = this.getReportDefinition(reportId);
			if (report == null)
			{
				ReportSave reportSave = this.getReportSaveById(reportId);
				id = reportSave.getId();
				name = reportSave.getName();
			}
			else
			{
				id = report.getId();
				name = report.getName();
			}
			
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("id", id);
			params.put("name", name);
			// The recent list's capacity is set to 50 on every call, just before the entry with
			// this id and name is pushed.
			AppContext.getCurrentUser().setCustomize("recent_FormReportListSection_capacity", "50");
			AppContext.getCurrentUser().pushRecentObj("recent_FormReportListSection", params);
		}
	}
	
	public ReportSave getReportSaveById(Long reportSaveId) throws BusinessException{
		return reportSaveManager.getReportSave(reportSaveId);
	}
	
	
	/*
	 * 
	 * 获取当前登录账户下的所有没有停用表单报表
	 * 
	 */
	@Override
	public List<ReportDefinition> findReportOfCurrentAccount() throws BusinessException {
		
		Map<String,Object> params = new HashMap<String,Object>();
		// Limits the query to the current account, whose id is passed as a String, and to
		// undeleted definitions; findReportList then drops reports whose form is missing or
		// disabled.
		params.put("accountId",String.valueOf(AppContext.currentAccountId()));
		params.put("deleteFlag", ReportDefinition.DELETE_FLAG_ENABLE); 
		
		return this.findReportList(params);
	}
	
	
	@Override
	public List<ReportSave> findReportSaveListByFormType(int formType,
			Map<String, Object> params) throws BusinessException {
		// Defaults for createUser and deleteFlag are added only when missing, and they are written
		// into the caller's map when one is passed.
		if(params == null){
			params = new HashMap<String, Object>();
		}
		
		if(!params.containsKey("createUser")){
			params.put("createUser", AppContext.currentUserId());
		}
		
		if(!params.containsKey("deleteFlag")){
			params.put("deleteFlag", 0);
		}
		
		List<ReportSave> reportSaveList = this.reportSaveManager.getMemberReporSaveAll(params);
		ReportSave reportSave = null;
		FormBean form = null;

		for (Iterator<ReportSave> iterator = reportSaveList.iterator(); iterator.hasNext();) {
			reportSave = iterator.next();
			form = formManager.getForm(reportSave.getFormId());
			// Removal goes through the iterator so the list can shrink while walked; a saved
			// report stays only if its form exists, has exactly the given type and is enabled.
			if (form == null || form.getFormType() != formType || !formManager.isEnabled(form)) {
				iterator.remove();
			}
		}
		
		return reportSaveList;
	}

	@Override
	public List<ReportDefinition> findReportListByFormType(
			Map<String, Object> params, Integer... formType)
			throws BusinessException {
     // The types are joined as ",1,2" for types 1 and 2, and each form type is looked up as a
     // whole comma-separated entry in that text. With no types given, the text stays empty and every report
     // is removed below.
     StringBuilder typeStr = new StringBuilder();
		
		if(ArrayUtils.isNotEmpty(formType)){
			for(Integer integer : formType){
				typeStr.append(",").append(String.valueOf(integer));
			}
		}
	     
		
		if(params == null){
			params = new HashMap<String, Object>();
		}
		
		// deleteFlag, firstCategory and the current user's department and member ids are always
		// overwritten, so a passed map is changed in place and these filters cannot be widened by
		// the caller.
		params.put("deleteFlag", 0);	
		params.put("firstCategory", ReportTypeEnums.FormStatistics.getKey());
		//权限
		params.put("Departmentid",AppContext.getCurrentUser().getDepartmentId());
		params.put("Memberid", AppContext.getCurrentUser().getId());
		
		List<ReportDefinition> reportList = this.findReportList(params);
	
		if(CollectionUtils.isNotEmpty(reportList)){
			FormBean form = null;
			ReportDefinition report = null;
			for(Iterator<ReportDefinition> iterator = reportList.iterator();iterator.hasNext();){
				report = iterator.next();
				form = formManager.getForm(report.getFormId());
				// A trailing comma lets the last type match as a whole entry: with types 1 and 12
				// the text is ",1,12,", which contains ",12," but not ",2,", so a form of type 2
				// is removed.
				if(form == null || (typeStr.toString() + ",").indexOf("," + form.getFormType() + ",") == -1 || !formManager.isEnabled(form)){
					iterator.remove();
				}
			}
			return reportList;
		}else {
			return reportList;
		}
	}
	
	@Override
	public List<Integer> findStateValuesInFilter(FormBean form,
			ReportCfg reportCfg, String masterTableFieldKey)
			throws BusinessException {
		List<Integer> values = new ArrayList<Integer>();
		int objIndex = 0;
		// The filter is a flat list of objects. For a column on the master table whose code
		// matches masterTableFieldKey, both compared ignoring case, the element two places later
		// is taken as its value when it exists and is a ValueCfg.
		for(Object obj : reportCfg.getFilter().getObjectList()){
			if(obj instanceof ColumnCfg ){
				ColumnCfg columnCfg = (ColumnCfg)obj;
				if(columnCfg.getTableCode().equalsIgnoreCase(form.getMasterTableBean().getTableName()) 
						&&  columnCfg.getCode().equalsIgnoreCase(masterTableFieldKey)){
					if(objIndex + 2 < reportCfg.getFilter().getObjectList().size()
							&& reportCfg.getFilter().getObjectList().get(objIndex + 2) instanceof ValueCfg){
						// The value is parsed as an Integer, so "3" adds 3 and a non-numeric value
						// throws NumberFormatException; each matching column adds its own entry,
						// duplicates included.
						values.add(Integer.valueOf(((ValueCfg)reportCfg.getFilter().getObjectList().get(objIndex + 2)).getValue()));
					}
				}
			}
			objIndex++;
		}
		
		return values;
	}

	@Override
	public Boolean checkUserReportAuth(Long userId, Long reportId) throws BusinessException {
			return false;
	}
	
	/**
	 * 存入我的报表时，校验是否有查看某个报表的权限
	 */
	@Override
	public Boolean checkFormReportAuth(Long userId, Long reportId, boolean fromWorkFlow)throws BusinessException {
	
		// The id may be a definition id or a saved report id; in the second case it is replaced by
		// the definition's id, so the authorization query uses the definition.
		ReportDefinition definition = reportDefinitionDao.findReportDefinition(reportId);
		if(definition == null){
			definition = reportDefinitionDao.getReportDefinitionByReportSaveId(reportId);
			if(definition != null){
				reportId = definition.getId();
			}
		}
		boolean hasAccess = true;
		
		// Access is refused for a missing definition, a firstCategory other than 2, or a
		// deleteFlag of 1. It is also refused for a missing or disabled form, or, when called from
		// workflow, a secondCategory other than 1.
		if(definition == null || definition.getFirstCategory() != 2 || definition.getDeleteFlag() == 1){
			hasAccess = false;
		}else{
			FormBean formBean  = formManager.getForm(definition.getFormId());
			if(formBean == null || !formManager.isEnabled(formBean)){
				hasAccess = false;
			}
			else {
				if(fromWorkFlow && definition.getSecondCategory() != 1){
					hasAccess = false;
				}else{
					// Otherwise access depends on a count from the authorization DAO for the
					// user's organization list, and any count above zero grants it.
					List<String> orgs = ReportUtils.getDomainListByUserId(userId);
					
					//1、保密	2、对人，无需查权限	3、对权限，查询所有没有【有组织机构】的权限列表，和重报表id绑定
					long result =  reportAuthDao.getFormreportAuthByUser(orgs, reportId);
	
					hasAccess = result > 0;
				}
			}
		}
		
		return hasAccess;
	}
	
	@Override
	public void toDee(Report report) throws Exception {
		DataSet ds = report.getDataSet();
		// Builds a tree of root, then a table element named by the first table's code, then one
		// row element per kept data row with one child per column. The tree is then executed under
		// the configuration's DEE id with empty parameters.
		Document document = TransformFactory.getInstance().newDocument("root");
		String table = report.getReportCfg().getQuerySourceCfg().getTableListCfg().getTableList().get(0).getCode(); 
		Document.Element tableElement = document.createElement(table);
		List<List<DataObject>> data = ds.getDataObjectList();
		// Header columns come first and shown data columns after, so column j lines up with the
		// j-th data object of a row.
		List<ColumnCfg> columns = new ArrayList<ColumnCfg>();
		columns.addAll(report.getReportCfg().getReportHeadCfg().getHeadList());
		columns.addAll(report.getReportCfg().getShowDataList());
		Boolean isAddRow=Boolean.valueOf(true);
		for (int i=0;i<data.size();i++){
			Document.Element rowElement = document.createElement("row");
			// Every row is walked to the width of the first row.
			for (int j=0;j<data.get(0).size();j++){
				DataObject obj = (DataObject)data.get(i).get(j);
				// A row containing an object of type "add", in any letter case, stops being built
				// and is left out; the flag is reset afterwards so the next row starts as
				// included.
				if("add".equals(obj.getType().toLowerCase())){
					isAddRow=false;
					break;
				}
				ColumnCfg column = (ColumnCfg)columns.get(j);
				String  title =column.getCode();
				// Cells are named by the column code, except that "column" type columns and
				// "change" calculations use the data object's own title.
				if("column".equals(column.getType()) || "change".equals(column.getCalcType())){
					title =obj.getTitle();
				}
			
				Document.Element cellElement =  document.createElement(title);
				cellElement.setValue(obj.getValue());
				rowElement.addChild(cellElement);
			}
			if(isAddRow){
				tableElement.addChild(rowElement);
			}else{
				isAddRow=true;
			}
			
		}
		// totalCount counts only the rows kept, so 5 data rows with 1 marked "add" give 4.
		tableElement.setAttribute("totalCount", tableElement.getChildren().size());
		document.getRootElement().addChild(tableElement);
		DEEClient dee = new DEEClient();
		dee.execute(report.getReportCfg().getDeeId(), document, new Parameters());	
	}
}
