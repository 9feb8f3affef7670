/*
 * Holds one form setting as a type/name/value/display record, plus an open map of extra
 * attributes, and moves it to and from a single XML element. loadFromXml fills the fields from a
 * dom4j element's attributes, and getXmlString writes them back as one self-closing Colum line.
 * The two methods must agree on attribute names, or data is lost on a round trip. Attributes other
 * than the five known names survive only through extMap, which clone copies so that copies do not
 * share it. The nested enums give the accepted key strings for column settings and sort
 * directions.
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

/**
 * <p>Title       : 表单简单Object对象</p>
 * <p>Description : Form增加的javaBean，对应columnRoot,tableRoot,fieldRoot,fieldValueRoot</p>
 */
public class SimpleObjectBean extends BasePO {
    private static final long    serialVersionUID = -3524489084493524069L;
    //类型
    private String               type;
    //名称
    private String               name;
    //取值
    private String               value ;
    /**
     * Starts as the empty string rather than null, so getXmlString writes display="" for a bean
     * whose display was never set.
     */
    private String               display = "";   //显示值

    /**
     * Collects every attribute other than id, name, type, value and display. It is created
     * eagerly, so addExtAttr and getExtAttr never meet a null map on a new bean.
     */
    private Map<String, String>  extMap = new HashMap<String,String>();
    //流式数据类型
    public enum ColumnType{
        FormStyle("formStyle","表单样式"),
        TableStyle("tableStyle","字段表样式"),
        FieldStyle("fieldStyle","字段样式"),
        FieldValueStyle("fieldValueStyle","字段值样式"),
        ShowField("showField","显示列头"),
        OrderBy("orderBy","排序"),
        SearchField("searchField","查询字段"),
        Auth("auth","操作授权"),
        ShowsThrough("showsThrough","穿透查询");

        private String key;
        private String text;

        private ColumnType(String key, String text) {
            this.key = key;
            this.text = text;
        }

        /**
         * Scans the constants in order and compares key strings, returning null for an unknown or
         * null key instead of throwing, so callers must check the result. The match is
         * case-sensitive: "orderBy" gives OrderBy, while "OrderBy" gives null.
         */
        public static ColumnType getEnumByKey(String key){
            for (ColumnType e : ColumnType.values()) {
                if (e.getKey().equals(key)) {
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

  //排序
    public enum OrderByValue{
        Desc("desc","降序","↓"),
        Asc("asc","升序","↑");

        private String key;
        private String text;
        private String symbol;

        private OrderByValue(String key, String text,String symbol) {
            this.key = key;
            this.text = text;
            this.symbol = symbol;
        }

        public static OrderByValue getEnumByKey(String key){
            for (OrderByValue e : OrderByValue.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        /**
         * Uses the same null-on-miss scan as getEnumByKey but matches the arrow, so "↑" gives Asc.
         */
        public static OrderByValue getEnumBySymbol(String symbol){
            for (OrderByValue e : OrderByValue.values()) {
                if (e.getSymbol().equals(symbol)) {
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

    public SimpleObjectBean() {
        // do nothing
    }

    /**
     * Leaves display at its default empty string.
     */
    public SimpleObjectBean(long id, String type, String name, String value) {
        setId(id);
        setType(type);
        setName(name);
        setValue(value);
    }


    public SimpleObjectBean(long id,String type,String name,String value,String display) {
        setId(id);
        setType(type);
        setName(name);
        setValue(value);
        setDisplay(display);
    }

    /**
     * Reads each attribute of the element once. The five known names are converted with
     * FormCharset's selfXML2JDK before they are set. Any other attribute goes into extMap
     * unconverted, and a later entry with the same name overwrites an earlier one. The id text
     * must parse as a long, or Long.parseLong throws NumberFormatException. A field whose
     * attribute is absent keeps its current value.
     */
    public void loadFromXml(Element element) throws BusinessException {

        List<Attribute> list = element.attributes();
        for (Attribute attribute : list) {
            String name = attribute.getName();
            if ("id".equals(name)) {
                setId(Long.parseLong(FormCharset.getInstance().selfXML2JDK(
                        attribute.getValue())));
            } else if ("name".equals(name)) {
                setName(FormCharset.getInstance().selfXML2JDK(
                        attribute.getValue()));
            } else if ("type".equals(name)) {
                setType(FormCharset.getInstance().selfXML2JDK(
                        attribute.getValue()));
            } else if ("value".equals(name)) {
                setValue(FormCharset.getInstance().selfXML2JDK(
                        attribute.getValue()));
            } else if ("display".equals(name)) {
                setDisplay(FormCharset.getInstance().selfXML2JDK(
                        attribute.getValue()));
            } else {
                extMap.put(name, attribute.getValue());
            }
        }
    }

    /**
     * Starts with the indent from StringUtils.space(aSpace). It writes id, name and type
     * unchanged, passes value, display and each extMap value through Java2XMLStr, and writes extra
     * keys verbatim. For id 5, name "a", type "t", value "v" and no extras, the line is <Colum
     * id="5" name="a" type="t" value="v" display="" /> followed by CRLF. StringBuilder writes a
     * null name or type as the text null. Extras follow HashMap iteration order.
     */
    public String getXmlString(int aSpace) throws BusinessException {
        StringBuilder fbuilder = new StringBuilder();
        fbuilder.append(StringUtils.space(aSpace));
        fbuilder.append("<").append("Colum").append(" ");
        fbuilder.append("id").append("=\"").append(getId()).append("\"")
                .append(" ");
        fbuilder.append("name").append("=\"").append(name).append("\"")
                .append(" ");
        fbuilder.append("type").append("=\"").append(type).append("\"")
                .append(" ");
        fbuilder.append("value").append("=\"")
                .append(StringUtils.Java2XMLStr(value)).append("\"").append(" ");
        fbuilder.append("display").append("=\"").append(StringUtils.Java2XMLStr(display)).append("\"").append(" ");
        if (extMap != null && !extMap.isEmpty()) {
            for (Map.Entry<String, String> entry : extMap.entrySet()) {
                fbuilder.append(entry.getKey()).append("=\"")
                        .append(StringUtils.Java2XMLStr(entry.getValue()))
                        .append("\"")
                        .append(" ");
            }
        }
        fbuilder.append("/>\r\n");
        return fbuilder.toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so without the new HashMap below, the clone and the
        // original would share and change one extMap.
        SimpleObjectBean sob = (SimpleObjectBean) super.clone();
        sob.setId(getId());
        sob.extMap = new HashMap<String, String>(this.extMap);
        return sob;
    }
    
    public void addExtAttr(String key, String value) {
        this.extMap.put(key, value);
    }
    
    public String getExtAttr(String key) {
        return this.extMap.get(key);
    }
    
    /**
     * Kept as an extra attribute, so it is written out and read back through extMap like any
     * unrecognised attribute.
     */
    public void setModifyShowDeal(String value) {
        this.addExtAttr("modifyShowDeal", value);
    }
    
    /**
     * Only the exact string "true" counts; a missing or blank value, "TRUE", or anything else
     * gives false.
     */
    public boolean isModifyShowDeal() {
        String value = this.getExtAttr("modifyShowDeal");
        if (Strings.isBlank(value)) {
            return false;
        }
        return "true".equals(value);
    }
    
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }
}
