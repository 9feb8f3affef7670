/*
 * Marker subtype of Component for UI parts. It adds no members.
 */
package com.rentedex.ctp.common;

public interface UIComponent extends Component {
	
}
