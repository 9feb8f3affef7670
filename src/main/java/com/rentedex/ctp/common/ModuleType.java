/*
 * Maps each application module to a numeric key and a display text, and implements KeyEnum and
 * EnumsCode through getKey, getValue and getText. The keys are unique but not contiguous: 0 to 40,
 * then 42, 66, 96, 400 to 404, 1039 and 4001. Lookup by key or text throws when nothing matches,
 * while lookup by constant name returns null.
 */
package com.rentedex.ctp.common;

import com.rentedex.ctp.common.code.EnumsCode;
import com.rentedex.ctp.common.code.KeyEnum;

public enum ModuleType implements KeyEnum,EnumsCode{
	
	global(0,"全局"),
	collaboration(1,"协同应用"), 
	form(2,"表单"), 
	doc(3,"知识管理"),
	edoc(4,"公文"), 
	plan(5,"计划"), 
	meeting(6,"会议"),
	bulletin(7,"公告"),
	news(8,"新闻"), 
	bbs(9,"讨论"), 
	inquiry(10,"调查"), 
	calendar(11,"日程事件"),
	mail(12,"邮件"),
	organization(13,"组织模型"),
	project(14,"项目"),
	relateMember(15,"关联人员"),
	exchange(16,"交换"),
	hr(17,"人力资源"),
	blog(18,"博客"),
	edocSend(19,"发文"),                 //公文
	edocRec(20,"收文"),                  //公文
	edocSign(21,"签报"),                 //公文
	exSend(22,"待发送公文"),              //公文
	exSign(23,"待签收公文"),              //公文
	edocRegister(24,"待登记公文"),        //公文
	communication(25,"在线交流"),
	office(26,"综合办公"),
	agent(27,"代理设置"),
	modifyPassword(28,"密码修改"),
	meetingroom(29,"会议室"),
	taskManage(30,"任务管理"),
	guestbook(31,"留言板"),
	info(32,"信息报送"),
	infoStat(33,"信息报送统计"),
	edocRecDistribute(34,"收文分发"),         //公文
	/**
	 * The text ends with a space, so getEnumByText needs "表单视图 " with that trailing space to find
	 * this constant.
	 */
	formView(35,"表单视图 "),
    
  unflowBasic(36, "无流程表单-基础数据"),
  unflowInfo(37, "无流程表单-信息管理"),
  biz(38, "业务生成器"),
	ThirdPartyIntegration(39,"第三方整合"),
	dynamicForm(40,"流程动态匹配表"),
	
    contentTemplate(1039, "内容模板"),
    
    cap4Form(66,"cap4流程表单"),
    cap4UnflowForm(42, "cap4无流程表单"),
    meetingsummary(96, "会议纪要"),
    
    //新公文
    govdoc(400,"新公文"),
    govdocSend(401,"表单公文-发文"),
    govdocRec(402,"表单公文-收文"),
    govdocExchange(403,"表单公文-交换公文"),
    govdocSign(404,"表单公文-签报"),
    
    govdocDataCategory(4001,"公文数据分析模板类型");          //公文

	private int key;
	

	private String text;

	private ModuleType(int key, String text) {
		this.key = key;
		this.text = text;
	}

	public int getKey() {
		return this.key;
	}

	/**
	 * The key as a string, so form gives "2".
	 */
	public String getValue() {
		return String.valueOf(this.key);
	}

	public String getText() {
		return this.text;
	}

	/**
	 * 通过key取得枚举值
	 * @param key
	 */
	public static ModuleType getEnumByKey(int key) {
		// A linear scan over values() that returns the first constant with the given key, for
		// example 401 gives govdocSend.
		for (ModuleType e : ModuleType.values()) {
			if (e.getKey() == key) {
				return e;
			}
		}
		throw new IllegalArgumentException("未定义的枚举类型!key=" + key);
	}

	/**
	 * 通过text取得枚举值
	 * @param text
	 */
	public static ModuleType getEnumByText(String text) {
		for (ModuleType e : ModuleType.values()) {
			// Matching is exact and case-sensitive; a null text matches nothing and therefore
			// throws.
			if (e.getText().equals(text)) {
				return e;
			}
		}
		throw new IllegalArgumentException("未定义的枚举类型!text=" + text);
	}
	

	  public static ModuleType getEnumByName(String name) {
		    for (ModuleType e : ModuleType.values()) {
		      // Compares with the declared constant name, for example "ThirdPartyIntegration",
		      // case-sensitively.
		      if (e.name().equals(name)) {
		        return e;
		      }
		    }
		    return null;
		  }
}
