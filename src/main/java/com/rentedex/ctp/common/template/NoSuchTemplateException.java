/*
 * Signals that no record exists for a template id; the id's decimal text becomes the exception
 * message.
 */
package com.rentedex.ctp.common.template;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * 指定记录不存在异常
 *
 */
public class NoSuchTemplateException extends BusinessException {

	private static final long serialVersionUID = 6111115213695747183L;

	public NoSuchTemplateException(long templateId) {
		super(String.valueOf(templateId));
	}

}
