/*
 * Reads a plain text file into one string, decoding it with the charset EncodingDetect picks, and
 * reports the file name as title. setFile, called directly or by the one-argument constructor,
 * must run before any getter, since the no-argument constructor leaves file null.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class TXTFileParser implements IFileParser{

	private static final Log log = CtpLogFactory.getLog(TXTFileParser.class);
	private File file;
	private String title;
	private Map metadata;	
	
	public TXTFileParser(){
	}
	public TXTFileParser(File file){
		setFile(file);
	}
	
	/**
	 * 设置浏览的文件
	 */
	public void setFile(File file) {
		this.file = file;	
		title = file.getName();
		metadata = new HashMap();
	}
	

	/**
	 * 获取文件的抬头(文件名)
	 */
	public String getTitle(){
		return title;
	}

	
	/**
	 * 获取文件的内容 字符串
	 */	
	public String getContentString(){
		
		StringBuffer strContent = new StringBuffer();
		InputStream input = null;
		// The charset is detected before the file is opened and is used for the line reader below.
		String encode = EncodingDetect.getJavaEncode(file);
		try { 
			input =new FileInputStream(file); 
			InputStreamReader read = new InputStreamReader(input,encode); 
			BufferedReader reader = new BufferedReader(read); 
			
			// The array serves only as a size limit: lines stop being appended once the text holds
			// at least file-length characters. Line breaks are dropped, so "ab\ncd" becomes
			// "abcd".
			byte[] byteValues = new byte[(int)file.length()];
			String line;
			while ((line = reader.readLine()) != null) { 
				if(strContent.length()<byteValues.length)
					strContent.append(line);
		  } 
		} catch (Exception ex) { 
			log.error("",ex);
		} finally{
			// Closing the byte stream is enough to release the file; a close failure is ignored.
			if(input!=null){
				try{
					input.close();
				}catch(Exception ex){
				}
			}
		}
		
		return strContent.toString();
		
	}
	

	/**
	 * 获取文件的内容 Reader
	 */
	public Reader getContentReader(){
		Reader reader = null;
		try{
			// FileReader uses the platform default charset, not the detected one used by
			// getContentString.
			reader = new FileReader(file);
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return reader;
	}
	
	
	/**
	 * 获取文件的相关属性
	 */
	public String getMetadata(String metadataname){
		// The map is the one setFile starts empty, so a name with no entry returns null.
		return (String)metadata.get(metadataname);
	}
}
