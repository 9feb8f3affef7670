/*
 * A stored record that pairs an image id with a usePrimary flag (0 means not in use, 1 means in
 * use).
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalImageWhitelist extends BasePO{
	private static final long serialVersionUID = 2601392508896275646L;
	private Long imageId;
    private Long usePrimary;//0未使用  1正在运用

    public Long getUsePrimary() {
		return usePrimary;
	}

	public void setUsePrimary(Long usePrimary) {
		this.usePrimary = usePrimary;
	}

	public Long getImageId() {
        return imageId;
    }

    public void setImageId(Long imageId) {
        this.imageId = imageId;
    }
}
