/*
 * Base for persistent objects that each build their own column-to-value map for export to SQLite.
 */
package com.rentedex.cap4.template.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Map;

/**
 * 下载到SQLite的Po
 */
public abstract class AbstractSQLitePO extends BasePO {

	public abstract Map<String,Object> exportSQLite();
}
