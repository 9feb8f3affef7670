/*
 * Abstract base for buttons. It gives defaults: usable in every form type, marked not valid until
 * setValid(true), and carrying a list of BtnParamDefinition objects added in call order.
 * toJsonObject writes the subclass's key and text and then one map per parameter in list order.
 * The export, import and save hooks have empty bodies, so a subclass that does not override them
 * adds nothing to resultMap and ignores imported data.
 */
package com.rentedex.cap4.form.bean.button;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormSaveAsBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.util.Enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc:控件跟按钮公共方法的父类
 *
 */
public abstract class CommonBtn implements Button {
    // 属于哪一个rep
    private String pluginId = "";

    /**
     * A public field that is settable directly or through setIcon. toJsonObject does not write it.
     */
    public String icon;
    // 在指定表单类型下是否可用，默认都可用
    @Override
    public boolean canUse(Enums.FormType formType) {
        // Returns true for any form type, null included, unless a subclass narrows it.
        return true;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
    
    // 默认不在当前产品序列下可用
    private boolean valid = false;
    
    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
    /**
     * @return 按钮或控件的key，注意不能跟其它的重复
     */
    public abstract String getKey();

    /**
     * @return 多语言的namespace
     */
    public abstract String getNameSpace();

    /**
     * @return 按钮或控件的显示文字
     */
    public abstract String getText();

    // 参数定义
    public List<BtnParamDefinition> params = new ArrayList<BtnParamDefinition>();

    public String getPluginId() {
        return pluginId;
    }
    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    /**
     * No duplicate check is made, so adding the same definition twice yields two entries in
     * toJsonObject.
     */
    public void addDefinition(BtnParamDefinition paramDefinition) {
        this.params.add(paramDefinition);
    }
   
    public abstract String getPCInjectionInfo();
 
    public abstract String getMBInjectionInfo();

    /**
     * Returns the live public list, so changes made by a caller change what toJsonObject writes
     * later.
     */
    public List<BtnParamDefinition> getParams() {
        return params;
    }
    /**
     * Each parameter's own toJsonObject needs its paramType set. An empty params list still writes
     * "paramDefinitions" as an empty list.
     */
    public Map<String,Object> toJsonObject(){
        Map<String,Object> resultMap = new HashMap<String,Object>();
        resultMap.put("type",getKey());
        resultMap.put("text", getText());
        List<Map<String,Object>> paramsJsonObjs = new ArrayList<Map<String,Object>>();
        for(BtnParamDefinition paramDefinition:params){
            paramsJsonObjs.add(paramDefinition.toJsonObject());
        }
        resultMap.put("paramDefinitions",paramsJsonObjs);
        return resultMap;
    }


    // ------导入导出 start------ //

    /**
     * 按钮配置内容序列化（map），写入resultMap; 子类实现
     *
     * @param formBean
     * @param customParam
     * @param businessDataBean
     * @param resultMap 包含按钮配置的map
     */
    public void getJson4Export(FormBean formBean, String customParam, BusinessDataBean businessDataBean,
            Map<String, Object> resultMap) {
    }

    /**
     *
     * 按钮配置内容导入后解析的实现 子类实现
     */
    public void importInfoAfterBizImport(FormBean formBean, String customParam, BusinessDataBean businessDataBean,
            Map<String, Object> btnInfoMap) {
    }

    /**
     * 表单组件保存时，自定义按钮的其他处理逻辑
     */
    public void otherSave(FormSaveAsBean formSaveAsBean, FormBean formBean, Map<String, Object> btnInfoMap) {
    }
    // ------导入导出 end------ //
}
