package com.rentedex.ctp.common.constants;

/**
 * 应用分类。key 是存进数据库的值（事项的 app、附件的 category 等），与 ModuleType 同名常量的 key 相同，
 * 不可修改。ModuleType 中没有的常量（cap4biz 及其后）取未被占用的值。
 */
public enum ApplicationCategoryEnum {
	global(0),
	collaboration(1),
	form(2),
	doc(3),
	edoc(4),
	plan(5),
	meeting(6),
	bulletin(7),
	news(8),
	bbs(9),
	inquiry(10),
	calendar(11),
	mail(12),
	organization(13),
	project(14),
	relateMember(15),
	exchange(16),
	hr(17),
	blog(18),
	edocSend(19),
	edocRec(20),
	edocSign(21),
	exSend(22),
	exSign(23),
	edocRegister(24),
	communication(25),
	office(26),
	agent(27),
	modifyPassword(28),
	meetingroom(29),
	taskManage(30),
	guestbook(31),
	info(32),
	infoStat(33),
	edocRecDistribute(34),
	formView(35),
	unflowBasic(36),
	unflowInfo(37),
	biz(38),
	ThirdPartyIntegration(39),
	dynamicForm(40),
	cap4UnflowForm(42),
	cap4Form(66),
	meetingsummary(96),
	govdoc(400),
	govdocSend(401),
	govdocRec(402),
	govdocExchange(403),
	govdocSign(404),
	contentTemplate(1039),
	govdocDataCategory(4001),

	cap4biz(43),
	attendance(44),
	workflow(45),
	templateApprove(46),
	memorabilia(47),
	notice(48),
	uc(49),
	stepBackData(50),
	wfanalysis(51),
	behavioranalysis(52),
	vreport(53);

	private final int key;

	private ApplicationCategoryEnum(int key) {
		this.key = key;
	}

	public int key() {
		return key;
	}

	public int getKey() {
		return key;
	}

	/** 按 key 取，没有时返回 null */
	public static ApplicationCategoryEnum valueOf(int key) {
		for (ApplicationCategoryEnum e : values()) {
			if (e.key == key) {
				return e;
			}
		}
		return null;
	}
}
