/*
 * Keeps a process-wide map from username to session id and renders it as XML declared as GB2312,
 * either as the single entry owning a given session id or as every entry. Entries are added and
 * removed by username, so each user holds at most one session id, and adding a user again
 * overwrites the old one.
 */
package com.rentedex.ctp.common.authenticate.domain;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpsOnlineSessionInfo implements Serializable {
    private static HttpsOnlineSessionInfo instance = null;
    private HttpsOnlineSessionInfo() {
    }

    /**
     * 单例
     */
    public static HttpsOnlineSessionInfo getInstance() {
        // Created on the first call and reused after that.
        if (instance == null)
            instance = new HttpsOnlineSessionInfo();
        return instance;
    }

    /**
     * Hashtable rejects null keys and values, so addInfo throws on a null username or session id.
     * getInfo returns this live map itself.
     */
    private Map<String, String> info = new Hashtable<String, String>();

    public Map<String, String> getInfo() {
        return info;
    }

    public void addInfo(String username, String sessionId) {
        info.put(username, sessionId);
    }

    public void remove(String username) {
        info.remove(username);
    }

    public String getXMLBySessionId(String sessionId) {
        StringBuilder usrXML = new StringBuilder();
        String loginName = "";
        // Hashtable locks on itself, so holding its monitor keeps put and remove out while the
        // entry set is iterated.
        synchronized (info) {
        Set enities = info.entrySet();
        for (Iterator iterator = enities.iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // The match ignores case and the scan does not stop at the first hit, so if several
            // users share the id, the last one met in the table's unspecified order wins. A null
            // sessionId makes equalsIgnoreCase return false, which gives an empty list.
            if (((String) entry.getValue()).equalsIgnoreCase(sessionId)) {
                loginName = (String) entry.getKey();
            }
        }
        }

        usrXML.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>\r\n");
        usrXML.append("<SessionList>\r\n");
        // When no user was found, only the empty SessionList element is returned.
        if (loginName != null && !"".equals(loginName)) {
            usrXML.append("<Session>\r\n");
            usrXML.append("<usrID>\r\n");
            usrXML.append(loginName);
            usrXML.append("\r\n</usrID>\r\n");
            usrXML.append("<sessionID>\r\n");
            usrXML.append(sessionId);
            usrXML.append("\r\n</sessionID>\r\n");
            usrXML.append("</Session>\r\n");
        }
        usrXML.append("</SessionList>\r\n");
        return usrXML.toString();
    }

    /**
     * Lists every entry under the same lock, one Session element per user, in the table's
     * iteration order.
     */
    public String getXMLAll() {
        StringBuilder xmlSession = new StringBuilder();
        xmlSession.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>\r\n");
        xmlSession.append("<SessionList>\r\n");
        synchronized (info) {
        Set enities = info.entrySet();
        for (Iterator iterator = enities.iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            xmlSession.append("<Session>\r\n");
            xmlSession.append("<usrID>\r\n");
            xmlSession.append(entry.getKey());
            xmlSession.append("\r\n</usrID>\r\n");
            xmlSession.append("<sessionID>\r\n");
            xmlSession.append(entry.getValue());
            xmlSession.append("\r\n</sessionID>\r\n");
            xmlSession.append("</Session>\r\n");
        }
        }
        xmlSession.append("</SessionList>\r\n");
        return xmlSession.toString();
    }

}
