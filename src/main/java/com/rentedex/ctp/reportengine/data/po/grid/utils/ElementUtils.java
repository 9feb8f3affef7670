/*
 * Renders report grid cells as HTML table header and data cells: each builder fills a
 * MessageFormat pattern with an attribute string from the cell's attr map and the HTML-escaped
 * display text, and data cells also get a title attribute and a body that may wrap the text in a
 * link.
 */
package com.rentedex.ctp.reportengine.data.po.grid.utils;

import com.rentedex.ctp.reportengine.data.po.grid.cell.BaseReportGridCell;
import com.rentedex.ctp.util.StringUtil;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class ElementUtils {

    private static String tableHead = "<th {0}>{1}</th>";
    /**
     * Quoting of the title is done by buildTableBody, not in the pattern, where MessageFormat
     * would treat single quotes as escape characters.
     */
    private static String tableContent = "<td {0} title={1}>{2}</td>";

    public static String buildTableHead(BaseReportGridCell cell) {
        return MessageFormat.format(tableHead, buildElementAttr(cell), StringEscapeUtils.escapeHtml(cell.getDisplay()));
    }

    public static String buildTableBody(BaseReportGridCell cell) {
        // the title value is wrapped in single quotes, so apostrophes must be escaped as well
        return MessageFormat.format(tableContent, buildElementAttr(cell), new
                StringBuilder("'").append(StringUtils.replace(StringEscapeUtils.escapeHtml(cell.getDisplay()), "'", "&#39;")).append("'").toString(),
                 buildElementBody(cell));
    }

    private static String buildElementAttr(BaseReportGridCell cell) {

        StringBuilder elementAttr = new StringBuilder(20);
        Map attr = cell.getAttr();

        if (MapUtils.isNotEmpty(attr)) {
            for (Object objMap : attr.entrySet()) {
                if (objMap instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) objMap;
                    // Each entry is written as key=value followed by a space, in the map's
                    // iteration order; for {width=10, align=left} this can give "width=10
                    // align=left ". A null or empty map gives "".
                    elementAttr.append(entry.getKey()).append("=");
                    elementAttr.append(entry.getValue()).append(" ");
                }
            }
        }
        return elementAttr.toString();
    }

    private static String buildElementBody(BaseReportGridCell cell) {

        StringBuilder elementContent = new StringBuilder(50);
        String hiddenElement = cell.getHiddenElement();
        String url = cell.getDisplayElement();
        String display = cell.getDisplay();

        // With a display element, the escaped text becomes the anchor text, so display "A&B" gives
        // "<a ...>A&amp;B</a>", and the hidden element follows the anchor rather than sitting
        // inside it.
        if (!StringUtil.checkNull(url)) {
            elementContent.append("<a ").append(url).append(">");
            elementContent.append(StringEscapeUtils.escapeHtml(display)).append("</a>");
            elementContent.append(hiddenElement);
        } else {
            elementContent.append(StringEscapeUtils.escapeHtml(display)).append(hiddenElement);
        }
        return elementContent.toString();
    }
}
