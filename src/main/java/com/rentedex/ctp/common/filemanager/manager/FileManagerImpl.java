package com.rentedex.ctp.common.filemanager.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.filemanager.dao.V3XFileDAO;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.util.UUIDLong;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Keeps the files in the folders of the partitions (PartitionManager.getFolder of the creation
 * date), each named by its V3XFile id, and the records in ctp_file (V3XFileDAO). Files are stored
 * as they come: there is no office plug-in format and no encryption to undo, so the standard office
 * and decrypted forms of a file are the file itself.
 */
public class FileManagerImpl implements FileManager {

	private static final Log log = LogFactory.getLog(FileManagerImpl.class);

	private V3XFileDAO v3XFileDAO;

	private PartitionManager partitionManager;

	public void setV3XFileDAO(V3XFileDAO v3XFileDAO) {
		this.v3XFileDAO = v3XFileDAO;
	}

	public void setPartitionManager(PartitionManager partitionManager) {
		this.partitionManager = partitionManager;
	}

	@Override
	public V3XFile getV3XFile(Long fileId) throws BusinessException {
		return fileId == null ? null : v3XFileDAO.get(fileId);
	}

	@Override
	public CtpFile getFile(Long fileId) throws BusinessException {
		V3XFile v = getV3XFile(fileId);
		return v == null ? null : getFile(fileId, v.getCreateDate());
	}

	/** Looks in the folder of createDate, then in that of the record's own creation date. */
	@Override
	public CtpFile getFile(Long fileId, Date createDate) throws BusinessException {
		if (fileId == null) {
			return null;
		}
		CtpFile file = new CtpFile(getFolder(createDate, false), String.valueOf(fileId));
		if (file.exists()) {
			return file;
		}
		V3XFile v = getV3XFile(fileId);
		if (v != null && v.getCreateDate() != null && (createDate == null || !sameDay(v.getCreateDate(), createDate))) {
			file = new CtpFile(getFolder(v.getCreateDate(), false), String.valueOf(fileId));
			if (file.exists()) {
				return file;
			}
		}
		return null;
	}

	private static boolean sameDay(Date a, Date b) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		return f.format(a).equals(f.format(b));
	}

	@Override
	public InputStream getFileInputStream(Long fileId, Date createDate) throws BusinessException, FileNotFoundException {
		File file = getFile(fileId, createDate);
		if (file == null) {
			throw new FileNotFoundException("文件不存在: " + fileId);
		}
		return new FileInputStream(file);
	}

	@Override
	public InputStream getFileInputStreamForUC(Long fileId, Date createDate) throws BusinessException, FileNotFoundException {
		return getFileInputStream(fileId, createDate);
	}

	@Override
	public CtpFile getStandardOffice(Long fileId, Date createDate) throws BusinessException {
		return getFile(fileId, createDate);
	}

	@Override
	public InputStream getStandardOfficeInputStream(Long fileId, Date createDate) throws BusinessException, FileNotFoundException {
		return getFileInputStream(fileId, createDate);
	}

	@Override
	public CtpFile decryptionFile(File file) throws BusinessException {
		return file == null ? null : new CtpFile(file.getAbsolutePath());
	}

	@Override
	public File getSpicFile(Long fileId, boolean decryption) throws BusinessException {
		return getFile(fileId);
	}

	@Override
	public String getFolder(Date createDate, boolean createWhenNoExist) throws BusinessException {
		return partitionManager.getFolder(createDate, createWhenNoExist);
	}

	@Override
	public V3XFile save(File file, ApplicationCategoryEnum category, String filename, Date createDate, Boolean isSaveToDB)
			throws BusinessException {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return save(in, category, filename, createDate, isSaveToDB);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new BusinessException(e);
		}
	}

	@Override
	public V3XFile save(String bodyData, ApplicationCategoryEnum category, String filename, Date createDate, Boolean isSaveToDB)
			throws BusinessException {
		byte[] bytes = bodyData == null ? new byte[0] : bodyData.getBytes(StandardCharsets.UTF_8);
		return save(new ByteArrayInputStream(bytes), category, filename, createDate, isSaveToDB);
	}

	@Override
	public V3XFile save(InputStream in, ApplicationCategoryEnum category, String filename, Date createDate, Boolean isSaveToDB)
			throws BusinessException {
		Date date = createDate == null ? new Date() : createDate;
		V3XFile v = new V3XFile(UUIDLong.longUUID());
		File target = new File(getFolder(date, true), String.valueOf(v.getId()));
		long size = copy(in, target);
		v.setCategory(category == null ? ApplicationCategoryEnum.global.key() : category.key());
		v.setType(Constants.ATTACHMENT_TYPE.FILE.ordinal());
		v.setFilename(filename);
		String mime = filename == null ? null : URLConnection.guessContentTypeFromName(filename);
		v.setMimeType(mime == null ? "application/octet-stream" : mime);
		v.setSize(size);
		v.setCreateDate(date);
		v.setUpdateDate(date);
		User user = AppContext.getCurrentUser();
		if (user != null) {
			v.setCreateMember(user.getId());
			v.setAccountId(user.getAccountId());
		}
		if (isSaveToDB == null || isSaveToDB.booleanValue()) {
			v3XFileDAO.save(v);
		}
		return v;
	}

	private static long copy(InputStream in, File target) throws BusinessException {
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buf = new byte[8192];
				long size = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					size += n;
				}
				return size;
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new BusinessException(e);
		}
	}

	@Override
	public void save(V3XFile file) throws BusinessException {
		v3XFileDAO.save(file);
	}

	@Override
	public void save(List<V3XFile> files) throws BusinessException {
		v3XFileDAO.save(files);
	}

	@Override
	public Map<String, V3XFile> uploadFiles(HttpServletRequest request, String extensions, Long maxSize) throws BusinessException {
		Map<String, V3XFile> result = new LinkedHashMap<String, V3XFile>();
		if (!(request instanceof MultipartHttpServletRequest)) {
			return result;
		}
		List<String> allowed = extensions == null || extensions.trim().isEmpty() ? null
				: Arrays.asList(extensions.toLowerCase().replace(" ", "").split(","));
		for (Map.Entry<String, MultipartFile> e : ((MultipartHttpServletRequest) request).getFileMap().entrySet()) {
			MultipartFile mf = e.getValue();
			String name = mf.getOriginalFilename();
			String ext = name != null && name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
			if (allowed != null && !allowed.contains(ext)) {
				throw new BusinessException("不允许上传此类型的文件: " + name);
			}
			if (maxSize != null && mf.getSize() > maxSize.longValue()) {
				throw new BusinessException("文件超过了允许的大小: " + name);
			}
			try {
				InputStream in = mf.getInputStream();
				try {
					result.put(e.getKey(), save(in, ApplicationCategoryEnum.global, name, new Date(), true));
				} finally {
					in.close();
				}
			} catch (IOException ex) {
				throw new BusinessException(ex);
			}
		}
		return result;
	}

	@Override
	public void deleteFile(Long fileId, Boolean deleteFromDB) throws BusinessException {
		File file = getFile(fileId);
		if (file != null && !file.delete()) {
			log.warn("文件删除失败: " + file.getAbsolutePath());
		}
		if (deleteFromDB != null && deleteFromDB.booleanValue() && getV3XFile(fileId) != null) {
			v3XFileDAO.delete(fileId);
		}
	}

	@Override
	public void clone(Long fileId, Date createDate, Long newFileId, Date newCreateDate) throws BusinessException, FileNotFoundException {
		File source = getFile(fileId, createDate);
		if (source == null) {
			throw new FileNotFoundException("文件不存在: " + fileId);
		}
		InputStream in = new FileInputStream(source);
		try {
			copy(in, new File(getFolder(newCreateDate, true), String.valueOf(newFileId)));
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				log.warn(e.getMessage());
			}
		}
	}

	@Override
	public V3XFile clone(Long fileId) throws BusinessException, FileNotFoundException {
		V3XFile v = getV3XFile(fileId);
		File source = v == null ? null : getFile(fileId, v.getCreateDate());
		if (source == null) {
			throw new FileNotFoundException("文件不存在: " + fileId);
		}
		Date now = new Date();
		V3XFile copy = new V3XFile(UUIDLong.longUUID());
		copy.setCategory(v.getCategory());
		copy.setType(v.getType());
		copy.setFilename(v.getFilename());
		copy.setMimeType(v.getMimeType());
		copy.setSize(v.getSize());
		copy.setDescription(v.getDescription());
		copy.setCreateMember(v.getCreateMember());
		copy.setAccountId(v.getAccountId());
		copy.setCreateDate(now);
		copy.setUpdateDate(now);
		InputStream in = new FileInputStream(source);
		try {
			copy(in, new File(getFolder(now, true), String.valueOf(copy.getId())));
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				log.warn(e.getMessage());
			}
		}
		v3XFileDAO.save(copy);
		return copy;
	}

	@Override
	public long copyFileBeforeModify(Long fileId) throws BusinessException {
		try {
			return clone(fileId).getId();
		} catch (FileNotFoundException e) {
			return -1;
		}
	}
}
