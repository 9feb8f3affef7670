/*
 * Reads and writes user messages kept in two entities: Ent_UserMessage holds instant messages with
 * an isRead flag, and UserHistoryMessage holds a per-user history copy that is searched, counted,
 * marked read and deleted. saveMessage writes the instant row and its history copies and then
 * calls MessageState. getUnresolvedMessages reads unread instant rows and flips them to read in
 * the same session, and initMessageState rebuilds the per-user unread counts before purging read
 * instant rows. Most queries build HQL by appending clauses while pushing positional values into a
 * list in the same order, so a clause and its values must always be added together. Most methods
 * wrap failures in BusinessException; both removeMessage variants log them instead.
 */
package com.rentedex.ctp.common.usermessage.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.usermessage.Ent_UserMessage;
import com.rentedex.ctp.common.po.usermessage.UserHistoryMessage;
import com.rentedex.ctp.common.usermessage.Constants;
import com.rentedex.ctp.common.usermessage.MessageState;
import com.rentedex.ctp.organization.po.OrgMember;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.HibernateCallback;

public class UserMessageDAOBean extends BaseHibernateDao implements UserMessageDAO{
	
    private static Log log = LogFactory.getLog(UserMessageDAOBean.class);
    /**
     * 属性：userMessage最多取回的信息数。
     */
    private int maxSize = 50;
    /**
     * Replaces the default of 50 used by setMaxResults in getUnresolvedMessages and
     * getUnresolvedMessagesForMB; only queries run after the call see the new value.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }
    /**
     * 初始化当前hibernate中的所有未读消息情况，将未读消息的用户以及其未读消息记录存放到当前的MessageState中。
     */
    @SuppressWarnings("unchecked")
    public void initMessageState() {
        // Builds a grouped projection, so each result row is [userId, count of unread rows for
        // that user].
        final DetachedCriteria criteria =
            DetachedCriteria.forClass(Ent_UserMessage.class);
        ProjectionList projections = Projections.projectionList();

        projections.add(Projections.groupProperty("userId"));
        projections.add(Projections.count("userId"));

        criteria.setProjection(projections);
        criteria.add(Expression.eq("isRead", Boolean.FALSE));

        // The -1, -1 pair is the same first-result and max-results pair this class passes wherever
        // isPage is false.
        List<Object[]> results = super.executeCriteria(criteria, -1, -1);
        
        if (results != null) {
            // Row values follow the projection order: a user with three unread rows gives [userId,
            // 3], which becomes setHasMessageState(userId, 3). Users with no unread rows produce
            // no row and are not passed to MessageState here.
            for (Object result[] : results) {
                MessageState.getInstance().setHasMessageState((Long)result[0], (Integer)result[1]);
            }
        }

        // The purge runs after counting, and only unread rows were counted, so it cannot change
        // the counts just recorded.
        deleteReadMessage();
    }
    /**
     * 删除所有已读消息。
     */
    public void deleteReadMessage() {
        // A bulk HQL delete that runs directly against the table; entities already loaded in a
        // session are not updated by it.
        super.getHibernateTemplate().bulkUpdate(
            "delete from " + Ent_UserMessage.class.getName() + " where isRead=1");
    }
    /**
     * Selects scalar columns rather than the entity, so each result is an Object[] in exactly this
     * column order (index 0 is id, index 1 is senderId, and so on). Callers read by index, so
     * reordering the list changes what they get. Newest rows come first.
     */
    static final String sql =
        new StringBuilder("select id,senderId,messageType,messageCategory,messageContent,openType,creationDate,referenceId,userHistoryMessageId,importantLevel,identifier,linkType,linkParam0,linkParam1,linkParam2,linkParam3,linkParam4,linkParam5,linkParam6,linkParam7,linkParam8,linkParam9 from ")
            .append(Ent_UserMessage.class.getName())
            .append(" where userId=? and isRead=false order by creationDate DESC")
            .toString();
    /**
     * Marks every unread row of the user as read, not only the rows fetched by sql: with 80 unread
     * rows and maxSize 50, 50 rows are returned and all 80 become read.
     */
    static final String sql2 = "update Ent_UserMessage set isRead=true where userId=? and isRead=false";
    /**
     * 获取某个特定用户userInternalID的所有未读的消息。
     * 先查询数据，当查询数据不为空的时候，把未读消息的标志设置为TRUE；否则不更新未读标志。
     * @param userInternalID long
     * @return 获取的信息记录的集合。
     * @throws BusinessException
     */
    @SuppressWarnings("unchecked")
    public List<Object[]> getUnresolvedMessages(final long userInternalID)
        throws BusinessException {
        List<Object[]> msgs = null;
        try {
            // Both the select and the update run in the one Session handed to the callback, so the
            // update follows the read that produced the list.
            msgs = (List<Object[]>)super.getHibernateTemplate().execute(new HibernateCallback() {
                    public Object doInHibernate(Session session)
                        throws HibernateException, SQLException {
                            Query query = session.createQuery(sql);
                            query.setParameter(0, userInternalID);
                            query.setFirstResult(0);
                            query.setMaxResults(maxSize);

                            List list = query.list();

                            // The update runs only when something was found; an empty list is
                            // returned unchanged and no rows are touched.
                            if (list != null && !list.isEmpty()) {
                                Query queryObject =
                                    session.createQuery(sql2);

                                queryObject.setParameter(0, userInternalID);
                                queryObject.executeUpdate();
                            }

                            return list;
                        }
                });
        } catch (Exception e1) {
            // Any failure inside the callback, checked or runtime, reaches the caller as a
            // BusinessException.
            throw new BusinessException(e1);
        }

        return msgs;
    }
    /**
     * 取得userInternalID人员的未读系统消息的个数。
     * @param userInternalID long 人员的ID。
     * @throws BusinessException
     * @return int 人员userInternalID的未读系统消息的个数。
     */
    public int getNotReadSystemMessageCount(long userInternalID) throws BusinessException {
        try {
            // Values are bound by index and must line up with the types array below: userId as
            // LONG, the SYSTEM ordinal as INTEGER, and false as BOOLEAN.
            Object[] paras ={
                new Long(userInternalID),
                Integer.valueOf(Constants.UserMessage_TYPE.SYSTEM.ordinal()), Boolean.FALSE
            };
            Type[] types = {
                Hibernate.LONG, Hibernate.INTEGER, Hibernate.BOOLEAN
            };
            // The HQL starts at "from" with no select clause; countMessageByTime passes
            // getQueryCount the same form.
            String hql = new StringBuilder("from ").append(UserHistoryMessage.class.getName())
            .append(" as msg where msg.userId = ?")
            .append(" and msg.messageType = ?")
            .append(" and msg.isRead = ?").toString();
            return super.getQueryCount(hql, paras, types);
        } catch (Exception e1) {
            throw new BusinessException(e1);
        }
    }
    /**
     * 根据消息ID，将未读信息转换为已读信息。
     * @param id long
     * @throws BusinessException
     */
    public void updateSystemMessageState(long id) throws BusinessException {
        // Only a row that is still unread changes; an id that is already read or does not exist
        // updates zero rows and raises no error.
        String hql =
            new StringBuilder("update ").append(UserHistoryMessage.class.getName())
            .append(" as u set u.isRead=true where u.id=:id and u.isRead=false")
            .toString();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        // Parameters are bound by name, so the positional array is passed empty.
        super.bulkUpdate(hql, params, new Object[0]);
    }
    /**
    * 根据用户ID和消息类别，将未读信息转换为已读信息。
    * @param userId long
    * @param messageCategory int 待更新的消息类别
    * @throws BusinessException
    */
   public void updateSystemMessageStateByCategory(long userId, int messageCategory) throws BusinessException {
   	// Both userId and messageCategory must match, and rows already read are left alone.
   	String hql = "update " + UserHistoryMessage.class.getName() +
		" as u set u.isRead=true where u.userId=:userId and u.messageCategory=:messageCategory and u.isRead=false";
       Map<String, Object> params = new HashMap<String, Object>();
       params.put("messageCategory", messageCategory);
       params.put("userId", userId);
       super.bulkUpdate(hql, params, new Object[0]);
   }
   /**
    * 将人员userInternalID的所有未读消息转换为已读消息。
    * @param userInternalID long 人员ID。
    * @throws BusinessException
    */
   public void updateSystemMessageStateByUser(long userInternalID) throws BusinessException {
       // Covers every message type of the user, not only system messages.
       String hql = new StringBuilder("update ").append(UserHistoryMessage.class.getName())
       .append(" as u set u.isRead=true where u.userId=:userId and u.isRead=false")
       .toString();
       Map<String, Object> params = new HashMap<String, Object>();
       params.put("userId", userInternalID);
       super.bulkUpdate(hql, params, new Object[0]);
   }
   /**
    * 取得系统消息。
    * @param userInternalID long  人员userInternalID。
    * @param condition String 查询条件：senderName 人员名称，messageContent 消息内容，creationDate消息中的创建时间，messageCategory 消息类别。
    * 若不需要条件查询，则不传递参数。
    * @param field String 查询条件的值（creationDate时为起始日期）。
    * @param field1 String creationDate时为结束日期，messageCategory时为逗号分隔的类别列表。
    * @param isPage Boolean 当前消息是否为分页结果。
    * @throws BusinessException
    * @return  当前用户的系统消息列表。
    */
   public List<UserHistoryMessage> getAllSystemMessages(long userInternalID, String condition, String field, String field1, Boolean isPage)
       throws BusinessException {
       // Passing null as readType means the "notRead" filter is never added, so read and unread
       // rows are both returned.
       return getAllSystemMessages(userInternalID, condition, field, field1, isPage, null);
   }

   public List<UserHistoryMessage> getAllSystemMessages(long userInternalID, String condition, String field, String field1, Boolean isPage, String readType)
       throws BusinessException {
       try {
           List<Object> objects = new ArrayList<Object>();
           Map parameter=null;
           // When readType is "notRead", the isRead clause goes before the userId clause, giving
           // "where msg.isRead=false and  (msg.userId = ?) and (msg.messageType = ?)". The two
           // values added next fill those two placeholders in order.
           String hql = new StringBuilder("from ").append(UserHistoryMessage.class.getName())
               .append(" as msg where").append("notRead".equals(readType) ? " msg.isRead=false and " : "")
               .append(" (msg.userId = ?) and (msg.messageType = ?)").toString();
           objects.add(userInternalID);
           objects.add(Integer.valueOf(Constants.UserMessage_TYPE.SYSTEM.ordinal()));
           if (condition != null) {
               if ("senderName".equals(condition)) {
                   // senderName replaces the whole base query with a join to OrgMember on
                   // senderId. The userId and type placeholders keep their order, so the list
                   // already built still matches.
                   hql =
                       new StringBuilder("from ").append(UserHistoryMessage.class.getName())
                       .append(" as msg,").append(OrgMember.class.getName())
                       .append(" as mem")
                       .append(" where (msg.senderId=mem.id) ")
                       .append("notRead".equals(readType) ? " and msg.isRead=false " : "")
                       .append("and (msg.userId=?) ")
                       .append("and (msg.messageType=?) ").toString();

                   // With a blank name, no name filter is added, but the join still limits results
                   // to messages whose senderId matches an OrgMember.
                   if (Strings.isNotBlank(field)) {
                       hql = new StringBuilder(hql).append("and (mem.name like ?)").toString();
                       // The name goes through SQLWildcardUtil.escape and is then wrapped in % for
                       // a substring match.
                       objects.add(new StringBuilder("%").append(SQLWildcardUtil.escape(field))
                           .append("%").toString());
                   }
               } else if ("messageContent".equals(condition)) {
                   hql = new StringBuilder(hql).append(" and (msg.messageContent like ?)").toString();
                   // Here the value is wrapped in % without escaping; a null field becomes the
                   // text "%null%", because StringBuilder appends null as "null".
                   objects.add(new StringBuilder("%").append(field).append("%").toString());
               } else if ("creationDate".equals(condition)) {
                   // Each bound is optional. The start day is padded to 00:00:00 and the end day
                   // to 23:59:59, so both whole days are included; giving only field leaves the
                   // range open at the end.
                   if (field != null && !"".equals(field)) {
                       hql = new StringBuilder(hql).append(" and msg.creationDate >= ?").toString();
                       // parseDatetime returns null for text not in yyyy-MM-dd form, and that null
                       // is then bound as the parameter.
                       Date stamp = parseDatetime(new StringBuilder(field).append(" 00:00:00").toString());
                       objects.add(stamp);
                   }
                   if (field1 != null && !"".equals(field1)) {
                       hql = new StringBuilder(hql).append(" and msg.creationDate <= ?").toString();
                       Date stamp = parseDatetime(new StringBuilder(field1).append(" 23:59:59").toString());
                       objects.add(stamp);
                   }
               } else if("messageCategory".equals(condition)){
               		// This branch reads field1, not field, and uses a named :category list
               		// alongside the positional values. "1,3" becomes [1, 3]; "1, 3" fails because
               		// new Integer does not trim " 3", and the NumberFormatException is wrapped
               		// below.
               		hql = new StringBuilder(hql).append(" and (msg.messageCategory in (:category))").toString();
               		String[] categorys = field1.split(",");
               		List<Integer> list = new ArrayList<Integer>();
               		for(int i=0;i<categorys.length;i++){
               			list.add(new Integer(categorys[i]));
               		}
               		// parameter stays null for every other condition, and the find calls accept
               		// that as no named values.
               		parameter = new HashMap();
               		parameter.put("category", list);
           		}
           }
           //不设定为降序的话，不一定能取出最近的消息
           String selectHql = new StringBuilder("select msg ").append(hql).append(" order by msg.creationDate desc").toString();
           // isPage is unboxed here, so a null Boolean throws and is wrapped. True calls the find
           // overload without explicit bounds; false passes -1, -1.
           if (isPage) {
               return (List<UserHistoryMessage>) super.find(selectHql, parameter, objects);
           }
           return (List<UserHistoryMessage>) super.find(selectHql, -1, -1, parameter, objects);
       } catch (Exception e1) {
           throw new BusinessException(e1);
       }
   }
   /**
    * 取得个人消息。
    * @param userInternalID long 个人消息用户userInternalID。
    * @param condition String 查询条件:senderName 对话人员，messageContent 消息组成的内容，creationDate 消息创建的时间
    * @param field String  查询条件的值（senderName时为对话人员ID，creationDate时为起始日期）。
    * @param field1 String creationDate时的结束日期。
    * @param isPage Boolean 当前的消息是否为分页消息。
    * @throws BusinessException
    * @return 获取的个人消息。
    */
   public List<UserHistoryMessage> getAllPersonMessages(long userInternalID, String condition, String field,
		   String field1, Boolean isPage) throws BusinessException {
       try {
           List<Object> objects = new ArrayList<Object>();
           // The first two positional values are userId and then the PERSON ordinal, matching the
           // order of the placeholders in the base query.
           objects.add(Long.valueOf(userInternalID));
           objects.add(Integer.valueOf(Constants.UserMessage_TYPE.PERSON.ordinal()));
           String hql = new StringBuilder("from ").append(UserHistoryMessage.class.getName())
            .append(" as msg where ").append(" msg.userId=? and msg.messageType=? ").toString();
           // Filters apply only when both condition and field are non-blank, so a creationDate
           // search with only an end date (field1) is ignored entirely.
           if (StringUtils.isNotBlank(condition) && Strings.isNotBlank(field)) {
               if ("senderName".equals(condition)) {
                   // Matches the conversation in both directions between this user and the user
                   // whose id is in field. The placeholder order changes, so the parameter list is
                   // rebuilt from scratch: for user 5 and field "9" the list is [PERSON, 5, 9, 9,
                   // 5]. A non-numeric field fails in Long.parseLong and is wrapped.
                   hql =
                       new StringBuilder("from ").append(UserHistoryMessage.class.getName())
                       .append(" as msg").append(" where msg.messageType=? and ")
                       .append("((msg.userId=? and msg.senderId=? ) or (msg.userId=? and msg.senderId=?)) ")
                       .toString();
                   objects = new ArrayList<Object>();
                   objects.add(Integer.valueOf(Constants.UserMessage_TYPE.PERSON.ordinal()));
                   objects.add(Long.valueOf(userInternalID));
                   objects.add(Long.valueOf(Long.parseLong(field)));
                   objects.add(Long.valueOf(Long.parseLong(field)));
                   objects.add(Long.valueOf(userInternalID));
               } else if ("messageContent".equals(condition)) {
                   hql = new StringBuilder(hql).append(" and (msg.messageContent like ?)").toString();
                   // Unlike getAllSystemMessages, content is escaped here before being wrapped in
                   // %.
                   objects.add(new StringBuilder("%").append(SQLWildcardUtil.escape(field))
                       .append("%").toString());
               }  else if ("creationDate".equals(condition)) {
                   // The end bound is added only when field1 is also non-empty; the start bound
                   // comes from field, which the outer check has already required.
                   if (field != null && !"".equals(field)) {
                       hql = new StringBuilder(hql).append(" and msg.creationDate >= ?").toString();
                       Date stamp = parseDatetime(new StringBuilder(field).append(" 00:00:00").toString());
                       objects.add(stamp);
                   }
                   if (field1 != null && !"".equals(field1)) {
                       hql = new StringBuilder(hql).append(" and msg.creationDate <= ?").toString();
                       Date stamp = parseDatetime(new StringBuilder(field1).append(" 23:59:59").toString());
                       objects.add(stamp);
                   }
               }
           }
           String selectHql = new StringBuilder("select msg ").append(hql).append(" order by msg.creationDate desc").toString();
           if (isPage) {
               // No named parameters are used in this method, so null is passed for that argument.
               return (List<UserHistoryMessage>) super.find(selectHql, null, objects);
           }
           return (List<UserHistoryMessage>) super.find(selectHql, -1, -1, null, objects);
       } catch (Exception e1) {
           throw new BusinessException(e1);
       }
   }
   
   /**
    * The shared fragments begin with a space so they can be appended directly after "select ...".
    * Every caller adds userId first, to fill the single placeholder in fromSql.
    */
   static final String fromSql = new StringBuilder(" from ")
   .append(UserHistoryMessage.class.getName())
   .append(" as msg where msg.userId=? ").toString();
   /**
    * The four placeholders are senderId, receiverId, senderId, receiverId. Callers push userId,
    * id, id, userId so that messages in either direction between the two users match.
    */
   static final String personSql = " and ((msg.senderId=? and msg.receiverId=?) or (msg.senderId=? and msg.receiverId=?)) and msg.messageType=1 ";
   /**
    * For non-personal types, id is compared with referenceId.
    */
   static final String teamSql = " and msg.referenceId=? ";
   /**
    * between is inclusive at both ends; callers add the start value and then the end value.
    */
   static final String dateSql = " and (msg.creationDate between ? and ?) ";
   /**
    * Ascending order, unlike the descending order used by getAllSystemMessages and
    * getAllPersonMessages.
    */
   static final String orderSql = " order by msg.creationDate";
   
   /**
    * 取得当前用户历史消息的数目。
    * @param type Constants.UserMessage_TYPE 历史消息的类型：个人、组织。
    * @param userId Long 用户ID。
    * @param id  Long 其他用户ID，可以为成员也可以为组织ID。
    * @param createDate String 消息历史记录的创建date。
    * @throws BusinessException
    * @return int 历史消息的数目。
    */
   public int getThisHistoryMessage(Constants.UserMessage_TYPE type, Long userId, Long id, String createDate) throws BusinessException {
	   // The count path returns a one-element list; a null count becomes 0.
	   Integer count = (Integer) getThisHistoryMessage(type, userId, id, createDate, -1, -1, true).get(0);
	   return (count == null) ? 0 : count;
   }
   /**
    * 取得当前类型的历史消息。
    * @param type Constants.UserMessage_TYPE 当前历史消息。
    * @param userId Long 用户ID。
    * @param id Long 业务ID。
    * @param createDate String 消息历史中的创建date。
    * @param start int 消息的开始消息下标。
    * @param pageSize int当前的分页大小。
    * @param isNeedCount boolean 是否需要当前消息的数目。
    * @throws BusinessException
    * @return 查询到的历史消息的集合，其中isNeedCount为true的时候，则返回前端需要的消息数目；当isNeedCount为false的时候，则返回相应的历史消息集合。
    */
   public List getThisHistoryMessage(Constants.UserMessage_TYPE type, Long userId, Long id, String createDate,int start,int pageSize,boolean isNeedCount) throws BusinessException {
	   try{
	       List<Object> objects = new ArrayList<Object>();
	       StringBuilder hql = new StringBuilder();
	       // isNeedCount chooses between a count of ids and whole entities over the same where
	       // clause.
	       hql.append("select " + (isNeedCount ? "count(msg.id)" : "msg"));
	       hql.append(UserMessageDAOBean.fromSql);
	       objects.add(userId);
	       
	       // Any type other than PERSON, including null, takes the referenceId branch.
	       if(type==Constants.UserMessage_TYPE.PERSON){
	    	   hql.append(UserMessageDAOBean.personSql);
	    	   objects.add(userId);
	    	   objects.add(id);
	    	   objects.add(id);
	    	   objects.add(userId);
	       }else{
	    	   hql.append(UserMessageDAOBean.teamSql);
	    	   objects.add(id);
	       }
	       
	       // Both bounds come from the same date, so the filter covers that one day from 00:00:00
	       // to 23:59:59.
	       if(StringUtils.isNotBlank(createDate)){
	    	   hql.append(UserMessageDAOBean.dateSql);
	    	   
	    	   Date startDate = parseDatetime(new StringBuilder(createDate).append(" 00:00:00").toString());
	    	   Date endDate = parseDatetime(new StringBuilder(createDate).append(" 23:59:59").toString());
	    	   objects.add(startDate);
	    	   objects.add(endDate);
	       }
	       
	       //定义返回结果
	       List<Object> list = null;
	       if(isNeedCount){
	    	   list = new ArrayList<Object>();
	    	   // The count path adds no ordering and reads the single result through findUnique.
	    	   Object object1 = super.findUnique(hql.toString(), null, objects);
	    	   list.add(object1);
	    	   
	       }else {
	    	   hql.append(UserMessageDAOBean.orderSql);
	    	   // start and pageSize go straight to find; the ordering is added only on this path.
	    	   list =super.find(hql.toString(), start,pageSize, null, objects);
	       }
	       return list;
       } catch (Exception e) {
           throw new BusinessException(e);
       }
   }
   /**
    * 取得用户的历史消息树。
    * @param userId Long 用户ID。
    * @throws BusinessException
    * @return List 用户的历史消息列表。
    */
   public List<UserHistoryMessage> getHistoryMessageTree(Long userId) throws BusinessException {
	   try{
	       List<Object> objects = new ArrayList<Object>();
	       // Returns every history row of the user with no ordering and no paging.
	       String hql = new StringBuilder("select msg from ")
	       .append(UserHistoryMessage.class.getName())
	       .append(" as msg where msg.userId=?")
	       .toString();      
	       objects.add(userId);
	       
	       return (List<UserHistoryMessage>) super.find(hql, -1, -1, null, objects);
       } catch (Exception e) {
           throw new BusinessException(e);
       }
   }
	   
   /**
	 * 取消息信息
	 */
	public List<UserHistoryMessage> getAllHistoryMessage(Constants.UserMessage_TYPE type, Long userId, Long id, boolean search, String area, String time, String content) throws BusinessException{
		// Pages by default.
		return getAllHistoryMessage(type, userId, id, search, area, time, content, true);
	}
   
   public List<UserHistoryMessage> getAllHistoryMessage(Constants.UserMessage_TYPE type, Long userId, Long id, boolean search, String area, String time, String content, boolean isPage) throws BusinessException{
	   try{
	 		List<Object> objects = new ArrayList<Object>();
			StringBuilder hql = new StringBuilder();
			
			hql.append("select msg");
			hql.append(UserMessageDAOBean.fromSql);
			objects.add(userId);
			
			// Without search, the filter depends only on type, as in getThisHistoryMessage. With
			// search, the area, time and content filters are combined, and each one adds nothing
			// when its input is blank.
			if(!search){
				if(type==Constants.UserMessage_TYPE.PERSON){
					hql.append(UserMessageDAOBean.personSql);
					objects.add(userId);
					objects.add(id);
					objects.add(id);
					objects.add(userId);
				}else{
					hql.append(UserMessageDAOBean.teamSql);
					objects.add(id);
				}
			}else{
				//area
				if(StringUtils.isNotBlank(area)){
					// Areas "0" to "2" append fixed type lists with no parameters; "3" and "4"
					// reuse personSql and teamSql and must push their values in the same order.
					// Any other area value adds no filter.
					if("0".equals(area)){
						//全部
						hql.append(" and (msg.messageType=1 or msg.messageType=2 or msg.messageType=3 or msg.messageType=4 or msg.messageType=5) ");
					}else if("1".equals(area)){
						//个人消息
						hql.append(" and msg.messageType=1 ");
					}else if("2".equals(area)){
						//团队消息
						hql.append(" and (msg.messageType=2 or msg.messageType=3 or msg.messageType=4 or msg.messageType=5) ");
					}else if("3".equals(area)){
						//与自己对话
						hql.append(UserMessageDAOBean.personSql);
						objects.add(userId);
						objects.add(id);
						objects.add(id);
						objects.add(userId);
					}else if("4".equals(area)){
						//团队ID
						hql.append(UserMessageDAOBean.teamSql);
						objects.add(id);
					}
				}
				
				//time
				if(StringUtils.isNotBlank(time) && !"3".equals(time)){
					// A time other than "0", "1" or "2" (and not "3") still appends dateSql, but
					// both bounds stay null.
					hql.append(UserMessageDAOBean.dateSql);
					
					// Bounds are computed from the current moment through the Datetimes helpers.
					Date date = new Date();
					Date startDate = null;
					Date endDate = null;
						
					if("0".equals(time)){
						//本周
						startDate = Datetimes.getFirstDayInWeek(date);  
						endDate = Datetimes.getLastDayInWeek(date);
					}else if("1".equals(time)){
						//本季度
						startDate = Datetimes.getFirstDayInSeason(date);
						endDate = Datetimes.getLastDayInSeason(date);
					}else if("2".equals(time)){
						//今年
						startDate = Datetimes.getFirstDayInYear(date);
						endDate = Datetimes.getLastDayInYear(date);
					}
						
					objects.add(startDate);
					objects.add(endDate);
				}
				
				//content
				if(Strings.isNotBlank(content)){
					// The content value is escaped and wrapped in % for a substring match.
					hql.append(" and (msg.messageContent like ?) ");
					objects.add(new StringBuilder("%").append(SQLWildcardUtil.escape(content)).append("%").toString());
				}
			}
			
			hql.append(UserMessageDAOBean.orderSql);
			
			// isPage chooses between the find overload without bounds and the -1, -1 overload.
			return isPage ? (List<UserHistoryMessage>) super.find(hql.toString(), null, objects) : (List<UserHistoryMessage>) super.find(hql.toString(), -1, -1, null, objects);
       } catch (Exception e) {
           throw new BusinessException(e);
       }
	}
   
   /**
    * 删除消息。
    * @param userId Long 用户ID。
    * @param deleteType String 删除消息的业务类型：全部、团队、个人、ID(包括团队ID、个人ID、业务ID)。
    * @param ids List 信息ID列表。（只针对choose类型的删除，ID参数的信息ID统一通过此参数传）
    * @throws BusinessException
    */
	public void deleteMessage(Long userId, String deleteType, List<Long> ids) throws BusinessException{
		try{
			Map<String, Object> params = new HashMap<String, Object>();
			// Every delete is limited to the user's own history rows. A deleteType not in "1" to
			// "5", including null, adds no further filter and deletes all of that user's history.
			String hql = new StringBuilder("delete from ").append(UserHistoryMessage.class.getName())
			.append(" where userId=:userId ").toString();
			params.put("userId", userId);
			
			if("1".equals(deleteType)){
				//选定
				hql = new StringBuilder(hql).append("and id in (:ids) ").toString();
				// ids is bound as a named collection for the in clause.
				params.put("ids", ids);
			}else if("2".equals(deleteType)){
				//个人
				hql = new StringBuilder(hql).append("and messageType=:messageType ").toString();
				params.put("messageType", Constants.UserMessage_TYPE.PERSON.ordinal());
			}else if("3".equals(deleteType)){
				//团队
				hql = new StringBuilder(hql).append("and (messageType=:messageType1 or messageType=:messageType2 or messageType=:messageType3 or messageType=:messageType4) ").toString();
				// The team delete covers exactly these four type ordinals.
				params.put("messageType1", Constants.UserMessage_TYPE.DEPT_TEAM.ordinal());
				params.put("messageType2", Constants.UserMessage_TYPE.SYSTEM_TEAM.ordinal());
				params.put("messageType3", Constants.UserMessage_TYPE.PROJECT_TEAM.ordinal());
				params.put("messageType4", Constants.UserMessage_TYPE.PERSON_TEAM.ordinal());
			}else if("4".equals(deleteType)){
				//固定个人
				hql = new StringBuilder(hql).append("and ((senderId=:senderId1 and receiverId=:receiverId1) or (senderId=:senderId2 and receiverId=:receiverId2)) and messageType=:messageType ").toString();
				params.put("senderId1", userId);
				// Case "4" reads the other party's id from ids.get(0), so ids must hold at least
				// one element; an empty list throws, and the error is wrapped below.
				params.put("receiverId1", ids.get(0));
				params.put("senderId2", ids.get(0));
				params.put("receiverId2", userId);
				params.put("messageType", Constants.UserMessage_TYPE.PERSON.ordinal());
			}else if("5".equals(deleteType)){
				//固定团队
				hql = new StringBuilder(hql).append("and referenceId=:referenceId and messageType <> :messageType ").toString();
				// Case "5" takes the reference id from ids.get(0) and keeps system messages that
				// share it.
				params.put("referenceId", ids.get(0));
				params.put("messageType", Constants.UserMessage_TYPE.SYSTEM.ordinal());
			}
					
			// Every branch is bound by name, so the positional array is empty.
			super.bulkUpdate(hql, params, new Object[0]);
        } catch (Exception e) {
            throw new BusinessException(e);
        }
	}
   
    /**
     * 通过HQL语句来删除当前用户的所有type消息，而type消息通过UserMessage_TYPE的ordinal确定。
     * @param userInternalID long 用户的ID。
     * @param messageType int 进行消息过滤的过滤类型
     * @throws BusinessException
     */
    public void removeAllMessages(long userInternalID, int messageType)
        throws BusinessException {
        try {
            String hql =
                new StringBuilder("delete from ")
                    .append(UserHistoryMessage.class.getName())
                    .append(" where userId=? and messageType=?")
                    .toString();
            // This delete uses positional values through the template, not named parameters.
            super.getHibernateTemplate().bulkUpdate(hql,
                new Object[] {
                    Long.valueOf(userInternalID), 
                    Integer.valueOf(messageType)
                });
        } catch (Exception e1) {
            throw new BusinessException(e1);
        }
    }
    /**
     * 返回实体类。
     * @return Class 返回的实体类。
     */
    protected Class getEntityClass() {
        // Returns UserHistoryMessage, although methods in this class also write and delete
        // Ent_UserMessage rows.
        return UserHistoryMessage.class;
    }
    /**
     * 保存用户消息。
     * @param msg Ent_UserMessage 保存的用户消息的Ent_UserMessage对象。
     * @throws BusinessException
     */
    public void saveMessage(Ent_UserMessage msg) throws BusinessException {
    	// The id is assigned before the first save; the history copies below are built from msg
    	// after this point.
    	msg.setIdIfNew();
        save(msg);
                
        //记录一份历史记录
       save(msg.toUserHistoryMessage());
       
       //个人会话，历史在双方都记录
       if(msg.getMessageType() == Constants.UserMessage_TYPE.PERSON.ordinal()){
    	   // For a personal message, a second history copy is owned by the sender (userId set to
    	   // senderId), so both people see the conversation in their history.
    	   UserHistoryMessage r = msg.toUserHistoryMessage();
    	   r.setUserId(r.getSenderId());
    	   save(r);
       }                
               
       // Called with 1 after every save, whatever the message type.
       MessageState.getInstance().setHasMessageState(msg.getUserId(), 1);
    }
    /**
     * 将String类型的数据转换为系统的Date类型的数据。
     * @param datetime String 需要进行解析的字符串。
     * @return Date 进行解析后的时间信息。
     */
    static private Date parseDatetime(String datetime) {
        // Accepts only this one pattern. Any failure, including a null argument or the text
        // "null", returns null instead of throwing, and callers bind that null as a query value.
        String[] dateStyle = { "yyyy-MM-dd HH:mm:ss" };
        try{
        	return DateUtils.parseDate(datetime, dateStyle);
        }catch(Exception e){
        	return null;
        }
    }
    /**
     * 统计某段时间内的消息。
     * @param condition String 筛选条件，为messageType时按消息类型筛选。
     * @param textfield String 筛选条件的值。
     * @param startTime String 起始时间。
     * @param endTime String 结束时间。
     * @throws BusinessException
     * @return 在起始时间至结束时间之间的消息的数目。
     */
    public Integer countMessageByTime(String condition, String textfield, String startTime, String endTime)
    throws BusinessException {
        try {
                // String.valueOf turns a null time into "null", which parseDatetime turns into a
                // null bound.
                Date startStamp = parseDatetime(new StringBuilder(String.valueOf(startTime)).append(" 00:00:00").toString());
                Date endStamp = parseDatetime(new StringBuilder(String.valueOf(endTime)).append(" 23:59:59").toString());
                Object[] paras ={
                    startStamp,
                    endStamp
                };
                Type[] types = {
                    Hibernate.TIMESTAMP, Hibernate.TIMESTAMP
                };
                String hql = new StringBuilder("from ").append(UserHistoryMessage.class.getName())
                    .append(" as msg where msg.creationDate >= ? and msg.creationDate <= ? ").toString();
                // Only the "messageType" condition adds a filter; both arrays are then rebuilt
                // with a third INTEGER value, and a non-numeric textfield fails in Integer.valueOf
                // and is wrapped.
                if (StringUtils.isNotBlank(condition) && "messageType".equals(condition)) {
                    hql = new StringBuilder(hql).append(" and msg.messageType = ? ").toString();
                    paras = new Object[]{startStamp, endStamp, Integer.valueOf(textfield)};
                    types = new Type[]{Hibernate.TIMESTAMP, Hibernate.TIMESTAMP, Hibernate.INTEGER};
                }
                return super.getQueryCount(hql, paras, types);
            
        } catch (Exception e1) {
            throw new BusinessException(e1);
        }
    }
    
    /**
     * 移除历史消息。
     * @throws BusinessException
     * @param startTime String 消息开始时间。
     * @param endTime String 消息结束时间。
     */
    public void removeMessage(String startTime, String endTime) throws BusinessException {
    	try {
    		String hql = new StringBuilder("delete from ")
    		.append(UserHistoryMessage.class.getName())
    		.append(" where creationDate>=? and creationDate<=?")
    		.toString();
    		// Only ":00" is appended, so the inputs must already carry hours and minutes
    		// (yyyy-MM-dd HH:mm) to parse. The same range is then applied to instant messages
    		// below.
    		super.getHibernateTemplate().bulkUpdate(hql, new Object[]{parseDatetime(new StringBuilder(String.valueOf(startTime)).append(":00").toString()), parseDatetime(new StringBuilder(String.valueOf(endTime)).append(":00").toString())});
    		//同时删除即时消息
    		hql = new StringBuilder("delete from ")
    		.append(Ent_UserMessage.class.getName())
    		.append(" where creationDate>=? and creationDate<=?")
    		.toString();
    		super.getHibernateTemplate().bulkUpdate(hql, new Object[]{parseDatetime(new StringBuilder(String.valueOf(startTime)).append(":00").toString()), parseDatetime(new StringBuilder(String.valueOf(endTime)).append(":00").toString())});
    	}catch(Exception e1){
    		// The error is logged and not rethrown, so callers never receive a BusinessException
    		// from this method.
    		logger.error("", e1);
        }
    }
    /**
     * 自定义清除规则。
     * @param condition String
     * @param longField  Long
     * @throws BusinessException
     */
    public void removeMessage(String condition, Long longField)
    		throws BusinessException {
    	// Instant rows are cleared first, then history rows. initMessageState then rebuilds the
    	// unread counts, because deleted rows may have been unread, and it also purges read
    	// instant rows.
    	removeMessage(Ent_UserMessage.class, condition, longField);
    	removeMessage(UserHistoryMessage.class, condition, longField);
    	initMessageState();
    }
    @SuppressWarnings("unchecked")
    private void removeMessage(Class entityClass, String condition, Long longField)
    throws BusinessException {
    	try {
    		if (StringUtils.isNotBlank(condition)) {
    			// The "day" rule deletes system messages created on or before the moment longField
    			// days back from now; a null longField throws and is logged.
    			if ("day".equals(condition)) {
    				Date compareDate = new Date(System.currentTimeMillis());
    				compareDate = Datetimes.addDate(compareDate, - longField.intValue());
    				String hql = new StringBuilder("delete from ")
			    				.append(entityClass.getName())
			    				.append(" where messageType=? and creationDate<=?")
			    				.toString();
    				super.getHibernateTemplate().bulkUpdate(hql, new Object[]{Constants.UserMessage_TYPE.SYSTEM.ordinal(), compareDate});
    				this.logger.debug( new StringBuilder("清理消息：清理[")
    								.append(entityClass.getSimpleName()).append(", ")
    								.append(compareDate).append("]以前的所有消息.").toString());
    			} else if ("count".equals(condition)) {
    				// The "count" rule keeps at most longField of the newest system messages for
    				// each user.
    				String hql = new StringBuilder("select userId, count(*) from ")
    								.append(entityClass.getName())
    								.append(" where messageType=? group by userId")
    								.toString();
    				List<Object[]> result = (List<Object[]>) super.getHibernateTemplate().find(hql, Constants.UserMessage_TYPE.SYSTEM.ordinal());
    				for (Object[] objects : result) {
						Long userId = (Long)objects[0];
						Long userCount = ((Number)(objects[1])).longValue();
						// With longField 10 and a user holding 15 rows, the ten newest creation
						// dates are fetched and the last one (the tenth newest) becomes the
						// cutoff. Rows strictly older are deleted, so rows that share the cutoff
						// date all survive and more than ten can remain.
						if (userCount > longField.intValue()) {
							String qhql = new StringBuilder("select creationDate from ")
											.append(entityClass.getName()).append(" where userId=? and messageType=?")
											.append(" order by creationDate desc").toString();
							// Fetches first result 0 with at most longField rows, newest first.
							List<Object> subList = super.find(qhql, 0, longField.intValue(), null,
									new Object[]{userId, Constants.UserMessage_TYPE.SYSTEM.ordinal()});
							if (!subList.isEmpty()) {
								Date lastDate = (Date) subList.get(subList.size() - 1);
			    				String dhql = new StringBuilder("delete from ")
								.append(entityClass.getName())
								.append(" where userId=? and messageType=? and creationDate<?")
								.toString();
			    				
			    				super.getHibernateTemplate().bulkUpdate(dhql, new Object[]{userId, Constants.UserMessage_TYPE.SYSTEM.ordinal(), lastDate});
			    				this.logger.debug( new StringBuilder("清理消息：清理[")
								.append(entityClass.getSimpleName()).append(", ").append(userId).append(", ")
								.append(lastDate).append("]以前的所有消息.").toString());
							}
						}
					}
    			}
    		}
        } catch (Exception e1) {
        	// Failures are logged and swallowed, so the public removeMessage still goes on to the
        	// next entity and to initMessageState.
        	this.logger.error("", e1);
        }
    }
    
    /**
     * 取得某人的发送给另外一个人的消息中所包含的附件名称列表
     * @param senderId long sender Person ID
     * @param recieverId long receiver Person Id
     * @param size int the size of attachments, if param<=0, the size is all.
     * @return List：包含attachment filename
     */
    public List<String> getMessageAttachmentNames(long senderId, long recieverId, int size){
        // Joins Attachment to history rows on reference=m.id. The receiver is matched against
        // m.userId, the row's owner, rather than a receiverId column.
        String sql = new StringBuilder("select a.filename from Attachment as a, ")
        .append(UserHistoryMessage.class.getName())
        .append(" as m ").toString();
        sql = new StringBuilder(sql).append(" where a.reference=m.id ").toString();
        sql = new StringBuilder(sql).append(" and m.senderId=? and m.userId=?").toString();       
        
        // A size of zero or less returns all names; otherwise at most size names from the first
        // result.
        if(size<=0){
        	return (List<String>) super.find(sql, null, new Object[]{Long.valueOf(senderId), Long.valueOf(recieverId)});
        }else{
        	return (List<String>) super.find(sql, 0, size, null, new Object[]{Long.valueOf(senderId), Long.valueOf(recieverId)});
        }        
    }
    
    /**
     * 批量保存历史消息
     * @param ms List<UserHistoryMessage>
     */
    public void savePatchHistory(List<UserHistoryMessage> ms){
    	// The whole list is handed to savePatchAll in one call.
    	super.savePatchAll(ms);
    }
    /**
     * 统计各类消息个数
     */
	public Integer[] countNewMessage(Long memberId) {
		// One slot per enum constant, indexed by the stored messageType value. Types with no
		// unread rows stay null, not 0; with three unread rows of type 1 only, the result is
		// [null, 3, null, ...]. A stored type at or above the enum's size throws, and the
		// exception is not caught here.
		Integer[] result = new Integer[Constants.UserMessage_TYPE.values().length];
		String hqlGroup1 = "select messageType,count(*) from Ent_UserMessage as msg where msg.userId=:memberId and msg.isRead=0 group by messageType";
		Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("memberId", memberId);
		List<Object[]> resultsList = (List<Object[]>) this.find(hqlGroup1, -1, -1,
				namedParameterMap, new Object[0]);
		if(resultsList!=null){
			for (Object[] obj : resultsList) {
				// The grouped row is [messageType, count], in the order of the select list.
				Integer index = (Integer)obj[0];
				result[index] = (Integer)obj[1] ;
			}
		return result;
		}
		return result;
	}
	
	/**
     * 设置指定类型消息已读状态
     */
	public void setMessageReadedSate(Long memberId,int msgTypte){
	    // Changes only Ent_UserMessage rows of the given type, read or not; history rows keep
	    // their flag.
	    String hql = "UPDATE Ent_UserMessage msg Set isRead=1 where msg.userId=:memberId and msg.messageType=:msgType";
	    Map<String, Object> namedParameterMap = new HashMap<String, Object>();
		namedParameterMap.put("memberId", memberId);
		namedParameterMap.put("msgType",msgTypte);
		bulkUpdate(hql, namedParameterMap, new Object[0]);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Ent_UserMessage> getUnresolvedMessagesForMB(
			final long userInternalID) throws BusinessException {
	    List<Ent_UserMessage> msgs;
	    try {
	        // Works like getUnresolvedMessages, but selects whole Ent_UserMessage entities instead
	        // of an Object[] column list.
	        msgs = (List<Ent_UserMessage>)super.getHibernateTemplate().execute(new HibernateCallback() {
	                public Object doInHibernate(Session session)
	                    throws HibernateException, SQLException {
	                        Query query = session.createQuery(new StringBuilder(" from ").append(Ent_UserMessage.class.getName())
	                                .append(" where userId=? and isRead=false order by creationDate DESC")
	                                .toString());
	                        query.setParameter(0, userInternalID);
	                        query.setFirstResult(0);
	                        query.setMaxResults(maxSize);

	                        List list = query.list();

	                        // As in getUnresolvedMessages, every unread row of the user becomes
	                        // read, not only the maxSize rows returned.
	                        if (list != null && !list.isEmpty()) {
	                            Query queryObject =
	                                session.createQuery("update Ent_UserMessage set isRead=true where userId=? and isRead=false");

	                            queryObject.setParameter(0, userInternalID);
	                            queryObject.executeUpdate();
	                        }

	                        return list;
	                    }
	            });
	    } catch (Exception e1) {
	        throw new BusinessException(e1);
	    }

	    return msgs;
	}
	/**
	 * 智信接口，根据id集合，修改消息的已读状态
	 * @param messageIdArray
	 * @throws BusinessException
	 */
	@Override
	public void updateMessageFlayByZhixin(List<Long> messageIdArray)throws BusinessException {
		// The same id list is applied to history rows first and then to instant rows.
		this.updateUserHistoryMessageFlagByZhixin(messageIdArray);
		this.updateUserMessageFlagByZhixin(messageIdArray);
	}
	
	/**
	 * 根据id集合，修改UserHistoryMessage对象的已读状态
	 * @param messageIdArray
	 * @throws BusinessException
	 */
	private void updateUserHistoryMessageFlagByZhixin(List<Long> messageIdArray)throws BusinessException {
        // Only rows whose id is in the list and that are still unread change.
        String hql = new StringBuilder("update ").append(UserHistoryMessage.class.getName())
        .append(" as u set u.isRead=true where u.id in (:id) and u.isRead=false")
        .toString();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", messageIdArray);
        super.bulkUpdate(hql, params, new Object[0]);
    }
	
	/**
	 * 根据id集合，修改Ent_UserMessage对象中的已读状态
	 * @param messageIdArray
	 * @throws BusinessException
	 */
	private void updateUserMessageFlagByZhixin(List<Long> messageIdArray)throws BusinessException {
		// Same rule as the history update, applied to Ent_UserMessage.
		String hql = new StringBuilder("update ").append(Ent_UserMessage.class.getName())
		.append(" as u set u.isRead=true where u.id in (:id) and u.isRead=false")
		.toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", messageIdArray);
		super.bulkUpdate(hql, params, new Object[0]);
	}
    
}
