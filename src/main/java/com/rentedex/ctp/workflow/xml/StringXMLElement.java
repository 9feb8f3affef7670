/*
 * Builds an XML fragment as plain text. The constructor writes the opening tag into a buffer, and
 * each addAttribute call appends to that tag immediately. addCDATA and addElement only store a
 * text body and child elements, which are rendered when toString runs. toString copies the buffer
 * before closing it, so it can be called repeatedly, and attributes added afterwards still land in
 * the opening tag.
 */
package com.rentedex.ctp.workflow.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StringXMLElement implements Serializable {

	private static final long serialVersionUID = -555224058333547878L;

	private StringBuilder sb = new StringBuilder();

	private List<StringXMLElement> otherElements = null;

	private String node;

	private String text;

	public StringXMLElement(String node) {
		sb.append("<").append(node);
		this.node = node;
	}

	public StringXMLElement addAttribute(String name, String value) {
		return addAttribute(name, value, true);
	}

	public StringXMLElement addAttribute(String name, int value) {
		return addAttribute(name, Integer.valueOf(value), false);
	}

	public StringXMLElement addAttribute(String name, long value) {
		return addAttribute(name, Long.valueOf(value), false);
	}

	/**
	 * Skips the attribute when the name or value is null. Only string values are escaped; int and
	 * long values are appended as they are. For example, addAttribute("x", "1<2") appends
	 * x="1&lt;2". The attribute name is never escaped.
	 */
	private StringXMLElement addAttribute(String name, Object value,
			boolean escape) {
		if (name == null || value == null)
			return this;
		sb.append(" ").append(name).append("=\"");

		if (escape) {
			String str = String.valueOf(value);
			for (int i = 0, sz = str.length(); i < sz; i++) {
				char ch = str.charAt(i);
				switch (ch) {
				case '<': {
					sb.append("&lt;");
					break;
				}
				case '>': {
					sb.append("&gt;");
					break;
				}
				case '&': {
					sb.append("&amp;");
					break;
				}
				case '"': {
					sb.append("&quot;");
					break;
				}
				default:
					sb.append(ch);
					break;
				}
			}
		} else {
			sb.append(value);
		}

		sb.append("\"");

		return this;
	}

	/**
	 * Replaces any earlier text. Null or empty text counts as having no body.
	 */
	public void addCDATA(String text) {
		this.text = text;
	}

	public StringXMLElement addElement(String node) {

		if (otherElements == null) {
			otherElements = new ArrayList<StringXMLElement>();
		}

		StringXMLElement newElement = new StringXMLElement(node);
		otherElements.add(newElement);

		return newElement;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(this.sb);

		// With no text and no child ever added, the element closes itself, so new
		// StringXMLElement("a") renders <a/>. Otherwise it renders the body, then the children in
		// insertion order, then </a>.
		if (isBlank(text) && otherElements == null) {
			sb.append("/>");
		} else {
			sb.append(">");
			if (!isBlank(text)) {
				sb.append("<![CDATA[").append(text).append("]]>");
			}

			if (otherElements != null
					&& otherElements.isEmpty() == false) {
				for (StringXMLElement e : otherElements) {
					sb.append(e.toString());
				}
			}

			sb.append("</").append(node).append(">");

		}

		return sb.toString();
	}

	private static boolean isBlank(String str) {
		return str == null || str.length() == 0;
	}

}
