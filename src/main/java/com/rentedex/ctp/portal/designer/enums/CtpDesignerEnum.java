package com.rentedex.ctp.portal.designer.enums;

/**
 * Holder for designer enums. It contains only the nested layoutType.
 */
public class CtpDesignerEnum {

    // 首页 ：index ，空间布局：space ，登录页 ：login
    public static enum layoutType {
        /**
         * The constants are lowercase, so name() and valueOf() use these exact spellings.
         */
        index, space, login
    }

}
