/*
 * Stand-in for the S3 script component engine (an outside engine no registry serves; not rebuilt).
 */
package org.s3.script.web;

import org.s3.script.ScriptMethodManager;
import org.songjian.utils.json.JSONObject;

public final class WebInstance {

    private WebInstance() {
    }

    public static ScriptMethodManager newScriptMethodManager(String path, JSONObject commonData,
            ScriptMethodManager.IOnLoadError onError, String[] extPackageFiles) {
        return new ScriptMethodManager(commonData);
    }
}
