package com.rentedex.ctp.common.affair.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.portal.section.CollProjectRow;

import java.util.List;
import java.util.Map;

import org.springframework.web.servlet.ModelAndView;

/**
 *
 * <p>Title: 协同栏目管理</p>
 * <p>Description: 协同栏目管理</p>
 *
 */
public interface CollProjectManager {

    /**
     * <p>
     * Description:  获取协同栏目项目
     * </p>
     * @param params
     * @return ModelAndView
     * @throws BusinessException
     */
    public ModelAndView getProjectCollaboration(Map<String, Object> params) throws BusinessException;

    /**
     * <p>
     * Description:  获取待办affair信息
     * </p>
     * @param params
     * @return
     * @throws BusinessException
     */
    public List<CtpAffair> getProjectCollaborationAffair(Map<String, Object> params) throws BusinessException;

    /**
     * <p>
     * Description:  协同栏目处理affair
     * </p>
     * @param ctpAffairList
     * @param params
     * @return
     * @throws BusinessException
     */
    public List<CollProjectRow> getProjectCollaborationProjectRow(List<CtpAffair> ctpAffairList, Map<String, Object> params) throws BusinessException;

}
