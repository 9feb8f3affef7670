package com.rentedex.ctp.common.supervise.handler;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.supervise.bo.SuperviseQueryCondition;
import com.rentedex.ctp.common.supervise.bo.SuperviseWebModel;
import com.rentedex.ctp.common.supervise.enums.SuperviseEnum.EntityType;
import com.rentedex.ctp.common.supervise.manager.SuperviseManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The collaboration supervisions the current user supervises (bean "colSueprviseHandler"): the
 * collaboration list of the supervise manager, limited to the templates of the condition templeteIds.
 */
public class ColSuperviseHandler implements SuperviseHandler {

    private SuperviseManager superviseManager;

    public void setSuperviseManager(SuperviseManager superviseManager) {
        this.superviseManager = superviseManager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<SuperviseWebModel> getSuperviseDataList(FlipInfo flipInfo, EnumMap<SuperviseQueryCondition, List<String>> condition)
            throws BusinessException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("entityType", String.valueOf(EntityType.summary.ordinal()));
        List<String> templeteIds = condition == null ? null : condition.get(SuperviseQueryCondition.templeteIds);
        if (templeteIds != null) {
            params.put("templete", Strings.join(templeteIds, ","));
        }
        return superviseManager.getAllSuperviseList4Col(flipInfo, params).getData();
    }
}
