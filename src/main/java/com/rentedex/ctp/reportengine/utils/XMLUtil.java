/*
 * Moves properties between a Properties object and XML, and pretty-prints XML text. toXML writes
 * one Property element per key, with escaped name and value attributes. loadXML4Property reads
 * those same elements back from a commons-configuration tree, so the two form a round trip.
 * formatXml reparses a string with dom4j and writes it indented. getAttrValue reads one attribute
 * of a config node, falling back to a default.
 */
package com.rentedex.ctp.reportengine.utils;

import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

@SuppressWarnings({})
public class XMLUtil {
  // The template takes argument 0 as the name and argument 1 as the value, filled in by
  // MessageFormat.
  static String PROPERTY_XML = "<Property name=\"{0}\" value=\"{1}\"/>";

  @SuppressWarnings("rawtypes")
  public static String toXML(Properties properties) {
    StringBuilder xml = new StringBuilder();
    Set<Object> keySet = properties.keySet();
    for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
      Object key = iterator.next();
      String namekey = null;
      if (key.toString() != null) {
        namekey = key.toString();
      }
      // Elements come out in the key-set iteration order of the Properties table, which need not
      // match insertion order.
      xml.append(MessageFormat.format(PROPERTY_XML, escapeXml(namekey),
          escapeXml(properties.getProperty(key.toString()))));
    }
    return xml.toString();
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static void loadXML4Property(HierarchicalConfiguration config,
      Properties properties) {
    List<HierarchicalConfiguration> property = config.configurationsAt("Property");
    for (HierarchicalConfiguration sub : property) {
      // Property elements missing either attribute are skipped. A repeated name overwrites the
      // value set earlier.
      if (sub.containsKey("[@name]") && sub.containsKey("[@value]"))
        properties.setProperty(sub.getString("[@name]"),
            sub.getString("[@value]"));
    }
  }

  // Any parse or write error is passed to the caller as a plain Exception.
  public static String formatXml(String xml) throws Exception {
    StringWriter stringWriter = new StringWriter();
    SAXReader reader = new SAXReader();
    // do not resolve external entities or DTDs
    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    Document document = reader.read(new StringReader(xml));
    // Uses a one-space indent with new lines turned on.
    OutputFormat format = new OutputFormat(" ", true);
    XMLWriter writer = new XMLWriter(stringWriter, format);
    writer.write(document);
    writer.flush();
    StringBuffer buffer = stringWriter.getBuffer();
    return buffer.toString();
  }

  public static String escapeXml(String xml) {
    return StringEscapeUtils.escapeXml(xml);
  }

  public static String getAttrValue(HierarchicalConfiguration config, String attr, String defaultValue){
    String attrValue = defaultValue;
    // For example, attr type becomes the key [@type], the configuration syntax for an attribute of
    // the current node.
    String attrStr = MessageFormat.format("[@{0}]", attr);
    if(config.containsKey(attrStr)){
      attrValue = config.getString(attrStr);
    }
    return attrValue;
  }
}
