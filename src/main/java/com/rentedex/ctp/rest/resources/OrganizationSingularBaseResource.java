/*
 * Adds single-entity GET endpoints: by numeric id, returning the entity of the subclass's element
 * type serialized through ok, and by code, returning the list of entities whose code matches
 * exactly.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

public class OrganizationSingularBaseResource<T extends V3xOrgEntity> extends OrganizationBaseResource
{
  @GET
  @Path("{id}")
  @Produces({"application/json"})
  @RestInterfaceAnnotation
  public Response get(@PathParam("id") long id)
    throws Exception
  {
	  return ok(getOrgManager().getEntityById(getActualClass(), Long.valueOf(id)));
  }



  @Path("code/{code}")
  @GET
  @Produces({"application/json"})
  @RestInterfaceAnnotation
  public Response getEntityByCode(@PathParam("code") String code)
    throws Exception
  {
    return getEntityByCode(getActualClass(), code);
  }
}
