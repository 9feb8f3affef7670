/*
 * Declares a runtime method annotation whose attribute defaults supply the collaboration app,
 * sub-app, policy id, policy name and category that PermissionLoad copies into the fallback page
 * permission.
 */
package com.rentedex.ctp.form.util.permission.factory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PermDefaultAnno {

    String appName() default "collaboration";

    String subAppName() default "collaboration";

    String defaultPolicyId() default "collaboration";

    String defaultPolicyName() default "collaboration.newColl.collaboration";

    String categorty() default  "col_flow_perm_policy";

}
