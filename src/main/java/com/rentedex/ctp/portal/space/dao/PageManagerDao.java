/*
 * Data access contract for portal pages (PortalSpacePage) and the portlets placed on them
 * (PortalPagePortlet): paged page searches, bulk reads, single-row save, update and delete, child
 * portlet lookup, and a check for whether a page is referenced.
 */
package com.rentedex.ctp.portal.space.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface PageManagerDao {

    public FlipInfo selectSpacePage(FlipInfo fi, Map params);
    
    public FlipInfo selectDefaultSpacePage(FlipInfo fi, Map params);

    public List<PortalSpacePage> selectAllPage();
    
    public List<PortalPagePortlet> selectAllPagePortlet();
    
    public void updatePage(PortalSpacePage page);
    
    public void deletePagePortlet(long id);
    
    public void deletePage(PortalSpacePage page);
    
    public void savePagePortlet(PortalPagePortlet portalPagePortlet);

    public void updatePagePortlet(PortalPagePortlet pagePortlet);
    
    public void savePage(PortalSpacePage page);
    
    public List<PortalPagePortlet> selectChildrenPortlet(Long parentId);
    
	/**
	 * In the implementation, true when some page with pageType 2 has this page as its parent.
	 */
	public boolean transIsReferenced(long pageId) throws BusinessException;
}
