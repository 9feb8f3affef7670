/*
 * Generates a JavaScript client SDK from the WADL description of the deployed REST application and
 * serves it as text/javascript. A GET first checks a server-start-based ETag and answers 304 when
 * the client copy matches. Otherwise it reads an optional "from" query parameter and looks it up
 * in a per-instance cache. On a cache miss, a fresh StubBuilder walks the first WADL resources
 * tree. It collects one JavaScript function per HTTP method, grouped by top-level path segment.
 * The builder then merges them into the "jssdk" template, or, if that fails, concatenates a
 * RentedexApi object by hand.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.web.util.WebUtil;
import com.rentedex.ctp.util.TemplateUtil;
import com.sun.research.ws.wadl.Method;
import com.sun.research.ws.wadl.Representation;
import com.sun.research.ws.wadl.Resource;
import com.sun.research.ws.wadl.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.glassfish.jersey.server.wadl.WadlApplicationContext;
import org.glassfish.jersey.server.wadl.internal.ApplicationDescription;

@Path("/jssdk")
public class JavaScriptStubResource extends BaseResource {
	private static final Log LOG = CtpLogFactory.getLog(JavaScriptStubResource.class); 

	/**
	 * Injected by Jersey; it supplies the WADL application description that every stub is
	 * generated from.
	 */
	@Context
	private WadlApplicationContext wadlContext;
	
	@Context
	private HttpServletResponse resp;
	
	@Context
	private HttpServletRequest req;
	
    /**
     * Captures the name inside each {name} path template, e.g. "{id}" yields "id", so path
     * parameters can become function arguments.
     */
    private Pattern regexPathParam = Pattern.compile("\\{(\\w*)\\}", Pattern.MULTILINE);    
    private String jssdk = null;
    private String jssdkCmp = null;
    /**
     * Keyed by the normalized "from" value; a hit skips WADL generation entirely.
     */
    private Map<String,String> cache = new ConcurrentHashMap<String,String>();    

	@GET
	@Produces("text/javascript")
	public Response getStub(@Context UriInfo uriInfo) {
	    // Depends only on server start time, so a client's copy stays valid until the server
	    // restarts.
	    String etag =  "W"  + SystemEnvironment.getServerStartTime();

        try {
            // A true result means the request's tag matched, so a bodiless 304 is returned before
            // any script work.
            if (WebUtil.checkEtag(req, resp, etag)) { return Response.status(Response.Status.NOT_MODIFIED).build();}
        } catch (IOException e) {
        }
	    
        String from = req.getParameter("from");
        // A missing parameter becomes "" so it can serve as a cache key and be compared with
        // equals without a null check.
        from = from == null ? "" : from;
        WebUtil.writeETag(req, resp, etag, 600L);
		String script = "";
		if(cache.containsKey(from)){
		    script = cache.get(from);
		}else{
	        // The second argument asks Jersey for the detailed WADL, which also includes resources
	        // that are normally hidden.
	        ApplicationDescription ad = wadlContext.getApplication(uriInfo, true);
	        List<Resources> resources = ad.getApplication().getResources();
	        // Only the first Resources element is used, and a new StubBuilder is created so its
	        // tree starts empty for each build.
	        script = new StubBuilder(resources.get(0)).build(from);
		}
		
		CacheControl cacheControl = new CacheControl();
		// 4 * 60 * 60 = 14400 seconds; Expires below is now + 14,400,000 ms, so both headers agree
		// on four hours and the product still fits in an int.
		int timeout = 4 * 60 * 60;
		cacheControl.setMaxAge(timeout);
		return Response.ok(script)
				.cacheControl(cacheControl)
				.expires(new Date(System.currentTimeMillis() + timeout * 1000))
				.build();
	}
	
	/*
	 * rest接口解析
	 * */
	class StubBuilder {
		/**
		 * Maps a top-level path segment (slashes removed) to method id → JavaScript function
		 * source. Resources sharing a top segment merge into one inner map, and a repeated method
		 * id overwrites the earlier entry.
		 */
		private Map<String,Map<String,String>> tree = new HashMap<String,Map<String,String>>();
		private final Resources resources;

		public StubBuilder(Resources resources) {
			this.resources = resources;
		}

		/**
		 * Recursive walk. parent holds the path segments of the enclosing resources, so every
		 * generated URL is the full path from the top resource down to this one.
		 */
		private void scan(Resource resource, List<String> parent, String from) {
		    // The "mplus" and "wechat" clients get calls through cmp.extend instead of jQuery's
		    // $.extend.
		    boolean is4Cmp = "mplus".equals(from) || "wechat".equals(from); 
			String currentPath = resource.getPath();
			List<String> p = new ArrayList<String>(parent);
			p.add(currentPath);
			// The first segment names the group, e.g. p = ["/member", "{id}"] gives key "member".
			String key = p.get(0).replaceAll("/", "");
			List<Object> methodOrResource = resource.getMethodOrResource();
			Map<String,String> methods = tree.get(key);
			// An existing group is reused so nested resources add their methods to the same inner
			// map as their top-level ancestor.
			if(methods==null){
			    methods = new HashMap<String,String>();
			}
			tree.put(key, methods);
			List<String> matchList = new ArrayList<String>();
            try {
                Matcher regexMatcher = regexPathParam.matcher(currentPath);
                while (regexMatcher.find()) {
                    matchList.add(regexMatcher.group(1));
                }                       
            } catch (PatternSyntaxException ex) {                        
            }
            
            // Example: segments "/member" and "/{id}" join to "/member//{id}", and the doubled
            // slash collapses to "/member/{id}".
            String url = StringUtils.join(p,"/").replaceAll("//", "/");
            
            StringBuilder params = new StringBuilder();
            // Each path parameter becomes a leading function argument, and its template is spliced
            // out of the JS string. For example, "/member/{id}" becomes "/member/'+id+'" with
            // params "id,".
            if(matchList.size()>0){
            	Iterator<String> iter = matchList.iterator();
            	while(iter.hasNext()){
            		String s = iter.next();
            		params.append(s).append(",");
            		url = url.replace("{"+s+"}", "'+"+s+"+'");
            	}
            }
			

			for (Object o1 : methodOrResource) {
				if(o1 instanceof Method){
					Method method = (Method)o1;
					String methodName = method.getName();
					String methodId = method.getId();
					
					StringBuilder options = new StringBuilder("{");
			
					List<com.sun.research.ws.wadl.Response> responses = method.getResponse();
					// Methods that declare no response are left out of the SDK.
					if(responses.size()==0){
					    continue;
					}
					// Only the first response is inspected. If any representation is JSON, no
					// Accept option is emitted. Otherwise Accept is the last non-JSON type seen,
					// e.g. [application/xml] gives 'Accept' : 'application/xml'. With no
					// representations, the default application/json is emitted explicitly.
					List<Representation> representations = responses.get(0).getRepresentation();
					String mediaType = "application/json";
					boolean hasJson = false;
					for(Representation representation:representations){
						String mt = representation.getMediaType();
						if("application/json".equals(mt)){
							hasJson = true;
							break;
						}
						mediaType = mt;
					}
					if(!hasJson){
						options.append("'Accept' : '").append(mediaType).append("'");
					}
					
					options.append("}");

					StringBuilder script = new StringBuilder();
					
					// GET functions take (pathParams..., _params, options). All other verbs also
					// take a _body before options.
					script.append(" function(").append(params).append("_params");
					if(!"GET".equals(methodName)){
						script.append(",_body");
					}
					script.append(",options");
				
					// "delete" is a reserved word in JavaScript, so the DELETE helper is named
					// del.
					String func = methodName.toLowerCase();
					if("delete".equals(func)){
						func = "del";
					}
					script.append(")").append("{").append("return RentedexApi.Rest.").append(func).append("('").append(url).append("',").append("_params");
					if(!"GET".equals(methodName)){
					   script.append(",_body");
					}else{
					   script.append(",''");
					}
					

					// Traced for a GET with path param id and a JSON response: "
					// function(id,_params,options){return
					// RentedexApi.Rest.get('/member/'+id+'',_params,'',$.extend({},options))}".
					script.append(",").append(is4Cmp ? "cmp" : "$").append(".extend("+options+",options)");
					script.append(")").append("}");
					methods.put(methodId, script.toString());
					
					
					
				}else if(o1 instanceof Resource){
					// Passes p, not parent, so the child's URL includes this resource's segment.
					scan((Resource)o1,p,from);
				}
			}
		}
		
        public String build() {
            return build("");
        }
		/**
		 * Builds the whole tree first, then renders it; the template receives the raw tree and the
		 * escaped "from" value.
		 */
		public String build(String from) {
		    Map context = new HashMap();
			List<Resource> all = this.resources.getResource();
			for (Resource resource : all) {
			    scan(resource, new ArrayList<String>(), from);
			}
			
			context.put("tree", tree);
		    // Escaped because the template places this request-supplied value into JavaScript
		    // source.
		    context.put("from",StringEscapeUtils.escapeJavaScript(from));
			try {
                // A BusinessException from the template is logged, and the hand-built script below
                // is returned instead.
                return TemplateUtil.merge("jssdk", context);
            } catch (BusinessException e) {
                LOG.error(e.getLocalizedMessage(),e);
            }
			
            StringBuilder script = new StringBuilder();  
		
			script.append("var RentedexApi = {\n");
			Set<String>  keys = tree.keySet();
			for(String key : keys){
				// Groups containing "{" after their first character, and the WADL document entry
				// itself, are left out of the generated object.
				if(key.indexOf("{")>0||"application.wadl".equals(key)){
					continue;
				}
                // The segment is capitalised as the property name, e.g. "member" becomes
                // RentedexApi.Member.
                script.append(StringUtils.capitalise(key)).append(" : {");
				Map<String,String> map = tree.get(key);
				Set<String> methodIds = map.keySet();
				for(String k : methodIds){
					if(k.indexOf("{")>0){
						continue;
					}
                    script.append(k).append(" : ").append(map.get(k)).append(",\n  ");
			    }
				script.append("},\n");
			}
			script.append("}\n");
	
			// In this fallback only "mplus" switches to cmp.token and cmp.ajax; every other value
			// uses localStorage and jQuery.
			boolean is4Cmp = "mplus".equals(from);

			// Each verb helper forwards to service. service adds query params and the
			// option.n_a_s=1 flag, sends a synchronous request to contextPath + "/rest/" with
			// token, language (defaulting to zh-CN), and optional JSESSIONID headers, and returns
			// the parsed result. When Accept asks for XML, it returns the raw response text
			// instead.
			script.append("RentedexApi.Rest ={\r\n" + 
			        "    token : '',\r\n" + 
			        "    jsessionid : '',\r\n" + 
			        "    post : function(url,params,body,options){\r\n" + 
			        "        return RentedexApi.Rest.service(url,params,body,$.extend({method:'POST'},options));\r\n" + 
			        "    },\r\n" + 
			        "    get : function(url,params,body,options){\r\n" + 
			        "        return RentedexApi.Rest.service(url,params,body,$.extend({method:'GET'},options));\r\n" + 
			        "    }, \r\n" +
			        "    put : function(url,params,body,options){\r\n" + 
			        "        return RentedexApi.Rest.service(url,params,body,$.extend({method:'PUT'},options));\r\n" + 
			        "    },       \r\n" +
			        "    del : function(url,params,body,options){\r\n" + 
			        "        return RentedexApi.Rest.service(url,params,body,$.extend({method:'DELETE'},options));\r\n" + 
			        "    },     \r\n" +
			        "    service : function(url,params,body,options){\r\n" + 
			        "        var result;\r\n" + 
			        "        var u = (typeof params === 'undefined')||params == '' ? url : url + '?' +$.param(params);\r\n" + 
			        "        u = u.indexOf('?')>-1 ? u + '&' :  u+ '?';\r\n" + 
			        "        u = u + 'option.n_a_s=1';\r\n" + 
			        "        var lang = navigator.language;" +
			        "        if(typeof(lang) == 'undefined')" +
			        "lang = 'zh-CN';" +
			        "        var settings = $.extend({'Accept' : 'application/json; charset=utf-8','AcceptLanguage' : lang},options);\r\n" + 
			        "        var dataType = 'json';\r\n" + 
			        "        if(settings.Accept.indexOf('application/xml')>-1){\r\n" + 
			        "        \tdataType = 'xml';\r\n" + 
			        "        }\r\n" + 
			        "        var tk = "+(is4Cmp ? "cmp.token;" : "window.localStorage.CMP_V5_TOKEN;")+
			        "        tk = tk!=undefined ? tk : ''  ;"+
			        "        var header = {\r\n" + 
			        "                'Accept' : settings.Accept,\r\n" + 
			        "                'Accept-Language' : settings.AcceptLanguage,\r\n" +
			        "                'Content-Type': 'application/json; charset=utf-8',\r\n" + 
			        "                'token' : tk, \r\n" +
			        (is4Cmp ? "" : "                'Cookie' : 'JSESSIONID='+this.jsessionid\r\n") + 
			        "        }\r\n" + 
			        "        if(this.jsessionid)\r\n{"+
			        "            header.Cookie = 'JSESSIONID='+this.jsessionid;\r\n"+
			        "        }" + 
			        "\r\n" + 
			        "        "+(is4Cmp ? "cmp" : "$")+".ajax({\r\n" + 
			        "            type: settings.method , \r\n" + 
			        "            data: JSON.stringify(body),\r\n" + 
			        "            url : '" +  SystemEnvironment.getContextPath() + "/rest/' + u ,\r\n" + 
			        "            async : false,\r\n" + 
			        "            headers: header,\r\n" +
			        "            dataType : dataType,\r\n" + 
			        "            success : function (r,textStatus,jqXHR){\r\n" +
			        "            \tif(dataType === 'xml'){\r\n" +
			        "            \t\tresult = jqXHR.responseText;\r\n" +
			        "            \t}else{\r\n" +
			        "                \tresult = r;\r\n" +
			        "                }\r\n" +
			        "                if(typeof(settings.success) !== 'undefined'){\r\n" + 
			        "                    settings.success(r,textStatus,jqXHR);\r\n" + 
			        "                }\r\n" + 
			        "            },\r\n" + 
			        "            error : function (err){\r\n" + 
			        "                if(typeof(settings.error) !== 'undefined'){\r\n" + 
			        "                    settings.error(err);\r\n" + 
			        "                }\r\n" + 
			        "            }\r\n" + 
			        "        });    \r\n" + 
			        "        return result;\r\n" + 
			        "    },\r\n" + 
			        "    authentication : function(userName,password){\r\n" + 
			        "        this.token = RentedexApi.Token.getTokenByQueryParam('',{userName:userName,password:password}).id;\r\n" + 
			        "        return this.token;\r\n" + 
			        "    },\r\n" + 
			        "    setSession : function(sessionId){\r\n" + 
			        "        this.jsessionid = sessionId;\r\n" + 
			        "    }    \r\n" + 
			        "}\n");
        
			// Short alias so pages can call $s.Member.x(...) instead of RentedexApi.Member.x(...).
			script.append("var $s = RentedexApi;\n");
			
			return script.toString();
		}
	}
	
	private StringBuilder toScript(Resource resource, List<String> parent) {
		StringBuilder script = new StringBuilder();
		String name = resource.getPath();
		List<Object> methodOrResource = resource.getMethodOrResource();
		parent.add(name);
		String path = parent.get(0);
		StringBuilder fullPath = new StringBuilder();
		for(String s : parent){
			fullPath.append("'").append(s).append("' ");
		}
		script.append("RentedexApi.").append(path.replaceAll("/","")).append("={};\n");
		for (Object o : methodOrResource) {
			if(o instanceof Method){
				Method method = (Method)o;
				String methodName = method.getName();
				String methodId = method.getId();
				script.append("RentedexApi.").append(path.replaceAll("/","")).append(".").append(methodId).append("= function(params");
				script.append(",body");
				script.append(")").append("{").append("return RentedexApi.rest.").append(methodName.toLowerCase()).append("('").append(name).append("',").append("params,body").append(")").append("};\n");
			}else if(o instanceof Resource){
				script.append(toScript((Resource) o,parent));
			}
		}
		return script;
	}
}
