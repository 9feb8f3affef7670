/*
 * Declares the persistence operations for enum definitions. These cover reading enums as
 * CtpEnumBean views or CtpEnumPO entities, saving and updating entities, maintaining their
 * members, adjusting reference counts, and building lookup maps keyed by enum id. The interface
 * fixes only the signatures; the filter keys of the Map-based queries and the meaning of the type
 * strings are left to the implementation.
 */
package com.rentedex.ctp.common.ctpenumnew.dao;

import com.rentedex.ctp.common.ctpenumnew.po.EnumIndex;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumMember;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumPO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface EnumDAO {
	
	
	/**
	 * 查找所有枚举
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumBean> findAll() throws BusinessException;
	/**
	 * 删除或减少枚举的引用次数
	 * @param ids
	 * @throws BusinessException
	 */
	public void updateReference(Collection<Long> ids) throws BusinessException;
	/**
	 * 当个枚举删除和增加引用次数
	 * @param id
	 * @param type
	 * @throws BusinessException
	 */
	public void updateReference(Long id,String type) throws BusinessException;
	
	/**
	 * 根据ID
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	public CtpEnumPO selectById(Long id) throws BusinessException;
	
	/**
	 * 根据ID列表查找枚举
	 * @param idList
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpEnumBean> selectByIds(List<Long> idList) throws BusinessException;
	
	public void delete(Long id) throws BusinessException;
	
	public List<CtpEnumBean> findAllEnumListByAccountId(String type,Long accountId,Long listType) throws BusinessException;
	
	public List<CtpEnumBean> getEnumByParentId(Long enumId) throws BusinessException;
	
	public List<CtpEnumBean> findEnumCategorys(String program,Long listType,Integer category) throws BusinessException;
	
	public List<CtpEnumBean> findEnumList(Map<String,Object> map) throws BusinessException;
	
	public List<CtpEnumBean> findEnumAllList(Map<String,Object> map) throws BusinessException;
	
	/**
	 * saveAllMember, save, update and findByProgramCode declare no BusinessException, unlike the
	 * other methods, so implementations can fail there only with unchecked exceptions.
	 */
	public void saveAllMember(List<CtpEnumMember> list);
	
    public void deleteCtpEnumMemberByEnumId(Long enumId) throws BusinessException;
	
    public List<CtpEnumMember> findAllCtpEnumMember() throws BusinessException;
    
    public void saveCtpEnums(List<CtpEnumPO> list) throws BusinessException;
    
    public void save(CtpEnumPO enumPO);
    
    public void update(CtpEnumPO enumPO);
    
    
    /**
     * Overload of findEnumCategorys that takes several program values at once instead of a single
     * string.
     */
    public List<CtpEnumBean> findEnumCategorys(List<String> program,Long listType,Integer category) throws BusinessException;
	
	/**
	 * findEnumIndexMap, findEnumRelationMap and findEnumMap return maps keyed by enum id. The
	 * relation map holds a mutable ArrayList of Long values for each key.
	 */
	public Map<Long, EnumIndex> findEnumIndexMap(Map<String, Object> conditionMap) throws BusinessException;
	
	public Map<Long, ArrayList<Long>> findEnumRelationMap(Map<String, Object> conditionMap)throws BusinessException;
	
	public List<CtpEnumBean> findByProgramCode(String programCode);
	
	public Map<Long, CtpEnumBean> findEnumMap(Map<String, Object> conditionMap)throws BusinessException;
	
}
