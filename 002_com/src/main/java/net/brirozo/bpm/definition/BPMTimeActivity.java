/*
 * Defines a timer node, which stores a delay as a time type plus day, hour and minute counts, or
 * as an expression in time_var. Before any XML is read, the defaults are the relative type, 0
 * days, 0 hours and 1 minute. fromXML reads the same defaults for empty attributes, and toXML
 * writes all five values back as decimal text. A reflection Method and its name can be cached on
 * the node through setters, and neither is written to XML.
 */
package net.brirozo.bpm.definition;

import com.rentedex.ctp.workflow.util.Utils;
import com.rentedex.ctp.workflow.xml.StringXMLElement;

import java.lang.reflect.Method;
import java.util.Map;

import net.brirozo.bpm.engine.execute.BPMCase;

import org.dom4j.Element;

/**
 * 定时器节点定义 <p/> 当时间到达定时器设定的时间后启动后续节点的分支
 */
public class BPMTimeActivity extends BPMActivity {
	/**
	 * fromXML stores any integer it parses here, not only the three constants declared below.
	 */
	private int timetype = TIMETYPE_RELAT;
	public static final int TIMETYPE_RELAT = 1;
	public static final int TIMETYPE_ABSOL = 2;
	public static final int TIMETYPE_VAR = 3;
	// 天数
	private long day = 0;
	// 小时
	private int hour = 0;
	// 分钟
	private int minute = 1;
	// 是一个表达式,通过此表达式返回一个整数
	private String time_var;
	// 方法
	private Method timerVarMethod;
	// 方法名称
	private String timerVarMethodName;
	// 序列化版本号
	static final long serialVersionUID = 1;

	public BPMTimeActivity(String id, String name) {
		super(id, name);
	}

	public int getBPMObjectType() {
		return ObjectName.BPMTimeActivity;
	}

	public int getStartMode() {
		return 2;
	}

	public void fromXML(Element node) {
		super.fromXML(node);
		Map nodeAttributeMap = Utils.getNodeAttributes(node);
		time_var = Utils.getAttr(nodeAttributeMap, "time_var");
		String str = Utils.getAttr(nodeAttributeMap, "timetype");
		if (str == null || str.equals("")) {
			timetype = TIMETYPE_RELAT;
		} else {
            // A non-numeric value throws NumberFormatException out of fromXML. Unlike the
            // subCaseNum parsing in BPMSubProcess, nothing here catches it.
            timetype = Integer.valueOf(str).intValue();
        }
		str = Utils.getAttr(nodeAttributeMap, "day");
		if (str == null || str.equals("")) {
			day = 0;
		} else {
            day = Long.valueOf(str).longValue();
        }
		str = Utils.getAttr(nodeAttributeMap, "hour");
		if (str == null || str.equals("")) {
			hour = 0;
		} else {
            hour = Integer.valueOf(str).intValue();
        }
		str = Utils.getAttr(nodeAttributeMap, "minute");
		// An empty minute falls back to 1, like the field default. For example, day="2" with no
		// hour or minute reads as 2 days, 0 hours and 1 minute.
		if (str == null || str.equals("")) {
			minute = 1;
		} else {
            minute = Integer.valueOf(str).intValue();
        }
	}

	/**
	 * Writes the five timer attributes after the base ones, in the same decimal form that fromXML
	 * parses back.
	 */
	public void toXML(StringXMLElement retRoot, BPMCase theCase) {
		super.toXML(retRoot, theCase);
		retRoot.addAttribute("time_var", time_var);
		retRoot.addAttribute("timetype", Integer.toString(timetype));
		retRoot.addAttribute("hour", Integer.toString(hour));
		retRoot.addAttribute("day", Long.toString(day));
		retRoot.addAttribute("minute", Integer.toString(minute));
	}

	public long getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getTimeType() {
		return timetype;
	}

	/**
	 * The int argument is widened to the long day field.
	 */
	public void setDay(int value) {
		day = value;
	}

	public void setHour(int value) {
		hour = value;
	}

	public void setMinute(int minnute) {
		this.minute = minnute;
	}

	public void setTimeType(int value) {
		timetype = value;
	}

	public String getTime_var() {
		return time_var;
	}

	public Method getTimerVarMethod() {
		return timerVarMethod;
	}

	public void setTimerVarMethod(Method timerVarMethod) {
		this.timerVarMethod = timerVarMethod;
	}

	public String getTimerVarMethodName() {
		return timerVarMethodName;
	}

	public void setTimerVarMethodName(String value) {
		timerVarMethodName = value;
	}

}
