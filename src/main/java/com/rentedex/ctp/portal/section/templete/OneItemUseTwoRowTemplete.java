package com.rentedex.ctp.portal.section.templete;

import java.util.ArrayList;
import java.util.List;

/**
 * 每条占两行（标题一行，分类和时间一行）的列表模板。
 */
public class OneItemUseTwoRowTemplete extends BaseSectionTemplete {

    private static final long serialVersionUID = 1L;

    private List<Row> rows = new ArrayList<Row>();

    @Override
    public String getResolveFunction() {
        return "oneItemUseTwoRowTemplete";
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
     * 一条，内容同多行三列模板的行
     */
    public static class Row extends MultiRowThreeColumnTemplete.Row {
        private static final long serialVersionUID = 1L;
    }
}
