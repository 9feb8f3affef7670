/*
 * Collects what a fill-data action gathers as it runs: attachment, locate and relation maps,
 * result messages, and one TriggerActionRecordVo per target master record, keyed by that record's
 * id. Four lookup maps (masterMap, main2Sub, sub2Main, sub2Sub) act as working caches, and
 * clearDataMap empties only those, so recorded results survive between passes. The addMain2Main,
 * addMain2Sub, addSub2Main and addSub2Sub methods all go through getRecordVo, so a record entry is
 * created the first time a target record is touched. Every map starts empty, so callers can add
 * entries without null checks.
 */
package com.rentedex.ctp.form.modules.trigger.vo;

import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.po.FormRelationRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 填值汇总
 */
public class TriggerActionFillDataResultVo implements Serializable{

    /**
     * 附件Map （key:目标存储列名，value:附件会话数据）
     */
    private Map<String, Map<Long, Set<Long>>> attachmentMap = new HashMap<>();

    /**
     * Same shape as attachmentMap, but with string sets. It starts empty and is replaced whole by
     * setLocateMap.
     */
    private Map<String, Map<Long, Set<String>>> locateMap = new HashMap<>();
    /**
     * 关联单据Map（key:关联单据关联的数据，value:关联数据CID）
     */
    private Map<String, Map<String, String>> relationIdMap = new HashMap<>();
    /**
     * FormRelationRecord objects keyed by string, kept next to relationIdMap.
     */
    private Map<String, FormRelationRecord> relationBeanMap = new HashMap<>();
    /**保存queryBy和主表的优化**/
    private Map<String, Object>             masterMap = new HashMap<>();
    /**保存queryby和子表数据的优化**/
    private Map<String, Map<String, Object>> main2Sub = new LinkedHashMap<>();
    /**保存query和主表数据的优化**/
    private Map<String, Map<String, Object>> sub2Main = new LinkedHashMap<>();
    /**
     * Maps a string key to a target subtable row. As a LinkedHashMap, it is iterated in insertion
     * order, like main2Sub and sub2Main.
     */
    private Map<String, FormDataSubBean> sub2Sub = new LinkedHashMap<>();
    /**保存所有数据用于return**/
    private Map<String, Map<String, Object>> subMap = new LinkedHashMap<>();
    /**返回信息**/
    private List<String> resultList = new ArrayList<>();
    /**存储每条数据的记录 key：数据id value:action查询到的数据**/
    private Map<Long, TriggerActionRecordVo> recordVoMap = new HashMap<>();

    /**
     * 是否双向回退
     */
    private boolean isBilateralBack = false;

    /**
     * Starts as an empty list. Callers append to it directly through the getter or replace it with
     * the setter.
     */
    private List<String> targetSubFieldList = new ArrayList<>();

    /**
     * Looks up the record by masterBean.getId() and creates one if none exists. sourceMasterBean
     * and the start member id are recorded only when the record is created, so a later call with
     * another source does not change them. For example, two calls for id 5 return the same
     * instance, and the first source stays. The put runs on every call, which is harmless when the
     * entry already exists.
     */
    public TriggerActionRecordVo getRecordVo(FormDataMasterBean sourceMasterBean,FormDataMasterBean masterBean){
        TriggerActionRecordVo recordVo = recordVoMap.get(masterBean.getId());
        if(null == recordVo){
            recordVo = new TriggerActionRecordVo();
            recordVo.setSourceMasterBean(sourceMasterBean);
            recordVo.setMemberId(masterBean.getStartMemberId());
        }
        recordVoMap.put(masterBean.getId(),recordVo);
        return recordVo;
    }

    /**
     * Clears only the four cache maps. attachmentMap, locateMap, the relation maps, subMap,
     * resultList and recordVoMap keep their contents.
     */
    public void clearDataMap(){
        masterMap.clear();
        main2Sub.clear();
        sub2Main.clear();
        sub2Sub.clear();
    }


    /**
     * Replaces any record already stored under this master id, discarding whatever it had
     * gathered.
     */
    public void addRecordVo(FormDataMasterBean masterBean,TriggerActionRecordVo recordVo){
        recordVoMap.put(masterBean.getId(),recordVo);
    }

    /**
     * Goes through getRecordVo, so the first call for a target record also creates its entry.
     */
    public void addMain2MainRecord(FormDataMasterBean sourceMasterBean,FormDataMasterBean masterBean){
        getRecordVo(sourceMasterBean,masterBean).addMain2MainRecord(masterBean);
    }

    public void addMain2SubRecord(FormDataMasterBean sourceMasterBean,FormDataMasterBean masterBean,String tableName, Long subDataId){
        getRecordVo(sourceMasterBean, masterBean).addMain2SubRecord(tableName,subDataId);
    }

    public void addSub2MainRecord(FormDataMasterBean sourceMasterBean,FormDataMasterBean masterBean,String nameAndId){
        getRecordVo(sourceMasterBean, masterBean).addSub2MainRecord(nameAndId, masterBean);
    }

    public void addSub2SubRecord(FormDataMasterBean sourceMasterBean,FormDataMasterBean masterBean,String nameAndId,FormDataSubBean toSubBean){
        getRecordVo(sourceMasterBean, masterBean).addSub2SubRecord(nameAndId, toSubBean);
    }

    public void setAttachmentMap(Map<String, Map<Long, Set<Long>>> attachmentMap) {
        this.attachmentMap = attachmentMap;
    }

    public void setLocateMap(Map<String, Map<Long, Set<String>>> locateMap) {
        this.locateMap = locateMap;
    }

    public void setRelationIdMap(Map<String, Map<String, String>> relationIdMap) {
        this.relationIdMap = relationIdMap;
    }

    public void setRelationBeanMap(Map<String, FormRelationRecord> relationBeanMap) {
        this.relationBeanMap = relationBeanMap;
    }

    public void setMasterMap(Map<String, Object> masterMap) {
        this.masterMap = masterMap;
    }

    public void setMain2Sub(Map<String, Map<String, Object>> main2Sub) {
        this.main2Sub = main2Sub;
    }

    public void setSub2Main(Map<String, Map<String, Object>> sub2Main) {
        this.sub2Main = sub2Main;
    }

    public void setSub2Sub(Map<String, FormDataSubBean> sub2Sub) {
        this.sub2Sub = sub2Sub;
    }

    /**
     * These getters are final and return the live maps, so callers change the accumulated data in
     * place.
     */
    public final Map<String, Map<Long, Set<Long>>> getAttachmentMap() {
        return attachmentMap;
    }

    public final Map<String, Map<Long, Set<String>>> getLocateMap() {
        return locateMap;
    }

    public final Map<String, Map<String, String>> getRelationIdMap() {
        return relationIdMap;
    }

    public final Map<String, FormRelationRecord> getRelationBeanMap() {
        return relationBeanMap;
    }

    public final Map<String, Object> getMasterMap() {
        return masterMap;
    }

    public final Map<String, Map<String, Object>> getMain2Sub() {
        return main2Sub;
    }

    public final Map<String, Map<String, Object>> getSub2Main() {
        return sub2Main;
    }

    public final Map<String, FormDataSubBean> getSub2Sub() {
        return sub2Sub;
    }

    public List<String> getResultList() {
        return resultList;
    }

    public void setResultList(List<String> resultList) {
        this.resultList = resultList;
    }

    public Map<String, Map<String, Object>> getSubMap() {
        return subMap;
    }

    public void setSubMap(Map<String, Map<String, Object>> subMap) {
        this.subMap = subMap;
    }

    public Map<Long, TriggerActionRecordVo> getRecordVoMap() {
        return recordVoMap;
    }

    public void setRecordVoMap(Map<Long, TriggerActionRecordVo> recordVoMap) {
        this.recordVoMap = recordVoMap;
    }

    /**
     * False by default; it changes only through setBilateralBack.
     */
    public boolean isBilateralBack() {
        return isBilateralBack;
    }

    public void setBilateralBack(boolean bilateralBack) {
        isBilateralBack = bilateralBack;
    }

    public List<String> getTargetSubFieldList() {
        return targetSubFieldList;
    }

    public void setTargetSubFieldList(List<String> targetSubFieldList) {
        this.targetSubFieldList = targetSubFieldList;
    }
}
