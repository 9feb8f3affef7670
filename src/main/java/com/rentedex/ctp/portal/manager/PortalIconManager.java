package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.dao.PortalIconDao;
import com.rentedex.ctp.portal.dao.PortalIconStyleDao;
import com.rentedex.ctp.portal.po.PortalIcon;
import com.rentedex.ctp.util.FlipInfo;
import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Interface of PortalIconManagerImpl, the implementation the program creates.
 */
public interface PortalIconManager {

    void setPortalIconDao(PortalIconDao portalIconDao);

    void setPortalIconStyleDao(PortalIconStyleDao portalIconStyleDao);

    void setFileManager(FileManager fileManager);

    void setFileToExcelManager(FileToExcelManager fileToExcelManager);

    void save(PortalIcon icon) throws BusinessException;

    List<PortalIcon> getPortalIconListByStyleId(FlipInfo fi, String type, Long styleId) throws BusinessException;

    int getIconCount() throws BusinessException;

    FlipInfo getPortalIconList(FlipInfo fi, Map<String, String> params);

    List<PortalIcon> getPortalIconListByName(FlipInfo fi, String name,Integer style,Integer iconClassification);

    void localImportPortalIcon(String fileUrl, String style, String iconClassification, String sort) throws BusinessException;

    void importPortalIcon(File file, String tempRootPath, String fileName, String style, String iconClassification, String sort) throws BusinessException;

    void saveIcon(String iconId, String url, String oprate, String styleId);

    void addCssToFile(String styleId);

    String getCssPath(String style);

    List<PortalIcon> getAllPortalIconList(Integer style, Integer iconClassification);

    void createNewIcon(PortalIcon icon) throws BusinessException;

    void localImportHtml(String fileUrl,String styleStr, String iconClassification, String sort) throws BusinessException;

    void changeLabel(String fileUrl) throws Exception;

    void repairPortalIcon();

    VPortalEngineManager getvPortalEngineManager();

    void setvPortalEngineManager(VPortalEngineManager vPortalEngineManager);

    OrgManager getOrgManager();

    void setOrgManager(OrgManager orgManager);
}
