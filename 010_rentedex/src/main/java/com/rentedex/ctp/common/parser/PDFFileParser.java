/*
 * Extracts PDF text with PDFBox. Both setFile variants take the title from the file name, and a
 * CtpFile is first copied to a local file that later loads read from. getContentString loads the
 * document on every call, reopens it with the stored password when it reports encryption, applies
 * an optional page range and writes the text out; any failure is logged and yields an empty
 * string.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.file.GlobalFileUtils;
import com.rentedex.ctp.common.file.model.CtpAbstractFile;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.FileReader;
import java.io.IOException;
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
 * PDF文件解析实现类
 */
public class PDFFileParser implements IFileParser{

    private final static Log log = CtpLogFactory.getLog(PDFFileParser.class);

    private CtpAbstractFile file;

    private String title;

    private Map metadata;

    /**
     * Used only when the loaded document reports encryption.
     */
    private String PASSWORD = "";

    /**
     * Zero leaves the stripper's own bound in place; for example START_PAGE 3 with END_PAGE 0
     * extracts from page 3 to the last page.
     */
    private int START_PAGE = 0;

    private int END_PAGE = 0;

    public PDFFileParser() {
    }

    public PDFFileParser(CtpAbstractFile file) {
    	setFile(file);
    }

    public PDFFileParser(CtpAbstractFile file, String password, int startpage, int endpage) {
    	setFile(file, password, startpage, endpage);
    }

    public void setFile(CtpAbstractFile file) {
        this.file = file;
    	this.title = file.getName();
        this.metadata = new Hashtable();
        //将服务器文件拷贝到本地以解析
        saveTempFile();
    }

    public void setFile(CtpAbstractFile file, String password, int startpage, int endpage) {
        this.file = file;
    	this.title = file.getName();
        this.PASSWORD = password;
        this.START_PAGE = startpage;
        this.END_PAGE = endpage;
        this.metadata = new HashMap();
      //将服务器文件拷贝到本地以解析
        saveTempFile();
    }
    
    /**
     * On success this.file is replaced by the local copy; if copying fails the original file is
     * kept and later loads read it directly.
     */
    private void saveTempFile() {
    	if(file instanceof CtpFile){
    		try {
    			CtpLocalFile localFile = new CtpLocalFile(file.getAbsoluteFile());
				GlobalFileUtils.copyFromCtpFile(((CtpFile) file),localFile);
    			this.file = localFile;
			} catch (IOException e) {
				log.error("download remote file to tmepFile error, fileName:" + title,e);
			}
    	}
    }
    
    public String getTitle() {
    	return title;
    }

    public String getContentString() {
    	String s = "";
    	try {
    		PDFTextStripper stripper = new PDFTextStripper();
    		StringWriter output = new StringWriter();
    		PDDocument document = null;
    		document = PDDocument.load(file);
    		if (document.isEncrypted()) {
    			try
    			{
    				// The document is loaded again with the password and the first handle closed;
    				// if this fails, extraction goes on with the still-encrypted document.
    				PDDocument decrypted = PDDocument.load(file, PASSWORD);
    				document.close();
    				document = decrypted;
    			}
    			catch (Exception ex)
    			{
    				log.error(ex.getMessage(),ex);
    			}
    		}
    		if (START_PAGE != 0) {
    			stripper.setStartPage(START_PAGE);
	        }
    		if (END_PAGE != 0)
	            stripper.setEndPage(END_PAGE);
    		try {
    			stripper.writeText(document, output);
    		} finally {
    			// Closed in finally so the document is released even when text writing throws.
    			document.close();
    		}
    		s = output.toString();
    		output.close();
    	}
    	catch (Exception ex) {
    		log.error(ex.getMessage(),ex);
    	}
    	return s;
    }

    public Reader getContentReader() {
       Reader reader = null;
       try
       {
           // getContentString never returns null, so the reader built here is never null.
           reader = new StringReader(getContentString());
       }
       catch (Exception ex)
       {
           log.error(ex.getMessage(),ex);
       }
       return reader;
    }

    public String getMetadata(String metadataname) {
        return (String) metadata.get(metadataname);
    }
}
