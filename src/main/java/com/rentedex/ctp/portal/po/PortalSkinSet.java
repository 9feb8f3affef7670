/*
 * A stored skin record. It pairs a code and name with the ids of the style records it uses (home
 * template, top bar, content, icons, charts), plus a background value, default flags, sort order
 * and update audit fields.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 皮肤表
 *
 */
public class PortalSkinSet extends BasePO {
    private static final long serialVersionUID = 4991195109441816239L;
    private String code;
    private String name;
    /**
     * msid, ssid and csid hold only ids of other style records; the styles themselves are loaded
     * elsewhere.
     */
    private Long msid;//首页模板样式id
    private Long ssid;//首页顶部样式id
    private Long csid;//内容新样式id
    
    private Long iconid;//图标样式id
    
    private Long echartStyleid;//echar样式id
    
    /**
     * deft and sysinit are Integer flags, not booleans, so they can also be null when never set.
     */
    private Integer deft;// 是否是默认
    private Integer sysinit;// 是否是系统默认
    private String imageOrColor;// 背景
    private String productId;
    private Integer sort;// 排序
    
    private Date updateTime;//更新时间
    private Long updateUser;//更新人
    
    /**
     * The field name has a leading underscore, but its accessors are getType and setType.
     */
    private Integer _type;   //0:系统默认皮肤，1:用户新增皮肤，2:组织管理员高级设置
    
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Long getMsid() {
        return msid;
    }
    public void setMsid(Long msid) {
        this.msid = msid;
    }
    public Long getSsid() {
        return ssid;
    }
    public void setSsid(Long ssid) {
        this.ssid = ssid;
    }
    public Long getCsid() {
        return csid;
    }
    public void setCsid(Long csid) {
        this.csid = csid;
    }
    public Long getIconid() {
		return iconid;
	}
	public void setIconid(Long iconid) {
		this.iconid = iconid;
	}
	 public Long getEchartStyleid() {
	
		return echartStyleid;
	}
	
	public void setEchartStyleid(Long echartStyleid) {
		this.echartStyleid = echartStyleid;
	}
	
	public Integer getDeft() {
        return deft;
    }
    public void setDeft(Integer deft) {
        this.deft = deft;
    }
    public Integer getSysinit() {
        return sysinit;
    }
    public void setSysinit(Integer sysinit) {
        this.sysinit = sysinit;
    }
    public String getImageOrColor() {
        return imageOrColor;
    }
    public void setImageOrColor(String imageOrColor) {
        this.imageOrColor = imageOrColor;
    }
    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }
    public Integer getSort() {
        return sort;
    }
    public void setSort(Integer sort) {
        this.sort = sort;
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
	 * Returns _type: 0 for the system default skin, 1 for a skin added by a user, 2 for an
	 * organization admin's advanced setting.
	 */
	public Integer getType() {
        return _type;
    }
    public void setType(Integer type) {
        this._type = type;
    }
    
}
