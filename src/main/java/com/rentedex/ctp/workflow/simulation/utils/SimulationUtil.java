/*
 * Provides static helpers for workflow simulation: null-safe string conversion, rendering a
 * millisecond duration as localized text down to a chosen smallest unit, and building a Simulation
 * from request parameters. The conversion method parses the formObj JSON into the bean, then
 * builds a ConditionValueVO. That VO's condition map comes either from stored form data loaded by
 * id, or from three JSON field lists (branch, repeat and dynamic) sent in param. Each list is read
 * in two passes: the first copies values into the field map and the second fills defaults for
 * fields still missing. The VO is finally serialized to JSON on the Simulation.
 */
package com.rentedex.ctp.workflow.simulation.utils;

import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.simulation.po.Simulation;
import com.rentedex.ctp.workflow.simulation.vo.ConditionValueVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @类型名称: SimulationUtil.java
 * @描 述: 模拟流程工具类
 */
public class SimulationUtil {
    private static final Log LOGGER = LogFactory.getLog(SimulationUtil.class);

    /** 毫秒类型 */
    public static final int TIME_TYPE_MILLISECOND = 0;

    /** 秒种类型 */
    public static final int TIME_TYPE_SECOND = 1;

    /** 分钟类型 */
    public static final int TIME_TYPE_MINIMUM = 2;

    /** 小时类型 */
    public static final int TIME_TYPE_HOUR = 3;

    /** 天类型 */
    public static final int TIME_TYPE_DAY = 4;

    /**
     * Object转换成String，为null时，默认为空字符串
     *
     * @param o 需要转化的对象
     * @return 转换过的字符串
     */
    public static String toString(Object o) {
        return toString(o, "");
    }// end method

    /**
     * Object转换成String，为null时，返回指定字符串
     *
     * @param o      需要转化的对象
     * @param defult 默认返回值
     * @return 转换过的字符串
     */
    public static String toString(Object o, String defult) {
        // Only null falls back to defult; any other object, an empty string included, goes through
        // its own toString.
        String ret = defult;
        if (o != null) {
            ret = o.toString();
        }
        return ret;
    }// end method

    /**
     * 把时间改为能弄懂的文字
     *
     * @param time 毫秒数
     * @return 转换过的字符串
     */
    public static String transTime2Str(Long time) {
        return transTime2Str(time, SimulationUtil.TIME_TYPE_MILLISECOND);
    }// end method

    /**
     * 把时间改为能弄懂的文字
     *
     * @param time 毫秒数
     * @param type 返回的最小单位 0：毫秒，1：秒，2：分钟，3：小时，4：天
     * @return 转换过的字符串
     */
    public static String transTime2Str(Long time, int type) {
        // Splits time into days, hours, minutes, seconds and milliseconds and appends each amount
        // with its localized unit label. A unit is shown when it is nonzero and type is at most
        // that unit's code, so units finer than type are dropped. Example with type 0: 90061001 ms
        // gives 1 day, 1 hour, 1 minute, 1 second and 1 millisecond.
        StringBuilder ret = new StringBuilder();
        // A null duration gives an empty string rather than an exception.
        if(null==time){
        	return "";
        }
        long seconds = time / 1000L;
        long minuts = seconds / 60L;
        long hours = minuts / 60L;
        long day = hours / 24L;

        boolean hasPreLevel = false;

        // Days are appended whenever nonzero, whatever the type. With type 4 no other unit is ever
        // shown, so any duration under one day yields an empty string.
        if (day > 0) {
            hasPreLevel = true;
            ret.append(day).append(ResourceUtil.getString("simulation.code.desc.day"));
        }
        hours = hours % 24;
        // When hours is the smallest unit and no day was shown, a positive duration under one hour
        // is rounded up to 1 hour; for example 1800000 ms with type 3 gives 1 hour.
        if (SimulationUtil.TIME_TYPE_HOUR == type && !hasPreLevel && time > 0 && hours == 0) {
            hours = 1L;
        }
        // The second clause prints the smallest unit even as 0 when nothing larger was printed, so
        // a zero duration with type 3 gives "0" followed by the hour label.
        if ((hours > 0 && type <= SimulationUtil.TIME_TYPE_HOUR) || (SimulationUtil.TIME_TYPE_HOUR == type && !hasPreLevel)) {
            hasPreLevel = true;
            ret.append(hours).append(ResourceUtil.getString("simulation.code.desc.hour"));
        }
        minuts = minuts % 60;
        // Same round-up for minutes: 30000 ms with type 2 gives 1 minute, but 3600000 ms gives
        // only 1 hour because a larger unit was already shown.
        if (SimulationUtil.TIME_TYPE_MINIMUM == type && !hasPreLevel && time > 0 && minuts == 0) {
            minuts = 1L;
        }
        if ((minuts > 0 && type <= SimulationUtil.TIME_TYPE_MINIMUM) || (SimulationUtil.TIME_TYPE_MINIMUM == type && !hasPreLevel)) {
            hasPreLevel = true;
            ret.append(minuts).append(ResourceUtil.getString("simulation.code.desc.minute"));
        }
        seconds = seconds % 60;
        if (SimulationUtil.TIME_TYPE_SECOND == type && !hasPreLevel && time > 0 && seconds == 0) {
            seconds = 1L;
        }
        if ((seconds > 0 && type <= SimulationUtil.TIME_TYPE_SECOND) || (SimulationUtil.TIME_TYPE_SECOND == type && !hasPreLevel)) {
            hasPreLevel = true;
            ret.append(seconds).append(ResourceUtil.getString("simulation.code.desc.secend"));
        }
        // Milliseconds are taken from the raw time because the second count dropped them in
        // integer division.
        long milliseconds = time % 1000L;
        if (SimulationUtil.TIME_TYPE_MILLISECOND == type && !hasPreLevel && time > 0 && milliseconds == 0) {
            milliseconds = 1L;
        }
        if ((milliseconds > 0 && type <= SimulationUtil.TIME_TYPE_MILLISECOND) || (SimulationUtil.TIME_TYPE_MILLISECOND == type && !hasPreLevel)) {
            ret.append(milliseconds).append(ResourceUtil.getString("simulation.code.desc.millisecond"));
        }
        return ret.toString();
    }// end method

    /**
     * 把 map 转换成 Simulation
     *
     * @param param 基本的信息 id,描述，配置表单，选择模版的信息
     * @param formData 表单对应的内容
     * @return 把 map 转换成 Simulation
     */
    @SuppressWarnings("unchecked")
    public static Simulation transJsonMap2Simulation(Map<String, Object> param, Map<String, Object> formData) {
        // 1 转换基本信息
        Map<String, Object> formObj = (Map<String, Object>) JSONUtil.parseJSONString((String) param.get("formObj"), Map.class);
        // Bean fields come from the formObj JSON. startAccountId and startMemberId are also read
        // separately for the ConditionValueVO and default to -1 when absent.
        Simulation simulation = (Simulation) ParamUtil.mapToBean(formObj, Simulation.class, false);
        // The simulation is always marked as not deleted, whatever formObj holds.
        simulation.setIsDelete(false);
        Long startAccountId = ParamUtil.getLong(formObj, "startAccountId", -1L);
        Long startMemberId = ParamUtil.getLong(formObj, "startMemberId", -1L);
        // 2 以 formData 为基础，为空时新建
        Map<String, Object> fieldMap = formData;
        // fieldMap is the caller's formData map itself, so entries added below also appear in that
        // map; a new map is used only when formData is null.
        if (fieldMap == null) {
            fieldMap = new HashMap<String, Object>();
        }
        // 3 看一下 formDataId 是不是表单的 id
        ConditionValueVO contentVO = new ConditionValueVO();
        contentVO.setStartMemberId(startMemberId);
        contentVO.setStartAccountId(startAccountId);
        String formDataId = (String) param.get("formDataId");
        // An all-digit formDataId means the values come from an existing form record. Its JSON is
        // loaded by form id and data id and set as formBeanDatas, and the field lists in param are
        // ignored. The form id is read from formObj, or from param when formObj is null.
        if (Strings.isDigits(formDataId)){
            String formId = formObj == null ? (String) param.get("formId") : (String) formObj.get("formId");
            CAPFormManager capFormManager = (CAPFormManager) AppContext.getBean("capFormManager");
            String formBeanData = null;
            // Both exceptions are logged and leave formBeanData null, so a bad id or a failed
            // lookup yields a VO without form bean data instead of failing the conversion.
            try {
				formBeanData = capFormManager.getFormDataJSONString(Long.valueOf(formId), Long.valueOf(formDataId));
			} catch (NumberFormatException e) {
				LOGGER.error("", e);
			} catch (BusinessException e) {
				LOGGER.error("", e);
			}
            if (Strings.isNotBlank(formBeanData)) {
                contentVO.setFormBeanDatas(formBeanData);
            }
        } else {
            // param的格式：{formObj:{},branchFieldObj:[{"name":"value"}],dynamicFieldObj:[],repeatFieldObj:[]}
            String branchFieldJson = (String) param.get("branchFieldObj");
            List<Map> branchFieldObj = (List<Map>) JSONUtil.parseJSONString(branchFieldJson, List.class);
            String repeatFieldJson = (String) param.get("repeatFieldObj");
            List<Map> repeatFieldObj = (List<Map>) JSONUtil.parseJSONString(repeatFieldJson, List.class);
            String dynamicFieldJson = (String) param.get("dynamicFieldObj");
            List<Map> dynamicFieldObj = (List<Map>) JSONUtil.parseJSONString(dynamicFieldJson, List.class);

            // 3_01 转换主表字段: 模板型表单，选出来的数据都是固定字段名（field00XX ... fieldXXXX），branchFieldObj 下面的 map
            for (Object element : branchFieldObj) {
                Map<String, Object> map = (Map<String, Object>) element;
                Object branchFieldInputType = map.get("__fieldInputType");
                for (String key : map.keySet()) {
                    Object fieldValue = map.get(key);
                    if (key.matches("field\\d{4}")) { // 如果 key = field00XX，说明这个值是表单模版属性值
                        if (fieldMap.get(key) == null) {// 这样可以使用前一个，替换后一个
                            fieldMap.put(key, fieldValue);
                        }
                    } else {
                        //key是field00XXX类型
                        if (key.matches("field\\d{5,}")){
                            if (null != fieldValue) {
                                // 单选框取到第一个非空选项后不再处理该 map 的其余键
                                if ("radio".equalsIgnoreCase(String.valueOf(branchFieldInputType))
                                        && Strings.isNotBlank(fieldValue.toString())){
                                    fieldMap.put(key.substring(0, 9), fieldValue);
                                    break;
                                }
                                fieldMap.put(key.substring(0, 9), fieldValue);
                            }
                        } else {
                            if ("number".equals(key)){
                                contentVO.setNumber(fieldValue.toString());
                            } else if (key.contains("enumval")){
                                // 枚举值放入fieldMap
                                fieldMap.put(key.substring(0, 9), fieldValue);
                            }
                        }
                    }
                }
            }

            // Second pass: a field named by __fieldKey that still has no value gets a default, "0"
            // for checkbox inputs and an empty string otherwise, so every listed four-digit field
            // is present in the condition map.
            for (Object element : branchFieldObj) {
                Map<String, Object> map = (Map<String, Object>) element;
                Object filedNameO = map.get("__fieldKey");
                Object branchFieldInputType = map.get("__fieldInputType");
                if (filedNameO != null) {
                    String filedName = filedNameO.toString();
                    if (fieldMap.get(filedName) == null && filedName.matches("field\\d{4}$")) {
                    	fieldMap.put(filedName, "");
                        if (branchFieldInputType != null
                                && "checkbox".equalsIgnoreCase(branchFieldInputType.toString())) { // 多选框给默认值
                        	fieldMap.put(filedName, "0");
                        } else {
                        	fieldMap.put(filedName, "");
                        }
                    }
                }
            }

            // 3_02 转换扩展字段：XForm表单 和 模板型表单的扩展字段
            for (Object element : repeatFieldObj) {
                Map<String, Object> map = (Map<String, Object>) element;
                Set<String> mapSet = map.keySet();
                for (String key : mapSet) {
                    Object fieldValue = map.get(key);
                    String enumvalKey = key + "_enumval";
                    if (key.matches("field\\d{4}") && !mapSet.contains(enumvalKey)) {
                        if (fieldMap.get(key) == null) {// 这样可以使用前一个，替换后一个
                            List<Object> list = new ArrayList<Object>();
                            list.add(fieldValue);
                            fieldMap.put(key, list);
                        } else {
                            // An existing non-list value, such as one already in formData, becomes
                            // the first list element before the new row value is appended.
                            List<Object> list = new ArrayList<Object>();
                            Object value = fieldMap.get(key);
                            if (value instanceof List) {
                                list = (List<Object>) value;
                            } else {
                                list.add(value);
                            }
                            list.add(fieldValue);
                            fieldMap.put(key, list);
                        }
                    } else {
                        //key是field00XXX类型
                        if (key.matches("field\\d{5,}")){
                            if (null != fieldValue) {
                                List<Object> list = null;
                                Object valueObj = fieldMap.get(key.substring(0, 9));
                                if (valueObj == null) {
                                    list = new ArrayList<Object>();
                                } else {
                                    list = (List<Object>) valueObj;
                                }
                                list.add(fieldValue);
                                fieldMap.put(key.substring(0, 9), list);
                            }
                        } else {
                            if ("number".equals(key)){
                                contentVO.setNumber(fieldValue.toString());
                            } else if (key.contains("enumval")) {
                                // 枚举值放入fieldMap
                                List<Object> list = null;
                                Object valueObj = fieldMap.get(key.substring(0, 9));
                                if (valueObj == null){
                                    list = new ArrayList<Object>();
                                } else {
                                    list = (List<Object>) valueObj;
                                }
                                list.add(fieldValue);
                                fieldMap.put(key.substring(0, 9), list);
                            }
                        }
                    }
                }
            }

            // Defaults for repeating fields are lists: a single "0" for checkbox, a single empty
            // string for radio, and an empty list otherwise.
            for (Object element : repeatFieldObj) {
                Map<String, Object> map = (Map<String, Object>) element;
                Object filedNameO = map.get("__fieldKey");
                Object branchFieldInputType = map.get("__fieldInputType");
                if (filedNameO != null) {
                    String filedName = filedNameO.toString();
                    List<Object> defaultArray = new ArrayList<Object>();
                    if (fieldMap.get(filedName) == null && filedName.matches("field\\d{4}$")) {
                        if (branchFieldInputType != null
                                && "checkbox".equalsIgnoreCase(branchFieldInputType.toString())) { // 多选框给默认值
                            defaultArray.add("0");
                            fieldMap.put(filedName, defaultArray);
                        } else if (branchFieldInputType != null
                                && "radio".equalsIgnoreCase(branchFieldInputType.toString())) {
                            defaultArray.add("");
                            fieldMap.put(filedName, defaultArray);
                        } else {
                            fieldMap.put(filedName, defaultArray);
                        }
                    }
                }
            }

            // 3_03 转换扩展字段：动态从表
            for (Object element : dynamicFieldObj) {
                // Dynamic sub-table fields follow the same single-value rules as the main table:
                // the first value is kept for four-digit keys and the last value for longer keys,
                // but there is no radio early exit.
                Map<String, Object> map = (Map<String, Object>) element;
                for (String key : map.keySet()) {
                    Object fieldValue = map.get(key);
                    if (key.matches("field\\d{4}")) {
                        if (fieldMap.get(key) == null) {// 这样可以使用前一个，替换后一个
                            fieldMap.put(key, fieldValue);
                        }
                    } else {
                        //key是field00XXX类型
                        if (key.matches("field\\d{5,}")){
                            if (null != fieldValue) {
                                fieldMap.put(key.substring(0, 9), fieldValue);
                            }
                        } else {
                            if ("number".equals(key)){
                                contentVO.setNumber(fieldValue.toString());
                            } else if (key.contains("enumval")){
                                // 枚举值放入fieldMap
                                fieldMap.put(key.substring(0, 9), fieldValue);
                            }
                        }
                    }
                }
            }

            // Fills missing dynamic fields with the same single-value defaults as the main-table
            // second pass.
            for (Object element : dynamicFieldObj) {
                Map<String, Object> map = (Map<String, Object>) element;
                Object filedNameO = map.get("__fieldKey");
                Object branchFieldInputType = map.get("__fieldInputType");
                if (filedNameO != null) {
                    String filedName = filedNameO.toString();
                    if (fieldMap.get(filedName) == null && filedName.matches("field\\d{4}$")) {
                    	fieldMap.put(filedName, "");
                        if (branchFieldInputType != null
                                && "checkbox".equalsIgnoreCase(branchFieldInputType.toString())) { // 多选框给默认值
                        	fieldMap.put(filedName, "0");
                        } else {
                        	fieldMap.put(filedName, "");
                        }
                    }
                }
            }
        }

        // 4 表单中的参数 Map 更改
        contentVO.setConditionValue(fieldMap);
        // The whole VO, including the start ids, any number, the form bean data and the field map,
        // is stored as one JSON string in the simulation's conditionValue.
        simulation.setConditionValue(JSONUtil.toJSONString(contentVO));
        return simulation;
    }// end method
}
