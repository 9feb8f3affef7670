/*
 * Validates the metadata that a concrete subclass supplies through its abstract getters and, if
 * every check passes, copies it into a FormFieldExtendBean. A failed check logs an error naming
 * the subclass and yields null instead of throwing. The display name goes through a resource
 * lookup and falls back to the raw value.
 */
package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormFieldExtendBean;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 表单自定义控件的抽象基类，由第三方实现
 */
public abstract class FormFieldCustomExtendDesignManager {
	
	/**
	 * Static, so all subclasses share it; messages name the concrete subclass through getClass().
	 */
	private static final Log LOGGER = LogFactory.getLog(FormFieldCustomExtendDesignManager.class);
	
	/**
	 * 控件唯一标识
	 */
	public abstract String getId();
	
	/**
	 * 控件名称
	 * 可以是国际化资源key
	 */
	public abstract String getName();
	
	/**
	 * 图标文件相对路径
	 */
	public abstract String getImage();
	
	/**
	 * js文件相对路径
	 */
	public abstract String getJsFileURL();
	
	/**
	 * 弹出窗口onclick事件
	 */
	public abstract String getOnClickEvent();
	
	/**
	 * 显示域格式化类型
	 */
	public abstract String getValueType();
	
	/**
	 * 弹出窗口高度（1~9999）
	 */
	public abstract int getWindowHeight();
	
	/**
	 * 弹出窗口宽度（1~9999）
	 */
	public abstract int getWindowWidth();
	
	/**
	 * 顺序号
	 */
	public abstract int getSort();
	
	/**
	 * 返回Form显示字段对象，校验不通过时返回null
	 */
	public FormFieldExtendBean getFormFieldExtendBean(){
		// Each hook is read once up front, so the checks and the bean use the same values;
		// getValueType is only read after validation passes.
		String id = this.getId();
		String name = this.getName();
		String image = this.getImage();
		String jsFileURL = this.getJsFileURL();
		String onClickEvent = this.getOnClickEvent();
		int windowHeight = this.getWindowHeight();
		int windowWidth = this.getWindowWidth();
		int sort = this.getSort();
		String className = this.getClass().getName();
		// Checks stop at the first failure; blank covers null, empty and whitespace-only strings.
		// onClickEvent, valueType and sort are not checked.
		if(StringUtils.isBlank(id)){
			LOGGER.error("表单自定义控件无效：第三方实现类[" + className + "]的getId()不能返回空值!");
			return null;
		}
		if(StringUtils.isBlank(name)){
			LOGGER.error("表单自定义控件无效：第三方实现类[" + className + "]的getName()不能返回空值!");
			return null;
		}
		if(StringUtils.isBlank(image)){
			LOGGER.error("表单自定义控件无效：第三方实现类[" + className + "]的getImage()不能返回空值!");
			return null;
		}
		if(StringUtils.isBlank(jsFileURL)){
			LOGGER.error("表单自定义控件无效：第三方实现类[" + className + "]的getJsFileURL()不能返回空值!");
			return null;
		}
		// Bounds are inclusive: 1 and 9999 pass, 0 and 10000 return null.
		if(windowHeight<1 || windowHeight>9999){
			LOGGER.error("表单自定义控件无效：第三方实现类[" + className + "]的windowHeight()返回值必须在1~9999之间!");
			return null;
		}
		if(windowWidth<1 || windowWidth>9999){
			LOGGER.error("表单自定义控件无效：第三方实现类[" + className + "]的windowWidth()返回值必须在1~9999之间!");
			return null;
		}
		FormFieldExtendBean field = new FormFieldExtendBean();
		field.setKey(id);
		field.setClassName(this.getClass().getName());
		field.setName(ResourceUtil.getString(name));//如果不是国际化资源，直接使用原名称
		// The raw name is used only when the lookup result is blank.
		if(StringUtils.isBlank(field.getName())){
			field.setName(name);
		}
		field.setImage(image);
		field.setJsFileURL(jsFileURL);
		field.setOnClickEvent(onClickEvent);
		String valueType = this.getValueType();
		// A blank value type defaults to "text".
		field.setValueType(StringUtils.isBlank(valueType) ? "text" : valueType);
		field.setWindowHeight(windowHeight);
		field.setWindowWidth(windowWidth);
		field.setSort(sort);
		return field;
	}
	
}
