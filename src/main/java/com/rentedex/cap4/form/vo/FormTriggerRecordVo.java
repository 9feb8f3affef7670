/*
 * Records, for one trigger run, which keyed rows have already been written from which source rows.
 * The records sit in four maps split by direction: main to main, main to sub, sub to main and sub
 * to sub. Keys and values come from getMapKeyOrValue on the formApi4Cap4 bean, which is fetched
 * from AppContext on each call. setSourceKey must run before addMain2MainRecord or
 * addMain2SubRecord, because both file their entries under sourceKey. toJSON and initFromRecord
 * convert memberId and the four maps to and from a JSON string; sourceKey and record are left out
 * of that string.
 */
package com.rentedex.cap4.form.vo;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.cap4.form.bean.FormDataSubBean;
import com.rentedex.cap4.form.po.CAP4FormTriggerRecord;
import com.rentedex.cap4.form.util.FormUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.util.json.JSONUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormTriggerRecordVo implements java.io.Serializable{
    /**
     * Stays null until setSourceKey runs; before that, the main-to-main and main-to-sub entries
     * are stored under a null key, which LinkedHashMap accepts.
     */
    private String                        sourceKey;
    private Long                          memberId;
    /**
     * LinkedHashMap keeps entries in insertion order. After initFromRecord, however, these fields
     * hold whatever Map objects the JSON parser produced.
     */
    private Map<String, String>           main2MainRecord               = new LinkedHashMap<String, String>();
    /**
     * Nested as source key, then sub table name, then a list of sub row id strings.
     */
    private Map<String, Map<String, List<String>>> main2SubRecord       = new LinkedHashMap<String, Map<String, List<String>>>();
    private Map<String, String>           sub2MainRecord                = new LinkedHashMap<String, String>();
    private Map<String, String>           sub2SubRecord                 = new LinkedHashMap<String, String>();

    /**
     * Not written by toJSON or read by initFromRecord, so it is lost in a JSON round trip.
     */
    private CAP4FormTriggerRecord         record;


    /**
     * recordvo反序列化
     */

    public void initFromRecord(String desc){
        // memberId must be present: a missing value makes toString throw NullPointerException, and
        // a non-numeric one makes Long.valueOf throw NumberFormatException. The maps are cast
        // without checks, so their element types are not verified here.
        Map o = JSONUtil.parseJSONString(desc, Map.class);
        this.setMemberId(Long.valueOf(o.get("memberId").toString()));
        this.setMain2MainRecord((Map) o.get("main2MainRecord"));
        this.setMain2SubRecord((Map) o.get("main2SubRecord"));
        this.setSub2MainRecord((Map) o.get("sub2MainRecord"));
        this.setSub2SubRecord((Map) o.get("sub2SubRecord"));
    }

    /**
     * recordvo序列化
     */

    public String toJSON(){
        // A HashMap, so the key order in the output is not fixed; initFromRecord reads the same
        // five keys back by name.
        Map<String,Object> jsonObject = new HashMap<String,Object>();
        jsonObject.put("memberId",this.getMemberId());
        jsonObject.put("main2MainRecord",this.getMain2MainRecord());
        jsonObject.put("main2SubRecord",this.getMain2SubRecord());
        jsonObject.put("sub2MainRecord",this.getSub2MainRecord());
        jsonObject.put("sub2SubRecord",this.getSub2SubRecord());
        return JSONUtil.toJSONString(jsonObject);
    }

    /**
     * 母表->母表 防止触发器递归调用，忽略记录
     * @param targetMasterBean
     */
    void addMain2MainRecord(FormDataMasterBean targetMasterBean) {
        FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
        // put replaces any earlier target for the same sourceKey, so only the latest main-to-main
        // target per source is kept.
        main2MainRecord.put(this.sourceKey, formApi4Cap4.getMapKeyOrValue(targetMasterBean));
    }

    /**
     * 母表->子表 防止触发器递归调用，忽略记录
     * @param tableName
     * @param subDataId
     * 本触发器的sourceKey为触发的母表，targetKey为触发的子表
     */
    void addMain2SubRecord(String tableName, Long subDataId) {
        Map<String, List<String>> map = main2SubRecord.get(this.sourceKey);
        // The inner map is created on first use for this source; putting it back afterwards is
        // harmless when it already existed.
        if(null == map){
            map = new LinkedHashMap<String, List<String>>();
        }
        // The id is stored as its string form; a null subDataId makes toString throw
        // NullPointerException.
        FormUtil.addToMap(map, tableName, subDataId.toString(), true);
        main2SubRecord.put(this.sourceKey, map);
    }

    /**
     * 子表->母表 防止触发器递归调用，忽略记录
     * @param targetMasterBean
     */
    void addSub2MainRecord(String nameAndId, FormDataMasterBean targetMasterBean) {
        FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
        // Keyed by the nameAndId the caller passes in rather than by sourceKey, so this method
        // does not depend on setSourceKey.
        sub2MainRecord.put(nameAndId, formApi4Cap4.getMapKeyOrValue(targetMasterBean));
    }

    /**
     * 子表->子表 防止触发器递归调用，忽略记录
     * @param targetSubBean
     */
    void addSub2SubRecord(String nameAndId, FormDataSubBean targetSubBean) {
        FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
        sub2SubRecord.put(nameAndId, formApi4Cap4.getMapKeyOrValue(targetSubBean));
    }

    /**
     * 设置sourceKey （触发源母表数据的key）
     * @param sourceMasterBean
     */
    public void setSourceKey(FormDataMasterBean sourceMasterBean) {
        FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4) AppContext.getBean("formApi4Cap4");
        this.sourceKey = formApi4Cap4.getMapKeyOrValue(sourceMasterBean);
    }

    /**
     * 设置memberId
     */
    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    /**
     * 获取memberId
     * @return
     */
    public Long getMemberId() {
        return memberId;
    }

    /**
     * 设置main2MainRecord
     * @param main2MainRecord
     */
    public void setMain2MainRecord(Map<String, String> main2MainRecord) {
        this.main2MainRecord = main2MainRecord;
    }

    /**
     * 获取main2MainRecord
     * @return
     */
    public Map<String, String> getMain2MainRecord() {
        // Each getter returns the live map, and each setter replaces the reference, so callers
        // that change a returned map change this object's recorded state.
        return main2MainRecord;
    }

    /**
     * 设置main2SubRecord
     * @param main2SubRecord
     */
    public void setMain2SubRecord(Map<String, Map<String, List<String>>> main2SubRecord) {
        this.main2SubRecord = main2SubRecord;
    }

    /**
     * 获取main2SubRecord
     * @return
     */
    public Map<String, Map<String, List<String>>> getMain2SubRecord() {
        return main2SubRecord;
    }

    /**
     * 设置sub2MainRecord
     * @param sub2MainRecord
     */
    public void setSub2MainRecord(Map<String, String> sub2MainRecord) {
        this.sub2MainRecord = sub2MainRecord;
    }

    /**
     * 获取sub2MainRecord
     * @return
     */
    public Map<String, String> getSub2MainRecord() {
        return sub2MainRecord;
    }

    /**
     * 设置sub2SubRecord
     * @param sub2SubRecord
     */
    public void setSub2SubRecord(Map<String, String> sub2SubRecord) {
        this.sub2SubRecord = sub2SubRecord;
    }

    /**
     * 获取sub2SubRecord
     * @return
     */
    public Map<String, String> getSub2SubRecord() {
        return sub2SubRecord;
    }

    public CAP4FormTriggerRecord getRecord() {
        return record;
    }

    public void setRecord(CAP4FormTriggerRecord record) {
        this.record = record;
    }
}
