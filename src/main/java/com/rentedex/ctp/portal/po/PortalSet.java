/*
 * Describes one portal as a mutable bean: its name, owning entity and account, parent, sort order,
 * image, state and flag values, PC and mobile switches, a type and two cycle values. getPortalName
 * is the only accessor that does more than store and return, because it rewrites one fixed label
 * key. There is no initialize hook or id constructor, so the id is set through BasePO after
 * construction.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

import java.sql.Timestamp;

public class PortalSet extends BasePO {
    private static final long serialVersionUID = -6404407923613485296L;
    private String portalName;
    private Long entityId;
    private Integer sortId;
    private String imgId;
    private Long accountId;
    private Integer state;
    private Timestamp createTime;
    private Integer isdelete;
    private Integer sysinit;
    private Long parentId;
    /**
     * The PC and mobile switches start at 0 rather than null, unlike the other instance fields, so
     * a new instance reads 0 for both until a setter changes them.
     */
    private Integer pcPortal = 0;
    private Integer mobilePortal = 0;

    /**
     * portalType starts null, so unboxing getPortalType into an int before it is set throws
     * NullPointerException.
     */
    private Integer portalType;
    //门户内容生命周期
    private Integer columnContentCycle;
    /**
     * Both cycle values are plain Integers with no default or range check here; they stay null
     * until set.
     */
    private Integer moreSpaceCycle;

    public PortalSet() {
    }

    public Integer getSysinit() {
        return this.sysinit;
    }

    public void setSysinit(Integer sysinit) {
        this.sysinit = sysinit;
    }

    public Integer getIsdelete() {
        return this.isdelete;
    }

    public void setIsdelete(Integer isdelete) {
        this.isdelete = isdelete;
    }

    public Integer getState() {
        return this.state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getImgId() {
        return this.imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getPortalName() {
    	// Reading the name swaps one specific label key for another and writes the swap back into
    	// the field, so the getter changes the object's state. For example, after setPortalName
    	// with the first key, getPortalName returns the second key and the field now holds the
    	// second key as well. Any other name, including null, is returned as it is.
    	if ("space.default.m3mobile_corporation.label".equals(this.portalName)) {
			 this.portalName = "space.default.m3mobile_corporation_portal.label"; 
		}
        return this.portalName;
    }

    public void setPortalName(String portalName) {
        this.portalName = portalName;
    }

    public Long getEntityId() {
        return this.entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Integer getSortId() {
        return this.sortId;
    }

    public void setSortId(Integer sortId) {
        this.sortId = sortId;
    }

    public Timestamp getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Long getParentId() {
        return this.parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }



    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Integer getPcPortal() {
        return pcPortal;
    }

    public void setPcPortal(Integer pcPortal) {
        this.pcPortal = pcPortal;
    }

    public Integer getMobilePortal() {
        return mobilePortal;
    }

    public void setMobilePortal(Integer mobilePortal) {
        this.mobilePortal = mobilePortal;
    }

    public Integer getPortalType() {
        return portalType;
    }

    public void setPortalType(Integer portalType) {
        this.portalType = portalType;
    }

    public Integer getColumnContentCycle() {
        return columnContentCycle;
    }

    public void setColumnContentCycle(Integer columnContentCycle) {
        this.columnContentCycle = columnContentCycle;
    }

    public Integer getMoreSpaceCycle() {
        return moreSpaceCycle;
    }

    public void setMoreSpaceCycle(Integer moreSpaceCycle) {
        this.moreSpaceCycle = moreSpaceCycle;
    }
}
