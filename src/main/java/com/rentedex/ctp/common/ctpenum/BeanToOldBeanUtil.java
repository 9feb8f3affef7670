/*
 * Converts enumeration metadata from the new bean model into the old CtpEnum and CtpEnumItem
 * objects, field by field. The list methods only loop over their input and call the single-object
 * converters. transToOldEnum also converts its nested items through transToOldEnumItem. Both
 * converters derive the isRef flag from ifuse in the same way.
 */
package com.rentedex.ctp.common.ctpenum;

import com.rentedex.ctp.common.po.ctpenum.CtpEnum;
import com.rentedex.ctp.common.po.ctpenum.CtpEnumItem;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 新枚举对象转换为老枚举对象
 */
public class BeanToOldBeanUtil {
    /**
     * 转换全部的枚举类
     *
     * @param newEnums
     * @return 老的枚举集合
     */
    public static List<CtpEnum> transAllEnum(List<CtpEnumBean> newEnums){
        List<CtpEnum> returnList = new ArrayList<CtpEnum>();
        // A null list throws NullPointerException here, while an empty list gives an empty result.
        for(CtpEnumBean ceb : newEnums){
            returnList.add(transToOldEnum(ceb));
        }
        return returnList;
    }

    /**
     * 转换全部的枚举项
     *
     * @param items
     * @return 老的枚举项
     */
    public static List<CtpEnumItem> transAllEnumItem(List<com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem> items){
        List<CtpEnumItem> returnList = new ArrayList<CtpEnumItem>();
        for(com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem cei : items){
            returnList.add(transToOldEnumItem(cei));
        }
        return returnList;
    }

    /**
     * 转换枚举类
     */
    public static CtpEnum transToOldEnum(CtpEnumBean newEnum){
        CtpEnum oldEnum = new CtpEnum();
        oldEnum.setCategory(newEnum.getCategory());
        // The old name field takes the program code, not the display name, which goes to label.
        oldEnum.setName(newEnum.getProgramCode());
        oldEnum.setCanEdit(newEnum.isEdit());
        oldEnum.setDescription(newEnum.getDescription());
        oldEnum.setId(newEnum.getId());
        oldEnum.setIfuse(newEnum.getIfuse());
        oldEnum.setLabel(newEnum.getEnumname());
        // Converted enums are never marked as extended.
        oldEnum.setExtend(false);
        oldEnum.setSort(newEnum.getSortnumber());

        // Any case of "y" (for example "Y") gives 0, the value Constants names as referenced. Null
        // or any other value gives 1.
        if(newEnum.getIfuse() != null && "y".equals(String.valueOf(newEnum.getIfuse()).toLowerCase())){
            oldEnum.setIsRef(0);
        }else{
            oldEnum.setIsRef(1);
        }
        oldEnum.setCanEdit(newEnum.isEdit());
        oldEnum.setType(newEnum.getEnumtype());
        oldEnum.setIfuse(newEnum.getIfuse());
        oldEnum.setRule(newEnum.getRuleCtp());
        oldEnum.setState(newEnum.getEnumstate());
        oldEnum.setIsI18n(newEnum.getI18n());
        oldEnum.setParentid(newEnum.getParentId());
        oldEnum.setOrg_account_id(newEnum.getOrgAccountId());
        oldEnum.setMaxDepth(newEnum.getMaxDepth());
        // When the new enum has no item list, the old enum's items are left unset. An empty list
        // becomes an empty old list.
        if(newEnum.getItems() != null){
            List<CtpEnumItem> list = new ArrayList<CtpEnumItem>();
            for(com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem item : newEnum.getItems()){
                CtpEnumItem newItem = transToOldEnumItem(item);
                list.add(newItem);
            }
            oldEnum.setItems(list);
        }
        return oldEnum;
    }

    /**
     * 转换枚举项
     */
    public static CtpEnumItem transToOldEnumItem(com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem newEnumItem){
        CtpEnumItem oldEnumItem = new CtpEnumItem();
        oldEnumItem.setDescription(newEnumItem.getDescription());
        // Name is the text form of the owning enum id, which is also copied to metadataId below.
        oldEnumItem.setName(String.valueOf(newEnumItem.getRefEnumid()));
        oldEnumItem.setLabel(newEnumItem.getShowvalue());
        oldEnumItem.setValue(newEnumItem.getEnumvalue());
        // Sort keeps at most four characters of text: 123 stays 123, while 12345 or a null sort
        // number both become 9999, which places the item after the others.
        if(newEnumItem.getSortnumber() == null || newEnumItem.getSortnumber().toString().length() > 4){
            oldEnumItem.setSort(9999);
        }else{
            oldEnumItem.setSort(Integer.parseInt(newEnumItem.getSortnumber().toString()));
        }
        if(newEnumItem.getIfuse() != null && "y".equals(String.valueOf(newEnumItem.getIfuse()).toLowerCase())){
            oldEnumItem.setIsRef(0);
        }else{
            oldEnumItem.setIsRef(1);
        }
        oldEnumItem.setState(newEnumItem.getState());
        oldEnumItem.setOutputSwitch(newEnumItem.getOutputSwitch());
        oldEnumItem.setParentId(newEnumItem.getParentId());
        oldEnumItem.setMetadataId(newEnumItem.getRefEnumid());
        oldEnumItem.setOrgAccountId(newEnumItem.getOrgAccountId());
        oldEnumItem.setI18n(newEnumItem.getI18n());
        return oldEnumItem;
    }
}
