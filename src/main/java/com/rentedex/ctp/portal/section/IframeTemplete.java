package com.rentedex.ctp.portal.section;

/**
 * 栏目包下对 iframe 模板的称呼，与 templete.IframeTemplete 是同一个模板；可带上生成它的栏目的 id。
 */
public class IframeTemplete extends com.rentedex.ctp.portal.section.templete.IframeTemplete {

    private static final long serialVersionUID = 3207512716035339367L;

    private String sectionId;

    public IframeTemplete() {
    }

    public IframeTemplete(BaseSection section) {
        this.sectionId = section == null ? null : section.getId();
    }

    /** 生成本模板的栏目 id */
    public String getSectionId() {
        return sectionId;
    }
}
