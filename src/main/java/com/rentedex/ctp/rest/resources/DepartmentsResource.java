/*
 * Serves department lookups under orgDepartments: children by parent id or code, parents by id,
 * concurrent-post members by code, and role holders by code. The code-based endpoints first
 * resolve the department through getAllEntityByCode and answer ok(null) when no entity matches.
 * List results are fetched whole from the org manager and then sliced in memory by
 * DBAgent.memoryPaging with the request's getFlipInfo, so paging never reaches the data query.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

/**
 * 部门资源
 * 
 */
@Path("orgDepartments")
@Consumes({ "application/json", "application/xml" })
@Produces({ "application/json" })
public class DepartmentsResource extends OrganizationPluralBaseResource<V3xOrgDepartment> {

    /**
     * 获取子部门
     * 
     * @param parentId
     */
    @GET
    @Path("/children/{parentId}")
    @RestInterfaceAnnotation
    public Response getChildAccount(@PathParam("parentId") long parentId, @DefaultValue("true") @QueryParam("firtLayer") boolean firtLayer) throws BusinessException {
        // firtLayer defaults to true through DefaultValue, so only direct children come back
        // unless the caller passes false; the whole list is loaded before it is paged.
        List list = getOrgManager().getChildDepartments(Long.valueOf(parentId), firtLayer);
        return ok(DBAgent.memoryPaging(list, getFlipInfo()));
    }

    /**
     * 根据父部门code，获取子部门列表
     * 
     * @param code
     */
    @GET
    @Path("children/code/{parentCode}")
    @RestInterfaceAnnotation
    public Response getChildAccountByCode(@PathParam("parentCode") String code, @DefaultValue("true") @QueryParam("firtLayer") boolean firLayer) throws BusinessException {
        // The lookup is by code only, scoped to the department class; an unknown code yields an
        // empty ok response rather than an error.
        V3xOrgEntity v3xOrgEntity = getAllEntityByCode(V3xOrgDepartment.class,code);
        if(v3xOrgEntity==null){
        	return ok(null);
        }
        V3xOrgDepartment department = (V3xOrgDepartment) v3xOrgEntity;
        Long id = department.getId();
		List list = getOrgManager().getChildDepartments(id, firLayer);
        return ok(DBAgent.memoryPaging(list, getFlipInfo()));
    }

    /**
     * 根据子部门id，获取父部门
     * 
     * @param departmentId
     */
    @GET
    @Path("/parent/{departmentId}")
    @RestInterfaceAnnotation
    public Response getParentDepartment(@PathParam("departmentId") long departmentId, @QueryParam("firtLayer") boolean firtLayer) throws BusinessException {

        // firtLayer has no DefaultValue here, so when it is omitted the primitive is false and the
        // full ancestor list is returned, paged; true returns just the immediate parent object,
        // unpaged.
        if (firtLayer) {
            return ok(getOrgManager().getParentDepartment(departmentId));
        }

        List list = getOrgManager().getAllParentDepartments(departmentId);
        return ok(DBAgent.memoryPaging(list, getFlipInfo()));
    }
    


    /**
     * 根据部门code获取该部门的兼职人员
     */
    @GET
    @Path("concurrentpost/code/{code}")
    @RestInterfaceAnnotation
    public Response getConcurrentPostByDepartmentCode(@PathParam("code") String code) throws Exception {
    	V3xOrgEntity v3xOrgEntity = getAllEntityByCode(V3xOrgDepartment.class,code);
        if(v3xOrgEntity==null){
        	return ok(null);
        }
        V3xOrgDepartment department=(V3xOrgDepartment) v3xOrgEntity;
        List<MemberPost> members = getOrgManager().getAllConcurrentPostBydepartment(department.getId());
        List<V3xOrgMember> list = new ArrayList<V3xOrgMember>();
        // One member is added per MemberPost record, so a person holding two concurrent posts in
        // this department appears twice; each entry costs a separate getMemberById call.
        for(MemberPost s:members){
        	list.add(getOrgManager().getMemberById(s.getMemberId()));
        }
        return ok(DBAgent.memoryPaging(list, getFlipInfo()));
    }
	/**
	 * 根据部门code获取部门各角色的人员
	 */
    @GET
    @Path("visor/code/{code}")
    @RestInterfaceAnnotation
    public Response getDepartmentVisorByCode(@PathParam("code") String code) throws Exception {
    	V3xOrgEntity entity = getAllEntityByCode(V3xOrgDepartment.class,code);
    	Map map = new HashMap();
        if(entity == null){
        	return ok(null);
        }
        // Roles come from the department's owning account, and each role's holders are then
        // narrowed to this department by passing the department id.
        List<V3xOrgRole> roles = getOrgManager().getAllDepRoles(entity.getOrgAccountId());
	       for(int i=0;i<roles.size();i++){
	    	   V3xOrgRole role=roles.get(i);
    	       List memberlist=getOrgManager().getMembersByRole(entity.getId(), (roles.get(i).getId()));
    	       // Keys are role names in a HashMap, so two roles sharing a name keep only the last
    	       // one's member string; the finished map is serialized to JSON.
    	       map.put(role.getName(), OrgHelper.getSelectPeopleStr(memberlist));
	       }
	       JSONObject jsonObject = JSONObject.fromObject(map);
      return ok(jsonObject);
    }

	public DepartmentsResource() {
        super();
    }
}
