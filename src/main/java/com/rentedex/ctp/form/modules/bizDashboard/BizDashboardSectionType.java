package com.rentedex.ctp.form.modules.bizDashboard;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.modules.component.FormCollectionSortInterface;

import java.util.List;

/**
 * Contract for a dashboard section type. SectionBaseBean.getEditUrl looks one up by id through
 * getSectionTypeById and uses its getEditUrl.
 */
public interface BizDashboardSectionType extends FormCollectionSortInterface{
    /**
     * 获得栏目ID
     * @return String
     */
    public String getId();
    
    /**
     * 获得栏目名称
     * @return String
     */
    public String getName();
    
    /**
     * 获得栏目URL
     * @return String
     */
    public String getURL();
    
    /**
     * 获得栏目数据
     * @return List<FormAppBO>
     * @throws BusinessException 
     */
    public List<FormAppBO> getSections(Long fieldId,Long memberId, boolean isAdmin, String beginDate, String endDate) throws BusinessException;
    
    /**
     * 支持的查询条件
     * @return
     */
    public String getSupportedSearchType();
    
    /**
     * 是否显示该栏目
     * @return
     */
    public boolean isShow();
    
    /**
     * 是否显示栏目链接
     * @return
     */
    public boolean getSuportLink();
    
    /**
     * 栏目编辑页面
     * @return
     */
    public String getEditUrl(); 
}
