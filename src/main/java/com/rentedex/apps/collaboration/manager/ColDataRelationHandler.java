package com.rentedex.apps.collaboration.manager;

import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.apps.collaboration.vo.ColSummaryVO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.datarelation.manager.DataRelationHandler;
import com.rentedex.ctp.common.datarelation.po.DataRelationPO;
import com.rentedex.ctp.common.datarelation.po.json.TemplateDealConfigs;
import com.rentedex.ctp.common.datarelation.po.json.TemplateSendConfigs;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The collaboration's data relations (bean "colDataRelationHandler", DataRelationManagerImpl): the values of a
 * collaboration for a relation's address or conditions (its form record, its sender and the member dealing, with their
 * department, post, level and unit) and the lists of collaborations a relation shows (ColSummaryVO, newest first).
 */
public class ColDataRelationHandler implements DataRelationHandler {

    private static OrgManager orgManager() {
        return (OrgManager) AppContext.getBean("orgManager");
    }

    private static ColManager colManager() {
        return (ColManager) AppContext.getBean("colManager");
    }

    /** the relation's send node: the member's own sent or waiting collaborations of the chosen templates */
    @Override
    public FlipInfo getDataBySendTemplate(FlipInfo fp, Map<String, Object> paramsMap) throws BusinessException {
        DataRelationPO po = (DataRelationPO) paramsMap.get("po");
        TemplateSendConfigs c = JSONUtil.parseJSONString(po.getConfigs(), TemplateSendConfigs.class);
        List<Integer> states = new ArrayList<Integer>();
        if (c.getSendChecked()) {
            states.add(StateEnum.col_sent.getKey());
        }
        if (c.getWaitSendChecked()) {
            states.add(StateEnum.col_waitSend.getKey());
        }
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder hql = new StringBuilder();
        where(hql, params, "a.memberId", AppContext.currentUserId());
        templates(hql, params, c.getSelectTemplate(), c.getCurrentTemplate(), (Long) paramsMap.get("templateId"));
        return find(fp, hql, params, states, (Long) paramsMap.get("summaryId"));
    }

    /**
     * the relation's deal node: the collaborations of the chosen templates pending (myPending, nodePending) or done
     * (myDone, nodeDone) by the member, or sent by the case's sender (sendChecked2); allSend takes them of every member,
     * myRadio only those the member sent
     */
    @Override
    public FlipInfo getDataByDealTemplate(FlipInfo fp, Map<String, Object> paramsMap) throws BusinessException {
        DataRelationPO po = (DataRelationPO) paramsMap.get("po");
        TemplateDealConfigs c = JSONUtil.parseJSONString(po.getConfigs(), TemplateDealConfigs.class);
        Long memberId = (Long) paramsMap.get("memberId");
        memberId = memberId == null ? AppContext.currentUserId() : memberId;
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder hql = new StringBuilder();
        List<Integer> states = new ArrayList<Integer>();
        if (c.getSendChecked2() && paramsMap.get("senderId") != null) {
            states.add(StateEnum.col_sent.getKey());
            where(hql, params, "a.memberId", paramsMap.get("senderId"));
        } else {
            if (c.getMyPending() || c.getNodePending()) {
                states.add(StateEnum.col_pending.getKey());
            }
            if (c.getMyDone() || c.getNodeDone()) {
                states.add(StateEnum.col_done.getKey());
            }
            if (states.isEmpty()) {
                states.add(StateEnum.col_pending.getKey());
                states.add(StateEnum.col_done.getKey());
            }
            if (!c.getAllSend()) {
                where(hql, params, "a.memberId", memberId);
            }
            if (c.getMyRadio()) {
                where(hql, params, "a.senderId", memberId);
            }
        }
        templates(hql, params, c.getSelectTemplate(), c.getCurrentTemplate(), (Long) paramsMap.get("templateId"));
        return find(fp, hql, params, states, (Long) paramsMap.get("summaryId"));
    }

    /** the free collaborations (no template) between the member and the case's sender: sent to me (sendToMe) or by me to him */
    @Override
    @SuppressWarnings("unchecked")
    public FlipInfo getSelfCollData(FlipInfo fp, Map<String, Object> paramsMap) throws BusinessException {
        DataRelationPO po = (DataRelationPO) paramsMap.get("po");
        Map<String, Object> c = JSONUtil.parseJSONString(po.getConfigs(), Map.class);
        Long memberId = (Long) paramsMap.get("memberId");
        memberId = memberId == null ? AppContext.currentUserId() : memberId;
        Long senderId = (Long) paramsMap.get("senderId");
        boolean toMe = Boolean.TRUE.equals(c.get("sendToMe"));
        Map<String, Object> params = new HashMap<String, Object>();
        StringBuilder hql = new StringBuilder(" and s.templeteId is null");
        where(hql, params, "a.memberId", toMe ? memberId : senderId);
        where(hql, params, "a.senderId", toMe ? senderId : memberId);
        List<Integer> states = new ArrayList<Integer>();
        states.add(StateEnum.col_pending.getKey());
        states.add(StateEnum.col_done.getKey());
        return find(fp, hql, params, states, (Long) paramsMap.get("summaryId"));
    }

    /** the values of the affair's collaboration: formAppId and recordid of its form, start* of its sender, deal* of the member */
    @Override
    public Map<String, Object> getFormMapByAffairId(CtpAffair affair, Long memberId) throws BusinessException {
        Map<String, Object> map = new HashMap<String, Object>();
        ColSummary summary = affair == null ? null : colManager().getColSummaryById(affair.getObjectId());
        Long dealMemberId = memberId != null ? memberId : affair != null ? affair.getMemberId() : AppContext.currentUserId();
        Long startMemberId = dealMemberId;
        Date startDate = new Date();
        if (summary != null) {
            map.put("formAppId", summary.getFormAppid());
            map.put("recordid", summary.getFormRecordid());
            startMemberId = summary.getStartMemberId();
            startDate = summary.getStartDate() != null ? summary.getStartDate() : summary.getCreateDate();
        } else if (affair != null) {
            map.put("formAppId", affair.getFormAppId());
            map.put("recordid", affair.getFormRecordid());
            startMemberId = affair.getSenderId();
            startDate = affair.getCreateDate();
        }
        member(map, "start", startMemberId, startDate);
        member(map, "deal", dealMemberId, new Date());
        return map;
    }

    @Override
    public Long getProjectIdBySummaryId(Long summaryId) throws BusinessException {
        ColSummary summary = colManager().getColSummaryById(summaryId);
        return summary == null ? null : summary.getProjectId();
    }

    // no caller in this build (DataRelationManagerImpl asks by summary only)
    @Override
    public Long getProjectIdByAffairId(Long objectId) throws BusinessException {
        return null;
    }

    private static void member(Map<String, Object> map, String prefix, Long memberId, Date date) throws BusinessException {
        map.put(prefix + "Date", date);
        map.put(prefix + "MemberId", memberId);
        V3xOrgMember member = memberId == null ? null : orgManager().getMemberById(memberId);
        if (member != null) {
            map.put(prefix + "DeptId", member.getOrgDepartmentId());
            map.put(prefix + "PostId", member.getOrgPostId());
            map.put(prefix + "LeveId", member.getOrgLevelId());
            map.put(prefix + "AccountId", member.getOrgAccountId());
        }
    }

    private static void where(StringBuilder hql, Map<String, Object> params, String property, Object value) {
        String name = "p" + params.size();
        hql.append(" and ").append(property).append(" = :").append(name);
        params.put(name, value);
    }

    /** the chosen templates (ids, or C_<id> for a category's), else the current one when the relation keeps to it */
    private static void templates(StringBuilder hql, Map<String, Object> params, String selected, boolean current, Long templateId) {
        List<Long> ids = new ArrayList<Long>();
        List<Long> categories = new ArrayList<Long>();
        for (String id : Strings.isBlank(selected) ? new String[0] : selected.split(",")) {
            if (id.startsWith("C_")) {
                categories.add(Long.valueOf(id.substring(2)));
            } else if (Strings.isNotBlank(id)) {
                ids.add(Long.valueOf(id.trim()));
            }
        }
        if (current && templateId != null) {
            ids.add(templateId);
        }
        if (ids.isEmpty() && categories.isEmpty()) {
            return;
        }
        ids.add(-1L);
        categories.add(-1L);
        hql.append(" and (s.templeteId in (:tids) or s.templeteId in (select t.id from CtpTemplate t where t.categoryId in (:cids)))");
        params.put("tids", ids);
        params.put("cids", categories);
    }

    @SuppressWarnings("unchecked")
    private static FlipInfo find(FlipInfo fp, StringBuilder where, Map<String, Object> params, List<Integer> states, Long summaryId)
            throws BusinessException {
        if (states.isEmpty()) {
            fp.setData(new ArrayList<ColSummaryVO>());
            return fp;
        }
        params.put("app", ApplicationCategoryEnum.collaboration.key());
        params.put("deleted", Boolean.FALSE);
        params.put("states", states);
        params.put("summaryId", summaryId == null ? Long.valueOf(-1L) : summaryId);
        List<Object[]> rows = DBAgent.find("select a, s from CtpAffair a, ColSummary s where s.id = a.objectId and a.app = :app"
                + " and a.delete = :deleted and a.state in (:states) and s.id <> :summaryId" + where + " order by s.createDate desc", params, fp);
        List<ColSummaryVO> vos = new ArrayList<ColSummaryVO>();
        for (Object[] row : rows) {
            CtpAffair affair = (CtpAffair) row[0];
            ColSummary summary = (ColSummary) row[1];
            ColSummaryVO vo = new ColSummaryVO();
            vo.setSummaryId(String.valueOf(summary.getId()));
            vo.setAffairId(affair.getId());
            vo.setSubject(summary.getSubject());
            vo.setState(affair.getState());
            vo.setImportantLevel(summary.getImportantLevel());
            vo.setStartMemberId(summary.getStartMemberId());
            V3xOrgMember sender = summary.getStartMemberId() == null ? null : orgManager().getMemberById(summary.getStartMemberId());
            vo.setStartMemberName(sender == null ? null : sender.getName());
            vo.setStartDate(summary.getStartDate());
            vo.setCreateDate(summary.getCreateDate());
            vo.setProcessId(summary.getProcessId());
            vo.setCaseId(summary.getCaseId() == null ? null : String.valueOf(summary.getCaseId()));
            vo.setSummary(summary);
            vo.setAffair(affair);
            vos.add(vo);
        }
        fp.setData(vos);
        return fp;
    }
}
