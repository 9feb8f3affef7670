/*
 * Extracts the visible text and the title of HTML for full-text indexing by extending htmlparser's
 * StringBean, which visits the parsed nodes and gathers their text in mBuffer. setString and
 * setStr take an HTML string and parse it at once through setTheStr, while setFile points the bean
 * at the file's URL. During the visit, visitTitleTag records the title, and getContentString
 * returns the strings the bean collected. Every setter replaces the metadata map, turns on
 * whitespace collapsing and sets the gb2312 encoding before giving the parser its input.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.htmlparser.beans.StringBean;
import org.htmlparser.tags.TitleTag;
import org.htmlparser.util.EncodingChangeException;
import org.htmlparser.util.ParserException;

/**
 * HTML文件解析工具，主要用于解析各种形式的HTML文件内容，用于网页等文件的全文检索
 */
public class HTMLFileParser extends StringBean implements IFileParser {
    private static final Log log = CtpLogFactory.getLog(HTMLFileParser.class);
    private String title;
    private Hashtable metadata;

    public HTMLFileParser() {
        super();
    }

    public HTMLFileParser(File file) {
        super();
        setFile(file);
    }

    /**
     * Performs the same steps as setStr.
     */
    public void setString(String htmlContent) {
        this.metadata = new Hashtable();
        setCollapse(true);
        try {
            mParser.setEncoding(("gb2312"));
            mParser.setInputHTML(htmlContent);
            setTheStr();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * 设置要解析的文件
     */
    public void setFile(File file) {
        this.metadata = new Hashtable();
        setCollapse(true);
        try {
            mParser.setEncoding(("gb2312"));
            setURL(file.toURL().toString());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    public void setStr(String htmlStr) {
        this.metadata = new Hashtable();
        setCollapse(true);
        try {
            mParser.setEncoding(("gb2312"));
            mParser.setInputHTML(htmlStr);
            setTheStr();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Parse the input content into the internal buffer.
     */
    public void setTheStr() {
        // Visits every node with this bean, then publishes the buffer through updateStrings; the
        // finally block gives the next parse an empty buffer.
        try {
            try {
                mParser.visitAllNodesWith(this);
                updateStrings(mBuffer.toString());
            } finally {
                // reset the buffer so a failed parse leaves no previous content behind
                mBuffer = new StringBuffer(4096);
            }
        } catch (EncodingChangeException ece) {
            // the encoding changed while parsing: reset the state and parse again
            mIsPre = false;
            // On an encoding change, the pre, script and style flags and the collapse state are
            // cleared and the parser rewinds, so the second visit starts again from the first
            // node.
            mIsScript = false;
            mIsStyle = false;
            try {
                mParser.reset();
                mBuffer = new StringBuffer(4096);
                mCollapseState = 0;
                mParser.visitAllNodesWith(this);
                updateStrings(mBuffer.toString());
            } catch (ParserException pe) {
                // EncodingChangeException is a ParserException, so a second encoding change ends
                // up here and its text becomes the content.
                updateStrings(pe.toString());
            } finally {
                mBuffer = new StringBuffer(4096);
            }
        } catch (ParserException pe) {
            // The error text replaces the content, so callers get a message string rather than
            // null.
            updateStrings(pe.toString());
        }
    }

    public String getTitle() {
        return this.title;
    }

    public String getContentString() {
        return this.getStrings();
    }

    public Reader getContentReader() {
        String s = this.getContentString();
        Reader reader = null;
        if (s != null) {
            reader = new StringReader(s);
        }
        return reader;
    }

    public String getMetadata(String metadataname) {
        return (String) this.metadata.get(metadataname);
    }

    /**
     * The TitleTag has an abstraction for retrieving the title.
     */
    public void visitTitleTag(TitleTag titleTag) {
        // Each title tag visited overwrites the field, so the last one wins; the setters do not
        // clear it.
        title = titleTag.getTitle();
    }
}
