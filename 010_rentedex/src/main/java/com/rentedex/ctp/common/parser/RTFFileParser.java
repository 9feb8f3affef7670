/*
 * Extracts plain text from RTF with Swing's RTFEditorKit, which reads the file into a
 * DefaultStyledDocument whose full text is returned. The bytes come through a pipe: a PipeHandle
 * task on the shared default thread pool feeds the source stream into the pipe while the calling
 * thread reads the other end. Any failure is logged and gives an empty string; the title is the
 * file name.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.encrypt.PipeHandle;
import com.rentedex.ctp.common.file.model.CtpAbstractFile;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.file.model.CtpFileInputStream;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.concurrent.ExecutorServiceFactory;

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
 * RTF文件解析实现类
 */
public class RTFFileParser implements IFileParser {

    private final static Log log = CtpLogFactory.getLog(RTFFileParser.class);

    private CtpAbstractFile file;

    private String title;

    /**
     * Created empty by setFile; as a ConcurrentHashMap it throws NullPointerException if
     * getMetadata is given a null name.
     */
    private Map metadata;

    public RTFFileParser() {
    }

    public RTFFileParser(CtpAbstractFile file) {
    	setFile(file);
    }

    public void setFile(CtpAbstractFile file) {
        this.file = file;
    	this.title = file.getName();
        this.metadata = new ConcurrentHashMap();
    }

    public String getTitle() {
    	return this.title;
    }

    public String getContentString() {
    	String s = "";
    	
    	RTFEditorKit rtf = new RTFEditorKit();
        DefaultStyledDocument doc = new DefaultStyledDocument();
        InputStream input = null;
        PipedInputStream in = null;
        try {
        	// A CtpFile is read through CtpFileInputStream, any other file from the local file
        	// system.
        	if(file instanceof CtpFile)
        		input = new CtpFileInputStream((CtpFile) file);
        	else
        		input = new FileInputStream(file);
        	//由线程池中的PipeHandle把输入流写入管道，当前线程从管道读取
        	in = new PipedInputStream();
            PipedOutputStream out = new PipedOutputStream(in);
            PipeHandle handle = new PipeHandle(input,out);
            // The writer and reader of a piped stream must run on different threads; doing both on
            // one thread could block forever once the pipe's buffer fills.
            ExecutorServiceFactory.getDefaultThreadPool().submit(handle);
            
        	// InputStreamReader with no charset uses the platform default to turn the piped bytes
        	// into characters.
        	rtf.read(new InputStreamReader(in), doc, 0);
        	s = doc.getText(0, doc.getLength());
        }
        catch (Exception ex){ 
        	log.error("",ex);        	
        } finally {
        	if (input != null) {
        		try {
					input.close();
				} catch (Exception e) {
					log.error(e.getLocalizedMessage(),e);
				}        		
        	}      
        	if(in != null){
        		try {
        			in.close();
				} catch (IOException e) {
					log.error(e.getLocalizedMessage(),e);
				}
        	}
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
