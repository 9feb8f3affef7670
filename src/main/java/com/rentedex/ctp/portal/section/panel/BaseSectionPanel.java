/*
 * Base for section panels: getName hands off to the subclass's doGetName, and every target is
 * allowed unless overridden.
 */
package com.rentedex.ctp.portal.section.panel;

import java.util.Map;

public abstract class BaseSectionPanel {

  public Map<String, String> getName(String category) {
    return this.doGetName(category);
  }

  public boolean isAllowUsed(String targetId) {
    return true;
  }

  protected abstract Map<String, String> doGetName(String category);

}
