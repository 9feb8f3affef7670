/*
 * Traces Spring transactional method calls per thread and logs them with the JDBC connection
 * events they cause, for methods named in the txMonitorMethod system property or for all methods
 * when it is "all". prefixInit starts a per-thread MonitorThreadInfo for a monitored outermost
 * call, or joins the existing one and deepens the indent. connectionMark, printTransaction and the
 * ConnectionCallback hooks append lines to that shared info. finishPrintMethod logs the collected
 * text only if at least one connection event was recorded, then clears the thread's state.
 */
package org.springframework.transaction.interceptor;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.v3x.dbpool.source.ConnectionCallback;
import com.rentedex.v3x.dbpool.source.ProxyConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.impl.SessionImpl;
import org.springframework.data.util.Pair;
import org.springframework.orm.hibernate3.support.CTPHibernateDaoSupport;

/**
 * txMonitorMethod:开启监控的事务方法，逗号分隔，如果是all则表示所有
 */
public class CTPTransationPrinter implements ConnectionCallback{

    /**
     * Indent unit; getPrefix repeats it once per nesting level.
     */
    private final Log logger = LogFactory.getLog(getClass());
    private  static final String PREFIX="  ";
    /**
     * Exact joinpoint identifications to monitor; entries are not trimmed, so "a, b" stores " b"
     * with its leading space.
     */
    private Set<String> transationMethod;
    private boolean isAll=false;
    /**
     * Per-thread trace state; non-null only between a monitored prefixInit and finishPrintMethod
     * on the same thread.
     */
    private static ThreadLocal<MonitorThreadInfo> threadMsg = new ThreadLocal<>();

    public CTPTransationPrinter() {
        initProperties();
    }

    /**
     * Property names are compared case-insensitively only for "all", and then the method set stays
     * empty; with the property unset nothing is monitored.
     */
    private void initProperties() {
        transationMethod=new HashSet<>();
        String methodStr=System.getProperty("txMonitorMethod");
        if(methodStr!=null){
            if(methodStr.equalsIgnoreCase("all")){
                isAll=true;
                return;
            }
            String[] methods=methodStr.split(",");
            for(String method:methods){
                transationMethod.add(method);
            }
        }
    }

    /**
     * Builds "level:" plus two spaces per level, e.g. level 2 gives "2:    ".
     */
    private String getPrefix(int threadLevel) {
        StringBuilder stringBuilder=new StringBuilder().append(threadLevel).append(":");
        for (int i = 0; i < threadLevel; i++) {
            stringBuilder.append(PREFIX);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null when the thread is not being traced and the method is not monitored, so callers
     * must check for null before using the pair.
     */
    public Pair<MonitorThreadInfo, String> prefixInit(String joinpointIdentification){
        MonitorThreadInfo monitorThreadInfo = threadMsg.get();
        if (monitorThreadInfo != null) {
            // Post-increment: this call gets the current depth and later calls on this thread get
            // one deeper.
            String prefiex = getPrefix(monitorThreadInfo.threadLevel ++);
            return Pair.of(monitorThreadInfo, prefiex);
        }
        try {
            if (isAll || transationMethod.contains(joinpointIdentification)) {
                monitorThreadInfo = new MonitorThreadInfo();
                threadMsg.set(monitorThreadInfo);
                // The empty first entry makes the joined output start with a newline, so the trace
                // begins on its own line in the log.
                monitorThreadInfo.stringJoiner.add("");
                // The first monitored call gets prefix "0:" and leaves threadLevel at 1.
                String prefiex = getPrefix(monitorThreadInfo.threadLevel ++);
                return Pair.of(monitorThreadInfo, prefiex);
            }
        }catch (Exception ignore){
            logger.error(ignore);
        }
        return null;
    }

    /**
     * Removes the ThreadLocal even when nothing was printed, so the next call on a pooled thread
     * starts fresh.
     */
    public void finishPrintMethod(){
        try {
            MonitorThreadInfo monitorThreadInfo = threadMsg.get();
            if (monitorThreadInfo != null) {
                // Traces with no commit, rollback or setAutoCommit event are dropped.
                if (monitorThreadInfo.isConnectionPrint) {
                    logger.error(monitorThreadInfo.stringJoiner.toString());
                }
            }
            threadMsg.remove();
        }
        catch (Exception ignore) {
            logger.error(ignore);
        }

    }

    /**
     * 记录事务方法当前会话所使用的连接
     */
    public void connectionMark(String joinpointIdentification) {
        try {
            // A DAO support bound to the current thread takes priority over the application bean.
            CTPHibernateDaoSupport ctpHibernateDaoSupport = (CTPHibernateDaoSupport) AppContext.getThreadContext("SPRING_HIBERNATE_DAO_SUPPORT");
            if (ctpHibernateDaoSupport == null) {
                ctpHibernateDaoSupport = (CTPHibernateDaoSupport) AppContext.getBean("hibernateDaoSupport");
            }
            if (ctpHibernateDaoSupport != null) {
                try {
                    // Passing false asks for an existing session; the IllegalStateException caught
                    // below is ignored without logging, and nothing is recorded.
                    Session session = ctpHibernateDaoSupport.currentSession(false);
                    if (session != null && (session instanceof SessionImpl)) {
                        Connection connection = ((SessionImpl) session).getJDBCContext().connection();
                        // Needs prefixInit to have set this thread's info first; otherwise the
                        // resulting exception is caught and logged below. A repeated
                        // identification replaces the earlier connection.
                        threadMsg.get().method2Connection.put(joinpointIdentification, connection);
                    }
                } catch (IllegalStateException ignore) {
                }
            }
        } catch (Exception ignore) {
            logger.error(ignore);
        }
    }

    /**
     * The connection's hashCode serves as its id, matching the id printed by getTransactionInfo.
     */
    public void printConnectionCallbackEvent(ProxyConnection connection, String eventMsg, String prefix){
        threadMsg.get().stringJoiner.add(prefix+" connection[id: "+connection.hashCode()+"] "+eventMsg);
        threadMsg.get().isConnectionPrint=true;
    }

    /**
     * Produces e.g. "transactionAttribute[...]; transactionStatus[...]; connection[id: ...,
     * autoCommit: ..., transactionIsolation: ...]", with NULL for a missing part.
     */
    public String getTransactionInfo(TransactionAspectSupport.TransactionInfo txInfo) {
        StringJoiner oneMethod = new StringJoiner("; ");
        StringJoiner transactionAttributeSJ = new StringJoiner(", ");
        if (txInfo.getTransactionAttribute() != null) {
            transactionAttributeSJ.add("propagationBehavior: " + txInfo.getTransactionAttribute().getPropagationBehavior()).
                    add("isolationLevel: " + txInfo.getTransactionAttribute().getIsolationLevel()).
                    add("isReadOnly: " + txInfo.getTransactionAttribute().isReadOnly());
        }else {
            transactionAttributeSJ.add("NULL");
        }
        oneMethod.add("transactionAttribute[" + transactionAttributeSJ.toString() + "]");
        StringJoiner transactionStatusSJ = new StringJoiner(", ");
        if (txInfo.getTransactionStatus() != null) {
            transactionStatusSJ.add("rollbackOnly: " +  txInfo.getTransactionStatus().isRollbackOnly()).
                    add("isCompleted: " + txInfo.getTransactionStatus().isCompleted()).
                    add("hasSavepoint: " + txInfo.getTransactionStatus().hasSavepoint());
        }else {
            transactionStatusSJ.add("NULL");
        }
        oneMethod.add("transactionStatus[" + transactionStatusSJ.toString() + "]");
        // The connection part appears only if connectionMark recorded one under this exact
        // joinpoint identification.
        Connection connection = threadMsg.get().method2Connection.get(txInfo.getJoinpointIdentification());
        if (connection != null) {
            try {
                oneMethod.add("connection[id: " + connection.hashCode() + ", autoCommit: " + connection.getAutoCommit() + ", transactionIsolation: " + connection.getTransactionIsolation() + "]");
            } catch (SQLException ex) {
                logger.error(ex);
                oneMethod.add("connection[error]");
            }

        }
        return oneMethod.toString();
    }

    /**
     * With beforeInfo the line shows the state change as "before==>after"; failures are logged and
     * never reach the caller.
     */
    public void printTransaction(String msg, TransactionAspectSupport.TransactionInfo txInfo, MonitorThreadInfo monitorThreadInfo, String prefiex, String beforeInfo) {
        try {
            String newInfo = getTransactionInfo(txInfo);
            if (beforeInfo != null) {
                monitorThreadInfo.stringJoiner.add(prefiex + msg + " " + txInfo.getJoinpointIdentification() + "  "+ beforeInfo + "==>" + newInfo);
            } else {
                monitorThreadInfo.stringJoiner.add(prefiex + msg + " " + txInfo.getJoinpointIdentification() + "  " + newInfo);
            }
        }catch (Exception exception){
            logger.error(exception);
        }
    }

    @Override
    public void commit(ProxyConnection proxyConnection) {
        // Connection events are recorded only on threads being traced, indented at the current
        // depth without changing it.
        if (threadMsg.get() != null) {
            printConnectionCallbackEvent(proxyConnection, "commit()",getPrefix(threadMsg.get().threadLevel));
        }
    }

    @Override
    public void rollback(ProxyConnection proxyConnection) {
        if (threadMsg.get() != null) {
            printConnectionCallbackEvent(proxyConnection, "rollback()",getPrefix(threadMsg.get().threadLevel));
        }
    }

    @Override
    public void setAutoCommit(boolean autoCommit, ProxyConnection proxyConnection) {
        if (threadMsg.get() != null) {
            printConnectionCallbackEvent(proxyConnection, "setAutoCommit("+autoCommit+")",getPrefix(threadMsg.get().threadLevel));
        }
    }


    /**
     * Holds one thread's trace: newline-joined lines, nesting depth, connections per joinpoint,
     * and whether any connection event occurred.
     */
    public static class MonitorThreadInfo{
        StringJoiner stringJoiner =new StringJoiner("\n");
        int threadLevel = 0;
        Map<String, Connection> method2Connection = new HashMap<>();
        boolean isConnectionPrint = false;
    }
}
