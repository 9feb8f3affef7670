/*
 * Holds shared values for enum items: the root node id, reference flags, switch states, system
 * flags and usage kinds.
 */
package com.rentedex.ctp.common.ctpenumnew;

public class Constants {
	/**
	 * 节点ID,根节点
	 */
	public static final int ROOT_ID = -1;

	/**
	 * "Y" is the literal that the one-argument updateReference and updateRefValue write into
	 * ifuse. The Integer 0 below is a separate form of the yes flag.
	 */
	public static final String METADATATIEM_ISREF_YES = "Y";
	public static final String METADATAITEM_ISREF_NO = "N";
	public static final Integer METADATATIEM_ISREF_YES_OLD = 0;

	public static final int METADATAITEM_SWITCH_ENABLE = 1;// 开启
	public static final int METADATAITEM_SWITCH_DISABLE = 0;// 关闭

	public static final int METADATAITEM_ISSYSTEM_YES = 1;// 是系统
	public static final int METADATAITEM_ISSYSTEM_NO = 0;// 非系统

	public static final int METADATAITEM_FORM = 3; // 作为表单枚举
	public static final int METADATAITEM_IMAGE = 4; // 作为图标枚举
	public static final int METADATAITEM_SEEWORK = 5;

	public static final int METADATAITEM_FORM_CATEGORY = 1;

	public static final String METADATAITEM_SWITCHTYPE_INPUT = "input";

	public static final String METADATAITEM_SWITCHTYPE_OUTPUT = "output";
}
