/*
 * Creates the content renderer for a form type by reflection, from an injected map of type to a
 * three-entry configuration array. The map must be set through the setter before any lookup. An
 * unknown type is raised directly as BusinessException, while load, construction or cast failures
 * are logged first and then wrapped.
 */
package com.rentedex.ctp.form.formcontent;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.apache.commons.logging.Log;

public class FormContentManager {
	
	private static final Log logger = CtpLogFactory.getLog(FormContentManager.class);
	/**
	 *  存放所有表单映射的 Map 
	 * 	key = type(表单类型) value = [0~2]
	 * 	0:类型
	 * 	1:模版路径（需要模版则不为空）
	 * 	2:实现类名
	 */
	private Map<String,String[]> formContentHandle;	
	
	public IFormContent getFormContentManager(String type) throws BusinessException {
		// Only a null lookup gives the missing-config error; an array shorter than three entries
		// fails on the index reads below, which sit outside the try.
		String[] handles = formContentHandle.get(type);
		if (handles==null) {
			throw new BusinessException("formContent Config not exist!"+type);
		}
		String styleType = handles[0];
		String templateFile = handles[1];
		String className = handles[2];
		// A new instance is made on every call; nothing is cached.
		IFormContent formContent=null;
		Object o = null;
		try {
			Class<?> c=Class.forName(className);
			// Style types "3" and "4" match VIEW_TEMPLATE_PC and VIEW_TEMPLATE_PHONE and need a
			// public constructor taking the template path, so {"3", path, name} yields new
			// name(path).
			if (styleType.equals("3")||styleType.equals("4")) {			
				Constructor<?> con = c.getConstructor(new Class<?>[]{String.class});
				o = con.newInstance(new Object[]{templateFile});	
			}else {
				o = c.newInstance();
			}			
			formContent = (IFormContent)o;
		} catch (Exception e) {
			logger.error("formContent error!",e);
			throw new BusinessException("formContent error!",e);
		}
		return formContent;
	}


	public Map<String, String[]> getFormContentHandle() {
		return formContentHandle;
	}

	public void setFormContentHandle(Map<String, String[]> formContentHandle) {
		this.formContentHandle = formContentHandle;
	}

	
	
	
}
