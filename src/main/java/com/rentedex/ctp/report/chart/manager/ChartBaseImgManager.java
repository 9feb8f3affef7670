/*
 * Service contract for storing base images as strings and fetching them again by id. saveImage is
 * marked @AjaxAccess so Ajax callers can reach it.
 */
package com.rentedex.ctp.report.chart.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;

/**
 * 基准图片Manager
 */
public interface ChartBaseImgManager {
    
    /**
     * 保存基准图片信息！返回ID
     * 
     * @param baseImg
     * @return
     * @throws BusinessException
     */
    @AjaxAccess
    List<Long> saveImage(String baseImg,Integer imgType) throws BusinessException;
    
    String getBaseImgForId(String id) throws BusinessException;
    
    void deleteImg() throws Exception;
}
