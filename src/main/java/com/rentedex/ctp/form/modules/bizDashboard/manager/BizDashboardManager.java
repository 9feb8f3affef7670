package com.rentedex.ctp.form.modules.bizDashboard.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardBean;
import com.rentedex.ctp.form.modules.bizDashboard.BizDashboardSectionType;
import com.rentedex.ctp.form.po.BizDashboard;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.rest.resources.vo.BusinessMenuVO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Service over dashboards, their section types and their FormModuleAuth grants. The 4Ajax methods
 * take ids as strings and return a String result, while their plain counterparts take Long ids.
 * getDashboardByType returns a Map, unlike the DAO method of the same name, which fills a
 * FlipInfo. checkName takes accountId before name, the reverse of the DAO name lookup, so
 * arguments must not be passed through in the same order. getBizDashBoardHtmlStr returns a raw
 * Map, so callers must cast its entries to the types listed in its return description.
 */
public interface BizDashboardManager {
	
	/**
	 * 初始化看板
	 * @param accountId
	 * @return
	 */
	public BizDashboardBean initBizDashboardBean(Long accountId) throws BusinessException;
	
	/**
	 * 设置静态资源 rootPath
	 * @param rootPath
	 */
	public void setRootPath(String rootPath);
	
	/**
	 * 获取所有的板块类型
	 * @return List<BizDashboardSectionType>
	 */
	public List<BizDashboardSectionType> getSectionTypes();
	
	/**
	 * 根据板块类型id 获取板块类型对象
	 * @param id
	 * @return BizDashboardSectionType
	 */
	public BizDashboardSectionType getSectionTypeById(String id);
	
	/**
	 * 查询看板列表
	 * @param fi
	 * @param params
	 * @return FlipInfo
	 * @throws BusinessException
	 */
	public FlipInfo listBizDashboard(FlipInfo fi, Map<String, Object> params) throws BusinessException;
	
	/**
	 * 查询有权限的看板（M3）
	 * @return
	 * @throws BusinessException
	 */
	public List<BusinessMenuVO> getAuthorizedDashboard4M3() throws BusinessException;
	
	/**
	 * 获取BizDashboardBean 对象
	 * @param dashboardID
	 * @return BizDashboardBean
	 * @throws BusinessException
	 */	
	public BizDashboardBean getBizDashboard(Long dashboardID) throws BusinessException;
	
	/***
	 * 保存看板数据
	 * 
	 * @param bizDashboard
	 * @throws BusinessException
	 */
	public void saveBizDashboard(BizDashboard bizDashboard) throws BusinessException;
	
	/**
	 * 获取看板授权数据
	 * @param id
	 * @throws BusinessException
	 */
	public List<FormModuleAuth> getBizDashboardAuth(Long id) throws BusinessException;
	
	/**
	 * 保存看板授权数据
	 * @param bizDashboard
	 * @throws BusinessException
	 */
	public void saveFormModuleAuth(BizDashboard bizDashboard) throws BusinessException;
	
	/**
	 * 删除看板授权数据
	 * @param ids
	 * @throws BusinessException
	 */	
	public void deleteFormModuleAuth(List<Long> ids) throws BusinessException;
	
    /**
     * 更新看板时校验看板创建人是否是部门
     * @param creators
     * @return
     * @throws BusinessException
     */
    public String checkCreateor4Ajax(List<String> creators) throws BusinessException;
    
    /**
     * 删除前，检查看板下是否存在数据集，如存在不可以删除
     * @param dashboardIDs
     * @return
     */
    public String deleteBizDashboard4Ajax(List<String> dashboardIDs) throws BusinessException;

    /**
     * 删除看板
     * @param dashboardIDs
     * @throws BusinessException
     */
	public void deleteBizDashboard(List<Long> dashboardIDs) throws BusinessException;
	
	/**
	 * 根据名称查询
	 * @param name
	 * @param accountId
	 * @return
	 */
	public boolean checkName(Long accountId,String name) throws BusinessException;
	
	/**
	 * @param type "2":组织人员有权限的看板 ,否则（null, 1 其他） 是我创建的看板
	 * @return
	 * @throws BusinessException
	 */
	public Map<String,Object> getDashboardByType(String type) throws BusinessException;

	/***
	 * 根据看板ID,用户ID 获取看板的HTML字符串
	 * @param dashboardID
	 * @param memberID
	 * @return {List<Object> toolbarList, List<List<Map<String,String>>> sectionList, ToolbarTreeMapCache cacheBean}
	 * @throws BusinessException
	 */
	public Map getBizDashBoardHtmlStr(Long dashboardID, String memberID) throws BusinessException;
	
	/**
	 * 将新的dashBoard数据以字符串的形式更新进数据库
	 * @param dashboardID
	 * @param htmlStr
	 */
	public void updateBizDashBoardHtmlStr(Long dashboardID,String htmlStr)throws BusinessException;
}
