/*
 * Represents a free-standing note on the workflow diagram with position, size, font and border
 * settings. fromXML copies each setting from the node's attributes as a string, and toXML writes
 * them back after the common BPMObject attributes. The values are never parsed or checked in this
 * class, so whatever text the XML held is written out again.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.util.Map;

import org.dom4j.Element;

public class BPMNote extends BPMObject{
	
	/**
	 * x坐标
	 */
	private String x;

	/**
	 * y坐标
	 */
	private String y;
	
	/**
	 * 宽
	 */
	private String width;
	/**
	 * 高
	 */
	private String height;
	/**
	 * 字体名称: 宋体、隶属
	 */
	private String font;
	/**
	 * 字体大小
	 */
	private String size;
	/**
	 * 字体颜色
	 */
	private String color;
	/**
	 * 边框颜色
	 */
	private String borderColor;
	/**
	 * 边框类型
	 */
	private String border;
	/**
	 * 斜体
	 */
	private String italic;
	/**
	 * 粗体
	 */
	private String bold;

	
	static final long serialVersionUID = 1L;
  
	
  	public BPMNote(String id,String name)
    {
        super(id,name);
    }
    
    public int getBPMObjectType()
    {
        return 15;
    }
    
    public void fromXML(Element node) {
        // Each field takes whatever WorkflowApiUtil.getAttr returns for its key, with no
        // conversion.
        super.fromXML(node);
        Map<String, String> nodeAttributeMap = WorkflowApiUtil.getNodeAttributes(node);
        x = WorkflowApiUtil.getAttr(nodeAttributeMap, "x");
        y = WorkflowApiUtil.getAttr(nodeAttributeMap, "y");
        width = WorkflowApiUtil.getAttr(nodeAttributeMap, "width");
        height = WorkflowApiUtil.getAttr(nodeAttributeMap, "height");
        font = WorkflowApiUtil.getAttr(nodeAttributeMap, "font");
        size = WorkflowApiUtil.getAttr(nodeAttributeMap, "size");
        color = WorkflowApiUtil.getAttr(nodeAttributeMap, "color");
        borderColor = WorkflowApiUtil.getAttr(nodeAttributeMap, "borderColor");
        border = WorkflowApiUtil.getAttr(nodeAttributeMap, "border");
        italic = WorkflowApiUtil.getAttr(nodeAttributeMap, "italic");
        bold = WorkflowApiUtil.getAttr(nodeAttributeMap, "bold");
    }
    
    public void toXML(StringXMLElement retRoot)
    {
        super.toXML(retRoot);
        // x and y go through String.valueOf, so a null coordinate is written as the text "null".
        // The other fields are passed to addAttribute unchanged.
        retRoot.addAttribute("x",String.valueOf(this.x));
        retRoot.addAttribute("y",String.valueOf(this.y));
        retRoot.addAttribute("width",this.width);
        retRoot.addAttribute("height",this.height);
        retRoot.addAttribute("font",this.font);
        retRoot.addAttribute("size",this.size);
        retRoot.addAttribute("color",this.color);
        retRoot.addAttribute("borderColor",this.borderColor);
        retRoot.addAttribute("border",this.border);
        retRoot.addAttribute("italic",this.italic);
        retRoot.addAttribute("bold",this.bold);
        
    }

	/**
	 * Returns null instead of a map, unlike BPMHumenActivity, which adds to its parent's defaults,
	 * so callers must allow for null here.
	 */
	@Override
	public Map<String, String> getBpmObjectDefaultAttr() {
		return null;
	}
}
