/*
 * Builds the field list for the component "exportRepeatTableTemplate" (sort 5). It passes the form
 * and a fixed set of component keys to ComponentManager.filterFormFieldBean, then keeps only the
 * non-master fields and wraps each one without a table prefix. System variables and filter
 * settings are inherited unchanged from SimpleLeft2RightImpl.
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

public class ComponentLeft2Right4ExcelSubTableTemplate extends SimpleLeft2RightImpl {
	
	private static final Log LOGGER = CtpLogFactory.getLog(ComponentLeft2Right4ExcelSubTableTemplate.class);
	
	private ComponentManager componentManager;

	@Override
	public String getName() {
		return "exportRepeatTableTemplate";
	}
	
	@Override
	public Integer getSort() {
		return 5;
	}
	
	@Override
	public List<Left2RightVO> filterFieldList(FormBean formBean)
			throws BusinessException {
		// These are the keys of eleven component kinds, handed to FieldFilterParamVO. How they
		// affect the result is decided inside filterFormFieldBean.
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
		// Uses the five-argument FieldFilterParamVO constructor (the form, null, the keys and two
		// false flags). ComponentLeft2Right4ExcelTemplate instead passes one more trailing false.
		FieldFilterParamVO paramVO = new FieldFilterParamVO(formBean,null,comEnums,false,false);
        List<FormFieldBean> fieldBeans = componentManager.filterFormFieldBean(paramVO);
        List<Left2RightVO> vos = new ArrayList<Left2RightVO>();
    	for(FormFieldBean fieldBean : fieldBeans){
    		// Master-table fields are skipped, so only sub-table fields remain, in the order
    		// filterFormFieldBean returned them.
    		if(fieldBean.isMasterField()){
    			continue;
    		}
    		// Passing false keeps the value as the bare field name; the VO still records the owner
    		// table and its index.
    		Left2RightVO vo = new Left2RightVO(fieldBean,false);
    		vos.add(vo);
    	}
		return vos;
	}

	public void setComponentManager(ComponentManager componentManager) {
		this.componentManager = componentManager;
	}

}
