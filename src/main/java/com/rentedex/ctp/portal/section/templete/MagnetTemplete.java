/*
 * Lets the base class's customised key override the default magnetTemplete key.
 */
package com.rentedex.ctp.portal.section.templete;

import com.rentedex.ctp.util.Strings;

public class MagnetTemplete extends BaseSectionTemplete {
	private static final long serialVersionUID = -6697219311103927358L;
	public static final String RESOLVE_FUNCTION = "magnetTemplete";

	/**
	 * 解析方法名
	 */
	public String getResolveFunction() {
		String customizeResolveFunction = super.getCustomizeResolveFunction();
		// A custom key such as myMagnet is returned as is; a blank one falls back to
		// RESOLVE_FUNCTION.
		if (Strings.isBlank(customizeResolveFunction)) {
			return RESOLVE_FUNCTION;
		}
		return customizeResolveFunction;
	}
}
