/*
 * Runtime annotation for methods and types listing role names from OrgConstants.Role_NAME.
 */
package com.rentedex.ctp.util.annotation;

import com.rentedex.ctp.organization.OrgConstants;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 检测角色权限.
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface CheckRoleAccess {
    
    // Required with no default; an empty array is still allowed.
    public OrgConstants.Role_NAME[] roleTypes();
    
}
