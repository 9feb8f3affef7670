/*
 * Serves archived affair records by delegating to HisAffairDao, set through setHisAffairDao. The
 * by-summary listing, paged query and available-affair query all pass their arguments to the DAO
 * unchanged and return its list as is.
 */
package com.rentedex.ctp.common.affair.manager;

import com.rentedex.ctp.common.affair.dao.HisAffairDao;
import com.rentedex.ctp.common.affair.po.CtpAffairHis;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public class HisAffairManagerImpl implements HisAffairManager {
    private HisAffairDao hisAffairDao;

    public HisAffairDao getHisAffairDao() {
        return hisAffairDao;
    }
    public void setHisAffairDao(HisAffairDao hisAffairDao) {
        this.hisAffairDao = hisAffairDao;
    }

    @Override
    public void save(List<CtpAffairHis> affairs) throws BusinessException {

    }

    @Override
    public CtpAffairHis getById(Long id) throws BusinessException {
        return null;
    }

    /**
     * 根据summaryId 查询 逻辑不能删除的数据
     * @param summaryId
     * @return
     * @throws BusinessException
     */
    @Override
    public List<CtpAffairHis> getALLAvailabilityAffairsList(Long summaryId) throws BusinessException{
        // The filtering of records that are logically deleted is left entirely to the DAO's
        // getALLAffairsList; this method adds no conditions of its own.
        return hisAffairDao.getALLAffairsList(summaryId);
    }


    @Override
    public CtpAffairHis getCollaborationSenderAffair(Long summaryId) throws BusinessException{
        return null;
    }

    @Override
    public Long getByIdForForm(Long summaryId) throws BusinessException{
        return null;
    }

    public List<CtpAffairHis> getAffairsBySummaryIdAndActivityId(Long summaryId, Long activityId) throws BusinessException{
        return null;
    }

    /**
     * The paging and condition handling happen in the DAO. The raw params map is forwarded
     * unchanged, so its keys must be the ones the DAO understands.
     */
    public List<CtpAffairHis> getByConditionsPagination(FlipInfo flipInfo, Map params) throws BusinessException{
         return hisAffairDao.getByConditionsPagination(flipInfo, params);
    }

    /**
     * 获取归档后的事项，可用的，用户删除，但是物理没有删除的事项
     * @param flipInfo
     * @param params
     * @return
     * @throws BusinessException
     */
    @Override
    public List<CtpAffairHis> getALLAvailabilityAffairList(FlipInfo flipInfo, Map params)throws BusinessException {


        // The selection of available affairs, including ones the user removed but which still
        // exist in storage, is done by the DAO with the given paging and params.
        return hisAffairDao.getALLAvailabilityAffairList(flipInfo, params);
    }
}
