/*
 * Enumerates the application's module types, each with a fixed integer key and a display text, and
 * looks them up by key, by text or by constant name. Keys are not in declaration order: most run
 * from 0 to 40, with 42, 66, 400 to 404 and 1039 mixed in, and every key is distinct.
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.code.KeyEnum;

/**
 * CTP 中模块类型的枚举类型<br>
 * 
 * Warning 不可轻易修改，请先review下,修改影响<br/>
 * Warning 此枚举中每新增一个枚举 后请在EnumNameEnum加上枚举的key(int类型)对应的Name
 *
 */
public enum ModuleType implements KeyEnum, EnumsCode {
	
	global (0, "全局"), // 定义在数据库中，不可修改其值。
	collaboration(1, "协同应用"),
	form(2, "表单"),
	doc(3, "知识管理"),
	edoc(4, "公文"),
	plan(5, "计划"),
	meeting(6, "会议"),
	bulletin(7, "公告"),
	news(8, "新闻"),
	bbs(9, "讨论"),
	inquiry(10, "调查"),
	calendar(11, "日程事件"),
	mail(12, "邮件"),
	organization(13, "组织模型"),
	project(14, "项目"),
	relateMember(15, "关联人员"),
	exchange(16, "交换"),
	hr(17, "人力资源"),
	blog(18, "博客"),
	edocSend(19, "发文"),    //公文模块细分
	edocRec(20, "收文"),
	edocSign(21, "签报"),
	exSend(22, "待发送公文"),
	exSign(23, "待签收公文"),
	edocRegister(24, "待登记公文"),
	communication(25, "在线交流"),
	office(26, "综合办公"),
	agent(27, "代理设置"),
	modifyPassword(28, "密码修改"),
	meetingroom(29, "会议室"),
	taskManage(30, "任务管理"),
	guestbook(31, "留言板"),
	info(32, "信息报送"),
	infoStat(33, "信息报送统计"),
	edocRecDistribute(34, "收文分发"),
	/**
	 * The text ends with a space, so getEnumByText matches it only when that space is included.
	 */
	formView(35, "表单视图 "),
	unflowBasic(36, "无流程表单-基础数据"),
	unflowInfo(37, "无流程表单-信息管理"),
	biz(38, "业务生成器"), 
	ThirdPartyIntegration(39, "第三方整合"),
	dynamicForm(40, "流程动态匹配表"),
	contentTemplate(1039, "内容模板"),
	cap4Form(66, "cap4流程表单"),
	cap4UnflowForm(42, "cap4无流程表单"),
	govdoc(400, "新公文"),
	govdocSend(401, "表单公文-发文"),
	govdocRec(402, "表单公文-收文"),          
	govdocExchange(403, "表单公文-交换公文"),
	govdocSign(404, "表单公文-签报");
	
	private int key;
	
	private String text;
	
	private ModuleType(int _key, String _text) {
		this.key = _key;
		this.text = _text;
	}

	@Override
	public int getKey() {
		return this.key;
	}

	@Override
	public String getValue() {
		// The key as a string, for example "2" for form.
		return String.valueOf(this.key);
	}

	@Override
	public String getText() {
		return this.text;
	}

	/**
	 * Linear scan over all constants; an unknown key throws IllegalArgumentException.
	 */
	public static ModuleType getEnumByKey(int key) {
		for (ModuleType e : values()) {
			if (e.getKey() == key) {
				return e;
			}
		}
		throw new IllegalArgumentException("未定义的枚举类型!key=" + key);
	}

	public static ModuleType getEnumByText(String text) {
		for (ModuleType e : values()) {
			if (e.getText().equals(text)) {
				return e;
			}
		}
		throw new IllegalArgumentException("未定义的枚举类型!text=" + text);
	}

	/**
	 * Unlike the key and text lookups, an unknown name returns null rather than throwing; the
	 * match is case-sensitive, so ThirdPartyIntegration must be given exactly as written.
	 */
	public static ModuleType getEnumByName(String name) {
		for (ModuleType e : values()) {
			if (e.name().equals(name)) {
				return e;
			}
		}
		return null;
	}

}
