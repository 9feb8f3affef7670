package com.rentedex.ctp.common.filemanager.manager;

/**
 * Keeps the files (by id) that may be fetched without a login, such as the images of enum items
 * and of the portal. Implemented by FileSecurityManagerImpl (bean "fileSecurityManager").
 */
public interface FileSecurityManager {

	public void addNeedlessLogin(Long fileId);

	/** fileId as text; a text that is not a number is ignored. */
	public void addNeedlessLogin(String fileId);

	public boolean isNeedlessLogin(Long fileId);
}
