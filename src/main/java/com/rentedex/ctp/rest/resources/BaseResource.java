/*
 * Shared base for JAX-RS resources that builds response envelopes, reads paging and token values
 * from the request and turns entities into JSON text when the client asks for JSON. The runtime
 * injects the UriInfo, Request, servlet request and response, and headers for each request.
 * success and ok first pass their payload through handleFlipinfo, which flattens a FlipInfo into a
 * paging map, then through toJsonIfRequired, which serializes non-String entities only when the
 * Accept header mentions application/json. fail answers HTTP 200 with a JSON message/code map. The
 * paging helpers either push limits into the static Pagination settings or fill a FlipInfo, and
 * setCurrentUser stores a User in AppContext's thread context for later calls.
 */
package com.rentedex.ctp.rest.resources;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.BrowserEnum;
import com.rentedex.ctp.common.i18n.LocaleContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.rest.util.MapperFactory;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.v3x.common.dao.paginate.Pagination;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.logging.Log;

@SuppressWarnings("all")
public class BaseResource {

	private static Log logger = CtpLogFactory.getLog(BaseResource.class);

	private EntityTag tag;

	/**
	 * getToken, setPagination and getFlipInfo read their query parameters from this injected
	 * UriInfo.
	 */
	@Context
	UriInfo uriInfo;

	@Context
	Request request;

	/**
	 * acceptJson reads its Accept header, and getObjectMapper passes it to MapperFactory to pick
	 * the mapper.
	 */
	@Context
	HttpServletRequest req ;

	@Context
	HttpServletResponse resp ;

	@Context
	HttpHeaders headers;

	protected Response success(Object o){
		return success(o,"");
	}

	protected Response success(Object o,String message){
		return success(o,message,0);
	}

	/**
	 * Wraps the payload as {message, code, data}. For example, success(list) gives message "" and
	 * code 0. The map becomes JSON text when the client accepts JSON; otherwise the raw map is
	 * left for the runtime to serialize.
	 */
	protected Response success(Object o,String message,int code){
		Object entity = handleFlipinfo(o);

		// The anonymous HashMap subclass captures entity, message and code, so they must stay
		// effectively final.
		Object result = new HashMap (){{
			put("message",message);
			put("code",code);
			put("data",entity);
		}};
		result = toJsonIfRequired(result);
		return Response.ok(result).build();
	}

	private boolean acceptJson(){
		String accepts = req.getHeader("Accept");
		// This is a substring match, so "application/json, text/plain" counts; a missing header
		// yields false.
		return (accepts != null && accepts.contains("application/json"));
	}

	private Object handleFlipinfo(Object o){
		Object result = o;
		// Only a FlipInfo is replaced by a map of pageSize, pageNo, pages, total and data; any
		// other value, null included, passes through unchanged.
		if(result instanceof FlipInfo){
			FlipInfo fi = (FlipInfo)result;
			result = new HashMap (){{
				put("pageSize",fi.getSize());
				put("pageNo",fi.getPage());
				put("pages",fi.getPages());
				put("total",fi.getTotal());
				put("data",fi.getData());
			}};

		}
		return result;

	}

	/**
	 * Failure is reported in the body's code while the HTTP status stays 200. The map is not
	 * pre-serialized; it is typed as JSON for the runtime to write.
	 */
	protected Response fail(String message,int code){
		return Response.status(200).entity(
			new HashMap(){{
				put("message",message);
				put("code",code);
			}}
		).type(MediaType.APPLICATION_JSON).build();
	}
	protected Response fail(String message){
		return fail(message,1);
	}
	/**
	 * Same entity handling as success, but without the message/code envelope.
	 */
	protected Response ok(Object o){
		Object result = handleFlipinfo(o);
		result = toJsonIfRequired(result);
		return Response.ok(result).build();
	}
	private Object toJsonIfRequired(Object entity) {
		// A String entity is returned as is, so text that is already JSON is not encoded a second
		// time.
		if(acceptJson() && !(entity instanceof String)){
			return toJSON(entity);
		}
		return entity;
	}


	/**
	 * Logs the throwable and returns a 500 with the Throwable itself as the entity.
	 */
	protected Response error(Throwable e){
		logger.error(e.getLocalizedMessage(),e);
		return Response.serverError().entity(e).build();
	}

	protected Response status(int status){
		return Response.status(status).build();
	}
	protected Response status(int status,Object entity){
		return Response.status(status).entity(entity).build();
	}

	protected Response noContent(){
		return Response.noContent().build();
	}
    
	/**
	 * The first value of the "token" header wins. If that is absent, the "token" query parameter
	 * is used, and the result is null when neither is present.
	 */
	protected String  getToken(){
		List<String> requestHeader = headers.getRequestHeader("token");
		String token = null;
		if(requestHeader!=null && requestHeader.size()>0){
			 token = requestHeader.get(0);
		}

		token= (token != null)? token:uriInfo.getQueryParameters().getFirst("token");
		return token;
	}

	protected <T> T copyProperties(Map data,T bean) {
		return (T)ParamUtil.mapToBean(data,bean,false);
	}
	
	/**
	 * UTF-8 is always supported by the JVM, so the catch is practically unreachable. Note that "+"
	 * decodes to a space.
	 */
	protected String decode(String in) throws BusinessException {
		try {
			return URLDecoder.decode(in, "UTF-8");
		}catch(UnsupportedEncodingException e){
			throw new BusinessException(e);
		}
	}

	/**
	 * The property is read through BeanUtils, so an unreadable or unknown property throws
	 * NoSuchMethodException. Only a null value counts as missing here.
	 */
	protected void required(Object o,String fieldName) throws BusinessException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		if(BeanUtilsBean.getInstance().getProperty(o,fieldName)==null){
			throw new BusinessException(fieldName+"为必填字段，必须设置");
		}
	}

	/**
	 * Fields are checked in array order with Strings.isBlank, and the first failing field raises
	 * the error.
	 */
	protected void required(Object o,String[] fieldNames) throws BusinessException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		BeanUtilsBean instance = BeanUtilsBean.getInstance();
		for(int i=0;i<fieldNames.length;i++){
			String fieldName=fieldNames[i];
			if(Strings.isBlank(instance.getProperty(o,fieldName))){
				throw new BusinessException(fieldName+"为必填字段，必须设置");
			}
		}
	}

	/**
	 * When only pageNo is given, the offset uses the default size of 20 while max results stay
	 * unset. For example, pageSize=10 and pageNo=3 give first result 20, and pageNo=0 is clamped
	 * to 1, giving offset 0. A NumberFormatException is swallowed, and any setting already applied
	 * before it stays in place.
	 */
	protected void setPagination () {
        String pageSize = uriInfo.getQueryParameters().getFirst("pageSize");
		String pageNo = uriInfo.getQueryParameters().getFirst("pageNo");
		try {
			int nPageSize = 20;
			if (pageSize != null) {
				Pagination.setNeedCount(true);
				nPageSize = Integer.parseInt(pageSize);
				Pagination.setMaxResults(nPageSize);
			}

			if (pageNo != null) {
				Pagination.setNeedCount(true);
				int nPageNo = Integer.parseInt(pageNo);
				nPageNo = (nPageNo < 1) ? 1 : nPageNo;
				Pagination.setFirstResult((nPageNo - 1) * nPageSize);
			}
		} catch (NumberFormatException e) {

		}
	}
    
	/**
	 * Parameters that are absent or not numeric leave FlipInfo's own defaults untouched. Unlike
	 * setPagination, no clamping is done here.
	 */
	protected FlipInfo getFlipInfo(){
		FlipInfo fi = new FlipInfo();
        String pageSize = uriInfo.getQueryParameters().getFirst("pageSize");
		String pageNo = uriInfo.getQueryParameters().getFirst("pageNo");
		try {
			if(pageSize !=null){
				fi.setSize(Integer.parseInt(pageSize));
			}
			if (pageNo != null) {
				fi.setPage(Integer.parseInt(pageNo));
			}
		}catch (NumberFormatException e) {
		}
		return fi;
	}
	private EntityTag computeEntityTag(URI u) {
		// A null raw query is concatenated as the text "null", so "/a" with no query hashes
		// "/anull".
		return new EntityTag(computeDigest(u.getRawPath() + u.getRawQuery()));
	}

	
	private String computeDigest(String content) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA");
			byte[] digest = md.digest(content.getBytes());
			// The digest is read as a signed number, so the hex text can start with "-" and has no
			// leading zeros.
			BigInteger bi = new BigInteger(digest);

			return bi.toString(16);
		} catch (Exception e) {
		}

		// If the digest cannot be computed, the tag text is empty.
		return "";
	}
	
	protected ObjectMapper getObjectMapper(){
		// MapperFactory chooses the mapper for each request, so output settings can differ by
		// request.
		return  MapperFactory.getInstance().getMapper(req);

	}

	protected String toJSON(Object bean){
		try {
			return getObjectMapper().writeValueAsString(bean);
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(),e);
			// A WebApplicationException built from a cause is mapped by JAX-RS to a 500 response
			// by default.
			throw new WebApplicationException(e);
		}
	}

	protected String toJSON(Object bean,String ... ignoreProperties){
		try {

			// The filter id is the canonical class name plus "_filter". It only takes effect when
			// the bean's class declares a Jackson filter with that id.
			FilterProvider filterProvider = new
					SimpleFilterProvider().addFilter(
					bean.getClass().getCanonicalName()+"_filter",
					SimpleBeanPropertyFilter.serializeAllExcept(ignoreProperties)
					);

			return getObjectMapper()
					.writer(filterProvider)
					.writeValueAsString(bean);
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(),e);
			throw new WebApplicationException(e);
		}
	}

	/**
	 * A null id gives a placeholder "rest-api" user with ids of -1. Otherwise identity and account
	 * are copied from the org member, with agent "pc" and browser IE. The locale is the first
	 * entry of LocaleContext.getAllLocales(), which must not be empty.
	 */
	protected void setCurrentUser(Long memberid) throws BusinessException {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		User user = new User();
		if (memberid != null) {
			V3xOrgMember sender = orgManager.getMemberById(memberid);
			user.setId(sender.getId());
			user.setUserAgentFrom("pc");
			user.setLoginName(sender.getLoginName());
			user.setName(sender.getName());
			user.setAccountId(sender.getOrgAccountId());
			user.setBrowser(BrowserEnum.IE);
			user.setLoginAccount(sender.getOrgAccountId());
			user.setLocale(LocaleContext.getAllLocales().get(0));
		} else {
			user.setId(-1L);
			user.setLoginAccount(-1L);
			user.setAccountId(-1L);
			user.setName("rest-api");
			user.setLocale(LocaleContext.getAllLocales().get(0));
		}
		AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
	}

	/**
	 * A missing or empty sortId in the data clears the bean's sortId; otherwise the bean is left
	 * as copied. The bean is returned cast to the caller's type.
	 */
	protected <T> T judgeSortId(Map data,V3xOrgEntity bean) {
		if(data.get("sortId")==null || "".equals(data.get("sortId"))){
			bean.setSortId(null);
		}
		return (T)bean;
	}
}
