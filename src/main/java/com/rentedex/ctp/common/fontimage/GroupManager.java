package com.rentedex.ctp.common.fontimage;

/**
 * 群组成员的来源（由提供群组的应用注册为 bean）；文字头像用它取群组的成员拼出群组头像。
 */
public interface GroupManager {

	/** 群组成员的人员 ID（字符串），无此群组时为 null */
	String[] getGroupMemberIdArray(String groupId);
}
