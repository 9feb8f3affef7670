/*
 * Builds the field list for the component "exceltemplate" (sort 2). It uses the same eleven
 * component keys as the sub-table template but calls the six-argument FieldFilterParamVO
 * constructor. Every returned field is kept, master and sub-table alike, and each is wrapped
 * without a table prefix.
 */
package com.rentedex.ctp.form.modules.component.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.modules.component.ComponentManager;
import com.rentedex.ctp.form.modules.component.Left2RightVO;
import com.rentedex.ctp.form.vo.FieldFilterParamVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

public class ComponentLeft2Right4ExcelTemplate extends SimpleLeft2RightImpl {
	
	private static final Log LOGGER = CtpLogFactory.getLog(ComponentLeft2Right4ExcelTemplate.class);
	
	/**
	 * Filled only by setComponentManager. filterFieldList calls it directly, so it must be
	 * injected before use.
	 */
	private ComponentManager componentManager;

	@Override
	public String getName() {
		return "exceltemplate";
	}
	
	@Override
	public Integer getSort() {
		return 2;
	}
	
	@Override
	public List<Left2RightVO> filterFieldList(FormBean formBean)
			throws BusinessException {
		List<String> comEnums = new ArrayList<String>();
		comEnums.add(FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey());
		comEnums.add(FormFieldComBean.FormFieldComEnum.EXTEND_DOCUMENT.getKey());
		comEnums.add(FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey());
		comEnums.add(FormFieldComBean.FormFieldComEnum.EXTEND_EXCHANGETASK.getKey());
		comEnums.add(FormFieldComBean.FormFieldComEnum.EXTEND_QUERYTASK.getKey());
		comEnums.add(FormFieldComBean.FormFieldComEnum.HANDWRITE.getKey());
		comEnums.add(FormFieldComBean.FormFieldComEnum.MAP_LOCATE.getKey());
		comEnums.add(FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey());
		comEnums.add(FormFieldComBean.FormFieldComEnum.MAP_PHOTO.getKey());
		comEnums.add(FormFieldComBean.FormFieldComEnum.LINE_NUMBER.getKey());
		comEnums.add(FormFieldComBean.FormFieldComEnum.BARCODE.getKey());
		// The extra trailing false is the only difference from the sub-table template's call; what
		// it controls is defined by FieldFilterParamVO.
		FieldFilterParamVO paramVO = new FieldFilterParamVO(formBean,null,comEnums,false,false,false);
        List<FormFieldBean> fieldBeans = componentManager.filterFormFieldBean(paramVO);
        List<Left2RightVO> vos = new ArrayList<Left2RightVO>();
    	for(FormFieldBean fieldBean : fieldBeans){
    		// There is no master-field check here, so the result mixes master and sub-table fields
    		// in the order filterFormFieldBean returns them. Each value is the bare field name.
    		Left2RightVO vo = new Left2RightVO(fieldBean,false);
    		vos.add(vo);
    	}
		return vos;
	}

	public void setComponentManager(ComponentManager componentManager) {
		this.componentManager = componentManager;
	}

}
