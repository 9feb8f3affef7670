/*
 * A check that returns one health snapshot each time it is called.
 */
package com.rentedex.ctp.actuator.core.health;

public interface HealthIndicator {

	
	Health health();

}
