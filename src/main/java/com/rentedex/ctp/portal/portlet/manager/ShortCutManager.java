/*
 * Contract for shortcut management: initialization, a map of portlet categories, reading and
 * saving shortcut configuration by space or type and shortcut type, tip numbers for a portlet and
 * user, mobile shortcuts for a login name grouped by device operating system, cleanup of a cache
 * keyed by Long, and image portlet lookup by a list of ids or by one portlet id.
 */
package com.rentedex.ctp.portal.portlet.manager;

import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.bo.ShortCutGroupBo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ShortCutManager {

    public void init();

    public Map<String, BasePortletCategory> getPortletCategoryMap();

    public List<ShortCutGroupBo> getSelectedPortletLayouts(String spaceId, String shortcuttype);

    public String getShortCutPropertyById(String id);

    public String saveShortCutConfig(String type, String shortcuttype, List<Map<String, Object>> list,
                                     Map<String, Object> params);

    public String getPortletTipNumber(String portletId, Long userId);

    /**
     * @param loginName
     * @return Map,key为设备操作系统,value为该操作系统下所使用的快捷按钮列表
     */
    public Map<String, List> getMobileShortCut(String loginName);

    public void shortCutDataGC(CacheMap<Long, HashMap<String, String>> cache) throws BusinessException;

    public List<ImagePortletLayout> getImagePorletsByIds(List<String> ids) throws BusinessException;

    public Map<String, String> getImagePorletsByPorletId(Long portletId) throws BusinessException;
}
