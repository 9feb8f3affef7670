/*
 * Plugs MQ startup into system initialization by calling MQHandler.initialize.
 */
package com.rentedex.ctp.common.mq;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.boot.PublicResourceInitializer;

public class MQInitializer extends AbstractSystemInitializer implements PublicResourceInitializer {

	@Override
	public int getSortOrder() {
        // A non-negative parent order becomes -1 and a negative one is kept; for example, 5 gives
        // -1 and -3 gives -3.
        return super.getSortOrder() >= 0 ? -1 : super.getSortOrder();
    }

	@Override
	public void initialize() {
		MQHandler.initialize();
	}

}
