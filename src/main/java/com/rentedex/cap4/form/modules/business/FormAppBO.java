/*
 * Describes a form application for listing: a string id, a name, a source type with its display
 * name, and creator and authorization details. The full constructor gives it a fresh UUID-based
 * id, and setSourceType fills the type name from Enums when the key is known. setFormAppmainId
 * swaps a missing id for a new one. equals and hashCode both rest on the string id, with the hash
 * computed once and cached.
 */
package com.rentedex.cap4.form.modules.business;

import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.util.UUIDLong;

public class FormAppBO
{
	private String id;

	private String name;

	/**
	 * Starts at 0 so getFormAppmainId never returns null, before or after the setter runs.
	 */
	private Long formAppmainId = 0l;

	private String multiFormIds;

	private int sourceType;

	private String sourctTypeName;

	private Long sourceValue;

	private String categoryId;

	// 显示名称
	private String title;

	private String formCreator;

	// 被授权人
	private String authName;

	private String authId;

	/**
	 * Sentinel marking the hash as not yet computed; hashCode replaces it with the real value on
	 * first use.
	 */
	private int hashCode = -23535352;

	public FormAppBO()
	{
	}

	public FormAppBO(String name, int sourceType, String sourctTypeName, Long sourceValue, String categoryId)
	{
		this.setNewId();
		this.setName(name);
		// setSourceType may fill the type name from Enums, and the next line then overwrites it
		// with the caller's name, so the passed name always wins.
		this.setSourceType(sourceType);
		this.setSourctTypeName(sourctTypeName);
		this.setSourceValue(sourceValue);
		this.setCategoryId(categoryId);

	}

	public String getName()
	{
		return name;
	}

	public void setName(String boName)
	{
		this.name = boName;
	}

	public Long getFormAppmainId()
	{
		return formAppmainId;
	}

	/**
	 * 表单应用ID处理。
	 * 
	 * 对于之前存在的表单应用，直接赋值；对于新表单应用，生成新ID。
	 * 
	 * @param formId
	 */
	public void setFormAppmainId(Long formId)
	{
		// Null and 0 both count as no id, so each such call generates a new UUID-based id rather
		// than keeping 0.
		if (formId != null && formId != 0l)
		{
			this.formAppmainId = formId;
		}
		else
		{
			this.formAppmainId = UUIDLong.longUUID();
		}
	}

	public int getSourceType()
	{
		return sourceType;
	}

	public void setSourceType(int type)
	{
		this.sourceType = type;
		// When the key has no enum entry, the type name keeps its previous value.
		Enums.SourceType type1 = Enums.SourceType.getEnumByKey(type);
		if (type1 != null)
		{
			this.setSourctTypeName(type1.getText());
		}

	}

	public Long getSourceValue()
	{
		return sourceValue;
	}

	public void setSourceValue(Long sourceValue)
	{
		this.sourceValue = sourceValue;

	}

	public String getCategoryId()
	{
		return categoryId;
	}

	public void setCategoryId(String categoryId)
	{
		this.categoryId = categoryId;

	}

	public String getId()
	{
		return id;
	}

	public void setNewId()
	{
		this.id = UUIDLong.longUUID() + "";
	}

	public void setId(String id)
	{
		this.id = id;
	}

	@Override
	public boolean equals(Object other)
	{
		if (other == null)
			return false;
		if (this == other)
			return true;
		if (other instanceof FormAppBO)
		{
			FormAppBO obj = (FormAppBO) other;
			// Two objects with null ids are equal, which matches hashCode returning 0 for both.
			if (obj.getId() == null)
				return (this.getId() == null);
			return obj.getId().equals(this.id);
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Once cached, the hash does not follow later setId or setNewId calls, so the id should
		// not change while the object sits in a hashed collection. For example, id "123" has
		// hashCode 48690, so the hashed text is the class name followed by ":48690".
		if (-23535352 == this.hashCode)
		{
			// A null id returns 0 without caching, so the hash is computed later, once an id is
			// set.
			if (getId() == null)
				return 0;
			String hashStr = this.getClass().getName() + ":" + getId().hashCode();
			this.hashCode = hashStr.hashCode();
		}
		return this.hashCode;
	}

	public String getSourctTypeName()
	{
		return sourctTypeName;
	}

	public void setSourctTypeName(String sourctTypeName)
	{
		this.sourctTypeName = sourctTypeName;
	}

	/**
	 * 获取标题
	 * 
	 * @return title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * 获取表单创建者
	 * 
	 * @return formCreator
	 */
	public String getFormCreator()
	{
		return formCreator;
	}

	/**
	 * 设置表单创建者
	 * 
	 * @param formCreator
	 */
	public void setFormCreator(String formCreator)
	{
		this.formCreator = formCreator;
	}

	/**
	 * @return the authName
	 */
	public String getAuthName()
	{
		return authName;
	}

	/**
	 * @param authName
	 *            the authName to set
	 */
	public void setAuthName(String authName)
	{
		this.authName = authName;
	}

	/**
	 * @return the authId
	 */
	public String getAuthId()
	{
		return authId;
	}

	/**
	 * @param authId
	 *            the authId to set
	 */
	public void setAuthId(String authId)
	{
		this.authId = authId;
	}

	public String getMultiFormIds()
	{
		return multiFormIds;
	}

	public void setMultiFormIds(String multiFormIds)
	{
		this.multiFormIds = multiFormIds;
	}

}
