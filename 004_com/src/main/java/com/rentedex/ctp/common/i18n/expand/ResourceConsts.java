/*
 * Names used in the i18n directory layout. The level strings also serve as levelType tags passed
 * to the resource listener, and custom doubles as the directory CustomSaver writes to.
 */
package com.rentedex.ctp.common.i18n.expand;

public class ResourceConsts {

	public final static String CTP_I18N_FILENAME = "_ctp_i18n";

	/**
	 * File-name stem for custom files, giving names such as ctp_zh_CN.properties.
	 */
	public final static String CTP_I18N_CUSTOM_FILENAME = "ctp";

	public final static String LEVEL_TYPE_CUSTOM = "custom";

	public final static String LEVEL_TYPE_PRODUCT = "product";

	public final static String LEVEL_TYPE_COMMON = "common";

	public final static String LEVEL_TYPE_PLUGIN = "plugin";

	public final static String LEVEL_TYPE_DEFAULT = "default";
}
