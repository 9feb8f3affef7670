package com.rentedex.ctp.portal.space.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * DAO for space pages and the portlets on them. Pages with pageType 2 point at another page
 * through parentId; the listing queries leave them out and transIsReferenced counts them.
 */
public interface PageManagerDao {

    /**
     * 查询空间页面
     * @param fi
     * @param params
     * @return
     */
    FlipInfo selectSpacePage(FlipInfo fi, Map params);

    /**
     * Unlike selectSpacePage this is not limited to a list of paths, and it orders by "sort" when
     * the caller has set no sort field.
     */
    FlipInfo selectDefaultSpacePage(FlipInfo fi,Map params);

    List<PortalSpacePage> selectAllPage();

    List<PortalPagePortlet> selectAllPagePortlet();

    /**
     *
     * @param page
     */
    void updatePage(PortalSpacePage page);

    /**
     *
     * @param portletId
     */
    void deletePagePortlet(long portletId);

    /**
     *
     * @param page
     */
    void deletePage(PortalSpacePage page);

    /**
     *
     * @param pagePortlet
     */
    public void savePagePortlet(PortalPagePortlet pagePortlet);

    /**
     *
     * @param pagePortlet
     */
    public void updatePagePortlet(PortalPagePortlet pagePortlet);

    /**
     *
     * @param page
     */
    public void savePage(PortalSpacePage page);

    /**
     *
     * @param parentId
     */
    public List<PortalPagePortlet> selectChildrenPortlet(Long parentId);

    /**
     * 转移页面是否已经被引用
     * @param pageId
     * @return true:已经引用;false:没有
     * @throws BusinessException
     */
    public boolean transIsReferenced(long pageId)throws BusinessException;

    /**
     * The whole list is saved in one DBAgent.saveAll call.
     */
    public void savePagePortlets(List<PortalPagePortlet> entities) throws BusinessException;

    /**
     * 根据path取得页面
     * @param pagePath
     * @return
     * @throws BusinessException
     */
    public PortalSpacePage selectSpacePageByPath(String pagePath) throws BusinessException;

    /**
     * 根据pageDecoration查询页面列表
     * @param code
     * @return
     * @throws BusinessException
     */
    public List<PortalSpacePage> selectSpacePageListByDecorationCode(String code) throws BusinessException;
}
