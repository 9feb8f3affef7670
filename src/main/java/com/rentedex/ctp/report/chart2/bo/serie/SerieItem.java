/*
 * One data point of a series: its value, id, name, item style, click link and display setting. The
 * name is returned translated through ResourceUtil while the stored key stays unchanged, and most
 * setters return this for chaining.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.chart2.bo.Base;
import com.rentedex.ctp.report.chart2.bo.style.ItemStyle;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("SerieItem")
public class SerieItem extends Base<SerieItem> {

    private static final long serialVersionUID = 8821501050398858251L;
    
    /**
     * The value is the only field set at construction; name, id, style, url and display start as
     * null.
     */
    public SerieItem(Object value){
        this.value = value;
    }


	/**
     * 数据值，可选值 number | string | date | array
     */
    private Object value;

    /**
     * 数据项的id
     */
    private String id;

    /**
     * 数据项名称
     */
    private String name;

    /**
     * 	数据项图形样式
     */
	private ItemStyle itemStyle;
	
	
	/**
	 * 数据项添加点击超链接
	 */
	private String url;
	
	/**
	 * Set through setDisplay, which returns void and so cannot be part of a setter chain.
	 */
	private String display;
	

	public Object getValue() {
        return value;
    }

    /**
     * Accepts any object, including null; nothing checks it against the number, string, date or
     * array kinds listed on the field.
     */
    public SerieItem setValue(Object value) {
        this.value = value;
        return this;
    }

	public String getId() {
		return id;
	}
	
	public SerieItem setId(String id) {
		this.id = id;
		return this;
	}

	public String getName() {
		// The translated text is returned and the stored name keeps the original key;
		// a null lookup returns the name as it is.
		String i18nName = ResourceUtil.getString(name);
		return i18nName==null?name:i18nName;
	}
	
	public SerieItem setName(String name) {
		this.name = name;
		return this;
	}

	public ItemStyle getItemStyle() {
		return itemStyle;
	}
	
	public SerieItem setItemStyle(ItemStyle itemStyle) {
		this.itemStyle = itemStyle;
		return this;
	}

	public String getUrl() {
		return url;
	}
	
	public SerieItem setUrl(String url) {
		this.url = url;
		return this;
	}
	public String getDisplay() {
	    return display;
	}
	
	public void setDisplay(String display) {
	    this.display=display;
	}


}
