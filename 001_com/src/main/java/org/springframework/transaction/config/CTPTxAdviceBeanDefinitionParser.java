/*
 * Makes the tx advice parser build a CTPTransactionInterceptor in place of the class the parent
 * parser would choose.
 */
package org.springframework.transaction.config;

import org.springframework.transaction.interceptor.CTPTransactionInterceptor;
import org.w3c.dom.Element;

class CTPTxAdviceBeanDefinitionParser extends TxAdviceBeanDefinitionParser {

	protected Class<?> getBeanClass(Element element) {
		return CTPTransactionInterceptor.class;
	}
}
