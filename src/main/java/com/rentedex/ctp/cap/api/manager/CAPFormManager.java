package com.rentedex.ctp.cap.api.manager;

import com.rentedex.ctp.cap.api.bean.CAPFormBean;
import com.rentedex.ctp.cap.api.constant.CAPFormEnum;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.content.comment.Comment;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.util.FlipInfo;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CAP4表单的接口类，所有CAP4相关的调用都在这里实现，CAP3的也在这里处理方便快速比对
 *
 */

public interface CAPFormManager {

	/**
	 * 清理cap_rightId相关cache（CAP4_MasterData类型）
	 * @param rightId
	 * @return
	 */
	public boolean checkRightId(Long rightId);
	
    /**
     * 设置权限
     * 
     * <p>当CAP3表单被关联时会在这里设置CAP3的权限<br/>
     * 如果是CAP4的情况则跟下面的addRightId的方法功能相同</p>
     * 
     */
    public void addRight(String rightId);

    /**
     * The single ID, list and array overloads all take one reference argument. A literal null
     * passed to addRightId is ambiguous among them and will not compile.
     */
    public void addRightId(Long rightId);
    
    public void addRightId(Long rightId,Long formId);
    
    public void addRightId(List<Long> rightId);
	
	public void addRightId(Long[] rightId);
	
    public void removeRightId(Long rightId);
    
	/**
	 * 根据用户ID获取权限
	 */
	public boolean isReadOnlyAuth(Long formId, Long userId) throws BusinessException;
	
	/**
	 * 当前表单是否可用
	 * @param formId
	 * @return
	 */
	public boolean isEnabled(Long formId);
    
    /**
     * 根据ID获取该业务表单
     */
    public CAPFormBean getForm(Long formId);
    
    /**
     * 根据修改日期来获取已办结的数据ID和关联字段ID
     * 
     * @param formId
     * @param fieldName
     * @param beginDate
     * @param endDate
     * @return
     * @throws BusinessException
     */
    public List<Map> getEndedFieldValByModifyDate(Long formId, String fieldName, Date beginDate, Date endDate,
        FlipInfo flipInfo) throws BusinessException;

    /**
     * 获得可以管理的表单.
     * 
     * 如果参数为<code>null</code>或者空或者长度为0的数组，或者参数里面每个元组都为<code>null</code>，
     * 则返回所有可以管理的表单；
     * 否则只返回参数中包含类型的表单。
     *
     * 返回表单的基本信息，包括ID和表单名称。
     * 
     * @param typeSet 类型，如<code>cap4ModelFormType</code>
     * @return 表单集合（Form）
     */
    public List<CAPFormBean> getMyOwnForms(Set<Integer> typeSet);
    
    /**
     * 根据表单ID，数据ID获取值
     */
    public Object getMasterFieldValue(Long formId, Long dataId, String fieldName,boolean master) throws BusinessException, SQLException;
    
    /**
     * This is the same lookup as the four-argument form, with isMultiId placed before master. Both
     * are boolean, so swapped arguments still compile.
     */
    public Object getMasterFieldValue(Long formId, Long dataId, String fieldName,boolean isMultiId,boolean master) throws BusinessException, SQLException;
    

    /****************************协同调用*************************************/
    /**
     * 协同获取ID关联值
     */
    public String getCollSubjuet(Long formId, String formMasterId, Long dataId, boolean isCAP) throws BusinessException;


	/**
	 * 获取Form表单和子表等中的所有附件
	 * 
	 * @param moduleId
	 * @param contentAllId
	 * @return 附件列表
	 */
	public List<Attachment> getAllFormAttsByModuleId(Long moduleId,Long contentAllId) ;
	
    /**
     * The two overloads differ only in the third argument, a data ID here and a raw field value
     * string below. A literal null in that position is ambiguous between them and will not
     * compile.
     */
    public void procDefaultValue(Long formId,Long fieldId,Long dataId,Long vouchId,Object vouchData) throws SQLException, BusinessException;
    public void procDefaultValue(Long formId,Long fieldId,String fieldValue,Long vouchId,Object vouchData) throws SQLException, BusinessException;

    /**
     * summary and userMessageData are declared as Object. A wrong type passed here is caught only
     * by the implementation at run time, not by the compiler.
     */
    public void updateDataState(Object summary, CtpAffair affair, Object userMessageData, List<Comment> commnets)
            throws BusinessException, SQLException;
    
    
  //新建权限
	/**为summaryID添加新建权限
	 * 
	 * @param summaryId
	 * @param type 
	 * @return
	 */
    public void RelationAuthorityBySummaryId(Long summaryId,int type);
 
  //begin data lock 相关接口
    public Lock getLock(Long modelDataId);

	/**增加新建时打开主表对象锁定
	 * 
	 * @param modelDataId
	 * @param userId
	 * @param md5
	 * @return
	 */
	public boolean lockFormData(Long modelDataId, Long userId, String md5) ;
	
	/**
	 * Parameter order differs between these two methods: businessId is second here and first in
	 * removeSessionMasterData. All are Long, so swapped arguments still compile.
	 */
	public void removeSessionMasterDataBean(Long formId, Long businessId) ;
	
	public String removeSessionMasterData(Long businessId, Long userId) ;
	

	/**判断是否有表单查看权限
	 * 保存的模板用到
	 * @param formId
	 * @param formRecordId
	 * @param rightId
	 * @return
	 * @throws BusinessException
	 */
    public boolean hasRight4UserCol(Long formId, Long formRecordId, Long rightId) throws BusinessException;
    
	/**检查用户是否具有表单查看权限
	 * @param moduleType 没用
	 * @param moduleId 就是formId
	 * @param rightId 估计是计算出来的mastetId
	 * @return
	 * @throws BusinessException
	 */
	public boolean checkRight(int moduleType, long moduleId, Long formRecordId, Long rightId) throws BusinessException;
	
	 /**
     * 获取模板某个表单下所有的非空字段
     * @param formId
     * @param masterBeanId
     */
    public Set<String> getNotNullableFields(Long formId, Long masterBeanId);
    /**
     * This overload takes a field value string in place of a master bean ID. A Long second
     * argument selects the overload above.
     */
    public Set<String> getNotNullableFields(Long moduleId, String fieldVal);
    
    /**
     * 判断某个字段是否设置了非空
     * 模板里判断用到
     * @param moduleId
     * @param fieldVal
     * @return
     */
    public boolean hasNotNullableField(Long moduleId, String fieldVal);
    
    /**
     * 表单规则校验
     * @param formId    表单名称标识（V3的时候没有应用ID的时候是表单formMasterID，CAP4中是表单ID）
     * @param formRecordId 表单数据ID
     * @param currentUser 当前用户（现在接口支持用userid与userName，但是实现里面有的规则还是支持不好，暂时只支持Long）
     * @param ruleId 规则ID（也可以用规则名称标识规则countEqual，formatEqual，required等）
     *      1：重复
     *      2：格式化
     *      3：大小校验
     *      4：范围校验
     *      5：唯一性
     *      6：非空
     *      7：篡改校验
     *      8：篡改，但是不能删除（OCX校验用）
     * @return
     */
    public Map<String, Object>  checkRule(Long formId,Long formRecordId,Long currentUser,Long ruleId);
    /**
     * This runs the same check with the rule given by name, such as required, instead of by
     * numeric ID. A literal null ruleId is ambiguous between the two overloads.
     */
    public Map<String, Object>  checkRule(Long formId,Long formRecordId,Long currentUser,String ruleId);

    /**
     * 给我一个传入的moduleid
     * 判断是CAP4，还是CAP3的的,如果是cap3的那么传入的其实是formMasterID
     * @param moduleId
     * @return
     */
    public boolean isCAP4Form(Long moduleId);
    
    /**
	 * 根据模板ID，获取管理员个人授权
	 * @param templateId
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpTemplateRelationAuth> getCtpTemplateRelationAuths(Long templateId) throws BusinessException;

	/**
	 * 根据模板ID，删除管理员个人授权
	 * @param templateId
	 * @throws BusinessException
	 */
	public void deleteCtpTemplateRelationAuths(Long templateId) throws BusinessException;
	
	/**
	 * 保存模板管理员个人授权
	 * @param ctpTemplateRelationAuths
	 * @throws BusinessException
	 */
	public void saveCtpTemplateRelationAuths(List<CtpTemplateRelationAuth> ctpTemplateRelationAuths) throws BusinessException;
	
	/**
	 * 获取当前正在编辑的表单
	 * @return
	 */
	public FormBean getEditingForm();
	
	/**
	 * 加入正在编辑的表单
	 * @param formBean
	 * @return
	 * @throws CloneNotSupportedException 
	 */
	public FormBean addEditForm(FormBean formBean) throws CloneNotSupportedException;
    
    /**
     * 删除表单数据
     * @param moduleType 模块类型
     * @param formId 表单id
     * @param allData 是否删除所有数据
     * @throws BusinessException 
     */
    public void deleteContentAndFormData(ModuleType moduleType,Long formId,boolean allData) throws BusinessException;
	
    /**
     * 根据表单id，删除表单数据
     * @param formId
     * @param formMapId
     * @throws SQLException
     * @throws BusinessException
     */
    public void deleteFormData(long formId, long formMapId) throws SQLException, BusinessException;
    
	/**
	 * 获取表单管理中某一目录下是否有表单
	 * @param domainId
	 * @return
	 */
	public boolean hasFormInCategory(Long domainId)  throws BusinessException;
	
	/**
	 * 获取某权限下的名称
	 * @param formId
	 * @param formRightId
	 * @return
	 */
	public List<String> getFormRightName(long formId, String formRightId);

	/**
	 * 根据表单id，数据id获得字段的显示名称
	 * @param formId 表单id
	 * @param dataId 数据id
	 * @param fieldArgs 字段名称Map<String,Object>，fieldName, fieldtype
	 * @return key=字段id，value=字段名称
	 */
	public Map<String, String> getFieldDisplayName(Long formId, Long dataId, List<String> fieldArgs) throws BusinessException;
	
	 /**
	 * 转发表单数据内容
	 * @param forwardMap
	 * @return
	 */
	public String getFormDataContentForForward(Map<String,Object> forwardMap) throws BusinessException;
	
	 /**
	 * 转发表单数据内容,as form data html
	 * @param formId
	 * @param operationType 0保存转发 1直接转发
	 * @param formRecordId
	 * @param formRightId
	 * @return
	 */
	public String getFormDataHtmlForForward(Long formId, int operationType, Long formRecordId,String formRightId) throws BusinessException;
	
    /**
     * The result is a Set, so attachments that are equal under Attachment's equals appear only
     * once.
     */
    public Set<Attachment>  getFormAttsByAuthForForward(Long moduleId, Long affairId, Long moduleTemplateId)  throws BusinessException;
    
    /**
     * dataJson类型格式有两种
     * 1、json串，需要转集合保存后得到summary再返回
     * 
     * 2、单个dataId，直接转化为long值
     * @param formId
     * @param dataJson
     * @return
     * @throws BusinessException,SQLException
     */
	public Long getFormDataMasterBeanByDataJson(Long formId,String dataJson, String formRightId,int operationType)
			throws BusinessException,SQLException;
	
	/**
	 * 是够有APP查看流程表单内容权限
	 * 移动端接口
	 * @return
	 */
	@Deprecated
	public boolean hasPhoneView(Long formId,String formRightId,CtpContentAllBean contentAll) throws BusinessException;
	
	
	/**
     * 获取该权限下的字段及表数据
     * @param formId 表单模版ID
     * @param formAuthViewValue 权限值
     * @return key=字段ID，value=Json表数据
     */
    public Map<String, String> getFormRightInfo(Long formId, String formAuthViewValue, CtpContentAllBean contentAll) throws BusinessException;
    
    /**
	 * 移动端调用，判断该表单规则验证是否通过
	 * 不去掉非编辑字段
	 * @return
	 */
	public boolean checkInputData(long contentTemplateId,long modelId, long summaryId, Map<String, String> formData
			, List<Map<String, String>> subTableData, long userId) throws BusinessException;
	
    /**
     * 调用表单接口，判断是否可以重走流程
     * @param summaryId
     * @return  true 可以重走，false 不可以重走，出错（today只有外部接口出错才会）
     */
    public boolean validateFormFlowCanRelive(Long summaryId);
    
    /**
     * 流程重走的数据生成
     * @return
     * @throws BusinessException
     * @throws SQLException
     */
    public void updateDataState4FlowRelive(Object summary, CtpAffair affair, Object userMessageData, List<Comment> commnets)
            throws BusinessException, SQLException;
    /**
     * 表单保存逻辑
     * 
     * 当moduleType为：<br/>
     * Constants.APPLICATION_CATEGORY_EDOCSEND、Constants.APPLICATION_CATEGORY_EDOCSIGN、Constants.APPLICATION_CATEGORY_EDOCREC：
     * <pre>
     *      {
     *          'formdata':'表单的josn数据',
     *          'subformsdata': {'5876973502902264584' : data1, '-4004083759417290650' : data2}
     *      }
     * </pre>
     * @param formId 表单id
     * @param dataId 数据id
     * @param saveType SaveType
     * @param overwriteData 是否覆盖数据，如果false就提交的表单内容中互动内容补充到已经存入数据库的表单内容中
     * @param overwriteFields 是否覆盖掉表单字段，如果false就补充到已经存入数据库的表单内容中
     * @return 保存表单后处理的结果，返回结果分别为:
     *      'masterData':保存的意见，Object对象
     *      'vouchData':代表返回状态，Long类型
     *      'vouchId':凭证id，Long类型
     * @throws BusinessException
     */
    public Map<String, Object> saveFlowFormData(Long formId, Long dataId, 
            CAPFormEnum.SaveType saveType, boolean overwriteData, boolean overwriteFields) throws BusinessException, SQLException;
	
    /**
    * 根据ID获取form的数据
    * @param formId
    * @param dataId
    * @return
    * @throws BusinessException
    */
    public String getFormDataJSONString(Long formId, Long dataId) throws BusinessException;
    
    /**
     * 判断得到的数据是否是过滤之后的数据
     * 数据表过滤
     * 
     * @param dataId
     * @return
     */
    public boolean isMatchFilterCondition(Long formId, Long dataId, String condition) throws BusinessException, SQLException ;

    /**
     * 返回是否启用nc过程，根据节点权限判断
     * @return
     */
	public boolean isUseProc();
	
}
