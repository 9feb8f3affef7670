/*
 * Builds the field lists a mobile portal query may show, registered under the name "portalMobile".
 * Both portal methods first read the show-field list bound to the query id. They then keep only
 * the candidates whose value matches a shown name: form fields come from the inherited
 * filterFieldList, and system fields are a fixed set on the master table. When no show list is
 * bound, both return an empty list.
 */
package com.rentedex.ctp.form.modules.component.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean4Phone;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.component.Left2RightVO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComponentLeft2Right4PortalMobile extends SimpleLeft2RightImpl{
	@Override
	public String getName() {
		return "portalMobile";
	}
	
	@Override
	public List<Left2RightVO> filterFieldList4Portal(FormBean formBean,Long queryId) throws BusinessException {
		List<SimpleObjectBean> showFields = getShowFields(formBean,queryId);
		return getFields4Portal(formBean,showFields);
	}

	@Override
	public List<Left2RightVO> filterSystemVarList4Portal(FormBean formBean,Long queryId) throws BusinessException {
		List<SimpleObjectBean> showFields = getShowFields(formBean,queryId);
		return getSysFields4Portal(formBean,showFields);
	}
	
	/**
	 * Looks a field up by its bare name: a qualified name such as "sub1.name" is cut after the
	 * first dot to "name", while a master field name without a dot is used as it is.
	 */
	private FormFieldBean findFormFieldBean(FormBean formBean, String fieldName) {

		// 视图配置权限需要区分mastrt_table还是 sub_tableName.fileName
		if (fieldName.contains(".")) { // 子表
			fieldName = fieldName.substring(fieldName.indexOf(".") + 1);
		}

		// 兼容 子表、主表，按不带表名的字段名查找
		FormFieldBean formFieldBean = formBean.getFieldBeanByName(fieldName, true);

		return formFieldBean;
	}
	
	private List<SimpleObjectBean> getShowFields(FormBean formBean,Long queryId) throws BusinessException{
		List<SimpleObjectBean> showFields=null;
		// The query id is turned into its string form to key the bound auth settings; when there
		// is no entry, showFields stays null.
		FormBindAuthBean bindAuthBean =  formBean.getBind().getFormBindAuthBean(String.valueOf(queryId));
		if(null!=bindAuthBean){
			// A phone-specific auth block, when present, replaces the general show list.
			FormBindAuthBean4Phone formBindAuthBean4Phone = bindAuthBean.getFormBindAuthBean4Phone();
			if(null==formBindAuthBean4Phone){
				showFields = bindAuthBean.getShowFieldList();
			}else{
				showFields = formBindAuthBean4Phone.getShowFieldList();
			}
		}
		if(null != showFields){
			Iterator<SimpleObjectBean> showField = showFields.iterator();
			while(showField.hasNext()){
				SimpleObjectBean sob = showField.next();
				findFormFieldBean(formBean,sob.getName());	
			}
		}
		return showFields;
	}
	
	private List<Left2RightVO> getFields4Portal(FormBean formBean,List<SimpleObjectBean> showFields) throws BusinessException{
		List<Left2RightVO> allFields = super.filterFieldList(formBean);
		return getRightFileds(allFields,showFields);
	}
	

	private List<Left2RightVO> getSysFields4Portal(FormBean formBean,List<SimpleObjectBean> showFields){
		List<Left2RightVO> result = new ArrayList<Left2RightVO>();
		// creator, createDate and modify_date are all tied to the master table name and are then
		// filtered like form fields.
		result.add(new Left2RightVO(FormulaEnums.SystemDataField.creator,formBean.getMasterTableBean().getTableName()));
		result.add(new Left2RightVO(FormulaEnums.SystemDataField.createDate,formBean.getMasterTableBean().getTableName()));
		result.add(new Left2RightVO(FormulaEnums.SystemDataField.modify_date,formBean.getMasterTableBean().getTableName()));
		return getRightFileds(result,showFields);

	}
	
	/**
	 * Keeps each candidate whose value equals some shown name, in the candidates' order. The break
	 * stops a name listed twice from adding the same candidate twice; for example, candidates
	 * [a,b,c] with shown names [c,a,a] give [a,c].
	 */
	private List<Left2RightVO> getRightFileds(List<Left2RightVO> outLists,List<SimpleObjectBean> inLists){
		List<Left2RightVO> retList = new ArrayList<Left2RightVO>();
		if(null == inLists){
			return retList;
		}
		for (Left2RightVO out : outLists) {
			for(SimpleObjectBean in : inLists){
				if(in.getName().equals(out.getValue())){
					retList.add(out);
					break;
				}
			}
		}
		return retList;
	}

}
