/*
 * Abstract base for form field controls. Subclasses supply the key, text, sort number, category
 * and capability flags, while this class gives default behaviour for importing values, database
 * and display values, authorization defaults, and resetting a field when a flow returns to its
 * starter. extendMap holds any extra attributes and also caches the JSON description built by
 * toJsonObject under "controlJsonMap". A control counts as valid only after setValid(true).
 */
package com.rentedex.cap4.form.bean.fieldCtrl;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormSaveAsBean;
import com.rentedex.cap4.form.bean.ImpResultBean;
import com.rentedex.cap4.form.modules.engin.formula.FormulaFunction;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc:FormFieldCtrl
 *
 */
public abstract class FormFieldCtrl {
    /**
     * Read by toJsonObject only when it first builds the cached map, so a later setIcon does not
     * change that map.
     */
    private String icon;

    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }

    // 控件的扩展属性
    private Map<String,Object> extendMap = new HashMap<String,Object>();

    /**
     * 另存时的其他处理
     * @param fieldBean
     * @param formBean
     * @param mapping
     */
    public void otherSave(FormFieldBean fieldBean, FormBean formBean,FormSaveAsBean mapping) {
    }

    public void addExtAttr(String key,Object value){
        this.extendMap.put(key, value);
    }
    public Map<String,Object> getExtendMap(){
        return this.extendMap;
    }

    public Object getExtAttr(String key){
        return this.extendMap.get(key);
    }
    // 默认不在当前产品序列下可用
    private boolean valid = false;

    public boolean isValid() {
        return valid;
    }
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public abstract void init();

    /**
     * @return 控件的key，注意不能跟其它的重复
     */
    public abstract String getKey();
    /**
     * @return 控件的显示文字
     */
    public abstract String getText();

    /**
     * @return 排序号
     */
    public abstract Integer  getSort();

    /**
     *
     * @return 控件所属分类
     */
    public abstract InputTypeCategory getCategory();
    public abstract boolean canUse();

    public abstract boolean canUse(Enums.FormType formType);
    /**
     * 可以做表单带入关系的控件
     * false：不可设置作为带入关系的源
     * true：可设置作为带入关系的源
     * @return
     */
    public abstract boolean canRelation();
    /**
     * 是否开启属性扩展
     * @return
     */
    public abstract boolean canExtend();
    /**
     * 是否可以做计算数据源
     * @return
     */
    public abstract boolean canInCalc();

    /**
     *
     * @return 是否可以做替换字段
     */
    public abstract boolean canInjectionWord();

    /**
     * 是否可以在子表中使用
     * @return
     */
    public abstract boolean canInSubTable();

    /**
     * 是否可以在流程的分支条件中使用
     * @return
     */
    public abstract boolean canInWorkFlowBranch();
    /**
     *
     * 回到起草者时是否需要清空该字段
     * @return
     */
    public boolean needClearWhenBackToStarter(){return  true;}


    /**
     * 表单流程回退到起草者时，需要清空的特殊字段需要重置值
     * @param formBean
     * @param masterDataId
     * @param fieldBean
     * @param fillBackMap 要修改的值添加在这里
     * @param attachments
     * @throws BusinessException 
     */
    public void clearWhenBackToStarter(FormBean formBean,Long masterDataId,FormFieldBean fieldBean,Map<String,Object> fillBackMap,Map<String, Long> attachments) throws BusinessException{
        // The default reset writes the field's default database value under its field name.
        // masterDataId and attachments are not used here, so a control that needs them has to
        // override this method.
        fillBackMap.put(fieldBean.getName(), fieldBean.getDefaultVal4Db(null));
    }
    // 是否可以批量修改
    public abstract boolean canBathUpdate();

    // 条形码设置内容是否包含该控件
    public boolean barcodeContent() {
        // Defaults for the optional flags. A control is part of barcode content and of search
        // conditions unless it overrides them, and it is left out of cap3 relation conditions.
        return true;
    }

    public boolean canInCap3RelationCondition() {
        return false;
    }
    /*
     * 是否可以作为查询条件
     * */
    public boolean canInSearchCondition() {
        return true;
    }
    
    // 是否是附件
    public abstract boolean isAttachment();

    /**
     * 表单字段类型
     * @return
     */
    public abstract Enums.FieldType[] getFieldType();
    /**
     *
     * @param fieldBean
     * @param value
     * @param isDbValue true：value数据库真实值  false显示值
     * @param isForScan true：扫码标记  false非扫码
     * @return ImpResultBean
     */
    public ImpResultBean getValue4Import(FormFieldBean fieldBean, Object value, boolean isDbValue, boolean isForScan) {
        // Null or an empty string returns null rather than a result bean, so callers must read
        // null as "nothing to import".
        if (value == null || "".equals(String.valueOf(value))) {
            return null;
        }
        // The result starts as the raw value, and only a non-enum DECIMAL field gets converted;
        // every other type keeps the value it was given.
        ImpResultBean res = new ImpResultBean(value);
        try {
            String displayValue = String.valueOf(value);
            // Every exception in this block is caught below, including a null field type or
            // unparsable text, and turns into a failed result carrying the exception message.
            Enums.FieldType fieldType = Enums.FieldType.getEnumByKey(fieldBean.getFieldType().toUpperCase());
            if (fieldType == Enums.FieldType.DECIMAL && (!fieldBean.isEnumField())) {
                // When a digit count is set, the text is formatted with FormulaFunction's decimal
                // format for that many digits and parsed back into a BigDecimal. A digit count
                // that is not an integer fails the whole import.
                if (!StringUtil.checkNull(fieldBean.getDigitNum())) {
                    res.setResult(new BigDecimal(FormulaFunction.getDecimalFormat(Integer.parseInt(fieldBean.getDigitNum()),
                            "").format(new BigDecimal(displayValue))));
                } else {
                    // With no digit count the text is parsed as-is, so "12.50" keeps two decimal
                    // places, and "abc" throws and marks the result failed.
                    res.setResult(new BigDecimal(displayValue));
                }
            }
        } catch (Exception e) {
            res.setState(false);
            res.setErrorMsg(e.getMessage());
        }
        return res;
    }
    /**
     *
     * 根据不同的控件处理返回的显示值
     *
     * @param fieldBean
     * @param returnArr
     * @param valueStr
     * @param needSub
     * @param forExport
     * @throws BusinessException 
     */
    public void getDisplayValue4Ctrl(FormFieldBean fieldBean, Object[] returnArr, String valueStr, boolean needSub,
            boolean forExport) throws BusinessException {
    }
    /**
     *
     * @param value
     * @return
     */
    public String getDbValue(Object value) {
        // Null, or text that is blank once converted, gives "". Otherwise toString is used, for
        // example 5 becomes "5".
        if (value == null || Strings.isBlank(String.valueOf(value))) {
            return "";
        }
        return value.toString();
    }
    /**
     *
     * @param masterBean
     * @param fieldBean
     * @param special
     * @return
     */
    public String getTaoHongValue(FormDataMasterBean masterBean,
            FormFieldBean fieldBean, Map<String, Object> special) throws BusinessException{
        // Reads the value from the master data by field name and applies the same blank-to-"" rule
        // as getDbValue. special is not used here.
        String fieldName = fieldBean.getName();
        Object value = masterBean.getFieldValue(fieldName);
        if (null == value || Strings.isBlank(String.valueOf(value))) {
            return "";
        }
        return value.toString();
    }


    /**
     *
     * 控件其他处理逻辑
     *
     * @param value
     * @return
     */
    public String getProtectedValue(Object value) {
        // By default the protected value is simply the database value.
        return getDbValue(value);
    }

    /**
     *
     * 获取授权的默认值，各个表单字段实现各自方法
     *
     */
    public Map<String, Object> getAuthDefaultValueMap(FormFieldBean fieldBean, Long formId) throws BusinessException {
        // The base result marks all three options as disabled, with no hand-entered default and an
        // empty list of system defaults.
        Map<String, Object> returnMap = new HashMap<String, Object>(16);
        Map<String, String> disableMap = FormFieldUtil.getDisableMap2AuthDefaultValue("disabled", "disabled", "disabled");
        returnMap.put("disableMap", disableMap);
        returnMap.put("data_handWork", null);
        returnMap.put("data_system", new ArrayList<String[]>());
        return returnMap;
    }

    /**
     *
     * @Methods getListShowDefaultVal
     * <pre>字段管理中的默认值列表展示</pre>
     * @param fieldSort 字段的排序
     * @return String [0]默认值， [1]默认值的中文显示值
     */
    public abstract List<String[]> getListShowDefaultVal(Integer fieldSort);

    /**
     * 默认值构造信息占位符解析
     *
     * @param originVal
     * @return
     */
    public abstract String[] getDefaultVal(String originVal);

    /**
     * 控件配置内容序列化（Map），写入resultMap
     *
     * @param formBean
     * @param formFieldBean
     * @param businessDataBean
     * @param resultMap
     */
    public void getJson4Export(FormBean formBean, FormFieldBean formFieldBean, BusinessDataBean businessDataBean,
            Map<String, Object> resultMap) {
    }

    /**
     * 根据导入的excel中存的标号，通过businessDataBean获取真实的id，然后设置到fieldInfo中去。
     */
    public void importExtInfo(FormBean formBean, FormFieldBean formFieldBean, BusinessDataBean businessDataBean,
            Map<String, Object> fieldInfo) {
    }
    /**
     * 控件配置内容导入后解析的实现
     */
    public void importInfoAfterBizImport(FormBean formBean, FormFieldBean formFieldBean,
            BusinessDataBean businessDataBean) {
    }
    /**
     * 获取用于索引的显示值
     * @param params
     * @return
     * @throws Exception
     */
    public String convertVal4Index(Map<String, Object> params) throws Exception {
        // params must hold a FormFieldBean under "formFieldBean", otherwise the cast or the call
        // fails. The display text is element 1 of the array that getDisplayValue returns.
        FormFieldBean formFieldBean = (FormFieldBean)params.get("formFieldBean");
        Object value = params.get("value");
        Object[] valueObj = formFieldBean.getDisplayValue(value);
        return (String)valueObj[1];// [0]原始值，[1]显示值
      };
    /**
     * 控件基本信息
     * @return
     */
    public Map<String,Object> toJsonObject(){
        // The first call builds the map with type and icon and stores it in extendMap. Later calls
        // return that same instance, so keys written by a caller or subclass remain, while name is
        // re-resolved on every call.
        Map<String,Object> resultMap = null;
        Object o = getExtAttr("controlJsonMap");
        if (null != o) {
            // Whatever is stored under "controlJsonMap" must be a Map<String, Object>, or code
            // that uses the map as one fails with ClassCastException.
            resultMap = (Map<String, Object>) o;
        }else{
            resultMap = new HashMap<String,Object>();
            resultMap.put("type",getKey());
            resultMap.put("icon", getIcon()==null?"":getIcon());
            this.getExtendMap().put("controlJsonMap", resultMap);
        }
        resultMap.put("name",ResourceUtil.getString(getText()));//文字国际化
        return resultMap;
    }

    /**
     * @desc:控件所属类型
     *
     */
    public static enum InputTypeCategory {
        /**
         * Each constant has a key, a fallback Chinese label and a resource id.
         */
        BASE("base", "基础控件", "form.input.inputtypecatg.basic"),
        BUSINESS("business", "业务控件", "form.input.inputtypecatg.business"),
        ORG("org", "组织机构","form.input.inputtypecatg.org"),
        CUSTOM("custom", "自定义控件","form.input.inputtypecatg.custom");

        private String key = "";
        private String text = "";
        // 多语化Id
        private String i18n = "";

        private InputTypeCategory(String key, String text, String i18n) {
            this.setI18n(i18n);
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return key;
        }

        /**
         * Every constant here has a non-blank resource id, so the text returned is the resource
         * lookup rather than the literal label.
         */
        public String getText() {
            return Strings.isBlank(i18n) ? text : ResourceUtil.getString(getI18n());
        }

        public static InputTypeCategory getEnumByKey(String key) {
            for (InputTypeCategory e : InputTypeCategory.values()) {
                if (e.getKey().equals(key)) {
                    return e;
                }
            }
            return null;
        }

        /**
         * Compares against getText, meaning the resource-resolved string rather than the literal
         * label stored in text.
         */
        public static InputTypeCategory getEnumByText(String text) {
            for (InputTypeCategory e : InputTypeCategory.values()) {
                if (e.getText().equals(text)) {
                    return e;
                }
            }
            return null;
        }

        public String getI18n() {
            return i18n;
        }

        public void setI18n(String i18n) {
            this.i18n = i18n;
        }
    }

}
