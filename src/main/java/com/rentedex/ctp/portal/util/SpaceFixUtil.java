/*
 * Keeps a space's extra settings as an XML string, encoded and decoded by XMLCoder, behind a
 * key/value map built only when needed. Setters put values into the map. Getters decode the string
 * into the map on first read. serialExtProperties writes the map back as XML and drops it, so the
 * next read decodes again. When no map exists, the allowdefined and allowpushed flags are found by
 * searching the raw string, and they count as true when absent.
 */
package com.rentedex.ctp.portal.util;

import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.util.XMLCoder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SpaceFixUtil extends PortalSpaceFix {
	private static final long serialVersionUID = -4619302888202059842L;
	/**
	 * The raw XML that getExtProperties decodes from whenever the map is null.
	 */
	private String            extAttributes;

	public SpaceFixUtil(String extAttributes) {
		this.extAttributes = extAttributes;
	}

	/**
	 * 空间属性key
	 */
	public enum ExtPropertiesKey {
		banner, slogan, motto, allowdefined, isShowSearch,allowpushed
	}

	/**
	 * Null means not decoded yet or just serialised. Once set, the map wins over extAttributes.
	 */
	private Map<String, Object> extProperties = null;

	/**
	 * Null keys or values are ignored, so nothing can be removed this way. If the map is null it
	 * starts empty here rather than from extAttributes.
	 */
	public void addExtProperty(String key, Object value) {
		if (key == null || value == null) {
			return;
		}
		if (extProperties == null) {
			extProperties = new HashMap<String, Object>();
		}
		extProperties.put(key, value);
	}

	public void addExtProperty(ExtPropertiesKey key, Object value) {
		if (key == null || value == null) {
			return;
		}
		addExtProperty(key.name(), value);
	}

	/**
	 * Does nothing without a map. Otherwise it stores the XML on this field and through the
	 * superclass setter, then empties and nulls the map.
	 */
	public void serialExtProperties() {
		if (extProperties != null) {
			this.extAttributes = XMLCoder.encoder(extProperties);
			this.setExtAttributes(this.extAttributes);
			extProperties.clear();
			extProperties = null;
		}

	}

	public Map<String, Object> getExtProperties() {
		if (extProperties != null) {
			return extProperties;
		} else {
			// A non-blank string is decoded, and a blank or null one gives an empty map. Either
			// result is kept for later calls.
			if (StringUtils.isNotBlank(extAttributes)) {
				extProperties = (Map<String, Object>) XMLCoder.decoder(extAttributes);
			} else if (extProperties == null) {
				extProperties = new HashMap<String, Object>();
			}
			return extProperties;
		}
	}

	public Object getExtProperty(String key) {
		return getExtProperties().get(key);
	}

	public Object getExtProperty(ExtPropertiesKey key) {
		return getExtProperty(key.name());
	}

	public void setBanner(String banner) {
		addExtProperty(ExtPropertiesKey.banner, banner);
	}

	public void setSlogan(String slogan) {
		addExtProperty(ExtPropertiesKey.slogan, slogan);
	}

	public void setMotto(String motto) {
		if (motto != null) {
			addExtProperty(ExtPropertiesKey.motto, motto);
		}
	}

	public void isShowSearch(String isShowSearch) {
		addExtProperty(ExtPropertiesKey.isShowSearch, isShowSearch);
	}

	public String getShowSearch() {
		return (String) getExtProperty(ExtPropertiesKey.isShowSearch);
	}

	public String getBanner() {
		return (String) getExtProperty(ExtPropertiesKey.banner);
	}

	public String getSlogan() {
		// 标语存储的是k,需要转换成v
		return Constants.getValueOfKey((String) getExtProperty(ExtPropertiesKey.slogan));
	}

	public String getMotto() {
		return (String) getExtProperty(ExtPropertiesKey.motto);
	}

	public boolean isAllowdefined() {
		if (extProperties != null) {
			Boolean b = (Boolean) getExtProperty(ExtPropertiesKey.allowdefined);
			// A missing entry counts as true.
			return b == null ? true : b;
		} else {
			// Takes the text after the first match of the key name, then the first value between
			// boolean tags after it. For example, allowdefined followed by
			// <boolean>false</boolean> gives false. If the key never occurs, true is returned.
			String after = StringUtils.substringAfter(extAttributes, ExtPropertiesKey.allowdefined.name());
			if (StringUtils.isNotEmpty(after)) {
				String b = StringUtils.substringBetween(after, "<boolean>", "</boolean>");
				return Boolean.parseBoolean(b);
			}
		}
		return true;
	}

	public void setAllowdefined(boolean allowdefined) {
		addExtProperty(ExtPropertiesKey.allowdefined, allowdefined);
	}

	/**
	 * 序列化extAttributes
	 */
	@Override
	public String getExtAttributes() {
		// Decodes the map if needed and re-encodes it, so unserialised additions show up without
		// calling serialExtProperties.
		this.extProperties=this.getExtProperties();
		return XMLCoder.encoder(extProperties);
	}

	/**
	 * 空间是否允许推送设置
	 */
	public void setAllowpushed(boolean allowpushed) {
	    addExtProperty(ExtPropertiesKey.allowpushed,allowpushed);
    }

	/**
	 * 是否允许推送类型
	 */
	public boolean isAllowpushed(){
        // Same lookup as isAllowdefined, keyed by allowpushed instead.
        if (extProperties != null) {
            Boolean b = (Boolean) getExtProperty(ExtPropertiesKey.allowpushed);
            return b == null ? true : b;
        } else {
            String after = StringUtils.substringAfter(extAttributes, ExtPropertiesKey.allowpushed.name());
            if (StringUtils.isNotEmpty(after)) {
                String b = StringUtils.substringBetween(after, "<boolean>", "</boolean>");
                return Boolean.parseBoolean(b);
            }
        }
        return true;
    }

}
