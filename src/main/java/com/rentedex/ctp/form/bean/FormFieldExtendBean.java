/*
 * Holds the definition of a form-field extension: key, class name, name, image, script file and
 * click handler, popup window size, sort order and a parameter string, plus an optional custom
 * design manager. toJSON writes the plain settings, getName treats the stored name as a resource
 * key and returns its localised text, and clone copies the bean through BasePO while keeping the
 * same id.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.form.modules.engin.field.FormFieldCustomExtendDesignManager;

public class FormFieldExtendBean extends BasePO {
	private static final long serialVersionUID = 628994496956743888L;
	private String key;

	private String className;// 系统扩展类用

	private String name;
	private String image;
	private String jsFileURL;
	private String onClickEvent;
	private String valueType;// 系统合并类型

	/**
	 * Popup size for the extension; height and width both stay 0 until set.
	 */
	private int windowHeight; // 定义mvc扩展的窗口高度和宽度
	private int windowWidth;
	private int sort;

	private String extendParam;// 扩展组件参数

	/*
	 * 自定义扩展的设计管理器
	 */
	private FormFieldCustomExtendDesignManager customManager;

	public FormFieldCustomExtendDesignManager getCustomManager() {
		return customManager;
	}

	public void setCustomManager(FormFieldCustomExtendDesignManager customManager) {
		this.customManager = customManager;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		FormFieldExtendBean tempBean = (FormFieldExtendBean)super.clone();
		// The id is set again on the copy so that it carries this bean's id.
		tempBean.setId(this.id);
		return tempBean;
	}

	@Override
	public String toJSON() {
		// customManager is not written; windowHeight, windowWidth and sort go in as numbers, and
		// the other settings as strings.
		DataContainer dc = new DataContainer();
		dc.put("key", this.key);
		dc.put("className", this.className);
		dc.put("name", this.name);
		dc.put("image", this.image);
		dc.put("jsFileURL", this.jsFileURL);
		dc.put("onClickEvent", this.onClickEvent);
		dc.put("valueType", this.valueType);
		dc.put("windowHeight", windowHeight);
		dc.put("windowWidth", windowWidth);
		dc.put("sort", sort);
		dc.put("extendParam", extendParam);
		return dc.getJson();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		// toJSON writes the raw stored name, while this getter returns the text that ResourceUtil
		// resolves for it.
		return ResourceUtil.getString(name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getJsFileURL() {
		return jsFileURL;
	}

	public void setJsFileURL(String jsFileURL) {
		this.jsFileURL = jsFileURL;
	}

	public String getOnClickEvent() {
		return onClickEvent;
	}

	public void setOnClickEvent(String onClickEvent) {
		this.onClickEvent = onClickEvent;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public int getWindowHeight() {
		return windowHeight;
	}

	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}

	public int getWindowWidth() {
		return windowWidth;
	}

	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getExtendParam() {
		return extendParam;
	}

	public void setExtendParam(String extendParam) {
		this.extendParam = extendParam;
	}
}
