/*
 * Turns a stored body or file into plain text for indexing, choosing the parser by type. getText
 * takes a body type: HTML is passed inline, and the office and WPS types are looked up by id and
 * creation date through a file manager fetched lazily from the application context.
 * getV3XFileContent does the same lookup by MIME type. The helpers for each format return null for
 * a null or missing file and delegate to the matching parser class. Most failures are logged and
 * give null, not an exception.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.encrypt.CoderFactory;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.util.FileUtil;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StrExtractor {
    private static final Log log = LogFactory.getLog(StrExtractor.class);

    /**
     * Looked up from the application context on first use by initManager, and shared by all static
     * methods afterwards.
     */
    private static FileManager fileManager;
    
    private static void initManager(){
        if(fileManager == null){
            fileManager = (FileManager)AppContext.getBean("fileManager");    
        }
    }

    /**
     * For HTML, bodyContent is the markup itself. For the other types it must be a numeric id, and
     * a non-numeric value throws NumberFormatException, which is logged and gives null.
     */
    public static String getText(String bodyType, String bodyContent, Date bodyCreateDate) throws UnknowBodyTypeException {
        try {
            if ("HTML".equals(bodyType)) {
                return getHTMLContent(bodyContent);
            } else {
                // The manager is only needed, and only looked up, for types that are not HTML.
                initManager();
                if ("OfficeWord".equals(bodyType)) {
                    File file = fileManager.getStandardOffice(Long.parseLong(bodyContent), bodyCreateDate);
                    return getDOCContent(file);
                }
                else if ("OfficeExcel".equals(bodyType)) {
                    File file = fileManager.getStandardOffice(Long.parseLong(bodyContent), bodyCreateDate);
                    return getXLSContent(file, IFileParser.MIME_XLS);
                }
                else if ("WpsExcel".equals(bodyType)) {
                    File file = fileManager.getStandardOffice(Long.parseLong(bodyContent), bodyCreateDate);
                    return getWpsExcelContent(file);
                }
                else if ("WpsWord".equals(bodyType)) {
                    File file = fileManager.getStandardOffice(Long.parseLong(bodyContent), bodyCreateDate);
                    return getWpsWordContent(file);
                }
                else {
                    throw new UnknowBodyTypeException(bodyType);
                }
            }
        } catch (UnknowBodyTypeException e) {
            // Unknown types are thrown again, so the general catch below does not log them away.
            throw new UnknowBodyTypeException(bodyType);
        } catch (Exception e) {
            log.error("", e);
        }
        // Reached only when an exception other than UnknowBodyTypeException was logged.
        return null;
    }

    public static String getWpsExcelContent(File file) {
        try {
            WPSFileParser fileParser = new WPSFileParser();
            return fileParser.getWPSExcelContent(file);
        } catch (Exception e) {
            log.error("", e);
            return null;
        }
    }

    public static String getWpsWordContent(File file) {
        try {
            WPSFileParser fileParser = new WPSFileParser();
            return fileParser.getWPSWordContent(file);
        } catch (Exception e) {
            log.error("", e);
            return null;
        }
    }

    /**
     * Blank input is returned unchanged, so null stays null and whitespace stays as it is.
     */
    public static String getHTMLContent(String content) {
        if (Strings.isBlank(content)) {
            return content;
        } else {
            HTMLFileParser parser = new HTMLFileParser();
            parser.setStr(content);
            // The text taken from the HTML is passed through OfficeExtractor's docTextFilter
            // before it is returned.
            return OfficeExtractor.docTextFilter(parser.getContentString());
        }

    }

    public static String getPDFContent(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        PDFFileParser parser = new PDFFileParser();
        parser.setFile(file);
        return parser.getContentString();
    }

    public static String getDOCContent(File file) {
        return getOfficeContent(file);
    }

    public static String getRTFContent(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        RTFFileParser parser = new RTFFileParser();
        parser.setFile(file);
        return parser.getContentString();
    }

    /**
     * The MIME type varargs are passed straight on, and can be empty, as they are from
     * getDOCContent.
     */
    public static String getXLSContent(File file, String... mimeType) {
        return getOfficeContent(file, mimeType);
    }

    public static String getTXTContent(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        TXTFileParser parser = new TXTFileParser();
        parser.setFile(file);
        return parser.getContentString();
    }

    
    /**
     * htmlorTxt 转为html类型  或 原先的html 类型  转为  txt类，然后过滤掉标签，
     * @param file
     * @return
     */
    public static String getHtmlORTxtContent(File file) {
    	if (file == null || !file.exists()) {
    		return null;
    	}
    	HTMLFileParser parser = new HTMLFileParser();
    	
    	FileInputStream fis = null;
    	try{    		
    		// If encoding detection throws, the failure is ignored and the decoded text is used as
    		// it is.
    		String  strDetectEncoding = null;
    		try{
	    		strDetectEncoding = FileUtil.detectEncoding(file.getAbsolutePath());    		
    		}catch(Exception e){
    			
    		}
    		fis = new FileInputStream(file);
    		byte[] content = new byte[(int)file.length()];
    		fis.read(content);
    		
    		// The raw bytes are turned into a string by the CoderFactory instance's download
    		// method.
    		String fileContent = CoderFactory.getInstance().download(content);
    		// When an encoding was detected, the text is turned back into bytes with the platform
    		// default charset and decoded again with the detected encoding.
    		fileContent = strDetectEncoding == null ? fileContent : new String(fileContent.getBytes(),strDetectEncoding);
    		parser.setStr(fileContent);
    		
    	}catch (Throwable e) {
    		// Even Errors are caught, so parsing goes on with whatever the parser holds.
    		log.error("",e);
		} finally {
			try {
	    		if(fis != null){
	    			fis.close();
	    		}
			}catch (IOException e) {
				log.error("",e);
			}
		}    	
    	
    	//去除制表符、换行等特殊字符及 "null"
    	String contend = parser.getContentString().replaceAll("[\\t\\n\\x0B\\f\\r]", "");
    	// Only a content that is the literal "null" as a whole is returned as empty.
    	contend = "null".equals(contend) ? "" : contend;
    	// Returns the text with tabs, line feeds, vertical tabs, form feeds and carriage returns
    	// removed.
    	return contend;
    
    }
    
    public static String getPPTContent(File file) {
        return getOfficeContent(file);
    }

    public static String getVisioContent(File file) {
        return getOfficeContent(file);
    }

    /**
     * Creates a new OfficeExtractor on each call, so no state carries over between files.
     */
    public static String getOfficeContent(File file, String... mimeType) {
        if (file == null || !file.exists()) {
            return null;
        }
        OfficeExtractor extractor = new OfficeExtractor();
        extractor.setFile(file);
        return extractor.getContentString(mimeType);
    }

    /**
     * 从V3XFile中获取相应的文档内容
     * @param v3xFile 要取内容的V3XFile对象
     * @return 文档内容
     */
    public static String getV3XFileContent(V3XFile v3xFile) {
        // A null v3xFile throws a NullPointerException here, before any lookup.
        String mimeType = v3xFile.getMimeType();
        Long fileId = v3xFile.getId();
        Date createDate = v3xFile.getCreateDate();
        initManager();
        // Matches "text/plain", with or without parameters. A null MIME type matches nothing.
        if (mimeType != null && mimeType.startsWith("text/plain")) {
            String c = null;
            InputStream in = null;
            try {
                in=fileManager.getFileInputStream(fileId, createDate);
                // A missing stored stream gives null without an error being logged.
                if(in == null) {
                    return null;
                }
                // IOUtils.toString without a charset uses the platform default encoding.
                c = IOUtils.toString(in);
                // Plain text is sent through the HTML path, so it gets the same parsing and
                // docTextFilter step.
                return getHTMLContent(c);
            } catch (Exception e) {
                log.error("", e);
            }finally{
                if(in != null){
                    try {
                        in.close();    
                    } catch (Exception e) {
                        
                    }                    
                }
            }
        } else if (IFileParser.MIME_DOC.equals(mimeType) 
                || IFileParser.MIME_DOCX.equals(mimeType)
                || IFileParser.MIME_XLS.equals(mimeType) 
                || IFileParser.MIME_XLSX.equals(mimeType) 
                || IFileParser.MIME_PPT.equals(mimeType)
                || IFileParser.MIME_PPTX.equals(mimeType)
                || IFileParser.MIME_VSD.equals(mimeType)
                ) {

            try {
                File file = fileManager.getFile(fileId, createDate);
                // The MIME type is passed on as the single vararg, so the extractor knows the
                // exact format.
                return StrExtractor.getOfficeContent(file, mimeType);
            } catch (Exception e) {
                log.error("", e);
            }
        }
        // Returned for MIME types that neither branch handles, and after a failure in either
        // branch.
        return null;
    }

}
