package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.encrypt.CoderFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: 搜索工具包</p>
 */
public class TXTFileParser implements IFileParser{
	private static final Log log = LogFactory.getLog(TXTFileParser.class);
	  private File file;
	  private String title;
	  private Map metadata;
	  /**
	   * Constructor.
	   */
	  public TXTFileParser() {
	    super();
	  }
	  /**
	   * Constructor.
	   * @param file
	   */
	  public TXTFileParser(File file) {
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
	    InputStream input = null;
	    try {
	      input = new FileInputStream(file);
	      // The buffer is sized to the whole file, which is read fully.
	      byte[] content = new byte[(int)file.length()];
	      new DataInputStream(input).readFully(content);
	      // The second close in finally has no further effect.
	      input.close();
	      // The bytes become text only through CoderFactory's download.
	      s = CoderFactory.getInstance().download(content);
	    } catch (Exception ex) {
	    	log.error("",ex);
	    }finally{
	    	if(input != null){
	    		try {
					input.close();
				} catch (Exception e) {
					
				}
	    	}
	    }
	    // Returns an empty string, never null, on failure.
	    return s;
	  }

	  /**
	   * Get reader content.
	   * @return Reader contentReader
	   */
	  public Reader getContentReader() {
	    Reader reader = null;
	    try {
	      // Reads the raw file in the platform charset without CoderFactory, so the text can
	      // differ from getContentString.
	      reader = new FileReader(file);
	    } catch (Exception ex) {
	    	log.error(ex.getMessage(),ex);
	    }
	    return reader;
	  }

	  /**
	   * 得到指定名的属性值
	   * @param metadataname
	   * @return String metadataValue
	   */
	  public String getMetadata(String metadataname) {
	    // Nothing in this class adds entries, so the result is null for every name.
	    return (String)metadata.get(metadataname);
	  }

}
