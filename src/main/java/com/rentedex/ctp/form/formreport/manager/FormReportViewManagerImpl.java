/*
 * Serves form statistics reports for viewing: it finds report definitions through the DAOs and
 * keeps those whose form exists and is enabled, optionally narrowed to one template category. It
 * turns stored definition XML into ReportCfg and Report objects, builds the report navigation
 * tree, checks a user's access, and reshapes report data for Excel export, charts and a
 * JSON-friendly table. Collaborators arrive through setters and are used without null checks, so
 * each must be injected before use; deeDataManager is the only optional one. Several methods
 * accept either a report definition id or a saved report id and try the definition first.
 */
package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.UserCustomizeCache;
import com.rentedex.ctp.common.authenticate.domain.UserHelper;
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
import com.rentedex.ctp.form.dee.design.DeeDataManager;
import com.rentedex.ctp.form.formreport.Constants4Report;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.formreport.dao.ReportDefinitionDao;
import com.rentedex.ctp.form.formreport.exception.FormReportColumnBigException;
import com.rentedex.ctp.form.formreport.exception.FormReportCountException;
import com.rentedex.ctp.form.formreport.exception.FormReportSQLException;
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
import com.rentedex.ctp.report.enums.ReportTypeEnums;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormReportViewManagerImpl implements FormReportViewManager {

    private final static Log log = LogFactory.getLog(FormReportViewManagerImpl.class);
    
    private ReportDefinitionDao reportDefinitionDao;
    
    private ReportAuthDao reportAuthDao; 
    
    private DesignManager reportDesignManager;
    
    private FormManager formManager;
    
    private ReportManager reportManager;
    
    private FormDefinitionDAO formDefinitionDAO;
    
    private TemplateManager templateManager;
    
    private ReportAuthDetailDao reportAuthDetailDao;
    
    private ReportSaveManager reportSaveManager;

    /**
     * Source of cached FormReportBean objects for getReportCfg, and a second enabled check applied
     * to forms in findReportList.
     */
    private FormCacheManager formCacheManager;
    
    /**
     * Optional collaborator; toDee does nothing while it is unset.
     */
    private DeeDataManager deeDataManager;
    
    public void setReportSaveManager(ReportSaveManager reportSaveManager) {
		this.reportSaveManager = reportSaveManager;
	}

    public void setReportDefinitionDao(ReportDefinitionDao reportDefinitionDao) {
		this.reportDefinitionDao = reportDefinitionDao;
	}
    
	public void setReportDesignManager(DesignManager reportDesignManager) {
		this.reportDesignManager = reportDesignManager;
	}

	public void setReportManager(ReportManager reportManager) {
		this.reportManager = reportManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

    public void setFormCacheManager(FormCacheManager formCacheManager) {
        this.formCacheManager = formCacheManager;
    }

	@Override
	public List<ReportDefinition> findSimpleFormReportDefinition(Map<String, Object> params) throws BusinessException {
	    List<ReportDefinition> reportDefinitionList = reportDefinitionDao.findSimpleFormReportDefinition(params);
	    if(params.containsKey("TemplateCategoryId") ){
	    	List<ReportDefinition> reportDefinitionListByTemplateCategory = new ArrayList<ReportDefinition>();
	    	for(ReportDefinition reportDefinition : reportDefinitionList) {
				FormBean form = formManager.getForm(reportDefinition.getFormId());
				//如果表单不为空，则从表单中获取分类id  
				if(form != null && formManager.isEnabled(form))  {
					// The category id is turned into text and compared with String.equals, so the
					// parameter must be a String: for category 5, "5" matches but a Long 5 does
					// not.
					if (String.valueOf(form.getCategoryId()).equals(params.get("TemplateCategoryId"))) {
						reportDefinitionListByTemplateCategory.add(reportDefinition);
					}
				}
			}
	    	return reportDefinitionListByTemplateCategory;
	    }
	    else{
	    	return reportDefinitionList;
	    }
	}

	@Override
	public List<ReportDefinition> findAccountFormReportDefinition(Long accountId) throws BusinessException {
		return reportDefinitionDao.findAccountFormReportDefinition(accountId);
	}

	@Override
	public List<ReportDefinition> findReportList(Map<String, Object> params) throws BusinessException {
		List<ReportDefinition> reportDefinitionList = reportDefinitionDao.findReportList(params);
		List<ReportDefinition> reportDefinitionListByTemplateCategory = new ArrayList<ReportDefinition>();
		for(ReportDefinition reportDefinition : reportDefinitionList) {
			FormBean form = formManager.getForm(reportDefinition.getFormId());
			//如果表单不为空，则从表单中获取分类id  
			if(form != null && formManager.isEnabled(form) && formCacheManager.isEnabled(form) )  {
				if (!params.containsKey("TemplateCategoryId") || 
					String.valueOf(form.getCategoryId()).equals(params.get("TemplateCategoryId"))) 
				{
					reportDefinitionListByTemplateCategory.add(reportDefinition);
				}
			}
		}
		return reportDefinitionListByTemplateCategory;
	}
	
	/**
	 * 查询表单报表上层分类
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
    @Override
	public List<CtpTemplateCategory> findFormReportTopTemplateCategory(Map<String, Object> params) throws BusinessException{
    	// A caller map that is null or empty is replaced by defaults for the current member, so a
    	// non-empty caller map is used as given and must carry its own user filter.
    	if(params ==null || params.size() == 0){
    		params = new LinkedHashMap<String, Object>();
            params.put("Memberid",String.valueOf(AppContext.currentUserId()));
            params.put("deleteFlag","0");
            params.put("firstCategory", "2");
    	}
    	
    	List<CtpTemplateCategory> resultTemplateCategoryList = new ArrayList<CtpTemplateCategory>();
    	// The root category of each report's form is collected once, keyed by root id, in the
    	// order first seen. For example, three reports under subcategories of the same root give
    	// one entry.
    	List<ReportDefinition> reportDefinitionList = this.findReportList(params);
		Map<Long,Object> findCategoryMap = new HashMap<Long, Object>();
		for(ReportDefinition reportDefinition : reportDefinitionList) {
			FormBean form = formManager.getForm(reportDefinition.getFormId());
			//如果表单不为空，则从表单中获取分类id      
			if(form != null && formManager.isEnabled(form)){
				Long categoryId = form.getCategoryId();
				CtpTemplateCategory rootTemplateCategory = templateManager.getRootCategory(templateManager.getCtpTemplateCategory(categoryId));
				if (findCategoryMap.get(rootTemplateCategory.getId()) == null) {
					resultTemplateCategoryList.add(rootTemplateCategory);
					findCategoryMap.put(rootTemplateCategory.getId(), rootTemplateCategory);
				}
			}
		}
    	return resultTemplateCategoryList;
    }

	public void setReportAuthDetailDao(ReportAuthDetailDao reportAuthDetailDao) {
		this.reportAuthDetailDao = reportAuthDetailDao;
	}

    @Override
    public Report getReport(Long reportId) throws BusinessException {
        ReportDefinition definition = reportDefinitionDao.get(reportId);
        if(definition == null)
            return null;
        try{
            ReportCfg reportCfg = reportDesignManager.loadFromXML(definition.definitionToCfgXML());
            return reportManager.getReport(reportCfg);
        }catch(BusinessException e){
            log.error("解析ReportCfg异常，reportId:" + reportId, e);
            throw e;
        }
    }
    
    @Override
    public Report getReport(Long reportId, Map params) throws BusinessException {
            // Unlike the one-argument overload, the configuration comes from the form report cache
            // through getReportCfg.
            ReportCfg reportCfg = this.getReportCfg(reportId); 
            return reportManager.getReport(reportCfg, params);

    }
    @Override
    public ReportCfg getReportCfg(Long reportId)throws BusinessException{
        // Returns null when the cache holds no bean for this id; otherwise the cached definition's
        // XML is parsed on each call.
        FormReportBean formReportBean = formCacheManager.getFormReportBean(reportId);
        if(formReportBean!=null){
          return reportDesignManager.loadFromXML(formReportBean.getReportDefinition().definitionToCfgXML());
        }
        return null;
    }

    @Override
    public List<ReportDefinition> findReportListByFormType(int formType, Map<String, Object> params)
            throws BusinessException {
        
        // Delegates to the varargs overload with one type, which also forces the deletion,
        // category and current-user filters.
        return this.findReportListByFormType(params,Integer.valueOf(formType));
    }
    
    @Override
    public List<ReportTreeBean> findSingleReportListTree(Map<String, Object> params) throws BusinessException {
        // The three tree keys are removed from the caller's map so they do not reach the DAO
        // query. categoryId and formType must be non-null Strings because of the casts and the
        // later calls on them.
        Object categoryName = params.remove("categoryName");
        String categoryId = (String)params.remove("categoryId");
        String formType = (String)params.remove("formType");
        
        Integer reportCount = 0;
        List<ReportTreeBean> reportTreeList = new ArrayList<ReportTreeBean>();
		
		// The root folder always has id 1 and parent 0; only its label depends on whether formType
		// equals the government document form type.
		if (formType.equals(Constants4Report.GOVDOC_FORMTYPE)) {
			reportTreeList.add(new ReportTreeBean(1l, ResourceUtil.getString("report.queryReport.tree.govDocReport"), 0l, true, "folder"));
		} else {
			reportTreeList.add(new ReportTreeBean(1l, ResourceUtil.getString("report.queryReport.tree.formReport"), 0l, true, "folder"));
		}
		
		List<ReportDefinition> lstDefinition = this.findSimpleFormReportDefinition(params);
		Map<Long,Object> findCategoryMap = new HashMap<Long, Object>();
		// The selected category is compared by name, not id, so forms in a different category that
		// has the same name still pass the filter below.
		CtpTemplateCategory ctpCategoryId = templateManager.getCtpTemplateCategory(Long.parseLong(categoryId));
		String ctpCategoryIdStr = ctpCategoryId.getName();
		for (int i=0; i < lstDefinition.size(); i++) {
			ReportDefinition definition = lstDefinition.get(i);
			
			Long formid = definition.getFormId();
			FormBean form = formManager.getForm(formid);
			String ctpFormCategoryIdStr = "";
			
			if(form != null){
				CtpTemplateCategory ctpFormCategoryId = templateManager.getCtpTemplateCategory(form.getCategoryId());
				ctpFormCategoryIdStr = ctpFormCategoryId.getName();
			}
			// Skips a definition when a specific category is chosen ("1" means no category
			// filter), the form exists, and its category name differs. Definitions with no form
			// pass here but are dropped by the enabled check that follows.
			if(!("1".equals(categoryId)) && form != null && !(ctpCategoryIdStr.equals(ctpFormCategoryIdStr)))
				continue;
			
			if (form != null && formManager.isEnabled(form)) {
				// formType holds angle-bracketed type tokens and is searched as a substring, so
				// "<1><2>" accepts forms of type 1 or 2.
				if(formType.indexOf("<"+form.getFormType()+">") >= 0){
					// generateReportTree returns the updated count of form reports added, which is
					// carried to the summary node below.
					reportCount = FormReportUtils.generateReportTree(form, templateManager, formType, categoryName, findCategoryMap, reportTreeList, definition.getId(), definition.getName(), reportCount,null,null,null);
				}
			}
		}
		List<ReportTreeBean> myReportTreeList =new ArrayList<ReportTreeBean>();
		//2 我的统计
		Map<String, Object> myQueryparams = new HashMap<String, Object>();
		//我的统计：必须是本人创建的，并且未删除的
		myQueryparams.put("createUser", AppContext.currentUserId());
		myQueryparams.put("deleteFlag", 0);
		if(params.get("name")!=null){
			myQueryparams.put("name", params.get("name"));
		}
		List<ReportSave> listReportSave = reportSaveManager.getMemberReporSaveAll(myQueryparams);
		// Cleared so category nodes are built again for the saved-report subtree instead of
		// reusing nodes from the form report subtree. These calls pass a null count and ignore the
		// return value, so saved reports do not add to reportCount.
		findCategoryMap.clear();
		Map<Long,Object> findDefinitionMap = new HashMap<Long, Object>();
		for (int i=0; i < listReportSave.size(); i++) {
			ReportSave reportSave = listReportSave.get(i);
			FormBean form = formManager.getForm(reportSave.getFormId());
			FormReportUtils.generateReportTree(form, templateManager, formType, categoryName, findCategoryMap, myReportTreeList, reportSave.getId(), reportSave.getName(), null,
					findDefinitionMap,reportSave.getReportId(),reportDefinitionDao);
		}
		// The folder with id 2 is added after its children and only when there is at least one
		// saved report node.
		if (CollectionUtils.isNotEmpty(myReportTreeList)) {
			myReportTreeList.add(new ReportTreeBean(2l, ResourceUtil.getString("report.queryReport.tree.myReport"), 0l, true, "folder"));
			reportTreeList.addAll(myReportTreeList);
		}
		// A last node with null id and parent carries the form report count as its name.
		reportTreeList.add(new ReportTreeBean(null, String.valueOf(reportCount), null));
		//处理重名数据合并到同一节点下
		List<ReportTreeBean> reportTreeListTemp = new ArrayList<ReportTreeBean>();
		//处理表单统计报表名称重复(表单统计)
		for (ReportTreeBean reportTreeBean : reportTreeList) {
			//已经处理过的数据
			if(reportTreeListTemp.contains(reportTreeBean))
				continue;
			// For each node directly under root 1, every other node under root 1 with the same
			// name and a different id is marked as a duplicate, and its children are moved to the
			// first node. For example, with category nodes "HR" id 10 and "HR" id 11, node 11's
			// children move to 10. When the loop reaches 11 it is already in the temporary list
			// and is skipped, so it is never merged back. Only this one level is merged, and
			// contains relies on ReportTreeBean equality.
			if(reportTreeBean.getParentId()!=null && 1l == reportTreeBean.getParentId()){
				for (ReportTreeBean reportTreeBeanIn : reportTreeList) {
					if (reportTreeBeanIn.getName().equals(reportTreeBean.getName()) && !reportTreeBeanIn.getId().equals(reportTreeBean.getId()) && 1l == reportTreeBeanIn.getParentId()) {
						 reportTreeListTemp.add(reportTreeBeanIn);
						 for (ReportTreeBean reportTreeBean2 : reportTreeList) {
							 if(reportTreeBean2.getParentId()!=null){
								 if(null!=reportTreeBean2.getParentId() && reportTreeBean2.getParentId().equals(reportTreeBeanIn.getId()))
									 reportTreeBean2.setParentId(reportTreeBean.getId());
							 }
						 }
					}
				}
			}
		}
		// Duplicates are removed only after the loop, because removing them while iterating
		// reportTreeList would break the for-each iteration.
		reportTreeList.removeAll(reportTreeListTemp);
		//处理我的统计报表名称重复
		for (ReportTreeBean reportTreeBean : reportTreeList) {
			//已经处理过的数据
			if(reportTreeListTemp.contains(reportTreeBean))
				continue;
			// Same merge for nodes directly under the saved-report folder 2. The temporary list
			// still holds the first pass's nodes, so they are skipped here as well.
			if(reportTreeBean.getParentId()!=null && 2l == reportTreeBean.getParentId()){
				for (ReportTreeBean reportTreeBeanIn : reportTreeList) {
					if (reportTreeBeanIn.getName().equals(reportTreeBean.getName()) && !reportTreeBeanIn.getId().equals(reportTreeBean.getId()) && 2l == reportTreeBeanIn.getParentId()) {
						 reportTreeListTemp.add(reportTreeBeanIn);
						 for (ReportTreeBean reportTreeBean2 : reportTreeList) {
							 if(reportTreeBean2.getParentId()!=null){
								 if(null!=reportTreeBean2.getParentId() && reportTreeBean2.getParentId().equals(reportTreeBeanIn.getId()))
									 reportTreeBean2.setParentId(reportTreeBean.getId());
							 }
						 }
					}
				}
			}
		}
		// After both removals, each remaining second-level name appears once under each folder.
		reportTreeList.removeAll(reportTreeListTemp);
		return reportTreeList;
    }

    @Override
    public List<FormFieldBean> findCustomReportListField(ReportCfg reportCfg) throws BusinessException {
        List<FormFieldBean> fieldList = new ArrayList<FormFieldBean>();
        
        // The form id is the name of the first table in the query source, so that name must parse
        // as a Long or NumberFormatException is thrown.
        Long formId = Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().get(0).getName());
        
        List<ColumnCfg> lstReportColumns = reportCfg.getCustomReportList();
        for (ColumnCfg column : lstReportColumns) {
        	FormulaEnums.SystemDataField systemDataField = FormulaEnums.SystemDataField.getEnumByKey(column.getCode());
        	FormFieldBean field = null;
        	if(systemDataField != null){
        	    field = new FormFieldBean();
        		field.setName(systemDataField.getKey());
        		field.setDisplay(systemDataField.getText());
        		
        		switch (systemDataField) {
        		case creator :
        			field.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER.getKey());
        			field.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.EXTEND_MEMBER);
        			field.setFieldType(Enums.FieldType.VARCHAR.getKey());
        			break;
        		case createDate :
        			field.setInputType(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME.getKey());
        			field.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.EXTEND_DATETIME);
        			field.setFieldType(Enums.FieldType.DATETIME.getKey());
        			break;
    			default :
    				field.setInputType(FormFieldComBean.FormFieldComEnum.TEXT.getKey());
        			field.setFieldTypeEnum(FormFieldComBean.FormFieldComEnum.TEXT);
        			field.setFieldType(Enums.FieldType.VARCHAR.getKey());
    				break;
        		}
        	}else{
        	    field = formManager.getForm(formId).getFieldBeanByName(column.getCode());
        	}
        	if(field != null) {
            	fieldList.add(field);
            }
        }
        return fieldList;
    }

    /**
     * 找出标题有更名的字段，放至Map返回
     */
    @Override
    public Map<String,String> findCustomReportTrueNameField(ReportCfg reportCfg,List<FormFieldBean> fields) throws BusinessException {
        Map<String,String> map=new HashMap<String,String>();
        List<ColumnCfg> lstReportColumns = reportCfg.getCustomReportList();
        for (ColumnCfg column : lstReportColumns) {
            for(FormFieldBean fb:fields){
                if(fb.getName().equals(column.getCode())){
                    String colTitle = column.getTitle();
                    if(!fb.getDisplay().equals(colTitle)){
                        if(!StringUtil.checkNull(colTitle) && colTitle.lastIndexOf("(")!=-1){
                            // Takes the text after the last "(" and drops the final character
                            // whatever it is. "Amount(Total)" gives "Total".
                            map.put(fb.getName(), colTitle.substring(colTitle.lastIndexOf("(")+1,colTitle.length()-1));
                        }
                        break;
                    }
                }
            }
        }
        return map;
    }
    
    /**
     * 根据ReportCfg获取表单信息.
     */
    @Override
    public FormBean getFormByReportCfg(ReportCfg reportCfg) throws BusinessException {
        // Derives the form id in the same way as findCustomReportListField.
        Long formId = Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().get(0).getName());
        return formManager.getForm(formId);
    }

    @Override
    public List<FormReportBean> findFormReportBeanByFormId(long formId) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("formId", formId);
        params.put("deleteFlag", ReportDefinition.DELETE_FLAG_ENABLE);
        List<ReportDefinition> reportList = reportDefinitionDao.findReportList(params);
        
        List<FormReportBean> formReportBeanList = new ArrayList<FormReportBean>();
        if (!CollectionUtils.isEmpty(reportList)) {
            for (ReportDefinition reportDefinition : reportList) {
                try {
                    FormReportBean formReportBean = new FormReportBean();
                    formReportBean.setReportDefinition(reportDefinition);
                    ReportCfg reportCfg = reportDesignManager.loadFromXML(reportDefinition.getReportInfo());
                    formReportBean.setReportCfg(reportCfg);
                    formReportBean.setUserFieldList(reportCfg.getUserFieldList());
                    
                    Map<String, Object> authParams = new HashMap<String, Object>();
                    authParams.put("reportId", reportDefinition.getId());
                    List<ReportAuth> reportAuthList = reportAuthDao.findByReportId(null, authParams);
					if(!CollectionUtils.isEmpty(reportAuthList)){
						// Only the first authorization record of each report gets its detail list
						// loaded; any others keep whatever the DAO returned.
						List<ReportAuthDetail> authDetail = reportAuthDetailDao.getDetailListByAuth(reportAuthList.get(0).getId(), null);
						reportAuthList.get(0).setReportAuthDetail(authDetail);
					}
                    formReportBean.setReportAuthList(reportAuthList);
                    formReportBeanList.add(formReportBean);
                } catch (Exception e) {
                    log.error("获取报表数据错误，报表ID=" + reportDefinition.getId(), e);
                }
            }
        }
        return formReportBeanList;
    }
    
    /**
     * Accepts only digits with an optional single leading minus, so "-12" passes while "-", "",
     * "+5" and "1-2" fail. The argument must be non-null. Length is not checked, so a digit string
     * beyond the long range still passes and Long.valueOf then throws NumberFormatException.
     */
    private boolean isNumeric(String str) {
        if (str.isEmpty() || "-".equals(str)) {
            return false;
        }
        int i = str.length();
        // Scans from the end, and a non-digit is tolerated only at index 0 and only if it is '-'.
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                if (i == 0) {
                    if (str.charAt(i) != '-') {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public List<FormReportBean> findFormReportBeanByIds(String ids) throws BusinessException {
        List<FormReportBean> formReportBeanList = new ArrayList<FormReportBean>();
        // Ids are split on commas; empty or non-numeric tokens, as in "1,,x,3", are skipped, and
        // ids with no definition are also skipped.
        String[] idArray = ids.split(",");
        
        for (String id : idArray) {
            if (isNumeric(id)) {
                FormReportBean formReportBean = new FormReportBean();
                ReportDefinition reportDefinition = reportDefinitionDao.get(Long.valueOf(id));
                if (reportDefinition == null) {
                    continue;
                }
                formReportBean.setReportDefinition(reportDefinition);
                ReportCfg reportCfg = reportDesignManager.loadFromXML(reportDefinition.getReportInfo());
                formReportBean.setReportCfg(reportCfg);
                
                //将ReportCfg按照UserFieldList的模式处理
                for(UserConditionCfg userCondition : reportCfg.getUserConditionList()){
                    formReportBean.getUserFieldList().add(ReportDesignUtils.getUserFieldByUserConditionCfg(userCondition));
                }
                
                // Unlike findFormReportBeanByFormId, authorization details are not loaded here.
                List<ReportAuth> reportAuthList = reportAuthDao.findReportAuth(Long.valueOf(id));
                
                formReportBean.setReportAuthList(reportAuthList);
                formReportBeanList.add(formReportBean);
            }
        }
        return formReportBeanList;
    }

    @Override
    public List<Object> findDrawData(String reportId) throws BusinessException {
        // The list holds only the title when there are no charts; otherwise it holds four entries
        // in fixed order: title, then the first chart's series names, data list and index names.
        List<Object> list = new ArrayList<Object>();
        Report report = this.getReport(Long.parseLong(reportId));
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

    @Override
    public List<Chart> getDrawData(String reportId) throws BusinessException {
        // Returns null rather than an empty list when the report has no charts.
        Report report = this.getReport(Long.parseLong(reportId));
        if(report.getChartList().size()>0){
            return report.getChartList();
        }
        return null;
    }

    @Override
    public DataRecord exportToExcelData(Long reportId) throws BusinessException {
        ReportDefinition definition = reportDefinitionDao.get(reportId);
        ReportCfg reportCfg = reportDesignManager.loadFromXML(definition.definitionToCfgXML());
        Report report = reportManager.getReport(reportCfg);
        DataRecord dataRecord = new DataRecord();
        if(report!=null){
            DataSet ds = report.getDataSet();
            if(ds!=null){
                List<List<DataHead>> dataHeadList = ds.getDataHeadList();
                if(!CollectionUtils.isEmpty(dataHeadList)){
                    //如果dataHeadList只有一行数据那么认为没有多标题头
                    if(dataHeadList.size()>1){
                        for(List<DataHead> dataHeads : dataHeadList){
                            List<DataCell> dataCells = new ArrayList<DataCell>();
                            for(DataHead dataHead:dataHeads){
                                DataCell dataCell = new DataCell();
                                dataCell.setColSpan(dataHead.getColSpan());
                                dataCell.setRowSpan(dataHead.getRowSpan());
                                dataCell.setContent(dataHead.getTitle());
                                dataCells.add(dataCell);
                            }
                            dataRecord.getDataHeadList().add(dataCells);
                        }
                    }else{//列名为单行
                        List<DataHead> dhlist = dataHeadList.get(0);
                        if(!CollectionUtils.isEmpty(dhlist)){
                            String[] columnNames = new String[dhlist.size()];
                            for(int j = 0;j < dhlist.size(); j++){
                                DataHead dh =  dhlist.get(j);
                                columnNames[j] = dh.getTitle();
                            }
                            dataRecord.setColumnName(columnNames);
                        }
                    }
                }
                // Title and sheet name are set only when the report has a data set, so an empty
                // report gives a bare DataRecord.
                dataRecord.setTitle(report.getTitle());
                dataRecord.setSheetName("sheet1");
                List<List<String>> dataList = ds.getDataList();
                if(!CollectionUtils.isEmpty(dataList)){
                    DataRow[] rows = new DataRow[dataList.size()];
                    //内容
                    for(int i=0;i<dataList.size();i++)
                    {
                        if(!CollectionUtils.isEmpty(dataList)){
                            List<String> dList = dataList.get(i);
                            if(!CollectionUtils.isEmpty(dList)){
                                DataRow row = new DataRow();
                                for(int j = 0; j < dList.size(); j ++) {
                                    //按小数位数决定单元格类型
                                    if(ReportUtils.getDecimalDigits(dList.get(j))==0) {
                                        row.addDataCell(dList.get(j),7);
                                    } else {
                                        row.addDataCell(dList.get(j),0);
                                    }
                                }
                                // Rows whose cell list is empty leave a null entry at that index
                                // of the array.
                                rows[i]=row;
                            }
                        }
                    }
                    dataRecord.addDataRow(rows);
                }
            }
        }
        return dataRecord;
    }

    @Override
    public ReportDefinition getReportDefinition(Long reportId) throws BusinessException {
        return reportDefinitionDao.get(reportId);
    }
    
    @Override
    public void updateRecentReport(Long reportId) throws BusinessException{
        // The id may be a definition id or a saved report id; the definition is tried first. The
        // recent list capacity is set to 50 before every push of the id-and-name entry.
        if (reportId != null) {

            Long id = null;
            String name = null;

             ReportDefinition report = this.getReportDefinition(reportId);
            if(report == null){
                ReportSave reportSave = this.getReportSaveById(reportId);
                id = reportSave.getId();
                name = reportSave.getName();
            } else {
                id = report.getId();
                name = report.getName();
            }
            
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", id);
            params.put("name", name);
            
            UserCustomizeCache.setCustomize("recent_FormReportListSection_capacity", "50");
            UserHelper.pushRecentObj("recent_FormReportListSection", params);
        }
    }

    @Override
    public ReportSave getReportSaveById(Long reportSaveId) throws BusinessException{
       return reportSaveManager.getReportSave(reportSaveId);
    }

    @Override
    public List<ReportDefinition> findReportOfCurrentAccount() throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        // The account id is passed as a String, and findReportList then drops reports of missing
        // or disabled forms.
        params.put("accountId", String.valueOf(AppContext.currentAccountId()));
        params.put("deleteFlag", ReportDefinition.DELETE_FLAG_ENABLE);
        
        return this.findReportList(params);
    }
    
    @Override
    public List<ReportSave> findReportSaveListByFormType(int formType, Map<String, Object> params) throws BusinessException {
        // Defaults are filled into the caller's map only for missing keys, so a caller can ask for
        // another user or deletion flag.
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        if (!params.containsKey("createUser")) {
            params.put("createUser", AppContext.currentUserId());
        }
        if (!params.containsKey("deleteFlag")) {
            params.put("deleteFlag", 0);
        }
        
        List<ReportSave> reportSaveList = reportSaveManager.getMemberReporSaveAll(params);
        ReportSave reportSave = null;
        FormBean form = null;
        // Removes saved reports whose form is missing, of another type or disabled, through the
        // iterator; the list from getMemberReporSaveAll must therefore allow removal.
        for (Iterator<ReportSave> iterator = reportSaveList.iterator(); iterator.hasNext();) {
            reportSave = iterator.next();
            form = formManager.getForm(reportSave.getFormId());
            if (form == null || form.getFormType() != formType
                    || !formManager.isEnabled(form)) {
                iterator.remove();
            }
        }
        
        return reportSaveList;
    }

    /**
     * 查询当前用户管理的表单报表
     */
    @Override
    public List<ReportDefinition> findReportListByFormType(Map<String, Object> params, Integer... formType) throws BusinessException {
        // Each type is wrapped in commas, so types 1 and 2 give ",1,,2,".
        StringBuilder typeStr = new StringBuilder();
        if (ArrayUtils.isNotEmpty(formType)) {
            for (Integer integer : formType) {
                typeStr.append(",").append(String.valueOf(integer)).append(",");
            }
        }
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        // Unlike findReportSaveListByFormType, these four keys always overwrite caller values, so
        // the list is always limited to the current user's department and member.
        params.put("deleteFlag", 0);
        params.put("firstCategory", ReportTypeEnums.FormStatistics.getKey());
        params.put("Departmentid", AppContext.getCurrentUser().getDepartmentId());
        params.put("Memberid", AppContext.getCurrentUser().getId());
        List<ReportDefinition> reportList = this.findReportList(params);

        if (CollectionUtils.isNotEmpty(reportList)) {
            FormBean form = null;
            ReportDefinition report = null;
            for (Iterator<ReportDefinition> iterator = reportList.iterator(); iterator.hasNext();) {
                report = iterator.next();
                form = formManager.getForm(report.getFormId());
                // Types are matched by substring search in the joined string, for example ",1,,2,"
                // when types 1 and 2 are given. When no types are passed, typeStr is empty and
                // every report is removed.
                if (form == null || typeStr.indexOf("," + String.valueOf(form.getFormType()) + ",") == -1
                        || !formManager.isEnabled(form)) {
                    iterator.remove();
                }
            }
        }
        return reportList;
    }

    @Override
    public Boolean checkFormReportAuth(Long userId, Long reportId, boolean fromWorkFlow) throws BusinessException {
        // 判断表单统计权限：判断单位是否存在此表单统计id，若不存在，判断是否来源于自建报表id
        ReportDefinition definition = reportDefinitionDao.findReportDefinition(reportId);
        if (definition == null) {
            definition = reportDefinitionDao.getReportDefinitionByReportSaveId(reportId);
            if (definition != null) {
                reportId = definition.getId();
            }
        }
        boolean hasAccess = true;
  		// Access is refused when no definition is found, its first category is not 2, or its
  		// delete flag is 1.
  		if( definition == null
  				|| definition.getFirstCategory().intValue() != 2
  				|| definition.getDeleteFlag().intValue() == 1
  				) {
  			hasAccess =  false;
  		} else {
  			 FormBean formBean = formManager.getForm(definition.getFormId());
  			 // A missing or disabled form also refuses access. Otherwise the user's organization
  			 // domains are passed to the authorization DAO, and a positive count grants access.
  			 if (formBean != null && formManager.isEnabled(formBean)) {
  				// 来源于工作流查看时，二级分类不为1则无权限
  				 if(fromWorkFlow  && (definition.getSecondCategory().intValue() != 1)){
  					 hasAccess =  false;
	             } else {
	            	 	List<String> orgs = ReportUtils.getDomainListByUserId(userId);
	             		long result = reportAuthDao.getFormreportAuthByUser(orgs, reportId);
	             		hasAccess = (result > 0);
	             }
  			 } else {
  				 hasAccess = false;
  			 }
  		}
    
        return hasAccess;
    }

    @Override
    public void toDee(Report report) throws Exception{
    	// Does nothing when no DeeDataManager is injected.
    	if(deeDataManager != null){
    		deeDataManager.transFormReport2Dee(report);
    	}
    }
    
    @SuppressWarnings("unchecked")	
	@Override
	public Map<String, Object> getAssociationReport(Long reportId, Map<String, Object> paramsInfo) throws BusinessException {
		// Returns a map with only error_msg when the current user lacks access. Otherwise it may
		// hold report and chartList, or error or prompt when the query fails.
		Map<String, Object> retMap = new HashMap<String,Object>();
		// 判断权限
        if(!checkFormReportAuth(AppContext.currentUserId(), reportId, false)){
        	 retMap.put("error_msg", ResourceUtil.getString("bizconfig.use.authorize.forbidden"));
        	 return retMap;
        }
		// queryInfo must be a JSON string; userCondition is used only when it parses to a list,
		// otherwise null is passed on. The show entry must be present.
		Map<String, Object> para = (Map<String, Object>) JSONUtil.parseJSONString((String) paramsInfo.get("queryInfo"));
		Object userConObj = para.get("userCondition"); 
		List<Map<String, Object>> customCondition = userConObj instanceof List ? (List<Map<String, Object>>) userConObj : null;
		Map<String, String> show = (Map<String, String>) para.get("show");
    	List <ColumnCfg> newDataList=new ArrayList<ColumnCfg>();
    	// Each requested field is "tableCode.code", or just the code when the column has no table
    	// code. It is matched against the cached show-data columns in request order, so
    	// "t1.amount,name" selects the amount column of table t1 and then the name column.
    	if(Strings.isNotBlank(show.get("currentShowFields"))){
    		String [] reportDataStr=show.get("currentShowFields").split(",");
    		List <ColumnCfg> dataColList=getReportCfg(reportId).getShowDataList();
    		for(String str:reportDataStr){
    			for(ColumnCfg columnCfg:dataColList){
    				String val="";
    				if(StringUtils.isNoneBlank(columnCfg.getTableCode())){
    					val=columnCfg.getTableCode()+".";
    				}
    				val=val+columnCfg.getCode();
    				if(val.equals(str)){
    					newDataList.add(columnCfg);
    				}
    			}
    		}
    	}
		String summaryType = show.get("summaryWay");
		// 组装查询参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customCondition",  customCondition);
		params.put("finishedflag", "0,1,3");
		params.put("ratifyflag", "0,1,2");
		params.put("state", "1,2,3");
		params.put("show_data_list", newDataList);
		params.put("sum_data", summaryType);
		params.put("isContinue", paramsInfo.get("isContinue"));
		Report report = null;
		try {
			report = getReport(reportId, params);
			// Rows are built from DataObject display text rather than raw values, so the table
			// holds formatted output.
			Table table = new Table();
			if (report != null) {
				DataSet dataSet = report.getDataSet();
				if (dataSet != null) {
					table.setHearders(dataSet.getDataHeadList());
					List<List<String>> datas = new ArrayList<List<String>>();
					List<List<DataObject>> oDatas = dataSet.getDataObjectList();
					if (Strings.isNotEmpty(oDatas)) {
						for (List<DataObject> l : oDatas) {
							List<String> rowList = new ArrayList<String>();
							for (DataObject d : l) {
								rowList.add(d.getDisplay());
							}
							datas.add(rowList);
						}
					}
					table.setDatas(datas);
				}
				retMap.put("report", table);
				retMap.put("chartList", report.getChartList());
			}
		} catch (FormReportSQLException e) {
			retMap.put("error", "表单统计异常：" + e.getLocalizedMessage());
		} catch (FormReportCountException e) {
			retMap.put("prompt", e.getLocalizedMessage());
		} catch (FormReportColumnBigException e){
			retMap.put("prompt", e.getLocalizedMessage());
		} catch (BusinessException e) {
			log.error("#report#获取单表统计数据异常!", e);
			retMap.put("error", e.getLocalizedMessage());
		}
		return retMap;
	}
    
    /**
     * A view model of header rows and data rows made of cells with spans. It is a non-static inner
     * class, so creating it needs an instance of this manager, and Row and Cell need an enclosing
     * Table.
     */
    public class Table {
		private List<Row> hearders = new ArrayList<Row>();
		private List<Row> datas = new ArrayList<Row>();

		/**
		 * Appends one Row per header line and keeps each DataHead's spans. Repeated calls add to
		 * the rows already present rather than replacing them.
		 */
		public void setHearders(List<List<DataHead>> headList) {
			if (headList != null) {
				for (List<DataHead> l : headList) {
					Row row = new Row();
					for (DataHead dataHead : l) {
						row.addCell(dataHead.getTitle(), dataHead.getRowSpan(), dataHead.getColSpan());
					}
					hearders.add(row);
				}
			}
		}

		/**
		 * Data cells always span one row and one column; repeated calls also append.
		 */
		public void setDatas(List<List<String>> dataList) {
			if (dataList != null) {
				for (List<String> l : dataList) {
					Row row = new Row();
					for (String display : l) {
						row.addCell(display);
					}
					datas.add(row);
				}
			}
		}
		public class Row {
			private List<Cell> cells = new ArrayList<Cell>();

			public Row addCell(String display, int rowSpan, int colSpan) {
				cells.add(new Cell(display, rowSpan, colSpan));
				return this;
			}

			public List<Cell> getCells() {
				return cells;
			}

			/**
			 * Column span defaults to 1 when only the row span is given.
			 */
			public Row addCell(String display, int rowSpan) {
				return addCell(display, rowSpan, 1);
			}

			public Row addCell(String display) {
				cells.add(new Cell(display, 1, 1));
				return this;
			}

			
		}
		public class Cell {
			private String display;
			/**
			 * The defaults of 1 are always overwritten by the only constructor.
			 */
			private int rowSpan = 1;
			private int colSpan = 1;

			public Cell(String display, int rowSpan, int colSpan) {
				this.display = display;
				this.rowSpan = rowSpan;
				this.colSpan = colSpan;
			}

			public String getDisplay() {
				return display;
			}

			public int getRowSpan() {
				return rowSpan;
			}

			public int getColSpan() {
				return colSpan;
			}
		}
		public List<Row> getHearders() {
			return hearders;
		}

		public List<Row> getDatas() {
			return datas;
		}
	}


	public void setDeeDataManager(DeeDataManager deeDataManager) {
		this.deeDataManager = deeDataManager;
	}
}
