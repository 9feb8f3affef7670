/*
 * Intercepts advice assignment to add one extra transaction rule when the database type is
 * sqlserver and the advice is a TransactionInterceptor. In every other case the advice passes
 * through unchanged.
 */
package org.springframework.aop.support;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.JDBCAgent;

import org.aopalliance.aop.Advice;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.interceptor.NameMatchTransactionAttributeSource;
import org.springframework.transaction.interceptor.RollbackRuleAttribute;
import org.springframework.transaction.interceptor.RuleBasedTransactionAttribute;
import org.springframework.transaction.interceptor.TransactionInterceptor;

public class CTPPointcutAdvisor extends DefaultPointcutAdvisor {
    @Override
    public void setAdvice(Advice advice) {
        if ("sqlserver".equals(JDBCAgent.getDBType()) && advice instanceof TransactionInterceptor) {
            TransactionInterceptor ti = (TransactionInterceptor) advice;
            // The cast requires the interceptor's attribute source to be a
            // NameMatchTransactionAttributeSource. Any other source type throws ClassCastException
            // here, before super.setAdvice runs.
            NameMatchTransactionAttributeSource nmta = (NameMatchTransactionAttributeSource) ti.getTransactionAttributeSource();
            // SQL Server 下批量方法 transDoBatch* 使用读未提交隔离级别和 Propagation_Required 传播方式
            RuleBasedTransactionAttribute ta = new RuleBasedTransactionAttribute();
            ta.setIsolationLevel(TransactionDefinition.ISOLATION_READ_UNCOMMITTED);
            ta.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
            // Rollback happens on BusinessException and its subclasses, in addition to the default
            // rollback on unchecked exceptions.
            ta.getRollbackRules().add(new RollbackRuleAttribute(BusinessException.class));
            // The wildcard covers any method whose name starts with transDoBatch. An exact-name
            // entry in the same source still takes precedence over it.
            nmta.addTransactionalMethod("transDoBatch*", ta);
        }
        super.setAdvice(advice);
    }
}
