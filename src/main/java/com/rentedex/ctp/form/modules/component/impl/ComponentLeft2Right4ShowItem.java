/*
 * Supplies the "showItem" field and system-variable lists. filterFieldList reads "extParams" from
 * the current thread's context at call time, so it must be set on the same thread before the call.
 * When it is "true", the fields are filtered with this class's own filter plus image filtering;
 * otherwise the base class's filter is used. System variables are a fixed list.
 */
package com.rentedex.ctp.form.modules.component.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.component.Left2RightFilterVO;
import com.rentedex.ctp.form.modules.component.Left2RightVO;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class ComponentLeft2Right4ShowItem extends SimpleLeft2RightImpl {

	@Override
	public String getName() {
		return "showItem";
	}

	@Override
	public List<Left2RightVO> filterFieldList(FormBean formBean) throws BusinessException {
		// Only the exact string "true" turns on image filtering; a missing or other value uses the
		// base filter.
		String extParams=AppContext.getThreadContext("extParams")==null?"":String.valueOf(AppContext.getThreadContext("extParams")) ;
		// extParams为true时同时过滤图片字段
		if(Strings.isNotBlank(extParams) && "true".equals(extParams)){
			// getFilterVO here builds a new object, so setting the image flag leaves the filter
			// cached in Left2RightUtil unchanged.
			Left2RightFilterVO filterVo = this.getFilterVO();
			filterVo.setFilterImage(true);
			List<FormFieldBean> fieldBeans = Left2RightUtil.filterFormFieldBean(formBean, filterVo);
			// Passing true builds each view object with its table name, so same-named master and
			// sub-table fields stay distinguishable.
			return Left2RightUtil.convertFields2Vos(fieldBeans, true);
		}else{
			return super.filterFieldList(formBean);
		}
	}
	
	@Override
	public Left2RightFilterVO getFilterVO() {
		// Builds a new object on every call, so callers may change it without affecting other
		// callers.
		return new Left2RightFilterVO(true,
				true,
				true,
				true,
				true,
				true,
				true,
				true,
				false); // 子表不过滤
	}
	
	@Override
	public List<Left2RightVO> filterSystemVarList(FormBean formBean) {
		// Returns three entries in a fixed order: creator, create date, modify date. All are tied
		// to the master table's name and none are filtered.
		List<Left2RightVO> result = new ArrayList<Left2RightVO>();
		result.add(new Left2RightVO(FormulaEnums.SystemDataField.creator,formBean.getMasterTableBean().getTableName()));
		result.add(new Left2RightVO(FormulaEnums.SystemDataField.createDate,formBean.getMasterTableBean().getTableName()));
		result.add(new Left2RightVO(FormulaEnums.SystemDataField.modify_date,formBean.getMasterTableBean().getTableName()));
		return result;
	}
}
