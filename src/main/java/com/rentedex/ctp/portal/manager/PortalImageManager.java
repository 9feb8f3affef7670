package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalImage;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;

/**
 * 门户图片库（PortalImage）的读写，PortalManagerImpl 经它调用；由 PortalImageDaoImpl 实现。
 */
public interface PortalImageManager {

    void saveAll(List<PortalImage> portalImageList) throws BusinessException;

    void updateName(String id, String name) throws BusinessException;

    void updateCategory(List<String> ids, String categoryId) throws BusinessException;

    void deleteImages(List<String> ids) throws BusinessException;

    FlipInfo findImages(FlipInfo fi, String categoryId, Integer sysinit) throws BusinessException;
}
