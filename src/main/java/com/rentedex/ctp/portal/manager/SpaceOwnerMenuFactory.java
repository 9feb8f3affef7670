package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * 空间所有者（管理员）菜单的来源：从 Spring 容器取全部 SpaceOwnerMenuSelector，按空间类型挑选，按排序号排列。
 */
public class SpaceOwnerMenuFactory {

    /**
     * 声明了这种空间类型的菜单来源，按 getSortId 升序（没有排序号的在后）。
     */
    public ArrayList<SpaceOwnerMenuSelector> getSelectorsBySpaceType(String spaceType) {
        ArrayList<SpaceOwnerMenuSelector> result = new ArrayList<SpaceOwnerMenuSelector>();
        Map<String, SpaceOwnerMenuSelector> beans = AppContext.getBeansOfType(SpaceOwnerMenuSelector.class);
        if (beans == null) {
            return result;
        }
        for (SpaceOwnerMenuSelector s : beans.values()) {
            String[] types = s.getSpaceType();
            if (types != null && Arrays.asList(types).contains(spaceType)) {
                result.add(s);
            }
        }
        result.sort((a, b) -> Integer.compare(a.getSortId() == null ? Integer.MAX_VALUE : a.getSortId(),
                b.getSortId() == null ? Integer.MAX_VALUE : b.getSortId()));
        return result;
    }
}
