package com.rentedex.ctp.common.datarelation.manager;
import com.rentedex.ctp.common.datarelation.api.DataRelationApi;
import com.rentedex.ctp.common.datarelation.bo.FormCondItem;
import com.rentedex.ctp.common.datarelation.util.DataRelationUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.SimpleObjectBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.util.BeanUtils;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;

public class DataRelationManagerImpl implements DataRelationManager, DataRelationApi {
    private static final Log LOGGER = CtpLogFactory.getLog(DataRelationManagerImpl.class);
    private FormApi4Cap3 formApi4Cap3;

    /**
     * Marker for a missing form id.
     */
    private static final Long _ONE = -1L;

    /**
     * 拼装查询配置，setEff为false时返回null
     */
    @SuppressWarnings({ "unchecked", "deprecation" })
    private Map<String, Object> buildFormConfig4CAP3(String queryId, Map<String, Object> formMap, List<FormCondItem> citems, List<String> showItems, Long queryFormId, boolean setEff) {
        // The result is one map holding "queryInfo", a JSON string with userCondition, stateCon,
        // show and baseInfo.
        List<Map<String, Object>> userCondition = new ArrayList<Map<String, Object>>();
        List<FormCondItem> pageItemConds = (List<FormCondItem>) formMap.get("pageCondList");
        // 页面配置的条件
        Map<String, FormCondItem> fieldName2CondItem = new HashMap<String, FormCondItem>();

        Map<String, String> fromSonOwnerTableName = new HashMap<String, String>();

        for (FormCondItem item : pageItemConds) {
            item.trunkFieldName();
            String key = item.getFieldName();
            String fieldRecordId = item.getFieldRecordId();
            // Sub-table page conditions are keyed "name_recordId", master ones by name alone. A
            // blank or "0" record id counts as master, so row 7 of f becomes key "f_7".
            if (Strings.isNotBlank(fieldRecordId) && !"0".equals(fieldRecordId)) {
                key = key + "_" + fieldRecordId;
            }

            //对于从表的条件可能会存在重复，已界面配置为准
            FormCondItem existItem = fieldName2CondItem.get(key);
            // For a repeated key the first item is kept unless a later one carries a non-blank
            // value, which then replaces it.
            if (null == existItem) {
                fieldName2CondItem.put(key, item);
            } else if (Strings.isNotBlank(item.getFieldValue())) {
                fieldName2CondItem.put(key, item);
            }
        }

        com.rentedex.ctp.form.bean.FormBean currentFromBean = null;

        if (setEff) {
            // -1 means no form. Then conditions come from getDefaultValue rather than from form
            // fields, and the equals check only matches when the map holds a Long.
            if (formMap.get("formAppId") != null && !_ONE.equals(formMap.get("formAppId"))) {
                Long formAppId = (Long) formMap.get("formAppId");
                currentFromBean = formApi4Cap3.getForm(formAppId);

                if (currentFromBean == null) {
                   currentFromBean =  formApi4Cap3.getForm(formAppId);
                }

                if (currentFromBean != null) {
                    List<FormFieldBean> formFieldList = currentFromBean.getAllFieldBeans();
                    // 封装条件成员属性内容
                    Map<String, String> fieldName2Type = new HashMap<String, String>();
                    // 封装条件成组件类型内容
                    Map<String, String> fieldName2InputType = new HashMap<String, String>();
                    // 判断条件是否为成员组件内容
                    Map<String, Boolean> fieldName2isCompo = new HashMap<String, Boolean>();
                    // 封装时间组件日期类型
                    Map<String, String> dateFormatMap = new HashMap<String, String>();

                    List<String> subFieldMap =new ArrayList<String>();

                    for (FormFieldBean fb : formFieldList) {
                        // Types come from the real bean, but the maps are keyed by the name of the
                        // field as listed.
                        FormFieldBean realBean = DataRelationUtil.getFormRealBean(fb);
                        fieldName2Type.put(fb.getName(), realBean.getFieldType());
                        fieldName2InputType.put(fb.getName(), realBean.getInputType());
                        // Member and organisation types are flagged, so their values go through
                        // parseSelectPeopleCond and the id is taken from each entry.
                        FormFieldComBean.FormFieldComEnum inputTypeEnum = findFieldRealInputType(realBean);
                        switch (inputTypeEnum) {
                            case EXTEND_MEMBER:
                            case EXTEND_ACCOUNT:
                            case EXTEND_DEPARTMENT:
                            case EXTEND_POST:
                            case EXTEND_LEVEL:
                            case EXTEND_MULTI_ACCOUNT:
                            case EXTEND_MULTI_MEMBER:
                            case EXTEND_MULTI_DEPARTMENT:
                            case EXTEND_MULTI_POST:
                            case EXTEND_MULTI_LEVEL:
                                fieldName2isCompo.put(fb.getName(), Boolean.TRUE);
                                break;
                            case EXTEND_DATE:
                                dateFormatMap.put(fb.getName(), "yyyy-MM-dd");
                                break;
                            case EXTEND_DATETIME:
                                dateFormatMap.put(fb.getName(), "yyyy-MM-dd HH:mm");
                                break;
                            default:
                                break;
                        }
                        if (!fb.isMasterField()) {
                            subFieldMap.add(fb.getName());
                        }

                        //从表组件字段的表名
                        fromSonOwnerTableName.put(fb.getName(), fb.getOwnerTableName());

                    }

                    // With a record id, conditions are filled from that record's values through
                    // citems. Without one, the page conditions are used as typed.
                    if (formMap.get("recordid") != null) {
                        com.rentedex.ctp.form.bean.FormDataMasterBean dataBean = null;
                        try {
                            // 先获取缓存
                            dataBean = formApi4Cap3.getSessioMasterDataBean((Long) formMap.get("recordid"));

                            // 缓存中没有时按id查询
                            if (dataBean == null) {
                                dataBean = formApi4Cap3.findDataById((Long) formMap.get("recordid"), (Long) formMap.get("formAppId"));
                            }
                        } catch (Exception e) {
                            // A failed lookup is only logged. dataBean stays null and no
                            // record-based conditions are added.
                            LOGGER.error("", e);
                        }

                        if (dataBean != null) {
                            for (FormCondItem item : citems) {
                                if (Strings.isBlank(item.getFieldName())) {
                                    continue;
                                }
                                item.trunkFieldName();

                                // In citems the field value holds the name of a field in the
                                // current form whose record value is read. The field name is the
                                // queried field, and it becomes the key of the value in cond.
                                String fieldName = item.getFieldValue();

                                //处理从表字段条件
                                if (subFieldMap.contains(fieldName)) {
                                    // A sub table with no rows adds no condition for this item.
                                    List<FormDataSubBean> subBean = dataBean.getSubData(fromSonOwnerTableName.get(fieldName));
                                    if (Strings.isNotEmpty(subBean)) {
                                        int i = 0;
                                        int j = 0;
                                        // 会出现同值情况，需要进行去重，重复左右括号需要合并
                                        List<Object> subValueList = new ArrayList<Object>();
                                        for (FormDataSubBean bean : subBean) {
                                            j++;
                                            // 限制从表生成的条件数量
                                            if (i > 100) {
                                                break;
                                            }
                                            //clone一个item对象来操作，不对原有对象进行改变。
                                            FormCondItem thisItem = new FormCondItem();
                                            BeanUtils.convert(thisItem, item);

                                            Map<String, Object> rowDate = bean.getRowData();
                                            Object subValue = rowDate.get(fieldName);

                                            // The row id becomes the record id of the condition
                                            // and is used to find the matching page condition.
                                            Object subFieldId = rowDate.get("id");
                                            FormCondItem item2 = fieldName2CondItem.get(fieldName + "_" + subFieldId);
                                            // A page condition for this exact row overrides the
                                            // row's stored value. A blank page value forces an
                                            // empty value, not the stored one.
                                            if (item2 != null && item2.getFieldRecordId() != null && item2.getFieldRecordId().equals(String.valueOf(subFieldId))) {
                                                if (Strings.isNotBlank(item2.getFieldValue())) {
                                                    thisItem.setFieldValue(item2.getFieldValue());
                                                    subValue = parseType(item2.getFieldValue(), getCls(fieldName2Type.get(fieldName)));
                                                } else {
                                                    thisItem.setFieldValue("");
                                                    subValue = "";
                                                }

                                            }
                                            thisItem.setFieldRecordId(String.valueOf(subFieldId));

                                            String inputType = (String) fieldName2InputType.get(fieldName);
                                            // 关联项目 未选择值时，需要放成空字符串
                                            if (FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType) && (null == subValue || "0".equals(subValue.toString()))) {
                                                subValue = "";
                                            }
                                            // Dates are sent as text in the field's pattern: date
                                            // fields to the day, datetime fields to the minute.
                                            if (subValue instanceof Date && dateFormatMap.get(fieldName) != null) {
                                                Date tempDate = (Date) subValue;
                                                subValue = com.rentedex.ctp.util.DateUtil.format(tempDate, dateFormatMap.get(fieldName));
                                            }

                                            //根据界面配置的条件来生成条件
                                            if(subBean.size() > 1){
                                                // With two or more rows the group is wrapped as one
                                                // bracket: the first row opens "(" and the last
                                                // closes ")". Rows in between are joined by "and"
                                                // for not-equal and not-like, otherwise by "or". The
                                                // last row keeps the rowOperation copied from item,
                                                // which links the whole group to the next condition.
                                                if(j == 1){
                                                    thisItem.setLeftChar("(");
                                                }

                                                if(j == subBean.size()){
                                                    thisItem.setRightChar(")");
                                                }else if(FormulaEnums.ConditionSymbol.notEqual.getKey().equals(thisItem.getOperation()) ||
                                                        FormulaEnums.ConditionSymbol.not_like.getKey().equals(thisItem.getOperation())){
                                                    thisItem.setRowOperation("and");
                                                }else{
                                                    thisItem.setRowOperation("or");
                                                }
                                            }

                                            Map<String, Object> cond = null;
                                            if (Boolean.TRUE.equals(fieldName2isCompo.get(fieldName))) {
                                                // 人员或单位类型特殊解析
                                                cond = parseSelectPeopleCond(thisItem, subValue);
                                            } else {
                                                cond = ParamUtil.beanToMap(thisItem, new HashMap<String, Object>(),false);
                                                cond.put("fieldValue", subValue);
                                            }

                                            // fieldValue is already set at this point, so a null
                                            // can stay there. Only the field-named entry gets "".
                                            if (subValue == null) {
                                            	subValue = "";
                                            }
                                            //以字段名为key放入值
                                            cond.put(thisItem.getFieldName(), subValue);

                                            //去重判断
                                            if (subValueList.contains(subValue)) {
                                                // 最后一行与已有值重复时，把右括号补到上一个条件上，与头部的左括号对应。
                                                if(j == subBean.size() && userCondition.size() > 0){
                                                    Map<String, Object> lastCondition = userCondition.get(userCondition.size() - 1);
                                                    lastCondition.put("rightChar", ")");
                                                    lastCondition.put("rowOperation", item.getRowOperation());
                                                }
                                                continue;
                                            } else {
                                                subValueList.add(subValue);
                                            }

                                            userCondition.add(cond);
                                            i++;
                                        }
                                    }
                                } else {
                                    Object value = dataBean.getFieldValue(fieldName);
                                    FormCondItem item2 = fieldName2CondItem.get(fieldName);
                                    if (item2 != null) {
                                        if (Strings.isNotBlank(item2.getFieldValue())) {
                                            item.setFieldValue(item2.getFieldValue());
                                            value = parseType(item2.getFieldValue(), getCls(fieldName2Type.get(fieldName)));
                                        } else {
                                            item.setFieldValue("");
                                            value = "";
                                        }
                                    }

                                    String inputType = fieldName2InputType.get(fieldName);
                                    // 关联项目 未选择值时，需要放成空字符串
                                    if (FormFieldComBean.FormFieldComEnum.EXTEND_PROJECT.getKey().equals(inputType) && (null == value || "0".equals(value.toString()))) {
                                        value = "";
                                    }
                                    if (value instanceof Date && dateFormatMap.get(fieldName) != null) {
                                        Date tempDate = (Date) value;
                                        value = DateUtil.format(tempDate, dateFormatMap.get(fieldName));
                                    }

                                    Map<String, Object> cond = null;
                                    if (Boolean.TRUE.equals(fieldName2isCompo.get(fieldName))) {
                                        // 人员或单位类型特殊解析
                                        cond = parseSelectPeopleCond(item, value);
                                    } else {
                                        cond = ParamUtil.beanToMap(item, new HashMap<String, Object>(),
                                                false);
                                        // On the master path a null value becomes "" in both
                                        // entries.
                                        cond.put("fieldValue", value != null ? value : "");
                                    }

                                    if (value == null) {
                                    	value = "";
                                    }
                                    cond.put(item.getFieldName(), value);

                                    userCondition.add(cond);
                                }
                            }
                        }
                    } else {
                        // Page values are converted to the field's type class. Member and
                        // organisation values are passed as raw strings for id parsing.
                        for (FormCondItem item : pageItemConds) {
                            if (Strings.isBlank(item.getFieldName())) {
                                continue;
                            }

                            item.trunkFieldName();

                            Map<String, Object> cond = null;

                            if (Boolean.TRUE.equals(fieldName2isCompo.get(item.getFieldName()))) {
                                // 人员或单位类型特殊解析
                                cond = parseSelectPeopleCond(item, item.getFieldValue());
                            } else {
                                cond = ParamUtil.beanToMap(item, new HashMap<String, Object>(),
                                        false);
                                Object value = parseType(item.getFieldValue(),
                                        getCls(fieldName2Type.get(cond.get("fieldName"))));
                                cond.put("fieldValue", value);
                                cond.put(item.getFieldName(), value);
                            }

                            userCondition.add(cond);
                        }
                    }
                }
            } else {
                // A comma list from getDefaultValue gives one condition per entry. Entries are
                // joined by "and" for "<>" and "include", otherwise by "or". For "a,b,c" the first
                // entry gets item's leftChar, and the last gets its rightChar and rowOperation.
                for (FormCondItem item : citems) {
                    if (Strings.isBlank(item.getFieldName())) {
                        continue;
                    }

                    String fieldName = item.getFieldValue();
                    String value = getDefaultValue(formMap, fieldName);

                    if (value != null) {
                        String[] vs = value.split(",");
                        String operation = item.getOperation();

                        String rowOperation = "or";
                        if ("<>".equals(operation) || "include".equals(operation)) {
                            rowOperation = "and";
                        }

                        int len = vs.length;
                        for (int i = 0; i < len; i++) {
                            FormCondItem c = new FormCondItem();

                            if (i == 0) {
                                c.setLeftChar(item.getLeftChar());
                            }

                            c.setFieldName(item.getFieldName());
                            c.setOperation(operation);
                            c.setRowOperation(rowOperation);

                            if (i == len - 1) {
                                c.setRowOperation(item.getRowOperation());
                                c.setRightChar(item.getRightChar());
                            }

                            Map<String, Object> cond = parseSelectPeopleCond(c, value);
                            userCondition.add(cond);
                        }
                    } else {
                        Map<String, Object> cond = parseSelectPeopleCond(item, value);
                        userCondition.add(cond);
                    }
                }
            }

            Map<String, Object> jsonMap = new HashMap<String, Object>();

            jsonMap.put("userCondition", userCondition);

            Map<String, Object> stateCon = (Map<String, Object>) JSONUtil.parseJSONString("{\"ratifyflag2\":\"2\",\"ratifyflag1\":\"1\",\"finishedflag3\":\"3\",\"ratifyflag0\":\"0\",\"finishedflag1\":\"1\",\"finishedflag0\":\"0\",\"state2\":\"2\",\"state1\":\"1\",\"state3\":\"3\"}");

            jsonMap.put("stateCon", stateCon);

            Map<String, Object> show = new HashMap<String, Object>();
            StringBuilder showItem = new StringBuilder();
            boolean add = false;

            com.rentedex.ctp.form.bean.FormBean fBean = null;
            // For another query form the map is rebuilt with that form's sub-table fields only.
            // Its master fields then fall through to the master table name.
            if (formMap.get("formAppId") != null && formMap.get("formAppId").equals(queryFormId)) {
                fBean = currentFromBean;
            } else {
                fBean = formApi4Cap3.getForm(queryFormId);
                fromSonOwnerTableName.clear();
                if (fBean != null) {
                    List<FormFieldBean> formFieldList = fBean.getAllFieldBeans();

                    for (FormFieldBean fb : formFieldList) {
                        if (!fb.isMasterField()) {
                            fromSonOwnerTableName.put(fb.getName(), fb.getOwnerTableName());
                        }
                    }
                }
            }

            // If no form bean is found, currentShowFields stays empty and no ordering is set.
            if (fBean != null) {
                for (String fieldName : showItems) {
                    if (add) {
                        showItem.append(",");
                    }
                    add = true;

                    // 处理从表字段
                    String ownerTableName = fromSonOwnerTableName.get(fieldName);
                    // Each show field is qualified with its table, for example sub table T and
                    // field f give "T.f". Fields not in the map use the master table.
                    if (Strings.isNotBlank(ownerTableName)) {
                        fieldName = new StringBuilder(ownerTableName).append(".").append(fieldName).toString();
                    } else {
                        fieldName = new StringBuilder(fBean.getMasterTableBean().getTableName()).append(".").append(fieldName).toString();
                    }

                    showItem.append(fieldName);
                }

                // queryId must be numeric; Long.valueOf throws on anything else.
                FormQueryBean formQueryBean = fBean.getFormQueryBean(Long.valueOf(queryId));
                // 取出设置排序规则
                if (null != formQueryBean && CollectionUtils.isNotEmpty(formQueryBean.getOrderByList())) {
                    List<SimpleObjectBean> queryOrderList = formQueryBean.getOrderByList();
                    StringBuilder sbOrderByName = new StringBuilder();
                    StringBuilder sbOrderByShow = new StringBuilder();
                    // Each entry is prefixed with a comma and the first one is dropped afterwards.
                    // The non-empty check above ensures there is a first character, e.g. ",a,b"
                    // becomes "a,b".
                    for (SimpleObjectBean sob : queryOrderList) {
                        sbOrderByName.append(",").append(sob.getName());
                        sbOrderByShow.append(",").append(SimpleObjectBean.OrderByValue.getEnumByKey(sob.getValue()).getSymbol());
                    }
                    show.put("orderByNameList", sbOrderByName.deleteCharAt(0).toString());
                    show.put("orderByShowList", sbOrderByShow.deleteCharAt(0).toString());
                }
            }

            show.put("currentShowFields", showItem.toString());

            jsonMap.put("show", show);

            Map<String, Object> baseInfo = new HashMap<String, Object>();

            baseInfo.put("formAppId", formMap.get("formAppId"));
            baseInfo.put("type", "query");
            baseInfo.put("queryModuleType", "2");
            baseInfo.put("queryId", queryId);

            jsonMap.put("baseInfo", baseInfo);

            Map<String, Object> param = new HashMap<String, Object>();

            param.put("queryInfo", JSONUtil.toJSONString(jsonMap));

            return param;
        }

        return null;
    }

    /**
     * 解析人员或单位类型的值
     */
    private Map<String, Object> parseSelectPeopleCond(FormCondItem item, Object value) {
        // Applied first so the field-named key matches the one used by the callers.
        item.trunkFieldName();
        Map<String, Object> cond = ParamUtil.beanToMap(item, new HashMap<String, Object>(),
                false);
        cond.put(item.getFieldName(), value);

        if (value != null) {
            String _value = value.toString();
            // 对人员类型解析id
            if (Strings.isNotBlank(_value)) {
                // Each comma entry may be "x|id"; only the part after the first "|" is kept, so
                // "a|1,b|2" becomes "1,2". Entries without "|" are kept whole. The field-named key
                // still holds the raw value.
                String[] orgCodes = _value.split(",");
                StringBuilder fieldValues = new StringBuilder();
                boolean added = false;
                for (String orgCode : orgCodes) {
                    String[] values = orgCode.split("[|]");
                    if (added) {
                        fieldValues.append(",");
                    }

                    if (values.length > 1) {
                        fieldValues.append(values[1]);
                    } else {
                        fieldValues.append(values[0]);
                    }
                    added = true;
                }
                // A blank string leaves the fieldValue copied from item in place.
                cond.put("fieldValue", fieldValues.toString());
            }
        } else {
            cond.put("fieldValue", value);
        }

        return cond;
    }

}
