/*
 * Catalogue of application modules, each with an integer key and a Chinese display label. Lookups
 * go by key, by label or by constant name. Key and label lookups throw for an unknown value, while
 * the name lookup returns null. Keys are not the ordinals, so persisted or compared values must
 * use getKey.
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.code.KeyEnum;

public enum ModuleType implements KeyEnum, EnumsCode {
	global(0, "全局"),
	collaboration(1, "协同应用"),
	form(2, "表单"),
	doc(3, "知识管理"),
	edoc(4, "公文"),
	plan(5, "计划"),
	meeting(6, "会议"),
	bulletin(7, "公告"),
	news(8, "新闻"),
	bbs(9, "讨论"),
	inquiry(10,"调查"),
	calendar(11,"日程事件"),
	mail(12,"邮件"),
	organization(13, "组织模型"),
	project(14, "项目"),
	relateMember(15, "关联人员"),
	exchange(16, "交换"),
	hr(17, "人力资源"),
	blog(18, "博客"),
	edocSend(19, "发文"),
	edocRec(20, "收文"),
	edocSign(21,"签报"),
	exSend(22,"待发送公文"),
	exSign(23,"待签收公文"),
	edocRegister(24,"待登记公文"),
	communication(25,"在线交流"),
	office(26,"综合办公"),
	agent(27,"代理设置"),
	modifyPassword(28,"密码修改"),
	meetingroom(29,"会议室"),
	taskManage(30,"任务管理"),
	guestbook(31,"留言板"),
	info(32,"信息报送"),
	infoStat(33,"信息报送统计"),
	edocRecDistribute(34,"收文分发"),
	formView(35,"表单视图 "),
	unflowBasic(36,"无流程表单-基础数据"),
	unflowInfo(37,"无流程表单-信息管理"),
	biz(38,"业务生成器"),
	ThirdPartyIntegration(39,"第三方整合"),
	/**
	 * Key 1039 breaks the 0 to 39 run, so ordinal() and getKey() differ for this entry.
	 */
	contentTemplate(1039,"内容模板");
	
	private int key;
	private String text;
	
	private ModuleType(int key, String text) {
		this.key = key;
		this.text = text;
	}
	
	public int getKey(){
		return this.key;
	}

	/**
	 * The key rendered as a string; for example, form gives "2".
	 */
	public String getValue() {
		return String.valueOf(this.key);
	}

	public String getText() {
		return this.text;
	}
	
	/**
	 * 根据key获取枚举类型对象
	 * @param key
	 * @return
	 */
	public static ModuleType getEnumByKey(int key) {
		// Linear scan over all constants. An undefined key such as 40 throws
		// IllegalArgumentException.
		for (ModuleType e : ModuleType.values()) {
			if (e.getKey() == key) {
				return e;
			}
		}
		throw new java.lang.IllegalArgumentException("未定义的枚举类型!key="+key);
	}
	
	/**
	 * 根据text获取枚举类型对象
	 */
	public static ModuleType getEnumByText(String text) {
		for (ModuleType e : ModuleType.values()) {
			// Matching is exact: formView's label ends in a space and matches only with it, and a
			// null text matches nothing, so it throws.
			if (e.getText().equals(text)) {
				return e;
			}
		}
		throw new java.lang.IllegalArgumentException("未定义的枚举类型!text="+text);
	}
	
	/**
	 * 根据name获取枚举类型对象
	 * 如果没定义，则返回null
	 */
	public static ModuleType getEnumByName(String name) {
		// Case-sensitive match on the constant name; "Form" returns null, while "form" returns
		// form.
		for (ModuleType e : ModuleType.values()) {
			if (e.name().equals(name)) {
				return e;
			}
		}
		return null;
	}
}
