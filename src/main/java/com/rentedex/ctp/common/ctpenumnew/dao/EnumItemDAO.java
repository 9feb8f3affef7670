/*
 * Declares the persistence operations for enum items. These cover loading all items or items by
 * id, enum or parent, saving and deleting them, adjusting their reference values, and building
 * id-keyed index and parent-child relation maps. Tree queries come in several shapes: lists of
 * item objects, bare id lists, or maps from a parent id to its child ids.
 */
package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.ctpenumnew.po.EnumItemIndex;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItemPO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface EnumItemDAO {

	/**
	 * 缓存刷新方法，查询所有的枚举项
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumItem> findAll() throws BusinessException;
	/**
	 * 根据父节点ID查找孩子
	 * @param parentIds
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumItem> findChildByRoot(List<Long> parentIds) throws BusinessException;
	/**
	 * 根据ID，查找所有的孩子
	 * @param parentIds
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumItem> findChildByParentIds(List<Long> parentIds) throws BusinessException;
	/**
	 * 根据ID，查找直接孩子
	 * @param Id
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumItem> findChildByParentId(Long Id) throws BusinessException;
	/**
	 * 数据清理使用，引用次数，清零
	 * @param enumItemId
	 * @throws BusinessException
	 */
	public void updateRefValue(Long enumItemId) throws BusinessException;
	/**
	 * 将引用次数，减去指定的次数
	 * @param enumItemId
	 * @param value
	 * @throws BusinessException
	 */
	public void updateRefValue(Long enumItemId,String value) throws BusinessException;
	
	/**
	 * Third updateRefValue overload, which acts on a whole collection of item ids instead of one.
	 */
	public void updateRefValue(Collection<Long> ids) throws BusinessException;
	
	public void deleteByEnumId(Long childEnumId) throws BusinessException;
	
	public CtpEnumItem findById(Long id) throws BusinessException;

	public List<CtpEnumItem> findByIds(Collection<Long> ids) throws BusinessException;
	
	public List<CtpEnumItem> findByEnumId(Long childId) throws BusinessException;
	
	public List<CtpEnumItem> findAllBySort() throws BusinessException;
	
	/**
	 * 保存和更新枚举项
	 * @throws BusinessException
	 */
	public void saveOrUpdate(CtpEnumItemPO item) throws BusinessException;
	
	/**
	 * Takes a primitive long, so a null Long passed by a caller is unboxed and throws
	 * NullPointerException before the call is made.
	 */
	public void delete(long id) throws BusinessException;
	


	/**
	 * 获得枚举最大深度
	 * @return
	 * @throws BusinessException
	 */
	public List<Object> findAllMaxDepth()
			throws BusinessException;
	
	public List<CtpEnumItem> findEnumItemByName(String name, Long enumId,
			Long currAccountId, String currUserName, Long sortId) throws BusinessException;

	
	/**
	 * accountId is a String here, while findEnumItemByName and findEnumItemByNames take it as a
	 * Long.
	 */
	public List<CtpEnumItem> findCurrOrgEnumItemByCode(Long enumId, String accountId,
			Long sortId) throws BusinessException;
	
	public void saveCtpEnumItems(List<CtpEnumItemPO> poList) throws BusinessException;
	
	/**
	 * Returns a single item rather than a list, and declares no BusinessException.
	 */
	public CtpEnumItem findEnumItemByNames(List<String> names, Long enumId,Long accountId,String programCode,Long id);

	/**
	 * 枚举项的索引
	 * @return
	 * @throws BusinessException
	 */
	public Map<Long, EnumItemIndex> findEnumItemIndexMap() throws BusinessException;
	
	/**
	 * 枚举项上下级关系
	 * @return
	 * @throws BusinessException
	 */
	public Map<Long, ArrayList<Long>> findEnumItemRelationMap()throws BusinessException;
	
	public ArrayList<Long> findChildListByParentId(Long parentId) throws BusinessException;

	/**
	 * Shares its name with the single-id overload below, which returns one list. This form returns
	 * the whole relation map.
	 */
	public Map<Long, ArrayList<Long>> findEnumAndItemChildsRelationMap()throws BusinessException;

	public Map<Long, ArrayList<Long>> findEnumAndItemChildrenRelationMap(Collection<Long> topEnumIds)throws BusinessException;
	
	public ArrayList<Long> findEnumAndItemChildsRelationMap(Long topEnumId)throws BusinessException;
	
	/**
	 * hasContaintIfUse and the two hasContaintValue overloads answer existence checks with a
	 * boolean. The second overload accepts several enum ids at once.
	 */
	public boolean hasContaintIfUse(Long refValue)throws BusinessException;
	
	public List<CtpEnumItem> findContaintValue(Long id, String value, int max)throws BusinessException;
	
	public boolean hasContaintValue(Long refValue,Long parentId,String modeflag)throws BusinessException;
	
	public boolean hasContaintValue(List<Long> enumIds,Long parentId,String modeflag)throws BusinessException;
	public List<CtpEnumItem> findEnumItemList(Map<String, Object> conditionMap)throws BusinessException;
	
	/**
	 * Unlike the relation maps, each key here maps to a single Long rather than a list.
	 */
	public Map<Long, Long> findAllIdAndParentIdMap()throws BusinessException;

}
