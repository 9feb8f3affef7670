/*
 * Extracts the text of a PDF file on disk, optionally limited to a page range and opened with a
 * password when the file is encrypted. A setFile call, made directly or from a constructor, stores
 * the file, its name as the title and a fresh metadata map. getContentString then loads the
 * document, reloads it with the password if it is encrypted, applies the page bounds and writes
 * the text into a string, which getContentReader wraps. Failures are logged and give an empty
 * string.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * PDF文件解析工具，主要用于解析PDF文件，以进行全文检索的解析
 */
public class PDFFileParser implements IFileParser {
    private static final Log log = CtpLogFactory.getLog(PDFFileParser.class);
    private File file;
    private String title;
    private Map metadata;
    private String PASSWORD = "";
    /**
     * Page bounds use the stripper's 1-based page numbers, and 0 keeps the stripper's default, so
     * startpage 3 with endpage 0 extracts from page 3 to the last page.
     */
    private int START_PAGE = 0;
    private int END_PAGE = 0;

    public PDFFileParser() {
    }

    public PDFFileParser(File file) {
        setFile(file);
    }

    public PDFFileParser(File file, String password, int startpage, int endpage) {
        setFile(file, password, startpage, endpage);
    }

    /**
     * 设置要解析的文件
     */
    public void setFile(File file) {
        this.file = file;
        this.title = file.getName();
        metadata = new Hashtable();
    }

    public void setFile(File file, String password, int startpage, int endpage) {
        this.file = file;
        this.title = file.getName();
        PASSWORD = password;
        START_PAGE = startpage;
        END_PAGE = endpage;
        metadata = new HashMap();
    }

    /**
     * 取标题
     *
     * @return
     */
    public String getTitle() {
        return this.title;
    }

    public String getContentString() {
        String s = "";
        try {
            PDFTextStripper stripper = new PDFTextStripper();
            StringWriter output = new StringWriter();
            PDDocument document = null;
            document = PDDocument.load(file);
            if (document.isEncrypted()) {
                try {
                    PDDocument loaded = document;
                    // If the password load throws, the error is logged and the encrypted document
                    // from the first load is still used; the first handle is closed only after a
                    // successful reload.
                    document = PDDocument.load(file, PASSWORD);
                    loaded.close();
                } catch (Exception ex) {
                    log.error(ex.getMessage(), ex);
                }

            }
            if (START_PAGE != 0)
                stripper.setStartPage(START_PAGE);
            if (END_PAGE != 0)
                stripper.setEndPage(END_PAGE);

            try {
                stripper.writeText(document, output);
                s = output.toString();
                output.close();
            } finally {
                // Closing in finally releases the document even when writing the text fails.
                document.close();
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        return s;
    }

    public Reader getContentReader() {
        Reader reader = null;
        try {
            // getContentString returns an empty string rather than null on failure, so the reader
            // created here is not null.
            reader = new StringReader(getContentString());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        return reader;
    }

    public String getMetadata(String metadataname) {
        return (String) this.metadata.get(metadataname);
    }
}
