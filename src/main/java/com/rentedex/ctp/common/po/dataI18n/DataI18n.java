package com.rentedex.ctp.common.po.dataI18n;

import java.io.Serializable;
import java.util.Date;

/**
 * A value of the data in one language (table ctp_data_i18n): the row of the data id for a
 * language; id and language together make the key. category: the kind of data.
 */
public class DataI18n implements Serializable {

	private static final long serialVersionUID = -1573650718553045082L;

	private Long id;
	private String language;
	private String i18nValue;
	private String category;
	private Date createDate;
	private Date updateDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getI18nValue() {
		return i18nValue;
	}

	public void setI18nValue(String i18nValue) {
		this.i18nValue = i18nValue;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DataI18n)) {
			return false;
		}
		DataI18n d = (DataI18n) o;
		return (id == null ? d.id == null : id.equals(d.id)) && (language == null ? d.language == null : language.equals(d.language));
	}

	@Override
	public int hashCode() {
		return (id == null ? 0 : id.hashCode()) * 31 + (language == null ? 0 : language.hashCode());
	}

}
