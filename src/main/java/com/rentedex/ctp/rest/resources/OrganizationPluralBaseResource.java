/*
 * Adds list and count GET endpoints keyed by account id, choosing the manager call by the
 * subclass's element type: department, post, level or member. Any other type throws
 * UnsupportedOperationException when a request arrives. Each count endpoint returns the size of
 * the list its matching list endpoint builds.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

public class OrganizationPluralBaseResource<T extends V3xOrgEntity> extends OrganizationBaseResource {
	/**
	 * Passes includeDisabled false, which only the member query receives; department, post and
	 * level lists come from OrgManager calls that take no such flag.
	 */
	@GET
	@Path("{accountId}")
	@Produces({"application/json"})
	@RestInterfaceAnnotation
	public Response getEntities(@PathParam("accountId") long accountId) throws Exception {
		return ok(getAll(accountId, false));
	}

	/**
	 * Uses getAllIncludeDisable, whose post, level and member queries always pass true whatever
	 * the flag.
	 */
	@GET
	@Path("all/{accountId}")
	@Produces({"application/json"})
	@RestInterfaceAnnotation
	public Response getAllEntities(@PathParam("accountId") long accountId) throws Exception {
		return ok(getAllIncludeDisable(accountId, true));
	}

	@GET
	@Path("count/{accountId}")
	@Produces({"application/json"})
	@RestInterfaceAnnotation
	public Response getEntitiesCount(@PathParam("accountId") long accountId) throws Exception {
		return ok(Integer.valueOf(getAll(accountId, false).size()));
	}

	@GET
	@Path("all/count/{accountId}")
	@Produces({"application/json"})
	@RestInterfaceAnnotation
	public Response getAllEntitiesCount(@PathParam("accountId") long accountId) throws Exception {
		return ok(Integer.valueOf(getAllIncludeDisable(accountId, true).size()));
	}

	private List getAll(long accountId, boolean includeDisabled) throws BusinessException {
		Class<T> clazz = getActualClass();
		if (clazz.equals(V3xOrgDepartment.class))
			return getOrgManager().getAllDepartments(accountId);
		if (clazz.equals(V3xOrgPost.class))
			return getOrgManager().getAllPosts(accountId);
		if (clazz.equals(V3xOrgLevel.class))
			return getOrgManager().getAllLevels(accountId);
		if (clazz.equals(V3xOrgMember.class)) {
			return getOrgManagerDirect().getAllMembers(accountId, includeDisabled);
		}
		throw new UnsupportedOperationException("不支持的类型：" + clazz.getCanonicalName());
	}

	private List getAllIncludeDisable(long accountId, boolean includeDisabled)
			throws BusinessException {
		Class<T> clazz = getActualClass();
		FlipInfo flipInfo = getFlipInfo();
		if (clazz.equals(V3xOrgDepartment.class)) {
			List<V3xOrgDepartment> enableList = new ArrayList();
			List<V3xOrgDepartment> unenableList = new ArrayList();
			// Departments are fetched twice, first with the leading flag true and then false,
			// sharing one FlipInfo; the second list is appended to the first, so true-flag results
			// come first.
			enableList = getOrgManagerDirect().getAllDepartments(accountId, true, true, null, null, flipInfo);
			unenableList = getOrgManagerDirect().getAllDepartments(accountId, false, true, null, null, flipInfo);
			enableList.addAll(unenableList);
			return enableList;
		}
		if (clazz.equals(V3xOrgPost.class))
			return getOrgManagerDirect().getAllPosts(accountId, true);
		if (clazz.equals(V3xOrgLevel.class))
			return getOrgManagerDirect().getAllLevels(accountId, true);
		if (clazz.equals(V3xOrgMember.class)) {
			return getOrgManagerDirect().getAllMembers(accountId, true);
		}
		throw new UnsupportedOperationException("不支持的类型：" + clazz.getCanonicalName());
	}
}
