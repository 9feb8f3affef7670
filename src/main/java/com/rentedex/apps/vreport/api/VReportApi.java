package com.rentedex.apps.vreport.api;

import com.rentedex.apps.common.bean.TreeNode;
import com.rentedex.apps.vreport.bo.ReportDataSetAuthBO;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.List;

/**
 * The report engine (bean "vreportApi", plug-in "vreport").
 */
public interface VReportApi {

    /** the categories and reports of the given record modules, as a tree */
    List<TreeNode<Long>> findVReportTree(List<Integer> modules) throws BusinessException;

    /** the data sets of that kind (ReportDataSetTypeEnum key) the user may use, as a member of the role */
    List<ReportDataSetAuthBO> findReportDataSetAuthByMember(int dataSetType, User user, String roleName) throws BusinessException;
}
