package com.rentedex.ctp.seeyonreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.seeyonreport.po.ReportTemplate;
import com.rentedex.ctp.seeyonreport.po.ReportTemplateAuth;
import com.rentedex.ctp.seeyonreport.vo.ReportTemplateVo;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface RentedexReportTemplateManager {

	/*****************************************
	 * 报表 权限相关
	 *****************************************/

	/**
	 * 根据单位ID获取报表模板分类
	 * 
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */

	public List<CtpTemplateCategory> getReportTemplateCategoryByAccountId(Long accountId) throws BusinessException;

	/**
	 * 查找报表分类
	 * 
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */

	public List<Map<String, Object>> getReportTemplateCategoryForTree(final Long accountId)
			throws BusinessException;

	/**
	 * 
	 * 根据分类查询条件 获得该类型下的报表分页信息
	 * 
	 * @param fi
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo getReportTemplates(FlipInfo fi, Map<String, Object> params) throws BusinessException;

	/**
	 * 创建模板或文件夹
	 * 
	 * @param reportTemplate
	 * @param auths
	 * @throws BusinessException
	 */
	public void saveReportTemplate(ReportTemplate reportTemplate, List<ReportTemplateAuth> auths)
			throws BusinessException;

	/**
	 * 创建模板或文件夹
	 * 
	 * @param params
	 * @throws BusinessException
	 */
	public void saveReportTemplateForAjax(Map params) throws BusinessException;

	/**
	 * 更改状态
	 * 
	 * @param templateIds
	 * @param state
	 * @throws BusinessException
	 */
	public void updateReportTemplateState(Long[] templateIds, Integer state) throws BusinessException;

	/**
	 * 校验父节点是否存在
	 * 
	 * @param params
	 * @return
	 */
	public Boolean getReportTemplateExists(Map params) throws BusinessException;

	/**
	 * 根据id和父id查询
	 * 
	 * @param id
	 * @param pId
	 * @return
	 * @throws BusinessException
	 */

	public List<ReportTemplate> getReportTemplate(final Long id, final Long pId) throws BusinessException;

	/**
	 * 根据id集合 删除模板
	 * 
	 * @param ids
	 * @throws BusinessException
	 */
	public void deleteReportTemplate(List<Long> ids) throws BusinessException;

	/**
	 * 根据id集合 删除模板
	 * 
	 * @param params
	 * @throws BusinessException
	 */
	public void deleteReportTemplateForAjax(Map params) throws BusinessException;

	/**
	 * 修改报表模板授权
	 * 
	 * @param ids
	 * @param orgIds
	 * @throws BusinessException
	 */
	public void updateReportTemplateAuth(Long[] ids, String orgIds) throws BusinessException;

	/**
	 * 根据id查询报表 转化为ReportTemplate
	 * 
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	public ReportTemplate getReportTemplate(Long id) throws BusinessException;

	/**
	 * 报表模板的目标路径修改检查是否同名
	 * 
	 * @param appIds
	 *            模板id
	 * @param targetId
	 *            目标文件夹id
	 * @return 源报表中是否有目标路径中的同名文件夹或者非文件夹
	 * @throws BusinessException
	 */
	public String checkTargetHasDupName(Long[] appIds, Long targetId) throws BusinessException;

	/**
	 * 根据名称和父id查询
	 * 
	 * @param name
	 * @param pid
	 *            父ID
	 * @param childs
	 * @return
	 * @throws BusinessException
	 */

	public List<ReportTemplate> getReportTemplate(String name, Long pid, boolean childs) throws BusinessException;

	/**
	 * 修改报表模板路径
	 * 
	 * @param appIds
	 *            模板id
	 * @param targetId
	 *            目标文件夹id
	 * @throws BusinessException
	 */
	public void updateReportTemplatePath(Long[] appIds, Long targetId) throws BusinessException;

	/**
	 * 根据id 查询 ReportTemplateVo 用于创建文件夹和模板
	 * 
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	public ReportTemplateVo getReportTemplateVo(Long id) throws BusinessException;

	/**
	 * 修改报表模板名称
	 * 
	 * @param reportTemplate
	 * @throws BusinessException
	 */
	public void updateReportTemplate(ReportTemplate reportTemplate) throws BusinessException;

	/**
	 * 修改报表模板名称
	 * 
	 * @param params
	 * @throws BusinessException
	 */
	public void updateReportTemplateForAjax(Map params) throws BusinessException;

	/**
	 * 
	 * @param reportTemplate
	 * @param auths
	 * @throws BusinessException
	 */
	public void updateReportTemplate(ReportTemplate reportTemplate, List<ReportTemplateAuth> auths)
			throws BusinessException;

	/**
	 * 
	 * @param name
	 * @param userState
	 * @return
	 * @throws BusinessException
	 */
	public List<Map<String, Object>> getReportTemplateShow(String name, String userState) throws BusinessException;

	/**
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public List<Map<String, Object>> getReportTemplateShowAll() throws BusinessException;

	/**
	 * 
	 * 根据ReportTemplate对象的主键Id集合查询ReportTemplate对象集合
	 * 
	 * @param Ids
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportTemplate> getReportTemplateById(List<Long> Ids) throws BusinessException;

	/**
	 * 根据用户的授权范围，查询用户所拥有的模板权限
	 * 
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo getReportTemplatesByAuth(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException;

	/**
	 * 查询报表模板及其子节点，并以BizMap的形式返回
	 * 
	 * @param name
	 * @param type
	 * @param childs
	 * @return
	 * @throws BusinessException
	 */
	public List<Map<String, Object>> getReportTemplate(String name, String type, boolean childs)
			throws BusinessException;

	/**
	 * 根据用户授权查询 报表模板列表，并以BizMap的形式返回
	 * 
	 * @param memberId
	 * @param accountId
	 * @param templateFileId
	 * @return
	 * @throws BusinessException
	 */
	public List<Map<String, Object>> getReportTemplateByAuth4BizMap(Long memberId, Long accountId, Long templateFileId)
			throws BusinessException;

	/**
	 * 
	 * @param name
	 * @param type
	 * @param ids
	 * @param isAdmin
	 * @param userId
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportTemplate> getReportTemplate(String name, String type, List<Long> ids, boolean isAdmin, Long userId)
			throws BusinessException;

    /**
     * 
     * 判断报表模板是否授权给当前登录人使用
     * 
     * @param id
     * @param userId
     * @return
     * @throws BusinessException
     */
    public boolean checkReportTemplateAuth(Long id, Long userId)throws BusinessException;
    
    /**
     * 按父id来查询
     * 
     * @param pid
     * @return
     * @throws BusinessException
     */
    public List<Map<String,Object>> getReportTemplateByPid(long pid) throws BusinessException;
    
    /**
     * 
     * 查询sortId的最大值
     * 
     * @return
     * @throws BusinessException
     */
    public Integer getMaxReprotTemplateSort() throws BusinessException;
    
    /**
     * 
     * 根据用户来查询自身模板
     * 
     * @param modelType
     * @param templeType
     * @return
     */
    public List<ReportTemplate> getReportTemplateByAuth(Long modelType,Long templeType )throws BusinessException;
    
    /**
     * 
     * 根据用户来查询自身模板
     * 
     * 若 authId 不为空
     * 
     * 则查询 authId 授权报表模型
     * 
     * @param modelType
     * @param templeType
     * @param authId
     * @return
     */
    public List<ReportTemplate> getReportTemplateByAuth(Long modelType,Long templeType,Long authId)throws BusinessException;
    
    /**
     * 
     * 根据用户 查询 报表模板列表
     * 
     * @param userId
     * @param type
     * @return
     * @throws BusinessException
     */
    public List<ReportTemplate> getMyCreateReportTemplate(Long userId,Long type)throws BusinessException;
    
    /**
     * 
     * 根据人员的ID来删除相关的报表模板授权
     * 
     * @param orgMemberId
     * @throws BusinessException
     */
    public void deleteReportTemplateByMemberId(List<Long> orgMemberId) throws BusinessException;
    
    /**
     * 根据id查询报表
     * 
     * @param templateIds
     * @return
     * @throws BusinessException
     */
    public List<ReportTemplate> getReportTemplate(List<Long> templateIds)throws BusinessException;

}
