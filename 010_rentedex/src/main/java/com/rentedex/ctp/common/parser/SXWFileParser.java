/*
 * Reads text and document properties from an SXW archive opened through RedXArchive at the file's
 * absolute path. A Xerces SAX reader is set up once, with validation, external entities and
 * external DTD loading off and namespaces on, and one RedXWriterContentHandler serves as both
 * content handler and entity resolver. Every getter parses a fresh stream from the archive, the
 * meta stream for title, description and author and the content stream for body text, then reads
 * the result from that handler. Failures are logged and the getter returns an empty string.
 */
package com.rentedex.ctp.common.parser;

import RedOffice.Archive.XML.RedXArchive;
import RedOffice.Archive.XML.RedXWriterContentHandler;

import com.rentedex.ctp.common.file.model.CtpAbstractFile;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.XXEUtil;

import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * SXW文件解析实现类
 */
public class SXWFileParser implements  IFileParser{

    private final static Log log = CtpLogFactory.getLog(SXWFileParser.class);

    private CtpAbstractFile file;

    private String title;

    private Map metadata;

    private XMLReader reader;

    private RedXWriterContentHandler handle;

    private RedXArchive redXArchive;

    /**
     * The archive and reader are bound here to the constructor's file; calling setFile afterwards
     * changes only the fallback title and metadata. If any setup step throws, the later fields
     * stay null and every getter logs and returns an empty string.
     */
    public SXWFileParser(CtpAbstractFile file) {
        try {
            setFile(file);
            String s = file.getAbsolutePath();
            this.redXArchive = new RedXArchive(s);
            reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            reader.setFeature("http://xml.org/sax/features/validation", false);
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            reader.setFeature("http://xml.org/sax/features/namespaces", true);
            XXEUtil.prevent(reader);
            handle = new RedXWriterContentHandler();
            reader.setContentHandler(handle);
            reader.setEntityResolver(handle);
        }
        catch (Exception ex) {
            log.error(ex.getMessage(),ex);
        }
    }

    public void setFile(CtpAbstractFile file) {
    	this.file = file;
        this.title = file.getName();
        this.metadata = new HashMap();
    }

    public String getTitle() {
       String s = "";
        try {
            reader.parse(new InputSource(redXArchive.getMeta()));
            s = handle.getTitle();
            // An empty title from the metadata falls back to the file name set by setFile.
            if (s.length() == 0)
                s = this.title;
        }
        catch (Exception ex) {
            log.error(ex.getMessage(),ex);
        }
        return s;
    }

    public String getDescription() {
        String s = "";
        try {
            reader.parse(new InputSource(redXArchive.getMeta()));
            s = handle.getDescription().toString();
        }
        catch (Exception ex) {
            log.error(ex.getMessage(),ex);
        }
        return s;
    }

    public String getAuthor() {
        String s = "";
        try {
            reader.parse(new InputSource(redXArchive.getMeta()));
            s = handle.getAuthor();
        }
        catch (Exception ex) {
            log.error(ex.getMessage(),ex);
        }
        return s;
    }

    public String getContentString() {
        String s = "";
        try {
            // Body text comes from the archive's content stream rather than its meta stream, so it
            // needs its own parse, separate from the property getters.
            reader.parse(new InputSource(redXArchive.getContent()));
            s = handle.getText().toString();
        }
        catch (Exception ex) {
            log.error(ex.getMessage(),ex);
        }
        return s;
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
}
