package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.util.FlipInfo;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * getSkinDatas packs the skin style, the skin-choice flag and the data-area flag into one string
 * separated by "##", so the field order is part of the contract.
 */
public interface PortalTemplateManager {
	/**
	 * 
	 * 分页查询
	 * 
	 * @param info
	 * @param params
	 */
	FlipInfo selectPortalTemplate(FlipInfo info, Map params)
			throws BusinessException;

	/**
	 * 
	 * 根据id删除模板
	 * 
	 * @param ids
	 */
	void deletePortalTemplateByIds(List<String> ids) throws BusinessException;

	/**
	 * 
	 * 处理上传的模板<br/>
	 * 读模板XML文件,生成PortalTemplate并先保存
	 * 
	 * @param file
	 */
	void transProcessUploadedFile(File file) throws BusinessException;

	/**
	 * 
	 * 处理上传的模板<br/>
	 * 生成模板背景,生成皮肤样式文件,生成模板choice<br/>
	 * 更新模板属性, 新增模板授权
	 * 
	 * @param templateModelId 模板的model id
	 */
	void transProcessUploadedFile(long templateModelId) throws BusinessException;

	/**
	 * 
	 * 导出模板为压缩包
	 * 
	 * @param zipFile 待输出压缩包File
	 * @param ids 待输出模板id列表
	 */
	void transExportTemplate(File zipFile, List<Long> ids) throws BusinessException;

	/**
	 * 
	 * 扫描所有模板, 处理备份中存在"已上传但未处理的模板"
	 * 
	 */
	void transScan();

	/**
	 * 
	 * 初始化随意门模板信息
	 * 
	 */
	void transInitPortalTemplate() throws BusinessException, SQLException;
	
	/**
	 * 
	 * 恢复默认模板
	 * 
	 * @param curTemplateId 原使用的模板id ，恢复默认后替换为default模板的id
	 * @param curFileName 原模板文件名
	 */
	void transReSetToDefault(long curTemplateId, String curFileName) throws BusinessException;
	
	/**
	 * 获取个性化设置 -- 皮肤相关属性值
	 * 
	 * @return String 格式:
	 * 当前皮肤样式(PortalSkinStyle.DEFAULT_SKIN_STYLE)##
	 * 允许选择皮肤(BaseUtils:TRUE/FALSE)##
	 * 允许改数据区域(BaseUtils:TRUE/FALSE)
	 */
	public String getSkinDatas(Long accountId) throws BusinessException;

	/**
	 * 保存数据区域
	 * 
	 * @param list [[templateId, [hotspotId, x, y, w, h, keyItem1, keyItem2...]]]
	 */
	public void transSaveHotSpots(List<Map> list) throws BusinessException;
	
	
	/**
	 * 
	 * 是否允许选择皮肤样式
	 * 
	 * @param accountId 单位id
	 */
	public String getAllowSkinStyleChoose(Long accountId) throws BusinessException;
	
	/**
	 * 
	 * 是否允许个性化数据区域
	 */
	public String getAllowHotSpotCustomize(Long accountId) throws BusinessException;
	
	/**
	 * 
	 * 是否允许选择模板
	 */
	public String getAllowPortalTemplateChoose() throws BusinessException;
	
	/**
	 * 
	 * 配置是否允许用户选择<br/>
	 * 
	 * @param accountId 单位id
	 * @param value true|false
	 */
	public void transAllowHotSpotChoose(Long accountId, String value) throws BusinessException;
	
	/**
	 * 
	 * 配置是否允许用户个性化数据区域<br/>
	 * 
	 * @param accountId 单位id
	 * @param value true|false
	 */
	public void transAllowHotSpotCustomize(Long accountId, String value) throws BusinessException;
	
	/**
	 * 
	 * 管理员配置是否允许选择模板<br/>
	 * 
	 * @param value true|false
	 */
	public void transAllowPortalTemplateChoose(String value) throws BusinessException;
	
	/**
	 * 
	 * 保存用户选择的皮肤样式
	 * 
	 * @param accountId
	 * @param skinStyle
	 */
	public Long transSwitchSkinStyle(Long accountId, String skinStyle) throws BusinessException;
	
	/**
	 * 
	 * 获取当前用户logo
	 * 
	 * @return 用户logo绝对路径
	 */
	public String getCurrentLogo() throws BusinessException;

	/**
	 * 获取某一单位的logo
	 */
	public String getAccountLogo(Long accountId) throws BusinessException;
	
	/**
	 * 
	 * 获取当前用户要显示的数据区域配置数据
	 * 
	 * @param accountId 单位id
	 * 
	 * @return [{文件名, 宽度, {左上(x,y), 右下(x,y), 内部(x,y),}}]
	 */
	public List<PortalHotspot> getHotSpotsByExt10(Long accountId, String ext10) throws BusinessException;
	
	/**
	 * 
	 * 获取当前用户当前使用的portal模板信息
	 * 
	 * @return [{文件名, 宽度, [{左上(x,y), 右下(x,y), 内部(x,y),}]}]
	 */
	public String getCurrentPortalTemplateAndHotSpots() throws BusinessException;
	
	/**
	 * 
	 * 保存用户选择的模板
	 * 
	 * @param templateId 模板id
	 */
	public void transSwitchPortalTemplate(Long templateId) throws BusinessException;
	
	/**
	 * 
	 * 获取指定模板的数据区域
	 * 
	 * @param templateId 模板id
	 * @return templateId, [{hotSpotId,owner,top,left(body左上角x将值,y),height,width},{}]
	 */
	public String getHotSpotsByTemplateId(Long templateId) throws BusinessException;
	
	/**
	 * 
	 * 获取当前用户当前使用的portal模板信息
	 * 
	 * @return 模板背景图片列表
	 */
	public String getCurrentBgPic() throws BusinessException;
	
	/**
	 * 获取当前模板颜色配置
	 * @throws BusinessException
	 */
	public String getCurrentBgColor() throws BusinessException;

	/**
	 * 获取所有可以供新建门户模板的门户
	 */
	public List<PortalTemplate> getSystemInitPortalTemplateList() throws BusinessException;

	/**
	 * 获取当前用户的首选项中选择的门户模板Id
	 */
	public Long getCurrentUserDefaultPortalTemplateId() throws BusinessException;
}
