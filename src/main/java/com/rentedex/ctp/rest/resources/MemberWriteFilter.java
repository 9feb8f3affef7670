/*
 * Exists only to carry a Jackson annotation that ignores the v3xOrgPrincipal and password
 * properties.
 */
package com.rentedex.ctp.rest.resources;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(value={"v3xOrgPrincipal","password"})
public class MemberWriteFilter {
}
