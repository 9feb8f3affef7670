/*
 * Adapts enum data held by the injected enumManagerNew to the older CtpEnum and CtpEnumItem types.
 * Lookups fetch the full set of enums or items from enumManagerNew, convert it with
 * BeanToOldBeanUtil, then filter or scan it in memory, so every such call repeats the fetch and
 * the conversion. Reference marking is passed straight to enumManagerNew's updateEnumRef and
 * updateEnumItemRef. Name checks read the current user from AppContext to decide which account's
 * enums count. Most failures are logged and turned into an empty or null result, and
 * setEnumManagerNew must run before any lookup.
 */
package com.rentedex.ctp.common.ctpenum.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.ctpenum.BeanToOldBeanUtil;
import com.rentedex.ctp.common.ctpenum.Constants;
import com.rentedex.ctp.common.ctpenum.EnumNameEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.ctpenum.CtpEnum;
import com.rentedex.ctp.common.po.ctpenum.CtpEnumItem;
import com.rentedex.ctp.common.po.ctpenum.CtpEnumItemCoparator;
import com.rentedex.ctp.common.po.ctpenum.FormEnumvalue;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EnumManagerImpl implements EnumManager {
    private static final Log log = LogFactory.getLog(EnumManagerImpl.class);

    /**
     * Injected through setEnumManagerNew. Lookups call it without a null check, so it must be set
     * first.
     */
    private com.rentedex.ctp.common.ctpenumnew.manager.EnumManager enumManagerNew;

    /**
     * Must stay declared above the three cache maps, because their initializers run in textual
     * order and call it.
     */
    private final CacheAccessable cacheFactory = CacheFactory.getInstance(EnumManager.class);

    /**
     * Keyed by enum name; notifyUpdate signals changes using that same key.
     */
    private CacheMap<String, CtpEnum> allMetadatas = cacheFactory.createLinkedMap("AllMetadatas");
    //用户自定义枚举
    private CacheMap<Long, CtpEnum> userMetadatas = cacheFactory.createLinkedMap("UserMetadatas");
    /**
     * Keyed by item id; updateCashAfterDel removes entries from it.
     */
    private CacheMap<Long, CtpEnumItem> enumItemCache = cacheFactory.createLinkedMap("FormEnumvalueList");
    private byte[] lock = new byte[0];

    @Override
    public List<CtpEnum> getUserEnums() {
        // Returns an empty list when the lookup fails. getAllEnumType and
        // getAllOrgAoEnum iterate the result directly.
        try {
            return BeanToOldBeanUtil.transAllEnum(enumManagerNew.getUserEnums());
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
            return new ArrayList<CtpEnum>(0);
        }
    }

    /**
     * Collects the enums that sit directly under parentMetadataid and belong to accountId's
     * account. Type-3 enums and enums without a parent are skipped. For example, parent 0 with a
     * null account returns the account-less enums whose parent id is 0.
     */
    private List<CtpEnum> getChildMetadata(Long parentMetadataid, Long accountId, boolean isSystemAdmin) {
        List<CtpEnum> chilList = new ArrayList<CtpEnum>();
        if (parentMetadataid == null) {
            return chilList;
        }
        List<CtpEnum> allList = null;
        try {
            allList = BeanToOldBeanUtil.transAllEnum(new ArrayList<CtpEnumBean>(enumManagerNew.getAllEnums().values()));
            for (CtpEnum metadata : allList) {
                if (isInTheSameAccount(metadata, accountId, isSystemAdmin)) {
                    if (metadata.getType() != null && metadata.getType() == 3) {
                        continue;
                    }
                    if (metadata.getParentid() == null) {
                        continue;
                    }
                    // The ids are compared by longValue because == on two Long objects would
                    // compare references.
                    if (metadata.getParentid().longValue() == parentMetadataid.longValue()) {
                        chilList.add(metadata);
                    }
                }
            }
            return chilList;
        } catch (Exception e) {
            // If the failure happens inside the loop, the children gathered so far are still
            // returned.
            log.error("", e);
        }
        return chilList;
    }

    /**
     * 判断单位id是否一致
     * @param metadata
     * @param accountId
     * @return
     */
    private boolean isInTheSameAccount(CtpEnum metadata, Long accountId, boolean isSystemAdmin) {
        if (metadata.getOrg_account_id() == null && accountId == null) {
            return true;
        }
        // Both ids null counts as the same account. One null and one set, for example 5 and null,
        // does not.
        if (metadata.getOrg_account_id() != null && accountId != null && metadata.getOrg_account_id().longValue() == accountId.longValue()) {
            return true;
        }
        return false;
    }

    /**
     * A metadataid that is not a number throws NumberFormatException inside the try, and the
     * method then returns an empty list.
     */
    public List<CtpEnum> getAllRootEnums(String metadataid, Long accountId) {
        try {
            if (metadataid == null) {
                metadataid = "0";
            }
            return getChildMetadata(Long.valueOf(metadataid), accountId, true);
        } catch (Exception e) {
            log.error("", e);
        }
        return new ArrayList<CtpEnum>(0);
    }

    @Override
    public List<CtpEnum> getsysEnums() {
        List<CtpEnum> allList = null;
        try {
            // Any exception is logged and leaves the result empty.
            allList = BeanToOldBeanUtil.transAllEnum(enumManagerNew.getSysEnums());
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            allList = new ArrayList<CtpEnum>(0);
        }
        return allList;
    }

    /**
     * Keeps only the enums whose getCanEdit is true. The result is empty when getsysEnums has
     * failed.
     */
    public List<CtpEnum> getCanEditlSysEnums() {
        List<CtpEnum> enumList = new ArrayList<CtpEnum>();
        for (ListIterator<CtpEnum> it = getsysEnums().listIterator(); it.hasNext(); ) {

            CtpEnum ctpEnum = it.next();
            if (ctpEnum.getCanEdit()) {
                enumList.add(ctpEnum);
            }
        }
        return enumList;
    }

    @Override
    public Map<String, CtpEnum> getAllEnums() {

        // A new map is built on each call, so callers such as getEnum and getEnumsMap repeat the
        // whole fetch and conversion every time.
        Map<String, CtpEnum> returnMap = new HashMap<String, CtpEnum>();
        List<CtpEnum> allList = null;
        try {
            allList = BeanToOldBeanUtil.transAllEnum(new ArrayList<CtpEnumBean>(enumManagerNew.getAllEnums().values()));
            for (CtpEnum ce : allList) {
                // Keys are the id as text, so id 42 is stored under "42". A later enum with the
                // same id replaces an earlier one.
                returnMap.put(ce.getId().toString(), ce);
            }
            return returnMap;
        } catch (Exception e) {
            // If the failure comes partway through, the returned map holds only the enums added
            // before it.
            log.error(e.getLocalizedMessage(), e);
        }
        return returnMap;

    }

    /**
     * Empty on failure. getEnumItem(Long), getEnumItemChildren and hasEnumItemChildren iterate the
     * result unchecked, while the two private filter helpers turn null into an empty list.
     */
    public List<CtpEnumItem> getFormEnumvalueList() {
        List<CtpEnumItem> returnList = null;
        try {
            returnList = BeanToOldBeanUtil.transAllEnumItem(enumManagerNew.getAllEnumItem());
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
            returnList = new ArrayList<CtpEnumItem>(0);
        }
        return returnList;
    }

    /**
     * Scans every enum linearly and returns null when no id matches. A null id throws when it is
     * unboxed.
     */
    @Override
    public CtpEnum getEnum(Long id) {
        Collection<CtpEnum> temp = getAllEnums().values();
        for (Iterator<CtpEnum> iterator = temp.iterator(); iterator.hasNext(); ) {
            CtpEnum metadata = iterator.next();
            if (metadata.getId().longValue() == id.longValue()) {
                // Sorts the returned enum's item list in place with CtpEnumItemCoparator, so
                // callers receive the items in comparator order.
                Collections.sort(metadata.getItems(), new CtpEnumItemCoparator());
                return metadata;
            }
        }
        return null;
    }

    /**
     * Returns the first enum whose name equals the argument, in HashMap iteration order. If two
     * enums share a name, which one is returned is unspecified. A null name throws.
     */
    public CtpEnum getEnum(String name) {
        List<CtpEnum> metadatas = new ArrayList<CtpEnum>(getAllEnums().values());
        CtpEnum result = null;
        for (int i = 0; i < metadatas.size(); i++) {
            CtpEnum ctpEnum = metadatas.get(i);
            if (name.equals(ctpEnum.getName())) {
                result = ctpEnum;
                break;
            }
        }
        if (result != null) {
            Collections.sort(result.getItems(), new CtpEnumItemCoparator());
        }
        return result;

    }

    /**
     * Only enums whose category equals category.key() are kept, keyed by name. An enum with the
     * same name overwrites the earlier entry.
     */
    @Override
    public Map<String, CtpEnum> getEnumsMap(ApplicationCategoryEnum category) {
        Map<String, CtpEnum> map = new HashMap<String, CtpEnum>();
        Collection<CtpEnum> temp = getAllEnums().values();
        for (Iterator<CtpEnum> iterator = temp.iterator(); iterator.hasNext(); ) {
            CtpEnum metadata = iterator.next();
            if (metadata.getCategory().intValue() == category.key())
                map.put(metadata.getName(), metadata);
        }
        return map;
    }

    @Override
    public Long addEnumToRom(CtpEnum metadata) {

        return null;

    }

    /**
     * Changes the caller's object by setting its type to 3 before handing it to addEnumToRom. Type
     * 3 is the value getChildMetadata skips and getAllEnumType selects.
     */
    @Override
    public Long addEnumType(CtpEnum metadata) {

        metadata.setType(3);
        return this.addEnumToRom(metadata);
    }

    /**
     * Returns null when enumManagerNew throws BusinessException.
     */
    @Override
    public CtpEnumItem getUserDefinedEnumItem(Long id) {
        CtpEnumItem cei = null;
        try {
            cei = BeanToOldBeanUtil.transToOldEnumItem(enumManagerNew.getCtpEnumItem(id));
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return cei;
    }

    @Override
    public Long addEnumItem(CtpEnumItem item) throws Exception {

        return null;
    }

    @Override
    public Long addEnumItem(Long parentId, String type, CtpEnumItem item) throws Exception {

        return null;
    }

    private FormEnumvalue metadataItemToFormEnumvalue(CtpEnumItem item) {

        return null;
    }

    @Override
    public void deleteEnum(CtpEnum metadata) {

    }

    @Override
    public List<CtpEnum> getAllEnumType() {
        List<CtpEnum> all = getUserEnums();

        List<CtpEnum> returnList = new ArrayList<CtpEnum>();
        for (CtpEnum metadata : all) {
            if (metadata.getType() != null && metadata.getType() == 3) {
                if (metadata.getParentid() != null && metadata.getParentid().intValue() == Long.valueOf(0).intValue()) {
                    returnList.add(metadata);
                }
            }
        }

        return returnList;
    }

    /**
     * Every exception is logged and swallowed, so the caller cannot tell whether the reference was
     * recorded. refUserEnumItem behaves the same way.
     */
    @Override
    public void refEnumItem(CtpEnum metadata, CtpEnumItem item) {
        try {
            enumManagerNew.updateEnumItemRef(metadata.getId(), item.getId());
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }

    }

    /**
     * Only BusinessException is caught here; other runtime exceptions reach the caller.
     * refUserEnum behaves the same way.
     */
    @Override
    public void refEnum(CtpEnum metadata) {
        try {
            enumManagerNew.updateEnumRef(metadata.getId());
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
        }

    }

    @Override
    public void refUserEnumItem(CtpEnum metadata, CtpEnumItem item) {
        try {
            enumManagerNew.updateEnumItemRef(metadata.getId(), item.getId());
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void refUserEnum(CtpEnum metadata) {
        try {
            enumManagerNew.updateEnumRef(metadata.getId());
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void updateEnumItem(CtpEnum metadata, CtpEnumItem metadataItem) {

    }

    /**
     * Scans the complete item list from getFormEnumvalueList and returns the first item with this
     * id, or null if none matches.
     */
    @Override
    public CtpEnumItem getEnumItem(Long id) {

        List<CtpEnumItem> list = getFormEnumvalueList();
        for (Iterator<CtpEnumItem> iterator = list.iterator(); iterator.hasNext(); ) {
            CtpEnumItem formEnumvalue = iterator.next();
            if (formEnumvalue.getId().longValue() == id.longValue()) {
                return formEnumvalue;
            }
        }
        return null;
    }

    public void deleteEnumItem(CtpEnum metadata, long metadataItemId) {

    }

    /**
     * Marks the AllMetadatas cache entry stored under the enum's name as updated.
     */
    private void notifyUpdate(CtpEnum metadata) {

        allMetadatas.notifyUpdate(metadata.getName());
    }


    /**
     * Keeps the user enums whose type is not 1 and whose account matches account_id. This is the
     * same rule as isInTheSameAccount, so a null account_id keeps only the enums without an
     * account.
     */
    @Override
    public List<CtpEnum> getAllOrgAoEnum(Long account_id) {
        List<CtpEnum> all = getUserEnums();

        List<CtpEnum> returnList = new ArrayList<CtpEnum>();
        for (CtpEnum metadata : all) {
            if (metadata.getType() != null && metadata.getType() == 1) {
                continue;
            }
            if (metadata.getOrg_account_id() == null && account_id == null) {
                returnList.add(metadata);
            } else if (account_id != null && metadata.getOrg_account_id() != null && metadata.getOrg_account_id().longValue() == account_id.longValue()) {
                returnList.add(metadata);
            }
        }

        return returnList;
    }

    @Override
    public void updateEnum(CtpEnum metadata) {

    }

    /**
     * Returns null on any exception from the fetch or the conversion.
     */
    @Override
    public CtpEnum getFormEnumlistById(Long id) {
        CtpEnum ctpEnum = null;
        try {
            ctpEnum = BeanToOldBeanUtil.transToOldEnum(enumManagerNew.getEnum(id));
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return ctpEnum;

    }

    @Override
    public void deleteEnumItem(String parentId, String[] metadataItemIds) throws Exception {

    }

    /**
     * Looks the item up first and does nothing if it is absent. Otherwise it removes the item's id
     * from enumItemCache.
     */
    private void updateCashAfterDel(Long metadataItemId) {
        CtpEnumItem formEnumvalue = getEnumItem(metadataItemId);
        if (formEnumvalue != null) {
            enumItemCache.remove(formEnumvalue.getId());
        }
    }

    /**
     * Keeps the items whose parentId is contained in id. Long.equals is used, so the values are
     * compared, not the references. Items without a parent are skipped.
     */
    private List<CtpEnumItem> getFormEnumvalueFormCashByParentId(List<Long> id) {
        List<CtpEnumItem> list = getFormEnumvalueList();
        if (list != null) {
            List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
            for (Iterator<CtpEnumItem> iterator = list.iterator(); iterator.hasNext(); ) {
                CtpEnumItem formEnumvalue = iterator.next();
                if (formEnumvalue.getParentId() != null) {
                    if (id.contains(formEnumvalue.getParentId())) {
                        returnList.add(formEnumvalue);
                    }

                }
            }
            return returnList;
        } else {
            return new ArrayList<CtpEnumItem>(0);
        }
    }

    /**
     * Same filter as the method above, applied to rootId. getEnumItemInDatabseByRoot uses it.
     */
    private List<CtpEnumItem> getFormEnumvalueFormCashByRootId(List<Long> id) {
        List<CtpEnumItem> list = getFormEnumvalueList();
        if (list != null) {
            List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
            for (Iterator<CtpEnumItem> iterator = list.iterator(); iterator.hasNext(); ) {
                CtpEnumItem formEnumvalue = iterator.next();
                if (formEnumvalue.getRootId() != null) {
                    if (id.contains(formEnumvalue.getRootId())) {
                        returnList.add(formEnumvalue);
                    }

                }
            }
            return returnList;
        } else {
            return new ArrayList<CtpEnumItem>(0);
        }
    }

    /**
     * Unlike most lookups here, this returns null rather than an empty list when BusinessException
     * is thrown, so callers must check for null.
     */
    @Override
    public List<CtpEnumItem> getEnumItemInDatabse(Long id) {
        List<CtpEnumItem> returnList = null;
        try {
            returnList = BeanToOldBeanUtil.transAllEnumItem(enumManagerNew.getEmumItemByEmumId(id));
        } catch (BusinessException e) {
            log.error(e.getLocalizedMessage(), e);
        }
        return returnList;
    }

    /**
     * Matches the constant's name() against each raw bean's program code and converts only the
     * first match. Iteration follows the map's value order.
     */
    public List<CtpEnumItem> getEnumItems(EnumNameEnum name) {
        CtpEnum result = null;
        try {
            List<CtpEnumBean> list = new ArrayList<CtpEnumBean>(enumManagerNew.getAllEnums().values());
            for (Iterator<CtpEnumBean> iterator = list.iterator(); iterator.hasNext(); ) {

                CtpEnumBean enumNew = iterator.next();
                if (name.name().equals(enumNew.getProgramCode())) {
                    result = BeanToOldBeanUtil.transToOldEnum(enumNew);
                    break;
                }
            }
        } catch (Exception e) {
            // The stack trace goes to standard error, not to the class log.
            e.printStackTrace();
        }
        // Returns null both when no enum has that program code and when the lookup fails.
        return result == null ? null : result.getItems();
    }

    /**
     * 获取枚举枚举项的子枚举项
     */
    public List<CtpEnumItem> getEnumItemChildren(Long itemID) {
        // Only direct children are returned; grandchildren and deeper levels are not included.
        List<CtpEnumItem> children = new ArrayList<CtpEnumItem>();
        for (CtpEnumItem item : getFormEnumvalueList()) {
            // Items without a parent id are skipped. A null itemID matches nothing.
            if (item.getParentId() != null && item.getParentId().equals(itemID))
                children.add(item);
        }
        return children;
    }

    /**
     * Stops at the first child it finds and applies the same parent rule as getEnumItemChildren.
     */
    public boolean hasEnumItemChildren(Long itemID) {

        for (CtpEnumItem item : getFormEnumvalueList()) {
            if (item.getParentId() != null && item.getParentId().equals(itemID))
                return true;
        }
        return false;
    }

    private void initAllEnumItems() {
    }

    /**
     * Returns the first item whose value equals value. The same warning is logged whether the enum
     * is missing or no item matches. A null value matches nothing.
     */
    @Override
    public CtpEnumItem getEnumItem(EnumNameEnum name, String value) {
        List<CtpEnumItem> items = getEnumItems(name);
        if (items == null || items.isEmpty()) {
            log.warn("名称为[" + name + " = " + value + "]的枚举没有定义或没有枚举项.");
            return null;
        }

        for (CtpEnumItem ctpEnumItem : items) {
            if (ctpEnumItem.getValue().equals(value)) {
                return ctpEnumItem;
            }
        }
        log.warn("名称为[" + name + " = " + value + "]的枚举没有定义或没有枚举项.");
        return null;
    }

    @Override
    public CtpEnumItem getEnumItem(Long enumId, String value) {
        // getEnum returns null for an unknown id, which is treated as having no items.
        CtpEnum ctpEnum = getEnum(enumId);
        List<CtpEnumItem> items = ctpEnum == null ? null : ctpEnum.getItems();
        if (items == null || items.isEmpty()) {
            log.warn("id为[" + enumId + " = " + value + "]的枚举没有定义或没有枚举项.");
            return null;
        }

        for (CtpEnumItem ctpEnumItem : items) {
            if (ctpEnumItem.getValue().equals(value)) {
                return ctpEnumItem;
            }
        }
        log.warn("id为[" + enumId + " = " + value + "]的枚举没有定义或没有枚举项.");
        return null;
    }

    /**
     * 输入枚举Id,判断是否有其枚举是多层结构
     */
    public boolean hasMoreLevelEnumItem(Long id) {
        // For each item of the matching enum, this scans the whole item list, so the cost is the
        // item count times the total item count. An enum with items A and B, where C has parent B,
        // returns true. An unknown id returns false.
        Collection<CtpEnum> temp = getAllEnums().values();
        for (Iterator<CtpEnum> iterator = temp.iterator(); iterator.hasNext(); ) {
            CtpEnum metadata = iterator.next();
            if (metadata.getId().equals(id)) {
                for (CtpEnumItem item : metadata.getItems()) {
                    if (hasEnumItemChildren(item.getId()))
                        return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Returns null when getEnumItem finds no item, so callers need no separate existence check.
     */
    public String getEnumItemLabel(EnumNameEnum metadataName, String value) {

        CtpEnumItem item = getEnumItem(metadataName, value);
        return item == null ? null : item.getLabel();
    }

    /**
     * Fetches the items by root ids from enumManagerNew and sorts them with CtpEnumItemCoparator.
     * Returns null on BusinessException.
     */
    @Override
    public List<CtpEnumItem> getEnumItemInDatabse(List<Long> id) {

        List<CtpEnumItem> list = null;
        try {
            list = BeanToOldBeanUtil.transAllEnumItem(enumManagerNew.getEnumItemByRootId(id));
            Collections.sort(list, new CtpEnumItemCoparator());
        } catch (BusinessException e) {
            log.error("", e);
        }
        return list;
    }

    /**
     * Filters the full item list by root id instead of querying by root. The result is never null,
     * only possibly empty.
     */
    @Override
    public List<CtpEnumItem> getEnumItemInDatabseByRoot(List<Long> id) {

        List<CtpEnumItem> list = this.getFormEnumvalueFormCashByRootId(id);
        Collections.sort(list, new CtpEnumItemCoparator());
        return list;
    }

    /**
     * Uses the item's own refEnumId as the enum id. Unlike the two-argument overload, exceptions
     * propagate to the caller.
     */
    public void refEnumItem(CtpEnumItem metadataItem) throws Exception {
        Long enumId = metadataItem.getRefEnumId();
        enumManagerNew.updateEnumItemRef(enumId, metadataItem.getId());


    }

    /**
     * Returns the same list object it was given.
     */
    private List<CtpEnumItem> formEnumvalueListToMetadataItemList(List<CtpEnumItem> list) {
        return list;
    }

    /**
     * Returns the argument itself; no new item is created.
     */
    @Override
    public CtpEnumItem formEnumvalueToEnumItem(CtpEnumItem value) {
        return value;
    }

    /**
     * Returns at most one id. It searches type-3 enums with parent 0, as selected by
     * getAllEnumType, for a label equal to name.
     */
    @Override
    public List<Long> checkName(String isSystem, String name) {
        User user = AppContext.getCurrentUser();
        List<Long> userlist = new ArrayList<Long>();
        // A blank name returns an empty list before the current user is used.
        if (Strings.isBlank(name)) {
            return userlist;
        }
        List<CtpEnum> all = getAllEnumType();
        for (CtpEnum metadata : all) {
            if (name.equals(metadata.getLabel())) {
                if (metadata.getType() != null && metadata.getType().intValue() == 3) {
                    // A system admin matches only enums with no account. Any other user matches
                    // only enums of their login account.
                    if (metadata.getOrg_account_id() == null && user.isSystemAdmin()) {
                        userlist.add(metadata.getId());
                        return userlist;
                    }
                    if (metadata.getOrg_account_id() != null && !user.isSystemAdmin() && metadata.getOrg_account_id().longValue() == user.getLoginAccount().longValue()) {
                        userlist.add(metadata.getId());
                        return userlist;
                    }
                }

            }
        }

        return userlist;
    }

    /**
     * Fills a new map with the matches found by getNameMetadaMap; the map is empty when name is
     * blank.
     */
    @Override
    public Map<Long, Long> checEnumName(String isSystem, String name) {
        Map<Long, Long> map = new HashMap<Long, Long>();
        getNameMetadaMap(name, map);
        return map;
    }

    /**
     * Collects user enums whose label equals name and whose type is not 3, mapping each enum's id
     * to its account id.
     */
    private void getNameMetadaMap(String name, Map<Long, Long> map) {
        List<CtpEnum> all = this.getUserEnums();
        User user = AppContext.getCurrentUser();
        if (Strings.isNotBlank(name)) {
            for (CtpEnum metadata : all) {
                if (metadata.getLabel().equals(name) && (metadata.getType() == null || metadata.getType().intValue() != 3)) {
                    // A non-admin sees enums that have no account or that belong to their own
                    // account id. A system admin sees all matching enums.
                    if (!user.isSystemAdmin()) {
                        if (metadata.getOrg_account_id() == null) {
                            map.put(metadata.getId(), metadata.getOrg_account_id());
                        } else if (metadata.getOrg_account_id().longValue() == user.getAccountId().longValue()) {
                            map.put(metadata.getId(), metadata.getOrg_account_id());
                        }
                    } else {
                        if (user.isSystemAdmin()) {//只有集团管理员才能获取这个
                            map.put(metadata.getId(), metadata.getOrg_account_id());
                        }
                    }
                }
            }
        }
    }

    /**
     * The checks run in order: blank id, then unknown item, then the referenced flag, then
     * children. A referenced item with children therefore answers "true". A non-numeric id throws
     * NumberFormatException.
     */
    @Override
    public String checkItemIsRef(String metadataId, String metadataItemId) throws Exception {
        // 检查枚举项是否有被引用
        if (Strings.isBlank(metadataItemId)) {
            return "false";
        }
        CtpEnumItem metadataItem = this.getEnumItem(Long.valueOf(metadataItemId));
        if (metadataItem == null) {
            return "false";
        }
        if (metadataItem.getIsRef() != null && metadataItem.getIsRef().intValue() == Constants.METADATATIEM_ISREF_YES.intValue()) {
            return "true";
        }
        // Only direct children count, so an item whose only descendants are grandchildren cannot
        // occur here. Any child gives "haschild".
        List<CtpEnumItem> childlist = this.getEnumItemChildren(Long.valueOf(metadataItemId));
        if (childlist.size() > 0) {
            return "haschild";
        }
        return "false";
    }

    /**
     * Setter injection; the lookups above depend on this having been called.
     */
    public void setEnumManagerNew(com.rentedex.ctp.common.ctpenumnew.manager.EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }

}
