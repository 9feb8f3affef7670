/*
 * Builds a drill-down URL from a map of DrillDownTag objects keyed by lowercase column name. The
 * tag's pre-URL comes first, then each source-map entry of the tag, then each caller parameter,
 * every entry appended as &key=value.
 */
package com.rentedex.ctp.reportengine.utils;

import com.rentedex.ctp.reportengine.design.bo.common.DrillDownTag;
import com.rentedex.ctp.util.StringUtil;

import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class ReportBindUtils {
  /**
   * 最后生成url
   * @param headMap
   * @param columnName
   * @param params
   * @return
   */
  public static String bindDrillDown(@SuppressWarnings("rawtypes") Map headMap,String columnName,@SuppressWarnings("rawtypes") Map params){
    StringBuilder dirllDownUrl=new StringBuilder(30);
    // A column name that checkNull rejects, or one with no matching tag, yields an empty string.
    if(!StringUtil.checkNull(columnName)){
      //获得上钻对象
      Object drill = headMap.get(columnName.toLowerCase());
      if (drill != null) {
        DrillDownTag headTag = (DrillDownTag) drill;
        dirllDownUrl.append(headTag.getPreURL());
        //参数拼接
        if (MapUtils.isNotEmpty(headTag.getSourceMap())){
          for (Object pObj: headTag.getSourceMap().entrySet()) {
            if (pObj instanceof Map.Entry<?, ?>) {
              @SuppressWarnings("rawtypes")
              Map.Entry ktry = (Map.Entry) pObj;
              // For example, with pre-URL x.do?m=v, source map {a=1} and params {b=2}, the result
              // is x.do?m=v&a=1&b=2. A null value is appended as the text null.
              dirllDownUrl.append("&").append(ktry.getKey()).append("=").append(ktry.getValue());
            }
          }
        }
        //自己添加的条件
        if(MapUtils.isNotEmpty(params)){
          for (Object pObj: params.entrySet()) {
            if (pObj instanceof Map.Entry<?, ?>) {
              @SuppressWarnings("rawtypes")
              Map.Entry entry = (Map.Entry) pObj;
              dirllDownUrl.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
          }
        }
      }
    }
    return dirllDownUrl.toString();
  }
}
