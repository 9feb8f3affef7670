/*
 * Lets the JAX-RS runtime get its Jackson ObjectMapper for JSON from MapperFactory for the
 * injected servlet request, the same call BaseResource.getObjectMapper makes, so both
 * serialization paths use the same mapper choice.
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
@Produces({MediaType.APPLICATION_JSON})
public class JacksonMapperProvider  implements ContextResolver<ObjectMapper> {

	@Context
	HttpServletRequest request;

	@Override
	public ObjectMapper getContext(Class<?> aClass) {
		return MapperFactory.getInstance().getMapper(request);
	}

}
