package com.rentedex.ctp.common.lbs.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.lbs.po.CmpLBSBase;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;

import java.util.List;
import java.util.Map;

public interface LbsManager {
	/**
	 * 保存传入参数中的对象关系
	 *
	 * @param params 从请求中获取到的所有参数
	 * @return
	 */
	AttendanceListItem transSaveAttendanceInfo(Map<String, Object> params) throws BusinessException;

	/**
	 * 通过主键ID 获取用户数据
	 *
	 * @param id
	 * @return
	 */
	AttendanceListItem getAttendanceInfoById(long id)throws BusinessException;

	/**
	 * 通过主键ID 更改用户数据
	 *
	 * @param params
	 * @return
	 */
	AttendanceListItem modifyAttendanceInfo(Map<String, Object> params) throws BusinessException;

	/**
	 * 通过ID列表删除数据
	 *
	 * @param ids
	 * @return
	 */
	boolean deleteAttendanceInfoByIds(List<String> ids) throws BusinessException;

	/**
	 * 通过ID更改一条数据的状态
	 *
	 * @param id 需要更改的id
	 * @param state 状态值
	 * @return
	 * @throws BusinessException
	 */
	 long updateStateById(long id,int state)throws BusinessException;

	/**
	 * 通过ID 更改数据状态
	 *
	 * @param ids 需要更改的id列表
	 * @param state 状态值
	 * @return
	 * @throws BusinessException
	 */
	 boolean updateStateByIds(List<String> ids,int state)throws BusinessException ;

	 /**
	 * 通过流程主表ID删除记录
	 *
	 * @param masterDataId 主表单据ID
	 * @return
	 */
	boolean deleteAttendanceInfoByMasterDataId(long masterDataId) throws BusinessException;

	/**
	 * 通过流程主表ID及lbsId 值删除不需要的值
	 *
	 * @param masterDataId 主表单据ID
	 * @param lbsIds 需要保留的lbsId 列表
	 * @return
	 */
	 boolean deleteNotInFormData(long masterDataId,List<Long> lbsIds) throws BusinessException;

	/**
	* 通过流程主表ID更改记录中的状态值
	* @param masterDataId 主表单据ID
	* @param state 状态值
	* @return
	*/
	boolean updateStateByMasterDataId(long masterDataId,int state)throws BusinessException ;

	/**
	 * 通过 State 删除DB中的数据
	 * @param state
	 * @return
	 * @throws BusinessException
	 */
	 boolean deleteInfoByState(int state)throws BusinessException;

	 /**
	  * 复制一条LBS记录并保存
	  * @param id
	  * @return
	  * @throws BusinessException
	  */
	 CmpLBSBase lbsBaseCopy(long id,Map<String, Object> params)throws BusinessException;
}
