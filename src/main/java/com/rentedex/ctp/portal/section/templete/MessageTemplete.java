/*
 * Carries what a message section shows: display strings, messages keyed by string, the ids already
 * shown, an unread count, and grouping data made of persons, tabs, per-category id lists,
 * per-category counts and message types. Only scrolling, frameborder, height and unReadCount have
 * defaults; every other field is null until its setter runs. Each setter stores the given
 * reference, so later changes made by the caller show through the getters.
 */
package com.rentedex.ctp.portal.section.templete;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class MessageTemplete extends BaseSectionTemplete {
	
    private static final long serialVersionUID = -2822559402239797187L;
    private String scrolling = "no";
    private String frameborder = "0";
    /**
     * A string like the other display settings; it starts at 300 with no unit attached.
     */
    private String height = "300";
    private String name;//栏目标题
	private String style;//栏目样式
	/**
	 * Keyed by string, and each value is in turn a map from string to object.
	 */
	private Map<String,Map<String,Object>> messages;
	private List<String> messageIds;//已显示的消息ID
	private int unReadCount=0;//未读消息数
	
	//消息分类相关
	private String onlyPerson;//是否只显示我收到的
	/**
	 * A LinkedHashSet, so each person string appears once and iteration follows the order of first
	 * insertion.
	 */
	private LinkedHashSet<String> persons;

	private String personName;
	private String personPost;

	private List<Map<String,String>> tabs;//tab项列表
	/**
	 * Maps each key to a list of strings; nothing here checks that its keys match those in
	 * messageCategoryCount.
	 */
	private Map<String,List<String>> messageCategoryArray;
	/**
	 * Counts are boxed Integers, so a missing key yields null from Map.get rather than 0.
	 */
	private Map<String, Integer> messageCategoryCount;
	private List<Map<String,String>> opTypes;//消息类型列表

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public Map<String, Integer> getMessageCategoryCount() {
		return messageCategoryCount;
	}

	public List<Map<String, String>> getOpTypes() {
		return opTypes;
	}

	public void setOpTypes(List<Map<String, String>> opTypes) {
		this.opTypes = opTypes;
	}

	public void setMessageCategoryCount(Map<String, Integer> messageCategoryCount) {
		this.messageCategoryCount = messageCategoryCount;
	}

	public Map<String, List<String>> getMessageCategoryArray() {
		return messageCategoryArray;
	}

	public void setMessageCategoryArray(
			Map<String, List<String>> messageCategoryArray) {
		this.messageCategoryArray = messageCategoryArray;
	}

	
	public void setTabs(List<Map<String, String>> tabs) {
		this.tabs = tabs;
	}

	public LinkedHashSet<String> getPersons() {
		return persons;
	}

	public void setPersons(LinkedHashSet<String> persons) {
		this.persons = persons;
	}

	public List<Map<String, String>> getTabs() {
		return tabs;
	}

	public String getOnlyPerson() {
		return onlyPerson;
	}
	
	public void setOnlyPerson(String onlyPerson) {
		this.onlyPerson = onlyPerson;
	}
	/**
	 * Returns a literal string, since this class declares no RESOLVE_FUNCTION constant.
	 */
	public String getResolveFunction() {
		return "messageTemplete";
	}

	public String getScrolling() {
		return scrolling;
	}

	public void setScrolling(String scrolling) {
		this.scrolling = scrolling;
	}

	public String getFrameborder() {
		return frameborder;
	}

	public void setFrameborder(String frameborder) {
		this.frameborder = frameborder;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getPersonPost() {
		return personPost;
	}

	public void setPersonPost(String personPost) {
		this.personPost = personPost;
	}
	public Map<String, Map<String, Object>> getMessages() {
		return messages;
	}

	public void setMessages(Map<String, Map<String, Object>> messages) {
		this.messages = messages;
	}

	public List<String> getMessageIds() {
		return messageIds;
	}

	public void setMessageIds(List<String> messageIds) {
		this.messageIds = messageIds;
	}
}
