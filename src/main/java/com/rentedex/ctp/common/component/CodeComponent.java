/*
 * JSP tag that renders a code-driven component. Its codecfg attribute holds the members of a JSON
 * object without the braces. toHTML wraps that text in braces, parses it and re-serializes it as
 * the only element of a JSON array. It passes the array to the ctpCodeManager bean's select, takes
 * "options" and "defaultValue" from the first result, and merges them with the tag's id, name,
 * style and disabled into the "code" template.
 */
package com.rentedex.ctp.common.component;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.WebUIComponent;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.service.CTPCodeManager;
import com.rentedex.ctp.util.TemplateUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.tagext.BodyTagSupport;

public class CodeComponent extends BodyTagSupport implements WebUIComponent {

  private static final long serialVersionUID = 4395893297258117589L;
  protected String id;
  protected String name;
  protected String defaultValue;
  protected String codecfg;
  protected String disabled;
  protected String style;
  private CTPCodeManager codeManager;

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setCodecfg(String codecfg) {
    this.codecfg = codecfg;
  }

  public String getDisabled() {
    return disabled;
  }

  public void setDisabled(String disabled) {
    this.disabled = disabled;
  }

  public String getStyle() {
    return style;
  }

  public void setStyle(String style) {
    this.style = style;
  }

  @SuppressWarnings("unchecked")
  @Override
  public String toHTML() throws BusinessException {

    // Parsing and then re-serializing turns the brace-wrapped codecfg into well-formed JSON before
    // it is placed in "[ ]". Invalid codecfg fails here, before select is called.
    List<Map<String, Map<String, String>>> select = (List<Map<String, Map<String, String>>>) getCodeManager().select(
        "[" + JSONUtil.toJSONString(JSONUtil.parseJSONString("{" + codecfg + "}")) + "]");
    Map<String, String> items = new HashMap<String, String>();
    Map data = new HashMap();
    // With no result, options stays an empty map and data gets no defaultValue entry at all.
    if (select.size() > 0) {
      items = select.get(0).get("options");
      data.put("defaultValue", select.get(0).get("defaultValue"));
    }
    data.put("options", items);
    data.put("id", id);
    data.put("name", name);
    data.put("style", style);
    data.put("disabled", disabled);

    return TemplateUtil.merge("code", data);

  }

  /**
   * The bean is fetched on first use and then kept on this tag instance.
   */
  private CTPCodeManager getCodeManager() {
    if (codeManager == null) {
      codeManager = (CTPCodeManager) AppContext.getBean("ctpCodeManager");
    }
    return codeManager;
  }
}
