/*
 * Declares the portal engine's operations: initialization, importing a portal package into a
 * portal and template, and lookups of templates, skins, skin sets, decorations, page layouts and
 * layout templates by id, name or code. Several methods keep engine caches in step with changed
 * skins or decorations. The file also defines shared constants for image URLs, image metadata keys
 * and the static resource root.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalDecoration;
import com.rentedex.ctp.portal.po.PortalLaytplTemplate;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.po.PortalSkinSet;
import com.rentedex.ctp.portal.po.PortalTemplate;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public interface VPortalEngineManager {
    public void init();
    /**
     * The uploaded package arrives as a file together with its MIME type and suffix. The target
     * portal and template ids are passed as strings.
     */
    public void importPortalPackage(String packageName, File bizData, String mimeType, String suffix, String portalId, String templateId) throws BusinessException ;
    public String getDecorationJsPath(String decorationName);
    public PortalTemplate getPortalTemplate(Long id);
    public PortalSkin getPortalSkin(Long id);
    public PortalDecoration getPortalDecoration(String decorationname);
    public String getPageLayoutHtmlContent(Long id);
    public String getPageLayoutElements(Long id);
    public String getPortaLayoutDataTpls(Long id);
    public Map<Long, PortalTemplate> getAllPortalTemplateMap();
    /**
     * Unlike the name-only lookups, decoration HTML is fetched by both decoration name and
     * version.
     */
    public String getDecorationHtmlContent(String decorationName, Long version);
    public PortalSkinSet getPortalSkinSet(Long id);
    public String getSectionMainFrameHtmlContent(String id);
    public Map<String, PortalDecoration> getAllPortalDecorationFromCache();
    public void putPortalDecorationIntoCache(PortalDecoration portalDecoration);
    /**
     * These three methods each refresh one cache from the same changed skin: section frames, page
     * layouts and component skins.
     */
    public void updateSectionFrameCache(PortalSkin portalSkin);
    public void updatePageLayoutCache(PortalSkin portalSkin);
    public void updateComponentSkinCache(PortalSkin portalSkin);
    public PortalLaytplTemplate getPcPortalLaytplTemplateByCode(String code);
    /**
     * Layout templates are kept separately for PC and mobile and are looked up by code.
     */
    public PortalLaytplTemplate getMobilePortalLaytplTemplateByCode(String code);
    public PortalDecoration getPortalDecoration(Long id);
    public void removePortalSkinFromCache(Long id);
    public void removePortalDecorationFromCache(Long id);
    public void initPortalIcon(String defaultIconStr, boolean isApart);
    public void processPortalIcon(String portalIconStr);
    public void deleteOldFileFromBase(String oldIconStr) throws BusinessException, IOException;
    public void removePortalSkinSet(PortalSkinSet portalSkinSet);

    /**
     * A file id is appended directly after this prefix to form the file's showRTE URL.
     */
    public static final String showRTEPrefix = "/rentedex/fileUpload.do?method=showRTE&fileId=";
    /**
     * These two suffixes are appended to another string to form keys for an image's MIME type and
     * file suffix.
     */
    public static final String imageMimeType = "_Image_MimeType";
    public static final String imageSuffix = "_Image_Suffix";
    /**
     * The name under which the static resource root path is looked up.
     */
    public static final String staticResourcePathRoot = "staticResourcePath";

}
