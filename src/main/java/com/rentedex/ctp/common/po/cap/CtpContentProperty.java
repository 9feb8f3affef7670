/*
 * Carries one row of the content-property table as a mutable bean whose fields are read and
 * written only through plain get/set pairs, with no checks or computed values. The fixed columns
 * describe an entry: its parent, source, flags, counts, creator and modifier stamps, owner, tag,
 * sort order and unit. After them come numbered generic slots of each type, namely three dates,
 * five ints, ten longs, three doubles, five short strings, two long strings and one attrObj
 * string, whose meaning this class does not fix. Unset primitives read 0 and unset objects read
 * null.
 */
package com.rentedex.ctp.common.po.cap;

import com.rentedex.ctp.common.po.BasePO;

import java.sql.Timestamp;

//pojo名称
public class CtpContentProperty extends BasePO {

	/**
	 * Pins the serialization version of this class; if instances are serialized, changing it makes
	 * streams written with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -2494225450768708509L;
	//表名
	public static final String tableName = "ctp_cap_content_property";

    /**
     * 上级条目
     */
    private long parentId;
    /**
     * 模板类型
     */
    private long moduleType;
    /**
     * 条目来源类型
     */
    private int fromType;
    /**
     * 条目来源
     */
    private long fromId;
    /**
     * 条目类型
     */
    private int typeFlag;
    /**
     * 条目状态
     */
    private int state;
    /**
     * 重要等级
     */
    private int importanceLevel;
    /**
     * 机密等级
     */
    private int secretLevel;
    /**
     * 期限
     */
    private int timeLimit;
    /**
     * 有效标记
     */
    private int delFlag;
    /**
     * 浏览量
     */
    private int clikcNum;
    /**
     * 回复量
     */
    private int replyNum;
    /**
     * 条目标题
     */
    private String title;
    /**
     * 创建者id
     */
    private long creatorId;
    /**
     * 创建者名字
     */
    private String creatorName;
    /**
     * 创建日期
     */
    private Timestamp createDate;
    /**
     * 结束日期
     */
    private Timestamp endDate;
    /**
     * 修改人id
     */
    private long modifierId;
    /**
     * 修改人名字
     */
    private String modifierName;
    /**
     * 修改日期
     */
    private Timestamp modifierDate;
    /**
     * 拥有者id
     */
    private long ownerId;

    /**
     * 标签
     */
    private String tag;
    /**
     * 排序号
     */
    private double sort;

    /**
     * 单位id
     */
    private long orgId;

    /************************************************
     *额外参数  有命名规则
     ************************************************/
    /**
     * 日期类型
     */
    private Timestamp attrDate1;
    /**
     * Second and third date slots; like attrDate1 they hold the Timestamp reference as given and
     * read null until set.
     */
    private Timestamp attrDate2;
    private Timestamp attrDate3;

    /**
     * 整型
     */
    private int attrInt1;
    /**
     * Generic int slots two to five; they read 0 when never set, so a stored 0 cannot be told
     * apart from an unset slot.
     */
    private int attrInt2;
    private int attrInt3;
    private int attrInt4;
    private int attrInt5;

    /**
     * 长整型
     */
    private long attrLong1;
    /**
     * Ten generic long slots, the largest group of extra columns; any long up to Long.MAX_VALUE
     * fits, and an unset slot reads 0.
     */
    private long attrLong2;
    private long attrLong3;
    private long attrLong4;
    private long attrLong5;
    private long attrLong6;
    private long attrLong7;
    private long attrLong8;
    private long attrLong9;
    private long attrLong10;

    /**
     * 双精度
     */
    private double attrDouble1;
    /**
     * Generic double slots; an unset slot reads 0.0, the same as an explicit zero.
     */
    private double attrDouble2;
    private double attrDouble3;

    /**
     * 短字符
     */
    private String attrString1;
    /**
     * Short string slots two to five, stored as given and null until set; no length is checked
     * here despite the short and long naming of the string groups.
     */
    private String attrString2;
    private String attrString3;
    private String attrString4;
    private String attrString5;

    /**
     * The long string slots, kept apart from attrString1 to attrString5; in this class both groups
     * are plain String fields and nothing limits their length.
     */
    private String attrLongString1;
    private String attrLongString2;

    /**
     * Single free-form string slot, read and written only through getAttrObj and setAttrObj;
     * nothing here parses its contents.
     */
    private String attrObj;

    /**
     * Any long is accepted; since the field is a primitive, an entry holds 0 until a parent is
     * set.
     */
    public void setParentId(long parentId) {
		this.parentId = parentId;
    }

    public long getParentId() {
		return parentId;
    }

    public void setModuleType(long moduleType) {
		this.moduleType = moduleType;
    }

    public long getModuleType() {
		return moduleType;
   }

    /**
     * fromType is an int here, while CtpComment keeps its fromType as a long, so a value copied
     * from a comment needs a narrowing cast and must fit in int range.
     */
    public void setFromType(int fromType) {
		this.fromType = fromType;
   }

    public int getFromType() {
		return fromType;
   }

    public void setFromId(long fromId) {
		this.fromId = fromId;
	    }

    public long getFromId() {
		return fromId;
	    }

    public void setTypeFlag(int typeFlag) {
		this.typeFlag = typeFlag;
	    }

    public int getTypeFlag() {
		return typeFlag;
	    }

    public void setState(int state) {
		this.state = state;
	    }

    public int getState() {
		return state;
	    }

    public void setImportanceLevel(int importanceLevel) {
		this.importanceLevel = importanceLevel;
	   }

    public int getImportanceLevel() {
		return importanceLevel;
	   }

    public void setSecretLevel(int secretLevel) {
		this.secretLevel = secretLevel;
	    }

    public int getSecretLevel() {
		return secretLevel;
	    }

    public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	    }

    public int getTimeLimit() {
		return timeLimit;
	    }

    /**
     * delFlag is a plain int with no checks; which value marks the entry as valid is decided by
     * the code that reads getDelFlag.
     */
    public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	    }

    public int getDelFlag() {
		return delFlag;
	   }

    /**
     * Sets the view count outright rather than adding to it; to bump the count a caller reads
     * getClikcNum, adds one and sets the sum, e.g. 41 becomes 42.
     */
    public void setClikcNum(int clikcNum) {
		this.clikcNum = clikcNum;
	    }

    public int getClikcNum() {
		return clikcNum;
	    }

    /**
     * Like setClikcNum, this replaces the reply count instead of incrementing it; being an int, a
     * count pushed past Integer.MAX_VALUE by a caller's addition wraps negative.
     */
    public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	    }

    public int getReplyNum() {
		return replyNum;
	   }

    public void setTitle(String title) {
		this.title = title;
   }

    public String getTitle() {
		return title;
   }

    public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
   }

    public long getCreatorId() {
		return creatorId;
	    }

    public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	    }

    public String getCreatorName() {
		return creatorName;
	    }

    /**
     * Stores the given Timestamp reference, not a copy, so later mutation of that object also
     * changes what getCreateDate returns.
     */
    public void setCreateDate(Timestamp createDate) {
		this.createDate = createDate;
	    }

    public Timestamp getCreateDate() {
		return createDate;
	    }

    /**
     * No check ties endDate to createDate, so an end before the start is accepted as given, and
     * either may be null.
     */
    public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
   }

    public Timestamp getEndDate() {
		return endDate;
   }

    public void setModifierId(long modifierId) {
		this.modifierId = modifierId;
   }

    public long getModifierId() {
		return modifierId;
	    }

    public void setModifierName(String modifierName) {
		this.modifierName = modifierName;
	    }

    public String getModifierName() {
		return modifierName;
	    }

    /**
     * modifierId, modifierName and modifierDate are set independently, and nothing here keeps the
     * three in step.
     */
    public void setModifierDate(Timestamp modifierDate) {
		this.modifierDate = modifierDate;
	    }

    public Timestamp getModifierDate() {
		return modifierDate;
	    }

    public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	    }

    public long getOwnerId() {
		return ownerId;
	   }

    public void setTag(String tag) {
		this.tag = tag;
	    }

    public String getTag() {
		return tag;
	    }

    /**
     * Being a double, the sort number can take values between integers; for example, 1.5 falls
     * between 1 and 2 in ascending numeric order.
     */
    public void setSort(double sort) {
		this.sort = sort;
	    }

    public double getSort() {
		return sort;
	    }

	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	public long getOrgId() {
		return orgId;
	}

	/**
	 * Each generic slot has its own get/set pair and there is no indexed access, so code that
	 * picks a slot by number must call the matching named method.
	 */
	public void setAttrDate1(Timestamp attrDate1) {
		this.attrDate1 = attrDate1;
	}

	public Timestamp getAttrDate1() {
		return attrDate1;
	}

	public void setAttrDate2(Timestamp attrDate2) {
		this.attrDate2 = attrDate2;
	}

	public Timestamp getAttrDate2() {
		return attrDate2;
	}

	public void setAttrDate3(Timestamp attrDate3) {
		this.attrDate3 = attrDate3;
	}

	public Timestamp getAttrDate3() {
		return attrDate3;
	}

	public void setAttrInt1(int attrInt1) {
		this.attrInt1 = attrInt1;
	}

	public int getAttrInt1() {
		return attrInt1;
	}

	public void setAttrInt2(int attrInt2) {
		this.attrInt2 = attrInt2;
	}

	public int getAttrInt2() {
		return attrInt2;
	}

	public void setAttrInt3(int attrInt3) {
		this.attrInt3 = attrInt3;
	}

	public int getAttrInt3() {
		return attrInt3;
	}

	public void setAttrInt4(int attrInt4) {
		this.attrInt4 = attrInt4;
	}

	public int getAttrInt4() {
		return attrInt4;
	}

	public void setAttrInt5(int attrInt5) {
		this.attrInt5 = attrInt5;
	}

	public int getAttrInt5() {
		return attrInt5;
	}

	public void setAttrLong1(long attrLong1) {
		this.attrLong1 = attrLong1;
	}

	public long getAttrLong1() {
		return attrLong1;
	}

	public void setAttrLong2(long attrLong2) {
		this.attrLong2 = attrLong2;
	}

	public long getAttrLong2() {
		return attrLong2;
	}

	public void setAttrLong3(long attrLong3) {
		this.attrLong3 = attrLong3;
	}

	public long getAttrLong3() {
		return attrLong3;
	}

	public void setAttrLong4(long attrLong4) {
		this.attrLong4 = attrLong4;
	}

	public long getAttrLong4() {
		return attrLong4;
	}

	public void setAttrLong5(long attrLong5) {
		this.attrLong5 = attrLong5;
	}

	public long getAttrLong5() {
		return attrLong5;
	}

	public void setAttrLong6(long attrLong6) {
		this.attrLong6 = attrLong6;
	}

	public long getAttrLong6() {
		return attrLong6;
	}

	public void setAttrLong7(long attrLong7) {
		this.attrLong7 = attrLong7;
	}

	public long getAttrLong7() {
		return attrLong7;
	}

	public void setAttrLong8(long attrLong8) {
		this.attrLong8 = attrLong8;
	}

	public long getAttrLong8() {
		return attrLong8;
	}

	public void setAttrLong9(long attrLong9) {
		this.attrLong9 = attrLong9;
	}

	public long getAttrLong9() {
		return attrLong9;
	}

	public void setAttrLong10(long attrLong10) {
		this.attrLong10 = attrLong10;
	}

	public long getAttrLong10() {
		return attrLong10;
	}

	public void setAttrDouble1(double attrDouble1) {
		this.attrDouble1 = attrDouble1;
	}

	public double getAttrDouble1() {
		return attrDouble1;
	}

	public void setAttrDouble2(double attrDouble2) {
		this.attrDouble2 = attrDouble2;
	}

	public double getAttrDouble2() {
		return attrDouble2;
	}

	public void setAttrDouble3(double attrDouble3) {
		this.attrDouble3 = attrDouble3;
	}

	public double getAttrDouble3() {
		return attrDouble3;
	}

	public void setAttrString1(String attrString1) {
		this.attrString1 = attrString1;
	}

	public String getAttrString1() {
		return attrString1;
	}

	public void setAttrString2(String attrString2) {
		this.attrString2 = attrString2;
	}

	public String getAttrString2() {
		return attrString2;
	}

	public void setAttrString3(String attrString3) {
		this.attrString3 = attrString3;
	}

	public String getAttrString3() {
		return attrString3;
	}

	public void setAttrString4(String attrString4) {
		this.attrString4 = attrString4;
	}

	public String getAttrString4() {
		return attrString4;
	}

	public void setAttrString5(String attrString5) {
		this.attrString5 = attrString5;
	}

	public String getAttrString5() {
		return attrString5;
	}

	public void setAttrLongString1(String attrLongString1) {
		this.attrLongString1 = attrLongString1;
	}

	public String getAttrLongString1() {
		return attrLongString1;
	}

	public void setAttrLongString2(String attrLongString2) {
		this.attrLongString2 = attrLongString2;
	}

	public String getAttrLongString2() {
		return attrLongString2;
	}

	public void setAttrObj(String attrObj) {
		this.attrObj = attrObj;
	}

	public String getAttrObj() {
		return attrObj;
	}

}
