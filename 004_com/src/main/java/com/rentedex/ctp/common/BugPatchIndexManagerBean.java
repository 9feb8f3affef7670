/*
 * Lists marker names found in the application folder's Patch directory. Entries starting with BUG
 * go to one list and entries starting with Patch go to another, each with its prefix removed. The
 * scan runs once, on the first getInstance call, so later changes to the directory are not seen. A
 * missing directory logs a warning and leaves both lists empty.
 */
package com.rentedex.ctp.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class BugPatchIndexManagerBean {
	
    private static final Log log = LogFactory.getLog(BugPatchIndexManagerBean.class);

	private static BugPatchIndexManagerBean instance;
	
	private List<String> BUGS = new ArrayList<String>();
	private List<String> PATCHS = new ArrayList<String>();
	
	private BugPatchIndexManagerBean(){}
	
	private void init() {
		String F = File.separator;
		String patchDirFilepath = SystemEnvironment.getApplicationFolder() + F + "Patch";
		File patchDirFile = new File(patchDirFilepath);
		
		if (!patchDirFile.exists() || !patchDirFile.isDirectory()) {
			log.warn("文件夹[" + patchDirFilepath + "]不存在或不是文件夹");
			return;
		}
		
		for (File f : patchDirFile.listFiles()) {
			String name = f.getName();
			if (name.startsWith("BUG")) {
				// For example, BUG1234 is stored as 1234. Prefix matching is case-sensitive, and
				// entries matching neither prefix are ignored.
				BUGS.add(name.substring("BUG".length()));
			}
			else if (name.startsWith("Patch")) {
				PATCHS.add(name.substring("Patch".length()));
			}
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot scan twice or see a half-filled list.
	 */
	public static synchronized BugPatchIndexManagerBean getInstance() {
		if (instance == null) {
			instance = new BugPatchIndexManagerBean();
			instance.init();
		}
		return instance;
	}

	/**
	 * Returns the live list, so a caller's changes are seen by every other caller.
	 */
	public List<String> getBUGS() {
		return BUGS;
	}

	public List<String> getPATCHS() {
		return PATCHS;
	}
	
}
