/*
 * Holds shared metadata constants: one enum for metadata kinds, one for display styles, and
 * integer and string flags for item type, reference, switch and system status.
 */
package com.rentedex.v3x.common.metadata;

public class Constants {
	
	/**
	 * 元数据类<br>
	 * 
	 */
	public static enum METADATA_TYPE {
		TEXT,
		ENUMERATION
	}
	
	
	/**
	 * 元数据显示类型<br>
	 * 
	 */
	public static enum METADATA_SHOW_TYPE {
		option,
		checkbox,
		radio	
	}
	
	
	public static final Integer METADATATYPE = 0;
	public static final Integer METADATAITEMTYPE = 1;
	
	
	/**
	 * The reference flag uses 0 for yes and 1 for no, the reverse of the switch and system flags
	 * below, so compare against these names rather than assuming 1 means yes.
	 */
	public static final Integer METADATATIEM_ISREF_YES = 0;
	public static final Integer METADATAITEM_ISREF_NO = 1;
	
	
	/**
	 * 字典项状态<br>
	 * 
	 */
	public static final int METADATAITEM_SWITCH_ENABLE = 1;
	public static final int METADATAITEM_SWITCH_DISABLE = 0;
    
	
	/**
	 * 字典项是否是系统字典项<br>
	 * 
	 */
	public static final int METADATAITEM_ISSYSTEM_YES = 1;
	public static final int METADATAITEM_ISSYSTEM_NO = 0;
	
	
	
	/**
	 * 客户端想要设哪个状态的“字典项”返回来，就传递相应的类型
	 */
	public static final String METADATAITEM_SWITCHTYPE_INPUT = "input";
	/**
	 * These two strings are the values a caller passes to choose which dictionary items come back.
	 */
	public static final String METADATAITEM_SWITCHTYPE_OUTPUT = "output";
	

}
