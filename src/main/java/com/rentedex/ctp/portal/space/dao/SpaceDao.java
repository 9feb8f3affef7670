/*
 * Declares the data operations on portal spaces: single lookups by code, id or type, paged and
 * filtered searches, duplicate-name checks, state changes by parent, counts, and lists of spaces
 * reachable for a member, department or account. Several lookups take the member's post ids,
 * department ids or account ids alongside the account id. Most methods declare BusinessException.
 */
package com.rentedex.ctp.portal.space.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceMenu;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface SpaceDao {

    public PortalSpaceFix selectSpaceFix(String code);

    /**
     * Returns raw maps instead of PortalSpaceFix entities, with paging state carried in the
     * FlipInfo.
     */
    @SuppressWarnings("rawtypes")
    public List<Map> selectSpace(FlipInfo fi, Map params) throws BusinessException;

    public List<PortalSpaceFix> getSpaceByPrames(Map<String, String> params, List<Long> memberPostIds)
            throws BusinessException;

    /**
     * Also returns an untyped Map instead of an entity.
     */
    public Map selectSpaceById(long id);

    /**
     * Takes the candidate name, an id and a parent id; checkDuplicateNameByType adds a list of
     * type codes to narrow the check.
     */
    public boolean checkDuplicateName(String name, Long id, Long parentId);

    public boolean checkDuplicateNameByType(String name, Long id, Long parentId, List<Integer> types);

    public PortalSpaceFix getSpaceFixById(Long id);

    public List<PortalSpaceFix> getSpacesByParentId(Long parentId) throws BusinessException;

    public void updateSpaceStateByParentId(Long parentId, Integer state) throws BusinessException;

    public List<PortalSpaceFix> selectAllPageFix() throws BusinessException;

    public List<PortalSpaceMenu> selectAllPortalSpaceMenu() throws BusinessException;

    public List<PortalSpaceFix> getMobileSpace(Long accountId, List<Long> memberPostIds) throws BusinessException;

    /**
     * Receives the member both as an object and through separate lists of post, department and
     * account ids, plus a free-form spaceInfo string.
     */
    public List<PortalSpaceFix> getAccessSpace(Long accountId, V3xOrgMember member, Long id,
            List<Long> memberPostIds, String spaceInfo, List<Long> departmentIds, List<Long> accountIds)
            throws BusinessException;

    public int getSpaceFixCountByOptions(boolean state) throws BusinessException;

    /**
     * state is a String here, while getSpaceFixCountByOptions and getSpaceForNav take it as a
     * boolean.
     */
    public List<PortalSpaceFix> getSpaceFixForVjoin(Long accountId, String state, boolean pcOpen);

    public List<PortalSpaceFix> getMobileSpace4Admin(Long accountId, String keyword, String spaceTypeStr);

    public List<PortalSpaceFix> getSpaceForNav(Long accountId, boolean state, int spaceType,
            List<Long> accountIdsByUserId) throws BusinessException;

    public PortalSpaceFix getSpaceByType(int spaceType, long accountId) throws BusinessException;

    /**
     * The second overload adds a sectionId to the account check.
     */
    public boolean haveManagementSpace(Long accountId) throws BusinessException;

    public boolean haveManagementSpace(Long accountId, String sectionId) throws BusinessException;

    @SuppressWarnings("rawtypes")
    public List<Map> getAccessSpaceForFrontCustom(Long accountId, Long userLoginAccount, Long loginName,
            String name, String code, String sectionId) throws BusinessException;

    public List<PortalSpaceFix> getDepartmentSpaces(boolean state, List<Long> departmentIds, Long accountId)
            throws BusinessException;

    /**
     * 批量删除空间
     *
     * @param spaceToDelete
     * @throws BusinessException
     */
    public void batchDeleteSpace(List<PortalSpaceFix> spaceToDelete) throws BusinessException;

    /**
     * 获取手机自定义空间数量
     *
     * @return
     */
    public int getMobileCustomSpaceCount() throws BusinessException;
}
