/*
 * Two logging tests: one encodes a Chinese string with a key through MessageEncoder, the other
 * times 100 calls to SecurityHelper.func_digest.
 */
package com.rentedex.ctp.common.security;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.security.NoSuchAlgorithmException;

import org.apache.commons.logging.Log;
import org.junit.Test;

public class SecurityHelperTest {
	
	private static final Log LOGGER = CtpLogFactory.getLog(SecurityHelperTest.class);
	
	@Test
	public void test() {
	
		try {
			MessageEncoder encode = new MessageEncoder();
			String pwdC = encode.encode("中文", "123456");
			LOGGER.info(pwdC);
		} catch (NoSuchAlgorithmException e) {
			
			// A missing digest algorithm is logged, so the test still passes.
			LOGGER.error(e.getLocalizedMessage(),e);
		}
	}

	@Test
	public void testFuncDigestObjectObjectObjectObjectObjectObject() {
		// The difference between this timestamp and the one after the loop is the run time in
		// milliseconds.
		LOGGER.info(System.currentTimeMillis());
		for(int i=0;i<100;i++){
			SecurityHelper.func_digest("1213131");
		}
		
		LOGGER.info(System.currentTimeMillis());
	}

}
