package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import java.util.Map;

/**
 * Interface of PersonalHeadImgManagerImpl, the implementation the program creates.
 */
public interface PersonalHeadImgManager {

    void setFileManager(FileManager fileManager);

    String persnalHeadImgCuttingAndSave(Map<String, Object> cuttingParam) throws BusinessException;

    int[] getSrcWidthAndHeight(Long fileId) throws BusinessException;
}
