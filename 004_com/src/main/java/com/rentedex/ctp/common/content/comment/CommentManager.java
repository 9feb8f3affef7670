package com.rentedex.ctp.common.content.comment;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.comment.CtpCommentAll;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Storage and lookup of comments, mostly addressed by module type plus module id. Every method
 * reports failures as BusinessException.
 */
public interface CommentManager {
	
	/**
	 * 插入评论
	 * 
	 * @param comment
	 * @param affair
	 * 
	 * @throws BusinessException
	 */
	public Comment insertComment(Comment comment, CtpAffair affair) throws BusinessException;
  
  /**
   * 插入评论
   * 
   * @param comment
   * 
   * @throws BusinessException
   */
  public Comment insertComment(Comment comment) throws BusinessException;
  
  /**
   * 删除评论
   * 
   * @param moduleId
   * @param moduleType
   * 
   * @throws BusinessException
   */
  public void deleteComment(ModuleType moduleType, Long moduleId) throws BusinessException;
  
	/**
	 * 删除评论
	 * 
	 * @param moduleType
	 * @param moduleId
	 * @throws BusinessException
	 */
  public void deleteCommentAllByModuleId(ModuleType moduleType, Long moduleId) throws BusinessException;
  
	/**
	 * 删除评论
	 * 
	 * @param moduleType
	 * @param moduleId
	 * @param parentId
	 * @throws BusinessException
	 */
  public void deleteCommentAllByModuleIdAndParentId(ModuleType moduleType, Long moduleId, Long parentId) throws BusinessException;
  
	/**
	 * 
	 * @param moduleType
	 * @param moduleId
	 * @param ctypes
	 * @throws BusinessException
	 */
  public void deleteCommentAllByModuleIdAndCtypes(ModuleType moduleType, Long moduleId, List<Comment.CommentType> ctypes) throws BusinessException;
  
  /**
   * 
   * @throws BusinessException
   */
  public void updateComment(Comment comment) throws BusinessException;

  /**
   * 更新评论类型用于将评论已读
   * @param commentId
   * @param ctype
   * @throws BusinessException
   */
  public void updateCommentCtype(Long commentId, Comment.CommentType ctype) throws BusinessException;
  
  /**
   * 
   * @param moduleId
   * @param moduleType
   * 
   * @return
   * @throws BusinessException
   */
  public List<Comment> getCommentList(ModuleType moduleType, Long moduleId) throws BusinessException;
  /**
   * Unlike the other lookups, this takes only a module id and returns the stored row rather than a
   * Comment.
   */
  public CtpCommentAll getDrfatComment(Long moduleId) throws BusinessException;
  
	/**
	 * 
	 * @param moduleType
	 * @param moduleId
	 * 
	 * @return
	 * @throws BusinessException
	 */
  public List<Comment> getCommentAllByModuleId(ModuleType moduleType, Long moduleId) throws BusinessException;
  
	/**
	 * 
	 * @param moduleType
	 * @param moduleId
	 * @param includeChildren
	 * 
	 * @return
	 * @throws BusinessException
	 */
  public List<Comment> getCommentAllByModuleId(ModuleType moduleType, Long moduleId, boolean includeChildren) throws BusinessException;
  
  /**
   * Groups the module's comments in a two-level map with Integer keys at both levels, instead of a
   * flat list.
   */
  public Map<Integer, Map<Integer, List<Comment>>> getCommentsWithForward(ModuleType moduleType, Long moduleId) throws BusinessException;
  
  /**
   * includeChildren has the same role here as in getCommentAllByModuleId.
   */
  public Map<Integer, Map<Integer, List<Comment>>> getCommentsWithForward(ModuleType moduleType, Long moduleId, boolean includeChildren) throws BusinessException;
  
  /**
   * Source and target are each given as a module type plus a module id. keepHidden and keepSummary
   * are set per call and are not stored on the comments.
   */
  public void transForwardComment(ModuleType sourceModuleType, Long sourceModuleId, ModuleType targetModuleType, Long targetModuleId, boolean keepHidden, boolean keepSummary) throws BusinessException;
  
	/**
	 * 
	 * @param moduleId
	 * @param moduleType
	 * @param affairId
	 * 
	 * @return
	 * @throws BusinessException
	 */
  public List<Comment> getCommentList(ModuleType moduleType, Long moduleId, Long affairId) throws BusinessException;
  
	/**
	 * 
	 * @param affairId
	 * @throws BusinessException
	 */
  public void deleteCommentByAffairId(Long affairId) throws BusinessException;
  
	/**
	 * Find comments by member belong to which activity of process
	 * @param activityId
	 * @param memberId
	 * @return
	 * @throws BusinessException
	 */
	public List<Comment> getCommentListByActivityAndMember(ModuleType moduleType, Long moduleId,Long activityId, Long memberId) throws BusinessException;

  /**
   * 取得某一类型的的评论列表
   * @param moduleType
   * @param moduleId
   * @param flipInfo
   * @return
   * @throws BusinessException
   */
  public FlipInfo getCommentListByPaging(ModuleType moduleType, Long moduleId, FlipInfo flipInfo) throws BusinessException;

  /**
   * 获取Comment类型对应的上层对象
   * @param childComment
   * @return
   * @throws BusinessException
   */
  public Comment getParentComment(Comment childComment) throws BusinessException;
  
	/**
	 * 文档点赞
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public String addPraise(Map<String,String> params) throws BusinessException;
	
	/**
	 * 取消点赞
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public String deletePraise(Map<String,String> params) throws BusinessException;
	
	/**
	 * 获取点赞的人
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public String getPraiseNames(Map<String,String> params) throws NumberFormatException, BusinessException;
	
	/**
	 * 通过id获取评论
	 * @param commentId
	 * @return
	 * @throws BusinessException
	 */
	public Comment getComment(Long commentId)throws BusinessException;
}
