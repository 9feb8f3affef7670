package com.rentedex.ctp.portal.section.templete;

/**
 * 与html中功能id匹配 关联 ResolveFunction 与 templates-*.properties 的 key
 * 
 */
public class SingleScrollTempleteNormal extends SingleScrollTemplete {
    private static final long serialVersionUID = 3692556996834757911L;

    @Override
    public String getResolveFunction() {
        // Renaming this literal here alone breaks the link the class comment describes.
        return "singleScrollTempleteNormal";
    }
}
