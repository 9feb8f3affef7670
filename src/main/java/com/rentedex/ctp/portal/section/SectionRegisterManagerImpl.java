package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.portal.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 栏目注册表的实现：init 时从 Spring 容器收集全部 BaseSection，按 getId 建索引，按排序号排列。
 */
public class SectionRegisterManagerImpl implements SectionRegisterManager {

    private final Map<String, BaseSection> sections = new LinkedHashMap<String, BaseSection>();

    @Override
    public synchronized void init() {
        sections.clear();
        List<BaseSection> all = new ArrayList<BaseSection>(AppContext.getBeansOfType(BaseSection.class).values());
        all.sort((a, b) -> Integer.compare(a.getSortId() == null ? Integer.MAX_VALUE : a.getSortId(),
                b.getSortId() == null ? Integer.MAX_VALUE : b.getSortId()));
        for (BaseSection s : all) {
            if (s.getId() != null) {
                sections.put(s.getId(), s);
            }
        }
    }

    @Override
    public BaseSection getSection(String sectionId) {
        return sectionId == null ? null : sections.get(sectionId);
    }

    @Override
    public Map<String, List<String[]>> getSections(Constants.SpaceType spaceType) {
        Map<String, List<String[]>> result = new LinkedHashMap<String, List<String[]>>();
        for (BaseSection s : allowedSections(spaceType)) {
            String[] types = s.getSectionTypes();
            if (types == null) {
                continue;
            }
            for (String type : types) {
                List<String[]> list = result.get(type);
                if (list == null) {
                    list = new ArrayList<String[]>();
                    result.put(type, list);
                }
                list.add(new String[] { s.getId(), nameOf(s) });
            }
        }
        return result;
    }

    @Override
    public List<String[]> getSpaceTypeOfSections(Constants.SpaceType spaceType) {
        List<String[]> result = new ArrayList<String[]>();
        for (BaseSection s : allowedSections(spaceType)) {
            result.add(new String[] { s.getId(), nameOf(s) });
        }
        return result;
    }

    /**
     * 可用（isAllowUsed）且可放在这种空间的栏目；没有声明空间类型的栏目可放在任何空间。
     */
    private List<BaseSection> allowedSections(Constants.SpaceType spaceType) {
        List<BaseSection> result = new ArrayList<BaseSection>();
        for (BaseSection s : sections.values()) {
            if (!s.isAllowUsed()) {
                continue;
            }
            String[] spaceTypes = s.getSpaceTypes();
            if (spaceType == null || spaceTypes == null || Arrays.asList(spaceTypes).contains(spaceType.name())) {
                result.add(s);
            }
        }
        return result;
    }

    private static String nameOf(BaseSection s) {
        String name = s.getBaseName(new HashMap<String, String>());
        return name == null ? s.getId() : name;
    }
}
