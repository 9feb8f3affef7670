package com.rentedex.ctp.common.office.trans;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Date;

/**
 * 转换管理器
 */
public interface OfficeTransformable {
	
	/**
	 * 生成
	 * 
	 * @param fileId
	 * @param v3xFileCreateDate
	 * @param isImmediately	是否立即执行
	 */
	void generate(long fileId, Date v3xFileCreateDate, boolean isImmediately);
	
	/**
	 * 设置过期时间
	 * 
	 * @param id
	 */
	void visit(long id);
	
	/**
	 * 清理
	 */
	void clean();
	
	/**
	 * 清理
	 */
	void clean(long id, String date);
	
	/**
	 * 清理
	 */
	boolean cleanPrintCache(long id, String date);
	
	/**
	 * 是否存在(包含setPrintTrace 和html缓存)
	 * @param id
	 * @return
	 * @throws BusinessException 
	 */
	boolean isExistAnyoneCache(long id, String date) throws BusinessException;
	
	/**
	 * 是否存在(和print 转换操作有关)
	 * @param id
	 * @return
	 * @throws BusinessException 
	 */
	boolean isExistPrintCache(long id, String date) throws BusinessException;
	
	/**
	 * 是否存在
	 * @param id
	 * @return
	 * @throws BusinessException 
	 */
	boolean isExist(long id, String date) throws BusinessException;
	
	
	/**
	 * 是否存在
	 * @param id
	 * @return
	 * @throws BusinessException 
	 */
	boolean isExist(long id, String date,String cacheDir) throws BusinessException;


	
	/**
	 * 是否能服务(判断依据：永中转换组件是否有可用的转换实例？)
	 * @return
	 */
	boolean canService();
	
	/**
	 * Office文档转PDF
	 * @param fileId
	 */
   	String document2Pdf(long fileId, long v3xFileCreateDate) throws BusinessException;
}
