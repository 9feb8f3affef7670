/*
 * Models a directed link between two nodes of a process definition, with optional bend points and
 * branch-condition settings. Each new link takes its id from a counter shared by all instances.
 * The two-node constructor also registers the link in the source node's down transitions and the
 * target node's up transitions. fromXML replaces the id, name, description, sort order, bend
 * points and condition fields, but leaves both end nodes untouched. toXML writes the endpoints and
 * condition fields under short attribute names. The attach and detach methods keep the nodes'
 * transition lists in step with from and to.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.brirozo.bpm.engine.wapi.Transition;

import org.dom4j.Element;

/**
 * 转换（连接线） <p/>
 * 代表node之间的转换关系，其中包含目标节点和源节点
 */
public class BPMTransition extends BPMObject {
	private BPMAbstractNode to;
	private BPMAbstractNode from;
	/**
	 * Null means there are no bend points. removeBendpoint sets it back to null when the last
	 * point is removed, and toXML then writes no bend elements.
	 */
	private List bendpoints = null;
	// 序列化版本号
	static final long serialVersionUID = 1;
	/**
	 * Shared across all transitions. Each constructor takes the current value as the id and then
	 * increments it, so new links get ids "0", "1", "2" in creation order until fromXML replaces
	 * them.
	 */
	private static int idNum = 0;
	private String methodName;
	private Method method;
	// 排序编号
	private int sortIndex;
	// 表单相关属性
	private int conditionType;
	// 分支条件
	private String formCondition;
	// 分支条件实体id
	private String conditionId;
	// 是否为强制分支
	private String isForce;
	private String conditionBase;
	// 分支条件名称
	private String conditionTitle;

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
	 * Creating the link already connects the graph, because it is added to both nodes' transition
	 * lists here; the attach methods skip a null end.
	 */
	public BPMTransition(BPMAbstractNode from, BPMAbstractNode to) {
		super("", "");
		String idValue = String.valueOf(idNum);
		idNum++;
		setId(idValue);
		this.to = to;
		this.from = from;
		// 3 is also the value fromXML uses when the conditionType attribute is empty.
		conditionType = 3;
		formCondition = "";
		conditionId = "";
		isForce = "";
		conditionBase = "";
		conditionTitle = "";
		attachSource();
		attachTarget();
	}

	/** 构造方法，确保自动产生ID的值 */
	public BPMTransition() {
		super("", "");
		String idValue = String.valueOf(idNum);
		idNum++;
		setId(idValue);
		to = null;
		from = null;
		conditionType = 3;
		formCondition = "";
		conditionId = "";
		isForce = "";
		conditionBase = "";
		conditionTitle = "";
	}

	/** 解析相应节点中的信息，并封装到相应的对象中 */
	public void fromXML(Element node) {
		Map<String, String> attributes = Utils.getNodeAttributes(node);
		// 覆盖构造函数中自动产生的值
		super.setId(Utils.getAttr(attributes, "id"));
		super.setName(Utils.getAttr(attributes, "name"));
		super.setDesc(Utils.getAttr(attributes, "desc"));

		String str = Utils.getAttr(attributes, "sortIndex");
		if (str == null || str.equals("")) {
            sortIndex = 0;
        } else {
            // A non-numeric sortIndex throws NumberFormatException out of this method.
            sortIndex = Integer.valueOf(str).intValue();
        }

        List<Element> elements = Utils.getChildElements(node, "bend");
        for (Element pointNode : elements) {
            Map<String, String> nodeAttributeMap = Utils.getNodeAttributes(pointNode);
            if (bendpoints == null) {
                bendpoints = new ArrayList();
            }
            Point point = new Point();
            // Coordinates are parsed as floats and truncated to int, so "12.7" becomes 12.
            point.x = new Float(Utils.getAttr(nodeAttributeMap, "x")).intValue();
            point.y = new Float(Utils.getAttr(nodeAttributeMap, "y")).intValue();
            bendpoints.add(point);
        }
        str = Utils.getAttr(attributes, "conditionType");
        if (str == null || "".equals(str)) {
            conditionType = 3;
        } else {
            conditionType = Integer.valueOf(str).intValue();
        }
        formCondition = Utils.getAttr(attributes, "formCondition");
        conditionId = Utils.getAttr(attributes, "conditionId");
        isForce = Utils.getAttr(attributes, "isForce");
        conditionBase = Utils.getAttr(attributes, "conditionBase");
        conditionTitle = Utils.getAttr(attributes, "conditionTitle");
    }

	/**
	 * Calls getId() on both from and to, so both ends must be set before this is called. o carries
	 * sortIndex.
	 */
	public void toXML(StringXMLElement retRoot) {
		super.toXML(retRoot);
		// 转换的起始编号
		retRoot.addAttribute("k", from.getId());
		// 转换的结束编号
		retRoot.addAttribute("j", to.getId());
		retRoot.addAttribute("o", Integer.toString(sortIndex));
        // x,y间的线段转折点处的坐标
        if (bendpoints != null) {
            for (int i = 0; i < bendpoints.size(); i++) {
                Point point = (Point) bendpoints.get(i);
                StringXMLElement bend = retRoot.addElement("bend");
                bend.addAttribute("x", String.valueOf(point.x));
                bend.addAttribute("y", String.valueOf(point.y));
            }
        }

        // h carries conditionType, m formCondition, e conditionId, b isForce, a conditionBase and
        // c conditionTitle.
        retRoot.addAttribute("h", Integer.toString(conditionType));
		retRoot.addAttribute("m", formCondition);
		retRoot.addAttribute("e", conditionId);
		retRoot.addAttribute("b", isForce);
		retRoot.addAttribute("a", conditionBase);
		retRoot.addAttribute("c", conditionTitle);
	}

	/**
	 * 得到转换的起始对象
	 * 
	 * @return BPMAbstractNode
	 */
	public BPMAbstractNode getFrom() {
		return from;
	}

	/**
	 * 得到转换的结束对象
	 * 
	 * @return BPMAbstractNode
	 */
	public BPMAbstractNode getTo() {
		return to;
	}

	/**
	 * 设置转换的起始对象
	 * 
	 * @param activity
	 *            BPMAbstractNode
	 */
	public void setFrom(BPMAbstractNode activity) {
		// This only replaces the field. To keep the node lists consistent, call detachSource
		// before the change and attachSource after it; setTo follows the same rule with the target
		// methods.
		this.from = activity;
	}

	/** 将该转换挂到起始节点的下行转换中 */
	public void attachSource() {
		if (getFrom() == null) {
            return;
        }
		getFrom().addDownTransition(this);
	}

	/** 将该转换挂到结束节点的上行转换中 */
	public void attachTarget() {
		if (getTo() == null) {
            return;
        }
		getTo().addUpTransition(this);
	}

	/** 从起始节点的下行转换中移除该转换 */
	public void detachSource() {
		if (getFrom() == null) {
            return;
        }
		getFrom().removeDownTransition(this);
	}

	/** 从结束节点的上行转换中移除该转换 */
	public void detachTarget() {
		if (getTo() == null) {
            return;
        }
		getTo().removeUpTransition(this);
	}

	/**
	 * 设置转换的结束对象
	 * 
	 * @param activity
	 *            BPMAbstractNode
	 */
	public void setTo(BPMAbstractNode activity) {
		this.to = activity;
	}

	/**
	 * 取得转换中的转折点
	 * 
	 * @return List
	 */
	public List getBendpoints() {
		return bendpoints;
	}

	/**
	 * 在转换中的指定位置插入转折点的坐标
	 * 
	 * @param index
	 *            int
	 * @param point
	 *            Object
	 */
	public void insertBendpoint(int index, Object point) {
		// The list is created on first use. The index must lie between 0 and the current size, so
		// on a new list only 0 is valid.
		if (bendpoints == null) {
            bendpoints = new ArrayList();
        }
		bendpoints.add(index, point);
	}

	/**
	 * 删除转换中指定的转折点
	 * 
	 * @param index
	 *            int
	 */
	public void removeBendpoint(int index) {
		// With no bend points this is a no-op. Otherwise the index must name an existing point.
		if (bendpoints == null) {
            return;
        }

        getBendpoints().remove(index);
        if (bendpoints.size() == 0) {
            bendpoints = null;
        }
    }

	/**
	 * 设置转换中指定位置的转折点
	 * 
	 * @param index
	 *            int
	 * @param point
	 *            Object
	 */
	public void setBendpoint(int index, Object point) {
		if (bendpoints == null) {
            bendpoints = new ArrayList();
        }
		// List.set only replaces an existing element, so the index must be below the current size.
		getBendpoints().set(index, point);
	}

	/**
	 * 设置转换中的转折点集合
	 * 
	 * @param points
	 *            List
	 */
	public void setBendpoints(List points) {
		// Stores the caller's list itself, so later changes to that list show up in this
		// transition.
		this.bendpoints = points;
	}

	/**
	 * 取得该对象所属类型的id
	 * 
	 * @return int
	 */
	public int getBPMObjectType() {
		return ObjectName.BPMTransition;
	}

	/** 内部点类 */
	private class Point {
		public int x;
		public int y;

	}

	/**
	 * 产生引擎可用的Transition对象
	 * 
	 * @return Transition
	 */
	public Transition createTransition() {
		// Only the id, name and description are copied; the end nodes and condition fields are not
		// passed to the engine object.
		Transition trans = new Transition();
		trans.desc = getDesc();
		trans.id = getId();
		trans.name = getName();
		return trans;
	}

	public java.lang.reflect.Method getMethod() {
		return method;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethod(java.lang.reflect.Method method) {
		this.method = method;
	}

	public void setMethodName(String value) {
		methodName = value;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int value) {
		sortIndex = value;
	}

	/**
	 * 获取分支条件实体id
	 * 
	 * @return 分支条件实体id
	 */
	public String getConditionId() {
		return conditionId;
	}

	/**
	 * 设置分支条件实体id
	 * 
	 * @param conditionId
	 *            分支条件实体id
	 */
	public void setConditionId(String conditionId) {
		this.conditionId = conditionId;
	}

	/**
	 * 取得分支实体的名称
	 * 
	 * @return 分支实体的名称
	 */
	public String getConditionTitle() {
		return conditionTitle;
	}

	/**
	 * 设置分支实体名称
	 * 
	 * @param conditionTitle
	 *            分支实体名称
	 */
	public void setConditionTitle(String conditionTitle) {
		this.conditionTitle = conditionTitle;
	}

}
