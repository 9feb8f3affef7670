/*
 * Declares lookups of historical affair records: paged queries filtered by a parameter map, and a
 * fetch of every record for one object id.
 */
package com.rentedex.ctp.common.affair.dao;

import com.rentedex.ctp.common.affair.po.CtpAffairHis;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 历史事项数据访问接口
 */
public interface HisAffairDao {
    public List<CtpAffairHis> getByConditionsPagination(FlipInfo flipInfo, Map map) throws BusinessException;

    /**
     * 获取所有的一个事项
     */
    public List<CtpAffairHis> getALLAffairsList(Long elementId) throws BusinessException;

    /**
     * Takes the object id and optional filters from the map; flipInfo carries the paging settings.
     */
    public List<CtpAffairHis> getALLAvailabilityAffairList(FlipInfo flipInfo, Map map) throws BusinessException;


}
