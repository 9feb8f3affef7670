/*
 * Runnable event contract with a settable priority and self-comparison.
 */
package com.rentedex.ctp.common;

public interface RunInRightEvent {
	
	void run();
	
	int getPriority();
	
	void setPriority(int priority);

	int compareTo(RunInRightEvent o);
	
}
