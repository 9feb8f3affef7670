package com.rentedex.ctp.common.content.mainbody;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.mainbody.handler.MainbodyHandler;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Operations on body content ("正文") attached to a module record, identified by module type and
 * module id.
 */
public interface MainbodyManager {

	public CtpContentAllBean transContentNewResponse(ModuleType modelId,
			Long moduleId, MainbodyType bodyType, String bodyTypeId)
			throws BusinessException;

    public List<CtpContentAll> getContentList(ModuleType modelType, Long moduleId,String contentName)
            throws BusinessException;

    /**
     * 按日期范围以及目标类型查询带估算时间的主正文信息
     *
     * @param moduleType 目标类型
     * @param num        最多查询的数量
     * @param beginDate  估算时间最小日期
     * @param endDate    估算时间最大日期
     * @return
     * @throws BusinessException
     */
    public List<CtpContentAll> getContentListByCreateTime(ModuleType moduleType, int num, Date beginDate, Date endDate) throws BusinessException;

    /**
     * 根据目标类型，标题以及排序查找正文信息集合。
     * 注意：sort参数必须通过_sort传入，否则查询将按默认排序
     *
     * @param flipInfo 显示信息实体
     * @param cond     查询条件，包含了目标类型，标题以及排序
     * @return 正文信息集合
     * @throws BusinessException
     */
    public List<CtpContentAll> getContentListByFlipInfo(FlipInfo flipInfo, Map<String, Object> cond) throws BusinessException;


	/**
	 * Four overloads take a ModuleType and each adds parameters to the previous one.
	 */
	public List<CtpContentAllBean> transContentViewResponse(
			ModuleType moduelType, Long moduleId, Integer viewState,
			String viewStateId, Integer contentType) throws BusinessException;

	public List<CtpContentAllBean> transContentViewResponse(
			ModuleType moduelType, Long moduleId, Integer viewState,
			String viewStateId) throws BusinessException;

	public List<CtpContentAllBean> transContentViewResponse(
			ModuleType moduelType, Long moduleId, Integer viewState,
			String viewStateId, Integer contentType, Long templateId)
			throws BusinessException;

	public List<CtpContentAllBean> transContentViewResponse(
			ModuleType moduleType, Long moduleId, Integer viewState,
			String viewStateId, Integer contentType, Long templateId,
			boolean auditRequired) throws BusinessException;

	/**
	 * This overload takes the module type as a plain int and has no view-state parameters.
	 */
	public List<CtpContentAllBean> transContentViewResponse(int moduleType, Long moduleId)
			throws BusinessException;

	/**
	 * Both save methods return a boolean and take the same bean type.
	 */
	public boolean transContentSaveOrUpdate(CtpContentAllBean contentResponse)
			throws BusinessException;

	public boolean transContentSaveOrUpdateWithoutDB(
			CtpContentAllBean contentResponse) throws BusinessException;

	/**
	 * 根据moduleId和moduleType查询ContentAll对象
	 *
	 * @param moduleType
	 * @param moduleId
	 * @return
	 */
	public List<CtpContentAll> getContentListByModuleIdAndModuleType(
			ModuleType moduleType, Long moduleId);

	public List<CtpContentAll> getContentListByModuleIdAndModuleType(ModuleType moduleType, Long moduleId, boolean isDesc);

	/**
	 * These two take the module type as an int rather than a ModuleType and are looked up by
	 * content data id.
	 */
	public List<CtpContentAll> getContentListByContentDataIdAndModuleType(int moduleType,
			Long contentDataId);

	public List<CtpContentAll> getUnflowContentListByContentDataId(int moduleType,
			Long contentDataId);

	/**
	 * 插入正文
	 *
	 * @param ca
	 * @throws BusinessException
	 */
	public void saveOrUpdateContentAll(CtpContentAll ca) throws BusinessException;

	/**
	 * 批量插入正文
	 * @param caList
	 * @throws BusinessException
	 */
	public void saveAll(List<CtpContentAll> caList) throws BusinessException;

	/**
	 * 根据模块id,模块类型删除正文
	 *
	 * @param moduleType
	 * @param moduleId
	 * @throws BusinessException
	 */
	public void deleteContentAllByModuleId(ModuleType moduleType,
			Long moduleId) throws BusinessException;

	/**
	 * 根据主表ItemId查询该表单模版下所有表单主体，删除所有主表及子表数据
	 * @param formAppId 主表Id（ID_ + ModuleId(模板id)）
	 * @throws BusinessException
	 */
	public void deleteContentAllByFormAppId(Long formAppId) throws BusinessException;
	/**
	 * 根据表单模版删除
	 * @param moduleTemplateIds
	 * @throws BusinessException
	 */
	public void deleteContentAllByMoudleTemplateIds(List<Long> moduleTemplateIds) throws BusinessException;


	/**
	 * Takes a raw Map of parameters and returns the FlipInfo, not a list.
	 */
	public FlipInfo testContentList(FlipInfo fi,Map parmm) throws BusinessException;

	public MainbodyHandler getContentHandler(Integer contentType)
			throws BusinessException;

	/**
	 * Returns int and takes (moduleId, newTitle). updateTitleByModuleId below returns Integer and
	 * takes the same two values in the opposite order.
	 */
	public int updateContentTitle(Long moduleId, String newTitle);

	public void deleteById(Long id) throws BusinessException;

	public void onlyDeleteContentById(Long id) throws BusinessException;

	/**
	 * Both the parameter map and the result are untyped for the caller.
	 */
	public Map getByModuleIdAndType(Map<String, Object> params) throws BusinessException;

	/**
	 * Batch form: one call covers a list of module ids.
	 */
	public List<CtpContentAll> getContentListByModuleIdAndModuleType(ModuleType moduleType, List<Long> moduleIds);

	public CtpContentAll getContentById(Long contentAllId) throws BusinessException;
	/**
	 * 校验权限
	 * bean要和request里面的数据以及response输出正文关联
	 * @param bean 数据类
	 * @param request 请求
	 * @param reponse 响应
	 * @return
	 */
	public boolean checkRight(CtpContentAllBean bean, HttpServletRequest request,
			HttpServletResponse reponse) throws BusinessException;

	public Integer updateTitleByModuleId(String newTitle,Long moduleId);

	/**
	 * 通过查询条件获取正文信息
	 *
	 * @param params 查询条件
	 * @return 正文信息集合
	 */
	public List<CtpContentAll> getContentList(Map<String, Object> params);

    /**
     * 通过查询条件获取正文信息
     *
     * @param params  查询条件
     * @param isDesc  是否倒序
     * @return 正文信息集合
     */
    public List<CtpContentAll> getContentList(Map<String, Object> params, boolean isDesc);

    /**
     * 按名称和条件查找主正文信息
     *
     * @param contentName 主正文名称
     * @param params      查询条件
     * @return 主正文信息集合
     */
    public List<CtpContentAll> getContentList(String contentName, Map<String, Object> params);

    /**
     * 按名称和条件查找主正文信息
     *
     * @param contentName 主正文名称
     * @param params      查询条件
     * @param isDesc      是否倒序
     * @return 主正文信息集合
     */
    public List<CtpContentAll> getContentList(String contentName, Map<String, Object> params, boolean isDesc);

	/**
	 * 公文查看使用
	 * @param moduelType
	 * @param moduleId
	 * @param viewState
	 * @param viewStateId
	 * @param contentType
	 * @param templateId
	 * @param checkParams 附加参数,requestCache数据
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpContentAllBean> transContentViewResponseForGovdoc(
			ModuleType moduelType, Long moduleId, Integer viewState,
			String viewStateId, Integer contentType, Long templateId, Map<String, Object> checkParams)
			throws BusinessException;

}
