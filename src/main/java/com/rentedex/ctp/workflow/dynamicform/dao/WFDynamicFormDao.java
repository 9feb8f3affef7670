/*
 * Persistence contract for WFDynamicFormPO rows, each linking a current form definition to a base
 * form definition with a sort order and a JSON mapping configuration.
 */
package com.rentedex.ctp.workflow.dynamicform.dao;

import com.rentedex.ctp.workflow.dynamicform.po.WFDynamicFormPO;

import java.util.List;

public interface WFDynamicFormDao {
    void save(WFDynamicFormPO wFDynamicFormPO);

    void saveAll(List<WFDynamicFormPO> wFDynamicFormPOs);

    void deleteByFormDefinitionId(long currentFormDefinitionId) ;

    List<WFDynamicFormPO> findWFDynamicConifgs(Long currentFormDefinitionId);

    /**
     * A single id is matched against both the base and the current form definition columns.
     */
    List<WFDynamicFormPO> findWFDynamicConifgsByBaseFormIdOrCurrentFormDefId(Long baseFormID);

    boolean hasWFDynamicForm(String currentFormAppId,String baseFormAppId);

    List<WFDynamicFormPO> findWFDynamicConifgsByBaseFormId(Long baseFormID);
}
