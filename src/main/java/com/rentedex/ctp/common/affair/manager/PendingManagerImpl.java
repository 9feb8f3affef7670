package com.rentedex.ctp.common.affair.manager;

import com.rentedex.ctp.common.affair.bo.AffairCondition;
import com.rentedex.ctp.common.affair.bo.PendingRow;
import com.rentedex.ctp.common.affair.vo.OrgDepartmentTreeVo;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.vo.TemplateTreeVo;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.portal.section.PendingSection;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * The pending affairs of a member (bean "pendingManager"), through the affairs' query of the sections
 * (AffairCondition). Of the interface, only the count its callers in the build ask (the desk portlet and the quota of
 * the collaboration categories) is written; the other members throw UnsupportedOperationException naming the method.
 */
public class PendingManagerImpl implements PendingManager {

    private AffairManager affairManager;

    public void setAffairManager(AffairManager affairManager) {
        this.affairManager = affairManager;
    }

    /**
     * The member's pending affairs, narrowed as the pending section narrows them: conditionParameters are the
     * section's settings (panel, &lt;panel&gt;_value, sources_&lt;panel&gt;_value).
     */
    public int getPendingCount(Long userId, Map<String, String> conditionParameters, boolean isA8Client) {
        AffairCondition condition = new AffairCondition(userId, StateEnum.col_pending, null);
        return PendingSection.narrow(condition, conditionParameters, true) ? condition.getPendingCount(affairManager) : 0;
    }

    public int getPendingCount(Long userId, Long appEnum,String state) {
        throw new UnsupportedOperationException("getPendingCount");
    }

    public int getUnReadPendingCount(Long userId, Long appEnum, String state) {
        throw new UnsupportedOperationException("getUnReadPendingCount");
    }

    public int getAgentPendingCount(long userId) throws BusinessException {
        throw new UnsupportedOperationException("getAgentPendingCount");
    }

    public List<CtpAffair> getPendingList(Long userId,Long appEnum,String state, int limit) {
        throw new UnsupportedOperationException("getPendingList");
    }

    public List<CtpAffair> getAISortPendingList(Long userId,Long appEnum,String state, int limit) {
        throw new UnsupportedOperationException("getAISortPendingList");
    }

    public void updateAISortValue(Map<String, String> data) {
        throw new UnsupportedOperationException("updateAISortValue");
    }

    public FlipInfo getMoreList4SectionContion(FlipInfo flipInfo, Map conditions) throws BusinessException {
        throw new UnsupportedOperationException("getMoreList4SectionContion");
    }

    public FlipInfo getMoreAgentList4SectionContion(FlipInfo flipInfo,Map conditions) throws BusinessException {
        throw new UnsupportedOperationException("getMoreAgentList4SectionContion");
    }

    public Map<String, Integer> getGroupByApp(Long userId, StateEnum state, Map<String, String> conditionParemeterMap) {
        throw new UnsupportedOperationException("getGroupByApp");
    }

    public Map<Integer, Integer> getGroupByImportment(Long userId, StateEnum state, Map<String, String> conditionParemeterMap, Integer... importantLevels) {
        throw new UnsupportedOperationException("getGroupByImportment");
    }

    public Map<String, Integer> getGroupByIsOverTime(Long userId, StateEnum state, Map<String, String> conditionParemeterMap, Integer... importantLevels) {
        throw new UnsupportedOperationException("getGroupByIsOverTime");
    }

    public Map<Integer, Integer> getGroupBySubState(Long userId, StateEnum state, Map<String, String> conditionParemeterMap, Integer... subStates) {
        throw new UnsupportedOperationException("getGroupBySubState");
    }

    public Integer[] getJoinMeetingCount(CtpAffair affair) throws BusinessException {
        throw new UnsupportedOperationException("getJoinMeetingCount");
    }

    public List<CtpAffair> getPendingAffairList(FlipInfo flipInfo, Long memberId,Map<String, String> conditionParametersMap) {
        throw new UnsupportedOperationException("getPendingAffairList");
    }

    public List<CtpAffair> getZcdbAffairList(FlipInfo flipInfo, Long memberId,Map<String, String> conditionParametersMap) {
        throw new UnsupportedOperationException("getZcdbAffairList");
    }

    public List<CtpAffair> getAffairsByCategoryAndImpLevl(FlipInfo flipInfo, List<Integer> appEnums, int importantLevel, Long memberId, Map<String, String> conditionParametersMap) {
        throw new UnsupportedOperationException("getAffairsByCategoryAndImpLevl");
    }

    public List<CtpAffair> getCollAffairs(FlipInfo flipInfo, Long memberId, Map<String, String> conditionParametersMap, boolean ignoreState) {
        throw new UnsupportedOperationException("getCollAffairs");
    }

    public List<CtpAffair> getAffairCountByApp(FlipInfo flipInfo, Long memberId, Map<String, String> conditionParametersMap, List<Integer> appEnums) {
        throw new UnsupportedOperationException("getAffairCountByApp");
    }

    public List<CtpAffair> getAffairsIsOverTime(FlipInfo flipInfo, Long memberId, Map<String, String> conditionParametersMap, boolean isoverTime) {
        throw new UnsupportedOperationException("getAffairsIsOverTime");
    }

    public Map transInitChartData(Map chartData) throws BusinessException {
        throw new UnsupportedOperationException("transInitChartData");
    }

    public boolean hasResPerm(CtpAffair affair, User user) {
        throw new UnsupportedOperationException("hasResPerm");
    }

    public List<PendingRow> affairList2PendingRowList(List<CtpAffair> affair, User user, String appName, boolean isoverTime, String type, int limit) throws BusinessException {
        throw new UnsupportedOperationException("affairList2PendingRowList");
    }

    public List<CtpAffair> getPublicPendingList(Long memberId,Map<String, String> configMap,int size) {
        throw new UnsupportedOperationException("getPublicPendingList");
    }

    public String toTheTop(Map<String, String> params) throws BusinessException {
        throw new UnsupportedOperationException("toTheTop");
    }

    public int getPendingTemplateCount(Long memberId) throws BusinessException {
        throw new UnsupportedOperationException("getPendingTemplateCount");
    }

    public Map<Long, Integer> getPendingTemplateDetailCount(Long memberId) throws BusinessException {
        throw new UnsupportedOperationException("getPendingTemplateDetailCount");
    }

    public Map<Long, Integer> getPendingStaffDetailCount(Long memberId) throws BusinessException {
        throw new UnsupportedOperationException("getPendingStaffDetailCount");
    }

    public Map<Long, CtpTemplate> getTemplateById(List<Long> templateIds) throws BusinessException {
        throw new UnsupportedOperationException("getTemplateById");
    }

    public List<CtpTemplateCategory> getTemplateCategoryByIds(List<Long> categoryIds) throws BusinessException {
        throw new UnsupportedOperationException("getTemplateCategoryByIds");
    }

    public void createDepartmentParentTreeVO(Map<Long, OrgDepartmentTreeVo> treeMap,V3xOrgMember member, Integer deptId,int level,List<OrgDepartmentTreeVo> result) throws BusinessException {
        throw new UnsupportedOperationException("createDepartmentParentTreeVO");
    }

    public Map<String,String> getPendingDetailContent(PendingRow dataRow) {
        throw new UnsupportedOperationException("getPendingDetailContent");
    }

    public List<CtpAffair> getRecentTemplate(Long memberId) {
        throw new UnsupportedOperationException("getRecentTemplate");
    }

    public FlipInfo getMoreRecentList4SectionContion(FlipInfo flipInfo, Map conditions) throws BusinessException {
        throw new UnsupportedOperationException("getMoreRecentList4SectionContion");
    }

    public List<TemplateTreeVo> getTreeData4PendingTemplate(Map<String, String> params) throws BusinessException {
        throw new UnsupportedOperationException("getTreeData4PendingTemplate");
    }

    public List<OrgDepartmentTreeVo> getTreeData4PendingStaff(Map<String, Object> params) throws BusinessException {
        throw new UnsupportedOperationException("getTreeData4PendingStaff");
    }

    public Map<String,Object> getTreeData4PendingCommon(Map<String, String> params) throws BusinessException {
        throw new UnsupportedOperationException("getTreeData4PendingCommon");
    }
}
