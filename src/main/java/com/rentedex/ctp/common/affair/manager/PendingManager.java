package com.rentedex.ctp.common.affair.manager;

import com.rentedex.ctp.common.affair.bo.PendingRow;
import com.rentedex.ctp.common.affair.vo.OrgDepartmentTreeVo;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.vo.TemplateTreeVo;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Paged queries come in two shapes: some take a FlipInfo and return it, others take one and return
 * a plain List of CtpAffair. The count and list methods that take userId or memberId with
 * condition maps declare no checked exception, while the tree, template and section methods
 * declare BusinessException.
 */
public interface PendingManager {

	/**
	 * 工作提醒数据（所有类型的待办事项）
	 * 
	 * @param userId
	 * @return
	 */
	int getPendingCount(Long userId, Map<String, String> conditionParameters, boolean isA8Client);
	
	/**
	 * 显示待办事项Num显示数量
	 * 
	 * @param userId
	 * @param appEnum
	 * @return
	 */
	int getPendingCount(Long userId, Long appEnum,String  state);
	
	/**
	 * Same parameters as getPendingCount(Long, Long, String) but a separate method, so changing
	 * one count leaves the other unchanged; neither declares a checked exception.
	 */
	int getUnReadPendingCount(Long userId, Long appEnum, String state);
	
	/**
	 * 右上角+代理待办事项数量工作提示标记用
	 * 
	 * @param userId
	 * @return
	 * @throws BusinessException
	 */
	int getAgentPendingCount(long userId) throws BusinessException;
	
	/**
	 * 未读的待办事项
	 * @param userId
	 * @param appEnum
	 * @return
	 */
	List<CtpAffair> getPendingList(Long userId,Long appEnum,String state, int limit);
	
	/**
	 * 未读的待办事项（根据AI排序）
	 * @param userId
	 * @param appEnum
	 * @return
	 */
	List<CtpAffair> getAISortPendingList(Long userId,Long appEnum,String state, int limit);
	
	/**
	 * 
	 * 更新待办事项AISort
	 * 
	 */
	void updateAISortValue(Map<String, String> data);
	
	/**
	 * 工作提醒查看更多
	 * 
	 * @return 
	 */
	public FlipInfo getMoreList4SectionContion(FlipInfo flipInfo, Map conditions) throws BusinessException;
	
	/**
	 * 查看更多列表，“代理”分类的数据
	 * @param flipInfo
	 * @param conditions
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo getMoreAgentList4SectionContion(FlipInfo flipInfo,Map conditions) throws BusinessException ;

	/**
	 * 模板分类统计
	 * 
	 * @return
	 */
	Map<String, Integer> getGroupByApp(Long userId, StateEnum state, Map<String, String> conditionParemeterMap);

	/**
	 * 重要程度类型统计
	 * 
	 * @return
	 */
	Map<Integer, Integer> getGroupByImportment(Long userId, StateEnum state, Map<String, String> conditionParemeterMap,
			Integer... importantLevels);

	/**
	 * 绩效统计
	 */
	Map<String, Integer> getGroupByIsOverTime(Long userId, StateEnum state, Map<String, String> conditionParemeterMap,
			Integer... importantLevels);
	
	/**
	 * 材料借用、台账、会议室子类型统计
	 * @param userId
	 * @param state
	 * @param conditionParemeterMap
	 * @param subStates
	 * @return
	 */
	Map<Integer, Integer> getGroupBySubState(Long userId, StateEnum state, Map<String, String> conditionParemeterMap,
			Integer... subStates);
	
	/**
	 * 获得这节点会议代办数量
	 * @param affair
	 * @return
	 */
	Integer[] getJoinMeetingCount(CtpAffair affair) throws BusinessException;
	
	/**
	 * 查看更多列表(分页)，数据转换成VO
	 * 
	 * @param flipInfo
	 * @param memberId
	 * @param conditionParametersMap
	 * @return
	 */
	List<CtpAffair> getPendingAffairList(FlipInfo flipInfo, Long memberId,Map<String, String> conditionParametersMap);
	/**
	 * 获取所有督办事项的待办
	 * @param flipInfo
	 * @param memberId
	 * @param conditionParametersMap
	 * @return
	 */
	public List<CtpAffair> getZcdbAffairList(FlipInfo flipInfo, Long memberId,Map<String, String> conditionParametersMap);

	/**
	 * 界面左侧分类统计查看更多列表(分页)
	 * 
	 * @param flipInfo
	 * @param appEnums
	 * @param importantLevel
	 * @return
	 */
	List<CtpAffair> getAffairsByCategoryAndImpLevl(FlipInfo flipInfo, List<Integer> appEnums, int importantLevel,
			Long memberId, Map<String, String> conditionParametersMap);

	/**
	 * 待办查看更多
	 * @param flipInfo
	 * @param memberId
	 * @param conditionParametersMap
	 * @param ignoreState
	 * @return
	 */
	List<CtpAffair> getCollAffairs(FlipInfo flipInfo, Long memberId, Map<String, String> conditionParametersMap,
			boolean ignoreState);

	/**
	 * 数字化协同界面类型统计查看更多列表
	 * 
	 * @param flipInfo
	 * @param appEnums
	 * @return
	 */
	List<CtpAffair> getAffairCountByApp(FlipInfo flipInfo, Long memberId, Map<String, String> conditionParametersMap,
			List<Integer> appEnums);

	/**
	 * 绩效状态查看更多
	 * @param flipInfo
	 * @param memberId
	 * @param conditionParametersMap
	 * @param isoverTime
	 * @return
	 */
	List<CtpAffair> getAffairsIsOverTime(FlipInfo flipInfo, Long memberId, Map<String, String> conditionParametersMap,
			boolean isoverTime);
	
	/**
	 * 绘图数据行列转换
	 * 
	 * @param chartData
	 * @return 
	 */
	Map transInitChartData(Map chartData) throws BusinessException;

	/**
	 * 判断当前人员是否有权限浏览撤销待办事项
	 * @param affair
	 * @param user
	 * @return
	 */
	boolean hasResPerm(CtpAffair affair, User user);
	
	/**
	 * 转化affiar页面显示对象
	 * @param affair
	 * @param isoverTime
	 *            分类是绩效模式时，true-超期的协同，反之true-当前时间段内的协同
	 * @param type 
	 *            reader:已阅 deal:已办 
	 * @return
	 * @throws BusinessException
	 */
	public List<PendingRow> affairList2PendingRowList(List<CtpAffair> affair, User user, String appName,
			boolean isoverTime, String type, int limit) throws BusinessException ;
	
	/**
	 * 定时获得待办列表，按紧急程度排序 （过期变为绿色，当前为当前时间段内）
	 * @param memberId
	 * @return
	 */
	public List<CtpAffair>	getPublicPendingList(Long memberId,Map<String, String> configMap,int size);

    /**
     * 待办置顶功能
     * @param params
     * @throws BusinessException
     */
    public String toTheTop(Map<String, String> params) throws BusinessException;
    
    /**
     * 模板获得某人待办事项数量
     * @return
     * @throws BusinessException
     */
    int getPendingTemplateCount(Long memberId) throws BusinessException;
    
    /**
     * 待办事项获得各种模板的数量详细
     * @return
     * @throws BusinessException
     */
    Map<Long, Integer> getPendingTemplateDetailCount(Long memberId)throws BusinessException;
    
    /**
     * 获得发起人的待办事项
     * @return
     */
    Map<Long, Integer> getPendingStaffDetailCount(Long memberId)throws BusinessException;
    /**
     * 获得模板列表 Map(key模板id,value 模板realBean)
     * @param templateIds
     * @return
     * @throws BusinessException
     */
    Map<Long, CtpTemplate> getTemplateById(List<Long> templateIds)throws BusinessException;
    /**
     * 获得模板分类数据 
     * @param categoryIds
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplateCategory> getTemplateCategoryByIds(List<Long> categoryIds)throws BusinessException;
    /**
     * 生成人员的部门父级信息
     * @param treeMap    部门树
     * @param member     用户
     * @param deptId     需要添加进续部门
     * @param level
     * @param result     本次要返回的集合，避免重复生成相同的数据
     * @throws BusinessException
     */
    void createDepartmentParentTreeVO(Map<Long, OrgDepartmentTreeVo> treeMap,V3xOrgMember member,
            Integer deptId,int level,List<OrgDepartmentTreeVo> result) throws BusinessException;
    /**
     * 根据PendingRow，生成点击,进入后的共用对象
     * @param dataRow
     * @return
     */
    Map<String,String> getPendingDetailContent(PendingRow dataRow);
    /**
     * 获得最近的关联模板
     * @param memberId
     * @return
     */
    List<CtpAffair> getRecentTemplate(Long memberId);
    
    /**
     * Same shape as getMoreList4SectionContion and getMoreAgentList4SectionContion: FlipInfo in,
     * FlipInfo out, raw conditions Map, declares BusinessException.
     */
    FlipInfo getMoreRecentList4SectionContion(FlipInfo flipInfo, Map conditions) throws BusinessException;
    /**
     * 获得树结构的pending模板
     * @return
     */
    List<TemplateTreeVo> getTreeData4PendingTemplate(Map<String, String> params)throws BusinessException;
    /**
     * 获得发起人的树结构
     * @return
     */
    List<OrgDepartmentTreeVo> getTreeData4PendingStaff(Map<String, Object> params)throws BusinessException;
    /**
     * 将不是模板的分类统一处理
     * @param params
     * @return
     */
    Map<String,Object> getTreeData4PendingCommon(Map<String, String> params)throws BusinessException;


}
