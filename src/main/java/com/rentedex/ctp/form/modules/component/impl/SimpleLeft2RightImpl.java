/*
 * Base implementation named "base": its field list goes through the registry's filter VO for its
 * name, its other lists are empty, and its sort is -1. Subclasses that override getName, such as
 * the portal mobile one, reuse filterFieldList with the filter VO registered under their own name.
 */
package com.rentedex.ctp.form.modules.component.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.component.ComponentLeft2Right;
import com.rentedex.ctp.form.modules.component.Left2RightFilterVO;
import com.rentedex.ctp.form.modules.component.Left2RightVO;

import java.util.ArrayList;
import java.util.List;

public class SimpleLeft2RightImpl implements ComponentLeft2Right {
	
	@Override
	public String getName() {
		return "base";
	}

	@Override
	public List<Left2RightVO> filterFieldList(FormBean formBean) throws BusinessException {
		// getName resolves to the subclass's name, so the cached filter VO is the one registered
		// for it; true keeps the table name on each VO.
		List<FormFieldBean> fieldBeans = Left2RightUtil.filterFormFieldBean(formBean, Left2RightUtil.getFilterVO(this.getName()));
		return Left2RightUtil.convertFields2Vos(fieldBeans, true);
	}
	
	@Override
	public List<Left2RightVO> filterSystemVarList(FormBean formBean){
		return new ArrayList<Left2RightVO>();
	}

	@Override
	public Integer getSort() {
		return -1;
	}
	@Override
	public Left2RightFilterVO getFilterVO() {
		// A default VO; Left2RightUtil caches it once at init for each registered name whose bean
		// does not override this method.
		return new Left2RightFilterVO();
	}
	@Override
	public List<Left2RightVO> filterFieldList4Portal(FormBean formBean,Long queryId) throws BusinessException {
		return new ArrayList<Left2RightVO>();
	}

	@Override
	public List<Left2RightVO> filterSystemVarList4Portal(FormBean formBean,Long queryId) throws BusinessException {
		return new ArrayList<Left2RightVO>();
	}
}
