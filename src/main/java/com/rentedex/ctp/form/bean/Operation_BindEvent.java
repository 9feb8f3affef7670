package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.dee.bean.InfoPath_DeeTask;

import java.io.Serializable;

import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Element;

/**
 * 操作（权限）上绑定的事件：名称、任务 id 与类型、数据交换任务；保存在操作的 XML 中。
 */
public class Operation_BindEvent implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String taskId;
	private String taskType;
	private InfoPath_DeeTask deeTask;

	/** 复制一份事件（数据交换任务为同一对象）。 */
	@Override
	public Operation_BindEvent clone() {
		try {
			return (Operation_BindEvent) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public InfoPath_DeeTask getDeeTask() {
		return deeTask;
	}

	public void setDeeTask(InfoPath_DeeTask deeTask) {
		this.deeTask = deeTask;
	}

	/** 从 &lt;EventBind id name taskId taskType&gt; 元素读取，可含 &lt;DeeTask&gt; 子元素 */
	public void loadFromXml(Element element) throws BusinessException {
		this.id = element.attributeValue("id");
		this.name = element.attributeValue("name");
		this.taskId = element.attributeValue("taskId");
		this.taskType = element.attributeValue("taskType");
		Element dee = element.element("DeeTask");
		if (dee != null) {
			this.deeTask = new InfoPath_DeeTask();
			this.deeTask.loadFromXml(dee);
		}
	}

	/** 写为 loadFromXml 读取的 &lt;EventBind&gt; 元素 */
	public String createBindEventXml() {
		return "<EventBind id=\"" + esc(id) + "\" name=\"" + esc(name) + "\" taskId=\"" + esc(taskId) + "\" taskType=\"" + esc(taskType) + "\"/>\r\n";
	}

	private static String esc(String s) {
		return s == null ? "" : StringEscapeUtils.escapeXml(s);
	}
}
