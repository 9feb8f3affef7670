package com.rentedex.ctp.common.idmapper.dao;

import com.rentedex.ctp.common.po.idmapper.CTPGuidMapper;

import java.util.List;

/**
 * Guid Mapper的DAO接口
 */
public interface GuidMapperDao {
	/**
	 * 保存对象
	 * @param pojo
	 */
	public void savePojo(CTPGuidMapper pojo);
	
	/**
	 * 更新对象
	 * @param pojo
	 */
	public void updatePojo(CTPGuidMapper pojo);

	/**
	 * @param pojo
	 */
	public void deletePojo(CTPGuidMapper pojo);

	/**
	 * @param id
	 * @return
	 */
	public CTPGuidMapper getById(long id);

	/**
	 * @param id
	 * @param type
	 * @return
	 */
	public CTPGuidMapper getByLocalId(long id,String type);

	/**
	 * @param guid
	 * @param type
	 * @return
	 */
	public CTPGuidMapper getByGuid(String guid,String type);
	
	/**
	 * All rows for this localId and type. DBGuidMapper.getGuids treats both a null and an empty
	 * result as no match.
	 */
	public List<CTPGuidMapper> getByLocalIds(long id,String type);

	/**
	 * @param guid
	 * @param type
	 * @return
	 */
	public List<CTPGuidMapper> getByGuids(String guid,String type);
	
	/**
	 * @param type
	 * @return
	 */
	public List<CTPGuidMapper> findByType(String type);
	
	/**
	 * 查询是否已经映射过相同数据
	 * @param id
	 * @param guid
	 * @param type
	 * @return
	 */
	public CTPGuidMapper getByLocalGuid(long id,String guid,String type);
	
	/**
	 * 保存全部相关数据
	 * @param list
	 */
	public void saveAllGuidMapper(List<CTPGuidMapper> list);
	
	/**
	 * 忽略类型参数通过LocalId查询
	 * @param localId
	 * @return
	 */
	public List<CTPGuidMapper> getByLocalIdWithoutType(long localId);
	
	/**
	 * 忽略类型参数通过Guid查询
	 * @param guid
	 * @return
	 */
	public List<CTPGuidMapper> getByGuidWithoutType(String guid);
}
