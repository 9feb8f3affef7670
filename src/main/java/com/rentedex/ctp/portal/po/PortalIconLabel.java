/*
 * A stored label record holding a name, a style number, a sort order, an in-use flag and update
 * audit fields. It has two sets of accessors for name, style and sort that differ only in case,
 * and both sets read and write the same fields.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class PortalIconLabel extends BasePO {

	private static final long serialVersionUID = -2692406713181671836L;
	private String labelName;//标签名称
    private Integer labelStyle;//标签颜色
    private Integer isInuse;//是否正在使用  0 标识未使用
    private Date createTime;
    private Date updateTime;
    private Long updateUser;
    private Integer labelSort;//标签排序
    


	public String getLabelName() {
		return labelName;
	}


	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}


	public Integer getLabelStyle() {
		return labelStyle;
	}


	public void setLabelStyle(Integer labelStyle) {
		this.labelStyle = labelStyle;
	}


	public Integer getLabelSort() {
		return labelSort;
	}


	public void setLabelSort(Integer labelSort) {
		this.labelSort = labelSort;
	}


	/**
	 * The no-argument constructor leaves the id and every field unset.
	 */
	public PortalIconLabel() {
    }

    /**
     * Lower-case-l variant of getLabelName on the same field, so callers and mappings can use
     * either spelling and get the same value.
     */
    public String getlabelName() {
        return labelName;
    }

    public void setlabelName(String labelName) {
        this.labelName = labelName;
    }

    public Integer getlabelStyle() {
        return labelStyle;
    }

    public void setlabelStyle(Integer labelStyle) {
        this.labelStyle = labelStyle;
    }

    
    public Integer getlabelSort() {
        return labelSort;
    }

    public void setlabelSort(Integer labelSort) {
        this.labelSort = labelSort;
    }



	public Integer getIsInuse() {
		return isInuse;
	}


	public void setIsInuse(Integer isInuse) {
		this.isInuse = isInuse;
	}


	public Date getCreateTime() {
		return createTime;
	}


	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}


	public Date getUpdateTime() {
		return updateTime;
	}


	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}


	public Long getUpdateUser() {
		return updateUser;
	}


	public void setUpdateUser(Long updateUser) {
		this.updateUser = updateUser;
	}


	/**
	 * Gives the record an id through setIdIfNew before filling its fields; createTime, updateTime
	 * and updateUser stay null until they are set.
	 */
	public PortalIconLabel(String labelName, Integer labelStyle,
			Integer isInuse, Integer labelSort) {
		super();
		this.setIdIfNew();
		this.labelName = labelName;
		this.labelStyle = labelStyle;
		this.isInuse = isInuse;
		this.labelSort = labelSort;
	}

    
}
