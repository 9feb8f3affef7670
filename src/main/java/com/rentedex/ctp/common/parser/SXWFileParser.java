/*
 * Reads text and document properties from an archive that is opened by the absolute path of the
 * file. The constructor builds one SAX reader (Xerces) and one handler, and reuses both for every
 * parse. Each getter parses a stream from the archive again (the meta stream for title,
 * description and author, the content stream for text) and then reads the matching value from the
 * handler. The results depend on the handler's state after the latest parse. If the constructor
 * fails, reader stays null and every getter logs the error and returns an empty string.
 */
package com.rentedex.ctp.common.parser;

import RedOffice.Archive.XML.RedXArchive;
import RedOffice.Archive.XML.RedXWriterContentHandler;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class SXWFileParser
    implements IFileParser {

    private static final Log log = LogFactory.getLog(SXWFileParser.class);

    private File file;

    private String title;

    private Map metadata;

    private XMLReader reader;

    private RedXWriterContentHandler handle;

    private RedXArchive redXArchive;

    /**
     * Errors while building the reader are logged, not thrown, so the object can exist without a
     * working reader.
     */
    public SXWFileParser(File file) {
        try {
            this.setFile(file);
            String s = file.getAbsolutePath();

            // The archive gets the absolute path, so a relative file is resolved against the
            // current working directory.
            redXArchive = new RedXArchive(s);
            reader = XMLReaderFactory.createXMLReader(
                "org.apache.xerces.parsers.SAXParser");
            // Turns off validation, external general and parameter entities and loading of
            // external DTDs, so a parse reads only the archive's own streams. Namespace handling
            // stays on.
            reader.setFeature(
                "http://xml.org/sax/features/validation", false);
            reader.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature(
                "http://xml.org/sax/features/external-parameter-entities",
                false);
            reader.setFeature(
                "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                false);
            reader.setFeature("http://xml.org/sax/features/namespaces", true);

            handle = new RedXWriterContentHandler();
            reader.setContentHandler(handle);
            // The handler also resolves entities, so any entity references in the streams are
            // answered by the same object that collects the values.
            reader.setEntityResolver(handle);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Set file.
     * @param file
     */
    public void setFile(File file) {
        this.file = file;
        title = file.getName();
        metadata = new HashMap();
    }

    /**
     * Get file title.
     * @return String title
     */
    public String getTitle() {
        String s = "";

        try {
            reader.parse(new InputSource(redXArchive.getMeta()));
            s = handle.getTitle();

            // If the document has an empty title, the file name is used instead. If the handler
            // returns null, the length call throws, the catch logs it, and null is returned.
            if (s.length() == 0) {
                s = title;
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        return s;
    }

    public String getDescription() {
        String s = "";

        try {
            reader.parse(new InputSource(redXArchive.getMeta()));
            // The description comes from the handler's parse of the meta stream, the same stream
            // used by getTitle and getAuthor.
            s = handle.getDescription().toString();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        return s;
    }

    public String getAuthor() {
        String s = "";

        try {
            reader.parse(new InputSource(redXArchive.getMeta()));
            s = handle.getAuthor();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        return s;
    }

    /**
     * Get string content.
     * @return String contentString
     */
    public String getContentString() {
        String s = "";

        try {
            reader.parse(new InputSource(redXArchive.getContent()));

            // Unlike the property getters, this parses the content stream, not the meta stream.
            s = handle.getText().toString();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        return s;
    }

    /**
     * Get reader content.
     * @return Reader contentReader
     */
    public Reader getContentReader() {
        String s = getContentString();
        Reader reader = null;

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

}
