/*
 * Holds a text note's position, size, font and border settings as strings. fromXML reads them from
 * attributes of the same names, and toXML writes them back under those names after the base id,
 * name, type and description.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.util.Map;

import org.dom4j.Element;

public class BPMNote extends BPMObject {
	

	private String x;//文本框的X坐标

	private String y;//文本框的Y坐标

	private String width;// 宽度
	
	private String height;// 高度
	
	private String font;// 字体
	
	private String size;// 字体大小
	
	private String color;// 字体颜色
	
	private String borderColor;// 边框颜色
	
	private String border;//边框没有则为0,有边框则为1为-1
	
	private String italic;//是否倾斜
	
	private String bold;//是否粗体
	
	static final long serialVersionUID = 1;
	/**
	 * 父类的有参构造函数
	 * @param id 
	 * @param name
	 */
	public BPMNote(String id, String name) {
		super(id, name);
	}
	
	/**
	 * 实现父类的未实现的抽象方法 getBPMObjectType
	 * @return int
	 */
	public int getBPMObjectType() {
		return 15;
	}
	
	public void fromXML(Element node) {
		super.fromXML(node);
		Map<String, String> nodeAttributeMap = Utils.getNodeAttributes(node);
		// Values are kept as raw strings and are neither parsed nor range-checked, so a malformed
		// number passes through unchanged.
		x  = Utils.getAttr(nodeAttributeMap, "x");
		y  = Utils.getAttr(nodeAttributeMap, "y");
		width  = Utils.getAttr(nodeAttributeMap, "width");
		height  = Utils.getAttr(nodeAttributeMap, "height");
		font  = Utils.getAttr(nodeAttributeMap, "font");
		size  = Utils.getAttr(nodeAttributeMap, "size");
		color  = Utils.getAttr(nodeAttributeMap, "color");
		borderColor  = Utils.getAttr(nodeAttributeMap, "borderColor");
		border  = Utils.getAttr(nodeAttributeMap, "border");
		italic  = Utils.getAttr(nodeAttributeMap, "italic");
		bold  = Utils.getAttr(nodeAttributeMap, "bold");
    }

	public void toXML(StringXMLElement retRoot) {
		super.toXML(retRoot);
		// String.valueOf turns a null coordinate into the text "null", while the other fields are
		// passed to addAttribute as they are.
		retRoot.addAttribute("x", String.valueOf(x));
		retRoot.addAttribute("y", String.valueOf(y));
		retRoot.addAttribute("width", width);
		retRoot.addAttribute("height",height);
		retRoot.addAttribute("font", font);
		retRoot.addAttribute("size", size);
		retRoot.addAttribute("color", color);
		retRoot.addAttribute("borderColor", borderColor);
		retRoot.addAttribute("border", border);
		retRoot.addAttribute("italic", italic);
		retRoot.addAttribute("bold", bold);
	}
	
}
