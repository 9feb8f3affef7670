/*
 * Declares the operations a remote storage provider must supply, keyed by path strings.
 * InstanceFactory loads the implementation through ServiceLoader. CtpFileInputStream calls
 * headFile and downLoadFile, and CtpFileOutputStream uploads on close with uploadFile(String,
 * InputStream) or appendUploadFile.
 */
package com.rentedex.ctp.common.file.remote;

import com.rentedex.ctp.common.file.model.CtpMetaData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface RemoteFileHandler {

    /**
     * CtpFileInputStream treats a null result as a missing file and reads the content length from
     * the returned metadata.
     */
    public CtpMetaData headFile(String filePath) throws IOException;

    public InputStream downLoadFile(String filePath) throws IOException;

    public void uploadFile(String filePath, InputStream inputStream) throws IOException;

    public void uploadFile(String filePath, File file) throws IOException;

    public void uploadFile(String filePath, File file, CtpMetaData metaData) throws IOException;

    public void uploadFile(String filePath, InputStream inputStream, CtpMetaData metaData) throws IOException;

    public boolean createNewFile(String filePath) throws IOException;

    public boolean deleteFile(String filePath) throws IOException;

    public boolean mkdir(String filePath) throws IOException;

    public void uploadFile(File file) throws IOException;

    /**
     * Called on close when the output stream was opened in append mode; the stream holds only the
     * bytes written in that session.
     */
    public void appendUploadFile(String filePath, InputStream inputStream) throws IOException;

    public boolean renameTo(String source, String target) throws IOException;

    public String getUrl(String path) throws IOException;

    public List<String> listAll(String path) throws IOException;

    public List<String> listDir(String path, boolean dirOnly) throws IOException;

    public boolean updateMeta(String path, Map<String, String> meta) throws IOException;

    public boolean updateLastModify(String path, long lastModify) throws IOException;

    public long getTotalSpace() throws IOException;

    public long getUsableSpace() throws IOException;

    public boolean copyFile(String source, String target) throws IOException;
}
