package com.rentedex.ctp.common.content.affair;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.content.affair.constants.SubStateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Contract for storing, changing, deleting and querying CtpAffair records. Methods that declare no
 * BusinessException can report failure only through unchecked exceptions.
 */
public interface AffairManager {

    /**
		 * 保存一个affair
		 * 
		 * @param affair
		 * @throws BusinessException
		 */
	public void save(CtpAffair affair) throws BusinessException;

	/**
	 * 保存list<affair>
	 * 
	 * @param affairs
	 * @throws BusinessException
	 */
	public void saveAffairs(List<CtpAffair> affairs) throws BusinessException;

	/**
	 * 根据指定的id得到一个affair对象
	 * 
	 * @param id
	 * @return 返回一个affair对象
	 * @throws BusinessException
	 */
	public CtpAffair get(Long id) throws BusinessException;

	/**
	 * Returns one affair for objectId. getEdocSenderAffair and getSenderAffairByHis take the same
	 * argument and return type.
	 */
	public CtpAffair getSenderAffair(Long objectId) throws BusinessException;

	/**
	 * 根据subObjectid删除一个affair对象
	 * 
	 * @param app
	 * @param subObjectId
	 * @throws BusinessException
	 */
	public void deleteBySubObject(ApplicationCategoryEnum app, Long subObjectId) throws BusinessException;

	/**
	 * 物理删除（知识中心，协同，表单模板等等） 根据objectId删除所有的affair
	 * 
	 * @param app
	 * @param objectId
	 */
	public void deleteByAppAndObjectId(ApplicationCategoryEnum app, Long objectId) throws BusinessException;

	/**
	 * 根据objectId和memberId删除affair
	 */
	public void deleteByObjectIdAndMemberId(Long objectId, Long memberId) throws BusinessException;

	/**
	 * 删除单个的affair
	 * 
	 * @param affairId
	 * @throws BusinessException
	 */
	public void delete(Long affairId) throws BusinessException;

	/**
	 * 根据ID物理删除affair
	 * 
	 * @param id
	 * @throws BusinessException
	 */
	public void deletePhysicalById(Long id) throws BusinessException;

	/**
	 * 根据objectid物理删除affair
	 * 
	 * @param id
	 * @throws BusinessException
	 */
	public void deletePhysicalByObjectId(Long id) throws BusinessException;

	/**
	 * No application category is passed. Use deletePhysicalByAppAndObjectIdAndMemberId when one is
	 * needed.
	 */
	public void deletePhysicalByObjectIdAndMemberId(Long objectId, Long userId) throws BusinessException;

	/**
	 * 根据app、objectId和userId物理删除affair
	 * 
	 * @param app
	 * @param objectId
	 * @param userId
	 * @throws BusinessException
	 */
	public void deletePhysicalByAppAndObjectIdAndMemberId(ApplicationCategoryEnum app, Long objectId, Long userId)
			throws BusinessException;

	/**
	 * 更新一个affair
	 * 
	 * @param affair
	 * @throws BusinessException
	 */
	public void updateAffair(CtpAffair affair) throws BusinessException;

	/**
	 * 更新多个affair
	 * 
	 * @param affairs
	 * @throws BusinessException
	 */
	public void updateAffairs(List<CtpAffair> affairs) throws BusinessException;

	/**
	 * 更新affairId对应的Affair到待发，并设置完成日期
	 * 
	 * @param affairId
	 * @throws BusinessException
	 */
	public void updateAffairsStateAndUpdateDate(Long affairId) throws BusinessException;

	/**
	 * 更新一个affair
	 * 
	 * @param affairId
	 * @param params
	 * @throws BusinessException
	 */
	public void update(Long affairId, Map<String, Object> params) throws BusinessException;

	/**
	 * 
	 * 更新一批数据的所有字段的值
	 * 
	 * @param fields
	 * @param values
	 * @throws BusinessException
	 */
	public void update(Map<String, Object> fields, Object[][] values) throws BusinessException;
	
	/**
	 * 根据条件得到列表
	 * 
	 * @param conditions
	 *            所有Affair属性及其值的map,以_dt结尾属性表示这是一个日期字段，而以_flag结尾的表示这是一个bw字段，_lv表示like的字段
	 * @return 返回一个list
	 * @throws BusinessException
	 */
	public List<CtpAffair> getByConditions(Map conditions) throws BusinessException;

	/**
	 * 根据条件分页得到列表
	 * 
	 * @param conditions
	 *            所有Affair属性及其值的map,以_dt结尾属性表示这是一个日期字段，而以_flag结尾的表示这是一个bw字段，_lv表示like的字段
	 * @return 返回一个list
	 * @throws BusinessException
	 */
	public List<CtpAffair> getByConditionsPagination(FlipInfo flipInfo, Map conditions) throws BusinessException;

	/**
	 * 
	 * 得到所有的affair，不考虑任何条件
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpAffair> getAffairsAll() throws BusinessException;

	/**
	 * 得到某一WorkFlowRelatedModuleInfo的所有affair，不考虑delete_flag和全部事项可见性
	 * 
	 * @param app
	 * @param objectId
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpAffair> getAffairsByAppAndObjectId(ApplicationCategoryEnum app, long objectId)
			throws BusinessException;

	/**
	 * @param app
	 * @param objectId
	 * @return
	 * @throws BusinessException
	 * @Description 得到某一WorkFlowRelatedModuleInfo的所有affair,不考虑delete_flag,不考虑全部事项可见性
	 */
	public List<CtpAffair> getAffairsByAppAndObjectIdHis(ApplicationCategoryEnum app, long objectId)
			throws BusinessException;

	public List<CtpAffair> getAffairsByObjectIdAndUserId(ApplicationCategoryEnum app, Long objectId, Long userId)
			throws BusinessException;

	public List<CtpAffair> getAffairsByObjectIdAndSubObjectIdAndUserId(ApplicationCategoryEnum app, Long objectId,
			Long subObjectId, Long userId) throws BusinessException;

	/**
	 * Takes one StateEnum, while getAffairsByObjectIdAndStates takes raw Integer state codes.
	 */
	public List<CtpAffair> getAffairsByObjectIdAndState(Long objectId, StateEnum state) throws BusinessException;

	public List<CtpAffair> getAffairsByObjectIdAndStates(Long objectId, List<Integer> states) throws BusinessException;

	/**
	 * senderId is an int, unlike the Long member ids elsewhere, and objectId is a primitive long,
	 * so neither can be null.
	 */
	public CtpAffair getWaitSendAffairByObjectIdAndState(ApplicationCategoryEnum app, long objectId, int senderId)
			throws BusinessException;

	public List<CtpAffair> getAffairsByObjectIdAndActivityId(ApplicationCategoryEnum app, Long objectId,
			Long activityId) throws BusinessException;

	public CtpAffair getAffairBySubObjectId(Long subObjectId) throws BusinessException;

	public List<CtpAffair> getAvailabilityAffairsByAppAndObjectId(ApplicationCategoryEnum form, Long formRecordId)
			throws BusinessException;

	public List<CtpAffair> getAvailabilityTrackingAffairsBySummaryId(Long summaryId) throws BusinessException;

	public Date getMinStartTimePending(Long summaryId) throws BusinessException;

	/**
	 * Overloaded with findPageCriteria(DetachedCriteria), which takes no FlipInfo for paging.
	 */
	public List<CtpAffair> findPageCriteria(DetachedCriteria criteria,FlipInfo flipInfo)throws BusinessException;

	public List<CtpAffair> getPendingAffairListByObject(Long objectId) throws BusinessException;

	public List<CtpAffair> getTrackingAndPendingAffairBySummaryId(Long summaryId, Integer trackType)
			throws BusinessException;

	public List<CtpAffair> findPageCriteria(DetachedCriteria criteria) throws BusinessException;

    
    /**
     * 根据监控的业务配置，获取查到当前访问人所关注的流程上的所有人员
     * @param objectId
     * @param nodeIds
     * @return
     */
	public int getTrackCount4BizConfig(Long objectId, List<Long> nodeIds);

    /**
     * 查询列表通过发起人，根据
     * @param condition
     * @param isCalPager
     * @param flipInfo
     * @return
     */
	public Object getAffairListBySender(Long userId, String app, AffairCondition condition, boolean isCalPager, FlipInfo flipInfo,
			List<Integer> orders, String... states);
    
    /**
     * 取消流程，批量更新状态为取消，且设置为已读
     * @param summaryId
     * @throws BusinessException
     */
	public void cancelWorkflow(long summaryId) throws BusinessException;
    
    /**
     * 根据特定条件更新待办和已办affair状态
     * @param state
     * @param subState
     * @param objectId
     * @param subObjectIds
     * @throws BusinessException 
    */
	public void updatePendingAndDoneAffairsByObjectIdAndSubObjectIds(StateEnum state, SubStateEnum subState,
			Long objectId, List<Long> subObjectIds) throws BusinessException;
	
	 
	/**
	 * Declares no BusinessException, unlike cancelWorkflow and most other methods here.
	 */
	public void updateFinishFlag(Long summaryId);

	/**
	 * 表单修改节点权限时处理affair
	 * @param activityId 节点权限ID
	 * @param affairIds 待添加或待删除的affairId
	 * @param state 待添加的affair的state，节点原来的state
	 * @param isPassOrDel true-通过，false-删除
	 */
	public void updateAffairByActivity(Long activityId, List<Long> affairIds, Integer state,Integer subState, Integer isPassOrDel)  throws BusinessException;
	
	/**
	 * Overload of getAffairsByActivityId(Long, Long) below. This one takes no objectId and
	 * declares no BusinessException.
	 */
	public List<CtpAffair> getAffairsByActivityId(Long activityId);

    /**
     * conditions is a raw Map, here and in the two methods below, so key and value types are not
     * checked at compile time.
     */
    public List<CtpAffair> getALLAvailabilityAffairList(FlipInfo flipInfo, Map conditions) throws BusinessException;
    
    public List<CtpAffair> getSenderOrMemberColAndEdocList(FlipInfo flipInfo, Map conditions) throws BusinessException;
    
    public List<CtpAffair> getSenderOrMemberMtList(FlipInfo flipInfo, Map conditions) throws BusinessException;

	/**
	 * 超期节点统计-已结束
	 * @param objectId
	 * @param activityId
	 * @param gettrack
	 * @param states
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public Map<Long, Integer> getOverNodeCount(Long objectId, Long activityId, boolean gettrack, List<Integer> states,Date startDate,Date endDate);

    /**
     * 节点统计-流程执行时间
     * @param templateId
     * @param accountId
     * @param gettrack 是否跟踪
     * @param subState
     * @param startDate
     * @param endDate
     * @return
     */
	public Map<Long, String> getNodeCountAndSumRunTime(Long templateId,Long accountId,boolean gettrack,List<Integer> subState,Date startDate,Date endDate);

	/**
	 * 超期节点统计-在办中
	 * @param objectId
	 * @param activityId
	 * @param gettrack
	 * @param states
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	List<CtpAffair> getAffairByActivityId(Long objectId, Long activityId,
			boolean gettrack, List<Integer> states,Long userId, Date startDate,Date endDate);

	/**
	 * 超期人员统计 - 在办中、
	 * @param objectId
	 * @param activityId
	 * @param gettrack
	 * @param states
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	Map<Long, String> getStaticsByActivityId(Long objectId, Long activityId,
										boolean gettrack, List<Integer> states,Long userId, Date startDate, Date endDate);

	/*
	 * 超期人员统计 - 已结束
	 */
	Map<Long, Integer> getOverCountByMember(Long objectId, Long activityId,
									 boolean gettrack, List<Integer> states,Long userId, Date startDate, Date endDate);

	void updatePigeonholeInfo(Long summaryId,Long archiveId,Long lastPigeonholeId);
    void updateArchiveInfo(Long summaryId, Long archiveId);
	public List<Long> getMemberIdListByAppAndObjectId(ApplicationCategoryEnum app, Long objectId);
	
	public List<CtpAffair> getPendingAffairListByNodes(Long objectId,List<Long> nodePolicies) throws BusinessException;
	
	public void updateAllAvailabilityAffair(ApplicationCategoryEnum app, Long objectId, Map<String, Object> params);
	
	/**
	 * states is a List<Long>, while the other state filters here use List<Integer> or StateEnum,
	 * so pass values of the matching type.
	 */
	public boolean checkPermission4TheObject(ApplicationCategoryEnum app, Long objectId, List<Long> states);

	/**
	 * 根据Objectid和ActivityId查询affair
	 * @param objectId
	 * @param activityId
	 * @return
	 */
	public List<CtpAffair> getAffairsByActivityId(Long objectId, Long activityId) throws BusinessException;

	/**
	 * 根据Objectid和ActivityId查询affair（包含已经离职的用户的affair）
	 * @param objectId
	 * @param activityId
	 * @return
	 */
	public List<CtpAffair> getAffairsByActivityIdHistory(Long objectId, Long activityId) throws BusinessException;

	public CtpAffair getEdocSenderAffair(Long objectId) throws BusinessException;

	/**
	 * Returns an int for the same three filters that getAffairsByAppsAndStatesAndMemberId takes
	 * after its FlipInfo.
	 */
	int getCountAffairsByAppsAndStatesAndMemberId(List<ApplicationCategoryEnum> apps,List<StateEnum> stageType,Long userId);

	/**
	 * 根据模块列表、stageType和userId获取所有数据
	 * @param listMT
	 * @param stageType
	 * @param curUserId
	 * @param flipInfo
	 * @return
	 */
	List<CtpAffair> getAffairsByAppsAndStatesAndMemberId(FlipInfo flipInfo,List<ApplicationCategoryEnum> listMT, List<StateEnum> stageType, Long curUserId);

	/**
	 * Differs from the earlier overload only by the gettrack parameter. Both return Object, so
	 * callers must cast the result. states is varargs, so it may be left out and then arrives as
	 * an empty array.
	 */
	public Object getAffairListBySender(Long userId, String app, AffairCondition condition, boolean isCalPager, FlipInfo flipInfo,
			List<Integer> orders, boolean gettrack, String... states);

	/**
	 * The His methods take the same parameters and return the same types as getSenderAffair, get
	 * and getAvailabilityAffairsByAppAndObjectId.
	 */
	CtpAffair getSenderAffairByHis(Long objectId) throws BusinessException;

	CtpAffair getByHis(Long id) throws BusinessException;

	List<CtpAffair> getAvailabilityAffairsByAppAndObjectIdHis(ApplicationCategoryEnum app,
															  Long objectId) throws BusinessException;
	public List<CtpAffair> getAllAvailableAffairsByHis(FlipInfo flipInfo, Map conditions) throws BusinessException;

	public CtpAffair getSimpleAffair(Long affairId) throws BusinessException;
}
