/*
 * A checked exception whose message is resolved through ResourceUtil as an i18n key and falls back
 * to the raw text. When causes are nested, the accessors walk down through wrapped
 * BusinessExceptions to reach the innermost one or the first non-business cause. The
 * printStackTrace overloads print only that underlying cause. The error code is generated lazily
 * from the clock, and a flag marks full-page display.
 */
package com.rentedex.ctp.common.exceptions;

import com.rentedex.ctp.common.i18n.ResourceUtil;

public class BusinessException extends Exception {

	private static final long serialVersionUID = -9190857360219190477L;
    private String code;
    private boolean fullPage = false;
	
	public BusinessException() {
		super();
	}


	/**
	 * A call with a single String resolves here rather than to the varargs constructor, and a null
	 * lookup keeps the given text.
	 */
	public BusinessException(String message) {
		super(ResourceUtil.getStringByParams(message) != null ? ResourceUtil.getStringByParams(message) : message);
	}
	
	public BusinessException(Throwable cause) {
		super(cause);
	}
	
	public BusinessException(String message, Throwable cause) {
		super(ResourceUtil.getStringByParams(message) != null ? ResourceUtil.getStringByParams(message) : message, cause);
	}
	
	/**
	 * 带国际化参数的构造方法
	 * 可以通过{@link ResourceUtil#getStringByParams(String, Object...)}方法获取国际化的消息
	 * @param i18nKey
	 * @param i18nArgs
	 */
	public BusinessException(String i18nKey, Object... i18nArgs) {
		// The resolved text goes through the single-String constructor, which tries to resolve it
		// again and keeps it when that lookup returns null.
		this(ResourceUtil.getStringByParams(i18nKey, i18nArgs));
	}

	/**
	 * 带国际化参数的构造方法
	 * 可以通过{@link ResourceUtil#getStringByParams(String, Object...)}方法获取国际化的消息
	 * @param i18nKey
	 * @param i18nArgs
	 */
	public BusinessException(Throwable cause, String i18nKey, Object... i18nArgs) {
		this(ResourceUtil.getStringByParams(i18nKey, i18nArgs), cause);
	}

	@Override
	public void printStackTrace() {
		final Throwable t = getRawCause();
		if(!(t instanceof BusinessException) && t != null)
			t.printStackTrace();
	}

	@Override
	public void printStackTrace(java.io.PrintWriter pw) {
		final Throwable t = getRawCause();
		if(!(t instanceof BusinessException) && t != null)
			t.printStackTrace(pw);
	}
	
    @Override
    public void printStackTrace(java.io.PrintStream s) {
        final Throwable t = getRawCause();
        if (!(t instanceof BusinessException) && t != null)
            t.printStackTrace(s);
    }
	
	/**
	 * Recurses through causes that are BusinessExceptions and returns the first cause of another
	 * type, or null.
	 */
	public Throwable getRawCause() {
		final Throwable ct = super.getCause();
		if(ct instanceof BusinessException) {
			return ((BusinessException)ct).getRawCause();
		}
		
		return ct;
	}
	
	public BusinessException getRawBusinessException() {
		final Throwable t = this.getCause();
		if(t instanceof BusinessException) {
			return ((BusinessException)t).getRawBusinessException();
		} else {
			return this;
		}
	}


	public String getCode() {
		// Generated once and then kept: the last ten digits of the current millisecond time, so a
		// 13-digit value keeps only its final 10 digits.
		if (code == null) {
			String curm = String.valueOf(System.currentTimeMillis());
			setCode(curm.substring(curm.length() - 10));
		}
		return code;
	}


	public void setCode(String code) {
		this.code = code;
	}

	public boolean isFullPage() {
		return fullPage;
	}


	public void setFullPage(boolean fullPage) {
		this.fullPage = fullPage;
	}
}
