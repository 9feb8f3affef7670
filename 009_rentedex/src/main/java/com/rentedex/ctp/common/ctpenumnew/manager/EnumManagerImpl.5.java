package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.ctpenumnew.CtpEnumUtil;
import com.rentedex.ctp.common.ctpenumnew.EnumItemComparator;
import com.rentedex.ctp.common.ctpenumnew.EnumNameEnum;
import com.rentedex.ctp.common.ctpenumnew.Enums;
import com.rentedex.ctp.common.excel.FileToExcelManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.logging.Log;

@ProcessInDataSource(name = DataSourceName.BASE)
public class EnumManagerImpl implements EnumManager {
    private static final Log log = CtpLogFactory.getLog(EnumManagerImpl.class);
    private FileManager      fileManager;
    private FileToExcelManager fileToExcelManager;

    public List<Map<String, Object>> getEnumCategoryTree(Map<String, String> map) throws BusinessException {
        List<Map<String, Object>> wapperMapList = new ArrayList<Map<String, Object>>();
        Map<String, Object> wapperMap = null;
        Map<String, Object> root = null;
        // 获取当前树类型
        int tabType = Integer.parseInt(map.get("tabType"));
        List<CtpEnumBean> allList = null;
        if (tabType == Enums.EnumTabType.ORGENUM.getKey()
                || tabType == Enums.EnumTabType.PUBLICENUM.getKey()) {
            allList = this.getAllEnumType();
        }
        if (tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
            //单位形象
        	allList = this.getUserImageEnums();
        }
        if (tabType == Enums.EnumTabType.BUSINESSENUM.getKey()) {
            //业务
        	allList = this.getUserBusinessEnums();
        }
        if (tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()) {
            //业务形象
        	allList = this.getUserBusinessImageEnums();
        }
        // All of these trees are flat: every enum node hangs directly under the root, with id -1.
        if (tabType == Enums.EnumTabType.ORGENUM.getKey()
                || tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
            root = new HashMap<String, Object>();
            root.put("id", -1);
            root.put("name", tabType == Enums.EnumTabType.ORGENUM.getKey() ? ResourceUtil
                    .getStringByParams("metadata.manager.account", new Object[0]) : ResourceUtil
                    .getStringByParams("metadata.unitImageEnum.tab.label", new Object[0]));
            wapperMapList.add(root);
            User user = AppContext.getCurrentUser();
            for (CtpEnumBean ceb : allList) {
                if (ceb.getEnumtype() == null || ceb.getEnumtype() != 3)
                    continue;
                // Only enums of enumtype 3 that belong to the user's login account are listed.
                // Enums with no account, or a user with no login account, are skipped.
                if (ceb.getOrgAccountId() == null || user.getLoginAccount() == null
                        || ceb.getOrgAccountId().longValue() != user.getLoginAccount().longValue())
                    continue;
                // The unit image tab further keeps only category 1.
                if (tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey() && ceb.getCategory() != 1)
                    continue;
                wapperMap = new HashMap<String, Object>();
                wapperMap.put("id", ceb.getId());
                wapperMap.put("pId", -1);
                wapperMap.put("name", ceb.getEnumname());
                wapperMapList.add(wapperMap);
            }
        } else if (tabType == Enums.EnumTabType.PUBLICENUM.getKey()) {
            root = new HashMap<String, Object>();
            root.put("id", -1);
            root.put("name",
                     ResourceUtil.getStringByParams("metadata.manager.public", new Object[0]));
            wapperMapList.add(root);
            // The public tab keeps only enums with no owning account.
            for (CtpEnumBean ceb : allList) {
                if (ceb.getOrgAccountId() != null)
                    continue;
                wapperMap = new HashMap<String, Object>();
                wapperMap.put("id", ceb.getId());
                wapperMap.put("pId", -1);
                wapperMap.put("name", ceb.getEnumname());
                wapperMapList.add(wapperMap);
            }
        } else if (tabType == Enums.EnumTabType.BUSINESSENUM.getKey() || tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()) {
            root = new HashMap<String, Object>();
            root.put("id", -1);
            root.put("name", tabType == Enums.EnumTabType.BUSINESSENUM.getKey() ? ResourceUtil.getStringByParams("metadata.manager.business", new Object[0]) : ResourceUtil.getStringByParams("metadata.manager.business.image", new Object[0]));
            wapperMapList.add(root);
            User user = AppContext.getCurrentUser();
            for (CtpEnumBean ceb : allList) {
                if (ceb.getEnumtype() == null || ceb.getEnumtype() != 3)
                    continue;
                if (ceb.getOrgAccountId() == null || user.getLoginAccount() == null
                        || ceb.getOrgAccountId().longValue() != user.getLoginAccount().longValue())
                    continue;
                // The business image tab further keeps only category -4.
                if (tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()
                        && ceb.getCategory() != -4)
                    continue;
                wapperMap = new HashMap<String, Object>();
                wapperMap.put("id", ceb.getId());
                wapperMap.put("pId", -1);
                wapperMap.put("name", ceb.getEnumname());
                wapperMapList.add(wapperMap);
            }
        }
        return wapperMapList;
    }

    public List<Map<String, Object>> getBindEnumTree(Map<String, Object> map)
            throws BusinessException {
    	// 获取当前枚举页面类型
        int tabType = ((Integer) map.get("tabType")).intValue();
        // This writes the tab type into the caller's map under "enumType", and getOrgEnumTree and
        // getSysEnumTree receive that same map.
        map.put("enumType", map.get("tabType"));
        // isBind is false only when the value is exactly the String "false". A Boolean.FALSE, or
        // any other value, still counts as bound.
        boolean isBind = (map.get("isBind") == null)
                || (!("false".equals(map.get("isBind"))));
        List<Map<String, Object>> wapperMapList = new ArrayList<Map<String, Object>>();
        Map<String, Object> root = new HashMap<String, Object>();
        root.put("id", -1);
        if (tabType == Enums.EnumTabType.PUBLICENUM.getKey()) {
            root.put("name",
                    ResourceUtil.getStringByParams("metadata.manager.public", new Object[0]));
            wapperMapList.add(root);
            wapperMapList.addAll(getOrgEnumTree(null, root, map, isBind));
        } else if (tabType == Enums.EnumTabType.ORGENUM.getKey()) {
            root.put("name",
                     ResourceUtil.getStringByParams("metadata.manager.account", new Object[0]));
            wapperMapList.add(root);
            User user = AppContext.getCurrentUser();
            Long accountId = user.getLoginAccount();
            // Members for whom isV5Member is false use the account from
            // OrgHelper.getVJoinAllowAccount. The unit image and business image tabs always use
            // the login account.
            if (!user.isV5Member()) {
                accountId = OrgHelper.getVJoinAllowAccount();
            }
            wapperMapList.addAll(getOrgEnumTree(accountId, root, map, isBind));
        } else if (tabType == Enums.EnumTabType.UNITIMAGEENUM.getKey()) {
            root.put("name", ResourceUtil.getStringByParams("metadata.unitImageEnum.tab.label", new Object[0]));
            wapperMapList.add(root);
            User user = AppContext.getCurrentUser();
            wapperMapList.addAll(this.getOrgEnumTree(user.getLoginAccount(), root, map, isBind));
        } else if (tabType == Enums.EnumTabType.SELECTENUM.getKey()) {
            wapperMapList.addAll(getOrgEnumTree(null, root, map, isBind));
        } else if (tabType == Enums.EnumTabType.SYSTEMENUM.getKey()) {
            root.put("name", ResourceUtil.getStringByParams("metadata.manager.metadataItem", new Object[0]));
            wapperMapList.add(root);
            wapperMapList.addAll(this.getSysEnumTree(root, map));
        } else if (tabType == Enums.EnumTabType.BUSINESSENUM.getKey()) {
            root.put("name", ResourceUtil.getStringByParams("metadata.manager.business", new Object[0]));
            wapperMapList.add(root);
            User user = AppContext.getCurrentUser();
            Long accountId = user.getLoginAccount();
            if (!user.isV5Member()) {
                accountId = OrgHelper.getVJoinAllowAccount();
            }
            wapperMapList.addAll(getOrgEnumTree(accountId, root, map, isBind));
        } else if (tabType == Enums.EnumTabType.BUSINESSIMAGEENUM.getKey()) {
            root.put("name", ResourceUtil.getStringByParams("metadata.manager.business.image", new Object [0]));
            wapperMapList.add(root);
            User user = AppContext.getCurrentUser();
            wapperMapList.addAll(this.getOrgEnumTree(user.getLoginAccount(), root, map, isBind));
        }
        return wapperMapList;
    }


    public Map<String, CtpEnumBean> getEnumMapByCategory(ModuleType category)
            throws BusinessException {
        Map<String, CtpEnumBean> map = new HashMap<String, CtpEnumBean>();
        Collection<CtpEnumBean> temp = getAllEnums().values();
        for (CtpEnumBean metadata : temp) {
            if (metadata.getCategory() == category.getKey()) {
                // Keys are enum names, so when two enums in a category share a name, only one of
                // them is kept.
                map.put(metadata.getEnumname(), metadata);
            }
        }
        return map;
    }

    public boolean checkItemValue(Long currentId, String itemValue,
                                  Long parentId, int parentType) throws BusinessException {
        boolean isExis = false;
        List<CtpEnumItem> list = null;
        if (parentType == Enums.EnumTreeNodeType.ENUMNODE.getKey()) {
            List<CtpEnumItem> newList = getEnum(parentId).getItems();
            if (newList != null) {
                list = new ArrayList<CtpEnumItem>();
                for (CtpEnumItem cei : newList) {
                    // Under an enum node, only top-level items (parentId 0) are checked for
                    // clashes. Under an item node, the items come from getEnumItemByRootId.
                    if (cei.getParentId() == 0) {
                        list.add(cei);
                    }
                }
            }
        } else {
            List<Long> ids = new ArrayList<Long>();
            ids.add(parentId);
            list = getEnumItemByRootId(ids);
        }
        for (int i = 0; (list != null) && (i < list.size()); i++) {
            // The item being edited is skipped so that it never clashes with its own value.
            if ((currentId != null) && (currentId.longValue() == list.get(i).getId().longValue()))
                continue;
            if (itemValue.equals(list.get(i).getEnumvalue())) {
                isExis = true;
                break;
            }
        }
        return isExis;
    }

    @Override
    public List<CtpEnumItem> getFirstLevelItemsByEmumId(Long id)
            throws BusinessException {
        List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
        List<CtpEnumItem> list = this.getEmumItemByEmumId(id);
        if (list != null) {
            for (CtpEnumItem cei : list) {
                // Both a null and a 0 parentId mark a top-level item. The result is sorted and is
                // empty rather than null when nothing is found.
                if ((cei.getParentId() == null) || (cei.getParentId() == 0)) {
                    newList.add(cei);
                }
            }
        }
        Collections.sort(newList, new EnumItemComparator());
        return newList;
    }

    public List<CtpEnumItem> getLastCtpEnumItem(Long id)
            throws BusinessException {
        List<CtpEnumItem> newList = new ArrayList<CtpEnumItem>();
        CtpEnumBean ceb = this.getEnum(id);
        // With no enum, or no items, isExistChildNode sees a null list, so every first-level item
        // is returned as a leaf.
        List<CtpEnumItem> list = (ceb == null) ? null : ceb.getItems();
        List<CtpEnumItem> firstList = this.getFirstLevelItemsByEmumId(id);
        this.getLastEnumItemOrder(list, firstList, newList);
        return newList;
    }

    /**
     * Emits only leaves, depth first, with each child list sorted by EnumItemComparator before
     * descending. For top-level A with children A2 and A1, and B with none, the result is A1, A2,
     * B. The parentId links must form a tree, since the recursion has no depth limit.
     */
    private void getLastEnumItemOrder(List<CtpEnumItem> list,
                                      List<CtpEnumItem> firstList, List<CtpEnumItem> returnList) {
        for (CtpEnumItem cei : firstList) {
            if (!this.isExistChildNode(cei, list)) {
                returnList.add(cei);
                continue;
            }
            List<CtpEnumItem> newFirst = new ArrayList<CtpEnumItem>();
            for (CtpEnumItem newCei : list) {
                if ((newCei.getParentId() != null)
                        && (newCei.getParentId().longValue() == cei.getId().longValue())) {
                    // Child items are cloned with CtpEnumUtil.cloneEnumItem and given getShowValue
                    // as their show value. The first-level items are passed on as received.
                    CtpEnumItem ctpEnumItem = CtpEnumUtil.cloneEnumItem(newCei);
                    if (ctpEnumItem != null) {
                        ctpEnumItem.setShowvalue(getShowValue(ctpEnumItem));
                    }
                    newFirst.add(ctpEnumItem);
                }
            }
            Collections.sort(newFirst, new EnumItemComparator());
            this.getLastEnumItemOrder(list, newFirst, returnList);
        }
    }

    /**
     * Collects items whose levelNum equals level, walking down from firstList depth first. Items
     * at other levels, or with null levelNum, are searched through but not added, so a branch that
     * ends above the wanted level adds nothing.
     */
    private void getLevelEnumItemOrder(List<CtpEnumItem> list,
                                       List<CtpEnumItem> firstList, List<CtpEnumItem> returnList,
                                       int level) {
        for (CtpEnumItem cei : firstList) {
            if ((cei.getLevelNum() != null) && (cei.getLevelNum() == level)) {
                returnList.add(cei);
                continue;
            }
            List<CtpEnumItem> newFirst = new ArrayList<CtpEnumItem>();
            for (CtpEnumItem newCei : list) {
                if ((newCei.getParentId() != null)
                        && (newCei.getParentId().longValue() == cei.getId().longValue())) {
                    CtpEnumItem ctpEnumItem = CtpEnumUtil.cloneEnumItem(newCei);
                    if (ctpEnumItem != null) {
                        ctpEnumItem.setShowvalue(getShowValue(ctpEnumItem));
                    }
                    newFirst.add(ctpEnumItem);
                }
            }
            Collections.sort(newFirst, new EnumItemComparator());
            this.getLevelEnumItemOrder(list, newFirst, returnList, level);
        }
    }

    private boolean isExistChildNode(CtpEnumItem cei, List<CtpEnumItem> list) {
        boolean isExist = false;
        if (null != list) {
            for (CtpEnumItem ctpEnumItem : list) {
                if ((ctpEnumItem.getParentId() != null)
                        && (ctpEnumItem.getParentId().longValue() == cei.getId()
                        .longValue())) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    @Override
    public CtpEnumBean getEnumByProCode(String proCode) {
        Collection<CtpEnumBean> temp = getAllEnums().values();
        for (CtpEnumBean metadata : temp) {
            // The first enum whose program code matches is returned, through
            // CtpEnumUtil.cloneEnumBean, with its name replaced by getEnumName. proCode must not
            // be null.
            if (proCode.equals(metadata.getProgramCode())) {
                CtpEnumBean result = CtpEnumUtil.cloneEnumBean(metadata);
                if (result != null) {
                    result.setEnumname(getEnumName(result));
                }
                return result;
            }
        }
        return null;
    }

    public CtpEnumItem getCtpEnumItem(Long id, int levelNum, String enumValue)
            throws BusinessException {
        CtpEnumItem returnValue = null;
        CtpEnumBean ceb = this.getEnum(id);
        if (ceb != null) {
            List<CtpEnumItem> list = ceb.getItems();
            if (list != null) {
                for (CtpEnumItem cei : list) {
                    if ((cei.getLevelNum() != null)
                            && (cei.getLevelNum() == levelNum)
                            && enumValue.equals(cei.getEnumvalue())) {
                        returnValue = cei;
                        break;
                    }
                    // An item with null levelNum counts as level 0, so a level-0 query still
                    // matches it by value. The first match in stored item order wins.
                    if ((cei.getLevelNum() != null)
                            || (levelNum != 0)
                            || !enumValue.equals(cei.getEnumvalue()))
                        continue;
                    returnValue = cei;
                    break;
                }
            }
        }
        return returnValue;
    }

    @Override
    public List<CtpEnumItem> getCtpEnumItem(Long enumId, int levelNum)
            throws BusinessException {
        List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
        CtpEnumBean ceb = this.getEnum(enumId);
        if (ceb != null) {
            List<CtpEnumItem> list = ceb.getItems();
            List<CtpEnumItem> firstList = this.getFirstLevelItemsByEmumId(enumId);
            // Level 0 returns the sorted top-level items without any tree walk.
            if (levelNum == 0)
                return firstList;
            int level = levelNum;
            this.getLevelEnumItemOrder(list, firstList, returnList, level);
        }
        return returnList;
    }

    public CtpEnumItem getEnumItem(EnumNameEnum metadataName, String value) {
        CtpEnumItem returnObj = null;
        List<CtpEnumItem> list = null;
        // Lookup errors are logged and turned into a null result, so callers cannot tell a failed
        // lookup from a missing value.
        try {
            list = this.getEnumItemByProCode(metadataName);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        if (null != list) {
            for (CtpEnumItem cei : list) {
                if (cei.getEnumvalue().equals(value)) {
                    returnObj = cei;
                    break;
                }
            }
        }
        return returnObj;
    }

    public String getEnumItemLabel(EnumNameEnum metadataName, String value) {
        CtpEnumItem cei = this.getEnumItem(metadataName, value);
        // Returns "" when the value is not an item of that enum.
        return cei == null ? "" : getShowValue(cei);
    }

    public void updateEnumItemRef(String codeId, String value)
            throws BusinessException {
        CtpEnumBean ceb = this.getEnumByProCode(codeId);
        List<CtpEnumItem> list = (ceb == null) ? null : ceb.getItems();
        if (null != list) {
            CtpEnumItem ctpEnumItem = null;
            for (CtpEnumItem cei : list) {
                if (value.equals(cei.getEnumvalue())) {
                    ctpEnumItem = cei;
                    break;
                }
            }
            // An unknown code or value does nothing and raises no error.
            if (ctpEnumItem != null) {
                this.updateEnumItemRef(ctpEnumItem.getId());
            }
        }
    }

    public boolean hasEnumChildren(Long enumId) throws BusinessException {
        boolean isHas = false;
        Map<Long, CtpEnumBean> allEnums = getAllEnums();
        for (CtpEnumBean metadata : allEnums.values()) {
            // The enum has children if any enum names it as parent, or if it holds at least one
            // item.
            if ((null != metadata.getParentId())
                    && (metadata.getParentId() == enumId.longValue())) {
                isHas = true;
                break;
            }
        }
        if (!isHas) {
            CtpEnumBean ceb = this.getEnum(enumId);
            if ((null != ceb) && (null != ceb.getItems())
                    && (ceb.getItems().size() > 0)) {
                isHas = true;
            }
        }
        return isHas;
    }

    public List<CtpEnumItem> getItemListByShowValue(String showValue)
            throws BusinessException {
        List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
        List<CtpEnumItem> allList = this.getAllEnumItem();
        CtpEnumItem addItem = null;
        for (CtpEnumItem cei : allList) {
            // This matches the stored showvalue as is, not the text from getShowValue.
            if ((cei != null) && cei.getShowvalue().equals(showValue)) {
                addItem = cei;
                returnList.add(addItem);
            }
        }
        return returnList;
    }

    /**
     * 获取单位监测枚举是否重名
     */
    public boolean isExistSameEnumName(CtpEnum ctpEnum) throws BusinessException {
        boolean isExistAllSame = false;
        CtpEnumBean ceb = CtpEnumUtil.transCtpEnumToBean(ctpEnum);
        List<CtpEnumBean> userEnums = this
                .getAllOrgCtpEnum(ctpEnum.getOrgAccountId());
        // Image enums are checked for name clashes only against the account's image enums. Other
        // enums are checked against all of the account's enums.
        if (isUserImageEnum(ceb)) {
            userEnums = this.getUserImageEnums(ctpEnum.getOrgAccountId());
        }
        if (userEnums != null) {
            for (CtpEnumBean ctenumBean : userEnums) {
                // Names must match exactly, case included.
                if (ctpEnum.getEnumname().equals(ctenumBean.getEnumname())) {
                    isExistAllSame = true;
                    break;
                }
            }
        }
        return isExistAllSame;
    }

    public String saveDataFromImportExcel(Long id, int parentType, Long fileId,
    		String repeat, boolean isPublicEnum, Long accountId, Integer enumType) {
        String message = "success";
        List<List<String>> excelList = null;
        try {
            File file = fileManager.getFile(fileId);
            excelList = fileToExcelManager.readExcel(file);
            // Two rows or fewer counts as no data to import.
            if ((excelList == null) || (excelList.size() <= 2)) {
                return ResourceUtil.getString("form.exportdata.null");
            } else {
                // 公共枚举
                if (isPublicEnum && (id == -1 && parentType == 0)) {
                    message = importExcelEnums(null, message, null, null, excelList,
                            repeat, enumType);
                } else if (id == -1 && parentType == 0 && accountId != 0L) {
                    // 单位监测枚举
                    message = importExcelEnums(accountId, message, null, null, excelList,
                            repeat, enumType);
                } else if (parentType == Enums.EnumTreeNodeType.CATEGORYNODE.getKey()) {
                    // 公共枚举分类
                    CtpEnumBean enumBean = this.getEnum(id);
                    // The owning account comes from the stored enum, replacing the accountId
                    // argument.
                    accountId = enumBean.getOrgAccountId();
                    message = importExcelEnums(accountId, message, enumBean.getId(), null, excelList,
                            repeat, enumType);
                } else if (parentType == Enums.EnumTreeNodeType.ENUMNODE.getKey()) {
                    // 公共枚举、单位监测枚举
                    CtpEnumBean enumBean = this.getEnum(id);
                    accountId = enumBean.getOrgAccountId();
                    message = importExcelEnums(accountId, message, null, enumBean.getId(),
                            excelList, repeat, enumType);
                } else if (parentType == Enums.EnumTreeNodeType.ENUMITEMNODE.getKey()) {
                    // 枚举项
                    CtpEnumItem item = this.getEnumItem(id);
                    // Items are imported under this item, in its enum and its account, whatever
                    // accountId was passed.
                    accountId = item.getOrgAccountId();
                    Long enumId = item.getRefEnumid();
                    Long parentId = item.getId();
                    message = importExcelItems(accountId, enumId, parentId, message, excelList,
                            repeat);
                }
            }
        } catch (Exception e) {
            log.error("导入枚举异常：", e);
            String error = ResourceUtil
                    .getString("form.masterdatalist.inportexcelerror");
            if (Strings.isNotBlank(e.getMessage())) {
				// Only the text between the first and second colon is kept. A message "a:b:c" adds
				// ":b" to the error, while a message with no colon adds nothing.
				String[] msg = e.getMessage().split(":");
				if (msg.length > 1) {
					error = error + ":" + msg[1];
				}
			}
            return error;
        }
        log.info("多级枚举导入信息:" + message);
        return message;
    }
}
