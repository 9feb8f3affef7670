package com.rentedex.ctp.util;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * 将对象转化成XML字符串，可供AJAX前台解析
 */
public final class ObjectToXMLUtil {
  protected static final transient Log LOG = LogFactory.getLog(ObjectToXMLUtil.class);

  public final static String NEW_LINE = "";

  protected static final String NODE_NAME_AJAXBean = "B";
  protected static final String NODE_NAME_AJAXList = "L";
  protected static final String NODE_NAME_PROPERTY = "P";
  protected static final String NODE_NAME_VALUE = "V";
  protected static final String NODE_ATTRIBUTE_NAME_NAME = "n";

  /**
   * 将JavaBean对象转化成XML字符串
   */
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
        if ("class".equals(item)) {
          continue;
        }

        Object o = map.get(item);
        if (o == null) {
          continue;
        }

        sb.append("<" + NODE_NAME_PROPERTY + " " + NODE_ATTRIBUTE_NAME_NAME + "=\"" + item + "\">");
        if (o instanceof ObjectToXMLBase) {
          sb.append(((ObjectToXMLBase) o).toXML());
        } else if (o instanceof String) {
          sb.append("<![CDATA[").append(escapeUnSupportAscall(o.toString()).replace("]]>", "]]]]><![CDATA[>")).append("]]>");

        } else if (o instanceof Character) {
          if (!(((Character) o).charValue() == 0x0)) {
            sb.append("<![CDATA[").append(o).append("]]>");
          }

        } else if (o instanceof Date) {
          sb.append(((Date) o).getTime());

        } else if (o instanceof Map) {
          sb.append(mapToXMLString((Map) o));

        } else if (o instanceof Number) {
          sb.append(o);

        } else if (o instanceof Long) {
          sb.append(o);
        } else if (o instanceof Integer) {
          sb.append(o);

        } else if (o instanceof Byte) {
          sb.append(o);

        } else if (o instanceof Short) {
          sb.append(o);

        } else if (o instanceof Boolean) {
          sb.append(o);
        } else if (o instanceof Object) {
          sb.append(objectToXML(o));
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

  private static StringBuilder mapToXMLString(Map map) {
    StringBuilder sb = new StringBuilder();
    sb.append(makeBeanNodeBegin(Map.class)).append(NEW_LINE);
    Set e = map.keySet();
    for (Object key : e) {
        sb.append("<" + NODE_NAME_PROPERTY + " " + NODE_ATTRIBUTE_NAME_NAME + "=\"" + key + "\">");
        sb.append(objectToXML(map.get(key)));
        sb.append("</" + NODE_NAME_PROPERTY + ">").append(NEW_LINE);
    }

    sb.append(makeBeanNodeEnd()).append(NEW_LINE);
    return sb;
  }

  private static StringBuilder listToXMLString(Collection list) {
    StringBuilder sb = new StringBuilder();
    
    sb.append("<" + NODE_NAME_AJAXList + ">").append(NEW_LINE);
    for (Object object : list) {
        sb.append(objectToXML(object));
    }
    sb.append("</" + NODE_NAME_AJAXList + ">");
    return sb;
  }

  /**
   * 将对象转化成XML字符串.
   */
  public static String objectToXML(Object object) {
      StringBuilder sb = new StringBuilder();

      if (object == null) {
          // null 不输出任何内容
      } else if (object instanceof String || object instanceof StringBuilder) {
          sb.append(stringToXML(String.valueOf(object)));
      }
      else if (object instanceof ObjectToXMLBase) {
          sb.append(((ObjectToXMLBase) object).toXML());
      } else if (object instanceof Collection) {
          sb.append(listToXMLString((Collection) object));
      } else if (object instanceof Object[]) {
          sb.append(listToXMLString(Arrays.asList((Object[]) object)));
      } else if (object instanceof Enumeration) {
          List<Object> list = new ArrayList<Object>();
          Enumeration e = (Enumeration) object;
          while (e.hasMoreElements()) {
            list.add(e.nextElement());
          }
          sb.append(listToXMLString(list));
      } else if (object instanceof Map) {
          sb.append(mapToXMLString((Map) object));
      } else if (object instanceof Date) {
          sb.append(dateToXML((Date) object));
      } else if (object instanceof Number) {
          sb.append(numberToXML(object));
      } else if (object instanceof Long) {
          sb.append(numberToXML(object));
      } else if (object instanceof Integer) {
          sb.append(numberToXML(object));
      } else if (object instanceof Byte) {
          sb.append(numberToXML(object));
      } else if (object instanceof Short) {
          sb.append(numberToXML(object));
      } else if (object instanceof Boolean) {
          sb.append(numberToXML(object));
      } else if (object instanceof Character) {
          sb.append(characterToXML((Character) object));
      } else {
          sb.append(stringToXML(String.valueOf(object)));
      }
      
      return sb.toString();
  }

  /**
   * 获取客户从Client端发送的参数值
   */
  public static Map<String, String> getParameterMap(HttpServletRequest request,
                                            HttpServletResponse response) {
      Map<String, String> map = request.getParameterMap();
    if (map == null) {
      map = new HashMap<String, String>();
    } else {
      map = new HashMap<String, String>(map);
    }
    SAXReader sax = new SAXReader();
    try {
      sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
      sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      sax.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      InputStream in = request.getInputStream();
      Document doc = sax.read(in);
      Element root = doc.getRootElement();
      if (!"QueryXML".equals(root.getName())) {
        return null;
      }

      List queries = root.selectNodes("Query");
      if (queries != null) {
        Iterator iter = queries.iterator();
        while (iter.hasNext()) {
          Node item = (Node) iter.next();
          String key = item.valueOf("@name");
          String value = item.getText();
          if (key == null) {
            continue;
          }
          map.put(key, value);
        }
        return map;
      }
    } catch (Exception ex) {
      LOG.error("", ex);
    }
    return map;
  }

  private static StringBuilder stringToXML(String value) {
      StringBuilder sb = new StringBuilder();
      if (value != null) {
          sb.append("<" + NODE_NAME_VALUE + "><![CDATA[").append(escapeUnSupportAscall(value)).append("]]></" + NODE_NAME_VALUE + ">");
      }

      return sb;
  }
  
  private static String escapeUnSupportAscall(String value){
      if(Strings.isNotBlank(value)){
          // XML 不支持的控制字符
          String regEx="[\\u0000-\\u0008]|[\\u000B-\\u000C]|[\\u000E-\\u001F]";
          Pattern p = Pattern.compile(regEx);
          Matcher m = p.matcher(value);
          value = m.replaceAll(""); //去除控制字符
      }
      return value;
  }

  private static StringBuilder numberToXML(Object value) {
      StringBuilder sb = new StringBuilder();
      if (value != null) {
          sb.append("<" + NODE_NAME_VALUE + ">").append(value).append("</" + NODE_NAME_VALUE + ">");
      }
      return sb;
  }

  private static StringBuilder characterToXML(Character value) {
      if (value.charValue() == 0x0) {
          return new StringBuilder();
      } else {
          return new StringBuilder("<![CDATA[").append(value).append("]]>");
      }
  }

  private static StringBuilder dateToXML(Date value) {
      StringBuilder sb = new StringBuilder();
      if (value != null) {
          sb.append("<" + NODE_NAME_VALUE + ">").append(value.getTime()).append("</" + NODE_NAME_VALUE + ">");
      }
      return sb;
  }

  public static StringBuilder makeProperties(String name, Object value) {
      if (!Strings.isBlank(name) && value != null) {
          return new StringBuilder("<" + NODE_NAME_PROPERTY + " " + NODE_ATTRIBUTE_NAME_NAME + "=\"").append(
                  name).append("\">").append(objectToXML(value)).append(
                  "</" + NODE_NAME_PROPERTY + ">");
      } else {
          return new StringBuilder();
      }
  }

  public static StringBuilder makeBeanNodeBegin(Class clazz) {
      StringBuilder sb = new StringBuilder();
      sb.append("<").append(NODE_NAME_AJAXBean);
      sb.append(">");
      return sb;
  }

  public static StringBuilder makeBeanNodeEnd() {
      return new StringBuilder("</" + NODE_NAME_AJAXBean + ">");
  }

}
