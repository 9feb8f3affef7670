/*
 * Declares how a mobile slide page is fetched by portal and member id, saved from a parameter map
 * or a ready object, and deleted.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.SlideVPortalPO;

import java.util.Map;

/**
 * 手机端页面定制
 * 
 *
 */
public interface SlideVPortalManager {

    public SlideVPortalPO getSlideByPortalId(String id,String memberId) throws BusinessException ;

    public SlideVPortalPO saveSlideVPortal(Map<String, Object> paramMap);
    
    public void deleteSlide(String slideId, String memberId);
    
    void saveSlideVPortalInner(SlideVPortalPO slideVPortalPO);
}
