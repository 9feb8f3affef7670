package com.rentedex.ctp.portal.section;

import java.util.List;

// generated-skeleton
public interface SectionRegisterManager {

    void init();

    BaseSection getSection(String arg0);

    Object getSections(Object arg0);

    List<String[]> getSpaceTypeOfSections(Object arg0);

}
