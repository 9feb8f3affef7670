/*
 * Renders a date picker at the end tag by putting the tag's id, format, value and onUpdate
 * attributes into a map and passing it with the name datePicker to TemplateUtil.merge, which
 * returns the text to print. The start tag adds nothing to the parent's behaviour, and the end tag
 * calls release before returning the parent's end-tag result.
 */
package com.rentedex.ctp.common.taglibs;

import com.rentedex.ctp.util.TemplateUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 日期组件。
 * <br/>参数：
 * <br/>&nbsp;&nbsp;&nbsp;- format  日期格式
 * <br/>&nbsp;&nbsp;&nbsp;- value  日期值
 * <br/>&nbsp;&nbsp;&nbsp;- onUpdate  日期更新时的回调
 */
public class DatePickerTag extends BodyTagSupport {

	private static final long serialVersionUID = -1836757123239107097L;
	/**
	 * 标签名称
	 */
	public static final String TAG_NAME = "datePicker";
	/**
	 * 日期格式
	 */
	private String format;
	private String value;
	private String onUpdate;
	
	public DatePickerTag() {
		super();
		this.init();
	}

	/**
	 * 初始化内部属性值
	 */
	public void init() {

	}

	/**
	 * 结束标签方法
	 */
	public int doEndTag() throws JspException {
		try {
			JspWriter out = this.pageContext.getOut();
			//组装参数
			Map data = new HashMap();
			// id is the inherited tag attribute; it is not declared in this class.
			data.put("id", this.id);
			data.put("format", this.format);
			data.put("value", this.value);
			data.put("onUpdate", this.onUpdate);
			//调用工具类进行代码生成
			out.println(TemplateUtil.merge(TAG_NAME, data));
		} catch (Exception e) {
			// Any failure while merging or writing is rethrown as a JspTagException that keeps the
			// original cause.
			throw new JspTagException(e.toString(), e);
		}
		// release runs the empty init and then the parent's release, so it happens after output
		// has been written.
		this.release();
		return super.doEndTag();
	}

	/**
	 * 开始标签方法
	 */
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}
	
	/**
	 * 释放
	 */
	public void release() {
		this.init();
		super.release();
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOnUpdate() {
		return onUpdate;
	}

	public void setOnUpdate(String onUpdate) {
		this.onUpdate = onUpdate;
	}
	
}
