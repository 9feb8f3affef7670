/*
 * Fixed names for process assets: two tree kinds, two tree layouts, and the customize keys for the
 * template and org tree layouts.
 */
package com.rentedex.ctp.common.processassets.constants;

public class ProcessAssetsConstant {
  public static enum TreeType {
    template,
    org,
  }
  
  public static enum ShowTreeType {
    horizontal,
    vertical,
  }
  
  /**模板树形展示类型定制项标识**/
  public final static String customizeTemplateType = "processAssetsTemplateType";
  
  
  /**组织树形展示类型定制项标识**/
  public final static String customizeOrgType = "processAssetsOrgType";
 }
