/*
 * Carries no data of its own; it only reports the key held in RESOLVE_FUNCTION and inherits
 * everything else.
 */
package com.rentedex.ctp.portal.section.templete;

import java.io.Serializable;

/**
 * 首页搜索的模板
 *     
 */
public class IndexSearchTemplete extends BaseSectionTemplete implements Serializable {
	private static final long serialVersionUID = -9223286392700173290L;
	public static final String RESOLVE_FUNCTION = "indexSearchTemplete";
	
	public String getResolveFunction() {
        return RESOLVE_FUNCTION;
    }
}
