package com.rentedex.ctp.common.lbs.dao;

import com.rentedex.ctp.common.lbs.po.CmpLBSBase;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * LBS数据访问层接口
 */
public interface CmpLBSBaseDao {

	/**
	 * 根据对象主键查找LBSBase对象
	 * @param LBSId
	 * @return
	 */
	CmpLBSBase getCmpLBSBaseById(long LBSId);

	/**
	 * 保存或修改LBSBase对象  存在则更新 不存在则新建
	 * @param cmpLBSBase
	 * @return
	 */
	long saveCmpLBSBase(CmpLBSBase cmpLBSBase);

	/**
	 * 根据主键删除LBSBase对象
	 * @param id
	 * @return
	 */
	int deleteCmpLBSBase(long id);

	int deleteCmpLBSBases(List<Long> ids);

	/**
	 * 删除单据字段改变后的其他多余信息
	 *
	 * @param formDataId 单据数据ID
	 * @param notIn 需要保留数据的lbsID
	 * @return
	 */
	int deleteCmpLbsBases(long formDataId,List<Long> notIn);

	/**
	 * 通过id和状态值改变一条记录状态
	 *
	 * @param lbsId
	 * @param state 记录有效性状态值
	 * @return 是否成功
	 */
	boolean updateCmpLBSBase(long lbsId, int state);

	/**
	 * 通过ids更改状态
	 * @param lbsIds ID列表
	 * @param state 记录有效性状态值
	 * @return 是否成功
	 */
	boolean updateCmpLbsByIds(List<Long> lbsIds,int state) ;

	/**
	 * 分页查询LBS记录
	 * @param map 传入的参数
	 * <li>userId 当前登录人ID</li>
	 * <li>category 类别值</li>
	 * <li>startTime 开始时间</li>
	 * <li>endTime 结束时间</li>
	 * @param fp
	 * @return
	 */
	List<CmpLBSBase> getListCmpLBSBase(Map<String, Object> map, FlipInfo fp);

	/**
	 * 通过流程主表数据ID 删除流程中的信息
	 *
	 * @param masterDataId 主表单据ID
	 * @return
	 */
	boolean deleteInfoByMasterDataId(long masterDataId);

	/**
	 * 通过流程主表数据ID 获取流程中的信息
	 * @param masterDataId
	 * @return
	 */
	List<CmpLBSBase> getInfoByMasterDataId(long masterDataId);
	/**
	 * 通过流程主表数据ID 改变记录中的状态值
	 *
	 * @param masterDataId 主表单据ID
	 * @param state 记录有效性状态值
	 * @return
	 */
	boolean updateStateByMasterDataId(long masterDataId,int state);

	/**
	 * 通过状态值删除记录
	 *
	 * @param state 记录有效性状态值
	 * @return
	 */
	boolean deleteInfoByState(int state);


}
