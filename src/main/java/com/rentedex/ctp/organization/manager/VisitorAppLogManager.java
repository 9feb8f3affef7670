package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.util.FlipInfo;
import java.util.Map;

/**
 * The operation log of visitors. Spring bean: visitorAppLogManager.
 */
public interface VisitorAppLogManager {

	FlipInfo visitorAppLog(FlipInfo flipInfo, Map params) throws Exception;
}
