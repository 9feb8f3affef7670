package com.rentedex.ctp.common.content.mainbody.handler;

import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * 正文处理器.</br>
 * 所有正文的处理类需要实现该接口
 * 
 * 
 */
public interface MainbodyHandler {
    
    /**
     * 获取正文类型
     * @return
     */
    MainbodyType getType();

    /**
     * 根据正文类型处理内容，将内容GET给前台
     * @param content
     * @throws BusinessException
     */
    void handleContentView(CtpContentAllBean content) throws BusinessException;

    /**
     * 根据正文类型处理内容，将内容保存或修改到DB中
     * @param content
     * @return
     * @throws BusinessException
     */
    boolean handleContentSaveOrUpdate(CtpContentAllBean content) throws BusinessException;
    
	/**
	 * 保存正文前之前
	 * @param content
	 * @throws BusinessException
	 */
    void beforeSaveContent(CtpContentAllBean content) throws BusinessException;
	
	/**
	 * 保存正文后(包括入库成功)
	 * @param content
	 * @throws BusinessException
	 */
    void afterSaveContent(CtpContentAllBean content) throws BusinessException;

}
