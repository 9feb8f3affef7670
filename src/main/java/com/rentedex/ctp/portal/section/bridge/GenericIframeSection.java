package com.rentedex.ctp.portal.section.bridge;

import com.rentedex.ctp.portal.section.BaseSection;
import com.rentedex.ctp.portal.section.BaseSectionImpl;

/**
 * 以 iframe 显示外部页面（如报表）的栏目的基类；子类给出 id、名称和 projection，用 IframeTemplete 生成模板。
 */
public abstract class GenericIframeSection extends BaseSectionImpl {

    /**
     * 本栏目的 iframe 模板，带上栏目的 id
     */
    public static class IframeTemplete extends com.rentedex.ctp.portal.section.IframeTemplete {

        private static final long serialVersionUID = 1L;

        public IframeTemplete(BaseSection section) {
            super(section);
        }
    }
}
