/*
 * Declares one operation that builds a ReportCfg from an XML design string, signalling failures
 * with BusinessException.
 */
package com.rentedex.ctp.report.design.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.design.po.ReportCfg;

public interface DesignManager {

    /**
     * 将表单数据设计保存为一个ReportCfg
     *
     * @param xmlStr
     * @return
     * @throws com.rentedex.ctp.common.exceptions.BusinessException
     */
    ReportCfg loadFromXML(String xmlStr) throws BusinessException;

}
