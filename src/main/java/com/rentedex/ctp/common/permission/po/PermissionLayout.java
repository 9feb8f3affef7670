/*
 * Maps one form application, by formAppId, to a layout string, with creator and modifier audit
 * fields, as a BasePO bean. Every field is a plain get/set pair that is null until set.
 */
package com.rentedex.ctp.common.permission.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 权限布局
 *
 */
public class PermissionLayout extends BasePO
{

	private static final long serialVersionUID = 8403149294052756952L;
	private Long id;
	/**模板ID*/
	private Long formAppId;
	/**模板布局*/
	private String layout;
	/**创建人*/
	private Long createMember;
	private Date createDate;
	private Long modifyMember;
	private Date modifyDate;
	
	/**
	 * Overrides BasePO's id accessors so the id lives in this class's own field.
	 */
	@Override
    public Long getId()
	{
	    return id;
	}
	@Override
    public void setId(Long id)
	{
	    this.id = id;
	}
	public Long getFormAppId()
	{
	    return formAppId;
	}
	public void setFormAppId(Long formAppId)
	{
	    this.formAppId = formAppId;
	}
	/**
	 * Returned exactly as stored; nothing here checks or parses the layout text.
	 */
	public String getLayout()
	{
	    return layout;
	}
	public void setLayout(String layout)
	{
	    this.layout = layout;
	}
	public Long getCreateMember()
	{
	    return createMember;
	}
	public void setCreateMember(Long createMember)
	{
	    this.createMember = createMember;
	}
	public Date getCreateDate()
	{
	    return createDate;
	}
	public void setCreateDate(Date createDate)
	{
	    this.createDate = createDate;
	}
	public Long getModifyMember()
	{
	    return modifyMember;
	}
	public void setModifyMember(Long modifyMember)
	{
	    this.modifyMember = modifyMember;
	}
	public Date getModifyDate()
	{
	    return modifyDate;
	}
	public void setModifyDate(Date modifyDate)
	{
	    this.modifyDate = modifyDate;
	}

	
	
}
