/*
 * Tree node model for form section columns. Each node has its own id, a parentValue, a value, a
 * display name, an optional selectVal and a selectable flag. Constructors build a node from a
 * section column, a query bean, a report bean, explicit values, or a column or menu category enum.
 * A query node's parentValue is the flow query category's value, which matches the value of the
 * category node built from that enum, and a report node links to the statistic category in the
 * same way.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.form.po.FormSectionColumn;
import com.rentedex.ctp.form.util.Enums;

public class ColumnNodeModel extends BasePO {
    private static final long serialVersionUID = 837892740518088944L;
    private Long parentValue;
    private Long value;
    private String name;
    private String selectVal;
    /**
     * Starts false, so a node built by the no-arg constructor is unselectable until setCanSelecte
     * is called.
     */
    private boolean canSelecte = false;

    public ColumnNodeModel(){

    }

    public ColumnNodeModel(FormSectionColumn column){
        this.id = column.getId();
        // The column's parent category is unboxed through longValue, so a null category throws
        // here.
        this.parentValue = column.getColumnParentCategory().longValue();
        this.name = column.getColumnName();
        // The node's value is the column's form id, while its id is the column's own id.
        this.value = column.getFormId();
        this.canSelecte = true;
    }

    public ColumnNodeModel(FormQueryBean bean){
        this.id = bean.getId();
        this.parentValue = (long)Enums.FormColumnCategory.FORM_COLUMN_FLOW_QUERY.getValue();
        this.name = bean.getName();
        // Both the id and the value come from the query bean's id.
        this.value = bean.getId();
        this.canSelecte = true;
    }

    public ColumnNodeModel(FormReportBean bean){
        this.id = bean.getReportDefinition().getId();
        this.parentValue = (long)Enums.FormColumnCategory.FORM_COLUMN_FLOW_STATISTIC.getValue();
        this.name = bean.getReportDefinition().getName();
        this.value = bean.getReportDefinition().getId();
        this.canSelecte = true;
    }

    public ColumnNodeModel(Long parentValue, Long value, String name){
        // A fresh id comes from setNewId in the base class, because no source object supplies one.
        super.setNewId();
        this.parentValue = parentValue;
        this.name = name;
        this.value = value;
        this.canSelecte = true;
    }

    public ColumnNodeModel(Enums.FormColumnCategory catg){
        super.setNewId();
        this.parentValue = (long)catg.getParentValue();
        this.name = catg.getName();
        this.value = (long)catg.getValue();
        // A category with value 0 stays unselectable, while any other value, for example 3, makes
        // the node selectable.
        if(catg.getValue() != 0){
            this.canSelecte = true;
        }
    }

    public ColumnNodeModel(Enums.FormMenuCategory catg){
        super.setNewId();
        this.parentValue = (long)catg.getParentValue();
        this.name = catg.getName();
        this.value = (long)catg.getValue();
        if(catg.getValue() != 0){
            this.canSelecte = true;
        }
        // The category's selectVal is used as a resource key, and the localized text from
        // ResourceUtil is stored instead of the key.
        this.selectVal = ResourceUtil.getString(catg.getSelectVal());
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getParentValue() {
        return parentValue;
    }

    public void setParentValue(Long parentValue) {
        this.parentValue = parentValue;
    }

    public boolean isCanSelecte() {
        return canSelecte;
    }

    public void setCanSelecte(boolean canSelecte) {
        this.canSelecte = canSelecte;
    }

    public String getSelectVal() {
        return selectVal;
    }

    public void setSelectVal(String selectVal) {
        this.selectVal = selectVal;
    }
}
