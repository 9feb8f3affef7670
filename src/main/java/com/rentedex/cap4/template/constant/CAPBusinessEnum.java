/*
 * Groups business enums that each pair a code (int, Integer or String) with an alias or key and a
 * display name. Lookups differ in how they fail. ColumnType, TemplateType and DownloadZipType scan
 * values() and throw IllegalArgumentException when no code matches. DataSource.getDataSourceByKey
 * returns null instead. BatchValidateRulesEnum.getExplainByType falls back to the VALIDATE_ERROR
 * text, and CalcValueLengthLanguageEnum.getEncodingByLanguage falls back to the OTHER encoding. A
 * few enums have setters that change the single constant instance, so any change is seen by every
 * user in the JVM.
 */
package com.rentedex.cap4.template.constant;

import java.util.HashMap;
import java.util.Map;

/**
 *业务相关枚举类
 */
public class CAPBusinessEnum {

    /**
     * 平台类型,有pc/移动
     */
    public enum Platform {
        /**
         * pc
         */
        PC(1, "PC"),
        /**
         * 移动
         */
        MOBILE(2, "移动");
        /**
         * name is display text and type is the numeric code (1 for PC, 2 for mobile); there are no
         * setters and no lookup from code.
         */
        private String name;
        private int type;

        Platform(int type, String name) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 栏目类型
     *
     */
    public enum ColumnType {
        /**
         * Codes run 1 to 9 with no gaps or repeats, so getEnumByType finds exactly one constant
         * for each code in that range.
         */
        QUERY_RESULT(1, "queryResult", "查询结果"),
        CACL_RESULT(2, "caclResult", "统计结果"),
        FLOW_LIST(3, "flowList", "流程列表"),
        BUSINESS_TARGET(4, "businessTarget", "业务指标"),
        SHORT_CUT(5, "shortCut", "快捷入口"),
        UNFLOW_LIST(6, "unflowList", "无流程列表"),
        NO_DATA(7, "noData", "无须配置数据源"),
        MENU_COLLECTION(8, "menuCollection", "菜单合集"),
        MENU_COLUMN(9, "menuColumn", "菜单栏目");


        private String name;
        private String alias;
        private int type;

        /**
         * Parameter order is (type, alias, name), matching the constant arguments: int code,
         * camelCase alias, display text.
         */
        ColumnType(int type, String alias, String name) {
            this.name = name;
            this.alias = alias;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getAlias() {
            return alias;
        }

        public int getType() {
            return type;
        }

        /**
         * Linear scan over values(), which returns the first constant whose code matches. For
         * example, getEnumByType(5) returns SHORT_CUT, while getEnumByType(0) or getEnumByType(10)
         * reaches the throw.
         */
        public static ColumnType getEnumByType(int type){
            for (ColumnType e : ColumnType.values()) {
                if (e.getType() == type) {
                    return e;
                }
            }
            // Unchecked, so an out-of-range code stored elsewhere surfaces as a runtime failure
            // rather than a null.
            throw new IllegalArgumentException("未定义的枚举类型!type=" + type);
        }
    }

    /**
     * 模板类型
     */
    public enum TemplateType {
        //1业务首页 2有流程 3统计 4查询 5无流程 6表单 7业务导图
        TP_BIZ_INDEX(1, "tpBizIndex", "业务首页"),
        /**
         * Codes continue the 1 to 7 sequence listed in the comment above, with TP_BIZ_INDEX as 1.
         */
        TP_FLOW(2, "tpFlow", "有流程"),
        TP_CACL(3, "tpCacl", "统计"),
        TP_QUERY(4, "tpQuery", "查询"),
        TP_UNFLOW(5, "tpUnflow", "无流程"),
        TP_FORM(6, "tpForm", "表单"),
        TP_BIZ_MAP(7, "tpBizMap", "业务导图");

        private String name;
        private String alias;
        private int type;

        TemplateType(int type, String alias, String name) {
            this.name = name;
            this.alias = alias;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getAlias() {
            return alias;
        }

        public int getType() {
            return type;
        }

        /**
         * Same scan as ColumnType: getEnumByType(7) gives TP_BIZ_MAP and getEnumByType(8) throws
         * IllegalArgumentException.
         */
        public static TemplateType getEnumByType(int type) {
            for (TemplateType e : TemplateType.values()) {
                if (e.getType() == type) {
                    return e;
                }
            }
            throw new IllegalArgumentException("未定义的枚举类型!type=" + type);
        }

    }

    /**
     * 模板或栏目有效无效
     */
    public enum State {
        /**
         * Values are 0, 1 and 2. There is no reverse lookup, so an int must be matched against
         * getState() by hand.
         */
        DISABLE(0),
        ENABLE(1),
        EDIT(2);

        private int state;

        State(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * 模板是否需要框架
     */
    public enum TemplateFrameType {
        //0需要框架,1不需要框架
        NEED_FRAME(0),
        /**
         * Here 0 means a frame is needed and 1 means it is not, the opposite sense to
         * TrueOrFalseEnum, where "1" is true.
         */
        NO_NEED_FRAME(1);

        private int type;

        TemplateFrameType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 导出zip包的模式
     */
    public enum DownloadZipType {
        /**
         * Codes are 1, 2, 3 and 5 with no 4, so getEnumByType(4) throws even though 5 resolves to
         * CUSTOM_BIND_BUTTON.
         */
        TEMPLATE(1, "template", "模板"),
        COLUMN(2, "column", "栏目"),
        CUSTOM_CTRL(3, "customCtrlDefault", "自定义控件(表单内控件)"),
        CUSTOM_BIND_BUTTON(5, "customCtrlBindButton", "应用绑定按钮");
        private int type;
        private String alias;
        private String name;

        DownloadZipType(int type, String alias, String name) {
            this.type = type;
            this.alias = alias;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getAlias() {
            return alias;
        }

        public int getType() {
            return type;
        }

        /**
         * Returns the first constant whose code matches and throws IllegalArgumentException,
         * including the code in the message, for any code not listed.
         */
        public static DownloadZipType getEnumByType(int type) {
            for (DownloadZipType e : DownloadZipType.values()) {
                if (e.getType() == type) {
                    return e;
                }
            }
            throw new IllegalArgumentException("未定义的枚举类型!type=" + type);
        }
    }

    /**
     * 无流程业务操作类型
     */
    public enum UnFlowOperationTypeEnum {
        /**
         * Keys are camelCase strings and txt is display text. This enum has no lookup by key.
         */
        CREATE("create", "新建"),
        UPDATE("update", "修改"),
        IMPORT("import", "批量导入"),
        TEMPLATE_DOWNLOAD("templateDownload", "模版下载"),
        EXPORT("export", "批量导出"),
        VIEWLOG("viewLog", "查看日志"),
        DELETE("delete", "删除"),
        LOCK("lock", "锁定"),
        UNLOCK("unlock", "解锁"),
        PRINT("print", "打印"),
        BATCH_FRESH("batchFresh", "批量刷新"),
        BATCH_UPDATE("batchUpdate", "批量修改"),
        BAR_CODE("barCode", "扫一扫");

        private String key;
        private String txt;

        UnFlowOperationTypeEnum(String key, String txt) {
            this.key = key;
            this.txt = txt;
        }

        public String getKey() {
            return key;
        }

        public String getTxt() {
            return txt;
        }
    }

    /**
     * true or false 的枚举
     */
    public enum TrueOrFalseEnum {
        /**
         * key is the string "1" or "0" and name is the literal text "true" or "false"; neither is
         * a boolean.
         */
        TRUE("1", "true"),
        FALSE("0", "false");
        private String key;
        private String name;

        TrueOrFalseEnum(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 新建表单打开的时候用于区分是哪一个来源
     */
    public enum FormOpenFrom {
        /**
         * 触发打开的
         */
        TRIGGER_MESSAGE("triggerMessage", "触发"),
        /**
         * 从原表单打开的
         */
        ORIGINAL_FORM("originalForm", "原表单"),
        /**
         * 从轻表单打开的
         */
        LIGHT_FORM("lightForm", "轻表单"),
        /**
         * API接口转发打开的
         */
        API_FORWARD("apiForward", "API接口转发");

        private String key;
        private String name;

        /**
         * Takes (key, name), the same order as the constant arguments, although the fields are
         * assigned in reverse order.
         */
        FormOpenFrom(String key, String name) {
            this.name = name;
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

    }

    /**
     * 表单操作类型
     */
    public enum FormOperateType {
        /**
         * Keys "0", "1" and "2" are strings, so a numeric operate type must be converted before it
         * is compared.
         */
        NEW("0", "新建"),
        UPDATE("1", "修改"),
        BROWSE("2", "浏览");

        private String key;
        private String name;

        FormOperateType(String key, String name) {
            this.name = name;
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Each constant maps a camelCase key to display text. Display names repeat, since LIST_CREATE
     * and UNFLOW_CREATE are both "新建", so only the key identifies a constant.
     */
    public enum DataSource {
        LIST_CREATE("listCreate", "新建"),
        LIST_SENT("listSent", "已发"),
        LIST_WAIT_SEND("listWaitSend", "待发"),
        LIST_DONE("listDone", "已办"),
        LIST_PENDING("listPending", "待办"),
        FLOW_LIST("flowList", "流程列表"),
        UNFLOW_CREATE("unflowCreate", "新建"),
        UNFLOW_LIST("unflowList", "列表"),
        QUERY_LIST("queryList", "查询"),
        CACL_LIST("caclList", "统计"),
        CATEGORY("category", "菜单分类"),
        BIZ_MAP("bizMap", "业务导图"),


        /**
         * Keys for these totals end in "Nun", while CACL_NUM uses "Num"; lookups must use the
         * exact strings shown.
         */
        LISTPENDING_NUN("listPendingNun", "待办合计数"),
        LISTDONE_NUN("listDoneNun", "已办合计数"),
        LISTWAITSEND_NUN("listWaitSendNun", "待发合计数"),
        LISTSENT_NUN("listSentNun", "已发合计数"),
        CACL_NUM("caclNum", "单表统计数"),

        /**
         * This key spells "unFlow" with a capital F, unlike "unflowCreate" and
         * "unflowMenuCollection". Because getDataSourceByKey matches case-sensitively,
         * "unflowCreateMenuCollection" finds nothing.
         */
        FLOW_CREATE_MENU_COLLECTION("flowCreateMenuCollection", "有流程新建菜单合集"),
        UNFLOW_CREATE_MENU_COLLECTION("unFlowCreateMenuCollection", "无流程新建菜单合集"),
        UNFLOW_MENU_COLLECTION("unflowMenuCollection", "无流程菜单合集"),
        QUERY_MENU_COLLECTION("queryMenuCollection", "查询菜单合集"),
        CACL_MENU_COLLECTION("caclMenuCollection", "统计菜单合集"),
        ALL_MENU_COLLECTION("allMenuCollection", "所有菜单合集"),

        APP_IN_MENU_NOT_CONFIG("appInMenuNotConfig", "应用内菜单未配置"),
        APP_IN_MENU_HAS_CONFIG("appInMenuHasConfig", "应用内菜单有配置"),


        MUTI_BUSINESS_MENU("mutiBusinessMenu", "综合业务菜单");

        private String key;
        private String name;

        DataSource(String key, String name) {
            this.key = key;
            this.name = name;
        }

        /**
         * Calls equals on each constant's key, so a null argument simply matches nothing rather
         * than throwing. All 26 keys are distinct, so at most one constant can match.
         */
        public static DataSource getDataSourceByKey(String key){
            for(DataSource ds : DataSource.values()){
                if(ds.key.equals(key)){
                    return ds;
                }
            }

            // Callers get null for an unknown or null key and must check for it before using the
            // result.
            return null;
        }


        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }
    }



    /**
     * 表单保存类型类
     */
    public enum FormSaveType {
        SAVE_AND_CLOSED(1, "保存并关闭"),
        SAVE_AND_NEW(2, "保存并新建"),
        SAVE_AND_COPY(3, "保存并复制"),
        SAVE_AS_TEMPLATE(4, "存为模板"),
        SAVE_AS(5, "保存待发"),
        SAVE_CURRENT(6, "保存");

        /**
         * The code is a boxed Integer (1 to 6), so callers comparing two getType() results should
         * use equals or unbox first.
         */
        private Integer type;
        private String name;


        FormSaveType(Integer type, String name) {
            this.name = name;
            this.type = type;
        }


        public String getName() {
            return name;
        }

        public Integer getType() {
            return type;
        }
    }

    /**
     * 批量校验规则
     */
    public enum BatchValidateRulesEnum {
        /**
         *
         * 批量导入错误类型枚举类
         * 0. 数据校验通过
         * 1. 不符合<日期/数字>输入规范
         * 2. 超出最大长度
         * 3. 小数位超出范围
         * 4. 重复或未找到匹配值,如果是枚举，请检查是否被停用
         * 5. 重复或未找到匹配值，请在其后加上代码或单位简称以示区别
         * 6. 校验规则不通过
         * 7. 数据唯一验证不通过
         * 8. 系统业务处理繁忙,自动终止执行
         * 9. 数据校验不通过
         * 10. 数据已被锁定
         */
        VALIDATE_SUCCESS("0", "数据校验通过"),
        /**
         * Types are the strings "0" to "10". getExplainByType compares them with exact equals, so
         * " 1" or "01" would not match "1".
         */
        FORMAT_ERROR("1", "不符合<日期/数字>输入规范"),
        FIELD_LENGTH_ERROR("2", "超出最大长度"),
        DECIMAL_DIGITS_ERROR("3", "小数位超出范围"),
        VALUE_MISMATCH_ERROR("4", "重复或未找到匹配值，如果是枚举，请检查是否被停用"),
        CONTROL_ERROR("5", "重复或未找到匹配值，请在其后加上代码或单位简称以示区别"),
        VALIDATE_RULES_ERROR("6", "校验规则不通过"),
        UNIQUE_IDENTIFIER_ERROR("7", "数据唯一验证不通过"),
        TRIGGER_CAPACITY_FULL_ERROR("8", "系统业务处理繁忙,自动终止执行"),
        VALIDATE_ERROR("9", "数据校验不通过"),
        DATA_LOCK_ERROR("10", "数据已被锁定");

        private String type;
        private String explain;

        BatchValidateRulesEnum(String type, String explain) {
            this.type = type;
            this.explain = explain;
        }

        public String getType() {
            return type;
        }

        public String getExplain() {
            return explain;
        }

        /**
         * Tests each known type in turn and keeps the first match. "4", for example, yields the
         * VALUE_MISMATCH_ERROR text.
         */
        public static String getExplainByType(String type) {
            // This default covers null, unknown codes such as "11", and "9" itself, since
            // VALIDATE_ERROR has no branch of its own.
            String result = VALIDATE_ERROR.getExplain();
            if (VALIDATE_SUCCESS.getType().equals(type)) {
                //success
                result = VALIDATE_SUCCESS.getExplain();
            } else if (FORMAT_ERROR.getType().equals(type)) {
                result = FORMAT_ERROR.getExplain();
            } else if (FIELD_LENGTH_ERROR.getType().equals(type)) {
                result = FIELD_LENGTH_ERROR.getExplain();
            } else if (DECIMAL_DIGITS_ERROR.getType().equals(type)) {
                result = DECIMAL_DIGITS_ERROR.getExplain();
            } else if (VALUE_MISMATCH_ERROR.getType().equals(type)) {
                result = VALUE_MISMATCH_ERROR.getExplain();
            } else if (CONTROL_ERROR.getType().equals(type)) {
                result = CONTROL_ERROR.getExplain();
            } else if (VALIDATE_RULES_ERROR.getType().equals(type)) {
                result = VALIDATE_RULES_ERROR.getExplain();
            } else if (UNIQUE_IDENTIFIER_ERROR.getType().equals(type)) {
                result = UNIQUE_IDENTIFIER_ERROR.getExplain();
            } else if (TRIGGER_CAPACITY_FULL_ERROR.getType().equals(type)) {
                result = TRIGGER_CAPACITY_FULL_ERROR.getExplain();
            } else if (DATA_LOCK_ERROR.getType().equals(type)) {
                result = DATA_LOCK_ERROR.getExplain();
            }
            return result;
        }
    }

    /**
     * 批量操作的类型
     */
    public enum BatchOperationEnum {
        /**
         * Unlike most enums here, this one has setters for both fields.
         */
        BATCH_IMPORT("batchImport", "批量导入"),
        BATCH_SUB_IMPORT("batchSubImport", "批量导入从表"),
        BATCH_UPDATE("batchUpdate", "批量修改"),
        BATCH_REFRESH("batchRefresh", "批量刷新"),
        EXPORT_DATA("exportData", "导出无流程数据"),
        EXPORT_MODULE("exportModule", "导出无流程模版"),
        EXPORT_SUB_MODULE("exportSubModule", "导出从表模版"),
        EXPORT_SUB_DATA("exportSubData", "导出从表数据");

        private String key;
        private String explain;

        BatchOperationEnum(String key, String explain) {
            this.key = key;
            this.explain = explain;
        }

        public String getKey() {
            return key;
        }

        /**
         * Replaces the key on the single shared constant, so after setKey every reference to that
         * constant, and anything comparing against getKey(), sees the new value.
         */
        public void setKey(String key) {
            this.key = key;
        }

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }
    }

    /**
     * 复选框枚举
     */
    public enum CheckBoxEnum {
        /**
         * Uses the same "1" and "0" strings as TrueOrFalseEnum keys, with checked text as the
         * display.
         */
        CHECK("1", "勾选"),
        UN_CHECK("0", "未勾选");

        private String key;
        private String display;

        CheckBoxEnum(String key, String display) {
            this.key = key;
            this.display = display;
        }

        public String getKey() {
            return key;
        }

        public String getDisplay() {
            return display;
        }
    }

    /**
     * 报表缓存key
     */
    public enum ReportCacheKeyEnum {
        /**
         * The only constant is named in lower case, so name() and getName() both give "data"
         * unless setName has changed the field.
         */
        data("data");

        private String name;

        ReportCacheKeyEnum(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 从表按钮类型枚举
     *
     */
    public enum FormsonButtonType {
        /**
         * Codes are 1, 3, 4 and 11 to 16, with gaps, and there is no lookup method. AUTO_COLLECT
         * and AUTO_INCREASE_ROW share the same icon and color.
         */
        MANUAL_RELATION(1, "manual_relation", "手动关联", "cap-icon-charuwupin", "#00ACCB"),
        AUTO_COLLECT(3, "auto_collect", "自动汇总", "cap-icon-auto-collect", "#FF7D4A"),
        AUTO_INCREASE_ROW(4, "auto_increase_row", "自动新增明细行", "cap-icon-auto-collect", "#FF7D4A"),
        ADD(11, "add", "插入行", "cap-icon-jiahao", "#1F85EC"),
        COPY(12, "copy", "复制行", "cap-icon-fuzhi", "#1F85EC"),
        DELETE(13, "delete", "删除行", "cap-icon-shanchu", "#FF5E5E"),
        DELETE_ALL(14, "delete_all", "删除全部", "cap-icon-shanchuquanbu", "#FF5E5E"),
        IMPORT_EXCEL(15, "import_excel", "导入数据", "cap-icon-import", "#45BE85"),
        EXPORT_EXCEL(16, "export_excel", "导出数据", "cap-icon-daochu", "#3AADFB");

        private int type;
        private String alias;
        private String name;
        private String icon;
        private String color;

        FormsonButtonType(int type, String alias, String name, String icon, String color) {
            this.type = type;
            this.alias = alias;
            this.name = name;
            this.icon = icon;
            this.color = color;
        }

        public int getType() {
            return type;
        }

        public String getAlias() {
            return alias;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getColor() {
            return color;
        }

        /**
         * Builds a new HashMap on every call with five entries, turning the int code into a
         * string; DELETE gives type "13". Changes to the returned map do not affect the enum.
         */
        public Map<String, Object> exportMap() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("type", String.valueOf(type));
            map.put("alias", alias);
            map.put("name", name);
            map.put("icon", icon);
            map.put("color", color);
            return map;
        }
    }

    /**
     * 从表行新增时的类型类
     *
     */
    public enum SubBeanNewFrom {
        /**
         * Keys are camelCase strings naming where a new sub-row came from. This enum has no lookup
         * by key.
         */
        MANUAL_RELATION("manualRelation", "手动关联"),
        FRONT_SUBMIT("frontSubmit", "前端提交"),
        IMPORT("import", "导入"),
        FRONT_COLLECT_OR_INCREASE("frontCollectOrIncrease", "前端自动汇总/新增"),
        SAVE_AUTO_COLLECT("saveAutoCollect", "保存时自动汇总"),
        COPY_FORM_DATA("copyFormData", "一键复制");

        private String key;
        private String name;

        SubBeanNewFrom(String key, String name) {
            this.name = name;
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

    }
    
    /**距离单位枚举*/
    public enum DistanceUnitEnum{
        /**
         *米 
         */
        M("m","米"),
        /**
         *千米
         */
        KM("km","千米");
        
        /**编码*/
        private String key;

        /**实际名字*/
        private String name;

        /**
         * key is the unit code ("m" or "km") and name is display text. Both can be changed later
         * through the setters.
         */
        DistanceUnitEnum(String key, String name) {
            this.key = key;
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        /**
         * Changes the shared constant instance for all callers, as with the other setters in this
         * class.
         */
        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * 单值统计字符长度计算,字符长度计算需要按照语言区分,zh是中文,other是其他语言
     */
    public enum CalcValueLengthLanguageEnum {
        /**
         * 中文和其他语言
         */
        ZH("zh","GBK"),
        /**
         * Each language is tied to a charset name that String.getBytes accepts; a Chinese
         * character takes 2 bytes in GBK and 3 in UTF-8.
         */
        OTHER("other","UTF-8");

        private String language;

        private String encoding;

        CalcValueLengthLanguageEnum(String language, String encoding) {
            this.language = language;
            this.encoding = encoding;
        }

        /**
         * Compares case-insensitively, calling the method on ZH's language so a null argument is
         * allowed. "ZH" or "zh" gives "GBK", while "en", "" or null gives "UTF-8".
         */
        public static String getEncodingByLanguage(String language) {
            String encoding = OTHER.getEncoding();
            if (ZH.getLanguage().equalsIgnoreCase(language)) {
                encoding = ZH.getEncoding();
            }
            return encoding;
        }

       public String getLanguage() {
            return language;
        }

        public String getEncoding() {
            return encoding;
        }
    }
}
