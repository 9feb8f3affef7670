/*
 * Holds one typed name/value entry with display text, an optional phone value and a string
 * extension map, and turns it into a plain map for output. getJsonObj4Db builds that map; when a
 * BusinessDataBean is supplied and the value parses as a long, the value is swapped for the id
 * that bean returns for export. clone gives the copy its own extension map. The nested enums map
 * short string keys to sort directions, column setting kinds and extension attribute keys, each
 * found by a linear scan that returns null when nothing matches.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.ctp.common.po.BasePO;

import java.util.HashMap;
import java.util.Map;

/**
 * desc:SimpleObjectBean
 *
 */
public class SimpleObjectBean extends BasePO {
    private static final long serialVersionUID = -3524489084493524069L;
    private String type;
    private String name;
    private String value;
    /**
     * Starts as "" so that the four-argument constructor, which never calls setDisplay, still
     * leaves display non-null, while phoneValue stays null there.
     */
    private String display = "";
    private String phoneValue;
    /**
     * Read and written only through hasExtKey, addExtAttr and getExtAttr, and replaced only in
     * clone.
     */
    private Map<String, String> extMap = new HashMap<String, String>();//扩展属性
    public SimpleObjectBean() {
        super();
    }
    public SimpleObjectBean(long id, String type, String name, String value) {
        setId(id);
        setType(type);
        setName(name);
        setValue(value);
    }
    public SimpleObjectBean(long id, String type, String name, String value, String display) {
        setId(id);
        setType(type);
        setName(name);
        setValue(value);
        setDisplay(display);
    }
    public SimpleObjectBean(long id, String type, String name, String value, String display,String phoneValue) {
        setId(id);
        setType(type);
        setName(name);
        setValue(value);
        setPhoneValue(phoneValue);
        setDisplay(display);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Giving the copy a new HashMap with the same entries means extension attributes added to
        // the clone do not appear in the original, and the reverse.
        SimpleObjectBean sob = (SimpleObjectBean) super.clone();
        sob.setId(getId());
        sob.extMap = new HashMap<String, String>(extMap);
        return sob;
    }
    /**
     *
     * @Methods getJsonObj4Db 中 needExtMap：false不输出extMap值，true输出extMap
     */
    public Map<String, Object> getJsonObj4Db(boolean needExtMap) {
        // Passing a null BusinessDataBean selects the branch that writes value unchanged.
        return getJsonObj4Db(needExtMap, null);
    }
    public Map<String, Object> getJsonObj4Db(boolean needExtMap, BusinessDataBean businessDataBean) {
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("type", type);
        jsonMap.put("name", name);
        // Without a BusinessDataBean the value is copied as-is, null included.
        if (businessDataBean == null) {
            jsonMap.put("value", value);
        }
        else {
            // Long.valueOf is called only as a test, and any exception counts as not numeric. For
            // example "12" is replaced by getRealId4Export(12L), while "a12", "1.5", null or a
            // number beyond the long range is written unchanged.
            boolean isNumber = true;
            try {
                Long.valueOf(value);
            } catch (Exception e) {
                isNumber = false;
            }
            if (isNumber) {
                jsonMap.put("value", businessDataBean.getRealId4Export(Long.valueOf(value)));
            }
            else {
                jsonMap.put("value", value);
            }
        }
        jsonMap.put("display", display);
        jsonMap.put("phoneValue",phoneValue);
        // The key is left out entirely when extMap is empty or not requested. When present, it is
        // the bean's own map instance, so later addExtAttr calls also show up in the returned map.
        if(needExtMap && !extMap.isEmpty()) {
            jsonMap.put("extMap", extMap);
        }
        return jsonMap;
    }
    public boolean hasExtKey(String key) {
        return extMap.containsKey(key);
    }
    public void addExtAttr(String key, String value) {
        extMap.put(key, value);
    }
    public String getExtAttr(String key) {
        return extMap.get(key);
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
    /**
     *
     * @return value
     */
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    /**
     *
     * @return 显示值
     */
    public String getDisplay() {
        return display;
    }
    public void setDisplay(String display) {
        this.display = display;
    }
    public String getPhoneValue() {
        return phoneValue;
    }
    public void setPhoneValue(String phoneValue) {
        this.phoneValue = phoneValue;
    }
    /**
     * Each constant carries a lookup key, a label text and an arrow symbol. getEnumByKey and
     * getEnumBySymbol match with case-sensitive equals, so "DESC" or a null argument returns null.
     */
    public static enum OrderByValue {
        Desc("desc", "降序","↓"),
        Asc("asc","升序","↑");
        private String key = "";
        private String text = "";
        private String symbol = "";
        private OrderByValue(String key, String text,String symbol) {
            this.key = key;
            this.text = text;
            this.symbol = symbol;
        }
        public static OrderByValue getEnumByKey(String key) {
            for (OrderByValue e : OrderByValue.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }
        public static OrderByValue getEnumBySymbol(String symbol) {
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
    /**
     * Keys for the kinds of column settings. getEnumByKey matches the key string exactly and
     * returns null when no constant has it.
     */
    public static enum ColumnType {
        FormStyle("formStyle", "表单样式"),
        TableStyle("tableStyle","字段表样式"),
        FieldStyle("fieldStyle", "字段样式"),
        FieldValueStyle("fieldValueStyle", "字段值样式"),
        ShowField("showField","显示列头"),
        OrderBy("orderBy", "排序"),
        SearchField("searchField", "查询字段"),
        Auth("auth", "操作授权"),
        ShowsThrough("showsThrough", "穿透查询");
        private String key = "";
        private String text = "";
        
        private ColumnType(String key, String text) {
            this.key = key;
            this.text = text;
        }
        public static ColumnType getEnumByKey(String key) {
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
    /**
     * desc:扩展属性
     *
     */
    public static enum ExtMap {
        /**
         * getEnumByKey must be given the key string exactly as written here; it is not the same
         * spelling as the constant name.
         */
        DefaultValJSON("defaultValJOSN", "自定义查询表单字段默认值，JSON格式");
        private String key = "";
        private String text = "";
        private ExtMap(String key, String text) {
            this.key = key;
            this.text = text;
        }
        public static ExtMap getEnumByKey(String key) {
            for (ExtMap e : ExtMap.values()) {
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
}
