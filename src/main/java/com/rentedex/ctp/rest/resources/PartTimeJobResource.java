/*
 * Serves REST endpoints over concurrent (part-time) posts: paged listing, foreign and inside
 * listings filtered by a JSON condition, viewing, creating, updating and deleting a single post,
 * plus a member's concurrent posts. Each endpoint fetches the manager through
 * getConcurrentPostManager, which looks it up from AppContext on every call. The foreign and
 * inside listings first put a synthetic User for the given account into the thread context, and
 * the write endpoints call setCurrentUser with null, before the manager runs. A BusinessException
 * is logged and returned as a fixed failure message through ok. Any other exception propagates out
 * of the method.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.manager.ConcurrentPostManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("orgPartTimeJob")
@Consumes({"application/json"})
@Produces({"application/json"})
public class PartTimeJobResource extends OrganizationBaseResource {
    private static final Log log = LogFactory.getLog(PartTimeJobResource.class);
    // Reassigned by every call to getConcurrentPostManager, so read it through that getter rather
    // than directly.
    private ConcurrentPostManager concurrentPostManager;


    // Does a fresh AppContext bean lookup on each call instead of caching, so the field always
    // holds the latest "conPostManager" bean.
    public ConcurrentPostManager getConcurrentPostManager() {
        concurrentPostManager = (ConcurrentPostManager) AppContext.getBean("conPostManager");
        return concurrentPostManager;
    }


    @GET
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @Path("/list")
    @RestInterfaceAnnotation
    public Response getConcurrentPostList(@QueryParam("pageNo") String pageNo, @QueryParam("pageSize") String pageSize) {
        // Replaced by the manager's result on success; on BusinessException the method returns
        // before this value is used.
        FlipInfo info = new FlipInfo();
        Map params = new HashMap();
        try {
            // Paging comes from the inherited getFlipInfo, and params stays an empty map, so no
            // filter reaches list4Manager.
            info = this.getConcurrentPostManager().list4Manager(this.getFlipInfo(), params);
        } catch (BusinessException e) {
            log.error("操作失败~~！" + e.getMessage());
            return this.ok("操作失败~~！");
        }
        return this.ok(info);
    }

    @GET
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @Path("/foreignlist")
    @RestInterfaceAnnotation
    public Response getConcurrentForeignList(@QueryParam("condition") String condition, @QueryParam("accountid") String accountid) {
        FlipInfo info = new FlipInfo();
        Map params = new HashMap();
        // Wraps the raw query value into a JSON object literal, e.g. condition "\"name\":\"a\""
        // becomes "{\"name\":\"a\"}", so clients send object members without braces.
        condition = "{" + condition + "}";
        try {
            Long accid = this.castToLong(accountid);
            User user = new User();
            user.setName("api-rest");
            user.setAccountId(accid);
            user.setLoginAccount(accid);
            // The user must be in the thread context before list4out runs; it carries the
            // requested account id both as account and login account under the name "api-rest".
            AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
            // A malformed condition makes fromObject throw a runtime exception, which this catch
            // block does not handle.
            JSONObject obj = JSONObject.fromObject(condition);
            params = obj;
            info = this.getConcurrentPostManager().list4out(this.getFlipInfo(), params);
        } catch (BusinessException e) {
            log.error("操作失败~~！" + e.getMessage());
            return this.ok("操作失败~~！");
        }
        return this.ok(info);
    }

    @GET
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @Path("/insidelist")
    @RestInterfaceAnnotation
    public Response getConcurrentInsideList(@QueryParam("condition") String condition, @QueryParam("accountid") String accountid) {
        FlipInfo info = new FlipInfo();
        Map params = new HashMap();
        // Same braces wrapping and thread-context setup as the foreign listing; the only
        // difference is that list4in is called instead of list4out.
        condition = "{" + condition + "}";
        try {
            Long accid = this.castToLong(accountid);
            User user = new User();
            user.setName("api-rest");
            user.setAccountId(accid);
            user.setLoginAccount(accid);
            AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
            JSONObject obj = JSONObject.fromObject(condition);
            params = obj;
            info = this.getConcurrentPostManager().list4in(this.getFlipInfo(), params);
        } catch (BusinessException e) {
            log.error("操作失败~~！" + e.getMessage());
            return this.ok("操作失败~~！");
        }
        return this.ok(info);
    }


    @GET
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @Path("{id}")
    @RestInterfaceAnnotation
    public Response getConcurrentPostById(@PathParam("id") String id) {
        HashMap info = new HashMap();
        try {
            // The manager's viewOne receives the id already converted by the inherited castToLong.
            Long relId = this.castToLong(id);
            info = this.getConcurrentPostManager().viewOne(relId);
        } catch (BusinessException e) {
            log.error("操作失败~~！" + e.getMessage());
            return this.ok("操作失败~~！");
        }
        return this.ok(info);
    }

    @POST
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @RestInterfaceAnnotation
    public Response addConcurrentPost(Map account) {
        try {
            // Each write endpoint here calls setCurrentUser with null before the manager call, and
            // that call sits inside the try so its BusinessException is reported the same way.
            this.setCurrentUser((Long) null);
            this.getConcurrentPostManager().createOne(account);
        } catch (BusinessException e) {
            log.error("操作失败~~！" + e.getMessage());
            return this.ok("操作失败~~！");
        }
        return this.ok("Success");
    }

    @DELETE
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @Path("/delete/{id}")
    @RestInterfaceAnnotation
    public Response deleteConcurrentPostById(@PathParam("id") String id) {
        try {
            this.setCurrentUser((Long) null);
            Long relId = this.castToLong(id);
            // delConPosts takes an array, so the single path id is wrapped as a one-element array.
            Long[] numId = new Long[]{relId};
            this.getConcurrentPostManager().delConPosts(numId);
        } catch (BusinessException e) {
            log.error("操作失败~~！" + e.getMessage());
            return this.ok("操作失败~~！");
        }
        return this.ok("Success");
    }

    @PUT
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @RestInterfaceAnnotation
    public Response updateoncurrentPost(Map data) {
        try {
            // The request body map is passed to updateOne unchanged; the manager decides which
            // entry identifies the post.
            this.setCurrentUser((Long) null);
            this.getConcurrentPostManager().updateOne(data);
        } catch (BusinessException e) {
            log.error("操作失败~~！" + e.getMessage());
            return this.ok("操作失败~~！");
        }
        return this.ok("Success");
    }


    @GET
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @Path("partTimeJob/{memberId}")
    @RestInterfaceAnnotation
    public Response getMenuByLoginName(@PathParam("memberId") String memberId) throws BusinessException {
        Map<String, Object> map = new HashMap<>();
        List<MemberPost> res = new ArrayList<>();
        try {
            // Long.valueOf throws NumberFormatException for a non-numeric memberId; that is not a
            // BusinessException and leaves the method. Unlike the other endpoints this one reads
            // from getOrgManager.
            res = getOrgManager().getMemberConcurrentPosts(Long.valueOf(memberId));
            // Keys are written literally, "code:" and "data:" with a trailing colon and "message"
            // without, so clients must match them exactly; "0" marks success.
            map.put("code:", "0");
            map.put("data:", res);
            map.put("message", "success");
        } catch (BusinessException e) {
            log.error("获取信息异常",e);
            // On failure only "code:" "1" and the message are set, with no "data:" entry, and the
            // response still goes through ok.
            map.put("code:", "1");
            map.put("message", "获取信息异常");
        }
        return this.ok(map);
    }

}
