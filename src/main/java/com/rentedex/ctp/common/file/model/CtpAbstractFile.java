/*
 * File subclass whose only added logic decides whether its absolute path lies under one of the
 * remote locations in the shared configuration.
 */
package com.rentedex.ctp.common.file.model;

import com.rentedex.ctp.common.file.ConfigFileLoader;

import java.io.File;
import java.net.URI;

/**
 * 
 * CTP 抽象了云文件和本地文件的模型
 *	
 *
 */
public abstract class CtpAbstractFile extends File {
	
	private static final long serialVersionUID = 5309855140021914291L;

	public CtpAbstractFile(File parent,String child) {
		super(parent, child);
	}
	
	public CtpAbstractFile(String parent,String child) {
		super(parent, child);
	}
	
	public CtpAbstractFile(String pathname) {
		super(pathname);
	}
	
	public CtpAbstractFile(URI uri) {
		super(uri);
	}
	
    /**
     * True when the absolute path, with backslashes turned into slashes, contains any non-empty
     * configured remote path anywhere, not only as a prefix; for example /data/oss/x matches the
     * entry oss. Null entries are skipped.
     */
    protected boolean isRemotePath() {
    	
    	String path = getAbsolutePath();
    	if(path != null) {
    		String[] ps = ConfigFileLoader.getConfig().getRemoteFilePath();
    		for (String p : ps) {
				if( p != null && p.length() != 0) {
					boolean matched = path.replaceAll("\\\\", "/").contains(p);
					if(matched) {
						return true;
					}
				}
			}
    	}
    	return false;
    }

}
