/*
 * Writes one audit row per organization change into a set of ODS change tables, one table for each
 * kind of entity. Each handler takes the changed entity from its event and flattens it into a
 * positional parameter list through a builder method. It then appends the event's class name as
 * EVENT_NAME and inserts the row through a JDBCAgent it creates and closes itself. A builder's
 * value order must match the column order of the SQL string it pairs with: orgSQL, memSQL,
 * relationShipSQL, postSQL, teamSQL or levelSQL. The batch handlers call batch1Prepare once,
 * batch2Add once per row and batch3Execute once. BusinessException and SQLException are logged and
 * not rethrown; any other exception leaves the handler.
 */
package com.rentedex.cdp.listener;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.event.EventTriggerMode;
import com.rentedex.ctp.organization.bo.MemberRole;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgRelationship;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.organization.event.AddAccountEvent;
import com.rentedex.ctp.organization.event.AddBatchMemberEvent;
import com.rentedex.ctp.organization.event.AddConCurrentPostEvent;
import com.rentedex.ctp.organization.event.AddDepartmentEvent;
import com.rentedex.ctp.organization.event.AddJoinMemberEvent;
import com.rentedex.ctp.organization.event.AddLevelEvent;
import com.rentedex.ctp.organization.event.AddMemberEvent;
import com.rentedex.ctp.organization.event.AddPostEvent;
import com.rentedex.ctp.organization.event.AddTeamEvent;
import com.rentedex.ctp.organization.event.ChangePwdEvent;
import com.rentedex.ctp.organization.event.DeleteAccountEvent;
import com.rentedex.ctp.organization.event.DeleteConCurrentPostEvent;
import com.rentedex.ctp.organization.event.DeleteDepartmentEvent;
import com.rentedex.ctp.organization.event.DeleteLevelEvent;
import com.rentedex.ctp.organization.event.DeleteMemberEvent;
import com.rentedex.ctp.organization.event.DeletePostEvent;
import com.rentedex.ctp.organization.event.DeleteTeamEvent;
import com.rentedex.ctp.organization.event.MemberAccountChangeEvent;
import com.rentedex.ctp.organization.event.MemberUpdateDeptEvent;
import com.rentedex.ctp.organization.event.MoveDepartmentEvent;
import com.rentedex.ctp.organization.event.UpdateAccountEvent;
import com.rentedex.ctp.organization.event.UpdateDepartmentEvent;
import com.rentedex.ctp.organization.event.UpdateDeptRoleEvent;
import com.rentedex.ctp.organization.event.UpdateLevelEvent;
import com.rentedex.ctp.organization.event.UpdateMemberEvent;
import com.rentedex.ctp.organization.event.UpdateMemberRoleEvent;
import com.rentedex.ctp.organization.event.UpdatePostEvent;
import com.rentedex.ctp.organization.event.UpdateTeamEvent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.ListenEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Has no instance state besides the logger. Every handler builds its own parameter list and opens
 * its own JDBCAgent, closing it in a finally block, so handlers share no connection object or
 * parameter list.
 */
@ProcessInDataSource(name = DataSourceName.BASE)
public class OrgChangeEventListener {
	// Log
	 private static final Log log = LogFactory.getLog(OrgChangeEventListener.class);
	/**
	 * 新增单位
	 * @param evt
	 * @throws Exception
	 */
	 @ListenEvent(event = AddAccountEvent.class)
	  public void onAddAccount(AddAccountEvent evt) throws Exception {
		// orgSQL has 21 placeholders. They take the 20 values from buildAccountParams plus the
		// event name added below, so the SQL, the builder and this append must keep the same
		// order.
		String sql =orgSQL();
		//备份
		List<Object> params=new ArrayList<Object>();
		V3xOrgAccount v3xacc=evt.getAccount();
		buildAccountParams(params,v3xacc);
		// EVENT_NAME is the last column, so the event name must be appended after the builder has
		// run. Each handler passes its own event's simple class name as a literal.
		params.add("AddAccountEvent");
		
		// The agent is created only after the parameters are built. A null account, or an account
		// whose type is null, therefore throws before any agent exists.
		JDBCAgent jdbcAgent = new JDBCAgent(true);
	    // Only BusinessException and SQLException are caught below. Both are logged and swallowed,
	    // so the caller sees a failed insert only in the log.
	    try {
	       jdbcAgent.execute(sql,params);
	    }
	    catch(BusinessException e){
	        log.error("ODS,新增组织记录日志异常！", e);
	    }catch(SQLException e){
	        log.error("ODS,新增组织记录日志异常！", e);
	    }finally {
	        // Runs on success, on both caught failures, and when any other exception escapes
	        // execute.
	        jdbcAgent.close();
	    }
	  }
	/**
	 * Used by the account and department handlers and by the two role handlers, so accounts and
	 * departments share the ODS_ORG_CHANGE table and its 21-column layout.
	 */
	private String orgSQL() {
		return "INSERT INTO ODS_ORG_CHANGE (ID,ORG_ID,ORG_NAME,ORG_CODE,ORG_TYPE,SECOND_NAME,"
	    +"SHORT_NAME,IS_GROUP,ORG_PATH,IS_INTERNAL,SORT_ID,IS_ENABLE,IS_DELETED,ORG_STATUS,"
	    +"ORG_ACCOUNT_ID,LEVEL_SCOPE,EXTERNAL_TYPE,CHANGE_TIME,CHANGE_PERSON_ID,CHANGE_PERSON,EVENT_NAME) values(?,"+"?,?,?,?,?,?,?,?,?,?,"+"?,?,?,?,?,?,?,?,?,?)";
	}

	/**
	 * Appends 20 values in orgSQL order, from ID through CHANGE_PERSON, and the caller adds
	 * EVENT_NAME. ID is a fresh UUIDLong on each call, so two events for one account give two rows
	 * with equal ORG_ID and different ID.
	 */
	private void buildAccountParams(List<Object> params, V3xOrgAccount v3xacc) {
		params.add(UUIDLong.longUUID());
		params.add(v3xacc.getId());
		params.add(v3xacc.getName());
		params.add(v3xacc.getCode());
		// toString requires a non-null type. The remaining getters are passed on exactly as they
		// return.
		params.add(v3xacc.getType().toString());
		params.add(v3xacc.getSecondName());
		params.add(v3xacc.getShortName());
	    params.add(v3xacc.getIsGroup());
	    params.add(v3xacc.getPath());
	    params.add(v3xacc.getIsInternal());
	    params.add(v3xacc.getSortId());
	    params.add(v3xacc.getEnabled());
	    params.add(v3xacc.getIsDeleted());
	    params.add(v3xacc.getStatus());
	    params.add(v3xacc.getOrgAccountId());
	    params.add(v3xacc.getLevelScope());
	    params.add(v3xacc.getExternalType());
	    // The three change columns are read from AppContext at the moment the listener runs, not
	    // from the event or the account.
	    params.add(DateUtil.currentTimestamp());
	    params.add(AppContext.currentUserId());
	    params.add(AppContext.currentUserLoginName());
	}

	 /**
		 * 更新单位
		 * @param evt
		 * @throws Exception
		 */
		 @ListenEvent(event = UpdateAccountEvent.class)
		  public void onUpdateAccount(UpdateAccountEvent evt) throws Exception {
			// Same flow as onAddAccount. The row records whatever state the event's account
			// carries, and only the EVENT_NAME literal differs.
			String sql =orgSQL();
			//备份
			List<Object> params=new ArrayList<Object>();
			V3xOrgAccount v3xacc=evt.getAccount();
			buildAccountParams(params,v3xacc);
			params.add("UpdateAccountEvent");
			
			JDBCAgent jdbcAgent = new JDBCAgent(true);
		    try {
		       jdbcAgent.execute(sql,params);
		    }
		    catch(BusinessException e){
		       log.error("ODS,更新组织记录日志异常！", e);
		    }
		    catch(SQLException e){
		        log.error("ODS,更新组织记录日志异常！", e);
		    }finally {
		    	jdbcAgent.close();
		    }
		  }
		 /**
		  * 删除单位
		  * @param evt
		  * @throws Exception
		  */
		 @ListenEvent(event = DeleteAccountEvent.class)
		 public void onDeleteAccount(DeleteAccountEvent evt) throws Exception{
			 // A delete is recorded as one more insert, not as a removal of earlier rows. The
			 // account's IS_DELETED and status are written as the event carries them.
			 String sql =orgSQL();
			//备份
			List<Object> params=new ArrayList<Object>();
			V3xOrgAccount v3xacc=evt.getAccount();
			buildAccountParams(params,v3xacc);
			params.add("DeleteAccountEvent");
			
			JDBCAgent jdbcAgent = new JDBCAgent(true);
		    try {
		       jdbcAgent.execute(sql,params);
		    }
		    catch(BusinessException e){
		    	 log.error("ODS,删除组织记录日志异常！", e);
		    }catch(SQLException e){
		        log.error("ODS,删除组织记录日志异常！", e);
		    }finally {
		       jdbcAgent.close();
		    }
		 }
		 /**
		  * 批量新增人员
		  * @param evt
		  * @throws Exception
		  */
		 @ListenEvent(event = AddBatchMemberEvent.class)
		 public void onBatchMember(AddBatchMemberEvent evt) throws Exception{
		 // Here the agent is created before the try, and the member list is read inside it. If the
		 // list or one of its members is null, the resulting exception is not caught, but close
		 // still runs.
		 JDBCAgent jdbcAgent = new JDBCAgent(true);
		 // Same text as memSQL, repeated inline. Its 27 placeholders take the 26 values from
		 // buildMemberParams plus the event name, so a column change must be made here as well.
		 String sql ="INSERT INTO ODS_MEMBER_CHANGE (ID,MEMBER_ID,MEMBER_NAME,MEMBER_CODE,IS_INTERNAL," 
		 +"IS_LOGINABLE,IS_VIRTUAL,IS_ADMIN,IS_ASSIGNED,MEMBER_TYPE,MEMBER_STATE," 
		 +"IS_ENABLE,IS_DELETED,MEMBER_STATUS,SORT_ID,ORG_DEPARTMENT_ID,ORG_POST_ID,"
		 +"ORG_LEVEL_ID,ORG_ACCOUNT_ID,DESCRIPTION,CREATE_TIME,UPDATE_TIME,CHANGE_TIME,"
		 +"CHANGE_PERSON_ID,CHANGE_PERSON,EXTERNAL_TYPE,EVENT_NAME) "
		 +"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		 try {
		 // The batch calls go in a fixed order: one prepare with the SQL, one add per member, then
		 // one execute. For 3 members that is one prepare, three adds and one execute.
		 jdbcAgent.batch1Prepare(sql);
		 List<V3xOrgMember> list=evt.getBatchMembers();
		  for(int i=0;i<list.size();i++){ 
		    V3xOrgMember vom=list.get(i);
		    // The returning overload gives each member its own new list, so rows share no
		    // parameter objects. Each row also gets its own UUIDLong ID and its own
		    // currentTimestamp call.
		    List<Object> params=buildMemberParams(vom);
		    params.add("AddBatchMemberEvent");
		    jdbcAgent.batch2Add(params);
		  }
		 // Reached only if every member's list was built and added. An exception during the loop
		 // skips execute, and the finally block closes the agent.
		 jdbcAgent.batch3Execute();
		 }
		 catch(BusinessException e){
		 	log.error("ODS,批量新增人员记录日志异常！", e);
		 }
		 catch(SQLException e){
		 	log.error("ODS,批量新增人员记录日志异常！", e);
		 }finally {
		 	jdbcAgent.close();
		 }
		 } 
		 /**
		  * Wraps the appending buildMemberParams overload in a new list. It yields the same 26
		  * values as the returning overload.
		  */
		 private List<Object> buildMemberP(V3xOrgMember vor) {
			        List<Object> params = new ArrayList<Object>();
			       buildMemberParams(params,vor);
					return params;
				}
		 //各种事件的参数列表
		private List<Object> buildMemberParams(V3xOrgMember vor) {
			List<Object> params = new ArrayList<Object>();
			params.add(UUIDLong.longUUID());
			params.add(vor.getId());
			params.add(vor.getName());
			params.add(vor.getCode());
			params.add(vor.getIsInternal());
			params.add(vor.getIsLoginable());
			params.add(vor.getIsVirtual());
			params.add(vor.getIsAdmin());
			params.add(vor.getIsAssigned());
			params.add(vor.getType());
			params.add(vor.getState());
			params.add(vor.getEnabled());
			params.add(vor.getIsDeleted());
			params.add(vor.getStatus());
			params.add(vor.getSortId());
			params.add(vor.getOrgDepartmentId());
			params.add(vor.getOrgPostId());
			params.add(vor.getOrgLevelId());
			params.add(vor.getOrgAccountId());
			params.add(vor.getDescription());
			params.add(vor.getCreateTime());
			params.add(vor.getUpdateTime());
			//change time, change_person_id, change_person
			params.add(DateUtil.currentTimestamp());
			params.add(AppContext.currentUserId());
			params.add(AppContext.currentUserLoginName());
			params.add(vor.getExternalType());
			return params;
		}
		//增加多个兼职岗位,增加一个兼职岗位
		 @ListenEvent(event = AddConCurrentPostEvent.class)
		 public void onAddConCurrentPost(AddConCurrentPostEvent evt) throws Exception{
			// Writes one ODS_ORG_RELATIONSHIP row per call, from the single relationship returned
			// by evt.getRel().
			String sql=relationShipSQL();
			//备份
			List<Object> params=new ArrayList<Object>();
			V3xOrgRelationship vor=evt.getRel();
			buildRelationshipParam(params,vor);
			params.add("AddConCurrentPostEvent");
			
			JDBCAgent jdbcAgent = new JDBCAgent(true);
		    try {
		       jdbcAgent.execute(sql,params);
		    }
		    catch(BusinessException e){
		    	log.error("ODS,新增组织关系记录日志异常！", e);
		    }catch(SQLException e){
		        log.error("ODS,新增组织关系记录日志异常！", e);
		    }finally {
		    	jdbcAgent.close();
		    }
			 
		 }
		 @ListenEvent(event = DeleteConCurrentPostEvent.class)
		 public void onDeleteConCurrentPost(DeleteConCurrentPostEvent evt) throws Exception{
			// Uses the same table, SQL and builder as onAddConCurrentPost, so the two rows differ
			// in the table only by EVENT_NAME.
			String sql=relationShipSQL();
			//备份
			List<Object> params=new ArrayList<Object>();
			V3xOrgRelationship vor=evt.getRel();
			buildRelationshipParam(params,vor);
			params.add("DeleteConCurrentPostEvent");
			
			JDBCAgent jdbcAgent = new JDBCAgent(true);
		    try {
		       jdbcAgent.execute(sql,params);
		    }
		    catch(BusinessException e){
		    	log.error("ODS,删除组织关系记录日志异常！", e);
		    }catch(SQLException e){
		        log.error("ODS,删除组织关系记录日志异常！", e);
		    }finally {
		    	jdbcAgent.close();
		    }
		 }
		/**
		 * 19 columns: ID, then the relationship's own id as ORG_RELA_ID, its source id, eight
		 * objective ids, sort, account, the two entity times, the three change columns and
		 * EVENT_NAME.
		 */
		private String relationShipSQL() {
			return "INSERT INTO ODS_ORG_RELATIONSHIP (ID,ORG_RELA_ID,SOURCE_ID,OBJECTIVE0_ID,"
			+"OBJECTIVE1_ID,OBJECTIVE2_ID,OBJECTIVE3_ID,OBJECTIVE4_ID,OBJECTIVE5_ID,OBJECTIVE6_ID,"
			+"OBJECTIVE7_ID,SORT_ID,ORG_ACCOUNT_ID,CREATE_TIME,UPDATE_TIME,CHANGE_TIME,CHANGE_PERSON_ID,"
			+"CHANGE_PERSON,EVENT_NAME) VALUES(?,?,?,?,?,?,?,"+"?,?,?,?,?,?,?,?,?,?,?,?)";
		}

		/**
		 * Appends 18 values, and the caller adds EVENT_NAME. ID is a fresh UUIDLong while
		 * ORG_RELA_ID is the relationship's id, so repeated events on one relationship give rows
		 * with equal ORG_RELA_ID.
		 */
		private void buildRelationshipParam(List<Object> params,
				V3xOrgRelationship vor) {
			params.add(UUIDLong.longUUID());
			params.add(vor.getId());
			params.add(vor.getSourceId());
			// The eight objective slots are written in index order, 0 to 7, to match OBJECTIVE0_ID
			// through OBJECTIVE7_ID. Each value is written as its getter returns it.
			params.add(vor.getObjective0Id());
			params.add(vor.getObjective1Id());
			params.add(vor.getObjective2Id());
			params.add(vor.getObjective3Id());
			params.add(vor.getObjective4Id());
			params.add(vor.getObjective5Id());
			params.add(vor.getObjective6Id());
			params.add(vor.getObjective7Id());
			params.add(vor.getSortId());
			params.add(vor.getOrgAccountId());
			params.add(vor.getCreateTime());
			params.add(vor.getUpdateTime());
			//change time, change_person_id, change_person
			params.add(DateUtil.currentTimestamp());
			params.add(AppContext.currentUserId());
			params.add(AppContext.currentUserLoginName());
		}

		
		
		 /**
		  * 删除部门
		  * @param evt
		  * @throws Exception
		  */
		 @ListenEvent(event = DeleteDepartmentEvent.class)
		 public void onDeleteDepartment(DeleteDepartmentEvent evt) throws Exception{
			// Departments use orgSQL and the 21-column ODS_ORG_CHANGE layout that accounts use.
			String sql =orgSQL();
			//备份
			List<Object> params=new ArrayList<Object>();
			V3xOrgDepartment vor=evt.getDept();
			buildDepartmentParams(params,vor);
			params.add("DeleteDepartmentEvent");
			
			JDBCAgent jdbcAgent = new JDBCAgent(true);
		    try {
		       jdbcAgent.execute(sql,params);
		    }
		    catch(BusinessException e){
		    	log.error("ODS,删除部门记录日志异常！", e);
		    }catch(SQLException e){
		        log.error("ODS,删除部门记录日志异常！", e);
		    }finally {
		    	jdbcAgent.close();
		    }
		 }
		/***
		 * 部门参数列表
		 * @param vor
		 */
		private void buildDepartmentParams(List<Object> params,
				V3xOrgDepartment vor) {
			 // Reads the same getters in the same order as buildAccountParams, so department and
			 // account rows line up column for column. getType() must be non-null because toString
			 // is called on it.
			 params.add(UUIDLong.longUUID());
			 params.add(vor.getId());
			 params.add(vor.getName());
			 params.add(vor.getCode());
			 params.add(vor.getType().toString());
			 params.add(vor.getSecondName());
			 params.add(vor.getShortName());
			 params.add(vor.getIsGroup());
			 params.add(vor.getPath());
			 params.add(vor.getIsInternal());
			 params.add(vor.getSortId());
			 params.add(vor.getEnabled());
			 params.add(vor.getIsDeleted());
			 params.add(vor.getStatus());
			 params.add(vor.getOrgAccountId());
			 params.add(vor.getLevelScope());
			 params.add(vor.getExternalType());
			 params.add(DateUtil.currentTimestamp());
			 params.add(AppContext.currentUserId());
			 params.add(AppContext.currentUserLoginName());	
		}
		/***
		 * 增加部门
		 * @param evt
		 * @throws Exception
		 */
		@ListenEvent(event = AddDepartmentEvent.class)
		public void onAddDepartment(AddDepartmentEvent evt) throws Exception{
			// Same path as onDeleteDepartment, writing one ODS_ORG_CHANGE row with
			// AddDepartmentEvent as EVENT_NAME.
			String sql =orgSQL();
			//备份
			List<Object> params=new ArrayList<Object>();
			V3xOrgDepartment vor=evt.getDept();
			buildDepartmentParams(params,vor);
			params.add("AddDepartmentEvent");
			
			JDBCAgent jdbcAgent = new JDBCAgent(true);
		    try {
		       jdbcAgent.execute(sql,params);
		    }
		    catch(BusinessException e){
		    	log.error("ODS,新增部门记录日志异常！", e);
		    }catch(SQLException e){
		        log.error("ODS,新增部门记录日志异常！", e);
		    }finally {
		    	jdbcAgent.close();
		    }
		}
		 /***
		  * 更新部门消息
		  * @param evt
		  * @throws Exception
		  */
		 @ListenEvent(event = UpdateDepartmentEvent.class)
		 public void onUpdateDepartment(UpdateDepartmentEvent evt)throws Exception{
			// Writes one ODS_ORG_CHANGE row from the event's department, with
			// UpdateDepartmentEvent as EVENT_NAME.
			String sql =orgSQL();
			//备份
			List<Object> params=new ArrayList<Object>();
			V3xOrgDepartment vor=evt.getDept();
			buildDepartmentParams(params,vor);
			params.add("UpdateDepartmentEvent");
			
			JDBCAgent jdbcAgent = new JDBCAgent(true);
		    try {
		       jdbcAgent.execute(sql,params);
		    }
		    catch(BusinessException e){
		    	log.error("ODS,更新部门记录日志异常！", e);
		    }catch(SQLException e){
		        log.error("ODS,更新部门记录日志异常！", e);
		    }finally {
		    	jdbcAgent.close();
		    }
		 }
		 /***
		  * 移动部门
		  * @param evt
		  * @throws Exception
		  */
		 @ListenEvent(event = MoveDepartmentEvent.class)
		 public void onMoveDepartment(MoveDepartmentEvent evt) throws Exception{
			 String sql =orgSQL();
			//备份
			List<Object> params=new ArrayList<Object>();
			// The department comes from getDepartment(), where the other department events use
			// getDept(). Its ORG_PATH is written as the event's department holds it.
			V3xOrgDepartment vor=evt.getDepartment();
			buildDepartmentParams(params,vor);
			params.add("MoveDepartmentEvent");
			
			JDBCAgent jdbcAgent = new JDBCAgent(true);
		    try {
		       jdbcAgent.execute(sql,params);
		    }
		    catch(BusinessException e){
		    	log.error("ODS,移动部门记录日志异常！", e);
		    }catch(SQLException e){
		        log.error("ODS,移动部门记录日志异常！", e);
		    }finally {
		    	jdbcAgent.close();
		    }
		 }
		/**
		 * 改密码
		 * @param evt
		 * @throws Exception
		 */
		 @ListenEvent(event = ChangePwdEvent.class)
		 public void onChangePwd(ChangePwdEvent evt) throws Exception{
			 // 13 columns, filled inline rather than by a builder, so the list below must be kept
			 // in this column order by hand.
			 String sql="INSERT INTO ODS_PRINCIPAL_CHANGE (ID,LOGIN_NAME,CREDENTIAL_VALUE," 
				 +"CLASS_NAME,EXPIRATION_DATE,MEMBER_ID,IS_ENABLE,CREATE_TIME,UPDATE_TIME,"
				 +"CHANGE_TIME,CHANGE_PERSON_ID,CHANGE_PERSON,EVENT_NAME) " 
				 +"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)"; 
			//备份
			List<Object> params=new ArrayList<Object>();
			V3xOrgMember vor=evt.getMember();
			params.add(UUIDLong.longUUID());
			// getV3xOrgPrincipal() must be non-null, since it is dereferenced twice. Login name
			// and member id come from the principal, while enabled and the two times come from the
			// member.
			params.add(vor.getV3xOrgPrincipal().getLoginName());
			// CREDENTIAL_VALUE is written as an empty string, and CLASS_NAME and EXPIRATION_DATE
			// as null. The row records that a change happened without holding any credential
			// value.
			params.add("");
			params.add(null);
			params.add(null);
			params.add(vor.getV3xOrgPrincipal().getMemberId());
			params.add(vor.getEnabled());
			params.add(vor.getCreateTime());	
			params.add(vor.getUpdateTime());	
			params.add(DateUtil.currentTimestamp());
			params.add(AppContext.currentUserId());
			params.add(AppContext.currentUserLoginName());
			params.add("ChangePwdEvent");
			
			JDBCAgent jdbcAgent = new JDBCAgent(true);
		    try {
		       jdbcAgent.execute(sql,params);
		    }
		    catch(BusinessException e){
		    	 log.error("ODS,变更密码记录日志异常！", e);
		    }catch(SQLException e){
		        log.error("ODS,变更密码记录日志异常！", e);
		    }finally {
		    	jdbcAgent.close();
		    }
			 
		 }
		 /**新增人员
		  * @throws Exception */
		 @ListenEvent(event = AddMemberEvent.class,async=true)
		 public void onAddMember(AddMemberEvent evt) throws Exception{
			 // One of the two handlers here that are marked async. It builds its values through
			 // buildMemberP and writes one ODS_MEMBER_CHANGE row.
			 String sql=memSQL();
				//备份
				V3xOrgMember vor=evt.getMember();
				List<Object> params=buildMemberP(vor);
				params.add("AddMemberEvent");
				
				JDBCAgent jdbcAgent = new JDBCAgent(true);
			    try {
			       jdbcAgent.execute(sql,params);
			    }
			    catch(BusinessException e){
			    	log.error("ODS,添加人员记录日志异常！", e);
			    }catch(SQLException e){
			        log.error("ODS,添加人员记录日志异常！", e);
			    }finally {
			    	jdbcAgent.close();
			    }
		 }
		/**
		 * 27 columns, shared by every single-member handler. onBatchMember repeats the same text
		 * inline.
		 */
		private String memSQL() {
			return "INSERT INTO ODS_MEMBER_CHANGE (ID,MEMBER_ID,MEMBER_NAME,MEMBER_CODE,IS_INTERNAL," 
					 +"IS_LOGINABLE,IS_VIRTUAL,IS_ADMIN,IS_ASSIGNED,MEMBER_TYPE,MEMBER_STATE," 
					 +"IS_ENABLE,IS_DELETED,MEMBER_STATUS,SORT_ID,ORG_DEPARTMENT_ID,ORG_POST_ID,"
					 +"ORG_LEVEL_ID,ORG_ACCOUNT_ID,DESCRIPTION,CREATE_TIME,UPDATE_TIME,CHANGE_TIME,"
					 +"CHANGE_PERSON_ID,CHANGE_PERSON,EXTERNAL_TYPE,EVENT_NAME) "
					 +"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		}
		/***
		  * 删除人员
		  * @param evt
		  * @throws Exception
		  */
		 @ListenEvent(event = DeleteMemberEvent.class)
		 public void onDeleteMember(DeleteMemberEvent evt) throws Exception{
			// Fills a fresh list with the appending buildMemberParams overload, which gives the
			// same values as buildMemberP.
			String sql=memSQL();
			//备份
			List<Object> params=new ArrayList<Object>();
			V3xOrgMember vor=evt.getMember();
			buildMemberParams(params,vor);
			params.add("DeleteMemberEvent");
			
			JDBCAgent jdbcAgent = new JDBCAgent(true);
		    try {
		       jdbcAgent.execute(sql,params);
		    }
		    catch(BusinessException e){
		    	log.error("ODS,删除人员记录日志异常！", e);
		    }catch(SQLException e){
		        log.error("ODS,删除人员记录日志异常！", e);
		    }finally {
		    	jdbcAgent.close();
		    }
		}
		/***
		 * 人员参数列表
		 * @param params
		 * @param vor
		 */
		private void buildMemberParams(List<Object> params, V3xOrgMember vor) {
			// Appends the same 26 values in the same order as the returning overload. A change to
			// one overload must be made to the other too, or rows from different handlers will
			// bind columns differently.
			params.add(UUIDLong.longUUID());
			params.add(vor.getId());
			params.add(vor.getName());
			params.add(vor.getCode());
			params.add(vor.getIsInternal());
			params.add(vor.getIsLoginable());
			params.add(vor.getIsVirtual());
			params.add(vor.getIsAdmin());
			params.add(vor.getIsAssigned());
			params.add(vor.getType());
			params.add(vor.getState());
			params.add(vor.getEnabled());
			params.add(vor.getIsDeleted());
			params.add(vor.getStatus());
			params.add(vor.getSortId());
			params.add(vor.getOrgDepartmentId());
			params.add(vor.getOrgPostId());
			params.add(vor.getOrgLevelId());
			params.add(vor.getOrgAccountId());
			params.add(vor.getDescription());
			params.add(vor.getCreateTime());
			params.add(vor.getUpdateTime());
			//change time, change_person_id, change_person
			params.add(DateUtil.currentTimestamp());
			params.add(AppContext.currentUserId());
			params.add(AppContext.currentUserLoginName());
			params.add(vor.getExternalType());
		}
		 /***
		  * 更新人员
		  * @param evt
		  * @throws Exception
		  */
		 @ListenEvent(event = UpdateMemberEvent.class)
		 public void onUpdateMember(UpdateMemberEvent evt) throws Exception{
			 // Writes one ODS_MEMBER_CHANGE row from the event's member, with UpdateMemberEvent as
			 // EVENT_NAME.
			 String sql =memSQL();
				//备份
				List<Object> params=new ArrayList<Object>();
				V3xOrgMember vor=evt.getMember();
				buildMemberParams(params,vor);
				params.add("UpdateMemberEvent");
				
				JDBCAgent jdbcAgent = new JDBCAgent(true);
			    try {
			       jdbcAgent.execute(sql,params);
			    }
			    catch(BusinessException e){
			    	log.error("ODS,更新人员记录日志异常！", e);
			    }catch(SQLException e){
			        log.error("ODS,更新人员记录日志异常！", e);
			    }finally {
			    	jdbcAgent.close();
			    }
		 }
		 /***
		  * 新增员工
		  * @param evt
		  * @throws Exception
		  */
		 @ListenEvent(event = AddJoinMemberEvent.class)
		 public void onAddJoinMember(AddJoinMemberEvent evt) throws Exception{
			 // Logs the same message as onAddMember. Only EVENT_NAME tells their rows apart in
			 // ODS_MEMBER_CHANGE.
			 String sql =memSQL();
				//备份
				List<Object> params=new ArrayList<Object>();
				V3xOrgMember vor=evt.getMember();
				buildMemberParams(params,vor);
				params.add("AddJoinMemberEvent");
				
				JDBCAgent jdbcAgent = new JDBCAgent(true);
			    try {
			       jdbcAgent.execute(sql,params);
			    }
			    catch(BusinessException e){
			    	log.error("ODS,添加人员记录日志异常！", e);
			    }catch(SQLException e){
			        log.error("ODS,添加人员记录日志异常！", e);
			    }finally {
			    	jdbcAgent.close();
			    }
		 }
		 /***
		  * 新增岗位
		  * @param evt
		  * @throws Exception
		  */
		 @ListenEvent(event = AddPostEvent.class)
		 public void onAddPost(AddPostEvent evt) throws Exception{
			 // Posts go to ODS_POST_CHANGE. buildPostParams fills 17 of its 18 positions, and
			 // EVENT_NAME fills the last one.
			 String sql =postSQL();
				//备份
				List<Object> params=new ArrayList<Object>();
				V3xOrgPost vor=evt.getPost();
				buildPostParams(params,vor);
				params.add("AddPostEvent");
				
				JDBCAgent jdbcAgent = new JDBCAgent(true);
			    try {
			       jdbcAgent.execute(sql,params);
			    }
			    catch(BusinessException e){
			    	log.error("ODS,添加岗位记录日志异常！", e);
			    }catch(SQLException e){
			        log.error("ODS,添加岗位记录日志异常！", e);
			    }finally {
			    	jdbcAgent.close();
			    }
		 }
		 /**
		  * 删除岗位
		  * @param evt
		  * @throws Exception
		  */
		 @ListenEvent(event = DeletePostEvent.class)
		 public void onDeletePost(DeletePostEvent evt) throws Exception{
			 // Same table, SQL and builder as onAddPost, with DeletePostEvent as EVENT_NAME.
			 String sql =postSQL();
				//备份
				List<Object> params=new ArrayList<Object>();
				V3xOrgPost vor=evt.getPost();
				buildPostParams(params,vor);
				params.add("DeletePostEvent");
				
				JDBCAgent jdbcAgent = new JDBCAgent(true);
			    try {
			       jdbcAgent.execute(sql,params);
			    }
			    catch(BusinessException e){
			    	log.error("ODS,删除岗位记录日志异常！", e);
			    }catch(SQLException e){
			        log.error("ODS,删除岗位记录日志异常！", e);
			    }finally {
			    	jdbcAgent.close();
			    }
		 }
		 
		 /***
		  * 更新岗位
		  * @param evt
		  * @throws Exception
		  */
		 @ListenEvent(event = UpdatePostEvent.class)
		 public void onUpdatePost(UpdatePostEvent evt) throws Exception{
			 // Same table, SQL and builder as onAddPost, with UpdatePostEvent as EVENT_NAME.
			 String sql =postSQL();
				//备份
				List<Object> params=new ArrayList<Object>();
				V3xOrgPost vor=evt.getPost();
				buildPostParams(params,vor);
				params.add("UpdatePostEvent");
				
				JDBCAgent jdbcAgent = new JDBCAgent(true);
			    try {
			       jdbcAgent.execute(sql,params);
			    }
			    catch(BusinessException e){
			    	log.error("ODS,更新岗位记录日志异常！", e);
			    }catch(SQLException e){
			        log.error("ODS,更新岗位记录日志异常！", e);
			    }finally {
			    	jdbcAgent.close();
			    }
		 }
		/**
		 * POST_TYPE takes getTypeId(). In this layout EXTERNAL_TYPE comes before the three change
		 * columns, unlike the member layout.
		 */
		private void buildPostParams(List<Object> params, V3xOrgPost vor) {
			 params.add(UUIDLong.longUUID());
			 params.add(vor.getId());
			 params.add( vor.getName());
			 params.add( vor.getCode());
			 params.add( vor.getEnabled());
			 params.add( vor.getTypeId());
			 params.add( vor.getSortId());
			 params.add( vor.getCreateTime());
			 params.add( vor.getUpdateTime());
			 params.add( vor.getDescription());
			 params.add( vor.getOrgAccountId());
			 params.add( vor.getIsDeleted());
			 params.add( vor.getStatus());
			 params.add( vor.getExternalType());
			 params.add(DateUtil.currentTimestamp());
			 params.add(AppContext.currentUserId());
			 params.add(AppContext.currentUserLoginName());
			
		}
		/**
		 * Shared by the three post handlers, and holds 18 placeholders.
		 */
		private String postSQL() {
			return "INSERT INTO ODS_POST_CHANGE(ID,POST_ID,POST_NAME,POST_CODE,IS_ENABLE," 
				+"POST_TYPE,SORT_ID,CREATE_TIME,UPDATE_TIME,DESCRIPTION," 
				+"ORG_ACCOUNT_ID,IS_DELETED,POST_STATUS,EXTERNAL_TYPE,CHANGE_TIME," 
				+"CHANGE_PERSON_ID,CHANGE_PERSON,EVENT_NAME) VALUES(?,?,?,?,?,?," 
				+"?,?,?,?,?,?,?,?,?,?,?,?)";
		}
		 /**新增组
		     * 
		     * @param evt
		     */
		    @ListenEvent(event = AddTeamEvent.class)
		    public void onAddTeam(AddTeamEvent evt) throws Exception {
		    	// Teams go to ODS_TEAM_CHANGE, whose 20 placeholders take 19 values from
		    	// buildTeamParams plus EVENT_NAME.
		    	String sql=teamSQL();
				//备份
				List<Object> params=new ArrayList<Object>();
				V3xOrgTeam vor=evt.getTeam();
				buildTeamParams(params,vor);
				params.add("AddTeamEvent");
				
				JDBCAgent jdbcAgent = new JDBCAgent(true);
			    try {
			       jdbcAgent.execute(sql,params);
			    }
			    catch(BusinessException e){
			    	log.error("ODS,新增组记录日志异常！", e);
			    }catch(SQLException e){
			        log.error("ODS,新增组记录日志异常！", e);
			    }finally {
			    	jdbcAgent.close();
			    }
		    }

			/**
			 * OWNER_ID takes getOwnerId() and CREATER_ID takes getCreateId(). The order must match
			 * teamSQL, including EXTERNAL_TYPE coming before the change columns.
			 */
			private void buildTeamParams(List<Object> params,V3xOrgTeam vor) {
			    params.add(UUIDLong.longUUID());
			    params.add(vor.getId());
			    params.add( vor.getName());
			    params.add( vor.getCode());
			    params.add( vor.getType());
			    params.add( vor.getOwnerId());
			    params.add( vor.getEnabled());
			    params.add( vor.getIsDeleted());
			    params.add( vor.getStatus());
			    params.add( vor.getSortId());
			    params.add( vor.getOrgAccountId());
			    params.add( vor.getCreateTime());
			    params.add( vor.getUpdateTime());
			    params.add( vor.getDescription());
			    params.add( vor.getCreateId());
			    params.add( vor.getExternalType());
			    params.add(DateUtil.currentTimestamp());
				params.add(AppContext.currentUserId());
				params.add(AppContext.currentUserLoginName());
				
			}
			
			 /**删除组
		     * 
		     * @param evt
		     */
		    @ListenEvent(event = DeleteTeamEvent.class)
		    public void onDeleteTeam(DeleteTeamEvent evt) throws Exception {
		    	// Same table, SQL and builder as onAddTeam, with DeleteTeamEvent as EVENT_NAME.
		    	String sql=teamSQL();
				//备份
				List<Object> params=new ArrayList<Object>();
				V3xOrgTeam vor=evt.getTeam();
				buildTeamParams(params,vor);
				params.add("DeleteTeamEvent");
				
				JDBCAgent jdbcAgent = new JDBCAgent(true);
			    try {
			       jdbcAgent.execute(sql,params);
			    }
			    catch(BusinessException e){
			    	log.error("ODS,删除组记录日志异常！", e);
			    }catch(SQLException e){
			        log.error("ODS,删除组记录日志异常！", e);
			    }finally {
			    	jdbcAgent.close();
			    }
		    }
		  //更新组
		    @ListenEvent(event = UpdateTeamEvent.class)
		    public void onUpdateTeam(UpdateTeamEvent evt) throws Exception {
		    	// Same table, SQL and builder as onAddTeam, with UpdateTeamEvent as EVENT_NAME.
		    	String sql=teamSQL();
				//备份
				List<Object> params=new ArrayList<Object>();
				V3xOrgTeam vor=evt.getTeam();
				buildTeamParams(params,vor);
				params.add("UpdateTeamEvent");
				
				JDBCAgent jdbcAgent = new JDBCAgent(true);
			    try {
			       jdbcAgent.execute(sql,params);
			    }
			    catch(BusinessException e){
			    	log.error("ODS,更新组记录日志异常！", e);
			    }catch(SQLException e){
			        log.error("ODS,更新组记录日志异常！", e);
			    }finally {
			    	jdbcAgent.close();
			    }
		    }
		    
			/**
			 * Shared by the three team handlers.
			 */
			private String teamSQL() {
				return "INSERT INTO ODS_TEAM_CHANGE (ID,TEAM_ID,TEAM_NAME,TEAM_CODE,TEAM_TYPE,OWNER_ID," 
					 +"IS_ENABLE,IS_DELETED,TEAM_STATUS,SORT_ID,ORG_ACCOUNT_ID,CREATE_TIME,UPDATE_TIME,"
					 +"DESCRIPTION,CREATER_ID,EXTERNAL_TYPE,CHANGE_TIME,CHANGE_PERSON_ID,CHANGE_PERSON," 
					 +"EVENT_NAME) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}
			/**
			    * 更新部门角色
			    * 
			    * @param evt
			    */
			   @ListenEvent(event = UpdateDeptRoleEvent.class, async = true, mode = EventTriggerMode.afterCommit)
			   public void onUpdateDeptRole(UpdateDeptRoleEvent evt) throws Exception {
				   // Performs two independent writes, each with its own agent: a member batch into
				   // ODS_MEMBER_CHANGE, then one department row into ODS_ORG_CHANGE. A caught
				   // failure in the batch is logged, and the department row is still attempted.
				   JDBCAgent jdbcAgent = new JDBCAgent(true);
				    String sql=memSQL();
				    try {
				      jdbcAgent.batch1Prepare(sql);
				      // Each list element is a map whose keys are ignored. Every member in every
				      // value becomes one batch row; for example, two maps whose values hold 2 and
				      // 3 members give 5 rows.
				      List<Map> list=evt.getNewRoleList();
				      for(int i=0;i<list.size();i++){ 
						    Map map=list.get(i);
						    Set set1=map.entrySet();
						    Iterator it=set1.iterator();
						    while (it.hasNext()) {
							      	Map.Entry entry=(Map.Entry)it.next();
							            // Unchecked cast. A value that is not a List throws
							            // ClassCastException, which is not caught, so the agent is
							            // closed and the department row is never written.
							            List<V3xOrgMember> vomList=(List<V3xOrgMember>)entry.getValue();
							            for(V3xOrgMember vom:vomList){
							            	List<Object> params=buildMemberParams(vom);
											 params.add("UpdateDeptRoleEvent");
											 jdbcAgent.batch2Add(params);
								          }
							        }
						  }
					 // Runs once after all maps have been walked, including when no member was
					 // added.
					 jdbcAgent.batch3Execute();
				    }
				    catch(BusinessException e){
				        log.error("ODS,更新部门权限记录日志异常！", e);
				    }
				    catch(SQLException e){
				        log.error("ODS,更新部门权限记录日志异常！", e);
				    }
				    finally {
				    	jdbcAgent.close();
				    }
				    
				    // Reached only after the batch agent has been closed. evt.getDepartment() must
				    // be non-null for buildDepartmentParams.
				    String sqldept=orgSQL();
					//备份
					List<Object> params=new ArrayList<Object>();
					V3xOrgDepartment vor=evt.getDepartment();
					buildDepartmentParams(params,vor);
					params.add("UpdateDeptRoleEvent");
					
					JDBCAgent jdbcAgentdept = new JDBCAgent(true);
				    try {
				       jdbcAgentdept.execute(sqldept,params);
				    }
				    catch(BusinessException e){
				    	log.error("ODS,更新部门权限记录日志异常！", e);
				    }catch(SQLException e){
				        log.error("ODS,更新部门权限记录日志异常！", e);
				    }finally {
				    	jdbcAgentdept.close();
				    }
			    }
			  //添加职务
			    @ListenEvent(event = AddLevelEvent.class)
			    public void onAddLevel(AddLevelEvent evt) throws Exception {
			    	// Levels go to ODS_LEVEL_CHANGE. Its 18 placeholders take 17 values from
			    	// buildLevelParams plus EVENT_NAME.
			    	String sql=levelSQL();
					//备份
					List<Object> params=new ArrayList<Object>();
					V3xOrgLevel vor=evt.getLevel();
					buildLevelParams(params,vor);
					params.add("AddLevelEvent");
					
					JDBCAgent jdbcAgent = new JDBCAgent(true);
				    try {
				       jdbcAgent.execute(sql,params);
				    }
				    catch(BusinessException e){
				    	log.error("ODS,添加职务记录日志异常！", e);
				    }catch(SQLException e){
				        log.error("ODS,添加职务记录日志异常！", e);
				    }finally {
				    	jdbcAgent.close();
				    }
			    }
			    /**
			     * 删除职务
			     * @param evt
			     * @throws Exception
			     */
			    @ListenEvent(event = DeleteLevelEvent.class)
			    public void onDeleteLevel(DeleteLevelEvent evt) throws Exception {
			    	// Same table, SQL and builder as onAddLevel, with DeleteLevelEvent as
			    	// EVENT_NAME.
			    	String sql=levelSQL();
					//备份
					List<Object> params=new ArrayList<Object>();
					V3xOrgLevel vor=evt.getLevel();
					buildLevelParams(params,vor);
					params.add("DeleteLevelEvent");
					
					JDBCAgent jdbcAgent = new JDBCAgent(true);
				    try {
				       jdbcAgent.execute(sql,params);
				    }
				    catch(BusinessException e){
				    	log.error("ODS,删除职务记录日志异常！", e);
				    }catch(SQLException e){
				        log.error("ODS,删除职务记录日志异常！", e);
				    }finally {
				    	jdbcAgent.close();
				    }
			      
			    }
			    /**
			     * 更新职务
			     */
			    @ListenEvent(event = UpdateLevelEvent.class)
			    public void onUpdateLevel(UpdateLevelEvent evt) throws Exception {
			    	// Same table, SQL and builder as onAddLevel, with UpdateLevelEvent as
			    	// EVENT_NAME.
			    	String sql=levelSQL();
					//备份
					List<Object> params=new ArrayList<Object>();
					V3xOrgLevel vor=evt.getLevel();
					buildLevelParams(params,vor);
					params.add("UpdateLevelEvent");
					
					JDBCAgent jdbcAgent = new JDBCAgent(true);
				    try {
				       jdbcAgent.execute(sql,params);
				    }
				    catch(BusinessException e){
				    	log.error("ODS,更新职务记录日志异常！", e);
				    }catch(SQLException e){
				        log.error("ODS,更新职务记录日志异常！", e);
				    }finally {
				    	jdbcAgent.close();
				    }
			    }
			/**
			 * ORG_LEVEL_ID takes the level's own id, while LEVEL_ID and GROUP_LEVEL_ID take
			 * getLevelId() and getGroupLevelId(). This layout has no EXTERNAL_TYPE column.
			 */
			private void buildLevelParams(List<Object> params, V3xOrgLevel vor) {
				 params.add(UUIDLong.longUUID());
				 params.add(vor.getId());
				 params.add( vor.getName());
				 params.add( vor.getCode());
				 params.add( vor.getEnabled());
				 params.add( vor.getLevelId());
				 params.add( vor.getGroupLevelId());
				 params.add( vor.getSortId());
				 params.add( vor.getCreateTime());
				 params.add( vor.getUpdateTime());
				 params.add( vor.getDescription());
				 params.add( vor.getOrgAccountId());
				 params.add( vor.getIsDeleted());
				 params.add( vor.getStatus());
				 params.add(DateUtil.currentTimestamp());
				 params.add(AppContext.currentUserId());
				 params.add(AppContext.currentUserLoginName());
			}
			/**
			 * Shared by the three level handlers.
			 */
			private String levelSQL() {
				return "INSERT INTO ODS_LEVEL_CHANGE(ID,ORG_LEVEL_ID,ORG_LEVEL_NAME,ORG_LEVEL_CODE,IS_ENABLE," 
					 +"LEVEL_ID,GROUP_LEVEL_ID,SORT_ID,CREATE_TIME,UPDATE_TIME," 
					 +"DESCRIPTION,ORG_ACCOUNT_ID,IS_DELETED,ORG_LEVEL_STATUS,CHANGE_TIME," 
					 +"CHANGE_PERSON_ID,CHANGE_PERSON,EVENT_NAME) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}
			  /**
		     * 跨单位调动
		     * 
		     * @param evt
		     */
		    @ListenEvent(event = MemberAccountChangeEvent.class)
		    public void onMemberAccountChange(MemberAccountChangeEvent evt) throws Exception {
		    	// Writes one member row. ORG_ACCOUNT_ID and ORG_DEPARTMENT_ID hold whatever the
		    	// event's member carries when the listener runs.
		    	String sql=memSQL();
				//备份
				List<Object> params=new ArrayList<Object>();
				V3xOrgMember vor=evt.getMember();
				buildMemberParams(params,vor);
				params.add("MemberAccountChangeEvent");
				
				JDBCAgent jdbcAgent = new JDBCAgent(true);
			    try {
			       jdbcAgent.execute(sql,params);
			    }
			    catch(BusinessException e){
			    	log.error("ODS,跨单位调动记录日志异常！", e);
			    }catch(SQLException e){
			        log.error("ODS,跨单位调动记录日志异常！", e);
			    }finally {
			    	jdbcAgent.close();
			    }
		    }
		    /**
		     * 人员调动部门
		     */
		    @ListenEvent(event = MemberUpdateDeptEvent.class)
		    public void onMemberUpdateDept(MemberUpdateDeptEvent evt) throws Exception {
		    	// Writes one member row with MemberUpdateDeptEvent as EVENT_NAME.
		    	// ORG_DEPARTMENT_ID is taken from the event's member.
		    	String sql=memSQL();
				//备份
				List<Object> params=new ArrayList<Object>();
				V3xOrgMember vor=evt.getMember();
				buildMemberParams(params,vor);
				params.add("MemberUpdateDeptEvent");
				
				JDBCAgent jdbcAgent = new JDBCAgent(true);
			    try {
			       jdbcAgent.execute(sql,params);
			    }
			    catch(BusinessException e){
			    	log.error("ODS,人员修改部门记录日志异常！", e);
			    }catch(SQLException e){
			        log.error("ODS,人员修改部门记录日志异常！", e);
			    }finally {
			    	jdbcAgent.close();
			    }
		    }
		    /***
		     * 更新角色权限
		     * @param evt
		     * @throws Exception
		     */
		    @ListenEvent(event = UpdateMemberRoleEvent.class)
		    public void onUpdateMemberRole(UpdateMemberRoleEvent evt) throws Exception {
		        // Performs up to three separate writes, each with its own agent: the member row,
		        // one department row and a role batch. Each write logs its own caught failures, so
		        // a failure in one does not stop the next. getNewMemberRole() is read without a
		        // null check, so it must not return null.
		        String sql=memSQL();
				//备份
				List<Object> params=new ArrayList<Object>();
				V3xOrgMember vor=evt.getMember();
				buildMemberParams(params,vor);
				params.add("UpdateMemberRoleEvent");
				
				JDBCAgent jdbcAgent = new JDBCAgent(true);
			    try {
			       jdbcAgent.execute(sql,params);
			    }
			    catch(BusinessException e){
			    	log.error("ODS,更新人员权限记录日志异常！", e);
			    }catch(SQLException e){
			        log.error("ODS,更新人员权限记录日志异常！", e);
			    }finally {
			    	if(jdbcAgent != null)
			    		jdbcAgent.close();
			    }
			    
			    // Uses its own parameter list, so the member values above are not reused.
			    String sqldept=orgSQL();
				//备份
				List<Object> paramsdept=new ArrayList<Object>();
				// Only the first role's department is recorded. An empty role list gives no
				// department.
				V3xOrgDepartment vord = evt.getNewMemberRole().isEmpty() ? null : evt.getNewMemberRole().get(0).getDepartment();
				// An empty role list, or a role without a department, writes no ODS_ORG_CHANGE row.
				// The role batch below still runs.
				if(vord !=null ){
					buildDepartmentParams(paramsdept,vord);
					paramsdept.add("UpdateMemberRoleEvent");
					
					JDBCAgent jdbcAgentDept = new JDBCAgent(true);
					try {
						jdbcAgentDept.execute(sqldept,paramsdept);
					}
					catch(BusinessException e){
						log.error("ODS,更新人员权限记录日志异常！", e);
					}catch(SQLException e){
						log.error("ODS,更新人员权限记录日志异常！", e);
					}finally {
						if(jdbcAgentDept != null)
							jdbcAgentDept.close();
					}
				}
				
			    // Writes one ODS_ROLE_CHANGE row per MemberRole. The 23 placeholders take 22
			    // values built inline plus EVENT_NAME.
			    JDBCAgent jdbcAgentRole = new JDBCAgent(true);
				String sqlRole="INSERT INTO ODS_ROLE_CHANGE(ID,MEMBER_ID,ROLE_ID,ROLE_NAME,CATEGORY,"+ 
							"ROLE_CODE,ROLE_TYPE,ROLE_BOND,IS_BENCHMARK,ORG_ACCOUNT_ID,SORT_ID,IS_ENABLE,"+   
							"IS_DELETED,ROLE_STATUS,CREATE_TIME,UPDATE_TIME,DESCRIPTION,EXTERNAL_TYPE,BATCH," + 
							"CHANGE_TIME,CHANGE_PERSON_ID,CHANGE_PERSON,EVENT_NAME) VALUES(?,?,?,?,?,"+
							"?,?,?,?,?,"+
							"?,?,?,?,?,"+
							"?,?,?,?,?,"+
							"?,?,?)";
				try {
					jdbcAgentRole.batch1Prepare(sqlRole);
					// One batch id per call: a random UUID with its hyphens removed, which takes
					// its 36 characters down to 32. The same id is written to every role row of
					// this event, so those rows share one BATCH value.
					String batch=UUID.randomUUID().toString();
					batch = batch.replaceAll("-", ""); 
					// With an empty role list the loop adds nothing, and execute still runs.
					for(int i=0;i<evt.getNewMemberRole().size();i++){ 
						MemberRole mr = evt.getNewMemberRole().get(i);
						List<Object> paramsRole=new ArrayList<Object>();
						paramsRole.add(UUIDLong.longUUID());
						// MEMBER_ID comes from the MemberRole. Every other role column comes from
						// mr.getRole(), which must be non-null.
						paramsRole.add(mr.getMemberId());
						paramsRole.add(mr.getRole().getId());
						paramsRole.add(mr.getRole().getName());
						paramsRole.add(mr.getRole().getCategory());
						paramsRole.add(mr.getRole().getCode());
						paramsRole.add(mr.getRole().getType());
						paramsRole.add(mr.getRole().getBond());
						paramsRole.add(mr.getRole().getIsBenchmark());
						paramsRole.add(mr.getRole().getOrgAccountId());
						paramsRole.add(mr.getRole().getSortId());
						paramsRole.add(mr.getRole().getEnabled());
						paramsRole.add(mr.getRole().getIsDeleted());
						paramsRole.add(mr.getRole().getStatus());
						paramsRole.add(mr.getRole().getCreateTime());
						paramsRole.add(mr.getRole().getUpdateTime());
						paramsRole.add(mr.getRole().getDescription());
						paramsRole.add(mr.getRole().getExternalType());
						// BATCH sits between EXTERNAL_TYPE and CHANGE_TIME, matching its place in
						// the column list.
						paramsRole.add(batch);
						// Each row calls currentTimestamp itself. Rows of one batch can therefore
						// differ in CHANGE_TIME while sharing BATCH.
						paramsRole.add(DateUtil.currentTimestamp());
						paramsRole.add(AppContext.currentUserId());
						paramsRole.add(AppContext.currentUserLoginName());
						paramsRole.add("UpdateMemberRoleEvent");
						jdbcAgentRole.batch2Add(paramsRole);
					}
					jdbcAgentRole.batch3Execute();
				}
				catch(BusinessException e){
					log.error("ODS,批量人员角色权限记录日志异常！", e);
				}catch(SQLException e){
					log.error("ODS,批量人员角色权限记录日志异常！", e);
				}finally{
					if(jdbcAgentRole != null)
						jdbcAgentRole.close();
				}
		    }  
}
