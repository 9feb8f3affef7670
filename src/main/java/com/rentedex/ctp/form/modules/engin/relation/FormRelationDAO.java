/*
 * Declares persistence operations for form relation definitions (FormRelation rows) and for the
 * relation-authority rows used to list related collaboration summaries. Lookups key on the source
 * object (fromRelationObj), the target form (toRelationObj) or the version. getRelationAffairs
 * returns one page of results inside the FlipInfo it is given, or in a new one.
 */
package com.rentedex.ctp.form.modules.engin.relation;

import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface FormRelationDAO {
    public List<FormRelation> selectAll() throws BusinessException;
    public List<FormRelation> selectAllByVersion(String version) throws  BusinessException;
    public List<FormRelation> selectByModuleId(Long moduleId) throws BusinessException;
    public List<Long> selectToByModuleId(Long toModuleId) throws BusinessException;
    public List<FormRelation> selectByField(Long formId, String fieldName) throws BusinessException;
    public int selectByForm(Long formId) throws BusinessException;
    public FormRelation selectById(Long id) throws BusinessException;
    public Long insert(FormRelation relation) throws BusinessException;
    public List<Long> insertList(List<FormRelation> relations) throws BusinessException;
    public void delete(FormRelation relation) throws BusinessException;
    public void deleteByModuleId(Long moduleId)throws BusinessException;

    /**
     * conditionMap carries the filters; its keys are the names of ColQueryCondition constants plus
     * formRelAuthUserIds.
     */
    public FlipInfo getRelationAffairs(FlipInfo fi, Map<String, Object> conditionMap, boolean operation) throws BusinessException;
    /**
     * 表单关联：同步摘要状态到表单权限表
     *
     * @param summary
     * @throws BusinessException
     */
    public void updateRelationAuthoritySummaryState(ColSummary summary) throws BusinessException;
}
