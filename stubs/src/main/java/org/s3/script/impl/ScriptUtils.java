/*
 * Stand-in for the S3 script component engine (an outside engine no registry serves; not rebuilt):
 * builds no version info, the common data stays as it is.
 */
package org.s3.script.impl;

import org.songjian.utils.json.JSONObject;

public final class ScriptUtils {

    private ScriptUtils() {
    }

    public static JSONObject makeBuildVersion(JSONObject commonData, boolean makeBuildVersion) {
        return commonData;
    }
}
