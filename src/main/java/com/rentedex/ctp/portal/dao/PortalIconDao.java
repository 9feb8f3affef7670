/*
 * Declares the persistence operations for PortalIcon records: saving one or many, counting,
 * lookups by id, style, classification, class name and name, plus relabelling by name and deleting
 * by style. In the implementation shown, most lookups keep only rows whose isInuse is 0. Several
 * of them treat an iconType of 5 as "any classification".
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalIcon;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;

public interface PortalIconDao {
    void save(PortalIcon portalIcon);

    List<PortalIcon> getPortalIconListByStyleId(FlipInfo fi, String type, Long styleId) throws BusinessException;

    PortalIcon getPortalIconById(Long id);

    int getIconCount() throws BusinessException;

    /**
     * The implementation fills the given FlipInfo and returns it, and it uses the final String
     * only as a name substring filter.
     */
    FlipInfo getPortalIconList(FlipInfo flipInfo, Integer style, Integer iconType, Long lablesId, String app);

    List<PortalIcon> getPortalIconListByName(FlipInfo fi, String labelName, Integer style, Integer iconType);

    PortalIcon getPortalIconClassName( String className, Integer style);

    List<PortalIcon> getPortalIconClassName( String className);

    void saveAll(List<PortalIcon> portalIconList);

    List<PortalIcon> getAllPortalIconList(Integer style,Integer iconType);

    List<PortalIcon> getPortalIconList(Integer iconType);

    List<PortalIcon> getAll(Integer style);

    void deleteFromPortalIcon(Integer style);

    void updateIconLabel(String lableName, String lableID);

    List<PortalIcon> getAllWithOtherCondition(Integer integer);

    List<PortalIcon> getAllPortalIconList();

    void updateAll(List<PortalIcon> allList);
}
