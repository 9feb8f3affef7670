/*
 * Declares the form-list operations. These cover paged listing of design and flow forms, packaging
 * forms for export and reading them back on import, and setting default official-document
 * templates. It also covers owner changes, and enabling, disabling, releasing and deleting forms.
 * Dataset permission saves and version upgrade or name conversion routines are declared as well.
 * Most methods report failure through BusinessException, and a few declare plain Exception or
 * SQLException as well.
 */
package com.rentedex.ctp.form.modules.formlist;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.filemanager.V3XFile;
import com.rentedex.ctp.form.po.GovdocFormDefault;
import com.rentedex.ctp.form.vo.FormTreeNode;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public interface FormListManager {

    /**
     * Name of the parameter file inside an exported package.
     */
    public static final String EXPORT_PARAM_FILE_NAME = "param.xml";

    public static final String EXPORT_PARAM_VERSION = "version";

    /**
     * Text form of the same 5.6 version that CURRENT_VERSION holds as a float.
     */
    public static final String EXPORT_PARAM_VERSION_VALUE = "V5.6";

    public static final float CURRENT_VERSION = 5.6f;

    /**
     * Lowest version number held among these constants, beside CURRENT_VERSION at 5.6.
     */
    public static final float MIN_VERSION = 5.0f;

    /**
     * Takes a FlipInfo paging object and a query map, and returns a FlipInfo.
     */
    FlipInfo designFormshow(FlipInfo flipInfo, Map<String, Object> query) throws BusinessException;


    public void govdovForm(V3xOrgMember orgMember) throws BusinessException;

    /**
     * Also declares SQLException, so callers must handle database errors as well as
     * BusinessException.
     */
    public String checkForm(String formId) throws BusinessException, SQLException; //检查Form权限

    /**
     * 公文模板是否设置默认
     */
    public boolean hasGovdocFormByAccountId(Long accountId) throws BusinessException;

    public boolean setDefaultGovdocForm(GovdocFormDefault defaultForm) throws BusinessException;


    /**
     * Overload of govdovForm that works on an uploaded file and an InfoPath file and returns a
     * result map, unlike the member-only variant, which returns nothing.
     */
    public Map<String, Object> govdovForm(V3XFile auditFormFile, File verfiyInfopathFile, long currentAccount, String info2, long insPkg,
            String packagePath, int policy, long userId) throws BusinessException;

    String[] getInfopath(Long formId) throws BusinessException;

    /**
     * Takes the form id as a String and declares plain Exception, so callers must catch broadly.
     */
    String[] exportForm(String formid) throws Exception;

    public Map<String, Object> importForm(Long fileId, String formName) throws BusinessException;


    /**
     * Returns a dom4j Element, the same type that handleForm accepts as its root argument.
     */
    Element readPakParamXml(File paramXMLFile, File pakFile) throws Exception;

    public Map<String, Object> handleForm(File paramFile, Element root, String packPath, boolean isOverride) throws BusinessException;

    /**
     * Takes an import policy as an int, as the file-based govdovForm overload also does.
     */
    public Map<String, Object> checkInfopath(Long fileId, String info2, int importPolicy, long currentAccount) throws BusinessException;


    public List<FormTreeNode> getUnFlowFormBindList(Map<String, Object> query) throws BusinessException;

    /**
     * 表单分类查询
     */
    public List<Map<String, Object>> getFormCategoryListByMyAccount(Map<String, String> query) throws BusinessException;

    /**
     * Takes the form ids in a single String and returns a String result rather than a boolean.
     */
    public String changeOwner(String ids, Long userId, Long accountId) throws BusinessException;

    public FlipInfo getFlowTemplateList(FlipInfo fInfo, Map<String, Object> queryMap) throws BusinessException;

    /**
     * 判断相应分类下是否有表单
     */
    public boolean checkCategorys(Long categoryId) throws BusinessException;

    /**
     * 删除表单
     */
    public boolean deleteForms(String ids) throws BusinessException;


   /**
    * 表单停用
    */
    public boolean disableForms(String ids) throws BusinessException;

    /**
     * 发布
     */
    public boolean releaseForms(String ids) throws BusinessException;


    /**
     * Returns a String, unlike disableForms and releaseForms, which return boolean.
     */
    public String ableForms(String ids) throws BusinessException;

    /**
     * 判断用户是不是表单的拥有者
     */
    public boolean isFormOwner(String ids) throws BusinessException;

    /**
     * 保存权限
     */
    @SuppressWarnings("rawtypes")
    public void saveFormDataset(List datasets) throws BusinessException;

    /**
     * Takes a raw List, so the element type is not checked at compile time.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public List<String> checkFormDatasetExists(List fields) throws BusinessException;

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public List<String> checkFormDatasetExistsAuth(List fields) throws BusinessException;

    /**
     * 修改权限
     */
    @SuppressWarnings("rawtypes")
    public void saveFormDatasetAuth(List addFields, List updateFields) throws BusinessException;

    FlipInfo getUnflowList(FlipInfo fInfo, Map<String, Object> query) throws BusinessException;

    public String beforeViewOneRecord(Long id) throws BusinessException;

    @AjaxAccess
    public void transUpgrade() throws Exception;

    /**
     * Overload of transUpgrade that takes a selected version as an int.
     */
    @AjaxAccess
    void transUpgrade(int selVersion) throws Exception;

    /**
     * Overload that takes the names as a map; the other overload identifies them by type and
     * server id instead.
     */
    public Map<String, Object> transUpdateCustomName(Map<String, Object> nameMap, boolean includingMasterTable) throws Exception;

    /**
     * 表单转换清除全局替换名称转换缓存
     */
    public Map<String, Object> transUpdateCustomName(String type, String serverId, boolean includingMasterTable) throws Exception;


    @AjaxAccess
    void updateFormCache(String formids) throws BusinessException;


    public Map<String, Object> getDataDictionary(Long formId) throws BusinessException;

    /**
     * Returns its result as a map and, like checkForm, also declares SQLException.
     */
    public Map<String, Object> workflowExport(String processId, String caseId) throws BusinessException, SQLException;

    @AjaxAccess
    Map<String, Object> setOnceShowSubLineSize(String formCode, String size) throws BusinessException;
    /**
     * 公文模板设置默认
     */
	public boolean setDefaultGovdocForm(String formAppid, int formtypes,String fileUrl, String accountId) throws BusinessException;
	/**
     * 公文模板设置默认
     */
	public boolean setDefaultGovdocForm(String userId,int formType,String accountId,String formSubType,Integer sort)  throws BusinessException;

}
