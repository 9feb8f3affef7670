package com.rentedex.ctp.common.content.comment;

import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.comment.CtpCommentAll;
import com.rentedex.ctp.util.FlipInfo;
import java.util.List;
import java.util.Map;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.util.DBAgent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The opinions and replies on workflows and documents (table ctp_comment_all), through DBAgent.
 * Methods that no caller of the program uses throw UnsupportedOperationException.
 */
public class CommentManagerImpl implements CommentManager {

	@Override
	public void deleteComment(ModuleType moudleType,Long moudleId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCommentAllByModuleId(ModuleType moudleType,Long moudleId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCommentAllByModuleIdAndCtype(ModuleType moudleType,Long moudleId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCommentAllByModuleIdAndParentId(ModuleType moudleType,Long moudleId,Long parentId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCommentAllByModuleIdAndCtypes(ModuleType moudleType,Long moudleId,List<Comment.CommentType> ctypes) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateComment(Comment comment) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateCommentCtype(Long id,Comment.CommentType comment) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Comment> findCommentsList(ModuleType moudleType, Comment.CommentType ctype, Long moudleId, Long lock) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public CtpCommentAll getDrfatComment(Long referenceid) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Comment> getCommentAllByModuleId(ModuleType moduleType, Long moduleId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Comment> getCommentAllByModuleId(ModuleType moduleType, Long moduleId, boolean withAttachment) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, Object> getCommentsWithForward(ModuleType moduleType, Long moduleId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, Object> getCommentsWithForward(ModuleType moduleType, Long moduleId, boolean withAttachment) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void transForwardComment(ModuleType sourceModuleType, Long sourceModuleId, ModuleType destModuleType, Long destModuleId, boolean needForwardCommentAttachment, boolean needForwardReply) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Comment> getCommentList(ModuleType moduleType, Long moduleId, Long affairId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCommentByAffairId(Long affairId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteCommentByAffairIds(List<Long> affairIds) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Comment> getCommentListByActivityAndMember(ModuleType moduleType, Long moduleId, Long activityDealId, Long memberId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Comment getParentComment(Comment comment) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	/**
	 * A member's praise of the summary moduleId is the flag praise_to_summary (1) on the member's opinion there, where
	 * the opinions read it (Comment.getPraiseToSummary, counted by the H5 opinions); a member without an opinion gets
	 * an empty one carrying it. The answer is the count of praises of the summary.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public String addPraise(Map<String, String> parmap) throws BusinessException {
		Long moduleId = Long.valueOf(parmap.get("moduleId"));
		Long memberId = Long.valueOf(parmap.get("praiseMemberId"));
		List<CtpCommentAll> own = DBAgent.find("from CtpCommentAll c where c.moduleId = :m and c.createId = :u and c.ctype = :ctype"
				+ " and c.forwardCount = 0 order by c.createDate desc", params("m", moduleId, "u", memberId, "ctype", Comment.CommentType.comment.getKey()));
		if (own.isEmpty()) {
			Comment praise = new Comment();
			praise.setModuleType(ModuleType.collaboration.getKey());
			praise.setModuleId(moduleId);
			praise.setCtype(Comment.CommentType.comment.getKey());
			praise.setCreateId(memberId);
			praise.setContent("");
			praise.setHidden(false);
			praise.setForwardCount(0);
			praise.setPraiseToSummary(true);
			insertComment(praise);
		} else {
			DBAgent.bulkUpdate("update CtpCommentAll set praiseToSummary = 1 where id = :id", params("id", own.get(0).getId()));
		}
		return praiseCount(moduleId);
	}

	/** The member's praise of the summary is withdrawn (praise_to_summary null, as CtpCommentAll reads it); the answer is the count left. */
	@Override
	public String deletePraise(Map<String, String> parmap) throws BusinessException {
		Long moduleId = Long.valueOf(parmap.get("moduleId"));
		DBAgent.bulkUpdate("update CtpCommentAll set praiseToSummary = null where moduleId = :m and createId = :u and praiseToSummary = 1",
				params("m", moduleId, "u", Long.valueOf(parmap.get("praiseMemberId"))));
		return praiseCount(moduleId);
	}

	/** as the H5 opinions count them: the opinions and replies (not forwarded) praising the summary */
	private static String praiseCount(Long moduleId) {
		return String.valueOf(DBAgent.count("from CtpCommentAll c where c.moduleId = :m and c.praiseToSummary = 1 and c.forwardCount = 0 and c.ctype in (:types)",
				params("m", moduleId, "types", java.util.Arrays.asList(Comment.CommentType.comment.getKey(), Comment.CommentType.reply.getKey()))));
	}

	@Override
	public String getPraiseNames(Map<String, String> parmap) throws NumberFormatException, BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Comment> findCommentByType(ModuleType moduleType, Long moduleId, Comment.CommentType ctype, FlipInfo flipInfo, boolean newFind, boolean desc) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Comment> findCommentByTypes(ModuleType moduleType, Long moduleId, List<Comment.CommentType> ctypes, FlipInfo flipInfo, boolean newFind, boolean desc) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<Long, List<Comment>> findCommentReplay(List<Long> rootIds) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Comment> findLikeComment(ModuleType moduleType, Long moduleId, Comment.CommentType ctype, FlipInfo flipInfo, boolean newFind, boolean desc) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Comment> findCommentByAttitude(ModuleType moduleType, Long moduleId, Comment.CommentType ctype, FlipInfo flipInfo, String attitude, boolean newFind, boolean desc) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public CtpCommentAll getLastComment(Long moudleId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public CtpCommentAll getLastDealComment(Long moudleId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpCommentAll> findCommentsByAffairId(Long moudleId) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Comment> getCommentAllByCTYPE(ModuleType moduleType, Long moduleId, Comment.CommentType type) throws BusinessException {
		throw new UnsupportedOperationException();
	}


	@Override
	public Map<Integer,Map<Integer,Integer>> countComments(ModuleType moduleType, Long moduleId, Map<String,Object> conditionMap, boolean desc) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Comment> findComments(ModuleType moduleType, Long moduleId, FlipInfo flipInfo, Map<String, Object> conditionMap, boolean desc) throws BusinessException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpCommentAll> findRootComments(FlipInfo fi, int ctype, Long moduleId)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpCommentAll> findChildCommentByRootIds(List<Long> rootIds)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CtpCommentAll> getDealOpinion(Long moudleId)  {
		throw new UnsupportedOperationException();
	}

	@Override
	public Comment getDraftOpinion(Long moudleId)  {
		throw new UnsupportedOperationException();
	}

	private static Map<String, Object> params(Object... nameValues) {
		Map<String, Object> p = new HashMap<String, Object>();
		for (int i = 0; i < nameValues.length; i += 2) {
			p.put((String) nameValues[i], nameValues[i + 1]);
		}
		return p;
	}

	private static List<Comment> comments(List<CtpCommentAll> all) {
		List<Comment> result = new ArrayList<Comment>();
		for (CtpCommentAll c : all) {
			result.add(new Comment(c));
		}
		return result;
	}

	/** Stores the comment; a new one gets its id, its date and (if none) the current user as author. */
	@Override
	public Comment insertComment(Comment comment) throws BusinessException {
		if (comment.getCreateId() == null) {
			comment.setCreateId(AppContext.currentUserId());
		}
		if (comment.getCreateDate() == null) {
			comment.setCreateDate(new Date());
		}
		CtpCommentAll all = comment.toCommentAll();
		all.setIdIfNew();
		comment.setId(all.getId());
		DBAgent.save(all);
		return comment;
	}

	@Override
	public Comment insertComment(Comment comment, CtpAffair sourceAffair) throws BusinessException {
		if (sourceAffair != null && comment.getAffairId() == null) {
			comment.setAffairId(sourceAffair.getId());
		}
		return insertComment(comment);
	}

	@Override
	public void save(Comment comment) throws BusinessException {
		insertComment(comment);
	}

	@Override
	public CtpCommentAll getById(Long id) throws BusinessException {
		return DBAgent.get(CtpCommentAll.class, id);
	}

	@Override
	public Comment getComment(Long id) throws BusinessException {
		CtpCommentAll c = getById(id);
		return c == null ? null : new Comment(c);
	}

	/** The opinions and replies of the module in the order they were written; drafts left out. */
	@Override
	@SuppressWarnings("unchecked")
	public List<Comment> getCommentList(ModuleType moudleType, Long moudleId) throws BusinessException {
		return comments(DBAgent.find("from CtpCommentAll c where c.moduleType = :t and c.moduleId = :m and c.ctype <> :draft order by c.createDate",
				params("t", moudleType.getKey(), "m", moudleId, "draft", Comment.CommentType.draft.getKey())));
	}

	@Override
	@SuppressWarnings("unchecked")
	public FlipInfo getCommentListByPaging(ModuleType moduleType, Long moduleId, FlipInfo flipInfo) throws BusinessException {
		List<CtpCommentAll> page = DBAgent.find("from CtpCommentAll c where c.moduleType = :t and c.moduleId = :m and c.ctype <> :draft order by c.createDate desc",
				params("t", moduleType.getKey(), "m", moduleId, "draft", Comment.CommentType.draft.getKey()), flipInfo);
		flipInfo.setData(comments(page));
		return flipInfo;
	}

	/**
	 * The comments of the module of the type ctype (all but drafts when null), oldest first unless
	 * desc; conditionMap (property name to value) narrows them.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Comment> findComments(ModuleType moduleType, Long moduleId, Comment.CommentType ctype, FlipInfo flipInfo, Map<String, Object> conditionMap,
			boolean newFind, boolean desc) throws BusinessException {
		StringBuilder hql = new StringBuilder("from CtpCommentAll c where c.moduleType = :t and c.moduleId = :m");
		Map<String, Object> p = params("t", moduleType.getKey(), "m", moduleId);
		if (ctype != null) {
			hql.append(" and c.ctype = :ctype");
			p.put("ctype", ctype.getKey());
		} else {
			hql.append(" and c.ctype <> :ctype");
			p.put("ctype", Comment.CommentType.draft.getKey());
		}
		if (conditionMap != null) {
			int i = 0;
			for (Map.Entry<String, Object> e : conditionMap.entrySet()) {
				hql.append(" and c.").append(e.getKey()).append(" = :p").append(i);
				p.put("p" + i++, e.getValue());
			}
		}
		hql.append(" order by c.createDate").append(desc ? " desc" : "");
		List<CtpCommentAll> all = flipInfo == null ? DBAgent.find(hql.toString(), p) : DBAgent.find(hql.toString(), p, flipInfo);
		return comments(all);
	}
}
