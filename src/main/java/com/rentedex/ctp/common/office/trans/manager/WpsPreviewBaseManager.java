/*
 * Declares how a stored file's id and creation-date string become the parameters for opening its
 * converted view.
 */
package com.rentedex.ctp.common.office.trans.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.office.trans.WpsTransOpenParams;

public interface WpsPreviewBaseManager {
    /***************************
     * 根据文件的id组装wps版的参数
     *
     * @param id
     * @param dateStr  文件的创建时间
     */
    WpsTransOpenParams buildConvertHtmlParams(Long id, String dateStr) throws BusinessException;
}
