/*
 * Spring MVC handler interceptor that records which controller classes and methods are exempt from
 * the login check and which are listed for content-type handling. Both lists are held as maps from
 * a canonical class name to a set of method names, where "*" stands for the whole class. Entries
 * come from configured maps through the two setters and from NeedlessCheckLogin and SetContentType
 * annotations through setAnnotationFactory. Every path merges into the existing sets instead of
 * replacing them, so configuration and annotation injection can happen in either order. preHandle
 * returns true, so every request reaches its handler.
 */
package com.rentedex.ctp.common.web.interceptor;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.util.Cookies;
import com.rentedex.ctp.util.annotation.AnnotationAware;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.rentedex.ctp.util.annotation.ClassAnnotation;
import com.rentedex.ctp.util.annotation.MethodAnnotation;
import com.rentedex.ctp.util.annotation.NeedlessCheckLogin;
import com.rentedex.ctp.util.annotation.SetContentType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class CommonInterceptor extends HandlerInterceptorAdapter implements AnnotationAware {

	//不需要检查的URL。
	private Map<String, Set<String>> noCheckURL = new HashMap<String, Set<String>>();
	//不需要设置头的URL。
    private Map<String, Set<String>> noSetContentTypeURL = new HashMap<String, Set<String>>();
	
	public CommonInterceptor() {

	}

	public void init() {

	}

	/**
	 * Delegates to marge, so configured entries are added to any already collected from
	 * annotations.
	 */
	public void setNoCheckURL(Map<String, Set<String>> noCheckURL) {

	    marge(noCheckURL);
	}
	
	public void setNoSetContentTypeURL(Map<String, Set<String>> noSetContentTypeURL) {
	    
	    // A null map leaves the existing entries untouched.
	    if (noSetContentTypeURL == null) {
            
            return;
        }
        
        Set<String> enities = noSetContentTypeURL.keySet();
        // An existing key gets the incoming names added. A new key gets its own HashSet copy, so
        // later merges never change the caller's set. Example: {"A":{"x"}} merged with
        // {"A":{"y"},"B":{"z"}} gives {"A":{"x","y"},"B":{"z"}}. A null set for any key makes
        // addAll throw NullPointerException.
        for (String key : enities) {
            if (this.noSetContentTypeURL.containsKey(key)) {
                this.noSetContentTypeURL.get(key).addAll(noSetContentTypeURL.get(key));
            } else {
                Set<String> s = new HashSet<String>();
                s.addAll(noSetContentTypeURL.get(key));
                this.noSetContentTypeURL.put(key, s);
            }
        }
    }
	
	/**
	 * Accepts any Collection value type and merges it into noCheckURL using the same rules as
	 * setNoSetContentTypeURL.
	 */
	private <T extends Collection<String>> void marge(Map<String, T> noCheckURL) {
	    
	    if (noCheckURL == null) {
	        
	        return;
        }
        
        Set<String> enities = noCheckURL.keySet();
        for (String key : enities) {
            if (this.noCheckURL.containsKey(key)) {
                this.noCheckURL.get(key).addAll(noCheckURL.get(key));
            } else {
                Set<String> s = new HashSet<String>();
                s.addAll(noCheckURL.get(key));
                this.noCheckURL.put(key, s);
            }
        }
	}
	
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object object) throws Exception {

		// Every request is allowed through.
		return true;
	}

	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object object, Exception exception) throws Exception {
	}

	private boolean checkSessionPre(HttpServletRequest request, HttpServletResponse response, String clazz, String method) throws Exception {

		return true;
	}

	private boolean isFromMobile(HttpServletRequest request, User currentUser) {
		// A logged-in user's recorded origin takes precedence over the cookie.
		if (currentUser != null) {
			return Constants.login_useragent_from.mobile.name().equals(currentUser.getUserAgentFrom());
		} else {
			String fromCookies = Cookies.get(request, "u_login_from");
			// True only when the value equals the mobile constant's name. Any other value,
			// including null, gives false.
			return Constants.login_useragent_from.mobile.name().equals(fromCookies);
		}
	}

	private void setContentTypePre(HttpServletRequest request, HttpServletResponse response, String clazz, String method) {

	}

	/**
	 * Class-level annotations add "*" for their class, and method-level ones add the method name.
	 * Null result sets from the factory are skipped.
	 */
	public void setAnnotationFactory(AnnotationFactory annotationFactory) {
		Set<ClassAnnotation> classAnnotations = annotationFactory.getAnnotationOfClass(NeedlessCheckLogin.class);
		Set<MethodAnnotation> methodAnnotation = annotationFactory.getAnnotationOfMethod(NeedlessCheckLogin.class);

		if (classAnnotations != null) {
			for (ClassAnnotation annotation : classAnnotations) {
				String key = annotation.getClazz().getCanonicalName();
				Set<String> s = this.noCheckURL.get(key);
				// The set is created and registered on first use, so later annotations on the same
				// class add to it.
				if (s == null) {
					s = new HashSet<String>();
					this.noCheckURL.put(key, s);
				}
				s.add("*");
			}
		}

		if (methodAnnotation != null) {
			for (MethodAnnotation annotation : methodAnnotation) {
				String key = annotation.getClazz().getCanonicalName();
				Set<String> s = this.noCheckURL.get(key);
				if (s == null) {
					s = new HashSet<String>();
					this.noCheckURL.put(key, s);
				}
				s.add(annotation.getMethodName());
			}
		}
		
		// SetContentType annotations fill noSetContentTypeURL with the same "*" and method-name
		// rule.
		Set<ClassAnnotation> contentTypeClassAnnotations = annotationFactory.getAnnotationOfClass(SetContentType.class);
        Set<MethodAnnotation> contentTypeMethodAnnotations = annotationFactory.getAnnotationOfMethod(SetContentType.class);
		
		if (contentTypeClassAnnotations != null) {
            for (ClassAnnotation annotation : contentTypeClassAnnotations) {
                String key = annotation.getClazz().getCanonicalName();
                Set<String> s = this.noSetContentTypeURL.get(key);
                if (s == null) {
                    s = new HashSet<String>();
                    this.noSetContentTypeURL.put(key, s);
                }
                s.add("*");
            }
        }
		
		if (contentTypeMethodAnnotations != null) {
            for (MethodAnnotation annotation : contentTypeMethodAnnotations) {
                String key = annotation.getClazz().getCanonicalName();
                Set<String> s = this.noSetContentTypeURL.get(key);
                if (s == null) {
                    s = new HashSet<String>();
                    this.noSetContentTypeURL.put(key, s);
                }
                s.add(annotation.getMethodName());
            }
        }
	}	
}
