/*
 * Manages job levels under orgLevel: delete by id or code, create, update from a matched body, and
 * enable or disable by id or code. Both deletes go through del, which answers ok(null) without
 * calling the manager when the level is missing. Every write goes through getOrgManagerDirect.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * 职务级别资源
 * 
 */
@Path("orgLevel")
@Consumes({ "application/json", "application/xml" })
@Produces({ "application/json" })
public class OrgLevelResource extends OrganizationSingularBaseResource<V3xOrgLevel> {


    /**
     *  根据id删除 OrgLevel
     * 
     * @param id
     */
    @DELETE
    @Path("{id}")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response deleteOrgLevel(@PathParam("id") Long id) throws Exception {
        // An unknown id yields null here, which del turns into an empty ok response.
        V3xOrgLevel member = getOrgManager().getLevelById(id);
        return del(member);
    }
    
    /**
     *  根据code删除 OrgLevel
     * 
     * @param code
     */
    @DELETE
    @Path("code/{code}")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response deleteOrgLevelByCode(@PathParam("code") String code) throws Exception {
       V3xOrgEntity v3xOrgEntity = getAllEntityByCode(V3xOrgLevel.class,code);
       // Casting a null lookup result is allowed and leads to the same empty response in del.
       V3xOrgLevel level= (V3xOrgLevel) v3xOrgEntity;
       return del(level);
    }
    
    private Response del(V3xOrgLevel orgLevel) throws BusinessException {
        if(orgLevel==null){
            return ok(null);
        }
        return ok(getOrgManagerDirect().deleteLevel(orgLevel));
    }

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response addOrgLevel(Map data) throws Exception {
        V3xOrgLevel level = new V3xOrgLevel();
        // An id is assigned before copying, so the level has one even when data carries none.
        level.setIdIfNew();
        copyProperties(data, level);
        // levelId falls back to 1 when the body gives none.
        if(level.getLevelId()==null){
            level.setLevelId(1);
        }

        // name and orgAccountId are checked only after copying, so both must come from data.
        required(level,new String[]{"name","orgAccountId"});
        return ok(getOrgManagerDirect().addLevel(level));
    }

    @PUT
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response updateOrgLevel(Map data) throws Exception {
	V3xOrgEntity entity = matchEntity(data);
	// Runs before copyProperties, so whatever removeMatchId strips from data is not copied onto
	// the matched level; when nothing matches, an empty ok response is returned.
	removeMatchId(data);
	if(entity!=null){
	    V3xOrgLevel level = (V3xOrgLevel)entity;
	    level = super.copyProperties(data, level);

	    required(level,new String[]{"id"});
	    return ok(getOrgManagerDirect().updateLevel(level));
	}
       return ok(null);
    }
    
    
    @PUT
    @Path("{id}/enabled/{enabled}")
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response enabledOrgLevel(@PathParam("id") Long id,
	    @PathParam("enabled") Boolean enabled) throws Exception {
	// Only the enabled flag changes; the rest of the stored level is written back as loaded.
	V3xOrgLevel level = getOrgManager().getLevelById(id);
	if(level==null){
	    return ok(null);
	}
	level.setEnabled(enabled);
	return ok(getOrgManagerDirect().updateLevel(level));
    }
    
    /**
     * 根据code启用或停用职务级别
     * 
     * @param code
     * @param enabled
     */
    @PUT
    @Path("code/{code}/enabled/{enabled}")
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response enabledOrgLevelByCode(@PathParam("code") String code,@PathParam("enabled") Boolean enabled) throws Exception {
		V3xOrgEntity v3xOrgEntity = getAllEntityByCode(V3xOrgLevel.class,code);
		if (v3xOrgEntity == null) {
		    return null;
		}
		// The flag is set on the entity before the cast, and the update then saves it.
		v3xOrgEntity.setEnabled(enabled);
		V3xOrgLevel level = (V3xOrgLevel) v3xOrgEntity;
		return ok(getOrgManagerDirect().updateLevel(level));
    }

    public OrgLevelResource() {
        super();
    }

}
