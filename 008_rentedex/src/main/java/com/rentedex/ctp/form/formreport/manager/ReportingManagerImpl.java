/*
 * Converts between report designer parameters, which are flat delimited strings under "...Hidden"
 * keys, and ReportCfg objects, and also lists, saves and deletes report definitions and lists
 * forms and fields to choose from. transJsonParamsToReportCfg parses the strings into tables,
 * links, head columns and data columns. transReportCfgToJsonParams writes the same formats back.
 * doFirstEdit feeds a stored definition's XML through the design manager into that reverse step.
 * Every form lookup goes through the shared FormCacheManager, and storage goes through the two
 * DAOs, so all setters must be called before any method is used.
 */
package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.formreport.dao.ReportDefinitionDao;
import com.rentedex.ctp.form.formreport.enums.SelectTypeEnums;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.formreport.vo.FormListBean;
import com.rentedex.ctp.form.formreport.vo.ReportBean;
import com.rentedex.ctp.form.modules.formlist.FormListManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.auth.dao.ReportAuthDao;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.design.enums.CalcOperatorEnum;
import com.rentedex.ctp.report.design.enums.LinkOperatorEnum;
import com.rentedex.ctp.report.design.manager.DesignManager;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.LinkCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.TableCfg;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportingManagerImpl implements ReportingManager {
	
	/**
	 * Cache of FormBean by form id, used by every conversion to resolve master table names and
	 * field display names.
	 */
	private FormCacheManager formCacheManager;
	private FormListManager formListManager;
	private OrgManager orgManager;
	private ReportDefinitionDao reportDefinitionDao;
	private ReportAuthDao reportAuthDao;
	private DesignManager reportDesignManager;

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	public void setFormListManager(FormListManager formListManager) {
		this.formListManager = formListManager;
	}

	public void setReportDefinitionDao(ReportDefinitionDao reportDefinitionDao) {
		this.reportDefinitionDao = reportDefinitionDao;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setReportDesignManager(DesignManager reportDesignManager) {
		this.reportDesignManager = reportDesignManager;
	}

	@Override
	public FlipInfo findReportList(FlipInfo fi, Map params)throws BusinessException {
		List<ReportBean> lstReport = null;
		// When the DAO returns null or an empty list, lstReport stays null, so the page data is
		// set to null rather than to an empty list.
		List<ReportDefinition> lstReportDefinition = reportDefinitionDao.findReportList(fi,false);
		if(lstReportDefinition != null && lstReportDefinition.size()>0){
			lstReport = new ArrayList<ReportBean>();
			for (ReportDefinition report : lstReportDefinition) {
				// Each definition costs one member lookup and one auth query, so a page of n
				// reports makes 2n extra calls.
				V3xOrgMember member = orgManager.getMemberById(report.getCreateUser().longValue());//通过创建人Id获取name
				String createUserName = member.getName();
				List<ReportAuth> lstAuth = reportAuthDao.findReportAuth(report.getId());
				//TODO:获取报表的授权范围
				StringBuilder scopeStr = new StringBuilder("待开发...");
				if(lstAuth != null && lstAuth.size() > 0){
					for (ReportAuth auth : lstAuth) {
					}
				}
				// Each bean carries the creator name, the scope text, the raw auth list and the
				// definition itself.
				lstReport.add(new ReportBean(createUserName,scopeStr.toString(),lstAuth,report));
			}
		}
		fi.setData(lstReport);
		return fi;
	}
	@Override
	public String deleteReport(String[] arrReportId)throws BusinessException {
		// Returns null both on empty input and after a delete, so callers get no status from the
		// result.
		if(arrReportId==null||arrReportId.length==0){
    		return null;
    	}
		List<Long> lstReportId = new ArrayList<Long>();
		for (String reportId : arrReportId) {
			// Long.valueOf throws NumberFormatException on a non-numeric id before any delete is
			// issued, so a bad id stops the whole batch.
			lstReportId.add(Long.valueOf(reportId));
		}
		Map<String, Object> nameParameters = new HashMap<String, Object>();
		nameParameters.put("id", lstReportId);
		// The whole id list goes to the DAO in one call, together with the current user id and the
		// current time.
		nameParameters.put("updateUser", AppContext.currentUserId());
		nameParameters.put("updateDate", new Date());
		reportDefinitionDao.deleteReportList(nameParameters);
		return null;
	}
	@Override
	public FlipInfo findFormList(FlipInfo fi, Map params)throws BusinessException {
		// Paging and filtering are left to the form list manager; each raw row map is then
		// replaced by a FormListBean built from the cached form.
		FlipInfo formFlipInfo = formListManager.designFormshow(fi, params);
		List<Map<String, Object>> lstForm = formFlipInfo.getData();
		List<FormListBean> lstFormBean = null;
		if(lstForm != null && lstForm.size() > 0){
			lstFormBean = new ArrayList<FormListBean>();
			for (Map<String, Object> map : lstForm) {
				// Each row must carry an id whose toString parses as a long. A form missing from
				// the cache adds a null entry rather than being skipped.
				Long formId = Long.valueOf(map.get("id").toString());
				lstFormBean.add(getFormListBeanById(formId));
			}
		}
		// Overwrites the returned page's data, with null when there were no rows.
		formFlipInfo.setData(lstFormBean);
		return formFlipInfo;
	}
	@Override
	public List<FormListBean> findFormList(Long[] formIds)throws BusinessException {
		List<FormListBean> lstFormBean = null;
		// Null or empty input returns null. Otherwise the output keeps the input's order and
		// length, with null for ids the cache does not hold.
		if(formIds != null && formIds.length > 0){
			lstFormBean = new ArrayList<FormListBean>();
			for (Long id : formIds) {
				lstFormBean.add(getFormListBeanById(id));
			}
		}
		return lstFormBean;
	}
	/**
	 * Builds a light bean holding the id, category and name of the cached form, or returns null
	 * when the cache has no form for the id.
	 */
	private FormListBean getFormListBeanById(Long id) {
		FormListBean formListBean = null;
		FormBean form = formCacheManager.getForm(id);
		if (form!=null) {
			formListBean = new FormListBean();
			formListBean.setId(id);
			formListBean.setCategoryId(form.getCategoryId());
			formListBean.setFormName(form.getFormName());

		}
		return formListBean;
	}

	@Override
	public List<FormFieldBean> findFormFields(String formId)
			throws BusinessException {
		FormBean form = formCacheManager.getForm(Long.valueOf(formId));
		
		// Only master table fields are offered.
		List<FormFieldBean> lstField = form.getMasterTableBean().getFields();
		List<FormFieldBean> returnValue = new ArrayList<FormFieldBean>();
	    int len = lstField.size();
	    FormFieldBean field = null;
	    for (int i = 0; i < len; i++) {
	    	field = new FormFieldBean();
	        field = lstField.get(i);
	        FormFieldComBean.FormFieldComEnum itEnum = field.getInputTypeEnum();
	        // Input types named in the cases fall through to break and are left out. Every other
	        // field is kept in its original order.
	        switch (itEnum) {
	        case LABLE:
	        case OUTWRITE:
	        case PREPAREWRITE:
	        case RELATIONFORM:
	        case RELATION:
	        case EXTEND_ATTACHMENT:
	        case EXTEND_DOCUMENT:
	        case EXTEND_IMAGE:
	        case EXTEND_PROJECT:
	        case EXTEND_EXCHANGETASK:
	        case HANDWRITE:
	        case EXTEND_QUERYTASK:
	          break;
	        default:
	        	returnValue.add(field);
	        }
	    }
	    return returnValue;
	}

	@Override
	public ReportBean transJsonParamsToBean(Map param)throws BusinessException {
		ReportCfg reportCfg = transJsonParamsToReportCfg(param);
		ReportDefinition definition = new ReportDefinition();
		// The config is built first and then copied into a fresh definition by cfgToDefinition. No
		// auth list is set on the returned bean.
		definition.cfgToDefinition(reportCfg);
		ReportBean reportBean = new ReportBean();
		reportBean.setReportDefinition(definition);
		return reportBean;
	}

	@Override
	public ReportCfg transJsonParamsToReportCfg(Map param)
			throws BusinessException {
		ReportCfg reportCfg = new ReportCfg();
		reportCfg.setName((String)param.get("reportNameHidden"));
		/*-----------------------表单构造-----------------------*/
		int selectType = Integer.valueOf((String)param.get("selectTypeHidden"));
		reportCfg.getQuerySourceCfg().setType("dataSource");
		// selectAll maps to full join, selectNothing to inner join and selectSingle to left join.
		// Any other key leaves the table list type and description unset.
		if(selectType == SelectTypeEnums.selectAll.getKey()){
			reportCfg.getQuerySourceCfg().getTableListCfg().setType(LinkOperatorEnum.fullJoin.getValue());
			reportCfg.getQuerySourceCfg().getTableListCfg().setDescription(LinkOperatorEnum.fullJoin.getText());
		}else if(selectType == SelectTypeEnums.selectNothing.getKey()){
			reportCfg.getQuerySourceCfg().getTableListCfg().setType(LinkOperatorEnum.innerJoin.getValue());
			reportCfg.getQuerySourceCfg().getTableListCfg().setDescription(LinkOperatorEnum.innerJoin.getText());
		}else if(selectType == SelectTypeEnums.selectSingle.getKey()){
			reportCfg.getQuerySourceCfg().getTableListCfg().setType(LinkOperatorEnum.leftJoin.getValue());
			reportCfg.getQuerySourceCfg().getTableListCfg().setDescription(LinkOperatorEnum.leftJoin.getText());
		}
		
		/*---------------------表、字段填充------------------------*/
		String[] selectHiddenStr = ((String)param.get("selectedHidden")).split(",");
		/*-----------------------表-----------------------*/
		for (String string : selectHiddenStr) {
			// selectedHidden is a comma list of form ids. Each id becomes one TableCfg named by
			// the form id as text and coded by its master table name, so "12,15" yields two
			// tables.
			FormBean formBean = formCacheManager.getForm(Long.valueOf(string));
			TableCfg tableCfg = new TableCfg();
			tableCfg.setName(String.valueOf(formBean.getId()));
			tableCfg.setCode(formBean.getMasterTableBean().getTableName());
			tableCfg.setForm(true);
			reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().add(tableCfg);
		}
		/*-----------------------字段-----------------------*/
		String[] fieldNames = param.get("fieldNameHidden").toString().split("@F8@");
		// fieldNameHidden and fieldContentHidden are parallel lists split on @F8@. The k-th name
		// is the title of one link, and the k-th content is a comma list of formId@column entries.
		String[] fieldContents = param.get("fieldContentHidden").toString().split("@F8@");
		// When the two counts differ, no links are built at all.
		if(fieldNames.length == fieldContents.length){
			for (int k = 0; k < fieldNames.length; k++) {
				LinkCfg linkCfg = new LinkCfg();
				linkCfg.setTitle(fieldNames[k]);
				linkCfg.setMerge(true);
				String[] fieldContent = fieldContents[k].split(",");
				for (int i = 0; i < fieldContent.length; i++) {
					String string = fieldContent[i];
					// For example, "12@f1,15@f2" gives the object list [column f1 of form 12,
					// operator, column f2 of form 15].
					String[] arrColumn = string.split("@");
					Long formId = Long.valueOf(arrColumn[0]);
					String columnName = arrColumn[1];
					FormBean formBean = formCacheManager.getForm(formId);
					ColumnCfg linkColumn = new ColumnCfg();
					linkColumn.setTableCode(formBean.getMasterTableBean().getTableName());//表单编号code---》tableCode
					linkColumn.setTableName(String.valueOf(formBean.getId()));//表单ID----》tableName
					linkColumn.setCode(columnName);//字段编号code--》columnCfg--》code
					// Display names here come from the form's getFieldBeanByName, while the head
					// and data columns below use the master table's lookup.
					linkColumn.setName(formBean.getFieldBeanByName(columnName).getDisplay());//字段名称name---》columnCfg--》name
					linkColumn.setTitle(formBean.getFieldBeanByName(columnName).getDisplay());//字段名称name---》columnCfg--》title
					linkCfg.getObjectList().add(linkColumn);
					// An operator is added only between columns, so n columns give 2n-1 entries.
					// It is chosen by the same select type mapping as the table list.
					if((i+1)!=fieldContent.length){
						LinkOperatorEnum linkOperator = null;
						if(selectType==SelectTypeEnums.selectAll.getKey()){
							linkOperator = LinkOperatorEnum.fullJoin;
						}else if(selectType==SelectTypeEnums.selectNothing.getKey()){
							linkOperator = LinkOperatorEnum.innerJoin;
						}else if(selectType==SelectTypeEnums.selectSingle.getKey()){
							linkOperator = LinkOperatorEnum.leftJoin;
						}
						linkCfg.getObjectList().add(linkOperator);
					}
				}
				reportCfg.getQuerySourceCfg().getLinkList().add(linkCfg);
			}
			
		}

		/*-----------------------横穿-----------------------*/
		String acrossreportStr = (String)param.get("acrossreportHidden");
		boolean acrossreport = false;
		// Any value other than a case-insensitive "true", including a missing one, leaves the
		// across-report flag off.
		if("true".equalsIgnoreCase(acrossreportStr)){
			acrossreport = true;
		}
		reportCfg.getReportHeadCfg().setAcrossReport(acrossreport);
		
		/*------------------左侧列标题数据----------------------*/
		String reportHeadStr = (String)param.get("reportHeadHidden");
		// Each entry is formId@field. A form id of 0 marks a column not bound to a form table,
		// whose field text becomes its name, title and code. For example, "0@total,12@f3" gives
		// one link column named total and one table column from form 12.
		String[] arrReportHead = reportHeadStr.split(",");
		for (int i = 0; i < arrReportHead.length; i++) {
			String[] arrHead = arrReportHead[i].split("@");
			Long formId = Long.valueOf(arrHead[0]);
			String field = arrHead[1];
			ColumnCfg columnCfg = new ColumnCfg();
			if(formId==0){
				columnCfg.setLink(true);
				columnCfg.setName(field);
				columnCfg.setTitle(field);
				columnCfg.setCode(field);
				// Every head column gets type "0", whichever branch builds it.
				columnCfg.setType(String.valueOf("0"));
			}else{
				columnCfg.setLink(false);
				FormBean formBean = formCacheManager.getForm(formId);
				columnCfg.setTableCode(formBean.getMasterTableBean().getTableName());//表单编号code---》tableCode
				columnCfg.setTableName(String.valueOf(formBean.getId()));//表单ID----》tableName
				columnCfg.setCode(field);//字段编号code--》columnCfg--》code
				columnCfg.setName(formBean.getMasterTableBean().getFormFieldBeanByFieldName(field).getDisplay());//字段名称name---》columnCfg--》name
				columnCfg.setTitle(formBean.getMasterTableBean().getFormFieldBeanByFieldName(field).getDisplay());//字段名称name---》columnCfg--》title
				columnCfg.setType(String.valueOf("0"));
			}
			
			reportCfg.getReportHeadCfg().getHeadList().add(columnCfg);
		}
		
		/*-----------------------右侧明细数据-----------------------*/
		String showDataList = (String)param.get("showDataListHidden");
		// Uses the same formId@field format and 0 rule as the head list. Every data column gets
		// the count calculation type.
		String[] arrShowDataList = showDataList.split(",");
		for (int i = 0; i < arrShowDataList.length; i++) {
			String[] arrReportColumn = arrShowDataList[i].split("@");
			Long formId = Long.valueOf(arrReportColumn[0]);
			String field = arrReportColumn[1];
			ColumnCfg columnCfg = new ColumnCfg();
			if(formId==0){
				columnCfg.setLink(true);
				columnCfg.setName(field);
				columnCfg.setTitle(field);
				columnCfg.setCode(field);
				columnCfg.setCalcType(CalcOperatorEnum.count.getValue());
			}else{
				columnCfg.setLink(false);
				FormBean formBean = formCacheManager.getForm(formId);
				columnCfg.setTableCode(formBean.getMasterTableBean().getTableName());//表单编号code---》tableCode
				columnCfg.setTableName(String.valueOf(formBean.getId()));//表单ID----》tableName
				columnCfg.setCode(field);//字段编号code--》columnCfg--》code
				columnCfg.setName(formBean.getMasterTableBean().getFormFieldBeanByFieldName(field).getDisplay());//字段名称name---》columnCfg--》name
				columnCfg.setTitle(formBean.getMasterTableBean().getFormFieldBeanByFieldName(field).getDisplay());//字段名称name---》columnCfg--》title
				columnCfg.setCalcType(CalcOperatorEnum.count.getValue());
			}
			
			reportCfg.getShowDataList().add(columnCfg);
		}
		return reportCfg;
	}

	@Override
	public void saveReportBean(ReportBean reportBean)throws BusinessException {
		ReportDefinition definition = reportBean.getReportDefinition();
	    // setIdIfNew runs before the save so that the definition id is there to stamp onto the
	    // auth rows below.
	    definition.setIdIfNew();
		Date currentDate = new Date();
	    // Create and update stamps share one timestamp and the current user.
	    definition.setCreateDate(currentDate);
	    definition.setCreateUser(AppContext.currentUserId());
	    definition.setUpdateDate(currentDate);
	    definition.setUpdateUser(AppContext.currentUserId());
	    definition.setDeleteFlag(ReportDefinition.DELETE_FLAG_ENABLE);
		reportDefinitionDao.save(definition);
		List<ReportAuth> lstScope = reportBean.getLstReportAuth();
		// Auth rows are saved only after the definition, each one stamped with its id. A null or
		// empty list skips this step.
		if(lstScope!=null&& !lstScope.isEmpty()){
			for (ReportAuth reportScope : lstScope) {
				reportScope.setIdIfNew();
				reportScope.setReportId(definition.getId());
			}
			reportAuthDao.saveAll(lstScope);
		}
	}

	@Override
	public ReportBean getReportBeanById(Long reportid)
			throws BusinessException {
		return null;
	}

	@Override
	public Map transBeanToJsonParams(ReportBean reportBean)
			throws BusinessException {
		return null;
	}

	@Override
	public Map transReportCfgToJsonParams(ReportCfg reportCfg)throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		// Writes the same keys and delimiters that transJsonParamsToReportCfg parses, so the two
		// methods must change together.
		params.put("reportNameHidden", reportCfg.getName());
		
		/*------表单构造------*/
		String selectType = reportCfg.getQuerySourceCfg().getTableListCfg().getType();
		// Reverses the select type mapping. An unrecognized join type leaves selectTypeHidden
		// absent from the map.
		if(LinkOperatorEnum.fullJoin.getValue().equals(selectType)){
			params.put("selectTypeHidden", String.valueOf(SelectTypeEnums.selectAll.getKey()));
		}else if(LinkOperatorEnum.innerJoin.getValue().equals(selectType)){
			params.put("selectTypeHidden", String.valueOf(SelectTypeEnums.selectNothing.getKey()));
		}else if(LinkOperatorEnum.leftJoin.getValue().equals(selectType)){
			params.put("selectTypeHidden", String.valueOf(SelectTypeEnums.selectSingle.getKey()));
		}
		
		/*------表、字段填充------*/
		List<TableCfg> tableList = reportCfg.getQuerySourceCfg().getTableListCfg().getTableList();
		/*------表填充-------*/
		StringBuilder selectedHidden = new StringBuilder();
		for (TableCfg tableCfg : tableList) {
			selectedHidden.append(tableCfg.getName()+",");
		}
		// Drops the trailing comma, so tables 12 and 15 give "12,15". The values are stored as
		// StringBuilder objects, not Strings.
		if(selectedHidden.length()>0){
			selectedHidden = new StringBuilder(selectedHidden.substring(0, selectedHidden.length()-1));
		}
		params.put("selectedHidden", selectedHidden);
		/*------字段填充------*/
		List<LinkCfg> linkList = reportCfg.getQuerySourceCfg().getLinkList();
		// The builder is reused to collect field contents across all links.
		selectedHidden = new StringBuilder();
		for (LinkCfg linkCfg : linkList) {
			Object fieldNameHidden = params.get("fieldNameHidden");
			// Titles are joined with @F8@ by reading back the previous value, so the first link's
			// title stands alone.
			params.put("fieldNameHidden", fieldNameHidden == null ? linkCfg.getTitle() : fieldNameHidden + "@F8@" + linkCfg.getTitle());
			List<Object> objectList = linkCfg.getObjectList();
			for (int i =0;i<objectList.size();i++) {
				Object linkColumn = objectList.get(i);
				if(linkColumn instanceof ColumnCfg){
					// Only ColumnCfg entries are written. The operators between them are skipped
					// because the parser re-creates them from the select type. tableName holds the
					// form id as text.
					FormListBean formListBean = getFormListBeanById(Long.valueOf(((ColumnCfg)linkColumn).getTableName()));
					String formName = formListBean !=null ? formListBean.getFormName() : "";
					if(formName!=null)
						selectedHidden.append(((ColumnCfg)linkColumn).getTableName()+"@" +
							((ColumnCfg)linkColumn).getCode()+"@" +
							formName+"."+((ColumnCfg)linkColumn).getName()+",");
				}
			}
			// Removes this link's trailing comma, then appends @F8@ as the separator before the
			// next link.
			if(selectedHidden.length()>0){
				selectedHidden = new StringBuilder(selectedHidden.substring(0, selectedHidden.length()-1));
			}
			selectedHidden.append("@F8@");
		}
		// After at least one link the builder ends with @F8@, so cutting four characters removes
		// exactly that final separator.
		if(selectedHidden.length()>0){
			selectedHidden = new StringBuilder(selectedHidden.substring(0, selectedHidden.length()-4));
		}
		params.put("fieldContentHidden", selectedHidden);
		
		/*------横穿------*/
		params.put("acrossreportHidden", String.valueOf(reportCfg.getReportHeadCfg().isAcrossReport()));
		/*------左侧列标题数据------*/
		selectedHidden = new StringBuilder();
		List<ColumnCfg> headList = reportCfg.getReportHeadCfg().getHeadList();
		for (ColumnCfg columnCfg : headList) {
			// Link columns are written back with form id 0, which matches the parser's rule for
			// unbound columns.
			if(columnCfg.isLink()){
				selectedHidden.append("0@"+columnCfg.getCode()+",");
			}else{
				for (TableCfg tableCfg : tableList) {
					// A column is mapped back to its form id by matching its tableCode against the
					// table codes. A column matching no table is dropped, and one matching several
					// tables is written once per match.
					if(tableCfg.getCode().equals(columnCfg.getTableCode())){
						selectedHidden.append(tableCfg.getName()+"@"+columnCfg.getCode()+",");
					}
				}
			}
		}
		if(selectedHidden.length()>0){
			selectedHidden = new StringBuilder(selectedHidden.substring(0, selectedHidden.length()-1));
		}
		params.put("reportHeadHidden", selectedHidden);
		/*------右侧明细数据------*/
		selectedHidden = new StringBuilder();
		List<ColumnCfg> showDateList = reportCfg.getShowDataList();
		for (ColumnCfg columnCfg : showDateList) {
			if(columnCfg.isLink()){
				selectedHidden.append("0@"+columnCfg.getCode()+",");
			}else{
				// Uses the same tableCode matching as the head list, so the same drop and
				// duplicate cases apply.
				for (TableCfg tableCfg : tableList) {
					if(tableCfg.getCode().equals(columnCfg.getTableCode())){
						selectedHidden.append(tableCfg.getName()+"@"+columnCfg.getCode()+",");
					}
				}
			}
		}
		if(selectedHidden.length()>0){
			selectedHidden = new StringBuilder(selectedHidden.substring(0, selectedHidden.length()-1));
		}
		
		params.put("showDataListHidden", selectedHidden);
		return params;
	}

	@Override
	public Map doFirstEdit(Long reportDefId) throws BusinessException {
		ReportDefinition definition = reportDefinitionDao.get(reportDefId);
		// The stored definition is rendered to XML and parsed into a ReportCfg, which is then
		// flattened into the hidden-field parameter map.
		ReportCfg reportCfg = reportDesignManager.loadFromXML(definition.definitionToCfgXML());
		return transReportCfgToJsonParams(reportCfg);
	}
	public void setReportAuthDao(ReportAuthDao reportAuthDao) {
		this.reportAuthDao = reportAuthDao;
	}
}
