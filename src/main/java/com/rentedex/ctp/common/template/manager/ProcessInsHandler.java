package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * 处理工作流接口
 *
 */
public abstract class ProcessInsHandler {
    /**
     * 处理期限
     * @param strDeadline  期限数
     * @return Long 
     */    
    public abstract Long getDeadlineNumber(String strDeadline);
    
    /**
     * 应用类型
     * @return ApplicationCategoryEnum
     * @throws BusinessException 
     */
    public abstract ApplicationCategoryEnum getAppEnum() throws BusinessException;
}
