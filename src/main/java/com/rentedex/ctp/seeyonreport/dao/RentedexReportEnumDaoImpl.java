/*
 * Implements the enum DAO by handing each list straight to DBAgent.saveAll and reading CtpEnumCn
 * through an unfiltered HQL query.
 */
package com.rentedex.ctp.seeyonreport.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.po.CtpEnumCn;
import com.rentedex.ctp.seeyonreport.po.CtpEnumItemCn;
import com.rentedex.ctp.util.DBAgent;

import java.util.List;

public class RentedexReportEnumDaoImpl implements RentedexReportEnumDao {

    
    @Override
    public void saveReportEnum(List<CtpEnumCn> allEnum) throws BusinessException {
        DBAgent.saveAll(allEnum);
       
    }

    
    @Override
    public void saveReportEnumItem(List<CtpEnumItemCn> allEnum) throws BusinessException {
        DBAgent.saveAll(allEnum);
    }

    @Override
    public List<CtpEnumCn> getCtpEnumCn() throws BusinessException{
        StringBuilder hql = new StringBuilder();
        // No condition follows "1=1", so every CtpEnumCn row is returned, in no stated order.
        hql.append("from CtpEnumCn rds where 1=1 ");
       return  DBAgent.find(hql.toString());
   }
}
