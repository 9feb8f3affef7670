package com.rentedex.ctp.report.chart2.bo.legend;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("LegendItem")
public class LegendItem extends Base<LegendItem>{

	private static final long serialVersionUID = -8719071641906759941L;

	/**
	 * This is the only constructor, so every item is created with a name. Null is accepted and
	 * stored as is. The icon stays null until setIcon is called.
	 */
	public LegendItem(String name){
		this.name = name;
	}

	/**
	 * 图例项的名称
	 */
	private String name;

    /**
     * 图例的样式类型。
     * circle, rectangle, triangle, diamond, emptyCircle, emptyRectangle, emptyTriangle, emptyDiamond
     */
    private String icon;

	public String getName() {
		return name;
	}

	public LegendItem setName(String name) {
		this.name = name;
		return this;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * 图例的样式类型
	 * @param icon 	circle rectangle triangle diamond emptyCircle emptyRectangle emptyTriangle emptyDiamond
	 */
	public LegendItem setIcon(String icon) {
		this.icon = icon;
		return this;
	}


}
