/*
 * Static helpers that turn stored document bodies into plain text by choosing a parser for each
 * kind of input. HTML strings go through HTMLFileParser and then OfficeExtractor.docTextFilter.
 * Office and WPS files are fetched through a FileManager bean that is looked up lazily, then
 * handed to OfficeExtractor or WPSFileParser. PDF, RTF and TXT files go to their own parsers.
 * getText dispatches on a body type label and getV3XFileContent on a MIME type. Most failures are
 * logged and answered with null; only an unknown body type in getText is thrown to the caller.
 */
package com.rentedex.ctp.common.parser;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.encrypt.CoderFactory;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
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

/**
 * 字符串抽取工具
 */
public class StrExtractor {
    private static final Log              log         = CtpLogFactory.getLog(StrExtractor.class);
    /**
     * Cached bean, filled by initManager on first use and kept for the life of the class.
     */
    private static FileManager            fileManager = null;

    /**
     * <p/>
     * 初始化FileManager服务
     */
    private static void initManager() {
        if (fileManager == null) {
            fileManager = (FileManager) AppContext.getBean("fileManager");
        }

    }

    /**
     * 取正文类型的内容
     *
     * @param bodyType
     * @param bodyContent      根据之前保存的数据类型，如果是HTML是直接内容 如果是其它的是Fileid
     * @param createDate
     * @return
     * @throws UnknowBodyTypeException 
     */
    public  static String getText(String bodyType, String bodyContent, Date createDate) throws UnknowBodyTypeException {
    	
    	try {
			// For HTML the body content is the markup itself, not a file id, so it returns before
			// the file manager is needed.
			if ("HTML".equals(bodyType)) {
				return getHTMLContent(bodyContent);
			}
			else
			{
				initManager();
			}
			if ("OfficeWord".equals(bodyType)) {
				// The body content is parsed as a long file id; a non-numeric value throws
				// NumberFormatException, which the generic catch logs before returning null.
				File file = fileManager.getStandardOffice(Long.parseLong(bodyContent),createDate);
				return getDOCContent(file);
			} else if("OfficeExcel".equals(bodyType)) {
				File file = fileManager.getStandardOffice(Long.parseLong(bodyContent),createDate);
				// Only the Excel branch passes an explicit MIME type; the Word branch lets
				// OfficeExtractor work without one.
				return getXLSContent(file, "application/vnd.ms-excel");
			} else if("WpsExcel".equals(bodyType)) {
				File file = fileManager.getStandardOffice(Long.parseLong(bodyContent),createDate);
				return getWpsExcelContent(file);
			} else if ("WpsWord".equals(bodyType)) {
				File file = fileManager.getStandardOffice(Long.parseLong(bodyContent),createDate);
				return getWpsWordContent(file);
			}else {
				throw new UnknowBodyTypeException(bodyType);
			}
		}catch (UnknowBodyTypeException e) {
			throw new UnknowBodyTypeException(bodyType);
		}catch (Exception e) {
			log.error("",e);
			return null;
		}

    	
    }

    
    /**
     * 取WPS表格文件内容
     */
    public static String getWpsExcelContent(File file) {
        try {
        	WPSFileParser shp = new WPSFileParser();
            return shp.getWPSExcelContent(file);
        } catch (Exception e) {
            log.error("",e);
            return null;
        }
    }
    /**
     * 取WPS文字文件内容
     */
    public static String getWpsWordContent(File file) {
       

        try {
        	WPSFileParser shp = new WPSFileParser();
            return shp.getWPSWordContent(file);
        } catch (Exception e) {
            log.error("",e);
            return null;
        }
    }
    
    /**取HTML 内容 
     * 
     * @param str
     * @return
     */
    public static String getHTMLContent(String str){
    	// Blank input (null, empty or only whitespace) is returned unchanged, so null in gives
    	// null out.
    	if(Strings.isBlank(str) ){
    		return str;
    	}
    	HTMLFileParser htmlfp = new HTMLFileParser();
    	htmlfp.setStr(str);
    	// The parsed text is passed through docTextFilter, the same filter used on every HTML and
    	// plain-text body here.
    	String theContent =  OfficeExtractor.docTextFilter(htmlfp.getContentString());
    	return theContent;
    }
  
   /**
    * 取PDF文件内容
    *
    * @param file
    * @return
    */
   public static String getPDFContent(File file) {

	   // A null or missing file yields null without building a parser; the RTF, TXT and Office
	   // helpers apply the same check.
	   if (file == null || !file.exists())
		   return null;

	   PDFFileParser shp = new PDFFileParser();
	   shp.setFile(file);
	  return  shp.getContentString();
   }

   /**
    * 取doc文件内容
    *
    * @param file
    * @return
    */
   public static String getDOCContent(File file) {
	   return getOfficeContent(file);
   }

   /**
    * 取rtf文件内容
    *
    * @param file
    * @return
    */
   public static String getRTFContent(File file) {

	   if (file == null || !file.exists())
		   return null;

	   RTFFileParser shp = new RTFFileParser();
	   shp.setFile(file);
	   return shp.getContentString();
   }

   /**
    * 取xls文件内容
    *
    * @param file
    * @param mimeType 文件mimeType, 可以不传
    * @return
    */
   public static String getXLSContent(File file, String...mimeType) {
	   // When mimeType is omitted, the varargs array is empty and is forwarded as is.
	   return getOfficeContent(file,mimeType);
   }

   /**
    * 取文本文件内容
    *
    * @param file
    * @return
    */
   public static String getTXTContent(File file) {
	   if (file == null || !file.exists())
		   return null;

	   TXTFileParser shp = new TXTFileParser();
	   shp.setFile(file);
	   return  shp.getContentString();
   }

   /**
    * 取HTML或TXT文件内容
    *
    * @param file
    * @return
    */
   public static String getHtmlORTxtContent(File file) {
       if (file == null || !file.exists())
           return null;

      HTMLFileParser shp = new HTMLFileParser();

       FileInputStream fis = null;
       String strhtml = null;
       try {
			 // 重新读文件
			 String encode = null;
			 // If encoding detection fails, the error is ignored and encode stays null, so the
			 // bytes are decoded only by CoderFactory.
			 try {
				  encode = FileUtil.detectEncoding(file.getAbsolutePath());
			 }
			 catch (Exception e) {
			 }
		  fis = new FileInputStream(file);
		  // The buffer is sized from the file length cast to int and is filled by a single read
		  // call.
		  byte[] byteValues = new byte[(int)file.length()];
		  fis.read(byteValues);
		  // The raw file bytes are passed through the CoderFactory instance to produce the text.
		  strhtml = CoderFactory.getInstance().download(byteValues);
		  if (encode != null) {
			   // The decoded text is turned back into platform-default bytes, and those bytes are
			   // read again with the detected charset.
			   strhtml = new String(strhtml.getBytes(), encode);
		  }
		  shp.setStr(strhtml);
	  } catch (Throwable e) {
		  log.error("",e);
	  } finally {
		  try {
			 if (fis != null)
				 fis.close();
		  } catch (IOException e) {
			 log.error("",e);
		  }
	  }
	  // The control characters are removed first. Then a content that is only the literal "null"
	  // is returned as empty.
	  String content = shp.getContentString().replaceAll("[\\t\\n\\x0B\\f\\r]", ""); // 去除空格 \t
	  return "null".equals(content) ? "" : content;
   }

   /**
    * 取PPT文件内容
    *
    * @param file
    * @return
    */
   public static String getPPTContent(File file) {
	   return getOfficeContent(file);
   }

   /**
    * 取Visio文档内容
    *
    * @param file
    * @return
    */

   public static String getVisioContent(File file) {
	   return getOfficeContent(file);
   }

   /**
    * 取Office文档内容
    *
    * @param file
    * @param mimeType 文件mimeType, 可以不传
    * @return
    */
   public static String getOfficeContent(File file,String ...mimeType) {
       if (file == null || !file.exists())
	       return null;

       OfficeExtractor oshp = new OfficeExtractor();
       oshp.setFile(file);
       return oshp.getContentString(mimeType);
   }

   /**
    * 取V3XFile文件内容
    *
    * @param v3xFile
    * @return
    */
   public static String getV3XFileContent(V3XFile v3xFile) {

       // v3xFile must be non-null, since its MIME type, id and create date are read before
       // anything else.
       String mimeType = v3xFile.getMimeType(); // mimeType
       Long fileId = v3xFile.getId();
       Date createDate = v3xFile.getCreateDate();
       
       initManager();
       // Plain text is read whole with IOUtils.toString and then sent through getHTMLContent, so
       // it gets the same filtering as HTML bodies.
       if ("text/plain".equals(mimeType)) {
           //文本文件
           String text = null;
           InputStream in = null;
            try {
                in = fileManager.getFileInputStream(fileId, createDate);
                // A null stream means the file could not be found, and the method returns null.
                if (in == null)
                    return null;

               text = IOUtils.toString(in);
				return getHTMLContent(text);
            } catch (Exception e) {
                // After the error is logged, control falls through to the final return null.
                log.error("",e);
            } finally {
                if (in != null) {
                    try {
                        // A failure to close the stream is ignored, so it cannot replace a result
                        // already returned.
                        in.close();
                    } catch (Exception e) {
                    	}
                }
            }

		   } else if ("application/msword".equals(mimeType) // doc
				   || "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mimeType) // docx
				   || "application/vnd.ms-excel".equals(mimeType) // xls
				   || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType) // xlsx
				   || "application/vnd.ms-powerpoint".equals(mimeType) // ppt
				   || "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mimeType) //pptx
				   || "application/vnd.visio".equals(mimeType)) { // vsd

           //Off文档
           try {
                File file = fileManager.getFile(fileId, createDate);
				// The MIME type is forwarded as the single varargs element so OfficeExtractor
				// knows the format.
				return getOfficeContent(file, mimeType);
            } catch (Exception e) {
                log.error("",e);
				return null;
            }
        }

        // Reached for any other MIME type and after a failed plain-text read.
        return null;
    }

}
