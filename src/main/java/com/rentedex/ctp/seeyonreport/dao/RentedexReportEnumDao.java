/*
 * Declares bulk saves of CtpEnumCn and CtpEnumItemCn lists and a read of all CtpEnumCn rows.
 */
package com.rentedex.ctp.seeyonreport.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.po.CtpEnumCn;
import com.rentedex.ctp.seeyonreport.po.CtpEnumItemCn;

import java.util.List;

public interface RentedexReportEnumDao {

    void saveReportEnum(List<CtpEnumCn> allEnum) throws BusinessException;

    void saveReportEnumItem(List<CtpEnumItemCn> allEnum) throws BusinessException;

    List<CtpEnumCn> getCtpEnumCn() throws BusinessException;

}
