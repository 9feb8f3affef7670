/*
 * Wraps report query input as a string-keyed map and offers typed getters over the known keys.
 * Missing keys fall back to defaults: null for ids, false for flags, 0 for paging, an empty list
 * for lists and true for schstatsRealTime. Ids and flags are parsed from each value's toString, so
 * numbers and numeric strings both work. The list getters and getSchstatsRealTime cast the stored
 * object directly instead.
 */
package com.rentedex.ctp.report.engine.api.bo;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;

/**
 * designId : 要查询的表单id
 * userId : 查询人员id
 * userConditions : 前台配置的filter条件，type : 字段数据类型，desinId : 表单id, field: 字段名，tableName : 表名， condition：动作，value: 值
 * page,size,needTotal : 分页查询条件
 *
 */
public class ReportQueryParams extends HashMap<String,Object>{
    private static final Log logger = CtpLogFactory.getLog(ReportQueryParams.class);

    private static final long serialVersionUID = 4658733839580841647L;
    public static final String page="page";
    public static final String size="size";
    public static final String total="total";
    public static final String pages="pages";
    public static final String needTotal="needTotal";
    @Deprecated
    public static final String preview="preview";
    /**
     * 表单id
     */
    public static final String designId="designId";

    /**
     * 查询人员id
     */
    public static final String userId="userId";

    /**
     * 查询条件
     */
    public static final String userConditions = "userConditions";


    public static final String displayType = "displayType";

    public static final String schstatsStoreId = "schstatsStoreId";

    public static final String customOrderFields = "customOrderFields";

    public static final String customCondition = "customCondition";

    public static final String schstatsRealTime = "schstatsRealTime";

    /**
     * Copies the entries of params into a new instance with putAll; the values themselves are
     * shared, not cloned.
     */
    public static ReportQueryParams of(Map<String,Object> params) {
        ReportQueryParams queryParams = new ReportQueryParams();
        queryParams.putAll(params);
        return queryParams;
    }

    /**
     * Accepts a Long or a numeric string alike: 42L and "42" both give 42. Text that is not a
     * whole number makes Long.parseLong throw NumberFormatException.
     */
    public Long getSchstatsStoreId() {
        if(containsKey(schstatsStoreId)) {
            return Long.parseLong(get(schstatsStoreId).toString());
        }else{
            return null;
        }
    }

    public Long getDesignId() {
        if(containsKey(designId)) {
            return Long.parseLong(get(designId).toString());
        }else{
            return null;
        }
    }

    public Long getUserId() {
        if(containsKey(userId)) {
            return Long.parseLong(get(userId).toString());
        }else{
            return null;
        }
    }

    /**
     * Boolean.valueOf gives true only for the text true in any letter case; any other value reads
     * as false.
     */
    public boolean isPreview() {
        if(containsKey(preview)) {
            return Boolean.valueOf(get(preview).toString());
        }else{
            return false;
        }
    }

    /**
     * Returns the stored list itself through an unchecked cast, so element types are not checked
     * here. The fallback is an immutable empty list, so callers must not add to it.
     */
    public List<Map<String, Object>> getUserConditions() {
        if(containsKey(userConditions)) {
            return (List<Map<String, Object>>) this.get(userConditions);
        }else{
            return Collections.emptyList();
        }
    }

    /**
     * Writes page, size and needTotal from the FlipInfo, replacing any earlier values under those
     * keys.
     */
    public void setFlipInfo(FlipInfo fi) {
        this.put(page,fi.getPage());
        this.put(size,fi.getSize());
        this.put(needTotal,fi.isNeedTotal());
    }

    /**
     * MapUtils.getIntValue converts numbers and numeric strings, so 2 and "2" both give 2. The
     * catch logs anything it throws and falls back to 0, the same result as a missing key.
     */
    public int getPage() {
        if(containsKey(page)) {
            try {
                return MapUtils.getIntValue(this,page);
            }catch(Exception e) {
                logger.error("",e);
                return 0;
            }
        }else{
            return 0;
        }
    }
    public int getSize() {
        if(containsKey(size)) {
            try {
                return MapUtils.getIntValue(this,size);
            }catch(Exception e) {
                logger.error("",e);
                return 0;
            }
        }else{
            return 0;
        }
    }

    public boolean isNeedTotal() {
        if(containsKey(needTotal)) {
            return Boolean.valueOf(get(needTotal).toString());
        }else{
            return false;
        }
    }

    public List<Map<String,String>> getCustomOrderFields() {
        if(containsKey(customOrderFields)) {
            return (List<Map<String, String>>) this.get(customOrderFields);
        }else{
            return Collections.emptyList();
        }
    }

    /**
     * The stored value must be a Boolean, since it is cast rather than parsed; a missing key
     * counts as true.
     */
    public Boolean getSchstatsRealTime() {
        if (containsKey(schstatsRealTime)) {
            return (Boolean) this.get(schstatsRealTime);
        }else {
            return true;
        }

    }

    public List<Map<String, Object>> getCustomCondition() {
        if (containsKey(customCondition)) {
            return (List<Map<String, Object>>) this.get(customCondition);
        }else {
            return Collections.emptyList();
        }

    }

    public void setCustomCondition(List<Map<String,Object>> customConditions) {

        this.put(customCondition, customConditions);
    }



}
