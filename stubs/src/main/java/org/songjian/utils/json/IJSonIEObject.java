/*
 * Replacement written for this build of an unavailable outside library (the org.songjian utility
 * jar used by the monitor): an object that writes itself to and reads itself from JSON.
 */
package org.songjian.utils.json;

public interface IJSonIEObject {
    void importFromJSon(JSONObject json);

    /** Writes into the given object (a new one when null) and returns it. */
    JSONObject exportToJSon(JSONObject json);
}
