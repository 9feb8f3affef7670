/*
 * A component identified as "batchUpdate" with sort value 1. Its field list comes from
 * FormBindDesignManager.getBathUpdateFields, and each field is wrapped with a table-name prefix.
 * System variables come unchanged from SimpleLeft2RightImpl.
 */
package com.rentedex.ctp.form.modules.component.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.bind.FormBindDesignManager;
import com.rentedex.ctp.form.modules.component.Left2RightVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

public class ComponentLeft2Right4BatchUpdate extends SimpleLeft2RightImpl {

	private static final Log LOGGER = CtpLogFactory.getLog(ComponentLeft2Right4BatchUpdate.class);
	
	/**
	 * This field is filled only through setFormBindDesignManager. filterFieldList dereferences it
	 * directly, so the setter must run before the first call.
	 */
	private FormBindDesignManager formBindDesignManager;
	
	@Override
	public String getName() {
		return "batchUpdate";
	}
	
	@Override
	public Integer getSort() {
		return 1;
	}

	@Override
	public List<Left2RightVO> filterFieldList(FormBean formBean)
			throws BusinessException {
		List<FormFieldBean> list = formBindDesignManager.getBathUpdateFields(formBean);
		List<Left2RightVO> vos = new ArrayList<Left2RightVO>();
		for(FormFieldBean fieldBean : list){
			// Passing true prefixes each value with the owner table name, so a field F in table T
			// gets the value "T.F".
			Left2RightVO vo = new Left2RightVO(fieldBean,true);
			vos.add(vo);
		}
		return vos;
	}

	@Override
	public List<Left2RightVO> filterSystemVarList(FormBean formBean) {
		return super.filterSystemVarList(formBean);
	}

	public void setFormBindDesignManager(FormBindDesignManager formBindDesignManager) {
		this.formBindDesignManager = formBindDesignManager;
	}

}
