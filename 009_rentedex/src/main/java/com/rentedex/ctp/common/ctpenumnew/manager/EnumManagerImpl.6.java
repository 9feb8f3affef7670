package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.ctpenumnew.Enums;
import com.rentedex.ctp.common.ctpenumnew.dao.EnumDAO;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;

import www.seeyon.com.utils.StringUtil;

@ProcessInDataSource(name = DataSourceName.BASE)
public class EnumManagerImpl implements EnumManager {

    private static final Log log = CtpLogFactory.getLog(EnumManagerImpl.class);
    private EnumDAO newEnumDAO;

    /**
     * Imports rows under a given category and enum, or creates them from the sheet when categroyId
     * or enumId is null. Returns "success" or the first row's error message, and stops at the
     * first failure.
     */
    private String importExcelEnums(Long accountId, String message, Long categroyId, Long enumId, List<List<String>> excelList, String repeat, Integer enumType)
            throws BusinessException {
        Long cid = null;
        Long eid = null;
        // Rows 0 and 1 are skipped. Reported row numbers are i + 1, so the first data row is
        // reported as row 3.
        for (int i = 2; i < excelList.size() && "success".equals(message); i++) {
            List<String> tmpDataList = excelList.get(i);
            // Column layout: 0 category name, 1 category sort, 2 enum name, 3 enum sort, 4 item
            // name, 5 item value, 6 item sort. Short rows read missing cells as "".
            String categroyName = tmpDataList.size() > 0 ? tmpDataList.get(0) : "";
            String categroySortNum = tmpDataList.size() >= 2 ? tmpDataList.get(1) : "";
            String enumName = tmpDataList.size() >= 3 ? tmpDataList.get(2) : "";
            String enumSortNum = tmpDataList.size() >= 4 ? tmpDataList.get(3) : "";
            String itemName = tmpDataList.size() >= 5 ? tmpDataList.get(4) : "";
            String itemValue = tmpDataList.size() >= 6 ? tmpDataList.get(5) : "";
            String itemSortNum = tmpDataList.size() >= 7 ? tmpDataList.get(6) : "";
            // 跳过空行
            if (!Strings.isBlank(categroyName) || !Strings.isBlank(categroySortNum) || !Strings.isBlank(enumName) || !Strings.isBlank(enumSortNum) || !Strings.isBlank(itemName) || !Strings.isBlank(itemValue) || !Strings.isBlank(itemSortNum)) {

                // A failed check ends the whole import with that row's message. Rows already saved
                // stay saved.
                CheckBean checkBean = checkEnumItemExcel(i, categroyId, enumId, categroyName, categroySortNum, enumName, enumSortNum, itemName, itemValue, itemSortNum);
                if (!checkBean.falg) {
                    message = checkBean.message;
                    return message;
                }

                // 没有分类 所有都有
                if (categroyId == null) {
                    // Resolved again for every row. A blank category name yields 0, so the enum is
                    // created with parent 0.
                    cid = checkAndSaveCtpEnum(true, categroyName, categroySortNum, 0L, accountId, repeat, enumType);
                }

                // 分类数据有 枚举数据没有
                if (enumId == null) {
                    if (null != categroyId) {
                        cid = categroyId;
                    }
                    // When the caller fixed the category, every enum hangs under categroyId.
                    // Otherwise it hangs under this row's category.
                    eid = checkAndSaveCtpEnum(false, enumName, enumSortNum, cid, accountId, repeat, enumType);
                }

                // 枚举有 枚举项目有
                if (Strings.isNotBlank(itemName)) {
                    // "==" separates a path of levels. For "A==B", A is saved at level 0 and B at
                    // level 1 under A.
                    String[] items = itemName.split("==");
                    CtpEnumItem item = null;
                    // Each row starts its item path at parent 0.
                    Long pid = 0L;

                    if (null != enumId) {
                        eid = enumId;
                    }

                    for (int t = 1; t <= items.length; t++) {
                        String _name = items[t - 1];
                        if (Strings.isNotBlank(_name)) {
                            List<CtpEnumItem> Listitem = getEnumItemByName(_name, eid, pid, "",accountId);
                            if (Listitem.size() > 0) {
                                item = Listitem.get(0);
                                // A match found under pid has pid as its parent, so pid stays at
                                // the same level here.
                                pid = item.getParentId();
                            } else {
                                item = null;
                            }
                            // 保存或更新枚举项
                            message = checkAndSaveCtpEnumItem(item, _name, eid, t - 1, pid, itemValue, itemSortNum, accountId, repeat);
                            if (!"success".equals(message)) {
                                message = ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + message;
                                break;
                            }
                            // 枚举项保存，查询枚举项
                            Listitem = getEnumItemByName(_name, eid, pid, "",accountId);
                            if (null != Listitem && Listitem.size() > 0) {
                                item = Listitem.get(0);
                                pid = item.getId();
                            }
                        }
                    }
                }
            }
        }
        return message;
    }

    /**
     * Imports only item columns 4 to 6 into an existing enum, starting each row under parentId.
     * Blank rows pass the check and then save nothing.
     */
    private String importExcelItems(Long accountId, Long enumId, Long parentId, String message, List<List<String>> excelList,String repeat) {
        for (int j = 2; j < excelList.size() && "success".equals(message); j++) {

            List<String> tmpDataList = excelList.get(j);
            String itemName = tmpDataList.size() >= 5 ? tmpDataList.get(4) : "";
            String itemValue = tmpDataList.size() >= 6 ? tmpDataList.get(5) : "";
            String itemSortNum = tmpDataList.size() >= 7 ? tmpDataList.get(6) : "";

            // 校验导入行
            CheckBean checkBean = checkEnumItemExcel(j, null, enumId, "", "", "", "", itemName, itemValue, itemSortNum);
            if (!checkBean.falg) {
                message = checkBean.message;
                break;
            }

            String[] items = itemName.split("==");
            CtpEnumItem item = null;
            // Remembers the starting parent, so every row's path begins at the same node.
            Long originalPid=parentId;

            try {
                for (int t = 1; t <= items.length; t++) {
                    String _name = items[t - 1];
                    if (Strings.isNotBlank(_name)) {
                        List<CtpEnumItem> lItem = getEnumItemByName(_name, enumId, parentId, "",accountId);
                        if (null != lItem && lItem.size() > 0) {
                            item = lItem.get(0);
                        }

                        // item is either a name match at this level or null, which makes
                        // checkAndSaveCtpEnumItem create it.
                        message = checkAndSaveCtpEnumItem(item, _name, enumId, t - 1, parentId, itemValue, itemSortNum, accountId,repeat);
                        if (!"success".equals(message)) {
                            message = ResourceUtil.getString("enum.import.the") + (j + 1) + ResourceUtil.getString("enum.import.row") + message;
                            break;
                        }
                        if(t==items.length){
                            // After the last segment, reset the parent so the next row's path
                            // starts from the original node again.
                            parentId=originalPid;
                        }else {
                            // 枚举项保存 or 有
                            List<CtpEnumItem> listItem = getEnumItemByName(_name, enumId, parentId, "",accountId);
                            if (null != listItem && listItem.size() > 0) {
                                item = listItem.get(0);
                                parentId = item.getId();
                                // Cleared so a stale match is not carried into the next level's
                                // save.
                                item = null;
                            }
                        }
                    }
                }
            } catch (BusinessException e) {
                // A BusinessException is only logged. message keeps its last value and the loop
                // goes on with the next row.
                log.error("导入枚举报错" + e.getMessage());
            }

        }
        return message;
    }

    /**
     * Returns the id of the existing or new category or enum. A category with a blank name returns
     * 0 without saving anything.
     */
    private Long checkAndSaveCtpEnum(boolean isCategroy, String name, String enumSortNum, Long parentId, Long accountId, String repeat, Integer enumType)
            throws BusinessException {
        if (isCategroy) {

            if (StringUtils.isNotBlank(name)) {
                int category = ModuleType.global.getKey();
                // Business enum categories are stored with category -3. All others use the global
                // module key.
                if (Enums.EnumTabType.BUSINESSENUM.getKey() == enumType) {
                    category = -3;
                }

                List<CtpEnumBean> ctpEnumBeans = newEnumDAO.findEnumCategorys(name, accountId, category);
                // 3 is the enumType used for categories.
                return saveCtpEnum(name, 3, category, enumSortNum, parentId, accountId, ctpEnumBeans,repeat);
            }
            return 0l;
        } else {
            Map<String, Object> param = new HashMap<String, Object>(5);
            int realEnumType = 0;
            // Business enums are stored with enumType 7. All others use 0.
            if (Enums.EnumTabType.BUSINESSENUM.getKey() == enumType) {
                realEnumType = 7;
            }
            param.put("enumType", realEnumType);
            param.put("enumName", name);
            param.put("parentId", parentId);
            param.put("accountId", accountId);
            List<CtpEnumBean> ctpEnumBeans = findEnumList(param);
            return saveCtpEnum(name, realEnumType, ModuleType.global.getKey(), enumSortNum, parentId, accountId, ctpEnumBeans,repeat);
        }
    }

    /**
     * Reuses the first match from ctpEnumBeans instead of inserting a duplicate. enumSortNum must
     * parse as an int, or Integer.valueOf throws NumberFormatException.
     */
    private Long saveCtpEnum(String name, Integer enumType, Integer category, String enumSortNum, Long parentId, Long accountId,
            List<CtpEnumBean> ctpEnumBeans,String repeat) throws BusinessException {
        if (ctpEnumBeans.size() > 0) {
                CtpEnum eunm = ctpEnumBeans.get(0);
                // With repeat "1", an existing entry only gets its sort number updated. Otherwise
                // it is left unchanged.
                if("1".equals(repeat)) {
                    eunm.setSortnumber(Integer.valueOf(enumSortNum));
                    saveEnum(eunm);
                }
            return eunm.getId();// 已经存在
        } else {
            // 数据库不存在，插入数据
            CtpEnum ce = new CtpEnum();
            ce.setId(UUIDLong.longUUID());
            ce.setEnumname(name);
            ce.setSortnumber(Integer.valueOf(enumSortNum));
            ce.setParentId(parentId);
            ce.setOrgAccountId(accountId);
            ce.setCanEdit(true);
            ce.setEnumtype(enumType);
            ce.setCategory(category);
            ce.setEnumstate(1);
            ce.setEdit(true);
            saveEnum(ce);
            return ce.getId();
        }
    }

    /**
     * 保存或者更新CtpEnumItem
     */
    private String checkAndSaveCtpEnumItem(CtpEnumItem it, String name, Long enumId, Integer levelNum, Long parentId, String value, String sortNum, Long accountId, String repeat)
            throws BusinessException {
        boolean isRepeat = false;
        String message = "success";
        // Looks up siblings by value rather than name: same enum, same parent, same value.
        List<CtpEnumItem> listEnum = getEnumItemByName(null, enumId, parentId, value,accountId);
        if(listEnum.size()>0){
            isRepeat=true;
        }
        // A name match is never rejected as a duplicate. It is updated only when repeat is "1",
        // and "success" is returned either way.
        if (it != null) {
            if("1".equals(repeat)) {
                it.setSortnumber(Long.valueOf(sortNum));
                it.setShowvalue(name);
                saveImportEnumItem(it);
            }
        }else if(!isRepeat){
            // Below the root, the level comes from the stored parent plus 1, so the passed
            // levelNum only applies at parent 0.
            if (parentId != 0) {
                CtpEnumItem parentItem = getEnumItem(parentId);
                levelNum = parentItem.getLevelNum() + 1;
            }
            CtpEnumItem item = new CtpEnumItem();
            item.setNewId();
            item.setShowvalue(name);
            item.setLevelNum(levelNum);
            item.setParentId(parentId);
            item.setSortnumber(Long.valueOf(sortNum));
            item.setEnumvalue(value);
            item.setOrgAccountId(accountId);
            item.setState(1);
            // New items start out unused ("N").
            item.setIfuse("N");
            item.setOutputSwitch(1);
            item.setRefEnumid(enumId);
            item.setRootId(0l);
            saveImportEnumItem(item);
        } else {
            message = ResourceUtil.getString("enum.import.six.repeated");
        }
        return message;
    }

    /**
     * 判断导入字段是否合法
     */
    private CheckBean checkEnumItemExcel(int i, Long cid, Long eid, String categroyName, String categroySortNum, String enumName, String enumSortNum, String itemName,
            String itemValue, String itemSortNum) {
        // CheckBean starts as passed with "success", so a row that clears every check returns the
        // value the import loops test for.
        CheckBean checkBean = new CheckBean();

        // 分类名称长度验证
        if (null == eid && StringUtils.isNotBlank(categroyName) && categroyName.length() > 85) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.categroy.name.faild"));
            return checkBean;

        }

        // 分类顺序长度验证
        if (null == eid && StringUtils.isNotBlank(categroyName) && StringUtils.isNotBlank(categroySortNum)) {
            if (!StringUtil.isInteger(categroySortNum)) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.categroy.sort.integer"));
                return checkBean;
            }
            // Category sort must lie in -99999999..99999999. Both limits fit in an int, so
            // parseInt accepts any in-range value.
            if (Integer.parseInt(categroySortNum) > 99999999) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.categroy.sort.99999999"));
                return checkBean;
            }
            if (Integer.parseInt(categroySortNum) < -99999999) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.categroy.sort.-99999999"));
                return checkBean;
            }
        }

        // 枚举分类顺序号不能为空
        if (null == cid && null == eid && Strings.isNotBlank(categroyName) && Strings.isBlank(categroySortNum)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.categroy.sort.empty"));
            return checkBean;
        }

        // 枚举名称不能为空
        if (null == cid && null == eid && StringUtils.isBlank(enumName)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.showName.empty"));
            return checkBean;
        }

        // 枚举名称不能为空
        if (null != cid && null == eid && StringUtils.isBlank(enumName)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.showName.empty"));
            return checkBean;
        }

        // 枚举顺序号不能为空
        if (null == cid && null == eid && StringUtils.isBlank(enumSortNum)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.sortNum.empty"));
            return checkBean;
        }

        // 枚举顺序号不能为空
        if (null != cid && null == eid && StringUtils.isBlank(enumSortNum)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.sortNum.empty"));
            return checkBean;
        }

        // 枚举长度验证
        if (null == eid && StringUtils.isNotBlank(enumName) && enumName.length() > 85) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.showName.faild"));
            return checkBean;
        }

        // 枚举顺序号须为整数且在范围内
        if (null == eid || null != cid && StringUtils.isNotBlank(enumSortNum)) {
            if (!StringUtil.isInteger(enumSortNum)) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.sort.integer"));
                return checkBean;
            }
            if (Integer.parseInt(enumSortNum) > 99999999) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.sort.99999999"));
                return checkBean;
            }
            if (Integer.parseInt(enumSortNum) < -99999999) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.sort.-99999999"));
                return checkBean;
            }
        }

        // 枚举值、枚举值编码、枚举值顺序号都为空 则 校验通过
        if (null != eid && StringUtils.isBlank(itemValue) && Strings.isBlank(itemName) && Strings.isBlank(itemSortNum)) {
            checkBean.setFalg(true);
            return checkBean;
        }

        // 枚举值为空 错误
        if (null != eid && StringUtils.isBlank(itemName)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.showName.empty"));
            return checkBean;
        }

        // 枚举值编码为空 错误
        if (null != eid && StringUtils.isBlank(itemValue)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.empty"));
            return checkBean;
        }

        // 枚举值顺序号不能为空
        if (null != eid && StringUtils.isBlank(itemSortNum)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.sort.empty"));
            return checkBean;
        }

        // 枚举值长度验证
        String[] itemNames = itemName.split("==");
        // The 85-character limit applies to each "==" segment, not to the whole cell.
        for (String name : itemNames) {
            if (StringUtils.isNotBlank(name) && name.length() > 85) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.faild"));
                break;
            }
        }

        // 判断枚举值编码是否是数字
        if (Strings.isNotBlank(itemName) && StringUtils.isNotBlank(itemValue) && !StringUtil.isInteger(itemValue)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.integer"));
            return checkBean;
        }

        // 枚举值为空，枚举值编码不为空 错误
        if (Strings.isBlank(itemName) && Strings.isNotBlank(itemValue)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.showName.empty"));
            return checkBean;
        }

        // 枚举值不为空，枚举值编码为空 错误
        if (Strings.isNotBlank(itemName) && Strings.isBlank(itemValue)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.empty"));
            return checkBean;
        }

        // 枚举值编码长度错误
        if (itemValue!=null&&itemValue.length() > 15) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.15"));
            return checkBean;
        }

        // 枚举值、枚举值编码都不为空 则 枚举值顺序号不能为空
        if (Strings.isNotBlank(itemName) && Strings.isNotBlank(itemValue) && StringUtils.isBlank(itemSortNum)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.sort.empty"));
            return checkBean;
        }
        // 枚举值顺序号只能是整数，范围在-9999到9999之间
        if (Strings.isNotBlank(itemName) && Strings.isNotBlank(itemValue) && StringUtils.isNotBlank(itemSortNum)) {
            if (!StringUtil.isInteger(itemSortNum)) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.sort.integer"));
                return checkBean;
            }
            if (Integer.parseInt(itemSortNum) > 9999) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.sort.big"));
                return checkBean;
            }

            if (Integer.parseInt(itemSortNum) < -9999) {
                checkBean.setFalg(false);
                checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.sort.small"));
                return checkBean;
            }
        }

        // 到这里都都不为空 前面应该拦截住
        if (Strings.isNotBlank(itemName) && Strings.isNotBlank(itemValue) && Strings.isBlank(itemSortNum)) {
            checkBean.setFalg(false);
            checkBean.setMessage(ResourceUtil.getString("enum.import.the") + (i + 1) + ResourceUtil.getString("enum.import.row") + ResourceUtil.getString("enum.import.enum.value.sort.empty"));
            return checkBean;
        }
        return checkBean;
    }

    /**
     * Result of a row check. falg is the pass flag, and message holds the row-numbered error text.
     */
    private class CheckBean {
        private boolean falg = true;
        private String message = "success";

        public boolean isFalg() {
            return falg;
        }

        public void setFalg(boolean falg) {
            this.falg = falg;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
