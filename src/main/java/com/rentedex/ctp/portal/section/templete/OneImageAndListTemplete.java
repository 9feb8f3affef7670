package com.rentedex.ctp.portal.section.templete;

import java.util.Date;

/**
 * 一张图片（首条，带摘要）加一个列表的模板；列表行同多行三列模板。
 */
public class OneImageAndListTemplete extends MultiRowThreeColumnTemplete {

    private static final long serialVersionUID = 1L;

    private Row firstRow;
    private String firstImageId;
    private String firstBrief;
    private String firstDate;

    @Override
    public String getResolveFunction() {
        return "oneImageAndListTemplete";
    }

    /**
     * 首条：标题、摘要、图片 id、显示的日期、链接及打开方式、分类名称和链接、时间。
     */
    public void setFirstRow(String title, String brief, String imageId, String date, String link, OPEN_TYPE openType, String categoryLabel,
            String categoryLink, Date createDate) {
        Row row = new Row();
        row.setSubject(title, link, openType);
        row.setCategory(categoryLabel, categoryLink);
        row.setCreateDate(createDate);
        this.firstRow = row;
        this.firstBrief = brief;
        this.firstImageId = imageId;
        this.firstDate = date;
    }

    public Row getFirstRow() {
        return firstRow;
    }

    public String getFirstImageId() {
        return firstImageId;
    }

    public String getFirstBrief() {
        return firstBrief;
    }

    public String getFirstDate() {
        return firstDate;
    }
}
