/*
 * Reads the portal count threshold from performance configuration and caps displayed totals at it.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.config.PerformanceConfig;

public class WebConfigUtil {
  private static final String PORTAL_THRESHOLD_KEY = "performance.portal.count.threshold";

  public static int portalThreshold() {

    String config = PerformanceConfig.getInstance().getConfig(PORTAL_THRESHOLD_KEY);

    // A blank or non-digit value falls back to the default of 500.
    if (Strings.isNotBlank(config) && Strings.isNotBlank(config.trim())) {
      String trim = config.trim();

      if (Strings.isDigits(trim)) {
        return Integer.valueOf(trim);
      }
    }
    /*如果配置文件找不到，则返回默认值, 500条*/
    return 500;
  }

  public static String overThreshold(int total) {
    int portalThreshold = portalThreshold();

    // With a threshold of 500, a total of 730 becomes "500+", while 500 stays "500".
    return total > portalThreshold ? String.format("%d+", portalThreshold) : String.valueOf(total);
  }
}
