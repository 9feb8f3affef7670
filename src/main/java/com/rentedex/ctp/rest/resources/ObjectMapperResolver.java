/*
 * Gives Jersey's JSON provider an ObjectMapper chosen per request by MapperFactory, so
 * serialization settings can depend on the incoming request.
 */
package com.rentedex.ctp.rest.resources;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentedex.ctp.rest.util.MapperFactory;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

@Provider
@Produces(MediaType.APPLICATION_JSON)
public class ObjectMapperResolver implements ContextResolver<ObjectMapper> {
	@Context
	HttpServletRequest req;

    /**
     * Called by Jersey for each type needing a mapper; the injected request is passed to the
     * factory's choice.
     */
    @Override
    public ObjectMapper getContext(Class<?> type) {
        return MapperFactory.getInstance().getMapper(req);
    }    
}
