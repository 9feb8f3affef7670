/*
 * Declares the service operations for login page templates: paged listing, lookup by id, deletion
 * by string ids, saving from a parameter map, and setting or resetting the default for a user.
 * Other operations process an uploaded file, upload by template id, export chosen ids to a file
 * and scan. All but transScan and getLoginTemplate declare BusinessException.
 */
package com.rentedex.ctp.portal.logintemplate.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalLoginTemplate;
import com.rentedex.ctp.util.FlipInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface LoginTemplateManager {

    public FlipInfo selectTemplate(FlipInfo fi, Map params) throws BusinessException;
    
    public void deleteTemplateByIds(List<String> ids) throws BusinessException;
    
    public void updateTemplateDefault(long id, String name, long deftFlag, long userId) throws BusinessException;
    
    public PortalLoginTemplate selectTemplateById(long id) throws BusinessException;
    
    public void transSaveTemplate(Map params) throws BusinessException;
    
    public void transProcessUploadedFile(File uploadedFile) throws BusinessException;
    
    public void transUploadLoginTemplate(long templateId) throws BusinessException;
    
    public void transExportTemplate(File file, List<Long> ids) throws BusinessException;
    
    public void transScan();
    
    public PortalLoginTemplate getLoginTemplate();
    
    public void transReSetToDefault(long templateId, long userId) throws BusinessException;
    
}
