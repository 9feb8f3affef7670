/*
 * Wraps java.io.File so that paths under configured remote locations go to a shared
 * RemoteFileHandler while other paths use the local disk. Two flags steer the methods:
 * isOpenRemote, the configuration's remote switch read once per instance, and isRemote, which also
 * needs a matching path and is computed lazily once. Metadata queries use headFile, where null
 * means no object, and handler IOExceptions are rethrown as RemoteFileException. Methods without a
 * remote form throw whenever the switch is on, even for local paths, and derived files are rebuilt
 * as new CtpFile objects from absolute paths.
 */
package com.rentedex.ctp.common.file.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentedex.ctp.common.file.Config;
import com.rentedex.ctp.common.file.ConfigFileLoader;
import com.rentedex.ctp.common.file.exceptions.RemoteFileException;
import com.rentedex.ctp.common.file.remote.InstanceFactory;
import com.rentedex.ctp.common.file.remote.RemoteFileHandler;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * CTP File元素封装,封装云和本地文件操作
 *
 */
public class CtpFile extends CtpAbstractFile {

	private static final long serialVersionUID = -8654450885220348161L;
	/**
	 * Logger used only by printStack to write call stacks at trace level.
	 */
	private static Log logger = LogFactory.getLog("ctpfiletrace");
	/**
	 * Cached result of isRemote, null until first asked; volatile so the double-checked lock in
	 * isRemote publishes it to other threads.
	 */
	private volatile Boolean remote = null;
	/**
	 * The configuration's remote switch, read once when the instance is built; later changes to
	 * that switch do not reach existing instances.
	 */
	private boolean isOpenRemote = ConfigFileLoader.getConfig().isRemote();

	/**
	 * Null when the remote switch was off at construction.
	 */
	public RemoteFileHandler getRemoteFileHandler() {
		return remoteFileHandler;
	}

	private RemoteFileHandler remoteFileHandler = null;

	public CtpFile(String pathname) {
		super(pathname);
		creatRemoteHandler();
	}

	public CtpFile(String parent, String child) {
		super(parent, child);
		creatRemoteHandler();
	}
	
	public CtpFile(CtpFile parent, String child) {
		super(parent, child);
		creatRemoteHandler();
	}
	
	public CtpFile(URI uri) {
		super(uri);
		creatRemoteHandler();
	}
	
	/**
	 * Field initializers run after the super constructor and before this call, so isOpenRemote is
	 * already set here; with the switch off the handler stays null.
	 */
	private void creatRemoteHandler() {
		if(isOpenRemote) {
			remoteFileHandler = InstanceFactory.getRemoteFileHandlerSington();
		}
	}

	/**
	 * 返回路径下文件名
	 */
	public String getName(){
		return super.getName();
	}

	public String getParent(){
		return super.getParent();
	}

	/**
	 * Returns null when the path has no parent; otherwise a new CtpFile built from the parent's
	 * absolute path, so a relative parent comes back absolute. Kept out of Jackson output.
	 */
	@JsonIgnore
	public CtpFile getParentFile(){
		File parentFile = super.getParentFile();
		if(parentFile == null) {
			return null;
		}
		return new CtpFile(parentFile.getAbsolutePath());
	}

	public String getPath(){
		return super.getPath();
	}

	/**
	 * For remote paths this means the object exists and has content: a missing object or one with
	 * zero length gives false.
	 */
	public boolean isAbsolute(){
		if(isRemote()) {
			CtpMetaData objectMetadata;
			try {
				objectMetadata = remoteFileHandler.headFile(getAbsolutePath());
			} catch (IOException e) {
				throw new RemoteFileException(e);
			}
			if(objectMetadata == null) {
				return false;
			}
			if(objectMetadata.getContentLength() > 0) {
				return true;
			}else {
				return false;
			}
		}
		return super.isAbsolute();
	}

	/**
	 * With the switch on, a path holding '..' is resolved through getCanonicalPath, so /a/b/../c
	 * becomes /a/c before it is used as a remote key; canonical resolution also follows local
	 * symbolic links, and only the IOException message is kept.
	 */
	public String getAbsolutePath(){
		String absolutePath = super.getAbsolutePath();
		if(isOpenRemote && absolutePath.contains("..")) {
			try {
					absolutePath = super.getCanonicalPath();
			}catch(IOException e) {
				throw new RemoteFileException(e.getMessage());
			}
		}
		return absolutePath;
	}

	/**
	 * Returns a new CtpFile built from the absolute path rather than a plain File.
	 */
	@JsonIgnore
	public CtpFile getAbsoluteFile(){
		File parentFile = super.getAbsoluteFile();
		return new CtpFile(parentFile.getAbsolutePath());
	}

	public String getCanonicalPath() throws IOException{
		return super.getCanonicalPath();
	}
	/**
	 * Canonical 标准 权威
	 * @throws IOException 
	 */
	@JsonIgnore
	public CtpFile getCanonicalFile() throws IOException{
		File parentFile = super.getCanonicalFile();
		return new CtpFile(parentFile.getAbsolutePath());
	}

	/**
	 * Refused whenever the switch is on, for local paths too, since only the switch is tested.
	 */
	@Deprecated
	public URL toURL() throws MalformedURLException {
		if(isOpenRemote) {
			throw new RemoteFileException("不支持的方法");
		}
		return super.toURL();
	}

	public URI toURI(){
		if(isOpenRemote) {
			throw new RemoteFileException("不支持的方法");
		}
		return super.toURI();
	}

	/**
	 * With the switch on this reports true without asking the handler or the disk, even for local
	 * paths; canWrite does the same.
	 */
	public boolean canRead(){
		if(isOpenRemote) {
			return true;
		}
		return super.canRead();
	}

	public boolean canWrite(){
		if(isOpenRemote) {
			return true;
		}
		return super.canWrite();
	}

	/**
	 * Remote existence is a headFile lookup on the absolute path, and any metadata counts as
	 * existing.
	 */
	public boolean exists(){
		if(isRemote()) {
			CtpMetaData objectMetadata;
			try {
				objectMetadata = remoteFileHandler.headFile(getAbsolutePath());
			} catch (IOException e) {
				throw new RemoteFileException(e);
			}
			if(objectMetadata != null) {
				return true;
			}else {
				return false;
			}
		}
		return super.exists();
	}

	public boolean isDirectory(){
		if(isRemote()) {
			String absolutePath = getAbsolutePath();
			// A remote directory is probed as its key with File.separator appended, so /data/oss/d
			// is looked up as /data/oss/d/; the separator depends on the platform.
			if(!absolutePath.endsWith(File.separator)) {
				absolutePath += File.separator;
			}
			try {
				CtpMetaData metaData = remoteFileHandler.headFile(absolutePath);
				return metaData != null;
			}catch(IOException e) {
			   throw new RemoteFileException(e);
			}
		}
		return super.isDirectory();
	}

	/**
	 * A remote path ending in the separator counts as a directory key and is never a file;
	 * otherwise any metadata for the exact path means a file.
	 */
	public boolean isFile(){
		if(isRemote()) {
			String absolutePath = getAbsolutePath();
			if(absolutePath.endsWith(File.separator)) {
				return false;
			}
			CtpMetaData objectMetadata;
			try {
				objectMetadata = remoteFileHandler.headFile(absolutePath);
				return objectMetadata != null;
			} catch (IOException e) {
				throw new RemoteFileException(e);
			}
		}
		return super.isFile();
	}

	public boolean isHidden(){
		if(isOpenRemote) {
			return false;
		}
		return super.isHidden();
	}

	/**
	 * A missing remote object gives 0, as File does for a missing file.
	 */
	public long lastModified(){
		if (isRemote()) {
			CtpMetaData objectMetadata;
			try {
				objectMetadata = remoteFileHandler.headFile(getAbsolutePath());
				if (objectMetadata == null) {
					return 0;
				}
			} catch (IOException e) {
				throw new RemoteFileException(e);
			}
			Map<String, Object> userMetadata = objectMetadata.getUserMetadata();
			// A lastModify user-metadata entry wins over the store's own date; it is cast to
			// String and parsed as a long, so a non-numeric value throws NumberFormatException.
			if (userMetadata.containsKey("lastModify")) {
				return Long.valueOf((String) userMetadata.get("lastModify"));
			}else {
				Date lastModified =  objectMetadata.getLastModified();
				return lastModified.getTime();
			}
			
		}
		return super.lastModified();
	}

	/**
	 * A missing remote object reports length 0; otherwise the stored content length is returned.
	 */
	public long length(){
		if(isRemote()) {
			CtpMetaData objectMetadata;
			try {
				objectMetadata = remoteFileHandler.headFile(getAbsolutePath());
		    	if(objectMetadata == null) {
		    		return 0;
		    	}
			} catch (IOException e) {
				throw new RemoteFileException(e);
			}
			return objectMetadata.getContentLength();
		}
		return super.length();
	}

	/**
	 * Remote creation passes the plain absolute path; mkdir uses the same handler call with a
	 * trailing separator.
	 */
	public boolean createNewFile() throws IOException{
		if(isRemote()) {
			return remoteFileHandler.createNewFile(getAbsolutePath());
		}
		return super.createNewFile();
	}

	public boolean delete(){
		if(isRemote()) {
			try {
				return remoteFileHandler.deleteFile(getAbsolutePath());
			}catch(IOException e) {
				throw new RemoteFileException(e);
			}
		}
		return super.delete();
	}

	/**
	 * A remote object is deleted right away, not at exit, and the local path is then still
	 * registered for deletion when the JVM exits.
	 */
	public void deleteOnExit(){
		if(isRemote()) {
			try {
				remoteFileHandler.deleteFile(getAbsolutePath());
			}catch(IOException e) {
				throw new RemoteFileException(e);
			}
		}
		super.deleteOnExit();
	}

	public String[] list(){
		if(isRemote()) {
			List<String> list;
			try {
				list = remoteFileHandler.listDir(getAbsolutePath(),false);
			} catch (IOException e) {
				throw new RemoteFileException(e);
			}
			// An empty or missing remote listing gives null, so an empty remote directory also
			// yields null; the strings are whatever listDir returns.
			if(list == null
			|| list.isEmpty()) {
				return null;
			}
			String[] strings = new String[list.size()];
			list.toArray(strings);
			return strings;
		}
		
		return super.list();
	}
	/**
	 * FilenameFilter文件名过滤器 
	 */
	public String[] list(FilenameFilter filter){
		if(isOpenRemote) {
			throw new RemoteFileException("不支持的方法");
		}
		return super.list(filter);
	}

	/**
	 * Never returns null, unlike File.listFiles: an empty array stands for an empty, missing or
	 * unreadable folder.
	 */
	public CtpFile[] listFiles(){
		if(isRemote()) {
			List<String> list;
			try {
				list = remoteFileHandler.listDir(getAbsolutePath(), false);
			} catch (IOException e) {
				throw new RemoteFileException(e);
			}
			if(list == null || list.isEmpty()) {
				return new CtpFile[0];
			}
			CtpFile[] ctpFiles = new CtpFile[list.size()];
			// Fills from the end, but each index keeps its listing position; each remote entry
			// string becomes a new CtpFile.
			for (int i = list.size() - 1; i >= 0; i--) {
				ctpFiles[i] = new CtpFile(list.get(i));
			}
			return ctpFiles;
		}
		File[] files = super.listFiles();
		if(files == null || files.length == 0) {
			return new CtpFile[0];
		}
		CtpFile[] ctpFiles = new CtpFile[files.length];
		for (int i = 0; i < files.length; i++) {
			ctpFiles[i] = new CtpFile(files[i].getAbsolutePath());
		}
		return ctpFiles;
	}
	/**
	 * 文件过滤器 
	 */
	public CtpFile[] listFiles(FilenameFilter filter){
		// Refused with the switch on; locally, a null result from File becomes an empty array.
		if(isOpenRemote) {
			throw new RemoteFileException("不支持的方法");
		}
		File[] files = super.listFiles(filter);
		if(files == null) {
			return new CtpFile[0];
		}
		CtpFile[] ctpFiles = new CtpFile[files.length];
		for (int i = 0; i < files.length; i++) {
			ctpFiles[i] = new CtpFile(files[i].getAbsolutePath());
		}
		return ctpFiles;
	}

	/**
	 * Same as the FilenameFilter form: refused with the switch on, and a null local result becomes
	 * an empty array.
	 */
	public CtpFile[] listFiles(FileFilter filter){
		if(isOpenRemote) {
			throw new RemoteFileException("不支持的方法");
		}
		File[] files = super.listFiles(filter);
		if(files == null) {
			return new CtpFile[0];
		}
		CtpFile[] ctpFiles = new CtpFile[files.length];
		for (int i = 0; i < files.length; i++) {
			ctpFiles[i] = new CtpFile(files[i].getAbsolutePath());
		}
		return ctpFiles;
	}

	/**
	 * A remote directory is an object whose key ends with the separator, created through
	 * createNewFile; for example /data/oss/d is created as /data/oss/d/.
	 */
	public boolean mkdir(){
		if(isRemote()) {
			String absolutePath = getAbsolutePath();
			if(!absolutePath.endsWith(File.separator)) {
				absolutePath += File.separator;
			}
			try {
				return remoteFileHandler.createNewFile(absolutePath);
			} catch (IOException e) {
				throw new RemoteFileException(e);
			}
		}
		return super.mkdir();
	}

	/**
	 * With the switch on, mkdir runs first and creates only this one level, in the store if the
	 * path is remote; super.mkdirs then still runs on the local disk, and its result is what is
	 * returned.
	 */
	public boolean mkdirs(){
		if(isOpenRemote) {
			mkdir();
		}
		return super.mkdirs();
	}
	/**
	 * 重命名
	 */
	public boolean renameTo(CtpFile dest){
		// Takes CtpFile, so it overloads File.renameTo(File) instead of overriding it; a call made
		// through a File reference goes straight to the local rename.
		if(isRemote()) {
			try {
				return remoteFileHandler.renameTo(getAbsolutePath(),dest.getAbsolutePath());
			}catch(IOException e) {
				throw new RemoteFileException(e);
			}
		}
		return super.renameTo(dest);
	}

	/**
	 * The remote timestamp is set through updateLastModify on the handler.
	 */
	public boolean setLastModified(long time){
		if(isRemote()) {
			try {
				return remoteFileHandler.updateLastModify(getAbsolutePath(),time);
			}catch(IOException e) {
				throw new RemoteFileException(e);
			}
		}
		return super.setLastModified(time);
	}

	public boolean setReadOnly(){
		if(isOpenRemote) {
			throw new RemoteFileException("不支持的方法");
		}
		return super.setReadOnly();
	}

	public boolean setWritable(boolean writable,boolean ownerOnly){
		if(isOpenRemote) {
			throw new RemoteFileException("不支持的方法");
		}
		return super.setWritable(writable,ownerOnly);
	}

	/**
	 * The one-argument setters call the two-argument ones with ownerOnly true, as File's own
	 * one-argument forms do.
	 */
	public boolean setWritable(boolean writable){
		if(isOpenRemote) {
			throw new RemoteFileException("不支持的方法");
		}
		return setWritable(writable,true);
	}

	public boolean setReadable(boolean readable,boolean ownerOnly){
		if(isOpenRemote) {
			throw new RemoteFileException("不支持的方法");
		}
		return super.setReadable(readable,ownerOnly);
	}

	public boolean setReadable(boolean readable){
		if(isOpenRemote) {
			throw new RemoteFileException("不支持的方法");
		}
		return setReadable(readable,true);
	}

	public boolean setExecutable(boolean executable,boolean ownerOnly){
		if(isOpenRemote) {
			throw new RemoteFileException("不支持的方法");
		}
		return super.setExecutable(executable,ownerOnly);
	}

	public boolean setExecutable(boolean executable){
		if(isOpenRemote) {
			throw new RemoteFileException("不支持的方法");
		}
		return setExecutable(executable,true);
	}

	public boolean canExecute(){
		if(isOpenRemote) {
			throw new RemoteFileException("不支持的方法");
		}
		return super.canExecute();
	}

	/**
	 * With the switch on, space figures come from the handler for every path, not only remote
	 * ones.
	 */
	public long getTotalSpace(){
		if(isOpenRemote) {
			try {
				return remoteFileHandler.getTotalSpace();
			}catch(IOException e) {
				throw new RemoteFileException(e);
			}
		}
		return super.getTotalSpace();
	}

	public long getFreeSpace(){
		if(isOpenRemote) {
			// Free space is derived as total minus usable, so 100 total and 30 usable report 70;
			// this costs two handler calls.
			return getTotalSpace() - getUsableSpace();
		}
		return super.getFreeSpace();
	}

	public long getUsableSpace(){
		if(isOpenRemote) {
			try {
				return remoteFileHandler.getUsableSpace();
			}catch(IOException e) {
				throw new RemoteFileException(e);
			}
		}
		return super.getUsableSpace();
	}
	/**
	 * 按目录字符串排序
	 */
	public int compareTo(CtpFile pathname){
		// Overloads File.compareTo(File) instead of overriding it, so sorting through
		// Comparable<File> uses File's version and is not refused.
		if(isOpenRemote) {
			throw new RemoteFileException("不支持的方法");
		}
		return super.compareTo(pathname);
	}

	/**
	 * Remote files are equal only to a CtpFile with the same absolute path, with '..' resolved;
	 * hashCode stays File's, which uses the path as given.
	 */
	public boolean equals(Object obj){
		if(isRemote()) {
			if(obj instanceof CtpFile) {
				CtpFile file = (CtpFile)obj;
				return file.getAbsolutePath().equals(getAbsolutePath());
			}
			return false;
		}
		return super.equals(obj);
	}

	public int hashCode(){
		return super.hashCode();
	}

	/**
	 * Remote mode prints the absolute path with '..' resolved; local mode prints the path as
	 * given, like File.
	 */
	public String toString(){
		if(isOpenRemote) {
			return getAbsolutePath();
		}
		return getPath();
	}

	public Path toPath(){
		return super.toPath();
	}

	/**
	 * Double-checked locking computes the flag once: remote mode must be on in the configuration
	 * read at that moment, and the absolute path must contain a configured remote path. Later path
	 * changes made by the event listeners do not alter an instance that has already computed it.
	 */
	public boolean isRemote() {
		if (remote == null) {
			synchronized (this) {
				if (remote == null) {
					Config conf = ConfigFileLoader.getConfig();
					remote = (conf.isRemote() && isRemotePath());
				}
			}
		}
		return remote;
	}

	/**
	 * Writes the current thread's stack, one frame per line, at trace level, and only for paths
	 * outside the remote locations.
	 */
	void printStack() {
		if (!isRemotePath()) {
			java.lang.StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
			StringBuilder sb = new StringBuilder();
			for (StackTraceElement e : stackElements) {
				sb.append(e.toString()).append("\n");
			}
			logger.trace(sb.toString());
		}
	}

}
