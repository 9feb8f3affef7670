package com.rentedex.ctp.common.filemanager.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.po.filemanager.V3XFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The program's file store. A stored file is named by its V3XFile id and kept in the folder of its
 * creation date (getFolder); its record (V3XFile) holds the name, type and size the user gave.
 * Implemented by FileManagerImpl (bean "fileManager").
 */
public interface FileManager {

	/** The stored file of the record fileId, or null when there is none. */
	public CtpFile getFile(Long fileId) throws BusinessException;

	/** The stored file fileId in the folder of createDate, or null when it is not there. */
	public CtpFile getFile(Long fileId, Date createDate) throws BusinessException;

	public V3XFile getV3XFile(Long fileId) throws BusinessException;

	public InputStream getFileInputStream(Long fileId, Date createDate) throws BusinessException, FileNotFoundException;

	/** As getFileInputStream, for a download that another system (UC) asks for. */
	public InputStream getFileInputStreamForUC(Long fileId, Date createDate) throws BusinessException, FileNotFoundException;

	/** The file as a standard office document (what office programs open). */
	public CtpFile getStandardOffice(Long fileId, Date createDate) throws BusinessException;

	public InputStream getStandardOfficeInputStream(Long fileId, Date createDate) throws BusinessException, FileNotFoundException;

	/** The readable (decrypted) form of a stored file. */
	public CtpFile decryptionFile(File file) throws BusinessException;

	/** The stored file of the record fileId, decrypted when decryption is true. */
	public File getSpicFile(Long fileId, boolean decryption) throws BusinessException;

	/**
	 * The folder that holds the files created on createDate; made when createWhenNoExist and it
	 * is not there yet.
	 */
	public String getFolder(Date createDate, boolean createWhenNoExist) throws BusinessException;

	/** Copies file into the store under a new id and, when isSaveToDB, saves its record. */
	public V3XFile save(File file, ApplicationCategoryEnum category, String filename, Date createDate, Boolean isSaveToDB)
			throws BusinessException;

	public V3XFile save(InputStream in, ApplicationCategoryEnum category, String filename, Date createDate, Boolean isSaveToDB)
			throws BusinessException;

	/** Stores the text bodyData (UTF-8) as a file. */
	public V3XFile save(String bodyData, ApplicationCategoryEnum category, String filename, Date createDate, Boolean isSaveToDB)
			throws BusinessException;

	public void save(V3XFile file) throws BusinessException;

	public void save(List<V3XFile> files) throws BusinessException;

	/**
	 * Stores the files of a multipart request (those with an allowed extension, when extensions is
	 * given, and not over maxSize bytes), keyed by their form field names.
	 */
	public Map<String, V3XFile> uploadFiles(HttpServletRequest request, String extensions, Long maxSize) throws BusinessException;

	/** Deletes the stored file and, when deleteFromDB, its record. */
	public void deleteFile(Long fileId, Boolean deleteFromDB) throws BusinessException;

	/** Copies the stored file fileId of createDate to newFileId of newCreateDate. */
	public void clone(Long fileId, Date createDate, Long newFileId, Date newCreateDate) throws BusinessException, FileNotFoundException;

	/** Copies the file and its record under a new id (created now); returns the new record. */
	public V3XFile clone(Long fileId) throws BusinessException, FileNotFoundException;

	/**
	 * Copies the file and its record under a new id, so that the old one stays as it was; returns
	 * the new id, or -1 when there is no such file.
	 */
	public long copyFileBeforeModify(Long fileId) throws BusinessException;
}
