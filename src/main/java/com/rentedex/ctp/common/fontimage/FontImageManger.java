package com.rentedex.ctp.common.fontimage;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * 文字头像：按人员、组织、岗位、群组的名称生成头像图片，返回图片相对应用目录的路径。
 */
public interface FontImageManger {

	String getFontImagePathForStaffName(Long memberId, Integer maxWidth) throws BusinessException;

	String getFontImagePathForOrgUnit(Long orgId, Integer maxWidth) throws BusinessException;

	String getFontImagePathForPost(Long postId, Integer maxWidth) throws BusinessException;

	String getGroupImagePath(String groupId, Long[] memberIds, Integer maxWidth) throws Exception;

	String getGroupImagePath(String groupId, String groupName, Integer maxWidth) throws Exception;

	String getImagePathForCommonUse(String commonId, String commonName, Integer maxWidth) throws Exception;
}
