/*
 * Describes one form field: id, name, data type string, layout hints and display mode. It offers
 * getters only, so values are set by subclasses or by code in the same package. fromString
 * converts a text value to the Java type that matches the field's data type, using the static
 * default patterns when no date format is given.
 */
package net.brirozo.bpm.engine.wapi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class FormData {

	    protected String positionId;

	    /**
	     * Fields are visible unless changed.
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

	    //selectIndexType 0代表执行的代码，1代表SQL
	    protected String selectIndexType;

	    //selectIndexData 是0的时候代码数据，1的时候是SQL语句
	    protected String selectIndexData;

	    public static final String DATATYPE_STRING = "Text";

	    public static final String DATATYPE_LONGSTRING = "LongText";

	    public static final String DATATYPE_DATE = "Date";

	    public static final String DATATYPE_DATETIME = "DateTime";

	    public static final String DATATYPE_NUMBER = "Number";

	    public static final String DATATYPE_INT = "Int";

	    public static final String DATATYPE_SINGLE_SELECT = "SingleSelect";

	    public static final String DATATYPE_MULTI_SELECT = "MultiSelect";

	    public static final String DATATYPE_FILE = "File";
	    
	    /*
	     * 图表类型，手写签批类型
	     */
	   public static final String DATATYPE_CHART = "Chart";
	    
	   public static final String DATATYPE_IMAGE = "Image";
	   
	   public static final String DATATYPE_URL = "URL";
	   
	   public static final String DATATYPE_EMAIL = "Email";
	   
	   public static final String DATATYPE_HTML = "HTML";

	   public static final String DATATYPE_CUSTOM ="Custom";

	   /**
	    * Compared against the DISPLAY_TYPE constants 0 to 2. With no assignment it stays 0, which
	    * is DISPLAY_TYPE_REQUIRED.
	    */
	   protected int displayType;

	   public static final int DISPLAY_TYPE_REQUIRED = 0;

	   public static final int DISPLAY_TYPE_EDITABLE = 1;

	   public static final int DISPLAY_TYPE_READONLY = 2;
	   
	   protected List attrDataList;

	   protected boolean isArray;

	   public int getDisplayType(){
	       return this.displayType;
	   }

	   public String getId(){
	       return this.id;
	   }

	   public String getName(){
	       return this.name;
	   }

	   public String getType(){
	       return this.type;
	   }

	   /**
	    * Returns null in this class; subclasses can override it to supply the value.
	    */
	   public Object getDataValue()
	   {
			return null;
	   }

	   public String getDesc()
	   {
			return desc;
	   }
	   
	   public List getAttrDataList(){
		   return this.attrDataList;
	   }

	   public boolean isArray(){
	       return isArray;
	   }

	   /**
	    * Returns the same value as isArray, under a bean-style name.
	    */
	   public boolean getIsArray(){
	       return isArray;
	   }

	   /**
	    * These patterns are public, non-final and read on each call, so changing them affects
	    * later conversions.
	    */
	   public static String DEFAULT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm";
	   public static String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

	   public Object fromString( String stringValue, String DateFormat ) throws ParseException
	   {
			// type must be set before calling. The chain compares it with the DATATYPE constants
			// exactly, including case.
			if(type.equals(DATATYPE_DATETIME)){
				if( DateFormat == null)
					DateFormat = DEFAULT_DATETIME_FORMAT;
				SimpleDateFormat myFormatter = new SimpleDateFormat(DateFormat);
				// The date branches skip the empty check, so an empty string makes parse throw
				// ParseException instead of returning null.
				return myFormatter.parse(stringValue);
			}else if(type.equals(DATATYPE_DATE)){
				if( DateFormat == null)
					DateFormat = DEFAULT_DATE_FORMAT;
				SimpleDateFormat myFormatter = new SimpleDateFormat(DateFormat);
			   return myFormatter.parse(stringValue);
			}else if(type.equals(DATATYPE_INT)){
				if( stringValue == null || "".equals(stringValue) )
			   		return null;
				// "12" becomes Integer 12, while text such as "1.5" throws NumberFormatException.
				return new Integer(stringValue);
			}else if(type.equals(DATATYPE_NUMBER)){
				if( stringValue == null || "".equals(stringValue) )
			   		return null;
				// "3.5" becomes Double 3.5.
				return new Double(stringValue);
			}
			else{
				if( stringValue == null || "".equals(stringValue) )
			   		return null;
				// Other types, including SingleSelect and File, return the text unchanged.
				return stringValue;
			}
	   }

	   public String getLength(){
	       return length;
	   }

	   public String getSize(){
	       return size;
	   }

	   public String getPositionId(){
	       return positionId;
	   }

	    public boolean isVisible() {
	        return visible;
	    }

	    public String getAlign() {
	        return align;
	    }

	    public String getItemList() {
	    	// Null is turned into an empty string so callers can use the result without a null
	    	// check.
	    	if(itemList==null){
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
