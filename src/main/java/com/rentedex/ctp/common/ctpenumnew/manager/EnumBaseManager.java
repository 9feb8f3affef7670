/*
 * Adds four Long-keyed lookups of enums and enum items to EnumNotUsedManager, so implementers must
 * also supply every method of that interface and of EnumDeprecatedManager.
 */
package com.rentedex.ctp.common.ctpenumnew.manager;

import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;

import java.util.List;

public interface EnumBaseManager extends EnumNotUsedManager{
    List<CtpEnumItem> getItemListByParentId(Long parentId);
    
    List<CtpEnumItem> getItemListByEnumId(Long type);
    
    List<CtpEnumBean> getEnumListByParentId(Long id);
    
    List<CtpEnumItem> getAllItemListByEnumId(Long enumId);
    
}
