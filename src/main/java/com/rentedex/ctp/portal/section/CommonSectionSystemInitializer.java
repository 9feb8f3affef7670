/*
 * Startup hook that forwards initialize to the injected MyTempleteSection, which must be set first
 * or initialize throws NullPointerException. destroy does nothing.
 */
package com.rentedex.ctp.portal.section;

import com.rentedex.ctp.common.SystemInitializer;

public class CommonSectionSystemInitializer implements SystemInitializer {

    private MyTempleteSection templeteSection;
    
    /**
     * [协同-模板]板块
     */
    public MyTempleteSection getTempleteSection() {
        return templeteSection;
    }

    public void setTempleteSection(MyTempleteSection templeteSection) {
        this.templeteSection = templeteSection;
    }

    public void initialize() {
        templeteSection.initialize();
    }

    public void destroy() {
    }
}
