/*
 * Pairs a CtpFile with its V3XFile record so the two can be passed around together. The setters
 * return this so calls can be chained, as in new FileEnclosed().setFile(f).setV3XFile(v).
 */
package com.rentedex.ctp.common.fileupload;

import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.common.po.filemanager.V3XFile;

public class FileEnclosed {

	private CtpFile file;
	private V3XFile v3XFile;
	
	public FileEnclosed() {
    }

    public FileEnclosed(CtpFile file, V3XFile f) {
        this.file = file;
        this.v3XFile = f;
    }

    public CtpFile getFile() {
        return file;
    }

    public FileEnclosed setFile(CtpFile file) {
        this.file = file;
        return this;
    }

    public V3XFile getV3XFile() {
        return v3XFile;
    }

    public FileEnclosed setV3XFile(V3XFile v3xFile) {
        v3XFile = v3xFile;
        return this;
    }
}
