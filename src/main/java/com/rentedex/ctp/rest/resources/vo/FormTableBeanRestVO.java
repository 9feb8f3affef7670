/*
 * Builds a REST description of a form table: its name, display label, style and an ordered map of
 * field value objects keyed by field name. The init overloads form one chain: the two-argument
 * version takes the fields from the table bean, the three-argument version sets the table
 * properties, and the list version builds the field map. Along the way, titles and descriptions
 * from the view style override each field's own.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldStyle;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewStyleBean;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormTableBeanRestVO extends FormBaseRestVO {

    private String tableName;

    private String display;

    private String description;

    /**
     * Starts as an empty string, but init replaces it with the table bean's style, which may be
     * null.
     */
    private String tableStyle = "";

    /**
     * Stays null after the no-argument constructor until an init runs.
     */
    private Map<String, FormFieldBeanRestVO> fieldInfo;

    public FormTableBeanRestVO(){}

    public FormTableBeanRestVO(FormTableBean formTableBean, FormViewStyleBean formViewStyleBean) {
        init(formTableBean, formViewStyleBean);
    }

    public FormTableBeanRestVO(FormTableBean formTableBean, List<FormFieldBean> formFieldBeen, FormViewStyleBean formViewStyleBean) {
        // Calls init, which subclasses override, so a subclass's init body runs before that
        // subclass's own field initializers.
        init(formTableBean, formFieldBeen, formViewStyleBean);
    }

    public void init(FormTableBean formTableBean, FormViewStyleBean formViewStyleBean) {
        // The table bean must be non-null, because its fields are read here before any check.
        init(formTableBean, formTableBean.getFields(), formViewStyleBean);
    }

    public void init(FormTableBean formTableBean, List<FormFieldBean> formFieldBeen, FormViewStyleBean formViewStyleBean) {
        setTableName(formTableBean.getTableName());
        setDisplay(formTableBean.getDisplay());
        // Replaces the display set just above for every table that is not the main table: the
        // localized label is followed by the table index, so index 2 gives the label with "2"
        // appended.
        if(!formTableBean.isMainTable()) {
            setDisplay(ResourceUtil.getString("formoper.dupform.label") + formTableBean.getTableIndex());
        }
        setTableStyle(formTableBean.getTableStyle());
        init(formFieldBeen, formViewStyleBean);
    }

    public void init(List<FormFieldBean> formFieldBeen, FormViewStyleBean formViewStyleBean) {
        // A new map on each call, so a repeated init discards earlier entries; the LinkedHashMap
        // keeps fields in list order.
        fieldInfo = new LinkedHashMap<String, FormFieldBeanRestVO>();
        // Only a list that Strings.isNotEmpty accepts is walked; otherwise the map stays empty
        // rather than null.
        if(Strings.isNotEmpty(formFieldBeen)) {
            // The loop walks a copy, so changes made to the passed list while the loop runs do not
            // affect this iteration.
            List<FormFieldBean> cloneFieldBeanList = new ArrayList<FormFieldBean>(formFieldBeen);
            for(FormFieldBean formFieldBean : cloneFieldBeanList) {
                // Null entries are skipped, not turned into map entries.
                if(formFieldBean == null) {
                    continue;
                }
                FormFieldBeanRestVO formFieldBeanRestVO = new FormFieldBeanRestVO(formFieldBean);
                if(formViewStyleBean != null) {
                    // The style is keyed by field name; when one is found, its title and
                    // description replace the field's own, even if they are null.
                    FormFieldStyle style = formViewStyleBean.getFieldStyle(formFieldBean.getName());
                    if(style != null) {
                        formFieldBeanRestVO.setDisplay(style.getFieldTitle());
                        formFieldBeanRestVO.setDesc(style.getFieldDescription());
                    }
                }
                // If two fields share a name, the later one replaces the earlier value but keeps
                // the earlier one's position in the order.
                fieldInfo.put(formFieldBean.getName(), formFieldBeanRestVO);
            }
        }
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTableStyle() {
        return tableStyle;
    }

    public void setTableStyle(String tableStyle) {
        this.tableStyle = tableStyle;
    }

    /**
     * Returns the live map, with no copy, so changes by callers show up in this object.
     */
    public Map<String, FormFieldBeanRestVO> getFieldInfo() {
        return fieldInfo;
    }
}
