/*
 * Declares persistence operations for V3XFile records: loading by a single id or an id array,
 * finding a thumbnail by origin image id and exact width and height, matching by file name, and
 * saving, updating and deleting.
 */
package com.rentedex.ctp.common.filemanager.dao;

import com.rentedex.ctp.common.po.filemanager.V3XFile;

import java.util.List;

public interface V3XFileDAO {

    V3XFile get(Long id);

    /**
     * 通过原图ID获取缩略图片
     *
     * @param originImgId 原图id
     * @param width    图片的宽度
     * @param height   图片的高度
     */
    V3XFile getByOriginImgIdAndWH(Long originImgId, Integer width, Integer height);

    void update(V3XFile v3xFile);

    List<V3XFile> get(Long[] ids);

    void save(V3XFile v3xFile);

    void save(List<V3XFile> v3xFiles);

    void delete(Long id);

    List<V3XFile> findByFileName(String fileName);

}
