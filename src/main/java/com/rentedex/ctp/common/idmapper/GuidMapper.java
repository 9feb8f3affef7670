package com.rentedex.ctp.common.idmapper;

import com.rentedex.ctp.common.po.idmapper.CTPGuidMapper;

import java.util.List;
import java.util.Map;

/**
 * Guid Map 功能，本类管理系统内id和外部id的关系，外部id使用guid。
 * 此处约定，外部库id为String，使用<tt>guid</tt>、<tt>externalId</tt>等变量存储
 * 内部id为long，使用<tt>id</tt>等命名
 */
public interface GuidMapper {
	
	/**
	 * 使用id获得guid
	 * @param id 系统内id
	 * @param type 对象的类型
	 * @return 外部id，其本质为String
	 */
	public String getGuid(long id,String type);
	
	/**
	 * 使用guid获得id
	 * @param guid 外部id
	 * @param type 对象的类型
	 * @return 系统内id
	 */
	public long getLocalId(String guid,String type);

	/**
	 * 通过本地id获得所有符合类型的guid列表
	 * @param id
	 * @param type
	 * @return
	 */
	public List<String> getGuids(long id,String type);
	
	/**
	 * 通过guid获得所有符合类型的localid列表
	 * @param guid
	 * @param type
	 * @return
	 */
	public List<Long> getLocalIds(String guid,String type);
	
	
	/**
	 * 获得对象类型中的所有映射关系，返回long类型id为key，guid为value的Map结构
	 * @param type 对象的类型
	 * @return 所有映射关系如果无，则为空Map，不返回null
	 */
	public Map<Long,String> getAll(String type);
	
	/**
	 * 获得对象类型中的所有映射关系，返回guid为key，id为value的Map结构
	 * @param type 对象的类型
	 * @return 所有映射关系 key为guid value为long类型的id。如只无GuidMapper Map中不会有任何数据
	 */
	public Map<String,Long> getAllGuid(String type);
	
	/**
	 * 获得整个对象的映射关系，返回的每一个map对象中只有一个entry，其结构为Long(localid)-String(guid)
	 * @param type
	 * @return
	 */
	public List<Map<Long,String>> getAllList(String type);
	
	/**
	 * 获得整个对象的映射关系，返回的每一个map对象中只有一个entry，其结构为String(guid)-Long(localid)
	 * @param type
	 * @return
	 */
	public List<Map<String,Long> >getAllGuidList(String type);
	
	/**
	 * 系统内对象创建映射，如映射已存在则不做处理。
	 * @param id 本地id
	 * @param guid 要映射的guid
	 * @param type 映射的对象类型
	 * @throws MapperException 如果guid或type为空，则报错
	 */
	public void map(long id , String guid,String type)throws MapperException;

	/**
	 * 刷新已存在映射的更新时间（更新guid请参见<tt>updateGuid()</tt>方法）
	 * @param id 本地id
	 * @param guid 要映射的guid
	 * @param type 映射的对象类型
	 * @throws MapperException
	 */
	public void update(long id , String guid,String type)throws MapperException;
	
	/**
	 * 单单更新guid值，结构为根据本地id更新全局id;updatetime也会更新
	 * @param id 本地id
	 * @param guid 对应本地id的新guid
	 * @param type 映射的对象类型
	 * @throws MapperException
	 */
	public void updateGuid(long id , String guid,String type)throws MapperException;
	
	
	/**
	 * 清空系统内对象映射
	 * @param id 本地id
	 * @param guid 本地id对应的guid
	 * @param type 映射的对象类型
	 * @throws MapperException 如果映射关系不存在，则无操作，不报错
	 */
	public void remove(long id,String guid,String type)throws MapperException;
	
	/**
	 * 通过guid删除映射关系
	 * @param guid
	 * @param type
	 * @throws MapperException
	 */
	public void removeByGuid(String guid,String type)throws MapperException;
	
	
	/**
	 * 保存列表
	 * @param list
	 */
	public void saveAll(List<CTPGuidMapper> list) throws MapperException;
	
	/***
	 * 忽略类型通过关联数据ID和GUID删除关联对象
	 * @param localId
	 * @param guid
	 * @throws MapperException
	 */
	public void removeByLocalIdAndGuid(long localId,String guid) throws MapperException;
}
