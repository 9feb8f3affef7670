package com.rentedex.ctp.form.modules.engin.relation;

import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.DataContainer;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormRelationAuthority;
import com.rentedex.ctp.form.po.FormRelationRecord;
import com.rentedex.ctp.form.vo.FormRelationTableVO;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.util.FlipInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service API for form relations. It covers relation definitions between forms, relation records
 * that tie source master data (and sub-rows) through a field to target master data, view
 * authorities for related summaries, and template-level authorisation. Many methods take
 * Map<String, Object> parameters whose keys the callers choose. Methods marked Deprecated have
 * overloads with isStepBack and onlyRecord flags, which new callers should use.
 */
public interface FormRelationManager {
    /**
     * Loads the authority with the given id for editing and returns its values as a map keyed by
     * name.
     */
    public Map<String, Object> getAuthById4Edit(long authId) throws BusinessException;

    /**
     * 获取关联表单相关数据
     * @param formFieldBean     当前登录项信息
     * @param formBean          当前表单信息
     * @param toRelationAttrType 关联数据类型
     * @return
     */
    public List<FormRelation> getFieldBeanRelations(FormFieldBean formFieldBean, FormBean formBean,FormRelationEnums.ToRelationAttrType toRelationAttrType);

    /**
     * 获取所有表单信息
     * @param formFieldBean
     * @param formBean
     * @return
     */
    public List<FormRelation> getFormRelations(FormFieldBean formFieldBean, FormBean formBean);

    /**
     * 获取当前流程表单所有关联表单数据的关联记录信息
     * @param id
     * @return
     * @throws BusinessException
     */
    public Map<String, FormRelationRecord> getFormRelationMap(Long id) throws BusinessException;
    /**
     * 根据源表单对应的数据ID获取存在该关联数据的关联记录信息
     * @param refId
     * @return
     * @throws BusinessException
     */
    public List<FormRelationRecord> getRecordByToMasterId(long refId) throws BusinessException;
    /**
     * 修改流程时，表单子表数据删除，联动删除关联记录
     * @param masterBean
     */
    public void updateRelationRecord(FormDataMasterBean masterBean);
    /**
     * 根据SummaryId获取数据权限信息
     * @param params（summaryId:协同Id,toRelationObj:表单所属表单或视图ID,toMasterId:表单数据ID）
     * @return
     */
    public String getRelationAuthorityBySummaryId(Map<String, Object> params);
    /**
     * 对表单数据权限信息进行更新或者重新生成
     * @param params
     * @return
     */
    public String updateRelationAuthority(Map<String, Object> params);
    /**
     * 根据条件删除表单关联的查看权限
     * @param moduleId
     * @param type
     * @param summaryState
     * @throws BusinessException
     */
    public void deleteRelationAuthoritys(Long moduleId, int type,int summaryState) throws BusinessException;
    /**
     * 保存表单查看权限
     * @param authorities
     * @throws BusinessException
     */
    public void saveRelationAuthoritys(List<FormRelationAuthority> authorities) throws BusinessException;
    /**
     * 删除模版权限信息
     * @param templateId
     * @throws BusinessException
     */
    public void deleteCtpTemplateRelationAuths(Long templateId) throws BusinessException;
    /**
     * 保存模版权限信息
     * @param auths
     * @throws BusinessException
     */
    public void saveCtpTemplateRelationAuths(List<CtpTemplateRelationAuth> auths) throws BusinessException;
    /**
     * 获取当前模版下的权限信息
     * @param templateId
     * @return
     * @throws BusinessException
     */
    public List<CtpTemplateRelationAuth> getCtpTemplateRelationAuths(Long templateId) throws BusinessException;
    /**
     * 获取关联表单数据权限
     * @param moudleId
     * @param type
     * @param state
     * @return
     * @throws BusinessException
     */
    public List<FormRelationAuthority> getRelationAuthoritys(Long moudleId, int type,int state) throws BusinessException;
    /**
     * 根据用户id组装用户所在部门和岗位标识
     * @param memberId
     * @return
     * @throws BusinessException
     */
    public List<Long> getMemberColIds(Long memberId) throws BusinessException;
    /**
     * 组装表单关联授权条件
     * @param templateId
     * @return
     * @throws BusinessException
     */
    public List<Long> getMemberColIds4TemplateSet(Long templateId) throws BusinessException;
    /**
     * 查看当前用户是否有执行关联保存
     * @param userId
     * @param summaryId
     * @return
     * @throws BusinessException
     */
    public boolean hasRight4UserCol(Long userId,Long summaryId) throws BusinessException;
    /**
     * 根据ID获取content对象
     * @param subjectID
     * @return
     */
    public List<CtpContentAll> getContentAllBean(Long subjectID);
    /**
     * 判断当前表单是否存在关联关系
     * @param formId
     * @return
     * @throws BusinessException
     */
    public boolean isExistRelation(Long formId) throws BusinessException;
    /**
     * 记录关联记录
     * @param fromMaster
     * @param toMasterId
     * @param toForm
     * @param fieldName
     * @param fromSubdataId
     * @throws BusinessException
     */
    public void createRelationRecordMap(FormDataMasterBean fromMaster,Long toMasterId,FormBean toForm,String fieldName,Long fromSubdataId) throws BusinessException;
    /**
     * 记录关联记录
     * @param fromMaster
     * @param toMasterId
     * @param toForm
     * @param fieldName
     * @param fromSubdataId
     * @param oldValue
     * @throws BusinessException
     */
    public void createRelationRecordMap(FormDataMasterBean fromMaster, Long toMasterId, FormBean toForm, String fieldName, Long fromSubdataId, Long oldValue) throws BusinessException;
    /**
     * 根据关联表单和字段名称等数据获取表单数据转换后的实际结果值
     * @param params
     * @return
     */
    public String transFormRelation(Map<String, Object> params);
    /**
     * 处理关联字段数据，包括枚举、人员/部门、单/下拉框/单选按钮映射
     * @param fromMaster
     * @param fromSub
     * @param fromField
     * @param toMaster
     * @param value
     * @param flags
     */
    public void dealRelationAttr(FormDataMasterBean fromMaster, FormDataSubBean fromSub, FormFieldBean fromField, FormDataMasterBean toMaster, Object value, Boolean flags);
    /**
     * 根据关联表单等信息获取关联数据
     * @param params
     * @param masterData
     * @return
     * @throws BusinessException
     */
    public Map<String, Object> transFormRelation4SysType(Map<String, Object> params, FormDataMasterBean masterData) throws BusinessException;
    /**
     *  根据关联表单等信息获取关联数据
     * @param params
     * @param fromDataBean
     * @param stepBack
     * @param stepBackInfo
     * @return
     * @throws BusinessException
     */
    public Map<String, Object> transFormRelation4SysType(Map<String, Object> params, FormDataMasterBean fromDataBean,boolean stepBack, Long stepBackInfo) throws BusinessException;

    /**
     * Overload of the eleven-argument transFormFieldRelation below. It has no onlyRecord,
     * stepBackInfo or isStepBack parameter, so callers that need step-back or record-only handling
     * must use the longer form.
     */
    public void transFormFieldRelation(Object value, FormAuthViewBean formAuthViewBean, FormBean toFormBean, String substituteValue, List<FormDataMasterBean> formDataMasterBeen, FormDataMasterBean fromDataMaster, Map<String, Object> params, Set<DataContainer> dataContainers) throws BusinessException;
    /**
     * 根据关联表单和字段名称等数据获取表单数据转换后的实际结果值
     * @param value
     * @param formAuthViewBean
     * @param toFormBean
     * @param substituteValue
     * @param formDataMasterBeen
     * @param fromDataMaster
     * @param params
     * @param dataContainers
     * @param onlyRecord
     * @param stepBackInfo
     * @param isStepBack
     * @throws BusinessException
     */
    public void transFormFieldRelation(Object value, FormAuthViewBean formAuthViewBean, FormBean toFormBean, String substituteValue, List<FormDataMasterBean> formDataMasterBeen, FormDataMasterBean fromDataMaster, Map<String, Object> params,Set<DataContainer> dataContainers, boolean onlyRecord,Long stepBackInfo,boolean isStepBack) throws BusinessException;
    /**
     * 重置关联表单数据的归档状态
     * @param masterDataBean
     * @param newFormBean
     * @return
     * @throws CloneNotSupportedException
     * @throws BusinessException
     * @throws SQLException
     */
    public FormDataMasterBean cloneAndRefreshMasterData(FormDataMasterBean masterDataBean, FormBean newFormBean) throws CloneNotSupportedException, BusinessException, SQLException;
    /**
     * 对关联表单的枚举数据进行转换操作
     * @param formBean
     * @param masterBean
     * @param formViewBean
     * @param r
     * @param sysUserID
     * @param params
     * @param id
     * @param type
     * @param isStepBack
     * @throws BusinessException
     */
    public void dealEnumRelation(FormBean formBean, FormDataMasterBean masterBean, FormAuthViewBean formViewBean,FormRelation r, Long sysUserID, Map<String, Object> params, long id, int type,boolean isStepBack) throws BusinessException;

    /**
     * Takes a map of named values (the parameter is spelled parmas) and returns a string, like the
     * other deal*Relation methods that take a map.
     */
    public String dealMultiEnumRelation(Map<String, Object> parmas);
    /**
     * 创建关联表单时，处理关联表单的数据
     * @param params
     * @return
     * @throws BusinessException
     */
    public String transFormRelationRecord(Map<String, Object> params) throws BusinessException;
    /**
     * 处理关联表单的关联记录数据
     * @param params
     * @return
     * @throws BusinessException
     */
    public DataContainer transFormRelationRecordMap(Map<String, Object> params) throws BusinessException;
    /**
     * 根据条件处理人员部门字段的关联数据信息
     * @param params
     * @return
     * @throws Exception
     */
    public String dealOrgFieldRelation(Map<String, Object> params) throws Exception;

    /**
     * if type is LBSLOCATION,do lbs field relation <br>
     * @param params
     * @return
     */
    public String dealLbsFieldRelation(Map<String, Object> params);
    /**
     * if type is PROJECT,do project field relation by the projdect Id<br>
     * @param params
     * @return
     */
    public String dealProjectFieldRelation(Map<String, Object> params);


    /**
     * 根据字段和表单处理对已关联的自定义单据表单进行同类型字段赋值
     * @param fromFormField
     * @param fromForm
     * @param authViewBean
     * @param fromDataMaster
     * @param params
     * @param presetFocusID
     * @param refObj
     * @return
     * @throws BusinessException
     */
    @Deprecated
    public Map<String, Object> dealRelation(FormFieldBean fromFormField, FormBean fromForm, FormAuthViewBean authViewBean, FormDataMasterBean fromDataMaster, Map<String, Object> params, Long presetFocusID, FormRelationEnums.ToRelationAttrType refObj) throws BusinessException;
    /**
     * 对人员部门字段进行关联处理
     * @param fromForm
     * @param fromDataMaster
     * @param authViewBean
     * @throws BusinessException
     */
    @Deprecated
    public void dealAllOrgFieldRelation(FormBean fromForm, FormDataMasterBean fromDataMaster, FormAuthViewBean authViewBean) throws BusinessException;

    /**
     * Successor of the deprecated dealRelation, with the same leading parameters plus isStepBack
     * and onlyRecord. Use it instead of dealRelation in new code.
     */
    public Map<String, Object> dealRelationByType(FormFieldBean fromFormField, FormBean fromForm, FormAuthViewBean authViewBean, FormDataMasterBean fromDataMaster,Map<String, Object> params, Long presetFocusID, FormRelationEnums.ToRelationAttrType refObj,boolean isStepBack,boolean onlyRecord) throws BusinessException;

    /**
     * Successor of the deprecated three-argument dealAllOrgFieldRelation, with isStepBack and
     * onlyRecord added.
     */
    public void dealAllOrgFieldRelation(FormBean fromForm,FormDataMasterBean dataMaster,FormAuthViewBean authViewBean,boolean isStepBack,boolean onlyRecord)throws BusinessException;

    /**
     * 根据协同ID，归档状态对流程归档权限进行归档<br>
     * @param summaryId
     * @param archiveState
     */
    public void RelationAuthorityBySummaryId(Long summaryId, int archiveState);
    /**
     * 判断是否为关联表单中的关联记录<br>
     * @param fromMasterId（主表数据id）
     * @param toMasterId（资产表单主表数据id）
     * @return
     * @throws BusinessException
     */
    public boolean isRelationData(long fromMasterId,long toMasterId) throws BusinessException;
    /**
     * 判断当前字段是否为关联字段
     * @param objId
     * @param viewName
     * @return
     * @throws BusinessException
     */
    public boolean isExistFieldToRelation(String objId, String viewName)throws BusinessException;
    /**
     * 根据field获取关联表单字段信息
     * @param formField
     * @return
     * @throws BusinessException
     */
    public String getFieldToRelationStr(String formField) throws BusinessException;
    /**
     * 根据表单ID获取到关联字段
     * @param formId
     * @return
     * @throws BusinessException
     */
    public String getRelationFormStr(Long formId) throws BusinessException;
    /**
     * 删除关联关系
     * @param relation
     * @throws BusinessException
     */
    public void deleteFormRelation(FormRelation relation) throws BusinessException;
    /**
     * 删除表单的多条协关联关系
     * @param relations
     * @throws BusinessException
     */
    public void deleteFormRelationList(List<FormRelation> relations) throws BusinessException;
    /**
     * 保存或者更新关联记录信息
     * @param records
     * @throws BusinessException
     */
    public void saveOrUpdateRelationRecord(List<FormRelationRecord> records) throws BusinessException;
    /**
     * 获取表单字段关联相关选项信息
     * @param formFieldBean
     * @param formFieldBeans
     * @param formBean
     * @return
     * @throws BusinessException
     */
    public String getRefInputNameOptions(FormFieldBean formFieldBean, List<FormFieldBean> formFieldBeans, FormBean formBean) throws BusinessException;
    /**
     * 获取表单字段关联属性相关选项信息
     * @param formFieldBean
     * @param formBean
     * @return
     * @throws BusinessException
     */
    public String getRefInputAttrOptions(FormFieldBean formFieldBean, FormBean formBean) throws BusinessException;
    /**
     * 根据dataId和toModuleId获取满足条件的正文信息
     * @param dataId
     * @param toModuleId
     * @return
     */
    public List<CtpContentAll> getFormMasterDataIdByToModyleId(Long dataId, Long toModuleId);
    /**
     * 表单协同正文结束移动权限<br>
     * @param summary（协同）
     * @param dataMaster
     * @param authList
     * @throws BusinessException
     */
    public void actionRelAuthInFlowEnd(ColSummary summary,FormDataMasterBean dataMaster,List<CtpTemplateRelationAuth> authList) throws BusinessException;
    /**
     * 表单模版数据关联授权<br>
     * @param entities
     * @param summary
     * @throws BusinessException
     */
    public void addRelationAuth4Template(List<V3xOrgEntity> entities,ColSummary summary) throws BusinessException;

    /**
     * 拓展自定义查询条件进行前端点击关联字段的条件过滤<br>
     * @param param（优先取出template，若不存在则取formDataId）
     * @return true（前台进行过滤划出），false（正常处理）
     * @throws BusinessException
     */
    public boolean isFilterFormMasterData(Map<String, Object> param) throws BusinessException;


    /**
     * Paged listing of related affairs filtered by conditionMap. The parameter is spelled
     * filpInfo. The caller provides paging through this FlipInfo and receives the page back.
     */
    public FlipInfo getRelationAffairsByType(FlipInfo filpInfo, Map<String, Object> conditionMap)throws BusinessException;

    /**
     * Answers per form id whether it takes part in relations. It is separate from isExistRelation,
     * which has the same signature, so check which one a caller uses before merging them.
     */
    public boolean isRelationed4Form(Long formId)throws BusinessException;
    /**
     * Paged listing of related affairs. The DAO counterpart also takes an operation flag and
     * filters by formAppId, formRelAuthUserIds, record ids, importance, subject and a "from#to"
     * create-date range from conditionMap.
     */
    public FlipInfo getRelationAffairs(FlipInfo filpInfo,Map<String, Object> conditionMap)throws BusinessException;

    /**
     * Same signature as the DAO method, which copies the summary's state and vouch flag onto all
     * authority rows for that summary. Call it whenever a summary's state or vouch changes, so
     * that related-affair listings stay current.
     */
    public void updateRelationAuthoritySummaryState(ColSummary summary) throws BusinessException;


    Map<String, Object> loadChartViewData(Map<String, Object> paramMap);
    /**
     *	更新关联文档标题根据关联文档id
     * @param subject
     * @param id
     */
    void updateSummarySubjectByModuleId(String subject, Long id) throws BusinessException;
    /**
     * 关联在线调查--构造需要的关联对象
     * @param formBean
     * @param relations（查看的关联数据）
     * @param relationQueryBases（当前流程查询的关联数据）
     * @param baseIsMaster
     * @param oldVo
     * @param onlyRecord
     * @param lookUpClear
     * @param param
     * @return FormRelationTableVO（onlineRelation：关联的数据展现，ext1：关联数据的id，表格行高，名称等）
     */
    public List<FormRelationTableVO> getFormRelationView(FormBean formBean, boolean relations, boolean relationQueryBases, boolean baseIsMaster, List<FormRelationTableVO> oldVo, List<Map> onlyRecord, boolean lookUpClear,Map<String, Object> param);

    /**
     * 需要关联到流程
     * @param formApp
     * @return
     * @throws BusinessException
     */
	public List<Map<String, String>> getToRelationFlow(String formApp) throws BusinessException;

	/**
	 * Companion to getToRelationFlow. It takes a parameter map and returns a string result.
	 */
	public String newToRelationFlow(Map<String, Object> paramMap) throws BusinessException;

}
