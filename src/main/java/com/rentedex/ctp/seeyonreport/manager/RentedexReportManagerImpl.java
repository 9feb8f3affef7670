/*
 * Keeps report datasets for form tables and built-in organization data in step across three
 * places: dataset rows stored through the DAO, database views and grants made through
 * RentedexReportDbUtil, and dataset, connection and folder settings posted over HTTP to a report
 * server. getFormTableSQL turns each form's master table and each sub table into an XML column map
 * and a select SQL. saveReportFormDataset stores those as rows and creates a "view_" + table name
 * view for each one. Admin access is kept per form: saveOrUpdateFormDatasetAuth first revokes
 * grants, drops per-admin server datasets and deletes auth records, then rebuilds them for the
 * given admins, naming each server dataset subject + "_" + login name. Each HTTP call gets its
 * client from RentedexReportUtil and closes it in a finally block. All of them except
 * sendReportShowRequest throw a BusinessException on any status other than 200.
 */
package com.rentedex.ctp.seeyonreport.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.AppLogAction;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.modules.component.ComponentManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.report.utils.ReportDBUtils;
import com.rentedex.ctp.seeyonreport.dao.RentedexReportDao;
import com.rentedex.ctp.seeyonreport.enums.ReportDataSetEnum;
import com.rentedex.ctp.seeyonreport.enums.ReportServletEnum;
import com.rentedex.ctp.seeyonreport.enums.ReportTemplateEnum;
import com.rentedex.ctp.seeyonreport.po.ReportAdmin;
import com.rentedex.ctp.seeyonreport.po.ReportDataSet;
import com.rentedex.ctp.seeyonreport.po.ReportTemplateAuth;
import com.rentedex.ctp.seeyonreport.utils.JSONHelper;
import com.rentedex.ctp.seeyonreport.utils.ReportHttpClientUtil;
import com.rentedex.ctp.seeyonreport.utils.RentedexReportDbUtil;
import com.rentedex.ctp.seeyonreport.utils.RentedexReportTemplateTreeUtil;
import com.rentedex.ctp.seeyonreport.utils.RentedexReportUtil;
import com.rentedex.ctp.seeyonreport.vo.FormFieldVo;
import com.rentedex.ctp.seeyonreport.vo.ReportDataSetVo;
import com.rentedex.ctp.seeyonreport.vo.ReportTemplateTreeVo;
import com.rentedex.ctp.util.BeanUtils;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Collaborators are injected through the setters below. Methods that filter form fields or call
 * the report server depend on those setters having run, because the fields are used without null
 * checks.
 */
public class RentedexReportManagerImpl implements RentedexReportManager{
	
	private static final Log LOG = LogFactory.getLog(RentedexReportManagerImpl.class);
	
	private FormManager formManager;
	private AppLogManager appLogManager;
	private OrgManager orgManager;
	private RentedexReportDao rentedexReportDao;
	/**
	 * Input-type keys compared with each field's getInputTypeEnum().getKey(). A field whose key is
	 * in this list is left out both by getFormTableSQL and by getFormBeanFields.
	 */
	private List<String> noFormFieldCom;
	private ComponentManager componentManager;
	
	/**
	 * Auth records link a form (moduleId) to a report admin (authId) under the reportAdmin module
	 * type. Admin records supply the login names, database user names and workspaces that this
	 * class uses to name datasets and grant views.
	 */
	private RentedexReportTemplateAuthManager rentedexReportTemplateAuthManager;
	private RentedexReportAdminManager rentedexReportAdminManager;
	
	public void setRentedexReportDao(RentedexReportDao rentedexReportDao) {
		this.rentedexReportDao = rentedexReportDao;
	}
	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
	public void setNoFormFieldCom(List<String> noFormFieldCom) {
		this.noFormFieldCom = noFormFieldCom;
	}
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	public void setAppLogManager(AppLogManager appLogManager) {
		this.appLogManager = appLogManager;
	}	
	
	public void setComponentManager(ComponentManager componentManager) {
		this.componentManager = componentManager;
	}	
	
	
	public void setRentedexReportAdminManager(
			RentedexReportAdminManager rentedexReportAdminManager) {
		this.rentedexReportAdminManager = rentedexReportAdminManager;
	}
	public void setRentedexReportTemplateAuthManager(
			RentedexReportTemplateAuthManager rentedexReportTemplateAuthManager) {
		this.rentedexReportTemplateAuthManager = rentedexReportTemplateAuthManager;
	}
	/**
	 * Pages dataset rows through the DAO and replaces each row with a ReportDataSetVo that also
	 * carries a localized type name and the creator's name. When the page is empty, the DAO's own
	 * data list is returned unchanged.
	 */
	@Override
	@AjaxAccess
	public FlipInfo getReportDataset(FlipInfo fi,Map<String,Object> params)throws BusinessException {
		// A null page or null params yields an empty FlipInfo without querying.
		if(fi==null || params==null){
			return new FlipInfo();
		}
		
		// state is turned into an Integer and memberId into a String before the DAO query.
		if(params.get("state")!=null){
			params.put("state", Integer.parseInt(params.get("state").toString()));
		}
		if(params.get("memberId")!=null){
			params.put("memberId", params.get("memberId").toString());
		}		
		// fi is replaced by the FlipInfo the DAO returns, and its data is read back as
		// ReportDataSet rows.
		fi= rentedexReportDao.getReportDataset(fi, params);
		
		List<ReportDataSetVo> voList = new ArrayList<ReportDataSetVo>();
		List<ReportDataSet> result = fi.getData();	
		if(!result.isEmpty()){
			for(ReportDataSet set:result){
				ReportDataSetVo vo = new ReportDataSetVo();
				BeanUtils.convert(vo,set);
				//设置数据集类型名称
				String typeName="";
				if(set.getType()!=null){
					// Any type other than inner is labelled as a form dataset.
					if(ReportDataSetEnum.DataSetType.type_inner.getKey() == set.getType().intValue()){
						typeName = ResourceUtil.getString(ReportDataSetEnum.DataSetType.type_inner.getI18n());
					}else{
						typeName = ResourceUtil.getString(ReportDataSetEnum.DataSetType.type_form.getI18n());
					}
				}
				vo.setTypeName(typeName);
				//设置用户名称
				String memberName ="";
				if(set.getMemberId() !=null){
					// Each row that has a creator costs one organization lookup, so a page of 20
					// rows can cost up to 20 lookups.
					V3xOrgMember member = orgManager.getMemberById(set.getMemberId());
					memberName = member.getName();
				}
				vo.setMemberName(memberName);
				voList.add(vo);
			}
			// The page's data list changes element type here. Only non-empty pages carry VOs, and
			// an empty page keeps whatever the DAO put in it.
			fi.setData(voList);
			return fi;
		}
		return fi;
	}
	
	/**
	 * For every form id, builds one dataset per master and sub table from getFormTableSQL, saves
	 * all of them in one DAO call, creates their views and writes one log entry. For example, a
	 * form named "Sales" with two sub tables yields "Sales_主表", "Sales_从表1" and "Sales_从表2": three
	 * rows and three views.
	 */
	@Override
	public void saveReportFormDataset(List<Long> formIdList) throws BusinessException{
		if(formIdList.isEmpty()){
			return ;
		}
		List<ReportDataSet> datasets = new ArrayList<ReportDataSet>();
		
		// The map is keyed by view name. A form id given twice adds its dataset rows twice but
		// puts the same view keys only once.
		Map<String,String> viewMap = new HashMap<String,String>();
		List<String> formNames = new ArrayList<String>();
		for(int i=0;i<formIdList.size();i++){
			Long formId = formIdList.get(i);
			// Each value list holds the physical table name at index 0, the select SQL at 1 and
			// the XML column map at 2. Only the first two are used here.
			Map<String,List<String>> dataSetSql = getFormTableSQL(formId);
			Iterator<String> iter = dataSetSql.keySet().iterator();
			while(iter.hasNext()){
				String datasetName = iter.next();
				List<String> result = dataSetSql.get(datasetName);
				ReportDataSet dataSet = new ReportDataSet();
				dataSet.setIdIfNew();
				dataSet.setDataSql(result.get(1));
				dataSet.setSubject(datasetName);
				// The form name is the dataset key up to its last '_', so "A_从表2" and "A_主表" both
				// give "A". Each form name is logged only once.
				String formName = datasetName.substring(0,datasetName.lastIndexOf("_"));
				if(!formNames.contains(formName)){
					formNames.add(formName);
				}
				dataSet.setFormId(formId);
				dataSet.setFormTableName(result.get(0));
				dataSet.setState(ReportDataSetEnum.DataSetState.NORMALSTATE.getKey());
				dataSet.setIsDelete(false);
				// Creator, modifier and account all come from AppContext for the calling user.
				// Create and modify dates are taken separately and can differ by a few
				// milliseconds.
				dataSet.setMemberId(AppContext.currentUserId());
				dataSet.setModifyMemberId(AppContext.currentUserId());
				dataSet.setOrgAccountId(AppContext.currentAccountId());
				dataSet.setCreateDate(new Date());
				dataSet.setModifyDate(new Date());
				dataSet.setType(ReportDataSetEnum.DataSetType.type_form.getKey());
				datasets.add(dataSet);
				// Each form dataset gets a view named "view_" + physical table name, built from
				// the generated select SQL.
				viewMap.put("view_"+dataSet.getFormTableName(), dataSet.getDataSql());
			}
		}
		// Dataset rows are saved before the views are created, and the log entry is written last.
		// An empty formIdList returns before any of these, so nothing is logged.
		rentedexReportDao.saveReportDataset(datasets);
		RentedexReportDbUtil.saveView(viewMap);
		// The same user object supplies both the log's actor and its first text parameter, the
		// user name.
		User user = AppContext.getCurrentUser();
			
		appLogManager.insertLog(user, AppLogAction.rentedexReport_dataSet_create, new String[]{user.getName(),Strings.join(formNames, "、")});
	}
	
	/**
	 * Saves inner-type datasets from maps with the keys selectSql, subject and viewName. viewName
	 * is stored as formTableName, and later code uses it directly as the view name. No form id,
	 * member, account, view or log entry is set up here, and the rows go through DBAgent.saveAll
	 * rather than the DAO.
	 */
	@Override
	public void saveOrgReportDataset(List<Map<String,String>> datasetList)throws BusinessException{
		List<ReportDataSet> saveList = new ArrayList<ReportDataSet>();		
		for(Map<String,String> dsMap:datasetList){
			ReportDataSet dataSet = new ReportDataSet();
			dataSet.setIdIfNew();
			dataSet.setDataSql(dsMap.get("selectSql"));
			dataSet.setSubject(dsMap.get("subject"));
			dataSet.setState(ReportDataSetEnum.DataSetState.NORMALSTATE.getKey());
			dataSet.setIsDelete(false);
			dataSet.setCreateDate(new Date());
			dataSet.setModifyDate(new Date());
			dataSet.setType(ReportDataSetEnum.DataSetType.type_inner.getKey());
			dataSet.setFormTableName(dsMap.get("viewName"));
			saveList.add(dataSet);
		}
		DBAgent.saveAll(saveList);
	}
		
	/**
	 * 获取表单表sql
	 * @param formID
	 * @return
	 */
	private Map<String,List<String>> getFormTableSQL(Long formID){
		// Builds, for one form, a map from dataset name to [table name, select SQL, XML column
		// map]. The master entry is keyed by the form name plus "_主表", and each sub table gets
		// "_从表", numbered when there are several. Each column map goes from field name to a
		// display label that is unique within its table.
		FormBean formBean = formManager.getForm(formID);		
		Map<String,List<String>> dataSetMap = new HashMap<String,List<String>>();
		// LinkedHashMap keeps system fields first and form fields in form order, which fixes the
		// column order of the generated SQL.
		Map<String,String> masterFieldMap =  new LinkedHashMap<String,String>();
		// System master fields come first and keep their own display text; they do not pass
		// through getRightDisplay or the de-duplication.
		String[] masterConsFields = Enums.MasterTableField.getKeys();
		for (String masterConsField : masterConsFields) {
			FormFieldBean field = Enums.MasterTableField.getEnumByKey(masterConsField).getFormFieldBean();
			masterFieldMap.put(field.getName(), field.getDisplay());
		}		
		//主表名称
		FormTableBean masterFieldBean = formBean.getMasterTableBean();
		List<FormFieldBean> fieldList = masterFieldBean.getFields();	
		// masterColumns starts with the system field displays, so form-field labels are
		// de-duplicated against them as well.
		List<String> masterColumns = new ArrayList<String>(masterFieldMap.values());
		for(int index = 0;index < fieldList.size(); index++){
			FormFieldBean fieldBean = fieldList.get(index);	
			FormFieldComBean.FormFieldComEnum comEnum  = fieldBean.getInputTypeEnum();
			String fieldtype = fieldBean.getFieldType();
			// Fields whose input type key is in noFormFieldCom, and LONGTEXT fields, are left out
			// of the dataset.
			if(noFormFieldCom.contains(comEnum.getKey()) || Enums.FieldType.LONGTEXT.getKey().equalsIgnoreCase(fieldtype)){
				continue;
			}			
			// A label is cleaned first and then made unique. For example, if two fields are both
			// labelled "金额", the second becomes "金额1": its last character is not a digit, so
			// suffix 1 is appended, and "金额1" is not yet taken.
			String display = getRightDisplay(fieldBean.getDisplay());
			display= getDisplayNameByRecursion(masterColumns,display,1);
			masterColumns.add(display);
			masterFieldMap.put(fieldBean.getName(), display);
		}
		List<String> resultList = new ArrayList<String>();		
		resultList.add(masterFieldBean.getTableName());
		
		// The same XML string is converted into the select SQL for this table and also kept as the
		// third list element.
		String masterXmlSQl = XMLCoder.encoder(masterFieldMap);
		resultList.add(RentedexReportUtil.convertXmlToSql(masterXmlSQl , masterFieldBean.getTableName()));
		resultList.add(masterXmlSQl);
		//formBean.getFormName() 中.改为_，-改为_
		dataSetMap.put(formBean.getFormName().replaceAll("[.]", "_").replaceAll("[-]", "_") +"_主表", resultList);
		
		//从表名称
		String[] subTable= Enums.SubTableField.getKeys();
		Map<String,String> subTableMap=new LinkedHashMap<String,String>();
		for(int i=0;i<subTable.length;i++){
			subTableMap.put(subTable[i], Enums.SubTableField.getEnumByKey(subTable[i]).getText());
		}
		List<FormTableBean> subTablelist = formBean.getSubTableBean();
		if(!subTablelist.isEmpty()){
			int tableIndex=1;
			for (FormTableBean formTableBean : subTablelist) {
				//map需要覆盖
				Map<String,String> subFieldMap=new LinkedHashMap<String,String>();
				// Each sub table starts from a fresh copy of the system fields, so columns from
				// one sub table never carry into the next.
				subFieldMap.putAll(subTableMap);
				List<String> subResultList = new ArrayList<String>();
				List<FormFieldBean> subFieldList = formTableBean.getFields();		
				// Labels are de-duplicated only within this sub table, against its system field
				// texts and earlier fields, so two sub tables may share a label.
				List<String> subColumns = new ArrayList<String>(subTableMap.values());
				for(int index = 0;index < subFieldList.size(); index++){
					FormFieldBean fieldBean = subFieldList.get(index);				
					FormFieldComBean.FormFieldComEnum comEnum  = fieldBean.getInputTypeEnum();
					String fieldtype = fieldBean.getFieldType();
					if(noFormFieldCom.contains(comEnum.getKey()) || Enums.FieldType.LONGTEXT.getKey().equalsIgnoreCase(fieldtype)){
						continue;
					}
					String display = getRightDisplay(fieldBean.getDisplay());
					display = getDisplayNameByRecursion(subColumns,display,1);
					subColumns.add(display);
					subFieldMap.put(fieldBean.getName(), display);
				}
				// With three sub tables the keys are "_从表1", "_从表2" and "_从表3". With exactly one
				// sub table the key has no number.
				String talbeName = formBean.getFormName().replaceAll("[.]", "_").replaceAll("[-]", "_") +"_从表";
				// The numeric suffix starts at 1 and is added only when the form has more than one
				// sub table.
				if(subTablelist.size()>1){
					talbeName+=tableIndex++;
				}			
				subResultList.add(formTableBean.getTableName());
				String subXmlSQl = XMLCoder.encoder(subFieldMap);
				subResultList.add(RentedexReportUtil.convertXmlToSql(subXmlSQl , formTableBean.getTableName()));
				subResultList.add(subXmlSQl);
				dataSetMap.put(talbeName, subResultList);
			}
			// Both branches return the same map. A form without sub tables yields only its master
			// entry.
			return dataSetMap;
		}else{
			return dataSetMap;
		}
	}
	/**
	 * 递归生成不重复的列名，重复时在末尾追加序号
	 * @param columns
	 * @param display
	 * @param suffix
	 * @return
	 */
	private String getDisplayNameByRecursion(List<String> columns,String display,int suffix){
		// Returns display unchanged as soon as it is not in columns, and otherwise rewrites it and
		// calls itself again with the same suffix. Trace with columns ["数量","数量1"] and display
		// "数量": the last character is not a digit, giving "数量1"; that clashes, its last character
		// "1" is a digit and "数量" is present, giving "数量2"; that is free and is returned.
		if(columns.isEmpty() || Strings.isBlank(display)){
			return display;
		}
		if(!columns.contains(display)){
			return display;
		}else{
			if(columns.contains(display)){
				String lastStr = display.substring(display.length()-1);
				String dis = display.substring(0,display.length()-1);
				// Only the final character is checked for a digit. A name such as "金额9" that
				// clashes becomes "金额10" here, and after that only the trailing "0" is treated as
				// the counter.
				if(this.isNumeric(lastStr) && columns.contains(dis)){
					display = dis+(Integer.parseInt(lastStr)+suffix);
				}else{
					display = display+suffix;
				}
				//列名限制为30字节，超出时截取
				char[] cStr =display.toCharArray();
				int c = 0;
				int count = 0;
				for(int i=0,j=cStr.length;i<j;i++){
					// Each char above 127 is weighted as three bytes and any other char as one.
					// Once the running total passes 30, a tail of the string is kept and the scan
					// stops.
					if(cStr[i] > 127 ){
						//非ASCII字符
						count++;
					}else{
						//ASCII字符
						c++;
					}
					if(c+count*3>30){
						int len = c + count - 1;
						display = display.substring(cStr.length-len);				
						break;
					}					
				}
				// The rewritten name is checked again, because an appended or shortened name can
				// clash with another column.
				display= getDisplayNameByRecursion(columns,display,suffix);
				return display;
			}else {
				return display;
			}
		}
			
	}
	/**
	 * True when every char is a digit, and also true for an empty string. It is only called here
	 * with a single character.
	 */
	private boolean isNumeric(String str){
		int i = str.length();
		// Walks backward from the last character. Dropping below index 0 means every character was
		// a digit, while the first non-digit ends the loop and returns false.
		do{
			if(--i < 0){
				return true;				
			}
		}while((str.charAt(i)) >= '0' && (str.charAt(i)) <= '9');
		return false;
	}
	/**
	 * 获取页面显示的正确值
	 * @param display
	 * @return
	 */
	private String getRightDisplay(String display) {
		// Cleans a field label for use as a column name: letters-only labels gain "_", punctuation
		// is stripped, long labels are cut to a tail, and a label that does not start with a
		// letter or CJK ideograph gets "Z" as its first character.
		if(Strings.isBlank(display)){
			return "";
		}	
		//display为纯英文时末尾加_
		if(display.matches("^[a-zA-Z]*")){
			// String.matches tests the whole string, so "Amount" becomes "Amount_", while
			// "Amount1" and "金额" are left alone.
			display = display + "_";
		}
		// Removes the listed ASCII and full-width punctuation characters and then trims spaces at
		// both ends.
		String regex = "[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(display);
		display=m.replaceAll("").trim();
		// Only labels longer than 10 characters are shortened, keeping the tail that fits in 30
		// weighted bytes.
		if(display.length()>10){
			display = get30ByteOfStrFromB(display);
		}
		String regEx = "^[a-zA-Z|\\u4e00-\\u9fa5]"; 
		Matcher ma = Pattern.compile(regEx).matcher(display);
		if(!ma.find()){
			// The first character is replaced, not prefixed: "1号仓" becomes "Z号仓", and a label
			// emptied by the punctuation strip becomes "Z".
			display = "Z" + (display.length() > 0 ? display.substring(1) : "");	
		}
		return display;
	}
	/**
	 * 从名字最后获取字符串(30字节)
	 * @param s
	 * @return
	 */
	private String get30ByteOfStrFromB(String s){
		// Scans from the end, weighting non-ASCII chars as three bytes and others as one, and
		// stops at the first char that pushes the total past 30.
		int count=0;
		char[] cStr = s.toCharArray();
		int c=0;
		for(int i=cStr.length-1;i>=0;i--){
			if(cStr[i] > 127 ){
				//非ASCII字符
				count++;
			}else{
				//ASCII字符
				c++;
			}	
			if(c+count*3>30){
				break;
			}
		}
		// The char that crossed the limit is excluded. Twelve CJK chars reach 33 at the eleventh
		// from the end, so len is 10 and the last 10 are kept. A 20-char ASCII string never passes
		// 30 and is returned whole.
		int len = c + count - (c+count*3>30 ? 1 : 0);
		s = s.substring(cStr.length-len);
		return s;
	}
	
	/**
	 * Asks the report server (SELECTCPT) for the template tree under the current account's folder.
	 * It keeps top-level entries named after a workspace of the current user's admin records,
	 * converts them to tree VOs, filters by params "cptname" when one is given, and adds an
	 * account root node.
	 */
	@Override
	@AjaxAccess
	public List<ReportTemplateTreeVo> getReporletsList(Map params)throws BusinessException{
				
		List<ReportTemplateTreeVo> treeList = new ArrayList<ReportTemplateTreeVo>();
		List<ReportTemplateTreeVo> cptFileList = null;
		
		ReportHttpClientUtil client = new ReportHttpClientUtil();		
		client = RentedexReportUtil.getServiceHttpClientUtil(ReportServletEnum.MethodType.POST.name(),ReportServletEnum.ServiceType.SELECTCPT.name());	
		try{
			client.addParameter("folderName", AppContext.currentAccountName());
			List<String> fileNames = new ArrayList<String>();
			// A user with no admin records gets an empty workspace list, so every top-level entry
			// is filtered out.
			List<ReportAdmin> admins = rentedexReportAdminManager.getReportAdminByMemberId(AppContext.currentUserId());
			if(!admins.isEmpty()){
				for(ReportAdmin admin : admins){
					fileNames.add(admin.getWorkspace());
				}
			}				
			int state = client.send();
			if (200!=state ){
				LOG.error("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
				throw new BusinessException("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
			}
			String cptJSON = client.getResponseBodyAsString("UTF-8");		
			// The response is wrapped in [ ] so that it parses as a list of objects.
			List<Map<String,Object>> json = JSONHelper.jsonObjList("["+cptJSON+"]");		
			List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
			// Only top-level entries whose "text" matches a workspace of one of the current user's
			// admin records are kept.
			for(Map<String,Object> map:json){
				//过滤掉不可访问的目录
				if(fileNames.contains(map.get("text").toString())){
					result.add(map);
				}
			}
			RentedexReportUtil.converJSON2TreeVO(result, treeList);	
			// A missing or empty "cptname" keeps the whole converted tree; any other value is used
			// as a substring filter.
			if(params.get("cptname") == null || "".equals(params.get("cptname"))){			
				cptFileList = treeList;
			}else{
				String cptname = (String)params.get("cptname");
				cptFileList = getQueryReportTemplateTreeVo(treeList,cptname);
			}
		}catch(IOException e){
			LOG.error(e.getMessage(),e);
			throw new BusinessException(e);
		}finally {
			client.close();
		}	
		
		// Adds a root node (id 0, parent -1) named after the current account, appended at the end
		// of the list, including after a name filter.
		if(cptFileList != null ){				
			ReportTemplateTreeVo parent = new ReportTemplateTreeVo();
			parent.setId(0L);
			parent.setpId(-1L);
			parent.setFile(true);
			parent.setName(AppContext.currentAccountName());
			cptFileList.add(parent);	
		}
		return cptFileList;
	}
	
	/**
	 * 模糊查询分类
	 * @param srcList
	 * @param subject 查询条件
	 * @return
	 */
	private List<ReportTemplateTreeVo> getQueryReportTemplateTreeVo(List<ReportTemplateTreeVo> srcList, String subject){
		// Keeps, in source order, each node that is either a non-file node whose name contains
		// subject, or a file node with such a node somewhere below it. A matching template
		// therefore comes back together with all of its enclosing folders.
		List<ReportTemplateTreeVo> reList = new ArrayList<ReportTemplateTreeVo>();
		if(srcList.isEmpty()||Strings.isBlank(subject)){
			return reList;
		}
		Iterator<ReportTemplateTreeVo> iter = srcList.iterator();
		while(iter.hasNext()){
			ReportTemplateTreeVo cate = iter.next();
			boolean isExists = existsTreeVoOfSubject(srcList, subject, cate);//判断此目录下的子节点是否出现subject
			if(isExists){
				reList.add(cate);
			}
		}
		
		return reList;	
	}
	
	/**
	 * The search is recursive and stops at the first child that matches. With folder A holding
	 * folder B holding template "月报" and subject "月", the template matches by name, so B matches
	 * and then A matches. The name test is a plain, case-sensitive substring check.
	 */
	private static boolean existsTreeVoOfSubject(List<ReportTemplateTreeVo> list, String subject, ReportTemplateTreeVo node) {
		boolean isExists = false;
		// Nodes with isFile() true are treated as containers and are searched through their
		// children. Any other node matches on its own name.
		if (node.isFile()) {
			List<ReportTemplateTreeVo> sunList = RentedexReportTemplateTreeUtil.getChildList(list, node);
			if(!sunList.isEmpty()){
				Iterator<ReportTemplateTreeVo> iter = sunList.iterator();
				while(iter.hasNext()){
					ReportTemplateTreeVo sunNode = iter.next();
					isExists = existsTreeVoOfSubject(list, subject, sunNode);
					if(isExists){
						break;
					}
				}
			}else{
				isExists =false;
			}
		} else {
			if (node.getName().indexOf(subject) != -1) {
				isExists = true;
			} else {
				isExists = false;
			}
		}
		return isExists;
	}
	
	/**
	 * Passes the ids straight to the DAO. saveOrUpdateFormDataset calls this before it saves the
	 * datasets again.
	 */
	@Override
	public void deleteFormDataset(List<Long> formIdList)throws BusinessException{
		rentedexReportDao.deleteFormDataset(formIdList);
	}
	
	/**
	 * Posts the names as one JSON list under "dataSetName" to the DELETE service. An empty list
	 * returns 0 without a request; otherwise the result is 200, because any other status throws.
	 */
	@Override
	public int deleteReportDatasetConfig(List<String> dataSetNameList) throws BusinessException{
		if(dataSetNameList.isEmpty()){
			return 0;
		}
		int state=0;
		ReportHttpClientUtil client = new ReportHttpClientUtil();		
		client = RentedexReportUtil.getServiceHttpClientUtil(ReportServletEnum.MethodType.POST.name(),ReportServletEnum.ServiceType.DELETE.name());
		try{			
			String jsonNames = JSONHelper.list2json(dataSetNameList);
			client.addParameter("dataSetName", jsonNames);
			client.addParameter("dataType", "json");
			state = client.send();
			if (state != 200){
				LOG.error("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
				throw new BusinessException("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
			}
		}catch(IOException e){
			LOG.error(e.getMessage(),e);
			throw new BusinessException(e);
		}finally {
			client.close();
		}	
		return state;
	}
	
	/**
	 * Each map describes one server dataset through keys such as dataName, dataSql, connectionName
	 * and paramName, and the whole list goes out as JSON in one request. The result is 0 for an
	 * empty list and 200 otherwise.
	 */
	@Override
	public int saveReportDatasetConfig(List<Map<String,String>> dataSetList)throws BusinessException{
		int state=0;
		if(dataSetList.isEmpty()){
			return state;
		}	
		
		ReportHttpClientUtil client = new ReportHttpClientUtil();		
		client = RentedexReportUtil.getServiceHttpClientUtil(ReportServletEnum.MethodType.POST.name(),ReportServletEnum.ServiceType.SAVE.name());
		try{			
			String jsonNames = JSONUtil.toJSONString(dataSetList);
			client.addParameter("dataSetName", jsonNames);
			client.addParameter("dataType", "json");
			state = client.send();
			if (state != 200){
				LOG.error("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
				throw new BusinessException("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
			}
		}catch(IOException e){
			LOG.error(e.getMessage(),e);
			throw new BusinessException(e);
		}finally {
			client.close();
		}	
		return state;
	}
	
	/**
	 * formObj maps a form id string to a form name, and the method returns the names of forms that
	 * have no stored dataset. It edits the caller's map: with {"1":"A","2":"B"} and datasets only
	 * for form 1, the map is left as {"2":"B"} and ["B"] is returned. Keys must parse as long.
	 */
	@Override
	public List<String> checkReportDatasetExists(Map<String,String> formObj)throws BusinessException{
		if(formObj.isEmpty()){
			return new ArrayList<String>();
		}		
		Set<String> formId = formObj.keySet();
		List<String> returnList = new ArrayList<String>();
		List<Long> formIds = new ArrayList<Long>();
		for(String id:formId){
			formIds.add(Long.parseLong(id));
		}
		List<ReportDataSet> result = getReportDataSetByFormId(formIds);
		Iterator<ReportDataSet> iter = result.iterator();	
		while(iter.hasNext()){
			Long fId = iter.next().getFormId();
			formObj.remove(fId.toString());
		}	
		if(!formObj.isEmpty()){		
			Collection<String> coll = formObj.values();
			for(String formName : coll){
				if(!returnList.contains(formName)){
					returnList.add(formName);
				}
			}		
			return returnList;
		}
		return returnList;
	}
	
	/**
	 * Returns the names of forms that have at least one reportAdmin auth record, listing each name
	 * once. Unlike checkReportDatasetExists, it leaves formObj untouched.
	 */
	@Override
	public List<String> checkReportDatasetExistsAuth(Map<String,String> formObj)throws BusinessException{
		if(formObj.isEmpty()){
			return new ArrayList<String>();
		}		
		Set<String> formId = formObj.keySet();
		List<String> returnList = new ArrayList<String>();
		List<Long> formIds = new ArrayList<Long>();
		for(String id:formId){
			formIds.add(Long.parseLong(id));
		}	
		if(!formIds.isEmpty()){
			// Module type is passed as the enum ordinal, so reordering AuthModuleType constants
			// would change which stored records match.
			List<ReportTemplateAuth> result = rentedexReportTemplateAuthManager.getReportTemplateAuths(formIds, ReportTemplateEnum.AuthModuleType.reportAdmin.ordinal());
			Iterator<ReportTemplateAuth> iter = result.iterator();	
			while(iter.hasNext()){
				Long fId = iter.next().getModuleId();
				String formName = formObj.get(fId.toString());
				if(!returnList.contains(formName)){
					returnList.add(formName);
				}
			}	
			return returnList;
		}
		return returnList;
	}
	
	/**
	 * A null account returns an empty list without querying.
	 */
	@Override
	public List<ReportDataSet> getReportDataSet(Long orgAccountId)throws BusinessException{
		if(orgAccountId == null){
			return new ArrayList<ReportDataSet>();
		}
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("orgAccountId", orgAccountId);
		return rentedexReportDao.getReportDataSet(params);
	}
	
	/**
	 * Posts the template path to the SELECT service and casts the parsed JSON body to a list of
	 * strings. A blank path returns an empty list without a request.
	 */
	@Override
	public List<String> getSystemConditionSet(String cptPathName) throws BusinessException{
		if(Strings.isBlank(cptPathName)){
			return new ArrayList<String>();
		}
		List<String> result = new ArrayList<String>();
		int state=0;
		ReportHttpClientUtil client = new ReportHttpClientUtil();		
		client = RentedexReportUtil.getServiceHttpClientUtil(ReportServletEnum.MethodType.POST.name(),ReportServletEnum.ServiceType.SELECT.name());
		try{		
			client.addParameter("dataSetName", cptPathName);
			state = client.send();
			if (state != 200){
				LOG.error("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
				throw new BusinessException("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
			}
			String dataNameJSON = client.getResponseBodyAsString("UTF-8");
			result = (List<String>)JSONUtil.parseJSONString(dataNameJSON);
			
		}catch(IOException e){
			LOG.error(e.getMessage(),e);
			throw new BusinessException(e);
		}finally {
			client.close();
		}	
		return result;
	}
	
	@Override
	public List<ReportDataSet> getReportDataSet(String dataSetName,Long orgAccountId)throws BusinessException{
		// Returns null, not an empty list, when the name is blank or the account is null.
		if(Strings.isBlank(dataSetName)||orgAccountId == null){
			return null;
		}
		return rentedexReportDao.getReportDataSet(dataSetName,orgAccountId);
	}
	
	/**
	 * Copies name, display, field type and input type only.
	 */
	private FormFieldVo formFieldBean2Vo(FormFieldBean dest){
		
		FormFieldVo vo = new FormFieldVo();
		// A null field yields an empty VO rather than null.
		if(dest == null){
			return vo;
		}
		vo.setName(dest.getName());
		vo.setDisplay(dest.getDisplay());
		vo.setFieldType(dest.getFieldType());
		vo.setInputType(dest.getInputType());

		return vo;
	}
	
	/**
	 * Returns VOs for the fields of the table whose physical name equals tableName, checking the
	 * master table first and then each sub table. It uses the same exclusion rule as
	 * getFormTableSQL, but adds no system fields and leaves labels raw. An unknown table name
	 * yields an empty list, and formId must parse as long.
	 */
	@Override
	@AjaxAccess
	public List<FormFieldVo> getFormBeanFields(String formId,String tableName) throws BusinessException{
		FormBean formBean = formManager.getForm(Long.parseLong(formId));
		List<FormFieldVo> allFieldBean = new ArrayList<FormFieldVo>();
		FormTableBean masterFieldBean = formBean.getMasterTableBean();
		if(masterFieldBean.getTableName().equals(tableName)){
			List<FormFieldBean> fieldList = masterFieldBean.getFields();	
			for(int index = 0;index < fieldList.size(); index++){
				FormFieldBean fieldBean = fieldList.get(index);
				// The VO is built before the exclusion test and is simply dropped when the field
				// is excluded.
				FormFieldVo vo = formFieldBean2Vo(fieldBean);					
				FormFieldComBean.FormFieldComEnum comEnum  = fieldBean.getInputTypeEnum();
				String fieldtype = fieldBean.getFieldType();
				if(noFormFieldCom.contains(comEnum.getKey()) || Enums.FieldType.LONGTEXT.getKey().equalsIgnoreCase(fieldtype)){
					continue;
				}
				allFieldBean.add(vo);
			}
			
			return allFieldBean;
		}else{	
			List<FormTableBean> subTablelist = formBean.getSubTableBean();		
			for (FormTableBean formTableBean : subTablelist) {
				if(formTableBean.getTableName().equals(tableName)){
					List<FormFieldBean> subFieldList = formTableBean.getFields();		
					for(int index = 0;index < subFieldList.size(); index++){
						FormFieldBean fieldBean = subFieldList.get(index);					
						FormFieldVo vo = formFieldBean2Vo(fieldBean);					
						FormFieldComBean.FormFieldComEnum comEnum  = fieldBean.getInputTypeEnum();
						String fieldtype = fieldBean.getFieldType();
						if(noFormFieldCom.contains(comEnum.getKey()) || Enums.FieldType.LONGTEXT.getKey().equalsIgnoreCase(fieldtype)){
							continue;
						}
						allFieldBean.add(vo);		
					}
				}			
			}
			return allFieldBean;
		}	
	}
	
	/**
	 * Delegates to the component manager with the lists as given.
	 */
	@Override
	public List<String[]> getFormConditionHTML(Long formId, List<String> fieldNames, List<String> operations,
			List<Object> values) throws BusinessException {
		return componentManager.getFormConditionHTML(formId, fieldNames, operations, values);
	}	
	
	@Override
	public List<ReportDataSet> getReportDataSet(Long orgAccountId, ReportDataSetEnum.DataSetType type) throws BusinessException {
		return rentedexReportDao.getReportDataSet(orgAccountId, type.getKey());
	}
	/**
	 * Used by checkReportInitEnv, saveGrantOrgViewForUser and deleteOrgReportDatasetAndView to
	 * find the built-in datasets.
	 */
	@Override
	public List<ReportDataSet> getInnerReportDataSet() throws BusinessException {
		return this.getReportDataSet(null, ReportDataSetEnum.DataSetType.type_inner);
	}
	
	/**
	 * Sets up the built-in dataset in order. It creates the FR_REPORT database user and report
	 * connection, then creates view_ctp_report_admin over active, non-deleted admin rows and
	 * grants it to that user, and finally registers the dataset "用户角色表" on the report server using
	 * that connection.
	 */
	@Override
	public void saveDefaultInnerDataSet()throws BusinessException{		
		//用户角色表
		this.saveDbUserAndDbConn("FR_REPORT", "DEFAULT_DB_PASSWORD", "FR_REPORT");
		Map<String,String> sqlMap = new HashMap<String,String>();
		StringBuilder select = new StringBuilder();
		select.append(" SELECT NAME 姓名,LOGINNAME 登录名,PASSWORD 登录密码,ROLENAME 角色名 ");
		select.append(" FROM ctp_report_admin WHERE IS_DELETE=0 AND STATE=1");
		sqlMap.put("view_ctp_report_admin", select.toString());
		this.saveViewAndGrantUser(sqlMap, "FR_REPORT");
		List<Map<String,String>> dataSetList = new ArrayList<Map<String,String>>();
		Map<String,String> ds = new HashMap<String,String>();
		ds.put("dataName", "用户角色表");
		// Same schema rule as in saveFormDatasetAuth: outside MySQL and SQL Server the view is
		// qualified with the system database user.
		if(!ReportDBUtils.isMySQLRuntime()&&!ReportDBUtils.isSQLServerRuntime()){
			ds.put("dataSql", "SELECT * FROM "+RentedexReportUtil.sysEnvDbUsername+".view_ctp_report_admin ");
		}else{
			ds.put("dataSql", "SELECT * FROM view_ctp_report_admin ");
		}
		ds.put("connectionName", "FR_REPORT");
		dataSetList.add(ds);
		
		if(!dataSetList.isEmpty()){
			int state = this.saveReportDatasetConfig(dataSetList);
			if (state != 200){
				LOG.error("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
				throw new BusinessException("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
			}
		}
		
	}
	/**
	 * Posts one JSON object with driver, url, username, pwd and connectionName under the
	 * "dataSetName" parameter to the SAVECONNECTION service.
	 */
	@Override
	public void saveDbConnection(String driver, String url, String username, String pwd, String connectionName)
			throws BusinessException {
		ReportHttpClientUtil client = RentedexReportUtil.getServiceHttpClientUtil(ReportServletEnum.MethodType.POST.name(),ReportServletEnum.ServiceType.SAVECONNECTION.name());
		Map<String,String> database =new HashMap<String,String>();
		try{
			database.put("driver", driver);
			database.put("url", url);
			database.put("username", username);
			database.put("pwd", pwd);
			database.put("connectionName", connectionName);
			String jsonNames = JSONUtil.toJSONString(database);
			client.addParameter("dataSetName", jsonNames);
			client.addParameter("dataType", "json");
			int state = client.send();
			if (state != 200){
				LOG.error("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
				throw new BusinessException("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
			}
		}catch(IOException e){
			LOG.error(e.getMessage(),e);
			throw new BusinessException(e);
		}finally {
			client.close();
		}	
	}
	@Override
	public void saveDbConnection(String username, String pwd, String connectionName)
			throws BusinessException {
		// Driver and URL come from the system database properties, so the report connection points
		// at the same database as the application.
		Properties prop = RentedexReportUtil.dbPro;		
		String driver = prop.getProperty(ReportDataSetEnum.SysEnvDatabase.DRIVER.getValue());
		String url = prop.getProperty(ReportDataSetEnum.SysEnvDatabase.URL.getValue());
		this.saveDbConnection(driver, url, username, pwd, connectionName);
	}
	@Override
	public void saveDbUserAndDbConn(String username, String pwd, String connectionName)
			throws BusinessException {
		// The database user is created before the report-server connection that logs in with it.
		RentedexReportDbUtil.saveDbUser(username, pwd);	
		this.saveDbConnection(username, pwd, connectionName);
	}
	
	@Override
	public void deleteDbUserAndDbConn(List<String> userNames, List<String> connectionNames) throws BusinessException {
		// If either list is empty, nothing is deleted at all, neither users nor connections.
		if(userNames.isEmpty() || connectionNames.isEmpty()){
			return ;
		}
		RentedexReportDbUtil.deleteDbUser(userNames);
		this.deleteDbConnection(connectionNames);
		
	}
	/**
	 * An empty list returns without a request. Otherwise all names go out in one JSON list to
	 * DELETECONNECTION.
	 */
	@Override
	public void deleteDbConnection(List<String> connectionNames) throws BusinessException {
		if(connectionNames.isEmpty()){
			return ;
		}
		ReportHttpClientUtil client = RentedexReportUtil.getServiceHttpClientUtil(ReportServletEnum.MethodType.POST.name(),ReportServletEnum.ServiceType.DELETECONNECTION.name());
		try{
			String jsonNames = JSONUtil.toJSONString(connectionNames);
			client.addParameter("dataSetName", jsonNames);
			client.addParameter("dataType", "json");
			int state = client.send();
			if (state != 200){
				LOG.error("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
				throw new BusinessException("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
			}
		}catch(IOException e){
			LOG.error(e.getMessage(),e);
			throw new BusinessException(e);
		}finally {
			client.close();
		}	
		
	}
	
	/**
	 * Sends folderName, roleName, authPath and connectionName as one JSON object under the
	 * "folder" parameter to CREATEFOLDER.
	 */
	@Override
	public void createFolderAndAuthority(String folderPath,String authPath,String roleName,String connectionName) throws BusinessException{
		ReportHttpClientUtil client = RentedexReportUtil.getServiceHttpClientUtil(ReportServletEnum.MethodType.POST.name(),ReportServletEnum.ServiceType.CREATEFOLDER.name());
		try{	
			Map<String,String> param = new HashMap<String,String>();
			param.put("folderName", folderPath);
			param.put("roleName", roleName);
			param.put("authPath", authPath);
			param.put("connectionName", connectionName);
			String jsonNames = JSONUtil.toJSONString(param);
			client.addParameter("folder", jsonNames);
			client.addParameter("dataType", "json");
			int state = client.send();	
			if (state != 200){
				LOG.error("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
				throw new BusinessException("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
			}
		}catch(IOException e){
			LOG.error(e.getMessage(),e);
			throw new BusinessException(e);
		}finally {
			client.close();
		}	
	}
	
	@Override
	public void deleteFolderAndAuthority(List<Map<String,String>> floderList) throws BusinessException{
		ReportHttpClientUtil client = RentedexReportUtil.getServiceHttpClientUtil(ReportServletEnum.MethodType.POST.name(),ReportServletEnum.ServiceType.DELETEFOLDER.name());
		try{
			// The client already exists at this point, so this early return still passes through
			// the finally block and closes it.
			if(floderList.isEmpty()){
				return ;
			}
			
			String jsonNames = JSONUtil.toJSONString(floderList);
			client.addParameter("folder", jsonNames);
			client.addParameter("dataType", "json");
			int state = client.send();
			if (state != 200){
				LOG.error("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
				throw new BusinessException("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
			}
		}catch(IOException e){
			LOG.error(e.getMessage(),e);
			throw new BusinessException(e);
		}finally {
			client.close();
		}	
	}

	/**
	 * Sends tabledata, username, pwd and role as one JSON object under the "authorityRoleData"
	 * parameter to SAVEAUTHORITYDATASET.
	 */
	@Override
	public void saveAuthorityRoleDataSet(String tabledata, String username, String pwd, String role)throws BusinessException{
		ReportHttpClientUtil client = RentedexReportUtil.getServiceHttpClientUtil(ReportServletEnum.MethodType.POST.name(),ReportServletEnum.ServiceType.SAVEAUTHORITYDATASET.name());
		try{
			
			Map<String,String> param = new HashMap<String,String>();
			param.put("tabledata", tabledata);
			param.put("username", username);
			param.put("pwd", pwd);
			param.put("role", role);
			String jsonNames = JSONUtil.toJSONString(param);
			client.addParameter("authorityRoleData", jsonNames);
			client.addParameter("dataType", "json");
			int state = client.send();
			if (state != 200){
				LOG.error("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
				throw new BusinessException("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
			}
		}catch(IOException e){
			LOG.error(e.getMessage(),e);
			throw new BusinessException(e);
		}finally {
			client.close();
		}	
	}
	
	@Override
	public String sendReportShowRequest(String reportlet,String paramSql)throws BusinessException{
		// This client comes from getHttpClientUtil, not from getServiceHttpClientUtil as in the
		// other calls. reportlet and paramSql are sent together as JSON under "data".
		ReportHttpClientUtil client = RentedexReportUtil.getHttpClientUtil(ReportServletEnum.MethodType.POST.name(),ReportServletEnum.ServiceType.SHOWREPORT.name());
		String url = "";
		try{			
			Map<String,String> param = new HashMap<String,String>();
			param.put("reportlet", reportlet);		
			param.put("paramSql", paramSql);	
			String jsonNames = JSONUtil.toJSONString(param);
			client.addParameter("data", jsonNames);	
			client.addParameter("dataType", "json");
			int state = client.send();	
			
			// A 200 response yields an empty URL and a 302 yields the Location header. Any other
			// status throws.
			if(state == 200){
				url="";
			}else if(state == 302){
				Map<String,String> header = client.getResponseHeader();
				// A 302 response without a Location entry gives a null url.
				url= header.get("Location");
			}else{
				LOG.error("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
				throw new BusinessException("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
			}
		}catch(IOException e){
			LOG.error(e.getMessage(),e);
			throw new BusinessException(e);
		}finally {
			client.close();
		}	
		return url;
	}
	@Override
	public List<ReportDataSet> getReportDataSetByFormId(Long formId)throws BusinessException {
		return rentedexReportDao.getReportDataSetByFormId(formId);
	}
	@Override
	public List<ReportDataSet> getReportDataSetByFormId(List<Long> formId)throws BusinessException {
		List<ReportDataSet> result = new ArrayList<ReportDataSet>();
		// An empty id list returns an empty result without a DAO call.
		if(formId.isEmpty()){
			return result;
		}
		result = rentedexReportDao.getReportDataSetByFormId(formId);
		return result;
	}
	
	/**
	 * Rebuilds the datasets of the given forms while keeping their admin access. It records which
	 * admins hold auth per form, deletes and re-saves the datasets, and then applies auth again
	 * for those forms.
	 */
	@Override
	public void saveOrUpdateFormDataset(List<Long> formList)throws BusinessException{
		List<Long> authFormIds = new ArrayList<Long>();
		Map<Long,List<Long>> authMap = new HashMap<Long,List<Long>>();
		List<ReportTemplateAuth> result = rentedexReportTemplateAuthManager.getReportTemplateAuths(formList, ReportTemplateEnum.AuthModuleType.reportAdmin.ordinal());
		if(!result.isEmpty()){
			for(ReportTemplateAuth auth : result){
				Long formId = auth.getModuleId();
				// A form id is added once per auth record, so saveOrUpdateFormDatasetAuth runs
				// once per record for that form, each time with the form's full admin list.
				authFormIds.add(formId);
				// Groups admin ids per form and skips an admin id already listed for that form.
				if(authMap.get(formId) == null){
					List<Long> adminIds = new ArrayList<Long>();
					adminIds.add(auth.getAuthId());
					authMap.put(formId, adminIds);
				}else{
					List<Long> adminIds = authMap.get(formId);
					if(!adminIds.contains(auth.getAuthId())){
						adminIds.add(auth.getAuthId());
					}
					authMap.put(formId, adminIds);
				}
			}
		}
		// The auth map is built before this point because saveOrUpdateFormDatasetAuth deletes the
		// very auth records it is built from.
		this.deleteFormDataset(formList);
		
		this.saveReportFormDataset(formList);
		
		for(Long formId:authFormIds){	
			List<Long> adminIds = authMap.get(formId);
			this.saveOrUpdateFormDatasetAuth(formId, adminIds);
						
		}
	}
	
	/**
	 * 创建view并根据用户名授权
	 * @param createViewSQL
	 * @param dbUsername
	 * @throws BusinessException
	 */
	@Override
	public void saveViewAndGrantUser(Map<String,String> createViewSQL,String dbUsername)throws BusinessException{
		// Both a database user and at least one view are required. The view names granted are the
		// map keys.
		if(Strings.isBlank(dbUsername) || createViewSQL.isEmpty()){
			LOG.error("创建视图SQL为空");
			throw new BusinessException("创建视图SQL为空或者数据库用户名为空");
		}
		RentedexReportDbUtil.saveView(createViewSQL);		
		List<String> viewNames = new ArrayList<String>();
		
		viewNames.addAll(createViewSQL.keySet());
		List<String> dbUsernames = new ArrayList<String>();
		dbUsernames.add(dbUsername);
		RentedexReportDbUtil.saveViewGrantUser(viewNames, dbUsernames);
	}
	
	/**
	 * 检测报表是否初始化过环境：帆软服务返回默认连接存在且系统内置数据集存在
	 */
	@Override
	public boolean checkReportInitEnv()throws BusinessException {
		// The inner-dataset lookup runs before the request. The method returns true only when the
		// response body is exactly "true" and at least one inner dataset exists.
		ReportHttpClientUtil client = RentedexReportUtil.getServiceHttpClientUtil(ReportServletEnum.MethodType.POST.name(),ReportServletEnum.ServiceType.CHECKINITENV.name());
		List<ReportDataSet> inner = getInnerReportDataSet();
		boolean innerExists = false;
		if(!inner.isEmpty()){
			innerExists = true;
		}		
		try{	
			client.addParameter("defaultConnName", "FR_REPORT");
			int state = client.send();
			if (200!=state ){
				LOG.error("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
				throw new BusinessException("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
			}
			String result = client.getResponseBodyAsString("UTF-8");
			if(result.equals("true") && innerExists ){
				return true;
			}else{
				return false;
			}
		}catch(IOException e){
			LOG.error(e.getMessage(),e);
			throw new BusinessException(e);
		}finally {
			client.close();
		}	
	}
	
	/**
	 * 新增或更新数据集权限
	 * 先删除原授权人的视图权限和数据集，再按现有授权人新增
	 */
	@Override
	public void saveOrUpdateFormDatasetAuth(Long formId, List<Long> adminIds) throws BusinessException{
		// The delete runs before the save, so admins missing from adminIds lose their access to
		// the view and the dataset.
		if(formId == null){
			return ;
		}
		
		//删除原视图权限与表单对应登录人的权限
		this.deleteFormDatasetConfig(formId);
		
		//授权，新增表单视图或对应登录人的视图权限
		this.saveFormDatasetAuth(formId, adminIds);		
	}
	
	/**
	 * 删除原视图权限与表单对应登录人的权限
	 * 1.获取当前formId的数据集
	 * 2.获取数据集对应的视图名及授权管理员的登录名、数据库用户名
	 * 3.删除表单的授权记录
	 * 4.收回视图权限
	 * 5.删除数据集
	 * @param formId
	 * @throws BusinessException
	 */
	@Override
	public void deleteFormDatasetConfig(Long formId)throws BusinessException{
		// Server dataset names are rebuilt as subject + "_" + login name, the same form
		// saveFormDatasetAuth registers. An admin id whose record is not found is skipped, so it
		// adds neither a database user nor dataset names.
		List<ReportDataSet> result = getReportDataSetByFormId(formId);
		List<String> viewNameList = new ArrayList<String>();
		List<String> dbUserNameList = new ArrayList<String>();
		List<String> subjectList = new ArrayList<String>();
		List<String> datasetNameList = new ArrayList<String>();
		for(ReportDataSet rds : result){
			viewNameList.add("view_"+rds.getFormTableName());
			subjectList.add(rds.getSubject());
		}
		List<ReportTemplateAuth> authList = rentedexReportTemplateAuthManager.getReportTemplateAuths(formId, ReportTemplateEnum.AuthModuleType.reportAdmin.ordinal());
		List<Long> authIds = new ArrayList<Long>();
		for(ReportTemplateAuth auth : authList){
			authIds.add(auth.getAuthId());
		}
		//管理员数据库用户名+数据集名称
		for(Long adminId : authIds){
			ReportAdmin admin = rentedexReportAdminManager.getReportAdmin(adminId);
			if (admin != null) {	
				
				dbUserNameList.add(admin.getDbUserName());
				String loginName = admin.getLoginName();
				for(String subject : subjectList){
					datasetNameList.add(subject+"_" + loginName);
				}
			}
		}
		
		// The auth records are deleted only after their admin ids have been read above.
		rentedexReportTemplateAuthManager.deleteReportTemplateAuths(formId, ReportTemplateEnum.AuthModuleType.reportAdmin.ordinal());

		for(String viewName:viewNameList){
			// Grants on each of the form's views are revoked from every collected admin database
			// user.
			RentedexReportDbUtil.deleteViewGrant(viewName, dbUserNameList);
		}
		// When no admins were found the name list is empty, and deleteReportDatasetConfig returns
		// without a request.
		deleteReportDatasetConfig(datasetNameList);
		
	}
	/**
	 * 新增数据集权限(新增表单视图或对应登录人的视图权限)
	 */
	@Override
	public void saveFormDatasetAuth(Long formId, List<Long> adminIds)throws BusinessException {
		// A null form id or an empty admin list does nothing, so no grant, dataset or auth record
		// is created.
		if(formId == null || adminIds.isEmpty()){
			return ;
		}		
		List<Map<String,String>> dataSetList = new ArrayList<Map<String,String>>();
		List<ReportTemplateAuth> authList = new ArrayList<ReportTemplateAuth>();
		List<String> dbUsernameList = new ArrayList<String>();
		
		Map<String,String> adminMap = new HashMap<String,String>();
		List<String> viewNames = new ArrayList<String>();
		//更新报表管理员
		for(Long adminId : adminIds){
			ReportAdmin ad = rentedexReportAdminManager.getReportAdmin(adminId);
			if (ad != null) {	
				dbUsernameList.add(ad.getDbUserName());
				// The map is keyed by login name. Two admins with the same login name leave only
				// the later admin's database user in the map, while dbUsernameList keeps both.
				adminMap.put(ad.getLoginName(), ad.getDbUserName());
				ReportTemplateAuth auth = new ReportTemplateAuth();
				auth.setIdIfNew();
				auth.setModuleType(ReportTemplateEnum.AuthModuleType.reportAdmin.ordinal());
				auth.setAuthId(adminId);
				auth.setModuleId(formId);
				auth.setAuthType("Member");
				auth.setCreateDate(new Date());
				auth.setOrgAccountId(ad.getOrgAccountId());
				authList.add(auth);						
			}
		}
		//更新每个数据集
		List<ReportDataSet> result = getReportDataSetByFormId(formId);
		
		// One server dataset is made for each pair of stored dataset and admin login. Two datasets
		// and three admins give six server datasets and six viewNames entries.
		if(result != null && result.size() > 0){
			for(ReportDataSet rds: result){
				for(Iterator<Map.Entry<String, String>> it = adminMap.entrySet().iterator(); it.hasNext();){
				    Map.Entry<String, String> entry = it.next();
				    String loginName = entry.getKey();
				    String dbUsername = entry.getValue();
					Map<String,String> ds = new HashMap<String,String>();
					ds.put("dataName", rds.getSubject()+"_" + loginName);			
					
					// Outside MySQL and SQL Server, the view is prefixed with the system database
					// user as schema, because the dataset runs under the admin's own connection
					// user.
					if(!ReportDBUtils.isMySQLRuntime() && !ReportDBUtils.isSQLServerRuntime()){
						ds.put("dataSql", "SELECT * FROM "+RentedexReportUtil.sysEnvDbUsername+".view_" + rds.getFormTableName());
					}else{
						ds.put("dataSql", "SELECT * FROM view_" + rds.getFormTableName());
					}
					
					ds.put("connectionName", dbUsername);
					// The parameter name is built from the physical table name, so every admin's
					// copy of one dataset shares it.
					ds.put("paramName", "paramName_"+rds.getFormTableName());	
					dataSetList.add(ds);
					// viewNames gains one entry per admin for the same view, so a view can be
					// listed several times in the grant call.
					viewNames.add("view_" + rds.getFormTableName());	
				}
			}
		}
		
		//视图授权
		RentedexReportDbUtil.saveViewGrantUser(viewNames, dbUsernameList);
		//数据集的创建
		if(!dataSetList.isEmpty()){
			this.saveReportDatasetConfig(dataSetList);
		}
		
		//数据集授权
		if(!authList.isEmpty()){
			// Auth records are saved last and only for admins whose records were found.
			rentedexReportTemplateAuthManager.saveReportTemplateAuth(authList);
		}	
	}	
	/**
	 * Grants every built-in view to one database user. A blank user name does nothing.
	 */
	@Override
	public void saveGrantOrgViewForUser(String dbUsername)throws BusinessException{
		if(Strings.isBlank(dbUsername)){
			return ;
		}
		List<ReportDataSet> orgList = getInnerReportDataSet();
		List<String> viewNames = new ArrayList<String>();
		List<String> dbusernames = new ArrayList<String>();
		dbusernames.add(dbUsername);
		if(!orgList.isEmpty()){
			for(ReportDataSet rds : orgList){
				// For inner datasets, formTableName already holds the full view name, unlike form
				// datasets where "view_" is prefixed.
				viewNames.add(rds.getFormTableName());
			}
		}
		RentedexReportDbUtil.saveViewGrantUser(viewNames, dbusernames);
	}
	/**
	 * Lists template entries under one workspace folder of the current account and returns them as
	 * raw maps without workspace filtering. For account "HQ" and directory "sales" the folder sent
	 * is "HQ/sales" on a system whose File.separator is '/'.
	 */
	@Override
	public List<Map<String, Object>> getCptByWorkspaceDir(String workspaceDir) throws BusinessException {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		if(Strings.isBlank(workspaceDir)){
			return result;
		}
		ReportHttpClientUtil client = new ReportHttpClientUtil();		
		client = RentedexReportUtil.getServiceHttpClientUtil(ReportServletEnum.MethodType.POST.name(),ReportServletEnum.ServiceType.SELECTCPT.name());	
		try{
			// The folder path joins the account name and workspaceDir with this server's
			// File.separator.
			client.addParameter("folderName", AppContext.currentAccountName() + File.separator + workspaceDir);		
			int state = client.send();
			if (200!=state ){
				LOG.error("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
				throw new BusinessException("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
			}
			String cptJSON = client.getResponseBodyAsString("UTF-8");		
			List<Map<String,Object>> json = JSONHelper.jsonObjList("["+cptJSON+"]");
			
			if(!json.isEmpty()){
				result.addAll(json);
			}
		}catch(IOException e){
			LOG.error(e.getMessage(),e);
			throw new BusinessException(e);
		}finally {
			client.close();
		}
		return result;
	}
	
	/**
	 * 删除管理员对应的数据集配置
	 */
	@Override
	public void deleteReportDataSetConfig(List<ReportAdmin> admins)throws BusinessException{
		if(admins.isEmpty()){
			return ;
		}
		// Names from all admins are collected first so that one delete request covers them all.
		List<String> datasetNames= new ArrayList<String>();
		for(ReportAdmin admin : admins){
			List<ReportTemplateAuth> authResult = rentedexReportTemplateAuthManager.getReportTemplateAuthsByAuthId(admin.getId(), ReportTemplateEnum.AuthModuleType.reportAdmin.ordinal());
			List<Long> formIds = new ArrayList<Long>();
			//去重
			for(ReportTemplateAuth auth : authResult){
				// An admin may hold several auth records for the same form, so form ids are
				// de-duplicated before the lookup.
				if(!formIds.contains(auth.getModuleId())){
					formIds.add(auth.getModuleId());
				}
			}
			List<ReportDataSet> datasets = this.getReportDataSetByFormId(formIds);
			for(ReportDataSet rds : datasets){
				datasetNames.add(rds.getSubject() + "_" + admin.getLoginName());
			}				
		}
		if(!datasetNames.isEmpty()){
			deleteReportDatasetConfig(datasetNames);
		}
		
	}
	/**
	 * Removes every built-in dataset row through DBAgent and then drops their views. When there
	 * are no built-in datasets, neither step runs.
	 */
	@Override
	public void deleteOrgReportDatasetAndView()throws BusinessException{
		List<ReportDataSet> innerResult = this.getInnerReportDataSet();
		List<String> viewNames = new ArrayList<String>();
		for(ReportDataSet rds : innerResult){
			// formTableName is the view name here as well. The dataset rows are deleted before the
			// views are dropped.
			viewNames.add(rds.getFormTableName());
		}
		if(!innerResult.isEmpty()){
			DBAgent.deleteAll(innerResult);
		}
		if(!viewNames.isEmpty()){
			RentedexReportDbUtil.deleteView(viewNames);
		}
	}
	/**
	 * A blank path returns without a request. Otherwise the path is posted as "defaultHy" to the
	 * CREATEDEFAULTHY service.
	 */
	@Override
	public void saveDefaultReportHyperlinkPath(String defaultHy) throws BusinessException {
		if(Strings.isBlank(defaultHy)){
			return ;
		}
		
		ReportHttpClientUtil client = new ReportHttpClientUtil();		
		client = RentedexReportUtil.getServiceHttpClientUtil(ReportServletEnum.MethodType.POST.name(),ReportServletEnum.ServiceType.CREATEDEFAULTHY.name());
		try{
			client.addParameter("defaultHy", defaultHy);
			int state = client.send();
			if (200!=state ){
				LOG.error("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
				throw new BusinessException("请求帆软服务器出错：404-页面不存在，403-禁止访问，500-服务器错误，实际返回状态值为："+ state);
			}	
		}catch(IOException e){
			LOG.error(e.getMessage(),e);
			throw new BusinessException(e);
		}finally {
			client.close();
		}
	}	
	
}
