/*
 * Keeps the dynamic-form configs in step with form lifecycle events by delegating each one to
 * WFDynamicFormManager. A full save hands the form id over for persisting. A list delete removes
 * the configs of every listed form. A save-as copies the original form's configs so that they
 * point at the new form as the current form.
 */
package com.rentedex.ctp.workflow.dynamicform.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.event.FlowFormOtherSaveEvent;
import com.rentedex.ctp.form.modules.event.FlowFormSaveAllEvent;
import com.rentedex.ctp.form.modules.event.FormListDeleteEvent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.ListenEvent;
import com.rentedex.ctp.workflow.dynamicform.po.WFDynamicFormPO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WFDynamicFormLisenter {

    private static Log LOG = LogFactory
            .getLog(WFDynamicFormLisenter.class);

    private WFDynamicFormManager wFDynamicFormManager;

    public WFDynamicFormManager getwFDynamicFormManager() {
        return wFDynamicFormManager;
    }

    public void setwFDynamicFormManager(
            WFDynamicFormManager wFDynamicFormManager) {
        this.wFDynamicFormManager = wFDynamicFormManager;
    }

    @ListenEvent(event = FlowFormSaveAllEvent.class)
    public void onFlowFormSaveAll(FlowFormSaveAllEvent event)
            throws BusinessException {
        // Persisting is left entirely to save2DataBase, which gets the saved form's definition id.
        long formDefinitionId = event.getFormDefinitionId();
        wFDynamicFormManager.save2DataBase(formDefinitionId);
    }

    @ListenEvent(event = FormListDeleteEvent.class)
    public void onFormListDelete(FormListDeleteEvent event)
            throws BusinessException {
        List<Long> formDefinitionId = event.getFormDefinitionId();
        if (Strings.isNotEmpty(formDefinitionId)) {
            // Each id is deleted by a separate call. A null or empty list does nothing.
            for (int i = 0; i < formDefinitionId.size(); i++) {
                wFDynamicFormManager.deleteByFormDefinitionId(formDefinitionId
                        .get(i).longValue());
            }
        }

    }

    @ListenEvent(event = FlowFormOtherSaveEvent.class)
    public void onFlowFormOtherSave(FlowFormOtherSaveEvent event)
            throws BusinessException {
        Long orginalformDefinitionId = event.getOrginalformDefinitionId();
        Long newFormDefinitionID = event.getNewFormDefinitionID();
        // Only configs found for the original form are copied. If none are found, nothing is saved
        // for the new form.
        List<WFDynamicFormPO> oldFDynamicConifgs = wFDynamicFormManager
                .findWFDynamicConifgs(orginalformDefinitionId);
        List<WFDynamicFormPO> newFDynamicConifgs = new ArrayList<WFDynamicFormPO>();
        if (Strings.isNotEmpty(oldFDynamicConifgs)) {
            WFDynamicFormPO po = new WFDynamicFormPO();
            for (int i = 0; i < oldFDynamicConifgs.size(); i++) {
                WFDynamicFormPO wfDynamicFormPO = oldFDynamicConifgs.get(i);
                try {
                    // A fresh clone is made on every pass, so each list entry is its own object
                    // even though po is declared outside the loop. The clone gets a new id, and
                    // its current form id is set to the new form, before it is collected.
                    po = (WFDynamicFormPO) wfDynamicFormPO.clone();
                    po.setNewId();
                    po.setCurrentFormDefinitionId(newFormDefinitionID);
                    newFDynamicConifgs.add(po);
                } catch (CloneNotSupportedException e) {
                    LOG.info("表单另存为的时候出错=" + e.getMessage());
                }
            }

            // All copies are saved in a single saveAll call, and only when at least one clone
            // succeeded.
            if (Strings.isNotEmpty(newFDynamicConifgs)) {
                wFDynamicFormManager.saveAll(newFDynamicConifgs);
            }
        }

    }

}
