/*
 * Extracts readable text from HTML by extending htmlparser's StringBean, which walks the parsed
 * nodes and collects their text. Each entry point (setString, setFile, setStr) clears the title
 * and metadata, turns on whitespace collapsing and sets the parser encoding to gb2312 before
 * handing over its input. visitTitleTag stores a TitleTag's title for getTitle, which stays null
 * until that happens. getContentString and getContentReader then return the bean's collected
 * strings.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.file.GlobalFileUtils;
import com.rentedex.ctp.common.file.model.CtpAbstractFile;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.htmlparser.beans.StringBean;
import org.htmlparser.tags.TitleTag;
import org.htmlparser.util.EncodingChangeException;
import org.htmlparser.util.ParserException;

/**
 * HTML文件解析实现类
 */
public class HTMLFileParser extends StringBean implements IFileParser {

    private final static Log log = CtpLogFactory.getLog(HTMLFileParser.class);

    private String title;

    /**
     * Recreated empty by each entry point; getMetadata gives null for any name it does not hold.
     */
    private Hashtable metadata;

    public HTMLFileParser() {
    }

    public HTMLFileParser(CtpAbstractFile file) {
    	setFile(file);
    }

    /**
     * Stores the given text as the bean's current strings, then runs the bean's extraction over
     * the parser's current source; errors are only logged.
     */
    public void setString(String htmlContent) {
        metadata = new Hashtable();
        title = null;
        setCollapse(true);
        try {
            mParser.setEncoding("gb2312");
            updateStrings(htmlContent);
            extractStrings();
        }
        catch (Exception ex) {
            log.error(ex.getMessage(),ex);
        }
    }

    /**
     * For a CtpFile, copies the content to a CtpLocalFile at the same absolute path and returns
     * that local handle; if the copy fails, or the file is of another type, the argument is
     * returned unchanged.
     */
    private File saveTempFile(CtpAbstractFile file) {
    	if(file instanceof CtpFile){
    		try {
    			GlobalFileUtils.copyFromCtpFile(((CtpFile) file),new CtpLocalFile(file.getAbsoluteFile()));
				return new CtpLocalFile(file.getAbsoluteFile());
			} catch (IOException e) {
				log.error("download remote file to tmepFile error, fileName:" + file.getName(),e);
				return file;
			}
    	}else{
    		return file;
    	}
    }
    
    public void setFile(CtpAbstractFile file) {
        metadata = new Hashtable();
        title = null;
        setCollapse(true);
        try {
            mParser.setEncoding("gb2312");
            File parseFile = saveTempFile(file);
            setURL(parseFile.toURL().toString());
        }
        catch (Exception ex) {
            log.error(ex.getMessage(),ex);
        }

    }

    public void setStr(String htmlStr) {
        metadata = new Hashtable();
        title = null;
        setCollapse(true);
        try {
            mParser.setEncoding("gb2312");
            // Raw HTML is set as the parser input and walked by setTheStr, unlike setString, which
            // stores the text before extracting.
            mParser.setInputHTML(htmlStr);
            setTheStr();
        }
        catch (Exception ex) {
            log.error(ex.getMessage(),ex);
        }

    }

    public void setTheStr() {
        try {
            try {
                mParser.visitAllNodesWith(this);
                updateStrings(mBuffer.toString());
            } finally {

                // reset the buffer
                mBuffer = new StringBuffer (4096);
            }
        } catch (EncodingChangeException ece) {

            // reset the flags
            mIsPre = false;
            mIsScript = false;
            mIsStyle = false;

            // Reached when the document declares an encoding that changes the parser's encoding
            // during the walk; the flags, parser, buffer and collapse state are cleared and the
            // whole document is walked once more.
            try {

                // reset the buffers
                mParser.reset ();
                mBuffer = new StringBuffer (4096);
                mCollapseState = 0;

                // reparse the document
                mParser.visitAllNodesWith (this);
                updateStrings(mBuffer.toString());

            }

            // let any parser exceptions simply be reported in strings
            catch (ParserException pe) {
                // A parse error becomes the extracted text, so callers see the exception message
                // instead of a thrown error.
                updateStrings(pe.toString());
            } finally {

                // reset the buffer
                mBuffer = new StringBuffer (4096);
            }
        }

        // let any parser exceptions simply be reported in strings
        catch (ParserException pe) {
            updateStrings(pe.toString());
        }

    }
    public String getTitle() {
        return title;
    }

    public String getContentString() {
        return getStrings();
    }

    public Reader getContentReader() {
        String s = getContentString();
        Reader reader = null;
        if (s != null)
            reader = new StringReader(s);
        return reader;
    }

    public String getMetadata(String metadataname) {
        return (String) metadata.get(metadataname);
    }

    public void visitTitleTag(TitleTag titleTag) {
        title = titleTag.getTitle();
    }
}
