/*
 * Extracts plain text from an RTF file with the Swing RTFEditorKit. The setter only stores the
 * file and uses its name as the title. Each getContentString call opens the file again. A
 * PipeHandle running on its own thread is given the file stream and the write end of a pipe, while
 * this thread reads the pipe's other end into a styled document. That document's text is the
 * result. Errors are logged and give an empty string.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.encrypt.PipeHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: 搜索工具包</p>
 */
public class RTFFileParser implements IFileParser {

    private static final Log log = LogFactory.getLog(RTFFileParser.class);

    private File file;

    private String title;

    private Hashtable metadata;

    /**
     * Constructor.
     */
    public RTFFileParser() {
        super();
    }

    /**
     * Constructor.
     * @param file
     */
    public RTFFileParser(File file) {
        super();
        setFile(file);
    }

    /**
     * Set file.
     * @param file
     */
    public void setFile(File file) {
        this.file = file;
        this.title = file.getName();
        metadata = new Hashtable();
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
        // A new kit and a new document are made on each call, so no text is kept between calls.
        RTFEditorKit rtf = new RTFEditorKit();
        DefaultStyledDocument defaultstyleddocument = new DefaultStyledDocument();

        InputStream input = null;
        PipedInputStream in = null;
        PipedOutputStream out = null;
        try {
            // The pipe's two ends are connected before the writer thread starts, so the read below
            // has something to consume.
            input = new FileInputStream(file);
            in = new PipedInputStream();
            out = new PipedOutputStream(in);
            PipeHandle handle = new PipeHandle(input, out);
            // The writing side runs on a separate thread. Java piped streams block once their
            // buffer is full, so writing and reading on one thread could stall.
            Thread t = new Thread(handle);
            t.start();

            // Position 0 inserts the parsed content at the start of the new, empty document.
            rtf.read(new InputStreamReader(in), defaultstyleddocument, 0);
            // Takes the document's whole length, so all of the parsed text is returned without
            // styles.
            s = defaultstyleddocument.getText(0, defaultstyleddocument.getLength());
        } catch (Exception ex) {
            // s is assigned only after getText succeeds, so any failure leaves it as an empty
            // string.
            log.error("",ex);
        }finally{
            // The file stream and both ends of the pipe are closed here.
            if(input != null){
                try {
                    input.close();
                } catch (Exception e) {

                }
            }
            if(in != null){
                try {
                    in.close();
                } catch (Exception e) {

                }
            }
            if(out != null){
                try {
                    out.close();
                } catch (Exception e) {

                }
            }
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

        // getContentString never returns null, so this check always passes.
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
