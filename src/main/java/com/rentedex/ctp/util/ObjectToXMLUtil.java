package com.rentedex.ctp.util;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * 网页端Ajax交互组件， 用XML序列化简单对象
 * 
 */

public final class ObjectToXMLUtil {
	protected static final transient Log LOG = CtpLogFactory.getLog(ObjectToXMLUtil.class);

	public static final String NEW_LINE ="";

	private static final String NODE_NAME_AJAX_BEAN = "B";// bean

	private static final String NODE_NAME_AJAX_LIST = "L"; // list

	private static final String NODE_NAME_PROPERTY = "P";

	private static final String NODE_NAME_VALUE = "V";

	private static final String NODE_ATTRIBUTE_NAME_NAME = "n";

	public static StringBuilder bean2XMLString(ObjectToXMLBase bean) {
		StringBuilder sb = new StringBuilder();
		Map map = null;
		try {
			map = PropertyUtils.describe(bean);
		} catch (Exception ex) {
			LOG.error("", ex);
		}
		if (map != null) {
			sb.append(makeBeanNodeBegin(bean.getClass()));
			sb.append(NEW_LINE);
			Set key = map.keySet();
			Iterator iter = key.iterator();
			while (iter.hasNext()) {
				String item = (String) iter.next();
				if ("class".equals(item))
					continue;
				Object o = map.get(item);
				if (null == o)
					continue;
				sb.append("<" + NODE_NAME_PROPERTY + " " + NODE_ATTRIBUTE_NAME_NAME + "=\"" + item + "\">");

				// 对象
				if (o instanceof ObjectToXMLBase) {
					sb.append(((ObjectToXMLBase) o).toXML());
				}
				// String
				else if (o instanceof String) {
					sb.append("<![CDATA[").append(escapeUnSupportAscall(o.toString()).replace("]]>", "]]]]><![CDATA[>")).append("]]>");

				}
				// 字符
				else if (o instanceof Character) {
					if (((Character) o).charValue() != 0)
						sb.append("<![CDATA[").append(o).append("]]>");
				}
				// 日期
				else if (o instanceof Date) {
					sb.append(((Date) o).getTime());
				}
				// MAP
				else if (o instanceof Map) {
					sb.append(mapToXMLString((Map) o));
				}
				// 数字
				else if (o instanceof Number) {
					sb.append(o);
				}
				// 长整型
				else if (o instanceof Long) {
					sb.append(o);
				}
				// 整型
				else if (o instanceof Integer) {
					sb.append(o);
				}
				// 字节
				else if (o instanceof Byte) {
					sb.append(o);
				}
				// short
				else if (o instanceof Short) {
					sb.append(o);
				}
				// boolean
				else if (o instanceof Boolean) {
					sb.append(o);
				} else {
					sb.append(o);
				}
				sb.append("</" + NODE_NAME_PROPERTY + ">");
				sb.append(NEW_LINE);
			}
			sb.append(makeBeanNodeEnd());
			sb.append(NEW_LINE);
		}
		return sb;
	}

	/**
	 * 对Map的转化
	 * 
	 * @param map
	 * @return
	 */
	private static StringBuilder mapToXMLString(Map map) {
		StringBuilder sb = new StringBuilder();
		sb.append(makeBeanNodeBegin(Map.class)).append(NEW_LINE);
		Set e = map.keySet();
		for (Object key : e) {
			sb.append("<" + NODE_NAME_PROPERTY + " " + NODE_ATTRIBUTE_NAME_NAME + "=\"" + escapeAttribute(key) + "\">");
			sb.append(objectToXML(map.get(key)));
			sb.append("</" + NODE_NAME_PROPERTY + ">").append(NEW_LINE);
		}
		sb.append(makeBeanNodeEnd()).append(NEW_LINE);
		return sb;
	}

	/**
	 * 对list或Set的转化
	 * 
	 * @param list
	 * @return
	 */
	private static StringBuilder listToXMLString(Collection list) {
		StringBuilder sb = new StringBuilder();
		sb.append("<" + NODE_NAME_AJAX_LIST + ">").append(NEW_LINE);
		for (Object object : list) {
			sb.append(objectToXML(object));
		}
		sb.append("</" + NODE_NAME_AJAX_LIST + ">");
		return sb;
	}

	/**
	 * object转XML
	 * 
	 * @param object
	 * @return
	 */
	public static String objectToXML(Object object) {

		StringBuilder sb = new StringBuilder();
		if (null != object) {
			// 字符或字符串
			if (object instanceof String || object instanceof StringBuilder) {
				sb.append(stringToXML(String.valueOf(object)));
			}
			// 对象
			else if (object instanceof ObjectToXMLBase) {
				sb.append(((ObjectToXMLBase) object).toXML());
			}
			// list或Set
			else if (object instanceof Collection) {
				sb.append(listToXMLString((Collection) object));
			}
			// array
			else if (object instanceof Object[]) {
				Collection c = java.util.Arrays.asList((Object[]) object);
				sb.append(listToXMLString(c));
			}
			// Enumeration - 转成了List<Object>
			else if (object instanceof Enumeration) {
				List<Object> list = new ArrayList<Object>();
				Enumeration e = (Enumeration) object;
				while (e.hasMoreElements()) {
					list.add(e.nextElement());
				}
				sb.append(listToXMLString(list));
			}
			// MAP
			else if (object instanceof Map) {
				sb.append(mapToXMLString((Map) object));
			}
			// 日期类型
			else if (object instanceof Date) {
				sb.append(dateToXML((Date) object));
			}
			// 数字
			else if (object instanceof Number) {
				sb.append(numberToXML(object));
			}
			// 长整型
			else if (object instanceof Long) {
				sb.append(numberToXML(object));
			}
			// 整形
			else if (object instanceof Integer) {
				sb.append(numberToXML(object));
			}
			// 字节
			else if (object instanceof Byte) {
				sb.append(numberToXML(object));
			}
			// short
			else if (object instanceof Short) {
				sb.append(numberToXML(object));
			}
			// boolean
			else if (object instanceof Boolean) {
				sb.append(numberToXML(object));
			}
			// 字符
			else if (object instanceof Character) {
				sb.append(characterToXML((Character) object));
			} else {
				sb.append(stringToXML(String.valueOf(object)));
			}
		}
		return sb.toString();
	}

	/**
	 * 从request中获取XML数据，并转成为Map<String, String>
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public static Map<String, String> getParameterMap(HttpServletRequest request, HttpServletResponse response) {
		Map<String, String> map = ParamUtil.getParameterMapFromRequest(request, String.class);
		if (map == null) {
			map = new HashMap<String, String>();
		}

		SAXReader sax = new SAXReader();// 创建一个SAXReader对象
		try {
			// 禁止DTD，防止外部实体注入
			sax.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

			InputStream in = request.getInputStream();
			Document doc = sax.read(in);
			Element root = doc.getRootElement();
			if (!"QueryXML".equals(root.getName())) {
				return null;
			}
			List queries = root.selectNodes("Query");
			if (queries != null) {
				for (Iterator iter = queries.iterator(); iter.hasNext();) {
					Node item = (Node) iter.next();
					String key = item.valueOf("@name");
					String value = item.getText();
					if (key == null) {
						continue;
					}

					map.put(key, value);
				}
			}
		} catch (Exception ex) {
			LOG.error("", ex);
		}
		return map;
	}

	/**
	 * String转XML
	 * 
	 * @param value
	 * @return
	 */
	private static StringBuilder stringToXML(String value) {
		StringBuilder sb = new StringBuilder();
		if (Strings.isNotEmpty(value)) {
			sb.append("<" + NODE_NAME_VALUE + ">")
			.append("<![CDATA[")
			.append(escapeUnSupportAscall(value).replace("]]>", "]]]]><![CDATA[>"))
			.append("]]>")
			.append("</" + NODE_NAME_VALUE + ">");
		}
		return sb;
	}
	//XML Processing of unparseable characters
	private static String escapeUnSupportAscall(String value){
		if(Strings.isNotBlank(value)){
			return value.replaceAll("[\\u0000-\\u0008]|[\\u000B-\\u000C]|[\\u000E-\\u001F]","");
		}
		return value;
	}

	private static String escapeAttribute(Object value) {
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * 数字转XML
	 * 
	 * @param value
	 * @return
	 */
	private static StringBuilder numberToXML(Object value) {
		StringBuilder sb = new StringBuilder();
		if (value != null) {
			sb.append("<" + NODE_NAME_VALUE + ">").append(value).append("</" + NODE_NAME_VALUE + ">");
		}
		return sb;
	}

	private static StringBuilder characterToXML(Character value) {
		if (value.charValue() == 0)
			return new StringBuilder();
		return new StringBuilder("<![CDATA[").append(value).append("]]>");
	}

	/**
	 * 日期转XML
	 * 
	 * @param value
	 * @return
	 */
	private static StringBuilder dateToXML(Date value) {
		StringBuilder sb = new StringBuilder();
		if (value != null) {
			sb.append("<" + NODE_NAME_VALUE + ">").append(value.getTime()).append("</" + NODE_NAME_VALUE + ">");
		}
		return sb;
	}

	/**
	 * 自动转化对象为加上name属性的Property
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public static StringBuilder makeProperties(String name, Object value) {
		if (Strings.isBlank(name) || value == null) {
			return new StringBuilder();
		}
		return new StringBuilder("<" + NODE_NAME_PROPERTY + " " + NODE_ATTRIBUTE_NAME_NAME + "=\"" + name + "\">").append(objectToXML(value)).append("</" + NODE_NAME_PROPERTY + ">");

	}

	public static StringBuilder makeBeanNodeBegin(Class clazz) {
		StringBuilder sb = new StringBuilder();
		sb.append("<" + NODE_NAME_AJAX_BEAN);
		sb.append(">");
		return sb;
	}

	public static StringBuilder makeBeanNodeEnd() {
		return new StringBuilder("</" + NODE_NAME_AJAX_BEAN + ">");
	}
}
