package com.rentedex.ctp.common.supervise.handler;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.supervise.bo.SuperviseQueryCondition;
import com.rentedex.ctp.common.supervise.bo.SuperviseWebModel;
import com.rentedex.ctp.util.FlipInfo;

import java.util.EnumMap;
import java.util.List;

/**
 * The supervisions of one application (e.g. the collaboration handler "colSueprviseHandler")
 * that the current user supervises, one page of them, matching the given conditions.
 */
public interface SuperviseHandler {

    List<SuperviseWebModel> getSuperviseDataList(FlipInfo flipInfo, EnumMap<SuperviseQueryCondition, List<String>> condition)
            throws BusinessException;
}
