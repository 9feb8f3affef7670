/*
 * Exposes single-post REST endpoints for V3xOrgPost on top of the generic singular organization
 * resource. Adds, updates, enables or disables, and deletes posts, addressed by id or by code. Add
 * and update requests are built by getAddPost and getUpdatePost, and the batch variants merge each
 * manager message into one OrganizationMessage via MemberUtil.mergeMessage. Lookups use
 * getOrgManager, while writes go through getOrgManagerDirect. When no post is found, the endpoints
 * return ok(null) instead of calling the manager.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.rest.util.MemberUtil;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("orgPost")
@Consumes({"application/json", "application/xml"})
@Produces({"application/json"})
public class PostResource extends OrganizationSingularBaseResource<V3xOrgPost> {

    @POST
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @RestInterfaceAnnotation
    public Response addPost(Map data) throws Exception {
        V3xOrgPost post = getAddPost(data);
        return ok(getOrgManagerDirect().addPost(post));
    }

    @POST
    @Path("addPosts")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @RestInterfaceAnnotation
    public Response addPosts(List<Map> datas) throws Exception {
        OrganizationMessage result = new OrganizationMessage();
        // Entries are handled one by one with no catch, so an exception from one entry ends the
        // loop and the later entries are not processed.
        for (Map data : datas) {
            V3xOrgPost post = getAddPost(data);
            MemberUtil.mergeMessage(result, getOrgManagerDirect().addPost(post));
        }
        return ok(result);
    }

    private V3xOrgPost getAddPost(Map data) throws Exception {
        V3xOrgPost post = new V3xOrgPost();
        // The id is set before copyProperties, so the fields from the request are applied to a
        // post that already has an id.
        post.setIdIfNew();
        copyProperties(data, post);
        judgeSortId(data, post);
        // Throws unless both name and orgAccountId are present after copying and sort-id handling.
        required(post, new String[] { "name", "orgAccountId" });
        // Missing or -1 type ids default to 1, e.g. typeId -1 becomes 1, while typeId 3 is kept.
        if ((post.getTypeId() == null) || (post.getTypeId().longValue() == -1L)) {
            post.setTypeId(Long.valueOf(1L));
        }
        return post;
    }



    @PUT
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @RestInterfaceAnnotation
    public Response updatePost(Map data) throws Exception {
        V3xOrgPost post = getUpdatePost(data);
        if (post == null) {
            return ok(null);
        }
        return ok(getOrgManagerDirect().updatePost(post));
    }

    @POST
    @Path("updatePosts")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @RestInterfaceAnnotation
    public Response updatePosts(List<Map> datas) throws Exception {
        OrganizationMessage result = new OrganizationMessage();
        for (Map data : datas) {
            V3xOrgPost post = getUpdatePost(data);
            // Entries that match no existing post are skipped, so the merged result covers only
            // matched posts.
            if (post == null)
                continue;
            MemberUtil.mergeMessage(result, getOrgManagerDirect().updatePost(post));
        }
        return ok(result);
    }

    private V3xOrgPost getUpdatePost(Map data) throws Exception {
        V3xOrgEntity entity = matchEntity(data);
        // Runs before the null check, so data is altered even when no entity matched.
        removeMatchId(data);
        if (entity != null) {
            V3xOrgPost post = (V3xOrgPost)entity;
            // Request values are copied onto the matched entity, so fields absent from data keep
            // their stored values.
            post = copyProperties(data, post);
            required(post, new String[] { "id" });
            return post;
        }
        return null;
    }


    @PUT
    @Path("{id}/enabled/{enabled}")
    @Produces({"application/json"})
    @RestInterfaceAnnotation
    public Response enablePost(@PathParam("id") Long id, @PathParam("enabled") Boolean enabled) throws Exception {
        // Only the enabled flag changes; the rest of the post is sent back to updatePost as read.
        V3xOrgPost post = getOrgManager().getPostById(id);
        if (post == null) {
            return ok(null);
        }
        post.setEnabled(enabled);
        required(post, new String[] { "id" });
        return ok(getOrgManagerDirect().updatePost(post));
    }

    @PUT
    @Path("code/{code}/enabled/{enabled}")
    @Produces({"application/json"})
    @RestInterfaceAnnotation
    public Response enablePostByCode(@PathParam("code") String code, @PathParam("enabled") Boolean enabled) throws Exception {
        V3xOrgEntity v3xOrgEntity = getAllEntityByCode(V3xOrgPost.class, code);
        // Casting null yields null, so the cast ahead of the null check cannot fail on a missing
        // code.
        V3xOrgPost post = (V3xOrgPost)v3xOrgEntity;
        if (v3xOrgEntity == null) {
            return ok(null);
        }
        post.setEnabled(enabled);
        // The code-based variant requires code rather than id before the update.
        required(post, new String[] { "code" });
        return ok(getOrgManagerDirect().updatePost(post));
    }


    @DELETE
    @Path("{id}")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @RestInterfaceAnnotation
    public Response deletePost(@PathParam("id") Long id) throws Exception {
        V3xOrgPost post = getOrgManager().getPostById(id);
        return del(post);
    }

    @DELETE
    @Path("code/{code}")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @RestInterfaceAnnotation
    public Response deletePostByCode(@PathParam("code") String code) throws Exception {
        V3xOrgEntity v3xOrgEntity = getAllEntityByCode(V3xOrgPost.class, code);
        V3xOrgPost post = (V3xOrgPost)v3xOrgEntity;
        return del(post);
    }

    // Shared by both delete endpoints; a missing post returns ok(null) without calling deletePost.
    private Response del(V3xOrgPost post) throws BusinessException {
        if (post == null) {
            return ok(null);
        }
        return ok(getOrgManagerDirect().deletePost(post));
    }

}
