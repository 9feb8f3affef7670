/*
 * Declares the persistence contract for PortalSet portals. It covers saving and updating single or
 * listed sets, logical deletion by id, deletion by parent, and searches that take and return
 * FlipInfo with a raw parameter Map. It also covers lookups by account, domain, user, member and
 * parent, the PortalRelationShip that links a space to a portal, and saving PortalSetSecurity
 * entries. Every method except getAccountDefaultSet and deletePortalSetByParentId declares
 * BusinessException.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalRelationShip;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSetSecurity;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface PortalSetDao {
    /**
     * 保存操作接口
     * @param portalSet
     * @throws BusinessException
     */
    public void save(PortalSet portalSet) throws BusinessException;
    
    /**
     * The parameter Map is raw, so its key and value types are not checked at compile time.
     */
    public FlipInfo findPortals(FlipInfo fi, Map params) throws BusinessException;
    
    public List<PortalSet> findAllPortals(Long accountId) throws BusinessException;
    /**
     * 根据Id得到对应的门户对象
     * @param Id
     * @return PortalSet
     * @throws BusinessException
     */
    public PortalSet getPortalById(Long Id) throws BusinessException;

    /**
     * 得到排序参数
     * @return
     * @throws BusinessException
     */
    public Integer getMaxSort(Integer maxsort) throws BusinessException;

    /**
     * 根据门户ID逻辑删除模板
     * @param Id
     * @throws BusinessException
     */
    public void deletePortalSet(Long Id) throws BusinessException;
    
    /**
     * 根据空间ID查询出关联关系
     * @param spaceId
     * @return
     * @throws BusinessException
     */
    public PortalRelationShip getPortalRelationShipBySpaceId(Long spaceId) throws BusinessException;
    
    /**
     * Inserting and updating a relationship are separate calls, so a caller must know whether the
     * link already exists, for example from getPortalRelationShipBySpaceId.
     */
    public void savePortalRelationShip(PortalRelationShip portalRelationShip)  throws BusinessException;
    
    public void updatePortalRelationShip(PortalRelationShip portalRelationShip)  throws BusinessException;
    
    
    public void savePortalSetSecurity(PortalSetSecurity security) throws BusinessException;
    
    
    /**
     * ownerId is a String here, while the other methods take their ids as Long.
     */
    public boolean existsSameName(String name,String  ownerId)  throws BusinessException;
    
    public void update(PortalSet portalSet) throws BusinessException;
    
    public List<PortalSet> getPortalSets(User user,String domainId,List<Long> memberIds) throws BusinessException;
    
    public List<PortalSet> getAllPortalSets() throws BusinessException;
    
    public List<PortalSet> getPortalSetsByAccountId(Long accountId) throws BusinessException;
    
    /**
     * The return type is a primitive int, so an implementation must return a number even when
     * nothing matches, while type is a boxed Integer that may be null.
     */
    public int getPortalSetCountByOptions(Integer type)throws BusinessException;
    
    public FlipInfo findPortalByUser(FlipInfo fi, Map param)throws BusinessException;
    
    public boolean canManagerPortal(Long portalId,Long memberId,Long accountId)throws BusinessException;
    
    /**
     * Declares no checked exception, unlike the other methods here, so implementations cannot
     * throw BusinessException from it.
     */
    public PortalSet getAccountDefaultSet(Long accountId);
    
    public List<PortalSet> getPortalsForNav(List<Long> accountIds)throws BusinessException;
    
    public List<PortalSet> getPortalSetByDomainIds(List<Long> domainIds)throws BusinessException;
    
    public List<PortalSet> getGroupAndUnitPortalNoMaster(Long groupId,Long unitId,List<Long> memberIds) throws BusinessException;

    /**
     * 根据domainId查询是否存在管理员类型中的门户
     * @param domainId
     * @param type
     * @return
     * @throws BusinessException
     */
    public boolean haveManagementPortal(Long domainId,int type)throws BusinessException;
    
    public void updateAll(List<PortalSet> portalSets) throws BusinessException;
    
    /**
     * 根据parentId查询对应的模板页
     * @return List<PortalSet>
     * @throws BusinessException
     */
    public List<PortalSet> getPortalSetsByParentId(Long parentId) throws BusinessException;
    
    /**
     * 根据parentId删除模板页
     * @param parentId
     */
    public void deletePortalSetByParentId(long parentId);
    
    
     /**
      * 获得当前人员对应的空间绑定的门户
      * @param memberId 人员的id
      * @return
     * @throws BusinessException 
      */
    public List<PortalSet>  findPortalByMemberId(Long memberId,Integer type,Long accountId) throws BusinessException;

	
}
