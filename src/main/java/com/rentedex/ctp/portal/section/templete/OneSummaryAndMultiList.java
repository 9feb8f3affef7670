package com.rentedex.ctp.portal.section.templete;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 首条带摘要和图片、其余为列表的模板。
 */
public class OneSummaryAndMultiList extends BaseSectionTemplete {

    private static final long serialVersionUID = 1L;

    private List<Row> rows = new ArrayList<Row>();
    private Row firstItem;
    private String firstSummary;
    private String firstImage;

    @Override
    public String getResolveFunction() {
        return "oneSummaryAndMultiList";
    }

    public Row addRow() {
        Row row = new Row();
        rows.add(row);
        return row;
    }

    public List<Row> getRows() {
        return rows;
    }

    /**
     * 首条：标题、摘要、链接、时间、分类名称和链接、图片、是否有附件、附加图标。
     */
    public void setFirstItem(String subject, String summary, String link, Date createDate, String categoryLabel, String categoryLink, String image,
            boolean hasAttachments, List<String> extIcons) {
        Row row = new Row();
        row.setSubject(subject);
        row.setLink(link);
        row.setCreateDate(createDate);
        row.setCategory(categoryLabel, categoryLink);
        row.setHasAttachments(hasAttachments);
        row.setExtIcons(extIcons);
        this.firstItem = row;
        this.firstSummary = summary;
        this.firstImage = image;
    }

    public Row getFirstItem() {
        return firstItem;
    }

    public String getFirstSummary() {
        return firstSummary;
    }

    public String getFirstImage() {
        return firstImage;
    }

    /**
     * 一条，内容同多行三列模板的行
     */
    public static class Row extends MultiRowThreeColumnTemplete.Row {
        private static final long serialVersionUID = 1L;
    }
}
