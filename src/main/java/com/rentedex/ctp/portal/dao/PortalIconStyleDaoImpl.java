/*
 * Hands icon style storage straight to DBAgent. save inserts or updates, getAll returns every
 * style with no filter or order, and lookup by id loads by primary key.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.portal.po.PortalIconStyle;
import com.rentedex.ctp.util.DBAgent;

import java.util.List;

@SuppressWarnings("unchecked")
public class PortalIconStyleDaoImpl implements PortalIconStyleDao {

    /**
     * @see PortalIconStyleDao#save
     */
    @Override
    public void save(PortalIconStyle portalIconStyle) {
        DBAgent.saveOrUpdate(portalIconStyle);
    }


    /**
     * @see PortalIconStyleDao#getAll
     */
    @Override
    public List<PortalIconStyle> getAll() {
        String hql = "from PortalIconStyle";
        return DBAgent.find(hql);
    }


    /**
     * @see PortalIconStyleDao#getPortalIconStyleById
     */
    @Override
    public PortalIconStyle getPortalIconStyleById(Long id) {
        // Loads by primary key rather than by query, so no isInuse-style filter applies.
        return DBAgent.get(PortalIconStyle.class, id);
    }
}
