package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenumnew.Constants;
import com.rentedex.ctp.common.ctpenumnew.CtpEnumUtil;
import com.rentedex.ctp.common.ctpenumnew.EnumItemComparator;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.ctpenumnew.Enums;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumDAO;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumItemDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItemCoparator;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.Strings;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;

/**
 * Every query in this manager runs against the BASE data source, because the class carries this
 * annotation. Each cache below is keyed by enum or item id.
 */
@ProcessInDataSource(name=DataSourceName.BASE)
public class EnumManagerImpl implements EnumManager {

    private static final Log                        log                    = CtpLogFactory.getLog(EnumManagerImpl.class);        //日志
    private        CacheMap<Long, CtpEnumBean>         userCtpEnumsCache             = cacheFactory.createLinkedMap("UserEnumCache");           //用户自定义细化的定义的枚举
    private        CacheMap<Long, CtpEnumBean>         userAccountImageCache         = cacheFactory.createLinkedMap("UserAccountImageCache");   //自己在后台设置的用于展示图片的枚举
    private        CacheMap<Long, CtpEnumBean>         businessEnumsCache            = cacheFactory.createLinkedMap("BusinessEnumsCache");      //系统内置业务枚举类型
    private        CacheMap<Long, CtpEnumBean>         businessImageEnumsCache       = cacheFactory.createLinkedMap("BusinessImageEnumsCache");
    private        CacheMap<Long,CtpEnumBean>          sysEnumList                   = cacheFactory.createLinkedMap("SysEnumCache");                      // 系统内置枚举类型
    private        CacheMap<Long,CtpEnumItem>          ctpEnumItemCache              = cacheFactory.createLinkedMap("EnumItemCache");                     //所有的枚举项,以枚举项id来区分
    private        EnumDAO                             newEnumDAO;
    private        EnumItemDAO                         newEnumItemDAO;


    /**
     * Returns -1 when the id is null or no enum exists for it, and otherwise at least 1. The depth
     * is the largest levelNum + 1 found for the ref enum of any first-level item; for example,
     * items at levels 1, 2 and 3 give a depth of 4.
     */
    public int getDeep(Long enumId) throws BusinessException {
        if (enumId == null) {
            return -1;
        }
        CtpEnumBean eb = getEnum(enumId);
        if (eb == null) {
            return -1;
        }
        int deep = 1;
        List<CtpEnumItem> allEnumItems = getAllEnumItem();
        // Holds the maximum levelNum + 1 seen for each ref enum id, built in a single pass over
        // all items.
        Map<Long, Integer> deepMap = new HashMap();
        for(CtpEnumItem i : allEnumItems){
            Long refId = i.getRefEnumid();
            Integer tempDeep = deepMap.get(refId);
            if(tempDeep != null){
                if(tempDeep<(i.getLevelNum()+1)){
                    deepMap.put(refId,i.getLevelNum()+1);
                }
            }else{
                deepMap.put(refId,i.getLevelNum()+1);
            }
        }
        List<CtpEnumItem> enumItems = getFirstLevelItemsByEmumId(enumId);
        // When there are no first-level items, the depth stays at its starting value of 1.
        if (enumItems == null || enumItems.size() == 0) {
            if (deep < 2) {
                return deep;
            }
        }
        for (CtpEnumItem ei : enumItems) {
            Integer tempDeep = deepMap.get(ei.getRefEnumid());
            if (tempDeep != null) {
                deep = deep<tempDeep?tempDeep:deep;
            }
        }
        return deep;
    }

    /**
     * The caches are searched in a fixed order (system, user, user image, business, business
     * image), and the first program code match wins. If one code appears in several caches, the
     * earlier cache shadows the later ones. proCode must not be null.
     */
    public Long getEnumIdByProCode(String proCode) throws BusinessException{
        for (CtpEnumBean e : sysEnumList.values()){
            if(proCode.equals(e.getProgramCode())){
                return e.getId();
            }
        }
        for (CtpEnumBean e : userCtpEnumsCache.values()){
            if(proCode.equals(e.getProgramCode())){
                return e.getId();
            }
        }
        for (CtpEnumBean e : userAccountImageCache.values()){
            if(proCode.equals(e.getProgramCode())){
                return e.getId();
            }
        }
        for (CtpEnumBean e : businessEnumsCache.values()){
            if(proCode.equals(e.getProgramCode())){
                return e.getId();
            }
        }
        for (CtpEnumBean e : businessImageEnumsCache.values()){
            if(proCode.equals(e.getProgramCode())){
                return e.getId();
            }
        }
        return null;
    }

    @Override
    public String parseToName(String idStr) {
        StringBuilder returnString = new StringBuilder();
        if (idStr != null) {
            String[] ids = idStr.split(",");
            List<String> ids1 = new ArrayList<String>();
            for (String s : ids) {
                if(!Strings.isBlank(s)){
                    ids1.add(s);
                }
            }
            int index = 1;
            int size = ids1.size();
            for (String s : ids1) {
                try {
                    Long id = Long.valueOf(s);
                    if (index == 0) {
                        String eName = getENameById(id);
                        if (null == eName || "".equals(eName)) {
                            return "";
                        }
                        returnString.append(eName + "-");
                    } else {
                        String eIName = getEItemNameById(id);
                        // When an id has no item name, parsing stops and returns the names
                        // collected so far.
                        if (null == eIName || "".equals(eIName)) {
                            return returnString.toString();
                        }else if(index!=size){
                            returnString.append(eIName + "-");
                        }else{
                            returnString.append(eIName);
                        }
                    }
                } catch (Exception e) {
                    log.error("parse to long error：", e);
                    return "";
                }
                index++;
            }
        }
        // Removes a single trailing "-" so that a partly resolved path never ends with the
        // separator.
        if(returnString.length() > 0 && (returnString.length()-1 == returnString.lastIndexOf("-"))){
            return returnString.substring(0,returnString.length()-1);
        }
        return returnString.toString();
    }

    /**
     * This is the inverse of parseToName. A "-"-separated path of show values is resolved level by
     * level, starting under enum startId; for example, "A-B" gives "idOfA,idOfB". Blank segments
     * are dropped, and an empty path returns "".
     */
    public String parseToIds(String namestr,Long startId) throws BusinessException {
        Long startId1 = null;
        StringBuilder returnString = new StringBuilder();
        if (namestr != null) {
            String[] names = namestr.split("-");
            List<String> names1 = new ArrayList<String>();
            for (String s : names) {
                if(!Strings.isBlank(s)){
                    names1.add(s);
                }
            }
            int index = 1;
            int size = names1.size();
            if(size <1){
                return "";
            }
            List<CtpEnumItem> items = this.getFirstLevelItemsByEmumId(startId);
            // When two first-level items share a show value, the one put last wins.
            Map<String,Long> enumItemFirst = new HashMap<String,Long>();
            for(CtpEnumItem e : items){
                enumItemFirst.put(e.getShowvalue(),e.getId());
            }
            for (String s : names1) {
                try {
                   // The first name can only match a first-level item. If it does not match, the
                   // result is "".
                   if(index == 1){
                       Long eid = enumItemFirst.get(s);
                       startId1 = eid;
                       if(null == eid){
                           return "";
                       }
                       returnString.append(eid + ",");
                   }else{
                    // At deeper levels, the candidates are the items of level index - 1 whose
                    // parent is the item matched one step earlier. startId1 carries that parent
                    // from one level to the next.
                    List<CtpEnumItem> leveItems = this.getCtpEnumItem(startId, index - 1);
                    boolean flag = false;
                    for (CtpEnumItem item : leveItems) {
                        if (item.getParentId().equals(startId1)) {
                            if (item.getShowvalue().equals(s)) {
                                flag=true;
                                startId1 = item.getId();
                                if(index!=size){
                                    returnString.append(item.getId() + ",");
                                }else{
                                    returnString.append(item.getId());
                                }
                            }
                        }
                    }
                    // Stops at the first level that has no matching child.
                    if(!flag){
                        return returnString.toString();
                    }
                   }
                } catch (Exception e) {
                    log.error("parse to long error：", e);
                    return "";
                }
                index++;
            }
        }
        int index1 = returnString.lastIndexOf(",");
        // Removes a single trailing "," left by an intermediate level.
        if(returnString.length() > 0 && (returnString.length()-1 == index1)){
            return returnString.substring(0,returnString.length()-1);
        }
        return returnString.toString();
    }

    public List<CtpEnumBean> getCanEditlSysEnums() throws BusinessException {
        List<CtpEnumBean> enumList = new ArrayList<CtpEnumBean>();
        for (CtpEnumBean ctpEnum : getSysEnums()) {
            if (ctpEnum.getCanEdit()) {
                enumList.add(ctpEnum);
            }
        }
        return enumList;
    }


    /**
     * A null metadataid means the root, "0". A non-numeric id is logged and yields an empty list.
     */
    public List<CtpEnumBean> getAllRootEnums(String metadataid, Long accountId) {
        try {
            if (metadataid == null) {
                metadataid = "0";
            }
            return getChildMetadata(Long.valueOf(metadataid), accountId, true);
        } catch (Exception e) {
            log.error("", e);
        }
        return new ArrayList<CtpEnumBean>(0);
    }

    /**
     * 根据父ID获取同一单位下的子枚举,类型为3的枚举和业务枚举不在其中
     * @param parentMetadataid
     * @return
     */
    private List<CtpEnumBean> getChildMetadata(Long parentMetadataid,
                                                      Long accountId,
                                                      boolean isSystemAdmin) {
        List<CtpEnumBean> chilList = new ArrayList<CtpEnumBean>();

        if (parentMetadataid == null) {
            return chilList;
        }

        List<CtpEnumBean> allList = null;
        try {
            allList = new ArrayList<CtpEnumBean>(getAllEnums().values());
            for (CtpEnumBean metadata : allList) {
                if (!isInTheSameAccount(metadata, accountId, isSystemAdmin)) {
                    continue;
                }

                // Enums of type 3 are excluded, and so are enums whose calculated tab type is
                // business or business image.
                if((metadata.getType()!=null&&metadata.getType().intValue()==3)||(Enums.EnumTabType.BUSINESSENUM.getKey()==CtpEnumUtil.caculateEnumType(metadata)
                        	||Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()==CtpEnumUtil.caculateEnumType(metadata))){
                    continue;
                }
                if (metadata.getParentId() == null
                        || metadata.getParentId().longValue() != parentMetadataid.longValue()) {
                    continue;
                }
                chilList.add(metadata);
            }
        } catch (Exception e) {
            log.error("", e);
        }

        return chilList;
    }

    private boolean isInTheSameAccount(CtpEnumBean metadata,
                                              Long accountId,
                                              boolean isSystemAdmin) {
        // A match requires both account ids to be null, or both to be non-null with equal values.
        if (metadata.getOrg_account_id() == null && accountId == null) {
            return true;
        } else if (metadata.getOrg_account_id() != null && accountId != null
                && metadata.getOrg_account_id().longValue() == accountId.longValue()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the user enums cannot be loaded. Enums of type 1 are always skipped.
     */
    public List<CtpEnumBean> getAllOrgAoEnum(Long accountId) {
        List<CtpEnumBean> all = null;
        try {
            all = this.getUserEnums();
        } catch (Exception e1) {
            log.error("", e1.fillInStackTrace());
            return null;
        }
        List<CtpEnumBean> returnList = new ArrayList<CtpEnumBean>();

        for (CtpEnumBean metadata : all) {
            if (metadata.getType()!=null && metadata.getType() == 1) {
                // 跳过类型为1的枚举
                continue;
            }
            if (metadata.getOrg_account_id() == null
                    && accountId == null) {
                // 都为null，要
                returnList.add(metadata);
            } else if (accountId != null
                    && metadata.getOrg_account_id() != null
                    && metadata.getOrg_account_id().longValue() == accountId.longValue()) {
                // 一样，要
                returnList.add(metadata);
            } else {
                // 不要
                continue;
            }
        }

        return returnList;
    }

    public CtpEnumBean getEnum(String name) {
        return this.getEnumByProCode(name);
    }

    public void refEnumItem(CtpEnumBean metadata, CtpEnumItem item){
    	updateEnumItemRef(metadata.getId(), item.getId());
    }
    
    public void refEnum(CtpEnumBean metadata) throws BusinessException {
        updateEnumRef(metadata.getId());
    }

    public void refUserEnumItem(CtpEnumBean metadata, CtpEnumItem item){
    	updateEnumItemRef(metadata.getId(), item.getId());
    }
    
    public void refUserEnum(CtpEnumBean metadata) throws BusinessException {
        updateEnumRef(metadata.getId());
    }

    public CtpEnumItem getUserDefinedEnumItem(Long id) {
        CtpEnumItem cei = null;
        try {
            cei = getCtpEnumItem(id);
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return cei;
    }

    /**
     * 根据id查询枚举
     */
    public CtpEnumBean getFormEnumlistById(Long id) {
        CtpEnumBean ctpEnum = null;
        ctpEnum = getEnum(id);
        return ctpEnum;
    }

    public List<CtpEnumItem> getEnumItemInDatabse(Long id) {
        List<CtpEnumItem> returnList = null;
        try {
            returnList = this.getEmumItemByEmumId(id);
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return returnList;
    }

    /**
     * The result is sorted with CtpEnumItemCoparator. Returns null when the load fails.
     */
    public List<CtpEnumItem> getEnumItemInDatabse(List<Long> id) {
        List<CtpEnumItem> list = null;
        try {
            list = this.getEnumItemByRootId(id);
            Collections.sort(list, new CtpEnumItemCoparator());
        } catch (BusinessException e) {
            log.error("", e);
        }
        return list;
    }

    public CtpEnumItem formEnumvalueToEnumItem(CtpEnumItem value) {
        return value;
    }

    public void refEnumItem(CtpEnumItem metadataItem) throws Exception {
        Long enumId = metadataItem.getRefEnumid();
        updateEnumItemRef(enumId,metadataItem.getId());
    }

    /**
     * Returns the first item whose value equals the given value. A missing enum or missing items
     * are logged, and null is returned.
     */
    public CtpEnumItem getEnumItem(Long enumId, String value) {
        try {
            List<CtpEnumItem> items = getEnum(enumId).getItems();
            if(items != null && !items.isEmpty()) {
                for (CtpEnumItem item : items) {
                    if (item.getValue().equals(value))
                        return item;
                }
            }
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
        log.warn("id为[" + enumId + " = " + value + "]的枚举没有定义或没有枚举项.");
        return null;
    }

    @Override
    public CtpEnumItem getEnumItem(Long id) {
        CtpEnumItem ctpEnumItem = null;
        try{
            ctpEnumItem = getCtpEnumItem(id);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(),e);
        }
        return ctpEnumItem;
    }

    public List<CtpEnumItem> getEnumItems(EnumNameEnum name) {
        CtpEnumBean result = getCtpEnumBeanByName(name);
        return result == null ? null : result.getItems();
    }

    /**
     * isSort must not be null when the list is non-empty, because it is unboxed. The sort is done
     * in place on the list that getEnumItems returned.
     */
    public List<CtpEnumItem> getEnumItems(EnumNameEnum name, Boolean isSort) {

        List<CtpEnumItem> enumItemsList = getEnumItems(name);
        if(!Strings.isEmpty(enumItemsList)&&isSort){
            Collections.sort(enumItemsList, new EnumItemComparator());
            return enumItemsList;
        } else {
            return enumItemsList;
        }
    }
    
    /**
     * The map is keyed by enum name, so a later enum with the same name replaces an earlier one.
     * Returns null if loading fails.
     */
    public Map<String, CtpEnumBean> getEnumsMap(ApplicationCategoryEnum category){
    	Map<String, CtpEnumBean> map = new HashMap<String, CtpEnumBean>();
        try {
        	Collection<CtpEnumBean> temp = getAllEnums().values();
        	for (CtpEnumBean metadata : temp) {
                Integer cry = metadata.getCategory();
                if (null != cry && cry == category.key()) {
                    map.put(metadata.getName(), metadata);
                }
            }
        	return map;
        } catch (Exception e) {
        	 log.error(e.getLocalizedMessage(), e);
        	 return null;
		}
    }

    /**
     * Only enums of type 3 whose label equals the name are considered. Returns at most one id. A
     * system admin matches only enums without an account, and any other user matches only enums of
     * their login account.
     */
    public List<Long> checkName(String isSystem, String name) {
        User user  = AppContext.getCurrentUser();
        List<Long> userlist = new ArrayList<Long>();
        List<CtpEnumBean> all =null;
        if(!Strings.isBlank(name)){
            try {
                all = getAllEnumType();
                for (CtpEnum metadata : all) {
                    if (name.equals(metadata.getLabel())&&(metadata.getType()!=null&&metadata.getType().intValue()==3)) {
                        if(metadata.getOrg_account_id()==null && user.isSystemAdmin()){
                            userlist.add(metadata.getId());
                            return userlist;
                        }
                        if(metadata.getOrg_account_id()!=null && !user.isSystemAdmin() && metadata.getOrg_account_id().longValue() ==user.getLoginAccount().longValue()){
                            userlist.add(metadata.getId());
                            return userlist;
                        }
                    }
                }
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }
        return userlist;
    }

    /**
     * 验证枚举/数据字典名
     */
    public Map<Long, Long> checEnumName(String isSystem, String name) {
        Map<Long, Long> map = new HashMap<Long, Long>();
        getNameMetadaMap(name, map);
        return map;
    }

    /**
     * Here type 3 is excluded, which is the opposite of checkName. A system admin gets every
     * match. Other users get matches that have no account or that belong to their own account id.
     */
    private void getNameMetadaMap(String name, Map<Long, Long> map) {
        List<CtpEnumBean> all = null;
        try {
            all = this.getUserEnums();
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            return;
        }
        User user = AppContext.getCurrentUser();
        if (Strings.isNotBlank(name)) {
            for (CtpEnumBean metadata : all) {
                if (metadata.getLabel().equals(name)&&(metadata.getType()==null || metadata.getType()!=3)) {
                    if(!user.isSystemAdmin()){
                        if(metadata.getOrg_account_id()==null){
                            map.put(metadata.getId(), metadata.getOrg_account_id());
                        }
                        else{
                            if(metadata.getOrg_account_id().longValue()==user.getAccountId().longValue()){
                                map.put(metadata.getId(), metadata.getOrg_account_id());
                            }
                        }
                    }else{
                        if(user.isSystemAdmin()){
                            map.put(metadata.getId(), metadata.getOrg_account_id());
                        }
                    }
                }
            }
        }
    }

    private List<CtpEnumItem> getFormEnumvalueList() {
        List<CtpEnumItem> returnList = null;
        try {
            returnList = this.getAllEnumItem();
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return returnList;
    }

    private List<CtpEnumItem> getEnumItemChildren(Long itemID) {
        List<CtpEnumItem> children = new ArrayList<CtpEnumItem>();
        for (CtpEnumItem item : this.getFormEnumvalueList()) {
            if (item.getParentId().equals(itemID))
                children.add(item);
        }
        return children;
    }
    /**
     * 枚举项是否被引用
     */
    public String checkItemIsRef(String metadataId, String metadataItemId) throws Exception {
        if(Strings.isBlank(metadataItemId)){
            return "false";
        }
        CtpEnumItem metadataItem = this.getEnumItem(Long.valueOf(metadataItemId));
        if(metadataItem ==null){
            return "false";
        }
        if (metadataItem.getIsRef()!=null &&metadataItem.getIsRef().intValue()==Constants.METADATATIEM_ISREF_YES_OLD.intValue()) {
            return "true";
        }
        List<CtpEnumItem> childlist = this.getEnumItemChildren(Long.valueOf(metadataItemId));
        if (childlist.size() > 0)
            return "haschild";
        return "false";
    }

    /**
     * 按名称、父分类和单位查询枚举
     */
    public List<CtpEnumBean> getAllEnumListByAccountId(String name, Long parentId, Long accountId)
            throws BusinessException {
        return newEnumDAO.findAllEnumListByAccountId(name, parentId, accountId);
    }

    @Override
    public List<CtpEnumBean> getEnumCategorys(String name, Long accountId) throws BusinessException {
        return newEnumDAO.findEnumCategorys(name, accountId);
    }

    @Override
    public List<CtpEnumItem> getChildEnumItems(long enumItemId) throws BusinessException {
        // Only items with state 1 whose parent is the given item are kept, and they are sorted by
        // sort. A null sort compares as equal, so those items keep their relative order.
        List<CtpEnumItem> items = new ArrayList<CtpEnumItem>();
        for (CtpEnumItem cei : getAllEnumItem()) {
            if (cei.getState() == 1) {
                if (cei.getParentId() != null && cei.getParentId() == enumItemId) {
                    items.add(cei);
                }
            }
        }
        Collections.sort(items,new Comparator<CtpEnumItem>() {
            @Override
            public int compare(CtpEnumItem o1, CtpEnumItem o2) {
                if(o1!=null && o2!= null && o1.getSort() !=null && o2.getSort() !=null ){
                    return o1.getSort()-o2.getSort();
                }
                return 0;
            }            
        });
        return items;
    }

    public List<CtpEnumItem> getEnumItemByName(String name, Long enumId,
                                               Long parentId, String itemValue, Long accountId) throws BusinessException {
        return newEnumItemDAO.findEnumItemByName(name, enumId, parentId,
                itemValue, accountId);
    }

    @Override
    public List<CtpEnumBean> getEnumByParentId(Long parentId) throws BusinessException {
        return newEnumDAO.getEnumByParentId(parentId);
    }

    @Override
    public List<CtpEnumBean> findEnumList(Map<String, Object> param) throws BusinessException {
        return newEnumDAO.findEnumList(param);
    }

    /**
     * Reads the item cache directly instead of the DAO. The cache values are copied into a list
     * before filtering. Items with a null parent are never returned.
     */
    public List<CtpEnumItem> getEnumItemByParentId(List<Long> ids) throws BusinessException {
        List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
        List<CtpEnumItem> itemList = new ArrayList<CtpEnumItem>(ctpEnumItemCache.values());
        for(CtpEnumItem ctpEnumItem : itemList){
            if(ctpEnumItem.getParentId()!=null && ids.contains(ctpEnumItem.getParentId())){
                returnList.add(ctpEnumItem);
            }
        }
        Collections.sort(returnList, new EnumItemComparator());
        return returnList;
    }
}
