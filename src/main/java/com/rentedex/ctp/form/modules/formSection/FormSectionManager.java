package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.po.FormSection;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Operations behind form sections: their configuration, the lists shown in them, and publishing.
 * The constants are shared string keys.
 */
public interface FormSectionManager {

    /**
     * Readers and writers must use the same spelling. Changing a value changes it for every user
     * of the constant, but not for code that writes the literal itself.
     */
    public static final String FORM_SECTION_TEMPLATE_ID = "templateId";

    public static final String FORM_SECTION_TEMPLATE_NAME = "templateName";

    public static final String FORM_SECTION_COLUMN = "column";

    public static final String FORM_SECTION_AUTH_VALUE = "authValue";

    public static final String FORM_SECTION_AUTH_TEXT = "authText";

    public static final String FORM_SECTION_AUTH_LIST = "authList";

    public static final String FORM_SECTION_COLUMN_LIST = "columnList";

    public static final String FORM_SECTION_TEMPLATE_LIST = "templateList";

    public static final String FORM_SECTION_COLUMN_ARRAY = "columnArray";

    public static final String FORM_SECTION_MENU_ARRAY = "menuArray";

    /**
     * Keys are case-sensitive. The value is "menuPARENT" with upper-case PARENT and must stay
     * exactly so.
     */
    public static final String FORM_SECTION_MENU_PARENT = "menuPARENT";

    /**
     * Despite the constant's name, the stored key is "menuId".
     */
    public static final String FORM_SECTION_MENU_PARENT_ID = "menuId";

    /**
     * This is a section bean id, the same kind of value the section sources pass to
     * setSectionBeanId.
     */
    public static final String FORM_SECTION_BEAN_ID = "singleBoardFormBizConfigSection";

    /**
     * The key value is "sectionMenu".
     */
    public static final String Biz_MENU_ID = "sectionMenu";

    /**
     * 查询模板的栏目配置
     * 
     * @param templateId
     * @return
     * @throws BusinessException
     */
    public List<FormSection> getFormSection4Column(Long templateId) throws BusinessException;

    /**
     * 
     * @param accountId
     * @return
     * @throws BusinessException
     */
    public List<FormSection> getFormSectionByCreateAccount(Long accountId) throws BusinessException;

    /**
     * 
     * @param flip
     * @param paginationParams
     * @return
     * @throws BusinessException
     */
    public FlipInfo getFormSectionList(FlipInfo flip, Map<String, Object> paginationParams) throws BusinessException;

    /**
     * 
     * @param formSection
     * @throws BusinessException
     */
    public void doSaveOrUpdate(FormSection formSection) throws BusinessException;

    /**
     * 
     * @param id
     * @return
     * @throws BusinessException
     */
    public FormSection getFormSectionBeanById(Long id) throws BusinessException;

    /**
     * 
     * @param ids
     * @throws BusinessException
     */
    public void deleteFormSection(String ids) throws BusinessException;

    /**
     * 
     * @param sectionId
     * @param newName
     * @throws BusinessException
     */
    public void doSaveAsFormSection(String sectionId, String newName) throws BusinessException;

    /**
     * 
     * @param flip
     * @param paginationParams
     * @return
     * @throws BusinessException
     */
    public FlipInfo getPendingColList(FlipInfo flip, Map<String, Object> paginationParams) throws BusinessException;

    /**
     * 
     * @param flip
     * @param paginationParams
     * @return
     * @throws BusinessException
     */
    public FlipInfo getDoneColList(FlipInfo flip, Map<String, Object> paginationParams) throws BusinessException;

    /**
     * 
     * @param flip
     * @param paginationParams
     * @return
     * @throws BusinessException
     */
    public FlipInfo getSentColList(FlipInfo flip, Map<String, Object> paginationParams) throws BusinessException;

    /**
     * 
     * @param flip
     * @param paginationParams
     * @return
     * @throws BusinessException
     */
    public FlipInfo getTrackColList(FlipInfo flip, Map<String, Object> paginationParams) throws BusinessException;

    /**
     * 
     * @param flip
     * @param paginationParams
     * @return
     * @throws BusinessException
     */
    public FlipInfo getSuperviseColList(FlipInfo flip, Map<String, Object> paginationParams) throws BusinessException;

    /**
     * 
     * @param userId
     * @param aclInfoId
     * @return
     * @throws BusinessException
     */
    public boolean isCreatorOrInShareScope(Long userId, Long aclInfoId) throws BusinessException;

    /**
     * 
     * @param user
     * @param templateType
     * @param searchKey
     * @param isRelateSearch
     * @return
     * @throws BusinessException
     */
    public List<Map<String, String>> getFormTemplateList(User user, String templateType, String searchKey,
            boolean isRelateSearch) throws BusinessException;

    /**
     * 
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplateCategory> getFormTemplateCategoryList() throws BusinessException;

    /**
     * 
     * @param templateID
     * @return
     * @throws BusinessException
     */
    public List<Map<String, String>> getFormTemplateByTemplateID(String templateID) throws BusinessException;

    /**
     * 
     * @param sectionid
     * @return
     * @throws BusinessException
     */
    public List<Map<String, Object>> getFormSearchList(Long sectionid) throws BusinessException;

    /**
     * 
     * @param sectionId
     * @return
     * @throws BusinessException
     */
    public int getFormQuerySize(Long sectionId) throws BusinessException;

    /**
     * 
     * @param sectionId
     * @return
     * @throws BusinessException
     */
    public List<Map<String, Object>> getFormStatisticsList(Long sectionId) throws BusinessException;

    /**
     * 
     * @param sectionId
     * @return
     * @throws BusinessException
     */
    public int getFormStatisticsSize(Long sectionId) throws BusinessException;

    /**
     * 
     * @param templateId
     * @return
     * @throws BusinessException
     */
    public Map<String, Integer> getColCount(Long templateId) throws BusinessException;

    /**
     * 获取栏目列树节点
     * 
     * @param isG6
     * @param templateId
     * @param bindText
     * @return
     * @throws BusinessException
     */
    public List<ColumnNodeModel> getSectionColumn4Tree(boolean isG6, Long templateId, String bindText)
            throws BusinessException;

    /**
     * 获取栏目菜单树节点
     * 
     * @param isG6
     * @param templateId
     * @param bindText
     * @return
     * @throws BusinessException
     */
    public List<ColumnNodeModel> getSectionMenu4Tree(boolean isG6, Long templateId, String bindText)
            throws BusinessException;

    /**
     * 
     * @param formSection
     * @return
     * @throws BusinessException
     */
    public boolean isPublishHomePage(FormSection formSection) throws BusinessException;

    /**
     * 
     * @param id
     * @param isAdmin
     * @throws BusinessException
     */
    public String doCancelPublish(String id, boolean isAdmin) throws BusinessException;

    /**
     * 
     * @return
     * @throws BusinessException
     */
    public boolean isAllowPublish() throws BusinessException;

    /**
     * 获得分类下的模板
     * 
     * @param categoryId
     * @param param
     * @return
     * @throws BusinessException
     */
    public List<Map<String, Object>> getMoreTemplate(Long categoryId, String param) throws BusinessException;

    /**
     * Unlike the other methods, this declares no BusinessException, so implementations must deal
     * with checked failures themselves.
     */
    public boolean checkSectionExist(Long templateId);

}
