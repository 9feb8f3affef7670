/*
 * Streams a stored file to an output stream, optionally after checking a service token. The token
 * variant turns a failed check into a ServiceException with code 12005, then delegates to the
 * fileId variant. That variant looks up the file record through the application's fileManager
 * bean. It opens Office documents through a standard Office stream and other files from disk, then
 * copies the bytes out through CoderFactory's download. Errors are not thrown; they are collected
 * as text and written to the same stream.
 */
package com.rentedex.ctp.services;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.encrypt.CoderFactory;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.util.Strings;
import com.rentedex.oainterface.common.OAInterfaceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 
 * <p>Title: 文件下载服务</p>
 * <p>Description: 文件下载服务，提供从Oa查询文件，然后作为输出流对外提供</p>
 */
public class FileDownloadExporter {
	
	
	/** fileManager 文件管理 */
	private static FileManager fileManager=(FileManager) AppContext.getBean("fileManager");
	private static String docLongType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	private static String docType = "application/msword";
	private static String excelType =  "application/vnd.ms-excel";
	
	/**
	 * 处理文件下载
	 * @param token
	 * @param fileId
	 * @param out
	 * @throws ServiceException
	 */
    public void processDownload(String token, String fileId, OutputStream out) throws ServiceException {
    	try {
			ServiceTokenCheck.active(token);
		} catch (OAInterfaceException e) {
    		throw new ServiceException((int)ErrorServiceMessage.authorityservice.getErroCode(),ErrorServiceMessage.authorityservice.getValue());
		}
    	this.processDownload(fileId, out);
    }
	
	/**
	 * 
	 * @param fileId
	 * @param out
	 * @throws ServiceException
	 */
	public void processDownload(String fileId,OutputStream out) throws ServiceException {
		
		StringBuilder buffer = new StringBuilder();
		if (fileId == null) {
			buffer.append("no fileid");
		} else {
			V3XFile v3xFile = null;
			File file = null;
			InputStream input = null;

			try {
				// A non-numeric fileId ends here, leaving "fileid exception" in the buffer.
				long fileID = Long.parseLong(fileId);

				v3xFile = fileManager.getV3XFile(fileID);
				if (v3xFile == null) {
					throw new FileNotFoundException("no file");
				}
				// The "msoffice" type and the three Office MIME types above take the Office stream
				// path; any other type is read as a plain file.
				if ("msoffice".equals(v3xFile.getMimeType()) || v3xFile.getMimeType().equals(excelType) || v3xFile.getMimeType().equals(docType) || v3xFile.getMimeType().equals(docLongType) ) {
					input = fileManager.getStandardOfficeInputStream(fileID, v3xFile.getCreateDate());
				} else {
					file = fileManager.getFile(Long.parseLong(fileId), v3xFile.getCreateDate());
					if (file == null) {
						throw new FileNotFoundException("no file");
					}
					if (!file.exists()) {
						throw new FileNotFoundException("no file");
					}
					input = new FileInputStream(file.getAbsolutePath());
				}
				try {
					CoderFactory.getInstance().download(input, out);
				} catch (Exception e) {
					// A copy failure after some bytes were written leaves those bytes in out,
					// followed by the error text.
					buffer.append(e.getMessage());
				} finally {
					IOUtils.closeQuietly(input);
				}

			} catch (NumberFormatException e) {
				buffer.append("fileid exception");
			} catch (BusinessException e) {
				buffer.append(e.getMessage());
			} catch (FileNotFoundException e) {
				buffer.append("file not found");
			} catch (Exception e) {
				// Any other exception is reported as "token error", whatever its cause.
				buffer.append("token error");
			} finally {
				IOUtils.closeQuietly(input);
			}
		}
		try {
			// Runs in every case, so the HTML-converted buffer follows the file bytes on success
			// and stands alone on failure.
			out.write(Strings.toHTML(buffer.toString()).getBytes());
		} catch (IOException e) {

		}
		
	}
}
