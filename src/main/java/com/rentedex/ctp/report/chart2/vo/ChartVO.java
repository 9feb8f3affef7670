/*
 * Result object pairing a chart type string with an untyped option object. createInstance builds
 * one through the private no-argument constructor and the setters; the public two-argument
 * constructor is deprecated, and the setters leave both fields changeable afterwards.
 */
package com.rentedex.ctp.report.chart2.vo;

import java.io.Serializable;

public class ChartVO implements Serializable
{
	private static final long serialVersionUID = 3810802138112840968L;
	
	private String type;
	/**
	 * Java serialization of a ChartVO fails if a non-null option is not itself Serializable.
	 */
	private Object option;
	
 
	private ChartVO() {}

	@Deprecated
	public ChartVO(String type, Object option) {
		super();
		this.type = type;
		this.option = option;
	}


	public static ChartVO createInstance(String type,Object option){
        ChartVO vo=new ChartVO();
        vo.setType(type);
        vo.setOption(option);
    	return vo;
    }
	
	
	public String getType()
    {
        return type;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public Object getOption()
    {
        return option;
    }
    public void setOption(Object option)
    {
        this.option = option;
    }
	
	
}
