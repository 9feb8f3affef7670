/*
 * Extracts plain text from an RTF file with Swing's RTFEditorKit. getContentString opens the file
 * and starts a PipeHandle on a new thread, giving it the file stream and the output end of a pipe.
 * The kit reads the pipe's input end through a reader into a DefaultStyledDocument, and the
 * document's full text is returned. setFile, called directly or through the constructor, must run
 * first; any failure is logged and leaves an empty string.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.encrypt.PipeHandle;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.commons.logging.Log;

/**
 * RTF文件解析工具，主要用于解析RTF文件，以供全文检索的解析
 */
public class RTFFileParser implements IFileParser {
    private static final Log log = CtpLogFactory.getLog(RTFFileParser.class);
    private File file;
    private String title;
    private Map metadata;

    public RTFFileParser() {
    }

    public RTFFileParser(File file) {
        setFile(file);
    }

    /**
     * 设置要解析的文件
     */
    public void setFile(File file) {
        this.file = file;
        this.title = file.getName();
        // ConcurrentHashMap rejects null keys, so getMetadata(null) throws a NullPointerException.
        metadata = new ConcurrentHashMap();
    }

    /**
     * 取标题
     *
     * @return
     */
    public String getTitle() {
        return this.title;
    }

    /*将rtf文件中的内容读取出来
     */
    public String getContentString() {
        String s = "";
        RTFEditorKit rtf = new RTFEditorKit();
        DefaultStyledDocument defaultstyleddocument = new DefaultStyledDocument();
        InputStream input = null;
        PipedInputStream in = null;
        try {
            input = new FileInputStream(file);
            in = new PipedInputStream();
            PipedOutputStream out = new PipedOutputStream(in);
            PipeHandle handle = new PipeHandle(input, out);
            // The pipe writer runs on its own thread because a piped stream that is read and
            // written on one thread can block once the pipe buffer fills.
            Thread t = new Thread(handle);
            t.start();
            // The reader decodes the bytes with the platform default charset.
            InputStreamReader reader = new InputStreamReader(in);
            rtf.read(reader, defaultstyleddocument, 0);
            // Reading from offset 0 into the new, empty document and then taking getText(0,
            // getLength()) returns the whole text.
            s = defaultstyleddocument.getText(0, defaultstyleddocument.getLength());
        } catch (Exception ex) {
            log.error("", ex);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    log.error(e.getLocalizedMessage(), e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.error(e.getLocalizedMessage(), e);
                }
            }
        }
        return s;
    }

    public Reader getContentReader() {
        String s = this.getContentString();
        Reader reader = null;
        // getContentString starts from an empty string and does not return null, so a reader is
        // always created here.
        if (s != null) {
            reader = new StringReader(s);
        }
        return reader;
    }

    public String getMetadata(String metadataname) {
        return (String) this.metadata.get(metadataname);
    }

}
