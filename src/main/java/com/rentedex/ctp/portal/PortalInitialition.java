/*
 * Decides at startup whether the static portal is on, then prepares its resource archive.
 * initialize reads the guest-permission setting and stores its inverse in a static flag that
 * isStaticPortalStatusOn exposes. Only after that does it call the copy step, which acts only
 * while the flag is on and the local archive folder is absent.
 */
package com.rentedex.ctp.portal;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.file.GlobalFileUtils;
import com.rentedex.ctp.common.file.model.CtpFile;
import com.rentedex.ctp.util.JDBCAgent;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortalInitialition extends AbstractSystemInitializer {

  private static final Log log = LogFactory.getLog(PortalInitialition.class);
  /**
   * Starts true, so the portal stays on when the query finds no row or fails; the value is shared
   * through the static getter.
   */
  private static boolean staticPortalStatusOn = true;
  
  public static boolean isStaticPortalStatusOn() {
      return staticPortalStatusOn;
  }
  
  @Override
  public void initialize() {

    // The WHERE clause already requires the value 'true', so any returned row switches the flag
    // off, and no row leaves it on.
    String sql = "SELECT CONFIG_VALUE from ctp_config where CONFIG_ITEM = 'GUESTPERMISSIONSTATUS' and CONFIG_VALUE = 'true'";
    JDBCAgent agent = new JDBCAgent(true, false);
    try {
      agent.execute(sql);
      List<Map> list = agent.resultSetToList();
      for (int i = 0; i < list.size(); i++) {
        Map item = list.get(i);
        // Tries the lowercase column key first and falls back to the uppercase one, so the row map
        // is read whichever casing its keys use.
        String guestPermissionStatus = MapUtils.getString(item, "config_value");
        if (StringUtils.isBlank(guestPermissionStatus)) {
             guestPermissionStatus = MapUtils.getString(item, "CONFIG_VALUE");
        }
        if (StringUtils.isNotBlank(guestPermissionStatus)) {
          // Inverted: "true" gives false. Any other non-blank text makes Boolean.valueOf return
          // false, so the flag becomes true.
          staticPortalStatusOn = !Boolean.valueOf(guestPermissionStatus);
        }
      }
      log.info("initialize staticPortalStatusOn = " + staticPortalStatusOn);
    } catch (Exception e) {
      // The error is only logged, so the flag keeps its previous value and the copy step below
      // still runs.
      log.error(e.getLocalizedMessage(), e);
    } finally {
      if (agent != null) {
        agent.close();
      }
    }
    
    // Must follow the query, because the copy reads the flag that the query has just set.
    copyBaseResourceArchiveToSportal();    
  }
    
    
 /**
  * 如果启动了静态首页需要考虑集群状态, 静态首页从集群存储中拷贝相关文件
  */
  private void copyBaseResourceArchiveToSportal() {
      try {
          if (!staticPortalStatusOn) {
              return;
          }
          final String portalArchivePath = SystemEnvironment.getSPortalArchiveAbsolutePath();
          CtpFile portalArchiveFile = new CtpFile(portalArchivePath);
          //已经存在
          if (portalArchiveFile.exists()) {
              return;
          }
          
          // Source is the cluster's shared "sportal/archive" folder; when it is missing, nothing
          // is created locally.
          CtpFile publicFolder = SystemEnvironment.getClusterPublicFolder("sportal/archive");
          if (!publicFolder.exists()) {
              return;
          }  
          portalArchiveFile.mkdirs();        
          log.info("start copy resource/sportal/archive ...");
          GlobalFileUtils.copyDirectoryToDirectory(publicFolder, portalArchiveFile);          
          log.info("end copy resource/sportal/archive ...");
      } catch (Throwable e) {
          // Catches Throwable so that a failed copy is logged and never aborts initialize.
          log.error(e);
      }
  }
}
