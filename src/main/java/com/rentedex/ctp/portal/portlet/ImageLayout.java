package com.rentedex.ctp.portal.portlet;

import java.io.Serializable;

/**
 * 门户应用（portlet）显示用的一张图片：图标地址、标题、类型和说明。
 */
public class ImageLayout implements Serializable {

    private static final long serialVersionUID = -3651843325932508021L;

    /** 图片地址或图标样式名（如 vp-xxx） */
    public String imageUrl;
    private String imageTitle;
    private PortletConstants.ImageType imageType;
    private String imageId;
    private String createDate;
    private String summary;
    private String imageName;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public PortletConstants.ImageType getImageType() {
        return imageType;
    }

    public void setImageType(PortletConstants.ImageType imageType) {
        this.imageType = imageType;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
