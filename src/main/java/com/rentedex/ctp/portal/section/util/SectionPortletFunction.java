package com.rentedex.ctp.portal.section.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.portal.section.BaseSection;
import com.rentedex.ctp.portal.section.SectionRegisterManager;
import com.rentedex.ctp.portal.util.PortletPropertyContants.PropertyName;

import java.util.Map;

/**
 * 门户应用（portlet）层面的栏目检查。
 */
public class SectionPortletFunction {

    /**
     * 门户应用中的栏目（属性 sections，逗号分隔的栏目 id，第 i 个栏目的属性键带后缀 :i）是否至少有一个当前用户可用；
     * 没有栏目的门户应用可用。
     */
    public static boolean isAllowedUserUsed(Map<String, String> portletProps) {
        if (portletProps == null) {
            return false;
        }
        String sections = portletProps.get(PropertyName.sections.name());
        if (sections == null || sections.trim().isEmpty()) {
            return true;
        }
        SectionRegisterManager registry = (SectionRegisterManager) AppContext.getBean("sectionRegisterManager");
        String[] ids = sections.split(",");
        for (int i = 0; i < ids.length; i++) {
            BaseSection section = registry.getSection(ids[i].trim());
            if (section != null && section.isAllowUserUsed(SectionUtils.getFragmentProp(portletProps, String.valueOf(i)))) {
                return true;
            }
        }
        return false;
    }
}
