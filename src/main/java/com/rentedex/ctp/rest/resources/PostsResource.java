/*
 * Publishes V3xOrgPost through the generic plural organization resource under "orgPosts", adding
 * no members.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.organization.bo.V3xOrgPost;

import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("orgPosts")
@Consumes({"application/json", "application/xml"})
@Produces({"application/json"})
public class PostsResource extends OrganizationPluralBaseResource<V3xOrgPost> {}
