/*
 * Describes an uploaded file: its field and original names, content type, size and a replaceable
 * content stream. It also keeps a collection of messages appended while the file is handled, and
 * an operation that writes it to a storage location.
 */
package com.rentedex.ctp.common.filemanager.event;

import com.rentedex.ctp.common.file.model.CtpAbstractFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

public interface FileItem {
    public String getName();
    public String getOriginalFilename();
    public String getContentType();
    public long getSize();
    public InputStream getInputStream() throws IOException;
    public void appendMessage(String msg);
	public void setInputStream(InputStream inputStream) throws IOException;
	public Collection getMessages();

    /**
     * Saves the uploaded file to the given location on the storage system.
     *
     * 将上传文件保存到存储系统上的给定位置。
     *
     */
    public void saveAs(CtpAbstractFile base) throws IOException, IllegalStateException;
}
