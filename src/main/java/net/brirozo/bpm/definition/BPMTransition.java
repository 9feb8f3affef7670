/*
 * Models a directed link between two BPMAbstractNode instances, with a sort order, optional bend
 * points for drawing and condition settings. Each new transition gets a generated long id. The
 * two-argument constructor also registers the transition in the source's down list and the
 * target's up list; the attach and detach methods do the same work on demand. fromXML reads
 * attributes and bend children, toDBXML writes them under one-letter keys, and toXML forwards to
 * toDBXML.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.wapi.Transition;

import org.dom4j.Element;

public class BPMTransition extends BPMObject {
  private BPMAbstractNode to;
  private BPMAbstractNode from;
  /**
   * Null means there are no bend points; removeBendpoint sets it back to null when the last point
   * is removed.
   */
  private List bendpoints = null;
  static final long serialVersionUID = 1;
  private static int idNum = 0;
  private String methodName, isForce;
  private Method method;
  private int sortIndex;
  /**
   * Starts at 3 in both constructors and is kept by fromXML when the attribute is blank.
   */
  private int conditionType;
  private String formCondition;//表单条件的值
  private String conditionId;//流程条件的值
  private String conditionTitle;//系统变量条件标题
  
  private String conditionBase;//系统变量条件/业务变量条件

public String getIsForce() {
	return isForce;
}

public void setIsForce(String isForce) {
	this.isForce = isForce;
}

public int getConditionType() {
	return conditionType;
}

public void setConditionType(int conditionType) {
	this.conditionType = conditionType;
}

public String getFormCondition() {
	return formCondition;
}

public void setFormCondition(String formCondition) {
	this.formCondition = formCondition;
}

public String getConditionBase() {
	return conditionBase;
}

public void setConditionBase(String conditionBase) {
	this.conditionBase = conditionBase;
}

/**
 * Sets the fields before calling attachSource and attachTarget, because those read the from and to
 * nodes through getFrom and getTo.
 */
public BPMTransition(BPMAbstractNode from, BPMAbstractNode to) {
    super("","");
    String idValue = String.valueOf(UUIDLong.longUUID());
    setId(idValue);

    this.to = to;
    this.from = from;
    this.conditionType = 3;
    this.formCondition = "";
    this.conditionId = "";
    this.isForce= "";
    this.conditionBase="";
    this.conditionTitle="";
    attachSource();
    attachTarget();
  }

  /**
   * Leaves the transition unattached; setFrom and setTo assign later without registering it on
   * either node.
   */
  public BPMTransition() {
    super("","");
    String idValue = String.valueOf(UUIDLong.longUUID());
    setId(idValue);

    this.to = null;
    this.from = null;
    this.conditionType = 3;
    this.formCondition = "";
    this.conditionId = "";
    this.isForce= "";
    this.conditionBase="";
    this.conditionTitle="";
  }

  public void fromXML(Element node) {
    Map<String, String> attibutes = WorkflowApiUtil.getNodeAttributes(node);

    super.setId(getValue(attibutes, "id"));
    super.setName(getValue(attibutes, "name"));
    super.setDesc(getValue(attibutes, "desc"));

    String value = getValue(attibutes, "sortIndex");
    
    sortIndex = Integer.valueOf(value).intValue();

    List<Element> elements = WorkflowApiUtil.getChildElements(node,"bend");
    for (Element pointNode : elements) {
    	Map<String, String> nodeAttributeMap = WorkflowApiUtil.getNodeAttributes(pointNode);
      if (this.bendpoints == null) {
        this.bendpoints = new ArrayList();
      }

      Point point = new Point();
      // Coordinates are parsed as floats and truncated toward zero, so "12.7" becomes 12 and
      // "-3.9" becomes -3.
      point.x = new Float(getValue(nodeAttributeMap, "x")).intValue();
      point.y = new Float(getValue(nodeAttributeMap, "y")).intValue();
      this.bendpoints.add(point);
    }

    value = getValue(attibutes, "conditionType");
    if(Strings.isNotBlank(value)) {
    	conditionType = Integer.valueOf(value).intValue();
    }
    
    formCondition = getValue(attibutes, "formCondition");
    conditionId = getValue(attibutes, "conditionId");
    isForce = getValue(attibutes,"isForce");
    conditionBase = getValue(attibutes, "conditionBase");
    conditionTitle = getValue(attibutes, "conditionTitle");
  }

  public void toXML(StringXMLElement retRoot) {
    toDBXML(retRoot, true);
  }

  /**
   * Both from and to must be set, since their ids are written without a null check. Bend children
   * are added between the sortIndex key and the condition keys.
   */
  public void toDBXML(StringXMLElement retRoot, boolean needNull) {
    super.toDBXML(retRoot, needNull);
    addAttr(retRoot, "k", this.from.getId(), needNull);
    addAttr(retRoot, "j", this.to.getId(), needNull);
    addAttr(retRoot, "o", Integer.toString(sortIndex), needNull);
    if (this.bendpoints != null)
      for (int i = 0; i < this.bendpoints.size(); i++) {
        Object point = this.bendpoints.get(i);
        StringXMLElement bend = retRoot.addElement("bend");
        addAttr(bend, "x", String.valueOf(coordinate(point, "x")), needNull);
        addAttr(bend, "y", String.valueOf(coordinate(point, "y")), needNull);
      }
    addAttr(retRoot, "h", Integer.toString(conditionType), needNull);
    addAttr(retRoot, "m", formCondition, needNull);
    addAttr(retRoot, "e", conditionId, needNull);
    addAttr(retRoot, "b", this.isForce, needNull);
    addAttr(retRoot, "a", this.conditionBase, needNull);
    addAttr(retRoot, "c", this.conditionTitle, needNull);
  }

  public BPMAbstractNode getFrom() {
    return this.from; }

  public BPMAbstractNode getTo() {
    return this.to; }

  /**
   * Only replaces the field. To keep the node lists consistent, call detachSource before it and
   * attachSource after it; setTo pairs the same way with the target methods.
   */
  public void setFrom(BPMAbstractNode activity) {
    this.from = activity; }

  public void attachSource() {
    if (getFrom() == null) return;
    getFrom().addDownTransition(this);
  }

  public void attachTarget() {
    if (getTo() == null) return;
    getTo().addUpTransition(this);
  }

  public void detachSource() {
    if (getFrom() == null) return;
    getFrom().removeDownTransition(this);
  }

  public void detachTarget() {
    if (getTo() == null) return;
    getTo().removeUpTransition(this);
  }

  public void setTo(BPMAbstractNode activity) {
    this.to = activity; }

  public List getBendpoints() {
    return this.bendpoints;
  }

  public void insertBendpoint(int index, Object point) {
    if (this.bendpoints == null) {
      this.bendpoints = new ArrayList();
    }
    this.bendpoints.add(index, point);
  }

  /**
   * The index must exist in the list. Emptying the list resets it to null, so no bend elements are
   * written afterward.
   */
  public void removeBendpoint(int index) {
    if (this.bendpoints == null) return;
    getBendpoints().remove(index);
    if (this.bendpoints.size() == 0)
      this.bendpoints = null;
  }

  public void setBendpoint(int index, Object point)
  {
    if (this.bendpoints == null) {
      this.bendpoints = new ArrayList();
    }
    // Replaces an existing entry only. On a list just created here every index is out of range, so
    // the call throws IndexOutOfBoundsException.
    getBendpoints().set(index, point);
  }
  public void setBendpoints(List points) {
    this.bendpoints = points; }

  public int getBPMObjectType() {
    return 11;
  }

  /**
   * Point objects are read directly. Any other object must expose a public numeric field named x
   * or y; for example, a public int x of 5 yields 5. Otherwise an IllegalArgumentException naming
   * the class is thrown.
   */
  private static int coordinate(Object point, String name) {
    if (point instanceof Point) {
      return "x".equals(name) ? ((Point) point).x : ((Point) point).y;
    }
    try {
      return ((Number) point.getClass().getField(name).get(point)).intValue();
    } catch (Exception e) {
      throw new IllegalArgumentException("Unsupported bend point type: " + point.getClass().getName(), e);
    }
  }

  /**
   * A non-static inner class, so each instance belongs to a transition and is created only inside
   * this class, as in fromXML.
   */
  private class Point
  {
    public int x;
    public int y;

    private Point()
    {
    }
  }

  /**
   * Copies only the id, name and description into the Transition object; the endpoints and
   * conditions are not carried over.
   */
  public Transition createTransition() {
    Transition trans = new Transition();
    trans.desc = getDesc();
    trans.id = getId();
    trans.name = getName();

    return trans;
  }

  public Method getMethod()
  {
    return this.method; }

  public String getMethodName() {
    return this.methodName;
  }

  public void setMethod(Method method) {
    this.method = method;
  }
  public void setMethodName(String value) {
    this.methodName = value; }

  public int getSortIndex()
  {
    return this.sortIndex;
  }
  public void setSortIndex(int value) {
    this.sortIndex = value;
  }

public String getConditionId() {
	return conditionId;
}

public void setConditionId(String conditionId) {
	this.conditionId = conditionId;
}

public String getConditionTitle() {
	return conditionTitle;
}

public void setConditionTitle(String conditionTitle) {
	this.conditionTitle = conditionTitle;
}

/**
 * Default value for each one-letter key that toDBXML writes, plus the bend x and y. The keys o, x
 * and y default to "0", and all others default to empty.
 */
@Override
public Map<String, String> getBpmObjectDefaultAttr() {
    Map<String, String> defaultAttr = new HashMap<String, String>();

    defaultAttr.put("i", "");
    defaultAttr.put("n", "");

    defaultAttr.put("t", "");

    defaultAttr.put("d", "");
    defaultAttr.put("k", "");
    defaultAttr.put("j", "");

    defaultAttr.put("o", "0");
    
    defaultAttr.put("h", "");
    

    defaultAttr.put("m", "");
    defaultAttr.put("e", "");

    defaultAttr.put("b", "");
    defaultAttr.put("a", "");
    defaultAttr.put("c", "");

    defaultAttr.put("x", "0");
    
    defaultAttr.put("y", "0");
    
    
    return defaultAttr;
  }
}
