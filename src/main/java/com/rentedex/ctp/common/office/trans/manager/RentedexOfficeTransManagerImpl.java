/*
 * Prepares stored attachments for an external conversion server and checks for its output.
 * getFileForNewOfficeTrans copies the attachment into cacheFolder/date/fileId, named fileId plus
 * an extension taken from the real file name, or from the MIME type when the name has no dot.
 * isExistForNewOfficeTrans looks for converted files beside that copy. doTransToServer obtains the
 * copy, builds the request URL with getShowUrlForNewOfficeTrans and sends a GET. The
 * OfficeTransManager and the FileManager must both be injected through their setters first; copy
 * and request failures are logged rather than thrown.
 */
package com.rentedex.ctp.common.office.trans.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.filemanager.manager.Util;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.Datetimes;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * 公文转换处理，将附件复制到转换缓存目录并通知转换服务
 *
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class RentedexOfficeTransManagerImpl{
	
    private static final Log log=CtpLogFactory.getLog(RentedexOfficeTransManagerImpl.class);

	/**
	 * Source of the cache folder, host and port used to build paths and URLs.
	 */
	private OfficeTransManager officeTransManager;
	private FileManager fileManager;
	public FileManager getFileManager() {
		return fileManager;
	}

	public void setFileManager(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	public OfficeTransManager getOfficeTransManager() {
		return officeTransManager;
	}

	public void setOfficeTransManager(OfficeTransManager officeTransManager) {
		this.officeTransManager = officeTransManager;
	}
    /**
     * 判断转换后的文件是否存在
     * 转换后的类型存在多种情况，需要检查所有文件
     * @param fileId 文件id 实际是附件上传后的文件id
     * @param createDate 格式为yyyyMMdd
     * @return
     * @throws BusinessException
     */
	public boolean isExistForNewOfficeTrans(long fileId,String createDate) throws BusinessException{
		// Needs a cached source copy; when getFileForNewOfficeTrans returns null, no converted
		// file can exist.
		File  targetFile = this.getFileForNewOfficeTrans(fileId, createDate);
		if(targetFile==null){
			return false;
		}
		File  parentDir=targetFile.getParentFile();
		// Output names extend the cached name, e.g. 123.doc gives 123.doc.pdf.rentedex,
		// 123.doc.swf.rentedex and 123.doc_1.swf.rentedex.
		String transedFileName=targetFile.getName()+".pdf"+".rentedex";
		String transedSwfFileName=targetFile.getName()+".swf"+".rentedex";
		String transedPageFileName=targetFile.getName()+"_1"+".swf"+".rentedex";
		
		boolean isPdfFileExist= new File(parentDir, transedFileName).exists();
		boolean isSwfFileExist= new File(parentDir, transedSwfFileName).exists();
		boolean isPageSwfFileExist= new File(parentDir, transedPageFileName).exists();
		
		// Needs the PDF plus either the whole-document SWF or the first-page SWF, so with only
		// 123.doc.pdf.rentedex present the result is false.
		boolean isExist=isPdfFileExist&&(isSwfFileExist||isPageSwfFileExist);
		
	//excel 特殊处理
		String targetFileName=targetFile.getName();
		boolean isExcelHtmlExist=false;
		// Spreadsheet conversions may leave fileId.html instead, for example 123.html in the same
		// folder, and that file alone counts as converted.
		if(targetFileName.toLowerCase().endsWith("xls")||targetFileName.toLowerCase().endsWith("xlsx")){
			isExcelHtmlExist=new File(parentDir, fileId+".html").exists();
		}
		return isExist||isExcelHtmlExist;
	}

	/**
	 * 获取源文档目标，文件中转时存储的附件
	 * @param fileId
	 * @param date 格式  yyyyMMdd 请注意转换 
	 * @return
	 */
	public File getFileForNewOfficeTrans(long fileId,String date) throws BusinessException{
		String outputPath=officeTransManager.getOfficeTransCacheFolder();
		File cacheFile=null;
		// When the stored file is missing, nothing is copied and null is returned.
		File fileInTemp= fileManager.getFile(fileId);
		// The cache folder layout is cacheFolder/yyyyMMdd/fileId.
		File outPutCacheDir=new File(outputPath+File.separator+date+File.separator+fileId);
		//存储为 fileId文件夹下 fileId.doc
		//文件名没有后缀时 使用miniType做判断 
		boolean jingeFlag=false;
	    if(fileInTemp!=null&&fileInTemp.exists()){
	    	V3XFile v3xFile=fileManager.getV3XFile(fileId);
	    	
	    	 String miniType=v3xFile.getMimeType();
	    	 String realFileName=v3xFile.getFilename();
	    	 String realFileNameLowerCase=realFileName.toLowerCase();
	         String fileName=new Long(fileId).toString();
	         // Matching uses the lowercased real name. A name with another extension, such as
	         // report.pdf for id 123, matches no branch and skips the MIME check because it
	         // contains a dot, so the copy is named just 123.
	         if(realFileNameLowerCase.endsWith(".doc")){
	        	 fileName=fileName+".doc";
	         }else if(realFileNameLowerCase.endsWith(".docx")){
	        	 fileName=fileName+".docx";
	         }else if(realFileNameLowerCase.endsWith(".xls")){
	        	 fileName=fileName+".xls";
	         }else if(realFileNameLowerCase.endsWith(".xlsx")){
	        	 fileName=fileName+".xlsx";
	         }else if(realFileNameLowerCase.endsWith(".ppt")){
	        	 fileName=fileName+".ppt";
	         }else if(realFileNameLowerCase.endsWith(".pptx")){
	        	 fileName=fileName+".pptx";
	         }else if(!realFileNameLowerCase.contains(".")){
	       			if("application/msword".equals(miniType)){
	       				fileName=fileName+".doc";
	       				jingeFlag=true;
	       			}else if("application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(miniType)){
	       				fileName=fileName+".docx";	
	       				jingeFlag=true;
	       			}else if("application/vnd.ms-excel".equals(miniType)){
	       				fileName=fileName+".xls";
	       				jingeFlag=true;
	       			}else if("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(miniType)){
	       				fileName=fileName+".xlsx";
	       				jingeFlag=true;
	       			}else if("application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(miniType)){
	       				fileName=fileName+".pptx";
	       				jingeFlag=true;
	       			}else if("application/vnd.ms-powerpoint".equals(miniType)){
	       				fileName=fileName+".ppt";
	       				jingeFlag=true;
	       			}else{
	       				// With no match the name stays the bare fileId, and the copy below still
	       				// happens.
	       				log.info("fileId="+fileId+",后缀名无法匹配，无法进行转换！！");
	       			}
	         }
	    	cacheFile=new File(outPutCacheDir, fileName);
			// An existing copy is reused as it is, so repeated calls copy only once per file and
			// date.
			if(!cacheFile.exists()){
	    		try {
	    			
	                FileUtils.copyFile(fileInTemp, cacheFile);
	                if(jingeFlag)
	                {
	                	// Runs after the plain copy, taking the original path and the cache copy
	                	// path.
	                	Util.jinge2StandardOffice(fileInTemp.getAbsolutePath(), cacheFile.getAbsolutePath());
	                }
	            } catch (Exception e) {
	            	log.error(e.fillInStackTrace());
	            	// The partial copy is removed and null is returned, so callers treat the file
	            	// as unavailable and the next call tries again.
	            	FileUtils.deleteQuietly(cacheFile);
	            	cacheFile=null;
	            }
	    	}
	    }
	    return cacheFile;
		
	}

	/**
	 * 用于获取转换url
	 * 输出目录 + ";" + 时间 + ";" + 文件ID + ";" + 文件名
	 * @param file 原始文件
	 * @param fileId 文件id 而不是附件的保存 参考 V3XFile
	 * @param date 格式 yyyyMMdd 请注意 
	 * @return
	 */
	public String getShowUrlForNewOfficeTrans(File file, Long fileId,String date){
		 String host= officeTransManager.getOfficeTransHost();
		 int port = officeTransManager.getOfficeTransPort();
		 String outPutPath = officeTransManager.getOfficeTransCacheFolder();
		 StringBuffer buffer = new StringBuffer("http://");
		 buffer.append(host).append(":").append(port).append("/JLibrary/ConvertServlet?filePath=");
		 // 文件路径使用URLEncoder 进行编码
		 String filePathUTF8="";
		 try {
			String filePath = outPutPath + ";" + date + ";" + fileId + ";" + file.getName();
			 filePathUTF8 = URLEncoder.encode(filePath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.error(e.fillInStackTrace());
		}
		buffer.append(filePathUTF8);
		log.info("开始进行文件转换："+buffer.toString());
		return buffer.toString();
	}
	

	/**
	 * 发送异步转换
	 * @param fileId
	 * @param datenumber
	 * @throws BusinessException
	 */
	public void doTransToServer(long fileId,long datenumber) throws BusinessException
	{
		// datenumber is in epoch milliseconds; formatting the same Date with yyyyMMdd for both
		// calls keeps the copy's folder and the date in the URL in step.
		Date d=new Date(datenumber);
		File file=this.getFileForNewOfficeTrans(fileId, Datetimes.format(d, "yyyyMMdd"));
		// No request is sent when no cache copy could be prepared.
		if(file != null){
			 String url=this.getShowUrlForNewOfficeTrans(file, fileId, Datetimes.format(d, "yyyyMMdd"));
			 
		        // A new client is created for each call and closed in the finally block together
		        // with the response.
		        CloseableHttpClient httpClient = HttpClients.createDefault();
		        HttpGet httpGet = new HttpGet(url);
		        CloseableHttpResponse response=null;
				try {
					 response = httpClient.execute(httpGet);
					 if (response != null) {  
	                        StatusLine statusLine = response.getStatusLine(); // 获取请求的状态  
	                        // A non-200 status is only logged; nothing is retried or thrown, and
	                        // the response body is not read.
	                        if(statusLine.getStatusCode()!= 200){
	                        	log.info("异步进行office转换，Url为"+url+";result="+ statusLine.getStatusCode());
	                        }
	                 }
				} catch (Exception e) {
	                /*执行异常  */
					log.error(e.fillInStackTrace());
	            } finally {
	                /*关闭资源  */
	                try {
	                    if (httpClient != null) {  
	                        httpClient.close();  
	                    }  
	                    if (response != null) {  
	                        response.close();  
	                    }  

	                } catch (IOException ex) {
	                	log.error(ex.fillInStackTrace());
	                }  
	            }
			 }
	}
}
