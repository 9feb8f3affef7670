/*
 * Catalog of the condition functions. Each constant ties the lookup name used in condition text to
 * one or more implementing classes, and a parallel array gives the parameter count each class
 * takes. ConditionFunctionUtil indexes the constants by that name. When it parses a call, it walks
 * the two arrays together and picks the first class whose count equals the number of arguments.
 * When no count matches, it falls back to the first class. The order of classes inside each array
 * therefore decides which implementation wins.
 */
package com.rentedex.ctp.workflow.util.functions;

public enum ConditionFunctionName {
	isAccount(1,"isAccount",new Class<?>[]{IsAccount.class},new int[]{IsAccount.paramNum}),
	isNotAccount(2,"isNotAccount",new Class<?>[]{IsNotAccount.class},new int[]{IsNotAccount.paramNum}),
	
	isDep(3,"isDep",new Class<?>[]{IsDep.class},new int[]{IsDep.paramNum}),
	isNotDep(4,"isNotDep",new Class<?>[]{IsNotDep.class},new int[]{IsNotDep.paramNum}),
	
	/**
	 * Two overloads: a call is built as IsPost when its argument count equals IsPost.paramNum,
	 * otherwise as IsPost2 when it equals IsPost2.paramNum. The class listed first is also the
	 * fallback.
	 */
	isPost(5,"isPost",new Class<?>[]{IsPost.class,IsPost2.class},new int[]{IsPost.paramNum,IsPost2.paramNum}),
	isNotPost(6,"isNotPost",new Class<?>[]{IsNotPost.class,IsNotPost2.class},new int[]{IsNotPost.paramNum,IsNotPost2.paramNum}),
	
	isLevel(7,"isLevel",new Class<?>[]{IsLevel.class,IsLevel2.class},new int[]{IsLevel.paramNum,IsLevel2.paramNum}),
	isNotLevel(8,"isNotLevel",new Class<?>[]{IsNotLevel.class,IsNotLevel2.class},new int[]{IsNotLevel.paramNum,IsNotLevel2.paramNum}),
	
	isLoginAccount(9,"isLoginAccount",new Class<?>[]{IsLoginAccount.class},new int[]{IsLoginAccount.paramNum}),
	isNotLoginAccount(10,"isNotLoginAccount",new Class<?>[]{IsNotLoginAccount.class},new int[]{IsNotLoginAccount.paramNum}),
	
	/**
	 * Four overloads are tried in the listed order. Keep the class and count arrays the same
	 * length and in step: the matching loop stops at the shorter array, so a class without a count
	 * at its index is never chosen by count.
	 */
	isRole(11,"isRole",new Class<?>[]{IsRole.class,IsRole2.class,IsRole3.class,IsRole4.class},new int[]{IsRole.paramNum,IsRole2.paramNum,IsRole3.paramNum,IsRole4.paramNum}),
	isNotRole(11,"isNotRole",new Class<?>[]{IsNotRole.class,IsNotRole2.class,IsNotRole3.class,IsNotRole4.class},new int[]{IsNotRole.paramNum,IsNotRole2.paramNum,IsNotRole3.paramNum,IsNotRole4.paramNum}),
	
	include(12,"include",new Class<?>[]{Include.class,Include2.class},new int[]{Include.paramNum,Include2.paramNum}),
	exclude(13,"exclude",new Class<?>[]{Exclude.class,Exclude2.class},new int[]{Exclude.paramNum,Exclude2.paramNum}),
	
	compareField(14,"compareField",new Class<?>[]{CompareField.class,CompareField2.class},new int[]{CompareField.paramNum,CompareField2.paramNum}),
	compareLevel(15,"compareLevel",new Class<?>[]{CompareLevel.class,CompareLevel2.class},new int[]{CompareLevel.paramNum,CompareLevel2.paramNum}),
	compareDate(16,"compareDate",new Class<?>[]{CompareDate.class},new int[]{CompareDate.paramNum}),
	exist(17,"exist",new Class<?>[]{Exist.class},new int[]{Exist.paramNum}),
	sum(18,"sum",new Class<?>[]{Sum.class},new int[]{Sum.paramNum}),
	aver(19,"aver",new Class<?>[]{Aver.class},new int[]{Aver.paramNum}),
	/**
	 * The lookup name is lowercase "sumif" while the constant is sumIf. ConditionFunctionUtil keys
	 * its map on the name string, so condition text must use "sumif", and likewise "averif",
	 * "maxif" and "minif".
	 */
	sumIf(20,"sumif",new Class<?>[]{SumIf.class},new int[]{SumIf.paramNum}),
	averIf(21,"averif",new Class<?>[]{AverIf.class},new int[]{AverIf.paramNum}),
	max(22,"max",new Class<?>[]{Max.class},new int[]{Max.paramNum}),
	min(23,"min",new Class<?>[]{Min.class},new int[]{Min.paramNum}),
	maxIf(24,"maxif",new Class<?>[]{MaxIf.class},new int[]{MaxIf.paramNum}),
	minIf(25,"minif",new Class<?>[]{MinIf.class},new int[]{MinIf.paramNum}),
	getInt(26,"getInt",new Class<?>[]{GetInt.class},new int[]{GetInt.paramNum}),
	getMod(27,"getMod",new Class<?>[]{GetMod.class},new int[]{GetMod.paramNum}),
	year(28,"year",new Class<?>[]{Year.class},new int[]{Year.paramNum}),
	month(29,"month",new Class<?>[]{Month.class},new int[]{Month.paramNum}),
	day(30,"day",new Class<?>[]{Day.class},new int[]{Day.paramNum}),
	weekday(31,"weekday",new Class<?>[]{Weekday.class},new int[]{Weekday.paramNum}),
	differDate(32,"differDate",new Class<?>[]{DifferDate.class},new int[]{DifferDate.paramNum}),
	differDateTime(33,"differDateTime",new Class<?>[]{DifferDateTime.class},new int[]{DifferDateTime.paramNum}),
	differDateByWorkDay(34,"differDateByWorkDay",new Class<?>[]{DifferDateByWorkDay.class},new int[]{DifferDateByWorkDay.paramNum}),
	differDateTimeByWorkDay(35,"differDateTimeByWorkDay",new Class<?>[]{DifferDateTimeByWorkDay.class},new int[]{DifferDateTimeByWorkDay.paramNum}),
	toUpper(36,"toUpper",new Class<?>[]{ToUpper.class},new int[]{ToUpper.paramNum}),
	date(37,"date",new Class<?>[]{Date.class},new int[]{Date.paramNum}),
	time(38,"time",new Class<?>[]{Time.class},new int[]{Time.paramNum}),
	/**
	 * The count array is empty, so the matching loop in ConditionFunctionUtil runs zero times.
	 * CustomFunction is therefore always created through the first-class fallback, whatever the
	 * argument count.
	 */
	customFunction(39,"customFunction",new Class<?>[]{CustomFunction.class},new int[]{}),
	compareMultiField(40,"compareMultiField",new Class<?>[]{CompareMultiField.class},new int[]{CompareMultiField.paramNum}),
	isRelationMemberAttribute(41,"isRelationMemberAttribute",new Class<?>[]{IsRelationMemberAttribute.class},new int[]{IsRelationMemberAttribute.paramNum}),
	isNotRelationMemberAttribute(42,"isNotRelationMemberAttribute",new Class<?>[]{IsNotRelationMemberAttribute.class},new int[]{IsNotRelationMemberAttribute.paramNum});
	/**
	 * id is carried and exposed through getId; lookups in ConditionFunctionUtil go by name, not by
	 * id.
	 */
	private int id;
	private String name;
	/**
	 * clazz and paramCount are parallel: paramCount[i] is the argument count that selects
	 * clazz[i].
	 */
	private Class<?>[] clazz;
	private int[] paramCount;
	private ConditionFunctionName(int id,String name,Class<?>[] clazz,int[] paramCount){
		this.id = id;
		this.name = name;
		this.clazz = clazz;
		this.paramCount = paramCount;
	}
	
	public static ConditionFunctionName getEnumByName(String functionName){
		return null;
	}

	public int getId() {
		return id;
	}

	/**
	 * Enum constants are single shared instances, so this and the other setters change the value
	 * for every user. The name map in ConditionFunctionUtil is built once, so it keeps the old key
	 * if setName is called later.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class<?>[] getClazz() {
		return clazz;
	}

	public void setClazz(Class<?>[] clazz) {
		this.clazz = clazz;
	}

	/**
	 * Returns the field's own array, so writing into it changes the class choice for every later
	 * parse.
	 */
	public int[] getParamCount() {
		return paramCount;
	}

	public void setParamCount(int[] paramCount) {
		this.paramCount = paramCount;
	}

}
