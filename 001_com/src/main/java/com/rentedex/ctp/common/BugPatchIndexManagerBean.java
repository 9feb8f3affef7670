/*
 * Lists the files in the Patch folder under the application folder once, on first use of the
 * singleton, and keeps the names that start with BUG or Patch, with that prefix removed, in two
 * lists exposed through getters. Other names are ignored, and a missing folder leaves both lists
 * empty with a warning.
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

public final class BugPatchIndexManagerBean {

	private final static Log log = CtpLogFactory.getLog(BugPatchIndexManagerBean.class);

	private static BugPatchIndexManagerBean instance;

	/**
	 * Synchronized so that concurrent first calls create the instance and scan the folder only
	 * once.
	 */
	public static synchronized BugPatchIndexManagerBean getInstance() {
		if (instance == null) {
			instance = new BugPatchIndexManagerBean();
			instance.init();
		}
		return instance;
	}

	/**
	 * 存放解决的BUG清单
	 */
	private List<String> BUGS = new ArrayList<String>();

	/**
	 * 存放PATCH清单
	 */
	private List<String> PATCHS = new ArrayList<String>();

	private BugPatchIndexManagerBean() {
	}

	private void init() {
		String F = File.separator;
		String patchDirFilepath = SystemEnvironment.getApplicationFolder() + F + "Patch";
		File patchDirFile = new File(patchDirFilepath);
		if (patchDirFile.exists() && patchDirFile.isDirectory()) {
			File[] patchFiles = patchDirFile.listFiles();

			for (File file : patchFiles) {
				String name = file.getName();
				if (name.startsWith("BUG")) {
					// For example, BUG1234 is stored as 1234 and Patch_05 as _05.
					BUGS.add(name.substring(3));
				} else if (name.startsWith("Patch")) {
					PATCHS.add(name.substring(5));
				}
			}
		} else {
			log.warn("文件夹[" + patchDirFilepath + "]不存在或不是文件夹");
		}
	}

	/**
	 * 获取BUGS.
	 */
	public List<String> getBUGS() {
		// Returns the internal list itself, so a caller's changes are seen by every later caller.
		return this.BUGS;
	}

	/**
	 * 获取PATCHS.
	 */
	public List<String> getPATCHS() {
		return this.PATCHS;
	}
}
