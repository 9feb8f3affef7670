/*
 * Publishes organization levels at the "orgLevels" path; all endpoints are inherited, with
 * V3xOrgLevel taken from this class's generic superclass.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.organization.bo.V3xOrgLevel;

import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("orgLevels")
@Consumes({"application/json","application/xml"})
@Produces({"application/json"})
public class OrgLevelsResource  extends OrganizationPluralBaseResource<V3xOrgLevel>{

}
