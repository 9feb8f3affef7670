/*
 * Static entry points that turn stored bodies and attachments into plain text, choosing a parser
 * by body type, by MIME type or by the method the caller picks. HTML and plain text go through
 * HTMLFileParser, PDF, RTF and text files through their own parsers, office and Visio formats
 * through OfficeExtractor, and WPS bodies through WPSFileParser. Stored files are fetched from the
 * FileManager bean, looked up on first use and kept in a static field. Most methods return null
 * for missing files or on errors, and log rather than throw.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.encrypt.CoderFactory;
import com.rentedex.ctp.common.file.model.CtpAbstractFile;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.file.model.CtpFileInputStream;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.Strings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;

public class StrExtractor {
	
	private static final Log log = CtpLogFactory.getLog(StrExtractor.class);
	
	private static FileManager fileManager = null;
	
	/**
	 * The bean is looked up only while the field is still null, then reused by all later calls.
	 */
	private static void initManager() {
		if(fileManager == null) {
			fileManager = (FileManager)AppContext.getBean("fileManager");
		}
	}
	
	/**
	 * 获取正文、附件等正文内容 <br> 经常用于后台取值做全文检索
	 * @param bodyType 
	 * <p>
	 * 常用类型有：<br><pre>
	 * HTML:存储类型直接用bodyContent的内容<br>
	 * OfficeWord:office正文类型<br>
	 * OfficeExcel:office正文类型<br>
	 * WpsExcel:wps正文类型<br>
	 * WpsWord:wps正文类型</pre>
	 * @param bodyContent 正文内容
	 * @param bodyCreateDate 正文创建日期
	 * @return
	 * @throws UnknowBodyTypeException 
	 */
	public static String getText(String bodyType, 
			String bodyContent, Date bodyCreateDate) throws UnknowBodyTypeException {
		// For HTML the body content is the markup itself; for the office and WPS types it is a
		// numeric file id. For example OfficeExcel with content 12345 loads file 12345 for the
		// creation date and extracts it as the Excel MIME type; a non-numeric id throws
		// NumberFormatException, which is logged and gives null.
		try {
			if("HTML".equals(bodyType)) {
				return getHTMLContent(bodyContent);
			}else {
				initManager();
				if("OfficeWord".equals(bodyType)) {
					CtpFile file = fileManager.getStandardOffice(
							Long.parseLong(bodyContent), bodyCreateDate);
					return getDOCContent(file);
				}else if("OfficeExcel".equals(bodyType)) {
					CtpFile file = fileManager.getStandardOffice(
							Long.parseLong(bodyContent), bodyCreateDate);
					return getXLSContent(file, "application/vnd.ms-excel");
				}else if("WpsExcel".equals(bodyType)) {
					CtpFile file = fileManager.getStandardOffice(
							Long.parseLong(bodyContent), bodyCreateDate);
					return getWpsExcelContent(file);
				}else if("WpsWord".equals(bodyType)) {
					CtpFile file = fileManager.getStandardOffice(
							Long.parseLong(bodyContent), bodyCreateDate);
					return getWpsWordContent(file);
				}else {
					throw new UnknowBodyTypeException(bodyType);
				}
			}
		} catch (UnknowBodyTypeException e) {
			// An unknown type reaches the caller as a new exception carrying the same type name,
			// while all other failures are logged and mapped to null.
			throw new UnknowBodyTypeException(bodyType);
		} catch (Exception e) {
			log.error("", e);
			return null;
		}		
	}
	
	public static String getWpsExcelContent(CtpFile file) {
		try {
			WPSFileParser parser = new WPSFileParser();
			return parser.getWPSExcelContent(file);
		} catch (Exception e) {
			log.error("", e);
			return null;
		}
	}
	
	public static String getWpsWordContent(CtpFile file) {
		try {
			WPSFileParser parser = new WPSFileParser();
			return parser.getWPSWordContent(file);
		} catch (Exception e) {
			log.error("", e);
			return null;
		}		
	}
		
	public static String getHTMLContent(String content) {
		// Blank input is returned unchanged without parsing.
		if(Strings.isBlank(content)) return content;
		HTMLFileParser parser = new HTMLFileParser();
		parser.setStr(content);
		String theContent = OfficeExtractor.docTextFilter(parser.getContentString());
		return theContent;
	}
	
	public static String getPDFContent(CtpAbstractFile file) {
		if(file != null && file.exists()) {
			PDFFileParser parser = new PDFFileParser();
			parser.setFile(file);
			return parser.getContentString();
		}
		return null;
	}
	
	public static String getDOCContent(CtpFile file) {
		return getOfficeContent(file); 
	}
		 
	public static String getRTFContent(CtpAbstractFile file) {
		if(file != null && file.exists()) {
			RTFFileParser parser = new RTFFileParser();
			parser.setFile(file);
			return parser.getContentString();
		}
		return null;
	}
	
	public static String getXLSContent(CtpFile file, String... mimeType) {
		return getOfficeContent(file, mimeType);
	}
	
	public static String getTXTContent(CtpAbstractFile file) {
		if(file != null && file.exists()) {
			TXTFileParser parser = new TXTFileParser();
			parser.setFile(file);
			return parser.getContentString();
		}
		return null;
	}
	
	public static String getHtmlORTxtContent(CtpAbstractFile file) {
		if(file != null && file.exists()) {
			HTMLFileParser parser = new HTMLFileParser();
			InputStream input = null;
			try{
				// A failed detection is ignored and leaves encoding null, so the decoded text is
				// used as is.
				String encoding = null;
				try {
			 		 encoding = FileUtil.detectEncoding(file.getAbsolutePath());
				}catch(Exception e){	}

				if(file instanceof CtpFile)
            		input = new CtpFileInputStream((CtpFile) file);
            	else
            		input = new FileInputStream(file);
				
				// The buffer is sized from the file length and filled in a loop because one read
				// may return fewer bytes; the loop stops early if the stream ends first.
				byte[] byteValues = new byte[(int)file.length()];
				int off = 0, n;
				while (off < byteValues.length && (n = input.read(byteValues, off, byteValues.length - off)) > 0) off += n;
				String s = CoderFactory.getInstance().download(byteValues);
				// With a detected encoding the text is turned back into bytes with the platform
				// default charset and decoded again with that encoding.
				String htmlStr = encoding == null ? s : new String(s.getBytes(), encoding);
				parser.setStr(htmlStr);
			}catch(Throwable e){
				log.error("", e);
			}finally{
				try {
					if (input != null) {
						input.close();
					}
				} catch (IOException e) {
					log.error("", e);
				}
			}
			// Tabs, line breaks, vertical tabs, form feeds and every literal occurrence of null
			// are removed, even inside words; for example "x\tnull y" becomes "x y".
			String theContent = parser.getContentString().
									replaceAll("[\\t\\n\\x0B\\f\\r]", "")
									.replaceAll("null", "");
			return theContent;
		}
		return null;
	}
	
	public static String getPPTContent(CtpAbstractFile file) {
		return getOfficeContent(file);
	}
	
	public static String getVisioContent(CtpAbstractFile file) {
		return getOfficeContent(file);
	}
	
	/**
	 * The optional MIME type is passed to OfficeExtractor; getDOCContent, getPPTContent and
	 * getVisioContent pass none.
	 */
	public static String getOfficeContent(CtpAbstractFile file, String... mimeType) {
		if(file != null && file.exists()) {
			OfficeExtractor extractor = new OfficeExtractor();
			extractor.setFile(file);
			return extractor.getContentString(mimeType);
		}
		return null;
	}
	
	/**
	 * 获取v3x文件的文本内容
	 * @param v3xFile
	 * @return
	 */
	public static String getV3XFileContent(V3XFile v3xFile) {
		String mimeType = v3xFile.getMimeType();
		
		Long fileId = v3xFile.getId();
		Date createDate = v3xFile.getCreateDate();
		
		initManager();
		
		// Plain text is read with IOUtils.toString using the platform default charset and then run
		// through the HTML extraction; a null stream returns null and an exception falls through
		// to the final null.
		if("text/plain".equals(mimeType)) {
			String c = null;
			InputStream in = null;
			try {
				in = fileManager.getFileInputStream(fileId, createDate);
				if(in == null) return null;
				c = IOUtils.toString(in);
				return getHTMLContent(c);
			} catch (Exception e) {
				log.error("", e);
			} finally {
				if(in != null) {
					try {
						in.close();
					} catch (Exception e1) {
					}
				}
			}
		}else if(IFileParser.MIME_DOC.equals(mimeType)
				|| IFileParser.MIME_DOCX.equals(mimeType)
				|| IFileParser.MIME_XLS.equals(mimeType)
				|| IFileParser.MIME_XLSX.equals(mimeType)
				|| IFileParser.MIME_PPT.equals(mimeType)
				|| IFileParser.MIME_PPTX.equals(mimeType)
				|| IFileParser.MIME_VSD.equals(mimeType) ) {
			try {
				CtpFile file = fileManager.getFile(fileId, createDate);
				// The matched MIME type is handed on to OfficeExtractor; any MIME type outside
				// these branches reaches the final null.
				return getOfficeContent(file, mimeType);
			} catch (Exception e) {
				log.error("", e);
				return null;
			}
		}
		return null;
	}
}
