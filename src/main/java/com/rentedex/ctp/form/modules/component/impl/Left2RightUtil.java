/*
 * Keeps a lazily built registry of ComponentLeft2Right beans, keyed by each bean's getName, and
 * applies a filter VO to form fields. get and getFilterVO fill both static maps on first use.
 * filterFormFieldBean drops the field kinds the filter excludes, and convertFields2Vos wraps the
 * remaining fields as view objects.
 */
package com.rentedex.ctp.form.modules.component.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldExtendBean;
import com.rentedex.ctp.form.modules.component.ComponentLeft2Right;
import com.rentedex.ctp.form.modules.component.Left2RightFilterVO;
import com.rentedex.ctp.form.modules.component.Left2RightVO;
import com.rentedex.ctp.form.modules.engin.field.FormFieldCustomExtendDesignManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class Left2RightUtil {
	private final static Log LOGGER = CtpLogFactory.getLog(Left2RightUtil.class);
	/**
	 * Both maps are filled together in init; filterVOMap holds the VO each bean returned once at
	 * init, not a fresh one per lookup.
	 */
	private static Map<String, ComponentLeft2Right> left2RightMap = new HashMap<String, ComponentLeft2Right>();
	private static Map<String, Left2RightFilterVO> filterVOMap = new HashMap<String, Left2RightFilterVO>();

	private static synchronized void init() {
		// A non-empty map means the beans are already loaded, and synchronized makes concurrent
		// first calls fill the maps only once. If no beans are found, the map stays empty and the
		// load repeats on each call.
		if(!left2RightMap.isEmpty()) return;
		
		Map<String, ComponentLeft2Right> springMap = AppContext.getBeansOfType(ComponentLeft2Right.class);
		for (Map.Entry<String, ComponentLeft2Right> entry : springMap.entrySet()) {
			// Beans that share a name overwrite one another, so the last one visited wins.
			left2RightMap.put(entry.getValue().getName(), entry.getValue());
			filterVOMap.put(entry.getValue().getName(), entry.getValue().getFilterVO());
		}
	}
	
	public static ComponentLeft2Right get(String name) {
		init();
		return left2RightMap.get(name);
	}
	public static Left2RightFilterVO getFilterVO(String name) {
		init();
		return filterVOMap.get(name);
	}
	
	public static List<FormFieldBean> filterFormFieldBean(FormBean formBean, Left2RightFilterVO filterVO) throws BusinessException{
		return filterFormFieldBean(formBean.getAllFieldBeans(),filterVO);
	}
	/**
	 * Filters in input order; each field runs through the checks below, and the first rule that
	 * applies either skips it or keeps it.
	 */
	public static List<FormFieldBean> filterFormFieldBean(List<FormFieldBean> fieldBeans, Left2RightFilterVO filterVO) throws BusinessException {
		List<FormFieldBean> results = new ArrayList<FormFieldBean>();
		if (Strings.isNotEmpty(fieldBeans)) {
			for (FormFieldBean fieldBean : fieldBeans) {
				if (filterVO.isFilterTextArea() 
						&& Enums.FieldType.LONGTEXT.getKey().equalsIgnoreCase(fieldBean.getFieldType())) {
					continue;
				}

				FormFieldComBean.FormFieldComEnum comEnum = fieldBean.getInputTypeEnum();

				// Outward-write fields are judged by the control type they carry, so the checks
				// below see the underlying control.
				if(comEnum == FormFieldComBean.FormFieldComEnum.OUTWRITE){
					comEnum = fieldBean.getOutwriteFieldInputType();
				}

				// With filterAttr set, attachments are dropped, except image extension fields,
				// which stay unless filterImage is also set; handwriting fields are dropped when
				// filterHW is set.
				if((filterVO.isFilterAttr() && (fieldBean.isAttachment(true,true) 
						&& (!comEnum.getKey().equals(FormFieldComBean.FormFieldComEnum.EXTEND_IMAGE.getKey()) || filterVO.isFilterImage())))
					|| (filterVO.isFilterHW() && comEnum == FormFieldComBean.FormFieldComEnum.HANDWRITE)) {
					continue;
				}

				// A custom control is kept only if its extension and design manager exist and say
				// it shows in a list. Adding it here means it skips the location check.
				if(filterVO.isFilterCustom() && comEnum == FormFieldComBean.FormFieldComEnum.CUSTOM_CONTROL) {
					//自定义控件仅在需要列表显示时保留
					FormFieldExtendBean tempExtendBean = fieldBean.getFormFieldExtend();
					if (null == tempExtendBean)
						continue;
					FormFieldCustomExtendDesignManager manager = tempExtendBean.getCustomManager();
					if (null == manager || !manager.needShowInList()) {
						continue;
					} else {
						results.add(fieldBean);
						continue;
					}
				}

 				// Location controls are dropped, except map locate when isNotFilterMapLocate is
 				// set.
 				if (filterVO.isFilterLbs() && comEnum.isLbs()) {
					if(filterVO.isNotFilterMapLocate() && comEnum == FormFieldComBean.FormFieldComEnum.MAP_LOCATE) {
						//保留地图定位
						results.add(fieldBean);
					}
					continue;
				}
				
				results.add(fieldBean);
			}
		}	

		return results;
	}
	
	/**
	 * Produces one VO per field in the same order, passing needTableName to each.
	 */
	public static List<Left2RightVO> convertFields2Vos(List<FormFieldBean> fieldBeans, boolean needTableName) {
		List<Left2RightVO> vos = new ArrayList<Left2RightVO>();
		Left2RightVO vo;
		for(FormFieldBean fieldBean : fieldBeans){  
			vo = new Left2RightVO(fieldBean, needTableName);
			vos.add(vo);
		}
		return vos;
	}
}
