/*
 * Implements FormTableValueSignDAO over DBAgent and treats the table as holding one record of
 * interest. Each write wraps the entity in a one-element list, because the DBAgent calls it uses
 * take lists.
 */
package com.rentedex.ctp.form.modules.engin.base.formBase;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormTableValueSign;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.List;

public class FormTableValueSignDAOImpl implements FormTableValueSignDAO {

    public FormTableValueSign select() throws BusinessException {
        List list = DBAgent.loadAll(FormTableValueSign.class);
        // Loads every row and returns the first one. Returns null when loadAll gives null or an
        // empty list; when there are several rows, the one returned follows loadAll's order.
        return (list != null && list.size() > 0) ? (FormTableValueSign)list.get(0) : null;
    }

    public void saveAllForceFlush(FormTableValueSign formTableValueSign) throws BusinessException {
        List entities = new ArrayList();
        entities.add(formTableValueSign);
        DBAgent.saveAllForceFlush(entities);
    }

    public void updateAllForceFlush(FormTableValueSign formTableValueSign) throws BusinessException {
        List entities = new ArrayList();
        entities.add(formTableValueSign);
        DBAgent.mergeAll(entities);
    }
}
