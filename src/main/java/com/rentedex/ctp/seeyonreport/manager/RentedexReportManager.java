package com.rentedex.ctp.seeyonreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.enums.ReportDataSetEnum;
import com.rentedex.ctp.seeyonreport.po.ReportAdmin;
import com.rentedex.ctp.seeyonreport.po.ReportDataSet;
import com.rentedex.ctp.seeyonreport.vo.FormFieldVo;
import com.rentedex.ctp.seeyonreport.vo.ReportTemplateTreeVo;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface RentedexReportManager {
	/**
	 * 分页获取数据集配置界面数据集详细信息
	 * 保证一行 信息唯一   一张表是否 选中 keyValue  
	 *                   是否授权配置 keyValue  是否有对应form  
	 *                   是否配置 keyValue 
	 *                    
	 * @param flipInfo
	 * @param param
	 * @return
	 * @throws BusinessException
	 */
	public FlipInfo getReportDataset(FlipInfo flipInfo, Map<String, Object> param) throws BusinessException;
	
	/**
	 * 自定义表单数据块配置信息保存
	 * 
	 * @param keys
	 * @throws BusinessException
	 */
	public void saveReportFormDataset(List<Long> keys) throws BusinessException;
	
	/**
	 * 组织模型数据块配置信息保存
	 * 
	 * @param param
	 * @throws BusinessException
	 */
	public void saveOrgReportDataset(List<Map<String, String>> param) throws BusinessException;
	
	/**
	 * 获取报表模板树形结构
	 * 
	 * @param param
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportTemplateTreeVo> getReporletsList(Map param) throws BusinessException;

	/**
	 * 删除选中自定义表单数据块配置信息
	 * 
	 * @param keys
	 * @throws BusinessException
	 */
	public void deleteFormDataset(List<Long> keys) throws BusinessException;

	/**
	 * 删除选中数据集配置信息
	 * 
	 * @param keys
	 * @return
	 * @throws BusinessException
	 */
	public int deleteReportDatasetConfig(List<String> keys) throws BusinessException;

	/**
	 * 保存数据集配置信息
	 * 
	 * @param param
	 * @return
	 * @throws BusinessException
	 */
	public int saveReportDatasetConfig(List<Map<String, String>> param) throws BusinessException;
	
	/**
	 * 根据paramMap.key的繁殖查找mapper，还有报表配置的详细信息,判断名称是否存在
	 * 
	 *
	 * @param paramMap  key: sqlMapper id;name;nameSpace
	 * @return
	 * @throws BusinessException
	 */
	public List<String> checkReportDatasetExists(Map<String,String> paramMap) throws BusinessException ;

	/**
	 * 根据paramMap.key的繁殖查找mapper，还有报表配置的详细信息
	 * 判断名称是否存在
	 * 
	 * @param paramMap  key: sqlMapper id;name;nameSpace
	 * @return
	 * @throws BusinessException
	 */
	public List<String> checkReportDatasetExistsAuth(Map<String,String> paramMap) throws BusinessException ;
	
	/**
	 * 根据名称id获取数据集信息
	 * 
	 * @param nameId
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportDataSet> getReportDataSet(Long nameId) throws BusinessException ;

	/**
	 * 根据查询字符串 查询控件sql 信息
	 * 
	 * @param selectSql
	 * @return
	 * @throws BusinessException
	 */
	public List<String> getSystemConditionSet(String selectSql) throws BusinessException ;
	
	/**
	 * 获得控件字段
	 * 
	 * @param nameCollection：待选的控件
	 * @param defaultReportFormId
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportDataSet> getReportDataSet(String nameCollection, Long defaultReportFormId) throws BusinessException ;

	/**
	 * 获得该Form数据包含的字段信息
	 * 
	 * @param formId
	 * @param selectId
	 * @return
	 * @throws BusinessException
	 */
	public List<FormFieldVo> getFormBeanFields(String formId, String selectId) throws BusinessException;
	
	/**
	 * 通过表单字段的类型来显示查询条件，现在使用的时候，需要加入“操作”字段的freemarker格式的入口
	 * {"名称",“下拉框”,"name=xxx",["提示信息",{"data1,data2",":set",",","label1,label2"}],"类型no/text"}
	 * 
	 * @param formId
	 * @param conditionCodes
	 * @param title
	 * @param conditions
	 * @return
	 * @throws BusinessException
	 */
	public List<String[]> getFormConditionHTML(Long formId, List<String> conditionCodes, List<String> title, List<Object> conditions) throws BusinessException;
	
	/**
	 * 获得所有数据集下的所有字段信息
	 * 
	 * @param nameId
	 * @param dataType
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportDataSet> getReportDataSet(Long nameId,ReportDataSetEnum.DataSetType dataType ) throws BusinessException ;
	
	/**
	 * 获得内部数据集字段信息
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public List<ReportDataSet> getInnerReportDataSet() throws BusinessException;
	
	/**
	 * 将默认的数据集信息保存下
	 * 
	 * @throws BusinessException
	 */
	public void saveDefaultInnerDataSet() throws BusinessException ;
	
	/**
	 * 保存新增数据库链接
	 * 
	 * @param name
	 * @param jdbc
	 * @param password
	 * @param username
	 * @param driver
	 * @throws BusinessException
	 */
	public void saveDbConnection(String name, String jdbc, String password, String username,String driver) throws BusinessException ;
	

	/**
	 * 保存新增数据库链接
	 * 
	 * @param name
	 * @param jdbc
	 * @param password
	 * @throws BusinessException
	 */
	public void saveDbConnection(String name, String jdbc, String password) throws BusinessException ;
	
	/**
	 * 根据选定的数据库链接删除
	 * 
	 * @param ids
	 * @throws BusinessException
	 */
	public void deleteDbConnection(List<String> ids) throws BusinessException ;
	
	/**
	 * 创建根文件夹和辅助根文件夹
	 * 
	 * @param folderName
	 * @param isRoot
	 * @param type
	 * @param pathId
	 * @throws BusinessException
	 */
	public void createFolderAndAuthority(String folderName,String isRoot,String type,String pathId) throws BusinessException;
	
	/**
	 * 根据选定的文件夹删除
	 * 
	 * @param folders
	 * @throws BusinessException
	 */
	public void deleteFolderAndAuthority(List<Map<String, String>> folders) throws BusinessException;	
	
	/**
	 * 赋权后添加
	 * 
	 * @param orgEntityType
	 * @param orgEntityId
	 * @param resTempId
	 * @param authType
	 * @throws BusinessException
	 */
	public void saveAuthorityRoleDataSet(String orgEntityType, String orgEntityId, String resTempId, String authType) throws BusinessException;

	/**
	 * 枚举报表返回的信息
	 * 
	 * @param id
	 * @param url
	 * @return
	 * @throws BusinessException
	 */
	public String sendReportShowRequest(String id, String url) throws BusinessException;
	 
	/**
	 * 根据指定的表单的主键id获取表单对应的报表数据集信息
	 * 
	 * @param formId          表单id
	 * @throws BusinessException 
	 */
	public List<ReportDataSet> getReportDataSetByFormId(Long formId)throws BusinessException;

	/**
	 * 根据指定的表单的主键id获取表单对应的报表数据集信息
	 * 
	 * @param formIds        表单ids
	 * @throws BusinessException 
	 */
	public List<ReportDataSet> getReportDataSetByFormId(List<Long> formIds)throws BusinessException;
	
	/**
	 * 
	 * 用于进行自定义表单数据块拉取过程中，跳过预览界面，直接更新到的认为是最新的信息里面去       （即数据集sql 和字段信息）
	 * 
	 * @param keys
	 * @throws BusinessException
	 */
	public void saveOrUpdateFormDataset(List<Long> keys) throws BusinessException;
	
	/**
	 * 
	 * 保存数据库链接和数据库账号
	 * 
	 * @param resourceName
	 * @param resourceLoginName
	 * @param driverConnect
	 * @throws BusinessException
	 */
	public void saveDbUserAndDbConn(String resourceName,String resourceLoginName,String driverConnect)throws BusinessException;
	
	/**
	 * 
	 * 删除数据库链接和数据库账号
	 * 
	 * @param resourceNameIds
	 * @param resourceLoginNameIds  
	 * @throws BusinessException
	 */
	public void deleteDbUserAndDbConn(List<String> resourceNameIds,List<String> resourceLoginNameIds)throws BusinessException;
	
	/**
	 * 
	 * 保存记录在集团侧的 授权记录
	 * 
	 * @param layoutViewVoMap
	 * @param layoutUser
	 * @throws BusinessException
	 */
	public void saveViewAndGrantUser(Map<String,String> layoutViewVoMap,String layoutUser)throws BusinessException;
	
	/**
	 * 判断报表初始化组件
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public boolean checkReportInitEnv() throws BusinessException;
	
	/**
	 * 
	 * 保存表单数据集相关的授权人信息
	 * 
	 * @param dataSetId
	 * @param authorityId
	 * @throws BusinessException
	 */
	public void saveFormDatasetAuth(Long dataSetId,List<Long> authorityId)throws BusinessException;
	
	/**
	 * 
	 * 保存表单数据集相关的授权人信息
	 * 
	 * @param dataSetId
	 * @param authorityId
	 * @throws BusinessException
	 */
	public void saveOrUpdateFormDatasetAuth(Long dataSetId,List<Long> authorityId)throws BusinessException;
	
	/**
	 * 
	 * 当有用户首次登录时候，将用户id放入授权表
	 * 
	 * @param fromUser
	 * @throws BusinessException
	 */
	public void saveGrantOrgViewForUser(String fromUser) throws BusinessException;
	
	/**
	 * 
	 * 根据表单id删除 数据集配置和数据相关的信息
	 * 
	 * @param formId
	 * @throws BusinessException
	 */
	public void deleteFormDatasetConfig(Long formId)throws BusinessException;
	
	/**
	 * 
	 * 根据路径path字符串获取报表
	 * 
	 * @param workspaceDir
	 * @throws BusinessException
	 */
	public List<Map<String, Object>> getCptByWorkspaceDir(String workspaceDir)throws BusinessException;

	/**
	 * 
	 * 删除数据集配置信息
	 * 
	 * @param reportAdminList
	 * @throws BusinessException
	 */
	public void deleteReportDataSetConfig(List<ReportAdmin> reportAdminList) throws BusinessException;
	/**
	 * 
	 * 删除组织模型的数据集和视图
	 * 
	 * @throws BusinessException
	 */
	public void deleteOrgReportDatasetAndView() throws BusinessException;
	
    /**
     * 
     * 新增协同模板-工作流前置附加默认超链接的路径配置
     * @param selectBeanId
     * @throws BusinessException
     */
    public void saveDefaultReportHyperlinkPath(String selectBeanId)throws BusinessException;
}
