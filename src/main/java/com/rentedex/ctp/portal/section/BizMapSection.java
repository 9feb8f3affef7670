/*
 * Shows one business map as a portal section, rendered as an iframe. The map id comes from the
 * singleBoardId preference. getName and projection parse it with -1 as the fallback, look the map
 * up through the injected BizMapManager, and log BusinessException instead of throwing it.
 * projection returns an iframe whose URL carries the parsed id whether or not the map exists.
 * isAllowUserUsed requires the map to exist and the current user to hold the BIZMAP right on it.
 * bizMapManager is used without a null check, so it must be set through its setter before these
 * methods run.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.modules.bizmap.manager.BizMapManager;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.portal.section.templete.IframeTemplete;
import com.rentedex.ctp.portal.util.PortletPropertyContants;
import com.rentedex.ctp.util.Strings;

import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;

public class BizMapSection extends BaseSectionImpl {
  /**
   * 
   * 导图栏目实现
   * 
   */

  private static final Log LOGGER = CtpLogFactory.getLog(BizMapSection.class);
  private BizMapManager bizMapManager;

  @Override
  public String getId() {

    return "bizMapSection";
  }

  @Override
  public String getResolveFunction(Map<String, String> preference) {
    return "iframeTemplete";
  }

  /**
   * 获取栏目展现名称
   */
  @Override
  public String getBaseName(Map<String, String> preference) {
    return getName(preference);
  }

  /**
   * 从preference拿到boardId 根据boardId读取导图名称，添加到标题栏上
   */
  @Override
  public String getName(Map<String, String> preference) {
    // A missing or non-numeric id becomes -1, and that value is still passed to the lookup. A null
    // map or a lookup exception gives a null name.
    Long sectionId = NumberUtils.toLong(preference.get(PortletPropertyContants.PropertyName.singleBoardId.name()), -1L);
    try {
      CtpBizMap map = bizMapManager.getBizMap(sectionId);
      if (map == null) {
        return null;
      }
      return map.getName();
    } catch (BusinessException e) {
      LOGGER.error("获取导图展现名称时，异常", e);
    }
    return null;

  }

  @Override
  public String getIcon() {

    return null;
  }

  @Override
  public Integer getTotal(Map<String, String> preference) {

    return null;
  }

  @Override
  public BaseSectionTemplete projection(Map<String, String> preference) {
    Long sectionId = NumberUtils.toLong(preference.get(PortletPropertyContants.PropertyName.singleBoardId.name()), -1L);
    CtpBizMap map = null;
    try {
      map = bizMapManager.getBizMap(sectionId);
    } catch (BusinessException e) {
      LOGGER.error("获取导图展现名称时，异常", e);
    }
    // A missing map is only logged; the iframe below is still built for the id.
    if (map == null) {
      LOGGER.warn("导图不存在，不显示栏目");
    }

    String url = "/rentedex/form/bizMap.do?method=viewBizMap&srcFrom=bizconfig&mapId=" + sectionId;

    // The height is read from the preference as text and defaults to "208" when blank.
    String height = preference.get("height");
    if (Strings.isBlank(height)) {
      height = "208";
    }

    IframeTemplete h = new IframeTemplete();
    h.setFrameborder("0");
    h.setHeight(height);
    h.setScrolling("auto");
    h.setUrl(url);
    return h;
  }

  @Override
  public boolean isAllowUsed() {

    return true;
  }

  @Override
  public boolean isAllowUserUsed(String singleBoardId) {
    if (Strings.isBlank(singleBoardId)) {
      return false;
    }
    // Unlike getName, the id is parsed here without a fallback, so a non-numeric id throws
    // NumberFormatException to the caller.
    Long sectionId = Long.parseLong(singleBoardId);

    try {
      CtpBizMap map = bizMapManager.getBizMap(sectionId);
      if(map == null) {
        return false;
      }
      // The right check takes the module type, the map id and the current user's id; a
      // BusinessException is logged and access is denied.
      return FormService.checkRight(Enums.FormModuleAuthModuleType.BIZMAP, sectionId.longValue(), Long.valueOf(AppContext.currentUserId()));
    } catch (BusinessException e) {
      LOGGER.error("获取导图展现名称时，异常", e);
    }


    return false;

  }

  public void setBizMapManager(BizMapManager bizMapManager) {
    this.bizMapManager = bizMapManager;
  }

}
