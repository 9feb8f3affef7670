/*
 * Variant base whose ok methods skip the Accept-based JSON step and always return an envelope
 * {code, data, message, time}. Here code repeats the HTTP status, which defaults to 200, and time
 * is the moment the response is built.
 */
package com.rentedex.ctp.rest.resources;

import java.util.Date;
import java.util.HashMap;

import javax.ws.rs.core.Response;

@SuppressWarnings("unused")
public class CmpBaseResource extends BaseResource {

    @Override
    protected Response ok(Object entity){
        return ok("",entity);
    }

    protected Response ok(String message,Object entity) {
        return ok(200,message,entity);
    }

    protected Response ok(int status ,String message) {
        return ok(status,message,null);
    }
    protected Response ok (int status,String message,Object entity){
        return Response.status(status)
                        .entity(new HashMap<String,Object>(){{
                            put("code",status);
                            put("data",entity);
                            put("message",message);
                            put("time",new Date());
                        }}).build();
    }
}
