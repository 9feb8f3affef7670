/*
 * Declares one health probe that may fail with IOException.
 */
package com.rentedex.ctp.common.file.remote;

import java.io.IOException;

public interface HealthChecker {

	public boolean health() throws IOException;

}
