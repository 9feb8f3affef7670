/*
 * Collects an import's organization redirect matching state in several keyed maps and returns it
 * as one map through getData. Match results, node permissions and detail rows are appended under a
 * key, and the list or nested map is created on first use. Base data and the current node list are
 * replaced wholesale, while model result data is merged. Keys come from createKey, which joins an
 * organization type and a display name with SPLIT_CHAR. getData hands out the internal collections
 * themselves, so changes made through the returned map also change this bean.
 */
package com.rentedex.cap4.form.modules.importandexport;

import com.rentedex.ctp.common.po.BasePO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织重定向匹配bean
 */
public class BusinessRedirectDataBean extends BasePO {

    private static final long serialVersionUID = -8779620311144969529L;
    /**
     * 分割符，不要使用中文
     */
    public static final String SPLIT_CHAR = "@@@";
    /**
     * 匹配结果
     * {
     * "key1":[],
     * "key2":[ {
     *           "account" : "...",
     *           "allIncluded" : "true",
     *           "include" : "...",
     *           "exclude" : "",
     *           "accountId" : "...",
     *           "oldName" : "...",
     *           "name" : "..."
     *     }]
     * }
     */
    private Map<String, List<Map<String, Object>>> redirectDataMap = new HashMap<>();
    /**
     * 明细数据
     * {
     * "key1":{
     *     "00":[{"key1","key2"},{}]
     *     "01":[{"key1","key2"},{}]
     *     ...
     *     },
     * "key2"{
     *     "00":[{"key1","key2"},{}]
     *     "01":[{"key1","key2"},{}]
     *     ...
     *     }
     * }
     */
    private Map<String, Map<String, List<Map<String, String>>>> redirectDetailMap = new HashMap<>();
    /**
     * 用于冲突数据详细信息展示
     * {
     * "key":[
     *   {"原有id":"原有名称"},
     *   {"原有id2":"原有名称2"}
     *  ],
     * "key2"[]
     * }
     */
    private Map<String, List<Map<String, String>>> baseDataMap = new HashMap<>();
    /**
     * 校验完成后相关的数据
     */
    private Map<String, Object> magicResultInfo = new HashMap<>();
    /**
     * 节点权限
     * {
     * "key1":[],
     * "key2":[ {
     *           "account" : "...",
     *           "allIncluded" : "true",
     *           "include" : "...",
     *           "exclude" : "",
     *           "accountId" : "...",
     *           "oldName" : "...",
     *           "name" : "..."
     *       }]
     * }
     */
    private Map<String, List<Map<String, Object>>> nodePolicy = new HashMap<>();

    /**
     * redirectData当前节点数据
     */
    private List<Map<String,Object>> currentNodePolicy = new ArrayList<>();

    /**
     * 添加结果数据
     * @param key
     * @param businessRedirectResultBean
     */
    public void addResultBean(String key, BusinessRedirectResultBean businessRedirectResultBean) {
        // Creates the list for a new key on first use, so repeated calls with one key append in
        // call order; what is stored is the map from getJsonMap, not the result bean itself.
        List<Map<String, Object>> resultBeanList = redirectDataMap.get(key);
        if(resultBeanList==null){
            resultBeanList = new ArrayList<>();
            redirectDataMap.put(key, resultBeanList);
        }
        resultBeanList.add(businessRedirectResultBean.getJsonMap());
    }

    /**
     * 明细数据
      * @param key
     * @param category
     * @param valueMap
     */
    public void addRedirectDetail(String key, String category, Map<String,String> valueMap) {
        // Two levels are created on demand. For example, addRedirectDetail("k", "00", m1) and then
        // addRedirectDetail("k", "01", m2) leave {"k": {"00": [m1], "01": [m2]}}, and a second
        // "00" call appends to that list.
        Map<String, List<Map<String, String>>> detail2Map = redirectDetailMap.get(key);
        if(detail2Map==null){
            detail2Map = new HashMap<>();
            redirectDetailMap.put(key, detail2Map);
        }
        List<Map<String, String>> detail3List = detail2Map.get(category);
        if(detail3List==null){
            detail3List = new ArrayList<>();
            detail2Map.put(category,detail3List);
        }
        detail3List.add(valueMap);
    }

    /**
     * 添加节点权限数据
     * @param key
     * @param map
     */
    public void addNodePolicy(String key, Map<String, Object> map) {
        // Same append pattern as addResultBean: the first call for a key creates its list, and
        // later calls add to it.
        List<Map<String,Object>> resultBeanList = nodePolicy.get(key);
        if(resultBeanList==null){
            resultBeanList = new ArrayList<>();
            nodePolicy.put(key, resultBeanList);
        }
        resultBeanList.add(map);
    }

    /**
     * 设置redirectData当前节点数据
     * @param currentNodePolicy
     */
    public void setCurrentNodePolicy(List<Map<String,Object>> currentNodePolicy) {
        // Replaces the reference rather than copying; a null argument is kept and getData then
        // returns null under CURRENT_NODE_POLICY.
        this.currentNodePolicy = currentNodePolicy;
    }

    /**
     * 添加基础数据
     * @param key
     * @param infoMap
     */
    public void addBaseData(String key,List<Map<String, String>> infoMap) {
        // Unlike the add methods above, this replaces any list already stored for the key instead
        // of appending to it.
        baseDataMap.put(key, infoMap);
    }

    /**
     * 获取所有的数据信息
     * @return
     */
    public Map<String,Object> getData(){
        // A HashMap with initial capacity 6 gets 8 buckets and a resize threshold of 8 × 0.75 = 6,
        // so the six entries below fit without a resize. The values are the live fields, not
        // copies.
        Map<String, Object> resultMap = new HashMap<>(6);
        resultMap.put(BusinessExportConstant.ORG_MATCH, redirectDataMap);
        resultMap.put(BusinessExportConstant.MATCH_DETAIL, redirectDetailMap);
        resultMap.put(BusinessExportConstant.BASE_DATA, baseDataMap);
        resultMap.put(BusinessExportConstant.NODE_POLICY, nodePolicy);
        resultMap.put(BusinessExportConstant.CURRENT_NODE_POLICY, currentNodePolicy);
        resultMap.put(BusinessExportConstant.OUT_MATCH,magicResultInfo);
        return resultMap;
    }

    /**
     * 缓存模型数据
     * @param magicResultInfo
     */
    public void addMagicResultInfo(Map<String, Object> magicResultInfo) {
        // Merges with putAll, so an entry with a key already present overwrites the earlier value;
        // a null argument leaves the map unchanged.
        if(magicResultInfo!=null){
            this.magicResultInfo.putAll(magicResultInfo);
        }
    }
    /**
     * 获取key
     * @param orgType
     * @param showName
     * @return
     */
    public static String createKey(String orgType, String showName) {
        // The known-type branch uses the enum's canonical key and localized label. For example,
        // orgType "member" with showName "Sales" yields "Member@@@[label]Sales". An unknown type
        // "X" yields "X@@@[X]Sales". Either way, the type key is the text before the first
        // SPLIT_CHAR. A null orgType throws NullPointerException inside getEnumByKey.
        BusinessEnums.OrgRedirectOrgType orgEnum = BusinessEnums.OrgRedirectOrgType.getEnumByKey(orgType);
        if(orgEnum!=null){
            return new StringBuilder().append(orgEnum.getKey()).append(SPLIT_CHAR).append("[").append(orgEnum.getText()).append("]").append(showName).toString();
        }
        return new StringBuilder().append(orgType).append(SPLIT_CHAR).append("[").append(orgType).append("]").append(showName).toString();
    }

}
