package com.rentedex.ctp.common.filemanager.manager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the ids in memory: the callers register them again when their caches load.
 */
public class FileSecurityManagerImpl implements FileSecurityManager {

	private final Set<Long> needlessLogin = ConcurrentHashMap.newKeySet();

	@Override
	public void addNeedlessLogin(Long fileId) {
		if (fileId != null) {
			needlessLogin.add(fileId);
		}
	}

	@Override
	public void addNeedlessLogin(String fileId) {
		if (fileId == null) {
			return;
		}
		try {
			addNeedlessLogin(Long.valueOf(fileId.trim()));
		} catch (NumberFormatException e) {
			// not a file id
		}
	}

	@Override
	public boolean isNeedlessLogin(Long fileId) {
		return fileId != null && needlessLogin.contains(fileId);
	}
}
