/*
 * Represents a swimlane: a named lane holding a set of node ids, stored through BPMObject's
 * attribute list under short keys. nodeIdMap is used as a set, with ids as keys and empty strings
 * as values. fromXML loads the attributes and splits the comma-separated node attribute into the
 * set. toXML and toDBXML first rebuild that attribute from the set, so the written list matches
 * the current membership.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

public class BPMSwimlane
  extends BPMObject
{
  private static final long serialVersionUID = -221653795585358283L;
  public static final String NODE_TAG_NAME = "s";
  private static final String ATTR_ID = "id";
  private static final String ATTR_NAME = "name";
  private static final String ATTR_DESC = "desc";
  private static final String ATTR_TYPE = "type";
  private static final String ATTR_NODE = "node";
  private Map<String, String> nodeIdMap = new HashMap();
  
  /**
   * Called from the constructor. Each logical name is registered with the one-letter key used in
   * XML, and the type attribute is fixed to 19.
   */
  private void initSwimlane()
  {
    this.attrs = new ArrayList(8);
    this.nameToAttr = new HashMap(11);
    
    addAttr("id", "i");
    
    addAttr("name", "n");
    
    addAttr("desc", "d");
    
    addAttr("type", "t");
    
    addAttr("node", "o");
    
    setAttr("type", String.valueOf(getBPMObjectType()));
  }
  
  public String getId()
  {
    return getAttr("id");
  }
  
  public void setId(String id)
  {
    setAttr("id", id);
  }
  
  public String getName()
  {
    return getAttr("name");
  }
  
  public void setName(String name)
  {
    setAttr("name", name);
  }
  
  public String getDesc()
  {
    return getAttr("desc");
  }
  
  public void setDesc(String desc)
  {
    setAttr("desc", desc);
  }
  
  public BPMSwimlane()
  {
    super("", "");
    initSwimlane();
  }
  
  public int getBPMObjectType()
  {
    return 19;
  }
  
  public void addNodeId(String id)
  {
    this.nodeIdMap.put(id, "");
  }
  
  public boolean isEmpty()
  {
    return this.nodeIdMap.size() == 0;
  }
  
  public void removeNodeId(String id)
  {
    this.nodeIdMap.remove(id);
  }
  
  public boolean hasNodeId(String id)
  {
    return this.nodeIdMap.containsKey(id);
  }
  
  /**
   * Returns a new list on each call, so callers can change it without touching the set. The empty
   * case returns the shared immutable empty list instead.
   */
  public List<String> getNodeIds()
  {
    if (isEmpty()) {
      return Collections.emptyList();
    }
    List<String> ret = new ArrayList(this.nodeIdMap.size());
    Set<String> ids = this.nodeIdMap.keySet();
    for (String id : ids) {
      ret.add(id);
    }
    return ret;
  }
  
  public void fromXML(Element node)
  {
    transXMLNode2BPMObject(node);
    
    // "a,b" adds a and b. An empty attribute splits into a single empty string, which is then
    // added as an id.
    String[] nodeIds = getAttr("node").split(",");
    for (String s : nodeIds) {
      addNodeId(s);
    }
  }
  
  public void toXML(StringXMLElement retRoot)
  {
    // HashMap key order is unspecified, so the joined list can come out in a different order from
    // the one read.
    Set<String> ids = this.nodeIdMap.keySet();
    String nodeIds = Strings.join(ids, ",");
    setAttr("node", nodeIds);
    parseAttr2Node(retRoot, true);
  }
  
  public void toDBXML(StringXMLElement retRoot, boolean needNull)
  {
    Set<String> ids = this.nodeIdMap.keySet();
    String nodeIds = Strings.join(ids, ",");
    setAttr("node", nodeIds);
    // Differs from toXML only in passing false instead of true to parseAttr2Node.
    parseAttr2Node(retRoot, false);
  }
}
