/*
 * Declares the comment service used by content modules, where comments are mostly addressed by a
 * ModuleType plus a Long module id, sometimes narrowed by a CommentType, an affair id or a parent
 * id. Callers get either the Comment view type or the CtpCommentAll persistence type, depending on
 * the method. Paged queries take a FlipInfo, plus boolean flags for a fresh search and for
 * descending order. Most methods report failures through the checked BusinessException, but the
 * last group of finders declares none.
 */
package com.rentedex.ctp.common.content.comment;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.comment.CtpCommentAll;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface CommentManager {
    /**
     * The two insert overloads differ only in the extra CtpAffair argument, and each hands back a
     * Comment rather than void.
     */
    Comment insertComment(Comment comment,CtpAffair sourceAffair)  throws BusinessException;
    Comment insertComment(Comment comment) throws BusinessException;

    /**
     * This method and the next take the same module type and id, so the method chosen, not the
     * arguments, decides what is removed.
     */
    void deleteComment(ModuleType moudleType,Long moudleId) throws BusinessException;

    void deleteCommentAllByModuleId(ModuleType moudleType,Long moudleId) throws BusinessException;
    /**
     * 功能描述:  根据模块删除批注
     * @param moudleType 模块型
     * @param moudleId   模块Id
     * @throws BusinessException 业务异常
     */
    void deleteCommentAllByModuleIdAndCtype(ModuleType moudleType,Long moudleId) throws BusinessException;

    /**
     * 功能描述: 通过模块Id以及父Id非不同意见删除批注
     * @param moudleType 模块型
     * @param moudleId   模块Id
     * @param parentId   父Id
     * @throws BusinessException 业务异常
     */
    public void deleteCommentAllByModuleIdAndParentId(ModuleType moudleType,Long moudleId,Long parentId) throws BusinessException;

    /**
     * 功能描述：通过模块以及模块Id，批注类型删除批注信息
     * @param moudleType 模块类型
     * @param moudleId 模块的Id
     * @param ctypes 批注类型
     * @throws BusinessException 业务异常
     */
    public void deleteCommentAllByModuleIdAndCtypes(ModuleType moudleType,Long moudleId,List<Comment.CommentType> ctypes) throws BusinessException;

    /**
     * Updates from a whole Comment, while updateCommentCtype below changes only the type of one
     * row by id.
     */
    void updateComment(Comment comment)  throws BusinessException;

    /**
     * The parameter named comment is a CommentType value, not a Comment.
     */
    public void updateCommentCtype(Long id,Comment.CommentType comment) throws BusinessException;

    List<Comment> getCommentList(ModuleType moudleType,Long moudleId) throws BusinessException;

    /**
     * Unlike getCommentList, this query also narrows by a CommentType and by a Long named lock.
     */
    List<Comment> findCommentsList(ModuleType moudleType, Comment.CommentType ctype, Long moudleId, Long lock)  throws BusinessException;
    /**
     * Keyed by a reference id alone, with no module type, and it returns the persistence type
     * CtpCommentAll.
     */
    public CtpCommentAll getDrfatComment(Long referenceid) throws BusinessException;
    List<Comment> getCommentAllByModuleId(ModuleType moduleType, Long moduleId) throws BusinessException;

    /**
     * The boolean lets callers choose whether attachments come back; the two-argument form leaves
     * that choice to the implementation.
     */
    List<Comment> getCommentAllByModuleId(ModuleType moduleType, Long moduleId, boolean withAttachment) throws BusinessException;

    /**
     * Returns a String-keyed map of Objects, so callers must know the keys and cast the values
     * themselves.
     */
    @Deprecated
    Map<String, Object> getCommentsWithForward(ModuleType moduleType, Long moduleId) throws BusinessException;

    @Deprecated
    Map<String, Object> getCommentsWithForward(ModuleType moduleType, Long moduleId, boolean withAttachment) throws BusinessException;


    /**
     * 将源模块的批注转发到目标模块
     * @param sourceModuleType
     * @param sourceModuleId
     * @param destModuleType
     * @param destModuleId
     * @param needForwardCommentAttachment
     * @param needForwardReply
     * @throws BusinessException
     */
    void transForwardComment(ModuleType sourceModuleType, Long sourceModuleId, ModuleType destModuleType, Long destModuleId, boolean needForwardCommentAttachment, boolean needForwardReply) throws BusinessException;

    /**
     * A third getCommentList overload that adds an affair id to the module type and id.
     */
    List<Comment> getCommentList(ModuleType moduleType, Long moduleId, Long affairId) throws BusinessException;



    /** 根据代办Id删除批注 */
    void deleteCommentByAffairId(Long affairId) throws BusinessException;

    /**
     * 根据代办Ids删除批注
     */
    void deleteCommentByAffairIds(List<Long> affairIds) throws BusinessException;

    /**
     * 获取一个节点上的暂存批注
     * @param moduleType
     * @param moduleId
     * @param activityDealId
     * @param memberId
     * @return
     * @throws BusinessException
     */
    List<Comment> getCommentListByActivityAndMember(ModuleType moduleType, Long moduleId, Long activityDealId, Long memberId) throws BusinessException;

    /**
     * 分页查询表单临时批注（被弃用）
     *
     * @param moduleType
     * @param moduleId
     * @param flipInfo
     * @return
     * @throws BusinessException
     */
    @Deprecated
    FlipInfo getCommentListByPaging(ModuleType moduleType, Long moduleId, FlipInfo flipInfo) throws BusinessException;

    /**
     * Takes the child Comment itself, so the link to its parent is read from that object.
     */
    Comment getParentComment(Comment comment) throws BusinessException;

    /**
     * The praise operations take their parameters as a String-to-String map and return a String.
     */
    String addPraise(Map<String, String> parmap) throws BusinessException;

    String deletePraise(Map<String, String> parmap) throws BusinessException;

    /**
     * Also declares NumberFormatException, so callers should expect it alongside
     * BusinessException.
     */
    String getPraiseNames(Map<String, String> parmap)  throws NumberFormatException, BusinessException;

    Comment getComment(Long id) throws BusinessException;

    /**
     * FlipInfo carries the paging, newFind asks for a fresh search, and desc sets descending
     * order; the next method takes a list of types instead of one.
     */
    List<Comment> findCommentByType(ModuleType moduleType, Long moduleId, Comment.CommentType ctype, FlipInfo flipInfo, boolean newFind, boolean desc) throws BusinessException;

    List<Comment> findCommentByTypes(ModuleType moduleType, Long moduleId, List<Comment.CommentType> ctypes, FlipInfo flipInfo, boolean newFind, boolean desc) throws BusinessException;

    /**
     * Returns each root id mapped to its own list of reply comments, unlike
     * findChildCommentByRootIds, which returns one flat list.
     */
    Map<Long, List<Comment>> findCommentReplay(List<Long> rootIds)  throws BusinessException;

    List<Comment> findLikeComment(ModuleType moduleType, Long moduleId, Comment.CommentType ctype, FlipInfo flipInfo, boolean newFind, boolean desc) throws BusinessException ;

    /**
     * Narrows by an attitude given as a String, on top of the comment type.
     */
    List<Comment> findCommentByAttitude(ModuleType moduleType, Long moduleId, Comment.CommentType ctype, FlipInfo flipInfo, String attitude, boolean newFind, boolean desc) throws BusinessException ;

    CtpCommentAll getLastComment(Long moudleId) throws BusinessException ;

    CtpCommentAll getLastDealComment(Long moudleId) throws BusinessException ;

    /**
     * Like the two methods above, it takes a Long parameter named moudleId and yields
     * CtpCommentAll rows.
     */
    List<CtpCommentAll> findCommentsByAffairId(Long moudleId) throws BusinessException ;
    /**
     * 功能描述: 获取批注
     * @param moduleType 模块的模块类型
     * @param moduleId 模块Id
     * @param type 批注类型
     * @return
     * @throws BusinessException
     */
    public List<Comment> getCommentAllByCTYPE(ModuleType moduleType, Long moduleId, Comment.CommentType type) throws BusinessException;

    /**
     * conditionMap carries extra filters as String keys with Object values, and their meaning is
     * set by the implementation.
     */
    public List<Comment> findComments(ModuleType moduleType, Long moduleId, Comment.CommentType ctype, FlipInfo flipInfo, Map<String,Object> conditionMap, boolean newFind, boolean desc) throws BusinessException;
    /**
     * The result nests Integer keys two levels deep, ending in Integer counts.
     */
    public Map<Integer,Map<Integer,Integer>> countComments(ModuleType moduleType, Long moduleId, Map<String,Object> conditionMap, boolean desc) throws BusinessException;
	
	/**
	 * This overload of findComments drops the CommentType and the newFind flag.
	 */
	List<Comment> findComments(ModuleType moduleType, Long moduleId, FlipInfo flipInfo,
			Map<String, Object> conditionMap, boolean desc) throws BusinessException;
	
	/**
	 * Returns the persistence row, whereas getComment returns a Comment for the same kind of Long
	 * id.
	 */
	CtpCommentAll getById(Long id) throws BusinessException;
	
	/**
	 * Returns nothing, unlike insertComment, so callers keep their own reference to the comment.
	 */
	void save(Comment comment) throws BusinessException;
	
	/**
	 * From here on, no method declares BusinessException, and ctype is a raw int rather than a
	 * CommentType.
	 */
	public List<CtpCommentAll> findRootComments(FlipInfo fi, int ctype, Long moduleId);
	
	public List<CtpCommentAll> findChildCommentByRootIds(List<Long> rootIds);
	
	public List<CtpCommentAll> getDealOpinion(Long moudleId);
	
	/**
	 * Returns a single Comment, while getDealOpinion returns a list of rows.
	 */
	public Comment getDraftOpinion(Long moudleId);
	
	
}
