package com.rentedex.ctp.common.office.rmi;

import com.rentedex.ctp.common.office.trans.OfficeTransformException;

import java.util.List;

/**
 * office转html服务
 */
public interface OfficeTransService {
    /**
     * officeToHtml
     * 
     * @param officePaths office文档路径
     * @param htmlPaths 要转换成的html路径
     * @throws OfficeTransformException
     */
    public void officeToHtml(List<String[]> officePaths, List<String[]> htmlPaths) throws OfficeTransformException;
}
