/*
 * Describes a timer node configured by day, hour and minute values or by a variable named in
 * time_var, with timetype holding one of the three TIMETYPE constants. fromXML reads these after
 * BPMActivity's attributes and substitutes defaults for blank values. toXML writes them back after
 * the superclass output for a case. The reflective timer method and its name are only stored here,
 * for other code to set and read.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.WorkflowApiUtil;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.lang.reflect.Method;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;

import org.dom4j.Element;

public class BPMTimeActivity extends BPMActivity {
	/**
	 * Starts as TIMETYPE_RELAT, and fromXML falls back to that same value when the attribute is
	 * blank.
	 */
	private int timetype = 1;
	public static final int TIMETYPE_RELAT = 1;
	public static final int TIMETYPE_ABSOL = 2;
	public static final int TIMETYPE_VAR = 3;

    private long day = 0L;
    private int hour = 0;
    /**
     * Defaults to 1, not 0, both here and in fromXML, so a node with no time values still carries
     * one minute.
     */
    private int minute=1;

    private String time_var;
    
    private Method timerVarMethod;
    private String timerVarMethodName;

    static final long serialVersionUID = 1L;
    public BPMTimeActivity(String id, String name){
      super(id, name);
    }
    public int getBPMObjectType(){
      return 10;
    }

    public int getStartMode(){
      return 2;
    }

    public void fromXML(Element node){
      super.fromXML(node);
      Map<String, String> nodeAttributeMap =WorkflowApiUtil.getNodeAttributes(node);

      time_var = WorkflowApiUtil.getAttr(nodeAttributeMap,"time_var");

      // Blank values take defaults, but a non-numeric value throws NumberFormatException out of
      // fromXML, because nothing here catches it.
      String value = WorkflowApiUtil.getAttr(nodeAttributeMap, "timetype");
      if (value == null || "".equals(value)) {
    	  this.timetype = BPMTimeActivity.TIMETYPE_RELAT;
      } else {
    	  this.timetype = Integer.valueOf(value).intValue();
      }

      value = WorkflowApiUtil.getAttr(nodeAttributeMap, "day");
      if (value == null || "".equals(value)) {
    	  this.day = 0L;
      } else {
    	  this.day = Long.valueOf(value).longValue();
      }

      value = WorkflowApiUtil.getAttr(nodeAttributeMap, "hour");
      if (value == null || "".equals(value)) {
    	  this.hour = 0;
      } else {
    	  this.hour = Integer.valueOf(value).intValue();
      }

      // With all four attributes blank the result is type 1, 0 days, 0 hours and 1 minute.
      value = WorkflowApiUtil.getAttr(nodeAttributeMap, "minute");
      if (value == null || "".equals(value)) {
    	  this.minute = 1;
      } else {
    	  this.minute = Integer.valueOf(value).intValue();
      }
    }

    /**
     * Each number is written as its decimal text; for example, day 1, hour 2 and minute 30 become
     * "1", "2" and "30".
     */
    public void toXML(StringXMLElement retRoot, BPMCase theCase){
      super.toXML(retRoot, theCase);
      retRoot.addAttribute("time_var", time_var);
      retRoot.addAttribute("timetype", Integer.toString(this.timetype));
      retRoot.addAttribute("hour", Integer.toString(this.hour));
      retRoot.addAttribute("day",Long.toString(this.day));
      retRoot.addAttribute("minute", Integer.toString(this.minute));
    }

    public long getDay(){
      return day;
    }

    public int getHour() {
    	return this.hour;
    }
    
    public int getMinute() {
    	return this.minute;
    }
    
    public int getTimeType(){
    	return this.timetype;
    }

    /**
     * Takes an int, which is widened into the long field, so setters cannot set a day count beyond
     * the int range.
     */
    public void setDay(int value){
      day = value;
    }

    public void setHour(int value) {
    	this.hour = value;
    }

    public void setMinute(int value) {
    	this.minute = value;
    }

    public void setTimeType(int value){
    	this.timetype = value;
    }

	public String getTime_var() {
		return time_var;
	}
	
	/**
	 * 获取注入进来的方法
	 */
	public Method getTimerVarMethod() {
		return timerVarMethod;
	}
	
	public void setTimerVarMethod(Method timerVarMethod) {
		this.timerVarMethod = timerVarMethod;
	}
	
	public String getTimerVarMethodName() {
		return timerVarMethodName;
	}
	
	public void setTimerVarMethodName(String timerVarMethodName) {
		this.timerVarMethodName = timerVarMethodName;
	}
	
	
	
  }
