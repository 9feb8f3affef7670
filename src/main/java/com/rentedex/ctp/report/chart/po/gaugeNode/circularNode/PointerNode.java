/*
 * Renders the pointer element of a circular gauge: type, name, value and color become attributes
 * when set, and a nested animation element always reports the animation flag. The value is kept as
 * a string and copied into the markup unchanged.
 */
package com.rentedex.ctp.report.chart.po.gaugeNode.circularNode;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

/**
 * 圆形仪表盘指针
 */
public class PointerNode extends XMLNode{
	private static final long serialVersionUID = 894892248251105204L;
	//图表类型
	private String type;
	//图表的值
	private String value;
	//图表颜色
	private String color;
	//是否显示动画
	private Boolean animation = false;
	//名称
	private String name;
	/**
	 * With type 'needle' and value '72' and defaults kept, the result is <pointer type='needle'
	 * value='72' ><animation enabled='false'/></pointer>.
	 */
	@Override
	public String getXmlStr() {
		StringBuilder xml = new StringBuilder();
		xml.append("<pointer ");
		if(!StringUtil.checkNull(type))
			xml.append("type='").append(type).append("' ");
		if(!StringUtil.checkNull(name))
			xml.append("name='").append(name).append("' ");
		if(!StringUtil.checkNull(value))
			xml.append("value='").append(value).append("' ");
		if(!StringUtil.checkNull(color))
			xml.append("color='").append(color).append("' ");
		xml.append(">");
		xml.append("<animation enabled='").append(animation).append("'/>");
		xml.append("</pointer>");
		return xml.toString();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public Boolean getAnimation() {
		return animation;
	}

	public void setAnimation(Boolean animation) {
		this.animation = animation;
	}

	/**
	 * Overrides the XMLNode accessor so the name comes from this class's own field, which
	 * getXmlStr writes as the name attribute.
	 */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}


}
