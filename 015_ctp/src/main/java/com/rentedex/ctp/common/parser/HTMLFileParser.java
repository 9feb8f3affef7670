/*
 * Pulls the visible text and title out of HTML using the htmlparser StringBean that this class
 * extends. HTML can be supplied in three ways: as a string with setString, as a file with setFile,
 * or through setTheStr with setStr. Each setter first replaces the metadata table with a new empty
 * one, turns on whitespace collapsing and sets the gb2312 encoding on the inherited parser, then
 * hands over the input. getContentString and getContentReader then read the text that the
 * StringBean holds. Errors in the setters are logged and not rethrown.
 */
package com.rentedex.ctp.common.parser;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.htmlparser.beans.StringBean;
import org.htmlparser.tags.TitleTag;

/**
 * <p>Title: 搜索工具包</p>
 */
public class HTMLFileParser extends StringBean implements IFileParser {

    private static final Log log = LogFactory.getLog(HTMLFileParser.class);

    private String title;

    /**
     * This stays null until one of the setters runs, so getMetadata called straight after the
     * no-argument constructor throws a NullPointerException.
     */
    private Hashtable metadata;

    /**
     * Constructor.
     */
    public HTMLFileParser() {
        super();
    }

    /**
     * Constructor.
     * @param file
     */
    public HTMLFileParser(File file) {
        super();
        setFile(file);
    }

    public void setString(String htmlContent) {
        metadata = new Hashtable();
        setCollapse(true);

        try {
            // The encoding is set before the input is handed over, in the same way in all three
            // setters.
            mParser.setEncoding("gb2312");
            mParser.setInputHTML(htmlContent);
            // extractStrings parses the input given just above into text. updateStrings stores
            // that text in the bean, where getStrings later reads it.
            updateStrings(extractStrings());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Set file.
     * @param file
     */
    public void setFile(File file) {
        metadata = new Hashtable();
        setCollapse(true);

        try {
            mParser.setEncoding("gb2312");
            // The file is passed to the bean as a file: URL string, and the StringBean loads its
            // text from that URL.
            setURL(file.toURL().toString());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * 设置字符串
     */
    public void setStr(String htmlStr) {
        metadata = new Hashtable();
        setCollapse(true);

        try {
            mParser.setEncoding("gb2312");
            setTheStr(htmlStr);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Get file title.
     * @return String title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get string content.
     * @return String contentString
     */
    public String getContentString() {
        return getStrings();
    }

    /**
     * Get reader content.
     * @return Reader contentReader
     */
    public Reader getContentReader() {
        String s = getContentString();
        Reader reader = null;

        // When the bean holds no text, this returns null instead of an empty reader.
        if (s != null) {
            reader = new StringReader(s);
        }

        return reader;
    }

    /**
     * 得到指定名的属性值
     * @param metadataname
     * @return String metadataValue
     */
    public String getMetadata(String metadataname) {
        return (String) metadata.get(metadataname);
    }

    /**
     * Visit title.
     * @param titleTag
     */
    public void visitTitleTag(TitleTag titleTag) {
        // This is the only place title is assigned, so getTitle returns null until it has been
        // called.
        title = titleTag.getTitle();
    }
}
