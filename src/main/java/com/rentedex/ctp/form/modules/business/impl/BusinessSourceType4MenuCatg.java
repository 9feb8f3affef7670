/*
 * Builds a fixed two-level tree of menu categories, with one root entry and fifteen numbered child
 * entries. Every label comes from resource keys. The user, the search conditions and isAll play no
 * part in the result.
 */
package com.rentedex.ctp.form.modules.business.impl;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.modules.business.BusinessSourceType;
import com.rentedex.ctp.form.modules.business.FormAppBO;
import com.rentedex.ctp.form.util.Enums;

import java.util.ArrayList;
import java.util.List;

public class BusinessSourceType4MenuCatg extends BusinessSourceType {
    @Override
    public String getId() {
        return "secondMenuCatg";
    }
    
    @Override
    public String getName() {
        return ResourceUtil.getString("form.bizconfig.link.label.menucategory");
    }
    
    @Override
    public String getSupportedTypeCode() {
        return "15";
    }
    
    @Override
    public String getIcon() {
        return "common_second_5.png";
    }
   
    @Override
    public boolean isSupportedExport() {
        return true;
    }
    
    @Override
    public List<FormAppBO> getFormAppBOList(User user,
            String conditionType, String conditionValue, boolean isAll)
            throws BusinessException {
        List<FormAppBO> allList = new ArrayList<FormAppBO>();
        FormAppBO baseBo = new FormAppBO();
        baseBo.setCategoryId("0");
        baseBo.setFormAppmainId(0L);
        // The root must get its generated id before the loop, because each child stores that id as
        // its category to link under it.
        baseBo.setNewId();
        baseBo.setName(ResourceUtil.getString("bizconfig.business.menu.catg"));
        baseBo.setSourceType(Enums.SourceType.SOURCE_TYPE_ROOT.getKey());
        allList.add(baseBo);
        // i runs from 1 to 15, so there are fifteen children and 16 entries in all. For example, i
        // = 3 gives source value 3 and the name key "bizconfig.business.menu.catg.catg3".
        for (int i = 1; i < 16; i++) {
            FormAppBO board = new FormAppBO();
            board.setCategoryId(baseBo.getId());
            board.setFormAppmainId(0L);
            board.setNewId();
            board.setSourceValue((long)i);
            board.setName(ResourceUtil.getString("bizconfig.business.menu.catg.catg"+i));
            board.setSourceType(Enums.SourceType.SOURCE_TYPE_CATG.getKey());
            allList.add(board);
        }
        return allList;
    }

}
