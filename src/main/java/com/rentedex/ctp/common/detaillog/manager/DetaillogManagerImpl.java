package com.rentedex.ctp.common.detaillog.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.detaillog.vo.FlowNodeDetailAffairVO;
import com.rentedex.ctp.common.detaillog.vo.ProcessLogVO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.processlog.po.ProcessLog;
import com.rentedex.ctp.common.processlog.dao.ProcessLogDAO;
import com.rentedex.ctp.common.supervise.bo.SuperviseLogWebModel;
import com.rentedex.ctp.common.supervise.po.CtpSuperviseLog;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;

/**
 * The detail logs of a workflow: the dealing of its nodes (affairs of the summary), the hastening log (ctp_supervise_log
 * of the summary's supervision) and the process log (ctp_process_log), a page at a time. The lists by process id alone
 * (getRemindersLog(Long), getFlowNodeDetail(Long)) are called by nothing built (the controller asks the paged forms)
 * and throw UnsupportedOperationException.
 */
public class DetaillogManagerImpl implements DetaillogManager {

    private AffairManager affairManager;
    private OrgManager orgManager;
    private ProcessLogDAO processLogDAO;

    public void setAffairManager(AffairManager affairManager) {
        this.affairManager = affairManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setProcessLogDAO(ProcessLogDAO processLogDAO) {
        this.processLogDAO = processLogDAO;
    }

    private String memberName(Long id) throws BusinessException {
        V3xOrgMember m = id == null ? null : orgManager.getMemberById(id);
        return m == null ? null : m.getName();
    }

    private static FlipInfo page(FlipInfo fi, List<?> all) {
        fi.setTotal(all.size());
        int from = Math.min(fi.getStartAt(), all.size());
        fi.setData(new ArrayList<Object>(all.subList(from, Math.min(from + fi.getSize(), all.size()))));
        return fi;
    }

    @Override
    public FlipInfo getRemindersLog(FlipInfo flipInfo, Map condition) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("summaryId", condition.get("summaryId"));
        List<CtpSuperviseLog> logs = DBAgent.find("select l from CtpSuperviseLog l, CtpSuperviseDetail d where l.superviseId = d.id"
                + " and d.entityId = :summaryId order by l.sendTime desc", params);
        List<SuperviseLogWebModel> models = new ArrayList<SuperviseLogWebModel>();
        for (CtpSuperviseLog log : logs) {
            SuperviseLogWebModel m = new SuperviseLogWebModel();
            m.setNumber(String.valueOf(models.size() + 1));
            m.setSenderName(memberName(log.getSender()));
            m.setSendTime(log.getSendTime());
            m.setContent(log.getContent());
            models.add(m);
        }
        return page(flipInfo, models);
    }

    @Override
    public List<SuperviseLogWebModel> getRemindersLog(Long processId) throws BusinessException {
        throw new UnsupportedOperationException("getRemindersLog");
    }

    @Override
    public FlipInfo getFlowNodeDetail(FlipInfo flipInfo, Map condition) throws BusinessException {
        List<CtpAffair> affairs = affairManager.getAffairs((Long) condition.get("objectId"),
                Arrays.asList(StateEnum.col_sent, StateEnum.col_pending, StateEnum.col_done));
        List<FlowNodeDetailAffairVO> vos = new ArrayList<FlowNodeDetailAffairVO>();
        for (CtpAffair a : affairs) {
            FlowNodeDetailAffairVO vo = new FlowNodeDetailAffairVO();
            vo.setHandler(memberName(a.getMemberId()));
            vo.setPolicyName(a.getNodePolicy());
            vo.setStateLabel(StateEnum.valueOf(a.getState()).name());
            vo.setCreateDate(a.getReceiveTime() != null ? a.getReceiveTime() : a.getCreateDate());
            vo.setFirstViewDate(a.getFirstViewDate());
            vo.setFinishDate(a.getCompleteTime());
            vos.add(vo);
        }
        return page(flipInfo, vos);
    }

    @Override
    public List<FlowNodeDetailAffairVO> getFlowNodeDetail(Long processId) throws BusinessException {
        throw new UnsupportedOperationException("getFlowNodeDetail");
    }

    @Override
    public FlipInfo getProcessLog(FlipInfo flipInfo, Map condition) throws BusinessException {
        return page(flipInfo, getProcessLog((Long) condition.get("processId")));
    }

    @Override
    public List<ProcessLogVO> getProcessLog(Long processId) throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("processId", processId);
        List<ProcessLog> logs = DBAgent.find("from ProcessLog p where p.processId = :processId order by p.actionTime", params);
        List<ProcessLogVO> vos = new ArrayList<ProcessLogVO>();
        for (ProcessLog log : logs) {
            ProcessLogVO vo = new ProcessLogVO();
            vo.setNumber(String.valueOf(vos.size() + 1));
            vo.setHandler(memberName(log.getActionUserId()));
            vo.setFinishDate(log.getActionTime());
            vo.setContent(log.getActionName());
            vo.setDesc(log.getActionDesc());
            vos.add(vo);
        }
        return vos;
    }

    @Override
    public List getProcessLogCount(Long processId) {
        return processLogDAO.getProcessLogCount(processId);
    }

    @Override
    public void init() {
    }
}
