/*
 * Creates and extracts zip archives from files and directories, and compresses or decompresses
 * string payloads with GZIP or ZIP. Plain archives go through Ant's ZipOutputStream and ZipFile,
 * while password-protected archives go through zip4j with standard ZIP encryption built by
 * initZipParameters. The private recursive zip builds entry names by joining each parent's entry
 * path and the child name with "/". Both unzip methods resolve each entry's target path
 * canonically and skip any entry that would land outside the target directory. The string methods
 * carry compressed bytes inside a String through ISO-8859-1, so output of compressResponse can be
 * fed back to uncompressRequest with the same type and encoding.
 */
package com.rentedex.ctp.util;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public final class ZipUtil {
    /**
     * Entry names always use "/" as the path separator, whatever the platform's File.separator is.
     */
    private static final String separator = "/";

    /**
     * 要输出到zip文件的输出流支持的编码. 这里使用本地文件的缺省编码.
     */
    private static final String outputEncoding = Charset.defaultCharset().toString();

    /**
     * 压缩文件列表到指定的文件(目录会被跳过)
     * 
     * @param files
     *            要压缩的文件列表
     * @param zipFile
     *            输出文件
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void zip(Collection<File> files, File zipFile) throws IOException, FileNotFoundException {
        // One 1 KB copy buffer is shared by every file written in this call.
        byte[] buffer = new byte[1024];
        ZipOutputStream zipout = null;
        try {
            // FileOutputStream creates or truncates the target before any input is checked, so an
            // exception part-way leaves only the entries written so far.
            zipout = new ZipOutputStream(new FileOutputStream(zipFile));
            zipout.setEncoding("GBK");
            // Only the bare file name becomes the entry name, so files from different directories
            // with the same name are not told apart.
            for (File file : files) {
                // A missing path aborts the whole archive, while an existing directory passes this
                // check and is then skipped by the isFile test below.
                if (!file.exists()) {
                    throw new FileNotFoundException("\ufffd\u013c\ufffd [" + file.getAbsolutePath()
                            + "] \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                }
                String filename = file.getName();
                if (file.isFile()) {
                    FileInputStream in = new FileInputStream(file);
                    try {
                        ZipEntry ze = new ZipEntry(filename);
                        // Unix系统的默认文件的mode为644(八进制)
                        ze.setUnixMode(0644);
                        zipout.putNextEntry(ze);
                        int len = 0;
                        // read returns -1 at end of stream, and the loop stops on any count that
                        // is not positive.
                        while ((len = in.read(buffer)) > 0) {
                            zipout.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                }
            }
            // Closing inside the try lets a failure while writing the archive's closing records
            // reach the caller.
            zipout.close();
            // Setting the stream to null keeps the finally block from closing it again; that block
            // only closes it after an exception and discards any second error.
            zipout = null;
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (IOException ex) {
            throw ex;
        } finally {
            if (zipout != null) {
                try {
                    zipout.close();
                } catch (IOException e) {
                    // 忽略此异常
                }
            }
        }
    }

    /**
     * 压缩文件列表到指定的文件(目录会被跳过)
     * 
     * @param files
     *            要压缩的文件列表
     * @param zipFile
     *            输出文件
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void zip(File[] files, File zipFile) throws IOException, FileNotFoundException {
        // A null array fails here, before any output file is created.
        zip(Arrays.asList(files), zipFile);
    }

    /**
     * 将文件或目录(递归)写入压缩包流
     * 
     * @param file
     *            要压缩的文件
     * @param zipout
     *            压缩包流
     * @param baseFileName
     *            基本文件名
     * @throws IOException
     * @throws FileNotFoundException
     */
    private static void zip(File file, ZipOutputStream zipout, String baseFileName) throws IOException,
            FileNotFoundException {
        // A child that disappears between listing and zipping aborts the whole archive.
        if (!file.exists()) {
            throw new FileNotFoundException("\ufffd\u013c\ufffd [" + file.getAbsolutePath()
                    + "] \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        }
        String filename = file.getName();
        // Top-level calls pass null, so the entry is just the name; a directory "docs" holding
        // "img/b.png" yields "docs/", "docs/img/" and then "docs/img/b.png".
        if (Strings.isNotBlank(baseFileName)) {
            filename = baseFileName + separator + filename;
        }
        if (file.isFile()) {
            byte[] buffer = new byte[1024];
            FileInputStream in = new FileInputStream(file);
            try {
                zipout.putNextEntry(new ZipEntry(filename));
                int len = 0;
                while ((len = in.read(buffer)) > 0) {
                    zipout.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            return;

        } else {
            // A path that exists but is neither a regular file nor a directory produces no entry.
            if (file.isDirectory()) {
                // The trailing "/" marks a directory entry, so empty directories are kept in the
                // archive.
                ZipEntry entry = new ZipEntry(filename + separator);
                zipout.putNextEntry(entry);
                // listFiles returns null on an I/O error, which is handled the same as an empty
                // directory.
                File[] children = file.listFiles();
                if (children != null && children.length > 0) {
                    for (File child : children) {
                        zip(child, zipout, filename);
                    }
                } else {
                    return;
                }
            }
        }
    }

    /**
     * 压缩目录到指定的输出文件
     * 
     * @param directory
     *            要压缩的目录
     * @param zipFile
     *            输出文件
     * @param isIncludeCurrentDirectory
     *            是否包含目录
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void zip(File directory, File zipFile, boolean isIncludeCurrentDirectory)
            throws FileNotFoundException, IOException {
        // The check runs before the output stream is opened, so a bad argument creates no file.
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException(directory + "is not a directory.");
        }
        ZipOutputStream zipout = null;
        try {
            zipout = new ZipOutputStream(new FileOutputStream(zipFile));
            zipout.setEncoding(outputEncoding);
            if (isIncludeCurrentDirectory) {
                // When true, the directory itself becomes the top entry and all names start with
                // its name; otherwise its children sit at the archive root.
                zip(directory, zipout, null);
            } else {
                File[] children = directory.listFiles();
                if (children != null && children.length > 0) {
                    for (File child : children) {
                        zip(child, zipout, null);
                    }

                } else {
                    // Returning here still runs the finally block, which closes the stream and
                    // leaves an archive with no entries.
                    return;
                }
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            if (zipout != null) {
                // This is the only close in this method, so a failure while finishing the archive
                // is swallowed and not reported to the caller.
                try {
                    zipout.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 解压文件到指定的目录
     * 
     * @param zipFile
     *            要解压的文件
     * @param directory
     *            解压到的目录
     * @throws IOException
     * @return 解压出的文件列表
     */
    public static List<File> unzip(File zipFile, File directory) throws IOException {
        // The result of mkdirs is not checked; a directory that cannot be created surfaces later
        // as a failure to write a file.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        List<File> list = new ArrayList<File>();
        // The trailing separator stops a sibling such as "/out2/x" from passing the prefix test
        // for base "/out/".
        String basePath = directory.getCanonicalPath() + File.separator;
        ZipFile archive = new ZipFile(zipFile, outputEncoding);
        try {
            Enumeration entries = archive.getEntries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // An entry named "../x" resolves canonically to a path beside the target
                // directory, so the following check skips it.
                File file = new File(directory.getAbsolutePath() + File.separator + entry.getName());
                // 跳过解压到目标目录之外的条目
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                // Directory entries only create folders and are not added to the returned list.
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are created here because a file entry may come before, or
                    // without, its directory entry.
                    file.getParentFile().mkdirs();
                    InputStream in = archive.getInputStream(entry);
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        // An existing file at the target path is overwritten.
                        IOUtils.copy(in, out);
                    } finally {
                        IOUtils.closeQuietly(in);
                        IOUtils.closeQuietly(out);
                    }
                    list.add(file);
                }

            }
        } finally {
            // The archive is closed even when copying an entry throws.
            archive.close();
        }
        return list;
    }

    /**
     * Blank input, blank type or a type other than GZIP or ZIP returns the source unchanged; any
     * failure while decompressing is logged and returns null.
     */
    public static String uncompressRequest(String source, String compressType, String responseEncoding, Logger LOGGER) {
        String result = null;

        if (StringUtils.isNotBlank(compressType) && StringUtils.isNotBlank(source)
                && ("GZIP".equalsIgnoreCase(compressType) || "ZIP".equalsIgnoreCase(compressType))) {

            ByteArrayInputStream sourceIn = null;
            InputStream uncompressIn = null;

            try {
                // ISO-8859-1 maps each character 0 to 255 to exactly one byte, reversing how
                // compressResponse turned compressed bytes into a string.
                sourceIn = new ByteArrayInputStream(source.getBytes("iso-8859-1"));
                if ("GZIP".equalsIgnoreCase(compressType)) {
                    uncompressIn = new GZIPInputStream(sourceIn);
                } else if ("ZIP".equalsIgnoreCase(compressType)) {
                    ZipInputStream zipIn = new ZipInputStream(sourceIn);
                    uncompressIn = zipIn;
                    // Only the first entry is positioned and read; any further entries are
                    // ignored.
                    zipIn.getNextEntry();
                }
                // The decompressed bytes are decoded with responseEncoding; an unsupported name
                // throws, is caught below and yields null.
                result = IOUtils.toString(uncompressIn, responseEncoding);
            } catch (Exception e) {
                LOGGER.error("compress data error.", e);
            } finally {
                try {
                    if (uncompressIn != null) {
                        uncompressIn.close();
                    }
                    if (sourceIn != null) {
                        sourceIn.close();
                    }
                } catch (Exception e) {
                    LOGGER.warn("", e);
                }
            }
        } else {
            result = source;
        }
        return result;
    }

    /**
     * Mirrors uncompressRequest: the same pass-through for blank or unknown types, and null after
     * a logged failure.
     */
    public static String compressResponse(String source, String compressType, String responseEncoding, Logger LOGGER) {

        String result = null;
        if (StringUtils.isNotBlank(compressType) && StringUtils.isNotBlank(source)
                && ("GZIP".equalsIgnoreCase(compressType) || "ZIP".equalsIgnoreCase(compressType))) {

            ByteArrayOutputStream sourceOut = new ByteArrayOutputStream();
            OutputStream compressOut = null;

            try {
                if ("GZIP".equalsIgnoreCase(compressType)) {
                    compressOut = new GZIPOutputStream(sourceOut);
                } else if ("ZIP".equalsIgnoreCase(compressType)) {
                    ZipOutputStream zipOut = new ZipOutputStream(sourceOut);
                    compressOut = zipOut;
                    // A ZIP payload holds one entry named "data"; uncompressRequest reads the
                    // first entry whatever its name.
                    zipOut.putNextEntry(new ZipEntry("data"));
                } else {
                    return null;
                }

                compressOut.write(source.getBytes(responseEncoding));
                // Closing before reading sourceOut is required, since the GZIP trailer or the
                // zip's closing records are only written when the stream is finished.
                compressOut.close();
                // Each byte becomes one character from 0 to 255, so the compressed data survives
                // the trip through a String without loss.
                result = sourceOut.toString("iso-8859-1");

            } catch (Exception e) {
                LOGGER.error("compress data error.", e);
            } finally {
                try {
                    if (compressOut != null) {
                        compressOut.close();
                    }
                    if (sourceOut != null) {
                        sourceOut.close();
                    }
                } catch (Exception e) {
                    LOGGER.warn("", e);
                }
            }
        } else {
            result = source;
        }

        return result;
    }

    /**
     * 压缩文件(目录)到指定的输出文件
     * 
     * @param directory
     *            要压缩的目录或者文件
     * @param target
     *            输出文件
     * @param password
     *            密码
     * @param isIncludeCurrentDirectory
     *            是否包含目录
     * @throws ZipException
     */
    public static void zip(File directory, File target, String password, boolean isIncludeCurrentDirectory)
            throws ZipException {
        net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(target);
        // Every entry added with these parameters is encrypted with the given password.
        ZipParameters parameters = initZipParameters(password);
        if (isIncludeCurrentDirectory) {
            if (directory.isDirectory()) {
                zipFile.addFolder(directory, parameters);
            } else {
                zipFile.addFile(directory, parameters);
            }
        } else {
            // The children are handed to the Collection overload, so each child directory is added
            // as a folder under its own name at the archive root.
            List<File> fileList = new ArrayList<File>();
            // For a plain file listFiles returns null, so the list stays empty and nothing is
            // added.
            File[] children = directory.listFiles();
            if (children != null && children.length > 0) {
                for (File child : children) {
                    fileList.add(child);
                }
            }
            zip(fileList, target, password);
        }
    }

    /**
     * 压缩文件列表到指定的文件
     * 
     * @param files
     *            要压缩的文件列表. 文件或者目录
     * @param target
     *            输出文件
     * @param password
     *            密码
     * @throws ZipException
     */
    public static void zip(Collection<File> files, File target, String password) throws ZipException {
        net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(target);
        ZipParameters parameters = initZipParameters(password);
        // addFolder adds a directory with its contents under the folder's name; addFile adds a
        // single file.
        for (File file : files) {
            if (file.isDirectory()) {
                zipFile.addFolder(file, parameters);
            } else {
                zipFile.addFile(file, parameters);
            }
        }
    }

    /**
     * 初始化zip参数
     * 
     * @param password
     *            密码
     * @return ZipParameters
     */
    private static ZipParameters initZipParameters(String password) {
        // Deflate at normal level, with standard ZIP encryption always switched on, so every
        // archive built here requires a password to read.
        ZipParameters parameters = new ZipParameters();
        // 压缩方式
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        // 压缩级别
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        // 设置密码
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword(password);
        return parameters;
    }

    /**
     * 解压文件到指定目录
     * 
     * @param file
     *            要解压的文件
     * @param directory
     *            解压到的目录
     * @param password
     *            密码
     * @return List<File>
     */
    public static List<File> unzip(File file, File directory, String password) throws ZipException {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The absolute path is passed to extractFile, while the canonical form below is used only
        // for the containment test.
        String basePath = directory.getAbsolutePath();

        net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(file);
        // The password is set only when the archive reports encryption; for unencrypted archives
        // it is ignored.
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }
        String canonicalBase;
        try {
            canonicalBase = directory.getCanonicalPath() + File.separator;
        } catch (IOException e) {
            throw new ZipException(e);
        }
        Set<String> extractedPaths = new HashSet<String>();
        List fileHeaders = zipFile.getFileHeaders();
        if (fileHeaders != null) {
            for (Object item : fileHeaders) {
                FileHeader header = (FileHeader) item;
                String targetPath;
                try {
                    // Resolving the canonical path turns entry names containing ".." into their
                    // real location before the prefix test.
                    targetPath = new File(basePath, header.getFileName()).getCanonicalPath();
                } catch (IOException e) {
                    throw new ZipException(e);
                }
                // 跳过解压到目标目录之外的条目
                if (!targetPath.startsWith(canonicalBase)) {
                    continue;
                }
                // Headers are extracted one at a time, so a skipped entry is never written.
                zipFile.extractFile(header, basePath);
                // Directory entries are not recorded, so they never appear in the returned list.
                if (!header.isDirectory()) {
                    extractedPaths.add(targetPath);
                }
            }
        }

        // 取得解析出的文件列表
        DirectoryScanner scanner = new DirectoryScanner();
        // Scan results are paths relative to basePath.
        scanner.setBasedir(basePath);
        // The Ant pattern matches every file under basePath; only the files extracted above are
        // kept in the returned list.
        scanner.setIncludes(new String[] { "**/*" });
        scanner.scan();
        String[] files = scanner.getIncludedFiles();
        // The scanned count is only an upper bound on the size, because files that already existed
        // under basePath are filtered out.
        List<File> list = new ArrayList<File>(files.length);
        for (int i = 0; i < files.length; i++) {
            // The canonical form of each scanned path is compared with the canonical paths
            // recorded during extraction, so differences in separators or links do not cause a
            // mismatch.
            File extracted = new File(basePath + "/" + files[i]);
            try {
                if (extractedPaths.contains(extracted.getCanonicalPath())) {
                    list.add(extracted);
                }
            } catch (IOException e) {
                throw new ZipException(e);
            }
        }

        return list;
    }

}
