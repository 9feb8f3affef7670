/*
 * Prints the label of the enum item whose value matches the value attribute, taken from the
 * metadata attribute's items. The label is translated through one of three bundle sources, blanked
 * when the item's output switch is 0, and HTML-escaped before it is written. Attributes are reset
 * after every end tag.
 */
package com.rentedex.ctp.common.taglibs;

import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.util.Strings;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class MetadataItemLabelTag  extends BodyTagSupport {
	
	private static final long serialVersionUID = -2777257688219756479L;

	private CtpEnumBean metadata;
	
	private String value;

	private LocalizationContext bundleAttrValue;
	
	public void init() {
		this.metadata = null;
		this.value = null;
		this.bundleAttrValue = null;
	}
	
	public int doEndTag() throws JspException {
		
		// When metadata or value is null, or no item matches, nothing is written, but the fields
		// are still reset below.
		if (this.metadata != null && this.value != null) {
			
			List<CtpEnumItem> items = metadata.getItems();
			if (items != null) {
				
				for (CtpEnumItem item : items) {
					
					// Only the first item whose value equals the attribute is used; the break
					// below ends the search.
					if (item.getValue().equals(value)) {
						
						String label = item.getLabel();
						
						// Label lookup order is the bundle attribute, then the enum's own resource
						// bundle, then the page's bundle when the label is not null.
						if(bundleAttrValue != null){
							label =ResourceBundleUtil.getString(bundleAttrValue, label);
						} else if (Strings.isNotBlank(metadata.getResourceBundle())) {
                            label = ResourceBundleUtil.getString(metadata.getResourceBundle(), label);
                        } else if (label != null) {
                        	label = ResourceBundleUtil.getString(this.pageContext, label);
                        }
						
						// Only a switch of exactly 0 blanks the label, even after translation; a
						// null switch keeps the label.
						if (null != item.getOutputSwitch() && item.getOutputSwitch() == 0) {
							label = "";
						}
						
						try {
							JspWriter out = this.pageContext.getOut();
							out.print(Strings.toHTML(label));
						} catch (IOException e) {
							throw new JspTagException(e.toString(), e);
						}

						break;
					}
					
				}
				
			}
			
		}
		
		// Clearing metadata, value and bundle here keeps a reused handler from carrying them into
		// its next use.
		this.init();
		
		return super.doEndTag();
	}
	
	public void release() {
		this.init();
		super.release();
	}
	
	public void setMetadata(CtpEnumBean metadata) {
		this.metadata = metadata;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * This context is checked first when translating, ahead of the enum's own bundle and the page
	 * bundle.
	 */
	public void setBundle(LocalizationContext locCtxt) throws JspTagException {
		this.bundleAttrValue = locCtxt;
	}

}
