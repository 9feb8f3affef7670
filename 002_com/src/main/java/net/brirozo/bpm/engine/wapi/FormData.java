/*
 * Describes one form field: its identity, data type name, fill-in mode, layout hints and select
 * options, held in protected fields that only subclasses or code in this package can set, since no
 * setters are shown. fromString turns submitted text into a value matching the type field, so type
 * must be filled in before it is called.
 */
package net.brirozo.bpm.engine.wapi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class FormData {
	protected String positionId;
	
	/**
	 * Fields are visible unless something sets this to false.
	 */
	protected boolean visible = true;
	
	protected String id;

	protected String name;
	
	protected String type;
	
	protected String length;
	
	protected String size;
	
	protected String itemList;
	
	protected String align;
	
	protected String desc;
	
	protected String selectIndexType;
	
	protected String selectIndexData;

	
	/**
	 * 短文本
	 */
	public static final String DATATYPE_STRING = "Text";
	
	/**
	 * 长文本
	 */
	public static final String DATATYPE_LONGSTRING = "LongText";	
	/**
	 * 日期
	 */
	public static final String DATATYPE_DATE = "Date"; 
	
	/**
	 * 日期时间
	 */
	public static final String DATATYPE_DATETIME = "DateTime";
	
	/**
	 * 数字
	 */
	public static final String DATATYPE_NUMBER = "Number";	
	/**
	 *  整数
	 */
	public static final String DATATYPE_INT = "Int";	
	/**
	 * 单选
	 */
	public static final String DATATYPE_SINGLE_SELECT = "SingleSelect";	
	
	/**
	 * 复选
	 */
	public static final String DATATYPE_MULTI_SELECT = "MultiSelect";	
	
	/**
	 * 文件
	 */
	public static final String DATATYPE_FILE = "File";	
	
	/**
	 * 图表 
	 */
	public static final String DATATYPE_CHART = "Chart";

	/**
	 * 图片 
	 */
	public static final String DATATYPE_IMAGE = "Image";	
	
	/**
	 * URL 
	 */
	public static final String DATATYPE_URL = "URL";	
	
	/**
	 * Email 
	 */
	public static final String DATATYPE_EMAIL = "Email"; 

	/**
	 * HTML 
	 */
	public static final String DATATYPE_HTML = "HTML"; 	
	
	/**
	 * Custom 
	 */
	public static final String DATATYPE_CUSTOM = "Custom"; 

	/**
	 * Left unset, an int field is 0, which equals DISPLAY_TYPE_REQUIRED, so a field counts as
	 * required by default.
	 */
	protected int displayType;
/**
 * 必填
 */
	public static final int DISPLAY_TYPE_REQUIRED = 0;

	/**
	 * 可输入
	 */
	public static final int DISPLAY_TYPE_EDITABLE = 1;
	
	/**
	 * 只读
	 */
	public static final int DISPLAY_TYPE_READONLY = 2;

	
	protected List attrDataList;
	
	protected boolean isArray;
	
	/**
	 * These fallbacks are mutable statics, so reassigning one changes the default for every later
	 * fromString call on any instance.
	 */
	public static String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
	public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
	
	/**
	 * 获取数据填写方式
	 * 
	 */
	public int getDisplayType() {
		return displayType;
	}

	/**
	 * 获取唯一标识符
	 * 
	 */
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getType() {
		return type;
	}

	/**
	 * This class has no value of its own and always returns null.
	 */
	public Object getDataValue(){
		return null;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public List getAttrDataList(){
		return attrDataList;
	}

	public boolean isArray(){
		return isArray;
	}	
	
	/**
	 * Returns the same flag as isArray.
	 */
	public boolean getIsArray(){
		return isArray;
	}
	
	/**
	 * Checks type in the order DateTime, Date, Int, Number, then anything else, and a null type
	 * throws NullPointerException. Only the date branches use dateFormat, and they fall back to
	 * the default when it is null. They do not map an empty string to null, so empty input there
	 * fails to parse. For example, type Number with "3" gives Double 3.0, type Int with "1.5"
	 * throws NumberFormatException, and any other type with "" gives null.
	 */
	public Object fromString(String stringValue,String dateFormat)throws ParseException{

			if(type.equals(DATATYPE_DATETIME)){
				if(dateFormat==null){
					dateFormat=DEFAULT_DATETIME_FORMAT;
				}
				// SimpleDateFormat is lenient by default, so out-of-range parts such as month 13
				// roll over instead of failing.
				SimpleDateFormat myFormatter = new SimpleDateFormat(dateFormat);
				return myFormatter.parse(stringValue);
				
			}else if(type.equals(DATATYPE_DATE)){
				if(dateFormat==null){
					dateFormat=DEFAULT_DATE_FORMAT;
				}
				SimpleDateFormat myFormatter = new SimpleDateFormat(dateFormat);
				return myFormatter.parse(stringValue);
				
			}else if(type.equals(DATATYPE_INT)){
				if(stringValue!=null && !stringValue.equals("")){
					return new Integer(stringValue);
				}else{
					return null;
				}
			}else if(type.equals(DATATYPE_NUMBER)){
				if(stringValue!=null && !stringValue.equals("")){
					return new Double(stringValue);
				}else{
					return null;
				}
			}else{
				if(stringValue!=null && !stringValue.equals("")){
					return stringValue;
				}else{
					return null;
				}
			}
	}

	public String getLength() {
		return length;
	}

	public String getSize() {
		return size;
	}
	
	public String getPositionId() {
		return positionId;
	}
	
	public boolean isVisible() {
		return visible;
	}

	public String getAlign() {
		return align;
	}

	public String getItemList() {
		// Never returns null: a missing item list comes back as an empty string.
		if(itemList == null){
			return "";
		}else{
			return itemList;
		}
	}

	public String getSelectIndexData() {
		return selectIndexData;
	}

	public String getSelectIndexType() {
		return selectIndexType;
	}
	
}
