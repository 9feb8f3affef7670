/*
 * Pulls title, description, author and body text out of a document archive. It runs one SAX
 * reader, wired to a RedXWriterContentHandler, over the archive's meta or content stream and then
 * reads what the handler collected. The constructor builds the archive, reader and handler once,
 * and each getter parses again before reading the handler. Exceptions in the parsing getters are
 * logged and the getter returns its empty default; this includes the null-pointer failures left
 * behind by a failed constructor.
 */
package com.rentedex.ctp.common.parser;

import RedOffice.Archive.XML.RedXArchive;
import RedOffice.Archive.XML.RedXWriterContentHandler;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.XXEUtil;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class SXWFileParser implements IFileParser{

	private static final Log log = CtpLogFactory.getLog(SXWFileParser.class);
	private File file;
	private String title;
	private Map metadata;

	private XMLReader reader;
	/**
	 * Shared by all getters, this object is both the content handler and the entity resolver, and
	 * each getter reads it right after its own parse.
	 */
	private RedXWriterContentHandler handle;
	private RedXArchive redXArchive;

	public SXWFileParser(File file){
		try{
			setFile(file);
			String fileName = file.getAbsolutePath();
			redXArchive = new RedXArchive(fileName);	
            // The Xerces SAX parser is requested by class name; if it cannot be created, the
            // exception is logged and reader stays null.
            reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			// Validation, external entities and external DTD loading are all switched off before
			// any parse, while namespace processing is switched on.
			reader.setFeature("http://xml.org/sax/features/validation", false);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			reader.setFeature("http://xml.org/sax/features/namespaces", true);
			//添加防xxe攻击处理
			XXEUtil.prevent(reader);
			handle = new RedXWriterContentHandler();
			reader.setContentHandler(handle);
			reader.setEntityResolver(handle);
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Besides storing the file, this resets metadata to a new empty map and keeps the file name as
	 * the fallback title.
	 */
	public void setFile(File file) {
		this.file = file;	
		title = file.getName();
		metadata = new HashMap();
	}
	

	/**
	 * 获取文件的抬头
	 * @return
	 */
	public String getTitle(){
		String title = "";
		try{						
			reader.parse(new InputSource(redXArchive.getMeta()));	
			title = handle.getTitle();		
			// An empty title in the meta data falls back to the file name, e.g. a blank title in
			// notes.sxw yields "notes.sxw".
			if(title.length()==0)
				title = this.title;
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}		
		return title;
	}
	
	/**
	 * 获取文件的简单描述
	 * @return
	 */
	public String getDescription(){
		String desc = "";
		try{
			reader.parse(new InputSource(redXArchive.getMeta()));
			desc = handle.getDescription().toString();
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}		
		return desc;
	}
	
	/**
	 *  获取文件的作者信息
	 * @return
	 */
	public String getAuthor(){
		String author = "";
		try{
			reader.parse(new InputSource(redXArchive.getMeta()));
			author = handle.getAuthor();
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return author;
	}
	
	/**
	 * 获取文件的内容 字符串
	 * @return
	 */
	public String getContentString(){
		String strContent = "";
		try{
			reader.parse(new InputSource(redXArchive.getContent()));
			strContent = handle.getText().toString();
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return strContent;
	}
	
	/**
	 * 获取文件的内容 Reader
	 * @return
	 */
	public Reader getContentReader(){
		// The text comes from getContentString, which starts from "", so a failed parse still
		// yields a reader, over an empty string.
		String strContent = getContentString();
		Reader reader = null;
		if(strContent != null)
			reader = new StringReader(strContent);
		return reader;
	}
	
	/**
	 * 获取文件的相关属性
	 * @param metadataname
	 * @return
	 */
	public String getMetadata(String metadataname){
		// The lookup goes to the map that setFile starts empty; a name with no entry returns null.
		return (String)metadata.get(metadataname);
	}
}
