/*
 * Declares the persistence operations for page layouts, their detail records and their
 * authorization entries, each reporting failure through BusinessException. Callers search layouts
 * with optional filters and paging, look them up by a numeric id passed as a String or by member
 * and account, change their state or default flag in bulk, and replace a layout's authorization
 * list as a whole. PageLayoutDaoImpl in this package implements it over DBAgent.
 */
package com.rentedex.ctp.portal.designer.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.engine.po.PageLayoutAuthPO;
import com.rentedex.ctp.portal.engine.po.PageLayoutDetailPO;
import com.rentedex.ctp.portal.engine.po.PageLayoutPO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface PageLayoutDao {
    /**
     * Returns a raw List whose elements are PageLayoutPO rows matching the optional keys present
     * in params, with fi passed along for paging.
     */
    List getPageLayout(FlipInfo fi, Map<String, Object> params) throws BusinessException;

    void updatePageLayoutState(List<Long> ids, Integer state) throws BusinessException;

    void saveSpacePageLayout(PageLayoutPO pl) throws BusinessException;

    void saveSpacePageLayoutDetail(PageLayoutDetailPO pld) throws BusinessException;

    /**
     * pageId must be a numeric string; the implementation parses it with Long.parseLong, so other
     * text throws NumberFormatException.
     */
    PageLayoutPO getPageLayoutById(String pageId) throws BusinessException;

    PageLayoutDetailPO getPageLayoutDetailByLayoutId(String pageId) throws BusinessException;

    void updateSpacePageLayout(PageLayoutPO pageLayoutPO) throws BusinessException;

    void updateSpacePageLayoutDetail(PageLayoutDetailPO pageLayoutDetailPO) throws BusinessException;
    
    /**
     * 获得默认空间布局
     * @param memberId
     * @param loginAccoundId
     * @return
     * @throws BusinessException
     */
    public PageLayoutPO getPageLayoutById(Long memberId, Long loginAccoundId) throws BusinessException;
    
    /**
     * 保存空间布局授权
     * @param layoutId 布局ID
     * @param authStr  授权对象字符串  类型|ID，以逗号分隔，如 Member|memberId,Department|departmentId
     * @param customStr 自定义标记
     * @throws BusinessException
     */
    public void updatePageLayoutAuth(Long layoutId,String authStr ,String customStr) throws BusinessException;
    
    /**
     * 获取空间布局授权表
     * @param layoutId
     * @throws BusinessException
     */
    public List<PageLayoutAuthPO> getPageLayoutAuth(Long layoutId) throws BusinessException;


    /**
     * 将指定布局设为默认，其余布局设为非默认
     * @param id
     * @throws BusinessException
     */
    void updatePageLayoutAsDefault(Long id) throws BusinessException;
}
