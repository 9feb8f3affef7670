package com.rentedex.ctp.portal.section.bridge;

import com.rentedex.ctp.portal.section.BaseSectionImpl;

/**
 * 以 iframe 显示外部页面（如报表）的栏目的基类；子类给出 id、名称和生成 iframe 模板的 projection。
 */
public abstract class GenericIframeSection extends BaseSectionImpl {

}
