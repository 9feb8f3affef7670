/*
 * The portal component narrows its field and system-variable lists to those named in a form bind's
 * show-field list. Both entry points fetch that list through the bind auth bean keyed by queryId,
 * then keep only the candidates whose value equals a show-field name. Form-field candidates come
 * from SimpleLeft2RightImpl.filterFieldList; system-variable candidates are a fixed trio of
 * creator, create date and modify date on the master table. If there is no auth bean or no
 * show-field list, both methods return an empty list.
 */
package com.rentedex.ctp.form.modules.component.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.component.Left2RightVO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComponentLeft2Right4Portal extends SimpleLeft2RightImpl {
	
	@Override
	public String getName() {
		return "portal";
	}
	
	@Override
	public List<Left2RightVO> filterFieldList4Portal(FormBean formBean,Long queryId)	throws BusinessException{
		List<SimpleObjectBean> showFields=getShowFields(formBean, queryId);
		return getFields4Portal(formBean, showFields);
	}
	
	@Override
	public List<Left2RightVO> filterSystemVarList4Portal(FormBean formBean,Long queryId)throws BusinessException {
		List<SimpleObjectBean> showFields=getShowFields(formBean, queryId);
		return getSysFields4Portal(formBean, showFields);
	}
	
	private FormFieldBean findFormFieldBean(FormBean formBean, String fieldName){
		// Drops everything up to and including the first dot, so "T.F" is looked up as "F". The
		// true argument is passed straight to getFieldBeanByName.
		if (fieldName.contains(".")) {
			fieldName = fieldName.substring(fieldName.indexOf(".") + 1);
		}
		return formBean.getFieldBeanByName(fieldName, true);
	}
	
	//获取显示的字段列表
	private List<SimpleObjectBean> getShowFields(FormBean formBean,Long queryId)throws BusinessException {
		//门户字段集
		List<SimpleObjectBean> showFields = null;
		// queryId is converted to a string key, so a null queryId becomes the key "null".
		FormBindAuthBean bindAuthBean = formBean.getBind().getFormBindAuthBean(String.valueOf(queryId));
		if (bindAuthBean != null) {
		    showFields = bindAuthBean.getShowFieldList();
		}
		if(null!=showFields) {
		    Iterator<SimpleObjectBean> showField = showFields.iterator();
		    while(showField.hasNext()) {
		    	SimpleObjectBean sob = showField.next();
		        findFormFieldBean(formBean, sob.getName());
		     }
		 }
		return showFields;
	}
	
	private List<Left2RightVO> getFields4Portal(FormBean formBean, List<SimpleObjectBean> showFields)throws BusinessException {
		// The candidates are the parent's full field list. Each candidate's value must equal a
		// show-field name exactly, including any table prefix.
		List<Left2RightVO> allFields = super.filterFieldList(formBean);
		return getRightFileds(allFields, showFields);
	}
	
	private List<Left2RightVO> getSysFields4Portal(FormBean formBean,List<SimpleObjectBean> showFields){
		List<Left2RightVO> result=new ArrayList<Left2RightVO>();
		result.add(new Left2RightVO(FormulaEnums.SystemDataField.creator,formBean.getMasterTableBean().getTableName()));
		result.add(new Left2RightVO(FormulaEnums.SystemDataField.createDate,formBean.getMasterTableBean().getTableName()));
		result.add(new Left2RightVO(FormulaEnums.SystemDataField.modify_date,formBean.getMasterTableBean().getTableName()));
		return getRightFileds(result,showFields);
	}
	
	/**
	 * The result follows the order of outLists, not of inLists, and each entry is matched to the
	 * first show field with the same name. Matched VOs are renamed in place, so the objects in the
	 * input list change as well.
	 */
	private List<Left2RightVO> getRightFileds(List<Left2RightVO> outLists,List<SimpleObjectBean> inLists){
		List<Left2RightVO> retList=new ArrayList<Left2RightVO>();
		if(inLists==null){
			return retList;
		}
		for(Left2RightVO out:outLists){
			for(SimpleObjectBean in:inLists){
				if(in.getName().equals(out.getValue())){
					String inValue=in.getValue();
					// If '(' comes after position 0 and before ')', the label becomes the text
					// between the first parenthesis pair, so "Total(Amount)" becomes "Amount".
					// Otherwise, including when the value starts with '(', the whole value is used
					// as the label.
					int fIndex=inValue.indexOf("(");
					int lIndex=inValue.indexOf(")");
					if(fIndex>0 && lIndex>0 && fIndex<lIndex){
						inValue=inValue.substring(fIndex+1, lIndex);
					   }
					out.setName(inValue);
					retList.add(out);
					break;
				  }
			  }
		   }
		return retList;
	}

}
