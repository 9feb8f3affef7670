/*
 * Records form operation logs and builds readable change descriptions for saved form data.
 * getFormlogList pages stored FormLog rows and turns each into a display map with member names
 * resolved, while exportLogs runs the same query for every matching row. The saveOrUpdateLog
 * overloads write one new FormLog per call. getLogs compares the submitted master record and its
 * sub tables with the stored version on update, or lists every logged field on first save. While
 * doing so it collects FormFieldChangeLog entries for select and radio fields, and saves them in
 * one batch at the end.
 */
package com.rentedex.ctp.form.modules.bind;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.MainbodyStatus;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.engin.base.formData.FormDataDAO;
import com.rentedex.ctp.form.modules.engin.base.formData.FormFieldChangeLogDao;
import com.rentedex.ctp.form.modules.engin.base.formData.FormLogDao;
import com.rentedex.ctp.form.modules.engin.formula.FormulaFunction;
import com.rentedex.ctp.form.po.FormFieldChangeLog;
import com.rentedex.ctp.form.po.FormLog;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormLogUtil;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Collaborators arrive through the setters at the end of the class, so each DAO must be set before
 * a method that uses it runs.
 */
public class FormLogManagerImpl implements FormLogManager {
	private static final Log LOGGER = CtpLogFactory.getLog(FormLogManagerImpl.class);
	private FormManager              formManager;
	/**
	 * Reads and writes FormLog rows for listing, export and both saveOrUpdateLog overloads.
	 */
	private FormLogDao               formLogDao;
	/**
	 * Loads the stored master record when getLogs needs the old data and the caller did not pass
	 * it.
	 */
	private FormDataDAO              formDataDAO;
	/**
	 * Persists the per-field change entries collected by the two merge methods.
	 */
	private FormFieldChangeLogDao    formFieldChangeLogDao;

	/**
	 * Fills fi with one map per log row of the page, using the keys id, operator, operatetype,
	 * description, operatedate, creator and createtime. The org manager is looked up once per
	 * call; if it is absent, operator is left out and creator stays empty.
	 */
	@Override
	public FlipInfo getFormlogList(FlipInfo fi, Map<String, Object> params) throws BusinessException, ParseException {
		LOGGER.info("开始执行时间："+new Date());
		//查询记录日志
		List<Map<String, Object>> listMap = formLogDao.selectByFlipInfo(fi, params);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		// Taken from the application context rather than injected; a null result skips all member
		// name lookups below.
		OrgManager extendMemberOrgManager = (OrgManager)AppContext.getBean("orgManager");
		for(int i=0;i<listMap.size();i++){
			FormLog fb = (FormLog)listMap.get(i);
			Map<String,Object> hm = new HashMap<String, Object>();
			hm.put("id", fb.getId());
			// Operator id 0 marks an automatic calculation and maps to a localized system label. A
			// non-zero id with no matching member leaves the operator key unset.
			if(extendMemberOrgManager != null){
				//更新数据时：操作人 如果为0 表示系统自动计算
				if(fb.getOperator()==0){
					hm.put("operator", ResourceUtil.getString("form.trigger.triggerSet.unflow.log.system"));
				}else{
					V3xOrgMember member = extendMemberOrgManager.getMemberById(fb.getOperator());
					if(member != null){
						hm.put("operator", member.getName());
					}
				}
				
			}
			// Translates the stored numeric operate type into its display text through the enum
			// lookup.
			hm.put("operatetype",Enums.FormLogOperateType.getFromLogOperateTypeByKey(fb.getOperateType()).getText());
			// Descriptions are trimmed first. A trimmed text of 1024 characters or more keeps only
			// its first 1024, so a 1500-character description shows 1024. Blank text, including
			// null, is passed through as it is.
			if(Strings.isNotBlank(fb.getDescription()) && fb.getDescription().trim().length() >= 1024){//描述过长时截断为1024个字符
				hm.put("description",  fb.getDescription().trim().substring(0, 1024));
			} else if(Strings.isNotBlank(fb.getDescription())){
				hm.put("description", fb.getDescription().trim());
			} else {
				hm.put("description", fb.getDescription());
			}
			hm.put("operatedate", fb.getOperateDate());
			//创建者
			hm.put("creator", "");
			// creator starts as an empty string so the key is always present; it is replaced only
			// when the member lookup finds someone.
			if(extendMemberOrgManager != null){
				V3xOrgMember member = extendMemberOrgManager.getMemberById(fb.getCreator());
				if(member != null){
					hm.put("creator", member.getName());
				}
			}
			hm.put("createtime",fb.getCreateDate());
			l.add(hm);
		}
		// The same FlipInfo passed in is returned, now carrying the converted rows as its data.
		fi.setData(l);
		LOGGER.info("结束执行时间："+new Date());
		return fi;
	}

	/**
	 * Builds a FormLog with a new id on every call, so repeated calls add entries rather than
	 * updating one. creater and date are applied only when non-null, leaving the FormLog defaults
	 * otherwise. operateDate is always the current time, separate from date.
	 */
	@Override
	public void saveOrUpdateLog(Long formId,int formType,Long recordId,Long operPersonId,int opertype,String description,Long creater,Date date) throws BusinessException, SQLException {
		FormLog fl = new FormLog();
		fl.setNewId();
		fl.setFormId(formId);//formid
		fl.setFormType(formType);//formType
		fl.setRecordId(recordId);//记录id
		if(creater!=null){
			fl.setCreator(creater);//创建人
		}
		fl.setOperateType(opertype);//操作类型
		fl.setOperator(operPersonId);//操作人
		if(date!=null){
			fl.setCreateDate(date);//创建时间
		}
		fl.setDescription(description);//操作信息
		fl.setOperateDate(DateUtil.currentDate());//操作时间
		formLogDao.saveorupdate(fl);
	}

	/**
	 * Unlike the first overload, creater and date are set even when null. newrecordId is what is
	 * stored as the record id.
	 */
	@Override
	public void saveOrUpdateLog(Long formId,int formType,Long oldrecordId,Long newrecordId,Long operPersonId,int opertype,String description,Long creater,Date date) throws BusinessException {
		FormLog fl = new FormLog();
		fl.setNewId();
		fl.setFormId(formId);//formid
		fl.setFormType(formType);//formType
		fl.setRecordId(newrecordId);//记录id
		fl.setCreator(creater);//创建人
		fl.setOperateType(opertype);//操作类型
		fl.setOperator(operPersonId);//操作人
		fl.setCreateDate(date);//创建时间
		fl.setDescription(description);//操作信息
		fl.setOperateDate(DateUtil.currentDate());//操作时间
		formLogDao.saveorupdate(fl);
	}

	/**
	 * Returns every matching log row in one list instead of a page. size and page are read and
	 * then removed from params, a change the caller sees because the map is modified in place.
	 * findAll is set to true before the query.
	 */
	@Override
	public List<Map<String, Object>> exportLogs(Map<String, Object> params)
			throws BusinessException {
		try {
			int size = ParamUtil.getInt(params,"size",20);
			int page = ParamUtil.getInt(params,"page",20);
			//去除页面参数
			params.remove("size");
			params.remove("page");
			//查询所有记录
			params.put("findAll", true);
			return formLogDao.selectByFlipInfo(new FlipInfo(page, size), params);
		} catch (ParseException e) {
			// A ParseException from the query is rewrapped so callers only handle
			// BusinessException.
			throw new BusinessException(e);
		}
	}

	/**
	 * Passes no preloaded old record, so an update log reads the stored data from the database.
	 */
	@Override
	public String getLogs(FormDataMasterBean masterData, MainbodyStatus status, FormBean fb) throws BusinessException {
		return this.getLogs(masterData, status, fb, null);
	}

	/**
	 * Only STATUS_POST_UPDATE and STATUS_POST_SAVE produce text. Any other status, or a bind with
	 * no log fields, returns an empty string. For an update the old record is oldData if given,
	 * otherwise it is loaded by master id, and that load happens even when there are no log
	 * fields.
	 */
	@Override
	public String getLogs(FormDataMasterBean masterData, MainbodyStatus status, FormBean fb, FormDataMasterBean oldData) throws BusinessException {
		String returnStr = "";
		// Entries in the bind's log field list may be qualified as table.field or be bare field
		// names; the merge methods accept both forms.
		List<String> logFields = fb.getBind().getLogFieldList();
		FormDataMasterBean oldMasterData = null;
		try {
			if (status == MainbodyStatus.STATUS_POST_UPDATE) {
				oldMasterData = oldData == null ? formDataDAO.selectDataByMasterId(masterData.getId(), fb, null) : oldData;
			}
		} catch (SQLException e) {
			// A database failure while loading the old record is rewrapped as a BusinessException.
			throw new BusinessException(e);
		}
		if(null != logFields && logFields.size() > 0){
			//更新
			if (status == MainbodyStatus.STATUS_POST_UPDATE) {	
				returnStr = mergeFormData4UpdateDetailLog(masterData,oldMasterData,fb, logFields);
			}else if (status == MainbodyStatus.STATUS_POST_SAVE) {
				returnStr = mergeFormData4SaveDetailLog(masterData,fb, logFields);
			}
		}
		return returnStr;
	}

	/**
	 * 用于更新并且只记录主表字段和从表字段比较后发生变化
	 * @param masterData 前台提交的表单数据
	 * @param dbData 数据库中的表单数据
	 * @return String拼接结果
	 * @throws BusinessException
	 */
	private String mergeFormData4UpdateDetailLog(FormDataMasterBean masterData, FormDataMasterBean dbData, FormBean fb, List<String> needLogFields) throws BusinessException {
		// Works in two passes: master fields first, then each sub table found in the stored data.
		// Because the outer sub-table loop iterates the stored map, a sub table present only in
		// the submitted data is not visited.
		StringBuilder sb = new StringBuilder();
		//获取数据主表信息
		Map<String,Object> masterDataMap = masterData.getRowData();
		//获取数据库中取出的主表信息
		Map<String,Object> dbMasterDataMap = dbData.getRowData();
		List<FormFieldChangeLog> ffclist = new ArrayList<FormFieldChangeLog>();
		// Only keys present in the submitted master row are examined. A field counts as logged
		// when the list holds either its ownerTable.field form or its bare name.
		for(Map.Entry<String,Object> objEntry : masterDataMap.entrySet()) {
			//根据字段名去获取字段对象信息
			FormFieldBean ffb = fb.getFieldBeanByName(objEntry.getKey());
			if(ffb != null && Strings.isNotEmpty(needLogFields) && (needLogFields.contains(ffb.getOwnerTableName() + "." +ffb.getName()) || needLogFields.contains(ffb.getName()))){
				String fieldName = ffb.getName();
				//前端传递的值
				Object newValue = masterDataMap.get(fieldName);
				//数据库的值
				Object oldValue = dbMasterDataMap.get(fieldName);
				//只有一方为空的情况
				if((newValue == null && oldValue != null)||(newValue != null && oldValue == null)){
					// When exactly one side is null, the change is logged without normalization,
					// and continue skips the comparison below.
					sb.append(FormLogUtil.getLogForNeworModify(fb,ffb,oldValue,newValue,false));
					mergeFormFieldLog(fb.getId(),ffb,AppContext.currentUserId(),new Date(),Enums.FormLogOperateType.MODIFY.getKey(),ffclist,oldValue,newValue,masterDataMap.get("id"));
					continue;
				}
				if(newValue !=null && oldValue !=null){
					// Date-time fields compare only the first 16 characters of their string forms,
					// so two values that differ only after that point count as equal. A Date from
					// the front end is formatted to text first.
					boolean flag = Enums.FieldType.getEnumByKey(ffb.getFieldType().toUpperCase()) == Enums.FieldType.DATETIME;
					if(flag){
						if(newValue instanceof Date){
					    	String spDate = DateUtil.formatDateTime((Date)newValue);
					    	if(Strings.isNotBlank(spDate)) newValue = spDate;
					     }
						newValue = newValue.toString().substring(0, 16);
						oldValue = oldValue.toString().substring(0, 16);
					}
					//小数需按字段的小数位数格式化后再比较
				    if (Enums.FieldType.getEnumByKey(ffb.getFieldType().toUpperCase()) == Enums.FieldType.DECIMAL) {
		                    //判断如果不是单选、多选、下拉选项的数据，是数字的话，将数字设置为相应的小数位数
		                    if(!(ffb.getInputType().equals(FormFieldComBean.FormFieldComEnum.SELECT.getKey()) 
		                       || ffb.getInputType().equals(FormFieldComBean.FormFieldComEnum.RADIO.getKey()) 
		                       || ffb.getInputType().equals(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey()))
		                       && !(ffb.getFormRelation() != null && ffb.getFormRelation().isDataRelationMultiEnum())) {
		                        // digitNum gives the decimal places, and blank means 0. Both
		                        // values are reformatted with the same precision before comparing,
		                        // so with 2 digits a stored 3.5 and a submitted 3.50 are judged by
		                        // their formatted text rather than their raw text. The second
		                        // argument becomes "0" only when the value text is exactly 0.0.
		                        String digit = ffb.getDigitNum();
		                        int intDigit = 0;
		                        if (!StringUtil.checkNull(digit)) {
		                            intDigit = Integer.parseInt(digit);
		                        }
		                        //把前端传过来的NewValue先格式化到指定的小数位数
		                        BigDecimal bd = new BigDecimal(newValue.toString());
		                        DecimalFormat decimalFmt = FormulaFunction.getDecimalFormat(intDigit,"0.0".equals(newValue.toString())? "0":"");
		                        newValue = decimalFmt.format(bd);
		                        //把数据库的OldValue先格式化到指定的小数位数
		                        bd = new BigDecimal(oldValue.toString());
		                        decimalFmt = FormulaFunction.getDecimalFormat(intDigit,"0.0".equals(oldValue.toString())? "0":"");
		                        oldValue = decimalFmt.format(bd);
		                    }
		            }
					// Any difference that remains in string form is logged as a MODIFY change.
					if(!oldValue.toString().equals(newValue.toString())){
						sb.append(FormLogUtil.getLogForNeworModify(fb,ffb,oldValue,newValue,false));
						mergeFormFieldLog(fb.getId(),ffb,AppContext.currentUserId(),new Date(),Enums.FormLogOperateType.MODIFY.getKey(),ffclist,oldValue,newValue,masterDataMap.get("id"));
					}
				}
			}
		}

		//从业务对象中获取传过来的子表数据
		Map<String,List<FormDataSubBean>> frontSubDataMapList = masterData.getSubTables();
		//获取数据库中从表数据进行比较主要用于判断是新增、修改、还是删除
		Map<String,List<FormDataSubBean>> dbSubDataMapList = dbData.getSubTables();
		//循环需要比较的数据源
		for(Map.Entry<String,List<FormDataSubBean>> dbDataEntry : dbSubDataMapList.entrySet()) {
			String subTableName = dbDataEntry.getKey();
			List<FormDataSubBean> dbSubDataList = dbDataEntry.getValue();
			List<FormDataSubBean> frontSubDataList = frontSubDataMapList.get(subTableName);
			if(Strings.isEmpty(dbSubDataList) && Strings.isNotEmpty(frontSubDataList)){//数据库中从表值为空, 前台表单从表数据集合不为空
				// Row numbers in the text are 1-based positions in the submitted list.
				int i=-1;
				for (FormDataSubBean newSubBean : frontSubDataList) {
					i++;
					if(Strings.isNotEmpty(needLogFields)){
						sb.append(FormLogUtil.getLogForNewSlave(String.valueOf(i+1)));
						for (String string : needLogFields) {
							// For a qualified table.field entry the part after the dot is the
							// field name; a bare name is used as it is.
							String[] names = string.split("\\.");
							String fieldName;
							if(names.length > 1){
								fieldName = names[1];
							}else {
								fieldName = names[0];
							}
							FormFieldBean ffb = fb.getFieldBeanByName(fieldName);
							// The owner-table check keeps only fields of the current sub table, so
							// master fields and fields of other sub tables add nothing here. Each
							// kept field adds an INSERT entry with a null old value.
							if(null != ffb && !ffb.isMasterField() && ffb.getOwnerTableName().equals(subTableName)){
								sb.append(FormLogUtil.getLogForNeworModify(fb,ffb,null,newSubBean.getFieldValue(fieldName),true));
								mergeFormFieldLog(fb.getId(), ffb, AppContext.currentUserId(), new Date(), Enums.FormLogOperateType.INSERT.getKey(), ffclist, null, newSubBean.getFieldValue(fieldName),masterDataMap.get("id"));
							}
						}
					}
				}
			}else if(Strings.isNotEmpty(dbSubDataList) && Strings.isEmpty(frontSubDataList)){ // 数据库中从表值不为空, 前台表单从表数据集合为空
				int i=-1;
				for (FormDataSubBean oldSubBean : dbSubDataList) {
					i++;
					// A removed row adds only a delete header to the text, but each of its logged
					// fields still gets a DELETE change entry that holds the stored value and an
					// empty new value.
					sb.append(FormLogUtil.getLogForDeleteSlave(String.valueOf(i+1)));

					for (String string : needLogFields) {
						String[] names = string.split("\\.");
						String fieldName;
						if(names.length > 1){
							fieldName = names[1];
						}else {
							fieldName = names[0];
						}
						FormFieldBean ffb = fb.getFieldBeanByName(fieldName);
						if(null != ffb && !ffb.isMasterField() && ffb.getOwnerTableName().equals(subTableName)){
							mergeFormFieldLog(fb.getId(), ffb, AppContext.currentUserId(), new Date(), Enums.FormLogOperateType.DELETE.getKey(), ffclist, oldSubBean.getFieldValue(fieldName), "",masterDataMap.get("id"));
						}
					}

				}
			}else if(Strings.isNotEmpty(dbSubDataList) && Strings.isNotEmpty(frontSubDataList)){//数据库中从表值不为空, 前台表单从表数据集合不为空
				//循环构建两个从表的id映射
				Map<Long,FormDataSubBean> oldSubBeanMap = new LinkedHashMap<Long, FormDataSubBean>();
				for (FormDataSubBean oldSubBean : dbSubDataList) {
					oldSubBeanMap.put(oldSubBean.getId(), oldSubBean);
				}
				Map<Long,FormDataSubBean> newSubBeanMap = new LinkedHashMap<Long, FormDataSubBean>();
				for (FormDataSubBean newSubBean : frontSubDataList) {
					newSubBeanMap.put(newSubBean.getId(), newSubBean);
				}
				int k=-1;
				// k is the row's position in the stored list and numbers both the update and the
				// delete headers.
				for (FormDataSubBean oldSubBean : dbSubDataList) {
					k++;
					if(newSubBeanMap.containsKey(oldSubBean.getId())){// 判断数据库中的id等于前台的id，则判断值是否改变了
						// The update header for a row is written once, before its first changed
						// field, so an unchanged row adds no text at all.
						boolean isAddUpdateLog = false;
						for (String string : needLogFields) {
							String[] names = string.split("\\.");
							String fieldName;
							if(names.length > 1){
								fieldName = names[1];
							}else {
								fieldName = names[0];
							}
							FormFieldBean ffb = fb.getFieldBeanByName(fieldName);
							if(null != ffb && !ffb.isMasterField() && ffb.getOwnerTableName().equals(subTableName)){
								//前端传递的值
								Object newValue =newSubBeanMap.get(oldSubBean.getId()).getFieldValue(fieldName);
								//数据库的值
								Object oldValue = oldSubBean.getFieldValue(fieldName);
								//只有一方为空的情况
								if((newValue == null && oldValue != null)||(newValue != null && oldValue == null)){
									if(!isAddUpdateLog){
										isAddUpdateLog = true;
										sb.append(FormLogUtil.getLogForUpdateSlave(String.valueOf(k+1)));
									}
									sb.append(FormLogUtil.getLogForNeworModify(fb,ffb,oldValue,newValue,false));
									mergeFormFieldLog(fb.getId(),ffb,AppContext.currentUserId(),new Date(),Enums.FormLogOperateType.MODIFY.getKey(),ffclist,oldValue,newValue,masterDataMap.get("id"));
									continue;
								}
								if(newValue !=null && oldValue !=null){
									// The same date-time and decimal normalization as for master
									// fields is applied before comparing.
									boolean flag = Enums.FieldType.getEnumByKey(ffb.getFieldType().toUpperCase()) == Enums.FieldType.DATETIME;
									if(flag){
										if(newValue instanceof Date){
									    	String spDate = DateUtil.formatDateTime((Date)newValue);
									    	if(Strings.isNotBlank(spDate)) newValue = spDate;
									     }
										newValue = newValue.toString().substring(0, 16);
										oldValue = oldValue.toString().substring(0, 16);
									}
									//小数需按字段的小数位数格式化后再比较
								    if (Enums.FieldType.getEnumByKey(ffb.getFieldType().toUpperCase()) == Enums.FieldType.DECIMAL) {
					                    //判断如果不是单选、多选、下拉选项的数据，是数字的话，将数字设置为相应的小数位数
					                    if(!(ffb.getInputType().equals(FormFieldComBean.FormFieldComEnum.SELECT.getKey()) 
					                       || ffb.getInputType().equals(FormFieldComBean.FormFieldComEnum.RADIO.getKey()) 
					                       || ffb.getInputType().equals(FormFieldComBean.FormFieldComEnum.CHECKBOX.getKey()))
					                       && !(ffb.getFormRelation() != null && ffb.getFormRelation().isDataRelationMultiEnum())) {
					                        String digit = ffb.getDigitNum();
					                        int intDigit = 0;
					                        if (!StringUtil.checkNull(digit)) {
					                            intDigit = Integer.parseInt(digit);
					                        }
					                        //把前端传过来的NewValue先格式化到指定的小数位数
					                        BigDecimal bd = new BigDecimal(newValue.toString());
					                        DecimalFormat decimalFmt = FormulaFunction.getDecimalFormat(intDigit,"0.0".equals(newValue.toString())? "0":"");
					                        newValue = decimalFmt.format(bd);
					                        //把数据库的OldValue先格式化到指定的小数位数
					                        bd = new BigDecimal(oldValue.toString());
					                        decimalFmt = FormulaFunction.getDecimalFormat(intDigit,"0.0".equals(oldValue.toString())? "0":"");
					                        oldValue = decimalFmt.format(bd);
					                    }
					                 }
									if(!oldValue.toString().equals(newValue.toString())){
										if(!isAddUpdateLog){
											isAddUpdateLog = true;
											sb.append(FormLogUtil.getLogForUpdateSlave(String.valueOf(k+1)));
										}
										sb.append(FormLogUtil.getLogForNeworModify(fb,ffb,oldValue,newValue,false));
										mergeFormFieldLog(fb.getId(),ffb,AppContext.currentUserId(),new Date(),Enums.FormLogOperateType.MODIFY.getKey(),ffclist,oldValue,newValue,masterDataMap.get("id"));
									}
								}
							}
						}
						
					}else {// 前台提交的表单中已经删除了一条数据
						// A stored row whose id is missing from the submission is reported as
						// deleted, using its stored position.
						sb.append(FormLogUtil.getLogForDeleteSlave(String.valueOf(k+1)));
						for (String string : needLogFields) {
							String[] names = string.split("\\.");
							String fieldName;
							if(names.length > 1){
								fieldName = names[1];
							}else {
								fieldName = names[0];
							}
							FormFieldBean ffb = fb.getFieldBeanByName(fieldName);
							if(null != ffb && !ffb.isMasterField() && ffb.getOwnerTableName().equals(subTableName)){
								mergeFormFieldLog(fb.getId(), ffb, AppContext.currentUserId(), new Date(), Enums.FormLogOperateType.DELETE.getKey(), ffclist, oldSubBean.getFieldValue(fieldName),"",masterDataMap.get("id"));
							}
						}
					}
				}
				//获取前台表单中新增加的数据
				int i=-1;
				// i counts every position in the submitted list, kept rows included. A new row
				// appended after two kept rows is therefore reported as row 3.
				for (FormDataSubBean newSubBean : frontSubDataList) {
					i++;
					if(!oldSubBeanMap.containsKey(newSubBean.getId())){
						if(Strings.isNotEmpty((needLogFields))){
							sb.append(FormLogUtil.getLogForNewSlave(String.valueOf(i+1)));
							for (String string : needLogFields) {
								String[] names = string.split("\\.");
								String fieldName;
								if(names.length > 1){
									fieldName = names[1];
								}else {
									fieldName = names[0];
								}
								FormFieldBean ffb = fb.getFieldBeanByName(fieldName);
								if(null != ffb && !ffb.isMasterField() && ffb.getOwnerTableName().equals(subTableName)){
									sb.append(FormLogUtil.getLogForNeworModify(fb,ffb,null,newSubBean.getFieldValue(fieldName),true));
									mergeFormFieldLog(fb.getId(), ffb, AppContext.currentUserId(), new Date(), Enums.FormLogOperateType.INSERT.getKey(), ffclist, null, newSubBean.getFieldValue(fieldName),masterDataMap.get("id"));
								}
							}
						}
					}
				}
			}
		}
		// Change entries from both passes are saved together in one call, even when the list is
		// empty.
		formFieldChangeLogDao.saveorupdateAll(ffclist);
		return sb.toString();
	}


	/**
	 * 用于第一次保存数据时记录主表和从表字段
	 * @param masterData 表单主表数据对象
	 * @return String拼接结果
	 * @throws BusinessException
	 */
	private String mergeFormData4SaveDetailLog(FormDataMasterBean masterData, FormBean fb, List<String> logFields) throws BusinessException {
		// Every logged field is recorded as an INSERT with a null old value. Master fields read
		// the master row. Any other entry looks up a sub table by the text before the first dot,
		// so a bare non-master name looks for a sub table named after the field itself.
		StringBuilder sb = new StringBuilder();
		List<FormFieldChangeLog> ffclist = new ArrayList<FormFieldChangeLog>();
		Map<String, Object> masterDataMap = masterData.getRowData();
		Map<String,List<FormDataSubBean>> frontSubDataMapList = masterData.getSubTables();
		if(Strings.isNotEmpty(logFields)){
			for (String string : logFields) {
				String[] names = string.split("\\.");
				String fieldName;
				if(names.length > 1){
					fieldName = names[1];
				}else {
					fieldName = names[0];
				}
				FormFieldBean ffb = fb.getFieldBeanByName(fieldName);
				if(ffb != null && ffb.isMasterField()){
					sb.append(FormLogUtil.getLogForNeworModify(fb,ffb, null, masterDataMap.get(fieldName),true));
					mergeFormFieldLog(fb.getId(), ffb, AppContext.currentUserId(), new Date(), Enums.FormLogOperateType.INSERT.getKey(), ffclist, null, masterDataMap.get(fieldName),masterDataMap.get("id"));
				}else{
					List<FormDataSubBean> frontSubDataList = frontSubDataMapList.get(names[0]);
					if(null != frontSubDataList){
						for(int k =0;k<frontSubDataList.size();k++){
							FormDataSubBean fdb = frontSubDataList.get(k);
							Map<String, Object> dataMap = fdb.getRowData();
							// Fields form the outer loop and rows the inner one, so the new-row
							// header repeats per field. Two logged fields over a two-row table
							// yield four headers: row 1, row 2, row 1, row 2.
							sb.append(FormLogUtil.getLogForNewSlave(String.valueOf(k+1))).append(FormLogUtil.getLogForNeworModify(fb,ffb, null, dataMap.get(fieldName),true));
							mergeFormFieldLog(fb.getId(), ffb, AppContext.currentUserId(), new Date(), Enums.FormLogOperateType.INSERT.getKey(), ffclist, null, dataMap.get(fieldName),masterDataMap.get("id"));
						}
					}
				}
			}
		}
		formFieldChangeLogDao.saveorupdateAll(ffclist);
		return sb.toString();
	}

	/**
	 * Adds a change entry to ffclist only when the field's input type or final input type is
	 * select or radio. Other fields, and a null field, add nothing. The old and new values are
	 * stored as strings.
	 */
	private void mergeFormFieldLog(Long formId,FormFieldBean ffb,Long userId, Date date, int operateType, List<FormFieldChangeLog> ffclist, Object valueOld, Object valueNew, Object formMainId) throws BusinessException {
		FormFieldChangeLog ffcl = new FormFieldChangeLog();
		if(ffb !=null && (ffb.getInputType().equals(FormFieldComBean.FormFieldComEnum.SELECT.getKey())
				|| ffb.getInputType().equals(FormFieldComBean.FormFieldComEnum.RADIO.getKey())
				|| ffb.getFinalInputType().equals(FormFieldComBean.FormFieldComEnum.RADIO.getKey())
				|| ffb.getFinalInputType().equals(FormFieldComBean.FormFieldComEnum.SELECT.getKey()))){
			// Every entry gets a newly generated id, so each call adds a separate row when the
			// batch is saved.
			ffcl.setId(UUIDLong.longUUID());
			ffcl.setFormId(formId);
			ffcl.setFieldId(ffb.getId());
			ffcl.setFieldName(ffb.getName());
			ffcl.setFieldType(ffb.getFieldType());
			ffcl.setInputType(ffb.getInputType());
			ffcl.setFieldDisplay(ffb.getDisplay());
			ffcl.setOperateType(operateType);
			ffcl.setCreateDate(date);
			ffcl.setOperator(userId);
			// Null values stay null rather than becoming the text "null".
			ffcl.setFieldValueNew(valueNew == null?null:valueNew.toString());
			ffcl.setFieldValueOld(valueOld == null?null:valueOld.toString());
			// The master id is parsed from its string form, so formMainId must print as a whole
			// number or parseLong throws.
			ffcl.setFormmainId(formMainId == null?null:Long.valueOf(Long.parseLong(formMainId.toString())));
			ffclist.add(ffcl);
		}
	}
	
	/**
	 * Getters and setters for the collaborators used by the methods above.
	 */
	public FormLogDao getFormLogDao() {
		return formLogDao;
	}

	public void setFormLogDao(FormLogDao formLogDao) {
		this.formLogDao = formLogDao;
	}

	public FormManager getFormManager() {
		return formManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
	
	public FormDataDAO getFormDataDAO() {
		return formDataDAO;
	}

	public void setFormDataDAO(FormDataDAO formDataDAO) {
		this.formDataDAO = formDataDAO;
	}

    /**
     * Setting this DAO is required before getLogs can save the collected field change entries.
     */
    public FormFieldChangeLogDao getFormFieldChangeLogDao() {
        return formFieldChangeLogDao;
    }

    public void setFormFieldChangeLogDao(FormFieldChangeLogDao formFieldChangeLogDao) {
        this.formFieldChangeLogDao = formFieldChangeLogDao;
    }
}
