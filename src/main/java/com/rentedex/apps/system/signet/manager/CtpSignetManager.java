/*
 * Declares save and update for a V3xSignet, each allowed to throw any checked Exception.
 */
package com.rentedex.apps.system.signet.manager;

import com.rentedex.v3x.system.signet.domain.V3xSignet;

public interface CtpSignetManager {
	public void save(V3xSignet domain) throws Exception;

	public void update(V3xSignet domain) throws Exception;
}
