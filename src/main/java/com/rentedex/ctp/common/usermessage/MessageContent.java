/*
 * Builds a message body as a list of resource keys with their parameters, plus optional raw body
 * text, type and date. The static get or the key constructor starts the list, and add appends more
 * keys. setResource, setBody and setImportantLevel return the same object, so calls can be
 * chained.
 */
package com.rentedex.ctp.common.usermessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息体
 */

public class MessageContent implements Serializable
{
	/** The serialVersionUID */
	private static final long serialVersionUID = -7616248769132825770L;

	private String       resource;
	/**
	 * Each entry is a two-element array: the key, then the params varargs array. A key added with
	 * no params gets an empty array.
	 */
	private List<Object[]> keys              = new ArrayList<Object[]>();
	private String       bodyContent;
	private String       bodyType;
    private Date         bodyCreateDate;
    private int          importantLevel = 1;
	private boolean      fromTemplate = false;
	private Long         templateId   = null;
	private List<String> pipelines    = null;
	public MessageContent()
	{

	}

	public void setBodyContent(String bodyContent)
	{
		this.bodyContent = bodyContent;
	}

	public MessageContent(String key, Object... params)
	{
		keys.add(new Object[] { key, params });
	}

	public static MessageContent get(String key, Object... params)
	{
		return new MessageContent(key, params);
	}

	public String getResource()
	{
		return resource;
	}

	public MessageContent add(String key, Object... params)
	{
		keys.add(new Object[] { key, params });
		return this;
	}

	public MessageContent setBody(String bodyContent, String bodyType, Date bodyCreateDate)
	{
		this.bodyContent = bodyContent;
		this.bodyType = bodyType;
		this.bodyCreateDate = bodyCreateDate;
		return this;
	}

	public List<Object[]> getKeys()
	{
		return keys;
	}

	public MessageContent setResource(String resource)
	{
		this.resource = resource;
		return this;
	}

    public String getBodyContent()
    {
        return bodyContent;
    }

	public Date getBodyCreateDate()
	{
		return bodyCreateDate;
	}

	public String getBodyType()
	{
		return bodyType;
	}

	public int getImportantLevel()
	{
		return importantLevel;
	}

	/**
	 * Derived from templateId alone: setTemplateId(7L) makes this true, and setTemplateId(null)
	 * makes it false.
	 */
	public boolean isFromTemplate()
	{
		return this.templateId == null ? false : true;
	}

	public Long getTemplateId()
	{
		return templateId;
	}
    public void setTemplateId(Long templateId)
    {
        this.templateId = templateId;
    }

	/**
	 * A null argument leaves the current level unchanged, so the default of 1 stays unless a value
	 * is given.
	 */
	public MessageContent setImportantLevel(Integer importantLevel)
	{
		if(importantLevel != null)
		{
			this.importantLevel = importantLevel;
		}
		return this;
	}

    public List<String> getPipelines()
    {
        return pipelines;
    }

    public void setPipelines(List<String> pipelines)
    {
        this.pipelines = pipelines;
    }
}
