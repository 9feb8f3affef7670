/*
 * Builds and extracts zip archives on disk, and wraps or unwraps in-memory string payloads with
 * GZIP or ZIP. Plain archives go through the Ant zip streams. The public zip overloads open a
 * ZipOutputStream on the target and hand each file or directory to a private recursive writer.
 * unzip opens an Ant ZipFile with a chosen name encoding and passes it to a private extractor that
 * fills the returned list. Password archives use zip4j, with every entry encrypted using the
 * settings from initZipParameters. The string helpers carry compressed bytes in a String by
 * mapping each byte to one ISO-8859-1 char, so compressResponse and uncompressRequest must be
 * paired with the same compressType and encoding.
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

/**
 * 支持简单的文件或文件夹的zip或unzip，如果需要保持zip包里一层目录可以将文件夹直接传进来
 * <code>
 * 1，对文件夹进行压缩
 * File file = new File("F:/test");
 * File zip = new File("F:/test.zip");
 * ZipUtil.zip(file, zip, true);
 * <br />
 * 2，对文件夹中的文件及直接子文件夹进行压缩
 * File file = new File("F:/tttttest");
 * File zip = new File("F:/test.zip");
 * ZipUtil.zip(file, zip, false);
 * <br />
 * <code>
 * 
 */
public final class ZipUtil {
    /**
     * Entry names use a forward slash between path parts whatever the local separator, and
     * directory entries end with it.
     */
    private static final String SEPARATOR = "/";
    
    /**
     * Name of the platform default charset, read once at class load; it decodes entry names in
     * unzip and encodes them in the three-argument directory zip.
     */
    private static final String OUTPUT_ENCODING = Charset.defaultCharset().toString(); 
    
    /**
     * 将一系列文件压缩成zip，文件夹不会被压缩
     * @param files 要被压缩的多个文件
     * @param zipFile 压缩包名
     */
    @SuppressWarnings("unused")
    public static void zip(Collection<File> files, File zipFile) throws IOException, FileNotFoundException{
        // One 1 KB buffer is reused for every file copied in the loop.
        byte[] buffer = new byte[1024]; 
        ZipOutputStream zipout = null;
        try {
            // Opening the output creates or truncates zipFile before any input is checked, so a
            // missing input still leaves a partly written archive.
            zipout = new ZipOutputStream(new FileOutputStream(zipFile));
            // Entry names are written in GBK here, not in OUTPUT_ENCODING as the directory variant
            // does.
            zipout.setEncoding("GBK");
            for(File file : files){
                // A missing file aborts the whole archive; the finally block still closes the
                // stream.
                if(!file.exists()){
                    throw new FileNotFoundException("\ufffd\u013c\ufffd ["+file.getAbsolutePath() + "] \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                }
                // Only the bare name is used, so every entry sits at the archive root with no
                // folder path.
                String filename = file.getName();
                // Directories and other non-regular files fail isFile and are skipped without any
                // entry.
                if(file.isFile()){
                    FileInputStream in = new FileInputStream(file);
                    try
                    {
                        ZipEntry ze = new ZipEntry(filename);
                        // Octal 0644 marks the entry as read-write for the owner and read-only for
                        // group and others when extracted on Unix.
                        ze.setUnixMode(0644);

                        zipout.putNextEntry(ze); 
                        int len = 0; 
                        while( (len = in.read(buffer) ) > 0 ) { 
                            zipout.write(buffer, 0, len); 
                        }  
                    }finally
                    {
                        in.close();
                    }
                }
            }
        }
        catch (FileNotFoundException ex) 
        { 
            throw ex;
        } 
        catch (IOException ioException)
        { 
            throw ioException; 
        } 
        finally {
            // zipout stays null if the FileOutputStream could not be opened; closing also writes
            // the archive's central directory, so it must happen even after a failure.
            if(zipout != null){
                try
                {
                    zipout.close();
                }
                catch (IOException e)
                {
                    throw e;
                }
            }
        }
    } 


    /**
     * 将一系列文件压缩成zip包
     * @param files 将要进行压缩的多个文件
     * @param zipFile 压缩的zip文件名
     */
    public static void zip(File[] files, File zipFile) throws IOException, FileNotFoundException{
        // Arrays.asList wraps the array without copying, so the Collection overload sees the same
        // files in the same order.
        zip(Arrays.asList(files), zipFile);
    }

    
    /**
     * 将文件或文件夹递归写入压缩包，目录分隔符统一使用/
     * @param file
     * @param zipout
     * @param baseFileName 条目名称的上级路径
     * @throws IOException
     * @throws FileNotFoundException
     */
    private static void zip(final File file, final ZipOutputStream zipout, String baseFileName) throws IOException, FileNotFoundException{
        if(!file.exists()){
            throw new FileNotFoundException("\ufffd\u013c\ufffd ["+file.getAbsolutePath() + "] \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        }
        String filename = file.getName();
        // Top-level calls pass null, so the entry is just the file name; deeper calls prefix the
        // parent's entry name, e.g. zipping folder docs holding a.txt gives entries docs/ and
        // docs/a.txt.
        if(Strings.isNotBlank(baseFileName)){
            filename = baseFileName + SEPARATOR + filename;
        }
        if(file.isFile()){//1.如果是文件， 那么构建一个简单的ZipEntry压缩包单元
            byte[] buffer = new byte[1024]; 
            FileInputStream in = new FileInputStream(file);
            try
            {
                zipout.putNextEntry(new ZipEntry(filename));
                int len = 0;
                while( (len = in.read(buffer) ) > 0 ) { 
                    zipout.write(buffer, 0, len); 
                }  
            }finally
            {
                in.close();
            }
        }else if(file.isDirectory()){//2.如果是文件夹，那么对文件夹内的每个文件及自文件进行迭代
            // The directory gets its own entry with a trailing slash, written before its children,
            // so an empty folder is still kept in the archive.
            ZipEntry entry = new ZipEntry(filename + SEPARATOR);
            zipout.putNextEntry(entry);
            File[] fl = file.listFiles();
            // listFiles returns null on an I/O error or denied access; then, as with an empty
            // folder, only the directory entry is written.
            if(fl == null || fl.length <= 0){
                return;
            }
            for(File file2 : fl){
                // The child's prefix is this directory's full entry name, so depth accumulates,
                // e.g. docs/sub/b.txt.
                zip(file2, zipout, filename);
            }  
        }
    }
    

    /**
     * 递归压缩文件，可设置是否保持原文件夹结构
     * @param isIncludeCurrentDirectory 是否保持跟目录的结构（即将一组文件压缩成zip的话，那么当解压这个zip包之后的文件是根目录还是一组文件的集合）</p> true 当前目录加入压缩包并作为根目录</p>  false 当前目录不加入压缩包
     */
    public static void zip(final File directory, File zipFile, boolean isIncludeCurrentDirectory) throws FileNotFoundException, IOException{
        // Rejects a missing path or a plain file before the target archive is created.
        if(!directory.isDirectory()){
            throw new IllegalArgumentException(directory+"is not a directory.");
        }
        ZipOutputStream zipout = null;
        try
        {
            zipout = new ZipOutputStream(new FileOutputStream(zipFile));
            zipout.setEncoding(OUTPUT_ENCODING);
            // With true the directory itself becomes the single root entry; with false each child
            // is zipped with a null prefix, so the contents land at the archive root.
            if(isIncludeCurrentDirectory){
                zip(directory, zipout, null);
            }else{
                File[] fl = directory.listFiles();
                if(fl == null || fl.length <= 0){
                    // For an empty directory the finally block still closes the stream, leaving an
                    // archive with no entries.
                    return;
                }
                for(File file2 : fl){
                    zip(file2, zipout, null);
                }  
            }
        }
        catch (FileNotFoundException e) {
            throw e;
        }
        catch (IOException ioException) {
            throw ioException;
        }
        finally {
            if(zipout != null){
                try {
                    zipout.close();
                }
                catch (IOException e) {
                    throw e;
                }
            }
        }
    }
    
    /**
     * Works like the three-argument directory zip, but the caller picks the entry-name encoding
     * and sets an archive comment; any exception thrown while closing the stream is ignored here.
     */
    public static void zip(final File directory, File zipFile, boolean isIncludeCurrentDirectory, String encode, String comment) throws FileNotFoundException, IOException{
        if(!directory.isDirectory()){
            throw new IllegalArgumentException(directory+"is not a directory.");
        }
        ZipOutputStream zipout = null;
        try
        {
            zipout = new ZipOutputStream(new FileOutputStream(zipFile));
            zipout.setEncoding(encode);
            zipout.setComment(comment);
            if(isIncludeCurrentDirectory){
                zip(directory, zipout, null);
            }else{
                File[] fl = directory.listFiles();
                if(fl == null || fl.length <= 0){
                    return;
                }
                for(File file2 : fl){
                    zip(file2, zipout, null);
                }  
            }
        }
        catch (FileNotFoundException e) {
            throw e;
        }
        catch (IOException ioException) {
            throw ioException;
        }
        finally {
            if(zipout != null){
                try {
                    zipout.close();
                }
                catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * 解压文件到指定的目录
     * @param zipFile
     * @param directory 规定压缩文件解压到哪个文件夹下面，如果指定的文件夹不存在，系统将主动创建该文件夹
     * @throws IOException 
     */
    public static List<File> unzip(File zipFile, File directory) throws IOException {
        // The mkdirs result is not checked, so a failure surfaces later when the first entry is
        // written.
        if(!directory.exists()){
            directory.mkdirs();
        }
        List<File> list = new ArrayList<File>();
        // Entry names are decoded with the platform default charset; unzipBycode takes the charset
        // from the caller instead.
        ZipFile z = new ZipFile(zipFile,OUTPUT_ENCODING);
        unzip(directory, list, z);
        return list;
    }

    public static List<File> unzipBycode(File zipFile, File directory,String encode) throws IOException {
        if(!directory.exists()){
            directory.mkdirs();
        }
        List<File> list = new ArrayList<File>();
        ZipFile z = new ZipFile(zipFile,encode);
        unzip(directory, list, z);
        return list;
    }

    /**
     * Extracts every entry of an open archive under directory and adds each written regular file,
     * not directories, to list. The archive is closed in the finally block even when an entry
     * fails, so callers cannot reuse it afterwards.
     */
    @SuppressWarnings("unchecked")
    private static void unzip(File directory, List<File> list, ZipFile zipFile)
            throws IOException, ZipException, FileNotFoundException {
        try {
        Enumeration entries = zipFile.getEntries();
        while(entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry)entries.nextElement();

            File file = new File(directory.getAbsolutePath() + File.separator + entry.getName());
            String canonicalDestinationDirPath = directory.getCanonicalPath();
            String canonicalDestinationFile = file.getCanonicalPath();
            // Both paths are canonicalized so .. segments and links resolve before comparing; e.g.
            // under /out the entry ../x.txt resolves to /x.txt, matches neither /out nor the /out/
            // prefix, and extraction stops with UnsupportedOperationException. The appended
            // separator keeps a sibling such as /outside from passing the prefix test.
            if (!canonicalDestinationFile.equals(canonicalDestinationDirPath)
                    && !canonicalDestinationFile.startsWith(canonicalDestinationDirPath + File.separator)) {
              throw new UnsupportedOperationException(
                  "Entry is outside of the target dir: " + canonicalDestinationFile);
            }
            
            if(entry.isDirectory()) {
                file.mkdirs();
            } else {
                // Parent folders are created first because an archive may list a file before, or
                // without, its directory entry.
                file.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    IOUtils.copy(in, out);
                } finally {
                    // Both streams are closed quietly even if the copy fails, and the copy's
                    // exception still propagates.
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }
                list.add(file);
            }
            
        }
        } finally {
        //释放这个文件的句柄
        zipFile.close();
        }
    }
    
    //去壳
    public static String uncompressRequest(String source, String compressType, String responseEncoding, Log logger){
        String result = null;
        // Only non-blank input with type GZIP or ZIP, in any letter case, is decompressed;
        // anything else is returned unchanged, and a null source returns null.
        if(StringUtils.isNotBlank(compressType) && StringUtils.isNotBlank(source) 
                    && (("GZIP".equalsIgnoreCase(compressType) || "ZIP".equalsIgnoreCase(compressType)))
                    ){
            ByteArrayInputStream sourceIn = null;
            InputStream uncompressIn = null;
            try
            {
                // ISO-8859-1 maps each char 0 to 255 back to the same byte value, undoing the
                // packing done by compressResponse.
                sourceIn = new ByteArrayInputStream(source.getBytes("iso-8859-1"));
                if("GZIP".equalsIgnoreCase(compressType)){
                    uncompressIn = new GZIPInputStream(sourceIn);
                }else if("ZIP".equalsIgnoreCase(compressType)){
                    // The stream is moved to the first entry, and only that entry's data is read;
                    // any further entries are ignored.
                    uncompressIn = new ZipInputStream(sourceIn);
                    ((ZipInputStream) uncompressIn).getNextEntry();
                }
                // Decompressed bytes are decoded with responseEncoding, which must match the
                // encoding used when compressing.
                result = IOUtils.toString(uncompressIn, responseEncoding);
            }
            catch (Exception e)
            {
                // Any failure, such as data not in GZIP format, is logged and the method returns
                // null rather than the input.
                logger.error("compress data error.", e);
            }finally{
                try{
                    if(uncompressIn != null){
                        uncompressIn.close();
                    }
                    if(sourceIn != null){
                        sourceIn.close();
                    }
                }catch(Exception e){
                    logger.warn("", e);
                }
            }
        }else{
            result = source;
        }
        return result;
    }
    
    //加壳
    public static String compressResponse(String source, String compressType, String responseEncoding, Log logger){
        String result = null;
        if(StringUtils.isNotBlank(compressType) && StringUtils.isNotBlank(source) 
                    && (("GZIP".equalsIgnoreCase(compressType) || "ZIP".equalsIgnoreCase(compressType)))
                    ){
            ByteArrayOutputStream sourceOut = new ByteArrayOutputStream();
            
            OutputStream compressor = null;
            try
            {
                if("GZIP".equalsIgnoreCase(compressType)){
                    compressor = new GZIPOutputStream(sourceOut);
                }else if("ZIP".equalsIgnoreCase(compressType)){
                    // The payload goes into a single entry named data, which uncompressRequest
                    // reads back as the first entry.
                    compressor = new ZipOutputStream(sourceOut);
                    ((ZipOutputStream) compressor).putNextEntry(new ZipEntry("data"));
                }else{
                    return null;
                }
                // The text is encoded with responseEncoding before compression.
                compressor.write(source.getBytes(responseEncoding));
                //关闭以写出全部压缩数据
                compressor.close();
                // Each compressed byte becomes one ISO-8859-1 char, so the String can carry binary
                // data without loss.
                result = sourceOut.toString("iso-8859-1");
            }
            catch (Exception e)
            {
                logger.error("compress data error.", e);
            }finally{
                try{
                    if(compressor != null){
                        // Covers the path where write or the earlier close threw, so the
                        // compressor is released either way.
                        compressor.close();
                    }
                    if(sourceOut != null){
                        sourceOut.close();
                    }
                }catch(Exception e){
                    logger.warn("", e);
                }
            }
        }else{
            result = source;
        }
        return result;
    }
    
    
    
    
    
    
    
    
    
    
    /**
     * 递归压缩文件，可设置是否保持原文件夹结构
     * @param isIncludeCurrentDirectory 是否保持跟目录的结构（即将一组文件压缩成zip的话，那么当解压这个zip包之后的文件是根目录还是一组文件的集合）</p> true 当前目录加入压缩包并作为根目录</p>  false 当前目录不加入压缩包
     */
    public static void zip(final File directory, File target, String password, boolean isIncludeCurrentDirectory) throws net.lingala.zip4j.exception.ZipException{
        // With true, a folder is added as a root folder holding its whole tree, and a plain file
        // is added as a single entry.
        net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(target);
        ZipParameters parameters = initZipParameters(password);
        if(isIncludeCurrentDirectory){
            if(directory.isDirectory()){
                zipFile.addFolder(directory, parameters);
            }else{
                zipFile.addFile(directory, parameters);
            }
        }else{
            // The children are gathered and handed to the Collection overload, so each lands at
            // the archive root; a plain file or unreadable directory yields no children and
            // nothing is added.
            ArrayList<File> l = new ArrayList<File>();
            File[] fl = directory.listFiles();
            if(fl != null && fl.length > 0){
                for(File file2 : fl){
                    l.add(file2);
                }
            }
            zip(l, target, password);
        }
    }
    
    /**
     * Each folder is added with its tree under its own name and each file at the root, all with
     * the same encryption settings.
     */
    public static void zip(Collection<File> files, File target, String password) throws net.lingala.zip4j.exception.ZipException{
        net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(target);
        ZipParameters parameters = initZipParameters(password);
        for(File file : files){
            if(file.isDirectory()){
                zipFile.addFolder(file, parameters);
            }else{
                zipFile.addFile(file, parameters);
            }
        }
    }
    
    /**
     * Every zip4j archive built here uses Deflate at normal level and standard zip encryption with
     * the given password on each entry.
     */
    private static ZipParameters initZipParameters(String password) {
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword(password);
        return parameters;
    }
    
    /**
     * 解压文件到指定的目录
     */
    @SuppressWarnings("unchecked")
    public static List<File> unzip(File file, File directory, String password) throws net.lingala.zip4j.exception.ZipException {
        if(!directory.exists()){
            directory.mkdirs();
        }
        String basePath = directory.getAbsolutePath();
        net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(file);
        // The password is applied only when the archive reports encryption, so unencrypted
        // archives extract without one.
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }
        zipFile.extractAll(basePath);
        DirectoryScanner ds = new DirectoryScanner();
        ds.setBasedir(basePath);
        ds.setIncludes(new String[] { "**/*" });
        ds.scan();
        String[] files = ds.getIncludedFiles();
        List<File> list = new ArrayList<File>(files.length);
        for (int i = 0; i < files.length; i++) {
            // Scanner paths are relative to basePath, so each is joined back onto it.
            File f = new File(basePath + "/" + files[i]);
            list.add(f);
        }
        return list;
    }
}
