package com.rentedex.ctp.portal.section;

/**
 * 栏目包下对 iframe 模板的称呼，与 templete.IframeTemplete 是同一个模板。
 */
public class IframeTemplete extends com.rentedex.ctp.portal.section.templete.IframeTemplete {

    private static final long serialVersionUID = 3207512716035339367L;

}
