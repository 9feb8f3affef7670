package com.rentedex.ctp.portal.portaltemplate.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.designer.vo.PortalTemplateChoose;
import com.rentedex.ctp.portal.designer.vo.SkinStyleAndCustomChoose;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.util.FlipInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Manages portal templates: upload, export and deletion, per-account flags for skin and hotspot
 * choice, and hotspot lookup. Methods prefixed trans are the ones documented as saving, exporting,
 * setting or switching data. Flags are returned as String values, not booleans.
 * getPortalTemplateById takes its id as a String, and getPortalHotspotMap takes the account id as
 * a String, while the other methods use Long ids. There are two upload overloads: one processes an
 * uploaded file, the other an existing template by id.
 */
public interface PortalTemplateManager {

    /**
     * Paged template query. Paging travels in FlipInfo, and condition is an untyped map of filter
     * values.
     */
    public FlipInfo selectPortalTemplate(FlipInfo flipInfo, Map condition) throws BusinessException;
    
    /**
     * 删除portalTemplate表中选择的记录
     *
     * @param ids
     * @throws BusinessException
     */
    public void deletePortalTemplateByIds(List<String> ids) throws BusinessException;

    /**
     * 上传模板:
     * 1、创建内容模板，保存到ContentTemplate
     * 2、保存PortalTemplate表
     * 3、保存热点信息PortalHotSpot
     * 4、复制门户模板相关的文件，除了首页模板缩略图，还包括图片等文件
     */
    public void transProcessUploadedFile(final File uploadFile) throws BusinessException;
    
    /**
     * 按模板id处理模板
     * @param templateId 门户模板id
     */
    public void transProcessUploadedFile(long templateId) throws BusinessException;
    
    /**
     * 导出模板
     *
     * @param tempZipFile
     * @param templateIds 
     * @throws BusinessException
     */
    public void transExportTemplate(File tempZipFile, List<Long> templateIds) throws BusinessException;
    
    /**
     * 获取指定单位设置是否允许换肤的标志位
     * @param accountId 单位id
     * @return
     */
    public String getAllowSkinStyleChoose(Long accountId)  throws BusinessException;
    
    /**
     * 获取指定单位设置是否允许自定义热点的标志位
     * @param accountId 单位id
     * @return
     */
    public String getAllowHotSpotCustomize(Long accountId) throws BusinessException;
    
    /**
     * 设置是否允许选择门户模板的标志位。
     * @param setting 标志位
     */
    public void transAllowPortalTemplateChoose(String setting) throws BusinessException;
    
    /**
     * 根据单位的logo设置情况进行返回。
     * @param accountId 单位id
     * @return
     */
    public String getAccountLogo(Long accountId) throws BusinessException;

    /**
     * 根据指定的扩展属性ext10进行热点的获取
     * @param portalId 门户id
     * @param ext10 扩展属性值
     * @return
     */
    public List<PortalHotspot> getHotSpotsByExt10(Long portalId, String ext10) throws BusinessException;
    
    /**
     * 获取当时登录后的门户模板及其对应的热点信息
     * @return
     */
    public String getCurrentPortalTemplateAndHotSpots() throws BusinessException;
    
    /**
     * 切换当前用户的模板
     * @param templateId
     */
    public void transSwitchPortalTemplate(Long templateId) throws BusinessException;
    
    /**
     * 管理员设置允许修改模板，返回当前可以选择的门户模板列表和热点对象。
     * @return
     */
    public PortalTemplateChoose getAllowPortalTemplateChooseInfo() throws BusinessException;
    
    /**
     * 获取当前用户可以修改的换肤样式，热点列表信息。
     * @param accontId
     * @return
     */
    public SkinStyleAndCustomChoose getAllowSkinStyleAndCustomChooseInfo(Long accontId) throws BusinessException;
    
    /**
     * 获取所有可以供新建门户模板的门户
     * @return
     * @throws BusinessException
     */
    public List<PortalTemplate> getSystemInitPortalTemplateList() throws BusinessException;

    /**
     * 获取当前用户的首选项中选择的门户模板Id
     * @return
     * @throws BusinessException
     */
    public Long getCurrentUserDefaultPortalTemplateId() throws BusinessException;
    
    /**
     * 根据Id获取门户实体对象
     * @param portalId
     * @return
     */
    public PortalTemplate getPortalTemplateById(String portalId) throws BusinessException;
    
    /**
     * 根据选择的门户模板将热点区域转换成对应的热点map
     * @param templateId 门户模板id
     * @param currentAccountId 单位id
     * @return
     */
    Map<String, PortalHotspot> getPortalHotspotMap(long templateId, String currentAccountId) throws BusinessException;

    
    /**
     * 读取所有的门户模板
     * @return
     * @throws BusinessException
     */
    List<PortalTemplate> getAllPortalLayoutList() throws BusinessException;
    
}
