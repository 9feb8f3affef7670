/*
 * Holds one column entry (id, type, name, value and display text) plus a map of extra attributes,
 * and converts it to and from a single Colum XML element. loadFromXml fills the fixed fields from
 * matching attributes and puts every other attribute into the extra map. getXmlString writes the
 * fixed fields and then the extra map, so unknown attributes survive a load and save. The
 * modifyShowDeal flag is kept in the extra map rather than in a field of its own.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class SimpleObjectBean extends BasePO {

	private static final long serialVersionUID = -3524489084493524069L;
	
	//类型
	private String type;
	//名称
	private String name;
	//类型的值
	private String value;
	
	/**
	 * Starts as an empty string, so a bean built without a display passes an empty string to
	 * Java2XMLStr instead of null.
	 */
	private String display = "";
	
	/**
	 * Holds attributes that have no field of their own, and its keys become attribute names on
	 * output. Because it is a HashMap, the order of the extra attributes in the written XML is not
	 * fixed.
	 */
	private Map<String, String> extMap = new HashMap<String, String>();
	
	public SimpleObjectBean(){}
	
	/**
	 * Leaves display at its empty default; the five-argument form sets it.
	 */
	public SimpleObjectBean(long id, String type, String name, String value) {
		super();
		this.setId(id);
		this.setType(type);
		this.setName(name);
		this.setValue(value);
	}
	
	
	public SimpleObjectBean(long id, String type, String name, String value, String display) {
		super();
		this.setId(id);
		this.setType(type);
		this.setName(name);
		this.setValue(value);
		this.setDisplay(display);
	}
	
	/**
	 * Attributes matching a field go through FormCharset's selfXML2JDK first, but unmatched ones
	 * are stored in extMap with their raw value. A field whose attribute is absent keeps its
	 * current value. A non-numeric id makes Long.parseLong throw NumberFormatException.
	 */
	public void loadFromXml(Element aelement) throws BusinessException {
		List<Attribute> list = aelement.attributes();
		for(Attribute attribute : list)
		{
			String name = attribute.getName();
			
			if("id".equals(name)) setId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(attribute.getValue())));
			else if("name".equals(name)) setName(FormCharset.getInstance().selfXML2JDK(attribute.getValue()));
			else if("type".equals(name)) setType(FormCharset.getInstance().selfXML2JDK(attribute.getValue()));
			else if("value".equals(name)) setValue(FormCharset.getInstance().selfXML2JDK(attribute.getValue()));
			else if("display".equals(name)) setDisplay(FormCharset.getInstance().selfXML2JDK(attribute.getValue()));
			else extMap.put(name, attribute.getValue());
		}
	}
	
	/**
	 * Builds one self-closing Colum element on a single line, starting with
	 * StringUtils.space(aSpace) and ending in CRLF. Each attribute is followed by a space, so a
	 * space also comes before the slash. Only value, display and the extra values pass through
	 * Java2XMLStr. StringBuilder writes a null name or type as the text null.
	 */
	public String getXmlString(int aSpace) throws BusinessException {
		StringBuilder fbuilder = new StringBuilder();
		
		fbuilder.append(StringUtils.space(aSpace)).append("<").append("Colum").append(" ");
		
		fbuilder.append("id").append("=\"").append(getId()).append("\"").append(" "); //字段ID
		fbuilder.append("name").append("=\"").append(name).append("\"").append(" "); //名称
		fbuilder.append("type").append("=\"").append(type).append("\"").append(" "); //类型
		fbuilder.append("value").append("=\"").append(StringUtils.Java2XMLStr(value)).append("\"").append(" ");
		fbuilder.append("display").append("=\"").append(StringUtils.Java2XMLStr(display)).append("\"").append(" ");
		
		if(extMap != null && !extMap.isEmpty()){
			for(Map.Entry<String, String> et : extMap.entrySet()){
				fbuilder.append(et.getKey()).append("=\"").append(StringUtils.Java2XMLStr(et.getValue())).append("\"").append(" ");
			}
		}

		fbuilder.append("/>\r\n");
		return fbuilder.toString();
	}
	
	/**
	 * Sets the id again after super.clone() and gives the copy a new HashMap with the same
	 * entries. Later adds to or clears of one bean's extra attributes therefore do not reach the
	 * other bean.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		SimpleObjectBean sob = (SimpleObjectBean)super.clone();
		
		sob.setId(getId());
		sob.extMap = new HashMap<String, String>(extMap);
		
		return sob;
	}


	public void addExtAttr(String key, String value){
		extMap.put(key, value);
	}
	
	public String getExtAttr(String key){
		return extMap.get(key);
	}
	
	public void clearExtAttr(){
		extMap.clear();
	}
	
	/**
	 * Stored as the extra attribute modifyShowDeal, so it is written to XML and read back along
	 * with the other extras.
	 */
	public void setModifyShowDeal(String value){
		this.addExtAttr("modifyShowDeal", value);
	}
	
	/**
	 * A blank or missing value gives false, and otherwise only the exact lowercase string true
	 * counts; TRUE or yes give false.
	 */
	public boolean isModifyShowDeal(){
		String value = this.getExtAttr("modifyShowDeal");
		if(Strings.isBlank(value)){
			return false;
		}
		
		return "true".equals(value);
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}
	
	/**
	 * getEnumByKey scans the constants in declaration order and returns null when no key matches,
	 * which includes a null argument.
	 */
	public enum ColumnType {
		
		FormStyle("formStyle"	, "表单样式"),
		TableStyle("tableStyle"	, "字段表样式"),
		FieldStyle("fieldStyle"	, "字段样式"),
		FieldValueStyle("fieldValueStyle"	, "字段值样式"),
		ShowField("showField"	, "显示列头"),
		OrderBy("orderBy"	, "排序"),
		SearchField("searchField"	, "查询字段"),
		Auth("auth"	, "操作授权"),
		ShowsThrough("showsThrough"	, "穿透查询"),
		;

		private String key;
		
		private String text;

		private ColumnType(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public static ColumnType getEnumByKey(String key){
			for(ColumnType e : ColumnType.values()){
				if(e.getKey().equals(key)){
					return e;
				}
			}
			
			return null;
		}
		
		public String getKey() {
			return key;
		}

		/**
		 * An enum constant is a single shared instance, so a changed key changes what getEnumByKey
		 * matches for every caller.
		 */
		public void setKey(String key) {
			this.key = key;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
		
	}
	
	/**
	 * getEnumBySymbol maps an arrow back to its constant, for example the down arrow gives Desc.
	 * Both lookups return null when nothing matches.
	 */
	public enum OrderByValue {
		
		Desc("desc"	, "降序", "↓"),
		Asc("asc"	, "升序", "↑"),
		;

		private String key;
		
		private String text;
		
		private String symbol;

		private OrderByValue(String key, String text, String symbol) {
			this.key = key;
			this.text = text;
			this.symbol = symbol;
		}

		public static OrderByValue getEnumByKey(String key){
			for(OrderByValue e : OrderByValue.values()){
				if(e.getKey().equals(key)){
					return e;
				}
			}
			
			return null;
		}
		
		public static OrderByValue getEnumBySymbol(String symbol){
			for(OrderByValue e : OrderByValue.values()){
				if(e.getSymbol().equals(symbol)){
					return e;
				}
			}
			
			return null;
		}
		
		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getSymbol() {
			return symbol;
		}

		public void setSymbol(String symbol) {
			this.symbol = symbol;
		}
		
	}
	
	/**
	 * getEnumByKey matches only the exact key text of the one constant, defaultValJOSN.
	 */
	public enum ExtMap {
		
		DefaultValJSON("defaultValJOSN"	, "自定义查询表单字段默认值，JSON格式"),
		;

		private String key;
		
		private String text;

		private ExtMap(String key, String text) {
			this.key = key;
			this.text = text;
		}

		public static ExtMap getEnumByKey(String key){
			for(ExtMap e : ExtMap.values()){
				if(e.getKey().equals(key)){
					return e;
				}
			}
			
			return null;
		}
		
		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
		
	}
	
}
