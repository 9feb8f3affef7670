/*
 * Carries the request parameters for fetching third-party menus in pages: a page size and start
 * index, the organization and user the menu is for, and a flag for the portal's new style.
 */
package com.rentedex.ctp.user.dto.menu;

import com.rentedex.boot.annotation.DtoAttribute;
import com.rentedex.boot.annotation.DtoInfo;
import com.rentedex.boot.transport.BaseDto;

@DtoInfo("三方菜单请求参数")
public class ThirdMenuParamDto extends BaseDto {
    private static final long serialVersionUID = -1487542722299819207L;

    /**
     * Both size and startIndex are Integer and start as null, so a caller that omits them passes
     * null on to whatever reads this dto.
     */
    @DtoAttribute(value = "每次查询菜单大小", example = "20")
    private Integer size;

    @DtoAttribute(value = "开始的索引", example = "0")
    private Integer startIndex;
    @DtoAttribute(value = "机构id", example = "343543")
    private Long orgId;
    @DtoAttribute(value = "用户id", example = "343543")
    private Long userId;
    @DtoAttribute(value = "是否是门户新样式", example = "false")
    private Boolean isNewStyle = false;

    public Integer getSize() {
        return size;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getUserId() {
        return userId;
    }

    public Boolean getIsNewStyle() {
        return isNewStyle;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setIsNewStyle(Boolean isNewStyle) {
        this.isNewStyle = isNewStyle;
    }
}
