/*
 * Declares storage operations for portal images: saving one or many, renaming, moving to another
 * category, marking as deleted, paged search and removing preset images. In the implementation
 * shown, rename, move and delete affect only rows with sysinit 0. Deleted images are flagged
 * rather than removed.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalImage;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;

/**
 * 门户图片管理
 */
public interface PortalImageDao {

    /**
     * 保存图片信息
     */
    void save(PortalImage portalImage) throws BusinessException;

    /**
     * 批量保存图片信息
     */
    void saveAll(List<PortalImage> portalImageList) throws BusinessException;

    /**
     * 根据ID重命名
     *
     * @param id
     * @param name
     * @throws BusinessException
     */
    void updateName(String id, String name) throws BusinessException;

    /**
     * 根据分类ID移动图片
     *
     * @param ids
     * @param categoryId
     * @throws BusinessException
     */
    void updateCategory(List<String> ids, String categoryId) throws BusinessException;

    void deleteImages(List<String> ids) throws BusinessException;

    /**
     * Fills and returns the given FlipInfo. A blank categoryId or a null sysinit drops that
     * filter.
     */
    FlipInfo findImages(FlipInfo fi, String categoryId, Integer sysinit) throws BusinessException;

    /**
     * 删除预置图片
     *
     * @throws BusinessException
     */
    void deletePresetImages() throws BusinessException;

}
