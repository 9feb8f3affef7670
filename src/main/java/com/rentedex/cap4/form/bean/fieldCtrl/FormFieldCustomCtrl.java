/*
 * Base for custom controls that come from plugins. It fixes the category to CUSTOM and the sort to
 * the CUSTOM_CONTROL ordinal, sets most capability flags to false, and uses a single VARCHAR field
 * type. A control is usable only when the "cap4" plugin is present and setValid(true) has been
 * called. toJsonObject adds text, length, type, parameter maps and, for buttons, the button type
 * to the parent's cached map. The save, copy and refresh hooks have empty bodies.
 */
package com.rentedex.cap4.form.bean.fieldCtrl;

import com.rentedex.cap4.form.bean.FormFieldComEnum;
import com.rentedex.cap4.form.bean.ParamDefinition;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * desc:表单控件扩展定义
 *
 */
public abstract class FormFieldCustomCtrl extends FormFieldCtrl {
    // 控件参数定义
    public List<ParamDefinition> params = new ArrayList<ParamDefinition>();

    // 属于哪一个rep
    public String pluginId;// 插件名

    /**
     * Read only when isButton returns true.
     */
    private Enums.ButtonType buttonType;

    /*
     * 获取自定义控件按钮的类型
     */
    public Enums.ButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(Enums.ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    /**
     *
     * @Methods init
     * <pre>初始化调用方法</pre>
     * @return void
     */
    @Override
    public abstract void init();

    /**
     *
     * @Methods genVal
     * <pre>生成值，默认返回原值</pre>
     * @param oldVal 原值
     * @return Object
     */
    public Object genVal(Object oldVal) {
        return oldVal;
    }

    /**
     * 是否可以做为查询条件
     */
    @Override
    public boolean canInSearchCondition() {
        // Custom controls are left out of search conditions, calculations, replacement fields,
        // workflow branches and meeting triggers, but are allowed in sub-tables, unless a subclass
        // overrides these.
        return false;
    }

    @Override
    public boolean canInCalc() {
        return false;
    }

    @Override
    public boolean canInSubTable() {
        return true;
    }

    /**
     *
     * @return true，加入替换字段选项<br>
     *         false，不加入替换字段选项
     */
    @Override
    public boolean canInjectionWord() {
        return false;
    }

    @Override
    public boolean canInWorkFlowBranch() {
        return false;
    }

    /**
     *
     * @return true，加入触发会议选项<br>
     *         false，不加入触发会议选项
     */
    public boolean canInMeetingTrigger() {
        return false;
    }

    /**
     *
     * @return PC端注入信息
     *
     */
    public abstract String getPCInjectionInfo();

    /**
     *
     * @return 移动端注入信息
     *
     */
    public abstract String getMBInjectionInfo();

    /**
     * 字段长度
     *
     * @return
     */
    public abstract String getFieldLength();

    @Override
    public final InputTypeCategory getCategory() {
        return InputTypeCategory.CUSTOM;
    }

    @Override
    public boolean canUse() {
        // valid is false by default in the parent, so this stays false until setValid(true) is
        // called, even when the plugin is present.
        return AppContext.hasPlugin("cap4") && isValid();
    }

    @Override
    public boolean canUse(Enums.FormType formType) {
        // The form type is ignored, so availability is the same for every form type.
        return canUse();
    }

    @Override
    public final Integer getSort() {
        // The method is final and every custom control returns the same value, so
        // FormFieldCtrlComparator treats any two of them as equal.
        return FormFieldComEnum.CUSTOM_CONTROL.ordinal();
    }

    @Override
    public boolean canRelation() {
        return false;
    }

    /**
     * 是否可以在报表中显示
     * @return
     */
    public boolean canShowInReport() {
        return false;
    }

    @Override
    public boolean canExtend() {
        return false;
    }

    @Override
    public boolean isAttachment() {
        return false;
    }

    @Override
    public boolean barcodeContent() {
        return false;
    }

    @Override
    public Enums.FieldType[] getFieldType() {
        // A new single-element array is made on each call, and toJsonObject reads element 0.
        return new Enums.FieldType[] { Enums.FieldType.VARCHAR };
    }

    public List<ParamDefinition> getParams() {
        return params;
    }

    public void addDefinition(ParamDefinition d) {
        params.add(d);
    }

    public String getPluginId() {
        return pluginId;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    @Override
    public Map<String, Object> toJsonObject() {
        // super returns the map cached in extendMap, so the keys written here are stored into that
        // cached instance and stay there between calls.
        Map<String, Object> customCtrl = super.toJsonObject();
        customCtrl.put("text", getText());
        customCtrl.put("fieldLength", getFieldLength());
        customCtrl.put("fieldType", getFieldType()[0].getKey());
        // This local variable shadows the public params field but points to the same list.
        List<ParamDefinition> params = getParams();
        List<Map<String, Object>> paramsJsonObjs = new ArrayList<Map<String, Object>>();
        for (ParamDefinition param : params) {
            paramsJsonObjs.add(param.toJsonObject());
        }
        // A subclass whose isButton returns true must also set buttonType, because getKey is
        // called on it without a null check.
        if (this.isButton()) {
            customCtrl.put("btnType", getButtonType().getKey());
        }
        customCtrl.put("canInSubTable", canInSubTable());
        customCtrl.put("paramDefinitions", paramsJsonObjs);
        return customCtrl;
    }

    /**
     *
     * @Methods handleSaving
     *          <pre>表单保存时的处理</pre>
     * @param params 包装的js传过来的数据
     * @return void
     * @exception BusinessException 校验失败
     *
     */
    public void handleSaving(Map<String, Object> params) throws BusinessException {

    }

    /**
     *
     * @Methods saveAndCopy
     * <pre>保存成功再复制的处理入口</pre>
     * @param params
     * @return void
     */
    public void saveAndCopy(Map<String, Object> params) {

    }

    public void refresh(Map<String, Object> params) throws BusinessException {

    }

    /**
     *
     * @return true，是按钮<br>
     *         false，不是按钮
     */
    public boolean isButton() {
        // false by default, which leaves btnType out of toJsonObject.
        return false;
    }

}
