package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.portal.util.Constants;

import java.util.List;
import java.util.Map;

/**
 * 栏目的注册表：程序中定义的全部栏目（BaseSection 的 Spring Bean），按栏目 id 查找，按空间类型列出可用的栏目。
 */
public interface SectionRegisterManager {

    /**
     * 收集程序中定义的全部栏目
     */
    void init();

    /**
     * 按栏目 id 取栏目，没有时为 null
     */
    BaseSection getSection(String sectionId);

    /**
     * 空间类型下可用的栏目，按栏目的合并显示类型（getSectionTypes）分组，每项为 {栏目 id, 栏目名}
     */
    Map<String, List<String[]>> getSections(Constants.SpaceType spaceType);

    /**
     * 空间类型下可用的栏目，每项为 {栏目 id, 栏目名}
     */
    List<String[]> getSpaceTypeOfSections(Constants.SpaceType spaceType);
}
