/*
 * Rewrites form view markup that carries XSL and produces HTML from it. getFixedViewContent edits
 * an XSL stylesheet as plain text, making root template matches absolute, removing pre wrappers
 * and tagging repeating sections with the name of the table whose fields cover the section;
 * getSuitableFormTableBean picks that table. transXslToHtml then applies a stylesheet to field XML
 * and returns the HTML output as a string. getHtmlContentById cuts one element out of HTML text by
 * its id, getMultiEnumParentVal returns the parent id a linked enum field should filter on, and
 * the two URL methods wrap URLs found in text in markup.
 */
package com.rentedex.ctp.form.util.html;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.form.util.infopath.InfoPathElement;
import com.rentedex.ctp.form.util.infopath.InfoPathGroup;
import com.rentedex.ctp.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

/**
 * Holds only static members and no mutable state, so the methods can be called in any order and
 * from any thread.
 */
public class HTMLUtil {
    private static final Logger LOGGER = Logger.getLogger(HTMLUtil.class);
    public static final String TABLE_TAG = "<table ";
    public static final String DIV_TAG = "<div";
    public static final String DIV_END_TAG = "</div>";
    public static final String FOR_EACH_SELECT = "xsl:for-each select=\"";
    public static final String TBODY = "tbody";
    public static final String THEAD = "thead";
    /**
     * A single space, not an empty string.
     */
    public static final String NULL_STR = " ";
    public static final String SINGLE_END = "/>";
    /**
     * The same expression is written out inline in parseURL and parseURL2Page: an optional scheme
     * from five, host labels, path segments, an optional dotted suffix, an optional port and a
     * query of key=value pairs; it contains no dollar sign or backslash.
     */
    public static final String URL_REG = "(https|http|ftp|rtsp|mms)?://([0-9A-Za-z_-]+\\.?)+(\\/[0-9A-Za-z_-]+)*(\\.[0-9a-zA-Z-_]*)?(:?[0-9]{1,5})?(\\/[0-9A-Za-z_-]+\\.?[0-9A-Za-z_-]+)*(\\?([0-9a-zA-Z-_]+=[0-9a-zA-Z-_%_\\.]*([&]|[&amp;])*)*)?\\/?";

    /**
     * Returns the edited stylesheet text; rootElement names the root data node, and schemaElements
     * supplies the groups whose for-each blocks get a table id.
     */
    public static String getFixedViewContent(String xsl, InfoPathGroup schemaElements, FormBean form, String rootElement) {
        // Turns match="my:root" into match="/my:root", so the root template matches only from the
        // document root.
        xsl = xsl.replace(new StringBuilder().append("match=\"my:").append(rootElement).append("\"").toString(),
                new StringBuilder().append("match=\"/my:").append(rootElement).append("\"").toString());
        // The dot does not match line breaks, so only pre blocks on one line are unwrapped;
        // replace then removes every identical copy at once.
        Pattern pattern = Pattern.compile("<pre>.*xsl:.*</pre>");
        Matcher matcher = pattern.matcher(xsl);
        while (matcher.find())
            xsl = xsl.replace(matcher.group(), matcher.group().replace("<pre>", "").replace("</pre>", ""));
        // Only group elements can map to a table; plain top-level fields are skipped.
        for (InfoPathElement tempElement : schemaElements.getSubElement()) {
            if (tempElement.getDataType() != InfoPathElement.TDataType.dtGroup)
                continue;
            InfoPathGroup tempgroup = (InfoPathGroup) tempElement;
            String outerGroup = new StringBuilder("my:").append(tempgroup.getDataName()).toString();
            // Once true it stays true for this group, so the group's own path is tagged at most
            // once, and only if a plain child comes before any nested group.
            boolean replaceTag = false;
            for (InfoPathElement it : tempgroup.getSubElement()) {
                // A nested group gets the path my:group/my:child; this reassignment is kept for
                // later children of the same group.
                if (it instanceof InfoPathGroup) {
                    replaceTag = true;
                    outerGroup = new StringBuilder("my:").append(tempgroup.getDataName()).append("/my:")
                            .append(it.getDataName()).toString();
                    int divIndex = xsl.indexOf(
                            new StringBuilder().append("xsl:for-each select=\"").append(outerGroup).append("\"><div")
                                    .toString());
                    // A for-each followed directly by a div is the div layout; the bare for-each
                    // is searched only when that fails and is treated as a table row layout.
                    int trIndex = -1;
                    if (divIndex == -1)
                        trIndex = xsl
                                .indexOf(new StringBuilder().append("xsl:for-each select=\"").append(outerGroup)
                                        .append("\"").toString());
                    if ((trIndex == -1) && (divIndex == -1))
                        continue;
                    // If no table covers the group's fields, the error is logged and only this
                    // group is left unchanged; the rest of the stylesheet is still processed.
                    FormTableBean t = getSuitableFormTableBean(form, (InfoPathGroup) it);
                    if (t == null) {
                        LOGGER.error(new StringBuilder().append("升级表单样式出错，表单id： ").append(form.getId())
                                .append(" 表单名称: ").append(form.getFormName()).append(",已忽略此表单升级。").toString());
                        continue;
                    }
                    String subTableId = t.getTableName();
                    if (trIndex != -1) {
                        // Only the text before the for-each is searched, so the last "<table "
                        // there, the table that holds the repeated rows, gets the id and
                        // isGrid="true".
                        String tempString = xsl.substring(0, trIndex);
                        tempString = StringUtils.replaceLast(tempString, "<table ",
                                new StringBuilder().append("<table id=\"").append(subTableId)
                                        .append("\" isGrid=\"true\" ").toString());
                        xsl = new StringBuilder().append(tempString).append(xsl.substring(trIndex, xsl.length()))
                                .toString();
                        continue;
                    }
                    // Adds the table name as the div's id; replace tags every identical for-each
                    // in the text, not just the first.
                    if (divIndex != -1)
                        xsl = xsl.replace(
                                new StringBuilder().append("xsl:for-each select=\"").append(outerGroup)
                                        .append("\"><div").toString(),
                                new StringBuilder().append("xsl:for-each select=\"").append(outerGroup)
                                        .append("\"><div id=\"").append(subTableId).append("\"").toString());
                    continue;
                }
                // Tags the group's own for-each, matching the table against the group's direct
                // children, with the same row and div handling as nested groups.
                if (!replaceTag) {
                    replaceTag = true;
                    int divIndex = xsl.indexOf(
                            new StringBuilder().append("xsl:for-each select=\"").append(outerGroup).append("\"><div")
                                    .toString());
                    int trIndex = -1;
                    if (divIndex == -1)
                        trIndex = xsl
                                .indexOf(new StringBuilder().append("xsl:for-each select=\"").append(outerGroup)
                                        .append("\"").toString());
                    if ((trIndex == -1) && (divIndex == -1))
                        continue;
                    FormTableBean groupTable = getSuitableFormTableBean(form, tempgroup);
                    if (groupTable == null) {
                        LOGGER.error(new StringBuilder().append("升级表单样式出错，表单id： ").append(form.getId())
                                .append(" 表单名称: ").append(form.getFormName()).append(",已忽略此表单升级。").toString());
                        continue;
                    }
                    String subTableId = groupTable.getTableName();
                    if (trIndex != -1) {
                        String tempString = xsl.substring(0, trIndex);
                        tempString = StringUtils.replaceLast(tempString, "<table ",
                                new StringBuilder().append("<table id=\"").append(subTableId)
                                        .append("\" isGrid=\"true\" ").toString());
                        xsl = new StringBuilder().append(tempString).append(xsl.substring(trIndex, xsl.length()))
                                .toString();
                        continue;
                    }
                    if (divIndex != -1)
                        xsl = xsl.replace(
                                new StringBuilder().append("xsl:for-each select=\"").append(outerGroup)
                                        .append("\"><div").toString(),
                                new StringBuilder().append("xsl:for-each select=\"").append(outerGroup)
                                        .append("\"><div id=\"").append(subTableId).append("\"").toString());
                }
            }
        }
        // Removes that style declaration wherever it appears in the stylesheet text.
        if (xsl != null)
            xsl = xsl.replace("LAYOUT-GRID-MODE: char;", "");
        return xsl;
    }

    /**
     * Applies viewContentXSL as the stylesheet to fieldsXML as the source document and returns the
     * result as HTML text.
     */
    public static String transXslToHtml(String viewContentXSL, String fieldsXML)
            throws TransformerException, UnsupportedEncodingException {
        // Both character references are rewritten to &#160; before the XSL is parsed.
        viewContentXSL = viewContentXSL.replace("&#28;", "&#160;");

        viewContentXSL = viewContentXSL.replaceAll("&#27;", "&#160;");
        // Trimming matters because an XML declaration must be the very first thing in a document,
        // and a leading blank would make parsing fail.
        viewContentXSL = viewContentXSL.trim();
        fieldsXML = fieldsXML.trim();
        StringReader xsl = new StringReader(viewContentXSL);
        StringReader xml = new StringReader(fieldsXML);

        TransformerFactory tFac = TransformerFactory.newInstance();
        // Block external DTDs and entities where the JAXP implementation supports it
        try {
            tFac.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        } catch (IllegalArgumentException e) {
            LOGGER.warn(e.getMessage(), e);
        }

        Transformer transformer = tFac.newTransformer(new StreamSource(xsl));
        // Starts from the stylesheet's own output settings and forces only encoding and method, so
        // other xsl:output settings are kept.
        Properties properties = transformer.getOutputProperties();
        properties.setProperty("encoding", "UTF-8");
        properties.setProperty("method", "html");
        transformer.setOutputProperties(properties);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Output is written as UTF-8 bytes and decoded with the same charset below, so non-ASCII
        // text survives.
        transformer.transform(new StreamSource(xml), new StreamResult(bos));

        String sHtmlContent = new String(bos.toString("UTF-8"));
        // A failure while closing is only logged; the HTML already built is still returned.
        try {
            bos.close();
            xml.close();
            xsl.close();
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }

        return sHtmlContent;
    }

    /**
     * Returns the first table in the form's list that has a field, looked up by display name, for
     * every child of the group, or null if none does; a group with no children matches the first
     * table.
     */
    private static FormTableBean getSuitableFormTableBean(FormBean form, InfoPathGroup group) {
        FormTableBean returnValue = null;
        for (FormTableBean tableBean : form.getTableList()) {
            boolean tag = true;
            for (InfoPathElement infoe : group.getSubElement()) {
                String display = infoe.getDataName();
                if (tableBean.getFieldBeanByDisplay(display) != null)
                    continue;
                tag = false;
                break;
            }

            if (tag) {
                returnValue = tableBean;
                break;
            }
        }
        return returnValue;
    }

    public static String getHtmlContentById(String content, String id) {
        // Flag 2 is Pattern.CASE_INSENSITIVE; id goes into the expression as written, and the
        // quote classes accept a double quote, a single quote or a pipe.
        Pattern pattern = Pattern
                .compile(new StringBuilder().append("<[^<>]+id\\s*=\\s*[\"|']{1}\\s*").append(id)
                        .append("\\s*[\"|']{1}[^<>]*>").toString(), 2);
        Matcher matcher = pattern.matcher(content);

        if (matcher.find()) {
            String tagName = null;
            String tagStart = matcher.group();
            String tempStr = new String(tagStart).trim();
            // A tag that already closes itself is the whole element.
            if (tempStr.lastIndexOf("/>") > 0) {
                return tagStart;
            }

            do {
                // Drops a blank just before the final character, so "<br / >" becomes "<br />",
                // the loop ends and the tag is returned as found.
                if (tempStr.lastIndexOf(" ") == tempStr.length() - 2) {
                    tempStr = StringUtils.replaceLast(tempStr, " ", "");
                } else {
                    // The first word in the start tag is the tag name, for example "div" from
                    // "<DIV id='x'>", lower-cased for the checks below.
                    pattern = Pattern.compile("\\s*\\w+");
                    matcher = pattern.matcher(tagStart);
                    if (matcher.find()) {
                        tagName = matcher.group().trim().toLowerCase();
                        int tagSize = 0;

                        // Searches from the first place this exact tag text occurs, which is where
                        // the id match came from.
                        int tagStartIndex = content.indexOf(tagStart);
                        String str = content.substring(tagStartIndex, content.length());
                        // Matches any opening or closing tag of that name with optional blanks,
                        // leaving off the closing bracket.
                        pattern = Pattern
                                .compile(new StringBuilder().append("<\\s*[/]?\\s*").append(tagName).append("\\s*")
                                        .toString(), 2);
                        matcher = pattern.matcher(str);
                        String tempTag = null;
                        String begin = new StringBuilder().append("<").append(tagName).toString();
                        String end = new StringBuilder().append("</").append(tagName).toString();
                        while (matcher.find()) {
                            int nullIndex = 0;
                            tempTag = matcher.group();
                            // Removes blanks at positions one or two, so "< / div" compacts to
                            // "</div" before the checks.
                            while (((nullIndex = tempTag.indexOf(" ")) == 1) || (nullIndex == 2)) {
                                tempTag = tempTag.replaceFirst(" ", "");
                            }
                            if (tempTag.toLowerCase().indexOf(begin) >= 0) {
                                tagSize++;
                            } else if (tempTag.toLowerCase().indexOf(end) >= 0) {
                                tagSize--;
                            }
                            // The start tag itself makes the depth one, so it returns to zero at
                            // the matching close tag; for "<div id='x'><div></div></div>" depth
                            // runs 1, 2, 1, 0 and the ">" left off by the pattern is added back.
                            if (tagSize == 0) {
                                return new StringBuilder().append(str.substring(0, matcher.end())).append(">")
                                        .toString();
                            }
                        }
                        // If the tag is never closed, an empty string is returned, not a partial
                        // element.
                        return "";
                    }
                    return "";
                }
            } while (!tempStr.trim().endsWith("/>"));

            return tagStart;
        }

        return "";
    }

    /**
     * Returns the parent value, as a string, that a linked enum field filters on, with "0" when
     * nothing is set; recordId selects the current row when either field is in a detail table.
     */
    public static String getMultiEnumParentVal(Long enumId, int level, long recordId, FormDataMasterBean formDataBean,
            FormBean form, FormFieldBean fieldBean) throws BusinessException {
        FormRelation relation = fieldBean.getFormRelation();
        String pid = "0";
        Object val;
        // Reads the value of the field named by toRelationAttr; if the field is a master field and
        // that target is a detail field, no branch applies and "0" is returned.
        if (relation.isDataRelationMultiEnum()) {
            String toRelationAttr = relation.getToRelationAttr();
            FormFieldBean toFormFieldBean = form.getFieldBeanByName(toRelationAttr);
            if ((fieldBean.isMasterField()) && (toFormFieldBean.isMasterField())) {
                val = formDataBean.getFieldValue(toFormFieldBean.getName());
                if (StringUtil.checkNull(String.valueOf(val)))
                    pid = "0";
                else
                    pid = String.valueOf(val);
            } else if ((!fieldBean.isMasterField()) && (toFormFieldBean.isMasterField())) {
                val = formDataBean.getFieldValue(toFormFieldBean.getName());
                if (StringUtil.checkNull(String.valueOf(val)))
                    pid = "0";
                else
                    pid = String.valueOf(val);
            } else if ((!fieldBean.isMasterField()) && (!toFormFieldBean.isMasterField())) {
                // Both fields are in detail tables, so the value comes from the row with recordId
                // in the field's own table.
                FormDataSubBean currentLine = formDataBean.getFormDataSubBeanById(fieldBean.getOwnerTableName(),
                        recordId);
                val = currentLine.getFieldValue(toFormFieldBean.getName());
                if (StringUtil.checkNull(String.valueOf(val)))
                    pid = "0";
                else
                    pid = String.valueOf(val);
            }
        } else if ((relation.isDataRelationField()) || (relation.isFormRelationField())) {
            val = null;
            if (fieldBean.isMasterField()) {
                val = formDataBean.getFieldValue(fieldBean.getName());
            } else {
                FormDataSubBean currentLine = formDataBean.getFormDataSubBeanById(fieldBean.getOwnerTableName(),
                        recordId);
                val = currentLine.getFieldValue(fieldBean.getName());
            }
            if (!StringUtil.checkNull(String.valueOf(val))) {
                Long itemId = Long.parseLong(String.valueOf(val));
                EnumManager enumManager = (EnumManager) AppContext.getBean("enumManagerNew");
                CtpEnumItem item = enumManager.getCtpEnumItem(itemId);
                if (item != null)
                    pid = String.valueOf(item.getParentId());
            }
        }

        return pid;
    }

    public static String parseURL(String text) {
        if ((text == null) || ("".equals(text.trim())))
            return text;
        Pattern p = Pattern.compile(
                "(https|http|ftp|rtsp|mms)?://([0-9A-Za-z_-]+\\.?)+(\\/[0-9A-Za-z_-]+)*(\\.[0-9a-zA-Z-_]*)?(:?[0-9]{1,5})?(\\/[0-9A-Za-z_-]+\\.?[0-9A-Za-z_-]+)*(\\?([0-9a-zA-Z-_]+=[0-9a-zA-Z-_%_\\.]*([&]|[&amp;])*)*)?\\/?");
        StringBuffer sb = new StringBuffer();
        Matcher m = p.matcher(text);
        while (m.find()) {
            String temp = m.group();
            String replacement = new StringBuilder().append("<a  onclick='showUrlPage(\"").append(temp).append("\")'>")
                    .append(temp).append("</a>").toString();
            // The pattern cannot match a dollar sign or backslash, so the matched text can go into
            // the replacement without quoting.
            m.appendReplacement(sb, replacement);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Replaces each URL in the text with an iframe that loads it at full height, in place of the
     * URL text; null or blank text is returned unchanged.
     */
    public static String parseURL2Page(String text) {
        if ((text == null) || ("".equals(text.trim())))
            return text;
        Pattern p = Pattern.compile(
                "(https|http|ftp|rtsp|mms)?://([0-9A-Za-z_-]+\\.?)+(\\/[0-9A-Za-z_-]+)*(\\.[0-9a-zA-Z-_]*)?(:?[0-9]{1,5})?(\\/[0-9A-Za-z_-]+\\.?[0-9A-Za-z_-]+)*(\\?([0-9a-zA-Z-_]+=[0-9a-zA-Z-_%_\\.]*([&]|[&amp;])*)*)?\\/?");
        StringBuffer sb = new StringBuffer();
        Matcher m = p.matcher(text);
        while (m.find()) {
            String temp = m.group();
            String replacement = new StringBuilder().append("<iframe src=\"").append(temp)
                    .append("\" scrolling='auto' height='100%'></iframe>").toString();
            m.appendReplacement(sb, replacement);
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
