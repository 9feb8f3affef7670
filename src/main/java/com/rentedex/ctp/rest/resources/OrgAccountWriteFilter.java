/*
 * Exists only to carry a Jackson annotation that ignores the childrenAccounts property.
 */
package com.rentedex.ctp.rest.resources;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties("childrenAccounts")
public class OrgAccountWriteFilter {
}
