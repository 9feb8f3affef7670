/*
 * Turns a layout HTML file into designer markup: it reads the file, parses it with Jsoup and wraps
 * each element of class row in draggable layoutRow markup. For each row it builds a
 * space-separated data-cols list from its col elements and writes it both as an attribute and as a
 * hidden input. The fromSpace flag chooses between adding an add-section placeholder to each
 * column and adding a remove button to each row. Any failure, including a read error, is rethrown
 * wrapped in BusinessException.
 */
package com.rentedex.ctp.portal.designer.util;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.IOUtility;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.io.FileInputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LayoutUtil {

    public static String getSectionLayoutHtml(File file, boolean fromSpace) throws BusinessException {
        try {
            // A missing path or a directory yields an empty string rather than an error.
            if (!file.isFile())
                return "";
            FileInputStream input = new FileInputStream(file);
            String html;
            try {
                html = IOUtility.toString(input);
            } finally {
                input.close();
            }

            Document htmlDocument = Jsoup.parse(html, "UTF-8");

            Elements rows = htmlDocument.getElementsByClass("row");

            StringBuffer sb = new StringBuffer("");

            for (Element row : rows) {

                // 获取col的占位符类
                Elements cols = row.getElementsByClass("col");
                String dataCols = "";
                for (Element col : cols) {
                    // 是来自空间布局的section的话就需要加占位符
                    if (fromSpace) {
                        String placeHolder = "<div class=\"placeholder\"><span class=\"iconfont icon-add-round\"></span><span>";
                        placeHolder += ResourceUtil.getString("portal.button.sectionAdd") + "</span></div>";
                        // The placeholder is appended inside the column before row.toString()
                        // below, so it appears in the emitted view.
                        col.append(placeHolder);
                    }
                    Object[] classes = col.classNames().toArray();
                    // Column width comes from the first entry of classNames(): a col whose first
                    // class is "col-6" contributes "6", so two such columns give data-cols "6 6".
                    // A first class without a hyphen throws, and the whole call fails.
                    dataCols = dataCols + (classes[0].toString().split("-"))[1] + " ";
                }
                if (Strings.isNotBlank(dataCols) && dataCols.endsWith(" ")) {
                    dataCols = dataCols.substring(0, dataCols.length() - 1);
                }
                sb.append(
                        "<div class=\"layoutRow ui-draggable ui-draggable-handle\" data-cols=\"" + dataCols + "\">");
                sb.append(
                        "<div class=\"preview\"><input class=\"colNumber\" value=\"" + dataCols + "\" type=\"hidden\">"
                                + "<div class=\"colDrag\"><b class=\"columnName\"></b><p class=\"exampleBorder\">&nbsp;</p></div>");
                if(!fromSpace){
                    sb.append("<span class=\"removeBtn\" onclick=\"javascript:removeLayoutRow(this)\">X</span>");
                }
                sb.append("</div><div class=\"view\">");
                // row.toString() emits the row's outer HTML, including any placeholders added
                // above.
                sb.append(row.toString());
                sb.append("</div></div>");

            }
            input.close();
            return sb.toString();
        } catch (Throwable e) {
            throw new BusinessException(e);
        }
    }
}
