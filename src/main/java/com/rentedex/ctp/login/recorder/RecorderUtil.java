/*
 * Static entry points for the login recorder kept in AppContext's thread context. Each call looks
 * up, or lazily creates, the LoginRecorder under the LOGIN_RECORDER key and hands it the message,
 * request, exception or result. The analysis calls swallow any failure into the "login" log, while
 * record and mark let exceptions propagate.
 */
package com.rentedex.ctp.login.recorder;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.LoginResult;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("all")
public class RecorderUtil {

    private static final Log LOG = LogFactory.getLog("login");
    
    private static final boolean FLAG=false;

    /**
     * Double-checked creation: the second lookup inside the lock stops two callers from both
     * installing a recorder. The value is read back after putThreadContext, so the caller gets
     * whatever the context actually holds.
     */
    public static LoginRecorder get() {
        LoginRecorder recorder = (LoginRecorder) AppContext.getThreadContext(LoginRecorder.LOGIN_RECORDER);
        if (recorder == null) {
            synchronized (LoginRecorder.class) {
                recorder = (LoginRecorder) AppContext.getThreadContext(LoginRecorder.LOGIN_RECORDER);
                if (recorder == null) {
                    LoginRecorder zRecorder = new LoginRecorder();
                    AppContext.putThreadContext(LoginRecorder.LOGIN_RECORDER, zRecorder);
                    recorder = (LoginRecorder) AppContext.getThreadContext(LoginRecorder.LOGIN_RECORDER);
                }
            }
        }
        return recorder;
    }

    public static void record(String message) {
        LoginRecorder recorder = RecorderUtil.get();
        recorder.addLog(message);
    }

    public static void mark(HttpServletRequest req) {
        LoginRecorder recorder = RecorderUtil.get();
        recorder.mark(req);
    }

    /**
     * Any Throwable from lookup or analysis is logged, not rethrown, so a failure here does not
     * reach the login code that called it.
     */
    public static void analysisLog(Exception ex) {
        try {
            LoginRecorder recorder = RecorderUtil.get();
            recorder.analysis(ex);
        } catch (Throwable e) {
            LOG.error(e);
        }

    }

    public static void analysisLog(LoginResult result) {
        try {
            LoginRecorder recorder = RecorderUtil.get();
            recorder.analysis(result);
        } catch (Throwable e) {
            LOG.error(e);
        }

    }

}
