package com.rentedex.ctp.common.service;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.authenticate.domain.UserHelper;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.annotation.AnnotationAware;
import com.rentedex.ctp.util.annotation.AnnotationFactory;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.annotation.ClassAnnotation;
import com.rentedex.ctp.util.annotation.MethodAnnotation;

/**
 * The roles of the classes and methods marked @CheckRoleAccess (bean checkRoleAccessAnnotationAware, which AppContext
 * names beside the other annotation initializers): a controller action (BaseController) or an ajax call
 * (AjaxController) of such a method runs only for a user holding one of its roles (the role codes his login keeps,
 * UserHelper.getRolesSet). A method's own roles take the place of its class's; Role_NAME.NULL among them lets anyone in.
 */
public class CheckRoleAccessAnnotationAware extends AbstractSystemInitializer implements AnnotationAware {

	private static final Log logger = CtpLogFactory.getLog(CheckRoleAccessAnnotationAware.class);

	/** class name, then method name ("*": the class's own roles), then the roles */
	private static final Map<String, Map<String, Set<OrgConstants.Role_NAME>>> roleMap = new HashMap<String, Map<String, Set<OrgConstants.Role_NAME>>>();

	private AnnotationFactory annotationFactory;

	@Override
	public void setAnnotationFactory(AnnotationFactory annotationFactory) {
		this.annotationFactory = annotationFactory;
	}

	@Override
	public void initialize() {
		Set<ClassAnnotation> classAnnotations = annotationFactory.getAnnotationOfClass(CheckRoleAccess.class);
		Set<MethodAnnotation> methodAnnotations = annotationFactory.getAnnotationOfMethod(CheckRoleAccess.class);
		if (classAnnotations != null) {
			for (ClassAnnotation annotation : classAnnotations) {
				put(annotation.getClazz(), "*", (CheckRoleAccess) annotation.getAnnotation());
			}
		}
		if (methodAnnotations != null) {
			for (MethodAnnotation annotation : methodAnnotations) {
				put(annotation.getClazz(), annotation.getMethodName(), (CheckRoleAccess) annotation.getAnnotation());
			}
		}
	}

	private static void put(Class<?> clazz, String methodName, CheckRoleAccess access) {
		Map<String, Set<OrgConstants.Role_NAME>> methods = roleMap.get(clazz.getName());
		if (methods == null) {
			methods = new HashMap<String, Set<OrgConstants.Role_NAME>>();
			roleMap.put(clazz.getName(), methods);
		}
		Set<OrgConstants.Role_NAME> roles = methods.get(methodName);
		if (roles == null) {
			roles = new HashSet<OrgConstants.Role_NAME>();
			methods.put(methodName, roles);
		}
		for (OrgConstants.Role_NAME role : access.roleTypes()) {
			roles.add(role);
		}
	}

	/** whether the current user may call the method of the class: it names no roles, or he holds one of them */
	public static boolean accept(Class<?> clazz, String methodName) {
		Map<String, Set<OrgConstants.Role_NAME>> methods = roleMap.get(clazz.getName());
		Set<OrgConstants.Role_NAME> roles = methods == null ? null : methods.get(methodName);
		if (roles == null && methods != null) {
			roles = methods.get("*");
		}
		if (roles == null || roles.contains(OrgConstants.Role_NAME.NULL)) {
			return true;
		}
		User user = AppContext.getCurrentUser();
		// the role codes the login keeps for the user (LoginUserManagerImpl)
		Set<?> held = user == null ? null : UserHelper.getRolesSet();
		for (OrgConstants.Role_NAME role : roles) {
			if (held != null && held.contains(role.name())) {
				return true;
			}
		}
		logger.info("[Access Reject] " + (user == null ? null : user.getLoginName()) + " holds none of " + roles + ": " + clazz.getName() + "." + methodName);
		return false;
	}

	@Override
	public int getSortOrder() {
		return -5;
	}
}
