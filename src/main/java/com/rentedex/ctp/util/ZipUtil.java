/*
 * Packs local and remote files into ZIP archives, unpacks them, and compresses or decompresses
 * single strings with GZIP or ZIP. Every method checks GlobalFileUtils.isLocalFile to choose
 * between java.io file streams for CtpLocalFile and CtpFileInputStream/CtpFileOutputStream for
 * CtpFile. Plain archives are written and read with the Ant zip classes, which let the entry-name
 * encoding be set. Password archives go through zip4j, which works only on local files, so remote
 * archives and sources are first copied to a local CtpLocalFile with the copy helpers, processed
 * there, copied back if needed, and then deleted.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.file.GlobalFileUtils;
import com.rentedex.ctp.common.file.model.CtpAbstractFile;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.file.model.CtpFileInputStream;
import com.rentedex.ctp.common.file.model.CtpFileOutputStream;
import com.rentedex.ctp.common.file.model.CtpLocalFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public final class ZipUtil {
	/**
	 * Entry names always use a forward slash, whatever File.separator is on the running platform,
	 * as the ZIP format expects.
	 */
	private static final String SEPARATOR = "/";
	/**
	 * default encode
	 */
	private static final String OUTPUT_ENCODING = Charset.defaultCharset().toString();

	/**
	 * 
	 * @param files
	 *            要压缩的文件
	 * @param zipFile
	 *            zip压缩文件
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void zip(Collection<CtpAbstractFile> files, CtpAbstractFile zipFile) throws IOException, FileNotFoundException {
		// Each file is streamed into its entry in chunks of at most 1024 bytes, so a file is never
		// held in memory whole.
		byte[] buffer = new byte[1024];
		ZipOutputStream zipout = null;
		try {
			// A local archive is written through FileOutputStream and a remote one through
			// CtpFileOutputStream; for the remote case zipFile must really be a CtpFile or the
			// cast fails.
			zipout = new ZipOutputStream(GlobalFileUtils.isLocalFile(zipFile) ? new FileOutputStream(zipFile)
					: new CtpFileOutputStream((CtpFile) zipFile));
			// This overload and the CtpLocalFile overload write entry names in GBK, while the
			// OutputStream overload uses the platform default charset.
			zipout.setEncoding("GBK");
			for (CtpAbstractFile file : files) {
				// One missing file aborts the whole run; the finally block still closes zipout, so
				// entries written before it stay in the archive.
				if (!file.exists()) {
					throw new FileNotFoundException("File not found:" + file.getAbsolutePath());
				}
				String filename = file.getName();
				// Only regular files are added; a directory in the collection is skipped silently,
				// with no entry and no recursion.
				if (file.isFile()){
					InputStream in = GlobalFileUtils.isLocalFile(file) ? new FileInputStream(file) : new CtpFileInputStream((CtpFile) file);;
					try {
						// The entry name is the bare file name, so all paths are flattened to the
						// archive root; two files with the same name in different folders both get
						// the same entry name.
						ZipEntry ze = new ZipEntry(filename);
						ze.setUnixMode(0644); //rw-r--r--
						zipout.putNextEntry(ze);
						int len = 0;
						// read returns -1 at end of stream, which ends the loop; each pass writes
						// only the len bytes actually read.
						while ((len = in.read(buffer)) > 0) {
							zipout.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
				}
			}
		} catch (FileNotFoundException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		} finally {
			// Closing zipout finishes the archive by writing its central directory, so it must run
			// on success and on failure alike.
			if(zipout!=null){
				try {
					zipout.close();
				} catch (IOException e) {
					throw e;
				}
			}
		}

	}

	/**
	 * 
	 * @param files
	 *            要压缩的文件
	 * @param zipOutPutStream
	 *            压缩后的文件流
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void zip(Collection<CtpFile> files, OutputStream zipOutPutStream) throws IOException, FileNotFoundException {
		byte[] buffer = new byte[1024];
		ZipOutputStream zipout = null;
		try {
			// The archive is written straight onto the caller's stream, and closing zipout in the
			// finally block also closes that stream, so the caller cannot write to it afterwards.
			zipout = new ZipOutputStream(zipOutPutStream);
			zipout.setEncoding(OUTPUT_ENCODING);
			for (CtpFile file : files) {
				if (!file.exists()) {
					throw new FileNotFoundException("File not found:" + file.getAbsolutePath());
				}
				String filename = file.getName();
				if (file.isFile()){
					// Unlike the first overload, no cast is needed here because every element is
					// already a CtpFile.
					InputStream in = GlobalFileUtils.isLocalFile(file) ? new FileInputStream(file) : new CtpFileInputStream(file);;
					try {
						ZipEntry ze = new ZipEntry(filename);
						ze.setUnixMode(0644); //rw-r--r--
						zipout.putNextEntry(ze);
						int len = 0;
						while ((len = in.read(buffer)) > 0) {
							zipout.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
				}
			}
		} catch (FileNotFoundException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		} finally {
			if(zipout!=null){
				try {
					zipout.close();
				} catch (IOException e) {
					throw e;
				}
			}
		}
	}
	
	/**
	 * Local-only version: both source files and target are CtpLocalFile, so plain java.io streams
	 * are used throughout.
	 */
	public static void zip(Collection<CtpLocalFile> files, CtpLocalFile zipFile) throws IOException, FileNotFoundException {
		byte[] buffer = new byte[1024];
		ZipOutputStream zipout = null;
		try {
			zipout = new ZipOutputStream(new FileOutputStream(zipFile));
			zipout.setEncoding("GBK");
			for (CtpLocalFile file : files) {
				if (!file.exists()) {
					throw new FileNotFoundException("File not found:" + file.getAbsolutePath());
				}
				String filename = file.getName();
				if (file.isFile()){
					InputStream in = new FileInputStream(file);
					try {
						ZipEntry ze = new ZipEntry(filename);
						ze.setUnixMode(0644); //rw-r--r--
						zipout.putNextEntry(ze);
						int len = 0;
						while ((len = in.read(buffer)) > 0) {
							zipout.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
				}
			}
		} catch (FileNotFoundException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		} finally {
			if(zipout!=null){
				try {
					zipout.close();
				} catch (IOException e) {
					throw e;
				}
			}
		}
	}

	/**
	 * zip compress files(not include directory).
	 * 
	 * @param files
	 *            Files to which zipped.(not including directory)
	 * @param zipFile
	 *            Destination zipped file.
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void zip(CtpAbstractFile[] files, CtpAbstractFile zipFile) throws IOException, FileNotFoundException {
		// Arrays.asList wraps the array in a fixed-size list so the Collection overload can walk
		// it; a null array fails here.
		zip(Arrays.asList(files), zipFile);
	}

	/**
	 * Recursive helper: adds one file, or one directory and everything beneath it, to an already
	 * open zipout; baseFileName is the entry path of the parent, or null for the archive root.
	 */
	private static void zip(CtpAbstractFile file, ZipOutputStream zipout, String baseFileName) throws IOException, FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException("File not found:" + file.getAbsolutePath());
		}
		String filename = file.getName();
		// The parent path is prefixed to build nested names; for example a blank base with file a
		// gives a, and base a with file b.txt gives a/b.txt.
		if (Strings.isNotBlank(baseFileName)) {
			filename = baseFileName + SEPARATOR + filename;
		}

		if (file.isFile()) {
			byte[] buffer = new byte[1024];
			InputStream in = GlobalFileUtils.isLocalFile(file) ? new FileInputStream(file) : new CtpFileInputStream((CtpFile) file);
			try {
				// Entries added here get no Unix mode, unlike the flat zip overloads, which set
				// 0644.
				zipout.putNextEntry(new ZipEntry(filename));
				int len = 0;
				while ((len = in.read(buffer)) > 0) {
					zipout.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
		} else if (file.isDirectory()) {
			// A directory gets its own entry ending in a slash, so empty folders survive; folder a
			// holding b.txt produces a/ followed by a/b.txt.
			ZipEntry entry = new ZipEntry(filename + SEPARATOR);
			zipout.putNextEntry(entry);
			// The listing type follows the file type, so local folders recurse as CtpLocalFile and
			// remote ones as CtpFile.
			if(GlobalFileUtils.isLocalFile(file)) {
				CtpLocalFile[] fl = ((CtpLocalFile) file).listFiles();
				// A null listing (for example an unreadable folder) or an empty one adds only the
				// directory entry itself.
				if (fl != null && fl.length > 0) {
					for (CtpLocalFile file2 : fl) {
						zip(file2, zipout, filename);
					}
				}
			}else {
				CtpFile[] fl = ((CtpFile) file).listFiles();
				if (fl != null && fl.length > 0) {
					for (CtpFile file2 : fl) {
						zip(file2, zipout, filename);
					}
				}
			}
			
		}
	}

	/**
	 * zip compress directory, optionally including the directory itself.
	 * 
	 * @param directory
	 *            The directory to which zipped.
	 * @param zipFile
	 *            Destination zipped file.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void zip(CtpLocalFile directory, CtpAbstractFile zipFile, boolean isIncludeCurrentDirectory) throws FileNotFoundException, IOException {
		// Checked before the target is opened, so a bad argument leaves no archive file behind.
		if (!directory.isDirectory()) {
			throw new IllegalArgumentException(directory + "is not a directory.");
		}
		
		ZipOutputStream zipout = null;
		try {
			zipout = new ZipOutputStream(GlobalFileUtils.isLocalFile(zipFile) ? new FileOutputStream(zipFile) : new CtpFileOutputStream((CtpFile) zipFile));
			zipout.setEncoding(OUTPUT_ENCODING);

			// With the flag set the folder's own name is the top entry, so dir/x.txt becomes dir/
			// and dir/x.txt; without it the children go straight to the root as x.txt.
			if(isIncludeCurrentDirectory) {
				zip(directory, zipout, null);
			}else {
				CtpLocalFile[] fl = directory.listFiles();
				if (fl != null && fl.length > 0) {
					for (CtpLocalFile file2 : fl) {
						zip(file2, zipout, null);
					}
				}
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			if(zipout!=null){
				try{
					zipout.close();
				}catch(IOException e1){
					throw e1;
				}
			}
		}

	}
	
	/**
	 * 压缩文件夹，可以设置编码，压缩文件的注释内容
	 * 
	 * @param directory
	 * @param zipFile
	 * @param isIncludeCurrentDirectory
	 * @param encode
	 * @param comment
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void zip(CtpLocalFile directory, CtpAbstractFile zipFile, boolean isIncludeCurrentDirectory, String encode, String comment) throws FileNotFoundException, IOException {
		if (!directory.isDirectory()) {
			throw new IllegalArgumentException(directory + "is not a directory.");
		}
		
		ZipOutputStream zipout = null;
		try {
			zipout = new ZipOutputStream(GlobalFileUtils.isLocalFile(zipFile) ? new FileOutputStream(zipFile) : new CtpFileOutputStream((CtpFile) zipFile));
			// Unlike the overload above, the caller chooses the entry-name encoding and an archive
			// comment.
			zipout.setEncoding(encode);
			zipout.setComment(comment);
			
			if(isIncludeCurrentDirectory) {
				zip(directory, zipout, null);
			}else {
				CtpLocalFile[] fl = directory.listFiles();
				if (fl != null && fl.length > 0) {
					for (CtpLocalFile file2 : fl) {
						zip(file2, zipout, null);
					}
				}
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			if(zipout!=null){
				try{
					zipout.close();
				}catch(IOException e1){
					throw e1;
				}
			}
		}
	}

    /**
     * A non-local zip file is copied to a temp file first.
     * 
     * @param zipFile
     * @param directory
     * @return
     * @throws IOException
     */
    public static List<CtpLocalFile> unzip(CtpAbstractFile zipFile, CtpLocalFile directory) throws IOException {
            // The destination folder is created when missing so that canonical paths can be
            // resolved and entries written under it.
            if (!directory.exists()) {
                directory.mkdirs();
            }

            List<CtpLocalFile> list = new ArrayList<>();

            CtpLocalFile localZipFile = null;
            ZipFile zip = null;
            try {
                // ZipFile needs a local, seekable file, so a remote archive is first downloaded
                // into a local CtpLocalFile.
                if (!GlobalFileUtils.isLocalFile(zipFile)) {
                    CtpFile ctpFile = (CtpFile) zipFile;
                    
                    localZipFile = new CtpLocalFile(ctpFile);
                    copy(ctpFile, localZipFile);
                    zip = new ZipFile(localZipFile, OUTPUT_ENCODING);
                    unzip(directory, list, zip);
                } else {
                    zip = new ZipFile(zipFile, OUTPUT_ENCODING);
                    unzip(directory, list, zip);
                }
                // The list holds every extracted regular file, in the order the archive enumerates
                // its entries; directory entries are not included.
                return list;
            } finally {
                if (zip != null) {
                    zip.close();
                }
                // Only the downloaded copy is removed; a local archive passed in is left
                // untouched.
                if (localZipFile != null && localZipFile.exists()) {
                    localZipFile.delete();
                }
            }
    }
    
    /**
     * 指定编码方式解压缩
     * 
     * @param zipFile
     * @param directory
     * @return
     * @throws IOException
     */
    public static List<CtpLocalFile> unzipBycode(CtpAbstractFile zipFile, CtpLocalFile directory, String encode) throws IOException {
            if (!directory.exists()) {
                directory.mkdirs();
            }

            List<CtpLocalFile> list = new ArrayList<>();

            CtpLocalFile tempzip = null;
            ZipFile z = null;
            try {
                
                // Same steps as unzip, except the caller supplies the charset used to decode entry
                // names, which matters when the archive was written with a different charset.
                if (GlobalFileUtils.isLocalFile(zipFile)) {
                	tempzip = (CtpLocalFile) zipFile;
                } else {
                    tempzip = new CtpLocalFile((CtpFile) zipFile);
                    copy((CtpFile) zipFile, tempzip);
                }
                
                z = new ZipFile(tempzip, encode);
                unzip(directory, list, z);
                
                return list;
            } finally {
            	// Cleanup runs only for a remote source, so a local archive is never deleted; the
            	// ZipFile is already closed by the private unzip helper in every case.
            	if(!GlobalFileUtils.isLocalFile(zipFile)) {
            		if (z != null) {
            			z.close();
            		}
            		if (tempzip != null && tempzip.exists()) {
            			tempzip.delete();
            		}
            	}
            }
    }

    /**
     * use org.apache.tools.zip
     * 
     * @param directory
     * @param list
     * @param zipfile
     * @throws IOException
     * @throws ZipException
     * @throws FileNotFoundException
     */
    private static void unzip(CtpLocalFile directory, List<CtpLocalFile> list, ZipFile zipfile) throws IOException, ZipException, FileNotFoundException {
        // Shared extraction step: writes each entry under directory, appends each extracted file
        // to list, and closes zipfile when it is done, even on failure.
        try {
        Enumeration<ZipEntry> entries = zipfile.getEntries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
                
            // The entry name is joined to the destination path as is, so it may contain ../ parts
            // that the next check must reject.
            CtpLocalFile file = new CtpLocalFile(directory.getAbsolutePath() + File.separator + entry.getName());
            
            // 防止 压缩文件 目录外穿越: ../../外层目录
            String canonicalDestinationDirPath = directory.getCanonicalPath();
            String canonicalDestinationFile = file.getCanonicalPath();
            // Canonical paths resolve .. and links; for destination /out, an entry ../../etc/x
            // resolves outside /out and throws, while sub/x resolves to /out/sub/x and passes. The
            // trailing separator stops a sibling such as /out2 from matching the /out prefix.
            if (!canonicalDestinationFile.equals(canonicalDestinationDirPath)
                    && !canonicalDestinationFile.startsWith(canonicalDestinationDirPath + File.separator)) {
                throw new UnsupportedOperationException("Entry is outside of the target dir: " + canonicalDestinationFile);
            }

            // Directory entries only create folders and are not added to the result list.
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }

            // Parent folders are created here too, because an archive may hold a file entry
            // without a separate entry for its folder.
            file.getParentFile().mkdirs();

            InputStream in = zipfile.getInputStream(entry);
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // The entry's input stream inflates the data, and IOUtils.copy streams it to disk;
                // both streams are closed quietly even if the copy fails.
                IOUtils.copy(in, out);
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
            }

            list.add(file);
        }
        } finally {
        zipfile.close();
        }
    }

	/**
	 * 解压内容
	 * 
	 * @param source
	 *            需解压内容
	 * @param compressType
	 *            压缩类型
	 * @param responseEncoding
	 *            响应编码
	 * @param logger
	 *            日志
	 * @return String
	 */
	public static String uncompressRequest(String source, String compressType, String responseEncoding, Log logger) {
		String result = null;
		// Anything other than a non-blank source with type GZIP or ZIP (case-insensitive) falls to
		// the else branch and is returned unchanged.
		if (StringUtils.isNotBlank(compressType) && StringUtils.isNotBlank(source)
				&& ("GZIP".equalsIgnoreCase(compressType) || "ZIP".equalsIgnoreCase(compressType))) {
			ByteArrayInputStream sourceIn = null;
			InputStream uncompressIn = null;
			try {
				// ISO-8859-1 maps each char 0 to 255 to exactly one byte, so a string built from
				// binary data with the same charset turns back into the original bytes.
				sourceIn = new ByteArrayInputStream(source.getBytes("iso-8859-1"));
				if ("GZIP".equalsIgnoreCase(compressType)) {
					uncompressIn = new GZIPInputStream(sourceIn);
				} else if ("ZIP".equalsIgnoreCase(compressType)) {
					// For ZIP, getNextEntry moves the stream to the first entry, and only that
					// entry is read; any later entries are ignored.
					uncompressIn = new ZipInputStream(sourceIn);
					((ZipInputStream) uncompressIn).getNextEntry();
				}
				result = IOUtils.toString(uncompressIn, responseEncoding);
			} catch (Exception e) {
				// On any failure the error is logged and null is returned, not the source.
				logger.error("compress data error.", e);
			} finally {
				try {
					if (uncompressIn != null) {
						uncompressIn.close();
					}
					if (sourceIn != null) {
						sourceIn.close();
					}
				} catch (Exception e) {
					logger.warn("", e);
				}
			}
		} else {
			result = source;
		}
		return result;
	}
	
	/**
	 * 压缩内容
	 * 
	 * @param source
	 *            需压缩内容
	 * @param compressType
	 *            压缩类型
	 * @param responseEncoding
	 *            响应编码
	 * @param logger
	 *            日志
	 * @return String
	 */
	public static String compressResponse(String source, String compressType, String responseEncoding, Log logger) {
		String result = null;
		if (StringUtils.isNotBlank(compressType) && StringUtils.isNotBlank(source)
				&& ("GZIP".equalsIgnoreCase(compressType) || "ZIP".equalsIgnoreCase(compressType))) {
			// Mirror of uncompressRequest: text is encoded with responseEncoding, compressed, and
			// the bytes are carried back as an ISO-8859-1 string.
			ByteArrayOutputStream sourceOut = new ByteArrayOutputStream();
			OutputStream compressor = null;
			try {
				if ("GZIP".equalsIgnoreCase(compressType)) {
					compressor = new GZIPOutputStream(sourceOut);
				} else if ("ZIP".equalsIgnoreCase(compressType)) {
					compressor = new ZipOutputStream(sourceOut);
					((ZipOutputStream) compressor).putNextEntry(new ZipEntry("data"));
				} else {
					return null;
				}
				compressor.write(source.getBytes(responseEncoding));
				// The compressor must be closed before the buffer is read, because closing writes
				// the GZIP trailer or the ZIP central directory; without it the output would be
				// cut short.
				compressor.close();
				result = sourceOut.toString("iso-8859-1");
			} catch (Exception e) {
				logger.error("compress data error.", e);
			} finally {
				try {
					if (compressor != null) {
						compressor.close();
					}
					if (sourceOut != null) {
						sourceOut.close();
					}
				} catch (Exception e) {
					logger.warn("", e);
				}
			}
		} else {
			result = source;
		}
		return result;
	}

	/**
	 * 使用密码压缩
	 * 
	 * @param directory
	 *            文件/文件夹
	 * @param file
	 *            压缩文件
	 * @param password
	 *            密码
	 * @param isIncludeCurrentDirectory
	 *            是否包含当前层
	 * @throws ZipException
	 */
	public static void zip(CtpLocalFile directory, CtpAbstractFile file, String password, boolean isIncludeCurrentDirectory) throws net.lingala.zip4j.exception.ZipException {
		net.lingala.zip4j.core.ZipFile zipFile = null;
		CtpLocalFile localZipFile = null;
		// zip4j opens only local files, so a remote target is handled through a local
		// CtpLocalFile.
		if (GlobalFileUtils.isLocalFile(file)) {
			zipFile = new net.lingala.zip4j.core.ZipFile(file);
		} else {
			CtpFile ctpFile = (CtpFile) file;
            localZipFile = new CtpLocalFile(ctpFile);
            // An existing remote archive is downloaded first so that zip4j adds entries to it
            // rather than starting an empty archive.
            if (ctpFile.exists()) {
            	copy(ctpFile, localZipFile);
            }
            zipFile = new net.lingala.zip4j.core.ZipFile(localZipFile);
		}
		ZipParameters parameters = initZipParameters(password);
		if (isIncludeCurrentDirectory) {
			try {
				if (directory.isDirectory()) {
					// addFolder keeps the folder's own name as the top level; a plain file is
					// added at the root under its own name.
					zipFile.addFolder(directory, parameters);
				} else {
					zipFile.addFile(directory, parameters);
				}
				// The updated local archive is uploaded back to the remote target before the local
				// copy is deleted.
				if (localZipFile != null) {
					copy(localZipFile, (CtpFile) file);
				}
			} finally {
				if (localZipFile != null && localZipFile.exists()) {
					localZipFile.delete();
				}
			}
		} else {
			// Without the flag, the children are passed to the collection overload, which handles
			// the remote target itself; if directory is not a folder, listFiles gives null and the
			// list stays empty.
			List<CtpAbstractFile> list = new ArrayList<>();
			CtpLocalFile[] fl = directory.listFiles();
			if (fl != null && fl.length > 0) {
				for (CtpLocalFile file2 : fl) {
					list.add(file2);
				}
			}
			zip(list, file, password);
		}
	}

	/**
	 * @param targetZipFile
	 * @param sourceFiles
	 * @throws ZipException
	 */
	public static void zip(Collection<CtpAbstractFile> sourceFiles, CtpAbstractFile targetZipFile, String password) throws net.lingala.zip4j.exception.ZipException {
		// A remote target is built up in a local CtpLocalFile and uploaded once every source has
		// been added.
		CtpLocalFile tempLocalFile = GlobalFileUtils.isLocalFile(targetZipFile)?(CtpLocalFile)targetZipFile : new CtpLocalFile((CtpFile)targetZipFile);
		net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(tempLocalFile);
		ZipParameters parameters = initZipParameters(password);
		List<CtpLocalFile> tempFiles = new LinkedList<CtpLocalFile>();
		try {
			for (CtpAbstractFile file : sourceFiles) {
				CtpLocalFile temp = null;
				if (GlobalFileUtils.isLocalFile(file)) {
					temp = (CtpLocalFile) file;
				} else {
					// Remote sources are downloaded to local copies, and each is recorded in
					// tempFiles so that it is deleted afterwards; a copy that is a folder is not
					// downloaded.
					temp = new CtpLocalFile(file);
					if (!temp.isDirectory()) {
						copy((CtpFile) file, temp);
					}
					tempFiles.add(temp);
				}
				// Folders are added with their contents under the folder name; files are added at
				// the archive root.
				if (temp.isDirectory()) {
					zipFile.addFolder(temp, parameters);
				} else {
					zipFile.addFile(temp, parameters);
				}
			}
		} finally {
			// The local copies of the sources are removed even when an add fails; the local target
			// copy is removed only after the upload.
			tempFiles.forEach(e -> {
				if (e.exists()) e.delete();
			});
		}
		if (!GlobalFileUtils.isLocalFile(targetZipFile)) {
			try {
				copy(tempLocalFile, (CtpFile) targetZipFile);
			} finally {
				if (tempLocalFile.exists()) tempLocalFile.delete();
			}
		}
	}

	public static void copy(CtpFile source, CtpLocalFile target) {
		// Missing sources and I/O errors are both reported as unchecked RuntimeException, so
		// callers need no throws clause.
		if (!source.exists()) {
			throw new RuntimeException("Source file [" + source.getAbsolutePath() + "] does not exist.");
		}

		InputStream input = null;
		OutputStream output = null;
		try {
			// The parent folders are created first, because FileOutputStream fails when the folder
			// does not exist.
			if(!target.getParentFile().exists()) {
				target.getParentFile().mkdirs();
			}
			input = new CtpFileInputStream(source);
			output = new FileOutputStream(target);
			// Streams in chunks of 1024 bytes; the output is closed before the input, and failures
			// while closing are ignored.
			IOUtils.copy(input, output, 1024);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(output);
			IOUtils.closeQuietly(input);
		}
	}
	
	public static void copy(CtpLocalFile source, CtpFile target) {
		InputStream input = null;
		OutputStream output = null;
		try {
			// No existence check here; a missing source fails when the stream is opened and is
			// rethrown wrapped in RuntimeException.
			input = new FileInputStream(source);
			output = new CtpFileOutputStream(target);
			IOUtils.copy(input, output, 1024);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(output);
			IOUtils.closeQuietly(input);
		}
	}

	/**
	 * Builds the zip4j settings shared by every password method: normal-level deflate with
	 * standard ZIP encryption, keyed by password.
	 */
	private static ZipParameters initZipParameters(String password) {
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // 压缩级别正常
		// Encryption is always switched on, so the password must be set; zip4j refuses encryption
		// without one.
		parameters.setEncryptFiles(true);
		// 加密方式
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		// 设置密码
		parameters.setPassword(password);
		return parameters;
	}

	/**
	 * @param file
	 * @param directory
	 * @param password
	 * @return
	 * @throws ZipException
	 */
	public static List<CtpLocalFile> unzip(CtpAbstractFile file, CtpLocalFile directory, String password) throws net.lingala.zip4j.exception.ZipException {
		if (!directory.exists()) {
			directory.mkdirs();
		}
		String basePath = directory.getAbsolutePath();
		CtpLocalFile temp = null;
		try {
			if (GlobalFileUtils.isLocalFile(file)) {
				temp = (CtpLocalFile) file;
			} else {
				CtpFile ctpFile = (CtpFile) file;
				temp = new CtpLocalFile(ctpFile);
				copy(ctpFile, temp);
			}
			net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(temp);
			// The password is applied only to encrypted archives; for plain archives it is
			// ignored.
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(password);
			}
			zipFile.extractAll(basePath);

			// The scan lists every file under the destination folder, so files that were there
			// before extraction are returned too, not just the new ones.
			DirectoryScanner scanner = new DirectoryScanner();
			scanner.setBasedir(basePath);
			scanner.setIncludes(new String[] { "**/*" });
			scanner.scan();
			String[] files = scanner.getIncludedFiles();
			List<CtpLocalFile> list = new ArrayList<>(files.length);
			for (int i = 0; i < files.length; i++) {
				// Included paths are relative to basePath, so each is joined back onto it to give
				// a full path.
				CtpLocalFile f = new CtpLocalFile(basePath + "/" +files[i]);
				list.add(f);
			}
			return list;
		} finally {
			// Only a downloaded copy of a remote archive is removed; a local archive stays in
			// place.
			if (!GlobalFileUtils.isLocalFile(file) && temp != null && temp.exists()) {
				temp.delete();
			}
		}
	}
}
