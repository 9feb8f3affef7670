/*
 * Extracts text from a PDF file with PDFBox, with an optional password and page range. The setters
 * only store the file, its name as the title, and the options. All the real work happens again on
 * each getContentString call: the file is loaded, decrypted if it is encrypted, limited to the
 * given pages and written out as text. getContentReader wraps that result. Failures are logged,
 * and the content then comes back as an empty string.
 */
package com.rentedex.ctp.common.parser;

import java.io.File;
import java.io.StringReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.pdfbox.exceptions.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;

/**
 * <p>Title: 搜索工具包</p>
 */
public class PDFFileParser implements IFileParser {

    private static final Log log = LogFactory.getLog(PDFFileParser.class);

    private File file;

    private String title;

    private Map metadata;

    /**
     * Used only when the loaded document reports that it is encrypted.
     */
    private String PASSWORD = "";

    /**
     * Zero means the stripper's own default start page is kept. Any other value is passed to
     * setStartPage.
     */
    private int START_PAGE = 0;

    /**
     * Zero means the stripper's own default end page is kept. For example, START_PAGE 2 with
     * END_PAGE 0 extracts from page 2 to the default end.
     */
    private int END_PAGE = 0;
    /**
     * Constructor.
     */
    public PDFFileParser() {
        super();
    }

    /**
     * Constructor.
     * @param file
     */
    public PDFFileParser(File file) {
        super();
        setFile(file);
    }

    /**
     * Constructor.
     * @param file, startpage endpage
     */
    public PDFFileParser(File file, String password, int startpage, int endpage){
        super();
        setFile(file, password, startpage, endpage);
    }

    /**
     * Set file.
     * @param file
     */
    public void setFile(File file) {
        // The title is always the file name, and a null file throws a NullPointerException here.
        this.file = file;
        this.title = file.getName();
        metadata = new Hashtable();
    }

    /**
     * Set file.
     * @param file
     */
    public void setFile(File file, String password, int startpage, int endpage) {
        this.file = file;
        this.title = file.getName();
        this.PASSWORD = password;
        this.START_PAGE = startpage;
        this.END_PAGE = endpage;
        metadata = new HashMap();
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
        String s = "";

        try {
            PDFTextStripper stripper = new PDFTextStripper();
            StringWriter output = new StringWriter();
            PDDocument document = null;

            // 加载PDF文件
            document = PDDocument.load(file);
            // A wrong password is only logged. Extraction goes on, and if it then throws, the
            // outer catch leaves the result empty.
            if (document.isEncrypted()) {
                try {
                    document.decrypt(PASSWORD);
                }
                catch (InvalidPasswordException ex) {
                    log.error(ex.getMessage(), ex);
                }
            }

            if(START_PAGE != 0){
                stripper.setStartPage(START_PAGE);
            }

            if(END_PAGE != 0){
                stripper.setEndPage(END_PAGE);
            }

            // The finally block closes the document even when writeText throws. If load itself
            // failed, no document exists and nothing needs closing.
            try {
                stripper.writeText(document, output);
                // 获取文本块
                s = output.toString();
                output.close();
            } finally {
                document.close();
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        // Returns an empty string on any failure, never null.
        return s;
    }

    /**
     * Get reader content.
     * @return Reader contentReader
     */
    public Reader getContentReader() {
        Reader reader = null;

        try {
            // getContentString never returns null, so in practice a reader is created here.
            reader = new StringReader(getContentString());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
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
