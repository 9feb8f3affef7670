/*
 * Base tag behaviour for generated code: the body is written through as-is, and at the end tag the
 * text from toHTML, inherited from CodeComponent, is printed after it. A write failure becomes a
 * JspTagException; otherwise init runs and the rest of the page is evaluated. The empty init also
 * runs on construction and on release.
 */
package com.rentedex.ctp.common.taglibs.support;

import com.rentedex.ctp.common.component.CodeComponent;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 【代码生成】标签，用于生成js，css，jsp等各种代码。
 */
public abstract class CodeSupport extends CodeComponent {

	private static final long serialVersionUID = -2188660095135280013L;
	/**
	 * 标签名称
	 */
	public static final String TAG_NAME = "code";

	public CodeSupport() {
		super();
		this.init();
	}
	
	/**
     * 初始化内部属性值
     */
	private void init() {

	}

	/**
     * 开始标签方法
     */
	public int doStartTag() throws JspTagException {
		// EVAL_BODY_INCLUDE writes the body straight to the page without buffering, so body
		// content appears before the generated code.
		return BodyTagSupport.EVAL_BODY_INCLUDE;
	}

	/**
     * 结束标签方法
     */
	public int doEndTag() throws JspException {

		JspWriter out = this.pageContext.getOut();
		try {
			out.println(this.toHTML());
		} catch (Exception ioe) {
			throw new JspTagException(ioe.toString(), ioe);
		}
		this.init();
		return BodyTagSupport.EVAL_PAGE;
	}

	/**
     * 释放
     */
	public void release() {
		super.release();
		this.init();
	}

}
