/*
 * Keeps a process-wide registry of custom form control extensions, gathered from every
 * FormFieldCustomExtendDesignManager bean in the application context and keyed by each extension's
 * key. Both public lookups call init first, so the registry is built on first use and is not
 * rebuilt afterwards. getExtendBean hands out clone() results of entries, while getAllExtendBeans
 * exposes the cached map itself.
 */
package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.form.bean.FormFieldExtendBean;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormFieldCustomExtendUtil{

	private static final Log LOGGER = LogFactory.getLog(FormFieldCustomExtendUtil.class);

	/**
     * 缓存所有可用的自定义控件扩展
     */
    @SuppressWarnings("rawtypes")
	private static Map<String, FormFieldExtendBean> canUseCustomExtend = null;
	
	/**
	 * Synchronized so that concurrent first callers build the map only once. The map is filled in
	 * a local variable and assigned only at the end, so the field stays null until scanning
	 * finishes. Managers that return a null bean are skipped.
	 */
	public static synchronized void init() {
		if (canUseCustomExtend == null) {
			Map<String, FormFieldExtendBean> built = new HashMap<String, FormFieldExtendBean>();
			//查找用户扩展的控件
			Map<String, FormFieldCustomExtendDesignManager> allExtend = AppContext.getBeansOfType(FormFieldCustomExtendDesignManager.class);
			if(MapUtils.isNotEmpty(allExtend)){
	            FormFieldExtendBean extend = null;
	            for (Map.Entry<String, FormFieldCustomExtendDesignManager> entry : allExtend.entrySet()) {
	            	FormFieldCustomExtendDesignManager manager = entry.getValue();
					extend = manager.getFormFieldExtendBean();
					if(extend != null){
						// The manager is attached before the duplicate check, so even a rejected
						// duplicate bean carries its manager.
						extend.setCustomManager(manager);
						// The first bean seen for a key wins, and later ones with the same key are
						// only logged with both class names. Which bean comes first depends on the
						// iteration order of the map returned by AppContext.
						if (built.containsKey(extend.getKey())) {
							LOGGER.error("表单自定义控件存在重复的唯一标识ID:" + extend.getKey() + "  请检查相关类:" + extend.getClassName() + " 和  " + built.get(extend.getKey()).getClassName());  
						} else {
							built.put(extend.getKey(), extend);
						} 
					}
		        }
			}
			canUseCustomExtend = built;
		}
	}
	
	/**
	 * 获取自定义控件扩展
	 * @param key
	 * @return
	 */
	public static FormFieldExtendBean getExtendBean(String key){
		init();
		FormFieldExtendBean field = null;
		try {
			field = canUseCustomExtend.get(key);
			if(field == null) {
				LOGGER.error("找不到自定义控件：" + key + "，确认其已配置成功!");
			}else {
				// A missing key logs and returns null. If clone() throws, the exception is logged
				// and the variable still holds the cached instance, so that instance itself is
				// returned.
				field = (FormFieldExtendBean)field.clone();
			}
		} catch (CloneNotSupportedException e) {
			LOGGER.error("克隆对象失败：" + key, e);
		}
		return field;
	}
	
	/**
     * 获取所有自定义字段的扩展数据
     * @return
     */
    @SuppressWarnings("rawtypes")
	public static Map<String, FormFieldExtendBean> getAllExtendBeans(){
        init();
        // This is the cached map itself, holding the registered instances rather than clones.
        return canUseCustomExtend;
    }
}
