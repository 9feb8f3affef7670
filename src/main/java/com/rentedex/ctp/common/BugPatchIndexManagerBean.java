/*
 * Lazily builds a single shared instance that scans the application's Patch folder once and
 * records entry names. Names starting with "BUG" are stored without that prefix in one list, and
 * names starting with "Patch" are stored without theirs in another. The lists are filled only on
 * first getInstance, so entries added later are not seen.
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.common.file.model.CtpLocalFile;
import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * 读取Patch目录，获取更新包补丁的BUG及Patch索引信息
 */
public final class BugPatchIndexManagerBean {

  private static final Log log = CtpLogFactory.getLog(BugPatchIndexManagerBean.class);

  /**
   * For example, an entry named "BUG123" is stored as "123"; names matching neither prefix are
   * ignored.
   */
  private List<String>     BUGS       = new ArrayList<String>();

  private List<String>     PATCHS     = new ArrayList<String>();

  private static BugPatchIndexManagerBean instance;

  private BugPatchIndexManagerBean() {
  }

  private void init() {
    final String F = File.separator;
    String patchDirFilepath = SystemEnvironment.getApplicationFolder() + F + "Patch";
    CtpLocalFile patchDirFile = new CtpLocalFile(patchDirFilepath);
    if (patchDirFile.exists() && patchDirFile.isDirectory()) {
      CtpLocalFile[] patchFiles = patchDirFile.listFiles();
      // Both files and subfolders are examined, since only the name is checked.
      for (CtpLocalFile file : patchFiles) {
        String name = file.getName();
        if (name.startsWith("BUG")) {
          BUGS.add(name.substring(3));
        }
        else if (name.startsWith("Patch")) {
          PATCHS.add(name.substring(5));
        }
      }
    }
    else {
      log.warn("文件夹[" + patchDirFilepath + "]不存在或不是文件夹");
    }
  }

  /**
   * Synchronized, so init runs only once even when several threads ask first.
   */
  public static synchronized BugPatchIndexManagerBean getInstance() {
    if (instance == null) {
      instance = new BugPatchIndexManagerBean();
      instance.init();
    }
    return instance;
  }

  /**
   * Returns the internal list itself rather than a copy.
   */
  public List<String> getBUGS() {
    return BUGS;
  }

  public List<String> getPATCHS() {
    return PATCHS;
  }

}
