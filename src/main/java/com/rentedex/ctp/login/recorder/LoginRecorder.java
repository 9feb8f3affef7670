package com.rentedex.ctp.login.recorder;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.rentedex.ctp.common.constants.LoginResult;

/**
 * The steps of one login on the thread (RecorderUtil): kept while the login runs, written to the "login" log
 * when it fails.
 */
public class LoginRecorder {

    public static final String LOGIN_RECORDER = "LOGIN_RECORDER";

    private static final Log LOG = LogFactory.getLog("login");

    private final List<String> logs = new ArrayList<String>();

    public void addLog(String message) {
        logs.add(message);
    }

    public void mark(HttpServletRequest req) {
        logs.add("request " + req.getRequestURI() + " from " + req.getRemoteAddr());
    }

    public void analysis(Exception ex) {
        LOG.error("login failed: " + logs, ex);
        logs.clear();
    }

    public void analysis(LoginResult result) {
        if (!result.isOK()) {
            LOG.warn("login refused (" + result + "): " + logs);
        }
        logs.clear();
    }
}
