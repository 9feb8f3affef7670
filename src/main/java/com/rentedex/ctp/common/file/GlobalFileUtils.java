/*
 * Static helpers that save, read, list, copy, move and delete files given as CtpFile paths, and
 * choose on each call between a remote path and the local file system. Most operations ask the
 * CtpFile whether it is remote. Remote work goes through the RemoteFileHandler from
 * getRemoteHandler or through CtpFileInputStream and CtpFileOutputStream, while local directory
 * work is handed to commons-io FileUtils. Remote directory operations list the tree recursively
 * and then act file by file, placing each path under the destination with targetPath. IOExceptions
 * are mostly logged and rethrown as GlobalFileException, but the boolean copy helpers declare
 * IOException and report stream failures as a false result.
 */
package com.rentedex.ctp.common.file;

import com.rentedex.ctp.common.file.exceptions.GlobalFileException;
import com.rentedex.ctp.common.file.model.CtpAbstractFile;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.file.model.CtpFileInputStream;
import com.rentedex.ctp.common.file.model.CtpFileOutputStream;
import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.file.remote.InstanceFactory;
import com.rentedex.ctp.common.file.remote.RemoteFileHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GlobalFileUtils {
	/**
	 * Shared by every method. Most wrapped exceptions carry only a fixed message, so the path and
	 * the cause are found in this log.
	 */
	private static Log logger = LogFactory.getLog(GlobalFileUtils.class);
    /**
     * Looked up from InstanceFactory on every call, so each remote branch below uses whatever
     * handler the factory returns at that moment.
     */
    public static RemoteFileHandler getRemoteHandler() {
    	return InstanceFactory.getRemoteFileHandlerSington();
    }

	/**
	 * 保存接口，此处只管保存
	 * @param input
	 * @param filePath
	 * @throws GlobalFileException 
	 */
	public static void saveCtpFile(InputStream input,String filePath) throws GlobalFileException{
		// Delegates with a 4096-byte read buffer; the three-argument overload describes how the
		// stream is consumed.
		saveCtpFile(input, filePath, 4096);
	}

	public static void createDir(String dir) {
		CtpFile ctpFile = new CtpFile(dir);
		ctpFile.mkdir();
	}
	/**
	 * Moves srcFile into destDir and keeps its name, so /in/a.txt moved to /out ends as
	 * /out/a.txt. createDestDir is read only by the local branch, where commons-io throws an
	 * IOException if destDir is missing and the flag is false. Any IOException, including a failed
	 * remote copy, is logged with both paths and rethrown as GlobalFileException.
	 */
	public static void moveFileToDirectory(CtpFile srcFile, CtpFile destDir, boolean createDestDir) throws GlobalFileException{
		try {
			// Remote moves are done as copy then delete. An IOException or a false result from
			// the copy skips the delete.
			if(srcFile.isRemote() || destDir.isRemote()){
				String name = srcFile.getName();
				String absolutePath = destDir.getAbsolutePath();
				String destFileName = absolutePath + File.separator +name;
				if(!copyCtpFile(srcFile, new CtpFile(destFileName))){
					throw new IOException("copy file failed,srcFile:" + srcFile.getAbsolutePath());
				}
				srcFile.delete();
			}else{
				// Both paths are rewrapped as CtpLocalFile so that commons-io works on plain local
				// files.
				FileUtils.moveFileToDirectory(
					new CtpLocalFile(srcFile.getAbsolutePath()),
					new CtpLocalFile(destDir.getAbsolutePath()), createDestDir);
			}
		} catch (IOException e) {
			logger.error("move file to directory had exception,srcFile:"+srcFile.getAbsolutePath() +",destDir:"+destDir.getAbsolutePath(), e);
			throw new GlobalFileException("copy file had exception");
		}
	}
	/**
	 * Remote: each listed file is moved into the parent directory of its mapped target, so srcDir
	 * /s, destDir /d and file /s/x/y.txt go to directory /d/x. Local: commons-io moveDirectory
	 * moves srcDir itself so that it becomes destDir, rather than placing it inside destDir, and
	 * createDestDir is not used on that branch.
	 */
	public static void moveDirectoryToDirectory(CtpFile srcDir, CtpFile destDir, boolean createDestDir) throws GlobalFileException {
		try {
			if(srcDir.isRemote() || destDir.isRemote()){
				RemoteFileHandler remoteHandler = getRemoteHandler();
				// The listing is recursive, and every file is moved under destDir at its path
				// relative to srcDir. Entries that no longer exist are skipped.
				List<String> list = remoteHandler.listDir(srcDir.getAbsolutePath(), true);
				if(list != null && !list.isEmpty()){
					for(String path:list){
						CtpFile ctpFile = new CtpFile(path);
						if(!ctpFile.exists()){
							continue;
						}
						// getParentFile turns the full mapped path into the directory argument
						// that moveFileToDirectory expects, and that method then appends the file
						// name again.
						moveFileToDirectory(ctpFile, new CtpFile(targetPath(srcDir, ctpFile, destDir)).getParentFile(), createDestDir);
						ctpFile.delete();
					}
				}
			}else{
				FileUtils.moveDirectory(
						new CtpLocalFile(srcDir.getAbsolutePath()),
						new CtpLocalFile(destDir.getAbsolutePath()));
			}
		} catch (IOException e) {
			logger.error("move directoy to directory had exception,srcdir:"+srcDir.getAbsolutePath() +",destDir:"+destDir.getAbsolutePath(), e);
			throw new GlobalFileException("copy file had exception");
		}
	}
	
	/**
	 * Maps file to the same relative position under destDir. With separator '/', srcDir /s, file
	 * /s/x/y.txt and destDir /d give relative /x/y.txt and the result /d/x/y.txt. A file whose
	 * path does not start with srcDir falls back to its bare name, so /c/z.txt gives /d/z.txt.
	 */
	private static String targetPath(CtpFile srcDir, CtpFile file, CtpFile destDir){
		String srcPath = srcDir.getAbsolutePath();
		String filePath = file.getAbsolutePath();
		String relative = filePath.startsWith(srcPath) ? filePath.substring(srcPath.length()) : file.getName();
		// Restores the leading separator lost when srcDir ends with one or when the name fallback
		// was taken: srcDir /s/ and file /s/a give relative a, then /a, so the join with destDir
		// keeps its separator.
		if(!relative.startsWith(File.separator)){
			relative = File.separator + relative;
		}
		return destDir.getAbsolutePath() + relative;
	}

	/**
	 * Local: commons-io copyDirectory copies the contents of srcDir into destDir. Remote: each
	 * listed file is copied with copyCtpFile, which creates the target's parent directories. A
	 * file whose copy returns false neither stops the loop nor raises an error.
	 */
	public static void copyDirectoryToDirectory(CtpFile srcDir, CtpFile destDir) throws GlobalFileException{
		try {
			if(srcDir.isRemote() || destDir.isRemote()){
				RemoteFileHandler remoteHandler = getRemoteHandler();
				// As in the move, remote files are copied under destDir at their path relative to srcDir.
				List<String> list = remoteHandler.listDir(srcDir.getAbsolutePath(), true);
				if(list != null && !list.isEmpty()){
					for(String path:list){
						CtpFile ctpFile = new CtpFile(path);
						if(!ctpFile.exists()){
							continue;
						}
						String destFileName = targetPath(srcDir, ctpFile, destDir);
						copyCtpFile(ctpFile, new CtpFile(destFileName));
					}
				}
			}else{
				FileUtils.copyDirectory(
						new CtpLocalFile(srcDir.getAbsolutePath()),
						new CtpLocalFile(destDir.getAbsolutePath()));
			}
		} catch (IOException e) {
			logger.error("copy directoy to directory had exception,srcdir:"+srcDir.getAbsolutePath() +",destDir:"+destDir.getAbsolutePath(), e);
			throw new GlobalFileException("copy file had exception");
		}
		
	}
	/**
	 * Remote: the tree is listed recursively and each returned path is deleted in listing order,
	 * with no existence check. Local: commons-io deleteDirectory removes the directory and
	 * everything under it.
	 */
	public static void deleteDirectory(CtpFile directory) throws GlobalFileException{
		try {
			if(directory.isRemote()){
				RemoteFileHandler remoteHandler = getRemoteHandler();
				String absolutePath = directory.getAbsolutePath();
				// A trailing separator is appended before listing, so /data/out becomes
				// /data/out/; the move and copy methods list without it.
				if(!absolutePath.endsWith(File.separator)){
					absolutePath += File.separator;
				}
				List<String> list = remoteHandler.listDir(absolutePath, true);
				if(list != null && !list.isEmpty()){
					for(String path:list){
						CtpFile ctpFile = new CtpFile(path);
						ctpFile.delete();
					}
				}
			}else{
				FileUtils.deleteDirectory(new CtpLocalFile(directory.getAbsolutePath()));
			}
		} catch (IOException e) {
			logger.error("delete directoy  had exception,directory:"+directory.getAbsolutePath(), e);
			throw new GlobalFileException("copy file had exception");
		}
	}
	
	/**
	 * Deletes the given file wherever it is; no remote check is made here.
	 */
	public static void deleteLocalFileIfRemote(CtpLocalFile file){
		file.delete();
	}
	/**
	 * Appends content to the end of the file rather than replacing it, encoded with the platform
	 * default charset. Null or empty content is rejected before any stream is opened. Any failure
	 * is logged and rethrown as a GlobalFileException that wraps the cause.
	 */
	public static void writeStringtoCtpFile(CtpFile file,String content) throws GlobalFileException {
		if(content == null || content.length() == 0)
			throw new GlobalFileException("append str must not be null or empty");
		ByteArrayInputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
				byte[] strBytes = null;
				if(file.isRemote()){
					inputStream = new ByteArrayInputStream(content.getBytes());
					RemoteFileHandler remoteHandler = getRemoteHandler();
					remoteHandler.appendUploadFile(file.getAbsolutePath(), inputStream);
				}else{
					fileOutputStream = new FileOutputStream(file.getAbsolutePath(), true);
					strBytes = content.getBytes();
					fileOutputStream.write(strBytes);
					// On success both this close and the one in finally run; closing a
					// FileOutputStream that is already closed has no effect.
					fileOutputStream.close();
				}

		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("append str to file error,fileName:" + file.getAbsolutePath(), ex);
			throw new GlobalFileException(ex);
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					
				}
			}
			if(fileOutputStream != null){
				try {
					fileOutputStream.close();
				} catch (IOException e) {
				}
			}
		}
	} 
	/**
	 * Resolves the name to a CtpFile and then takes the same append path as the CtpFile overload.
	 */
	public static void writeStringtoCtpFile(String fileName,String content) throws GlobalFileException {
		writeStringtoCtpFile(new CtpFile(fileName), content);
	} 
	/**
	 * Appends the same way as the CtpFile overload, but the bytes are encoded once up front, with
	 * encoding or with the platform default when encoding is null, and both branches get those
	 * bytes. The remote branch passes fileName as given, not the CtpFile's absolute path.
	 */
	public static void writeStringtoCtpFile(String fileName, String content, Charset encoding) throws GlobalFileException{
		if(content == null || content.length() == 0)
			throw new GlobalFileException("append str must not be null or empty");
		ByteArrayInputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
				CtpFile ctpFile = new CtpFile(fileName);
				byte[] strBytes = null;
				if(encoding != null){
					strBytes = content.getBytes(Charsets.toCharset(encoding));
				}else{
					strBytes = content.getBytes();
				}
				if(ctpFile.isRemote()){
					inputStream = new ByteArrayInputStream(strBytes);
					RemoteFileHandler remoteHandler = getRemoteHandler();
					remoteHandler.appendUploadFile(fileName, inputStream);
				}else{
					fileOutputStream = new FileOutputStream(fileName, true);
					fileOutputStream.write(strBytes);
					fileOutputStream.close();
				}

		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("append str to file error,fileName:" + fileName, ex);
			throw new GlobalFileException(ex);
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					
				}
			}
			if(fileOutputStream != null){
				try {
					fileOutputStream.close();
				} catch (IOException e) {
				}
			}
		}
	} 
	
	/**
	 * Streams input into a CtpFileOutputStream on filePath in chunks of bufferSize bytes until
	 * read returns -1. Only the output stream is closed by try-with-resources; input stays open,
	 * and closing it is the caller's job. An IOException from either side is logged and rethrown
	 * as GlobalFileException without its cause.
	 */
	public static void saveCtpFile(InputStream input,String filePath,int bufferSize) throws GlobalFileException{
		CtpFile file = new CtpFile(filePath);
		try(CtpFileOutputStream fileOutputStream = new CtpFileOutputStream(file)) {
			byte[] buffer = new byte[bufferSize];
			int bytesRead;
			// Writing only bytesRead bytes keeps a short final read from copying stale bytes left
			// in the buffer by the previous chunk; a 10000-byte stream read in 4096-byte chunks
			// writes 4096, 4096 and then 1808.
			while (-1 != (bytesRead = input.read(buffer))) {
				fileOutputStream.write(buffer, 0, bytesRead);
			}
			fileOutputStream.flush();
		} catch (IOException e) {
			logger.error("save file error,file=" + filePath, e);
			throw new GlobalFileException("save file error");
		} 
	}
	/**
	 * 保存接口，此处只管保存
	 * @param values
	 * @param filePath
	 * @throws GlobalFileException 
	 */
	public static void saveCtpFile(byte[] values,String filePath) throws GlobalFileException{
			CtpFile file = new CtpFile(filePath);
			saveCtpFile(values, file);
	}
	/**
	 * Writes the whole array in one call. A null values array raises a NullPointerException, which
	 * this catch does not handle.
	 */
	public static void saveCtpFile(byte[] values,CtpFile filePath) throws GlobalFileException{
		try(CtpFileOutputStream fileOutputStream = new CtpFileOutputStream(filePath)) {
			fileOutputStream.write(values,0,values.length);
			fileOutputStream.flush();
		} catch (IOException e) {
			logger.error("save file error,file=" + filePath, e);
			throw new GlobalFileException("save file error");
		} 
	}
	/**
	 * Runs the same loop as the bufferSize overload with a fixed 4096-byte buffer and takes an
	 * existing CtpFile instead of a path string; input is likewise left open.
	 */
	public static void saveCtpFile(InputStream input,CtpFile filePath) throws GlobalFileException{
		try(CtpFileOutputStream fileOutputStream = new CtpFileOutputStream(filePath)) {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while (-1 != (bytesRead = input.read(buffer))) {
				fileOutputStream.write(buffer, 0, bytesRead);
			}
			fileOutputStream.flush();
		} catch (IOException e) {
			logger.error("save file error,file=" + filePath, e);
			throw new GlobalFileException("save file error");
		} 
	}
	/**
	 * The shape of the result depends on the branch. Remote returns the handler's list as is.
	 * Local non-recursive returns the entry names from list(), directories included, as a
	 * fixed-size Arrays.asList view, or a new empty ArrayList when list() gives null or nothing.
	 * Local recursive returns full paths of non-directory entries only, collected by ergodic.
	 */
	public static List<String> listCtpFile(CtpFile file,boolean recursion) throws GlobalFileException{
		if(file.isRemote()){
			RemoteFileHandler remoteHandler = getRemoteHandler();
			List<String> list = null;
			try {
				list = remoteHandler.listDir(file.getAbsolutePath(), recursion);
			} catch (IOException e) {
				logger.error("get file list error,file=" + file.getAbsolutePath(), e);
				throw new GlobalFileException("read file error");
			}
			return list;
		}else{
			if(!recursion){
				String[] fileList = file.list();
				if(fileList == null || fileList.length == 0){
					return new ArrayList<String>();
				}else{
					return Arrays.asList(fileList);
				}
			}else{
				List<String> list = new ArrayList<String>();
				// Building the root from the absolute path makes every collected path absolute,
				// because each child's getPath joins the parent path and the child name.
				return ergodic(new File(file.getAbsolutePath()), list);
			}
		}
	}

	/**
	 * Depth-first walk that appends the path of every non-directory entry to resultFileName and
	 * returns that same list; directories themselves are never added. A directory that cannot be
	 * listed, where listFiles returns null, adds nothing, and the walk goes on with its siblings.
	 */
	private static List<String> ergodic(File file, List<String> resultFileName) {  
        File[] files = file.listFiles();  
        if (files == null)  
            return resultFileName;  
        for (File f : files) {  
            if (f.isDirectory()) {  
            	ergodic(f, resultFileName);  
            } else {  
                resultFileName.add(f.getPath());  
            }  
        }  
        return resultFileName;  
    } 
	
	public static CtpFile createCtpFile(String filePath){
		return new CtpFile(filePath);
	}
	
	/**
	 * Only wraps the constructor; the caller owns the stream and must close it.
	 */
	public static OutputStream creatCtpFileOutputSteam(String filePath) throws FileNotFoundException{
		return new CtpFileOutputStream(filePath);
	}
	
	/**
	 * Existence is checked first, so a missing file gives "file not exist" rather than a
	 * FileNotFoundException. The stream is returned open, and the caller must close it.
	 */
	public static InputStream getCtpFileStream(String filePath) throws GlobalFileException{
		CtpFile file = new CtpFile(filePath);
		if(!file.exists()){
			throw new GlobalFileException("file not exist");
		}
		CtpFileInputStream fileInputStream = null;
		try {
			fileInputStream = new CtpFileInputStream(file);
		}catch (FileNotFoundException e) {
			logger.error("read file error,file=" + filePath, e);
			throw new GlobalFileException("read file error");
		}
		return fileInputStream; 
	}
	
	public static byte[] getCtpFileBytes(String filePath) throws GlobalFileException{
		CtpFile file = new CtpFile(filePath);
		return getCtpFileBytes(file);
	}
	/**
	 * The whole file is held in one array sized from length() narrowed to int, and it is filled by
	 * repeated reads until it is full or the stream ends.
	 */
	public static byte[] getCtpFileBytes(CtpFile file) throws GlobalFileException{
		if(!file.exists()){
			throw new GlobalFileException("file not exist");
		}
		try(CtpFileInputStream fileInputStream = new CtpFileInputStream(file)) {
			Long length = file.length();
			// For a 1000-byte file, fileLength is 1000 and the loop below reads until offset
			// reaches 1000.
			Integer fileLength = new Long(length).intValue();
			byte[] bt = new byte[fileLength];
			int offset = 0;
			while (offset < fileLength) {
				int n = fileInputStream.read(bt, offset, fileLength - offset);
				// If the stream ends before fileLength bytes, the loop stops, the rest of bt stays
				// zero-filled, and the full-size array is still returned.
				if (n == -1) {
					break;
				}
				offset += n;
			}
			return bt;
		} catch (IOException e) {
			logger.error("read file error,file=" + file.getAbsolutePath(), e);
			throw new GlobalFileException("read file error");
		} 
	}
	
	
	public static boolean inDirectory(String fileName,String dir){
		return inDirectory(new CtpFile(fileName), new CtpFile(dir));
	}
	/**
	 * Only the file must exist. The test matches dir itself or dir's absolute path followed by a
	 * separator as a prefix, and dir is never checked for existence.
	 */
	public static boolean inDirectory(CtpFile file,CtpFile dir){
		if(!file.exists()){
			return false;
		}
		String dirPath = dir.getAbsolutePath();
		// With dir /data/in, the file /data/in/a.txt matches but /data/inbox/a.txt does not,
		// because the prefix tested is /data/in/ with its separator.
		if(file.getAbsolutePath().equals(dirPath) || file.getAbsolutePath().startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)){
			return true;
		}
		return false;
	}
	/**
	 * Returns whatever CtpFile.list gives for the path, without the empty-list replacement that
	 * listCtpFile makes.
	 */
	public static String[] list(String fileName){
		CtpFile ctpFile = new CtpFile(fileName);
		return ctpFile.list();
	}
	public static CtpFile[] listFile(String fileName){
		CtpFile ctpFile = new CtpFile(fileName);
		return ctpFile.listFiles();
	}
	/**
	 * The delete result is dropped, so a missing or undeletable file is not reported.
	 */
	public static void deleteCtpFile(String filePath){
		CtpFile file = new CtpFile(filePath);
		file.delete();
	}
	public static boolean checkCtpFileExist(String filePath){
		CtpFile file = new CtpFile(filePath);
		return file.exists();
	}
	
	/**
	 * The String and mixed overloads only wrap their arguments: the source as a CtpLocalFile and
	 * the destination as a CtpFile.
	 */
	public static boolean copyToCtpFile(String srcFile,String distFile) throws IOException{
		return copyToCtpFile(new CtpLocalFile(srcFile), new CtpFile(distFile));
	}
	public static boolean copyToCtpFile(CtpLocalFile srcFile,String distFile) throws IOException{
		return copyToCtpFile(srcFile, new CtpFile(distFile));
	}
	public static boolean copyToCtpFile(String srcFile,CtpFile distFile) throws IOException{
		return copyToCtpFile(new CtpLocalFile(srcFile), distFile);
	}
	/**
	 * Copies a local file to a CtpFile destination, which may be remote. When the destination is
	 * local and the absolute or canonical paths match, it returns true without copying. A missing
	 * source throws FileNotFoundException and a directory source throws IOException. Otherwise the
	 * destination's parent directories are made and the bytes are copied in 1444-byte chunks. Any
	 * exception during the copy is printed, logged and turned into a false return.
	 */
	public static boolean copyToCtpFile(CtpLocalFile srcFile,CtpFile distFile) throws IOException{

		if(!distFile.isRemote()){
			if(srcFile.getAbsolutePath().equals(distFile.getAbsolutePath())){
				return true;
			}
		}
		if(!distFile.isRemote()){
			if(srcFile.getCanonicalPath().equals(distFile.getCanonicalPath())){
				return true;
			}
		}
		if (!srcFile.exists()) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }
        if (!distFile.isRemote() && srcFile.getCanonicalPath().equals(distFile.getCanonicalPath())) {
        	logger.error("Source '" + srcFile + "' and destination '" + distFile + "' are the same");
            throw new IOException("Source '" + srcFile + "' and destination '" + distFile + "' are the same");
        }
        final CtpFile parentFile = distFile.getParentFile();
        if (parentFile != null) {
            // A false result from mkdirs is accepted when the parent already exists as a
            // directory; the copy stops only when the parent is neither created nor present.
            if (!parentFile.mkdirs() && !parentFile.isDirectory()) {
                throw new IOException("Destination '" + parentFile + "' directory cannot be created");
            }
        }
        // ret becomes true only after the loop and the flush finish; any failure before that, from
        // opening either stream onward, leaves it false.
        boolean ret = false;
        try {
        		try(InputStream inStream = new FileInputStream(srcFile);
        				CtpFileOutputStream fs = new CtpFileOutputStream(distFile);
    					){
                    byte[] buffer = new byte[1444];
                    int byteread = 0; //读取的字节数  

                    while ((byteread = inStream.read(buffer)) != -1) {  
                        fs.write(buffer, 0, byteread);  
                    }  
                    fs.flush();
                    ret = true;
            }  
        } catch (Exception ex) {  
            ex.printStackTrace();  
            logger.error("copy file error,src=" + srcFile.getAbsolutePath() + ", des=" + distFile.getAbsolutePath(), ex);
        }
        return ret;
	}
	public static boolean copyFromCtpFile(String srcFile,String distFile) throws IOException{
		return copyFromCtpFile(new CtpFile(srcFile), new CtpLocalFile(distFile));
	}
	public static boolean copyFromCtpFile(CtpFile srcFile,String distFile) throws IOException{
		return copyFromCtpFile(srcFile, new CtpLocalFile(distFile));
	}
	public static boolean copyFromCtpFile(String srcFile,CtpLocalFile distFile) throws IOException{
		return copyFromCtpFile(new CtpFile(srcFile), distFile);
	}
	/**
	 * Mirrors copyToCtpFile: it reads a CtpFile, possibly remote, through CtpFileInputStream and
	 * writes a local file through FileOutputStream. The early same-path returns apply only when
	 * the source is local, and failures during the copy yield false rather than an exception.
	 */
	public static boolean copyFromCtpFile(CtpFile srcFile,CtpLocalFile distFile) throws IOException{

		if(!srcFile.isRemote()){
			if(srcFile.getAbsolutePath().equals(distFile.getAbsolutePath())){
				return true;
			}
		}
		if(!srcFile.isRemote()){
			if(srcFile.getCanonicalPath().equals(distFile.getCanonicalPath())){
				return true;
			}
		}
		if (!srcFile.exists()) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }
        if (!srcFile.isRemote() && srcFile.getCanonicalPath().equals(distFile.getCanonicalPath())) {
            throw new IOException("Source '" + srcFile + "' and destination '" + distFile + "' are the same");
        }
        final CtpLocalFile parentFile = distFile.getParentFile();
        if (parentFile != null) {
            if (!parentFile.mkdirs() && !parentFile.isDirectory()) {
                throw new IOException("Destination '" + parentFile + "' directory cannot be created");
            }
        }
        boolean ret = false;
        try {
        		try(InputStream inStream = new CtpFileInputStream(srcFile);
        				OutputStream fs = new FileOutputStream(distFile);
    					){
                    byte[] buffer = new byte[1444];
                    int byteread = 0; //读取的字节数  

                    while ((byteread = inStream.read(buffer)) != -1) {  
                        fs.write(buffer, 0, byteread);  
                    }  
                    fs.flush();
                    ret = true;
            }  
        } catch (Exception ex) {  
            ex.printStackTrace();  
            logger.error("copy file error,src=" + srcFile.getAbsolutePath() + ", des=" + distFile.getAbsolutePath(), ex);
        }
        return ret;
	}
	/**
	 * The only copyCtpFile overload that turns a false result into an IOException naming both
	 * paths.
	 */
	public static void copyCtpFile(String srcFile,String distFile) throws IOException{
		if(!copyCtpFile(new CtpFile(srcFile), new CtpFile(distFile))){
			throw new IOException("copy file failed,src=" + srcFile + ", des=" + distFile);
		}
	}
	/**
	 * In this overload and the next one, a false result from the copy is not passed on to the
	 * caller.
	 */
	public static void copyCtpFile(CtpFile srcFile,String distFile) throws IOException{
		copyCtpFile(srcFile, new CtpFile(distFile));
	}
	public static void copyCtpFile(String srcFile,CtpFile distFile) throws IOException{
		copyCtpFile(new CtpFile(srcFile), distFile);
	}
	/**
	 * Copies between two CtpFiles that may each be local or remote, reading through
	 * CtpFileInputStream and writing through CtpFileOutputStream. The source checks come first and
	 * throw; a canonical-path match throws here too, whereas the to/from helpers return true. The
	 * result is true after a full copy and flush, and false when the copy is skipped or an
	 * exception is caught and logged.
	 */
	public static boolean copyCtpFile(CtpFile srcFile,CtpFile distFile) throws IOException{
		if (!srcFile.exists()) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }
        if (srcFile.getCanonicalPath().equals(distFile.getCanonicalPath())) {
            throw new IOException("Source '" + srcFile + "' and destination '" + distFile + "' are the same");
        }
        final CtpFile parentFile = distFile.getParentFile();
        if (parentFile != null) {
            if (!parentFile.mkdirs() && !parentFile.isDirectory()) {
                throw new IOException("Destination '" + parentFile + "' directory cannot be created");
            }
        }
        // The XOR is false when both sides are local or both are remote, so this equality test
        // runs only for files on the same side; a local-to-remote pair skips it.
        if(!(srcFile.isRemote() ^ distFile.isRemote())){
        	if(srcFile.getAbsoluteFile().equals(distFile)){
        		return true;
        	}
        }
        boolean ret = false;
        // Equal absolute paths return false without copying, so callers that check the result
        // treat this as a failed copy.
        if(srcFile.getAbsolutePath().equals(distFile.getAbsolutePath())){
        	return false;
        }
        try {
        	try (InputStream inStream = new CtpFileInputStream(srcFile);
        			CtpFileOutputStream fs = new CtpFileOutputStream(distFile);) {  
        			// The local parent of distFile is also created here, after both streams are
        			// already open.
        			if(distFile.getParent() != null){
        				CtpLocalFile toPath = new CtpLocalFile(distFile.getParent());
        				if(!toPath.exists()){
        					toPath.mkdirs();
        				}
        			}
                    byte[] buffer = new byte[1444];
                    int byteread; //读取的字节数  
                    while ((byteread = inStream.read(buffer)) != -1) {  
                        fs.write(buffer, 0, byteread);  
                    }  
                    fs.flush();
                    ret = true;
            }  
        } catch (Exception ex) {  
            logger.error("copy file error,src=" + srcFile.getAbsolutePath() + ", des=" + distFile.getAbsolutePath(), ex);  
        }
        return ret;
	}

	
	/**
	 * Decided by runtime type alone: only a CtpLocalFile instance counts, and isRemote is not
	 * consulted.
	 */
	public static boolean isLocalFile(CtpAbstractFile file){
		return file instanceof CtpLocalFile;
	}

}
