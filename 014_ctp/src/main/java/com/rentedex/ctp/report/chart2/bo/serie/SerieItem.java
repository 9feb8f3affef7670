/*
 * Represents one data point of a series: a value that may be a single number or an array, plus an
 * optional id, name, style and link, all set through chained setters. Its name getter returns a
 * translated label in place of the stored key.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.chart2.bo.Base;
import com.rentedex.ctp.report.chart2.bo.style.ItemStyle;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("SerieItem")
public class SerieItem extends Base<SerieItem> {

	private static final long serialVersionUID = 1L;

	/**
	 * 单个数据项的数值，可以设置成单个数值也可以设置成数组
	 */
	private Object value;
	
	/**
	 * 数据项ID
	 */
	private String id;
	
	/**
	 * 数据项名称，指标名称
	 */
	private String name;
	
	/**
	 * 单个数据项的图形样式
	 */
	private ItemStyle itemStyle;
	
	/**
	 * 可以点击跳转的url
	 */
	private String url;
	
	/**
	 * The value is the only constructor argument; every other field stays null until its setter is
	 * called.
	 */
	public SerieItem(Object value) {
		super();
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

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

	/**
	 * The lookup runs on every call and nothing is cached, so code that reads the field directly,
	 * not through this getter, gets the untranslated key.
	 */
	public String getName() {
		//国际化
		String i18nName = ResourceUtil.getString(name);
		// The translated text is returned and the stored name keeps the original key;
		// a null lookup returns the name as it is.
		return i18nName == null ? name : i18nName;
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
	
}
